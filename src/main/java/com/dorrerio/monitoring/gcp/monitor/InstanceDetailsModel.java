/*
 * Holds the counts of running and non-running instances for one group. Both counts start at 0, and
 * printResult writes them as "active inactive".
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;

public class InstanceDetailsModel implements Model
{
  private int activeInsCount = 0;
  private int deActiveInsCount = 0;
  
  public int getActiveInsCount() 
  {
    return activeInsCount;
  }
  public void setActiveInsCount(int activeInsCount) 
  {
    this.activeInsCount = activeInsCount;
  }
  public int getDeActiveInsCount() 
  {
    return deActiveInsCount;
  }
  public void setDeActiveInsCount(int deActiveInsCount) 
  {
    this.deActiveInsCount = deActiveInsCount;
  }
  
  @Override
  public String toString() 
  {
    return "InstancDetailsModel [activeInsCount=" + activeInsCount + ", deActiveInsCount=" + deActiveInsCount + "]";
  }
  
  /**
   * For example, 2 running and 1 other instance print as "2 1".
   */
  @Override
  public String printResult() 
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(activeInsCount + " ");
    buffer.append(deActiveInsCount);
    return buffer.toString();
  }
}
