/*
 * Holds one app instance's usage figures and quotas, derives memory and disk usage percentages
 * from them, and renders the raw figures as one space-separated line through getData.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.dorrerio.monitoring.common.Utils;

public class CloudFoundaryProcessModel extends GenericFoundaryModel 
{
  private double cpu;

  private double disk;

  private double uptime;

  private double procsdiskQuota;

  private double memQuota;

  private double procsMemory;

  private String type = "";

  private String index = "";

  /**
   * 0 DOWN, 1 STARTING, 2 RUNNING, 3 CRASHED; unknown text leaves the current value, which starts
   * at 0.
   */
  private int state;

  public int getState() 
  {
    return state;
  }

  public void setState(String state) 
  {
    if (state.equalsIgnoreCase("DOWN")) 
      this.state = 0;
    else if (state.equalsIgnoreCase("STARTING")) 
      this.state = 1;
    else if (state.equalsIgnoreCase("RUNNING")) 
      this.state = 2;
    else if (state.equalsIgnoreCase("CRASHED")) 
      this.state = 3;
  }

  // procss disk quota
  public double getProcssdiskQuota() 
  {
    return procsdiskQuota;
  }

  public void setProcssdiskQuota(double quota) 
  {
    procsdiskQuota = quota;
  }

  public double getProcssMemoryPct() 
  {
    // A zero quota would divide by zero, so it reports 0 instead.
    if (memQuota == 0) return 0;
    
    // Usage above quota also reports 0, keeping the result within 0 to 100; for example 256 used
    // of a 1024 quota gives 25.
    if (memQuota < procsMemory) return 0;
    
    return (procsMemory / memQuota) * 100;
  }

  // procss disk usage as pct
  public double getprocssDiskUsagePct() 
  {
    if (procsdiskQuota == 0) return 0;
    
    // Same rules as the memory percentage: 0 for no quota or usage over quota, else 512 of 2048
    // gives 25.
    if (procsdiskQuota < disk) return 0;
    
    return (disk / procsdiskQuota) * 100;
  }

  public double getProcssMemory() 
  {
    return procsMemory;
  }

  public void setProcssMemory(double memory) 
  {
    procsMemory = memory;
  }
  
  public String getProcssType() 
  {
    return type;
  }

  public void setProcssType(String type) 
  {
    this.type = type;
  }
  
  public String getProcssIndex() 
  {
    return index;
  }

  public void setProcssIndex(String index) 
  {
    this.index = index;
  }

  public double getProcssCpuPct() 
  {
    return cpu;
  }

  public void setProcssCpuPct(double cpu) 
  {
    this.cpu = cpu;
  }

  // Disk
  public double getProcssDisk() 
  {
    return disk;
  }

  public void setProcssDisk(double disk) 
  {
    this.disk = disk;
  }

  // Uptime
  public double getProcssUptime() 
  {
    return uptime;
  }

  public void setProcssUptime(double uptime) 
  {
    this.uptime = uptime;
  }

  public double getProcssMemQuota() 
  {
    return memQuota;
  }

  public void setProcssMemQuota(double quota) 
  {
    this.memQuota = quota;
  }

  @Override
  public String getData() 
  {
    StringBuilder sb = new StringBuilder();
    // Field order is cpu, memory, disk, memory quota, disk quota, state, uptime; the two
    // percentages above are not included, and state is widened to double for fmtDouble.
    sb.append(Utils.fmtDouble(getProcssCpuPct())).append(" ").append(Utils.fmtDouble(getProcssMemory())).append(" ").append(Utils.fmtDouble(getProcssDisk()))
        .append(" ").append(Utils.fmtDouble(getProcssMemQuota())).append(" ").append(Utils.fmtDouble(getProcssdiskQuota())).append(" ").append(Utils.fmtDouble(getState()))
        .append(" ").append(Utils.fmtDouble(getProcssUptime())).append("\n");
    
    return sb.toString();
  }

  @Override
  public String toString() 
  {
    return "CloudFoundaryProcessModel [cpu=" + cpu + ", disk=" + disk + ", uptime=" + uptime + ", procsdiskQuota=" + procsdiskQuota + ", memQuota=" + memQuota + ", procsMemory="
        + procsMemory + ", type=" + type + ", index=" + index + ", state=" + state + "]";
  }
}
