package com.dorrerio.monitoring.generic_mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one sample of the OperatingSystem MBean: file descriptor counts, memory and swap sizes
 * in MB, process CPU time in seconds, processors and load average. The fields are protected so
 * that OSModelV2 prints them with its own extra column.
 */
public class OSModel implements Model
{
  protected long maxFileDescriptorCount = 0;
  protected long openFileDescriptorCount = 0;
  protected double committedVirtualMemorySize = 0.0;
  protected double freePhysicalMemorySize = 0.0;
  protected double freeSwapSpaceSize = 0.0;
  protected double processCpuTime = 0.0;
  protected double totalPhysicalMemorySize = 0.0;
  protected double totalSwapSpaceSize = 0.0;
  protected int availableProcessors = 0;
  protected double systemLoadAverage = 0.0;
  protected String separator = " ";

  public void setMaxFileDescriptorCount(long maxFileDescriptorCount)
  {
    this.maxFileDescriptorCount = maxFileDescriptorCount;
  }

  public void setOpenFileDescriptorCount(long openFileDescriptorCount)
  {
    this.openFileDescriptorCount = openFileDescriptorCount;
  }

  public void setCommittedVirtualMemorySize(double committedVirtualMemorySize)
  {
    this.committedVirtualMemorySize = committedVirtualMemorySize;
  }

  public void setFreePhysicalMemorySize(double freePhysicalMemorySize)
  {
    this.freePhysicalMemorySize = freePhysicalMemorySize;
  }

  public void setFreeSwapSpaceSize(double freeSwapSpaceSize)
  {
    this.freeSwapSpaceSize = freeSwapSpaceSize;
  }

  public double getProcessCpuTime()
  {
    return processCpuTime;
  }

  public void setProcessCpuTime(double processCpuTime)
  {
    this.processCpuTime = processCpuTime;
  }

  public void setTotalPhysicalMemorySize(double totalPhysicalMemorySize)
  {
    this.totalPhysicalMemorySize = totalPhysicalMemorySize;
  }

  public void setTotalSwapSpaceSize(double totalSwapSpaceSize)
  {
    this.totalSwapSpaceSize = totalSwapSpaceSize;
  }

  public void setAvailableProcessors(int availableProcessors)
  {
    this.availableProcessors = availableProcessors;
  }

  public void setSystemLoadAverage(double systemLoadAverage)
  {
    this.systemLoadAverage = systemLoadAverage;
  }

  /**
   * The same columns as OSModelV2 without its CPU percent: maximum and open file descriptors,
   * committed virtual, free physical, free swap memory, process CPU time, total physical and total
   * swap memory, processors and load average.
   */
  @Override
  public String printResult()
  {
    return maxFileDescriptorCount + separator + openFileDescriptorCount + separator + Utils.fmtDouble(committedVirtualMemorySize)
        + separator + Utils.fmtDouble(freePhysicalMemorySize) + separator + Utils.fmtDouble(freeSwapSpaceSize) + separator
        + Utils.fmtDouble(processCpuTime) + separator + Utils.fmtDouble(totalPhysicalMemorySize) + separator
        + Utils.fmtDouble(totalSwapSpaceSize) + separator + availableProcessors + separator + systemLoadAverage + "\n";
  }

  @Override
  public String toString()
  {
    return "OSModel [maxFileDescriptorCount=" + maxFileDescriptorCount + ", openFileDescriptorCount=" + openFileDescriptorCount
        + ", committedVirtualMemorySize=" + committedVirtualMemorySize + ", freePhysicalMemorySize=" + freePhysicalMemorySize
        + ", freeSwapSpaceSize=" + freeSwapSpaceSize + ", processCpuTime=" + processCpuTime + ", totalPhysicalMemorySize="
        + totalPhysicalMemorySize + ", totalSwapSpaceSize=" + totalSwapSpaceSize + ", availableProcessors=" + availableProcessors
        + ", systemLoadAverage=" + systemLoadAverage + "]";
  }
}
