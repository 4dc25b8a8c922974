package com.dorrerio.monitoring.azkaban_jmx;

import com.dorrerio.monitoring.common.Utils;

/**
 * The response times of one REST resource of the coordinator: 75th, 95th, 98th, 99th, 99.9th
 * and 50th percentiles, mean, minimum and maximum, then the request count.
 */
public class CoordinatorDataModel implements AzkabanModel
{
  private double responseTime75thpercentile;
  private double responseTime95thpercentile;
  private double responseTime98thpercentile;
  private double responseTime99thpercentile;
  private double responseTime999thpercentile;
  private double responseTime50thpercentile;
  private double meanResponseTime;
  private double minimumResponseTime;
  private double maximumResponseTime;
  private long requests;
  private String separator = " ";

  public void setResponseTime75thpercentile(double responseTime75thpercentile)
  {
    this.responseTime75thpercentile = responseTime75thpercentile;
  }

  public void setResponseTime95thpercentile(double responseTime95thpercentile)
  {
    this.responseTime95thpercentile = responseTime95thpercentile;
  }

  public void setResponseTime98thpercentile(double responseTime98thpercentile)
  {
    this.responseTime98thpercentile = responseTime98thpercentile;
  }

  public void setResponseTime99thpercentile(double responseTime99thpercentile)
  {
    this.responseTime99thpercentile = responseTime99thpercentile;
  }

  public void setResponseTime999thpercentile(double responseTime999thpercentile)
  {
    this.responseTime999thpercentile = responseTime999thpercentile;
  }

  public void setResponseTime50thpercentile(double responseTime50thpercentile)
  {
    this.responseTime50thpercentile = responseTime50thpercentile;
  }

  public void setMeanResponseTime(double meanResponseTime)
  {
    this.meanResponseTime = meanResponseTime;
  }

  public void setMinimumResponseTime(double minimumResponseTime)
  {
    this.minimumResponseTime = minimumResponseTime;
  }

  public void setMaximumResponseTime(double maximumResponseTime)
  {
    this.maximumResponseTime = maximumResponseTime;
  }

  public void setRequests(long requests)
  {
    this.requests = requests;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(responseTime75thpercentile) + separator
        + Utils.fmtDouble(responseTime95thpercentile) + separator
        + Utils.fmtDouble(responseTime98thpercentile) + separator
        + Utils.fmtDouble(responseTime99thpercentile) + separator
        + Utils.fmtDouble(responseTime999thpercentile) + separator
        + Utils.fmtDouble(responseTime50thpercentile) + separator + Utils.fmtDouble(meanResponseTime)
        + separator + Utils.fmtDouble(minimumResponseTime) + separator + Utils.fmtDouble(maximumResponseTime)
        + separator + requests + "\n";
  }

  @Override
  public String toString()
  {
    return "CoordinatorDataModel [responseTime75thpercentile=" + responseTime75thpercentile
        + ", responseTime95thpercentile=" + responseTime95thpercentile + ", responseTime98thpercentile="
        + responseTime98thpercentile + ", responseTime99thpercentile=" + responseTime99thpercentile
        + ", responseTime999thpercentile=" + responseTime999thpercentile + ", responseTime50thpercentile="
        + responseTime50thpercentile + ", meanResponseTime=" + meanResponseTime + ", minimumResponseTime="
        + minimumResponseTime + ", maximumResponseTime=" + maximumResponseTime + ", requests=" + requests
        + "]";
  }
}
