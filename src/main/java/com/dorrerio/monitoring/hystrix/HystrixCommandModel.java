/*
 * Holds one Hystrix command's rolling counters, latency mean and percentiles, thread pool name and
 * circuit breaker text as filled from a metrics event, and writes them as a space-separated line
 * through printResult. Two values are derived on read rather than stored: an error percentage from
 * timeouts, thread pool rejections and failures over requestCount, and a 0 or 1 circuit breaker
 * flag from the stored text.
 */
package com.dorrerio.monitoring.hystrix;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HystrixCommandModel implements Model {

	private String threadPool;
	private double sucessRequest = 0;
	private double sort_CircuitRequest = 0;
	private double badRequest = 0;
	private double timeOutRequest = 0;
	private double threadPoolRejectedRequest = 0;
	private double countFailure = 0;
	private double mean = 0;
	private double Percentile_90th = 0;
	private double Percentile_99th = 0;
	private double Percentile_99_5th = 0;
	private double requestCount = 0;
	
	/**
	 * Package-private and kept as text; it starts as a single space, which getCircuitBreakStatus
	 * maps to 0.
	 */
	String circuitBreakStatus = " ";

	private String separator = " ";
	
	/**
	 * Resets every stored value; threadPool and circuitBreakStatus become empty strings rather
	 * than their initial null and single space, and both still give a flag of 0.
	 */
	public void clear()
	{
		threadPool = "";
		sucessRequest = 0;
		sort_CircuitRequest = 0;
		badRequest = 0;
		timeOutRequest = 0;
		threadPoolRejectedRequest = 0;
		countFailure = 0;
		mean = 0;
		Percentile_90th = 0;
		Percentile_99th = 0;
		Percentile_99_5th = 0;
		circuitBreakStatus = "";
		requestCount = 0;
	}
	
	public String getThreadPool() {
		return threadPool;
	}

	public double getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(double requestCount) {
		this.requestCount = requestCount;
	}

	public void setThreadPool(String threadPool) {
		this.threadPool = threadPool;
	}

	public double getSucessRequest() {
		return sucessRequest;
	}

	public void setSucessRequest(double sucessRequest) {
		this.sucessRequest = sucessRequest;
	}

	public double getSort_CircuitRequest() {
		return sort_CircuitRequest;
	}

	public void setSort_CircuitRequest(double sort_CircuitRequest) {
		this.sort_CircuitRequest = sort_CircuitRequest;
	}

	public double getBadRequest() {
		return badRequest;
	}

	public void setBadRequest(double badRequest) {
		this.badRequest = badRequest;
	}

	public double getTimeOutRequest() {
		return timeOutRequest;
	}

	public void setTimeOutRequest(double timeOutRequest) {
		this.timeOutRequest = timeOutRequest;
	}

	public double getThreadPoolRejectedRequest() {
		return threadPoolRejectedRequest;
	}

	public void setThreadPoolRejectedRequest(double d) {
		this.threadPoolRejectedRequest = d;
	}

	public double getCountFailure() {
		return countFailure;
	}

	public void setCountFailure(double countfailure) {
		this.countFailure = countfailure;
	}	
	
	/**
	 * Counts timeouts, thread pool rejections and failures, but not bad requests or short
	 * circuits. Example: 2 timeouts, 1 rejection and 1 failure with requestCount 8 give 4 * 100 /
	 * 8 = 50.0; a requestCount of 0 or less returns 0.0 without dividing.
	 */
	public double getErrorPercentage() {
		double errorCount = timeOutRequest + threadPoolRejectedRequest + countFailure; 
		double result = 0.0; 
		double requestCount = getRequestCount();
 		
		if(requestCount > 0)
			result = (errorCount*100) / requestCount; 
 		
		return result;
	}
	
	public double getMean() {
		return mean;
	}
	public void setMean(double d) {
		this.mean = d;
	}
	public double getPercentile_90th() {
		return Percentile_90th;
	}
	public void setPercentile_90th(double d) {
		this.Percentile_90th = d;
	}
	public double getPercentile_99th() {
		return Percentile_99th;
	}
	public void setPercentile_99th(double d) {
		this.Percentile_99th = d;
	}
	public double getPercentile_99_5th() {
		return Percentile_99_5th;
	}
	public void setPercentile_99_5th(double d) {
		this.Percentile_99_5th = d;
	}	

	/**
	 * Returns the raw text despite the "is" prefix; getCircuitBreakStatus gives the numeric form.
	 */
	public String isCircuitBreakStatus() {
		return circuitBreakStatus;
	}

	public void setCircuitBreakStatus(String circuitBreakStatus) {
		this.circuitBreakStatus = circuitBreakStatus;
	}	
	
	/**
	 * Exact, case-sensitive match, so "TRUE" or " true" gives 0.
	 */
	public int getCircuitBreakStatus() {
		return "true".equals(circuitBreakStatus) ? 1: 0;
	}

	@Override
	public String toString() {
		// Shows the circuit breaker as 0 or 1 and leaves out threadPool and the error percentage.
		return "  HystrixCommandModel [sucessRequest=" + sucessRequest
		        + ", sort_CircuitRequest=" + sort_CircuitRequest
		        + ", badRequest=" + badRequest
		        + ", timeOutRequest=" + timeOutRequest
		        + ", threadPoolRejectedRequest=" + threadPoolRejectedRequest
		        + ", countFailure=" + countFailure
						+ ", mean=" + mean
						+ ", Percentile_90th=" + Percentile_90th
						+ ", Percentile_99th=" + Percentile_99th
						+ ", Percentile_99_5th=" + Percentile_99_5th
		        + ", circuitBreakStatus=" + getCircuitBreakStatus() + ", Request Count = " + requestCount + "]";
	}

	@Override
	public String printResult() {
			
		// Writes 13 values: requestCount, the six counters, the derived error percentage, mean,
		// the three percentiles and the flag. threadPool is not written, and the flag is appended
		// as a plain int without fmtDouble.
		return Utils.fmtDouble(requestCount) + separator + Utils.fmtDouble(sucessRequest) + separator + Utils.fmtDouble(sort_CircuitRequest) + separator + Utils.fmtDouble(badRequest) + separator + Utils.fmtDouble(timeOutRequest) + separator + Utils.fmtDouble(threadPoolRejectedRequest) + separator + Utils.fmtDouble(countFailure) + separator + Utils.fmtDouble(getErrorPercentage()) + separator + Utils.fmtDouble(mean) + separator + Utils.fmtDouble(Percentile_90th) + separator + Utils.fmtDouble(Percentile_99th) + separator + Utils.fmtDouble(Percentile_99_5th) + separator + getCircuitBreakStatus() ;	    
	}
}
