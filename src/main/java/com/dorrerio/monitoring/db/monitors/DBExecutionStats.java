/*
 * Runs a query and keeps, for each row key ("vector"), only rows whose validate-column value is
 * new or has changed since the last run. setAndExecuteQuery prepares the previous-value map, picks
 * the query, executes it and passes the ResultSet to parseData, then closes the reader and
 * statement. parseData wraps each row in a DBDataModel, builds the vector from the configured
 * vector columns and compares the validate column with prevMapSample. It stores new or changed
 * rows in currVecMap. State carried between calls (isFirstTime, query, prevMapSample, currVecMap)
 * lives on the instance, so the same object must be reused on every run.
 */
package com.dorrerio.monitoring.db.monitors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import monitor.common.CmonLog;

//execute vector based stats
public class DBExecutionStats extends DBQueryExecutor {

  private String className = "DBExecutionStats"; 
  /**
   * Insertion-ordered, so clearPrevDataMap evicts the oldest-inserted vectors first. Putting a new
   * value for an existing key does not move that key, so a vector updated every run still counts
   * as old.
   */
  protected LinkedHashMap<String, Double> prevMapSample = null;
  /**
   * Cached across calls. It is recomputed only while queryExecuteIndex is -1; otherwise the value
   * from an earlier call is reused.
   */
  String query = null;

