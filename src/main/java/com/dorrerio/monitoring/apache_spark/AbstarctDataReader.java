/*
 * Base for the Spark JSON readers: holds the logger, the class name written into log entries and a
 * shared JSON parser. parseAppData folds an application list into models keyed by name, so runs
 * with the same name share one model, collect every id and add up their durations.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AbstarctDataReader {
	/**
	 * parseAppData reads this without a check, so a subclass constructor must set it first.
	 */
	protected CmonLog cmonLog = null;
	protected String className = "AbstarctDataReader";
	
	//To parse the json data
	protected JSONParser parser = new JSONParser();
	public void parseAppData(String response, Map<String, SparkApplicationModel> applications)  throws Exception {
		if (cmonLog.debugLevel >= 1) {
			cmonLog.debugLog(className, "parseAppData", "", "", "method called.");
		}
		if (cmonLog.debugLevel >= 3) {
			cmonLog.debugLog(className, "parseAppData", "", "", "Response = " + response);
		}
		
		JSONArray apps;
		try {
			apps = (JSONArray) parser.parse(response);
			for(int i=0;i<apps.size();i++) {
				JSONObject app = (JSONObject)apps.get(i);
				// A missing id or name throws here and is logged and rethrown; apps processed
				// earlier stay in the map.
				String id = app.get("id").toString();
				String name = app.get("name").toString();
				String applicationName = name;
				SparkApplicationModel model = null;
				if(applications.get(applicationName) == null) {
					//for first time add the model and its name
					model = new SparkApplicationModel();
					model.setApplicationName(applicationName);
					applications.put(applicationName, model);
				} else {
					model = applications.get(applicationName);
				}
				// add the app id to get the jobs
				model.getAppIdList().add(id);
				
				JSONArray attempts = (JSONArray)app.get("attempts");
				// Only the first attempt's duration counts; an app whose attempts array is empty
				// adds nothing.
				if(attempts.size() > 0) {
					JSONObject obj = (JSONObject)attempts.get(0);
					long duration = Long.parseLong(obj.get("duration").toString());
					model.setDuration(model.getDuration()+duration);	
				}
				
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAppData", "", "", "Caught exception in parsing response = " + response, e);
			throw e;
		}
	
		
	}
}
