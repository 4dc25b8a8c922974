/*
 * Holds the settings for one metric, with getters and setters and no logic. The parser reads its
 * metric name and enabled flag to build the request URL and to count enabled metrics.
 */
package com.dorrerio.monitoring.elasticsearch;

import java.util.Map;

public class ElasticsearchMetricConfiguration {
	private String metricURL;
	private int id;
	private String graphName;
	private String metric;
	/**
	 * Metrics are enabled by default. A disabled one is left out of the request URL and out of the
	 * metric count.
	 */
	private boolean metricMode = true;
	/**
	 * Both scale factors default to 1, so an unconfigured metric keeps its value unchanged.
	 */
	private int multiplyBy = 1;
	private int divideBy = 1;
	private String unitFrom[];
	private String unitTo;
	private int countWithMetricId;
	private String graphType;
	public String getGraphType() {
    return graphType;
  }

  public void setGraphType(String graphType) {
    this.graphType = graphType;
  }

  public int getCountWithMetricId() {
    return countWithMetricId;
  }

  public void setCountWithMetricId(int countWithMetricId) {
    this.countWithMetricId = countWithMetricId;
  }

  private Map<String, String> replaceKeywordsMap = null;
	
	
	public String[] getUnitFrom() {
		return unitFrom;
	}

	public void setUnitFrom(String[] unitFrom) {
		this.unitFrom = unitFrom;
	}

	public String getUnitTo() {
		return unitTo;
	}

	public void setUnitTo(String unitTo) {
		this.unitTo = unitTo;
	}

	public Map<String, String> getReplaceKeywordsMap() {
		return replaceKeywordsMap;
	}

	public void setReplaceKeywordsMap(Map<String, String> replaceKeywordsMap) {
		this.replaceKeywordsMap = replaceKeywordsMap;
	}

	public String getMetricURL() {
		return metricURL;
	}

	public void setMetricURL(String metricURL) {
		this.metricURL = metricURL;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGraphName() {
		return graphName;
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public String getMetric() {
		return metric;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public boolean isMetricMode() {
		return metricMode;
	}

	public void setMetricMode(boolean metricMode) {
		this.metricMode = metricMode;
	}

	public int getMultiplyBy() {
		return multiplyBy;
	}

	public void setMultiplyBy(int multiplyBy) {
		this.multiplyBy = multiplyBy;
	}

	public int getDivideBy() {
		return divideBy;
	}

	public void setDivideBy(int divideBy) {
		this.divideBy = divideBy;
	}

	/**
	 * Leaves out unitFrom, unitTo, countWithMetricId and graphType, so those do not appear in
	 * logged text.
	 */
	@Override
	public String toString() {
		return "ElasticsearchMetricConfiguration [metricURL=" + metricURL + ", id=" + id + ", graphName=" + graphName + ", metric=" + metric
				+ ", metricMode=" + metricMode + ", multiplyBy=" + multiplyBy + ", divideBy=" + divideBy + ", replaceKeywordsMap="
				+ replaceKeywordsMap + "]";
	}

}
