/*
 * Callable that fetches one Prometheus URL through the monitor and parses the body as a JSON
 * object. It attaches the metric configuration under the key "config" and appends the object to a
 * list shared with its creator. It returns true only when a non-empty response parses and is
 * added. An empty response or a parse failure returns false and adds nothing. SetJsonResponseList
 * must be called before call(), because call() writes into that list.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrometheusDataReaderService implements Callable<Boolean>
{
  private String className = "PrometheusDataReaderService";
  private String                   url;
  private cm_prometheus_monitor cm_prometheus_monitor_ref;
  private JSONObject metricConfig = null;
  private ArrayList<JSONObject> jsonResponseList = null;
  private CmonLog cmonLog = null;
  
  /**
   * Must be set before call() runs; the list belongs to the caller, which reads the parsed
   * responses after the tasks finish.
   */
  void SetJsonResponseList(ArrayList<JSONObject> jsonResponseList) 
  {
    this.jsonResponseList = jsonResponseList;
  }
  
  PrometheusDataReaderService(String url, cm_prometheus_monitor cm_prometheus_monitor_ref,JSONObject metricConfig, CmonLog cmonLog) 
  {
    this.url                       = url;
    this.cm_prometheus_monitor_ref = cm_prometheus_monitor_ref;
    this.metricConfig              = metricConfig;
    this.cmonLog                   = cmonLog;
  }
  
  @Override
  public Boolean call() throws Exception
  {
    // Timing covers only the server request; startTime is reset before parsing so the two debug
    // timings are measured separately.
    long startTime = System.currentTimeMillis();
   
    String responseFromServer = cm_prometheus_monitor_ref.sendRequestToServer(url);

    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog( className, "call", "", "", "Time taken (" + (System.currentTimeMillis() - startTime) + " ms) to get Response from Prometheus Server for URL (" + url + ")");
   
    // An empty body counts as a failed fetch, and no parse is tried.
    if(!responseFromServer.equals("")) 
    {
      //json parser for response parsing
      JSONParser parser = new JSONParser();
      JSONObject jsonObject;
      try 
      {
        startTime = System.currentTimeMillis();

        jsonObject = (JSONObject) parser.parse(responseFromServer);//convert response in json object
        
        // Adding the configuration to the response object lets whoever reads the list match each
        // response to its metric configuration.
        jsonObject.put("config", metricConfig);
        
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "call", "", "", "Time taken ("+(System.currentTimeMillis() - startTime)+" ms) to get convert String Response to JSONObject for URL ("+url+")");
     
        // Reached only after a successful parse, so the list never holds a partially built entry.
        jsonResponseList.add(jsonObject);

        return true;
      } 
      catch (Exception e) 
      {
        //a response that cannot be converted to a jsonObject is excluded
        return false;
      }
    } 
    else 
    {
      return false;
    }
  }  
}
