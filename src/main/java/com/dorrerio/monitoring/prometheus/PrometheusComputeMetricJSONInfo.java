/*
 * Finds, in a JSON array of metric configurations, the entry whose "metric_url" equals a given
 * URL, checking entries in array order.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusComputeMetricJSONInfo implements PrometheusComputable<String, JSONObject>, PrometheusConstants
{
  JSONArray metricConfigJSONArray = null;
  
  public PrometheusComputeMetricJSONInfo(JSONArray metricConfigJSONArray)
  {
    this.metricConfigJSONArray = metricConfigJSONArray;
  }

  public JSONObject processValue(String metricURL)
  {
    Iterator<JSONObject> iterMetricJSONArr = metricConfigJSONArray.iterator();
    while (iterMetricJSONArr.hasNext()) 
    {
      JSONObject metricJSON = (JSONObject)iterMetricJSONArr.next();          
      if(metricJSON.get("metric_url").equals(metricURL))
      {
         // The first matching entry wins, so any later duplicates of the same URL are never
         // returned.
         return metricJSON;
      }     
    } 
    // No entry matched, which includes the case of an empty array.
    return null;
  }
}
