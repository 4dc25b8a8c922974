/*
 * Reads a JSON listing of autoscalers grouped by scope under "items" and turns each autoscaler's
 * policy into an HPAGCPModel, keyed by autoscaler name in the caller's map. Scopes without an
 * "autoscalers" entry, and autoscalers lacking a policy or a name, are skipped. Any parse or cast
 * failure is logged with its stack trace and reported as false, but entries added before the
 * failure stay in the map.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HPAGCPJsonParser {
	private CmonLog cmonLog;
	private static String className = "HPAGCPJsonParser";
	
	public HPAGCPJsonParser(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}
	
	/**
	 * Fills the map in place and returns true on success. A later autoscaler with the same name,
	 * even from another scope, replaces the earlier entry.
	 */
	public boolean parse(String output, HashMap<String, HPAGCPModel> autoscalerToModelMap) {
		cmonLog.debugLog(className, "parse", "", "", "method callled, JSON = " + output);
		
		HPAGCPModel model;
		String autoscalerName;
		JSONParser parser;
		JSONObject jsonObject, items, scopeMap;
		JSONArray autoscalers;
		
		try {
			parser = new JSONParser();
			
			jsonObject = (JSONObject)parser.parse(output);
			items = (JSONObject)jsonObject.get("items");
			
			List<String> scopeList = new ArrayList<>();
			// The scope keys are copied into a list first, and each scope value is fetched back
			// from items by that key.
			for(String key : (Set<String>)items.keySet()) {
				scopeList.add(key);
			}
			
			for(Object scopeName : scopeList) {
				scopeMap = (JSONObject)items.get(scopeName);
				
				if(!scopeMap.containsKey("autoscalers"))
					continue;
				
				autoscalers = (JSONArray)((JSONObject)items.get(scopeName)).get("autoscalers");
				for(Object autoscalerObj : autoscalers) {
					JSONObject autoscaler = (JSONObject)autoscalerObj;
						
					if(!autoscaler.containsKey("autoscalingPolicy"))
						continue;
					
					model = null;
					if(!autoscaler.containsKey("name"))
						continue;
					
					autoscalerName = (String)autoscaler.get("name");
					JSONObject autoscalingPolicy = (JSONObject)autoscaler.get("autoscalingPolicy");
					
					// Policy fields that are absent leave the model's 0 defaults; a policy with
					// only maxNumReplicas 5 yields min 0, max 5 and target 0.
					model = new HPAGCPModel();
					// json-simple yields Long for whole numbers and Double otherwise, so the
					// (long) cast needs an integer replica count; a fractional one throws
					// ClassCastException and the whole parse returns false.
					if(autoscalingPolicy.containsKey("maxNumReplicas"))
						model.setMaximum_Replicas((double)(long)autoscalingPolicy.get("maxNumReplicas"));
					if(autoscalingPolicy.containsKey("minNumReplicas"))
						model.setMinimum_Replicas((double)(long)autoscalingPolicy.get("minNumReplicas"));
					if(autoscalingPolicy.containsKey("cpuUtilization")) {
						JSONObject cpuUtilization = (JSONObject)autoscalingPolicy.get("cpuUtilization");
						
						// This cast expects a Double, which json-simple produces for values with a
						// fraction such as 0.6; a whole-number value would arrive as a Long and
						// throw.
						if(cpuUtilization.containsKey("utilizationTarget"))
							model.setTarget_CPU((double)cpuUtilization.get("utilizationTarget"));
					}
					
					cmonLog.debugLog(className, "parse", "", "", "Name = " + autoscalerName + ", Model = " + model);
					autoscalerToModelMap.put(autoscalerName, model);
				}
			}
			
			cmonLog.debugLog(className, "parse", "", "", "Model Map = " + autoscalerToModelMap);
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + output, e);
			return false;
		}
		
		return true;
	}

}
