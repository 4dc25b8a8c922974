/*
 * Runs a GCP monitor on top of the generic REST monitor: it parses command-line options, then
 * loops once per interval. Each pass finds the service account files in a directory, refreshes
 * their tokens, gathers graph data and sends one line per vector to the client stream. Data comes
 * either from a data generator per account for a named stats type, or from the account managers
 * themselves in the configuration-driven mode. The account list built from a directory is cached
 * in static maps shared by every instance in the JVM, keyed by directory path and guarded by
 * locking on the timestamp map. Each instance works only on its own clones of that list. Calls run
 * in this order: a constructor, then startMonitor or main, then parseOption, then runOnce.
 */
package com.dorrerio.monitoring.gcp_extended;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.jayway.jsonpath.JsonPath;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class cm_gcp_extended_monitor extends cm_generic_rest_monitor_extended
{
  /**
   * Default delay handed to the configuration at the start of parseOption, before the options are
   * read, so -d/--delayTime can replace it.
   */
  private long delayInterval = 90;
  private String className = "cm_gcp_extended_monitor";
  /**
   * Shared by all instances: maps a service account directory path to the manager objects built
   * from its files. It is read and written only while holding the lock on
   * globalControllerGCPDirectoryModifiedMap, so both maps change together.
   */
  static HashMap<String, List<GCPServiceAccountManager>> globalGcpAccountMap = new HashMap<String, List<GCPServiceAccountManager>>();
  /**
   * Directory path to that directory's lastModified value at the last rebuild of its shared list.
   * A path with no entry here, or a directory that is now newer, forces a rebuild.
   */
  static HashMap<String, Long> globalControllerGCPDirectoryModifiedMap = new HashMap<String, Long>();
  /**
   * This instance's clones of the shared list, bound to this monitor. runOnce skips a sample,
   * sending a delete vector, when this list is empty after a refresh.
   */
  private List<GCPServiceAccountManager> gcpAccountList = new ArrayList<>();
  /**
   * The shared list that the local clones were last taken from.
   */
  private List<GCPServiceAccountManager> clonedGlobalList;

  /**
   * Set only by -b/--url; without a stats type this option is mandatory.
   */
  private String baseURL;
  /**
   * Set by -S/--statsName. When null, runOnce takes the configuration-driven path; otherwise it
   * takes the data generator path.
   */
  private String statType;
  /**
   * The constructors append the topology name, so "/mprof/" plus "T1" gives "/mprof/T1".
   * parseOption then looks for controllerPath + topoName + "/cloud/gcp".
   */
  String topoName = "/mprof/";

  public String getBaseURL()
  {
    return baseURL;
  }

  /**
   * Builds a monitor started through a Server, which also supplies the output stream used later in
   * startMonitor.
   */
  public cm_gcp_extended_monitor(Server server)
  {
    debugLogfileName = "cm_gcp_extended_monitor_debug";
    errorLogfileName = "cm_gcp_extended_monitor_error";

    this.server = server;
    String MonitorConfig = null;

    configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
    MonitorConfig = server.monParameters.getMonConfig();
    monitorConfigRequest = MonitorConfig;
    // The configuration request now lives only in monitorConfigRequest; the parameters object no
    // longer holds it.
    server.monParameters.clearMonConfig();

    controllerPath = monParam.getControllerWDir(); // Setting the controller path
    topoName = topoName + monParam.getTopoName();
    // Keeps the last path segment: "/opt/work/ctrl1" gives "ctrl1". A path with no '/' gives
    // lastIndexOf -1, so the whole string is kept.
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());

    setLogger(cmonLog);
  }

  /**
   * Same setup as the Server constructor, but the parameters come from a MonitorExecutor; no
   * server or output stream is set here.
   */
  public cm_gcp_extended_monitor(MonitorExecutor executor)
  {
    debugLogfileName = "cm_gcp_extended_monitor_debug";
    errorLogfileName = "cm_gcp_extended_monitor_error";

    this.executor = executor;
    String MonitorConfig = null;

    configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
    MonitorConfig = executor.getMonParameters().getMonConfig();
    monitorConfigRequest = MonitorConfig;
    executor.getMonParameters().clearMonConfig();

    controllerPath = monParam.getControllerWDir(); // Setting the controller path
    topoName = topoName + monParam.getTopoName();
    controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());

    setLogger(cmonLog);
  }

  /**
   * Used by main for standalone runs. No parameters object is set, and the service account
   * directory is expected from -A/--serviceAccFile.
   */
  public cm_gcp_extended_monitor()
  {
    debugLogfileName = "cm_gcp_extended_monitor_debug";
    errorLogfileName = "cm_gcp_extended_monitor_error";
    configureLogsAndParam(null); // Configure logs only with default configuration

    controllerName = "StandAlone";
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      // Argument string comes from the server when one is set, otherwise from the executor.
      String cmdArgs = null;

      // Started through Server
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Only the Server path sets outToClient here; executor-started monitors keep whatever
        // stream the base class holds.
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      { // Started through MonitorExecutor

        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // On success runOnce does not return until the sampling loop ends, so this call blocks the
      // calling thread.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) // Parsing arguments
        runOnce();
      else
      {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - " + cmdArgs);
        closeMonitor();
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  @Override
  public boolean parseOption(String[] args)
  {
    // Resolves the account directory before options are read. With controllerPath "/c/w" and
    // topoName "/mprof/T1", "/c/w/mprof/T1/cloud/gcp" is used if it exists, otherwise
    // "/c/w/cloud/gcp". Any -A value later replaces the result.
    configuration = getGenericRestConfiguration();
    String cloudPath = "/cloud/gcp";
    String topoPath = controllerPath + topoName + cloudPath;

    if (new java.io.File(topoPath).exists())
      controllerPath = topoPath;
    else if (controllerPath != null && !controllerPath.equals(""))
      controllerPath += cloudPath;
    configuration.setDelayInterval(delayInterval);

    try
    {
      boolean monConfigFlag = false;
      boolean intervalFlag = false;
      int c = 0;
      boolean serviceAccountFlag = false;
      boolean delayIntervalFlag = false;
      boolean baseURLFlag = false;
      boolean monitorNameFlag = false;
      boolean statsTypeFlag = false;

      // Each long option maps to the same letter as in the short option string at Getopt creation;
      // a trailing ':' there marks a required argument.
      LongOpt[] longopts = new LongOpt[8];

      longopts[0] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[1] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[4] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[6] = new LongOpt("monName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[7] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');

      Getopt g = new Getopt(className, args, "i:y:A:d:b:s:S:D", longopts);
      // Turns off getopt's own error output. Unknown options come back as '?' and are only logged
      // and skipped.
      g.setOpterr(false);
      int debugFlag = 0;

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            debugFlag = 1;
            break;
          case 'y':
            // The monitor configuration arrives URL-encoded and is decoded as UTF-8, so "a%20b"
            // becomes "a b".
            monitorConfigRequest = java.net.URLDecoder.decode(getAndCheckOptArg(monConfigFlag, c, g), "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            monConfigFlag = true;
            break;
          case 'i':
            try
            {
              // A bad interval is not fatal: interval keeps its previous value and debug logging
              // is switched on.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalFlag, c, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              intervalFlag = true;
            }
            catch (Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
              cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
              debugFlag = 1;
            }
            break;
          case 'A':
            controllerPath = getAndCheckOptArg(serviceAccountFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Standalone monitor gcp account directory path.");
            serviceAccountFlag = true;
            break;
          case 'd':
            try
            {
              // Unlike a bad interval, a delay that does not parse as a long makes parseOption
              // return false.
              configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayIntervalFlag, c, g)));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
              delayIntervalFlag = true;
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;
          case 'b':
            baseURL = getAndCheckOptArg(baseURLFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "GCP base URL = " + baseURL);
            baseURLFlag = true;
            break;
          case 's':
            // The display name is only logged; the flag records that the mandatory option was
            // given.
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor display name = " + getAndCheckOptArg(monitorNameFlag, c, g));
            monitorNameFlag = true;
            break;
          case 'S':
            statType = getAndCheckOptArg(statsTypeFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats type = " + statType);
            statsTypeFlag = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // Cross-option checks after parsing. -s is always required. With -S the stats type must be
      // one the factory knows, and -y must be absent. Without -S, -b is required and -A and -y
      // must be given together.
      if (!monitorNameFlag)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E319", "Mandatory option -s/--monName <monitorDisplayName> is missing.", executor, cmonLog);
        usage("Mandatory option -s/--monName <monitorDisplayName> is missing.");
      }

      if (statsTypeFlag)
      {
        if (!GCPFactory.getGenericFactory().checkValidStatsType(statType))
        {
          cmonLog.errorLog(className, "parseOption", "", "", "Not a valid statsType.");
          usage("Configured stats type has not been implemented yet.");
        }

        if (serviceAccountFlag && monConfigFlag)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E194", "Configuremented yet.", executor, cmonLog);
          usage("Only -A/--serviceAccFile <GCPServiceAccountFileDirPath> is required if monitor stats type is passed in case of standalone.");
        }

        if (monConfigFlag)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E367", "-y/--monConfig <runStandalone> is not required while stats type is passes in case of standalone", executor, cmonLog);
          usage("-y/--monConfig <runStandalone> is not required while stats type is passes in case of standalone");
        }
      }
      else
      {
        if (!baseURLFlag)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E366", "Mandatory option -b/--url<baseURL> is missing when stats type is not passed.", executor, cmonLog);
          usage("Mandatory option -b/--url<baseURL> is missing when stats type is not passed.");
        }

        // True when exactly one of -y and -A is present: giving both passes, and so does giving
        // neither.
        if ((monConfigFlag && !serviceAccountFlag) || (serviceAccountFlag && !monConfigFlag))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E365", "Both standalone configuration as well as GCP service account directory required.", executor, cmonLog);
          usage("Both standalone configuration as well as GCP service account directory required.");
        }
      }
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
  }

  @Override
  public void runOnce()
  {
    try
    {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
      // Configuration-driven setup: validate the request, parse it into jsonConfigObj, then count
      // the graphs it defines.
      if (statType == null)
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to validate configuration file.");
        if (!validateConfiguration(monitorConfigRequest))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E320", "Not a valid Configuration.Please check configuration file. Going to close monitor", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Not a valid Configuration.Please check configuration file. Going to close monitor");
          closeMonitor();
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
        if (!getJsonConfigObject() || jsonConfigObj == null)
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting configuration object. Hence closing monitor");
          Utils.logErrorMsg(className, outToClient, "ERR_E320", "Error occured while getting configuration object. Hence closing monitor", executor, cmonLog);
          closeMonitor();
        }

        // The raw request text is dropped once it has been parsed into jsonConfigObj.
        monitorConfigRequest = null;

        cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
        if (!setTotalGraphCount()) // Count the total number of graphs configured
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while setting total graph count. Hence closing monitor");
          Utils.logErrorMsg(className, outToClient, "ERR_E134", "Error occured while setting total graph count. Hence closing monitor", executor, cmonLog);
          closeMonitor();
        }
      }
      else
        setGraphCount(GCPDataGenerator.getGraphCountForStatsType(statType));

      cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to set token api as gcp.");
      // Both settings are made once before the loop and apply to every sample.
      configuration.setTokenAPI("gcp");
      URLTimeUnit = "zullu";
      // Runs while a parameters object exists and is not interrupted. isFromMain keeps the loop
      // going for standalone runs, which have no parameters object.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        setTimeUpdated(false);
        long currentTimeMillis = System.currentTimeMillis();

        if (isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          closeMonitor();
        }

        // Per-sample maps are emptied so that values from the previous sample are never sent
        // again.
        vecDataMap.clear();
        dataMap.clear();
        getReplaceParamValuesMap().clear();

        // Get service account objects
        if (!getAndSetGCPServiceAccount() || gcpAccountList.size() == 0)
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured while gettinge GCP service account list.");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching gcp service account list = " + (System.currentTimeMillis() - currentTimeMillis) + "ms.");

        long currentTime2 = System.currentTimeMillis();
        // Checking for token expire
        if (!checkAndUpdateToken())
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occur in updating token.");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken to check and update token = " + (System.currentTimeMillis() - currentTime2) + "ms.");

        currentTime2 = System.currentTimeMillis();

        if (statType != null)
        {
          // One generator per account clone, each bound to this monitor and its account. They are
          // submitted as tasks, and the raw list is what invokeAll receives.
          ArrayList dataGeneratorList = new ArrayList();
          for (GCPServiceAccountManager gcpObj : gcpAccountList)
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Going to create datagenerator object for service account = " + gcpObj.getServiceAccountFilePath());
            GCPDataGenerator gcpDataGenerator = GCPFactory.getGenericFactory().getDataGenerator(statType);
            gcpDataGenerator.initialize(cmonLog, this, gcpObj);
            dataGeneratorList.add(gcpDataGenerator);
          }

          // Pool size is capped at 10: 3 accounts give 3 threads, while 25 accounts give 10
          // threads with the rest queued. The size is at least 1 because an empty account list
          // skipped the sample above.
          ExecutorService dataGeneratorExecutor = Executors.newFixedThreadPool(Math.min(10, dataGeneratorList.size()));
          List<Future<HashMap>> respList;
          try
          {
            // invokeAll blocks until every generator finishes; the finally block shuts the pool
            // down even if invokeAll throws.
            respList = dataGeneratorExecutor.invokeAll(dataGeneratorList);
          }
          finally
          {
            dataGeneratorExecutor.shutdown();
          }
          for (int i = 0; i < respList.size(); i++)
          {
            Future<HashMap> future = null;
            try
            {
              future = respList.get(i);

              // After invokeAll every future is done. get rethrows a task's failure as an
              // exception caught below, so one failing account does not discard the others'
              // results.
              if (future.isDone() && future.get() != null)
              {
                HashMap<Integer, List<GenericRestModel>> map = future.get();
                for (int key : map.keySet())
                {
                  // Merges by graph key: account A returning {1:[a]} and B returning {1:[b],
                  // 2:[c]} give dataMap {1:[a, b], 2:[c]}. The first list stored for a key is
                  // extended in place.
                  if (dataMap.get(key) == null) dataMap.put(key, map.get(key));
                  else
                  {
                    List<GenericRestModel> graphList = dataMap.get(key);
                    graphList.addAll(map.get(key));
                    dataMap.put(key, graphList);
                  }
                }
              }
            }
            catch (Exception ex)
            {
              cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured while returning result = ", ex);
              future.cancel(false);
            }
          }
        }
        else
        {
          // Configuration-driven mode: the account managers run as tasks themselves and fill
          // dataMap.
          if (!executeGCPAccountAndGetData(gcpAccountList))
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Error occur in either executing gcp service account to fetch data.");
            cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
            if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
            Thread.sleep(interval);
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken to execute gcp accounts = " + (System.currentTimeMillis() - currentTime2) + "ms.");

        currentTime2 = System.currentTimeMillis();

        // dataMap has to be turned into per-vector data before sendDataToNS can format it.
        if (!createDataMap())
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured in either creating data map or sending data to NS. ");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }

        // Sending data to NetStorm
        if (!sendDataToNS())
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error occured in sending data to NS. ");
          cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
          if (getAndSendDeleteVector()) cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
          Thread.sleep(interval);
          continue;
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in creating data map and sending data to NS = " + (System.currentTimeMillis() - currentTime2) + "ms.");

        // If need to sleep for sometime, then sleep. tDiff = time spent in getting data
        long tDiff = System.currentTimeMillis() - currentTimeMillis;
        long sleepInterval = interval;

        if (tDiff > 0)
        {
          sleepInterval = interval - tDiff;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + tDiff + "ms, sleep interval = " + sleepInterval + "ms");
          if (sleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + tDiff + "ms is more than or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
        Thread.sleep(sleepInterval);
      }
    }
    catch (Exception e)
    {
      // Any exception that escapes the loop ends the monitor after logging a critical event.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  public boolean sendDataToNS()
  {
    cmonLog.debugLog(className, "sendDataToNS", "", "", "Method called.");

    StringBuffer dataBfr = null;
    try
    {
      // Need to send SAMPLE_BEGIN, if there is more than one sample
      if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_BEGIN" + '\n');

      if (statType == null)
      {
        // Configuration-driven output is built and sent by createAndSendData, which decides the
        // result on this path.
        return createAndSendData();
      }
      else
      {
        int i = 0;
        List<Graph> graphList = null;
        cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to build and send data for stats type = " + statType);

        Iterator<String> vectorItr = vecDataMap.keySet().iterator();
        while (vectorItr.hasNext())
        {
          String vecNameWithServiceAcc = vectorItr.next();

          // Ignoring cav vector
          if (vecNameWithServiceAcc.contains(CAV_VECTOR)) continue;

          dataBfr = new StringBuffer();

          // Values go out in graph id order from 1 to getGraphCount(), with NaN for any id the
          // vector lacks. With 3 graphs and values 5 for id 1 and 7 for id 3, the line is "5.0 NaN
          // 7.0 ".
          for (i = 1; i <= getGraphCount(); i++)
          {
            double val = Double.NaN;
            graphList = vecDataMap.get(vecNameWithServiceAcc);

            for (Graph graphObj : graphList)
            {
              if (graphObj.getGraphId() == i)
              {
                val = graphObj.getGraphValue();
                break;
              }
            }

            dataBfr.append(val).append(" ");
          }

          // A vector's first line carries its name: "N:name|values", or "N:tier>name|values" when
          // customTierServer is set, where N is the next vecSeqID. Later lines use only
          // "N|values". runOnce does not clear vecSeqIdMap, so ids carry over between samples.
          if (vecSeqIdMap.get(vecNameWithServiceAcc) == null)
          {
            vecSeqIdMap.put(vecNameWithServiceAcc, vecSeqID++);
            cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vecNameWithServiceAcc) + ":" + vecNameWithServiceAcc + "|" + dataBfr.toString());

            if (customTierServer != null) // custom tier is prefixed to the vector name
              sendData(vecSeqIdMap.get(vecNameWithServiceAcc) + ":" + customTierServer + ">" + vecNameWithServiceAcc + "|" + dataBfr.append("\n").toString());
            else
              // If customTier is not mentioned, only the vector name is sent
              sendData(vecSeqIdMap.get(vecNameWithServiceAcc) + ":" + vecNameWithServiceAcc + "|" + dataBfr.append("\n").toString());
          }
          else
          {
            cmonLog.debugLog(className, "sendDataToNS", "", "", "Going to send data = " + vecSeqIdMap.get(vecNameWithServiceAcc) + "|" + dataBfr.toString());
            // Send data for vector 
            sendData(vecSeqIdMap.get(vecNameWithServiceAcc) + "|" + dataBfr.toString() + '\n');
          }
        }
        // Need to send SAMPLE_END, if there is more than one sample
        if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END" + '\n');
        return true;
      }
    }
    catch (Exception e)
    {
      // Closes the sample frame even after a failure so the receiver is not left inside an open
      // sample.
      try // SAMPLE_END is sent even on failure, if there is more than one sample
      {
        if (monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END" + '\n');
      }
      catch (Exception ex)
      {
        cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured in SAMPLE_END = ", ex);
      }
      cmonLog.stackTraceLog(className, "sendDataToNS", "", "", "Exception occured = ", e);
      return false;
    }
  }

  /**
   * Executes each GCP service account in parallel and merges the returned graph data into dataMap.
   *
   * @param gcpAccountList service accounts to execute
   */
  private boolean executeGCPAccountAndGetData(List<GCPServiceAccountManager> gcpAccountList)
  {
    // The log label differs from the method name; search logs for "executeServiceAndGetData".
    cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");

    ExecutorService executor = null;
    try
    {
      // Same cap of 10 threads as the stats path. The list is non-empty because runOnce skips the
      // sample when no accounts are loaded.
      executor = Executors.newFixedThreadPool(Math.min(10, gcpAccountList.size()));
      // The account managers are the tasks; each returns its graph data keyed by graph id.
      List<Future<HashMap<Integer, List<GenericRestModel>>>> respList = executor.invokeAll(gcpAccountList);
      // Results are merged here first and copied into dataMap only after every future has been
      // read. putAll replaces a key already present in dataMap, which runOnce clears at the start
      // of each sample.
      HashMap<Integer, List<GenericRestModel>> localHashMap = new HashMap<Integer, List<GenericRestModel>>();

      for (int i = 0; i < respList.size(); i++)
      {
        Future<HashMap<Integer, List<GenericRestModel>>> future = null;
        try
        {
          future = respList.get(i);

          if (future.isDone() && future.get() != null)
          {
            HashMap<Integer, List<GenericRestModel>> map = future.get();
            for (int key : map.keySet())
            {
              if (localHashMap.get(key) == null)
                localHashMap.put(key, map.get(key));
              else
              {
                List<GenericRestModel> graphList = localHashMap.get(key);
                graphList.addAll(map.get(key));
                localHashMap.put(key, graphList);
              }
            }
          }
        }
        catch (Exception ex)
        {
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", ex);
          // Cancelling a finished future has no effect; the failed account simply adds nothing to
          // this sample.
          future.cancel(false);
        }
      }
      dataMap.putAll(localHashMap);
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", e);
      return false;
    }
    finally
    {
      if (executor != null)
      {
        cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
        executor.shutdown();
      }
    }
  }

  /**
   * Refreshes the token of each GCP service account in the local account list.
   */
  private boolean checkAndUpdateToken()
  {
    cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Method called.");

    try
    {
      // Stops at the first account without a token, so later accounts are not refreshed in that
      // sample.
      for (GCPServiceAccountManager gcpObj : gcpAccountList)
      {
        cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Going to check and update token for GCP account = " + gcpObj);
        // Any exception or missing token while refreshing fails the check for all accounts in this sample.
        if (GCPTokenGenerator.getToken(gcpObj.getServiceAccountFilePath(), false, gcpObj.getGcpTokenDtoObj()) == null)
        {
          cmonLog.errorLog(className, "checkAndUpdateToken", "", "", "Not able to get token for GCP account = " + gcpObj);
          return false;
        }
      }
      cmonLog.debugLog(className, "checkAndUpdateToken", "", "", "Token updated successfully.");
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "checkAndUpdateToken", "", "", "Exception occur while updating token. Exception = ", e);
      return false;
    }
  }

  /**
   * @return true - if gcp servie account list is created. false - if Exception occur.
   */
  private boolean getAndSetGCPServiceAccount()
  {
    try
    {
      cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Method called.");
      File controllerDirectoryFile = null;

      controllerDirectoryFile = new File(controllerPath);
      // Files are never accepted as the account path; only a directory of service account files
      // is.
      if (!(controllerDirectoryFile.isDirectory()))
      {
        cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Configured GCP service account path is not a directory. GCP service account path must be a directory path. Configured path = " + controllerDirectoryFile.getAbsolutePath());
        return false;
      }

      // Fast path, with the shared maps read under the lock: when this path has a cached timestamp and the directory is not
      // newer, the shared list is reused. A directory's timestamp changes when entries are added,
      // removed or renamed, so only those changes trigger a rebuild.
      boolean isUpToDate;
      List<GCPServiceAccountManager> sharedList;
      synchronized (globalControllerGCPDirectoryModifiedMap)
      {
        Long cachedModifiedTime = globalControllerGCPDirectoryModifiedMap.get(controllerPath);
        // Cached 1000 and directory lastModified 1000 mean up to date; a directory lastModified of
        // 1200 means rebuild. When this is true the cached time is non-null, and since time and
        // list are stored together, sharedList is non-null as well.
        isUpToDate = cachedModifiedTime != null && controllerDirectoryFile.lastModified() <= cachedModifiedTime;
        sharedList = globalGcpAccountMap.get(controllerPath);
      }
      if (isUpToDate)
      {
        // The local list is filled here on the first sample and again whenever the shared list has
        // been rebuilt; otherwise the same clones are kept.
        if (gcpAccountList.size() == 0 || sharedList != clonedGlobalList) // Local list not yet populated or out of date
        {
          cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP account list is empty. Going to clone global GCP account map to local GCP account list.");
          gcpAccountList.clear();
          for (GCPServiceAccountManager gcpObj : sharedList)
          {
            // Each instance clones the managers and binds the clones to itself, so tasks run on
            // this monitor's copies and the shared originals are not bound to any one monitor.
            GCPServiceAccountManager clonedGcpObj = (GCPServiceAccountManager) gcpObj.clone();
            clonedGcpObj.setCm_gcp_extended_monitor_obj(this);
            gcpAccountList.add(clonedGcpObj);
          }
          clonedGlobalList = sharedList;
        }
      }      
      else // If controller is not present in map or directory has been modified
      {
        // Checked again under the lock because another instance may have rebuilt the list since
        // the unlocked decision above; only the first instance rebuilds.
        synchronized (globalControllerGCPDirectoryModifiedMap)
        {
          cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Successufully lock acquired on globalControllerGCPDirectoryModifiedMap.");

          if (globalControllerGCPDirectoryModifiedMap.get(controllerPath) == null || controllerDirectoryFile.lastModified() > globalControllerGCPDirectoryModifiedMap.get(controllerPath)) // Need to refresh
          {
            List<GCPServiceAccountManager> tempGCPList = new ArrayList<GCPServiceAccountManager>();
            List<GCPServiceAccountManager> accountList = null;

            // The previous list is searched by absolute file path so that existing managers, and
            // the tokens they hold, are reused.
            if (globalGcpAccountMap.get(controllerPath) == null)
            {
              cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "controller name " + controllerName + " not present in global GCP account map.");
              accountList = new ArrayList<>();
            }
            else
            {
              accountList = globalGcpAccountMap.get(controllerPath);
              cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP service account details list = " + accountList);
            }

            cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Going to iterate over each file in gcp service account directory path.");
            /* Iterate over files of the service account directory */
            for (File gcpFile : controllerDirectoryFile.listFiles())
            {
              // Subdirectories are skipped; only plain files are read.
              if (!gcpFile.isDirectory())
              {
                String projectId = null;
                try
                {
                  // A file counts only if it is JSON with a project_id field; any read or parse
                  // failure skips it.
                  projectId = JsonPath.read(gcpFile, "$.project_id");
                  cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Project id for service account file " + gcpFile.getName() + " is " + projectId);
                }
                catch (Exception ex)
                {
                  cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Service account file " + gcpFile.getName() + " is not a valid GCP service account file. Hence checking for next file.");
                  continue;
                }

                boolean isFoundinList = false;
                for (GCPServiceAccountManager existingAccountObj : accountList)
                {
                  if (existingAccountObj.getServiceAccountFilePath().equals(gcpFile.getAbsolutePath()))
                  {
                    // If account file is modified
                    if (gcpFile.lastModified() > existingAccountObj.getLastModifiedTime())
                    {
                      cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "GCP service account file modified is " + gcpFile.getName());
                      existingAccountObj.setLastModifiedTime(gcpFile.lastModified());
                      // Generate token.
                      if (GCPTokenGenerator.getToken(existingAccountObj.getServiceAccountFilePath(), false, existingAccountObj.getGcpTokenDtoObj()) == null)
                      {
                        cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Not able to get token for gcp service account file " + gcpFile.getName() + ". Please check your service account file.");
                        // This continue advances the loop over existing accounts, not over files.
                        // The file stays unmatched and falls through to the first-time branch
                        // below, which tries again with a new TokenDto.
                        continue;
                      }
                    }

                    // Unchanged or freshly refreshed managers carry over into the new list.
                    tempGCPList.add(existingAccountObj);
                    isFoundinList = true;
                    break;
                  }
                }

                if (!isFoundinList)
                {
                  cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Going to check and add service account for the first time. Service account file is " + gcpFile.getName());
                  /* Instead of blindly adding new entries to account list, check whether 
                     we can create a token by this service account file 
                   * if yes then add service account file to account list
                   * otherwise discard the same
                   */
                  TokenDto gcpTokenDtorObj = new TokenDto();
                  // Generate token.
                  if (GCPTokenGenerator.getToken(gcpFile.getAbsolutePath(), false, gcpTokenDtorObj) == null)
                  {
                    cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Not able to get token for gcp service account file " + gcpFile.getName() + ". Please check your service account file.");
                    continue;
                  }

                  GCPServiceAccountManager gcpObj = new GCPServiceAccountManager();
                  gcpObj.setServiceAccountFilePath(gcpFile.getAbsolutePath());
                  gcpObj.setGcpTokenDtoObj(gcpTokenDtorObj);
                  gcpObj.setLastModifiedTime(gcpFile.lastModified());
                  gcpObj.setCmonLog(cmonLog);
                  gcpObj.setProjectId(projectId);

                  // Add service account file object
                  tempGCPList.add(gcpObj);
                }
              }
              else
                cmonLog.errorLog(className, "getAndSetGCPServiceAccount", "", "", "Configured file " + gcpFile.getName() + " is a directory so going to check next file.");
            } /* End loop*/

            // The list is replaced, not merged, so accounts whose files have gone drop out. The
            // directory time is stored with it, and that time governs the next fast-path check.
            globalGcpAccountMap.put(controllerPath, tempGCPList);
            globalControllerGCPDirectoryModifiedMap.put(controllerPath, controllerDirectoryFile.lastModified());
          }
          // Read under the lock so the cloning below uses the list that was current at that point,
          // whether this instance rebuilt it or another did.
          sharedList = globalGcpAccountMap.get(controllerPath);
        } /* End Sync Block*/

        // Copy list from global gcp account to local gcp account
        gcpAccountList.clear();
        cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Going to clone global GCP account map to local GCP account list.");
        for (GCPServiceAccountManager gcpObj : sharedList)
        {
          GCPServiceAccountManager clonedGcpObj = (GCPServiceAccountManager) gcpObj.clone();
          clonedGcpObj.setCm_gcp_extended_monitor_obj(this);
          gcpAccountList.add(clonedGcpObj);
        }
        clonedGlobalList = sharedList;
      }

      cmonLog.debugLog(className, "getAndSetGCPServiceAccount", "", "", "Local GCP Account List = " + gcpAccountList);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetGCPServiceAccount", "", "", "Exception occur while getting GCP service account. Exception = ", e);
      return false;
    }

    return true;
  }

  @Override
  public void usage(String msg)
  {
    // Reports the full option list as a critical event, then closes the monitor; every validation
    // failure in parseOption ends here.
    logEvent("Critical", "Usage - java " + className + " -S/--<statsName>, -s/--<monName>, -b/--<url>, -D/--<isDebug>," + "-d/--<delayTime>, -A/--<serviceAccFile>, -i/--<interval>, -y/--<monConfig>");
    closeMonitor();
  }

  protected void doHandShake()
  {
    // Delegates to the base class SSL handshake.
    doSslHandshake(); // Do handshake with client.
  }

  public static void main(String[] args)
  {
    // Standalone entry point. isFromMain keeps the sampling loop running without a parameters
    // object, and output goes to standard output.
    cm_gcp_extended_monitor gcp = new cm_gcp_extended_monitor(); // Creating object.
    gcp.isFromMain = true;
    gcp.outToClient = new java.io.DataOutputStream(System.out);
    if (!gcp.parseOption(args)) return;

    gcp.runOnce();
  }
}
