/*
 * Collects cluster-wide pod data with one pods request per call and returns it as strings keyed by
 * vector name. call sends the parsed response to a new KubernetesOverallDataParser, which fills
 * vectorDataMap, and printData then copies each model's printResult into dataHashMap. When
 * getRegionZoneFromNodeApi is set, the nodes list is read first to map each node name to a
 * "region>zone" string, and this map is passed to the parser. Each failure path in call returns
 * null.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_overall_stats extends KubernetesDataGenerator {

  /**
   * Defaults to false and is not set in this class; while it is false, nodeRegionZoneMap stays
   * null and the parser receives null.
   */
  boolean getRegionZoneFromNodeApi = false;
  private String vectorPrefix;
  /**
   * Insertion-ordered, so printData emits vectors in the order the parser added them. This class
   * never clears it.
   */
  private LinkedHashMap<String, KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String, KubernetesOverallModel>();
  /**
   * Null until a nodes response first parses as JSON. Later successful fills clear and reuse it,
   * and a failed fill keeps the previous entries.
   */
  private HashMap<String, String> nodeRegionZoneMap = null;
  private static final String className = "cm_kubernetes_cluster_overall_stats";
  /**
   * Not cleared in this class, so keys from earlier calls remain alongside this call's keys.
   */
  private HashMap<String, String> dataHashMap = new HashMap<String, String>();

  @Override
  public HashMap<String, String> call() throws Exception {
    try {
      // Gets and sets the data, then puts it into dataHashMap.
      String baseURLPath = kubeClustAcct.getBaseURL() + "/api/v1/pods";
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "baseURLPath = " + baseURLPath);

      // Data parser
      KubernetesOverallDataParser dataParser = new KubernetesOverallDataParser(this, cmonLog, kubeClustAcct.getClusterName(), monitorObj.getRegion(), monitorObj.getZone());
      //Fill Region Zone Map
      if (getRegionZoneFromNodeApi)
        getAndFillRegionZoneMap();
      String responseJSON = monitorObj.sendRequestToServer(baseURLPath, kubeClustAcct.getToken());//sending request to server

      if (responseJSON == null || responseJSON.equals("")) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying because responseJSON is null/empty ", executor, cmonLog);
        cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
        // The failure paths return null, and so does an exception. Callers see null
        // for an empty response, non-JSON content, a parser failure or a print failure.
        return null;
      }
      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the requestURL = " + baseURLPath);
      JSONObject jsonObject = monitorObj.getJSONObject(responseJSON);
      if (jsonObject == null) {
        cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
        return null;
      }

      //set the data of vector Data Map
      if (!dataParser.getAndSetData(jsonObject, vectorDataMap, nodeRegionZoneMap)) {
        cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
        return null;
      } else {
        if (!printData(baseURLPath)) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
          monitorObj.logEvent("Critical", "Caught error in print metrics, so closing monitor");
          return null;
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
      return null;
    }
    return dataHashMap;
  }

  /**
   * Maps each named node to "region>zone". Example: labels with region "r1" but no zone label, and
   * a monitor zone "z2", give "r1>z2". Items without metadata or a name, and empty names, are
   * skipped.
   */
  private void getAndFillRegionZoneMap() {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");

    String nodesUrl = kubeClustAcct.getBaseURL() + "/api/v1/nodes";

    String response = monitorObj.sendRequestToServer(nodesUrl, kubeClustAcct.getToken());//sending request to server
    // A response that is not JSON skips the refill, leaving the map as it was.
    if (monitorObj.getJSONObject(response) != null) {
      if (nodeRegionZoneMap == null)
        nodeRegionZoneMap = new HashMap<String, String>();
      else
        nodeRegionZoneMap.clear();

      JSONObject response_JsonObj = monitorObj.getJSONObject(response);
      JSONArray items;
      if (response_JsonObj.get("items") != null) {
        items = (JSONArray) response_JsonObj.get("items");

        for (int i = 0; i < items.size(); i++) {
          JSONObject zoneObj = (JSONObject) items.get(i);

          if (zoneObj.get("metadata") != null) {
            String region = null;
            String zone = null;
            String name = null;

            JSONObject metadata = (JSONObject) zoneObj.get("metadata");
            if (metadata.get("name") != null) {
              name = metadata.get("name").toString();
              // defaults when the node has no labels; a missing label falls back to the monitor's region/zone
              region = "default_region";
              zone = "default_zone";
              JSONObject labels;
              if (metadata.get("labels") != null) {
                labels = (JSONObject) metadata.get("labels");
                if (labels.get("failure-domain.beta.kubernetes.io/region") != null)
                  region = labels.get("failure-domain.beta.kubernetes.io/region").toString();
                else
                  region = monitorObj.getRegion();

                if (labels.get("failure-domain.beta.kubernetes.io/zone") != null)
                  zone = labels.get("failure-domain.beta.kubernetes.io/zone").toString();
                else
                  zone = monitorObj.getZone();
              }
              if (name != null && !name.equals(""))
                nodeRegionZoneMap.put(name, region + ">" + zone);
            }
          }
        }
      }
    }
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = " + nodeRegionZoneMap);
  }

  /**
   * Puts the result of each vector in vectorDataMap into dataHashMap.
   *
   * @param baseURLPath the request URL, used in the messages when no metrics are found
   * @return true on success and false on failure
   */
  private boolean printData(String baseURLPath) {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method called.");

    try {
      // An empty vectorDataMap logs a Critical event but returns true, so call still returns
      // dataHashMap.
      if (vectorDataMap.size() > 0) {
        for (String f : vectorDataMap.keySet()) {
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            f = vectorPrefix + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + f;
          dataHashMap.put(f, vectorDataMap.get(f).printResult());
        }

      } else {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + baseURLPath);
        monitorObj.logEvent("Critical", "Metrics are not found for url " + baseURLPath);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
      return false;
    }

    return true;
  }

}
