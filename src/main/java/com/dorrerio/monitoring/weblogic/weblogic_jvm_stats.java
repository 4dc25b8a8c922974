package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class weblogic_jvm_stats {

  /**
   * Collects one heap and uptime row per server. setVectorIndexHashMap must be called first, since
   * the map is used for every server that is not excluded.
   */
  private String className = "weblogic_jvm_stats";
  private String separator = " ";
  private CmonLog cmonLog;

  private boolean useServerFlag = false;        // If listen address is to be included in the vector name
  private HashMap<String, Integer> indexResultMap;      // Global, map to record the vector name vs index

  public weblogic_jvm_stats(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }

  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }

  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }

  /**
   * Integer division truncates, so 1572864 bytes (1.5 MB) gives 1. A non-numeric value throws
   * NumberFormatException, which getJvmRuntime does not catch.
   */
  public String convertByteToMB(String value) {
    String heapFree = "";
    heapFree = String.valueOf(Long.parseLong(value) / (1024 * 1024)).toString();
    return heapFree;
  }

  /**
   * Truncates, so 1999 ms gives 1.
   */
  public String convertMiliSecondToSecond(String miliSecond) {
    String second = "";
    second = String.valueOf(Long.parseLong(miliSecond) / 1000).toString();
    return second;
  }
  /*
   * This method is for getting JVM Stats for weblogic
   */

  public ArrayList<String> getJvmRuntime(ObjectName serverRT[], String[] selectedServers, MBeanServerConnection mbsc, String mbeanType,  String prefix, String[] excludedServers) throws Exception {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJvmRuntime", "", "", "Method called mbean type = " + mbeanType + ", serverRT.length " + serverRT.length);

    ArrayList<String> arrDataToSend = new ArrayList<String>();

    for (int i = 0; i < serverRT.length; i++) {

      try {
        String serverName = (String) mbsc.getAttribute(serverRT[i], "Name");

        if (excludedServers != null && excludedServers.length > 0 && isServerNameExistInExcludeServerList(serverName, excludedServers)) {
          continue; // Skip servers to be excluded
        }
        String listenAddress = (String) mbsc.getAttribute(serverRT[i], "ListenAddress");   //keep only the part before '/', eg :- localhost/127.0.0.1 -> localhost
        if (listenAddress != null) {
          if (listenAddress.indexOf("/") > -1) {
            listenAddress = listenAddress.substring(0, listenAddress.indexOf("/"));
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJvmRuntime", "", "", "the Listen Address is " + listenAddress);
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getJvmRuntime", "", "", " specific server is choosen by the user so fetching data for specified servers .");

        /*
         * Look the server up in the selected server list; the index ends at the
         * match, or at -1 when the server is not listed
         */
        int j = -1;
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
        if (selectedServers == null || j >= 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJvmRuntime", "", "", " Current runnign server match with the current specified server .");

          // mbeanType must name an attribute of the server runtime that holds the JVM runtime's
          // ObjectName.
          ObjectName jvmRT = (ObjectName) mbsc.getAttribute(serverRT[i], mbeanType);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJvmRuntime", "", "", "jvmRT path = " + jvmRT.toString());

          // Unlike the JDBC rows, parts are joined with '_', and a null prefix means none. Prefix
          // P, server s1 and address host give host_P_s1.
          String vecName = serverName;          //by default
          if (prefix != null) {            //if present then set
            vecName = prefix + "_" + serverName;
          }
          
          // Add listen address to the vector name if useServerFlag is true
          if(useServerFlag && listenAddress != null)
            vecName = listenAddress + "_" + vecName;
          // Create the vector name to index mapping if not already exists
          if (!indexResultMap.containsKey(vecName)) {
            // The index is the map size before the insert. The first row for a name is
            // "index:name|values", and later ones are "index|values". The five values are free
            // heap MB, free percent as read, heap size MB, max heap MB and uptime seconds.
            // Append the index and vector name to data
            arrDataToSend.add(indexResultMap.size() + ":" + vecName + "|" + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapFreeCurrent")).toString()) + separator + (mbsc.getAttribute(jvmRT, "HeapFreePercent")).toString() + separator + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapSizeCurrent")).toString()) + separator + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapSizeMax")).toString()) + separator + convertMiliSecondToSecond((mbsc.getAttribute(jvmRT, "Uptime")).toString()) + "\n");
            indexResultMap.put(vecName, indexResultMap.size());
          } else {
            arrDataToSend.add(indexResultMap.get(vecName) + "|" + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapFreeCurrent")).toString()) + separator + (mbsc.getAttribute(jvmRT, "HeapFreePercent")).toString() + separator + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapSizeCurrent")).toString()) + separator + convertByteToMB((mbsc.getAttribute(jvmRT, "HeapSizeMax")).toString()) + separator + convertMiliSecondToSecond((mbsc.getAttribute(jvmRT, "Uptime")).toString()) + "\n");
          }
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getJvmRuntime", "", "", " Current runnign server did not match with the current specified server .so continuing ...");
        }

      } catch (InstanceNotFoundException ex) {
        // Only InstanceNotFoundException is absorbed, so the loop goes on with the next server.
        cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
      }
    }
    return arrDataToSend;
  }

  // Checks, ignoring case, whether the server name is in the list of servers to be excluded
  private boolean isServerNameExistInExcludeServerList(String poolName, String[] poolNameList) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");

    boolean isPoolFound = false;
    try {
      for (int i = 0; i < poolNameList.length; i++) {
        if (poolName != null && poolNameList[i] != null) {
          if (poolName.equalsIgnoreCase(poolNameList[i])) {
            return true;
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "isServerNameExistInExcludeServerList", "", "", "Exception in ", ex);
    }

    return isPoolFound;
  }
}
