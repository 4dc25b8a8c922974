/*
 * Turns one entry of a Prometheus query result into Kubernetes summary data. Each method reads the
 * entry's "metric" label object and checks that the labels it needs are present and not blank. It
 * then builds a map key from those labels and fetches or creates the
 * PrometheusKubernetesSummaryModel stored under that key in the caller's vectorDataMap. The labels
 * are recorded through addNodeInfo and the model is put back, so repeated calls with the same key
 * accumulate into one model. The methods differ in which labels they require and how they form the
 * key: by Prometheus host; by prefix, region, zone and namespace; or by region, zone, namespace
 * and a deployment key cut from the pod name. Each returns true when the entry was added and false
 * when it was rejected or an exception was caught and logged.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * Keeps no per-call state; everything a call changes lives in the vectorDataMap passed in.
 */
public class PrometheusJSONDataParser {
  private static final String className = "PrometheusJSONDataParser";

  /**
   * Requires all six labels, region and zone included, with no defaults or alternative label
   * names. Every accepted entry is filed under the Prometheus host name proH, so all containers
   * seen through one host end up in a single model.
   */
  public boolean parseAndSetProMetrics(JSONObject jsonRespObj, HashMap<String, Model> vectorDataMap,
          String exptType, CmonLog cmonLog, String proH) {
    cmonLog.debugLog(className, "parseAndSetProMetrics", "", "",
            "method called. Exporter Type = " + exptType);
    try {

      // If the entry has no "metric" object this is null and the first get below throws, which the
      // catch turns into a false result.
      JSONObject metricObjArr = (JSONObject) jsonRespObj.get("metric");

      cmonLog.debugLog(className, "parseAndSetProMetrics", "", "", "Vector Name(Prometheus Host) : " + proH);
      
      PrometheusKubernetesSummaryModel dataModel = null;
      // An existing value is cast to PrometheusKubernetesSummaryModel; any other Model type stored
      // under this key throws and the method returns false.
      if (!vectorDataMap.containsKey(proH))
        dataModel = new PrometheusKubernetesSummaryModel();
      else
        dataModel = (PrometheusKubernetesSummaryModel) vectorDataMap.get(proH);

      // The casts to String throw if a label holds a non-string JSON value, which also ends in the
      // catch block.
      String region = (String) metricObjArr.get("failure_domain_beta_kubernetes_io_region");
      String zone = (String) metricObjArr.get("failure_domain_beta_kubernetes_io_zone");
      String node = (String) metricObjArr.get("instance");
      String namespace = (String) metricObjArr.get("namespace");
      String pod = (String) metricObjArr.get("pod_name");
      String container = (String) metricObjArr.get("container_name");

      // The null check must come first because the blank check below calls trim on each value.
      if (region == null || zone == null || node == null || namespace == null || pod == null
              || container == null) {
        // Missing labels are logged only at debug level 2 or higher; the entry is rejected either
        // way.
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetProMetrics", "", "",
                  "One or many out of (Region/Zone/Node/Namespace/Pod/Container) are missing in Metric obj - "
                          + metricObjArr);
        return false;
      }

      // A value made only of whitespace counts as blank: " " trims to "" and rejects the entry.
      if (region.trim().equals("") || zone.trim().equals("") || node.trim().equals("")
              || namespace.trim().equals("") || pod.trim().equals("") || container.trim().equals("")) {
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetProMetrics", "", "",
                  "Getting blank value from One or many out of (Region/Zone/Node/Namespace/Pod/Container) in Metric obj - "
                          + metricObjArr);
        return false;
      }
      cmonLog.debugLog(className, "parseAndSetProMetrics", "", "", "Region(" + region + "), Zone(" + zone
              + "), Node(" + node + "), Namespace(" + namespace + "), Pod(" + pod + "), Container("
              + container + ") for Prometheus host: " + proH);

