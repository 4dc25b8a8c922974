/*
 * Parses a JSON array of Spark job entries for one application run and folds each entry into the
 * caller's map of per-job aggregates, keyed by the application name plus a cleaned job name. Each
 * entry records the run id and adds one to the total count. It adds one to the success, running or
 * failed counter according to its status. When both timestamps are present it adds the elapsed
 * milliseconds. The map is changed in place and returned, so calls made over several runs
 * accumulate into the same models. Any failure is logged with the raw response and rethrown.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.Date;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * @name SparkAppJobsProcessDataReader
 * 
 * @description This class is use to handle responce of request for getting JOBS data of application.
 *
 *
 */
public class SparkAppJobsProcessDataReader extends AbstarctDataReader {
	
	
	/**
	 * The className set here is the tag passed to every cmonLog call made by this reader.
	 */
	public SparkAppJobsProcessDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		className = "SparkAppJobsProcessDataReader";
	}

	public Map<String, SparkApplicationJobModel> parseJobJson(String responce, String appName, String appId, Map<String, SparkApplicationJobModel> jobMap) throws Exception {
		if (cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLog(className, "parseJobJson", "", "", "method called. Response = " + responce);
		
		try {
			JSONObject jobj = null;
			JSONArray jsonarray = (JSONArray) parser.parse(responce);
			for (int count = 0; count < jsonarray.size(); count++) {
				jobj = (JSONObject) jsonarray.get(count);
				String vector = null;
				// A missing "name" throws NullPointerException, which the catch below logs and
				// rethrows; entries earlier in the array have already been added to the map.
				String name = jobj.get("name").toString(); 
				// The ">" separates the application from the job, so the job name's own ">"
				// characters are replaced, along with spaces and ":". For example, app "My App"
				// and job "count at A.scala:10" give "My_App>count_at_A.scala_10".
				vector = appName.replaceAll(" ", "_") + ">" + name.replaceAll(" ", "_").replaceAll(">", "_").replaceAll(":", "_"); //If job name have ">" replace with "_"
				SparkApplicationJobModel jobModel = null;
				if(jobMap.get(vector) == null) {
					jobModel = new SparkApplicationJobModel();
					jobModel.setVector(vector);
					jobMap.put(vector, jobModel);
				} else 
					jobModel = jobMap.get(vector);
				
				jobModel.getTotalAppId().add(appId);
				jobModel.setTotalCount(jobModel.getTotalCount() + 1);
				
				// A status other than these three, or no status at all, raises only the total
				// count.
				if (jobj.get("status") != null) {
					String status = jobj.get("status").toString();
					if (status.equalsIgnoreCase("SUCCEEDED")) {
						jobModel.setSuccessCount(jobModel.getSuccessCount() + 1);
					} else if (status.equalsIgnoreCase("Running")) {
						jobModel.setRunningCount(jobModel.getRunningCount() + 1);
					} else if (status.equalsIgnoreCase("failed")) {
						jobModel.setFailCount(jobModel.getFailCount() + 1);
					}
				}
				
				// Durations are summed rather than averaged, and an entry counts only when both
				// times parse with the shared destFormat.
				if ((jobj.get("submissionTime") != null) && (jobj.get("completionTime") != null)) {
					String startTime = jobj.get("submissionTime").toString();
					String endTime = jobj.get("completionTime").toString();
					Date sTime = cm_apache_spark_rest_monitor.destFormat.parse(startTime);
					Date eTime = cm_apache_spark_rest_monitor.destFormat.parse(endTime);
					Long durationMilli = eTime.getTime() - sTime.getTime();
					jobModel.setDuration(jobModel.getDuration() + durationMilli);
				}
			}
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseJobJson", "", "", "Caught exception in parsing response = " + responce, e);
			// The caller receives the exception, and the map may already hold part of this
			// response.
			throw e;
		} 
		return jobMap;
	}

}
