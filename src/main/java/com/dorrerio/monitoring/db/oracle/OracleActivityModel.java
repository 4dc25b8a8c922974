/*
 * Holds one sample of twenty database activity figures as strings and renders them for output. A
 * collector fills the values through the setters, and each one starts as "0" until it is set.
 * printResult then joins them with single spaces in a fixed order, giving one space-separated row.
 * printResultNaN gives a row of the same width when no sample is available, and toString gives a
 * labelled form of the same values.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.common.Model;

public class OracleActivityModel implements Model
{
  /**
   * The twenty values are stored exactly as given, with no parsing or check that they are numbers.
   * A setter given null makes printResult print the text "null" in that column, and a value that
   * contains a space splits into two columns and shifts every later one.
   */
  private String activeUserSessions = "0";
  private String averageActiveSessions = "0";
  private String averageActiveSessionsPerLogicalCPU = "0";
  private String currentOSLoad = "0";
  private String dbBlockChangesPerSec = "0";
  private String dbBlockChangesPerTxn = "0";
  private String dbBlockGetsPerSec = "0";
  private String dbBlockGetsPerTxn = "0";
  private String executionsPerSec = "0";
  private String executionsPerTxn = "0";
  private String iOMegabytesPerSecond = "0";
  private String logicalReadsPerSec = "0";
  private String physicalReadsPerSec = "0";
  private String physicalReadTotalBytesPerSec = "0";
  private String physicalWriteTotalBytesPerSec = "0";
  private String userCallsPerSec = "0";
  private String userCallsPerTxn = "0";
  private String userCommitsPerSec = "0";
  private String userRollbacksPerSec = "0";
  private String gCCRBlockReceivedPerSecond = "0";

  /**
   * Used between values by printResult. There is no setter, so every row built by this class uses
   * one space, which is also the gap hard-coded in printResultNaN.
   */
  private String separator = " ";

  /**
   * Each getter and setter reads or replaces one field and does nothing else. Setting a value
   * again simply overwrites the previous one.
   */
  public String getActiveUserSessions() {
    return activeUserSessions;
  }
  public void setActiveUserSessions(String activeUserSessions) {
    this.activeUserSessions = activeUserSessions;
  }
  public String getAverageActiveSessionsPerLogicalCPU() {
    return averageActiveSessionsPerLogicalCPU;
  }
  public void setAverageActiveSessionsPerLogicalCPU(String averageActiveSessionsPerLogicalCPU) {
    this.averageActiveSessionsPerLogicalCPU = averageActiveSessionsPerLogicalCPU;
  }
  public String getAverageActiveSessions() {
    return averageActiveSessions;
  }
  public void setAverageActiveSessions(String averageActiveSessions) {
    this.averageActiveSessions = averageActiveSessions;
  }
  public String getCurrentOSLoad() {
    return currentOSLoad;
  }
  public void setCurrentOSLoad(String currentOSLoad) {
    this.currentOSLoad = currentOSLoad;
  }
  public String getDbBlockChangesPerSec() {
    return dbBlockChangesPerSec;
  }
  public void setDbBlockChangesPerSec(String dbBlockChangesPerSec) {
    this.dbBlockChangesPerSec = dbBlockChangesPerSec;
  }
  public String getDbBlockChangesPerTxn() {
    return dbBlockChangesPerTxn;
  }
  public void setDbBlockChangesPerTxn(String dbBlockChangesPerTxn) {
    this.dbBlockChangesPerTxn = dbBlockChangesPerTxn;
  }
  public String getDbBlockGetsPerSec() {
    return dbBlockGetsPerSec;
  }
  public void setDbBlockGetsPerSec(String dbBlockGetsPerSec) {
    this.dbBlockGetsPerSec = dbBlockGetsPerSec;
  }
  public String getDbBlockGetsPerTxn() {
    return dbBlockGetsPerTxn;
  }
  public void setDbBlockGetsPerTxn(String dbBlockGetsPerTxn) {
    this.dbBlockGetsPerTxn = dbBlockGetsPerTxn;
  }
  public String getExecutionsPerSec() {
    return executionsPerSec;
  }
  public void setExecutionsPerSec(String executionsPerSec) {
    this.executionsPerSec = executionsPerSec;
  }
  public String getExecutionsPerTxn() {
    return executionsPerTxn;
  }
  public void setExecutionsPerTxn(String executionsPerTxn) {
    this.executionsPerTxn = executionsPerTxn;
  }
  public String getiOMegabytesPerSecond() {
    return iOMegabytesPerSecond;
  }
  public void setiOMegabytesPerSecond(String iOMegabytesPerSecond) {
    this.iOMegabytesPerSecond = iOMegabytesPerSecond;
  }
  public String getLogicalReadsPerSec() {
    return logicalReadsPerSec;
  }
  public void setLogicalReadsPerSec(String logicalReadsPerSec) {
    this.logicalReadsPerSec = logicalReadsPerSec;
  }
  public String getPhysicalReadsPerSec() {
    return physicalReadsPerSec;
  }
  public void setPhysicalReadsPerSec(String physicalReadsPerSec) {
    this.physicalReadsPerSec = physicalReadsPerSec;
  }
  public String getPhysicalReadTotalBytesPerSec() {
    return physicalReadTotalBytesPerSec;
  }
  public void setPhysicalReadTotalBytesPerSec(String physicalReadTotalBytesPerSec) {
    this.physicalReadTotalBytesPerSec = physicalReadTotalBytesPerSec;
  }
  public String getPhysicalWriteTotalBytesPerSec() {
    return physicalWriteTotalBytesPerSec;
  }
  public void setPhysicalWriteTotalBytesPerSec(String physicalWriteTotalBytesPerSec) {
    this.physicalWriteTotalBytesPerSec = physicalWriteTotalBytesPerSec;
  }
  public String getUserCallsPerSec() {
    return userCallsPerSec;
  }
  public void setUserCallsPerSec(String userCallsPerSec) {
    this.userCallsPerSec = userCallsPerSec;
  }
  public String getUserCallsPerTxn() {
    return userCallsPerTxn;
  }
  public void setUserCallsPerTxn(String userCallsPerTxn) {
    this.userCallsPerTxn = userCallsPerTxn;
  }
  public String getUserCommitsPerSec() {
    return userCommitsPerSec;
  }
  public void setUserCommitsPerSec(String userCommitsPerSec) {
    this.userCommitsPerSec = userCommitsPerSec;
  }
  public String getUserRollbacksPerSec() {
    return userRollbacksPerSec;
  }
  public void setUserRollbacksPerSec(String userRollbacksPerSec) {
    this.userRollbacksPerSec = userRollbacksPerSec;
  }
  public String getgCCRBlockReceivedPerSecond() {
    return gCCRBlockReceivedPerSecond;
  }
  public void setgCCRBlockReceivedPerSecond(String gCCRBlockReceivedPerSecond) {
    this.gCCRBlockReceivedPerSecond = gCCRBlockReceivedPerSecond;
  }

  /**
   * Builds the row from the fields in their declared order, with a separator after every value
   * except gCCRBlockReceivedPerSecond. This gives twenty values and nineteen gaps. Readers of this
   * row rely on column position, so adding, removing or reordering a field here means
   * printResultNaN must change to match.
   */
  @Override
  public String printResult()
  {
    // Example: on a new instance after setActiveUserSessions("5") and setCurrentOSLoad("1.2"), the
    // row starts "5 0 0 1.2 0" and continues with zeros up to twenty values.
    return activeUserSessions + separator
           + averageActiveSessions + separator
           + averageActiveSessionsPerLogicalCPU + separator
           + currentOSLoad + separator           
           + dbBlockChangesPerSec + separator
           + dbBlockChangesPerTxn  + separator
           + dbBlockGetsPerSec + separator
           + dbBlockGetsPerTxn + separator
           + executionsPerSec + separator
           + executionsPerTxn + separator
           + iOMegabytesPerSecond + separator
           + logicalReadsPerSec + separator
           + physicalReadsPerSec + separator
           + physicalReadTotalBytesPerSec + separator
           + physicalWriteTotalBytesPerSec + separator
           + userCallsPerSec + separator
           + userCallsPerTxn + separator
           + userCommitsPerSec + separator
           + userRollbacksPerSec + separator
           + gCCRBlockReceivedPerSecond;
  }

  /**
   * Static, so it can be called without a sample. It returns twenty "NaN" tokens split over three
   * literals of seven, seven and six, which keeps the row the same width as printResult. The
   * leading space on the second and third literals supplies the gap between them.
   */
  public static String printResultNaN()
  {
    return "NaN NaN NaN NaN NaN NaN NaN" +
           " NaN NaN NaN NaN NaN NaN NaN" +
           " NaN NaN NaN NaN NaN NaN";
  }

  /**
   * Lists each field as name=value inside brackets, in the same order as printResult. It is meant
   * for reading, not for the column output.
   */
  @Override
  public String toString()
  {
    return "OracleActivityModel [activeUserSessions=" + activeUserSessions
           + ", averageActiveSessions=" + averageActiveSessions
           + ", averageActiveSessionsPerLogicalCPU=" + averageActiveSessionsPerLogicalCPU
           + ", currentOSLoad=" + currentOSLoad
           + ", dbBlockChangesPerSec=" + dbBlockChangesPerSec
           + ", dbBlockChangesPerTxn=" + dbBlockChangesPerTxn
           + ", dbBlockGetsPerSec=" + dbBlockGetsPerSec
           + ", dbBlockGetsPerTxn=" + dbBlockGetsPerTxn
           + ", executionsPerSec=" + executionsPerSec
           + ", executionsPerTxn=" + executionsPerTxn
           + ", iOMegabytesPerSecond=" + iOMegabytesPerSecond
           + ", logicalReadsPerSec=" + logicalReadsPerSec
           + ", physicalReadsPerSec=" + physicalReadsPerSec
           + ", physicalReadTotalBytesPerSec=" + physicalReadTotalBytesPerSec
           + ", physicalWriteTotalBytesPerSec=" + physicalWriteTotalBytesPerSec
           + ", userCallsPerSec=" + userCallsPerSec
           + ", userCallsPerTxn=" + userCallsPerTxn
           + ", userCommitsPerSec=" + userCommitsPerSec
           + ", userRollbacksPerSec=" + userRollbacksPerSec
           + ", gCCRBlockReceivedPerSecond=" + gCCRBlockReceivedPerSecond + "]";
  }
}
