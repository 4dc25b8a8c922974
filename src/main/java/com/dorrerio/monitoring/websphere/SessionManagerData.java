/*
 * Holds the latest session statistics for one named sub-statistics group, with one public field
 * per statistic name it knows. A caller passes each WSStatistic to setStatistics, which matches
 * its name against fixed strings, casts it to the matching implementation type and stores that
 * object in the field. It then logs the values when the CmonLog debug level allows. Other code
 * reads the public fields directly, while headers and subComponent are separate strings kept for
 * callers.
 */
package com.dorrerio.monitoring.websphere;

import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.ws.pmi.stat.AverageStatisticImpl;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

import monitor.common.CmonLog;

public class SessionManagerData
{ 
  // CountStatistics
  public CountStatisticImpl createCount_CS = new CountStatisticImpl(0);
  /**
   * Each statistic field starts as a placeholder built with 0, so readers get a non-null object
   * before the first matching setStatistics call. setStatistics then replaces the reference with
   * the object it was given.
   */
  public CountStatisticImpl invalidateCount_CS = new CountStatisticImpl(0);
  public CountStatisticImpl noRoomForNewSessionCount_CS = new CountStatisticImpl(0);
  public CountStatisticImpl cacheDiscardCount_CS = new CountStatisticImpl(0);
  public CountStatisticImpl timeOutInvalidationCount_CS = new CountStatisticImpl(0);
  public CountStatisticImpl activateNonExistSessionCount_CS = new CountStatisticImpl(0);
  /**
   * Filled from the statistic named "AffinityBreakCount".
   */
  public CountStatisticImpl affinityBreadCount_CS = new CountStatisticImpl(0);

  // RangeStatistics
  public RangeStatisticImpl activeCount_RS = new RangeStatisticImpl(0);
  /**
   * The range fields are logged with their current value and their low and high water marks.
   */
  public RangeStatisticImpl liveCount_RS = new RangeStatisticImpl(0);

  // TimeStatistics
  public TimeStatisticImpl lifeTime_TS = new TimeStatisticImpl(0);
  /**
   * The time fields are logged with count, min, max, mean, total and sum of squares.
   */
  public TimeStatisticImpl externalReadTime_TS = new TimeStatisticImpl(0);
  public TimeStatisticImpl timeSinceLastActivated_TS = new TimeStatisticImpl(0);

  // AverageStatistics
  public AverageStatisticImpl externalReadSize_TS = new AverageStatisticImpl(0);
  /**
   * externalReadSize_TS above is also an AverageStatisticImpl, despite its suffix, and is filled
   * from "ExternalReadSize".
   */
  public AverageStatisticImpl externalWriteTime_AS = new AverageStatisticImpl(0);
  public AverageStatisticImpl externalWriteSize_AS = new AverageStatisticImpl(0);
  public AverageStatisticImpl sessionObjectSize_AS = new AverageStatisticImpl(0);

  /**
   * Used only inside log messages, to tell one group's entries from another's.
   */
  private String subStatsName;
  /**
   * Must be non-null, because every path through setStatistics dereferences it, including the
   * catch block.
   */
  private CmonLog cmonLog;
  /**
   * Passed as the source tag in every log call from this class.
   */
  private String className = "SessionManagerData";
  
  /**
   * Neither headers nor subComponent is read or written by setStatistics, and both stay null until
   * their setters are called.
   */
  private String headers;
  private String subComponent;

  /**
   * Neither argument is checked here.
   */
  public SessionManagerData(String subStatsName, CmonLog cmonLog)
  {
    this.subStatsName = subStatsName;
    this.cmonLog = cmonLog;
  }

