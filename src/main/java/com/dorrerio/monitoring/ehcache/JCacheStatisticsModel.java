package com.dorrerio.monitoring.ehcache;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one JCache cache's CacheStatistics for a single sample: puts, gets, hits, misses,
 * removals, evictions, hit and miss percentages, and average put, get and remove times. Every
 * field starts at 0, so a statistic the MBean does not expose is reported as 0.
 */
public class JCacheStatisticsModel implements Model
{
  private long cachePuts = 0;
  private long cacheGets = 0;
  private long cacheHits = 0;
  private long cacheMisses = 0;
  private long cacheRemovals = 0;
  private long cacheEvictions = 0;
  private double cacheHitPercentage = 0;
  private double cacheMissPercentage = 0;
  private double averagePutTime = 0;
  private double averageGetTime = 0;
  private double averageRemoveTime = 0;
  private String separator = " ";

  public void setCachePuts(long cachePuts)
  {
    this.cachePuts = cachePuts;
  }

  public void setCacheGets(long cacheGets)
  {
    this.cacheGets = cacheGets;
  }

  public void setCacheHits(long cacheHits)
  {
    this.cacheHits = cacheHits;
  }

  public void setCacheMisses(long cacheMisses)
  {
    this.cacheMisses = cacheMisses;
  }

  public void setCacheRemovals(long cacheRemovals)
  {
    this.cacheRemovals = cacheRemovals;
  }

  public void setCacheEvictions(long cacheEvictions)
  {
    this.cacheEvictions = cacheEvictions;
  }

  public void setCacheHitPercentage(double cacheHitPercentage)
  {
    this.cacheHitPercentage = cacheHitPercentage;
  }

  public void setCacheMissPercentage(double cacheMissPercentage)
  {
    this.cacheMissPercentage = cacheMissPercentage;
  }

  public void setAveragePutTime(double averagePutTime)
  {
    this.averagePutTime = averagePutTime;
  }

  public void setAverageGetTime(double averageGetTime)
  {
    this.averageGetTime = averageGetTime;
  }

  public void setAverageRemoveTime(double averageRemoveTime)
  {
    this.averageRemoveTime = averageRemoveTime;
  }

  @Override
  public String printResult()
  {
    return cachePuts + separator + cacheGets + separator + cacheHits + separator + cacheMisses + separator + cacheRemovals
        + separator + cacheEvictions + separator + Utils.fmtDouble(cacheHitPercentage) + separator
        + Utils.fmtDouble(cacheMissPercentage) + separator + Utils.fmtDouble(averagePutTime) + separator
        + Utils.fmtDouble(averageGetTime) + separator + Utils.fmtDouble(averageRemoveTime) + "\n";
  }

  @Override
  public String toString()
  {
    return "JCacheStatisticsModel [cachePuts=" + cachePuts + ", cacheGets=" + cacheGets + ", cacheHits="
        + cacheHits + ", cacheMisses=" + cacheMisses + ", cacheRemovals=" + cacheRemovals
        + ", cacheEvictions=" + cacheEvictions + ", cacheHitPercentage=" + cacheHitPercentage
        + ", cacheMissPercentage=" + cacheMissPercentage + ", averagePutTime=" + averagePutTime
        + ", averageGetTime=" + averageGetTime + ", averageRemoveTime=" + averageRemoveTime + "]";
  }
}
