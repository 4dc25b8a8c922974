/*
 * Holds the cache attributes read for one MBean and turns them into a single line of seven
 * space-separated numbers; any field never set stays at zero.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class CacheModel implements Model
{
  private int spareNotFoundEntries = 0;
  private long hitsCount = 0;
  private long accessCount = 0;
  private long desiredEntryAccessRatio = 0;
  private double cacheSize = 0;
  private int maxAllocationIterations = 0;
  private double cacheMaxSize = 0;
  /**
   * Joins the columns in printResult and has no setter.
   */
  private String separator = " ";

  /**
   * Columns run accessCount, cacheMaxSize, cacheSize, desiredEntryAccessRatio, hitsCount,
   * maxAllocationIterations, spareNotFoundEntries, which is not the field order. Every value,
   * including the int and long counts, goes through fmtDouble, and reordering here changes the
   * output columns.
   */
  public String printResult()
  {
    return Utils.fmtDouble(accessCount) + separator + Utils.fmtDouble(cacheMaxSize) + separator +
           Utils.fmtDouble(cacheSize) + separator + Utils.fmtDouble(desiredEntryAccessRatio) + separator + 
           Utils.fmtDouble(hitsCount) + separator + Utils.fmtDouble(maxAllocationIterations) + separator +
           Utils.fmtDouble(spareNotFoundEntries);
  }

  /**
   * Labelled form with the field names; printResult, not this method, produces the bare number
   * line.
   */
  public String toString()
  {
    return "spare Not Found Entries = " + spareNotFoundEntries + " ,hits Count = " + hitsCount +
        " ,accessCount = " + accessCount + " ,desiredEntryAccessRatio = " + desiredEntryAccessRatio + " ,cacheSize = " + cacheSize +
        " ,maxAllocationIterations = " + maxAllocationIterations + " ,cacheMaxSize = " + cacheMaxSize;
  }

  public int getSpareNotFoundEntries() {
    return spareNotFoundEntries;
  }

  public void setSpareNotFoundEntries(int spareNotFoundEntries) {
    this.spareNotFoundEntries = spareNotFoundEntries;
  }

  public long getHitsCount() {
    return hitsCount;
  }

  public void setHitsCount(long hitsCount) {
    this.hitsCount = hitsCount;
  }

  public long getAccessCount() {
    return accessCount;
  }

  public void setAccessCount(long accessCount) {
    this.accessCount = accessCount;
  }

  public long getDesiredEntryAccessRatio() {
    return desiredEntryAccessRatio;
  }

  public void setDesiredEntryAccessRatio(long desiredEntryAccessRatio) {
    this.desiredEntryAccessRatio = desiredEntryAccessRatio;
  }

  public double getCacheSize() {
    return cacheSize;
  }

  public void setCacheSize(double cacheSize) {
    this.cacheSize = cacheSize;
  }

  public int getMaxAllocationIterations() {
    return maxAllocationIterations;
  }

  public void setMaxAllocationIterations(int maxAllocationIterations) {
    this.maxAllocationIterations = maxAllocationIterations;
  }

  public double getCacheMaxSize() {
    return cacheMaxSize;
  }

  public void setCacheMaxSize(double cacheMaxSize) {
    this.cacheMaxSize = cacheMaxSize;
  }
  
}
