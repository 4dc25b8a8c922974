/*
 * Contract for a per-vector stats record that renders itself as one data line.
 */
package com.dorrerio.monitoring.nd_integration_thread;

public interface InegrationPointThreadStatsModel {

	
	public String printResult(boolean showStatus);
	
}
