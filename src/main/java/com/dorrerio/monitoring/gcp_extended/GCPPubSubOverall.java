/*
 * Collects project-wide Pub/Sub figures by sending four REST requests in parallel: topic list,
 * subscription list, a message size time series and a send operation count time series. Each
 * GCPCallableService returns a map from request URL to response text, and the URL key decides how
 * the body is read with JsonPath. All results go into one GenericRestModel for the project, stored
 * under key 1, with graph 1 as topic count, 2 as summed median message size, 3 as subscription
 * count and 4 as summed send operation count. The executor is shut down on every path out of
 * call().
 */
package com.dorrerio.monitoring.gcp_extended;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.Graph;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GCPPubSubOverall extends GCPDataGenerator {

  String className = "GCPPubSubOverall";

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() {

    try {
      cmonLog.debugLog(className, "call", "", "", "Method called.");

      String project_id = getProjectId();
      cmonLog.debugLog(className, "call", "", "", "Projecdt id = " + project_id);
      String topicsUrl = "https://pubsub.googleapis.com/v1/projects/" + project_id + "/topics";
      String subscription_url = "https://pubsub.googleapis.com/v1/projects/" + project_id + "/subscriptions";

      // Despite the names, currentTimeInZulu is the earlier instant and is used as
      // interval.startTime, while pastTimeInZulu is now and is used as interval.endTime.
      String currentTimeInZulu = getCurrTimeInZuluForm(240);// time 4 minutes before
      String pastTimeInZulu = getCurrTimeInZuluForm(0);// current time

      // Each series is aligned to 60-second median values, and only the first point of each series
      // is summed below.
      String latency_url = "https://content-monitoring.googleapis.com/v3/projects/" + project_id + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"pubsub.googleapis.com/topic/message_sizes\"&aggregation.perSeriesAligner=ALIGN_PERCENTILE_50&interval.startTime="+currentTimeInZulu+"&interval.endTime="+pastTimeInZulu+"&aggregation.alignmentPeriod=60s";
      String in_opt_count = "https://content-monitoring.googleapis.com/v3/projects/" + project_id + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"pubsub.googleapis.com/topic/send_message_operation_count\"&aggregation.perSeriesAligner=ALIGN_SUM&interval.startTime="+currentTimeInZulu+"&interval.endTime="+pastTimeInZulu+"&aggregation.alignmentPeriod=60s";

      List<GCPCallableService> callableList = new ArrayList<GCPCallableService>();
      callableList.add(new GCPCallableService(topicsUrl, gcpSrvcAcctMngr, monitorObj));
      callableList.add(new GCPCallableService(subscription_url, gcpSrvcAcctMngr, monitorObj));
      callableList.add(new GCPCallableService(latency_url, gcpSrvcAcctMngr, monitorObj));
      callableList.add(new GCPCallableService(in_opt_count, gcpSrvcAcctMngr, monitorObj));

      // One thread per request, so all four run at once, and invokeAll waits for every one to
      // finish.
      executerObj = Executors.newFixedThreadPool(callableList.size());
      List<Future<HashMap<String, String>>> futureList = executerObj.invokeAll(callableList);

      HashMap<Integer, List<GenericRestModel>> tempDataMap = new HashMap<Integer, List<GenericRestModel>>();
      List<Graph> rspModelList = new ArrayList<Graph>();

      for (int i = 0; i < futureList.size(); i++) {
        Future<HashMap<String, String>> future = null;
        try {

          future = futureList.get(i);
          if (future.isDone() && future.get() != null) {
            HashMap<String, String> responseMap = future.get();
            cmonLog.debugLog(className, "call", "", "", "Response Map = " + responseMap);

            if (responseMap != null) {
              for (String key : responseMap.keySet()) {
                // Any key that is not one of the first three URLs is read as the operation count
                // response.
                if (key.equals(topicsUrl)) {
                  // If the response has no topics array, the read throws, and the catch below
                  // skips only this response.
                  double totalTopic = Double.parseDouble(JsonPath.read(responseMap.get(key), "$.topics.length()").toString());
                  cmonLog.debugLog(className, "call", "", "", "Total topic = "+ totalTopic);
                  rspModelList.add(new Graph(1, totalTopic));
                } else if (key.equals(subscription_url)) {
                  double totalSubscription = Double.parseDouble(JsonPath.read(responseMap.get(key), "$.subscriptions.length()").toString());
                  cmonLog.debugLog(className, "call", "", "", "Total subscription = " + totalSubscription);
                  rspModelList.add(new Graph(3, totalSubscription));
                } else if (key.equals(latency_url)) {
                  ArrayList<Object> strArray = JsonPath.read(responseMap.get(key), "$.timeSeries[*].points[0].value.doubleValue");
                  double total = 0;
                  for (Object sizeStr : strArray) {
                    total += Double.parseDouble(sizeStr.toString());
                  }
                  cmonLog.debugLog(className, "call", "", "", "Total topic message size = " + total + " bytes.");
                  rspModelList.add(new Graph(2, total));
                } else {
                  ArrayList<Object> strArray = JsonPath.read(responseMap.get(key), "$.timeSeries[*].points[0].value.int64Value");
                  double total = 0;
                  for (Object sizeStr : strArray) {
                    total += Double.parseDouble(sizeStr.toString());
                  }
                  cmonLog.debugLog(className, "call", "", "", "Total topic message operation count = " + total);
                  rspModelList.add(new Graph(4, total));
                }
              }
              // Every pass wraps the same shared graph list and replaces key 1, so the final model
              // holds the graphs from all responses read successfully.
              GenericRestModel model = new GenericRestModel();
              model.setVectorName(project_id);
              model.setGraphList(rspModelList);
              List<GenericRestModel> tmpModelList = new ArrayList<GenericRestModel>();
              tmpModelList.add(model);
              tempDataMap.put(1, tmpModelList);
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
        }
      }
      return tempDataMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", e);
    } finally {
      cmonLog.debugLog(className, "call", "", "", "Going to close executor.");
      this.shutDownExecuter();
    }
    return null;
  }
}
