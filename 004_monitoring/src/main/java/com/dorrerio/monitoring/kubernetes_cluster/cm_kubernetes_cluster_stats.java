/*
 * Collects Kubernetes cluster metrics over the master's REST API for one configured stat type and
 * returns a map from vector name to a space-separated data line. call() builds the host part of
 * every URL, getMetricRequestURL() picks the pods or nodes list endpoint, and printData()
 * dispatches on monitorObj.statType. Each stat type either parses a single list response or fans
 * out per-node stats/summary requests through a small thread pool. The parsed results are
 * collected in shared list fields that printData creates and the parse methods fill on the calling
 * thread. Failures are logged and raised as monitor events instead of being thrown, so the caller
 * gets whatever map entries were built.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fetches data from the Kubernetes master for the configured stats type (nodes, pods, network,
 * file system, volume, memory, cluster) and builds the vector name to data map.
 */
public class cm_kubernetes_cluster_stats extends KubernetesDataGenerator
{
	/**
	 * Tag passed as the class argument to every cmonLog call, so log lines can be filtered by it.
	 */
	private String className = "cm_kubernetes_cluster_stats";
	/**
	 * Holds "host" or "host:port" once call() has run; every request URL is built as urlPrefix +
	 * hostIp + path, so it must be set before any fetch method runs.
	 */
	private String hostIp = "";
	/**
	 * Optional vector name prefix; it is prepended with the vector separator only when it is
	 * non-null, non-empty and not "NOPREFIX" (compared ignoring case).
	 */
	private String vecPrefix= "";

	/**
	 * List endpoint read by getInternalIpFromNodeUrl, getPodsPerElement and
	 * getIpAndNameFromPodUrl; getPodsPerElement briefly points it at the nodes list and then back
	 * at the pods list.
	 */
	private String baseURLPath;
	/**
	 * A new fixed pool is created on each getAllNodesData call and shut down in that call's
	 * finally block.
	 */
	private ExecutorService threadExecuter;
	private String KubeVersion = "";
	boolean isEncryptedPassword = false;
	String encryptedKey = "ENCRYPTION_KEY_PLACEHOLDER";
	/**
	 * Incremented by parseNodesIP for each node whose Ready condition is present but not "True";
	 * reported as the second field of the cluster data line.
	 */
	int noRunningNodes = 0;
	int vecSeqID = 0;
	/**
	 * Pattern for the pod startTime field; the trailing Z is a quoted literal, so the zone comes
	 * from timeZone rather than from the string.
	 */
	String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	String timeZone = "UTC";
	
	/**
	 * Every request goes over HTTPS; the scheme is not taken from the account configuration.
	 */
	private String urlPrefix = "https://";
	int checkRetryCounter = 10;
	/**
	 * When false, the ip vector uses "__" in place of the pod namespace.
	 */
	boolean isNameSpaceAvailable = true;

	double lastModifiedTime;

	/**
	 * Result returned by call(); keys are vector names and values are data lines, and a later put
	 * with the same key replaces the earlier one.
	 */
	private HashMap<String, String> dataHashMap = new HashMap();
	/**
	 * Filled as a side effect of getNodeNameTimeMap with node name mapped to region + separator +
	 * zone; only the ip stat type reads it.
	 */
	private HashMap<String, String> regionZoneMap = new HashMap();//for storing region and zone details of nodes
	/**
	 * At most one of podList, podsMap and nodeList is set by printData's first step, depending on
	 * the stat type; if all three are null the run stops there.
	 */
	private Set<KubernetesPodStats> podList = null;
	private  Set<KubernetesNodeStats> nodeList = null;
	private HashMap<String, ArrayList<Integer>> podsMap = null;
	/**
	 * The four lists below are created in printData just before getAllNodesData, because the set*
	 * parse methods add into them and would fail on null.
	 */
	private List<KuberPodNetworkStats> podArrayList = null;
	private List<KuberContainerFSstats> containerList = null;
	private List<KubernetesVolumeStats> volumeList = null;
	private List<KubernetesMemoryStats> memoryList = null;
	
	/**
	 * This Method is used for setting the Request URL for metric and attribute Rest API
	 */
	private void getMetricRequestURL()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");

		try
		{
			// The three pod-based stat types start from the pods list; every other type
			// (nodeStats, network, fileSystem, volume, memory, cluster) starts from the nodes
			// list, since per-node summary URLs and the node count are derived from it.
			if (monitorObj.statType.equalsIgnoreCase("ip")|| monitorObj.statType.equalsIgnoreCase("podsPerNode") || monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
				baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
			else
			{
				baseURLPath = urlPrefix + hostIp + "/api/v1/nodes";
			}
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Url is - " + baseURLPath);

		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", ex);
		}
	}
	
	/**
	 * Entry point: resolves host and port, then the base URL, then gathers data; any exception is
	 * logged here and the map built so far is returned, so no exception leaves this method in
	 * practice.
	 */
	@Override
	public HashMap<String, String> call() throws Exception
	{
		try
		{
			hostIp = kubeClustAcct.getConfiguration().getHost();
			// The port is appended only when it is positive; for example host "master" with port
			// 6443 gives "master:6443", while port 0 leaves just "master".
			if(kubeClustAcct.getConfiguration().getPort() > 0)
				hostIp =  hostIp  + ":" + kubeClustAcct.getConfiguration().getPort();

			// Order matters: printData's fetch methods read baseURLPath, so it must be set first.
			getMetricRequestURL();
			printData();
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
		}
		return dataHashMap;
	}

