/*
 * Holds the latest JDBC connection-pool statistics for one pool, one public field per statistic,
 * for other code to read directly. setStatistics is called once per incoming WSStatistic: it
 * matches the statistic's name against a fixed set, casts it to the matching concrete statistic
 * class and replaces that field. Fields not yet delivered keep zero-valued placeholders, so
 * readers never see null. headers and subComponent are plain properties that the rest of this
 * class never reads.
 */
package com.dorrerio.monitoring.websphere;

import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

import monitor.common.CmonLog;

public class JDBCPoolData 
{
	/**
	 * Passed as the first argument of every log call so that entries can be traced to this class.
	 */
	private String className = "JDBCPoolData";
	/**
	 * Used only inside log messages to say which pool a statistic came from.
	 */
	private String subStatsName;//JDBC Pool name
	private CmonLog cmonLog;
	/**
	 * Neither headers nor subComponent is set by the constructor, so both stay null until their
	 * setters are called.
	 */
	private String headers;
	private String subComponent;
	
	/**
	 * Each statistic starts as a zero-valued instance so code reading the public fields gets an
	 * object even for statistics that have not arrived yet; setStatistics later swaps the whole
	 * reference rather than updating it.
	 */
	public CountStatisticImpl createCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public CountStatisticImpl closeCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public CountStatisticImpl allocateCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public CountStatisticImpl returnCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	/**
	 * PoolSize and FreePoolSize use the bounded range type, which also carries the lower and upper
	 * bounds that setStatistics logs.
	 */
	public BoundedRangeStatisticImpl poolSize_BRS = new com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl(0);
	public BoundedRangeStatisticImpl freePoolSize_BRS = new com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl(0);
	/**
	 * Declared as RangeStatisticImpl but seeded with a BoundedRangeStatisticImpl, which the
	 * compiler accepts only as a subtype; later assignments may store either a plain or a bounded
	 * range statistic.
	 */
	public RangeStatisticImpl waitingThreadCount_RS = new com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl(0);
	public CountStatisticImpl faultCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public RangeStatisticImpl percentUsed_RS = new com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl(0);
	public RangeStatisticImpl percentMaxed_RS = new com.ibm.ws.pmi.stat.BoundedRangeStatisticImpl(0);
	/**
	 * Time statistics carry count, min, max, mean, total and sum of squares, all of which are
	 * logged when tracing.
	 */
	public TimeStatisticImpl useTime_TS = new com.ibm.ws.pmi.stat.TimeStatisticImpl(0);
	public TimeStatisticImpl waitTime_TS = new com.ibm.ws.pmi.stat.TimeStatisticImpl(0);
	public CountStatisticImpl managedConnectionCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public CountStatisticImpl connectionHandleCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public CountStatisticImpl prepStmtCacheDiscardCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	public TimeStatisticImpl JDBCTime_TS = new com.ibm.ws.pmi.stat.TimeStatisticImpl(0);
	
	/**
	 * Only the pool name and logger are taken here; every statistic field already has its
	 * placeholder from its initializer.
	 */
	public JDBCPoolData(String subStatsName, CmonLog cmonLog)
	{
		this.subStatsName = subStatsName;
		this.cmonLog = cmonLog;
	}
	
