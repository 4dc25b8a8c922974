/*
 * Carries one snapshot of response-time statistics plus a message rate, all as doubles filled
 * through setters. printResult turns them into a single space-separated line and toString into a
 * labelled string. Nothing is derived or checked here: any value, including a negative or NaN, is
 * stored as given, and unset fields stay 0.0. Code that reads the printResult line relies on its
 * fixed column order, which differs from both the field declaration order and the toString order.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class AsyncServerEndResponceModel implements Model {

	/**
	 * The six responceTime...ThPre fields hold one value each, as given by the caller. printResult
	 * writes them in declaration order in the middle of its line.
	 */
	private double responceTime50ThPre;
	private double responceTime75ThPre;
	private double responceTime95ThPre;
	private double responceTime98ThPre;
	private double responceTime99ThPre;
	private double responceTime999ThPre; 
	/**
	 * Held as a double although nothing here does arithmetic on it; printResult writes it as the
	 * last value.
	 */
	private double snapShortSize;
	private double meanResponceTime;
	private double stdDevResponceTime;
	/**
	 * The spelling is part of the getter and setter names too, so renaming the field alone leaves
	 * the accessors unchanged; printResult writes this value third, after the minimum.
	 */
	private double maxRespnceTime;
	private double minResponceTime;
	private double messagePerSec;
	
	/**
	 * All fields start at 0.0, so printing an instance before any setter call gives a line of
	 * twelve formatted zeros.
	 */
	public AsyncServerEndResponceModel() {
		
	}
	/**
	 * @return the responceTime50ThPre
	 */
	public double getResponceTime50ThPre() {
		return responceTime50ThPre;
	}
	/**
	 * @param responceTime50ThPre the responceTime50ThPre to set
	 */
	public void setResponceTime50ThPre(double responceTime50ThPre) {
		this.responceTime50ThPre = responceTime50ThPre;
	}
	/**
	 * @return the responceTime75ThPre
	 */
	public double getResponceTime75ThPre() {
		return responceTime75ThPre;
	}
	/**
	 * @param responceTime75ThPre the responceTime75ThPre to set
	 */
	public void setResponceTime75ThPre(double responceTime75ThPre) {
		this.responceTime75ThPre = responceTime75ThPre;
	}
	/**
	 * @return the responceTime95ThPre
	 */
	public double getResponceTime95ThPre() {
		return responceTime95ThPre;
	}
	/**
	 * @param responceTime95ThPre the responceTime95ThPre to set
	 */
	public void setResponceTime95ThPre(double responceTime95ThPre) {
		this.responceTime95ThPre = responceTime95ThPre;
	}
	/**
	 * @return the responceTime98ThPre
	 */
	public double getResponceTime98ThPre() {
		return responceTime98ThPre;
	}
	/**
	 * @param responceTime98ThPre the responceTime98ThPre to set
	 */
	public void setResponceTime98ThPre(double responceTime98ThPre) {
		this.responceTime98ThPre = responceTime98ThPre;
	}
	/**
	 * @return the responceTime99ThPre
	 */
	public double getResponceTime99ThPre() {
		return responceTime99ThPre;
	}
	/**
	 * @param responceTime99ThPre the responceTime99ThPre to set
	 */
	public void setResponceTime99ThPre(double responceTime99ThPre) {
		this.responceTime99ThPre = responceTime99ThPre;
	}
	/**
	 * @return the responceTime999ThPre
	 */
	public double getResponceTime999ThPre() {
		return responceTime999ThPre;
	}
	/**
	 * @param responceTime999ThPre the responceTime999ThPre to set
	 */
	public void setResponceTime999ThPre(double responceTime999ThPre) {
		this.responceTime999ThPre = responceTime999ThPre;
	}
	/**
	 * @return the snapShortSize
	 */
	public double getSnapShortSize() {
		return snapShortSize;
	}
	/**
	 * @param snapShortSize the snapShortSize to set
	 */
	public void setSnapShortSize(double snapShortSize) {
		this.snapShortSize = snapShortSize;
	}
	/**
	 * @return the meanResponceTime
	 */
	public double getMeanResponceTime() {
		return meanResponceTime;
	}
	/**
	 * @param meanResponceTime the meanResponceTime to set
	 */
	public void setMeanResponceTime(double meanResponceTime) {
		this.meanResponceTime = meanResponceTime;
	}
	/**
	 * @return the stdDevResponceTime
	 */
	public double getStdDevResponceTime() {
		return stdDevResponceTime;
	}
	/**
	 * @param stdDevResponceTime the stdDevResponceTime to set
	 */
	public void setStdDevResponceTime(double stdDevResponceTime) {
		this.stdDevResponceTime = stdDevResponceTime;
	}
	/**
	 * @return the maxRespnceTime
	 */
	public double getMaxRespnceTime() {
		return maxRespnceTime;
	}
	/**
	 * @param maxRespnceTime the maxRespnceTime to set
	 */
	public void setMaxRespnceTime(double maxRespnceTime) {
		this.maxRespnceTime = maxRespnceTime;
	}
	/**
	 * @return the minResponceTime
	 */
	public double getMinResponceTime() {
		return minResponceTime;
	}
	/**
	 * @param minResponceTime the minResponceTime to set
	 */
	public void setMinResponceTime(double minResponceTime) {
		this.minResponceTime = minResponceTime;
	}
	
	/**
	 * Declared last but written first by printResult.
	 */
	public double getMessagePerSec() {
		return messagePerSec;
	}
	public void setMessagePerSec(double messagePerSec) {
		this.messagePerSec = messagePerSec;
	}
	/**
	 * Uses Java's default double-to-string conversion, so its numbers may not match the
	 * Utils.fmtDouble text that printResult produces.
	 */
	@Override
	public String toString() {
		return "AsyncServerEndResponceModel [responceTime50ThPre="
				+ responceTime50ThPre + ", responceTime75ThPre="
				+ responceTime75ThPre
				+ ", responceTime95ThPre=" + responceTime95ThPre
				+ ", responceTime98ThPre=" + responceTime98ThPre
				+ ", responceTime99ThPre=" + responceTime99ThPre
				+ ", responceTime999ThPre=" + responceTime999ThPre
				+ ", snapShortSize=" + snapShortSize + ", meanResponceTime="
				+ meanResponceTime + ", stdDevResponceTime="
				+ stdDevResponceTime + ", maxRespnceTime=" + maxRespnceTime
				+ ", minResponceTime=" + minResponceTime + ", messagePerSec="
				+ messagePerSec + "]";
	}
	/**
	 * The buffer is local to this call, so only one thread ever uses it.
	 */
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		// Column order is messagePerSec, min, max, mean, stdDev, the six percentile fields in
		// declaration order, then snapShortSize. Each value, the last included, is followed by a
		// literal space rather than a separator field, so twelve values give twelve spaces and the
		// line ends with a space before the newline.
		buffer.append(Utils.fmtDouble(this.messagePerSec)).append(" ").append(Utils.fmtDouble(this.minResponceTime)).append(" ").append(Utils.fmtDouble(this.maxRespnceTime)).append(" ")
		.append(Utils.fmtDouble(this.meanResponceTime)).append(" ").append(Utils.fmtDouble(this.stdDevResponceTime)).append(" ").append(Utils.fmtDouble(this.responceTime50ThPre)).append(" ")
		.append(Utils.fmtDouble(this.responceTime75ThPre)).append(" ").append(Utils.fmtDouble(this.responceTime95ThPre)).append(" ")
		.append(Utils.fmtDouble(this.responceTime98ThPre)).append(" ").append(Utils.fmtDouble(this.responceTime99ThPre)).append(" ")
		.append(Utils.fmtDouble(this.responceTime999ThPre)).append(" ").append(Utils.fmtDouble(this.snapShortSize)).append(" ").append("\n");
		return buffer.toString();
	}
}
