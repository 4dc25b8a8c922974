/*
 * Builds one health line per server runtime MBean, reporting the worse of the server's and its
 * thread pool's WebLogic health state values plus one, keyed by an indexed vector name. Excluded
 * servers (ignoring case) are skipped, and so are servers whose ThreadPoolRuntime cannot be read
 * or is null; currentServers is not consulted. Vector indices live in the map set through
 * setVectorIndexHashMap, which must be called first. A name is registered before its data is
 * fetched, and it is withdrawn again if that fetch fails.
 */
package com.dorrerio.monitoring.weblogic;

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

import weblogic.health.HealthState;

public class weblogic_server_health_stats {
  private String className = "cm_weblogic_server_health_stats";
  private String separator = " ";
  private CmonLog cmonLog;
  private boolean useServerFlag = false;
  private HashMap<String, Integer> indexResultMap;
  
  
  public weblogic_server_health_stats(CmonLog logger) {
    cmonLog = logger;
  }
 
  public void setUseServerFlag(boolean useServer)
  {
    useServerFlag = useServer;
  }
 
  public void setVectorIndexHashMap (HashMap<String, Integer> indexResultMap)
  {
    this.indexResultMap=indexResultMap;
  }
  
  private boolean isServerNameExistInExcludeServerList(String fetchedServerName, String[] excludeServersList)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "" ,"Method started");
    boolean serverNameExist=false;
    try{
      for(int fetOft=0; fetOft<excludeServersList.length; fetOft++)
      {
        if((fetchedServerName != null)&&(excludeServersList[fetOft]!= null)&&(fetchedServerName.equalsIgnoreCase(excludeServersList[fetOft])))
          return true;
      }    
    }catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "isServerNameExistInExcludeServerList", "", "" ,"Exception in ", ex );
    }
    return serverNameExist;
  }
  
  /**
   * InstanceNotFoundException for one server is logged and that server is skipped. Other JMX
   * exceptions from Name or ListenAddress reach the caller and stop the loop.
   */
  public ArrayList<String> getServerHealthData(ObjectName[] arrObjNames, ArrayList<String> currentServers, MBeanServerConnection filterServerConn, String mbeanName, String[] excludedServers) throws AttributeNotFoundException, MBeanException, ReflectionException, IOException  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getServerHealthData","","" ,"Method called " + "Mbean type ="+ mbeanName);
    String vectorName = "";
    
    ArrayList<String> stringToBeReturned = new ArrayList<String>();
    if (cmonLog.debugLevel >= CmonLog.INFO) 
       cmonLog.debugLog(className, "getServerHealthData","","" ,"length = "+arrObjNames.length);
    for (int i=0; i<arrObjNames.length; i++) {
      try{//try
      String serverName = (String) filterServerConn.getAttribute(arrObjNames[i], "Name");
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getServerHealthData", "", "" ,"Server Name = "+serverName);
      //apply filter
      if(excludedServers != null)
        if((excludedServers.length > 0) && ((isServerNameExistInExcludeServerList(serverName, excludedServers))))
          continue;
  
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getServerHealthData", "", "" ,"Going to fetch data for Server "+ serverName);        
      }
      
      String localAdd = (String) filterServerConn.getAttribute(arrObjNames[i], "ListenAddress");
      
      if (localAdd != null) {
        int temp = localAdd.indexOf("/");
        if (temp > -1)
          localAdd = localAdd.substring(0, temp);
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getServerHealthData", "", "" ,"Listen Address is " + localAdd);
      }
      ObjectName oServerRuntimeName = arrObjNames[i];
      ObjectName oPoolRuntime=null;
      
        try
        {
          // Any failure reading ThreadPoolRuntime is logged and skips only this server, since no
          // health line can be built without the pool.
          oPoolRuntime =(ObjectName) filterServerConn.getAttribute(oServerRuntimeName, "ThreadPoolRuntime");
        }catch (Exception ex)
        {
            cmonLog.stackTraceLog(className, "getServerHealthData", "", "" ,"Caught Exception in getting Object: - ", ex);
          continue;
        }
        if(oPoolRuntime == null)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getServerHealthData", "", "" ,"Thread pool Runtime is not available on "+ serverName);
          continue;
        }
        vectorName = serverName;
      // The listen-address prefix is added whenever the address is known; useServerFlag is not
      // checked here.
      if (localAdd != null) vectorName = localAdd + cm_weblogic_monitor.strVectorSeparator + vectorName;
     
      
      String vecName="";
      // Slashes are replaced before the lookup, so the map key and the sent name are identical.
      vectorName=vectorName.replace("/", "-");
      if (!indexResultMap.containsKey(vectorName))
      {
        // New index = current map size. If the fetch then fails, removing the entry restores the
        // size, so the next new name reuses that index: with size 3 the name gets 3, is removed,
        // and the next name again gets 3.
        indexResultMap.put(vectorName, indexResultMap.size());
        vecName=indexResultMap.get(vectorName) + ":" + vectorName;
        vecName+="|";
      }
      else
      {
        vecName=indexResultMap.get(vectorName) + "|";
        
      }
      
        String dataForMinThreadConstraint = getHealthData(filterServerConn, oServerRuntimeName, oPoolRuntime);   // get data for any particular thread
        if (dataForMinThreadConstraint != null)
          stringToBeReturned.add(vecName + dataForMinThreadConstraint);
        else    
        {
          // A newly registered index is withdrawn so the name line is sent once data is available.
          if (vecName.indexOf(":") > -1) indexResultMap.remove(vectorName);
          if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getServerHealthData", "", "" ,"Data to send for vecName is   = " + vecName + " is = "+ dataForMinThreadConstraint);
        }
 
     }//try
      catch(InstanceNotFoundException ex){
        cmonLog.errorLog(className, "getServerHealthData", "", "" ,"Warning: Not able to get data form server instance, may be it is not running.");
        continue;
      }//catch
    }//for
    return stringToBeReturned;
  }
  
  /**
   * Returns max(server state, pool state) + 1 followed by a newline; states 0 and 2 give "3\n". A
   * failed read, a failed cast or a null state is logged and yields null.
   */
  private String getHealthData(MBeanServerConnection conn, ObjectName oServerRuntime, ObjectName oPoolRuntime)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getHealthData", "", "" ,"Method called to get data for ObjectName " + oPoolRuntime.toString());
    StringBuffer sb = new StringBuffer();
    HealthState oHealthStateServer;
    HealthState oHealthStateThreadPool;
    int iHealthStateServer, iHealthStateThreadPool;
    try
    {
       oHealthStateServer = (HealthState) conn.getAttribute(oServerRuntime, "HealthState");
       oHealthStateThreadPool = (HealthState) conn.getAttribute(oPoolRuntime, "HealthState");
      iHealthStateServer = oHealthStateServer.getState();
      iHealthStateThreadPool = oHealthStateThreadPool.getState();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getHealthData", "", "" ,"Health state of Server Runtime is - " + iHealthStateServer + " and Health state of Thread pool is - " + iHealthStateThreadPool);
      
      int maxHealthState;
      
      // On equal states either branch gives the same value; the thread pool branch is taken.
      if (iHealthStateThreadPool >= iHealthStateServer)
      {
        maxHealthState = iHealthStateThreadPool;
      }
      else
      {
        maxHealthState = iHealthStateServer;
      }
      sb.append(			  
      (maxHealthState + 1)
      );
      sb.append("\n");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getHealthData", "", "" ,"Exception in getting Thread Constraint Attribute  ", ex);
      return null;
    }
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getHealthData", "", "" ,"returning data =   "+ sb.toString());
    return (sb.toString());
  }

}
