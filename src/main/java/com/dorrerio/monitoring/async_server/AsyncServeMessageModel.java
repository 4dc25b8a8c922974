/*
 * Holds five message-rate figures as doubles filled through setters, and renders them as a
 * labelled debug string or, through the Model contract's printResult, as one space-separated text
 * line. Nothing is computed here, and each field stays 0.0 until its setter is called.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class AsyncServeMessageModel implements Model {

	/**
	 * Put between values in printResult; it is private, so the CamelMessageModel subclass cannot
	 * reach it and declares its own.
	 */
	private String separator = " ";
	
	private double messagePerSec;

	private double messageMeanRate;
	private double messagePer15Min;
	private double messagePer5Min;
	private double messagePerMinute;
	/**
	 * @return the messagePerSec
	 */
	public double getMessagePerSec() {
		return messagePerSec;
	}
	/**
	 * @param messagePerSec the messagePerSec to set
	 */
	public void setMessagePerSec(double messagePerSec) {
		this.messagePerSec = messagePerSec;
	}
	/**
	 * @return the messageMeanRate
	 */
	public double getMessageMeanRate() {
		return messageMeanRate;
	}
	/**
	 * @param messageMeanRate the messageMeanRate to set
	 */
	public void setMessageMeanRate(double messageMeanRate) {
		this.messageMeanRate = messageMeanRate;
	}
	/**
	 * @return the messagePer15Min
	 */
	public double getMessagePer15Min() {
		return messagePer15Min;
	}
	/**
	 * @param messagePer15Min the messagePer15Min to set
	 */
	public void setMessagePer15Min(double messagePer15Min) {
		this.messagePer15Min = messagePer15Min;
	}
	/**
	 * @return the messagePer5Min
	 */
	public double getMessagePer5Min() {
		return messagePer5Min;
	}
	/**
	 * @param messagePer5Min the messagePer5Min to set
	 */
	public void setMessagePer5Min(double messagePer5Min) {
		this.messagePer5Min = messagePer5Min;
	}
	/**
	 * @return the messagePerMinute
	 */
	public double getMessagePerMinute() {
		return messagePerMinute;
	}
	/**
	 * @param messagePerMinute the messagePerMinute to set
	 */
	public void setMessagePerMinute(double messagePerMinute) {
		this.messagePerMinute = messagePerMinute;
	}
	/**
	 * Uses Java's default double-to-string conversion for each field, while printResult passes
	 * each value through Utils.fmtDouble, so the numbers may be written differently.
	 */
	@Override
	public String toString() {
		return "AsyncServerServiceModel [messagePerSec=" + messagePerSec
				+ ", messageMeanRate=" + messageMeanRate + ", messagePer15Min="
				+ messagePer15Min + ", messagePer5Min=" + messagePer5Min
				+ ", messagePerMinute=" + messagePerMinute + "]";
	}
	
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		// Columns come out as messagePerSec, messageMeanRate, messagePer15Min, messagePer5Min,
		// messagePerMinute. The last value is followed by a newline instead of the separator, so
		// five values give four separators and no trailing space.
		buffer.append(Utils.fmtDouble(this.messagePerSec)).append(this.separator)
		.append(Utils.fmtDouble(this.messageMeanRate)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePer15Min)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePer5Min)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePerMinute)).append("\n");
		
		return buffer.toString();
	}
}
