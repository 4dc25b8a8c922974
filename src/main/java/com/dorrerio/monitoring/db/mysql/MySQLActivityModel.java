/*
 * Holds 29 metric values as strings and renders them as one line of space-separated values.
 * Callers fill the fields through the setters and then call printResult. Nothing is parsed or
 * checked, so each value is emitted exactly as it was set. Every value defaults to "0", so a value
 * that was never set still prints as 0 and keeps its position in the line. toString gives a
 * labelled form of the same values for diagnostics.
 */
package com.dorrerio.monitoring.db.mysql;

public class MySQLActivityModel implements MySQLModel {
  /**
   * Because the default is "0" rather than "NaN", an unset value cannot be told apart from a real
   * zero in the printResult output.
   */
  private String totalAttempts = "0";
  private String totalFailesAborted = "0";
  private String totalTransaction = "0";
  private String sentBytes = "0";
  private String receivedBytes = "0";
  private String innodbDataRead = "0";
  private String innodbDataWrite = "0";
  private String innodbDataFsyncs = "0";
  
  
  /**
   * Fields are stored in declaration order, but printResult emits them in its own order, so the
   * two orders must not be assumed to match.
   */
  private String openedTables = "0";
  private String tempCreated = "0";
  private String rollbackTransactions = "0";
  private String commitedTransactions = "0";
  private String totalRequests = "0";
  private String totalInserts = "0";
  private String totalQueries = "0";
  private String totalDeletes = "0";
  private String totalUpdates = "0"; 
  private String innodbRowsRead = "0";
  private String innodbRowsDeleted = "0";
  private String innodbRowsUpdated = "0";
  private String innodbRowsInserted = "0";
  
  private String totalSort = "0";
  private String innoDBBufferPoolReads = "0";
  private String innoDBBufferPoolReadRequests = "0";
  private String connectionErrors = "0";
  private String totalSelect = "0";
 
  /**
   * queryRunTime and queryErrors are the last two values printResult emits.
   * connectionErrorsInternal, declared after them, is printed between connectionErrors and
   * totalSelect.
   */
  private String queryRunTime = "0";
  private String queryErrors = "0";
  private String connectionErrorsInternal =  "0";
  
  /**
   * A single space is placed between values. A value that itself contains a space will look like
   * two values to anything splitting the line on this delimiter.
   */
  private String separator = " ";
  
  /**
   * All fields already carry their "0" defaults, so a freshly built instance prints 29 zeros.
   */
  public MySQLActivityModel() {
    
  }

  public String getTotalAttempts() {
    return totalAttempts;
  }

  /**
   * Setters store the reference as given. A null here later appears as the text "null" in
   * printResult and toString output, because Java string concatenation renders null that way.
   */
  public void setTotalAttempts(String totalAttempts) {
    this.totalAttempts = totalAttempts;
  }

  public String getTotalFailesAborted() {
    return totalFailesAborted;
  }

  public void setTotalFailesAborted(String totalFailesAborted) {
    this.totalFailesAborted = totalFailesAborted;
  }

  public String getTotalTransaction() {
    return totalTransaction;
  }

  public void setTotalTransaction(String totalTransaction) {
    this.totalTransaction = totalTransaction;
  }

  public String getSentBytes() {
    return sentBytes;
  }

  public void setSentBytes(String sentBytes) {
    this.sentBytes = sentBytes;
  }

  public String getReceivedBytes() {
    return receivedBytes;
  }

  public void setReceivedBytes(String receivedBytes) {
    this.receivedBytes = receivedBytes;
  }

  public String getInnodbDataRead() {
    return innodbDataRead;
  }

  public void setInnodbDataRead(String innodbDataRead) {
    this.innodbDataRead = innodbDataRead;
  }

  public String getInnodbDataWrite() {
    return innodbDataWrite;
  }

  public void setInnodbDataWrite(String innodbDataWrite) {
    this.innodbDataWrite = innodbDataWrite;
  }

  public String getInnodbDataFsyncs() {
    return innodbDataFsyncs;
  }

