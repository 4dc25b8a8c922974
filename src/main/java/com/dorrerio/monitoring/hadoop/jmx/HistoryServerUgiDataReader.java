/*
 * Reads the UgiMetrics MBean of the JobHistoryServer over a JMX connection into one
 * HistoryServerUgiModel. getAndSetModelData queries that single MBean and copies each recognised
 * login and group-lookup attribute into the model. It then stores the model in the caller's result
 * map under the fixed key Custom_Monitor. The logger, connection and map come from the constructor
 * and are shared with the caller. Nothing is carried from one call to the next.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class HistoryServerUgiDataReader  implements HadoopMBeanDataReader{

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "HistoryServerUgiDataReader";
  private HashMap<String, Model> resultMap = null;
  private String strVectorSeparator = "_";
  private String vecPrefix;

  /**
   * Stores the caller's logger, connection and map by reference. cmonLog is used at once, so it
   * must not be null.
   */
  public HistoryServerUgiDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection,HashMap<String, Model> resultMap, String strVectorSeparator)
  {
  this.cmonLog = cmonLog;
  this.mbServerConnection = mbServerConnection;
  this.resultMap = resultMap;
  this.strVectorSeparator = strVectorSeparator;
  this.vecPrefix = vecPrefix;


  cmonLog.debugLog(className, "HistoryServerUgiDataReader", "", "", "str vector separator " + strVectorSeparator);

  }

  /**
   * Empty: each sample is built from current attribute values only, so the previous map is never
   * read.
   */
  @Override
  public void setPreviousResultMap(HashMap<String, Model> prevMap) 
  {

  }

  @Override
  public void getAndSetModelData() throws Exception 
  {
   
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

    // The name has no wildcard, so the returned set holds either that one MBean or nothing. When
    // the set is empty, resultMap is left untouched.
    Set objectNames = mbServerConnection.queryNames(new ObjectName("Hadoop:service=JobHistoryServer,name=UgiMetrics"), null);

    Iterator it = objectNames.iterator();
    while(it.hasNext()) {
    ObjectName oName = (ObjectName) it.next();
    String propName = oName.getKeyProperty("name");
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + oName + "property = " + propName);

    // Case-insensitive check on the name key. With the exact query above, it matches whenever an
    // MBean was returned.
    if(propName.equalsIgnoreCase("UgiMetrics")) {
    HistoryServerUgiModel model = new HistoryServerUgiModel();
    MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(oName).getAttributes();
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute info " + attrInfo);
    for(int i = 0 ; i < attrInfo.length ; i++) 
    {

    String attr = attrInfo[i].getName();
    // The six recognised attributes are fetched by name, one call each, and converted with
    // Utils.getDoubleValueFromObject. An exception on any fetch ends the call before the model is
    // stored.
    if("LoginSuccessNumOps".equals(attr))
    model.setLoginSuccess(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LoginSuccessNumOps")));
    else if("LoginSuccessAvgTime".equals(attr))
    model.setLoginSuccessAverageTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LoginSuccessAvgTime")));
    else if("LoginFailureNumOps".equals(attr))
    model.setLoginFailure(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LoginFailureNumOps")));
    else if("LoginFailureAvgTime".equals(attr))
    model.setLoginFailureAverageTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LoginFailureAvgTime")));
    else if("GetGroupsNumOps".equals(attr))
    model.setGroupsResolution(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GetGroupsNumOps")));
    else if("GetGroupsAvgTime".equals(attr))
    model.setGroupsAverageTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GetGroupsAvgTime")));
    else {
    
    // Other attributes are only logged. A model field whose attribute the MBean lacks keeps
    // whatever value the model starts with.
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attr);
    }
  }
  // Uses a fixed key, unlike the RPC reader's per-MBean keys. Each call therefore replaces the
  // previous model, and any other entry under Custom_Monitor in the same map is overwritten.
  resultMap.put("Custom_Monitor",model);
  }
}
  }

}
