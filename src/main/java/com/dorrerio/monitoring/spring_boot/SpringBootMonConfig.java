/*
 * Holds the settings for one Spring Boot monitor: base URL, vector prefix and separator, stats
 * type, sampling interval, optional proxy host, port, URL and credentials, an extended-stats flag,
 * and a cm_spring_boot_monitor reference. It is a plain mutable bean with no validation, and each
 * field keeps its Java default until its setter runs.
 */
package com.dorrerio.monitoring.spring_boot;

class SpringBootMonConfig {
	private String baseURL;
	private String vecPrefix;
	private String proxyUserName;
	private String proxyPassword;
	private String statsType;
	/**
	 * Nothing here checks the range, so a zero or negative interval passes through unchanged.
	 */
	private long interval;
	private String proxyHost;
	private int proxyPort;
	private String proxyURL;
	private String strVectorSeparator;
	
	/**
	 * Stays false until setExtendedStatsReq is called.
	 */
	private boolean isExtendedStatsReq = false;
	// monitor reference
	private cm_spring_boot_monitor cm_spring_boot_monitor;
	
	public SpringBootMonConfig() {
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getVecPrefix() {
		return vecPrefix;
	}

	public void setVecPrefix(String vecPrefix) {
		this.vecPrefix = vecPrefix;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getStatsType() {
		return statsType;
	}

	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyURL() {
		return proxyURL;
	}

	public void setProxyURL(String proxyURL) {
		this.proxyURL = proxyURL;
	}

	public String getStrVectorSeparator() {
		return strVectorSeparator;
	}

	public void setStrVectorSeparator(String strVectorSeparator) {
		this.strVectorSeparator = strVectorSeparator;
	}

	/**
	 * Lists every field except proxyPassword, so the password does not appear in this text; the
	 * monitor reference is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "SpringBootMonConfig [baseURL=" + baseURL + ", vecPrefix=" + vecPrefix + ", proxyUserName=" + proxyUserName
				+ ", statsType=" + statsType + ", interval=" + interval + ", proxyHost=" + proxyHost + ", proxyPort="
				+ proxyPort + ", proxyURL=" + proxyURL + ", strVectorSeparator=" + strVectorSeparator + ", isExtendedStatsReq="
				+ isExtendedStatsReq + ", cm_spring_boot_monitor=" + cm_spring_boot_monitor + "]";
	}

	public boolean isExtendedStatsReq() {
		return isExtendedStatsReq;
	}

	public void setExtendedStatsReq(boolean isExtendedStatsReq) {
		this.isExtendedStatsReq = isExtendedStatsReq;
	}
	
	/**
	 * Stores the given reference as is, null included; getRefrenceType returns that same
	 * reference.
	 */
	public void setRefrenceType(cm_spring_boot_monitor cm_spring_boot_monitor) {
		this.cm_spring_boot_monitor = cm_spring_boot_monitor;
	}

	public cm_spring_boot_monitor getRefrenceType() {
		return cm_spring_boot_monitor;
	}
	
}
