/*
 * Collects WebLogic JDBC connection pool runtime statistics over a JMX connection and turns them
 * into text lines for a monitoring feed. getJdbcRuntime walks each server runtime MBean and skips
 * excluded servers. It then lists that server's pool MBeans from its JDBCServiceRuntime, filters
 * them by an optional data source list, and asks getJDBCConnectionAttribute for one
 * space-separated line of counters ending in a numeric state from getState. Line identity comes
 * from indexResultMap, which the caller hands in through setVectorIndexHashMap and which must be
 * set before getJdbcRuntime runs; setUseServerFlag decides whether names carry the listen address.
 * getJdbcRuntime1 reads a shorter counter set for a single pool without touching the map.
 */
package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class weblogic_jdbc_stats {

  /**
   * Tag passed as the class argument of every log call made in this class.
   */
  private String className = "cm_weblogic_jdbc_stats";
  private CmonLog cmonLog;
  /**
   * Single space placed between counters in every data line built here, in both the indexed and
   * the single-pool formats.
   */
  private String separator = " ";
  /**
   * When true and a listen address was read, vector names get that address plus a separator in
   * front; the default false leaves names as prefix, server and pool only.
   */
  private boolean useServerFlag = false;

  /**
   * Caller-owned map from vector name to a small integer index, shared across calls so an index
   * stays stable between collection cycles; each new name receives the map's current size as its
   * index.
   */
  private HashMap<String, Integer> indexResultMap;
  
  public weblogic_jdbc_stats(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
  }
  
  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }
  
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }

  //JDBCConnectionPoolRuntime
  public ArrayList<String> getJdbcRuntime(ObjectName[] appRTUniques, String[] stringArray, MBeanServerConnection mbsc, String strMbeanType, String[] fetchedDatasource, String strTsVectorName, String[] excludeServers) throws Exception {
    // Returns one string per matching pool, in server order and then pool order. An
    // InstanceNotFoundException for one server is logged and that server skipped, while any other
    // exception leaves the method and discards the lines gathered so far.
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Method called Mbean type ="+strMbeanType);

    ArrayList<String> tempVector = new ArrayList<String>();
    ObjectName[] appRT;
    String name = "";
    int length = -1;
    String inpName;

    for (int i = 0; i < appRTUniques.length; i++) {
      try {
        ObjectName objName = appRTUniques[i];
        // The server runtime's Name is the key for the exclude check, the selection scan, the
        // JDBCServiceRuntime object name and the vector name.
        String serverName = (String) mbsc.getAttribute(objName, "Name");

        //check if this server exist in exclude server list.
        if((excludeServers != null) && (excludeServers.length > 0) && isServerNameExistInExcludeServerList(serverName,excludeServers))
          continue;

        //get Lesten Address no need to show Lesten Address with other server info, like, port and host name.
        String listenAddress = null;
        // Only the part before the first slash is kept, so a value such as hostA/x becomes hostA;
        // a null address leaves names without the address prefix.
        listenAddress = ((String)mbsc.getAttribute(appRTUniques[i], "ListenAddress"));
        if(listenAddress != null) {
        	if(listenAddress.indexOf("/") > -1) {
        		listenAddress = listenAddress.substring(0, listenAddress.indexOf("/"));
        	}
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "","the Listen Address is " + listenAddress);
        }

        // With no selection list, length is -1, so the scan below does not run at all.
        if(stringArray == null)
          length = -1;
        else
          length = stringArray.length - 1;

        int j;
        // Scans the selection list from its last entry down, comparing trimmed names; a match
        // forces j to -1 before leaving the loop, and running past the first entry also ends with
        // j at -1.
        for (j = length; j >= 0; j--) {
          if (serverName.trim().equals(stringArray[j].toString().trim())) {
            j = -1;
            break;
          }
        }

        if (j == -1) {
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "The server option is choosen by the user . so fetching data will be done for specific server .Not for all running servers .");

          // The JDBCServiceRuntime MBean is addressed by repeating the server name in Name,
          // ServerRuntime and Location; strMbeanType names the attribute on it that holds this
          // server's pool MBeans.
          appRT = (ObjectName[]) mbsc.getAttribute(new ObjectName("com.bea:Name="+serverName+",ServerRuntime="+serverName+",Location="+serverName+",Type=JDBCServiceRuntime"), strMbeanType);
          length = appRT.length;
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "length of connection Pool = " + length);
          for (int k = 0; k < length; k++) {
            // Spaces become dashes, so a pool called My Pool is matched and named as My-Pool;
            // entries in fetchedDatasource must therefore use the dashed form to match.
            inpName = ((String) mbsc.getAttribute(appRT[k], "Name")).replace(" ", "-");

            // A null data source list reports every pool; otherwise the dashed pool name needs a
            // case-insensitive match in the list.
            if ((fetchedDatasource == null) || isPoolNameExitsInFetchedList(inpName, fetchedDatasource)) {
              if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "appRT="+appRT[k]+"Connection Pool name = "+inpName);

              //Weblogic Vector Name changes.
              if (!"NoPrefix".equalsIgnoreCase(strTsVectorName))
                name = strTsVectorName + cm_weblogic_monitor.strVectorSeparator + serverName + cm_weblogic_monitor.strVectorSeparator + inpName;
              else
                name = serverName + cm_weblogic_monitor.strVectorSeparator + inpName;
              // Names are prefix, separator, server, separator, pool, unless the prefix equals
              // NoPrefix in any letter case, in which case the prefix is dropped; the listen
              // address, when enabled and known, goes in front of either form.
              if (useServerFlag && (listenAddress != null)) name = listenAddress + cm_weblogic_monitor.strVectorSeparator + name;

              String data = getJDBCConnectionAttribute(mbsc, appRT[k]);
              if (data != null) {
                // The first sighting of a name reserves index size() and emits index:name|data so
                // the receiver learns the mapping, for example 0:name|counters; later cycles send
                // only 0|counters. A null data line reserves no index.
                if (!indexResultMap.containsKey(name)) {
                  indexResultMap.put(name, indexResultMap.size());
                  tempVector.add(indexResultMap.get(name) + ":" + name + "|" + data);
                } else {
                  tempVector.add(indexResultMap.get(name) + "|" + data);
                }
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Data to send for vecName is   = "+name+" is = "+data);
              }
            }
          }
        } else {
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "No servers are given by the user so fetching data for all the running servers . Current Running Server Name = "+serverName);

          // Both branches build names, filter pools and emit lines the same way; this one logs
          // each pool before applying the data source filter rather than after.
          appRT = (ObjectName[]) mbsc.getAttribute(new ObjectName("com.bea:Name="+serverName+",ServerRuntime="+serverName+",Location="+serverName+",Type=JDBCServiceRuntime"), strMbeanType);
          length = appRT.length;
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "length of connection Pool = " + length);
          for (int k = 0; k < length; k++) {
            inpName = ((String) mbsc.getAttribute(appRT[k], "Name")).replace(" ", "-");
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "appRT="+appRT[k]+"Connection Pool name = "+inpName);

            if ((fetchedDatasource == null) || isPoolNameExitsInFetchedList(inpName, fetchedDatasource)) {
              //Weblogic Vector Name changes.
              if (!"NoPrefix".equalsIgnoreCase(strTsVectorName))
                name = strTsVectorName + cm_weblogic_monitor.strVectorSeparator + serverName + cm_weblogic_monitor.strVectorSeparator + inpName;
              else
                name = serverName + cm_weblogic_monitor.strVectorSeparator + inpName;
              if (useServerFlag && (listenAddress != null)) name = listenAddress + cm_weblogic_monitor.strVectorSeparator + name;

              String data = getJDBCConnectionAttribute(mbsc, appRT[k]);
              if (data != null) {
                if (!indexResultMap.containsKey(name)) {
                  indexResultMap.put(name, indexResultMap.size());
                  tempVector.add(indexResultMap.get(name) + ":" + name + "|" + data);
                } else {
                  tempVector.add(indexResultMap.get(name) + "|" + data);
                }
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime", "", "", "Data to send for vecName is   = "+name+" is = "+data);
              }
            }
          }
        }
      } catch (InstanceNotFoundException ex) 
      {
        // A server runtime that disappeared between listing and querying is not fatal; the loop
        // moves on to the next server.
        cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
        continue;
      } 
      
    } //loop for applicationRT object name END

    return tempVector;
  }

  private String getJDBCConnectionAttribute(MBeanServerConnection mbsc,  ObjectName rtUniques)
  {
  	// Builds one line of 28 space-separated fields: 27 attribute reads in a fixed order followed
  	// by the state code, ending in a newline. Field position is the only thing identifying a
  	// counter, so inserting a read shifts every later field.
  	StringBuffer sBuffer = new StringBuffer();
    try 
    { 
    	sBuffer.append(mbsc.getAttribute(rtUniques, "ActiveConnectionsAverageCount")) 
    							.append(separator);			 
    	sBuffer.append(mbsc.getAttribute(rtUniques, "ActiveConnectionsCurrentCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "ActiveConnectionsHighCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "ConnectionsTotalCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "CurrCapacity"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "CurrCapacityHighCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "FailedReserveRequestCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "FailuresToReconnectCount"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "HighestNumAvailable"))
    							.append(separator);
    	sBuffer.append(mbsc.getAttribute(rtUniques, "HighestNumUnavailable"))
    							.append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "LeakedConnectionCount")) 
                .append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "NumAvailable"))
                .append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "NumUnavailable")) 
								.append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheAccessCount")) 
				.append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheHitCount")); 
				
        sBuffer.append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheMissCount")) 
				.append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "ReserveRequestCount")) 
				.append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitSecondsHighCount"))
                .append(separator);
        
        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitingForConnectionCurrentCount"))
                .append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitingForConnectionFailureTotal"))
                .append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitingForConnectionTotal"))
                .append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitingForConnectionSuccessTotal"))
                .append(separator);

        sBuffer.append(mbsc.getAttribute(rtUniques, "WaitingForConnectionHighCount"));

		// These four follow WaitingForConnectionHighCount with the separator written before each
		// value rather than after it.
		sBuffer.append(separator);sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheAddCount"));
		sBuffer.append(separator);sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheDeleteCount"));
		sBuffer.append(separator);sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheAccessCount"));
		sBuffer.append(separator);sBuffer.append(mbsc.getAttribute(rtUniques, "PrepStmtCacheCurrentSize"));
        
        // State is read as an object and converted with toString; a null state throws inside the
        // try, and the whole line becomes null.
        String mbeanState = mbsc.getAttribute(rtUniques, "State").toString();
        sBuffer.append(separator).append(getState(mbeanState));
        sBuffer.append("\n");
        }
        catch(Exception e) 
        {
        	// Any failed read discards the partial buffer and returns null, so the caller skips
        	// this pool for the cycle instead of sending a short line.
        	cmonLog.stackTraceLog(className, "getJDBCConnectionAttribute", "", "", "Exception in getting connection Attribute ",e);
        	return null;
        }
        
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJDBCConnectionAttribute", "", "", "returning data =   "+sBuffer.toString());
        return sBuffer.toString();
  } 
  
  
  private String getState(String mbeanState)
	{
		// Case-insensitive mapping: Running gives 1, Suspended 2, Shutdown 0, Overloaded 3, and
		// any other text, for example Admin, gives 4.
		if (mbeanState.equalsIgnoreCase("Running"))
			return "1";
		else if (mbeanState.equalsIgnoreCase("Suspended"))
			return "2";
		else if (mbeanState.equalsIgnoreCase("Shutdown"))
			return "0";
		else if (mbeanState.equalsIgnoreCase("Overloaded"))
			return "3";
		return "4";
	}

  @SuppressWarnings( { "unchecked", "unchecked", "unchecked" })
  public String[] getJdbcRuntime1(ObjectName appUnique, MBeanServerConnection mbsc, String strMbeanType, String serversName, String dataSourceName) throws Exception 
  {

    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "Method called Mbean type =" + strMbeanType + "pool name = " + dataSourceName);

    // Returns a one-element array holding 21 counters and a newline. Unlike
    // getJDBCConnectionAttribute, it leaves out the cache hit, miss, add, delete and size counts
    // and the state, and it neither names nor indexes the line. serversName, the pool Name and
    // dataSourceName are only logged, and any failed read propagates to the caller.
    String[] stringArray2 = new String[1];
    String serverName = serversName;

    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "Server Name = " + serverName);

    String inpName = (String) mbsc.getAttribute(appUnique, "Name");
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "appRT=" + appUnique + "Connection Pool name = " + inpName);

    stringArray2[0] = mbsc.getAttribute(appUnique, "ActiveConnectionsAverageCount") + separator
        + mbsc.getAttribute(appUnique, "ActiveConnectionsCurrentCount") + separator
        + mbsc.getAttribute(appUnique, "ActiveConnectionsHighCount") + separator
        + mbsc.getAttribute(appUnique, "ConnectionsTotalCount") + separator
        + mbsc.getAttribute(appUnique, "CurrCapacity") + separator
        + mbsc.getAttribute(appUnique, "CurrCapacityHighCount") + separator
        + mbsc.getAttribute(appUnique, "FailedReserveRequestCount") + separator
        + mbsc.getAttribute(appUnique, "FailuresToReconnectCount") + separator
        + mbsc.getAttribute(appUnique, "HighestNumAvailable") + separator
        + mbsc.getAttribute(appUnique, "HighestNumUnavailable") + separator
        + mbsc.getAttribute(appUnique, "LeakedConnectionCount") + separator
        + mbsc.getAttribute(appUnique, "NumAvailable") + separator
        + mbsc.getAttribute(appUnique, "NumUnavailable") + separator
        + mbsc.getAttribute(appUnique, "PrepStmtCacheAccessCount") + separator
        + mbsc.getAttribute(appUnique, "ReserveRequestCount") + separator
        + mbsc.getAttribute(appUnique, "WaitSecondsHighCount") + separator
        + mbsc.getAttribute(appUnique, "WaitingForConnectionCurrentCount") + separator
        + mbsc.getAttribute(appUnique, "WaitingForConnectionFailureTotal") + separator
        + mbsc.getAttribute(appUnique, "WaitingForConnectionTotal") + separator
        + mbsc.getAttribute(appUnique, "WaitingForConnectionSuccessTotal") + separator
        + mbsc.getAttribute(appUnique, "WaitingForConnectionHighCount") + "\n";

    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getJdbcRuntime1", "", "", "rt jdbc attribute values = " + stringArray2[0]);
    
    return stringArray2;
  }

  @SuppressWarnings( { "unchecked", "unchecked", "unchecked" })
  private boolean isPoolNameExitsInFetchedList(String inpName, String[] dsName) {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "isPoolNameExitsInFetchedList", "", "", "Method started");
    // Case-insensitive linear search; a null name or null entry never matches, and an exception
    // during the scan is logged and treated as not found.
    boolean returnType = false;
    
    try {
      for (int i = 0; i < dsName.length; i++) {
        if((inpName != null) && (dsName[i] != null) && inpName.equalsIgnoreCase(dsName[i])) {
          return true;
        }
      }
    } catch(Exception exp) {
        cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", exp);
    }
    return returnType;
  }
  
  private boolean isServerNameExistInExcludeServerList(String inpName, String[] excludeServer) {
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
    // Same lookup rule as the pool check, applied to the exclude list: case-insensitive, null
    // entries skipped, and false on any exception.
    boolean returnType = false;
    
    try {
      for (int i = 0; i < excludeServer.length; i++) {
        if((inpName != null) && (excludeServer[i] != null) && inpName.equalsIgnoreCase(excludeServer[i])) {
          return true;
        }
      }
    } catch(Exception exp) {
        cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", exp);
    }
    return returnType;
  }

}
