/*
 * Follows a garbage-collection log file and, once per interval, reports figures for New and Old
 * collection cycles as one line of space-separated numbers. parseArgs first finds the log file in
 * one of three ways: given directly, derived from a command, or derived from a pid file plus ps
 * arguments. runOnce then loops: it sleeps, reads the lines added since the saved byte offset,
 * parses each New or Old line into a fixed layout of 43 values, sends the combined line, and
 * zeroes the per-interval fields. getCurData fills those instance fields, printResult reads them
 * and clearAllvarValues resets them, so the three must run in that order on every pass. Output
 * goes to a monitor executor or to a data stream over a server client socket or standard output.
 */
package com.dorrerio.monitoring.java.gc_azul;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * One instance tracks one log file. The byte offset, the interval counts and the last parsed New
 * and Old values are all instance fields that the reading loop updates in place, and none of them
 * is synchronized.
 */
public class cm_azul_gc_ex implements Monitor
{
  
  /**
   * Serves as the component name in every log call, as the program name given to Getopt, and as
   * the command name in the usage text.
   */
  private String className = "cm_azul_gc_ex";
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;

  /**
   * StartMonitor sets this from the server's client socket, and main sets it from standard output.
   * It stays null under an executor, and sendData and logEvent then write through the executor
   * instead.
   */
  private DataOutputStream outTOClient = null; 
  private OutputStream os = null;

  /**
   * Which of server and executor is non-null decides the running mode. closeMonitor checks server
   * first, then executor, and exits the process when neither is set.
   */
  private Server server = null; 
  /**
   * Only StartMonitor sets this to true. genSnapShotFileNamePrefix uses it to choose between the
   * -s path and the log path; parseArgs only writes a different debug message.
   */
  private boolean bolRunningAsThread = false;
  /**
   * closeMonitor sets this flag. In thread mode, usage and the missing-file checks call
   * closeMonitor without making parseArgs return false, so StartMonitor tests this flag after
   * parsing to decide whether to go on.
   */
  private boolean monitorClosed = false;
  private String cmdName = "";
  /**
   * parseArgs sets this from -f, from the command given with -c, or from the pid file given with
   * -P. runOnce opens it read-only.
   */
  private String gcLogFileName = ""; // This include filePath + fileName
  /**
   * Set by -P. It is decoded and then passed together with psCmdArgs to
   * getGCFileNameByPIDFileName, which turns the pair into the GC log file name.
   */
  private String pidFileName = "";
  /**
   * Set by -A. The mandatory-option check requires it whenever -P is given.
   */
  private String psCmdArgs = "";
  /**
   * Run mode from -o. The value 1 stops the monitor before any reading; any other value, including
   * the default 2, runs the loop in runOnce.
   */
  private int option = 2;
  /**
   * Sleep time in milliseconds between reads. setInitialConfig replaces this default with the
   * value from the parameters, and -i may replace it again after ValidateInterval checks it.
   */
  private long interval = 10000;
  
  /**
   * Identifies the test run. It names the log file, is passed to isTestOver, and is the key given
   * to server.endMonitorThread.
   */
  private String strTestRun = "NA";
  private String strVectorName = "DefaultVector";


  /**
   * These two are filled only when gcLogFileName contains File.separator. They otherwise stay
   * empty and appear only in log messages.
   */
  private String filePath = "";
  private String fileName = "";

//snapshot info 
  private String strSnapShotFileNamePrefix = "";
  /**
   * Path given with -s. genSnapShotFileNamePrefix reads it when -S is processed, so -s takes
   * effect only if it comes before -S on the command line.
   */
  private String strSnapShotFilePath = "";
  
  //offset up to which the log file has been read
  private long currentOffset = 0;
 

  //GC data variables
  private long TotalGeneration_Cycle_Count ; //this is total calculated agter reading so donot provide setter
  private long New_Geneartion_Cycle_Count;  //number of new gc lines processed in this interval
  private long Old_Geneartion_Cycle_Count;
  /**
   * These hold the last running totals parsed from a line's second colon-separated segment, not
   * sums over intervals. clearAllvarValues never resets them, so the same totals are sent again in
   * each interval that has no new GC lines.
   */
  private long cumulativeTotalGeneration_Cycle_Count ; 
  private long cumulativeNew_Geneartion_Cycle_Count;
  private long cumulativeOld_Geneartion_Cycle_Count;
  
  
  /**
   * Each New field holds the value from the most recent New line of the current interval. When
   * several New lines arrive in one interval, each overwrites the last, so only the final line's
   * figures are sent, along with the count of lines.
   */
  private long New_Geneartion_Cycle_HeapUsage_maximum;
  private long New_Geneartion_Cycle_HeapUsage_PeakUsage;
  private long New_Geneartion_Cycle_HeapUsage_currentUsage;
  private long New_Geneartion_Cycle_HeapUsage_peakPause;
  private long New_Geneartion_Cycle_HeapUsage_unreturnPause;
  private long New_Geneartion_Cycle_HeapUsage_totalFragment;
  
  private long New_Geneartion_Cycle_Generations_new;
  private long New_Geneartion_Cycle_Generations_old;
  private long New_Geneartion_Cycle_Generations_permanent;
  
  private long New_Geneartion_Cycle_Heap_Information_live;
  private long New_Geneartion_Cycle_Heap_Information_fragments;
  private long New_Geneartion_Cycle_Heap_Information_found;
  private long New_Geneartion_Cycle_Heap_Information_collected;
  private long New_Geneartion_Cycle_Heap_Information_limited;
  
  private long New_Geneartion_Cycle_Pages_promoted;
  private long New_Geneartion_Cycle_Pages_reloceted;
  private long New_Geneartion_Cycle_Pages_notRelocated;
  private long New_Geneartion_Cycle_Pages_rSpike;
  private long New_Geneartion_Cycle_Pages_smPages;
  private long New_Geneartion_Cycle_Pages_lgPages;

  private double New_Geneartion_Cycle_Pause1_start;
  private double New_Geneartion_Cycle_Pause1_duration;
  private double New_Geneartion_Cycle_Pause2_Start;
  private double New_Geneartion_Cycle_Pause2_Duration;
  private double New_Geneartion_Cycle_Pause3_Start;
  private double New_Geneartion_Cycle_Pause3_Duration;
  private long New_Geneartion_Cycle_Pause4_Count;
  private double New_Geneartion_Cycle_Pause4_Duration;
  private double New_Geneartion_Cycle_Pause4_Start;
  private double New_Geneartion_Cycle_Pause4_Maximum;
  
  private double New_Geneartion_Cycle_InterCycle_Durations;
  private double New_Geneartion_Cycle_InterCycle_allocation_Rate;
  private double New_Geneartion_Cycle_InterCycle_Permanent_Rate;
  
  private double New_Geneartion_Cycle_IntraCycle_Durations;
  private double New_Geneartion_Cycle_IntraCycle_allocation_Rate;
  private double New_Geneartion_Cycle_IntraCycle_Permanent_Rate;
  
  private long New_Geneartion_Cycle_Gc_threads_by_Azul_GC;
  /**
   * The only New field that is an int. setAllFieldsOfNewGCData parses it with Integer.parseInt, so
   * a token outside the int range fails that line.
   */
  private int New_Geneartion_Cycle_Gc_md_by_Azul_GC;
  private long New_Geneartion_Cycle_Gc_diag_by_Azul_GC;
  
  private long New_Geneartion_Cycle_AppThreads_Total;
  private long New_Geneartion_Cycle_AppThreads_Delayed;
  private double New_Geneartion_Cycle_AppThreads_Average_Delay;
  private double New_Geneartion_Cycle_AppThreads_Maximum_Delay;

  
  
  
 
  /**
   * The Old fields mirror the New ones one for one. They follow the same rule: the last Old line
   * of the interval wins, and clearAllvarValues zeroes them after each send.
   */
  private long Old_Geneartion_Cycle_HeapUsage_maximum;
  private long Old_Geneartion_Cycle_HeapUsage_PeakUsage;
  private long Old_Geneartion_Cycle_HeapUsage_currentUsage;
  private long Old_Geneartion_Cycle_HeapUsage_peakPause;
  private long Old_Geneartion_Cycle_HeapUsage_unreturnPause;
  private long Old_Geneartion_Cycle_HeapUsage_totalFragment;
  
  private long Old_Geneartion_Cycle_Generations_new;
  private long Old_Geneartion_Cycle_Generations_old;
  private long Old_Geneartion_Cycle_Generations_permanent;
  
  private long Old_Geneartion_Cycle_Heap_Information_live;
  private long Old_Geneartion_Cycle_Heap_Information_fragments;
  private long Old_Geneartion_Cycle_Heap_Information_found;
  private long Old_Geneartion_Cycle_Heap_Information_collected;
  private long Old_Geneartion_Cycle_Heap_Information_limited;

  private long Old_Geneartion_Cycle_Pages_promoted;
  private long Old_Geneartion_Cycle_Pages_reloceted;
  private long Old_Geneartion_Cycle_Pages_notRelocated;
  private long Old_Geneartion_Cycle_Pages_rSpike;
  private long Old_Geneartion_Cycle_Pages_smPage;
  /**
   * This field is a double, while its New counterpart is a long. It is parsed as a long and
   * widened, so a token of 7 is sent as "7.0", whereas the New value prints as "7".
   */
  private double Old_Geneartion_Cycle_Pages_lgPage;

  private double Old_Geneartion_Cycle_Pause1_start;
  private double Old_Geneartion_Cycle_Pause1_duration;
  private double Old_Geneartion_Cycle_Pause2_Start;
  private double Old_Geneartion_Cycle_Pause2_Duration;
  private double Old_Geneartion_Cycle_Pause3_Start;
  private double Old_Geneartion_Cycle_Pause3_Duration;
  private long Old_Geneartion_Cycle_Pause4_Count;
  private double Old_Geneartion_Cycle_Pause4_Duration;
  private double Old_Geneartion_Cycle_Pause4_Start;
  private double Old_Geneartion_Cycle_Pause4_Maximum;

  private double Old_Geneartion_Cycle_InterCycle_Durations;
  private double Old_Geneartion_Cycle_InterCycle_allocation_Rate;
  private double Old_Geneartion_Cycle_InterCycle_Permanent_Rate;
  
  private double Old_Geneartion_Cycle_IntraCycle_Durations;
  private double Old_Geneartion_Cycle_IntraCycle_allocation_Rate;
  private double Old_Geneartion_Cycle_IntraCycle_Permanent_Rate;
  
  private long Old_Geneartion_Cycle_Gc_threads_by_Azul_GC;
  private int Old_Geneartion_Cycle_Gc_md_by_Azul_GC;
  private long Old_Geneartion_Cycle_Gc_diag_by_Azul_GC;
   
  private long Old_Geneartion_Cycle_AppThreads_Total;
  private long Old_Geneartion_Cycle_AppThreads_Delayed;
  private double Old_Geneartion_Cycle_AppThreads_Average_Delay;
  private double Old_Geneartion_Cycle_AppThreads_Maximum_Delay;
  
  
  /**
   * Positions inside the vector of numeric tokens that getAndSetNewGCData builds from the third
   * colon-separated segment onward. There are 43 positions, 0 through 42. A line needs at least 43
   * tokens, and tokens past position 42 are ignored. The order here matches the order in which
   * printResult writes the New values.
   */
  private int Index_New_Geneartion_Cycle_HeapUsage_maximum=0 ;
  private int Index_New_Geneartion_Cycle_HeapUsage_PeakUsage =1;
  private int Index_New_Geneartion_Cycle_HeapUsage_currentUsage=2;
  private int Index_New_Geneartion_Cycle_HeapUsage_peakPause=3;
  private int Index_New_Geneartion_Cycle_HeapUsage_unreturnPause=4;
  private int Index_New_Geneartion_Cycle_HeapUsage_totalFragment=5;
  
  private int Index_New_Geneartion_Cycle_Generations_new=6;
  private int Index_New_Geneartion_Cycle_Generations_old=7;
  private int Index_New_Geneartion_Cycle_Generations_permanent=8;
  
  private int Index_New_Geneartion_Cycle_Heap_Information_live=9;
  private int Index_New_Geneartion_Cycle_Heap_Information_fragments=10;
  private int Index_New_Geneartion_Cycle_Heap_Information_found=11;
  private int Index_New_Geneartion_Cycle_Heap_Information_collected=12;
  private int Index_New_Geneartion_Cycle_Heap_Information_limited=13;
  
  private int Index_New_Geneartion_Cycle_Pages_promoted=14;
  private int Index_New_Geneartion_Cycle_Pages_reloceted=15;
  private int Index_New_Geneartion_Cycle_Pages_notRelocated=16;
  private int Index_New_Geneartion_Cycle_Pages_rSpike=17;
  private int Index_New_Geneartion_Cycle_Pages_smPages=18;
  private int Index_New_Geneartion_Cycle_Pages_lgPages=19;

