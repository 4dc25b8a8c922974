package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one Servlet sample of seven counters, printed in the order the reader sets them. Counters
 * the reader did not find keep the default of 0.
 */
public class ServletModel implements Model
{

  private int classLoadTime = 0;
  private int errorCount = 0;
  private long loadTime = 0;
  private long minTime = 0;
  private long maxTime = 0;
  private long processingTime = 0;
  private int requestCount = 0;

  private String separator = " ";

  public void setClassLoadTime(int classLoadTime)
  {
    this.classLoadTime = classLoadTime;
  }

  public void setErrorCount(int errorCount)
  {
    this.errorCount = errorCount;
  }

  public void setLoadTime(long loadTime)
  {
    this.loadTime = loadTime;
  }

  public void setMinTime(long minTime)
  {
    this.minTime = minTime;
  }

  public void setMaxTime(long maxTime)
  {
    this.maxTime = maxTime;
  }

  public void setProcessingTime(long processingTime)
  {
    this.processingTime = processingTime;
  }

  public void setRequestCount(int requestCount)
  {
    this.requestCount = requestCount;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(classLoadTime) + separator + Utils.fmtDouble(errorCount) + separator + Utils.fmtDouble(loadTime) + separator + Utils.fmtDouble(minTime) + separator + Utils.fmtDouble(maxTime) + separator + Utils.fmtDouble(processingTime) + separator + Utils.fmtDouble(requestCount);
  }

  @Override
  public String toString()
  {
    return "classLoadTime = " + this.classLoadTime + ", errorCount = " + this.errorCount + ", loadTime = " + this.loadTime + ", minTime = " + this.minTime + ", maxTime = " + this.maxTime + ", processingTime = " + this.processingTime + ", requestCount = " + this.requestCount;
  }
}
