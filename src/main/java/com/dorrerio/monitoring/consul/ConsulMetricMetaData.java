/*
 * Describes one configured metric: the ids it writes, how its value is found and scaled, and its
 * graph details. Gson fills it from the Metrics array in ConsulConfiguration, binding each JSON
 * key to the field with the same name.
 */
package com.dorrerio.monitoring.consul;

import java.util.Arrays;

public class ConsulMetricMetaData {

	/**
	 * Id and IdAttr stay null when absent; toString uses Arrays.toString, so they print as element
	 * lists or as null.
	 */
	private int[] Id = null;
	private String[] IdAttr = null;
	private String GraphType = null;
	private String Description = null;
	private String KeyVal = null;
	/**
	 * IncrementBy stays 0 when its key is missing, since Gson leaves fields untouched for absent
	 * keys.
	 */
	private int IncrementBy;
	private String ChecksWith = null;
	/**
	 * Source holds a nested ConsulSource object read from the same JSON entry.
	 */
	private ConsulSource Source = null;
	private String MetricName = null;
	/**
	 * DivideBy and MultiplyBy start at 0.0, so an omitted factor reads back as 0.0 rather than
	 * 1.0.
	 */
	private double DivideBy = 0.0;
	private double MultiplyBy = 0.0;
	
	public ConsulMetricMetaData() {
	}

	public double getDivideBy() {
		return DivideBy;
	}

	public void setDivideBy(double divideBy) {
		this.DivideBy = divideBy;
	}
	
	public double getMultiplyBy() {
		return MultiplyBy;
	}

	public void setMultiplyBy(double multiplyBy) {
		this.MultiplyBy = multiplyBy;
	}


	public int[] getId() {
		return Id;
	}
	
	public void setId(int[] id) {
		this.Id = id;
	}
	
	public String[] getIdAttr() {
		return IdAttr;
	}

	public void setIdAttr(String[] idAttr) {
		this.IdAttr = idAttr;
	}

	public String getGraphType() {
		return GraphType;
	}

	public void setGraphType(String graphType) {
		this.GraphType = graphType;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getKeyVal() {
		return KeyVal;
	}

	public void setKeyVal(String keyVal) {
		this.KeyVal = keyVal;
	}

	public int getIncrementBy() {
		return IncrementBy;
	}

	public void setIncrementBy(int incrementBy) {
		this.IncrementBy = incrementBy;
	}

	public String getChecksWith() {
		return ChecksWith;
	}

	public void setChecksWith(String checksWith) {
		this.ChecksWith = checksWith;
	}


	public ConsulSource getSource() {
		return Source;
	}

	public void setSource(ConsulSource source) {
		this.Source = source;
	}
	
	public String getMetricName() {
		return MetricName;
	}

	public void setMetricName(String metricName) {
		this.MetricName = metricName;
	}

	@Override
	public String toString() {
		return "ConsulMetricMetaData [Id=" + Arrays.toString(Id) + ", IdAttr=" + Arrays.toString(IdAttr) + ", GraphType=" + GraphType
				+ ", Description=" + Description + ", KeyVal=" + KeyVal + ", IncrementBy=" + IncrementBy
				+ ", ChecksWith=" + ChecksWith + ", Source=" + Source + ", MetricName=" + MetricName + ", divideBy=" + DivideBy
				+ ", multiplyBy=" + MultiplyBy + "]";
	}
	
}
