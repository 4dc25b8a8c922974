/*
 * Holds four disk figures as doubles, filled by VMESXiHostDiskDataReader, and renders them as a
 * space-separated line through printResult or as a labelled string through toString; a figure
 * never set stays 0.00.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class VMESXiHostDiskModel implements Model
{
  /**
   * Filled from "disk.usage.average"; the next three come from "disk.write.average",
   * "disk.read.average" and "disk.maxTotalLatency.latest".
   */
  private double diskUsage = 0.00;
  private double diskWriteRate = 0.00;
  private double diskReadRate = 0.00;
  private double highestDiskLatency = 0.00;
  private String separator = " ";
  
  public String printResult() 
  {
    // Columns run usage, write rate, read rate, highest latency, each formatted by
    // Utils.fmtDouble, with no trailing separator.
    return Utils.fmtDouble(diskUsage) +  separator + Utils.fmtDouble(diskWriteRate) + separator+ Utils.fmtDouble(diskReadRate)+ separator 
                + Utils.fmtDouble(highestDiskLatency) ;
  }
  
  public String toString() 
  {
    return "diskUsage = " + diskUsage + " ,diskWriteRate = " + diskWriteRate + " ,diskReadRate = " + diskReadRate + " ,highestDiskLatency = " 
                + highestDiskLatency;
  }
  
  public double getDiskUsage() {
    return diskUsage;
  }
  
  public void setDiskUsage(double diskUsage) {
    this.diskUsage = diskUsage;
  }
  
  public double getDiskWriteRate() {
    return diskWriteRate;
  }
  
  public void setDiskWriteRate(double diskWriteRate) {
    this.diskWriteRate = diskWriteRate;
  }
  
  public double getDiskReadRate() {
    return diskReadRate;
  }
  
  public void setDiskReadRate(double diskReadRate) {
    this.diskReadRate = diskReadRate;
  }

  public double getHighestDiskLatency() {
    return highestDiskLatency;
  }

  public void setHighestDiskLatency(double highestDiskLatency) {
    this.highestDiskLatency = highestDiskLatency;
  }
  
}
