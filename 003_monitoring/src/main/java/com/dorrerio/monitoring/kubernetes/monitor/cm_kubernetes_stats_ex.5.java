package com.dorrerio.monitoring.kubernetes.monitor;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Collects Kubernetes statistics for the kind named by statsType by calling the API server at
 * hostIp. The result shape depends on that kind; see getAllNodesData.
 */
public class cm_kubernetes_stats_ex  extends cm_generic_monitor implements Monitor {
  private String hostIp = "";
  private ExecutorService threadExecuter;
  private String KubeVersion = "";
  private String statsType = "";


  /**
   * hostIp is appended right after this prefix, so it must hold only the host (and any port), with
   * no scheme and no trailing slash.
   */
  private String urlPrefix = "https://";

  /**
   * Adds pod-phase and container counts from the cluster-wide pod list into the caller's array.
   * Returns false on an empty response, a non-JSON body, or any exception. Counts already added
   * before a failure are not rolled back.
   */
  private boolean getOverAllPods (int[] overAllNodesValue) {
    cmonLog.debugLog(className, "getOverAllPods", "", "", "method called. Stats Type = " + statsType);
    String url = null, responseJson = "";

    try {
      url = urlPrefix + hostIp + "/api/v1/pods";

      responseJson = sendRequestToServer(url);

      if ("".equals(responseJson)) {
        return false;
      }

      JSONObject jsonObject = getJSONObject(responseJson);

      if(jsonObject == null) {
        cmonLog.errorLog(className, "getOverAllPods", "", "", "Response is not in JSON format.");

        return false;
      }


      return parseOverAllPods(jsonObject,overAllNodesValue);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getOverAllPods", "", "", "Caught Exception: ", e);
    }
    return false;

  }

