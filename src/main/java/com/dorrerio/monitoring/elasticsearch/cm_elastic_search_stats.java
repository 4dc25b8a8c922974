/*
 * Polls a search cluster's REST statistics endpoint on a fixed interval and streams one sample per
 * cycle to the monitor's output. parseOption reads the command-line switches, picks one of four
 * stats types and builds the request URL. runOnce then loops: initializeModel resets the
 * per-sample holders, getAndSetData fetches and parses the JSON for the chosen type, and printData
 * writes the sample. Node and index samples keep the previous sample's models so that per-vector
 * deltas can be computed. A sequence map that lives for the whole run gives each vector a stable
 * numeric id, and vectors missing from a sample are reported for deletion.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Runs one stats type per instance. The type is fixed by -t in parseOption, and every later step
 * branches on it.
 */
public class cm_elastic_search_stats extends cm_http_monitor_ex
{
  /**
   * Elastic Search Resources
   */
  static final String EC_CLUSTER  = "cluster";
  /**
   * Each of these stats-type names is compared case-insensitively against the -t argument, so
   * "Node" and "NODE" both select node stats.
   */
  static final String EC_NODE  = "node";
  static final String EC_INDEX = "index";
  static final String EC_NODE_THREADPOOL  = "threadPool";
  
  /**
   * Return codes shared by the fetch and print methods. EXIT makes runOnce call closeMonitor.
   * FALSE skips sending this sample but keeps looping. TRUE means the data is ready to send or was
   * sent.
   */
  static final byte EXIT = 0;
  static final byte FALSE = 1;
  static final byte TRUE = 2;  
  
  /**
   * Capture & Hold Cluster Statistics values
   */
  ElasticClusterModel elasticClusterModel ;
  
  /**
   * Capture & hold node thread pool stats 
   */
  HashMap<String, ElasticNodeThreadPoolModel> nodeThreadPoolMap ;
  
  /**
   * Node or index stats model for current sample, keyed by vector name.
   */
  HashMap<String, ElasticModel> currElasticStatsModel ;
  
  /**
   * Holds the previous for calculating delta.
   */
  HashMap<String, ElasticModel> prevElasticStatsModel;
  
  /**
   * Created fresh at the start of every runOnce call. It fills an ElasticModel from a node's
   * "indices" object or an index's "total" object.
   */
  ElasticSearchHelper elasticSearchHelper = null;
  
  /**
   * defines the stats type. The stats type is used to identify which data is to be fethcing from elastic serach
   */
  String statsType;
  
  /**
   * URL used for fetching stats from elastic search
   */
  String elasticSearchURL;

  /**
   * Maps each vector name to its sequence id for the life of the monitor. It is never cleared
   * between samples, so a vector keeps its id and is announced by name only the first time it is
   * sent.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();
  /**
   * Next id to hand out. It only grows, so the first vector seen gets 0, the next gets 1, and ids
   * are not reused.
   */
  private long vecSequenceId = 0;
  
  /**
   * Stays null when the no-argument constructor is used. The main entry point then relies on
   * isFromMain to keep runOnce looping.
   */
  private MonParameters monParam = null;
  
  private GenericRestConfiguration genericRestConfig  = null;
  
  Model prevModel;
  
