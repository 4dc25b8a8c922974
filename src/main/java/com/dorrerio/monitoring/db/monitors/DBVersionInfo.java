/*
 * Holds one version-specific query entry: a version range, the query text, a replaceBy value, an
 * optional first-time query and several flags. It is plain storage with no logic.
 */
package com.dorrerio.monitoring.db.monitors;

public class DBVersionInfo {

	/**
	 * Versions are kept as text with the default "0". No comparison happens here, so any parsing
	 * of minVer and maxVer belongs to the caller.
	 */
	private String minVer = "0";
	private String maxVer = "0";
	private String query = null;
	/**
	 * Defaults to an empty string rather than null, so a caller can use it without a null check.
	 */
	private String replaceBy = "";
	/**
	 * executeOnce and executeEveryTime are separate flags, both false by default; nothing here
	 * prevents both being true.
	 */
	private boolean executeOnce = false;
	private boolean executeEveryTime = false;
	private String firstTimeQuery = null; //this is optional don't consider it as mandatory
	private boolean databaseQuery = false;
	
	public boolean isExecuteEveryTime() {
		return executeEveryTime;
	}

	public void setExecuteEveryTime(boolean executeEveryTime) {
		this.executeEveryTime = executeEveryTime;
	}

	public boolean isExecuteOnce() {
		return executeOnce;
	}

	public void setExecuteOnce(boolean executeOnce) {
		this.executeOnce = executeOnce;
	}

	public String getReplaceBy() {
		return replaceBy;
	}

	public void setReplaceBy(String replaceBy) {
		this.replaceBy = replaceBy;
	}

	public String getMinVer() {
		return minVer;
	}

	public void setMinVer(String minVer) {
		this.minVer = minVer;
	}

	public String getMaxVer() {
		return maxVer;
	}

	public void setMaxVer(String maxVer) {
		this.maxVer = maxVer;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getFirstTimeQuery() {
		return firstTimeQuery;
	}

	public void setFirstTimeQuery(String firstTimeQuery) {
		this.firstTimeQuery = firstTimeQuery;
	}

	public boolean isDatabaseQuery() {
		return databaseQuery;
	}

	public void setDatabaseQuery(boolean databaseQuery) {
		this.databaseQuery = databaseQuery;
	}

	/**
	 * Lists every field, including null for an unset query or firstTimeQuery.
	 */
	@Override
	public String toString() {
		return "DBVersionInfo [minVer=" + minVer + ", maxVer=" + maxVer + ", query=" + query + ", replaceBy="
				+ replaceBy + ", executeOnce=" + executeOnce + ", executeEveryTime=" + executeEveryTime
				+ ", firstTimeQuery=" + firstTimeQuery + ", databaseQuery=" + databaseQuery + "]";
	}
}
