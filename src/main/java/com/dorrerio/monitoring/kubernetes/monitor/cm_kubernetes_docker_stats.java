/*
 * Runs a Kubernetes container stats monitor. Once per interval it fetches a token, reads the
 * cluster's pod list from the API server, runs a configured container command and streams one line
 * per container vector to the client stream. parseOption fills the shared configuration and
 * connection fields and has to run before runOnce; startMonitor and main both keep that order.
 * Each pass moves data through GenericContainerParser into vectorMap, then through
 * KubernetesPodResponseParser, then to createAndSendData, which numbers vectors and hands vanished
 * ones to delVectorFromSample. Token, pod-list and command failures all add to one retry counter,
 * which getAndCheckRetry checks against maxRetryConnection.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.aws_ecs.AWSECSConfiguration;
import com.dorrerio.monitoring.aws_ecs.GenericContainerParser;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import dorrerio.utils.gcp.TokenDto;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * The fields below hold vector ids, missed-pass counts and cached container limits across passes
 * of runOnce's loop. The lines sent in one pass therefore depend on what earlier passes saw.
 */
public class cm_kubernetes_docker_stats extends cm_http_monitor_ex implements Monitor {

  private String className = "cm_kubernetes_docker_stats";

  /**
   * Only main sets this, to System.out, as the stream under outToClient for standalone runs.
   */
  private OutputStream os = null;
  /**
   * Raw monitor request text handed to GenericContainerParser. The Server and executor
   * constructors take it from the agent parameters, and -y/--monConfig can replace it.
   */
  private String monitorRequest = "";
  /**
   * Stays null until parseOption creates it. Holds the container command, limit command, response
   * type and delete-vector count that runOnce, setContainerLimitInMap and delVectorFromSample
   * read.
   */
  private AWSECSConfiguration configuration = null;
  /**
   * Maps each vector name to its space-separated values for the current pass only. runOnce clears
   * it after every pass, so a known name that is absent here is treated as gone.
   */
  private Map<String, String> vectorMap = new ConcurrentHashMap();
  /**
   * checkGraphCount, graphCount and fixedDelVecStr are set once, on the first vector ever sent.
   * graphCount is the number of values per line, and fixedDelVecStr holds that many NaN values for
   * filling in missing vectors.
   */
  private boolean checkGraphCount = true;
  int graphCount = 0;
  StringBuffer fixedDelVecStr = new StringBuffer();
  /**
   * Maps each vector name to the numeric id announced for it. Ids come from vecSeqID, which only
   * grows, so a deleted name that reappears gets a new id.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  /**
   * Counts how many checks in a row a name has been missing. A count of 0 marks a name whose
   * DELETE_VECTOR entry was just sent.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * Maps a container value to its limit, so each container's limit command runs once. It is
   * created only when the monitor name is the CPU variant.
   */
  private Map<String,String> containerLimitMap = null;
  private int vecSeqID = 0;
  /**
   * Chooses between the full id:name line and the short id line. createAndSendData clears it for
   * every vector and sets it again when the name has no id yet.
   */
  private boolean isFirstSample = true;
  /**
   * Default pool size handed to GenericContainerParser; -p/--poolSize overrides it.
   */
  private int poolSize = 15;
  /**
   * Prefix placed in front of host in runOnce. -a/--protocol replaces it with the given scheme
   * plus "://".
   */
  private String protocol = "https://";
  /**
   * Cluster, region and zone are handed to each pass's KubernetesPodResponseParser. Region and
   * zone keep their defaults when the options carry the unreplaced node placeholders.
   */
  protected String cluster;
  protected String region = "default_region";
  protected String zone = "default_zone";

  /**
   * The same map instance goes to every pass's KubernetesPodResponseParser and is then passed with
   * vectorMap to updateVectorMap.
   */
  private HashMap<String, String> containerIdPodHiearachyMap = new HashMap<>();
  /**
   * Set by -G/--isCustomCode. It skips the host and token checks in parseOption and fixes the
   * in-cluster host and service account token file instead.
   */
  boolean isCustomCode = false;

  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Passed to setTokenDTOObj at the end of a successful parseOption.
   */
  private TokenDto TokenDTOObj = new TokenDto();

