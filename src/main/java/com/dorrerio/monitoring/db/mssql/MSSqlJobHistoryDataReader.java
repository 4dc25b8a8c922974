/*
 * Runs the configured job-history queries against SQL Server and turns each result row into a data
 * model keyed by a vector name. setAndExecuteQuery walks every query configuration. An
 * execute-once query runs a single time through executeQueryOnce. One version-specific query is
 * picked by server version on the first call and reused through its stored index afterwards. The
 * chosen query receives the collection interval, and its result set goes to parseAndSetData. That
 * method converts each column by its metadata and stores the row in currVecMap, which is rebuilt
 * on each call and shared by all configurations.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

@SuppressWarnings("rawtypes")
class MSSqlJobHistoryDataReader extends MSSqlDataReader {
	private String className = "MSSqlJobHistoryDataReader";
	
	/**
	 * Returns false as soon as any configuration fails, whether in the server-name query, version
	 * parsing, execution or row parsing, and returns true once every configuration has run.
	 * Configurations already processed in the same call keep their rows in currVecMap even when a
	 * later one fails.
	 */
	@SuppressWarnings("unchecked")
	public boolean setAndExecuteQuery() {
		
		if (cmonLog.debugLevel >=  CmonLog.INFO)
			cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		
		String queryStr = "";
		
		try {
			ArrayList verionWiseQueryInfo = null;
			ArrayList metricMetaDataList = null;
			// A fresh map is made on each call, so vectors hold only rows from this collection;
			// rows from different configurations that form the same vector name replace one
			// another.
			currVecMap = new HashMap();
			MSSQLVersionInfo versionInfoObj;
			for (MSSqlQueryConfiguration queryConfObj : mssqlConfig.getQueryConfig()) {
				verionWiseQueryInfo = queryConfObj.getVerionWiseQueryInfo();
				metricMetaDataList = queryConfObj.getMetricMetaDataList();
				queryStr = "";
				// Read before the scan: once an earlier call has stored an index, the scan stops
				// at the first query without "servername" and the stored index is used instead.
				boolean isIndexChosen = queryConfObj.getQueryExecIndex() != nan;
				for (int i = 0; i < verionWiseQueryInfo.size(); i++) {
					versionInfoObj = (MSSQLVersionInfo) verionWiseQueryInfo.get(i);
					queryStr =  URLDecoder.decode(versionInfoObj.getQuery(),"UTF-8");
					// an execute-once query fetches the server name, which is required
					// to map the data against the machine
					if(versionInfoObj.getExecuteOnce()){
						boolean flag = executeQueryOnce(queryStr, metricMetaDataList);
						// Cleared before the result is checked, so this query does not run again
						// on later calls, whatever its outcome.
						versionInfoObj.setExecuteOnce(false);
						if (!flag) {
				    		cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
				    		return false;
				    	}
					} else if (queryStr.indexOf("servername") == -1) {
						if (isIndexChosen) {
							break; // this is not first time so break from loop as index will be selected respective to first time
						} else {
							// With entries [A default, B 13 to 15] and version 14, A is first
							// stored as the fallback index, then B overrides it and stops the
							// scan; with version 10 the index stays on A. An unknown version (nan)
							// skips range matching and keeps the first eligible query.
							if (mssqlProperty.getSqlServerVersion() != nan) {
								// Entries whose min or max is "default" never match a range. The
								// bounds are inclusive and parsed with Integer.valueOf, so a
								// non-numeric bound ends the call with false through the outer
								// catch.
								if(!versionInfoObj.getMinVersion().equalsIgnoreCase("default") && !versionInfoObj.getMaxVersion().equalsIgnoreCase("default")){
									if(mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfoObj.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfoObj.getMaxVersion())){
										queryConfObj.setQueryExecIndex(i);
										break;	
									}
								}
							}
							// no matching version range, fall back to the first such query
							if (queryConfObj.getQueryExecIndex() == nan)
								queryConfObj.setQueryExecIndex(i);
						}
					}
				}

				// Skipped when the last query visited contains "servername", for example a
				// configuration holding only the server-name query, or when no index was chosen.
				// The query is decoded again from the stored index because queryStr holds
				// whichever entry the scan stopped on.
				if(queryStr.indexOf("servername") == -1 && queryConfObj.getQueryExecIndex() != nan) {
					queryStr = URLDecoder.decode(((MSSQLVersionInfo) verionWiseQueryInfo.get(queryConfObj.getQueryExecIndex())).getQuery(),"UTF-8");
					try {
						// For plan and deadlock stats the interval value is written into the query
						// text in place of "Interval" and "@interval", and the query runs with no
						// parameter. replaceAll is case-sensitive, so the first replacement leaves
						// "@interval" intact for the second.
						if ((mssqlProperty.getStatsType().equalsIgnoreCase("actual_plan") || 
								mssqlProperty.getStatsType().equalsIgnoreCase("actual_plan_v2") || 
								mssqlProperty.getStatsType().equalsIgnoreCase("deadlock_stats") || 
								mssqlProperty.getStatsType().equalsIgnoreCase("deadlock_stats_v2"))) {

							queryStr = queryStr.replaceAll("Interval", String.valueOf(mssqlProperty.getInterval()));
							queryStr = queryStr.replaceAll("@interval", String.valueOf(mssqlProperty.getInterval()));
							executeQuery(queryStr, null, null);				
						}else {
							// Other stats types get a "?" placeholder instead, and the value is
							// passed to executeQuery typed as long. A positive delay widens the
							// window, so an interval of 300 plus a delay of 60 gives 360; a zero
							// or negative delay is ignored.
							queryStr = queryStr.replace("$(interval)", "?");
							String attrType = "long";				
							long intervalVal = mssqlProperty.getInterval();
							if(mssqlProperty.getDelayInterval() > 0) {
								intervalVal = intervalVal + mssqlProperty.getDelayInterval();
							}
							executeQuery(queryStr, attrType, intervalVal);	
						}					
						
						// A null reader after executeQuery counts as a failure for the whole call.
						if (reader == null)
							return false;					
						if (!parseAndSetData(reader, metricMetaDataList))
							return false;
					} catch (Exception e) {		
						cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "]"+ ", Exception - " + e);						
						return false;
					} finally {
						// Closed after each configuration, before the next query runs; the outer
						// finally covers exits that leave before this block is reached.
						if (reader != null)
							closeResultSet();
						if (command != null)
							closePreparedStatement();
					}
					

				} // end if
			} // end for
			
		} catch(Exception e) {
			cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", e);			
			return false;
		} finally {
			if (reader != null)
				closeResultSet();
			if (command != null)
				closePreparedStatement();
		}
		
		return true;
	}
	
	/**
	 * This method is used to parse output records and set them in dataMap, store
	 * data in currVecMap.
	 * 
	 * @param reader
	 * @param metaDataList
	 */
	@SuppressWarnings("unchecked")
  public boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metaDataList) {
		
		if (cmonLog.debugLevel >=  CmonLog.INFO)
			cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
		
		// Each row gets a new MSSqlDataModel, filled by destination ID from the metadata list and
		// then with the server name, and is stored under a vector name built from the configured
		// IDs. Any conversion or vector error logs and returns false at once, leaving the rows
		// already stored in currVecMap.
		String currVector;
		String tempVectName = "";
		
		try {
			while (reader.next()) {
				MSSqlDataModel dataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metaDataList, serverMetricList, cmonLog);
				MSSQLMetricMetaData dataObj;
				for (Iterator i = metaDataList.iterator(); i.hasNext(); dataObj = null) {
					try {
						dataObj = (MSSQLMetricMetaData) i.next();
						// A column ID of -1 means the metric is not read from the result set and
						// always takes its alternate value.
						if (dataObj.getColumnID() != -1) {
							// getBoolean yields false for SQL NULL, so a NULL boolean is stored as
							// "0", not as the alternate value.
							if (dataObj.getDataType().equalsIgnoreCase("boolean")) {
								if (reader.getBoolean(dataObj.getColumnID()))
									dataModel.setDataMap(dataObj.getDesinationID(), "1");
								else
									dataModel.setDataMap(dataObj.getDesinationID(), "0");
								continue;
							}
							// For numeric types, SQL NULL is stored as the alternate value.
							if (dataObj.getDataType().equalsIgnoreCase("smallInt")) {
								String tempValue = String.valueOf(reader.getShort(dataObj.getColumnID()));
								if (!reader.wasNull())
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("decimal")) {
								String tempValue = reader.getBigDecimal(dataObj.getColumnID()) == null ? null : String.valueOf(reader.getBigDecimal(dataObj.getColumnID()));
								if (tempValue != null)
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("guid")) {
								dataModel.setDataMap(dataObj.getDesinationID(), reader.getString(dataObj.getColumnID()) == null ? dataObj.getAlternateVal() : String.valueOf(reader.getString(dataObj.getColumnID())));
								continue;
							}
							// There is no wasNull check here: getByte returns 0 for SQL NULL, so
							// NULL is stored as "0".
							if (dataObj.getDataType().equalsIgnoreCase("byte")) {
								dataModel.setDataMap(dataObj.getDesinationID(), String.valueOf(reader.getByte(dataObj.getColumnID())));
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("float")) {
								String tempValue = String.valueOf(reader.getFloat(dataObj.getColumnID()));
								if (!reader.wasNull())
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("int")) {
								String tempValue = String.valueOf(reader.getInt(dataObj.getColumnID()));
								if (!reader.wasNull())
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("bigint")) {
								String tempValue = String.valueOf(reader.getLong(dataObj.getColumnID()));
								if (!reader.wasNull())
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("double")) {
								String tempValue = String.valueOf(reader.getDouble(dataObj.getColumnID()));
								if (!reader.wasNull())
									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								else
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								tempValue = null;
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("dateTimeZone")) {
								dataModel.setDataMap(dataObj.getDesinationID(), reader.getTimestamp(dataObj.getColumnID()) == null ? dataObj.getAlternateVal() : String.valueOf(reader.getTimestamp(dataObj.getColumnID())));
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("dateOffset")) {
								dataModel.setDataMap(dataObj.getDesinationID(), reader.getTimestamp(dataObj.getColumnID()) == null ? dataObj.getAlternateVal() : String.valueOf(reader.getTimestamp(dataObj.getColumnID())));
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("date")) {
								dataModel.setDataMap(dataObj.getDesinationID(), reader.getTimestamp(dataObj.getColumnID()) == null ? dataObj.getAlternateVal() : String.valueOf(reader.getTimestamp(dataObj.getColumnID())));
								continue;
							}
							if (dataObj.getDataType().equalsIgnoreCase("varbinary")) {
								dataModel.setDataMap(dataObj.getDesinationID(), reader.getString(dataObj.getColumnID()) == null ? dataObj.getAlternateVal() : String.valueOf(reader.getString(dataObj.getColumnID())));
								continue;
							}
							// An empty string is treated like NULL and takes the alternate value.
							// A type name that matches none of these branches stores nothing for
							// that destination.
							if (dataObj.getDataType().equalsIgnoreCase("String")) {			
								String tempValue = reader.getString(dataObj.getColumnID());								
								if (tempValue != null && tempValue.length() > 0) {
									if(dataObj.getReplaceBy().size() > 0) {
										String val;
										String[] vals;
										String[] replace_string = new String[2];
										int replaceSize = dataObj.getReplaceBy().size();
										ArrayList returnString = dataObj.getReplaceBy();
										for(int ii = 0; ii < replaceSize; ii++){
											val = (String)returnString.get(ii);
											val = URLDecoder.decode(val,"UTF-8");
									        // Each replaceBy entry is URL-decoded and split on ':'
									        // into search text and replacement. The -1 limit keeps
									        // an empty replacement, so "abc:" deletes "abc", and
									        // any parts after a second ':' are ignored. An entry
									        // with no ':' has no second part and makes the whole
									        // parse return false.
									        vals = val.split(":", -1);
									        replace_string[0] = vals[0];
									        replace_string[1] = vals[1];
									        tempValue = tempValue.replace(replace_string[0], replace_string[1]);
										}								
									}
									//If max_size then crop the string to the max_size
									if (dataObj.getMaxSize() > 0) {		
										// For the "query" metric, a positive configured query size
										// overwrites the metadata's max size, and the change stays
										// on the metadata object for later rows and calls.
										if (dataObj.getDescription().equalsIgnoreCase("query")) {
											if(mssqlProperty.getQuerySize() > 0){
												dataObj.setMaxSize(mssqlProperty.getQuerySize());													
											}
										}
										// For example, a max size of 10 and a 25-character value
										// keeps the first 10 characters plus "....Partial Data".
										if (tempValue.length() > dataObj.getMaxSize())
											tempValue = tempValue.substring(0, dataObj.getMaxSize()) + "....Partial Data";
									}	
									// Encoding runs after truncation, so the stored text can be
									// longer than the max size.
									if(dataObj.getEncodeStatus()){tempValue = URLEncoder.encode(tempValue,"UTF-8");}

									dataModel.setDataMap(dataObj.getDesinationID(), tempValue);
								} else {
									dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
								}
								tempValue = null;
							}
							continue;
						}
						dataModel.setDataMap(dataObj.getDesinationID(), dataObj.getAlternateVal());
					} catch (Exception e) {	
						cmonLog.stackTraceLog(className, "parseQueryOutput", "", "", "Error in parsing data  = ", e);						
						return false;
					}
				}

				// Adding server name in dataModel
				dataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
				
				// Vector IDs are strings parsed as integers. Each non-null value has its spaces
				// replaced by underscores and is followed by vectorSeperater, and the trailing
				// separator is cut off; values "my db" and "Nightly" give my_db, the separator,
				// then Nightly.
				ArrayList vectNameList = mssqlConfig.getVectorNameList();
				try {					
					Iterator listItr = vectNameList.iterator();
					tempVectName = "";
					Integer id;
					String value;
					while (listItr.hasNext()) {
						id = Integer.valueOf((String) listItr.next());
						value = dataModel.getDataByIndex(id);
						if (value != null) {
							value = value.replace(" ", "_");
							// set full vector name
							tempVectName = (new StringBuilder(String.valueOf(tempVectName))).append(value).append(vectorSeperater).toString();
						}
					}
					currVector = tempVectName.substring(0, tempVectName.lastIndexOf(vectorSeperater));
					tempVectName = null;

					// A vector that comes out empty, such as a single ID whose value is "", is not
					// stored, and a repeated vector name replaces the earlier row.
					if (!currVector.equals("")) {
						currVecMap.put(currVector, dataModel);
					}
					if (cmonLog.debugLevel >=  CmonLog.DEBUG)
						cmonLog.debugLogAlways(className,  "parseAndSetData", "", "", "Vector - " + currVector + ", Data - " + dataModel.dataMap);
				} catch (Exception e2) {			
					cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", e2);
					return false;
				}
			}
			
		} catch (Exception e) {
			cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - " + e);
			return false;
		}
		
		return true;
	}

}
