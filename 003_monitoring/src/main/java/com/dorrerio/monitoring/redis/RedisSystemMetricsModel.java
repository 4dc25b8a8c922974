/*
 * Holds memory, CPU and uptime figures as mutable doubles starting at zero, set and read one at a
 * time through getters and setters and printed together by toString. No field is derived from
 * another, so whoever fills the model must keep related figures consistent.
 */
package com.dorrerio.monitoring.redis;

public class RedisSystemMetricsModel {
  private  double usedMemory = 0;
  /**
   * Stored as given and not computed from usedMemoryRss and usedMemory, so setting those two later
   * leaves this ratio unchanged.
   */
  private double memoryFragMentationRatio = 0;
  
  private double systemCpuTime = 0;
  private double userCpuTime = 0;
  /**
   * Like the two CPU times above it, this is a bare double with no unit attached; the unit is
   * whatever the caller stores.
   */
  private double ioSyncLagTime = 0;
  
  private double usedMemoryRss = 0;
  private double usedMemoryLua = 0;
  /**
   * Nothing enforces that the peak is at least usedMemory, because each memory setter writes only
   * its own field.
   */
  private double usedMemoryPeak = 0;
  /**
   * Seconds and days are set independently: setting upTimeInSeconds to 172800 leaves upTimeInDays
   * at its old value until setUpTimeInDays(2) is also called.
   */
  private double upTimeInSeconds = 0;
  private double upTimeInDays = 0;
  private double usedCpuUserChildren = 0;
  private double usedSysUserChildren = 0;
 
  public double getUsedMemory() {
    return usedMemory;
  }
  
  public void setUsedMemory(double usedMemory) {
    this.usedMemory = usedMemory;
  }
  
  public double getMemoryFragMentationRatio() {
    return memoryFragMentationRatio;
  }
  
  public void setMemoryFragMentationRatio(double memoryFragMentationRatio) {
    this.memoryFragMentationRatio = memoryFragMentationRatio;
  }
  
  public double getSystemCpuTime() {
    return systemCpuTime;
  }
  
  public void setSystemCpuTime(double systemCpuTime) {
    this.systemCpuTime = systemCpuTime;
  }
  
  public double getUserCpuTime() {
    return userCpuTime;
  }
  
  public void setUserCpuTime(double userCpuTime) {
    this.userCpuTime = userCpuTime;
  }
  
  public double getIoSyncLagTime() {
    return ioSyncLagTime;
  }
  
  public void setIoSyncLagTime(double ioSyncLagTime) {
    this.ioSyncLagTime = ioSyncLagTime;
  }
  
  public double getUsedMemoryRss() {
    return usedMemoryRss;
  }
  
  public void setUsedMemoryRss(double usedMemoryRss) {
    this.usedMemoryRss = usedMemoryRss;
  }
  
  public double getUsedMemoryLua() {
    return usedMemoryLua;
  }
  
  public void setUsedMemoryLua(double usedMemoryLua) {
    this.usedMemoryLua = usedMemoryLua;
  }
  
  public double getUsedMemoryPeak() {
    return usedMemoryPeak;
  }
  
  public void setUsedMemoryPeak(double usedMemoryPeak) {
    this.usedMemoryPeak = usedMemoryPeak;
  }
  
  public double getUpTimeInSeconds() {
    return upTimeInSeconds;
  }
  
  public void setUpTimeInSeconds(double upTimeInSeconds) {
    this.upTimeInSeconds = upTimeInSeconds;
  }
  
  public double getUpTimeInDays() {
    return upTimeInDays;
  }
  
  public void setUpTimeInDays(double upTimeInDays) {
    this.upTimeInDays = upTimeInDays;
  }
  
  public double getUsedCpuUserChildren() {
    return usedCpuUserChildren;
  }
  
  public void setUsedCpuUserChildren(double usedCpuUserChildren) {
    this.usedCpuUserChildren = usedCpuUserChildren;
  }
  
  public double getUsedSysUserChildren() {
    return usedSysUserChildren;
  }
  
  public void setUsedSysUserChildren(double usedSysUserChildren) {
    this.usedSysUserChildren = usedSysUserChildren;
  }
  
  @Override
  public String toString() {
    // Prints the fields in declaration order using Java's double formatting. An unset model shows
    // every value as 0.0, and a used memory of 1048576 shows as 1048576.0.
    return "RedisSystemMetricsModel [usedMemory=" + usedMemory + ", memoryFragMentationRatio="
        + memoryFragMentationRatio + ", systemCpuTime=" + systemCpuTime + ", userCpuTime=" + userCpuTime
        + ", ioSyncLagTime=" + ioSyncLagTime + ", usedMemoryRss=" + usedMemoryRss + ", usedMemoryLua=" + usedMemoryLua
        + ", usedMemoryPeak=" + usedMemoryPeak + ", upTimeInSeconds=" + upTimeInSeconds + ", upTimeInDays="
        + upTimeInDays + ", usedCpuUserChildren=" + usedCpuUserChildren + ", usedSysUserChildren="
        + usedSysUserChildren + "]";
  }
  
  
  
  

}
