package com.dorrerio.monitoring.java.gc_jmx;

/**
 * The generic GC model as the JRockit reader fills it: young (nursery) and tenured memory come
 * from the memory pools, with no pool percentages.
 */
public class JRockitGcModel extends GenericGcModel {

  @Override
  public String toString() {
    // Used in debug logs to show the previous and current samples side by side.
    return "JRockitGcModel [numberOfYoungGc=" + numberOfYoungGc + ", numberOfOldGc=" + numberOfOldGc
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
    // averages as IBMGCModel writes them, the freed memory, then heap, young and tenured memory.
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
            + fmtDouble(tenuredGenAllocatedMemory) + separator + fmtDouble(tenuredGenUsedMemory) + '\n';
  }
}
