/*
 * Turns containerd metric samples gathered by a ContainerDProducer into numbered vectors and
 * writes them as text lines to the output stream once per interval. One of three constructors
 * picks the run mode: server stream, multi-monitor executor, or command line through main.
 * startMonitor or main then calls parseOption to fill monConfig and monitorRequest, and runOnce
 * parses the JSON configuration, registers with the producer and loops. Each cycle can refresh the
 * container-to-pod map from the Kubernetes pods API. fetchMetrics then folds the producer's
 * samples into dataMap, and printResult sends them and expires vectors that stopped reporting.
 */
package com.dorrerio.monitoring.containerD;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.constants.AgentKeywordConstants;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.kubernetes.monitor.KubernetesPodResponseParser;
import com.dorrerio.monitoring.kubernetes.monitor.TokenGenerator;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_containerd_stats extends cm_http_monitor_ex implements AgentKeywordConstants {

  /**
   * Parameters of the hosting Server or executor; null in command-line mode, which is why the
   * runOnce loop also checks isFromMain.
   */
  private MonParameters monParam = null;
  /**
   * Connection, cluster, region, zone and Kubernetes settings, filled first by the constructors
   * and then overridden by parseOption.
   */
  private ContainerDMonConfiguration monConfig = null;
  /**
   * Raw JSON configuration, taken from the parameters or from -y and set to null once parsed.
   */
  private String monitorRequest;
  protected long vecSeqID;
  private long startTime = -1;// start time of execution
  /**
   * Next sequence id handed to a new vector in fetchMetrics; it only grows, so ids are not reused
   * after a vector is deleted.
   */
  private int seqId = 0;
  private boolean isAgent = false;

  public static int encodedArr[] = null;
  /**
   * Shared Gson for tag JSON; HTML escaping is off so characters such as < and > in tag values
   * stay literal.
   */
  private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  /**
   * Parsed configuration whose metrics, subjects and tags lists drive fetchMetrics; it stays null
   * until parseAndValidateConfiguration succeeds.
   */
  private ContainerConfiguration configurationJson;
  private ContainerDProducer containerDProducer = null;
  boolean isCustomCode = false;
  /**
   * Vector key to accumulated data; LinkedHashMap keeps printResult sending vectors in the order
   * they were first seen.
   */
  private Map<String, ContainerDMonDataModel> dataMap = new LinkedHashMap<>();
  /**
   * Filled by KubernetesPodResponseParser, which receives this map in fillKuberHierarchyMap;
   * fetchMetrics splits each value on ">" and reads parts 0 through 5, so every value needs at
   * least six parts.
   */
  private HashMap<String, String> containerIdPodHiearachyMap = new HashMap<>();
  private HashMap<String, String> currVecMap = new HashMap<>();

  /**
   * Created in runOnce only when -k is given, which matches the only caller,
   * fillKuberHierarchyMap.
   */
  TokenGenerator tokenGenerator = null;

  /**
   * Server mode: startMonitor later takes the output stream and the command arguments from this
   * server.
   */
  public cm_containerd_stats(Server adr) {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";
    monConfig = new ContainerDMonConfiguration();
    server = adr;

    monParam = adr.monParameters; //assign monitor parameters


    configureLogsAndParam(monParam);
    // The request must be read before clearMonConfig below empties it in the shared parameters.
    this.monitorRequest = monParam.getMonConfig(); //monitor JSON request
    setLogger(cmonLog);
    monConfig.setCluster(adr.monParameters.getClusterName());
    server.monParameters.clearMonConfig();
  }

  // This constructor is used for Multi monitor
  public cm_containerd_stats(MonitorExecutor executor) {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";
    monConfig = new ContainerDMonConfiguration();

    // A non-null executor makes startMonitor read cmdArgs from it, since server stays null in this
    // mode.
    this.executor = executor;

    monParam = executor.getMonParameters();

    configureLogsAndParam(monParam);
    // map from execution context (which has been sent from controller) to create request map
    monitorRequest = monParam.getMonConfig();
    setLogger(cmonLog);
    executor.getMonParameters().clearMonConfig();
    monConfig.setCluster(executor.getMonParameters().getClusterName());
    // The cluster first comes from the parameters; an agent helper cluster name overrides it and
    // marks the run as agent mode.
    if (executor.getServerAgentHelper().getClusterName() != null) {
      isAgent = true;
      monConfig.setCluster(executor.getServerAgentHelper().getClusterName());
    }

    // The node IP becomes the host. If it is missing the error is only logged, and the host can
    // still come from -h or -H.
    if (executor.getServerAgentHelper().getNodeIp() != null) {
      monConfig.setHost(executor.getServerAgentHelper().getNodeIp());
    } else {
      cmonLog.errorLog(className, "parse option", "", "", "Host name not found from the Environment of Pod.");
    }
  }

  /**
   * Command-line mode used by main: with no server or executor, settings come only from
   * parseOption and the request only from -y.
   */
  public cm_containerd_stats() {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";

    monConfig = new ContainerDMonConfiguration();
    configureLogsAndParam(null);  // only called in case of cli and execution is Object is null
    setLogger(cmonLog);
  }

  /**
   * Parses monitorRequest into configurationJson and returns false when Gson throws or finds no
   * configuration. The request string is then dropped to free its memory.
   */
  private boolean parseAndValidateConfiguration() {
    String fun = "parseAndValidateConfiguration";
    //TODO:validation of configuration and add default value of configuration
    try {
      configurationJson = new Gson().fromJson(monitorRequest, ContainerConfiguration.class);
      //free monitor request so if some one call this monitor again garbage collector release this memory
      monitorRequest = null;
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseAndValidateConfiguration", "", "method called", "ConfigurationJson" + configurationJson);
      }
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.ERROR) {
        cmonLog.errorLog(className, fun, "", "", "Error in parsing and validating of monconfig");
      }
      return false;
    }
    // Gson returns null for a null or empty request, for example when -y was never given, so that
    // case also reports failure.
    return configurationJson != null;
  }

  /**
   * Method to start monitor it will check from where it is required and start monitor accordingly
   */
  @Override
  public void startMonitor() {
    String fun = "startMonitor";
    try {
      String cmdArgs;
      isFromMain = false; // we are setting it false because we are running server.java in case of NVM as a static class


      if (cmonLog.debugLevel >= CmonLog.INFO) {

        cmonLog.debugLogAlways(className, fun, "", "", "Method Called.");
      }

      //if server is not null that means monitor is called from server.java class in case of nvm
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, fun, "", "", "Method called args from Server.java =" + server.monParameters.cmdArgs);
        }
        // Only server mode assigns outToClient here.
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
        
      }

      //if executor is not null that means monitor is called from Monitor Executor.java class in case of One jvm multiple monitor
      else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, fun, "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
        }
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      //Parsing of arguments
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        //calling of runOncemethod
        runOnce();
      } else {
        // Argument parsing failed, so the monitor closes without entering runOnce.
        logEvent("Critical", "Error in parsing monitor arguments [ " + cmdArgs + " ]");
        closeMonitor((byte) 0);
      }
    } catch (Exception e) {
      // Any exception from parsing or from runOnce ends here and closes the monitor.
      if (cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.stackTraceLog(className, fun, "", "", "Caught exception in start monitor", e);
      }
      closeMonitor((byte) 0);
    }


  }

  /**
   * Collects the distinct metric keys from the configuration, with repeated keys collapsed;
   * configurationJson must already be parsed.
   */
  public HashSet<String> getMetricSet() {
    String fun = "getMetricSet";

    HashSet<String> monitorList = new HashSet<>();
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fun, "", "", "Going to get the list of required monitor list");
    }
    for (ContainerConfiguration.ContainerInfo containerInfo : configurationJson.getMetrics()) {
      monitorList.add(containerInfo.getKey());
    }
    return monitorList;
  }

  @Override
  public void runOnce() {
    String fun = "runOnce";
    try {
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called");
      // On a failed parse, ERR_E296 is reported and the monitor closes before the producer is
      // touched.
      if (!parseAndValidateConfiguration()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Configuration in Null");
        closeMonitor((byte) 0);
        return;
      }
      // A -u base URL, when given, replaces the host-and-port string passed to the producer.
      String localUrl = monConfig.getHost() + monConfig.getPort();
      if (this.monConfig.getBaseUrl() != null) {
        localUrl = monConfig.getBaseUrl();
      }
      // registerMonitor links this monitor to the producer; each closing path below calls
      // deRegisterMonitor first.
      containerDProducer = ContainerDProducer.getInstance(cmonLog, monConfig, localUrl); //to create producer consumer common object
      containerDProducer.registerMonitor(this);//ContainerD monitor

      // The token generator is needed only for the Kubernetes pods request.
      if(monConfig.isKuberMonitor()) {
      tokenGenerator = new TokenGenerator(this, cmonLog);
      }
      // In command-line mode monParam is null, so isFromMain alone keeps the loop going.
      while ((monParam != null && !monParam.isInterrupted()) || (isFromMain == true)) {

        // Marks the start of the cycle for the sleep computation at its end.
        startTime = System.currentTimeMillis();

        if (isTestOver()) {
          String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          containerDProducer.deRegisterMonitor(this);
          closeMonitor();
        }
        
        // When the producer thread has stopped there is nothing new to read, so the URL failure is
        // reported and the monitor closes.
        if (!containerDProducer.isContainerDProducerThreadRunning()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "not able to fetch metrics from url " + monConfig.getHost() , executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Producer thread is not running . Hence closing monitor.");
            containerDProducer.deRegisterMonitor(this);
            closeMonitor();
          }
       
        
       // Refreshing the pod map before fetchMetrics lets this cycle's samples find their pod
       // hierarchy.
       if(monConfig.isKuberMonitor()) {
          fillKuberHierarchyMap();
        }
       

        // fetchMetrics returns true even after an internal exception, so printResult runs every
        // cycle and sends whatever dataMap holds.
        if (fetchMetrics()) {
          cmonLog.debugLog(className, fun, "", "", "Metrics has been fetched, going to print result.");
          //we can do custom code here
          printResult();
        }

        // Sleep covers only what is left of the interval. With an interval of 60000 ms and 1500 ms
        // spent, it sleeps 58500 ms. If 60000 ms or more is spent, the value drops below 1 and the
        // next cycle starts at once. A zero measurement sleeps the full interval.
        long timeTaken = System.currentTimeMillis() - startTime;
        long sleepTime = interval;
        if (timeTaken > 0) {
          sleepTime = interval - timeTaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + sleepTime + "ms");
          if (sleepTime < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more than or equal inteval, so monitor continue to next sample.");
            continue;
          }

        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      // Any exception leaves the loop for good: the monitor deregisters and closes.
      cmonLog.stackTraceLog(className, fun, "", "", "Caught Exception in RunOnce", e);
      containerDProducer.deRegisterMonitor(this);
      closeMonitor();
    }
  }

  public boolean fetchMetrics() {
    String fun = "fetchMetrics";
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, fun, "", "", "method called. Metric Size = " + configurationJson.getMetrics().size() + ", Subject Size = " + configurationJson.getSubjects().size());
      }

      // The loop below reads only this copy; the lists inside it are still the producer's own
      // objects, since putAll copies references.
      ConcurrentHashMap<String, List<ContainerDMetricInfo>> producerMetricMap = new ConcurrentHashMap<>();
      //bcz concurrent modification expection can arises here bcz Producer thread try to modify map while consumer thread try to read that map
      producerMetricMap.putAll(containerDProducer.getMetricMap());
      // Each configured metric key selects the producer's list of samples for that metric; keys
      // without a list yet are skipped.
      for (ContainerConfiguration.ContainerInfo metricInfo : configurationJson.getMetrics()) {
        List<ContainerDMetricInfo> produceMetricInfoList = producerMetricMap.get(metricInfo.getKey());
        if (produceMetricInfoList == null) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, fun, "", "", "Product Metric list is null. ");
          }
          continue;
        }
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, fun, "", "", metricInfo.getKey() + " producerMetricList Size " + produceMetricInfoList.size());
        }

        for (ContainerDMetricInfo producerParsedMetricInfo : produceMetricInfoList) {
          // Samples without a label map cannot form a vector key and are dropped.
          if (producerParsedMetricInfo == null || producerParsedMetricInfo.getVecMap() == null) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, fun, "", "", "produceMetricinfo is null. ");
            }
            continue;
          }

          String vectorKey = null;
          String tagJson = "";
          // TreeMap orders tags by key, so the same tags always serialize to the same JSON.
          Map<String, String> tagMap = new TreeMap<String, String>();
          //KuberVector map
          if (monConfig.isKuberMonitor()) {
            
            // Kubernetes mode with a container id requires the container to be in the pod map
            // already; otherwise the sample is skipped until a later cycle. Parts 0 to 4 give
            // ClusterName, Region, Zone, NodeName and PodName, and part 5 starts the vector key.
            if (producerParsedMetricInfo.getVecMap().get("container_id") != null) {
              if(containerIdPodHiearachyMap.get(producerParsedMetricInfo.getVecMap().get("container_id")) == null) {
                continue;
              }
              String[] podNode = containerIdPodHiearachyMap.get(producerParsedMetricInfo.getVecMap().get("container_id")).split(">");
                for (ContainerConfiguration.ContainerInfo subjectInfo : configurationJson.getTags()) {
                  if(subjectInfo.getKey().equals("ClusterName")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(podNode[0]));
                  }
                    if(subjectInfo.getKey().equals("Region")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(podNode[1]));
                  }
                    if(subjectInfo.getKey().equals("Zone")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(podNode[2]));
                  }
                    if(subjectInfo.getKey().equals("NodeName")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(podNode[3]));
                  }
                    if(subjectInfo.getKey().equals("PodName")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(podNode[4]));
                  }
                    if(subjectInfo.getKey().equals("ContainerID")) {
                    tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(producerParsedMetricInfo.getVecMap().get("container_id")));
                  }
                }
                vectorKey = podNode[5];
             
            }
            else {
              // This branch runs only when container_id is absent, so vectorKey stays null and the
              // subjects alone build the key. Tags come from monConfig, with fixed placeholder
              // node and pod names.
              vectorKey = producerParsedMetricInfo.getVecMap().get("container_id");
                for (ContainerConfiguration.ContainerInfo subjectInfo : configurationJson.getTags()) {
                  if(subjectInfo.getKey().equals("ClusterName")) { tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(monConfig.getCluster())); }
                  if(subjectInfo.getKey().equals("Region")) { tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(monConfig.getRegion())); }
                  if(subjectInfo.getKey().equals("Zone")) { tagMap.put(Utils.encode(subjectInfo.getKey()), Utils.encode(monConfig.getZone())); }
                  if(subjectInfo.getKey().equals("NodeName")) { tagMap.put(Utils.encode(subjectInfo.getKey()), "Unknown_node"); }
                  if(subjectInfo.getKey().equals("PodName")) { tagMap.put(Utils.encode(subjectInfo.getKey()), "Unknown_pod"); }
                }

            }
  
          }
          // Joins subject values with ">" in configuration order. Subjects [ns, name] with values
          // ns1 and app give ns1>app, or P>ns1>app when the pod map supplied P. A missing subject
          // value drops the whole sample, even one already matched in the pod map.
          for (ContainerConfiguration.ContainerInfo subjectInfo : configurationJson.getSubjects()) {
            if (producerParsedMetricInfo.getVecMap().get(subjectInfo.getKey()) != null) {
              // container_id is skipped in Kubernetes mode because the pod map entry already
              // identified the container.
              if(monConfig.isKuberMonitor() && "container_id".equals(subjectInfo.getKey())) {
                continue;
              } else if (vectorKey == null) {
                vectorKey = producerParsedMetricInfo.getVecMap().get(subjectInfo.getKey());
              } else {
                vectorKey = vectorKey + ">" + producerParsedMetricInfo.getVecMap().get(subjectInfo.getKey());
              }
            } else {
              if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                cmonLog.debugLog(className, fun, "", "", "NULLL Key " + subjectInfo.getKey() + "\n\n" + producerParsedMetricInfo.getVecMap());
              }
              vectorKey = null;//this is just a flag, put vectorKey =null in case of some able map not found in Vector map.
              break;
            }
          }
          if (vectorKey == null) {
            continue;
          }
          
          // Each configured tag found in the sample's labels is added, or overwritten, under its
          // raw key with its raw value.
          for(ContainerConfiguration.ContainerInfo tagInfo : configurationJson.getTags()) {
            if(producerParsedMetricInfo.getVecMap().get(tagInfo.getKey()) == null) {
              continue;
            }

            tagMap.put(tagInfo.getKey(), producerParsedMetricInfo.getVecMap().get(tagInfo.getKey()));
          }

          if (tagMap.size() > 0) {
            tagJson = gson.toJson(tagMap);
            // Turns each doubled backslash in the Gson output into a single one.
            tagJson = tagJson.replace("\\\\", "\\");
            if (this.cmonLog.debugLevel > 0) {
              this.cmonLog.debugLog(className, "fetchMetrics", "", "", "for vector = " + vectorKey + ", Tag json output = " + tagJson);
            }
          }

          ContainerDMonDataModel vectorDataModel = null;
          // A vector is created once, and its tags and sequence id are fixed then, so later tag
          // changes for the same key are not sent.
          if (this.dataMap.get(vectorKey) == null) {
            // One data slot per configured metric.
            vectorDataModel = new ContainerDMonDataModel(configurationJson.getMetrics().size());
            vectorDataModel.setTags(tagJson);
            vectorDataModel.setSeqId(seqId++);
            this.dataMap.put(vectorKey, vectorDataModel);
          }

          vectorDataModel = this.dataMap.get(vectorKey);
          // Marks the vector as seen this cycle; printResult reads this mark.
          vectorDataModel.setMarkDeleted(false);
          // Metric ids are 1-based, so id 1 fills slot 0. An id outside 1 to the metric count
          // throws, and the catch below abandons the rest of this cycle's samples.
          vectorDataModel.addMetric(metricInfo.getId() - 1, producerParsedMetricInfo.getDataPoint());

        }

      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, fun, "", "", "Caught Exception in fetchMetrics ", e);
    }

    return true;
  }

  public Boolean printResult() {
    String fun = "printResult";
    StringBuilder deleteVectors = new StringBuilder();
    HashSet<String> removedVectors = new HashSet<>();
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, fun, "", "", "method called");
      }

      // Mark-and-sweep over vectors. A vector refreshed by fetchMetrics arrives unmarked and is
      // marked here. One still marked was not refreshed, so its persist count grows and it is sent
      // again with its last values until the count reaches maxVecPersistCount. It then goes into
      // the delete message instead. With a limit of 3 and a count starting at 0, it is sent on
      // three missed cycles and deleted on the fourth.
      for (String vectorStr : this.dataMap.keySet()) {
        this.currVecMap.put(vectorStr, "");

        if (!this.dataMap.get(vectorStr).isMarkDeleted()) {
          this.dataMap.get(vectorStr).setMarkDeleted(true);
        } else {
          if (this.dataMap.get(vectorStr).getPersistCount() >= maxVecPersistCount) {
            //add to the delete vector message
            deleteVectors.append(this.dataMap.get(vectorStr).getSeqId()).append(":").append(vectorStr).append(" ");
            removedVectors.add(vectorStr);
            continue;
          }
          this.dataMap.get(vectorStr).incPersistCount();
        }

        // The first send carries seq:key, the tag JSON and the data points; later sends carry only
        // seq|data points, relying on the id sent the first time.
        if (this.dataMap.get(vectorStr).isFirstTime()) {
          //This is new vector structure,so send first time
          this.dataMap.get(vectorStr).setFirstTime(false);
          //sequence id + vector name + tags + | + metrics
          sendData(this.dataMap.get(vectorStr).getSeqId() + ":" + vectorStr + this.dataMap.get(vectorStr).getTags() + "|" + this.dataMap.get(vectorStr).getDataPoints() + "\n");
        } else {//vector already sent, so only sequence id + metrics
          sendData(this.dataMap.get(vectorStr).getSeqId() + "|" + this.dataMap.get(vectorStr).getDataPoints() + "\n");
        }

      }
      // Removal waits until after the loop because changing the key set while iterating it would
      // throw ConcurrentModificationException.
      this.dataMap.keySet().removeAll(removedVectors);
      
      // Any appended entry pushes the length above 1. The message lists seq:key pairs separated by
      // spaces, for example DELETE_VECTOR|4:P>ns1>app followed by a newline.
      if (deleteVectors.length() > 1) {
        String deleteCmd = "DELETE_VECTOR|" + deleteVectors.toString() + "\n";
        cmonLog.debugLogAlways(className, "usingCustomCode", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteCmd);
        sendData(deleteCmd);
      }
    } catch (Exception e) {
      // On failure false is returned; runOnce does not use the result.
      cmonLog.stackTraceLog(className, fun, "", "", "Caught Exception while sending data to NS", e);
      return false;
    }
    return true;
  }
  
  private void fillKuberHierarchyMap() {
    
    try {
    String URL_PATH = "/api/v1/pods";
    
    if(monConfig.isKuberMonitor() &&  monConfig.getKubeHost() != null) {
      URL_PATH = monConfig.getKubeProtocol() +"://"+ monConfig.getKubeHost() + ":" + monConfig.getKubePort() + URL_PATH;
    }
    String response = null;
    cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "baseURLPath = " + URL_PATH);
    
     
           // The request is sent only after fetchToken succeeds, and it carries the token held by
           // the base class.
           if (tokenGenerator.fetchToken()) {
             cmonLog.debugLog("fillKuberHierarchyMap", "", "", "", "gettokenfromDTO = " + (getTokenFromDTO() == null ? "null" : "****"));
             cmonLog.debugLog("fillKuberHierarchyMap", "", "", "", "podURLPath = " + URL_PATH);
            response = sendRequestToServer(URL_PATH, getTokenFromDTO());
          

            // The parser writes into containerIdPodHiearachyMap, the field fetchMetrics reads, so
            // its entries outlive this call.
            KubernetesPodResponseParser kubePodResponseParser = new KubernetesPodResponseParser(cmonLog, containerIdPodHiearachyMap, monConfig.getCluster(),monConfig.getRegion(),monConfig.getZone());
            JSONObject poJsonObj = getJSONObject(response);
           
            // A null response or a failed parse counts as one retry. Once currRetry has reached
            // maxRetryConnection, ERR_E293 is reported and the monitor closes. With a limit of 3,
            // failures at counts 0, 1 and 2 increment the counter, and the fourth failure closes.
            if(poJsonObj == null || !kubePodResponseParser.parseAndFillMap(poJsonObj)) {
              cmonLog.errorLog(className, "fillKuberHierarchyMap", "", "", "Either response is null/blank or pod vector map not fill successfully.");
              if (currRetry >= maxRetryConnection) {
                Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
                cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is greater than max retry. So going to close monitor.");
                containerDProducer.deRegisterMonitor(this);
                closeMonitor();
              } else {
                cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is less than max retry. So checking for next sample.");
                currRetry++;
            }
            }
           } 
           else {     
             // Token failures use the same counter but report ERR_E293 on each retry rather than
             // on closing.
             cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "Error occur in fetching token.");
             if (currRetry >= maxRetryConnection) {
               cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is greater than max retry. So going to close monitor.");
               containerDProducer.deRegisterMonitor(this);
               closeMonitor();
             } else {
               Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
               cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is less than max retry. So checking for next sample.");
               currRetry++;
             }
           }

    } catch (Exception e) {
      // Exceptions here are only logged and do not count toward retries.
      cmonLog.stackTraceLog("fillKuberHierarchyMap", "", "", "", "exception in fillkubehierarchy", e);
    }
  }
  

  @Override
  public boolean parseOption(String[] mainargs) {

    cmonLog.debugLog(className, "parseOption", "", "", "method called ");

    try {
      // Each flag records whether its option was already seen; getAndCheckOptArg receives it
      // together with the option letter.
      boolean protocolSet = false, hostSet = false, portSet = false, monConfigSet = false, urlSet = false, intervalSet = false
              , debugLevelSet = false, clusterNameSet = false, tokenFileSet = false, tokenSet = false, serviceAccFileSet = false, kubeProtocolSet = false, kubeHostSet = false, clusterSet = false, regionSet = false, zoneSet = false;

      int c = 0;
      LongOpt[] longopts = new LongOpt[18];

      longopts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, (int) 'j');
      longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, (int) 'h');
      longopts[2] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, (int) 'p');
      longopts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, (int) 'y');
      longopts[4] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, (int) 'u');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, (int) 'i');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, (int) 'l');
      longopts[7] = new LongOpt("clusterName", LongOpt.REQUIRED_ARGUMENT, null, (int) 'c');
      longopts[8] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, (int) 'f');
      longopts[9] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, (int) 't');
      longopts[10] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, (int) 'A');
      longopts[11] = new LongOpt("kubeProtocol", LongOpt.REQUIRED_ARGUMENT, null, (int) 'a');
      longopts[12] = new LongOpt("kubeHost", LongOpt.REQUIRED_ARGUMENT, null, (int) 'H');
      longopts[13] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, (int) 'C');
      longopts[14] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, (int) 'R');
      longopts[15] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, (int) 'Z');
      longopts[16] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, (int) 'G');
      longopts[17] = new LongOpt("isKube", LongOpt.NO_ARGUMENT, null, (int) 'k');

      // Letters followed by ':' take an argument, while G and k are plain switches.
      // setOpterr(false) silences Getopt's own messages, so unknown options come back as '?' and
      // are logged and skipped.
      Getopt g = new Getopt(className, mainargs, "j:h:p:y:u:i:l:c:f:t:A:a:H:C:R:Z:Gk", longopts);
      g.setOpterr(false);


      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'j':

            monConfig.setProtocol(getAndCheckOptArg(protocolSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting protocol = " + monConfig.getProtocol());
            protocolSet = true;
            break;

          case 'h':
            monConfig.setHost(getAndCheckOptArg(hostSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting remote host = " + monConfig.getHost());
            hostSet = true;
            break;

          case 'p':
            // A non-numeric port throws NumberFormatException, which the catch below turns into
            // ERR_E270 and a false result.
            monConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, c, g)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting port = " + monConfig.getPort());
            portSet = true;
            break;

          case 'y':
            // The value is decoded from UTF-8 URL encoding, so the JSON can be passed
            // percent-encoded as a single argument.
            monitorRequest = URLDecoder.decode(getAndCheckOptArg(monConfigSet, c, g), "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request." + monitorRequest);
            monConfigSet = true;
            break;

          case 'u':
            monConfig.setBaseUrl(getAndCheckOptArg(urlSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Base URL = " + monConfig.getBaseUrl());
            urlSet = true;
            break;

          case 'i':
            String arg1 = getAndCheckOptArg(intervalSet, c, g);
            // The validated interval goes both to the inherited interval used by runOnce's sleep
            // and to monConfig.
            interval = cmonUtils.ValidateInterval(arg1);
            monConfig.setInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + monConfig.getInterval());
            intervalSet = true;
            break;

          case 'l':

            // Values outside the byte range make Byte.parseByte throw, which fails the whole
            // parse.
            int debugLevel = Integer.parseInt(getAndCheckOptArg(debugLevelSet, c, g));
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level - " + cmonLog.debugLevel);
            debugLevelSet = true;
            break;

          case 'c':
            // -c and -C both set the cluster, and whichever comes later wins.
            monConfig.setCluster(getAndCheckOptArg(clusterNameSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster name  = " + monConfig.getCluster());
            clusterNameSet = true;
            break;

          case 'f':
            monConfig.setTokenFilePath(getAndCheckOptArg(tokenFileSet, c, g));
            setTokenFilePath(monConfig.getTokenFilePath());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + monConfig.getTokenFilePath());
            tokenFileSet = true;
            break;

          case 't':
            // The token is kept in monConfig and also handed to the base class.
            monConfig.setToken(getAndCheckOptArg(tokenSet, c, g));
            setToken(monConfig.getToken());
            setToken(monConfig.getToken());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tokenSet = true;
            break;
          case 'A':
            monConfig.setServiceAccPath(getAndCheckOptArg(serviceAccFileSet, c, g));
            setServiceAccPath(monConfig.getServiceAccPath());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = " + monConfig.getServiceAccPath());
            serviceAccFileSet = true;
            break;

          case 'k':
            monConfig.setKuberMonitor(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting is kube monitor ");
            break;

          case 'a':
            // -a is the protocol of the Kubernetes API that fillKuberHierarchyMap reads the pods from.
            monConfig.setKubeProtocol(getAndCheckOptArg(kubeProtocolSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix/protocol = " + monConfig.getKubeProtocol());
            kubeProtocolSet = true;
            break;

          case 'H':
            // -H writes the same host field as -h; the kube host is set only in custom-code mode.
            monConfig.setHost(getAndCheckOptArg(kubeHostSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the hostName/IP  = " + monConfig.getHost());
            kubeHostSet = true;
            break;
          case 'C':
            monConfig.setCluster(getAndCheckOptArg(clusterSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + monConfig.getCluster());
            clusterSet = true;
            break;
          case 'R':
            String arg2 = getAndCheckOptArg(regionSet, c, g);
            // A literal %node_region% value is ignored and leaves the region unchanged; -Z does
            // the same for %node_zone%.
            if (!arg2.equalsIgnoreCase("%node_region%")) {
              monConfig.setRegion(arg2);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting region = " + monConfig.getRegion());
            regionSet = true;
            break;
          case 'Z':
            String arg3 = getAndCheckOptArg(zoneSet, c, g);
            if (!arg3.equalsIgnoreCase("%node_zone%")) {
              monConfig.setZone(arg3);
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Zone = " + monConfig.getZone());
            zoneSet = true;
            break;
          case 'G':
            isCustomCode = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting it as custom code.");
            break;

          case '?':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }

      // Without -G the port is required, and a default service-account token path is used when
      // none of -A, -t or -f was given.
      if (isCustomCode == false) {
        if (portSet == false)//since port is mandatory
        {
          usage("Options [-p/--port] is mandatory monitor parameter ");
        }

        if (serviceAccFileSet == false && tokenSet == false && tokenFileSet == false) {
          setTokenFilePath("/var/run/secrets/kubernetes.io/serviceaccount/token");
        }
      } else {
        // With -G the API host, port and token path are fixed, replacing any -f path.
        monConfig.setKubeHost("kubernetes");
        monConfig.setKubePort(443);
        setTokenFilePath("/var/run/secrets/kubernetes.io/serviceaccount/token");

      }
      if (monConfig.isKuberMonitor()) {
        // In Kubernetes mode the token DTO held by monConfig is handed to the base class.
        setTokenDTOObj(monConfig.getTokenDTOObj());
      }

      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in setting monitor start parameter, hence going to close monitor Execption is = ", e);
      return false;
    }
  }

  @Override
  public void usage(String message) {

    // Logs the message and the usage hint, then closes the monitor.
    cmonLog.errorLog(className, "usage", "", "", message);

    logEvent("Critical", "Error: Usage " + className + "[-p/--port]");
    logEvent("Critical", "Error");

    closeMonitor();
  }

  /**
   * Command-line entry point: isFromMain keeps runOnce looping without parameters, and samples go
   * to standard output.
   */
  public static void main(String[] args) {
    cm_containerd_stats monitor = new cm_containerd_stats();
    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);

    //for parsing
    monitor.parseOption(args);
    monitor.runOnce();
  }
}
