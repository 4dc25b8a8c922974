/*
 * Holds CPU figures for either the host or a container and turns them into one space-separated
 * line through printResult. Setters take raw numbers; printResult scales and formats them, and the
 * metricType given to the constructor decides between the host layout of twelve values and the
 * short layout of four.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.text.DecimalFormat;

public class KubernetesContainerCPUModel implements KubernetesModel {
  
  private double userCPUTime;
  private double systemCPUTime;
  private double throttledCount;
  private double throttledTime;
  private double loadAvg1 = 0;
  private double loadAverage5 = 0;
  private double loadAverage15 = 0;
  private double cpuIdleTime = 0;
  private double cpuStolenTime = 0;
  private double cpuUsageTotal = 0;
  private double systemUptime = 0;
  private double cpuIOwaitTime = 0;
  /**
   * Placed between every value in printResult; this class has no setter for it, so it stays one
   * space.
   */
  private String separator = " ";
  /**
   * Exactly "host" selects the long layout and anything else the short one; a null value makes
   * printResult throw, since equals is called on it.
   */
  private String metricType;

  
  public KubernetesContainerCPUModel(String metricType) {
    this.metricType = metricType;
  }
  
  /**
   * The pattern "###.###" prints at most three fraction digits with no grouping and no trailing
   * zeros, rounding half-even, e.g. 2.0 gives "2" and 1.23456 gives "1.235"; the decimal symbol
   * comes from the default locale. A new formatter is built on every call.
   */
  public String fmtDouble(double value){
    DecimalFormat format = new DecimalFormat("###.###");
    String val = format.format(value);
    return val;
  }
  
  /**
   * Host order: user, system, throttle count, throttled time, idle, stolen, usage total, the three
   * load averages, uptime, iowait. User, system, idle, stolen and iowait are divided by 100 (12345
   * gives "123.45"), throttled time and usage total by 1000000000 (2500000000 gives "2.5"), uptime
   * by 3600 (7200 gives "2"); the count and load averages print as stored.
   */
  @Override
  public String printResult(){
    if(metricType.equals("host")){
      return fmtDouble(userCPUTime/100.0f) + separator + 
          fmtDouble(systemCPUTime/100.0f) + separator +
          fmtDouble(throttledCount) + separator +
          fmtDouble(throttledTime/1000000000.0f) + separator +
          fmtDouble(cpuIdleTime/100.0f) + separator +
          fmtDouble(cpuStolenTime/100.0f) + separator +
          fmtDouble(cpuUsageTotal/1000000000.0f) + separator +
          fmtDouble(loadAvg1) + separator +
          fmtDouble(loadAverage5) + separator +
          fmtDouble(loadAverage15) + separator +
          fmtDouble(systemUptime/(3600.0f)) + separator + 
          fmtDouble(cpuIOwaitTime/100.0f);
    }else
      return fmtDouble(userCPUTime/100.0f) + separator + fmtDouble(systemCPUTime/100.0f) + separator + fmtDouble(throttledCount) + separator + 
      fmtDouble(throttledTime/1000000000.0f);
  }
  
  public double getUserCPUTime() {
    return userCPUTime;
  }
  public void setUserCPUTime(double userCPUTime) {
    this.userCPUTime = userCPUTime;
  }
  public double getSystemCPUTime() {
    return systemCPUTime;
  }
  public void setSystemCPUTime(double systemCPUTime) {
    this.systemCPUTime = systemCPUTime;
  }
  public double getThrottledCount() {
    return throttledCount;
  }
  public void setThrottledCount(double throttledCount) {
    this.throttledCount = throttledCount;
  }
  public double getThrottledTime() {
    return throttledTime;
  }
  public void setThrottledTime(double throttledTime) {
    this.throttledTime = throttledTime;
  }
  public double getLoadAvg1() {
    return loadAvg1;
  }
  public void setLoadAvg1(double loadAvg1) {
    this.loadAvg1 = loadAvg1;
  }
  public double getLoadAverage5() {
    return loadAverage5;
  }
  public void setLoadAverage5(double loadAverage5) {
    this.loadAverage5 = loadAverage5;
  }
  public double getLoadAverage15() {
    return loadAverage15;
  }
  public void setLoadAverage15(double loadAverage15) {
    this.loadAverage15 = loadAverage15;
  }
  public double getCpuIdleTime() {
    return cpuIdleTime;
  }
  public void setCpuIdleTime(double cpuIdleTime) {
    this.cpuIdleTime = cpuIdleTime;
  }
  public double getCpuStolenTime() {
    return cpuStolenTime;
  }
  public void setCpuStolenTime(double cpuStolenTime) {
    this.cpuStolenTime = cpuStolenTime;
  }
  
  
  @Override
  public String toString() {
    return "KubernetesContainerCPUModel [userCPUTime=" + userCPUTime + ", systemCPUTime=" + systemCPUTime + ", throttledCount=" + throttledCount
        + ", throttledTime=" + throttledTime + ", loadAvg1=" + loadAvg1 + ", loadAverage5=" + loadAverage5 + ", loadAverage15=" + loadAverage15
        + ", cpuIdleTime=" + cpuIdleTime + ", cpuStolenTime=" + cpuStolenTime + ", separator=" + separator + ", metricType=" + metricType + "]";
  }

  /**
   * Returns the value stored by setCpuUsageTotal; printResult divides it by 1000000000 and uses it
   * only in the host layout.
   */
  public double getCpuUsageTotalTotal() {
    return cpuUsageTotal;
  }

  public void setCpuUsageTotal(double cpuUsageTtotal) {
    this.cpuUsageTotal = cpuUsageTtotal;
  }

  public double getSystemUptime() {
    return systemUptime;
  }

  public void setSystemUptime(double systemUptime) {
    this.systemUptime = systemUptime;
  }

  public double getCpuIOwaitTime() {
    return cpuIOwaitTime;
  }

  public void setCpuIOwaitTime(double cpuIOwaitTime) {
    this.cpuIOwaitTime = cpuIOwaitTime;
  }
  
}
