/*
 * Reads connection-pool statistics over a JMX connection and stores one
 * WebsphereLibertyJDBCPoolModel per pool in the result map it is given, keyed by a vector name
 * built from the pool's MBean name. getAndSetModelData is the only entry point.
 * WebsphereLibertyDataReader creates this reader for the JDBC type, passing its own resultMap
 * after clearing it, and later reads the models back out of that map to print results and vectors.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class WebsphereLibertyJDBCDataReader implements MBeanDataReader
{
  private static final String className = "WebsphereLibertyJDBCDataReader";
  
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * The caller owns this map and it is filled in place. This class never clears it, so entries
   * from earlier pools stay in it if a later pool throws.
   */
  private HashMap<String,Model> resultMap = null;
  private String vecPrefix;// server name, will be used in vector name as a prefix
  private String strVectorSeparator = "_";


  public WebsphereLibertyJDBCDataReader(CmonLog cmonLog,MBeanServerConnection mbServerConnection, HashMap<String,Model> resultMap, String vecPrefix, String strVectorSeparator)
  {
    this.cmonLog = cmonLog; 
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    
    if(cmonLog.debugLevel > cmonLog.TRACE ) cmonLog.debugLog(className, "ServletDataReader", "", "", "vector separator "+strVectorSeparator+", Mbean server connection :"+mbServerConnection+", vector prefix :"+vecPrefix);
  }
  
  @Override
  public void getAndSetModelData() throws Exception
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    WebsphereLibertyJDBCPoolModel model;
    // The name=* pattern matches every ConnectionPool MBean, and each name it returns carries a
    // name key, so getKeyProperty below returns a value.
    ObjectName searchQuery = new ObjectName("WebSphere:type=ConnectionPool,name=*");
    Set<ObjectName> queryNames = mbServerConnection.queryNames(searchQuery, null);
    
    for (ObjectName objectName : queryNames)
    {
      String vectorName = objectName.getKeyProperty("name");
      
      // Leading slashes are dropped, then slashes and spaces become underscores. For example
      // //jdbc/my DS becomes jdbc_my_DS, and with prefix srv and separator _ the key is
      // srv_jdbc_my_DS.
      if (vectorName.startsWith("//"))
        vectorName = vectorName.substring(2);
      else if (vectorName.startsWith("/"))
        vectorName = vectorName.substring(1);
      
      vectorName = vectorName.replaceAll("/", "_").replaceAll(" ", "_");

      // Unlike the servlet reader, this reader does not recognise a NOPREFIX value, and dots stay
      // in the name.
      if(vecPrefix != null && !vecPrefix.equals(""))
        vectorName = vecPrefix + strVectorSeparator + vectorName;

      model = new WebsphereLibertyJDBCPoolModel();
      
      MBeanInfo mbInfo = mbServerConnection.getMBeanInfo(objectName);
      MBeanAttributeInfo[] itemsAttributes = mbInfo.getAttributes();
      
      // Only attributes that the MBean advertises are fetched, each with its own getAttribute
      // call. Any counter that is absent keeps its 0 default in the model, and any JMX failure
      // propagates out of this method.
      for (int i = 0; i < itemsAttributes.length; i++)
      {
        String attributeName = itemsAttributes[i].getName();
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);
        if ("CreateCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "CreateCount");
          model.setCreateCount(Utils.getLongValueFromObject(attribute));
        }
        else if ("DestroyCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "DestroyCount");
          model.setDestroyCount(Utils.getLongValueFromObject(attribute));
        }
        else if ("ManagedConnectionCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "ManagedConnectionCount");
          model.setManagedConnectionCount(Utils.getLongValueFromObject(attribute));
        }
        else if ("WaitTime".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "WaitTime");
          model.setWaitTime(Utils.getDoubleValueFromObject(attribute));
        }
        else if ("ConnectionHandleCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "ConnectionHandleCount");
          model.setConnectionHandleCount(Utils.getLongValueFromObject(attribute));
        }
        else if ("FreeConnectionCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "FreeConnectionCount");
          model.setFreeConnectionCount(Utils.getLongValueFromObject(attribute));
        }
        else
        {
          if (cmonLog.debugLevel > cmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attributeName);
        }
      } // end of for
      // Two pools whose names normalise to the same key overwrite each other, and the last one in
      // the set's iteration order wins.
      resultMap.put(vectorName, model);
    }
  }
}
