/*
 * Turns service metric JSON responses into per-vector model objects and renders them as output
 * lines for a monitoring sample. Each parseAndSet method walks a fixed path of nested keys, builds
 * one model and stores it under a vector name in hadoopServicesModelDataMap. A poll cycle calls
 * initModel, then the parse methods, then printResult. printResult gives each vector a sequence ID
 * that persists across cycles, and adds a delete-vectors line produced from the vectors still
 * present. Parsing errors are logged and simply leave that vector out of the current cycle.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class HadoopServiceDataReader
{

  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private String statsType;
  private final static String className = "HadoopServiceDataReader";
  private String vecPrefix;
  private String strVectorSeparator;
  /**
   * Next sequence ID to hand out. It starts at 0 and only grows, so IDs are never reused while
   * this reader lives.
   */
  private int vecSeqIDs;
  /**
   * Vector name to sequence ID for every vector ever printed. initModel does not clear it, which
   * lets a vector keep the same ID across poll cycles.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();

  /**
   * Models for the current cycle only, keyed by vector name. A later parse for the same vector
   * replaces the earlier model.
   */
  private HashMap<String, HadoopServiceModel> hadoopServicesModelDataMap = new HashMap<String, HadoopServiceModel>();

  private static final int NODE_NUMBER_CONST = 0;

  public HadoopServiceDataReader(CmonLog cmonLog, String statsType, String vecPrefix, 
      String strVectorSeparator, CmonUtils cmonUtils)
  {
    this.cmonLog = cmonLog;
    this.statsType = statsType;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    this.cmonUtils = cmonUtils;
  }

  /************** Hadoop FileSystemComponent DataParser ********************************/

  /*** Hbase Stats ***/

  public void parseAndSetHbaseRegionServerStats(JSONObject response, String vector, String url)
  {
    // The vector is used exactly as given, with no prefix added. The model is stored only after
    // every field parses, because put is the last step; a missing key throws, so no partial model
    // is kept.
    cmonLog.debugLog(className, "parseAndSetHbaseRegionServerStats", "", "",
        "Method called. Vector = " + vector);

    try
    {
      JSONObject metrics = (JSONObject) response.get("metrics");
      JSONObject hbase = (JSONObject) metrics.get("hbase");
      JSONObject regionServer = (JSONObject) hbase.get("regionserver");

      cmonLog.debugLog(className, "parseAndSetHbaseRegionServerStats", "", "",
          "Response of region server on vector  = " + vector + " is = [" + response + " ], setting data.");

      HbaseRegionServerModel model = new HbaseRegionServerModel();
      model.setBlockCacheCount(Long.parseLong(regionServer.get("blockCacheCount").toString()));
      model.setBlockCacheEvictedCount(Long.parseLong(regionServer.get("blockCacheEvictedCount").toString()));
      model.setNumberOfCacheHits(Long.parseLong(regionServer.get("blockCacheHitCount").toString()));
      model.setNumberOfCacheMisses(Long.parseLong(regionServer.get("blockCacheMissCount").toString()));
      // 1024 * 1024 * 1024 is 1073741824, which still fits in an int. The division is done in
      // double because the parsed value is a double.
      model.setBlockCacheFree(Double.parseDouble(regionServer.get("blockCacheFree").toString()) / (1024 * 1024 * 1024));
      model.setBlockCacheSize(Double.parseDouble(regionServer.get("blockCacheSize").toString()) /(1024*1024));
      model.setNumberOfRegions(Long.parseLong(regionServer.get("regions").toString()));
      model.setStoreFileSize(Double.parseDouble(regionServer.get("storefileIndexSizeMB").toString())/(1024));
      model.setNumberOfStores(Long.parseLong(regionServer.get("stores").toString()));
      model.setNumberOfRequest(Long.parseLong(regionServer.get("requests").toString()));
      model.setNumberOfReadRequest(Long.parseLong(regionServer.get("readRequestsCount").toString()));
      model.setNumberOfWriteRequest(Long.parseLong(regionServer.get("writeRequestsCount").toString()));

      cmonLog.debugLog(className, "pareseAndSetHbaseRegionServerStats", "", "",
          "Vector = " + vector + ", Model = " + model.toString());

      hadoopServicesModelDataMap.put(vector, model);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "pareseAndSetHbaseRegionServerStats", "", "",
          " Exception in parsing json for HbaseRegionServers URL =" + url
              + "and setting data into the model = ", e);
    }

  }

  /*******
   * Calculate percent Value
   ************/
  public double calculatePctValue(double value, double total)
  {
    // Returns value as a percentage of total, for example 30 of 120 gives 25.0. A zero total
    // returns 0.0 instead of dividing.
    cmonLog.debugLog(className, "calculatePctValue", "", "",
        "Method called to calculate percent of value = " + value + " with value = " + total);
    double value_percent = 0.0d;
    try
    {
      if (total != 0.0d)
        value_percent = value * 100.0d / total;
      // Results above 100 are capped, so 150 of 120 reports 100.0 rather than 125.0.
      if (value_percent > 100.0)
        value_percent = 100.0d;
    }
    catch (Exception e)
    {
    }

    return value_percent;

  }

  /*******
   * Set Namenode Stats
   ******************/
  public void parseAndSetHdfsClusterStats(JSONObject response, String cluster_name)
  {
    cmonLog.debugLog(className, "parseAndSetHdfsClusterStats", "", "",
        "Method called. Cluster Name [ " + cluster_name + " ]");
    String vector = "";
    String errorInfo = "";
    try
    {

      // With prefix "hdp", separator "_" and cluster "c1" the vector is "hdp_c1". A null or empty
      // prefix gives plain "c1".
      if ((vecPrefix != null) && !vecPrefix.equals(""))
      {
        vector = this.vecPrefix + this.strVectorSeparator + cluster_name;

      }
      else
        vector = cluster_name;

      JSONObject metrics = (JSONObject) response.get("metrics");
      JSONObject ServiceComponentInfo = (JSONObject) response.get("ServiceComponentInfo");
      JSONObject dfs = (JSONObject) metrics.get("dfs");
      JSONObject FSNamesystem = (JSONObject) dfs.get("FSNamesystem");
      JSONObject namenode = (JSONObject) dfs.get("namenode");

      /*** Set the response in HdfsClusterStats Model ************/
      HdfsClusterStatsModel model = new HdfsClusterStatsModel();

      double value = 0.0d;
      Object obj = null;

      // A missing HeapMemoryUsed is stored as NaN rather than 0, so the model can tell an absent
      // value from a real zero.
      obj = ServiceComponentInfo.get("HeapMemoryUsed");  //Returned in BYTES.
      if (obj != null) value = (Double.parseDouble(obj.toString())/(1024*1024*1024)); //Convert Bytes to GB. 
      else value = Double.NaN;
      model.setHeapMemoryUsed(value);
      // The node list string is split on ":{", so the piece count minus one is the number of ":{"
      // occurrences. For example, {"h1":{...},"h2":{...}} splits into 3 pieces and gives 2 nodes,
      // while "{}" gives 1 piece and 0 nodes.
      String deadNodes[] = ((String) namenode.get("DeadNodes")).split("[:][{]");
      if (deadNodes == null)
        model.setNumberOfDeadDataNodes(0);
      else
        model.setNumberOfDeadDataNodes(deadNodes.length-1);
      String liveNodes[] = ((String) namenode.get("LiveNodes")).split("[:][{]");
      if (liveNodes == null)
        model.setNumberOfLiveDataNodes(0);
      else
        model.setNumberOfLiveDataNodes(liveNodes.length-1);
      model.setNumberOfFileAppend(Double.parseDouble(namenode.get("FilesAppended").toString()));
      model.setNumberOfFileDeletd(Double.parseDouble(namenode.get("FilesDeleted").toString()));
      model.setNumberOfFileRename(Double.parseDouble(namenode.get("FilesRenamed").toString()));
      // 1024^4 is 2^40, which overflows int. The 1024L literal makes the whole product a long, so
      // the divisor is not wrapped.
      model.setNonDFSUsedCapacity(Double.parseDouble(namenode.get("NonDfsUsedSpace").toString())/(1024L*1024*1024*1024));
      double usedCapacity = Double.parseDouble(FSNamesystem.get("CapacityUsedGB").toString())/1024;
      model.setUsedCapacity(usedCapacity);
      model.setAvailableCapacity(Double.parseDouble(FSNamesystem.get("CapacityRemainingGB").toString())/1024);
      double totalCapacity = (Double.parseDouble(FSNamesystem.get("CapacityTotalGB").toString()))/1024;
      model.setCapacityTotal(totalCapacity);
      // Both arguments were divided by the same 1024, so the percentage equals the ratio of the
      // raw GB figures.
      model.setCapacityUsedPercent(calculatePctValue(usedCapacity, totalCapacity));
      model.setNumberOfConnections(Long.parseLong(FSNamesystem.get("TotalLoad").toString()));
      model.setNumberOfBlocks(Long.parseLong(FSNamesystem.get("BlocksTotal").toString()));
      model.setNumberOfCorruptBlocks(Long.parseLong(FSNamesystem.get("CorruptBlocks").toString()));
      model.setNumberOfBlockUnderReplication(Long.parseLong(FSNamesystem.get("UnderReplicatedBlocks").toString()));
      model.setNumberOfBlockReplicationPending(Long.parseLong(FSNamesystem.get("PendingReplicationBlocks").toString()));

      cmonLog.debugLog(className, "parseAndSetHdfsClusterStats", "", "",
          "Vector = " + vector + ", Model" + model.toString());

      hadoopServicesModelDataMap.put(vector, model);

    }

    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetHdfsClusterStats", "", "",
          " Exception in parsing json and setting data into the model = ", e);
    }

  }

  /*******
   * Set Data Node Stats
   ******************/
  public void parseAndSetHdfsDataNodeStats(JSONObject response, String vector)
  {

    cmonLog.debugLog(className, "parseAndSetHdfsDataNodeStats", "", "",
        "Method called. Vector  = " + vector + ", JSON Response[" + response + "]");

    try
    {
      /*** Set the response in HdfsDataNode Model ************/
      HdfsDataNodeModel model = new HdfsDataNodeModel();

      // The vector is taken as passed in, unlike the cluster-level methods, which build it from
      // vecPrefix and the cluster name.
      JSONObject metrics = (JSONObject) response.get("metrics");
      JSONObject dfs = (JSONObject) metrics.get("dfs");
      JSONObject datanode = (JSONObject) dfs.get("datanode");

      model.setBlocksWritten(Double.parseDouble(datanode.get("blocks_written").toString()));
      model.setBlocksRemoved(Double.parseDouble(datanode.get("blocks_removed").toString()));
      model.setBlocksRepilcated(Double.parseDouble(datanode.get("blocks_replicated").toString()));
      model.setBlocksVerified(Double.parseDouble(datanode.get("blocks_verified").toString()));
      model.setNumberOfBytesRead(Double.parseDouble(datanode.get("bytes_read").toString()));
      model.setNumberOfBytesWritten(Double.parseDouble(datanode.get("bytes_written").toString()));

      cmonLog.debugLog(className, "parseAndSetHdfsDataNodeStats", "", "",
          "Vector = " + vector + ", Model = " + model.toString());

      hadoopServicesModelDataMap.put(vector, model);

    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetHdfsDataNodeStats", "", "",
          " Exception in parsing json and setting data into the model. Vector = " + vector +
          ", JSON Response[" + response + "]", e);
    }

  }

  /************** Hadoop Hbase Component DataParser ********************************/

  /*** Hbase Stats ***/
  public void parseAndSetHbaseClusterStats(JSONObject response, String cluster_name)
  {

    cmonLog.debugLog(className, "parseAndSetHbaseClusterStats", "", "",
        "Method called. cluster = " + cluster_name);

    try
    {
      String vector = "";
      String errorInfo = "";
      if ((vecPrefix != null) && !vecPrefix.equals(""))
      {
        vector = this.vecPrefix + this.strVectorSeparator + cluster_name;
      }
      else
      {
        vector = cluster_name;
      }

      cmonLog.debugLog(className, "parseAndSetHbaseClusterStats", "", "",
          "Response of Hbase service  is = " + response);

      HbaseClusterStatsModel model = new HbaseClusterStatsModel();
      // These four keys are read from the top level of the response, not from a nested "metrics"
      // object like the other parsers.
      model.setNumberOfRegionServers(Long.parseLong(response.get("RegionServers").toString()));
      model.setClusterRequest(Double.parseDouble(response.get("cluster_requests").toString()));
      model.setAvgNumberOfRegions(Double.parseDouble(response.get("AverageLoad").toString()));
      model.setNumberOfDeadRegionServers(Long.parseLong(response.get("DeadRegionServers").toString()));

      cmonLog.debugLog(className, "parseAndSetHbaseClusterStats", "", "",
          "Vector = " + vector + ", Model = " + model.toString());

      hadoopServicesModelDataMap.put(vector, model);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetHbaseClusterStats", "", "",
          " Exception in parsing json and setting data into the model = ", e);
    }

  }

  /**
   * Must run at the start of each cycle. Without it, vectors from earlier polls stay in the map
   * and are printed again. Sequence IDs in seqnVectorMap are kept on purpose.
   */
  public void initModel()
  {
    cmonLog.debugLog(className, "initModel", "", "", "Method called.");
    hadoopServicesModelDataMap.clear();
  }

  public String fmtDouble(double d)
  {

    // Prints at most three fraction digits and drops trailing zeros, for example 12.34567 becomes
    // "12.346" and 2.0 becomes "2".
    String pattern = "###.###";
    DecimalFormat myFormatter = new DecimalFormat(pattern);
    String output = myFormatter.format(d);
    return output;

  }

  public ArrayList<String> printResult()
  {

    ArrayList<String> response = new ArrayList<String>();

    // Mapping of sample vectors from this sample with sequence nums

    String line = "";
    HashMap<String, String> vectorNameMap = new HashMap<String, String>();
    cmonLog.debugLog(className, "printResult", "", "", "Printing Result for Stats type = " +
        this.statsType + "Where current model map is " + hadoopServicesModelDataMap);

    // A vector seen for the first time gets the next ID and a line "ID:vector|data", for example
    // "0:hdp_c1|...". Vectors already known print only "ID|data". HashMap iteration order decides
    // which new vector gets which ID. vectorNameMap collects the vectors present in this cycle so
    // they can be compared against all known IDs.
    for (String vector : hadoopServicesModelDataMap.keySet())
    {
      vectorNameMap.put(vector, "");
      if (!seqnVectorMap.containsKey(vector))
      {
        seqnVectorMap.put(vector, vecSeqIDs++);
        line = seqnVectorMap.get(vector) + ":" + vector + "|" + hadoopServicesModelDataMap.get(vector).printResult();
        response.add(line);
      }
      else
      {
        line = seqnVectorMap.get(vector) + "|" + hadoopServicesModelDataMap.get(vector).printResult();
        response.add(line);
      }
    }

    // Now generate clean up string for vectors
    line = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, vectorNameMap);

    // An empty string means there is nothing to delete. Otherwise the line is appended after all
    // the data lines.
    if (!line.equals(""))
    {
      cmonLog.debugLogAlways(className, "printResult", "", "", "Sending delete vector messsage for " + line);
      response.add(line);
    }
    return response;
  }


  /*** Resource Manager Servic Metrics. ***/
  public void parseAndSetResourceMngrStats(JSONObject response, String cluster_name)
  {

    cmonLog.debugLog(cluster_name, "parseAndSetResourceMngrStats", "", "", "Method called. Cluster = " + cluster_name);
    String vector = "";
    String errorInfo = "";
    try
    {
      //create vector
      if ((vecPrefix != null) && !vecPrefix.equals(""))
      {
        vector = vecPrefix + strVectorSeparator + cluster_name;
      }
      else
        vector = cluster_name;

      // The path is metrics → yarn → ClusterMetrics. Any missing level throws a
      // NullPointerException, which the catch below logs, and nothing is stored for this cluster.
      JSONObject metric = (JSONObject) response.get("metrics");
      JSONObject yarn = (JSONObject) metric.get("yarn");
      JSONObject cluster_metric = (JSONObject) yarn.get("ClusterMetrics");
      Object active_node_manager = cluster_metric.get("NumActiveNMs");

      ResourceManagerAmbariModel model = new ResourceManagerAmbariModel();

      model.setActiveNodeManagers(Long.parseLong(active_node_manager.toString()));
      model.setDecommisionedNodeManager(Long.parseLong(cluster_metric.get("NumDecommissionedNMs").toString()));
      model.setLostNodeManager(Long.parseLong(cluster_metric.get("NumLostNMs").toString()));
      model.setRebootedNodeManager(Long.parseLong(cluster_metric.get("NumRebootedNMs").toString()));
      model.setUnhealthyNodeManager(Long.parseLong(cluster_metric.get("NumUnhealthyNMs").toString()));

      cmonLog.debugLog(className, "parseAndSetResourceMngrStats", "", "",
          "Vector = " + vector + ", Model = " + model.toString());

      hadoopServicesModelDataMap.put(vector, model);

    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetResourceMngrStats", "", "", "Exception in parsing response", e);
    }

  }

  /*** Resource Manager Queue Metrics. ***/
  public void parseAndSetResourceMngrQueueStats(JSONObject response, String cluster_name)
  {
    cmonLog.debugLog(cluster_name, "parseAndSetResourceMngrQueueStats", "", "",
        "Method. Cluster = " + cluster_name);
    try
    {
      JSONObject metric = (JSONObject) response.get("metrics");
      JSONObject yarn = (JSONObject) metric.get("yarn");
      JSONObject Queue = (JSONObject) yarn.get("Queue");

      String vector;
      // Each key under Queue becomes its own vector, with the queue name appended, for example
      // "hdp_c1_root". An exception on one queue leaves the loop, so later queues are skipped in
      // that cycle while earlier ones stay stored.
      for (Object queue : Queue.keySet())
      {
        Object obj = Queue.get(queue);
        ResourceManagerServiceQueueModel model = new ResourceManagerServiceQueueModel();
        String errorInfo = "";
        // Entries whose value is not a JSON object are skipped and produce no vector.
        if (obj instanceof JSONObject)
        {

          if ((this.vecPrefix != null) && !this.vecPrefix.equals(""))
          {
            vector = this.vecPrefix + this.strVectorSeparator + cluster_name + strVectorSeparator +
                (String) queue;
          }
          else
            vector = cluster_name + strVectorSeparator + (String) queue;

          model.setActiveUser(Long.parseLong(((JSONObject) obj).get("ActiveUsers").toString()));
          model.setAllocatedContainers(Long.parseLong(((JSONObject) obj).get("AllocatedContainers").toString()));
          model.setPendingContainers(Long.parseLong(((JSONObject) obj).get("PendingContainers").toString()));
          model.setReservedContainers(Long.parseLong(((JSONObject) obj).get("ReservedContainers").toString()));
          model.setCompletedJobs(Long.parseLong(((JSONObject) obj).get("AppsCompleted").toString()));
          model.setActiveJobs(Long.parseLong(((JSONObject) obj).get("ActiveApplications").toString()));

          model.setFailedJobs(Long.parseLong(((JSONObject) obj).get("AppsFailed").toString()));
          model.setKilledJobs(Long.parseLong(((JSONObject) obj).get("AppsKilled").toString()));
          model.setPendingJobs(Long.parseLong(((JSONObject) obj).get("AppsPending").toString()));
          model.setRunningJobs(Long.parseLong(((JSONObject) obj).get("AppsRunning").toString()));
          model.setSubmittedJobs(Long.parseLong(((JSONObject) obj).get("AppsSubmitted").toString()));

          Object allocatedMbParm = ((JSONObject) obj).get("AllocatedMB");
          // AvailableMB and AllocatedMB are both divided by 1024 * 1024. Total is the sum of the
          // two, so available 3 and used 1 (after division) gives a total of 4. ReservedMB is not
          // counted in the total.
          double memoryAvailable = Double.parseDouble(((JSONObject) obj).get("AvailableMB").toString())/(1024*1024);
          double memoryUsed = Double.parseDouble(allocatedMbParm.toString())/(1024*1024);
          double memoryTotal = (memoryAvailable + memoryUsed);
          double memoryReserved = Double.parseDouble(((JSONObject) obj).get("ReservedMB").toString())/(1024*1024);

          model.setMemoryTotal(memoryTotal);
          model.setMemoryUsed(memoryUsed);
          model.setMemoryAvailable(memoryAvailable);
          model.setMemoryReserved(memoryReserved);

          cmonLog.debugLog(className, "parseAndSetResourceMngrQueueStats", "", "",
              "Vector = " + vector + ", Model = " + model.toString());

          hadoopServicesModelDataMap.put(vector, model);
        }
      }
    }
    catch (Exception e)
    {
      // The catch sits outside the loop, so it covers both a missing metrics, yarn or Queue path
      // and a failure inside any one queue.
      cmonLog.stackTraceLog(cluster_name, "parseAndSetResourceMngrQueueStats", "", "",
          "Exception in setting data into model =", e);
    }

  }
}
