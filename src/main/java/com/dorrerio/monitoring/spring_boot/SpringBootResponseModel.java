/*
 * Holds one interval's HTTP response statistics for a Spring Boot monitor: a count per status
 * class (1xx to 5xx), a parallel set of sample-derived counts, and timing values, all filled
 * through setters. printResult turns the five bucket counts and the average response time into one
 * space-separated output line. It scales each count by the interval given to the constructor and,
 * when extended stats are requested, appends each bucket's share of the summed buckets.
 * printResult(String) emits a matching line of NaN placeholders with the same number of fields.
 */
package com.dorrerio.monitoring.spring_boot;

import java.text.DecimalFormat;

public class SpringBootResponseModel implements SpringBootModel {
  private double responseTime = 0.0;
  private double responsesTotal = 0.0;

  private double responses1xx = 0.0;
  private double responses2xx = 0.0;
  private double responses3xx = 0.0;
  private double responses4xx = 0.0;
  private double responses5xx = 0.0;

  // stores calculated values from response from sample perminute data
  private double responses1xxSample = 0.0;
  private double responses2xxSample = 0.0;
  private double responses3xxSample = 0.0;
  private double responses4xxSample = 0.0;
  private double responses5xxSample = 0.0;

  /**
   * Like the sample counts above, this is only stored and returned through its getter and setter;
   * neither printResult method reads any sample field.
   */
  private double responseTimeFromSample = 0.0;
  
  /**
   * Printed as the first field of every printResult line after dividing by 1000, so 250 prints as
   * "0.25".
   */
  private double avgRespTime = 0.0;

  /**
   * A single space goes between every printed field, and the NaN lines use it too, so both line
   * shapes split the same way.
   */
  private String separator = " ";
  
  /**
   * Length of the interval the counts cover, used as the divisor in getPerMinValue; the
   * constructor always overwrites this default.
   */
  private long interval = 10000;
  /**
   * Selects the 11-field extended line over the 6-field basic one in both printResult methods.
   */
  private boolean isExtendedStatsReq = false;
  
  public SpringBootResponseModel(long interval, boolean isExtendedStatsReq) {
    this.interval = interval;
    this.isExtendedStatsReq = isExtendedStatsReq;
  }
  
  @Override
  public String toString() {
    String value = "SpringBootResponseModel responseTime=" + responseTime + ", responsesTotal=" + responsesTotal + ", " +
    "responses1xx=" + responses1xx + ", responses2xx=" + responses2xx + ", responses3xx=" + responses3xx + ", " +
    "responses4xx=" + responses4xx + ", responses5xx=" + responses5xx + "]";
    
    return value;
  }

  public double get1XXResponsesFromSample() {
    return responses1xxSample;
  }

  public double get2XXResponsesFromSample() {
    return responses2xxSample;
  }

  public double get3XXResponsesFromSample() {
    return responses3xxSample;
  }

  public double get4XXResponsesFromSample() {
    return responses4xxSample;
  }

  public double get5XXResponsesFromSample() {
    return responses5xxSample;
  }

  public void set1XXResponsesFromSample(double value) {
    responses1xxSample = value;
  }

  public void set2XXResponsesFromSample(double value) {
    responses2xxSample = value;
  }

  public void set3XXResponsesFromSample(double value) {
    responses3xxSample = value;
  }

  public void set4XXResponsesFromSample(double value) {
    responses4xxSample = value;
  }

  public void set5XXResponsesFromSample(double value) {
    responses5xxSample = value;
  }

  /**
   * Sums the five bucket fields directly; responsesTotal is a separate value that is not consulted
   * here, so the two can differ.
   */
  public double getTotalNumberOfResponses() {
    return responses1xx+responses2xx+responses3xx+responses4xx+responses5xx;
  }

  public double getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(double responseTime) {
    this.responseTime = responseTime;
  }

  public double getResponsesTotal() {
    return responsesTotal;
  }

  public void setResponsesTotal(double value) {
    responsesTotal = value;
  }
  