  /**
   * Used by main. It sets no server or executor, so the output stream must be assigned by the
   * caller before sampling starts.
   */
  public cm_elastic_search_stats () {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Inbound mode. The parameters come from the server, and startMonitor later takes the server's
   * client stream as the output.
   */
  public cm_elastic_search_stats (Server server) {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";

    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
  /**
   * Outbound mode. The parameters come from the executor, and no output stream is assigned in this
   * constructor.
   */
  public cm_elastic_search_stats (MonitorExecutor executor)
  {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";
    
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
   /**
   * The main monitor method.
   * This runs as a separate thread
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      // Marks a threaded run, so the loop in runOnce is governed only by monParam's interrupt
      // state.
      isFromMain = false;
      String args = null;
      // A non-null server means inbound mode. Otherwise the executor constructor must have been
      // used, or the else branch dereferences a null executor.
      if(server != null) // Inbound
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        
        args = server.monParameters.cmdArgs;
      }
      else // Outbound
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        
        args = executor.getMonParameters().cmdArgs;
      }
      // The command-line string is split into an argv-style array, because parseOption hands it to
      // Getopt.
      String arr[] = cmonUtils.convertStringTOStringArray(args);
      
      // Sampling starts only if parsing succeeded. parseOption returns false only when it catches
      // an exception; validation failures go through usage instead.
      if(parseOption(arr))runOnce();
      else closeMonitor(EXIT);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }
    
  /**
   * This will initialize model data 
   */
  private void initializeModel ()
  {
   cmonLog.debugLog(className, "initializeModel", "", "", "method called");
   // Resets only the holder for the active stats type, so leftovers from the previous cycle can't
   // leak into this sample.
   if (statsType.equalsIgnoreCase(EC_CLUSTER))
   {
     // The cluster model object is reused across samples and cleared rather than reallocated.
     if (elasticClusterModel == null) 
       elasticClusterModel = new ElasticClusterModel();
     else 
       elasticClusterModel.clear();
   }
   else if(statsType.equalsIgnoreCase(EC_NODE_THREADPOOL))
   {
     if(nodeThreadPoolMap == null) nodeThreadPoolMap = new HashMap<String, ElasticNodeThreadPoolModel>();
     else nodeThreadPoolMap.clear();
   }
   else if(statsType.equalsIgnoreCase(EC_NODE) || statsType.equalsIgnoreCase(EC_INDEX))
   {
     // A new map is built instead of clearing the old one, because printData makes
     // prevElasticStatsModel point at the current map. Clearing it would also wipe the previous
     // sample needed for deltas.
     currElasticStatsModel = new HashMap<String, ElasticModel>();
   }
  }
  
  /**
   * Captures the data from elastic search for each sample and sends it to NS, until interrupted
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");
    // A new helper is created each time runOnce starts, before the loop, so one helper serves
    // every sample of the run.
    elasticSearchHelper = new ElasticSearchHelper(cmonLog, cmonUtils);
    
    try
    {
      // Loops until the monitor parameters report an interrupt. When started from main, monParam
      // is null and isFromMain keeps the loop going.
      while((monParam != null && !monParam.isInterrupted()) || (isFromMain) )
      {
        // The test-over check runs before any fetch in each cycle.
        if(isTestOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor(EXIT);  
        }
        
        // Per-sample state must be reset before getAndSetData, which only adds entries and never
        // removes stale vectors itself.
        initializeModel();
        
        long startTime = System.currentTimeMillis();
        
        // The time is taken before the fetch, so the measured time covers both fetching and
        // printing.
        byte returnCode = getAndSetData();
        
        // EXIT comes from running out of retries or from a missing cluster name in node stats.
        // FALSE skips printing and simply waits for the next cycle.
        if(returnCode == EXIT)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Got Exit call from capturing call, so closing monitor for url = " + elasticSearchURL);
          closeMonitor(EXIT);
        }
        else if(returnCode == TRUE)
        {
          // Send Data to NetStorm
          returnCode = printData();
          
          if(returnCode == EXIT)
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Caught error in sending stats to NS/NDE, so monitor is closing.");
            closeMonitor(EXIT);
          }
        }
        
        long endTime = System.currentTimeMillis();
        
        // This is the wall-clock cost of fetching and sending one sample, used to keep a steady
        // sampling cadence.
        long timeDiff = endTime - startTime;
        
        // By default set this as interval
        long intervalTime = interval;
        // Example: with an interval of 10000 ms and a 300 ms sample, the thread sleeps 9700 ms.
        // With a 0 ms difference it sleeps the full interval.
        if (timeDiff > 0) // Subtract processing time from the sleep interval
        {
          intervalTime = interval - timeDiff;
          // If processing took as long as the interval or longer, for example 10000 ms or more
          // against 10000, the sleep is skipped and the next sample starts at once.
          if (intervalTime < 1) 
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeDiff  + "ms is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeDiff + "ms, sleep interval = " + intervalTime);
        
        // Thread.sleep can throw InterruptedException, which ends the loop through the catch
        // below.
        Thread.sleep(intervalTime);
      }
    }
    catch(Exception ex)
    {
      // Any exception that escapes a sample ends the monitor. The message goes to the client
      // stream and the stack trace to the log.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in running monitor", ex);
      
      closeMonitor();
    }
    
  }
  
  /**
   * This will capture and set the cluster stats 
   * @return
   */
  public byte getAndSetClusterData ()
  {
    cmonLog.debugLog(className, "getAndSetClusterData", "", "", "method called");
    
    try
    {
      // Fetches the cluster health document, with the URL built by createElasticSearchURL for the
      // cluster type.
      JSONObject responseJSON = getJSONObjectFromURL(elasticSearchURL);
      
      // A null response counts as one failed attempt. Example with maxRetryConnection 3 and
      // currRetry starting at 0: three straight nulls return FALSE and raise currRetry to 3, and
      // the fourth null returns EXIT.
      if(responseJSON == null) 
      {
        cmonLog.errorLog(className, "getAndSetClusterData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        
        // The check uses equality, not greater-than, so currRetry must reach exactly
        // maxRetryConnection for the monitor to exit.
        if(maxRetryConnection == currRetry) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          
          cmonLog.errorLog(className, "getAndSetClusterData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);

          return EXIT;
        }
        
        // The counter only grows on consecutive failures, because any good response resets it to
        // 0.
        currRetry = currRetry + 1;
        return FALSE;
      }
        
      //resetting currRetry cont after valid response from elastic search server
      currRetry = 0;
      elasticClusterModel.setClusterName((String)responseJSON.get("cluster_name"));
      
      // The health colour is turned into a number: "yellow" gives 2, any status ending in "green"
      // gives 3, and any other value, such as "red", gives 1.
      String status = (String)responseJSON.get("status");
      
      if(status.equalsIgnoreCase("yellow")) elasticClusterModel.setStatus(2);
      else if(status.endsWith("green")) elasticClusterModel.setStatus(3);
      else elasticClusterModel.setStatus(1);
      
      // These counts are cast straight to Long, as json-simple parses whole numbers that way. A
      // value of another type would throw ClassCastException and make this method return FALSE.
      elasticClusterModel.setNodeCount((Long) responseJSON.get("number_of_nodes"));
      elasticClusterModel.setDataNodeCount((Long) responseJSON.get("number_of_data_nodes"));
      elasticClusterModel.setActivePrimaryShards((Long)responseJSON.get("active_primary_shards"));
      elasticClusterModel.setActiveShards((Long)responseJSON.get("active_shards"));
      elasticClusterModel.setRelocateShards((Long)responseJSON.get("relocating_shards"));
      elasticClusterModel.setInitializedShards((Long)responseJSON.get("initializing_shards"));
      elasticClusterModel.setUnassignedShards((Long)responseJSON.get("unassigned_shards"));
      
      // log the captured model
      cmonLog.debugLog(className, "getAndSetClusterData", "", "", "Elastic Cluster Model = " + elasticClusterModel.toString() );
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetClusterData", "", "", "caught exception in parsing cluster response from url " + statsType, ex);
      
      // A parse failure skips only this sample. Unlike running out of retries, it doesn't close
      // the monitor.
      return FALSE;
    }
    
    return TRUE;
  }
  
  /**
   * This will fetch data from elastic search server, parse it and set into maps
   * @return
   */
  private byte getAndSetNodeStatsData ()
  {
  	try
  	{
    	cmonLog.debugLog(className, "getAndSetNodeStatsData", "", "", "method called");
    	
    	// Reads the node stats document, one entry per node under "nodes".
    	JSONObject responseJSON = getJSONObjectFromURL(elasticSearchURL);
      
      if(responseJSON == null) 
    	{
        cmonLog.errorLog(className, "getAndSetNodeStatsData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        
        if(maxRetryConnection == currRetry) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          
          cmonLog.errorLog(className, "getAndSetNodeStatsData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);

          return EXIT;
        }
        
        currRetry = currRetry + 1;
        
        return FALSE;
      }
      
      //resetting currRetry cont after valid response from elastic search server
      currRetry = 0;
    	
    	// This second reference points at the same parsed object; no copy is made.
    	JSONObject responseJSON1 = responseJSON ;
    	
    	// The cluster name becomes part of every node vector name, so node stats can't be sampled
    	// without it and the method returns EXIT.
    	String clusterName = (String) responseJSON1.get("cluster_name");
    	
    	if(clusterName == null) 
    	{
    	  Utils.logErrorMsg(className, outToClient, "ERR_E250", "Cluster name is not exist in response", executor, cmonLog);
        
        cmonLog.errorLog(clusterName, "generateVectors", "", "", "Cluster name is not exist in response");
        
        return EXIT; 
      }
    	
    	
    	// Keys of "nodes" are node ids. Only the human-readable "name" inside each entry is used
    	// when building vector names.
    	JSONObject nodeList = (JSONObject) responseJSON1.get("nodes");
    	
    	for(Object nodeIdObj : nodeList.keySet())
    	{
    	  JSONObject nodeObjJson = (JSONObject) nodeList.get(nodeIdObj);
    	  
    	  String nodeName = (String) nodeObjJson.get("name");
    	  
    	  JSONObject indeJson = (JSONObject) nodeObjJson.get("indices");
    	  
    	  if (nodeName == null) 
        {
          cmonLog.debugLogAlways(clusterName, "generateVectors", "", "", "Node is not available for JSON = " + nodeObjJson);
          continue;
        }
        
    	  // Spaces are removed so that a node name like "data node 1" becomes one token,
    	  // "datanode1", inside the vector name.
    	  nodeName = nodeName.replace(" ", "");
    	  
    	  String vectorName = "";
        
        // Example: with prefix P and separator S, cluster "c1" and node "n1" give "P S c1 S n1"
        // joined without spaces. With no prefix the name is "c1", the separator, then "n1".
        if(vectorPrefix != null && !vectorPrefix.equals("")) vectorName = vectorPrefix + strVectorSeparator + clusterName + strVectorSeparator + nodeName;
        else vectorName = clusterName + strVectorSeparator + nodeName;
        
        ElasticModel elasticStatsModel = new ElasticModel();
        
        // The helper reads the node's "indices" object into a fresh model. A false result drops
        // only this node from the sample.
        boolean status = elasticSearchHelper.fetchStatsAndUpdateModel(vectorName, elasticStatsModel, indeJson);
        
        if(!status) 
        {
          cmonLog.debugLogAlways(className, "getAndSetNodeThreadPoolData", "", "", "Stats are not captured for vector = " + vectorName);
          continue;
        }
        
        // Only nodes whose stats parsed successfully are stored, and printData computes deltas
        // only for these names.
        currElasticStatsModel.put(vectorName, elasticStatsModel);
    	}
  	}
  	catch(Exception ex)
  	{
  	  Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
  	  
  	  cmonLog.stackTraceLog(className, "getAndSetNodeThreadPoolData", "", "", "Caught exception in node thread pool data parsing", ex);
  	  
  	  // Any exception in parsing drops the whole sample, including nodes already stored.
  	  // initializeModel discards them on the next cycle.
  	  return FALSE;
  	}
  	
  	return TRUE;
  }
  
  /**
   * This will fetch data from elastic search server, parse it and set into maps
   * @return
   */
  private byte getAndSetIndexData ()
  {
    cmonLog.debugLog(className, "getAndSetIndexData", "", "", "method called");
    
    try
    {
      JSONObject responseJSON = getJSONObjectFromURL(elasticSearchURL);
      
      if(responseJSON == null) 
      {
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        
        if(maxRetryConnection == currRetry) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          
          cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);

          return EXIT;
        }
        
        currRetry = currRetry + 1;
        return FALSE;
      }
      
      //resetting currRetry cont after valid response from elastic search server
      currRetry = 0; 
      
      // The "indices" object maps each index name to its stats. A missing or empty object yields
      // FALSE, so nothing is sent for this cycle.
      JSONObject indexesJSON = (JSONObject) responseJSON.get("indices");
      
      if(indexesJSON == null || indexesJSON.size() < 1) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E250", "Indexes are not available for elastic search url ", executor, cmonLog);
        
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Indexes are not available for elastic search url " + elasticSearchURL);
        return FALSE;
      }
      
      Set indexSet =  indexesJSON.keySet();
      
      cmonLog.debugLog(className, "getAndSetIndexData", "", "", "Available indexes are = " + indexSet.toString());
      
      for(Object indexNameObj : indexSet)
      {
        String indexName = (String) indexNameObj;
        
        String vectorName = "";
        
        // Index vectors carry no cluster name, which is why parseOption requires a prefix when the
        // separator isn't "_".
        if(vectorPrefix != null && !vectorPrefix.equals("")) vectorName = vectorPrefix + strVectorSeparator + indexName;
        else vectorName = indexName;
        
        ElasticModel elasticStatsModel = new ElasticModel(); 
        
        JSONObject indexJSON = (JSONObject) indexesJSON.get(indexName);
        
        // Only the "total" section of each index is passed to the helper.
        JSONObject totalJSON = (JSONObject) indexJSON.get("total");
        
        // A false result skips just this index. The others still go into the current map.
        boolean status = elasticSearchHelper.fetchStatsAndUpdateModel(vectorName, elasticStatsModel, totalJSON);
        
        if(!status)
        {
          cmonLog.debugLogAlways(className, "getAndSetIndexData", "", "", "Stats are not captured for vector = " + vectorName);
          continue;
        }
        
        currElasticStatsModel.put(vectorName, elasticStatsModel);
      }
      
      
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetIndexData", "", "", "Caught Exception in capturing index metrix for url = " + elasticSearchURL, ex);
      cmonLog.debugLogStackTrace(className, "getAndSetIndexData", "", "", "Caught Exception in capturing index metrix for url = " + elasticSearchURL, ex);
      return FALSE;
    }
    
    return TRUE;
  }
  
  /**
   * This will fetch data from elastic search server, parse it and set into maps
   * @return
   */
  private byte getAndSetNodeThreadPoolData ()
  {
    cmonLog.debugLog(className, "getAndSetNodeThreadPoolData", "", "", "method called");
    
    try
    {
      JSONObject responseJSON = getJSONObjectFromURL(elasticSearchURL);
      
      if(responseJSON == null) 
      {
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        
        if(maxRetryConnection == currRetry) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          
          cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);

          return EXIT;
        }
        
        currRetry = currRetry + 1;
        
        return FALSE;
      }
      
      //resetting currRetry cont after valid response from elastic search server
      currRetry = 0; 
      
      JSONObject responseJSON1 = responseJSON ;
      
      // Without a cluster name the sample is skipped with FALSE, while node stats return EXIT in
      // the same case.
      String clusterName = (String) responseJSON1.get("cluster_name");
      
      if(clusterName == null) 
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E250", "Cluster name is not exist in response", executor, cmonLog);
        cmonLog.errorLog(clusterName, "getAndSetNodeThreadPoolData", "", "", "Cluster name is not exist in response");
        
        return FALSE; 
      }
      
      JSONObject nodeList = (JSONObject) responseJSON1.get("nodes");
      
      for(Object nodeIdObj : nodeList.keySet())
      {
        JSONObject nodeObjJson = (JSONObject) nodeList.get(nodeIdObj);
        
        String nodeName = (String) nodeObjJson.get("name");
        
        if (nodeName == null) 
        {
          cmonLog.debugLogAlways(clusterName, "getAndSetNodeThreadPoolData", "", "", "Node is not available for JSON = " + nodeObjJson);
          continue;
        }
        
        nodeName = nodeName.replace(" ", "");
        
        // This method is only dispatched for the thread-pool type, so this check always passes
        // here. It still guards the map below, which initializeModel creates only for that type.
        if(statsType.equalsIgnoreCase(EC_NODE_THREADPOOL))
        {
          JSONObject threadPoolJSON = (JSONObject) nodeObjJson.get("thread_pool");
          
          // Each key under "thread_pool" is a pool name, and each pool becomes its own vector, so
          // one node yields as many vectors as it has pools.
          for(Object threadPoolObj : threadPoolJSON.keySet())
          {
            String poolName = (String) threadPoolObj;
            
            String vectorName = "";
            
            // The vector name extends the node name with the pool name. For example, prefix P,
            // cluster c1, node n1 and pool "search" give four parts joined by the separator.
            if(vectorPrefix != null && !vectorPrefix.equals("")) vectorName = vectorPrefix + strVectorSeparator + clusterName + strVectorSeparator + nodeName + strVectorSeparator + poolName;
            else vectorName = clusterName + strVectorSeparator + nodeName + strVectorSeparator + poolName ;
            
            JSONObject poolStatsJSON = (JSONObject) threadPoolJSON.get(threadPoolObj);
            
            ElasticNodeThreadPoolModel elasticNodeThreadPoolModel = new ElasticNodeThreadPoolModel();
            
            // These are raw gauge and counter values stored as they are. Thread-pool samples keep
            // no previous sample, so no deltas are computed.
            elasticNodeThreadPoolModel.setTotalThreads((Long) poolStatsJSON.get("threads"));
            
            elasticNodeThreadPoolModel.setActiveThreads((Long) poolStatsJSON.get("active"));
            
            elasticNodeThreadPoolModel.setCompletedThreads((Long) poolStatsJSON.get("completed"));
            
            elasticNodeThreadPoolModel.setRejectedThreads((Long) poolStatsJSON.get("rejected"));
            
            elasticNodeThreadPoolModel.setMaxActiveThreads((Long) poolStatsJSON.get("largest"));
            
            elasticNodeThreadPoolModel.setQueueTasks((Long) poolStatsJSON.get("queue"));
            
            // Map keys are vector names, so a duplicate pool name on the same node overwrites the
            // earlier entry.
            nodeThreadPoolMap.put(vectorName, elasticNodeThreadPoolModel);
          }
          
          // log the captured data
          cmonLog.debugLog(className, "getAndSetNodeThreadPoolData", "", "", "Node Thread Pool Vector With Model Data are = " + nodeThreadPoolMap );
        }
      }
      
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetNodeThreadPoolData", "", "", "Caught exception in node thread pool data parsing", ex);
      
      return FALSE;
    }
    
