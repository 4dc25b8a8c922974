/*
 * Runs a monitor that reads GCP service account key files from a directory and keeps a token for
 * each. Once per interval it collects graph values for every account on a thread pool and writes
 * them as vector lines to an output stream. Callers run parseOption first, which fixes the account
 * directory, interval, delay and mode, and then runOnce, which loops until the test is over. With
 * a stats type, one GCPDataGenerator per account produces the values; without one, a JSON
 * configuration and base URL drive the inherited generic REST logic and the accounts themselves
 * run as tasks. The scanned account list is cached in two static maps keyed by directory path and
 * shared by every instance in the JVM, while each instance works on its own clones. A failed cycle
 * sends a delete vector instead of data, and a failed write ends the loop and closes the monitor.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

/**
 * Reuses the inherited configuration, data maps, sequence-id map and send methods of the generic
 * REST monitor, and overrides option parsing, the run loop, usage handling and the handshake.
 */
public class cm_gcp_extended_monitor extends cm_generic_rest_monitor_extended
{
  private String className = "cm_gcp_extended_monitor";
  private String monName;
  /**
   * Shared by all instances and keyed by account directory path; each value is the list built by
   * the last scan of that directory. It is written only while holding the lock on
   * globalControllerGCPDirectoryModifiedMap. Each write stores a new list, and other instances
   * detect the change by comparing that list's identity with localSourceList.
   */
  static HashMap<String, List<GCPServiceAccountManager>> globalGcpAccountMap = new HashMap<String, List<GCPServiceAccountManager>>();// {controllerPath, List}
  /**
   * Directory lastModified value recorded at the last scan of each path; no entry, or a directory
   * time greater than this, makes the next caller rescan.
   */
  static HashMap<String, Long> globalControllerGCPDirectoryModifiedMap = new HashMap<String, Long>();// gcpDirectoryPath,modifiedTime

  /*
   * This list of GCP Accounts configured in gcp service account file Local configuration for service Account.
   * Initially it is filled with data from global GCP accounts map. It is used at the time of fethcing data.
   */
  private List<GCPServiceAccountManager> gcpAccountList = new ArrayList<GCPServiceAccountManager>();
  // Shared list that gcpAccountList was last cloned from.
  private List<GCPServiceAccountManager> localSourceList = null;

  private String baseURL;
  /**
   * Set by -S; when null the monitor runs in configuration mode with -b and -y, otherwise
   * per-account data generators supply values for a fixed graph count.
   */
  private String statType;
  /**
   * Becomes "/mprof/<topology name>" in the server and executor constructors and sits between the
   * controller directory and "/cloud/gcp" in parseOption, so controller "/work/c1" with topology
   * "T1" gives the candidate "/work/c1/mprof/T1/cloud/gcp".
   */
  String topoName = "/mprof/";

  /**
   * Returns the -b base URL, which stays null unless -b was given.
   */
  public String getBaseURL()
  {
    return baseURL;
  }
  /**
   * Takes the monitor configuration out of the server parameters and clears it there, so
   * monitorConfigRequest holds the only copy this class uses. controllerName is the last path
   * segment: "/work/c1" gives "c1", and a path with no slash yields the whole string because
   * lastIndexOf returns -1.
   */
  public cm_gcp_extended_monitor(Server server)
  {
    debugLogfileName = "cm_gcp_extended_monitor" + "_debug";
    errorLogfileName = "cm_gcp_extended_monitor" + "_error";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    newMonParam = server.monParameters;
    monitorConfigRequest = server.monParameters.getMonConfig();
    server.monParameters.clearMonConfig();
    controllerPath = server.monParameters.getControllerWDir();
    topoName = topoName + server.monParameters.getTopoName();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
    outToClient = server.outTOClient;
  }

