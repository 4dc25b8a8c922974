/*
 * Turns WebLogic MinThreadsConstraint runtime MBeans into text lines, one per constraint on each
 * selected server, carrying request counts and wait times under an indexed vector name. A server
 * is skipped when it is in the exclusion list (ignoring case) or is missing from currentServers.
 * The map passed to setVectorIndexHashMap is shared across calls: the first time a vector name
 * appears it gets the next index and is sent as "index:name|data", and after that as "index|data"
 * only. setVectorIndexHashMap must be called before getMinThreadConstraintData, which dereferences
 * the map.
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

public class weblogic_minthread_constraint_stats {
  private String className = "cm_weblogic_minthread_constraint_stats";
  /**
   * Placed between the numeric fields of one data line, which is why spaces in constraint names
   * are replaced.
   */
  private String separator = " ";
  private CmonLog cmonLog;
  /**
   * When true and the listen address is known, each vector name is prefixed with that address.
   */
  private boolean useServerFlag = false;
  private HashMap<String, Integer> indexResultMap;
  
  
  public weblogic_minthread_constraint_stats(CmonLog logger) {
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
  
  /**
   * InstanceNotFoundException for one server is logged and that server is skipped. Other JMX
   * exceptions from reading Name, ListenAddress or MinThreadsConstraintRuntimes reach the caller
   * and end the whole scan.
   */
  public ArrayList<String> getMinThreadConstraintData(javax.management.ObjectName[] arObjNames, ArrayList<String> currentServers, javax.management.MBeanServerConnection filterServerConn, String mbeanName, String[] excludedServers, boolean extendedData) throws AttributeNotFoundException, MBeanException, javax.management.ReflectionException, IOException  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getMinThreadConstraintData","","" ,"Method called " + "Mbean type ="+ mbeanName);
    String vectorName = "";
    ArrayList<String> stringToBeReturned = new ArrayList<String>();
   // strPrefix stays empty, and "" differs from "NoPrefix", so vecStr always becomes just the
   // separator and every vector name starts with cm_weblogic_monitor.strVectorSeparator.
   String strPrefix="";
    for (int i=0; i<arObjNames.length; i++) {
      try{//try
      String serverName = (String) filterServerConn.getAttribute(arObjNames[i], "Name");
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Server Name = "+serverName);
      
      //apply filter
      if(excludedServers != null)
        if((excludedServers.length > 0) && ((isServerNameExistInExcludeServerList(serverName, excludedServers))))
          continue;
  
      // currentServers is matched exactly and case-sensitively, unlike the exclusion list.
      if(currentServers.indexOf(serverName) < 0) //if server in not running or excluded then continue
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Given Server : " + serverName + "not exist in existing server list.");
        continue;
      }
      else
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Going to fetch data for Server "+serverName);        
      }
      
      String localAdd = (String) filterServerConn.getAttribute(arObjNames[i], "ListenAddress");
      
      if (localAdd != null) {
        // Keeps only the part of the listen address before the first "/"; "hostA/x" becomes
        // "hostA".
        int temp = localAdd.indexOf("/");
        if (temp > -1)
          localAdd = localAdd.substring(0, temp);
        if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Listen Address is " + localAdd);
      }
      
      ObjectName[] minThreadConstraints = (ObjectName[]) filterServerConn.getAttribute(arObjNames[i], "MinThreadsConstraintRuntimes");
     
      // for each MinThreadConstraint Runtime / or we can say there thread constraint in server.
      for(int j=0; j<minThreadConstraints.length; j++)
      {
        String minThresholdName = (String) filterServerConn.getAttribute(minThreadConstraints[j], "Name");
        // Spaces in the constraint name become hyphens so the name holds no field separator.
        minThresholdName = minThresholdName.replace(" ", "-");
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Server Name = "+serverName + "Min Thread Constraint Name = "+minThresholdName);         
        
       String vecStr = "";      
        if(!strPrefix.equalsIgnoreCase("NoPrefix"))
        {
          vecStr = vecStr + strPrefix + cm_weblogic_monitor.strVectorSeparator;
        }
        if (serverName.equalsIgnoreCase("AdminServer"))
          vectorName = vecStr + serverName +  cm_weblogic_monitor.strVectorSeparator + minThresholdName;
        else
          vectorName = vecStr  + serverName + cm_weblogic_monitor.strVectorSeparator + minThresholdName;
        
        // With separator S, address hostA, server ms1 and constraint mtc the name becomes hostA S
        // S ms1 S mtc, the doubled S coming from the empty prefix.
        if (useServerFlag && localAdd != null) vectorName = localAdd + cm_weblogic_monitor.strVectorSeparator + vectorName;
        
        // A null result means an attribute read failed: no line is added for this constraint, and
        // it takes no index until a read succeeds.
        String dataForMinThreadConstraint = getDataForMinThreadConstraint(extendedData, filterServerConn, minThreadConstraints[j]);   // get data for any particular thread
        if (dataForMinThreadConstraint == null)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMinThreadConstraintData", "", "" ,"Data to send for vecName is   = " + vectorName + " is = "+ dataForMinThreadConstraint);
          continue;
        }

        String vecName="";
        if (!indexResultMap.containsKey(vectorName))
        {
          // The new index equals the map's current size: with two names already registered this
          // one gets 2 and is sent as "2:name|data". The "/" to "-" change applies only to the
          // sent name; the map key keeps the original text.
          indexResultMap.put(vectorName, indexResultMap.size());
          vecName=indexResultMap.get(vectorName) + ":" + vectorName;
          vecName=vecName.replace("/", "-");
          vecName+="|";
        }
        else
        {
          vecName=indexResultMap.get(vectorName) + "|";
          
        }
        stringToBeReturned.add(vecName + dataForMinThreadConstraint);
 
      }// dat for all server-thread for above server
     }//try
      catch(InstanceNotFoundException ex){
        cmonLog.errorLog(className, "getMinThreadConstraintData", "", "" ,"Warning: Not able to get data form server instance, may be it is not running.");
        continue;
      }//catch
    }//for
    return stringToBeReturned;
  }
  
  /**
   * Produces "Pending Executing CurrentWait MaxWait", plus " Completed OutOfOrderExecution
   * MustRun" when extendedData is true, ending in a newline. Any failed read or conversion is
   * logged and yields null, so no partial line is returned.
   */
  private String getDataForMinThreadConstraint(boolean extendedData, MBeanServerConnection conn, ObjectName minThreadConstraint)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getDataForMinThreadConstraint", "", "" ,"Method called to get data for thread Name " + minThreadConstraint.toString());
    StringBuffer sb = new StringBuffer();
    try
    {
      sb.append(Utils.getLongValueFromObject(conn.getAttribute(minThreadConstraint, "PendingRequests")) + separator + 
              Utils.getIntValueFromObject(conn.getAttribute(minThreadConstraint, "ExecutingRequests")) + separator +
              Utils.getIntValueFromObject(conn.getAttribute(minThreadConstraint, "CurrentWaitTime")) + separator +
              Utils.getLongValueFromObject(conn.getAttribute(minThreadConstraint, "MaxWaitTime")));
      if(extendedData == true)
        sb.append(separator +
              Utils.getLongValueFromObject(conn.getAttribute(minThreadConstraint, "CompletedRequests")) + separator +
              Utils.getLongValueFromObject(conn.getAttribute(minThreadConstraint, "OutOfOrderExecutionCount")) + separator +
              Utils.getLongValueFromObject(conn.getAttribute(minThreadConstraint, "MustRunCount")));
      sb.append("\n");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getDataForMinThreadConstraint", "", "" ,"Exception in getting Thread Constraint Attribute  ", ex);
      return null;
    }
    if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getDataForMinThreadConstraint", "", "" ,"returning data =   "+ sb.toString());
    return (sb.toString());
  }
  /**
   * Matches ignoring case and skips null names or entries. An exception is logged and the result
   * falls back to false, so the server is then treated as not excluded.
   */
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
      cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "" ,"Exception in ", ex );
    }
    return serverNameExist;
  }


}
