package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * Reader that fetches the targets responses in parallel and turns target health into per-vector
 * models.
 */
public class PrometheusAppHealthReader extends PrometheusDataReader implements PrometheusConstants
{
  private static String className = "PrometheusAppHealthReader"; 
  ArrayList<PrometheusDataReaderService> dataList = null;

  protected boolean metricURLParse()
  {
    String methodName = "metricURLParse";
    String metricURL = null;
    try
    {
      // Rebuilt on every call, so disabled URLs never reach the executor.
      dataList = new ArrayList<PrometheusDataReaderService>();
      for(PrometheusMetricConfiguration promConfig : configFileParser.getMetricConfigList())
      {
        metricURL = proConfiguration.getBaseRequestURL() + promConfig.getMetricURL();
        //If mode of 'metric_url' is 'disable' then skipping this metric_url because we don't need to collect data for it...
        if (promConfig.getMetricMode().equalsIgnoreCase("disable"))
        {
          cmonLog.errorLog(className, methodName, "", "", "Metric URL = " + metricURL + " is in Disable mode.");
          continue;
        }
        if (cmonLog.debugLevel >= cmonLog.DEBUG)cmonLog.debugLog(className, methodName, "", "", "Metric URL is " + metricURL);
        dataList.add(new PrometheusDataReaderService(metricURL, monitor,promConfig.getMetricConfigJSON(), cmonLog));
      }

      // if there is no urls configured in configuration file OR all the urls are in disable, so no need to start monitor... 
      if(dataList.size() < 1)
      {
        cmonLog.errorLog(className, methodName, "", "", "No metrics configured in configuration file or all are in disable mode. So going to close monitor.");
        return false;
      }

      // The pool is created only once. Later calls keep the first size even if the number of URLs
      // changes.
      if(threadExecuter == null)
      {
        //Taking 'threadCount' value configured in the arguments... by this we can run multiple thread in parallel to collect data of metric_url's quickly...
        int threadPoolSize = proConfiguration.getThreadCount();

        if(threadPoolSize == 0)
        {
          //If threads are not configured in arguments, then using a third of the number of metric_url calling by monitor,
          //or all of them if that comes out as 0...
          threadPoolSize = dataList.size() / 3;

          if(threadPoolSize == 0) 
          {
            if(cmonLog.debugLevel >= cmonLog.DEBUG) 
            {
              cmonLog.debugLog(className, methodName, "", "", "threadCount is not configured in arguments or give as 0. So taking threadCount as number of metric_url calling by monitor. threadPoolSize = " + threadPoolSize);
            }
            threadPoolSize = dataList.size();
          }       
        }

        if(cmonLog.debugLevel >= cmonLog.DEBUG)cmonLog.debugLog(className, methodName, "", "", "Creating thread pool with " + threadPoolSize + " threads.");

        //intialice theard excuter pool
        threadExecuter = Executors.newFixedThreadPool(threadPoolSize);
      }

      return true;
    }
    catch (Exception exception) 
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occurs to create threadPool list for Metric URL (" + metricURL + ").", exception);
      return false;
    }
  }

  protected boolean parseAndSetData()
  {
    String methodName = "parseAndSetData";
    try 
    {
      //The map in which the model of each vector is holded and it is set in metric to generate graph....
      vectorDataMap = new HashMap<String, Model>();

      //Create object of PrometheusAppHealthParser, by which we can parse response...
      PrometheusAppHealthParser prometheusParser = new PrometheusAppHealthParser(cmonLog, configFileParser.getMetricConfigList());
      
      ArrayList<JSONObject> jsonObjectForMetricsList = new ArrayList<JSONObject>();
      Future<Boolean> taskFuture = null;

      //This list will contain response of all metric URL
      for (PrometheusDataReaderService callable : dataList) 
      {
        // Every service writes its response into this same shared list.
        callable.SetJsonResponseList(jsonObjectForMetricsList); 
      }
      //This will execute all the threads at a time and wait for all to complete
      //All metric_url are requested here parallel and wait for response...
      List<Future<Boolean>> futureList = null;

      // invokeAll returns only after every task has completed or thrown, so each get below returns
      // at once or rethrows that task's exception.
      futureList = threadExecuter.invokeAll(dataList);
      for(int futureListIter = 0; futureListIter < futureList.size(); futureListIter++)
      {
        taskFuture = null;
        try
        {
          taskFuture = futureList.get(futureListIter);
          //Waiting for response only for maxResponseGetTime from this file, it means we are not going to give much waiting time for response...
          //This is waiting to get result of all the metric_url if all the metric_url are done...
          if(taskFuture.isDone())
            taskFuture.get(proConfiguration.getMaxResponseGetTime(), TimeUnit.SECONDS);
        }
        catch (Exception exception) 
        {
          cmonLog.stackTraceLog(className, methodName, "", "", "Future Task is not done. Exception = ", exception);
          taskFuture.cancel(false);
        }
      }

      //Here if all the metric URL response is not collected in the above time (maxResponseGetTime) then jsonObjectForMetricsList will be empty so return false from here...
      if(jsonObjectForMetricsList.size() < 1)
      {
        return false;
      }
      //Iterating json response list to parse
      for (int jsonObjectForMetricsListIterator = jsonObjectForMetricsList.size() - 1 ;jsonObjectForMetricsListIterator >= 0;jsonObjectForMetricsListIterator--) 
      {
        //Getting Each JSON response to parse
        JSONObject jsonObjectForMetrics = jsonObjectForMetricsList.get(jsonObjectForMetricsListIterator);

        if(jsonObjectForMetrics == null || jsonObjectForMetrics.isEmpty())
        {
          cmonLog.errorLog(className, methodName, "", "", "Error in converting response in json hence excluding this response");
          continue;
        }
        //Calling method to parse and set the metric data in Model 
        prometheusParser.parseAndSetApplicationHealthMetrics(jsonObjectForMetrics, vectorDataMap, prevVectorDataMap, proConfiguration, configFileParser);
      } 
      return true;
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Main Exception = ", ex);
      return false;
    }
  }
}
