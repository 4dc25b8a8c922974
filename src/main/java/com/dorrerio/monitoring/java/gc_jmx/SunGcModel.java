package com.dorrerio.monitoring.java.gc_jmx;

/**
 * The generic GC model with the HotSpot memory pools: eden, survivor, tenured and perm gen, or
 * metaspace for a Java 8 JVM ("SunHotSpot8"), in KB with their used percentages.
 */
public class SunGcModel extends GenericGcModel {

  // "SunHotSpot" prints perm gen, "SunHotSpot8" metaspace
  private String jvmType;

  private double youngGenUsedMemoryPct = 0;
  private double tenuredGenUsedMemoryPct = 0;
  private double edenSpaceAllocatedMemory = 0;
  private double edenSpaceUsedMemory = 0;
  private double edenSpaceUsedMemoryPct = 0;
  private double survivorAllocatedMemory = 0;
  private double survivorUsedMemory = 0;
  private double survivorUsedMemoryPct = 0;
  private double permGenAllocatedMemory = 0;
  private double permGenUsedMemory = 0;
  private double permGenUsedMemoryPct = 0;
  private double metaspaceAllocatedMemory = 0;
  private double metaspaceUsedMemory = 0;
  private double metaspaceUsedMemoryPct = 0;

  public SunGcModel(String jvmType) {
    this.jvmType = jvmType;
  }

  public void setYoungGenUsedMemoryPct(double youngGenUsedMemoryPct) {
    this.youngGenUsedMemoryPct = youngGenUsedMemoryPct;
  }

  public void setTenuredGenUsedMemoryPct(double tenuredGenUsedMemoryPct) {
    this.tenuredGenUsedMemoryPct = tenuredGenUsedMemoryPct;
  }

  public double getEdenSpaceAllocatedMemory() {
    return edenSpaceAllocatedMemory;
  }

  public void setEdenSpaceAllocatedMemory(double edenSpaceAllocatedMemory) {
    this.edenSpaceAllocatedMemory = edenSpaceAllocatedMemory;
  }

  public double getEdenSpaceUsedMemory() {
    return edenSpaceUsedMemory;
  }

  public void setEdenSpaceUsedMemory(double edenSpaceUsedMemory) {
    this.edenSpaceUsedMemory = edenSpaceUsedMemory;
  }

  public void setEdenSpaceUsedMemoryPct(double edenSpaceUsedMemoryPct) {
    this.edenSpaceUsedMemoryPct = edenSpaceUsedMemoryPct;
  }

  public double getSurvivorAllocatedMemory() {
    return survivorAllocatedMemory;
  }

  public void setSurvivorAllocatedMemory(double survivorAllocatedMemory) {
    this.survivorAllocatedMemory = survivorAllocatedMemory;
  }

  public double getSurvivorUsedMemory() {
    return survivorUsedMemory;
  }

  public void setSurvivorUsedMemory(double survivorUsedMemory) {
    this.survivorUsedMemory = survivorUsedMemory;
  }

  public void setSurvivorUsedMemoryPct(double survivorUsedMemoryPct) {
    this.survivorUsedMemoryPct = survivorUsedMemoryPct;
  }

  public double getPermGenAllocatedMemory() {
    return permGenAllocatedMemory;
  }

  public void setPermGenAllocatedMemory(double permGenAllocatedMemory) {
    this.permGenAllocatedMemory = permGenAllocatedMemory;
  }

  public double getPermGenUsedMemory() {
    return permGenUsedMemory;
  }

  public void setPermGenUsedMemory(double permGenUsedMemory) {
    this.permGenUsedMemory = permGenUsedMemory;
  }

  public void setPermGenUsedMemoryPct(double permGenUsedMemoryPct) {
    this.permGenUsedMemoryPct = permGenUsedMemoryPct;
  }

  public double getMetaspaceAllocatedMemory() {
    return metaspaceAllocatedMemory;
  }

  public void setMetaspaceAllocatedMemory(double metaspaceAllocatedMemory) {
    this.metaspaceAllocatedMemory = metaspaceAllocatedMemory;
  }

  public double getMetaspaceUsedMemory() {
    return metaspaceUsedMemory;
  }

  public void setMetaspaceUsedMemory(double metaspaceUsedMemory) {
    this.metaspaceUsedMemory = metaspaceUsedMemory;
  }

  public void setMetaspaceUsedMemoryPct(double metaspaceUsedMemoryPct) {
    this.metaspaceUsedMemoryPct = metaspaceUsedMemoryPct;
  }

