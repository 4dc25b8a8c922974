/*
 * Carries monitor configuration for a test run: a progress interval, the list of monitors with
 * their parameters, and a request type that tells an initial setup from an update.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

import java.util.ArrayList;

public class NDCMonitorConfigMessage extends NDCTestResponseMessage
{
  private long progressInterval;
  /**
   * Null until setMonitorList is called; the getter returns the stored list itself, so changes
   * made through it affect this message.
   */
  private ArrayList<MonParameters> monitorList;
  /**
   * Defaults to CM_INIT (0), so a message whose type is never set reads as initial configuration.
   */
  private byte reqType = 0;
  public static byte CM_INIT = 0;
  public static byte CM_UPDATE = 1;
  
  public byte getReqType()
  {
    return reqType;
  }

  public void setReqType(byte reqType)
  {
    this.reqType = reqType;
  }

  public NDCMonitorConfigMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }

  public long getProgressInterval()
  {
    return progressInterval;
  }

  public void setProgressInterval(long progressInterval)
  {
    this.progressInterval = progressInterval;
  }

  public ArrayList<MonParameters> getMonitorList()
  {
    return monitorList;
  }

  public void setMonitorList(ArrayList<MonParameters> monitorList)
  {
    this.monitorList = monitorList;
  }

  @Override
  public String toString()
  {
    return "NDCMonitorConfigMessage [progressInterval=" + progressInterval + ", monitorList=" + monitorList + ", testRun=" + testRun + ", partitionId=" + partitionId + ", result=" + result + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
