/*
 * Accumulates response-time statistics for one named function: a request counter, a failure
 * counter, running totals, and minimum and maximum times kept separately for all requests and for
 * failures. Most set methods accumulate rather than assign, and the two report methods turn the
 * figures into space-separated "average minimum maximum count" strings.
 */
package com.dorrerio.monitoring.kohls_poc_service_time;

import java.text.DecimalFormat;

class KohlsServiceGrapData {
  int requestCount;
  int failurecount;
  /**
   * Double.MAX_VALUE marks "no value seen yet" so the first time passed in always becomes the
   * minimum; the report methods print 0 while it is still unset.
   */
  double minResponseTime = Double.MAX_VALUE;
  double minFailureRespTime = Double.MAX_VALUE;
  double maxResponseTime;
  double maxFailureRespTime;
  double responseTime;
  double failureRespTime;
  String functiionName;

  public KohlsServiceGrapData(String functiionName) {
    this.functiionName = functiionName;
  }

  public double getMinFailureRespTime() {
    return minFailureRespTime;
  }

  public void setMinFailureRespTime(double minFailureRespTime) {
    if (minFailureRespTime < this.minFailureRespTime)
      this.minFailureRespTime = minFailureRespTime;
  }

  public double getMaxFailureRespTime() {
    return maxFailureRespTime;
  }

  public void setMaxFailureRespTime(double maxFailureRespTime) {
    if (maxFailureRespTime > this.maxFailureRespTime)
      this.maxFailureRespTime = maxFailureRespTime;
  }

  public double getResponseTime() {
    return responseTime;
  }

  /**
   * Adds to the running total instead of replacing it: 12.5 then 7.5 leaves 20.0.
   */
  public void setResponseTime(double responseTime) {
    this.responseTime += responseTime;
  }

  public double getFailureRespTime() {
    return failureRespTime;
  }

  public void setFailureRespTime(double failureRespTime) {
    this.failureRespTime += failureRespTime;
  }

  /**
   * Assigns the count directly, unlike the no-argument overload below, which adds one.
   */
  public void setFailurecount(int failurecount) {
    this.failurecount = failurecount;
  }

  public int getRequestCount() {
    return requestCount;
  }

  public void setRequestCount() {
    this.requestCount += 1;
  }

  public int getFailurecount() {
    return failurecount;
  }

  public void setFailurecount() {
    this.failurecount += 1;
  }

  public double getMinResponseTime() {
    return minResponseTime;
  }

  public void setMinResponseTime(double minResponseTime) {
    if (minResponseTime < this.minResponseTime)
      this.minResponseTime = minResponseTime;
  }

  public double getMaxResponseTime() {
    return maxResponseTime;
  }

  public void setMaxResponseTime(double maxResponseTime) {
    if (maxResponseTime > this.maxResponseTime)
      this.maxResponseTime = maxResponseTime;
  }

  public String getFunctiionName() {
    return functiionName;
  }

  public void setFunctiionName(String functiionName) {
    this.functiionName = functiionName;
  }

  /**
   * The "###.###" pattern keeps at most three decimals and drops trailing zeros, so 12.34567
   * prints as "12.346" and 5.0 as "5"; if formatting throws, "0.0" is returned.
   */
  public String fmtDouble(double d) {
    DecimalFormat df;
    String ret = "0.0";
    try {
      df = new DecimalFormat("###.###");
      ret = df.format(d);
    } catch (Exception e) {
      // falls back to "0.0"
    }
    return ret;
  }

  public String getFailureResponseTime() {
    double minFailureRespTime = 0;
    double maxFailureRespTime = this.getMaxFailureRespTime();
    double f_avg = 0.0;

    if (this.getMinFailureRespTime() != Double.MAX_VALUE)
      minFailureRespTime = this.getMinFailureRespTime();

    if (this.getFailurecount() > 0)
      f_avg = this.getFailureRespTime()/this.getFailurecount();

    // With a failure total of 30, 3 failures, minimum 5 and maximum 15 this gives "10 5 15 3";
    // with no failures the average and minimum are 0.
    return fmtDouble(f_avg) + " " + fmtDouble(minFailureRespTime) + " " + fmtDouble(maxFailureRespTime) +" "+this.getFailurecount();
  }

  public String getSccessResponseTime() {
    double minResponseTime = 0;
    if (this.getMinResponseTime() != Double.MAX_VALUE)
      minResponseTime =this.getMinResponseTime();

    double maxResponseTime = this.getMaxResponseTime();
    double s_avg = 0.0;
    // Successes are all requests minus failures: with 10 requests, 2 failures and a total of 40
    // the result is "5 min max 8".
    int count = this.getRequestCount() - this.getFailurecount();

    if (count > 0)
      s_avg = (this.getResponseTime()/count);
    return fmtDouble(s_avg) + " " + fmtDouble(minResponseTime) + " " + fmtDouble(maxResponseTime)+" "+count;
  }

  @Override
  public String toString() {
    return "functiionName: Request Count "+this.requestCount +", Failure Count = " + this.failurecount + ", Minimum Response Time = "+this.minResponseTime + ", Maximum Response Time = " + this.maxResponseTime+ ", Response Time = " + this.responseTime + ", Minimum Failure Response Time = "+ this.minFailureRespTime + ", Maximum Failure Response Time = " + this.maxFailureRespTime + " Total Failure Response Time = " + this.failureRespTime;
  }
}
