package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Processing-time statistics plus message rates for one service. All fifteen fields start at 0.0
 * and print as the formatted zero until set.
 */
public class AsyncServerServiceModel implements Model {

	/**
	 * Written between each pair of values in printResult. The last value gets the newline instead,
	 * so the line has no trailing separator.
	 */
	private String separator = " ";
	
	private double processingTime95ThPre;
	private double processingTime98ThPre;
	private double processingTime99ThPre;
	private double processingTime999ThPre;
	private double meanProcessingTime;
	private double stdDevProcessingTime;
	private double maxProcessingTime;
	private double minProcessingTime;
	private double messagePerSec;
	private double messageMeanRate;
	private double messagePer15Min;
	private double messagePer5Min;
	private double messagePerMinute;
	/**
	 * Declared after the rates but printed in the first two columns. See printResult for the full
	 * column order.
	 */
	private double processingTime50ThPre;
	private double processingTime75ThPre;
	
	/**
	 * @return the processingTime50ThPre
	 */
	public double getProcessingTime50ThPre() {
		return processingTime50ThPre;
	}
	/**
	 * @param processingTime50ThPre the processingTime50ThPre to set
	 */
	public void setProcessingTime50ThPre(double processingTime50ThPre) {
		this.processingTime50ThPre = processingTime50ThPre;
	}
	/**
	 * @return the processingTime75ThPre
	 */
	public double getProcessingTime75ThPre() {
		return processingTime75ThPre;
	}
	/**
	 * @param processingTime75ThPre the processingTime75ThPre to set
	 */
	public void setProcessingTime75ThPre(double processingTime75ThPre) {
		this.processingTime75ThPre = processingTime75ThPre;
	}
	/**
	 * @return the processingTime95ThPre
	 */
	public double getProcessingTime95ThPre() {
		return processingTime95ThPre;
	}
	/**
	 * @param processingTime95ThPre the processingTime95ThPre to set
	 */
	public void setProcessingTime95ThPre(double processingTime95ThPre) {
		this.processingTime95ThPre = processingTime95ThPre;
	}
	/**
	 * @return the processingTime98ThPre
	 */
	public double getProcessingTime98ThPre() {
		return processingTime98ThPre;
	}
	/**
	 * @param processingTime98ThPre the processingTime98ThPre to set
	 */
	public void setProcessingTime98ThPre(double processingTime98ThPre) {
		this.processingTime98ThPre = processingTime98ThPre;
	}
	/**
	 * @return the processingTime99ThPre
	 */
	public double getProcessingTime99ThPre() {
		return processingTime99ThPre;
	}
	/**
	 * @param processingTime99ThPre the processingTime99ThPre to set
	 */
	public void setProcessingTime99ThPre(double processingTime99ThPre) {
		this.processingTime99ThPre = processingTime99ThPre;
	}
	/**
	 * @return the processingTime999ThPre
	 */
	public double getProcessingTime999ThPre() {
		return processingTime999ThPre;
	}
	/**
	 * @param processingTime999ThPre the processingTime999ThPre to set
	 */
	public void setProcessingTime999ThPre(double processingTime999ThPre) {
		this.processingTime999ThPre = processingTime999ThPre;
	}
	/**
	 * @return the meanProcessingTime
	 */
	public double getMeanProcessingTime() {
		return meanProcessingTime;
	}
	/**
	 * @param meanProcessingTime the meanProcessingTime to set
	 */
	public void setMeanProcessingTime(double meanProcessingTime) {
		this.meanProcessingTime = meanProcessingTime;
	}
	/**
	 * @return the stdDevProcessingTime
	 */
	public double getStdDevProcessingTime() {
		return stdDevProcessingTime;
	}
	/**
	 * @param stdDevProcessingTime the stdDevProcessingTime to set
	 */
	public void setStdDevProcessingTime(double stdDevProcessingTime) {
		this.stdDevProcessingTime = stdDevProcessingTime;
	}
	/**
	 * @return the maxProcessingTime
	 */
	public double getMaxProcessingTime() {
		return maxProcessingTime;
	}
	/**
	 * @param maxProcessingTime the maxProcessingTime to set
	 */
	public void setMaxProcessingTime(double maxProcessingTime) {
		this.maxProcessingTime = maxProcessingTime;
	}
	/**
	 * @return the minProcessingTime
	 */
	public double getMinProcessingTime() {
		return minProcessingTime;
	}
	/**
	 * @param minProcessingTime the minProcessingTime to set
	 */
	public void setMinProcessingTime(double minProcessingTime) {
		this.minProcessingTime = minProcessingTime;
	}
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
	public double getMessagePerMInute() {
		return messagePerMinute;
	}
	/**
	 * @param messagePerMinute the messagePerMinute to set
	 */
	public void setMessagePerMInute(double messagePerMinute) {
		this.messagePerMinute = messagePerMinute;
	}
	/**
	 * Lists the fields in the same order as printResult, for logging. It is not used to build the
	 * result line.
	 */
	@Override
	public String toString() {
		return "AsyncServeMessageModel [processingTime50ThPre="
				+ processingTime50ThPre + ", processingTime75ThPre="
				+ processingTime75ThPre + ", processingTime95ThPre="
				+ processingTime95ThPre + ", processingTime98ThPre="
				+ processingTime98ThPre + ", processingTime99ThPre="
				+ processingTime99ThPre + ", processingTime999ThPre="
				+ processingTime999ThPre + ", meanProcessingTime="
				+ meanProcessingTime + ", stdDevProcessingTime="
				+ stdDevProcessingTime + ", maxProcessingTime=" + maxProcessingTime
				+ ", minProcessingTime=" + minProcessingTime + ", messagePerSec="
				+ messagePerSec + ", messageMeanRate=" + messageMeanRate
				+ ", messagePer15Min=" + messagePer15Min + ", messagePer5Min="
				+ messagePer5Min + ", messagePerMInute=" + messagePerMinute
				+ "]";
	}
	/**
	 * Writes fifteen values: processingTime50ThPre, 75ThPre, 95ThPre, 98ThPre, 99ThPre, 999ThPre,
	 * then mean, standard deviation, max, min, then the per-second, mean, 15-minute, 5-minute and
	 * 1-minute rates. Percentiles lead here. SparkServerServiceModel starts with the per-second
	 * rate and puts min before max, so the two lines are not interchangeable by column even though
	 * they carry the same fields. Fifteen values give fourteen separators and one newline.
	 */
	@Override
	public String printResult() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.fmtDouble(this.processingTime50ThPre)).append(this.separator).append(Utils.fmtDouble(this.processingTime75ThPre)).append(this.separator)
		.append(Utils.fmtDouble(this.processingTime95ThPre)).append(this.separator).append(Utils.fmtDouble(this.processingTime98ThPre)).append(this.separator)
		.append(Utils.fmtDouble(this.processingTime99ThPre)).append(this.separator).append(Utils.fmtDouble(this.processingTime999ThPre)).append(this.separator)
		.append(Utils.fmtDouble(this.meanProcessingTime)).append(this.separator).append(Utils.fmtDouble(this.stdDevProcessingTime)).append(this.separator)
		.append(Utils.fmtDouble(this.maxProcessingTime)).append(this.separator).append(Utils.fmtDouble(this.minProcessingTime)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePerSec)).append(this.separator).append(Utils.fmtDouble(this.messageMeanRate)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePer15Min)).append(this.separator).append(Utils.fmtDouble(this.messagePer5Min)).append(this.separator)
		.append(Utils.fmtDouble(this.messagePerMinute)).append("\n");
		
		return buffer.toString();
	}
}
