/*
 * Holds one process's metrics for one sampling cycle on Solaris and formats them as a
 * space-separated line whose fields depend on the GDF version. RSS and thread count are read from
 * the process's binary psinfo file under /proc, which is loaded once and cached so both setters
 * share a single read. The open file count comes from counting the entries of the process's fd
 * directory. Most other setters do nothing, so those values stay as last set: NaN after reset for
 * the metrics it clears, and 0 for the I/O values, which reset leaves alone. Calling reset between
 * cycles drops the psinfo cache so the next cycle reads fresh data.
 */
package com.dorrerio.monitoring.process_data;

import java.io.File;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ProcessDataDTOSolaris implements ProcessDataMonConstants,ProcessDataDTO{
  private String className = ProcessDataDTOSolaris.class.getSimpleName();
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;
  
  private long interval;
  
  /**
   * This stays 0 for the object's whole life, because setMarkedDeletable ignores its argument.
   */
  private byte markedDeletable = 0X00;
  
  private double totalTime;
  private double prevTotalTime = 0;
private double elapsedTime;
private double rss;
private double threadCounts;
private double memPct;
private double cpuTime;
private double virtualMemory;
private double cpuTimePCT;
private double openFileSoftLimit;
private double openFileHardLimit;
private double openFileCount;
private double openFilePCT;

private double ioRead;
private double ioWrite;
private double ioCancel;
private double ioDelay;

private double prevIoRead = 0;
private double prevIoWrite = 0;
private double prevIoCancel = 0;
private double prevIoDelay = 0;
private double currIoWrite;
private double currIoRead;
private double currIoCancel;
private double currIoDelay;

private double   processCrashReportData;

private int ticks;

/**
 * Raw psinfo bytes for the current cycle; null means the file has not been read yet, and reset
 * sets it back to null.
 */
private byte[] psInfoArr = null; // contains psinfo
private boolean isDataFilled = false;


/*
 * Lightweight constructor for attributes that are constant
 */
public ProcessDataDTOSolaris(CmonLog cmonLog, CmonUtils cmonUtils, long interval) {
  this.cmonLog = cmonLog;
  this.cmonUtils = cmonUtils;
  this.interval = interval;
}
@Override
public void setTicks(int ticks) {
  this.ticks = ticks;
}

@Override
public void setIoRead(int data) {
}
@Override
public double getIoRead() {
  return (ioRead);
}
@Override
public void setIoWrite(int data) {
  
}
@Override
public double getIoWrite() {
  return (ioWrite);
}
@Override
public void setIoCancel(int data) {
}
@Override
public double getIoCancel() {
  return (ioCancel);
}
@Override
public void setIoDelay(int data) {
}
@Override
public double getIoDelay() {
  return (ioDelay);
} 

@Override
public byte getMarkedDeletable() {
  return markedDeletable;
}
@Override
public void setMarkedDeletable(byte markedDeletable) {
  // do nothing
}

@Override
public double getElapsedTime() {
  return elapsedTime;
}
@Override
public void setElapsedTime(int elapsedTime) {
   // do nothing ie not supported on solaris
}
@Override
public double getRSS() {
   return rss;
}

@Override
public void setRSS(int processId) {
  String fileStr = BASE_DIR + processId + PROCESS_INFO;
  
  try {
    // read it only once
    if(psInfoArr == null){
      psInfoArr = SunOSDataFetcher.readBinaryFile(fileStr);
    }
    
    // The extracted text is parsed as a double; non-numeric text throws NumberFormatException and
    // leaves rss as NaN.
    rss = Double.parseDouble(SunOSDataFetcher.fetchSpecificByteFromArr((byte) 56, psInfoArr));
  } catch (NumberFormatException e) {
    cmonLog.stackTraceLog(className, "setRSS", "", "", "NumberFormatException Occurred :", e);
    // On any failure rss becomes NaN, so the output line shows "NaN" rather than a value from an
    // earlier cycle.
    rss = Double.NaN;
  } catch (Exception e) {
    cmonLog.stackTraceLog(className, "setRSS", "", "", "Exception Occurred :", e);
    rss = Double.NaN;
  }
}
@Override
public double getThreadCounts() {
  return threadCounts;
}
@Override
public void setThreadCounts(int processId) {
  
  String fileStr = BASE_DIR + processId + PROCESS_INFO;
  
  try {
    
   // Same lazy load as setRSS; whichever of the two runs first in a cycle performs the read.
   if(psInfoArr == null){
     psInfoArr = SunOSDataFetcher.readBinaryFile(fileStr);
    }
   
    threadCounts = Double.parseDouble(SunOSDataFetcher.fetchSpecificByteFromArr((byte) 4, psInfoArr));
  } catch (NumberFormatException e) {
    cmonLog.stackTraceLog(className, "setThreadCounts", "", "", "NumberFormatException Occurred :", e);
    threadCounts = Double.NaN;
  } catch (Exception e) {
    cmonLog.stackTraceLog(className, "setThreadCounts", "", "", "Exception Occurred :", e);
    threadCounts = Double.NaN;
  }
}
@Override
public double getMemPct() {
  return memPct;
}
@Override
public void setMemPct() {
  
}
@Override
public double getCPUTime() {
  return cpuTime;
}
@Override
public void setCPUTime(int cpuTime) {
  // do nothing not supported on solaris
}
@Override
public double getVirtualMemory() {
  return virtualMemory;
}
@Override
public void setVirtualMemory(int virtualMemory) {
  // do nothing
}
@Override
public double getCPUTimePCT() {
  
  return cpuTimePCT;
}
@Override
public void setCPUTimePCT() {
  
}
@Override
public double getOpenFileSoftLimit() {
  return openFileSoftLimit;
}
@Override
public void setOpenFileSoftLimit(int openFileSoftLimit) {
  // not supported hence keeping NaN

}
@Override
public double getOpenFileHardLimit() {
  return openFileHardLimit;
}
@Override
public void setOpenFileHardLimit(int openFileHardLimit) {
   // not supported hence keeping NaN
  
}
@Override
public double getOpenFileCount() {
  return openFileCount;
}
@Override
public void setOpenFileCount(int processId) {
  
  String fileStr = BASE_DIR + processId + FILE_DESCRIPTOR;
if(cmonLog.debugLevel >2) cmonLog.debugLogAlways(className, "setOpenFileCount", "", "", "going to read  open file count from path =  "
           +  fileStr);
  
  try {
    // check whether FILE_DESCRIPTOR folder exists
    if(new File(fileStr).exists()){
      File[] fd = new File(fileStr).listFiles();
      
      if(fd != null)
      openFileCount = fd.length; 
      
    }else{
      if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "setOpenFileCount", "", "", " File "+ fileStr +" is not exists hence setting open file count  = NaN");
      openFileCount = Double.NaN;
    }
   
  } catch (Exception e) {
    cmonLog.stackTraceLog(className, "setOpenFileCount", "", "", "Exception Occurred while reading open file count from path = " +fileStr+ ":", e);
    openFileCount = Double.NaN;
  }
}
@Override
public double getOpenFilePCT() {
  return openFilePCT;
}
@Override
public void setOpenFilePCT() {
  
}
/**
 * Picks the fields by GDF version: 1 gives four values, 2 and 4 give seven, 3 and 5 give eleven, 6
 * gives only the four I/O values, and 7 or any other number gives all fifteen. Each line is
 * space-separated and ends in a newline, and unset doubles print as "NaN".
 */
