/*
 * Reader for every exporter type that the factory does not send to a specialised reader.
 * metricURLParse must run after initialize and before parseAndSetData. It builds the standard
 * query URL, an optional map from custom monitoring id to URL, the metric info cache, and the
 * parser that uses that cache. Each parseAndSetData call starts a new vectorDataMap and queries
 * the standard URL first, where a failure ends the cycle with false. It then queries each custom
 * URL, skipping any that fail. Every element of each result array goes to the parser.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

//Reads metric data of extended exporters from the standard and custom metric URLs

public class PrometheusExtendedExportersDataReader extends PrometheusDataReader implements PrometheusConstants
{
  private static String           className     = "PrometheusExtendedExportersDataReader";
  
  /**
   * Built once in metricURLParse from the configuration's metric JSON array and shared with the
   * parser, so lookups by metric name reuse one cache across cycles.
   */
  PrometheusMemorizer<String, JSONObject> metricInfoCache = null;

  private String standardURL  = null;
  /**
   * Keys are custom monitoring ids and values are query URLs; the map may be null when no custom
   * URLs are configured.
   */
  private HashMap<String, String> customURLMap = null;
  

  PrometheusExtendedExportersDataParser exporterParser = null;

  @Override
  protected boolean metricURLParse()
  {
    try
    {
      // Uses configFileParser, which initialize creates only for non-summary exporter types, so
      // initialize must have run first.
      PrometheusExtendedURLGenerator urlParse = new PrometheusExtendedURLGenerator(proConfiguration, configFileParser.getMetricConfigList(), configFileParser.getProVectorPropList(), this.cmonLog);
      
      if (!urlParse.loadMetricURL())
      {
        cmonLog.errorLog(className, "metricURLParse", "", "", "Unable to load metric URL for Prometheus [exporter = " + proConfiguration.getExporterType() + ", base URL = " + proConfiguration.getBaseRequestURL() + "]");
        // A false return leaves exporterParser unset, so parseAndSetData must not run after this
        // failure.
        return false;
      }
     
      standardURL = urlParse.getStandardMetricURL();
       
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "metricURLParse", "", "", "Standard URL = " + standardURL + ", for Prometheus [exporter = " + proConfiguration.getExporterType() + ", base URL = " + proConfiguration.getBaseRequestURL() + "]");

      customURLMap = urlParse.getCustomURLMap();

      if (customURLMap != null)
      {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "metricURLParse", "", "", "Custom URL(s) = " + customURLMap.values() + ", for Prometheus [exporter = " + proConfiguration.getExporterType() + ", base URL = " + proConfiguration.getBaseRequestURL() + "]");
      }   
      
      PrometheusComputeMetricJSONInfo jsonFetch = new PrometheusComputeMetricJSONInfo(configFileParser.getMetricConfigJSONArray());
      
      metricInfoCache = new PrometheusMemorizer<String, JSONObject>(jsonFetch);
      
      exporterParser = new PrometheusExtendedExportersDataParser(this.cmonLog, configFileParser.getMetricConfigList(), configFileParser.getProVectorPropList(), metricInfoCache);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occured at making URL for Prometheus [exporter = " + proConfiguration.getExporterType() + ", base URL = " + proConfiguration.getBaseRequestURL() + "]", e);
      return false;
    }

    return true;
  }
   
  @Override
  protected boolean parseAndSetData()
  {
    try
    {
      // A new map each cycle means that vectors missing from this response are absent from the
      // output, and generateMetricData can then report them for deletion.
      vectorDataMap = new HashMap<>();  //vector map
  
      // The standard URL is queried first because custom results can only add to vectors it
      // created.
      JSONArray jsonArray = getAndParseData(standardURL);

      if (jsonArray == null) 
      {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Unable to parse standard URL = " + standardURL);
        return false;
      }
      
      for (Object jsonObject : jsonArray)
      {
        JSONObject jsonRespObj = (JSONObject) jsonObject;
        // A null customMonitoringId marks these as standard elements, which may create new
        // vectors.
        exporterParser.parseAndSetExporterMetrics(jsonRespObj, vectorDataMap, prevVectorDataMap, proConfiguration, null);
      }
      
      if (customURLMap != null)
      {
        Map.Entry entry = null;
        
        for (Iterator<Map.Entry<String, String>> it = customURLMap.entrySet().iterator(); it.hasNext(); )
        {   
          entry = it.next();
          
          // Each custom URL is independent: a failed fetch is logged and skipped, and the cycle
          // still returns true.
          jsonArray = getAndParseData((String) entry.getValue());
          
          if (jsonArray == null) 
          {
            cmonLog.errorLog(className, "parseAndSetData", "", "", "Unable to parse custom URL = " + (String)entry.getValue());
            continue;
          }
          
          for (Object jsonObject : jsonArray)
          {
            JSONObject jsonRespObj = (JSONObject) jsonObject;
            // The entry key is passed as customMonitoringId, so it names the metric for series
            // without __name__ and stops new vectors from being created.
            exporterParser.parseAndSetExporterMetrics(jsonRespObj, vectorDataMap, prevVectorDataMap, proConfiguration, (String)entry.getKey());
          }
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Unable to parse URL.", e);
      return false;
    }

    return true;
  }

  //Return JSONArray if got success from query response
  private JSONArray getAndParseData(String url)
  {
    // Returns the result array of a Prometheus API response when status is "success" and the array
    // is non-empty. In every other case it logs and returns null, so an empty standard result
    // fails the whole cycle.
    long startTime = System.currentTimeMillis();

    String responseFromServer = monitor.sendRequestToServer(url);

    if(responseFromServer == null || responseFromServer.equals(""))
    {
      cmonLog.errorLog(className,"getAndParseData", "", "", "Error to get Response from URL = " + url);
      return null;
    }
    
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndParseData", "", "", "Prometheus URL [" + url + "] Response = " + responseFromServer);

    //convert json object from response
    JSONObject jsonObject = monitor.getJSONObject(responseFromServer);  //convert response in json object
    
    // An empty object is treated like a failed conversion, since it cannot have a status field.
    if(jsonObject == null || jsonObject.isEmpty())
    {
      cmonLog.errorLog(className,"getAndParseData", "", "", "Error in converting response in json hence excluding this response");
      return null;
    }
     
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndParseData", "", "", "Time taken (" + (System.currentTimeMillis() - startTime) + " ms) to get Response from Prometheus Server and convert it to JSONObject.");

    String resultStatus = (String) jsonObject.get("status");
       
    if((resultStatus != null) && (resultStatus.equalsIgnoreCase("success")))
    {
      // A success response without data or result throws here; parseAndSetData catches the
      // exception and reports the cycle as failed.
      JSONObject data = (JSONObject) jsonObject.get("data");  
      //extract result from data object  
      JSONArray result = (JSONArray) data.get("result");  
       
      if (result.size() < 1)
      {
        cmonLog.errorLog(className, "getAndParseData", "", "", "result JsonArray is blank for URL = " + url);
        return null;
      }
 
      return result;
    }
    else
    {
      cmonLog.errorLog(className, "getAndParseData", "", "", "Status is not success. URL [" + url + "] has not proper response.");
      return null;
    }
  }
}
