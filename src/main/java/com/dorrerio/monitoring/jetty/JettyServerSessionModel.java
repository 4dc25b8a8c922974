/*
 * Holds one session snapshot as doubles that the reader fills through the setters. printResult
 * renders it as current, max and total, each passed through Utils.fmtDouble, with a space after
 * each value and then a newline. toString gives a labelled form used in debug logs.
 */
package com.dorrerio.monitoring.jetty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JettyServerSessionModel implements Model
{
  private double totalSessions;
  private double currentSessions;
  private double maxSessions;
    
  
  public double getTotalSession()
  {
    return totalSessions;
  }
  
  public void setTotalSession(double totalSession)
  {
    this.totalSessions = totalSession;
  }
  
  public double getCurrentSessio()
  {
    return currentSessions;
  }

  public void setCurrentSessio(double currentSessions)
  {
    this.currentSessions = currentSessions;
  }
  
  public double getMaxSession()
  {
    return maxSessions;
  }
  
  public void setMaxSession(double maxSession)
  {
    this.maxSessions = maxSession;
  }
  
  @Override
  public String toString()
  {
    return "JettyServerSessionModel [totalSession=" + totalSessions + ", currentSessio=" + currentSessions + ", maxSession="
        + maxSessions + "]";
  }

  @Override
  public String printResult()
  {
    // The output order is current, max, total, unlike the field order. For example, the result
    // reads "<current> <max> <total> \n", so readers of this line depend on that order.
    StringBuffer res = new StringBuffer();
    res.append(Utils.fmtDouble(currentSessions)).append(" ").append(Utils.fmtDouble(maxSessions)).append(" ")
    .append(Utils.fmtDouble(totalSessions)).append(" ").append("\n");
    return res.toString();
  }
  
}
