/*
 * Holds the metrics of one ActiveMQ queue or topic, as filled by the destination parser, and
 * renders them as one space-separated stats line. Setters store raw values. The message-size
 * getters divide by 1024 and the memory-limit getter by 1024*1024, and printResult goes through
 * those getters, so its line carries the scaled values while toString shows the raw ones. init
 * resets every field so an instance can be reused.
 */
package com.dorrerio.monitoring.apache_mq;

import com.dorrerio.monitoring.common.Utils;

public class BrokerDestinationModel implements ApacheMQModel
{
  /**
   * Set from the MBean's ObjectName key rather than from an attribute; toString includes it but
   * printResult leaves it out.
   */
  private String brokerName;//Broker Name
  private long queueSize;
  private long enqueueCount;
  private long dequeueCount;
  private long consumerCount;
  private long producerCount;
  private long forwardCount;
  /**
   * Holds the rounded whole value of the MBean's fractional average.
   */
  private long avgMsgSize;
  private long maxMsgSize;
  private long minMsgSize;
  private long blockedSends;
  private long expiredCount;
  private long dispatchCount;
  private long inFlightCount;
  /**
   * Double because the reader parses AverageEnqueueTime and AverageBlockedTime as fractional
   * values.
   */
  private double avgEnqueueTime = 0.0;
  private long maxEnqueueTime;
  private long minEnqueueTime;
  private double avgBlockedTime = 0.0;
  private long totalBlockedTime;
  /**
   * Float to match the parser's Float.parseFloat; the getter widens it to double without
   * rescaling.
   */
  private float memUsagePortion = 0.0f;
  private long memLimit;
  /**
   * Whole percent, parsed with Integer.parseInt and printed unscaled as the last column.
   */
  private int memUsagePCT;
  
  /**
   * Columns in printResult are positional, so changing this separator or the field order changes
   * how every later column is read.
   */
  private String seperator = " ";
    
  public String getBrokerName()
  {
    return brokerName;
  }

  public void setBrokerName(String brokerName) 
  {
    this.brokerName = brokerName;
  }

  public long getQueueSize()
  {
    return queueSize;
  }

  public void setQueueSize(long queueSize)
  {
    this.queueSize = queueSize;
  }

  public long getEnqueueCount()
  {
    return enqueueCount;
  }

  public void setEnqueueCount(long enqueueCount) 
  {
    this.enqueueCount = enqueueCount;
  }

  public long getDequeueCount() 
  {
    return dequeueCount;
  }

  public void setDequeueCount(long dequeueCount) 
  {
    this.dequeueCount = dequeueCount;
  }

  public long getConsumerCount() {
    return consumerCount;
  }

  public void setConsumerCount(long consumerCount) {
    this.consumerCount = consumerCount;
  }

  public long getProducerCount() {
    return producerCount;
  }

  public void setProducerCount(long producerCount) {
    this.producerCount = producerCount;
  }

  public long getForwardCount() {
    return forwardCount;
  }

  public void setForwardCount(long forwardCount) {
    this.forwardCount = forwardCount;
  }

  public double getAvgMsgSize()
  {
    // Converted to double before dividing, so 1536 gives 1.5 rather than the integer result 1.
    double avgMsgSize = this.avgMsgSize;
    avgMsgSize = avgMsgSize / 1024;
    return avgMsgSize;
  }

  public void setAvgMsgSize(long avgMsgSize)
  {
    this.avgMsgSize = avgMsgSize;
  }

  /**
   * @return maxMsgSize converted into kb 
   */
  public double getMaxMsgSize(){
    double maxMsgSize = (double)this.maxMsgSize;
    maxMsgSize = maxMsgSize / 1024;
    return maxMsgSize;
  }

  public void setMaxMsgSize(long maxMsgSize){
    this.maxMsgSize = maxMsgSize;
  }

  /**
   * @return minMsgSize converted into kb 
   */
  public double getMinMsgSize() {
    double minMsgSize = (double)this.minMsgSize;
    minMsgSize = minMsgSize / 1024;
    return minMsgSize;
  }

  public void setMinMsgSize(long minMsgSize){
    this.minMsgSize = minMsgSize;
  }

  public long getBlockedSends()
  {
    return blockedSends;
  }

  public void setBlockedSends(long blockedSends)
  {
    this.blockedSends = blockedSends;
  }

  public long getExpiredCount()
  {
    return expiredCount;
  }

  public void setExpiredCount(long expiredCount)
  {
    this.expiredCount = expiredCount;
  }

  public long getDispatchCount() {
    return dispatchCount;
  }

  public void setDispatchCount(long dispatchCount) {
    this.dispatchCount = dispatchCount;
  }

  public long getInFlightCount() {
    return inFlightCount;
  }

  public void setInFlightCount(long inFlightCount) {
    this.inFlightCount = inFlightCount;
  }

  public double getAvgEnqueueTime() {
    return avgEnqueueTime;
  }

  public void setAvgEnqueueTime(double avgEnqueueTime) {
    this.avgEnqueueTime = avgEnqueueTime;
  }

  public long getMaxEnqueueTime() {
    return maxEnqueueTime;
  }

