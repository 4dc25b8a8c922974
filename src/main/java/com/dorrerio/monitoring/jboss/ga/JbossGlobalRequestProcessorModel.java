/*
 * Holds the six GlobalRequestProcessor counters read by JbossGlobalRequestProcessor and renders
 * them either as labelled text or as one line of values joined by a separator. Every field starts
 * at 0, so an attribute the MBean did not expose shows as 0.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JbossGlobalRequestProcessorModel implements Model
{

  private long bytesSent = 0;
  private long processingTime = 0;
  private int errorCount = 0;
  private long maxTime = 0;
  private long bytesReceived = 0;
  private int requestCount = 0;

  /**
   * Placed between values by printResult; a single space unless changed through setSeparator.
   */
  private String separator = " ";

  @Override
  public String toString()
  {

    return "bytesSent = " + bytesSent + ", processingTime = " + processingTime + ", errorCount = " + errorCount + ", maxTime = " + maxTime + ", bytesReceived = " + bytesReceived + ", requestCount = " + requestCount;
  }

  @Override
  public String printResult()
  {

    // Values are identified by position, not label, in this fixed order: bytesSent,
    // processingTime, errorCount, maxTime, bytesReceived, requestCount, each formatted by
    // Utils.fmtDouble and joined by separator.
    return Utils.fmtDouble(bytesSent) + separator + Utils.fmtDouble(processingTime) + separator + Utils.fmtDouble(errorCount) + separator + Utils.fmtDouble(maxTime) + separator + Utils.fmtDouble(bytesReceived) + separator + Utils.fmtDouble(requestCount);
  }

  public long getBytesSent()
  {
    return bytesSent;
  }

  public void setBytesSent(long bytesSent)
  {
    this.bytesSent = bytesSent;
  }

  public long getProcessingTime()
  {
    return processingTime;
  }

  public void setProcessingTime(long processingTime)
  {
    this.processingTime = processingTime;
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public void setErrorCount(int errorCount)
  {
    this.errorCount = errorCount;
  }

  public long getMaxTime()
  {
    return maxTime;
  }

  public void setMaxTime(long maxTime)
  {
    this.maxTime = maxTime;
  }

  public long getBytesReceived()
  {
    return bytesReceived;
  }

  public void setBytesReceived(long bytesReceived)
  {
    this.bytesReceived = bytesReceived;
  }

  public int getRequestCount()
  {
    return requestCount;
  }

  public void setRequestCount(int requestCount)
  {
    this.requestCount = requestCount;
  }

  public String getSeparator()
  {
    return separator;
  }

  public void setSeparator(String separator)
  {
    this.separator = separator;
  }
}
