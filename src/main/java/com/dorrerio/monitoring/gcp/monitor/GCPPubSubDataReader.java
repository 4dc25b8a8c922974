/*
 * Collects Pub/Sub metrics for one project once per cycle and fills the inherited vectorDataMap.
 * For each configured metric it builds a timeSeries query with the metric filter, the metric's
 * aligner, the current end time and the interval as alignment period, and wraps it in a
 * GCPDataReaderService. All services run together on the inherited thread pool, and every time
 * series in each response goes to pubSubDataParser. The map is cleared first, so it holds only
 * this cycle's results. The method returns false only when an exception escapes the loop.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*This class call reader service*/
public class GCPPubSubDataReader extends GCPAbstarctDataReader {

	private String className = "GCPPubSubDataReader";
	
	/*
	 * (non-Javadoc)
	 * @see com.dorrerio.monitoring.gcp.monitor.GCPAbstarctDataReader#parseAndSetData(java.lang.String)
	 * Parse the responce
	 */
	@Override
	protected boolean parseAndSetData(String GCPToken) {
		cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called. Stats Type = " + statsType + ", Access Token = ****, Interval = " + interval + " ms, Project ID = " + GCPProjectID);
		try {
			vectorDataMap.clear();
			String serverURL = null;
			JSONObject mData = null;
			String perSeriesAligner = null;
			// One JSONObject instance is created here and passed to every service, with its
			// perSeriesAligner entry overwritten on each loop iteration.
			JSONObject metaData = new JSONObject();
			List<GCPDataReaderService> list = new ArrayList<GCPDataReaderService>();

			for (MetricsConfigProp metricDetail : metricDetailList) {

				/*Setting endtime according to zulu time format*/
				String endTime = getCurrTimeInZuluForm();
				// A metric whose end time cannot be formatted gets no request this cycle; the
				// other metrics still run.
				if (endTime == null) {
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Current time is not generated as expected format");
					continue;
				}
				// REDUCE_NONE keeps each subscription or topic as its own series, and the
				// alignment period uses the interval in seconds.
				serverURL = "https://content-monitoring.googleapis.com/v3/projects/" + GCPProjectID + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + metricDetail.getUrl() + "\"&aggregation.perSeriesAligner=" + metricDetail.getAlign() + "&interval.endTime=" + endTime + "&aggregation.alignmentPeriod=" + intervalInSec + "s";
				
				cmonLog.debugLog(className, "parseAndSetData", "", "", "For metric '" + metricDetail.getUrl() + " BigTable Server URL = " + serverURL);
				/*Adding some metaData information in case of timeseries*/
				metaData.put("perSeriesAligner", metricDetail.getAlign());
				list.add(new GCPDataReaderService(serverURL, GCPToken, cmonLog,metaData));
			}

			// A cycle without requests has nothing to run.
			if (list.isEmpty()) {
				return true;
			}
			// The pool is created once, sized by the request count of the first cycle that has
			// requests, and reused by later cycles.
			if (threadExecuter == null) {
				cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + list.size() + " threads.");
				threadExecuter = Executors.newFixedThreadPool(list.size());
			}
			// invokeAll blocks until every task finishes, so each future is done. A task that
			// threw makes future.get throw, which ends this cycle through the catch below with
			// false.
			List<Future<String>> executorList = threadExecuter.invokeAll(list);
			for (int i = 0; i < executorList.size(); i++) {
				Future<String> future = executorList.get(i);
				if (future.isDone()) {
					String data = future.get();

					if (data == null || data.equals("")) {
						continue;
					}

					cmonLog.debugLog(className, "parseAndSetData", "", "", "Thread Response data = " + data);
					JSONObject jsonObject = getJSONObject(data);
					if (jsonObject == null || jsonObject.isEmpty()) {
						cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + data + " hence excluding this response");
						continue;
					}

					// The aligner is read from the MetaData echoed in each response and carries
					// over to later responses that lack it; a response without MetaData throws and
					// ends the cycle.
					metaData = (JSONObject) jsonObject.get("MetaData");					
					 if (metaData.get("perSeriesAligner") != null) perSeriesAligner = (String) metaData.get("perSeriesAligner");
					
					 if((JSONArray) jsonObject.get("timeSeries") == null) {
					  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
			     	  cmonLog.errorLog(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
			      } else {
					for (Iterator iterator = ((JSONArray) jsonObject.get("timeSeries")).iterator(); iterator.hasNext(); ) {
						JSONObject GCPObject = (JSONObject) iterator.next();
						// The parser's result is ignored, so one bad series is skipped without
						// affecting the others.
						pubSubDataParser.parseAndSetMetricsStats(GCPObject, vectorDataMap, statsType, perSeriesAligner);
					 }
			      }
				}
			}

			return true;

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs for state type =  " + statsType + " ,ProjectID = " + GCPProjectID + " ,Interval = " + interval + " ,GCPToken = ****", ex);
			return false;
		}
	}
}
