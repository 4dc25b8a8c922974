/*
 * Holds the start and end timestamps of one request and of its encryption, decryption and
 * authentication steps, and derives each duration as end minus start. clear() resets the function
 * name and all eight timestamps, so one instance can be reused for the next request.
 */
package com.dorrerio.monitoring.kohls_poc_service_time;

public class cm_vhq_log_model {

  private String functionName;
  private long encryptionStartTime;
  private long encryptionEndTime;
  private long decryptionStartTime;
  private long decryptionEndTime;
  private long authenticationStartTime;
  private long authenticationEndTime;
  private long startTimeOfRequest;
  private long endRequestTime;

  public void clear() {
    encryptionStartTime = 0;
    encryptionEndTime = 0;
    decryptionStartTime = 0;
    decryptionEndTime = 0;
    authenticationStartTime = 0;
    authenticationEndTime = 0;
    startTimeOfRequest = 0;
    endRequestTime = 0;
    functionName = null;
  }
  
  @Override
  public String toString() {
    return "cm_vhq_logs_stats_model [functionName=" + functionName + ", encryptionStartTime=" + encryptionStartTime
        + ", encryptionEndTime=" + encryptionEndTime + ", decryptionStartTime=" + decryptionStartTime
        + ", decryptionEndTime=" + decryptionEndTime + ", authenticationStartTime=" + authenticationStartTime
        + ", authenticationEndTime=" + authenticationEndTime + "]";
  }

  public String getFunctionName() {
    return functionName;
  }

  public void setFunctionName(String functionName) {
    this.functionName = functionName;
  }

  public long getEncryptionStartTime() {
    return encryptionStartTime;
  }

  public void setEncryptionStartTime(long encryptionStartTime) {
    this.encryptionStartTime = encryptionStartTime;
  }

  public long getEncryptionEndTime() {
    return encryptionEndTime;
  }

  public void setEncryptionEndTime(long encryptionEndTime) {
    this.encryptionEndTime = encryptionEndTime;
  }

  public long getDecryptionStartTime() {
    return decryptionStartTime;
  }

  public void setDecryptionStartTime(long decryptionStartTime) {
    this.decryptionStartTime = decryptionStartTime;
  }

  public long getDecryptionEndTime() {
    return decryptionEndTime;
  }

  public void setDecryptionEndTime(long decryptionEndTime) {
    this.decryptionEndTime = decryptionEndTime;
  }

  public long getAuthenticationStartTime() {
    return authenticationStartTime;
  }

  public void setAuthenticationStartTime(long authenticationStartTime) {
    this.authenticationStartTime = authenticationStartTime;
  }

  public long getAuthenticationEndTime() {
    return authenticationEndTime;
  }

  public void setAuthenticationEndTime(long authenticationEndTime) {
    this.authenticationEndTime = authenticationEndTime;
  }

  /**
   * Returns the raw difference in whatever unit the timestamps were given in: an end of 1500 and a
   * start of 1200 give 300, and an end still at 0 gives a negative value.
   */
  public long getDecryptionTime() {
    return decryptionEndTime - decryptionStartTime;
  }

  public long getEncryptionTime() {
    return encryptionEndTime - encryptionStartTime;
  }

  public long getPosAuthenticationTime() {
    return authenticationEndTime - authenticationStartTime;
  }

  /**
   * Stores into startTimeOfRequest; this setter and setEndRequestsTime below supply the two values
   * getResponseTime subtracts.
   */
  public void setRequestStartTime(long startTimeOfRequest) {
    this.startTimeOfRequest = startTimeOfRequest;
  }

  public void setEndRequestsTime(long endRequestTime) {
    this.endRequestTime = endRequestTime;
  }

  /**
   * A request that starts at 1000 and ends at 1250 gives 250; after clear() both are 0 and the
   * result is 0.
   */
  public long getResponseTime() {
    return endRequestTime - startTimeOfRequest;
  }
}
