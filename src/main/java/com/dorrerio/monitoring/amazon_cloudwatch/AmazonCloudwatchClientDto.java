/*
 * Carries the per-account, per-region CloudWatch client state: the CloudWatch and tagging API
 * clients, retry count, last lookup time, and a fixed thread pool for fetching metric data points.
 * The pool size is derived in setExecutorPoolSize and capped by a caller-given limit, and
 * shutDownThreadExecutor stops that pool.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.resourcegroupstaggingapi.AWSResourceGroupsTaggingAPI;
import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmazonCloudwatchClientDto {
  private AmazonCloudWatch amazonCloudWatch;
  private String accountName;
  private String region;
  private int retryCount;
  private ExecutorService executorServiceMeticDataPoint;
  /**
   * Starts at -1 until a caller sets a lookup time.
   */
  private long lastLookUpTime = -1;
  /**
   * Holds the thread count chosen by setExecutorPoolSize, which is never below 1.
   */
  private int curThread = 1;
  private AWSResourceGroupsTaggingAPI resourceGroupsTaggingAPI =  null;
 
  public AmazonCloudWatch getAmazonCloudWatch() {
    return amazonCloudWatch;
  }

  public void setAmazonCloudWatch(AmazonCloudWatch amazonCloudWatch) {
    this.amazonCloudWatch = amazonCloudWatch;
  }
  
  public long getLastLookUpTime() {
    return lastLookUpTime;
  }

  public void setLastLookUpTime(long lastLookUpTime) {
    this.lastLookUpTime = lastLookUpTime;
  }

  public AWSResourceGroupsTaggingAPI getResourceGroupsTaggingAPI() {
    return resourceGroupsTaggingAPI;
  }

  public void setResourceGroupsTaggingAPI(AWSResourceGroupsTaggingAPI resourceGroupsTaggingAPI) {
    this.resourceGroupsTaggingAPI = resourceGroupsTaggingAPI;
  }

  public String getAccountName() {
    return accountName;
  }
  
  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
    
  public String getRegion() {
    return region;
  }
  
  public void setRegion(String region) {
    this.region = region;
  }
  
  public int getRetryCount() {
    return retryCount;
  }
  
  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public ExecutorService getExecutorServiceMeticDataPoint() {
    return executorServiceMeticDataPoint;
  }

  /**
   * The size is value modulo divisor, capped at the given maximum and raised to 1 when zero or
   * negative: value 23, divisor 10, cap 5 gives 3 threads; 19 gives 9, capped to 5; 20 gives 1. A
   * divisor of 0 throws ArithmeticException before any pool is created.
   */
  public void setExecutorPoolSize(int value,int divisor,int curThread) {  
    this.curThread = value % divisor;
    if(this.curThread > curThread)
      this.curThread = curThread;
    else if(this.curThread <= 0)
      this.curThread = 1;
    this.executorServiceMeticDataPoint = Executors.newFixedThreadPool(this.curThread, new NamedThreadFactory("AmazonCloudwatchClientDto"));
  }
  
  public int getcurrThread() {
    return this.curThread;
  }
  
  /**
   * A null or already shut-down pool is left as is, so repeated calls do nothing further.
   */
  public void shutDownThreadExecutor() {
    if (executorServiceMeticDataPoint != null && !executorServiceMeticDataPoint.isShutdown())
      executorServiceMeticDataPoint.shutdown();
  }
  
}
