/*
 * Holds one Solr cache's figures and renders them as one space-separated line through printResult:
 * twelve counters and ratios declared here, plus six size settings inherited from
 * ApacheSolrCacheExtendedModel. The version string passed to the constructor picks the layout.
 * Exactly "2" appends the six inherited sizes, and anything else prints only the twelve local
 * values. Callers fill the object through its setters and then read printResult. A value's
 * position in that line is its only label, so reordering terms changes the meaning of every later
 * column.
 */
package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ApacheSolrCacheModel extends ApacheSolrCacheExtendedModel implements Model {
    
  /**
   * Per-sample values; if a setter is never called, the default of zero is printed unchanged.
   */
  private long lookups = 0;
  private long cacheHits = 0;
  private double cacheHitRatio = 0.0;
  private long cacheInsert = 0;
  private long cacheEvictionRate = 0;
  private long cacheSize = 0;
  private long warmUpTime = 0;
  /**
   * Cumulative values, printed after the per-sample ones and in the same order as they are
   * declared here.
   */
  private long cumulativeLookUps = 0;
  private long cumulativeCacheHits = 0;
  private double cumulativeCacheHitsRatio = 0.0;
  private long cumulativeInsert = 0;
  private long cumulativeCacheEvictionRate = 0;
  /**
   * Compared with "2" in printResult, and equals is called on it there, so it must be non-null by
   * then.
   */
  String version;
  
  /**
   * A single space; ApacheSolrDatReader splits a printed line on " " to count its fields, so a
   * different separator would change that count.
   */
  private String separator = " ";
  
  /**
   * Only the version is set here; every counter and size starts at zero.
   */
  public ApacheSolrCacheModel(String version) {
    this.version = version;
  }
  
  public long getLookups() {
      return lookups;
  }

  public void setLookups(long lookups) {
      this.lookups = lookups;
  }

  public long getCacheHits() {
      return cacheHits;
  }

  public void setCacheHits(long cacheHits) {
      this.cacheHits = cacheHits;
  }

  public double getCacheHitRatio() {
      return cacheHitRatio;
  }

  public void setCacheHitRatio(double cacheHitRatio) {
      this.cacheHitRatio = cacheHitRatio;
  }

  public long getCacheInsert() {
      return cacheInsert;
  }

  public void setCacheInsert(long cacheInsert) {
      this.cacheInsert = cacheInsert;
  }

  public long getCacheEvictionRate() {
      return cacheEvictionRate;
  }

  public void setCacheEvictionRate(long cacheEvictionRate) {
      this.cacheEvictionRate = cacheEvictionRate;
  }

  public long getCacheSize() {
      return cacheSize;
  }

  public void setCacheSize(long cacheSize) {
      this.cacheSize = cacheSize;
  }

  public long getWarmUpTime() {
      return warmUpTime;
  }

  public void setWarmUpTime(long warmUpTime) {
      this.warmUpTime = warmUpTime;
  }

  public long getCumulativeLookUps() {
      return cumulativeLookUps;
  }

  public void setCumulativeLookUps(long cumulativeLookUps) {
      this.cumulativeLookUps = cumulativeLookUps;
  }

  public long getCumulativeCacheHits() {
      return cumulativeCacheHits;
  }

  public void setCumulativeCacheHits(long cumulativeCacheHits) {
      this.cumulativeCacheHits = cumulativeCacheHits;
  }

  public double getCumulativeCacheHitsRatio() {
      return cumulativeCacheHitsRatio;
  }

  public void setCumulativeCacheHitsRatio(double cumulativeCacheHitsRatio) {
      this.cumulativeCacheHitsRatio = cumulativeCacheHitsRatio;
  }

  public long getCumulativeInsert() {
      return cumulativeInsert;
  }

  public void setCumulativeInsert(long cumulativeInsert) {
      this.cumulativeInsert = cumulativeInsert;
  }

  public long getCumulativeCacheEvictionRate() {
      return cumulativeCacheEvictionRate;
  }

  public void setCumulativeCacheEvictionRate(long cumulativeCacheEvictionRate) {
      this.cumulativeCacheEvictionRate = cumulativeCacheEvictionRate;
  }
  
@Override
public String printResult() {
  // Any value other than exactly "2", such as "1" or "2.0", gives twelve fields; "2" gives
  // eighteen.
  if(!version.equals("2")) {
    return Utils.fmtDouble(lookups)+separator+
           Utils.fmtDouble(cacheHits)+separator+
           Utils.fmtDouble(cacheHitRatio)+separator+
           Utils.fmtDouble(cacheInsert)+separator+
           Utils.fmtDouble(cacheEvictionRate)+separator+
           Utils.fmtDouble(cacheSize)+separator+
           Utils.fmtDouble(warmUpTime)+separator+
           Utils.fmtDouble(cumulativeLookUps)+separator+
           Utils.fmtDouble(cumulativeCacheHits)+separator+
           Utils.fmtDouble(cumulativeCacheHitsRatio)+separator+
           Utils.fmtDouble(cumulativeInsert)+separator+
           Utils.fmtDouble(cumulativeCacheEvictionRate);
  }else {
    // The six extra sizes follow the twelve common values in the order lruCaheMaxSize,
    // lruCacheInitSize, concurrentCacheLruMaxSize, concurrentCacheLruinitialSize,
    // concurrentCacheLruMinSize, concurrentCacheLruAcceptableSize, which is not their declaration
    // order in the superclass; long values widen to double when passed to Utils.fmtDouble.
    return Utils.fmtDouble(lookups)+separator+
           Utils.fmtDouble(cacheHits)+separator+
           Utils.fmtDouble(cacheHitRatio)+separator+
           Utils.fmtDouble(cacheInsert)+separator+
           Utils.fmtDouble(cacheEvictionRate)+separator+
           Utils.fmtDouble(cacheSize)+separator+
           Utils.fmtDouble(warmUpTime)+separator+
           Utils.fmtDouble(cumulativeLookUps)+separator+
           Utils.fmtDouble(cumulativeCacheHits)+separator+
           Utils.fmtDouble(cumulativeCacheHitsRatio)+separator+
           Utils.fmtDouble(cumulativeInsert)+separator+
           Utils.fmtDouble(cumulativeCacheEvictionRate)+separator+
           Utils.fmtDouble(lruCaheMaxSize)+separator+
           Utils.fmtDouble(lruCacheInitSize)+separator+
           Utils.fmtDouble(concurrentCacheLruMaxSize)+separator+
           Utils.fmtDouble(concurrentCacheLruinitialSize)+separator+
           Utils.fmtDouble(concurrentCacheLruMinSize)+separator+
           Utils.fmtDouble(concurrentCacheLruAcceptableSize);
  }
  
}

@Override
public String toString() {
  // Names every field, including version and all six inherited sizes whatever the version, unlike
  // the positional printResult.
  return "ApacheSolrCacheModel [lookups=" + lookups + ", cacheHits=" + cacheHits + ", cacheHitRatio=" + cacheHitRatio
      + ", cacheInsert=" + cacheInsert + ", cacheEvictionRate=" + cacheEvictionRate + ", cacheSize=" + cacheSize
      + ", warmUpTime=" + warmUpTime + ", cumulativeLookUps=" + cumulativeLookUps + ", cumulativeCacheHits="
      + cumulativeCacheHits + ", cumulativeCacheHitsRatio=" + cumulativeCacheHitsRatio + ", cumulativeInsert="
      + cumulativeInsert + ", cumulativeCacheEvictionRate=" + cumulativeCacheEvictionRate + ", version=" + version
      + ", concurrentCacheLruMaxSize=" + concurrentCacheLruMaxSize + ", concurrentCacheLruMinSize="
      + concurrentCacheLruMinSize + ", concurrentCacheLruinitialSize=" + concurrentCacheLruinitialSize
      + ", concurrentCacheLruAcceptableSize=" + concurrentCacheLruAcceptableSize + ", lruCaheMaxSize=" + lruCaheMaxSize
      + ", lruCacheInitSize=" + lruCacheInitSize + "]";
}

  
}
