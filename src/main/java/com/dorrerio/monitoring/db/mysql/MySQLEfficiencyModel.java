/*
 * Holds ten efficiency figures as strings, each defaulting to "0", and renders nine of them as one
 * space-separated line ending in a newline. Values are set through the setters and emitted
 * unchanged by printResult, which identifies each figure only by its position. cacheThreads can be
 * set and read, but it appears in neither printResult nor toString output.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLEfficiencyModel  implements MySQLModel {
  
  /**
   * With a default of "0", an unset figure prints the same as a measured zero.
   */
  private String pctSlowQueries = "0";
  private String keyCacheReadHitsPerSec = "0";
  private String keyCacheWriteHitsPerSec = "0";
  private String pctQueryCacheHits = "0";
  
  private String innoDBCacheBufferPoolHitsPerSec = "0";
  private String cacheThreads = "0";
  private String innodbCacheBuffPoolWriteWaited = "0";
  private String innodbRowLocksWaiting = "0";
  private String inndoDBRowLocksAvgTime = "0";
  private String  pctTableLockWaited =  "0";
  
  /**
   * This field is package-private, unlike the other fields, so code in this package can change the
   * delimiter printResult places between values.
   */
  String separator = " ";
  
  public MySQLEfficiencyModel() {
    
  }

  public String getPctSlowQueries() {
    return pctSlowQueries;
  }

  public void setPctSlowQueries(String pctSlowQueries) {
    this.pctSlowQueries = pctSlowQueries;
  }

  public String getKeyCacheReadHitsPerSec() {
    return keyCacheReadHitsPerSec;
  }

  public void setKeyCacheReadHitsPerSec(String keyCacheReadHitsPerSec) {
    this.keyCacheReadHitsPerSec = keyCacheReadHitsPerSec;
  }

  public String getKeyCacheWriteHitsPerSec() {
    return keyCacheWriteHitsPerSec;
  }

  public void setKeyCacheWriteHitsPerSec(String keyCacheWriteHitsPerSec) {
    this.keyCacheWriteHitsPerSec = keyCacheWriteHitsPerSec;
  }

  public String getPctQueryCacheHits() {
    return pctQueryCacheHits;
  }

  public void setPctQueryCacheHits(String pctQueryCacheHits) {
    this.pctQueryCacheHits = pctQueryCacheHits;
  }

  public String getInnoDBCacheBufferPoolHitsPerSec() {
    return innoDBCacheBufferPoolHitsPerSec;
  }

  public void setInnoDBCacheBufferPoolHitsPerSec(String innoDBCacheBufferPoolHitsPerSec) {
    this.innoDBCacheBufferPoolHitsPerSec = innoDBCacheBufferPoolHitsPerSec;
  }

  public String getCacheThreads() {
    return cacheThreads;
  }

  public void setCacheThreads(String cacheThreads) {
    this.cacheThreads = cacheThreads;
  }

  public String getInnodbCacheBuffPoolWriteWaited() {
    return innodbCacheBuffPoolWriteWaited;
  }

  public void setInnodbCacheBuffPoolWriteWaited(String innodbCacheBuffPoolWriteWaited) {
    this.innodbCacheBuffPoolWriteWaited = innodbCacheBuffPoolWriteWaited;
  }

  public String getInnodbRowLocksWaiting() {
    return innodbRowLocksWaiting;
  }

  public void setInnodbRowLocksWaiting(String innodbRowLocksWaiting) {
    this.innodbRowLocksWaiting = innodbRowLocksWaiting;
  }

  public String getInndoDBRowLocksAvgTime() {
    return inndoDBRowLocksAvgTime;
  }

  public void setInndoDBRowLocksAvgTime(String inndoDBRowLocksAvgTime) {
    this.inndoDBRowLocksAvgTime = inndoDBRowLocksAvgTime;
  }

  public String getPctTableLockWaited() {
    return pctTableLockWaited;
  }

  public void setPctTableLockWaited(String pctTableLockWaited) {
    this.pctTableLockWaited = pctTableLockWaited;
  }
  
 /**
  * pctSlowQueries comes first and pctTableLockWaited last: nine values and eight separators. With
  * the defaults it returns "0 0 0 0 0 0 0 0 0\n". Moving a getter call changes the meaning of
  * every later position for anything that reads by position.
  */
 public String printResult() {
   return 
     getPctSlowQueries() + (separator)  +
     getKeyCacheReadHitsPerSec() + (separator)  +
     getKeyCacheWriteHitsPerSec() + (separator)  +
     getPctQueryCacheHits() + (separator)  +
     getInnoDBCacheBufferPoolHitsPerSec() + (separator)  +
     getInnodbCacheBuffPoolWriteWaited() + (separator)  +
     getInnodbRowLocksWaiting() + (separator)  +
     getInndoDBRowLocksAvgTime() + (separator)  +
     getPctTableLockWaited() + "\n";
 }

  /**
   * Labels the same nine values by name, but in an order different from printResult, so the two
   * outputs cannot be matched position by position.
   */
  @Override
  public String toString() {
    return "MySQLEfficiencyModel [ " + ", inndoDBRowLocksAvgTime=" + inndoDBRowLocksAvgTime
        + ", innoDBCacheBufferPoolHitsPerSec=" + innoDBCacheBufferPoolHitsPerSec + ", innodbCacheBuffPoolWriteWaited="
        + innodbCacheBuffPoolWriteWaited + ", innodbRowLocksWaiting=" + innodbRowLocksWaiting
        + ", keyCacheReadHitsPerSec=" + keyCacheReadHitsPerSec + ", keyCacheWriteHitsPerSec="
        + keyCacheWriteHitsPerSec + ", pctQueryCacheHits=" + pctQueryCacheHits + ", pctSlowQueries=" + pctSlowQueries
        + ", pctTableLockWaited=" + pctTableLockWaited + "]";
  }
 
 
}
