/*
 * Top-level configuration that Gson fills from JSON: a list of vector sources, a list of metric
 * definitions and a string map of connection settings.
 */
package com.dorrerio.monitoring.consul;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsulConfiguration {

	/**
	 * These field names are the JSON keys Gson reads, spelled like CONF_VECTOR, CONF_METRICS and
	 * CONF_CON_API; a key that is absent leaves its field null.
	 */
	private ArrayList<ConsulSource> Vector = null;
	private ArrayList<ConsulMetricMetaData> Metrics = null;

	private HashMap<String, String> connectionAPI = null;
	
	public ConsulConfiguration() {
	}

	public ArrayList<ConsulSource> getVector() {
		return Vector;
	}

	public void setVector(ArrayList<ConsulSource> vector) {
		this.Vector = vector;
	}

	public ArrayList<ConsulMetricMetaData> getMetrics() {
		return Metrics;
	}

	public void setMetrics(ArrayList<ConsulMetricMetaData> metrics) {
		this.Metrics = metrics;
	}

	public HashMap<String, String> getConnectionAPI() {
		return connectionAPI;
	}

	public void setConnectionAPI(HashMap<String, String> connectionAPI) {
		this.connectionAPI = connectionAPI;
	}

	@Override
	public String toString() {
		return "ConsulConfiguration [Vector=" + Vector + ", Metrics=" + Metrics + ", connectionAPI=" + connectionAPI
				+ "]";
	}

}
