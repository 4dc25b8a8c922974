/*
 * Holds the settings for one configured metric: its graph name and id, its CloudWatch metric name,
 * scale factors, mode flag and statistic type. AmazonCloudwatchDataReader counts the entries whose
 * metric mode is true in nanMetricCount.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

public class AmazonCloudwatchMetricsDTO {
	/**
	 * graph name(for compatible)
	 */
	private String graphName;

	/**
	 * graph ID
	 */
	private int graphID;
	
	/**
	 * metric Name
	 */
	private String metricName;
	
	/**
	 * to get multiple by value
	 */
	private int multiplyBy = 1;
	
	/**
	 * to get divide by value
	 */
	private int divideBy = 1;
	
	/**
	 * to get mode
	 */
	private boolean metricMode = true;
	
	/**
	 * to get statistic type
	 */
	private String statisticType = "Average";
	
	/**
	 * getter setter methods
	 */
	public String getGraphName() {
		return graphName;
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public int getGraphID() {
		return graphID;
	}


	public void setGraphID(int graphID) {
		this.graphID = graphID;
	}


	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	/**
	 * Defaults to 1, so an unset factor leaves the value unscaled.
	 */
	public int getMultiplyBy() {
		return multiplyBy;
	}

	public void setMultiplyBy(int multiplyBy) {
		this.multiplyBy = multiplyBy;
	}

	/**
	 * Also defaults to 1; it is an int, so fractional divisors cannot be held.
	 */
	public int getDivideBy() {
		return divideBy;
	}

	public void setDivideBy(int divideBy) {
		this.divideBy = divideBy;
	}

	/**
	 * Defaults to true; the reader's nanMetricCount counts each entry that returns true here.
	 */
	public boolean isMetricMode() {
		return metricMode;
	}

	public void setMetricMode(boolean metricMode) {
		this.metricMode = metricMode;
	}

	/**
	 * Defaults to "Average". getDatapointValue matches this name case-insensitively, and a name it
	 * does not know yields NaN there.
	 */
	public String getStatisticType() {
		return statisticType;
	}

	public void setStatisticType(String statisticType) {
		this.statisticType = statisticType;
	}
	
	@Override
	public String toString() {
		return "AmazonCloudwatchMetricsDTO [graphName=" + graphName + ", graphID=" + graphID + ", metricName=" + metricName + ", multiplyBy=" + multiplyBy + ", divideBy=" + divideBy + ", metricMode=" + metricMode + ", statisticType=" + statisticType + "]";
	}
	
}
