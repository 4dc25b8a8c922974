package com.dorrerio.monitoring.db.ibm;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One sample of DB2 connection figures: maximum connections, total and secondary connections,
 * connected and running applications, printed in that order.
 */
public class IBMDB2ConnectionModel implements Model
{
  private double maxConnection = 0.0d;
  private double totalConnection = 0.0d;
  private double secondaryConnection = 0.0d;
  private double connectedApps = 0.0d;
  private double runningApps = 0.0d;
  private String separator = " ";

  public void setMaxConnection(double maxConnection)
  {
    this.maxConnection = maxConnection;
  }

  public void setTotalConnection(double totalConnection)
  {
    this.totalConnection = totalConnection;
  }

  public void setSecondaryConnection(double secondaryConnection)
  {
    this.secondaryConnection = secondaryConnection;
  }

  public void setConnectedApps(double connectedApps)
  {
    this.connectedApps = connectedApps;
  }

  public void setRunningApps(double runningApps)
  {
    this.runningApps = runningApps;
  }

  @Override
  public String printResult()
  {
    return Utils.fmtDouble(maxConnection) + separator + Utils.fmtDouble(totalConnection) + separator
        + Utils.fmtDouble(secondaryConnection) + separator + Utils.fmtDouble(connectedApps) + separator
        + Utils.fmtDouble(runningApps);
  }

  @Override
  public String toString()
  {
    return "IBMDB2ConnectionModel [maxConnection=" + maxConnection + ", totalConnection=" + totalConnection
        + ", secondaryConnection=" + secondaryConnection + ", connectedApps=" + connectedApps
        + ", runningApps=" + runningApps + "]";
  }
}
