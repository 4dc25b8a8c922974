package com.dorrerio.monitoring.postgres.logs;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/*
 * This class is used to store the values of each metrics from last record line.
 * When we are reading the access log line by line, based on the configuration read
 * from PostgreSQLAccessLogConfiguration.json file, we will take the value.
 * Value of each metric will be stored to hashmap, at thge time of encountering line
 * terminator for the last record we will send this to Monitor server.
 */
public class PostgreSQLDataModel {

  private String className = "PostgreSQLDataModel";
  private CmonLog cmonLog = null;
  private ArrayList<PostgreSQLMetricInfo> metricInfoList = null;
  private int debugLevel = 0;
  private String seperator = ",";

  public PostgreSQLDataModel(CmonLog cmonLog, ArrayList<PostgreSQLMetricInfo> metricInfoList, int debugLevel,String seperator) {

    this.cmonLog = cmonLog;
    this.metricInfoList = metricInfoList;
    this.debugLevel = debugLevel;
    this.seperator = seperator;
  }

  private HashMap<Integer, String> dataMap = new HashMap<Integer, String>();

  public HashMap<Integer, String> getDataMap() {
    return dataMap;
  }

  public void setDataMap(HashMap<Integer, String> dataMap) {
    this.dataMap = dataMap;
  }

  /*
   * Get data from specified index by using hashmap
   */
  public String getData(int index) {

    try {
      return dataMap.get(index);
    } catch (Exception e) {
      cmonLog.errorLog(className, "getData", "", "", "Error in getting data - " + e);
    }
    return null;
  }

  /*
   * Set data to index of hashmap
   */
  public void setData(int index, String data) {
    try {
      if (debugLevel >= 4)
        cmonLog.debugLogAlways(className, "setData", "", "", "index - " + index + " , Data - " + data );

      // A repeated index overwrites the earlier value.
      dataMap.put(index, data);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setData", "", "", "Error in setting data to hashmap - ", e);
    }
  }

  /*
   * This method get data from each index and add to string builder.
   * It will return a string which need to send to Monitor server
   */
  public String printResult() {

    try {
      StringBuilder data = new StringBuilder();
      String value = null;
      // Keys are expected to run from 1 to size with no gaps. With keys {1,2,5}, size is 3, so key
      // 5 is never read and key 3 gives null, which StringBuilder appends as the text null if
      // published.
      for (int i = 1; i <= dataMap.size(); i++) {
        value = dataMap.get(i);
        if(value != null) value = value.trim();
       
        for (PostgreSQLMetricInfo postgreSQLMetricInfo : metricInfoList) {
          if (postgreSQLMetricInfo.getDestID() == i) {
            if(postgreSQLMetricInfo.isPublishMetric()) data.append(value).append(seperator);
            // Blanking after a match means that when several metrics share a destination ID, only
            // the first matching one carries the value. Later ones add an empty field if
            // published.
            value = "";
          }
        }
      }

      String result = data.toString();

      // Only a comma separator loses its trailing copy; any other separator stays at the end.
      if (seperator.equalsIgnoreCase(",") && result.length() > 0) 
        result = result.substring(0, result.length() - 1);  ////Removing extra comma
          
      return result;

    } catch (Exception e) {
      cmonLog.errorLog(className, "printResult", "", "", "Error in getting data to send to netstorm - " + e);
    }
    return null;
  }
}
