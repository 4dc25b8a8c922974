/*
 * Turns one Prometheus result entry, a JSON object whose "metric" member holds the labels, into a
 * `PrometheusKubernetesSummaryModel` stored in `vectorData`. The three methods differ in which
 * labels they require and how they build the map key. `parseAndSetProMetrics` uses the caller's
 * `vectorName`. `parseAndSetNodeMetrics` keys by prefix, region, zone and namespace.
 * `parseAndSetDeploymentPods` keys by region, zone, namespace and a deployment name cut from the
 * pod name. An existing model for the key is reused, so repeated calls over a result set add
 * entries to one model per key. Each method returns false when labels are missing or blank, and in
 * that case no model is touched.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class PrometheusJSONDataParser {

  private final static String className = "PrometheusJSONDataParser";

  /**
   * Requires all six labels to be present and non-blank, with no fallback label names. A null
   * "metric" member causes a `NullPointerException`, which the catch turns into false.
   */
  public boolean parseAndSetProMetrics(JSONObject disRes, HashMap<String, Model> vectorData, String metricVectorKey, CmonLog L, String vectorName) {
    if (L.debugLevel >= CmonLog.DEBUG)
      L.debugLog(className, "parseAndSetProMetrics", "", "", "method called. Exporter Type = "+metricVectorKey);

    try {
      JSONObject metricObj = (JSONObject) disRes.get("metric");

      if (L.debugLevel >= CmonLog.DEBUG)
        L.debugLog(className, "parseAndSetProMetrics", "", "", "Vector Name(Prometheus Host) : "+vectorName);

      PrometheusKubernetesSummaryModel grpModel = null;
      // Fetch Model if already exist, If not exist then create new one
      if ((vectorData.containsKey(vectorName))) {
        // If the key holds some other `Model` type, the cast throws and the method returns false.
        grpModel = (PrometheusKubernetesSummaryModel) vectorData.get(vectorName);

      } else {
        grpModel = new PrometheusKubernetesSummaryModel();
      }

      // Each value is cast to `String`, so a label that is not a string throws and ends the call
      // with false.
      String region = (String) metricObj.get("failure_domain_beta_kubernetes_io_region");
      String zone = (String) metricObj.get("failure_domain_beta_kubernetes_io_zone");
      String nodeName = (String) metricObj.get("instance");
      String namespace = (String) metricObj.get("namespace");
      String pod = (String) metricObj.get("pod_name");
      String container = (String) metricObj.get("container_name");


      //Validate all fields 
      if(region == null || zone == null || nodeName == null || namespace == null || pod == null || container == null){
        L.errorLog(className, "parseAndSetProMetrics", "", "", "One or many out of (Region/Zone/Node/Namespace/Pod/Container) are missing in Metric obj - "+metricObj);
        return false;
      }else if(region.trim().equals("") || zone.trim().equals("") || nodeName.trim().equals("") || 
          namespace.trim().equals("") || pod.trim().equals("") || container.trim().equals("")){
        L.errorLog(className, "parseAndSetProMetrics", "", "", "Getting blank value from One or many out of (Region/Zone/Node/Namespace/Pod/Container) in Metric obj - "+metricObj);
        return false;
      }else{
        if(L.debugLevel >= CmonLog.DEBUG)
          L.debugLog(className, "parseAndSetProMetrics", "", "", "Region("+region+"), Zone("+zone+"), Node("+nodeName+"), Namespace("+namespace+"), Pod("+pod+"), Container("+container+") for Prometheus host: "+vectorName);
      }
      
      // No deployment name applies here. `metricVectorKey` is passed through as the exporter type
      // for the model.
      grpModel.addNodeInfo(region, zone, nodeName, namespace, pod, container, null, metricVectorKey);

      // The put stores a newly created model. For a reused one it just puts back the same object.
      vectorData.put(vectorName, grpModel);
      return true;
    } catch (Exception ex) {
      L.stackTraceLog(className, "parseAndSetProMetrics", "", "", "Exception occurs in exporter type - "+metricVectorKey,  ex);
      return false;
    }
  }

  /**
   * Unlike `parseAndSetProMetrics`, region and zone are optional and fall back to defaults. Only
   * node, namespace, pod and container are required.
   */
  public boolean parseAndSetNodeMetrics(JSONObject disRes, HashMap<String, Model> vectorData, String metricVectorKey, CmonLog L, String prefixR, String vectorSeperator) {
    if (L.debugLevel >= CmonLog.DEBUG)
      L.debugLog(className, "parseAndSetNodeMetrics", "", "", "method called. Exporter Type = "+metricVectorKey);

    try {
      Model sampleModel = null;
      JSONObject metricObj = (JSONObject) disRes.get("metric");
      if(metricObj == null){
        L.errorLog(className, "parseAndSetNodeMetrics", "", "", "metric obj is null so continue.");
        return false;
      }
      // The beta Kubernetes label wins over the plain "region"/"zone" label. The defaults apply
      // only when neither is present.
      String region = "default_region";
      String zone = "default_zone";

      if(metricObj.get("failure_domain_beta_kubernetes_io_region") != null){
        region = metricObj.get("failure_domain_beta_kubernetes_io_region").toString();
      }else if(metricObj.get("region") != null){
        region = metricObj.get("region").toString();
      }
      
      if(metricObj.get("failure_domain_beta_kubernetes_io_zone") != null){
        zone = metricObj.get("failure_domain_beta_kubernetes_io_zone").toString();
      }else if(metricObj.get("zone") != null){
        zone = metricObj.get("zone").toString();
      }
      
      String nodeName = (String) metricObj.get("instance");
      String namespace = (String) metricObj.get("namespace");
      String pod = (String) metricObj.get("pod_name");
      String container = (String) metricObj.get("container_name");

      if(nodeName == null  || namespace == null || pod == null || container == null){
        L.errorLog(className, "parseAndSetNodeMetrics", "", "", "One or many out of (Node/Namespace/Pod/Container) are missing in Metric obj - "+metricObj);
        return false;
      }else if(nodeName.trim().equals("") || namespace.trim().equals("") || pod.trim().equals("") || container.trim().equals(""))
      {
        L.errorLog(className, "parseAndSetNodeMetrics", "", "", "Getting blank value from One or many out of (Node/Namespace/Pod/Container) in Metric obj - "+metricObj);
        return false;
      }
      PrometheusKubernetesSummaryModel grpModel = null;
      // For example, prefixR "Prom", separator ">", region "r1", zone "z1" and namespace "ns" give
      // "Prom>r1>z1>ns". All pods and nodes in one namespace and zone therefore share one model.
      String vectorName = prefixR + vectorSeperator + region + vectorSeperator + zone + vectorSeperator + namespace;
      if(L.debugLevel >= CmonLog.DEBUG)
        L.debugLog(className, "parseAndSetNodeMetrics", "", "", "Vector Name : "+vectorName);
      
      sampleModel = vectorData.get(vectorName);
      // Fetch Model if already exist, If not exist then create new one
      if (sampleModel == null) {
        if(L.debugLevel >= CmonLog.DEBUG) L.debugLog(className, "parseAndSetNodeMetrics", "", "", "Creating Sample Model for vector Name - "+vectorName);
        grpModel = new PrometheusKubernetesSummaryModel();
      } else {
        if(L.debugLevel >= CmonLog.DEBUG) L.debugLog(className, "parseAndSetNodeMetrics", "", "", "Sample Model for vector Name - "+vectorName);
        grpModel = (PrometheusKubernetesSummaryModel) sampleModel;
      }
      if(L.debugLevel >= CmonLog.DEBUG) L.debugLog(className, "parseAndSetNodeMetrics", "", "", "Namespace("+namespace+"), Pod("+pod+"), Container("+container+") for vector name- "+vectorName);

      grpModel.addNodeInfo(region, zone, nodeName, namespace, pod, container, null, metricVectorKey);

      vectorData.put(vectorName, grpModel);
      return true;
    } catch (Exception ex) {
      L.stackTraceLog(className,"parseAndSetNodeMetrics", "", "", "Exception occurs in exporter type - "+metricVectorKey,  ex);
      return false;
    }
  }

  /**
   * Groups pods by deployment and does not need a node label. It accepts both the older
   * `pod_name`/`container_name` labels and the newer `pod`/`container` labels.
   */
  public boolean parseAndSetDeploymentPods(JSONObject disRes, HashMap<String, Model> vectorData, PrometheusConfiguration prometheusConfig, CmonLog L) {
    if (L.debugLevel >= CmonLog.DEBUG)
      L.debugLog(className, "parseAndSetDeploymentPods", "", "", "method called. Exporter Type = "+prometheusConfig.getExporterType());

    try {
      Model sampleModel = null;
      JSONObject metricObj = (JSONObject) disRes.get("metric");
      if(metricObj == null){
        L.errorLog(className, "parseAndSetDeploymentPods", "", "", "metric obj is null so continue.");
        return false;
      }
      String region = "default_region";
      String zone = "default_zone";
      String namespace = null;
      String pod = null;
      String container = null;

      if(metricObj.get("failure_domain_beta_kubernetes_io_region") != null){
        region = metricObj.get("failure_domain_beta_kubernetes_io_region").toString();
      }else if(metricObj.get("region") != null){
        region = metricObj.get("region").toString();
      }
      
      if(metricObj.get("failure_domain_beta_kubernetes_io_zone") != null){
        zone = metricObj.get("failure_domain_beta_kubernetes_io_zone").toString();
      }else if(metricObj.get("zone") != null){
        zone = metricObj.get("zone").toString();
      }
      
      if(metricObj.get("namespace") != null){
        namespace = metricObj.get("namespace").toString();
      }
      
      // The "_name" form is checked first, so when both labels exist the older one decides.
      if(metricObj.get("pod_name") != null){
        pod = metricObj.get("pod_name").toString();
      }else if(metricObj.get("pod") != null){
        pod = metricObj.get("pod").toString();
      }
      
      if(metricObj.get("container_name") != null){
        container = metricObj.get("container_name").toString();
      }else if(metricObj.get("container") != null){
        container = metricObj.get("container").toString();
      }

      if(namespace == null || pod == null || container == null){
        L.errorLog(className, "parseAndSetDeploymentPods", "", "", "One or many out of (Namespace/Pod/Container) are missing in Metric obj - "+metricObj);
        return false;
      }else if(namespace.trim().equals("") || pod.trim().equals("") || container.trim().equals(""))
      {
        L.errorLog(className, "parseAndSetDeploymentPods", "", "", "Getting blank value from Namespace = "+namespace+", POD = "+pod+", ContainerName = "+container);
        return false;
      }

      PrometheusKubernetesSummaryModel grpModel = null;

      String deploymentName;
      // The deployment name drops the last `excludeNumOfChar` characters of the pod name. For
      // example, pod "web-abc12" with an exclusion of 6 gives "web". A pod name no longer than the
      // exclusion is used whole.
      if (pod.length() > prometheusConfig.getExcludeNumOfChar()) {
        deploymentName = pod.substring(0, (pod.length() - prometheusConfig.getExcludeNumOfChar()));
      } else {
        if (L.debugLevel >= CmonLog.DEBUG)
          L.debugLog(className, "parseAndSetDeploymentPods", "", "", "POD ("+pod+")'s length is less than or equal to configured excludeNumOfCharacter, So making POD name as Deployement Key");
        deploymentName = pod;
      }

      // This key has no prefix, so it depends only on the labels and the configured separator,
      // e.g. "r1>z1>ns>web".
      String vectorName = region+prometheusConfig.getVectorSeperator()+zone+prometheusConfig.getVectorSeperator()+namespace+prometheusConfig.getVectorSeperator()+deploymentName;
      if(L.debugLevel >= CmonLog.DEBUG)
        L.debugLog(className, "parseAndSetDeploymentPods", "", "", "Vector Name : "+vectorName);
      
      sampleModel = (Model) vectorData.get(vectorName);
      if (sampleModel == null) {
        grpModel = new PrometheusKubernetesSummaryModel();
      } else {
        grpModel = (PrometheusKubernetesSummaryModel) sampleModel;
      }

      // The node is passed as null and the deployment name is set. The exporter type comes from
      // the configuration rather than from an argument.
      grpModel.addNodeInfo(region, zone, null, namespace, pod, container, deploymentName, prometheusConfig.getExporterType());

      if (L.debugLevel >= CmonLog.DEBUG)
        L.debugLog(className, "parseAndSetDeploymentPods", "", "", "Add vector Name = "+vectorName+", Model = "+grpModel);

      vectorData.put(vectorName, grpModel);

      return true;
    } catch (Exception ex) {
      L.stackTraceLog(className,"parseAndSetDeploymentPods","", "", "Exception occurs in exporter type - "+prometheusConfig.getExporterType(),  ex);
      return false;
    }
  }
}
