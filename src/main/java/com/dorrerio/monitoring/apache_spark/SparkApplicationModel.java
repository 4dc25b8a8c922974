/*
 * Holds one application's name, the ids of the runs seen for it and their summed duration, and
 * prints the run count together with the mean duration per run.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.ArrayList;
import java.util.List;

public class SparkApplicationModel {
	
	private String applicationName;
	private List<String> appIdList;
	private long duration;
	
	public SparkApplicationModel() {
		appIdList = new ArrayList<String>();
		duration = 0;
	}
	
	public String getApplicationName() {
		return applicationName;
	}
	
	public void setApplicationName(String applicationName) {
		// The name is stored with spaces as underscores; a null name throws NullPointerException.
		this.applicationName = applicationName.replaceAll(" ", "_");
	}
	
	public List<String> getAppIdList() {
		return appIdList;
	}
	public void setAppIdList(List<String> appIdList) {
		this.appIdList = appIdList;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	

	public String printResult() {
		StringBuilder sb = new StringBuilder("");
		// Uses integer division, so 3 ids with duration 1000 print "3 333". An empty id list
		// throws ArithmeticException.
		sb.append(appIdList.size()).append(" ").append(duration/appIdList.size());
		return sb.toString();
	}
	
	/**
	 * Gives a fixed two-token placeholder of the same width as printResult.
	 */
	public String printNaN() {
		StringBuilder sb = new StringBuilder("");
		sb.append("nan nan");
		return sb.toString();
	}
	
	
}
