package com.dorrerio.monitoring.db.oracle_rac;

/**
 * The database statistics of one instance of an AWR report: elapsed and DB time, up time and
 * average active sessions, the cache sizes, and the operating system statistics.
 * getData writes the values in the order they are read, ending the line.
 */
public class DBModel
{
  private double elapsedTimeInMins;
  private double DBTimeInMins;
  private double upTimeInHrs;
  private double avgActiveSessions;
  private double memoryTarget;
  private double SGATarget;
  private double DBCache;
  private double sharedPool;
  private double largePool;
  private double javaPool;
  private double streamsPool;
  private double PGATarget;
  private double logBuffer;
  private long noOfCPUs;
  private long noOfCPUCores;
  private long noOfCPUSockets;
  private double loadBegin;
  private double loadEnd;
  private double busyPct;
  private double usrPct;
  private double sysPct;
  private double WIOPct;
  private double IDLPct;
  private double busyTime;
  private double idleTime;
  private double totalTime;
  private double memory;
  private String separator = " ";

  public void setElapsedTimeInMins(double elapsedTimeInMins)
  {
    this.elapsedTimeInMins = elapsedTimeInMins;
  }

  public void setDBTimeInMins(double DBTimeInMins)
  {
    this.DBTimeInMins = DBTimeInMins;
  }

  public void setUpTimeInHrs(double upTimeInHrs)
  {
    this.upTimeInHrs = upTimeInHrs;
  }

  public void setAvgActiveSessions(double avgActiveSessions)
  {
    this.avgActiveSessions = avgActiveSessions;
  }

  public void setMemoryTarget(double memoryTarget)
  {
    this.memoryTarget = memoryTarget;
  }

  public void setSGATarget(double SGATarget)
  {
    this.SGATarget = SGATarget;
  }

  public void setDBCache(double DBCache)
  {
    this.DBCache = DBCache;
  }

  public void setSharedPool(double sharedPool)
  {
    this.sharedPool = sharedPool;
  }

  public void setLargePool(double largePool)
  {
    this.largePool = largePool;
  }

  public void setJavaPool(double javaPool)
  {
    this.javaPool = javaPool;
  }

  public void setStreamsPool(double streamsPool)
  {
    this.streamsPool = streamsPool;
  }

  public void setPGATarget(double PGATarget)
  {
    this.PGATarget = PGATarget;
  }

  public void setLogBuffer(double logBuffer)
  {
    this.logBuffer = logBuffer;
  }

  public void setNoOfCPUs(long noOfCPUs)
  {
    this.noOfCPUs = noOfCPUs;
  }

  public void setNoOfCPUCores(long noOfCPUCores)
  {
    this.noOfCPUCores = noOfCPUCores;
  }

  public void setNoOfCPUSockets(long noOfCPUSockets)
  {
    this.noOfCPUSockets = noOfCPUSockets;
  }

  public void setLoadBegin(double loadBegin)
  {
    this.loadBegin = loadBegin;
  }

  public void setLoadEnd(double loadEnd)
  {
    this.loadEnd = loadEnd;
  }

  public void setBusyPct(double busyPct)
  {
    this.busyPct = busyPct;
  }

  public void setUsrPct(double usrPct)
  {
    this.usrPct = usrPct;
  }

  public void setSysPct(double sysPct)
  {
    this.sysPct = sysPct;
  }

  public void setWIOPct(double WIOPct)
  {
    this.WIOPct = WIOPct;
  }

  public void setIDLPct(double IDLPct)
  {
    this.IDLPct = IDLPct;
  }

  public void setBusyTime(double busyTime)
  {
    this.busyTime = busyTime;
  }

  public void setIdleTime(double idleTime)
  {
    this.idleTime = idleTime;
  }

  public void setTotalTime(double totalTime)
  {
    this.totalTime = totalTime;
  }

  public void setMemory(double memory)
  {
    this.memory = memory;
  }

  public String getData()
  {
    return "" + elapsedTimeInMins + separator + DBTimeInMins + separator + upTimeInHrs + separator
        + avgActiveSessions + separator + memoryTarget + separator + SGATarget + separator + DBCache
        + separator + sharedPool + separator + largePool + separator + javaPool + separator + streamsPool
        + separator + PGATarget + separator + logBuffer + separator + noOfCPUs + separator + noOfCPUCores
        + separator + noOfCPUSockets + separator + loadBegin + separator + loadEnd + separator + busyPct
        + separator + usrPct + separator + sysPct + separator + WIOPct + separator + IDLPct + separator
        + busyTime + separator + idleTime + separator + totalTime + separator + memory + "\n";
  }

  @Override
  public String toString()
  {
    return "DBModel [elapsedTimeInMins=" + elapsedTimeInMins + ", DBTimeInMins=" + DBTimeInMins
        + ", upTimeInHrs=" + upTimeInHrs + ", avgActiveSessions=" + avgActiveSessions + ", memoryTarget="
        + memoryTarget + ", SGATarget=" + SGATarget + ", DBCache=" + DBCache + ", sharedPool=" + sharedPool
        + ", largePool=" + largePool + ", javaPool=" + javaPool + ", streamsPool=" + streamsPool
        + ", PGATarget=" + PGATarget + ", logBuffer=" + logBuffer + ", noOfCPUs=" + noOfCPUs
        + ", noOfCPUCores=" + noOfCPUCores + ", noOfCPUSockets=" + noOfCPUSockets + ", loadBegin=" + loadBegin
        + ", loadEnd=" + loadEnd + ", busyPct=" + busyPct + ", usrPct=" + usrPct + ", sysPct=" + sysPct
        + ", WIOPct=" + WIOPct + ", IDLPct=" + IDLPct + ", busyTime=" + busyTime + ", idleTime=" + idleTime
        + ", totalTime=" + totalTime + ", memory=" + memory + "]";
  }
}
