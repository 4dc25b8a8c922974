package com.dorrerio.monitoring.process_data;

//The interface ProcessDataDTO is implemented in ProcessDataDTOLinux, ProcessDataDTOSolaris  class for linux and solaris.
public interface ProcessDataDTO 
{
  /**
   * Interface fields are implicitly public static final, so these three marks are constants shared
   * by every implementation. A DTO stores one of them through setMarkedDeletable.
   */
  static byte MARK_NOT_DELETED = 0; //data not filled yet in dto in current iteration and this process dont have data in previous iteration also.
  static byte MARK_DELETABLE = 1; //data not filled yet in dto in current iteration, but this process having data in previous iteration.
  static byte MARK_DELETED = -1; //dto filled with data in current iteration.

  public abstract void setProcessCrashReportData(String crashReportData);

  public abstract double getProcessCrashReportData();
  
  public abstract void setIoRead(int ioRead);
	  
  public abstract double getIoRead();
	  
  public abstract void setIoWrite(int ioWrite);
	  
  public abstract double getIoWrite();
	  
  public abstract void setIoCancel(int ioCancel);
	    
  public abstract double getIoCancel();
  
  public abstract void setIoDelay(int ioDelay);
	  
  public abstract double getIoDelay();
	  
  public abstract byte getMarkedDeletable();

  public abstract void setMarkedDeletable(byte markedDeletable);

  public abstract double getElapsedTime();

  public abstract void setElapsedTime(int elapsedTime);

  public abstract double getRSS();

  public abstract void setRSS(int rss);

  public abstract double getThreadCounts();

  public abstract void setThreadCounts(int threadCounts);

  public abstract double getMemPct();

  /**
   * setMemPct, setCPUTimePCT and setOpenFilePCT take no argument, so each implementation must
   * derive the value from state it already holds.
   */
  public abstract void setMemPct();

  public abstract double getCPUTime();

  public abstract void setCPUTime(int CPUTime);

  public abstract double getVirtualMemory();

  public abstract void setVirtualMemory(int virtualMemory);

  public abstract double getCPUTimePCT();

  public abstract void setCPUTimePCT();

  public abstract double getOpenFileSoftLimit();

  public abstract void setOpenFileSoftLimit(int openFileSoftLimit);

  public abstract double getOpenFileHardLimit();

  public abstract void setOpenFileHardLimit(int openFileHardLimit);

  public abstract double getOpenFileCount();

  public abstract void setOpenFileCount(int openFileCount);

  public abstract double getOpenFilePCT();

  public abstract void setOpenFilePCT();

  public abstract void reset(byte mark);

  /**
   * Returns the value for one graph index as a String, while the getters above all return double.
   */
  public abstract String getDataResultByGdf(int gdfIndex);

  public abstract void setTicks(int ticks);

  public abstract boolean isDataFilled();
  
  public abstract void setDataFilled(boolean dataFilled);
}
