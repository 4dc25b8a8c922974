package com.dorrerio.monitoring.hystrix;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Figures for one Hystrix thread pool, as taken from one stream event. A pool never read prints
 * zeros, so a command line joined with it keeps its shape.
 */
public class HystrixThreadPoolModel implements Model
{
  private String poolName;
  private double currentActiveCount = 0;
  private double currentCompletedTaskCount = 0;
  private double currentCorePoolSize = 0;
  private double currentLargestPoolSize = 0;
  private double currentMaximumPoolSize = 0;
  private double currentPoolSize = 0;
  private double currentQueueSize = 0;
  private double currentTaskCount = 0;
  private double rollingCountThreadsExecuted = 0;
  private double rollingMaxActiveThreads = 0;
  private double rollingCountCommandRejections = 0;
  private double propertyValue_queueSizeRejectionThreshold = 0;
  private double propertyValue_metricsRollingStatisticalWindowInMilliseconds = 0;
  private double reportingHosts = 0;
  private String separator = " ";

  public void setPoolName(String poolName)
  {
    this.poolName = poolName;
  }

  public void setCurrentActiveCount(double currentActiveCount)
  {
    this.currentActiveCount = currentActiveCount;
  }

  public void setCurrentCompletedTaskCount(double currentCompletedTaskCount)
  {
    this.currentCompletedTaskCount = currentCompletedTaskCount;
  }

  public void setCurrentCorePoolSize(double currentCorePoolSize)
  {
    this.currentCorePoolSize = currentCorePoolSize;
  }

  public void setCurrentLargestPoolSize(double currentLargestPoolSize)
  {
    this.currentLargestPoolSize = currentLargestPoolSize;
  }

  public void setCurrentMaximumPoolSize(double currentMaximumPoolSize)
  {
    this.currentMaximumPoolSize = currentMaximumPoolSize;
  }

  public void setCurrentPoolSize(double currentPoolSize)
  {
    this.currentPoolSize = currentPoolSize;
  }

  public void setCurrentQueueSize(double currentQueueSize)
  {
    this.currentQueueSize = currentQueueSize;
  }

  public void setCurrentTaskCount(double currentTaskCount)
  {
    this.currentTaskCount = currentTaskCount;
  }

  public void setRollingCountThreadsExecuted(double rollingCountThreadsExecuted)
  {
    this.rollingCountThreadsExecuted = rollingCountThreadsExecuted;
  }

  public void setRollingMaxActiveThreads(double rollingMaxActiveThreads)
  {
    this.rollingMaxActiveThreads = rollingMaxActiveThreads;
  }

  public void setRollingCountCommandRejections(double rollingCountCommandRejections)
  {
    this.rollingCountCommandRejections = rollingCountCommandRejections;
  }

  public void setPropertyValue_queueSizeRejectionThreshold(double propertyValue_queueSizeRejectionThreshold)
  {
    this.propertyValue_queueSizeRejectionThreshold = propertyValue_queueSizeRejectionThreshold;
  }

  public void setPropertyValue_metricsRollingStatisticalWindowInMilliseconds(double propertyValue_metricsRollingStatisticalWindowInMilliseconds)
  {
    this.propertyValue_metricsRollingStatisticalWindowInMilliseconds = propertyValue_metricsRollingStatisticalWindowInMilliseconds;
  }

  public void setReportingHosts(double reportingHosts)
  {
    this.reportingHosts = reportingHosts;
  }

  /**
   * 14 values in the order they are read, from the active count to the reporting hosts.
   */
  @Override
  public String printResult()
  {
    return Utils.fmtDouble(currentActiveCount) + separator + Utils.fmtDouble(currentCompletedTaskCount) + separator
        + Utils.fmtDouble(currentCorePoolSize) + separator + Utils.fmtDouble(currentLargestPoolSize) + separator
        + Utils.fmtDouble(currentMaximumPoolSize) + separator + Utils.fmtDouble(currentPoolSize) + separator
        + Utils.fmtDouble(currentQueueSize) + separator + Utils.fmtDouble(currentTaskCount) + separator
        + Utils.fmtDouble(rollingCountThreadsExecuted) + separator + Utils.fmtDouble(rollingMaxActiveThreads) + separator
        + Utils.fmtDouble(rollingCountCommandRejections) + separator + Utils.fmtDouble(propertyValue_queueSizeRejectionThreshold)
        + separator + Utils.fmtDouble(propertyValue_metricsRollingStatisticalWindowInMilliseconds) + separator
        + Utils.fmtDouble(reportingHosts);
  }

  @Override
  public String toString()
  {
    return "HystrixThreadPoolModel [poolName=" + poolName + ", currentActiveCount=" + currentActiveCount
        + ", currentCompletedTaskCount=" + currentCompletedTaskCount + ", currentCorePoolSize="
        + currentCorePoolSize + ", currentLargestPoolSize=" + currentLargestPoolSize
        + ", currentMaximumPoolSize=" + currentMaximumPoolSize + ", currentPoolSize=" + currentPoolSize
        + ", currentQueueSize=" + currentQueueSize + ", currentTaskCount=" + currentTaskCount
        + ", rollingCountThreadsExecuted=" + rollingCountThreadsExecuted + ", rollingMaxActiveThreads="
        + rollingMaxActiveThreads + ", rollingCountCommandRejections=" + rollingCountCommandRejections
        + ", propertyValue_queueSizeRejectionThreshold=" + propertyValue_queueSizeRejectionThreshold
        + ", propertyValue_metricsRollingStatisticalWindowInMilliseconds="
        + propertyValue_metricsRollingStatisticalWindowInMilliseconds + ", reportingHosts=" + reportingHosts
        + "]";
  }
}
