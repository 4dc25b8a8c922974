/*
 * Maps container IDs from a Kubernetes pod list response to a ">"-joined chain of cluster, region,
 * zone, node, pod and container name, then uses that map to rename the keys of a vector map.
 * parseAndFillMap must run before updateVectorMap, since both read the containerIdPodMap the
 * caller passes in. This class fills that map but never clears it, so entries pile up across calls
 * and a repeated container ID keeps the latest value. Both methods log through cmonLog and return
 * false instead of throwing.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesPodResponseParser {
  private String className = "KubernetesPodResponseParser";
  private HashMap<String, String> containerIdPodMap = null;
  
  CmonLog cmonLog = null;
  
  //- cluster, region/zone
  private String vecSeperator = ">";
  
  private String cluster;
  private String region;
  private String zone;

  public KubernetesPodResponseParser(CmonLog cmonLog, HashMap<String, String> containerIdPodMap, String cluster, String region, String zone) {
    this.cmonLog = cmonLog;
    this.containerIdPodMap = containerIdPodMap;
    this.cluster = cluster;
    this.region = region;
    this.zone = zone;
  }
  
  /**
   * Returns false when "items" is missing, when the map is still empty afterward, or on any
   * exception, such as a JSON field of an unexpected type; entries added before an exception stay
   * in the map.
   */
  public boolean parseAndFillMap(JSONObject jsonRes) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndFillMap", "", "", "Method called.");
    try {
      if (jsonRes.get("items") == null)
        return false;
      JSONArray jsonArray = (JSONArray)jsonRes.get("items");
      JSONObject jsonObj;
      String containerName, containerId;
      for(int i = 0; i < jsonArray.size(); i ++) {
        if(jsonArray.get(i) == null)
          continue;
        // A pod without spec.nodeName is recorded under node "unassigned"; a pod without
        // metadata.name keeps podName null and adds no entries.
        String nodeName = "unassigned", podName = null;
        jsonObj = (JSONObject)jsonArray.get(i);
        //- take object from metadata
        if(jsonObj.get("metadata") != null) {
          JSONObject metaDataObj = (JSONObject)jsonObj.get("metadata");
          if(metaDataObj.get("name") != null) {
            podName = metaDataObj.get("name").toString();
          }
        }
        //- take object from 'spec'
        if(jsonObj.get("spec") != null) {
          //- this is spec object
          JSONObject specObj = (JSONObject)jsonObj.get("spec");
          //- search key containing nodeName
          if(specObj.get("nodeName") != null) {
            nodeName = specObj.get("nodeName").toString();
          }
          String regionZone = region + vecSeperator + zone; 
          //- take the pod info under containers for each pod
          if(specObj.get("containers") != null) {
            JSONArray conatainerArr = (JSONArray)specObj.get("containers");
            JSONObject conatainerObj;
            for(int j = 0; j < conatainerArr.size(); j ++) {
              if(conatainerArr.get(j) == null)
                continue;
              conatainerObj = (JSONObject)conatainerArr.get(j);
              //- search name key in container object
              if(conatainerObj.get("name") != null) {
                containerName = conatainerObj.get("name").toString();
                //- find the container id
                if(jsonObj.get("status") != null) {
                  JSONObject statusJsonObject = (JSONObject)jsonObj.get("status");
                  if(statusJsonObject.get("containerStatuses") != null) {
                    JSONArray statusConatainerArr = (JSONArray)statusJsonObject.get("containerStatuses");
                    JSONObject statusConatainerObj;
                    for(int k = 0; k < statusConatainerArr.size(); k ++) {
                      statusConatainerObj = (JSONObject)statusConatainerArr.get(k);
                      // Status entries are paired with the spec container by case-insensitive
                      // name.
                      if(statusConatainerObj.get("name") != null && statusConatainerObj.get("name").toString().equalsIgnoreCase(containerName) && statusConatainerObj.get("containerID") != null) {
                        String[] containerNameSplit = statusConatainerObj.get("containerID").toString().split("://");
                        if(containerNameSplit.length > 1 && containerNameSplit[1].length() > 0) {
                          containerId = containerNameSplit[1];
                          //- filling map 
                          if(nodeName != null && podName != null && containerName != null) {
                            // Example: cluster c1, region r1, zone z1, node n1, pod p1 and
                            // container web give "c1>r1>z1>n1>p1>web".
                            String value = cluster + vecSeperator + regionZone + vecSeperator + nodeName + vecSeperator + podName + vecSeperator + containerName;
                            containerIdPodMap.put(containerId, value);
                            //- match found we can ignore rest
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
      // Checks the whole map, so a call that adds nothing still returns true if earlier calls left
      // entries.
      if(containerIdPodMap.size() == 0)
        return false;
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getAndSetData", "", "", "containerIdPodMap = " + containerIdPodMap);
    } 
    catch(Exception ex) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occur while filling containerIdPodMap. Exception = ", ex);
      return false;
    }
    return true;
  }
  
  /**
   * Rewrites each key from container-ID form to the hierarchy string, so "abc123>eth0" becomes
   * "c1>r1>z1>n1>p1>web>eth0" and "abc123" becomes "c1>r1>z1>n1>p1>web". Keys with an unknown or
   * empty ID, or with more than one ">", are dropped along with their values.
   */
  public boolean updateVectorMap(Map<String, String> vectorMap, HashMap<String, String> containerIdMap) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "updateVectorMap", "", "", "Method called.");
    try {
      HashMap<String, String> newVectorMap = new HashMap<String, String>();
      for(String key : vectorMap.keySet()) {
        String[] containerIdSplit = key.split(">");
        if(containerIdSplit.length == 2) {
          if(containerIdSplit[0].length() > 0) {
            String containerId = containerIdSplit[0];
            if(containerIdPodMap.get(containerId) != null)
              newVectorMap.put(containerIdPodMap.get(containerId) + ">" + containerIdSplit[1], vectorMap.get(key));
          }
        }
        else if(containerIdSplit.length == 1) {
          if(containerIdPodMap.get(key) != null)
          newVectorMap.put(containerIdPodMap.get(key), vectorMap.get(key));
        }
      }
      // The new map is built first and then copied into vectorMap in place, so the caller's
      // reference sees the result, and an exception inside the loop leaves vectorMap unchanged.
      vectorMap.clear();
      vectorMap.putAll(newVectorMap);
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, "updateVectorMap", "", "", "Exception occur while updating vectorMap. Exception = ", ex);
      return false;
    }
    return true;
  }
}
