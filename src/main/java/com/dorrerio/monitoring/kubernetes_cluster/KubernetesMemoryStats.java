/*
 * Holds one pod's memory figures together with its pod, node and namespace names. printResult
 * writes the figures as one space-separated line; the names are kept but not printed.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

public class KubernetesMemoryStats
{
  private String podName;
  private String nodeName;
  private String nameSpace;
  private double usageBytes;
  private double workingSetBytes;
  private double rssBytes;
  private double pageFaults;
  private double majorPageFaults;
  private double availableBytes;
  /**
   * A single space goes between printed values; the output has no names or labels, so readers
   * depend on the fixed order.
   */
  private String separator = " ";
  
  public double getUsageBytes()
  {
    return usageBytes;
  }
  public void setUsageBytes(double usageBytes)
  {
    this.usageBytes = usageBytes;
  }
  public double getWorkingSetBytes()
  {
    return workingSetBytes;
  }
  public void setWorkingSetBytes(double workingSetBytes)
  {
    this.workingSetBytes = workingSetBytes;
  }
  public double getRssBytes()
  {
    return rssBytes;
  }
  public void setRssBytes(double rssBytes)
  {
    this.rssBytes = rssBytes;
  }
  public double getPageFaults()
  {
    return pageFaults;
  }
  public void setPageFaults(double pageFaults)
  {
    this.pageFaults = pageFaults;
  }
  public double getMajorPageFaults()
  {
    return majorPageFaults;
  }
  public void setMajorPageFaults(double majorPageFaults)
  {
    this.majorPageFaults = majorPageFaults;
  }
  public String getPodName()
  {
    return podName;
  }
  public void setPodName(String podName)
  {
    this.podName = podName;
  }
  public String getNodeName()
  {
    return nodeName;
  }
  public void setNodeName(String nodeName)
  {
    this.nodeName = nodeName;
  }
  public String getNameSpace()
  {
    return nameSpace;
  }
  public void setNameSpace(String nameSpace)
  {
    this.nameSpace = nameSpace;
  }
  public double getAvailableBytes()
  {
    return availableBytes;
  }
  public void setAvailableBytes(double availableBytes)
  {
    this.availableBytes = availableBytes;
  }
  
  /**
   * Prints usage, working set, RSS, page faults, major page faults and available memory, in that
   * order. The four byte values are divided by 1000, so a usage of 2048000 is formatted from 2048,
   * while both fault counts go out unscaled. Fields never set are 0.0.
   */
  public String printResult() {
    return Utils.fmtDouble((getUsageBytes() / 1000)) + separator + Utils.fmtDouble(getWorkingSetBytes() / 1000) + separator + Utils.fmtDouble(getRssBytes() / 1000) + separator + Utils.fmtDouble(getPageFaults()) + separator + Utils.fmtDouble(getMajorPageFaults()) + separator + Utils.fmtDouble(getAvailableBytes() / 1000);
  }
}
