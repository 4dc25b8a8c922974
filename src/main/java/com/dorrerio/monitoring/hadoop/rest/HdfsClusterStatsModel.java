/*
 * Holds sixteen cluster-level metrics in mutable fields set through setters, and renders them as
 * one newline-terminated, space-separated line in printResult or as a labelled dump in toString.
 * Most columns pass through fmtDouble. The heap-memory column instead comes from
 * getHeapMemoryUsed, which returns a String rather than a double, so that value skips the
 * three-decimal rounding. Unset fields print as "0", except heap memory, which prints "0.0"
 * because it goes through String.valueOf.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class HdfsClusterStatsModel implements HadoopServiceModel {

	private int numberOfLiveDataNodes;
	private int numberOfDeadDataNodes;
	private double usedCapacity;
	private double availableCapacity;
	private double capacityTotal;
	/**
	 * Stored as a double but read back only as text through getHeapMemoryUsed. NaN is an accepted
	 * value here and comes out as the literal "NaN".
	 */
	private double heapMemoryUsed;
	private double nonDFSUsedCapacity;
	private long numberOfConnections;
	private double numberOfFileAppend;
	private double numberOfFileRename;
	private double numberOfFileDeletd;
	private long numberOfBlocks;
	private long numberOfCorruptBlocks;
	private long numberOfBlockUnderReplication;
	private long numberOfBlockReplicationPending;
	/**
	 * Stored exactly as given; nothing in this class derives it from usedCapacity and
	 * capacityTotal or checks it against them.
	 */
	private double capacityUsedPercent;
	
	public int getNumberOfLiveDataNodes() {
		return numberOfLiveDataNodes;
	}
	public void setNumberOfLiveDataNodes(int numberOfLiveDataNodes) {
		this.numberOfLiveDataNodes = numberOfLiveDataNodes;
	}
	public int getNumberOfDeadDataNodes() {
		return numberOfDeadDataNodes;
	}
	public void setNumberOfDeadDataNodes(int numberOfDeadDataNodes) {
		this.numberOfDeadDataNodes = numberOfDeadDataNodes;
	}
	public double getUsedCapacity() {
		return usedCapacity;
	}
	public void setUsedCapacity(double usedCapacity) {
		this.usedCapacity = usedCapacity;
	}
	public double getAvailableCapacity() {
		return availableCapacity;
	}
	public void setAvailableCapacity(double availableCapacity) {
		this.availableCapacity = availableCapacity;
	}
	public double getCapacityTotal() {
		return capacityTotal;
	}
	public void setCapacityTotal(double capacityTotal) {
		this.capacityTotal = capacityTotal;
	}
	/**
	 * Returns text instead of a number. NaN becomes the literal "NaN" rather than the NaN symbol
	 * DecimalFormat would use. Any other value goes through String.valueOf, so 1.5e9 prints as
	 * "1.5E9" and 12.34567 as "12.34567", with no rounding.
	 */
	public String getHeapMemoryUsed() {
		if(Double.isNaN(heapMemoryUsed)) {
			return "NaN";
		} else {
			return String.valueOf(heapMemoryUsed);
		}
	}
	public void setHeapMemoryUsed(double heapMemoryUsed) {
		this.heapMemoryUsed = heapMemoryUsed;
	}
	public double getNonDFSUsedCapacity() {
		return nonDFSUsedCapacity;
	}
	public void setNonDFSUsedCapacity(double nonDFSUsedCapacity) {
		this.nonDFSUsedCapacity = nonDFSUsedCapacity;
	}
	public long getNumberOfConnections() {
		return numberOfConnections;
	}
	public void setNumberOfConnections(long numberOfConnections) {
		this.numberOfConnections = numberOfConnections;
	}
	
	public double getNumberOfFileAppend() {
		return numberOfFileAppend;
	}
	public void setNumberOfFileAppend(double numberOfFileAppend) {
		this.numberOfFileAppend = numberOfFileAppend;
	}
	public double getNumberOfFileRename() {
		return numberOfFileRename;
	}
	public void setNumberOfFileRename(double numberOfFileRename) {
		this.numberOfFileRename = numberOfFileRename;
	}
	public double getNumberOfFileDeletd() {
		return numberOfFileDeletd;
	}
	public void setNumberOfFileDeletd(double numberOfFileDeletd) {
		this.numberOfFileDeletd = numberOfFileDeletd;
	}
	public long getNumberOfBlocks() {
		return numberOfBlocks;
	}
	public void setNumberOfBlocks(long numberOfBlocks) {
		this.numberOfBlocks = numberOfBlocks;
	}
	public long getNumberOfCorruptBlocks() {
		return numberOfCorruptBlocks;
	}
	public void setNumberOfCorruptBlocks(long numberOfCorruptBlocks) {
		this.numberOfCorruptBlocks = numberOfCorruptBlocks;
	}
	public long getNumberOfBlockUnderReplication() {
		return numberOfBlockUnderReplication;
	}
	public void setNumberOfBlockUnderReplication(long numberOfBlockUnderReplication) {
		this.numberOfBlockUnderReplication = numberOfBlockUnderReplication;
	}
	public long getNumberOfBlockReplicationPending() {
		return numberOfBlockReplicationPending;
	}
	public void setNumberOfBlockReplicationPending(long numberOfBlockReplicationPending) {
		this.numberOfBlockReplicationPending = numberOfBlockReplicationPending;
	}
	
	public double getCapacityUsedPercent() {
		return capacityUsedPercent;
	}
	public void setCapacityUsedPercent(double capacityUsedPercent) {
		this.capacityUsedPercent = capacityUsedPercent;
	}
	
	@Override
	public String toString() {
		return "HdfsClusterStatsModel [numberOfLiveDataNodes=" + numberOfLiveDataNodes + ", numberOfDeadDataNodes="
				+ numberOfDeadDataNodes + ", usedCapacity=" + usedCapacity + ", availableCapacity=" + availableCapacity
				+ ", capacityTotal=" + capacityTotal + ", heapMemoryUsed=" + heapMemoryUsed + ", nonDFSUsedCapacity="
				+ nonDFSUsedCapacity + ", numberOfConnections=" + numberOfConnections + ", numberOfFileAppend="
				+ numberOfFileAppend + ", numberOfFileRename=" + numberOfFileRename + ", numberOfFileDeletd="
				+ numberOfFileDeletd + ", numberOfBlocks=" + numberOfBlocks + ", numberOfCorruptBlocks="
				+ numberOfCorruptBlocks + ", numberOfBlockUnderReplication=" + numberOfBlockUnderReplication
				+ ", numberOfBlockReplicationPending=" + numberOfBlockReplicationPending + ", capacityUsedPercent="
				+ capacityUsedPercent + "]";
	}
	
	/**
	 * Uses the same formatting as the other service models: no grouping, no required integer
	 * digit, at most three fraction digits with half-even rounding, and the default locale's
	 * separator. Int and long arguments are widened to double, so 98.7654 prints "98.765", 0.25
	 * prints ".25" and 42 prints "42".
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}

	/**
	 * Produces sixteen columns, and consumers of the line depend on their order, which differs
	 * from the declarations. capacityUsedPercent sits right after capacityTotal, and the
	 * heap-memory string is eighth. Heap memory is the only column not run through fmtDouble, so
	 * it alone can show scientific notation or more than three decimals.
	 */
	@Override
	public String printResult() {
		return fmtDouble(numberOfLiveDataNodes) + " " + fmtDouble(getNumberOfDeadDataNodes()) + " " + fmtDouble(getUsedCapacity()) 
				+ " " + fmtDouble(getAvailableCapacity()) + " " + fmtDouble(getCapacityTotal()) + " " + fmtDouble(getCapacityUsedPercent())
				+ " " + fmtDouble(getNonDFSUsedCapacity()) + " " + getHeapMemoryUsed() + " " + fmtDouble(getNumberOfConnections()) 
				+ " " + fmtDouble(getNumberOfFileAppend()) + " " + fmtDouble(getNumberOfFileRename()) + " " + fmtDouble(getNumberOfFileDeletd())
				+ " " + fmtDouble(getNumberOfBlocks()) + " " + fmtDouble(getNumberOfCorruptBlocks()) + " " + fmtDouble(getNumberOfBlockUnderReplication())
				+ " " + fmtDouble(getNumberOfBlockReplicationPending()) + "\n";
	}
	
}
