/*
 * Holds one queue's fair-scheduler figures as plain long fields, filled by
 * YarnFairProcessDataReader and written out by toString or by the unlabelled, space-separated
 * printResult. Every field starts at 0, which is the value a queue keeps for any key its JSON
 * lacks. preemptable is a 0/1 number rather than a boolean, so all fields print and format alike.
 */
package com.dorrerio.monitoring.yarn;

public class YarnFairModel {
  /**
   * Package-private, all starting at 0. The memory and vCores pairs mirror the nested resource
   * blocks of the JSON, and the remaining fields mirror its queue-level counters.
   */
  long allocatedContainers=0,clusterResourcesMemory=0,clusterResourcesvCores=0,demandResourcesMemory=0,demandResourcesVCores=0,fairResourcesMemory=0,fairResourcesVCores=0,maxApps=0,
  maxResourcesMemory=0,maxResourcesVCores=0,minResourcesMemory=0,minResourcesVCores=0,numActiveApps=0,numPendingApps=0,pendingContainers=0,preemptable=0,reservedContainers=0,
  steadyFairResourcesMemory=0,steadyFairResourcesVCores=0,usedResourcesMemory=0,usedResourcesVCores=0;
  
  /**
   * preemptable is a long flag. The reader sets it to 1 when the JSON value is true and never
   * writes 0 itself, so 0 means false or absent.
   */
  public long getPreemptable() {
    return preemptable;
  }

  public void setPreemptable(long preemptable) {
    this.preemptable = preemptable;
  }

  public long getAllocatedContainers() {
    return allocatedContainers;
  }

  public void setAllocatedContainers(long allocatedContainers) {
    this.allocatedContainers = allocatedContainers;
  }

  public long getClusterResourcesMemory() {
    return clusterResourcesMemory;
  }

  public void setClusterResourcesMemory(long clusterResourcesMemory) {
    this.clusterResourcesMemory = clusterResourcesMemory;
  }

  public long getClusterResourcesvCores() {
    return clusterResourcesvCores;
  }

  public void setClusterResourcesvCores(long clusterResourcesvCores) {
    this.clusterResourcesvCores = clusterResourcesvCores;
  }

  public long getDemandResourcesMemory() {
    return demandResourcesMemory;
  }

  public void setDemandResourcesMemory(long demandResourcesMemory) {
    this.demandResourcesMemory = demandResourcesMemory;
  }

  public long getDemandResourcesVCores() {
    return demandResourcesVCores;
  }

  public void setDemandResourcesVCores(long demandResourcesVCores) {
    this.demandResourcesVCores = demandResourcesVCores;
  }

  public long getFairResourcesMemory() {
    return fairResourcesMemory;
  }

  public void setFairResourcesMemory(long fairResourcesMemory) {
    this.fairResourcesMemory = fairResourcesMemory;
  }

  public long getFairResourcesVCores() {
    return fairResourcesVCores;
  }

  public void setFairResourcesVCores(long fairResourcesVCores) {
    this.fairResourcesVCores = fairResourcesVCores;
  }

  /**
   * Holds the JSON value as given, with no range check.
   */
  public long getMaxApps() {
    return maxApps;
  }

  public void setMaxApps(long maxApps) {
    this.maxApps = maxApps;
  }

  public long getMaxResourcesMemory() {
    return maxResourcesMemory;
  }

  public void setMaxResourcesMemory(long maxResourcesMemory) {
    this.maxResourcesMemory = maxResourcesMemory;
  }

  public long getMaxResourcesVCores() {
    return maxResourcesVCores;
  }

  public void setMaxResourcesVCores(long maxResourcesVCores) {
    this.maxResourcesVCores = maxResourcesVCores;
  }

  public long getMinResourcesMemory() {
    return minResourcesMemory;
  }

  public void setMinResourcesMemory(long minResourcesMemory) {
    this.minResourcesMemory = minResourcesMemory;
  }

  public long getMinResourcesVCores() {
    return minResourcesVCores;
  }

  public void setMinResourcesVCores(long minResourcesVCores) {
    this.minResourcesVCores = minResourcesVCores;
  }

  public long getNumActiveApps() {
    return numActiveApps;
  }

  public void setNumActiveApps(long numActiveApps) {
    this.numActiveApps = numActiveApps;
  }

  public long getNumPendingApps() {
    return numPendingApps;
  }

  public void setNumPendingApps(long numPendingApps) {
    this.numPendingApps = numPendingApps;
  }

  public long getPendingContainers() {
    return pendingContainers;
  }

