/*
 * Holds one CPU load percentage as a double, set after each successful sample and read when the
 * output line is formatted.
 */
package com.dorrerio.monitoring.windows.cpu_load;

public class CpuStatsModel {

  private double cpuLoadPercentage;

  public double getCpuLoadPercentage() {
    return cpuLoadPercentage;
  }

  public void setCpuLoadPercentage(double cpuLoadPercentage) {
    this.cpuLoadPercentage = cpuLoadPercentage;
  }

  @Override
  public String toString() {
    return "CpuStatsModel [cpuLoadPercentage=" + cpuLoadPercentage + "]";
  }
}
