/*
 * Collects JDBC connection pool statistics from WebLogic servers over a JMX connection and formats
 * each pool's values as one line of text. getJdbcRuntime walks the given server runtime MBeans,
 * drops servers that are excluded or not selected, and filters pools by name. For each remaining
 * pool it builds a vector name and asks getJDBCConnectionAttribute for a space-separated row that
 * ends with a state code from getState. The vector-name-to-index map comes from the caller through
 * setVectorIndexHashMap and must be set before getJdbcRuntime reaches a pool with data. The first
 * row for a name is "index:name|values", and later rows are only "index|values"; getJdbcRuntime1
 * reads a shorter attribute set for one pool.
 */
package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/*
 * This is the JDBC monitor class
 */
public class weblogic_jdbc_stats {

  /**
   * Tag passed as the class argument to every log call made here.
   */
  private String className = "cm_weblogic_jdbc_stats";
  /**
   * Put between values in a data row, so no single value may contain a space without shifting
   * later columns.
   */
  private String separator = " ";

  private CmonLog cmonLog;

  private boolean useServerFlag = false;	// If listen address is to be included in the vector name
  /**
   * Entries are only ever added, each with the map size at insertion, so indexes run 0, 1, 2 and
   * so on in first-seen order.
   */
  private HashMap<String, Integer> indexResultMap;	// Global, map to record the vector name vs index

  public weblogic_jdbc_stats(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }

