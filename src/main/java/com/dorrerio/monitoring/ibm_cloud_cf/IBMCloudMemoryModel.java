/*
 * Holds one memory sample and prints usage, limit and usage percent as three space-separated
 * numbers, the percent derived each time from the other two.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.text.DecimalFormat;

public class IBMCloudMemoryModel implements IBMCloudModel{

	private double memory_usage = Double.NaN;
	/**
	 * With this default of 1 the percent never divides by zero before a limit is set, and it stays
	 * NaN until usage is set.
	 */
	private double memory_usage_limit = 1;
	private double memory_usage_pct = Double.NaN;
	private double interval = 60000;

	private static String separator = " ";

	public double getMemory_usage() {
		return memory_usage;
	}

	public void setMemory_usage(double memory_usage) {
		this.memory_usage = memory_usage;
	}

	public double getMemory_usage_limit() {
		return memory_usage_limit;
	}

	public void setMemory_usage_limit(double memory_usage_limit) {
		this.memory_usage_limit = memory_usage_limit;
	}

	/**
	 * Recomputes and caches the percent: usage 268435456 over limit 1073741824 gives 25.0.
	 * toString shows this cached value, NaN until this getter or printResult runs.
	 */
	public double getMemory_usage_pct() {
    memory_usage_pct = this.getMemory_usage()/ this.getMemory_usage_limit()*100;
    return memory_usage_pct;
  }

	public double getInterval() {
		return interval;
	}

	public void setInterval(double interval) {
		this.interval = interval;
	}

	@Override
  public String printResult(IBMCloudModel prevData, long currTimeStamp)
  {
	  return fmtDouble(memory_usage) + separator + fmtDouble(memory_usage_limit) + separator + fmtDouble(getMemory_usage_pct());
  }

	/**
	 * Three NaN columns, matching printResult.
	 */
	public static String printNaNResult() {
		return Double.NaN + separator + Double.NaN + separator + Double.NaN;
	}

	@Override
	public String toString() {
		return "IBMCloudMemoryModel [memory_usage=" + memory_usage + ", memory_usage_limit=" + memory_usage_limit
				+ ", memory_usage_pct=" + memory_usage_pct + ", interval=" + interval + "]";
	}

	public static Double fmtDouble(Double d) {
		try {
			if (d < 0 || d.isNaN())
				return d;

			DecimalFormat fmt = new DecimalFormat("###.###");
			return Double.parseDouble(fmt.format(d));
		} catch (Exception e) {
			return d;
		}
	}

}
