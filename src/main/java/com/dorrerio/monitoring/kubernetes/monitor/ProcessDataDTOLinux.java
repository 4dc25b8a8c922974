/*
 * Collects per-process Linux metrics for one process in a container of a pod by running commands
 * inside that container and parsing the /proc text they print. Each metric setter calls runCmd,
 * takes one token from the output with fetchspecificindexStrFromFile and stores it as a double,
 * using NaN for output that is missing or unparseable. Derived metrics read state left by other
 * setters, so within a cycle setElapsedTime must run before the IO rates and setCPUTimePCT, setRSS
 * before setMemPct, setCPUTime before setCPUTimePCT, and the open-file count and soft limit before
 * setOpenFilePCT. reset ends a cycle by moving current counters into the prev* baselines and
 * clearing every current value to NaN. getDataResultByGdf joins the results into one
 * space-separated line.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.io.File;
import java.util.ArrayList;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ProcessDataDTOLinux implements ProcessDataMonConstants,ProcessDataDTO
{
  /**
   * Tag passed as the class argument of every log call made here.
   */
  private String className = "ProcessDataDTOLinux";
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null;
  /**
   * Only stored and returned by this class; nothing here reads it to decide anything.
   */
  private byte markedDeletable = 0;
  private double totalTime;
  /**
   * The prev* fields use -1 to mean no baseline yet; reset(1) restores that state, and a rate or
   * percent computed without a baseline comes out NaN rather than a value measured from zero.
   */
  private double prevTotalTime = -1;
  private double elapsedTime;
  private double RSS;
  private double threadCounts;
  private double memPct;
  private double cpuTime; // utime + stime
  private double prevCPUTime = -1;
  private double virtualMemory; // vsize
  private double cpuTimePCT;
  private double openFileSoftLimit;
  private double openFileHardLimit;
  private double openFileCount;
  private double openFilePCT;
  private double ioRead;
  private double ioWrite;
  private double ioCancel;
  private double ioDelay;
  private double prevIoRead = -1;
  private double prevIoWrite = -1;
  private double prevIoCancel = -1;
  private double prevIoDelay = -1;
  /**
   * The curr* fields hold raw counters read in this cycle; reset copies them into prev* and then
   * sets them to -1, so a cycle whose read failed leaves the next cycle without a baseline.
   */
  private double currIoWrite;
  private double currIoRead;
  private double currIoCancel;
  private double currIoDelay;
  /**
   * 1 when the dump file changed within interval, 0 when it did not or does not exist, NaN when no
   * path is given or the check throws; reset does not touch it.
   */
  private double processCrashReportData;
  private long interval;//a crash dump file modified within this interval is reported as a crash
  private int ticks = 100; // clock ticks per second, can be changed through setTicks
  private String podName;
  private String containerName;
  private String cmdPrefix;
  /**
   * Set by setElapsedTime or setPid; it stays 0 after construction until one of them runs.
   */
  private int pid;
  private String processName;

   /**
    * Only stores its arguments; no command runs until a setter is called.
    */
   public ProcessDataDTOLinux(CmonLog cmonLog,CmonUtils cmonUtils,long interval, String podName, String containerName, String cmdPrefix, String processName)
  { 
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;

    this.interval = interval;
    this.podName = podName;
    this.containerName = containerName;
    this.cmdPrefix = cmdPrefix;

    this.processName = processName;
  }
   
   private ArrayList<String> runCmd(String command)
   {
     
     // The command after "--" runs inside the named container of the named pod; cmdPrefix supplies
     // whatever precedes exec.
     String cmdFinal = cmdPrefix + " exec -it " + podName + " --container " + containerName + " -- " + command;     
     
     if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "runCmd", "", "", "method called  to run command =." + cmdFinal);

     long start;
     ArrayList<String> output = new ArrayList<String>();

     try
     {         
       start = System.currentTimeMillis();
       String result =  cmonUtils.getRunCommandOutput(cmdFinal, null);
       
       if (cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "runCmd", "", "", "Commad = " + cmdFinal + ", response = " + result);

       // An empty list means no usable output: the IO setters see size 0 and store NaN, and the
       // other setters get "" from fetchspecificindexStrFromFile, which parseDouble rejects.
       if(result == null || result.equals("") || result.startsWith("\"message\":\"page not found\""))
         return output;
   
       // One list element per output line, so callers can search the lines by prefix.
       String[] outList = result.split("\n");
      
       for(int i = 0;i < outList.length;i++)
         output.add(outList[i]);
  
       if (cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "runCmd", "", "", "Time taken in executing command is = " +  (System.currentTimeMillis() - start) + " ms. and command oucome is = " + output.toString());       
      
     }catch(Exception e)
     { 
       cmonLog.stackTraceLog(className, "runCmd", "", "", "Exception in running command = "+ cmdFinal + " = ", e);
       // Null rather than an empty list on failure; a caller's size() call then throws
       // NullPointerException, which its generic catch turns into NaN.
       return null;
     }
     
     return output;
   }

   /**
    * This method is used to fetch the specified value from the given lines.
    * @param lines : lines to search.
    * @param key: prefix of the line to search; if empty the first line is used.
    * @param delim: on which delimeter u want to split the line
    * @param idx:from delimeter which value u want
    * @return : Data that was found, or empty string
    */
   public String fetchspecificindexStrFromFile(ArrayList<String> lines, String key, String delim, int idx) {
    // "" is the not-found result; every caller hands it to parseDouble, which throws
    // NumberFormatException, so a missing line ends as NaN.
    String result = "";
    try {

      for (String line: lines) {
        if (!key.equals("") && line.startsWith(key)) {
          // Example: "VmRSS:    12345 kB" split on ":" gives index 1 "    12345 kB"; trim and the
          // whitespace split keep only "12345", dropping the unit.
          result = line.split(delim)[idx].trim().split("\\s+")[0];
          break;
        }

        //Note: if key is not passed than we are returning specified index
        if(key.equals("")) {
      	  // With no key only the first line is used, which fits single-line files such as
      	  // /proc/uptime and /proc/<pid>/stat.
      	  result = line.split(delim)[idx].trim().split("\\s+")[0];
          break;
        }
      }

    } catch (Exception e)
    {
      // An index past the end of the split, or iterating a null list from runCmd, lands here and
      // the result stays "".
      cmonLog.stackTraceLog(className,"fetchspecificindexStrFromFile","","","IOException Occured",e);
    }
    return result;
  }

   @Override
  public void setTicks(int ticks)
  {
    // ticks converts clock-tick counts from /proc/<pid>/stat into seconds in setElapsedTime and
    // setCPUTime, so both scale with it.
    this.ticks = ticks;
  }

  @Override
  public double getIoRead()
  {
    return ioRead;
  }

  @Override
  public void setIoRead(int pid)
  {
    // Each IO setter reads /proc/<pid>/io on its own, so the read, write and cancel rates come
    // from three separate reads.
    String path = "/proc/"+pid+"/io";

    try
    {
       ArrayList<String> result = runCmd("cat " + path);
     
       if(result.size() > 0) 
       {
        // The read_bytes line of /proc/<pid>/io holds the cumulative count of bytes read from
        // storage.
        currIoRead = Double.parseDouble(fetchspecificindexStrFromFile(result, "read_bytes", ":", 1));
          // Needs both a counter baseline and a time baseline, so the first cycle after
          // construction or reset(1) gives NaN; totalTime must already be set by setElapsedTime
          // this cycle. Example: 1048576 bytes more over 10 s gives 1048576/(1024*10)*8 = 819.2.
          if(prevIoRead != -1 && prevTotalTime != -1 )
          {
            //bandwidth is calculated as in Kbits/sec
            ioRead = ((currIoRead - prevIoRead) /(1024.0 * (totalTime - prevTotalTime)))*8.0;
  		  }else
            ioRead = Double.NaN;

          // A negative delta is logged and replaced by NaN; a NaN from the branch above compares
          // false here and passes through.
          if(ioRead < 0)
          {
            cmonLog.error(className, "setIoRead", "Getting Negative value = " + ioRead + ", currIoRead = " + currIoRead + ", prevIoRead = " + prevIoRead + ", totalTime = "+totalTime + ", prevTotalTime = " + prevTotalTime);
            ioRead = Double.NaN;
          }
          
      }else
      {
          ioRead = Double.NaN;
      }
    }catch(NumberFormatException nfe)
    { 
     cmonLog.stackTraceLog(className,"setIoCancel","","","NumberFormatException Occurred :",nfe);
      ioRead = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","Exception Occurred :",e);
      ioRead = Double.NaN;
    }   
  }



  @Override
  public double getIoWrite()
  {
    return ioWrite;
  }

  @Override
  public void setIoWrite(int pid)
  {
    String path = "/proc/"+pid+"/io";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);

       if(result.size() > 0)
       {
        // Same rate formula as setIoRead, applied to the write_bytes counter.
        currIoWrite = Double.parseDouble(fetchspecificindexStrFromFile(result, "write_bytes", ":", 1));

          if( prevIoWrite != -1 && prevTotalTime != -1)
          {
            //bandwidth is calculated as in Kbits/sec
            ioWrite = ((currIoWrite - prevIoWrite)/(1024.0 * (totalTime - prevTotalTime)))*8.0;
          }else
            ioWrite = Double.NaN;

          if(ioWrite < 0)
          {
            cmonLog.error(className, "setIoWrite", "Getting Negative value = " + ioWrite + ", currIoWrite = " + currIoWrite + ", prevIoWrite = " + prevIoWrite + ", totalTime = "+totalTime + ", prevTotalTime = " + prevTotalTime);
            ioWrite = Double.NaN;
          }

      }else
      {
          ioWrite = Double.NaN;
      }
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","NumberFormatException Occurred :",nfe);
      ioWrite = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","Exception Occurred :",e);
      ioWrite = Double.NaN;
    }

  }

  @Override
  public double getIoCancel()
  {
    return ioCancel;
  }

  @Override
  public void setIoCancel(int pid)
  {
    String path = "/proc/"+pid+"/io";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);

       if(result.size() > 0)
       {
        // Same rate formula as setIoRead, applied to the cancelled_write_bytes counter.
        currIoCancel = Double.parseDouble(fetchspecificindexStrFromFile(result, "cancelled_write_bytes", ":", 1));

          if( prevIoCancel != -1 && prevTotalTime != -1)
          {
            //bandwidth is calculated as in Kbits/sec
            ioCancel = ((currIoCancel - prevIoCancel)/(1024.0 * (totalTime - prevTotalTime)))*8.0;
          }else
            ioCancel = Double.NaN;

          if(ioCancel < 0)
          {
            cmonLog.error(className, "setIoCancel", "Getting Negative value = " + ioCancel + ", currIoCancel = " + currIoCancel + ", prevIoCancel = " + prevIoCancel + ", totalTime = "+totalTime + ", prevTotalTime = " + prevTotalTime);
            ioCancel = Double.NaN;
          }

      }else
      {
          ioCancel = Double.NaN;
      }
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","NumberFormatException Occurred :",nfe);
      ioCancel = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","Exception Occurred :",e);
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
    String path = "/proc/"+pid+"/stat";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
     
       if(result.size() > 0)
       {

        // Index 41 of the whitespace-split stat line is the 0-based position of
        // delayacct_blkio_ticks, the block I/O delay in clock ticks.
        currIoDelay = Double.parseDouble(fetchspecificindexStrFromFile(result, "", "\\s+" , 41));
         // Unlike the other rates this needs only its own baseline, and the delta is divided by
         // 1024, not by the elapsed time.
         if( prevIoDelay == -1 )
          {
            ioDelay =  Double.NaN;
          }else
            ioDelay = (currIoDelay - prevIoDelay)/1024.0;

          if(ioDelay < 0)
          {
            cmonLog.error(className, "setIoRead", "Getting Negative value = " + ioDelay + ", currIoDelay = " + currIoDelay + ", prevIoDelay = " + prevIoDelay);
            ioDelay = Double.NaN;
          }

      }else
      {
          ioDelay = Double.NaN;
      }
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","NumberFormatException Occurred :",nfe);
      ioDelay = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setIoCancel","","","Exception Occurred :",e);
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

  @Override
  public double getElapsedTime()
  {
    return elapsedTime;
  }

  @Override
  public void setElapsedTime(int pid)
  {
    // Recording pid here makes getPid return the pid of the latest elapsed-time read.
    this.pid = pid;
    
    String path = "/proc/uptime";

    String path1 = "/proc/"+pid+"/stat";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      ArrayList<String> result1 = runCmd("cat " + path1);

      // The first token of /proc/uptime is seconds since boot.
      String data = fetchspecificindexStrFromFile(result, "", "\\s+", 0);

      // 0-based index 21 of the stat line is the process start time in clock ticks since boot.
      String data1 = fetchspecificindexStrFromFile(result1, "", "\\s+", 21);

      double uptime = Double.parseDouble(data);
      double starttime = Double.parseDouble(data1)/ticks; // dividing by ticks to convert it into seconds.

      // Example: uptime 5000.5 and starttime 450000 ticks at 100 ticks/s give 5000.5 - 4500 =
      // 500.5 s; totalTime is the time base the rate and percent setters subtract.
      totalTime = uptime - starttime;
      elapsedTime = (uptime - starttime);
     
    }catch(ArithmeticException ae)
    {
     
      cmonLog.stackTraceLog(className,"setElapsedTime","","","ArithmeticException Occurred for Pid = " + pid + " :",ae);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setElapsedTime","","","NumberFormatException Occurred for Pid = " + pid + " :",nfe);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setElapsedTime","","","Exception Occurred for pid = "+pid+":",e);
      elapsedTime = Double.NaN;
      totalTime = Double.NaN;
    }   
  }

  @Override
  public double getRSS()
  {
    return RSS;
  }

  @Override
  public void setRSS(int pid)
  {
    StringBuilder data  = new StringBuilder();

    String path = "/proc/"+pid+"/status";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      // VmRSS in /proc/<pid>/status is in kB; setMemPct later divides this value by MemTotal.
      data.append(fetchspecificindexStrFromFile(result, "VmRSS", ":" , 1));
      RSS = Double.parseDouble(data.toString());
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setRSS","","","NumberFormatException Occurred :",nfe);
      RSS = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setRSS","","","Exception Occurred :",e);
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
    StringBuilder data  = new StringBuilder();

    String path = "/proc/"+pid+"/status";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      // The Threads line of /proc/<pid>/status holds the current thread count.
      data.append(fetchspecificindexStrFromFile(result, "Threads", ":" , 1));

      threadCounts =  Double.parseDouble(data.toString());
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setThreadCounts","","","NumberFormatException Occurred :",nfe);
      threadCounts = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setThreadCounts","","","Exception Occurred :",e);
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
    //RSS / total_mem
    StringBuilder data  = new StringBuilder();

    // The doubled slash resolves to /proc/meminfo; its MemTotal line is in kB, the same unit as
    // VmRSS.
    String path = "/proc//meminfo";
    double memTotal;

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      data.append(fetchspecificindexStrFromFile(result, "MemTotal", ":" , 1));
      memTotal = Double.parseDouble(data.toString());
      // Uses the RSS stored by setRSS this cycle, so a NaN RSS gives a NaN percent. Example: 51200
      // kB of 1024000 kB gives 5.0.
      memPct =  getRSS() / (memTotal)* 100;
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setMemPct","","","NumberFormatException Occurred :",nfe);
      memPct = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setMemPct","","","Exception Occurred :",e);
      memPct = Double.NaN;
    }
  }

  @Override
  public double getCPUTime()
  {
    return cpuTime;
  }

  @Override
  public void setCPUTime(int pid)
  {
    String path = "/proc/"+pid+"/stat";
    double diff;

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      // 0-based indices 13 and 14 of the stat line are utime and stime in clock ticks.
      diff = Double.parseDouble(fetchspecificindexStrFromFile(result, "", "\\s+" , 13)) + Double.parseDouble(fetchspecificindexStrFromFile(result, "", "\\s+" , 14));
        
      // Example: 250 + 150 = 400 ticks at 100 ticks/s gives 4.0 s of CPU time.
      cpuTime = (double)((diff)/ ticks );

    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setCPUTime","","","NumberFormatException Occurred :",nfe);
      cpuTime = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setCPUTime","","","Exception Occurred :",e);
      cpuTime = Double.NaN;
    }
  }

  @Override
  public double getVirtualMemory()
  {
    return virtualMemory;
  }

  /* Getting memory statistic of the process*/
  @Override
  public void setVirtualMemory(int pid)
  {

    String path = "/proc/"+pid+"/stat";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
        // 0-based index 22 is vsize in bytes; dividing by 1024 gives KiB.
        virtualMemory = Double.parseDouble(fetchspecificindexStrFromFile(result, "", "\\s+" , 22));
        virtualMemory = virtualMemory / 1024.0;
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setVirtualMemory","","","NumberFormatException Occurred :",nfe);
      virtualMemory = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setVirtualMemory","","","Exception Occurred :",e);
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
    try{
      // Needs cpuTime and totalTime from this cycle's setCPUTime and setElapsedTime plus baselines
      // kept by reset.
      if(prevCPUTime != -1 && prevTotalTime != -1)
      {
        // Example: CPU time 4.0 to 6.0 s while totalTime goes 500 to 510 s gives 2/10*100 = 20.
        cpuTimePCT = ( (cpuTime - prevCPUTime)/ (totalTime - prevTotalTime))*100;
      }else
      {
        cpuTimePCT = Double.NaN;
      }

      // A negative result is logged and replaced by NaN; NaN compares false here and passes
      // through.
      if(cpuTimePCT < 0)
      {
        cmonLog.error(className, "setCPUTimePCT", "Getting Negative value = " + cpuTimePCT + ", cpuTime = " + cpuTime + ", prevCPUTime = " + prevCPUTime + ", totalTime = "+totalTime + ", prevTotalTime = " + prevTotalTime);
        cpuTimePCT = Double.NaN;
      }
    }catch(ArithmeticException ae)
     {
      cmonLog.stackTraceLog(className,"setCPUTimePCT","","","ArithmeticException Occurred :",ae);
      cpuTimePCT = Double.NaN;
     }catch(NumberFormatException nfe)
     {
      cmonLog.stackTraceLog(className,"setCPUTimePCT","","","NumberFormatException Occurred :",nfe);
      cpuTimePCT = Double.NaN;
     }
     catch(Exception e)
     {
      cmonLog.stackTraceLog(className,"setCPUTimePCT","","","Exception Occurred :",e);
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
    StringBuilder data  = new StringBuilder();

    String path = "/proc/"+pid+"/limits";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      // Example: "Max open files  1024  4096  files" splits into Max, open, files, 1024, 4096,
      // files, so index 3 is the soft limit 1024; a value of "unlimited" fails to parse and gives
      // NaN.
      data.append(fetchspecificindexStrFromFile(result, "Max open files", "\\s+", 3));
      openFileSoftLimit =  Double.parseDouble(data.toString());
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setOpenFileSoftLimit","","","NumberFormatException Occurred :",nfe);
      openFileSoftLimit = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setOpenFileSoftLimit","","","Exception Occurred :",e);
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
    StringBuilder data  = new StringBuilder();

    String path = "/proc/"+pid+"/limits";

    try
    {
      ArrayList<String> result = runCmd("cat " + path);
      // Index 4 of the same split is the hard limit.
      data.append(fetchspecificindexStrFromFile(result, "Max open files", "\\s+", 4));
      openFileHardLimit = Double.parseDouble(data.toString());
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setOpenFileHardLimit","","","NumberFormatException Occurred :",nfe);
      openFileHardLimit = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setOpenFileHardLimit","","","Exception Occurred :",e);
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
     String path = "/proc/" + pid + "/fd";

     if(cmonLog.debugLevel > 2)
       cmonLog.debugLog(className, "setOpenFileCount", "", "", "going to read  open file count from path =  " + path);
 
    ArrayList<String> result;
    try
    {
      // Counts the symbolic links directly under /proc/<pid>/fd, one per open descriptor; wc -l
      // prints that count as a single line.
      result = runCmd("find " + path + " -maxdepth 1 -type l | wc -l");
      // On a null or empty result the count keeps the NaN set by reset; a first line that parseInt
      // rejects falls to the catch.
      if(result != null && result.size() > 0)
          openFileCount = Integer.parseInt(result.get(0));
    } catch(Exception e) {
      cmonLog.stackTraceLog(className,"setOpenFileCount","","","Exception Occurred while reading open file count from path = "+path+":",e);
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
    try{
      // Example: 256 open files against a soft limit of 1024 gives 25; a NaN in either value gives
      // NaN.
      openFilePCT =  getOpenFileCount() * 100 / getOpenFileSoftLimit();
    }catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className,"setOpenFilePCT","","","NumberFormatException Occurred :",nfe);
      openFilePCT = Double.NaN;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"setOpenFilePCT","","","Exception Occurred :",e);
      openFilePCT = Double.NaN;
    }
  }



  //returns data formatted according to gdf 
  @Override
  public String getDataResultByGdf()
  {
    // Sixteen values in fixed order, separated by single spaces and ending in a newline; NaN
    // prints as "NaN", so a consumer reading by position still sees every slot.
    return (getElapsedTime() + " " + getCPUTime() + " " + getVirtualMemory() + " " + getRSS() + " " +getCPUTimePCT() + " " + getMemPct() + " " + getThreadCounts() + " " + getOpenFileSoftLimit() + " " + getOpenFileHardLimit() +    " " + getOpenFileCount() + " " + getOpenFilePCT() + " " + getIoRead() + " " + getIoWrite() + " " + getIoCancel() + " " + getIoDelay() + " " + getProcessCrashReportData()+ "\n");
  }

  /**
   * This method reset all data members to NaN and update prev data members
   *@param calledFrom => 1 clears the prev values, any other value copies the curr values into the prev values
   */
  @Override
  public void reset(byte calledFrom)
  {
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "reset", "", "", "reset method called. calledFrom = " + calledFrom);
    if (calledFrom == 1) // do not keep prev values
    {
      prevIoCancel = -1;
      prevIoDelay  = -1;
      prevIoRead   = -1;
      prevIoWrite  = -1;
      prevCPUTime  = -1;
      prevTotalTime= -1;
    }
    else // keep current values as prev values for the next delta calculation
    {
      prevIoCancel = currIoCancel;
      prevIoDelay  = currIoDelay;
      prevIoRead   = currIoRead;
      prevIoWrite  = currIoWrite;
      // The copied cpuTime and totalTime may be NaN if this cycle's read failed; a NaN baseline is
      // not -1, so the next cycle takes the delta branch and still gets NaN.
      prevCPUTime  = cpuTime;
      prevTotalTime= totalTime;
    }
    currIoCancel = -1;
    currIoDelay  = -1;
    currIoRead   = -1;
    currIoWrite  = -1;
    // Every current value starts the cycle as NaN. A read that fails or is skipped therefore shows
    // NaN, not the previous cycle's number. processCrashReportData is not touched, and the curr*
    // fields are set to -1 so that a failed read is not carried forward.
    totalTime   = Double.NaN;
    elapsedTime = Double.NaN;
    RSS =Double.NaN;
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
  	// Includes the prev* and curr* fields so a logged dump shows the baselines used in the rate
  	// formulas.
  	return "ProcessDataDTOLinux ["
				+ "markedDeletable=" + markedDeletable
				+ ", totalTime=" + totalTime
				+ ", prevTotalTime=" + prevTotalTime
				+ ", elapsedTime=" + elapsedTime
				+ ", RSS=" + RSS
        + ", threadCounts=" + threadCounts
				+ ", memPct=" + memPct
				+ ", cpuTime=" + cpuTime
				+ ", prevCPUTime=" + prevCPUTime
				+ ", virtualMemory=" + virtualMemory
				+ ", cpuTimePCT=" + cpuTimePCT
				+ ", openFileSoftLimit=" + openFileSoftLimit
				+ ", openFileHardLimit=" + openFileHardLimit
				+ ", openFileCount=" + openFileCount
				+ ", openFilePCT=" + openFilePCT
				+ ", ioRead=" + ioRead 
				+ ", ioWrite=" + ioWrite
				+ ", ioCancel=" + ioCancel
				+ ", ioDelay=" + ioDelay
				+ ", prevIoRead=" + prevIoRead
				+ ", prevIoWrite=" + prevIoWrite
				+ ", prevIoCancel=" + prevIoCancel
				+ ", prevIoDelay=" + prevIoDelay
				+ ", currIoWrite=" + currIoWrite
				+ ", currIoRead=" + currIoRead
				+ ", currIoCancel=" + currIoCancel
				+ ", currIoDelay=" + currIoDelay
        + ", processCrashReportData=" + processCrashReportData
				+ ", interval=" + interval
    				+ "]";
  }

  @Override
  public void setProcessCrashReportData(String crashErrorDumpFilePath)
  {
    try
    {
      // An empty path means there is no dump file to check; a null path throws here and the catch
      // stores NaN.
      if(crashErrorDumpFilePath.equals(""))
      {
        processCrashReportData = Double.NaN;
        return;
      }

      File errDumpFile = null;

      // The file is checked on the filesystem where this code runs, not inside the container
      // through runCmd.
      if((errDumpFile = new File(crashErrorDumpFilePath)).exists())
      {
        // interval is compared against milliseconds: with interval 60000, a file modified 30 s ago
        // gives 1 and one modified 90 s ago gives 0.
        if((System.currentTimeMillis() - errDumpFile.lastModified() )<= interval)
        { 
           processCrashReportData = 1;
        }
        else
         processCrashReportData = 0;
      }else
      {
        processCrashReportData = 0;
      }
    }catch(Exception e)
     {
          cmonLog.stackTraceLog(className,"setJvmCrashReportData","","","Exception Occurred while checking existence of error dump file ",e);
          processCrashReportData = Double.NaN;
     }
  }

 @Override
 public String getPodName()
  {
    return podName;
  }

  /**
   * Changes the pod that runCmd targets for every later command.
   */
  public void setPodName(String podName)
  {
     this.podName = podName;
  }

 public String getProcessName()
  {
    return processName;
  }

  
  @Override
  public void setProcessName(String processName)
  {
    this.processName = processName;
  }

 @Override
 public double getProcessCrashReportData()
  {
    return processCrashReportData;
  }
  
  @Override
  public int getPid()
  {
     return pid;
  }

  public void setPid(int pid)
  {
    // Only stores the value; the metric setters take pid as a parameter and do not read this
    // field.
    this.pid = pid; 
  }
}
