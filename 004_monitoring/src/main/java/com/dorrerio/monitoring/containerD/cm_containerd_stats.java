/*
 * Collects containerd container metrics from a shared producer and streams them to the output
 * stream, one line per container vector. parseOption fills the monitor configuration from the
 * options. runOnce then parses the JSON monitor request, attaches to the producer keyed by host
 * and port or by base URL, and loops once per interval until the test is over. Each pass can
 * refresh a container-to-pod hierarchy from the Kubernetes pods API, turns the producer's metric
 * snapshot into per-vector data models, and sends them, retiring vectors that stop appearing. The
 * data map, its sequence counter and the hierarchy map are kept across passes.
 */
package com.dorrerio.monitoring.containerD;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerio.monitoring.agent.Server;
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

public class cm_containerd_stats extends cm_http_monitor_ex {

  /**
   * Holds host, port, base URL, cluster, region, zone and Kubernetes settings, filled by the
   * constructors and then by parseOption.
   */
  private ContainerDMonConfiguration monConfig = null;
  /**
   * Raw JSON monitor request, taken from the monitor parameters or from the -y option; it is
   * nulled after the first parse attempt.
   */
  private String monitorRequest;
  protected long vecSeqID;
  private long startTime = -1;
  /**
   * Next sequence id handed to a newly seen vector; ids are never reused, even after a vector is
   * deleted.
   */
  private int seqId = 0;
  /**
   * HTML escaping is off so characters such as <, > or = in tag values are written as-is instead
   * of as unicode escapes.
   */
  private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private ContainerConfiguration configurationJson;
  private ContainerDProducer containerDProducer = null;
  boolean isCustomCode = false;
  
  /**
   * Vector key to its data model; insertion order is kept, so vectors are printed in the order
   * they were first seen.
   */
  private Map<String, ContainerDMonDataModel> dataMap = new LinkedHashMap<String, ContainerDMonDataModel>();
  /**
   * Container id to a ">"-separated hierarchy string, refilled by KubernetesPodResponseParser on
   * each Kubernetes pass.
   */
  private HashMap<String, String> containerIdPodHiearachyMap = new HashMap<String, String>();
  private HashMap<String, String> currVecMap = new HashMap<String, String>();
  TokenGenerator tokenGenerator = null;

  /**
   * Agent-server path: reads the monitor request before clearing it from the shared parameters, so
   * the JSON survives only in monitorRequest.
   */
  public cm_containerd_stats(Server server) {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";
    monConfig = new ContainerDMonConfiguration();
    this.server = server;
    newMonParam = server.monParameters;

    configureLogsAndParam(this.newMonParam); // To initialize the debug and error log objects 
    monitorRequest = newMonParam.getMonConfig();
    
    setLogger(cmonLog); // To set the log object in utility class for logging purpose
    
    monConfig.setCluster(server.monParameters.getClusterName());
    this.server.monParameters.clearMonConfig();
    this.outToClient = server.outTOClient;
  }

  /**
   * Executor path: the cluster from the monitor parameters is replaced by the helper's cluster
   * name when that is non-null. A missing node IP is only logged here; startMonitor closes the
   * monitor later unless -h or -H supplies a host.
   */
  public cm_containerd_stats(MonitorExecutor executor) {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";
    monConfig = new ContainerDMonConfiguration();
    this.executor = executor;
    newMonParam = executor.getMonParameters();

    configureLogsAndParam(this.newMonParam); // To initialize the debug and error log objects 
    monitorRequest = newMonParam.getMonConfig();
    
    setLogger(cmonLog); // To set the log object in utility class for logging purpose
    executor.getMonParameters().clearMonConfig();
    monConfig.setCluster(executor.getMonParameters().getClusterName());
    if (executor.getServerAgentHelper().getClusterName() != null) {
      monConfig.setCluster(executor.getServerAgentHelper().getClusterName());
    }
    if (executor.getServerAgentHelper().getNodeIp() != null) {
      monConfig.setHost(executor.getServerAgentHelper().getNodeIp());
    } else {
      cmonLog.errorLog(className, "parse option", "", "", "Host name not found from the Environment of Pod.");
    }
    monConfig.setKubeHost(executor.getServerAgentHelper().getKubeHost());
    monConfig.setKubePort(executor.getServerAgentHelper().getKubePort());
  }

