package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class cm_kubernetes_stats_ex extends cm_generic_monitor implements Monitor {
    private String vecPrefix = "";
    private String baseURLPath;
    private String KUBETOKEN = null;
    private String statsType = "";
    /**
     * Next index to hand out; it only grows when a name not yet in indexResultMap is added.
     */
    int vecSeqID = 0;
    /**
     * Maps each vector name to its index for the life of this instance, so a name seen again on a
     * later call keeps its first index. For example, A and B get 0 and 1; a later B and C give B 1
     * and C 2.
     */
    private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>(100);

    // Builds the indexed vector list for the configured stats type, sends it and closes the monitor.
    private void printVector() {
        cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
        try {
            setKubeToken();
            if (KUBETOKEN == null) {
                closeMonitor();
            }
            getMetricRequestURL();
            
            Set<KubernetesNodeStats> nodeStatsObject = null;
            Set<KubernetesPodStats> podStatsObject = null;
            HashMap<String, ArrayList<Integer>> podsPerElementObject = null;
            // Exactly one of the three result holders is filled, chosen by statsType. Any type not
            // named here reads node IPs, which the nodeStats, fileSystem, deploymentReplicas and
            // network branches below rely on.
            if (statsType.equalsIgnoreCase("ip")) {
                podStatsObject = getIpAndNameFromPodUrl();
            } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
                podsPerElementObject = getPodsPerElement();
            } else {
                nodeStatsObject = getInternalIpFromNodeUrl();
            }
            // All three being null means the fetch for the chosen type returned nothing.
            if (nodeStatsObject == null && podStatsObject == null && podsPerElementObject == null) {
                cmonLog.errorLog(className, "printVector", "", "", "Unable to get running node from url = " + baseURLPath);
                logEvent("Critical", "No data found that starts with given URL - " + baseURLPath); // adding event when data not found for respective monitor type
                closeMonitor();
            }

            StringBuffer strbuff = new StringBuffer();
            if (statsType.equalsIgnoreCase("nodeStats")) {
                KubernetesNodeStats vectorObject = null;
                Iterator iterator = nodeStatsObject.iterator();
                while (iterator.hasNext()) {
                    String nodeStatsKey1 = "";
                    vectorObject = (KubernetesNodeStats) iterator.next();
                    String nodeName = vectorObject.getNodeName();
                    String regionName = vectorObject.getRegionName();
                    String zoneName = vectorObject.getZoneName();

                    // The prefix is added only when it is non-null, non-empty and not "NOPREFIX"
                    // in any letter case. The same rule is repeated in every branch below.
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        nodeStatsKey1 = vecPrefix + strVectorSeparator + regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
                    } else {
                        nodeStatsKey1 = regionName + strVectorSeparator + zoneName + strVectorSeparator + nodeName;
                    }
                    // containsKey before put keeps an existing index, so vectors keep the same
                    // number across calls.
                    if (!indexResultMap.containsKey(nodeStatsKey1)) {
                        indexResultMap.put(nodeStatsKey1, vecSeqID++);
                    }
                    // Each entry is written as "index:name " with a trailing space. The whole list
                    // ends with one newline before sending.
                    strbuff.append(indexResultMap.get(nodeStatsKey1) + ":" + nodeStatsKey1 + " ");
                }
            } else if (statsType.equalsIgnoreCase("fileSystem")) {
                String strkey = "";
                // getAllNodesData returns a different shape per statsType: here a list of
                // container filesystem stats.
                ArrayList<KuberContainerFSstats> kuberContainerFSstats = (ArrayList) getAllNodesData(nodeStatsObject);
                if (kuberContainerFSstats == null || kuberContainerFSstats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get Container FS stats  = " + baseURLPath);
                    logEvent("Critical", "No data found that starts with given Container list- " + kuberContainerFSstats);
                    closeMonitor();
                }
                for (KuberContainerFSstats fsstats : kuberContainerFSstats) {
                    // Name order is region, zone, node, namespace, pod, container, with
                    // strVectorSeparator between the parts.
                    strkey = fsstats.getRegionName() + strVectorSeparator + fsstats.getZoneName() + strVectorSeparator + fsstats.getNodeName() + strVectorSeparator + fsstats.getNameSpace() + strVectorSeparator + fsstats.getPodName() + strVectorSeparator + fsstats.getContainerName();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }
            } else if (statsType.equalsIgnoreCase("deploymentReplicas")) {
                String strkey = "";
                // For replicas, the map keys are already the full vector names. HashMap order is
                // unspecified, so the output order may change, but the indexes do not.
                HashMap<String, ArrayList<Integer>> kuberDeploymentiStats = (HashMap<String, ArrayList<Integer>>) getAllNodesData(nodeStatsObject);
                if (kuberDeploymentiStats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get any replicas stats  = " + baseURLPath);
                    logEvent("Critical", "No data found for any replicas stats");
                    closeMonitor();
                }
                for (Map.Entry<String, ArrayList<Integer>> entry : kuberDeploymentiStats.entrySet()) {
                    strkey = entry.getKey();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }

            } else if (statsType.equalsIgnoreCase("ip")) {
                // Pod IPs are fetched for this type, but no vectors are reported, only this
                // warning line.
                strbuff.append("Warning: No vectors.\n");
            } else if (statsType.equalsIgnoreCase("podsPerNamespace") || statsType.equalsIgnoreCase("podsPerNode")) {
                Iterator<Map.Entry<String, ArrayList<Integer>>> entries = podsPerElementObject.entrySet().iterator();
                String hash_map_key = "";
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry<String, ArrayList<Integer>>) entries.next();
                    hash_map_key = entry.getKey();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        hash_map_key = vecPrefix + strVectorSeparator + hash_map_key;
                    }
                    if (!indexResultMap.containsKey(hash_map_key)) {
                        indexResultMap.put(hash_map_key, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(hash_map_key) + ":" + hash_map_key + " ");
                }

            } else {
                // Any statsType not matched above is treated as per-pod network stats.
                String strkey = "";
                ArrayList<KuberPodNetworkStats> kuberPodNetworkStats = (ArrayList) getAllNodesData(nodeStatsObject);
                if (kuberPodNetworkStats == null || kuberPodNetworkStats.size() == 0) {
                    cmonLog.errorLog(className, "printVector", "", "", "Unable to get Network stats  = " + baseURLPath);
                    logEvent("Critical", "No data found that starts with given network list- " + kuberPodNetworkStats);
                    closeMonitor();
                }
                for (KuberPodNetworkStats netstats : kuberPodNetworkStats) {
                    // Name order is region, zone, node, namespace, pod: the same as the filesystem
                    // names, but without the container.
                    strkey = netstats.getRegionName() + strVectorSeparator + netstats.getZoneName() + strVectorSeparator + netstats.getNodeName() + strVectorSeparator + netstats.getNameSpace() + strVectorSeparator + netstats.getPodName();
                    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                        strkey = vecPrefix + strVectorSeparator + strkey;
                    }
                    if (!indexResultMap.containsKey(strkey)) {
                        indexResultMap.put(strkey, vecSeqID++);
                    }
                    strbuff.append(indexResultMap.get(strkey) + ":" + strkey + " ");
                }
            }
            strbuff.append('\n');
            cmonLog.debugLog(className, "printVector", "", "", "Vector is: " + strbuff.toString());
            sendData(strbuff.toString());
            // The monitor is closed after the single send, so each run reports the vector list
            // once.
            closeMonitor();
        } catch (Exception e) {
            // Any failure in fetching or building is logged as ERR_E298, raised as a Critical
            // event, and ends in closeMonitor.
            Utils.logErrorMsg(className, outToClient, "ERR_E298", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printVector", "", "", "Connection closed by Netstorm -", e);
            logEvent("Critical", "Connection closed by netstorm"); // adding event while any error occurs in monitor process
            closeMonitor();
        }
    }

}
