package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * The values of one web service endpoint MBean. printResult writes them in the order they are read
 * and ends the line, since the monitor sends it as it is.
 */
public class JbossASJmxModel implements Model
{
  private long updateTime = 0;
  private long minProcessingTime = 0;
  private long maxProcessingTime = 0;
  private long averageProcessingTime = 0;
  private long totalProcessingTime = 0;
  private long requestCount = 0;
  private long responseCount = 0;
  private long faultCount = 0;

  public void setUpdateTime(long updateTime)
  {
    this.updateTime = updateTime;
  }

  public void setMinProcessingTime(long minProcessingTime)
  {
    this.minProcessingTime = minProcessingTime;
  }

  public void setMaxProcessingTime(long maxProcessingTime)
  {
    this.maxProcessingTime = maxProcessingTime;
  }

  public void setAverageProcessingTime(long averageProcessingTime)
  {
    this.averageProcessingTime = averageProcessingTime;
  }

  public void setTotalProcessingTime(long totalProcessingTime)
  {
    this.totalProcessingTime = totalProcessingTime;
  }

  public void setRequestCount(long requestCount)
  {
    this.requestCount = requestCount;
  }

  public void setResponseCount(long responseCount)
  {
    this.responseCount = responseCount;
  }

  public void setFaultCount(long faultCount)
  {
    this.faultCount = faultCount;
  }

  @Override
  public String printResult()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(Utils.fmtDouble(updateTime)).append(separator);
    sb.append(Utils.fmtDouble(minProcessingTime)).append(separator);
    sb.append(Utils.fmtDouble(maxProcessingTime)).append(separator);
    sb.append(Utils.fmtDouble(averageProcessingTime)).append(separator);
    sb.append(Utils.fmtDouble(totalProcessingTime)).append(separator);
    sb.append(Utils.fmtDouble(requestCount)).append(separator);
    sb.append(Utils.fmtDouble(responseCount)).append(separator);
    sb.append(Utils.fmtDouble(faultCount)).append("\n");
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return "JbossASJmxModel [updateTime=" + updateTime + ", minProcessingTime=" + minProcessingTime + ", maxProcessingTime=" + maxProcessingTime + ", averageProcessingTime=" + averageProcessingTime + ", totalProcessingTime=" + totalProcessingTime + ", requestCount=" + requestCount + ", responseCount=" + responseCount + ", faultCount=" + faultCount + "]";
  }
}