      // No deployment key is known here, so null is passed in its place.
      dataModel.addNodeInfo(region, zone, node, namespace, pod, container, null, exptType);
      // Needed for a newly created model; for an existing one it stores the same object again.
      vectorDataMap.put(proH, dataModel);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetProMetrics", "", "",
              "Exception occurs in exporter type - " + exptType, e);
      return false;
    }
  }

  /**
   * Unlike parseAndSetProMetrics, region and zone are optional and fall back to defaults, while
   * node, namespace, pod and container are still required. The key groups entries by region, zone
   * and namespace rather than by host.
   */
  public boolean parseAndSetNodeMetrics(JSONObject jsonRespObj, HashMap<String, Model> vectorDataMap,
          String exptType, CmonLog cmonLog, String prefix, String seperator) {
    cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "",
            "method called. Exporter Type = " + exptType);
    try {
      JSONObject metricObjArr = null;
      metricObjArr = (JSONObject) jsonRespObj.get("metric");

      if (metricObjArr == null) {
        cmonLog.errorLog(className, "parseAndSetNodeMetrics", "", "", "metric obj is null so continue.");
        return false;
      }

      String region = "default_region";
      String zone = "default_zone";

      // Label precedence is the failure_domain beta label, then the plain "region" label, then
      // "default_region". The toString call accepts any JSON type here, and zone follows the same
      // order below.
      if (metricObjArr.get("failure_domain_beta_kubernetes_io_region") != null)
        region = metricObjArr.get("failure_domain_beta_kubernetes_io_region").toString();
      else if (metricObjArr.get("region") != null)
        region = metricObjArr.get("region").toString();

      if (metricObjArr.get("failure_domain_beta_kubernetes_io_zone") != null)
        zone = metricObjArr.get("failure_domain_beta_kubernetes_io_zone").toString();
      else if (metricObjArr.get("zone") != null)
        zone = metricObjArr.get("zone").toString();

      // These four use casts rather than toString, so a non-string value throws and the entry is
      // rejected via the catch block.
      String node = (String) metricObjArr.get("instance");
      String namespace = (String) metricObjArr.get("namespace");
      String pod = (String) metricObjArr.get("pod_name");
      String container = (String) metricObjArr.get("container_name");

      if (node == null || namespace == null || pod == null || container == null) {
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetNodeMetrics", "", "",
                  "One or many out of (Node/Namespace/Pod/Container) are missing in Metric obj - "
                          + metricObjArr);
        return false;
      }

      if (node.trim().equals("") || namespace.trim().equals("") || pod.trim().equals("")
              || container.trim().equals("")) {
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetNodeMetrics", "", "",
                  "Getting blank value from One or many out of (Node/Namespace/Pod/Container) in Metric obj - "
                          + metricObjArr);
        return false;
      }

      // With prefix "kube", separator "|", region "r1", zone "z1" and namespace "ns1" the key is
      // "kube|r1|z1|ns1". Every pod and container in that namespace therefore shares one model.
      String vectorName = prefix + seperator + region + seperator + zone + seperator + namespace;

      cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Vector Name : " + vectorName);
      PrometheusKubernetesSummaryModel dataModel = null;

      // A key present with a null value is treated like a missing key and gets a new model.
      if (vectorDataMap.get(vectorName) == null) {
        cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "",
                "Creating Sample Model for vector Name - " + vectorName);
        dataModel = new PrometheusKubernetesSummaryModel();
      } else {
        cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "",
                "Sample Model for vector Name - " + vectorName);
        dataModel = (PrometheusKubernetesSummaryModel) vectorDataMap.get(vectorName);
      }

      cmonLog.debugLog(className, "parseAndSetNodeMetrics", "", "", "Namespace(" + namespace + "), Pod("
              + pod + "), Container(" + container + ") for vector name- " + vectorName);

      dataModel.addNodeInfo(region, zone, node, namespace, pod, container, null, exptType);
      vectorDataMap.put(vectorName, dataModel);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetNodeMetrics", "", "",
              "Exception occurs in exporter type - " + exptType, e);
      return false;
    }
  }

  /**
   * Node is not read at all, and pod and container accept either the *_name label or the shorter
   * label. Entries are grouped per deployment within a region, zone and namespace.
   */
  public boolean parseAndSetDeploymentPods(JSONObject jsonRespObj,
          HashMap<String, Model> vectorDataMap, 
          PrometheusConfiguration proConfiguration, CmonLog cmonLog) {

    cmonLog.debugLog(className, "parseAndSetDeploymentPods", "", "",
            "method called. Exporter Type = " + proConfiguration.getExporterType());
    try {
      JSONObject metricObjArr = null;
      metricObjArr = (JSONObject) jsonRespObj.get("metric");

      if (metricObjArr == null) {
        cmonLog.errorLog(className, "parseAndSetDeploymentPods", "", "", "metric obj is null so continue.");
        return false;
      }

      String regionName = "default_region";
      String zoneName = "default_zone";
      String namespace = null;
      String pod = null;
      String container = null;
      String deploymentKey;
      if (metricObjArr.get("failure_domain_beta_kubernetes_io_region") != null)
        regionName = metricObjArr.get("failure_domain_beta_kubernetes_io_region").toString();
      else if (metricObjArr.get("region") != null)
        regionName = metricObjArr.get("region").toString();

      if (metricObjArr.get("failure_domain_beta_kubernetes_io_zone") != null)
        zoneName = metricObjArr.get("failure_domain_beta_kubernetes_io_zone").toString();
      else if (metricObjArr.get("zone") != null)
        zoneName = metricObjArr.get("zone").toString();

      // The value stays null only when the label is absent, which the check below rejects.
      if (metricObjArr.get("namespace") != null)
        namespace = metricObjArr.get("namespace").toString();

      // pod_name wins over pod when both are present; container_name and container follow the same
      // rule.
      if (metricObjArr.get("pod_name") != null)
        pod = metricObjArr.get("pod_name").toString();
      else if (metricObjArr.get("pod") != null)
        pod = metricObjArr.get("pod").toString();

      if (metricObjArr.get("container_name") != null)
        container = metricObjArr.get("container_name").toString();
      else if (metricObjArr.get("container") != null)
        container = metricObjArr.get("container").toString();

      if (namespace == null || pod == null || container == null) {
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetDeploymentPods", "", "",
                  "One or many out of (Namespace/Pod/Container) are missing in Metric obj - "
                          + metricObjArr);
        return false;
      }

      if (namespace.trim().equals("") || pod.trim().equals("") || container.trim().equals("")) {
        if (cmonLog.debugLevel >= 2)
          cmonLog.errorLog(className, "parseAndSetDeploymentPods", "", "",
                  "Getting blank value from Namespace = " + namespace + ", POD = " + pod + ", ContainerName = "+ container);
        return false;
      }

      // The deployment key drops the configured number of trailing characters from the pod name.
      // For example, "web-7d9f8-abcde" has 15 characters, so with 6 excluded the key is
      // "web-7d9f8". A name of 6 characters or fewer is used whole.
      if(pod.length() > proConfiguration.getExcludeNumOfChar())
        deploymentKey = pod.substring(0, pod.length() - proConfiguration.getExcludeNumOfChar());
      else
      {
        // The fallback is logged only at debug level 1 or above.
        if (cmonLog.debugLevel >= 1)
          cmonLog.debugLogAlways(className, "parseAndSetDeploymentPods", "", "", "POD (" + pod + ")'s length is less than or equal to configured excludeNumOfCharacter, So making POD name as Deployement Key");
        deploymentKey = pod;
      }

      // Unlike parseAndSetNodeMetrics there is no prefix. Region "r1", zone "z1", namespace "ns1"
      // and separator "|" give "r1|z1|ns1|web-7d9f8", so pods of one deployment accumulate in the
      // same model.
      String vectorName =
              regionName + proConfiguration.getVectorSeperator() + zoneName + proConfiguration.getVectorSeperator() + namespace + proConfiguration.getVectorSeperator() + deploymentKey;

      cmonLog.debugLog(className, "parseAndSetDeploymentPods", "", "", "Vector Name : " + vectorName);
      PrometheusKubernetesSummaryModel dataModel = null;

      if (vectorDataMap.get(vectorName) == null)
        dataModel = new PrometheusKubernetesSummaryModel();
      else
        dataModel = (PrometheusKubernetesSummaryModel) vectorDataMap.get(vectorName);

      // Node is passed as null because this grouping does not read it; the deployment key is
      // stored alongside the pod and container.
      dataModel.addNodeInfo(regionName, zoneName, null, namespace, pod, container, deploymentKey,
              proConfiguration.getExporterType());
      
      cmonLog.debugLog(className, "parseAndSetDeploymentPods", "", "", "Add vector Name = "+vectorName+", Model = " + dataModel);
      
      vectorDataMap.put(vectorName, dataModel);
     
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetDeploymentPods", "", "",
              "Exception occurs in exporter type - " + proConfiguration.getExporterType(), e);
      return false;
    }
  }
}
