/*
 * Holds one source's latest counter values as set by FlumeSourceDataReader and renders them as one
 * text line for output.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

public class FlumeSourceModel implements IFlume 
{
  /**
   * Set from AppendAcceptedCount. Every counter here stays 0.0 until its setter runs.
   */
  private double appendEventAccpt;
  /**
   * Set from AppendBatchAcceptedCount.
   */
  private double appendBatchAccpt;
  /**
   * Set from AppendReceivedCount.
   */
  private double appendEventRecvd;
  /**
   * Set from AppendBatchReceivedCount.
   */
  private double appendBatchRecvd;
  /**
   * Set from EventAcceptedCount, and the next field from EventReceivedCount.
   */
  private double eventAccepted;
  private double eventRecvd;
  /**
   * Set from OpenConnectionCount.
   */
  private double openConnection;
  
  /**
   * Column delimiter used only by printResult. Unlike the other models, toString here leaves it
   * out.
   */
  private String separator = " ";
  
  public double getAppendEventAccpt() {
    return appendEventAccpt;
  }
  public void setAppendEventAccpt(double appendEventAccpt) {
    this.appendEventAccpt = appendEventAccpt;
  }
  public double getAppendBatchAccpt() {
    return appendBatchAccpt;
  }
  public void setAppendBatchAccpt(double appendBatchAccpt) {
    this.appendBatchAccpt = appendBatchAccpt;
  }
  public double getAppendEventRecvd() {
    return appendEventRecvd;
  }
  public void setAppendEventRecvd(double appendEventRecvd) {
    this.appendEventRecvd = appendEventRecvd;
  }
  public double getAppendBatchRecvd() {
    return appendBatchRecvd;
  }
  public void setAppendBatchRecvd(double appendBatchRecvd) {
    this.appendBatchRecvd = appendBatchRecvd;
  }
  public double getEventAccepted() {
    return eventAccepted;
  }
  public void setEventAccepted(double eventAccepted) {
    this.eventAccepted = eventAccepted;
  }
  public double getEventRecvd() {
    return eventRecvd;
  }
  public void setEventRecvd(double eventRecvd) {
    this.eventRecvd = eventRecvd;
  }
  public double getOpenConnection() {
    return openConnection;
  }
  public void setOpenConnection(double openConnection) {
    this.openConnection = openConnection;
  }
  
  @Override
  public String toString() {
    return "FlumeSourceModel [appendEventAccpt=" + appendEventAccpt + ", appendBatchAccpt=" + appendBatchAccpt + ", appendEventRecvd=" + appendEventRecvd + ", appendBatchRecvd=" + appendBatchRecvd + ", eventAccepted=" + eventAccepted + ", eventRecvd="
        + eventRecvd + ", openConnection=" + openConnection + "]";
  }
  
  @Override
  public String printResult()
  {
    // Gives seven values in a fixed order: append events accepted, append batches accepted, append
    // events received, append batches received, events accepted, events received and open
    // connections. Each is formatted by Utils.fmtDouble and joined by single spaces, ending in a
    // newline.
    return Utils.fmtDouble(appendEventAccpt) + separator +
    Utils.fmtDouble(appendBatchAccpt) + separator +
    Utils.fmtDouble(appendEventRecvd) + separator +
    Utils.fmtDouble(appendBatchRecvd) + separator +
    
    Utils.fmtDouble(eventAccepted) + separator +
    Utils.fmtDouble(eventRecvd) + separator +
    
    Utils.fmtDouble(openConnection) + "\n";
  }
}
