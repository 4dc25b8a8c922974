/*
 * Holds per-database key statistics and prints them as one space-separated line. The interval
 * given to the constructor is used only to scale the time-to-live figure when it is set.
 */
package com.dorrerio.monitoring.redis;

import java.text.DecimalFormat;

public class RedisDataBaseModel {
	private double expiredKeys;
	private double totalKeys;
	private double avgTimeToLive;
	private double dbSize;
	private String separator = " ";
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
	public void setAvgTimeToLive(double timeToLive) {
		// Divides by interval: 300 with an interval of 60 stores 5. An interval of 0 yields
		// Infinity or NaN, not an exception.
		this.avgTimeToLive = timeToLive/interval;
	}
	public void setDbSize(double dbSize) {
		this.dbSize = dbSize;
	}

	@Override
	public String toString() {
		return "RedisDataBaseModel [expiredKeys=" + expiredKeys + ", totalKeys=" + totalKeys + ", avgTimeToLive="
				+ avgTimeToLive + ", dbSize=" + dbSize + "]";
	}

	/**
	 * Uses up to three decimals with no forced zeros, so 1234.56789 becomes 1234.568 and 2.0
	 * becomes 2.
	 */
	public String fmtDouble(double d) {
	    return new DecimalFormat("###.###").format(d);
	}

	/**
	 * Order is totalKeys, expiredKeys, avgTimeToLive and, only when asked, dbSize, ending in a
	 * newline. For example, 10, 2 and 5 give "10 2 5".
	 */
	public String printResult(boolean withDbSize) {
	    if(withDbSize)
	      return fmtDouble(totalKeys) + separator + fmtDouble(expiredKeys) + separator + fmtDouble(avgTimeToLive) + separator + fmtDouble(dbSize) + "\n";
	    else	
	      return fmtDouble(totalKeys) + separator + fmtDouble(expiredKeys) + separator + fmtDouble(avgTimeToLive) + "\n";
	}
}
