/*
 * Accumulates request statistics for one reporting interval and renders them as one
 * space-separated line. Callers count requests with the add methods, and each plain setter adds
 * its argument to a running sum instead of replacing it. The MinMax methods widen the range seen
 * so far. getOverallStats turns sums into per-request averages, counts into per-minute rates and
 * milliseconds into seconds. initDataValue sets the interval and zeroes everything, while clear
 * zeroes only the interval figures, so the cumulative counts carry on.
 */
package com.dorrerio.monitoring.apache;

import java.text.DecimalFormat;

public class EndecaModel {
	private double successfulRequestsCount = 0, failedRequestsCount = 0, responseSizeInBytes = 0;
	private double totalResponseDurationInMillis = 0, totalProcessingTimeInMillis = 0;
	private double numRequestQueued = 0, numIdleThread = 0, requestCount = 0;
	private double minResponseDurationInMillis = 0, minProcessingTimeInMillis = 0;
	private double maxResponseDurationInMillis = 0, maxProcessingTimeInMillis = 0;
	private double minRequestQueued = 0, minIdleThread = 0;
	private double maxRequestQueued = 0, maxIdleThread = 0;

	private double cumulativeSuccessfulRequests = 0;
	private double cumulativeFailedRequests = 0;
	
	/**
	 * Every rate divides by interval/1000, which is integer division, so any interval below 1000
	 * makes those rates 0.
	 */
	private long interval = 10000;
	
	public EndecaModel() {
		super();
	}

	public void initDataValue(long interval) {
		this.interval = interval;
		requestCount = 0;
		successfulRequestsCount = 0;
		failedRequestsCount = 0;
		responseSizeInBytes = 0;
		totalResponseDurationInMillis = 0;
		totalProcessingTimeInMillis = 0;
		// Minimums start at Double.MAX_VALUE so that the first sample always replaces them. The
		// field initializers leave them at 0, so this method or clear must run before any samples,
		// or no non-negative sample can ever lower them.
		minResponseDurationInMillis = Double.MAX_VALUE;
		minProcessingTimeInMillis = Double.MAX_VALUE;
		maxResponseDurationInMillis = 0;
		maxProcessingTimeInMillis = 0;
		numRequestQueued = 0;
		numIdleThread = 0;
		minRequestQueued = Double.MAX_VALUE;
		minIdleThread = Double.MAX_VALUE;
		maxRequestQueued = 0;
		maxIdleThread = 0;
		
		cumulativeSuccessfulRequests = 0;
	    cumulativeFailedRequests = 0;

	}
	
	/**
	 * Keeps interval and the cumulative counters. It must run after each getOverallStats, because
	 * that call overwrites unused minimum sentinels with 0.
	 */
	public void clear()
	{
	   requestCount = 0;
     successfulRequestsCount = 0;
	   failedRequestsCount = 0;
     responseSizeInBytes = 0;
     totalResponseDurationInMillis = 0;
     totalProcessingTimeInMillis = 0;
     minResponseDurationInMillis = Double.MAX_VALUE;
     minProcessingTimeInMillis = Double.MAX_VALUE;
     maxResponseDurationInMillis = 0;
     maxProcessingTimeInMillis = 0;
     numRequestQueued = 0;
     numIdleThread = 0;
     minRequestQueued = Double.MAX_VALUE;
     minIdleThread = Double.MAX_VALUE;
     maxRequestQueued = 0;
     maxIdleThread = 0;
	}
	public double getSuccessfulRequestsCount() {
		return successfulRequestsCount;
	}

	public double getFailedRequestsCount() {
		return failedRequestsCount;
	}

	public double getResponseSizeInBytes() {
		return responseSizeInBytes;
	}

	public void setResponseSizeInBytes(double responseSizeInBytes) {
		// Adds rather than assigns; calls with 100 and then 250 leave 350.
		this.responseSizeInBytes += responseSizeInBytes;
	}

	public double getTotalResponseDurationInMillis() {
		return totalResponseDurationInMillis;
	}

	public void setTotalResponseDurationInMillis(double totalResponseDurationInMillis) {
		this.totalResponseDurationInMillis += totalResponseDurationInMillis;
	}

	public double getTotalProcessingTimeInMillis() {
		return totalProcessingTimeInMillis;
	}

	public void setTotalProcessingTimeInMillis(double totalProcessingTimeInMillis) {
		this.totalProcessingTimeInMillis += totalProcessingTimeInMillis;
	}

	public double getNumRequestQueued() {
		return numRequestQueued;
	}

	public void setNumRequestQueued(double numRequestQueued) {
		this.numRequestQueued += numRequestQueued;
	}

	public double getNumIdleThread() {
		return numIdleThread;
	}

	public void setNumIdleThread(double numIdleThread) {
		this.numIdleThread += numIdleThread;
	}

	public double getRequestCount() {
		return requestCount;
	}

	public double getMinResponseDurationInMillis() {
		return minResponseDurationInMillis;
	}

	public double getMinProcessingTimeInMillis() {
		return minProcessingTimeInMillis;
	}

	public double getMaxResponseDurationInMillis() {
		return maxResponseDurationInMillis;
	}

	public double getMaxProcessingTimeInMillis() {
		return maxProcessingTimeInMillis;
	}

	public double getMinRequestQueued() {
		return minRequestQueued;
	}

	public double getMinIdleThread() {
		return minIdleThread;
	}