  /**
   * Used only by main for standalone runs; no server or executor is attached, and
   * configureLogsAndParam gets null.
   */
  public cm_containerd_stats() {
    className = "cm_containerd_stats";
    debugLogfileName = "cm_containerd_stats_debug";
    errorLogfileName = "cm_containerd_stats_error";
    monConfig = new ContainerDMonConfiguration();
    configureLogsAndParam(null); // To initialize the debug and error log objects 
    setLogger(cmonLog); // To set the log object in utility class for logging purpose
  }

  /**
   * Returns true only when Gson yields a non-null configuration. Because the finally block clears
   * monitorRequest, a second call parses null and returns false.
   */
  private boolean parseAndValidateConfiguration() {
    try {
      configurationJson = new Gson().fromJson(monitorRequest, ContainerConfiguration.class);
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseAndValidateConfiguration", "", "method called", "ConfigurationJson" + configurationJson);
      }
      return configurationJson != null;
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.ERROR) {
        cmonLog.errorLog(className, "parseAndValidateConfiguration", "", "", "Error in parsing and validating of monconfig");
      }
    } finally {
      monitorRequest = null;
    }
    // a parsing failure is logged here and the caller closes the monitor
    return false;
  }

  @Override
  public void startMonitor() {
    try {
      isFromMain = false;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method Called.");
      }
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs()))) {
        if (monConfig.getHost() != null) {
          runOnce();
        } else {
          logEvent("Critical", "Node name not found from pods environment. So closing monitor.");// Monitor closed when node name not found.
          closeMonitor();
        }
      }
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      }
      closeMonitor((byte) 0);
    }
  }

  /**
   * Collects the distinct metric keys from the parsed configuration; it needs
   * parseAndValidateConfiguration to have succeeded first, since configurationJson is read
   * directly.
   */
  public HashSet<String> getMetricSet() {
    HashSet<String> set = new HashSet<String>();
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getMetricSet", "", "", "Going to get the list of required monitor list");
    }
    for (ContainerConfiguration.ContainerInfo info : configurationJson.getMetrics()) {
      set.add(info.getKey());
    }
    return set;
  }

  @Override
  public void runOnce() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "runOnce", "", "", "Method Called");
      }
      if (!parseAndValidateConfiguration()) {
        Utils.logErrorMsg(className, outToClient, "ERR_E296", "", executor, cmonLog);
        closeMonitor((byte) 0);
        return;
      }
      String key = monConfig.getHost() + monConfig.getPort();
      if (monConfig.getBaseUrl() != null) {
        key = monConfig.getBaseUrl();
      }

      containerDProducer = ContainerDProducer.getInstance(cmonLog, monConfig, key); //create instance of producer thread
      containerDProducer.registerMonitor(this); // register monitor
      // The token generator exists only in Kubernetes mode, and fillKuberHierarchyMap, which uses
      // it, is only called in that mode.
      if(monConfig.isKuberMonitor()) {
        tokenGenerator = new TokenGenerator(this, cmonLog);
      }
      while (isTestOver() == false) {
        startTime = System.currentTimeMillis();
        if (!containerDProducer.isContainerDProducerThreadRunning()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Producer thread is stopped! ", executor, cmonLog); // close monitor when producer thread is not running
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Producer thread is not running . Hence closing monitor.");
          }
          containerDProducer.deRegisterMonitor(this);
          closeMonitor();
          return;
        }
        // When the pod hierarchy cannot be filled, the pass is dropped after sleeping for the
        // interval.
        if (monConfig.isKuberMonitor() && !fillKuberHierarchyMap()) { //fill kuber hiearchy.
          sleepForInterval(startTime, interval);
          continue;
        }
        // fetchMetrics returns true even after catching an exception, so printResult runs on every
        // pass that gets this far.
        if (fetchMetrics()) //fetch metrics
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Metrics has been fetched, going to print result.");
          }
          printResult(); //print data
        }
        sleepForInterval(startTime, interval);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in RunOnce", ex);
    } finally {
      containerDProducer.deRegisterMonitor(this); //deregister monitor
      closeMonitor();
    }
  }

  /**
   * For each configured metric, reads the producer's data points, builds a vector key and a tag
   * set for each one, and stores the value in that vector's model at the metric's slot. Records
   * whose key cannot be built are skipped for this pass.
   */
  public boolean fetchMetrics() {
    try {
      if (cmonLog.debugLevel >= CmonLog.FATAL) {
        cmonLog.debugLog(className, "fetchMetrics", "", "", "method called. Metric Size = " + configurationJson.getMetrics().size() + ", Subject Size = " + configurationJson.getSubjects().size());
      }
      String key;
      ConcurrentHashMap<String, List<ContainerDMetricInfo>> producerMetricMap = new ConcurrentHashMap<String, List<ContainerDMetricInfo>>();
      // Copies the producer's map so the loop works on a snapshot taken at this moment.
      producerMetricMap.putAll(containerDProducer.getMetricMap()); //clone the metric map.
      for (ContainerConfiguration.ContainerInfo info : configurationJson.getMetrics()) {
        List<ContainerDMetricInfo> produceMetricList = producerMetricMap.get(info.getKey());
        if (produceMetricList == null) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "fetchMetrics", "", "", "Product Metric list is null for Metric: " + info.getKey());
          }
          continue;
        }
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "fetchMetrics", "", "", info.getKey() + " producerMetricList Size " + produceMetricList.size());
        }
        for (ContainerDMetricInfo produceMetricinfo : produceMetricList) { //list have monitor collected metric data
          if(produceMetricinfo== null || produceMetricinfo.getVecMap() == null) {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, "fetchMetrics", "", "", "produceMetricinfo is null. ");
            }
            continue;
          }
          
            key = null;
            String tiersJSON = "";
            Map<String, String> tiersMap = new TreeMap<String, String>();
            // In Kubernetes mode a record with a container_id takes its tags and key prefix from
            // the pod hierarchy. A record whose container is not yet in the hierarchy is skipped.
            if (monConfig.isKuberMonitor()) {
              if (produceMetricinfo.getVecMap().get("container_id") != null) {
                if (containerIdPodHiearachyMap.get(produceMetricinfo.getVecMap().get("container_id")) == null) {
                  continue;
                }
                // Hierarchy parts by index: 0 cluster, 1 region, 2 zone, 3 node, 4 pod, and 5
                // becomes the start of the vector key. A string with fewer than six parts throws,
                // and the exception ends the whole pass.
                String hieranchyArr[] = containerIdPodHiearachyMap.get(produceMetricinfo.getVecMap().get("container_id")).split(">");
                for (ContainerConfiguration.ContainerInfo info1 : configurationJson.getTags()) {
                  if (info1.getKey().equals("ClusterName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(hieranchyArr[0]));
                  }
                  if (info1.getKey().equals("Region")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(hieranchyArr[1]));
                  }
                  if (info1.getKey().equals("Zone")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(hieranchyArr[2]));
                  }
                  if (info1.getKey().equals("NodeName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(hieranchyArr[3]));
                  }
                  if (info1.getKey().equals("PodName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(hieranchyArr[4]));
                  }
                  if (info1.getKey().equals("ContainerID")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(produceMetricinfo.getVecMap().get("container_id")));
                  }
                }
                key = hieranchyArr[5];
              } else {
                key = produceMetricinfo.getVecMap().get("container_id");
                for (ContainerConfiguration.ContainerInfo info1 : configurationJson.getTags()) {
                  if (info1.getKey().equals("ClusterName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(monConfig.getCluster()));
                  }
                  if (info1.getKey().equals("Region")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(monConfig.getRegion()));
                  }
                  if (info1.getKey().equals("Zone")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(monConfig.getZone()));
                  }
                  if (info1.getKey().equals("NodeName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), "Unknown_node");
                  }
                  if (info1.getKey().equals("PodName")) {
                    tiersMap.put(Utils.encode(info1.getKey()), "Unknown_pod");
                  }
                  if (info1.getKey().equals("ContainerID")) {
                    tiersMap.put(Utils.encode(info1.getKey()), Utils.encode(produceMetricinfo.getVecMap().get("container_id")));
                  }
                }
              }
            }
            // Appends each configured subject value with ">" in between, for example prefix "p1"
            // and subject value "nginx" give "p1>nginx". In Kubernetes mode container_id is
            // skipped because the hierarchy prefix already covers it. Any missing subject voids
            // the key.
            for (ContainerConfiguration.ContainerInfo info2 : configurationJson.getSubjects()) {          
              if (produceMetricinfo.getVecMap().get(info2.getKey()) != null) {
                if (monConfig.isKuberMonitor() && "container_id".equals(info2.getKey())) {
                  continue;
                }
                if (key == null) {
                  key = produceMetricinfo.getVecMap().get(info2.getKey());
                } else {
                  key = key + ">" + produceMetricinfo.getVecMap().get(info2.getKey());
                }
              } else {
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "fetchMetrics", "", "", "NULLL Key " + info2.getKey() + "\n\n" + produceMetricinfo.getVecMap());
                }
                key = null;
                break;
              }
            }
            
          if (key == null) {
            continue;
          }

          // Tag values found directly in the record are stored under the raw key, replacing any
          // hierarchy-derived entry with the same key.
          for (ContainerConfiguration.ContainerInfo info2 : configurationJson.getTags()) {// taking tags from the vector map

            if (produceMetricinfo.getVecMap().get(info2.getKey()) != null) {
              tiersMap.put(info2.getKey(), produceMetricinfo.getVecMap().get(info2.getKey()));
            }
          }

          if (tiersMap.size() > 0) {
            // The TreeMap gives the JSON a stable, sorted key order. The replace turns each
            // doubled backslash produced by Gson's escaping back into a single one.
            tiersJSON = gson.toJson(tiersMap).replace("\\\\", "\\");
            if (cmonLog.debugLevel > 0) {
              cmonLog.debugLog(className, "fetchMetrics", "", "", "for vector = " + key + ", Tag json output = " + tiersJSON);
            }
          }

          ContainerDMonDataModel model = null;
          // Tags and sequence id are fixed when a vector is first seen; later passes only add data
          // points.
          if (dataMap.get(key) == null) {
            model = new ContainerDMonDataModel(configurationJson.getMetrics().size());
            model.setTags(tiersJSON);
            model.setSeqId(seqId++);
            dataMap.put(key, model);
          }
          model = dataMap.get(key);
          // Clearing the flag records that the vector was seen in this pass; printResult sets it
          // again after sending.
          model.setMarkDeleted(false);
          // Metric ids are 1-based and model slots 0-based, so metric id 3 fills slot 2.
          model.addMetric(info.getId() - 1, produceMetricinfo.getDataPoint());
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Caught Exception in fetchMetrics ", e);
    }
    return true;
  }

  /**
   * Sends one line per vector. A vector missing from a pass is still sent with its last data while
   * its persist count is below maxVecPersistCount; at the limit it is reported in a DELETE_VECTOR
   * line and removed from dataMap.
   */
  public Boolean printResult() {
    if (cmonLog.debugLevel >= CmonLog.FATAL) {
      cmonLog.debugLog(className, "printResult", "", "", "Method called.");
    }
    StringBuilder deleteVectorMsg = new StringBuilder();
    HashSet<String> deletedVecs = new HashSet<String>();
    try {

      for (String vec : dataMap.keySet()) {
        currVecMap.put(vec, ""); // fill the current VectorMap from all vector maintain in dataMap.
        if (dataMap.get(vec).isMarkDeleted()) {
          // Example: with a limit of 2, a vector that stops appearing is sent for two more passes
          // and is deleted on the third.
          if (dataMap.get(vec).getPersistCount() >= maxVecPersistCount) {
            deleteVectorMsg.append(dataMap.get(vec).getSeqId()).append(":").append(vec).append(" ");
            deletedVecs.add(vec);
            continue;
          } else {
            dataMap.get(vec).incPersistCount();
          }
        } else {
          dataMap.get(vec).setMarkDeleted(true);
        }
        // The first line for a vector carries its full name and tags, such as
        // 0:p1>nginx{"PodName":"p"}|values; later lines send only the sequence id and values.
        if (dataMap.get(vec).isFirstTime()) {
          dataMap.get(vec).setFirstTime(false);
          sendData(dataMap.get(vec).getSeqId() + ":" + vec + dataMap.get(vec).getTags() + "|" + dataMap.get(vec).getDataPoints() + "\n");
        } else {
          sendData(dataMap.get(vec).getSeqId() + "|" + dataMap.get(vec).getDataPoints() + "\n");
        }
      }

      // The built message ends with a space after each entry, for example DELETE_VECTOR|4:p1>nginx
      // 7:p2>redis followed by a newline.
      if (deleteVectorMsg.length() > 1) {
        String delVec = "DELETE_VECTOR|" + deleteVectorMsg.toString() + "\n";
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "printResult", "", "", "Sending Delete Vector Message to NS/NDE = " + delVec);
        }
        sendData(delVec);
      }
      // Removal is done after the loop because removing keys from a LinkedHashMap while iterating
      // over its key set would throw ConcurrentModificationException.
      dataMap.keySet().removeAll(deletedVecs);

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Caught Exception while sending data to NS", ex);
      return false;
    }
    return true;
  }

  /**
   * Returns true only when the pods response parses and the hierarchy map is filled. Token and
   * parse failures count toward the retry limit; a null response or a pending event only logs a
   * critical event and returns false.
   */
  private boolean fillKuberHierarchyMap() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "Method called.");
      }
      // Without a Kubernetes host the path stays relative, so the request goes to whatever
      // sendRequestToServer resolves it against.
      String baseURLPath = "/api/v1/pods";
      if (monConfig.isKuberMonitor() && monConfig.getKubeHost() != null) {
        baseURLPath = monConfig.getKubeProtocol() + "://" + monConfig.getKubeHost() + ":" + monConfig.getKubePort() + baseURLPath;
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "baseURLPath = " + baseURLPath);
      }
      //fetch the Kuber Token
      if (!tokenGenerator.fetchToken()) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "Error occur in fetching token.");
        }
        // Every failed attempt below maxRetryConnection adds one to currRetry. Once the limit is
        // reached, the monitor is closed, the method returns false, and the count stays where it is.
        if (currRetry >= maxRetryConnection) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is greater than max retry. So going to close monitor.");
          }
          closeMonitor();
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is less than max retry. So checking for next sample.");
          }
          currRetry++;
        }
        return false;
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog("fillKuberHierarchyMap", "", "", "", "gettokenfromDTO = " + getTokenFromDTO());
      }
      String response = sendRequestToServer(baseURLPath, getTokenFromDTO());

      // This branch does not touch currRetry, so repeated null responses never reach the
      // close-on-limit path.
      if (response == null || isEventPresent()) {
        logEvent("Critical", getEventRespMsg(""));
        return false;
      }
      // The parser gets the configured cluster, region and zone along with the shared map it
      // fills.
      KubernetesPodResponseParser kuberPodParser = new KubernetesPodResponseParser(cmonLog, containerIdPodHiearachyMap, monConfig.getCluster(), monConfig.getRegion(), monConfig.getZone());
      JSONObject resp = getJSONObject(response);
      if (resp != null && kuberPodParser.parseAndFillMap(resp)) {
        return true;
      }

      cmonLog.errorLog(className, "fillKuberHierarchyMap", "", "", "Either response is null/blank or pod vector map not fill successfully.");
      // Same retry rule as for token failures, but ERR_E293 is reported only once the limit is
      // reached.
      if (currRetry >= maxRetryConnection) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is greater than max retry. So going to close monitor.");
        }
        closeMonitor();
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "fillKuberHierarchyMap", "", "", "current retry is less than max retry. So checking for next sample.");
        }
        currRetry++;
      }
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog("fillKuberHierarchyMap", "", "", "", "exception in fillkubehierarchy", e);
    }
    return false;
  }

  @Override
  public boolean parseOption(String args[]) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "method called ");
    }
    try {
      boolean protocolF = false;
      boolean hostF = false;
      boolean portF = false;
      boolean monConfigF = false;
      boolean urlF = false;
      boolean frequencyF = false;
      boolean debugLevelF = false;
      boolean clusterNameF = false;
      boolean tokenFileF = false;
      boolean tokenF = false;
      boolean serviceAccF = false;
      boolean kubeProtF = false;
      boolean khostF = false;
      boolean clusterF = false;
      boolean regionF = false;
      boolean zoneF = false;
      int ch;
      int longIndex = 0;
      LongOpt longOpts[] = new LongOpt[18];
      longOpts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longOpts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longOpts[2] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOpts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longOpts[4] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longOpts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOpts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longOpts[7] = new LongOpt("clusterName", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOpts[8] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longOpts[9] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[10] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longOpts[11] = new LongOpt("kubeProtocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpts[12] = new LongOpt("kubeHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longOpts[13] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOpts[14] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longOpts[15] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longOpts[16] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'G');
      longOpts[17] = new LongOpt("isKube", LongOpt.NO_ARGUMENT, null, 'k');
      Getopt g = new Getopt(className, args, "j:h:p:y:u:i:l:c:f:t:A:a:H:C:R:Z:Gk", longOpts);
      // Unknown options come back as '?' and are logged and skipped instead of having Getopt print
      // to stderr.
      g.setOpterr(false); // We'll do our own err handling
      while ((ch = g.getopt()) != -1) {
        switch (ch) {

          case 'j':
            monConfig.setProtocol(getAndCheckOptArg(protocolF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting protocol = " + monConfig.getProtocol());
            }
            protocolF = true;
            break;
          case 'h':
            monConfig.setHost(getAndCheckOptArg(hostF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting remote host = " + monConfig.getHost());
            }
            hostF = true;
            break;
          case 'p':
            // A non-numeric port throws NumberFormatException, which the outer catch reports as
            // ERR_E270 before closing the monitor.
            monConfig.setPort(Integer.parseInt(getAndCheckOptArg(portF, ch, g)));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting port = " + monConfig.getPort());
            }
            portF = true;
            break;
          case 'y':
            // The monitor request arrives URL-encoded so the JSON fits in one argument; it is
            // decoded as UTF-8.
            monitorRequest = URLDecoder.decode(getAndCheckOptArg(monConfigF, ch, g), "UTF-8");
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request." + monitorRequest);
            }
            monConfigF = true;
            break;
          case 'u':
            monConfig.setBaseUrl(getAndCheckOptArg(urlF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Base URL = " + monConfig.getBaseUrl());
            }
            urlF = true;
            break;
          case 'i':
            String intervalInstr = getAndCheckOptArg(frequencyF, ch, g);
            // The validated interval is kept both in the inherited field used by sleepForInterval
            // and in the configuration.
            interval = cmonUtils.ValidateInterval(intervalInstr);
            monConfig.setInterval(interval);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval = " + monConfig.getInterval());
            }
            frequencyF = true;
            break;
          case 'l':
            int dbgLevel = Integer.parseInt(getAndCheckOptArg(debugLevelF, ch, g));
            // The level is parsed as an int and then as a byte, so a value such as 200 throws and
            // ends parsing through the outer catch.
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(dbgLevel)));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Debug Level - " + cmonLog.debugLevel);
            }
            debugLevelF = true;
            break;
          case 'c':
            monConfig.setCluster(getAndCheckOptArg(clusterNameF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting cluster name  = " + monConfig.getCluster());
            }
            clusterNameF = true;
            break;
          case 'f':
            monConfig.setTokenFilePath(getAndCheckOptArg(tokenFileF, ch, g));
            setTokenFilePath(monConfig.getTokenFilePath());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + monConfig.getTokenFilePath());
            }
            tokenFileF = true;
            break;
          case 't':
            monConfig.setToken(getAndCheckOptArg(tokenF, ch, g));
            setToken(monConfig.getToken());
            setToken(monConfig.getToken());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Kubernetes token");
            }
            tokenF = true;
            break;
          case 'A':
            monConfig.setServiceAccPath(getAndCheckOptArg(serviceAccF, ch, g));
            setServiceAccPath(monConfig.getServiceAccPath());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting service account file path  = " + monConfig.getServiceAccPath());
            }
            serviceAccF = true;
            break;
          case 'a':
            monConfig.setKubeProtocol(getAndCheckOptArg(kubeProtF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting URL prefix/protocol = " + monConfig.getKubeProtocol());
            }
            kubeProtF = true;
            break;
          case 'H':
            // Sets the same host field as -h, so whichever of the two comes later wins.
            monConfig.setHost(getAndCheckOptArg(khostF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the hostName/IP  = " + monConfig.getHost());
            }
            khostF = true;
            break;
          case 'C':
            monConfig.setCluster(getAndCheckOptArg(clusterF, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting cluster = " + monConfig.getCluster());
            }
            clusterF = true;
            break;
          case 'R':
            String arg = getAndCheckOptArg(regionF, ch, g);
            // An unreplaced %node_region% placeholder is ignored, leaving the earlier region in
            // place; -Z below works the same way with %node_zone%.
            if (!arg.equalsIgnoreCase("%node_region%")) {
              monConfig.setRegion(arg);
            }
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting region = " + monConfig.getRegion());
            }
            regionF = true;
            break;
          case 'Z':
            String arg1 = getAndCheckOptArg(zoneF, ch, g);
            if (!arg1.equalsIgnoreCase("%node_zone%")) {
              monConfig.setZone(arg1);
            }
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Zone = " + monConfig.getZone());
            }
            zoneF = true;
            break;
          case 'G':
            isCustomCode = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting it as custom code.");
            }
            break;
          case 'k':
            monConfig.setKuberMonitor(true);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting is kube monitor ");
            }
            break;
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
        }
      }
      // Without -G the port is required, and the default service account token path is used only
      // if no token source was given. With -G the default path is always set, replacing any -f
      // path.
      if (!isCustomCode) {
        if (!portF) {
        usage("Options [-p/--port] is mandatory monitor parameter ");
        return false;
      }
        if (!serviceAccF && !tokenF && !tokenFileF) {
        setTokenFilePath("/var/run/secrets/kubernetes.io/serviceaccount/token");
      }
      } else {
        setTokenFilePath("/var/run/secrets/kubernetes.io/serviceaccount/token");
      }
      
      // Hands the configuration's token DTO to the inherited token handling, which
      // fillKuberHierarchyMap later reads through getTokenFromDTO.
      if (monConfig.isKuberMonitor()) {
      setTokenDTOObj(monConfig.getTokenDTOObj());
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in setting monitor start parameter, hence going to close monitor Execption is = ", e);
      closeMonitor((byte) 0);
      return false;
    }
    return true;
  }

  @Override
  public void usage(String message) {
    logEvent("Critical", "Error " + message);
    closeMonitor();
  }

  /**
   * for test purpose
   *
   * @param args monitor options
   */
  public static void main(String args[]) {
    cm_containerd_stats k = new cm_containerd_stats();
    k.isFromMain = true;
    k.outToClient = new DataOutputStream(System.out);
    k.parseOption(args);
    k.runOnce();
  }
}
