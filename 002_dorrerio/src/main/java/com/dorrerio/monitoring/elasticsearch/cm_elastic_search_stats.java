/*
 * Polls one Elasticsearch REST endpoint at a fixed interval and turns each response into monitor
 * samples written to outToClient. parseOption reads the command line and picks one stats type
 * (cluster, node, index or threadPool), which fixes both the URL built by createElasticSearchURL
 * and the branch taken in every later step. runOnce then loops: initializeModel resets the
 * per-sample model, getAndSetData fetches and parses JSON into that model, and printData writes
 * the sample. Vector names get numeric ids in seqnVectorMap that carry over between samples, and
 * node and index samples are paired with the previous sample's map to build the values that are
 * sent.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * This class used to capture all metrix like cluster ,node ,indexes,thread pools data from configure HOST and PORT
 * HOST : Coordinating Host/IP
 * PORT : Coordinating port
 */
public class cm_elastic_search_stats extends cm_http_monitor_ex {

  /**
   * Accepted values of -t/--statsName, compared without case; each one selects the request URL,
   * the model that is filled and the output format.
   */
  static final  String EC_CLUSTER         = "cluster";       // Cluster 
  static final  String EC_NODE            = "node";          // Node
  static final  String EC_INDEX           = "index";         // Index
  static final  String EC_NODE_THREADPOOL = "threadPool";    // Node Thread Pool

  /**
   * Status codes returned by the getAndSet methods and printData: EXIT makes runOnce call
   * closeMonitor, FALSE skips output for this sample, and TRUE lets the sample be sent.
   */
  static final byte EXIT                      = 0;
  static final byte FALSE                     = 1;
  static final byte TRUE                      = 2;

  // HashMap variable to store cluster,node,index,thread pool response in model for given interval
  ElasticClusterModel elasticClusterModel;
  /**
   * Filled only for threadPool; keyed by the full vector name, with one entry per thread pool of
   * each node, and cleared at the start of every sample.
   */
  HashMap<String, ElasticNodeThreadPoolModel> nodeThreadPoolMap;
  /**
   * Node or index models for the current sample, keyed by vector name; initializeModel swaps in a
   * new map each sample.
   */
  HashMap<String, ElasticModel> currElasticStatsModel;
  /**
   * The map sent in the last non-empty node or index sample; null before the first, so the first
   * sample builds ElasticSampleStatsModel with no previous model.
   */
  HashMap<String, ElasticModel> prevElasticStatsModel;

  /**
   * Created anew at the start of runOnce and used by node and index parsing to fill an
   * ElasticModel from a JSON object.
   */
  ElasticSearchHelper elasticSearchHelper = null;
  String statsType;
  /**
   * Built once by createElasticSearchURL during parseOption and fetched again on every sample.
   */
  String elasticSearchURL;

  /**
   * Numeric id for each vector name sent so far; an id is assigned the first time a vector appears
   * and reused in later samples, and the map is passed with the current sample's keys to
   * getDeleteVectorsFromSample.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();

  /**
   * Next id to hand out; it only grows, so ids are 0, 1, 2 and so on in order of first appearance.
   */
  private long vecSequenceId = 0;
  /**
   * Stays null with the no-argument constructor used by main, which is why the loop in runOnce
   * also checks isFromMain.
   */
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;

  Model prevModel;


