/*
 * Samples the platform Threading MBean into a fresh ThreadModel and makes it the reader's model
 * once every read has succeeded. A missing attribute is logged and swallowed, which keeps the
 * previous model, while any other exception is logged and rethrown.
 */
package com.dorrerio.monitoring.generic_mbean;

import javax.management.AttributeNotFoundException;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class ThreadDataReader extends DataReader {
  
  public ThreadDataReader(CmonLog cmonLog, long interval) {
    super(cmonLog, interval);
    className = "ThreadDataReader";
  }

  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetThreadModelData", "", "", "Method Started. ");
    ThreadModel threadModel = null;
    try {
      ObjectName objectName = new ObjectName("java.lang:type=Threading");

      threadModel = new ThreadModel();


      // The casts follow the platform thread MXBean types: the started total is a long, and the
      // peak, live and daemon counts are ints; a different type throws ClassCastException, which
      // is rethrown.
      threadModel.setTotalThreadCount((Long) mbServerConnection.getAttribute(objectName,"TotalStartedThreadCount"));
      threadModel.setPeakCount((Integer) mbServerConnection.getAttribute(objectName,"PeakThreadCount"));
      threadModel.setThreadCount((Integer) mbServerConnection.getAttribute(objectName,"ThreadCount"));
      threadModel.setDaemonThreadCount((Integer)mbServerConnection.getAttribute(objectName, "DaemonThreadCount"));
      // The platform reports -1 for these CPU and user times when thread CPU time measurement is
      // disabled.
      threadModel.setCurrThreadCPUTime((Long)mbServerConnection.getAttribute(objectName, "CurrentThreadCpuTime"));
      threadModel.setCurThreadUserTime((Long)mbServerConnection.getAttribute(objectName,"CurrentThreadUserTime"));
      
      
      cmonLog.debugLog(className, "getAndSetThreadModelData", "", "", "Thread data found for object = " + threadModel.toString());
      
      // Assigned last, so a read that fails partway never replaces the previous model.
      model = threadModel;
    } catch (AttributeNotFoundException e) {
      cmonLog.stackTraceLog(className, "getAndSetThreadModelData", "", "", "Attribute Not Found Exception found ", e);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetThreadModelData", "", "", "Exception found ", e);
      throw e;
    }
  }
}
