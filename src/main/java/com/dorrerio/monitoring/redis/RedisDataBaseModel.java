/*
 * Holds per-database key statistics and prints them as one space-separated line. The sample
 * interval is fixed in the constructor, and setAvgTimeToLive divides the total it receives by that
 * interval. printResult writes total keys, expired keys, average TTL and size in that order, each
 * with at most three fraction digits, and ends the line with a newline.
 */
package com.dorrerio.monitoring.redis;

import java.text.DecimalFormat;

public class RedisDataBaseModel {

	private double expiredKeys;
	private double totalKeys;
	private double avgTimeToLive;
	private double dbSize;
	private String separator = " ";
	/**
	 * Divisor for setAvgTimeToLive; set only in the constructor.
	 */
	private long interval;

	public RedisDataBaseModel(long interval) {
		this.interval = interval;
	}

	public void setExpiredKeys(double expiredKeys) {
		this.expiredKeys = expiredKeys;
	}

	public void setTotalKeys(double totalKeys) {
		this.totalKeys = totalKeys;
	}

	/**
	 * Stores total divided by interval, for example 600 over an interval of 60 gives 10.0; with an
	 * interval of 0 the result is Infinity, or NaN when the total is also 0.
	 */
	public void setAvgTimeToLive(double totalTimeToLive) {
		avgTimeToLive = (totalTimeToLive) / interval;
	}

	public void setDbSize(double dbSize) {
		this.dbSize = dbSize;
	}

	@Override
	public String toString() {
		return "RedisDataBaseModel [expiredKeys=" + expiredKeys
				+ ", totalKeys=" + totalKeys + ", avgTimeToLive="
				+ avgTimeToLive + ", dbSize=" + dbSize + "]";
	}

	/**
	 * Keeps at most three fraction digits and drops trailing zeros, for example 10.12345 gives
	 * 10.123 and 3.0 gives 3; the decimal separator follows the default locale.
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}

	public String printResult() {
		return fmtDouble(totalKeys) + separator + fmtDouble(expiredKeys)
				+ separator + fmtDouble(avgTimeToLive) + separator
				+ fmtDouble(dbSize) + '\n';
	}

}
