package com.dorrerio.monitoring.db.monitors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

/**
 * This class is using to store result of query. It contains method to store data in map and print after mapping on basis of destId
 @Params final String montype, final String statstype, final String seperator, CmonLog cmonLog, ArrayList<DBMetricInfo> metricInfo
 */
public class DBDataModel {

  private String className = "DBDataModel"; 
  /**
   * This instance of statstype is using to store which type of stats it is need to yield out
   */
  private String statstype;
  /**
   * This seperator using to seperate the value on basis of need. Data(1234#Agent-1#10.x.x.x#1230) Here # is seperator
   */
  private String seperator = " ";
  /**
   * This instance of montype is using to get montype
   */
  private String montype;
  /**
   * This object is using to log information 
   */
  private CmonLog cmonLog = null;
  /**
   * This object is using to publish which metrics to extract after mapping on basis of destId
   */
  private ArrayList<DBMetricInfo> metricInfo = null;
  /**
   * DataMap used to store data after splitting on basis of query index
   */
  private HashMap<Integer, String> dataMap = null;
  
  /**
   * The separator passed here replaces the default single space.
   */
  public DBDataModel(final String montype, final String statstype, final String seperator, CmonLog cmonLog, ArrayList<DBMetricInfo> metricInfo) {
    this.montype = montype;
    this.statstype = statstype;
    this.seperator = seperator;
    this.cmonLog = cmonLog;
    this.metricInfo = metricInfo;
    dataMap = new HashMap<Integer, String>();
  }

  public long getDatMapSize() {
    return dataMap.size();
  }

  /**
   * Returns null when no value was stored at the index.
   */
  public String getDataByIndex(int index) {

    String data = null;
    try {
      data = dataMap.get(index);
    } catch (Exception ex) {
      cmonLog.errorLog(className, "getDataByIndex", montype, statstype, "Exception in getting data for statsType [" + statstype + "] at index [" + index + "] - " + ex.getMessage());
    }
    return data;
  }

  /**
   * Null or empty data stores defaultData instead. A second call with the same index overwrites
   * the first.
   */
  public void setData(int index, String data, String defaultData) {
    String methodName="setData";
    try{
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, montype, statstype, "Going to set data at index [" + index + "], data - " + data);
      if (data != null && data.length() > 0) {
        dataMap.put(index, data);

      } else {
        dataMap.put(index, defaultData);
      }
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, methodName, montype, statstype, "Exception in setting data in map - ", ex);
    }

  }

  /**
   * Walks destIDs 1..size, so indices must run without gaps from 1. With keys {1,2,4} the size is
   * 3, so 4 is never printed.
   */
  public String printResult() {
    
    String methodName = "printResult";

    try{
      StringBuilder dataBuilder = new StringBuilder();

      for (int destID = 1; destID <= dataMap.size(); destID++) {
        String data = dataMap.get(destID);
        if(data != null)
          data = data.trim();
  
        // With a null metricInfo nothing is appended and the result is empty.
        if (metricInfo != null) {
          // Only the first metric info matching this destID is considered
          for (DBMetricInfo info: metricInfo) {
            if (info.getDestID() == destID) {
              if (info.isPublishMetric()) {
  
                //If divide by is greater than 1, then it will divide by given value
                if ((info.getDivideBy() > 1) && (data != null) && (!data.equalsIgnoreCase(info.getAlternateVal())) && (data.length() > 0)) {
                  data = String.valueOf(Double.parseDouble(data) / info.getDivideBy());
                }
                //If multiply by is greater than 1, then it will multiply by given value
                if ((info.getMultiplyBy() > 1) && (data != null) && (!data.equalsIgnoreCase(info.getAlternateVal())) && (data.length() > 0)) {
                  data = String.valueOf(Double.parseDouble(data) * info.getMultiplyBy());
                }
                // Every published value is followed by the separator, the last one included.
                dataBuilder.append(data).append(seperator);
              }
              break;
            }
          }
        }
      }
  
      String finalDataStr = dataBuilder.toString();
  
      //If seperator is comma then trim last character of string
      if (seperator.equalsIgnoreCase(","))
        finalDataStr = finalDataStr.substring(0, finalDataStr.length() - 1);
  
      return finalDataStr;
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception  in generating output for statstype [" + statstype + "] - ", ex);
    }
    return "";
  }
}
