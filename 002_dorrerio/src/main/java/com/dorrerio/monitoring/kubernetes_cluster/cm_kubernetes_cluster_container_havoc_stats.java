/*
 * Collects per-pod data for the cluster and returns it as vector-name to metric-line pairs. Before
 * reading pods, it builds a map from each node name to a "region>zone" string using the nodes
 * endpoint. The pod list, scoped to the monitor's namespace when one is set, is then handed with
 * that map to KubernetesHavocDataParser, which fills vectorDataMap. printData then turns each
 * model into a line in dataHashMap. call returns that map, or null when the request, the parsing
 * or the printing fails.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_container_havoc_stats extends KubernetesDataGenerator
{
	/**
	 * Filled by the parser and keyed by vector name; insertion order is kept, so printData walks
	 * vectors in the order the parser added them.
	 */
	private LinkedHashMap<String, KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String, KubernetesOverallModel>();
	/**
	 * Stays null until a nodes response first parses; after that it is cleared and refilled on
	 * each call, never replaced.
	 */
	private HashMap<String, String> nodeRegionZoneMap = null; 
	private static final String className = "cm_kubernetes_container_havoc_stats";
	private HashMap<String, String> dataHashMap = new HashMap<String, String>();
	/**
	 * When non-null and non-empty, this is prepended to every output key, joined with the
	 * monitor's vector separator.
	 */
	private String vectorPrefix = null;
	
	/**
	 * Maps each named node to "region>zone". If a node has no labels, it gets
	 * "default_region>default_zone". If it has labels but lacks one of the failure-domain keys,
	 * that part falls back to the monitor's own region or zone. For example, a node "n1" with only
	 * a region label "r1" maps to "r1>" followed by monitorObj.getZone(). If the response does not
	 * parse, the map keeps its previous contents, or stays null.
	 */
	private void getAndFillRegionZoneMap() 
	{
	  if(cmonLog.debugLevel >= CmonLog.INFO)
	    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");
	  
	  String urlRequest = kubeClustAcct.getBaseURL() + "/api/v1/nodes";
	  String resp = monitorObj.sendRequestToServer(urlRequest, kubeClustAcct.getToken());
	  JSONObject rootObj = monitorObj.getJSONObject(resp);
	  if(rootObj != null)
	  {
	    String region = "";
	    String zone = "";
	    String nodeName = null;
	    String regionZoneStr = "";
	    
	    // The map is reused rather than recreated, so nodes that have disappeared do not linger
	    // from an earlier call.
	    if(nodeRegionZoneMap == null)
	      nodeRegionZoneMap = new HashMap<String, String>();
	    else
	      nodeRegionZoneMap.clear();
	    
	    JSONObject metadataObj = null;
	    JSONObject lableObj = null;
	    JSONArray jArray = (JSONArray)rootObj.get("items");
	    if(jArray != null)
	    {
  	    for(int inc = 0; inc < jArray.size(); inc++)
  	    {
  	      JSONObject item = (JSONObject)jArray.get(inc);
  	      if(item.get("metadata") != null)
  	      {
  	        // These are reset for every item so that values from the previous node cannot carry
  	        // over to a node that lacks them.
  	        nodeName = null;
  	        region = "default_region";
  	        zone = "default_zone";
  	        metadataObj = (JSONObject)item.get("metadata");
  	        if(metadataObj.get("name") != null)
  	        {
  	          nodeName = metadataObj.get("name").toString();
  	          if(metadataObj.get("labels") != null)
  	          {
  	            lableObj = (JSONObject)metadataObj.get("labels");
  	            if(lableObj.get("failure-domain.beta.kubernetes.io/region") != null)
  	              region = lableObj.get("failure-domain.beta.kubernetes.io/region").toString();
  	            else 
  	              region = monitorObj.getRegion();
  	              
  	            if(lableObj.get("failure-domain.beta.kubernetes.io/zone") != null)
  	              zone = lableObj.get("failure-domain.beta.kubernetes.io/zone").toString();
  	            else
  	              zone = monitorObj.getZone();
  	          }
              //Corner case handling for nodeName
  	          if(nodeName != null && !nodeName.isEmpty())
  	          {
    	          regionZoneStr = region + ">" + zone;
    	          nodeRegionZoneMap.put(nodeName, regionZoneStr);            
  	          }
  	        }
  	      }
  	    }
	    }
	  }
	  
	  if(cmonLog.debugLevel >= CmonLog.INFO)
	    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = " + nodeRegionZoneMap);
	}

	/**
	 * Returns false only when an exception is thrown. An empty vectorDataMap logs an error and
	 * raises a Critical event, but still returns true.
	 */
	private boolean printData(String urlRequest)
	{
	  if(cmonLog.debugLevel >= CmonLog.INFO)
	    cmonLog.debugLog(className, "printData", "", "", "Method called.");
  	
    try
    {
      String tmpString = "";
      if(vectorDataMap.size() > 0)
      {
        for(String name : vectorDataMap.keySet())
        {
          tmpString = name;
          if(vectorPrefix != null && !vectorPrefix.isEmpty())
            tmpString = vectorPrefix + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator + tmpString;
  
          dataHashMap.put(tmpString, vectorDataMap.get(name).printResult());          
        }
      }
      else 
      {
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + urlRequest);
        monitorObj.logEvent("Critical", "Metrics are not found for url " + urlRequest);
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", e);
      return false;
    }
    
    return true;
  }
	
	/**
	 * The order matters: the region/zone map must be filled before the parser runs, because the
	 * parser receives it as an argument. Any failing step returns null.
	 */
	@Override
	public HashMap<String, String> call() throws Exception
	{
	  try
    {
      String baseURL = null;
      String baseURLPath = null;

      if(monitorObj.getNameSpace() != null) 
        baseURL = kubeClustAcct.getBaseURL() + "/api/v1/namespaces/" + monitorObj.getNameSpace() + "/pods";
      else 
        baseURL = kubeClustAcct.getBaseURL() + "/api/v1/pods";
      
      baseURLPath = baseURL;
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "baseURLPath = " + baseURLPath);
      
      KubernetesHavocDataParser havocModelObj = new KubernetesHavocDataParser(this, cmonLog, kubeClustAcct.getClusterName(), monitorObj.getRegion(), monitorObj.getZone());
      
      String resp = null;
      JSONObject rootObj = null;

      getAndFillRegionZoneMap();
      
      resp = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), baseURLPath, kubeClustAcct.getToken());      
      // A null response, or an event flagged by the monitor, is reported as a Critical event using
      // the monitor's own event message.
      if ((resp == null) || monitorObj.isEventPresent()) {
        monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
        return null;
      }
      
      rootObj = monitorObj.getJSONObject(resp);
      
      // Because of short-circuiting, the parser is not called when the response does not parse as
      // JSON.
      if(rootObj == null || !havocModelObj.getAndSetData(rootObj, vectorDataMap, nodeRegionZoneMap))
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
        return null;
      }
      else
      {
        if(!printData(baseURLPath))
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
          monitorObj.logEvent("Critical", "Caught error in print metrics, so closing monitor");
          return null;
        }
      }
    }
    catch(Exception e)
    {
      // A thrown exception is only logged, so the caller gets whatever dataHashMap already holds
      // instead of null.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
    }
    return dataHashMap;
  }
}
