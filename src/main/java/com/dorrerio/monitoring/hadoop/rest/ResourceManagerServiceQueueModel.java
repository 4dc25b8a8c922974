/*
 * Holds fifteen queue metrics, eleven longs followed by four doubles, filled through setters.
 * toString renders them as a labelled dump, and printResult renders them as one newline-terminated
 * line of fifteen space-separated values in declaration order. Every value passes through
 * fmtDouble, so whole counts print without decimals and the four double fields are rounded to at
 * most three fraction digits. The four memory values are stored independently, and nothing here
 * checks that used, reserved and available add up to the total.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class ResourceManagerServiceQueueModel implements HadoopServiceModel {

	private long activeUser;
	private long allocatedContainers;
	private long pendingContainers;
	private long reservedContainers;
	private long completedJobs;
	private long activeJobs;
	private long failedJobs;
	private long killedJobs;
	private long pendingJobs;
	private long runningJobs;
	private long submittedJobs;
	private double memoryUsed;
	private double memoryTotal;
	private double memoryReserved;
	private double memoryAvailable;
	
	
	public long getActiveUser() {
		return activeUser;
	}
	public void setActiveUser(long activeUser) {
		this.activeUser = activeUser;
	}
	public long getAllocatedContainers() {
		return allocatedContainers;
	}
	public void setAllocatedContainers(long allocatedContainers) {
		this.allocatedContainers = allocatedContainers;
	}
	public long getPendingContainers() {
		return pendingContainers;
	}
	public void setPendingContainers(long pendingContainers) {
		this.pendingContainers = pendingContainers;
	}
	public long getReservedContainers() {
		return reservedContainers;
	}
	public void setReservedContainers(long reservedContainers) {
		this.reservedContainers = reservedContainers;
	}
	public long getCompletedJobs() {
		return completedJobs;
	}
	public void setCompletedJobs(long completedJobs) {
		this.completedJobs = completedJobs;
	}
	public long getActiveJobs() {
		return activeJobs;
	}
	public void setActiveJobs(long activeJobs) {
		this.activeJobs = activeJobs;
	}
	public long getFailedJobs() {
		return failedJobs;
	}
	public void setFailedJobs(long failedJobs) {
		this.failedJobs = failedJobs;
	}
	public long getKilledJobs() {
		return killedJobs;
	}
	public void setKilledJobs(long killedJobs) {
		this.killedJobs = killedJobs;
	}
	public long getPendingJobs() {
		return pendingJobs;
	}
	public void setPendingJobs(long pendingJobs) {
		this.pendingJobs = pendingJobs;
	}
	public long getRunningJobs() {
		return runningJobs;
	}
	public void setRunningJobs(long runningJobs) {
		this.runningJobs = runningJobs;
	}
	public long getSubmittedJobs() {
		return submittedJobs;
	}
	public void setSubmittedJobs(long submittedJobs) {
		this.submittedJobs = submittedJobs;
	}
	public double getMemoryUsed() {
		return memoryUsed;
	}
	public void setMemoryUsed(double memoryUsed) {
		this.memoryUsed = memoryUsed;
	}
	public double getMemoryTotal() {
		return memoryTotal;
	}
	public void setMemoryTotal(double memoryTotal) {
		this.memoryTotal = memoryTotal;
	}
	public double getMemoryReserved() {
		return memoryReserved;
	}
	public void setMemoryReserved(double memoryReserved) {
		this.memoryReserved = memoryReserved;
	}
	public double getMemoryAvailable() {
		return memoryAvailable;
	}
	public void setMemoryAvailable(double memoryAvailable) {
		this.memoryAvailable = memoryAvailable;
	}
	
	/**
	 * Builds the text by string concatenation, so doubles appear in Double.toString form such as
	 * "2048.0" rather than the rounded form printResult gives.
	 */
	@Override
	public String toString() {
		return "ResourceManagerServiceQueueModel [activeUser=" + activeUser + ", allocatedContainers="
				+ allocatedContainers + ", pendingContainers=" + pendingContainers + ", reservedContainers="
				+ reservedContainers + ", completedJobs=" + completedJobs + ", activeJobs=" + activeJobs
				+ ", failedJobs=" + failedJobs + ", killedJobs=" + killedJobs + ", pendingJobs=" + pendingJobs
				+ ", runningJobs=" + runningJobs + ", submittedJobs=" + submittedJobs + ", memoryUsed=" + memoryUsed
				+ ", memoryTotal=" + memoryTotal + ", memoryReserved=" + memoryReserved + ", memoryAvailable="
				+ memoryAvailable + "]";
	}
	
	/**
	 * The pattern "###.###" requires no integer digit, so 0.75 prints ".75" while 0.0 prints "0"
	 * and 2048.0 prints "2048". Rounding is half-even, and the decimal separator follows the
	 * default locale.
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}

	/**
	 * Worked example: with activeUser 3, memoryUsed 2048.5 and everything else unset, the line
	 * begins "3 0 0" and ends "2048.5 0 0 0". Values are separated by single spaces, and the line
	 * ends with "\n".
	 */
	@Override
	public String printResult() {
		return fmtDouble(activeUser) + " " + fmtDouble(allocatedContainers) + " " + fmtDouble(pendingContainers)
				+ " " + fmtDouble(reservedContainers) + " " + fmtDouble(completedJobs) + " " + fmtDouble(activeJobs)
				+ " " + fmtDouble(failedJobs) + " " + fmtDouble(killedJobs) + " " + fmtDouble(pendingJobs)
				+ " " + fmtDouble(runningJobs) + " " + fmtDouble(submittedJobs) + " " + fmtDouble(memoryUsed)
				+ " " + fmtDouble(memoryTotal) + " " + fmtDouble(memoryReserved) + " " + fmtDouble(memoryAvailable)
				+ "\n";
	}
	
}