  /**
   * Array layout: [1] Running, [2] Succeeded, [3] Pending, [4] Failed, [5] Unknown, [6]
   * containers. A body without "items" returns true and leaves the counts untouched.
   */
  private boolean parseOverAllPods(JSONObject podData, int[] overAllNodesValue) {
    cmonLog.debugLog(className, "parseOverAllPods", "", "", "method called.");

    try {
      if (podData.containsKey("items")) {
        JSONArray items = (JSONArray) podData.get("items");

        String phase;
        JSONObject spec, status;
        Object podAge = null, containerNames = null, podIps = null;
        String name = "unassigned";
        JSONArray containerStatuses;

        for (Object Object : items) {
          JSONObject data = (JSONObject) Object;

          spec = (JSONObject) data.get("spec");
          // Reset on every pod so a pod without a nodeName is not logged under the previous pod's
          // node. The name is used only for logging.
          name = "unassigned";
          
          if(spec.get("nodeName") != null) {
        	  name = spec.get("nodeName").toString(); 
          }

          status = (JSONObject) data.get("status");
          phase = status.get("phase").toString();

          // Phases are matched case-insensitively. Any other phase adds to no phase counter, but
          // its containers are still counted below.
          if (phase.equalsIgnoreCase("Running")) {
        	  overAllNodesValue[1]++;
            cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: "+name+" Running Pods :"+ overAllNodesValue[1]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Succeeded")) {
        	  overAllNodesValue[2]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Succeeded Pods :"+ overAllNodesValue[2]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Pending")) {
        	  overAllNodesValue[3]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Pending Pods :"+ overAllNodesValue[3]+"podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Failed")) {
        	  overAllNodesValue[4]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Failed Pods :"+ overAllNodesValue[4]+" podStatus"+phase);
          } else if (phase.equalsIgnoreCase("Unknown")) {
        	  overAllNodesValue[5]++;
            cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Unknown Pods :"+ overAllNodesValue[5]+"podStatus"+phase);
          }

          if(status.containsKey("containerStatuses")) {
        	  containerStatuses = (JSONArray) status.get("containerStatuses");
        	  // Counts container status entries, not pods. For example, two pods with 3 and 1
        	  // containers add 4.
        	  overAllNodesValue[6] += containerStatuses.size();
          cmonLog.debugLog(className,"parseOverAllPods", "", "", "name: "+name+" Container :"+ overAllNodesValue[6]+"podStatus"+phase);
          }
        }  // Items For-Each
      }  // If items in data

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOverAllPods", "", "", "Caught Exception in parsing over all cluster stats", e);
    }

    return false;
  }

  /**
   * Return type depends on statsType. "cluster" gives int[7], "network", "fileSystem", "volume"
   * and "memory" give a list, "deploymentReplicas" gives a map, and any other kind or a caught
   * exception gives null.
   */
  private Object getAllNodesData(Set<KubernetesNodeStats> nodeStatsList) {
    cmonLog.debugLog(className, "getAllNodesData", "", "", "method called.with node list - " + nodeStatsList);

    
    try {
    	
    	if(statsType.equalsIgnoreCase("cluster")){
    		
    		// For example, 3 nodes with 5 Running pods, 1 Pending pod and 9 containers give {3, 5,
    		// 0, 1, 0, 0, 9}. Index 0 is the node count, not a count taken from the pod list.
    		int[] overAllNodesValue = new int[7];
        	
        	//total nodes
        	overAllNodesValue[0] = nodeStatsList.size();
        	
        	//running pods       	
        	overAllNodesValue[1] = 0;
        	
        	//Succeeded Pods
        	overAllNodesValue[2] = 0;
        	
        	//pending pods
        	overAllNodesValue[3] = 0;
        	
        	//failed pods
        	overAllNodesValue[4] = 0;
        	
        	//Unknown pods
        	overAllNodesValue[5] = 0;
        	
        	//conatainers
        	overAllNodesValue[6] = 0;
        	
    		if(getOverAllPods(overAllNodesValue) == false) {
    	          cmonLog.errorLog(className, "getAllNodesData", "", "", "Error in fetching pods from kubernates. Stats type =  " + statsType + ", URL = " + (urlPrefix + hostIp + "/api/v1/pods"));
    	    }
        	// The array is returned even when the pod fetch failed. The node count is then set
        	// while the pod and container counts stay at whatever was added before the failure,
        	// which is zero if nothing was parsed.
        	return overAllNodesValue;  
    		
    	}
    	
      ArrayList<String> urls = new ArrayList<String>();

      // Iterate over all nodes and create urls
      for (KubernetesNodeStats node : nodeStatsList) {
        String url = "";

        
        if(statsType.equalsIgnoreCase("cluster")){
        	url = urlPrefix + hostIp + "/api/v1/proxy/nodes/" + node.getNodeName() + "/pods";
        } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
          // This URL does not depend on the node, so each node adds an identical request. Every
          // response is passed to setKuberDeploymentReplicas.
          url = urlPrefix + hostIp + "/apis/apps/v1/deployments";
        } else {
    		  // Kube version "v2" uses the nodes/<name>/proxy path, older versions the proxy/nodes/<name> path
    		  if(KubeVersion.equalsIgnoreCase("v2")){
    			url = urlPrefix + hostIp +  "/api/v1/nodes/" + node.getNodeName() + "/proxy/stats/summary";	
    		  } else{
    			 
    			  url = urlPrefix + hostIp + "/api/v1/proxy/nodes/" + node.getNodeName() + "/stats/summary";
    			  
    		  }        	  
    	  }
        

        cmonLog.debugLog(className, "getAllNodesData", "", "", "Created url  = " + url + " to hand over to new thread.");
        urls.add(url);
      }

      // The pool is created once, sized to the URL count at the first call, and reused by later
      // calls even if the node count changes. An empty node set makes newFixedThreadPool throw
      // IllegalArgumentException, so this method then returns null.
      if (threadExecuter == null) {
        cmonLog.debugLogAlways(className, "getAllNodesData", "", "", "Creating thread pool with " + urls.size() + " threads.");
        threadExecuter = Executors.newFixedThreadPool(urls.size());
      }

      ArrayList<KuberPodNetworkStats> podNetworkStats = new ArrayList<KuberPodNetworkStats>();
      ArrayList<KuberContainerFSstats> podFileSystemStats = new ArrayList<KuberContainerFSstats>();
      HashMap<String, ArrayList<Integer>> deploymentReplicas = new HashMap<String, ArrayList<Integer>>();
      ArrayList<KubernetesVolumeStats> podVolumeStats = new ArrayList<KubernetesVolumeStats>();
      ArrayList<KubernetesMemoryStats> podMemoryStats = new ArrayList<KubernetesMemoryStats>();


      // Results come back in completion order, not node order. The setters therefore take node
      // names from the response body rather than from the URL.
      CompletionService<String> cs = new ExecutorCompletionService<String>(threadExecuter);
      int count = 0, submitRqCnt = 0;

      for (String url : urls) {
        KuberDataReader je = new KuberDataReader(url);

        cs.submit(je);
        count++;
        submitRqCnt++;
      }

      cmonLog.debugLog(className, "getAllNodesData", "", "", "Total number of request sent=" + submitRqCnt);
      // One take per submitted request, so the loop ends only after every request has finished. A
      // null response is skipped but still counted down.
      while (count > 0) {
        Future<String> future = cs.take();
        // If a request task threw, get throws ExecutionException. That ends the whole call with
        // null, and responses already merged are discarded.
        String response = future.get(); // Retrieves the result.

        if (response == null) {
          cmonLog.errorLog(className, "getAllNodesData", "", "", "Response for component is not found, hence not going to set data.");
        } else {
          JSONObject jsonObject = getJSONObject(response);

          if(statsType.equalsIgnoreCase("network")) {
            setPodNetworkStats(jsonObject, podNetworkStats, nodeStatsList);
          } else if(statsType.equalsIgnoreCase("fileSystem")) {
            setKuberContainerFSStats(jsonObject, podFileSystemStats, nodeStatsList);
          } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
            setKuberDeploymentReplicas(jsonObject, deploymentReplicas);
          } else if(statsType.equalsIgnoreCase("volume")) {
        	  setKuberVolumeStats(jsonObject,podVolumeStats);
          } else if(statsType.equalsIgnoreCase("memory")) {
        	  setKuberMemoryStats(jsonObject, podMemoryStats);
          }
        }
        count--;
      }

      // Step : Set resource metrics with container FSStats
      if(statsType.equalsIgnoreCase("network")) {
        return podNetworkStats;
      } else if(statsType.equalsIgnoreCase("fileSystem")) {
        // Runs only after all node responses are merged, because it works on the complete
        // file-system list.
        setContainerResourceMetrics(podFileSystemStats);

        return podFileSystemStats;
      } else if(statsType.equalsIgnoreCase("deploymentReplicas")) {
        return deploymentReplicas;
      } else if(statsType.equalsIgnoreCase("volume")) {
          return podVolumeStats;
      } else if(statsType.equalsIgnoreCase("memory")) {
          return podMemoryStats;
      } else {
          return  null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception", e);
    }
    
    return null;
  }

  /**
   * Adds one memory record per pod that has a podRef name and a "memory" object. Only the six
   * listed keys are copied, and absent keys keep the model's defaults. A null or missing "node" or
   * "pods" adds nothing.
   */
  private void setKuberMemoryStats(JSONObject responseJson, ArrayList<KubernetesMemoryStats> memoryStats) {
	    cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "method called.");
	    try {
	       JSONObject node,podRef,memoryObj;
	        JSONArray pods;
	        // nodeName holds for every pod in this response, since one summary describes one node.
	        String podName = "",nodeName = "unassigned";
	        // podName and namespace are not reset per pod. A pod without a namespace therefore
	        // takes the previous pod's value, or default_namespace if it is the first such pod.
	        String  namespace = "default_namespace";
	        if(responseJson.get("node") != null) {
	    		node = (JSONObject) responseJson.get("node");
	    		if(node.get("nodeName") != null) {
	    			nodeName = node.get("nodeName").toString();
	    		}
	    	}
	    	if(responseJson.get("pods") != null) {
	    		pods = (JSONArray) responseJson.get("pods");
	    		cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Number of pods:- " + pods.size() + " in node - " + nodeName );
	    		if(pods.isEmpty() == false) {
	    			for(Object pod : pods) {
	    				JSONObject memoryData = (JSONObject) pod;
	    				if(memoryData.get("podRef") != null) {
	    					podRef = (JSONObject) memoryData.get("podRef");
	    					if(podRef.get("name") != null) {
	    						podName = podRef.get("name").toString();
	    						if(podRef.get("namespace") != null) {
	    						 namespace = podRef.get("namespace").toString();
	    						}
	    						
	    						if(memoryData.get("memory") != null) {
	    							/**
	    							 *  creating object for memory
	    							 */
	    							memoryObj = (JSONObject) memoryData.get("memory");
	    							if(memoryObj.equals("") == false && memoryObj != null){
	    								Set memoryObjKeys = memoryObj.keySet();
	        							KubernetesMemoryStats memoryStat = new KubernetesMemoryStats();
										memoryStat.setNodeName(nodeName);
										memoryStat.setPodName(podName);
										memoryStat.setNameSpace(namespace);
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Going to set data into model for nodename =" + memoryStat.getNodeName()+", namespace = "+memoryStat.getNameSpace()+" and pod name ="+memoryStat.getPodName());
	        							for(Object memoryObjKey : memoryObjKeys){
	        								if(memoryObjKey.equals("usageBytes")){
	        									double usageBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Usage Bytes :- " + usageBytesVal);
	        									memoryStat.setUsageBytes(usageBytesVal);
	        								}else if(memoryObjKey.equals("workingSetBytes")) {
	        									double workingSetBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "WorkingSet Bytes :- " + workingSetBytesVal);
	        									memoryStat.setWorkingSetBytes(workingSetBytesVal);
	        								}else if(memoryObjKey.equals("rssBytes")) {
	        									double rssBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Rss Bytes :- " + rssBytesVal);
	        									memoryStat.setRssBytes(rssBytesVal);
	        								}else if(memoryObjKey.equals("pageFaults")) {
	        									double pageFaultVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Page Faults :- " + pageFaultVal);
	        									memoryStat.setPageFaults(pageFaultVal);
	        								}else if(memoryObjKey.equals("majorPageFaults")) {
	        									double majorPageFaultVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Major Page Faults :- " + majorPageFaultVal);
	        									memoryStat.setMajorPageFaults(majorPageFaultVal);
	        								}else if(memoryObjKey.equals("availableBytes")) {
	        									double availableBytesVal = Utils.getDoubleValueFromObject(memoryObj.get(memoryObjKey).toString());
	        									cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Available Bytes :- " + availableBytesVal);
	        									memoryStat.setAvailableBytes(availableBytesVal);
	        								}
	        							}
	        							// Records added before an exception stay in the caller's
	        							// list, because the catch only logs.
	        							memoryStats.add(memoryStat);
	    							}
	    						}	    						
	    					}
	    				}
	    				
	    						
	    			}
	    		}
	    	}
	    }catch(Exception e){
	    	// The whole response is logged so the entry that failed to parse can be found.
	    	cmonLog.stackTraceLog(className, "setKuberMemoryStats", "", "", "Caught Exception where json response =" + responseJson.toJSONString() +"=" , e);
	    }
  }
  /**
   * Adds one volume record per entry in each pod's "volume" array. Pods without a podRef name or a
   * volume array add nothing. Only the listed keys are copied, and unknown keys are ignored.
   */
  private void setKuberVolumeStats(JSONObject responseJson, ArrayList<KubernetesVolumeStats> volumeStats) {
	    cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "method called.");
	    try {
	    	JSONObject node,podRef,volumeObj;
	    	JSONArray pods, volume;
	    	String podName = "",nodeName = "unassigned";
		    // Like in the memory parser, namespace carries over to later pods that lack one.
		    String  namespace = "default_namespace";
	    	if(responseJson.get("node") != null) {
	    		node = (JSONObject) responseJson.get("node");
	    		if(node.get("nodeName") != null) {
	    			nodeName = node.get("nodeName").toString();
	    		}
	    	}
	    	if(responseJson.get("pods") != null) {
	    		pods = (JSONArray) responseJson.get("pods");
	    		if(pods.isEmpty() == false) {
	    			cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Number of pods:- " + pods.size() + " in node - " + nodeName );
		    		for(Object pod : pods) {
		    			JSONObject podData = (JSONObject) pod;
		    			if(podData.get("podRef") != null) {
		    				podRef = (JSONObject) podData.get("podRef");
		    				if(podRef.get("name") != null) {
		    					podName = podRef.get("name").toString();
		    					if(podRef.get("namespace") != null) {
		    						 namespace = podRef.get("namespace").toString();
		    						}
		    					if(podData.get("volume") != null) {
		    						volume = (JSONArray) podData.get("volume");
		    						if(volume.isEmpty()==false) {
		    							for(int i=0;i<volume.size();i++){
		    								volumeObj = (JSONObject) volume.get(i);
		    								Set volumeObjKeys = volumeObj.keySet();
		    								// A new record per volume entry, so several volumes of
		    								// one pod share the same node, pod and namespace
		    								// values.
		    								KubernetesVolumeStats volumeStace = new KubernetesVolumeStats();
											volumeStace.setNodeName(nodeName);
											volumeStace.setPodName(podName);
											volumeStace.setNameSpace(namespace);
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Going to set data into model for nodename =" + volumeStace.getNodeName()+", namespace = "+volumeStace.getNameSpace()+" and pod name ="+volumeStace.getPodName());
		    								for(Object volumeObjKey : volumeObjKeys){
		    									if(volumeObjKey.equals("availableBytes")){
		    										double availableBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Available Bytes :- " + availableBytesVal);
		    										volumeStace.setAvailableBytes(availableBytesVal);		    										
		    									}else if(volumeObjKey.equals("capacityBytes")) {
		    										double capacityBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Capacity Bytes :- " + capacityBytesVal);
		    										volumeStace.setCapacityBytes(capacityBytesVal);		    										
		    									}else if(volumeObjKey.equals("usedBytes")) {
		    										double usedBytesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Used Bytes :- " + usedBytesVal);
		    										volumeStace.setUsedBytes(usedBytesVal);		    										
		    									}else if(volumeObjKey.equals("inodesFree")) {
		    										double inodesFreeVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes free :- " + inodesFreeVal);
		    										volumeStace.setIndexNodesFree(inodesFreeVal);		    										
		    									}else if(volumeObjKey.equals("inodes")) {
		    										double inodesVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes :- " + inodesVal);
		    										volumeStace.setIndexNodes(inodesVal);		    										
		    									}else if(volumeObjKey.equals("inodesUsed")) {
		    										double inodesUsedVal = Utils.getDoubleValueFromObject(volumeObj.get(volumeObjKey).toString());
		        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index nodes Used :- " + inodesUsedVal);
		    										volumeStace.setIndexNodesUsed(inodesUsedVal);		    										
		    									}else if(volumeObjKey.equals("name")) {
		    										if(volumeObj.get(volumeObjKey) != null && volumeObj.get(volumeObjKey).equals("") == false){
		    											String volumeName = volumeObj.get(volumeObjKey).toString();
			        									volumeStace.setVolumeName(volumeName);
			        									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name :- " + volumeStace.getVolumeName());
		    										} else {
		    											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name is null or blank so we will skip the vector for nodename =" + volumeStace.getNodeName()+", namespace = "+volumeStace.getNameSpace()+" and pod name ="+volumeStace.getPodName());
		    										}
		    										
		    									}
		    								}
		    								// Added once per volume entry, whichever of the keys
		    								// above that entry had.
		    								volumeStats.add(volumeStace);
		    							}
		    						}
		    					}
		    				}
		    			}
		    			
		    			
		    		}
	    		}
	    	}
	    	
	    }catch(Exception e) {
	    	cmonLog.stackTraceLog(className, "setKuberVolumeStats", "", "", "Caught Exception where json response =" + responseJson.toJSONString() +"=" , e);
	    }
  }
}
