/*
 * Turns WebLogic server runtime MBeans into text lines of web-session counters, one line per
 * matching component. getSessionStats picks one of three scans, and each scan does the same
 * per-server steps. It reads the server Name and skips excluded servers, then cuts ListenAddress
 * at its first slash. It walks ApplicationRuntimes and their ComponentRuntimes, keeping components
 * whose Type equals the requested type, and reads three counters from each. Each line is keyed
 * through indexResultMap, which the caller shares with this object, so setVectorIndexHashMap and
 * any setUseServerFlag call must come before the first scan.
 */
package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Collects session counts per web component and renders each as one line keyed by a stable numeric
 * index.
 */
public class weblogic_session_stats {
  /**
   * Passed as the first argument of every log call made here; it is not read anywhere else.
   */
  private String className = "cm_weblogic_session_stats";
  /**
   * Separates the three counters inside a data line; the key and the counters are separated by "|"
   * instead.
   */
  private String sep = " ";
  private CmonLog cmonLog;
  /**
   * While false, keys hold only server name and component name, whatever listen address the server
   * reports.
   */
  private boolean useServerFlag = false;
  /**
   * Must be set before any getSession call. Indices are given in first-seen order and kept across
   * calls, so a key keeps its index from one cycle to the next.
   */
  private HashMap<String, Integer> indexResultMap;
  
  /**
   * Each scan reads cmonLog.debugLevel before its first step, so a null logger makes any scan
   * throw NullPointerException at once.
   */
  public weblogic_session_stats(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }
  
