/*
 * Maps container IDs to a ">"-joined path of cluster, region, zone, node, pod and container name,
 * taken from a pod list JSON. It then uses that map to rename the keys of another map.
 * parseAndFillMap walks each item and matches every spec container to its containerStatuses entry
 * by name. It stores the ID part after "://". updateVectorMap reads the same map, so
 * parseAndFillMap must fill it first or no key is translated. The map comes from the caller and is
 * never cleared here, so entries build up across calls and stay visible to the caller.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesPodResponseParser {

	
	private String className = "KubernetesPodResponseParser" ;
	private HashMap<String,String> containerIdPodMap = null;
	CmonLog cmonLog = null;
	/**
	 * Joins the path parts. updateVectorMap splits keys on the same ">" literal, so the two must
	 * agree.
	 */
	private String vecSeperator = ">";
	private String cluster;
	private String region;
	private String zone;
	
	public KubernetesPodResponseParser(CmonLog cmonLog, HashMap<String,String> containerIdPodMap, String cluster, String region, String zone) {
		this.cmonLog = cmonLog;
		this.containerIdPodMap = containerIdPodMap;
		this.cluster = cluster;
		this.region = region;
		this.zone = zone;
	}

	
	/**
	 * function for filling containerIdPodMap
	 * @param root
	 * @return Map is empty or not 
	 */
	public boolean parseAndFillMap(JSONObject root) {

		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "parseAndFillMap","", "", "Method called.");
		}
		try {
			JSONArray itemsArray = null;
			String podName = null;
			String nodeName = "unassigned";
			String containerName = null;
			String containerId = null;
			
			JSONObject statusObject = null;
			JSONObject specObject = null;
			JSONObject metadataObject = null;
			
			JSONArray statusArray = null;
			JSONArray specArray = null;
			
			JSONObject statusSubObject = null;

			JSONObject statusChildObject = null;
			JSONObject specChildObject = null;
			
			String regionZoneKey = null;
			
			// Without an "items" array the method returns false and leaves the map untouched.
			if(root.get("items") ==null) {
				return false;
			}
			
			itemsArray = (JSONArray) root.get("items");
			
			for (int i = 0; i < itemsArray.size(); i++) {
				if(itemsArray.get(i) != null) {
					// node and pod name are taken per item
					nodeName = "unassigned";
					podName = null;
					statusObject = (JSONObject) itemsArray.get(i);
					if(statusObject.get("metadata")!=null) {
						metadataObject = (JSONObject) statusObject.get("metadata");
						if(metadataObject.get("name")!=null) {
							podName = metadataObject.get("name").toString();
						}
					}
					
					if(statusObject.get("spec") !=null) {
						specObject = (JSONObject) statusObject.get("spec");
					
						if(specObject.get("nodeName")!=null) {
							nodeName = specObject.get("nodeName").toString();
						}
						
						// Region and zone come from the constructor and are the same for every
						// pod.
						regionZoneKey = this.region+vecSeperator+this.zone;
						if(specObject.get("containers")!=null) {
							statusArray = (JSONArray) specObject.get("containers");
						
							for(int j = 0; j< statusArray.size(); j++){
								if(statusArray.get(j) != null) {
									specChildObject = (JSONObject) statusArray.get(j);
									if(specChildObject.get("name")!=null){
										containerName = specChildObject.get("name").toString();
										
										if(statusObject.get("status") !=null) {
											statusSubObject = (JSONObject) statusObject.get("status");
											
											if(statusSubObject.get("containerStatuses")!=null){
												specArray = (JSONArray) statusSubObject.get("containerStatuses");
												
												for(int k = 0; k < specArray.size(); k++) {
													statusChildObject = (JSONObject) specArray.get(k);
													// The status entry must have the same name as the
													// spec container, ignoring case, and must carry a
													// containerID.
													if(statusChildObject.get("name")!=null && statusChildObject.get("name").toString().equalsIgnoreCase(containerName) && statusChildObject.get("containerID")!=null) {
														String[] containerIdArray = statusChildObject.get("containerID").toString().split("://");
														if(containerIdArray.length>1 && containerIdArray[1].length() > 0) {
															containerId = containerIdArray[1];
															if(nodeName != null && podName != null && containerName != null) {
																String value = cluster+vecSeperator+regionZoneKey+vecSeperator+nodeName+vecSeperator+podName+vecSeperator+containerName;
																this.containerIdPodMap.put(containerId, value);
																// Stops at the first matching status entry for this
																// container.
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// The check is on the map's total size, which can include entries from earlier calls,
			// not only those added by this one.
			if(containerIdPodMap.size() == 0) {
				return false;
			}
			
			if(cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "getAndSetData","", "", "containerIdPodMap = "+containerIdPodMap);
			}
			return true;
		}catch(Exception e) {
			cmonLog.stackTraceLog(className, "getAndSetData","", "", "Exception occur while filling containerIdPodMap. Exception = ", e);
			return false;
		}
	}
	
	/**
	 * method used to update vector map for cVector instance
	 * @param tempMap map whose container id keys are replaced by vector names
	 * @param containerIdPodMap not used; the map given to the constructor is used
	 * @return 
	 */
	public boolean updateVectorMap(Map<String,String> tempMap, HashMap<String,String> containerIdPodMap) {
		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "updateVectorMap","", "", "Method called.");
		}

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			String[] vectorKeyArray = null;
			String val = null;
			// Keys are either "containerId>suffix" or a bare containerId. For example,
			// "abc123>eth0" becomes "c1>r1>z1>n1>p1>app>eth0". Keys with more than one ">" and
			// keys with unmapped IDs are dropped.
			for (String key : tempMap.keySet()) {
				vectorKeyArray = key.split(">");
				if (vectorKeyArray.length == 2) {
					if (vectorKeyArray[0].length() > 0 && this.containerIdPodMap.get(vectorKeyArray[0]) != null) {
						val = this.containerIdPodMap.get(vectorKeyArray[0]) + ">" + vectorKeyArray[1];
						map.put(val, tempMap.get(key));
					}
				}else if(vectorKeyArray.length == 1) {
					if(this.containerIdPodMap.get(key)!=null)
						map.put(this.containerIdPodMap.get(key), tempMap.get(key));
				}
			}
			// The map is refilled in place so the caller's reference sees the renamed keys. If an
			// exception occurs earlier, tempMap keeps its original contents. When two keys
			// translate to the same name, the one that comes later in HashMap order wins.
			tempMap.clear();
			tempMap.putAll(map);
			return true;
		}catch(Exception e) {
			cmonLog.stackTraceLog(className, "updateVectorMap", "","", "Exception occur while updating vectorMap. Exception = ", e);
			return false;
		}
	}
}