  public void setInnodbDataFsyncs(String innodbDataFsyncs) {
    this.innodbDataFsyncs = innodbDataFsyncs;
  }

  public String getOpenedTables() {
    return openedTables;
  }

  public void setOpenedTables(String openedTables) {
    this.openedTables = openedTables;
  }

  public String getTempCreated() {
    return tempCreated;
  }

  public void setTempCreated(String tempCreated) {
    this.tempCreated = tempCreated;
  }

  /**
   * totalTransaction, rollbackTransactions and commitedTransactions print one after another at
   * positions 19 to 21 of the line, counting from 1.
   */
  public String getRollbackTransactions() {
    return rollbackTransactions;
  }

  public void setRollbackTransactions(String rollbackTransactions) {
    this.rollbackTransactions = rollbackTransactions;
  }

  public String getCommitedTransactions() {
    return commitedTransactions;
  }

  public void setCommitedTransactions(String commitedTransactions) {
    this.commitedTransactions = commitedTransactions;
  }

  public String getTotalRequests() {
    return totalRequests;
  }

  public void setTotalRequests(String totalRequests) {
    this.totalRequests = totalRequests;
  }

  public String getTotalInserts() {
    return totalInserts;
  }

  public void setTotalInserts(String totalInserts) {
    this.totalInserts = totalInserts;
  }

  public String getTotalQueries() {
    return totalQueries;
  }

  public void setTotalQueries(String totalQueries) {
    this.totalQueries = totalQueries;
  }

  public String getTotalDeletes() {
    return totalDeletes;
  }

  public void setTotalDeletes(String totalDeletes) {
    this.totalDeletes = totalDeletes;
  }

  public String getTotalUpdates() {
    return totalUpdates;
  }

  public void setTotalUpdates(String totalUpdates) {
    this.totalUpdates = totalUpdates;
  }

  public String getInnodbRowsRead() {
    return innodbRowsRead;
  }

  public void setInnodbRowsRead(String innodbRowsRead) {
    this.innodbRowsRead = innodbRowsRead;
  }

  public String getInnodbRowsDeleted() {
    return innodbRowsDeleted;
  }

  public void setInnodbRowsDeleted(String innodbRowsDeleted) {
    this.innodbRowsDeleted = innodbRowsDeleted;
  }

  public String getInnodbRowsUpdated() {
    return innodbRowsUpdated;
  }

  public void setInnodbRowsUpdated(String innodbRowsUpdated) {
    this.innodbRowsUpdated = innodbRowsUpdated;
  }

  public String getInnodbRowsInserted() {
    return innodbRowsInserted;
  }

  public void setInnodbRowsInserted(String innodbRowsInserted) {
    this.innodbRowsInserted = innodbRowsInserted;
  }

  public String getTotalSort() {
    return totalSort;
  }

  public void setTotalSort(String totalSort) {
    this.totalSort = totalSort;
  }

  public String getInnoDBBufferPoolReads() {
    return innoDBBufferPoolReads;
  }

  public void setInnoDBBufferPoolReads(String innoDBBufferPoolReads) {
    this.innoDBBufferPoolReads = innoDBBufferPoolReads;
  }

  public String getInnoDBBufferPoolReadRequests() {
    return innoDBBufferPoolReadRequests;
  }

  public void setInnoDBBufferPoolReadRequests(String innoDBBufferPoolReadRequests) {
    this.innoDBBufferPoolReadRequests = innoDBBufferPoolReadRequests;
  }

  public String getConnectionErrors() {
    return connectionErrors;
  }

  public void setConnectionErrors(String connectionErrors) {
    this.connectionErrors = connectionErrors;
  }

  public String getTotalSelect() {
    return totalSelect;
  }

  public void setTotalSelect(String totalSelect) {
    this.totalSelect = totalSelect;
  }

  public String getConnectionErrorsInternal() {
    return connectionErrorsInternal;
  }

  public void setConnectionErrorsInternal(String connectionErrorsInternal) {
    this.connectionErrorsInternal = connectionErrorsInternal;
  }

