/*
 * Holds three KPI values as strings, each defaulting to "0", and renders them for output through
 * Model.
 */
package com.dorrerio.monitoring.db.mssql;

import com.dorrerio.monitoring.common.Model;

public class MSSqlKpiStats implements Model
{
   private String callPerMin = "0";
   private String noOfConn = "0";
   private String timeSpentInExec = "0";
   /**
    * printResult joins the values with a single space, so 12, 3 and 450 give "12 3 450".
    */
   private String separator = " ";

  public String getCallPerMin()
  {
    return callPerMin;
  }

  public void setCallPerMin(String callPerMin)
  {
    this.callPerMin = callPerMin;
  }

  public String getNoOfConn()
  {
    return noOfConn;
  }

  public void setNoOfConn(String noOfConn)
  {
    this.noOfConn = noOfConn;
  }

  public String getTimeSpentInExec()
  {
    return timeSpentInExec;
  }

  public void setTimeSpentInExec(String timeSpentInExec)
  {
    this.timeSpentInExec = timeSpentInExec;
  }

  @Override
  public String printResult()
  {
    return callPerMin + separator + noOfConn + separator + timeSpentInExec;
  }

  @Override
  public String toString()
  {
    return "MSSqlKpiStats [callPerMin=" + callPerMin + ", noOfConn=" + noOfConn + ", timeSpentInExec=" + timeSpentInExec + "]";
  }
}
