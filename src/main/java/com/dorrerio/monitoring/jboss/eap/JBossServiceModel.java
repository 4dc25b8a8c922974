/*
 * Holds one sample of a web service's counters and turns some of them into per-interval values by
 * comparing them with the previous sample passed to the constructor. printResult writes nine
 * space-separated values. The two throughput values and the average processing time are derived
 * from differences with the previous sample, and they print as 0.0 when there is no previous
 * sample or a counter has not increased. The other values are printed as set.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import monitor.common.CmonLog;

public class JBossServiceModel implements Model
{
  /**
   * Used as the class label in every debug log call made by the two helper methods.
   */
  private static final String className = "JBossServiceModel";
  // Throughput
  private long receviedThroughput;
  private long transmittedThroughput;
  private double errors;
  // post size
  private long maxPostSize;
  private long maxSavePostSize;
  private long maxTime;

  private long avgProcessingTime;
  private long requestCount;
  /**
   * Equals 125000, the number of bytes in one megabit (1,000,000 bits / 8), so dividing a
   * bytes-per-second rate by it gives megabits per second.
   */
  private static final double byteToMegabits = 1.25 * 1000 * 100;
  /**
   * The sampling interval that turns a counter difference into a per-second rate. The ×1000 in
   * getAvgValuePerSec treats it as milliseconds. The constructor always overwrites the default.
   */
  private long interval = 10000;

  // Previous sample, used to compute per-interval values
  JBossServiceModel servicePrevModelObj = null;

  /**
   * The helpers read debugLevel on this log unconditionally, so it must be non-null whenever a
   * previous sample is supplied.
   */
  CmonLog cmonLog = null;
  
  /**
   * Passing null for the previous sample marks this as a first sample: printResult then emits 0.0
   * for every derived value and never calls the helpers.
   */
  public JBossServiceModel(JBossServiceModel servicePrevModelObj, long interval, CmonLog cmonLog)
  {
    this.servicePrevModelObj = servicePrevModelObj;
    this.interval = interval;
    this.cmonLog = cmonLog;
  }

  public long getReceviedThroughput()
  {
    return receviedThroughput;
  }

  public void setReceviedThroughput(long receviedThroughput)
  {
    this.receviedThroughput = receviedThroughput;
  }

  public long getTransmittedThroughput()
  {
    return transmittedThroughput;
  }

  public void setTransmittedThroughput(long transmittedThroughput)
  {
    this.transmittedThroughput = transmittedThroughput;
  }

  public double getErrors()
  {
    return errors;
  }

  public void setErrors(double errors)
  {
    this.errors = errors;
  }

  public long getMaxPostSize()
  {
    return maxPostSize;
  }

  public void setMaxPostSize(long maxPostSize)
  {
    this.maxPostSize = maxPostSize;
  }

  public long getMaxSavePostSize()
  {
    return maxSavePostSize;
  }

  public void setMaxSavePostSize(long maxSavePostSize)
  {
    this.maxSavePostSize = maxSavePostSize;
  }

  public long getMaxTime()
  {
    return maxTime;
  }

  public void setMaxTime(long maxTime)
  {
    this.maxTime = maxTime;
  }

  public long getAvgProcessingTime()
  {
    return avgProcessingTime;
  }

  public void setAvgProcessingTime(long avgProcessingTime)
  {
    this.avgProcessingTime = avgProcessingTime;
  }

  public long getRequestCount()
  {
    return requestCount;
  }

  public void setRequestCount(long requestCount)
  {
    this.requestCount = requestCount;
  }

  private String getAvgValuePerSec(long currValue, long prevValue, String metricName)
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAvgValuePerSec", "", "", "Metric Name = "
          + metricName + ", curr value = " + currValue + ", prev value = "
          + prevValue);
    // The difference of two cumulative byte counters gives the bytes moved during one interval.
    long valueDiff = currValue - prevValue;

    String result = "0.0";
    // A zero or negative difference, such as a counter that did not advance or dropped between
    // samples, yields "0.0" instead of a rate.
    if (valueDiff > 0)
    {
      // Example: a difference of 12,500,000 bytes over an interval of 10000 gives
      // 12,500,000×1000/10000 = 1,250,000 bytes/s, and 1,250,000/125000 = 10 Mbps.
      result = Utils.fmtDouble(((double) (valueDiff * 1000.0) / interval)
          / byteToMegabits);
    }

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = "
          + metricName + ", Value = " + result);

    return result;
  }

  private String getAvgTime(long currValue, long prevValue, double currTime,
      double prevTime, String metricName)
  {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = "
          + metricName + ", curr value = " + currValue + ", prev value = "
          + prevValue + ", curr time = " + currTime + ", prev time = "
          + prevTime);

    // The value difference counts the requests in the interval, and the time difference is the
    // growth of the time counter over those same requests.
    long valueDiff = currValue - prevValue;
    double timeDiff = currTime - prevTime;
    String result = "0.0";
    // Example: requests going from 100 to 150 while time goes from 2000 to 3000 gives 1000/50 =
    // 20. If no new requests arrived, the result stays "0.0" and the division by zero is avoided.
    if (valueDiff > 0)
      result = Utils.fmtDouble((double) (timeDiff) / valueDiff);

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = "
          + metricName + ", Value = " + result);
    return result;
  }

  @Override
  public String printResult()
  {
    StringBuffer buffer = new StringBuffer();

    // Getting AvgValue of Recevied and Transmitted Throughput per second
    if (servicePrevModelObj != null)
    {

      // Rates are derived from the previous sample's raw counters read through its getters, not
      // from its printed output.
      buffer.append(getAvgValuePerSec(receviedThroughput,
          servicePrevModelObj.getReceviedThroughput(),
          "JBoss7 Received Throughput (Mbps)")).append(" ");

      buffer.append(getAvgValuePerSec(transmittedThroughput,
          servicePrevModelObj.getTransmittedThroughput(),
          "JBoss7 Transmitted Throughput (Mbps)")).append(" ");
    } else
    {
      buffer.append("0.0").append(" ");
      buffer.append("0.0").append(" ");
    }

    // This slot is always filled with 0.0, whatever the object holds, so that the later columns
    // stay at fixed positions.
    buffer.append("0.0").append(" ");
    buffer.append(Utils.fmtDouble(errors)).append(" ");
    buffer.append(Utils.fmtDouble(maxPostSize)).append(" ");
    buffer.append(Utils.fmtDouble(maxSavePostSize)).append(" ");
    buffer.append(Utils.fmtDouble(maxTime)).append(" ");

    // The previous sample's avgProcessingTime is passed as the earlier time value, so this column
    // reflects the difference between the two samples and not the value just set.
    if (servicePrevModelObj != null)
    {
      buffer.append(
          getAvgTime(requestCount, servicePrevModelObj.getRequestCount(),
              avgProcessingTime, servicePrevModelObj.getAvgProcessingTime(),
              "JBoss7 Average Processing Time (ms)")).append(" ");
    } else
      buffer.append("0.0").append(" ");

    // requestCount is printed as the raw cumulative value, not as a difference, and it closes the
    // line with no trailing space.
    buffer.append(Utils.fmtDouble(requestCount));

    return buffer.toString();
  }

  @Override
  public String toString()
  {
    return "JBossServiceModel [receviedThroughput=" + receviedThroughput
        + ", transmittedThroughput=" + transmittedThroughput + ", errors=" + errors
        + ", maxPostSize=" + maxPostSize + ", maxSavePostSize="
        + maxSavePostSize + ", maxTime=" + maxTime + ", avgProcessingTime="
        + avgProcessingTime + ", requestCount=" + requestCount + "]";
  }

}