    return TRUE;
  }
  
  /**
   * This methods fetchs and holds the data into map. This will call as per the statistics rather
   * then just calling get, to make easy to parse and set into suited maps
   */
  public byte getAndSetData()
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    // An unrecognised stats type falls through every branch and returns TRUE, but parseOption
    // rejects such types through usage.
    byte returnCode = TRUE;
    
    try
    {
      // Dispatches to the parser that matches the URL chosen in createElasticSearchURL. The two
      // must stay in step, because node and thread-pool stats share one endpoint.
      if (statsType.equalsIgnoreCase(EC_CLUSTER))  returnCode = getAndSetClusterData();
      else if(statsType.equalsIgnoreCase(EC_NODE_THREADPOOL))  returnCode = getAndSetNodeThreadPoolData();
      else if(statsType.equalsIgnoreCase(EC_NODE))  returnCode = getAndSetNodeStatsData();
      else if(statsType.equalsIgnoreCase(EC_INDEX))  returnCode = getAndSetIndexData();
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", ex.getMessage(), executor, cmonLog);
  	  
  	  cmonLog.stackTraceLog(className, "getAndSetData", "", "", "", ex);
  	  
  	  return EXIT;
    }
    
    return returnCode;
  }
  
  /**
   * This will create and send sample data to NS and ND Process
   */
  public byte printData ()
  {
    cmonLog.debugLog(className, "printData", "", "", "method called");
    
    try
	  {
      // Collects every vector name sent in this sample. It is compared with seqnVectorMap below to
      // find vectors that have disappeared.
      HashMap<String, String> lastSampleVec = new HashMap<String, String>();
      
      // Sample begin and end markers are written only when more than one sample is configured.
      if((monParam != null && monParam.getNumSamples() > 1)) sendData("SAMPLE_BEGIN\n");
      
      if (statsType.equalsIgnoreCase(EC_CLUSTER))
      {
        cmonLog.debugLog(className, "printData", "", "", "Sending sample to NetStorm = " + elasticClusterModel.printData());
        sendData(elasticClusterModel.printData());
      }
      if(statsType.equalsIgnoreCase(EC_NODE_THREADPOOL))
      {
        // With no thread-pool vectors, the sample is closed at once and FALSE is returned, so no
        // delete-vector message is sent for this cycle.
        if(nodeThreadPoolMap.size() == 0) 
        {
          if(monParam != null && monParam.getNumSamples() > 1)sendData("SAMPLE_END\n");
          cmonLog.debugLogAlways(className, "printData", "", "", "Node ThreadPool stats are not availble to send Netstorm for url = " + elasticSearchURL);
          return FALSE;// Forcing false if response is not coming
        }
        
        for(Map.Entry<String, ElasticNodeThreadPoolModel> entry : nodeThreadPoolMap.entrySet())
        {
          boolean isVectorNew = false;
          
          String vectorName = entry.getKey();
          
          // The first sighting of a vector assigns it the next id. That id is what later lines
          // send in place of the full name.
          if (!seqnVectorMap.containsKey(vectorName))
          {
            isVectorNew = true;
            seqnVectorMap.put(vectorName, vecSequenceId++);
          }
          
          //--- this is for deleting UnInstrumented Vector (Last Sample)
          if (!lastSampleVec.containsKey(vectorName))
          lastSampleVec.put(vectorName, "");
      
          cmonLog.debugLog(className, "printData", "", "", "Sending sample to NetStorm = " + (seqnVectorMap.get(vectorName)) + ":" + vectorName + "|" + ((ElasticNodeThreadPoolModel)entry.getValue()).printData());
          
          // New vectors are sent as "id:name|data" so the receiver can bind the id to the name.
          // Known vectors are sent as "id|data" only.
          if (isVectorNew) sendData(seqnVectorMap.get(vectorName) + ":" +vectorName+"|"+ ((ElasticNodeThreadPoolModel)entry.getValue()).printData());
          else sendData(seqnVectorMap.get(vectorName)+"|"+ ((ElasticNodeThreadPoolModel)entry.getValue()).printData());
        }
      }
      if(statsType.equalsIgnoreCase(EC_NODE) || statsType.equalsIgnoreCase(EC_INDEX))
      {
        // An empty node or index map ends the sample early, just like the thread-pool branch
        // above.
        if(currElasticStatsModel.size() == 0) 
        {
          if(monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END\n");
          cmonLog.debugLogAlways(className, "printData", "", "", "Node or Index stats are not availble to send Netstorm for url = " + elasticSearchURL);
          return FALSE;// Forcing false if response is not coming
        }
        
        for(String vectorName : currElasticStatsModel.keySet())
        {
          boolean isVectorNew = false;
          
          ElasticModel currElasticModel = currElasticStatsModel.get(vectorName);
          
          ElasticModel prevElasticModel = null;
          
          // No previous model exists on the first sample or for a vector that is new this cycle.
          // ElasticSampleStatsModel receives null in that case.
          if(prevElasticStatsModel != null) prevElasticModel = prevElasticStatsModel.get(vectorName);
          
          // Delta statistics are computed from the previous and current models of the same vector
          // name.
          ElasticSampleStatsModel elasticSampleStatsModel = new ElasticSampleStatsModel(prevElasticModel, currElasticModel, cmonLog);
          
          if (!seqnVectorMap.containsKey(vectorName))
          {
            isVectorNew = true;
            seqnVectorMap.put(vectorName, vecSequenceId++);
          }
          
          //--- this is for deleting UnInstrumented Vector (Last Sample)
          if (!lastSampleVec.containsKey(vectorName))
          lastSampleVec.put(vectorName, "");
          
          cmonLog.debugLog(className, "printData", "", "", "Vector sample = " + (seqnVectorMap.get(vectorName)) + ":" + vectorName + "|" + elasticSampleStatsModel.getStats());
          
          if (isVectorNew) sendData(seqnVectorMap.get(vectorName) + ":" +vectorName+"|"+ elasticSampleStatsModel.getStats());
          else sendData(seqnVectorMap.get(vectorName)+"|"+ elasticSampleStatsModel.getStats());
          
        }
        
        // Assigning Model to the previous ones
        prevElasticStatsModel = currElasticStatsModel;
      }
      
      //this will send Unistarmented vector to netstorm
      ArrayList<String> vecList = getDeleteVectorsFromSample(seqnVectorMap, lastSampleVec.keySet(), 0);
      // The full id map and the names sent this sample are passed to getDeleteVectorsFromSample,
      // and the returned list is sent so that vectors missing from this sample can be removed. For
      // cluster stats the name set is empty.
      cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + vecList);
      // Send this list to netstorm
      sendData(vecList);
      
      // The end marker is sent only after the delete list, so deletions fall inside the same
      // sample.
      if((monParam != null && monParam.getNumSamples() > 1)) sendData("SAMPLE_END\n");
    } 
    catch (SocketException e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught socket exception in sending sample data to NetStrom = " + statsType, e);
      
      // A failed write to the output stream returns EXIT, which makes runOnce close the monitor.
      return EXIT;
    }
    catch (IOException e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught socket exception in sending sample data to NetStrom = " + statsType, e);
      
      return EXIT;
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", ex.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught exception in printing sample data for stats = " + statsType, ex);
      
      return EXIT;
    }
    
	  return TRUE;
  }
   
  /**
   * This will parsing the arguments and set into respestive model class
   * @param args
   * @return
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    
    String host = "";
    String port = "";
    
    // The REST configuration is loaded before any option is parsed.
    genericRestConfig = getGenericRestConfiguration();
    
    try
    {
      // Each flag records whether its option was already seen. It is passed to getAndCheckOptArg
      // and is also used to enforce the mandatory options.
      boolean isHostAvial = false, isPortAvial = false ,isIntervalAvial = false, isStateNameAvial = false, isVecPrefixAvial = false, isRetryAvial = false;
      
      //make string of allowed option for parsing
      LongOpt[] longopts = new LongOpt[7];
      longopts[0]  = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1]  = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2]  = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3]  = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4]  = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[5]  = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6]  = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
     
      // Short options mirror the long ones: h, p, i, t, X and r take an argument, and D takes
      // none.
      Getopt g = new Getopt(className, args, "h:p:i:t:i:X:r:D", longopts);
      // Unknown switches are not printed by Getopt. They come back as '?' and are logged below.
      g.setOpterr(false); //do not report unknown options

      int option;
      while ((option = g.getopt()) != -1)
      {
        switch (option)
        {
          case 'h' :
            host = getAndCheckOptArg(isHostAvial, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for elastic search = " + host);
            isHostAvial = true;
            break;
          case 'p':
            port = getAndCheckOptArg(isPortAvial, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for elastic search" + port);
            isPortAvial = true;
            break;
          case 'i':
            String intervl = getAndCheckOptArg(isIntervalAvial, option, g);
            isIntervalAvial = true;
            interval = cmonUtils.ValidateInterval(intervl);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + intervl + ", After validation Interval = " + interval);
            break;
          case 't': 
            statsType = getAndCheckOptArg(isStateNameAvial, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
            isStateNameAvial = true;
            break;
          case 'D' :
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefixAvial, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + vectorPrefix);
            // The literal NOPREFIX, in any case, turns into an empty prefix, so vector names then
            // start with the cluster or index name.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) vectorPrefix = "";
            isVecPrefixAvial = true;
            break;
          case 'r':
            String retry = getAndCheckOptArg(isRetryAvial, option, g);
            isRetryAvial = true;
            try
            {
              // A non-numeric value is only logged, and maxRetryConnection keeps whatever value it
              // already had.
              maxRetryConnection = Integer.parseInt(retry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + retry);
            }
            catch(Exception ex)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + retry + ", Setting default value 60");
            }
            break;
            
          // Getopt returns '?' for an unrecognised option, and getOptopt gives the offending
          // character.
          case '?':
            //ignore invalid option
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      
      // Host and port are checked together. If either is missing, usage is called with a Critical
      // event before the URL could be built.
      if(isHostAvial == false || isPortAvial == false)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] and [-p/--port] are required" , executor, cmonLog);
        usage("Mandatory option [-h/--host] or [-p/--port] is required.");
      }
      if(isStateNameAvial == false) usage("Mandatory option [-t/--statsName] is required"); 
      
      // The stats type must be one of the four EC_ names. Any other value goes to usage.
      if(!statsType.equalsIgnoreCase(EC_CLUSTER) && !statsType.equalsIgnoreCase(EC_NODE) && !statsType.equalsIgnoreCase(EC_INDEX) && !statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) usage("Mandatory option [-t/--statsName] should be given anyone of the cluster,node,threadpool or index");
      
      //check mandatory option
      if (statsType.equalsIgnoreCase(EC_CLUSTER))
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "For cluster, Setting print leval as data");
      }
      else if(statsType.equalsIgnoreCase(EC_INDEX))
      {
        // Index vector names contain no cluster name. When the separator isn't "_", a prefix is
        // required to hold the cluster name.
        if(!strVectorSeparator.equalsIgnoreCase("_"))
        {
          if (vectorPrefix == null || vectorPrefix.equals("")) 
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E361", "Mandatory option -X/--vecPrefix <Cluster Name> should be given." , executor, cmonLog);
            usage("Mandatory option -X/--vecPrefix <Cluster Name> should be given.");
          }
        }
      }
      
      //create the elastic search URL for fetching JSON Data
      createElasticSearchURL(host, port);
      
      // The URL is logged after it is built. It stays null if statsType matched none of the types.
      cmonLog.debugLogAlways(className, "parseOption", "", "", "Elastic Search Request URL = " + elasticSearchURL);
      
    }
    catch (Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      
      return false;
    }

    return true;
  }
  
  /**
   * This will create the forming URL for retrieving stats data from elastic search
   * @param host
   * @param port
   */
  public void createElasticSearchURL(String host, String port)
  {
    cmonLog.debugLog(className, "createElasticSearchURL", "", "", "method called. Host = " + host + ", Port = " + port);
    
    // The cluster type uses the health endpoint. Node and thread-pool types share the node stats
    // endpoint, and the index type uses the all-indices stats endpoint. Each request adds "pretty"
    // to its query string.
    if (statsType.equalsIgnoreCase(EC_CLUSTER)) elasticSearchURL = "http://" + host + ":" + port + "/" + "_cluster/health?pretty" ;
    else if(statsType.equalsIgnoreCase(EC_NODE) || statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) elasticSearchURL = "http://" + host + ":" + port + "/" + "_nodes/stats?pretty" ;
    else if(statsType.equalsIgnoreCase(EC_INDEX)) elasticSearchURL = "http://" + host + ":" + port + "/" + "_all/_stats?pretty";
  }
  
  @Override
  public void usage(String errStr)
  {
    // Invalid arguments are reported as a Critical event before the monitor is closed with EXIT.
    logEvent("Critical", errStr);
    closeMonitor(EXIT);
  }
  
  public static void main(String[] args)
  {
    // Standalone runs use the no-argument constructor, so monParam stays null.
    cm_elastic_search_stats elasticSearchStats = new cm_elastic_search_stats();

    // This flag keeps the runOnce loop going, because with no monitor parameters there is no
    // interrupt state to check.
    elasticSearchStats.isFromMain = true;
    // In a standalone run, samples go to standard output.
    elasticSearchStats.outToClient = new DataOutputStream(System.out);
    
    // Sampling starts only if option parsing returned true.
    if(elasticSearchStats.parseOption(args)){elasticSearchStats.runOnce();}
  }
}
