/*
 * Holds project-wide BigQuery query figures for one vector and renders them as a single line of
 * ten space-separated numbers. setMetricValue routes each counter name to its field. For
 * execution_times it also uses the aligner to choose between the sum and the 5th, 50th, 95th and
 * 99th percentiles. printResult then writes the fields in a fixed order that does not follow their
 * declaration order.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPBigQueryGlobalModel implements GCPModel {

	private double count;
	private double execution_times;
	private double scanned_bytes;
	private double scanned_bytes_billed;
	private double allocated_for_project;
	private double total_available;
	private String metricsName;
	/**
	 * The four percentile fields are only filled by execution_times samples with the matching
	 * ALIGN_PERCENTILE aligner; otherwise they stay 0.
	 */
	private double executionTime_5th_percentile;
	private double executionTime_50th_percentile;
	private double executionTime_95th_percentile;
	private double executionTime_99th_percentile;
	private double KB = 1024;
	private double SEC = 1000;


	@Override
	public String getMetricsName() {
		return metricsName;
	}

	@Override
	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}

	public double getExecutionTime_5th_percentile() {
		return executionTime_5th_percentile;
	}

	public void setExecutionTime_5th_percentile(double executionTime_5th_percentile) {
		this.executionTime_5th_percentile = executionTime_5th_percentile;
	}

	public double getExecutionTime_50th_percentile() {
		return executionTime_50th_percentile;
	}

	public void setExecutionTime_50th_percentile(double executionTime_50th_percentile) {
		this.executionTime_50th_percentile = executionTime_50th_percentile;
	}

	public double getExecutionTime_95th_percentile() {
		return executionTime_95th_percentile;
	}

	public void setExecutionTime_95th_percentile(double executionTime_95th_percentile) {
		this.executionTime_95th_percentile = executionTime_95th_percentile;
	}

	public double getExecutionTime_99th_percentile() {
		return executionTime_99th_percentile;
	}

	public void setExecutionTime_99th_percentile(double executionTime_99th_percentile) {
		this.executionTime_99th_percentile = executionTime_99th_percentile;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public double getExecution_times() {
		return execution_times;
	}

	public void setExecution_times(double execution_times) {
		this.execution_times = execution_times;
	}

	public double getScanned_bytes() {
		return scanned_bytes;
	}

	public void setScanned_bytes(double scanned_bytes) {
		this.scanned_bytes = scanned_bytes;
	}

	public double getScanned_bytes_billed() {
		return scanned_bytes_billed;
	}

	public void setScanned_bytes_billed(double scanned_bytes_billed) {
		this.scanned_bytes_billed = scanned_bytes_billed;
	}

	public double getAllocated_for_project() {
		return allocated_for_project;
	}

	public void setAllocated_for_project(double allocated_for_project) {
		this.allocated_for_project = allocated_for_project;
	}

	public double getTotal_available() {
		return total_available;
	}

	public void setTotal_available(double total_available) {
		this.total_available = total_available;
	}


	@Override
	public String printResult() {
		// Values are positional: count, scanned bytes, billed scanned bytes, allocated, total
		// available, execution time sum, then the 5th, 50th, 95th and 99th percentiles, so
		// changing the append order changes what each column means.
		StringBuffer hfmResult = new StringBuffer();
		hfmResult.append(Utils.fmtDouble(count) + " ");
		hfmResult.append(Utils.fmtDouble(scanned_bytes) + " ");
		hfmResult.append(Utils.fmtDouble(scanned_bytes_billed) + " ");
		hfmResult.append(Utils.fmtDouble(allocated_for_project) + " ");
		hfmResult.append(Utils.fmtDouble(total_available) + " ");
		hfmResult.append(Utils.fmtDouble(execution_times) + " ");
		hfmResult.append(Utils.fmtDouble(executionTime_5th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(executionTime_50th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(executionTime_95th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(executionTime_99th_percentile));
		return hfmResult.toString();
	}

	@Override
	public String toString() {
		// The percentile fields and metricsName are not included here.
		return "GCPBigQueryGlobalModel [count=" + count + ", execution_times=" + execution_times + ", scanned_bytes="
				+ scanned_bytes + ", scanned_bytes_billed=" + scanned_bytes_billed + ", allocated_for_project="
				+ allocated_for_project + ", total_available=" + total_available + "]";
	}

	
	/**
	 * Counter and aligner names must match exactly, case included; an unknown counter, or an
	 * execution_times sample with an unlisted aligner, leaves every field unchanged. For example,
	 * ("execution_times", 12.5, "ALIGN_PERCENTILE_95") sets only the 95th percentile field to
	 * 12.5.
	 */
	@Override
	public void setMetricValue(String counter, double value, String aligner) {

		try {
			if (counter.equals("count")) {
				setCount(value);
			}
			else if (counter.equals("scanned_bytes")) {
				setScanned_bytes(value);
			}
			else if (counter.equals("scanned_bytes_billed")) {
				setScanned_bytes_billed(value);
			}
			else if (counter.equals("allocated_for_project")) {
				setAllocated_for_project(value);
			}
			else if (counter.equals("total_available")) {
				setTotal_available(value);
			}
			else if (counter.equals("execution_times") && aligner.equals("ALIGN_SUM")) {
				setExecution_times(value);
			}
			else if (counter.equals("execution_times") && aligner.equals("ALIGN_PERCENTILE_05")) {
				setExecutionTime_5th_percentile(value);
			}
			else if (counter.equals("execution_times") && aligner.equals("ALIGN_PERCENTILE_50")) {
				setExecutionTime_50th_percentile(value);
			}
			else if (counter.equals("execution_times") && aligner.equals("ALIGN_PERCENTILE_95")) {
				setExecutionTime_95th_percentile(value);
			}
			else if (counter.equals("execution_times") && aligner.equals("ALIGN_PERCENTILE_99")) {
				setExecutionTime_99th_percentile(value);
			}
		}catch(Exception e) {

		}
	}
}
