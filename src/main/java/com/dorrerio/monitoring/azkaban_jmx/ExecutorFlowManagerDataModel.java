package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The flow counters of an Azkaban executor: queued, maximum queued, running, maximum running and
 * executed flows.
 */
public class ExecutorFlowManagerDataModel implements AzkabanModel
{
  private int queuedFlows;
  private int maximumQueuedFlows;
  private int runningFlows;
  private int maximumRunningFlows;
  private int totalExecutedFlows;
  private String separator = " ";

  public void setQueuedFlows(int queuedFlows)
  {
    this.queuedFlows = queuedFlows;
  }

  public void setMaximumQueuedFlows(int maximumQueuedFlows)
  {
    this.maximumQueuedFlows = maximumQueuedFlows;
  }

  public void setRunningFlows(int runningFlows)
  {
    this.runningFlows = runningFlows;
  }

  public void setMaximumRunningFlows(int maximumRunningFlows)
  {
    this.maximumRunningFlows = maximumRunningFlows;
  }

  public void setTotalExecutedFlows(int totalExecutedFlows)
  {
    this.totalExecutedFlows = totalExecutedFlows;
  }

  @Override
  public String printResult()
  {
    return queuedFlows + separator + maximumQueuedFlows + separator + runningFlows + separator
        + maximumRunningFlows + separator + totalExecutedFlows + "\n";
  }

  @Override
  public String toString()
  {
    return "ExecutorFlowManagerDataModel [queuedFlows=" + queuedFlows + ", maximumQueuedFlows="
        + maximumQueuedFlows + ", runningFlows=" + runningFlows + ", maximumRunningFlows="
        + maximumRunningFlows + ", totalExecutedFlows=" + totalExecutedFlows + "]";
  }
}
