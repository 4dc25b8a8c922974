package com.dorrerio.monitoring.kubernetes_cluster;

/**
 * Network stats of one pod from a node's stats summary: uptime in hours, received and transmitted
 * kilobits and error counts. A value the summary does not give prints as NaN.
 */
public class KuberPodNetworkStats
{
  private String regionName;
  private String zoneName;
  private String nodeName;
  private String nameSpace;
  private String podName;
  private String podUpTime = "NaN";
  private String recievedBytes = "NaN";
  private String recievedErrors = "NaN";
  private String transBytes = "NaN";
  private String transErrors = "NaN";
  private String separator = " ";

  public String getRegionName() {
    return regionName;
  }

  public void setRegionName(String regionName) {
    this.regionName = regionName;
  }

  public String getZoneName() {
    return zoneName;
  }

  public void setZoneName(String zoneName) {
    this.zoneName = zoneName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getNameSpace() {
    return nameSpace;
  }

  public void setNameSpace(String nameSpace) {
    this.nameSpace = nameSpace;
  }

  public String getPodName() {
    return podName;
  }

  public void setPodName(String podName) {
    this.podName = podName;
  }

  public void setPodUpTime(String podUpTime) {
    this.podUpTime = podUpTime;
  }

  public void setRecievedBytes(String recievedBytes) {
    this.recievedBytes = recievedBytes;
  }

  public void setRecievedErrors(String recievedErrors) {
    this.recievedErrors = recievedErrors;
  }

  public void setTransBytes(String transBytes) {
    this.transBytes = transBytes;
  }

  public void setTransErrors(String transErrors) {
    this.transErrors = transErrors;
  }

  /**
   * Five space-separated values: uptime, received KB, received errors, transmitted KB, transmitted
   * errors.
   */
  public String printResult() {
    return podUpTime + separator + recievedBytes + separator + recievedErrors + separator + transBytes + separator + transErrors;
  }

  @Override
  public String toString() {
    return "KuberPodNetworkStats [nodeName=" + nodeName + ", nameSpace=" + nameSpace + ", podName=" + podName + ", data=" + printResult() + "]";
  }
}
