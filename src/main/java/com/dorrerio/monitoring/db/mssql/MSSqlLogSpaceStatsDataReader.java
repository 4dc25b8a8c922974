/*
 * Collects log and data file space statistics for each database of a SQL Server instance into
 * currVecMap, keyed by vector name. setAndExecuteQuery drives each run. For every query
 * configuration it picks one query variant that fits the server version, runs it once per
 * configured database and passes each result set to parseAndSetData. For tempdb it hands off to
 * getTempDBData instead, which combines two sub-queries. When a database can't be opened because
 * it is offline, addFileStateVal stores placeholder rows marked with the OFFLINE code. The
 * inherited reader and command fields hold the current result set and statement, so the code reads
 * and closes each query's results before the next executeQuery call replaces them.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

class MSSqlLogSpaceStatsDataReader extends MSSqlDataReader 
{
  /**
   * Tag passed as the class name to every log call in this class.
   */
  private String className = "MSSqlLogSpaceStatsDataReader";
  
  //enum for .state_desc values
  public enum LogSpace_state_desc
  {
    /**
     * Maps each database state name read from a text column to the numeric code stored in place of
     * the text. Matching is case-insensitive, so "online" becomes "0" and "OFFLINE" becomes "6".
     */
    ONLINE(0), RESTORING(1), RECOVERING(2), RECOVERY_PENDING(3), SUSPECT(4), EMERGENCY(5), OFFLINE(6), DEFUNCT(7);

    LogSpace_state_desc(int value) 
    {
      this.value = value;
    }

    /**
     * Numeric code written to the data model; the enclosing class reads it directly, which Java
     * allows for private members of a nested type.
     */
    private int value;
  }
  
  //enum for .recovery_model_desc
  enum LogSpace_recoveryModel_desc
  {
    /**
     * Recovery model names mapped to codes 1 to 3, e.g. SIMPLE becomes "3".
     */
    FULL(1), BULK_LOGGED(2), SIMPLE(3);

    LogSpace_recoveryModel_desc(int value) 
    {
      this.value = value;
    }

    private int value;
  }
  
  /**
   * @return boolean
   * This method is used to set and execute Query
   */
  @Override
  public boolean setAndExecuteQuery() {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");

    ArrayList verionWiseQueryInfo;
    ArrayList metricMetaDataList;

    try {
      // Each run starts from an empty map, so only vectors found in this run are held.
      currVecMap = new HashMap();

      for (MSSqlQueryConfiguration config : mssqlConfig.getQueryConfig()) {
        verionWiseQueryInfo = config.getVerionWiseQueryInfo();
        metricMetaDataList = config.getMetricMetaDataList();
        String quesryToBeExecuted = null;

        MSSQLVersionInfo versionInfo;
        // Captured before the loop. Once an earlier run has chosen a variant, the index stays on
        // config. The loop then runs only execute-once queries and breaks at the first regular
        // variant.
        boolean selectingVariant = (config.getQueryExecIndex() == nan);
        for (int j = 0; j < verionWiseQueryInfo.size(); j++) {
          versionInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(j);
          // Variant queries are held URL-encoded and decoded as UTF-8 before use.
          quesryToBeExecuted = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");

          if (versionInfo.getExecuteOnce()) {
            // Execute-once queries run on the first pass only. The flag is cleared even when they
            // fail, and a failure ends the whole run with false.
            boolean executed = executeQueryOnce(quesryToBeExecuted, metricMetaDataList);
            versionInfo.setExecuteOnce(false);
            if (!executed)
              return false;
          } else if (quesryToBeExecuted.indexOf("servername") > -1 || quesryToBeExecuted.indexOf("select name from sys.databases") > -1) {
            //do nothing, Since these queries we execute only once if it is older server version not work then we dont execute.
            continue;
          } else {

            // nan in getQueryExecIndex means no variant has been chosen yet. The first variant
            // whose numeric min/max range contains the server version is chosen. Any variant with
            // a "default" bound is never matched on range. With no match the first regular variant
            // is used.
            if (selectingVariant) {
              //check for getting correct query as per version.
              if (mssqlProperty.getSqlServerVersion() != nan && (!versionInfo.getMinVersion().equalsIgnoreCase("default") && !versionInfo.getMaxVersion().equalsIgnoreCase("default")) && (mssqlProperty.getSqlServerVersion() >= Integer.valueOf(versionInfo.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(versionInfo.getMaxVersion()))) {
                // A version inside a range wins over the fallback set earlier. With version 13 and
                // variants [10..12] then [13..15], index 0 is set first and then switched to 1. A
                // bound that is neither numeric nor "default" throws, and the outer catch returns
                // false.
                config.setQueryExecIndex(j);
                break;
              }
              if (config.getQueryExecIndex() == nan)
                config.setQueryExecIndex(j);
            }
            else {
              break;
            }
          }
        }

        // Tests the last query the loop decoded. If the scan ended on a servername or
        // database-list query, no per-database query runs for this configuration.
        if ((quesryToBeExecuted.indexOf("servername") <= -1 && quesryToBeExecuted.indexOf("select name from sys.databases") <= -1) && (config.getQueryExecIndex() != nan)) {
          versionInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(config.getQueryExecIndex());
          // The chosen variant is decoded again because quesryToBeExecuted holds whichever variant
          // the loop saw last.
          quesryToBeExecuted = URLDecoder.decode(versionInfo.getQuery(), "UTF-8");

          for (String databaseName : mssqlProperty.getDatabaseList()) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Database Name = " + databaseName);

            // tempdb skips the main query and uses the "Temp Data" sub-query instead. Any error
            // there is logged and the loop moves on to the next database.
            if (databaseName.equalsIgnoreCase("tempdb")) {
              try {
                String tempDBQuery = URLDecoder.decode(versionInfo.getSubQueries("Temp Data"), "UTF-8");

                executeQuery(tempDBQuery, null, null);

                if (reader != null) {//reader is null when the query could not be executed.
                  getTempDBData(metricMetaDataList, config, versionInfo);
                } else {
                  // Only the offline error produces placeholder data; any other failure leaves no
                  // vector for this database.
                  if (errMsg.indexOf("cannot be opened because it is offline") > -1) {
                    addFileStateVal(metricMetaDataList, databaseName);
                  }
                }
              } catch (Exception ex) {
                cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing query for tempdb - " + ex);
              } finally {//No need to return false, want to execute other databases.
                // Closed here as well, so a failed sub-query doesn't leave a statement open when
                // the next database runs.
                if (reader != null) {
                  closeResultSet();
                }

                if (command != null) {
                  closePreparedStatement();
                }
              }
              continue;
            }
            
            //to select database
            String quesryToBeExecuted2 = quesryToBeExecuted.replace("$(databaseName)", databaseName).replace("@databaseName", databaseName);

            // Both placeholder styles in the template are replaced by the database name, e.g. "use
            // $(databaseName)" becomes "use master". When the text also contains the character
            // with code 63, the name is passed to executeQuery with type "String" as well.
            try {
              if (quesryToBeExecuted2.indexOf(63) > -1) {
                executeQuery(quesryToBeExecuted2, "String", databaseName);
              } else {
                executeQuery(quesryToBeExecuted2, null, null);
              }
            } catch (Exception ex) {
              // A failed execution skips only this database.
              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing the query - " + ex);
              continue;
            }
            
            try {
              if (reader != null) {
                // The boolean result is ignored, so a row that fails to parse does not stop the
                // remaining databases.
                parseAndSetData(reader, metricMetaDataList);
              } else {
                if (errMsg.indexOf("cannot be opened because it is offline") > -1) {
                  addFileStateVal(metricMetaDataList, databaseName);
                }
              }
            } catch (Exception ex) {
              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - " + ex);
              return false;
            } finally {
              // Closed after every database so the next executeQuery starts without an open result
              // set.
              if (reader != null) {
                closeResultSet();
              }

              if (command != null) {
                closePreparedStatement();
              }
            }
          }
        }
      }
      return true;

    } catch (Exception ex) {
      cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - " + ex);
      return false;
    } finally {
      // Also runs on the early returns above, including an execute-once failure.
      if (reader != null) {
        closeResultSet();
      }

      if (command != null) {
        closePreparedStatement();
      }
    }
  }
  
  /**
   * @param metricMetaDataList - list of MSSQLMetricMetaData.
   * @param databaseName - Name of Database.
   * This method is used to add state value for database file when it is offline.
   */
  private void addFileStateVal(ArrayList<MSSQLMetricMetaData> metricMetaDataList, String databaseName) {

    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "addFileStateVal", "", "", "Method Called.");
    
    MSSqlDataModel mssqlDataModel;
    
    try {
      // One model built from configuration alone, with no query data. Every metric gets its
      // alternate value except state_desc, which gets "6", the OFFLINE code in
      // LogSpace_state_desc.
      mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);

      for (MSSQLMetricMetaData metricMetaData : metricMetaDataList) {
        if (metricMetaData.getDescription().equalsIgnoreCase("state_desc")) {
          mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), "6");//Set value for OFFLINE state of .state_desc column.
        } else {
          mssqlDataModel.setDataMap(metricMetaData.getDesinationID(), metricMetaData.getAlternateVal());
        }
      }

      mssqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());

      try {
        String vectorName;

        // The same model instance is stored under both the Rows and Log keys, so a later change
        // made through one key also shows under the other.
        vectorName = mssqlProperty.getServerName() + vectorSeperater + databaseName + vectorSeperater  + "Rows";
        if (vectorName != null) {
          currVecMap.put(vectorName, mssqlDataModel);
        }

        vectorName = mssqlProperty.getServerName() + vectorSeperater + databaseName + vectorSeperater  + "Log";
        if (vectorName != null) {
          currVecMap.put(vectorName, mssqlDataModel);
        }
      } catch (Exception ex) {
        cmonLog.errorLog(className, "addFileStateVal", "", "", "Error in setting data - " + ex);
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, "addFileStateVal", "", "", "Exception - " + ex);
    }
  }
    
  /** 
   * @param resultSet - Resultset object of Query executed, metricMetaDataList - list of MSSQLMetricMetaData.
   * @return boolean
   *  This method is used to parse query output and set in MSSQLDataModel.
   */
  public boolean parseAndSetData(ResultSet resultSet, ArrayList<MSSQLMetricMetaData> metricMetaDataList) 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");
    
    MSSqlDataModel mssqlDataModel = null;

    try {
      while (resultSet.next()) {
        // A new model per row; it reaches currVecMap only after every column is parsed and the
        // vector name is formed.
        mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
        for (MSSQLMetricMetaData mssqlMetaData : metricMetaDataList) {
          try {
            // A column ID of -1 marks a metric with no result column, and such a metric always
            // takes its alternate value.
            if(mssqlMetaData.getColumnID() != -1) {
              if(mssqlMetaData.getDataType().equalsIgnoreCase("boolean")) {
                // JDBC reads SQL NULL as false here, so a NULL stores "0".
                if(resultSet.getBoolean(mssqlMetaData.getColumnID())) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), "1");
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), "0");
                }
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("smallInt")) {
                // Primitive getters return 0 for SQL NULL, so wasNull decides between the value
                // and the alternate. The float, int, bigint and double branches work the same way.
                String value = String.valueOf(resultSet.getShort(mssqlMetaData.getColumnID()));
                if(!resultSet.wasNull()) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("decimal")) {
                 // Object getters return null for SQL NULL, so a null check takes the place of
                 // wasNull here and in the guid, date and varbinary branches.
                 String value = (resultSet.getBigDecimal(mssqlMetaData.getColumnID()) == null) ? null : String.valueOf(resultSet.getBigDecimal(mssqlMetaData.getColumnID()));
                 if(value != null) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                 value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("guid")) {
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), (resultSet.getString(mssqlMetaData.getColumnID()) == null) ? mssqlMetaData.getAlternateVal() : String.valueOf(resultSet.getString(mssqlMetaData.getColumnID())));                        
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("byte")) {
                // No null handling in this branch: a NULL byte column stores "0".
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), String.valueOf(resultSet.getByte(mssqlMetaData.getColumnID())));
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("float")) {
                String value = String.valueOf(resultSet.getFloat(mssqlMetaData.getColumnID()));
                if(!resultSet.wasNull()) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("int")) {
                String value = String.valueOf(resultSet.getInt(mssqlMetaData.getColumnID()));
                if(!resultSet.wasNull()) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("bigint")) {
                String value = String.valueOf(resultSet.getLong(mssqlMetaData.getColumnID()));
                if(!resultSet.wasNull()) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("double")) {
                String value = String.valueOf(resultSet.getDouble(mssqlMetaData.getColumnID()));
                if(!resultSet.wasNull()) {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),value);
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(),mssqlMetaData.getAlternateVal());
                }
                value = null;
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("dateTimeZone")) {
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), (resultSet.getTimestamp(mssqlMetaData.getColumnID()) == null) ? mssqlMetaData.getAlternateVal() : String.valueOf(resultSet.getTimestamp(mssqlMetaData.getColumnID())));
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("dateOffset")) {
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), (resultSet.getTimestamp(mssqlMetaData.getColumnID()) == null) ? mssqlMetaData.getAlternateVal() : String.valueOf(resultSet.getTimestamp(mssqlMetaData.getColumnID())));
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("date")) {
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), (resultSet.getTimestamp(mssqlMetaData.getColumnID()) == null) ? mssqlMetaData.getAlternateVal() : String.valueOf(resultSet.getTimestamp(mssqlMetaData.getColumnID())));
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("varbinary")) {
                mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), (resultSet.getString(mssqlMetaData.getColumnID()) == null) ? mssqlMetaData.getAlternateVal() : String.valueOf(resultSet.getString(mssqlMetaData.getColumnID())));
              } else if(mssqlMetaData.getDataType().equalsIgnoreCase("string")) {
                String value = resultSet.getString(mssqlMetaData.getColumnID());
                // Empty and NULL strings both take the alternate value.
                if(value != null && value.length() > 0) {
  
                  if (mssqlMetaData.getReplaceBy().size() > 0) {
                    ArrayList replace = mssqlMetaData.getReplaceBy();
  
                    for (int i = 0; i < replace.size(); i++) {
                      String tempVal = (String) replace.get(i);
                      tempVal = URLDecoder.decode(tempVal, "UTF-8");
                      // Each replaceBy entry is "from:to" after URL decoding. The -1 limit keeps
                      // an empty "to", so "N/A:" deletes every "N/A", and "a:b:c" replaces "a"
                      // with "b". An entry without a colon throws, which ends parsing with false.
                      String[] mValues = tempVal.split(":", -1);
                      value = value.replace(mValues[0], mValues[1]);
                    }
                  }
  
                  if (mssqlMetaData.getEncodeStatus()) {
                    // Encoding happens after the replacements and before the enum lookups below.
                    value = URLEncoder.encode(value, "UTF-8");
                  }
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), value);
                  
                  // A value that names a state overwrites the text just stored with that state's
                  // code, e.g. "Recovery_Pending" becomes "3".
                  for(LogSpace_state_desc logSpaceStateDesc : LogSpace_state_desc.values()) {
                    if(value.equalsIgnoreCase(logSpaceStateDesc.name())) {
                      mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), String.valueOf(logSpaceStateDesc.value));
                    }
                  }

                  // Recovery model names get the same treatment, e.g. "FULL" becomes "1".
                  for(LogSpace_recoveryModel_desc logSpaceRecoveryModelDesc : LogSpace_recoveryModel_desc.values()) {
                    if(value.equalsIgnoreCase(logSpaceRecoveryModelDesc.name())) {
                      mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), String.valueOf(logSpaceRecoveryModelDesc.value));
                    }
                  }
                } else {
                  mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), mssqlMetaData.getAlternateVal());
                }
              }
            } else
              mssqlDataModel.setDataMap(mssqlMetaData.getDesinationID(), mssqlMetaData.getAlternateVal());
          } catch (Exception ex) {
            // One bad column abandons this row and the rest of the result set; rows stored before
            // it stay in currVecMap.
            cmonLog.errorLog(className, "parseQueryOutput", "", "", "Error in parsing data  = " + ex.toString());
            return false;
          }
        }       
        // Every row carries the server name under the server destination ID.
        mssqlDataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());   
        
        // Each entry is a destination ID held as text. The name parts are read from this row's
        // model, spaces become underscores and empty parts are skipped.
        ArrayList<String> vectorNameList = mssqlConfig.getVectorNameList();
        try {
          String vectorName = "";
          // With parts "SRV1", "" and "my db", the loop builds "SRV1" + sep + "my_db" + sep, and
          // the substring below drops the last separator. If every part is empty, lastIndexOf
          // returns -1, substring throws, and the method returns false.
          for(String vector : vectorNameList) {
            String vectorPart = mssqlDataModel.getDataByIndex(Integer.valueOf(vector));
            if(vectorPart != null && !vectorPart.equals("")) {
              vectorPart = vectorPart.replace(" ", "_"); //replacing space by '_'
              vectorName = vectorName+ vectorPart + vectorSeperater;
            }
          }
          //Done for removing vector seperater from last name, as if we append any vector in end so we need to remove end vectorseperater.
          vectorName = vectorName.substring(0, vectorName.lastIndexOf(vectorSeperater));

          // Rows that form the same name overwrite each other, so the last one wins.
          if(vectorName != null)
             currVecMap.put(vectorName, mssqlDataModel);
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + vectorName + ", Data = " + mssqlDataModel.dataMap);
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", ex);
          return false;
        }
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", ex);
      return false;
    }
  }

  /**
   * @param metricMetaDataList - list of MSSQLMetricMetaData.
   * @param config - object of MSSqlQueryConfiguration.
   * @param versionInfo - object of MSSQLVersionInfo.
   * This method is used to get Data for tempdb database.
   */
  private boolean getTempDBData(ArrayList<MSSQLMetricMetaData> metricMetaDataList, MSSqlQueryConfiguration config, MSSQLVersionInfo versionInfo) {
    try {
      try {
        String dbName;
        String fileName;
        
        // Reads the "Temp Data" result already open in reader, by column position: 1 size, 2 space
        // used, 3 database name, 4 state, 5 a flag, 6 file name, 7 text copied as is, 8 recovery
        // model.
        while (reader.next()) {
          MSSqlDataModel mssqlDataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricMetaDataList, serverMetricList, cmonLog);
          fileName = reader.getString(6);
          String stateDesc = reader.getString(4);
          
          for(LogSpace_state_desc logSpaceStateDesc : LogSpace_state_desc.values()) {
            if(stateDesc.equalsIgnoreCase(logSpaceStateDesc.name())) {
              // Destination IDs here are fixed numbers, not taken from metricMetaDataList. A state
              // name that matches no constant is not written to destination 1.
              mssqlDataModel.setDataMap(1, String.valueOf(logSpaceStateDesc.value));
            }
          }

          // A NULL size or used value makes toString throw, which ends tempdb collection with
          // false.
          String val = reader.getBigDecimal(1).toString();
          double value = Double.valueOf(val);
          mssqlDataModel.setDataMap(2, String.valueOf(value));

          if(reader.getBoolean(5))mssqlDataModel.setDataMap(3, "1"); else  mssqlDataModel.setDataMap(3, "0");
          
          String spaceUsed = reader.getBigDecimal(2).toString();
          double spaceUsedValue = Double.valueOf(spaceUsed);
          mssqlDataModel.setDataMap(5, String.valueOf(spaceUsedValue));         
          
          // Free space and percent free are derived values. A size of 100 with 25 used gives 75
          // free and 75.0 percent free. A size of 0 yields NaN or Infinity from double division
          // rather than an exception.
          double spaceFree = value - spaceUsedValue;
          mssqlDataModel.setDataMap(4, String.valueOf(spaceFree));
          
          mssqlDataModel.setDataMap(6, String.valueOf((spaceFree / value) * 100)); //Percent_Free

          mssqlDataModel.setDataMap(7, reader.getString(7));
          
          String recoveryModelDesc = reader.getString(8);
          for(LogSpace_recoveryModel_desc logSpaceRecoveryModelDesc : LogSpace_recoveryModel_desc.values()) {
            if(recoveryModelDesc.equalsIgnoreCase(logSpaceRecoveryModelDesc.name())) {
              mssqlDataModel.setDataMap(8, String.valueOf(logSpaceRecoveryModelDesc.value));
            }
          }

          dbName = reader.getString(3);
          // A row that lacks the database or file name is read but not stored.
          if (dbName != null && fileName != null) {
            String vector = mssqlProperty.getServerName() + vectorSeperater + dbName + vectorSeperater + fileName;
            currVecMap.put(vector, mssqlDataModel);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLogAlways(className, "getTempDBData", "", "", "Vector - " + vector + ", Data - " + mssqlDataModel.dataMap.toString());
          }
        }

        // Closed before the next query, because executeQuery reuses reader and command for the
        // "Temp Log" result.
        if (reader != null) {
          closeResultSet();
        }

        if (command != null) {
          closePreparedStatement();
        }

        String tempDBQuery = URLDecoder.decode(versionInfo.getSubQueries("Temp Log"), "UTF-8");

        executeQuery(tempDBQuery, null, null);

        if (reader != null) {
          MSSqlDataModel mssqlDataModel;
          String tempdbName;
          while (reader.next()) {
            // Rows are read by position: 1 database name, 2 log size, 3 a percentage. Only the
            // tempdb row is used.
            tempdbName = reader.getString(1).trim();
            if (tempdbName.equalsIgnoreCase("tempdb")) {
              // The prefix is upper-cased so matching stored keys ignores case. The "LOG" search
              // starts after the prefix, so only the file-name part of the key counts.
              String tempdbPrefix = (mssqlProperty.getServerName() + vectorSeperater + tempdbName + vectorSeperater).toUpperCase();
              // currVecMap is a HashMap, so "first" follows its iteration order, not insertion
              // order.
              for (String vector : currVecMap.keySet()) {
                // Only the first tempdb vector key whose file name contains "LOG" is updated for
                // each tempdb row, because of the break below.
                if (vector.toUpperCase().startsWith(tempdbPrefix) && vector.toUpperCase().indexOf("LOG", tempdbPrefix.length()) > -1) {
                  mssqlDataModel = currVecMap.get(vector);

                  if (tempdbName.equalsIgnoreCase("tempdb")) {
                    float spaceVal = Float.valueOf(String.valueOf(reader.getString(2)));
                    float spacePer = Float.valueOf(reader.getString(3));

                    mssqlDataModel.setDataMap(2, String.valueOf(spaceVal));
                    mssqlDataModel.setDataMap(6, String.valueOf(spacePer));

                    // The percentage is applied as space used: a size of 8.0 at 25.0 gives 2.0
                    // used and 6.0 free. The percentage itself goes to destination 6.
                    double spaceUsed = (spaceVal * spacePer) / 100.0;

                    mssqlDataModel.setDataMap(4, String.valueOf(spaceVal - spaceUsed));
                    mssqlDataModel.setDataMap(5, String.valueOf(spaceUsed));

                    // Replacing the value of an existing key is not a structural change, so it
                    // doesn't disturb the key-set iteration; the break ends it anyway.
                    currVecMap.put(vector, mssqlDataModel);

                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                      cmonLog.debugLogAlways(className, "getTempDBData", "", "", "Vector - " + vector + ", Data - " + mssqlDataModel.dataMap.toString());
                  }
                  break;
                }
              }
            }
          }
        }
        
        // Also reached when the "Temp Log" query fails and reader is null; the "Temp Data" values
        // then stand unchanged.
        return true;
      } catch (Exception ex) {
        cmonLog.errorLog(className, "getTempDBData", "", "", "Error in getting tempdb data - " + ex);
        return false;
      }
    } finally {
      // Closes whichever result set and statement are still open, on success or failure.
      if (reader != null) {
        closeResultSet();
      }

      if (command != null) {
        closePreparedStatement();
      }
    }
  }
}