  /**
   * Caps prevMapSample at getMaxStatmts by dropping entries from the front. For example, with 120
   * entries and a max of 100, the 20 earliest-inserted vectors are removed.
   */
  public void clearPrevDataMap() {
    String methodName = "clearPrevDataMap";
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called. Prev map size = " + prevMapSample.size() + ", Max count = " + configProp.getMaxStatmts());

    try {
      // At or below the limit nothing is removed.
      if (prevMapSample.size() > configProp.getMaxStatmts()) {
        long removedVectorCount = prevMapSample.size() - configProp.getMaxStatmts();

        Iterator<String> itr = prevMapSample.keySet().iterator();
        while (itr.hasNext() && removedVectorCount > 0) {
          String vector = itr.next();
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Going to remove key - " + vector + " from previous map. Size - " + prevMapSample.size());

          // Removes through the iterator, which is required here; calling prevMapSample.remove
          // while iterating would throw ConcurrentModificationException.
          itr.remove();
          removedVectorCount--;
        }
      }
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "After Prev map size = " + prevMapSample.size() + ", Max count = " + configProp.getMaxStatmts());

    } catch (Exception ex) {
      // The error is logged and not rethrown, so the run goes on with the map possibly still over
      // the limit.
      cm_db_monitor_stats.logEvent("Critical", "Exception in removing vector from previous map - " + ex.toString());
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in removing vector from previous map - " + ex);
    }
  }

  /**
   * Returns false when no query is available or parseData finds nothing. It returns true when the
   * chosen query equals SUCCESS ("0") or when parsing succeeds. Exceptions are logged at both try
   * levels and rethrown to the caller.
   */
  @Override
  public boolean setAndExecuteQuery() throws Exception {

    String methodName = "setAndExecuteQuery";
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    ResultSet dataReader = null;
    PreparedStatement stmt = null;
    // On the first run a fresh previous map replaces any earlier one. Later runs first trim it
    // through clearPrevDataMap, which assumes the map was already created.
    try {

      //Creating map for storing previous data
      if (isFirstTime)
        prevMapSample = new LinkedHashMap<String, Double>();
      else
        clearPrevDataMap();
      // Created only once. This method never clears it, so entries from earlier runs stay until
      // replaced under the same vector.
      if (currVecMap == null)
        currVecMap = new HashMap<String, DBDataModel>();

      ArrayList<DBQueryConfiguration> queriesList = dbConfig.getQueryConfig();
      // If the index is not -1 on the very first call, query is still null and the method returns
      // false.
      if (queryExecuteIndex == -1)
        query = queryToExecute(queriesList, query);

      if (query == null) {
        return false;
      } else if (query.equals(DBConstants.SUCCESS)) {
        return true;
      }
      try {
        boolean isPreparedStmt = true;
        // An empty or null parameter list means the query is run without binding parameters.
        if (paramList == null || paramList.isEmpty())
          isPreparedStmt = false;

        dataReader = executeQuery(query, isPreparedStmt, null, dataReader, stmt);
        boolean status = parseData(metricInfoArrList, dataReader);
        // Cleared after any completed parse, even one returning false. If parseData throws,
        // isFirstTime stays true and the next run rebuilds the previous map.
        isFirstTime = false;

        if (status)
          return true;
        return false;

      } catch (Exception exception) {
        cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in parsing query data, Exception - " + exception.toString());
        throw exception;
      } finally {
        // Runs on both success and exception, so the reader is closed before any rethrow.
        closeReader(dataReader);
        closePreparedStmt(stmt);
      }
    } catch (Exception exception) {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Eexception while parsing query data, Exception - " + exception.toString());
      throw exception;
    }
  }

  /**
   * Iterates the rows of the result set, builds a vector for each row and keeps the row in the current
   * vector map when its validate column value differs from the one stored in the previous map.
   */
  private boolean parseData(ArrayList<DBMetricInfo> metricInfoArrList, ResultSet dataReader) throws Exception {
    String methodName = "parseData";
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method called.");
    // A null reader counts as no data: the method logs an info event and returns false without
    // touching either map.
    if (dataReader == null) {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Reader is null.");
      cm_db_monitor_stats.logEvent("Info", "Data not found in this time for statsType - " + configProp.getStatsType());
      return false;
    }
    try {
        boolean isNoData = true;
      DBDataModel dbDataModel = null;
      double currData = 0;

      while (dataReader.next()) {
        isNoData = false;
        // A new model per row, so each vector stored in currVecMap keeps its own row's data.
        dbDataModel = new DBDataModel(configProp.getMonType(), configProp.getStatsType(), dbConfig.getDataSeperator(), cmonLog, metricInfoArrList);
        dbDataModel = setDataInMap(metricInfoArrList, dataReader, dbDataModel, null);

        // Rows whose vector is null or empty are skipped and are neither compared nor stored.
        String vector = genVector(dbDataModel, dbConfig.getVecColID());
        if (vector != null && vector.length() > 0) {

          if (!isFirstTime && (prevMapSample.get(vector) != null)) {//if not first time then only check for vector in prev_map

            //check previous data
            Double prevData = prevMapSample.get(vector);
            if (prevData != null) {
              // A non-numeric validate value throws NumberFormatException. That is rethrown below
              // and stops the remaining rows. Example: previous 10.0 and current 12.0 means the
              // row is stored and previous becomes 12.0; if current is 10.0, the row is dropped
              // and previous is unchanged.
              currData = Double.parseDouble(dbDataModel.getDataByIndex(dbConfig.getValidateColumn()));
              // prevData is unboxed, so this compares numeric values, not object identity.
              if (currData != prevData) {
                currVecMap.put(vector, dbDataModel);
                prevMapSample.put(vector, currData); // Current data become previous data
                if (cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "In else Vector - " + vector + ", Data - " + dbDataModel.printResult());

              } //end check previous data

            } else {
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "isFirstTime - " + isFirstTime + ", vector - " + vector + ", dataReader is null for previous.");
            }

          } else {// if first time then add current in vector and prevDataMap will be filled with the data in the prev map

            // Also reached on later runs for a vector that was absent from the previous map, for
            // example after eviction, so such rows count as new.
            currData = Double.valueOf(dbDataModel.getDataByIndex(dbConfig.getValidateColumn()));
            // On the first run, rows are only seeded into prevMapSample unless isRealTime is set,
            // because there is no earlier value to compare against.
            if (isRealTime || !isFirstTime) {
              currVecMap.put(vector, dbDataModel);
            }

            prevMapSample.put(vector, currData); // Current data become previous data
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Vector - " + vector + ", Data - " + dbDataModel.printResult());

          }
        }
        dbDataModel = null;
      } // end while loop

      // An empty ResultSet logs an info event and returns false, even though the reader itself was
      // valid.
      if (isNoData) {
          cm_db_monitor_stats.logEvent("Info", "Data not found in this time for statsType - " + configProp.getStatsType());
          return false;
      } 

    } catch (Exception exception) {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception from DB in adding data to previous map - " + exception.toString());
      throw exception;
    }
    return true;
  }
}
