/*
 * Holds one set of BigQuery storage figures (stored bytes, table count, uploaded bytes, uploaded
 * rows) for a single vector and renders them as one space-separated line. Callers feed values in
 * through setMetricValue, which routes each counter name to its field, and then read printResult.
 * The vector name changes both steps. Only the "AllTables" vector accepts a table count, and a
 * model with no vector name counts itself as one table. For "AllTables", printResult prefers
 * totals from the map given to the constructor over the stored fields.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

public class GCPBigQueryDatasetModel implements GCPModel {
	private double stored_bytes;
	private double table_count;
	private double uploaded_bytes;
	private double uploaded_row_count;
	private String metricsName;
	private double KB = 1024.0;
	private String vecName;
	private HashMap<String, Double> all_table_map;
	/**
	 * The map is stored by reference, not copied, so entries the caller puts in later still reach
	 * printResult.
	 */
	public GCPBigQueryDatasetModel(HashMap<String, Double> all_table_map2) {
		this.all_table_map = all_table_map2;
	}

	public String getVecName() {
		return vecName;
	}

	public void setVecName(String vecName) {
		this.vecName = vecName;
	}

	public double getUploaded_row_count() {
		return uploaded_row_count;
	}

	public void setUploaded_row_count(double uploaded_row_count) {
		this.uploaded_row_count = uploaded_row_count;
	}

	public double getStored_bytes() {
		return stored_bytes;
	}

	public void setStored_bytes(double stored_bytes) {
		this.stored_bytes = stored_bytes;
	}

	public double getTable_count() {
		return table_count;
	}

	public void setTable_count(double table_count) {
		this.table_count = table_count;
	}

	public double getUploaded_bytes() {
		return uploaded_bytes;
	}

	public void setUploaded_bytes(double uploaded_bytes) {
		this.uploaded_bytes = uploaded_bytes;
	}

	@Override
	public String getMetricsName() {
		return metricsName;
	}

	@Override
	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}

	@Override
	public String printResult() {
		StringBuffer result = new StringBuffer();
		// For the "AllTables" vector, each byte and row value comes from the map when its key
		// holds a non-null value and from the field otherwise, while table_count always comes from
		// the field; e.g. map {stored_bytes=500} with an uploaded_bytes field of 20 prints the
		// formatted 500 first and 20 third.
		if(vecName != null && vecName.equals("AllTables") && all_table_map != null) {
			if(all_table_map.get("stored_bytes") != null) {
				result.append(Utils.fmtDouble(all_table_map.get("stored_bytes")) + " ");
			} else {
				result.append(Utils.fmtDouble(stored_bytes) + " ");
			}
			result.append(Utils.fmtDouble(table_count) + " ");
			if(all_table_map.get("uploaded_bytes") != null) {
				result.append(Utils.fmtDouble(all_table_map.get("uploaded_bytes")) + " ");
			} else {
				result.append(Utils.fmtDouble(uploaded_bytes) + " ");
			}
			if(all_table_map.get("uploaded_row_count") != null) {
				result.append(Utils.fmtDouble(all_table_map.get("uploaded_row_count")));
			} else {
				result.append(Utils.fmtDouble(uploaded_row_count));
			}
		} else {
			result.append(Utils.fmtDouble(stored_bytes) + " ");
			result.append(Utils.fmtDouble(table_count) + " ");
			result.append(Utils.fmtDouble(uploaded_bytes) + " ");
			result.append(Utils.fmtDouble(uploaded_row_count));
		}
		return result.toString();
	}
	@Override
	public String toString() {
		return "GCPBigQueryDatasetModel [stored_bytes=" + stored_bytes + ", table_count=" + table_count
				+ ", uploaded_bytes=" + uploaded_bytes + ", uploaded_row_count=" + uploaded_row_count + "]";
	}

	@Override
	public void setMetricValue(String counter, double value, String aligner) {
		if (counter == null)
			return;
		/** Number Of table in bigQuery */
		if (counter.equals("table_count") && getVecName() != null && getVecName().equals("AllTables")) {
			setTable_count(value);
		} /**
		 * Total stored bytes of data on a table
		 */
		else if (counter.equals("stored_bytes")) {
			setStored_bytes(value);
			// With no vector name the model stands for a single table, so any storage or upload
			// sample also sets table_count to 1.
			if (getVecName() == null)
				setTable_count(1);
		}/**
		 * Total uploaded bytes of data on a table
		 */
		else if (counter.equals("uploaded_bytes")) {
			setUploaded_bytes(value);
			if (getVecName() == null)
				setTable_count(1);
		}/**
		 * Number Of Uploaded Rows on a table
		 */
		else if (counter.equals("uploaded_row_count")) {
			setUploaded_row_count(value);
			if (getVecName() == null)
				setTable_count(1);
		}
		
	}

	
}
