/*
 * Holds a fixed set of latency, count and size figures as plain Objects that are set from any
 * source. Every getter turns its field into text, parses it as a double and formats it with at
 * most three decimals; clear puts every field back to 0.
 */
package com.dorrerio.monitoring.custom.fcc_app;

import java.text.DecimalFormat;

public class FCC_Model {
  /**
   * Fields default to Integer 0, so a getter called before any setter returns "0".
   */
  public Object max = 0;
  public Object mean = 0;
  public Object min = 0;
  public Object p50 = 0;
  public Object p75 = 0;
  public Object p95 = 0;
  public Object p98 = 0;
  public Object p99 = 0;
  public Object p999 = 0;
  public Object totalCount = 0;
  public Object activeCount = 0;
  public Object exceptions = 0;
  public Object requestSize = 0;
  public Object responseSize = 0;
  
  public String fmtDouble(double value) 
	 { 
	   // The pattern has no grouping, rounds half-even to three decimals and drops trailing zeros:
	   // 1234.56789 gives "1234.568", 2.0 gives "2" and 0.5 gives ".5".
	   DecimalFormat formatter = new DecimalFormat("###.###");
			   
	  return formatter.format(value); 
  } 

	public String getP98() {
		// A value whose text is not a number makes Double.valueOf throw NumberFormatException.
		return fmtDouble(Double.valueOf(p98.toString()));
	}

	public void setP98(Object p98) {
		this.p98 = p98;
	}

	public String getMax() {
		return fmtDouble(Double.valueOf(max.toString()));
	}

	public void setMax(Object max) {
		this.max = max;
	}

	public String getMean() {
		return fmtDouble(Double.valueOf(mean.toString()));
	}

	public void setMean(Object mean) {
		this.mean = mean;
	}

	public String getMin() {
		return fmtDouble(Double.valueOf(min.toString()));
	}

	public void setMin(Object min) {
		this.min = min;
	}

	public String getP50() {
		return fmtDouble(Double.valueOf(p50.toString()));
	}

	public void setP50(Object p50) {
		this.p50 = p50;
	}

	public String getP75() {
		return fmtDouble(Double.valueOf(p75.toString()));
	}

	public void setP75(Object p75) {
		this.p75 = p75;
	}

	public String getP95() {
		return fmtDouble(Double.valueOf(p95.toString()));
	}

	public void setP95(Object p95) {
		this.p95 = p95;
	}

	public String getP99() {
		return fmtDouble(Double.valueOf(p99.toString()));
	}

	public void setP99(Object p99) {
		this.p99 = p99;
	}

	public String getP999() {
		return fmtDouble(Double.valueOf(p999.toString()));
	}

	public void setP999(Object p999) {
		this.p999 = p999;
	}

	public String getTotalCount() {
		return fmtDouble(Double.valueOf(totalCount.toString()));
	}

	public void setTotalCount(Object totalCount) {
		this.totalCount = totalCount;
	}

	public String getActiveCount() {
		return fmtDouble(Double.valueOf(activeCount.toString()));
	}

	public void setActiveCount(Object activeCount) {
		this.activeCount = activeCount;
	}

	public String getExceptions() {
		return fmtDouble(Double.valueOf(exceptions.toString()));
	}

	public void setExceptions(Object exceptions) {
		this.exceptions = exceptions;
	}

	public String getRequestSize() {
		return fmtDouble(Double.valueOf(requestSize.toString()));
	}

	public void setRequestSize(Object requestSize) {
		this.requestSize = requestSize;
	}

	public String getResponseSize() {
		return fmtDouble(Double.valueOf(responseSize.toString()));
	}

	public void setResponseSize(Object responseSize) {
		this.responseSize = responseSize;
	}
	
	/**
	 * Afterwards every getter returns "0" again.
	 */
	public void clear() {
		max = 0;
		mean = 0;
		min = 0;
		p50 = 0;
		p75 = 0;
		p95 = 0;
		p98 = 0;
		p99 = 0;
		p999 = 0;
		totalCount = 0;
		activeCount = 0;
		exceptions = 0;
		requestSize = 0;
		responseSize = 0;
	}
	
}
