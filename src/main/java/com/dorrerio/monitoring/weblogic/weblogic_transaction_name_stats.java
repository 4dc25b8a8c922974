/*
 * Collects JTA transaction counters for each running WebLogic server over a JMX connection and
 * returns them as indexed text records. getTransactionNameData filters servers by the exclusion
 * list, resolves each server's JTARuntime and builds a vector name from the listen address and the
 * server name. It then takes or allocates that name's index in the shared map before
 * getDataForTransactionName reads the counters. The map must be set with setVectorIndexHashMap
 * before collecting; new entries stay in the caller's map, so indices carry over to later calls.
 */
package com.dorrerio.monitoring.weblogic;

import com.dorrerio.monitoring.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import monitor.common.CmonLog;

public class weblogic_transaction_name_stats {

  private String className = "cm_weblogic_transaction_name_stats";
  private String separator = " ";
  private CmonLog cmonLog;
  /**
   * Shared name-to-index map; each new vector name gets the current map size as its index.
   */
  private HashMap<String, Integer> indexResultMap;

  public weblogic_transaction_name_stats(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
	  this.indexResultMap = indexResultMap;
  }

  //This function check the current server name exist in exclude server list or not 
  private boolean isServerNameExistInExcludeServerList(String serverName, String[] excludeServer) {
   
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
    
    // Matching ignores case; null server names and null entries never match, and any exception,
    // such as a null list, is logged and counts as not excluded.
    boolean exist = false;
    try{
    for (int i = 0 ; i < excludeServer.length; i++) {
      if (serverName != null && excludeServer[i] != null && (serverName.equalsIgnoreCase(excludeServer[i]))) {
        return true;   
      }
    } 
    return exist;

   } catch(Exception e){
     cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", e);
   }
    return exist;
  }

  public ArrayList<String> getTransactionNameData(ObjectName[] serverRTNames, ArrayList<String> rtNames, MBeanServerConnection mbsc, String mbeanType, String[] excludedServers) throws AttributeNotFoundException, MBeanException, ReflectionException, IOException {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getTransactionNameData", "", "", "Method called Mbean type ="+mbeanType);

    String vectorName = "";
    String strData;
    ArrayList<String> strDataToSend = new ArrayList<String>();

     if (cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "getTransactionNameData", "", "", "length = "+serverRTNames.length);

    // Each server is handled in its own try: an InstanceNotFoundException is logged and the loop
    // continues, while other JMX exceptions leave the method.
    for (int i = 0; i < serverRTNames.length; i++) {
      try {
        String currentServerName = (String) mbsc.getAttribute(serverRTNames[i], "Name");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getTransactionNameData", "", "", "Server Name = "+currentServerName);

         // need to check , server is exclude or not
        if(excludedServers == null || excludedServers.length <= 0 || !isServerNameExistInExcludeServerList(currentServerName, excludedServers)) {

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getTransactionNameData", "", "", "Going to fetch data for Server "+currentServerName);

        String listenAddress = (String) mbsc.getAttribute(serverRTNames[i], "ListenAddress");
        if (listenAddress != null) {
          if(listenAddress.indexOf("/") > -1) {
            listenAddress = listenAddress.substring(0, listenAddress.indexOf("/"));
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getTransactionNameData", "", "", "Listen Address is "+ listenAddress);
        }

        int metaDataIndex = -1;
        if(rtNames != null) {
	  metaDataIndex = rtNames.size() -1;
        }  

        // A server without a JTA runtime yields no record and gets no index entry.
        ObjectName jtaRT = (ObjectName) mbsc.getAttribute(serverRTNames[i], "JTARuntime");
        if(jtaRT == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getTransactionNameData", "", "", "JtaRunTime is not available on "+currentServerName);
        } else {
	  // Unlike the thread pool collector, the listen address prefix is applied whenever an address
	  // was read, with no flag and no vector prefix.
	  String vecName = currentServerName;
	  if (listenAddress != null) {
	    vecName = listenAddress + cm_weblogic_monitor.strVectorSeparator + vecName;
	  }

	  String strVecName;
	  // A first-seen name gets the current map size as its index and is sent as index:name with
	  // every slash turned into a dash, e.g. map size 2 and name a/b give 2:a-b|; the map key
	  // keeps the slash. Known names are sent as index| only.
	  if (!indexResultMap.containsKey(vecName)) {
	    indexResultMap.put(vecName, indexResultMap.size());
	    strVecName = (indexResultMap.get(vecName) + ":" + vecName).replace("/", "-") + "|";
	  } else {
	    strVecName = indexResultMap.get(vecName) + "|";
	  }
          strData = getDataForTransactionName(mbsc, jtaRT);
          // A null result means the read failed; the server is skipped for this call, though any
          // index allocated above stays in the map.
          if(strData != null) {
            strDataToSend.add(strVecName + strData);
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "getTransactionNameData", "", "", "Data to send for vecName is   = " +strVecName + " is = "+strData);
          }
        }
      }
      } catch (InstanceNotFoundException e){
        cmonLog.errorLog(className, "getTransactionNameData", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
      }

    }

    // Each entry is one server's line, ending in a newline.
    return strDataToSend;
  }

  private String getDataForTransactionName(MBeanServerConnection mbsc,ObjectName oTempRT){

  // Builds ten space-separated values, from TransactionTotalCount through
  // TransactionRolledBackTotalCount, with no separator after the last and a closing newline; each
  // value passes through a Utils conversion, long or int as written for that attribute.
  if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "getDataForTransactionName", "", "", "Method called to get data for jtaRuntime  " + oTempRT.toString());

  StringBuffer sb = new StringBuffer();
  try{
    //Appending value of "TransactionTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionTotalCount")) + separator );
    //Appending value of "SecondsActiveTotalCount"
    sb.append(Utils.getIntValueFromObject(mbsc.getAttribute(oTempRT,"SecondsActiveTotalCount")) + separator );
    //Appending value of "TransactionCommittedTotalCount"
    sb.append(Utils.getIntValueFromObject(mbsc.getAttribute(oTempRT,"TransactionCommittedTotalCount")) + separator );
    //Appending value of "TransactionRolledBackTimeoutTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionRolledBackTimeoutTotalCount")) + separator );
    //Appending value of "TransactionRolledBackResourceTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionRolledBackResourceTotalCount")) + separator );
    //Appending value of "TransactionRolledBackAppTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionRolledBackAppTotalCount")) + separator );
    //Appending value of "TransactionRolledBackSystemTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionRolledBackSystemTotalCount")) + separator );
    //Appending value of "TransactionHeuristicsTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionHeuristicsTotalCount")) + separator );
    //Appending value of "TransactionAbandonedTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionAbandonedTotalCount")) + separator );
    //Appending value of "TransactionRolledBackTotalCount"
    sb.append(Utils.getLongValueFromObject(mbsc.getAttribute(oTempRT,"TransactionRolledBackTotalCount")) );
    sb.append("\n");
    }catch(Exception e){
      cmonLog.stackTraceLog(className,"getDataForTransactionName","","","Exception in getting Thread Constraint Attribute  ",e);
    // Any failure returns null rather than a partial line, so the caller never sends a record with
    // missing fields.
    return null ;
  }
   if (cmonLog.debugLevel >= CmonLog.INFO)
     cmonLog.debugLog(className, "getDataForTransactionName", "", "", "returning data =   "+sb.toString());

  return sb.toString();
  }
}
