package com.dorrerio.monitoring.elasticsearch;

/**
 * One thread pool of one node: threads, active threads, completed, rejected, largest number of active
 * threads and queued tasks. printData writes them in that order, ending the line.
 */
public class ElasticNodeThreadPoolModel
{
  private long totalThreads = 0;
  private long activeThreads = 0;
  private long completedThreads = 0;
  private long rejectedThreads = 0;
  private long maxActiveThreads = 0;
  private long queueTasks = 0;
  private String separator = " ";

  /* A missing value (null) is kept as 0. */
  public void setTotalThreads(Long totalThreads)
  {
    this.totalThreads = (totalThreads == null) ? 0 : totalThreads;
  }

  public void setActiveThreads(Long activeThreads)
  {
    this.activeThreads = (activeThreads == null) ? 0 : activeThreads;
  }

  public void setCompletedThreads(Long completedThreads)
  {
    this.completedThreads = (completedThreads == null) ? 0 : completedThreads;
  }

  public void setRejectedThreads(Long rejectedThreads)
  {
    this.rejectedThreads = (rejectedThreads == null) ? 0 : rejectedThreads;
  }

  public void setMaxActiveThreads(Long maxActiveThreads)
  {
    this.maxActiveThreads = (maxActiveThreads == null) ? 0 : maxActiveThreads;
  }

  public void setQueueTasks(Long queueTasks)
  {
    this.queueTasks = (queueTasks == null) ? 0 : queueTasks;
  }

  public String printData()
  {
    return "" + totalThreads + separator + activeThreads + separator + completedThreads + separator
        + rejectedThreads + separator + maxActiveThreads + separator + queueTasks + "\n";
  }

  @Override
  public String toString()
  {
    return "ElasticNodeThreadPoolModel [totalThreads=" + totalThreads + ", activeThreads=" + activeThreads
        + ", completedThreads=" + completedThreads + ", rejectedThreads=" + rejectedThreads
        + ", maxActiveThreads=" + maxActiveThreads + ", queueTasks=" + queueTasks + "]";
  }
}
