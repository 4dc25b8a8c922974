/*
 * Collects per-session statistics from SQL Server into currVecMap, keyed by a vector name built
 * from each row. setAndExecuteQuery walks each query configuration, runs its one-time queries,
 * picks one versioned query row and caches that choice in the configuration, adjusts the query for
 * the first or a later run, executes it and hands the result set to parseAndSetData.
 * parseAndSetData turns each row into an MSSqlDataModel: it reads every configured column with a
 * typed getter and falls back to the metric's alternate value on SQL NULL or a missing column. The
 * isFirstQuery flag lives as long as the reader, so it spans calls.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MSSqlSessionStatsDataReader extends MSSqlDataReader
{

	private String className = "MSSqlSessionStatsDataReader";
	/**
	 * Cleared by the first query that reaches execution in this reader's lifetime, so at most one
	 * query is ever run without its last_batch filter.
	 */
	private boolean isFirstQuery = true;
	
	
	public MSSqlSessionStatsDataReader(){
		
	}
	
	@Override
	public boolean setAndExecuteQuery() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		
		try 
		{
			// Rebuilt on every call, so vectors from the previous poll do not carry over; rows
			// stored before a failure stay in the map.
			currVecMap = new HashMap<String, MSSqlDataModel>();
			for(MSSqlQueryConfiguration queryConfig : mssqlConfig.getQueryConfig())
			{
				
				ArrayList<MSSQLVersionInfo> verionQueryInfo	= queryConfig.getVerionWiseQueryInfo();
				ArrayList<MSSQLMetricMetaData> metricMetaDataList = queryConfig.getMetricMetaDataList();
				String executingQuery = null;
				MSSQLVersionInfo versionInfo = null;
				// Captured before the scan: once an earlier call has cached an index, the loop
				// only runs the one-time and servername rows ahead of the first ordinary row and
				// then stops.
				boolean isIndexChosen = queryConfig.getQueryExecIndex() != nan;
				
				for(int index = 0; index < verionQueryInfo.size(); index++)
				{
					versionInfo = verionQueryInfo.get(index);
					// Queries are kept URL-encoded in the configuration and are decoded as UTF-8
					// before use.
					executingQuery = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");
					
					
					if(versionInfo.getExecuteOnce())
					{
						boolean status = executeQueryOnce(executingQuery, metricMetaDataList);
						// The flag is cleared even when the query fails, so a one-time query is
						// not retried on the next call.
						versionInfo.setExecuteOnce(false);
						
						if(!status)
						{
							cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
							return false;
						}
						continue;
					}
					else if(executingQuery.indexOf("servername") > -1)
					{
						// Rows mentioning servername are never chosen as the periodic query.
						continue;
					}
					else
					{
						if(isIndexChosen)
							break;
						
						// A row whose min and max are not "default" is taken only if the server
						// version falls in its range, for example 13 with min 11 and max 14.
						// Otherwise the first ordinary row is kept as the fallback for when no
						// range matches.
						if(mssqlProperty.getSqlServerVersion() != nan
								&& !versionInfo.getMinVersion().equalsIgnoreCase("default")
								&& !versionInfo.getMaxVersion().equalsIgnoreCase("default")
								&& mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfo.getMinVersion()) 
								&& mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfo.getMaxVersion()))
						{
							queryConfig.setQueryExecIndex(index);
							break;
						}
						else if(queryConfig.getQueryExecIndex() == nan)
						{
							// Only the first non-matching row sets the index; a later range match
							// still overwrites it and ends the scan.
							queryConfig.setQueryExecIndex(index);
						}
					}
				}

				// Tests the query decoded last in the scan, which is the row where it stopped or
				// the final row; if that names servername, the configuration runs nothing beyond
				// its one-time query.
				if(executingQuery.indexOf("servername") > -1)
				{
					continue;
				}
				
				if(queryConfig.getQueryExecIndex() != nan)
				{
					// The cached index is read back here, so a choice made in an earlier call is
					// reused without rescanning.
					versionInfo = verionQueryInfo.get(queryConfig.getQueryExecIndex());
					executingQuery = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");	

					// first run drops the last_batch interval filter, later runs fill in the interval
					if(isFirstQuery)
					{
						isFirstQuery = false;
						// Keeps only the text before the filter; the query must contain this exact
						// text, otherwise indexOf gives -1, substring throws and the outer catch
						// returns false.
						executingQuery = executingQuery.substring(0, executingQuery.indexOf("where sysprocess.last_batch"));
					}
					else
						executingQuery = executingQuery.replaceAll("Interval", String.valueOf(mssqlProperty.getInterval()));
						
					// On later runs every Interval token was replaced by the configured interval;
					// the result set is then read from the inherited reader field.
					executeQuery(executingQuery, null, null);

					try 
					{
						// A null reader ends the whole call with false and skips the remaining
						// configurations.
						if(reader == null)
							return false;

						if(!parseAndSetData(reader, metricMetaDataList))
							return false;
					}
					catch(Exception e) 
					{
						cmonLog.errorLog(className, "setAndExecuteQuery", "", "", 
									"Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " + e);
						return false;
					}
					finally 
					{
						// Closed after each configuration so the next query starts with nothing
						// open; the outer finally repeats the same checks.
						if(reader != null)closeResultSet();
						if(command != null)closePreparedStatement();
					}
				}
			}

			return true;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", e);
			return false;
		}
		finally
		{
			if(reader != null)closeResultSet();
			if(command != null)closePreparedStatement();
		}
	}

	
	/**
	 * Builds one MSSqlDataModel per result row and stores it in currVecMap under its vector name.
	 * Columns are read by the metadata's column ID and written under its destination ID. Returns
	 * false at the first column or vector error, leaving rows already stored in place, and true
	 * once every row has been read.
	 */
	public boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metricMetaDataList)	
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
    		cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called. metricList = " + metricMetaDataList);

		try
		{
			String encodedVal = null;
			if(reader == null)
			{
				cmonLog.debugLogAlways(className,"parseAndSetData", "", "", "Reader is null");
				return false;
			}
			
			while(reader.next())
			{
				// A fresh model per row, so values never leak from one row into the next.
				MSSqlDataModel mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
				
				for(MSSQLMetricMetaData metricMetaData : metricMetaDataList)
				{	
					try
					{
						String data = null;
						
						// A column ID of -1 means the metric has no result column and gets its
						// alternate value; a dataType matching none of the branches below stores
						// nothing for that metric.
						if(metricMetaData.getColumnID() != -1)
						{
							if(metricMetaData.getDataType().equalsIgnoreCase("boolean"))
							{
								// getBoolean returns false for SQL NULL, so a NULL bit is stored
								// as 0 rather than as the alternate value.
								boolean val = reader.getBoolean(metricMetaData.getColumnID());
								
								if(val)
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), "1");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), "0");
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("smallInt"))
							{
								data = String.valueOf(reader.getShort(metricMetaData.getColumnID()));
								
								// wasNull is needed because getShort returns 0 for NULL, and it
								// must follow the getter directly, before any other column is
								// read.
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("decimal"))
							{
								// String.valueOf of a null BigDecimal gives the text null, which
								// the wasNull check keeps out of the map.
								data = String.valueOf(reader.getBigDecimal(metricMetaData.getColumnID()));
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("guid"))
							{
								data = reader.getString(metricMetaData.getColumnID());
								if(data == null)
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								else 
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("byte"))
							{
								// There is no null check here, so a NULL column reads as 0 and is
								// stored as 0.
								mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), String.valueOf(reader.getByte(metricMetaData.getColumnID())));
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("float"))
							{
								data = String.valueOf(reader.getFloat(metricMetaData.getColumnID()));
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("int"))
							{
								data = String.valueOf(reader.getInt(metricMetaData.getColumnID()));
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("bigint"))
							{
								data = String.valueOf(reader.getLong(metricMetaData.getColumnID()));
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("double"))
							{
								data = String.valueOf(reader.getDouble(metricMetaData.getColumnID()));
								if(!reader.wasNull())
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								data = null;
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("dateTimeZone"))
							{
								// Stored in Timestamp.toString form, yyyy-mm-dd
								// hh:mm:ss.fffffffff.
								Timestamp timeInDb = reader.getTimestamp(metricMetaData.getColumnID());
									
								if(timeInDb == null)
								{
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								}
								else
								{
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), timeInDb + "");
								}
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("dateOffset"))
							{
								// Read and stored exactly as dateTimeZone is.
								Timestamp timeInDb = reader.getTimestamp(metricMetaData.getColumnID());
									
									if(timeInDb == null)
									{
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
									}
									else
									{
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), timeInDb + "");
									}
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("date"))
							{
								Timestamp timeInDb = reader.getTimestamp(metricMetaData.getColumnID());
									
									if(timeInDb == null)
									{
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
									}
									else
									{
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), timeInDb + "");
									}
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("varbinary"))
							{
								// Read as text, like guid; NULL gets the alternate value.
								data = reader.getString(metricMetaData.getColumnID());
								if(data == null)
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
								else 
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
							}
							else if(metricMetaData.getDataType().equalsIgnoreCase("String"))
							{
								// Null or empty text gets the alternate value; otherwise the
								// replacements, the size limit, the query-plan switch and the
								// encoding are applied in that order.
								data = reader.getString(metricMetaData.getColumnID());
								
								if(data != null && data.length() > 0)
								{
									if(metricMetaData.getReplaceBy().size() > 0)
									{
										ArrayList<String> replaceBy = metricMetaData.getReplaceBy();
										
										for(int idx = 0; idx < replaceBy.size(); idx++)
										{
											// Each entry is URL-decoded and split at colons with
											// empty parts kept, so a:b replaces every literal a
											// with b and a: removes a; an entry without a colon
											// throws on arr[1], and the catch below makes the
											// whole parse return false.
											String arr[] = URLDecoder.decode(replaceBy.get(idx), "UTF-8").split(":", -1);
											data = data.replace(arr[0], arr[1]);
										}
									}
									
									
									if(metricMetaData.getMaxSize() > 0)
									{
										// A positive size from the property overrides the
										// configured maximum for the query, queryPlan and sql
										// statement metrics; setMaxSize writes it into the shared
										// metadata, so it also holds for later rows and calls.
										if(metricMetaData.getDescription().equalsIgnoreCase("query") 
												&& mssqlProperty.getQuerySize() > 0)
											metricMetaData.setMaxSize(mssqlProperty.getQuerySize());
										else if(metricMetaData.getDescription().equalsIgnoreCase("queryPlan") 
													&& mssqlProperty.getQueryPlanSize() > 0)
												metricMetaData.setMaxSize(mssqlProperty.getQueryPlanSize());
										else if(metricMetaData.getDescription().equalsIgnoreCase("sql statement") 
												&& mssqlProperty.getQueryStatementSize() > 0)
												metricMetaData.setMaxSize(mssqlProperty.getQueryStatementSize());
									 
										// Example: with a maximum of 5, SELECT 1 becomes
										// SELEC....Partial Data, while an overlong queryPlan
										// becomes - instead.
										if(data.length() > metricMetaData.getMaxSize())
										{
											if(metricMetaData.getDescription().equalsIgnoreCase("queryPlan"))
												data = "-";
											else
												data = data.substring(0, metricMetaData.getMaxSize()) + "....Partial Data"; 
										}
									}
									
									// Checked after truncation, so a disabled plan is stored as -
									// whatever its length.
									if(metricMetaData.getDescription().equalsIgnoreCase("queryPlan") && !mssqlProperty.getIsQueryPlanEnable())
										data ="-";		//	query plan disabled
										
										
									if(metricMetaData.getEncodeStatus())
									{
										// URLEncoder uses form encoding, so spaces become +.
										encodedVal = URLEncoder.encode(data, "UTF-8");
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), encodedVal + "");
										encodedVal = null;
									}
									else
									{
										mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), data + "");
									}
								}
								else
									mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
							}
						}
						else
							mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
						}
					catch(Exception e)
					{
						// A failure on one column abandons the whole result set with false; rows
						// stored earlier remain in currVecMap.
						cmonLog.errorLog(className, "parseQueryOutput", "", "", "Error in parsing data  = " + e);
						return false;
					}
				}
					
				// Written after the columns so every model carries the server name.
				mssqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
				
				//build the vector name from the server name and the vector columns
				ArrayList<String> vectorNameList = mssqlConfig.getVectorNameList();
				String currVector = "";
				
				try
				{
					// Example: server S1 with vector columns holding db one and 55 gives S1,
					// db_one and 55 joined by vectorSeperater; null columns are skipped, and the
					// trailing separator is cut below.
					currVector = mssqlProperty.getServerName() + vectorSeperater;
					for(String vectorName : vectorNameList)
					{
						// Vector names are column indexes held as strings; a non-numeric one
						// throws, and the catch returns false.
						String dataName = mssqlDataModel.getDataByIndex(Integer.valueOf(vectorName));
						
						if (dataName == null) 
							continue;
						dataName = dataName.replace(" ", "_");
						currVector += (dataName + vectorSeperater);
					}
					
					// The prefix ends in a separator, so lastIndexOf always finds one, and a row
					// whose vector columns are all null keeps just the server name.
					currVector = currVector.substring(0, currVector.lastIndexOf(vectorSeperater));
					
					// A row with the same vector name as an earlier one replaces it in the map.
					if(currVector != null)
						currVecMap.put(currVector, mssqlDataModel);
					
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + currVector + ", Data - " + mssqlDataModel.dataMap);
				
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
