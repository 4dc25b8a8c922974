/*
 * Holds five node-manager counts as longs set through setters. toString renders them as a labelled
 * dump. printResult renders them as one newline-terminated line of five space-separated whole
 * numbers in declaration order.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class ResourceManagerAmbariModel implements HadoopServiceModel {

	private long activeNodeManagers;
	private long decommisionedNodeManager;
	private long lostNodeManager;
	private long unhealthyNodeManager;
	private long rebootedNodeManager;
	
	public long getActiveNodeManagers() {
		return activeNodeManagers;
	}
	public void setActiveNodeManagers(long activeNodeManagers) {
		this.activeNodeManagers = activeNodeManagers;
	}
	public long getDecommisionedNodeManager() {
		return decommisionedNodeManager;
	}
	public void setDecommisionedNodeManager(long decommisionedNodeManager) {
		this.decommisionedNodeManager = decommisionedNodeManager;
	}
	public long getLostNodeManager() {
		return lostNodeManager;
	}
	public void setLostNodeManager(long lostNodeManager) {
		this.lostNodeManager = lostNodeManager;
	}
	public long getUnhealthyNodeManager() {
		return unhealthyNodeManager;
	}
	public void setUnhealthyNodeManager(long unhealthyNodeManager) {
		this.unhealthyNodeManager = unhealthyNodeManager;
	}
	public long getRebootedNodeManager() {
		return rebootedNodeManager;
	}
	public void setRebootedNodeManager(long rebootedNodeManager) {
		this.rebootedNodeManager = rebootedNodeManager;
	}
	
	
	@Override
	public String toString() {
		return "ResourceManagerAmbariModel [activeNodeManagers=" + activeNodeManagers + ", decommisionedNodeManager="
				+ decommisionedNodeManager + ", lostNodeManager=" + lostNodeManager + ", unhealthyNodeManager="
				+ unhealthyNodeManager + ", rebootedNodeManager=" + rebootedNodeManager + "]";
	}
	
	/**
	 * Counts arrive as longs widened to double, and the pattern has no grouping, so 15 prints "15"
	 * and 1234567 prints "1234567". Values above 2^53 can lose precision in the widening.
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}

	/**
	 * Unset counts print "0", so a line such as "12 0 1 0 0" cannot tell a zero count from a field
	 * that was never set.
	 */
	@Override
	public String printResult() {
		return fmtDouble(activeNodeManagers) + " " + fmtDouble(decommisionedNodeManager) + " " + fmtDouble(lostNodeManager)
				+ " " + fmtDouble(unhealthyNodeManager) + " " + fmtDouble(rebootedNodeManager) + "\n";
	}
	
}
