/*
 * Collects one kind of Kubernetes statistic per run, chosen by monitorObj.statType, by calling the
 * cluster's REST API over HTTPS with the account token, and returns a map from vector name to a
 * space-separated data string. call builds the host address and base URL, then printData fetches
 * the data for the chosen type, builds a vector name from cluster, location and object names
 * joined by strVectorSeparator for each record, and stores it in dataHashMap. Node-level types
 * first read the ready nodes, then getAllNodesData sends one request per node through a thread
 * pool and parses each response on the calling thread into typed records. Pod-level types read the
 * pod list directly, and some also read the node list to attach region and zone. hostIp,
 * baseURLPath, noRunningNodes and regionZoneMap are fields that earlier steps set and later steps
 * read, so call must run first.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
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

public class cm_kubernetes_cluster_stats extends KubernetesDataGenerator {
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private String className = "cm_kubernetes_cluster_stats";
	/**
	 * Host name or address from the account configuration, with ":port" appended by call when the
	 * configured port is above zero; every request URL is built from urlPrefix plus this value.
	 */
	private String hostIp = "";
	/**
	 * Optional prefix for every vector name; printData prepends it with a separator only when it
	 * is non-null, non-empty and not NOPREFIX in any letter case.
	 */
	private String vecPrefix = "";
	/**
	 * URL of the pod list or node list, chosen by getMetricRequestURL. getInternalIpFromNodeUrl
	 * and getPodsPerElement read it, and getPodsPerElement and getIpAndNameFromPodUrl rewrite it,
	 * so its value depends on the order of those calls.
	 */
	private String baseURLPath;
	/**
	 * Worker pool for per-node requests, created in getAllNodesData on its first use and reused by
	 * later calls on the same instance.
	 */
	private ExecutorService threadExecuter;
	private String KubeVersion = "";
	boolean isEncryptedPassword = false;
	String encryptedKey = "<ENCRYPTION_KEY>";
	/**
	 * Count of nodes whose Ready condition is present but not True. parseNodesIP sets it, and
	 * printData emits it as the second column of the cluster line.
	 */
	int noRunningNodes = 0;
	int vecSeqID = 0;
	/**
	 * Patterns for API timestamps. The trailing Z is a quoted literal, so the offset comes from
	 * the time zone set on the formatter, not from the text.
	 */
	String podDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	String nodeDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Formatter shared across calls of setNodeNetworkStats, which sets its time zone before each
	 * parse; setPodNetworkStats builds its own formatter from podDateFormat instead.
	 */
	SimpleDateFormat format = new SimpleDateFormat(nodeDateFormat);
	/**
	 * Time zone applied to both formatters before parsing, so start times are read as UTC.
	 */
	String timeZone = "UTC";
	/**
	 * Scheme for every request URL, combined with hostIp and an API path such as /api/v1/pods or
	 * /api/v1/nodes.
	 */
	private String urlPrefix = "https://";
	int checkRetryCounter = 10;
	/**
	 * When false, the ip vectors carry "__" in place of the pod namespace.
	 */
	boolean isNameSpaceAvailable = true;
	double lastModifiedTime;

	// key = vector name, value = data
	private HashMap<String, String> dataHashMap = new HashMap<String, String>();
	// key = node name, value = region and zone joined with strVectorSeparator
	private HashMap<String, String> regionZoneMap = new HashMap<String, String>();

	/**
	 * Chooses the base URL from statType, ignoring case: the four pod-based types ip, podsPerNode,
	 * podsPerNamespace and podState read /api/v1/pods, and every other type reads /api/v1/nodes.
	 * It must run after hostIp is set and before printData, which uses baseURLPath in its fetch
	 * helpers and error messages.
	 */
	private void getMetricRequestURL() {

		cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
		try {
			if (monitorObj.statType.equalsIgnoreCase("ip") || monitorObj.statType.equalsIgnoreCase("podsPerNode")
					|| monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
					|| monitorObj.statType.equalsIgnoreCase("podState")) {
				baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
			} else
				baseURLPath = urlPrefix +  hostIp + "/api/v1/nodes";
			cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Url is - " + baseURLPath);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", e);
		}
	}

	/**
	 * Entry point run once per collection. It builds hostIp from the configured host and any port
	 * above zero, picks the base URL, fills dataHashMap through printData and returns that map.
	 * Exceptions are logged, and the map is still returned, possibly empty or partly filled.
	 * Nothing in this class clears dataHashMap, so a second call on the same instance also returns
	 * the earlier entries.
	 */
	@Override
	public HashMap<String, String> call() throws Exception {
	
		try {
			hostIp = kubeClustAcct.getConfiguration().getHost();
			// A port of zero or less leaves hostIp as the bare host, for example host h with port
			// 6443 gives h:6443 but port 0 gives h, so the URL then uses the scheme's default
			// port.
			if(kubeClustAcct.getConfiguration().getPort() > 0){
				hostIp += (":"+kubeClustAcct.getConfiguration().getPort());
			}
			getMetricRequestURL();
	

			printData();
		} catch(Exception e){
			cmonLog.stackTraceLog(className, "call", "", "", "Exception - ", e);
		}
		return dataHashMap;
	}

	/**
	 * Dispatches on statType twice, first to fetch the raw records and then to format them into
	 * dataHashMap. The fetch step sets only one of the four result holders, so the null check
	 * below in effect tests the one this type uses. Node-based types (nodeStats, network,
	 * nodeNetwork, fileSystem, deploymentReplicas, volume, memory and the cluster default) need
	 * the ready-node set, while ip, podsPerNode, podsPerNamespace and podState read pods. Any
	 * exception ends formatting and raises a Critical event; entries already added stay.
	 */
	private void printData() {
		cmonLog.debugLog(className, "printData", "", "", "Method Called.");
		try {
			Set<KubernetesPodStats> podStatsSet = null;
			Set<KubernetesNodeStats> nodeStatsSet = null;
			HashMap<String, ArrayList<Integer>> podsPerElementMap = null;
			HashMap<String, KubernetesPodStateModel> podStateMap = null;
			 
		
			// This fetch dispatch must agree with getMetricRequestURL. The pod types were pointed
			// at /api/v1/pods, and the final else reads nodes from baseURLPath, which must then be
			// the node list.
			if (monitorObj.statType.equalsIgnoreCase("ip")) {
				podStatsSet = getIpAndNameFromPodUrl();
			} else if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
					|| monitorObj.statType.equalsIgnoreCase("podsPerNode")
					) {
				podsPerElementMap = getPodsPerElement();
			
			}else if(monitorObj.statType.equalsIgnoreCase("podState")){
				podStateMap = getPodsStateData();
			}else {
				nodeStatsSet = getInternalIpFromNodeUrl();
			}
			
			// Reached when the chosen fetch returned null, for example after an empty or
			// unparsable response, a failed request, an empty item list or no ready nodes.
			if ((nodeStatsSet == null) && (podStatsSet == null) && (podsPerElementMap == null) && (podStateMap == null)) 
			{ 
				monitorObj.logEvent("Critical", "No data found that starts with given URL - " + baseURLPath);
				cmonLog.errorLog(className, "printData", "", "", "Unable to get running node from url = " + baseURLPath);

				return;
			}

			// nodeStats needs no per-node request: each ready node from parseNodesIP becomes one
			// vector of cluster, region, zone and node, with the record's own printResult string
			// as data.
			if (monitorObj.statType.equalsIgnoreCase("nodeStats")) {

				for (KubernetesNodeStats kuberNodeStatsObj : nodeStatsSet) {

					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberNodeStatsObj.getRegionName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberNodeStatsObj.getZoneName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberNodeStatsObj.getNodeName();

					// The prefix rule used by every branch below: a null, empty or NOPREFIX value
					// leaves the vector name unchanged, and any other value is put in front with a
					// separator.
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberNodeStatsObj.printResult());
				}
			} else if (monitorObj.statType.equalsIgnoreCase("network")) {
				// getAllNodesData returns Object, and its real type depends on statType. This cast
				// holds only while the network branch there returns the pod network list.
				ArrayList<KuberPodNetworkStats> kuberPodNetworkStatsList = (ArrayList<KuberPodNetworkStats>) getAllNodesData(nodeStatsSet);

				if ((kuberPodNetworkStatsList == null) || (kuberPodNetworkStatsList.size() == 0)) {
					monitorObj.logEvent("Critical", "Not able to get response of network");
					cmonLog.errorLog(className, "printData", "", "", "Not able to get response of network ");

					return;
				}
				
				// One vector per pod from the node summaries: cluster, namespace, pod. Two records
				// with the same namespace and pod name share a key, and the later one replaces the
				// earlier in dataHashMap.
				for (KuberPodNetworkStats kuberPodNetworkStatsObj : kuberPodNetworkStatsList) {

					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberPodNetworkStatsObj.getNameSpace() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberPodNetworkStatsObj.getPodName();

					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberPodNetworkStatsObj.printResult());
				}
			}

			else if (monitorObj.statType.equalsIgnoreCase("nodeNetwork")) {
				// Same cast rule as network. Here each record is one network interface of one
				// node, giving vectors of cluster, node and interface.
				ArrayList<KuberNodeNetworkStats> kuberNodeNetworkStatsList = (ArrayList<KuberNodeNetworkStats>) getAllNodesData(nodeStatsSet);

				if ((kuberNodeNetworkStatsList == null) || (kuberNodeNetworkStatsList.size() == 0)) {
					monitorObj.logEvent("Critical", "Not able to get response of network");
					cmonLog.errorLog(className, "printData", "", "", "Not able to get response of network ");

					return;
				}

				for (KuberNodeNetworkStats kuberNodeNetworkStatsObj : kuberNodeNetworkStatsList) {

					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberNodeNetworkStatsObj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberNodeNetworkStatsObj.getInterfaceName();
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberNodeNetworkStatsObj.printResult());
				}
			}

			else if (monitorObj.statType.equalsIgnoreCase("fileSystem")) {
				// File-system records arrive already given CPU and memory limits and requests by
				// setContainerResourceMetrics. The vector is cluster, namespace, pod, container.
				ArrayList<KuberContainerFSstats> kuberConStatsList = (ArrayList<KuberContainerFSstats>) getAllNodesData(nodeStatsSet);

				if ((kuberConStatsList == null) || (kuberConStatsList.size() == 0)) {
					monitorObj.logEvent("Critical",
							"No data found for fileSystem" + " for cluster " + kubeClustAcct.getClusterName());
					cmonLog.errorLog(className, "printData", "", "",
							"No data found for fileSystem" + " for cluster " + kubeClustAcct.getClusterName());

					return;
				}

				for (KuberContainerFSstats kuberStatsObj : kuberConStatsList) {
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getNameSpace() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getPodName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getContainerName();
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberStatsObj.printResult());

				}
			} else if (monitorObj.statType.equalsIgnoreCase("deploymentReplicas")) {
				// Unlike the list types, an empty map is the failure signal here. A null result
				// from getAllNodesData would throw at the size check and go to the outer catch.
				HashMap<String, ArrayList<Integer>> kuberReplicaList = (HashMap<String, ArrayList<Integer>>) getAllNodesData(nodeStatsSet);

				if (kuberReplicaList.size() == 0) {
					monitorObj.logEvent("Critical",
							"No data found for any replicas stats" + " for cluster " + kubeClustAcct.getClusterName());
					cmonLog.errorLog(className, "printData", "", "",
							"No data found for any replicas stats" + " for cluster " + kubeClustAcct.getClusterName());

					return;
				}

				for (Map.Entry<String, ArrayList<Integer>> replicaEntry : kuberReplicaList.entrySet()) {

					// Keys from setKuberDeploymentReplicas are namespace and deployment name
					// joined by the separator, so the vector is cluster, namespace, deployment.
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ replicaEntry.getKey();

					ArrayList<Integer> data = replicaEntry.getValue();

					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					// Writes the replica list's entries 0, 1, 3 and 2 in that order, so the value
					// at index 3 comes before the one at index 2 in the output. The list must hold
					// at least four entries, or get throws and the outer catch ends formatting.
					String clusterData = data.get(0) + " " + data.get(1) + " " + data.get(3) + " " + data.get(2);

					dataHashMap.put(vectorName, clusterData);
				}
			} else if (monitorObj.statType.equalsIgnoreCase("ip")) {
				// print data
				HashMap<String, String> nodeTimeMap = getNodeNameTimeMap();

				// getNodeNameTimeMap returns node creation times and also refills regionZoneMap,
				// so it must run before the lookups below. A null result means the node list could
				// not be read, and nothing is written for ip.
				if (nodeTimeMap == null) {
					cmonLog.errorLog(className, "printData", "", "", "nodeTimeMap is null hence returning. ");

					return;
				}

				for (KubernetesPodStats podStatsObj : podStatsSet) {
					String nodeName = podStatsObj.getNodeName();
					String time = "";
					String nameSpace = "";
					
					// Pods whose node is not in the node list are logged and skipped. Because the
					// time map and regionZoneMap are filled in the same loop, a node that passes
					// this check also has a region and zone entry.
					if (nodeTimeMap.get(nodeName) == null) {
						
						cmonLog.errorLog(className, "printData", "", "", "Node name = " + nodeName + " not found in nodeTimemap = " + nodeTimeMap);
						continue;
					}
					
					
					time = nodeTimeMap.get(nodeName);
					
					String regionAndZone  =  regionZoneMap.get(nodeName);
					
					nameSpace = "__";
					if(isNameSpaceAvailable){
						nameSpace = podStatsObj.getPodNameSpace();
					}
					
					// Nine separator-joined fields: cluster, node creation time, node IP, node
					// name, pod start time, pod IP, pod name, container ID and namespace. Region
					// and zone follow, already joined by the separator in regionZoneMap.
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + time + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStatsObj.getNodeIp()
							+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStatsObj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator +  podStatsObj.getPodStartTimeStamp()
							+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStatsObj.getPodIp() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStatsObj.getPodName()
							+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStatsObj.getContainerId()+ ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nameSpace +
							((cm_kubernetes_cluster) monitorObj).strVectorSeparator + regionAndZone;
							
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator+ vectorName;

					dataHashMap.put(vectorName, podStatsObj.printResult());
				}
			} else if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
					|| monitorObj.statType.equalsIgnoreCase("podsPerNode")
					) {

				// print data
				Set<String> keySet = podsPerElementMap.keySet();
				Iterator<String> itr = keySet.iterator();
				while (itr.hasNext()) {
					// Keys come from parsePodsPerElement as complete vector names that start with
					// the cluster name.
					String objName = itr.next();
					String vectorName = objName;
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + objName;
						
					// The total is the sum of the five counters, in slot order running, succeeded,
					// pending, failed and unknown. Example: counts 6, 1, 2, 1 and 0 give a total
					// of 10, with pending at 20 and failed at 10 per cent.
					int totalNoOfPods = podsPerElementMap.get(vectorName).get(0) + podsPerElementMap.get(vectorName).get(1)
							+ podsPerElementMap.get(vectorName).get(2) + podsPerElementMap.get(vectorName).get(3)
							+ podsPerElementMap.get(vectorName).get(4);

					double pendingPods = 0;
					double failedPods = 0;
					// Guards the division. An entry whose counters are all zero, as created for a
					// pod whose phase matched none of the five, reports both percentages as 0.
					if (totalNoOfPods > 0) {
						pendingPods = (double) podsPerElementMap.get(vectorName).get(2) / totalNoOfPods * 100;
						failedPods = (double) podsPerElementMap.get(vectorName).get(3) / totalNoOfPods * 100;
					}

					// Field order is total, running, succeeded, pending, failed, pending %, failed
					// %, unknown. Unknown comes last, after the two percentages.
					String data = totalNoOfPods + " " + podsPerElementMap.get(vectorName).get(0) + " "
							+ podsPerElementMap.get(vectorName).get(1) + " " + podsPerElementMap.get(vectorName).get(2) + " "
							+ podsPerElementMap.get(vectorName).get(3) + " " + Utils.fmtDouble(pendingPods) + " "
							+ Utils.fmtDouble(failedPods) + " " + podsPerElementMap.get(vectorName).get(4);
					cmonLog.debugLog(className, "printData", "", "", "vector name = " + vectorName + ", data = " + data);
					dataHashMap.put(vectorName, data);
				}

			} else if (monitorObj.statType.equalsIgnoreCase("volume")) {
				// Volume vectors are cluster, node, namespace, pod, volume. Records come from
				// setKuberVolumeStats, one per named volume of each pod.
				ArrayList<KubernetesVolumeStats> kuberConStatsList = (ArrayList<KubernetesVolumeStats>) getAllNodesData(nodeStatsSet);

				if ((kuberConStatsList == null) || (kuberConStatsList.size() == 0)) {
					monitorObj.logEvent("Critical",
							"No data found for  volume stats" + " for cluster " + kubeClustAcct.getClusterName());
					cmonLog.errorLog(className, "printData", "", "",
							"No data found for  volume stats" + " for cluster " + kubeClustAcct.getClusterName());

					return;
				}

				for (KubernetesVolumeStats kuberStatsObj : kuberConStatsList) {
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getNameSpace() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getPodName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getVolumeName();

					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberStatsObj.printResult());

				}
			}
			else if (monitorObj.statType.equalsIgnoreCase("podState")) {
			
				// Keys from getPodsStateData are namespace and pod name. An empty map passes the
				// null check in the fetch step and writes nothing, without any event.
				for (Map.Entry<String, KubernetesPodStateModel> podStateEntry: podStateMap.entrySet()) {
					String vector = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podStateEntry.getKey();
				
					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vector = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vector;
					dataHashMap.put(vector, podStateEntry.getValue().printResult());
				}
			
			}
			else if (monitorObj.statType.equalsIgnoreCase("memory")) {
				// Memory vectors are cluster, node, namespace, pod. The node part is "unassigned"
				// when a summary lacks node details.
				ArrayList<KubernetesMemoryStats> kuberConStatsList = (ArrayList<KubernetesMemoryStats>) getAllNodesData(nodeStatsSet);

				if ((kuberConStatsList == null) || (kuberConStatsList.size() == 0)) {
					monitorObj.logEvent("Critical",
							"No data found for  memory stats" + " for cluster " + kubeClustAcct.getClusterName());
					cmonLog.errorLog(className, "printData", "", "",
							"No data found for  memory stats" + " for cluster " + kubeClustAcct.getClusterName());

					return;
				}

				for (KubernetesMemoryStats kuberStatsObj : kuberConStatsList) {
					String vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getNodeName() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getNameSpace() + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator
							+ kuberStatsObj.getPodName();

					if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName = vecPrefix + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + vectorName;

					dataHashMap.put(vectorName, kuberStatsObj.printResult());

				}
			} else {
				// print data
				int[] countNodesArray = (int[]) getAllNodesData(nodeStatsSet);

				// The default branch covers cluster and any statType not listed above. For
				// cluster, getAllNodesData returns the seven counters. For any other unlisted
				// type, it still sends the per-node requests, matches no return branch and gives
				// null, which leads to this Critical path.
				if (countNodesArray == null) {
					monitorObj.logEvent("Critical",
							"No data found for " + monitorObj.statType + " stats for cluster " + kubeClustAcct.getClusterName());
					cmonLog.errorLog(className, "printData", "", "", "No data found for " + monitorObj.statType + " stats"
							+ " for cluster " + kubeClustAcct.getClusterName());

					return;
				} else {
					String clusterName = kubeClustAcct.getClusterName();
					// One cluster-wide line: ready nodes, not-ready nodes (noRunningNodes),
					// running, succeeded, pending, failed and unknown pods, then the container
					// count. Example: 3 ready and 1 not-ready node with 20 running pods holding 25
					// containers give "3 1 20 0 0 0 0 25".
					String clusterData = countNodesArray[0] + " " + noRunningNodes + " " + countNodesArray[1] + " "
							+ countNodesArray[2] + " " + countNodesArray[3] + " " + countNodesArray[4] + " " + countNodesArray[5]
							+ " " + countNodesArray[6];

					dataHashMap.put(clusterName, clusterData);
				}
			}
		} catch (Exception e) {
			// Runtime errors such as a failed cast, a null set or a missing list entry end up
			// here. Entries already put in dataHashMap stay in the result that call returns.
			cmonLog.debugLog(className, "printData", "", "", "exception occured in printing attributes.");
			cmonLog.stackTraceLog(className, "printData", "", "", "Exception - ", e);
			monitorObj.logEvent("Critical", "Not able to generate data, please check the given url.");
		}

	}

	 /**
	  * Builds one KubernetesPodStateModel per pod from the pod list, keyed by namespace and pod
	  * name. The phase becomes a code: Running 1, Pending 2, Failed 3, Unknown 4, Succeeded 5; any
	  * other phase leaves the model's default. Each of four known condition types gets 0 for
	  * False, 1 for True or 2 for Unknown. A response with no items key yields an empty map and an
	  * empty items array yields null. Any exception, such as a named pod without a status object,
	  * yields null for the whole map.
	  */
	 private HashMap<String, KubernetesPodStateModel> getPodsStateData(){
		 
		 cmonLog.debugLog(className, "getPodsStateData", "", "", "method called.");
		 try{
			 String JsonResponse = monitorObj.sendRequestToServer(baseURLPath, kubeClustAcct.getToken());
			 if ("".equals(JsonResponse)) {

				return null;
			}
			JSONObject jsonObject = getJSONObject(JsonResponse);
			if (jsonObject == null) {
				cmonLog.errorLog(className, "getPodsStateData", "", "", "Response is not in JSON format.");
				return null;
			}
			HashMap<String, KubernetesPodStateModel> podStateDataMap = new HashMap<String, KubernetesPodStateModel>();
			
			// An absent items key gives an empty map, which printData treats as success with no
			// output, unlike the empty array case further down, which returns null.
			if(jsonObject.get("items") == null){ 
				return podStateDataMap; 
			}
				
			
			JSONArray itemArray = (JSONArray) jsonObject.get("items");
			if (!itemArray.isEmpty()) {
				for (Iterator iterator = itemArray.iterator(); iterator.hasNext();) {
					JSONObject item = (JSONObject) iterator.next();
					// Defaults used when metadata omits the field. A pod with no metadata or no
					// name is left out of the map entirely.
					String namespace = "default_namespace";
					String nodeName = "";
					String podName = "";
						if(item.get("metadata") != null){ 
							JSONObject metadataObject = (JSONObject) item.get("metadata");
						
						if(metadataObject.get("namespace") != null){
							
							namespace = metadataObject.get("namespace").toString();
							
						}
						
						if(metadataObject.get("name") != null){
							podName = metadataObject.get("name").toString();
							
							// Key for this pod. A later pod with the same namespace and name
							// replaces the earlier model in the map.
							String vector = namespace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + podName;
							cmonLog.debugLog(className, "getPodsStateData", "", "", "Namespace = " + namespace + ", Pod name = " + podName + ", vector = " + vector);
							
							KubernetesPodStateModel podStateModelObj = new KubernetesPodStateModel();
							JSONObject statusObject = (JSONObject) item.get("status");
									
						
						if(statusObject.get("phase") != null){
							
							String podPhase = statusObject.get("phase").toString();
							cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + podPhase);
							
							if (podPhase.equalsIgnoreCase("Running")){
								podStateModelObj.setPhase(1.0);
							}else if (podPhase.equalsIgnoreCase("Pending")){
								podStateModelObj.setPhase(2.0);
							}else if (podPhase.equalsIgnoreCase("Failed")){
								podStateModelObj.setPhase(3.0);
							}else if (podPhase.equalsIgnoreCase("Unknown")){
								podStateModelObj.setPhase(4.0);
							}else if (podPhase.equalsIgnoreCase("Succeeded")){
								podStateModelObj.setPhase(5.0);
							}
							cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod phase = " + podPhase + ", value = "  + podStateModelObj.getPhase());
						}
						
						if(statusObject.get("conditions") != null){
							JSONArray conditionsArray = (JSONArray) statusObject.get("conditions");
						
						if(!conditionsArray.isEmpty()){
							
							for (Iterator conditionIterator = conditionsArray.iterator(); conditionIterator.hasNext();) {
								JSONObject conditionObj = (JSONObject) conditionIterator.next();
								
								// value restarts at 0 for each condition, so a condition with no
								// status, or a status other than the three known words, is stored
								// as 0.
								int value = 0;
								if(conditionObj.get("type") != null){
									String type = conditionObj.get("type").toString();
									cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + type );
									
									if(conditionObj.get("status") != null){
										String status = conditionObj.get("status").toString();
									
									if(status.equalsIgnoreCase("False")){
										value = 0;
									}else if(status.equalsIgnoreCase("True")){
										value = 1;
									}else if(status.equalsIgnoreCase("Unknown")){
										value = 2;
									}
									cmonLog.debugLog(className, "getPodsStateData", "", "", "Pod condition " + type + ", status = " + status + ", value = " + value );
									}
									
									// Condition types other than these four are read and logged
									// but not stored on the model.
									if(type.equalsIgnoreCase("Initialized")){
										podStateModelObj.setInitialized(value);
									}
									if(type.equalsIgnoreCase("Ready")){
										podStateModelObj.setReady(value);
									}
									if(type.equalsIgnoreCase("ContainersReady")){
										podStateModelObj.setContainersReady(value);
									}
									if(type.equalsIgnoreCase("PodScheduled")){
										podStateModelObj.setPodScheduled(value);
									}
									
								}
								
							}
						}
						}
						// Added whether or not the phase or conditions were present, so every
						// named pod that parses without error gets an entry.
						podStateDataMap.put(vector,podStateModelObj);
						
					
					}
				}
				}
				
				return podStateDataMap;
			} else {
				cmonLog.errorLog(className, "getPodsStateData", "", "", "Item array is empty");
				return null;
			}
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "getPodsStateData", "", "", "Caught Exception: ", e);
		}
		 
		 return null;
	 }
	 
	 /**
	  * Reads /api/v1/nodes and returns each node name mapped to its creationTimestamp text,
	  * unparsed. It also stores each node's region and zone, joined by the separator, in
	  * regionZoneMap, using default_region and default_zone when the labels are absent. Unlike
	  * parseNodesIP, it includes every node whatever its Ready condition. An empty or non-JSON
	  * response, a missing items key or any exception returns null, and regionZoneMap keeps
	  * whatever entries were put before the failure.
	  */
	 private HashMap<String, String> getNodeNameTimeMap() {
		cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "method called.");
		HashMap<String, String> nameTimeMap = new HashMap<String, String>();
		String urlToGetNodeNameTimeMap = null;
		try {
			urlToGetNodeNameTimeMap = urlPrefix +  hostIp + "/api/v1/nodes";
			String responseForNodes = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),urlToGetNodeNameTimeMap, kubeClustAcct.getToken());

			if ("".equals(responseForNodes)) {
				return null;
			}
			JSONObject jsonObject = getJSONObject(responseForNodes);
			if (jsonObject == null) {
				cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
				return null;
			}

			if (!jsonObject.containsKey("items")) {
				cmonLog.errorLog(className, "getNodeNameTimeMap", "", "", "response is invalid for url = " + urlToGetNodeNameTimeMap + " response = " + jsonObject);
				return null;
			}

			JSONArray nodeArray = (JSONArray) jsonObject.get("items");
			for (Iterator iterator = nodeArray.iterator(); iterator.hasNext();) {
				JSONObject nodeObject = (JSONObject) iterator.next();
				JSONObject metaDataObject = (JSONObject) nodeObject.get("metadata");
				// A node without metadata, a name or a creationTimestamp throws here, and the
				// catch discards the whole map.
				String name = metaDataObject.get("name").toString();
				String creationTimeStamp = metaDataObject.get("creationTimestamp").toString();
				
				JSONObject labels = (JSONObject) metaDataObject.get("labels");
				String region = "default_region";
				if(labels != null && labels.get("failure-domain.beta.kubernetes.io/region") != null){
					region = labels.get("failure-domain.beta.kubernetes.io/region").toString();			
				}
				String zone = "default_zone";
				if(labels != null && labels.get("failure-domain.beta.kubernetes.io/zone") != null){
					zone = labels.get("failure-domain.beta.kubernetes.io/zone").toString();
				}
				
				// Entries are only put, never removed, so regionZoneMap also keeps nodes seen in
				// earlier calls on this instance.
				regionZoneMap.put(name, region + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + zone);
				
				nameTimeMap.put(name, creationTimeStamp);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getNodeNameTimeMap", "", "", "Exception in parsing node response ",e);
			return null;
		}
		cmonLog.debugLog(className, "getNodeNameTimeMap", "", "", "Node time map = " + nameTimeMap);
		return nameTimeMap;
	}

	/**
	 * Turns one node's stats summary into one KuberContainerFSstats per container, taking the
	 * container's rootfs figures. Region and zone are copied from the node in nodeList with
	 * exactly the same name. Records are appended to the shared list, which getAllNodesData only
	 * changes from its own thread. An exception, such as a container without rootfs or one of its
	 * four fields, stops this node's remaining pods but keeps the records already appended.
	 */
	private void setKuberContainerFSStats(JSONObject jsonObject, ArrayList<KuberContainerFSstats> kubContainerFSstatsList,
			Set<KubernetesNodeStats> nodeList) {
		cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "method called. where node list  = " + nodeList.toString());
		String containerName = null;
		String namepace = null;
		KuberContainerFSstats kubContainerFSstatsObj = null;
		String region = "";
		String zone = "";
		
		try {
			
			// The summary's node.nodeName tells which node the whole response belongs to; a
			// response without a node object throws here and adds nothing.
			String statsNodeName = ((JSONObject)jsonObject.get("node")).get("nodeName").toString();
		
			// Finding region and zone for given node name
			if(nodeList != null && nodeList.size() > 0){
				for(KubernetesNodeStats node : nodeList){
					if(node.getNodeName() != null && node.getNodeName().equals(statsNodeName)){
						region = node.getRegionName();
						zone = node.getZoneName();
						cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "node name = " + statsNodeName + " belongs to region = " + region + " where zone is = " + zone);
						break;
					}
				}
			}
			
			// An empty value means no node in nodeList carried this name, or its label held an
			// empty string. Either way, the whole summary for this node is skipped.
			if(region.equals("") || zone.equals("")){
				cmonLog.errorLog(className, "setKuberContainerFSStats", "", "", "no region and zone found for node name = " + statsNodeName + " hence excluding furthur processing for this node." );
				return;
			}
			
			JSONArray podsArray = (JSONArray) jsonObject.get("pods");

			cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of pods:- " + podsArray.size() + " in node - " + statsNodeName);

			for (Iterator iterator1 = podsArray.iterator(); iterator1.hasNext();) {
				JSONObject podObject = (JSONObject) iterator1.next();

				String podName = null;
				String podNameSpace = null;
				containerName = null;
				namepace = null;

				// Pods lacking podRef, or lacking a name or namespace inside it, are skipped. A
				// pod without a containers array adds nothing.
				if (podObject.get("podRef") != null) {
					JSONObject podRefObject = (JSONObject) podObject.get("podRef");

					if (podRefObject.get("name") != null) {
						podName = podRefObject.get("name").toString();
					} else
						continue;
					if (podRefObject.get("namespace") != null) {
						podNameSpace = podRefObject.get("namespace").toString();

					} else
						continue;

					if (podObject.get("containers") != null) {
						JSONArray containerArray = (JSONArray) podObject.get("containers");
						int totalContainers = containerArray.size();

						cmonLog.debugLog(className, "setKuberContainerFSStats", "", "", "Number of containers are- " + totalContainers + " in pod : - " + podName);

						for (Iterator itr = containerArray.iterator(); itr.hasNext();) {
							JSONObject node = (JSONObject) itr.next();
							kubContainerFSstatsObj = new KuberContainerFSstats();
							
							kubContainerFSstatsObj.setRegionName(region);
							kubContainerFSstatsObj.setZoneName(zone);
							kubContainerFSstatsObj.setNodeName(statsNodeName);
							kubContainerFSstatsObj.setNameSpace(podNameSpace);
							kubContainerFSstatsObj.setPodName(podName);
							containerName = node.get("name").toString();
							kubContainerFSstatsObj.setContainerName(containerName);

							JSONObject rootFs = (JSONObject) node.get("rootfs");

							// Byte counts become mebibytes through getByteToMB, for example
							// 1073741824 available bytes give 1024.0. Inode counts are stored
							// unconverted.
							double capacityBytes = Utils.getDoubleValueFromObject(rootFs.get("availableBytes").toString());
							double conBytes = getByteToMB(capacityBytes);
							kubContainerFSstatsObj.setAvailableBytes(conBytes);

							capacityBytes = Utils.getDoubleValueFromObject(rootFs.get("capacityBytes").toString());
							conBytes = getByteToMB(capacityBytes);
							kubContainerFSstatsObj.setCapacityBytes(conBytes);

							capacityBytes = Utils.getDoubleValueFromObject(rootFs.get("inodesFree").toString());
							kubContainerFSstatsObj.setInodesFree(capacityBytes);
							capacityBytes = Utils.getDoubleValueFromObject(rootFs.get("inodes").toString());

							kubContainerFSstatsObj.setInodes(capacityBytes);

							// Adding one object to list
							kubContainerFSstatsList.add(kubContainerFSstatsObj);

						}
					}
				}

			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setKuberContainerFSStats", "", "", "Caught Exception json obj =" + jsonObject.toJSONString(), e);
		}

	}

	/**
	 * Reads a deployments list and stores, for each deployment keyed by namespace and name, a list
	 * of integers seeded with four zeros. It then fills in status.replicas, availableReplicas and
	 * updatedReplicas when present, plus an unavailable count. getAllNodesData passes the same map
	 * for every node response, and each response is the cluster-wide list, so later responses
	 * replace earlier entries under the same keys. A deployment without a name or namespace in its
	 * metadata throws, which ends the loop for this response.
	 */
	private void setKuberDeploymentReplicas(JSONObject jsonObject, HashMap<String, ArrayList<Integer>> replicaHashMap) {
		cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "method called.");
		String replicaName = null;
		ArrayList<Integer> replicaArrayData;
		try {
			JSONArray replicaArray = (JSONArray) jsonObject.get("items");
			cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of all deployments- " + replicaArray.size());

			for (Iterator iterator = replicaArray.iterator(); iterator.hasNext();) {
				JSONObject replicaObject = (JSONObject) iterator.next();

				if (replicaObject.containsKey("metadata")) {
					replicaName = (((JSONObject) replicaObject.get("metadata")).get("name").toString());
					String podNamespace = (((JSONObject) replicaObject.get("metadata")).get("namespace").toString());
					String vectorName = podNamespace + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + replicaName;
					cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Replica Name getting as: - " + replicaName + " and pod name space = " + podNamespace);

					replicaArrayData = new ArrayList<Integer>(4);
					replicaArrayData.add(0, 0);
					replicaArrayData.add(1, 0);
					replicaArrayData.add(2, 0);
					replicaArrayData.add(3, 0);
					
					if (replicaObject.containsKey("status")) {
						JSONObject statusObject = (JSONObject) replicaObject.get("status");

						if (statusObject.containsKey("replicas")) {
							String replicas = statusObject.get("replicas").toString();
							cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of desired replicas-  " + replicas);
							replicaArrayData.add(0, Utils.getIntValueFromObject(replicas));
						}
						if (statusObject.containsKey("availableReplicas")) {
							String avlReplicas = statusObject.get("availableReplicas").toString();
							cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of available replicas-  " + avlReplicas);
							replicaArrayData.add(1, Utils.getIntValueFromObject(avlReplicas));
						}
						if (statusObject.containsKey("updatedReplicas")) {
							String updatedReplicas = statusObject.get("updatedReplicas").toString();
							cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of updated replicas-  " + updatedReplicas);
							replicaArrayData.add(2, Utils.getIntValueFromObject(updatedReplicas));
						}
					}
					// Unavailable is entry 0 minus entry 1, floored at zero: 3 and 2 give 1, while
					// 2 and 3 give 0. If reading them throws, the count stays 0 and the deployment
					// is still stored.
					int unAvlReplicas=0;
					try{
						unAvlReplicas = replicaArrayData.get(0) - replicaArrayData.get(1);
							if(unAvlReplicas < 0)
								unAvlReplicas = 0;
							
					}
					catch(Exception e){
						cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Getting  Exception: - ", e);
					}
						cmonLog.debugLog(className, "setKuberDeploymentReplicas", "", "", "Number of unavailable replicas-  " + unAvlReplicas);
						replicaArrayData.add(3, unAvlReplicas);

					
					replicaHashMap.put(vectorName, replicaArrayData);
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setKuberDeploymentReplicas", "", "", "Caught Exception",e);
		}
	}

	private double getByteToGB(double bytes) {
		return bytes / (1024 * 1024) / 1024;
	}

	/**
	 * Divides by 1024 squared, so 5242880 bytes give 5.0.
	 */
	private double getByteToMB(double bytes) {
		return bytes / (1024 * 1024);
	}

	private void setKuberClusterStats(JSONObject jsonObject, int[] countNodesArray)
	{
		cmonLog.debugLog(className, "setKuberClusterStats", "", "", "method called.");
		String status1 = null;
		JSONObject status;
		try {
			JSONArray replicaArray = (JSONArray) jsonObject.get("items");
			for (Iterator iterator = replicaArray.iterator(); iterator.hasNext();) {
				JSONObject replicaObject = (JSONObject) iterator.next();
				status = (JSONObject) replicaObject.get("status");

				status1 = status.get("phase").toString();

				if ("Running".equalsIgnoreCase(status1)) {
					countNodesArray[1]++;
				} else if ("Succeeded".equalsIgnoreCase(status1)) {
					countNodesArray[2]++;

				} else if ("Pending".equalsIgnoreCase(status1)) {
					countNodesArray[3]++;

				} else if ("Failed".equalsIgnoreCase(status1)) {
					countNodesArray[4]++;

				} else if ("Unknown".equalsIgnoreCase(status1)) {
					countNodesArray[5]++;
				}

				if (status.containsKey("containerStatuses")) {
					JSONArray containerStatusArray = (JSONArray) status.get("containerStatuses");
					countNodesArray[6] += containerStatusArray.size();
				}
			}

			cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Number of running pods:- " + countNodesArray[1]);
			cmonLog.debugLog(className, "setKuberClusterStats", "", "", "Total containers in list - " + countNodesArray[6]);

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setKuberClusterStats", "", "", "Caught Exception",e);
		}
	}

	/**
	 * Turns one node's stats summary into one KuberPodNetworkStats per pod, with uptime in hours
	 * and the received and transmitted byte and error counts from the pod's network block. Region
	 * and zone come from the node in nodeList whose name matches ignoring case, and a summary for
	 * a node not in the list is skipped. An exception, for example from a pod without podRef, a
	 * name, a namespace or startTime, ends the remaining pods of this node, and records already
	 * added stay.
	 */
	private void setPodNetworkStats(JSONObject jsonObject, ArrayList<KuberPodNetworkStats> kuberPodNetWrkStatsList,
			Set<KubernetesNodeStats> nodeList) {
		cmonLog.debugLog(className, "setPodNetworkStats", "", "", "method called.");
		KuberPodNetworkStats kuberNetWrkStatsObj = null;
		try {
			String statsNodeName = ((JSONObject)jsonObject.get("node")).get("nodeName").toString();
			
			String zoneName = "";
			String regionName = "";
			
			// Node names in nodeList come from metadata names in parseNodesIP, so getNodeName() is
			// non-null for this case-insensitive match.
			for(KubernetesNodeStats kubernetesNodeModel : nodeList){
				if(kubernetesNodeModel.getNodeName().equalsIgnoreCase(statsNodeName)){
					regionName = kubernetesNodeModel.getRegionName();
					zoneName = kubernetesNodeModel.getZoneName();
					cmonLog.debugLog(className,"setPodNetworkStats", "", "", "Found region  = " + regionName + ", zone name =" + zoneName + ", for pod object's node name = " + statsNodeName);
					break;
				}
			}
			
			if(regionName.equals("") || zoneName.equals("")){
				cmonLog.errorLog(className,"setPodNetworkStats", "", "", "Node  = " + statsNodeName + " , does not having zone and region info in node list hence excluding it'z response." );
				return;
			}
			
			JSONArray podArray = (JSONArray) jsonObject.get("pods");

			cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Number of pods:- " + podArray.size() + " in node - " + statsNodeName);

			for (Iterator iterator = podArray.iterator(); iterator.hasNext();) {
				JSONObject podObject = (JSONObject) iterator.next();

				JSONObject podReferenceObject;
				JSONObject networkObject;

				podReferenceObject = (JSONObject) podObject.get("podRef");

				kuberNetWrkStatsObj = new KuberPodNetworkStats();
				kuberNetWrkStatsObj.setNodeName(statsNodeName);
				kuberNetWrkStatsObj.setPodName(podReferenceObject.get("name").toString());
				
				String startTimeInObject = podObject.get("startTime").toString();
				
				cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Got pod start time from json response = " + startTimeInObject);
				
				try{
					// A fresh formatter per pod, set to timeZone, parses the start time. Uptime is
					// elapsed milliseconds over 3600000, so a pod started 90 minutes ago gives
					// 1.5. A parse failure is logged and leaves the uptime unset without dropping
					// the pod.
					SimpleDateFormat sdf = new SimpleDateFormat(podDateFormat);
					sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
					Date startTimeDate = sdf.parse(startTimeInObject);
					
					Calendar startTimeCal = Calendar.getInstance();
					startTimeCal.setTime(startTimeDate);
					
					long startTimeInMS = startTimeCal.getTimeInMillis();
					
					long currTime = System.currentTimeMillis();
					
					long elapsedTimeInMS = currTime - startTimeInMS;
					
					cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Start Time = " + startTimeInMS + ", currTime Time = " + currTime + ", elapsedtime Time = " + elapsedTimeInMS);
					
					double uptimeInHours = (double)elapsedTimeInMS / 1000.0 / 3600.0;
					
					kuberNetWrkStatsObj.setPodUpTime(String.valueOf(uptimeInHours));
				}catch(Exception e){
					cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "Exception in setting pod uptime = ", startTimeInObject, e);
				}
				
				kuberNetWrkStatsObj.setRegionName(regionName);
				kuberNetWrkStatsObj.setZoneName(zoneName);
				kuberNetWrkStatsObj.setNameSpace(podReferenceObject.get("namespace").toString());
				cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Going to set data into model for region = " + regionName + " , zone =" + zoneName + " , nodename =" + statsNodeName+ ", namespace = " + kuberNetWrkStatsObj.getNameSpace() + " and pod name =" + kuberNetWrkStatsObj.getPodName());

				// A pod with no network block is still added, with its uptime overwritten to "NaN"
				// and no traffic figures set.
				if (podObject.get("network") == null) {
					kuberNetWrkStatsObj.setPodUpTime("NaN");
				} else {
					networkObject = (JSONObject) podObject.get("network");
					Set<String> networkSet = networkObject.keySet();

					for (String objName : networkSet) {

						// Byte counts are divided by 128 before storage, so 2560 gives 20.0. Error
						// counts are kept as read, and keys other than these four are ignored.
						if (objName.equals("rxBytes")) {
							double value = Utils.getDoubleValueFromObject(networkObject.get(objName).toString());
							value = value / 128;
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received KB:- " + value);
							kuberNetWrkStatsObj.setRecievedBytes(String.valueOf(value));

						} else if (objName.equals("rxErrors")) {
							double value = Utils.getDoubleValueFromObject(networkObject.get(objName).toString());
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Received Errors:- " + value);
							kuberNetWrkStatsObj.setRecievedErrors(String.valueOf(value));

						} else if (objName.equals("txBytes")) {
							double value = Utils.getDoubleValueFromObject(networkObject.get(objName).toString());
							value = value / 128;
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction KB:- " + value);
							kuberNetWrkStatsObj.setTransBytes(String.valueOf(value));

						} else if (objName.equals("txErrors")) {
							double value = Utils.getDoubleValueFromObject(networkObject.get(objName).toString());
							cmonLog.debugLog(className, "setPodNetworkStats", "", "", "Transaction Errors:- " + value);
							kuberNetWrkStatsObj.setTransErrors(String.valueOf(value));

						}
					}
				}
				
				//Adding model data to list
				kuberPodNetWrkStatsList.add(kuberNetWrkStatsObj);

			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setPodNetworkStats", "", "", "Caught Exception where json response =" + jsonObject.toJSONString() +"===========",e);
		}
	}

	/**
	 * Turns one node's stats summary into one KuberNodeNetworkStats per named interface under
	 * node.network.interfaces. Each record carries the node's uptime in hours and its byte and
	 * error counters. Region and zone come from nodeList by case-insensitive name, falling back to
	 * default_region and default_zone instead of skipping, so summaries for nodes not in nodeList
	 * are still reported. A missing node object, node name or interfaces array throws and is
	 * logged, and records already added stay.
	 */
	private void setNodeNetworkStats(JSONObject jsonObject, ArrayList<KuberNodeNetworkStats> kuberNodeNetWrkStatsList, Set<KubernetesNodeStats> nodeList) {
		KuberNodeNetworkStats kuberNodeNetworkStatsObj = null;
		try {
			JSONObject nodeObject = (JSONObject) (jsonObject.get("node"));
			
			String networkNodeName = nodeObject.get("nodeName").toString();
			
			String nodeRegion = "default_region";
			String nodeZoneName = "default_zone";
			
			for(KubernetesNodeStats kubernetesNodeModel : nodeList){
				
				if (kubernetesNodeModel.getNodeName().equalsIgnoreCase(networkNodeName)){
						nodeRegion = kubernetesNodeModel.getRegionName();
						nodeZoneName = kubernetesNodeModel.getZoneName();
						if(CmonLog.DEBUG > cmonLog.debugLevel){
							cmonLog.debugLogAlways(className, "setNodeNetworkStats", "", "", "Found region  = " + nodeRegion + ", zone name =" + nodeZoneName + ", for node object's node name = " + networkNodeName);
						}
						break;
				}				
				
			}
			
			// Stays "Nan" when the start time is absent or unparsable, since the assignment below
			// runs only after a good parse.
			String nodeUpTime = "Nan";
			//Getting node uptime
			
			try{

				String startTimeInObject = nodeObject.get("startTime").toString();
				
				cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Got node start time from json response = " + startTimeInObject);
				
				// Uses the shared format field, so its time zone is set again before every parse.
				format.setTimeZone(TimeZone.getTimeZone(timeZone));
				Date startTimeDate = format.parse(startTimeInObject);

				Calendar startTimeCal = Calendar.getInstance();
				startTimeCal.setTime(startTimeDate);
				
				long startTimeInMS = startTimeCal.getTimeInMillis();				
				long currTime = System.currentTimeMillis();				
				// Whole seconds first, then hours: 7200500 ms elapsed give 7200 s and 2.0 hours.
				long elapsedTimeInSec = (currTime - startTimeInMS) / 1000;				
				cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Start Time = " + startTimeInMS + ", currTime Time = " + currTime + ", elapsedtime Time = " + elapsedTimeInSec);				
				double uptimeInHours = elapsedTimeInSec / 3600.0;				
				nodeUpTime = String.valueOf(uptimeInHours);
			}catch(Exception e){
				cmonLog.stackTraceLog(className, "setNodeNetworkStats", "", "Exception in setting node uptime = ", nodeUpTime, e);
			}
			
			cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Going to set data into model for region = " + nodeRegion + " , zone =" + nodeZoneName + " , nodename =" + networkNodeName);
			
			if (nodeObject.get("network") != null) {
				JSONObject networkObject = (JSONObject) nodeObject.get("network");

				// Network object starts here
				JSONArray networkInterfaces = (JSONArray) networkObject.get("interfaces");

				for (int i = 0; i < networkInterfaces.size(); i++) {

					JSONObject tempObject = (JSONObject) networkInterfaces.get(i);

					kuberNodeNetworkStatsObj = new KuberNodeNetworkStats();
					kuberNodeNetworkStatsObj.setNodeName(networkNodeName);										
					kuberNodeNetworkStatsObj.setRegionName(nodeRegion);
					kuberNodeNetworkStatsObj.setZoneName(nodeZoneName);
					kuberNodeNetworkStatsObj.setNodeUpTime(nodeUpTime);

					// An interface with no name is left out. Counters missing from an interface
					// are simply not set on its record.
					if (tempObject.get("name") != null) {
						String interfaceName = tempObject.get("name").toString();
						cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "The name of the interface ==" + interfaceName);
						kuberNodeNetworkStatsObj.setInterfaceName(interfaceName);
					} else
						continue;

					double value;

					// As in setPodNetworkStats, byte counters are divided by 128 and error
					// counters are kept as read.
					if (tempObject.get("rxBytes") != null) {
						value = Utils.getDoubleValueFromObject(tempObject.get("rxBytes").toString());
						value = value / 128;
						cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Received KB:- " + value);
						kuberNodeNetworkStatsObj.setRecievedBytes(String.valueOf(value));

					}

					if (tempObject.get("rxErrors") != null) {
						value = Utils.getDoubleValueFromObject(tempObject.get("rxErrors").toString());
						cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Received Errors:- " + value);
						kuberNodeNetworkStatsObj.setRecievedErrors(String.valueOf(value));

					}

					if (tempObject.get("txBytes") != null) {
						value = Utils.getDoubleValueFromObject(tempObject.get("txBytes").toString());
						value = value / 128;
						cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Transaction KB:- " + value);
						kuberNodeNetworkStatsObj.setTransBytes(String.valueOf(value));

					}

					if (tempObject.get("txErrors") != null) {
						value = Utils.getDoubleValueFromObject(tempObject.get("txErrors").toString());
						cmonLog.debugLog(className, "setNodeNetworkStats", "", "", "Transaction Errors:- " + value);
						kuberNodeNetworkStatsObj.setTransErrors(String.valueOf(value));

					}
					// Adding one object to list
					kuberNodeNetWrkStatsList.add(kuberNodeNetworkStatsObj);
				}

			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setNodeNetworkStats", "", "", "Caught Exception where json response =" + jsonObject.toJSONString() +"===========",e);
		}

	}

	/**
	 * Reads the whole pod list and adds per-phase and container counts into the caller's array
	 * through parseOverAllPods. It returns false for an empty or unparsable response or an
	 * exception. The array may then hold zero or partial counts, and getAllNodesData still returns
	 * it after logging.
	 */
	private boolean getOverAllPods(int[] countNodesArray) {
		cmonLog.debugLog(className, "getOverAllPods", "", "", "method called. Stats Type = " + monitorObj.statType);
		try {

			String url = urlPrefix +  hostIp + "/api/v1/pods";

			String response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),url,kubeClustAcct.getToken());
			
			if ("".equals(response)) {
				return false;
			}

			JSONObject jsonObject = getJSONObject(response);

			if (jsonObject == null) {
				cmonLog.errorLog(className, "getOverAllPods", "", "", "Response is not in JSON format.");
				return false;
			}

			return parseOverAllPods(jsonObject, countNodesArray);

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getOverAllPods", "", "", "Caught Exception: ", e);
			return false;
		}
	}

	/**
	 * Counts pods into slots 1 to 5 by phase (running, succeeded, pending, failed, unknown) and
	 * adds the length of each containerStatuses array to slot 6, leaving slot 0 to the caller.
	 * Phases match ignoring case, and a pod with no phase adds to no slot and no container count.
	 * No items key gives true with nothing counted. A pod without spec or status throws and
	 * returns false, leaving the counts made so far in the array.
	 */
	private boolean parseOverAllPods(JSONObject jsonObject, int[] countNodesArray)
	{
		cmonLog.debugLog(className, "parseOverAllPods", "", "", "method called.");
		try {
			
			if (jsonObject.containsKey("items")) {
				JSONArray itemsArray = (JSONArray) (jsonObject.get("items"));
				Iterator iterator = itemsArray.iterator();
				while (iterator.hasNext()) {
					JSONObject itemObject = (JSONObject) iterator.next();
					JSONObject metadataObject = null;
					JSONObject statusObject = null;
					JSONObject specObject = null;
					
					specObject = (JSONObject) itemObject.get("spec");
					// The node name is used only in the debug lines; pods not yet placed on a node
					// show as unassigned.
					String name = "unassigned";
					if (specObject.get("nodeName") != null) {
						name = specObject.get("nodeName").toString();
					}
					statusObject = (JSONObject) itemObject.get("status");
					if (statusObject.get("phase") != null) {
						String podStatus = statusObject.get("phase").toString();
						if (podStatus.equalsIgnoreCase("Running")) {
							countNodesArray[1]++;
							cmonLog.debugLog(className, "parseOverAllPods", "", "", "name: " + name + " Running Pods :" + countNodesArray[1] + "podStatus" + podStatus);
						} else if (podStatus.equalsIgnoreCase("Succeeded")) {
							countNodesArray[2]++;
							cmonLog.debugLog(className, "parseOverAllPods", "", "",  "name: " + name + " Succeeded Pods :" + countNodesArray[2] + "podStatus" + podStatus);
						} else if (podStatus.equalsIgnoreCase("Pending")) {
							countNodesArray[3]++;	
							cmonLog.debugLog(className, "parseOverAllPods", "", "",  "name: " + name + " Pending Pods :" + countNodesArray[3] + "podStatus" + podStatus);
						} else if (podStatus.equalsIgnoreCase("Failed")) {
							countNodesArray[4]++;
							cmonLog.debugLog(className, "parseOverAllPods", "", "",  "name: " + name + " Failed Pods :" + countNodesArray[4] + " podStatus" + podStatus);
						}else if (podStatus.equalsIgnoreCase("Unknown")) {
							countNodesArray[5]++;
							cmonLog.debugLog(className, "parseOverAllPods", "", "",  "name: " + name + " Unknown Pods :" + countNodesArray[5] + "podStatus" + podStatus);
						}

						if (statusObject.containsKey("containerStatuses")) {
							JSONArray containerArray = null;
							containerArray = (JSONArray) statusObject.get("containerStatuses");
							countNodesArray[6] += containerArray.size();
							cmonLog.debugLog(className, "parseOverAllPods", "", "",  "name: " + name + " Container :" + countNodesArray[6] + "podStatus" + podStatus);
						}
					}
				}
			}		

			return true;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOverAllPods", "", "", "Caught Exception in parsing over all cluster stats", e);
			return false;
		}
	}

	/**
	 * Fetches and parses per-node data for the node-based statTypes. It returns an Object that
	 * printData casts using the same statType: int[7] for cluster, a HashMap for
	 * deploymentReplicas, and a list of records for network, nodeNetwork, fileSystem, volume and
	 * memory. For cluster, it reads the pod list once; otherwise it builds one URL per ready node,
	 * runs the requests on the pool and parses each response as it completes. Adding a type needs
	 * matching branches here and in printData.
	 */
	private Object getAllNodesData(Set<KubernetesNodeStats> nodeList)
	{
		cmonLog.debugLog(className, "getAllNodesData", "", "", "method called.with node list - " + nodeList);		
		try
		{		
			// nodeList is non-empty here, because printData returns early when
			// getInternalIpFromNodeUrl gives null, and that method turns an empty set into null.
			// Slot 0 therefore counts the ready nodes found by parseNodesIP.
			if(monitorObj.statType.equalsIgnoreCase("cluster")){
				int[] countNodesArray = new int[7];
		
				// Initialise counters
				countNodesArray[0] = nodeList.size();//Ready nodes
				countNodesArray[1] = 0;//Running pods
				countNodesArray[2] = 0;//Succeeded pods
				countNodesArray[3] = 0;//Pending pods
				countNodesArray[4] = 0;//Failed pods
				countNodesArray[5] = 0;//Unknown pods
				countNodesArray[6] = 0;//Containers
				
				boolean isSuccess = getOverAllPods(countNodesArray);
				if (!isSuccess)
				{
					cmonLog.errorLog(className, "getAllNodesData", "", "", "Error in fetching pods from kubernates. Stats type =  " +
									monitorObj.statType + ", URL = " + urlPrefix +  hostIp + "/api/v1/pods");
				}
				// Returned even when the pod fetch failed, so the cluster line can show zero pod
				// counts instead of raising the Critical event.
				return countNodesArray;
			}
			else
			{
				ArrayList<String> urlList = new ArrayList<String>();	
				
				// One URL per ready node. For deploymentReplicas every URL is the same
				// cluster-wide deployments endpoint; the other node types use that node's
				// /proxy/stats/summary path.
				for (KubernetesNodeStats kubernetesNodeStatsObj : nodeList)
				{
					String url = "";
					// creating the url for one node and handover the same to new thread
					if(monitorObj.statType.equalsIgnoreCase("cluster")){
						url = urlPrefix +  hostIp + "/api/v1/proxy/nodes/" + kubernetesNodeStatsObj.getNodeName() + "/pods";
					} else if(monitorObj.statType.equalsIgnoreCase("deploymentReplicas")){
						url = urlPrefix +  hostIp + "/apis/apps/v1/deployments";
					}
					else{
						url = urlPrefix +  hostIp + "/api/v1/nodes/" + kubernetesNodeStatsObj.getNodeName()+ "/proxy/stats/summary";
					}
					
					cmonLog.debugLog(className,"getAllNodesData", "", "", "Created url  = " + url + " to hand over to new thread.");
					urlList.add(url);
				}
				
				// Created only once, sized to this call's URL count. Later calls reuse the same
				// pool even when the node count changes, and requests beyond its size wait in the
				// fixed pool's queue.
				if(threadExecuter == null)
				{
					cmonLog.debugLogAlways(className, "getAllNodesData", "", "", "Creating thread pool with " + urlList.size() + " threads.");
					threadExecuter = Executors.newFixedThreadPool(urlList.size());
				}
				
				ArrayList<KuberPodNetworkStats> kuberPodNetworkStatsList = new ArrayList<KuberPodNetworkStats>();
				ArrayList<KuberNodeNetworkStats> kuberNodeNetworkStatsList = new ArrayList<KuberNodeNetworkStats>();
				ArrayList<KuberContainerFSstats> kuberConStatsList = new ArrayList<KuberContainerFSstats>();
				HashMap<String, ArrayList<Integer>> kuberReplicaStatsList = new HashMap<String, ArrayList<Integer>>();
				ArrayList<KubernetesVolumeStats> kuberVolumeStatsList = new ArrayList<KubernetesVolumeStats>();
				ArrayList<KubernetesMemoryStats> kubernetesMemoryStatsList = new ArrayList<KubernetesMemoryStats>();
				
				int responseCount = 0;
				// The completion service hands back results in the order the requests finish, not
				// the order they were submitted.
				CompletionService<String> completionService = new ExecutorCompletionService<String>(threadExecuter);

				for (String urlObject : urlList)
				{
					// Adding call to thread pool
					completionService.submit(new KuberDataReader(urlObject));
					responseCount++;
				}
				
				cmonLog.debugLog(className, "getAllNodesData", "", "", "Total number of request sent=" + responseCount);
				// Exactly one take per submitted request, so the loop ends only after every
				// request has returned. Parsing and updates to the collections happen on this
				// thread only.
				for (int responseCounter = 0; responseCounter < responseCount; responseCounter++)
				{
					// completionService.take() blocks until the next response is available
					String response = completionService.take().get();
					if(response == null){
						cmonLog.errorLog(className, "getAllNodesData", "", "", "Response for component is not found, hence not going to set data.");
						continue;
					}
					JSONObject jsonObject = getJSONObject(response);
					if (jsonObject == null) {
						cmonLog.errorLog(className, "getAllNodesData", "", "", "Response is not in JSON format, hence not going to set data.");
						continue;
					}
					
					
					// Each parser adds to the collection for its own statType; the collections for
					// the other types stay empty.
					if (monitorObj.statType.equalsIgnoreCase("network"))
						setPodNetworkStats(jsonObject, kuberPodNetworkStatsList, nodeList);
					else if (monitorObj.statType.equalsIgnoreCase("fileSystem"))
						setKuberContainerFSStats(jsonObject, kuberConStatsList, nodeList);
					else if (monitorObj.statType.equalsIgnoreCase("deploymentReplicas"))
						setKuberDeploymentReplicas(jsonObject, kuberReplicaStatsList);
					else if (monitorObj.statType.equalsIgnoreCase("volume"))
						setKuberVolumeStats(jsonObject, kuberVolumeStatsList);
					else if (monitorObj.statType.equalsIgnoreCase("memory"))
						setKuberMemoryStats(jsonObject, kubernetesMemoryStatsList);
					else if (monitorObj.statType.equalsIgnoreCase("nodeNetwork"))
						setNodeNetworkStats(jsonObject, kuberNodeNetworkStatsList, nodeList);
												
				}
				
				if (monitorObj.statType.equalsIgnoreCase("network"))
					return kuberPodNetworkStatsList;
				else if (monitorObj.statType.equalsIgnoreCase("fileSystem"))
				{
					// File-system records need a second pass over the pod list to add container
					// limits and requests. Its boolean result is not checked, so the list is
					// returned even when that pass fails.
					setContainerResourceMetrics(kuberConStatsList);
					return kuberConStatsList;
				}
				else if (monitorObj.statType.equalsIgnoreCase("deploymentReplicas"))
					return kuberReplicaStatsList;			
				else if (monitorObj.statType.equalsIgnoreCase("volume"))
					return kuberVolumeStatsList;
				else if (monitorObj.statType.equalsIgnoreCase("memory"))
					return kubernetesMemoryStatsList;
				else if (monitorObj.statType.equalsIgnoreCase("nodeNetwork"))
					return kuberNodeNetworkStatsList;
			}				
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "setPodNetworkStats","","", "Caught Exception", e);
		}
		// Reached after an exception, such as an interrupted take, or for a statType with no
		// return branch above; printData treats null as no data.
		return null;
	}

	/**
	 * Task for one URL, run on the thread pool: it sends the request with the account
	 * configuration and token through monitorObj and returns the response body. As an inner class,
	 * it reads the outer instance's monitorObj, kubeClustAcct and cmonLog from worker threads.
	 */
	class KuberDataReader implements Callable<String> 
	{
		String url;

		KuberDataReader(String url)
		{

			this.url = url;
		}

		/**
		 * Catches request failures itself, so the future completes normally and getAllNodesData
		 * sees a null response instead of an ExecutionException from get.
		 */
		@Override
		public String call() throws Exception
		{
			String response = null;
			try
			{
				cmonLog.debugLog(className, "call", "", "", "Thread called = " + Thread.currentThread().getName() + " for handling http request for url = " + url);
				response = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),url,kubeClustAcct.getToken());
				cmonLog.debugLog(className, "call", "", "", "Response found for url =" + url + "\n" + "response= " + response);
			} catch(Exception e){
				// a failed request leaves the response null
				cmonLog.stackTraceLog(className, "call", "", "", "Exception in request for url = " + url, e);
			}
			return response;
		}
	}

	/**
	 * Turns one node's stats summary into one KubernetesMemoryStats per pod that has a memory
	 * block, copying usage, working-set, RSS, page-fault, major-page-fault and available figures
	 * as raw numbers. Unlike the network and file-system parsers, it does not consult nodeList, so
	 * summaries from any node are used and region and zone are not set. Pods without podRef or a
	 * name are skipped. An exception ends this node's remaining pods and keeps the earlier
	 * records.
	 */
	private void setKuberMemoryStats(JSONObject jsonObject, ArrayList<KubernetesMemoryStats> kubernetesMemoryStatsList) {
			
		cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "method called.");
		String podName = null;
		String podNamespace = "default_namespace";
		
		KubernetesMemoryStats kubernetesStatsObj = null;
		
		double value;
		try {
			// Stays unassigned when the summary carries no node object, or no nodeName inside it.
			String nodeName = "unassigned";//node name
			
			JSONObject nodeObject = null;
			
			if (jsonObject.get("node") != null) {
				nodeObject = (JSONObject) jsonObject.get("node");	
			
				if (nodeObject.get("nodeName") != null) {
					nodeName = nodeObject.get("nodeName").toString();
				} 
			}
			
			if (jsonObject.get("pods")!= null) {
				JSONArray podArray = (JSONArray) jsonObject.get("pods");

				int pods = podArray.size();
				cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Number of pods:- " + pods + " in node - " + nodeName);

				if(!podArray.isEmpty()) {

					for (Iterator iterator = podArray.iterator(); iterator.hasNext();) {
					
						JSONObject tempObject = (JSONObject) iterator.next();
					
						podName = null;
					
						if (tempObject.get("podRef") == null)
							continue;

						JSONObject tempJSONObject = (JSONObject) tempObject.get("podRef");

						if (tempJSONObject.get("name") != null) {
							podName = tempJSONObject.get("name").toString();
						} else
							continue;
						
						if (tempJSONObject.get("namespace") != null) {
							podNamespace = tempJSONObject.get("namespace").toString();
						}
					
						if (tempObject.get("memory") != null) {
							JSONObject memoryJsonObj = (JSONObject) tempObject.get("memory");
					
							if(!memoryJsonObj.equals("")){
								Set<String> memorySet = memoryJsonObj.keySet();
					
								kubernetesStatsObj = new KubernetesMemoryStats();
								kubernetesStatsObj.setNodeName(nodeName);
								kubernetesStatsObj.setPodName(podName);
								kubernetesStatsObj.setNameSpace(podNamespace);
					
								cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Going to set data into model for nodename =" + kubernetesStatsObj.getNodeName() + ", namespace = " +
											kubernetesStatsObj.getNameSpace() + " and pod name =" + kubernetesStatsObj.getPodName());
					
								// Only these six keys are copied. Other keys in the memory block
								// are ignored, and an absent key leaves that field at the record's
								// own default.
								for (String objectName : memorySet) {

									if (objectName.equals("usageBytes")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Usage Bytes :- " + value);
										kubernetesStatsObj.setUsageBytes(value);

									} else if (objectName.equals("workingSetBytes")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "WorkingSet Bytes :- " + value);
										kubernetesStatsObj.setWorkingSetBytes(value);

									} else if (objectName.equals("rssBytes")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Rss Bytes :- " + value);
										kubernetesStatsObj.setRssBytes(value);

									} else if (objectName.equals("pageFaults")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Page Faults :- " + value);
										kubernetesStatsObj.setPageFaults(value);

									} else if (objectName.equals("majorPageFaults")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Major Page Faults :- " + value);
										kubernetesStatsObj.setMajorPageFaults(value);

									} else if (objectName.equals("availableBytes")) {
										value = Utils.getDoubleValueFromObject(memoryJsonObj.get(objectName).toString());
										cmonLog.debugLog(className, "setKuberMemoryStats", "", "", "Available Bytes :- " + value);
										kubernetesStatsObj.setAvailableBytes(value);

									}
								}
								kubernetesMemoryStatsList.add(kubernetesStatsObj);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			cmonLog.stackTraceLog(className, "setKuberMemoryStats", "", "", "Caught Exception where json response =" + jsonObject.toJSONString() +"=",e);
		}
	
	}

	/**
	 * Turns one node's stats summary into one KubernetesVolumeStats per entry in each pod's volume
	 * array, copying available, capacity, used and inode figures as raw numbers along with the
	 * volume name. As with memory, nodeList is not consulted and the node defaults to unassigned.
	 * An entry whose name key is present but null or empty is dropped. An entry with no name key
	 * at all is still added, without a volume name.
	 */
	private void setKuberVolumeStats(JSONObject jsonObject, ArrayList<KubernetesVolumeStats> kuberVolumeStatsList) {
		
		cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "method called.");
		String podName = null;
		String podNamespace = "default_namespace";
		
		KubernetesVolumeStats kuberStatsObj = null;
		
		double value;
		try {
			String nodeName = "unassigned";//node name
			
			JSONObject nodeObject = null;
			
			if (jsonObject.get("node") != null) {
				nodeObject = (JSONObject) jsonObject.get("node");	
			
				if (nodeObject.get("nodeName") != null) {
					nodeName = nodeObject.get("nodeName").toString();
				} 
			}
			
			if (jsonObject.get("pods")!= null) {
				JSONArray podArray = (JSONArray) jsonObject.get("pods");
				if (!podArray.isEmpty()){
				
					int pods = podArray.size();
					cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Number of pods:- " + pods + " in node - " + nodeName);

					for (Iterator iterator = podArray.iterator(); iterator.hasNext();) {
					
						JSONObject tempObject = (JSONObject) iterator.next();
					
						podName = null;
					
						if (tempObject.get("podRef") == null)
							continue;

						JSONObject tempJSONObject = (JSONObject) tempObject.get("podRef");

						if (tempJSONObject.get("name") != null) {
							podName = tempJSONObject.get("name").toString();
						} else
							continue;
						
						if (tempJSONObject.get("namespace") != null) {
							podNamespace = tempJSONObject.get("namespace").toString();
						}
					
						if (tempObject.get("volume") != null) {
							JSONArray volumeArray = (JSONArray) tempObject.get("volume");
							if(!volumeArray.isEmpty()){
					
								for (int volIndex = 0;volIndex<volumeArray.size();volIndex++){
									JSONObject VolJsonObj = (JSONObject) volumeArray.get(volIndex);//one entry per volume of the pod
									Set<String> volumeSet = VolJsonObj.keySet();
					
									boolean skipVolume = false;
									kuberStatsObj = new KubernetesVolumeStats();
									kuberStatsObj.setNodeName(nodeName);
									kuberStatsObj.setPodName(podName);
									kuberStatsObj.setNameSpace(podNamespace);
					
									cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Going to set data into model for nodename =" + kuberStatsObj.getNodeName() + ", namespace = " +
												kuberStatsObj.getNameSpace() + " and pod name =" + kuberStatsObj.getPodName());
					
									for (String objectName : volumeSet) {

										if (objectName.equals("availableBytes")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Available Bytes :- " + value);
											kuberStatsObj.setAvailableBytes(value);

										} else if (objectName.equals("capacityBytes")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Capacity Bytes :- " + value);
											kuberStatsObj.setCapacityBytes(value);

										} else if (objectName.equals("usedBytes")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Used Bytes :- " + value);
											kuberStatsObj.setUsedBytes(value);

										} else if (objectName.equals("inodesFree")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes free :- " + value);
											kuberStatsObj.setIndexNodesFree(value);

										} else if (objectName.equals("inodes")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index Nodes :- " + value);
											kuberStatsObj.setIndexNodes(value);

										} else if (objectName.equals("inodesUsed")) {
											value = Utils.getDoubleValueFromObject(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Index nodes Used :- " + value);
											kuberStatsObj.setIndexNodesUsed(value);

										} else if (objectName.equals("name")) {
											// continue only moves on to the next key; the
											// skipVolume flag is what keeps this entry out of the
											// list.
											if ((VolJsonObj.get(objectName) == null) || (VolJsonObj.get(objectName).equals("")))
											{
												cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name is null or blank so we will skip the vector for nodename =" + 
														kuberStatsObj.getNodeName() + ", namespace = " + kuberStatsObj.getNameSpace() + " and pod name =" + kuberStatsObj.getPodName());
												skipVolume = true;
												continue;
											}
											kuberStatsObj.setVolumeName(VolJsonObj.get(objectName).toString());
											cmonLog.debugLog(className, "setKuberVolumeStats", "", "", "Volume name :- " + kuberStatsObj.getVolumeName());
										}
									}
									if (!skipVolume)
										kuberVolumeStatsList.add(kuberStatsObj);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			cmonLog.stackTraceLog(className, "setKuberVolumeStats", "", "", "Caught Exception where json response =" + jsonObject.toJSONString() +"=",e);
		}
	}
	
	/**
	 * Second pass for fileSystem. It reads the pod list and, for each container in a pod spec,
	 * finds the record in conStatsList with the same node, pod, namespace and container name. It
	 * then copies that container's memory limit and request in bytes, through
	 * getMemoryConvertedUnits, and its CPU limit and request in thousandths of a core, through
	 * getCpuConvertedUnits. Records with no matching container keep their defaults. It returns
	 * false on an empty or unparsable response or an exception, and records updated before a
	 * failure keep their new values.
	 */
	private boolean setContainerResourceMetrics(ArrayList<KuberContainerFSstats> conStatsList) {
		cmonLog.debugLog(className, "setContainerResourceMetrics", "", "", "method called, File sytem stats list =" + conStatsList);
		try {
			
			String urlToGetResource = urlPrefix +  hostIp + "/api/v1/pods";
			String responseFromServer = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(), urlToGetResource, kubeClustAcct.getToken());

			if ("".equals(responseFromServer)) {
				cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "response for url =" + urlToGetResource + " is not found.");
				return false;
			}
			JSONObject jsonObject = getJSONObject(responseFromServer);
			if (jsonObject == null) {
				cmonLog.errorLog(className, "setContainerResourceMetrics", "", "", "Response is not in JSON format.");
				return false;
			}

			JSONArray itemArray = (JSONArray) jsonObject.get("items");
			for (Iterator iterator = itemArray.iterator(); iterator.hasNext();) {
				JSONObject tempObj = (JSONObject) iterator.next();

				JSONObject metaDataObj = (JSONObject) tempObj.get("metadata");
				String podNameInResponse = (String) metaDataObj.get("name");
				String namespaceInResponse = (String) metaDataObj.get("namespace");

				JSONObject specObj = (JSONObject) tempObj.get("spec");
				String nodeNameInResponse = (String) specObj.get("nodeName");

				JSONArray contArray = (JSONArray) specObj.get("containers");
				// Pods without a containers list in their spec are skipped.
				if(contArray == null)
					continue;

				for (Iterator iterator1 = contArray.iterator(); iterator1.hasNext();) {
					JSONObject tempJsonObj = (JSONObject) iterator1.next();

					String containerNameInResponse = (String) tempJsonObj.get("name");
					
					JSONObject limitJsonOBJ = null;
					JSONObject requestJsonOBJ = null;

					for (KuberContainerFSstats conStatObj : conStatsList) {

						// All four names must match exactly. A pod not yet placed on a node has no
						// nodeName and matches no record. The search stops at the first match.
						if (conStatObj.getNodeName().equals(nodeNameInResponse))
							if (conStatObj.getPodName().equals(podNameInResponse))
								if (conStatObj.getNameSpace().equals(namespaceInResponse))
									if (conStatObj.getContainerName().equals(containerNameInResponse)) {
										cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
												"Resource found for node name = " + nodeNameInResponse + " , pod name ="
														+ podNameInResponse + " , name space = " + namespaceInResponse
														+ " , container name = " + containerNameInResponse);

										// A matched container without a resources object throws
										// here, and the catch ends the whole pass.
										JSONObject resourceJSONObj = (JSONObject) tempJsonObj.get("resources");
										
										Set<String> resourceKeySet = resourceJSONObj.keySet();
										
										cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
												"Resource json =" + resourceJSONObj);

										// limitJsonOBJ and requestJsonOBJ are declared per
										// container, so values from one container never carry over
										// to the next.
										for (String key : resourceKeySet) {
											if (key.equals("limits"))
												limitJsonOBJ = (JSONObject) resourceJSONObj.get("limits");

											if (key.equals("requests"))
												requestJsonOBJ = (JSONObject) resourceJSONObj.get("requests");
										}

										if (limitJsonOBJ != null) {

											Set<String> limitResKeySet = limitJsonOBJ.keySet();
											cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
													"limitJsonOBJ = " + limitJsonOBJ + " and keyset =" + limitResKeySet);
											for (String limKey : limitResKeySet) {
												cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
														"limit key = " + limKey);

												if (limKey.equals("memory")) {
													String limit = (String) limitJsonOBJ.get("memory");
													conStatObj.setMemoryLimit(getMemoryConvertedUnits(limit));
												}

												else if (limKey.equals("cpu")) {
													String limit = (String) limitJsonOBJ.get(limKey);
													conStatObj.setCpuLimit(getCpuConvertedUnits(limit));
												}
											}
										}
										if (requestJsonOBJ != null) {

											Set<String> requestResKeySet = requestJsonOBJ.keySet();
											cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
													"requestJsonOBJ = " + requestJsonOBJ + " and requestResKeySet =" + requestResKeySet);

											for (String reqKey : requestResKeySet) {

												cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
														"reqKey key = " + reqKey);

												if (reqKey.equals("memory")) {
													String request = (String) requestJsonOBJ.get("memory");
													conStatObj.setMemoryRequest(getMemoryConvertedUnits(request));
												}

												else if (reqKey.equals("cpu")) {
													String request = (String) requestJsonOBJ.get(reqKey);
													conStatObj.setCpuRequest(getCpuConvertedUnits(request));
												}

											}
										}
										break;

									}
					}
				}
			}

			cmonLog.debugLog(className, "setContainerResourceMetrics", "", "",
					"List of conatiner stats object = " + conStatsList);

			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "setContainerResourceMetrics", "", "",
					"Exception in getting conatiner resource metrics", e);
		}

		return false;
	}

	/**
	 * Parses a response into a JSONObject after cutting it down to the text from the first '{' to
	 * the last '}'. Because a newline is appended whenever missing, the response never ends with
	 * '}' at the check, so the cut runs on every non-blank call; for example "x{\"a\":1}y" becomes
	 * "{\"a\":1}". Null or blank text returns null directly, while text with no '{', invalid JSON
	 * or a failed cast returns null through the catch.
	 */
	private JSONObject getJSONObject(String response) {
		cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + response);
		try {
			if ((response == null) || response.trim().equals("")) {
				cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
				return null;
			}
			String append = "\n";
			String startStr = "{";
			String endStr = "}";

			if (!response.endsWith(append))
				response += append;

			// Keep only the text from the first '{' to the last '}'
			if (!response.startsWith(startStr) || !response.endsWith(endStr))
				response = response.substring(response.indexOf(startStr), response.lastIndexOf(endStr) + 1);

			JSONObject jsonObject = (JSONObject) new JSONParser().parse(response);
			cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format " );

			return jsonObject;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array",e);
		}

		return null;
	}

	/**
	 * Reads the node list from baseURLPath, which must point at /api/v1/nodes when this runs, and
	 * returns the ready nodes from parseNodesIP. An empty set is turned into null, so callers
	 * treat no ready nodes like a failed fetch; an empty or unparsable response or an exception
	 * also gives null. parseNodesIP also resets and recounts noRunningNodes on the way.
	 */
	private Set<KubernetesNodeStats> getInternalIpFromNodeUrl() {
		cmonLog.debugLog(className, "getInternalIpFromNodeUrl", "", "", "method called.");
		try {
			String responseForNodes = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),baseURLPath,kubeClustAcct.getToken());

			if ("".equals(responseForNodes)) {
				return null;
			}
			JSONObject jsonObject = getJSONObject(responseForNodes);
			if (jsonObject == null) {
				cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
				return null;
			}

			Set<KubernetesNodeStats> kubernetesNodeList = parseNodesIP(jsonObject);
			if ((kubernetesNodeList == null) || (kubernetesNodeList.size() == 0)) {
				cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Getting error in finding internal ip of nodes.");
				return null;
			}
			return kubernetesNodeList;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getInternalIpFromNodeUrl", "", "", "Caught Exception: ", e);
		}
		return null;
	}

	/**
	 * Reads the pod list, then the ready nodes for region and zone, and returns the per-namespace
	 * or per-node phase counters from parsePodsPerElement. baseURLPath points at the node list
	 * only around the getInternalIpFromNodeUrl call, which reads it, and is set back to the pod
	 * list afterwards. That method catches its own exceptions, so the restore also runs when its
	 * fetch fails. No ready nodes, an empty or unparsable response, or an empty result gives null;
	 * an empty result also raises a CRITICAL event.
	 */
	private HashMap<String, ArrayList<Integer>> getPodsPerElement() {
		cmonLog.debugLog(className, "getPodsPerElement", "", "", "method called.");
		try {
			String responseForPods = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),baseURLPath,kubeClustAcct.getToken());

			if ("".equals(responseForPods)) {
				return null;
			}
			JSONObject jsonObject = getJSONObject(responseForPods);
			if (jsonObject == null) {
				cmonLog.errorLog(className, "getPodsPerElement", "", "", "Response is not in JSON format.");
				return null;
			}

			baseURLPath = urlPrefix +  hostIp + "/api/v1/nodes";
			Set<KubernetesNodeStats> nodeList = getInternalIpFromNodeUrl();
			baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
			
			if(nodeList == null){
				cmonLog.errorLog(className, "getPodsPerElement", "", "", "Node objects details could not found for url = " + baseURLPath + " hence skip furhter processing.");
				return null;
			}

			HashMap<String, ArrayList<Integer>> podsPerElement = parsePodsPerElement(jsonObject, nodeList);
			if ((podsPerElement == null) || (podsPerElement.size() == 0)) {
				cmonLog.errorLog(className, "getPodsPerElement", "", "", "Getting error in finding namespaces or nodes in pod list. Invalid response received from url = " + baseURLPath + " Response = " + jsonObject);
				monitorObj.logEvent("CRITICAL", "Invalid json response received from url = " + baseURLPath);
				return null;
			}

			return podsPerElement;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getPodsPerElement", "", "", "Caught Exception: ", e);
		}
		return null;
	}

	/**
	 * Reads the pod list and returns the pods kept by parsePodStats. It sets baseURLPath to the
	 * pod list itself instead of relying on getMetricRequestURL, and turns an empty set into null
	 * as well.
	 */
	private Set<KubernetesPodStats> getIpAndNameFromPodUrl() {
		cmonLog.debugLog(className, "getIpAndNameFromPodUrl", "", "", "method called.");
		// Returns null for an exception or an empty or unparsable response.
		try {
			baseURLPath = urlPrefix + hostIp + "/api/v1/pods";
			String responseForPods = monitorObj.sendRequestToServer(kubeClustAcct.getConfiguration(),baseURLPath,kubeClustAcct.getToken());

			if ((responseForPods == null) || responseForPods.equals("")) {
				return null;
			}

			JSONObject jsonObject = getJSONObject(responseForPods);
			if (jsonObject == null) {
				return null;
			}

			Set<KubernetesPodStats> podswithIp = parsePodStats(jsonObject);
			if (podswithIp == null || podswithIp.size() == 0) {
				cmonLog.errorLog(className, "getIpAndNameFromPodUrl", "", "",
						"Getting error in finding ip and names of pods and nodes in json." + jsonObject);
				return null;
			}

			return podswithIp;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getIpAndNameFromPodUrl", "", "", "Caught Exception: ", e);
			return null;
		}
	}

	/**
	 * Builds one KubernetesNodeStats per node whose Ready condition has status True. Each record
	 * gets the node name, region and zone from the beta failure-domain labels (default_region and
	 * default_zone when absent), a schedulable flag, and capacity and allocatable CPU, memory and
	 * pod counts when those blocks exist. A node whose Ready status is anything else adds one to
	 * noRunningNodes instead, and a node with no Ready condition counts nowhere. No items key
	 * gives null. A node without labels, spec, status or conditions throws, and the whole parse
	 * returns null.
	 */
	private Set<KubernetesNodeStats> parseNodesIP(JSONObject jsonObject) {
		cmonLog.debugLog(className, "parseNodesIP", "", "", "method called.");
		noRunningNodes = 0;
		try {
			Set<KubernetesNodeStats> kubernetesNodeList = null;
			JSONArray jsonArray;
			
			if (jsonObject.containsKey("items")) {
				jsonArray = (JSONArray) (jsonObject.get("items"));

				cmonLog.debugLog(className, "parseNodesIP", "", "", "Number of nodes running is - " + jsonArray.size());

				Iterator nodesIterator = jsonArray.iterator();
			
				kubernetesNodeList = new HashSet<KubernetesNodeStats>();
				while (nodesIterator.hasNext()) {
					JSONObject tempObject = (JSONObject) nodesIterator.next();
					JSONObject metadataObject = (JSONObject) tempObject.get("metadata");
					JSONObject specObject = (JSONObject) tempObject.get("spec");
					cmonLog.debugLog(className, "parseNodesIP", "", "", "Spec Response = " + specObject );
					
					String unschedulable = null;
					
					Set<String> specSet = specObject.keySet();
					
					// Only the value of unschedulable is read; String.valueOf turns a JSON boolean
					// into the text "true" or "false".
					for(String objName: specSet){
						if(objName.equals("unschedulable")) {
							unschedulable = String.valueOf(specObject.get("unschedulable"));
							cmonLog.debugLog(className, "parseNodesIP", "", "", "unSchedulable  = " + unschedulable);							
							break;
						}
					}
					
					
					JSONObject labels = (JSONObject) metadataObject.get("labels");
					String region = "default_region";
					Object regionObj = labels.get("failure-domain.beta.kubernetes.io/region");
					if(regionObj != null) {
						region = regionObj.toString();
					}
					
					String zone = "default_zone";
					Object zoneObj = labels.get("failure-domain.beta.kubernetes.io/zone");
					if(zoneObj != null) {
						zone = zoneObj.toString();
					}
					
					String metaName = metadataObject.get("name").toString();
					
					JSONObject statusObject = (JSONObject) tempObject.get("status");
					
					JSONArray conArray = (JSONArray) statusObject.get("conditions");
					
					for (Iterator iterator = conArray.iterator(); iterator.hasNext();) {
						JSONObject tempJSONObject = (JSONObject) iterator.next();
						// The scan stops at the first Ready condition, so each node adds at most
						// one record or one count.
						if ("Ready".equalsIgnoreCase(tempJSONObject.get("type").toString())) {
							if ("True".equalsIgnoreCase(tempJSONObject.get("status").toString())) {
								KubernetesNodeStats kubernetesNodeStatsObj=new KubernetesNodeStats();
								kubernetesNodeStatsObj.setNodeName(metaName);
								
								kubernetesNodeStatsObj.setZoneName(zone);
								kubernetesNodeStatsObj.setRegionName(region);
								
								// The flag is set to 1 when spec.unschedulable reads exactly true,
								// and to 0 otherwise, including when the key is absent.
								if(unschedulable != null && unschedulable.equals("true")){
									kubernetesNodeStatsObj.setSchedulable((byte)1);
								}else{
									kubernetesNodeStatsObj.setSchedulable((byte)0);
								}

								if (statusObject.containsKey("capacity")) {
									JSONObject capacityObject = (JSONObject) statusObject.get("capacity");

									// CPU values are in thousandths of a core, so "4" gives 4000
									// and "3500m" gives 3500. Memory is in bytes, so "16Gi" gives
									// 17179869184.0. Pod counts are read as plain numbers.
									int intValue = getCpuConvertedUnits(capacityObject.get("cpu").toString());
									cmonLog.debugLog(className, "parseNodesIP", "","", "Capacity CPU:- " + intValue);
									kubernetesNodeStatsObj.setCpuCapacity(intValue);

									double doubleValue = getMemoryConvertedUnits(capacityObject.get("memory").toString());
									cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Memory:- " + doubleValue);
									kubernetesNodeStatsObj.setMemoryCapacity(doubleValue);

									doubleValue = Utils.getDoubleValueFromObject(capacityObject.get("pods").toString());
									cmonLog.debugLog(className, "parseNodesIP", "", "", "Capacity Pods:- " + doubleValue);
									kubernetesNodeStatsObj.setPodCapacity(doubleValue);
								}

								if (statusObject.containsKey("allocatable")) {
									JSONObject allocatableObject = (JSONObject) statusObject.get("allocatable");

									int intValue = getCpuConvertedUnits(allocatableObject.get("cpu").toString());
									cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable CPU:- " + intValue);
									kubernetesNodeStatsObj.setAllocatableCpu(intValue);

									double doubleValue = getMemoryConvertedUnits(allocatableObject.get("memory").toString());
									cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Memory:- " + doubleValue);
									kubernetesNodeStatsObj.setAllocatableMemory(doubleValue);

									doubleValue = Utils.getDoubleValueFromObject(allocatableObject.get("pods").toString());
									cmonLog.debugLog(className, "parseNodesIP", "", "", "Allocatable Pods:- " + doubleValue);
									kubernetesNodeStatsObj.setAllocatablePod(doubleValue);
								}
								
								kubernetesNodeList.add(kubernetesNodeStatsObj);

								break; // no need to search further
							} else {
								// This counter is a field, reset at the start of each parse.
								// printData reports it as the second cluster column.
								noRunningNodes++;
								break; // no need to search further
							}

						}
					}										
				}
			}
			return kubernetesNodeList;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseNodesIP", "", "", "Caught Exception", e);
		}
		return null;
	}

	/**
	 * Counts pods by phase into five-slot lists (running, succeeded, pending, failed, unknown),
	 * keyed by complete vector names. For podsPerNamespace the key is cluster and namespace, and
	 * every pod is also counted under cluster and Overall. For other types the key is cluster,
	 * region, zone and node, taking region and zone from nodeList, with defaults for pods on nodes
	 * outside it or not yet placed (node unassigned). No items key gives an empty map. A pod
	 * without metadata, a name, spec, status or a phase throws, and the whole result is null.
	 */
	private HashMap<String, ArrayList<Integer>> parsePodsPerElement(JSONObject jsonObject,
			Set<KubernetesNodeStats> nodeList) {
		cmonLog.debugLog(className, "parsePodsPerElement", "", "", "method called. Node List = " + nodeList);
		try {
			JSONObject metaDataObject = null;
			JSONObject statusObject = null;
			JSONObject specObject = null;

			String podStatus = null;
			String objName = "";
			String objName1 = "";

			HashMap<String, ArrayList<Integer>> podsPerElement = new HashMap<String, ArrayList<Integer>>();

			JSONArray jsonArray;
			if (jsonObject.containsKey("items")) {
				jsonArray = (JSONArray) (jsonObject.get("items"));

				Iterator iterator = jsonArray.iterator();

				while (iterator.hasNext()) {
					JSONObject tempObject = (JSONObject) iterator.next();
					objName = null;
					objName1 = null;
					podStatus = null;

					String region = "default_region";
					String zone = "default_zone";
					String nodeName = "unassigned";
					String namespace = "default_namespace";
					String podName = "";
					ArrayList<Integer> podCountArray;
					objName1 = kubeClustAcct.getClusterName();
					objName = kubeClustAcct.getClusterName();
					metaDataObject = (JSONObject) tempObject.get("metadata");
					
					if(metaDataObject.get("namespace") != null){
						namespace = metaDataObject.get("namespace").toString();
					}
					
					podName = metaDataObject.get("name").toString();
					
					specObject = (JSONObject) tempObject.get("spec");
					if (specObject.get("nodeName") != null) {
						nodeName = specObject.get("nodeName").toString();
					}
					
					for(KubernetesNodeStats kubernetesNodeModel : nodeList){
						if(kubernetesNodeModel.getNodeName().equals(nodeName)){
							region = kubernetesNodeModel.getRegionName();
							zone = kubernetesNodeModel.getZoneName();
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "found node name = " + nodeName + " , pod name space = " + namespace + ", in node repsonse object, hence mapping it's region name = " + region + ", zone name = " + zone + " , from node reposne object");
							break;
						}
					}
					
					
					if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")) {
						objName1 += (((cm_kubernetes_cluster) monitorObj).strVectorSeparator + namespace);
						objName += (((cm_kubernetes_cluster) monitorObj).strVectorSeparator + "Overall");
						
					}else {
						objName1 += (((cm_kubernetes_cluster) monitorObj).strVectorSeparator + region + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + zone + ((cm_kubernetes_cluster) monitorObj).strVectorSeparator + nodeName);
						
						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "vec name = " + objName1);
					}

					// The entry is created before the phase is read, so a pod whose phase matches
					// none of the five still yields an all-zero entry. Example for
					// podsPerNamespace: one Running and one Pending pod in namespace a give
					// cluster, a with 1 0 1 0 0, and cluster, Overall with the same counts.
					if (podsPerElement.get(objName1) == null) {
						podCountArray = new ArrayList<Integer>(5);
						podCountArray.add(0, 0);
						podCountArray.add(1, 0);
						podCountArray.add(2, 0);
						podCountArray.add(3, 0);
						podCountArray.add(4, 0);
						podsPerElement.put(objName1, podCountArray);
					}
					statusObject = (JSONObject) tempObject.get("status");

					if (monitorObj.statType.equalsIgnoreCase("podspernamespace")) {

						// The Overall entry exists only for podsPerNamespace, and the phase
						// branches below update it only under that same check.
						if (podsPerElement.get(objName) == null) {
							podCountArray = new ArrayList<Integer>(5);
							podCountArray.add(0, 0);
							podCountArray.add(1, 0);
							podCountArray.add(2, 0);
							podCountArray.add(3, 0);
							podCountArray.add(4, 0);
							podsPerElement.put(objName, podCountArray);
						}
					}
					podStatus = statusObject.get("phase").toString();

					if (podStatus.equalsIgnoreCase("Running")) {
						podCountArray = podsPerElement.get(objName1);

						podCountArray.set(0, podCountArray.get(0) + 1);
						podsPerElement.put(objName1, podCountArray);
						if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
								) {
							ArrayList<Integer> overallCountArray = podsPerElement.get(objName);
							overallCountArray.set(0, overallCountArray.get(0) + 1);
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName + " Values :" + overallCountArray.get(0) + " "
									+ overallCountArray.get(1) + " " + overallCountArray.get(2) + " " + overallCountArray.get(3) + " " + overallCountArray.get(4));
						}

						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName1 + " Values :" + podCountArray.get(0) + " "
								+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4) + " podStatus" + podStatus);
					}

					else if (podStatus.equalsIgnoreCase("Succeeded")) {
						podCountArray = podsPerElement.get(objName1);
						podCountArray.set(1, podCountArray.get(1) + 1);
						podsPerElement.put(objName1, podCountArray);

						if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
								) {
							ArrayList<Integer> overallCountArray = podsPerElement.get(objName);
							overallCountArray.set(1, overallCountArray.get(1) + 1);
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName + " Values :" + overallCountArray.get(0) + " "
									+ overallCountArray.get(1) + " " + overallCountArray.get(2) + " " + overallCountArray.get(3) + " " + overallCountArray.get(4));
						}
						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName1 + " Values :" + podCountArray.get(0) + " "
								+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4) + " podStatus" + podStatus);

					} else if (podStatus.equalsIgnoreCase("Pending")) {
						podCountArray = podsPerElement.get(objName1);
						podCountArray.set(2, podCountArray.get(2) + 1);
						podsPerElement.put(objName1, podCountArray);
						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName1 + " Values :" + podCountArray.get(0) + " "
								+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4) + " podStatus" + podStatus);

						if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace") ) {
							podCountArray = podsPerElement.get(objName);
							podCountArray.set(2, podCountArray.get(2) + 1);
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName + " Values :" + podCountArray.get(0) + " "
									+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4));
						}

					} else if (podStatus.equalsIgnoreCase("Failed")) {
						podCountArray = podsPerElement.get(objName1);
						podCountArray.set(3, podCountArray.get(3) + 1);
						podsPerElement.put(objName1, podCountArray);
						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName1 + " Values :" + podCountArray.get(0) + " "
								+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4) + " podStatus" + podStatus);

						if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
								) {
							podCountArray = podsPerElement.get(objName);
							podCountArray.set(3, podCountArray.get(3) + 1);
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName + " Values :" + podCountArray.get(0) + " "
									+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4));
						}

					} else if (podStatus.equalsIgnoreCase("Unknown")) {
						podCountArray = podsPerElement.get(objName1);
						podCountArray.set(4, podCountArray.get(4) + 1);
						podsPerElement.put(objName1, podCountArray);
						cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName1 + " Values :" + podCountArray.get(0) + " "
								+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4) + " podStatus" + podStatus);

						if (monitorObj.statType.equalsIgnoreCase("podsPerNamespace")
								) {
							podCountArray = podsPerElement.get(objName);
							podCountArray.set(4, podCountArray.get(4) + 1);
							cmonLog.debugLog(className, "parsePodsPerElement", "", "", "name: " + objName + " Values :" + podCountArray.get(0) + " "
									+ podCountArray.get(1) + " " + podCountArray.get(2) + " " + podCountArray.get(3) + " " + podCountArray.get(4));
						}

					}

				}
			}
			return podsPerElement;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parsePodsPerElement", "", "", "Caught Exception", e);
		}
		return null;
	}

	/**
	 * Collects one KubernetesPodStats per pod that is Running and has metadata, a name, a
	 * namespace, a node name, a start time, a host IP and a pod IP. A pod missing any of these, or
	 * in another phase, is skipped, mostly with a log line. No items key gives null, and a pod
	 * without spec, status or phase throws, so the whole result is null.
	 */
	private Set<KubernetesPodStats> parsePodStats(JSONObject jsonObject) {
		cmonLog.debugLog(className, "parsePodStats", "", "", "method called.");
		
		try {
			JSONArray jsonArray;
			JSONObject metadataObj;
			JSONObject nodeNameObj;
			JSONObject statusObj;
			String hostIP;
			String podIP;
			String containerId;
			
			Set<KubernetesPodStats> podswithIp = null;
			
			if (jsonObject.containsKey("items")) {
				jsonArray = (JSONArray) (jsonObject.get("items"));

				Iterator iterator = jsonArray.iterator();
				
				podswithIp = new HashSet<KubernetesPodStats>();
				
				while (iterator.hasNext()) {
					KubernetesPodStats kubernetesPodStatsObj = new KubernetesPodStats();

					JSONObject tempObject = (JSONObject) iterator.next();

					metadataObj = (JSONObject) tempObject.get("metadata");
					if (metadataObj == null) {
						cmonLog.errorLog(className, "parsePodStats", "", "", "Meta data recived for = "+ tempObject);
						continue;
					}
					
					if(metadataObj.get("name") == null){
						cmonLog.debugLogAlways(className, "parsePodStats", "", "", "name not available for = "+ tempObject);
						cmonLog.errorLog(className, "parsePodStats", "", "", "name not available for = "+ tempObject);
						continue;
					}
					
					String podName = metadataObj.get("name").toString();
					kubernetesPodStatsObj.setPodName(podName);
					cmonLog.debugLog(className, "parsePodStats", "", "", "podname of this pod is - " + podName );					
					
					if(metadataObj.get("namespace") == null){
						cmonLog.debugLogAlways(className, "parsePodStats", "", "", "namespace not available for = "+ tempObject);
						cmonLog.errorLog(className, "parsePodStats", "", "", "namespace not available for = "+ tempObject);
						continue;
					}
					
					String nameSpace = metadataObj.get("namespace").toString();
					kubernetesPodStatsObj.setPodNameSpace(nameSpace);
					cmonLog.debugLog(className, "parsePodStats", "", "", "podnamespace of this pod name = " + kubernetesPodStatsObj.getPodName() + " is = " + kubernetesPodStatsObj.getPodNameSpace());					
					
					nodeNameObj = (JSONObject) tempObject.get("spec");
					
					if(nodeNameObj.get("nodeName") == null){
						cmonLog.debugLogAlways(className, "parsePodStats", "", "", "nodeName not available for = "+ tempObject);
						cmonLog.errorLog(className, "parsePodStats", "", "", "nodeName not available for = "+ tempObject);
						continue;
					}
					
					String nodeName = nodeNameObj.get("nodeName").toString();
					kubernetesPodStatsObj.setNodeName(nodeName);
					cmonLog.debugLog(className, "parsePodStats", "", "", "nodename of this pod is - " + nodeName );

					
					statusObj = (JSONObject) tempObject.get("status");

					if(statusObj.get("startTime") == null){
						cmonLog.debugLogAlways(className, "parsePodStats", "", "", " Start time not available for = "+ tempObject);
						cmonLog.errorLog(className, "parsePodStats", "", "", " Start time not available for = "+ tempObject);
						continue;
					}
						
					
					String startTime = statusObj.get("startTime").toString();
					
					kubernetesPodStatsObj.setPodStartTimeStamp(startTime);
					cmonLog.debugLog(className, "parsePodStats", "", "", "pod " + podName + " start time = " + startTime);
					
					// The phase must be exactly Running, with case-sensitive matching, unlike the
					// case-insensitive phase checks elsewhere in this class.
					if(!statusObj.get("phase").toString().equals("Running")){
						cmonLog.debugLog(className, "parsePodStats", "", "", "pod name =" + podName + " and node name =" + nodeName
								+ " is not in running state hence excluding this node.");
						continue;
					}

					if(statusObj.get("hostIP") == null)
						continue;

					hostIP = statusObj.get("hostIP").toString();
					kubernetesPodStatsObj.setNodeIp(hostIP);
					cmonLog.debugLog(className, "parsePodStats", "", "", "nodeIP of this pod is - " + hostIP );
					
					if(statusObj.get("podIP") == null){
						cmonLog.debugLogAlways(className, "parsePodStats", "", "", "podIP not available for = "+ tempObject);
						cmonLog.errorLog(className, "parsePodStats", "", "", " podIP not available for = "+ tempObject);
						continue;
					}
					
					podIP = statusObj.get("podIP").toString();
					kubernetesPodStatsObj.setPodIp(podIP);
					cmonLog.debugLog(className, "parsePodStats", "", "", "podIP of this pod is - " + podIP);
					
					// A pod without containerStatuses throws here, and the catch returns null for
					// the whole set. When a pod has several containers, the last one with an ID wins.
					JSONArray containerIDObjArray = (JSONArray) statusObj.get("containerStatuses");
					for (Iterator iterator2 = containerIDObjArray.iterator(); iterator2.hasNext();) {
						JSONObject tempObject2 = (JSONObject) iterator2.next();
						if (tempObject2.get("containerID") == null)
							continue;
						
						// keep only the part after the last '/'
						String containerIdInResponse = tempObject2.get("containerID").toString();
						// For example, a value ending in /abc123 gives abc123.
						int getIndex = containerIdInResponse.lastIndexOf('/');
						if(getIndex != -1)
							containerId = containerIdInResponse.substring(getIndex+1);
						else
							containerId = containerIdInResponse;
						kubernetesPodStatsObj.setContainerId(containerId);
					}
					
					podswithIp.add(kubernetesPodStatsObj);
				}
			}
			
			return podswithIp;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parsePodStats", "", "", "Caught Exception", e);
		}
		return null;
	}

	/**
	 * Converts a Kubernetes quantity string to bytes. Binary suffixes Ki to Ei multiply by powers
	 * of 1024, and the text before the suffix must parse as a double.
	 */
	private double getMemoryConvertedUnits(String memoryString)
	{
		cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- " + memoryString);

		try
		{
			// The result is in bytes. "512Mi" gives 536870912.0, "128M" gives 128000000.0, and a
			// bare count is read as bytes. A null or unparsable input throws inside the try and
			// returns 0.
			if (memoryString.endsWith("Ki"))
			{
				String value = memoryString.split("Ki")[0];
				return (Double.parseDouble(value) * 1024);
			}
			else if (memoryString.endsWith("Mi"))
			{
				String value = memoryString.split("Mi")[0];
				return (Double.parseDouble(value) * 1024 * 1024);
			}
			else if (memoryString.endsWith("Gi"))
			{
				String value = memoryString.split("Gi")[0];
				return (Double.parseDouble(value) * 1024 * 1024 * 1024);
			}
			else if (memoryString.endsWith("Ti"))
			{
				String value = memoryString.split("Ti")[0];
				return (Double.parseDouble(value) * 1024 * 1024 * 1024 * 1024);
			}
			else if (memoryString.endsWith("Pi"))
			{
				String value = memoryString.split("Pi")[0];
				return (Double.parseDouble(value) * 1024 * 1024 * 1024 * 1024 * 1024);
			}
			else if (memoryString.endsWith("Ei"))
			{						
				String value = memoryString.split("Ei")[0];
				return (Double.parseDouble(value) * 1024 * 1024 * 1024 * 1024 * 1024 * 1024);
			}
			else
			{
				// A final letter among k, M, G, T, P and E multiplies by 1000 raised to its index
				// in that string plus one, so "2G" has index 2, power 3, and gives 2000000000.0. A
				// lower-case m is not in the list, so "500m" fails to parse and gives 0, and an
				// empty string fails at charAt and also gives 0.
				int power = "kMGTPE".indexOf(memoryString.charAt(memoryString.length() - 1)) + 1;
				if (power > 0)
					return Double.parseDouble(memoryString.substring(0, memoryString.length() - 1)) * Math.pow(1000, power);
				return Double.parseDouble(memoryString);
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
		}

		return 0;
	}

	/**
	 * Returns CPU in thousandths of a core. A trailing m is stripped and the rest read as an
	 * integer; a bare integer is multiplied by 1000. So "250m" gives 250 and "2" gives 2000. A
	 * fractional value such as "0.5", a null, or any other text that Integer.parseInt rejects is
	 * logged and gives 0.
	 */
	private int getCpuConvertedUnits(String cpuString)
	{
		cmonLog.debugLog(className, "getCpuConvertedUnits", "","", "method called with input- " + cpuString);
		try
		{
			if (cpuString.endsWith("m"))
			{
				String value = cpuString.split("m")[0];
				return Integer.parseInt(value);
			}
			else
			{
				String value = cpuString;
				return Integer.parseInt(value) * 1000;
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getCpuConvertedUnits","","", "Caught Exception ",e);
		}
		return 0;
	}

	public static void main(String args[])
	{
	}
}
