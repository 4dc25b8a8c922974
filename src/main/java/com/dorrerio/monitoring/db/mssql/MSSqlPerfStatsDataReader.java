/*
 * Runs the configured performance query for the server and stores one MSSqlPerfStats sample in
 * currMSSqlMonitorPerfDataMap under the server name. Query selection matches
 * MSSqlMultiStatsDataReader. A one-time entry runs once through executeQueryOnce, servername
 * entries are skipped, and the version-matched index is kept on the configuration for later calls.
 * Any failure returns false.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MSSqlPerfStatsDataReader extends MSSqlDataReader {
	private String className = "MSSqlPerfStatsDataReader";
	
	public boolean setAndExecuteQuery() {
		if (cmonLog.debugLevel >= CmonLog.INFO)
	      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		
		try {
			// Reset on every call, and every configuration stores under the same server name, so
			// the last configuration run wins.
			currMSSqlMonitorPerfDataMap = new HashMap<>();
		
			for (MSSqlQueryConfiguration queryConfig : mssqlConfig.getQueryConfig()) {
		     ArrayList<MSSQLVersionInfo> verionWiseQueryInfo = queryConfig.getVerionWiseQueryInfo();
		     ArrayList<MSSQLMetricMetaData> metricMetaDataList = queryConfig.getMetricMetaDataList();
		     
		     String query = null;
		     // Read before the loop, so a fallback index set inside the loop does not stop it and
		     // a later matching range can still replace that index.
		     boolean isIndexChosen = queryConfig.getQueryExecIndex() != nan;
		     
		     for(int k = 0; k < verionWiseQueryInfo.size(); k++) {
		    	 MSSQLVersionInfo versionInfo = verionWiseQueryInfo.get(k);
		    	 query  = URLDecoder.decode(versionInfo.getQuery(), "UTF-8"); 
		    	 
		    	 if(versionInfo.getExecuteOnce()) {
		    		 boolean status = executeQueryOnce(query, metricMetaDataList);
		    		 versionInfo.setExecuteOnce(false);
			    	 if(!status) {
			    		 cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
			    		 return false;
			    	 } else 
			    		 if (cmonLog.debugLevel >= CmonLog.INFO)
			    			 cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Data - " + mssqlProperty.getSqlServerVersion());
			    		 
		    	 } else {
		    		 if(query.indexOf("servername") > -1) {
		    			 continue;
		    		 } else {
		    			// Get Query based on SQL Server version
			    		 if(isIndexChosen) {
			    			 break;
			    		 } else {
			    			 if((mssqlProperty.getSqlServerVersion() != nan) && !versionInfo.getMinVersion().equalsIgnoreCase("default") && !versionInfo.getMaxVersion().equalsIgnoreCase("default") && (mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfo.getMinVersion())) && (mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfo.getMaxVersion()))) {
			    				 // Example: with ranges 10-12 then 13-15 and version 14, index 0
			    				 // is first stored as the fallback and then replaced by 1 here.
			    				 queryConfig.setQueryExecIndex(k);
			    				 break;
			    			 } else {
			    				 // The first entry out of range is kept for when no later range matches.
			    				 if(queryConfig.getQueryExecIndex() == nan)
			    					 queryConfig.setQueryExecIndex(k);
			    				 continue;
			    			 }
			    		 }
		    		  }
		    	 }
		     }
		     
		     // When the loop stopped on a servername entry, nothing runs for this configuration.
		     if(query.indexOf("servername") <= -1) {
		    	 if(queryConfig.getQueryExecIndex() != nan) {
		    	    // Decoded again because the stored entry can differ from the one where the
		    	    // loop stopped.
		    	    query = URLDecoder.decode(verionWiseQueryInfo.get(queryConfig.getQueryExecIndex()).getQuery(), "UTF-8"); 
			        try {
				     executeQuery(query, null, null);
				     
				     if(reader == null) {
				    	 return false;
				     }
				     
				     if(!parseAndSetData(reader, metricMetaDataList))
				    	 return false;
			        } catch(Exception e) {
				      cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " + e);
				      return false;
			      } finally {
			    	  if(reader != null)
				    	 closeResultSet();
					  
					  if(command != null)
				    	 closePreparedStatement();
			      }
			 }
		  }
		}
	  } catch(Exception e) {
		cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", e);
		return false;
	  } finally {
		
		  if(reader != null)
			  closeResultSet();
		  
		  if(command != null)
			  closePreparedStatement();
	  }
		
	  return true;
	}
	
	/**
	 * Reads columns by position: 1 is the execution count, 2 the CPU time and 3 the elapsed time.
	 * Each row overwrites the values before it, so only the last row counts, and with no rows a
	 * zero sample is still stored.
	 */
	private boolean parseAndSetData(ResultSet resultset, ArrayList<MSSQLMetricMetaData> metricMetaDataList) {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
			  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
			 
			MSSqlPerfStats mssqlPerfStats = new MSSqlPerfStats(mssqlProperty.getInterval());
			
		  while (resultset.next()) {
			  mssqlPerfStats.setTotExec(resultset.getLong(1));
			  mssqlPerfStats.setTotCpuTime(resultset.getLong(2));
			  mssqlPerfStats.setTotalElapsedTime(resultset.getLong(3));
		  }
		  
		  currMSSqlMonitorPerfDataMap.put(mssqlProperty.getServerName(), mssqlPerfStats);
		  
		  if (cmonLog.debugLevel >= CmonLog.DEBUG)
			  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "PerfStats Data = " + mssqlPerfStats.toString());
		  
		  return true;
	   } catch(Exception e) {  	
	   	cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing result set data, Exception - ", e);
	   	return false;
	   }
	}
}
