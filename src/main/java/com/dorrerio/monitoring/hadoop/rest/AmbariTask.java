/*
 * Fetches one JSON document for a single request URL so several fetches can run as parallel
 * Callable tasks. The HTTP work is delegated to the shared cm_hadoop_service_stats object. Each
 * fetched object is tagged with the host URL under "URL_Host", and can also be collected into a
 * list supplied by the caller. Failures are logged rather than thrown, so the task's result is the
 * parsed object or null.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class AmbariTask implements Callable<JSONObject>
{
  public String requestURL;
  public String urlWithHost;
  private CmonLog cmonLog;
  private ArrayList<JSONObject> dataList = null;
  private static String className = "AmbariTask";
  private cm_hadoop_service_stats mainObj=null;
	
  public AmbariTask(String requestURL, String urlWithHost, CmonLog cmonLog, 
      cm_hadoop_service_stats mainObj)
  {
    super();
    this.requestURL = requestURL;
    this.urlWithHost = urlWithHost;
    this.cmonLog = cmonLog;
    this.mainObj = mainObj;
  }

  public AmbariTask(String requestURL, String urlWithHost, CmonLog cmonLog,
      ArrayList<JSONObject> dataList, cm_hadoop_service_stats mainObj)
  {
    super();
    this.requestURL = requestURL;
    this.urlWithHost = urlWithHost;
    this.cmonLog = cmonLog;
    this.dataList = dataList;
    this.mainObj = mainObj;
  }

  public AmbariTask(String requestURL, String urlWithHost, CmonLog cmonLog,
      String value, cm_hadoop_service_stats mainObj)
  {
    super();
    this.requestURL = requestURL;
    this.urlWithHost = urlWithHost;
    this.cmonLog = cmonLog;
    this.mainObj = mainObj;
  }
  
  @Override
  public JSONObject call() throws Exception
  {
    JSONObject jsonObject = null;
    
    try
    {
      // A null result, or any exception from the fetch or the tagging, makes the task return null
      // or an untagged object. The object is added to dataList only when it is non-null,
      // urlWithHost is set and a list was passed in, so the list holds only tagged results.
      jsonObject = mainObj.getJSONObjectFromURL(requestURL);
      
      if (jsonObject != null && urlWithHost != null) 
      {
        jsonObject.put("URL_Host", urlWithHost);

        if (dataList != null)
          this.dataList.add(jsonObject);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + requestURL, e);
    }
    return jsonObject;
  }

}
