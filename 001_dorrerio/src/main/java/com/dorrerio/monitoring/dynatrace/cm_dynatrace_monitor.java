/*
 * Runs a polling monitor that reads a JSON file of Dynatrace accounts each cycle, fetches metric
 * data for every account in parallel, and hands the merged result to the inherited REST-monitor
 * methods to build and send vector data. A constructor captures parameters from a server
 * connection, from an executor, or from nothing for a standalone run. parseOption then resolves
 * the account file path and the options, and runOnce validates the configuration once before
 * looping until the test ends. Parsed account lists are cached in static maps keyed by file path,
 * so monitors in one JVM that share a file re-parse it only when its modification time advances. A
 * failed cycle sends a delete vector instead of data, and a failed send closes the monitor.
 */
package com.dorrerio.monitoring.dynatrace;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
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

public class cm_dynatrace_monitor extends cm_generic_rest_monitor_extended {

  private  String className = "cm_dynatrace_monitor";

  /**
   * Last-modified time, in milliseconds, of each account file path as of its last successful
   * parse. It is static, so all instances share it, and it is checked before a file is read again.
   */
  private static HashMap<String, Long>          globalDynatraceServiceFileModifiedTime = new HashMap<String, Long>();
  /**
   * Parsed accounts for each account file path, shared by all instances. This map's own monitor is
   * the lock held while either static map is rebuilt or a set is copied out of it.
   */
  private static HashMap<String, HashSet<DynaTraceAccount>> globalDynatraceServiceAccountMap = new HashMap<String, HashSet<DynaTraceAccount>>();
  /**
   * Per-instance copy of the accounts for the current cycle, refilled by getDynatraceAccount. The
   * cycle iterates this copy, not the shared set that another instance may be rebuilding.
   */
  private Set<DynaTraceAccount>                 dynatraceAccountSet = new HashSet<DynaTraceAccount>();

  /**
   * Pool for the current fetch; each fetchDynaTraceData call creates it and shuts it down.
   */
  private ExecutorService executorServiceObj; 
  /**
   * Set by -s and used in the names of the pool's threads.
   */
  private String displayName;
  /**
   * Prefix that each parameterised constructor joins with the topology name, e.g. topology T1
   * gives /mprof/T1. parseOption inserts it between the controller directory and the account file
   * path.
   */
  String topoName = "/mprof/";

  /**
   * Builds a monitor fed by a server connection. It copies the parameters, config request,
   * controller directory and output stream, then clears the config held on the parameter object.
   */
  public cm_dynatrace_monitor (Server server) {
    super();
    debugLogfileName = "cm_dynatrace_monitor_debug";
    errorLogfileName = "cm_dynatrace_monitor_error";

    this.server = server;

    this.newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    topoName = topoName + server.monParameters.getTopoName();
    server.monParameters.clearMonConfig();

    // Keeps the last path segment, e.g. /home/work/ctrl gives ctrl. A path without '/' is kept
    // whole, because lastIndexOf returns -1 and the substring starts at 0.
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());