  /**
   * Used by main; configureLogsAndParam gets null and monParam is left null, so sample framing and
   * interrupt checks are skipped.
   */
  public cm_elastic_search_stats() {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Inbound mode: startMonitor later takes the command line and outToClient from this server.
   */
  public cm_elastic_search_stats(Server server) {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Outbound mode: the executor supplies the parameters and startMonitor reads cmdArgs from it;
   * outToClient is not set here.
   */
  public cm_elastic_search_stats(MonitorExecutor executor) {
    className = "cm_elastic_search_stats";
    debugLogfileName = "cm_elastic_search_stats_debug";
    errorLogfileName = "cm_elastic_search_stats_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * This Method used to start monitor as thread or by main method
   */
  @Override
  public void startMonitor() { //This is starting thread.
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      }

      // Cleared so the loop in runOnce is governed by monParam's interrupt flag rather than
      // running without an end condition.
      isFromMain = false;

      String args = null;

      // A non-null server means inbound mode; otherwise executor is read without a null check, so
      // one of the two must have been set by a constructor.
      if (server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        }
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        }
        args = executor.getMonParameters().cmdArgs;
      }

      // The monitor loop only starts if parsing succeeds; runOnce then blocks this thread until
      // the loop ends.
      if (parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor(EXIT);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Resets the model for the current stats type before each fetch so values from the last sample
   * cannot leak into this one.
   */
  private void initializeModel() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "initializeModel", "", "", "method called");
    }