  /**
   * Same setup as the server constructor, except that outToClient is not assigned in this class.
   */
  public cm_gcp_extended_monitor(MonitorExecutor executor)
  {
    debugLogfileName = "cm_gcp_extended_monitor" + "_debug";
    errorLogfileName = "cm_gcp_extended_monitor" + "_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    newMonParam = executor.getMonParameters();
    monitorConfigRequest = executor.getMonParameters().getMonConfig();
    executor.getMonParameters().clearMonConfig();
    controllerPath = executor.getMonParameters().getControllerWDir();
    topoName = topoName + executor.getMonParameters().getTopoName();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
  }


  /**
   * Standalone constructor used by main; no parameters are available, so controllerPath stays null
   * until -A supplies the account directory.
   */
  public cm_gcp_extended_monitor()
  {
    debugLogfileName = "cm_gcp_extended_monitor" + "_debug";
    errorLogfileName = "cm_gcp_extended_monitor" + "_error";
    configureLogsAndParam(null);
    controllerName = "StandAlone";
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor()
  {
    try
    {
      // The parameter string is split into an array for getopt, and runOnce starts only when
      // parsing returns true.
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        runOnce();
    }
    catch(Exception e)
    {
      // Any exception escaping parsing or the run loop is reported as ERR_E309, and the monitor is
      // closed with status byte 0.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    // The account directory is resolved before options are read: the topology-specific cloud/gcp
    // directory if it exists, otherwise controllerPath with "/cloud/gcp" appended. A later -A
    // replaces either result.
    configuration = getGenericRestConfiguration();
    String cloudGcpSuffix = "/cloud/gcp";
    String gcpPath = controllerPath + topoName + cloudGcpSuffix;
    File gcPatah = new File(gcpPath);
    if(gcPatah.exists())
    {
      controllerPath = gcpPath;
    }
    else
    {
      // A null or empty controllerPath is left as it is here, so only -A can set it.
      if(controllerPath != null && !controllerPath.equals(""))
      {
        controllerPath = controllerPath + cloudGcpSuffix;
      }
    }
    // The default delay of 90 is applied first so that -d can override it; a bad -d value returns
    // false rather than falling back to this default.
    configuration.setDelayInterval(90L);
    try
    {
      int opt = 0;
      boolean isConfigFileSet = false;
      boolean isIntervalSet = false;
      boolean isLogLevelSet = false;
      boolean isServiceAccSet = false;
      boolean isdelayTimeset = false;
      boolean isBaseUrlSet = false;
      boolean isMonNameSet = false;
      boolean isStatTypeSet = false;

      LongOpt debugLevelOpt = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      LongOpt monConfigOpt = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      LongOpt intervalOpt = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      LongOpt serviceAccPathOpt = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      LongOpt delayTimeOpt = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      LongOpt baseUrlOpt = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      LongOpt monNameOpt = new LongOpt("monName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      LongOpt statTypeOpt = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      
      // Every short letter in the spec is followed by a colon, so every option takes an argument;
      // each long name maps to the same letter, so both forms reach the same case.
      Getopt g = new Getopt(className, args, "i:y:A:d:b:s:S:D:", new LongOpt[] { debugLevelOpt, monConfigOpt, intervalOpt, serviceAccPathOpt, delayTimeOpt, baseUrlOpt, monNameOpt, statTypeOpt });
      // With opterr off, unknown options come back as '?' and reach the case that ignores them.
      g.setOpterr(false); // We'll do our own error handling
      
      
      while((opt = g.getopt()) != -1)
      {
        switch (opt)
        {
          case 'A':
            // -A replaces controllerPath with the given directory exactly as passed, with no
            // cloud/gcp suffix appended.
            controllerPath = getAndCheckOptArg(isServiceAccSet, opt, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Standalone monitor gcp account directory path.");
            isServiceAccSet = true;
            break;
          case 'D':
            // A non-numeric level makes Byte.parseByte throw; the outer catch then reports through
            // usage and returns false.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isLogLevelSet, opt, g)));
            isLogLevelSet = true;
            break;
          case 'i':
            try
            {
              // A bad interval is only logged: interval keeps its prior value and isIntervalSet
              // stays false.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, opt, g));
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              isIntervalSet = true;
            }
            catch(Exception e)
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
          case 'y':
            // The configuration arrives URL-encoded in UTF-8 and is decoded before it is stored
            // for validation in runOnce.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(isConfigFileSet, opt, g), "UTF-8");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
            isConfigFileSet = true;
            break;
          case 's':
            // -s is the only option required in every mode; its value also names the threads of
            // the stats-mode pool.
            monName = getAndCheckOptArg(isMonNameSet, opt, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(isMonNameSet, opt, g));
            isMonNameSet = true;
            break;
          case 'S':
            this.statType = getAndCheckOptArg(isStatTypeSet, opt, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Stats type = " + statType);
            isStatTypeSet = true;
            break;
          case 'd':
            try
            {
              configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(isdelayTimeset, opt, g)));
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              isdelayTimeset = true;
            }
            catch(Exception e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;
  
          case 'b':
            baseURL = getAndCheckOptArg(isBaseUrlSet, opt, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "GCP base URL = " + baseURL);
            isBaseUrlSet = true;
            break;
  
          // Unknown options are skipped without failing the parse.
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
  
     
      // Checks run after all options are read, and -s is always required. Example: "-s m -S <type>
      // -A <dir>" passes; "-s m -b <url> -y <cfg>" fails for lack of -A; "-s m -b <url>" passes
      // because -y and -A are both absent.
      if(!isMonNameSet)
      {
        usage("Mandatory option -s/--monName <monitorDisplayName> is missing.");
        return false;
      }
      
      if(isStatTypeSet)
      {
        // The stats type must be one the factory reports as valid, because runOnce later asks
        // GCPDataGenerator for its graph count.
        if(! GCPFactory.getGenericFactory().checkValidStatsType(statType))
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Not a valid statsType.");
          usage("Configured stats type has not been implemented yet.");
          return false;
        }
        // Both checks reject -y in stats mode; this one only gives a more specific message when -A
        // was also passed.
        if(isServiceAccSet && isConfigFileSet)
        {
          usage("Only -A/--serviceAccFile <GCPServiceAccountFileDirPath> is required if monitor stats type is passed in case of standalone.");
          return false;
        }
        if(isConfigFileSet)
        {
          usage("-y/--monConfig <runStandalone> is not required while stats type is passes in case of standalone");
          return false;
        }
      }
      else
      {
        if(!isBaseUrlSet)
        {
          usage("Mandatory option -b/--url<baseURL> is missing when stats type is not passed.");
          return false;
        }
        // The configuration and the account directory must be given together or not at all, so
        // passing exactly one of them fails.
        if ((isConfigFileSet && !isServiceAccSet) || (isServiceAccSet && !isConfigFileSet))
        {
          usage("Both standalone configuration as well as GCP service account directory required.");
          return false;
        }
      }
      
    }
    catch(Exception e)
    {
      // Any exception while reading options, such as a failed URL decode or debug level parse, is
      // reported through usage, which closes the monitor.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      usage ("Exception while parsing arguments. Exception = " + e);
      return false;
    }
    return true;
  }

  @Override
  public void runOnce()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
      // Setup depends on the mode. Configuration mode validates and parses the JSON request and
      // counts its graphs, while stats mode uses the graph count fixed for that stats type.
      if(statType == null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file.");

        validateConfiguration(monitorConfigRequest);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");

        getJsonConfigObject();
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
        
        setTotalGraphCount();
      }
      else
      {
        setGraphCount(GCPDataGenerator.getGraphCountForStatsType(statType));
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to set token api as gcp.");

      // Both modes select the "gcp" token API and set the same URL time unit before the loop
      // starts.
      configuration.setTokenAPI("gcp");
      URLTimeUnit = "zullu";
    }
    catch(Exception e)
    {
      // A setup failure is reported as ERR_E320, and the monitor closes without entering the loop.
      Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
      closeMonitor((byte) 0);
      return;
    }
    finally
    {
      // Runs on success and failure alike, so no code after setup may read the raw request string.
      monitorConfigRequest = null;
    }


    try
    {
      // Each pass is one collection cycle: reset the maps, refresh the account list, refresh
      // tokens, collect, build the data map, send, then call sleepForInterval with the cycle's
      // start time.
      while(!isTestOver())
      {
        setTimeUpdated(false);
        long start = System.currentTimeMillis();

        // The maps are emptied so that values and vectors from the previous cycle are not sent
        // again.
        vecDataMap.clear();
        dataMap.clear();
        // To clean the replaceparam map for each iteration
        getReplaceParamValuesMap().clear();
        
        // An empty account list is handled like a scan failure, so a directory with no usable key
        // files produces delete vectors every cycle. This check also keeps the thread pools below
        // at a size of at least one.
        if(getAndSetGCPServiceAccount() && gcpAccountList.size() != 0)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching gcp service account list = " + (System.currentTimeMillis() - start) + "ms.");

          long tokenStart = System.currentTimeMillis();
          // If a token refresh throws for any account, the cycle sends a delete vector and skips
          // collection; if sending the delete vector fails, the loop ends.
          if(!checkAndUpdateToken())
          {
            logEvent("Critical", "Error occur in updating token.");
            cmonLog.errorLog(className, "runOnce", "", "", "Error occur in updating token. So going to send detele Vector");
            if(!sendDeleteVector())
              break;

            sleepForInterval(start, interval);
            continue;
          }
        
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken to check and update token = " + (System.currentTimeMillis() - tokenStart) + "ms.");
          
          long executeStart = System.currentTimeMillis();
          
          if(statType != null)
          {
            // Stats mode builds a fresh generator for each account every cycle, each bound to this
            // monitor and one cloned account.
            ArrayList<GCPDataGenerator> gcpList = new ArrayList<GCPDataGenerator>();
            for(GCPServiceAccountManager account: gcpAccountList)
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Going to create datagenerator object for service account = " + account.getServiceAccountFilePath());

              GCPDataGenerator genericObj = GCPFactory.getGenericFactory().getDataGenerator(statType);
              genericObj.initialize(cmonLog, this, account);
              gcpList.add(genericObj);
            }
            
            // The pool has at most 10 threads: 3 accounts get 3 threads, and 25 accounts share 10.
            // Thread names are built from the class and monitor name.
            ExecutorService service = Executors.newFixedThreadPool(Math.min(10, gcpList.size()),
                new NamedThreadFactory(className + "_" + monName));

            // invokeAll returns only after every task has finished, so the shutdown that follows
            // only releases the threads.
            List<Future<HashMap<Integer, List<Graph>>>> futureList = service.invokeAll(gcpList);
            service.shutdown();

            for(int i = 0; i < futureList.size(); i++)
            {
              Future<HashMap<Integer, List<Graph>>> future = null;
              try
              {
                future = futureList.get(i);
                // Results are merged by graph id, so {1:[a]} and {1:[b],2:[c]} give
                // {1:[a,b],2:[c]}. The first list stored for a key is extended in place.
                if(future.isDone() && future.get() != null)
                {
                  HashMap<Integer, List<Graph>> result = future.get();
                  for(int key: result.keySet())
                  {
                    if(dataMap.get(key) == null)
                      dataMap.put(key, result.get(key));
                    else
                    {
                      List<Graph> graphList = (List<Graph>) dataMap.get(key);
                      graphList.addAll(result.get(key));
                      dataMap.put(key, graphList);
                    }
                  }
                }
              }
              catch(Exception e)
              {
                // A task that threw is logged and skipped, and the results of the other accounts
                // are still merged.
                cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", e);
                future.cancel(false);
              }
            }
          }
          else
          {
            // to execute gcp service account and get data
            if(!executeGCPAccountAndGetData(gcpAccountList))
            {
              logEvent("Critical", "Error occur in either executing gcp service account to fetch data.");
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Error occur in either executing gcp service account to fetch data. So going to send Delete Vector");
              if(!sendDeleteVector())
                break;

              sleepForInterval(start, interval);
              continue;
            }
          }
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute gcp accounts = " + (System.currentTimeMillis() - executeStart) + "ms.");
    
          // to create data Map
          errBuilder.setLength(0);
    
          // errBuilder is cleared beforehand, so after a false return its text describes only this
          // cycle's data map error.
          if(createDataMap(errBuilder))
          {
            // A failed send is treated as a closed connection and ends the loop; closeMonitor then
            // runs in the finally block.
            if(!sendDataToNS())
            {
              Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm. So, Closing Monitor. ", executor, cmonLog);
              break;
            }
          }
          else
          {
            // A data map error sends a delete vector and then falls through to the normal sleep.
            logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());
            if(!sendDeleteVector())
              break;
          } 
    
          // error logs
          errBuilder.setLength(0);
    
          sleepForInterval(start, interval);
        }
        else
        {
          // A missing directory, a scan exception or an empty account list all lead here.
          logEvent("Critical", "Error occured while gettinge GCP service account list.");

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if(!sendDeleteVector())
            break;

          sleepForInterval(start, interval);
          continue;
        }
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
    }
    finally
    {
      // Every exit from the loop, whether by break, test end or exception, closes the monitor.
      closeMonitor();
    }
  }
  /*
   * send delete vector
   */
  private boolean sendDeleteVector()
  {
    // Wraps the delete vector in SAMPLE_BEGIN and SAMPLE_END lines when more than one sample is
    // configured. A false result from getAndSendDeleteVector only skips the debug log. This method
    // returns false only when a write throws, after closing the monitor, and callers then leave
    // their loop.
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "sendDeleteVector", "", "", "Method called.");
  
        // to send data to netstorm
      if(newMonParam != null && newMonParam.getNumSamples() > 1 )
        sendData("SAMPLE_BEGIN\n");
  
      if(getAndSendDeleteVector())
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
      }
  
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
      closeMonitor();
      return false;
    }