@Override
public String getDataResultByGdf(int gdfType) {
  if(gdfType == GDF_VERSION_1)
    return getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + "\n";
  if(gdfType == GDF_VERSION_2 || gdfType == GDF_VERSION_4)
    return getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " "+ getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts() + "\n";
  else if(gdfType == GDF_VERSION_5 || gdfType == GDF_VERSION_3)
    return getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " "+ getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts() + " " + getOpenFileSoftLimit() + " " +
        getOpenFileHardLimit() + " " + getOpenFileCount() + " "+ getOpenFilePCT() + "\n";
  else if(gdfType == GDF_VERSION_6)
    return getIoRead() + " " + getIoWrite() + " " + getIoCancel() + " " + getIoDelay() + "\n";
  else
    return getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " "+ getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts() + " " + getOpenFileSoftLimit() + " " +
        getOpenFileHardLimit() + " " + getOpenFileCount() + " "+ getOpenFilePCT() + " " +getIoRead() + " " + getIoWrite() + " " + getIoCancel() + " " + getIoDelay()
             + "\n";
}



@Override
public void reset(byte gdfType) {
  if(cmonLog.debugLevel >2) cmonLog.debugLogAlways(className, "reset", "", "", "reset method called.");
  // The current I/O counters become the previous ones before the next cycle begins.
  prevIoCancel = currIoCancel;
  prevIoDelay = currIoDelay;
  prevIoRead = currIoRead; 
  prevIoWrite = currIoWrite; 
  // These metrics are set to NaN so that any not refreshed next cycle are reported as NaN; ioRead,
  // ioWrite, ioCancel and ioDelay are not cleared here.
  elapsedTime = Double.NaN;
  rss = Double.NaN;
  threadCounts = Double.NaN;
  memPct = Double.NaN;
  cpuTime = Double.NaN; 
  virtualMemory = Double.NaN;
  cpuTimePCT = Double.NaN;
  openFileSoftLimit = Double.NaN;
  openFileHardLimit = Double.NaN;
  openFileCount = Double.NaN;
  openFilePCT = Double.NaN;
  // Dropping the cached psinfo bytes makes the next setRSS or setThreadCounts call reread the
  // file.
  psInfoArr = null;
}


@Override
public String toString() {
  return "ProcessDataDTOSolaris [markedDeletable=" + markedDeletable
      + ", totalTime=" + totalTime + ", prevTotalTime=" + prevTotalTime
      + ", elapsedTime=" + elapsedTime + ", RSS=" + rss 
      + ", threadCounts=" + threadCounts + ", memPct="
      + memPct + ", cpuTime=" + cpuTime + ", virtualMemory=" + virtualMemory
      + ", cpuTimePCT=" + cpuTimePCT + ", openFileSoftLimit="
      + openFileSoftLimit + ", openFileHardLimit=" + openFileHardLimit
      + ", openFileCount=" + openFileCount + ", openFilePCT=" + openFilePCT
      + ", ioRead=" + ioRead + ", ioWrite=" + ioWrite + ", ioCancel="
      + ioCancel + ", ioDelay=" + ioDelay + ", prevIoRead=" + prevIoRead
      + ", prevIoWrite=" + prevIoWrite + ", prevIoCancel=" + prevIoCancel
      + ", prevIoDelay=" + prevIoDelay + ", processCrashReportData=" +processCrashReportData + "]";
}

@Override
public void setProcessCrashReportData(String hsFile) {
  //do nothing
  
}

@Override
public double getProcessCrashReportData() {
  // This is always NaN whatever the processCrashReportData field holds, since
  // setProcessCrashReportData stores nothing.
  return Double.NaN;
}
@Override
public boolean isDataFilled() {
  return isDataFilled;
}
@Override
public void setDataFilled(boolean isDataFilled) {
  // Within this class, only this setter changes the flag.
  this.isDataFilled  = isDataFilled;
}

}
