/*
 * Samples container metrics for Cloud Foundry style apps: it runs a configured command, parses the
 * output into per-vector metric models, and writes one line per vector to the client stream or
 * stdout. parseOption builds the CloudFoundaryConfiguration, so it must run before runOnce, which
 * loops once per interval. Each pass fills vectorMap through CFGenericContainerParser and calls
 * createAndSendData, which prints each vector against its previous model from preVectorMap.
 * delVectorFromSample then sends NaN rows and DELETE_VECTOR lines for vectors that stopped
 * reporting. Sequence IDs in vecSeqIdMap, miss counts in delVectorMap and app names in
 * handleVsAppName carry over from sample to sample, while vectorMap is cleared every pass.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import com.google.gson.Gson;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import monitor.common.CmonLog;

/**
 * Fields such as server, executor, outToClient, interval, vectorPrefix, currRetry,
 * maxRetryConnection and isFromMain are not declared here and come from cm_http_monitor_ex. They
 * are set by the constructors, startMonitor, main and parseOption before runOnce reads them.
 */
public class cm_cloud_foundary_ex_stats extends cm_http_monitor_ex implements Monitor {

  private String className = "cm_cloud_foundary_ex_stats";
  /**
   * Set to the client socket stream in startMonitor, or to System.out in main. It is used only as
   * the base of outToClient.
   */
  private OutputStream os = null;

  /**
   * Stays null until parseOption creates it. runOnce, createAndSendData and delVectorFromSample
   * all call it without a null check, so parseOption has to run first.
   */
  private CloudFoundaryConfiguration configuration = null;
  /**
   * Holds the current sample, keyed by vector key, and parseAndSetData fills it. The part of the
   * key before the first ">" is the handle used for app-name, tag and limit lookups. runOnce
   * clears it at the end of every pass, so delVectorFromSample treats a missing key as a vector
   * that did not report.
   */
  private HashMap<String, CFModel> vectorMap = new HashMap<String, CFModel>();
  /**
   * Holds the last model sent for each key. printResult receives it as the previous value, and in
   * ALL mode it supplies the CPU and memory limits. This class only adds to it, so an entry
   * outlives a deleted vector.
   */
  private HashMap<String, CFModel> preVectorMap = new HashMap<String, CFModel>();

  private StringBuffer fixedDelVecStr = new StringBuffer();
  /**
   * Maps a vector key to the numeric ID it got on first appearance. An entry means the full name
   * has already been announced, so later lines send only the ID. It is removed after the key is
   * listed in a DELETE_VECTOR line.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  /**
   * Counts the consecutive samples in which a known key was absent. createAndSendData removes the
   * key when it reports again. A value of 0 after a delete marks the key for removal from
   * vecSeqIdMap.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * Filled by updateAndGetAppNameMap. The entry is removed together with the vector's ID when its
   * delete line is sent.
   */
  private HashMap<String, String> handleVsAppName = new HashMap<String, String>();  // Map to store GUID with AppName
  /**
   * Each handle's tags are kept sorted by TreeMap, so the Gson JSON sent with a new vector has a
   * stable key order.
   */
  private Map<String, TreeMap<String, String>> handleVsTagsMap = new HashMap<String, TreeMap<String, String>>();

  /**
   * The next ID to hand out. It only grows, so a vector that is deleted and later returns gets a
   * new ID.
   */
  private int vecSeqID = 0;
  /**
   * Reset for every vector inside createAndSendData. It is true only when the key had no ID yet,
   * and that selects the long "id:name|" line format over "id|".
   */
  private boolean isFirstSample = true;
  private String tierName;
  private String serverName;
  private String monVectorName;

  private String strVectorSeparator = ">";
  private CFGenericContainerParser genericContainerParser;
  /**
   * When dummyData is set, runOnce parses a fixed handle list instead of running the container
   * command. When enableTags is set, tag JSON is added to the announcement line of each new
   * vector.
   */
  public static boolean dummyData = false, enableTags = false;
  
  private MonParameters monParam = null;

