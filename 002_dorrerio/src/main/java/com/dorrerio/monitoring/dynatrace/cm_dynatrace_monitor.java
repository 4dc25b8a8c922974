/*
 * Runs a polling monitor that collects metrics for every account listed in a JSON account file. A
 * constructor captures parameters from a Server, a MonitorExecutor or standalone defaults.
 * startMonitor or main then calls parseOption, which resolves the account file path and applies
 * command-line options, and then runOnce, which validates the monitor configuration once and loops
 * until the test ends. Each pass reloads the account list if the file changed, runs one
 * DynaTraceDataService per account in a fixed thread pool, merges their results into dataMap and
 * sends them, or sends delete vectors on failure. Parsed account files are cached in static maps
 * shared by all instances.
 */
package com.dorrerio.monitoring.dynatrace;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class cm_dynatrace_monitor extends cm_generic_rest_monitor_extended 
{
  private String className = "cm_dynatrace_monitor";
  private String displayName;
  /**
   * Caches shared by every instance in the process, keyed by account file path: the file's
   * last-modified time when it was last parsed, and the accounts read from it. getDynatraceAccount
   * rereads a file only when that time grows.
   */
  private static HashMap<String, Long> globalDynatraceServiceFileModifiedTime = new HashMap<String, Long>();
  private static HashMap<String, HashSet<DynaTraceAccount>> globalDynatraceServiceAccountMap = new HashMap<String, HashSet<DynaTraceAccount>>();
  /**
   * This instance's copy of the accounts for the current pass, refilled from the shared cache on
   * every call to getDynatraceAccount.
   */
  private Set<DynaTraceAccount> dynatraceAccountSet = new HashSet<DynaTraceAccount>();
  /**
   * Recreated for every pass in fetchDynaTraceData and shut down at the end of that pass.
   */
  private ExecutorService executorServiceObj;

  /**
   * Prefix of the topology directory; the constructors append the topology name, so topology T1
   * gives /mprof/T1, which parseOption uses to build the account file path.
   */
  String topoName = "/mprof/";

  public cm_dynatrace_monitor(Server server) 
  {
    this.debugLogfileName = "cm_dynatrace_monitor_debug";
    this.errorLogfileName = "cm_dynatrace_monitor_error";

    this.server = server;
    this.newMonParam = server.monParameters;
    this.configureLogsAndParam(server.monParameters);
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    this.topoName = topoName + server.monParameters.getTopoName();
    // Clearing monconfig once it has been read
    server.monParameters.clearMonConfig();
    // Controller name is the last segment of the working directory, so /opt/ctrl/work gives work;
    // it appears in the account log message.
    this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
    this.outToClient = server.outTOClient;
  }

  public cm_dynatrace_monitor(MonitorExecutor executor) 
  {
    this.debugLogfileName = "cm_dynatrace_monitor_debug";
    this.errorLogfileName = "cm_dynatrace_monitor_error";

    this.executor = executor;
    this.newMonParam = executor.getMonParameters();
    this.configureLogsAndParam(executor.getMonParameters());
    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    this.topoName = topoName + executor.getMonParameters().getTopoName();
    // Clearing monconfig once it has been read
    executor.getMonParameters().clearMonConfig();
    this.controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
  }

  /**
   * Used by main for a standalone run. It sets no controller path, so the account file path has to
   * come from the -A option.
   */
  public cm_dynatrace_monitor() 
  {
    this.debugLogfileName = "cm_dynatrace_monitor_debug";
    this.errorLogfileName = "cm_dynatrace_monitor_error";

    this.configureLogsAndParam(null);
    this.controllerName = "StandAlone";
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() 
  {
    try
    {
      // runOnce starts only when option parsing returns true.
      if(parseOption(cmonUtils.convertStringTOStringArray(this.newMonParam.cmdArgs)))
        runOnce();
    } 
    catch(Exception ex) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      this.closeMonitor((byte) 0);
    }
  }

  /** Parsing options like debug, display name etc.*/
  @Override
  public boolean parseOption(String[] args) 
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    // The account file path defaults to <controller
    // dir>/mprof/<topology>/cloud/dt/dynatrace_account_config.json when that file exists, and
    // otherwise to <controller dir>/cloud/dt/dynatrace_account_config.json. From here on
    // controllerPath holds the file path, not the directory, and -A can replace it.
    configuration = this.getGenericRestConfiguration();
    String accountFile = "/cloud/dt/dynatrace_account_config.json";
    String dynaTraceAccountFile = controllerPath + topoName + accountFile;
    File file = new File(dynaTraceAccountFile);
    if(file.exists())
    {
        controllerPath = dynaTraceAccountFile;
    }
    else if(controllerPath != null && !controllerPath.equals(""))
    {
        controllerPath = controllerPath + accountFile;
    }
    // Defaults are applied before the options so that the options can override them: a 300 delay
    // interval, a minute-precision URL time format and UTC.
    configuration.setDelayInterval(300L);
    URLTimeUnit = "yyyy-MM-dd'T'HH:mm";
    setTimeZone("UTC");
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit);
    try 
    {
      int timeZoneFlag = 0;

      boolean monConfigSet = false;
      boolean debugLevelSet = false, intervalSet = false, accountFileSet = false, displayNameSet = false, URLTimeUnitSet = false, delayTimeSet = false, startUpDelaySet = false;
      LongOpt[] longopts = new LongOpt[9];
      longopts[0] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[5] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[6] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[8] = new LongOpt("startUpDelay", LongOpt.REQUIRED_ARGUMENT, null, 'L');
      
      // The short option string has no letter N, so the URL time format can be set only through
      // --urlTimeFormat.
      Getopt g = new Getopt(className, args, "s:i:y:L:A:T:d:D:", longopts);
      g.setOpterr(false); // We'll do our own error handling

      // Option character read from command line
      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) 
        {
          case 's':
            // getAndCheckOptArg receives the option's already-set flag, which is set to true once
            // the option has been read.
            displayName = this.getAndCheckOptArg(displayNameSet, c, g);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Monitor display name = " + this.getAndCheckOptArg(displayNameSet, c, g));
            displayNameSet = true;
            break;

          case 'D':
            // A non-numeric level, or one outside the byte range, throws NumberFormatException;
            // the outer handler catches it and parseOption returns false.
            this.cmonLog.setDebugLevel(Byte.parseByte(this.getAndCheckOptArg(debugLevelSet, c, g)));
            debugLevelSet = true;
            break;


          case 'i':
            try 
            {
              // An invalid interval is only logged, and the previous interval stays in place.
              interval = this.cmonUtils.ValidateInterval(this.getAndCheckOptArg(intervalSet, c, g));
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              intervalSet = true;
            } 
            catch(Exception ex) 
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 'y':
            // The monitor configuration is passed URL-encoded and is decoded as UTF-8.
            monitorConfigRequest = URLDecoder.decode(this.getAndCheckOptArg(monConfigSet, c, g), "UTF-8");
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
            monConfigSet = true;
            break;

          case 'A':
            // The account file path given here replaces the one resolved above.
            controllerPath = this.getAndCheckOptArg(accountFileSet, c, g);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
            accountFileSet = true;
            break;

          case 'N':
            URLTimeUnit = this.getAndCheckOptArg(URLTimeUnitSet, c, g);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
            URLTimeUnitSet = true;
            break;

          case 'T':
            this.setTimeZone(this.getAndCheckOptArg(URLTimeUnitSet, c, g));
            timeZoneFlag = 1;
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "TimeZone = " + getTimeZone());
            break;

          case 'd':
            try 
            {
              // Unlike an invalid interval, a non-numeric delay stops the monitor from starting,
              // because parseOption returns false.
              configuration.setDelayInterval(Long.parseLong(this.getAndCheckOptArg(delayTimeSet, c, g)));
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              delayTimeSet = true;
            } catch(Exception ex) 
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + ex);
              return false;
            }
            break;

          case 'L':
            // Only the exact value 0 turns the startup delay off; any other value turns it on.
            if(this.getAndCheckOptArg(startUpDelaySet, c, g).equals("0"))
              configuration.setStartUpDelay(false);
            else
              configuration.setStartUpDelay(true);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "startUpDelay = " + configuration.isStartUpDelay());
            startUpDelaySet = true;
            break;

          // Unknown options are logged and then fall through to default, so parsing carries on.
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());

          default:
            break;
        }
      }

      // -y and -A must be given together. Exactly one of them calls usage, while neither or both
      // pass.
      if((!monConfigSet && accountFileSet) || (!accountFileSet && monConfigSet)) 
      {
        usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
      }

    } 
    catch(Exception ex) 
    {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + ex);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", ex);
      return false;

    }
    return true;
  }

  @Override
  public void usage(String errorMessage) 
  {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", errorMessage, executor, cmonLog);
    // Logs the message and closes the monitor; parseOption still continues afterwards and returns
    // true.
    this.closeMonitor((byte) 0);
  }

  @Override
  public void runOnce() 
  {
    try 
    {
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

        // Configuration setup runs once before the polling loop; any failure here closes the
        // monitor and returns without polling.
        if(configuration.isStartUpDelay()) 
        {
          startWithDelay(interval, newMonParam);
        }

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to validate config file .");

        this.validateConfiguration(monitorConfigRequest);

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");

        this.getJsonConfigObject();

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");

        this.setTotalGraphCount();

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Delay interval set = " + configuration.getDelayInterval());
      }
    } 
    catch(Exception ex) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E320", ex.toString(), executor, cmonLog);
      this.closeMonitor((byte) 0);
      return;
    } 
    finally 
    {
      // Runs on success and on failure, dropping the raw configuration request once it has been
      // processed.
      this.monitorConfigRequest = null;
    }

    long sTime;

    //Main loop to fetch and display data from server
    try 
    {
      while(!isTestOver()) 
      {
        setTimeUpdated(false);

        sTime = System.currentTimeMillis();
        // Per-pass maps are cleared before fetching, so each pass starts from empty data.
        vecDataMap.clear();
        dataMap.clear();
          
        getReplaceParamValuesMap().clear();
        
        // An empty account set also takes the error branch, so a file listing no accounts sends
        // delete vectors just as an unreadable file does.
        if(getDynatraceAccount() && dynatraceAccountSet.size() != 0)
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - sTime) + "ms.");

          // One callable per account; fetchDynaTraceData runs them concurrently.
          List<DynaTraceDataService> lstListDynatraceService = new ArrayList<DynaTraceDataService>();
          
          for(DynaTraceAccount dtAcct : dynatraceAccountSet)
          {
            lstListDynatraceService.add(new DynaTraceDataService(this, dtAcct, cmonLog)); 
          }

          // errBuilder collects the reasons createDataMap fails; it is cleared so that only this
          // pass's errors are reported.
          errBuilder.setLength(0);

          if(fetchDynaTraceData(lstListDynatraceService)) 
          {
            if(createDataMap(errBuilder)) 
            {
              // A failed send means the connection is gone, so the loop ends instead of retrying.
              if(!createAndSendData()) 
              {
                Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
                return;
              }
            } 
            else 
            {
              logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());
              // When the delete vector cannot be sent, sendDeleteVector has already closed the
              // monitor, so runOnce just returns.
              if(!sendDeleteVector()) {
                return;
              }
            }
          } 
          else 
          {
            logEvent("Critical", "Error in getting DynaTrace data.");
            if(!sendDeleteVector()) {
              return;
            }
          }
          // The retry counter and error text are reset after every pass that had accounts,
          // whatever the outcome.
          currRetry = 0;
          errBuilder.setLength(0);
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting dynatrace account list.");
          logEvent("Critical", "Error occured while getting dynatrace account list.");
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          
          if(!sendDeleteVector()) {
            return;
          }
        }
        // Sleep for remaining time interval
        sleepForInterval(sTime, interval);

      }
    } 
    catch(Exception e) 
    {
      // Any exception in the loop closes the monitor; runOnce does not retry.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      this.closeMonitor();
    }
  }
  
  /**
   * Sends delete vectors, wrapped in SAMPLE_BEGIN and SAMPLE_END lines when more than one sample
   * is configured. A false result from getAndSendDeleteVector is not treated as an error. It
   * returns false only after an exception, having closed the monitor, and the caller must then
   * stop.
   */
  private boolean sendDeleteVector()
  {
      try
      {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "sendDeleteVector", "", "", "Method called.");
          
          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN\n");

          if(getAndSendDeleteVector()) {
            if(cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
          }

          if(newMonParam != null && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
      }
      catch(Exception e){
          Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
          this.closeMonitor();
          return false;
      }
      
      return true;
  }
  
  private boolean fetchDynaTraceData(List<DynaTraceDataService> lstDynatraceDataService)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "fetchDynaTraceData", "", "", "Method called.");

    try 
    {
        // The pool has one thread per account, so all accounts are fetched at once. An empty list
        // never reaches here because of the caller's size check, and a zero-size pool would throw
        // IllegalArgumentException.
        executorServiceObj = Executors.newFixedThreadPool(lstDynatraceDataService.size(), new NamedThreadFactory(className + "_" + displayName));
        // invokeAll blocks until every task finishes, so isDone is true for each future below.
        List<Future<HashMap<Integer, List<GenericRestModel>>>> lstResultObject = executorServiceObj.invokeAll(lstDynatraceDataService);
        HashMap<Integer, List<GenericRestModel>> mTmpData = new HashMap<Integer, List<GenericRestModel>>();

        for(int index = 0; index < lstResultObject.size(); index++) 
        {
          Future finalResultData = null;
          try 
          {
            finalResultData = lstResultObject.get(index);
            if(finalResultData.isDone()) 
            {
              HashMap<Integer, List<GenericRestModel>> mTemp = (HashMap<Integer, List<GenericRestModel>>) finalResultData.get();

              if(mTemp != null) 
              {
                // Results are merged by URL id. Because each account numbers its vectors from 1,
                // two accounts returning lists for id 1 end up in one list for id 1: the first
                // list is extended with the second.
                for(int index1 : mTemp.keySet()) 
                {
                  if(mTmpData.get(index1) == null) 
                  {
                    mTmpData.put(index1, mTemp.get(index1));
                  } 
                  else 
                  {
                    List<GenericRestModel> lstGenericRestMonitorVector = mTmpData.get(index1);
                    lstGenericRestMonitorVector.addAll(mTemp.get(index1));
                    mTmpData.put(index1, lstGenericRestMonitorVector);
                  }
                }
              }
            }
          } 
          catch(Exception e) 
          {
            cmonLog.stackTraceLog(className, "fetchDynaTraceData", "", "", "Exception occured while returning result = ", e);
            // A task that threw is cancelled and skipped, and the other results are still merged.
            finalResultData.cancel(false);
          }
        }
        
        // Merged data goes into dataMap, which runOnce cleared at the start of the pass.
        dataMap.putAll(mTmpData);
      return true;
    } 
    catch(Exception ex) 
    {
      // A failure of the pool itself, such as an interrupted invokeAll, marks the whole pass as
      // failed.
      return false;
    } 
    finally 
    {
      if(executorServiceObj != null) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
        
        // shutdown lets this pool's threads exit; the next pass builds a new pool.
        this.executorServiceObj.shutdown();
      }
    }
    
  }
  
  private boolean getDynatraceAccount()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Method called.");

      DynaTraceAccount[] stringBufferArr = null;
      // controllerPath holds the account file path chosen in parseOption.
      File f = new File(controllerPath);
      if(!f.exists())
      {
          cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path does not exist." + controllerPath);
          logEvent("Critical", "Configured dynatrace account path does not exist." + controllerPath);
          return false;
      }

      if(f.isDirectory())
      {
          cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path is directory. Dynatrace account directory path = " + f.getAbsolutePath());
          logEvent("Critical", "Configured dynatrace account path is directory. Dynatrace account directory path = " + f.getAbsolutePath());
          return false;
      }

      // The unlocked test skips the lock when the cached copy is current, and the locked retest
      // keeps two instances that share one file from parsing it twice. With a cached time of 1000
      // and a file time of 1000 nothing is read; after an edit to time 2000 the file is parsed and
      // 2000 is stored.
      if(globalDynatraceServiceFileModifiedTime.get(controllerPath) == null || f.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath))
      {
        synchronized(globalDynatraceServiceAccountMap)
        {
          if(globalDynatraceServiceFileModifiedTime.get(controllerPath) == null || f.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath))
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Account file is either not available in global map or is updated.");

            HashSet<DynaTraceAccount> hs = null;
            // An existing set is cleared and refilled in place, so accounts removed from the file
            // drop out of it.
            if(globalDynatraceServiceAccountMap.get(controllerPath) != null)
            {
              hs = globalDynatraceServiceAccountMap.get(controllerPath);
              hs.clear();
            }
            else
            {
              hs = new HashSet<DynaTraceAccount>();
            }
            
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new FileReader(f));
            try
            {
              // The file must hold a JSON array of account objects; any read or parse exception is
              // caught below and the method returns false.
              stringBufferArr = gson.fromJson(reader, DynaTraceAccount[].class);
            }
            finally
            {
              reader.close();
            }
            
            for(DynaTraceAccount buff : stringBufferArr)
            {
              hs.add(buff);
            }
            
            globalDynatraceServiceAccountMap.put(controllerPath, hs);
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account list = " + globalDynatraceServiceAccountMap);

            globalDynatraceServiceFileModifiedTime.put(controllerPath, f.lastModified());
          }
        }
      }

      dynatraceAccountSet.clear();
      // The shared set is copied under the same lock used for reloading, so this instance never
      // copies it while another instance is refilling it.
      synchronized(globalDynatraceServiceAccountMap)
      {
        dynatraceAccountSet.addAll(globalDynatraceServiceAccountMap.get(controllerPath));
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account set for controller name " + controllerName + " = " + dynatraceAccountSet);
      
      return true;
        
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getDynatraceAccount", "", "", "Exception while getting and setting dynatrace account list. Exception = ", e);
      return false;
    }
    
  }

  /** This main method is used for standalone run.*/
  public static void main(String s[]) 
  {
    // Standalone entry point: output goes to standard output, and nothing runs if option parsing
    // fails.
    cm_dynatrace_monitor monitor = new cm_dynatrace_monitor();
    monitor.isFromMain = true;

    // Initializing outToClient variable
    monitor.outToClient = new DataOutputStream(System.out);

    if(!monitor.parseOption(s)) 
    {
      return;
    }
    monitor.runOnce();
  }

}
