/*
 * Holds four HBase cluster figures filled from a JSON response and writes them as one
 * space-separated sample line.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class HbaseClusterStatsModel implements HadoopServiceModel {

	private long numberOfRegionServers;
	private long numberOfDeadRegionServers;
	private double avgNumberOfRegions;
	private double clusterRequest;

	public long getNumberOfRegionServers() {
		return numberOfRegionServers;
	}

	public void setNumberOfRegionServers(long numberOfRegionServers) {
		this.numberOfRegionServers = numberOfRegionServers;
	}

	public long getNumberOfDeadRegionServers() {
		return numberOfDeadRegionServers;
	}

	public void setNumberOfDeadRegionServers(long numberOfDeadRegionServers) {
		this.numberOfDeadRegionServers = numberOfDeadRegionServers;
	}

	public double getAvgNumberOfRegions() {
		return avgNumberOfRegions;
	}

	public void setAvgNumberOfRegions(double avgNumberOfRegions) {
		this.avgNumberOfRegions = avgNumberOfRegions;
	}

	public double getClusterRequest() {
		return clusterRequest;
	}

	public void setClusterRequest(double clusterRequest) {
		this.clusterRequest = clusterRequest;
	}

	@Override
	public String toString() {
		return "HbaseMasterServerModel [numberOfRegionServers=" + numberOfRegionServers + ", numberOfDeadRegionServers="
				+ numberOfDeadRegionServers + ", avgNumberOfRegions=" + avgNumberOfRegions + ", clusterRequest="
				+ clusterRequest + "]";
	}
	
	/**
	 * Formats with up to three decimal places, no grouping and no trailing zeros. For example, 3
	 * gives "3", 2.5 gives "2.5" and 1.23456 gives "1.235".
	 */
	public String fmtDouble(double d) {
		DecimalFormat dformat = new DecimalFormat("###.###");
		return dformat.format(d);
	}

	@Override
	public String printResult() {

		// The order is region servers, dead region servers, average regions and cluster requests,
		// ending in a newline. The long counts are widened to double for formatting, so 5, 1, 2.5
		// and 100 give "5 1 2.5 100".
		StringBuilder sb = new StringBuilder();

		sb.append(fmtDouble(numberOfRegionServers) + " "
				+ fmtDouble(numberOfDeadRegionServers) + " "
				+ fmtDouble(avgNumberOfRegions) + " "
				+ fmtDouble(clusterRequest) + "\n");

		return sb.toString();
	}
	
}
