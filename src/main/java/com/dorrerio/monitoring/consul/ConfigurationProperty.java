/*
 * Holds Consul monitor connection settings as plain get/set pairs, with a retry limit that starts
 * at 60 unless set.
 */
package com.dorrerio.monitoring.consul;

public class ConfigurationProperty {

	private int maxRetryCount;
	private String statsType;
	private String vecPrefix;
	private String urlPath;
	private String proxyURL;
	private String leaderHost;

	public ConfigurationProperty() {
		// Only maxRetryCount gets a default; every String field stays null until its setter runs.
		maxRetryCount = 60;
	}
	
	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public String getStatsType() {
		return statsType;
	}

	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}

	public String getVecPrefix() {
		return vecPrefix;
	}

	public void setVecPrefix(String vecPrefix) {
		this.vecPrefix = vecPrefix;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getProxyURL() {
		return proxyURL;
	}

	public void setProxyURL(String proxyURL) {
		this.proxyURL = proxyURL;
	}

	public String getLeaderHost() {
		return leaderHost;
	}

	public void setLeaderHost(String leaderHost) {
		this.leaderHost = leaderHost;
	}

	@Override
	public String toString() {
		// Lists all six fields on one line; unset String fields print as the word null.
		return "ConfigurationProperty [ maxRetryCount = " + maxRetryCount + ", statsType = " + statsType
				+ ", vecPrefix = " + vecPrefix + ", urlPath = " + urlPath + ", proxyURL = " + proxyURL
				+ ", leaderHost = " + leaderHost + "]";
	}

}
