package com.dorrerio.monitoring.kubernetes_cluster;

/**
 * Root file system stats of one container from a node's stats summary (available and capacity
 * in MB, free and total inodes), with the container's resource limits and requests from its pod
 * spec (memory in bytes, CPU in millicores; 0 when not set).
 */
public class KuberContainerFSstats
{
  private String regionName;
  private String zoneName;
  private String nodeName;
  private String nameSpace;
  private String podName;
  private String containerName;
  private double availableBytes;
  private double capacityBytes;
  private double inodesFree;
  private double inodes;
  private double memoryLimit;
  private int cpuLimit;
  private double memoryRequest;
  private int cpuRequest;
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

  public String getContainerName() {
    return containerName;
  }

  public void setContainerName(String containerName) {
    this.containerName = containerName;
  }

  public void setAvailableBytes(double availableBytes) {
    this.availableBytes = availableBytes;
  }

  public void setCapacityBytes(double capacityBytes) {
    this.capacityBytes = capacityBytes;
  }

  public void setInodesFree(double inodesFree) {
    this.inodesFree = inodesFree;
  }

  public void setInodes(double inodes) {
    this.inodes = inodes;
  }

  public void setMemoryLimit(double memoryLimit) {
    this.memoryLimit = memoryLimit;
  }

  public void setCpuLimit(int cpuLimit) {
    this.cpuLimit = cpuLimit;
  }

  public void setMemoryRequest(double memoryRequest) {
    this.memoryRequest = memoryRequest;
  }

  public void setCpuRequest(int cpuRequest) {
    this.cpuRequest = cpuRequest;
  }

  /**
   * Eight space-separated values: available MB, capacity MB, free inodes, inodes, memory limit
   * MiB, CPU limit millicores, memory request MiB, CPU request millicores.
   */
  public String printResult() {
    // memory limits and requests are reported in MiB
    StringBuffer sb = new StringBuffer();
    sb.append(availableBytes).append(separator)
      .append(capacityBytes).append(separator)
      .append(inodesFree).append(separator)
      .append(inodes).append(separator)
      .append(memoryLimit / 1048576.0).append(separator)
      .append(cpuLimit).append(separator)
      .append(memoryRequest / 1048576.0).append(separator)
      .append(cpuRequest);
    return sb.toString();
  }

  @Override
  public String toString() {
    return "KuberContainerFSstats [nodeName=" + nodeName + ", nameSpace=" + nameSpace + ", podName=" + podName + ", containerName=" + containerName + ", data=" + printResult() + "]";
  }
}
