/*
 * Describes an end-of-monitor reply for a test run, naming one monitor by ID or, through a flag,
 * all monitors; test run, partition and result come from NDCTestResponseMessage.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

public class NDCEndMonitorMessage extends NDCTestResponseMessage 
{
  /**
   * monitorID stays "NA" until it is set, so an unset ID prints as NA in toString.
   */
  String monitorID = "NA";
  boolean isAllEndMonitor = false;
  
  public NDCEndMonitorMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }
  
  public String getMonitorID()
  {
    return monitorID;
  }
  
  public void setMonitorID(String monitorID)
  {
    this.monitorID = monitorID;
  }
  
  public boolean isAllEndMonitor()
  {
    return isAllEndMonitor;
  }
  
  public void setAllEndMonitor(boolean isAllEndMonitor)
  {
    this.isAllEndMonitor = isAllEndMonitor;
  }
  
  @Override
  public String toString()
  {
    return "NDCEndMonitorMessage [monitorID=" + monitorID + ", isAllEndMonitor=" + isAllEndMonitor + ", testRun=" + testRun + ", partitionId=" + partitionId + ", result=" + result + ", ndcServerInfo=" +ndcServerInfo + "]";
  }
}
