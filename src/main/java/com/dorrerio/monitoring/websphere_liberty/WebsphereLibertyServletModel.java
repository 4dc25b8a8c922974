package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Counters for one servlet vector: the requests served and the response time in the unit the
 * reader stores. Each is 0 until its setter is called.
 */
public class WebsphereLibertyServletModel implements Model {

  private int requestCount = 0;
  private double responseTime = 0;

  @Override
  public String toString() {
    return "requestCount = " + requestCount + ", responseTime = " + responseTime;
  }

  /**
   * Request count then response time, joined by the separator.
   */
  @Override
  public String printResult() {
    return Utils.fmtDouble(requestCount) + separator + Utils.fmtDouble(responseTime);
  }

  public void setRequestCount(int requestCount) {
    this.requestCount = requestCount;
  }

  public void setResponseTime(double responseTime) {
    this.responseTime = responseTime;
  }
}