  public void setMaxEnqueueTime(long maxEnqueueTime) {
    this.maxEnqueueTime = maxEnqueueTime;
  }

  public long getMinEnqueueTime() {
    return minEnqueueTime;
  }

  public void setMinEnqueueTime(long minEnqueueTime) {
    this.minEnqueueTime = minEnqueueTime;
  }

  public double getAvgBlockedTime() {
    return avgBlockedTime;
  }

  public void setAvgBlockedTime(double avgBlockedTime) {
    this.avgBlockedTime = avgBlockedTime;
  }

  public long getTotalBlockedTime() {
    return totalBlockedTime;
  }

  public void setTotalBlockedTime(long totalBlockedTime) {
    this.totalBlockedTime = totalBlockedTime;
  }

  public double getMemUsagePortion() {
    return memUsagePortion;
  }

  public void setMemUsagePortion(float memUsagePortion) {
    this.memUsagePortion = memUsagePortion;
  }

  public double getMemLimit() {
    // A stored 536870912 is returned as 512.0.
    double memLimit = this.memLimit / (1024.0 * 1024);
    return memLimit;
  }

  public void setMemLimit(long memLimit) {
    this.memLimit = memLimit;
  }

  public int getMemUsagePCT() {
    return memUsagePCT;
  }

  public void setMemUsagePCT(int memUsagePCT) {
    this.memUsagePCT = memUsagePCT;
  }

  @Override
  public String toString() 
  {
    // Prints raw stored values, so sizes and the memory limit appear unscaled, unlike printResult.
    return "BrokerDestinationModel [broker name = " + brokerName + ", queueSize = " + queueSize + 
           ", enqueueCount = " + enqueueCount + ", dequeueCount = " + dequeueCount + ", consumerCount = " + consumerCount +
           ", producerCount = " + producerCount + ", forwardCount = " + forwardCount + ", avgMsgSize=" + avgMsgSize + ", maxMsgSize=" + maxMsgSize + ", minMsgSize=" + minMsgSize +
           ", blockedSends = " + blockedSends + ", expiredCount = " + expiredCount +", dispatchCount = " + dispatchCount +
           ", inFlightCount = " + inFlightCount + ", avgEnqueueTime = " + avgEnqueueTime + ", maxEnqueueTime = " + maxEnqueueTime +
           ", minEnqueueTime = " + minEnqueueTime + ", avgBlockedTime = " + avgBlockedTime +", totalBlockedTime = " + totalBlockedTime +
           ", memUsagePortion = " + memUsagePortion + ", memLimit = " + memLimit + ", memUsagePCT = " + memUsagePCT + "]";
  }
  
  
  @Override
  public String printResult()
  {
    
    // Emits 21 values in fixed order, from queue size first to memory percent last, each passed
    // through Utils.fmtDouble, with long, int and float fields widened to double. Average, max and
    // min message size and the memory limit go through their scaling getters, so 2048 stored bytes
    // print as 2.0.
    String tempValue = Utils.fmtDouble(queueSize) + seperator + Utils.fmtDouble(enqueueCount) + seperator + Utils.fmtDouble(dequeueCount) + seperator + 
                       Utils.fmtDouble(consumerCount) + seperator + Utils.fmtDouble(producerCount) + seperator + Utils.fmtDouble(forwardCount) + seperator +
                       Utils.fmtDouble(getAvgMsgSize()) + seperator + Utils.fmtDouble(getMaxMsgSize()) + seperator + Utils.fmtDouble(getMinMsgSize()) + seperator +
                       Utils.fmtDouble(blockedSends) + seperator + Utils.fmtDouble(expiredCount) + seperator +
                       Utils.fmtDouble(dispatchCount) + seperator + Utils.fmtDouble(inFlightCount) + seperator +
                       Utils.fmtDouble(avgEnqueueTime) + seperator + Utils.fmtDouble(maxEnqueueTime) + seperator + 
                       Utils.fmtDouble(minEnqueueTime) + seperator + Utils.fmtDouble(avgBlockedTime) + seperator +
                       Utils.fmtDouble(totalBlockedTime) + seperator + Utils.fmtDouble(getMemUsagePortion()) + seperator +
                       Utils.fmtDouble(getMemLimit()) + seperator + Utils.fmtDouble(memUsagePCT) + "\n";
    
    return tempValue;
  }

  @Override
  public void init()
  {
    // Resets every field, brokerName included, so a reused instance prints zeros rather than stale
    // values until it is set again.
    brokerName = null;//Broker Name
    queueSize = 0;
    enqueueCount = 0; 
    dequeueCount = 0;
    consumerCount = 0;
    producerCount = 0;
    forwardCount = 0;
    avgMsgSize = 0; 
    maxMsgSize = 0; 
    minMsgSize = 0; 
    blockedSends = 0;
    expiredCount = 0;
    dispatchCount = 0;
    inFlightCount = 0;
    avgEnqueueTime =  0.0;
    maxEnqueueTime = 0; 
    minEnqueueTime = 0; 
    avgBlockedTime =  0.0;
    totalBlockedTime = 0; 
    memUsagePortion =  0.0f;
    memLimit = 0; 
    memUsagePCT = 0; 
  }
}
