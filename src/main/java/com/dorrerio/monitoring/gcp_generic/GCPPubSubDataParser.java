/*
 * Reads three Pub/Sub metric time series for the configured project from a monitoring timeSeries
 * endpoint and stores four values as one GCPDataModel row under the project ID. The calls run one
 * after another. A null response, or a timeSeries array that is absent or empty, in any of them
 * ends the run with false. The row order is message-size series count, mean message size,
 * pull-request series count and summed send operations.
 */
package com.dorrerio.monitoring.gcp_generic;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPPubSubDataParser extends GenericGCPDataGenerator {

  private String className = "GCPPubSubDataParser";
  /**
   * 
   *  parseAndSetData parse Data and set Map of ProjectId and vector Data
   */
  @Override
  protected boolean parseAndSetData() {

    cmonLog.debugLog(className, "parseAndSetData", "", "", "Method Called.");
    JSONArray arrTimeSeries;
    JSONObject timeSeriesObj, valueObj, pointObj, responseJsonObj;
    GCPDataModel gcpModel;
    
    try {

      // Cleared first so that a failed run leaves no row from an earlier one.
      vectorDataMap.clear();
      // One timestamp is shared by all three URLs so that their intervals end at the same instant.
      String crrTime = getCurrTimeInZuluForm();
      String[] pubSubURL = new String[] {"https://content-monitoring.googleapis.com/v3/projects/" + config.getProjectID() + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"pubsub.googleapis.com/topic/message_sizes\"&aggregation.perSeriesAligner=ALIGN_PERCENTILE_50&interval.endTime=" + crrTime + "&aggregation.alignmentPeriod=180s",   // alignment period
                                         "https://content-monitoring.googleapis.com/v3/projects/" + config.getProjectID() + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"pubsub.googleapis.com/subscription/pull_request_count\"&aggregation.perSeriesAligner=ALIGN_RATE&interval.endTime=" + crrTime + "&aggregation.alignmentPeriod=180s",   // alignment period
                                         "https://content-monitoring.googleapis.com/v3/projects/" + config.getProjectID() + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"pubsub.googleapis.com/topic/send_message_operation_count\"&aggregation.perSeriesAligner=ALIGN_SUM&interval.endTime=" + crrTime + "&aggregation.alignmentPeriod=720s"};  // alignment period
      
      gcpModel = new GCPDataModel();

      for(int i = 0; i < pubSubURL.length; i++) {

        responseJsonObj = getJSONdata(pubSubURL[i]);
        
        if(responseJsonObj == null)
          return false;

        cmonLog.debugLog(className, "parseAndSetData", "", "", "URL = " + pubSubURL[i] + ", Response = " + responseJsonObj);

        arrTimeSeries = null;
        if(responseJsonObj.get("timeSeries") != null) {

          arrTimeSeries = (JSONArray) responseJsonObj.get("timeSeries");
        }

        if(arrTimeSeries == null || arrTimeSeries.size() < 1) {

          cmonLog.errorLog(className, "parseAndSetData", "", "", "timeSeries is null or size is 0 for URL [" + pubSubURL[i] + "], Response = " + responseJsonObj);
          return false;
        }

        // Only the number of pull-request series is recorded; their points are not read.
        if(i == 1) { // PullRequestCount
          gcpModel.addGraphValue(arrTimeSeries.size());
          continue;
        }

        long totalVal = 0;
        double totalPercentile = 0;

        for(Object obj : arrTimeSeries) {

          timeSeriesObj = (JSONObject) obj;
          JSONArray pointsArray = ((JSONArray) timeSeriesObj.get("points"));

          if(pointsArray == null || pointsArray.size() < 1) {

            cmonLog.errorLog(className, "parseAndSetData", "", "", "Points JSON Array is null or size is 0 for JSON obj = " + timeSeriesObj);
            continue;
          }

          // Only the first point of each series is read.
          pointObj = (JSONObject) pointsArray.get(0);
          if(pointObj.get("value") != null) {

            valueObj = (JSONObject) pointObj.get("value");
            
            //Put Data for percentileMessageSize
            if(i == 0) { // PercentileMessageSize

              if(valueObj.get("doubleValue") != null) {

                totalPercentile += Double.parseDouble(valueObj.get("doubleValue").toString());
              }
            }
            else { // SendMessageOpCount

              if(valueObj.get("int64Value") != null) {

                // Each int64Value string is parsed and summed as a long, e.g. "40" and "2" give
                // 42.
                totalVal += Long.parseLong(valueObj.get("int64Value").toString());
              }
            }
          }
          else {
            cmonLog.errorLog(className, "parseAndSetData", "", "", "value is null in Point obj = " + pointObj);
          }
        }
        
        if(i == 2) // SendMessageOpCount
          gcpModel.addGraphValue(totalVal);
        else if(i == 0){ // PercentileMessageSize
          
          gcpModel.addGraphValue(arrTimeSeries.size());
          // Divides by every series, including those skipped for missing points or values; e.g.
          // three series with 100, 200 and no points give 300 / 3 = 100. The size is at least 1
          // here, because an empty array already returned false.
          gcpModel.addGraphValue((double)(totalPercentile / arrTimeSeries.size()));
        }
      }
      vectorDataMap.put(config.getProjectID(), gcpModel);

      return true;
    }
    catch(Exception ex) {

      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.", ex);
    }
    return false;
  }
}
