package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * One histogram of the metrics registry: count, maximum, mean, minimum, the 50th, 75th, 95th, 98th,
 * 99th and 99.9th percentiles and the standard deviation, printed in that order.
 */
public class HistogramModel implements GigaSpaceDBModel
{
  private double count = 0;
  private double max = 0;
  private double mean = 0;
  private double min = 0;
  private double p50 = 0;
  private double p75 = 0;
  private double p95 = 0;
  private double p98 = 0;
  private double p99 = 0;
  private double p999 = 0;
  private double stdDev = 0;
  private String separator = " ";

  public void setCount(double count)
  {
    this.count = count;
  }

  public void setMax(double max)
  {
    this.max = max;
  }

  public void setMean(double mean)
  {
    this.mean = mean;
  }

  public void setMin(double min)
  {
    this.min = min;
  }

  public void setP50(double p50)
  {
    this.p50 = p50;
  }

  public void setP75(double p75)
  {
    this.p75 = p75;
  }

  public void setP95(double p95)
  {
    this.p95 = p95;
  }

  public void setP98(double p98)
  {
    this.p98 = p98;
  }

  public void setP99(double p99)
  {
    this.p99 = p99;
  }

  public void setP999(double p999)
  {
    this.p999 = p999;
  }

  public void setStdDev(double stdDev)
  {
    this.stdDev = stdDev;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(count) + separator + Utils.fmtDouble(max) + separator + Utils.fmtDouble(mean)
        + separator + Utils.fmtDouble(min) + separator + Utils.fmtDouble(p50) + separator
        + Utils.fmtDouble(p75) + separator + Utils.fmtDouble(p95) + separator + Utils.fmtDouble(p98)
        + separator + Utils.fmtDouble(p99) + separator + Utils.fmtDouble(p999) + separator
        + Utils.fmtDouble(stdDev);
  }

  @Override
  public String toString()
  {
    return "HistogramModel [count=" + count + ", max=" + max + ", mean=" + mean + ", min=" + min + ", p50="
        + p50 + ", p75=" + p75 + ", p95=" + p95 + ", p98=" + p98 + ", p99=" + p99 + ", p999=" + p999
        + ", stdDev=" + stdDev + "]";
  }
}
