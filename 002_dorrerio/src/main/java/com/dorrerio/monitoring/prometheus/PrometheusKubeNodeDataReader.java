/*
 * Collects Kubernetes node metrics from a Prometheus server in two stages. metricURLParse turns
 * every enabled metric configuration into a PrometheusDataReaderService task and creates the
 * thread pool once. parseAndSetData fetches the vector query itself, hands one shared response
 * list to every task, runs all tasks through the pool, then walks that list. The first entry
 * decides which vectors exist in a fresh vectorDataMap, and later entries are parsed as node
 * metrics into those vectors, with prevVectorDataMap supplying the previous cycle's models.
 * parseAndSetData depends on dataList and threadExecuter, so metricURLParse must have succeeded
 * first.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * Reads Kubernetes node metrics: the vector URL response builds the vectors, the metric URL responses fill the node data.
 */
public class PrometheusKubeNodeDataReader extends PrometheusDataReader  implements PrometheusConstants 
{
  /**
   * Used as the source tag on every log line written by this class.
   */
  private static String className = "PrometheusKubeNodeDataReader"; 
  
  /**
   * Tasks for the enabled metrics; rebuilt by each metricURLParse call and reused by every
   * parseAndSetData call.
   */
  ArrayList<PrometheusDataReaderService> dataList = null;

