/*
 * Collects one row of metric values keyed by 1-based column index and renders the row as a single
 * delimited string. Callers fill values with setDataMap, then call printResult, which walks
 * indexes 1 to the map's size and emits a value when the metric list or server metric entry with
 * that destination id has publishing on; the real-time server stats type also emits every column
 * after the first. The constructor fixes the separator from the stats type: a space for a listed
 * set of types, a comma otherwise.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

public class MSSqlDataModel {

  private String className = "MSSqlDataModel";

  /**
   * Public, so callers can also change it directly; printResult reads keys only up to size(), so
   * with keys 1, 2 and 4 the size is 3 and index 4 is never read.
   */
  public HashMap<Integer, String> dataMap = new HashMap<Integer, String>();
  private String seperator = ",";

  private String statsType;

  private ArrayList<MSSQLMetricMetaData> mertricList = null;
  private MSSQLMetricMetaData serverMetricList = null;

  private CmonLog cmonLog = null;

  public MSSqlDataModel(String type, ArrayList<MSSQLMetricMetaData> mertricList, MSSQLMetricMetaData serverMetricList, CmonLog cmonLog) {
    this.serverMetricList = serverMetricList;
    this.statsType = type;
    this.mertricList = mertricList;
    this.cmonLog = cmonLog;
    
    // Type matching ignores case; any type outside this list keeps the comma separator.
    if (type.equalsIgnoreCase(MSSqlConstants.MSSQL_LOG_SPACE_STATS) || type.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVICE_UPTIME_STATS) ||
        type.equalsIgnoreCase(MSSqlConstants.MSSQL_TEMB_DB_STATS_MON) || type.equalsIgnoreCase(MSSqlConstants.MSSQL_PERF_STATS) || 
        type.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS) || type.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS_REAL_TIME) || 
        type.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_CONFIGURATION_STATS) || type.equalsIgnoreCase(MSSqlConstants.MSSQL_SQL_DB_CONNECTION_STATS)) 
    {
      seperator = " ";
    }
  }
  
  public int getDataMapSize()
  {
    return dataMap.size();
  }

  public String printResult() {
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, "printResult", "", "", "Method Called.");
    
    try{
    
      StringBuilder result = new StringBuilder();
      String value;
      int size = dataMap.size();

      for (int i = 1; i <= size; i++) {
        // A missing index yields null, which StringBuilder.append writes as the text "null" if
        // that column is published.
        value = dataMap.get(i);
        if (value != null) {
          value = value.trim();
        }

        if (mertricList != null) {
          Iterator<MSSQLMetricMetaData> iterator = mertricList.iterator();
          while (iterator.hasNext()) {
            MSSQLMetricMetaData metdata = iterator.next();
            // Only the first entry with this destination id is used; its publish flag decides and
            // the loop stops, even if a later entry with the same id would publish.
            if (metdata.getDesinationID() == i) {
              if (metdata.getPublishMetric()) {
                result.append(value).append(seperator);
              }
              break;
            }
          }
        }

        // Checked independently of mertricList, so if both carry the same destination id and both
        // publish, the value is appended twice.
        if (serverMetricList != null) {
          if (serverMetricList.getDesinationID() == i) {
            if (serverMetricList.getPublishMetric()) {
              result.append(value).append(seperator);
            }
          }
        }

        // This check is added to print type in the data from counter "Type"
        // which is not getting added in designation Id. value of serverStats
        // will be indexed from 2 onwards.
        if (statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS_REAL_TIME)) {
          // This runs in addition to the metadata checks above, so for this type a column
          // published there is appended once more here.
          if (i != 1)
            result.append(value).append(seperator);
        }
      }

      String temp = result.toString();
      // Trimming last comma(,) in data string when data is comma "," separated.
      if (seperator.equalsIgnoreCase(",") && temp.length() > 0) {
        // If nothing was appended, the empty row is returned as is. Space-separated
        // output keeps its trailing space.
        temp = temp.substring(0, temp.length() - 1);
      }
      return temp;
    }catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Error in gettin data from dataMap - ", ex);
    }
    // Reached only when an exception was caught and logged; an empty row returns the empty string
    // instead.
    return null;
  }

  public String getDataByIndex(int index) {
    // Returns the stored value untrimmed, unlike printResult, or null for an index never set.
    return dataMap.get(index);
  }

  public void setDataMap(int index, String data) {
    try{
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, "setDataMap", "", "", "Graph - " + index + " data - " + data);
    
    // put replaces any earlier value at the same index, so setting an index twice keeps only the
    // last value.
    dataMap.put(index, data);
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className, "setDataMap", "", "", "Error in setting data in map - " + ex);
    }
  }
}