	/**
	 * Returns false only when an exception is caught, for example a type mismatch, and true both
	 * for recognised names and for unknown names, which are only logged.
	 */
	public boolean setStatistics(WSStatistic statisticType)
	{
		// This read is outside the try block, so an exception raised while fetching the name is
		// not turned into a false return.
		String statisticsName = statisticType.getName();
		
		try{
			// A null name makes this equals call throw NullPointerException, which the catch below
			// turns into false.
			if(statisticsName.equals("CreateCount"))
			{
				// The cast runs before the assignment, so a statistic whose class does not match
				// throws ClassCastException, leaves the field holding its previous object and
				// makes the method return false.
				createCount_CS = (CountStatisticImpl)statisticType;
				
				// The message is built only when the debug level is above TRACE, so no string
				// concatenation happens otherwise.
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "CreateCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+createCount_CS.getCount());
			}
			else if(statisticsName.equals("CloseCount"))
			{
				closeCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "CloseCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+closeCount_CS.getCount());
			}
			else if(statisticsName.equals("AllocateCount"))
			{
				allocateCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "","AllocateCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+allocateCount_CS.getCount());
			}
			else if(statisticsName.equals("ReturnCount"))
			{
				returnCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "ReturnCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+returnCount_CS.getCount());
			}
			else if(statisticsName.equals("PoolSize"))
			{
				// Requires a BoundedRangeStatisticImpl; a plain RangeStatisticImpl named PoolSize
				// fails the cast and the method returns false.
				poolSize_BRS = (BoundedRangeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "","PoolSize Data in <"+subStatsName+">. Type = BoundedRangeStatistic,"+
							" Current Count = "+poolSize_BRS.getCurrent()+", LowerWaterMark = "+poolSize_BRS.getLowWaterMark()+
							", HighWaterMark = "+poolSize_BRS.getHighWaterMark()+", LowerBound = "+poolSize_BRS.getLowerBound()+
							", UpperBound = "+poolSize_BRS.getUpperBound());
			}
			else if(statisticsName.equals("FreePoolSize"))
			{
				freePoolSize_BRS = (BoundedRangeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "","FreePoolSize Data in <"+subStatsName+">. Type = BoundedRangeStatistic,"+
							" Current Count = "+freePoolSize_BRS.getCurrent()+", LowerWaterMark = "+freePoolSize_BRS.getLowWaterMark()+
							", HighWaterMark = "+freePoolSize_BRS.getHighWaterMark()+", LowerBound = "+freePoolSize_BRS.getLowerBound()+
							", UpperBound = "+freePoolSize_BRS.getUpperBound());
			}
			else if(statisticsName.equals("WaitingThreadCount"))
			{
				// Accepts a plain RangeStatisticImpl or any subclass, including the bounded type
				// used as the initial value.
				waitingThreadCount_RS = (RangeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "WaitingThreadCount Data in <"+subStatsName+">. Type = RangeStatistic,"+
							" Current Count = "+waitingThreadCount_RS.getCurrent()+", LowerWaterMark = "+waitingThreadCount_RS.getLowWaterMark()+
							", HighWaterMark = "+waitingThreadCount_RS.getHighWaterMark());
			}
			else if(statisticsName.equals("FaultCount"))
			{
				faultCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "FaultCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+faultCount_CS.getCount());
			}
			else if(statisticsName.equals("PercentUsed"))
			{
				percentUsed_RS = (RangeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "PercentUsed Data in <"+subStatsName+">. Type = RangeStatistic,"+
							" Current Count = "+percentUsed_RS.getCurrent()+", LowerWaterMark = "+percentUsed_RS.getLowWaterMark()+
							", HighWaterMark = "+percentUsed_RS.getHighWaterMark());
			}
			else if(statisticsName.equals("PercentMaxed"))
			{
				percentMaxed_RS = (RangeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "PercentMaxed Data in <"+subStatsName+">. Type = RangeStatistic,"+
							" Current Count = "+percentMaxed_RS.getCurrent()+", LowerWaterMark = "+percentMaxed_RS.getLowWaterMark()+
							", HighWaterMark = "+percentMaxed_RS.getHighWaterMark());
			}
			else if(statisticsName.equals("UseTime"))
			{
				// The stored field becomes the same object that was passed in, so later changes to
				// that object show through this field.
				useTime_TS = (TimeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "UseTime Data in <"+subStatsName+">. Type = TimeStatistic,"+
							" Current Count = "+useTime_TS.getCount()+", Min Value = "+useTime_TS.getMin()+", Max Value = "+useTime_TS.getMax()+
							", Mean Value = "+useTime_TS.getMean()+", Total Value = "+useTime_TS.getTotal()+
							", SumOfSqr Value = "+useTime_TS.getSumOfSquares());
			}
			else if(statisticsName.equals("WaitTime"))
			{
				waitTime_TS = (TimeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "WaitTime Data in <"+subStatsName+">. Type = TimeStatistic,"+
							" Current Count = "+waitTime_TS.getCount()+", Min Value = "+waitTime_TS.getMin()+", Max Value = "+waitTime_TS.getMax()+
							", Mean Value = "+waitTime_TS.getMean()+", Total Value = "+waitTime_TS.getTotal()+
							", SumOfSqr Value = "+waitTime_TS.getSumOfSquares());
			}
			else if(statisticsName.equals("ManagedConnectionCount"))
			{
				managedConnectionCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "ManagedConnectionCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+managedConnectionCount_CS.getCount());
			}
			else if(statisticsName.equals("ConnectionHandleCount"))
			{
				connectionHandleCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "ConnectionHandleCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+connectionHandleCount_CS.getCount());
			}
			else if(statisticsName.equals("PrepStmtCacheDiscardCount"))
			{
				prepStmtCacheDiscardCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "PrepStmtCacheDiscardCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+prepStmtCacheDiscardCount_CS.getCount());
			}
			else if(statisticsName.equals("JDBCTime"))
			{
				JDBCTime_TS = (TimeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "JDBCTime Data in <"+subStatsName+">. Type = TimeStatistic,"+
							" Current Count = "+JDBCTime_TS.getCount()+", Min Value = "+JDBCTime_TS.getMin()+", Max Value = "+JDBCTime_TS.getMax()+
							", Mean Value = "+JDBCTime_TS.getMean()+", Total Value = "+JDBCTime_TS.getTotal()+
							", SumOfSqr Value = "+JDBCTime_TS.getSumOfSquares());
			}			
			else
			{
				// Unknown names change no field and still lead to a true return, so callers cannot
				// tell them apart from accepted statistics.
				cmonLog.errorLog(className, "setStatistics", "", "", "Unknown Statistics - '"+statisticsName+"' in <"+subStatsName+">, ignoring it");
			}
			
			// Reached after any branch, including the unknown-name branch.
			return true;
		}catch(Exception ex){
			// Any failure in the chain, such as a failed cast or a null name, ends here, leaving
			// earlier fields untouched.
			cmonLog.stackTraceLog(className, "", "", "", "Exception in setStatistics", ex);
			return false;
		}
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
