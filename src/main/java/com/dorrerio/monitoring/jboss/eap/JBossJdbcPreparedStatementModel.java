/*
 * Holds one sample of prepared-statement cache statistics, set by callers through plain setters.
 * printResult renders the sample as six space-separated values and toString as labelled text for
 * logging. currentSize is a long and the other five values are doubles.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossJdbcPreparedStatementModel implements Model {

	/**
	 * None of the fields has an explicit initializer, so they default to zero and print as a
	 * formatted zero until they are set.
	 */
	private double cacheAccess;
	private double cacheAdded;
	private long currentSize;
	private double cacheDelete;
	private double cacheHits;
	private double cacheMisses;	
	
	private String separator = " ";
		
	public double getCacheAccess() {
		return cacheAccess;
	}
	public void setCacheAccess(double cacheAccess) {
		this.cacheAccess = cacheAccess;
	}
	public double getCacheAdded() {
		return cacheAdded;
	}
	public void setCacheAdded(double cacheAdded) {
		this.cacheAdded = cacheAdded;
	}
	public long getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}	
	public double getCacheDelete() {
		return cacheDelete;
	}
	public void setCacheDelete(double cacheDelete) {
		this.cacheDelete = cacheDelete;
	}
	public double getCacheHits() {
		return cacheHits;
	}
	public void setCacheHits(double cacheHits) {
		this.cacheHits = cacheHits;
	}
	public double getCacheMisses() {
		return cacheMisses;
	}
	public void setCacheMisses(double cacheMisses) {
		this.cacheMisses = cacheMisses;
	}
	
	/**
	 * Writes cacheAccess, cacheAdded, currentSize, cacheDelete, cacheHits and cacheMisses in that
	 * fixed order, with no labels, so the order defines the columns.
	 */
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.fmtDouble(cacheAccess)).append(separator);
		buffer.append(Utils.fmtDouble(cacheAdded)).append(separator);
		buffer.append(Utils.fmtDouble(currentSize)).append(separator);
		buffer.append(Utils.fmtDouble(cacheDelete)).append(separator);		
		buffer.append(Utils.fmtDouble(cacheHits)).append(separator);
		// The last value has no separator after it, so the line holds five spaces between six
		// values.
		buffer.append(Utils.fmtDouble(cacheMisses));
		return buffer.toString();
	}
	@Override
	public String toString() {
		// Shows raw field values with Java's default number rendering, not Utils.fmtDouble, which
		// makes it suitable for debug logs rather than for the data line.
		return "JBossJdbcPreparedStatementModel [cacheAccess=" + cacheAccess + ", cacheAdded=" + cacheAdded + ", currentSize=" + currentSize + ", cacheDelete="
				+ cacheDelete + ", cacheHits=" + cacheHits + ", cacheMisses=" + cacheMisses + "]";
	}
	
}