  /**
   * Like every value here, this is an opaque string; the class applies no unit or format to it.
   */
  public String getQueryRunTime() {
    return queryRunTime;
  }

  public void setQueryRunTime(String queryRunTime) {
    this.queryRunTime = queryRunTime;
  }

  public String getQueryErrors() {
    return queryErrors;
  }

  public void setQueryErrors(String queryErrors) {
    this.queryErrors = queryErrors;
  }
  
  /**
   * Builds the line by joining every getter's value with the separator and adding a newline at the
   * end: 29 values and 28 separators. Each value's position is the contract for anything reading
   * this line. sentBytes is first and queryErrors last, and adding or moving a field shifts every
   * later position. For example, with only sentBytes set to "120", the result is "120" followed by
   * 28 repetitions of " 0" and then "\n".
   */
  public String printResult() {
    return  getSentBytes() + (separator) + 
            getReceivedBytes() + (separator) + 
            getTotalAttempts() + (separator) + 
            getTotalFailesAborted() + (separator) + 
            getInnodbDataRead() + (separator) + 
            getInnodbDataWrite() + (separator) + 
            getInnodbDataFsyncs() + (separator) +
            getInnodbRowsRead() + (separator) + 
            getInnodbRowsDeleted() + (separator) + 
            getInnodbRowsUpdated() + (separator) +
            getInnodbRowsInserted() + (separator) +
            getTotalRequests() + (separator) + 
            getTotalInserts() + (separator) +
            getTotalQueries() + (separator) + 
            getTotalDeletes() + (separator) +
            getTotalUpdates() + (separator) + 
            getOpenedTables() + (separator) +
            getTempCreated() + (separator) + 
            getTotalTransaction() + (separator) + 
            getRollbackTransactions() + (separator) + 
            getCommitedTransactions() + (separator) + 
            getTotalSort() + (separator) + 
            getInnoDBBufferPoolReads() + (separator) +
            getInnoDBBufferPoolReadRequests() + (separator) +
            getConnectionErrors() + (separator) +
            getConnectionErrorsInternal() + (separator) +
            getTotalSelect() + (separator) +
            getQueryRunTime() + (separator) +
            getQueryErrors() + "\n";    
  }

  /**
   * Labels every one of the 29 values by name, in declaration order rather than printResult order.
   * Unlike printResult, whose values are identified only by position, this form names each value.
   */
  @Override
  public String toString() {
    return "MySQLActivityModel [totalAttempts=" + totalAttempts + ", totalFailesAborted=" + totalFailesAborted
        + ", totalTransaction=" + totalTransaction + ", sentBytes=" + sentBytes + ", receivedBytes=" + receivedBytes
        + ", innodbDataRead=" + innodbDataRead + ", innodbDataWrite=" + innodbDataWrite + ", innodbDataFsyncs="
        + innodbDataFsyncs + ", openedTables=" + openedTables + ", tempCreated=" + tempCreated
        + ", rollbackTransactions=" + rollbackTransactions + ", commitedTransactions=" + commitedTransactions
        + ", totalRequests=" + totalRequests + ", totalInserts=" + totalInserts + ", totalQueries=" + totalQueries 
        + ", totalDeletes=" + totalDeletes + ", totalUpdates=" + totalUpdates + ", innodbRowsRead=" + innodbRowsRead
        + ", innodbRowsDeleted=" + innodbRowsDeleted + ", innodbRowsUpdated=" + innodbRowsUpdated 
        + ", innodbRowsInserted=" + innodbRowsInserted + ", totalSort=" + totalSort + ", innoDBBufferPoolReads="
        + innoDBBufferPoolReads + ", innoDBBufferPoolReadRequests=" + innoDBBufferPoolReadRequests 
        + ", connectionErrors=" + connectionErrors + ", totalSelect=" + totalSelect + ", queryRunTime=" 
        + queryRunTime + ", queryErrors=" + queryErrors + ", connectionErrorsInternal=" + connectionErrorsInternal + "]";
  }
}
