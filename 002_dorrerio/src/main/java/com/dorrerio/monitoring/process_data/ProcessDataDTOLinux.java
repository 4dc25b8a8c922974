/*
 * Samples one Linux process through /proc and turns the raw counters into the values that one
 * output line carries. getAndCheckProcValue reads the io, stat, status and limits files of the
 * pid, plus meminfo and uptime, through one shared FileDataExtractor and stores raw counters in
 * fields. The set methods then derive seconds, percentages and rates from those fields, and
 * getDataResultByGdf joins the results into a space-separated line. Rates need a previous sample,
 * so reset((byte) 0) must run after each sample to copy current counters into the prev fields. The
 * value -1 marks a field as not yet read, and NaN marks a value that cannot be computed.
 */
package com.dorrerio.monitoring.process_data;

import java.io.File;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;
import monitor.common.FileDataExtractor;

public class ProcessDataDTOLinux implements ProcessDataMonConstants, ProcessDataDTO
{
  /**
   * Passed as the class name in every log call made by this class.
   */
  private String className = "ProcessDataDTOLinux";

  /**
   * Shared by all six readers in getAndCheckProcValue, so each readFile replaces what the previous
   * reader loaded.
   */
  private FileDataExtractor dataExtractor = null;
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;

  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private byte markedDeletable = 0;
  private double totalTime;
  private double elapsedTime;
  private double memPct;
  private double cpuTime;
  private double virtualMemory;
  private double cpuTimePCT;
  private double openFilePCT;
  private double ioRead, ioWrite, ioCancel, ioDelay, startTime;
  /**
   * Previous-sample values, set only by reset; -1 means no previous sample, which makes every rate
   * come out NaN.
   */
  private double prevTotalTime = -1, prevCPUTime = -1;
  private long RSS = -1;
  private long threadCounts = -1;
  private long openFileSoftLimit = -1;
  private long openFileHardLimit = -1;
  private long openFileCount;
  /**
   * Previous and current raw byte and delay counters; the difference between them gives each I/O
   * rate.
   */
  private long prevIoRead = -1, prevIoWrite = -1, prevIoCancel = -1, prevIoDelay = -1;
  private long currIoWrite = -1, currIoRead = -1, currIoCancel = -1, currIoDelay = -1;
  private long processCrashReportData;
  /**
   * Compared with a difference of millisecond timestamps in setProcessCrashReportData, so it is a
   * window in milliseconds.
   */
  private long interval;

  /**
   * Raw CPU counters in clock ticks, converted to seconds with ticks in setCPUTime.
   */
  private long uTime = -1, sTime = -1;
  private double upTime;
  private long totalMem;
  private long currVirtualMemory = -1;
  /**
   * Clock ticks per second, 100 unless setTicks gives another value; it turns tick counts from
   * stat into seconds.
   */
  private int ticks = 100;
  private boolean isDataFilled = false;
  

