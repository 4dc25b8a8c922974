package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The executor manager of the Azkaban web server: last successful executor info refresh, thread
 * active (1 or 0), running flows, last thread check time and queue processor active (1 or 0).
 */
public class WebExecutorManagerDataModel implements AzkabanModel
{
  private long lastSuccessfulExecutorInfoRefresh;
  private boolean threadActive;
  private int runningFlows;
  private long lastThreadCheckTime;
  private boolean queueProcessorActive;
  private String separator = " ";

  public void setLastSuccessfulExecutorInfoRefresh(long lastSuccessfulExecutorInfoRefresh)
  {
    this.lastSuccessfulExecutorInfoRefresh = lastSuccessfulExecutorInfoRefresh;
  }

  public void setThreadActive(boolean threadActive)
  {
    this.threadActive = threadActive;
  }

  public void setRunningFlows(int runningFlows)
  {
    this.runningFlows = runningFlows;
  }

  public void setLastThreadCheckTime(long lastThreadCheckTime)
  {
    this.lastThreadCheckTime = lastThreadCheckTime;
  }

  public void setQueueProcessorActive(boolean queueProcessorActive)
  {
    this.queueProcessorActive = queueProcessorActive;
  }

  @Override
  public String printResult()
  {
    return lastSuccessfulExecutorInfoRefresh + separator + (threadActive ? 1 : 0) + separator + runningFlows
        + separator + lastThreadCheckTime + separator + (queueProcessorActive ? 1 : 0) + "\n";
  }

  @Override
  public String toString()
  {
    return "WebExecutorManagerDataModel [lastSuccessfulExecutorInfoRefresh="
        + lastSuccessfulExecutorInfoRefresh + ", threadActive=" + threadActive + ", runningFlows="
        + runningFlows + ", lastThreadCheckTime=" + lastThreadCheckTime + ", queueProcessorActive="
        + queueProcessorActive + "]";
  }
}
