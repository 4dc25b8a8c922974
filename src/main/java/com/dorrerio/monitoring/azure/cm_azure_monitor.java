/*
 * Polls Azure through REST for one stats type and sends the merged results through the inherited
 * generic REST monitor path. A run goes from a constructor to startMonitor (or main), then
 * parseOption, then runOnce, which loops until interrupted. Each cycle loads the accounts from a
 * JSON account file, refreshes their tokens with MicrosoftAzureTokenGenerator, and builds endpoint
 * lists with AzureEndPointsService callables. It then runs the AzureEndpoints callables on a
 * thread pool, merges their keyed results into dataMap, and sends the data, or a delete vector if
 * any step fails. The two static maps are keyed by account file path and shared by every instance
 * in the JVM, so each file is parsed once per modification.
 */
package com.dorrerio.monitoring.azure;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fields such as dataMap, vecDataMap, configuration, interval, monParam, controllerPath,
 * isFromMain and otherParamMap are inherited and are not declared in this class.
 */
public class cm_azure_monitor extends cm_generic_rest_monitor_extended
{
  // Variable Declaration    
  private String stats_type;
  /**
   * Sets how many successful endpoint cycles runOnce lets pass before getAzureEndpoints rebuilds
   * the endpoint list from the REST APIs.
   */
  private int skipCount = 10;
  private String className = "cm_azure_monitor";

  //AzureServiceAccount Map global variable
  private static HashMap<String, HashSet<AzureServiceAccount>> globalAzureServiceAccountMap = new HashMap<>();

  /**
   * Holds this instance's accounts: the shared set for controllerPath, minus any account whose
   * exclude_namespace list names stats_type.
   */
  private Set<AzureServiceAccount> azureServiceAccountSet = new HashSet<AzureServiceAccount>();

  /**
   * Kept across cycles and reused until getAzureEndpoints rebuilds it, so a cycle without a
   * rebuild runs the previous endpoints again.
   */
  private List<AzureEndpoints> azureEndPointsList = new ArrayList<AzureEndpoints>();

  //To store global modified time of azure account file
  static ConcurrentHashMap<String, Long> globalAzureServiceFileModifiedTime = new ConcurrentHashMap<>();

  /**
   * parseOption also puts this value in otherParamMap under the key "{$apiVersion}".
   */
  private String apiVersion;

  /**
   * Holds the account file time this instance last built endpoints for. It starts at 0, so the
   * first getAzureEndpoints call after the accounts load differs from the shared time and builds
   * endpoints.
   */
  private long azureServiceFileModifiedTime = 0;
  /**
   * Comes from -d, is logged as seconds, and is handed to configuration.setDelayInterval in
   * runOnce.
   */
  private long delayInterval = 0;
  /**
   * Each constructor that gets parameters appends the topology name to this prefix, and
   * parseOption then uses it to find a topology-specific account file.
   */
  private String topoName = "/mprof/";

  public String getApiVersion()
  {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion)
  {
    this.apiVersion = apiVersion;
  }

  /**
   * Copies the monitor parameters from the server, takes its config request, then clears it on the
   * shared parameter object. controllerName becomes the last path segment, e.g. "/a/b/work" gives
   * "work".
   */
  public cm_azure_monitor(Server server)
  {
    debugLogfileName = "cm_azure_monitor_debug";
    errorLogfileName = "cm_azure_monitor_error";

    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    this.monitorConfigRequest = server.monParameters.getMonConfig();
    this.controllerPath = server.monParameters.getControllerWDir();
    topoName = topoName + server.monParameters.getTopoName();

    server.monParameters.clearMonConfig();
    this.controllerName = this.controllerPath.substring(this.controllerPath.lastIndexOf('/') + 1, this.controllerPath.length());
    this.setLogger(this.cmonLog);
  }

