/*
 * Reads per-database file IO counters from SQL Server and groups them into one MSSqlIoStats per
 * server and database. setAndExecuteQuery picks and caches the query for each configuration and
 * runs it with the instance value. It then passes the result set to populateIOStats, which returns
 * rows keyed by database name and file id. getAndSetMssqlIoStats splits those keys and fills
 * either the data-file or the log-file fields of the matching object in currMSSqlMonitorIODataMap,
 * reading each metric through getValueByMetricNameIO.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

class MSSqlIOStatsDataReader extends MSSqlDataReader {

	private String className = "MSSqlIOStatsDataReader";

	@Override
	public boolean setAndExecuteQuery() {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
		try {
		  
		  // A new map on every call, so each sample holds only the databases returned this time.
		  currMSSqlMonitorIODataMap = new HashMap<String, MSSqlIoStats>();
	      // Each configuration goes through the same steps: run any execute-once entries, choose
	      // the periodic entry, then run it.
	      for(MSSqlQueryConfiguration mssqlQC: mssqlConfig.getQueryConfig()){
	        
	        ArrayList verionWiseQueryInfo = (ArrayList)mssqlQC.getVerionWiseQueryInfo();
	        ArrayList metricMetaDataList = mssqlQC.getMetricMetaDataList();
	        String query = null; 
	        String parameterType = null;
	        // -1 means no fallback candidate has been seen yet for this configuration.
	        int fallbackIdx = -1;
	        for(int idx = 0; idx < verionWiseQueryInfo.size(); idx++){
	          MSSQLVersionInfo mssqlVInfo = (MSSQLVersionInfo) verionWiseQueryInfo.get(idx);
	          query = URLDecoder.decode(mssqlVInfo.getQuery(), "UTF-8");        
	          
	          // The execute-once flag is cleared even when the run fails, so that query is tried
	          // only on the first call.
	          if(mssqlVInfo.getExecuteOnce()){
	            
	            boolean executed = executeQueryOnce(query, metricMetaDataList);
	            //set executeOnce to False
	            mssqlVInfo.setExecuteOnce(false);
	            if(executed == false){
	              cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name.");
	              return false;
	            }  
	          } else {
	            // Entries whose decoded text contains "servername" are never candidates for the
	            // periodic query.
	            if(query.indexOf("servername") > -1)
	              continue;

	            // After an earlier call has cached an index, selection ends at the first
	            // non-servername entry.
	            if(mssqlQC.getQueryExecIndex() != nan)
	              break;
	            
	            // For example, with server version 13 and an entry whose bounds are "11" and "14",
	            // that entry is chosen. A bound that is neither "default" nor numeric makes
	            // Integer.valueOf throw, and the outer catch returns false.
	            if(!(mssqlProperty.getSqlServerVersion() == nan) && !(mssqlVInfo.getMinVersion().equalsIgnoreCase("default")) && !(mssqlVInfo.getMaxVersion().equalsIgnoreCase("default"))) {
	              if(mssqlProperty.getSqlServerVersion() >= Integer.valueOf(mssqlVInfo.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(mssqlVInfo.getMaxVersion())) {
	                mssqlQC.setQueryExecIndex(idx);
	                break;
	              }
	            }
	            // Keeps the first candidate whose range was not checked or did not match.
	            if(fallbackIdx < 0)
	              fallbackIdx = idx;
	          }
	        }
	        // The fallback is stored only when no range matched, and the stored index then serves
	        // later calls too.
	        if(mssqlQC.getQueryExecIndex() == nan && fallbackIdx >= 0)
	          mssqlQC.setQueryExecIndex(fallbackIdx);
	        
	        // query holds the last entry decoded in the loop. If the entry list is empty, query is
	        // still null, indexOf throws, and the outer catch returns false.
	        if(query.indexOf("servername") > -1)
	          continue;
	        
	        if(mssqlQC.getQueryExecIndex() == nan)
	          continue;
	                
	        //query to be executed
	        MSSQLVersionInfo mssqlVInfoTemp = (MSSQLVersionInfo) verionWiseQueryInfo.get(mssqlQC.getQueryExecIndex());
	        // The selected entry is decoded again because query may have moved past it during
	        // selection.
	        query = URLDecoder.decode(mssqlVInfoTemp.getQuery(), "UTF-8"); 

          
	        String formattedQuery;
	        if(mssqlProperty.getInstance() == null){
	          // The instance placeholder becomes a JDBC parameter marker, and executeQuery binds
	          // the instance value to it.
	          formattedQuery = query.replace("$(Instance)",  "?");
	        } else {
	          formattedQuery = query.replace("$(Instance)",  "?");
	        }

	        try {		  

              // The query is run with the parameter type "String" and the instance value. reader
              // is checked right after this call.
              executeQuery(formattedQuery, "String", mssqlProperty.getInstance());

	          if(reader == null)
	            return false;
	          
	          // null means the result set could not be read. An empty result gives an empty map,
	          // which is not treated as an error.
	          HashMap<String, HashMap<String, String>> writeStatsMap = populateIOStats(reader);
	          if(writeStatsMap == null){
			    if (cmonLog.debugLevel >= CmonLog.INFO)
			      cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Unable to parse output from Query");
	            return false;
	          }

	          // Returns after the first configuration that gets this far, so later configurations
	          // do not run in this call.
	          return getAndSetMssqlIoStats(writeStatsMap);

	        } catch (Exception ex){
	          cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - ", ex);
	          return false;
	        } finally {
	          // Closed here and again in the outer finally, so early returns also release the
	          // result set and statement.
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
	  // Reached only when every configuration was skipped. Then true is returned with an empty
	  // map.
	  return true;
	}

	private boolean getAndSetMssqlIoStats(HashMap<String, HashMap<String, String>> ioMetricsMap) {

      if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLogAlways(className, "getAndSetMssqlIoStats", "", "", "Method Called. Per DB IO stat Map = " + ioMetricsMap);
				
		try {

          for (String dbKey : ioMetricsMap.keySet()) {          
            String dbName = dbKey;
            // dbKeys[0] is the database name and dbKeys[1] is the file id text.
            String dbKeys[] = dbKey.split("@@_");
            dbName = dbKeys[0];
            
            // A non-numeric file id throws, and the method returns false.
            int fileType = Integer.valueOf(dbKeys[1]);      
            
            // A data-file row and a log-file row of one database give the same vector.
            String vectName = mssqlProperty.getServerName() + vectorSeperater + dbName;
            MSSqlIoStats mssqlIoStats;
            HashMap<String, String> ioStatsMapFinal = (HashMap<String, String>) ioMetricsMap.get(dbKey);
            // Reuses the object already stored for this database, so its data-file and log-file
            // rows end up together.
            mssqlIoStats = (MSSqlIoStats) currMSSqlMonitorIODataMap.get(vectName);
  
            // A new object is created only for the first row of a database in this sample.
            if (mssqlIoStats == null)
              mssqlIoStats = new MSSqlIoStats(cmonLog);
  
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
  			  cmonLog.debugLogAlways(className, "getAndSetMssqlIoStats", "", "", "Setting data for DB = " + dbKey);

            // 1: data file, 2: log file
            if(fileType == 1) {
              
              mssqlIoStats.setDataFileBytesRead(getValueByMetricNameIO("num_of_bytes_read", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileBytesWrite(getValueByMetricNameIO("num_of_bytes_written", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileIoStalls(getValueByMetricNameIO("io_stall", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileRead(getValueByMetricNameIO("num_of_reads", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileWrite(getValueByMetricNameIO("num_of_writes", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileReadLatency(getValueByMetricNameIO("io_stall_read_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileWriteLatency(getValueByMetricNameIO("io_stall_write_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileAvgReadLatency(getValueByMetricNameIO("avg_io_stall_read_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setDataFileAvgWriteLatency(getValueByMetricNameIO("avg_io_stall_write_ms", dbKey, ioStatsMapFinal));            

            } else if(fileType == 2) {
              
              mssqlIoStats.setLogFileBytesRead(getValueByMetricNameIO("num_of_bytes_read", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileBytesWrite(getValueByMetricNameIO("num_of_bytes_written", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileIoStalls(getValueByMetricNameIO("io_stall", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileRead(getValueByMetricNameIO("num_of_reads", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileWrite(getValueByMetricNameIO("num_of_writes", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileReadLatency(getValueByMetricNameIO("io_stall_read_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileWriteLatency(getValueByMetricNameIO("io_stall_write_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileAvgReadLatency(getValueByMetricNameIO("avg_io_stall_read_ms", dbKey, ioStatsMapFinal));
              mssqlIoStats.setLogFileAvgWriteLatency(getValueByMetricNameIO("avg_io_stall_write_ms", dbKey, ioStatsMapFinal));            
            }
            
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLogAlways(className, "getAndSetMssqlIoStats", "", "", "Vector - "+vectName + ", Data - " + mssqlIoStats.toString());
            // The object is stored even when the file id is neither 1 nor 2. In that case this row
            // set none of its fields.
            currMSSqlMonitorIODataMap.put(vectName, mssqlIoStats);
          }
			return true;
		} catch (Exception ex) {
          // Any exception gives false. Entries already put into currMSSqlMonitorIODataMap stay
          // there.
          cmonLog.errorLog(className, "getAndSetMssqlIOStats", "", "", "Caught Exception in getting MSSQL IO Stats - " + ex);
		}
		// Reached only through the catch block.
		return false;
	} 
	
  /**
   * Returns the metric value, or the string "NaN" when it is missing or null. Returns null only
   * when the lookup itself throws.
   */
  public String getValueByMetricNameIO(String metricName, String dbName, HashMap<String, String> ioStatsMapFinal){
    
    if (cmonLog.debugLevel >= CmonLog.DEBUG)
	  cmonLog.debugLogAlways(className, "getValueByMetricNameIO", "", "", "Method called. DB Name = " + dbName + ", Metric Name : " + metricName);

    try{
      
      String metricValue = ioStatsMapFinal.get(metricName);
      
      if( metricValue != null)
        return metricValue;
      else{
        if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "getValueByMetricNameIO", "", "", "Value getting is null for key - " + metricName + " ,so converting null to 0.");
        return "NaN";
      }
      
    } catch(Exception ex){
      cmonLog.errorLog(className, "getValueByMetricNameIO", "", "", "Error in getting value for metric ["+metricName + "], Exception - " + ex);
    }
    
    return null;
  }

	private HashMap<String, HashMap<String, String>> populateIOStats(ResultSet reader) {

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, "populateIOStats", "", "", "Method Called.");
		try {
			HashMap<String, HashMap<String, String>> main = new HashMap<String, HashMap<String, String>>();
			HashMap<String, String> ioStatsMap = null;
			String name = null, fileId = null, key = null;

			while (reader.next()) { 
				
              ioStatsMap = new HashMap<String, String>();
              name = reader.getString(1);
			  // getInt returns 0 for a SQL NULL, so fileId is never null. For example, a row with
			  // a null file id gets key "name@@_0", and getAndSetMssqlIoStats then sets no fields
			  // from it.
			  fileId = String.valueOf(reader.getInt(2));
			  // The key is built before the null-name check, so a skipped row still assigns key.
			  key = name + "@@_" + fileId;

		      // Rows with a null database name are skipped.
		      if (name == null || fileId == null)
		        continue;

			  ioStatsMap.put("dbName", name);
			  ioStatsMap.put("file_id", fileId);
			  // Counters come from columns 3 to 10 and averages from columns 12 and 13. Column 11
			  // is not read. getLong returns 0 for a SQL NULL, so a missing counter is stored as
			  // "0", not "NaN".
			  ioStatsMap.put("num_of_reads", String.valueOf(reader.getLong(3)));
			  ioStatsMap.put("num_of_bytes_read",  String.valueOf(reader.getLong(4)));
			  ioStatsMap.put("io_stall_read_ms", String.valueOf(reader.getLong(5)));
			  ioStatsMap.put("io_stall_write_ms", String.valueOf(reader.getLong(8)));
			  ioStatsMap.put("size_on_disk_bytes", String.valueOf(reader.getLong(10)));
			  ioStatsMap.put("num_of_writes", String.valueOf(reader.getLong(6)));
			  ioStatsMap.put("num_of_bytes_written", String.valueOf(reader.getLong(7)));
			  ioStatsMap.put("io_stall", String.valueOf(reader.getLong(9)));			  
			  // The averages are read as strings and may be null. getValueByMetricNameIO turns a
			  // null value into "NaN".
			  ioStatsMap.put("avg_io_stall_read_ms", reader.getString(12));
			  ioStatsMap.put("avg_io_stall_write_ms", reader.getString(13));

			  if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "populateIOStats", "", "", "Add data in map for key = " + key + ", Value = " + ioStatsMap);
			  
			  // A repeated name and file id overwrites the earlier row.
			  main.put(key, ioStatsMap);              
			}
			// The map holds at most one entry per database name and file id pair.
			return main;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "populateIOStats", "", "", "Error in parsinf query output - ", ex);
		}
		return null;
	}
}
