package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

/**
 * Base for readers that fill a Model from an MBean server connection. Subclasses set className and
 * build the model in getAndSetModelData.
 */
public abstract class DataReader implements MBeanDataReader {
  
  //class name of the reader
  protected String className = "";
  
  //model which holds mbean data
  protected Model model = null;
  
  //old model in case of diff report;
  protected Model prevModel = null;
  
  protected CmonLog cmonLog = null;
  
  //monitor interval
  protected long interval = 10000;
  
  //mbean server connection
  protected MBeanServerConnection mbServerConnection = null;
  
  /**
   * The connection is not passed here; setMbServerConnection must be called before any read.
   */
  public DataReader(CmonLog cmonLog, long interval) {
    this.cmonLog = cmonLog;
    this.interval = interval;
  }
  
  public MBeanServerConnection getMbServerConnection() {
    return mbServerConnection;
  }

  public void setMbServerConnection(MBeanServerConnection mbServerConnection) {
    this.mbServerConnection = mbServerConnection;
  }
  
  /**
   * Print result of model object
   * @return printed model data, or an empty string when there is no model
   */
  public String printResult() {
    cmonLog.debugLog(className, "printThreadingDetails", "", "", "Method Started");
    String result = "";
    if(model != null)
      result = model.printResult();
    return result;
  }
}