  /**
   * Does the same setup as the Server constructor, but takes parameters from a MonitorExecutor;
   * server stays null, which startMonitor uses to choose the executor's arguments.
   */
  public cm_azure_monitor(MonitorExecutor executor)
  {
    debugLogfileName = "cm_azure_monitor_debug";
    errorLogfileName = "cm_azure_monitor_error";

    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    this.monitorConfigRequest = executor.getMonParameters().getMonConfig();
    this.controllerPath = executor.getMonParameters().getControllerWDir();
    topoName = topoName + executor.getMonParameters().getTopoName();
    executor.getMonParameters().clearMonConfig();

    this.controllerName = this.controllerPath.substring(this.controllerPath.lastIndexOf('/') + 1, this.controllerPath.length());
    this.setLogger(this.cmonLog);
  }

  /**
   * Standalone form used by main: monParam stays unset, so the runOnce loop keeps going only
   * because isFromMain is true. The account file must come from -A.
   */
  public cm_azure_monitor()
  {
    debugLogfileName = "cm_azure_monitor_debug";
    errorLogfileName = "cm_azure_monitor_error";
    configureLogsAndParam(null);
    this.controllerName = "StandAlone";
    this.setLogger(this.cmonLog);
  }

  public String getStats_type()
  {
    return stats_type;
  }