  /*
   * Preparation of Metric URL and base on these URL creating list of PrometheusDataReaderService threads
   */
  protected boolean metricURLParse()
  {
    String url = null;
    try 
    {
      // A new list replaces the old one, so tasks from an earlier call are dropped rather than
      // added to.
      dataList = new ArrayList<PrometheusDataReaderService>();
     

      for(PrometheusMetricConfiguration config : configFileParser.getMetricConfigList())
      {
        // The URL is base + middle + metric query + the interval divided by 1000 as a bracketed
        // seconds range selector; it is built before the mode check so the disabled-metric log can
        // show it.
        url = proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL() + config.getMetricURL() + "["+ (proConfiguration.getInterval()/1000) + "s" + "]";
        
        // The mode is compared ignoring case, so "Disable" or "DISABLE" also skip the metric; any
        // other mode keeps it.
        if(config.getMetricMode().equalsIgnoreCase("disable"))
        {
          cmonLog.errorLog(className, "metricURLParse", "", "", "Metric URL = " + url + " is in Disable mode.");
          continue;
        }
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "metricURLParse", "", "", "Metric URL is " + url);
        dataList.add(new PrometheusDataReaderService(url, monitor, config.getMetricConfigJSON(), cmonLog));
      }
      // An empty list means no metrics were configured or all were disabled; false tells the
      // caller to stop.
      if(dataList.size() < 1)
      {
        cmonLog.errorLog(className, "metricURLParse", "", "", "No metrics configured in configuration file or all are in disable mode. So going to close monitor.");
        return false;
      }
      // The pool is built only on the first successful call; later calls reuse it at its original
      // size even if the number of metrics changes.
      if(threadExecuter == null)
      {
        int threadPoolSize = proConfiguration.getThreadCount();
        // Worked example: threadCount 0 with 7 metrics gives 7/3 = 2 threads; with 2 metrics 2/3 =
        // 0, so the fallback uses 2, one thread per metric. A non-zero threadCount is used as
        // given.
        if(threadPoolSize == 0) 
        {
          threadPoolSize = (dataList.size()/3);
          if(threadPoolSize == 0) 
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "metricURLParse", "", "", "threadCount is not configured in arguments or give as 0. So taking threadCount as number of metric_url calling by monitor. threadPoolSize = " + threadPoolSize);
            threadPoolSize = dataList.size();
          }
        }
        if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "metricURLParse", "", "", "Creating thread pool with " + threadPoolSize + " threads.");
        
        threadExecuter = Executors.newFixedThreadPool(threadPoolSize);
      }
    } 
    catch(Exception e)
    {
      // url holds the last URL built, so the log names the metric being handled when the failure
      // happened, or null if it came before the first one.
      cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occurs to create threadPool list for Metric URL (" + url + ").", e);
      return false;
    }
    return true;
  }


  /*
   * Start to connect Prometheus Server, get Prometheus metric data and parse data
   */ 
  
  protected boolean parseAndSetData()
  {
    // Returns false only when the vector request throws or comes back empty; any later exception
    // is logged by the outer catch and the method still returns true.
    try {
      // A new map each cycle means vectors missing from this vector response are not carried over;
      // earlier values reach the parser only through prevVectorDataMap.
      vectorDataMap = new HashMap<String, Model>();
      PrometheusKubeNodeParser proNewParser = new PrometheusKubeNodeParser(cmonLog, configFileParser.getMetricConfigList());
      
      ArrayList<JSONObject> jsonResponseList = new ArrayList<JSONObject>();
      
      long startTime = 0;
      try
      {
        // Entry 0 of the vector URL list is the query; entry 1 is used only as a description in
        // the debug log.
        String vectorMetricUrl = proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL() + configFileParser.getVecURLList().get(0) + "["+ (proConfiguration.getInterval()/1000) + "s" + "]";
        if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetData", "", "", "Metric URL (" + vectorMetricUrl + ") with Description (" + configFileParser.getVecURLList().get(1) + ") for generating vector.");
        startTime = System.currentTimeMillis();
        String pmResponse = monitor.sendRequestToServer(vectorMetricUrl);
        // An empty body ends the cycle before any JSON parsing.
        if(pmResponse.equals("")) return false; // Empty response
        JSONObject singleJsonObj = (JSONObject) new JSONParser().parse(pmResponse);
        if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetData", "", "", "Time taken (" + (System.currentTimeMillis() - startTime) +" ms) to get response and convert it to JSONObject for vector URL (" + vectorMetricUrl + ")");
        // The vector response is always at index 0; the loop below relies on that position to tell
        // it apart from metric responses.
        jsonResponseList.add(singleJsonObj);
      }
      catch(Exception ex)
      { 
        cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in getting response = ", ex);
        return false;
      }
      
      // Every task receives the same list object, which already holds the vector response at index
      // 0.
      for(PrometheusDataReaderService dataObj : dataList)
        dataObj.SetJsonResponseList(jsonResponseList);
    
      long waitTime = proConfiguration.getMaxResponseGetTime();
      // invokeAll blocks until every task has finished or failed, so isDone holds for each future
      // and get returns at once, rethrowing a task's failure as an ExecutionException that the
      // catch logs.
      List<Future<String>> futList = threadExecuter.invokeAll(dataList);
      for(int i = 0;i<futList.size();i++)
      {
        Future<String> future = null;
        try
        {
          future = futList.get(i);
          if (future.isDone())
          {
             future.get(waitTime, TimeUnit.SECONDS);
          }
         }
        catch(Exception ex) 
        {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Future Task is not done. Exception = ", ex);
          future.cancel(false);
        }
      }
      // The size is read after all tasks have finished; every entry after index 0 is handled as a
      // metric response.
      int responseListSize = jsonResponseList.size();
      for(int count=0; count<responseListSize; count++)
      {
        JSONObject jsonResponse = jsonResponseList.get(count);
        // A null or empty entry is skipped so one bad response does not stop the rest from being
        // parsed.
        if((jsonResponse== null) || (jsonResponse.isEmpty()))
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json hence excluding this response");
          continue;
        }
        
        startTime = System.currentTimeMillis();      
        String status = jsonResponse.get("status").toString();
        JSONArray resultArr = null;
        // Only a "success" status, in any case, is parsed; data.result holds one object per
        // returned series.
        if(status != null && status.equalsIgnoreCase("success"))
        {
          JSONObject dataObj = (JSONObject)jsonResponse.get("data");
          JSONObject configObj = (JSONObject)jsonResponse.get("config");
          resultArr = (JSONArray)dataObj.get("result");
          for(Iterator itrResult = resultArr.iterator(); itrResult.hasNext();)
          {
            JSONObject resultObj = (JSONObject)itrResult.next();
            // The first response is the vector URL response
            if (count == 0)
            {
              proNewParser.parseAndSetVectorMetrics(resultObj, vectorDataMap, proConfiguration, configFileParser);
            }
            else
            {
              // configObj is the "config" entry of this same response and carries the meta-data
              // the parser reads for graph id, name and scaling.
              proNewParser.parseAndSetNodeMetrics(resultObj, vectorDataMap, prevVectorDataMap, proConfiguration, configObj, configFileParser);
            }          
          }
          if(count != 0)
          {
            // The graph name feeds only the timing log; like the parser, it reads the first
            // meta-data entry.
            JSONArray meta = (JSONArray)configObj.get("meta-data");
            JSONObject singleJsonObj = (JSONObject)meta.get(0);
            String graphName = (String)singleJsonObj.get("graph_name");
            if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "parseAndSetData", "", "", "Time taken (" + (System.currentTimeMillis() - startTime) + " ms) to parse json for graph = " + graphName);
          }
        }
        else
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Status is not success. URL have not proper response.");
        }
      }
    
    }
    catch(Exception e)
    { 
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Main Exception = ", e);
    }
    return true;
  }
  
}
