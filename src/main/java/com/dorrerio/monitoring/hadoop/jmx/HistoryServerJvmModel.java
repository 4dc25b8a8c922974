/*
 * Holds one sample of JVM-style metrics as plain double fields and turns them into text. The
 * fields cover garbage-collection counts and times, log event counts, heap and non-heap memory
 * figures, and thread counts by state. Callers fill the fields through the setters and then call
 * printResult, which emits every field in one fixed positional order. toString gives a labelled
 * form of the same values. Nothing is computed or validated here, and no state is shared with
 * other objects.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Implements Model, so callers can hold it as a Model and read it through printResult without
 * knowing its individual fields.
 */
public class HistoryServerJvmModel implements Model {

  private static final String className = "HistoryServerJvmModel";

  /**
   * Every metric starts at zero. A metric whose setter is never called still prints as 0, so the
   * number of columns stays fixed.
   */
  private double totalGC = 0d;
  private double gcScavenge = 0d;
  private double gcScavengeTime = 0d;
  private double gcMarkSweep = 0d;
  private double gcMarkSweepTime = 0d;
  private double totalGcTime = 0d;

  private double logError = 0d;
  private double logFatal = 0d;
  private double logInfo = 0d;
  private double logWarn = 0d;

  private double memoryHeapCommitted = 0d;
  private double memoryMaxHeap = 0d;
  private double memoryUsedHeap = 0d;
  private double memoryMax = 0d;
  private double memoryNonHeapCommitted = 0d;
  private double memoryMaxNonHeap = 0d;
  private double memoryUsedNonHeap = 0d;

  private double threadsBlocked = 0d;
  private double threadsNew = 0d;
  private double threadsRunnable = 0d;
  private double threadsTerminated = 0d;
  private double threadsTimedWaiting = 0d;
  private double threadsWaiting = 0d;

  /**
   * Goes only between values, so a printResult line has no leading or trailing delimiter. Changing
   * this string changes the column delimiter of the whole output.
   */
  private String separator = " ";


  /**
   * Returns 23 values joined by separator, in field declaration order: 6 GC, 4 log, 7 memory and 6
   * thread values. Each value is passed through Utils.fmtDouble. The output carries no labels, so
   * reordering, adding or removing a term shifts every later column. For example, logError is the
   * 7th value, memoryHeapCommitted the 11th and threadsWaiting the 23rd.
   */
  @Override
  public String printResult() 
  {
    return (Utils.fmtDouble(this.totalGC) + separator + 
        Utils.fmtDouble(this.gcScavenge) + separator +
        Utils.fmtDouble(this.gcScavengeTime) + separator +
        Utils.fmtDouble(this.gcMarkSweep) + separator +
        Utils.fmtDouble(this.gcMarkSweepTime) + separator +
        Utils.fmtDouble(this.totalGcTime) + separator +

        Utils.fmtDouble(this.logError) + separator +
        Utils.fmtDouble(this.logFatal) + separator +
        Utils.fmtDouble(this.logInfo) + separator +
        Utils.fmtDouble(this.logWarn) + separator +
  
        Utils.fmtDouble(this.memoryHeapCommitted) + separator +
        Utils.fmtDouble(this.memoryMaxHeap) + separator +
        Utils.fmtDouble(this.memoryUsedHeap) + separator +
        Utils.fmtDouble(this.memoryMax) + separator +
        Utils.fmtDouble(this.memoryNonHeapCommitted) + separator +
        Utils.fmtDouble(this.memoryMaxNonHeap) + separator +
        Utils.fmtDouble(this.memoryUsedNonHeap) + separator +
  
        Utils.fmtDouble(this.threadsBlocked) + separator +
        Utils.fmtDouble(this.threadsNew) + separator +
        Utils.fmtDouble(this.threadsRunnable) + separator +
        Utils.fmtDouble(this.threadsTerminated) + separator +
        Utils.fmtDouble(this.threadsTimedWaiting) + separator +
        Utils.fmtDouble(this.threadsWaiting)
        );
  }


	
  /**
   * Labelled dump meant for logs. It concatenates the raw doubles with Java's default double
   * formatting instead of Utils.fmtDouble. Large values can therefore appear in exponent form,
   * such as 1.2E7, and need not match the printResult text.
   */
  @Override
  public String toString() 
  {
    return (" totalGC=" + totalGC + ", gcScavenge=" + gcScavenge + ", gcScavengeTime=" + gcScavengeTime
        + ", gcMarkSweep=" + gcMarkSweep + ", gcMarkSweepTime=" + gcMarkSweepTime
        + ", totalGcTime=" + totalGcTime + ", logError=" + logError + ", logFatal=" + logFatal
        + ", logInfo=" + logInfo + ", logWarn=" + logWarn + ", memoryHeapCommitted="
        + memoryHeapCommitted + ", memoryMaxHeap=" + memoryMaxHeap + ", memoryUsedHeap="
        + memoryUsedHeap + ", memoryMax=" + memoryMax + ", memoryNonHeapCommitted="
        + memoryNonHeapCommitted + ", memoryMaxNonHeap=" + memoryMaxNonHeap + ", memoryUsedNonHeap="
        + memoryUsedNonHeap + ", threadsBlocked=" + threadsBlocked + ", threadsNew=" + threadsNew
        + ", threadsRunnable=" + threadsRunnable + ", threadsTerminated=" + threadsTerminated
        + ", threadsTimedWaiting=" + threadsTimedWaiting + ", threadsWaiting=" + threadsWaiting
        + "]");
  }