  // Start Monitor
  @Override
  public void startMonitor()
  {
    String cmdArgs = null;
    try
    {
      // Set as DEBUG LEVEL
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

      // Set out to Client
      if (server != null)
      {
        // A non-null server means output goes to its client stream; otherwise the arguments are
        // read from the executor.
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;

        // Get CmdArgs
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

        // Get CmdArgs
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // Parse the command line and its option to start monitor
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        // Run Monitor
        runOnce();
      }
      else
      {
        // Set as ERROR
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");

        // Print Error Message and exit    
        usage("Error in parsing arguments. Argument - " + cmdArgs);

        // Close the monitor
        closeMonitor();
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  // Parsing the comm-line options.
  @Override
  public boolean parseOption(String[] argv)
  {
    // Setting configuration object    
    configuration = getGenericRestConfiguration();
    // If controller path is not set then we using this path, for NVM running
    String urlFilePath = "/cloud/azure/azure_account_config.json";

    // With a null controllerPath (standalone), string concatenation gives a path starting
    // "null/mprof/", which normally does not exist, so controllerPath stays null until -A sets it.
    String prepath = controllerPath + topoName + urlFilePath;

    // The topology-specific file is preferred; otherwise the plain account file under
    // controllerPath is used, and a later -A replaces either choice.
    if (new File(prepath).exists())
    {
      controllerPath = prepath;
    }
    else if (controllerPath != null && !controllerPath.equals(""))
    {
      controllerPath = controllerPath + urlFilePath;
    }
    try
    {
      boolean isStatsNameSet = false, isMonConfigSet = false, isIntervalSet = false, isDebugSet = false;
      boolean isAccountFileSet = false;
      int c;
      boolean apiVersionSet = false;
      boolean isDelayTimeSet = false;

      // Every option here needs an argument except 'D', which matches the NO_ARGUMENT long option
      // isDebug.
      String options = "s:i:y:A:a:d:D";

      LongOpt[] longOpts = new LongOpt[7];
      longOpts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOpts[1] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOpts[2] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longOpts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[4] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOpts[5] = new LongOpt("apiVersion", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpts[6] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      Getopt g = new Getopt(this.className, argv, options, longOpts);
      // Getopt prints no messages of its own for bad options; they come back as '?' and are only
      // logged below.
      g.setOpterr(false);

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {

          // Graph name  
          case 's':
            stats_type = getAndCheckOptArg(isStatsNameSet, c, g);
            isStatsNameSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type = " + stats_type);
            break;

          case 'i':
            try
            {           
              // If the value fails validation, the exception is caught and interval keeps the
              // value it already had, so a bad -i does not stop parsing.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              isIntervalSet = true;
            }
            catch (Exception ex)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 'y':
            // The -y value arrives URL-encoded and is decoded as UTF-8 into the config request
            // that runOnce validates.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(isMonConfigSet, c, g), "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            isMonConfigSet = true;
            break;
            
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            isDebugSet = true;
            break;
          case 'A':
            // controllerPath is being used in case of monitor standalone, please handle if moving to new version of netstorm.
            controllerPath = getAndCheckOptArg(isAccountFileSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone monitor azure account file path.");
            isAccountFileSet = true;
            break;

          case 'a':
            apiVersion = getAndCheckOptArg(apiVersionSet, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Api version = " + apiVersion);
            otherParamMap.put("{$apiVersion}", apiVersion);
            apiVersionSet = true;
            break;

          case 'd':
            try
            {
              // Unlike a bad interval, a non-numeric delay makes the whole parse fail, so
              // startMonitor does not run runOnce.
              delayInterval = Long.parseLong(getAndCheckOptArg(isDelayTimeSet, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + delayInterval);
              isDelayTimeSet = true;
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // Checking if Mandatory Params-s are set or not
      if (!isStatsNameSet)
      {
        usage("Mandatory option -s/--<statsName> is missing.");
      }
      if (!apiVersionSet)
      {
        usage("Mandatory option -a/--<apiVersion> is missing.");
      }
      // -y and -A must come together or not at all; either one alone is reported.
      if ((isMonConfigSet && !isAccountFileSet) || (isAccountFileSet && !isMonConfigSet))
      {
        usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
      }
    }
    catch (Exception ex)
    {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + ex);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", ex);
      return false;
    }

    return true;
  }

  // Display Message and exit
  @Override
  public void usage(String errMsg)
  {
    // Set the event
    logEvent("Critical", errMsg);
    // usage always ends by calling closeMonitor after logging both Critical events.
    logEvent("Critical", "Usage - java " + this.className + " -s/--<statsName>, -y/--<monConfig>, -A/--<accountFile>,-a/--<apiVersion>, -i/--<interval>, -D/--<isDebug>, -d/--<delayTime>");
    //Shut Down the monitors
    closeMonitor();
  }

  /**
   * Description: Runs the Monitor Once
   *
   */
  @Override
  public void runOnce()
  {
    try
    {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
      long startTime;
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to validate configuration file.");

      // Validating the coinfiguration file    
      // If any error in configuration file
      // Exit the monitor
      if (!validateConfiguration(monitorConfigRequest))
      {
        // Set as ERROR
        cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration.Please check configuration file. Going to close monitor");

        // Close the monitor
        closeMonitor();
      }

      cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
      if (!getJsonConfigObject() || jsonConfigObj == null)
      {
        // Set as ERROR
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting configuration object. Hence closing monitor");
        // Close the monitor
        closeMonitor();
      }

      // The raw request is no longer needed once jsonConfigObj has been built from it.
      monitorConfigRequest = null;
      
      configuration.setDelayInterval(delayInterval);
      cmonLog.debugLog(className, "runOnce", "", "", "Delay interval set = "+delayInterval+"seconds.");

      cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
      if (!setTotalGraphCount())
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
        closeMonitor();
      }
      this.configuration.setTokenAPI("azure");
      URLTimeUnit = "zullu";

      // The countdown for getAzureEndpoints starts at skipCount and is kept across cycles in this
      // local.
      int azureServiceListSkipCount = skipCount;
      // The interval has a floor of one minute; e.g. a validated interval of 30000 ms becomes
      // 60000 before the loop starts.
      if (interval < 60000)
      {
        interval = 60000;
        cmonLog.debugLogAlways(className, "parseOption", "", "", "Updating interval = " + interval);
      }

      //Perform operation till manager does not give interrupt signal; every cycle, a failed one too, then sleeps for the interval
      for (; (monParam != null && !monParam.isInterrupted()) || isFromMain; Thread.sleep(interval))
      {
         // Reset time updated flag
         this.setTimeUpdated(false);
        // Start Time
        startTime = System.currentTimeMillis();

        // Check for test is over or not
        if (isTestOver())
        {
          // closeMonitor is called here and the cycle then carries on in this method.
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          this.closeMonitor();
        }

        // Clear vector data
        vecDataMap.clear();

        // Clear the mapping
        dataMap.clear();

        // Cleared replace param map
        this.getReplaceParamValuesMap().clear();

        // fetch azure service account list and set the list
        if (getAndSetAzureServiceAccount() && azureServiceAccountSet.size() != 0)
        {
          // An empty account set after exclusions is treated like a failed load, and the else
          // branch sends a delete vector.
          cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching azure service account list = " + (System.currentTimeMillis() - startTime) + "ms.");

          // Time for checking and updating token
          startTime = System.currentTimeMillis();

          // check and update token
          if (!checkAndUpdateToken())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            if (getAndSendDeleteVector())
            {
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
            // A continue still runs the for-loop update, so a failed cycle also sleeps for the
            // interval before retrying.
            continue;
          }

          cmonLog.debugLog(className, "runOnce", "", "", "Time taken to check and update token = " + (System.currentTimeMillis() - startTime) + "ms.");

          startTime = System.currentTimeMillis();

          // The count is decremented after each successful call, and a call made with 0 rebuilds
          // and resets it. Starting from 10, the calls see 10, 9, ... 1, 0, so endpoints are
          // rebuilt on the 11th successful cycle, and also whenever the account file time changes.
          if (getAzureEndpoints(azureServiceListSkipCount))
          {
            if (azureServiceListSkipCount == 0)
            {
              azureServiceListSkipCount = skipCount;
            } 
            else
            {
              azureServiceListSkipCount--;
            }

            cmonLog.debugLog(className, "runOnce", "", "", "Time taken to get azure endpoints = " + (System.currentTimeMillis() - startTime) + "ms.");
            startTime = System.currentTimeMillis();
            // An empty endpoint list, e.g. when every AzureEndPointsService returned nothing,
            // leads to a delete vector instead of data.
            if (azureEndPointsList != null && azureEndPointsList.size() != 0)
            {

              // execute azure service and get data
              if (!executeAzureAndGetData(azureEndPointsList))
              {
                cmonLog.debugLog(className, "runOnce", "", "", "Error occur in either getting azureEndpoints or in executing azureendpoints.");
                cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                if (getAndSendDeleteVector())
                {
                  cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                }
                continue;
              }

              cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute azure endpoints = " + (System.currentTimeMillis() - startTime) + "ms.");

              startTime = System.currentTimeMillis();

              // processing data and sending it to NS
              if (createDataMap() && createAndSendData())
              {
                cmonLog.debugLog(className, "runOnce", "", "", "Time taken to creating data map and sending data to NS = " + (System.currentTimeMillis() - startTime) + "ms.");
              }
              else
              {
                cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
                // send delete vector.
                cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
                // When more than one sample is configured, the delete vector is wrapped in
                // SAMPLE_BEGIN and SAMPLE_END markers on the output.
                if (monParam != null && monParam.getNumSamples() > 1)
                {
                  sendData("SAMPLE_BEGIN\n");
                }

                if (getAndSendDeleteVector())
                {
                  cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
                }

                if (monParam != null && monParam.getNumSamples() > 1)
                {
                  sendData("SAMPLE_END\n");
                }

                continue;
              }

              // Goto sleep for interval
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + interval + " millisecond.");
            } 
            else
            {
              // send delete vector.
              if (getAndSendDeleteVector())
              {
                cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
              }
            }
          } 
          else
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting azure endpoint lists.");
            // send delete vector.

            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            if (getAndSendDeleteVector())
            {
              cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            }
          }
        } 
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting azure service account list.");
          // send delete vector.

          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector())
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception that escapes the loop, including an InterruptedException from the sleep,
      // ends the monitor with a Critical event.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
      return;
    }
  }

  /*
   * Internal function to execute Azure Endpoint
   */

  public boolean executeAzureAndGetData(List<AzureEndpoints> azureEndpointList)
  {
    // The pool size is min(10, n). An empty list would make newFixedThreadPool(0) throw
    // IllegalArgumentException, caught below as false, but runOnce only calls this with a
    // non-empty list.
    cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");

    ExecutorService executor = null;
    try
    {
      //Create thread pool
      executor = Executors.newFixedThreadPool(Math.min(10, azureEndpointList.size()));

      //Invoctae All task
      List<Future<HashMap<Integer, List<GenericRestModel>>>> returnResultList = executor.invokeAll(azureEndpointList);

      // invokeAll has already waited for every task, so each future is done. Lists for the same
      // integer key are joined: {1:[a]} and {1:[b], 2:[c]} give {1:[a, b], 2:[c]}. The first list
      // seen for a key is the task's own list and is added to in place.
      HashMap<Integer, List<GenericRestModel>> accumalatedDataMap = new HashMap<Integer, List<GenericRestModel>>();
      for (int index = 0; index < returnResultList.size(); index++)
      {
        Future<HashMap<Integer, List<GenericRestModel>>> future = null;
        try
        {
          future = returnResultList.get(index);
          if (future.isDone() && future.get() != null)
          {
            HashMap<Integer, List<GenericRestModel>> dataMap = future.get();

            for (int keyIndex : dataMap.keySet())
            {
              if (accumalatedDataMap.get(keyIndex) == null)
              {
                accumalatedDataMap.put(keyIndex, dataMap.get(keyIndex));
              } 
              else
              {
                List<GenericRestModel> accList = accumalatedDataMap.get(keyIndex);
                accList.addAll(dataMap.get(keyIndex));
                accumalatedDataMap.put(keyIndex, accList);
              }
            }
          }
        }
        catch (Exception ex)
        {
          // A failed task is logged and skipped, and the results of the other tasks are still
          // merged.
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", ex);
          future.cancel(false);
        }
      }
      // dataMap was cleared at the start of the cycle in runOnce, so after this it holds only this
      // cycle's merged results.
      dataMap.putAll(accumalatedDataMap);
      return true;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", ex);
      return false;
    }
    finally
    {
      if (executor != null)
      {
        cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
        // shutdown lets the pool threads end; invokeAll returned only after every task had
        // completed.
        executor.shutdown();
      }
    }
  }

  /**
   * Description: Internal function to generate the azure endpoint list for the configured accounts.
   *
   */
  private boolean getAzureEndpoints(int skipCount)
  {
    // The skipCount parameter hides the field of the same name. Returning true without a rebuild
    // keeps the previous azureEndPointsList.
    ExecutorService executor = null;
    cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Method called.");
    try
    {

      // When account file is modified, or skipCount becomes 0, then refresh endpoints by calling rest APIs
      if (azureServiceFileModifiedTime != globalAzureServiceFileModifiedTime.get(controllerPath) || skipCount == 0)
      {
        // The comparison unboxes the shared Long. getAndSetAzureServiceAccount sets that entry
        // earlier in the same cycle, before this method is reached.
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Either account file modified or skip sample count reached 0. So going to generate endpoints.");
        // Setting latest account modified time
        azureServiceFileModifiedTime = globalAzureServiceFileModifiedTime.get(controllerPath);

        //Clearing list
        azureEndPointsList.clear();

        //creating list for generating Azure endpoint
        List<AzureEndPointsService> azureEndPointsServiceList = new ArrayList<AzureEndPointsService>();

        //Creating AzureEndPointsService callables
        for (AzureServiceAccount aServiceAccount : azureServiceAccountSet)
        {
          // Each callable gets one account and this monitor, and returns the endpoints it built
          // for that account.
          azureEndPointsServiceList.add(new AzureEndPointsService(aServiceAccount, this, cmonLog));
        }

        //Create thread pool
        executor = Executors.newFixedThreadPool(Math.min(10, azureEndPointsServiceList.size()));

        //Invoctae All task
        List<Future<List<AzureEndpoints>>> returnResultList = executor.invokeAll(azureEndPointsServiceList);


        for (int index = 0; index < returnResultList.size(); index++)
        {
          Future<List<AzureEndpoints>> future = null;
          try
          {
            future = returnResultList.get(index);
            if (future.isDone())
            {
              // A failing account's future throws from get, which is logged; the endpoints of the
              // other accounts are still kept.
              List<AzureEndpoints> azureEndpoints = (List<AzureEndpoints>) future.get();
              if (azureEndpoints != null && azureEndpoints.size() != 0)
              {
                for (AzureEndpoints azureEP : azureEndpoints)
                {
                  azureEndPointsList.add(azureEP);
                }
              }
              else
              {
                cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Azure EndPoint list returned is either null or blank.");
              }
            }
          }
          catch (Exception ex)
          {
            cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception occured while returning result = ", ex);
            future.cancel(false);
          }
        }
      }
      return true;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAzureEndpoints", "", "", "Exception occured = ", ex);
      return false;
    }
    finally
    {
      // By this point invokeAll has waited for all tasks, so shutdownNow only releases the idle
      // pool threads.
      if (executor != null && !executor.isShutdown())
      {
        cmonLog.debugLog(className, "getAzureEndpoints", "", "", "Going to close executor service.");
        executor.shutdownNow();
      }
    }
  }

  /**
   * Description : Check if token has expired or not If expired, then generate and get
   * token and set it in the global list
   *
   */
  private boolean checkAndUpdateToken()
  {
    try
    {
      // The sets hold references to the shared account objects, so a token refreshed here is also
      // seen by other instances using the same account file.
      for (AzureServiceAccount azureServiceAccount : azureServiceAccountSet)
      {
        // A token is renewed when absent or once the current time reaches expiration minus buffer,
        // both in milliseconds; e.g. expiration 1,000,000 and buffer 60,000 renew from 940,000 on.
        if (azureServiceAccount.getAzureTokenDto() == null || System.currentTimeMillis() >= (azureServiceAccount.getAzureTokenDto().getExpiration_Time() - azureServiceAccount.getAzureTokenDto().getBufferPeriod()))
        {
          if (azureServiceAccount.getAzureTokenDto() == null)
          {
            cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to generate token for the first time.");
          }
          else if (azureServiceAccount.getAzureTokenDto() != null)
          {
            cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token expired. Generating token again.");
          }
          TokenDto tokenDto = new TokenDto();
          MicrosoftAzureTokenGenerator.getToken(tokenDto, azureServiceAccount.getClientId(), azureServiceAccount.getClientSecret(), azureServiceAccount.getTenantId());
          azureServiceAccount.setAzureTokenDto(tokenDto);
        }
        else
        {
          cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token not expired yet, so continuing with the same token.");
        }
      }
    }
    catch (Exception e)
    {
      // An exception on one account stops the loop, so later accounts are not checked this cycle
      // and runOnce sends a delete vector.
      cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occured while checking and updating token. Exception = ", e);
      return false;
    }

    return true;
  }

  /**
   * Description : Get and set Azure service Account List
   */
  private boolean getAndSetAzureServiceAccount()
  {
    try
    {
      cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Method called.");

      // we will be storing Azure service list for configured project 
      AzureServiceAccount[] azureServiceAccountList = null;

      File azureServiceFile = null;

      // controllerPath must point to the account JSON file itself; a missing path or a directory
      // makes this return false.
      azureServiceFile = new File(controllerPath);

      // if file doesn't exists 
      if (!azureServiceFile.exists())
      {
        cmonLog.errorLog(className, "getAndSetAzureServiceAccount", "", "", "Configured azure token directory does not exist." + controllerPath);
        return false;
      }

      // if file is directory 
      if (azureServiceFile.isDirectory())
      {
        cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Azure token directory path = " + azureServiceFile.getAbsolutePath());
        return false;
      }

      // The check is done once without the lock and again inside it, so only one instance reloads
      // a modified file and the others then see the new time and skip.
      if (globalAzureServiceFileModifiedTime.get(controllerPath) == null || azureServiceFile.lastModified() > globalAzureServiceFileModifiedTime.get(controllerPath))
      {
        synchronized (globalAzureServiceAccountMap)
        {
          // Initialize list once for every machine
          if (globalAzureServiceFileModifiedTime.get(controllerPath) == null || azureServiceFile.lastModified() > globalAzureServiceFileModifiedTime.get(controllerPath))
          {
            HashSet<AzureServiceAccount> azureServiceAccountHashSet = null;
            // We will clear this list if it's a modified file
            if (globalAzureServiceAccountMap.get(controllerPath) != null)
            {
              azureServiceAccountHashSet = globalAzureServiceAccountMap.get(controllerPath);
              azureServiceAccountHashSet.clear();
            }
            else
            {
              azureServiceAccountHashSet = new HashSet<AzureServiceAccount>();
            }

            // Read json and cast into Object
            try (JsonReader jsonReader = new JsonReader(new FileReader(azureServiceFile)))
            {
              // Gson reads the file as a JSON array of accounts, with each element mapped to one
              // AzureServiceAccount.
              azureServiceAccountList = new Gson().fromJson(jsonReader, AzureServiceAccount[].class);
            }
            for (AzureServiceAccount azureServiceAccount : azureServiceAccountList)
            {
              //Get and set token for each azure service account
              TokenDto tokenDto = new TokenDto();
              cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Going to get token for azure service account.");
              // A token is fetched for each account at load time, so the checkAndUpdateToken call
              // that follows usually finds valid tokens.
              MicrosoftAzureTokenGenerator.getToken(tokenDto, azureServiceAccount.getClientId(), azureServiceAccount.getClientSecret(), azureServiceAccount.getTenantId());
              azureServiceAccount.setAzureTokenDto(tokenDto);
              azureServiceAccountHashSet.add(azureServiceAccount);
            }

            //Adding set in the globalAzureServiceAccountMap variable
            globalAzureServiceAccountMap.put(controllerPath, azureServiceAccountHashSet);
            // The shared time is stored only after every account loads. If parsing or a token
            // request throws, it is not stored, and the next cycle tries the load again.
            cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Azure service Account list = " + globalAzureServiceAccountMap);

            //Updating last modified time
            globalAzureServiceFileModifiedTime.put(controllerPath, azureServiceFile.lastModified());
          }
        }
      }

      //Copy content from global map to local set
      azureServiceAccountSet.clear();
      synchronized (globalAzureServiceAccountMap)
      {
        // The copy is made under the same lock that guards the reload.
        azureServiceAccountSet.addAll(globalAzureServiceAccountMap.get(controllerPath));
      }

      // The loop walks a copy, so removing excluded accounts from azureServiceAccountSet does not
      // disturb the iteration.
      Set<AzureServiceAccount> set = new HashSet<AzureServiceAccount>();
      set.addAll(azureServiceAccountSet);
      // For processing excluded namespace
      for (AzureServiceAccount account : set)
      {
        if (account.getExclude_namespace() != null)
        {
          List<String> excludedNameSpaceArr = account.getExclude_namespace();
          for (String excludedNamespace : excludedNameSpaceArr)
          {
            // If excluded namespace equals to stat type then remove account from the List
            if (excludedNamespace.equalsIgnoreCase(this.stats_type))
            {
              cmonLog.debugLog(className, "getAndSetAzureServiceAccount", "", "", "Account excluded = " + account.getAccount_name() + " for stat type = " + stats_type);
              // The namespace match ignores case, and a removed account is dropped only from this
              // instance's set, not from the shared map.
              azureServiceAccountSet.remove(account);
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAndSetAzureServiceAccount", "", "", "Exception while getting and setting azure service account list. Exception = ", ex);
      return false;
    }

    return true;
  }

  /**
   * Runs standalone with output to stdout. isFromMain keeps the runOnce loop going, and a failed
   * parse returns without running it.
   */
  public static void main(String argv[])
  {
    cm_azure_monitor mainObj = new cm_azure_monitor();
    mainObj.isFromMain = true;
    mainObj.outToClient = new DataOutputStream(System.out);

    if (!mainObj.parseOption(argv))
    {
      return;
    }
    mainObj.runOnce();
  }
}
