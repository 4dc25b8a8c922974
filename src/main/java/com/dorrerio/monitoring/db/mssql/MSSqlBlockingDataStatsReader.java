/*
 * Collects blocking-session rows in two stages: it runs the blocked-session query suited to the
 * server version, then a follow-up query for the sessions doing the blocking. setAndExecuteQuery
 * picks a query per configuration entry, stores the rows in the inherited currVecMap through
 * parseAndSetData with the tag ":Blocked", and then calls getParentBlockingData. That method binds
 * the blocking session ids from those rows into the configured "Parent Query" and parses its rows
 * into the same map with the tag ":Blocking". The chosen query index is cached in the query
 * configuration and reused on later calls.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/*
 * This class is the Sub class of MSSqlDataReader which have implementation of setAndExecuteQuery() to execute Blocking Query.   */

public class MSSqlBlockingDataStatsReader extends MSSqlDataReader {
  private String className = "MSSqlBlockingDataStatsReader";



  /**
   * This Method is to set and execute query
   */
  @Override
  public boolean setAndExecuteQuery() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
    }

    try {

      // A fresh map is created on each call, so rows from an earlier run never carry over. Both
      // stages write into this map.
      currVecMap = new HashMap<String, MSSqlDataModel>();
      ArrayList<MSSqlQueryConfiguration> mssqlConfig = this.mssqlConfig.getQueryConfig();
      int idx;
      String decodedQuery=null, queryToExec=null;
            
      for (MSSqlQueryConfiguration msSqlQueryConfig : mssqlConfig) {
        ArrayList<MSSQLVersionInfo> verionWiseQueryInfo = msSqlQueryConfig.getVerionWiseQueryInfo();
        ArrayList<MSSQLMetricMetaData> metricMetaDataList = msSqlQueryConfig.getMetricMetaDataList();
        decodedQuery = null;
        queryToExec = null;
        // True when an earlier call already stored the chosen index. The loop then only handles
        // the server-name entries and stops at the first other entry.
        boolean isIndexChosen = msSqlQueryConfig.getQueryExecIndex() != nan;
        
        for(idx=0; idx < verionWiseQueryInfo.size(); idx++){
          MSSQLVersionInfo mSSQLVersionInfo = verionWiseQueryInfo.get(idx);
          decodedQuery = URLDecoder.decode(mSSQLVersionInfo.getQuery(), "UTF-8");
          
          // The execute-once entry is run and its flag cleared, so later calls skip it. Failing to
          // run it aborts the whole call with false.
          if(mSSQLVersionInfo.getExecuteOnce()){
            boolean isExecuted = executeQueryOnce(decodedQuery, metricMetaDataList);//This is to get server name
            mSSQLVersionInfo.setExecuteOnce(false);//Always execute once
            if (!isExecuted) {
              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
              return false; 
            }
            
            continue; //Go to next index mssql version
          }else if(decodedQuery.indexOf(MSSqlConstants.MSSQL_SERVER_NAME) > - 1){
            continue;
          }
          
          if(isIndexChosen){
            break;
          }
          
          // An entry matches when the server version is known, both bounds are numeric, and min <=
          // version <= max. Example: version 13 with bounds 11 and 14 is chosen at once and the
          // loop stops. With the version unknown or a bound of "default", no entry is chosen here.
          // Non-numeric bounds other than "default" make Integer.valueOf throw, and the call
          // returns false.
          if(mssqlProperty.getSqlServerVersion() == nan
          || mSSQLVersionInfo.getMinVersion().equalsIgnoreCase("default") 
          || mSSQLVersionInfo.getMaxVersion().equalsIgnoreCase(("default"))
          || mssqlProperty.getSqlServerVersion() < Integer.valueOf(mSSQLVersionInfo.getMinVersion())
          || mssqlProperty.getSqlServerVersion() > Integer.valueOf(mSSQLVersionInfo.getMaxVersion())){
            // The first non-matching entry is remembered as the fallback, used unless a later
            // entry matches.
            if(msSqlQueryConfig.getQueryExecIndex() == nan)
              msSqlQueryConfig.setQueryExecIndex(idx);//Keep default
          }else{
            msSqlQueryConfig.setQueryExecIndex(idx);
            break;
          }
        }
        
        // decodedQuery holds the last entry the loop looked at, so a configuration whose loop
        // ended on a server-name query is skipped entirely. An empty version list leaves it null,
        // and the outer catch returns false.
        if(decodedQuery.indexOf(MSSqlConstants.MSSQL_SERVER_NAME) > - 1)
          continue;
        
        if(msSqlQueryConfig.getQueryExecIndex() != nan){
          MSSQLVersionInfo mssqlVerInfo = verionWiseQueryInfo.get(msSqlQueryConfig.getQueryExecIndex());
          queryToExec = URLDecoder.decode(mssqlVerInfo.getQuery(),"UTF-8");
        
          try {
            executeQuery(queryToExec, null, -1);
            if (reader != null) {
              // The parse result is not checked here; an empty result set shows up as an empty
              // currVecMap below.
              parseAndSetData(reader, metricMetaDataList, ":Blocked");
            } else {
              return false;
            }

            if (reader != null)
              closeResultSet();
            if (command != null)
              closePreparedStatement();

            // With no blocked rows, no parent query is run and the call reports false.
            if (currVecMap == null || currVecMap.size() <= 0) {
              return false;
            }

            // Returning here ends the loop, so only the first configuration that reaches execution
            // is run per call.
            return getParentBlockingData(msSqlQueryConfig, metricMetaDataList, mssqlVerInfo);

          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - ", e);
            return false;
          } finally {
            // The finally blocks repeat the close on every exit path, including the early returns
            // and exceptions.
            if (reader != null)
              closeResultSet();
            if (command != null)
              closePreparedStatement();
          }
        }
      }
      return true;

    } catch (Exception e) {
      cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - " + e);
      return false;
    } finally {
      if (reader != null)
        closeResultSet();
      if (command != null)
        closePreparedStatement();
    }
  }



  /**
   * Runs the configured parent query for the sessions doing the blocking and parses its rows into
   * currVecMap. The result is whether the parent query returned any row, or false on any error.
   */
  private boolean getParentBlockingData(MSSqlQueryConfiguration msSqlQueryConfig, ArrayList<MSSQLMetricMetaData> metricMetaDataList, MSSQLVersionInfo mssqlVerInfo) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "getParentBlockingData", "", "", "Method Called. ");
    }

    try {

      String clause = "";
      String commaSeperatedVal = "";
      String places = "";

      // Builds one placeholder and one value per stored row. Example: two rows with blocking
      // session ids 55 and 60 give places "?,?," and clause "55,60,", which are trimmed below to
      // "?,?" and "55,60".
      for (String key : currVecMap.keySet()) {

        MSSqlDataModel msSqlDataModel = currVecMap.get(key);

        if (msSqlDataModel != null) {
          clause += msSqlDataModel.getDataByIndex(13) + ","; // blocking session id column
          places += "?" + ",";
        }

      }

      // currVecMap is non-empty here because the caller returns false otherwise, so both strings
      // have a trailing comma to drop.
      String queriesPlaces = places.substring(0, places.length() - 1);
      commaSeperatedVal = clause.substring(0, clause.length() - 1);

      // Query for parent Blocking
      String parentBlockingQuery = mssqlVerInfo.getSubQueries("Parent Query");
      // The placeholder token in the decoded sub-query is replaced by the question marks. The
      // joined ids are passed separately to executeQuery with the type String.
      String parentQuery = URLDecoder.decode(parentBlockingQuery,"UTF-8").replace("$(BlockingSessionID)", queriesPlaces);
      executeQuery(parentQuery, "String", commaSeperatedVal);
      
      if (reader != null) {
        // Parent rows go into the same map as the blocked rows, and a parent row whose vector key
        // equals an existing one replaces it.
        return parseAndSetData(reader, metricMetaDataList, ":Blocking"); // to parse data of parents blocking

      } else {
        return false;
      }

    } catch (Exception e) {
      cmonLog.errorLog(className, "getParentBlockingData", "", "", "Error in getting parrent blocking query, Exception - " + e);
      return false;
    } finally {
      if (reader != null)
        closeResultSet();
      if (command != null)
        closePreparedStatement();
    }
  }



  /**
   * This Method is to create MssqlDataModel obj and set the data into that obj
   */
  private boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metricMetaDataList, String tagName) {
    // Each row becomes one MSSqlDataModel, filled column by column from the metric metadata and
    // then stored in currVecMap under its vector key. The result is true only when at least one
    // row was read and no error occurred. Any error returns false at once and leaves the rows
    // already stored in the map.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called. Type - " + tagName);
    }
    boolean isData = false;
    String strVal = null;
    try {

      // Parsing data
      while (reader.next()) {

        if (isData == false)
          isData = true;

        // creating msSqlDataModelObj for every row of result set 
        MSSqlDataModel msSqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList,this.serverMetricList, cmonLog); // for one Record 
        for (MSSQLMetricMetaData mertric : metricMetaDataList) {
          try {

            // A column id of -1 means the metric has no result column, so it always takes its
            // alternate value.
            if (mertric.getColumnID() != -1) {

              if (mertric.getDataType().equalsIgnoreCase("boolean")) {
                // getBoolean yields false for SQL NULL, so a null bit is stored as "0" rather than
                // the alternate value.
                boolean status = reader.getBoolean(mertric.getColumnID());
                if (status == true)
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), "1");
                else
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), "0");
              } else if (mertric.getDataType().equalsIgnoreCase("smallInt")) {

                // Primitive getters return 0 for SQL NULL, so wasNull decides whether the
                // alternate value is used instead.
                strVal = String.valueOf(reader.getShort(mertric.getColumnID()));
                if (!reader.wasNull()) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("decimal")) {

                // Numeric, guid, date and varbinary columns fall back to the alternate value on
                // SQL NULL.
                strVal = reader.getBigDecimal(mertric.getColumnID()) == null ? null : String.valueOf(reader.getBigDecimal(mertric.getColumnID()));
                if (strVal != null) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("guid")) {
                msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getString(mertric.getColumnID()) == null ? mertric.getAlternateVal() : String.valueOf(reader.getString(mertric.getColumnID())));
              } else if (mertric.getDataType().equalsIgnoreCase("byte")) {
                // Byte columns have no null check, so SQL NULL is stored as "0".
                msSqlDataModel.setDataMap(mertric.getDesinationID(), String.valueOf(reader.getByte(mertric.getColumnID())));
              } else if (mertric.getDataType().equalsIgnoreCase("float")) {

                strVal = String.valueOf(reader.getFloat(mertric.getColumnID()));
                if (!reader.wasNull()) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("int")) {

                strVal = String.valueOf(reader.getInt(mertric.getColumnID()));
                if (!reader.wasNull()) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("bigint")) {

                strVal = String.valueOf(reader.getLong(mertric.getColumnID()));
                if (!reader.wasNull()) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("double")) {

                strVal = String.valueOf(reader.getDouble(mertric.getColumnID()));
                if (!reader.wasNull()) {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), strVal);
                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }
                strVal = null;

              } else if (mertric.getDataType().equalsIgnoreCase("dateTimeZone")) {
                msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getTimestamp(mertric.getColumnID()) == null ? mertric.getAlternateVal() : String.valueOf(reader.getTimestamp(mertric.getColumnID())));
              } else if (mertric.getDataType().equalsIgnoreCase("dateOffset")) {
                msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getTimestamp(mertric.getColumnID()) == null ? mertric.getAlternateVal() : String.valueOf(reader.getTimestamp(mertric.getColumnID())));
              } else if (mertric.getDataType().equalsIgnoreCase("date")) {
                msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getTimestamp(mertric.getColumnID()) == null ? mertric.getAlternateVal() : String.valueOf(reader.getTimestamp(mertric.getColumnID())));
              } else if (mertric.getDataType().equalsIgnoreCase("varbinary")) {
                msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getString(mertric.getColumnID()) == null ? mertric.getAlternateVal() : String.valueOf(reader.getString(mertric.getColumnID())));
              }

              else if (mertric.getDataType().equalsIgnoreCase("String")) {
                // Null or empty strings take the alternate value. Otherwise replacements,
                // truncation and encoding are applied in that order.
                String str = reader.getString(mertric.getColumnID());

                if (str != null && str.length() > 0) {

                  int size = mertric.getReplaceBy().size();

                  if (size > 0) {
                    ArrayList<String> replcamentArr = mertric.getReplaceBy();
                    for (int cnt = 0; cnt < replcamentArr.size(); cnt++) {
                      String cmt = replcamentArr.get(cnt);
                      // Each entry is URL-decoded and then split on ":" into find and replace
                      // text, so "a:b" turns every "a" into "b" and "a:" removes it. An entry
                      // without a colon throws and fails the parse. Text after a second colon is
                      // ignored.
                      cmt = URLDecoder.decode(cmt, "UTF-8");

                      String[] replacArr = cmt.split(":", -1);// For replacing string with string
                      str = str.replace(replacArr[0], replacArr[1]);
                    }
                  }
                  
                  if(mertric.getMaxSize() > 0){
                    // The query size from the properties overwrites the metric's max size in
                    // place, so the new limit sticks for later rows and calls. Truncation applies
                    // only to the Session Query metric, so a max size on other string metrics has
                    // no effect here.
                    if(mertric.getDescription().equalsIgnoreCase("Session Query") && mssqlProperty.getQuerySize() > 0 ){//Override the mssql query size for session query
                      mertric.setMaxSize(mssqlProperty.getQuerySize());
                    }
                  
                    if(str.length() > mertric.getMaxSize() && mertric.getDescription().equalsIgnoreCase("Session Query"))
                      str = str.substring(0, mertric.getMaxSize());
                  }

                   if(mertric.getEncodeStatus())
                     str = URLEncoder.encode(str, "UTF-8"); 

                  // The status column is read again from the result set and only trimmed, so
                  // replacements and encoding are skipped. The tag marks which stage produced the
                  // row. Example: "sleeping" from the first query becomes "sleeping:Blocked".
                  if (mertric.getDescription().equalsIgnoreCase("status") && tagName != null) {
                    msSqlDataModel.setDataMap(mertric.getDesinationID(), reader.getString(mertric.getColumnID()).toString().trim() + tagName);
                  } else {
                    msSqlDataModel.setDataMap(mertric.getDesinationID(), str);
                  }
                  str = null;

                } else {
                  msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
                }

              } else {
                // Data types not listed above take the alternate value.
                msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
              }

            } else {
              msSqlDataModel.setDataMap(mertric.getDesinationID(), mertric.getAlternateVal());
            }

          } catch (Exception e) {
            cmonLog.errorLog(className, "parseQueryOutput", "", "", "Error in setting data to Map - " + e);
            return false;
          }
        }

        // set server name 
        msSqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
        
        ArrayList<String> vectorNameList = mssqlConfig.getVectorNameList();
        
        try {
          String vectorKey = "";

          // The key joins the values at the configured indexes in list order, with spaces turned
          // into underscores, and missing values are skipped. Example: values "db one" and "55"
          // with separator S give "db_one", S, "55" once the trailing separator is cut.
          for (String idx : vectorNameList) {
            String value = msSqlDataModel.getDataByIndex(Integer.valueOf(idx));
            if (value != null) {                
              value = value.replace(" ", "_");
              vectorKey += value + vectorSeperater;
            }
          }
          
          vectorKey = vectorKey.substring(0, vectorKey.lastIndexOf(vectorSeperater));
  
          // Rows with an empty key are not stored, and a row whose key is already present replaces
          // the earlier row.
          if (!vectorKey.equals("")) {
            currVecMap.put(vectorKey, msSqlDataModel);
            if(cmonLog.debugLevel >= CmonLog.DEBUG){
              cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector = " + vectorKey + ", Data - " + msSqlDataModel.dataMap) ;
            }
          }
        } catch (Exception e) {
          cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in forming vector - " + e);
          return false;
        }
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", e);
      return false;
    }

    return isData;
  }

}
