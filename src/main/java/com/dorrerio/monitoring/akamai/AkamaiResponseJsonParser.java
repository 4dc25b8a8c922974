/*
 * Turns an mPulse page-group reply into per-group metrics. The columnNames array gives the meaning
 * of each position in the rows of the data array, and each row becomes one AkamaiDataModel keyed
 * by its page group. MoE and measurement values are also summed into an extra entry under
 * "Overall". parse fills the caller's map and returns true, or returns false when the object or
 * either array is missing or any exception is raised.
 */
package com.dorrerio.monitoring.akamai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AkamaiResponseJsonParser {
	private CmonLog cmonLog;
	private static String className = "AkamaiResponseJsonParser";
	
	public AkamaiResponseJsonParser(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}
	
	public boolean parse(JSONObject jsonObject, HashMap<String, AkamaiDataModel> modelMap, long trailingSeconds) {
		cmonLog.debugLog(className, "parse", "", "", "method callled, JSON = " + jsonObject);
		
		try {
			if (jsonObject == null) {
			  cmonLog.debugLogAlways(className, "parse", "", "", "Akamai JSON Object is = " + jsonObject);
				cmonLog.errorLog(className, "parse", "", "", "Akamai JSON Object is = " + jsonObject);
				return false;
			}
			
			if(jsonObject.get("columnNames") == null) {
			  cmonLog.debugLogAlways(className, "parse", "", "", "columnNames array is not present in = " + jsonObject);
				cmonLog.errorLog(className, "parse", "", "", "columnNames array is not present in = " + jsonObject);
				return false;
			}
			
			JSONArray colNamesArray = (JSONArray) jsonObject.get("columnNames");
			
			ArrayList<String> columnList = new ArrayList<String>();
			for(int i=0;i<colNamesArray.size();i++) {
				columnList.add(colNamesArray.get(i).toString());
			}
			
			if(jsonObject.get("data") == null) {
			  cmonLog.debugLogAlways(className, "parse", "", "", "data array is not present in = " + jsonObject);
				cmonLog.errorLog(className, "parse", "", "", "data array is not present in = " + jsonObject);
				return false;
			}
			
			JSONArray dataArray = (JSONArray)jsonObject.get("data");
			
			Iterator<JSONArray> loopItr = dataArray.iterator();
			
			double totalMoe = 0.0, totalMeasurements = 0.0;
			
			while(loopItr.hasNext()) {
				String pageGroup = null;
				JSONArray valueArray = loopItr.next();
				AkamaiDataModel model = new AkamaiDataModel();
				for(int i=0;i<valueArray.size();i++) {
					// Columns are matched by name ignoring case, so their order in the reply does
					// not matter. A row longer than columnNames throws, and parse then returns
					// false.
					if(columnList.get(i).equalsIgnoreCase("Page Group")) {
						pageGroup = valueArray.get(i).toString();
					}
					if(columnList.get(i).equalsIgnoreCase("MoE (ms)")) {
						model.setMoe(Double.parseDouble(valueArray.get(i).toString()));
						totalMoe += Double.parseDouble(valueArray.get(i).toString());
					}

					if(columnList.get(i).equalsIgnoreCase("Measurements")) {
						model.setMeasurement(Double.parseDouble(valueArray.get(i).toString()));
					  // Transactions per second are measurements times 1000 divided by the window,
					  // so 30 measurements over 60 seconds give 500. The arithmetic is in double,
					  // so a window of 0 yields Infinity or NaN rather than an exception.
					  model.setTps( ((model.getMeasurement()* 1000d)/ trailingSeconds));
						totalMeasurements += Double.parseDouble(valueArray.get(i).toString());
					}
				}
				
				// Whitespace becomes underscores, so "Home Page" is stored as Home_Page. A
				// repeated group overwrites the earlier entry, and a row with no Page Group value
				// throws here while earlier rows stay in the map.
				modelMap.put(pageGroup.replaceAll("\\s", "_"), model);
			}
			
			AkamaiDataModel overAllModel = new AkamaiDataModel(); 
			
			overAllModel.setMeasurement(totalMeasurements);
			overAllModel.setMoe(totalMoe);
			overAllModel.setTps(((totalMeasurements * 1000d) / trailingSeconds));
			modelMap.put("Overall", overAllModel);
			
			cmonLog.debugLog(className, "parse", "", "", "Model Map = " + modelMap);
			
			return true;
		} catch(Exception ex) {
			cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + jsonObject, ex);
		}
		return false;
	}
}
