/*
 * Holds thread figures for one live service and renders them as a space-separated data line.
 * printResult writes the thread count limit, then the active thread count, and adds the
 * active-thread status only when asked.
 */
package com.dorrerio.monitoring.nd_integration_thread;

import com.dorrerio.monitoring.common.Utils;

public class LiveServicesModel implements InegrationPointThreadStatsModel{
	
	/**
	 * Holds 1 or 0, as set by the monitor from a true or false status string.
	 */
	private double activeThreadStatus = 0;
	private double threadCountLimit = 0;
	private double activeThreads = 0;
	private String separator = " ";
		
	
	public double getActiveThreadStatus() {
		return activeThreadStatus;
	}
	public void setActiveThreadStatus(double activeThreadStatus) {
		this.activeThreadStatus = activeThreadStatus;
	}
	public double getThreadCountLimit() {
		return threadCountLimit;
	}
	public void setThreadCountLimit(double threadCountLimit) {
		this.threadCountLimit = threadCountLimit;
	}
	public double getActiveThreads() {
		return activeThreads;
	}
	public void setActiveThreads(double activeThreads) {
		this.activeThreads = activeThreads;
	}
	
	/**
	 * Without status the line has two fields, limit then active threads; with status, the status
	 * value follows as a third field.
	 */
	@Override
	public String printResult(boolean showStatus) {
		
		if(!showStatus)
			return  (Utils.fmtDouble(threadCountLimit) + separator + Utils.fmtDouble(activeThreads));
  		
		return (Utils.fmtDouble(threadCountLimit) + separator + Utils.fmtDouble(activeThreads) + separator + Utils.fmtDouble(activeThreadStatus));

	}
	@Override
	public String toString() {
		return "LiveServicesModel [activeThreadStatus=" + activeThreadStatus + ", threadCountLimit=" + threadCountLimit
				+ ", activeThreads=" + activeThreads + "]";
	}
	
	
}
