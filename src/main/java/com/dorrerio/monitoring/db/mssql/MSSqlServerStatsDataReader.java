/*
 * Collects SQL Server statistics for each query configuration: it picks the version-appropriate
 * query, runs it, loads the name/value rows into a map, and maps them onto the configured metrics
 * in an MSSqlDataModel stored under a vector key. setAndExecuteQuery drives this flow.
 * populateServerStats must run before parseAndSetData, because parseAndSetData reads the
 * serverStatsData map that populateServerStats rebuilds. The chosen query index is kept on each
 * configuration object, so later calls reuse it instead of selecting again. currVecMap is replaced
 * at the start of each call and holds the result.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

class MSSqlServerStatsDataReader  extends MSSqlDataReader{

  private String className = "MSSqlServerStatsDataReader";
  /**
   * Rebuilt from the latest result set by populateServerStats, mapping each trimmed metric name to
   * its value; parseAndSetData reads it.
   */
  private HashMap<String, String> serverStatsData = null;
  
  @Override
  public boolean setAndExecuteQuery() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className,"setAndExecuteQuery", "", "", "Method Called.");
    
    ArrayList configList = null;
    MSSqlQueryConfiguration metricMetaData = null;
    ArrayList verionWiseQueryInfo = null;
    ArrayList metaDataList = null;
    String queryToExecute = null, decodedQuery = null;;
    MSSQLVersionInfo verionInfo = null;
    boolean isServerNameQueryExecuted = false;
    
    try {
       
      // Create hashmap for storing vector wise data
      currVecMap = new HashMap<String, MSSqlDataModel>();
      configList = mssqlConfig.getQueryConfig();
      
      for (int i = 0; i < configList.size(); i++) {
        
        metricMetaData = (MSSqlQueryConfiguration)configList.get(i);
        verionWiseQueryInfo = metricMetaData.getVerionWiseQueryInfo();
        metaDataList = metricMetaData.getMetricMetaDataList();
        queryToExecute = null;
        decodedQuery = null;
        int j = 0;
        // Index of the first out-of-range entry, used only if the scan reaches the end of the list
        // with no index chosen; it stays nan when no entry was out of range.
        int fallbackIdx = nan;
        
        // Loop on query according to version; once the loop stops, the query at the selected index is executed
        while(true){
          if(j < verionWiseQueryInfo.size()){
            verionInfo = (MSSQLVersionInfo)verionWiseQueryInfo.get(j);
            decodedQuery = URLDecoder.decode(verionInfo.getQuery(), "UTF-8");
            // If server name query is to be executed
            if(verionInfo.getExecuteOnce()){
              isServerNameQueryExecuted = executeQueryOnce(decodedQuery, metaDataList);
              
              // This is done because we have to run server name query only one time.
              verionInfo.setExecuteOnce(false);
              // Return on failure of query for getting server name
              if(!isServerNameQueryExecuted){
                cmonLog.errorLog(className,"setAndExecuteQuery", "", "","Error in getting server name.");
                return false;
              }
              // After a successful run, the entry takes no part in version selection during this
              // call.
              j++;
              continue;
            }
              
            // If query is of server name type then continue.
            if(decodedQuery.indexOf("servername") > -1){
              j++;
              continue;
            }
            
            // The index is stored on the configuration object, so once it is set (here or by an
            // earlier call) this block is bypassed and the pass falls through to execution with
            // the stored index.
            if(metricMetaData.getQueryExecIndex() == nan){
              // A version of nan or a "default" bound selects this entry, but the scan still
              // advances one step; on that pass the index is already set, so the stored entry
              // runs, not any later in-range entry. Example: entries [default, 10-12] on version
              // 11 run entry 0.
              if(mssqlProperty.getSqlServerVersion() == nan || verionInfo.getMinVersion().equalsIgnoreCase("default") || verionInfo.getMaxVersion().equalsIgnoreCase("default")){
                metricMetaData.setQueryExecIndex(j);
                j++;
                continue;
              }
              else if((mssqlProperty.getSqlServerVersion() >= Integer.valueOf(verionInfo.getMinVersion())) && (mssqlProperty.getSqlServerVersion() <= Integer.valueOf(verionInfo.getMaxVersion()))){
                metricMetaData.setQueryExecIndex(j);
              }
              else{
                // The first entry out of range is run when no later range holds the version.
                if(fallbackIdx == nan)
                  fallbackIdx = j;
                j++;
                continue;
              }
            }
          }
          else if(metricMetaData.getQueryExecIndex() == nan)
            metricMetaData.setQueryExecIndex(fallbackIdx);
          
          // Runs only when an index is chosen and the last decoded entry is not a server-name
          // query; otherwise the break below moves on to the next configuration.
          if(decodedQuery.indexOf("servername") <= -1 && metricMetaData.getQueryExecIndex() != nan){
            queryToExecute = ((MSSQLVersionInfo)verionWiseQueryInfo.get(metricMetaData.getQueryExecIndex())).getQuery();
            queryToExecute = URLDecoder.decode(queryToExecute, "UTF-8");

            try {
              // The rows are read through the inherited reader field, not through a return value.
              executeQuery(queryToExecute, null, null);
              if(reader != null){
                // Get the data in hashmap for parsing
                if (!populateServerStats(reader) || serverStatsData == null)
                  break;
                
                // Parse the data of server stats which is populated.
                if (parseAndSetData(metaDataList)){
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLogAlways(className,"setAndExecuteQuery", "", "", "Data is successfully mapped.");
                  // The first configuration whose data maps successfully ends the call, and later
                  // configurations are not run.
                  return true;
                }
                else{
                  cmonLog.errorLog(className,"setAndExecuteQuery", "", "", "Error in setting data for metrics configured in JSON");
                  break;
                }
              }
              else{
                cmonLog.errorLog(className,"setAndExecuteQuery", "", "", "Error in getting result");
                return false;
              }
            } 
            catch (Exception ce) {
              cmonLog.errorLog(className,"setAndExecuteQuery", "", "", "Error in getting data for Configured metrics - " + ce);
              return false;
            } finally {
              if(reader != null)
                closeResultSet();

              if(command != null)
                closePreparedStatement();
            }
          }
          break;
        }
      }
      // Reached when every configuration was skipped or ended in a break, so true here does not
      // mean any data was stored.
      return true;
    } catch (Exception e) {
     cmonLog.stackTraceLog(className,"setAndExecuteQuery", "", "", "Error in executing and parsing the data for statsType - " + mssqlProperty.getStatsType() + ", Exception - ", e);
     return false;
    } finally {
      if(reader != null)
        closeResultSet();

      if(command != null)
        closePreparedStatement();
    }
  }
  
  /**
   * @param metaDataList : Holds Metric which is configured by user in Metric_Config_JSON;
   * @return : return true for success full parsing else false.
   */
  private boolean parseAndSetData(ArrayList<MSSQLMetricMetaData> metaDataList){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className,"parseAndSetData", "", "", "Method Called.");
    
    MSSqlDataModel model = null;
    int i = 0;
    String metricVal = null;
    try {
      model = new MSSqlDataModel(mssqlProperty.getStatsType(), metaDataList, serverMetricList, cmonLog);
      String description = null;
      // Each metric with a non-empty description takes the value whose trimmed result-set name
      // equals that description, or its alternate value when the name was not returned; metrics
      // without a description get no entry.
      for (MSSQLMetricMetaData data : metaDataList) {
        description = data.getDescription();
        metricVal = null;
        if (description != null && !description.equals("")) {
          metricVal = serverStatsData.get(description);
          if(metricVal != null){
            model.setDataMap(data.getDesinationID(), metricVal);
          }
          else
            model.setDataMap(data.getDesinationID() , data.getAlternateVal());
        }
      }
      // The server name is stored under its own destination ID, so a vector index can refer to it.
      model.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
      
      i = 0;
      String vector = "";
      String vecName = null;
      String vectorfinal = null;
      String value = "";

      ArrayList vectorNameList = mssqlConfig.getVectorNameList();
      try {
        // Each vector index looks up a model value. Empty values are skipped, spaces become
        // underscores, and every part is followed by vectorSeperater. Example: "SQL 01" and "db1"
        // build "SQL_01" + sep + "db1" + sep.
        for (i = 0; i < vectorNameList.size(); i++) {
          value = model.getDataByIndex(Integer.valueOf((String) vectorNameList.get(i)));
          if (!value.equals("")) {
            value = value.replace(" ", "_");
            vecName = vector + value;
            vector = vecName + vectorSeperater;
          }

          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className,"parseAndSetData", "", "", "Vector - " + vector + ", Data - " + model.dataMap);
        }

        // Drops the trailing separator. If every value was empty, lastIndexOf gives -1, substring
        // throws, and the catch returns false.
        vectorfinal = vector.substring(0,vector.lastIndexOf(vectorSeperater));

        if (vectorfinal != null) {
          // A repeated vector key replaces the model stored earlier under it.
          currVecMap.put(vectorfinal, model);
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className,"parseAndSetData", "", "", "Error in forming vector - ", e);
        return false;
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className,"parseAndSetData", "", "", " Exception in setting data for metrics in configuration json - ", e);
      return false;
    }
  }

  /**
   * This method is used to populate data which is reterived from DB.
   * The result set from DB holds metric and its corresponding value
   * in name-value pair format.
   * @return true if data is populated, else false
   */
  private boolean populateServerStats(ResultSet rs) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className,"populateServerStats", "", "", "Method Called.");
    
    String metricNmae = null;
    String metricVal = null;
    try{
      // A fresh map on each call, so no values carry over from an earlier query.
      serverStatsData = new HashMap<String, String>();
      while (rs.next()) {
        metricNmae = rs.getString(1);
        metricVal = rs.getString(2);
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className,"populateData", "", "", "[key,value] = [" + metricNmae.trim()+","+ metricVal + "]");
        
        // Column 1, trimmed, is the key and column 2 the value. A repeated name keeps its last
        // value, and zero rows leave an empty map while the method still returns true.
        serverStatsData.put(metricNmae.trim(), metricVal);
      }
      return true;
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className,"populateServerStats", "", "", "Error in getting data from output of query. - ", e);
      return false;
    } 
  }
}
