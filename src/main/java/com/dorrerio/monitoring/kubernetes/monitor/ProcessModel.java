/*
 * Holds one process's metrics inside a pod container and renders them as a single space-separated
 * result line through printResult from the Model interface. Callers fill the fields with setters
 * before printing. Pod name, container name, process id, start month and start time are stored but
 * are not written by printResult.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ProcessModel implements Model
{
  private String podName;
  private String containerName;
  private String processId;
  
  private double memoryPCT;
  private double cpuPCT;
  /**
   * Raw value; printResult divides it by 1024 before formatting.
   */
  private double rssMemory;
  
  private double elapsedTime;
  private double cpuTime;
  private String startMonth;
  private String startTime; 
  
  /**
   * Raw value, divided by 1024 in printResult like rssMemory.
   */
  private double virtualMemSize ;
  
  /**
   * Placed after every value, including the last, so each line ends with a space before the
   * newline.
   */
  private String separator = " ";
  public String getPodName()
  {
    return podName;
  }
  public void setPodName(String podName)
  {
    this.podName = podName;
  }
  public String getContainerName()
  {
    return containerName;
  }
  public void setContainerName(String containerName)
  {
    this.containerName = containerName;
  }
  public String getProcessId()
  {
    return processId;
  }
  public void setProcessId(String processId)
  {
    this.processId = processId;
  }
  public double getMemoryPCT()
  {
    return memoryPCT;
  }
  public void setMemoryPCT(double memoryPCT)
  {
    this.memoryPCT = memoryPCT;
  }
  public double getCpuPCT()
  {
    return cpuPCT;
  }
  public void setCpuPCT(double cpuPCT)
  {
    this.cpuPCT = cpuPCT;
  }
  public double getRssMemory()
  {
    return rssMemory;
  }
  public void setRssMemory(double rssMemory)
  {
    this.rssMemory = rssMemory;
  }
  public double getElapsedTime()
  {
    return elapsedTime;
  }
  public void setElapsedTime(double elapsedTime)
  {
    this.elapsedTime = elapsedTime;
  }
  public double getCpuTime()
  {
    return cpuTime;
  }
  public void setCpuTime(double cpuTime)
  {
    this.cpuTime = cpuTime;
  }
  public double getVirtualMemSize()
  {
    return virtualMemSize;
  }
  public void setVirtualMemSize(double virtualMemSize)
  {
    this.virtualMemSize = virtualMemSize;
  }
  /**
   * Writes six values in a fixed order: elapsed time, CPU time, virtual memory, RSS, CPU percent
   * and memory percent. Each value goes through Utils.fmtDouble, and the two memory sizes are
   * divided by 1024 first. For example, an rssMemory of 2048 is passed to fmtDouble as 2.0. Fields
   * never set are still written, with Java's default value of 0.0.
   */
  @Override
  public String printResult()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(Utils.fmtDouble(elapsedTime)).append(separator)
      .append(Utils.fmtDouble(cpuTime)).append(separator)
      .append(Utils.fmtDouble(virtualMemSize/1024)).append(separator)
      .append(Utils.fmtDouble(rssMemory/1024)).append(separator)
      .append(Utils.fmtDouble(cpuPCT)).append(separator)
      .append(Utils.fmtDouble(memoryPCT)).append(separator).append("\n");
    
    return sb.toString();
  }
  public String getStartMonth()
  {
    return startMonth;
  }
  public void setStartMonth(String startMonth)
  {
    this.startMonth = startMonth;
  }
  public String getStartTime()
  {
    return startTime;
  }
  public void setStartTime(String startTime)
  {
    this.startTime = startTime;
  }
}
