/*
 * Holds one servlet's timing and request-count figures. It renders them as a single
 * space-separated line for output, and also in a labelled form for logs.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossEAPServletModel implements Model
{
  private static final String className = "JBossEAPServletModel";
  private long minTime = 0;
  private long loadTime = 0;
  private long processingTime = 0;
  private long maxTime = 0;
  /**
   * An int, unlike the long timing fields; the reader fills it through the int converter.
   */
  private int requestCount = 0;
  private String separator = " ";

  @Override
  public String printResult()
  {
    // Fields are written in a fixed order: minTime, loadTime, processingTime, maxTime,
    // requestCount. Each is widened to double for Utils.fmtDouble. Reordering these appends
    // changes what each column of the line means.
    StringBuilder strResult = new StringBuilder();
    strResult.append(Utils.fmtDouble(minTime));
    strResult.append(separator);
    strResult.append(Utils.fmtDouble(loadTime));
    strResult.append(separator);
    strResult.append(Utils.fmtDouble(processingTime));
    strResult.append(separator);
    strResult.append(Utils.fmtDouble(maxTime));
    strResult.append(separator);
    strResult.append(Utils.fmtDouble(requestCount));

    return strResult.toString();
  }

  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder();
    // Labelled form for debug output, which differs from the line printResult produces.
    str.append("minTime = ").append(minTime).append( " ,loadTime = ").append(loadTime).append( " ,processingTime = ").append(processingTime).append( " ,maxTime = ").append(maxTime).append( " ,requestCount = ").append(requestCount);
    return str.toString();
  }
  
  public long getMinTime()
  {
    return minTime;
  }

  public void setMinTime(long minTime)
  {
    this.minTime = minTime;
  }

  public long getLoadTime()
  {
    return loadTime;
  }

  public void setLoadTime(long loadTime)
  {
    this.loadTime = loadTime;
  }

  public long getProcessingTime()
  {
    return processingTime;
  }

  public void setProcessingTime(long processingTime)
  {
    this.processingTime = processingTime;
  }

  public long getMaxTime()
  {
    return maxTime;
  }

  public void setMaxTime(long maxTime)
  {
    this.maxTime = maxTime;
  }

  public int getRequestCount()
  {
    return requestCount;
  }

  public void setRequestCount(int requestCount)
  {
    this.requestCount = requestCount;
  }

}
