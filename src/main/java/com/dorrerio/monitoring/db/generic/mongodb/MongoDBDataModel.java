package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Holds one document's metric values keyed by destination id. printResult joins them in
 * destination id order.
 */
public class MongoDBDataModel 
{
  private String className = "MongoDBDataModel";
  
  private CmonLog cmonLog = null;
  private String seperator = " ";
  private ArrayList<MongoDBMetricInfo> metricInfoList = null;
  private HashMap<Integer, String> dataMap = null;

  public MongoDBDataModel(String seperator, CmonLog cmonLog, ArrayList<MongoDBMetricInfo> metricInfoList)
  {
    this.seperator = seperator;
    this.cmonLog = cmonLog;
    this.metricInfoList = metricInfoList;
    this.dataMap = new HashMap<Integer, String>();
  }
  
  /**
   * Method to get data at a specific index.
   * @param index
   * @return
   */
  public String getDataByIndex(int index)
  {
    try
    {
      //Check if index is possitive.
      if(index < 0)
        return "";
      
      // Returns null for an index never set, and "" for a negative index.
      return dataMap.get(index);
    }
    
    catch(Exception ex)
    {
      cmonLog.errorLog(className, "getDataByIndex", "", "", "Exception in getting data at index [" + index + "] - " + ex.getMessage());
      return null;
    }
  }

  /**
   * Method to set data at a particular index.
   * @param index
   * @param data
   * @param alternateValue
   */
  public void setData(int index, String data, String alternateValue)
  {
    String methodName = "setData";

    try
    {
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLogAlways(className, methodName, "", "", "Going to set data at index [" + index + "], data - " + data);
      
      // Empty, null or literal "null" text is replaced by the alternate value.
      if(data != null && data.length() > 0 && !data.trim().equalsIgnoreCase("null"))
        dataMap.put(index, data);
      
      else
       dataMap.put(index, alternateValue);

      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLogAlways(className, methodName, "", "", "Value set data at index [" + index + "], data - " + dataMap.get(index));
    }

    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in setting data in map - ", ex);
    }
  }

  /**
   * Method to generate the required parsed result
   * @return
   */
  public String printResult()
  {
    String methodName = "printResult";

    try
    {
      String value = null;
      StringBuilder str = new StringBuilder();

      // Ids are read from 1 up to the highest id set. With ids 1, 2 and 4 set, ids 1 to 4 are
      // visited, and id 4 is printed.
      int maxId = 0;
      for (Integer id : dataMap.keySet())
        maxId = Math.max(maxId, id);

      for (int count = 1; count <= maxId; count++)
      {
        value = dataMap.get(count);

        if(value != null)
          value = value.trim();

        if(metricInfoList != null)
        {
          for(MongoDBMetricInfo metric : metricInfoList)
          {
            //only the first metric with this destination id is used
            if(metric.getDestinationId() == count)
            {
              // An unpublished metric adds neither its value nor a separator.
              if(!metric.isPublishMetric())
                break;

              //if divide by is greater than 1 than divide value by divide by value
              if(metric.getDivideBy() > 1.0)
              {
                if(value != null && !value.equalsIgnoreCase(metric.getAlternateValue()) && value.length() > 0)
                  value = String.valueOf(Double.parseDouble(value) / metric.getDivideBy());
              }

              //if multiply by is greater than 1 than multiply value by multiplay by value
              if(metric.getMultiplyBy() > 1.0)
              {
                if(value != null && !value.equalsIgnoreCase(metric.getAlternateValue()) && value.length() > 0)
                  value = String.valueOf(Double.parseDouble(value) * metric.getMultiplyBy());
              }

              str.append(value).append(seperator);
              break;
            }
          }
        }
      }

      String data = str.toString();

      // Only a comma separator has its trailing separator removed. Any other separator stays at
      // the end.
      if(seperator.equalsIgnoreCase(","))
        data = data.substring(0, data.length() - 1);
        
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLogAlways(className, methodName, "", "", "Data - " + data);

      return data;
    }

    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception  in generating output - ", ex);
      return "";
    }
  }
}
