package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Gathers pod counts from the pods endpoint and groups them per namespace or per node, depending
 * on statsType. Nodes are read first to look up each node's region and zone.
 */
public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor 
{
  private String hostIp = "";
  private String baseURLPath;
  private String statsType = "";
  /**
   * Incremented per not-Ready node on every parse and never reset in this class, so it accumulates
   * across calls.
   */
  int noRunningNodes = 0;
  private String urlPrefix = "https://";
  String clusterName = "default";


  private Set<KubernetesNodeStats> getInternalIpFromNodeUrl() {
		final String method = "getInternalIpFromNodeUrl";

		cmonLog.debugLog(className, method, "", "", "method called.");
		
		try {
			
			// All nodes
			String strJSONOut = sendRequestToServer(baseURLPath);
			
			if("".equals(strJSONOut)) {
				return null;
			}
			
			JSONObject jsonOut = getJSONObject(strJSONOut);
			if (jsonOut == null) {
				cmonLog.errorLog(className, method, "", "", "Response is not in JSON format.");
				return null;
			}
			
			Set<KubernetesNodeStats> nodeSet = parseNodesIP(jsonOut);
			// An empty set is treated the same as null, so the caller stops when no node is Ready.
			if (nodeSet == null || nodeSet.size() == 0) {
			    cmonLog.errorLog(className, method, "", "", "Getting error in finding internal ip of nodes." );
				return null;
			}
			
			return nodeSet;
			
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
		}
		return null;
	}

    /**
     * Returns null on an empty or non-JSON pods response, when node lookup fails, or when no pod
     * entries are produced. Exceptions are logged and also give null.
     */
    private HashMap<String, ArrayList<Integer>> getPodsPerElement() {
      final String method = "getPodsPerElement";

      cmonLog.debugLog(className, method, "", "", "method called.");
      try {
        
        // All pods
        String strJSONOut = sendRequestToServer(baseURLPath);
        
        // Case when request response is empty then return
        if("".equals(strJSONOut)) {
          return null;
        }
        
        JSONObject jsonOut = getJSONObject(strJSONOut);
        if (jsonOut == null) {
            cmonLog.errorLog(className, method, "", "", "Response is not in JSON format.");
            return null;
        }
        
        // All nodes
        baseURLPath = urlPrefix + hostIp + "/api/v1/nodes";
        Set<KubernetesNodeStats> nodeSet = getInternalIpFromNodeUrl();

        // Back to all pods
        baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
        if (nodeSet == null) { 
        	cmonLog.errorLog(className, method, "", "", "Node objects details could not found for url = " + baseURLPath + " hence skip furhter processing.");
        	return null;
        }
        
        // Returns HashMap of pods per namespace or per node based on stats type
        HashMap<String, ArrayList<Integer>> podsPerElemMap = parsePodsPerElement(jsonOut, nodeSet);
        
        if (podsPerElemMap == null || podsPerElemMap.size() == 0) {
          cmonLog.errorLog(className, method, "", "", "Getting error in finding namespaces or nodes in pod list. Invalid response received from url = " + baseURLPath + " Response = " + jsonOut);
          logEvent("CRITICAL", "Invalid json response received from url = " + baseURLPath + " Response is dumped in file = " + errorLogfileName);
          return null;
        }
        
        return podsPerElemMap;
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
      }
      return null;
    }

    /**
     * Fetches the pod list and parses it into pod stats, retrying forever at the monitor interval
     * until parsing yields at least one pod.
     */
    private Set<KubernetesPodStats> getIpAndNameFromPodUrl() {
		
		final String method = "getIpAndNameFromPodUrl";

		cmonLog.debugLog(className, method, "", "", "method called.");
    	int retry = 0 ;
		// The only way out of this loop is returning a non-empty pod set. Empty responses,
		// non-JSON bodies, empty parses and exceptions all sleep one interval and try again.
		while (true) {
			try {

				// This overwrites the shared baseURLPath with the pods endpoint on every attempt,
				// so later calls in this instance see the pods URL.
				baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
				String strJSONOut = sendRequestToServer(baseURLPath);

				// Empty response
				if(strJSONOut == null || strJSONOut.equals(""))
				{
					// Once retry reaches maxRetryConnection, closeMonitor is called on each
					// further empty response while the loop keeps sleeping and retrying.
					if(retry >= maxRetryConnection)
					{
						Utils.logErrorMsg(className, outToClient, "ERR_E293","Current retry exceed maximum retry limit", executor, cmonLog);
						cmonLog.debugLogAlways(className, method, "", "", "Monitor retry to get data from URL= "+baseURLPath+" has been reached to maximum limit =" + maxRetryConnection + ", hence closing monitor");
						closeMonitor();
					} else {
						cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data from URL= "+baseURLPath+" with retry ="+retry);
						retry++;
					}
					Thread.sleep(interval);
				} else {

					// retry also grows on parse failures and exceptions, not only on empty
					// responses. So the limit is checked here too, before parsing. retry is never
					// reset inside the loop.
					if(retry >= maxRetryConnection)
					{
						Utils.logErrorMsg(className, outToClient, "ERR_E293","Current retry exceed maximum retry limit", executor, cmonLog);
						cmonLog.debugLogAlways(className, method, "", "", "Monitor retry to get Expected JSON data from URL= "+baseURLPath+" has been reached to maximum limit =" + maxRetryConnection + ", hence closing monitor");
						closeMonitor();
					}

					JSONObject jsonOut = getJSONObject(strJSONOut);
					if (jsonOut == null) {
							cmonLog.errorLog(className, method, "", "", "Response is not in JSON format : " + jsonOut);
							retry++;
							cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
							Thread.sleep(interval);
							continue;
					}

					Set<KubernetesPodStats> extractedPodStats = parsePodStats(jsonOut);
					if (extractedPodStats == null || extractedPodStats.size() == 0 ) {
					    cmonLog.errorLog(className, method, "", "", "Getting error in finding ip and names of pods and nodes in json." + jsonOut );
						retry++;
						cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
						Thread.sleep(interval);
						continue;
					}

					return extractedPodStats;
				
				}
			
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, method, "", "", "Caught Exception: ", e);
				retry++;
				cmonLog.debugLogAlways(className, method, "", "", "Monitor is retrying to get data Expected JSON data from URL= "+baseURLPath+" with retry ="+retry);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e1) {
					cmonLog.stackTraceLog(className, method, "", "", "Caught Exception Sleeping thread: ", e);
				}
			}

		}
	}

	// Extract node stats of the ready nodes
	private Set<KubernetesNodeStats> parseNodesIP(JSONObject jsonInput) {
		
		final String method = "parseNodesIP";

		cmonLog.debugLog(className, method, "", "", "method called.");
		
		try {
			Set<KubernetesNodeStats> nodeObjSet = null;
			String nodeName = null;
			String zoneName =null;
			String regionName =null;
			KubernetesNodeStats nodeObj = null;
 
			// Checking 'items' is available to proceed further for each node in 'items' array
			if (jsonInput.containsKey("items")) {
				JSONArray itemsArr = (JSONArray) jsonInput.get("items");
				cmonLog.debugLog(className, method, "", "", "Number of nodes running is - " + itemsArr.size());
				
				Iterator<JSONObject> nodesIterator = itemsArr.iterator();
				
				nodeObjSet = new HashSet<KubernetesNodeStats>();
				// Iterate each Node JSON object
				while(nodesIterator.hasNext()) {
					
					JSONObject nodeJsonObj = nodesIterator.next();
					
					JSONObject metaDataJSON = (JSONObject)nodeJsonObj.get("metadata");
					JSONObject specJSON = (JSONObject)nodeJsonObj.get("spec");
					cmonLog.debugLog(className, method, "", "", "Spec Response = "  + specJSON);

					Set set = specJSON.keySet();
					String nodeSchedulable = null;
					for (Object key : set) {
						String keyName = (String) key;
						if (keyName.equals("unschedulable")) {
							nodeSchedulable = String.valueOf(specJSON.get("unschedulable"));
							cmonLog.debugLog(className, method, "", "", "unSchedulable  = "  + nodeSchedulable);
							break;
						}
					}
					
					// A node without labels throws here. The catch then drops the whole node list,
					// not just this node.
					JSONObject labelJson = (JSONObject) metaDataJSON.get("labels");
					
					// Check if zone/region key is present, else use default names
					regionName = "default_region";
					Object tempVal = labelJson.get("failure-domain.beta.kubernetes.io/region");
					if(tempVal != null) {
						regionName = tempVal.toString();
					}
					zoneName = "default_zone";
					 tempVal = labelJson.get("failure-domain.beta.kubernetes.io/zone");
					if(tempVal != null) {
						zoneName = tempVal.toString();
					}
					// Get Node Name
					nodeName = metaDataJSON.get("name").toString();
										
					// Conditions from the 'status' JSON object
					JSONObject statusJSON = (JSONObject)nodeJsonObj.get("status");
					JSONArray conditionsArr = (JSONArray) statusJSON.get("conditions");
					
					Iterator<JSONObject> conditionsIterator = conditionsArr.iterator();
					// Iterate each condition and check if type is Ready and extract status accordingly
					while(conditionsIterator.hasNext()) {
						JSONObject condJsonObj = conditionsIterator.next();
						// A node is kept only if it has a Ready condition whose status is "True".
						// A not-Ready node only adds to noRunningNodes, and a node with no Ready
						// condition is neither kept nor counted.
						if("Ready".equalsIgnoreCase(condJsonObj.get("type").toString())) {
							// Case when node is not in Ready state, just ignore this node for stats
							if(!("True".equalsIgnoreCase(condJsonObj.get("status").toString()))) {
								noRunningNodes++;
								break;
							}
				        	
				        	nodeObj = new KubernetesNodeStats();
				            nodeObj.setNodeName(nodeName);
				            nodeObj.setZoneName(zoneName);
				            nodeObj.setRegionName(regionName);
				            // unschedulable
				            if(nodeSchedulable != null && nodeSchedulable.equals("true")) {
				            	nodeObj.setSchedulable((byte)1);
				            } else {
				            	nodeObj.setSchedulable((byte)0);
				            }
				            // Node.capacity.cpu, Node.capacity.memory
				            // Capacity.cpu can be in count or milliValue 
							if(statusJSON.containsKey("capacity")) {
								JSONObject capacityJsonObj = (JSONObject) statusJSON.get("capacity");
								int capCPU = getCpuConvertedUnits(capacityJsonObj.get("cpu").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity CPU:- " + capCPU);
								nodeObj.setCpuCapacity(capCPU);
								// Capacity.Memory can be in Ki,Mi,Gi
								double capMemory = getMemoryConvertedUnits(capacityJsonObj.get("memory").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity Memory:- " + capMemory);
								nodeObj.setMemoryCapacity(capMemory);
								double capPods = Utils.getDoubleValueFromObject(capacityJsonObj.get("pods").toString());
								cmonLog.debugLog(className, method, "", "", "Capacity Pods:- " + capPods);
								nodeObj.setPodCapacity(capPods);
							}
							
							if(statusJSON.containsKey("allocatable")) {
								JSONObject allocatableJsonObj = (JSONObject) statusJSON.get("allocatable");
								// Allocatable.cpu can be in count or milliValue format
								int allocatableCpu = getCpuConvertedUnits(allocatableJsonObj.get("cpu").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable CPU:- " + allocatableCpu);
								nodeObj.setAllocatableCpu(allocatableCpu);
								
								// Allocatable.memory can be in Ki,Mi,Gi format
								double allocatableMemory = getMemoryConvertedUnits(allocatableJsonObj.get("memory").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable Memory:- " + allocatableMemory);
								nodeObj.setAllocatableMemory(allocatableMemory);
								
								double allocatablePod = Utils.getDoubleValueFromObject(allocatableJsonObj.get("pods").toString());
								cmonLog.debugLog(className, method, "", "", "Allocatable Pods:- " + allocatablePod);
								nodeObj.setAllocatablePod(allocatablePod);
							}
							
				            nodeObjSet.add(nodeObj);
														
							// Here, no need to iterator more
							break;
						}
					}
				}
				
			}
		
			// This is null when "items" is missing and an empty set when no node is Ready. The
			// caller treats both as failure.
			return nodeObjSet;
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception", e);
		}
		return null;
	}
	 
	// Method will parse pod list and generate data for each namespace|node
	private HashMap<String, ArrayList<Integer>> parsePodsPerElement(JSONObject jsonInput, Set<KubernetesNodeStats> nodeObjSet) {
		
		final String method = "parsePodsPerElement";

		cmonLog.debugLog(className, method, "", "", "method called. Node List = " + nodeObjSet);

		try {
		  HashMap<String, ArrayList<Integer>> podPerElemMap = new HashMap<String, ArrayList<Integer>>();
			String podStatus = null;
			String vecName = null;
			String resNodeName =null;
			String resNodeRegion = "default_region";
			String resNodeZone = "default_zone";
			String resPodNamespace = "default_namespace";
      String overAllName = clusterName;
      String overAllDes = clusterName;
      
			
			// Checking 'items' is available to proceed further for each pod in 'items' array
			if (jsonInput.containsKey("items")) {
				JSONArray itemsArr = (JSONArray) jsonInput.get("items");
				Iterator<JSONObject> nodesIterator = itemsArr.iterator();
			
				// Iterate each Pod JSON object
				while(nodesIterator.hasNext()) {
					JSONObject podJsonObj = nodesIterator.next();				
					// Any missing metadata, spec, status or phase field throws a
					// NullPointerException. The catch then discards every count gathered so far
					// and the method returns null.
					JSONObject metaJsonObj = (JSONObject) podJsonObj.get("metadata");
					
					// These are reset for every pod so values from the previous pod's node never
					// carry over.
					resNodeRegion = "default_region";
					resNodeZone = "default_zone";
					 resPodNamespace = "default_namespace";
					if((metaJsonObj.get("namespace"))!=null)
					{
						 resPodNamespace = metaJsonObj.get("namespace").toString();
					}
					// Pod name is read but not mapped anywhere
					metaJsonObj.get("name").toString();
					 
					
					// Get node name of the pod
					JSONObject specJsonObj = (JSONObject) podJsonObj.get("spec");
					if(specJsonObj.get("nodeName") != null) {
						resNodeName = specJsonObj.get("nodeName").toString(); 
					} else {
						// Pods not yet bound to a node are grouped under the node name
						// "unassigned". No node matches that name, so they get the default region
						// and zone.
						resNodeName = "unassigned";
					}
					
					// Find region and Zone of the node 
					Iterator<KubernetesNodeStats> nodeIterator = nodeObjSet.iterator() ;
					while (nodeIterator.hasNext()){
						KubernetesNodeStats node = nodeIterator.next();
						if(node.getNodeName().equals(resNodeName)){
							resNodeRegion=node.getRegionName();
							resNodeZone=node.getZoneName();
							cmonLog.debugLog(className, method, "", "", "found node name = " + resNodeName + " , pod name space = " + resPodNamespace + ", in node repsonse object, hence mapping it's region name = " + resNodeRegion 
									+ ", zone name = "+ resNodeZone +" , from node reposne object");
							break;
						}
						
					}
					// Per-namespace example: with cluster "default" and namespace "app", the key
					// is "default" + strVectorSeparator + "app". In every other stats type the key
					// is cluster, region, zone and node name joined by the separator.
					if(statsType.equalsIgnoreCase("podsPerNamespace")) {
						vecName = clusterName + strVectorSeparator + resPodNamespace;
            overAllName = overAllDes + strVectorSeparator + "Overall";
					} else {
						vecName = clusterName + strVectorSeparator + resNodeRegion + strVectorSeparator + resNodeZone + strVectorSeparator + resNodeName;
						cmonLog.debugLog(className, method, "", "", "vec name = " + vecName);
           
					}
					
					// Counts of Running, Succeeded, Pending, Failed and Unknown pods
					if(podPerElemMap.get(vecName) == null) {
						ArrayList<Integer> valsList = new ArrayList<Integer>(5);
						valsList.add(0,0);
						valsList.add(1,0);
						valsList.add(2,0);
						valsList.add(3,0);
						valsList.add(4,0);
						podPerElemMap.put(vecName,valsList);
					}

          // Only per-namespace mode gets an extra Overall row. It sums all namespaces, so its five
          // counts equal the column totals of the other rows. In other modes overAllName stays
          // clusterName and is never stored.
          if(statsType.equalsIgnoreCase("podspernamespace")) {
              if(podPerElemMap.get(overAllName) == null) {
                ArrayList<Integer> valsList = new ArrayList<Integer>(5);
                valsList.add(0,0);
                valsList.add(1,0);
                valsList.add(2,0);
                valsList.add(3,0);
                valsList.add(4,0);
                podPerElemMap.put(overAllName,valsList);
         
          }
        }
					JSONObject statusJsonObj = (JSONObject) podJsonObj.get("status");
					podStatus = statusJsonObj.get("phase").toString();
					
					if(podStatus.equalsIgnoreCase("Running")) {
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(0, (valList.get(0).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
            // Update overall pod count of the cluster
	          if(statsType.equalsIgnoreCase("podsPerNamespace")) {
	            ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
	            overAllvalsList.set(0,overAllvalsList.get(0)+1);
	            cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
	          }

						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1) + " "+valList.get(2) + " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);
						
					} else if(podStatus.equalsIgnoreCase("Succeeded")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(1, (valList.get(1).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(1,overAllvalsList.get(1)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1) + " "+valList.get(2) + " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);	


					}else if(podStatus.equalsIgnoreCase("Pending")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(2, (valList.get(2).intValue() +1));
						podPerElemMap.put(vecName,valList);
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) + " "+valList.get(4) + " podStatus" + podStatus);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(2,overAllvalsList.get(2)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }

					}else if(podStatus.equalsIgnoreCase("Failed")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(3, (valList.get(3).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) +  " "+valList.get(4) + " podStatus" + podStatus);
						
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(3,overAllvalsList.get(3)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }

					}else if(podStatus.equalsIgnoreCase("Unknown")){
						
						// Get exiting value from map and increment by one
						ArrayList<Integer> valList = podPerElemMap.get(vecName);
						valList.set(4, (valList.get(4).intValue() +1));
						podPerElemMap.put(vecName,valList);
						
						cmonLog.debugLog(className, method, "", "", "name: "+vecName+" Values :"+valList.get(0)+ " "+valList.get(1)+ " "+valList.get(2)+ " "+valList.get(3) +  " "+valList.get(4)+ " podStatus" + podStatus);
            
            // Update overall pod count of the cluster
            if(statsType.equalsIgnoreCase("podsPerNamespace")) {
              ArrayList<Integer> overAllvalsList = podPerElemMap.get(overAllName);
              overAllvalsList.set(4,overAllvalsList.get(4)+1);
              cmonLog.debugLog(className, method, "", "", "name: "+overAllName+" Values :"+overAllvalsList.get(0)+ " "+overAllvalsList.get(1) + " "+overAllvalsList.get(2) + " "+overAllvalsList.get(3) + " "+overAllvalsList.get(4));
            }
            
					}	
				} // end-while
			}
		
			// This is empty, not null, when "items" is missing or holds no pods. The caller treats
			// an empty map as an invalid response.
			return podPerElemMap;
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, method, "", "", "Caught Exception", e);
		}
		return null;
	}
	
}
