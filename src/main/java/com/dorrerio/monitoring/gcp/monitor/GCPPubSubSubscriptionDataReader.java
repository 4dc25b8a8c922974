/*
 * Collects Pub/Sub subscription metrics once per cycle and fills the inherited vectorDataMap,
 * which is cleared at the start. It sends one timeSeries query per configured metric through
 * GCPDataReaderService tasks on the inherited pool, with no metadata attached. It then passes
 * every time series from each non-empty response to pubSubDataParser. The aligner is taken from a
 * top-level perSeriesAligner key in the response rather than from request metadata.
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
public class GCPPubSubSubscriptionDataReader extends GCPAbstarctDataReader {

	private String className = "GCPPubSubSubscriptionDataReader";
	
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
			JSONObject mData = null;
			String perSeriesAligner = null;
			List<GCPDataReaderService> list = new ArrayList<GCPDataReaderService>();

			for (MetricsConfigProp metricDetail : metricDetailList) {
				// The end time is not checked here, so a null from getCurrTimeInZuluForm is placed
				// into the query text as is.
				String serverURL = "https://content-monitoring.googleapis.com/v3/projects/" + GCPProjectID + "/timeSeries?aggregation.crossSeriesReducer=REDUCE_NONE&filter=metric.type=\"" + metricDetail.getUrl() + "\"&aggregation.perSeriesAligner=" + metricDetail.getAlign() + "&interval.endTime=" + getCurrTimeInZuluForm() + "&aggregation.alignmentPeriod=" + intervalInSec + "s";
				list.add(new GCPDataReaderService(serverURL, GCPToken, cmonLog, null));
			}

			if (threadExecuter == null) {
				cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + list.size() + " threads.");
				// At least one thread: with zero configured metrics the pool still gets 1 thread,
				// and invokeAll on the empty list returns no futures.
				threadExecuter = Executors.newFixedThreadPool(Math.max(1, list.size()));
			}
			// invokeAll waits for all tasks; a task that threw surfaces from future.get and ends
			// the cycle with false.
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
					
					// perSeriesAligner stays null until some response carries the key, then keeps
					// that value for later responses that lack it.
					if (jsonObject.get("perSeriesAligner") != null) perSeriesAligner = (String) jsonObject.get("perSeriesAligner");
					
					 if((JSONArray) jsonObject.get("timeSeries") == null) {
					  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
			     	  cmonLog.errorLog(className, "parseAndSetData", "", "", "Timeseries data sample not available.");
			      } else {
					for (Iterator iterator = ((JSONArray) jsonObject.get("timeSeries")).iterator(); iterator.hasNext(); ) {
						JSONObject GCPObject = (JSONObject) iterator.next();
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
