/*
 * Fetches one cycle of cloud metrics and hands the parsed results to componentDataParser, which
 * fills the inherited vectorDataMap. For each entry in metricDetailList it builds a request URL:
 * either a Dataproc API path or a Cloud Monitoring timeSeries query that ends at the current time.
 * Each URL becomes a GCPDataReaderService task, and all tasks run together on the inherited
 * threadExecuter, which is kept across calls. Each response is parsed back into JSON, and its
 * cluster or timeSeries array is chosen by statsType and passed element by element to the parser.
 * The method returns false on an exception, on a first call with no requests, or when
 * dataproc_hdfs_yarn data has no clusters.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPComponentDataReader extends GCPAbstarctDataReader
{
  /**
   * Used as the class argument of every log call in this class.
   */
  private String className = "GCPComponentDataReader";

  /**
   * Returns true when every response was either parsed or skipped. It relies on the inherited
   * statsType, metricDetailList, componentDataParser, intervalInSec and GCPProjectID being set
   * before it is called.
   */
  @Override
  protected boolean parseAndSetData(String GCPToken)
  {
    cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called. Stats Type = " + statsType + ", Interval = " + interval + " ms, Project ID = " + GCPProjectID);

    try
    {

      // Cleared first so the map holds only this cycle's values, because the parser adds into it
      // for every response.
      vectorDataMap.clear();
      String dataProcMetirsURL = null;
      JSONObject responseJobject = null;

      ArrayList<GCPDataReaderService> listGCPEC2InstanceService = new ArrayList<GCPDataReaderService>();

      for(MetricsConfigProp metricsConfigProp : metricDetailList)
      {
        // A disabled graph must not reuse the previous metric's URL
        dataProcMetirsURL = null;
        // The current time is read again for each metric and becomes interval.endTime. A null
        // value skips only that metric.
        String currentTime = getCurrTimeInZuluForm();
        if(currentTime == null)
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Current time is not generated as expected format");
          continue;
        }

        // DataProc request URL
        if(metricsConfigProp.isComponentURL())
        {
          // The configured path is appended directly after the project ID, so it must start with
          // "/" to form a valid URL.
          dataProcMetirsURL = "https://content-dataproc.googleapis.com/v1/projects/" + GCPProjectID + metricsConfigProp.getUrl();
          cmonLog.debugLog(className, "parseAndSetData", "", "", "DataProc Metrics URL = " + dataProcMetirsURL + ", Stats Type = " + statsType);
        }
        else
        {
          cmonLog.debugLog(className, "parseAndSetData", "", "", "Graph : " + metricsConfigProp.getGraphName() + " Disable Status : " + metricsConfigProp.isDisableGraph());
          if(!metricsConfigProp.isDisableGraph())
          {
            if(metricsConfigProp.isPickLastSample())
            {
              // startTime is kept by the parser. Without it, a last-sample metric is skipped
              // rather than queried with no lower bound.
              if(componentDataParser.startTime == null)
              {
                cmonLog.errorLog(className, "parseAndSetData", "", "", "Start time is not generated");
                continue;
              }
              
              
              // The alignment period is the poll interval in seconds. For example, intervalInSec
              // 60 gives "aggregation.alignmentPeriod=60s", so each aligned point covers one poll.
              dataProcMetirsURL =  "https://content-monitoring.googleapis.com/v3/projects/"+GCPProjectID+"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\""+metricsConfigProp.getUrl()+"\"&aggregation.perSeriesAligner="+metricsConfigProp.getAlign()+"&interval.startTime="+componentDataParser.startTime+"&interval.endTime="+currentTime+"&aggregation.alignmentPeriod="+intervalInSec+"s"; 
            }
            else
            {
              // monitoring url without a start time
              dataProcMetirsURL = "https://content-monitoring.googleapis.com/v3/projects/"+GCPProjectID+"/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\""+metricsConfigProp.getUrl()+"\"&aggregation.perSeriesAligner="+metricsConfigProp.getAlign()+"&interval.endTime="+currentTime+"&aggregation.alignmentPeriod="+intervalInSec+"s"; 
            }
              cmonLog.debugLog(className, "parseAndSetData", "", "", "For metric '" + metricsConfigProp.getUrl() + " BigTable Server URL = " + dataProcMetirsURL);
          }
        }

        // Creating Thread's for get data
        if(dataProcMetirsURL != null)
          listGCPEC2InstanceService.add(new GCPDataReaderService(dataProcMetirsURL, GCPToken, cmonLog, metricsConfigProp.getGrapMetaJSON()));
      }

      // Creating a thread pool if it is not already created and thread pool size will be count
      if(threadExecuter == null)
      {
        // The pool is created only once, and its size is fixed by the number of requests on that
        // first call. Later calls reuse it even if they build more tasks.
        cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + listGCPEC2InstanceService.size() + " threads.");
        // Returning before creating the pool leaves threadExecuter null, so the next call tries to
        // create it again.
        if(listGCPEC2InstanceService.size() == 0)
          return false;

        threadExecuter = Executors.newFixedThreadPool(listGCPEC2InstanceService.size());
      }

      // Invoking thread to get data
      List<Future<String>> listFuruteObject = threadExecuter.invokeAll(listGCPEC2InstanceService);
      // invokeAll blocks until every task has finished, and it returns the futures in task order.
      for(int counter = 0; counter < listFuruteObject.size(); counter++)
      {
        Future<String> threadResponse = listFuruteObject.get(counter);
        if(!threadResponse.isDone())
          continue;

        // If a task threw, get() throws an ExecutionException. The catch below then makes the
        // whole cycle return false.
        String response = threadResponse.get();
        if(response == null || response.equals(""))
          continue;

        cmonLog.debugLog(className, "parseAndSetData", "", "", " State type = " + statsType + ", Thread Response data = " + response);
        responseJobject = getJSONObject(response);
        
        if(responseJobject == null || responseJobject.isEmpty())
        {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + response + " hence excluding this response");
          continue;
        }
        else
        {
          //getting per series alinger & graph metadata from thread response 
          JSONObject graphMetaData = null;
          if(responseJobject.get("perSeriesAligner") != null)
          {
            String perSeriesAligner = (String)responseJobject.get("perSeriesAligner");
          }
          
          // MetaData is the graph metadata that call() attached to the response. A null value,
          // from a metric with no graph metadata, drops this response.
          if (responseJobject.get("MetaData") == null)
          {
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Graph ID is null ,so continuing this object");
            cmonLog.errorLog(className, "parseAndSetData", "", "", "Graph ID is null ,so continuing this object");
            continue;
          }
          else
          {
            // Only the nested graphMetaData object is passed to the parser.
            graphMetaData = (JSONObject) ((JSONObject) responseJobject.get("MetaData")).get("graphMetaData");
            //getting cluster Array from JSONResponseObject
            JSONArray clusterArray = (JSONArray)responseJobject.get("clusters");
            // A missing clusters array ends the whole cycle with false. Responses not yet handled
            // are dropped, and vectorDataMap keeps whatever earlier responses added.
            if(clusterArray == null && statsType.equalsIgnoreCase("dataproc_hdfs_yarn"))
            {
              cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Cluster data not available.");
              cmonLog.errorLog(className, "parseAndSetData", "", "", "Cluster data not available.");
              return false;
            }
            
            // getting time series from JSONReponsObject
            
            JSONArray timeSeriesArray = (JSONArray)responseJobject.get("timeSeries");
            // For these three types a missing timeSeries array skips only this response. For other
            // types a null array falls through to the null check below.
            if(timeSeriesArray == null && (statsType.equalsIgnoreCase("dataproc_jobs") ||statsType.equalsIgnoreCase("dataproc_custom_hdfs_yarn") || statsType.equalsIgnoreCase("compute_engine")))
            {
              cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "TimeSeries data not available.");
              cmonLog.errorLog(className, "parseAndSetData", "", "", "TimeSeries data not available.");
              continue;
            }

            // Processing each cluster data
            JSONArray tempArray;
            // dataproc_hdfs_yarn responses carry their data under clusters, and every other stats
            // type carries it under timeSeries.
            if(statsType.equalsIgnoreCase("dataproc_hdfs_yarn"))
            {
              tempArray = clusterArray;
            }
            else
              tempArray = timeSeriesArray;
            
            if (tempArray != null)
            {
              for(Iterator iterator = tempArray.iterator(); iterator.hasNext();)
              {
                JSONObject json = (JSONObject) iterator.next();          
                // All elements share one vectorDataMap, so values from every response in the cycle
                // are added to the same map.
                componentDataParser.parseAndSetMetricsStats(json, vectorDataMap, statsType, metricDetailList, graphMetaData, GCPToken, GCPProjectID, subStatType);
     
              }
            }

            
          }
        }
      }
    }
    catch(Exception exp)
    {
      // Any failure, including a task exception or a cast of an unexpected JSON shape, returns
      // false.
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs for state type =  " + statsType + " ,ProjectID = " + GCPProjectID + " ,Interval = " + interval, exp);
      return false;
    }

    return true;
  }
}