  public double getResponses1xx() {
    return responses1xx;
  }

  public void setResponses1xx(double value) {
    responses1xx = value;
  }
  
  public double getResponses2xx() {
    return responses2xx;
  }

  public void setResponses2xx(double value) {
    responses2xx = value;
  }

  public double getResponses3xx() {
    return responses3xx;
  }

  public void setResponses3xx(double value) {
    responses3xx = value;
  }
  
  public double getResponses4xx() {
    return responses4xx;
  }

  public void setResponses4xx(double value) {
    responses4xx = value;
  }
  
  public double getResponses5xx() {
    return responses5xx;
  }

  public void setResponses5xx(double value) {
    responses5xx = value;
  }
  
  /**
  * This method used to calculate percentage value of total responses. 
  * @param value
  */
  public double responsePercentage (double value) {
    // Stays 0.0 when every bucket is zero, which avoids dividing by zero. Example: with 2xx=90 and
    // 4xx=10 the total is 100, so responsePercentage(10) returns 10.0.
    double result = 0.0;

    if (getTotalNumberOfResponses() > 0) {
      result = (value / getTotalNumberOfResponses()) * 100;
    }

    return result;
  }

  public String fmtDouble(double d) {
    try {
      // The pattern has no grouping and at most three fraction digits, with trailing zeros
      // dropped: 5.0 prints "5", 1.23456 prints "1.235" and 12345.6 prints "12345.6".
      DecimalFormat df = new DecimalFormat("###.###");
      return df.format(d);
    } catch(Exception e) {
      // Falls back to Java's default double-to-string form if formatting throws.
      return d + "";
    }
  }
  
  public String getPerMinValue (double value) {
    // Scales the value over the interval to a per-second rate
    double retVal = 0.0;
    // A zero interval skips the division and yields "0". Example with interval 10000: value 50
    // gives 50*60000/10000 = 300, then 300/60 = 5, formatted as "5"; the net effect is
    // value*1000/interval.
    if(interval != 0) {
      retVal = ((value * 60000)/interval)/60;
    }
    return fmtDouble(retVal);
  } 
  
  @Override
  public String printResult() {
    if(isExtendedStatsReq) {
      // The extended line holds the average time, five interval-scaled bucket values, then five
      // percentages. The percentages are concatenated as raw doubles rather than passed through
      // fmtDouble, so they print like "10.0".
      return fmtDouble(avgRespTime/1000) + separator + getPerMinValue(responses1xx) + separator +
          getPerMinValue(responses2xx) + separator + getPerMinValue(responses3xx) + separator +
          getPerMinValue(responses4xx) + separator + getPerMinValue(responses5xx) + separator +
          responsePercentage(responses1xx) + separator + responsePercentage(responses2xx) + separator +
          responsePercentage(responses3xx) + separator + responsePercentage(responses4xx) + separator +
          responsePercentage(responses5xx) + "\n";
    } else {
      return fmtDouble(avgRespTime/1000) + separator + getPerMinValue(responses1xx) + separator +
          getPerMinValue(responses2xx) + separator + getPerMinValue(responses3xx) + separator +
          getPerMinValue(responses4xx) + separator + getPerMinValue(responses5xx) + "\n";
    }
  }
  
  @Override
  public String printResult(String nan) {
    if(isExtendedStatsReq) {
      // The argument's content is not read; only isExtendedStatsReq decides between 11 and 6 NaN
      // fields, matching the field counts of printResult().
      return "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator +
          "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" +
          separator + "NaN" + "\n";
    } else {
      return "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator +
          "NaN" + "\n";
    }
  }

  public double getAvgRespTime() {
    return avgRespTime;
  }

  public void setAvgRespTime(double avgRespTime) {
    this.avgRespTime = avgRespTime;
  }

  public double getResponseTimeFromSample() {
    return responseTimeFromSample;
  }

  public void setResponseTimeFromSample(double responseTimeFromSample) {
    this.responseTimeFromSample = responseTimeFromSample;
  }
}
