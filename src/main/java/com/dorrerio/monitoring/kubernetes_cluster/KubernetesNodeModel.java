/*
 * Holds one node's CPU and memory usage, limits and memory capacity, and renders them as a
 * space-separated line for the Model interface. printResult prints six columns: CPU usage, CPU
 * percent of cpuLimit, memory usage in MiB, memory percent of memeoryCapacity, raw cpuLimit and
 * capacity in MiB; memoryLimit appears only in toString.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.text.DecimalFormat;

public class KubernetesNodeModel implements Model {

  double cpuLimit = 0.0;
  double memoryLimit = 0.0;
  double cpuUsage = 0.0;
  double memoryUsage = 0.0;
  double memeoryCapacity = 0.0;

  String separator = " ";



  public double getCpuLimit() {
    return cpuLimit;
  }

  public void setCpuLimit(double cpuLimit) {
    this.cpuLimit = cpuLimit;
  }

  public double getMemoryLimit() {
    return memoryLimit;
  }

  public void setMemoryLimit(double memoryLimit) {
    this.memoryLimit = memoryLimit;
  }

  public double getCpuUsage() {
    return cpuUsage;
  }

  public void setCpuUsage(double cpuUsage) {
    this.cpuUsage = cpuUsage;
  }

  public double getMemoryUsage() {
    return memoryUsage;
  }

  public void setMemoryUsage(double memoryUsage) {
    this.memoryUsage = memoryUsage;
  }

  /**
   * Usage as a percent of cpuLimit, e.g. 0.5 of 2 gives 25; a limit of zero or below gives 0
   * rather than dividing.
   */
  private double getCpuPct() {
    if (cpuLimit > 0)
      return (cpuUsage/cpuLimit)*100;
    else
      return 0;


  }

  /**
   * Measured against memeoryCapacity, not memoryLimit; e.g. 1073741824 used of 4294967296 gives
   * 25, and a capacity of zero gives 0.
   */
  private double getMemPct() {
    if (memeoryCapacity > 0)
      return (memoryUsage/memeoryCapacity)*100;
    else
      return 0;
  }



  @Override
  public String toString() {
    // The # pattern drops any fraction from the three memory figures.
    return "KubernetesNodeModel [cpuLimit=" + cpuLimit + ", memoryLimit=" + new DecimalFormat("#").format(memoryLimit) + ", cpuUsage=" + cpuUsage + ", memoryUsage=" + new DecimalFormat("#").format(memoryUsage) + ", Capacity  = " + new DecimalFormat("#").format(memeoryCapacity) + "]";
  }

  @Override
  public String printResult() {
    // memory values are reported in MiB
    StringBuffer sb = new StringBuffer();
    // Memory fields are divided by 1048576, so 1073741824 prints as 1024; cpuLimit is appended
    // without Utils.fmtDouble.
    sb.append(Utils.fmtDouble(this.cpuUsage)).append(separator)
            .append(Utils.fmtDouble(this.getCpuPct())).append(separator)
            .append(Utils.fmtDouble(this.memoryUsage / 1048576.0)).append(separator)
            .append(Utils.fmtDouble(this.getMemPct())).append(separator)
            .append(this.cpuLimit).append(separator)
            .append(Utils.fmtDouble(this.memeoryCapacity / 1048576.0));

    return sb.toString();
  }



  public double getMemeoryCapacity() {
    return memeoryCapacity;
  }

  public void setMemeoryCapacity(double memeoryCapacity) {
    this.memeoryCapacity = memeoryCapacity;
  }
}
