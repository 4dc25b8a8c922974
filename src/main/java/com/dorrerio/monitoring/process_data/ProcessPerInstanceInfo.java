/*
 * Holds the identity of one monitored process instance: its pid and the pid before it, a
 * command-line hash, the vector name, presence and first-time flags, a deletion counter, a type
 * and an error log file name. All members are plain accessors except setPid, which keeps the
 * previous pid.
 */
package com.dorrerio.monitoring.process_data;

public class ProcessPerInstanceInfo
{
  protected String className = "ProcessPerInstanceInfo";

  private int seqId;
  private int pid;
  private int cmdLineHashCode;
  private String vecName;
  private boolean isPresent = false;// If process found in scan vector list
  private boolean isfirstTime = true;
  /**
   * Counter raised by inrcDelVecCount and changed otherwise only through setDelVecCount.
   */
  private int delVecCount = 0;
  private String processType;
  private int oldPid;
  
  //Name of the error log file of the process
  private String errorLogFile = "";
  
  public String getErrorLogFile()
  {
    return errorLogFile;
  }

  public void setErrorLogFile(String errorPidFile)
  {
    this.errorLogFile = errorPidFile;
  }

  /**
   * Returned as text; it is 0 until setPid has been called twice, since the first call copies the
   * initial 0.
   */
  public String getOldPid()
  {
    return String.valueOf(oldPid);
  }

  public String getProcessType()
  {
    return processType;
  }

  public void setProcessType(String processType)
  {
    this.processType = processType;
  }

  public int getDelVecCount()
  {
    return delVecCount;
  }

  public void setDelVecCount(int val)
  {
    this.delVecCount = val;
  }

  public void inrcDelVecCount()
  {
    delVecCount++;
  }

  public int getSeqId()
  {
    return seqId;
  }

  public void setSeqId(int seqId)
  {
    this.seqId = seqId;
  }

  public int getPid()
  {
    return pid;
  }

  public void setPid(int pid)
  {
    // Order matters: the current pid is saved before it is overwritten, so oldPid holds the value
    // from the previous call.
    this.oldPid = this.pid;
    this.pid = pid;
  }

  public int getCmdLineHashCode()
  {
    return cmdLineHashCode;
  }

  public void setCmdLineHashCode(int cmdLineHashCode)
  {
    this.cmdLineHashCode = cmdLineHashCode;
  }

  public String getVecName()
  {
    return vecName;
  }

  public void setVecName(String vecName)
  {
    this.vecName = vecName;
  }

  public boolean isPresent()
  {
    return isPresent;
  }

  public void setPresent(boolean isPresent)
  {
    this.isPresent = isPresent;
  }

  public boolean isIsfirstTime()
  {
    return isfirstTime;
  }

  public void setIsfirstTime(boolean isfirstTime)
  {
    this.isfirstTime = isfirstTime;
  }

  @Override
  public String toString()
  {
    return "ProcessPerInstanceInfo [className=" + className + ", seqId="
        + seqId + ", pid=" + pid + ", cmdLineHashCode=" + cmdLineHashCode
        + ", vecName=" + vecName + ", isPresent=" + isPresent
        + ", isfirstTime=" + isfirstTime + ", delVecCount=" + delVecCount
        + ", processType=" + processType + ", oldPid=" + oldPid
        + ", errorLogFile=" + errorLogFile + "]";
  }

}
