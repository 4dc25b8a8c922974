/*
 * Carries one node's allocatable and total CPU, memory and pod counts, its region and zone, and a
 * schedulable flag, and prints the numbers as one space-separated line. Hashing and equality use
 * only the node name, region and zone, so two records for the same node in the same place are
 * equal whatever their numbers.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

public class KubernetesNodeStats {

  private String nodeName;
  private String zoneName;
  private String regionName;
  /**
   * The CPU fields are ints, so they hold whole cores only, while memory and pod counts are
   * doubles.
   */
  private int allocatableCpu;
  private double allocatableMemory;
  private double allocatablePod;
  private int cpuCapacity;
  private double memoryCapacity;
  private double podCapacity;
  /**
   * Stays -1 until setSchedulable is called, and is printed as the last column.
   */
  private byte schedulable = -1;
  private String separator = " ";

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public int getAllocatableCpu() {
    return allocatableCpu;
  }

  public void setAllocatableCpu(int allocatableCpu) {
    this.allocatableCpu = allocatableCpu;
  }

  public double getAllocatableMemory() {
    return allocatableMemory;
  }

  public void setAllocatableMemory(double allocatableMemory) {
    this.allocatableMemory = allocatableMemory;
  }

  public double getAllocatablePod() {
    return allocatablePod;
  }

  public void setAllocatablePod(double allocatablePod) {
    this.allocatablePod = allocatablePod;
  }

  public int getCpuCapacity() {
    return cpuCapacity;
  }

  public void setCpuCapacity(int cpuCapacity) {
    this.cpuCapacity = cpuCapacity;
  }

  public double getMemoryCapacity() {
    return memoryCapacity;
  }

  public void setMemoryCapacity(double memoryCapacity) {
    this.memoryCapacity = memoryCapacity;
  }

  public double getPodCapacity() {
    return podCapacity;
  }

  public void setPodCapacity(double podCapacity) {
    this.podCapacity = podCapacity;
  }


  public String getZoneName() {
    return zoneName;
  }

  public void setZoneName(String zoneName) {
    this.zoneName = zoneName;
  }

  public String getRegionName() {
    return regionName;
  }

  /**
   * Combines the same three fields as equals, with null counting as 0, so equal records hash
   * alike. Changing any of them while the object is in a hash-based set, or is a map key, hides it
   * from lookup.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((nodeName == null) ? 0 : nodeName.hashCode());
    result = prime * result + ((regionName == null) ? 0 : regionName.hashCode());
    result = prime * result + ((zoneName == null) ? 0 : zoneName.hashCode());
    return result;
  }

  /**
   * A null field equals only a null field; classes must match exactly, so an instance of a
   * subclass never equals a plain instance.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    KubernetesNodeStats other = (KubernetesNodeStats) obj;
    if (nodeName == null) {
      if (other.nodeName != null)
        return false;
    } else if (!nodeName.equals(other.nodeName))
      return false;
    if (regionName == null) {
      if (other.regionName != null)
        return false;
    } else if (!regionName.equals(other.regionName))
      return false;
    if (zoneName == null) {
      if (other.zoneName != null)
        return false;
    } else if (!zoneName.equals(other.zoneName))
      return false;
    return true;
  }

  public void setRegionName(String regionName) {
    this.regionName = regionName;
  }


  /**
   * Prints seven columns: allocatable CPU, memory and pods, then total CPU, memory and pods, then
   * schedulable. Memory is divided by 1048576 without rounding, so 8589934592 prints as 8192.0 and
   * odd sizes may print long fractions. Name, region and zone are left out.
   */
  public String printResult() {

    // memory values are reported in MiB
    StringBuffer sb = new StringBuffer();
    sb.append(this.allocatableCpu).append(separator)
      .append(this.allocatableMemory/1048576.0).append(separator)
      .append(this.allocatablePod).append(separator)
      .append(this.cpuCapacity).append(separator)
      .append(this.memoryCapacity/1048576.0).append(separator)
      .append(this.podCapacity).append(separator)
      .append(this.schedulable);

  return sb.toString();
  }

  /**
   * Leaves out schedulable, which printResult does include.
   */
  @Override
  public String toString() {
    return "KubernetesNodeStats [nodeName=" + nodeName + ", zoneName=" + zoneName + ", regionName=" + regionName + ", allocatableCpu=" + allocatableCpu + ", allocatableMemory=" + allocatableMemory
            + ", allocatablePod=" + allocatablePod + ", cpuCapacity=" + cpuCapacity + ", memoryCapacity=" + memoryCapacity + ", podCapacity=" + podCapacity + "]";
  }

  public byte getSchedulable() {
    return schedulable;
  }

  public void setSchedulable(byte schedulable) {
    this.schedulable = schedulable;
  }
}
