/*
 * Base for readers that turn a parsed JSON response into per-vector SpringBootModel entries and
 * render them as output lines, as SpringBootSpectatorDataReader does. Subclasses fill
 * currentModelDataMap in parseResponseStrAndSetData and read it in printResult, while the
 * protected helpers convert and scale raw response values. initialize must run before the helpers
 * that log, since getMBValueFromKB and convertTimeInMillisToSec read the logger's debug level on
 * every call.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public abstract class SpringDataReader {

  private final String className = "SpringDataReader";
  protected CmonLog cmonLog;

  //This Map is used for storing data of current time stamp
  public Map<String, SpringBootModel> currentModelDataMap = null;
  //This Map is used for storing data of last time stamp
  public Map<String, SpringBootModel> prevModelDataMap = null;

  public Map<String, SpringBootModel> getCurrentModelDataMap() {
    return currentModelDataMap;
  }

  public void setCurrentModelDataMap(HashMap<String, SpringBootModel> currentModelDataMap) {
    this.currentModelDataMap = currentModelDataMap;
  }

  public Map<String, SpringBootModel> getPrevModelDataMap() {
    return prevModelDataMap;
  }

  public void setPrevModelDataMap(HashMap<String, SpringBootModel> prevModelDataMap) {
    this.prevModelDataMap = prevModelDataMap;
  }

  /**
   * In SpringBootSpectatorDataReader this returns 1 when entries were parsed, 2 with a label
   * appended to msg when none were, and 0 when parsing threw.
   */
  protected abstract byte parseResponseStrAndSetData(JSONObject jsonObject, StringBuilder msg);

  protected abstract ArrayList<String> printResult(String result);

  public void initialize(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  protected double getMBValueFromKB(String value) {
    String methodName = "getMBValueFromKB";

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, "", "", "value to convert in MB = " + value);

    double result = 0.0;

    try {
      // Example: "2048" gives 2.0; unparsable text leaves result at 0.0, which the catch returns.
      result = Double.parseDouble(value)/1024;
    } catch (Exception e) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Exception occured in converting value in MB = " + result);

      return result;
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, "", "", "value convert in MB = " + result);

    return result;
  }

  //This method is used for calculating the percentage value, capped at 100
  protected double calculatePctValue(double value, double totalValue) {
    double result = 0.0;

    try {
      // A zero total returns 0.0. Example: 30 of 120 gives 25.0, while 150 of 100 is capped to
      // 100.
      if (totalValue != 0.0) {
        result = (value*100)/totalValue;
      }
      if(result > 100) {
        return 100;
      }
    } catch (Exception e) {
      return result;
    }
    return result;
  }

  protected double convertTimeInMillisToSec(long valueInMiliSec) {
    String methodName = "convertTimeInMillisToSec";
    double value = 0.0;

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, "", "", "Method Started for value:" + valueInMiliSec);

    try {
      //calculating in seconds
     value = (double) (valueInMiliSec/1000.0);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "returning value:" + value);

      return value;
    } catch(Exception e) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Exceptiong occured, so returning value zero :" + value);
    }

    return value;
  }

  //It converts seconds from the response which came in millisecond.
  protected double getSecondsFromMiliSec(String strSec) {
    try {
      // Example: "250" gives 0.25; null or non-numeric input is logged as an error and yields 0.
      return Double.parseDouble(strSec) / 1000 ;
    } catch (Exception e) {
      cmonLog.errorLog(className, "getSecondsFromMiliSec", "", "", "Exception in converting seconds from response = " + strSec);
      return 0;
    }
  }
}
