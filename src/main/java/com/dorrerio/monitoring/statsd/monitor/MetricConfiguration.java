/*
 * Holds one parsed metric entry: its name, the JSON key, a numeric default and a data type, all
 * filled by StatsdConfigParser.
 */
package com.dorrerio.monitoring.statsd.monitor;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

class MetricConfiguration {
	private String metricName;
	private String key;
	/**
	 * Stays NaN unless defVal is present in the JSON.
	 */
	private double defaultValue = Double.NaN;
	/**
	 * Null when dataType is absent or is not one of the four names the parser recognises.
	 */
	private Datatype dataType;

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getMetricElement() {
		return key;
	}

	public void setMetricElement(String key) {
		this.key = key;
	}

	public double getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(double defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Datatype getDataType() {
		return dataType;
	}

	public void setDataType(Datatype dataType) {
		this.dataType = dataType;
	}
	
	@Override
	public String toString() {
		return "MetricConfiguration [metricName=" + metricName + ", key=" + key + ", defaultValue=" + defaultValue
				+ ", dataType=" + dataType + "]";
	}
}
