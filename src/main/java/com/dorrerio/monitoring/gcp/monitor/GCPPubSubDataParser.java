/*
 * Turns one time-series JSON object from a Pub/Sub monitoring response into metric values stored
 * on a per-vector model in a map owned by the caller. parseAndSetMetricsStats reads the resource
 * and metric labels and builds a vector key from the project id plus the subscription id (with the
 * operation type when present) or the topic id. It then reuses the map's model for that key, or
 * creates one through getModelObjectRefrence, and sets the metric name from the last path segment
 * of the metric type. Each point's value is passed with the aligner to the model, and the model is
 * put into the map only after every point has been read.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*This class parses Pub/Sub time series data and sets the metric values in the vector models */
public class GCPPubSubDataParser {
	CmonLog cmonLog = null;
	private String className = "GCPPubSubDataReader";
	/**
	 * Join text between the project id and the subscription or topic id in the vector key; the
	 * constructor overwrites this default.
	 */
	String strVectorSeparator = "_";
	
	public GCPPubSubDataParser(CmonLog cmonLog, String strVectorSeparator) {
		this.cmonLog = cmonLog;
		this.strVectorSeparator = strVectorSeparator;
	}

	/**
	 * Returns a new model for "pubsub_subscription" or "pubsub_topic" (any case). Any
	 * other stats type gives null.
	 */
	public GCPModel getModelObjectRefrence(String statsType) {
		// Each call builds a fresh model, so callers that need one instance per vector must store
		// the result themselves.
		if(statsType.equalsIgnoreCase("pubsub_subscription")) {
			return new GCPPubSubSubscriptionModel();
		} else if (statsType.equalsIgnoreCase("pubsub_topic")) {
			return new GCPPubSubTopicModel();
		}
		return null;
	}

	/**
	 * Returns true only when the series was turned into a vector key and all its points were set
	 * on a model that is now in vectorDataMap. Any exception, such as a failed cast, a missing
	 * nested object or an unparsable number, is caught below and gives false.
	 */
	public boolean parseAndSetMetricsStats(JSONObject timeSeries, HashMap<String, GCPModel> vectorDataMap, String statsType, String perSeriesAligner) {
		String result = "";
		String vectorName = null;
		cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Responce json  = "+timeSeries+
				" Statstype = "+statsType+" ,perSeriesAligner = "+perSeriesAligner);
		try {
			// Both resource and its labels are required; metric labels may be absent and only
			// change how the subscription key is built.
			if (timeSeries.get("resource") == null) {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Resource object is null for timeseries Object = " + timeSeries);
				return false;
			}
			JSONObject resource = (JSONObject) timeSeries.get("resource");
			JSONObject metric = (JSONObject) timeSeries.get("metric");			
			JSONObject resourceLabels = (JSONObject) resource.get("labels");
			JSONObject metricLabels = (JSONObject) metric.get("labels");

			if (! resourceLabels.containsKey("project_id")) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " project_id is null for label object = " + resourceLabels);
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "project_id is null for label object = " + resourceLabels);
				return false;
			}

			// A missing operation_type is only logged here; it just shortens the subscription key
			// below.
			if(metricLabels != null) {
				if(metricLabels.get("operation_type") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "operation_type is null for label object = " + metricLabels);
				}
			}

			// Topic series skip this check, so a missing topic_id is concatenated as the text
			// "null" into the key.
			if (! resourceLabels.containsKey("subscription_id") && statsType.equalsIgnoreCase("pubsub_subscription")) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "subscription_id is null for label object = " + resourceLabels);
				cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "subscription_id is null for label object = " + resourceLabels);
				return false;
			}

			// Example: project_id "p1", subscription_id "s1", operation_type "ack" and separator
			// "-" give "p1-s1_ack"; without operation_type the key is "p1-s1". The operation type
			// is always joined with "_", not the configured separator.
			if (statsType.equalsIgnoreCase("pubsub_subscription")) {
				if(metricLabels != null) {
					if(metricLabels.get("operation_type") != null)
						vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("subscription_id") + "_" + metricLabels.get("operation_type");
					else 
						vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("subscription_id");
				} else {
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("subscription_id");
				}
			} else {
				vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("topic_id");
			}

			if (vectorName.equalsIgnoreCase("")) {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Not discovered vector name for Json object = " + timeSeries + " for stats type = " + statsType + ". Ignoring it");
				return false;
			}
			cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "state type = " + statsType + ",Vector Name = " + vectorName + " ,metric object = " + timeSeries);

			/*Get data collector object if it is aready avaliable in map otherwise get instance of object*/
			GCPModel model = null;
			// Reusing the stored model lets several metrics and responses for the same vector
			// accumulate on one model within a cycle.
			if (vectorDataMap.get(vectorName) == null) {
				if(getModelObjectRefrence(statsType) != null)
					model = getModelObjectRefrence(statsType);				
			} else {
				model = vectorDataMap.get(vectorName);
			}

			
			/*Set metrics value in model*/
			if (metric.get("type") == null) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "'Type' is null in metric object = " + metric);
				return false;
			}
			String metricType = (String) metric.get("type").toString();
			// Keeps only the text after the last "/", so a type "a/b/c" gives the metric name "c".
			model.setMetricsName(metricType.substring(metricType.lastIndexOf("/") + 1, metricType.length()));
			cmonLog.debugLog(className, "parseAndSetpubSubStats", "", "", "Metric Name : " + model.getMetricsName());
			//Fetch point object and set value into using model's setMetricValue
			if (timeSeries.get("points") == null) {
				cmonLog.errorLog(className, "parseAndSetpubSubStats", "", "", "'point' object is null in timeSeries object = " + timeSeries);
			}
			 // Points are read in array order, and each one calls setMetricValue. int64Value and
			 // doubleValue are parsed from their string form, and for distributions only the mean
			 // is used; a point carrying several of these keys sets the value once per key.
			 for (Iterator iterator = ((JSONArray) timeSeries.get("points")).iterator(); iterator.hasNext(); ) {
					JSONObject point = (JSONObject) iterator.next();
					JSONObject pointValue = (JSONObject) point.get("value");
					if(pointValue.get("int64Value") != null)
						model.setMetricValue(model.getMetricsName(), Double.parseDouble(pointValue.get("int64Value").toString()),perSeriesAligner);
					
					if(pointValue.get("doubleValue") != null)
						model.setMetricValue(model.getMetricsName(), Double.parseDouble(pointValue.get("doubleValue").toString()),perSeriesAligner);	
					
					if(pointValue.get("distributionValue") != null) {
						JSONObject distributionValue = (JSONObject) pointValue.get("distributionValue");
						if(distributionValue.get("mean") != null) {
							model.setMetricValue(model.getMetricsName(), Double.parseDouble(distributionValue.get("mean").toString()),perSeriesAligner);
						}
					}
				}
			/* putting vector name and data collector object in map */
			vectorDataMap.put(vectorName, model);
			cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vectorDataMap);
			return true;
		} catch (Exception e) {
			// Any failure leaves the map without a newly created model for this series.
			cmonLog.stackTraceLog(className, "parseAndSetContainerStats", "", "", "Exception occurs - ", e);
			return false;
		}
	}
}
