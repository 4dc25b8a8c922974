/*
 * Computes a CPU percentage for each container in a Kubernetes cluster and publishes it under a
 * vector name built from cluster, namespace, pod and container. getCpuPercentage reads container
 * usage from the given URL into cpuPercentageMap as cores times 100, then calls cpuLimitValue.
 * cpuLimitValue reads pod specs from the node's /api/v1/pods and divides each entry by the
 * container's CPU limit, or by the node's allocatable CPU. generateMetricData then copies the map
 * into the owner's data hash map. Node capacity is cached in the owner's nodeCapacityMap and
 * refilled by getAndFillNodeCapacityMap, so getCpuPercentage must run before generateMetricData in
 * each cycle.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CPUContainerDataReader {
  /**
   * Label passed as the class name in every log call of this reader.
   */
  private String className = "CpuContainerDataReaderEx";
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private cm_kubernetes_cluster_container_cpu_stats cpucontainerobj = null;
  HashMap<String, Model> cpuUsageMap = new HashMap<>();
  /**
   * Vector name to cpuDataModel. It holds usage times 100 after getCpuPercentage and the final
   * percentage after cpuLimitValue, and generateMetricData reads it.
   */
  HashMap<String, Model> cpuPercentageMap = new HashMap<>();
  /**
   * Characters handed to getReplacedCharString when keys are written out; the set holds a space
   * and a slash.
   */
  private String vectorReplaceSymbols = " /";

  /**
   * The stats object supplies the monitor used for requests and JSON parsing, the account token
   * and cluster name, the URL parts, the node capacity cache and the output map.
   */
  public CPUContainerDataReader(CmonLog cmonLog, CmonUtils cmonUtils, cm_kubernetes_cluster_container_cpu_stats container_cpu_stats_obj) {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cpucontainerobj = container_cpu_stats_obj;
  }

  /**
   * Expects JSON whose "items" each carry metadata and a "containers" array with usage.cpu.
   * Returns false on an empty response, an empty or unparsable body, no items, or an outer
   * exception; otherwise returns cpuLimitValue's result.
   */
  public boolean getCpuPercentage(String url) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getCpuPercentage", "", "", "method called.");

    // Both maps are cleared so containers seen in an earlier cycle do not carry over into this
    // one.
    cpuPercentageMap.clear();
    cpuUsageMap.clear();
    
    try {
      String response = cpucontainerobj.monitorObj.sendRequestToServer(url, cpucontainerobj.kubeClustAcct.getToken());
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getCpuPercentage", "", "", "Response = " + response + ", from URL = " + url);

      // A null response would throw here; the outer catch logs it and the method returns false.
      if (response.equals("")) {
        cmonLog.errorLog(className, "getCpuPercentage", "", "", "Response for url = " + url + " is not found.");
        return false;
      }

      JSONObject mainJsonObj = cpucontainerobj.monitorObj.getJSONObject(response);

      if (mainJsonObj == null || mainJsonObj.isEmpty()) {
        cmonLog.errorLog(className, "getCpuPercentage", "", "", "JSON Response is null/empty from URL = " + url);
        return false;
      }

      // If "items" is not a JSON array, the cast throws and the outer catch returns false.
      if (mainJsonObj.get("items") == null || ((JSONArray) mainJsonObj.get("items")).size() < 1) {
        cmonLog.errorLog(className, "getCpuPercentage", "", "", "Items is null/empty for URL = " + url);
        return false;
      }

      Iterator<JSONObject> ItemObjIter = ((JSONArray) mainJsonObj.get("items")).iterator();
      while (ItemObjIter.hasNext()) {
        // A per-item try means one malformed pod is logged and skipped while the rest are still
        // read. Containers already stored for that pod stay in the map.
        try {
          JSONObject ItemObj = ItemObjIter.next();
          if (ItemObj != null && !ItemObj.isEmpty() && ItemObj.get("metadata") != null && !ItemObj.get("metadata").toString().isEmpty()) {
            JSONObject metaDataJsonObj = (JSONObject) ItemObj.get("metadata");
            String podnameStr = (String) metaDataJsonObj.get("name");
            String namespaceStr = (String) metaDataJsonObj.get("namespace");
            // A pod with no "containers" gives a null array, so the iterator call throws and the
            // per-item catch skips the pod.
            JSONArray containerArr = (JSONArray) ItemObj.get("containers");
            Iterator<JSONObject> containerItr = containerArr.iterator();
            while (containerItr.hasNext()) {
              JSONObject containerObj = containerItr.next();
              if (containerObj != null && !containerObj.isEmpty() && containerObj.get("name") != null
                  && !containerObj.get("name").toString().isEmpty()) {
                String containernameStr;
                containernameStr = (String) containerObj.get("name");
                // With cluster "c1", namespace "ns", pod "p" and container "app", the key is c1,
                // ns, p and app joined by the owner's separator. cpuLimitValue builds the same key
                // so the two passes meet on one entry.
                String vectorNameStr = cpucontainerobj.kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator
                    + namespaceStr + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator
                    + podnameStr + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator
                    + containernameStr;
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "getCpuPercentage", "", "", "VectorName is  " + vectorNameStr);
                cpuDataModel cpu_modelObj = null;
                // A container name repeated within the same pod reuses the stored model, and the
                // later usage value replaces the earlier one.
                if (cpuPercentageMap.get(vectorNameStr) == null)
                  cpu_modelObj = new cpuDataModel();
                else
                  cpu_modelObj = (cpuDataModel) cpuPercentageMap.get(vectorNameStr);

                if (containerObj.get("usage") != null) {
                  JSONObject usageObj = (JSONObject) containerObj.get("usage");
                  if (usageObj.get("cpu") != null) {
                    String cpuStr = (String) usageObj.get("cpu");
                    // Usage "250m" converts to 0.25 cores and is stored as 25.0, which is already
                    // a percentage of one core. A string the converter rejects gives -1, so -100
                    // is stored.
                    if (cpuStr != null && !cpuStr.isEmpty())
                      cpu_modelObj.setCpuValue(getCpuConvertedUnits(cpuStr) * 100);  // So that we can get cpuPercentage when cpu limit value set 
                    else
                      cpu_modelObj.setCpuValue(Double.NaN);
                  } else {  // For containers having no value, put NaN
                    // A container whose usage has no cpu value gets NaN, and later divisions keep
                    // it NaN.
                    cpu_modelObj.setCpuValue(Double.NaN);
                  }
                } else {
                  cpu_modelObj.setCpuValue(Double.NaN);
                }

                cpuPercentageMap.put(vectorNameStr, cpu_modelObj);
              } else {
                cmonLog.errorLog(className, "getCpuPercentage", "", "", "Recevied incomplete json (containerObj not found) = " + containerObj);
              }
            }
          } else {
            cmonLog.errorLog(className, "getCpuPercentage", "", "", "Recevied incomplete json (metadata and items are not found) = " + ItemObj);
          }
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "getCpuPercentage", "","", "Exception occured to parse ItemObj.", ex);
        }
      }
      return cpuLimitValue();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getCpuPercentage", "","", "Exception occured. ", ex);
    }

    return false;
  }

  /**
   * Returns true once every pod has been visited, even if some pods failed and were only logged.
   * Returns false on an empty response, a body that does not parse, no items, or an outer
   * exception.
   */
  public boolean cpuLimitValue() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "cpuLimitValue", "", "", "method called.");

    try {

      String cpuLimitUrl = cpucontainerobj.getUrlPrefix() + cpucontainerobj.getNodeIP() + "/api/v1/pods";
      String response = cpucontainerobj.monitorObj.sendRequestToServer(cpuLimitUrl, cpucontainerobj.kubeClustAcct.getToken());
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "cpuLimitValue", "", "", "Response found from url = " + cpuLimitUrl + " response = " + response);

      if (response.equals("")) {
        cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response for URL = " + cpuLimitUrl + " is not found.");
        return false;
      }

      JSONObject mainJsonObj = cpucontainerobj.monitorObj.getJSONObject(response);

      if (mainJsonObj == null) {
        cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is not in JSON format from URL = " + cpuLimitUrl);
        return false;
      }

      if (mainJsonObj.get("items") == null || ((JSONArray) mainJsonObj.get("items")).size() < 1) {
        cmonLog.errorLog(className, "cpuLimitValue", "", "", "Items is null/empty for URL = " + cpuLimitUrl);
        return false;
      }

      Iterator<JSONObject> ItemObjIter = ((JSONArray) mainJsonObj.get("items")).iterator();
      while (ItemObjIter.hasNext()) {
        try {
          JSONObject ItemObj = ItemObjIter.next();
          if (ItemObj != null && !ItemObj.isEmpty() && ItemObj.get("metadata") != null
              && !ItemObj.get("metadata").toString().isEmpty()) {
            JSONObject metaDataJsonObj = (JSONObject) ItemObj.get("metadata");
            if (metaDataJsonObj != null && !metaDataJsonObj.isEmpty()
                && metaDataJsonObj.get("name") != null && !metaDataJsonObj.get("name").toString().isEmpty()
                && ItemObj.get("spec") != null && !ItemObj.get("spec").toString().isEmpty()) {
              String podnameStr = (String) metaDataJsonObj.get("name");
              String namespaceStr = (String) metaDataJsonObj.get("namespace");
              JSONObject specObj = (JSONObject) ItemObj.get("spec");
              JSONArray containerArr = (JSONArray) specObj.get("containers");
              // A pod spec with no nodeName throws here, and the per-item catch skips every
              // container of that pod.
              String nodenameStr = specObj.get("nodeName").toString();
              Iterator<JSONObject> containerItr = containerArr.iterator();
              while (containerItr.hasNext()) {
                // Reset for each container; it stays false unless a positive limit divided a real
                // usage value, and then the node fallback below runs.
                boolean isCpuValueFound = false;
                JSONObject conObj = containerItr.next();
                String conNameStr = (String) conObj.get("name"); 
                String vectorNameStr = cpucontainerobj.kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator + namespaceStr + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator + podnameStr + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator + conNameStr;
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "cpuLimitValue", "", "", "Vector = " + vectorNameStr);

                // A container that had no usage entry gets a fresh model, and the put below still
                // adds it to the map.
                cpuDataModel cpu_modelObj = new cpuDataModel();
                if (cpuPercentageMap.get(vectorNameStr) != null) {
                  cpu_modelObj = (cpuDataModel) cpuPercentageMap.get(vectorNameStr);
                }

                if (conObj != null && conObj.get("resources") != null && !conObj.get("resources").toString().isEmpty()
                    && conObj.get("name") != null && !conObj.get("name").toString().isEmpty()) {
                  JSONObject resourcesObj = (JSONObject) conObj.get("resources");
                  // A container with no limits block leaves isCpuValueFound false and falls
                  // through to the node fallback.
                  if (resourcesObj.get("limits") == null){
                  } else {
                    JSONObject limitsObj = (JSONObject) resourcesObj.get("limits");
                    if (limitsObj.get("cpu") == null) {
                      if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "cpuLimitValue", "", "", "cpu limit is not present. So setting cpu pct by calculating according to 1 core for vector = " + vectorNameStr);
                    } else {
                      String cpuLimitStr = (String) limitsObj.get("cpu");
                      double cpuPct = cpu_modelObj.getCpuValue();
                      if (cpuLimitStr != null && !cpuLimitStr.isEmpty()) {
                        double cpulimitValue = getCpuConvertedUnits(cpuLimitStr);
                        // NaN usage or a limit of zero or less, including the -1 from a failed
                        // conversion, skips the division, and the node fallback is used instead.
                        if (Double.isNaN(cpuPct) || cpulimitValue <= 0) {
                          if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "cpuLimitValue", "", "", "cpu value is first API is NAN and current cpuvalue is less then 0 = " + vectorNameStr);
                        } else {
                          // Usage stored as 25.0 with limit "500m" (0.5 cores) gives 25.0 / 0.5 =
                          // 50.0 percent of the limit.
                          cpu_modelObj.setCpuValue((cpuPct/cpulimitValue));
                          isCpuValueFound = true;
                        }
                      }
                    }
                  }
                } else {
                  cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete (Resources and container name are not found) = " + conObj);
                }

                // Usage stored as 25.0 on a node whose allocatable cpu is "4" becomes 25.0 / 4 =
                // 6.25 percent of the node.
                if (isCpuValueFound == false) {  // No usable cpu limit, so calculate cpu pct against the node's allocatable cpu
                  String key = null;
                  double nodeCpuVal = Double.NaN;
                  // On a cache miss the whole node list is fetched again, and the cache is cleared
                  // and refilled. A node still missing after that leaves nodeCpuVal NaN, and each
                  // of its containers sends another request.
                  if (cpucontainerobj.nodeCapacityMap.get(nodenameStr) != null) {
                  	nodeCpuVal = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodenameStr));
                  } else {
                    key = cpucontainerobj.getUrlPrefix() + cpucontainerobj.getNodeIP() + "/api/v1/nodes";
                    getAndFillNodeCapacityMap(cpucontainerobj.nodeCapacityMap,key);
                  	if(cmonLog.debugLevel >= CmonLog.INFO)
                  	cmonLog.debugLog(className, "cpuLimitValue", "", "", "nodeCapacityMap = " + cpucontainerobj.nodeCapacityMap);

                    if (cpucontainerobj.nodeCapacityMap.get(nodenameStr) != null) {
                      nodeCpuVal = getCpuConvertedUnits(cpucontainerobj.nodeCapacityMap.get(nodenameStr));
                    }
                  }
                
                  // When the node stays unknown, the value is left as usage times 100, a
                  // percentage of one core.
                  if (!Double.isNaN(nodeCpuVal))
                    cpu_modelObj.setCpuValue(cpu_modelObj.getCpuValue()/nodeCpuVal);
                }
                
                cpuPercentageMap.put(vectorNameStr, cpu_modelObj);
              }
            }
          } else {
            cmonLog.errorLog(className, "cpuLimitValue", "", "", "Response is incomplete(metadata is not found) = " + ItemObj);
          }
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "cpuLimitValue", "","", "Exception occured to parse ItemObj.", ex);
        }
      }

      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "cpuLimitValue", "", "","Exception - ", ex);
      return false;
    }
  }

  /**
   * Converts a Kubernetes CPU quantity to cores. The suffixes m, u, n and p divide by 10^3, 10^6,
   * 10^9 and 10^12; with no suffix the value is read as whole cores. For example "250m" gives
   * 0.25, "1500000n" gives 0.0015 and "2" gives 2.0. A value Long.parseLong rejects, such as
   * "1.5", an empty string or a bare suffix, is logged and returns -1.
   */
  private double getCpuConvertedUnits(String value) {
    try {
      if (value.endsWith("m")) { // milli (10 power -3) 
        return (Long.parseLong(value.split("m")[0]) / 1000.0);
      } else if (value.endsWith("u")) { // micro (10 power -6)
        return (Long.parseLong(value.split("u")[0]) / 1000000.0);
      } else if (value.endsWith("n")) { // nano (10 power -9)
        return (Long.parseLong(value.split("n")[0]) / 1000000000.0);
      } else if (value.endsWith("p")) { // pico (10 power -12)
        return (Long.parseLong(value.split("p")[0]) / 1000000000000.0);
      } else {   // no suffix, value is in whole cores
        return Long.parseLong(value);
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert (" + value + ") to Integer", ex);
    }
    return -1;
  }

  /**
   * Writes one entry per vector into the owner's data hash map, with the model's printResult as
   * the value. An exception stops the loop and returns false; entries already written stay.
   */
  public boolean generateMetricData() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + cpuPercentageMap);
      Iterator<Map.Entry<String, Model>> iter = cpuPercentageMap.entrySet() .iterator();
      while (iter.hasNext()) {
        Map.Entry<String, Model> entries = iter.next();
        String keyMetricLevel = entries.getKey();
        // Symbols are replaced before the prefix is added, so the prefix and separator are not
        // changed.
        keyMetricLevel = cmonUtils.getReplacedCharString(keyMetricLevel, vectorReplaceSymbols);
        Model model = entries.getValue();
        if (cpucontainerobj.getVecPrefix() != null && !cpucontainerobj.getVecPrefix().equals("")) {
          keyMetricLevel = cpucontainerobj.getVecPrefix() + ((cm_kubernetes_cluster)(cpucontainerobj.monitorObj)).strVectorSeparator + keyMetricLevel;
        }

        cpucontainerobj.getDataHashMap().put(keyMetricLevel, model.printResult());
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "","Exception in ", ex);
    }

    return false;
  }

  /**
   * Fills the map with node name to allocatable CPU string. It has no try block, so exceptions
   * reach the caller; in cpuLimitValue the per-item catch logs them and skips the current pod.
   */
  public void getAndFillNodeCapacityMap(HashMap<String, String> nodeCapacityMap, String key) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndFillNodeCapacityMap", "", "", "Method called.");

    // The map is cleared first, so a failed request leaves the cache empty rather than stale.
    nodeCapacityMap.clear();
    String response = cpucontainerobj.monitorObj.sendRequestToServer(key, cpucontainerobj.kubeClustAcct.getToken());

    // This error is only logged; parsing continues with whatever getJSONObject returns for the
    // empty body.
    if (response.equals("")) {
      cmonLog.errorLog(className, "getAndFillNodeCapacityMap", "", "", "Response for url = " + key + " is not found.");
    }

    JSONObject mainJsonObj = cpucontainerobj.monitorObj.getJSONObject(response);
    if (mainJsonObj == null || mainJsonObj.isEmpty()) {
      cmonLog.errorLog(className, "getAndFillNodeCapacityMap", "", "", "JSON Response is null/empty from URL = " + key);
    }
    if (mainJsonObj != null) {
      if (mainJsonObj.get("items") != null) {
        JSONArray itemsArray = (JSONArray) mainJsonObj.get("items");

        for (int i = 0; i < itemsArray.size(); i++) {
          JSONObject itemObj = (JSONObject) itemsArray.get(i);
          String nodeNameStr = null;
          // A node without an allocatable cpu value defaults to one core, so dividing by it leaves
          // the value as a percentage of one core.
          String capacityStr = "1";  // Default capcity is 1 for cpu
          if (itemObj.get("metadata") != null) {
            JSONObject metaObj = (JSONObject) itemObj.get("metadata");
            if (metaObj.get("name") != null && !metaObj.get("name").equals("")) {
              nodeNameStr = metaObj.get("name").toString();
            }
          }

          if (itemObj.get("status") != null) {
            JSONObject statusObj = (JSONObject) itemObj.get("status");
            if (statusObj.get("allocatable") != null) {
              JSONObject allocatable = (JSONObject) statusObj.get("allocatable");
              if (allocatable.get("cpu") != null && !allocatable.get("cpu").equals("")) {
                capacityStr = allocatable.get("cpu").toString();
              }
            }
          }

          // Nodes without a name are skipped, since they could not be matched to a pod's nodeName.
          if (nodeNameStr != null)
            nodeCapacityMap.put(nodeNameStr, capacityStr);
        }
      }
    }

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndFillNodeCapacityMap", "", "", "nodeCapacityMap = " + nodeCapacityMap);
  }
}
