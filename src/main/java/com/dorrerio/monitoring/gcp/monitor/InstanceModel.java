/*
 * Carries one instance's status as a byte, 0 by default. printResult writes it as its decimal
 * number, so status 1 prints "1".
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;

public class InstanceModel implements Model
{
  private byte insStatus = 0;

  public byte getInsStatus() 
  {
    return insStatus;
  }

  public void setInsStatus(byte insStatus) 
  {
    this.insStatus = insStatus;
  }
  
  @Override
  public String toString() 
  {
    return "InstanceModel [insStatus=" + insStatus + "]";
  }
  
  @Override
  public String printResult() 
  {
    StringBuffer buffer = new StringBuffer();
 
    buffer.append(insStatus );
    
    return buffer.toString();
  }
}
