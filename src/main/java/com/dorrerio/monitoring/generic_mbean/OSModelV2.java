/*
 * Extends the OS sample with an uptime in seconds and a link to the previous sample, and prints
 * one separator-joined line that ends with the process CPU percentage. The percentage divides the
 * change in CPU seconds by the uptime elapsed times the processor count. printResult clears the
 * link once the value is computed, so printing the same model again yields 0.0 for it.
 */
package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class OSModelV2 extends OSModel{
  private double uptime = 0.0;
  /**
   * Typed as Model but cast to OSModelV2 when the percentage is computed, so any other Model
   * subtype throws ClassCastException.
   */
  private Model prevModel = null;
  
  public OSModelV2(Model prevModel){
    super();
    this.prevModel = prevModel;
  }

  public double getUptime() {
    return uptime;
  }

  public void setUptime(double uptime) {
    this.uptime = uptime;
  }

  @Override
  public String toString() {
    return "OSModelV2 [uptime=" + uptime + ", maxFileDescriptorCount=" + maxFileDescriptorCount + ", openFileDescriptorCount=" + openFileDescriptorCount + ", committedVirtualMemorySize="
        + committedVirtualMemorySize + ", freePhysicalMemorySize=" + freePhysicalMemorySize + ", freeSwapSpaceSize=" + freeSwapSpaceSize + ", processCpuTime=" + processCpuTime
        + ", totalPhysicalMemorySize=" + totalPhysicalMemorySize + ", totalSwapSpaceSize=" + totalSwapSpaceSize + ", availableProcessors=" + availableProcessors + ", systemLoadAverage="
        + systemLoadAverage + ", separator=" + separator + "]";
  }
  
  @Override
  public String printResult(){
    StringBuilder builder = new StringBuilder();
    builder.append(maxFileDescriptorCount).append(separator);
    builder.append(openFileDescriptorCount).append(separator);
    builder.append(Utils.fmtDouble(committedVirtualMemorySize)).append(separator);
    builder.append(Utils.fmtDouble(freePhysicalMemorySize)).append(separator);
    builder.append(Utils.fmtDouble(freeSwapSpaceSize)).append(separator);
    builder.append(Utils.fmtDouble(processCpuTime)).append(separator);
    builder.append(Utils.fmtDouble(totalPhysicalMemorySize)).append(separator);
    builder.append(Utils.fmtDouble(totalSwapSpaceSize)).append(separator);
    builder.append(availableProcessors).append(separator);
    // The load average is appended raw, unlike the formatted memory and time columns.
    builder.append(systemLoadAverage).append(separator);
    // The percentage is computed before prevModel is cleared below; reversing the order would
    // always print 0.0.
    builder.append(Utils.fmtDouble(getProcessCPUTimePCT())).append('\n');
    
    this.prevModel = null;
    
    return builder.toString();
  }
  
  // cpu usage of the process since the previous sample, in percent of all processors, capped at 99
  private double getProcessCPUTimePCT(){
    if(prevModel == null) {
      return 0.0;
    }else{
      OSModelV2 pModel = (OSModelV2)prevModel;
      // If uptime has not advanced, as with a repeated or restarted sample, 0.0 is returned
      // instead of dividing by zero or by a negative interval.
      if(uptime <= pModel.getUptime()){
        return 0.0;
      }else{
        // Example: CPU rises from 10.0 to 14.0 s while uptime rises from 100 to 102 s on 4
        // processors, so 4/(2*4)*100 = 50.0; the same figures on 2 processors give 100, which is
        // capped at 99.0.
        return Math.min(99.0D, ((processCpuTime - pModel.getProcessCpuTime()) / (double)((uptime - pModel.getUptime()) * availableProcessors) * 100D));
      }
    }
  }  
}