    return true;
  }
  
  public boolean sendDataToNS()
  {
    // Returns false when any write throws, which runOnce treats as a closed connection.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendDataToNS", "", "", "Method called.");
    try
    {
      if(newMonParam != null && newMonParam.getNumSamples() > 1 )
        sendData("SAMPLE_BEGIN\n");

        // Configuration mode hands off to the inherited createAndSendData, and its result becomes
        // this method's result.
        if(statType == null)
        {
          return createAndSendData();
        }
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to build and send data for stats type = " + statType);
          
          for(String vectorPath: vecDataMap.keySet())
          {
            // Vectors whose path contains CAV_VECTOR are not sent in stats mode.
            if(vectorPath.contains(CAV_VECTOR))
              continue;
  
            StringBuffer builder = new StringBuffer();
            // The line holds one value per graph id from 1 to getGraphCount, in order, with NaN
            // where no graph has that id. With a count of 3 and graphs 1=5.0 and 3=7.0, the values
            // are "5.0 NaN 7.0 ".
            for(int i = 1; i <= getGraphCount(); i++)
            {
              List<Graph> graphlist = vecDataMap.get(vectorPath);
              double value = Double.NaN;
              for(Graph graph: graphlist)
              {
                if(graph.getGraphId() == i)
                {
                  value = graph.getGraphValue();
                  break;
                }
              }
              builder.append(value).append(" ");
            }
  
            // The first time a vector path appears, it takes the next id from vecSeqID and its
            // line carries the path, prefixed by customTierServer and ">" when set, for example
            // "4:vm1|5.0 NaN 7.0 ". Later cycles send only "4|" followed by the values.
            if(vecSeqIdMap.get(vectorPath) == null)
            {
              vecSeqIdMap.put(vectorPath, vecSeqID++);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vectorPath) + ":" + vectorPath + "|" + builder.toString());
  
              if(customTierServer != null)
                sendData(vecSeqIdMap.get(vectorPath) + ":" + customTierServer + ">" + vectorPath + "|"
                    + builder.append("\n").toString());
              else
                sendData(vecSeqIdMap.get(vectorPath) + ":" + vectorPath + "|" + builder.append("\n").toString());
            }
            else
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vectorPath) + "|" + builder.toString());
              sendData(vecSeqIdMap.get(vectorPath) + "|" + builder.toString() + "\n");
            }
          }
        }
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    }
    catch(Exception e)
    {
      // On failure, the method still tries to close the sample block with SAMPLE_END; if that
      // write also fails, the failure is only logged.
      try
      {
        if(newMonParam != null && newMonParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch(Exception ee)
      {
        cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured in SAMPLE_END = ", e);
      }
      cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured = ", e);
      return false;
    }
    return true;

  }

  /*
   * This method is used to execute gcp service accounts in case of data collection and merges
   * the results of all threads into the data map.
   * Returns true on successful execution otherwise false
   */
  private boolean executeGCPAccountAndGetData(List<GCPServiceAccountManager> gcpAccountList)
  {
    // The account objects are run directly as tasks, each returning a map from graph id to graphs.
    // Results are merged by graph id into a local map and then copied into the instance dataMap,
    // which runOnce empties at the start of each cycle. A task that throws is only logged; false
    // is returned only if creating the pool or invokeAll throws.
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");
    
    ExecutorService service = null;
    boolean success = true;
    try
    {
      // Capped at 10 threads; the caller's non-empty check keeps the size at least 1.
      service = Executors.newFixedThreadPool(Math.min(10, gcpAccountList.size()));
      List<Future<HashMap<Integer, List<Graph>>>> futureList = service.invokeAll(gcpAccountList);
      HashMap<Integer, List<Graph>> dataMap = new HashMap<Integer, List<Graph>>();
      for(int i = 0; i < futureList.size(); i++)
      {
        Future<HashMap<Integer, List<Graph>>> future = null;
        try
        {
          future = futureList.get(i);
          if(future.isDone() && future.get() != null)
          {
            HashMap<Integer, List<Graph>> result = future.get();
            for(int key: result.keySet())
            {
              if(dataMap.get(key) == null)
                dataMap.put(key, result.get(key));
              else
              {
                List<Graph> graphList = (List<Graph>) dataMap.get(key);
                graphList.addAll(result.get(key));
                dataMap.put(key, graphList);
              }
            }
          }
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", e);
          future.cancel(false);
        }
      }

      this.dataMap.putAll(dataMap);
    }
    catch(Exception e)
    {
      success = false;
      cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", e);
    }
    finally
    {
      // to close executor service
      if(service != null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
        // The pool is shut down whether the tasks succeeded or not.
        service.shutdown();
      }
    }

    return success;
  }

  private boolean checkAndUpdateToken()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Method called.");

    // Calls GCPTokenGenerator.getToken for each cloned account with that account's own token
    // object and ignores the returned value, so only an exception counts as failure. The first
    // exception stops the loop, and later accounts are not refreshed in this call.
    try
    {
      for(GCPServiceAccountManager account: gcpAccountList)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to check and update token for GCP account = " + account);

        GCPTokenGenerator.getToken(account.getServiceAccountFilePath(), false, account.getGcpTokenDtoObj());
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token updated successfully.");
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occur while updating token. Exception = ", e);
    }
    return false;
  }

  private boolean getAndSetGCPServiceAccount()
  {
    // Double-checked refresh: the unlocked test decides whether a rescan may be needed, and the
    // same test is repeated under the lock. One caller rescans a changed directory, and others
    // that waited on the lock find the recorded time current. Every caller that passed the first
    // test then reclones the shared list.
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Method called.");

      List<GCPServiceAccountManager> list = null; 
      File gcpServiceAccountPath = new File(controllerPath);

      // A path that does not exist also fails here, because isDirectory is false for it.
      if(!gcpServiceAccountPath.isDirectory())
      {
        cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Configured GCP service account path is not a directory. GCP service account path must be a directory path. Configured path = " + gcpServiceAccountPath.getAbsolutePath());
        return false;
      }

      // Only the directory's own modification time is compared: adding, removing or renaming files
      // changes it, but an edit inside an existing file may not. Such edits are detected by the
      // per-file time check only during a rescan.
      if(globalControllerGCPDirectoryModifiedMap.get(controllerPath) == null || gcpServiceAccountPath.lastModified() > globalControllerGCPDirectoryModifiedMap.get(controllerPath))
      {
        synchronized(globalControllerGCPDirectoryModifiedMap)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Successufully lock acquired on globalControllerGCPDirectoryModifiedMap.");
          
          if(globalControllerGCPDirectoryModifiedMap.get(controllerPath) == null || gcpServiceAccountPath.lastModified() > globalControllerGCPDirectoryModifiedMap.get(controllerPath))
          {
            if(globalGcpAccountMap.get(controllerPath) == null)
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "controller name " + controllerName + " not present in global GCP account map.");
              
              list = new ArrayList<GCPServiceAccountManager>();
            }
            else
            {
              // The previous list is read only to reuse existing account objects; a new list is
              // always built and stored.
              list = (List<GCPServiceAccountManager>) globalGcpAccountMap.get(controllerPath);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP service account details list = " + list);
            }

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Going to iterate over each file in gcp service account directory path.");

            List<GCPServiceAccountManager> fileList = new ArrayList<GCPServiceAccountManager>();
            // Each regular file must be JSON with a project_id field, otherwise it is logged and
            // skipped; subdirectories are skipped too.
            for(File file: gcpServiceAccountPath.listFiles())
            {
              if(!file.isDirectory())
              {
                String projectId = null;
                try
                {
                  projectId = (String) JsonPath.read(file, "$.project_id", new Predicate[0]);
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Project id for service account file " + file.getName() + " is " + projectId);
                }
                catch(Exception e)
                {
                  cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Service account file " + file.getName() + " is not a valid GCP service account file. Hence checking for next file.");
                  continue;
                }

                GCPServiceAccountManager account = null;
                boolean isFound = false;
                // An account already known for the same absolute path is reused along with its
                // token object. If the file is newer than the recorded time, the time is updated
                // and a token is fetched again. If that returns null, the loop breaks before
                // isFound is set, so the file is retried below as a new account with a fresh token
                // object.
                for(GCPServiceAccountManager serviceInfo: list)
                {
                  if(serviceInfo.getServiceAccountFilePath().equals(file.getAbsolutePath()))
                  {
                    account = serviceInfo;
                    if(file.lastModified() > account.getLastModifiedTime())
                    {
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP service account file modified is " + file.getName());

                      account.setLastModifiedTime(file.lastModified());
                      TokenDto token = null;
                      if((token = GCPTokenGenerator.getToken(account.getServiceAccountFilePath(), false, account.getGcpTokenDtoObj())) == null)
                      {
                        cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Not able to get token for gcp service account file " + file.getName() + ". Please check your service account file.");
                        break;
                      }
                    }

                    fileList.add(account);
                    isFound = true;
                    break;
                  }
                }

                // A new file, or one whose refreshed token came back null, must get a non-null
                // token before an account is created for it; otherwise it is left out of this
                // scan's list.
                if(!isFound)
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "",  "", "Going to check and add service account for the first time. Service account file is " + file.getName());

                  TokenDto dt = new TokenDto();
                  TokenDto token = GCPTokenGenerator.getToken(file.getAbsolutePath(), false, dt);
                  if(token == null)
                  {
                    cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Not able to get token for gcp service account file " + file.getName() + ". Please check your service account file.");
                    continue;
                  }

                  account = new GCPServiceAccountManager();
                  account.setServiceAccountFilePath(file.getAbsolutePath());
                  account.setGcpTokenDtoObj(dt);
                  account.setLastModifiedTime(file.lastModified());
                  account.setCmonLog(cmonLog);
                  account.setProjectId(projectId);
                  fileList.add(account);
                }
              }
              else
              {
                cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Configured file " + file.getName() + " is a directory so going to check next file.");
              }
            }

            // Files that no longer exist are absent from the new list. Storing a new list object,
            // rather than editing the old one, is what lets other instances see the change through
            // localSourceList.
            globalGcpAccountMap.put(controllerPath, fileList);
            globalControllerGCPDirectoryModifiedMap.put(controllerPath, gcpServiceAccountPath.lastModified());
          }
        }
            
        // Reached by every caller that saw a newer directory time, even when another instance did
        // the scan while this one waited for the lock.
        gcpAccountList.clear();
        localSourceList = globalGcpAccountMap.get(controllerPath);
          
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Going to clone global GCP account map to local GCP account list.");
        
        for(GCPServiceAccountManager account: globalGcpAccountMap.get(controllerPath))
        {
          // Each instance gets clones bound to itself, and runOnce uses those clones for tokens
          // and tasks.
          GCPServiceAccountManager clonedService = (GCPServiceAccountManager)account.clone();
          clonedService.setCm_gcp_extended_monitor_obj(this);
          gcpAccountList.add(clonedService);
        }
      }
      else
      {
        // When the directory has not changed, the local list is refilled if it is empty or was
        // cloned from an older shared list, for example on this instance's first run after another
        // instance has already done the scan.
        List<GCPServiceAccountManager> globalList = globalGcpAccountMap.get(controllerPath);
        // The lists are compared by identity: a list stored by another instance's rescan is a
        // different object, so this instance reclones even though its own directory check found no
        // change.
        if(gcpAccountList.size() == 0 || globalList != localSourceList)
        {
          gcpAccountList.clear();
          localSourceList = globalList;
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP account list is empty. Going to clone global GCP account map to local GCP account list.");
          
          for(GCPServiceAccountManager account: globalGcpAccountMap.get(controllerPath))
          {
            GCPServiceAccountManager clonedService = (GCPServiceAccountManager)account.clone();
            clonedService.setCm_gcp_extended_monitor_obj(this);
            gcpAccountList.add(clonedService);
          }
        }
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Local GCP Account List = " + gcpAccountList);

      // Returns true even when the scan found no usable files; runOnce checks the list size
      // separately.
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetGCPServiceAccount", "", "", "Exception occur while getting GCP service account. Exception = ", e);
    }
    return false;
  }

  @Override
  public void usage(String msg)
  {
    // Reports the message as ERR_PARSE and closes the monitor with status byte 0; parseOption
    // still returns false itself after calling this.
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", msg, executor, cmonLog);
    closeMonitor((byte)0);
  }
  
  @Override
  protected void doHandShake()
  {
    // The handshake is done over SSL through the inherited doSslHandshake.
    doSslHandshake();
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
    // Standalone entry point that writes to standard output; the loop starts only after a
    // successful parse, for example with -s, -S and -A, or with -s, -b, -y and -A.
    cm_gcp_extended_monitor gcp_monitor = new cm_gcp_extended_monitor();
    gcp_monitor.outToClient = new DataOutputStream(System.out);

    if(!gcp_monitor.parseOption(args))
      return;

    gcp_monitor.runOnce();
  }
}