    // Cluster and threadPool reuse one object across samples, created on first use and cleared
    // after that, because neither needs its previous values.
    if (statsType.equalsIgnoreCase(EC_CLUSTER)) {
      if(elasticClusterModel == null)
        elasticClusterModel = new ElasticClusterModel();
      else
        elasticClusterModel.clear();

    } else if (statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) {
      if(nodeThreadPoolMap == null)
        nodeThreadPoolMap = new HashMap<String, ElasticNodeThreadPoolModel>();
      else
        nodeThreadPoolMap.clear();

    } else if (statsType.equalsIgnoreCase(EC_NODE) || statsType.equalsIgnoreCase(EC_INDEX)) {
      // A new map each sample, the previous one is kept as prevElasticStatsModel
      currElasticStatsModel = new HashMap<String, ElasticModel>();
    }
  }

  /**
   * This Method runs in a loop to collect stat form URL
   */
  @Override
  public void runOnce() {
    // Holds the start time first, then the time spent fetching and sending, which is taken off
    // interval before sleeping.
    long elapsedTime = 0;
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }
    elasticSearchHelper = new ElasticSearchHelper(cmonLog, cmonUtils);

    try {
      // Runs until monParam reports an interrupt; when started from main, monParam is null and
      // isFromMain keeps the loop going with no end condition in this method.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          }
          closeMonitor(EXIT);
        }

        // Must run before getAndSetData, which writes into the model this prepares.
        initializeModel();

        elapsedTime = System.currentTimeMillis();
        byte result = getAndSetData();
        if (result == EXIT) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Got Exit call from capturing call, so closing monitor for url = " + elasticSearchURL);
          }
          closeMonitor(EXIT);
        }

        // Only a TRUE fetch is printed; a FALSE fetch (a miss under the retry limit, an empty
        // result or a parse error) skips output and the loop waits for the next interval.
        if (result == TRUE) {
          int printResult = printData();

          if (printResult == EXIT) {
            cmonLog.errorLog(className, "runOnce", "", "", "Caught error in sending stats to NS/NDE, so monitor is closing.");
            closeMonitor(EXIT);
          }
        }

        elapsedTime = System.currentTimeMillis() - elapsedTime;
        // Example: interval 10000 with 2500 ms spent gives a 7500 ms sleep; 10000 ms or more spent
        // gives sleepTime below 1 and the next sample starts at once. If elapsedTime is 0 the full
        // interval is slept.
        long sleepTime = interval;
        if (elapsedTime > 0) {
          sleepTime = interval - elapsedTime;
          // No sleep if processing took the whole interval
          if (sleepTime < 1) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + "ms is more then or equal inteval, so monitor continue to next sample.");
            }
            continue;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + elapsedTime + "ms, sleep interval = " + sleepTime);
        }
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      // Any exception that escapes the loop, including one from an interrupted sleep, ends
      // monitoring through closeMonitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught exception in running monitor", e);
      closeMonitor();
    }
  }


  /**
   * Fills elasticClusterModel from the cluster health response. Returns EXIT when the retry limit
   * is reached, FALSE on a missing response or any parse error, and TRUE when every field was set.
   */
  public byte getAndSetClusterData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetClusterData", "", "", "method called");
    }
    try {
      JSONObject jsonObject = getJSONObjectFromURL(elasticSearchURL);

      // A null response counts as one failed try. Example: with maxRetryConnection 3 and the
      // counter starting at 0, the first three misses return FALSE and raise it to 3, and the
      // fourth miss in a row returns EXIT.
      if (jsonObject == null) {
        cmonLog.errorLog(className, "getAndSetClusterData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        if (maxRetryConnection == currRetry) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetClusterData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);
          return EXIT;
        }
        currRetry++;
        return FALSE;
      }

      // A successful fetch resets the counter, so only consecutive misses count toward the limit.
      currRetry = 0;

      elasticClusterModel.setClusterName((String)jsonObject.get("cluster_name"));

      // If status is absent this cast yields null and the next call throws, which the catch turns
      // into FALSE.
      String status = (String)jsonObject.get("status");

      // Status codes: 1 = red, 2 = yellow, 3 = green
      if(status.equalsIgnoreCase("yellow"))
        elasticClusterModel.setStatus(2);
      else if(status.endsWith("green"))
        elasticClusterModel.setStatus(3);
      else
        elasticClusterModel.setStatus(1);

      // These fields are cast to Long, the type json-simple uses for whole numbers; any other
      // value type throws ClassCastException and the method ends in FALSE.
      elasticClusterModel.setNodeCount((Long)jsonObject.get("number_of_nodes"));
      elasticClusterModel.setDataNodeCount((Long)jsonObject.get("number_of_data_nodes"));
      elasticClusterModel.setActivePrimaryShards((Long)jsonObject.get("active_primary_shards"));
      elasticClusterModel.setActiveShards((Long)jsonObject.get("active_shards"));
      elasticClusterModel.setRelocateShards((Long)jsonObject.get("relocating_shards"));
      elasticClusterModel.setInitializedShards((Long)jsonObject.get("initializing_shards"));
      elasticClusterModel.setUnassignedShards((Long)jsonObject.get("unassigned_shards"));

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getAndSetClusterData", "", "", "Elastic Cluster Model = " + elasticClusterModel.toString());
      }

      return TRUE;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetClusterData", "", "", "caught exception in parsing cluster response from url " + statsType, e);
    }
    return FALSE;
  }

  /**
   * Builds one ElasticModel per named node from the nodes stats response and stores it in
   * currElasticStatsModel under a vector name made from the prefix, cluster name and node name.
   */
  private byte getAndSetNodeStatsData() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getAndSetNodeStatsData", "", "", "method called");
      }

      JSONObject rootNode = getJSONObjectFromURL(elasticSearchURL);

      // Same retry counting as getAndSetClusterData, on the same shared counter.
      if (rootNode == null) {
        cmonLog.errorLog(className, "getAndSetNodeStatsData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        if (maxRetryConnection == currRetry) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetNodeStatsData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);
          return EXIT;
        }
        currRetry++;
        return FALSE;
      }

      currRetry = 0;
      String clusterName = (String)rootNode.get("cluster_name");

      // A response without cluster_name returns EXIT here, while the thread pool parser returns
      // FALSE for the same case.
      if (clusterName == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E250", "Cluster name is not exist in response", executor, cmonLog);
        cmonLog.errorLog(clusterName, "generateVectors", "", "", "Cluster name is not exist in response");
        return EXIT;
      }

      JSONObject nodes = (JSONObject)rootNode.get("nodes");

      // nodes is keyed by node id; only each node's name, used for the vector, and its indices
      // object are read.
      Iterator it = nodes.keySet().iterator();


      while (it.hasNext()) {
        JSONObject node = (JSONObject)nodes.get(it.next());
        String nodeName = (String)node.get("name");
        JSONObject indices = (JSONObject)node.get("indices");

        // Nodes without a name are skipped; the remaining nodes are still processed.
        if (nodeName == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(clusterName, "generateVectors", "", "", "Node is not available for JSON = " + node);
          }
          continue;
        }

        // Spaces are removed so the node name forms one vector segment. Example: prefix prod, a
        // separator of '>', cluster es1 and node 'Node A' give prod>es1>NodeA; with no prefix it
        // is es1>NodeA.
        String nodeNameNoSpaces = nodeName.replace(" ", "");
        String absoluteVectorName = "";

        if (vectorPrefix != null && !vectorPrefix.equals(""))
          absoluteVectorName = vectorPrefix  + strVectorSeparator +  clusterName + strVectorSeparator + nodeNameNoSpaces;
        else
          absoluteVectorName = clusterName + strVectorSeparator + nodeNameNoSpaces;

        ElasticModel ElasticModel = new ElasticModel();

        // The helper fills the model from the node's indices object; when it reports false the
        // node is left out of this sample and so is missing from seenKeys in printData.
        if (!elasticSearchHelper.fetchStatsAndUpdateModel(absoluteVectorName, ElasticModel, indices)) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getAndSetNodeThreadPoolData", "", "", "Stats are not captured for vector = " + absoluteVectorName);
          }
          continue;
        }

        currElasticStatsModel.put(absoluteVectorName, ElasticModel);
      }

      // TRUE even if no node was stored; printData handles the empty map.
      return TRUE;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetNodeThreadPoolData", "", "", "Caught exception in node thread pool data parsing", e);
      return FALSE;
    }
  }

  /**
   * Builds one ElasticModel per index from the _all/_stats response, using each index's total
   * section.
   */
  private byte getAndSetIndexData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetIndexData", "", "", "method called");
    }

    try {
      JSONObject jsonObject = getJSONObjectFromURL(elasticSearchURL);

      if (jsonObject == null) {
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        if (maxRetryConnection == currRetry) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);
          return EXIT;
        }
        currRetry++;
        return FALSE;
      }

      currRetry = 0;


      JSONObject indices = (JSONObject)jsonObject.get("indices");

      // No indices returns FALSE; the retry counter is already reset, so repeated empty responses
      // never lead to EXIT.
      if (indices == null || indices.size() < 1) {
        Utils.logErrorMsg(className, outToClient, "ERR_E250", "Indexes are not available for elastic search url ", executor, cmonLog);
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Indexes are not available for elastic search url " + elasticSearchURL);
        return FALSE;
      }

      // Index names come straight from the keys of indices, in the map's iteration order, not
      // sorted.
      Set<String> indexNames = indices.keySet();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getAndSetIndexData", "", "", "Available indexes are = " + indexNames.toString());
      }

      for (String indexName : indexNames) {
        String absoluteVectorName = "";
        String clusterName = "";
        // Index vectors leave out the cluster name: prefix, separator and index name, or the bare
        // index name. parseOption requires a prefix for index stats unless the separator is '_'.
        if (vectorPrefix != null && !vectorPrefix.equals(""))
        absoluteVectorName = vectorPrefix + strVectorSeparator + indexName;
        else
          absoluteVectorName = indexName;

        ElasticModel ElasticModel = new ElasticModel();

        // Only each index's total section is read; other sections of the index entry are ignored.
        JSONObject total = (JSONObject)((JSONObject)indices.get(indexName)).get("total");

        if (!elasticSearchHelper.fetchStatsAndUpdateModel(absoluteVectorName, ElasticModel, total)) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getAndSetIndexData", "", "", "Stats are not captured for vector = " + absoluteVectorName);
          }
          continue;
        }

        currElasticStatsModel.put(absoluteVectorName, ElasticModel);
      }

      return TRUE;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetIndexData", "", "", "Caught Exception in capturing index metrix for url = " + elasticSearchURL, e);
      cmonLog.debugLogStackTrace(className, "getAndSetIndexData", "", "", "Caught Exception in capturing index metrix for url = " + elasticSearchURL, e);
      return FALSE;
    }
  }

  /**
   * Turns every thread pool of every named node into one ElasticNodeThreadPoolModel in
   * nodeThreadPoolMap, keyed by prefix, cluster, node and pool name.
   */
  private byte getAndSetNodeThreadPoolData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetNodeThreadPoolData", "", "", "method called");
    }

    try {
      JSONObject rootNode = getJSONObjectFromURL(elasticSearchURL);
      
      if (rootNode == null) {
        cmonLog.errorLog(className, "getAndSetIndexData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + elasticSearchURL + " Retry Count = " + currRetry);
        if (maxRetryConnection == currRetry) {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.errorLog(className, "getAndSetIndexData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + elasticSearchURL);
          return EXIT;
        }
        currRetry++;
        return FALSE;
      }

      currRetry = 0;
      String clusterName = (String)rootNode.get("cluster_name");

      // Missing cluster_name returns FALSE here, so the monitor keeps polling on later samples.
      if (clusterName == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E250", "Cluster name is not exist in response", executor, cmonLog);
        cmonLog.errorLog(clusterName, "getAndSetNodeThreadPoolData", "", "", "Cluster name is not exist in response");
        return FALSE;
      }

      JSONObject nodes = (JSONObject)rootNode.get("nodes");

      Iterator it = nodes.keySet().iterator();


      while (it.hasNext()) {
        JSONObject node = (JSONObject)nodes.get(it.next());
        String nodeName = (String)node.get("name");

        if (nodeName == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(clusterName, "getAndSetNodeThreadPoolData", "", "", "Node is not available for JSON = " + node);
          }
          continue;
        }

        String nodeNameNoSpaces = nodeName.replace(" ", "");

        if (statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) {
          // A node without thread_pool throws at keySet, and the catch returns FALSE for the whole
          // sample, so pools already added are not printed.
          JSONObject threadPool = (JSONObject)node.get("thread_pool");

          // Example: a node 'data 1' with pools search and write in cluster es1 and no prefix
          // yields es1, data1, search and es1, data1, write, joined by the separator.
          Iterator it1 = threadPool.keySet().iterator();

          while (it1.hasNext()) {
            Object poolKey = it1.next();
            String poolName = (String)poolKey;

            String absoluteVectorName = "";

            if (vectorPrefix != null && !vectorPrefix.equals(""))
              absoluteVectorName = vectorPrefix + strVectorSeparator + clusterName + strVectorSeparator + nodeNameNoSpaces + strVectorSeparator + poolName;
            else
              absoluteVectorName = clusterName + strVectorSeparator + nodeNameNoSpaces + strVectorSeparator + poolName;

            JSONObject poolObject = (JSONObject)threadPool.get(poolKey);

            ElasticNodeThreadPoolModel model = new ElasticNodeThreadPoolModel();
            // The model is printed on its own in printData with no previous sample, unlike node
            // and index stats.
            model.setTotalThreads((Long)poolObject.get("threads"));
            model.setActiveThreads((Long)poolObject.get("active"));
            model.setCompletedThreads((Long)poolObject.get("completed"));
            model.setRejectedThreads((Long)poolObject.get("rejected"));
            model.setMaxActiveThreads((Long)poolObject.get("largest"));
            model.setQueueTasks((Long)poolObject.get("queue"));
            nodeThreadPoolMap.put(absoluteVectorName, model);
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getAndSetNodeThreadPoolData", "", "", "Node Thread Pool Vector With Model Data are = " + nodeThreadPoolMap);
          }
        }
      }

      return TRUE;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetNodeThreadPoolData", "", "", "Caught exception in node thread pool data parsing", e);
      return FALSE;
    }
  }

  /**
   * This Method used to fetch stat from URL, create ElasticModel and add to list
   */
  public byte getAndSetData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    }

    try {
      // Starts as TRUE, so a statsType matching no branch returns TRUE without fetching.
      byte status = TRUE;
      if (statsType.equalsIgnoreCase(EC_CLUSTER)) {
        status = getAndSetClusterData();
      } else if (statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) {
        status = getAndSetNodeThreadPoolData(); 
      } else if (statsType.equalsIgnoreCase(EC_NODE)) {
        status = getAndSetNodeStatsData();
      } else if (statsType.equalsIgnoreCase(EC_INDEX)) {
        status = getAndSetIndexData();
      }

      return status;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "", e);
    }

    // Reached only when an exception escapes, such as from a null statsType; EXIT makes runOnce
    // close the monitor.
    return EXIT;
  }

  /**
   * This Method used to send stat data to NetStorm/NDE.
   */
  public byte printData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "method called");
    }

    try {

      // Vector names written in this sample; together with seqnVectorMap it is passed to
      // getDeleteVectorsFromSample. Only the keys are used.
      HashMap<String, String> seenKeys = new HashMap<String, String>();

      // With more than one sample per message, each sample is framed by SAMPLE_BEGIN and
      // SAMPLE_END, including the early-return paths below.
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (statsType.equalsIgnoreCase(EC_CLUSTER)) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "printData", "", "", "Sending sample to NetStorm = " + elasticClusterModel.printData());
        }
        // The cluster sample is a single line with no vector id.
        sendData(elasticClusterModel.printData());
      }

      if (statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) {
        // An empty map still closes the frame, then returns FALSE without sending a delete list;
        // runOnce only closes the monitor on EXIT.
        if (nodeThreadPoolMap.size() == 0) {
          if (monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "printData", "", "", "Node ThreadPool stats are not availble to send Netstorm for url = " + elasticSearchURL);
          }
          return FALSE;
        }

        for (Map.Entry<String, ElasticNodeThreadPoolModel> entry: nodeThreadPoolMap.entrySet()) {
          boolean sendVectorNameFlag = false;
          String vectorName = entry.getKey();

          // First appearance gets the next id and the line carries id:name|data; later samples
          // send only id|data. Example: if vector a is met before b in the first sample they go
          // out as 0:a|... and 1:b|..., and a's next line is 0|....
          if(!seqnVectorMap.containsKey(vectorName)) {
            sendVectorNameFlag = true;
            seqnVectorMap.put(vectorName, vecSequenceId++);
          }

          if (!seenKeys.containsKey(vectorName))
            seenKeys.put(vectorName, "");

          if (cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "printData", "", "", "Sending sample to NetStorm = " + seqnVectorMap.get(vectorName)  + ":" + vectorName + "|" + entry.getValue().printData());
          }

          if (sendVectorNameFlag) {
            sendData(seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + entry.getValue().printData());
          } else {
            sendData(seqnVectorMap.get(vectorName) + "|" + entry.getValue().printData());
          }
        }
      }


      // Node and index share one output path because both store ElasticModel objects in
      // currElasticStatsModel.
      if (statsType.equalsIgnoreCase(EC_NODE) || statsType.equalsIgnoreCase(EC_INDEX)) {
        if (currElasticStatsModel.size() == 0) {
          if (monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "printData", "", "", "Node or Index stats are not availble to send Netstorm for url = " + elasticSearchURL);
          }
          return FALSE;
        }

        for (String vectorName: currElasticStatsModel.keySet()) {
          boolean sendVectorNameFlag = false;
          ElasticModel elasticStatsModel = currElasticStatsModel.get(vectorName);
          ElasticModel elasticPrevStatsModel = null;

          if (prevElasticStatsModel != null) {
            elasticPrevStatsModel = prevElasticStatsModel.get(vectorName);
          }

          // Pairs this vector's current model with last sample's model, or null when there was no
          // last sample or the vector is new; the sent values come from getStats on this pair.
          ElasticSampleStatsModel elasticSampleStatsModel = new ElasticSampleStatsModel(elasticPrevStatsModel, elasticStatsModel, cmonLog);


          if(!seqnVectorMap.containsKey(vectorName)) {
            sendVectorNameFlag = true;
            seqnVectorMap.put(vectorName, vecSequenceId++);
          }

          if (!seenKeys.containsKey(vectorName))
            seenKeys.put(vectorName, "");

          if (cmonLog.debugLevel >= CmonLog.INFO) { 
            cmonLog.debugLog(className, "printData", "", "", "Vector sample = " + seqnVectorMap.get(vectorName)  + ":" + vectorName + "|" + elasticSampleStatsModel.getStats());
          }

          if (sendVectorNameFlag) {
            sendData(seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + elasticSampleStatsModel.getStats());
          } else {
            sendData(seqnVectorMap.get(vectorName) + "|" + elasticSampleStatsModel.getStats());
          }
        }
        // The map just sent becomes the baseline for the next sample; initializeModel makes a new
        // current map instead of clearing this one, so the baseline survives. An empty map returns
        // earlier, so the baseline stays the last non-empty sample.
        prevElasticStatsModel = currElasticStatsModel;
      }

      // Runs for every stats type; for cluster, seenKeys is empty.
      ArrayList deleteVectorList = getDeleteVectorsFromSample(seqnVectorMap, seenKeys.keySet(), 0);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorList);
      }
      sendData(deleteVectorList);

      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");

      return TRUE;

    } catch (SocketException e) {
      // All three catches act alike: log and return EXIT, which makes runOnce close the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught socket exception in sending sample data to NetStrom = " + statsType, e);
      return EXIT;
    } catch (IOException e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught socket exception in sending sample data to NetStrom = " + statsType, e);
      return EXIT;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught exception in printing sample data for stats = " + statsType, e);
      return EXIT;
    }
  }

  /**
   * This Method used to parsing options provided during initialization of monitor
   */
  @Override
  public boolean parseOption(String args[]) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }
    String host = "";
    String port = "";

    genericRestConfig = getGenericRestConfiguration();

    try {
      //parsing command line arguments
      boolean isHostOrIPFlag = false;
      // Each flag records whether its option was already seen and is passed to getAndCheckOptArg
      // when the option appears.
      boolean isPortFlag = false;
      boolean isIntervalFlag = false;
      boolean isStatsTypeFlag = false;
      boolean isVecPrefixFlag = false;
      boolean isRetryArgFlag = false;

      LongOpt[] longopts = new LongOpt[7];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');//Cluster name
      longopts[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');//retry

      // Short options mirror the long ones; h, p, i, t, X and r take a value and D does not.
      Getopt g = new Getopt(className, args, "h:p:i:t:i:X:r:D", longopts);
      // With error printing off, unknown options come back as '?' and are only logged.
      g.setOpterr(false); // We'll do our own error handling
      int c;
      String arg = "";

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            arg = getAndCheckOptArg(isHostOrIPFlag, c, g);
            host = arg;
            isHostOrIPFlag = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Host/IP for elastic search = " + host);
            }
            break;

          case 'p':
            arg = getAndCheckOptArg(isPortFlag, c, g);
            port = arg;
            isPortFlag = true;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Port for elastic search" + port);
            }
            break;

          case 'i': {
            arg = getAndCheckOptArg(isIntervalFlag, c, g);
            isIntervalFlag = true;
            // The value returned by ValidateInterval, not the raw text, becomes the sleep base in
            // runOnce.
            interval = cmonUtils.ValidateInterval(arg);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Argument Interval = " + arg + ", After validation Interval = " + interval);
            }
            break;
          }
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            }

            break;

          case 't':
            arg = getAndCheckOptArg(isStatsTypeFlag, c, g);
            statsType = arg;
            isStatsTypeFlag = true;

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Stats Type = " + statsType);
            }
            break;

          case 'X':
            arg = getAndCheckOptArg(isVecPrefixFlag, c, g);
            vectorPrefix = arg;
            isVecPrefixFlag = true;

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Vector Prefix = " + vectorPrefix);
            }

            // NOPREFIX in any case means no prefix, so vector names start at the cluster or index
            // name.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }

            break;

          case 'r': {
            arg = getAndCheckOptArg(isRetryArgFlag, c, g);
            isRetryArgFlag = true;

            try {
              // A value that is not an integer leaves maxRetryConnection as it was.
              maxRetryConnection = Integer.parseInt(arg);
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry = " + arg);
              }
            } catch (Exception e) {
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Argument Retry = " + arg + ", Setting default value 60");
              }
            }

            break;
          }

          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            }
        }
      }
      // usage logs a Critical event and calls closeMonitor(EXIT); the checks below follow in this
      // order.
      if (!isHostOrIPFlag || !isPortFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] and [-p/--port] are required", executor, cmonLog);
        usage("Mandatory option [-h/--host] or [-p/--port] is required.");
      }

      if (!isStatsTypeFlag)
        usage("Mandatory option [-t/--statsName] is required");
      // The type must be one of the four constants, compared without case, so NODE and node are
      // the same.
      if ((!statsType.equalsIgnoreCase(EC_CLUSTER)) && (!statsType.equalsIgnoreCase(EC_NODE)) && (!statsType.equalsIgnoreCase(EC_INDEX))&& (!statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)))
        usage("Mandatory option [-t/--statsName] should be given anyone of the cluster,node,threadpool or index");

      if (statsType.equalsIgnoreCase(EC_CLUSTER)) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "For cluster, Setting print leval as data");
        }
      } else {
        // Index stats need -X unless the vector separator is '_'. Example: separator '>' with no
        // prefix calls usage; separator '_' with no prefix is allowed.
        if ((statsType.equalsIgnoreCase(EC_INDEX))&& (!strVectorSeparator.equalsIgnoreCase("_") && ((vectorPrefix == null) || (vectorPrefix.equals(""))))) {
          Utils.logErrorMsg(className, outToClient, "ERR_E361", "Mandatory option -X/--vecPrefix <Cluster Name> should be given.", executor, cmonLog);
          usage("Mandatory option -X/--vecPrefix <Cluster Name> should be given.");
        }
      }

      // Needs statsType, which is why the URL is built only after all options are read.
      createElasticSearchURL(host, port);

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseOption", "", "", "Elastic Search Request URL = " + elasticSearchURL);
      }

      return true;
    } catch (Exception e) {
      // Any exception here returns false, so startMonitor closes the monitor and main returns
      // without running.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }

  /**
   * This Method used to create elastic search URL host and port given from configuration
   */
  public void createElasticSearchURL(String host, String port) {
     if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "createElasticSearchURL", "", "", "method called. Host = " + host + ", Port = " + port);
    }
    // Example: host host1 and port 9200 give host1:9200/_cluster/health?pretty for cluster,
    // /_nodes/stats?pretty for node and threadPool, and /_all/_stats?pretty for index. Node and
    // threadPool share one endpoint and differ only in parsing.
    if (statsType.equalsIgnoreCase(EC_CLUSTER)) {
      elasticSearchURL = "http://" + host + ":" + port + "/_cluster/health?pretty";
    } else if (statsType.equalsIgnoreCase(EC_NODE)|| statsType.equalsIgnoreCase(EC_NODE_THREADPOOL)) {
      elasticSearchURL = "http://" + host + ":" + port + "/_nodes/stats?pretty";
    } else if (statsType.equalsIgnoreCase(EC_INDEX)) {
      elasticSearchURL = "http://" + host + ":" + port + "/_all/_stats?pretty";
    }
  }

  /**
   * This Method used to display error message for wrong parameters
   */
  @Override
  public void usage(String message) {
    // Logs the message as a Critical event, then closes the monitor with EXIT.
    logEvent("Critical", message);
    closeMonitor(EXIT);
  }

  /**
   * This Method used to starting monitor using main method.
   * It parse interval,elastic search host and port,prints data and sleep for sometime and continue.
   */
  public static void main(String args[]) {
    // Runs standalone: isFromMain keeps runOnce looping without monParam, and outToClient is set
    // to standard output.
    cm_elastic_search_stats elasticInstance = new cm_elastic_search_stats();
    elasticInstance.isFromMain = true;
    elasticInstance.outToClient = new DataOutputStream(System.out);

    //if options parse successfully then run infinite loop
    if (elasticInstance.parseOption(args)) {
      elasticInstance.runOnce();
    }
  }
}
