/*
 * Holds the identity of one pod: its node name and IP, pod name and IP, container id, namespace
 * and start time. Equality and hashing use six of these fields but leave out the start timestamp.
 * As a result, two records that differ only in start time count as equal and collide as the same
 * key in hash-based collections. printResult ignores all fields.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

//...................................................................................................
/**
 * This will stores the the stats for the Kubernetes PodStats.
 * This is a wrapper for the model related to the PodStats
 */
public class KubernetesPodStats 
{
  private String nodeName;
  private String podName;
  private String podIp;
  private String nodeIp;
  private String containerId;
  private String podNameSpace; //this will contain the namespace of a pod
  private String podStartTimeStamp; //this will contain the start time of a pod

  public String getNodeName() {
    return nodeName;
  }
  
  public String getPodName() {
    return podName;
  }

  public String getNodeIp() {
    return nodeIp;
  }

  public String getPodIp() {
    return podIp;
  }
  
  public String getContainerId() {
    return containerId;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void setNodeIp(String nodeIp) {
    this.nodeIp = nodeIp;
  }
  
  public void setPodName(String podName) {
    this.podName = podName;
  }

  public void setContainerId(String containerId) {
    this.containerId = containerId;
  }

  public void setPodIp(String podIp) {
    this.podIp = podIp;
  }

  /**
   * Returns the constant "1" whatever the fields hold.
   */
  public String printResult()
  {
    return "1";
  }
  
  public String getPodNameSpace() {
    return podNameSpace;
  }

  public void setPodNameSpace(String podNameSpace) {
    this.podNameSpace = podNameSpace;
  }

  public String getPodStartTimeStamp() {
    return podStartTimeStamp;
  }

  public void setPodStartTimeStamp(String podStartTimeStamp) {
    this.podStartTimeStamp = podStartTimeStamp;
  }

  @Override
  public String toString() {
    return "KubernetesPodStats [nodeName=" + nodeName + ", podName=" + podName + ", podIp=" + podIp + ", nodeIp=" + nodeIp + ", containerId=" + containerId + ", podNameSpace=" + podNameSpace + ", podStartTimeStamp=" + podStartTimeStamp + "]";
  }

  /**
   * Combines the same six fields that equals compares, with a multiplier of 31; a null field
   * contributes 0. This keeps equal objects hashing alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((containerId == null) ? 0 : containerId.hashCode());
    result = prime * result + ((nodeIp == null) ? 0 : nodeIp.hashCode());
    result = prime * result + ((nodeName == null) ? 0 : nodeName.hashCode());
    result = prime * result + ((podIp == null) ? 0 : podIp.hashCode());
    result = prime * result + ((podName == null) ? 0 : podName.hashCode());
    result = prime * result + ((podNameSpace == null) ? 0 : podNameSpace.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // getClass is compared instead of using instanceof, so an instance of a subclass is never
    // equal to a plain KubernetesPodStats.
    if (getClass() != obj.getClass())
      return false;
    KubernetesPodStats other = (KubernetesPodStats) obj;
    // Each field comparison is null-safe: two nulls match, while null against a non-null value
    // does not.
    if (containerId == null) {
      if (other.containerId != null)
        return false;
    } else if (!containerId.equals(other.containerId))
      return false;
    if (nodeIp == null) {
      if (other.nodeIp != null)
        return false;
    } else if (!nodeIp.equals(other.nodeIp))
      return false;
    if (nodeName == null) {
      if (other.nodeName != null)
        return false;
    } else if (!nodeName.equals(other.nodeName))
      return false;
    if (podIp == null) {
      if (other.podIp != null)
        return false;
    } else if (!podIp.equals(other.podIp))
      return false;
    if (podName == null) {
      if (other.podName != null)
        return false;
    } else if (!podName.equals(other.podName))
      return false;
    if (podNameSpace == null) {
      if (other.podNameSpace != null)
        return false;
    } else if (!podNameSpace.equals(other.podNameSpace))
      return false;
    return true;
  }
}
