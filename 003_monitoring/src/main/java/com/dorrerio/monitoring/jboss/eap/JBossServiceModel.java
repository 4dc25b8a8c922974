/*
 * Holds one sample of a JBoss server's web service counters and turns it into one space-separated
 * line of nine values. The two throughput values and the request and processing-time values are
 * treated as running totals. They become rates or averages only by subtracting the matching values
 * of the previous sample passed to the constructor. Without a previous sample, those columns print
 * as 0.0. The other columns print this sample's values as they are, through Utils.fmtDouble.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import monitor.common.CmonLog;

public class JBossServiceModel implements Model {

  private final static String className = "JBossServiceModel";

  /**
   * Byte counters read as running totals: printResult converts the growth since the previous
   * sample into megabits per second.
   */
  private long receviedThroughput;
  private long transmittedThroughput;
  private double errors;
  private long maxPostSize;
  private long maxSavePostSize;
  private long maxTime;
  private long avgProcessingTime;
  private long requestCount;

  /**
   * Bytes in one megabit (1,000,000 bits / 8), used to turn bytes per second into Mbps.
   */
  private final static double byteToMegabits = 125000.0;
  /**
   * Sampling interval in milliseconds, since getAvgValuePerSec scales the difference by 1000
   * before dividing by it; the constructor always replaces this default.
   */
  private long interval = 10000L;
  /**
   * Sample taken one interval earlier; null on the first sample, which makes every delta-based
   * column print 0.0.
   */
  JBossServiceModel servicePrevModelObj = null;
  CmonLog cmonLog = null;

  /**
   * The previous sample is kept by reference and only read through its getters when printResult
   * runs.
   */
  public JBossServiceModel(JBossServiceModel servicePrevModelObj, long interval, CmonLog cmonLogFile) {
    this.servicePrevModelObj = servicePrevModelObj;
    this.interval = interval;
    this.cmonLog = cmonLogFile;
  }

  public long getReceviedThroughput() {
    return receviedThroughput;
  }

  public void setReceviedThroughput(long receviedThroughput) {
    this.receviedThroughput = receviedThroughput;
  }

  public long getTransmittedThroughput() {
    return transmittedThroughput;
  }

  public void setTransmittedThroughput(long transmittedThroughput) {
    this.transmittedThroughput = transmittedThroughput;
  }

  public double getErrors() {
    return errors;
  }

  public void setErrors(double errors) {
    this.errors = errors;
  }

  public long getMaxPostSize() {
    return maxPostSize;
  }

  public void setMaxPostSize(long maxPostSize) {
    this.maxPostSize = maxPostSize;
  }

  public long getMaxSavePostSize() {
    return maxSavePostSize;
  }

  public void setMaxSavePostSize(long maxSavePostSize) {
    this.maxSavePostSize = maxSavePostSize;
  }

  public long getMaxTime() {
    return maxTime;
  }

  public void setMaxTime(long maxTime) {
    this.maxTime = maxTime;
  }

  public long getAvgProcessingTime() {
    return avgProcessingTime;
  }

  public void setAvgProcessingTime(long avgProcessingTime) {
    this.avgProcessingTime = avgProcessingTime;
  }

  public long getRequestCount() {
    return requestCount;
  }

  public void setRequestCount(long requestCount) {
    this.requestCount = requestCount;
  }

  /**
   * Converts the growth of a byte counter over one interval to Mbps, e.g. 2,500,000 bytes over
   * 10000 ms gives 250,000 bytes/s, which is 2.0 Mbps. A zero or negative difference, as after a
   * counter reset, yields "0.0".
   */
  private String getAvgValuePerSec(long currValue, long prevValue, String metricName) {
    cmonLog.debugLog(className, "getAvgValuePerSec", "", "", "Metric Name = " + metricName + ", curr value = " + currValue + ", prev value = " + prevValue);
    long diff = currValue - prevValue;
    String value = "0.0";
    if (diff > 0) {
      value = Utils.fmtDouble(((diff * 1000.0) / interval) / byteToMegabits);
    }
    cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = " + metricName + ", Value = " + value);
    return value;
  }

  /**
   * Average time per request over the interval: growth in total processing time divided by growth
   * in request count, e.g. time 5000 to 5600 and requests 100 to 130 give 600 / 30 = 20.0. When no
   * new requests arrived, it returns "0.0", so it never divides by zero.
   */
  private String getAvgTime(long currValue, long prevValue, double currTime, double prevTime, String metricName) {
    cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = " + metricName + ", curr value = " + currValue + ", prev value = " + prevValue + ", curr time = " + currTime + ", prev time = " + prevTime);
    long diff = currValue - prevValue;
    double timeDiff = currTime - prevTime;
    String value = "0.0";
    if (diff > 0) {
      value = Utils.fmtDouble(timeDiff / diff);
    }
    cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = " + metricName + ", Value = " + value);
    return value;
  }

  /**
   * Column order is received Mbps, transmitted Mbps, a fixed 0.0, errors, maxPostSize,
   * maxSavePostSize, maxTime, average processing time, then requestCount. Consumers rely on this
   * position, so any new column shifts every later one.
   */
  @Override
  public String printResult() {
    StringBuffer buffer = new StringBuffer();

    if (servicePrevModelObj != null) {
      buffer.append(getAvgValuePerSec(this.receviedThroughput, servicePrevModelObj.getReceviedThroughput(), "JBoss7 Received Throughput (Mbps)")).append(" ");
      buffer.append(getAvgValuePerSec(this.transmittedThroughput, servicePrevModelObj.getTransmittedThroughput(), "JBoss7 Transmitted Throughput (Mbps)")).append(" ");
    } else {
      buffer.append("0.0").append(" ");
      buffer.append("0.0").append(" ");
    }
    // This third column is always written as a constant, whatever the sample holds.
    buffer.append("0.0").append(" ");
    buffer.append(Utils.fmtDouble(this.errors)).append(" ");
    buffer.append(Utils.fmtDouble(this.maxPostSize)).append(" ");
    buffer.append(Utils.fmtDouble(this.maxSavePostSize)).append(" ");
    buffer.append(Utils.fmtDouble(this.maxTime)).append(" ");

    if (servicePrevModelObj != null) {
      buffer.append(getAvgTime(this.requestCount, servicePrevModelObj.getRequestCount(), this.avgProcessingTime, servicePrevModelObj.getAvgProcessingTime(), "JBoss7 Average Processing Time (ms)")).append(" ");
    } else {
      buffer.append("0.0").append(" ");
    }
    // The last column is the raw running request count, not a delta, and gets no trailing space.
    buffer.append(Utils.fmtDouble(this.requestCount));
    return buffer.toString();
  }

  @Override
  public String toString() {
    // Shows the raw fields with no deltas, for debug logging.
    return "JBossServiceModel [receviedThroughput=" + receviedThroughput + ", transmittedThroughput=" + transmittedThroughput +
            ", errors=" + errors + ", maxPostSize=" + maxPostSize + ", maxSavePostSize=" + maxSavePostSize +
            ", maxTime=" + maxTime + ", avgProcessingTime=" + avgProcessingTime + ", requestCount=" + requestCount + "]";
  }
}
