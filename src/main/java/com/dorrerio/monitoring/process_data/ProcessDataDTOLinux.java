/*
 * Samples one Linux process's resource usage from /proc files and turns two successive samples
 * into rates and percentages; any value that cannot be read or computed is stored as NaN. Each
 * round, setElapsedTime should run first, because its totalTime is the clock that the I/O and CPU
 * percentage rates divide by. The raw setters (setCPUTime, setRSS, open file count and soft limit)
 * must run before the derived setters that read their fields. reset then moves the current
 * counters and time into the prev* fields and clears every output, so the next round computes
 * deltas against this one. getDataResultByGdf renders a chosen subset of the outputs as one
 * space-separated line.
 */
package com.dorrerio.monitoring.process_data;

import java.io.File;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Every metric is a double so that NaN can stand for a value that was not read, could not be
 * parsed or had no earlier sample to compare with.
 */
public class ProcessDataDTOLinux implements ProcessDataMonConstants, ProcessDataDTO
{
  /**
   * Used as the source tag in every log call made by this class.
   */
  private String className = "ProcessDataDTOLinux";

  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;

  private byte markedDeletable = 0;

  /**
   * Process age in seconds, set by setElapsedTime. Two rounds share the same start time, so the
   * difference between two values equals the wall time between the samples, which is why the rate
   * setters divide by it.
   */
  private double totalTime;
  /**
   * -1.0 is the "no previous sample" sentinel. The rate setters check for it and report NaN on the
   * first round after construction or after reset(1).
   */
  private double prevTotalTime = -1.0;
  private double elapsedTime;
  private double RSS;
  private double threadCounts;
  private double memPct;
  private double cpuTime;
  private double prevCPUTime = -1.0;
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
  /**
   * Previous raw byte counters from /proc/<pid>/io, with the same -1.0 sentinel. reset fills them
   * from the curr* fields.
   */
  private double prevIoRead = -1.0;
  private double prevIoWrite = -1.0;
  private double prevIoCancel = -1.0;
  private double prevIoDelay = -1.0;
  /**
   * Raw counters from the current round. reset sets them to -1.0, so a round whose read fails or
   * is skipped passes the sentinel to prev* rather than an older count.
   */
  private double currIoWrite;
  private double currIoRead;
  private double currIoCancel;
  private double currIoDelay;
  /**
   * Holds 1, 0 or NaN from setProcessCrashReportData. reset never clears it, so it keeps its last
   * value until it is set again.
   */
  private double processCrashReportData;
  /**
   * Compared against a millisecond age in setProcessCrashReportData. No other method reads it.
   */
  private long interval;

  /**
   * Clock ticks per second, used to turn tick counts from /proc/<pid>/stat into seconds. It stays
   * 100 unless setTicks supplies another value.
   */
  private int ticks = 100;
  
  private boolean isDataFilled = false;
  
