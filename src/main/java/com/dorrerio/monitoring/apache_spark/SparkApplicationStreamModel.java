/*
 * Accumulates thirteen streaming statistics for one application key, all starting at zero.
 * SparkAppStreamDataReader reads each value through its getter, adds the newly parsed value and
 * writes the result back through the setter, so every field holds a running sum over the responses
 * folded in. printResult emits the values space-separated in a fixed order, and toString labels
 * each one for logging.
 */
package com.dorrerio.monitoring.apache_spark;

public class SparkApplicationStreamModel {
	
	/**
	 * A double because the reader parses it with Double.parseDouble, unlike every other field
	 * here.
	 */
	private double avgInputRate;
	/**
	 * Despite the "avg" prefix, this holds the sum of the values added by the reader across
	 * responses for the same key.
	 */
	private long avgProcessingTime;
	private long avgSchedulingDelay;
	private long avgTotalDelay;
	/**
	 * Summed like the rest, so two runs with a 1000 ms batch duration give 2000.
	 */
	private long batchDuration;
	private long numActiveBatches;
	private long numActiveReceivers;
	private long numInactiveReceivers;
	private long numProcessedRecords;
	private long numReceivedRecords;
	private long numReceivers;
	private long numRetainedCompletedBatches;
	private long numTotalCompletedBatches;

	
	/**
	 * Every total starts at zero so that the first addition stores exactly the parsed value.
	 */
	public SparkApplicationStreamModel() {
		avgInputRate = 0.0;
		avgProcessingTime = 0;
		avgSchedulingDelay = 0;
		avgTotalDelay = 0;
		batchDuration = 0;
		numActiveBatches = 0;
		numActiveReceivers = 0;
		numInactiveReceivers = 0;
		numProcessedRecords = 0;
		numReceivedRecords = 0;
		numReceivers = 0;
		numRetainedCompletedBatches = 0;
		numTotalCompletedBatches = 0;
	}


	public double getAvgInputRate() {
		return avgInputRate;
	}


	/**
	 * Stores the value as given; the reader passes the previous total plus the new value.
	 */
	public void setAvgInputRate(double avgInputRate) {
		this.avgInputRate = avgInputRate;
	}


	public long getAvgProcessingTime() {
		return avgProcessingTime;
	}


	/**
	 * Overwrites rather than adds, so any caller that wants accumulation must add to the getter's
	 * value itself.
	 */
	public void setAvgProcessingTime(long avgProcessingTime) {
		this.avgProcessingTime = avgProcessingTime;
	}


	public long getAvgSchedulingDelay() {
		return avgSchedulingDelay;
	}


	public void setAvgSchedulingDelay(long avgSchedulingDelay) {
		this.avgSchedulingDelay = avgSchedulingDelay;
	}


	public long getAvgTotalDelay() {
		return avgTotalDelay;
	}


	public void setAvgTotalDelay(long avgTotalDelay) {
		this.avgTotalDelay = avgTotalDelay;
	}


	public long getBatchDuration() {
		return batchDuration;
	}


	public void setBatchDuration(long batchDuration) {
		this.batchDuration = batchDuration;
	}


	public long getNumActiveBatches() {
		return numActiveBatches;
	}


	public void setNumActiveBatches(long numActiveBatches) {
		this.numActiveBatches = numActiveBatches;
	}


	public long getNumActiveReceivers() {
		return numActiveReceivers;
	}


	public void setNumActiveReceivers(long numActiveReceivers) {
		this.numActiveReceivers = numActiveReceivers;
	}


	public long getNumInactiveReceivers() {
		return numInactiveReceivers;
	}


	public void setNumInactiveReceivers(long numInactiveReceivers) {
		this.numInactiveReceivers = numInactiveReceivers;
	}


	public long getNumProcessedRecords() {
		return numProcessedRecords;
	}


	public void setNumProcessedRecords(long numProcessedRecords) {
		this.numProcessedRecords = numProcessedRecords;
	}


	public long getNumReceivedRecords() {
		return numReceivedRecords;
	}


	public void setNumReceivedRecords(long numReceivedRecords) {
		this.numReceivedRecords = numReceivedRecords;
	}


	public long getNumReceivers() {
		return numReceivers;
	}


	public void setNumReceivers(long numReceivers) {
		this.numReceivers = numReceivers;
	}


	public long getNumRetainedCompletedBatches() {
		return numRetainedCompletedBatches;
	}


	public void setNumRetainedCompletedBatches(long numRetainedCompletedBatches) {
		this.numRetainedCompletedBatches = numRetainedCompletedBatches;
	}


	public long getNumTotalCompletedBatches() {
		return numTotalCompletedBatches;
	}


	/**
	 * Like the other setters, this replaces the stored total.
	 */
	public void setNumTotalCompletedBatches(long numTotalCompletedBatches) {
		this.numTotalCompletedBatches = numTotalCompletedBatches;
	}


	/**
	 * Labels every field by name for logs, while printResult gives bare values by position.
	 */
	@Override
	public String toString() {
		return "SparkApplicationStreamModel [avgInputRate=" + avgInputRate + ", avgProcessingTime=" + avgProcessingTime
				+ ", avgSchedulingDelay=" + avgSchedulingDelay + ", avgTotalDelay=" + avgTotalDelay + ", batchDuration="
				+ batchDuration + ", numActiveBatches=" + numActiveBatches + ", numActiveReceivers="
				+ numActiveReceivers + ", numInactiveReceivers=" + numInactiveReceivers + ", numProcessedRecords="
				+ numProcessedRecords + ", numReceivedRecords=" + numReceivedRecords + ", numReceivers=" + numReceivers
				+ ", numRetainedCompletedBatches=" + numRetainedCompletedBatches + ", numTotalCompletedBatches="
				+ numTotalCompletedBatches + "]";
	}


	/**
	 * Output order is fixed and positional: thirteen values and twelve spaces, with avgInputRate
	 * printed in double form. A fresh model prints "0.0 0 0 0 0 0 0 0 0 0 0 0 0".
	 */
	public String printResult() {
		StringBuilder sb = new StringBuilder("");
		sb.append(avgInputRate)
		.append(" ").append(avgProcessingTime)
		.append(" ").append(avgSchedulingDelay)
		.append(" ").append(avgTotalDelay)
		.append(" ").append(batchDuration)
		.append(" ").append(numActiveBatches)
		.append(" ").append(numActiveReceivers)
		.append(" ").append(numInactiveReceivers)
		.append(" ").append(numProcessedRecords)
		.append(" ").append(numReceivedRecords)
		.append(" ").append(numReceivers)
		.append(" ").append(numRetainedCompletedBatches)
		.append(" ").append(numTotalCompletedBatches);
		return sb.toString();
	}
}
