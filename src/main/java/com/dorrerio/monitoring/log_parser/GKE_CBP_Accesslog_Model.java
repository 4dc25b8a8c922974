/*
 * Accumulates response statistics for one interval. The caller sets the response count and the
 * summed response time, and the average and per-second rate are derived from them when read.
 * printResult formats rate, average and count as one space-separated line, and clear zeroes the
 * counters so the same object can serve the next interval.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.common.Utils;

public class GKE_CBP_Accesslog_Model 
{
  private double totalResponses;
  private double averageResponse;
  private double responsePerSec;
  private double responseTime;
  /**
   * Milliseconds, because getResponsePerSec multiplies the count by 1000 before dividing by it.
   * The value is fixed at construction and survives clear.
   */
  private long interval;
  private String seperator = " ";
 
  GKE_CBP_Accesslog_Model(long interval)
  {
    this.interval = interval;
  }
  
  public double getResponseTime()
  {
    return responseTime;
  }

  public void setResponseTime(double responseTime)
  {
    this.responseTime = responseTime;
  }

  public double getTotalResponses()
  {
    return totalResponses;
  }


  public void setTotalResponses(double totalResponses)
  {
    this.totalResponses = totalResponses;
  }


  public double getAverageResponse()
  {
    // With a zero count the previous average is returned unchanged (0 after clear). Example: 40 ms
    // summed over 8 responses gives 5.0.
    if(getTotalResponses() != 0)
      averageResponse = (getResponseTime() * 1.0)/getTotalResponses();

    return averageResponse;
  }


  public void setAverageResponse(double averageResponse) {
    this.averageResponse = averageResponse;
  }


  public double getResponsePerSec()
  {
    // Example: 50 responses in a 5000 ms interval gives 50 * 1000.0 / 5000 = 10.0 per second. An
    // interval of 0 with a nonzero count yields Infinity, since this is double division.
    if(getTotalResponses() != 0)
      responsePerSec = (getTotalResponses() * 1000.0)/(interval);

    return responsePerSec;
  }


  public void setResponsePerSec(double responsePerSec)
  {
    this.responsePerSec = responsePerSec;
  }

  public String printResult()
  {
    // These two calls are needed only to refresh the cached fields that the return line reads
    // directly; their results are discarded.
    getAverageResponse();
    getResponsePerSec();
    return (Utils.fmtDouble(responsePerSec)  + seperator + Utils.fmtDouble(averageResponse) + seperator 
            + Utils.fmtDouble(totalResponses)
            +"\n");
  }

  @Override
  public String toString()
  {
    return ("GKE_CBP_Accesslog_Model [" + "totalResponses = " + totalResponses + ", averageResponse = "
        + averageResponse + ", responsePerSec = " + responsePerSec + "]");
  }
  
  public void clear()
  {
    totalResponses = 0;
    averageResponse = 0;
    responsePerSec = 0;
    responseTime = 0;
  }
}
