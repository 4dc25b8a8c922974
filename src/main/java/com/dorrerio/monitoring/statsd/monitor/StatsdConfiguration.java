/*
 * Carries the result of StatsdConfigParser. That is the top-level pattern and the identifier cut
 * from it, the vector data type, the replacement text, and the vector and metric entry lists.
 * Fields missing from the JSON stay null, except vecReplaceChar, which defaults to a single space.
 */
package com.dorrerio.monitoring.statsd.monitor;

import java.util.ArrayList;

public class StatsdConfiguration 
{
	private String vecReplaceChar = " ";
	private String pattern;
	private String vectorDataType;
	private ArrayList<VectorConfiguration> vecConfigList;
	/**
	 * StatsdConfigParser does not fill this list; it stays null until setTagConfigList is called.
	 */
	private ArrayList<VectorConfiguration> tagConfigList;
	private ArrayList<MetricConfiguration> metricConfigList;
	/**
	 * Set together with pattern, as the part of the pattern before its first dot.
	 */
	private String identifier;
	
	public ArrayList<VectorConfiguration> getTagConfigList() {
		return tagConfigList;
	}

	public void setTagConfigList(ArrayList<VectorConfiguration> tagConfigList) {
		this.tagConfigList = tagConfigList;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getVecReplaceChar() {
		return vecReplaceChar;
	}

	public void setVecReplaceChar(String vecReplaceChar) {
		this.vecReplaceChar = vecReplaceChar;
	}

	public String getpattern() {
		return pattern;
	}

	public void setpattern(String pattern) {
		this.pattern = pattern;
	}

	public ArrayList<VectorConfiguration> getVecConfigList() {
		return vecConfigList;
	}

	public void setVecConfigList(ArrayList<VectorConfiguration> vecConfigList) {
		this.vecConfigList = vecConfigList;
	}

	public ArrayList<MetricConfiguration> getMetricConfigList() {
		return metricConfigList;
	}

	public void setMetricConfigList(ArrayList<MetricConfiguration> metricConfigList) {
		this.metricConfigList = metricConfigList;
	}
	
	@Override
	public String toString() {
		// Leaves out identifier, vectorDataType and tagConfigList.
		return "StatdConfiguration [vecReplaceChar=" + vecReplaceChar + ", pattern=" + pattern + ", vecConfigList="
				+ vecConfigList + ", metricConfigList=" + metricConfigList + "]";
	}

	public String getVectorDataType() {
		return vectorDataType;
	}

	public void setVectorDataType(String vectorDataType) {
		this.vectorDataType = vectorDataType;
	}
}
