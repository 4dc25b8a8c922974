/*
 * Holds Bigtable server request figures for one vector and renders them as one line of eleven
 * space-separated numbers. setMetricValue maps each counter name, case-insensitively, to its
 * field. For latencies the aligner chooses between the sum and the 5th, 50th, 95th and 99th
 * percentiles. printResult then writes the counts, the error count and the latency figures in a
 * fixed order.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Utils;

public class GCPBigTableServerModel implements GCPModel {

	private double sentBytesCount;
	private double returnedRowsCount;
	private double requestCount;
	private double receivedBytesCount;
	private double modifiedRowsCount;
	/**
	 * Latency fields are only set by a latencies sample whose aligner is ALIGN_SUM or one of the
	 * four percentile aligners; any other aligner leaves them at their last value, or 0 if never
	 * set.
	 */
	private double latencies;
	private double latencies_5th_percentile;
	private double latencies_50th_percentile;
	private double latencies_95th_percentile;
	private double latencies_99th_percentile;
	private double errorCount;
	private String metricsName;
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

	public double getLatencies_5th_percentile() {
		return latencies_5th_percentile;
	}

	public void setLatencies_5th_percentile(double latencies_5th_percentile) {
		this.latencies_5th_percentile = latencies_5th_percentile;
	}

	public double getLatencies_50th_percentile() {
		return latencies_50th_percentile;
	}

	public void setLatencies_50th_percentile(double latencies_50th_percentile) {
		this.latencies_50th_percentile = latencies_50th_percentile;
	}

	public double getLatencies_95th_percentile() {
		return latencies_95th_percentile;
	}

	public void setLatencies_95th_percentile(double latencies_95th_percentile) {
		this.latencies_95th_percentile = latencies_95th_percentile;
	}

	public double getLatencies_99th_percentile() {
		return latencies_99th_percentile;
	}

	public void setLatencies_99th_percentile(double latencies_99th_percentile) {
		this.latencies_99th_percentile = latencies_99th_percentile;
	}

	public double getSentBytesCount() {
		return sentBytesCount;
	}

	public void setSentBytesCount(double sentBytesCount) {
		this.sentBytesCount = sentBytesCount;
	}

	public double getReturnedRowsCount() {
		return returnedRowsCount;
	}

	public void setReturnedRowsCount(double returnedRowsCount) {
		this.returnedRowsCount = returnedRowsCount;
	}

	public double getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(double requestCount) {
		this.requestCount = requestCount;
	}

	public double getReceivedBytesCount() {
		return receivedBytesCount;
	}

	public void setReceivedBytesCount(double receivedBytesCount) {
		this.receivedBytesCount = receivedBytesCount;
	}

	public double getModifiedRowsCount() {
		return modifiedRowsCount;
	}

	public void setModifiedRowsCount(double modifiedRowsCount) {
		this.modifiedRowsCount = modifiedRowsCount;
	}

	public double getLatencies() {
		return latencies;
	}

	public void setLatencies(double latencies) {
		this.latencies = latencies;
	}

	public double getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(double errorCount) {
		this.errorCount = errorCount;
	}
	
	/**
	 * Unlike the BigQuery models, names are compared with equalsIgnoreCase, so ("LATENCIES", 3.2,
	 * "align_percentile_99") still sets the 99th percentile latency to 3.2. An unknown counter, or
	 * latencies with an unlisted aligner, changes nothing.
	 */
	@Override
	public void setMetricValue(String counter, double value, String aligner) {

		try {

			if (counter.equalsIgnoreCase("request_count")) {
				setRequestCount(value);
			}
			else if (counter.equalsIgnoreCase("sent_bytes_count")) {
				setSentBytesCount(value);
			}
			else if (counter.equalsIgnoreCase("received_bytes_count")) {
				setReceivedBytesCount(value);
			}
			else if (counter.equalsIgnoreCase("returned_rows_count")) {
				setReturnedRowsCount(value);
			}
			else if (counter.equalsIgnoreCase("modified_rows_count")) {
				setModifiedRowsCount(value);
			}
			else if (counter.equalsIgnoreCase("error_count")) {
				setErrorCount(value);
			}
			else if (counter.equalsIgnoreCase("latencies") && aligner.equalsIgnoreCase("ALIGN_SUM")) {
				setLatencies(value);
			}
			else if (counter.equalsIgnoreCase("latencies") && aligner.equalsIgnoreCase("ALIGN_PERCENTILE_05")) {
				setLatencies_5th_percentile(value);
			}
			else if (counter.equalsIgnoreCase("latencies") && aligner.equalsIgnoreCase("ALIGN_PERCENTILE_50")) {
				setLatencies_50th_percentile(value);
			}
			else if (counter.equalsIgnoreCase("latencies") && aligner.equalsIgnoreCase("ALIGN_PERCENTILE_95")) {
				setLatencies_95th_percentile(value);
			}
			else if (counter.equalsIgnoreCase("latencies") && aligner.equalsIgnoreCase("ALIGN_PERCENTILE_99")) {
				setLatencies_99th_percentile(value);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		// Unlike printResult, this lists metricsName and keeps the fields in declaration order.
		return "GCPBigTableServerModel [sentBytesCount=" + sentBytesCount + ", returnedRowsCount=" + returnedRowsCount
				+ ", requestCount=" + requestCount + ", receivedBytesCount=" + receivedBytesCount
				+ ", modifiedRowsCount=" + modifiedRowsCount + ", latencies=" + latencies + ", latencies_5th_percentile="
				+ latencies_5th_percentile + ", latencies_50th_percentile=" + latencies_50th_percentile
				+ ", latencies_95th_percentile=" + latencies_95th_percentile + ", latencies_99th_percentile="
				+ latencies_99th_percentile + ", errorCount=" + errorCount + ", metricsName=" + metricsName + "]";
	}

	@Override
	public String printResult() {
		// Output is positional: sent bytes, returned rows, requests, received bytes, modified
		// rows, errors, latency sum, then the four latency percentiles. errorCount comes before
		// the latencies even though it is declared after them.
		StringBuffer hfmResult = new StringBuffer();
		hfmResult.append(Utils.fmtDouble(sentBytesCount) + " ");
		hfmResult.append(Utils.fmtDouble(returnedRowsCount) + " ");
		hfmResult.append(Utils.fmtDouble(requestCount) + " ");
		hfmResult.append(Utils.fmtDouble(receivedBytesCount) + " ");
		hfmResult.append(Utils.fmtDouble(modifiedRowsCount) + " ");
		hfmResult.append(Utils.fmtDouble(errorCount) + " ");
		hfmResult.append(Utils.fmtDouble(latencies) + " ");
		hfmResult.append(Utils.fmtDouble(latencies_5th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(latencies_50th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(latencies_95th_percentile) + " ");
		hfmResult.append(Utils.fmtDouble(latencies_99th_percentile));
		return hfmResult.toString();
	}
}
