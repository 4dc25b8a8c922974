/*
 * Holds the latest request, concurrency, response-time and error statistics for one servlet in
 * public fields that other code reads directly. setStatistics receives each WSStatistic, matches
 * its fully qualified name and casts it into the matching field, while zero-valued placeholders
 * cover statistics not yet delivered. headers and subComponent are plain properties not read
 * elsewhere in this class.
 */
package com.dorrerio.monitoring.websphere;

import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.ws.pmi.stat.CountStatisticImpl;
import com.ibm.ws.pmi.stat.RangeStatisticImpl;
import com.ibm.ws.pmi.stat.TimeStatisticImpl;

import monitor.common.CmonLog;

public class ServletSessionData 
{
	private String className = "ServletSessionData";
	private String subStatsName;//Servlet name
	private CmonLog cmonLog;
	private String headers;
	private String subComponent;
	
	public CountStatisticImpl requestCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	/**
	 * Seeded with a plain RangeStatisticImpl, so the field holds the unbounded range type until a
	 * delivered statistic replaces it.
	 */
	public RangeStatisticImpl concurrentRequests_RS = new com.ibm.ws.pmi.stat.RangeStatisticImpl(0);
	public TimeStatisticImpl serviceTime_TS = new com.ibm.ws.pmi.stat.TimeStatisticImpl(0);
	public CountStatisticImpl errorCount_CS = new com.ibm.ws.pmi.stat.CountStatisticImpl(0);
	
	public ServletSessionData(String subStatsName, CmonLog cmonLog)
	{
		this.subStatsName = subStatsName;
		this.cmonLog = cmonLog;
	}
	
	/**
	 * Returns false for a null name or a caught exception, and true otherwise, including for
	 * unrecognised names.
	 */
	public boolean setStatistics( WSStatistic statisticType)
	{
		String statisticsName = statisticType.getName();
		
		// A null name is rejected here before any logging or matching, so it never reaches the
		// catch block.
		if(statisticsName == null)
		{
			return false;
		}
				
		// Entry trace records both name and description of every statistic received, before
		// matching.
		if(cmonLog.debugLevel > cmonLog.TRACE)
			cmonLog.debugLog(className, "setStatistics", "", "", "Method Called. nameOfStatistics = "+statisticsName+
					", discription of Statistics = "+statisticType.getDescription());		
		try{
			// Names must match the full dotted form exactly; for example a statistic named just
			// "totalRequests" falls through to the unknown branch.
			if(statisticsName.equals("webAppModule.servlets.totalRequests"))
			{
				requestCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "Request Count Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+requestCount_CS.getCount());
			}
			else if(statisticsName.equals("webAppModule.servlets.concurrentRequests"))
			{
				// A TimeStatistic or CountStatistic arriving under this name fails the cast and
				// makes the method return false.
				concurrentRequests_RS = (RangeStatisticImpl) statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "Concurrent Requests Data in <"+subStatsName+">. Type = RangeStatistic,"+
							" Current Count = "+concurrentRequests_RS.getCurrent()+", LowerWaterMark = "+
							concurrentRequests_RS.getLowWaterMark()+", HighWaterMark = "+concurrentRequests_RS.getHighWaterMark());
			}
			else if(statisticsName.equals("webAppModule.servlets.responseTime"))
			{
				serviceTime_TS = (TimeStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "ServiceTime Data in <"+subStatsName+">. Type = TimeStatistic,"+
							" Current Count = "+serviceTime_TS.getCount()+", Min Value = "+serviceTime_TS.getMin()+", Max Value = "+serviceTime_TS.getMax()+
							", Mean Value = "+serviceTime_TS.getMean()+", Total Value = "+serviceTime_TS.getTotal()+
							", SumOfSqr Value = "+serviceTime_TS.getSumOfSquares());
			}
			else if(statisticsName.equals("webAppModule.servlets.numErrors"))
			{
				errorCount_CS = (CountStatisticImpl)statisticType;
				
				if(cmonLog.debugLevel > cmonLog.TRACE)
					cmonLog.debugLog(className, "setStatistics", "", "", "ErrorCount Data in <"+subStatsName+">. Type = CountStatistic,"+
							" Count = "+errorCount_CS.getCount());
			}
			else
			{
				// Unknown names are logged as errors but leave all fields unchanged and still
				// return true.
				cmonLog.errorLog(className, "setStatistics", "", "", "Unknown Statistics - '"+statisticsName+"' in <"+subStatsName+">, ignoring it");
			}	
	
			return true;
		}catch(Exception ex){
			// Failed casts end here, so the affected field keeps its previous object.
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
