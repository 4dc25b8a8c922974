/*
 * Runs the configured SQL Server queries and turns each result row into a data model stored in
 * currVecMap under a vector name built from selected column values. setAndExecuteQuery walks the
 * query configurations in order. For each one, a one-time entry runs through executeQueryOnce,
 * entries mentioning servername are skipped, and the rest are matched against mssqlProperty's
 * server version by range. The chosen index stays on the configuration so later calls reuse it.
 * The chosen query is executed into the inherited reader and handed to parseAndSetData, which
 * converts each column by its configured data type. Any failure returns false and leaves the rows
 * already stored in currVecMap.
 */
package com.dorrerio.monitoring.db.mssql;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MSSqlMultiStatsDataReader extends MSSqlDataReader {
	private String className = "MSSqlMultiStatsDataReader";
	
	public boolean setAndExecuteQuery() {
		if (cmonLog.debugLevel >= CmonLog.INFO)
	      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		
		try {
			// A fresh map on every call, shared by all configurations, so when two configurations
			// give the same vector name the later one wins.
			currVecMap = new HashMap<>();
		
			for (MSSqlQueryConfiguration queryConfig : mssqlConfig.getQueryConfig()) {
		     ArrayList<MSSQLVersionInfo> verionWiseQueryInfo = queryConfig.getVerionWiseQueryInfo();
		     ArrayList<MSSQLMetricMetaData> metricMetaDataList = queryConfig.getMetricMetaDataList();
		     
		     String query = null;
		     int fallbackIndex = -1;
		     
		     for(int k = 0; k < verionWiseQueryInfo.size(); k++) {
		    	 MSSQLVersionInfo versionInfo = verionWiseQueryInfo.get(k);
		    	 query  = URLDecoder.decode(versionInfo.getQuery(), "UTF-8"); 
		    	 
		    	 // The flag is cleared after the first attempt, whether it succeeded or not, so
		    	 // the entry never runs again on this configuration, and a failed attempt ends the
		    	 // call.
		    	 if(versionInfo.getExecuteOnce()) { //this is hardcode code to check for serverName
		    		 boolean status = executeQueryOnce(query, metricMetaDataList);
		    		 versionInfo.setExecuteOnce(false);
			    	 if(!status) {
			    		 cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
			    		 return false;
			    	 } else 
			    		 if (cmonLog.debugLevel >= CmonLog.INFO)
			    			 cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Data - " + mssqlProperty.getSqlServerVersion());
			    		 
		    	 } else {
		    		 // indexOf is case-sensitive, so only lowercase servername marks an entry to
		    		 // skip.
		    		 if(query.indexOf("servername") > -1) {
		    			 continue;
		    		 } else {
		    			 // Get Query based on SQL Server version
			    		 if(queryConfig.getQueryExecIndex() != nan) {
			    			 // An index stored by an earlier call is reused as is: the loop stops
			    			 // at the first eligible entry without checking version ranges again.
			    			 break;
			    		 } else {
			    			 // Both bounds are inclusive and parsed as integers, so 14 matches min
			    			 // 13 and max 15. An entry with default for either bound never matches
			    			 // by range, and a non-numeric bound throws and ends the call with
			    			 // false.
			    			 if((mssqlProperty.getSqlServerVersion() != nan) && !versionInfo.getMinVersion().equalsIgnoreCase("default") && !versionInfo.getMaxVersion().equalsIgnoreCase("default") && (mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfo.getMinVersion())) && (mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfo.getMaxVersion()))) {
			    				 queryConfig.setQueryExecIndex(k);
			    				 break;
			    			 } else {
			    				 // Remembers the first non-servername entry, so a query is still
			    				 // chosen when no range matches.
			    				 if(fallbackIndex == -1)
			    					 fallbackIndex = k;
			    				 continue;
			    			 }
			    		 }
		    		  }
		    	 }
		     }
		     
		     // Example: entries 0 (servername), 1 (range 10-12) and 2 (range 13-15) with version
		     // 16 match nothing, so index 1 is stored. If the server version equals nan, no range
		     // matches and the first eligible entry is used.
		     if(queryConfig.getQueryExecIndex() == nan && fallbackIndex != -1)
		    	 queryConfig.setQueryExecIndex(fallbackIndex);
		     
		     // query still holds the entry where the loop stopped; if that entry mentions
		     // servername, nothing runs for this configuration, and an empty entry list leaves
		     // query null, which throws and returns false.
		     if(query.indexOf("servername") <= -1) {
		    	 if(queryConfig.getQueryExecIndex() != nan) {
		    	    // A reused index can point past the entry where the loop stopped, so the
		    	    // chosen entry is decoded again.
		    	    query = URLDecoder.decode(verionWiseQueryInfo.get(queryConfig.getQueryExecIndex()).getQuery(), "UTF-8"); 
			        try {
				     executeQuery(query, null, null);
				     
				     if(reader == null) {
				    	 return false;
				     }
				     
				     if(!parseAndSetData(reader, metricMetaDataList))
				    	 return false;
			        } catch(Exception e) {
				      // A failure here ends the whole call, so later configurations are not run.
				      cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " + e);
				      return false;
			      } finally {
			    	  // Closed after each configuration; the outer finally closes them again on
			    	  // every exit path.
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
	 * Builds one MSSqlDataModel per row, filling each metric's destination ID from its column. A
	 * column ID of -1, an unknown data type and, for most types, SQL NULL store the metric's
	 * alternate value instead. Each row model is then filed under its vector name.
	 */
	public boolean parseAndSetData(ResultSet resultset, ArrayList<MSSQLMetricMetaData> metricMetaDataList) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
		 
		MSSqlDataModel mssqlDataModel = null; 
		MSSQLMetricMetaData metricMetaData = null;
		
		String tmpData = null;
				
		try {
		  while (resultset.next()) {
			  mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
			  
			  for (MSSQLMetricMetaData metricMetadata : metricMetaDataList) {
				  metricMetaData = (MSSQLMetricMetaData) metricMetadata;
				  
				  try {
					  if (metricMetaData.getColumnID() != -1) {
						  if (metricMetaData.getDataType().equalsIgnoreCase("boolean")) {
							  // SQL NULL reads as false and is stored as 0.
							  if(resultset.getBoolean(metricMetaData.getColumnID()))
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), "1");
							  else
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), "0");
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("smallInt")) {
							  tmpData = String.valueOf(resultset.getShort(metricMetaData.getColumnID()));
							  // getShort returns 0 for SQL NULL, so wasNull is checked to store
							  // the alternate value instead; the float, int, bigint and double
							  // reads below use the same check.
							  if (resultset.wasNull())
								  tmpData = null;
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("decimal")) {
							  BigDecimal decimalValue = resultset.getBigDecimal(metricMetaData.getColumnID());
							  tmpData = decimalValue == null ? null : String.valueOf(decimalValue);
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("guid")) {
							  String guidStr = resultset.getString(metricMetaData.getColumnID());	
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), guidStr == null ? metricMetaData.getAlternateVal() : String.valueOf(resultset.getString(metricMetaData.getColumnID())));
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("byte")) {
							  // No NULL check here, so SQL NULL is stored as 0.
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), String.valueOf(resultset.getByte(metricMetaData.getColumnID())));
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("float")) {
							  tmpData = String.valueOf(resultset.getFloat(metricMetaData.getColumnID()));
							  if (resultset.wasNull())
								  tmpData = null;
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("int")) {
							  tmpData = String.valueOf(resultset.getInt(metricMetaData.getColumnID()));
							  if (resultset.wasNull())
								  tmpData = null;
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("bigint")) {
							  tmpData = String.valueOf(resultset.getLong(metricMetaData.getColumnID()));
							  if (resultset.wasNull())
								  tmpData = null;
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("double")) {
							  tmpData = String.valueOf(resultset.getDouble(metricMetaData.getColumnID()));
							  if (resultset.wasNull())
								  tmpData = null;
							  
							  if (tmpData != null) {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("dateTimeZone")) {
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), resultset.getTimestamp(metricMetaData.getColumnID()) == null ? metricMetaData.getAlternateVal() : String.valueOf(resultset.getTimestamp(metricMetaData.getColumnID())));  
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("dateOffset")) { 
							  
							  // Only for connection type 3, service_stats and the metric described
							  // as last startup time is the column parsed as text with this
							  // pattern, so it is stored in Date.toString form; text not in the
							  // pattern throws and fails the parse.
							  if((Integer.parseInt(mssqlProperty.getConnectionType()) == 3) && (mssqlProperty.getStatsType().equalsIgnoreCase("service_stats")) && (metricMetaData.getDescription().equalsIgnoreCase("last startup time"))) {
								  String dateFromSql = resultset.getString(metricMetaData.getColumnID()); 
								  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), dateFromSql == null ? metricMetaData.getAlternateVal() : String.valueOf(df.parse(dateFromSql)));
							  } else {
							      mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), resultset.getTimestamp(metricMetaData.getColumnID()) == null ? metricMetaData.getAlternateVal() : String.valueOf(resultset.getTimestamp(metricMetaData.getColumnID())));
							  }
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("date")) {
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), resultset.getTimestamp(metricMetaData.getColumnID()) == null ? metricMetaData.getAlternateVal() : String.valueOf(resultset.getTimestamp(metricMetaData.getColumnID())));
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("varbinary")) {
							  String varBinary = resultset.getString(metricMetaData.getColumnID());
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), varBinary == null ? metricMetaData.getAlternateVal() : String.valueOf(resultset.getString(metricMetaData.getColumnID())));
						  } else if (metricMetaData.getDataType().equalsIgnoreCase("String")) {
							  tmpData = resultset.getString(metricMetaData.getColumnID());
							  
							  // Text of only spaces passes this check but trims to empty, and then
							  // takes the alternate value below.
							  if (tmpData != null && tmpData.length() > 0) {
								  tmpData = tmpData.trim();
								  
								  if(metricMetaData.getReplaceBy().size()>0) {
									  ArrayList<String> strReplacePattern = metricMetaData.getReplaceBy();
									  for(int l=0; l < strReplacePattern.size(); l++) {
										    // Each pattern is URL-decoded and split on colons, so
										    // x:y replaces every x with y; a pattern with no colon
										    // has no second part and throws, failing the parse.
										    String[] replaceStr = URLDecoder.decode(strReplacePattern.get(l), "UTF-8").split(":", -1);
	                                        tmpData = tmpData.replace(replaceStr[0], replaceStr[1]);
									  }
								  }
								  if (metricMetaData.getMaxSize() > 0) {
									  // A positive querySize is written back onto the shared
									  // metadata, so the new limit persists for later rows and
									  // calls.
									  if(metricMetaData.getDescription().equalsIgnoreCase("query") && (mssqlProperty.getQuerySize() > 0))
										  metricMetaData.setMaxSize(mssqlProperty.getQuerySize());
									  
									  // Only query text is cut: with maxSize 100, a 150-character
									  // text keeps its first 100 characters plus the ....Partial
									  // Data marker.
									  if((tmpData.length() > metricMetaData.getMaxSize()) && (metricMetaData.getDescription().equalsIgnoreCase("query")))
									      tmpData = tmpData.substring(0, metricMetaData.getMaxSize()) + "....Partial Data"; 
								  }
								  if (metricMetaData.getEncodeStatus()) {
									  tmpData = URLEncoder.encode(tmpData, "UTF-8");
								  }
								  if (tmpData.equals("")) {
									  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								  } else {
									  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), tmpData);
								  }
							  } else {
								  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							  }
							  
							  tmpData = null;
						  } else {
							  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
						  }
					  } else {
						  mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
					  }
				  } catch (Exception e) {
					  // One failing metric abandons this row and every row after it.
					  cmonLog.stackTraceLog(className, "parseQueryOutput", "", "", "Error in parsing data  = ", e);
					  return false;
				  }
			  }
			  
			  mssqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
			  ArrayList<String> vectorList = mssqlConfig.getVectorNameList();
			  
			  String str = null, tmp = "";
			  
			  try {
				  // Each key is a destination ID, and values are joined in list order with spaces
				  // turned into underscores, skipping nulls. With separator S, db1 and my server
				  // give db1Smy_serverS.
				  for (String key : vectorList) {
					  str = mssqlDataModel.getDataByIndex(Integer.valueOf(key));
					  
					  if (str == null)  
						  continue; 
					  
					  str = str.replace(" ", "_");
					  tmp = tmp + str + this.vectorSeperater;
				  }
				  
				  // Drops the trailing separator; if every value was null, tmp is empty,
				  // lastIndexOf gives -1 and substring throws, failing the parse.
				  String vectorName = tmp.substring(0, tmp.lastIndexOf(this.vectorSeperater));
				  
				  // A row with an empty name is not stored, and a repeated name replaces the
				  // earlier model.
				  if (!vectorName.equals(""))
					  currVecMap.put(vectorName, mssqlDataModel);
				  
				  if (cmonLog.debugLevel >= CmonLog.DEBUG)
					  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + vectorName + ", Data - " + mssqlDataModel.dataMap);
			  } catch (Exception e) {
				  cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", e);
				  return false;
			  }
		   }
	    } catch(Exception e) {
	   	  cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", e);
	   	  return false;
	    }
		
	    return true;
	}
	
}
