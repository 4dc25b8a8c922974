/*
 * Holds one sample of RPC metrics as double fields and turns them into text. The fields cover call
 * queue length, open connections, authentication and authorization counts, processing and queue
 * timings, and bytes sent and received. HistoryServerRpcDataReader creates one per RPC MBean,
 * fills it through the setters and stores it in its result map. printResult gives the values in a
 * fixed positional order, and toString gives a labelled form. No value is derived or checked here.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Implements Model so the reader can place it in its HashMap of Model values.
 */
public class HistoryServerRpcModel implements Model {

  private static final String className = "HistoryServerRpcModel";

  /**
   * Every field starts at zero. An attribute the MBean does not expose leaves its field at zero,
   * and that field still takes its column in printResult.
   */
  private double callQueueLength = 0d;
  private double openConnections = 0d;
  
  private double rpcAuthenticationFailure = 0d;
  private double rpcAuthenticationSuccess = 0d;
  private double rpcAuthorizationFailure = 0d;
  private double rpcAuthorizationSuccess = 0d;
  private double rpcProcessingAverageTime = 0d;
  private double totalRpcProcessingCalls = 0d;
  private double rpcQueueAverageTime = 0d;
  private double totalRpcQueueCalls = 0d;
  private double sentBytes = 0d;
  private double receivedBytes = 0d;

  /**
   * Goes only between values, so there is no trailing delimiter. Changing it changes the column
   * delimiter of every printed line.
   */
  private String separator = " ";

  /**
   * Emits 12 values in field declaration order, with callQueueLength first, totalRpcQueueCalls
   * tenth and receivedBytes twelfth. The reader sets the fields in a different order, which has no
   * effect because each setter targets its own field. The output has no labels, so reordering or
   * adding a term shifts every later column.
   */
  @Override
  public String printResult() 
  {
    return  (Utils.fmtDouble(this.callQueueLength) + separator +
             Utils.fmtDouble(this.openConnections) + separator +
             
             Utils.fmtDouble(this.rpcAuthenticationFailure) + separator +
             Utils.fmtDouble(this.rpcAuthenticationSuccess) + separator +
             Utils.fmtDouble(this.rpcAuthorizationFailure) + separator +
             Utils.fmtDouble(this.rpcAuthorizationSuccess) + separator +
             Utils.fmtDouble(this.rpcProcessingAverageTime) + separator +
             Utils.fmtDouble(this.totalRpcProcessingCalls) + separator +
             Utils.fmtDouble(this.rpcQueueAverageTime) + separator +
             Utils.fmtDouble(this.totalRpcQueueCalls) + separator +
             Utils.fmtDouble(this.sentBytes) + separator +
             Utils.fmtDouble(this.receivedBytes)
            );
  }
  
  /**
   * Labelled form for logging. It uses Java's default double text rather than Utils.fmtDouble, so
   * its numbers need not match the printResult text.
   */
  @Override
  public String toString() {
    return ("callQueueLength="
        + callQueueLength + ", openConnections=" + openConnections + ", rpcAuthenticationFailure="
        + rpcAuthenticationFailure + ", rpcAuthenticationSuccess=" + rpcAuthenticationSuccess
        + ", rpcAuthorizationFailure=" + rpcAuthorizationFailure + ", rpcAuthorizationSuccess="
        + rpcAuthorizationSuccess + ", rpcProcessingAverageTime=" + rpcProcessingAverageTime
        + ", totalRpcProcessingCalls=" + totalRpcProcessingCalls + ", rpcQueueAverageTime="
        + rpcQueueAverageTime + ", totalRpcQueueCalls=" + totalRpcQueueCalls + ", sentBytes="
        + sentBytes + ", receivedBytes=" + receivedBytes + "]");
  }

  /**
   * Plain accessors with no range checks. The reader passes each converted attribute value
   * straight into the matching setter.
   */
  public double getCallQueueLength() {
    return callQueueLength;
  }

  public void setCallQueueLength(double callQueueLength) {
    this.callQueueLength = callQueueLength;
  }

  public double getOpenConnections() {
    return openConnections;
  }

  public void setOpenConnections(double openConnections) {
    this.openConnections = openConnections;
  }

  public double getRpcAuthenticationFailure() {
    return rpcAuthenticationFailure;
  }

  public void setRpcAuthenticationFailure(double rpcAuthenticationFailure) {
    this.rpcAuthenticationFailure = rpcAuthenticationFailure;
  }

  public double getRpcAuthenticationSuccess() {
    return rpcAuthenticationSuccess;
  }

  public void setRpcAuthenticationSuccess(double rpcAuthenticationSuccess) {
    this.rpcAuthenticationSuccess = rpcAuthenticationSuccess;
  }

  public double getRpcAuthorizationFailure() {
    return rpcAuthorizationFailure;
  }

  public void setRpcAuthorizationFailure(double rpcAuthorizationFailure) {
    this.rpcAuthorizationFailure = rpcAuthorizationFailure;
  }

  public double getRpcAuthorizationSuccess() {
    return rpcAuthorizationSuccess;
  }

  public void setRpcAuthorizationSuccess(double rpcAuthorizationSuccess) {
    this.rpcAuthorizationSuccess = rpcAuthorizationSuccess;
  }

  public double getRpcProcessingAverageTime() {
    return rpcProcessingAverageTime;
  }

  public void setRpcProcessingAverageTime(double rpcProcessingAverageTime) {
    this.rpcProcessingAverageTime = rpcProcessingAverageTime;
  }

  public double getTotalRpcProcessingCalls() {
    return totalRpcProcessingCalls;
  }

  public void setTotalRpcProcessingCalls(double totalRpcProcessingCalls) {
    this.totalRpcProcessingCalls = totalRpcProcessingCalls;
  }

  public double getRpcQueueAverageTime() {
    return rpcQueueAverageTime;
  }

  public void setRpcQueueAverageTime(double rpcQueueAverageTime) {
    this.rpcQueueAverageTime = rpcQueueAverageTime;
  }

  public double getTotalRpcQueueCalls() {
    return totalRpcQueueCalls;
  }

  public void setTotalRpcQueueCalls(double totalRpcQueueCalls) {
    this.totalRpcQueueCalls = totalRpcQueueCalls;
  }

  public double getSentBytes() {
    return sentBytes;
  }

  public void setSentBytes(double sentBytes) {
    this.sentBytes = sentBytes;
  }

  public double getReceivedBytes() {
    return receivedBytes;
  }

  public void setReceivedBytes(double receivedBytes) {
    this.receivedBytes = receivedBytes;
  }
}
