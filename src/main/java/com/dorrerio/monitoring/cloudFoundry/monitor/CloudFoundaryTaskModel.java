/*
 * Holds one task's state, memory and disk figures, and renders them as one space-separated line
 * for getData.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.dorrerio.monitoring.common.Utils;

public class CloudFoundaryTaskModel extends GenericFoundaryModel
{
  /**
   * 0 FAILED, 1 CANCELING, 2 PENDING, 3 RUNNING, 4 SUCCEEDED; other text leaves the value
   * unchanged, and it starts at 0.
   */
  private int state;

  private double memory_in_mb;

  private double disk_in_mb;

  public int getState() 
  {
    return state;
  }

  public void setState(String state) 
  {
    if (state.equalsIgnoreCase("FAILED")) 
      this.state = 0;
    else if (state.equalsIgnoreCase("CANCELING")) 
      this.state = 1;
    else if (state.equalsIgnoreCase("PENDING")) 
      this.state = 2;
    else if (state.equalsIgnoreCase("RUNNING")) 
      this.state = 3;
    else if (state.equalsIgnoreCase("SUCCEEDED")) 
      this.state = 4;
  }

  public double getMemory_in_mb() 
  {
    return memory_in_mb;
  }

  public void setMemory_in_mb(double memory) 
  {
    this.memory_in_mb = memory;
  }

  public double getDisk_in_mb() 
  {
    return disk_in_mb;
  }

  public void setDisk_in_mb(double diskQuota) 
  {
    this.disk_in_mb = diskQuota;
  }

  @Override
  public String getData() 
  {
    StringBuilder sb = new StringBuilder();

    // Order is state, memory, disk, each passed through Utils.fmtDouble, then a newline.
    sb.append(Utils.fmtDouble(getState())).append(" ").append(Utils.fmtDouble(getMemory_in_mb())).append(" ").append(Utils.fmtDouble(getDisk_in_mb())).append("\n");

    return sb.toString();
  }

  @Override
  public String toString() {
    return "CloudFoundaryTaskDataReader [state=" + state + ", memory_in_mb=" + memory_in_mb + ", disk_in_mb=" + disk_in_mb + "]";
  }
}