  /**
   * Affects only keys built after the call. Switching it on between cycles gives each component a
   * new, longer key, so it receives a fresh index instead of reusing its old one.
   */
  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }
  
  /**
   * The map is held by reference, so indices added by a scan are visible to the caller and to
   * every later scan that uses the same map.
   */
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }
  
  /**
   * Reports only servers whose trimmed name equals a trimmed entry of applnServerNamesArr. The
   * match is case-sensitive, unlike the case-insensitive exclude list.
   */
  public ArrayList<String> getSessionDataForSpecificServers(ObjectName[] servers, String[] applnServerNamesArr, MBeanServerConnection connection, String type, String[] excludeServerNamesArr)throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "Method called mbean type = " + type);

    ArrayList<String> arrLst = new ArrayList<String>();
    int index = 0;

    for (int j = 0; j < servers.length; j++) //for each server
    {
      ObjectName[] applications = null;
      try
      {
        // The name is read before anything else, so an excluded server costs one attribute read.
        String serverNameLive = (String) connection.getAttribute(servers[j], "Name");

        // Exclusion is checked first, so a server in both lists is skipped.
        if ((excludeServerNamesArr != null) && (excludeServerNamesArr.length > 0) && isServerNameExistInExcludeServerList(serverNameLive, excludeServerNamesArr)) {
          continue;
        }

        // May be null, in which case keys never get the address prefix even with useServerFlag
        // set.
        String listenAddressLive = (String) connection.getAttribute(servers[j], "ListenAddress");

        if (listenAddressLive != null) {
          int includeServerEndIndex = listenAddressLive.indexOf("/");
          if (includeServerEndIndex > -1)
          {
            listenAddressLive = listenAddressLive.substring(0, listenAddressLive.indexOf("/"));
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "the Listen Address is " + listenAddressLive);
          }

        }

        // Read for every server that is not excluded, before its name is compared with
        // applnServerNamesArr, so servers that match nothing still cost this call.
        applications = (ObjectName[]) connection.getAttribute(servers[j], "ApplicationRuntimes");

        // A name listed twice in applnServerNamesArr makes every matching component of that server
        // emit twice.
        for (int n = 0; n < applnServerNamesArr.length; n++) {
          // Both sides are trimmed only for the comparison; the key below uses serverNameLive
          // exactly as the server reports it.
          if (applnServerNamesArr[n].trim().equals(serverNameLive.trim())) {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "getting object of ApplicationRuntimeMbean");

            for (ObjectName lObj : applications) {
              // Each application contributes all of its components; only the Type check below
              // narrows them.
              ObjectName[] sessArrayForMbean = (ObjectName[]) connection.getAttribute(lObj, "ComponentRuntimes");
              int InnerlenArray = sessArrayForMbean.length;

              for (int p = 0; p < InnerlenArray; p++) {
                // Compared with equals, so the type argument must match the MBean's Type string
                // exactly, including case.
                String msColTypeString = ((String) connection.getAttribute(sessArrayForMbean[p], "Type")).toString();
                if (msColTypeString.equals(type)) {
                  // replace removes ".war" wherever it occurs in the name, not only at the end,
                  // e.g. "shop.war" becomes "shop".
                  String componentName = ((String) connection.getAttribute(sessArrayForMbean[p], "ComponentName")).replace(".war", ""); // if component name contains .war string then remove it.
                  // Three space-separated values in this order: open sessions now, open sessions
                  // high, sessions opened in total.
                  String sessionDataString = connection.getAttribute(sessArrayForMbean[p], "OpenSessionsCurrentCount") + sep + connection.getAttribute(sessArrayForMbean[p], "OpenSessionsHighCount") + sep + connection.getAttribute(sessArrayForMbean[p], "SessionsOpenedTotalCount");
                  // Key is server name, separator, component name; e.g. server "ms1" and component
                  // "shop" give "ms1", the separator, then "shop", and with the address prefix
                  // "host1" comes first.
                  String appnCompoKey = serverNameLive + cm_weblogic_monitor.strVectorSeparator + componentName;
                  // The listen address is prefixed only when useServerFlag is set and the server
                  // reports an address.
                  if (useServerFlag && (listenAddressLive != null)) {
                    appnCompoKey = listenAddressLive + cm_weblogic_monitor.strVectorSeparator + appnCompoKey;
                  }
                  // A new key gets the current map size as its index (0, 1, 2, ...). Its first
                  // line carries the key, e.g. "0:key|3 5 40", and later lines only the index,
                  // e.g. "0|3 5 40".
                  if (!indexResultMap.containsKey(appnCompoKey)) {
                    indexResultMap.put(appnCompoKey, indexResultMap.size());
                    arrLst.add(indexResultMap.get(appnCompoKey) + ":" + appnCompoKey + "|" + sessionDataString + "\n");
                  }
                  else
                    arrLst.add(indexResultMap.get(appnCompoKey) + "|" + sessionDataString + "\n");
                }
              }
            }
          }
          else
          {
            // Logged once per non-matching entry, so a server absent from a three-name list logs
            // this three times.
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getSessionDataForSpecificServers", "", "", "Server - " + serverNameLive + " did not match.");
          }
        }
      }
      catch (InstanceNotFoundException e)
      {
        // Only InstanceNotFoundException is caught per server; any other exception ends the whole
        // scan and discards lines already gathered.
        cmonLog.errorLog(className, "getSessionDataForSpecificServers", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
      }
    }

    // Empty when no server matches, every server is excluded, or no component has the requested
    // type.
    return arrLst;
  }

  /**
   * Picks one mode. Server filtering applies when applnServerNamesArr has an entry; otherwise
   * selectApplnFlag picks application filtering, else all servers are read.
   */
  public ArrayList<String> getSessionStats(ObjectName[] servers, String[] applnServerNamesArr, MBeanServerConnection connection, String type, String filterTypeVar, boolean selectApplnFlag, String[] applnNamesArr, String[] excludeServerNamesArr) throws Exception {
    // Used only in the debug message below.
    int lenArray = servers.length;
    ArrayList<String> arrLst = new ArrayList<String>();
    ArrayList<String> arrLstReturn;

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getSessionStats", "", "", "length of runtime server = " + lenArray);

    // This branch wins even when selectApplnFlag is true, and applnNamesArr is then ignored.
    if ((applnServerNamesArr != null) && (applnServerNamesArr.length > 0)) {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getSessionStats", "", "", "specific server is choosen by the user so fetching data for specified servers .");

      arrLstReturn = getSessionDataForSpecificServers(servers, applnServerNamesArr, connection, type, excludeServerNamesArr);

    }
    else if (selectApplnFlag) {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getSessionStats", "", "", " specific application is choosen by the user so fetching data for specified servers .");

      // applnNamesArr is read here without a null check, so it must be non-null once any component
      // of the requested type is found.
      arrLstReturn = getSessionDataForSpecificApplications(servers, connection, type, applnNamesArr, excludeServerNamesArr);

    }
    else
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getSessionStats", "", "", "No specific server is choosen by the user so fetching data for all servers .");

      // Used when neither a server list nor application filtering is given; only the exclude list
      // narrows the result.
      arrLstReturn = getSessionDataForAllServer(servers, connection, type, excludeServerNamesArr);
    }

 
    // Each branch builds its own list, so the caller gets exactly one scan's lines.
    return arrLstReturn;
  }

  /**
   * Reports only components whose trimmed name, after ".war" removal, equals a trimmed entry of
   * applnNamesArr. A name listed twice emits twice.
   */
  public ArrayList<String> getSessionDataForSpecificApplications(ObjectName[] servers, MBeanServerConnection connection, String type, String[] applnNamesArr, String[] excludeServerNamesArr) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getSessionDataForSpecificApplications", "", "", "Method called mbean type = " + type);
    }
    ArrayList<String> arrLst = new ArrayList<String>();

    for (int j = 0; j < servers.length; j++) //for each server
    {
      ObjectName[] applications = null;
      try
      {
        // Same exclude-first order as the server-filtered scan.
        String serverNameLive = (String) connection.getAttribute(servers[j], "Name");

        if ((excludeServerNamesArr != null) && (excludeServerNamesArr.length > 0) && isServerNameExistInExcludeServerList(serverNameLive, excludeServerNamesArr)) {
          continue;
        }
        String listenAddressLive = (String) connection.getAttribute(servers[j], "ListenAddress");

        if (listenAddressLive != null) {
          int includeServerEndIndex = listenAddressLive.indexOf("/");
          if (includeServerEndIndex > -1)
          {
            listenAddressLive = listenAddressLive.substring(0, listenAddressLive.indexOf("/"));
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getSessionDataForSpecificApplications", "", "", "the Listen Address is " + listenAddressLive);
          }

        }

        // Every non-excluded server is scanned, since filtering here is by component name only.
        applications = (ObjectName[]) connection.getAttribute(servers[j], "ApplicationRuntimes");

        for (ObjectName lObj : applications) {
          ObjectName[] sessArrayForMbean = (ObjectName[]) connection.getAttribute(lObj, "ComponentRuntimes");
          int InnerlenArray = sessArrayForMbean.length;
          for (int p = 0; p < InnerlenArray; p++) {
            String msColTypeString = ((String) connection.getAttribute(sessArrayForMbean[p], "Type")).toString();
            if (msColTypeString.equals(type)) {
              // ".war" is removed before the name comparison below, so an entry "shop" matches the
              // component "shop.war".
              String componentName = ((String) connection.getAttribute(sessArrayForMbean[p], "ComponentName")).replace(".war", "");
              // Counters are read only after a name matches, so non-listed components cost just
              // the Type and ComponentName reads.
              for (int n = 0; n < applnNamesArr.length; n++) {
                // Only the comparison is trimmed; a component name with surrounding spaces keeps
                // them in its key.
                if (applnNamesArr[n].trim().equals(componentName.trim())) {
                  String sessionDataString = connection.getAttribute(sessArrayForMbean[p], "OpenSessionsCurrentCount") + sep + connection.getAttribute(sessArrayForMbean[p], "OpenSessionsHighCount") + sep + connection.getAttribute(sessArrayForMbean[p], "SessionsOpenedTotalCount");
                  String appnCompoKey = serverNameLive + cm_weblogic_monitor.strVectorSeparator + componentName;
                  if (useServerFlag && (listenAddressLive != null)) {
                    appnCompoKey = listenAddressLive + cm_weblogic_monitor.strVectorSeparator + appnCompoKey;
                  }
                  if (!indexResultMap.containsKey(appnCompoKey)) {
                    indexResultMap.put(appnCompoKey, indexResultMap.size());
                    arrLst.add(indexResultMap.get(appnCompoKey) + ":" + appnCompoKey + "|" + sessionDataString + "\n");
                  }
                  else
                    arrLst.add(indexResultMap.get(appnCompoKey) + "|" + sessionDataString + "\n");
                }
              }
            }
          }
        }
      }
      catch (InstanceNotFoundException e)
      {
        // The server is skipped and the scan goes on with the next one, keeping lines already
        // gathered.
        cmonLog.errorLog(className, "getSessionDataForSpecificApplications", "", "", "Warning: Not able to get data form some server instance, may be it is not running.");
      }
    }
    return arrLst;
  }

  /**
   * Case-insensitive match. A null server name or null entries never match, and an empty array
   * gives false.
   */
  private boolean isServerNameExistInExcludeServerList(String serverNameTemp, String[] excludeServerNamesArr)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
    }
    // Stays false unless an entry matches, including when the loop ends early on an exception.
    boolean existInList = false;
    try
    {
      // Stops at the first match, so duplicate entries in the exclude list change nothing.
      for (int i = 0; i < excludeServerNamesArr.length; i++) {
        if ((serverNameTemp != null) && (excludeServerNamesArr[i] != null) && (serverNameTemp.equalsIgnoreCase(excludeServerNamesArr[i])))
        {
          existInList = true;
          break;
        }
      }
    }
    catch (Exception e)
    {
      // The exception is logged with its stack trace and false is returned, so that server is not
      // excluded.
      cmonLog.stackTraceLog(className, "isServerNameExistInExcludeServerList", "", "", "Exception in ", e);
    }
    return existInList;
  }

  /**
   * Reports every component of the given type on every server not excluded.
   */
  public ArrayList<String> getSessionDataForAllServer(ObjectName[] servers, MBeanServerConnection connection, String type, String[] excludeServerNamesArr) throws Exception
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "Method called mbean type = " + type);
    }
    ArrayList<String> arrLst = new ArrayList<String>();

    for (int j = 0; j < servers.length; j++) //for each server
    {
      ObjectName[] applications = null;
      try
      {
        // Read first so the exclude check needs no further attribute reads.
        String serverNameLive = (String) connection.getAttribute(servers[j], "Name");

        if ((excludeServerNamesArr != null) && (excludeServerNamesArr.length > 0) && isServerNameExistInExcludeServerList(serverNameLive, excludeServerNamesArr)) {
          continue;
        }
        String listenAddressLive = (String) connection.getAttribute(servers[j], "ListenAddress");

        if (listenAddressLive != null) {
          int includeServerEndIndex = listenAddressLive.indexOf("/");
          if (includeServerEndIndex > -1)
          {
            listenAddressLive = listenAddressLive.substring(0, listenAddressLive.indexOf("/"));
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "the Listen Address is " + listenAddressLive);
          }

        }

        // Read for every server that passes the exclude check; nothing else filters servers in
        // this scan.
        applications = (ObjectName[]) connection.getAttribute(servers[j], "ApplicationRuntimes");

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getSessionDataForAllServer", "", "", "getting object of ApplicationRuntimeMbean");
        }

        for (ObjectName lObj : applications) {
          ObjectName[] sessArrayForMbean = (ObjectName[]) connection.getAttribute(lObj, "ComponentRuntimes");
          int InnerlenArray = sessArrayForMbean.length;
          for (int p = 0; p < InnerlenArray; p++) {
            String msColTypeString = ((String) connection.getAttribute(sessArrayForMbean[p], "Type")).toString();
            // The only filter on components in this scan; every component of the given type
            // produces one line.
            if (msColTypeString.equals(type)) {
              String componentName = ((String) connection.getAttribute(sessArrayForMbean[p], "ComponentName")).replace(".war", "");
              String sessionDataString = connection.getAttribute(sessArrayForMbean[p], "OpenSessionsCurrentCount") + sep + connection.getAttribute(sessArrayForMbean[p], "OpenSessionsHighCount") + sep + connection.getAttribute(sessArrayForMbean[p], "SessionsOpenedTotalCount");
              // Keys take the same form as in the other two scans, so a component keeps its index
              // when the caller switches between modes on the same map.
              String appnCompoKey = serverNameLive + cm_weblogic_monitor.strVectorSeparator + componentName;
              if (useServerFlag && (listenAddressLive != null)) {
                appnCompoKey = listenAddressLive + cm_weblogic_monitor.strVectorSeparator + appnCompoKey;
              }
              if (!indexResultMap.containsKey(appnCompoKey)) {
                indexResultMap.put(appnCompoKey, indexResultMap.size());
                arrLst.add(indexResultMap.get(appnCompoKey) + ":" + appnCompoKey + "|" + sessionDataString + "\n");
              }
              else
                arrLst.add(indexResultMap.get(appnCompoKey) + "|" + sessionDataString + "\n");
            }
          }
        }
      }
      catch (InstanceNotFoundException e)
      {
        // Unlike the other two scans, this one goes on to the next server with its earlier lines
        // kept.
        cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
      }
    }
    
    // Lines appear in server order, then application order, then component order, as the MBeans
    // return them.
    return arrLst;
  }
}
