/*
 * Holds one result row as strings keyed by destination id and turns it into a single output line.
 * Readers create one instance per row, fill it through setDataMap and read single values back by
 * index. printResult then walks the ids from 1 up to the map size and emits only the values whose
 * metric metadata is marked for publishing.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/*
 * This is the model class holding one collected row, keyed by destination id.
 * Values are joined with "," or, for some stats types, with " ".
 */

public class MSSqlDataModel {
  private String className = "MSSqlDataModel";
  public HashMap<Integer, String> dataMap;
  private String seperator = ",";
  private String statsType;
  private ArrayList<MSSQLMetricMetaData> mertricList = null;
  private MSSQLMetricMetaData serverMetricList = null;
  private CmonLog cmonLog = null;

  /**
   * param : statsType, metricMetaDataList, serverMetricList, cmonLog object
   */

  public MSSqlDataModel( final String statsType, final ArrayList<MSSQLMetricMetaData> metricMetaDataList, final MSSQLMetricMetaData serverMetricList, final CmonLog cmonLog) {
    this.dataMap = new HashMap<Integer, String>();
    this.serverMetricList = serverMetricList;
    this.statsType = statsType;
    this.mertricList = metricMetaDataList;
    this.cmonLog = cmonLog;

    // These stats types are joined with a space and all others with a comma. The choice also
    // decides whether printResult trims a trailing separator.
    if (statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_LOG_SPACE_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVICE_UPTIME_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_TEMB_DB_STATS_MON)
        || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_PERF_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS_REAL_TIME)
        || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_CONFIGURATION_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SQL_DB_CONNECTION_STATS) || statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_TABLE_SPACE_STATS))
      seperator = " ";
  }

  /*
   * This Method is used to get size of the data map
   */

  public int getDataMapSize() {
    return dataMap.size();
  }

  /**
   * This Method builds the published values of this record as one separator-joined line
   */
  public String printResult() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "printResult", "", "", "Method Called.");
    }
    try {
      StringBuilder data = new StringBuilder();
      String strVal;

      // Ids are visited from 1 to size, so the map is expected to use consecutive ids from 1, and
      // a value stored at an id above the entry count is never printed. Example: entries {1:"a",
      // 2:" b ", 3:"c"} with ids 1 and 3 published give "a,c".
      for (int cnt_i = 1, size = dataMap.size(); cnt_i <= size; cnt_i++) {
        strVal = dataMap.get(cnt_i);
        if (strVal != null)
          strVal = strVal.trim();

        if (mertricList != null) {
          for (MSSQLMetricMetaData metricMetaData : mertricList) {
            // Only the first metric with this destination id is consulted. Its publish flag
            // decides, and the search stops.
            if (metricMetaData.getDesinationID() == cnt_i) {
              if (metricMetaData.getPublishMetric())
                data.append(strVal).append(seperator);
              break;
            }
          }
        }

        if (serverMetricList != null && serverMetricList.getDesinationID() == cnt_i && serverMetricList.getPublishMetric()) {
          data.append(strVal).append(seperator);
        }
        // For the real-time server stats, every id except 1 is appended regardless of publish
        // flags.
        if (statsType.equalsIgnoreCase(MSSqlConstants.MSSQL_SERVER_STATS_REAL_TIME) && cnt_i != 1) {
          data.append(strVal).append(seperator);
        }

      }

      String strData = data.toString();
      // Only a comma separator has its trailing character cut, so a space-joined line keeps its
      // trailing space. If nothing was appended, substring(0, -1) throws and the catch returns
      // null.
      if (seperator.equalsIgnoreCase(","))
        strData = strData.substring(0, data.length() - 1);

      return strData;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Error in gettin data from dataMap - ", e);
      return null;
    }
  }

  public String getDataByIndex(int index) {
    return dataMap.get(index);
  }

  public void setDataMap(int index, String value) {
    try {
      if(cmonLog.debugLevel >= CmonLog.TRACE){
        cmonLog.debugLogAlways(className, "setDataMap", "", "", "Graph - "+index+" data - "+value);
      }
      dataMap.put(index, value);
    } catch (Exception ex) {
      cmonLog.errorLog(className, "setDataMap", "", "", "Error in setting data in map - " + ex);
    }
  }
}
