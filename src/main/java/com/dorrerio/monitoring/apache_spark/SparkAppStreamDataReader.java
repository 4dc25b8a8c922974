/*
 * Parses one JSON object of streaming statistics for an application run and adds each field it
 * contains into a SparkApplicationStreamModel. That model is kept in the caller's map under the
 * application name, with spaces replaced by underscores. A field missing from the response leaves
 * its total unchanged. Each field that is present is parsed and added to the running value, so
 * repeated calls for runs with the same name sum their numbers, including the fields named as
 * averages. The appId argument is not read here. The map is changed in place and returned, and
 * failures are logged with the raw response and rethrown.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class SparkAppStreamDataReader extends AbstarctDataReader {
	
	public SparkAppStreamDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		className = "SparkAppStreamDataReader";
	}
	

	/**
	 * The appStreamMap must be non-null, and the response must be a JSON object rather than an
	 * array, or the cast below fails and is rethrown.
	 */
	public Map<String, SparkApplicationStreamModel> parseExecutorJson(String responce, String appName, String appId, Map<String, SparkApplicationStreamModel> appStreamMap) throws Exception {
		if (cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "parseJobJson", "", "", "method called. Response = " + responce);
		
		try {
			JSONObject jobj = null;
			jobj = (JSONObject) parser.parse(responce);
			// Names that differ only by space versus underscore share one key, so "my app" and
			// "my_app" add into the same model.
			String appNameWithVectorSpeAppILater = appName.replaceAll(" ", "_"); // is appNameWithVectorSpeAppILater represent a single vector we can directly add the value of that vector.
			SparkApplicationStreamModel streamModel = null;
			// The first response for a name creates a model whose totals are all zero, so the
			// additions below start from the raw values.
			if(appStreamMap.get(appNameWithVectorSpeAppILater) == null) {
				streamModel = new SparkApplicationStreamModel();
				appStreamMap.put(appNameWithVectorSpeAppILater, streamModel);
			} else 
				streamModel = appStreamMap.get(appNameWithVectorSpeAppILater);
			
			// avgInputRate is the only field parsed as a double, so decimal input rates are kept.
			if (jobj.get("avgInputRate") != null) {
				streamModel.setAvgInputRate(streamModel.getAvgInputRate() + Double.parseDouble(jobj.get("avgInputRate").toString()));
			} 
			if (jobj.get("avgProcessingTime") != null) {
				// This and every later field use Long.parseLong on the value's text, so a decimal
				// such as "12.5" throws NumberFormatException. Fields handled before that point
				// stay added.
				streamModel.setAvgProcessingTime(streamModel.getAvgProcessingTime() + Long.parseLong(jobj.get("avgProcessingTime").toString()));
			} 
			if (jobj.get("avgSchedulingDelay") != null) {
				streamModel.setAvgSchedulingDelay(streamModel.getAvgSchedulingDelay() + Long.parseLong(jobj.get("avgSchedulingDelay").toString()));
			} 
			if (jobj.get("avgTotalDelay") != null) {
				streamModel.setAvgTotalDelay(streamModel.getAvgTotalDelay() + Long.parseLong(jobj.get("avgTotalDelay").toString()));
			}
			if (jobj.get("batchDuration") != null) {
				streamModel.setBatchDuration(streamModel.getBatchDuration() + Long.parseLong(jobj.get("batchDuration").toString()));
			}
			if (jobj.get("numActiveBatches") != null) {
				streamModel.setNumActiveBatches(streamModel.getNumActiveBatches() + Long.parseLong(jobj.get("numActiveBatches").toString()));
			}
			if (jobj.get("numActiveReceivers") != null) {
				streamModel.setNumActiveReceivers(streamModel.getNumActiveReceivers() + Long.parseLong(jobj.get("numActiveReceivers").toString()));
			}
			if (jobj.get("numInactiveReceivers") != null) {
				streamModel.setNumInactiveReceivers(streamModel.getNumInactiveReceivers() + Long.parseLong(jobj.get("numInactiveReceivers").toString()));
			}
			if (jobj.get("numProcessedRecords") != null) {
				streamModel.setNumProcessedRecords(streamModel.getNumProcessedRecords() + Long.parseLong(jobj.get("numProcessedRecords").toString()));
			}
			if (jobj.get("numReceivedRecords") != null) {
				streamModel.setNumReceivedRecords(streamModel.getNumReceivedRecords() + Long.parseLong(jobj.get("numReceivedRecords").toString()));
			}
			if (jobj.get("numReceivers") != null) {
				streamModel.setNumReceivers(streamModel.getNumReceivers() + Long.parseLong(jobj.get("numReceivers").toString()));
			}
			if (jobj.get("numRetainedCompletedBatches") != null) {
				streamModel.setNumRetainedCompletedBatches(streamModel.getNumRetainedCompletedBatches() + Long.parseLong(jobj.get("numRetainedCompletedBatches").toString()));
			}
			if (jobj.get("numTotalCompletedBatches") != null) {
				streamModel.setNumTotalCompletedBatches(streamModel.getNumTotalCompletedBatches() + Long.parseLong(jobj.get("numTotalCompletedBatches").toString()));
			}
		} catch (Exception e) {
			// Logs the response together with the stack trace before rethrowing, so a caller that
			// stops at the exception still leaves a record of what failed to parse.
			cmonLog.stackTraceLog(className, "parseExecutorJson", "", "", "Caught exception in parsing response = " + responce, e);
			throw e;
		}
		return appStreamMap;
		
	}
}
