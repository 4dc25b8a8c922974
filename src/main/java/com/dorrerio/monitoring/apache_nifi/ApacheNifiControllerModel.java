package com.dorrerio.monitoring.apache_nifi;

import java.util.ArrayList;

/**
 * Counts of one NiFi process group, as the controller stats type reports them, and the URLs of
 * its child groups still to be read.
 */
public class ApacheNifiControllerModel
{
  private String id;
  private String name;
  private int activeRemotePortCount;
  private int runningCount;
  private int invalidCount;
  private int disabledCount;
  private int stoppedCount;
  private int inactiveRemotePortCount;
  private int inputPortCount;
  private int outputPortCount;
  private ArrayList<String> processorGroupUrl = new ArrayList<String>();
  private String separator = " ";

  public String printResult()
  {
    return activeRemotePortCount + separator + runningCount + separator + invalidCount + separator
        + disabledCount + separator + stoppedCount + separator + inactiveRemotePortCount + separator
        + inputPortCount + separator + outputPortCount;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setActiveRemotePortCount(int activeRemotePortCount)
  {
    this.activeRemotePortCount = activeRemotePortCount;
  }

  public void setRunningCount(int runningCount)
  {
    this.runningCount = runningCount;
  }

  public void setInvalidCount(int invalidCount)
  {
    this.invalidCount = invalidCount;
  }

  public void setDisabledCount(int disabledCount)
  {
    this.disabledCount = disabledCount;
  }

  public void setStoppedCount(int stoppedCount)
  {
    this.stoppedCount = stoppedCount;
  }

  public void setInactiveRemotePortCount(int inactiveRemotePortCount)
  {
    this.inactiveRemotePortCount = inactiveRemotePortCount;
  }

  public void setInputPortCount(int inputPortCount)
  {
    this.inputPortCount = inputPortCount;
  }

  public void setOutputPortCount(int outputPortCount)
  {
    this.outputPortCount = outputPortCount;
  }

  public ArrayList<String> getProcessorGroupUrl()
  {
    return processorGroupUrl;
  }

  @Override
  public String toString()
  {
    return "ApacheNifiControllerModel [id=" + id + ", name=" + name + ", activeRemotePortCount="
        + activeRemotePortCount + ", runningCount=" + runningCount + ", invalidCount=" + invalidCount
        + ", disabledCount=" + disabledCount + ", stoppedCount=" + stoppedCount + ", inactiveRemotePortCount="
        + inactiveRemotePortCount + ", inputPortCount=" + inputPortCount + ", outputPortCount="
        + outputPortCount + ", processorGroupUrl=" + processorGroupUrl + "]";
  }
}
