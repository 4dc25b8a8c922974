package com.dorrerio.monitoring.db.monitors;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

/**
 * Runs the configured query on each database of the monitor and turns the results into DBDataModel
 * objects.
 */
public class DBMonGenericExecutor extends DBQueryExecutor
{
  private String className = "DBMonGenericExecutor";

  /**
   * Kept across calls and only recomputed when queryExecuteIndex is -1. Worker threads read it
   * during parallel runs.
   */
  String query = null;

  /**
   * This method execute the query according to the mon type & stats type of the DB Monitor.
   * It calls executeQueryAndParseData() for all the databases of the database monitor,
   * in parallel when there is more than one database.
   * The exception will be thrown if none of the databases data is retrieved. And if any of
   * the database data is not fetched then it will generate the event for that database and 
   * send success.  
   * 
   * @return false if there is no query to execute, otherwise true
   * @throws Exception if the query data could not be fetched or parsed
   */
  public boolean setAndExecuteQuery() throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setAndExecuteQuery", configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    try
    {
      // CSV-based monitors and any separator other than a single space buffer rows in a list;
      // otherwise a map is used. An existing buffer is reused, not recreated. After this, a null
      // query returns false and the query "0" returns true without touching any database.
      if(cm_db_monitor_stats.isCSVBasedMonitor || !dbConfig.getDataSeperator().equals(" "))
        currVecList = (currVecList == null) ? new ArrayList<DBDataModel>() : currVecList;
      else
        currVecMap = currVecMap != null ? currVecMap : new HashMap<String, DBDataModel>();
      
      //Getting query to execute
      if(queryExecuteIndex == -1)
      query = queryToExecute(dbConfig.getQueryConfig(), query);

      //if query is null to be execute then return false
      if(query == null)
        return false;

      //If current time data has no value then, returning true
      if(query.equals("0"))
        return true;

      try
      {
        //if monitor has only one database associated
        //then query called in sequential mode
        if (configProp.getDatabaseList().size() == 1)
        {
          // A single database runs on the calling thread. Its errors are still caught inside
          // executeQueryAndParseData and recorded in dbWiseErrFromDb.
          executeQueryAndParseData(configProp.getDatabaseList().get(0));
        }
        else //parallel execution across multiple databases
        {
          // The pool is created once and reused on later calls, capped at 5 threads. Its size is
          // fixed from the database count at first creation.
          if(executorService == null)
            executorService = Executors.newFixedThreadPool(Math.min(5, configProp.getDatabaseList().size()), new NamedThreadFactory(className + "_" + configProp.getMonType() + "_" + configProp.getStatsType()));
            
          // One count per database. Each task counts down in finally, so a failing task cannot
          // leave await blocked.
          final CountDownLatch latch = new CountDownLatch(configProp.getDatabaseList().size());

          for (final String databasename : configProp.getDatabaseList())
          {
            executorService.execute(new Runnable()
            {
              public void run()
              {
                try
                {
                  executeQueryAndParseData(databasename);
                }
                finally
                {
                  latch.countDown();
                }
              }
            });
          }

          //before finishing we will wait for all the threads to count down
          try {
            // If interrupted, a Critical event is logged and error handling proceeds without
            // waiting for the remaining tasks.
            latch.await(); 
          } catch (InterruptedException ie) {
            cmonLog.errorLog(className, "setAndExecuteQuery", configProp.getMonType(), configProp.getStatsType(), "Interrupted exception occured while running thread from db - " + ie);
            cm_db_monitor_stats.logEvent("Critical", "Interrupted exception occured while running thread from db - " + ie.toString());
          }
        }
        // Worker threads fill this map. Clearing it after handling keeps one run's errors out of
        // the next.
        if(dbWiseErrFromDb.size() > 0)
        {
          try
          {
            dbWiseEventCapture(dbWiseErrFromDb);
          }
          finally
          {
            dbWiseErrFromDb.clear();
          }
        }
        return true;
      }
      catch(Exception e)
      {
        cmonLog.errorLog(className, "setAndExecuteQuery", configProp.getMonType(), configProp.getStatsType(), "Exception while parsing query data for statstype -" + configProp.getStatsType() + "], Exception -" + e);            
        throw e;
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "setAndExecuteQuery", configProp.getMonType(), configProp.getStatsType(), "DB Error in parsing query data for statstype -" + configProp.getStatsType() + "], Exception - " + e);
      throw e;
    }
  }

  /**
   * This method calls the method executeQuery() , which generate the result set of the query
   * and after calling it will set the 'isFirstTime' to false, and if database monitor is not using
   * fetchRowWise data then parseAndSetData() is called, else parseRowWiseData() is called.
   * Errors are recorded per database. Finally the result set and statement are closed.
   * @param databaseName database name of database monitor
   */
  private void executeQueryAndParseData(String databaseName)
  {
    String methodName = "executeQueryAndParseData";

    ResultSet rs = null;
    PreparedStatement prep = null;
    
    try
    {
      // A non-empty paramList selects the run-time query path.
      boolean isUseRunTimeQuery = paramList != null && !paramList.isEmpty() ? true : false;
      rs = executeQuery(query, isUseRunTimeQuery , databaseName, rs, prep);

      if (rs != null)
      {
        // Cleared only once a result set has come back.
        isFirstTime = false;
        //Setting data into model
        if(!dbConfig.isFetchRowWiseData())
          parseAndSetData(metricInfoArrList, rs, databaseName);
        else
          parseRowWiseData(metricInfoArrList, rs, databaseName);
      }
    } 
    catch (Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error getting from db in parsing query data for statstype -" + configProp.getStatsType() + "], Exception - " + e);
      // ConcurrentHashMap rejects null keys, so a null database name is stored as "dummy".
      dbWiseErrFromDb.put(databaseName != null ? databaseName : "dummy", e);
    } 
    finally 
    {
      closeReader(rs);
      closePreparedStmt(prep);
    }
  }
  
  /**
   * Handles data fetch failures collected per database. If the fetch failed for all the
   * databases, the first exception is thrown; otherwise a Critical event listing the
   * errors of the failed databases is logged.
   */
  private void dbWiseEventCapture(ConcurrentHashMap<String, Exception> dbErrorMapFrmDb) throws Exception
  {
    StringBuilder errDesc = new StringBuilder(); 
    
    // If every database failed, one stored exception is thrown. Which one depends on map order.
    if(dbErrorMapFrmDb.size() == configProp.getDatabaseList().size())
       throw dbErrorMapFrmDb.elements().nextElement();
    
    int indx = 0;
    for (Exception val : dbErrorMapFrmDb.values()) 
    {
      // Joins the messages with ", " and no trailing separator, for example "a, b, c".
      if(indx < dbErrorMapFrmDb.size() - 1)
        errDesc.append(val.getMessage() + ", " );
      else
        errDesc.append(val.getMessage());
      
      indx++;
    } 
    String msg = "Exception while getting data for following databases, Exception - " +errDesc;
    cm_db_monitor_stats.logEvent("Critical", msg);
    msg = null;
  }

  /**
   * This method set the data, if Databasemonitor is using row wise data.
   * Collects Variable_name/Value rows, creates DB Model Object and set data into model
   * @param metricInfoArrList array list of metric corresponding to the information
   * @param rs resultset to fetch the data
   * @param databaseName database name of database monitor
   * @return true if data is set into model else return false
   * @throws Exception throw exception if data is not set into model due to any reason.
   */
  private boolean parseRowWiseData(ArrayList<DBMetricInfo> metricInfoArrList, ResultSet rs, String databaseName) throws Exception 
  {
    String methodName = "parseRowWiseData";

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    // Set true as soon as any row is read. False after the loop means the result set was empty.
    boolean isDataNotFound = false;
    //Creating Model Object
    DBDataModel rtg = new DBDataModel(configProp.getMonType(), configProp.getStatsType(), dbConfig.getDataSeperator(), cmonLog, metricInfoArrList);
    HashMap<String, String> rowwiseData = new HashMap<String, String>();

    try
    {
      while (rs.next()) 
      {
        isDataNotFound = true;
        try{
          // Each row is a Variable_name/Value pair. The name is trimmed but the value is not, and
          // a repeated name keeps the last value.
          rowwiseData.put(rs.getString("Variable_name").trim(), rs.getString("Value"));
        }
        catch(Exception e){
          cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(),"Error in getting data from resultset - "+e);
          throw e;
        }
      }

      // An empty result only raises an Info event. The false return is ignored by
      // executeQueryAndParseData.
      if(!isDataNotFound){
        String event_msg = "Data not found in this time for statsType - " + configProp.getStatsType();
        if(databaseName == null)
          cm_db_monitor_stats.logEvent("Info", event_msg);
        else
          cm_db_monitor_stats.logEvent("Info","" + event_msg + " & databaseName - " + databaseName);

        return false;
      }
      else{
          //Publishing configured real time graphs in order, NaN for graphs without a fetched value
          if(configProp.getRealTimeGraphList() !=null && configProp.getRealTimeGraphList().length>0) {
            // Placeholder for any configured graph with no matching fetched value.
            String Navalue = "NaN";
            rtg.setData(configProp.getServerDestinationId(), configProp.getServer(), Navalue);
            // The serial is taken as getDatMapSize() + 1 before each set. Null or empty graph
            // names are skipped without a setData call.
            int graphSerialNumber = (int) rtg.getDatMapSize() + 1;//Serial Counter for current RTgraphs
            for(int i=0; i<configProp.getRealTimeGraphList().length; i++) {
              if(configProp.getRealTimeGraphList()[i]!=null && !configProp.getRealTimeGraphList()[i].equals("")) {
                  graphSerialNumber = (int) rtg.getDatMapSize() + 1;
                  String value = rowwiseData.get(configProp.getRealTimeGraphList()[i].trim());
                if(value != null)
                  rtg.setData(graphSerialNumber, value, Navalue);
                else
                  rtg.setData(graphSerialNumber, Navalue, Navalue);
              }
            }
          
          }
          else {
            // Without a graph list, mapping goes through setDataInMap with the collected
            // name/value pairs.
            rtg = setDataInMap(metricInfoArrList, rs, rtg, rowwiseData);
          }
          // Row-wise data produces a single model per database, unlike parseAndSetData, which adds
          // one model per row.
          addUpdateFetchedData(rtg);
          return true;
      }
    }catch(Exception e){
     cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Eexception from db while fetching data for database - " + databaseName + ", Excp - " + e);
     throw e;
    }finally {
      // Only clears the locals. The result set is closed by executeQueryAndParseData.
      rs = null;
      rowwiseData = null;
    }
  }

  /**
   * This method set the data, if Databasemonitor is not using row wise data.
   * Creates DB Model Object and set data into model
   * @param metricInfoArrList array list of metric corresponding to the information
   * @param rs resultset to fetch the data
   * @param databaseName database name of database monitor
   * @return true if data is set into model else return false
   * @throws Exception throw exception if data is not set into model due to any reason.
   */
  private boolean parseAndSetData(ArrayList<DBMetricInfo> metricInfoArrList, ResultSet rs, String databaseName) throws Exception
  {
    String methodName = "parseAndSetData";

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    boolean isDataNotFound = false;
    //Creating Model Object
    DBDataModel rtg = null;
    try
    {
      while (rs.next()) 
      {
        isDataNotFound = true;
        // A fresh model per row, so each row is added separately through addUpdateFetchedData.
        rtg = new DBDataModel(configProp.getMonType(), configProp.getStatsType(), dbConfig.getDataSeperator(), cmonLog, metricInfoArrList);
        rtg = setDataInMap(metricInfoArrList, rs, rtg, null);
        addUpdateFetchedData(rtg);
      }

      if(isDataNotFound)
        return true;
      else{
        String event_msg = "Data not found in this time for statsType - " + configProp.getStatsType();
        if(databaseName == null)
          cm_db_monitor_stats.logEvent("Info", event_msg);
        else
          cm_db_monitor_stats.logEvent("Info",event_msg + " & databaseName - " + databaseName);
        return false;
      }
    }catch(Exception e){
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception in parsing query output for statype [" + configProp.getStatsType() + "], - " + e);
      throw e;
    }
  }
}
