package com.dorrerio.monitoring.apache_spark;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of one application that share a job name, counted over the application ids they came
 * from. printResult writes the total, succeeded, running and failed job counts and the average
 * duration in ms of the finished (succeeded or failed) jobs.
 */
public class SparkApplicationJobModel
{
  private String vector;
  private List<String> totalAppId = new ArrayList<String>();
  private int totalCount = 0;
  private int successCount = 0;
  private int runningCount = 0;
  private int failCount = 0;
  private long duration = 0;
  private String separator = " ";

  public String getVector()
  {
    return vector;
  }

  public void setVector(String vector)
  {
    this.vector = vector;
  }

  public List<String> getTotalAppId()
  {
    return totalAppId;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  public int getSuccessCount()
  {
    return successCount;
  }

  public void setSuccessCount(int successCount)
  {
    this.successCount = successCount;
  }

  public int getRunningCount()
  {
    return runningCount;
  }

  public void setRunningCount(int runningCount)
  {
    this.runningCount = runningCount;
  }

  public int getFailCount()
  {
    return failCount;
  }

  public void setFailCount(int failCount)
  {
    this.failCount = failCount;
  }

  public long getDuration()
  {
    return duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  public String printResult()
  {
    int finished = successCount + failCount;
    long avgDuration = (finished == 0) ? 0 : duration / finished;
    return totalCount + separator + successCount + separator + runningCount + separator + failCount + separator + avgDuration;
  }

  @Override
  public String toString()
  {
    return "SparkApplicationJobModel [vector=" + vector + ", totalAppId=" + totalAppId + ", totalCount="
        + totalCount + ", successCount=" + successCount + ", runningCount=" + runningCount + ", failCount="
        + failCount + ", duration=" + duration + "]";
  }
}
