package com.dorrerio.monitoring.apache_mq;

import com.dorrerio.monitoring.common.Utils;

/**
 * Stats for one broker, filled from its Broker MBean. Fields hold the raw values as read, and the
 * size and limit getters convert them only for output.
 */
public class BrokerDataModel implements ApacheMQModel
{
  public long totalConnection; //Gives the total number of connections ever established with the broker.
  public int currentConnection; //Gives the total number of current connections open with the broker.
  public long enqueueCount; //Gives the number of messages sent to the broker.
  public long dequeueCount; //Gives the number of messages acknowledged from the broker.
  public long producerCount; //Gives the total no of producer attached at time
  public long consumerCount; //Gives the total no of consumer attached at time
  public long msgCount; //Gives the total messages on broker for all bindings and topics  
  public long storeLimit; // Returns the disk limit being patrolled by the memory usage patrol thread
  public int storePCT; // Returns the disk usage in percent being patrolled by the memory usage patrol thread
  public long tempLimit; // Returns the disk limit being patrolled by the memory usage patrol thread
  public int tempPCT; // Returns the disk usage in percent being patrolled by the memory usage patrol thread
  public long memLimit; // Returns the memory limit being patrolled by the memory usage patrol thread
  public int memPCT; // Returns the memory usage in percent being patrolled by the memory usage patrol thread
  public long jobSchedulerLimit;// Returns the disk limit being patrolled by the memory usage patrol thread
  public int jobSchedulerPCT;// Returns the disk usage in percent being patrolled by the memory usage patrol thread
  public long avgMsgSize; // Gives the average message size remaining in the broker;
  public long maxMsgSize; // Gives the maximum message size in the broker;
  public long minMsgSize; // Gives the minimum message size in the broker; 

  /**
   * Column separator used by printResult. It is public and mutable, so changing it changes every
   * line this instance prints.
   */
  public String seperator = " ";//column seperator for stats generation
  
  public long getTotalConnection() {
    return totalConnection;
  }

  public void setTotalConnection(long totalConnection) {
    this.totalConnection = totalConnection;
  }

  public int getCurrentConnection() {
    return currentConnection;
  }

  public void setCurrentConnection(int currentConnection) {
    this.currentConnection = currentConnection;
  }

  public long getEnqueueCount() {
    return enqueueCount;
  }

  public void setEnqueueCount(long enqueueCount) {
    this.enqueueCount = enqueueCount;
  }

  public long getDequeueCount() {
    return dequeueCount;
  }

  public void setDequeueCount(long dequeueCount) {
    this.dequeueCount = dequeueCount;
  }

  public long getProducerCount() {
    return producerCount;
  }

  public void setProducerCount(long producerCount) {
    this.producerCount = producerCount;
  }

  public long getConsumerCount() {
    return consumerCount;
  }

  public void setConsumerCount(long consumerCount) {
    this.consumerCount = consumerCount;
  }

  public long getMsgCount() {
    return msgCount;
  }

  public void setMsgCount(long msgCount) {
    this.msgCount = msgCount;
  }

  /**
   * Divides by 1024*1024, so a stored 104857600 is returned as 100.0. The raw long is kept in the
   * field.
   */
  public double getStoreLimit() {
    double tempLimit = storeLimit / (1024.0 * 1024);
    return tempLimit;
  }

  public void setStoreLimit(long storeLimit) {
    this.storeLimit = storeLimit;
  }

  public int getStorePCT() {
    return storePCT;
  }

  public void setStorePCT(int storePCT) {
    this.storePCT = storePCT;
  }

  public double getTempLimit() {
    double tempLimit = this.tempLimit / (1024.0 * 1024);
    return tempLimit;
  }

  public void setTempLimit(long tempLimit) {
    this.tempLimit = tempLimit;
  }

  public int getTempPCT() {
    return tempPCT;
  }

  public void setTempPCT(int tempPCT) {
    this.tempPCT = tempPCT;
  }

  public double getMemLimit() {
    double memLimit = this.memLimit / (1024.0 * 1024);
    return memLimit;
  }

  public void setMemLimit(long memLimit) {
    this.memLimit = memLimit;
  }

  public int getMemPCT() {
    return memPCT;
  }