    setLogger(cmonLog);
    outToClient = server.outTOClient;
  }
    
  /**
   * Same setup as the server constructor, but it reads the parameters from the executor and does
   * not set outToClient.
   */
  public cm_dynatrace_monitor(MonitorExecutor executor) {
    super();
    debugLogfileName = "cm_dynatrace_monitor_debug";
    errorLogfileName = "cm_dynatrace_monitor_error";

    this.executor = executor;

    this.newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());

    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    topoName = topoName + executor.getMonParameters().getTopoName();
    executor.getMonParameters().clearMonConfig();

    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());

    setLogger(cmonLog);
  }
    
  /**
   * Standalone setup used by main. With no parameters, the request and the account file must come
   * from -y and -A.
   */
  public cm_dynatrace_monitor() {
    super();
    debugLogfileName = "cm_dynatrace_monitor_debug";
    errorLogfileName = "cm_dynatrace_monitor_error";

    configureLogsAndParam(null);
    controllerName = "StandAlone";

    setLogger(cmonLog);
  }

  /**
   * Runs the monitor only when option parsing succeeds. Any exception escaping parsing or the run
   * is reported as ERR_E309 and closes the monitor.
   */
  @Override
  public void startMonitor() {

    try {
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
        runOnce();
      } 
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "","", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }
  }

  /**
   * Takes a fresh configuration from the inherited generic REST configuration and resolves the
   * account file path. It applies defaults (delay interval 300, minute-precision URL time format,
   * UTC) and then overrides them from the arguments. It returns false on a bad -d value or on any
   * parsing exception, otherwise true.
   */
  @Override
  public boolean parseOption(String[] cmdArgs) { 
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    configuration = getGenericRestConfiguration();

    boolean gMonitorConfig = false;
    boolean dInitalize = false;
    boolean gDebugLevel = false;
    boolean gDisplayName = false;
    boolean timeZoneFlag= false;
    final String DYNATRACE_CONFIG_NAME = "/cloud/dt/dynatrace_account_config.json";
    
    // Prefers the topology-specific account file. For example, controller /home/work/ctrl with
    // topology T1 tries /home/work/ctrl/mprof/T1/cloud/dt/dynatrace_account_config.json and falls
    // back to /home/work/ctrl/cloud/dt/dynatrace_account_config.json. An empty controller path is
    // left unchanged.
    String currentControllerPath = controllerPath + topoName + DYNATRACE_CONFIG_NAME;
    File currTopoJson = new File(currentControllerPath);
    if(currTopoJson.exists()) 
      controllerPath = currentControllerPath;
    else if (controllerPath != null && !controllerPath.equals(""))
      controllerPath = controllerPath + DYNATRACE_CONFIG_NAME;
    configuration.setDelayInterval(300L);
    
    URLTimeUnit = "yyyy-MM-dd'T'HH:mm";
    setTimeZone("UTC");
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit );

    try {                
      boolean gAccountFile = false;
      boolean gURLTime = false;
      boolean gDelayTime = false;
      boolean gStartUpDelay = false;

      LongOpt[] longopts = new LongOpt[9];
      longopts[0] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[5] =  new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[6] =  new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] =  new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[8] =  new LongOpt("startUpDelay", LongOpt.REQUIRED_ARGUMENT, null, 'L');

      // Long options map to the same characters as the short ones, so each switch case handles
      // both spellings.
      Getopt g = new Getopt(className, cmdArgs, "s:i:y:L:A:T:d:D:", longopts);

      // Turns off Getopt's own error printing. Unknown options come back as '?' and are only
      // logged.
      g.setOpterr(false);
      int i = 0;
      int opt;

      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 'D' :
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(gDebugLevel, opt, g)));
            gDebugLevel = true; 
            break;
          case 'y' :
            // The monitor request arrives URL-encoded and is decoded as UTF-8; runOnce validates
            // it later.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(gMonitorConfig, opt, g), "UTF-8");
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
            gMonitorConfig = true;
            break;
          case 'A' :
            // -A replaces the path resolved above with the given account file path.
            controllerPath = getAndCheckOptArg(gAccountFile, opt, g);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
            gAccountFile = true;
            break;

          case 'N' :
            URLTimeUnit = getAndCheckOptArg(gURLTime, opt, g);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit );
            gURLTime = true;
            break;

          case 'i' :
            try {
              // An invalid value leaves interval at its previous value, and parsing continues.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(dInitalize, opt, g));
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              dInitalize = true;
            } catch (Exception e) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 's':
            displayName =  getAndCheckOptArg(gDisplayName, opt, g);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(gDisplayName, opt, g));
            gDisplayName = true;
            break;

          case 'L':
              String startUpDelay = getAndCheckOptArg(gStartUpDelay, opt, g);
              // Only the exact string 0 turns off the start-up delay; any other value, such as 1
              // or no, turns it on.
              if (startUpDelay.equals("0")) 
                configuration.setStartUpDelay(false);
              else 
                configuration.setStartUpDelay(true);
              
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "startUpDelay = " + configuration.isStartUpDelay());
              
              gStartUpDelay = true;
              break;
        
          case 'T' :
            setTimeZone(getAndCheckOptArg(gURLTime, opt, g));
            timeZoneFlag = true;
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "parseOption", "", "", "TimeZone = " + getTimeZone() );
            break;

          case 'd' :
            try {
              // Unlike a bad interval, a non-numeric delay aborts parsing with false.
              configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(gDelayTime, opt, g)));
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              gDelayTime = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;

        
          case '?':
            //Ignore.
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // The two standalone options must be given together. -y alone or -A alone calls usage, which
      // reports the error and closes the monitor.
      if ((gMonitorConfig && !gAccountFile) || (gAccountFile && !gMonitorConfig)) {
        usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
      }

      return true;
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;	
    }
  }

  /**
   * Reports the message as ERR_PARSE through the client stream or executor, then closes the
   * monitor.
   */
  @Override
  public void usage(String msg) { 

    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", msg, executor, cmonLog);
    closeMonitor((byte)0);
  }

  /**
   * Does one-time setup, then loops once per interval until the test is over: load the accounts,
   * fetch every account in parallel, build the data map and send it. It returns when sending data
   * or a delete vector fails. It closes the monitor on a setup error or on any exception escaping
   * the loop.
   */
  @Override
  public void runOnce () {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

      // Optional wait before the first fetch, controlled by -L.
      if ( configuration.isStartUpDelay() ) {
        startWithDelay(interval, newMonParam);
      }
      /* Validate Configuration */
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to validate config file .");
      
      // Setup order matters: the request is validated, then turned into the JSON config object,
      // then the graphs in it are counted.
      validateConfiguration(monitorConfigRequest);
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
      
      getJsonConfigObject();
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
      
      setTotalGraphCount();
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "runOnce", "", "", "Delay interval set = " + configuration.getDelayInterval());

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
      closeMonitor((byte)0);
      return;
    } finally {
      // The request string is dropped whether setup succeeded or failed, because only setup uses
      // it.
      monitorConfigRequest = null;
    }
   
    List<DynaTraceDataService> dynaTraceDataServiceList; 
    long startTime; 

    try {
      while (!isTestOver()) {

        setTimeUpdated(false);
        // Taken before any work, so the time spent loading accounts can be logged and the cycle
        // start passed to sleepForInterval.
        startTime = System.currentTimeMillis();

        // Clears the previous cycle's results, so an account that fails now adds no old data.
        vecDataMap.clear(); //Clear all entries from previous iteration
        dataMap.clear();
        getReplaceParamValuesMap().clear();

        /* Get Accounts */
        if(!getDynatraceAccount() || dynatraceAccountSet.size() == 0) {
          // With no usable accounts the cycle still sends a delete vector, then waits out the
          // interval and tries again. A send failure ends the loop.
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting dynatrace account list.");
          logEvent("Critical", "Error occured while getting dynatrace account list.");

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (!sendDeleteVector())
            return;

          sleepForInterval(startTime, interval);
          continue;
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - startTime) + "ms." );

        // A new service is built for each account every cycle, so account file changes picked up
        // by getDynatraceAccount take effect in the next cycle.
        dynaTraceDataServiceList = new ArrayList<DynaTraceDataService>();
        for (DynaTraceAccount account : dynatraceAccountSet) {
          dynaTraceDataServiceList.add(new DynaTraceDataService(this, account, cmonLog));
        }

        // errBuilder collects messages from createDataMap for the event and closing messages
        // below.
        errBuilder.setLength(0); 
        if (fetchDynaTraceData(dynaTraceDataServiceList)) {

          if (createDataMap(errBuilder)) {
              // createAndSendData returning false is taken to mean the connection closed, and this
              // ends the monitor loop.
              if (createAndSendData() == false)  {
                Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
                return;
              }
          } else {
              logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());

              if (!sendDeleteVector())
                return;
          }

        } else {
          logEvent("Critical", "Error in getting DynaTrace data.");
          if (!sendDeleteVector())
            return;
        }

        // The retry counter and error text are reset after each finished cycle.
        currRetry = 0;
        errBuilder.setLength(0);

        sleepForInterval(startTime, interval);
      }
    } catch (Exception e){
      cmonLog.stackTraceLog(className, "runOnce", "", "","Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
  
  /**
   * Sends delete vector data.
   */
  private boolean sendDeleteVector() {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "sendDeleteVector", "", "", "Method called.");
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      if(getAndSendDeleteVector()) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
      }
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Fetches data from DynaTrace for all accounts in parallel.
   * @param dynaTraceDataServiceList : containing DynaTrace related Information
   * @return : false if the thread pool could not be run, otherwise true.
   */
  private boolean fetchDynaTraceData(List<DynaTraceDataService> dynaTraceDataServiceList) {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "fetchDynaTraceData", "", "", "Method called.");
    HashMap<Integer, List<MonitorVector>> allAccountsNewRelicDataMap = null; 

    try {
      // One thread per account. An empty list would make newFixedThreadPool throw, but runOnce
      // calls this only when the account set is non-empty.
      executorServiceObj = Executors.newFixedThreadPool(dynaTraceDataServiceList.size(), new NamedThreadFactory(className + "_" + displayName));
      // invokeAll blocks until every task has finished or thrown, so each future is already done
      // when it is checked below.
      List<Future<HashMap<Integer, List<MonitorVector>>>> futureList = executorServiceObj.invokeAll(dynaTraceDataServiceList);

      /* Loop on Future of all threads(DynaTraceDataService) */
      allAccountsNewRelicDataMap = new HashMap<Integer, List<MonitorVector>>();
      HashMap<Integer, List<MonitorVector>> dataFromNewRelic;  
      for (int i = 0; i < futureList.size(); i++) {
        Future<HashMap<Integer, List<MonitorVector>>> futureObj = null;
        try {
          futureObj = futureList.get(i);
          if (futureObj.isDone()) {
            dataFromNewRelic = futureObj.get();
            if (dataFromNewRelic != null) {
              for (int vectorId : dataFromNewRelic.keySet()) {
                // The first list for a vector id is stored as it is, and later accounts' lists are
                // appended to that same list.
                if(allAccountsNewRelicDataMap.get(vectorId) == null) { 
                  allAccountsNewRelicDataMap.put(vectorId, dataFromNewRelic.get(vectorId));
                } else {
                  List<MonitorVector> tempList = allAccountsNewRelicDataMap.get(vectorId);
                  tempList.addAll(dataFromNewRelic.get(vectorId));
                  allAccountsNewRelicDataMap.put(vectorId, tempList);
                }
              }
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "fetchDynaTraceData", "", "", "Exception occured while returning result = ", e);
          // A failing service loses only its own data; the loop goes on to the remaining futures.
          futureObj.cancel(false);
        }
      }

      // Merged data goes into dataMap, which runOnce cleared at the start of the cycle.
      dataMap.putAll(allAccountsNewRelicDataMap);

    } catch (Exception e) {
      return false;
    } finally {
      if (executorServiceObj != null) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
        // Shutdown runs even on failure, so each cycle's threads are released before the next pool
        // is created.
        executorServiceObj.shutdown();// releasing threadPool, and Threads
      }
    }
    return true;
  }

  /**
   * Refreshes dynatraceAccountSet from the account file at controllerPath. The file is parsed
   * again only when no cached copy exists for that path or its last-modified time is newer than
   * the cached one. It returns false when the path is missing or is a directory, or when the file
   * cannot be read or parsed.
   */
  private boolean getDynatraceAccount() {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Method called.");
          
      DynaTraceAccount[] dynaTraceAcc = null;
      File accountFile = new File(controllerPath);
      
      if (!accountFile.exists()) {
        cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path does not exist." + controllerPath);
        logEvent("Critical", "Configured dynatrace account path does not exist." + controllerPath);
        return false;
      }

      if (accountFile.isDirectory()) {
        cmonLog.errorLog(className, "getDynatraceAccount", "", "", "Configured dynatrace account path is directory. Dynatrace account directory path = " + accountFile.getAbsolutePath());
        logEvent("Critical", "Configured dynatrace account path is directory. Dynatrace account directory path = " + accountFile.getAbsolutePath());
        return false;
      }
      // If Dynatrace Account File is not in global map or updated
      if ( globalDynatraceServiceFileModifiedTime.get(controllerPath) == null ||
          accountFile.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath)) {

        // The check is repeated under the lock, so when several instances find a stale file at the
        // same time, only the first parses it again.
        synchronized (globalDynatraceServiceAccountMap) {
          if ( globalDynatraceServiceFileModifiedTime.get(controllerPath) == null ||
              accountFile.lastModified() > globalDynatraceServiceFileModifiedTime.get(controllerPath)) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Account file is either not available in global map or is updated.");

            HashSet<DynaTraceAccount> tempAccountSet = null;
            // set already created
            if( globalDynatraceServiceAccountMap.get(controllerPath) != null) {
              // An existing set is cleared and refilled in place rather than replaced.
              tempAccountSet = globalDynatraceServiceAccountMap.get(controllerPath);
              tempAccountSet.clear();
            }
            else
              tempAccountSet = new HashSet<DynaTraceAccount>();

            //Convert file into JsonReader Obj. (streaming way)
            JsonReader JsonReaderObj = new JsonReader(new FileReader(accountFile));

            // Now read this json reader streaming obj into the account array.
            try {
              // The file must hold a JSON array of accounts. If the parse yields null, the loop
              // below throws and the catch returns false.
              dynaTraceAcc = new Gson().fromJson(JsonReaderObj, DynaTraceAccount[].class);
            } finally {
              JsonReaderObj.close();
            }

            // Duplicate accounts collapse according to DynaTraceAccount's equals and hashCode.
            for (DynaTraceAccount account : dynaTraceAcc) {
              tempAccountSet.add(account);
            }
            globalDynatraceServiceAccountMap.put(controllerPath, tempAccountSet);

            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account list = " + globalDynatraceServiceAccountMap);

            // The timestamp is recorded only after a successful parse, so a file that failed to
            // parse is tried again on the next call.
            globalDynatraceServiceFileModifiedTime.put(controllerPath, accountFile.lastModified());
          }
        }
      }

      dynatraceAccountSet.clear();
      // The copy is made under the same lock, so it never sees a set that is halfway through being
      // rebuilt.
      synchronized (globalDynatraceServiceAccountMap) {
        dynatraceAccountSet.addAll(globalDynatraceServiceAccountMap.get(controllerPath));
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDynatraceAccount", "", "", "Dynatrace account set for controller name " + this.controllerName + " = " + dynatraceAccountSet);
      return true;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDynatraceAccount", "", "", "Exception while getting and setting dynatrace account list. Exception = ", e);
      return false;
    } 
  }

  /**
   * Standalone entry point: writes monitor output to standard output and runs only if option
   * parsing succeeds. -y and -A supply the request and the account file.
   */
  public static void main(String args[]) {
    cm_dynatrace_monitor testMonitor = new cm_dynatrace_monitor();
    testMonitor.isFromMain = true;
    testMonitor.outToClient = new DataOutputStream(System.out);
    if (!testMonitor.parseOption(args))
      return;
    testMonitor.runOnce();
  }
}
