package com.dorrerio.monitoring.cloud_foundary_ex;

/**
 * The metrics of one container vector. printResult writes its values as one line; counters that
 * grow over time are turned into rates with the previous sample of the same vector (null on the
 * first sample) and the interval in ms.
 */
public interface CFModel
{
  public String printResult(CFModel model, long timestamp);
}
