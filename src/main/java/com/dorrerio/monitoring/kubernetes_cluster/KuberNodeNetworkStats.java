package com.dorrerio.monitoring.kubernetes_cluster;

/**
 * Network stats of one interface of a node from the node's stats summary: the node's uptime in
 * hours, received and transmitted kilobits and error counts. A value the summary does not give
 * prints as NaN.
 */
public class KuberNodeNetworkStats
{
  private String regionName;
  private String zoneName;
  private String nodeName;
  private String interfaceName;
  private String nodeUpTime = "NaN";
  private String recievedBytes = "NaN";
  private String recievedErrors = "NaN";
  private String transBytes = "NaN";
  private String transErrors = "NaN";
  private String separator = " ";

  public void setRegionName(String regionName) {
    this.regionName = regionName;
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

  public String getInterfaceName() {
    return interfaceName;
  }

  public void setInterfaceName(String interfaceName) {
    this.interfaceName = interfaceName;
  }

  public void setNodeUpTime(String nodeUpTime) {
    this.nodeUpTime = nodeUpTime;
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
    return nodeUpTime + separator + recievedBytes + separator + recievedErrors + separator + transBytes + separator + transErrors;
  }
}
