/*
 * Runs the configured report queries against SQL Server and turns each result row into an
 * MSSqlDataModel stored in currVecMap, keyed by the server name plus the row's vector columns.
 * setAndExecuteQuery walks every query configuration and picks one version-specific variant, which
 * it remembers through setQueryExecIndex. It fills the Interval and Threshold placeholders, runs
 * the query and hands the open reader to parseAndSetData. The first full pass uses getQueryTSInMin
 * as the interval, and later passes use the interval plus any positive delay. Variants flagged
 * executeOnce go to executeQueryOnce once, and their flag is then cleared.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class MSSqlReportStatsDataReader extends MSSqlDataReader {
  private String className = "MSSqlReportStatsDataReader";
  /**
   * Stays true until a call to setAndExecuteQuery gets through every configuration without an
   * early return, so a failed first pass keeps using the first-run interval.
   */
  private boolean isFirstQueryReport = true;

  /**
   * Description : It is used to set and execute the query as per the version
   * Parameters : no parameters
   */
  @Override
  public boolean setAndExecuteQuery() {

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
    }

    ArrayList<MSSqlQueryConfiguration> queryConfigList = null;
    ArrayList<MSSQLVersionInfo> verionWiseQueryInfo = null;
    ArrayList<MSSQLMetricMetaData> metricMetaDataList = null;
    String query = null;
    boolean bool = true;

    try {
      // A new map is made on each call, so vectors found by an earlier call are not carried into
      // this one.
      currVecMap = new HashMap<String, MSSqlDataModel>();
      queryConfigList = mssqlConfig.getQueryConfig();

      for (MSSqlQueryConfiguration mssqlQueryconfig : queryConfigList) {
        verionWiseQueryInfo = mssqlQueryconfig.getVerionWiseQueryInfo(); // get version wise query info
        metricMetaDataList = mssqlQueryconfig.getMetricMetaDataList(); // get metric meta data
        // Holds the index of the first non-servername variant whose version range did not match,
        // used only if no range matches; with ranges 10–12 and 13–15 and server version 16, index
        // 0 is chosen.
        int fallbackIndex = -1;

        for (int j = 0; j < verionWiseQueryInfo.size(); j++) {
          MSSQLVersionInfo verionInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(j);
          query = URLDecoder.decode(verionInfo.getQuery(), "UTF-8");

          // The flag is cleared even when the call fails, so a failed execute-once query is not
          // retried on later calls.
          if (verionInfo.getExecuteOnce()) {
            bool = executeQueryOnce(query, metricMetaDataList);
            verionInfo.setExecuteOnce(false);
            if (!bool) {
              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
              return false;
            }
          } else if (query.indexOf("servername") <= -1) {
            // Once an index is stored on the configuration, it persists across calls and the scan
            // stops here.
            if (mssqlQueryconfig.getQueryExecIndex() != nan) {
              break;
            }

            // Bounds are parsed with Integer.valueOf, so a bound that is neither numeric nor
            // "default" throws, and the outer catch returns false.
            if(mssqlProperty.getSqlServerVersion() != nan && !verionInfo.getMinVersion().equalsIgnoreCase("default")
               && !verionInfo.getMaxVersion().equalsIgnoreCase("default")) {
              if (mssqlProperty.getSqlServerVersion() >= Integer.valueOf(verionInfo.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(verionInfo.getMaxVersion())) {
               
                mssqlQueryconfig.setQueryExecIndex(j);
                break;
              }
            }
            if (fallbackIndex == -1) {
              fallbackIndex = j;
            }
          }
        }
        // If no range matched, the configuration falls back to the first candidate seen, and that
        // choice is stored for later calls.
        if (mssqlQueryconfig.getQueryExecIndex() == nan && fallbackIndex != -1) {
          mssqlQueryconfig.setQueryExecIndex(fallbackIndex);
        }

        // query holds the variant text last decoded by the loop, so the configuration is skipped
        // when that text contains "servername".
        if (query.indexOf("servername") <= -1 && mssqlQueryconfig.getQueryExecIndex() != nan) {
          String queryForExec = URLDecoder.decode(verionWiseQueryInfo.get(mssqlQueryconfig.getQueryExecIndex()).getQuery(), "UTF-8"); //get query for execution
          String queryForExecute = "";

          // replaceAll swaps every case-sensitive occurrence of the words Interval and Threshold
          // in the SQL text, including occurrences inside longer words.
          if (isFirstQueryReport) {
            queryForExecute = queryForExec.replaceAll("Interval", String.valueOf(mssqlProperty.getQueryTSInMin())).replaceAll("Threshold", String.valueOf(mssqlProperty.getThreshold()));
          } else {
            // Later passes widen the window by the delay: an interval of 5 with a delay of 2 puts
            // 7 into the query.
            long interval = mssqlProperty.getInterval();
            if (mssqlProperty.getDelayInterval() > 0) {
              interval += mssqlProperty.getDelayInterval();
            }
            queryForExecute = queryForExec.replaceAll("Interval", String.valueOf(interval)).replaceAll("Threshold", String.valueOf(mssqlProperty.getThreshold()));
          }
          // The result is read from the inherited reader field; a null reader ends the call with
          // false before isFirstQueryReport is cleared.
          executeQuery(queryForExecute, null, null); //execute query
          try {
            if (reader == null) {
              return false;
            }
            bool = parseAndSetData(reader, metricMetaDataList); //parse and set data
            if (!bool) {
              return false;
            }
          } catch (Exception ex) {
            cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " + ex);
            return false;
          } finally {
            if (reader != null) {
              closeResultSet();
            }
            if (command != null) {
              closePreparedStatement();
            }
          }

        }
      }
      // Reached only when every configuration has finished without returning early.
      isFirstQueryReport = false;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", ex);
      return false;
    } finally {
      if (reader != null) {
        closeResultSet();
      }
      if (command != null) {
        closePreparedStatement();
      }
    }
    return true;
  }

  /**
   * Description : It is used to parse the query result and store each row by its vector name
   * Parameters : result set of the executed query, metric meta data list
   */
  public boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metricMetaDataList) {

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
    }

    MSSqlDataModel mssqlData = null;

    try {
      if (reader == null) {
        cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Reader is null");
        return false;
      }
      int columnID;
      int destinationID;
      String alternateVal;
      String dataType;
      while (reader.next()) {
        // Each row gets its own model, and each metadata entry then writes one destination slot
        // from its column.
        mssqlData = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
        for (MSSQLMetricMetaData mssqlMetaData : metricMetaDataList) {
          try {
            columnID = mssqlMetaData.getColumnID();
            destinationID = mssqlMetaData.getDesinationID();
            alternateVal = mssqlMetaData.getAlternateVal();
            dataType = mssqlMetaData.getDataType();

            // A column ID of -1 means the slot is not read from the result set and always takes
            // alternateVal.
            if (columnID != -1) {
              if (dataType.equalsIgnoreCase("boolean")) {
                // JDBC getBoolean returns false for SQL NULL, so a null column is stored as "0",
                // not as alternateVal.
                if (reader.getBoolean(columnID)) {
                  mssqlData.setDataMap(destinationID, "1");
                } else {
                  mssqlData.setDataMap(destinationID, "0");
                }
              } else if (dataType.equalsIgnoreCase("smallInt")) {
                String value = String.valueOf(reader.getShort(columnID));
                // wasNull must be checked after the getter, because primitive getters return 0 for
                // NULL; without it, a NULL column would be stored as "0".
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("decimal")) {
                String value = String.valueOf(reader.getBigDecimal(columnID));
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("guid")) {
                mssqlData.setDataMap(destinationID, ((reader.getString(columnID)) == null ? alternateVal : String.valueOf(reader.getString(columnID))));
              } else if (dataType.equalsIgnoreCase("byte")) {
                // No null check here: a NULL byte column is stored as "0".
                mssqlData.setDataMap(destinationID, String.valueOf(reader.getByte(columnID)));
              } else if (dataType.equalsIgnoreCase("float")) {
                String value = String.valueOf(reader.getFloat(columnID));
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("int")) {
                String value = String.valueOf(reader.getInt(columnID));
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("bigint")) {
                String value = String.valueOf(reader.getLong(columnID));
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("double")) {
                String value = String.valueOf(reader.getDouble(columnID));
                if (!reader.wasNull()) {
                  mssqlData.setDataMap(destinationID, value);
                } else {
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
                value = null;
              } else if (dataType.equalsIgnoreCase("dateTimeZone")) {
                // getTimestamp is called twice, once for the null test and once for the value; any
                // NULL falls back to alternateVal.
                mssqlData.setDataMap(destinationID, ((reader.getTimestamp(columnID)) == null ? alternateVal : String.valueOf(reader.getTimestamp(columnID))));
              } else if (dataType.equalsIgnoreCase("dateOffset")) {
                mssqlData.setDataMap(destinationID, ((reader.getTimestamp(columnID)) == null ? alternateVal : String.valueOf(reader.getTimestamp(columnID))));
              } else if (dataType.equalsIgnoreCase("date")) {
                mssqlData.setDataMap(destinationID, ((reader.getTimestamp(columnID)) == null ? alternateVal : String.valueOf(reader.getTimestamp(columnID))));
              } else if (dataType.equalsIgnoreCase("varbinary")) {
                // The column text is stored with a "0x" prefix.
                mssqlData.setDataMap(destinationID, ((reader.getString(columnID)) == null ? alternateVal : ("0x" + String.valueOf(reader.getString(columnID)))));
              } else if (dataType.equalsIgnoreCase("String")) {
                String value = null;
                value = reader.getString(columnID);
                ArrayList<String> replaceBy = null;
                if (value != null && value.length() > 0) {
                  //Replacing values 
                  if (mssqlMetaData.getReplaceBy().size() > 0) {
                    replaceBy = mssqlMetaData.getReplaceBy();
                    for (int i = 0; i < replaceBy.size(); i++) {
                      // Each entry is URL-decoded and split at ':' with limit -1, so "abc:" gives
                      // "abc" and an empty string, and the replacement deletes every "abc"; an
                      // entry without ':' throws and ends the parse with false.
                      String[] sub = (URLDecoder.decode(replaceBy.get(i), "UTF-8")).split(":", -1);
                      value = value.replace(sub[0], sub[1]);
                    }
                  }
                  //Truncating values 
                  if (mssqlMetaData.getMaxSize() > 0) {
                    if (mssqlMetaData.getDescription().equalsIgnoreCase("query") && mssqlProperty.getQuerySize() > 0) {
                      mssqlMetaData.setMaxSize(mssqlProperty.getQuerySize());
                    } else if (mssqlMetaData.getDescription().equalsIgnoreCase("queryPlan") && mssqlProperty.getQueryPlanSize() > 0) {
                      mssqlMetaData.setMaxSize(mssqlProperty.getQueryPlanSize());
                    } else if (mssqlMetaData.getDescription().equalsIgnoreCase("sql statement") && mssqlProperty.getQueryStatementSize() > 0) {
                      mssqlMetaData.setMaxSize(mssqlProperty.getQueryStatementSize());
                    }
                    // With a limit of 50, an 80-character query becomes its first 50 characters
                    // plus "....Partial Data"; an oversized queryPlan is replaced by "-" instead.
                    if (value.length() > mssqlMetaData.getMaxSize()) {
                      if (mssqlMetaData.getDescription().equalsIgnoreCase("queryPlan")) {
                        value = "-";
                      } else {
                        value = value.substring(0, mssqlMetaData.getMaxSize()) + "....Partial Data";
                      }
                    }
                  }
                  // When query plans are disabled, the plan is masked as "-" whatever its length.
                  if (mssqlMetaData.getDescription().equalsIgnoreCase("queryPlan")) {
                    if (!mssqlProperty.getIsQueryPlanEnable()) {
                      value = "-";
                    }
                  }

                  // Encoding runs last, so the truncation marker and the "-" mask are encoded
                  // along with the value.
                  if (mssqlMetaData.getEncodeStatus()) {
                    value = URLEncoder.encode(value, "UTF-8");
                  }
                  mssqlData.setDataMap(destinationID, value);

                } else {
                  // Null and empty strings both fall back to alternateVal.
                  mssqlData.setDataMap(destinationID, alternateVal);
                }
              }
            } else {
              mssqlData.setDataMap(destinationID, alternateVal);
            }
          } catch (Exception e) {
            cmonLog.errorLog(className, "parseQueryOutput", "", "", "Error in parsing data  = " + e);
            return false;
          }
        }  //For Ends 

        //Server name added as Vector name
        mssqlData.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName()); //adding servername
        ArrayList<String> vectorColIDs = mssqlConfig.getVectorNameList();
        try {
          // The key starts as the server name followed by the separator, and each non-null vector
          // column is added with spaces turned into underscores.
          String key = mssqlProperty.getServerName() + vectorSeperater;

          for (String id : vectorColIDs) {
            String vectorName = mssqlData.getDataByIndex(Integer.valueOf(id));
            if (vectorName != null) {
              vectorName = vectorName.replace(" ", "_");
              key = key + vectorName + vectorSeperater;
            }
          }
          // Strips the trailing separator: for server S and vector values "my db" and null, the
          // key becomes S, the separator, and my_db.
          key = key.substring(0, key.lastIndexOf(vectorSeperater));
          if (key != null) {
            // Rows that produce the same key overwrite each other, so the last row wins.
            currVecMap.put(key, mssqlData);
          }
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + key + ", Data - " + mssqlData.dataMap);
          }
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", ex);
          return false;
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", ex);
      return false;
    }
    return true;
  }
}
