/*
 * Holds eight database efficiency figures as strings, each starting at "0". printResult joins them
 * with single spaces in declared order, and printResultNaN gives an eight-token placeholder row of
 * the same width. toString shows the same values with labels.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.common.Model;

public class OracleEfficiencyModel implements Model
{
  /**
   * Values are stored as given, with no parsing. A null value prints as "null", and an embedded
   * space would add an extra column to the row.
   */
  private String dbCPUTimeRatio = "0";
  private String dbWaitTimeRatio = "0";
  private String memorySortsRatio = "0";
  private String executeWithoutParseRatio = "0";
  private String softParseRatio = "0";
  private String responseTimePerTxn = "0";
  private String sqlServiceResponseTime = "0";
  private String fullIndexScansPerSecond = "0";

  private String separator = " ";

  public String getDbCPUTimeRatio() {
    return dbCPUTimeRatio;
  }
  public void setDbCPUTimeRatio(String dbCPUTimeRatio) {
    this.dbCPUTimeRatio = dbCPUTimeRatio;
  }
  public String getDbWaitTimeRatio() {
    return dbWaitTimeRatio;
  }
  public void setDbWaitTimeRatio(String dbWaitTimeRatio) {
    this.dbWaitTimeRatio = dbWaitTimeRatio;
  }
  public String getMemorySortsRatio() {
    return memorySortsRatio;
  }
  public void setMemorySortsRatio(String memorySortsRatio) {
    this.memorySortsRatio = memorySortsRatio;
  }
  public String getExecuteWithoutParseRatio() {
    return executeWithoutParseRatio;
  }
  public void setExecuteWithoutParseRatio(String executeWithoutParseRatio) {
    this.executeWithoutParseRatio = executeWithoutParseRatio;
  }
  public String getSoftParseRatio() {
    return softParseRatio;
  }
  public void setSoftParseRatio(String softParseRatio) {
    this.softParseRatio = softParseRatio;
  }
  public String getResponseTimePerTxn() {
    return responseTimePerTxn;
  }
  public void setResponseTimePerTxn(String responseTimePerTxn) {
    this.responseTimePerTxn = responseTimePerTxn;
  }
  public String getSqlServiceResponseTime() {
    return sqlServiceResponseTime;
  }
  public void setSqlServiceResponseTime(String sqlServiceResponseTime) {
    this.sqlServiceResponseTime = sqlServiceResponseTime;
  }
  public String getFullIndexScansPerSecond() {
    return fullIndexScansPerSecond;
  }
  public void setFullIndexScansPerSecond(String fullIndexScansPerSecond) {
    this.fullIndexScansPerSecond = fullIndexScansPerSecond;
  }

  /**
   * Separators go between values only, so the row has eight values and seven gaps. For a new
   * instance after setSoftParseRatio("99.5"), the row is "0 0 0 0 99.5 0 0 0".
   */
  @Override
  public String printResult()
  {
    return dbCPUTimeRatio + separator
           + dbWaitTimeRatio + separator
           + memorySortsRatio + separator
           + executeWithoutParseRatio + separator
           + softParseRatio + separator
           + responseTimePerTxn + separator
           + sqlServiceResponseTime + separator
           + fullIndexScansPerSecond;
  }

  /**
   * Returns eight "NaN" tokens so that a missing sample keeps the same column count as
   * printResult. Any change to the field list must be matched here.
   */
  public static String printResultNaN()
  {
    return "NaN NaN NaN NaN NaN NaN NaN NaN";
  }

  @Override
  public String toString()
  {
    return "OracleEfficiencyModel [dbCPUTimeRatio=" + dbCPUTimeRatio
           + ", dbWaitTimeRatio=" + dbWaitTimeRatio
           + ", memorySortsRatio=" + memorySortsRatio
           + ", executeWithoutParseRatio=" + executeWithoutParseRatio
           + ", softParseRatio=" + softParseRatio
           + ", responseTimePerTxn=" + responseTimePerTxn
           + ", sqlServiceResponseTime=" + sqlServiceResponseTime
           + ", fullIndexScansPerSecond=" + fullIndexScansPerSecond + "]";
  }
}
