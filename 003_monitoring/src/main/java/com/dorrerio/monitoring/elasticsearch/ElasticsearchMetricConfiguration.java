/*
 * Holds the settings of one configured graph: the response field to request, whether it is
 * enabled, scaling factors, units, keyword replacements and a graph type. The parser reads metric
 * and metricMode: only enabled entries add their metric to the request's header list and count
 * toward the metric total sent with delete-vector checks. The other fields are plain holders read
 * elsewhere.
 */
package com.dorrerio.monitoring.elasticsearch;

import java.util.LinkedHashMap;

public class ElasticsearchMetricConfiguration 
{
	private String metricURL;
	private int id ;
	private String graphName ;
	private String metric ;
	private boolean metricMode;
	/**
	 * Both factors default to 1, the neutral value for multiplying and dividing.
	 */
	private int multiplyBy = 1;
	private int divideBy = 1;
	/**
	 * Several source units are allowed but only one target unit.
	 */
	private String[] unitFrom;
	private String unitTo;
	private int countWithMetricId ;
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

	/**
	 * Stays null until set; LinkedHashMap keeps keywords in insertion order.
	 */
	private LinkedHashMap<String, String> replaceKeywordsMap = null;
	/** @return the unitFrom */
	public String[] getUnitFrom() {
		return unitFrom;
	}
	/** @param unitFrom the unitFrom to set */
	public void setUnitFrom(String[] unitFrom) {
		this.unitFrom = unitFrom;
	}
	/** @return the unitTo */
	public String getUnitTo() {
		return unitTo;
	}
	/** @param unitTo the unitTo to set */
	public void setUnitTo(String unitTo) {
		this.unitTo = unitTo;
	}
	
	public LinkedHashMap<String, String> getReplaceKeywordsMap() {
		return replaceKeywordsMap;
	}
	public void setReplaceKeywordsMap(LinkedHashMap<String, String> replaceKeywordsMap) {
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
	/**
	 * When false, the parser leaves this graph's metric out of the URL and logs it as disabled.
	 */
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
	 * Leaves out unitFrom, unitTo, countWithMetricId and graphType.
	 */
	@Override
	public String toString() {
		return "ElasticsearchMetricConfiguration [metricURL=" + metricURL + ", id=" + id + ", graphName=" + graphName + ", metric=" + metric + ", metricMode=" + metricMode + ", multiplyBy=" + multiplyBy + ", divideBy=" + divideBy
		    + ", replaceKeywordsMap=" + replaceKeywordsMap + "]";
	}
}
