/*
 * Mutable settings for Prometheus polling: URL parts, vector naming and separators, interval,
 * timeouts, retry and persistence limits, thread count, filters, and the source of the metric
 * JSON. PrometheusConfigFileParser reads exporterType, monConfig and metricConfigFilePath from it
 * and writes middleURL back. setFilters converts filter strings into PrometheusFilterModel objects
 * and keeps only those that accept their string. Most fields carry defaults, so the getters return
 * usable values before any setter runs, except the string fields and lists that start as null.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;

import monitor.common.CmonLog;

public class PrometheusConfiguration {
	private String baseRequestURL = null;
	private String vectorPrefix = null;
	private String exporterType, vectorSeperator;
	/**
	 * Only maxVecPersistCount has an initializer here; maxRetryCount starts at Java's default of
	 * 0.
	 */
	private int maxRetryCount, maxVecPersistCount = 5;
	private long interval = 10000;
	private int maxResponseGetTime = 10;
	private int threadCount = 0;
	/**
	 * The default -1 matches neither POSITIVE_FILTER (1) nor NEGATIVE_FILTER (0).
	 */
	private byte FilterType = -1;
	private boolean showDisabledGraph = true;
	private int discardGraphThresholdValue = 200;
	private boolean isDiscardGarbageValue = true;
	private boolean isEnableLogDumpJSON = false;
	/**
	 * Null until setFilters runs.
	 */
	private ArrayList<PrometheusFilterModel> filterList = null;
	public static byte POSITIVE_FILTER = 1;
	public static byte NEGATIVE_FILTER = 0;
	private String metricConfigFilePath = null;
	private String configMetric = "container_last_seen";
	private int excludeNumOfChar = 10;
	private byte prometheusVersion = 2;
	/**
	 * Default middle URL; the parser replaces it when the exporter section has url.middle_url.
	 */
	private String middleURL ="/api/v1/query?query=";
	private String vectorReplaceSymbols = " ";
	private ArrayList<String> positiveFilterList=null;
	private ArrayList<String>negativeFilterList=null;
	/**
	 * Raw JSON text for the metric configuration. When non-null, the parser reads it instead of
	 * the file at metricConfigFilePath.
	 */
	private String monConfig;

	public String getMiddleURL() {
		return middleURL;
	}
	public void setMiddleURL(String middleURL) {
		this.middleURL = middleURL;
	}
	public byte getPrometheusVersion() {
		return prometheusVersion;
	}
	public void setPrometheusVersion(byte prometheusVersion) {
		this.prometheusVersion = prometheusVersion;
	}
	public int getExcludeNumOfChar() {
		return excludeNumOfChar;
	}
	public void setExcludeNumOfChar(int excludeNumOfChar) {
		this.excludeNumOfChar = excludeNumOfChar;
	}
	public String getConfigMetric() {
		return configMetric;
	}
	public void setConfigMetric(String configMetric) {
		this.configMetric = configMetric;
	}
	public void setMetricConfigFilePath(String metricConfigFilePath) {
		this.metricConfigFilePath = metricConfigFilePath;
	}
	public String getMetricConfigFilePath(){
		return this.metricConfigFilePath;
	}
	public byte getFilterType() {
		return FilterType;
	}

	public void setFilterType(byte filterType) {
		FilterType = filterType;
	}

	public ArrayList<PrometheusFilterModel> getFilterList() {
		return filterList;
	}	

	/**
	 * Replaces filterList with a fresh list on each call. A filter string is kept only when
	 * PrometheusFilterModel.addVectorList accepts it. A null list throws NullPointerException in
	 * the for-each loop.
	 */
	public boolean setFilters(ArrayList<String> listOfFilter, CmonLog cmonLog){
		filterList = new ArrayList<PrometheusFilterModel>();
		for(String filter : listOfFilter){
			PrometheusFilterModel pfm = new PrometheusFilterModel(cmonLog);
			if(pfm.addVectorList(filter)){
				filterList.add(pfm);
			}
		}
		return false;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getVectorPrefix() {
		return vectorPrefix;
	}

	public void setVectorPrefix(String vectorPrefix) {
		this.vectorPrefix = vectorPrefix;
	}

	public String getVectorSeperator() {
		return vectorSeperator;
	}

	public void setVectorSeperator(String vectorSeperator) {
		this.vectorSeperator = vectorSeperator;
	}

	public String getBaseRequestURL() {
		return baseRequestURL;
	}

	public void setBaseRequestURL(String baseRequestURL) {
		this.baseRequestURL = baseRequestURL;
	}

	public int getMaxVecPersistCount() {
		return maxVecPersistCount;
	}

	public void setMaxVecPersistCount(int maxVecPersistCount) {
		this.maxVecPersistCount = maxVecPersistCount;
	}

	public String getExporterType() {
		return exporterType;
	}

	public void setExporterType(String exporterType) {
		this.exporterType = exporterType;
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public boolean getShowDisabledGraph() {
		return showDisabledGraph;
	}

	public void setShowDisabledGraph(boolean showDisabledGraph) {
		this.showDisabledGraph = showDisabledGraph;
	}

	public int getMaxResponseGetTime() {
		return maxResponseGetTime;
	}

	public void setMaxResponseGetTime(int maxResponseGetTime) {
		this.maxResponseGetTime = maxResponseGetTime;
	}

	public int getDiscardGraphThresholdValue() {
		return discardGraphThresholdValue;
	}

	public void setDiscardGraphThresholdValue(int discardGraphThresholdValue) {
		this.discardGraphThresholdValue = discardGraphThresholdValue;
	}

	public boolean isDiscardGarbageValue() {
		return isDiscardGarbageValue;
	}

	public void setDiscardGarbageValue(boolean isDiscardGarbageValue) {
		this.isDiscardGarbageValue = isDiscardGarbageValue;
	}

	public boolean isEnableLogDumpJSON() {
		return isEnableLogDumpJSON;
	}

	public void setEnableLogDumpJSON(boolean isEnableLogDumpJSON) {
		this.isEnableLogDumpJSON = isEnableLogDumpJSON;
	}

	public String getVectorReplaceSymbols() {
		return vectorReplaceSymbols;
	}

	public void setVectorReplaceSymbols(String vectorReplaceSymbols) {
		this.vectorReplaceSymbols = vectorReplaceSymbols;
	}

	public ArrayList<String> getPositiveFilterList() {
		return positiveFilterList;
	}
	public void setPositiveFilterList(ArrayList<String> positiveFilterList) {
		this.positiveFilterList = positiveFilterList;
	}
	public ArrayList<String> getNegativeFilterList() {
		return negativeFilterList;
	}
	public void setNegativeFilterList(ArrayList<String> negativeFilterList) {
		this.negativeFilterList = negativeFilterList;
	}
	public String getMonConfig() {
		return monConfig;
	}
	public void setMonConfig(String config) {
		this.monConfig = config;
	}

	

	/**
	 * Lists every instance field except monConfig.
	 */
	@Override
	public String toString() {
		return "PrometheusConfiguration [baseRequestURL=" + baseRequestURL + ", vectorPrefix=" + vectorPrefix
				+ ", exporterType=" + exporterType + ", maxRetryCount=" + maxRetryCount + ", maxVecPersistCount="
				+ maxVecPersistCount + ", vectorSeperator=" + vectorSeperator + ", interval=" + interval
				+ ", maxResponseGetTime=" + maxResponseGetTime + ", threadCount=" + threadCount + ", FilterType="
				+ FilterType + ", showDisabledGraph=" + showDisabledGraph + ", discardGraphThresholdValue="
				+ discardGraphThresholdValue + ", isDiscardGarbageValue=" + isDiscardGarbageValue
				+ ", isEnableLogDumpJSON=" + isEnableLogDumpJSON + ", filterList=" + filterList
				+ ", metricConfigFilePath=" + metricConfigFilePath + ", configMetric=" + configMetric
				+ ", excludeNumOfChar=" + excludeNumOfChar + ", prometheusVersion=" + prometheusVersion + ", middleURL="
				+ middleURL + ", vectorReplaceSymbols=" + vectorReplaceSymbols + ", positiveFilterList="
				+ positiveFilterList + ", negativeFilterList=" + negativeFilterList + "]";
	}
	
	
}
