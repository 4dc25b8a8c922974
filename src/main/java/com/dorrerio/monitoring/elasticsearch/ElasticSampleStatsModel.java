/*
 * Turns two successive snapshots of Elasticsearch statistics into one output line. Counters and
 * sizes are read straight from the current snapshot. Each average operation time is the growth in
 * total time divided by the growth in operation count between the previous and current snapshot.
 * Every public getAvg method funnels into getAvgTime, and getStats calls all of them while
 * concatenating its space-separated record. With no previous snapshot every average is "0.0", so
 * the first sample still yields a full line.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.monitoring.common.Utils;

import monitor.common.CmonLog;

public class ElasticSampleStatsModel {
  /**
   * Snapshot whose values are reported; getStats dereferences it directly, so it must not be null.
   */
  ElasticModel currModel;
  /**
   * Earlier snapshot used only as the baseline for the averages; null means there is no baseline
   * yet.
   */
  ElasticModel prevModel;
  CmonLog cmonLog;
  /**
   * Tag passed to every debug log entry written by this class.
   */
  final static String className = "ElasticSampleStatsModel";

  // this is separator between different stats
  String separator = " ";

  /**
   * The previous snapshot comes first here, the reverse of the field order. Swapping the two
   * arguments makes each count difference negative whenever the counters grew, so the averages
   * would silently report "0.0".
   */
  public ElasticSampleStatsModel(ElasticModel prevModel, ElasticModel currModel, CmonLog cmonLog) {
    this.currModel = currModel;
    this.prevModel = prevModel;
    this.cmonLog = cmonLog;
  }

  /**
   * Same pattern as every getAvg method below: return "0.0" without a baseline, otherwise hand
   * getAvgTime the current and previous count and total time for one operation kind. The label
   * only appears in the debug log.
   */
  public String getAvgIndexingTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalIndexOpr(), prevModel.getTotalIndexOpr(), currModel.getTotalIndexTime(), prevModel.getTotalIndexTime(), "Avg Index Oper Time");
  }

  public String getAvgDeleteTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalDeleteOpr(), prevModel.getTotalDeleteOpr(), currModel.getTotalDeleteTime(), prevModel.getTotalDeleteTime(), "Avg Delete Time");
  }

  public String getAvgGetOprTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalGets(), prevModel.getTotalGets(), currModel.getTotalGetsTime(), prevModel.getTotalGetsTime(), "Avg Get Time");
  }

  public String getAvgSuccGetOprTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalSuccGets(), prevModel.getTotalSuccGets(), currModel.getTotalSuccGetsTime(), prevModel.getTotalSuccGetsTime(), "Avg Success Get Time");
  }

  public String getAvgMissGetOprTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalGetMisses(), prevModel.getTotalGetMisses(), currModel.getTotalGetMissesTime(), prevModel.getTotalGetMissesTime(), "Avg Misses Get Time");
  }

  public String getAvgQueryTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalExecutedQuery(), prevModel.getTotalExecutedQuery(), currModel.getTotalQueryTime(), prevModel.getTotalQueryTime(), "Avg Query Time");
  }

  public String getAvgFetchExeTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalFetchOpr(), prevModel.getTotalFetchOpr(), currModel.getTotalFetchOprTime(), prevModel.getTotalFetchOprTime(), "Avg Fetch Execution Time");
  }

  public String getAvgMergeTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalCompleteMerges(), prevModel.getTotalCompleteMerges(), currModel.getTotalMergesTime(), prevModel.getTotalMergesTime(), "Avg Merging Time");
  }

  public String getAvgRefreshTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getRefreshCount(), prevModel.getRefreshCount(), currModel.getTotalRefreshTime(), prevModel.getTotalRefreshTime(), "Avg Refresh Time");
  }

  public String getAvgFlushTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getFlushCount(), prevModel.getFlushCount(), currModel.getTotalFlushTime(), prevModel.getTotalFlushTime(), "Avg Flush Time");
  }

  public String getAvgWarmUpTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getWarmerCount(), prevModel.getWarmerCount(), currModel.getTotalWarmerTime(), prevModel.getTotalWarmerTime(), "Avg Warm Up Time");
  }

  public String getAvgPercolateTime() {
    if (prevModel == null)
      return "0.0";
    return getAvgTime(currModel.getTotalPercolate(), prevModel.getTotalPercolate(), currModel.getTotalPercolationTime(), prevModel.getTotalPercolationTime(), "Avg Percolate Time");
  }

  /**
   * Averages over the interval between snapshots, not since startup. For example, counts of 100
   * then 150 and total times of 2000 then 2500 give 500 / 50 = 10, which is passed to
   * Utils.fmtDouble. The time fields are filled from Elasticsearch *_time_in_millis values, so the
   * result is milliseconds per operation.
   */
  private String getAvgTime(long currValue, long prevValue, double currTime, double prevTime, String type) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAvgTime", "", "", "Type = " + type + ", curr value = " + currValue + ", prev value = " + prevValue + ", curr time = " + currTime + ", prev time = " + prevTime);
    long valueDiff = currValue - prevValue;
    double timeDiff = currTime - prevTime;
    String avg = "0.0";
    // A zero difference, meaning no operations in the interval, would divide by zero. A negative
    // one appears when the current count is below the previous, as after the counters restart.
    // Both cases keep the "0.0" default.
    if (valueDiff > 0) {
      avg = Utils.fmtDouble(timeDiff / valueDiff);
    }
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAvgTime", "", "", "Graph Type = " + type + ", Value = " + avg);
    return avg;
  }

  /**
   * Builds one newline-terminated record whose values carry no names, so position alone identifies
   * each one; adding, removing or reordering a term shifts every later column. Most sizes pass
   * through Utils.fmtDouble, while the other values use plain string concatenation.
   */
  public String getStats() {
    return currModel.getTotalDocuments() + separator + currModel.getDeleteDocuments() + separator + Utils.fmtDouble(currModel.getUsedMemory()) + separator + currModel.getThrottleTime()
    + separator + currModel.getTotalIndexOpr() + separator + getAvgIndexingTime() + separator + currModel.getTotalDeleteOpr() + separator + getAvgDeleteTime()
    + separator + currModel.getTotalGets() + separator + getAvgGetOprTime() + separator + currModel.getTotalSuccGets() + separator + getAvgSuccGetOprTime()
    + separator + currModel.getTotalGetMisses() + separator + getAvgMissGetOprTime() + separator + currModel.getActiveSearchCount() + separator + currModel.getTotalExecutedQuery()
    + separator + getAvgQueryTime() + separator + currModel.getTotalFetchOpr() + separator + getAvgFetchExeTime() + separator + currModel.getTotalCompleteMerges()
    + separator + getAvgMergeTime() + separator + currModel.getTotalMergeDocs() + separator + Utils.fmtDouble(currModel.getFilterCacheSize()) + separator + currModel.getEvictedFilters()
    + separator + Utils.fmtDouble(currModel.getFieldDataSize()) + separator + currModel.getEvictedFieldDataCount() + separator + currModel.getSegmentCount() + separator
    + Utils.fmtDouble(currModel.getSegmentMemoryUsed()) + separator + Utils.fmtDouble(currModel.getIndexWriterMemoryUsed()) + separator + currModel.getRefreshCount() + separator
    + getAvgRefreshTime() + separator + currModel.getFlushCount() + separator + getAvgFlushTime() + separator + currModel.getWarmerCount() + separator + getAvgWarmUpTime() + separator
    + Utils.fmtDouble(currModel.getUsedIDCacheMemory()) + separator + currModel.getTotalPercolate() + separator + getAvgPercolateTime() + separator
    + currModel.getUsedMemPercolations() + separator + currModel.getPercolationQueryCount() + separator + currModel.getTransLogOprCount() + separator
    + Utils.fmtDouble(currModel.getTransLogSize()) + separator + Utils.fmtDouble(currModel.getUsedQueryCacheMemory()) + separator + currModel.getEvictedQueryCache() + separator
    + currModel.getQueryCacheHits() + separator + currModel.getQueryCacheMisses() + "\n";
  }
}
