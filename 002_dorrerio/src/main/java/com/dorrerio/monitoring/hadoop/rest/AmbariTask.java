/*
 * Fetches JSON from one URL as a Callable task for cm_hadoop_service_stats. When nothing comes
 * back, or the owner reports an event, it logs a Critical event and returns null. Otherwise it
 * tags the object with the host URL.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * Task that fetches a JSON object from a request URL
 */
public class AmbariTask implements Callable<JSONObject>
{
  public String requestURL;
  public String urlWithHost;
  private CmonLog cmonLog;
  private ArrayList<JSONObject> dataList = null;
  private static String className = "AmbariTask";
  private cm_hadoop_service_stats mainObj = null;

  public AmbariTask(String requestURL, String urlWithHost, CmonLog cmonLog, cm_hadoop_service_stats mainObj) {
    this.requestURL = requestURL;
    this.urlWithHost = urlWithHost;
    this.cmonLog = cmonLog;
    this.mainObj = mainObj;
  }
  
  @Override
  public JSONObject call() throws Exception
  {
    JSONObject tempJSONObject = null;
    try {
      tempJSONObject = mainObj.getJSONObjectFromURL(requestURL);
      // An existing event on the owner also causes null to be returned, even when the fetch
      // produced an object.
      if (tempJSONObject == null || mainObj.isEventPresent()) {//Null object return
        //Raise event
        mainObj.logEvent("Critical", mainObj.getEventRespMsg("Unable to get response from url = " + requestURL));
        cmonLog.errorLog(className , "call", "", "", "Unable to get response from url = " + requestURL + " Response = " + tempJSONObject);
        return null;
      }
      // The "URL_Host" key is added only when urlWithHost is non-null.
      if (tempJSONObject != null && urlWithHost != null){
        // add host name to json object
        tempJSONObject.put("URL_Host", urlWithHost);
        //adding it to Common Data List
        if (dataList != null)
          dataList.add(tempJSONObject);
        }
    } catch(Exception e) {
      // Exceptions are logged and not rethrown; the result is then whatever was fetched, or null
      // if the fetch itself threw.
      cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + requestURL, e);
    }
    return tempJSONObject;
  }
}
