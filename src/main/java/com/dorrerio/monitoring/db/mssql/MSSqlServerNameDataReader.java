/*
 * Runs every version variant of every query configuration as written, with no version selection
 * and no placeholder substitution. Each result goes through parseAndSetData, which fills only
 * String-typed columns and slots whose column ID is -1. The resulting rows are stored in
 * currVecMap under a key built from the vector columns alone, with no server-name prefix.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

class MSSqlServerNameDataReader extends MSSqlDataReader {
    private String className = "MSSqlServerNameDataReader";
    
    /**
     * Description : It is used to execute every configured query and parse its result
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
      String queryForExec = null;

      try {
        // A new map is made per call, and rows from all variants share it, so a later variant
        // overwrites earlier rows that have the same key.
        currVecMap = new HashMap<String, MSSqlDataModel>();
        queryConfigList = mssqlConfig.getQueryConfig();

        for (MSSqlQueryConfiguration mssqlQueryconfig : queryConfigList) {
          verionWiseQueryInfo = mssqlQueryconfig.getVerionWiseQueryInfo(); // get version wise query info
          metricMetaDataList = mssqlQueryconfig.getMetricMetaDataList(); // get metric meta data
          query = null;
          queryForExec = null;

          for (int j = 0; j < verionWiseQueryInfo.size(); j++) {
            MSSQLVersionInfo verionInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(j);
            query = URLDecoder.decode(verionInfo.getQuery(), "UTF-8");

            queryForExec = query;

            try {
              // The result is read from the inherited reader field; a null reader ends the whole
              // call with false.
              executeQuery(queryForExec, null, null);//execute Query
              if (reader == null) {
                return false;
              }
              // A false return from parseAndSetData does not stop the loop; only exceptions end
              // the call.
              parseAndSetData(reader, metricMetaDataList); //parse and set data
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
          return false;
        }
        int columnID;
        int destinationID;
        String alternateVal;
        String dataType;
        while (reader.next()) {
          mssqlData = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
          for (MSSQLMetricMetaData mssqlMetaData : metricMetaDataList) {
            try {
              columnID = mssqlMetaData.getColumnID();
              destinationID = mssqlMetaData.getDesinationID();
              alternateVal = mssqlMetaData.getAlternateVal();
              dataType = mssqlMetaData.getDataType();

              if (columnID != -1) {
                // Only String columns are read; any other data type leaves its destination slot
                // unset for that row.
                if (dataType.equalsIgnoreCase("String")) {
                  String value = null;
                  // A NULL column combined with replacement entries throws at replace, which is
                  // caught below and ends the parse with false.
                  value = reader.getString(columnID);
                  ArrayList<String> replaceBy = null;

                  //Replacing values 
                  if (mssqlMetaData.getReplaceBy().size() > 0) {
                    replaceBy = mssqlMetaData.getReplaceBy();
                    for (int i = 0; i < replaceBy.size(); i++) {
                      // split(":") here drops trailing empty parts, so "abc:" yields one element,
                      // and reading sub[1] throws and ends the parse with false.
                      String[] sub = (String[]) (URLDecoder.decode((String) replaceBy.get(i), "UTF-8")).split(":");
                      value = value.replace(sub[0], sub[1]);
                    }
                  }
                  // Here the encode flag URL-decodes the stored value.
                  if (mssqlMetaData.getEncodeStatus()) {
                    value = URLDecoder.decode(value, "UTF-8");
                  }
                  mssqlData.setDataMap(destinationID, value);
                }
              } else {
                mssqlData.setDataMap(destinationID, alternateVal);
              }
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "parseQueryOutput", "", "", "Error in parsing data = ", e);
              return false;
            }
          }  //For Ends 

          ArrayList<String> vectorColIDs = mssqlConfig.getVectorNameList();
          try {
            // The key has no server-name prefix, unlike the report reader's key.
            String key = "";
            for (String id : vectorColIDs) {
              String vectorName = mssqlData.getDataByIndex(Integer.valueOf(id));
              if (vectorName != null) {
                vectorName = vectorName.replace(" ", "_");
                key = key + vectorName + vectorSeperater;
              }
            }
            // If every vector column is null, the key is still empty, lastIndexOf returns -1, and
            // substring throws, so the parse returns false; a single empty vector value reduces
            // the key to "", and that row is not stored.
            key = key.substring(0, key.lastIndexOf(vectorSeperater));
            if (!key.equals("")) {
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
