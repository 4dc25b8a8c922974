/*
 * Polls a container listing command once per interval, turns each response into per-container
 * metric rows through GenericContainerParser, and writes those rows to the client stream until the
 * test is over. parseOption must run first, because it builds the AWSECSConfiguration and sets the
 * container name, interval, retry limit and vector prefix that runOnce reads. On each pass the
 * parser fills vectorMap. createAndSendData then turns vectorMap into lines keyed by a numeric id
 * from vecSeqIdMap. delVectorFromSample follows, sending NaN rows for names that vanished and,
 * after enough absent samples, a DELETE_VECTOR line that frees their ids. For the DockerCpuStatsEx
 * and PodmanCpuStatsEx variants, a per-container limit from a separate command is put in front of
 * each row's values.
 */
package com.dorrerio.monitoring.aws_ecs;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_aws_ecs_container_stats extends cm_generic_monitor implements Monitor {
  /**
   * Request text handed to GenericContainerParser. It comes from the server or executor
   * parameters, or from the -y option, which overrides it.
   */
  private String monitorRequest = "";
  private AWSECSConfiguration configuration = null;
  /**
   * Vector name to space-separated values for the current sample. parseAndSetData fills it, and it
   * is cleared after each successful send, so a name missing from it means that container was
   * absent this sample.
   */
  private Map<String, String> vectorMap = new HashMap<String, String>();

  /**
   * True until the first send has counted the values per row and built fixedDelVecStr; it is never
   * set back to true.
   */
  private boolean checkGraphCount = true;
  /**
   * Values per row, counted once from the first vector sent. For the CPU variants one extra value
   * is counted for the limit.
   */
  int graphCount = 0;
  /**
   * graphCount NaN tokens followed by spaces, for example "NaN NaN NaN " for a count of 3. It is
   * trimmed and used as the values of rows for vectors that are absent.
   */
  private StringBuffer fixedDelVecStr = new StringBuffer();
  /**
   * Vector name to the id used in short rows. An entry is added the first time a name is sent and
   * removed when a DELETE_VECTOR for that name goes out.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  /**
   * Vector name to the number of samples it has been absent. The entry is dropped when the name
   * shows up again and set to 0 once its delete line has been sent.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * It is only created for DockerCpuStatsEx and PodmanCpuStatsEx and stays null for every other
   * monitor name.
   */
  private Map<String, String> containerLimitMap = null;// Map which store containerId to Limit map for each Container
  /**
   * Next id to hand out. It only grows, so a deleted name that comes back gets a new id rather
   * than its old one.
   */
  private int vecSeqID = 0;
  /**
   * Set per vector inside createAndSendData. It is true only when that name has just received an
   * id, which makes its line carry the full tier, server and name.
   */
  private boolean isFirstSample = true;
  private String tierName;
  private String serverName;
  private String monVectorName;
  private String containerName;//name of container or self
  private String containerId;//container id -take from hostname in case if containerName is self
  /**
   * Passed to GenericContainerParser when it is constructed.
   */
  private int poolSize = 15;
  
  /**
   * Reused for every vector line and cleared before each one.
   */
  StringBuffer bufferData;

  /**
   * Used by main for standalone runs. With no server, monitorRequest stays empty unless -y is
   * given, and monVectorName stays null, so the tier later defaults to DefaultTier.
   */
  public cm_aws_ecs_container_stats() {
    className = "cm_aws_ecs_container_stats";
    debugLogfileName = "cm_aws_ecs_container_stats_debug";
    errorLogfileName = "cm_aws_ecs_container_stats_error";
    bufferData = new StringBuffer();
    configureLogsAndParam(null);
  }

  /**
   * Takes the parameters, the client output stream, the request text and the vector name from the
   * hosting Server.
   */
  public cm_aws_ecs_container_stats(Server monitorServer) {
    className = "cm_aws_ecs_container_stats";
    debugLogfileName = "cm_aws_ecs_container_stats_debug";
    errorLogfileName = "cm_aws_ecs_container_stats_error";
    bufferData = new StringBuffer();

    server = monitorServer;
    newMonParam = monitorServer.monParameters;
    outToClient = monitorServer.outTOClient;
    configureLogsAndParam(monitorServer.monParameters);
    monitorRequest = monitorServer.monParameters.getMonParameters();
    monVectorName = monitorServer.monParameters.getVectorName();
  }

  /**
   * Takes the parameters, request text and vector name from the executor. outToClient is not
   * assigned here.
   */
  public cm_aws_ecs_container_stats(MonitorExecutor monitorExe) {
    className = "cm_aws_ecs_container_stats";
    debugLogfileName = "cm_aws_ecs_container_stats_debug";
    errorLogfileName = "cm_aws_ecs_container_stats_error";
    bufferData = new StringBuffer();

    executor = monitorExe;
    newMonParam = monitorExe.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
    monitorRequest = executor.getMonParameters().getMonParameters();
    monVectorName = executor.getMonParameters().getVectorName();
  }

  /**
   * Parses the command-line style arguments held in cmdArgs and then runs the polling loop.
   * runOnce closes the monitor itself when it ends; an exception here is logged, raised as a
   * Critical event and also closes it.
   */
  @Override
  public void startMonitor() {

    if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
      this.cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      // cmdArgs is a single string, so it is split into an array before getopt parsing.
      if (!parseOption(this.cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
       this.cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
        return;
      }
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
      closeMonitor();
    }
  }

  /**
   * Reports the message as ERR_E270 and closes the monitor with closeMonitor((byte) 0). Every
   * caller returns right after calling it.
   */
  @Override
  public void usage(String s) {
    Utils.logErrorMsg(className, outToClient, "ERR_E270", s, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Resolves the tier and server names once, then loops until isTestOver: get the container list,
   * parse it, fetch limits for the CPU variants, send rows, and sleep out the rest of the
   * interval. Empty or error responses and parser failures go through checkAndUpdateRetryCount,
   * and a false result from it ends the method. The finally block always closes the monitor,
   * including after the early returns.
   */
  @Override
  public void runOnce() {
    String data;
    try {
      if (this.cmonLog.debugLevel >= CmonLog.INFO)
        this.cmonLog.debugLog(className, "runOnce", "", "", "method called.");

      long startRunningTime;

      startRunningTime = System.currentTimeMillis();

      // A new parser is built on each call from the current configuration and interval, so
      // parseOption must already have run or configuration is still null.
      GenericContainerParser genericContainerParser =
          new GenericContainerParser(monitorRequest, cmonLog, cmonUtils, configuration, interval, poolSize);

      try {
        genericContainerParser.parseStartMonitorMsg();
      } catch (Exception e) {
        // usage closes the monitor, and the finally block below still runs closeMonitor after this
        // return.
        usage("Unable to parseStartMonitorMsg " + e.toString());
        return;
      }

      if (this.cmonLog.debugLevel >= CmonLog.INFO) {
        this.cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully.");
      }
      if (monVectorName == null || monVectorName.equalsIgnoreCase("")) {
        if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
          this.cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
        }
        tierName = "DefaultTier";
      } else {
        tierName = monVectorName.split(">")[0];
        if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
          this.cmonLog.debugLog(className, "runOnce", "", "", "Setting tier name = " + tierName);
        }
      }
      if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
        this.cmonLog.debugLog(className, "runOnce", "", "", "Tier name = " + tierName);
      }

      // The server name is chosen in order: the CAV_HOST_NAME environment variable, then the
      // second '>' segment of the vector name, then the host name from cmonUtils.
      serverName = System.getenv("CAV_HOST_NAME");
      if (serverName == null || serverName.equalsIgnoreCase("")) {
        if (monVectorName != null && !monVectorName.equalsIgnoreCase("")) {
          serverName = monVectorName.split(">")[1];
          if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
           this.cmonLog.debugLog(className, "runOnce", "", "", "Setting server name = " + serverName);
          }
        }
      }

      if (serverName == null || serverName.equalsIgnoreCase("")) {
        serverName = cmonUtils.getHostName("HOST");
        if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
          this.cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name (" + serverName + ") as server name.");
        }
      }

      // The parser writes a message into this buffer when it wants a retry, so a non-empty buffer
      // after a parse call means retry.
      StringBuilder waitTime = new StringBuilder();

      if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
        this.cmonLog.debugLog(className, "runOnce", "", "", "Server name = " + serverName);
      }

      // Created once and kept across loop passes, so limits already fetched are not fetched again
      // in later samples.
      if ((genericContainerParser.getMon_Name().equals("DockerCpuStatsEx") || genericContainerParser.getMon_Name().equals("PodmanCpuStatsEx") ) && containerLimitMap == null) {
        containerLimitMap = new HashMap<String, String>();
      }

      while (!isTestOver()) {
        long startTime = System.currentTimeMillis();
        // Cleared at the start of each pass so a message from the previous pass cannot trigger a
        // retry.
        waitTime.setLength(0);

        if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
          this.cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = " + configuration.getContainerCmd());

        // For "self" no command is run. A one-element JSON array holding the HOSTNAME-derived id
        // and the name "cmon" is built instead, so the parser sees the same shape as a real
        // listing.
        if (containerName.equalsIgnoreCase("self")) {
          data = "[{" + "\"Id\":" + "\"" + containerId + "\"" + "," + "\"Names\":[\"" + "cmon" + "\"]}]";
        } else {
          data = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);
        }
        
        // Retry when the response is missing or an error
        if (data == null || data.isEmpty() || data.startsWith(CmonUtils.ERROR) || data.startsWith("\"message\":\"page not found\"")) {
          // A false result means the retry limit handling decided to stop, and the finally block
          // closes the monitor. Otherwise continue starts a new pass.
          if (!checkAndUpdateRetryCount("Getting response from command (" + configuration.getContainerCmd() + ") = " + data, (byte) 1,
              startTime, interval)) {
            return;
          }
          continue; // continue for Retry
        }

        if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
          this.cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = " + configuration.getContainerCmd());
        }

        // The returned map is looked up by vector name in createAndSendData, and its values are
        // substituted for $container in the limit command.
        HashMap<String, String> containerMap = genericContainerParser.parseContainerResponse(data, waitTime);

        if (waitTime.length() > 0) {

          // An empty container list resets the count first, so it is counted as a fresh retry
          // instead of adding to earlier failures.
          if (containerMap.isEmpty())
            currRetry = 0;// reset current retry

          if (!this.checkAndUpdateRetryCount(waitTime.toString(), (byte) 1, startTime, interval)) {
            return;
          }

          continue; // continue for Retry
        }

        // Fills vectorMap for this sample. A false result means the data could not be set, and
        // waitTime then carries the reason.
        boolean success = genericContainerParser.parseAndSetData(containerMap, vectorMap, waitTime);

        // Run after vectorMap is filled and before sending, so rows of this same sample can carry
        // the limits fetched here.
        if (genericContainerParser.getMon_Name().equals("DockerCpuStatsEx") || genericContainerParser.getMon_Name().equals("PodmanCpuStatsEx")) {
          setContainerLimitInMap(containerMap, genericContainerParser);
        }

        this.cmonLog.debugLog(className, "runOnce", "", "", "containerMap = " + containerMap.toString());

        if (success) {
          if (!createAndSendData(genericContainerParser, containerMap)) {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Error in sending data. so closing monitor.", executor, cmonLog);
            closeMonitor();
          } else {
            if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
              this.cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
            }
            // A successful send clears the retry count, so only consecutive failures move toward
            // maxRetryConnection.
            currRetry = 0;
          }

          // Clearing after the send is what lets the next delVectorFromSample see which names are
          // absent.
          vectorMap.clear();
          // Sleeps only what is left of the interval, measured from startTime, so parse and send
          // time is not added to the period.
          sleepForInterval(startTime, interval);
        } else {
          // On failure nothing is sent and vectorMap is not cleared here. The retry check alone
          // decides whether the loop continues.
          if (!this.checkAndUpdateRetryCount(waitTime.toString(), (byte) 1, startTime, interval)) {
            return;
          }
          // continue for Retry
        }
      }
    } catch (Exception e) {
      // Any exception ends the loop. It is reported as ERR_E277, and the finally block closes the
      // monitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
    } finally {
      // now close
      closeMonitor();
    }
  }

  /**
   * Writes one line per entry of vectorMap. A name's first line carries
   * "id:tier<sep>server<sep>[prefix<sep>]name|values", and later lines only "id|values". For
   * example, with id 0, tier T1, server S1, no prefix, name c1 and values "1 2", the first line is
   * "0:T1<sep>S1<sep>c1|1 2" and later ones are "0|1 2". The CPU variants put the limit first, as
   * in "0|512 1 2". delVectorFromSample then runs, and a failure there or any exception returns
   * false.
   */
  private boolean createAndSendData(GenericContainerParser containerParserOBJ, HashMap<String, String> containerMap) {
    try {
      if (this.cmonLog.debugLevel >= CmonLog.INFO)
        this.cmonLog.debugLog(className, "createAndSendData", "", "", "Method called.");
      // When more than one sample is configured, the lines are framed by SAMPLE_BEGIN and
      // SAMPLE_END. The end marker is sent in the finally block so the frame is closed even after
      // an exception.
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      Iterator iterator = vectorMap.keySet().iterator();
      while (iterator.hasNext()) {
        String fixed = (String) iterator.next();// key contain the vector name
        // Reset for each vector. It only becomes true below when this name has just been given an
        // id.
        isFirstSample = false;
        bufferData.setLength(0);
        if (checkGraphCount) {
          graphCount = vectorMap.get(fixed).toString().split(" ").length;
          // plus one for the limit value the CPU variants add in front
          if ((containerParserOBJ.getMon_Name().equals("DockerCpuStatsEx")) || (containerParserOBJ.getMon_Name().equals("PodmanCpuStatsEx")))
            graphCount++;
          // Builds the NaN filler once, with the size of the first row seen. Rows with a different
          // number of values later on do not change it.
          for (int i = 0; i < graphCount; i++) {
            fixedDelVecStr.append(Double.NaN).append(" ");
          }
          checkGraphCount = false;
        }
        if (vecSeqIdMap.get(fixed) == null) {
          // Post-increment gives the first new name id 0, the next one id 1, and so on.
          vecSeqIdMap.put(fixed, vecSeqID++);
          isFirstSample = true;
        }
        if (delVectorMap.get(fixed) != null) {
          // vector is present again, so drop its delete count.
          delVectorMap.remove(fixed);
        }
        // The key "fixed" marks a non-dynamic monitor. Its line names only the tier, server and
        // prefix, and without a prefix it carries the bare values with no id at all.
        if (!(fixed.equals("fixed"))) {
          if((containerParserOBJ.getMon_Name().equals("DockerCpuStatsEx")) || (containerParserOBJ.getMon_Name().equals("PodmanCpuStatsEx"))) {
            // A container whose limit was never parsed gets the literal token "NAN" in the limit
            // position.
            String containerLimit = containerLimitMap.get(containerMap.get(fixed));
            if (containerLimit == null) {
              containerLimit = "NAN";
            }
            if (isFirstSample) {
              if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
                bufferData.append(vecSeqIdMap.get(fixed)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
                append(vectorPrefix).append(strVectorSeparator).append(fixed).append("|").append(containerLimit).append(" ").append(vectorMap.get(fixed)).append("\n");
              } else {
                bufferData.append(vecSeqIdMap.get(fixed)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
                append(fixed).append("|").append(containerLimit).append(" ").append(vectorMap.get(fixed)).append("\n");
              }
            } else {
              bufferData.append(vecSeqIdMap.get(fixed)).append("|").append(containerLimit).append(" ").append(vectorMap.get(fixed)).append("\n");
            }
          }else {
            if (isFirstSample) {
              if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
                bufferData.append(vecSeqIdMap.get(fixed)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
                append(vectorPrefix).append(strVectorSeparator).append(fixed).append("|").append(vectorMap.get(fixed)).append("\n");
              } else {
                bufferData.append(vecSeqIdMap.get(fixed)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
                append(fixed).append("|").append(vectorMap.get(fixed)).append("\n");
              }
            } else {
              bufferData.append(vecSeqIdMap.get(fixed)).append("|").append(vectorMap.get(fixed)).append("\n");
            }
          }
        } else {
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
            if (isFirstSample) {
              bufferData.append(vecSeqIdMap.get(fixed)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
              append(vectorPrefix).append("|").append(vectorMap.get(fixed)).append("\n");
            } else {
              bufferData.append(vecSeqIdMap.get(fixed)).append("|").append(vectorMap.get(fixed)).append("\n");
            }
          } else {
            // Only the bare values are sent, so no id is used for the fixed vector when there is
            // no prefix.
            bufferData.append(vectorMap.get(fixed)).append("\n");
          }
        }
        if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
          this.cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " + bufferData.toString());
        }
        if (bufferData.length() > 0) {
          sendData(bufferData.toString());
        }

      }
      boolean result = true;
      // Runs after all rows are written, so the NaN rows for vanished vectors fall inside the same
      // SAMPLE_BEGIN/SAMPLE_END frame.
      result = delVectorFromSample();
      if (result)
        return true;
      else {
        this.cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        return false;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", ex);
      this.cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = " + ex);
      return false;
    } finally {
      try {
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", ex);
      }
    }
  }

  /**
   * For each container value not already in containerLimitMap, runs the limit command with
   * $container replaced and lets the parser merge the result into the map it returns. A null,
   * empty or "page not found" response goes through getAndCheckRetry and then increments
   * currRetry. Because of this, several failing containers in one pass add several retries, and
   * the monitor may be closed partway through the loop.
   */
  private void setContainerLimitInMap(HashMap<String, String> containerMap, GenericContainerParser containerParserOBJ) {

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "setContainerLimitInMap", "", "", "Method Called.");
    }

    for (Map.Entry<String, String> entry : containerMap.entrySet()) {
      if (containerLimitMap.containsKey(entry.getValue())) {
        continue;
      } else {
        String cmd = configuration.getLimitCmd().replace("$container", entry.getValue());
        
       String data = cmonUtils.getRunCommandOutput(cmd, null);

        if (data != null && !data.equals("") && !data.startsWith("\"message\":\"page not found\"")) {
          containerLimitMap = containerParserOBJ.parseLimitResponse(data, containerLimitMap, entry, vectorMap, containerParserOBJ);
        } else {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
          }
          currRetry = getAndCheckRetry();
          currRetry++; // Increment the current retry count
        }
      }
    }
  }

  /**
   * For each name that has an id but is missing from vectorMap, sends "id|NaN ..." and counts the
   * absence in delVectorMap. When that count reaches the configured occurrence count, or on the
   * first absence if the count is 0 or less, the full name is added to one DELETE_VECTOR line and
   * its counter is set to 0. For example, with a count of 3, a name absent for three samples gets
   * NaN rows on samples 1 to 3, and on sample 3 it is also deleted and loses its id.
   */
  public boolean delVectorFromSample() {
    try {
      if (this.cmonLog.debugLevel >= CmonLog.INFO)
        this.cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");

      StringBuffer delVectorStr = new StringBuffer();
      for (String key : vecSeqIdMap.keySet()) {
        StringBuffer data = new StringBuffer();
        // Reaching the key "fixed" ends the whole method with true, so no NaN or delete lines are
        // built for any key after it.
        if (key.equalsIgnoreCase("fixed")) {
          if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
            this.cmonLog.debugLog(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }

        if (vectorMap.get(key) == null) {
          data.append(vecSeqIdMap.get(key) + "|" + fixedDelVecStr.toString().trim() + "\n");
        }

        if (data.toString() != null && !data.toString().equals("")) {
          if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
            this.cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + data.toString());
          sendData(data.toString());
        }

        // A counter that reaches the limit is reset to 0, not removed, so the id cleanup below can
        // find it. If the name reappears before the limit, createAndSendData drops the counter.
        if (configuration.getDelVectorOccurenceCount() > 0) {
          if (vectorMap.get(key) == null) {
            if (delVectorMap.get(key) == null) {
              delVectorMap.put(key, 1);
            } else {
              delVectorMap.put(key, delVectorMap.get(key) + 1);
            }
          }

          // The Integer from the map is unboxed for the == comparison with the int count, so the
          // values are compared, not the objects.
          if (delVectorMap.get(key) != null && delVectorMap.get(key) == configuration.getDelVectorOccurenceCount()) {
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
              delVectorStr.append(vecSeqIdMap.get(key)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
              append(vectorPrefix).append(strVectorSeparator).append(key).append(" ");
            } else {
              delVectorStr.append(vecSeqIdMap.get(key)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
              append(key).append(" ");
            }
            delVectorMap.put(key, 0);
          }
        } else {
          // With no occurrence count configured, an absent name is deleted in the same sample its
          // NaN row is sent.
          if (vectorMap.get(key) == null) {
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
              delVectorStr.append(vecSeqIdMap.get(key)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
              append(vectorPrefix).append(strVectorSeparator).append(key).append(" ");
            } else {
              delVectorStr.append(vecSeqIdMap.get(key)).append(":").append(tierName).append(strVectorSeparator).append(serverName).append(strVectorSeparator).
              append(key).append(" ");
            }
            delVectorMap.put(key, 0);
          }
        }
      }

      String finalDelVector = delVectorStr.toString().trim();
      if (!finalDelVector.equals("")) {
        if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
          this.cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + finalDelVector);
        // All names due for deletion in this call go out on one line, separated by spaces.
        sendData("DELETE_VECTOR|" + finalDelVector + "\n");

        // Every name in delVectorMap whose counter was reset to 0 loses its sequence id here.
        // Those names stop being iterated above and get a fresh id if they reappear.
        for (String key : delVectorMap.keySet()) {
          if (vecSeqIdMap.get(key) != null && delVectorMap.get(key) == 0)
            vecSeqIdMap.remove(key);
        }

      }
      return true;
    } catch (Exception ex) {
      // addUpdateErrorTime decides how much to log: a full stack trace, only the message, or
      // nothing. The method returns false in every case.
      int errorCheck = cmonLog.addUpdateErrorTime(ex.getMessage());
      if (errorCheck == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception.", ex);
      } else if (errorCheck == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "delVectorFromSample", "", "Exception occur.", ex.getMessage());
      }
      return false;
    }
  }

  /**
   * At or above maxRetryConnection, if the count is exactly the limit and there is no executor, it
   * reports ERR_E308 and calls closeMonitor(). In every other case at or above the limit it logs a
   * Critical event and calls closeMonitor((byte) 0). Below the limit it logs the retry and, from
   * the second attempt on, runs delVectorFromSample so vanished containers are reported while
   * retrying. It returns currRetry unchanged, and the caller does the increment.
   */
  private int getAndCheckRetry() {
    if (currRetry >= maxRetryConnection) {
      if (currRetry == maxRetryConnection && executor == null) {
        String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
        Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        closeMonitor();
      } else {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
        closeMonitor((byte) 0);
      }
    } else {
      logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry);
      if (currRetry > 0) {
        if (!delVectorFromSample()) {
          cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
        }
      }
    }
    return currRetry;
  }

  /**
   * Builds a new AWSECSConfiguration and reads each short or long option through
   * getAndCheckOptArg, passing that option's already-set flag. It returns false after calling
   * usage when an uncaught exception occurs or when "self" is requested without a HOSTNAME.
   */
  @SuppressWarnings("static-access")
  @Override
  public boolean parseOption(String[] monArg) {
    boolean isContainerCmdSet, isContainersStatsCmdSet, isVectorPrefixSet, isMonitorRequestSet, isIntervalSet, isMaxRetryConnectionSet, isRespTypeSet, isDelVectorOccurenceCountSet, isDebugLevelSet, isLogFileSizeSet, isErrorTimerSet, isContainerSet, isLimitSet;
    configuration = new AWSECSConfiguration();

    try {
      isContainerCmdSet = false;
      isContainersStatsCmdSet = false;
      isVectorPrefixSet = false;
      isMonitorRequestSet = false;
      isIntervalSet = false;
      isMaxRetryConnectionSet = false;
      isRespTypeSet = false;
      isDelVectorOccurenceCountSet = false;
      isDebugLevelSet = false;
      isLogFileSizeSet = false;
      isErrorTimerSet = false;
      isContainerSet = false;
      isLimitSet = false;

      // The array size must match the number of LongOpt entries below. Each entry's last argument
      // is the short letter returned by getopt.
      LongOpt[] longopts = new LongOpt[13];

      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[6] = new LongOpt("respType", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[8] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[9] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[10] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[11] = new LongOpt("container", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[12] = new LongOpt("limitcmd", LongOpt.REQUIRED_ARGUMENT, null, 'L');

      // Each letter followed by ':' in this string requires an argument, and the letters mirror
      // the long options above.
      Getopt getOptArgMon = new Getopt(className, monArg, "c:s:X:y:i:r:R:d:D:z:g:C:L:", longopts);
      // Turns off getopt's own error printing. Unknown options instead reach the default branch,
      // which logs them and ignores them.
      getOptArgMon.setOpterr(false);
      int ch = 0;

      while ((ch = getOptArgMon.getopt()) != -1) {
        switch (ch) {
          case 'c':
            configuration.setContainerCmd(getAndCheckOptArg(isContainerCmdSet, ch, getOptArgMon));
            isContainerCmdSet = true;
            break;
          case 's':
            configuration.setContainersStatsCmd(getAndCheckOptArg(isContainersStatsCmdSet, ch, getOptArgMon));
            isContainersStatsCmdSet = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, ch, getOptArgMon);
            // "NOPREFIX", in any case, becomes an empty prefix, which every line builder treats as
            // having no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            break;
          case 'y':
            monitorRequest = getAndCheckOptArg(isMonitorRequestSet, ch, getOptArgMon);
            isMonitorRequestSet = true;
            break;
          case 'i':
            try {
              // An invalid value is logged and the interval keeps its previous value.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, ch, getOptArgMon));
              isIntervalSet = true;
            } catch (Exception ex) {
              this.cmonLog.errorLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }

            break;
          case 'r':
            try {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetryConnectionSet, ch, getOptArgMon));
            } catch (Exception ex) {
              this.cmonLog.errorLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            break;
          case 'R':
            // -R and -d are parsed without a local try, so a non-numeric value reaches the outer
            // catch and fails the whole parse through usage.
            configuration.setResponseType(Integer.parseInt(getAndCheckOptArg(isRespTypeSet, ch, getOptArgMon)));
            isRespTypeSet = true;
            break;
          case 'd':
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(isDelVectorOccurenceCountSet, ch, getOptArgMon)));
            isDelVectorOccurenceCountSet = true;
            break;

          case 'D':
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevelSet, ch, getOptArgMon)));
            break;

          case 'C':
            containerName = getAndCheckOptArg(isContainerSet, ch, getOptArgMon);
            isContainerSet = true;
            break;
          case 'L':
            configuration.setLimitCmd(getAndCheckOptArg(isLimitSet, ch, getOptArgMon));
            isLimitSet = true;
            break;
          case 'z':
            cmonConfig.setLogFileSize(getAndCheckOptArg(isLogFileSizeSet, ch, getOptArgMon));
            isLogFileSizeSet = true;
            break;

          case 'g':
            try {
              cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(isErrorTimerSet, ch, getOptArgMon)));
            } catch (Exception ex) {
              this.cmonLog.errorLog(className, "parseOption", "", "Invalid error time passed.", ex.toString());
            }
            isErrorTimerSet = true;
            break;
          default:
            if (this.cmonLog.debugLevel >= CmonLog.INFO)
              this.cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOptArgMon.getOptopt());
            break;
        }
      }

      if (this.cmonLog.debugLevel >= CmonLog.DEBUG)
        this.cmonLog.debugLog(className, "parseOption", "", "", "vectorPrefix : " + vectorPrefix + "\n monitorRequest : " + monitorRequest
            + "\n interval : " + interval + "\n maxRetryConnection : " + maxRetryConnection + "\n container command : "
            + configuration.getContainerCmd() + "\n container stats command : " + configuration.getContainersStatsCmd() + "\n response Type : "
            + configuration.getResponseType() + "\n delete vector count : " + configuration.getDelVectorOccurenceCount() + "\n Debug Level = "
            + cmonLog.debugLevel + "\n error timer in minute is : " + cmonLog.getErrorDumpTime() + "\n log file size is : " +  cmonConfig.getLogFileSize() + "\n containerName" + containerName);

      // For "self", the container id used in the synthetic listing comes from the HOSTNAME
      // environment variable. Without it, usage closes the monitor and parsing fails.
      if (!containerName.equals("") && containerName.equalsIgnoreCase("self")) {
        containerId = System.getenv("HOSTNAME");
        if (containerId == null || containerId.equalsIgnoreCase("")) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO)
            this.cmonLog.debugLog(className, "runOnce", "", "", "Host name is null or blank.");
          usage("ContainerId is not set. Hence closing monitor.");
          return false;
        }
      }

    } catch (Exception e) {
      // usage already closes the monitor, so callers only need to return when this method returns
      // false.
      usage(e.toString());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
    return true;
  }


  /**
   * Standalone entry point: writes to standard output, parses the arguments and runs the loop,
   * which returns only when the test is over or the monitor stops.
   */
  public static void main(String[] args) {
    cm_aws_ecs_container_stats csc = new cm_aws_ecs_container_stats();
    csc.isFromMain = true;
    csc.outToClient = new DataOutputStream(System.out);

    if (!csc.parseOption(args))
      return;

    csc.runOnce();
  }
}
