package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The job counters of an Azkaban executor: running, executed, failed and succeeded jobs.
 */
public class ExecutorJobDataModel implements AzkabanModel
{
  private int runningJobs;
  private int executedJobs;
  private int failedJobs;
  private int succeededJobs;
  private String separator = " ";

  public void setRunningJobs(int runningJobs)
  {
    this.runningJobs = runningJobs;
  }

  public void setExecutedJobs(int executedJobs)
  {
    this.executedJobs = executedJobs;
  }

  public void setFailedJobs(int failedJobs)
  {
    this.failedJobs = failedJobs;
  }

  public void setSucceededJobs(int succeededJobs)
  {
    this.succeededJobs = succeededJobs;
  }

  @Override
  public String printResult()
  {
    return runningJobs + separator + executedJobs + separator + failedJobs + separator + succeededJobs + "\n";
  }

  @Override
  public String toString()
  {
    return "ExecutorJobDataModel [runningJobs=" + runningJobs + ", executedJobs=" + executedJobs
        + ", failedJobs=" + failedJobs + ", succeededJobs=" + succeededJobs + "]";
  }
}
