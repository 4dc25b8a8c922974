/*
 * Links runtime container IDs to readable paths and renames metric keys with them. parseAndFillMap
 * reads a pod list and matches each named container to its status entry by name. It cuts the
 * runtime prefix off the container ID and stores ID -> cluster>region>zone>node>pod>container in
 * the caller's map. Unlike the overall parser's keys, this path has no namespace, and the zone
 * part always comes from the configured region and zone. updateVectorMap reads that map, so it
 * gives results only after parseAndFillMap has filled it.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesPodResponseParser {
  
  private String className = "KubernetesPodResponseParser";
  
 /**
  * Owned by the caller and filled in place; entries from earlier calls are never removed here.
  */
 private HashMap<String, String> containerIdPodMap = null;

  CmonLog cmonLog = null;
  private String vecSeperator=">";
  
  private String cluster;
  private String region;
  private String zone;
  
  public KubernetesPodResponseParser(CmonLog cmonLog, HashMap<String, String> containerIdPodMap, String cluster, String region, String zone)
  {
    this.cmonLog = cmonLog;
    this.containerIdPodMap = containerIdPodMap;
    this.cluster = cluster;
    this.region = region;
    this.zone = zone;
  }
  
  /**
   * Returns false when "items" is missing, when the map is still empty afterwards, or when an
   * exception is thrown.
   */
  public boolean parseAndFillMap(JSONObject resJSONObj) {
    cmonLog.debugLogAlways(className, "parseAndFillMap", "", "", "Method called.");
    try {
      if (resJSONObj.get("items") == null) {
        return false;
      }
      
      JSONArray itemsArr = (JSONArray) resJSONObj.get("items");
      
      for (int index = 0; index < itemsArr.size(); index++) {
        if (itemsArr.get(index) != null) {
          String podName = null;
          // Pods without a node keep "unassigned" in their path; pods without a name are skipped
          // by the null check below.
          String nodeName = "unassigned";
          JSONObject podsObj = null;
          JSONObject metadataJSONObj = null;
          podsObj = (JSONObject) itemsArr.get(index);
          if (podsObj.get("metadata") != null) {
            metadataJSONObj = (JSONObject) podsObj.get("metadata");
            if (metadataJSONObj.get("name") != null) {
              podName = metadataJSONObj.get("name").toString();
            }
          }

          JSONObject specJSONObj = null;
          if (podsObj.get("spec") != null) {
            specJSONObj = (JSONObject) podsObj.get("spec");
            if (specJSONObj.get("nodeName") != null) {
              nodeName = specJSONObj.get("nodeName").toString();
            }
            
            JSONArray containersJSONArr = null;
            JSONObject containerObj = null;
            
           String zoneVec = region + vecSeperator + zone;
              
            if (specJSONObj.get("containers") != null) {
              containersJSONArr = (JSONArray) specJSONObj.get("containers");
              for (int i = 0; i < containersJSONArr.size(); i++) {
                if (containersJSONArr.get(i) != null) {
                  containerObj = (JSONObject) containersJSONArr.get(i);
                  
                  if (containerObj.get("name") != null) {
                    String containerIdName = containerObj.get("name").toString();
                    JSONObject status = null;
                    JSONArray containerStatuses = null;
                    JSONObject containerStatusesObj = null;
                    if (podsObj.get("status") != null) {
                      status = (JSONObject) podsObj.get("status");
                      if (status.get("containerStatuses") != null) {
                        containerStatuses = (JSONArray) status.get("containerStatuses");
                        for (int j = 0; j < containerStatuses.size(); j++) {
                          containerStatusesObj = (JSONObject) containerStatuses.get(j);
                          
                          // Names are compared ignoring case, and the loop stops after the first
                          // matching status that yields an ID.
                          if (containerStatusesObj.get("name") != null && containerStatusesObj.get("name").toString().equalsIgnoreCase(containerIdName)) {
                            if (containerStatusesObj.get("containerID") != null) {
                              String containerId = containerStatusesObj.get("containerID").toString();
                              String[] containerIdArray = containerId.split("://");
                              if (containerIdArray.length > 1 && containerIdArray[1].length() > 0) {
                                containerId = containerIdArray[1];
                                if(nodeName != null && podName != null && containerIdName != null){
                                  String podVec = cluster + vecSeperator + zoneVec + vecSeperator +  nodeName + vecSeperator + podName + vecSeperator + containerIdName;
                                  containerIdPodMap.put(containerId, podVec);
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
      }
      
      // This counts the whole map, so entries left from an earlier call also make the result true.
      if(containerIdPodMap.size() == 0)
        return false;
      
      cmonLog.debugLog(className, "getAndSetData", "", "", "containerIdPodMap = " + containerIdPodMap);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while filling containerIdPodMap. Exception = ", e);
      return false;
    }
  }


  /**
   * Keys are either "id" or "id>suffix", where the ID is looked up in the containerIdPodMap field.
   * For example, "abc123>cpu" with abc123 mapped to path P becomes "P>cpu". Keys with an unknown
   * ID, an empty ID, or more than one ">" are dropped. If two IDs map to the same path, whichever
   * the iteration reaches last wins.
   */
  public boolean updateVectorMap(Map<String, String> vectorMap, HashMap<String, String> containerIdMap) {
    cmonLog.debugLogAlways(className, "updateVectorMap", "", "", "Method called.");
    try {
      HashMap<String, String> tempSrcVectorMap = new HashMap<String, String>();
      for (String name : vectorMap.keySet()) {
        // split drops trailing empty strings, so "abc>" comes back as one part and is looked up as
        // the whole key "abc>".
        String[] arr = name.split(">");
        if(arr.length == 2)
        {
          if(arr[0].length() > 0 && containerIdPodMap.get(arr[0]) != null)
            tempSrcVectorMap.put(containerIdPodMap.get(arr[0]) + ">" + arr[1], vectorMap.get(name));
        }
        else if(arr.length == 1)
        {
          if(containerIdPodMap.get(name) != null)
            tempSrcVectorMap.put(containerIdPodMap.get(name), vectorMap.get(name));
        }
      }
      
      // The caller's own map object is replaced in place. An exception thrown before this point
      // leaves that map untouched.
      vectorMap.clear();
      vectorMap.putAll(tempSrcVectorMap);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updateVectorMap", "", "", "Exception occur while updating vectorMap. Exception = ", e);
      return false;
    }
    return true;
  }
}