  @Override
  public String toString() {
    // Used in trace logs to show the previous and current samples side by side.
    return "SunGcModel [jvmType=" + jvmType + ", edenSpaceUsedMemory=" + edenSpaceUsedMemory + ", survivorUsedMemory=" + survivorUsedMemory
        + ", permGenUsedMemory=" + permGenUsedMemory + ", metaspaceUsedMemory=" + metaspaceUsedMemory + ", numberOfYoungGc=" + numberOfYoungGc + ", numberOfOldGc=" + numberOfOldGc
        + ", totalNumberOfGc=" + totalNumberOfGc + ", cumulativeNumberOfGc=" + cumulativeNumberOfGc
        + ", timeTakenByYoungGc=" + timeTakenByYoungGc + ", timeTakenByOldGc=" + timeTakenByOldGc
        + ", cumulativeTimeTakenByGc=" + cumulativeTimeTakenByGc + ", freedMemoryByYoungGc=" + freedMemoryByYoungGc
        + ", freedMemoryByOldGc=" + freedMemoryByOldGc + ", cumulativeTotalFreedMemory=" + cumulativeTotalFreedMemory
        + ", heapAlloctedMemory=" + heapAlloctedMemory + ", heapUsedMemory=" + heapUsedMemory
        + ", youngGenAllocatedMemory=" + youngGenAllocatedMemory + ", youngGenUsedMemory=" + youngGenUsedMemory
        + ", tenuredGenAllocatedMemory=" + tenuredGenAllocatedMemory + ", tenuredGenUsedMemory=" + tenuredGenUsedMemory
        + ", cumulativeInterval=" + cumulativeInterval + ", youngCollectionCountFromMBean=" + youngCollectionCountFromMBean
        + ", youngCollectionTimeFromMBean=" + youngCollectionTimeFromMBean + ", oldCollectionCountFromMBean="
        + oldCollectionCountFromMBean + ", oldCollectionTimeFromMBean=" + oldCollectionTimeFromMBean + "]";
  }

  @Override
  public String printResult() {
    // One line of separator-delimited fields ending in a newline: the GC counts, times and
    // averages as IBMGCModel writes them, the freed memory, then heap, young, tenured, eden,
    // survivor and perm gen (metaspace on Java 8) memory with their percentages.
    boolean isMetaspace = "SunHotSpot8".equalsIgnoreCase(jvmType);
    return getPerMinValue(numberOfYoungGc) + separator + getPerMinValue(numberOfOldGc) + separator
            + getPerMinValue(totalNumberOfGc) + separator + cumulativeNumberOfYoungGc + separator
            + cumulativeNumberOfOldGc + separator + cumulativeNumberOfGc + separator
            + getPerMinValue(timeTakenByYoungGc) + separator + getPerMinValue(timeTakenByOldGc) + separator
            + getPerMinValue(timeTakenByGc) + separator + fmtDouble(cumulativeTimeTakenByYoungGc) + separator
            + fmtDouble(cumulativeTimeTakenByOldGc) + separator + fmtDouble(cumulativeTimeTakenByGc) + separator
            + fmtDouble(averageTimePerYoungGc) + separator + fmtDouble(averageTimePerYoungGc) + separator
            + fmtDouble(averageTimePerYoungGc) + separator + numberOfYoungGc + separator
            + fmtDouble(averageTimePerOldGc) + separator + fmtDouble(averageTimePerOldGc) + separator
            + fmtDouble(averageTimePerOldGc) + separator + numberOfOldGc + separator + fmtDouble(averageTimePerGc)
            + separator + fmtDouble(averageTimePerGc) + separator + fmtDouble(averageTimePerGc) + separator
            + totalNumberOfGc + separator + fmtDouble(averageUsedTimeInPct) + separator 
            + fmtDouble(cumulativeUsedTimeInPct) + separator + fmtDouble(freedMemoryByYoungGc) + separator
            + fmtDouble(freedMemoryByOldGc) + separator + fmtDouble(totalFreedMemory) + separator
            + fmtDouble(cumulativeFreedMemoryByYoungGc) + separator + fmtDouble(cumulativeFreedMemoryByOldGc) + separator
            + fmtDouble(cumulativeTotalFreedMemory) + separator + fmtDouble(cumulativeAverageFreedMemory) + separator
            + fmtDouble(heapAlloctedMemory) + separator + fmtDouble(heapUsedMemory) + separator + fmtDouble(heapUsedMemoryPct) + separator
            + fmtDouble(youngGenAllocatedMemory) + separator + fmtDouble(youngGenUsedMemory) + separator
            + fmtDouble(youngGenUsedMemoryPct) + separator + fmtDouble(tenuredGenAllocatedMemory) + separator
            + fmtDouble(tenuredGenUsedMemory) + separator + fmtDouble(tenuredGenUsedMemoryPct) + separator
            + fmtDouble(edenSpaceAllocatedMemory) + separator + fmtDouble(edenSpaceUsedMemory) + separator
            + fmtDouble(edenSpaceUsedMemoryPct) + separator + fmtDouble(survivorAllocatedMemory) + separator
            + fmtDouble(survivorUsedMemory) + separator + fmtDouble(survivorUsedMemoryPct) + separator
            + fmtDouble(isMetaspace ? metaspaceAllocatedMemory : permGenAllocatedMemory) + separator
            + fmtDouble(isMetaspace ? metaspaceUsedMemory : permGenUsedMemory) + separator
            + fmtDouble(isMetaspace ? metaspaceUsedMemoryPct : permGenUsedMemoryPct) + '\n';
  }
}
