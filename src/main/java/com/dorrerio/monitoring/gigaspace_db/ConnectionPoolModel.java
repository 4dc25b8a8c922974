package com.dorrerio.monitoring.gigaspace_db;

import com.dorrerio.monitoring.common.Utils;

/**
 * The database connection pool status. With the new format flag it holds the minimum, maximum
 * and active sizes; otherwise the minimum and maximum pool sizes and the idle and busy
 * connections. printResult writes the values of the format that was read, in that order.
 */
public class ConnectionPoolModel implements GigaSpaceDBModel
{
  private boolean newFomatFlag;
  private double minSize = 0;
  private double maxSize = 0;
  private double activeSize = 0;
  private double minPoolSize = 0;
  private double maxPoolSize = 0;
  private double numberOfIdleConnections = 0;
  private double numberOfBusyConnections = 0;
  private String separator = " ";

  public void setNewFomatFlag(boolean newFomatFlag)
  {
    this.newFomatFlag = newFomatFlag;
  }

  public void setMinSize(double minSize)
  {
    this.minSize = minSize;
  }

  public void setMaxSize(double maxSize)
  {
    this.maxSize = maxSize;
  }

  public void setActiveSize(double activeSize)
  {
    this.activeSize = activeSize;
  }

  public void setMinPoolSize(double minPoolSize)
  {
    this.minPoolSize = minPoolSize;
  }

  public void setMaxPoolSize(double maxPoolSize)
  {
    this.maxPoolSize = maxPoolSize;
  }

  public void setNumberOfIdleConnections(double numberOfIdleConnections)
  {
    this.numberOfIdleConnections = numberOfIdleConnections;
  }

  public void setNumberOfBusyConnections(double numberOfBusyConnections)
  {
    this.numberOfBusyConnections = numberOfBusyConnections;
  }

  @Override
  public String printResult()
  {
    if (newFomatFlag)
      return Utils.fmtDouble(minSize) + separator + Utils.fmtDouble(maxSize) + separator + Utils.fmtDouble(activeSize);
    return Utils.fmtDouble(minPoolSize) + separator + Utils.fmtDouble(maxPoolSize) + separator + Utils.fmtDouble(numberOfIdleConnections)
        + separator + Utils.fmtDouble(numberOfBusyConnections);
  }

  @Override
  public String toString()
  {
    return "ConnectionPoolModel [newFomatFlag=" + newFomatFlag + ", minSize=" + minSize + ", maxSize="
        + maxSize + ", activeSize=" + activeSize + ", minPoolSize=" + minPoolSize + ", maxPoolSize="
        + maxPoolSize + ", numberOfIdleConnections=" + numberOfIdleConnections + ", numberOfBusyConnections="
        + numberOfBusyConnections + "]";
  }
}
