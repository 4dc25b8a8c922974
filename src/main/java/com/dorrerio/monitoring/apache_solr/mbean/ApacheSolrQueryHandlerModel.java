package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One query handler sample: requests, errors, timeouts, total time, average time per request
 * and average requests per second, printed in that order.
 */
public class ApacheSolrQueryHandlerModel implements Model
{
  private long numberOfRequest = 0;
  private long numberOfError = 0;
  private long timeOut = 0;
  private double totalTime = 0.0;
  private double avgTimePerRequest = 0.0;
  private double avgRequestsPerSecond = 0.0;
  private String separator = " ";

  public void setNumberOfRequest(long numberOfRequest)
  {
    this.numberOfRequest = numberOfRequest;
  }

  public void setNumberOfError(long numberOfError)
  {
    this.numberOfError = numberOfError;
  }

  public void setTimeOut(long timeOut)
  {
    this.timeOut = timeOut;
  }

  public void setTotalTime(double totalTime)
  {
    this.totalTime = totalTime;
  }

  public void setAvgTimePerRequest(double avgTimePerRequest)
  {
    this.avgTimePerRequest = avgTimePerRequest;
  }

  public void setAvgRequestsPerSecond(double avgRequestsPerSecond)
  {
    this.avgRequestsPerSecond = avgRequestsPerSecond;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(numberOfRequest) + separator + Utils.fmtDouble(numberOfError) + separator + Utils.fmtDouble(timeOut)
        + separator + Utils.fmtDouble(totalTime) + separator + Utils.fmtDouble(avgTimePerRequest) + separator
        + Utils.fmtDouble(avgRequestsPerSecond);
  }

  @Override
  public String toString()
  {
    return "ApacheSolrQueryHandlerModel [numberOfRequest=" + numberOfRequest + ", numberOfError="
        + numberOfError + ", timeOut=" + timeOut + ", totalTime=" + totalTime + ", avgTimePerRequest="
        + avgTimePerRequest + ", avgRequestsPerSecond=" + avgRequestsPerSecond + "]";
  }
}