  /**
   * Used by main. No MonParameters are available, so monParam and monVectorName stay null and
   * runOnce keeps looping only because main sets isFromMain.
   */
  public cm_cloud_foundary_ex_stats() {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Used when the monitor is driven over a client socket. startMonitor later wraps that socket's
   * output stream in outToClient.
   */
  public cm_cloud_foundary_ex_stats(Server server) {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    monVectorName = server.monParameters.getVectorName();
    monParam = server.monParameters;
    setLogger(cmonLog);
  }

  /**
   * Used when the monitor runs under a MonitorExecutor. startMonitor then creates no socket stream
   * and takes its arguments from the executor's parameters.
   */
  public cm_cloud_foundary_ex_stats(MonitorExecutor executor) {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    monVectorName = executor.getMonParameters().getVectorName();
    monParam = executor.getMonParameters();
    setLogger(cmonLog);
  }

  /**
   * Picks the argument string and output stream from whichever of server or executor was given,
   * parses the options, then blocks in runOnce for the life of the monitor. An exception on the
   * way reports ERR_E309 and closes the monitor.
   */
  public void startMonitor() {
    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

    try {
      String cmdArgs = null;

      if (server != null) {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");

        os = server.clientSocket.getOutputStream();

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");

        outToClient = new DataOutputStream(os);

        cmdArgs = server.monParameters.cmdArgs;
      }
      else {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // The single argument string is split into an array for Getopt. If parsing fails, the method
      // returns without sampling, and no close is done here.
      if (!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
        return;
      }

      runOnce();
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
      closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
    }
  }

  /**
   * Logs the given reason and the option summary as Critical events, then calls closeMonitor.
   * Control returns to the caller afterwards.
   */
  public void usage(String message) {
    logEvent("Critical", message);

    logEvent("Critical", "Usage - java " + className + " -c/--cmd <containerCmd>, -s/--containerCmd <containerStatsCmd>, -X/--vecPrefix <vectorHierarchyPrefix> "
                + "-y/--monConfig <standalone>, -R/--respType <responseType>, -d/--vecPersistCount <deleteVectorcount>, -l/--debugLevel <debugLevel>, "
                + "-z/--logsFileSize <logFileSize>, -g/--logsErrDumpTime <errorTime>, -i/--interval <interval>, -r/--maxRetryCount <retryCount>, "
                + "-C/--clientId <clientId>, -S/--clientSecret <clientSecret>, -U/--user <user>, -P/--pwd <pwd>, "
                + "-k/--statsType <statsType>, -n/--conNetIdCmd <conNetIdCmd>, -a/--url <url>, -t/--tokenUrl <tokenUrl>, -z/--cluster <cluster>");
    closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
  }

  /**
   * Resolves the tier and server names once, then repeats sample, send and sleep while the loop
   * condition holds. Failed fetches or parses raise the retry count through getAndCheckRetry, and
   * a successful send resets it to 0. Any exception leaves the loop and closes the monitor.
   */
  public void runOnce() {
    boolean isSent = false;
    long startTime = 0;
    String response = null;
    long sleepInterval = 0, timeTakenInPocessing = 0;

    try {
      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

      // One parser per runOnce call, built after parseOption so it holds the filled configuration.
      genericContainerParser = new CFGenericContainerParser(cmonLog, cmonUtils, configuration, this);

      // With a vector name of "TierA>host1" the tier becomes "TierA". A null or empty name gives
      // "DefaultTier".
      if (monVectorName == null || monVectorName.equalsIgnoreCase("")) {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");

        tierName = "DefaultTier";
      }
      else {
        tierName = monVectorName.split(">")[0];

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting tier name = " + tierName);
      }
      
      // A -z cluster name replaces whichever tier name was chosen above.
      if(configuration.getClustername()  != null)
        tierName = configuration.getClustername();

      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Tier name = " + tierName);

      // The server name is taken from the first non-empty of three sources: the CAV_HOST_NAME
      // environment variable, the second ">" segment of the vector name, or the machine host name.
      serverName = System.getenv("CAV_HOST_NAME");

      if (serverName == null || serverName.equalsIgnoreCase("")) {
        if (monVectorName != null && monVectorName.split(">").length > 1) {
          // Reached only when CAV_HOST_NAME is unset. A vector name without ">" falls back to the
          // host name.
          serverName = monVectorName.split(">")[1];

          cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting server name = " + serverName);
        }
      }

      if (serverName == null || serverName.equalsIgnoreCase("")) {
        serverName = cmonUtils.getHostName("HOST");

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Environment name is null or blank so setting server host name (" + serverName + ") as server name.");
      }

      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Server name = " + serverName);

      // Under a server or executor the loop ends when monParam is interrupted. From main,
      // isFromMain keeps the condition true, so only an exception or closeMonitor stops it.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        startTime = System.currentTimeMillis();

        // Closes the monitor once the test run is over. The rest of this pass still runs, and the
        // loop condition is checked again afterwards.
        if (isTestOver()) {
          String errorMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";

          Utils.logErrorMsg(className, outToClient, "ERR_E296", errorMsg, executor, cmonLog);

          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");

          closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
        }

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to run container command = " + configuration.getContainerCmd());

        // A missing container command cannot produce samples, so the monitor is closed instead of
        // retried.
        if (configuration.getContainerCmd() != null && !configuration.getContainerCmd().equals("")) {
          response = null;

          if (dummyData)
            response =  "{\"Handles\":[\"15fa3033-bcc2-400b-6b54-b7ac\",\"16e54b1e-1a20-4600-73af-9fb7\",\"3f69c647-b345-414a-6c51-fcbe\"," +
                        "\"53b1b55b-26d2-4cf5-7be2-25d2\",\"576bf559-40cb-42d2-6a42-8663\",\"5836f7c2-11ff-4236-420f-0643\",\"718c5e39-2eaf-461f-7bcc-b834\"," +
                        "\"751eb41a-9394-4593-49d6-dd4c\",\"8af5476d-64ab-47ea-45de-cb0b\",\"9501a5e3-8752-4fba-5949-8dfd\",\"9de4a5f4-1f58-4429-5e01-2824\"," +
                        "\"a459f156-a644-4056-6d3c-12de\",\"ae7ddca7-85ba-4dde-59b4-2db2\",\"c2335aad-9caf-4084-6258-0429\",\"d819d1ad-da5d-4d90-6f84-4d68\"," +
                        "\"e1dbd1b7-460d-4e74-598e-0a00\",\"eb93f643-c09d-410b-5acf-4c84\"]}";
          else
            response = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);

          // Empty output, or output starting with the page-not-found message, counts as a failed
          // attempt.
          if (response == null || response.equals("") || response.startsWith("\"message\":\"page not found\"")) {
            cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
            // getAndCheckRetry sees the count before this attempt is added. With
            // maxRetryConnection 3 and currRetry starting at 0, the fourth failure in a row sees 3
            // and, with no executor, closes the monitor.
            currRetry = getAndCheckRetry();
            currRetry++;
          }
          else {
            if (cmonLog.debugLevel > CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Response got successfully for the command = " + configuration.getContainerCmd());
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Response = " + response);
            }

            // Turns the raw command output into a map that parseAndSetData expands into vector
            // models.
            HashMap<String, String> containerMap = genericContainerParser.parseContainerResponse(response);

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "runOnce", "", "", "containerMap = " + containerMap);

            if (containerMap.isEmpty() || containerMap == null) {
              if (containerMap.isEmpty())
                cmonLog.errorLog(className, "runOnce", "", "", "No container is running.");
              else
                cmonLog.errorLog(className, "runOnce", "", "", "Error is parsing container response.");

              Utils.logErrorMsg(className, outToClient, "ERR_E296", "Error is parsing container response or empty container", executor, cmonLog);

              currRetry = getAndCheckRetry();
              currRetry++;
            }
            else {
              // Fills vectorMap in place. A false result counts as a failed attempt, just like
              // empty output.
              boolean status = genericContainerParser.parseAndSetData(containerMap, vectorMap);

              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLogAlways(className, "runOnce", "", "", "vectorMap = " + vectorMap);

              if (!status) {
                cmonLog.errorLog(className, "runOnce", "", "", "VectorMap not filled successfully. Hence retrying.");
                currRetry = getAndCheckRetry();
                currRetry++;
              }
              else {
                // A send failure closes the monitor instead of retrying. Success clears the retry
                // count, so only consecutive failures add up toward the limit.
                isSent = createAndSendData(); //Calling method to print data

                if (!isSent) { // if data is not sent, the close the monitr
                  cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");

                  Utils.logErrorMsg(className, outToClient, "ERR_E278", "Error in sending data. so closing monitor.", executor, cmonLog);

                  closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
                }
                else { // If data written succesfully then set currRetry Variable to 0
                  if (cmonLog.debugLevel > CmonLog.INFO)
                    cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Data set successfully.");

                  currRetry = 0;
                }
              }
            }
          }
        }
        else {
          cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");

          Utils.logErrorMsg(className, outToClient, "ERR_E168", "Container command is blank or null, so closing monitor", executor, cmonLog);

          closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
        }

        //////////////////// Computing Time taken in Processing sample to adjust interval time /////////////////
        timeTakenInPocessing = System.currentTimeMillis() - startTime; // compuing time taken in create and send data method

        // Sleep time is the interval less the time spent on this pass. With interval 10000 ms and
        // 2500 ms of work the monitor sleeps 7500 ms. With 12000 ms of work the result is below 1
        // and the next pass starts at once.
        sleepInterval = interval;

        if (timeTakenInPocessing > 0) {
          sleepInterval = interval - timeTakenInPocessing; // reducing sleep time by the time taken in processing

          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInPocessing + ", sleep interval = " + sleepInterval);

          // Work took the whole interval or longer: the next sample starts at once. The map is
          // cleared first, so that sample is parsed into an empty map.
          if (sleepInterval < 1) {
            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenInPocessing + " is more then or equal inteval, so monitor continue to next sample.");
            
            vectorMap.clear();
            continue;
          }
        }

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");


