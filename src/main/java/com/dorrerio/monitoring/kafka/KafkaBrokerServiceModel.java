/*
 * Holds sixteen timing statistics for one Kafka request type: maximum, minimum, mean and 95th
 * percentile for total service time, request queue time, response queue time and response send
 * time. KafkaBrokerServiceDataReader fills it through the setters, one group of four per metric,
 * and stores it in the result map. printResult then turns the values into a single space-separated
 * line in a fixed order, while toString gives a labelled form. Fields that are never set stay at
 * zero.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class  KafkaBrokerServiceModel implements Model
{
	/**
	 * Filled from the TotalTimeMs MBean.
	 */
	private double maxServiceTime;
	private double minServiceTime;
	private double meanServiceTime;
	private double serviceTime95thpercentile;
	
	/**
	 * Filled from the RequestQueueTimeMs MBean. The capitalised percentile field name is used as
	 * it stands by its getter, setter, printResult and toString.
	 */
	private double maxRequestQueueTime;
	private double minRequestQueueTime;
	private double meanRequestQueueTime;
	private double RequestQueueTime95thpercentile;
	
	/**
	 * Filled from the ResponseQueueTimeMs MBean, with the same capitalised percentile field as the
	 * group above.
	 */
	private double maxResponseQueueTime;
	private double minResponseQueueTime;
	private double meanResponseQueueTime;
	private double ResponseQueueTime95thpercentile;
	
	/**
	 * Filled from the ResponseSendTimeMs MBean.
	 */
	private double maxTimeSentResponse;
	private double minTimeSentResponse; 
	private double meanTimeSentResponseTime; 
	private double sentResponseTime95thpercentile;
	
	/**
	 * Placed between values in printResult and nowhere else, so changing it changes the delimiter
	 * of every printResult line.
	 */
	private String separator = " ";
	public double getMaxServiceTime() {
		return maxServiceTime;
	}
	public void setMaxServiceTime(double maxServiceTime) {
		this.maxServiceTime = maxServiceTime;
	}
	public double getMinServiceTime() {
		return minServiceTime;
	}
	public void setMinServiceTime(double minServiceTime) {
		this.minServiceTime = minServiceTime;
	}
	public double getMeanServiceTime() {
		return meanServiceTime;
	}
	public void setMeanServiceTime(double meanServiceTime) {
		this.meanServiceTime = meanServiceTime;
	}
	public double getServiceTime95thpercentile() {
		return serviceTime95thpercentile;
	}
	public void setServiceTime95thpercentile(double serviceTime95thpercentile) {
		this.serviceTime95thpercentile = serviceTime95thpercentile;
	}
	public double getMaxRequestQueueTime() {
		return maxRequestQueueTime;
	}
	public void setMaxRequestQueueTime(double maxRequestQueueTime) {
		this.maxRequestQueueTime = maxRequestQueueTime;
	}
	public double getMinRequestQueueTime() {
		return minRequestQueueTime;
	}
	public void setMinRequestQueueTime(double minRequestQueueTime) {
		this.minRequestQueueTime = minRequestQueueTime;
	}
	public double getMeanRequestQueueTime() {
		return meanRequestQueueTime;
	}
	public void setMeanRequestQueueTime(double meanRequestQueueTime) {
		this.meanRequestQueueTime = meanRequestQueueTime;
	}
	public double getRequestQueueTime95thpercentile() {
		return RequestQueueTime95thpercentile;
	}
	/**
	 * No this prefix is needed because the field's capital R makes its name differ from the
	 * parameter's.
	 */
	public void setRequestQueueTime95thpercentile(double requestQueueTime95thpercentile) {
		RequestQueueTime95thpercentile = requestQueueTime95thpercentile;
	}
	public double getMaxResponseQueueTime() {
		return maxResponseQueueTime;
	}
	public void setMaxResponseQueueTime(double maxResponseQueueTime) {
		this.maxResponseQueueTime = maxResponseQueueTime;
	}
	public double getMinResponseQueueTime() {
		return minResponseQueueTime;
	}
	public void setMinResponseQueueTime(double minResponseQueueTime) {
		this.minResponseQueueTime = minResponseQueueTime;
	}
	public double getMeanResponseQueueTime() {
		return meanResponseQueueTime;
	}
	public void setMeanResponseQueueTime(double meanResponseQueueTime) {
		this.meanResponseQueueTime = meanResponseQueueTime;
	}
	public double getResponseQueueTime95thpercentile() {
		return ResponseQueueTime95thpercentile;
	}
	/**
	 * Same case as the request queue setter: the capital R keeps the field name distinct from the
	 * parameter.
	 */
	public void setResponseQueueTime95thpercentile(double responseQueueTime95thpercentile) {
		ResponseQueueTime95thpercentile = responseQueueTime95thpercentile;
	}
	public double getMaxTimeSentResponse() {
		return maxTimeSentResponse;
	}
	public void setMaxTimeSentResponse(double maxTimeSentResponse) {
		this.maxTimeSentResponse = maxTimeSentResponse;
	}
	public double getMinTimeSentResponse() {
		return minTimeSentResponse;
	}
	public void setMinTimeSentResponse(double minTimeSentResponse) {
		this.minTimeSentResponse = minTimeSentResponse;
	}
	public double getMeanTimeSentResponseTime() {
		return meanTimeSentResponseTime;
	}
	public void setMeanTimeSentResponseTime(double meanTimeSentResponseTime) {
		this.meanTimeSentResponseTime = meanTimeSentResponseTime;
	}
	public double getSentResponseTime95thpercentile() {
		return sentResponseTime95thpercentile;
	}
	public void setSentResponseTime95thpercentile(double sentResponseTime95thpercentile) {
		this.sentResponseTime95thpercentile = sentResponseTime95thpercentile;
	}
	/**
	 * The output order is fixed: service time first, then request queue, response queue and
	 * response send time, each as max, min, mean and 95th percentile. That gives sixteen values
	 * and fifteen separators, with none at the end. Each value passes through Utils.fmtDouble, so
	 * its text form depends on that helper, and any reordering here changes which value sits in
	 * each position.
	 */
	@Override
	public String printResult()
	{
	  return  Utils.fmtDouble(maxServiceTime)+separator
              +Utils.fmtDouble(minServiceTime)+separator
              +Utils.fmtDouble(meanServiceTime)+separator
              +Utils.fmtDouble(serviceTime95thpercentile)+separator
              +Utils.fmtDouble(maxRequestQueueTime)+separator
              +Utils.fmtDouble(minRequestQueueTime)+separator
              +Utils.fmtDouble(meanRequestQueueTime)+separator
              +Utils.fmtDouble(RequestQueueTime95thpercentile)+separator
              +Utils.fmtDouble(maxResponseQueueTime)+separator
              +Utils.fmtDouble(minResponseQueueTime)+separator
              +Utils.fmtDouble(meanResponseQueueTime)+separator
              +Utils.fmtDouble(ResponseQueueTime95thpercentile)+separator
              +Utils.fmtDouble(maxTimeSentResponse)+separator
              +Utils.fmtDouble(minTimeSentResponse)+separator
              +Utils.fmtDouble(meanTimeSentResponseTime)+separator
              +Utils.fmtDouble(sentResponseTime95thpercentile);
	};
	
	/**
	 * Uses plain double concatenation rather than Utils.fmtDouble, so values may print differently
	 * from printResult. Each value is labelled with its field name.
	 */
	@Override
	public String toString() {
		return "KafkaBrokerServiceModel [maxServiceTime=" + maxServiceTime + ", minServiceTime=" + minServiceTime 
			+ ", meanServiceTime=" + meanServiceTime + ", serviceTime95thpercentile=" + serviceTime95thpercentile 
			+ ", maxRequestQueueTime=" + maxRequestQueueTime + ", minRequestQueueTime=" + minRequestQueueTime
			+ ", meanRequestQueueTime=" + meanRequestQueueTime + ", RequestQueueTime95thpercentile=" +RequestQueueTime95thpercentile 
			+ ", maxResponseQueueTime=" +maxResponseQueueTime + ", minResponseQueueTime=" + minResponseQueueTime 
			+ ", meanResponseQueueTime=" + meanResponseQueueTime + ", ResponseQueueTime95thpercentile=" +ResponseQueueTime95thpercentile 
			+", maxTimeSentResponse="  + maxTimeSentResponse +", minTimeSentResponse=" + minTimeSentResponse 
			+ ", meanTimeSentResponseTime="+ meanTimeSentResponseTime
			+ ", sentResponseTime95thpercentile=" + sentResponseTime95thpercentile + "]";
	}
}
