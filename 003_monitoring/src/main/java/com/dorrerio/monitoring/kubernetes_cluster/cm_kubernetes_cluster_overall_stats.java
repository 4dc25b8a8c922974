/*
 * Gathers cluster-wide pod metrics in one pass. call() asks the cluster API for the pod list and
 * passes the parsed JSON to a KubernetesOverallDataParser, which fills vectorDataMap. printData
 * then turns each model into a result string in dataHashMap, keyed by vector name. When
 * getRegionZoneFromNodeApi is set, the node list is read first into nodeRegionZoneMap, and that
 * map is passed to the parser. Any failure makes call() return null instead of the map.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_overall_stats extends KubernetesDataGenerator{
  /**
   * When false, getAndFillRegionZoneMap never runs, and the parser is given nodeRegionZoneMap as
   * it stands, which is null unless it was filled earlier.
   */
  boolean getRegionZoneFromNodeApi = false;
  /**
   * When non-empty, printData puts this and the monitor's vector separator in front of every key;
   * when null or empty, keys stay as the parser made them.
   */
  private String vectorPrefix;
  private LinkedHashMap<String, KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String, KubernetesOverallModel>();
  /**
   * Maps node name to "region>zone"; getAndFillRegionZoneMap creates it lazily, so it is null
   * until that method first gets a parseable response.
   */
  private HashMap<String, String> nodeRegionZoneMap = null;
  private static final String className = "cm_kubernetes_cluster_overall_stats";
  /**
   * Reused across calls and cleared at the start of each call, so vanished vectors are dropped.
   */
  private HashMap<String, String> dataHashMap = new HashMap<String, String>();

  @Override
  public HashMap<String, String> call() throws Exception {
    try{
      dataHashMap.clear();
      vectorDataMap.clear();
      String baseURLPath = kubeClustAcct.getBaseURL() + "/api/v1/pods";
      cmonLog.debugLog(className, "runOnce", "", "", "baseURLPath = " + baseURLPath);
      // A new parser is created on each call, and vectorDataMap is refilled on each call.
      KubernetesOverallDataParser controllerClusterDataParser = new KubernetesOverallDataParser(this, cmonLog, kubeClustAcct.getClusterName(), monitorObj.getRegion(), monitorObj.getZone());

      // Runs before the pod request, so the region/zone map is current when it is handed to the
      // parser.
      if(getRegionZoneFromNodeApi)
        getAndFillRegionZoneMap();

      String responseJSON = monitorObj.sendRequestToServer(baseURLPath, kubeClustAcct.getToken());

      if(responseJSON == null || responseJSON.equals(""))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying because responseJSON is null/empty ", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
        // This returns null, as does an exception below.
        return null;
      }
      else
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Response got successfully for the requestURL = " + baseURLPath);
      }

      JSONObject jsonObject = monitorObj.getJSONObject(responseJSON);

      if (jsonObject == null ||!controllerClusterDataParser.getAndSetData(jsonObject, vectorDataMap, nodeRegionZoneMap)) {
        cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
        return null;
      } else {
        // printData fails only when building a result throws; an empty vectorDataMap still counts
        // as success, and call() then returns an empty map.
        if (!printData(baseURLPath)) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
          monitorObj.logEvent("Critical", "Caught error in print metrics, so closing monitor");
          return null;
        }
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
      return null;
    }
    return dataHashMap;
  }

  /**
   * Reads /api/v1/nodes. If the response does not parse as a JSON object, the map is left as it
   * was: null on a first run, otherwise the previous contents.
   */
  private void getAndFillRegionZoneMap() {
    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");

    String urlNode = kubeClustAcct.getBaseURL() + "/api/v1/nodes";
    String responseJSONNodes = monitorObj.sendRequestToServer(urlNode, kubeClustAcct.getToken());

    if(monitorObj.getJSONObject(responseJSONNodes) != null) {

      //if already filled then clear it before filling again
      if(nodeRegionZoneMap == null)
        nodeRegionZoneMap = new HashMap<String, String>();
      else
        nodeRegionZoneMap.clear();

      JSONObject jsonObjectNodes = monitorObj.getJSONObject(responseJSONNodes);

      if(jsonObjectNodes.get("items") != null) {
        JSONArray jsonArrayNodes = (JSONArray) jsonObjectNodes.get("items");

        for(int idx = 0; idx < jsonArrayNodes.size(); idx++) {
          JSONObject objectAtIdx = (JSONObject) jsonArrayNodes.get(idx);

          if(objectAtIdx.get("metadata") != null) {
            // These defaults survive only for a node with no labels at all. With labels present, a
            // missing region or zone label falls back to the monitor's own value, so region label
            // r1 with no zone label gives "r1>" plus the monitor's zone.
            String nodeName = null, zone = "default_zone", region = "default_region";
            JSONObject jsonObjectTmp = (JSONObject) objectAtIdx.get("metadata");

            if(jsonObjectTmp.get("name") != null)
            {
              nodeName = jsonObjectTmp.get("name").toString();

              if(jsonObjectTmp.get("labels") != null)
              {
                JSONObject jsonObjectLabels = (JSONObject) jsonObjectTmp.get("labels");
                if(jsonObjectLabels.get("failure-domain.beta.kubernetes.io/region") != null)
                {
                  region = jsonObjectLabels.get("failure-domain.beta.kubernetes.io/region").toString();
                }else
                  region = monitorObj.getRegion();

                if(jsonObjectLabels.get("failure-domain.beta.kubernetes.io/zone") != null)
                {
                  zone = jsonObjectLabels.get("failure-domain.beta.kubernetes.io/zone").toString();
                }else
                  zone = monitorObj.getZone();
              }

              // The null check above and this empty check keep null and empty names out of the map
              // as keys.
              if(nodeName != null && !nodeName.equals("")) {
                String regionZone = region + ">" + zone;
                nodeRegionZoneMap.put(nodeName, regionZone);
              }
            }
          }
        }
      }
    }

    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = " + nodeRegionZoneMap);
  }

  /**
   * Returns false only when an exception is thrown; finding no vectors logs a Critical event but
   * still returns true.
   */
  private boolean printData(String baseURLPath) {
    cmonLog.debugLogAlways(className, "printData", "", "", "Method called.");

    try {
      if(vectorDataMap.size() > 0) {
        for(String key : vectorDataMap.keySet()) {
          String vectorPrefix1 = key;
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
            // Assumes monitorObj is a cm_kubernetes_cluster; prefix P and key K become P, the
            // separator, then K.
            vectorPrefix1 = vectorPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + key;
          }

          dataHashMap.put(vectorPrefix1, vectorDataMap.get(key).printResult());
        }
      } else {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + baseURLPath);
        monitorObj.logEvent("Critical", "Metrics are not found for url " + baseURLPath);
      }
    } catch(Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
      return false;
    }
    return true;
  }
}
