/*
 * Runs one polling pass for project-level BigQuery metrics against the cloud monitoring timeSeries
 * API. For each enabled metric in metricDetailList it builds a request URL and wraps it, with the
 * access token and the metric's graph metadata, in a GCPDataReaderService. All requests then run
 * together on the shared threadExecuter. Each non-empty JSON response is checked for MetaData and
 * timeSeries, and every series item is handed to bigQueryDataParser, which fills vectorDataMap.
 * The map is cleared at the start of every pass, and the method returns false only when an
 * exception escapes, true otherwise.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GCPBigQueryGlobalDataReader extends GCPAbstarctDataReader {

	String className = "GCPBigQueryGlobalDataReader";

	@Override
	protected boolean parseAndSetData(String GCPAccessToken) {

		cmonLog.debugLog(className, "parseAndSetData", "", "",
				"Method called. Stats Type = " + statsType + ", Interval = "
						+ interval + " ms, Project ID = " + GCPProjectID);

		try {

			// Clearing first keeps vectors from the previous pass out of this one.
			vectorDataMap.clear();

			String BigTableServerUrl = null;
			String serverNames = "";

			JSONObject GCPResponses;
			
			/* Url threads for different requests */
			List<GCPDataReaderService> urlThreads = new ArrayList<GCPDataReaderService>();
			
			
			for(MetricsConfigProp metricsDetails : metricDetailList) {

				// The end time is taken fresh for each metric; if it cannot be built, only that
				// metric is skipped.
				String currTime = getCurrTimeInZuluForm();
				if(currTime == null) {
					cmonLog.errorLog(className, "parseAndSetData", "",  "", "Current time is not generated as expected format");
					continue;
				}

				if(metricsDetails.isDisableGraph()) continue;
				// The alignment period is read as a number of seconds and sent with an "s" suffix,
				// e.g. 60 becomes 60s; if graphMetaData or alignPeriod is absent, the cast or
				// toString throws and the whole pass returns false.
				String pollingInterval = ((JSONObject) metricsDetails.getGrapMetaJSON().get("graphMetaData")).get("alignPeriod").toString();


				// Metrics that want the last sample send an explicit window from
				// componentDataParser.startTime to now, and a missing start time skips the metric;
				// the rest send only an end time.
				if(metricsDetails.isPickLastSample()) {
					if (componentDataParser.startTime == null) {
						cmonLog.errorLog(className, "parseAndSetData", "", "", "Start time is not generated");
						continue;
					}
					BigTableServerUrl = "https://content-monitoring.googleapis.com/v3/projects/" + GCPProjectID
							+ "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + metricsDetails.getUrl()
							+ "\"&aggregation.perSeriesAligner=" + metricsDetails.getAlign()
							+ "&interval.startTime=" + componentDataParser.startTime + "&interval.endTime=" + currTime
							+ "&aggregation.alignmentPeriod=" + pollingInterval + "s";
				} else {
					BigTableServerUrl = "https://content-monitoring.googleapis.com/v3/projects/" + GCPProjectID
							+ "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + metricsDetails.getUrl()
							+ "\"&aggregation.perSeriesAligner=" + metricsDetails.getAlign()
							+ "&interval.endTime=" + currTime + "&aggregation.alignmentPeriod=" + pollingInterval + "s";
				}					


				cmonLog.debugLog(className, "parseAndSetData", "", "", "For metric '"
						+ metricsDetails.getUrl() + " BigTable Server URL = " + BigTableServerUrl);

				if(BigTableServerUrl != null)
					urlThreads.add(new GCPDataReaderService(BigTableServerUrl, GCPAccessToken, cmonLog, metricsDetails.getGrapMetaJSON()));
			}

			// A poll that built no requests has nothing to run.
			if(urlThreads.isEmpty()) return true;

			// The pool is built once, sized by the request count of the first poll that built
			// requests, and later polls reuse it.
			if(threadExecuter == null) {
				cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + urlThreads.size() + " threads.");
				threadExecuter = Executors.newFixedThreadPool(urlThreads.size());
			}

			// invokeAll blocks until every request has finished and returns the futures in the
			// same order as urlThreads.
			List<Future<String>> futureResponses = threadExecuter.invokeAll(urlThreads);

			for(int i=0;i<futureResponses.size();i++){
				Future<String> obj = futureResponses.get(i);
				if(!obj.isDone()) continue;
				// get rethrows a failure from a request thread as an exception, which the outer
				// catch turns into a false result, so the remaining responses are not processed.
				String metricData = obj.get();
				if (metricData == null || metricData.equals("")) continue;

				cmonLog.debugLog(className, "parseAndSetData", "", "", "Thread Response data = " + metricData);

				GCPResponses = getJSONObject(metricData);

				if(GCPResponses == null || GCPResponses.isEmpty()) {
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + metricData + " hence excluding this response" );
					continue;
				}

				/*  Getting perSeriesAligner for aligner*/
				String aligner = null;
				if(GCPResponses.get("perSeriesAligner") != null) {
					aligner = (String) GCPResponses.get("perSeriesAligner");
				}  


				/*Getting metaData for graphName*/
				JSONObject metaData = null;
				if (GCPResponses.get("MetaData") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Graph ID is null ,so continuing this object");
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Graph ID is null ,so continuing this object");
					continue;
				} else {
					metaData = (JSONObject) GCPResponses.get("MetaData");
				}
				// Only the inner graphMetaData object is passed on to the parser.
				metaData = (JSONObject) metaData.get("graphMetaData");


				JSONArray serverArray = null;
				if ((JSONArray) GCPResponses.get("timeSeries") == null) {
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
					continue;
				} else {
					serverArray = (JSONArray) GCPResponses.get("timeSeries");
				}

				for (Iterator iterator = serverArray.iterator(); iterator.hasNext();) {
					JSONObject serverItem = (JSONObject) iterator.next();
					
					/*Collect stats*/
					bigQueryDataParser.parseAndSetMetricsStats(serverItem, vectorDataMap, statsType, metricDetailList, metaData, GCPAccessToken, GCPProjectID, subStatType);
					
				}

			}

		} catch (Exception e) {
			// Vectors already added to vectorDataMap before the failure stay in it.
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs for state type =  " + statsType + " ,ProjectID = " + GCPProjectID
					+ " ,Interval = " + interval, e);
			return false;
		}
		return true;
	}

}
