/*
 * Holds one sink's latest counter values as set by FlumeSinkDataReader and renders them as one
 * text line for output.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

public class FlumeSinkModel implements IFlume
{

  /**
   * Set from BatchCompleteCount. Like every counter here, it stays 0.0 until its setter runs.
   */
  private double batchCompleted;
  /**
   * Set from BatchEmptyCount.
   */
  private double batchEmptyEvent;
  /**
   * Set from BatchUnderflowCount.
   */
  private double underFlowEvent;
  /**
   * Set from ConnectionClosedCount. The next two take ConnectionCreatedCount and
   * ConnectionFailedCount.
   */
  private double connectionClosed;
  private double connectionCreated;
  private double connectionFailed;
  /**
   * Set from EventDrainAttemptCount.
   */
  private double eventDrain;
  /**
   * Set from EventDrainSuccessCount.
   */
  private double eventDrainSucc;

  /**
   * Column delimiter used by printResult. toString also prints it.
   */
  private String separator = " ";

  public double getBatchCompleted() {
    return batchCompleted;
  }
  public void setBatchCompleted(double batchCompleted) {
    this.batchCompleted = batchCompleted;
  }
  public double getBatchEmptyEvent() {
    return batchEmptyEvent;
  }
  public void setBatchEmptyEvent(double batchEmptyEvent) {
    this.batchEmptyEvent = batchEmptyEvent;
  }
  public double getUnderFlowEvent() {
    return underFlowEvent;
  }
  public void setUnderFlowEvent(double underFlowEvent) {
    this.underFlowEvent = underFlowEvent;
  }
  public double getConnectionClosed() {
    return connectionClosed;
  }
  public void setConnectionClosed(double connectionClosed) {
    this.connectionClosed = connectionClosed;
  }
  public double getConnectionCreated() {
    return connectionCreated;
  }
  public void setConnectionCreated(double connectionCreated) {
    this.connectionCreated = connectionCreated;
  }
  public double getConnectionFailed() {
    return connectionFailed;
  }
  public void setConnectionFailed(double connectionFailed) {
    this.connectionFailed = connectionFailed;
  }
  public double getEventDrain() {
    return eventDrain;
  }
  public void setEventDrain(double eventDrain) {
    this.eventDrain = eventDrain;
  }
  public double getEventDrainSucc() {
    return eventDrainSucc;
  }
  public void setEventDrainSucc(double eventDrainSucc) {
    this.eventDrainSucc = eventDrainSucc;
  }
  @Override
  public String printResult()
  {
    // Gives eight values in a fixed order: batches completed, empty batches, underflow batches,
    // connections closed, created and failed, drain attempts and drain successes. Each is
    // formatted by Utils.fmtDouble and joined by single spaces, with a trailing newline. The
    // column order comes from this expression, not from the order the reader matches attributes.
    return Utils.fmtDouble(batchCompleted) + separator +
        Utils.fmtDouble(batchEmptyEvent) + separator +
        Utils.fmtDouble(underFlowEvent) + separator +
        Utils.fmtDouble(connectionClosed) + separator +
        Utils.fmtDouble(connectionCreated) + separator +
        Utils.fmtDouble(connectionFailed) + separator +
        Utils.fmtDouble(eventDrain) + separator +
        Utils.fmtDouble(eventDrainSucc) + "\n";
  }
  @Override
  public String toString() {
    return "FlumeSinkModel [batchCompleted=" + batchCompleted + ", batchEmptyEvent=" + batchEmptyEvent + ", underFlowEvent=" + underFlowEvent + ", connectionClosed=" + connectionClosed + ", connectionCreated=" + connectionCreated + ", connectionFailed=" 
         + connectionFailed + ", eventDrain=" + eventDrain + ", eventDrainSucc=" + eventDrainSucc + ", separator=" + separator + "]";
  }
}