	public double getMaxRequestQueued() {
		return maxRequestQueued;
	}

	public double getMaxIdleThread() {
		return maxIdleThread;
	}	
	
  public double getCumulativeSuccessfulRequests() {
    return cumulativeSuccessfulRequests;
  }

  public double getCumulativeFailedRequests() {
    return cumulativeFailedRequests;
  }

  public void addRequestCount() {
		this.requestCount += 1d;
	}

	public void addSuccessfulRequestsCount() {
		this.successfulRequestsCount += 1d;
	}

	public void addFailedRequestsCount() {
		this.failedRequestsCount += 1d;
	}
	
  public void addCumulativeSuccesfulRequestsCount() {
    this.cumulativeSuccessfulRequests += 1d;
  }

  public void addCumulativeFailedRequestsCount() {
    this.cumulativeFailedRequests += 1d;
  }

  public void setSVCTimeMinMaxData(double svcTime) {
		// Comparisons are strict. Because min starts at MAX_VALUE and max at 0, the first sample
		// sets both; samples 40 and then 25 leave min 25 and max 40.
		if (this.minResponseDurationInMillis > svcTime) {
			this.minResponseDurationInMillis = svcTime;
		}
		if (this.maxResponseDurationInMillis < svcTime) {
			this.maxResponseDurationInMillis = svcTime;
		}
	}

	public void setProcessingTimeMinMaxData(double processTime) {
		if (this.minProcessingTimeInMillis > processTime) {
			this.minProcessingTimeInMillis = processTime;
		}
		if (this.maxProcessingTimeInMillis < processTime) {
			this.maxProcessingTimeInMillis = processTime;
		}
	}

	/**
	 * Despite its name, the one argument widens both min and max.
	 */
	public void setRequestQueuedMinMaxData(double minRequestQueued) {
		if (this.minRequestQueued > minRequestQueued) {
			this.minRequestQueued = minRequestQueued;
		}
		if (this.maxRequestQueued < minRequestQueued) {
			this.maxRequestQueued = minRequestQueued;
		}
	}

	public void setIdleThreadMinMaxData(double minIdleThread) {
		if (this.minIdleThread > minIdleThread) {
			this.minIdleThread = minIdleThread;
		}
		if (this.maxIdleThread < minIdleThread) {
			this.maxIdleThread = minIdleThread;
		}
	}

	public String fmtDouble(double d) {
		// Keeps at most three fraction digits and has no forced integer digit, so 2.0 prints "2"
		// and 0.5 prints ".5".
		return (new DecimalFormat("###.###")).format(d);
	}

	public String getOverallStats() {
		
		// Writes 0 into the fields themselves, so later samples in the same interval can't lower
		// these minimums until clear runs.
		if (minResponseDurationInMillis == Double.MAX_VALUE)
			minResponseDurationInMillis = 0;
		if (minIdleThread == Double.MAX_VALUE)
			minIdleThread = 0;
		if (minRequestQueued == Double.MAX_VALUE)
			minRequestQueued = 0;
		if (minProcessingTimeInMillis == Double.MAX_VALUE)
			minProcessingTimeInMillis = 0;

		// Order: success and failure rates per minute, then cumulative successes and failures.
		// Then come average, min, max and requestCount for response seconds and then for
		// processing seconds. Next is the kbps figure, then the queued and idle-thread groups. Raw
		// doubles print like "12.0".
		return getDataPerMinPrd(successfulRequestsCount) + " " + getDataPerMinPrd(failedRequestsCount) + " " + cumulativeSuccessfulRequests 
			+ " " + cumulativeFailedRequests + " " + convMilliSecToSec(calcAvgData(totalResponseDurationInMillis)) + " "
				+ convMilliSecToSec(minResponseDurationInMillis) + " " + convMilliSecToSec(maxResponseDurationInMillis) + " " + requestCount
				+ " " + convMilliSecToSec(calcAvgData(totalProcessingTimeInMillis)) + " "
				+ convMilliSecToSec(minProcessingTimeInMillis) + " " + convMilliSecToSec(maxProcessingTimeInMillis) + " " + requestCount
				+ " " + convBytesToKbps(calcAvgData(responseSizeInBytes)) + " " + fmtDouble(calcAvgData(numRequestQueued)) + " "
				+ fmtDouble(minRequestQueued) + " " + fmtDouble(maxRequestQueued) + " "+ requestCount + " " + fmtDouble(calcAvgData(numIdleThread))
				+ " " + fmtDouble(minIdleThread) + " " + fmtDouble(maxIdleThread) + " "+ requestCount;
	}

	private String convBytesToKbps(double bytes) {
	  // An average of 2560 bytes per request with interval 10000 gives 2560*8/1024/10 = 2.
	  return fmtDouble(interval/1000 != 0 ? bytes * 8d / 1024d / (interval/1000) : 0d);
	}

	private double calcAvgData(double value) {
		// Divides by requestCount, so a sum with no requests gives 0 rather than NaN or Infinity.
		return requestCount > 0d ? value / requestCount : 0d;
	}

	private String convMilliSecToSec(double val) {
		return fmtDouble(val / 1000d);
	}

	private double getDataPerMinPrd(double count) {
	    // With interval 10000, 5 successes give 5*60/10 = 30 per minute. Interval 1500 truncates
	    // to 1 second.
	    return interval/1000 != 0 ? (count * 60d / (interval/1000)) : 0;
	}
}
