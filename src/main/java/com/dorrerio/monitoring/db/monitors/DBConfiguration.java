/*
 * Holds the settings for one monitored statistic: connection configs keyed by index, the query
 * list, server names, vector and key column ids, and flags for comparison, cumulative handling and
 * row-wise fetching. The setters for server names, query configs, vector columns and key columns
 * append to a list on each call, so repeated calls accumulate entries and keep duplicates.
 * setConnUrlMap puts by index, so a second config for the same index replaces the first. Getters
 * hand out the live collections, so a caller that changes them changes this object.
 */
package com.dorrerio.monitoring.db.monitors;

import java.util.ArrayList;
import java.util.HashMap;

public class DBConfiguration {
  
  /**
   * Keyed by connection index. The initial capacity of 1 only sizes the table, and the map grows
   * as more indexes are put.
   */
  private HashMap<Integer, DBConnectionConfig> connUrlMap = new HashMap<Integer, DBConnectionConfig>(1);
  /**
   * Package-private, so classes in this package can change the list directly as well as through
   * setVecColID.
   */
  ArrayList<Integer> vecColID = new ArrayList<Integer>();
  
  ArrayList<DBQueryConfiguration> queryConfig = new ArrayList<DBQueryConfiguration>();
  ArrayList<String> servernameList = new ArrayList<String>();

  private int queryExecIdx = 0;
  /**
   * Defaults to a single space. DBDataModel.printResult drops the last character of its output
   * only when the separator is ",".
   */
  private String dataSeperator = " ";
  private boolean createPrevMap = false;

  private int queryTimeoutIntervalDiff = 0;
  private int lockTimeoutIntervalDiff = 0;
  private String lockTimeout = null;
  
  private boolean cumulative = false;
  private ArrayList<Integer> keyColumn = new ArrayList<Integer>();
  /**
   * Stays -1 until setValidateColumnl is called, and -1 is not a real column index.
   */
  private int validateColumn = -1;
  
  private boolean fetchRowWiseData = false;
  /**
   * Starts true, so the first run is handled differently until a caller calls setFirstTime(false).
   */
  private boolean isFirstTime = true;
  
  private String compare = "";
  private boolean executeMultipleQuery = false;
  private int nanValueCount;

  public int getQueryTimeoutIntervalDiff() {
    return queryTimeoutIntervalDiff;
  }

  public ArrayList<String> getServernameList() {
    return servernameList;
  }

  public void setServernameList(String servername) {
    
    // Lowercases and then trims before storing, so " DB1 " is stored as "db1". A null servername
    // throws NullPointerException before anything is added.
    this.servernameList.add(servername.toLowerCase().trim());
  
  }

  public void setQueryTimeoutIntervalDiff(int queryTimeoutIntervalDiff) {
    this.queryTimeoutIntervalDiff = queryTimeoutIntervalDiff;
  }

  public int getLockTimeoutIntervalDiff() {
    return lockTimeoutIntervalDiff;
  }

  public void setLockTimeoutIntervalDiff(int lockTimeoutIntervalDiff) {
    this.lockTimeoutIntervalDiff = lockTimeoutIntervalDiff;
  }

  public String getLockTimeout() {
    return lockTimeout;
  }

  public void setLockTimeout(String lockTimeout) {
    this.lockTimeout = lockTimeout;
  }

  public ArrayList<DBQueryConfiguration> getQueryConfig() {
    return queryConfig;
  }

  public void setQueryConfig(DBQueryConfiguration queryConfig) {
    this.queryConfig.add(queryConfig);
  }

  public boolean isCreatePrevMap() {
    return createPrevMap;
  }

  public void setCreatePrevMap(boolean createPrevMap) {
    this.createPrevMap = createPrevMap;
  }

  public String getDataSeperator() {
    return dataSeperator;
  }

  public void setDataSeperator(String dataSeperator) {
    this.dataSeperator = dataSeperator;
  }

  public int getQueryExecIdx() {
    return queryExecIdx;
  }

  public void setQueryExecIdx(int queryExecIdx) {
    this.queryExecIdx = queryExecIdx;
  }

  public HashMap<Integer, DBConnectionConfig> getConnUrlMap() {
    return connUrlMap;
  }

  /**
   * HashMap.put semantics apply: a second call with the same index replaces the earlier config.
   */
  public void setConnUrlMap(int index, DBConnectionConfig config) {
    this.connUrlMap.put(index, config);
  }

  public ArrayList<Integer> getVecColID() {
    return vecColID;
  }

  public void setVecColID(int vecColID) {
    this.vecColID.add(vecColID);
  }

  public boolean isCumulative() {
    return cumulative;
  }

  public void setCumulative(boolean cumulative) {
    this.cumulative = cumulative;
  }

  public ArrayList<Integer> getKeyColumn() {
    return keyColumn;
  }

  public void setKeyColumn(int keyColumn) {
    this.keyColumn.add(keyColumn);
  }

  public int getValidateColumn() {
    return validateColumn;
  }

  /**
   * This is the only setter that writes validateColumn.
   */
  public void setValidateColumnl(int validateColumn) {
    this.validateColumn = validateColumn;
  }

  public boolean isFetchRowWiseData() {
    return fetchRowWiseData;
  }

  public void setFetchRowWiseData(boolean fetchRowWiseData) {
    this.fetchRowWiseData = fetchRowWiseData;
  }

  public boolean isFirstTime() {
    return isFirstTime;
  }

  public void setFirstTime(boolean isFirstTime) {
    this.isFirstTime = isFirstTime;
  }

  public String getCompare() {
    return compare;
  }

  public void setCompare(String compare) {
    this.compare = compare;
  }

  public boolean isExecuteMultipleQuery() {
    return executeMultipleQuery;
  }

  public void setExecuteMultipleQuery(boolean executeMultipleQuery) {
    this.executeMultipleQuery = executeMultipleQuery;
  }

  public int getNanValueCount() {
    return nanValueCount;
  }

  public void setNanValueCount(int nanValueCount) {
    this.nanValueCount = nanValueCount;
  }

  @Override
  public String toString() {
    // Collections print through their own toString, so the output lists every element of each list
    // and map.
    return "DBConfiguration [connUrlMap=" + connUrlMap + ", vecColID=" + vecColID + ", queryConfig=" + queryConfig + ", servernameList=" + servernameList + ", queryExecIdx=" + queryExecIdx + ", dataSeperator=" + dataSeperator + ", createPrevMap=" + createPrevMap + ", queryTimeoutIntervalDiff=" + queryTimeoutIntervalDiff + ", lockTimeoutIntervalDiff=" + lockTimeoutIntervalDiff + ", lockTimeout=" + lockTimeout + ", cumulative=" + cumulative + ", keyColumn=" + keyColumn + ", validateColumn=" + validateColumn + ", fetchRowWiseData=" + fetchRowWiseData + ", isFirstTime=" + isFirstTime + ", compare=" + compare + ", executeMultipleQuery=" + executeMultipleQuery + ", nanValueCount=" + nanValueCount + "]";
  }

}
