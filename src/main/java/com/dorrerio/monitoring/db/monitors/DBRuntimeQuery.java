/*
 * Runs the configured query through the inherited executeQuery and turns its result into
 * comma-separated text: a header line of column names, then one line per row. An optional second
 * query from getQuery2 runs first and its result is not read. The text is passed to
 * setRealTimeQueryOutput only if at least one row came back; otherwise an Info event is logged and
 * false is returned.
 */
package com.dorrerio.monitoring.db.monitors;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import monitor.common.CmonLog;

public class DBRuntimeQuery  extends DBQueryExecutor {
	
	private String className = "MSSqlRuntimeQuery";
	
	/**
	 * Returns true when rows were found and stored, and false when the result was empty.
	 * Exceptions are logged and rethrown, and the finally block closes the result set and
	 * statement in every case.
	 */
	@Override
	public boolean setAndExecuteQuery() throws Exception {

		String methodName = "setAndExecuteQuery";

		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			// The main query is stored URL-encoded and decoded as UTF-8 here; a malformed escape
			// throws IllegalArgumentException into the catch below.
			String query = URLDecoder.decode(configProp.getQuery(),	"UTF-8");
			String useQuery = configProp.getQuery2();
			ResultSetMetaData metaData;

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Going to execute use Query.");

			StringBuilder queryOutputBuilder = new StringBuilder();
			// Executing Use Database Query for servers
			if (useQuery != null && useQuery.length() > 0)
			{
				// This result set is closed right away, before the main query reuses the same
				// variable.
				resultSet = executeQuery(URLDecoder.decode(useQuery, "UTF-8"), false, null, resultSet, preparedStatement);

				closeReader(resultSet);
				closePreparedStmt(preparedStatement);
			}

			// Executing Query for servers
			resultSet = executeQuery(query, false, null, resultSet, preparedStatement);
			metaData = resultSet.getMetaData();
			int colCount = metaData.getColumnCount(); // number of column
			for (int i = 1; i <= colCount; i++) {
				String colName = metaData.getColumnName(i);
				// Column names are trimmed and always URL-encoded, whatever encodeDataStatus says.
				// A null name appends the text "null".
				if (colName != null)
					queryOutputBuilder = queryOutputBuilder.append(URLEncoder.encode(colName.trim(), "UTF-8") + ", ");
				else
					queryOutputBuilder = queryOutputBuilder.append(metaData.getColumnName(i) + ", ");
			}
			queryOutputBuilder.append("\n");

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Header from executed query - " + queryOutputBuilder.toString());

			boolean isDataFound = false;
			while (resultSet.next()) {
				isDataFound = true;
				// Every cell, the last included, is followed by ", ". With cells 1 and " x y " and
				// encoding on, the line is "1, x+y, " plus a newline, since URLEncoder turns
				// spaces into +. With encoding off it is "1, x y, ". A null cell is written as
				// "null".
				for (int i = 1; i <= colCount; i++) {
					String str = resultSet.getString(i);
					if (str != null) {
						if (configProp.isEncodeDataStatus()) 
							queryOutputBuilder = queryOutputBuilder.append(URLEncoder.encode(str.trim(), "UTF-8") + ", ");
						else		
							queryOutputBuilder = queryOutputBuilder.append(str.trim() + ", ");
						}
					else
						queryOutputBuilder = queryOutputBuilder.append(resultSet.getString(i) + ", ");
				}
				queryOutputBuilder.append("\n");
			}
			// An empty result is treated as no data for this sample rather than as an error, so
			// nothing is stored.
			if (isDataFound == false) {
				cm_db_monitor_stats.logEvent("Info", "Data not found in this time for statsType - " + configProp.getStatsType());
				return false;
			}
			if (cmonLog.debugLevel >= CmonLog.TRACE)
			{
				cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Total length from executed query - " + queryOutputBuilder.length());
				cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Output - " + queryOutputBuilder.toString());
			}
			super.setRealTimeQueryOutput(queryOutputBuilder.toString());
			return true;
		} catch (Exception e) {
			cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception from db in executing Query, Exception - " + e);
			throw e;
		} finally {
			closeReader(resultSet);
			closePreparedStmt(preparedStatement);
		}
	}
}
