/*
 * Turns JSON metric responses for Hadoop services into model objects and sends them out once per
 * cycle as sample lines. Each parseAndSet method walks a fixed path of nested objects. It copies
 * the keys that are present into a new model and scales some sizes by powers of 1024. It then
 * stores the model in a map keyed by its vector name, replacing any model already held under that
 * name. printResult turns every stored model into one line and gives each vector a sequence number
 * the first time it appears. It adds any delete-vector string from cmonUtils and empties the map,
 * so all parse calls for a cycle must run before printResult.
 */
package com.dorrerio.monitoring.hadoop.rest;

import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class HadoopServiceDataReader {
	private CmonLog cmonLog=null;
	private CmonUtils cmonUtils = null;
	private String statsType;
	
	private final static String className = "HadoopServiceDataReader";

	/**
	 * Next sequence number to hand out; starts at 0 and grows by one for each vector that
	 * printResult meets for the first time.
	 */
	private int vecSeqIDs;
	/**
	 * Optional text put in front of cluster names in vector names; null or empty means no prefix
	 * is used.
	 */
	private String vecPrefix;
	private String strVectorSeparator;
	/**
	 * Vector name to sequence number; kept across printResult calls, so a vector gets its number
	 * once and keeps it.
	 */
	private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
	/**
	 * Models collected since the last printResult, keyed by vector name; a second parse for the
	 * same vector in one cycle replaces the first.
	 */
	private HashMap<String, HadoopServiceModel> hadoopServicesModelDataMap = new HashMap<String, HadoopServiceModel>();
	/**
	 * Output lines of the latest printResult; the same list object is returned each time and is
	 * cleared at the start of each call.
	 */
	private ArrayList<String> sampleVectorList = new ArrayList<String>();
	/**
	 * Vectors seen in the latest printResult; only the keys matter, and every value is an empty
	 * string.
	 */
	private HashMap<String, String> currentVectorMap = new HashMap<String, String>();
	/**
	 * Dead and live node count used when the split result is null.
	 */
	private static final int NODE_NUMBER_CONST = 0;

	
	/**
	 * @param cmonLog
	 * @param statstype
	 * @param vectorPrefix
	 * @param vectorSeparator
	 * @param cmonUtils
	 */
	public HadoopServiceDataReader(CmonLog cmonLog, String statstype, String vectorPrefix,String vectorSeparator,CmonUtils cmonUtils) {
		// vectorPrefix may be null or empty, in which case cluster-level vectors are just the
		// cluster name.
		this.cmonLog = cmonLog;
		this.statsType = statstype;
		this.vecPrefix = vectorPrefix;
		this.strVectorSeparator = vectorSeparator;
		this.cmonUtils = cmonUtils;
	}

	/**
	 * this method will parse json response and set parsed data into model.
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void parseAndSetHbaseRegionServerStats(JSONObject response, String vector, String url) throws Exception {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseAndSetHbaseRegionServerStats", "", "", "Method called. Vector = " + vector);
		try{
			// The path metrics.hbase.regionserver must exist. A missing level gives a
			// NullPointerException and a non-object level gives a ClassCastException, and both end
			// in the rethrown Exception below.
			JSONObject metrics = (JSONObject) response.get("metrics");
			JSONObject hbase = (JSONObject) metrics.get("hbase");
			JSONObject regionServer = (JSONObject) hbase.get("regionserver");
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSetHbaseRegionServerStats", "", "", "Response of region server on vector  = " + vector + " is = [" + response 
					      + " ], setting data.");

			// Keys absent from regionserver leave that model field at its default. A value that is
			// not a whole-number string, such as "12.5", makes Long.parseLong throw and aborts the
			// whole model.
			HbaseRegionServerModel model = new HbaseRegionServerModel();
			
			if(regionServer.get("blockCacheCount")!=null)
			model.setBlockCacheCount(Long.parseLong(regionServer.get("blockCacheCount").toString()));
			if(regionServer.get("blockCacheEvictedCount") != null)
			model.setBlockCacheEvictedCount(Long.parseLong(regionServer.get("blockCacheEvictedCount").toString()));
			if(regionServer.get("blockCacheHitCount") !=null)
			model.setNumberOfCacheHits(Long.parseLong(regionServer.get("blockCacheHitCount").toString()));
			if(regionServer.get("blockCacheMissCount") !=null)
			model.setNumberOfCacheMisses(Long.parseLong(regionServer.get("blockCacheMissCount").toString()));
			// blockCacheFree is divided by 1073741824, while blockCacheSize below is divided by
			// 1048576. For example, 2147483648 gives 2.0 and 2048.0 respectively.
			if(regionServer.get("blockCacheFree")!=null)
			model.setBlockCacheFree((Double.parseDouble(regionServer.get("blockCacheFree").toString()))/(1024.0*1024.0*1024.0));
			if(regionServer.get("blockCacheSize")!=null)
			model.setBlockCacheSize((Double.parseDouble(regionServer.get("blockCacheSize").toString()))/(1024.0*1024.0));
			if(regionServer.get("regions")!=null)
			model.setNumberOfRegions(Long.parseLong(regionServer.get("regions").toString()));
			// storefileIndexSizeMB is divided by 1024, so 512 becomes 0.5.
			if(regionServer.get("storefileIndexSizeMB")!=null)
			model.setStoreFileSize(Double.parseDouble(regionServer.get("storefileIndexSizeMB").toString())/1024);
			if(regionServer.get("stores")!=null)
			model.setNumberOfStores(Long.parseLong(regionServer.get("stores").toString()));
			if(regionServer.get("requests")!=null)
			model.setNumberOfRequest(Long.parseLong(regionServer.get("requests").toString()));
			if(regionServer.get("readRequestsCount")!=null)
			model.setNumberOfReadRequest(Long.parseLong(regionServer.get("readRequestsCount").toString()));
			if(regionServer.get("writeRequestsCount")!=null)
			model.setNumberOfWriteRequest(Long.parseLong(regionServer.get("writeRequestsCount").toString()));
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"pareseAndSetHbaseRegionServerStats", "", "", "Vector = " + vector + ", Model = " + model.toString());
			
			// The caller's vector is used unchanged; unlike the cluster-level methods, no prefix
			// is added here.
			hadoopServicesModelDataMap.put(vector, model);

		}catch (Exception e) {
			// Any failure is logged with its stack trace and replaced by a plain Exception that
			// carries only the original's text; no model is stored for this vector.
			cmonLog.stackTraceLog(className,"pareseAndSetHbaseRegionServerStats", "", "", " Exception in parsing json for HbaseRegionServers URL =" + url +  "and setting data into the model = ", e);
			throw new Exception ("Exception in parsing json "+e.toString());
		}
	}
	
	/**
	 * this method will parse json response and set parsed data in to the model class.
	 * @param hadoopResponse JSONObject
	 * @param clusterName string
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void parseAndSetHdfsClusterStats(JSONObject hadoopResponse, String clusterName) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseAndSetHdfsClusterStats", "", "", "Method called. Cluster Name [ "+ clusterName + " ]");
		String vector = "";
		try{
			// The vector is prefix, separator and cluster name. For example, prefix "hdp",
			// separator "." and cluster "c1" give "hdp.c1"; with a null or empty prefix it is just
			// "c1".
			if(vecPrefix!=null && !vecPrefix.equals(""))
				vector = vecPrefix + strVectorSeparator + clusterName;
			else
				vector = clusterName;

			// Three objects are read: metrics.dfs.FSNamesystem, metrics.dfs.namenode and the
			// top-level ServiceComponentInfo. If any of them is missing, the parse is aborted.
			JSONObject metrics = (JSONObject) hadoopResponse.get("metrics");
			JSONObject serviceComponentInfo = (JSONObject) hadoopResponse.get("ServiceComponentInfo");
			JSONObject dfs = (JSONObject) metrics.get("dfs");
			JSONObject fsNameSystem =(JSONObject) dfs.get("FSNamesystem");
			JSONObject nameNode = (JSONObject) dfs.get("namenode");
			
			HdfsClusterStatsModel model = new HdfsClusterStatsModel();
			
			// Heap use stays NaN rather than 0 when HeapMemoryUsed is absent. When present it is
			// divided by 1073741824, so 536870912 gives 0.5.
			double heapUsed = Double.NaN;
			if(serviceComponentInfo.get("HeapMemoryUsed")!=null)
				heapUsed = Double.parseDouble(serviceComponentInfo.get("HeapMemoryUsed").toString())/(1024*1024*1024);
			
			model.setHeapMemoryUsed(heapUsed);
			
			// DeadNodes and LiveNodes are read as strings and must be present, or split throws.
			// The count is the number of ":{" occurrences: a string with two of them splits into
			// three pieces and gives 2, while one with none, such as "{}", gives a single piece
			// and 0.
			String deadNode =(String)nameNode.get("DeadNodes");
			String[] nodesArrayCount = deadNode.split("[:][{]");
			
			if(nodesArrayCount == null)
			model.setNumberOfDeadDataNodes(NODE_NUMBER_CONST);
			else
			model.setNumberOfDeadDataNodes(nodesArrayCount.length-1);
			
			String liveNode =(String)nameNode.get("LiveNodes");
			nodesArrayCount = liveNode.split("[:][{]");
			if(nodesArrayCount == null)
			model.setNumberOfLiveDataNodes(NODE_NUMBER_CONST);
			else
			model.setNumberOfLiveDataNodes(nodesArrayCount.length -1 );
			
			if(nameNode.get("FilesAppended")!=null)
			model.setNumberOfFileAppend(Double.parseDouble(nameNode.get("FilesAppended").toString()));
			if(nameNode.get("FilesDeleted")!=null)
			model.setNumberOfFileDeletd(Double.parseDouble(nameNode.get("FilesDeleted").toString()));
			if(nameNode.get("FilesRenamed")!=null)
			model.setNumberOfFileRename(Double.parseDouble(nameNode.get("FilesRenamed").toString()));
			// NonDfsUsedSpace is divided by 1099511627776, which is 1024 to the fourth power.
			if(nameNode.get("NonDfsUsedSpace")!=null)
			model.setNonDFSUsedCapacity((Double.parseDouble(nameNode.get("NonDfsUsedSpace").toString()))/(1024.0*1024.0*1024.0*1024.0));
			
			// Used and total capacity default to 0.0 so the percentage below always gets two
			// numbers. GB values are divided by 1024, so 2048 becomes 2.0.
			double usedCapacity =0.0;
			if(fsNameSystem.get("CapacityUsedGB")!=null)
			usedCapacity=(Double.parseDouble(fsNameSystem.get("CapacityUsedGB").toString()))/(1024);
			model.setUsedCapacity(usedCapacity);
			if(fsNameSystem.get("CapacityRemainingGB")!=null)
			model.setAvailableCapacity((Double.parseDouble(fsNameSystem.get("CapacityRemainingGB").toString()))/(1024) );
			
			double capacityTotal = 0.0;
			if(fsNameSystem.get("CapacityTotalGB")!=null)
			capacityTotal = (Double.parseDouble(fsNameSystem.get("CapacityTotalGB").toString()))/(1024);
			model.setCapacityTotal(capacityTotal);
			// Used and total are both divided by 1024 before the percentage is taken, so the
			// scaling does not change the ratio.
			model.setCapacityUsedPercent(Utils.calculatePctValue(usedCapacity, capacityTotal));
			
			if(fsNameSystem.get("TotalLoad")!=null)
			model.setNumberOfConnections(Long.parseLong(fsNameSystem.get("TotalLoad").toString()));
			if(fsNameSystem.get("BlocksTotal")!=null)
			model.setNumberOfBlocks(Long.parseLong(fsNameSystem.get("BlocksTotal").toString()));
			if(fsNameSystem.get("CorruptBlocks")!=null)
			model.setNumberOfCorruptBlocks(Long.parseLong(fsNameSystem.get("CorruptBlocks").toString()));
			if(fsNameSystem.get("UnderReplicatedBlocks")!=null)
			model.setNumberOfBlockUnderReplication(Long.parseLong(fsNameSystem.get("UnderReplicatedBlocks").toString()));
			if(fsNameSystem.get("PendingReplicationBlocks")!=null)
			model.setNumberOfBlockReplicationPending(Long.parseLong(fsNameSystem.get("PendingReplicationBlocks").toString()));
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"parseAndSetHdfsClusterStats", "", "", "Vector = " + vector + ", Model" + model.toString());
		
			// Every cluster-level method builds its vector the same way, so parsing two services
			// for one cluster name in the same cycle leaves only the later model.
			hadoopServicesModelDataMap.put(vector, model);

		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetHdfsClusterStats", "", "", " Exception in parsing json and setting data into the model = ", e);
			throw new Exception (" Exception in parsing json = "+e.toString());
		}	
	}
	
	/**
	 * this method will parse the json response and set parsed data in to model.
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void parseAndSetHdfsDataNodeStats(JSONObject response, String vector) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseAndSetHdfsDataNodeStats", "", "", "Method called. Vector  = "+ vector+", JSON Response["+response+"]");
		
		try{					
			HdfsDataNodeModel model = new HdfsDataNodeModel();

			// The path is metrics.dfs.datanode. All six counters are parsed as doubles, so a value
			// such as "12.0" is accepted here, whereas the Long.parseLong fields elsewhere would
			// reject it.
			JSONObject metrics = (JSONObject) response.get("metrics");
			JSONObject dfs = (JSONObject) metrics.get("dfs");
			JSONObject dataNode = (JSONObject) dfs.get("datanode");
			
			if(dataNode.get("blocks_written")!=null)
			model.setBlocksWritten(Double.parseDouble(dataNode.get("blocks_written").toString()));
			if(dataNode.get("blocks_removed")!=null)
			model.setBlocksRemoved(Double.parseDouble(dataNode.get("blocks_removed").toString()));
			if(dataNode.get("blocks_replicated")!=null)
			model.setBlocksRepilcated(Double.parseDouble(dataNode.get("blocks_replicated").toString()));
			if(dataNode.get("blocks_verified")!=null)
			model.setBlocksVerified(Double.parseDouble(dataNode.get("blocks_verified").toString()));
			if(dataNode.get("bytes_read")!=null)
			model.setNumberOfBytesRead(Double.parseDouble(dataNode.get("bytes_read").toString()));
			if(dataNode.get("bytes_written")!=null)
			model.setNumberOfBytesWritten(Double.parseDouble(dataNode.get("bytes_written").toString()));
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"parseAndSetHdfsDataNodeStats", "", "", "Vector = " + vector+", Model = "+model.toString());

			// The vector is used as given, without the prefix.
			hadoopServicesModelDataMap.put(vector, model);
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseAndSetHdfsDataNodeStats", "", "", " Exception in parsing json and setting data into the model. Vector = " + vector + ", JSON Response["+response+"]", e);
			throw new Exception ("Exception in parsing json "+e.toString());
		}
	}
	
	/**
	 * this method will parse json object and set data into model class.
	 * @param response
	 * @throws Exception
	 */
	
	public void parseAndSetHbaseClusterStats(JSONObject response, String clusterName) throws Exception{
		String vector = "";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseAndSetHbaseClusterStats", "", "", "Method called. cluster = "+clusterName);
		
		try{
			// Same vector rule as the HDFS cluster method.
			if(vecPrefix!=null && !vecPrefix.equals(""))
				vector = vecPrefix + strVectorSeparator + clusterName;
			else
				vector = clusterName;
					    
			if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"parseAndSetHbaseClusterStats", "", "", "Response of Hbase service  is = " + response);
		    
			HbaseClusterStatsModel model = new HbaseClusterStatsModel();
			// These four keys sit at the top level of the response, not under a metrics object.
			// RegionServers and DeadRegionServers must be whole numbers when present.
			if(response.get("RegionServers")!=null)
			model.setNumberOfRegionServers(Long.parseLong(response.get("RegionServers").toString()));
			if(response.get("cluster_requests")!=null)
			model.setClusterRequest(Double.parseDouble(response.get("cluster_requests").toString()));
			if(response.get("AverageLoad")!=null)
			model.setAvgNumberOfRegions(Double.parseDouble(response.get("AverageLoad").toString()));
			if(response.get("DeadRegionServers")!=null)
			model.setNumberOfDeadRegionServers(Long.parseLong(response.get("DeadRegionServers").toString()));
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"parseAndSetHbaseClusterStats", "", "", "Vector = " + vector+", Model = "+model.toString());

			hadoopServicesModelDataMap.put(vector, model);
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseAndSetHbaseClusterStats", "", "", " Exception in parsing json and setting data into the model = ", e);
			throw new Exception ("Exception in parsing json = "+e.toString());
		}
	}
	
	/**
	 * this method will build the result strings for the collected vectors, including a delete vector message if needed.
	 * @return ArrayList<String> arraylist of string.
	 */
	public ArrayList<String> printResult() {
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className,"printResult", "", "", "Printing Result for Stats type = "+statsType+"Where current model map is "+hadoopServicesModelDataMap);

		if(hadoopServicesModelDataMap != null)
		{
			// Both per-call collections are emptied first, so the returned list holds only this
			// cycle's lines plus an optional delete line.
			sampleVectorList.clear();
			currentVectorMap.clear();
			
			// Iteration follows HashMap order, so the lines are not sorted by vector name or by
			// sequence number.
			for(String vector: hadoopServicesModelDataMap.keySet())
			{
				if(!currentVectorMap.containsKey(vector))
					currentVectorMap.put(vector, "");
			
				// On a vector's first appearance it gets the next number and its line carries the
				// name, e.g. "0:hdp.c1|" followed by the model's values. Later lines send only the
				// number, e.g. "0|" followed by the values.
				if(!seqnVectorMap.containsKey(vector))
				{
					seqnVectorMap.put(vector,vecSeqIDs++);
					sampleVectorList.add(seqnVectorMap.get(vector)+":"+
							vector + "|" + hadoopServicesModelDataMap.get(vector).printResult());
				}
				else
					sampleVectorList.add(seqnVectorMap.get(vector)+"|"+
					hadoopServicesModelDataMap.get(vector).printResult());
				}
			// Receives the full vector-to-number map together with this cycle's vectors; a
			// non-empty result is added as the last line.
			String deleteVectorString = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap);
			if(!deleteVectorString.equals(""))
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className,"printResult", "", "", "Sending delete vector messsage for "+deleteVectorString);
				sampleVectorList.add(deleteVectorString);
			}
			// Because the model map is emptied here, a vector that gets no new parse before the
			// next call will be absent from currentVectorMap on that call.
			hadoopServicesModelDataMap.clear();
		}
		// The field itself is returned, so its contents are replaced by the next call.
		return sampleVectorList;

	}
	
	/**
	 * this method will parse and set resource manager stats into model class.
	 * @param response
	 * @param clusterName
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void parseAndSetResourceMngrStats(JSONObject response, String clusterName) throws Exception {
		String vector = "";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(clusterName,"parseAndSetResourceMngrStats", "", "", "Method called. Cluster = "+clusterName);
		try{
			if(vecPrefix!=null && !vecPrefix.equals(""))
				vector = vecPrefix + strVectorSeparator + clusterName;
			else
				vector = clusterName;
			// The path is metrics.yarn.ClusterMetrics, and the vector rule is the same as for the
			// other cluster-level methods.
			JSONObject metrics = (JSONObject) response.get("metrics");
			JSONObject yarn = (JSONObject) metrics.get("yarn");
			JSONObject clusterMetric = (JSONObject)yarn.get("ClusterMetrics");
			
			ResourceManagerAmbariModel model = new ResourceManagerAmbariModel();
			
			// Each node-manager count is optional, but it must be a whole number when present.
			if(clusterMetric.get("NumActiveNMs")!=null)
			model.setActiveNodeManagers(Long.parseLong((clusterMetric.get("NumActiveNMs")).toString()));
			if(clusterMetric.get("NumDecommissionedNMs") != null)
			model.setDecommisionedNodeManager(Long.parseLong((clusterMetric.get("NumDecommissionedNMs")).toString()));
			if(clusterMetric.get("NumLostNMs")!=null)
			model.setLostNodeManager(Long.parseLong((clusterMetric.get("NumLostNMs")).toString()));
			if(clusterMetric.get("NumRebootedNMs")!=null)
			model.setRebootedNodeManager(Long.parseLong((clusterMetric.get("NumRebootedNMs")).toString()));
			if(clusterMetric.get("NumUnhealthyNMs")!=null)
			model.setUnhealthyNodeManager(Long.parseLong((clusterMetric.get("NumUnhealthyNMs")).toString()));
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className,"parseAndSetResourceMngrStats", "", "", "Vector = " + vector+", Model = "+model.toString());

			hadoopServicesModelDataMap.put(vector, model);
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseAndSetResourceMngrStats", "", "", "Exception in parsing response", e);
			throw new Exception("Exception in parsing response"+e.toString());
		}	
	}
	
	/**
	 * this method will parse json data and set stats into model class.
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void parseAndSetResourceMngrQueueStats(JSONObject response, String clusterName) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(clusterName,"parseAndSetResourceMngrQueueStats", "", "", "Method. Cluster = "+clusterName);
		try{
			JSONObject metrics = (JSONObject) response.get("metrics");
			JSONObject yarn = (JSONObject) metrics.get("yarn");
			JSONObject queue = (JSONObject)yarn.get("Queue");
			
			// Each key under Queue is one queue and becomes its own vector and model.
			Set<Object> set = queue.keySet();
			Iterator iterator = set.iterator();

			while(iterator.hasNext()){
				ResourceManagerServiceQueueModel model = new ResourceManagerServiceQueueModel();
				String vector = "";
				String key = (String) iterator.next();
				JSONObject json = (JSONObject) queue.get(key);
				// A key whose value is null fails this check and is skipped. A value that is not a
				// JSON object throws at the cast above instead.
				if(json instanceof JSONObject){
					
					// Queue vectors add the queue name after the cluster. Prefix "hdp", separator
					// ".", cluster "c1" and queue "root" give "hdp.c1.root"; without a prefix the
					// result is "c1.root".
					if(vecPrefix!=null && !vecPrefix.equals(""))
						vector = vecPrefix + strVectorSeparator + clusterName + strVectorSeparator +key;
						else
						vector = clusterName +strVectorSeparator + key;
				   
					if(json.get("ActiveUsers")!=null)
					model.setActiveUser(Long.parseLong(json.get("ActiveUsers").toString()));
					if(json.get("AllocatedContainers")!=null)
					model.setAllocatedContainers(Long.parseLong(json.get("AllocatedContainers").toString()));
					if(json.get("PendingContainers")!=null)
					model.setPendingContainers(Long.parseLong(json.get("PendingContainers").toString()));
					if(json.get("ReservedContainers")!=null)
					model.setReservedContainers(Long.parseLong(json.get("ReservedContainers").toString()));

					if(json.get("AppsCompleted")!=null)
					model.setCompletedJobs(Long.parseLong(json.get("AppsCompleted").toString()));
					if(json.get("ActiveApplications")!=null)
					model.setActiveJobs(Long.parseLong(json.get("ActiveApplications").toString()));
					if(json.get("AppsFailed")!=null)
					model.setFailedJobs(Long.parseLong(json.get("AppsFailed").toString()));
					if(json.get("AppsKilled")!=null)
					model.setKilledJobs(Long.parseLong(json.get("AppsKilled").toString()));
					if(json.get("AppsPending")!=null)
					model.setPendingJobs(Long.parseLong(json.get("AppsPending").toString()));
					if(json.get("AppsRunning")!=null)
					model.setRunningJobs(Long.parseLong(json.get("AppsRunning").toString()));
					if(json.get("AppsSubmitted")!=null)
					model.setSubmittedJobs(Long.parseLong(json.get("AppsSubmitted").toString()));
					// Memory values are divided by 1048576. The total is available plus allocated
					// and leaves reserved out, e.g. AvailableMB 2097152 and AllocatedMB 1048576
					// give 2.0 + 1.0 = 3.0.
					double available =0.0;
					if(json.get("AvailableMB")!=null)
					available = (Double.parseDouble(json.get("AvailableMB").toString()))/(1024.0*1024.0);
					double used =0.0;
					if(json.get("AllocatedMB")!=null)
					used = (Double.parseDouble(json.get("AllocatedMB").toString()))/(1024.0*1024.0);
					double total = available + used;
					
					double reserved = 0.0;
					if(json.get("ReservedMB")!=null)
					reserved = (Double.parseDouble(json.get("ReservedMB").toString()))/(1024.0*1024.0);
					
					model.setMemoryTotal(total);
					model.setMemoryUsed(used);
					model.setMemoryAvailable(available);
					model.setMemoryReserved(reserved);
					
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className,"parseAndSetResourceMngrQueueStats", "", "", "Vector = " + vector+", Model = "+model.toString());

					hadoopServicesModelDataMap.put(vector, model);
				}
			}
		}catch (Exception e) {
			// A failure on one queue ends the loop. Queues handled before it have already been
			// stored in the map and stay there.
			cmonLog.stackTraceLog(clusterName,"parseAndSetResourceMngrQueueStats", "", "", "Exception in setting data into model =", e);
			throw new Exception("Exception in setting data into model ="+e);
		}
	}
}
