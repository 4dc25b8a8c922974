/*
 * Runs a single query taken from the properties and stores its whole result as text through
 * setRealTimeQueryOutput. The first line holds the URL-encoded, trimmed column names, and each
 * following line holds one row. Every value is followed by ", ".
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSetMetaData;

import monitor.common.CmonLog;

public class MSSqlRuntimeQuery extends MSSqlDataReader{
  private String className = "MSSqlRuntimeQuery";
  
   @Override
   public boolean setAndExecuteQuery()  {
      
    StringBuilder qout_buffer = null;
    try {
        String query = URLDecoder.decode(mssqlProperty.getQuery(), "UTF-8");
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Query to be executed - " + query);
        }
        
        qout_buffer = new StringBuilder();
        
        executeQuery(query, null, null);
       
        if(reader == null) {
          return false;
        }
        
        ResultSetMetaData setMetaData = reader.getMetaData();
        // JDBC columns are 1-based, so the loops run from 1 to colCount inclusive.
        int colCount = setMetaData.getColumnCount();
        for(int i = 1; i<=colCount; i++) {
          // Header names are always URL-encoded, whatever the data encoding flag says; a null name
          // is appended as the text "null".
          if (setMetaData.getColumnName(i) != null)
          qout_buffer = qout_buffer.append(URLEncoder.encode(setMetaData.getColumnName(i).trim(),"UTF-8") + ", ");
          else
          qout_buffer = qout_buffer.append(setMetaData.getColumnName(i) + ", ");
        }
        
        qout_buffer.append("\n");
        cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Header from executed query - " + qout_buffer.toString());  
        
        while (reader.next()) {
            for (int i = 1; i <= colCount; i++) {
                String value = reader.getString(i);
                // A NULL value is appended as the text "null", so columns a and b with a row (1,
                // NULL) give "a, b, \n1, null, \n".
                if(value != null) {
                  if(mssqlProperty.isEncodeDataStatus())
                  qout_buffer = qout_buffer.append(URLEncoder.encode(value.trim(),"UTF-8") + ", ");
                  else
                  qout_buffer = qout_buffer.append(value.trim() + ", ");
                }
                 else
                 qout_buffer = qout_buffer.append(reader.getString(i) + ", ");
            }
            qout_buffer.append("\n");
        }
        
        cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Total length from executed query - " + qout_buffer.length());  
        
        // The buffer is handed over only after every row has been read; any exception returns
        // false before this line runs, and nothing is stored.
        setRealTimeQueryOutput(qout_buffer.toString());
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", ex); 
      return false;
    }finally {
      if(reader != null)
       closeResultSet();
      if(command != null)
       closePreparedStatement();
    }
    return true;
  }
  
 
}
