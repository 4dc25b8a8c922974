/*
 * Holds one snapshot of performance counters as mutable doubles that start at zero, filled in
 * through setters and read back through getters, with toString rendering every field on one line.
 * Nothing is computed here: values go out exactly as they were set, so any conversion or
 * validation belongs to whoever fills the model.
 */
package com.dorrerio.monitoring.redis;

/**
 * Setters accept any double, including negative values, NaN or infinity. The class has no
 * synchronization, so filling one instance from several threads needs outside locking.
 */
public class RedisPerformaceMetricsModel {
  
  /**
   * Every counter starts at 0, so a counter that is never set reads back as 0.0 and cannot be told
   * apart from a real zero.
   */
  private double connectionRecieved = 0;
  private double totalcommandProcessed = 0;
  private double inboundTraffic = 0;
  private double outboundTraffic = 0;
  private double fullSynchronizations = 0;
  private double partialOkSynchronizations = 0;
  private double partialErrorSynchronizations = 0;
  private double latesForkOperation = 0;
  private double migrateCachedSockets = 0;
  private double slowLogQueryExecuted = 0;
  private double SlowLogQueryExecuted = 0;
  private double totalSlowLogQueryExecutionTime = 0;
  
  /**
   * Each getter and setter pair only copies its own double in and out and touches no other field.
   */
  public double getTotalSlowLogQueryExecutionTime() {
    return totalSlowLogQueryExecutionTime;
  }
  public void setTotalSlowLogQueryExecutionTime(double totalSlowLogQueryExecutionTime) {
    this.totalSlowLogQueryExecutionTime = totalSlowLogQueryExecutionTime;
  }
  public double getSlowLogQueryExecuted() {
    return slowLogQueryExecuted;
  }
  public void setSlowLogQueryExecuted(double slowLogQueryExecuted) {
    this.slowLogQueryExecuted = slowLogQueryExecuted;
  }
  public double getConnectionRecieved() {
    return connectionRecieved;
  }
  public void setConnectionRecieved(double connectionRecieved) {
    this.connectionRecieved = connectionRecieved;
  }
  public double getTotalcommandProcessed() {
    return totalcommandProcessed;
  }
  public void setTotalcommandProcessed(double totalcommandProcessed) {
    this.totalcommandProcessed = totalcommandProcessed;
  }
  public double getInboundTraffic() {
    return inboundTraffic;
  }
  public void setInboundTraffic(double inboundTraffic) {
    this.inboundTraffic = inboundTraffic;
  }
  public double getOutboundTraffic() {
    return outboundTraffic;
  }
  public void setOutboundTraffic(double outboundTraffic) {
    this.outboundTraffic = outboundTraffic;
  }
  public double getFullSynchronizations() {
    return fullSynchronizations;
  }
  public void setFullSynchronizations(double fullSynchronizations) {
    this.fullSynchronizations = fullSynchronizations;
  }
  public double getPartialOkSynchronizations() {
    return partialOkSynchronizations;
  }
  public void setPartialOkSynchronizations(double partialOkSynchronizations) {
    this.partialOkSynchronizations = partialOkSynchronizations;
  }
  public double getPartialErrorSynchronizations() {
    return partialErrorSynchronizations;
  }
  public void setPartialErrorSynchronizations(double partialErrorSynchronizations) {
    this.partialErrorSynchronizations = partialErrorSynchronizations;
  }
  public double getLatesForkOperation() {
    return latesForkOperation;
  }
  public void setLatesForkOperation(double latesForkOperation) {
    this.latesForkOperation = latesForkOperation;
  }
  public double getMigrateCachedSockets() {
    return migrateCachedSockets;
  }
  public void setMigrateCachedSockets(double migrateCachedSockets) {
    this.migrateCachedSockets = migrateCachedSockets;
  }
  @Override
  public String toString() {
    // Doubles print through Java string concatenation, so setting 5 shows connectionRecieved=5.0,
    // and 15000000 shows as 1.5E7. Field names appear exactly as spelled here, which matters to
    // anything that parses this text.
    return "RedisPerformaceMetricsModel [connectionRecieved=" + connectionRecieved + ", totalcommandProcessed="
        + totalcommandProcessed + ", inboundTraffic=" + inboundTraffic + ", outboundTraffic=" + outboundTraffic
        + ", fullSynchronizations=" + fullSynchronizations + ", partialOkSynchronizations=" + partialOkSynchronizations
        + ", partialErrorSynchronizations=" + partialErrorSynchronizations + ", latesForkOperation="
        + latesForkOperation + ", migrateCachedSockets=" + migrateCachedSockets + ", slowLogQueryExecuted="
        + slowLogQueryExecuted + ", SlowLogQueryExecuted=" + SlowLogQueryExecuted
        + ", totalSlowLogQueryExecutionTime=" + totalSlowLogQueryExecutionTime + "]";
  }
  
  
}