	/**
	 * Fetches the base list for the stat type, then builds one map entry per node, pod, container,
	 * volume or per-element counter, or a single cluster entry. Missing data ends the method early
	 * with a Critical event; no exception escapes.
	 */
	private void printData()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "printData", "", "", "Method Called.");

		try
		{
			// Only one base fetch runs per stat type: pods with IPs for "ip", per-namespace or
			// per-node counters for the two pods types, and Ready nodes for everything else.
			if (monitorObj.statType.equalsIgnoreCase("ip"))
				podList = getIpAndNameFromPodUrl();
			else if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace") || monitorObj.statType.equalsIgnoreCase("podsPerNode"))
				podsMap = getPodsPerElement();
			else 
				nodeList = getInternalIpFromNodeUrl();
			
			// All three being null means the base fetch failed or found nothing;
			// getInternalIpFromNodeUrl returns null for an empty node set, so a cluster with no
			// Ready nodes also ends here.
			if(nodeList == null && podList == null && podsMap == null)
			{
				monitorObj.logEvent("Critical", "No data found that starts with given URL - "+ baseURLPath); 
				cmonLog.errorLog(className, "printData", "", "", "Unable to get running node from url = " + baseURLPath);
				return;
			}
			
			// One entry per Ready node, keyed cluster/region/zone/node; the data line comes from
			// the node model's printResult().
			if(monitorObj.statType.equalsIgnoreCase("nodeStats"))
			{
				for (KubernetesNodeStats obj : nodeList)
				{
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getRegionName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getZoneName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNodeName();
					// Same prefix rule as every other branch: with separator "|" and prefix "P",
					// the key "c|r|z|n" becomes "P|c|r|z|n".
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, obj.printResult());
				}
			}
			else if(monitorObj.statType.equalsIgnoreCase("network"))
			{
				// Created before getAllNodesData because setPodNetworkStats appends to it as each
				// node response arrives.
				podArrayList = new ArrayList<KuberPodNetworkStats>();
				getAllNodesData(nodeList);
				// Empty when every node request failed or returned no pods; a single Critical
				// event is raised and no entries are written.
				if(podArrayList == null || podArrayList.size() == 0)
				{
					monitorObj.logEvent("Critical", "Not able to get response of network"); 
					return;
				}
				for (KuberPodNetworkStats obj : podArrayList)
				{
					// Network entries are keyed by cluster, namespace and pod only, so two nodes
					// reporting the same namespace and pod name leave one entry, the last one
					// processed.
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNameSpace()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodName();
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;
					
					dataHashMap.put(vectorName, obj.printResult());
				}
			}
			else if(monitorObj.statType.equalsIgnoreCase("fileSystem"))
			{
				// Created first because setKuberContainerFSStats adds to it and
				// setContainerResourceMetrics later enriches the same objects with limits and
				// requests.
				containerList = new ArrayList<KuberContainerFSstats>();
				getAllNodesData(nodeList);
				if(containerList == null || containerList.size() == 0)
				{
					monitorObj.logEvent("Critical", "No data found for fileSystem for cluster "+ kubeClustAcct.getClusterName()); 
					cmonLog.errorLog(className, "printData", "", "", "No data found for fileSystem for cluster "+ kubeClustAcct.getClusterName());
					return;
				}
				for (KuberContainerFSstats obj : containerList)
				{
					// Keyed down to container level: cluster/namespace/pod/container.
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNameSpace()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getContainerName();
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;
					
					dataHashMap.put(vectorName, obj.printResult());
				}	
			}
			else if (monitorObj.statType.equalsIgnoreCase("ip"))
			{
				// Issues its own nodes request; besides creation times it fills regionZoneMap,
				// which the loop below reads, so this call must come before the loop.
				HashMap<String, String> nodeTimeMap = getNodeNameTimeMap();
				
				if(nodeTimeMap == null)
				{
					cmonLog.errorLog(className, "printData", "", "", "nodeTimeMap is null hence returning. ");
					return;
				}
				
				for(KubernetesPodStats obj: podList)
				{
					String nodeName = obj.getNodeName();
					// Pods whose node is missing from the nodes response are logged and skipped
					// rather than written with an empty node time.
					if(nodeTimeMap.get(nodeName) == null)
					{
						cmonLog.errorLog(className, "printData", "", "", "Node name = " + nodeName + " not found in nodeTimemap = " + nodeTimeMap);
						continue;
					}
					
					String nodeTime = nodeTimeMap.get(nodeName);
					String regionZone =  regionZoneMap.get(nodeName); //Getting from map made earlier during fetching node info
					
					String nameSpace = "__"; // Placeholder used when the namespace is not available
					if(isNameSpaceAvailable)
					{
						nameSpace = obj.getPodNameSpace();
					}
					
					// Field order of the key: cluster, node creation time, node IP, node name, pod
					// start time, pod IP, pod name, container ID, namespace, and the region/zone
					// pair, which already contains a separator.
					String vectorName = kubeClustAcct.getClusterName()  + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nodeTime + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNodeIp() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodStartTimeStamp() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodIp() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getContainerId() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nameSpace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + regionZone;
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;
					dataHashMap.put(vectorName, obj.printResult());
				}
			}
			else if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace") || monitorObj.statType.equalsIgnoreCase("podsPerNode"))
			{
				// Keys from parsePodsPerElement already start with the cluster name, so only the
				// prefix rule is applied here.
				for(String obj: podsMap.keySet())
				{
					String vectorName = obj;
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;
					
					// Total is the sum of the five phase counters at indexes 0 to 4 (Running,
					// Succeeded, Pending, Failed, Unknown).
					int total =	podsMap.get(obj).get(0) +
							podsMap.get(obj).get(1)+
							podsMap.get(obj).get(2)+
							podsMap.get(obj).get(3)+
							podsMap.get(obj).get(4);
					
					double pendingPercent = 0.0, failedPercent = 0.0;
					// The guard keeps a zero total from producing NaN; both percentages then stay
					// 0.0.
					if(total > 0)
					{
						pendingPercent = (((double) podsMap.get(obj).get(2) / total)*100); //Pending / Total * 100
						failedPercent = (((double) podsMap.get(obj).get(3) / total)*100); //Failed / total * 100
					}
					
					// Field order: total, running, succeeded, pending, failed, pending %, failed
					// %, unknown. For counters [6,1,2,1,0] the total is 10, pending % is 2/10*100
					// = 20.0 and failed % is 1/10*100 = 10.0, and unknown comes last after the
					// percentages.
					String data = total + " " + podsMap.get(obj).get(0) + " "  + podsMap.get(obj).get(1) + " "  + podsMap.get(obj).get(2) + " "  + podsMap.get(obj).get(3) + " " + Utils.fmtDouble(pendingPercent) + " " + Utils.fmtDouble(failedPercent) + " " + podsMap.get(obj).get(4) + "\n";
					cmonLog.debugLog(className, "printData", "", "", "vector name = " + vectorName + ", data = " + data );
					
					dataHashMap.put(vectorName, data);
				}
			}
			else if(monitorObj.statType.equalsIgnoreCase("volume"))
			{
				// Filled by setKuberVolumeStats; there is one object per volume, so a pod can
				// produce several entries.
				volumeList = new ArrayList<KubernetesVolumeStats>();
				getAllNodesData(nodeList);
				if(volumeList == null || volumeList.size() == 0)
				{
					monitorObj.logEvent("Critical", "No data found for  volume stats for cluster "+ kubeClustAcct.getClusterName()); 
					cmonLog.errorLog(className, "printData", "", "", "No data found for  volume stats for cluster "+ kubeClustAcct.getClusterName());
					return;
				}
				for (KubernetesVolumeStats obj : volumeList)
				{
					// Keyed cluster/node/namespace/pod/volume; the volume name comes from the
					// summary's "name" key and stays whatever the model holds by default if that
					// key is absent.
					String vectorName = kubeClustAcct.getClusterName()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNameSpace()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getVolumeName();
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, obj.printResult());
				}
			}
			else if(monitorObj.statType.equalsIgnoreCase("memory"))
			{
				// Filled by setKuberMemoryStats with raw byte values; unlike fileSystem, there is
				// no MB conversion.
				memoryList = new ArrayList<KubernetesMemoryStats>();
				getAllNodesData(nodeList);
				if(memoryList == null || memoryList.size() == 0)
				{
					monitorObj.logEvent("Critical", "No data found for  memory stats for cluster "+ kubeClustAcct.getClusterName()); 
					cmonLog.errorLog(className, "printData", "", "", "No data found for  memory stats for cluster "+ kubeClustAcct.getClusterName());
					return;
				}
				for (KubernetesMemoryStats obj : memoryList)
				{
					// Keyed cluster/node/namespace/pod.
					String vectorName = kubeClustAcct.getClusterName()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getNameSpace() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + obj.getPodName();
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, obj.printResult());
				}
			}
			else if(monitorObj.statType.equalsIgnoreCase("cluster"))
			{
				int[] podArr = new int[7]; //{TOTAL_NODES,RUNNING,SUCCEEDED,PENDING,FAILED,UNKNOWN,CONTAINERS}
				// nodeList holds only nodes whose Ready condition is "True", so index 0 counts
				// ready nodes; nodes that are not ready are counted separately in noRunningNodes.
				podArr[0] = nodeList.size();
				podArr[1] = 0;
				podArr[2] = 0;
				podArr[3] = 0;
				podArr[4] = 0;
				podArr[5] = 0;
				podArr[6] = 0;
				// Fills indexes 1 to 6 in place. On failure it is only logged, and the entry below
				// is still written with whatever counts were gathered before the failure.
				boolean isSuccess = getOverAllPods(podArr);
				if(!isSuccess)
					cmonLog.errorLog(className, "getAllNodesData", "", "", "Error in fetching pods from kubernates. Stats type =  " + monitorObj.statType + ", URL = " + urlPrefix + hostIp + "/api/v1/pods");
	
				String vectorName = kubeClustAcct.getClusterName();
				// One entry per cluster: ready nodes, noRunningNodes, then running, succeeded,
				// pending, failed, unknown pods and the total container count.
				dataHashMap.put(vectorName, podArr[0] + " " + noRunningNodes + " " + podArr[1] + " " + podArr[2] + " " + podArr[3] + " " + podArr[4] + " " + podArr[5] + " " + podArr[6]);
			}
		} 
		catch (Exception e)
		{
			// Any unexpected exception in the dispatch, such as a cast failure on monitorObj, is
			// logged and reported as one Critical event; entries already put stay in dataHashMap.
			cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in printing attributes. - ", e);
			monitorObj.logEvent("Critical", "Not able to generate data, please check the given url.");
		}
	}

	/**
	 * Requests the nodes list and returns node name mapped to creationTimestamp for every node,
	 * ready or not. As a side effect it records each node's region and zone in regionZoneMap.
	 * Returns null on a request failure, a non-JSON body, a missing items key or a parse
	 * exception.
	 */
	private HashMap<String, String> getNodeNameTimeMap()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "method called.");
		
		HashMap<String, String> nodeTimeMap = new HashMap();
		
		try
		{
			//http://<MASTER_URL>/api/v1/nodes
			String burl = urlPrefix + hostIp + "/api/v1/nodes";
			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), burl, kubeClustAcct.getToken());
			
			// sendRequestToServer can signal failure by returning null or by leaving an event
			// pending on monitorObj; either way the pending message is logged as a Critical event.
			if(responseStr == null || monitorObj.isEventPresent())
			{
				monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
				return null;
			}
			
			JSONObject jsonResObj = getJSONObject(responseStr);
			if(jsonResObj == null)
			{
				cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
				return null;
			}
			
			if(!jsonResObj.containsKey("items"))
			{
				cmonLog.errorLog(className, "getNodeNameTimeMap", "", "", "response is invalid for url = " + burl + " response = " + jsonResObj);
				return null;
			}
			
			JSONArray jsonArray = (JSONArray) jsonResObj.get("items");
			// Unlike parseNodesIP, no Ready check is applied here, so pods on nodes that are not
			// ready still find a creation time.
			for (Iterator nodeIterator = jsonArray.iterator(); nodeIterator.hasNext();)
			{
				JSONObject parentObj = (JSONObject) nodeIterator.next();
				JSONObject metaDataObj = (JSONObject) parentObj.get("metadata");
				String nodeName = metaDataObj.get("name").toString(); 
				String nodeTime = metaDataObj.get("creationTimestamp").toString();
				
				JSONObject labelObj = (JSONObject) metaDataObj.get("labels");
				String regionName = "default_region";
				// Region and zone come from the failure-domain labels and fall back to
				// default_region and default_zone when a label or the whole labels object is
				// missing.
				if(labelObj != null && labelObj.get("failure-domain.beta.kubernetes.io/region") != null)
				{					  
					String region = labelObj.get("failure-domain.beta.kubernetes.io/region").toString();
					regionName = region;
				}
				
				String zoneName =  "default_zone";
				if(labelObj != null && labelObj.get("failure-domain.beta.kubernetes.io/zone") != null)
				{
					String zone = labelObj.get("failure-domain.beta.kubernetes.io/zone").toString();
					zoneName = zone;
				}
				
				// The stored value already contains one separator, so it fills two positions of
				// the ip vector name.
				regionZoneMap.put(nodeName, regionName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + zoneName);
				nodeTimeMap.put(nodeName, nodeTime);
			}
		}
		catch(Exception ex)
		{
			cmonLog.stackTraceLog(className, "getNodeNameTimeMap", "", "","Exception in parsing node response ", ex);
			return null;
		}
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getNodeNameTimeMap", "", "","Node time map = " + nodeTimeMap);
		
		return nodeTimeMap;
	}
	
	/**
	 * Parses one node's stats/summary response into KuberContainerFSstats objects, one per
	 * container that has rootfs data, and appends them to containerList. Region and zone are taken
	 * from the matching node in nodeNameSet, and the whole response is skipped when none matches.
	 */
	private boolean setKuberContainerFSStats(JSONObject appResObj,	Set<KubernetesNodeStats> nodeNameSet)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "method called. where node list  = " + nodeNameSet .toString());
		try
		{
			String regionName = "", zoneName = "";
			
			//{"node":
			//{"nodeName":
			JSONObject nodeObj = (JSONObject) appResObj.get("node");
			// A summary without node.nodeName cannot be tied to a node, so the whole response is
			// dropped with a Critical event.
			if (nodeObj.get("nodeName") == null)
			{
				monitorObj.logEvent("Critical", "Unable to get Node Name in response.");
				return false;
			}
			String nodeName = nodeObj.get("nodeName").toString();
			
			// Linear scan by exact node name; the first match supplies region and zone and ends
			// the scan.
			if(nodeNameSet !=null && nodeNameSet.size() > 0)
			{
				for(KubernetesNodeStats nodeModelObj: nodeNameSet)
				{
					if(nodeModelObj.getNodeName() != null && nodeModelObj.getNodeName().equals(nodeName))
					{
						//found region and zone for given node
						regionName = nodeModelObj.getRegionName();
						zoneName = nodeModelObj.getZoneName();
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "node name = " + nodeName + " belongs to region = " + regionName + " where zone is = " + zoneName);
						
						break;
					}
				}
			}

			// Both start as empty strings, so an empty value means no node in the set matched this
			// summary, and the node's containers are left out.
			if(regionName.isEmpty() || zoneName.isEmpty())
			{
				monitorObj.logEvent("Critical", "Unable to get Region and Zone for Node: " + nodeName + " in response. So skipping sample.");
				return false;
			}
			
			//{"pods":
			JSONArray podArray = (JSONArray) appResObj.get("pods"); 
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of pods:- " + podArray.size() + " in node - " + nodeName);

			// loop for getting each pod
			for (Iterator podIterator = podArray.iterator(); podIterator.hasNext();)
			{
				JSONObject podObj = (JSONObject) podIterator.next();
				String podName = null, nameSpace = null;
				// A pod is skipped unless podRef carries both a name and a namespace, since both
				// are part of the vector name.
				if (podObj.get("podRef") != null)
				{
					JSONObject podRefObj = (JSONObject) podObj.get("podRef");
					if (podRefObj.get("name") != null)
						podName = podRefObj.get("name").toString();
					else
						continue;

					if (podRefObj.get("namespace") != null)
						nameSpace = podRefObj.get("namespace").toString();
					else
						continue;
				}
				else
					continue;

				if (podObj.get("containers") != null)
				{
					JSONArray containerArray = (JSONArray) podObj.get("containers");
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of containers are- " + containerArray.size() + " in pod : - " + podName);

					// Loop for getting each container to extract each
					// containerFs statistics
					for (Iterator containerItr = containerArray.iterator(); containerItr.hasNext();)
					{
						JSONObject containerObj = (JSONObject) containerItr.next();
						JSONObject rootFsObj = (JSONObject) containerObj.get("rootfs");
						// Containers with no rootfs block raise a Critical event each and are
						// skipped, while their siblings in the same pod are still processed.
						if (rootFsObj == null || rootFsObj.isEmpty())
						{
							monitorObj.logEvent("Critical", "No stats/metrics found for Pod: " + podName + " Container: " + containerObj.get("name") + " from the Environment.");
							continue;
						} 

						KuberContainerFSstats containerStat = new KuberContainerFSstats();
						containerStat.setRegionName(regionName);
						containerStat.setZoneName(zoneName);
						containerStat.setNodeName(nodeName);
						containerStat.setNameSpace(nameSpace);
						containerStat.setPodName(podName);
						containerStat.setContainerName(containerObj.get("name").toString());

						// Byte counts are converted to MB, for example capacityBytes of
						// 1,073,741,824 is stored as 1024.0; inode counts are stored unconverted.
						containerStat.setAvailableBytes(getByteToMB(Utils.getDoubleValueFromObject(rootFsObj.get("availableBytes").toString())));
						containerStat.setCapacityBytes(getByteToMB(Utils.getDoubleValueFromObject(rootFsObj.get("capacityBytes").toString())));
						containerStat.setInodesFree(Utils.getDoubleValueFromObject(rootFsObj.get("inodesFree").toString()));
						containerStat.setInodes(Utils.getDoubleValueFromObject(rootFsObj.get("inodes").toString()));

						containerList.add(containerStat);
					}
				}
				else
				{
					// Raised once per pod that lacks a containers array; the remaining pods of
					// this node are still processed.
					monitorObj.logEvent("Critical", "No stats/metrics found for Kubernetes Container File System from the Environment. Will retry in next sample.");
					continue;
				}
			}

		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "setKuberContainerFSStats", "", "", "Caught Exception json obj =" + appResObj.toJSONString(), ex);
		}
		// getAllNodesData does not use the result; exceptions are only logged, and containers
		// added before the exception stay in containerList.
		return true;
	}

 	private double getByteToGB(double input)
 	{
		//11,288,562 Bytes / 1048576 = 10.7667007446289Mb then /1024 = .0102213873840032 GB
		double mbb = input/1048576;
		double gbbb = mbb/1024;
		return gbbb;
  	}

	// bytes to MB
	private double getByteToMB(double input)
	{
		// Divides by 1,048,576 (2^20), so 5,242,880 bytes gives 5.0.
		return (input/1048576);
	}

	/**
	 * Parses one node's stats/summary response into KuberPodNetworkStats objects, one per pod with
	 * a name and namespace, and appends them to podArrayList. It sets uptime in hours and up to
	 * four network counters. Pods without network data or startTime are still added, with uptime
	 * "NaN", and named in one combined Critical event.
	 */
	private boolean setPodNetworkStats(JSONObject appResObj,  Set<KubernetesNodeStats> nodeList)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setPodNetworkStats", "", "", "method called.");
		
		StringBuilder sbPodNames = null;
		try
		{
			// {"node":
			JSONObject nodeObj = (JSONObject) appResObj.get("node");
			// An empty or missing node object means nothing here can be attributed, so the
			// response is ignored without an event.
			if(nodeObj == null || nodeObj.isEmpty())
				return false;
			
			if (nodeObj.get("nodeName") == null)
			{
				monitorObj.logEvent("Critical", "Unable to get Node Name in response.");
				return false;
			}
			String nodeName = nodeObj.get("nodeName").toString();
			
			// {"pods":
			JSONArray podObj = (JSONArray) appResObj.get("pods");
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Number of pods:- " + podObj.size() + " in node - " + nodeName);

			// Loop for getting each pod
			for (Iterator podIterator = podObj.iterator(); podIterator.hasNext();)
			{
				JSONObject podObjArray = (JSONObject) podIterator.next();

				JSONObject podRefObj = (JSONObject) podObjArray.get("podRef");
				// Pods without a podRef name and namespace are skipped because both form the
				// vector name.
				if (podRefObj == null || podRefObj.isEmpty() || podRefObj.get("name") == null || podRefObj.get("namespace") == null)
					continue;

				JSONObject networkObj = (JSONObject) podObjArray.get("network");

				KuberPodNetworkStats podNetworkObj = new KuberPodNetworkStats();
				podNetworkObj.setNodeName(nodeName);
				podNetworkObj.setPodName(podRefObj.get("name").toString());
				podNetworkObj.setNameSpace(podRefObj.get("namespace").toString());

				cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Going to set data into model for nodename =" + nodeName + ", namespace = " + podNetworkObj.getNameSpace() + " and pod name =" + podNetworkObj.getPodName());

				// Such a pod is still added, so its vector appears with uptime "NaN", and its
				// namespace and pod are collected for one combined event after the loop instead of
				// one event per pod.
				if (networkObj == null || networkObj.isEmpty() || podObjArray.get("startTime") == null)
				{
					if (sbPodNames == null)
						sbPodNames = new StringBuilder();
					sbPodNames.append("Namespace: " + podNetworkObj.getNameSpace() + " Pod: " + podNetworkObj.getPodName() + ", ");
					
					podNetworkObj.setPodUpTime("NaN");
					podArrayList.add(podNetworkObj);
					continue;
				}

				String podStartTimeStamp = podObjArray.get("startTime").toString();
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Got pod start time from json response = " + podStartTimeStamp);

				try
				{
					// The start time is read as UTC; for example a timestamp 90 minutes before now
					// gives diff = 5,400,000 ms and an uptime of 5400000 / 1000 / 3600 = "1.5"
					// hours.
					SimpleDateFormat sdf = new SimpleDateFormat(podDateFormat);
					sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

					Date startPodTime = sdf.parse(podStartTimeStamp);
					Calendar mydate = Calendar.getInstance();
					mydate.setTime(startPodTime);

					long start = mydate.getTimeInMillis();
					long current = new Date().getTime();
					long diff = current - start;

					cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Start Time = " + start + ", currTime Time = " + current + ", elapsedtime Time = " + diff);
					// uptime in hours
					podNetworkObj.setPodUpTime(String.valueOf(diff / 1000.0 / 3600.0));
				}
				catch (Exception ex)
				{
					// A start time that does not match podDateFormat leaves uptime unset; the
					// network counters are still read and the pod is still added.
					cmonLog.stackTraceLog(className, "setPodNetworkStats", "","Exception in setting pod uptime = ", podStartTimeStamp, ex);
				}

				/*
				 * Currently only these 4 are provided, we need to add here
				 * other's data if we need
				 */
				for (String KeyNetwork : (Set<String>) networkObj.keySet())
				{
					// Only rxBytes, rxErrors, txBytes and txErrors are read; other keys in the
					// network object are ignored, and an absent key leaves that field at the
					// model's default.
					if (KeyNetwork.equals("rxBytes"))
					{
						double received= Utils.getDoubleValueFromObject(networkObj.get(KeyNetwork).toString());
						// Byte counters are divided by 128 before storing, so rxBytes of 12,800 is
						// stored as "100.0"; the error counts are stored unscaled.
						double recievedKb=(received/128);
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received KB:- " + recievedKb);

						podNetworkObj.setRecievedBytes(String.valueOf(recievedKb));
					}
					else if (KeyNetwork.equals("rxErrors"))
					{
						double recievedErrors= Utils.getDoubleValueFromObject(networkObj.get(KeyNetwork).toString());
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received Errors:- " + recievedErrors);

						podNetworkObj.setRecievedErrors(String.valueOf(recievedErrors));
					}
					else if (KeyNetwork.equals("txBytes"))
					{
						double transKB= Utils.getDoubleValueFromObject(networkObj.get(KeyNetwork).toString());
						double TransKb=(transKB/128 );
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction KB:- " + TransKb);

						podNetworkObj.setTransBytes(String.valueOf(TransKb));
					}
					else if (KeyNetwork.equals("txErrors"))
					{
						double transErrors = Utils.getDoubleValueFromObject(networkObj.get(KeyNetwork).toString());
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction Errors:- " + transErrors);

						podNetworkObj.setTransErrors(String.valueOf(transErrors));
					}
				}
				// The pod is added once all four keys have been checked, whether or not the uptime
				// parse succeeded.
				podArrayList.add(podNetworkObj);
			}
			if(sbPodNames != null && sbPodNames.length() > 0)
			{
				monitorObj.logEvent("Critical", "No stats/metrics found from Kubernetes Environment for " + sbPodNames);
			}
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception where json response =" + appResObj.toJSONString() + "===========", ex);
		}
		// Always true once past the node checks; exceptions are logged with the full response and
		// pods added before the exception remain in the list.
		return true;
	}

	/**
	 * Requests the full pods list and hands it to parseOverAllPods, which adds into podArr in
	 * place. Returns false on a null response, a pending event, a non-JSON body or an exception.
	 */
	private boolean getOverAllPods(int[] podArr)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getOverAllPods", "", "", "method called. Stats Type = " + monitorObj.statType);

		try
		{
			String burl = urlPrefix + hostIp + "/api/v1/pods";

			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), burl, kubeClustAcct.getToken());

			if(responseStr == null || monitorObj.isEventPresent())
			{
				monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
				return false;
			}
			
			JSONObject jsonResObj = getJSONObject(responseStr);
			
			if(jsonResObj == null)
			{
				cmonLog.errorLog(className, "getOverAllPods", "", "", "Response is not in JSON format.");
				return false;
			}
			
			// The parser's result is passed through, so a parse failure reaches printData as
			// false.
			return parseOverAllPods(jsonResObj,podArr);
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getOverAllPods", "", "", "Caught Exception: ", e);
		}
		// Reached only when an exception was caught above.
		return false;
	}

	/**
	 * Counts pods by status phase into podArr[1..5] and sums container status entries into
	 * podArr[6]. Pods with no status or an empty phase are named in one Major event; it returns
	 * false only when an exception interrupts the loop.
	 */
	private boolean parseOverAllPods(JSONObject jsonResObj, int[] podArr)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseOverAllPods", "", "", "method called.");
				
		try
		{
			StringBuilder sbNodes = null;
			// A response without items leaves all counters at zero and still counts as success.
			if (!jsonResObj.containsKey("items"))
				return true;

			// All pods information
			JSONArray podArray = (JSONArray) jsonResObj.get("items");

			for (Iterator podIterator = podArray.iterator(); podIterator.hasNext();)//Iterating POD list
			{
				JSONObject podObj = (JSONObject) podIterator.next();

				JSONObject specObj;
				
				// Used only in log and event text, for pods not yet scheduled on a node.
				String nodeName = "unassigned";
				
				//Find the name of the node
				specObj = (JSONObject) podObj.get("spec");
				
				if(specObj != null && !specObj.isEmpty() && specObj.get("nodeName") != null)
				{
					nodeName = specObj.get("nodeName").toString();
				}
				
				JSONObject statusObj = (JSONObject) podObj.get("status");
				
				// Pods without a status cannot be classified, so the node name is collected for
				// the Major event and the pod adds to no counter.
				if(statusObj == null || statusObj.isEmpty())
				{
					if(sbNodes == null)
						sbNodes = new StringBuilder();
					
					sbNodes.append("Node: " + nodeName);
					continue;
				}
				
				// toString() runs before the null test, so a missing phase key throws, ends the
				// loop and makes the method return false.
				String podStatus = statusObj.get("phase").toString();
				if(podStatus == null || podStatus.isEmpty())
				{
					if (sbNodes == null)
						sbNodes = new StringBuilder();
					
					sbNodes.append("Node: " + nodeName);
					continue;
				}
				
				// Phase matching ignores case; a phase outside these five adds to no phase
				// counter, but its containers are still counted below.
				if (podStatus.equalsIgnoreCase("Running"))
				{
					podArr[1]++;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Running Pods :" + podArr[1] + "podStatus" + podStatus);
				}
				else if (podStatus.equalsIgnoreCase("Succeeded"))
				{
					podArr[2]++;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Succeeded Pods :" + podArr[2] + "podStatus" + podStatus);
				}
				else if (podStatus.equalsIgnoreCase("Pending"))
				{
					podArr[3]++;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Pending Pods :" + podArr[3] + "podStatus" + podStatus);
				}
				else if (podStatus.equalsIgnoreCase("Failed"))
				{
					podArr[4]++;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Failed Pods :" + podArr[4] + " podStatus" + podStatus);
				}
				else if (podStatus.equalsIgnoreCase("Unknown"))
				{
					podArr[5]++;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Unknown Pods :" + podArr[5] + "podStatus" + podStatus);
				}
				
				// Containers are counted from containerStatuses, so a pod contributes only the
				// containers that already report a status; for example two pods with 2 and 3
				// entries give 5.
				if (statusObj.containsKey("containerStatuses"))
				{
					JSONArray multipleContainerArr = (JSONArray) statusObj.get("containerStatuses");
					podArr[6] += multipleContainerArr.size();

					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + nodeName + " Container :" + podArr[6] + "podStatus" + podStatus);
				}
				
			}
			// One combined event for every pod that lacked status data in this pass.
			if(sbNodes != null && sbNodes.length() > 0)
				monitorObj.logEvent("Major", "No metrics found for " + sbNodes);
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseOverAllPods", "", "", "Caught Exception in parsing over all cluster stats", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Requests /api/v1/nodes/<node>/proxy/stats/summary for every node in parallel and feeds each
	 * response, in completion order, to the parser for the current stat type on this thread. For
	 * fileSystem it then adds limits and requests from the pods list. Returns false if any step
	 * throws; printData does not check the result.
	 */
	private boolean getAllNodesData(Set<KubernetesNodeStats> nodeList)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getAllNodesData", "", "", "method called.with node list - " + nodeList);

		try
		{
			// One summary URL per node in nodeList; nodeList is non-empty here because
			// getInternalIpFromNodeUrl returns null for an empty set and printData stops on null.
			ArrayList<String> urlList = new ArrayList<String>();
			//http://<MASTER_IP>/api/v1/nodes/<Node_name>/proxy/stats/summary
			for(KubernetesNodeStats obj : nodeList)
				urlList.add(urlPrefix + hostIp + "/api/v1/nodes/" + obj.getNodeName() + "/proxy/stats/summary");
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getAllNodesData", "", "", "Creating thread pool with " + urlList.size() + " threads.");
			
			//Create a fixed thread pool, at most 7 threads
			threadExecuter = Executors.newFixedThreadPool(Math.min(7, urlList.size()), new NamedThreadFactory(className + "_" + ((cm_kubernetes_cluster)monitorObj).statsType));
			int noOfRequestSent = 0;
			// The completion service returns futures in the order the requests finish, so a slow
			// node does not hold up parsing of the others.
			CompletionService<String> pool = new ExecutorCompletionService<String>(threadExecuter);

			for (String requestUrl : urlList)
			{
				pool.submit(new KuberDataReader(requestUrl));
				noOfRequestSent++;
			}
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getAllNodesData", "", "", "Total number of request sent=" + noOfRequestSent);

			String responseStr;
			// Get all the node responses from pool
			while (noOfRequestSent > 0)
			{
				// take() blocks until the next request finishes; looping exactly noOfRequestSent
				// times collects every submitted result. The parsing below runs on this thread, so
				// the shared lists are only appended to from here.
				responseStr = pool.take().get();

				// KuberDataReader returns null on failure; such a node is skipped silently here,
				// since the reader has already raised its own event.
				if(responseStr != null)
				{
					JSONObject jsonResObj = getJSONObject(responseStr);
					if(jsonResObj == null)
						cmonLog.errorLog(className, "getAllNodesData", "", "", "Response is not in JSON format.");
					else if(monitorObj.statType.equalsIgnoreCase("network"))
						setPodNetworkStats(jsonResObj, nodeList);
					else if(monitorObj.statType.equalsIgnoreCase("fileSystem"))
						setKuberContainerFSStats(jsonResObj, nodeList);
					else if(monitorObj.statType.equalsIgnoreCase("volume"))
						setKuberVolumeStats(jsonResObj);
					else if(monitorObj.statType.equalsIgnoreCase("memory"))
						setKuberMemoryStats(jsonResObj);
				}
				noOfRequestSent--;
			}
			// Runs only after every node response has been parsed, because it matches pod
			// resources against the complete containerList.
			if(monitorObj.statType.equalsIgnoreCase("fileSystem"))
				setContainerResourceMetrics(containerList);
			
			return true;
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception", e);
			return false;
		}
		finally
		{
			// shutdown() lets already submitted requests finish but accepts no more; it runs on
			// both the success and the failure path.
			if(threadExecuter != null)
				threadExecuter.shutdown();
		}
	}
	
	/**
	 * Runs one summary request on a pool thread and returns the raw response, or null when the
	 * request failed or left an event pending.
	 */
	class KuberDataReader implements Callable<String>
	{// Kubernetes node stats data Reader
		String url;

		KuberDataReader(String requestUrl)
		{
			this.url = requestUrl;
		}

		@Override
		public String call() throws Exception
		{
			// Response of the node stats summary
			String responseStr = null;
			try
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Thread called = " + Thread.currentThread().getName() + " for handling http request for url = " + url);
				// Uses the same account configuration and token as the list requests.
				responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), url, kubeClustAcct.getToken());
				
				// A failed request is reported as a Critical event with monitorObj's pending
				// message, and null tells getAllNodesData to skip this node.
				if(responseStr == null || monitorObj.isEventPresent())
				{
					monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
					return null;
				}
				
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Response found for url =" + url + "\nresponse= " + responseStr);
			}
			catch (Exception e)
			{
                // Only the exception message is logged; responseStr keeps whatever it held before
                // the exception, which may be null.
                cmonLog.errorLog(className, "call", "", "", e.getMessage());
			}
			return responseStr;
		}
	}
	
	/**
	 * Parses one node's stats/summary response into KubernetesMemoryStats objects, one per pod
	 * that has memory data, and appends them to memoryList. Pods without memory data are named in
	 * one Critical event. The method returns false only when the node object is present but has no
	 * nodeName.
	 */
	private boolean setKuberMemoryStats(JSONObject appResObj)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "method called.");
		
		try
		{
			//Variable to add all the pods name where memory data is missing for displaying the data in a single message
			StringBuilder sbPodNames = null;
			String nodeName = "unassigned";
			String nameSpace = "default_namespace";

			// {"node":	
			JSONObject nodeObj = (JSONObject) appResObj.get("node");

			// {"pods":
			JSONArray podArray = (JSONArray) appResObj.get("pods");
			
			// A missing or empty node object is accepted and leaves nodeName as "unassigned"; only
			// a present node object without nodeName rejects the response.
			if(nodeObj == null || nodeObj.isEmpty())
			{//If node still blank
				
			}
			else
			{
				if (nodeObj.get("nodeName") == null)
				{
					monitorObj.logEvent("Critical", "Unable to get Node Name in Response. So, skipping this sample.");
					return false;
				}
				nodeName = nodeObj.get("nodeName").toString();
				
			}
			
			// A missing or empty pods array adds nothing and raises no event.
			if(podArray == null || podArray.isEmpty())
			{//If pods empty
			}
			else
			{	
				
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Number of pods:- " + podArray.size() + " in node - " + nodeName);

				// Looping for iterating thru. each pod
				for (Iterator podIterator = podArray.iterator(); podIterator.hasNext();)
				{
					JSONObject podObjArray = (JSONObject) podIterator.next();

					JSONObject podRefObj = (JSONObject) podObjArray.get("podRef");
					// Pods without a podRef name are skipped because the name is part of the
					// vector.
					if (podRefObj == null || podRefObj.isEmpty() || podRefObj.get("name") == null)
						continue;
					
					String podName = podRefObj.get("name").toString();
					if (podRefObj.get("namespace") != null)
						nameSpace = podRefObj.get("namespace").toString();

					JSONObject memObj = (JSONObject) podObjArray.get("memory");
					// Pods without a memory block are not added; their names are gathered for one
					// combined event.
					if(memObj == null || memObj.isEmpty())
					{
						if(sbPodNames == null)
							sbPodNames = new StringBuilder();
						
						sbPodNames.append("Namespace: " + nameSpace + " Pod: " + podName + ", ");
						continue;
					}

					Set setKeyMem = memObj.keySet();
					
					//Creating object for setting
					KubernetesMemoryStats memObjStat = new KubernetesMemoryStats();
					memObjStat.setNodeName(nodeName);
					memObjStat.setPodName(podName);
					memObjStat.setNameSpace(nameSpace);
					
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Going to set data into model for nodename =" + memObjStat.getNodeName() + ", namespace = " + memObjStat.getNameSpace() + " and pod name =" + memObjStat.getPodName());
					
					// Six keys are read and stored as raw byte or count values; other keys are
					// ignored and a missing key leaves the model's default.
					for (String keyMem : (Set<String>) setKeyMem)
					{
						if (keyMem.equals("usageBytes"))
						{
							double usageBytesV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Usage Bytes :- " + usageBytesV);
							
							memObjStat.setUsageBytes(usageBytesV);
						}
						else if (keyMem.equals("workingSetBytes"))
						{
							double wokringByteV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "WorkingSet Bytes :- " + wokringByteV);
							
							memObjStat.setWorkingSetBytes(wokringByteV);
						}
						else if (keyMem.equals("rssBytes"))
						{
							double rssbyteV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Rss Bytes :- " + rssbyteV);
							
							memObjStat.setRssBytes(rssbyteV);
						}
						else if (keyMem.equals("pageFaults"))
						{
							double pageFaultV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Page Faults :- " + pageFaultV);
							
							memObjStat.setPageFaults(pageFaultV);
						}
						else if (keyMem.equals("majorPageFaults"))
						{
							double majorPageFaultV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Major Page Faults :- " + majorPageFaultV);
							
							memObjStat.setMajorPageFaults(majorPageFaultV);
						}
						else if (keyMem.equals("availableBytes"))
						{
							double AvailableByteV= Utils.getDoubleValueFromObject(memObj.get(keyMem).toString());
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Available Bytes :- " + AvailableByteV);
							
							memObjStat.setAvailableBytes(AvailableByteV);
						}
					}
					
					// One object per pod with memory data, added even if none of the six keys was
					// present.
					memoryList.add(memObjStat);
				}
				if(sbPodNames != null && sbPodNames.length() > 0)
				{
					monitorObj.logEvent("Critical", "No stats/metrics found from Kubernetes Environment for " + sbPodNames);
				}
			}
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "setKuberMemoryStats", "", "", "Caught Exception where json response =" + appResObj.toJSONString() + "=", ex);
		}
		// Exceptions are logged with the full response; pods added before the exception remain in
		// memoryList.
		return true;
	}

	/**
	 * Parses one node's stats/summary response into KubernetesVolumeStats objects, one per entry
	 * in each pod's volume array, and appends them to volumeList. Pods without a volume array are
	 * named in one Critical event. It returns false only when the node object is present but has
	 * no nodeName.
	 */
	private boolean setKuberVolumeStats(JSONObject appResObj)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "method called.");

		try
		{
			StringBuilder sbPodNames = null;
			String nodeName = "unassigned";
			String nameSpace = "default_namespace";

			// {"node":
			JSONObject nodeObj = (JSONObject) appResObj.get("node");

			// {"pods":
			JSONArray podArray = (JSONArray) appResObj.get("pods");
			
			if(nodeObj == null || nodeObj.isEmpty())
			{//If node still blank
				
			}
			else
			{
				if (nodeObj.get("nodeName") == null)
				{
					monitorObj.logEvent("Critical", "Unable to get Node Name in response. So, skipping this sample.");
					return false;
				}
				nodeName = nodeObj.get("nodeName").toString();
				
			}
			// A missing or empty pods array adds nothing and raises no event.
			if(podArray == null || podArray.isEmpty())
			{//If pods empty
			}
			else
			{	
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Number of pods:- " + podArray.size() + " in node - " + nodeName);

				for (Iterator podIterator = podArray.iterator(); podIterator.hasNext();)
				{
					JSONObject podObjArray = (JSONObject) podIterator.next();

					JSONObject podRefObj = (JSONObject) podObjArray.get("podRef");
					
					if(podRefObj == null || podRefObj.isEmpty() || podRefObj.get("name") == null)
						continue;
					
					String podName = podRefObj.get("name").toString();
					if (podRefObj.get("namespace") != null)
						nameSpace = podRefObj.get("namespace").toString();

					// Only a missing volume key counts as absent data; an empty array adds nothing
					// for that pod and raises no event.
					JSONArray volumeArr = (JSONArray) podObjArray.get("volume");

					if(volumeArr == null)
					{
						if(sbPodNames == null)
							sbPodNames = new StringBuilder();
						
						sbPodNames.append("Namespace: " + nameSpace + " Pod: " + podName + ", ");
						continue;
					}
					
					// Each volume becomes its own object, so a pod with three volumes yields three
					// entries.
					for (int k = 0; k < volumeArr.size(); k++)
					{
						JSONObject volumeObj = (JSONObject) volumeArr.get(k);
						Set volKeySet = volumeObj.keySet();

						KubernetesVolumeStats volumeStat = new KubernetesVolumeStats();
						volumeStat.setNodeName(nodeName);
						volumeStat.setPodName(podName);
						volumeStat.setNameSpace(nameSpace);
						
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Going to set data into model for nodename =" + volumeStat.getNodeName() + ", namespace = " + volumeStat.getNameSpace() + " and pod name =" + volumeStat.getPodName());
						
						// Byte and inode values are stored unconverted; other keys are ignored.
						for (String volKey : (Set<String>)volKeySet)
						{
							if (volKey.equals("availableBytes"))
							{
								double availableB= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Available Bytes :- " + availableB);
								
								volumeStat.setAvailableBytes(availableB);
							}
							else if (volKey.equals("capacityBytes"))
							{
								double CapacityBytes= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Capacity Bytes :- " + CapacityBytes);
								
								volumeStat.setCapacityBytes(CapacityBytes);
							}

							else if (volKey.equals("usedBytes"))
							{
								double UsedBytes= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Used Bytes :- " + UsedBytes);
								
								volumeStat.setUsedBytes(UsedBytes);
							}

							else if (volKey.equals("inodesFree"))
							{
								double inodesFreeV= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes free :- " + inodesFreeV);
								
								volumeStat.setIndexNodesFree(inodesFreeV);
							}

							else if (volKey.equals("inodes"))
							{
								double inodesV= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes :- " + inodesV);
								
								volumeStat.setIndexNodes(inodesV);
							}

							else if (volKey.equals("inodesUsed"))
							{
								double inodesUsedV= Utils.getDoubleValueFromObject(volumeObj.get(volKey).toString());
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index nodes Used :- " + inodesUsedV);
								
								volumeStat.setIndexNodesUsed(inodesUsedV);
							}

							else if (volKey.equals("name"))
							{
								// A null or empty name is only logged at debug level; the object
								// is still added below.
								if(volumeObj.get(volKey) != null && !volumeObj.get(volKey).equals(""))
								{
									volumeStat.setVolumeName(volumeObj.get(volKey).toString());
									
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name :- " + volumeStat.getVolumeName());
								}
								else
								{
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name is null or blank so we will skip the vector for nodename =" + volumeStat.getNodeName() + ", namespace = " + volumeStat.getNameSpace() + " and pod name =" + volumeStat.getPodName());
								}
							}

						}
						// Added after its keys are read, whether or not a volume name was found.
						volumeList.add(volumeStat);
					}
				}
				if(sbPodNames != null && sbPodNames.length() > 0)
				{
					monitorObj.logEvent("Critical", "No stats/metrics found from Kubernetes Environment for " + sbPodNames);
				}
			}

		}

		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "setKuberVolumeStats", "", "", "Caught Exception where json response =" + appResObj.toJSONString() + "=", ex);
		}
		return true;
	}

	/**
	 * Requests the full pods list and, for each container spec that matches a
	 * KuberContainerFSstats by node, pod, namespace and container name, sets CPU and memory limits
	 * and requests on that object. Containers without limits or requests are named in one Warning
	 * event. It runs after all summaries are parsed and returns false on a request or parse
	 * failure.
	 */
	private boolean setContainerResourceMetrics(List<KuberContainerFSstats> containerList)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "method called, File sytem stats list =" + containerList);

		try
		{
			StringBuilder sbPodNames = null;
			String podName = "", nameSpace = "", nodeName = "", containerName = "";
			
			// This is a separate pods-list request; the per-node summaries do not carry resource
			// limits or requests.
			String burl = urlPrefix + hostIp + "/api/v1/pods";
			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), burl, kubeClustAcct.getToken());

			if(responseStr == null || monitorObj.isEventPresent())
			{
				monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
				return false;
			}

			JSONObject jsonResObj = getJSONObject(responseStr);
			
			if(jsonResObj == null)
			{
				cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format.");
				return false;
			}

			// All pods information
			JSONArray podArray = (JSONArray) jsonResObj.get("items");

			for (Iterator podIterator = podArray.iterator(); podIterator.hasNext();)
			{
				// Reset per pod so values from the previous pod do not leak into this pod's match.
				podName = "";
				nameSpace = "";
				nodeName = "";
				containerName = "";
				
				JSONObject podObj = (JSONObject) podIterator.next();
				JSONObject metaDataObj = (JSONObject) podObj.get("metadata");
				// A pod with metadata but no name or namespace is skipped; with no metadata at
				// all, the name and namespace stay empty strings.
				if(metaDataObj != null && !metaDataObj.isEmpty())//If metadata not empty
				{
					if(metaDataObj.get("name") == null || metaDataObj.get("namespace") == null)
						continue;
					
					podName = metaDataObj.get("name").toString(); 
					nameSpace = metaDataObj.get("namespace").toString();
				}

				JSONObject specObj = (JSONObject) podObj.get("spec");
				
				// Pods not yet placed on a node cannot match any summary-based entry and are
				// skipped.
				if(specObj == null || specObj.isEmpty() || specObj.get("nodeName") == null)
					continue;
				
				nodeName = specObj.get("nodeName").toString();
				JSONArray multipleContainerArr = (JSONArray) specObj.get("containers");
				
				if(multipleContainerArr == null || multipleContainerArr.size() == 0)
					continue;
				
				Iterator containerItr = multipleContainerArr.iterator();
				while (containerItr.hasNext())
				{   
					JSONObject containerObj = (JSONObject)containerItr.next();
					
					if(containerObj == null || containerObj.isEmpty())
						continue;
					
					if(containerObj.get("name") != null)
						containerName = containerObj.get("name").toString();
					
					// All four fields must match exactly; only containers that the summaries
					// reported with rootfs data can gain limits or requests.
					for(KuberContainerFSstats objs : containerList)
					{
						if(objs.getNodeName().equals(nodeName) && objs.getPodName().equals(podName) && objs.getNameSpace().equals(nameSpace) && objs.getContainerName().equals(containerName))
						{
							cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource found for node name = " + nodeName + " , pod name =" + podName + " , name space = " + nameSpace + " , container name = " + containerName);
							
							// A matched container with no resources block gets neither limits nor
							// requests and raises no warning.
							JSONObject resourceObj = (JSONObject) containerObj.get("resources");
							if(resourceObj == null || resourceObj.isEmpty())
								continue;
							
							JSONObject limitJsonOBJ = null, requestJsonOBJ = null;
							
							Set keyset = resourceObj.keySet();
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "Resource json =" + resourceObj);
							// loop for getting different resource
							for (String keyMem : (Set<String>)keyset)
							{
								if (keyMem.equals("limits"))
								{
									limitJsonOBJ = (JSONObject) resourceObj.get("limits");
								}
								if (keyMem.equals("requests"))
								{
									requestJsonOBJ = (JSONObject) resourceObj.get("requests");
								}
							}
							// Only the memory and cpu keys are used; memory goes through
							// getMemoryConvertedUnits, so "256Mi" is stored as 268,435,456 bytes.
							if (limitJsonOBJ != null && !limitJsonOBJ.isEmpty())
							{
								Set limitResKeySet = limitJsonOBJ.keySet();
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limitJsonOBJ = " + limitJsonOBJ + " and keyset =" + limitResKeySet);

								for (String limitKey : (Set<String>)limitResKeySet)
								{
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "limit key = " + limitKey);

									if (limitKey.equals("memory"))
									{
										objs.setMemoryLimit(getMemoryConvertedUnits((String) limitJsonOBJ.get(limitKey)));
									}
									else if(limitKey.equals("cpu"))
									{
										// CPU is stored in millicores, so "500m" becomes 500 and
										// "2" becomes 2000.
										objs.setCpuLimit(getCpuConvertedUnits((String) limitJsonOBJ.get(limitKey)));
									}
								}
							}
							else
							{
								// A container missing both limits and requests is appended twice
								// to the warning text, once for each.
								if(sbPodNames == null)
									sbPodNames = new StringBuilder();
								
								sbPodNames.append("Pod :" + podName + " Container: " + containerName + ", ");
							}
							if (requestJsonOBJ != null && !requestJsonOBJ.isEmpty())
							{
								Set requestResKeySet = requestJsonOBJ.keySet();
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "requestJsonOBJ = " + requestJsonOBJ + " and requestResKeySet =" + requestResKeySet);

								for (String reqkey : (Set<String>)requestResKeySet)
								{
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "reqKey key = " + reqkey);

									if (reqkey.equals("memory"))
									{
										objs.setMemoryRequest(getMemoryConvertedUnits((String) requestJsonOBJ.get(reqkey)));
									}
									else if(reqkey.equals("cpu"))
									{
										objs.setCpuRequest(getCpuConvertedUnits((String) requestJsonOBJ.get(reqkey)));
									}

								}
							}
							else
							{
								if(sbPodNames == null)
									sbPodNames = new StringBuilder();
								
								sbPodNames.append("Pod :" + podName + " Container: " + containerName + ", ");
							}
							// Stops scanning containerList after the first match; later objects
							// with the same four fields are not updated.
							break; //No need to process nested stuffs now as data found for given pod and container
						}
					}
				}
			}
			
			if(sbPodNames != null && sbPodNames.length() > 0)
			{
				// Reported as Warning rather than Critical; the fileSystem entries are still
				// written without these values.
				monitorObj.logEvent("Warning", "No stats of CPU and Memory Request/Limit found from the Kubernetes Environment for " + sbPodNames);
			}
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "List of conatiner stats object = " + containerList);
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "", "Exception in getting conatiner resource metrics", ex);
			return false;
		}
		return true;
	}

	/**
	 * Parses a response body into a JSON object, first trimming any text before the first "{" and
	 * after the last "}". Returns null for null, blank or unparseable input, or when the top level
	 * is not an object.
	 */
	private JSONObject getJSONObject(String jsonString)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + jsonString);

		try
		{
			// A blank body is treated as no data rather than passed to the parser.
			if(jsonString == null || jsonString.trim().equals(""))
			{
				cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
				return null;
			}
			
			// Once a newline is appended, the body can never end with "}", so the trimming below
			// always runs, for example "prefix{...}\n" becomes "{...}".
			if(!jsonString.endsWith("\n"))
				jsonString = jsonString + "\n";
			
			String jsonStartString = "{";
			String jsonEndString = "}";
			if(!jsonString.startsWith(jsonStartString) || !jsonString.endsWith(jsonEndString))
			{
				int startIndex = jsonString.indexOf(jsonStartString);//Finding the first occurrence
				int endIndex = jsonString.lastIndexOf(jsonEndString);//Finding the last occurrence
				// With no "{" the start index is -1 and substring throws, which the catch turns
				// into a null result.
				jsonString = jsonString.substring(startIndex, endIndex+1);
			}
			
			JSONParser parser = new JSONParser();
			// A top-level JSON array fails this cast, and the method returns null like any other
			// parse failure.
			JSONObject jsonObj = (JSONObject) parser.parse(jsonString);

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format ");
			return jsonObj;
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", ex);
		}
		return null;
	}

	/**
	 * Requests the URL in baseURLPath, which must point at the nodes list, and returns the Ready
	 * nodes parsed by parseNodesIP. Returns null on request failure, a non-JSON body, an
	 * exception, or when no node is Ready, so callers cannot tell an empty cluster from a failed
	 * call.
	 */
	private Set<KubernetesNodeStats> getInternalIpFromNodeUrl()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getInternalIpFromNodeUrl", "", "", "method called.");
		
		try
		{
			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), baseURLPath, kubeClustAcct.getToken());
			
			if(responseStr == null || monitorObj.isEventPresent())
			{
				monitorObj.logEvent("Critical", monitorObj.getEventRespMsg(""));
				return null;
			}
			
			JSONObject jsonResObj = getJSONObject(responseStr);
			if(jsonResObj == null)
			{
				cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
				return null;
			}
			
			Set<KubernetesNodeStats> nodeList = parseNodesIP(jsonResObj);
			// An empty set is turned into null so printData's single null check covers both cases.
			if(nodeList == null || nodeList.size() == 0)
			{
				//Empty Node Details
				return null;
			}
				
			return nodeList;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getInternalIpFromNodeUrl", "", "", "Caught Exception: ", e);	
        }
		return null;
	}

	/**
	 * Builds the podsPerNode or podsPerNamespace counter map from the pods list in baseURLPath. It
	 * also needs the Ready node list, for region and zone, which it gets by pointing baseURLPath
	 * at the nodes list and then restoring it. Returns null with a Critical event on any failure.
	 */
	private HashMap<String, ArrayList<Integer>> getPodsPerElement()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getPodsPerElement", "", "", "method called.");
		try
		{
			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), baseURLPath, kubeClustAcct.getToken());
			
			// A null response needs no separate check here, since getJSONObject returns null for
			// it.
			JSONObject jsonResObj = getJSONObject(responseStr);
			if(jsonResObj == null)
			{
				monitorObj.logEvent("Critical", "Invalid. json response received from url = " + baseURLPath);
				return null;
			}

			// getInternalIpFromNodeUrl reads baseURLPath, so the field is switched to the nodes
			// list just for that call. The nodes are fetched for both pods types, but only
			// podsPerNode uses their region and zone.
			baseURLPath = urlPrefix + hostIp + "/api/v1/nodes";
			Set<KubernetesNodeStats> nodeList = getInternalIpFromNodeUrl();
			if(nodeList == null || nodeList.size() == 0)
			{
				monitorObj.logEvent("Critical", "Haven't received response from URL: " + baseURLPath);
				cmonLog.errorLog(className, "getPodsPerElement", "", "", "Node objects details not found for url = " + baseURLPath + " hence skip furhter processing.");
				return null;
			}
			
			// Restored before parsing so the later error text and any later use see the pods URL;
			// on the early return above it stays pointed at the nodes list.
			baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
			// An empty map is treated as invalid here, so a pods list with no usable pods yields a
			// Critical event rather than zero entries.
			HashMap<String, ArrayList<Integer>> podsMap = parsePodsPerElement(jsonResObj, nodeList);
			if(podsMap == null || podsMap.size() == 0)
			{
				cmonLog.errorLog(className, "getPodsPerElement", "", "", "Getting error in finding namespaces or nodes in pod list. Invalid response received from url = " + baseURLPath + " Response = " + jsonResObj);
				monitorObj.logEvent("Critical", "Invalid json response received from url = " + baseURLPath);
				return null;
			}
			return podsMap;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getPodsPerElement", "", "", "Caught Exception: ", e);	
        }
		return null;
	}

	/**
	 * Requests the pods list in baseURLPath and returns the Running pods that carry IPs, start
	 * time and node name, as parsed by parsePodStats. Returns null with a Critical event when the
	 * body is not JSON or no pod qualifies.
	 */
	private Set<KubernetesPodStats> getIpAndNameFromPodUrl() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getIpAndNameFromPodUrl", "", "", "method called.");
		
		try
		{
			String responseStr = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), baseURLPath, kubeClustAcct.getToken());
			
			JSONObject jsonResObj = getJSONObject(responseStr);
			if(jsonResObj == null)
			{
				monitorObj.logEvent("Critical", "Invalid. json response received from url = " + baseURLPath);
				return null;
			}
			
			Set<KubernetesPodStats> podList = parsePodStats(jsonResObj);
			if(podList == null || podList.size() == 0)
			{
				monitorObj.logEvent("Critical", " Caught error in finding IP , PodNames, NodeNames in the response of "+ baseURLPath);
				return null;
			}
			return podList;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getIpAndNameFromPodUrl", "", "", "Caught Exception: ", e);	
        }
		return null;
	}
	
		
	/**
	 * Builds one KubernetesNodeStats per node whose Ready condition is "True", with region, zone,
	 * schedulable flag, capacity and allocatable values. Nodes with a Ready condition that is not
	 * "True" only increment noRunningNodes. Returns null when there is no items key or when an
	 * exception occurs.
	 */
	private Set<KubernetesNodeStats> parseNodesIP(JSONObject jsonResObj)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseNodesIP", "", "", "method called.");
		
		try
		{
			Set<KubernetesNodeStats> nodeNameSet = null;
			if(jsonResObj.containsKey("items"))
			{
				JSONArray jsonArray = (JSONArray) jsonResObj.get("items");
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseNodesIP", "", "", "Number of nodes running is - " + jsonArray.size());
				
				Iterator iterator = jsonArray.iterator();
				nodeNameSet = new HashSet<KubernetesNodeStats>();
				
				while (iterator.hasNext()) 
				{
					JSONObject jsonObject = (JSONObject) iterator.next();
					JSONObject metaData;
					
					metaData = (JSONObject) jsonObject.get("metadata");
					
					JSONObject specResponse = (JSONObject) jsonObject.get("spec");
					
					JSONObject statusResposne = (JSONObject) jsonObject.get("status");
				  
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseNodesIP", "", "", "Spec Response = " + specResponse);
					// Stays null when the spec has no unschedulable key, which is then treated the
					// same as false.
					String unSchedulable = null;
					
					String regionName = "default_region";
					String zoneName =  "default_zone";
					
					String nodeName = "";
					
					// The spec is scanned before the metadata check, so a node later skipped for
					// missing metadata still had its spec read.
					if(specResponse != null && !specResponse.isEmpty())
					{
						//Finding if this node schedulable or not
						Set specKeySet = specResponse.keySet();
						for(Iterator specKeyIter = specKeySet.iterator(); specKeyIter.hasNext();)
						{
							String specKey = (String)specKeyIter.next();
							if(specKey.equals("unschedulable"))
							{
								//Entry present for this node
								unSchedulable = String.valueOf(specResponse.get(specKey));
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parseNodesIP", "", "", "unSchedulable  = " + unSchedulable);
								
								break;
							}
						}
					}

					// Nodes without metadata or a name are skipped; they are counted neither as
					// ready nor in noRunningNodes.
					if(metaData == null || metaData.isEmpty())
						continue;
					
					if(metaData.get("name") == null)
						continue;
					
					nodeName = metaData.get("name").toString();
					
					JSONObject labelObj = (JSONObject) metaData.get("labels");
					// Labels missing or partly missing keep default_region and default_zone,
					// matching getNodeNameTimeMap's defaults so vector names agree across stat
					// types.
					if(labelObj != null && !labelObj.isEmpty())
					{
						Object region = labelObj.get("failure-domain.beta.kubernetes.io/region");
						if(region != null)
							regionName = region.toString();
						
						Object zone = labelObj.get("failure-domain.beta.kubernetes.io/zone");
						if(zone != null)
							zoneName = zone.toString();
					}
					
					
					// A node without status has no Ready condition and is neither added nor
					// counted.
					if(statusResposne == null || statusResposne.isEmpty())
						continue;
					
					JSONArray multipleStatusArr = (JSONArray) statusResposne.get("conditions");
					Iterator multipleStatusIter = multipleStatusArr.iterator();
					
					while (multipleStatusIter.hasNext()) 
					{
						JSONObject statusJsonObj = (JSONObject) multipleStatusIter.next();
						String statusType = statusJsonObj.get("type").toString();

						// Conditions are scanned until the Ready entry is found; a node with no
						// Ready entry is silently left out.
						if ("Ready".equalsIgnoreCase(statusType))
						{
							String statusFlag = statusJsonObj.get("status").toString();
							
							//Do not care about the stats parsing for node which are not running
							if (!"True".equalsIgnoreCase(statusFlag))
							{
								// The break stops the scan, so a node that is not ready is counted
								// once and never added to the set.
								noRunningNodes++;
								break; //will not process other data if node not ready
							}

							KubernetesNodeStats model = new KubernetesNodeStats();
							model.setNodeName(nodeName);
							model.setZoneName(zoneName);
							model.setRegionName(regionName);
							
							// The flag is 1 only for the exact string "true"; null, "false" or any
							// other value gives 0.
							if (unSchedulable != null && unSchedulable.equals("true"))
								model.setSchedulable((byte)1);// unschedulable
							else
								model.setSchedulable((byte)0); //If null or false then its schedulable
							
							// CPU is stored in millicores and memory in bytes, for example cpu "4"
							// gives 4000 and memory "8Gi" gives 8,589,934,592; pods is stored as a
							// plain number.
							if(statusResposne.containsKey("capacity"))
							{
								JSONObject capacityObj = (JSONObject)statusResposne.get("capacity");
								
								if(capacityObj != null && !capacityObj.isEmpty())
								{
									model.setCpuCapacity(getCpuConvertedUnits(capacityObj.get("cpu").toString()));
									
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity CPU:- " + model.getCpuCapacity());

									model.setMemoryCapacity(getMemoryConvertedUnits(capacityObj.get("memory").toString()));
									
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Memory:- " + model.getMemoryCapacity());

									model.setPodCapacity(Utils.getDoubleValueFromObject(capacityObj.get("pods").toString()));
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Pods:- " + model.getPodCapacity());
								}
							}
							// Allocatable values use the same conversions as capacity.
							if(statusResposne.containsKey("allocatable"))
							{
								JSONObject allocatableObj = (JSONObject)statusResposne.get("allocatable");
								
								if(allocatableObj != null && !allocatableObj.isEmpty())
								{
									model.setAllocatableCpu(getCpuConvertedUnits(allocatableObj.get("cpu").toString()));
									
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable CPU:- " + model.getAllocatableCpu());

									model.setAllocatableMemory(getMemoryConvertedUnits(allocatableObj.get("memory").toString()));
									
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Memory:- " + model.getAllocatableMemory());

									model.setAllocatablePod(Utils.getDoubleValueFromObject(allocatableObj.get("pods").toString()));
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Pods:- " + model.getAllocatablePod());
								}
							}
							//Adding to set
							nodeNameSet.add(model);
							// Only the first Ready condition of a node is used.
							break;
						}
					}
				}
			}
			
			// Null means the response had no items key, while an empty set means no node was
			// Ready; getInternalIpFromNodeUrl treats both as no data.
			return nodeNameSet;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "parseNodesIP", "", "", "Caught Exception", e);	
		}
		return null;
	}
		
	/**
	 * Counts pods by phase into five-slot lists keyed by vector name: cluster/namespace for
	 * podsPerNamespace, or cluster/region/zone/node for podsPerNode. podsPerNamespace also keeps a
	 * cluster-wide "Overall" list. Returns null if an exception occurs.
	 */
	private HashMap<String, ArrayList<Integer>> parsePodsPerElement(JSONObject jsonResObj, Set<KubernetesNodeStats> nodeList)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parsePodsPerElement", "", "", "method called. Node List = " + nodeList);
		
		try
		{
			HashMap<String, ArrayList<Integer>> podsMap = new HashMap<>(); //{"RUNNING","SUCCEEDED","PENDING","FAILED","UNKNOWN"}

			if(jsonResObj.containsKey("items"))
			{
				JSONArray jsonArray = (JSONArray) jsonResObj.get("items");

				Iterator iterator = jsonArray.iterator();
				while (iterator.hasNext()) 
				{
					//Initializing objects
					JSONObject metaData;
					String podName = null;
					String nameSpace = null;
					String phase = null;
					String nodeName = "unassigned";
					
					String regionName = "default_region";
					String zoneName =  "default_zone";
					
					// Both names start as the cluster name; the first becomes the per-element key
					// and the second the cluster/"Overall" key.
					String vectorName = kubeClustAcct.getClusterName();
					String vectorNamePodsPerNamsPace = kubeClustAcct.getClusterName();
					JSONObject jsonObject = (JSONObject) iterator.next();
					
					metaData = (JSONObject) jsonObject.get("metadata");
					
					if(metaData == null || metaData.isEmpty())
						continue;
					
					if(metaData.get("namespace") == null || metaData.get("name") == null)
						continue;
					
					nameSpace = metaData.get("namespace").toString();
					
					podName = metaData.get("name").toString();
					
					JSONObject specRequest = (JSONObject) jsonObject.get("spec");
					
					// Pods without a spec are skipped before any counter list is created for them.
					if(specRequest == null || specRequest.isEmpty())
							continue;
					
					if(specRequest.get("nodeName") != null)
						nodeName = specRequest.get("nodeName").toString();
					
					// Compared ignoring case, so any spelling of podsPerNamespace builds namespace
					// keys; anything else is treated as podsPerNode.
					if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
					{
						vectorName = vectorName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nameSpace;
						vectorNamePodsPerNamsPace= vectorNamePodsPerNamsPace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + "Overall";
					}
					else
					{	
						//Search for node in the list and get region, zone and nodename
						for(KubernetesNodeStats model: nodeList)
						{
							// Pods on nodes that are not in the Ready list, or still unassigned,
							// keep default_region and default_zone, for example key
							// "c|default_region|default_zone|unassigned".
							if(model.getNodeName().equals(nodeName))
							{
								//found this node name so will create vector for this node name for region and zone
								regionName = model.getRegionName();
								zoneName = model.getZoneName();
								
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "found node name = " + nodeName + " , pod name space = " + nameSpace + ", in node repsonse object, hence mapping it's region name = " + regionName + ", zone name = " + zoneName + " , from node reposne object");
								break;
							}
						}
						vectorName = vectorName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + regionName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + zoneName + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nodeName;
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "vec name = " + vectorName);
					}
					
					
					// The zeroed list is created before the status check, so a pod without a phase
					// still produces an entry with all counters at zero.
					if(podsMap.get(vectorName) == null)
					{
						ArrayList<Integer> podStatusList = new ArrayList<Integer>(5);
						podStatusList.add(0, 0); // "Running" index 0
						podStatusList.add(1, 0); // "Succeeded" index 1
						podStatusList.add(2, 0); // "Pending" index 2
						podStatusList.add(3, 0); // "Failed" index 3
						podStatusList.add(4, 0); // "Unknown" index 4
						
						podsMap.put(vectorName, podStatusList);
					}
					//need to do for overall cluster
					if(monitorObj.statType.equalsIgnoreCase("podspernamespace") && podsMap.get(vectorNamePodsPerNamsPace) == null)
					{
						ArrayList<Integer> overallPodLists = new ArrayList<Integer>(5);
						overallPodLists.add(0, 0); // "Running" index 0
						overallPodLists.add(1, 0); // "Succeeded" index 1
						overallPodLists.add(2, 0); // "Pending" index 2
						overallPodLists.add(3, 0); // "Failed" index 3
						overallPodLists.add(4, 0); // "Unknown" index 4
						
						podsMap.put(vectorNamePodsPerNamsPace, overallPodLists);			
					}

					
					// Pods without status or phase count in no slot but keep the entry created
					// above.
					JSONObject statusResponse = (JSONObject) jsonObject.get("status");
					if(statusResponse == null || statusResponse.isEmpty())
						continue;
					
					if(statusResponse.get("phase") == null)
						continue;
					
					phase= statusResponse.get("phase").toString();
					if (phase != null && !phase.isEmpty())
					{
						// Each phase adds one to its slot in the element list and, for
						// podsPerNamespace, the same slot in the Overall list; a phase outside the
						// five adds nothing.
						if (phase.equalsIgnoreCase("Running"))
						{
							//adding one to running pods
							ArrayList<Integer> podStats= podsMap.get(vectorName);
							podStats.set(0, podStats.get(0).intValue()+1);
							podsMap.put(vectorName, podStats);
							if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
							{
								ArrayList<Integer> overalPodstats= podsMap.get(vectorNamePodsPerNamsPace);
								overalPodstats.set(0, overalPodstats.get(0).intValue()+1);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorNamePodsPerNamsPace + " Values :" + overalPodstats.get(0) + " " + overalPodstats.get(1)+ " " + overalPodstats.get(2)+ " " + overalPodstats.get(3) + " " + overalPodstats.get(4));
							}
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorName + " Values :" + podStats.get(0) + " " + podStats.get(1)+ " " + podStats.get(2)+ " " + podStats.get(3) + " " + podStats.get(4) + " podStatus" + phase);
						}
						else if (phase.equalsIgnoreCase("Succeeded"))
						{
							//adding one to succeeded pod
							ArrayList<Integer> podStats= podsMap.get(vectorName);
							podStats.set(1, podStats.get(1).intValue()+1);
							podsMap.put(vectorName, podStats);
							if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
							{
								ArrayList<Integer> overalPodstats= podsMap.get(vectorNamePodsPerNamsPace);
								overalPodstats.set(1, overalPodstats.get(1).intValue()+1);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorNamePodsPerNamsPace + " Values :" + overalPodstats.get(0) + " " + overalPodstats.get(1)+ " " + overalPodstats.get(2)+ " " + overalPodstats.get(3) + " " + overalPodstats.get(4));
							}
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorName + " Values :" + podStats.get(0) + " " + podStats.get(1)+ " " + podStats.get(2)+ " " + podStats.get(3) + " " + podStats.get(4) + " podStatus" + phase);
						}
						else if (phase.equalsIgnoreCase("Pending"))
						{
							//adding one to Pending pod
							ArrayList<Integer> podStats= podsMap.get(vectorName);
							podStats.set(2, podStats.get(2).intValue()+1);
							podsMap.put(vectorName, podStats);
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorName + " Values :" + podStats.get(0) + " " + podStats.get(1)+ " " + podStats.get(2)+ " " + podStats.get(3) + " " + podStats.get(4) + " podStatus" + phase);
							
							if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
							{
								ArrayList<Integer> overalPodstats= podsMap.get(vectorNamePodsPerNamsPace);
								overalPodstats.set(2, overalPodstats.get(2).intValue()+1);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorNamePodsPerNamsPace + " Values :" + overalPodstats.get(0) + " " + overalPodstats.get(1)+ " " + overalPodstats.get(2)+ " " + overalPodstats.get(3) + " " + overalPodstats.get(4));
							}
						}
						else if (phase.equalsIgnoreCase("Failed"))
						{
							//adding one to failed pod
							ArrayList<Integer> podStats= podsMap.get(vectorName);
							podStats.set(3, podStats.get(3).intValue()+1);
							podsMap.put(vectorName, podStats);
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorName + " Values :" + podStats.get(0) + " " + podStats.get(1)+ " " + podStats.get(2)+ " " + podStats.get(3) + " " + podStats.get(4) + " podStatus" + phase);
							
							if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
							{
								ArrayList<Integer> overalPodstats= podsMap.get(vectorNamePodsPerNamsPace);
								overalPodstats.set(3, overalPodstats.get(3).intValue()+1);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorNamePodsPerNamsPace + " Values :" + overalPodstats.get(0) + " " + overalPodstats.get(1)+ " " + overalPodstats.get(2)+ " " + overalPodstats.get(3) + " " + overalPodstats.get(4));
							}
						}
						else if (phase.equalsIgnoreCase("Unknown"))
						{
							//adding one to unknown pod
							ArrayList<Integer> podStats= podsMap.get(vectorName);
							podStats.set(4, podStats.get(4).intValue()+1);
							podsMap.put(vectorName, podStats);
							
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorName + " Values :" + podStats.get(0) + " " + podStats.get(1)+ " " + podStats.get(2)+ " " + podStats.get(3) + " " + podStats.get(4) + " podStatus" + phase);
							
							if(monitorObj.statType.equalsIgnoreCase("podsPerNamespace"))
							{
								ArrayList<Integer> overalPodstats= podsMap.get(vectorNamePodsPerNamsPace);
								overalPodstats.set(4, overalPodstats.get(4).intValue()+1);
								
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + vectorNamePodsPerNamsPace + " Values :" + overalPodstats.get(0) + " " + overalPodstats.get(1)+ " " + overalPodstats.get(2)+ " " + overalPodstats.get(3) + " " + overalPodstats.get(4));
							}
						}
					}
				}
			}
			return podsMap;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "parsePodsPerElement", "", "", "Caught Exception", e);	

		}
		return null;
	}
	
	/**
	 * Builds one KubernetesPodStats per Running pod that has a name, namespace, node, start time,
	 * host IP and pod IP, taking the container ID from the container statuses. Returns null when
	 * there is no items key or when an exception occurs.
	 */
	private Set<KubernetesPodStats> parsePodStats(JSONObject jsonResObj)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parsePodStats", "", "", "method called.");

		try
		{
			Set<KubernetesPodStats> podList = null;
			if(jsonResObj.containsKey("items"))
			{
				JSONArray jsonArray = (JSONArray) jsonResObj.get("items");
				Iterator iterator = jsonArray.iterator();
				
				podList = new HashSet<KubernetesPodStats>();
				
				while (iterator.hasNext()) 
				{
					KubernetesPodStats monitoringData = new KubernetesPodStats();
					
					JSONObject jsonObject = (JSONObject) iterator.next();
	
					//Getting metadata object
					JSONObject metaData = (JSONObject) jsonObject.get("metadata");
					
					//if pod name or namespace not present then do not process
					if(metaData == null || metaData.isEmpty() || metaData.get("name") == null || metaData.get("namespace") == null)
						continue;
					
					monitoringData.setPodName(metaData.get("name").toString());
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "podName of this pod is - " + monitoringData.getPodName());
					
					monitoringData.setPodNameSpace(metaData.get("namespace").toString());
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "podNamespace for podName = " + monitoringData.getPodName() + " is = " + monitoringData.getPodNameSpace());
	
					//Getting spec object
					JSONObject specResponse = (JSONObject) jsonObject.get("spec");
					
					if(specResponse == null || specResponse.isEmpty() || specResponse.get("nodeName") == null)
						continue;
					
					monitoringData.setNodeName(specResponse.get("nodeName").toString());
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "nodename of this pod is - " + monitoringData.getNodeName());
	
					//Getting status object
					JSONObject statusResposne = (JSONObject) jsonObject.get("status");
	
					// The phase is compared case-sensitively against "Running", so only pods
					// reporting exactly that value are kept; each skip happens before the pod is
					// added.
					if(statusResposne == null || statusResposne.isEmpty() || statusResposne.get("startTime") == null || statusResposne.get("phase") == null || !statusResposne.get("phase").equals("Running") || statusResposne.get(("hostIP")) == null || statusResposne.get("podIP") == null)
						continue;
					
					monitoringData.setPodStartTimeStamp(statusResposne.get("startTime").toString());
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "pod " + monitoringData.getPodName() + " start time = " + monitoringData.getPodStartTimeStamp());
					
					monitoringData.setNodeIp(statusResposne.get("hostIP").toString());
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "nodeIP of this pod is - " + monitoringData.getNodeIp());
					
					monitoringData.setPodIp(statusResposne.get("podIP").toString());
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parsePodStats", "", "", "podIP of this pod is - " + monitoringData.getPodIp());
					
					// Each container status overwrites the ID, so the pod keeps the last container
					// that reported a non-empty containerID.
					JSONArray multipleStatusArr = (JSONArray) statusResposne.get("containerStatuses");
					Iterator multipleStatusIter = multipleStatusArr.iterator();
					
					while (multipleStatusIter.hasNext()) {
						
						JSONObject multipleStatus = (JSONObject) multipleStatusIter.next();
						String multipleStatusType = multipleStatus.get("containerID") == null ? null : multipleStatus.get("containerID").toString();
						String multipleStatusTypeId = "";
						
						if(multipleStatusType == null || multipleStatusType.isEmpty())
							continue;
						
						//Container id is taken from the part after the last '/' (e.g. docker://<id>)
						int slashIndex = multipleStatusType.lastIndexOf('/');
						if(slashIndex != -1)
						{
							multipleStatusTypeId = multipleStatusType.substring(slashIndex + 1); //to ignore slash
							monitoringData.setContainerId(multipleStatusTypeId);
						}
						else
						{
							monitoringData.setContainerId(multipleStatusType);
						}
					}
					// Added even when no container reported an ID, in which case the model keeps
					// its default.
					podList.add(monitoringData);
				}
			}
			return podList;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "parsePodStats", "", "", "Caught Exception", e);	

		}
		return null;
	}

	// converts Kubernetes memory quantities (Ki, Mi, Gi, Ti, Pi, Ei, k, M, G, T, P, E or plain bytes) to bytes
	private   double getMemoryConvertedUnits(String inData)
	{
		// Decimal suffixes and plain numbers are handled in the final branch, and any exception,
		// including a null or empty input, ends in 0.0.
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- " + inData);
		
		try
		{
			// For example, "512Mi" gives 536,870,912 and "1.5Gi" gives 1,610,612,736. Decimal
			// suffixes such as "1G" and plain byte counts are also accepted. Any parse failure
			// gives 0.0.
			if(inData.endsWith("Ki"))
			{
				double unitVal = Double.parseDouble(inData.split("Ki")[0]);
				return unitVal * 1024;
			}
			else if (inData.endsWith("Mi"))
			{
				double unitVal = Double.parseDouble(inData.split("Mi")[0]);
				return unitVal * 1024 * 1024;
			}
			else if (inData.endsWith("Gi"))
			{
				double unitVal = Double.parseDouble(inData.split("Gi")[0]);
				return unitVal * 1024 * 1024 * 1024;
			}
			else if (inData.endsWith("Ti"))
			{
				double unitVal = Double.parseDouble(inData.split("Ti")[0]);
				return unitVal * 1024 * 1024 * 1024 * 1024;
			}
			else if (inData.endsWith("Pi"))
			{
				double unitVal = Double.parseDouble(inData.split("Pi")[0]);
				return unitVal * 1024 * 1024 * 1024 * 1024 * 1024;
			}
			else if (inData.endsWith("Ei"))
			{
				double unitVal = Double.parseDouble(inData.split("Ei")[0]);
				return unitVal * 1024 * 1024 * 1024 * 1024 * 1024 * 1024;
			}
			else
			{
				// The position in "kMGTPE" plus one gives the power of 1000, so "2G" has power 3
				// and gives 2 × 1000^3 = 2,000,000,000. Lowercase "m" is not in the string, so
				// "100m" falls to the plain parse, which throws and yields 0.0.
				int power = "kMGTPE".indexOf(inData.charAt(inData.length() - 1)) + 1;
				if (power > 0)
					return Double.parseDouble(inData.substring(0, inData.length() - 1)) * Math.pow(1000, power);
				// A value with no recognised suffix, such as "1048576", is taken as a plain byte
				// count.
				return Double.parseDouble(inData);
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
		}
		return 0.0;
	}

	// converts CPU quantity to millicores
	private   int getCpuConvertedUnits(String inData)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCpuConvertedUnits", "", "", "method called with input- " + inData);
		try
		{
			// A trailing "m" means millicores, taken as is, so "250m" gives 250. A whole number
			// means cores, times 1000, so "2" gives 2000.
			if (inData.endsWith("m"))
			{
				int unitVal = Integer.parseInt(inData.split("m")[0]);
				return unitVal;
			}
			else
			{
				// Integer parsing means a fractional value such as "0.5" or "1.5" throws here and
				// the method returns 0.
				int unitVal = Integer.parseInt(inData);
				return unitVal * 1000;
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception ", e);
		}
		// Returned for null input and every parse failure.
		return 0;
	}

	public static void main(String []args)
	{			
  	}
}
