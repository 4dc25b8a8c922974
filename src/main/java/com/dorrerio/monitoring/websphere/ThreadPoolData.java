/*
 * Holds the latest thread-pool statistics for one named sub-statistics group, with one public
 * field per statistic name it knows. setStatistics receives one WSStatistic at a time, picks the
 * field by its name, casts and stores the object, and logs the values when the debug level allows.
 * Unknown names are logged as errors and skipped, and any exception turns into a false return.
 * headers and subComponent are plain strings set and read by callers.
 */
package com.dorrerio.monitoring.websphere;

import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

import monitor.common.CmonLog;

public class ThreadPoolData
{   
  // CountStatistics
  public CountStatisticImpl createCount_CS = new CountStatisticImpl(0);
  /**
   * Every field starts as a placeholder built with 0, so it is non-null until setStatistics
   * replaces the reference with the given object.
   */
  public CountStatisticImpl destroyCount_CS = new CountStatisticImpl(0);
  /**
   * Filled from the statistic named "DeclaredThreadHungCount".
   */
  public CountStatisticImpl declareThreadHungCount_CS = new CountStatisticImpl(0);
  public CountStatisticImpl clearedThreadHangCount_CS = new CountStatisticImpl(0);

  // RangeStatistics
  public RangeStatisticImpl activeCount_RS = new RangeStatisticImpl(0);
  /**
   * Declared as RangeStatisticImpl but starts as a BoundedRangeStatisticImpl. setStatistics casts
   * to RangeStatisticImpl, so it accepts either type.
   */
  public RangeStatisticImpl percentMaxed_RS = new BoundedRangeStatisticImpl(0);
  public RangeStatisticImpl concurrentHungThreadCount_RS = new BoundedRangeStatisticImpl(0);

  // BoundedRangeStatistics
  public BoundedRangeStatisticImpl poolSize_BRS = new BoundedRangeStatisticImpl(0);

  // TimeStatistics
  public TimeStatisticImpl activeTime_TS = new TimeStatisticImpl(0);

  /**
   * Appears only in log messages.
   */
  private String subStatsName;
  private CmonLog cmonLog;
  /**
   * The source tag for all of this class's log calls.
   */
  private String className = "ThreadPoolData";
  
  private String headers;
  private String subComponent;

  /**
   * Neither argument is checked, and a null cmonLog makes every setStatistics path throw.
   */
  public ThreadPoolData(String subStatsName, CmonLog cmonLog)
  {
    this.subStatsName = subStatsName;
    this.cmonLog = cmonLog;
  }

  /**
   * Same contract as the session version. stats must be non-null because getName runs outside the
   * try, and only one branch runs per call.
   */
  public boolean setStatistics(WSStatistic stats)
  {
    String name = stats.getName();

    try
    {
      if (name.equals("CreateCount"))
      {
        // A failed cast throws before the assignment, so the field keeps its earlier object and
        // the method returns false.
        createCount_CS = (CountStatisticImpl)stats;
        if (cmonLog.debugLevel >cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "CreateCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + createCount_CS.getCount());
      }
      else if (name.equals("DestroyCount"))
      {
        destroyCount_CS = (CountStatisticImpl)stats;
       
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "DestroyCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + destroyCount_CS.getCount());
      }
      else if (name.equals("ActiveCount")) // RangeStatistic
      {
        activeCount_RS = (RangeStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ActiveCount Data in <" + subStatsName + ">. Type = RangeStatistic, Current Count = " + activeCount_RS.getCurrent() + ", LowerWaterMark = " + activeCount_RS.getLowWaterMark() + ", HighWaterMark = " + activeCount_RS.getHighWaterMark());
      }
      else if (name.equals("PoolSize"))
      {
        // PoolSize needs a BoundedRangeStatisticImpl, and its log adds lower and upper bounds to
        // the water marks.
        poolSize_BRS = (BoundedRangeStatisticImpl)stats;
      
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "PoolSize Data in <" + subStatsName + ">. Type = BoundedRangeStatistic, Current Count = " + poolSize_BRS.getCurrent() + ", LowerWaterMark = " + poolSize_BRS.getLowWaterMark() + ", HighWaterMark = " + poolSize_BRS.getHighWaterMark() + ", LowerBound = " + poolSize_BRS.getLowerBound() + ", UpperBound = " + poolSize_BRS.getUpperBound());
      }
      else if (name.equals("PercentMaxed"))
      {
        // Casting to the base range type lets a bounded instance pass too.
        percentMaxed_RS = (RangeStatisticImpl)stats;
      
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "PercentMaxed Data in <" + subStatsName + ">. Type = RangeStatistic, Current Count = " + percentMaxed_RS.getCurrent() + ", LowerWaterMark = " + percentMaxed_RS.getLowWaterMark() + ", HighWaterMark = " + percentMaxed_RS.getHighWaterMark());
      }
      else if (name.equals("DeclaredThreadHungCount"))
      {
        declareThreadHungCount_CS = (CountStatisticImpl)stats;
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "DeclaredThreadHungCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + declareThreadHungCount_CS.getCount());
      }
      else if (name.equals("ClearedThreadHangCount"))
      {
        clearedThreadHangCount_CS = (CountStatisticImpl)stats;
      
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ClearedThreadHangCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + clearedThreadHangCount_CS.getCount());
      }
      else if (name.equals("ConcurrentHungThreadCount"))
      {
        // Also cast to the base range type.
        concurrentHungThreadCount_RS = (RangeStatisticImpl)stats;
      
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ConcurrentHungThreadCount Data in <" + subStatsName + ">. Type = RangeStatistic, Current Count = " + concurrentHungThreadCount_RS.getCurrent() + ", LowerWaterMark = " + concurrentHungThreadCount_RS.getLowWaterMark() + ", HighWaterMark = " + concurrentHungThreadCount_RS.getHighWaterMark());
      }
      else if (name.equals("ActiveTime"))
      {
        // The only time statistic, logged with count, min, max, mean, total and sum of squares.
        activeTime_TS = (TimeStatisticImpl)stats;
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ActiveTime Data in <" + subStatsName + ">. Type = TimeStatistic, Current Count = " + activeTime_TS.getCount() + ", Min Value = " + activeTime_TS.getMin() + ", Max Value = " + activeTime_TS.getMax() + ", Mean Value = " + activeTime_TS.getMean() + ", Total Value = " + activeTime_TS.getTotal() + ", SumOfSqr Value = " + activeTime_TS.getSumOfSquares());
      }
      else
        cmonLog.errorLog(className, "setStatistics", "", "", "Unknown Statistics - '" + name + "' in <" + subStatsName + ">, ignoring it");
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setStatistics", e);
      // Callers learn of cast or logging failures only through this false.
      return false;
    }
    
    // Also returned for unknown names, which leave all fields unchanged.
    return true;
  }

  public String getHeaders()
  {
    return headers;
  }

  public void setHeaders(String headers) 
  {
    this.headers = headers;
  }

  public String getSubComponent()
  {
    return subComponent;
  }

  public void setSubComponent(String subComponent) 
  {
    this.subComponent = subComponent;
  }
}
