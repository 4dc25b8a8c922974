/*
 * Collects four project-wide Pub/Sub figures for one project: topic count, subscription count,
 * summed median message size and summed send operation count. Four GCPCallableService requests run
 * in parallel on a fixed pool, and invokeAll waits until all have finished. Each result is a map
 * keyed by request URL, and the URL picks the parser; all graphs go into one list attached to a
 * single model stored under key 1 of the returned map. The executor is shut down in the finally
 * block on every path.
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class GCPPubSubOverall extends GCPDataGenerator
{
  String className = "GCPPubSubOverall";

  public GCPPubSubOverall()
  {
  }

  @SuppressWarnings("unchecked")
  @Override
  public HashMap<Integer, List<GenericRestModel>> call()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Method called.");

      String projectId = getProjectId();

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Projecdt id = " + projectId);

      String topicsListUrl = "https://pubsub.googleapis.com/v1/projects/" + projectId + "/topics";
      String subscriptionsListUrl = "https://pubsub.googleapis.com/v1/projects/" + projectId + "/subscriptions";

      String topicSizeMetric = "pubsub.googleapis.com/topic/message_sizes";
      String sendOperationCountMetric = "pubsub.googleapis.com/topic/send_message_operation_count";

      // The same start and end feed both timeSeries queries, so both cover one interval.
      String startTime = getCurrTimeInZuluForm(240);
      String endTime = getCurrTimeInZuluForm(0);

      // Median message size per series in 60-second buckets, with no cross-series reduction; the
      // loop below sums across series itself.
      String topicSizeUrl = "https://content-monitoring.googleapis.com/v3/projects/" + projectId + "/timeSeries"
            + "?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + topicSizeMetric + "\"&aggregation.perSeriesAligner=ALIGN_PERCENTILE_50"
            + "&interval.startTime=" + startTime + "&interval.endTime=" + endTime + "&aggregation.alignmentPeriod=60s";

      // Send operations summed per 60-second bucket for each series.
      String sendOpsCtUrl = "https://content-monitoring.googleapis.com/v3/projects/" + projectId + "/timeSeries"
            + "?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + sendOperationCountMetric + "\"&aggregation.perSeriesAligner=ALIGN_SUM"
            + "&interval.startTime=" + startTime + "&interval.endTime=" + endTime + "&aggregation.alignmentPeriod=60s";

      List<Callable<HashMap<String, String>>> list = new ArrayList<>();

      list.add(new GCPCallableService(topicsListUrl, gcpSrvcAcctMngr, monitorObj));
      list.add(new GCPCallableService(subscriptionsListUrl, gcpSrvcAcctMngr, monitorObj));
      list.add(new GCPCallableService(topicSizeUrl, gcpSrvcAcctMngr, monitorObj));
      list.add(new GCPCallableService(sendOpsCtUrl, gcpSrvcAcctMngr, monitorObj));
      // One thread per request so all four run at once; kept in executerObj so shutDownExecuter
      // can close it.
      executerObj = Executors.newFixedThreadPool(list.size());
      // invokeAll blocks until every task has completed or failed, so isDone() below is true for
      // each future.
      List<Future<HashMap<String, String>>> futures = executerObj.invokeAll(list);

      HashMap<Integer, List<GenericRestModel>> modelHashMap = new HashMap<>();
      // Graph ids: 1 topics, 2 total message size, 3 subscriptions, 4 send operations, added in
      // the order the futures are read.
      List<Graph> genericRestModelList = new ArrayList<>();
      GenericRestModel genericRestModelObj = null;
      HashMap<String, String> responseMap;
      for(int i = 0; i < futures.size(); i++ )
      {
        String urlResponse = null;

        try
        {
          Future<HashMap<String, String>> future = futures.get(i);

          // get() rethrows a failed task's exception as ExecutionException, which the inner catch
          // logs while the other futures are still read.
          if(future.isDone() && future.get() != null)
          {
            responseMap = future.get();

            if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "call", "", "", "Response Map = " + responseMap);

            if(responseMap != null)
            {
              Set<String> urlSet = responseMap.keySet();
              for(String url : urlSet)
              {
                // URLs are compared as exact strings; a key matching none of the first three is
                // parsed as the send count response.
                if(url.equals(topicsListUrl))
                {
                  // length() counts the topics array; if the array is missing the read fails and
                  // the inner catch leaves graph 1 out.
                  double topicCt = Double.parseDouble(JsonPath.read(responseMap.get(url), "$.topics.length()").toString());

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "call", "", "", "Total topic = " + topicCt);

                  genericRestModelList.add(new Graph(1, topicCt));
                }
                else if(url.equals(subscriptionsListUrl))
                {
                  double subscriptionCt = Double.parseDouble(JsonPath.read(responseMap.get(url), "$.subscriptions.length()").toString());

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "call", "", "", "Total subscription = " + subscriptionCt);

                  genericRestModelList.add(new Graph(3, subscriptionCt));
                }
                else if(url.equals(topicSizeUrl))
                {
                  // points[0] takes one point per series and the values are added, e.g. 100.0 and
                  // 250.5 give 350.5.
                  ArrayList<Object> sizeList = JsonPath.read(responseMap.get(url), "$.timeSeries[*].points[0].value.doubleValue");

                  double totalTopicSize = 0.0;
                  for(Object size : sizeList)
                    totalTopicSize += Double.parseDouble( size.toString() );

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "call", "", "", "Total topic message size = " + totalTopicSize + " bytes.");

                  genericRestModelList.add(new Graph(2, totalTopicSize));
                }
                else
                {
                  // Each int64Value is turned into a string and parsed, so "3" and "4" sum to 7.0.
                  ArrayList<Object> countAsStrList = JsonPath.read(responseMap.get(url), "$.timeSeries[*].points[0].value.int64Value");
                  double totalSendOpsCt = 0.0;
                  for(Object str : countAsStrList)
                    totalSendOpsCt += Double.parseDouble( str.toString() );

                  if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "call", "", "", "Total topic message operation count = " + totalSendOpsCt);

                  genericRestModelList.add(new Graph(4, totalSendOpsCt));
                }
              }
              // Rebuilt and stored under key 1 after each successful future over the same shared
              // graph list, so the last one stored holds every graph gathered.
              genericRestModelObj = new GenericRestModel();
              genericRestModelObj.setVectorName(projectId);
              genericRestModelObj.setGraphList(genericRestModelList);
              List<GenericRestModel> listObj = new ArrayList<>();
              listObj.add(genericRestModelObj);
              modelHashMap.put(1, listObj);
            }
          }
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
        }
      }
      // An empty map means no future produced a map; null is returned only when the outer block
      // fails.
      return modelHashMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
      return null;
    }
    finally
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "Going to close executor.");

      shutDownExecuter();
    }
  }
}
