/*
 * Holds one process's metrics for a Solaris-style /proc layout and formats them as a
 * space-separated line. RSS and thread count are decoded from the binary psinfo file under
 * /proc/<pid>. That file is read once and cached in psInfoArr, so both setters share one read per
 * cycle. The open-file count is the number of entries in /proc/<pid>/fd. A caller fills values
 * through the setters, reads them through getDataResultByGdf, then calls reset, which marks the
 * sampled values -1 and drops the cached bytes so the next cycle reads fresh data.
 */
package com.dorrerio.monitoring.process_data;

import java.io.File;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;
import monitor.common.FileDataExtractor;

public class ProcessDataDTOSolaris implements
    ProcessDataMonConstants, ProcessDataDTO
{
  private String className = "ProcessDataDTOSolaris";
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;
  private long interval;
  private byte markedDeletable = (byte) 0;
  private long totalTime;
  private long prevTotalTime = 0;
  private long elapsedTime;
  private long rss;
  private long threadCounts;
  private long memPct;
  private long cpuTime;
  private long virtualMemory;
  private long cpuTimePCT;
  private long openFileSoftLimit;
  private long openFileHardLimit;
  private long openFileCount;
  private long openFilePCT;
  private long ioRead;
  private long ioWrite;
  private long ioCancel;
  private long ioDelay;
  /**
   * Previous-cycle IO counters, copied from the curr fields by reset.
   */
  private long prevIoRead = 0;
  private long prevIoWrite = 0;
  private long prevIoCancel = 0;
  private long prevIoDelay = 0;
  private long currIoWrite;
  private long currIoRead;
  private long currIoCancel;
  private long currIoDelay;
  private long processCrashReportData;
  private int ticks;
  /**
   * Raw psinfo bytes for the current cycle; null means not yet read or the file was absent, so the
   * next setRSS or setThreadCounts reads the file again.
   */
  private byte[] psInfoArr = null;
  private boolean isDataFilled = false;
  private FileDataExtractor dataExtractor = null;
  public ProcessDataDTOSolaris(CmonLog cmonLog, CmonUtils cmonUtils,
      long interval, FileDataExtractor dataExtractor)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.interval = interval;
    this.dataExtractor = dataExtractor;
  }

  @Override
  public void setTicks(int ticks)
  {
    this.ticks = ticks;
  }

  @Override
  public void setIoRead(int reportSize)
  {

  }

  @Override
  public double getIoRead()
  {
    return ioRead;
  }

  @Override
  public void setIoWrite(int reportSize)
  {

  }

  @Override
  public double getIoWrite()
  {
    return ioWrite;
  }

  @Override
  public void setIoCancel(int reportSize)
  {

  }

  @Override
  public double getIoCancel()
  {
    return ioCancel;
  }

  @Override
  public void setIoDelay(int reportSize)
  {

  }

  @Override
  public double getIoDelay()
  {
    return ioDelay;
  }

  @Override
  public byte getMarkedDeletable()
  {
    return markedDeletable;
  }

  @Override
  public void setMarkedDeletable(byte value)
  {

  }

  @Override
  public double getElapsedTime()
  {
    return elapsedTime;
  }

  @Override
  public void setElapsedTime(int value)
  {

  }

  @Override
  public double getRSS()
  {
    return rss;
  }

  @Override
  public void setRSS(int originalPid)
  {
    // For pid 1234 this builds /proc/1234/psinfo.
    String filePath = BASE_DIR + originalPid + PROCESS_INFO;
    try 
    {
      // Reuses bytes already read this cycle by setThreadCounts; readBinaryFile returns null when
      // the file does not exist, which leaves the cache empty.
      if(psInfoArr == null)
        psInfoArr = SunOSDataFetcher.readBinaryFile(filePath);
      // Takes the 4 bytes at offset 56, reads them most-significant first, swaps their byte order
      // and parses the decimal string; bytes 00 10 00 00 read as 0x00100000, swap to 0x00001000,
      // so rss becomes 4096. A null buffer makes the fetcher throw, and the generic catch below
      // handles it.
      rss = Long.parseLong(SunOSDataFetcher.fetchSpecificByteFromArr(
          SunOSDataFetcher.RSSOFFSET,psInfoArr));
    } catch (NumberFormatException nfe) {
      cmonLog.stackTraceLog(className, "setRSS", "", "",
          "NumberFormatException Occurred :", nfe);
      // -1 marks the value as unavailable, the same marker reset writes.
      rss = -1;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setRSS", "", "",
          "Exception Occurred :", e);
      rss = -1;
    }
  }

  @Override
  public double getThreadCounts()
  {
    return threadCounts;
  }

  @Override
  public void setThreadCounts(int originalPid)
  {
    String filePath = BASE_DIR + originalPid + PROCESS_INFO;
    try 
    {
      // Shares the cache with setRSS, so calling both in one cycle reads the file only once.
      if(psInfoArr == null)
        psInfoArr = SunOSDataFetcher.readBinaryFile(filePath);
      // Same decoding as setRSS, but at offset 4.
      threadCounts = Long.parseLong(SunOSDataFetcher.fetchSpecificByteFromArr(
          SunOSDataFetcher.THREADOFFSET,psInfoArr));
    } catch (NumberFormatException nfe) {
      cmonLog.stackTraceLog(className, "setThreadCounts", "", "",
          "NumberFormatException Occurred :", nfe);
      threadCounts = -1;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setThreadCounts", "", "",
          "Exception Occurred :", e);
      threadCounts = -1;
    }
  }

  @Override
  public double getMemPct()
  {
    return memPct;
  }

  @Override
  public void setMemPct()
  {

  }

  @Override
  public double getCPUTime()
  {
    return cpuTime;
  }

  @Override
  public void setCPUTime(int utime)
  {

  }

  @Override
  public double getVirtualMemory()
  {
    return virtualMemory;
  }

  @Override
  public void setVirtualMemory(int vsize)
  {

  }

  @Override
  public double getCPUTimePCT()
  {
    return cpuTimePCT;
  }

  @Override
  public void setCPUTimePCT()
  {

  }

  @Override
  public double getOpenFileSoftLimit()
  {
    return openFileSoftLimit;
  }

  @Override
  public void setOpenFileSoftLimit(int value)
  {

  }

  @Override
  public double getOpenFileHardLimit()
  {
    return openFileHardLimit;
  }

  @Override
  public void setOpenFileHardLimit(int value)
  {

  }

  @Override
  public double getOpenFileCount()
  {
    return openFileCount;
  }

  @Override
  public void setOpenFileCount(int originalPid)
  {
    String filePathOpenFileCountOnSolaris = BASE_DIR + originalPid
        + FILE_DESCRIPTOR;
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "setOpenFileCount", "", "",
           "going to read "
        + " open file count from path =  " +
          filePathOpenFileCountOnSolaris);
    try 
    {
      // Counts the entries of /proc/<pid>/fd, one per open descriptor.
      if(new File(filePathOpenFileCountOnSolaris).exists())
      {
        File fileArray[] = new File(filePathOpenFileCountOnSolaris)
            .listFiles();
        // listFiles returns null when the directory cannot be listed; openFileCount then keeps its
        // earlier value, which is -1 after reset.
        if(fileArray != null)
          openFileCount = fileArray.length;
      }
      else
          {
            if(cmonLog.debugLevel > CmonLog.DEBUG)
              cmonLog.debugLog(className, "setOpenFileCount", "", "",
                   " File "
                  + filePathOpenFileCountOnSolaris
                  + " is not exists hence "
                  + "setting open file count " + " = " + Double.NaN);
        // A missing fd directory is reported as -1.
        openFileCount = -1;
      }
    } catch (Exception e) {     
      cmonLog.stackTraceLog(className, "setOpenFileCount", "", "",
          "Exception Occurred"
              + " while reading open file count from path = "
              + filePathOpenFileCountOnSolaris + ":", e);
      openFileCount = -1;
    }
  }

  @Override
  public double getOpenFilePCT()
  {
    return openFilePCT;
  }

  @Override
  public void setOpenFilePCT()
  {

  }

  @Override
  public String getDataResultByGdf(int gdfVersion)
  {
    // Picks the field set by format version: 1 gives four values, 2 and 4 give seven, 3 and 5 give
    // eleven, 6 gives only the four IO values, and any other number, 7 included, gives all
    // fifteen. Values are doubles, so after reset with rss set to 2048, version 1 yields -1.0 -1.0
    // -1.0 2048.0 followed by a newline.
    if(gdfVersion == GDF_VERSION_1)
    {
      return getElapsedTime() + " " + getCPUTime() + " "
          + getVirtualMemory() + " " + getRSS() + "\n";
    } else if(gdfVersion == GDF_VERSION_2 || gdfVersion == GDF_VERSION_4)
    {
      return getElapsedTime() + " " + getCPUTime() + " "
          + getVirtualMemory() + " " + getRSS() + " "
          + getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts()
          + "\n";
    } else if(gdfVersion == GDF_VERSION_5 || gdfVersion == GDF_VERSION_3)
    {
      return getElapsedTime() + " " + getCPUTime() + " "
          + getVirtualMemory() + " " + getRSS() + " "
          + getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts() + " "
          + getOpenFileSoftLimit() + " " + getOpenFileHardLimit() + " "
          + getOpenFileCount() + " " + getOpenFilePCT() + "\n";
    } else if(gdfVersion == GDF_VERSION_6)
    {
      return getIoRead() + " " + getIoWrite() + " " + getIoCancel()
          + " " + getIoDelay() + "\n";
    }

    return getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory()
        + " " + getRSS() + " " + getCPUTimePCT() + " " + getMemPct() + " "
        + getThreadCounts() + " " + getOpenFileSoftLimit() + " "
        + getOpenFileHardLimit() + " " + getOpenFileCount() + " "
        + getOpenFilePCT() + " " + getIoRead() + " " + getIoWrite() + " "
        + getIoCancel() + " " + getIoDelay() + "\n";

  }

  @Override
  public void reset(byte markedDeletable2)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "reset", "", "", "reset method called.");
    // Saves this cycle's current IO counters as the previous ones; the reported io values and the
    // curr fields are left unchanged.
    prevIoCancel = currIoCancel;
    prevIoDelay = currIoDelay;
    prevIoRead = currIoRead;
    prevIoWrite = currIoWrite;
    // -1 marks each value as not yet sampled, so a report built before the setters run again shows
    // -1.0.
    elapsedTime = -1;
    rss = -1;
    threadCounts = -1;
    memPct = -1;
    cpuTime = -1;
    virtualMemory = -1;
    cpuTimePCT = -1;
    openFileSoftLimit = -1;
    openFileHardLimit = -1;
    openFileCount = -1;
    openFilePCT = -1;
    // Dropping the cached psinfo bytes forces setRSS or setThreadCounts to reread the file next
    // cycle.
    psInfoArr = null;
  }

  @Override
  public String toString()
  {
    return "ProcessDataDTOSolaris [markedDeletable=" + markedDeletable
        + ", totalTime=" + totalTime + ", prevTotalTime=" + prevTotalTime
        + ", elapsedTime=" + elapsedTime + ", RSS=" + rss + ", threadCounts="
        + threadCounts + ", memPct=" + memPct + ", cpuTime=" + cpuTime
        + ", virtualMemory=" + virtualMemory + ", cpuTimePCT=" + cpuTimePCT
        + ", openFileSoftLimit=" + openFileSoftLimit + ", openFileHardLimit="
        + openFileHardLimit + ", openFileCount=" + openFileCount
        + ", openFilePCT=" + openFilePCT + ", ioRead=" + ioRead + ", ioWrite="
        + ioWrite + ", ioCancel=" + ioCancel + ", ioDelay=" + ioDelay
        + ", prevIoRead=" + prevIoRead + ", prevIoWrite=" + prevIoWrite
        + ", prevIoCancel=" + prevIoCancel + ", prevIoDelay=" + prevIoDelay
        + ", processCrashReportData=" + processCrashReportData + "]";
  }

  @Override
  public void getAndCheckProcValue(int metricIndex, StringBuilder errBuf)
  {

  }

  @Override
  public void setProcessCrashReportData(String str)
  {

  }

  @Override
  public long getProcessCrashReportData()
  {
    return -1;
  }

  @Override
  public boolean isDataFilled()
  {
    return this.isDataFilled;
  }

  @Override
  public void setDataFilled(boolean isDataFilled)
  {
    this.isDataFilled = isDataFilled;
  }

}
