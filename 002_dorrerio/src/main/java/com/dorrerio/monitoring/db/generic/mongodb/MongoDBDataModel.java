/*
 * Holds one parsed row as text values keyed by destination id. setData fills it and applies the
 * fallback rule, getDataByIndex reads back earlier values, and printResult joins the values in id
 * order, scaling the published ones and leaving out the rest. The metric list given to the
 * constructor drives the publishing and scaling choices.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/*This class is used as to save the parsed result of each record of vector*/
public class MongoDBDataModel {

  private String className = "MongoDBDataModel";
  private CmonLog cmonLog = null;

  /**
   * Always replaced by the constructor argument.
   */
  private String seperator = " ";

  private ArrayList<MongoDBMetricInfo> metricInfoList = null;

  /**
   * printResult walks ids 1 to size(), so ids must run from 1 without gaps; with ids 1, 2 and 4
   * only 1 and 2 are printed.
   */
  private HashMap<Integer, String> dataMap = null;

  /*
   * Constructor
   */
  public MongoDBDataModel(String seperator, CmonLog cmonLog, ArrayList<MongoDBMetricInfo> metricInfoList) {
    this.seperator = seperator;
    this.cmonLog = cmonLog;
    this.metricInfoList = metricInfoList;

    dataMap = new HashMap<Integer, String>();
  }

  /*
   * get data by index
   */
  public String getDataByIndex(int index) {

    try {
      // A negative index gives an empty string, and an id that was never set gives null.
      if (index < 0)
        return "";

      return dataMap.get(index);
    } catch (Exception ex) {
      cmonLog.errorLog(className, "getDataByIndex", "", "", "Exception in getting data at index [" + index + "] - " + ex.getMessage());
    }
    return null;
  }

  /*
   * Set data
   */
  public void setData(int index, String val, String defaultVal) {
    String methodName = "setData";

    try {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Going to set data at index [" + index + "], data - " + val);

      // null, empty text, or "null" in any case and with surrounding spaces all store defaultVal
      // instead.
      if (val == null || val.length() <= 0 || val.trim().equalsIgnoreCase("null"))
        dataMap.put(index, defaultVal);
      else {
        dataMap.put(index, val);
      }

      if (cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Value set data at index [" + index + "], data - " + dataMap.get(index));

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in setting data in map - ", ex);
    }
  }

  /*
   * Print the parsed result and return formated output
   */
  public String printResult() {
    String methodName = "printResult";

    try {
      StringBuilder parsedString = new StringBuilder();

      String value = null;

      for (int index = 1; index <= dataMap.size(); index++) {
        value = dataMap.get(index);
        if (value != null)
          value = value.trim();
        if (metricInfoList != null) {
          // Only the first metric with this destination id is considered
          for (MongoDBMetricInfo metricInfo : metricInfoList) {
            if (metricInfo.getDestinationId() == index) {
              // Metrics not marked for publishing are left out of the output; otherwise divideBy
              // runs before multiplyBy, each only when its factor is above 1.0 and the value is
              // non-empty and not the alternate value, so "2048" with divideBy 1024 prints "2.0".
              if (metricInfo.isPublishMetric()) {

                // Check for divide by and multiply by.
                if (metricInfo.getDivideBy() > 1.0 && !value.equalsIgnoreCase(metricInfo.getAlternateValue()) && value.length() > 0)
                  value = String.valueOf(Double.parseDouble(value) / metricInfo.getDivideBy());

                if (metricInfo.getMultiplyBy() > 1.0 && !value.equalsIgnoreCase(metricInfo.getAlternateValue()) && value.length() > 0)
                  value = String.valueOf(Double.parseDouble(value) * metricInfo.getMultiplyBy());

                parsedString.append(value).append(seperator);
              }
              break;
            }
          }
        }
      }

      String result = parsedString.toString();

      // Only a comma separator has its trailing copy cut, giving "a,b,c" instead of "a,b,c,"; a
      // space separator leaves "a b c " with its trailing space.
      if (seperator.equalsIgnoreCase(","))
        result = result.substring(0, result.length() - 1);

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Data - " + result);

      return result;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception  in generating output - ", ex);
      return "";
    }
  }
}