  /**
   * Does no I/O. Because every prev* field starts at -1.0, the rates stay NaN until a second round
   * follows a reset with a value other than 1.
   */
  public ProcessDataDTOLinux(CmonLog cmonLog, CmonUtils cmonUtils, long interval)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.interval = interval;
  
  }

  @Override
  public void setTicks(int ticks)
  {
    // Replaces the divisor used by setElapsedTime and setCPUTime in later rounds.
    this.ticks = ticks;
  }

  @Override
  public double getIoRead()
  {
    return ioRead;
  }

  // In Kb read per sec
  @Override
  public void setIoRead(int pid)
  {
    String ioPath = "/proc/" + pid + "/io";

    try
    {
      File f = new File(ioPath);
      if (f.exists() && f.canRead()) // if pid is not exists then it go to else part
      {
        // Takes the read_bytes entry of /proc/<pid>/io, the field after the colon.
        currIoRead = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(ioPath, "read_bytes", ":", 1));
        // Both a previous count and a previous time are required. The byte delta is divided by
        // 1024 and by the seconds between rounds, then multiplied by 8. Example: (2,097,152 -
        // 1,048,576) / (1024 * (110 - 100)) * 8 = 819.2.
        if (prevIoRead != -1.0 && prevTotalTime != -1.0)
          ioRead = ((currIoRead - prevIoRead) / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
        else
          ioRead = Double.NaN;
        // A negative result means a counter or time went backwards between rounds, so it is logged
        // and replaced by NaN. A NaN result fails this test and is kept as NaN.
        if (ioRead < 0)
        {
          cmonLog.error(className, "setIoRead", "Getting Negative value = " + ioRead + ", currIoRead = " + currIoRead
              + ", prevIoRead = " + prevIoRead + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          ioRead = Double.NaN;
        }
      }
      else
        ioRead = Double.NaN;
    }
    catch (NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", nfe);
      ioRead = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioRead = Double.NaN;
    }
  }

  @Override
  public double getIoWrite()
  {
    return ioWrite;
  }

  // In Kb write per sec
  @Override
  public void setIoWrite(int pid)
  {
    String ioPath = "/proc/" + pid + "/io";

    try
    {
      File f = new File(ioPath);
      if (f.exists() && f.canRead()) // if pid is not exists then it go to else part
      {
        // Same delta formula as setIoRead, applied to the write_bytes entry.
        currIoWrite = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(ioPath, "write_bytes", ":", 1));
        if (prevIoWrite != -1.0 && prevTotalTime != -1.0)
          ioWrite = ((currIoWrite - prevIoWrite) / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
        else
          ioWrite = Double.NaN;
        // Backwards deltas are logged and reported as NaN, as in setIoRead.
        if (ioWrite < 0)
        {
          cmonLog.error(className, "setIoWrite", "Getting Negative value = " + ioWrite + ", currIoWrite = " + currIoWrite
              + ", prevIoWrite = " + prevIoWrite + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          ioWrite = Double.NaN;
        }
      }
      else
        ioWrite = Double.NaN;
    }
    catch (NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", nfe);
      ioWrite = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioWrite = Double.NaN;
    }

  }

  @Override
  public double getIoCancel()
  {
    return ioCancel;
  }

  // In Kb cancelled per sec
  @Override
  public void setIoCancel(int pid)
  {
    String ioPath = "/proc/" + pid + "/io";

    try
    {
      File f = new File(ioPath);
      if (f.exists() && f.canRead()) // if pid is not exists then it go to else part
      {
        // Same delta formula as setIoRead, applied to the cancelled_write_bytes entry.
        currIoCancel = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(ioPath, "cancelled_write_bytes", ":", 1));
        if (prevIoCancel != -1.0 && prevTotalTime != -1.0)
          ioCancel = ((currIoCancel - prevIoCancel) / (1024.0 * (totalTime - prevTotalTime))) * 8.0;
        else
          ioCancel = Double.NaN;
        if (ioCancel < 0)
        {
          cmonLog.error(className, "setIoCancel", "Getting Negative value = " + ioCancel + ", currIoCancel = " + currIoCancel
              + ", prevIoCancel = " + prevIoCancel + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
          ioCancel = Double.NaN;
        }
      }
      else
        ioCancel = Double.NaN;
    }
    catch (NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", nfe);
      ioCancel = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioCancel = Double.NaN;
    }
  }

  @Override
  public double getIoDelay()
  {
    return ioDelay;
  }

  @Override
  public void setIoDelay(int pid)
  {
    String procStatPath = "/proc/" + pid + "/stat";
    try
    {
      File f = new File(procStatPath);
      if (f.exists() && f.canRead()) // if pid is not exists then it go to else part
      {
        // block delay count
        currIoDelay = Double.parseDouble(cmonUtils.fetchColFromProcStatFile(procStatPath, "", "\\s+", 41)); 
        // Only the previous count is checked here, and the delta is divided by 1024 without
        // dividing by the time between rounds, so it is a per-round difference. Example: (3072 -
        // 1024) / 1024 = 2.0.
        if (prevIoDelay == -1.0)
          ioDelay = Double.NaN;
        else
          ioDelay = ((currIoDelay - prevIoDelay) / 1024.0);
        // As with the other I/O setters, a negative delta is logged and becomes NaN.
        if (ioDelay < 0)
        {
          cmonLog.error(className, "setIoRead", "Getting Negative value = " + ioDelay + ", currIoDelay = " + currIoDelay
              + ", prevIoDelay = " + prevIoDelay);
          ioDelay = Double.NaN;
        }
      }
      else
        ioDelay = Double.NaN;
    }
    catch (NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "NumberFormatException Occurred :", nfe);
      ioDelay = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setIoCancel", "", "", "Exception Occurred :", e);
      ioDelay = Double.NaN;
    }
  }

  @Override
  public byte getMarkedDeletable()
  {
    return markedDeletable;
  }

  @Override
  public void setMarkedDeletable(byte markedDeletable)
  {
    this.markedDeletable = markedDeletable;
  }

  /** unit:SECOND */
  @Override
  public double getElapsedTime()
  {
    return elapsedTime;
  }

  /**
   * Need to pass the Pid
   */
  @Override
  public void setElapsedTime(int pid)
  {
    String uptimeFilePath = "/proc/uptime";
    String statFilePath = "/proc/" + pid + "/stat";
    try
    {
      // The first whitespace-separated field of /proc/uptime is the system uptime in seconds.
      double totalUpTime = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(uptimeFilePath, "", "\\s+", 0));
      // Column 21 of the stat line, as the helper indexes it, is divided by ticks below, so it is
      // read as the process start time in ticks since boot.
      double processStartTime = Double.parseDouble(cmonUtils.fetchColFromProcStatFile(statFilePath, "", "\\s+", 21));

      // Example: an uptime of 5000.0 and a start of 450000 ticks at 100 ticks per second give a
      // start of 4500 s, so the process age is 500 s.
      processStartTime = processStartTime / ticks;
      // Both fields get the same value. Only totalTime is copied to prevTotalTime by reset and
      // used as the rate denominator.
      this.totalTime = totalUpTime - processStartTime;
      this.elapsedTime = totalUpTime - processStartTime;
    }
    catch (ArithmeticException ae)
    {
      // If either read fails, both times become NaN, and every rate computed later in this round
      // becomes NaN too.
      cmonLog.stackTraceLog(className, "setElapsedTime", "", "", "ArithmeticException Occurred for Pid = " + pid + " :", ae);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setElapsedTime", "", "", "NumberFormatException Occurred for Pid = " + pid + " :", ne);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setElapsedTime", "", "", "Exception Occurred for pid = " + pid + ":", e);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }
  }

  /** in KB */
  @Override
  public double getRSS()
  {
    return RSS;
  }

  @Override
  public void setRSS(int pid)
  {
    String statusFilePath = "/proc/" + pid + "/status";
    try
    {
      // Reads the VmRSS entry of /proc/<pid>/status. The getter documents it in KB, and setMemPct
      // divides it by MemTotal.
      RSS = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(statusFilePath, "VmRSS", ":", 1));
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setRSS", "", "", "NumberFormatException Occurred :", ne);
      RSS = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setRSS", "", "", "Exception Occurred :", e);
      RSS = Double.NaN;
    }
  }

  @Override
  public double getThreadCounts()
  {
    return threadCounts;
  }

  @Override
  public void setThreadCounts(int pid)
  {
    String statusFilePath = "/proc/" + pid + "/status";
    try
    {
      threadCounts = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(statusFilePath, "Threads", ":", 1));
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setThreadCounts", "", "", "NumberFormatException Occurred :", ne);
      threadCounts = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setThreadCounts", "", "", "Exception Occurred :", e);
      threadCounts = Double.NaN;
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
    // The concatenation yields /proc//meminfo, which Linux resolves as /proc/meminfo because
    // repeated slashes count as one.
    String statusFilePath = "/proc/" + "/meminfo"; // / not remove
    double physicalMemory;

    try
    {
      physicalMemory = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(statusFilePath, "MemTotal", ":", 1));
      // Uses this round's RSS, so setRSS must run first; after reset RSS is NaN and so is this
      // result. Example: 204800 / 8192000 * 100 = 2.5.
      this.memPct = ((getRSS() / physicalMemory) * 100);
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setMemPct", "", "", "NumberFormatException Occurred :", ne);
      memPct = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setMemPct", "", "", "Exception Occurred :", e);
      memPct = Double.NaN;
    }
  }

  /** unit:SECOND */
  @Override
  public double getCPUTime()
  {
    return cpuTime;
  }

  @Override
  public void setCPUTime(int pid)
  {
    double sTime, uTime;
    String statFilePath = "/proc/" + pid + "/stat";
    try
    {
      // Columns 13 and 14 of the stat line are summed as user and system CPU ticks, and the sum
      // over ticks gives CPU seconds. Example: (250 + 50) / 100 = 3.0.
      uTime = Double.parseDouble(cmonUtils.fetchColFromProcStatFile(statFilePath, "", "\\s+", 13));
      sTime = Double.parseDouble(cmonUtils.fetchColFromProcStatFile(statFilePath, "", "\\s+", 14));
      cpuTime = (uTime + sTime) / ticks;
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setCPUTime", "", "", "NumberFormatException Occurred :", ne);
      cpuTime = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setCPUTime", "", "", "Exception Occurred :", e);
      cpuTime = Double.NaN;
    }
  }

  /** in KB */
  @Override
  public double getVirtualMemory()
  {
    return virtualMemory;
  }

  @Override
  public void setVirtualMemory(int pid)
  {
    String statFilePath = "/proc/" + pid + "/stat";
    try
    {
      // Column 22 of the stat line, divided by 1024 to match the KB unit noted on the getter.
      virtualMemory = Double.parseDouble(cmonUtils.fetchColFromProcStatFile(statFilePath, "", "\\s+", 22));
      virtualMemory = virtualMemory / 1024;
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setVirtualMemory", "", "", "NumberFormatException Occurred :", ne);
      virtualMemory = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setVirtualMemory", "", "", "Exception Occurred :", e);
      virtualMemory = Double.NaN;
    }
  }

  @Override
  public double getCPUTimePCT()
  {
    return cpuTimePCT;
  }

  @Override
  public void setCPUTimePCT()
  {
    try
    {
      // Needs setCPUTime and setElapsedTime from this round plus a saved previous round. Example:
      // (3.0 - 2.0) / (110 - 100) * 100 = 10. If the two totalTime values are equal, the divisor
      // is zero and the double result is Infinity or NaN, not an exception.
      if(prevCPUTime != -1.0 && prevTotalTime != -1.0)
        cpuTimePCT = ((cpuTime - prevCPUTime) / (totalTime - prevTotalTime)) * 100;
      else
        cpuTimePCT = Double.NaN;

      // A drop in CPU seconds or in the clock between rounds is logged and reported as NaN.
      if(cpuTimePCT < 0)
      {
        cmonLog.error(className, "setCPUTimePCT", "Getting Negative value = " + cpuTimePCT + ", cpuTime = " + cpuTime + ", prevCPUTime = " 
        + prevCPUTime + ", totalTime = " + totalTime + ", prevTotalTime = " + prevTotalTime);
        cpuTimePCT = Double.NaN;
      }
    }
    catch (ArithmeticException ae)
    {
      cmonLog.stackTraceLog(className, "setCPUTimePCT", "", "", "ArithmeticException Occurred :", ae);
      cpuTimePCT = Double.NaN;
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setCPUTimePCT", "", "", "NumberFormatException Occurred :", ne);
      cpuTimePCT = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setCPUTimePCT", "", "", "Exception Occurred :", e);
      cpuTimePCT = Double.NaN;
    }
  }

  @Override
  public double getOpenFileSoftLimit()
  {
    return openFileSoftLimit;
  }

  @Override
  public void setOpenFileSoftLimit(int pid)
  {
    String limitsFilePath = "/proc/" + pid + "/limits";
      try
      {
        // The limits line splits on whitespace into Max, open, files, soft, hard and units, so
        // index 3 is the soft limit. A non-numeric entry such as unlimited fails to parse and
        // yields NaN.
        openFileSoftLimit = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(limitsFilePath, "Max open files", "\\s+", 3));
      }
      catch (NumberFormatException ne)
      {
        cmonLog.stackTraceLog(className, "setOpenFileSoftLimit", "", "", "NumberFormatException Occurred :", ne);
        openFileSoftLimit = Double.NaN;
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "setOpenFileSoftLimit", "", "", "Exception Occurred :", e);
        openFileSoftLimit = Double.NaN;
      }
  }

  @Override
  public double getOpenFileHardLimit()
  {
    return openFileHardLimit;
  }

  @Override
  public void setOpenFileHardLimit(int pid)
  {
    String limitsFilePath = "/proc/" + pid + "/limits";
    try
    {
      // Index 4 of the same whitespace split is the hard limit.
      openFileHardLimit = Double.parseDouble(cmonUtils.fetchspecificindexStrFromFile(limitsFilePath, "Max open files", "\\s+", 4));
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setOpenFileHardLimit", "", "", "NumberFormatException Occurred :", ne);
      openFileHardLimit = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setOpenFileHardLimit", "", "", "Exception Occurred :", e);
      openFileHardLimit = Double.NaN;
    }
  }

  @Override
  public double getOpenFileCount()
  {
    return openFileCount;
  }

  @Override
  public void setOpenFileCount(int pid)
  {
    String fdFilePath = "/proc/" + pid + "/fd";
    // Debug traces in this method are written only when debugLevel is above 2.
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLogAlways(className, "setOpenFileCount", "", "", "going to read  open file count from path =  " + fdFilePath);
    try
    {
      if(new File(fdFilePath).exists())
      {
        // Each entry in /proc/<pid>/fd is counted as one open descriptor. If listFiles returns
        // null, for example when the directory cannot be read, the count is left as it was, which
        // after reset is NaN.
        File[] fds = new File(fdFilePath).listFiles();
        if(fds != null)
        {
          openFileCount = fds.length;
        }
      }
      else
      {
        if(cmonLog.debugLevel > 2)
          cmonLog.debugLogAlways(className, "setOpenFileCount", "", "", " File " + fdFilePath + " is not exists hence setting open file count  = NaN");
          
        openFileCount = Double.NaN;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setOpenFileCount", "", "", "Exception Occurred while reading open file count from path = " +  fdFilePath + ":", e);
      openFileCount = Double.NaN;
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
    try
    {
      // Needs setOpenFileCount and setOpenFileSoftLimit from this round. Example: 256 * 100 / 1024
      // = 25. A soft limit of 0 gives Infinity or NaN rather than an exception.
      openFilePCT = ((getOpenFileCount() * 100) / getOpenFileSoftLimit());
    }
    catch (NumberFormatException ne)
    {
      cmonLog.stackTraceLog(className, "setOpenFilePCT", "", "", "NumberFormatException Occurred :", ne);
      openFilePCT = Double.NaN;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setOpenFilePCT", "", "", "Exception Occurred :", e);
      openFilePCT = Double.NaN;
    }
  }

  @Override
  public String getDataResultByGdf(int gdfId)
  {
    // The id selects a fixed, positional field list, so reordering any case changes what each
    // column means. NaN values are written as the text NaN.
    switch (gdfId)
    {
      // Four fields: elapsed seconds, CPU seconds, virtual memory and RSS.
      case 1:
        return getElapsedTime() +" "+ getCPUTime() +" "+ getVirtualMemory() +" "+ getRSS() + "\n";
      // Ids 2 and 4 add CPU percent, memory percent and thread count, giving seven fields.
      case 2:
      case 4:
        return getElapsedTime() +" "+ getCPUTime() +" "+ getVirtualMemory() +" "+ getRSS() +" "+
               getCPUTimePCT() +" "+ getMemPct() +" "+ getThreadCounts() + "\n";
      // Ids 3 and 5 add soft limit, hard limit, open file count and open file percent, giving
      // eleven fields.
      case 3:
      case 5:
        return getElapsedTime() +" "+ getCPUTime() +" "+ getVirtualMemory() +" "+ getRSS() +" "+
               getCPUTimePCT() +" "+ getMemPct() +" "+ getThreadCounts() +" "+
               getOpenFileSoftLimit() +" "+ getOpenFileHardLimit() +" "+ getOpenFileCount() +" "+ getOpenFilePCT() + "\n";
      // Id 6 outputs only the four I/O values.
      case 6:
        return getIoRead() +" "+ getIoWrite() +" "+ getIoCancel() +" "+ getIoDelay() + "\n";
      // Any other id outputs all sixteen values, with the crash flag last.
      default:
        return getElapsedTime() +" "+ getCPUTime() +" "+ getVirtualMemory() +" "+ getRSS() +" "+
               getCPUTimePCT() +" "+ getMemPct() +" "+ getThreadCounts() +" "+
               getOpenFileSoftLimit() +" "+ getOpenFileHardLimit() +" "+ getOpenFileCount() +" "+ getOpenFilePCT() +" "+  
               getIoRead() +" "+ getIoWrite() +" "+ getIoCancel() +" "+ getIoDelay() +" "+ getProcessCrashReportData() + "\n";
    }
  }

  /*
   * if calledFrom = 1 then some case reason it is not called from FILL DATA
   * thread then no need to set previous data
   */
  @Override
  public void reset(byte calledFrom)
  {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLogAlways(className, "reset", "", "", "reset method called. calledFrom = " + calledFrom);

    // set previous data if we are called from FILL DATA thread
    if (calledFrom == 1)
    {
      // calledFrom 1 drops the baseline, so every rate in the next round is NaN.
      this.prevIoCancel = -1.0;
      this.prevIoDelay = -1.0;
      this.prevIoRead = -1.0;
      this.prevIoWrite = -1.0;
      this.prevCPUTime = -1.0;
      this.prevTotalTime = -1.0;
    }
    else
    {
      // Any other calledFrom value keeps this round's counters, CPU seconds and time as the
      // baseline for the next round's deltas. A value that failed this round is passed on as -1.0
      // or NaN, which makes the next rate NaN.
      this.prevIoCancel = currIoCancel;
      this.prevIoDelay = currIoDelay;
      this.prevIoRead = currIoRead;
      this.prevIoWrite = currIoWrite;
      this.prevCPUTime = cpuTime;
      this.prevTotalTime = totalTime;
    }
    currIoCancel = -1.0;
    currIoDelay = -1.0;
    currIoRead = -1.0;
    currIoWrite = -1.0;

    // All outputs are cleared so that a setter which is skipped or fails next round reports NaN,
    // not stale data. processCrashReportData is not cleared here, and the curr* counters are set
    // to -1 so that a failed read is not carried forward.
    totalTime = Double.NaN;
    elapsedTime = Double.NaN;
    RSS = Double.NaN;
    threadCounts = Double.NaN;
    memPct = Double.NaN;
    cpuTime = Double.NaN;
    virtualMemory = Double.NaN;
    cpuTimePCT = Double.NaN;
    openFileSoftLimit = Double.NaN;
    openFileHardLimit = Double.NaN;
    openFileCount = Double.NaN;
    openFilePCT = Double.NaN;
    ioCancel = Double.NaN;
    ioDelay = Double.NaN;
    ioRead = Double.NaN;
    ioWrite = Double.NaN;
  }

  @Override
  public String toString()
  {
    return "ProcessDataDTOLinux [markedDeletable=" + markedDeletable + ", totalTime=" + totalTime + ", prevTotalTime="
        + prevTotalTime + ", elapsedTime=" + elapsedTime + ", RSS=" + RSS + ", threadCounts=" + threadCounts + ", memPct="
        + memPct + ", cpuTime=" + cpuTime + ", prevCPUTime=" + prevCPUTime + ", virtualMemory=" + virtualMemory + ", cpuTimePCT="
        + cpuTimePCT + ", openFileSoftLimit=" + openFileSoftLimit + ", openFileHardLimit=" + openFileHardLimit
        + ", openFileCount=" + openFileCount + ", openFilePCT=" + openFilePCT + ", ioRead=" + ioRead + ", ioWrite=" + ioWrite
        + ", ioCancel=" + ioCancel + ", ioDelay=" + ioDelay + ", prevIoRead=" + prevIoRead + ", prevIoWrite=" + prevIoWrite
        + ", prevIoCancel=" + prevIoCancel + ", prevIoDelay=" + prevIoDelay + ", currIoWrite=" + currIoWrite + ", currIoRead=" + currIoRead
        + ", currIoCancel=" + currIoCancel + ", currIoDelay=" + currIoDelay + ", processCrashReportData=" + processCrashReportData 
        + ", interval=" + interval + "]";
  }
  
  /**
   * Sets the process crash report data(dump/crash file is exists?) in this class
   * @param dumpFilePath the dump file path to be set
   */
  @Override
  public void setProcessCrashReportData(String dumpFilePath)
  {
    try
    {
      // An empty path gives NaN without touching the file system. A null path throws, and the
      // catch below also gives NaN.
      if(dumpFilePath.equals(""))
      {
        processCrashReportData = Double.NaN;
        return;
      }
      
      File f = null;
      
      // Example with interval 60000: a file modified 30000 ms ago gives 1, one modified 90000 ms
      // ago gives 0, and a missing file gives 0.
      if((f = new File(dumpFilePath)).exists())
      {
        /* Calculate the last_modified_time to current_time 
         * if (current_time - lastModifiedTime <= interval) then the process crashed within the last interval
         */
        if((System.currentTimeMillis() - f.lastModified()) <= interval)
          processCrashReportData = 1;
        else
          processCrashReportData = 0;
      }
      else
        processCrashReportData = 0;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setJvmCrashReportData", "", "", "Exception Occurred while checking existence of error dump file ", e);
      processCrashReportData = Double.NaN;
    }
  }
  
  @Override
  public double getProcessCrashReportData()
  {
    return processCrashReportData;
  }

  @Override
  public boolean isDataFilled()
  {
  	// This class never sets this flag itself; it is stored through setDataFilled and returned
  	// here.
  	return isDataFilled;
  }

  @Override
  public void setDataFilled(boolean isDataFilled)
  {
  	this.isDataFilled = isDataFilled;
  }
}