  /**
   * The caller's map is stored by reference, so indexes assigned here stay visible to the caller
   * and persist across calls.
   */
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }

  /*
   * This method is for getting JDBC Stats for weblogic
   */
  // for all servers will pass null as selectedServer
  public ArrayList<String> getJdbcRuntime(ObjectName serverRT[], String[] selectedServers, MBeanServerConnection mbsc, String mbeanType, String[] poolNames, String prefix, String[] excludedServers) throws Exception {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Method called Mbean type =" + mbeanType);

    ArrayList<String> arrDataToSend = new ArrayList<String>();

    // Each server is handled inside its own try, so a server that has gone away is logged and
    // skipped. Any other exception leaves this method, and the rows gathered so far are lost.
    for (int i = 0; i < serverRT.length; i++) {

      try {
        // The name is used for the exclude and select checks and to build the JDBC service runtime
        // object name.
        String serverName = (String) mbsc.getAttribute(serverRT[i], "Name");
        // Check if  the server is to be excluded
        if (excludedServers != null && excludedServers.length > 0 && isServerNameExistInExcludeServerList(serverName, excludedServers)) {
          continue; // Skip servers to be excluded
        }
        String listenAddress = (String) mbsc.getAttribute(serverRT[i], "ListenAddress");   //keep only the part before '/', eg :- localhost/127.0.0.1 -> localhost
        // A null listen address is never prefixed to vector names, even when useServerFlag is set.
        if (listenAddress != null) {
          if (listenAddress.indexOf("/") > -1) {
            listenAddress = listenAddress.substring(0, listenAddress.indexOf("/"));
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJdbcRuntime", "", "", "the Listen Address is " + listenAddress);
        }
        /*
         * Look the server up in the selected server list; the index ends at the
         * match, or at -1 when the server is not listed
         */
        int j = -1;
        // With no selection list, j stays -1, the loop does nothing and the server falls to the
        // all-servers branch. Matching trims both sides but is case-sensitive: selected " ms1 "
        // matches server "ms1", but "MS1" does not.
        if (selectedServers == null) {
          j = -1;
        } else {
          j = selectedServers.length - 1;
        }
        while (j >= 0) {
          if (serverName.trim().equals(selectedServers[j].toString().trim())) {
            break;
          }
          j--;
        }

        // When a selection list is given and this server is not in it, neither branch runs and the
        // server produces no rows.
        if (j >= 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJdbcRuntime", "", "", "The server option is choosen by the user . so fetching data will be done for specific server .Not for all running servers .");

          // The server name fills Name, ServerRuntime and Location in the JDBC service runtime
          // object name.
          ObjectName jdbcRT = new ObjectName("com.bea:Name=" + serverName + ",ServerRuntime=" + serverName + ",Location=" + serverName + ",Type=JDBCServiceRuntime");

          // mbeanType names the attribute of the JDBC service runtime that holds the array of pool
          // runtime MBeans.
          ObjectName[] appRT = (ObjectName[]) (ObjectName[]) mbsc.getAttribute(jdbcRT, mbeanType);

          int numConPools = appRT.length;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getJdbcRuntime", "", "", "length of connection Pool = " + numConPools);
          }

          for (int k = 0; k < numConPools; k++) {
            String poolName = (String) mbsc.getAttribute(appRT[k], "Name");
            // Spaces become hyphens so the pool name does not split the space-separated data. The
            // pool filter compares this hyphenated form, so filter entries must use hyphens too.
            poolName = poolName.replace(" ", "-");

            // A null list keeps every pool, while an empty array keeps none.
            if (poolNames != null) {
              if (!isPoolNameExitsInFetchedList(poolName, poolNames)) {
                continue;
              }
            }
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getJdbcRuntime", "", "", "appRT=" + appRT[k] + "Connection Pool name = " + poolName);
            String vecName = "";
            // Prefix, server and pool are joined with cm_weblogic_monitor.strVectorSeparator. The
            // literal NoPrefix, in any case, drops the prefix, so "ms1" and pool "DS" give only
            // server and pool joined.
            if (!"NoPrefix".equalsIgnoreCase(prefix)) {
              vecName = prefix + cm_weblogic_monitor.strVectorSeparator + serverName + cm_weblogic_monitor.strVectorSeparator + poolName;
            } else {
              vecName = serverName + cm_weblogic_monitor.strVectorSeparator + poolName;
            }
            
            // Add listen address to the vector name if useServerFlag is true
            if(useServerFlag && listenAddress != null)
             vecName = listenAddress + cm_weblogic_monitor.strVectorSeparator + vecName;

            // A null result means some attribute read failed, so the pool emits no row and
            // receives no index this time.
            String dataStr = getJDBCConnectionAttribute(mbsc, appRT[k]);
            if (dataStr != null) {
			
              // Create the vector name to index mapping if not already exists
              if (!indexResultMap.containsKey(vecName)) {
			  
                // The index is the map size before the insert. Starting from an empty map, "a"
                // gets 0 and "b" gets 1, and a later call that sees "a" emits "0|..." without the
                // name.
                indexResultMap.put(vecName, indexResultMap.size());  //map contains - vector name ,index
                
                // Append the index and vector name to data
                arrDataToSend.add(indexResultMap.get(vecName) + ":" + vecName + "|" + dataStr);
              }
              else {
                arrDataToSend.add(indexResultMap.get(vecName) + "|" + dataStr);
              }
            }
            else {

              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Data to send for vecName is   = " + vecName + " is = " + dataStr);
            }
          }
        }
        else if (selectedServers == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJdbcRuntime", "", "", "No servers are given by the user so fetching data for all the running servers . Current Running Server Name = " + serverName);

          ObjectName jdbcRT = new ObjectName("com.bea:Name=" + serverName + ",ServerRuntime=" + serverName + ",Location=" + serverName + ",Type=JDBCServiceRuntime");

          ObjectName[] appRT = (ObjectName[]) (ObjectName[]) mbsc.getAttribute(jdbcRT, mbeanType);

          int numConPools = appRT.length;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getJdbcRuntime", "", "", "length of connection Pool = " + numConPools);
          }

          for (int k = 0; k < numConPools; k++) {

            String poolName = (String) mbsc.getAttribute(appRT[k], "Name");
            poolName = poolName.replace(" ", "-");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getJdbcRuntime", "", "", "appRT=" + appRT[k] + "Connection Pool name = " + poolName);
            if (poolNames != null) {
              if (!isPoolNameExitsInFetchedList(poolName, poolNames)) {
                continue;
              }
            }
            String vecName = "";
            if (!"NoPrefix".equalsIgnoreCase(prefix)) {
              vecName = prefix + cm_weblogic_monitor.strVectorSeparator + serverName + cm_weblogic_monitor.strVectorSeparator + poolName;
            } else {
              vecName = serverName + cm_weblogic_monitor.strVectorSeparator + poolName;
            }
            
            // Add listen address to the vector name if useServerFlag is true
            if(useServerFlag && listenAddress != null)
             vecName = listenAddress + cm_weblogic_monitor.strVectorSeparator + vecName;

            String dataStr = getJDBCConnectionAttribute(mbsc, appRT[k]);
            if (dataStr != null) {
              if (!indexResultMap.containsKey(vecName)) {
                indexResultMap.put(vecName, indexResultMap.size());
                  arrDataToSend.add(indexResultMap.get(vecName) + ":" + vecName + "|" + dataStr);
              } else {
                 arrDataToSend.add(indexResultMap.get(vecName) + "|" + dataStr);
              }
            } else {

              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Data to send for vecName is   = " + vecName + " is = " + dataStr);
            }
          }
        }
      } catch (InstanceNotFoundException ex) {
        // The server's MBeans could not be found; the warning is logged and the loop moves on to
        // the next server.
        cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
      }
    }
    // Rows come in server order and then pool order; the list is empty when nothing matched or
    // every read failed.
    return arrDataToSend;
  }

  /**
   * Builds one newline-terminated row of 28 space-separated values in a fixed order, so the order
   * here defines the column positions. PrepStmtCacheAccessCount appears at positions 14 and 27.
   */
  private String getJDBCConnectionAttribute(MBeanServerConnection mbsc, ObjectName appRT) {

    StringBuffer sb = new StringBuffer();
    // Any failed read aborts the whole row and returns null, so the caller only ever sees a
    // complete row or none.
    try {

      sb.append((mbsc.getAttribute(appRT, "ActiveConnectionsAverageCount")) + separator + (mbsc.getAttribute(appRT, "ActiveConnectionsCurrentCount")) + separator + (mbsc.getAttribute(appRT, "ActiveConnectionsHighCount")) + separator + (mbsc.getAttribute(appRT, "ConnectionsTotalCount")) + separator + (mbsc.getAttribute(appRT, "CurrCapacity")) + separator
                      + (mbsc.getAttribute(appRT, "CurrCapacityHighCount")) + separator + (mbsc.getAttribute(appRT, "FailedReserveRequestCount")) + separator + (mbsc.getAttribute(appRT, "FailuresToReconnectCount")) + separator + (mbsc.getAttribute(appRT, "HighestNumAvailable")) + separator + (mbsc.getAttribute(appRT, "HighestNumUnavailable")) + separator + (mbsc.getAttribute(appRT, "LeakedConnectionCount")) + separator
                      + (mbsc.getAttribute(appRT, "NumAvailable")) + separator + (mbsc.getAttribute(appRT, "NumUnavailable")) + separator + (mbsc.getAttribute(appRT, "PrepStmtCacheAccessCount")) + separator);
      sb.append((mbsc.getAttribute(appRT, "PrepStmtCacheHitCount")) + separator + (mbsc.getAttribute(appRT, "PrepStmtCacheMissCount")) + separator);
      sb.append((mbsc.getAttribute(appRT, "ReserveRequestCount")) + separator + (mbsc.getAttribute(appRT, "WaitSecondsHighCount")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionCurrentCount")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionFailureTotal")) + separator
                      + (mbsc.getAttribute(appRT, "WaitingForConnectionTotal")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionSuccessTotal")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionHighCount")));
      sb.append(separator).append((mbsc.getAttribute(appRT, "PrepStmtCacheAddCount")));
      sb.append(separator).append((mbsc.getAttribute(appRT, "PrepStmtCacheDeleteCount")));
      sb.append(separator).append((mbsc.getAttribute(appRT, "PrepStmtCacheAccessCount")));
      sb.append(separator).append((mbsc.getAttribute(appRT, "PrepStmtCacheCurrentSize")));
      // A null State throws when converted to text; the catch below turns that into a null row.
      sb.append(separator).append(getState(mbsc.getAttribute(appRT, "State").toString()));
      sb.append("\n");

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getJDBCConnectionAttribute", "", "", "Exception in getting connection Attribute ", e);
      return null;
    }
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJDBCConnectionAttribute", "", "", "returning data =   " + sb.toString());

    return sb.toString();
  }

  /**
   * Maps the state ignoring case: Running to 1, Suspended to 2, Shutdown to 0, Overloaded to 3,
   * and any other text to 4. For example, "RUNNING" gives "1" and "Unknown" gives "4".
   */
  private String getState(String stateStr) {

    if (stateStr.equalsIgnoreCase("Running")) {
      return "1";
    }
    if (stateStr.equalsIgnoreCase("Suspended")) {
      return "2";
    }
    if (stateStr.equalsIgnoreCase("Shutdown")) {
      return "0";
    }
    if (stateStr.equalsIgnoreCase("Overloaded")) {
      return "3";
    }
    return "4";

  }

  /**
   * Reads 21 attributes of one given pool into a one-element array, as a newline-terminated
   * space-separated row. There is no vector name, index, state or prepared statement hit and miss
   * count, and read errors propagate to the caller. serverName, mbeanType and poolName are only
   * logged.
   */
  public String[] getJdbcRuntime1(ObjectName appRT, MBeanServerConnection mbsc, String mbeanType, String serverName, String poolName) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "Method called Mbean type =" + mbeanType + "pool name = " + poolName);
    String[] rt = null;
    rt = new String[1];
    String serverRT = serverName;
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "Server Name = " + serverRT);
    // The pool's own name is read only for the log line below.
    String poolNmae = (String) mbsc.getAttribute(appRT, "Name");
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "appRT=" + appRT + "Connection Pool name = " + poolNmae);

    rt[0] = ((mbsc.getAttribute(appRT, "ActiveConnectionsAverageCount")) + separator + (mbsc.getAttribute(appRT, "ActiveConnectionsCurrentCount")) + separator + (mbsc.getAttribute(appRT, "ActiveConnectionsHighCount")) + separator + (mbsc.getAttribute(appRT, "ConnectionsTotalCount")) + separator + (mbsc.getAttribute(appRT, "CurrCapacity")) + separator + (mbsc.getAttribute(appRT, "CurrCapacityHighCount")) + separator + (mbsc.getAttribute(appRT, "FailedReserveRequestCount")) + separator + (mbsc.getAttribute(appRT, "FailuresToReconnectCount")) + separator + (mbsc.getAttribute(appRT, "HighestNumAvailable")) + separator + (mbsc.getAttribute(appRT, "HighestNumUnavailable")) + separator + (mbsc.getAttribute(appRT, "LeakedConnectionCount")) + separator + (mbsc.getAttribute(appRT, "NumAvailable")) + separator
                    + (mbsc.getAttribute(appRT, "NumUnavailable")) + separator + (mbsc.getAttribute(appRT, "PrepStmtCacheAccessCount")) + separator + (mbsc.getAttribute(appRT, "ReserveRequestCount")) + separator + (mbsc.getAttribute(appRT, "WaitSecondsHighCount")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionCurrentCount")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionFailureTotal")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionTotal")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionSuccessTotal")) + separator + (mbsc.getAttribute(appRT, "WaitingForConnectionHighCount")) + "\n").toString();
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "rt jdbc attribute values = " + rt[0]);

    return rt;
  }

  // Checks, ignoring case, whether the pool name is in the given pool name list
  private boolean isPoolNameExitsInFetchedList(String poolName, String[] poolNameList) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isPoolNameExitsInFetchedList", "", "", "Method started");

    boolean isPoolFound = false;
    try {
      // A null pool name or null list entry never matches. A null list throws inside the try, is
      // logged, and gives false.
      for (int i = 0; i < poolNameList.length; i++) {
        if (poolName != null && poolNameList[i] != null) {
          if (poolName.equalsIgnoreCase(poolNameList[i])) {
            return true;
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", ex);
    }

    return isPoolFound;
  }

  // Checks, ignoring case, whether the server name is in the list of servers to be excluded
  private boolean isServerNameExistInExcludeServerList(String poolName, String[] poolNameList) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");

    boolean isPoolFound = false;
    try {
      // Here poolName holds the server name passed by getJdbcRuntime, which calls this only with a
      // non-empty list. A match ignores case, so "MS1" excludes server "ms1".
      for (int i = 0; i < poolNameList.length; i++) {
        if (poolName != null && poolNameList[i] != null) {
          if (poolName.equalsIgnoreCase(poolNameList[i])) {
            return true;
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", ex);
    }

    return isPoolFound;
  }
}
