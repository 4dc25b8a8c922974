/*
 * Holds six data-node counters as doubles set through setters. toString formats them as a labelled
 * dump. printResult formats them as one newline-terminated line of six space-separated values,
 * each rounded by fmtDouble to at most three decimals.
 */
package com.dorrerio.monitoring.hadoop.rest;

import java.text.DecimalFormat;

public class HdfsDataNodeModel implements HadoopServiceModel {

	private double blocksWritten; 
	private double blocksRemoved;
	private double blocksVerified;
	private double blocksRepilcated;
	private double numberOfBytesWritten;
	private double numberOfBytesRead;
	
	public double getBlocksWritten() {
		return blocksWritten;
	}
	public void setBlocksWritten(double blocksWritten) {
		this.blocksWritten = blocksWritten;
	}
	public double getBlocksRemoved() {
		return blocksRemoved;
	}
	public void setBlocksRemoved(double blocksRemoved) {
		this.blocksRemoved = blocksRemoved;
	}
	public double getBlocksVerified() {
		return blocksVerified;
	}
	public void setBlocksVerified(double blocksVerified) {
		this.blocksVerified = blocksVerified;
	}
	public double getBlocksRepilcated() {
		return blocksRepilcated;
	}
	public void setBlocksRepilcated(double blocksRepilcated) {
		this.blocksRepilcated = blocksRepilcated;
	}
	public double getNumberOfBytesWritten() {
		return numberOfBytesWritten;
	}
	public void setNumberOfBytesWritten(double numberOfBytesWritten) {
		this.numberOfBytesWritten = numberOfBytesWritten;
	}
	public double getNumberOfBytesRead() {
		return numberOfBytesRead;
	}
	public void setNumberOfBytesRead(double numberOfBytesRead) {
		this.numberOfBytesRead = numberOfBytesRead;
	}
	
	@Override
	public String toString() {
		return "HdfsDataNodeModel [blocksWritten=" + blocksWritten + ", blocksRemoved=" + blocksRemoved
				+ ", blocksVerified=" + blocksVerified + ", blocksRepilcated=" + blocksRepilcated
				+ ", numberOfBytesWritten=" + numberOfBytesWritten + ", numberOfBytesRead=" + numberOfBytesRead + "]";
	}
	
	/**
	 * Builds a fresh DecimalFormat per call with no grouping and half-even rounding. For example,
	 * 1048576.0 prints "1048576", 0.12345 prints ".123" because no integer digit is required, and
	 * 0.0 prints "0".
	 */
	public String fmtDouble(double d) {
		return new DecimalFormat("###.###").format(d);
	}

	/**
	 * Prints blocksRepilcated before blocksVerified, the reverse of their declaration order, so
	 * the third and fourth columns follow this sequence.
	 */
	@Override
	public String printResult() {
		return fmtDouble(blocksWritten) + " " + fmtDouble(blocksRemoved) + " " + fmtDouble(blocksRepilcated) + " "
				+ fmtDouble(blocksVerified) + " " + fmtDouble(numberOfBytesWritten) + " " + fmtDouble(numberOfBytesRead) + "\n";
	}
	
}
