/*
 * Holds one connection pool's six counters as read by WebsphereLibertyJDBCDataReader and formats
 * them. printResult produces the data text that WebsphereLibertyDataReader places after a vector's
 * ID or name.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class WebsphereLibertyJDBCPoolModel implements Model
{
  /**
   * Every field starts at 0, so a counter the pool MBean does not expose is printed as 0.
   */
  private long createCount = 0;
  private long destroyCount = 0;
  private long managedConnectionCount = 0;
  private double waitTime = 0;
  private long connectionHandleCount = 0;
  private long freeConnectionCount = 0;
  
  /**
   * This delimiter goes between printResult fields and is a single space by default. toString does
   * not use it.
   */
  private String separator = " ";

  /**
   * Labelled form for debug logs. It always joins fields with commas, whatever the separator is
   * set to.
   */
  public String toString()
  {
    StringBuilder strBuff = new StringBuilder();
    strBuff.append("createCount = " + createCount );
    strBuff.append(", destroyCount = " + destroyCount);
    strBuff.append(", managedConnectionCount = " + managedConnectionCount);
    strBuff.append(", waitTime = " + waitTime);
    strBuff.append(", connectionHandleCount = "+connectionHandleCount);
    strBuff.append(", freeConnectionCount = "+freeConnectionCount);
    return strBuff.toString();
  }

  /**
   * Emits six values in a fixed order: createCount, destroyCount, managedConnectionCount,
   * waitTime, connectionHandleCount and freeConnectionCount. Each value goes through
   * Utils.fmtDouble, so the long counters are widened to double first. The values are joined by
   * separator with none trailing, which gives six space-separated fields by default.
   */
  public String printResult()
  {
    StringBuilder strBuff = new StringBuilder();
    strBuff.append(Utils.fmtDouble(createCount)).append(separator);
    strBuff.append(Utils.fmtDouble(destroyCount)).append(separator);
    strBuff.append(Utils.fmtDouble(managedConnectionCount)).append(separator);
    strBuff.append(Utils.fmtDouble(waitTime)).append(separator);
    strBuff.append(Utils.fmtDouble(connectionHandleCount)).append(separator);
    strBuff.append(Utils.fmtDouble(freeConnectionCount));
    return strBuff.toString();
  }

  public long getCreateCount()
  {
    return createCount;
  }

  public void setCreateCount(long createCount)
  {
    this.createCount = createCount;
  }

  public long getDestroyCount()
  {
    return destroyCount;
  }

  public void setDestroyCount(long destroyCount)
  {
    this.destroyCount = destroyCount;
  }

  public long getManagedConnectionCount()
  {
    return managedConnectionCount;
  }

  public void setManagedConnectionCount(long managedConnectionCount)
  {
    this.managedConnectionCount = managedConnectionCount;
  }

  public double getWaitTime()
  {
    return waitTime;
  }

  public void setWaitTime(double waitTime)
  {
    this.waitTime = waitTime;
  }

  public long getConnectionHandleCount()
  {
    return connectionHandleCount;
  }

  public void setConnectionHandleCount(long connectionHandleCount)
  {
    this.connectionHandleCount = connectionHandleCount;
  }

  public long getFreeConnectionCount()
  {
    return freeConnectionCount;
  }

  public void setFreeConnectionCount(long freeConnectionCount)
  {
    this.freeConnectionCount = freeConnectionCount;
  }

  public String getSeparator()
  {
    return separator;
  }

  /**
   * Changes only the delimiter that printResult uses.
   */
  public void setSeparator(String separator)
  {
    this.separator = separator;
  }
}
