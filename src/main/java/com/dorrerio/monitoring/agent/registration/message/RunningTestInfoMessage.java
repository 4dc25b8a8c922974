/*
 * Collects the names of the running test runs reported by an NDC server.
 */
package com.dorrerio.monitoring.agent.registration.message;

import com.dorrerio.monitoring.agent.registration.NDCServerInfo;

import java.util.ArrayList;

public class RunningTestInfoMessage extends NDCResponseMessage
{
  /**
   * The initial capacity of 5 only sizes the backing array; the list grows past it.
   */
  ArrayList<String> runningTestList = new ArrayList<String>(5);
  
  public RunningTestInfoMessage(NDCServerInfo ndcServerInfo)
  {
    this.ndcServerInfo = ndcServerInfo;
  }
  
  public ArrayList<String> getRunningTestList()
  {
    return runningTestList;
  }
  
  public void addRunningTestRun(String testRun)
  {
    // Skips "NA" in any letter case, such as "na"; duplicates are kept, and a null testRun throws
    // NullPointerException.
    if(!testRun.equalsIgnoreCase("NA"))
      runningTestList.add(testRun);
  }

  @Override
  public String toString()
  {
    return "RunningTestInfoMessage [runningTestList=" + runningTestList + ", ndcServerInfo=" + ndcServerInfo + "]";
  }
}
