/*
 * Collects table space figures for each database into currVecMap. setAndExecuteQuery picks one
 * versioned query per configuration and caches that choice in the configuration. It then runs the
 * query once for each name in the property's database list, putting the name in place of the
 * $(databaseName) token, and passes each result set to parseAndSetData. Every database feeds the
 * same map, which is reset only at the start of each call.
 */
package com.dorrerio.monitoring.db.mssql;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MSSqlTableSpaceDataReader extends MSSqlDataReader
{
	private String className = "MSSqlTableSpaceDataReader";
	
	public MSSqlTableSpaceDataReader()
	{
		
	}
	
	@Override
	public boolean setAndExecuteQuery()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		
		try
		{
			currVecMap = new HashMap<String, MSSqlDataModel>();
			
			for(MSSqlQueryConfiguration queryConfig : mssqlConfig.getQueryConfig())
			{
				ArrayList<MSSQLVersionInfo> verionQueryInfo	= queryConfig.getVerionWiseQueryInfo();
				ArrayList<MSSQLMetricMetaData> metricMetaDataList = queryConfig.getMetricMetaDataList();
				String executingQuery = null;
				MSSQLVersionInfo versionInfo = null;
				// Cached from an earlier call, it makes the scan stop at the first ordinary row
				// after the one-time and skipped rows.
				boolean indexPreset = queryConfig.getQueryExecIndex() != nan;
				
				for(int index = 0; index < verionQueryInfo.size(); index++)
				{
					versionInfo = verionQueryInfo.get(index);
					executingQuery = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");
					
					if(versionInfo.getExecuteOnce())
					{
						boolean status = executeQueryOnce(executingQuery, metricMetaDataList);
						versionInfo.setExecuteOnce(false);
						
						// A failed one-time query ends the call with false and logs nothing here;
						// its flag is already cleared, so it is not retried.
						if(!status)
							return false;
						
						continue;
					}
					else if((executingQuery.indexOf("servername") > -1) || (executingQuery.indexOf("select name from sys.databases") > -1))
					{
						// Queries that fetch the server name or list the databases are never
						// chosen as the periodic query.
						continue;
					}
					else
					{
						if(indexPreset)
							break;
						
						if(mssqlProperty.getSqlServerVersion() != nan
								&& !versionInfo.getMinVersion().equalsIgnoreCase("default")
								&& !versionInfo.getMaxVersion().equalsIgnoreCase("default")
								&& mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfo.getMinVersion()) 
								&& mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfo.getMaxVersion()))
						{
							// Range matching works as in the session reader: the first row whose
							// numeric min and max bracket the server version wins, and otherwise
							// the first ordinary row is kept.
							queryConfig.setQueryExecIndex(index);
							break;
						}
						else
						{
							if(queryConfig.getQueryExecIndex() == nan)
								queryConfig.setQueryExecIndex(index);
						}
					}
				}
				
				
				// Tests the query decoded last in the scan; a configuration whose scan ended on
				// such a query runs nothing further.
				if((executingQuery.indexOf("servername") > -1) || (executingQuery.indexOf("select name from sys.databases") > -1))
				{
					continue;
				}
				
				if(queryConfig.getQueryExecIndex() != nan)
				{
					versionInfo = verionQueryInfo.get(queryConfig.getQueryExecIndex());
					executingQuery = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");
					
					
					for(String databaseName : mssqlProperty.getDatabaseList())
					{
						if(databaseName == null)
							continue;
						
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Database Name = " + databaseName);
						
						// String.replace is literal, so the $ and parentheses in the token need no
						// escaping; every occurrence is replaced.
						String query = executingQuery.replace("$(databaseName)", databaseName);
						try
						{
							executeQuery(query, null, null);
						}
						catch(Exception e)
						{
							// A failed execution only skips this database; the remaining databases
							// still run.
							cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing the query - " + e);
							continue;
						}
						
						try 
						{
							if(reader == null)
								continue;

							// The boolean result is ignored, so a parse failure on one database
							// does not stop the others.
							parseAndSetData(reader, metricMetaDataList);
						}
						catch(Exception e) 
						{
							cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " +e);
							return false;
						}
						finally 
						{
							// Closed per database so each execution starts with nothing open.
							if(reader != null)closeResultSet();
							if(command != null)closePreparedStatement();
						}
					}
				}

			}
			return true;
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - " + e);
			return false;
		}
		finally
		{
			if(reader != null)closeResultSet();
			if(command != null)closePreparedStatement();
		}
	}
	
	/**
	 * Stores one model per row under a vector built only from the vector columns. It does not
	 * check for a null reader, which the caller does first. Every type except decimal is read as
	 * text.
	 */
	public boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metricMetaDataList)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
		
		try
		{
			while(reader.next())
			{
				MSSqlDataModel mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
				
				for(MSSQLMetricMetaData metricMetaData : metricMetaDataList)
				{	
					try
					{
						String data = null;
						if(metricMetaData.getColumnID() == -1)
						{
							mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							continue;
						}
						
						if(metricMetaData.getDataType().equalsIgnoreCase("decimal"))
						{
							BigDecimal decValue = reader.getBigDecimal(metricMetaData.getColumnID());
							// getBigDecimal returns null for SQL NULL, so no wasNull check is
							// needed.
							data = (decValue != null) ? String.valueOf(decValue) : null;
							if(data != null)
								mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
							else
								mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							data = null;
						}
						else
						{
							data = reader.getString(metricMetaData.getColumnID());
							
							// Empty text is treated like NULL and gets the alternate value.
							if(data == null || data.length() <=  0)
								mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							else 
								mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
						}
					}
					catch(Exception e)
					{
						cmonLog.errorLog(className, "parseQueryOutput", "", "", "Error in parsing data  = " + e.toString());
						return false;
					}
				}

				mssqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());

				//build the vector name from the vector columns
				ArrayList<String> vectorNameList = mssqlConfig.getVectorNameList();
				String currVector = "";
				
				try
				{
					// There is no server-name prefix, and null or empty values are skipped; for
					// example, columns holding tempdb and PRIMARY give tempdb, vectorSeperater,
					// PRIMARY.
					for(String vectorName : vectorNameList)
					{
						String dataName = mssqlDataModel.getDataByIndex(Integer.valueOf(vectorName));
						
						if(dataName == null || dataName.equals("")) 
							continue;
						
						dataName = dataName.replace(" ", "_");
						currVector += (dataName + vectorSeperater);
					}
					
					// A row whose vector columns are all empty is dropped and never stored.
					if(currVector.length() == 0)
						continue;
					
					currVector = currVector.substring(0, currVector.lastIndexOf(vectorSeperater));
					
					// Rows from different databases share this map, so a repeated vector keeps
					// only the last row.
					if(currVector != null)
						currVecMap.put(currVector, mssqlDataModel);
					
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + currVector + ", Data = " + mssqlDataModel.dataMap);

				}
				catch(Exception e)
				{
					cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", e);
					return false;
				}
			}

			return true;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", e);
			return false;
		}
	}
}
