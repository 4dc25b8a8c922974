package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The job callback counters of an Azkaban executor: all, successful, failed and active callbacks.
 */
public class ExecutorJobCallbackDataModel implements AzkabanModel
{
  private long jobCallbacks;
  private long successfulJobCallbacks;
  private long failedJobCallbacks;
  private long activeJobCallbacks;
  private String separator = " ";

  public void setJobCallbacks(long jobCallbacks)
  {
    this.jobCallbacks = jobCallbacks;
  }

  public void setSuccessfulJobCallbacks(long successfulJobCallbacks)
  {
    this.successfulJobCallbacks = successfulJobCallbacks;
  }

  public void setFailedJobCallbacks(long failedJobCallbacks)
  {
    this.failedJobCallbacks = failedJobCallbacks;
  }

  public void setActiveJobCallbacks(long activeJobCallbacks)
  {
    this.activeJobCallbacks = activeJobCallbacks;
  }

  @Override
  public String printResult()
  {
    return jobCallbacks + separator + successfulJobCallbacks + separator + failedJobCallbacks + separator
        + activeJobCallbacks + "\n";
  }

  @Override
  public String toString()
  {
    return "ExecutorJobCallbackDataModel [jobCallbacks=" + jobCallbacks + ", successfulJobCallbacks="
        + successfulJobCallbacks + ", failedJobCallbacks=" + failedJobCallbacks + ", activeJobCallbacks="
        + activeJobCallbacks + "]";
  }
}
