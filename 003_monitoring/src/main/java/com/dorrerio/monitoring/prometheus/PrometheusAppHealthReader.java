/*
 * Reads application health by running one request task per enabled metric URL on a shared thread
 * pool, then passing each collected JSON response to PrometheusAppHealthParser. metricURLParse
 * must run first: it builds dataList and creates threadExecuter, and parseAndSetData uses both.
 * Each parse cycle starts a new vectorDataMap, while prevVectorDataMap is passed along so models
 * can refer to the previous cycle.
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

import org.json.simple.JSONObject;

public class PrometheusAppHealthReader extends PrometheusDataReader implements PrometheusConstants
{
  private static String className = "PrometheusAppHealthReader";
  /**
   * One service per enabled metric URL; the same instances are run again on every call to
   * parseAndSetData.
   */
  ArrayList<PrometheusDataReaderService> dataList = null;
  
  @Override
  protected boolean metricURLParse()
  {
    String metricURL = null;   
    try 
    {      
      // The list is rebuilt on each call, but the thread pool below is created only once and then
      // kept.
      dataList = new ArrayList<PrometheusDataReaderService>();
      PrometheusMetricConfiguration metricConfig;
        
      for(Iterator i = configFileParser.getMetricConfigList().iterator(); i.hasNext();) 
      {
        metricConfig = (PrometheusMetricConfiguration)i.next();
        // The request URL is the configured base URL with the metric's relative URL appended.
        metricURL = proConfiguration.getBaseRequestURL() + metricConfig.getMetricURL();
        // Metrics whose mode is "disable", in any letter case, get no service and are never
        // requested.
        if(metricConfig.getMetricMode().equalsIgnoreCase("disable")) 
        {
          cmonLog.errorLog(className, "metricURLParse", "", "", "Metric URL = " + metricURL + " is in Disable mode.");
          continue;
        }
        cmonLog.debugLog(className, "metricURLParse", "", "", "Metric URL is " + metricURL);
        dataList.add(new PrometheusDataReaderService(metricURL, monitor, metricConfig.getMetricConfigJSON(), cmonLog));
      }
      
      // Returning false here means there is nothing to poll.
      if(dataList.size() < 1) {
        cmonLog.errorLog(className, "metricURLParse", "", "", "No metrics configured in configuration file or all are in disable mode. So going to close monitor.");
        return false;
      }
      
      if(threadExecuter == null) {
        int threadPoolSize = proConfiguration.getThreadCount();
        if(threadPoolSize == 0) {
          // When threadCount is 0, the pool gets one thread per three services, rounded down. For
          // example, 7 services give 2 threads, while 2 services give 0, which falls back to 2,
          // one thread per service.
          threadPoolSize = dataList.size()/3;
          if(threadPoolSize == 0) {
            cmonLog.debugLogAlways(className, "metricURLParse", "", "", "threadCount is not configured in arguments or give as 0. So taking threadCount as number of metric_url calling by monitor. threadPoolSize = " + threadPoolSize);
            threadPoolSize = dataList.size();
          }
        }
        cmonLog.debugLogAlways(className, "metricURLParse", "", "", "Creating thread pool with " + threadPoolSize + " threads.");
        threadExecuter = Executors.newFixedThreadPool(threadPoolSize); 
      }

      return true; 
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occurs to create threadPool list for Metric URL (" + metricURL + ").", e);
      return false;
    }
  }
  
  @Override
  protected boolean parseAndSetData()
  {
    List<Future<JSONObject>> futures;
    PrometheusAppHealthParser appHealthParser;
    JSONObject jsonObject;
    
    try 
    {  
      // A new map on each cycle, so vectors from earlier cycles appear only through
      // prevVectorDataMap.
      vectorDataMap = new HashMap<String, Model>();
      
      appHealthParser = new PrometheusAppHealthParser(cmonLog, configFileParser.getMetricConfigList()); 
      
      /////////////////////////////Call for HeartBeat URL in Parallel///////////////////////////////////////
      ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
      // All services share one list. The Future results below are not read for data; jsonList is
      // the only source of responses that get parsed.
      for(PrometheusDataReaderService dataService: dataList)
        dataService.SetJsonResponseList(jsonList);
      
      // invokeAll blocks until every task has finished, so the timed get below returns at once or
      // rethrows a task's failure, which is then logged.
      futures = threadExecuter.invokeAll(dataList);
      for(int i = 0; i < futures.size(); i++) 
      {
        Future<JSONObject> future = null;
        try {
          future = futures.get(i);
          if(future.isDone()) {
            future.get(proConfiguration.getMaxResponseGetTime(), TimeUnit.SECONDS);
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Future Task is not done. Exception = ", e);
          future.cancel(false);
        }
      }
      /////////////////////////////// Parallel HeartBeat URL Call Completed.///////////////////////////

      if(jsonList.size() < 1) {
        // No collected responses means the cycle produced no data.
        return false;
      }
      
      // Responses are parsed from last to first. Targets that share a vector name add to one model
      // in the shared map.
      for(int i = jsonList.size() - 1; i >= 0; i--) 
      {
        jsonObject = jsonList.get(i);

        if(jsonObject == null || jsonObject.isEmpty()) 
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json hence excluding this response");
          continue;
        }
        // The parser's boolean result is ignored, so one rejected response does not fail the
        // cycle.
        appHealthParser.parseAndSetApplicationHealthMetrics(jsonObject, vectorDataMap, prevVectorDataMap, proConfiguration, configFileParser);
      }
     
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Main Exception = ", e);
      return false;
    }
  }
}
