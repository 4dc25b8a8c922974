/*
 * Holds one app's state, memory and disk quota, and renders them as one space-separated line for
 * getData.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.dorrerio.monitoring.common.Utils;

public class CloudFoundaryAppModel extends GenericFoundaryModel
{
  /**
   * 1 for STARTED, 0 for STOPPED; any other text leaves the value unchanged, so a new model reads
   * 0.
   */
  private int state;

  private double memory;

  private double diskQuota;

  public int getState() 
  {
    return state;
  }

  public void setState(String state) 
  {
    if (state.equalsIgnoreCase("STARTED")) 
      this.state = 1;
    else if (state.equalsIgnoreCase("STOPPED")) 
      this.state = 0;
  }

  public double getMemory() 
  {
    return memory;
  }

  public void setMemory(double memory) 
  {
    this.memory = memory;
  }

  public double getDiskQuota() 
  {
    return diskQuota;
  }

  public void setDiskQuota(double diskQuota) 
  {
    this.diskQuota = diskQuota;
  }

  @Override
  public String toString() {
    return "CloudFoundaryAppModel [state=" + state + ", memory=" + memory + ", diskQuota=" + diskQuota + "]";
  }

  @Override
  public String getData() 
  {
    StringBuilder sb = new StringBuilder();

    // Order is state, memory, disk quota; state is appended as a plain int while the other two go
    // through Utils.fmtDouble, then a newline ends the line.
    sb.append(getState()).append(" ").append(Utils.fmtDouble(getMemory())).append(" ").append(Utils.fmtDouble(getDiskQuota())).append("\n");

    return sb.toString();
  }
}
