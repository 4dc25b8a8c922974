/*
 * Turns a page-group report into AkamaiDataModel entries in the caller's map; the report is a JSON
 * object holding a columnNames array and a data array of rows. Each row is matched to the columns
 * by position: the "Page Group" cell gives the key, and the "MoE (ms)" and "Measurements" cells
 * fill the model. tps is derived from the measurement count and the sampling window in
 * milliseconds. A final "Overall" entry holds the sums across rows, and any missing section or
 * exception is logged as a Critical event and reported by a false return.
 */
package com.dorrerio.monitoring.akamai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AkamaiResponseJsonParser {


  private static String className = "AkamaiResponseJsonParser";
  private CmonLog cmonLog;
  
  private cm_akamai_tx_stats monObj = null;
 
  public AkamaiResponseJsonParser(CmonLog cmonLog, cm_akamai_tx_stats monObj) {
	this.cmonLog = cmonLog;
	this.monObj = monObj;
  }
  
  /* parsing output and filling the model map per page group plus an overall entry */
  public boolean parse(JSONObject jsonObj, HashMap<String, AkamaiDataModel> model, long diffMiliSeconds) {
    if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parse", "", "", "method callled");
    
    try
    {
      if(jsonObj == null || jsonObj.isEmpty()) {
        monObj.logEvent("Critical","Response is not in JSON Object format.");
    	return false;
      }
      
      if(jsonObj.get("columnNames") == null) {
        monObj.logEvent("Critical","Data is not present in response as columnNames arr is not present. ");
        return false;
      }
      
      if(jsonObj.get("data") == null) {
        monObj.logEvent("Critical","Data is not present in response as data arr is not present. ");
        return false;
      }
      
      JSONArray columnNamesArr = (JSONArray) jsonObj.get("columnNames");
          
      //Traversing column names
      ArrayList<String> cols = new ArrayList<String>();
      // Column names are kept in order so each row cell at index i is read against cols.get(i); a
      // row longer than the header throws IndexOutOfBoundsException, which the catch below turns
      // into a false return.
      for(int i = 0; i < columnNamesArr.size(); i++){
    	  cols.add(columnNamesArr.get(i).toString());
      }
      
      JSONArray jsonObjDataArr = (JSONArray) jsonObj.get("data");
      
      double sumOfMOE = 0.0;
      double sumOfMeasurement = 0.0;
      
      for(Iterator iterator = jsonObjDataArr.iterator(); iterator.hasNext();) {
          JSONArray dataArr = (JSONArray) iterator.next();
          
          String pageGroup = null;
          // A fresh model per row, so a row lacking a column keeps that field at 0.0.
          AkamaiDataModel mappedData = new AkamaiDataModel();
          for(int i = 0; i < dataArr.size(); i++) {
        	  if(cols.get(i).equalsIgnoreCase("Page Group")){
        	  	 pageGroup = dataArr.get(i).toString();
        	  }
        	  
        	  if(cols.get(i).equalsIgnoreCase("MoE (ms)")) {
        	  	mappedData.setMoe(Double.parseDouble(dataArr.get(i).toString()));
        	  	sumOfMOE += Double.parseDouble(dataArr.get(i).toString());
        	  }
          
        	  if(cols.get(i).equalsIgnoreCase("Measurements")){
        	  	 mappedData.setMeasurement(Double.parseDouble(dataArr.get(i).toString()));
        	  	 
        	  	// Example: 600 measurements over a 60000 ms window give 600*1000/60000 = 10.0 per
        	  	// second; a zero window yields Infinity or NaN under double division rather than
        	  	// an exception.
        	  	mappedData.setTps((double) (mappedData.getMeasurement() * 1000) / diffMiliSeconds);
        	  	sumOfMeasurement += Double.parseDouble(dataArr.get(i).toString());
        	  }
          }
          
          // Whitespace becomes underscores, so "Home Page" is stored as Home_Page; a row without a
          // Page Group cell leaves pageGroup null, and the resulting exception makes parse return
          // false with earlier rows already in the map.
          model.put(pageGroup.replaceAll("\\s","_"), mappedData);
      }       
      
      //For overall
      AkamaiDataModel mappedData = new AkamaiDataModel();
      mappedData.setMeasurement(sumOfMeasurement);
      mappedData.setMoe(sumOfMOE);
      mappedData.setTps((double)(sumOfMeasurement* 1000)/diffMiliSeconds);
      
      // Put after the rows, so a page group literally named Overall is replaced by the totals.
      model.put("Overall", mappedData);
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parse", "", "", "Model Map = " + model);
      
    } catch(Exception ex) {
    	monObj.logEvent("Critical","Caught exception in parsing Response. Error: " + ex.toString());
        cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + jsonObj, ex);  
        // The map is not rolled back, so callers may still see entries added before the failure.
        return false;
    }
    
    return true;  
  }
}
