/*
 * Declares the per-process metric record that the platform-specific classes fill in. Its setters
 * take ints and most getters return doubles. It also carries a three-state deletion mark, a reset
 * by service type, and lookups of results by metric number.
 */
package com.dorrerio.monitoring.process_data;

public interface ProcessDataDTO 
{
  /**
   * The three values used by getMarkedDeletable and setMarkedDeletable: 0 not deleted, 1
   * deletable, -1 deleted.
   */
  public static final byte MARK_NOT_DELETED = 0;
  public static final byte MARK_DELETABLE = 1;
  public static final byte MARK_DELETED = -1; 
  
  public void setProcessCrashReportData(String data);
 
  public long getProcessCrashReportData();
  
  public void setIoRead(int ioRead);
 
  public double getIoRead();
  
  public void setIoWrite(int ioWrite);
 
  public double getIoWrite();
  
  public void setIoCancel(int ioCancel);
 
  public double getIoCancel();
  
  public void setIoDelay(int ioDelay);
 
  public double getIoDelay();
  
  public byte getMarkedDeletable();
 
  public void setMarkedDeletable(byte markedDeletable);
 
  public double getElapsedTime();
  
  public void setElapsedTime(int elapsedTime);
  
  public double getRSS();

  public void setRSS(int rss);
  
  public double getThreadCounts();
  
  public void setThreadCounts(int threads);
  
  public double getMemPct();
  
  public void setMemPct();
  
  public double getCPUTime();
  
  public void setCPUTime(int cputTime);
  
  public double getVirtualMemory();
  
  public void setVirtualMemory(int virutalMemory);
   
  public double getCPUTimePCT();
  
  public void setCPUTimePCT();
  
  public double getOpenFileSoftLimit();
 
  public void setOpenFileSoftLimit(int openFileSoftLimit);
 
  public double getOpenFileHardLimit();
 
  public void setOpenFileHardLimit(int openFileHardLimit);
 
  public double getOpenFileCount();
 
  public void setOpenFileCount(int openFileCount);
 
  public double getOpenFilePCT();
 
  public void setOpenFilePCT();
 
  public String getDataResultByGdf(int metricNo);
 
  public void reset(byte serviceType);
 
  public void setTicks(int ticks);
 
  public boolean isDataFilled();
 
  public void setDataFilled(boolean dataFilled);

  /**
   * Returns nothing; the value is appended to the caller's StringBuilder instead.
   */
  public void getAndCheckProcValue(int metricNo, StringBuilder result);
}
