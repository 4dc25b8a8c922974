/*
 * Reads the same OperatingSystem values as the first OS reader, adds the Runtime MBean's Uptime,
 * and links each new sample to the previously printed one so the model can work out a CPU
 * percentage. prevModel is updated only in printResult, so the expected cycle is
 * getAndSetModelData and then printResult. If getAndSetModelData is called twice without printing,
 * both new models compare against the same older sample. Failure handling matches the first
 * reader: a missing attribute is swallowed, and any other exception is rethrown.
 */
package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.Utils;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class OSDataReaderV2 extends DataReader{
  public OSDataReaderV2(CmonLog cmonLog, long interval) {
    super(cmonLog, interval);
    className = "OSDataReaderV2";
  }

  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started ");
    
    try {
      ObjectName operatingSystemMObjectName = new ObjectName("java.lang:type=OperatingSystem");
      ObjectName runtimeMbean = new ObjectName("java.lang:type=Runtime");
      long uptime = 0;
      
      // Scanning the attribute list means a Runtime MBean without Uptime leaves uptime at 0
      // instead of throwing AttributeNotFoundException.
      MBeanAttributeInfo[] mBeanAttributeInfos = mbServerConnection.getMBeanInfo(runtimeMbean).getAttributes();
      for (MBeanAttributeInfo attr : mBeanAttributeInfos) {
        if(attr.getName().equals("Uptime")) {
          // Parsed from its string form, so a value that is not numeric throws
          // NumberFormatException and ends in the generic catch.
          uptime = Long.parseLong(String.valueOf(mbServerConnection.getAttribute(runtimeMbean, attr.getName())));
          break;
        }
      }
      
      // On the first cycle prevModel is null, so the model's CPU percentage comes out as 0.0.
      OSModelV2 osModelV2 = new OSModelV2(this.prevModel);
      
      // sizes are converted from bytes to MB, cpu time from nanoseconds to seconds
      osModelV2.setMaxFileDescriptorCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName,
                                                                                                    "MaxFileDescriptorCount"))); 
                    
      osModelV2.setOpenFileDescriptorCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName,
                                                                                                    "OpenFileDescriptorCount")));
      
      osModelV2.setCommittedVirtualMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName,
                                                                                                    "CommittedVirtualMemorySize")) / 1048576.0);
      
      osModelV2.setFreePhysicalMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "FreePhysicalMemorySize")) / 1048576.0);
      
      osModelV2.setFreeSwapSpaceSize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "FreeSwapSpaceSize")) / 1048576.0);
      
      osModelV2.setProcessCpuTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "ProcessCpuTime")) / 1.0E9);
      
      osModelV2.setTotalPhysicalMemorySize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "TotalPhysicalMemorySize")) / 1048576.0);
      
      osModelV2.setTotalSwapSpaceSize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "TotalSwapSpaceSize")) / 1048576.0);
      
      osModelV2.setAvailableProcessors(Utils.getIntValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "AvailableProcessors")));
      
      osModelV2.setSystemLoadAverage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(operatingSystemMObjectName, "SystemLoadAverage")));
      
      // uptime is reported in milliseconds
      osModelV2.setUptime(Utils.getLongValueFromObject(uptime) / 1000f);
      // The guard skips building the toString text when debug logging is off.
      if(cmonLog.isDebugEnable()){
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Thread data found for object = " + osModelV2.toString());

      }
      
      // Replaced only after every read has succeeded, so a failed sample keeps the previous model.
      this.model = osModelV2;
   
    } catch (AttributeNotFoundException e){
      // Swallowed, so model still holds the previous sample, and printResult prints that sample
      // again.
      cmonLog.stackTraceLog(className, "getAndSetOSModelData", "", "", "Attribute Not Found Exception found ", e);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetOSModelData", "", "", "Exception found ", e);
      throw e;
    }
  }

  @Override
  public String printResult() {
    if(cmonLog.isDebugEnable()){
      cmonLog.debugLog(className, "printThreadingDetails", "", "", "Method Started. Model = " + this.model);
    }
    String s = "";
    // With no model the result is "", and prevModel below also becomes null.
    if(model != null)
      s = model.printResult();
    
    // The model just printed becomes the predecessor of the next sample; since
    // OSModelV2.printResult has already dropped that model's own link, only one older sample is
    // held at a time.
    this.prevModel = this.model;
    return s;
  }
}
