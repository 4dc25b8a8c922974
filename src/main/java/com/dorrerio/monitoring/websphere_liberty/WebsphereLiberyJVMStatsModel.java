/*
 * Holds one JVM statistics sample (memory, garbage collection, heap, CPU and uptime) as a plain
 * value object and renders it either as a space-separated line of numbers or as labelled text.
 * Values come in through the setters and go out through printResult or the getters; nothing is
 * computed here.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class WebsphereLiberyJVMStatsModel implements Model
{
  private double freeMemory;
  private long GCCount;
  private double GCTime;
  private double heapSize;
  private double processCPU;
  private double upTime;
  private double usedMemory;
 
  private String separator = " ";

  /**
   * Every metric starts at zero, so a metric that is never set still prints, as zero.
   */
  public WebsphereLiberyJVMStatsModel()
  {
    freeMemory = 0.0;
    GCCount = 0;
    GCTime = 0.0;
    heapSize = 0.0;
    processCPU = 0.0;
    upTime = 0.0;
    usedMemory = 0.0;
 
  }
  /**
   * The field order is fixed here: freeMemory, GCCount, GCTime, heapSize, processCPU, upTime,
   * usedMemory, joined by separator, and reordering them moves each value's position in the
   * output. GCCount is a long and is widened to double for fmtDouble.
   */
  public String printResult() 
  {

    return Utils.fmtDouble(freeMemory)+separator+Utils.fmtDouble(GCCount)+separator+Utils.fmtDouble(GCTime)+separator+
           Utils.fmtDouble(heapSize)+separator+Utils.fmtDouble(processCPU)+separator+Utils.fmtDouble(upTime)+separator+
           Utils.fmtDouble(usedMemory);
  }

  public String toString()
  {
      return "freeMemory  = " + freeMemory + " ,GC Count = "+ GCCount + " ,GCTime = "+ GCTime+ " ,heap size = " + heapSize + " ,processCPU = "+processCPU +
             " ,upTime = "+ upTime + " ,usedMemory = "+usedMemory ;
  }

  public double getFreeMemory() 
  {
    return freeMemory;
  }

  public void setFreeMemory(double freeMemory) 
  {
    this.freeMemory = freeMemory;
  }
 
  public long getGCCount() 
  {
    return GCCount;
  }

  public void setGCCount(long lGCCount) 
  {
    this.GCCount = lGCCount;
  }
  public double getGCTime() 
  {
    return GCTime;
  }

  public void setGCTime(double GCTime) 
  {
    this.GCTime = GCTime;
  }

  public double getHeapSize() 
  {
    return heapSize;
  }

  public void setHeapSize(double heapSize) 
  {
    this.heapSize = heapSize;
  }
 
  public double getProcessCPU() 
  {
    return processCPU;
  }

  public void setProcessCPU(double processCPU) 
  {
    this.processCPU = processCPU;
  }

  public double getUpTime() 
  {
    return upTime;
  }

  public void setUpTime(double upTime) 
  {
    this.upTime = upTime;
  }

  public double getUsedMemory() 
  {
    return usedMemory;
  }

  public void setUsedMemory(double usedMemory) 
  {
    this.usedMemory = usedMemory;
  }

}
