/*
 * Collects Kubernetes node metrics from Prometheus in two steps that must run in order.
 * metricURLParse builds one PrometheusDataReaderService per enabled metric URL into dataList and
 * creates the shared thread pool once. parseAndSetData then fetches the vector URL itself, hands
 * the same response list to every service, runs them all on the pool and parses the collected
 * responses with a PrometheusKubeNodeParser. The response at index 0 defines the vector keys in a
 * fresh vectorDataMap. Later responses fill those keys with metric values, with prevVectorDataMap
 * supplying the previous sample.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrometheusKubeNodeDataReader extends PrometheusDataReader implements PrometheusConstants
{
  private static String className = "PrometheusKubeNodeDataReader";

  /**
   * Filled by metricURLParse and read by parseAndSetData, so the latter depends on the former
   * having run. It is rebuilt from scratch on each metricURLParse call.
   */
  ArrayList<PrometheusDataReaderService> dataList = null;

  /**
   * This method is used to create a PrometheusDataReaderService for each enabled metric URL
   * and the thread pool that runs them.
   * 
   * @return false if no metric is enabled or on error
   */
  @Override
  protected boolean metricURLParse()
  {
    String url = null;
    try
    {
      dataList = new ArrayList<PrometheusDataReaderService>();

      for (PrometheusMetricConfiguration metricConfig : configFileParser.getMetricConfigList())
      {
        url=
            proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL() + metricConfig.getMetricURL() + "["+proConfiguration.getInterval()/1000+"s]";

        // Disabled metrics are skipped, compared case-insensitively; the URL is built first only
        // so it can be logged.
        if (metricConfig.getMetricMode().equalsIgnoreCase("disable"))
        {
          cmonLog.errorLog(className, "metricURLParse", "", "", "Metric URL = "+url+" is in Disable mode.");
          continue;
        }

        cmonLog.debugLog(className, "metricURLParse", "", "", "Metric URL is "+url);

        dataList.add(new PrometheusDataReaderService(url, monitor, metricConfig.getMetricConfigJSON(), cmonLog));
      }

      if(dataList.size() < 1)
      {
        cmonLog.errorLog(className, "metricURLParse", "", "", "No metrics configured in configuration file or all are in disable mode. So going to close monitor.");
        return false;
      }
      
      // The pool is created only when none exists, so the first successful call fixes its size
      // even if later calls find a different number of metrics.
      if(threadExecuter == null)
      {
        int threadCount = proConfiguration.getThreadCount();
        if(threadCount == 0)
        {
          // A configured count of 0 means one thread per three metrics. For example, 7 metrics
          // give 2 threads, while 1 or 2 metrics give 0 and fall back to one thread per metric.
          threadCount = dataList.size() / 3;
          
          if(threadCount == 0)
          {
            cmonLog.debugLogAlways(className, "metricURLParse", "", "", "threadCount is not configured in arguments or give as 0. So taking threadCount as number of metric_url calling by monitor. threadPoolSize = "+threadCount);
            threadCount = dataList.size();
          }
        }
        cmonLog.debugLogAlways(className, "metricURLParse", "", "", "Creating thread pool with "+threadCount+" threads.");
        threadExecuter = Executors.newFixedThreadPool(threadCount);
      }
        
      return true;
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occurs to create threadPool list for Metric URL ("+url+").", e);
    }
    return false;
  }

  /**
   * This method fetches the vector URL response, runs the metric reader services
   * and then parses all collected responses into vectorDataMap.
   * @return false if the vector response could not be fetched
   */
  @Override
  protected boolean parseAndSetData()
  {
    try
    {
      // A new map is started on each call so keys from the previous run do not carry over; the
      // previous sample is reached only through prevVectorDataMap.
      vectorDataMap = new HashMap<>();

      PrometheusKubeNodeParser proKBReaderService = new PrometheusKubeNodeParser(cmonLog, configFileParser.getMetricConfigList());

      String url = null;
      ArrayList<JSONObject> responseList = new ArrayList<JSONObject>();

      // we are doing this for to calculate vector
      try
      {
        // Entry 0 of the vector URL list is the query path and entry 1 its description, which is
        // used only in the log line below.
        url=
            proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL()
                + configFileParser.getVecURLList().get(0) + "["+proConfiguration.getInterval()/1000+"s]";

        cmonLog.debugLog(className, "parseAndSetData", "", "", "Metric URL ("+url+") with Description ("+configFileParser.getVecURLList().get(1)+") for generating vector.");
        
        long t1=System.currentTimeMillis();
        
        String response = monitor.sendRequestToServer(url);

        // An empty response ends the run before any metric service is started.
        if (response.equals(""))
          return false;

        Object obj = new JSONParser().parse(response);
        JSONObject jsonObj = (JSONObject) obj;
        
        long t2=System.currentTimeMillis()-t1;
        
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Time taken ("+t2+" ms) to get response and convert it to JSONObject for vector URL ("+url+")");
        
        responseList.add(jsonObj);
      } catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in getting response = ",e);
        // TODO what to do if unable to set vector at starting 
        return false; 
      }
      
      // Every service gets the same list, which at this point holds only the vector response at
      // index 0.
      for(PrometheusDataReaderService metricURL : dataList)
        metricURL.SetJsonResponseList(responseList);

      // invokeAll blocks until every task has finished, so each future below is already done.
      List<Future<Boolean>> futures = threadExecuter.invokeAll(dataList);

      //check if all the running threads complete there work or not
      for(int j=0; j<futures.size(); j++)
      {
        Future<Boolean> result = null;

        try
        {
          result = futures.get(j);  //get the result thread-by-thread.

          if(result.isDone()) 
          {
            // get returns at once here; its role is to rethrow a task's failure, which the catch
            // logs before calling cancel on that future.
            result.get(proConfiguration.getMaxResponseGetTime(), TimeUnit.SECONDS);
          }
        }
        catch (Exception e) 
        {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Future Task is not done. Exception = ", e);
          result.cancel(false);
        }
      }

      int size = responseList.size();

      for (int i=0; i<size; i++) 
      {
        JSONObject jsonRespObj = (JSONObject) responseList.get(i);

        // Null or empty entries are skipped, so one bad response does not stop the others.
        if(jsonRespObj == null || jsonRespObj.isEmpty())
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json hence excluding this response");
          continue;
        }
        
        long t3 = System.currentTimeMillis();

        String Status = jsonRespObj.get("status").toString();

        JSONArray jArr = null;

        // Only responses whose status is "success" are parsed; their data.result array holds one
        // object per series.
        if(Status != null && Status.equalsIgnoreCase("success"))
        {
          String graphName=null;
          
          JSONObject data = (JSONObject) jsonRespObj.get("data");
          
          JSONObject config = (JSONObject) jsonRespObj.get("config");
          
          jArr = (JSONArray) data.get("result");
          for (Iterator iterator = jArr.iterator(); iterator.hasNext();) 
          {
            JSONObject singleJsonObj = (JSONObject) iterator.next();
            
            // Index 0 is the vector response and must be parsed first: it puts every vector key
            // into vectorDataMap, and parseAndSetNodeMetrics only updates keys already present
            // there.
            if(i == 0)
              proKBReaderService.parseAndSetVectorMetrics(singleJsonObj, vectorDataMap, proConfiguration, configFileParser);
            else
              proKBReaderService.parseAndSetNodeMetrics(singleJsonObj, vectorDataMap, prevVectorDataMap, proConfiguration, config, configFileParser);
          }
          
          // For metric responses the graph name is read from the config meta-data, only for the
          // timing log.
          if(i!=0)
          {
            JSONArray meta = (JSONArray) config.get("meta-data");
            graphName = (String) ((JSONObject)meta.get(0)).get("graph_name");

            long t4=System.currentTimeMillis()-t3;

            cmonLog.debugLog(className, "parseAndSetData", "", "", "Time taken ("+t4+" ms) to parse json for graph = "+graphName);
          }
        }
        else
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Status is not success. URL have not proper response.");
      }
      return true;
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "","Main Exception = ",e);   return true;
    }
  }
}