  public ProcessDataDTOLinux(CmonLog cmonLog, CmonUtils cmonUtils, long interval, FileDataExtractor dataExtractor)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.interval = interval;
    this.dataExtractor = dataExtractor;
  }
  
  /**
   * Must be called before the first setElapsedTime or setCPUTime, because both divide by this
   * value.
   */
  @Override
  public void setTicks(int clock_ticks)
  {
    this.ticks = clock_ticks;
  }

  /**
   * Reads every raw counter for one sample and must run before any set method. Failures never
   * throw; each reader appends a message to strBuf and leaves its fields as they were.
   */
  @Override
  public void getAndCheckProcValue(int pid, StringBuilder strBuf)
  {   
    setIOFileData(pid, strBuf);
    setStatFileData(pid, strBuf);
    setStatusFileData(pid, strBuf);
    setLimitsFileData(pid, strBuf);
    setMemInfoFileData(strBuf);
    setUptimeFileData(strBuf);
    // Clears the shared extractor once all six files are read, so the next sample starts from an
    // empty state.
    dataExtractor.reset();
  }

  /**
   * Takes the read, write and cancelled-write byte counters of the pid.
   */
  private void setIOFileData(int pid, StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc/" + pid + "/io");

      // A readFile result of 1 or less counts as a failure to read the file.
      if (ret > 1)
      {
        if (dataExtractor.setStartIndex("read_bytes:") > -1)
        {
          currIoRead = dataExtractor.getLongValueByIndex(0);
          // The index is reset between keys so that each setStartIndex search of the same file
          // starts fresh.
          dataExtractor.resetIndex();
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");

        if (dataExtractor.setStartIndex("write_bytes:") > -1)
        {
          currIoWrite = dataExtractor.getLongValueByIndex(0);
          dataExtractor.resetIndex();
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");

        if (dataExtractor.setStartIndex("cancelled_write_bytes:") > -1)
        {
          currIoCancel = dataExtractor.getLongValueByIndex(0);
          dataExtractor.resetIndex();
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");
      }
      else
        strBuf.append("Failed to read file: /proc/" + pid + "/io" + "io");
    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }

  }

  /**
   * Takes the CPU tick counters, start time, virtual memory size and delay counter of the pid.
   */
  private void setStatFileData(int pid, StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc/" + pid + "/stat");

      if (ret > 1)
      {
        // Fields are counted from the end of the command name
        if (dataExtractor.setStartIndex(')') > -1)
        {
          uTime = dataExtractor.getLongValueByIndex(11);
          sTime = dataExtractor.getLongValueByIndex(12);
          startTime = dataExtractor.getLongValueByIndex(19);
          currVirtualMemory = dataExtractor.getLongValueByIndex(20);
          currIoDelay = dataExtractor.getLongValueByIndex(39);
        }
      }
      else
        strBuf.append("Failed to read file: /proc/" + pid + "/stat" + "stat");
    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }
  }

  /**
   * Takes the resident set size and thread count of the pid.
   */
  private void setStatusFileData(int pid, StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc/" + pid + "/status");

      if (ret > 1)
      {
          
        if (dataExtractor.setStartIndex("VmRSS:") > -1)
        {
          RSS = dataExtractor.getLongValueByIndex(0);
          dataExtractor.resetIndex();
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");

        if (dataExtractor.setStartIndex("Threads") > -1)
        {
          // This lookup takes position 1, while the VmRSS lookup above takes position 0.
          threadCounts = dataExtractor.getLongValueByIndex(1);
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");
      }
      else
        strBuf.append("Failed to read file: /proc/" + pid + "/status" + "status");
    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }
  }

  /**
   * Takes the soft limit (position 0) and hard limit (position 1) from the "Max open files" line.
   */
  private void setLimitsFileData(int pid, StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc/" + pid + "/limits");
      if (ret > 1)
      {
        if (dataExtractor.setStartIndex("Max open files") > -1)
        {
          openFileSoftLimit = dataExtractor.getLongValueByIndex(0);
          openFileHardLimit = dataExtractor.getLongValueByIndex(1);
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");
      }
      else
        strBuf.append("Failed to read file: /proc/" + pid + "/limits" + "limits");

    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }

  }

  /**
   * Takes the system's total memory, the divisor used in setMemPct.
   */
  private void setMemInfoFileData(StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc//meminfo");

      // MemTotal: 3082452 KB
      if (ret > 1)
      {
        if (dataExtractor.setStartIndex("MemTotal:") > -1)
        {
          // Index position will be automatically setted after goto the required line by the count.
          totalMem = dataExtractor.getLongValueByIndex(0);
        }
        else
          strBuf.append("Start Index could not be set. Index value is -1");
      }
      else
        strBuf.append("Failed to read file: /proc//meminfo" + "mem_info");
    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }
  }

  /**
   * Takes the first value of /proc/uptime, which is used as seconds in setElapsedTime.
   */
  private void setUptimeFileData(StringBuilder strBuf)
  {
    try
    {
      int ret = dataExtractor.readFile("/proc/uptime");
      if (ret > 1)
      {
        upTime = dataExtractor.getDoubleValueByIndex(0);
      }
      else
        strBuf.append("Failed to read file: /proc/uptime" + "upTime");
    }
    catch (Exception e)
    {
      strBuf.append(e.toString());
    }

  }

  /**
   * Read rate as (diff / (1024 * seconds between samples)) * 8, i.e. KB per second times 8. For
   * example, 10240 bytes over 10 seconds gives 10240 / 10240 * 8 = 8.0. It needs a previous sample
   * and a current counter; otherwise the result is NaN.
   */
  @Override
  public void setIoRead(int pid)
  {
    try
    {
      // Will save diff only if we have two samples to calculate diff
      if ((prevIoRead != -1) && (prevTotalTime != -1) && (currIoRead != -1))
      {
        long diff = (currIoRead - prevIoRead);
        ioRead = (diff / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
  
        // Negative value of I/O Read
        if(ioRead < 0)
        {
          cmonLog.error(className, "setIoRead", "Getting Negative value " + "currIoRead = " + currIoRead + ", prevIoRead = " + prevIoRead + ", totalTime = " + totalTime + ", prevTotalTime = " +         prevTotalTime);
          ioRead = Double.NaN;
        }
      }
      else
        ioRead = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", e);
      ioRead = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioRead = Double.NaN;
    }
  }

  /**
   * @return the ioWrite
   */
  public double getIoWrite()
  {
    return ioWrite;
  }

  /**
   * Works the same way as setIoRead but uses the write_bytes counters; 20480 bytes over 10 seconds
   * gives 16.0.
   */
  @Override
  public void setIoWrite(int pid)
  {
    try
    {
      // Will save diff only if we have two samples to calculate diff
      if ((prevIoWrite != -1) && (prevTotalTime != -1) && (currIoWrite != -1))
      {
        long diff = currIoWrite - prevIoWrite;
        ioWrite = (diff / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
  
        // Negative value of I/O Write
        if(ioWrite < 0)
        {
          cmonLog.error(className, "setIoWrite", "Getting Negative value = " + ioWrite + ", currIoWrite = " + currIoWrite + ", prevIoWrite = " + prevIoWrite + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          ioWrite = Double.NaN;
        }
      }
      else
        ioWrite = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", e);
      ioWrite = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioWrite = Double.NaN;
    }
  }

  /**
   * @return the ioCancel
   */
  public double getIoCancel()
  {
    return ioCancel;
  }

  /**
   * Works the same way as setIoRead but uses the cancelled_write_bytes counters.
   */
  @Override
  public void setIoCancel(int pid)
  {
    try
    {
      // Will save diff only if we have two samples to calculate diff
      if ((prevIoCancel != -1) && (prevTotalTime != -1) && (currIoCancel != -1))
      {
        long diff = currIoCancel - prevIoCancel;
        ioCancel = (diff / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
  
        // Negative value of Cancel Write
        if(ioCancel < 0)
        {
          cmonLog.error(className, "setIoCancel", "Getting Negative value = " + ioCancel + ", currIoCancel = " + currIoCancel + ", prevIoCancel = " + prevIoCancel + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          ioCancel = Double.NaN;
        }
      }
      else
        ioCancel = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", e);
      ioCancel = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioCancel = Double.NaN;
    }
  }

  /**
   * @return the ioDelay
   */
  public double getIoDelay()
  {
    return ioDelay;
  }

  /**
   * Unlike the other I/O values, this is a plain difference divided by 1024 with no time term, so
   * 2048 ticks of delay between samples gives 2.0.
   */
  @Override
  public void setIoDelay(int pid)
  {
    try
    {
      if ((currIoDelay != -1) && (prevIoDelay != -1))
      {
        // Not divided by the elapsed time.
        long diff = currIoDelay - prevIoDelay;
        ioDelay = (diff / 1024.0);
  
        // Negative value of IO Delay
        if(ioDelay < 0)
        {
          cmonLog.error(className, "setIoRead", "Getting Negative value = " + ioDelay + ", currIoDelay = " + currIoDelay + ", prevIoDelay = " + prevIoDelay);
          ioDelay = Double.NaN;
        }
      }
      else
        ioDelay = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", e);
      ioDelay = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioDelay = Double.NaN;
    }
  }

  /**
   * @return the markedDeletable
   */
  public byte getMarkedDeletable()
  {
    return markedDeletable;
  }

  /**
   * @param markedDeletable
   *          the markedDeletable to set
   */
  public void setMarkedDeletable(byte markedDeletable)
  {
    this.markedDeletable = markedDeletable;
  }

  /**
   * @return the elapsedTime
   */
  public double getElapsedTime()
  {
    return elapsedTime;
  }

  /**
   * Converts startTime from clock ticks to seconds and subtracts it from upTime. For example, a
   * startTime of 50000 with ticks 100 becomes 500 s, and an upTime of 1500.0 gives 1000.0. Call it
   * once per sample: it overwrites startTime in place, and reset sets startTime back to -1.
   */
  @Override
  public void setElapsedTime(int pid)
  {
    try
    {
      //  If Start time not set means process not exist
      if(startTime == -1)
      {
        elapsedTime = Double.NaN;
        totalTime = Double.NaN;
      }
      else
      {
        startTime = startTime / ticks;
  
        // upTime is in seconds
        // startTime should be in seconds
        totalTime = (upTime - startTime);
        elapsedTime = (upTime - startTime);

      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setElapsedTime", "", "", "Exception Occurred for pid = " + pid + ":", e);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }
  }

  /**
   * @return the rSS
   */
  public double getRSS()
  {
    // -1 means VmRSS was not read in this sample.
    if(RSS == -1)
      return Double.NaN;
    else
      return RSS;
  }

  /**
   * RSS is already filled while status is read in getAndCheckProcValue, so nothing is done here.
   */
  @Override
  public void setRSS(int pid)
  {
  }

  /**
   * @return the threadCounts
   */
  public double getThreadCounts()
  { 
    if(threadCounts == -1)
      return Double.NaN; 
    else
      return threadCounts; 
  }

  /**
   * threadCounts is already filled while status is read in getAndCheckProcValue.
   */
  @Override
  public void setThreadCounts(int pid)
  {
  }

  /**
   * @return the memPct
   */
  public double getMemPct()
  {
    return memPct;
  }

  /**
   * RSS as a percentage of MemTotal from meminfo, computed in double arithmetic because getRSS
   * returns a double.
   */
  @Override
  public void setMemPct()
  {
    try
    {
      if ((getRSS() != -1) && (totalMem != -1))
        memPct = (getRSS() / totalMem) * 100;
      else
        memPct = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setMemPct", "", "", "NumberFormatException Occurred :", e);
      memPct = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setMemPct", "", "", "Exception Occurred :", e);
      memPct = Double.NaN;
    }
  }

  /**
   * @return the cpuTime
   */
  public double getCPUTime()
  {
    return cpuTime;
  }

  /**
   * Sums user and system ticks and divides by ticks; 300 + 200 ticks at 100 per second gives 5.0
   * seconds. The result feeds setCPUTimePCT and, after reset, prevCPUTime.
   */
  @Override
  public void setCPUTime(int pid)
  {
    try
    {
      // uTime and sTime stay -1 until they are read
      if((sTime != -1) && (uTime != -1))
        cpuTime = ((double) (sTime + uTime) / ticks);
      else
        cpuTime = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setCPUTime", "", "", "NumberFormatException Occurred :", e);
      cpuTime = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setCPUTime", "", "", "Exception Occurred :", e);
      cpuTime = Double.NaN;
    }
  }

  /**
   * @return the virtualMemory
   */
  public double getVirtualMemory()
  {
    return virtualMemory;
  }

  /**
   * The long is divided by 1024 before it is widened to double, so the remainder is dropped:
   * 1050000 gives 1025.0. Both 0 and -1 are reported as NaN.
   */
  @Override
  public void setVirtualMemory(int pid)
  {
    try
    {
      if(currVirtualMemory == 0 || currVirtualMemory == -1)
        virtualMemory = Double.NaN;
      else
        virtualMemory = (currVirtualMemory / 1024);
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setVirtualMemory", "", "", "NumberFormatException Occurred :", e);
      virtualMemory = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setVirtualMemory", "", "", "Exception Occurred :", e);
      virtualMemory = Double.NaN;
    }
  }

  /**
   * @return the cpuTimePCT
   */
  public double getCPUTimePCT()
  {
    return cpuTimePCT;
  }

  /**
   * The CPU seconds used between samples as a percentage of wall time. For example, cpuTime 10.5,
   * prevCPUTime 10.0, totalTime 1000 and prevTotalTime 990 give 0.5 / 10 * 100 = 5.0.
   * setElapsedTime and setCPUTime must run first in the same sample.
   */
  @Override
  public void setCPUTimePCT()
  {
    try
    {
      // Needs both the previous and the current sample
      if ((prevCPUTime != -1) && (prevTotalTime != -1) && (cpuTime != -1) && (totalTime != -1))
      {
        double diff = cpuTime - prevCPUTime;
        cpuTimePCT = (diff / (totalTime - prevTotalTime)) * 100.0;
  
        // Negative value of CPU time PCT
        if(cpuTimePCT < 0)
        {
          cmonLog.error(className, "setCPUTimePCT", "Getting Negative value = " + cpuTimePCT + ", cpuTime = " + cpuTime + ", prevCPUTime = " + prevCPUTime + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          cpuTimePCT = Double.NaN;
        }
      }
      else
        cpuTimePCT = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setCPUTimePCT", "", "", "Exception Occurred :", e);
      cpuTimePCT = Double.NaN;
    }
  }

  /**
   * @return the openFileSoftLimit
   */
  public double getOpenFileSoftLimit()
  { 
    if(openFileSoftLimit == -1)
      return Double.NaN;
    else
      return openFileSoftLimit; 
  }

  /**
   * The soft limit is already filled while limits is read in getAndCheckProcValue.
   */
  @Override
  public void setOpenFileSoftLimit(int pid)
  {
  }

  /**
   * @return the openFileHardLimit
   */
  public double getOpenFileHardLimit()
  {
    if(openFileHardLimit == -1)
      return Double.NaN;
    else
      return openFileHardLimit; 
  }

  /**
   * The hard limit is already filled while limits is read in getAndCheckProcValue.
   */
  @Override
  public void setOpenFileHardLimit(int pid)
  {
  }

  /**
   * @return the openFileCount
   */
  public double getOpenFileCount()
  { 
    if(openFileCount == -1)
      return Double.NaN;
    else
      return openFileCount; 
  }
  /**
   *  @param pid = Process id 
   *  work-  reads the directory /proc/<pid>/fd, which holds one entry per open file of the process,
   *         and takes the number of entries as the open file count.
   * 
   */

  @Override
  public void setOpenFileCount(int pid)
  { 
    // Counts entries of this directory directly with java.io.File instead of going through the
    // extractor.
    String path ="/proc/" + pid + "/fd";
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "setOpenFileCount", "","", "going to read  open file count from path =  " + path);
   
    try
    {
      if(new File(path).exists())
      {
        File[] files = new File(path).listFiles();
        // listFiles returns null when the directory cannot be listed; the count then keeps the
        // value it had before.
        if (files != null)
        openFileCount = files.length;
      }
      else
      {
        if(cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "setOpenFileCount", "", "", " File " + path  + " is not exists hence setting open file count  = NaN");
        // -1 is reported as NaN by getOpenFileCount()
        openFileCount = -1;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setOpenFileCount","", "", "Exception Occurred while reading open file count from path = " + path + ":", e);
      openFileCount = -1;
    }
  }

  /**
   * @return the openFilePCT
   */
  public double getOpenFilePCT()
  {
    return openFilePCT;
  }

  /**
   * Open files as a percentage of the soft limit; 256 open files under a soft limit of 1024 gives
   * 25.0. setOpenFileCount must run first in the same sample.
   */
  @Override
  public void setOpenFilePCT()
  {
    try
    {
      if ((getOpenFileCount() != -1) && (getOpenFileSoftLimit() != -1))
      {
        openFilePCT = ((getOpenFileCount() * 100.0) / getOpenFileSoftLimit());
      }
      else
        openFilePCT = Double.NaN;
    }
    catch(NumberFormatException e)
    {
      cmonLog.stackTraceLog(className, "setOpenFilePCT", "", "", "NumberFormatException Occurred :", e);
      openFilePCT = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setOpenFilePCT", "", "", "Exception Occurred :", e);
      openFilePCT = Double.NaN;
    }
  }

  /**
   * @return the total data record for gdf
   */
  public String getDataResultByGdf(int selfMonStatus)
  {
    // selfMonStatus chooses the columns: 1 gives four values, 2 or 4 give seven, 3 or 5 give
    // eleven, 6 gives only the four I/O values, and any other value gives all sixteen, ending with
    // the crash flag. Every line ends with a newline.
    if (selfMonStatus == 1)
    {
      return (getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + "\n");
    }
    else if (selfMonStatus == 2 || selfMonStatus == 4)
    {
      return (getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " " + getCPUTimePCT() + " " + getMemPct() + " " +
      		    getThreadCounts() + "\n");
    }      
    else if (selfMonStatus == 5 || selfMonStatus == 3)
    {
      return (getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " " + getCPUTimePCT() + " " + getMemPct() + 
          " " + getThreadCounts() + " " + getOpenFileSoftLimit() + " " + getOpenFileHardLimit() + " " + getOpenFileCount() + " " + getOpenFilePCT() + "\n");
    }
    else if(selfMonStatus == 6)
    {
      return (getIoRead() + " " + getIoWrite() + " " + getIoCancel() + " " + getIoDelay() + "\n");
    }
    else
    {
      return (getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " " + getCPUTimePCT() + " " + getMemPct() + 
          " " + getThreadCounts() + " " + getOpenFileSoftLimit() + " " + getOpenFileHardLimit() + " " + getOpenFileCount() + " " + getOpenFilePCT() + 
          " " + getIoRead() + " " + getIoWrite() + " " + getIoCancel() + " " + getIoDelay() + " " + getProcessCrashReportData() + "\n");
    }
  }

  /**
   *  Resets the sample values; with 1 the previous samples are cleared,
   *  otherwise the current samples become the previous ones.
   *  @param directionForCopy 
   */
  @Override
  public void reset(byte directionForCopy)
  {
    // With 1 the previous samples are dropped, so the next sample's rates are NaN. With any other
    // value the current counters, cpuTime and totalTime become the previous ones. The derived
    // values are then set to -1 in both cases.
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "reset", "", "", "reset method called. calledFrom = " + directionForCopy);
    
    if(directionForCopy == 1)
    {
      prevIoCancel =-1;
      prevIoDelay =-1;
      prevIoRead =-1;
      prevIoWrite =-1;
      prevCPUTime = -1;
      prevTotalTime = -1;
    }
    else
    {
      prevIoCancel = currIoCancel;
      prevIoDelay = currIoDelay;
      prevIoRead = currIoRead;
      prevIoWrite = currIoWrite;
      prevCPUTime = cpuTime;
      prevTotalTime = totalTime;
    }

    // Runs after the prev fields are copied, because cpuTime and totalTime are among the values
    // cleared here.
    totalTime = -1;
    elapsedTime = -1;
    startTime = -1;
    RSS = -1;
    threadCounts = -1;
    memPct = -1;
    cpuTime = -1;
    virtualMemory = -1;
    cpuTimePCT = -1;
    openFileSoftLimit = -1;
    openFileHardLimit = -1;
    openFileCount = -1;
    openFilePCT  = -1;
    ioCancel = -1;
    ioDelay = -1;
    ioRead = -1;
    ioWrite = -1;
  }

  @Override
  public String toString()
  {
    return "ProcessDataDTOLinux [markedDeletable=" + markedDeletable + ", totalTime=" + totalTime + ", prevTotalTime=" + prevTotalTime + ", elapsedTime=" + elapsedTime + ", RSS=" + RSS + ", threadCounts=" + threadCounts + ", memPct=" + memPct + ", cpuTime=" + cpuTime + ", prevCPUTime=" + prevCPUTime + ", virtualMemory=" + virtualMemory + ", cpuTimePCT=" + cpuTimePCT + ", openFileSoftLimit=" + openFileSoftLimit + ", openFileHardLimit=" + openFileHardLimit + ", openFileCount=" + openFileCount + ", openFilePCT=" + openFilePCT + ", ioRead=" + ioRead + ", ioWrite=" + ioWrite + ", ioCancel=" + ioCancel + ", ioDelay=" + ioDelay + ", prevIoRead=" + prevIoRead + ", prevIoWrite=" + prevIoWrite + ", prevIoCancel=" + prevIoCancel + ", prevIoDelay=" + prevIoDelay + ", currIoWrite=" + currIoWrite + ", currIoRead=" + currIoRead + ", currIoCancel=" + currIoCancel + ", currIoDelay=" + currIoDelay + ", processCrashReportData=" + processCrashReportData + ", interval=" + interval + "]";
  }

  
  /**
   * Sets the flag to 1 when the dump file was modified within the last interval milliseconds, 0
   * when it is older or absent, and -1 for an empty path or an exception. With interval 1000, a
   * file modified 400 ms ago gives 1.
   */
  @Override
  public void setProcessCrashReportData(String errorDumpPath)
  {
    try
    {
      // A null path throws here and ends up as -1 in the catch block.
      if(errorDumpPath.equals(""))
      {
        processCrashReportData = -1;
        return;
      }
      long currTime = System.currentTimeMillis();
      File crashDumpFile = null;
      
      if((crashDumpFile = new File(errorDumpPath)).exists())
      {
        long fileModifyTime = crashDumpFile.lastModified();
        // Only a dump file modified within the last interval counts as found
        if((currTime - fileModifyTime) <= interval)
        {
          processCrashReportData = 1;
        }
        else
          processCrashReportData = 0;
      }
      else
      {
        processCrashReportData = 0;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setJvmCrashReportData", "", "", "Exception Occurred while checking existence of error dump file ", e);
      processCrashReportData = -1;
    }

  }

  @Override
  public long getProcessCrashReportData()
  {
    return processCrashReportData;
  }
  
  public boolean isDataFilled() 
  {
    return isDataFilled;
  }
  
  public void setDataFilled(boolean isDataFilled) 
  {
    this.isDataFilled = isDataFilled;
  }

  @Override
  public double getIoRead()
  {
    return ioRead;
  }
  
  /**
   * Samples the pid given as the first argument three times, one second apart, and calls the set
   * methods in the order they depend on each other. The rates come out NaN on the first pass only,
   * because reset((byte) 0) supplies the previous values for later passes.
   */
  public static void main(String[] args)
  {
    int pid = Integer.parseInt(args[0]);
    StringBuilder sb = new StringBuilder();

    CmonConfig cmonConfig = new CmonConfig();
    cmonConfig.addConfigParam("logFilePath", "logs");

    CmonLog cmonLog = new CmonLog("FileDataExtractor_debug.log", "FileDataExtractor_error.log", cmonConfig);
    CmonUtils cmonUtils = new CmonUtils(cmonConfig, cmonLog, "ooo");

    FileDataExtractor fe = new FileDataExtractor(cmonLog);

    // The interval of 1000 matches the one-second sleep between samples.
    ProcessDataDTOLinux ak = new ProcessDataDTOLinux(cmonLog, cmonUtils, 1000, fe);
    
    int cnter = 3;
    do
    {
      ak.getAndCheckProcValue(pid, sb);
      ak.setElapsedTime(pid);
      ak.setCPUTime(pid);
      ak.setVirtualMemory(pid);
      ak.setRSS(pid);
      ak.setCPUTimePCT();
      ak.setMemPct();
      ak.setThreadCounts(pid);
      ak.setOpenFileHardLimit(pid);
      ak.setOpenFileSoftLimit(pid);
      ak.setOpenFileCount(pid);
      ak.setOpenFilePCT();
      ak.setIoRead(pid);
      ak.setIoWrite(pid);
      ak.setIoCancel(pid);
      ak.setIoDelay(pid);
      
      cnter --;
      try
      {
        Thread.sleep(1000);
      }
      catch (InterruptedException ie)
      {
        Thread.currentThread().interrupt();
      }
      
      // Runs after the sleep, so the values of this pass become the previous sample for the next
      // pass.
      ak.reset((byte) 0);
    }while(cnter >0);        
  }
}
