package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Same query flow as the server stats reader, but each row value is mapped to a real-time graph
 * name instead of a configured metric description.
 */
class MSSqlServerStatsUserGraphDataReader  extends MSSqlDataReader{
  
  private String className = "MSSqlServerStatsUserGraphDataReader";
  private HashMap<String, String> serverStatsData = null;
  
  /**
   * Returns true after the first configuration whose rows are mapped. A failed mapping or a query
   * error returns false. A failed row read only breaks to the next configuration.
   */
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
        int fallbackIdx = nan;
        
        // Once the loop stops, the query at the selected index is executed
        while(true){
          if(j < verionWiseQueryInfo.size()){
            verionInfo = (MSSQLVersionInfo)verionWiseQueryInfo.get(j); 
            decodedQuery = URLDecoder.decode(verionInfo.getQuery(), "UTF-8");
            
            if(verionInfo.getExecuteOnce()){
              // The flag is cleared even when the run fails, so later calls never repeat this
              // query. On success the entry still goes through the checks below.
              isServerNameQueryExecuted = executeQueryOnce(decodedQuery, metaDataList);
              // This is done because we have to run server name query only one time.
              verionInfo.setExecuteOnce(false);
              // Return on failure of query for getting server name
              if(!isServerNameQueryExecuted){
                cmonLog.errorLog(className,"setAndExecuteQuery", "", "","Error in getting server name.");
                return false;
              }
            }
            
            // If query is of server name type then continue.
            if(decodedQuery.indexOf("servername") > -1){
              j++;
              continue;
            }
              
            if(metricMetaData.getQueryExecIndex() == nan){
              
              // If server version could not be fetched from DB or query is configured as default, select this query
              if(mssqlProperty.getSqlServerVersion() == nan || verionInfo.getMinVersion().equalsIgnoreCase("default") || verionInfo.getMaxVersion().equalsIgnoreCase("default")){
                metricMetaData.setQueryExecIndex(j);
                j++;
                continue;
              }
              else if((mssqlProperty.getSqlServerVersion() >= Integer.valueOf(verionInfo.getMinVersion())) && (mssqlProperty.getSqlServerVersion() <= Integer.valueOf(verionInfo.getMaxVersion())))
                metricMetaData.setQueryExecIndex(j);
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
          
          // Runs the query at the stored index, not the entry at j. Nothing runs when the last
          // entry looked at is a server name query.
          if(decodedQuery.indexOf("servername") <= -1){
            queryToExecute = ((MSSQLVersionInfo)verionWiseQueryInfo.get(metricMetaData.getQueryExecIndex())).getQuery();
            queryToExecute = URLDecoder.decode(queryToExecute, "UTF-8");

            ResultSet rs = null;
            try {
              rs = executeQuery(queryToExecute, null, null);
              
                // Get the data in hashmap for parsing
                if (!populateServerStats(rs) || serverStatsData == null)
                  break;
                
                // Parse the data of server stats which is populated.
                if (parseAndSetData()){
                  if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className,"setAndExecuteQuery", "", "", "Data is successfully mapped.");
                  return true;
                }
                else{
                  cmonLog.errorLog(className,"setAndExecuteQuery", "", "", "Error in setting data for metrics configured in JSON");
                  return false;
                }
            } 
            catch (Exception ce) {
              cmonLog.stackTraceLog(className,"setAndExecuteQuery", "", "", "Error in getting data for Configured metrics - ", ce);
              return false;
            } finally {
              if(rs != null)
                closeResultSet();

              if(command != null)
                closePreparedStatement();
            }
          }
          break;
        }
      }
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
  
  /***
   * This method is used to parse the data which is get from SQL DB and store the metric value in data map.
   * Finally it will put in hash map with vector name as key and model as value
   * @return true for successful parsing, else false
   */
  private boolean parseAndSetData(){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className,"parseAndSetData", "", "", "Method Called. Graph list Size = " + mssqlProperty.getRealTimeGraphList());
    
    MSSqlDataModel model = null;
    int i = 0;
    String metricVal = null;
    try {
      model = new MSSqlDataModel(mssqlProperty.getStatsType(), null, serverMetricList, cmonLog);
      
      // Server name is stored as the first data entry
      model.setDataMap(model.getDataMapSize() + 1 , mssqlProperty.getServerName());
     
      // Each non-empty graph name takes the next index after the current size, in list order. A
      // graph with no matching row stores the text "NaN". If the server name sits at 1, graphs
      // "A", "", "B" land at 2 and 3.
      for (String graphName : mssqlProperty.getRealTimeGraphList()) {
        if (graphName != null && !graphName.equals("")) {
          i = model.getDataMapSize() + 1;
          metricVal = serverStatsData.get(graphName);
          if(metricVal != null){
            model.setDataMap(i , metricVal);// only for getting graph value
          }
          else
            model.setDataMap(i , "NaN");
        }
      }

      String vector = "";
      String vecName = null;
      String vectorfinal = null;
      String value = "";

      ArrayList vectorNameList = mssqlConfig.getVectorNameList();
      try {
        for (i = 0; i < vectorNameList.size(); i++) {
          // Each list entry must be integer text, or the method returns false. Null values are
          // left out, spaces become underscores, and values are joined in list order with
          // vectorSeperater.
          value = model.getDataByIndex(Integer.valueOf((String) vectorNameList.get(i)));
          if (value == null)// If value is null then skip it and don't include in vector
            continue;

          value = value.replace(" ", "_");
          vecName = vector + value;
          vector = vecName + vectorSeperater;
        }

        // Drops the trailing separator. When every value was null the vector is "", substring(0,
        // -1) throws, and the method returns false.
        vectorfinal = vector.substring(0,vector.lastIndexOf(vectorSeperater));
        // An empty name, such as one from a single empty value, is not stored.
        if (!vectorfinal.equals("")) {
          currVecMap.put(vectorfinal, model);
        }
        
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className,"parseAndSetData", "", "", "Vector - " + vectorfinal + ", Data - " + model.dataMap);
        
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
      // The map is rebuilt on each call. Names are trimmed, so names that differ only in outer
      // spaces share a key and the later row wins. An empty result set gives an empty map and
      // still returns true. A null name throws and returns false.
      serverStatsData = new HashMap<String, String>();
      while (rs.next()) {
        metricNmae = rs.getString(1);
        metricVal = rs.getString(2);
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className,"populateData", "", "", "[key,value] = [" + metricNmae.trim()+","+ metricVal + "]");
        
        serverStatsData.put(metricNmae.trim(), metricVal);
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className,"populateServerStats", "", "", "Error in getting data from output of query. - ", e);
      return false;
    } 
  }
}