  /**
   * Dispatches on the exact, case-sensitive statistic name and returns true after storing it. It
   * also returns true for an unknown name, which is logged as an error and leaves every field
   * unchanged. It returns false if anything inside the try throws, for example a
   * ClassCastException when the runtime type does not match the branch.
   */
  public boolean setStatistics(WSStatistic stats)
  {
    // Read before the try block, so a null stats argument throws a NullPointerException out of
    // this method instead of returning false. A null name is different: it fails on equals inside
    // the try and returns false.
    String name = stats.getName();

    try
    {
      // The names are distinct, so at most one branch runs per call, and the first match wins.
      if (name.equals("CreateCount")) // CountStatistic
      {
        // The cast happens before the assignment, so a failed cast leaves the previous object in
        // the field.
        createCount_CS = (CountStatisticImpl)(stats);
       
        // The message and its getter calls are built only when debugLevel is above TRACE.
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "CreateCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + createCount_CS.getCount());
      }
      else if (name.equals("InvalidateCount")) // CountStatistic
      {
        invalidateCount_CS = (CountStatisticImpl)(stats);
      
        if (cmonLog.debugLevel >cmonLog. TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "InvalidateCountt Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + invalidateCount_CS.getCount());
      }
      else if (name.equals("NoRoomForNewSessionCount")) // CountStatistic
      {
        noRoomForNewSessionCount_CS = (CountStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "NoRoomForNewSessionCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + noRoomForNewSessionCount_CS.getCount());
      }
      else if (name.equals("CacheDiscardCount")) // CountStatistic
      {
        cacheDiscardCount_CS = (CountStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "CacheDiscardCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + cacheDiscardCount_CS.getCount());
      }
      else if (name.equals("TimeoutInvalidationCount")) // CountStatistic
      {
        timeOutInvalidationCount_CS = (CountStatisticImpl)(stats);
       
        // Unlike the other branches, this one logs when debugLevel is at least INFO.
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "setStatistics", "", "", "TimeOutInvalidationCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + timeOutInvalidationCount_CS.getCount());
      }
      else if (name.equals("ActivateNonExistSessionCount")) // CountStatistic
      {
        activateNonExistSessionCount_CS = (CountStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ActivateNonExistSessionCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + activateNonExistSessionCount_CS.getCount());
      }
      else if (name.equals("AffinityBreakCount")) // CountStatistic
      {
        // The incoming name is "AffinityBreakCount", but the target field is
        // affinityBreadCount_CS.
        affinityBreadCount_CS = (CountStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "AffinityBreadCount Data in <" + subStatsName + ">. Type = CountStatistic, Count = " + affinityBreadCount_CS.getCount());
      }
      else if (name.equals("LiveCount")) // RangeStatistic
      {
        // LiveCount and ActiveCount both need a RangeStatisticImpl at runtime.
        liveCount_RS = (RangeStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "LiveCount Data in <" + subStatsName + ">. Type = RangeStatistic, Current Count = " + liveCount_RS.getCurrent() + ", LowerWaterMark = " + liveCount_RS.getLowWaterMark() + ", HighWaterMark = " + liveCount_RS.getHighWaterMark());
      }
      else if (name.equals("ActiveCount")) // RangeStatistic
      {
        activeCount_RS = (RangeStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ActiveCount Data in <" + subStatsName + ">. Type = RangeStatistic, Current Count = " + activeCount_RS.getCurrent() + ", LowerWaterMark = " + activeCount_RS.getLowWaterMark() + ", HighWaterMark = " + activeCount_RS.getHighWaterMark());
      }
      else if (name.equals("LifeTime")) // TimeStatistic
      {
        // LifeTime and the other time branches need a TimeStatisticImpl.
        lifeTime_TS = (TimeStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "LifeTime Data in <" + subStatsName + ">. Type = TimeStatistic, Current Count = " + lifeTime_TS.getCount() + ", Min Value = " + lifeTime_TS.getMin() + ", Max Value = " + lifeTime_TS.getMax() + ", Mean Value = " + lifeTime_TS.getMean() + ", Total Value = " + lifeTime_TS.getTotal() + ", SumOfSqr Value = " + lifeTime_TS.getSumOfSquares());
      }
      else if (name.equals("ExternalReadTime")) // TimeStatistic
      {
        externalReadTime_TS = (TimeStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ExternalReadTime Data in <" + subStatsName + ">. Type = TimeStatistic, Current Count = " + externalReadTime_TS.getCount() + ", Min Value = " + externalReadTime_TS.getMin() + ", Max Value = " + externalReadTime_TS.getMax() + ", Mean Value = " + externalReadTime_TS.getMean() + ", Total Value = " + externalReadTime_TS.getTotal() + ", SumOfSqr Value = " + externalReadTime_TS.getSumOfSquares());
      }
      else if (name.equals("ExternalReadSize")) // AverageStatistic
      {
        // Stored as an AverageStatisticImpl; its log line reports the same six values as the time
        // statistics.
        externalReadSize_TS = (AverageStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ExternalReadSize Data in <" + subStatsName + ">. Type = TimeStatistic, Current Count = " + externalReadSize_TS.getCount() + ", Min Value = " + externalReadSize_TS.getMin() + ", Max Value = " + externalReadSize_TS.getMax() + ", Mean Value = " + externalReadSize_TS.getMean() + ", Total Value = " + externalReadSize_TS.getTotal() + ", SumOfSqr Value = " + externalReadSize_TS.getSumOfSquares());
      }
      else if (name.equals("TimeSinceLastActivated")) // TimeStatistic
      {
        timeSinceLastActivated_TS = (TimeStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "TimeSinceLastActivated Data in <" + subStatsName + ">. Type = TimeStatistic, Current Count = " + timeSinceLastActivated_TS.getCount() + ", Min Value = " + timeSinceLastActivated_TS.getMin() + ", Max Value = " + timeSinceLastActivated_TS.getMax() + ", Mean Value = " + timeSinceLastActivated_TS.getMean() + ", Total Value = " + timeSinceLastActivated_TS.getTotal() + ", SumOfSqr Value = " + timeSinceLastActivated_TS.getSumOfSquares());
      }
      else if (name.equals("ExternalWriteTime")) // AverageStatistic
      {
        // ExternalWriteTime is cast to AverageStatisticImpl, not TimeStatisticImpl.
        externalWriteTime_AS = (AverageStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ExternalWriteTime Data in <" + subStatsName + ">. Type = AverageStatistic, Current Count = " + externalWriteTime_AS.getCount() + ", Min Value = " + externalWriteTime_AS.getMin() + ", Max Value = " + externalWriteTime_AS.getMax() + ", Mean Value = " + externalWriteTime_AS.getMean() + ", Total Value = " + externalWriteTime_AS.getTotal() + ", SumOfSqr Value = " + externalWriteTime_AS.getSumOfSquares());
      }
      else if (name.equals("ExternalWriteSize")) // AverageStatistic
      {
        externalWriteSize_AS = (AverageStatisticImpl)(stats);
       
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "ExternalWriteSize Data in <" + subStatsName + ">. Type = AverageStatistic, Current Count = " + externalWriteSize_AS.getCount() + ", Min Value = " + externalWriteSize_AS.getMin() + ", Max Value = " + externalWriteSize_AS.getMax() + ", Mean Value = " + externalWriteSize_AS.getMean() + ", Total Value = " + externalWriteSize_AS.getTotal() + ", SumOfSqr Value = " + externalWriteSize_AS.getSumOfSquares());
      }
      else if (name.equals("SessionObjectSize")) // AverageStatistic
      {
        sessionObjectSize_AS = (AverageStatisticImpl)(stats);
      
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "setStatistics", "", "", "SessionObjectSize Data in <" + subStatsName + ">. Type = AverageStatistic, Current Count = " + sessionObjectSize_AS.getCount() + ", Min Value = " + sessionObjectSize_AS.getMin() + ", Max Value = " + sessionObjectSize_AS.getMax() + ", Mean Value = " + sessionObjectSize_AS.getMean() + ", Total Value = " + sessionObjectSize_AS.getTotal() + ", SumOfSqr Value = " + sessionObjectSize_AS.getSumOfSquares());
      }
      else
        cmonLog.errorLog(className, "setStatistics", "", "", "Unknown Statistics - '" + name + "' in <" + subStatsName + ">, ignoring it");
    }
    catch(Exception e)
    {
      // Logs the stack trace with an empty method name, then signals failure through the return
      // value.
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setStatistics", e);
      return false;
    }

    // Reached both after a stored statistic and after an ignored unknown name.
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
