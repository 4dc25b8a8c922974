/*
 * Extends the generic GC model with three non-heap memory values: committed, used and used share,
 * which the reader fills from the NonHeapMemoryUsage attribute. It renders a whole sample either
 * as a labelled dump for logging or as one separator-delimited output row. Both string methods
 * read inherited GenericGcModel fields directly by name, so they change whenever those fields do.
 */
package com.dorrerio.monitoring.java.gc_jmx;

public class IBMGCModel extends GenericGcModel {

  /**
   * Hold the Memory MBean's whole non-heap committed and used amounts in the KB units the reader
   * stores; they stay 0 until a sample sets them.
   */
  private double permGenAllocatedMemory = 0;
  private double permGenUsedMemory = 0;
  /**
   * Used share of committed non-heap memory, computed by the reader from the two values above.
   */
  private double permGenUsedMemoryPct = 0;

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

  public double getPermGenUsedMemoryPct() {
    return permGenUsedMemoryPct;
  }

  public void setPermGenUsedMemoryPct(double permGenUsedMemoryPct) {
    this.permGenUsedMemoryPct = permGenUsedMemoryPct;
  }

  /**
   * Labelled dump of every field, inherited ones included, which the reader's TRACE logging prints
   * for the previous and current samples side by side.
   */
  @Override
  public String toString() {
    return "IBMGCModel [permGenAllocatedMemory=" + permGenAllocatedMemory + ", permGenUsedMemory=" + permGenUsedMemory
        + ", permGenUsedMemoryPct=" + permGenUsedMemoryPct + ", numberOfYoungGc=" + numberOfYoungGc + ", numberOfOldGc="
        + numberOfOldGc + ", totalNumberOfGc=" + totalNumberOfGc + ", cumulativeNumberOfYoungGc="
        + cumulativeNumberOfYoungGc + ", cumulativeNumberOfOldGc=" + cumulativeNumberOfOldGc + ", cumulativeNumberOfGc="
        + cumulativeNumberOfGc + ", timeTakenByYoungGc=" + timeTakenByYoungGc + ", timeTakenByOldGc=" + timeTakenByOldGc
        + ", timeTakenByGc=" + timeTakenByGc + ", cumulativeTimeTakenByYoungGc=" + cumulativeTimeTakenByYoungGc
        + ", cumulativeTimeTakenByOldGc=" + cumulativeTimeTakenByOldGc + ", cumulativeTimeTakenByGc="
        + cumulativeTimeTakenByGc + ", averageTimePerYoungGc=" + averageTimePerYoungGc + ", averageTimePerOldGc="
        + averageTimePerOldGc + ", averageTimePerGc=" + averageTimePerGc + ", averageUsedTimeInPct="
        + averageUsedTimeInPct + ", cumulativeUsedTimeInPct=" + cumulativeUsedTimeInPct + ", freedMemoryByYoungGc="
        + freedMemoryByYoungGc + ", freedMemoryByOldGc=" + freedMemoryByOldGc + ", totalFreedMemory="
        + totalFreedMemory + ", cumulativeFreedMemoryByYoungGc=" + cumulativeFreedMemoryByYoungGc
        + ", cumulativeFreedMemoryByOldGc=" + cumulativeFreedMemoryByOldGc + ", cumulativeTotalFreedMemory="
        + cumulativeTotalFreedMemory + ", cumulativeAverageFreedMemory=" + cumulativeAverageFreedMemory
        + ", heapUsedMemoryPct=" + heapUsedMemoryPct + ", heapAlloctedMemory=" + heapAlloctedMemory
        + ", heapUsedMemory=" + heapUsedMemory + ", youngGenAllocatedMemory=" + youngGenAllocatedMemory
        + ", youngGenUsedMemory=" + youngGenUsedMemory + ", tenuredGenAllocatedMemory=" + tenuredGenAllocatedMemory
        + ", tenuredGenUsedMemory=" + tenuredGenUsedMemory + ", cumulativeInterval=" + cumulativeInterval
        + ", interval=" + interval + ", youngCollectionCountFromMBean=" + youngCollectionCountFromMBean
        + ", youngCollectionTimeFromMBean=" + youngCollectionTimeFromMBean + ", oldCollectionCountFromMBean="
        + oldCollectionCountFromMBean + ", oldCollectionTimeFromMBean=" + oldCollectionTimeFromMBean + ", separator="
        + separator + "]";
  }

  /**
   * Builds one output row ending in a newline, with columns joined by separator in a fixed order
   * that anything parsing the row depends on. Per-sample counts and times go through
   * getPerMinValue, running counts print raw, and running times, averages, shares and memory
   * figures go through fmtDouble. Each average (young, old, all) is written three times in a row,
   * followed by its raw per-sample count. The two time shares, the heap figures and the non-heap
   * figures come after.
   */
  @Override
  public String printResult() {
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
            + fmtDouble(cumulativeUsedTimeInPct) + separator + fmtDouble(heapAlloctedMemory) + separator
            + fmtDouble(heapUsedMemory) + separator + fmtDouble(heapUsedMemoryPct) + separator
            + fmtDouble(permGenAllocatedMemory) + separator + fmtDouble(permGenUsedMemory) + separator
            + fmtDouble(permGenUsedMemoryPct) + '\n';
  }
}
