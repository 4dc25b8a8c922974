/*
 * Runs one SQL query per query configuration, chosen by server version, and turns every result row
 * into an MSSqlDataModel keyed by a vector name built from configured columns. setAndExecuteQuery
 * picks the entry, caches its index in the configuration with setQueryExecIndex, executes it and
 * hands the ResultSet to parseAndSetData. parseAndSetData fills currVecMap and, when prevVecMap
 * exists, writes slots 14 to 16 of each row as differences from the previous row with the same
 * vector. Entries flagged executeOnce go through executeQueryOnce a single time. Each
 * configuration's result set and statement are closed in a finally block before the next one runs.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

//Reads per-file IO stats and computes differences against the previous sample.
public class MSSqlIOByFileStatsDataReader extends MSSqlDataReader {

  /**
   * Used as the class tag in every log call of this reader.
   */
  private String className = "MSSqlIOByFileStatsDataReader";

  @Override
  public boolean setAndExecuteQuery() {

	  if (cmonLog.debugLevel >= CmonLog.INFO)
		  cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
	  try {
	    
      // A new map on every call, so currVecMap holds only rows from this sample.
      currVecMap = new HashMap<String, MSSqlDataModel>();
      
      for(MSSqlQueryConfiguration mssqlQC: mssqlConfig.getQueryConfig()){
        
        ArrayList verionWiseQueryInfo = (ArrayList)mssqlQC.getVerionWiseQueryInfo();
        ArrayList metricMetaDataList = mssqlQC.getMetricMetaDataList();
        String query = null; 
        String parameterType = null;
        // Stays -1 until an entry with no matching version range is seen.
        int fallbackIdx = -1;
        for(int idx = 0; idx < verionWiseQueryInfo.size(); idx++){
          MSSQLVersionInfo mssqlVInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(idx);
          query = URLDecoder.decode(mssqlVInfo.getQuery(), "UTF-8");        
          
          // The flag is cleared before the result is checked, so even a failed run is not retried
          // on later calls; a failure ends the whole call with false.
          if(mssqlVInfo.getExecuteOnce()){
             
            boolean executed = executeQueryOnce(query, metricMetaDataList);
            //set executeOnce to False
            mssqlVInfo.setExecuteOnce(false);
            if(executed == false){
              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
              return false;
            }  
          } else {
            if(query.indexOf("servername") > -1)
              continue;

            // Once an index is cached from an earlier call, the loop stops at the first ordinary
            // entry, so the range checks below are not repeated.
            if(mssqlQC.getQueryExecIndex() != nan)
              break;
            
            // Both bounds must be other than "default" and are parsed with Integer.valueOf and
            // compared inclusively; for example version 13 with min 11 and max 14 selects this
            // entry, while 15 falls through to the fallback. A non-numeric bound throws and the
            // outer catch returns false.
            if(!(mssqlProperty.getSqlServerVersion() == nan) && !(mssqlVInfo.getMinVersion().equalsIgnoreCase("default")) && !(mssqlVInfo.getMaxVersion().equalsIgnoreCase("default"))) {
              if(mssqlProperty.getSqlServerVersion() >= Integer.valueOf(mssqlVInfo.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(mssqlVInfo.getMaxVersion())) {
                mssqlQC.setQueryExecIndex(idx);
                break;
              }
            }
            // Without a matching range the first such entry is kept as a fallback, used only when
            // no entry's range holds the version.
            if(fallbackIdx == -1)
              fallbackIdx = idx;
          }
        }
        // The fallback is used only when no range matched and no index was cached.
        if(mssqlQC.getQueryExecIndex() == nan && fallbackIdx != -1)
          mssqlQC.setQueryExecIndex(fallbackIdx);
        
        // query holds the text decoded last in the loop, which is the entry where the loop stopped
        // or else the last entry. If the list is empty it is still null, and the outer catch turns
        // the resulting exception into false.
        if(query.indexOf("servername") > -1)
          continue;
        
        if(mssqlQC.getQueryExecIndex() == nan)
          continue;
                
        //query to be executed
        MSSQLVersionInfo mssqlVInfoTemp = (MSSQLVersionInfo) verionWiseQueryInfo.get(mssqlQC.getQueryExecIndex());
        // Decoded again because query may point to a different entry than the selected one.
        query = URLDecoder.decode(mssqlVInfoTemp.getQuery(), "UTF-8"); 

        try {
          
          executeQuery(query, null, null);

          // reader is checked after executeQuery; when it is null the whole call ends with false
          // and later configurations are not run.
          if(reader == null)
            return false;
          
          if(!parseAndSetData(reader, metricMetaDataList))
            return false;
          
        } catch (Exception ex){
          cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype - " + mssqlProperty.getStatsType() + "], Exception - ", ex);
          return false;
        } finally {
          // Closing here, per configuration, means the next iteration's executeQuery starts
          // without an open result set.
          if(reader != null)
            closeResultSet();

          if(command != null)
            closePreparedStatement();            
        }        
      }
        
	  } catch (Exception ex){
	    cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", ex);
	    return false;
	  } finally {
	    if(reader != null)
	      closeResultSet();

	    if(command != null)
	      closePreparedStatement();
    }      
    return true;
	}
  
  /**
   * Builds one model per row and adds it to currVecMap. An error in any column or in the vector
   * ends the call with false, leaving the rows read so far in the map.
   */
  public boolean parseAndSetData(ResultSet reader, ArrayList<MSSQLMetricMetaData> metricsMetaDataList) {
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called.");    
    
    
    try {
      ResultSet columns = null;      
      
      if(reader == null)
        return false;
      
      while (reader.next()){
        MSSqlDataModel dataModel = new MSSqlDataModel(mssqlProperty.getStatsType(), metricsMetaDataList, serverMetricList, cmonLog);
                        
        for (MSSQLMetricMetaData metaData : metricsMetaDataList) {
          try {
            // A column ID of -1 means the metric has no source column, so it gets its alternate
            // value.
            if(metaData.getColumnID() != -1) {
              // Type names are matched without regard to case. getBoolean reads SQL NULL as false,
              // so a NULL here becomes "0".
              if(metaData.getDataType().equalsIgnoreCase("boolean")) {
                if(reader.getBoolean(metaData.getColumnID())) {
                  dataModel.setDataMap(metaData.getDesinationID(), "1");
                } else {
                  dataModel.setDataMap(metaData.getDesinationID(), "0");
                }
              } else if(metaData.getDataType().equalsIgnoreCase("smallInt")) {
                
                // The numeric getters return 0 for SQL NULL, so wasNull is checked after each
                // read; without it a NULL would be stored as "0" rather than as the alternate
                // value.
                String value = String.valueOf(reader.getShort(metaData.getColumnID()));
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
                
                             
                value = null;
                
              } else if(metaData.getDataType().equalsIgnoreCase("decimal")) {
                
                // getBigDecimal gives null for SQL NULL, which String.valueOf would turn into
                // "null"; the wasNull check sends it to the alternate value.
                String value = String.valueOf(reader.getBigDecimal(metaData.getColumnID()));
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());

                value = null;
              
              } else if(metaData.getDataType().equalsIgnoreCase("guid")) {
                dataModel.setDataMap(metaData.getDesinationID(), (reader.getString(metaData.getColumnID()) == null ? metaData.getAlternateVal() : String.valueOf(reader.getString(metaData.getColumnID()))));
              
              } else if(metaData.getDataType().equalsIgnoreCase("byte")) {
                // There is no wasNull check here, so a NULL byte is stored as "0".
                dataModel.setDataMap(metaData.getDesinationID(), String.valueOf(reader.getByte(metaData.getColumnID())));
              
              } else if(metaData.getDataType().equalsIgnoreCase("float")) {
              
                String value = String.valueOf(reader.getFloat(metaData.getColumnID()));          
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());

                value = null;
              
              } else if(metaData.getDataType().equalsIgnoreCase("int")) {
                String value = String.valueOf(reader.getInt(metaData.getColumnID()));          
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
                
                value = null;
              
              } else if(metaData.getDataType().equalsIgnoreCase("bigint")) {
                String value = String.valueOf(reader.getLong(metaData.getColumnID()));          
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
                
                value = null;
              
              } else if(metaData.getDataType().equalsIgnoreCase("double")) {
                String value = String.valueOf(reader.getDouble(metaData.getColumnID()));          
                if(!reader.wasNull())
                  dataModel.setDataMap(metaData.getDesinationID(), value);
                else
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
                
                value = null;
              
              } else if(metaData.getDataType().equalsIgnoreCase("dateTimeZone")) {
                  // All three date types are read with getTimestamp and stored in
                  // Timestamp.toString form, or as the alternate value when NULL.
                  dataModel.setDataMap(metaData.getDesinationID(), (reader.getTimestamp(metaData.getColumnID()) == null ? metaData.getAlternateVal() : String.valueOf(reader.getTimestamp(metaData.getColumnID()))));
              
              } else if(metaData.getDataType().equalsIgnoreCase("dateOffset")) {
                  dataModel.setDataMap(metaData.getDesinationID(), (reader.getTimestamp(metaData.getColumnID()) == null ? metaData.getAlternateVal() : String.valueOf(reader.getTimestamp(metaData.getColumnID()))));
              
              } else if(metaData.getDataType().equalsIgnoreCase("date")) {
                dataModel.setDataMap(metaData.getDesinationID(), (reader.getTimestamp(metaData.getColumnID()) == null ? metaData.getAlternateVal() : String.valueOf(reader.getTimestamp(metaData.getColumnID()))));
              
              } else if(metaData.getDataType().equalsIgnoreCase("varbinary")) {
                dataModel.setDataMap(metaData.getDesinationID(), (reader.getString(metaData.getColumnID()) == null ? metaData.getAlternateVal() : String.valueOf(reader.getString(metaData.getColumnID()))));
                
              } else if(metaData.getDataType().equalsIgnoreCase("String")) {
                
                // Null or empty strings get the alternate value.
                String value = reader.getString(metaData.getColumnID());                
                if(value != null && value.length() > 0) {

                  //each entry is an encoded "search:replacement" pair
                  if(metaData.getReplaceBy().size() > 0) {
                    
                    String[] s;
                    ArrayList<String> replaceByList = metaData.getReplaceBy();
                    for(int idx = 0;  idx < replaceByList.size(); idx++){
                      // Each entry is URL-decoded and then split on ':'. Limit -1 keeps an empty
                      // replacement, so "abc:" removes every "abc". An entry with no ':' has no
                      // s[1] and throws, and the catch below returns false.
                      s = (URLDecoder.decode(replaceByList.get(idx).toString(), "UTF-8")).split(":", -1);
                      value = value.replace(s[0], s[1]);
                    }
                  }
                  
                  // Encoding runs after the replacements, so the search texts match the raw column
                  // value.
                  if(metaData.getEncodeStatus())
                    value =  URLEncoder.encode(value, "UTF-8");
                  
                  dataModel.setDataMap(metaData.getDesinationID(), value);                  
                } else 
                  dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());

              } else {
                // Types not listed above get the alternate value.
                dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
              }            
            
            } else {
              dataModel.setDataMap(metaData.getDesinationID(), metaData.getAlternateVal());
            }                                                                  
          } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "parseQueryOutput", "", "", "Error in parsing data  = ", ex);
            return false;
          }            
        }            
        // Written after the columns, so the server name overrides any column mapped to the same
        // destination.
        dataModel.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());

        //Setting vector
        ArrayList vectorNameList = mssqlConfig.getVectorNameList();       
        
        try{
          String vecName = "";
          Iterator itr =  vectorNameList.iterator();
          while (itr.hasNext()){            
            String vec = dataModel.getDataByIndex(Integer.valueOf(itr.next().toString()));            
            if(vec != null) {
              vec = vec.replace(" ", "_");
              vecName = vecName + vec + vectorSeperater;
            }
          }
          
          // Strips the trailing separator. If every listed value is null, vecName is empty,
          // lastIndexOf returns -1 and substring throws, which the catch turns into false.
          String vector = vecName.substring(0, vecName.lastIndexOf(vectorSeperater));
          
          // Rows that produce the same vector replace one another, and the last row read is kept.
          if(!vector.equals(""))
            currVecMap.put(vector, dataModel);
          
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - "+vector + ", Data - " + dataModel.dataMap);
        } catch(Exception ex){
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in forming vector - ", ex);
          return false;
        }           
      }
      
      //Diff Calculation
      if(prevVecMap != null){
        // Only vectors present in both samples get differences; a new vector keeps whatever slots
        // 14 to 16 held after parsing.
        Iterator itr = currVecMap.keySet().iterator();
        while (itr.hasNext()){
          
          String vector = itr.next().toString();        
          MSSqlDataModel dataModel = prevVecMap.get(vector);
          if(dataModel != null){
            
            MSSqlDataModel dataModelCurr = currVecMap.get(vector);

            // Slot 14 is the raw change in value 4, divided by 1. For example, a previous value of
            // 100 and a current value of 160 give "60.0".
            if(dataModel.getDataByIndex(4) == nanVal) {
              dataModelCurr.setDataMap(14, nanVal);
            } else {
              double prev = Double.valueOf(dataModel.getDataByIndex(4));
              dataModelCurr.setDataMap(14, String.valueOf(((Double.valueOf(dataModelCurr.getDataByIndex(4))) - (prev))/1));
            }
            
            if(dataModel.getDataByIndex(5) == nanVal) {
              dataModelCurr.setDataMap(15, nanVal);
            } else {
              double prev = Double.valueOf(dataModel.getDataByIndex(5));              
              // Slots 15 and 16 are per-interval rates; for example, a previous value of 100, a
              // current value of 160 and an interval of 30 give "2.0". A previous value equal to
              // nanVal copies nanVal instead.
              dataModelCurr.setDataMap(15, String.valueOf(((Double.valueOf(dataModelCurr.getDataByIndex(5))) - (prev))/mssqlProperty.getInterval()));
            }
            
            if(dataModel.getDataByIndex(6) == nanVal) {
              dataModelCurr.setDataMap(16, nanVal);
            } else {
              double prev = Double.valueOf(dataModel.getDataByIndex(6));              
              dataModelCurr.setDataMap(16, String.valueOf(((Double.valueOf(dataModelCurr.getDataByIndex(6))) - (prev))/mssqlProperty.getInterval()));
            }            
          }          
        }        
      }
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing and setting Query Data - ", ex);
      return false;
    }
    
    return true;
  }	
}
