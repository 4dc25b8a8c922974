/*
 * Polls Azure for one stats type each sample and sends the merged results through createDataMap
 * and createAndSendData. parseOption reads the command-line options and resolves the account file
 * path. runOnce then validates the configuration and loops. Each pass loads accounts from a JSON
 * file, refreshes tokens, fetches or reuses the endpoint list, runs the endpoints in parallel, and
 * sends either data or a delete vector. Account sets and file times are kept in static maps keyed
 * by file path, so every instance in the process shares them, and the lock on the account map
 * guards reloads. main runs the same path standalone and writes to standard output.
 */
package com.dorrerio.monitoring.azure;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import dorrerio.utils.gcp.TokenDto;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.microsoft.azure.MicrosoftAzureTokenGenerator;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

/**
 * Extends the generic REST monitor and uses its option helpers, data maps, logging and send
 * methods, adding Azure account loading, token refresh and parallel endpoint execution.
 */
public class cm_azure_monitor extends cm_generic_rest_monitor_extended {

  private String className = "cm_azure_monitor";
  private String stats_type;
  private String stats_type_tolower;
  /**
   * Number of successful samples between forced endpoint regenerations. runOnce counts down from
   * this value and getAzureEndpoints rebuilds the list when the count is 0. With 10, the list is
   * rebuilt on every eleventh successful sample even when the account file is unchanged.
   */
  private int skipCount = 10;
  private Gson gson = new Gson();
  /**
   * Account sets keyed by account file path and shared by all instances;
   * getAndSetAzureServiceAccount reloads and reads an entry only while holding this map's lock.
   */
  private static HashMap<String, HashSet<AzureServiceAccount>> globalAzureServiceAccountMap = new HashMap<>();
  /**
   * This instance's working copy of the accounts for the current sample, without any account that
   * excludes the stats type.
   */
  private Set<AzureServiceAccount> azureServiceAccountSet = new HashSet<>();
  /**
   * Endpoints built from the accounts; kept across samples and replaced only when
   * getAzureEndpoints regenerates.
   */
  private List<AzureEndpoints> azureEndPointsList = new ArrayList<>();
  /**
   * Last modification time of each account file, keyed by path. A newer file time triggers a
   * reload, and a value different from azureServiceFileModifiedTime triggers endpoint
   * regeneration.
   */
  static ConcurrentHashMap<String, Long> globalAzureServiceFileModifiedTime = new ConcurrentHashMap<>();
  private String apiVersion;
  /**
   * File time this instance last built endpoints for; starts at 0, so the first getAzureEndpoints
   * call normally regenerates.
   */
  private long azureServiceFileModifiedTime = 0;
  /**
   * Set by -d and handed to configuration in runOnce before the sampling loop starts.
   */
  private long delayInterval = 0;

  /**
   * Prefix of the topology segment in the account file path; constructors append the topo name,
   * e.g. topo T1 gives /mprof/T1.
   */
  private String topoName = "/mprof/";
  public static String RESOURCE_API_VERSION = "2021-04-01";

