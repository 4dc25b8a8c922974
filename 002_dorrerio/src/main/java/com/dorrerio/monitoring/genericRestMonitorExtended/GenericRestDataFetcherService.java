/*
 * Fetches one response for the extended REST monitor as a Callable task. It either runs the
 * request URL as a command or sends it as an HTTP request with the supplied token. The raw text is
 * rejected if it is an error or looks empty. Otherwise it is cleaned, converted from XML to JSON
 * when it starts with '<', and passed to the inherited getAndSetData, whose map becomes the task's
 * result. The inherited response field carries the text between these steps, and any failure
 * returns null instead of throwing.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.XML;

public class GenericRestDataFetcherService extends GenericRestDataGenerator implements Callable<HashMap<Integer, List<GenericRestModel>>>{
  private GenericRestConfiguration genericRestConf;
  private String className = "GenericRestDataFetcherService";
  private CmonUtils cmonUtils;
  private String token;
  private String previousVecName;
  private int splittedURLIdx;


  public GenericRestDataFetcherService( int splittedURLIdx,GenericRestConfiguration genericRestConf,
                                       cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj, CmonUtils cmonUtils,
                                       String token, String previousVecName,CmonLog cmonLog, Vector vectorURLObj){
    this.genericRestConf = genericRestConf;
    this.cm_generic_rest_monitor_extended_obj = cm_generic_rest_monitor_extended_obj;
    this.cmonUtils = cmonUtils;
    this.token = token;
    this.previousVecName = previousVecName;
    this.cmonLog = cmonLog;
    this.vectorURLObj = vectorURLObj;
    this.splittedURLIdx = splittedURLIdx;

  }

  //fetches the response and returns the data built by getAndSetData
  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Method called.");
      // The command branch is chosen by the monitor's shared configuration, not by
      // genericRestConf, but the command text still comes from genericRestConf.getRequestUrl().
      if(cm_generic_rest_monitor_extended_obj.configuration.getCommand() != null){
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Going to get response from request command = " + genericRestConf.getRequestUrl());
        
        //run the command
        this.response = cmonUtils.getRunCommandOutput(genericRestConf.getRequestUrl(), null);
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Command Response = " + this.response);
      }else{
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Going to get response from request URL = " + genericRestConf.getRequestUrl());
        // The nanoTime difference is divided by 1,000,000 to log whole milliseconds.
        long s = System.nanoTime();
        this.response = cm_generic_rest_monitor_extended_obj.sendRequestToServer(genericRestConf, token);
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Time Taken in getting the URL response using  sendRequestToServer " + ((System.nanoTime() - s)/1000000));
      }
      

      // Rejected cases are null, a reply starting with "ERROR:" or with the page-not-found text,
      // any reply exactly two characters long such as "{}" or "[]", and any case where the monitor
      // already has an event present. Each one logs a Critical event and yields null.
      if (this.response == null || (this.response.startsWith("ERROR:")) || (this.response.startsWith("message\":\"page not found")) || (this.response.length() == 2) || cm_generic_rest_monitor_extended_obj.isEventPresent()) {
        cm_generic_rest_monitor_extended_obj.logEvent("Critical", cm_generic_rest_monitor_extended_obj.getEventRespMsg("Response is either null or blank. "));
        cmonLog.errorLog(className, "call", "", "", "Response: " + this.response);
        return null;
      }
      
      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Response is not null. Response length = " + this.response.length());
      
      long s = System.currentTimeMillis();
      this.response = removeExtraContent(this.response);		// we are first removing extra content (i.e. control characters)
      long e = System.currentTimeMillis();
      if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Time Taken in removing Extra content from response " + (e-s));	
      
      
      // The test runs on the cleaned, trimmed text, so leading whitespace does not hide an XML
      // root. After conversion, getAndSetData sees JSON either way.
      if(response.startsWith("<")){		// Response is XML Object, convert it to JSON Format
        if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "call", "", "", "Response returned in XML. So going to convert response in json.");
        response = XML.toJSONObject(response).toString();
      }
      
      //Here we are returning the map which will have counter_ table vise data together
	return getAndSetData(cm_generic_rest_monitor_extended_obj, previousVecName, splittedURLIdx, genericRestConf);
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occured = ", ex);
      return null;
    }
  }

  private String removeExtraContent(String str){
    if (cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "removeExtraContent", "", "", "Method called.");
    return str.replaceAll("[^\\x00-\\x7F]", "").replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "").replaceAll("\\p{C}", "").trim();
  }

}
