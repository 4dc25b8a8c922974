/*
 * Collects Kubernetes cluster metrics for the stat type held by monitorObj and returns them as
 * strings keyed by cluster and vector name. call builds host:port, then getAndSetData calls
 * getCompleteURLPath, which stores the request URL in nodeURL, sends the request, and clears and
 * refills nodedataMap with one model per vector. printData then turns each model into a string in
 * dataHashMap. For node stats the response lists node names, and each node's limits and usage come
 * from further per-node URLs, with the limits cached in nodeLimitMap across calls. For service
 * stats and service status the response's items are grouped into service models.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_node_stats extends KubernetesDataGenerator {

  /**
   * Tag passed as the class name to each log call here; it differs from the Java class name, so
   * logs must be searched by this string.
   */
  private final String className = "cm_kubernetes_cluster_NODE_RESOURCE_STATS";
  /**
   * Keyed by node name for node stats, by namespace for service stats, and by namespace +
   * separator + service name for service status. The map is cleared before each parse, so only
   * entries from the latest response remain.
   */
  HashMap<String, Model> nodedataMap = new HashMap<String, Model>();
  //map contains node name as conatining key, hence if we change node name, we will find metrics again
  HashMap<String, double[]> nodeLimitMap = new HashMap<String, double[]>();
  /**
   * Host, with ":port" appended when the configured port is positive, rebuilt at the start of each
   * call.
   */
  private String nodeIP = "";
  /**
   * Written only by getCompleteURLPath and read by getAndSetData and getAndParseMetrics, which
   * appends per-node paths to it.
   */
  private String nodeURL = "";
  private String urlPrefix = "https://";
  /**
   * This field is cleared before each print, so it holds only the keys written by the latest
   * print.
   */
  private HashMap<String, String> dataHashMap = new HashMap<String, String>();

  /**
   * Runs one collection cycle. dataHashMap is returned whether or not getAndSetData or printData
   * succeed, and only printData clears it. After a failed fetch the caller therefore gets the map
   * from the previous successful print, or an empty map on the first call.
   */
  @Override
  public HashMap<String, String> call() throws Exception {
    try {
      // Gets and sets the data, then puts it into dataHashMap.
      nodeIP = kubeClustAcct.getConfiguration().getHost();
      // Example: host "master" with port 6443 gives nodeIP "master:6443"; a port of 0 or less
      // leaves the bare host.
      if (kubeClustAcct.getConfiguration().getPort() > 0) {
        nodeIP = nodeIP + ":" + kubeClustAcct.getConfiguration().getPort();
      }
      if (getAndSetData()) {
        if (!printData()) {
          if (cmonLog.debugLevel >= cmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
          }
        }
      }
    } catch (Exception e) {
      // Exceptions are logged and swallowed, so call returns dataHashMap instead of throwing.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
    }
    return dataHashMap;
  }

  private boolean getAndSetData() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    }

    
    // Must run before the request: besides returning the URL, it stores it in nodeURL, which the
    // next line sends to. The returned value itself is used only in log messages.
    String completeURLPath = getCompleteURLPath();

    try {
      //sending request to server
      String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), nodeURL, kubeClustAcct.getToken());

      // Both a null response and an event flagged by monitorObj end the cycle with a Critical
      // event before nodedataMap is cleared, and printData is not run.
      if (response == null || monitorObj.isEventPresent()) {
        monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
        return false;
      }
      // Cleared only after a usable response, so each parse starts empty and vectors missing from
      // the latest response drop out.
      nodedataMap.clear();
      // Node stats expect a JSON array of node name strings; the service types below expect an
      // object holding an items array.
      if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS)) { // for node stats
        
        //getting json array of response
        JSONArray jsonArray = monitorObj.getJSONArray(response);
        //json array is null then return error msg
        if (jsonArray == null) {
          Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response is not in JSON format = .", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + jsonArray + " from Url = " + nodeURL);
          return false;
        }
        //getting and parsing metrics
        if (!getAndParseMetrics(jsonArray)) {
          cmonLog.errorLog(className, "getAndSetData", "", "", "Error in getting node metrics URLS, Base Node URL " + completeURLPath);
          return false;
        }
      } else if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS) || monitorObj.statType.equalsIgnoreCase("servicestatus")) {

        JSONObject jsonObject = monitorObj.getJSONObject(response);
        if (jsonObject == null) {
          monitorObj.logEvent("Major", "Response is not in JSON format for URL: " + nodeURL);
          cmonLog.errorLog(className, "getAndSetData", "", "", "Response is not in JSON format = ." + jsonObject + " from Url = " + nodeURL);
          return false;
        } else {
          nodedataMap.keySet();

          // Service stats group services per namespace, while "servicestatus" keeps one model per
          // namespace and service pair.
          if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS)) {
            //parsing metrics
            if (!getAndParseServicesMetrics(jsonObject)) {
              cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
              return false;
            }
          } else {
            //parsing metrics
            if (!getAndParseServicesStatus(jsonObject)) {
              cmonLog.errorLog(className, "v", "", "", "Error in getting service metrics URLS, Base request URL " + completeURLPath);
              return false;
            }
          }
        }
      } else {
        // Any other stat type fails here, after the request has already gone to whatever nodeURL
        // last held, since getCompleteURLPath does not set it for such types.
        cmonLog.errorLog(className, "getAndSetData", "", "", "Invalid stats type = " + monitorObj.statType);
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E304", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + completeURLPath, e);
      return false;
    }
    return true;
  }

  /**
   * Builds one KubernetesNameSpaceServiceModel per namespace and service pair, holding that
   * service name mapped to 0. Example: service "api" in namespace "prod" is stored under "prod" +
   * strVectorSeparator + "api", which printData later prefixes with the cluster name. A repeated
   * pair in one response reuses its model. A missing items array or metadata throws, which is
   * reported as ERR_E305 and returns false.
   */
  private boolean getAndParseServicesStatus(JSONObject rootObj) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAndParseServicesStatus", "", "", " method called.");
    }
    try {
      JSONArray jsonArray = (JSONArray) rootObj.get("items");
      for (Iterator<JSONObject> I = jsonArray.iterator(); I.hasNext();) {

        JSONObject obj = I.next();
        JSONObject metadata = (JSONObject) obj.get("metadata");

        //namespace and service name
        String nm_spaceName = (String) metadata.get("namespace");
        String serviceName = (String) metadata.get("name");

        String keyName = nm_spaceName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + serviceName;

        KubernetesNameSpaceServiceModel nsModel = (KubernetesNameSpaceServiceModel) nodedataMap.get(keyName);
        if (nsModel == null) {
          nsModel = new KubernetesNameSpaceServiceModel(monitorObj.statType);
        }
        nsModel.serviceNameMap.put(serviceName, 0);
        nodedataMap.put(nm_spaceName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + serviceName, nsModel);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E305", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;
    }
    return true;
  }

  /**
   * Puts the result of each collected model into dataHashMap, keyed by cluster name and vector name.
   *
   * @return true on success and false on failure
   */
  private boolean printData() {
    try {
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", " method called.");
      }
     
      dataHashMap.clear();
      if (nodedataMap.size() > 0) {
        // If printResult throws part way through, the keys written so far stay in dataHashMap and
        // false is returned.
        for (Map.Entry f : nodedataMap.entrySet()) {
          Model model = (Model) f.getValue();
         
          // Example: cluster "c1" and node "n1" give "c1" + separator + "n1"; service status keys
          // already contain a separator, so they end up with three parts.
          String keyName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + (String) f.getKey();
          dataHashMap.put(keyName, model.printResult());
        }
      } else {
        // An empty map raises a Critical event but still returns true, so call treats it as a
        // successful print.
        monitorObj.logEvent("Critical", "Metrics are not found for nodes" + getCompleteURLPath());
      }

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      return false;
    }
    return true;
  }
  
  /**
   * Unlike getAndParseServicesStatus, this keys by namespace alone, so all services of one
   * namespace share one model. Models are rebuilt from the latest response on each call.
   */
  private boolean getAndParseServicesMetrics(JSONObject rootObj) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAndParseServicesMetrics", "", "", "method called.");
    }
    try {
      JSONArray jsonArray = (JSONArray) rootObj.get("items");
      for (Iterator<JSONObject> I = jsonArray.iterator(); I.hasNext();) {

        JSONObject obj = I.next();
        JSONObject metadata = (JSONObject) obj.get("metadata");

        //namespace and service name
        String nm_space = (String) metadata.get("namespace");
        String serviceName = (String) metadata.get("name");

        // Example: services "a" and "b" in namespace "ns" yield one model under "ns" whose
        // serviceNameMap holds both names, each mapped to 0.
        if (nodedataMap.get(nm_space) != null) {
          KubernetesNameSpaceServiceModel nsModel = (KubernetesNameSpaceServiceModel) nodedataMap.get(nm_space);
          nsModel.serviceNameMap.put(serviceName, 0);
        } else {
          KubernetesNameSpaceServiceModel nsModel = new KubernetesNameSpaceServiceModel(monitorObj.statType);
          nsModel.serviceNameMap.put(serviceName, 0);
          nodedataMap.put(nm_space, nsModel);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndParseServicesMetrics", "", "", "caught exception in parsing services", e);
      return false;
    }
    return true;
  }

  /**
   * Parses the node metrics for each node name in the given array. Node limits are fetched once per node and cached,
   * usage values are fetched on every call.
   *
   * @return true on success and false on failure
   */
  private boolean getAndParseMetrics(JSONArray jsonArray) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAndParseMetrics", "", "", "method called.");
    }
    try {

      String nodeName, processURL, memoryProcessURL, memeoryLimitURL,cpuLimitURL;
      KubernetesNodeModel node = null;

      // Each element is cast to String as a node name; a non-string element throws, and the catch
      // below abandons the remaining nodes.
      for (Iterator<String> I = jsonArray.iterator(); I.hasNext();) {

        nodeName = (String) I.next();

        processURL = nodeURL + "/" + nodeName + "/metrics/cpu/usage_rate";
        memoryProcessURL = nodeURL + "/" + nodeName + "/metrics/memory/working_set";
        
        // Slot 0 holds CPU allocatable, slot 1 memory limit, slot 2 memory capacity; the setters
        // below rely on this layout.
        double[] limitArray = new double[3];
        
        // Limits are requested only until a node's three limit requests all succeed. A failed
        // request skips the node without caching, so all three are retried next call, while a
        // response that fails to parse is cached as 0. This class never removes entries.
        if(nodeLimitMap.get(nodeName) == null){
        //limits
        String memoryCapacityURL = nodeURL + "/" + nodeName + "/metrics/memory/node_capacity";
        
        memeoryLimitURL = nodeURL + "/" + nodeName + "/metrics/memory/limit";
        
        cpuLimitURL = nodeURL + "/" + nodeName + "/metrics/cpu/node_allocatable";
        
       
        cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", Request URL = " + cpuLimitURL);

        JSONObject jsonObject = getResponse(cpuLimitURL);
        if (jsonObject != null) {
          double val = parseValues(jsonObject, nodeName, "cpu allocatable");
          limitArray[0] = val;
        } else {
          //no response from the URL
          cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + ", Request URL  " + cpuLimitURL);
          continue;
        }

         jsonObject = getResponse(memeoryLimitURL);
        if (jsonObject != null) {//parsing memory limit
          double val = parseValues(jsonObject, nodeName, "memory limit");
          limitArray[1] = val;
        } else {
          cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memeoryLimitURL);
          continue;
        }

        jsonObject = getResponse(memoryCapacityURL);
        if (jsonObject != null) {//parsing memory capacity
          double val = parseValues(jsonObject, nodeName, "memory capacity");
          limitArray[2] = val;
        } else {
          cmonLog.errorLog(className, "getAndParseMetrics", "", "", "Response is not in JSON format for node name = " + nodeName + " = " + memoryCapacityURL);
          continue;
        }
        
        cmonLog.debugLog(className, "getAndParseMetrics", "", "", "Node Name = " + nodeName + ", CPU limit = " + limitArray[0] + ", Memory Limit = " + limitArray[1] + ", Memory Capacity = " + limitArray[2]);
        
        //adding limit's in map for further use
        nodeLimitMap.put(nodeName, limitArray);
        } else
          limitArray = nodeLimitMap.get(nodeName);

        // A fresh model per node per call, so usage values never carry over from earlier calls.
        node = new KubernetesNodeModel();
        node.setCpuLimit(limitArray[0]);
        node.setMemeoryCapacity(limitArray[2]);
        node.setMemoryLimit(limitArray[1]);
        
        //parsing metrics for cpu usage
        JSONObject jsonObject = getResponse(processURL);
        if (jsonObject != null) {
          double val = parseValues(jsonObject, nodeName, "cpu usage");
          node.setCpuUsage(val);
        } else {
          //no response from the URL
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + processURL);
          // Skipping here leaves this node out of nodedataMap for this call.
          continue;
        }
    
        //getting metrics for the memory usage
        jsonObject = getResponse(memoryProcessURL);
        if (jsonObject != null) {//parsing memory usage
          double val = parseValues(jsonObject, nodeName, "memory usage");
          node.setMemoryUsage(val);
        } else {
          cmonLog.errorLog(className, "setMetricDetails", "", "", "Response is not in JSON format for node url = " + memoryProcessURL);
          continue;
        }
        if (cmonLog.debugLevel >= cmonLog.INFO) {
          cmonLog.debugLog(className, "setMetricDetails", "", "", "Node = " + nodeName + ", Model = " + node);
        }
        // This stores the node's model for this call.
        nodedataMap.put(nodeName, node);

      }
    } catch (Exception e) {

      // Any exception stops processing of the remaining nodes and returns false, so getAndSetData
      // does not reach printData this cycle.
      cmonLog.stackTraceLog(className, "getLimitInfo", "", "", "", e);
      return false;
    }
    return true;
  }

  /**
   * Sends one request with the account's configuration and token. It returns null when no response
   * arrives, and otherwise whatever monitorObj.getJSONObject yields; callers skip the node
   * whenever the result is null.
   */
  public JSONObject getResponse(String url) {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getResponse", "", "", "method called for url = " + url);
    String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), url, kubeClustAcct.getToken());
    if (response == null) {
      cmonLog.errorLog(className, "getResponse", "", "", "usage details for url = " + url + " not found hence ignronig.");
      return null;
    }
    JSONObject resourceJson = monitorObj.getJSONObject(response);
    return resourceJson;
  }

  /**
   * Returns the last sample's value from the response's metrics array. Any failure, including a
   * missing metrics array, is logged and yields 0, which callers store like a real reading. The
   * type argument only labels log lines.
   */
  private double parseValues(JSONObject resourceJson, String node, String type) {
    cmonLog.debugLog(className, "parseValues", "", "", "method called. Response for node name[" + node + "] is =" + resourceJson + ", type = " + type);
    try {
      JSONArray metrics = (JSONArray) resourceJson.get("metrics");
      double value = getAverageValueFromSamples(metrics);
      cmonLog.debugLog(className, "parseValues", "", "", "Node Name = " + node + ", " + type + " = " + value);
      return value;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseCpuLimit", "", "", "Exception in parsing cpu limit response =", e);
    }
    return 0;
  }

  // Takes the value of the last sample in the array.
  private double getAverageValueFromSamples(JSONArray jsonResource) {

    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "method called. Json Resource =" + jsonResource);
    }
    double value = 0;
    JSONObject object = null;
    // An empty array leaves object null, so the get below throws inside the try and the method
    // returns 0.
    if (jsonResource.size() > 0) {
      object = (JSONObject) jsonResource.get(jsonResource.size() - 1);
    }
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", "last json Json object ");
    }
    Object valObj = null;
    try {
      valObj = object.get("value");
      // String.valueOf accepts numbers and numeric strings alike. Example: a last sample {"value":
      // 1536} gives 1536.0, while a non-numeric value is logged and gives 0.
      value = Double.parseDouble(String.valueOf(valObj));
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "getAverageValueFromSamples", "", "", ", Value = " + value);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getAverageValueFromSamples", "", "", "caught exception in parsing value = " + valObj, ex);
    }
    return value;
  }

  /**
   * This method generates the complete URL path To which a REST API request is to be send.
   *
   * @return returns the complete URL path
   */
  private String getCompleteURLPath() {

    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getCompleteURLPath", "", "", "method called.");
    }
    // A null or empty nodeIP leaves nodeURL as it was, initially empty.
    if (nodeIP != null && !nodeIP.equals("")) {

      if (!monitorObj.statType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS) && !monitorObj.statType.equalsIgnoreCase("servicestatus")) { //service status check
       
        if (monitorObj.statType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS)) { // used for node stats
          nodeURL = urlPrefix + nodeIP + "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes";
        }
      } else {
        nodeURL = urlPrefix + nodeIP + "/api/v1/services";
      }
    }
    

    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getCompleteURLPath", "", "", "Request URL = " + nodeURL);
    }
    return nodeURL;
  }

}