  public String getApiVersion() {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  /**
   * Builds the monitor from a Server, taking its parameters and output stream. The config request
   * is copied before clearMonConfig removes it from the shared parameters.
   */
  public cm_azure_monitor(Server server) {
    this.debugLogfileName = "cm_azure_monitor_debug";
    this.errorLogfileName = "cm_azure_monitor_error";
    this.server = server;
    newMonParam = server.monParameters;
    outToClient = server.outTOClient;
    configureLogsAndParam(server.monParameters);
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    controllerPath = server.monParameters.getControllerWDir();
    topoName = topoName + server.monParameters.getTopoName();
    server.monParameters.clearMonConfig();
    // Keeps the part after the last slash, e.g. /w/ctrl1 gives ctrl1; a path with no slash is kept
    // whole because lastIndexOf returns -1.
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
  }

  /**
   * Same setup as the Server constructor but from a MonitorExecutor; outToClient is not assigned
   * here.
   */
  public cm_azure_monitor(MonitorExecutor executor) {
    this.debugLogfileName = "cm_azure_monitor_debug";
    this.errorLogfileName = "cm_azure_monitor_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    controllerPath = executor.getMonParameters().getControllerWDir();
    topoName = topoName + executor.getMonParameters().getTopoName();
    executor.getMonParameters().clearMonConfig();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
    setLogger(cmonLog);
  }

  /**
   * Standalone constructor used by main. There is no controller path or config request yet, so
   * both come from the -A and -y options.
   */
  public cm_azure_monitor() {
    this.debugLogfileName = "cm_azure_monitor_debug";
    this.errorLogfileName = "cm_azure_monitor_error";
    configureLogsAndParam(null);
    controllerName = "StandAlone";
    setLogger(cmonLog);
  }

  public String getStats_type() {
    return stats_type;
  }

  public String getStats_type_tolower() {
    return stats_type_tolower;
  }

  /**
   * Also caches the lower-case form; the argument must be non-null because toLowerCase is called
   * on it.
   */
  public void setStats_type(String stats_type) {
    this.stats_type = stats_type;
    this.stats_type_tolower = stats_type.toLowerCase();
  }

  /**
   * Splits the stored command-line string into arguments and parses them. If parsing succeeds, it
   * runs the sampling loop on this thread until that loop ends.
   */
  @Override
  public void startMonitor() {
    try {
      if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
        return;
      }
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }

  /**
   * Resolves the default account file path, then reads options with GNU getopt. It returns false
   * when -s or -a is missing, when -d is not a number, when only one of -y and -A is given, or on
   * any parsing exception. Every case except the -d one calls usage first.
   */
  @Override
  public boolean parseOption(String[] params) {
    configuration = getGenericRestConfiguration();
    final String Azure_Account_FileName = "/cloud/azure/azure_account_config.json";
    // Prefers the topology-specific file, e.g. controller path /w/c with topo T1 gives
    // /w/c/mprof/T1/cloud/azure/azure_account_config.json. If that file is absent, the file name
    // is appended directly to the controller path; a null or empty path is left unchanged.
    String filePath = controllerPath + topoName + Azure_Account_FileName;
    File file = new File(filePath);
    if (file.exists())
      controllerPath = filePath;
    else if (controllerPath != null && !controllerPath.equals("")) 
      controllerPath += Azure_Account_FileName;

    try {
      // Each flag records whether its option has been seen and is passed to getAndCheckOptArg; the
      // flags for -s, -a, -y and -A also drive the mandatory checks after the loop.
      boolean monitorParametersStats = false;
      boolean monitorParametersMonConfig = false;
      boolean monitorParametersInterval = false;
      boolean monitorParametersDebugLevel = false;
      boolean monitorParametersAccountFile = false;
      boolean monitorParametersApiVersion = false;
      boolean monitorParametersDelay = false;

      LongOpt[] longopts = new LongOpt[7];
      int c;
      longopts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[5] = new LongOpt("apiVersion", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[6] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');

      // Every short option takes an argument. setOpterr(false) silences getopt's own messages, so
      // unknown options reach the default branch and are only logged.
      Getopt g = new Getopt(className, params, "D:s:i:y:A:a:d:", longopts);
      g.setOpterr(false);
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 's':
            setStats_type(getAndCheckOptArg(monitorParametersStats, c, g));
            monitorParametersStats = true;
            break;
          case 'i':
            try {
              // Intervals under one minute are raised to 60000 ms, e.g. 30000 becomes 60000. An
              // invalid value leaves the earlier interval in place and parsing continues.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(monitorParametersInterval, c, g));
              if (interval < 60000)
                interval = 60000;
              monitorParametersInterval = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
          case 'y':
            // The request arrives URL-encoded and is decoded as UTF-8 before it is kept as the
            // standalone config.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monitorParametersMonConfig, c, g), "UTF-8");
            monitorParametersMonConfig = true;
            break;
          case 'D':
            // Byte.parseByte accepts only -128 to 127; any other value throws and ends parsing
            // through the outer catch.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(monitorParametersDebugLevel, c, g)));
            monitorParametersDebugLevel = true;
            break;
          case 'A':
            // An explicit account file replaces the path resolved above.
            controllerPath = getAndCheckOptArg(monitorParametersAccountFile, c, g);
            monitorParametersAccountFile = true;
            break;
          case 'a':
            apiVersion = getAndCheckOptArg(monitorParametersApiVersion, c, g);
            // Also stored in otherParamMap under the key {$apiVersion}.
            otherParamMap.put("{$apiVersion}", apiVersion);
            monitorParametersApiVersion = true;
            break;
          case 'd':
            try {
              // Unlike a bad interval, a non-numeric delay fails the whole parse without calling
              // usage.
              delayInterval = Long.parseLong(getAndCheckOptArg(monitorParametersDelay, c, g));
              monitorParametersDelay = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;
          default:
            if (cmonLog.debugLevel >= CmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
        } // end of switch
      } // end of while
      if (cmonLog.debugLevel >= CmonLog.ERROR)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting stats type  = " + stats_type + "Api version = " + apiVersion
                + "Setting interval = " + interval + "Debug Level = " + cmonLog.debugLevel + "Delay interval = " + configuration.getDelayInterval()
                + "\nStandalone monitor azure account file path. = " + controllerPath + "Setting standalone monitor request. = " + monitorConfigRequest);
      if (!monitorParametersStats) {
        usage("Mandatory option -s/--<statsName> is missing.");
        return false;
      }
      if (!monitorParametersApiVersion) {
        usage("Mandatory option -a/--<apiVersion> is missing.");
        return false;
      }
      //monConfig and accountFile must be given together
      if(monitorParametersMonConfig && !monitorParametersAccountFile || monitorParametersAccountFile && !monitorParametersMonConfig) {
    	  	usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
    	  	return false;
      }
    } catch (Exception e) {
      usage("Exception in parsing monitor paramters = " + e.getMessage());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      return false;
    }
    return true;
  }

  /**
   * Reports the message as error ERR_E203, then calls closeMonitor with code 0.
   */
  @Override
  public void usage(String message) {
    Utils.logErrorMsg(className, outToClient, "ERR_E203", message, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Validates the config request and prepares configuration once, then samples until isTestOver.
   * Each sample loads accounts, refreshes tokens, fetches or reuses endpoints, executes them and
   * sends data, sending a delete vector instead when a step fails. The method returns when a send
   * fails and calls closeMonitor on any exception that escapes the loop.
   */
  @Override
  public void runOnce() {
	
    if (cmonLog.debugLevel >= CmonLog.FATAL)
       cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {
      // Setup failures are reported as ERR_E320 and end the method before any sampling.
      validateConfiguration(monitorConfigRequest);
      getJsonConfigObject();
      configuration.setDelayInterval(delayInterval);
      setTotalGraphCount();
      configuration.setTokenAPI("azure");
      this.URLTimeUnit = "zullu";
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
      closeMonitor((byte) 0);
      return;
    } finally {
      // The request is dropped after setup whether or not setup succeeded; the loop below works
      // only from the parsed configuration.
      monitorConfigRequest = null;
    }

    // Countdown toward the next forced endpoint regeneration, starting at skipCount.
    int counter = skipCount;
    try {
      while (!isTestOver()) {
        //startTime stays at the start of the sample so that the sleep covers the whole iteration
        long startTime = System.currentTimeMillis();
        long stepStartTime;
        // Per-sample maps and flags are reset so values from the previous sample are not sent
        // again.
        setTimeUpdated(false);
        vecDataMap.clear();
        dataMap.clear();
        getReplaceParamValuesMap().clear();

        boolean isSuccessAccount = getAndSetAzureServiceAccount();
          // An account list that loads but ends up empty, e.g. because every account excludes this
          // stats type, is handled like a load failure.
          if (isSuccessAccount && (azureServiceAccountSet.size() != 0)) {
        	if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching azure service account list = " + (System.currentTimeMillis() - startTime) + "ms.");
            stepStartTime = System.currentTimeMillis();
            boolean isSuccessToken = checkAndUpdateToken();
            if (!isSuccessToken) {
              logEvent("Warning", "Error occur while fetching token.");
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
              // A false return means sending failed and sendDeleteVector has already called
              // closeMonitor, so the loop is left.
              if (!sendDeleteVector()) {
                return;
              }
              // The else branch is skipped, so after this sleep the while loop starts the next
              // sample.
              sleepForInterval(startTime, interval);
            }
            else {
            	if (cmonLog.debugLevel >= CmonLog.INFO)
            		cmonLog.debugLog(className, "runOnce", "", "", "Time taken to check and update token = " + (System.currentTimeMillis() - stepStartTime) + "ms.");
            	stepStartTime = System.currentTimeMillis();
                // The counter moves only after a successful fetch: 0 is reset to skipCount after a
                // regeneration, and any other value drops by one.
                boolean isSuccess = getAzureEndpoints(counter);
                if(isSuccess) {
                	if(counter == 0)
                		counter=skipCount;
                	else
                		counter--;
                	if (cmonLog.debugLevel >= CmonLog.INFO)
                    	cmonLog.debugLog(className, "runOnce", "", "", "Time taken to get azure endpoints = " + (System.currentTimeMillis() - stepStartTime) + "ms.");
                	stepStartTime = System.currentTimeMillis();
                	// The list can stay empty when every account returned no endpoints; such a
                	// sample sends a delete vector instead of data.
                	if (azureEndPointsList != null && azureEndPointsList.size() != 0) {
                        boolean result = executeAzureAndGetData(azureEndPointsList);
                        // False comes only from an exception escaping executeAzureAndGetData.
                        // Failures of single endpoints are only logged, so a partial result still
                        // counts as success.
                        if (!result) {
                          logEvent("Warning", "Failed to execute Azure endpoints.");
                          if (!sendDeleteVector()) {
                            return;
                          }
                          sleepForInterval(startTime, interval);
                          // continue skips the shared sleep below, which this branch has already
                          // done.
                          continue;
                        }
                        else {
                        	if (cmonLog.debugLevel >= CmonLog.INFO)
                            	cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute azure endpoints = " + (System.currentTimeMillis() - stepStartTime) + "ms.");
                        	stepStartTime = System.currentTimeMillis();
                        	errBuilder.setLength(0);
                            // createDataMap writes its errors into errBuilder. If it fails, a
                            // delete vector replaces the data; if sending the data fails, the
                            // method returns and sampling stops.
                            if (createDataMap(errBuilder)) {
                              if (!createAndSendData()) {
                                Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
                                return;
                              }
                            } 
                            else {
                              logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());
                              if (!sendDeleteVector()) {
                            	return;
                              }
                            }
                            errBuilder.setLength(0);
                            // Reached after either data or a delete vector was sent, so the retry
                            // count and error text start fresh for the next sample.
                            currRetry = 0;
                        }
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                          cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - stepStartTime) + "ms.");
                    } 
                	else {
                        if (!sendDeleteVector()) {
                          return;
                        }
                        sleepForInterval(startTime, interval);
                        continue;
                    }
                }
                else {
                  // An endpoint fetch failure sends a delete vector and then, unlike the other
                  // failure branches, falls through to the shared sleep below.
                  logEvent("Warning", "Error occured while getting azure endpoint lists.");
                  cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting azure endpoint lists.");
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                  if (!sendDeleteVector()) {
                    return;
                  }
                }
                // Shared sleep for the success path and for the endpoint fetch failure path,
                // measured from the sample's startTime.
                sleepForInterval(startTime, interval);
            }
          } 
          else {
            logEvent("Warning", "Failed to get Azure service account list");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            if (!sendDeleteVector()) {
              return;
            }
            sleepForInterval(startTime, interval);
          }
      }
      
    } catch (Exception e) {
      // Any exception escaping the loop stops sampling through closeMonitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    } 
  }

  /**
   * Sends this sample's delete vector, framed by SAMPLE_BEGIN and SAMPLE_END lines when more than
   * one sample is configured. A false result from getAndSendDeleteVector is not a failure here.
   * Only an exception counts as one: it logs ERR_E278, calls closeMonitor and returns false.
   */
  private boolean sendDeleteVector() {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "sendDeleteVector", "", "", "Method called.");
      if (newMonParam != null && newMonParam.getNumSamples()>1)
        sendData("SAMPLE_BEGIN\n");
      
      boolean result = getAndSendDeleteVector();
      if(result) {
    	  if (cmonLog.debugLevel >= CmonLog.DEBUG)
          	  cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
      }
   
      if (newMonParam != null && newMonParam.getNumSamples()>1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
      closeMonitor();
      return false;
    }
    return true;
  }

  //Runs all endpoints in parallel and merges their data vectors into dataMap by parent graph id.
  public boolean executeAzureAndGetData(List<AzureEndpoints> endPointsList) {
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLogAlways(className, "executeServiceAndGetData", "", "", "Method called.");
    ExecutorService executor = null;
    try {
      List list;
      // Pool size is at most 10 and the list must be non-empty, since a fixed pool of size 0
      // throws; runOnce calls this only with a non-empty list. The local executor hides the
      // executor field inside this method.
      executor = Executors.newFixedThreadPool(Math.min(10, endPointsList.size()), new NamedThreadFactory(className + "_" + stats_type));
      // invokeAll returns only after every task has finished, so isDone is true for each future; a
      // task's own exception comes back from get and is caught per future.
      list = executor.invokeAll(endPointsList);
      HashMap hsDataVectorList = new HashMap<>();
      for (int i = 0; i < list.size(); i++) {
        Future future = null;
        try {
          future = (Future) list.get(i);
          if (future.isDone()) {
            if (!(future.get() == null)) {
              HashMap result = (HashMap) future.get();

              // Results are merged by parent graph id. If one endpoint returns {5:[a]} and another
              // returns {5:[b], 7:[c]}, the merge gives {5:[a, b], 7:[c]}; the first list seen for
              // an id is extended in place.
              Iterator<Integer> iterator = ((Set<Integer>) result.keySet()).iterator();
              while (iterator.hasNext()) {
                int parentGraphID = iterator.next();
                if (hsDataVectorList.get(parentGraphID) == null) {
                  hsDataVectorList.put(parentGraphID, result.get(parentGraphID));

                } else {
                  List totalDataVectorList = (List) hsDataVectorList.get(parentGraphID);
                  totalDataVectorList.addAll((Collection) result.get(parentGraphID));
                  hsDataVectorList.put(parentGraphID, totalDataVectorList);
                }
              }
            }
          }
        } catch (Exception e) {
          this.cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", e);
          // Cancelling a finished future has no effect; a failing endpoint is logged and skipped
          // while the others are still merged.
          future.cancel(false);
        }
      }
      // putAll overwrites entries with the same id in dataMap, which runOnce clears at the start
      // of each sample.
      dataMap.putAll(hsDataVectorList);
    } catch (Exception e) {
      this.cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", e);
      return false;
    } finally {
      if (executor != null) {
    	if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
        // On the normal path, invokeAll has already waited for every task, so shutdown only
        // releases the pool threads.
        executor.shutdown();
      }
    }
    return true;
  }

  /**
   * Rebuilds the endpoint list when the shared file time for controllerPath differs from the one
   * this instance last used, or when the counter is 0; otherwise the current list is kept. It
   * relies on getAndSetAzureServiceAccount having recorded a time for the path. It returns false
   * only when an exception escapes the per-account handling.
   */
  private boolean getAzureEndpoints(int counter) {
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Method called.");
    ExecutorService executor = null;
    try {
      List<Future<List<AzureEndpoints>>> list;
      if ((azureServiceFileModifiedTime != globalAzureServiceFileModifiedTime.get(controllerPath)) || (counter == 0)) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Either account file modified or skip sample count reached 0. So going to generate endpoints.");
        azureServiceFileModifiedTime = globalAzureServiceFileModifiedTime.get(controllerPath);
        azureEndPointsList.clear();
        List<AzureEndPointsService> listAzureEndpoints = new ArrayList<>();
        
        // One AzureEndPointsService per account, each given this monitor, all run together in a
        // pool of at most 10 threads.
        for (AzureServiceAccount azureAccount : azureServiceAccountSet) {
          listAzureEndpoints.add(new AzureEndPointsService(azureAccount, this, cmonLog));
        }
        executor= Executors.newFixedThreadPool(Math.min(10, listAzureEndpoints.size()));
        list = executor.invokeAll(listAzureEndpoints);
        for (int i = 0; i < list.size(); i++) {
          Future<List<AzureEndpoints>> future = null;
          try {
            future = list.get(i);
            if (future.isDone()) {
              List<AzureEndpoints> result = future.get();
              // An account that yields no endpoints, or whose task threw, adds nothing, while the
              // other accounts still fill the list.
              if (result == null || result.size() == 0) {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLogAlways(className, "getAzureEndpoints", "", "", "Azure EndPoint list returned is either null or blank.");
              } else {
                for (AzureEndpoints azureEndPoint : result) {
                  azureEndPointsList.add(azureEndPoint);
                }
              }
            }
          } catch (Exception e) {
            this.cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception occured while returning result = ", e);
            future.cancel(false);
          }
        }
      }
    } catch (Exception e) {
      this.cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception occured = ", e);
      return false;
    } finally {
      if (executor != null && !executor.isShutdown()) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Going to close executor service.");
        // On the normal path, every task has completed before shutdownNow is called.
        executor.shutdownNow();
      }
    }
    return true;
  }

  /**
   * Refreshes each account's token when it has none or when the current time reaches expiration
   * minus the buffer period. For example, expiration 1,000,000 ms with a 60,000 ms buffer
   * refreshes from 940,000 ms on. A fetch that yields no token is logged as critical but still
   * counts as success; only an exception returns false.
   */
  private boolean checkAndUpdateToken() {
    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Method Called");
    try {
      for (AzureServiceAccount azureAccount : azureServiceAccountSet) {
        if (azureAccount.getAzureTokenDto() == null || (System.currentTimeMillis() >= (azureAccount.getAzureTokenDto().getExpiration_Time() - azureAccount.getAzureTokenDto().getBufferPeriod()))) {
          if (azureAccount.getAzureTokenDto() == null) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to generate token for the first time.");
          } else if (azureAccount.getAzureTokenDto() != null) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token expired. Generating token again.");
          }
          TokenDto gcpTokenDto = new TokenDto();
          // getToken fills the fresh TokenDto, which is attached to the account even when it holds
          // no token.
          MicrosoftAzureTokenGenerator.getToken(gcpTokenDto, azureAccount.getClientId(), azureAccount.getClientSecret(), azureAccount.getTenantId(), null, getApiVersion(),
          azureAccount.getResourceManagerEndpointUrl(), azureAccount.getAuthType(), cmonLog);
          azureAccount.setAzureTokenDto(gcpTokenDto);
          if (gcpTokenDto.getGcpToken() == null) {
            logEvent("Critical", "Error occur while fetching token for Account = " + azureAccount.getAccount_name());
            cmonLog.errorLog(className, "runOnce", "", "", "Error occur while fetching token for Account = " + azureAccount.getAccount_name());
          }
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token not expired yet, so continuing with the same token.");
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", e);
      return false;
    }
    return true;
  }

  /**
   * Loads the account file into the shared map when the file is newer than the recorded time. It
   * then copies this path's set into azureServiceAccountSet and drops accounts whose
   * exclude_namespace names this stats type, ignoring case (Storage excludes stats type storage).
   * It returns false for a missing path, a directory or any exception.
   */
  private boolean getAndSetAzureServiceAccount() {

    if (cmonLog.debugLevel >= CmonLog.ERROR)
      cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Method called.");
    try {
      File f = null;
      f = new File(controllerPath);
      if (!f.exists()) {
        cmonLog.errorLog(className, "getAndSetAzureServiceAccount", "", "", "Configured azure account configuration directory does not exist." + controllerPath);
        logEvent("Critical", "Configured azure account file path does not exist." + controllerPath);
        return false;
      }
      if (f.isDirectory()) {
        logEvent("Critical", "Configured azure account path is directory. Azure account directory path = " + f.getAbsolutePath());
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Azure token directory path = " + f.getAbsolutePath());
        return false;
      }

      // The time is checked again inside the lock, so when several instances share the path, only
      // the first to enter reloads; the others see the updated time and skip.
      if (globalAzureServiceFileModifiedTime.get(controllerPath) == null || f.lastModified() > globalAzureServiceFileModifiedTime.get(controllerPath)) {
        synchronized (globalAzureServiceAccountMap) {
          if (globalAzureServiceFileModifiedTime.get(controllerPath) == null || f.lastModified() > globalAzureServiceFileModifiedTime.get(controllerPath)) {
            HashSet<AzureServiceAccount> azureServiceAccount = null;
            // An existing set is cleared and refilled rather than replaced, so the map entry keeps
            // the same set object.
            if (globalAzureServiceAccountMap.get(controllerPath) != null) {
              azureServiceAccount = globalAzureServiceAccountMap.get(controllerPath);
              azureServiceAccount.clear();
            } else {
              azureServiceAccount = new HashSet<>();
            }

            AzureServiceAccount[] azureAccountArray;
            // The file holds a JSON array of accounts, and Gson maps each element to an
            // AzureServiceAccount.
            try (JsonReader reader = new JsonReader(new FileReader(f))) {
              azureAccountArray = gson.fromJson(reader, AzureServiceAccount[].class);
            }
            TokenDto gcpTokenDto;

            for (AzureServiceAccount azureAccount : azureAccountArray) {
              gcpTokenDto = new TokenDto();
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Going to get token for azure service account.");
              // A token is fetched for every account at load time, so checkAndUpdateToken in the
              // same sample finds a DTO already attached.
              MicrosoftAzureTokenGenerator.getToken(gcpTokenDto, azureAccount.getClientId(), azureAccount.getClientSecret(), azureAccount.getTenantId(), null, getApiVersion(),
                  azureAccount.getResourceManagerEndpointUrl(), azureAccount.getAuthType(), cmonLog);
              azureAccount.setAzureTokenDto(gcpTokenDto);
              azureServiceAccount.add(azureAccount);
            }
            globalAzureServiceAccountMap.put(controllerPath, azureServiceAccount);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Azure service Account list = " + globalAzureServiceAccountMap);
            // The time is recorded only after the set is filled. An exception before this point
            // leaves the old time, so the next sample loads the file again.
            globalAzureServiceFileModifiedTime.put(controllerPath, f.lastModified());
          }
        }
      }
      azureServiceAccountSet.clear();
      // The copy is taken under the same lock, so it never sees a set that another instance is in
      // the middle of refilling.
      synchronized (globalAzureServiceAccountMap) {
        azureServiceAccountSet.addAll(globalAzureServiceAccountMap.get(controllerPath));
      }
      // Iterates over a copy so accounts can be removed from azureServiceAccountSet inside the
      // loop without a ConcurrentModificationException.
      Set<AzureServiceAccount> azureServiceAccountSet_1 = new HashSet<>();
      azureServiceAccountSet_1.addAll(azureServiceAccountSet);

      for (AzureServiceAccount azureAccount : azureServiceAccountSet_1) {
        if (azureAccount.getExclude_namespace() != null) {
          for (String ns : azureAccount.getExclude_namespace()) {
            if (ns.equalsIgnoreCase(stats_type)) {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Account excluded = " + azureAccount.getAccount_name() + " for stat type = " + stats_type);
              azureServiceAccountSet.remove(azureAccount);
            }
          }
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetAzureServiceAccount", "", "", "Exception while getting and setting azure service account list. Exception = ", e);
      return false;
    }
    return true;
  }

  /**
   * Standalone entry point. It writes monitor output to standard output and runs the sampling loop
   * on the main thread only if option parsing succeeds.
   */
  public static void main(String[] args) {
    cm_azure_monitor m = new cm_azure_monitor();
    m.isFromMain = true;
    m.outToClient = new DataOutputStream(System.out);
    if (!m.parseOption(args)) {
      return;
    }
    m.runOnce();
  }

}
