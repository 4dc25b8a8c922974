/*
 * Holds the metrics of one API service over a time window and renders them as a single line for
 * output. Callers fill the fields through setters. printResult then emits twenty space-separated
 * values in a fixed order, turning msgCount, errorCount and sumCacheHit into per-second rates by
 * multiplying by 1000 and dividing by interval. printNaNResult emits the same number of fields,
 * all NaN, so a line has the same column count whether or not data exists.
 */
package com.dorrerio.monitoring.apigee;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Every metric starts at 0, so fields the caller never sets are printed as zero, not as NaN.
 */
public class ApigeeApiServiceModel implements Model {

  private double avgResponseTime = 0;
  private double minResponseTime = 0;
  private double maxResponseTime = 0;
  private double avgRequestProcessingLatency = 0;
  private double minRequestProcessingLatency = 0;
  private double maxRequestProcessingLatency = 0;
  private double sumRequestProcessingLatency = 0;
  private double avgResponseProcessingLatency = 0;
  private double minResponseProcessingLatency = 0;
  private double maxResponseProcessingLatency = 0;
  private double sumResponseProcessingLatency = 0;
  private double avgCacheHit = 0;
  private double minCacheHit = 0;
  private double maxCacheHit = 0;
  private double sumCacheHit = 0;
  private double avgTargetResponseTime = 0;
  /**
   * Kept as a double and printed twice: once as a rate in the first field and once raw in the
   * fifth.
   */
  private double msgCount = 0;
  /**
   * Appears in printResult only as a per-second rate, never as the raw count.
   */
  private double errorCount = 0;
  /**
   * Field delimiter for both print methods; changing it changes the line format seen by whatever
   * reads the output.
   */
  private String separator = " ";
  /**
   * Divisor for the rate fields; the only constructor always overwrites this default.
   */
  private long interval = 60000;

  /**
   * With interval 0, the rate fields become Infinity, or NaN when the count is also 0, because the
   * division is done in double arithmetic.
   */
  public ApigeeApiServiceModel(long interval){
    this.interval = interval;
  }

  /**
   * Accessors store values as given, with no range checks, so negative or NaN inputs reach
   * printResult unchanged.
   */
  public double getAvgResponseTime() {
    return avgResponseTime;
  }
  public void setAvgResponseTime(double avgResponseTime) {
    this.avgResponseTime = avgResponseTime;
  }
  public double getMsgCount() {
    return msgCount;
  }
  public void setMsgCount(double msgCount) {
    this.msgCount = msgCount;
  }
  public double getMinResponseTime() {
    return minResponseTime;
  }
  public void setMinResponseTime(double minResponseTime) {
    this.minResponseTime = minResponseTime;
  }
  public double getMaxResponseTime() {
    return maxResponseTime;
  }
  public void setMaxResponseTime(double maxResponseTime) {
    this.maxResponseTime = maxResponseTime;
  }
  public double getAvgTargetResponseTime() {
    return avgTargetResponseTime;
  }
  public void setAvgTargetResponseTime(double avgTargetResponseTime) {
    this.avgTargetResponseTime = avgTargetResponseTime;
  }
  public double getErrorCount() {
    return errorCount;
  }
  public void setErrorCount(double errorCount) {
    this.errorCount = errorCount;
  }
  public double getAvgRequestProcessingLatency() {
    return avgRequestProcessingLatency;
  }
  public void setAvgRequestProcessingLatency(double avgRequestProcessingLatency) {
    this.avgRequestProcessingLatency = avgRequestProcessingLatency;
  }
  public double getMinRequestProcessingLatency() {
    return minRequestProcessingLatency;
  }
  public void setMinRequestProcessingLatency(double minRequestProcessingLatency) {
    this.minRequestProcessingLatency = minRequestProcessingLatency;
  }
  public double getMaxRequestProcessingLatency() {
    return maxRequestProcessingLatency;
  }
  public void setMaxRequestProcessingLatency(double maxRequestProcessingLatency) {
    this.maxRequestProcessingLatency = maxRequestProcessingLatency;
  }
  public double getAvgResponseProcessingLatency() {
    return avgResponseProcessingLatency;
  }
  public void setAvgResponseProcessingLatency(double avgResponseProcessingLatency) {
    this.avgResponseProcessingLatency = avgResponseProcessingLatency;
  }
  public double getMinResponseProcessingLatency() {
    return minResponseProcessingLatency;
  }
  public void setMinResponseProcessingLatency(double minResponseProcessingLatency) {
    this.minResponseProcessingLatency = minResponseProcessingLatency;
  }
  public double getMaxResponseProcessingLatency() {
    return maxResponseProcessingLatency;
  }
  public void setMaxResponseProcessingLatency(double maxResponseProcessingLatency) {
    this.maxResponseProcessingLatency = maxResponseProcessingLatency;
  }
  public double getSumRequestProcessingLatency() {
    return sumRequestProcessingLatency;
  }
  public void setSumRequestProcessingLatency(double sumRequestProcessingLatency) {
    this.sumRequestProcessingLatency = sumRequestProcessingLatency;
  }
  public double getSumResponseProcessingLatency() {
    return sumResponseProcessingLatency;
  }
  public void setSumResponseProcessingLatency(double sumResponseProcessingLatency) {
    this.sumResponseProcessingLatency = sumResponseProcessingLatency;
  }
  public double getAvgCacheHit() {
    return avgCacheHit;
  }
  public void setAvgCacheHit(double avgCacheHit) {
    this.avgCacheHit = avgCacheHit;
  }
  public double getMinCacheHit() {
    return minCacheHit;
  }
  public void setMinCacheHit(double minCacheHit) {
    this.minCacheHit = minCacheHit;
  }
  public double getMaxCacheHit() {
    return maxCacheHit;
  }
  public void setMaxCacheHit(double maxCacheHit) {
    this.maxCacheHit = maxCacheHit;
  }
  public double getSumCacheHit() {
    return sumCacheHit;
  }
  public void setSumCacheHit(double sumCacheHit) {
    this.sumCacheHit = sumCacheHit;
  }