  private int Index_New_Geneartion_Cycle_Pause1_start=20;
  private int Index_New_Geneartion_Cycle_Pause1_duration=21;
  private int Index_New_Geneartion_Cycle_Pause2_Start=22;
  private int Index_New_Geneartion_Cycle_Pause2_Duration=23;
  private int Index_New_Geneartion_Cycle_Pause3_Start=24;
  private int Index_New_Geneartion_Cycle_Pause3_Duration=25;
  private int Index_New_Geneartion_Cycle_Pause4_Count=26;
  private int Index_New_Geneartion_Cycle_Pause4_Duration=27;
  private int Index_New_Geneartion_Cycle_Pause4_Start=28;
  private int Index_New_Geneartion_Cycle_Pause4_Maximum=29;
   
  private int Index_New_Geneartion_Cycle_InterCycle_Durations=30;
  private int Index_New_Geneartion_Cycle_InterCycle_allocation_Rate=31;
  private int Index_New_Geneartion_Cycle_InterCycle_Permanent_Rate=32;
  
  private int Index_New_Geneartion_Cycle_IntraCycle_Durations=33;
  private int Index_New_Geneartion_Cycle_IntraCycle_allocation_Rate=34;
  private int Index_New_Geneartion_Cycle_IntraCycle_Permanent_Rate=35;
  
  private int Index_New_Geneartion_Cycle_Gc_threads_by_Azul_GC=36;
  private int Index_New_Geneartion_Cycle_Gc_md_by_Azul_GC=37;
  private int Index_New_Geneartion_Cycle_Gc_diag_by_Azul_GC = 38;
   
  private int Index_New_Geneartion_Cycle_AppThreads_Total=39;
  private int Index_New_Geneartion_Cycle_AppThreads_Delayed=40;
  private int Index_New_Geneartion_Cycle_AppThreads_Average_Delay=41;
  private int Index_New_Geneartion_Cycle_AppThreads_Maximum_Delay=42;
  
  
   /**
    * The Old index map holds the same numbers as the New one but in separate fields. Changing a
    * position in one map does not change the other.
    */
   private int Index_Old_Geneartion_Cycle_HeapUsage_maximum=0;
   private int Index_Old_Geneartion_Cycle_HeapUsage_PeakUsage =1;
   private int Index_Old_Geneartion_Cycle_HeapUsage_currentUsage=2;
   private int Index_Old_Geneartion_Cycle_HeapUsage_peakPause=3;
   private int Index_Old_Geneartion_Cycle_HeapUsage_unreturnPause=4;
   private int Index_Old_Geneartion_Cycle_HeapUsage_totalFragment=5;
   
   private int Index_Old_Geneartion_Cycle_Generations_new=6;
   private int Index_Old_Geneartion_Cycle_Generations_old=7;
   private int Index_Old_Geneartion_Cycle_Generations_permanent=8;
   
   private int Index_Old_Geneartion_Cycle_Heap_Information_live=9;
   private int Index_Old_Geneartion_Cycle_Heap_Information_fragments=10;
   private int Index_Old_Geneartion_Cycle_Heap_Information_found=11;
   private int Index_Old_Geneartion_Cycle_Heap_Information_collected=12;
   private int Index_Old_Geneartion_Cycle_Heap_Information_limited=13;
   
   private int Index_Old_Geneartion_Cycle_Pages_promoted=14;
   private int Index_Old_Geneartion_Cycle_Pages_reloceted=15;
   private int Index_Old_Geneartion_Cycle_Pages_notRelocated=16;
   private int Index_Old_Geneartion_Cycle_Pages_rSpike=17;
   private int Index_Old_Geneartion_Cycle_Pages_smPage=18;
   private int Index_Old_Geneartion_Cycle_Pages_lgPage=19;
   
   private int Index_Old_Geneartion_Cycle_Pause1_start=20;
   private int Index_Old_Geneartion_Cycle_Pause1_duration=21;
   private int Index_Old_Geneartion_Cycle_Pause2_Start=22;
   private int Index_Old_Geneartion_Cycle_Pause2_Duration=23;
   private int Index_Old_Geneartion_Cycle_Pause3_Start=24;
   private int Index_Old_Geneartion_Cycle_Pause3_Duration=25;
   private int Index_Old_Geneartion_Cycle_Pause4_Count=26;
   private int Index_Old_Geneartion_Cycle_Pause4_Duration=27;
   private int Index_Old_Geneartion_Cycle_Pause4_Start=28;
   private int Index_Old_Geneartion_Cycle_Pause4_Maximum=29;

   private int Index_Old_Geneartion_Cycle_InterCycle_Durations=30;
   private int Index_Old_Geneartion_Cycle_InterCycle_allocation_Rate=31;
   private int Index_Old_Geneartion_Cycle_InterCycle_Permanent_Rate=32;
   
   private int Index_Old_Geneartion_Cycle_IntraCycle_Durations=33;
   private int Index_Old_Geneartion_Cycle_IntraCycle_allocation_Rate=34;
   private int Index_Old_Geneartion_Cycle_IntraCycle_Permanent_Rate=35;
   
   private int Index_Old_Geneartion_Cycle_Gc_threads_by_Azul_GC=36;
   private int Index_Old_Geneartion_Cycle_Gc_md_by_Azul_GC=37;
   private int Index_Old_Geneartion_Cycle_Gc_diag_by_Azul_GC=38;

   private int Index_Old_Geneartion_Cycle_AppThreads_Total=39;
   private int Index_Old_Geneartion_Cycle_AppThreads_Delayed=40;
   private int Index_Old_Geneartion_Cycle_AppThreads_Average_Delay=41;
   private int Index_Old_Geneartion_Cycle_AppThreads_Maximum_Delay=42;
   
   

  /**
   * A partition ID above zero is appended to the test run in the log name and is passed to
   * isTestOver.
   */
  private long partitionID = 0;
  
 
  /**
   * Set only by the executor constructor. In executor mode it supplies the arguments, carries all
   * output and reports when the monitor is over.
   */
  MonitorExecutor executor = null; 
  
  
  
  /**
   * Stores the cumulative New total, not the per-interval New_Geneartion_Cycle_Count. Only
   * setCumulativeNumberOfNewGC calls it, with the number parsed from the line.
   */
  public  void setNew_Geneartion_Cycle_Count(
    long new_Geneartion_Cycle_Count
  ) {
    this.cumulativeNew_Geneartion_Cycle_Count  = new_Geneartion_Cycle_Count;
  }
  
  /**
   * Stores the cumulative Old total, not the per-interval Old_Geneartion_Cycle_Count. Only
   * setCumulativeNumberOfOldGC calls it.
   */
  public void setOld_Geneartion_Cycle_Count(
      long old_Geneartion_Cycle_Count_val
    ) {
      this.cumulativeOld_Geneartion_Cycle_Count  = old_Geneartion_Cycle_Count_val;
    }

   
  /**
   * Each setter from here on stores one value with no checks. clearAllvarValues uses them to zero
   * fields, and the setAllFields methods use them to store parsed values.
   */
  public void setNew_Geneartion_Cycle_HeapUsage_maximum(
    long new_Geneartion_Cycle_HeapUsage_maximum
  ) {
    this.New_Geneartion_Cycle_HeapUsage_maximum = new_Geneartion_Cycle_HeapUsage_maximum ;
  }
  
  public void setNew_Geneartion_Cycle_HeapUsage_PeakUsage(
    long new_Geneartion_Cycle_HeapUsage_PeakUsage
  ) {
    this.New_Geneartion_Cycle_HeapUsage_PeakUsage = new_Geneartion_Cycle_HeapUsage_PeakUsage ;
  }
  
   public void setNew_Geneartion_Cycle_HeapUsage_currentUsage(
    long new_Geneartion_Cycle_HeapUsage_currentUsage
  ) {
    this.New_Geneartion_Cycle_HeapUsage_currentUsage = new_Geneartion_Cycle_HeapUsage_currentUsage ;
  }
   
   
   public void setNew_Geneartion_Cycle_HeapUsage_peakPause(
    long new_Geneartion_Cycle_HeapUsage_peakPause
  ) {
    this.New_Geneartion_Cycle_HeapUsage_peakPause = new_Geneartion_Cycle_HeapUsage_peakPause ;
  }
   
   
   public void setNew_Geneartion_Cycle_HeapUsage_unreturnPause(
    long new_Geneartion_Cycle_HeapUsage_unreturnPause
  ) {
    this.New_Geneartion_Cycle_HeapUsage_unreturnPause = new_Geneartion_Cycle_HeapUsage_unreturnPause ;
  }
 
   
   
   public void setNew_Geneartion_Cycle_HeapUsage_totalFragment(
    long new_Geneartion_Cycle_HeapUsage_totalFragment
  ) {
    this.New_Geneartion_Cycle_HeapUsage_totalFragment = new_Geneartion_Cycle_HeapUsage_totalFragment ;
  }
   
 

   
   
   public void setNew_Geneartion_Cycle_Generations_new(
    long new_Geneartion_Cycle_Generations_new
  ) {
    this.New_Geneartion_Cycle_Generations_new = new_Geneartion_Cycle_Generations_new ;
  }
   
 
 
   
   
