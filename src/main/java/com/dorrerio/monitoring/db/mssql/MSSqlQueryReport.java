/*
 * Holds one row of query statistics and turns it into a single comma-separated line ending in a
 * newline. The constructor fixes the plan switch, the size limits for query text and plan, and the
 * server name; the setters then fill in the statistics. getQueryReport truncates and URL-encodes
 * the query text and plan, then chooses whether the plan or "-" ends the line. Because it rewrites
 * sqlTxtQuery and queryPlan in place, it should be called once per object; a second call would
 * encode the already-encoded text again.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLEncoder;

import monitor.common.CmonLog;

public class MSSqlQueryReport {

  String className = "MSSqlQueryReport";
      
  /**
   * Fields left unset appear in the report as "NA", or as 0 for the numeric fields.
   */
  private String sqlHandle = "NA";
  private long totExecCount = 0;
  private long totWorkTime = 0;
  private long totElapsedTime = 0;
  private long phyReads = 0;
  private long logReads = 0;
  private long logWrites = 0;
  private long totClrTime = 0;
  private String planHandle = "NA";
  private double creationExectime = 0;
  private String lastExectime = "NA";
  private String dbName = "NA";
  private String sqlTxtQuery = "NA";
  /**
   * Starts as "0" rather than null, so with plans enabled and no setQueryPlan call, the encoded
   * "0" is sent as the plan.
   */
  private String queryPlan = "0";
  
  private boolean isSQLPlanEnabled;
  
  private int startOffset = 0;
  private int endOffset = 0;
  
  private String serverName;
  /**
   * The plan limit is compared against the URL-encoded plan length, while the text limit is
   * compared against the raw text length.
   */
  private int reportQueryPlanSize;
  private int reportQuerySize;
  
 private CmonLog cmonLog;

    /**
     * Every limit and switch that affects the report's shape is fixed here; only the statistics
     * and text fields have setters.
     */
    public MSSqlQueryReport(CmonLog cmonLog, boolean isSQLPlanEnabled ,int reportQueryPlanSize, int reportQuerySize, String serverName) 
  {
      this.isSQLPlanEnabled = isSQLPlanEnabled;
      this.cmonLog = cmonLog;
      this.reportQueryPlanSize = reportQueryPlanSize;
      this.reportQuerySize = reportQuerySize ;
      this.serverName = serverName;
  }
  
  public String getSqlHandle() {
    return sqlHandle;
  }

  public void setSqlHandle(String sqlHandle) {
    this.sqlHandle = sqlHandle;
  }

  public long getTotExecCount() {
    return totExecCount;
  }

  public void setTotExecCount(long totExecCount) {
    this.totExecCount = totExecCount;
  }

  public long getTotWorkTime() {
    return totWorkTime;
  }

  public void setTotWorkTime(long totWorkTime) {
    this.totWorkTime = totWorkTime;
  }

  public long getTotElapsedTime() {
    return totElapsedTime;
  }

  public void setTotElapsedTime(long totElapsedTime) {
    this.totElapsedTime = totElapsedTime;
  }

  public long getPhyReads() {
    return phyReads;
  }

  public void setPhyReads(long phyReads) {
    this.phyReads = phyReads;
  }

  public long getLogReads() {
    return logReads;
  }

  public void setLogReads(long logReads) {
    this.logReads = logReads;
  }

  public long getLogWrites() {
    return logWrites;
  }

  public void setLogWrites(long logWrites) {
    this.logWrites = logWrites;
  }

  public long getTotClrTime() {
    return totClrTime;
  }

  public void setTotClrTime(long totClrTime) {
    this.totClrTime = totClrTime;
  }

  public String getPlanHandle() {
    return planHandle;
  }

  public void setPlanHandle(String planHandle) {
    this.planHandle = planHandle;
  }

  public double getCreationExectime() {
    return creationExectime;
  }

  public void setCreationExectime(double creationExectime) {
    this.creationExectime = creationExectime;
  }

  public String getLastExectime() {
    return lastExectime;
  }

  public void setLastExectime(String lastExectime) {
    this.lastExectime = lastExectime;
  }

  public String getDbName() {
    return dbName;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public String getSqlTxtQuery() {
    return sqlTxtQuery;
  }

  public void setSqlTxtQuery(String sqlTxtQuery) {
    this.sqlTxtQuery = sqlTxtQuery;
  }

  public String getQueryPlan() {
    return queryPlan;
  }
  public void setQueryPlan(String queryPlan) {
    this.queryPlan = queryPlan;
  }
  
  public void setStartOffset(int startOffset){
    this.startOffset = startOffset;
  }
  
  public int getStartOffset(){
    return startOffset;
  }
  
  public void setEndOffset(int endOffset){
    this.endOffset = endOffset;
  }
  
  public int getEndOffset(){
    return endOffset;
  }
  
  public String getQueryReport() {
   
    cmonLog.debugLog(className, "getQueryReport", "", "", "MSSQL Query Reprot = ");
    
    // The output has 17 comma-separated columns in this order: sqlHandle, execution count, work
    // time, elapsed time, physical reads, logical reads, logical writes, CLR time, planHandle,
    // creationExectime, lastExectime, dbName, query text, startOffset, endOffset, serverName, then
    // the plan or "-".
    StringBuffer dataBuffer = new StringBuffer();
    dataBuffer.append(sqlHandle).append(",");
    
    cmonLog.debugLog(className, "getQueryReport", "", "", " Current Execution Count = "+ totExecCount);
    dataBuffer.append(totExecCount).append(",");
    
    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Total Work Time = "+ totWorkTime);
    dataBuffer.append(totWorkTime).append(",");

    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Total Elapsed Time = "+ totElapsedTime);
    dataBuffer.append(totElapsedTime).append(",");

    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Physical Reads = "+ phyReads);
    dataBuffer.append(phyReads).append(",");

    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Logical Reads = "+ logReads);
    dataBuffer.append(logReads).append(",");

    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Logical Writes = "+ logWrites);
    dataBuffer.append(logWrites).append(",");

    cmonLog.debugLog(className, "getQueryReport", "", "", "Current Total CLR Time = "+ totClrTime);
    dataBuffer.append(totClrTime).append(",");

    dataBuffer.append(planHandle).append(",");
    // Appended as a double, so a value of 12 prints as "12.0".
    dataBuffer.append(creationExectime).append(",");
    dataBuffer.append(lastExectime).append(",");
    dataBuffer.append(dbName).append(",");
    
    // A null text skips truncation and encoding, and StringBuffer later appends it as the word
    // null.
    if(sqlTxtQuery != null) 
    {
      // For example, with a limit of 10 and a 25-character text, the first 10 characters plus
      // "....Partial Data" are kept. A limit of 0 leaves only that marker, and a negative limit
      // makes substring throw.
      if(sqlTxtQuery.length()> reportQuerySize)
      {
        sqlTxtQuery = sqlTxtQuery.substring(0, reportQuerySize)+"....Partial Data";
        cmonLog.debugLog("MSSqlQueryReport", "getQueryReport", "", "", "Partial Query is send.");
      }
      // The one-argument encode uses the platform default charset. It turns spaces into '+' and
      // commas into "%2C", so a comma inside the query text cannot shift the columns.
      sqlTxtQuery = URLEncoder.encode(sqlTxtQuery);
    }
    
    // When plans are enabled but queryPlan is null, the query text is sent with "-" in place of the
    // plan.
    if(isSQLPlanEnabled && queryPlan != null)
    {
      if(queryPlan != null) 
      { 
        // Encoding happens before the length check. For example, a 100-character plan containing
        // 30 '<' characters becomes 160 characters (each '<' becomes "%3C"), so with a limit of
        // 150 it is replaced by "-".
        queryPlan = URLEncoder.encode(queryPlan); 
        if(queryPlan.length() <= reportQueryPlanSize)
        {
          dataBuffer.append(sqlTxtQuery).append(",");
          dataBuffer.append(startOffset).append(",");
          dataBuffer.append(endOffset).append(",");
          dataBuffer.append(serverName).append(",");
          dataBuffer.append(queryPlan);

          cmonLog.debugLog("MSSqlQueryReport", "getQueryReport", "", "", "Both query and query Plan is send.");
        }
        else
        {
          dataBuffer.append(sqlTxtQuery).append(",");
          dataBuffer.append(startOffset).append(",");
          dataBuffer.append(endOffset).append(",");
          dataBuffer.append(serverName).append(",");
          // When the encoded plan exceeds the limit, the plan is dropped but the query text and
          // the other columns are still sent.
          dataBuffer.append("-");
          
          cmonLog.debugLog("MSSqlQueryReport", "getQueryReport", "", "", "Only query is send.");
        }
      }
    }
    else
    {
      // This branch is taken when plans are disabled or the plan is null. The column layout is the
      // same as when an oversized plan is dropped.
      dataBuffer.append(sqlTxtQuery).append(",");
      dataBuffer.append(startOffset).append(",");
      dataBuffer.append(endOffset).append(",");
      dataBuffer.append(serverName).append(",");
      dataBuffer.append("-");
    }
    // Each report ends with a newline, so several reports can be concatenated into one multi-line
    // payload.
    dataBuffer.append("\n");
    cmonLog.debugLog(className, "getQueryReport", "", "", "dataBuffer size = "+ dataBuffer.length());
    return dataBuffer.toString();
  }
  
  @Override
  public String toString()
  {
    // Leaves out the query text, plan and plan handle, so logging it stays short regardless of
    // their size.
    return "MSSqlReport [Server name = "+ serverName + ", sqlHandle=" + sqlHandle + ", totExecCount = "
    + totExecCount + ", totWorkTime = " + totWorkTime
    + ", totElapsedTime=" + totElapsedTime + ", phyReads=" + phyReads + ", logReads=" + logReads
    + ", logWrites=" + logWrites + ", totClrTime=" + totClrTime + ", creationExectime=" + creationExectime
    + ", lastExectime=" + lastExectime + ", dbName=" + dbName+ ", startOffset = "
    + startOffset+ ", endOffset = "+ endOffset + "]";
  }
}