  /**
   * Field order: message rate; average, minimum and maximum response time; raw message count;
   * average target time; error rate; request latency average, minimum, maximum and sum; response
   * latency average, minimum, maximum and sum; cache-hit average, minimum, maximum and sum;
   * cache-hit rate.
   */
  @Override
  public String printResult() {
    // Example: msgCount 120 with interval 60000 gives 120 * 1000 / 60000 = 2.0 for the first
    // field. errorCount 30 gives 0.5 for the seventh.
    return Utils.fmtDouble(msgCount * 1000 / interval) +
           separator + Utils.fmtDouble(avgResponseTime) +
           separator + Utils.fmtDouble(minResponseTime) +
           separator + Utils.fmtDouble(maxResponseTime) +
           separator + Utils.fmtDouble(msgCount) +
           separator + Utils.fmtDouble(avgTargetResponseTime) +
           separator + Utils.fmtDouble(((errorCount * 1000) / interval)) +
           separator + Utils.fmtDouble(avgRequestProcessingLatency) +
           separator + Utils.fmtDouble(minRequestProcessingLatency) +
           separator + Utils.fmtDouble(maxRequestProcessingLatency) +
           separator + Utils.fmtDouble(sumRequestProcessingLatency) +
           separator + Utils.fmtDouble(avgResponseProcessingLatency) +
           separator + Utils.fmtDouble(minResponseProcessingLatency) +
           separator + Utils.fmtDouble(maxResponseProcessingLatency) +
           separator + Utils.fmtDouble(sumResponseProcessingLatency) +
           separator + Utils.fmtDouble(avgCacheHit) +
           separator + Utils.fmtDouble(minCacheHit) +
           separator + Utils.fmtDouble(maxCacheHit) +
           separator + Utils.fmtDouble(sumCacheHit) +
           separator + Utils.fmtDouble(sumCacheHit * 1000 / interval);
  }

  /**
   * Twenty NaN fields match the twenty fields of printResult. Any field added to or removed from
   * printResult has to be mirrored here to keep the column count equal.
   */
  public String printNaNResult(){
    // Double.NaN concatenates as the text "NaN"; these values bypass Utils.fmtDouble.
    return Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN +
            separator + Double.NaN;
  }

  /**
   * Lists every metric except interval and separator, and shows raw counts instead of the
   * per-second rates.
   */
  @Override
  public String toString() {
    return "ApigeeApiServiceModel [avgResponseTime=" + avgResponseTime
        + ", minResponseTime=" + minResponseTime + ", maxResponseTime="
        + maxResponseTime + ", avgRequestProcessingLatency="
        + avgRequestProcessingLatency + ", minRequestProcessingLatency="
        + minRequestProcessingLatency + ", maxRequestProcessingLatency="
        + maxRequestProcessingLatency + ", sumRequestProcessingLatency="
        + sumRequestProcessingLatency + ", avgResponseProcessingLatency="
        + avgResponseProcessingLatency + ", minResponseProcessingLatency="
        + minResponseProcessingLatency + ", maxResponseProcessingLatency="
        + maxResponseProcessingLatency + ", sumResponseProcessingLatency="
        + sumResponseProcessingLatency + ", avgCacheHit=" + avgCacheHit
        + ", minCacheHit=" + minCacheHit + ", maxCacheHit=" + maxCacheHit
        + ", sumCacheHit=" + sumCacheHit + ", avgTargetResponseTime="
        + avgTargetResponseTime + ", msgCount=" + msgCount + ", errorCount="
        + errorCount + "]";
  }

}