  public void setMemPCT(int memPCT) {
    this.memPCT = memPCT;
  }
  
  /**
   * Divides by 1024*1024, like the store, temp and memory limits. A
   * stored 1048576 is returned as 1.0.
   */
  public double getJobSchedulerLimit() {
    double jobSchedulerLimit = this.jobSchedulerLimit / (1024.0 * 1024);
    return jobSchedulerLimit;
  }

  public void setJobSchedulerLimit(long jobSchedulerLimit) {
    this.jobSchedulerLimit = jobSchedulerLimit;
  }

  public int getJobSchedulerPCT() {
    return jobSchedulerPCT;
  }

  public void setJobSchedulerPCT(int jobSchedulerPCT) {
    this.jobSchedulerPCT = jobSchedulerPCT;
  }

  /**
   * Divides by 1024 in floating point, so 1536 gives 1.5 rather than being truncated to 1.
   */
  public double getAvgMsgSize()
  {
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
  public double getMaxMsgSize()
  {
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
  
  @Override
  public String toString() {
    // Prints the raw stored values, not the converted getters, so the limits and sizes in debug
    // logs differ from the printed columns.
    return "BrokerDataModel [totalConnection = " + totalConnection + ", currentConnection = " + currentConnection + 
           ", enqueueCount = " + enqueueCount + ", dequeueCount = " + dequeueCount + ", producerCount = " + producerCount +
           ", consumerCount = " + consumerCount + ", msgCount = " + msgCount + ", storeLimit = " + storeLimit + 
           ", storePCT = " + storePCT + ", tempLimit = " + tempLimit + ", tempPCT = " + tempPCT +
           ", memLimit = " + memLimit + ", memPCT = " + memPCT + ", jobSchedulerLimit = " + jobSchedulerLimit +
           ", jobSchedulerPCT = " + jobSchedulerPCT + ", avgMsgSize = " + avgMsgSize + ", maxMsgSize = " + maxMsgSize +
           ", minMsgSize = " + minMsgSize + "]";
  }
  
  
  /**
   * Emits 18 space-separated columns in a fixed order, ending in a newline. Columns are
   * positional, so reordering or inserting one shifts every later column.
   */
  @Override
  public String printResult()
  {
    
    // consumerCount comes before producerCount here, which is the reverse of the field order.
    String tempValue = Utils.fmtDouble(totalConnection) + seperator + Utils.fmtDouble(currentConnection) + seperator + Utils.fmtDouble(enqueueCount) + seperator + 
                       Utils.fmtDouble(dequeueCount) + seperator + Utils.fmtDouble(consumerCount) + seperator + Utils.fmtDouble(producerCount) + seperator +
                       Utils.fmtDouble(msgCount) + seperator + Utils.fmtDouble(getStoreLimit()) + seperator + Utils.fmtDouble(storePCT) + seperator +
                       Utils.fmtDouble(getTempLimit()) + seperator + Utils.fmtDouble(tempPCT) + seperator +
                       Utils.fmtDouble(getMemLimit()) + seperator + Utils.fmtDouble(memPCT) + seperator +
                       Utils.fmtDouble(getJobSchedulerLimit()) + seperator + Utils.fmtDouble(jobSchedulerPCT) + seperator + 
                       Utils.fmtDouble(getAvgMsgSize()) + seperator + Utils.fmtDouble(getMaxMsgSize()) + seperator + Utils.fmtDouble(getMinMsgSize()) + "\n";
    return tempValue;
  }

  /**
   * Returns every numeric field to zero. The separator is left as it is.
   */
  @Override
  public void init()
  {
    totalConnection = 0L;
    currentConnection = 0;
    enqueueCount = 0L;
    dequeueCount = 0L;
    producerCount = 0L; 
    consumerCount = 0L;
    msgCount = 0L;
    storeLimit = 0; 
    storePCT = 0;
    tempLimit = 0L;
    tempPCT = 0;
    memLimit = 0L;
    memPCT = 0;
    jobSchedulerLimit = 0L;
    jobSchedulerPCT = 0;
    avgMsgSize = 0; 
    maxMsgSize = 0; 
    minMsgSize = 0; 
  }

}
