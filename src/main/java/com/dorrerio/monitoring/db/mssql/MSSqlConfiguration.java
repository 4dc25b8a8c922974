/*
 * Holds the MSSQL settings: connection strings by record type, the query configurations, the
 * destination ids that form each row's vector key, and the timeout and nanValueCount values. The
 * readers iterate getQueryConfig and build row keys from getVectorNameList.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;
import java.util.HashMap;

/* This Class is used as jsonObject for MSSQL configuration */

public class MSSqlConfiguration {
  private HashMap<Integer, String> connectionURLMap;
  ArrayList<MSSqlQueryConfiguration> queryConfig; 
  /**
   * Destination ids are stored as strings that the reader parses with Integer.valueOf, so entries
   * must be numeric. Their order is the order of the parts of a vector key.
   */
  ArrayList<String> vectorNameIndex;
  private int queryTimeoutIntervalDiff,lockTimeoutIntervalDiff;
  private String lockTimeout;
  private int nanValueCount;
  
  public int getNanValueCount() {
    return nanValueCount;
  }
  public void setNanValueCount(int nanValueCount) {
    this.nanValueCount = nanValueCount;
  }
  public String getLockTimeout() {
    return lockTimeout;
  }
  public void setLockTimeout(String lockTimeout) {
    this.lockTimeout = lockTimeout;
  }
  public int getLockTimeoutIntervalDiff() {
    return lockTimeoutIntervalDiff;
  }
  public void setLockTimeoutIntervalDiff(int lockTimeoutIntervalDiff) {
    this.lockTimeoutIntervalDiff = lockTimeoutIntervalDiff;
  }
  public int getQueryTimeoutIntervalDiff() {
    return queryTimeoutIntervalDiff;
  }
  public void setQueryTimeoutIntervalDiff(int dbTimeoutIntervalDiff) {
    this.queryTimeoutIntervalDiff = dbTimeoutIntervalDiff;
  }
  public void addVectorNameIndex(String idx){
    vectorNameIndex.add(idx);
  }
  /**
   * Returns the live list, not a copy, so additions made through either reference are seen by
   * both.
   */
  public ArrayList<String> getVectorNameList(){
    return vectorNameIndex;
  }
  
  /**
   * The collections are created empty so adds work at once, and lockTimeout stays null until set.
   */
  public MSSqlConfiguration(){
    connectionURLMap = new HashMap<Integer,String>(3);
    queryConfig = new ArrayList<MSSqlQueryConfiguration>(1);
    this.vectorNameIndex = new ArrayList<String>();
    queryTimeoutIntervalDiff = 0;
    lockTimeoutIntervalDiff = 0;
    lockTimeout = null;
  }

  public void setConnectionURL(int type,String connVal) {
    connectionURLMap.put(type, connVal);
  }

  /**
   * Returns null for a record type that was never set.
   */
  public String getConnectionString(int recordType) {
    return connectionURLMap.get(recordType);
  }
  
  public void addQueryConfiguration(MSSqlQueryConfiguration queryConfig) {
    this.queryConfig.add(queryConfig);
  }

  public ArrayList<MSSqlQueryConfiguration> getQueryConfig() {
    return queryConfig;
  }
  
  @Override
  public String toString(){
    return "MSSqlConfiguration [connectionURLMap=" + connectionURLMap +", queryConfig=" + queryConfig + ", vectorNameIndex=" + vectorNameIndex + ", queryTimeoutIntervalDiff=" + queryTimeoutIntervalDiff + ", lockTimeoutIntervalDiff=" + lockTimeoutIntervalDiff + ", lockTimeout=" + lockTimeout + ", nanValueCount=" + nanValueCount + "]";
  }
}
