/*
 * Collects one sample's values keyed by position and joins them into a single separator-delimited
 * string. setData fills dataMap. printResult walks keys from 1 up to the map's size and emits a
 * key's value only when a metric in metricInfoList has that destination ID and is marked for
 * publishing.
 */
package com.dorrerio.monitoring.postgres.logs;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class PostgreSQLDataModel 
{
  private String className = "PostgreSQLDataModel";
  private CmonLog cmonLog = null;
  private ArrayList<PostgreSQLMetricInfo> metricInfoList = null;
  private int debugLevel = 0;
  private String seperator = ",";

  public PostgreSQLDataModel(CmonLog cmonLog, ArrayList<PostgreSQLMetricInfo> metricInfoList, int debugLevel, String seperator)
  {
    this.cmonLog = cmonLog;
    this.metricInfoList = metricInfoList;
    this.debugLevel = debugLevel;
    this.seperator = seperator;
  }
  
  private HashMap<Integer, String> dataMap = new HashMap<Integer, String>();

  public HashMap<Integer, String> getDataMap()
  {
    return dataMap;
  }

  public void setDataMap(HashMap<Integer, String> dataMap)
  {
    this.dataMap = dataMap;
  }

  public String getData(int index)
  {
    try
    { 
      return dataMap.get(index);
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getData", "", "", "Error in getting data - " + e);
      return null;
    }
  }

  public void setData(int index, String data)
  {
    try
    {
      if(debugLevel >= 4)
      cmonLog.debugLog(className, "setData", "", "", "index - " + index + " , Data - " + data); 

      dataMap.put(index, data);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setData", "", "","Error in setting data to hashmap - ", e);
    }
  }
 
  public String printResult() 
  {
    try
    {  
      StringBuilder builder = new StringBuilder ();
  
      // Keys must run from 1 to n without gaps: with keys {1, 3} the size is 2, so key 3 is never
      // read.
      for (int key = 1; key <= dataMap.size(); key++) 
      {
        String data = dataMap.get(key);
 
        if( data != null)
          data = data.trim();

        for(PostgreSQLMetricInfo metricInfo : metricInfoList)
        {
          if (metricInfo.getDestID() == key)
          {
            if(metricInfo.isPublishMetric())
              builder.append(data).append(seperator);

            // Cleared after the first matching metric, so a second metric with the same
            // destination ID appends an empty value.
            data = "";
          }
        }
      }
  
      String data = builder.toString();
  
      // Only a comma separator has its trailing copy removed, so published values "a" and "b" give
      // "a,b". With any other separator, the output keeps one at the end.
      if(seperator.equalsIgnoreCase(",") && data.length() > 0)
        data = data.substring(0, data.length() - 1);  // Remove last comma 
  
      return data;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "printResult", "", "", "Error in getting data to send to netstorm - "+ e);
      return null;
    }
  }
}
