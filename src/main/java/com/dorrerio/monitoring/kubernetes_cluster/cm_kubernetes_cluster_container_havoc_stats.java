/*
 * Builds per-vector metric strings for one poll of a Kubernetes cluster. call() first rebuilds the
 * node-to-"region>zone" map from the nodes endpoint, then fetches the pod list, for all namespaces
 * or only the monitor's namespace when one is set. It hands that list and the map to
 * KubernetesHavocDataParser, which fills vectorDataMap. printData turns each entry into a string
 * in dataHashMap, which call() returns; an empty response, unparsable JSON, or a parser or print
 * failure makes it return null instead. Both maps are fields, so entries from earlier calls on the
 * same instance stay in them.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_container_havoc_stats extends KubernetesDataGenerator
{
	private LinkedHashMap<String,KubernetesOverallModel> vectorDataMap = new LinkedHashMap<String,KubernetesOverallModel>();
	/**
	 * Node name mapped to "region>zone"; stays null until the first nodes response that parses.
	 */
	private HashMap<String,String> nodeRegionZoneMap = null;
	private static final String className = "cm_kubernetes_container_havoc_stats";
	/**
	 * Output of call(): the vector key, prefixed with vectorPrefix when one is set, mapped to the
	 * model's printResult text.
	 */
	private HashMap<String, String> dataHashMap = new HashMap<String,String >();

	private String vectorPrefix;
	/**
	 * Rebuilds the node map from the nodes endpoint. A node with no labels object keeps
	 * default_region and default_zone, while a node whose labels lack the failure-domain region or
	 * zone key takes the monitor's region or zone instead. Nodes without metadata or a name are
	 * left out. If the response does not parse, the map keeps its previous contents, or stays null
	 * on the first call.
	 */
	private void getAndFillRegionZoneMap()
	  {
	  	cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "Method called.");
	  	String nodeURL = kubeClustAcct.getBaseURL() + "/api/v1/nodes" ;
		String responseJSON = monitorObj.sendRequestToServer(nodeURL,kubeClustAcct.getToken());
	    if(monitorObj.getJSONObject(responseJSON) != null){
	    	
	    	if (nodeRegionZoneMap == null)
	    	  {
	    	  	nodeRegionZoneMap=new HashMap<String,String>();
	    	  }
	        else
	        {
	        	nodeRegionZoneMap.clear();
	        }
	    	JSONObject nodeJsonObj = (JSONObject) monitorObj.getJSONObject(responseJSON);
	    	if( nodeJsonObj.get("items") != null){
	    		Object metadataObj =null;
	    		Object labelsObj =null;
	    		String regionZoneKey = null;
	    		JSONArray items = (JSONArray) nodeJsonObj.get("items");
	    		for (int i = 0; i < items.size(); i++)
	    		{
	    				JSONObject nodeObject = (JSONObject) items.get(i);
	    				
	    				metadataObj = nodeObject.get("metadata");
	    				
	    				if(metadataObj != null){
	    					String region = "default_region";
	    					String zone = "default_zone";
	    					JSONObject metadataJsonObj = (JSONObject) metadataObj;

	    					if(metadataJsonObj.get("name") != null)
	    					{
	    						String nodeName = metadataJsonObj.get("name").toString();
	    						
	    						labelsObj = metadataJsonObj.get("labels");
	    						if(labelsObj != null){
	    							JSONObject labelsObject = (JSONObject) labelsObj;
	    							if(labelsObject.get("failure-domain.beta.kubernetes.io/region") != null){
	    								region = labelsObject.get("failure-domain.beta.kubernetes.io/region").toString();
	    							}else{
	    								region = monitorObj.getRegion();
	    							}
	    							if(labelsObject.get("failure-domain.beta.kubernetes.io/zone") != null){
	    								zone = labelsObject.get("failure-domain.beta.kubernetes.io/zone").toString();
	    							}else{
	    								zone = monitorObj.getZone();
	    							}
	    						}
	    						
	    						if(nodeName != null && !nodeName.equals("")){
	    							// Joined with ">" so the value fills two segments of a vector
	    							// key, the form KubernetesOverallDataParser.getAndSetData
	    							// splices in for a node.
	    							regionZoneKey = region + ">" + zone;
	    							nodeRegionZoneMap.put(nodeName, regionZoneKey);
	    						}
	    					}
	    				}
	    		}
	    	}
	    }
	    cmonLog.debugLog(className, "getAndFillRegionZoneMap", "", "", "RegionZoneMap = "+nodeRegionZoneMap);
	}	
	
	
	/**
	 * Copies every vector into dataHashMap, prefixing the key with vectorPrefix and the monitor's
	 * separator when a prefix is set. An empty vectorDataMap logs an error and a Critical event
	 * but still returns true, so call() goes on and returns dataHashMap; false comes only from an
	 * exception.
	 */
	private boolean printData(String vectorName) {
		cmonLog.debugLogAlways(className, "printData", "", "", "Method called.");
 		try
 		{
 			
 			if (vectorDataMap.size() > 0) 
  	  		{
  				for (String vector: vectorDataMap.keySet())
  				{
  					String toAppend = vector;
  					if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
  						toAppend = vectorPrefix + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator  + toAppend;
  					}
  					
  					dataHashMap.put(toAppend, vectorDataMap.get(toAppend).printResult());
  				}
  	  		}
  	  		else
  	  		{
  	  			cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url "+vectorName);
  	  			monitorObj.logEvent("Critical", "Metrics are not found for url "+vectorName);
  	  		}
 			return true;
 		}
 		catch (Exception ex) 
 		{
 			Utils.logErrorMsg("cm_kubernetes_container_havoc_stats", outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
 			cmonLog.stackTraceLog(className, "printData", "", "", "Exception = ", ex);
 			return false;
 		}

 	}
	
	
	/**
	 * On an exception, the stack trace is logged and dataHashMap is returned as filled so far
	 * rather than null.
	 */
	@Override
	public HashMap<String, String> call() throws Exception
	{
		try
		{
			String baseURLPath = kubeClustAcct.getBaseURL() +  "/api/v1/pods";
			
			if(monitorObj.getNameSpace() != null) {
				baseURLPath = kubeClustAcct.getBaseURL() +  "/api/v1/namespaces/"+ monitorObj.getNameSpace() + "/pods";
			}

			cmonLog.debugLog(className, "call", "", "", "baseURLPath = "+baseURLPath);

			KubernetesHavocDataParser kubernetesHavocDataParser = new KubernetesHavocDataParser(this, cmonLog, kubeClustAcct.getClusterName(), monitorObj.getRegion(), monitorObj.getZone());

			// The node map is refreshed before the pod request, so the parser sees current node
			// placement.
			getAndFillRegionZoneMap();
			String responseJSON = monitorObj.sendRequestToServer(baseURLPath,kubeClustAcct.getToken());
			if(responseJSON == null || responseJSON.equals(""))
			{
				Utils.logErrorMsg("cm_kubernetes_container_havoc_stats", outToClient, "ERR_E293", "Monitor is retrying because responseJSON is null/empty ", executor, cmonLog);
				cmonLog.errorLog(className, "runOnce", "", "","Response received is either null/blank or server is down.");
				return null;
			}
			JSONObject jsonObject = monitorObj.getJSONObject(responseJSON);
		   
			//parse response
			if(jsonObject != null)
			{
				if(!kubernetesHavocDataParser.getAndSetData(jsonObject, vectorDataMap, nodeRegionZoneMap)) 
				{
					cmonLog.errorLog(className, "runOnce", "", "","Monitor Data not set successfully.");
					return null;
				}
			} 
			else
			{
				cmonLog.errorLog(className, "runOnce", "", "","Monitor Data not set successfully.");
				return null;
			}
			

			//fill the output map
			if(!printData(baseURLPath))
			{
				cmonLog.errorLog(className, "runOnce", "", "","Error in sending data. so closing monitor.");	
				monitorObj.logEvent("Critical", "Caught error in print metrics, so closing monitor");
				return null;
			}
			
		}catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "call", "", "", "Exception - " , ex);
		}
		
		return dataHashMap;
	}
}
