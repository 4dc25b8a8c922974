/*
 * Samples the platform OperatingSystem MBean over the inherited server connection and stores the
 * values as a new OSModel in the inherited model field. Each call builds a fresh model, so nothing
 * carries over between samples, and model is replaced only after every attribute read has
 * succeeded. A missing attribute is logged and swallowed, which keeps the previous model, or null
 * before the first success, so printResult then returns "". Other exceptions are logged and
 * rethrown, including the one that follows when mbServerConnection was never set.
 */
package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.Utils;

import javax.management.AttributeNotFoundException;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class OSDataReader extends DataReader{
  public OSDataReader(CmonLog cmonLog, long interval) {
     super(cmonLog, interval);
     className = "OSDataReader";
   }

  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetOSModelData", "", "", "Method Started.");
    try {
      ObjectName objectName = new ObjectName("java.lang:type=OperatingSystem");
      
      OSModel osModel = new OSModel();
      
      // sizes are converted from bytes to MB, cpu time from nanoseconds to seconds
      osModel.setMaxFileDescriptorCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName,
                                                                                                    "MaxFileDescriptorCount"))); 
      // Descriptor counts are stored as longs, unscaled.
      osModel.setOpenFileDescriptorCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectName,
                                                                                                    "OpenFileDescriptorCount")));
      // 1048576 is 1024*1024, so 2147483648 bytes becomes 2048.0 MB.
      osModel.setCommittedVirtualMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName,
                                                                                                    "CommittedVirtualMemorySize")) / 1048576.0);
      
      osModel.setFreePhysicalMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FreePhysicalMemorySize")) / 1048576.0);
      
      osModel.setFreeSwapSpaceSize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FreeSwapSpaceSize")) / 1048576.0);
      
      // 1.0E9 nanoseconds per second, so 2500000000 ns becomes 2.5 s.
      osModel.setProcessCpuTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "ProcessCpuTime")) / 1.0E9);
      
      osModel.setTotalPhysicalMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "TotalPhysicalMemorySize")) / 1048576.0);
      
      osModel.setTotalSwapSpaceSize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "TotalSwapSpaceSize")) / 1048576.0);
      
      osModel.setAvailableProcessors(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, "AvailableProcessors")));
      
      // The platform MXBean reports a negative load average when none is available, and it is
      // stored here as is.
      osModel.setSystemLoadAverage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "SystemLoadAverage")));
      
      cmonLog.debugLog(className, "getAndSetOSModelData", "", "",
          "Thread data found for object = " + osModel.toString());
      
      // Assigned only at the end, so a read that fails partway never publishes a half-filled
      // model.
      model = osModel;
    } catch (AttributeNotFoundException e) {
      // Not rethrown, so the caller goes on with whatever model was already held.
      cmonLog.stackTraceLog(className, "getAndSetOSModelData", "", "", "Attribute Not Found Exception found ", e);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetOSModelData", "", "", "Exception found ", e);
      // Rethrown after logging, so connection and other errors reach the caller.
      throw e;
    }
  }
}
