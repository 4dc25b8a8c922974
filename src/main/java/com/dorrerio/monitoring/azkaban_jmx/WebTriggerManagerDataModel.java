package com.dorrerio.monitoring.azkaban_jmx;

/**
 * The trigger manager of the Azkaban web server: last runner thread check time, runner thread
 * active (1 or 0), scanner idle time and triggers.
 */
public class WebTriggerManagerDataModel implements AzkabanModel
{
  private long lastRunnerThreadCheckTime;
  private boolean runnerThreadActive;
  private long scannerIdleTime;
  private int triggers;
  private String separator = " ";

  public void setLastRunnerThreadCheckTime(long lastRunnerThreadCheckTime)
  {
    this.lastRunnerThreadCheckTime = lastRunnerThreadCheckTime;
  }

  public void setRunnerThreadActive(boolean runnerThreadActive)
  {
    this.runnerThreadActive = runnerThreadActive;
  }

  public void setScannerIdleTime(long scannerIdleTime)
  {
    this.scannerIdleTime = scannerIdleTime;
  }

  public void setTriggers(int triggers)
  {
    this.triggers = triggers;
  }

  @Override
  public String printResult()
  {
    return lastRunnerThreadCheckTime + separator + (runnerThreadActive ? 1 : 0) + separator + scannerIdleTime
        + separator + triggers + "\n";
  }

  @Override
  public String toString()
  {
    return "WebTriggerManagerDataModel [lastRunnerThreadCheckTime=" + lastRunnerThreadCheckTime
        + ", runnerThreadActive=" + runnerThreadActive + ", scannerIdleTime=" + scannerIdleTime
        + ", triggers=" + triggers + "]";
  }
}
