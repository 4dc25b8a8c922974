/*
 * Plain holder for one operation's averaged figures: response time, target response time, request
 * and response latency, cache hit, and message count. It has no print or rate logic of its own;
 * callers set and read each value through its accessors, and toString gives a readable dump of
 * every field.
 */
package com.dorrerio.monitoring.apigee;

public class ApigeeOverallDataModel {
  
  private double avgResponseTime = 0;
  private double avgTargetResponseTime = 0;
  /**
   * Stored as a double like the averages, so fractional counts are kept as given.
   */
  private double msgCount = 0;
  private double avgRequestLatency = 0;
  private double avgResponseLatency = 0;
  private double avgCacheHit = 0;
  /**
   * Starts empty rather than null, so toString and callers reading it get a usable string until a
   * name is set.
   */
  private String operationName = "";
  
  public double getAvgResponseTime() {
    return avgResponseTime;
  }
  public void setAvgResponseTime(double avgResponseTime) {
    this.avgResponseTime = avgResponseTime;
  }
  public double getAvgTargetResponseTime() {
    return avgTargetResponseTime;
  }
  public void setAvgTargetResponseTime(double avgTargetResponseTime) {
    this.avgTargetResponseTime = avgTargetResponseTime;
  }
  public double getMsgCount() {
    return msgCount;
  }
  public void setMsgCount(double msgCount) {
    this.msgCount = msgCount;
  }
  public String getOperationName() {
    return operationName;
  }
  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }
  public double getAvgRequestLatency() {
    return avgRequestLatency;
  }
  public void setAvgRequestLatency(double avgRequestLatency) {
    this.avgRequestLatency = avgRequestLatency;
  }
  public double getAvgResponseLatency() {
    return avgResponseLatency;
  }
  public void setAvgResponseLatency(double avgResponseLatency) {
    this.avgResponseLatency = avgResponseLatency;
  }
  public double getAvgCacheHit() {
    return avgCacheHit;
  }
  public void setAvgCacheHit(double avgCacheHit) {
    this.avgCacheHit = avgCacheHit;
  }
/**
 * Lists every field, including operationName, for logging or debugging; changing the field set
 * means updating this string too.
 */
@Override
public String toString() {
	return "ApigeeOverallDataModel [avgResponseTime=" + avgResponseTime + ", avgTargetResponseTime="
			+ avgTargetResponseTime + ", msgCount=" + msgCount + ", avgRequestLatency=" + avgRequestLatency
			+ ", avgResponseLatency=" + avgResponseLatency + ", avgCacheHit=" + avgCacheHit + ", operationName="
			+ operationName + "]";
}
  
  
}