  public void setPendingContainers(long pendingContainers) {
    this.pendingContainers = pendingContainers;
  }

  public long getReservedContainers() {
    return reservedContainers;
  }

  public void setReservedContainers(long reservedContainers) {
    this.reservedContainers = reservedContainers;
  }

  public long getSteadyFairResourcesMemory() {
    return steadyFairResourcesMemory;
  }

  public void setSteadyFairResourcesMemory(long steadyFairResourcesMemory) {
    this.steadyFairResourcesMemory = steadyFairResourcesMemory;
  }

  public long getSteadyFairResourcesVCores() {
    return steadyFairResourcesVCores;
  }

  public void setSteadyFairResourcesVCores(long steadyFairResourcesVCores) {
    this.steadyFairResourcesVCores = steadyFairResourcesVCores;
  }

  public long getUsedResourcesMemory() {
    return usedResourcesMemory;
  }

  public void setUsedResourcesMemory(long usedResourcesMemory) {
    this.usedResourcesMemory = usedResourcesMemory;
  }

  public long getUsedResourcesVCores() {
    return usedResourcesVCores;
  }

  public void setUsedResourcesVCores(long usedResourcesVCores) {
    this.usedResourcesVCores = usedResourcesVCores;
  }

  @Override
  public String toString() {
    // Names each field in declaration order except preemptable, and ends with a newline so
    // consecutive models print on separate lines.
    return "YarnFairModel [allocatedContainers=" + allocatedContainers + ", clusterResourcesMemory="
        + clusterResourcesMemory + ", clusterResourcesvCores=" + clusterResourcesvCores + ", demandResourcesMemory="
        + demandResourcesMemory + ", demandResourcesVCores=" + demandResourcesVCores + ", fairResourcesMemory="
        + fairResourcesMemory + ", fairResourcesVCores=" + fairResourcesVCores + ", maxApps=" + maxApps
        + ", maxResourcesMemory=" + maxResourcesMemory + ", maxResourcesVCores=" + maxResourcesVCores
        + ", minResourcesMemory=" + minResourcesMemory + ", minResourcesVCores=" + minResourcesVCores
        + ", numActiveApps=" + numActiveApps + ", numPendingApps=" + numPendingApps + ", pendingContainers="
        + pendingContainers + ", reservedContainers=" + reservedContainers + ", steadyFairResourcesMemory="
        + steadyFairResourcesMemory + ", steadyFairResourcesVCores=" + steadyFairResourcesVCores
        + ", usedResourcesMemory=" + usedResourcesMemory + ", usedResourcesVCores=" + usedResourcesVCores + "]\n";
  }

  /**
   * Writes 21 unlabelled values, each followed by one space, in an order that differs from
   * declaration. First comes allocatedContainers, then the pairs for cluster, demand, fair, steady
   * fair, used, max and min, then the counters, and preemptable last. Because positions carry no
   * labels, reordering these appends changes what each position means. For a model filled from the
   * sample's root.default entry, the output is 0 8192 8 0 0 0 0 4096 0 0 0 8192 8 0 0 2147483647 0
   * 0 0 0 1 followed by a space.
   */
  public String printResult() {
    StringBuilder sb = new StringBuilder();
    
    sb.append(allocatedContainers).append(" ");
    sb.append(clusterResourcesMemory).append(" ");
    sb.append(clusterResourcesvCores).append(" ");
    sb.append(demandResourcesMemory).append(" ");
    sb.append(demandResourcesVCores).append(" ");
    sb.append(fairResourcesMemory).append(" ");
    sb.append(fairResourcesVCores).append(" ");
    sb.append(steadyFairResourcesMemory).append(" ");
    sb.append(steadyFairResourcesVCores).append(" ");
    sb.append(usedResourcesMemory).append(" ");
    sb.append(usedResourcesVCores).append(" ");
    sb.append(maxResourcesMemory).append(" ");
    sb.append(maxResourcesVCores).append(" ");
    sb.append(minResourcesMemory).append(" ");
    sb.append(minResourcesVCores).append(" ");
    
    // The counters start at position 16, after the fifteen values above.
    sb.append(maxApps).append(" ");
    sb.append(numActiveApps).append(" ");
    sb.append(numPendingApps).append(" ");
    sb.append(pendingContainers).append(" ");
    sb.append(reservedContainers).append(" ");
    
    
    // Last position, printed as 0 or 1; of the two outputs, only this one includes the flag.
    sb.append(preemptable).append(" ");

    
    // The trailing space after the last value is kept.
    return sb.toString();
  }
  
}