        // Clearing here, after the send, keeps the next parse from mixing with this sample.
        // preVectorMap still holds these models as the previous values.
        vectorMap.clear(); // Clearing the vector map after having printed the data

        // An interrupt during the sleep throws and reaches the catch below, which closes the
        // monitor.
        Thread.sleep(sleepInterval); // waiting for sleep interval for next sample
      }
    }
    catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given command.");
      closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
    }
  }

  /**
   * Writes one line per vector in vectorMap, then runs the delete and NaN handling. When more than
   * one sample is configured, the output is framed by SAMPLE_BEGIN and SAMPLE_END. The finally
   * block sends SAMPLE_END even after an exception, and an exception makes the result false.
   */
  public boolean createAndSendData() {
    boolean bStatus = true;

    try {

      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      for (String keyVec : vectorMap.keySet()) {
        // The handle is the part of the key before the first ">", for example "h1" for "h1>web".
        String key = keyVec.split(">")[0];
        CFModel prevModel = preVectorMap.get(keyVec);

        // A vector seen for the first time in ALL mode gets its CPU and memory limits and core
        // count from the parser. Later samples copy them from the previous model further down.
        if (prevModel == null && configuration.getStatsType().equalsIgnoreCase("ALL"))
          genericContainerParser.setLimitsAndCores(key, (CFMetricModel)vectorMap.get(keyVec));

        // Resolves the app name for the handle and records it, with its tags, in the two maps. A
        // null name skips the vector entirely: no ID, no line, and no entry in preVectorMap.
        String appName = genericContainerParser.updateAndGetAppNameMap(key, handleVsAppName, serverName, handleVsTagsMap);

        if (appName == null) {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "checkAndUpdateAppMap", "", "", "Getting app-name null. Hence setting default app name as [default].");

          continue;
        }

        isFirstSample = false;

        StringBuffer dataString = new StringBuffer();

        //////// Adding Vector in Vector Map After checking the vector is already present or is a new one /////////

        if (vecSeqIdMap.get(keyVec) == null) {
          // Post-increment, so the first vector gets ID 0 and the next gets 1.
          vecSeqIdMap.put(keyVec, vecSeqID++);
          isFirstSample = true;
        }

        // removing from delete vector if key is present because it will have only that handle data which is alive
        // otherwise vector will be deleted from tree
        if (delVectorMap.get(keyVec) != null)
          delVectorMap.remove(keyVec);

        CFModel currModel = vectorMap.get(keyVec);
        // Limits are carried forward from the previous model, so only a vector's first sample asks
        // the parser for them.
        if (prevModel != null && configuration.getStatsType().equalsIgnoreCase("ALL")) {
          double limitCpu = ((CFMetricModel)prevModel).getLimitCpu();
          double limitMemory = ((CFMetricModel)prevModel).getLimitMemory();
          double cpuCore = ((CFMetricModel)prevModel).getCpuCore();
          ((CFMetricModel)currModel).setLimitCpu(limitCpu);
          ((CFMetricModel)currModel).setLimitMemory(limitMemory);
          ((CFMetricModel)currModel).setCpuCore(cpuCore);

          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Setting cpuLimit, memoryLimit and cpuCore in currModel from prevModel. cpuLimit= " + limitCpu + ", memoryLimit=" + limitMemory + ", cpuCore =" + cpuCore);
        }

        String tagsJson = "";

        // Tag JSON ends with "|" so it sits as its own field before the metrics. It is added only
        // on announcement lines.
        if (handleVsTagsMap.get(key) != null && enableTags) {
          Gson gson = new Gson();
          tagsJson = gson.toJson(handleVsTagsMap.get(key)) + "|";
        }

        // Ordinary vectors with ID 5, app "shop" and key "h1>web" print "5:shop>h1>web|<metrics>"
        // on first sight, or "5:P>shop>h1>web|..." with prefix P. Later samples print
        // "5|<metrics>".
        if (!keyVec.equals("fixed")) {
          if (isFirstSample) {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
              dataString.append(vecSeqIdMap.get(keyVec) + ":" + appName + strVectorSeparator + keyVec + "|" + tagsJson + vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
            else
              dataString.append(vecSeqIdMap.get(keyVec) + ":" + vectorPrefix + strVectorSeparator + appName + strVectorSeparator + keyVec + "|" + tagsJson + vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
          }
          else
            dataString.append(vecSeqIdMap.get(keyVec) + "|" + vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
        }
        else { // fixed vector condition
          // The "fixed" key is named tier>server>prefix and carries an ID only when a prefix is
          // set. Without a prefix, only the metric values are printed.
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
            if (isFirstSample) {
              dataString.append(vecSeqIdMap.get(keyVec) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + "|" + tagsJson + vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
            }
            else
              dataString.append(vecSeqIdMap.get(keyVec) + "|" + vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
          }
          else
            dataString.append( vectorMap.get(keyVec).printResult(prevModel, interval) + "\n");
        }

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Sending Data = " + dataString.toString());

        if (dataString == null && dataString.toString() == "")
          continue;

        // The model becomes the previous one only after its line is sent, so a send that throws
        // leaves the old previous model in place.
        sendData(dataString.toString());
        preVectorMap.put(keyVec, currModel);

        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "createAndSendData", "", "", "prev Model = " + prevModel);
      }

      // A failed delete pass makes the whole sample count as failed, and runOnce then closes the
      // monitor.
      if (!delVectorFromSample()) {
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        bStatus = false;
      }

      // This return still runs the finally block, so SAMPLE_END follows the delete lines.
      return bStatus;
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
      bStatus = false;
    }
    finally {
      try {
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }

    return bStatus;
  }

  /**
   * Gives the NaN metric row whose shape matches the configured stats type. Types other than ALL,
   * IO and DISK give null.
   */
  private String getNanResult(String statsType) {
    if (statsType.equalsIgnoreCase("ALL"))
      return CFMetricModel.printNaNResult();
    else if (statsType.equalsIgnoreCase("IO"))
      return CloudFoundryIOModel.printNaNResult();
    else if (statsType.equalsIgnoreCase("DISK"))
      return CLoudFoundryDIskModel.printNaNResult();

    return null;
  }

  /**
   * Walks every vector that has an ID. A vector absent from vectorMap gets a NaN row with its ID,
   * so its series keeps a value for this sample. Misses are counted, and once a vector is due for
   * deletion its full name goes into one DELETE_VECTOR line, after which its ID and app name are
   * dropped.
   */
  public boolean delVectorFromSample() {
    try {
      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Method called.");

      StringBuffer delVecStr = new StringBuffer();
      StringBuffer delVec = new StringBuffer();

      for (String keyVec : vecSeqIdMap.keySet()) {
        StringBuffer str = new StringBuffer();

        // The method returns as soon as it meets the "fixed" key. Keys visited after it in the
        // map's order get no NaN or delete handling in that call.
        if (keyVec.equalsIgnoreCase("fixed")) {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");

          return true;
        }

        if (vectorMap.get(keyVec) == null)
          str.append(vecSeqIdMap.get(keyVec) + "|" + getNanResult(configuration.getStatsType()) + "\n");

        if (str.toString() != null && !str.toString().equals("")) {
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + str.toString());

          sendData(str.toString());
        }

        // With a count of 3, a vector missing three samples in a row gets counts 1, 2 and 3. At 3
        // it is listed for deletion and its count is reset to 0. A NaN row is still sent on each
        // of those misses.
        if (configuration.getDelVectorOccurenceCount() > 0) {
          if (vectorMap.get(keyVec) == null) {
            if (delVectorMap.get(keyVec) == null)
              delVectorMap.put(keyVec, 1);
            else
              delVectorMap.put(keyVec, delVectorMap.get(keyVec) + 1);
          }

          if (delVectorMap.get(keyVec) != null && delVectorMap.get(keyVec) == configuration.getDelVectorOccurenceCount()) {
            // The delete name is built as tier>server>[prefix>]app>key, with the app name looked
            // up by handle before handleVsAppName loses it below.
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
            delVecStr.append(vecSeqIdMap.get(keyVec) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + handleVsAppName.get(keyVec.split(">")[0]) + strVectorSeparator+keyVec + " ");
            else
              delVecStr.append(vecSeqIdMap.get(keyVec) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + handleVsAppName.get(keyVec.split(">")[0]) + strVectorSeparator+keyVec + " ");

            delVectorMap.put(keyVec, 0);
          }
        }
        else {
          // With no positive count set, a vector is listed for deletion on its first miss.
          if (vectorMap.get(keyVec) == null) {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
              delVecStr.append(vecSeqIdMap.get(keyVec) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + handleVsAppName.get(keyVec.split(">")[0]) + strVectorSeparator+keyVec + " ");
            else
              delVecStr.append(vecSeqIdMap.get(keyVec) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator+handleVsAppName.get(keyVec.split(">")[0]) + strVectorSeparator+keyVec + " ");

            delVectorMap.put(keyVec, 0);
          }
        }
      }

      // Entries are separated by spaces, and trim drops the trailing one, for example
      // "3:TierA>host1>shop>h1>web 7:...".
      delVec.append(delVecStr.toString().trim());

      if (!delVec.toString().equals("")) {
        if (cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + delVec.toString());

        sendData("DELETE_VECTOR|" + delVec.toString() + "\n");

        //Deleting deleted container info from vecSeqIdMap
        for (String keyVec : delVectorMap.keySet()) {
          if (vecSeqIdMap.get(keyVec) != null && delVectorMap.get(keyVec).intValue() == 0) {
            vecSeqIdMap.remove(keyVec);
            handleVsAppName.remove(keyVec.split(">")[0]);
          }
        }
      }

      return true;
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception occured. Exception =", e);

      return false;
    }
  }

  /**
   * Decides, from the count of earlier failures, whether to close or keep retrying, and returns
   * currRetry unchanged for the caller to increment. Without an executor, reaching the limit
   * exactly closes the monitor. With an executor, the monitor keeps retrying past the limit. Below
   * the limit, every failure after the first runs delVectorFromSample.
   */
  private int getAndCheckRetry() {

    if (currRetry >= maxRetryConnection) {
      if (currRetry == maxRetryConnection && executor == null) {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";

        Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);

        closeMonitor(); // calling closeMonitorMethod to dump logs and stop thread
      }
      else {
        logEvent("Critical",
                "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
      }
    }
    else {
      logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry);

      if (currRetry > 0) {
        // vectorMap is usually empty on a failed pass because runOnce cleared it, so every known
        // vector gets a NaN row and one more miss toward deletion.
        if (!delVectorFromSample())
          cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
      }
    }

    return currRetry;
  }

  /**
   * Builds a new configuration from the arguments and checks the mandatory and exclusive options.
   * Each isXSet flag is passed to getAndCheckOptArg and set after that option's first use. It
   * returns false only when an exception escapes. Rule failures are reported through usage
   * instead.
   */
  public boolean parseOption(String args[]) {
    configuration  = new CloudFoundaryConfiguration();

    // The debug level is set here before any option is read, so the logging in this method is
    // gated by this level unless -D or -l changes it.
    cmonLog.debugLevel = CmonLog.TRACE;

    try {
      boolean isContainerCmdSet = false, isContainerStatsCmdSet = false, isDiskCmdSet = false;
      boolean isIOCmdSet = false, isAppNameAPI = false, isTokenURLSet = false, isClientIdSet = false;
      boolean isClientSecretSet = false, isTokenUsrSet = false, isTokenPwdSet = false, isVecPrefixSet = false;
      boolean isIntervalSet = false, isRetrySet = false, isDelVecCountSet = false;
      int c = 0;
      boolean isClusterSet = false, isStatsType = false;

      // The 19 long options each mirror one short letter in the option string below.
      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c'); //-c or --cmd
      longopts[1] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's'); //-s or --containerCmd
      longopts[2] = new LongOpt("ioCmd", LongOpt.REQUIRED_ARGUMENT, null, 'I'); //-I or --ioCmd
      longopts[3] = new LongOpt("conDiskCmd", LongOpt.REQUIRED_ARGUMENT, null, 'p'); //-p or --conDiskCmd
      longopts[4] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'); //-X or --vecPrefix
      longopts[5] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y'); //-y or --monConfig
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'); //-i or --interval
      longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'); //-r or --maxRetryCount
      longopts[8] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd'); //-d or --vecPersistCount
      longopts[9] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'); //-D or --isDebug
      longopts[10] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l'); //-l or --debugLevel
      longopts[11] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'C'); //-C or --clientId
      longopts[12] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'S'); //-S or --clientSecret
      longopts[13] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'U'); //-U or --tokenUser
      longopts[14] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P'); //-P or --tokenPwd
      longopts[15] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'a'); //-a or --url
      longopts[16] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't'); //-t or --tokenUrl
      longopts[17] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'z'); //-z or --cluster
      longopts[18] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'k'); //-k or --statsType

      // A letter followed by ":" needs an argument. D stands alone as a plain flag.
      Getopt g = new Getopt(className, args, "c:s:I:p:X:y:i:r:d:l:C:S:U:P:a:t:z:k:D", longopts);
      // With error printing off, Getopt returns '?' for unknown options, and the switch logs and
      // skips them.
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1)
        switch (c) {
          case 'c':
            configuration.setContainerCmd(getAndCheckOptArg(isContainerCmdSet, c, g));
            isContainerCmdSet = true;

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ContainerCmd = " + configuration.getContainerCmd());

            break;

          case 's':
            //Always encode the URL and then use it.
            configuration.setContainersStatsCmd(URLDecoder.decode(getAndCheckOptArg(isContainerStatsCmdSet, c, g), "UTF-8"));
            isContainerStatsCmdSet = true;

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ContainersStatsCmd = " + configuration.getContainersStatsCmd());

            break;

          case 'I':
            configuration.setIoCmd(getAndCheckOptArg(isIOCmdSet, c, g));
            isIOCmdSet = true;

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ioCmd = " + configuration.getNetworkIdCmd());

            break;

          case 'p':
            configuration.setDiskCmd(getAndCheckOptArg(isDiskCmdSet, c, g));
            isDiskCmdSet = true;

            if (cmonLog.debugLevel > CmonLog.INFO) 
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting diskCmd = " + configuration.getNetworkIdCmd());

            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefixSet, c, g);

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);

            // NOPREFIX, in any case, becomes an empty prefix, which createAndSendData treats the
            // same as no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";

            break;

          case 'i':
            try {
              // If validation throws, interval keeps its previous value and the flag stays unset.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, c, g));

              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);

              isIntervalSet = true;
            }
            catch (Exception exception) {
              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }

            break;

          case 'r':
            try {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isRetrySet, c, g));
              isRetrySet = true;

              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
            }
            catch (Exception exception) {
              if (cmonLog.debugLevel > CmonLog.INFO)
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }

            break;

          case 'd':
            // Unlike -i and -r, a non-numeric value here is not caught locally. The exception
            // reaches the outer catch and parseOption returns false.
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(isDelVecCountSet, c, g)));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting delete vector count = " + configuration.getDelVectorOccurenceCount());

            isDelVecCountSet = true;

            break;

          case 'D':
            // Forces debug level 4 and records the debug flag in the monitor config.
            cmonLog.debugLevel = 4;
            cmonConfig.addConfigParam("debugFlag", "on");

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");

            break;

          case 'a':
            configuration.setAppNameAPI(getAndCheckOptArg(isAppNameAPI, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting AppNameAPI = " + configuration.getAppNameAPI());

            isAppNameAPI = true;

            break;

          case 't':
            configuration.setTokenURL(getAndCheckOptArg(isTokenURLSet, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting TokenURL = " + configuration.getTokenURL());

            isTokenURLSet = true;

            break;

          case 'C':
            configuration.setClientId(getAndCheckOptArg(isClientIdSet, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientId = " + configuration.getClientId());

            isClientIdSet = true;

            break;

          case 'S':
            configuration.setClientSecret(getAndCheckOptArg(isClientSecretSet, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientSecret.");

            isClientSecretSet = true;

            break;

          case 'U':
            configuration.setTokenUsr(getAndCheckOptArg(isTokenUsrSet, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL token user name = " + configuration.getTokenUsr());

            isTokenUsrSet = true;

            break;

          case 'P':
            // The password argument is passed through cmonUtils.decryptText before it is stored.
            configuration.setTokenPwd(cmonUtils.decryptText(getAndCheckOptArg(isTokenPwdSet, c, g)));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL token pwd.");

            isTokenPwdSet = true;

            break;

          case 'z':
            configuration.setClustername(getAndCheckOptArg(isClusterSet, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting CLusterName = " + configuration.getClustername());

            isClusterSet = true;

            break;
          case 'k':
            configuration.setStatsType(getAndCheckOptArg(isStatsType, c, g));

            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting statsType = " + configuration.getStatsType());

            isStatsType = true;

            break;
          case '?':
            if (cmonLog.debugLevel > CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());

            break;
        }

      // The stats type is required and must be ALL, IO or DISK in any case, because getNanResult
      // and the model casts depend on it.
      if (!isStatsType) {
        Utils.logErrorMsg(className, outToClient, "ERR_E310", "Mandatory option [-k <statsType>] is missing", executor, cmonLog);
        usage("Mandatory option [-k <statsType>] is missing");
      }
      else if (!((configuration.getStatsType().equalsIgnoreCase("ALL")) || (configuration.getStatsType().equalsIgnoreCase("IO")) || (configuration.getStatsType().equalsIgnoreCase("DISK")))) {
        Utils.logErrorMsg(className, outToClient, "ERR_E307", "Supported statsType are : [ALL, IO and DISK]", executor, cmonLog);
        usage("Supported statsTypes are <ALL, IO, DISK> is missing");
      }

      // At most one of -s, -I and -p may be given. Any pair of them fails this check.
      if ((isContainerStatsCmdSet && isIOCmdSet) || (isContainerStatsCmdSet && isDiskCmdSet) || (isIOCmdSet && isDiskCmdSet)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E313", "Only one of the commands <ioCmd, diskCmd or memoryCmd> supported at a time.", executor, cmonLog);
        usage("Only one of the commands <ioCmd, diskCmd or memoryCmd> supported at a time.");
      }

      // If only one of app name API and token URL is given, use it for the other as well
      if (configuration.getAppNameAPI() != null) {
        if (configuration.getTokenURL() == null)
          configuration.setTokenURL(configuration.getAppNameAPI());
      }
      else if (configuration.getTokenURL() != null && configuration.getAppNameAPI() == null)
        configuration.setAppNameAPI(configuration.getTokenURL());
      else
        usage("Mandatory option [-a <url>] or [-t <tokenUrl>] is missing");
      
      // Unless the URL already holds the $guid token, the apps path is appended with one slash
      // between them: "base/" and "base" both become "base/v3/apps/$guid".
      if (configuration.getAppNameAPI() != null && !(configuration.getAppNameAPI().contains("$guid"))) {
        if (configuration.getAppNameAPI().endsWith("/"))
          configuration.setAppNameAPI(configuration.getAppNameAPI() + "v3/apps/$guid");
        else
          configuration.setAppNameAPI(configuration.getAppNameAPI() + "/v3/apps/$guid");
      }

      return (true);
    }
    catch (Exception exception) {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + exception);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", exception);

      return (false);
    }
  }

  /**
   * Runs the monitor standalone, writing samples to stdout. isFromMain keeps runOnce looping with
   * no MonParameters present.
   */
  public static void main(String[] args) {
    cm_cloud_foundary_ex_stats monitor = new cm_cloud_foundary_ex_stats();

    monitor.isFromMain = true;
    monitor.os = System.out;
    monitor.outToClient = new DataOutputStream(monitor.os);

    // Parsing happens here instead of in startMonitor, and a failure ends main before any sampling
    // starts.
    if (!monitor.parseOption(args)) {
      return;
    }

    monitor.runOnce();
}
}