   public void setNew_Geneartion_Cycle_Generations_old(
    long new_Geneartion_Cycle_Generations_old
  ) {
    this.New_Geneartion_Cycle_Generations_old = new_Geneartion_Cycle_Generations_old ;
  }
   

  
   
    
   public void setNew_Geneartion_Cycle_Generations_permanent(
    long new_Geneartion_Cycle_Generations_permanent
  ) {
    this.New_Geneartion_Cycle_Generations_permanent = new_Geneartion_Cycle_Generations_permanent ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Heap_Information_live(
    long new_Geneartion_Cycle_Heap_Information_live
  ) {
    this.New_Geneartion_Cycle_Heap_Information_live = new_Geneartion_Cycle_Heap_Information_live ;
  }
   
 

   
   public void setNew_Geneartion_Cycle_Heap_Information_fragments(
    long new_Geneartion_Cycle_Heap_Information_fragments
  ) {
    this.New_Geneartion_Cycle_Heap_Information_fragments = new_Geneartion_Cycle_Heap_Information_fragments ;
  }
   
 

   
   public void setNew_Geneartion_Cycle_Heap_Information_found(
    long new_Geneartion_Cycle_Heap_Information_found
  ) {
    this.New_Geneartion_Cycle_Heap_Information_found = new_Geneartion_Cycle_Heap_Information_found ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Heap_Information_collected(
    long new_Geneartion_Cycle_Heap_Information_collected
  ) {
    this.New_Geneartion_Cycle_Heap_Information_collected = new_Geneartion_Cycle_Heap_Information_collected ;
  }
   
 
 
   
   
   public void setNew_Geneartion_Cycle_Heap_Information_limited(
    long new_Geneartion_Cycle_Heap_Information_limited
  ) {
    this.New_Geneartion_Cycle_Heap_Information_limited = new_Geneartion_Cycle_Heap_Information_limited ;
  }
   
 
  
   
   
   public void setNew_Geneartion_Cycle_Pages_promoted(
    long new_Geneartion_Cycle_Pages_promoted
  ) {
    this.New_Geneartion_Cycle_Pages_promoted = new_Geneartion_Cycle_Pages_promoted ;
  }
   
 
 
   
   public void setNew_Geneartion_Cycle_Pages_reloceted(
    long new_Geneartion_Cycle_Pages_reloceted
  ) {
    this.New_Geneartion_Cycle_Pages_reloceted = new_Geneartion_Cycle_Pages_reloceted ;
  }
  
 
 
  
   public void setNew_Geneartion_Cycle_Pages_notRelocated(
    long new_Geneartion_Cycle_Pages_notRelocated
  ) {
    this.New_Geneartion_Cycle_Pages_notRelocated = new_Geneartion_Cycle_Pages_notRelocated ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Pages_rSpike(
    long new_Geneartion_Cycle_Pages_rSpike
  ) {
    this.New_Geneartion_Cycle_Pages_rSpike = new_Geneartion_Cycle_Pages_rSpike ;
  }
   
   
 
 
   
   public void setNew_Geneartion_Cycle_Pages_smPages(
    long new_Geneartion_Cycle_Pages_smPages
  ) {
    this.New_Geneartion_Cycle_Pages_smPages = new_Geneartion_Cycle_Pages_smPages ;
  }
   

   
   public void setNew_Geneartion_Cycle_Pages_lgPages(
    long new_Geneartion_Cycle_Pages_lgPages
  ) {
    this.New_Geneartion_Cycle_Pages_lgPages = new_Geneartion_Cycle_Pages_lgPages ;
  }

    
   
    
   public void setNew_Geneartion_Cycle_Pause1_start(
    double new_Geneartion_Cycle_Pause1_start
  ) {
    this.New_Geneartion_Cycle_Pause1_start = new_Geneartion_Cycle_Pause1_start ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Pause1_duration(
    double new_Geneartion_Cycle_Pause1_duration
  ) {
    this.New_Geneartion_Cycle_Pause1_duration = new_Geneartion_Cycle_Pause1_duration ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Pause2_Start(
    double new_Geneartion_Cycle_Pause2_Start
  ) {
    this.New_Geneartion_Cycle_Pause2_Start = new_Geneartion_Cycle_Pause2_Start ;
  }
   
     
   
   public void setNew_Geneartion_Cycle_Pause2_Duration(
    double new_Geneartion_Cycle_Pause2_Duration
  ) {
    this.New_Geneartion_Cycle_Pause2_Duration = new_Geneartion_Cycle_Pause2_Duration ;
  }
   

  
   
   public void setNew_Geneartion_Cycle_Pause3_Start(
    double new_Geneartion_Cycle_Pause3_Start
  ) {
    this.New_Geneartion_Cycle_Pause3_Start = new_Geneartion_Cycle_Pause3_Start ;
  }
   
  
 
 
   
   public void setNew_Geneartion_Cycle_Pause3_Duration(
    double new_Geneartion_Cycle_Pause3_Duration
  ) {
    this.New_Geneartion_Cycle_Pause3_Duration = new_Geneartion_Cycle_Pause3_Duration ;
  }
   

  
   
   public void setNew_Geneartion_Cycle_Pause4_Count(
    long new_Geneartion_Cycle_Pause4_Count
  ) {
    this.New_Geneartion_Cycle_Pause4_Count = new_Geneartion_Cycle_Pause4_Count ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_Pause4_Duration(
    double new_Geneartion_Cycle_Pause4_Duration
  ) {
    this.New_Geneartion_Cycle_Pause4_Duration = new_Geneartion_Cycle_Pause4_Duration ;
  }
   

   
   
   public void setNew_Geneartion_Cycle_Pause4_Start(
    double new_Geneartion_Cycle_Pause4_Start
  ) {
    this.New_Geneartion_Cycle_Pause4_Start = new_Geneartion_Cycle_Pause4_Start ;
  }
  
   
   
   public void setNew_Geneartion_Cycle_Pause4_Maximum(
    double new_Geneartion_Cycle_Pause4_Maximum
  ) {
    this.New_Geneartion_Cycle_Pause4_Maximum = new_Geneartion_Cycle_Pause4_Maximum ;
  }
   

  
   
   public void setNew_Geneartion_Cycle_InterCycle_Durations(
    double new_Geneartion_Cycle_InterCycle_Durations
  ) {
    this.New_Geneartion_Cycle_InterCycle_Durations = new_Geneartion_Cycle_InterCycle_Durations ;
  }
   

   
   
   public void setNew_Geneartion_Cycle_InterCycle_allocation_Rate(
    double new_Geneartion_Cycle_InterCycle_allocation_Rate
  ) {
    this.New_Geneartion_Cycle_InterCycle_allocation_Rate = new_Geneartion_Cycle_InterCycle_allocation_Rate ;
  }
   
   
   
   public void setNew_Geneartion_Cycle_InterCycle_Permanent_Rate(
    double new_Geneartion_Cycle_InterCycle_Permanent_Rate
  ) {
    this.New_Geneartion_Cycle_InterCycle_Permanent_Rate = new_Geneartion_Cycle_InterCycle_Permanent_Rate ;
  }
   

  
   
   public void setNew_Geneartion_Cycle_IntraCycle_Durations(
    double new_Geneartion_Cycle_IntraCycle_Durations
  ) {
    this.New_Geneartion_Cycle_IntraCycle_Durations = new_Geneartion_Cycle_IntraCycle_Durations ;
  }
   
   
   public void setNew_Geneartion_Cycle_IntraCycle_allocation_Rate(
    double new_Geneartion_Cycle_IntraCycle_allocation_Rate
  ) {
    this.New_Geneartion_Cycle_IntraCycle_allocation_Rate = new_Geneartion_Cycle_IntraCycle_allocation_Rate ;
  }
   
 
   
   
   public void setNew_Geneartion_Cycle_IntraCycle_Permanent_Rate(
    double new_Geneartion_Cycle_IntraCycle_Permanent_Rate
  ) {
    this.New_Geneartion_Cycle_IntraCycle_Permanent_Rate = new_Geneartion_Cycle_IntraCycle_Permanent_Rate ;
  }
   
 
  
   
   
   public void setNew_Geneartion_Cycle_Gc_threads_by_Azul_GC(
    long new_Geneartion_Cycle_Gc_threads_by_Azul_GC
  ) {
    this.New_Geneartion_Cycle_Gc_threads_by_Azul_GC = new_Geneartion_Cycle_Gc_threads_by_Azul_GC ;
  }
   

  
   public void setNew_Geneartion_Cycle_Gc_md_by_Azul_GC(
    int new_Geneartion_Cycle_Gc_md_by_Azul_GC
  ) {
    this.New_Geneartion_Cycle_Gc_md_by_Azul_GC = new_Geneartion_Cycle_Gc_md_by_Azul_GC ;
  }
   

  
   public void setNew_Geneartion_Cycle_Gc_diag_by_Azul_GC(
    long new_Geneartion_Cycle_Gc_diag_by_Azul_GC
  ) {
    this.New_Geneartion_Cycle_Gc_diag_by_Azul_GC = new_Geneartion_Cycle_Gc_diag_by_Azul_GC ;
  }
   
  

  
   public void setNew_Geneartion_Cycle_AppThreads_Total(
    long new_Geneartion_Cycle_AppThreads_Total
  ) {
    this.New_Geneartion_Cycle_AppThreads_Total = new_Geneartion_Cycle_AppThreads_Total ;
  }
   
 

  
   
   public void setNew_Geneartion_Cycle_AppThreads_Delayed(
    long new_Geneartion_Cycle_AppThreads_Delayed
  ) {
    this.New_Geneartion_Cycle_AppThreads_Delayed = new_Geneartion_Cycle_AppThreads_Delayed ;
  }
   

   
   public void setNew_Geneartion_Cycle_AppThreads_Average_Delay(
    double new_Geneartion_Cycle_AppThreads_Average_Delay
  ) {
    this.New_Geneartion_Cycle_AppThreads_Average_Delay = new_Geneartion_Cycle_AppThreads_Average_Delay ;
  }
   
   
  
   public void setNew_Geneartion_Cycle_AppThreads_Maximum_Delay(
    double new_Geneartion_Cycle_AppThreads_Maximum_Delay
  ) {
    this.New_Geneartion_Cycle_AppThreads_Maximum_Delay = new_Geneartion_Cycle_AppThreads_Maximum_Delay ;
  }
   
  
   
   public void setOld_Geneartion_Cycle_HeapUsage_maximum(
    long old_Geneartion_Cycle_HeapUsage_maximum
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_maximum = old_Geneartion_Cycle_HeapUsage_maximum ;
  }
   
 

   
   
   public void setOld_Geneartion_Cycle_HeapUsage_PeakUsage(
    long old_Geneartion_Cycle_HeapUsage_PeakUsage
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_PeakUsage = old_Geneartion_Cycle_HeapUsage_PeakUsage ;
  }
  
  
 
 
   
   
   public void setOld_Geneartion_Cycle_HeapUsage_currentUsage(
    long old_Geneartion_Cycle_HeapUsage_currentUsage
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_currentUsage = old_Geneartion_Cycle_HeapUsage_currentUsage ;
  }
 
  
 
 
   
   
   public void setOld_Geneartion_Cycle_HeapUsage_peakPause(
    long old_Geneartion_Cycle_HeapUsage_peakPause
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_peakPause = old_Geneartion_Cycle_HeapUsage_peakPause ;
  }
   
 
   
 
 
   
   
   public void setOld_Geneartion_Cycle_HeapUsage_unreturnPause(
    long old_Geneartion_Cycle_HeapUsage_unreturnPause
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_unreturnPause = old_Geneartion_Cycle_HeapUsage_unreturnPause ;
  }
 

   
    
   
   public void setOld_Geneartion_Cycle_HeapUsage_totalFragment(
    long old_Geneartion_Cycle_HeapUsage_totalFragment
  ) {
    this.Old_Geneartion_Cycle_HeapUsage_totalFragment = old_Geneartion_Cycle_HeapUsage_totalFragment ;
  }
 
   
  
   
   
   public void setOld_Geneartion_Cycle_Generations_new(
    long old_Geneartion_Cycle_Generations_new
  ) {
    this.Old_Geneartion_Cycle_Generations_new = old_Geneartion_Cycle_Generations_new ;
  }
 
   
   
   public void setOld_Geneartion_Cycle_Generations_old(
    long old_Geneartion_Cycle_Generations_old
  ) {
    this.Old_Geneartion_Cycle_Generations_old = old_Geneartion_Cycle_Generations_old ;
  }
 
  
 
   
   
   public void setOld_Geneartion_Cycle_Generations_permanent(
    long old_Geneartion_Cycle_Generations_permanent
  ) {
    this.Old_Geneartion_Cycle_Generations_permanent = old_Geneartion_Cycle_Generations_permanent ;
  }

   

   
   
   public void setOld_Geneartion_Cycle_Heap_Information_live(
    long old_Geneartion_Cycle_Heap_Information_live
  ) {
    this.Old_Geneartion_Cycle_Heap_Information_live = old_Geneartion_Cycle_Heap_Information_live ;
  }
 
   

   
   
   public void setOld_Geneartion_Cycle_Heap_Information_fragments(
    long old_Geneartion_Cycle_Heap_Information_fragments
  ) {
    this.Old_Geneartion_Cycle_Heap_Information_fragments = old_Geneartion_Cycle_Heap_Information_fragments ;
  }
 
 
 
   
   public void setOld_Geneartion_Cycle_Heap_Information_found(
    long old_Geneartion_Cycle_Heap_Information_found
  ) {
    this.Old_Geneartion_Cycle_Heap_Information_found = old_Geneartion_Cycle_Heap_Information_found ;
  }
 
   
   
   public void setOld_Geneartion_Cycle_Heap_Information_collected(
    long old_Geneartion_Cycle_Heap_Information_collected
  ) {
    this.Old_Geneartion_Cycle_Heap_Information_collected = old_Geneartion_Cycle_Heap_Information_collected ;
  }
 
  
 
 
   
   
   public void setOld_Geneartion_Cycle_Heap_Information_limited(
    long old_Geneartion_Cycle_Heap_Information_limited
  ) {
    this.Old_Geneartion_Cycle_Heap_Information_limited = old_Geneartion_Cycle_Heap_Information_limited ;
  }
 
   
   
   public void setOld_Geneartion_Cycle_Pages_promoted(
    long old_Geneartion_Cycle_Pages_promoted
  ) {
    this.Old_Geneartion_Cycle_Pages_promoted = old_Geneartion_Cycle_Pages_promoted ;
  }
 
   

   
    
   
   public void setOld_Geneartion_Cycle_Pages_reloceted(
    long old_Geneartion_Cycle_Pages_reloceted
  ) {
    this.Old_Geneartion_Cycle_Pages_reloceted = old_Geneartion_Cycle_Pages_reloceted ;
  }
 

   
    
   
   public void setOld_Geneartion_Cycle_Pages_notRelocated(
    long old_Geneartion_Cycle_Pages_notRelocated
  ) {
    this.Old_Geneartion_Cycle_Pages_notRelocated = old_Geneartion_Cycle_Pages_notRelocated ;
  }
  
 
 
  
   
   public void setOld_Geneartion_Cycle_Pages_rSpike(
    long old_Geneartion_Cycle_Pages_rSpike
  ) {
    this.Old_Geneartion_Cycle_Pages_rSpike = old_Geneartion_Cycle_Pages_rSpike ;
  }
   
 

   
   
   public void setOld_Geneartion_Cycle_Pages_smPage(
    long old_Geneartion_Cycle_Pages_smPage
  ) {
    this.Old_Geneartion_Cycle_Pages_smPage = old_Geneartion_Cycle_Pages_smPage ;
  }
 

  
   /**
    * Takes a double to match its field, although its caller parses the token with Long.parseLong.
    */
   public void setOld_Geneartion_Cycle_Pages_lgPage(
    double old_Geneartion_Cycle_Pages_lgPage
  ) {
    this.Old_Geneartion_Cycle_Pages_lgPage = old_Geneartion_Cycle_Pages_lgPage ;
  }
   
 

   public void setOld_Geneartion_Cycle_Pause1_start(
    double old_Geneartion_Cycle_Pause1_start
  ) {
    this.Old_Geneartion_Cycle_Pause1_start = old_Geneartion_Cycle_Pause1_start ;
  }
   
  

 
  
   
   public void setOld_Geneartion_Cycle_Pause1_duration(
    double old_Geneartion_Cycle_Pause1_duration
  ) {
    this.Old_Geneartion_Cycle_Pause1_duration = old_Geneartion_Cycle_Pause1_duration ;
  }
   
  

  
   
   public void setOld_Geneartion_Cycle_Pause2_Start(
    double old_Geneartion_Cycle_Pause2_Start
  ) {
    this.Old_Geneartion_Cycle_Pause2_Start = old_Geneartion_Cycle_Pause2_Start ;
  }
   
  
 
 
   
   public void setOld_Geneartion_Cycle_Pause2_Duration(
    double old_Geneartion_Cycle_Pause2_Duration
  ) {
    this.Old_Geneartion_Cycle_Pause2_Duration = old_Geneartion_Cycle_Pause2_Duration ;
  }
   
  
 
 
  
   
   
   public void setOld_Geneartion_Cycle_Pause3_Start(
    double old_Geneartion_Cycle_Pause3_Start
  ) {
    this.Old_Geneartion_Cycle_Pause3_Start= old_Geneartion_Cycle_Pause3_Start ;
  }
 
  
 
   public void setOld_Geneartion_Cycle_Pause3_Duration(
    double old_Geneartion_Cycle_Pause3_Duration
  ) {
    this.Old_Geneartion_Cycle_Pause3_Duration = old_Geneartion_Cycle_Pause3_Duration ;
  }
   
 

  
   
   public void setOld_Geneartion_Cycle_Pause4_Count(
    long old_Geneartion_Cycle_Pause4_Count
  ) {
    this.Old_Geneartion_Cycle_Pause4_Count = old_Geneartion_Cycle_Pause4_Count ;
  }
   
  

 
  
   
   public void setOld_Geneartion_Cycle_Pause4_Duration(
    double old_Geneartion_Cycle_Pause4_Duration
  ) {
    this.Old_Geneartion_Cycle_Pause4_Duration = old_Geneartion_Cycle_Pause4_Duration ;
  }
 
  
  
 
 
   public void setOld_Geneartion_Cycle_Pause4_Start(
    double old_Geneartion_Cycle_Pause4_Start
  ) {
    this.Old_Geneartion_Cycle_Pause4_Start = old_Geneartion_Cycle_Pause4_Start ;
  }
   
  
 

   
   
   public void setOld_Geneartion_Cycle_Pause4_Maximum(
    double old_Geneartion_Cycle_Pause4_Maximum
  ) {
    this.Old_Geneartion_Cycle_Pause4_Maximum = old_Geneartion_Cycle_Pause4_Maximum ;
  }
 
   

  
   public void setOld_Geneartion_Cycle_InterCycle_Durations(
    double old_Geneartion_Cycle_InterCycle_Durations
  ) {
    this.Old_Geneartion_Cycle_InterCycle_Durations = old_Geneartion_Cycle_InterCycle_Durations ;
  }
 

  
   public void setOld_Geneartion_Cycle_InterCycle_allocation_Rate(
    double old_Geneartion_Cycle_InterCycle_allocation_Rate
  ) {
    this.Old_Geneartion_Cycle_InterCycle_allocation_Rate = old_Geneartion_Cycle_InterCycle_allocation_Rate ;
  }
 

  
 
 
   public void setOld_Geneartion_Cycle_InterCycle_Permanent_Rate(
    double old_Geneartion_Cycle_InterCycle_Permanent_Rate
  ) {
    this.Old_Geneartion_Cycle_InterCycle_Permanent_Rate = old_Geneartion_Cycle_InterCycle_Permanent_Rate ;
  }
 
   
 
 
   
   
   public void setOld_Geneartion_Cycle_IntraCycle_Durations(
    double old_Geneartion_Cycle_IntraCycle_Durations
  ) {
    this.Old_Geneartion_Cycle_IntraCycle_Durations = old_Geneartion_Cycle_IntraCycle_Durations ;
  }
 

  
 
 
   
   
   public void setOld_Geneartion_Cycle_IntraCycle_allocation_Rate(
    double old_Geneartion_Cycle_IntraCycle_allocation_Rate
  ) {
    this.Old_Geneartion_Cycle_IntraCycle_allocation_Rate = old_Geneartion_Cycle_IntraCycle_allocation_Rate ;
  }
 
  
 
 
   
   public void setOld_Geneartion_Cycle_IntraCycle_Permanent_Rate(
    double old_Geneartion_Cycle_IntraCycle_Permanent_Rate
  ) {
    this.Old_Geneartion_Cycle_IntraCycle_Permanent_Rate = old_Geneartion_Cycle_IntraCycle_Permanent_Rate ;
  }
 
  
   
   public void setOld_Geneartion_Cycle_Gc_threads_by_Azul_GC(
    long old_Geneartion_Cycle_Gc_threads_by_Azul_GC
  ) {
    this.Old_Geneartion_Cycle_Gc_threads_by_Azul_GC = old_Geneartion_Cycle_Gc_threads_by_Azul_GC ;
  }
 

   
   
   public void setOld_Geneartion_Cycle_Gc_md_by_Azul_GC(
    int old_Geneartion_Cycle_Gc_md_by_Azul_GC
  ) {
    this.Old_Geneartion_Cycle_Gc_md_by_Azul_GC = old_Geneartion_Cycle_Gc_md_by_Azul_GC ;
  }
 

  
   public void setOld_Geneartion_Cycle_Gc_diag_by_Azul_GC(
    long old_Geneartion_Cycle_Gc_diag_by_Azul_GC
  ) {
    this.Old_Geneartion_Cycle_Gc_diag_by_Azul_GC = old_Geneartion_Cycle_Gc_diag_by_Azul_GC ;
  }
 
   
 
 
   
   
   public void setOld_Geneartion_Cycle_AppThreads_Total(
    long old_Geneartion_Cycle_AppThreads_Total
  ) {
    this.Old_Geneartion_Cycle_AppThreads_Total = old_Geneartion_Cycle_AppThreads_Total ;
  }
 
   
   
   public void setOld_Geneartion_Cycle_AppThreads_Delayed(
    long old_Geneartion_Cycle_AppThreads_Delayed
  ) {
    this.Old_Geneartion_Cycle_AppThreads_Delayed = old_Geneartion_Cycle_AppThreads_Delayed ;
  }
 
   
   
   public void setOld_Geneartion_Cycle_AppThreads_Average_Delay(
    double old_Geneartion_Cycle_AppThreads_Average_Delay
  ) {
    this.Old_Geneartion_Cycle_AppThreads_Average_Delay = old_Geneartion_Cycle_AppThreads_Average_Delay ;
  }
 
   
 
   public void setOld_Geneartion_Cycle_AppThreads_Maximum_Delay(
    double old_Geneartion_Cycle_AppThreads_Maximum_Delay
  ) {
    this.Old_Geneartion_Cycle_AppThreads_Maximum_Delay = old_Geneartion_Cycle_AppThreads_Maximum_Delay ;
  }
   
  
  
   
  /**
   * Server mode. server.monParameters is read right away, so server must not be null.
   */
  public cm_azul_gc_ex(Server server)
  {
    this.server = server;
    setInitialConfig(this.server.monParameters); 
  }
  
  /**
   * Executor mode. The parameters come from the executor here and again in StartMonitor.
   */
  public cm_azul_gc_ex(MonitorExecutor executor)
  {
    this.executor = executor;
    setInitialConfig(executor.getMonParameters());
  }
  
  /**
   * Every constructor calls this before anything else, because nearly every other method
   * dereferences cmonLog and cmonUtils. It also sets the test run, vector name, partition and
   * default interval that later steps rely on.
   */
  private void setInitialConfig(MonParameters monParm)
  {
    cmonConfig = new CmonConfig();
    // The logFilePath entry is added before genCmonLog runs, so the log is created with this
    // setting in place.
    cmonConfig.addConfigParam( "logFilePath" , "logs" );
    
    strTestRun = Utils.getTestRun(monParm);
    strVectorName = Utils.getVectorName(monParm); 
    
    partitionID = Utils.getPartitionID(monParm);
    
    // With test run T1 and partition 3, the log is named from "T1_3"; with partition 0 it is named
    // from "T1" alone.
    if(partitionID > 0)
      cmonLog = CmonUtils.genCmonLog(className, strTestRun + "_" + partitionID, strVectorName, cmonConfig);
    else
      cmonLog = CmonUtils.genCmonLog(className, strTestRun, strVectorName, cmonConfig);
    
    cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
    
    // Default sleep interval from the parameters. A -i option parsed later overrides it.
    interval = Utils.getDefaultInterval(monParm);
    
  }
                                                                                               
  /**
   * Used only by main. It passes null parameters to setInitialConfig.
   */
  public cm_azul_gc_ex()
  {
      setInitialConfig(null);
  }
 
  /**
   * Entry point for both server and executor modes. It picks the output channel and argument
   * string, parses the arguments, stops if parsing failed, closed the monitor or chose option 1,
   * and otherwise blocks in runOnce until the loop ends.
   */
  public void StartMonitor() {
    try {
      
      // Set before parseArgs, so that a -S option builds the snapshot prefix from the log path and
      // not from -s.
      bolRunningAsThread = true;
      String cmdArgs = null;
      // Server mode sends output through a data stream wrapped around the client socket's output
      // stream. Executor mode leaves outTOClient null.
      if(server != null){
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "inside try block. create the output stream object to send the response");
        
        //create the output stream object to send the response
        os = server.clientSocket.getOutputStream();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "inside try block. DataOutputStream objetc is created and os is having result of server.clientSocket.getOutputStream() ");
        outTOClient = new DataOutputStream(os);
        
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      
      //Parse arguments
      if(!parseArgs(cmonUtils.convertStringTOStringArray(cmdArgs)) || monitorClosed)
        return;
      // Option 1 means run-every-time mode, which this monitor does not support. It logs an event
      // and closes instead of reading.
      if(option == 1){
        logEvent("","Running mode is set for everytime so monitor is stoped. use Run once mode");
        closeMonitor();
        return;
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "inside try block.Run Once method is called ");
      runOnce();
    } catch (Exception ex) {
     cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - " , ex);
    } 
  }

  /**
   * Main loop. Each pass checks whether the test is over, sleeps, reads new log lines, sends one
   * result line, clears the interval fields and checks the heartbeat. The loop ends on a lost
   * heartbeat, when the executor reports the monitor over, or on any exception, which is logged.
   */
  private void runOnce() {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    RandomAccessFile rf = null;
   
    try {
      
      // Opened once for the whole loop. If the file cannot be opened, the exception goes to the
      // catch below, and the method returns without sending anything.
      rf = new RandomAccessFile(gcLogFileName, "r");
      
      // Starting at offset 0 means the first pass reads the whole file. The first report therefore
      // counts every GC line already present. For example, if the file already holds five New
      // lines, the first report has a New count of 5 and the figures from the fifth line.
      currentOffset = 0;
      /* Check test over not. If Test is over then close monitor */
      while (true) { 
          //If test is over then close the monitor
          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
              // When the test is over, the error is reported and closeMonitor runs. That call ends
              // the thread through the server or executor, or exits the process in standalone
              // mode.
              String errorMsg = "Test is over hence closing the monitor";
              Utils.logErrorMsg(className, outTOClient, "ERR_E296", errorMsg, executor, cmonLog);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
              closeMonitor();
          }
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          
          // The sleep comes before the first read, so the first result arrives one interval after
          // start. An interruption lands in the catch and ends the loop.
          Thread.sleep(interval);
          
          //Read from last offset to end of file
          getCurData(rf);
           
          //Send data to NS
          printResult();
          
          // Clearing must follow printResult. Doing it earlier would send zeros, and skipping it
          // would carry this interval's counts into the next. The cumulative totals are not
          // touched.
          clearAllvarValues();
          // Read hearbeat
          if(this.server != null) {
            // The heartbeat is read once per interval, after the result is sent. A closed
            // connection ends the loop.
            int ret = this.server.readHearBeatMessageFromNS();
            if(ret == Server.CONNECTION_CLOSED) {
              String errConnReset = "Unable to read heartbeat from ns";
              
              Utils.logErrorMsg(className, outTOClient, "ERR_E294", errConnReset, executor, cmonLog);
              
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            
              closeMonitor();
              break;
            }
          } else {
            // Executor mode has no heartbeat read. The executor's isMonitorOver flag decides
            // instead whether the loop stops.
            if(executor != null && executor.isMonitorOver()) {
              String errConnReset = "Unable to read heartbeat from ns";
              
              Utils.logErrorMsg(className, outTOClient, "ERR_E294", errConnReset, executor, cmonLog);
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              break;
            }
          }
      }
    } catch (Exception ex) {
     cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - " , ex);
    } finally {
      // Runs on every exit path from the loop, including exceptions. A failure while closing is
      // logged and not rethrown.
      if(rf != null) {
        try {
          rf.close();
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - " , e);
        }
      }
     
    } 
  }

  /**
   * Sends one result line through the executor when one is set, and otherwise through outTOClient
   * followed by a flush. Exceptions go back to the caller.
   */
  private void sendData(String data) throws Exception{
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendData", "", "", "Method Called.");
    if(executor != null) {
      executor.sendOutput(data, true);
    } else {
      // writeBytes writes only the low eight bits of each char. That covers the ASCII digits,
      // signs, letters, dots, spaces and newline that printResult produces.
      outTOClient.writeBytes(data);
      outTOClient.flush();
    }
  }
  
  
  //Methos for combining result. 
  private void printResult()
  {
	 if(cmonLog.debugLevel >= CmonLog.INFO)
		 cmonLog.debugLog(className, "printResult", "", "", "Method called.");
  
     String sigarResult = "";
 
   // Per-interval total. For example, 3 New lines and 1 Old line read in this interval give 4.
   TotalGeneration_Cycle_Count =
     New_Geneartion_Cycle_Count + Old_Geneartion_Cycle_Count;   
   
   // Cumulative total from the last parsed totals. For example, a New total of 42 and an Old total
   // of 7 give 49.
   cumulativeTotalGeneration_Cycle_Count =
     cumulativeNew_Geneartion_Cycle_Count + cumulativeOld_Geneartion_Cycle_Count;   
   
    // The layout is fixed: six counts, then the 43 New values, then the 43 Old values, for 92
    // space-separated numbers ending in a newline. The receiver reads them by position, so adding
    // or removing a field shifts every later value. Longs print as plain integers; doubles print
    // through Double.toString, for example 0.0 or 1.0E7.
    sigarResult=
       New_Geneartion_Cycle_Count + " " +
       Old_Geneartion_Cycle_Count + " " +
       TotalGeneration_Cycle_Count + " " +
       cumulativeNew_Geneartion_Cycle_Count + " " +
       cumulativeOld_Geneartion_Cycle_Count	+ " " +
       cumulativeTotalGeneration_Cycle_Count + " " +
     
       New_Geneartion_Cycle_HeapUsage_maximum + " " +
       New_Geneartion_Cycle_HeapUsage_PeakUsage + " " +
       New_Geneartion_Cycle_HeapUsage_currentUsage + " " +
       New_Geneartion_Cycle_HeapUsage_peakPause + " " +
       New_Geneartion_Cycle_HeapUsage_unreturnPause + " " +
       New_Geneartion_Cycle_HeapUsage_totalFragment + " " +
       
       New_Geneartion_Cycle_Generations_new + " " +
       New_Geneartion_Cycle_Generations_old + " " +
       New_Geneartion_Cycle_Generations_permanent + " " +
       
       New_Geneartion_Cycle_Heap_Information_live + " " +
       New_Geneartion_Cycle_Heap_Information_fragments + " " +
       New_Geneartion_Cycle_Heap_Information_found + " " +
       New_Geneartion_Cycle_Heap_Information_collected + " " +
       New_Geneartion_Cycle_Heap_Information_limited + " " +
       
       New_Geneartion_Cycle_Pages_promoted + " " +
       New_Geneartion_Cycle_Pages_reloceted + " " +
       New_Geneartion_Cycle_Pages_notRelocated + " " +
       New_Geneartion_Cycle_Pages_rSpike + " "+
       New_Geneartion_Cycle_Pages_smPages + " "+
       New_Geneartion_Cycle_Pages_lgPages + " "+
       
       New_Geneartion_Cycle_Pause1_start + " "+
       New_Geneartion_Cycle_Pause1_duration + " "+
       New_Geneartion_Cycle_Pause2_Start + " "+
       New_Geneartion_Cycle_Pause2_Duration + " "+
       New_Geneartion_Cycle_Pause3_Start + " "+
       New_Geneartion_Cycle_Pause3_Duration + " "+
       New_Geneartion_Cycle_Pause4_Count + " "+
       New_Geneartion_Cycle_Pause4_Duration + " "+
       New_Geneartion_Cycle_Pause4_Start + " "+
       New_Geneartion_Cycle_Pause4_Maximum + " "+
       
       New_Geneartion_Cycle_InterCycle_Durations + " "+
       New_Geneartion_Cycle_InterCycle_allocation_Rate + " "+
       New_Geneartion_Cycle_InterCycle_Permanent_Rate + " "+
       
       New_Geneartion_Cycle_IntraCycle_Durations + " "+
       New_Geneartion_Cycle_IntraCycle_allocation_Rate + " "+
       New_Geneartion_Cycle_IntraCycle_Permanent_Rate + " "+
       
       New_Geneartion_Cycle_Gc_threads_by_Azul_GC + " "+
       New_Geneartion_Cycle_Gc_md_by_Azul_GC + " "+
       New_Geneartion_Cycle_Gc_diag_by_Azul_GC + " "+
       
       New_Geneartion_Cycle_AppThreads_Total + " "+
       New_Geneartion_Cycle_AppThreads_Delayed + " "+
       New_Geneartion_Cycle_AppThreads_Average_Delay + " "+
       New_Geneartion_Cycle_AppThreads_Maximum_Delay + " "+
       
       Old_Geneartion_Cycle_HeapUsage_maximum + " "+
       Old_Geneartion_Cycle_HeapUsage_PeakUsage + " "+
       Old_Geneartion_Cycle_HeapUsage_currentUsage + " "+
       Old_Geneartion_Cycle_HeapUsage_peakPause + " "+
       Old_Geneartion_Cycle_HeapUsage_unreturnPause + " "+
       Old_Geneartion_Cycle_HeapUsage_totalFragment + " "+
       
       Old_Geneartion_Cycle_Generations_new + " "+
       Old_Geneartion_Cycle_Generations_old + " "+
       Old_Geneartion_Cycle_Generations_permanent + " "+
       
       Old_Geneartion_Cycle_Heap_Information_live + " "+
       Old_Geneartion_Cycle_Heap_Information_fragments + " "+
       Old_Geneartion_Cycle_Heap_Information_found + " "+
       Old_Geneartion_Cycle_Heap_Information_collected + " "+
       Old_Geneartion_Cycle_Heap_Information_limited + " "+
       
       Old_Geneartion_Cycle_Pages_promoted + " "+
       Old_Geneartion_Cycle_Pages_reloceted + " "+
       Old_Geneartion_Cycle_Pages_notRelocated + " "+
       Old_Geneartion_Cycle_Pages_rSpike + " "+
       Old_Geneartion_Cycle_Pages_smPage + " "+
       Old_Geneartion_Cycle_Pages_lgPage + " "+
       
       Old_Geneartion_Cycle_Pause1_start + " "+
       Old_Geneartion_Cycle_Pause1_duration + " "+
       Old_Geneartion_Cycle_Pause2_Start + " "+
       Old_Geneartion_Cycle_Pause2_Duration + " "+
       Old_Geneartion_Cycle_Pause3_Start + " "+
       Old_Geneartion_Cycle_Pause3_Duration + " "+
       Old_Geneartion_Cycle_Pause4_Count + " "+
       Old_Geneartion_Cycle_Pause4_Duration + " "+
       Old_Geneartion_Cycle_Pause4_Start + " "+
       Old_Geneartion_Cycle_Pause4_Maximum + " "+
       
       Old_Geneartion_Cycle_InterCycle_Durations + " "+
       Old_Geneartion_Cycle_InterCycle_allocation_Rate + " "+
       Old_Geneartion_Cycle_InterCycle_Permanent_Rate + " "+
       
       Old_Geneartion_Cycle_IntraCycle_Durations + " "+
       Old_Geneartion_Cycle_IntraCycle_allocation_Rate + " "+
       Old_Geneartion_Cycle_IntraCycle_Permanent_Rate + " "+
       
       Old_Geneartion_Cycle_Gc_threads_by_Azul_GC + " "+
       Old_Geneartion_Cycle_Gc_md_by_Azul_GC + " "+
       Old_Geneartion_Cycle_Gc_diag_by_Azul_GC + " "+
       
       Old_Geneartion_Cycle_AppThreads_Total + " "+
       Old_Geneartion_Cycle_AppThreads_Delayed + " "+
       Old_Geneartion_Cycle_AppThreads_Average_Delay + " "+
       Old_Geneartion_Cycle_AppThreads_Maximum_Delay +
       
       "\n";
   
    // The inner catch prints a send failure to standard error and does not rethrow it. The loop in
    // runOnce therefore goes on to the heartbeat check, which decides whether to stop.
    try{
    	try {
			sendData(sigarResult);
		} catch (Exception e) {
			e.printStackTrace();
		}   
	
	} catch (Exception e) {
	cmonLog.stackTraceLog(className, "printResult", "", "", "Exception - " , e);
	}
}   
  
  
  /**
   * Zeroes the per-interval counts and every New and Old field after each send. Without this, an
   * interval with no GC lines would resend the previous figures. The cumulative totals stay as
   * they are.
   */
  private void    clearAllvarValues() 
  {
	 if(cmonLog.debugLevel >= CmonLog.INFO)
		 cmonLog.debugLog(className, "clearAllvarValues", "", "", "Method called.");
 
    // The per-interval total is also recomputed in printResult. Zeroing it here keeps the field
    // from holding a stale value between passes.
    TotalGeneration_Cycle_Count =0 ;
    New_Geneartion_Cycle_Count =0 ;
    Old_Geneartion_Cycle_Count =0 ;
   
   
    // The Old fields are zeroed through their setters. Old lgPage takes a double, so it is written
    // as 0.00.
    setOld_Geneartion_Cycle_HeapUsage_maximum( 0);
    setOld_Geneartion_Cycle_HeapUsage_PeakUsage(0);
    setOld_Geneartion_Cycle_HeapUsage_currentUsage(0);
    setOld_Geneartion_Cycle_HeapUsage_peakPause(0);
    setOld_Geneartion_Cycle_HeapUsage_unreturnPause(0);
    setOld_Geneartion_Cycle_HeapUsage_totalFragment(0);
    
    setOld_Geneartion_Cycle_Generations_new(0);
    setOld_Geneartion_Cycle_Generations_old(0);
    setOld_Geneartion_Cycle_Generations_permanent(0);

    setOld_Geneartion_Cycle_Heap_Information_live(0);
    setOld_Geneartion_Cycle_Heap_Information_fragments(0);
    setOld_Geneartion_Cycle_Heap_Information_found(0);
    setOld_Geneartion_Cycle_Heap_Information_collected(0);
    setOld_Geneartion_Cycle_Heap_Information_limited(0);
    
    setOld_Geneartion_Cycle_Pages_promoted(0);
    setOld_Geneartion_Cycle_Pages_reloceted(0);
    setOld_Geneartion_Cycle_Pages_notRelocated(0);
    setOld_Geneartion_Cycle_Pages_rSpike(0);
    setOld_Geneartion_Cycle_Pages_smPage(0);
    setOld_Geneartion_Cycle_Pages_lgPage(0.00);
    
    setOld_Geneartion_Cycle_Pause1_start(0.00);
    setOld_Geneartion_Cycle_Pause1_duration(0.00);
    setOld_Geneartion_Cycle_Pause2_Start(0.00);
    setOld_Geneartion_Cycle_Pause2_Duration(0.00);
    setOld_Geneartion_Cycle_Pause3_Start(0.00);
    setOld_Geneartion_Cycle_Pause3_Duration(0.00);
    setOld_Geneartion_Cycle_Pause4_Count(0);
    setOld_Geneartion_Cycle_Pause4_Duration(0.00);
    setOld_Geneartion_Cycle_Pause4_Start(0.00);
    setOld_Geneartion_Cycle_Pause4_Maximum(0.00);
    
    setOld_Geneartion_Cycle_InterCycle_Durations(0.00);
    setOld_Geneartion_Cycle_InterCycle_allocation_Rate(0.00);
    setOld_Geneartion_Cycle_InterCycle_Permanent_Rate(0.00);
    
    setOld_Geneartion_Cycle_IntraCycle_Durations(0.00);
    setOld_Geneartion_Cycle_IntraCycle_allocation_Rate(0.00);
    setOld_Geneartion_Cycle_IntraCycle_Permanent_Rate(0.00);
    
    setOld_Geneartion_Cycle_Gc_threads_by_Azul_GC(0);
    setOld_Geneartion_Cycle_Gc_md_by_Azul_GC(0);
    setOld_Geneartion_Cycle_Gc_diag_by_Azul_GC(0);
    
    setOld_Geneartion_Cycle_AppThreads_Total(0);
    setOld_Geneartion_Cycle_AppThreads_Delayed(0);
    setOld_Geneartion_Cycle_AppThreads_Average_Delay(0.00);
    setOld_Geneartion_Cycle_AppThreads_Maximum_Delay(0.00);
    
  
   
    setNew_Geneartion_Cycle_HeapUsage_maximum(0);
    setNew_Geneartion_Cycle_HeapUsage_PeakUsage(0);
    setNew_Geneartion_Cycle_HeapUsage_currentUsage( 0);
    setNew_Geneartion_Cycle_HeapUsage_peakPause(0);
    setNew_Geneartion_Cycle_HeapUsage_unreturnPause( 0);
    setNew_Geneartion_Cycle_HeapUsage_totalFragment(0);
    
    setNew_Geneartion_Cycle_Generations_new(0);
    setNew_Geneartion_Cycle_Generations_old(0);
    setNew_Geneartion_Cycle_Generations_permanent(0);
    
    setNew_Geneartion_Cycle_Heap_Information_live(0);
    setNew_Geneartion_Cycle_Heap_Information_fragments(0);
    setNew_Geneartion_Cycle_Heap_Information_found(0);
    setNew_Geneartion_Cycle_Heap_Information_collected(0);
    setNew_Geneartion_Cycle_Heap_Information_limited(0);
    
    setNew_Geneartion_Cycle_Pages_promoted(0);
    setNew_Geneartion_Cycle_Pages_reloceted(0);
    setNew_Geneartion_Cycle_Pages_notRelocated(0);
    setNew_Geneartion_Cycle_Pages_rSpike(0);
    setNew_Geneartion_Cycle_Pages_smPages(0);
    setNew_Geneartion_Cycle_Pages_lgPages(0);
   
    setNew_Geneartion_Cycle_Pause1_start(0.00);
    setNew_Geneartion_Cycle_Pause1_duration(0.00);
    setNew_Geneartion_Cycle_Pause2_Start(0.00);
    setNew_Geneartion_Cycle_Pause2_Duration(0.00);
    setNew_Geneartion_Cycle_Pause3_Start(0.00);
    setNew_Geneartion_Cycle_Pause3_Duration(0.00);
    setNew_Geneartion_Cycle_Pause4_Count(0);
    setNew_Geneartion_Cycle_Pause4_Duration(0.00);
    setNew_Geneartion_Cycle_Pause4_Start(0.00);
    setNew_Geneartion_Cycle_Pause4_Maximum(0.00);
    
    setNew_Geneartion_Cycle_InterCycle_Durations(0.00);
    setNew_Geneartion_Cycle_InterCycle_allocation_Rate(0.00);
    setNew_Geneartion_Cycle_InterCycle_Permanent_Rate(0.00);
    
    setNew_Geneartion_Cycle_IntraCycle_Durations(0.00);
    setNew_Geneartion_Cycle_IntraCycle_allocation_Rate(0.00);
    setNew_Geneartion_Cycle_IntraCycle_Permanent_Rate(0.00);
    
    setNew_Geneartion_Cycle_Gc_threads_by_Azul_GC(0);
    setNew_Geneartion_Cycle_Gc_md_by_Azul_GC(0);
    setNew_Geneartion_Cycle_Gc_diag_by_Azul_GC(0);
    
    setNew_Geneartion_Cycle_AppThreads_Total(0);
    setNew_Geneartion_Cycle_AppThreads_Delayed(0);
    setNew_Geneartion_Cycle_AppThreads_Average_Delay(0.00);
    setNew_Geneartion_Cycle_AppThreads_Maximum_Delay(0.00);
    
  
    
  }
 
  
  /**
   * Reads every complete or partial line from the saved offset to the end of the file and routes
   * each GC line to the New or Old parser. When it finishes or fails, it saves the file pointer as
   * the next starting offset.
   */
  private void getCurData(RandomAccessFile rf)
  {
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLog(className, "getCurData", "", "", "Method called.");
	 
	     String currentLine = "";
	     
		 try {
			 
			 
			 // Seeking to the saved offset means each pass parses only the bytes appended since
			 // the previous pass.
			 rf.seek(currentOffset);
			 // RandomAccessFile.readLine turns each byte into one char and drops the line
			 // terminator. It also returns a final line with no terminator, so a line still being
			 // written is parsed as it stands, and the offset moves past it.
			 while((currentLine = rf.readLine()) != null)
             {
				 if(cmonLog.debugLevel >= CmonLog.INFO)
					 cmonLog.debugLog(className, "getCurData", "", "", "The currentLine appended is ="+currentLine );
        
				 //if line contins GCH then ignore this line
				 if(currentLine.indexOf("GCH")!= -1)
				 {
					 if(cmonLog.debugLevel >= CmonLog.INFO)
						 cmonLog.debugLog(className, "getCurData", "", "", "Ignoring found header Line "+currentLine);
				 }
				 else if(currentLine.indexOf("GCH")== -1 && currentLine.indexOf("GC") != -1 && currentLine.indexOf("Old") != -1) 
					 {
					 //get here only old gc line
					 
					 if(cmonLog.debugLevel >= CmonLog.INFO)
						 cmonLog.debugLog(className, "getCurData", "", "", "The Old gc Line found  ="+currentLine );
				 
					 // Old is tested before New, so a line containing both words is parsed as Old.
					 // A line with "GC" but none of Old, New or NTO, or without "GC" at all, is
					 // skipped with no log entry.
					 getAndSetOldGCData(currentLine);
					 }
				 else if(currentLine.indexOf("GCH")== -1 && currentLine.indexOf("GC") != -1 && currentLine.indexOf("New") != -1) 
					 {
					 //get here only New gc line
					 if(cmonLog.debugLevel >= CmonLog.INFO)
						 cmonLog.debugLog(className, "getCurData", "", "", "The New GC Line found  ="+currentLine );
	  			 
					 // Reached only for lines containing "GC" and "New" but not "Old" or "GCH".
					 getAndSetNewGCData(currentLine);
 				 
					 }
				 else if(currentLine.indexOf("GCH")== -1 && currentLine.indexOf("GC") != -1 && currentLine.indexOf("NTO") != -1) 
				 {
					 //ignore NTO gc
					 if(cmonLog.debugLevel >= CmonLog.INFO)
						 cmonLog.debugLog(className, "getCurData", "", "", "Ignoring found NTO GC  Line "+currentLine);

				 }
	     	 } //while ends
		     // The offset is saved after reading reaches the end of the file. If a line fails to
		     // parse, the handler below saves the offset just past that line, so the lines after
		     // it are read in the next interval.
		     currentOffset = rf.getFilePointer();
      
		  }
		  catch (Exception e) 
		  {
			 cmonLog.stackTraceLog(className, "printResult", "", "", "Exception - " , e);
			 try {
				 currentOffset = rf.getFilePointer();
			 } catch (Exception ex) {
				 cmonLog.stackTraceLog(className, "getCurData", "", "", "Exception - " , ex);
			 }
		  }
	}
  

/**
 * Splits the line on colons. It ignores the first segment, reads the cumulative total from the
 * second, and turns every later segment into numeric tokens. For example, "a:b c-42:10 20 -p 30"
 * gives a total of 42 and the tokens 10, 20, 112 and 30. A real line needs at least 43 tokens.
 */
private void getAndSetNewGCData(String line)
{
  
	 if(cmonLog.debugLevel >= CmonLog.INFO)
		 cmonLog.debugLog(className, "getAndSetNewGCData", "", "", "Method called.");
	 
   String[] lineArr =null;
    Vector vect =null;
       vect = new Vector();
   
     
   // A colon inside later segments only creates more segments. The loop joins all segments from
   // index 2 onward, in order, into one token list.
   lineArr =line.split(":");
   String[] spaceSaprater =null;
   //all data from starting from 3 index is valid data to be set
   
   for(int i=2 ;i< lineArr.length ;i++)
   {
    // Splits on single spaces. Runs of spaces produce empty tokens, which the next check drops. A
    // tab inside a segment is not a separator, so "1\t2" stays one token and fails when parsed.
    spaceSaprater = lineArr[i].toString().trim().split(" ");
  
    for(int j=0 ;j<spaceSaprater.length ;j++)
    {
      if(!spaceSaprater[j].toString().trim().equals(""))
      {
        //add value of gc level to treat as number
        //get gc type 
        if(spaceSaprater[j].toString().trim().indexOf("-")!= -1)
        {
        	if(spaceSaprater[j].toString().trim().indexOf("-p")!= -1)
        	{
        		 if(cmonLog.debugLevel >= CmonLog.INFO)
        			 cmonLog.debugLog(className, "getCurData", "", "", "Mode of GC found -p so setting its value to 112(Ascii value of p(lowerCase)." );
        		
        		// A token containing "-p" anywhere becomes 112.
        		spaceSaprater[j] = "112";
        	}
        	else{  //set 0 if value is non numeric
        	
      	  if(cmonLog.debugLevel >= CmonLog.INFO)
      		 cmonLog.debugLog(className, "getCurData", "", "", "The nonNumerc value found so converting to 0" );
        	
        		
          // Any other token containing a dash becomes 0, including a negative number such as "-5".
          spaceSaprater[j]="0";
        	}
        }
        // Tokens without a dash are kept as they are, even if they are not numeric. Such a token
        // fails later only if it lands at one of the 43 mapped positions.
        vect.add(spaceSaprater[j].toString().trim());
      }
   }
  }
   
  // The line needs at least two colon-separated segments. A line with no colon throws
  // ArrayIndexOutOfBoundsException here, which getCurData catches.
  setCumulativeNumberOfNewGC(lineArr[1].toString());
  // Runs after the cumulative total is parsed. If that parse fails, neither the interval count nor
  // any field changes for this line.
  setAllFieldsOfNewGCData(vect);
    
  }
  /**
   * Takes the last space-separated token of the segment and parses the text between its first and
   * second dash. For example, " GC New id-1234" gives "id-1234", then "1234", then 1234. A last
   * token without a dash throws. The value must fit in an int before it is widened to long.
   */
  private void setCumulativeNumberOfNewGC(String line)
  {
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLog(className, "setCumulativeNumberOfNewGC", "", "", "Method called.");
	   
    String[] arrForTotalGC  = null;
    int cumulTot =0 ;
       
    // String.split drops trailing empty strings. A segment ending in spaces still yields its last
    // real token as the final element.
    arrForTotalGC =line.split(" ");
    //take the value after the first '-' in the last token
    cumulTot = Integer.parseInt(arrForTotalGC[arrForTotalGC.length-1].toString().split("-")[1].toString().trim() );
    
   
      
    setNew_Geneartion_Cycle_Count(cumulTot);
  }
  
  /**
   * Old counterpart of setCumulativeNumberOfNewGC, with the same parsing and the same failure
   * cases.
   */
  private void setCumulativeNumberOfOldGC(String line)
  {
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		 cmonLog.debugLog(className, "setCumulativeNumberOfOldGC", "", "", "Method called.");
   
    String[] arrForTotalGC  = null;
    int cumulTot =0 ;
       
    arrForTotalGC =line.split(" ");
    //take the value after the first '-' in the last token
    cumulTot = Integer.parseInt(arrForTotalGC[arrForTotalGC.length-1].toString().split("-")[1].toString().trim() );
    setOld_Geneartion_Cycle_Count(cumulTot);
      
    
  }
  
  /**
   * Counts the line first, then parses the 43 mapped tokens in index order. If a parse fails
   * partway, the count has already been incremented and the earlier fields hold this line's
   * values. The later fields keep the previous line's values, or zero.
   */
  private void setAllFieldsOfNewGCData(Vector vect)
  {
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLog(className, "setAllFieldsOfNewGCData", "", "", "Method called.");
		   
    New_Geneartion_Cycle_Count+=1;
    // Long.parseLong rejects decimals, so a token such as "1.5" at a long position throws
    // NumberFormatException. Dash tokens were already mapped to 0 or 112 before this point.
    setNew_Geneartion_Cycle_HeapUsage_maximum(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_maximum).toString().trim()) );
    setNew_Geneartion_Cycle_HeapUsage_PeakUsage(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_PeakUsage).toString().trim()) );
    setNew_Geneartion_Cycle_HeapUsage_currentUsage(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_currentUsage).toString().trim()) );
    setNew_Geneartion_Cycle_HeapUsage_peakPause(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_peakPause).toString().trim()) );
    setNew_Geneartion_Cycle_HeapUsage_unreturnPause(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_unreturnPause).toString().trim()) );
    setNew_Geneartion_Cycle_HeapUsage_totalFragment(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_HeapUsage_totalFragment).toString().trim())  );
    
    setNew_Geneartion_Cycle_Generations_new(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Generations_new).toString().trim())  );
    setNew_Geneartion_Cycle_Generations_old(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Generations_old).toString().trim())  );
    setNew_Geneartion_Cycle_Generations_permanent(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Generations_permanent).toString().trim())  );
    
    setNew_Geneartion_Cycle_Heap_Information_live(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Heap_Information_live).toString().trim())  );
    setNew_Geneartion_Cycle_Heap_Information_fragments(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Heap_Information_fragments).toString().trim())  );
    setNew_Geneartion_Cycle_Heap_Information_found(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Heap_Information_found).toString().trim())  );
    setNew_Geneartion_Cycle_Heap_Information_collected(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Heap_Information_collected).toString().trim())  );
    setNew_Geneartion_Cycle_Heap_Information_limited(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Heap_Information_limited).toString().trim())  );
    
    setNew_Geneartion_Cycle_Pages_promoted(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_promoted).toString().trim())  );
    setNew_Geneartion_Cycle_Pages_reloceted(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_reloceted).toString().trim())  );
    setNew_Geneartion_Cycle_Pages_notRelocated(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_notRelocated).toString().trim())  );
    setNew_Geneartion_Cycle_Pages_rSpike(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_rSpike).toString().trim())  );
    setNew_Geneartion_Cycle_Pages_smPages(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_smPages).toString().trim())  );
    setNew_Geneartion_Cycle_Pages_lgPages(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pages_lgPages).toString().trim())  );
    
    // Double.valueOf accepts whole numbers as well. For example, a token "12" is stored as 12.0
    // and sent as "12.0".
    setNew_Geneartion_Cycle_Pause1_start(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause1_start).toString().trim())  );
    setNew_Geneartion_Cycle_Pause1_duration(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause1_duration).toString().trim())  );
    setNew_Geneartion_Cycle_Pause2_Start(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause2_Start).toString().trim())  );
    setNew_Geneartion_Cycle_Pause2_Duration(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause2_Duration).toString().trim())  );
    setNew_Geneartion_Cycle_Pause3_Start(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause3_Start).toString().trim())  );
    setNew_Geneartion_Cycle_Pause3_Duration(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause3_Duration).toString().trim())  );
    // Pause4 count is the one long among the pause values and is parsed with Long.parseLong.
    setNew_Geneartion_Cycle_Pause4_Count(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Pause4_Count).toString().trim())  );
    setNew_Geneartion_Cycle_Pause4_Duration(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause4_Duration).toString().trim())  );
    setNew_Geneartion_Cycle_Pause4_Start(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause4_Start).toString().trim())  );
    setNew_Geneartion_Cycle_Pause4_Maximum(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_Pause4_Maximum).toString().trim())  );
    
    setNew_Geneartion_Cycle_InterCycle_Durations(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_InterCycle_Durations).toString().trim())  );
    setNew_Geneartion_Cycle_InterCycle_allocation_Rate(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_InterCycle_allocation_Rate).toString().trim())  );
    setNew_Geneartion_Cycle_InterCycle_Permanent_Rate(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_InterCycle_Permanent_Rate).toString().trim())  );
    
    setNew_Geneartion_Cycle_IntraCycle_Durations(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_IntraCycle_Durations).toString().trim())  );
    setNew_Geneartion_Cycle_IntraCycle_allocation_Rate(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_IntraCycle_allocation_Rate).toString().trim())  );
    setNew_Geneartion_Cycle_IntraCycle_Permanent_Rate(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_IntraCycle_Permanent_Rate).toString().trim())  );
    
    setNew_Geneartion_Cycle_Gc_threads_by_Azul_GC(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Gc_threads_by_Azul_GC).toString().trim())  );
    // Parsed as an int to match its field; a value outside the int range throws.
    setNew_Geneartion_Cycle_Gc_md_by_Azul_GC(Integer.parseInt(vect.get(Index_New_Geneartion_Cycle_Gc_md_by_Azul_GC).toString().trim())  );
    setNew_Geneartion_Cycle_Gc_diag_by_Azul_GC(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_Gc_diag_by_Azul_GC).toString().trim())  );
    
    setNew_Geneartion_Cycle_AppThreads_Total(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_AppThreads_Total).toString().trim())  );
    setNew_Geneartion_Cycle_AppThreads_Delayed(Long.parseLong(vect.get(Index_New_Geneartion_Cycle_AppThreads_Delayed).toString().trim())  );
    setNew_Geneartion_Cycle_AppThreads_Average_Delay(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_AppThreads_Average_Delay).toString().trim())  );
    setNew_Geneartion_Cycle_AppThreads_Maximum_Delay(Double.valueOf(vect.get(Index_New_Geneartion_Cycle_AppThreads_Maximum_Delay).toString().trim())  );
  
  }
  
  /**
   * Old counterpart of getAndSetNewGCData. It uses the same colon split, dash mapping and token
   * rules, then parses the cumulative Old total and fills the Old fields.
   */
  private void getAndSetOldGCData(String line)
  {
	  
	  if(cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLog(className, "getAndSetOldGCData", "", "", "Method called.");
	   
	      String[] lineArr =null;
	      Vector vect =null;
	      vect = new Vector();
	      lineArr =line.split(":");
	      String[] spaceSaprater =null;     
	      //all data from starting from 3 index is valid data to be set    
	      for(int i=2 ;i< lineArr.length ;i++)
	      {
	    	  spaceSaprater = lineArr[i].toString().trim().split(" ");
	      	for(int j=0 ;j<spaceSaprater.length ;j++)
	      	{
	      		if(!spaceSaprater[j].toString().trim().equals(""))
	      		{
	      			//add value of gc level to treat as number
	      			//get gc type 
	      			if(spaceSaprater[j].toString().trim().indexOf("-")!= -1)
	      			{
	      				if(spaceSaprater[j].toString().trim().indexOf("-p")!= -1)
	      				{
	      					if(cmonLog.debugLevel >= CmonLog.INFO)
	      						cmonLog.debugLog(className, "getAndSetOldGCData", "", "", "Mode of GC found -p so setting its value to 112(Ascii value of p(lowerCase)." );
	      		
	      					spaceSaprater[j] = "112";
	      				}
	      				else
	      				{  //set 0 if value is non numeric
	             		
	      					if(cmonLog.debugLevel >= CmonLog.INFO)
	      						cmonLog.debugLog(className, "getAndSetOldGCData", "", "", "The nonNumerc value found so converting to 0" );
	      				        		   	        		
	      					spaceSaprater[j]="0";
	      				}
	      			}
	      			vect.add(spaceSaprater[j].toString().trim());
	      		}
	      	}
	      }
	   
	  // As in the New path, a line with fewer than two colon-separated segments throws here,
	  // before any Old field changes.
	  setCumulativeNumberOfOldGC(lineArr[1].toString());
	  setAllFieldsOfOldGCData(vect);
	    
	  }
  
  /**
   * Counts the Old line, then parses the 43 tokens through the Old index map. Partial failure
   * behaves as described for the New fields.
   */
  private void setAllFieldsOfOldGCData(Vector vect)
  {

	   if(cmonLog.debugLevel >= CmonLog.INFO)
		   cmonLog.debugLog(className, "setAllFieldsOfOldGCData", "", "", "Method called.");
 
    // Incremented before parsing, so a line that fails later in this method is still counted.
    Old_Geneartion_Cycle_Count+=1;
    setOld_Geneartion_Cycle_HeapUsage_maximum(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_maximum).toString().trim()) );
    setOld_Geneartion_Cycle_HeapUsage_PeakUsage(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_PeakUsage).toString().trim()) );
    setOld_Geneartion_Cycle_HeapUsage_currentUsage(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_currentUsage).toString().trim()) );
    setOld_Geneartion_Cycle_HeapUsage_peakPause(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_peakPause).toString().trim()) );
    setOld_Geneartion_Cycle_HeapUsage_unreturnPause(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_unreturnPause).toString().trim()) );
    setOld_Geneartion_Cycle_HeapUsage_totalFragment(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_HeapUsage_totalFragment).toString().trim())  );
    
    setOld_Geneartion_Cycle_Generations_new(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Generations_new).toString().trim())  );
    setOld_Geneartion_Cycle_Generations_old(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Generations_old).toString().trim())  );
    setOld_Geneartion_Cycle_Generations_permanent(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Generations_permanent).toString().trim())  );
    
    setOld_Geneartion_Cycle_Heap_Information_live(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Heap_Information_live).toString().trim())  );
    setOld_Geneartion_Cycle_Heap_Information_fragments(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Heap_Information_fragments).toString().trim())  );
    setOld_Geneartion_Cycle_Heap_Information_found(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Heap_Information_found).toString().trim())  );
    setOld_Geneartion_Cycle_Heap_Information_collected(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Heap_Information_collected).toString().trim())  );
    setOld_Geneartion_Cycle_Heap_Information_limited(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Heap_Information_limited).toString().trim())  );
    
    setOld_Geneartion_Cycle_Pages_promoted(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_promoted).toString().trim())  );
    setOld_Geneartion_Cycle_Pages_reloceted(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_reloceted).toString().trim())  );
    setOld_Geneartion_Cycle_Pages_notRelocated(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_notRelocated).toString().trim())  );
    setOld_Geneartion_Cycle_Pages_rSpike(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_rSpike).toString().trim())  );
    setOld_Geneartion_Cycle_Pages_smPage(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_smPage).toString().trim())  );
    // Parsed as a long and widened to double, so a decimal token here throws even though the field
    // is a double.
    setOld_Geneartion_Cycle_Pages_lgPage(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pages_lgPage).toString().trim())  );
    
    setOld_Geneartion_Cycle_Pause1_start(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause1_start).toString().trim())  );
    setOld_Geneartion_Cycle_Pause1_duration(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause1_duration).toString().trim())  );
    setOld_Geneartion_Cycle_Pause2_Start(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause2_Start).toString().trim())  );
    setOld_Geneartion_Cycle_Pause2_Duration(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause2_Duration).toString().trim())  );
    setOld_Geneartion_Cycle_Pause3_Start(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause3_Start).toString().trim())  );
    setOld_Geneartion_Cycle_Pause3_Duration(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause3_Duration).toString().trim())  );
    setOld_Geneartion_Cycle_Pause4_Count(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Pause4_Count).toString().trim())  );
    setOld_Geneartion_Cycle_Pause4_Duration(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause4_Duration).toString().trim())  );
    setOld_Geneartion_Cycle_Pause4_Start(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause4_Start).toString().trim())  );
    setOld_Geneartion_Cycle_Pause4_Maximum(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_Pause4_Maximum).toString().trim())  );
    
    setOld_Geneartion_Cycle_InterCycle_Durations(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_InterCycle_Durations).toString().trim())  );
    setOld_Geneartion_Cycle_InterCycle_allocation_Rate(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_InterCycle_allocation_Rate).toString().trim())  );
    setOld_Geneartion_Cycle_InterCycle_Permanent_Rate(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_InterCycle_Permanent_Rate).toString().trim())  );
    
    setOld_Geneartion_Cycle_IntraCycle_Durations(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_IntraCycle_Durations).toString().trim())  );
    setOld_Geneartion_Cycle_IntraCycle_allocation_Rate(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_IntraCycle_allocation_Rate).toString().trim())  );
    setOld_Geneartion_Cycle_IntraCycle_Permanent_Rate(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_IntraCycle_Permanent_Rate).toString().trim())  );
    
    setOld_Geneartion_Cycle_Gc_threads_by_Azul_GC(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Gc_threads_by_Azul_GC).toString().trim())  );
    setOld_Geneartion_Cycle_Gc_md_by_Azul_GC(Integer.parseInt(vect.get(Index_Old_Geneartion_Cycle_Gc_md_by_Azul_GC).toString().trim())  );
    setOld_Geneartion_Cycle_Gc_diag_by_Azul_GC(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_Gc_diag_by_Azul_GC).toString().trim())  );
    
    setOld_Geneartion_Cycle_AppThreads_Total(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_AppThreads_Total).toString().trim())  );
    setOld_Geneartion_Cycle_AppThreads_Delayed(Long.parseLong(vect.get(Index_Old_Geneartion_Cycle_AppThreads_Delayed).toString().trim())  );
    setOld_Geneartion_Cycle_AppThreads_Average_Delay(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_AppThreads_Average_Delay).toString().trim())  );
    setOld_Geneartion_Cycle_AppThreads_Maximum_Delay(Double.valueOf(vect.get(Index_Old_Geneartion_Cycle_AppThreads_Maximum_Delay).toString().trim())  );
    
  }
   


  /**
   * Marks the monitor closed and ends it in a way that depends on the mode: through the server
   * with the test run, through the executor, or by exiting the process when neither is set.
   */
  private void closeMonitor() {
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeMonitor", "", "", "Method called.");
    monitorClosed = true;
    
    if(server != null) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    } else if(executor != null) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    } else {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      // System.exit does not return. In standalone mode, the caller's remaining code, including
      // finally blocks, does not run after this.
      System.exit(0);
    }
  }

  /**
   * Sends an event through the executor as formatted text, or writes it to outTOClient. Either way
   * it also records the message in the local error log.
   */
  private void logEvent(String severity, String msg) {

    if(executor != null) {
      executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, severity, msg), true);
    } else {
      cmonUtils.ns_log_event(outTOClient, cmonLog, severity, msg);
    }
    cmonLog.errorLog(className, "logEvent", "", "", msg);
  }

  /**
   * Reads the options with Getopt, checks which source options were combined, decodes the chosen
   * source, and resolves and checks gcLogFileName. Errors call usage or closeMonitor rather than
   * returning false. Only an exception, such as a non-numeric -o, makes this method return false.
   */
  private boolean parseArgs(String[] args) {
       boolean cmdOptFound = false;
       boolean fileOptFound = false;
       boolean intervalOptFound = false;
       boolean psCmdOptFound = false;
       boolean pidOptFound = false;
       boolean snapshotOptFound = false;
       boolean optFound = false;
       String arg = "";
       
 
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseArgs", "", "", "Method called. args = " + args);

    if(bolRunningAsThread){
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Method called.And This is running as a Separate Thread.");
    } else {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Method called.And This is running as a standalone programme.");
    }
    try {

      // Letters followed by a colon take an argument; D takes none. j is accepted with an
      // argument, but no case handles it, so it is ignored.
      Getopt getopt = new Getopt (className, args, "o:i:c:f:j:P:A:S:s:D");
      int opt;
      while ((opt = getopt.getopt()) != -1) {
        switch (opt) {
          case 'c':
            cmdName = getAndCheckOptArg(cmdOptFound, opt, getopt);
            cmdOptFound = true;
            break;
          case 'f':
            gcLogFileName = getAndCheckOptArg(fileOptFound, opt, getopt);
            fileOptFound = true;
            break;  
          case 'P':
            pidFileName = getAndCheckOptArg(pidOptFound, opt, getopt);
            pidOptFound = true;
            break;
          case 'A':
            psCmdArgs = getAndCheckOptArg(psCmdOptFound, opt, getopt);
            psCmdOptFound = true;
            break;    
          case 'S':
            // -S passes false, so repeating it raises no duplicate error; each repeat recomputes
            // the prefix. Because the prefix is built here, a later -s does not change it.
            arg = getAndCheckOptArg(false, opt, getopt);
            genSnapShotFileNamePrefix(arg);
            break;
          case 's':
            strSnapShotFilePath = getAndCheckOptArg(snapshotOptFound, opt, getopt);
            snapshotOptFound = true;
            break;
          case 'i':
            arg = getAndCheckOptArg(intervalOptFound, opt, getopt);
            intervalOptFound = true;
            // The interval comes from ValidateInterval and replaces the default from
            // setInitialConfig.
            interval = cmonUtils.ValidateInterval(arg);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "interval is set to " + interval);
            break;
          case 'o':
            arg = getAndCheckOptArg(optFound, opt, getopt);
            optFound = true;
            // A non-numeric argument throws NumberFormatException. The catch at the end then makes
            // parseArgs return false.
            option = Integer.parseInt(arg);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "RUN Option is set to " + option);
            break;
          case 'D':
                cmonConfig.addConfigParam("debugFlag","on");
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");                
            break;
          case '?':
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseOption", "", "", "Invalid option");
                
            // opt is an int, so the message shows a character code, such as 63 for '?'.
            usage("Invalid option " + opt + " option.");
            break; 
          }
        }
 

        // Fires only when none of -c, -f or -P is given. In thread mode, usage only sets the
        // closed flag, and parsing continues through the blocks below.
        if(cmdOptFound == false && fileOptFound == false && pidOptFound == false) {
          String errorMsg =  "Mandatory option [-c], [-f] or [-P] is missing";
          Utils.logErrorMsg(className, outTOClient, "ERR_E165", errorMsg, executor, cmonLog);
          
          usage("Mandatory option [-c], [-f] or [-P] is missing");
        }
        // Fires only when all three are set. With two of them, parsing goes on, and the blocks
        // below choose which one sets gcLogFileName.
        if(cmdOptFound == true && fileOptFound == true && pidOptFound == true) {
          String errorMsg = "Use either option [-c], [-f] or [-P]";
          Utils.logErrorMsg(className, outTOClient, "ERR_E347", errorMsg, executor, cmonLog);
          
          usage("Use either option [-c], [-f] or [-P]");
        }
        // A pid file alone cannot find the log; the ps arguments from -A must come with it.
        if(pidOptFound == true && psCmdOptFound == false) {
          String errorMsg = "Use [-A] When using -P option";
          Utils.logErrorMsg(className, outTOClient, "ERR_E260", errorMsg, executor, cmonLog);
          
          usage("Use [-A] When using -P option");
        }
 
        // One buffer collects errors from every decode below. Text left by an earlier decode also
        // trips a later length check.
        StringBuffer buffer = new StringBuffer();
        if(fileOptFound){
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Log file name is found with  -f Option in monitor arguments.Checking The Log file information. The file path is - " + gcLogFileName);
          
          // A decode error is reported through showEventsAndExit.
          gcLogFileName = cmonUtils.decodeArgument("fileNameWithPath", gcLogFileName, true, buffer);

          if(buffer.length() > 0)
            cmonUtils.showEventsAndExit("Error in doecode file path ", null, "Major", "Get the error - " + buffer.toString());

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - " + gcLogFileName);

          //Regex Support is not added for time being just a fixed Logfile name will be supported

        }
        else if(cmdOptFound) {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "The argument is passed with command option.The command is: " + cmdName);

          cmdName = cmonUtils.decodeArgument("cmdName", cmdName, true, buffer);
        
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "The command name is decoded as: " + cmdName);

          if(buffer.length() > 0)
            logEvent("Error in doecode command name","Get the error-"+ buffer.toString());
        
          // When -f is also present, this branch is skipped, so -f takes precedence over -c.
          gcLogFileName = cmonUtils.getFileNameByCommand(cmdName);

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Log file name is Fecthed from entered command in monitor arguments." +
                                 "The file with absolute path is '"+gcLogFileName+"' found .Checking The Log file information .");
        }
        
        // This block runs even if -f or -c already set the file name, so -P overrides both.
        if(pidOptFound) {
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "the given pid file name is - " + pidFileName);
          
          pidFileName = cmonUtils.decodeArgument("pidFileName", pidFileName, true, buffer);

          if(buffer.length() > 0)
            cmonUtils.showEventsAndExit("Error in doecode pid file name", null, "Major", "Get the error - " + buffer.toString());

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, cmd is - " + pidFileName);
          //get the gc log file name from the pid file and ps command args
          gcLogFileName = cmonUtils.getGCFileNameByPIDFileName(pidFileName, psCmdArgs);
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "gcLogFileName found from prcessId and commandArgs option.gcLogFileName= "+gcLogFileName);
        }
        // Runs whenever any source option was given. It rejects an empty or null name and a file
        // that does not exist, closing the monitor in both cases.
        if(cmdOptFound || fileOptFound ||pidOptFound) {
          if(gcLogFileName != null && ! gcLogFileName.equals("")){
            File f = new File(gcLogFileName);
            
            // For example, "/var/log/gc.log" gives fileName "gc.log" and filePath "/var/log". A
            // name without a separator leaves both empty.
            int startIndex = gcLogFileName.lastIndexOf (File.separator);
            if (startIndex != -1){
              fileName = gcLogFileName.substring(startIndex+1 , gcLogFileName.length());
              filePath = gcLogFileName.substring(0, startIndex);
              
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Log file name = " + fileName + " filePath =" + filePath);
            }
          
            // Only -c and -f get a specific event. A missing file found through -P logs just the
            // ERR_E158 error before closing.
            if(!f.exists()){
              if(cmdOptFound)
                logEvent("critical", "file not exists .Some thing wrong in command please recheck Command for logfile ");
              else if(fileOptFound)
                logEvent("critical", "file not exists .check the Argument: '-f  "+gcLogFileName+"' In monitor profile or scenario.");

              String errorMsg = "Entered Log file could not found";
              Utils.logErrorMsg(className, outTOClient, "ERR_E158", errorMsg, executor, cmonLog);
              
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Entered Log file =" + fileName + "could not found .");
              closeMonitor();
            }
            else {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Information Found For LogFile: Entered Log file = " + fileName + " And path = " + filePath + "  found . So continuing ...");
            }
          } else {
            String errorMsg = "Not able to get log file name file is either null or blank";
            Utils.logErrorMsg(className, outTOClient, "ERR_E348", errorMsg, executor, cmonLog);
              
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Not able to get log file name file is either null or blank - ");
            logEvent("Error in getting file name by ","Not able to get log file name file is either null or blank - " + gcLogFileName);
            closeMonitor();
          }
        }
        // Returns true even after closeMonitor has run. StartMonitor relies on the monitorClosed
        // flag to stop in that case.
        return true;
      } catch (Exception e) {
      	cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
        return false;
      }
  }

  /**
   * Logs the error and the usage text as events, then closes the monitor. Standalone, that exits
   * the process; in thread mode the caller carries on with the closed flag set.
   */
  private void usage(String err) {
    logEvent("Critical", err);
    logEvent("usage", "Error  usage \n"+ className +" <-c Command Name, "+
                      "-f GC Log Filename or -P pid file name >  \n[-A ps command args(Xverbosegclog(IBM) or "+
                      "Xloggc(SUN))] \n[-o Option (1 or 2)] \n[-i Interval in milli-seconds]"+
                      "\n[-S <SnapShotId> to create snap shot of log file for this use -s option to mention the path where u wish to create the snapshotLogFile] \n[-D to enable debug log]\n");
    closeMonitor();
  }

  /**
   * The prefix joins the path, a fixed label, the id and an underscore, with no separator added.
   * For example, "/tmp/snap/" and id "7" give "/tmp/snap/Azul_Gc_Ex_7_", so the path must end with
   * a separator.
   */
  private void genSnapShotFileNamePrefix(String snapShotId) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "genSnapShotFileNamePrefix", "", "", "Method called. snapShotId = " + snapShotId);

    try{
      
      // Uses the -s path only when running standalone and -s was seen earlier; otherwise it uses
      // the log path.
      if(bolRunningAsThread == false && strSnapShotFilePath != "") {
        strSnapShotFileNamePrefix = strSnapShotFilePath + "Azul_Gc_Ex_" + snapShotId + "_";
      } else {
        strSnapShotFileNamePrefix = cmonLog.getLogFilePath()  + "Azul_Gc_Ex_" + snapShotId + "_";
      }
     
    } 
    catch(Exception e){
       cmonLog.stackTraceLog(className, "genSnapShotFileNamePrefix", "", "", "Exception", e);
    }
  }

  /**
   * Returns the current option's argument after checking for a repeat and for a missing or
   * dash-prefixed value. The argument is returned even when a check failed, so in thread mode the
   * value is still stored.
   */
  private String getAndCheckOptArg(boolean isOptArgFound, int opt, Getopt getopt){

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + opt);

    // A repeat triggers usage. The message shows the option as a number, such as 102 for -f.
    if(isOptArgFound == true) {
      String errorMsg = "Duplicate option argument";
      Utils.logErrorMsg(className, outTOClient, "ERR_E325", errorMsg, executor, cmonLog);
      
      usage("Duplicate " + opt + " option.");
    }

    String arg = getopt.getOptarg();
    // Any value starting with a dash is rejected. This means a path or number that begins with "-"
    // cannot be given as an option argument.
    if (arg == null || arg.startsWith("-")) {
      String errorMsg = "Invalid option argument";
      Utils.logErrorMsg(className, outTOClient, "ERR_E326", errorMsg, executor, cmonLog);
      
      usage("Invalid option argument - " + arg + ", for option " + opt);
    }
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option "+ opt + " is " + arg);

    return arg;
  }

  
  /**
   * Standalone entry point. Output goes to standard output, and every close path ends the process
   * through System.exit.
   */
  public static void main(String args[]) {

   cm_azul_gc_ex obj = new cm_azul_gc_ex();
   // Standard output takes the place of the server socket, so sendData and logEvent write results
   // and events to the console.
   obj.os = System.out;
   obj.outTOClient = new DataOutputStream(obj.os);
   // The result is not checked here. In standalone mode, the usage and missing-file paths have
   // already exited the process through closeMonitor.
   obj.parseArgs(args);
   // Option 1 closes the monitor, which exits the process, so runOnce is reached only for other
   // options.
   if(obj.option == 1){
     obj.logEvent("","Running mode is set for everytime so monitor is stoped. use Run once mode");
     obj.closeMonitor();
   }

    // bolRunningAsThread is still false on this path. runOnce blocks until the test ends or an
    // exception stops the loop.
    obj.runOnce();
  }

/**
 * Implements the Monitor interface by delegating to StartMonitor.
 */
@Override
public void startMonitor() {
  StartMonitor();
}

/**
 * Every debug call in this class checks cmonLog.debugLevel first, so this change takes effect on
 * the next check.
 */
@Override
public void setDebugLevel(byte level) {
  cmonLog.debugLevel = level; 
}



}
