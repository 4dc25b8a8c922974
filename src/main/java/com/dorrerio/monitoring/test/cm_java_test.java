/*
 * Standalone check of the monitoring utilities. It builds a config whose log path is logs, then
 * creates the debug and error logs and a CmonUtils on that config. main turns on the debug flag,
 * logs all properties and prints a fixed result line.
 */
package com.dorrerio.monitoring.test;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class cm_java_test {
  private static String className = "cm_java_test";
  
  //Input params
  private int option = 1;
  /**
   * The constructor replaces this default with the value from getDefaultInterval.
   */
  private long interval = 10000; //in milliseconds

  //Others
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;
  
  //Constructor
  public cm_java_test() {
    cmonConfig = new CmonConfig(); 
    cmonConfig.addConfigParam("logFilePath", "logs");

    cmonLog = new CmonLog("cm_java_test_debug.log", "cm_java_test_error.log", cmonConfig);
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    
    //Default interval
    interval = getDefaultInterval();
  }

  /**
   * Reads MON_FREQUENCY from the system properties. A value that does not parse is logged and
   * 10000 is kept, and zero or a negative value falls back to 10000. So "2500" gives 2500, while
   * "-5" or "abc" give 10000.
   */
  private int getDefaultInterval() {
    cmonLog.debugLog(className, "getDefaultInterval", "", "", "Method Starts.");
    int defaultInterval = 10000;
    
    if (System.getProperty("MON_FREQUENCY") != null) {
      String sampleInterval = System.getProperty("MON_FREQUENCY");
      try {
        defaultInterval = Integer.parseInt(sampleInterval);
      } catch (Exception ex) {
        cmonLog.errorLog(className, "getDefaultInterval", "", "", "Error in getting sample interval 10000");
      }
    }
    
    if (defaultInterval <= 0) {
      defaultInterval = 10000;
    }
    
    cmonLog.debugLog(className, "getDefaultInterval", "", "", "Default interval= " + defaultInterval);
    
    return defaultInterval;
  }
  
  private void usage(String s) {
    System.out.println("Error: " + s);
    System.out.println("Error: Usage - " + className + " -o Option (1 or 2)] [-i Interval in milli-seconds] [-D - to enable debug log]");
    System.exit(-1);
  }

  /**
   * Logs the exception and the error only when each is present, then prints the message and exits
   * with status 1; a null err prints as Error: null.
   */
  private void showErrorAndExit(String err, Exception ex) {
    cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + ex);
    if (ex != null) cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", ex);
    if (err != null) cmonLog.errorLog(className, "showErrorAndExit", "", "", "Error: " + err);
    
    System.out.println("Error: " + err);
    System.exit(1);
  }
  
  public void printResult() {
    cmonLog.debugLog(className, "printResult", "", "", "Method called.");

    System.out.println("1 2 3");
  }

  public static void main(String[] args) {
    cm_java_test _cm_java_test = new cm_java_test();
    
    // Added to the same CmonConfig that the log and utils were built with, after both were
    // constructed.
    _cm_java_test.cmonConfig.addConfigParam("debugFlag", "on");

    _cm_java_test.cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
    _cm_java_test.cmonUtils.logAllProperties();
    _cm_java_test.printResult();
  }
}