  /**
   * Plain accessors with no checks. Any double, including a negative value or NaN, is stored as
   * given and later printed as given.
   */
  public double getTotalGC() {
    return totalGC;
  }
  public void setTotalGC(double totalGC) {
    this.totalGC = totalGC;
  }
  public double getGcScavenge() {
    return gcScavenge;
  }
  public void setGcScavenge(double gcScavenge) {
    this.gcScavenge = gcScavenge;
  }
  public double getGcScavengeTime() {
    return gcScavengeTime;
  }
  public void setGcScavengeTime(double gcScavengeTime) {
    this.gcScavengeTime = gcScavengeTime;
  }
  public double getGcMarkSweep() {
    return gcMarkSweep;
  }
  public void setGcMarkSweep(double gcMarkSweep) {
    this.gcMarkSweep = gcMarkSweep;
  }
  public double getGcMarkSweepTime() {
    return gcMarkSweepTime;
  }
  public void setGcMarkSweepTime(double gcMarkSweepTime) {
    this.gcMarkSweepTime = gcMarkSweepTime;
  }
  public double getTotalGcTime() {
    return totalGcTime;
  }
  public void setTotalGcTime(double totalGcTime) {
    this.totalGcTime = totalGcTime;
  }
  public double getLogError() {
    return logError;
  }
  public void setLogError(double logError) {
    this.logError = logError;
  }
  public double getLogFatal() {
    return logFatal;
  }
  public void setLogFatal(double logFatal) {
    this.logFatal = logFatal;
  }
  public double getLogInfo() {
    return logInfo;
  }
  public void setLogInfo(double logInfo) {
    this.logInfo = logInfo;
  }
  public double getLogWarn() {
    return logWarn;
  }
  public void setLogWarn(double logWarn) {
    this.logWarn = logWarn;
  }
  public double getMemoryHeapCommitted() {
    return memoryHeapCommitted;
  }
  public void setMemoryHeapCommitted(double memoryHeapCommitted) {
    this.memoryHeapCommitted = memoryHeapCommitted;
  }
  public double getMemoryMaxHeap() {
    return memoryMaxHeap;
  }
  public void setMemoryMaxHeap(double memoryMaxHeap) {
    this.memoryMaxHeap = memoryMaxHeap;
  }
  public double getMemoryUsedHeap() {
    return memoryUsedHeap;
  }
  public void setMemoryUsedHeap(double memoryUsedHeap) {
    this.memoryUsedHeap = memoryUsedHeap;
  }
  public double getMemoryMax() {
    return memoryMax;
  }
  public void setMemoryMax(double memoryMax) {
    this.memoryMax = memoryMax;
  }
  public double getMemoryNonHeapCommitted() {
    return memoryNonHeapCommitted;
  }
  public void setMemoryNonHeapCommitted(double memoryNonHeapCommitted) {
    this.memoryNonHeapCommitted = memoryNonHeapCommitted;
  }
  public double getMemoryMaxNonHeap() {
    return memoryMaxNonHeap;
  }
  public void setMemoryMaxNonHeap(double memoryMaxNonHeap) {
    this.memoryMaxNonHeap = memoryMaxNonHeap;
  }
  public double getMemoryUsedNonHeap() {
    return memoryUsedNonHeap;
  }
  public void setMemoryUsedNonHeap(double memoryUsedNonHeap) {
    this.memoryUsedNonHeap = memoryUsedNonHeap;
  }
  public double getThreadsBlocked() {
    return threadsBlocked;
  }
  public void setThreadsBlocked(double threadsBlocked) {
    this.threadsBlocked = threadsBlocked;
  }
  public double getThreadsNew() {
    return threadsNew;
  }
  public void setThreadsNew(double threadsNew) {
    this.threadsNew = threadsNew;
  }
  public double getThreadsRunnable() {
    return threadsRunnable;
  }
  public void setThreadsRunnable(double threadsRunnable) {
    this.threadsRunnable = threadsRunnable;
  }
  public double getThreadsTerminated() {
    return threadsTerminated;
  }
  public void setThreadsTerminated(double threadsTerminated) {
    this.threadsTerminated = threadsTerminated;
  }
  public double getThreadsTimedWaiting() {
    return threadsTimedWaiting;
  }
  public void setThreadsTimedWaiting(double threadsTimedWaiting) {
    this.threadsTimedWaiting = threadsTimedWaiting;
  }
  public double getThreadsWaiting() {
    return threadsWaiting;
  }
  public void setThreadsWaiting(double threadsWaiting) {
    this.threadsWaiting = threadsWaiting;
  }

  
}