  /**
   * Connection settings from the options: the token file, a literal token, the service account
   * file, and the API host that goes into the pods URL.
   */
  private String tokenFilePath;
  private String token = null;
  private String serviceAccPath;
  private String host;

  /**
   * Standalone constructor used by main. With no agent parameters, configureLogsAndParam gets null
   * and a fresh MonParameters is built from the local utilities and config.
   */
  public cm_kubernetes_docker_stats() {
    className = "cm_kubernetes_docker_stats";
    debugLogfileName = "cm_kubernetes_docker_stats_debug";
    errorLogfileName = "cm_kubernetes_docker_stats_error";

    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);  

    // Register this method to register debug and error logs
    setLogger(cmonLog);
  }

  /**
   * Agent constructor that takes parameters, request text and the client output stream from the
   * Server. The arguments are still unparsed, so startMonitor has to run parseOption before any
   * data flows.
   */
  public cm_kubernetes_docker_stats(Server server) {
    className = "cm_kubernetes_docker_stats";
    debugLogfileName = "cm_kubernetes_docker_stats_debug";
    errorLogfileName = "cm_kubernetes_docker_stats_error";

    this.server = server;
    newMonParam = server.monParameters;

    configureLogsAndParam(server.monParameters);
    monitorRequest = server.monParameters.getMonParameters();

    // Register this method to register debug and error logs
    setLogger(cmonLog);

    outToClient = server.outTOClient;
  }

  /**
   * Executor constructor that takes parameters and request text from the executor, plus the
   * cluster name when one is known. A later -C/--cluster replaces that name because parseOption
   * runs after construction. A non-null executor also stops getAndCheckRetry from closing the
   * monitor when retries run out.
   */
  public cm_kubernetes_docker_stats(MonitorExecutor executor) {
    className = "cm_kubernetes_docker_stats";
    debugLogfileName = "cm_kubernetes_docker_stats_debug";
    errorLogfileName = "cm_kubernetes_docker_stats_error";

    this.executor = executor;
    newMonParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
    monitorRequest = executor.getMonParameters().getMonParameters();

    // Register this method to register debug and error logs
    setLogger(cmonLog);

    if (executor.getServerAgentHelper().getClusterName() != null)
      cluster = executor.getServerAgentHelper().getClusterName();
  }

  /**
   * Entry point for agent runs. It turns the parameter command arguments into an array, enters
   * runOnce only when parseOption returns true, and reports any exception as a Critical event
   * before closing the monitor.
   */
  public void startMonitor() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
    }

    try {
      // parse for interval and other options
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs())) == true) {
        runOnce();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);

      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());

      closeMonitor();
    }
  }

  /**
   * Called by parseOption for a missing or conflicting option. It reports the message as Critical
   * and closes the monitor with status 0.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);

    closeMonitor((byte) 0);
  }

  /**
   * Main polling loop, which runs until isTestOver. Each pass fetches a token, reads the pod list,
   * runs the container command, merges the results into vectorMap, sends them, then sleeps out the
   * rest of the interval. The token generator and container parser are built once before the loop;
   * a fresh pod parser is built every pass.
   */
  public void runOnce() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");
      }

      long sampleStart;
      long start;
      start = System.currentTimeMillis();

      String baseURLPath = protocol + host + "/api/v1/pods";

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "baseURLPath = " + baseURLPath);
      }

      // Built around this monitor, whose token file, token or service account path parseOption has
      // already set.
      TokenGenerator tokenGenerator = new TokenGenerator(this, cmonLog);
      // Receives interval and poolSize as they stand after parseOption, so option parsing has to
      // come first.
      GenericContainerParser genericContainerParser = new GenericContainerParser(monitorRequest, cmonLog, cmonUtils, configuration, interval, poolSize);

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", "", "", "Going to parse Monitor Request.");
      }
      String msg = genericContainerParser.parseStartMonitorMsg();

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in parsing  monitor request message = " + (System.currentTimeMillis() - start) + " millisecond");
      }

      // A null result or the incomplete-configuration message means the request cannot be used, so
      // the monitor closes before any pass runs.
      if (msg == null || msg.equalsIgnoreCase("Incomplete configuration found")) {
        Utils.logErrorMsg(className, outToClient, "ERR_E152", "", executor, cmonLog);  
        cmonLog.errorLog(className, "runOnce", "", "", "Getting invalid XML configuration. So please provide correct xml. Going to close monitor. ParseMonitorReqMsg = " + msg);
        closeMonitor((byte) 0);
        return;
      }
      
      // Only the CPU variant needs limits. The null check keeps an existing cache if runOnce is
      // entered again.
      if(genericContainerParser.getMon_Name().equals("KubernetesContainerCpuStatsExCluster") && containerLimitMap == null){
        containerLimitMap = new HashMap<>();
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully.");
      }

      while (!isTestOver()) {
        // Taken at the start of each pass so that sleepForInterval measures the interval from
        // here.
        sampleStart = System.currentTimeMillis();

        // A token failure skips the rest of the pass, and the retry runs after the interval.
        if (!tokenGenerator.fetchToken()){
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");
          }
          // currRetry is shared with the pod-list and command failure paths below, so different
          // kinds of failure add up toward maxRetryConnection.
          if (currRetry < maxRetryConnection) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);  

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            }
            currRetry++;
            sleepForInterval(sampleStart, interval);
            continue;
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
            }
            closeMonitor();
          }
        }

        if (cmonLog.debugLevel >= CmonLog.TRACE) {
          cmonLog.debugLog(className, "runOnce", "", "", "Token fetched.");
        }
        // The token comes from the DTO that the token generator has just filled.
        String podResponse = sendRequestToServer(baseURLPath, getTokenFromDTO());

        // A null response or a recorded event is reported as Critical. The pass still goes on to
        // the parse check below, which decides whether to retry.
        if(podResponse == null || isEventPresent()){
          logEvent("Critical", getEventRespMsg(""));
        }
        // A new parser each pass, writing into the shared containerIdPodHiearachyMap with the
        // current cluster, region and zone.
        KubernetesPodResponseParser kubernetesPodResponseParser = new KubernetesPodResponseParser(cmonLog, containerIdPodHiearachyMap, cluster, region, zone);
        boolean status = false;

        JSONObject podJsonObject = getJSONObject(podResponse);

        // A pod response that cannot be parsed counts as a retry, tried again after the interval.
        if (podJsonObject == null || !kubernetesPodResponseParser.parseAndFillMap(podJsonObject)){
          cmonLog.errorLog(className, "runOnce", "", "", "Either response is null/blank or pod vector map not fill successfully.");
          if (currRetry < maxRetryConnection) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            }
            currRetry++;
            sleepForInterval(sampleStart, interval);
            continue;
          } else {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);  

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
            }
            closeMonitor();
          }
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = " + configuration.getContainerCmd());
        }

        // Without a container command no data can be produced, so the else branch closes the
        // monitor.
        if (configuration.getContainerCmd() != null && !configuration.getContainerCmd().isEmpty()) {
          String response = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);

          // Rejects null, empty and page-not-found replies; all three take the retry path in the
          // else branch.
          if (response != null && !response.equals("") && !response.startsWith("\"message\":\"page not found\"")) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = " + configuration.getContainerCmd());
            }

            // Keys are vector names and values are container values. setContainerLimitInMap puts
            // those values into the limit command, and createAndSendData looks them up by vector
            // name.
            HashMap<String, String> containerVectors = genericContainerParser.parseContainerResponse(response);

            // An empty map means no container is running, and null means the reply could not be
            // parsed; both count one retry.
            if (containerVectors == null || containerVectors.isEmpty()) {
              if (containerVectors != null && containerVectors.isEmpty()) {
                cmonLog.errorLog(className, "runOnce", "", "", "No container is running.");
              } else {
                cmonLog.errorLog(className, "runOnce", "", "", "Error is parsing container response.");
              }
              // getAndCheckRetry may close the monitor or send NaN and delete lines, and it
              // returns the count unchanged; the increment follows. Example with
              // maxRetryConnection 3: failing passes move currRetry 0 to 1, 1 to 2, 2 to 3. On the
              // fourth failure the check sees 3 and closes a standalone monitor.
              currRetry = getAndCheckRetry();
              currRetry++;
            } else {
              // Puts this pass's container values into vectorMap. The following steps add limits
              // and pod details to the same map before anything is sent.
              status = genericContainerParser.parseAndSetData(containerVectors, vectorMap);
              if (genericContainerParser.getMon_Name().equals("KubernetesContainerCpuStatsExCluster")) {
                // Runs after parseAndSetData, so parseLimitResponse receives this pass's
                // vectorMap.
                setContainerLimitInMap(containerVectors, genericContainerParser);
              }
              if (status) {
                // Pod details have to merge into vectorMap before sending. A failed merge or a
                // failed send closes the monitor.
                if(kubernetesPodResponseParser.updateVectorMap(vectorMap, containerIdPodHiearachyMap)){
                  if (createAndSendData(genericContainerParser, containerVectors)) {
                    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                      cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                    }
                    // Only a fully successful pass resets the shared retry count.
                    currRetry = 0;
                  } else {
                    cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                    closeMonitor();
                  }
                } else{
                  cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                  closeMonitor();
                }
              } else {
                currRetry = getAndCheckRetry();
                currRetry++;
              }
            }
          } else {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
            }
            currRetry = getAndCheckRetry();
            currRetry++;
          }
        } else {
          cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");
          closeMonitor();
        }
        // Sleep for sometime before sending next message
        sleepForInterval(sampleStart, interval);
        // Clearing after every pass means the next pass's delete logic sees only names reported in
        // that pass. A pass that fails before parseAndSetData leaves the map empty, so any delete
        // run it triggers treats every known name as missing.
        vectorMap.clear();
      }//while ends
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);  
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given command.");
      closeMonitor();
    }
  }

  /**
   * Runs the limit command for each container that has no cached limit yet and merges the parsed
   * result into containerLimitMap.
   */
  private void setContainerLimitInMap(HashMap<String, String> containerVectors, GenericContainerParser genericContainerParser) {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "setContainerLimitInMap", "", "", "Method Called.");
    }

    String command;
    for (Map.Entry<String, String> m : containerVectors.entrySet()) {
      // Containers already cached are skipped, so the limit command runs once per container value.
      if (containerLimitMap.containsKey(m.getValue())) {
        continue;
      }
      // The limit command names the container with the literal placeholder $container, which is
      // replaced by the entry's container value.
      command = configuration.getLimitCmd().replace("$container", m.getValue());
      String response = cmonUtils.getRunCommandOutput(command, null);
      if (response != null && !response.equals("") && !response.startsWith("\"message\":\"page not found\"")) {
        // parseLimitResponse returns the map to keep. It also receives vectorMap and the current
        // entry.
        containerLimitMap = genericContainerParser.parseLimitResponse(response, containerLimitMap, m, vectorMap, genericContainerParser);
      } else {
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
        }
        // A failed limit command counts a retry in the same way as a failed container command.
        currRetry = getAndCheckRetry();
        currRetry++;
      }
    }
  }

  /**
   * Writes one line per vector in vectorMap, then calls delVectorFromSample for names that
   * vanished. It returns false when anything throws or the delete step fails, and runOnce then
   * closes the monitor.
   */
  private boolean createAndSendData(GenericContainerParser genericContainerParser, HashMap<String, String> containerVectors) {
    try {
      // When more than one sample goes into a message, the lines are framed by SAMPLE_BEGIN and
      // SAMPLE_END.
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");
      }

      for (String vecName : vectorMap.keySet()) {
        // Cleared for each name and set back to true below only when the name has no id yet.
        isFirstSample = false;
        StringBuffer databuff = new StringBuffer();

        if (checkGraphCount) {
          // The count comes from the data string, plus one for the limit value the CPU variant
          // adds in front.
          graphCount = vectorMap.get(vecName).toString().split(" ").length;
          if (genericContainerParser.getMon_Name().equals("KubernetesContainerCpuStatsExCluster"))
            graphCount++;
          // Example: data "12.5 3.0 40" splits into 3 values. For the CPU variant graphCount
          // becomes 4, and fixedDelVecStr becomes "NaN NaN NaN NaN ".
          for (int i = 0; i < graphCount; i++)
            fixedDelVecStr.append(Double.NaN).append(" ");
          // Computed only from the first vector sent, so every vector is taken to carry the same
          // number of values.
          checkGraphCount = false;
        }

        // A new name gets the next id and is announced by name; for example, the first two names
        // seen get ids 0 and 1.
        if (vecSeqIdMap.get(vecName) == null) {
          vecSeqIdMap.put(vecName, vecSeqID++);
          isFirstSample = true;
        }

        // A name seen again starts its missed-pass count over.
        if (delVectorMap.get(vecName) != null) {
          delVectorMap.remove(vecName);
        }
        // The "fixed" name gets no line here; its empty buffer is skipped by the check below.
        if (!vecName.equals("fixed")) {
          if (genericContainerParser.getMon_Name().equals("KubernetesContainerCpuStatsExCluster")) {
            // The limit is found in two steps, vector name to container value, then container
            // value to cached limit. A container with no cached limit gets "NAN".
            String containerLimit = containerLimitMap.get(containerVectors.get(vecName));
            if (containerLimit == null) {
              containerLimit = "NAN";
            }

            // On first sight the line is id:name|limit data. For example, id 0, name "podA", limit
            // "2" and data "12.5 3.0 40" give "0:podA|2 12.5 3.0 40", and later passes send "0|2
            // 12.5 3.0 40". A non-empty vectorPrefix goes before the name, with strVectorSeparator
            // between them.
            if (isFirstSample) {
              if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase("")) {
                databuff.append(vecSeqIdMap.get(vecName) + ":" + vecName + "|" + containerLimit + " " + vectorMap.get(vecName) + "\n");
              } else {
                databuff.append(vecSeqIdMap.get(vecName) + ":" + vectorPrefix + strVectorSeparator + vecName + "|" + containerLimit + " " + vectorMap.get(vecName) + "\n");
              }
            } else {
              databuff.append(vecSeqIdMap.get(vecName) + "|" + containerLimit + " " + vectorMap.get(vecName) + "\n");
            }
          } else {

            // Same layout without the limit value: "0:podA|12.5 3.0 40" on first sight and "0|12.5
            // 3.0 40" afterwards.
            if (isFirstSample) {
              if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase("")) {
                databuff.append(vecSeqIdMap.get(vecName) + ":" + vecName + "|" + vectorMap.get(vecName) + "\n");
              } else {
                databuff.append(vecSeqIdMap.get(vecName) + ":" + vectorPrefix + strVectorSeparator + vecName + "|" + vectorMap.get(vecName) + "\n");
              }
            } else {
              databuff.append(vecSeqIdMap.get(vecName) + "|" + vectorMap.get(vecName) + "\n");
            }
          }
        }
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " + databuff.toString());
        }

        // databuff is never null here; the empty check skips names that produced no line, such as
        // "fixed".
        if (databuff == null || databuff.toString().equals("")) {
          continue;
        }
        sendData(databuff.toString());
      }

      // Runs only after every present vector is sent, because it needs the complete vectorMap to
      // tell which known names are missing.
      if (!delVectorFromSample()) {
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        return false;
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }

      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", e.getMessage(), executor, cmonLog);  
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
      cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = " + e);
      return false;
    }
  }

  /**
   * Sends a NaN line under its id for every name that has an id but is absent from vectorMap, and
   * tracks those misses in delVectorMap. Names due for deletion are collected into one
   * DELETE_VECTOR line and lose their ids. Returns false only on an exception; createAndSendData
   * and getAndCheckRetry call it.
   */
  public boolean delVectorFromSample() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
      }

      StringBuffer strBuff = new StringBuffer();
      for (String vecName : vecSeqIdMap.keySet()) {
        StringBuffer vectorDeleteStr = new StringBuffer();
        // The method returns true as soon as it meets "fixed", so names not yet reached in the
        // map's iteration get no NaN or delete lines.
        if (vecName.equalsIgnoreCase("fixed")) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          }
          return true;
        }
        if (vectorMap.get(vecName) == null) {
          // A missing name keeps its id but is filled with NaN values; for example, id 1 with
          // graphCount 3 sends "1|NaN NaN NaN".
          vectorDeleteStr.append(vecSeqIdMap.get(vecName) + "|" + fixedDelVecStr.toString().trim() + "\n");
        }
        if ((vectorDeleteStr.toString() != null) && !(vectorDeleteStr.toString().equals(""))) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + vectorDeleteStr.toString());
          }
          sendData(vectorDeleteStr.toString());
        }
        // With a positive occurrence count, a name is deleted only after that many missed checks
        // in a row. With 3, the misses give counts 1, 2 and 3; on the third the name joins the
        // delete list and its count becomes 0.
        if (configuration.getDelVectorOccurenceCount() > 0) {
          if (vectorMap.get(vecName) == null) {
            if (delVectorMap.get(vecName) == null) {
              delVectorMap.put(vecName, 1);
            } else {
              delVectorMap.put(vecName, delVectorMap.get(vecName) + 1);
            }
          }
          if ((delVectorMap.get(vecName) != null) && (delVectorMap.get(vecName) == configuration.getDelVectorOccurenceCount())) {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase("")) {
              strBuff.append(vecSeqIdMap.get(vecName) + ":" + vecName + " ");
            } else {
              strBuff.append(vecSeqIdMap.get(vecName) + ":" + vectorPrefix + strVectorSeparator + vecName + " ");
            }
            // Zero marks the name as just deleted for the id-removal loop below.
            delVectorMap.put(vecName, 0);
          }
        } else {
          // A count of zero or less deletes a name on its first miss.
          if (vectorMap.get(vecName) == null) {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase("")) {
              strBuff.append(vecSeqIdMap.get(vecName) + ":" + vecName + " ");
            } else {
              strBuff.append(vecSeqIdMap.get(vecName) + ":" + vectorPrefix + strVectorSeparator + vecName + " ");
            }
            delVectorMap.put(vecName, 0);
          }
        }
      }
      String stringToSend = strBuff.toString().trim();
      if (!stringToSend.equals("")) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + stringToSend);
        }
        // All deletions go out in one line, for example "DELETE_VECTOR|1:podB 4:podC".
        stringToSend = "DELETE_VECTOR|" + stringToSend + "\n";
        sendData(stringToSend);

        // Every name just deleted (its count set to 0) loses its id, so if it reappears it is
        // announced again with its full name.
        for (String delVec: delVectorMap.keySet()) {
          if (vecSeqIdMap.get(delVec) != null && delVectorMap.get(delVec).intValue() == 0) {
            vecSeqIdMap.remove(delVec);
          }
        }
      }
      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E297", e.getMessage(), executor, cmonLog);  
      // addUpdateErrorTime decides from the message whether the stack trace, only the message, or
      // nothing is logged.
      int flag = cmonLog.addUpdateErrorTime(e.getMessage());

      if (flag == CmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception.", e);
      } else if (flag == CmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "delVectorFromSample", "", "Exception occur.", e.getMessage());
      }
      return false;
    }
  }

  /**
   * Decides what a failed pass does before the caller increments currRetry. At exactly
   * maxRetryConnection with no executor it closes the monitor; with an executor, or once past the
   * limit, it only logs at TRACE and retrying goes on. Below the limit it runs delVectorFromSample
   * for missing vectors, except on the first failure, and it returns the count unchanged.
   */
  private int getAndCheckRetry() {
    if (currRetry >= maxRetryConnection) {
      if (currRetry == maxRetryConnection && executor == null) {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        closeMonitor();
      } else {
        if (cmonLog.debugLevel >= CmonLog.TRACE) {
          logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
        }
      }
    } else {
      if (cmonLog.debugLevel >= CmonLog.TRACE) {
        logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry);
      }
      // With currRetry 0 nothing is sent, so a single failed pass leaves the vectors alone. From
      // the second failure on, missing vectors get NaN lines and miss counts.
      if (currRetry > 0) {
        if (!delVectorFromSample()) {
          cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
        }
      }
    }
    return currRetry;
  }

  /**
   * Reads getopt-style options into configuration and into the connection, logging and retry
   * fields. It returns false after usage when the host is missing or more than one token source is
   * given, and also on any exception. Unknown options are only logged.
   */
  public boolean parseOption(String[] args) {
    // created object of configuration to handle container Related command
    configuration = new AWSECSConfiguration();

    try
    {
      // initialize flags
      boolean isContainerCmd = false;
      boolean isContainerStatsCmd = false;
      boolean isVectorPrefix = false;
      boolean isMonitorRequest = false;
      boolean isInterval = false;
      boolean isMaxRetry = false;
      boolean isRespType = false;
      boolean isDelVecFlag = false;
      boolean isDebugLevel = false;
      boolean isLogSize = false;
      boolean isErrorDump = false;
      boolean isThreadPool = false;
      boolean isTokenFile = false;
      boolean isToken = false;
      boolean isServiceAcc = false;
      boolean isProtocol = false;
      boolean isHost = false;
      boolean isCluster = false;
      boolean isRegion = false;
      boolean isZone = false;
      
      int c;
      int customFlag = 0;
      String _tokenFilePath = null;
      // set argumentds
      LongOpt longOptions[] = new LongOpt[22];
      longOptions[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOptions[1] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOptions[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longOptions[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOptions[6] = new LongOpt("respType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOptions[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOptions[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[9] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longOptions[10] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOptions[11] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longOptions[12] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOptions[13] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[14] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOptions[15] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOptions[16] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longOptions[17] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOptions[18] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOptions[19] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOptions[20] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'G');
      longOptions[21] = new LongOpt("poolSize", LongOpt.REQUIRED_ARGUMENT, null, 'p');

      Getopt g = new Getopt(className, args, "c:s:X:y:i:r:T:d:l:z:g:f:t:A:a:H:C:R:Z:p:GD", longOptions);
      // With getopt's own error printing turned off, unknown options reach the '?' case, which
      // only logs them.
      g.setOpterr(false);

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'A':
            serviceAccPath = getAndCheckOptArg(isServiceAcc, c, g);
            setServiceAccPath(serviceAccPath);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + serviceAccPath);
            }
            isServiceAcc = true;

            break;
          // Overrides any cluster name the executor constructor took.
          case 'C':
            cluster = getAndCheckOptArg(isCluster, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + cluster);
            }
            isCluster = true;
            break;
          // Its effect applies after the loop, where custom-code mode fixes the host and token
          // file.
          case 'G':
            isCustomCode = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting its custom code or not.");
            }
            customFlag = 1;
            break;
          // Stored on configuration, which goes to GenericContainerParser; runOnce itself runs
          // only the 'c' command.
          case 's':
            configuration.setContainersStatsCmd(getAndCheckOptArg(isContainerStatsCmd, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container stats command = " + configuration.getContainersStatsCmd());
            }
            isContainerStatsCmd = true;
            break;
          // runOnce runs this command every pass; without it the monitor closes on its first pass.
          case 'c':
            // container command
            configuration.setContainerCmd(getAndCheckOptArg(isContainerCmd, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container command = " + configuration.getContainerCmd());
            }
            isContainerCmd = true;
            break;
          case 'T':
            // type
            configuration.setResponseType(Integer.parseInt(getAndCheckOptArg(isRespType, c, g)));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting response Type = " + configuration.getResponseType());
            }
            isRespType = true;
            break;
          // Number of missed checks before a vanished vector is deleted; zero or less deletes on
          // the first miss.
          case 'd':
            // del vector occurrence count
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(isDelVecFlag, c, g)));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting delete vector count = " + configuration.getDelVectorOccurenceCount());
            }
            isDelVecFlag = true;
            break;
          // Stored both in the field and through setTokenFilePath. Only one of -f, -t and -A may
          // be given.
          case 'f':
            _tokenFilePath = getAndCheckOptArg(isTokenFile, c, g);
            tokenFilePath = _tokenFilePath;
            setTokenFilePath(_tokenFilePath);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + tokenFilePath);
            }
            isTokenFile = true;
            break;
          // An unparsable value is logged and ignored.
          case 'g':
            //error dump time
            try {
              cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(isErrorDump, c, g)));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
              }
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid error time passed.", e);
            }
            isErrorDump = true;
            break;
          case 'H':
            // host name/IP
            host = getAndCheckOptArg(isHost, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the hostName/IP  = " + host);
            }
            isHost = true;
            break;
          case 'a':

            // protocol
            protocol = getAndCheckOptArg(isProtocol, c, g);
            protocol = protocol + "://";
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix/protocol = " + protocol);
            }
            isProtocol = true;
            break;
          // NOPREFIX, in any letter case, clears the prefix so lines use the bare vector name.
          case 'X':
            // vector Prefix
            vectorPrefix = getAndCheckOptArg(isVectorPrefix, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);

            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            break;
          // An invalid interval leaves the previous interval in place.
          case 'i':
            // set interval.
            try {
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isInterval, c, g));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              }
              isInterval = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
          // A non-numeric size keeps the default of 15.
          case 'p':
            try {
              poolSize = Integer.parseInt(getAndCheckOptArg(isThreadPool, c, g));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting threadPool size " + poolSize);
              }
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Unable to set ThreadPool size, so setting default maxRetryConnection = " + poolSize);
            }
            break;
          // Replaces the request text taken from agent parameters; standalone runs have no other
          // source for it.
          case 'y':
            monitorRequest = getAndCheckOptArg(isMonitorRequest, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            }
            isMonitorRequest = true;
            break;
          // A non-numeric value keeps the current maxRetryConnection.
          case 'r':
            // set number of max retry.
            try {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetry, c, g));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
              }
              break;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            break;
          // Only a NumberFormatException is caught, and the level then stays as it was.
          case 'l':
            // set debug level
            try {
              cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevel, c, g)));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
              }
            } catch (NumberFormatException e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", e);
            }
            isDebugLevel = true;
            break;
          // Stored through setToken as well, for the token generator to use.
          case 't':
            token = getAndCheckOptArg(isToken, c, g);
            setToken(token);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            }
            isToken = true;
            break;
          // Adds debugFlag=on to cmonConfig; no argument is read.
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            }
            break;
          case 'z':
            cmonConfig.setLogFileSize(getAndCheckOptArg(isLogSize, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "log file size is  = " + cmonConfig.getLogFileSize());
            }
            isLogSize = true;
            break;
          // The literal node placeholder means no region was filled in, so the default stays.
          case 'R':
            String tmpRegion = getAndCheckOptArg(isRegion, c, g);
            if (!tmpRegion.equalsIgnoreCase("%node_region%"))
              region = tmpRegion;

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting region = " + region);
            }
            isRegion = true;
            break;
          // The literal node placeholder means no zone was filled in, so the default stays.
          case 'Z':
            String tmpZone = getAndCheckOptArg(isZone, c, g);
            if (!tmpZone.equalsIgnoreCase("%node_zone%"))
              zone = tmpZone;

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Zone = " + zone);
            }
            isZone = true;
            break;
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
          default:
            break;
        }
      }

      // Outside custom-code mode a host is required, and at most one token source may be set. Any
      // two of token file, token and service account file are rejected.
      if (!isCustomCode) {
        if (!isHost) {
          usage("Mandatory option -H/--host <hostIP> is missing.");
          return false;
        }
        if ((isTokenFile && isToken) || (isTokenFile && isServiceAcc) || isToken && isServiceAcc) {
          usage("Applicable only for one kubetoken");
          return false;
        }
      } else {
        // Custom-code mode ignores -H and -f and uses the in-cluster API service address with the
        // mounted service account token.
        host = "kubernetes:443";
        _tokenFilePath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
        setTokenFilePath(_tokenFilePath);
      }

      // Done only after every option is read, so the DTO goes out with the final token settings.
      setTokenDTOObj(TokenDTOObj);
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);  
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Error while parsing arguments. Exception = = ", e);

      return false;
    }

    // parsing arguments completed successfully
    return true;
  }

  /**
   * Standalone entry point. It writes to standard output through a DataOutputStream, parses the
   * arguments, and calls runOnce directly without going through startMonitor.
   */
  public static void main(String[] args) {
    cm_kubernetes_docker_stats monitor = new cm_kubernetes_docker_stats();
    monitor.isFromMain = true;
    // Standard output becomes the client stream, so sent lines appear on the console.
    monitor.os = System.out;
    monitor.outToClient = new DataOutputStream(monitor.os);

    // parse for interval and other options
    if (!monitor.parseOption(args)) {
      return;
    }

    monitor.runOnce();
  }
}
