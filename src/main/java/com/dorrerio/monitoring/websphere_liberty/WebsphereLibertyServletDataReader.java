/*
 * Reads per-servlet statistics over a JMX connection and stores one WebsphereLibertyServletModel
 * per servlet in the caller's result map, keyed by a vector name derived from the servlet MBean's
 * name. WebsphereLibertyDataReader creates this reader for the Servlet type, passing its already
 * cleared map, and then calls getAndSetModelData once.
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

public class WebsphereLibertyServletDataReader implements MBeanDataReader
{
  /**
   * The log tag differs from the class name, so this reader's log entries appear under
   * ServletDataReader.
   */
  private static final String className = "ServletDataReader";
  
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private HashMap<String,Model> resultMap = null;
  private String vecPrefix;// server name, will be used in vector name as a prefix
  private String strVectorSeparator = "_";


  public WebsphereLibertyServletDataReader(CmonLog cmonLog,MBeanServerConnection mbServerConnection, HashMap<String,Model> resultMap, String vecPrefix, String strVectorSeparator)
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
    WebsphereLibertyServletModel servletModel;
     //WebSphere:type=ServletStats,name=GreetingServlet
    ObjectName searchQuery = new ObjectName("WebSphere:type=ServletStats,name=*");
    // An empty set leaves the map untouched. Each matched servlet adds or replaces one entry.
    Set<ObjectName> queryNames = mbServerConnection.queryNames(searchQuery, null);
    
    for (ObjectName objectName : queryNames)
    {
      String vectorName = objectName.getKeyProperty("name");
      
      // Only a leading double slash is removed here, and a single leading slash becomes an
      // underscore. Dots are replaced as well, so //com.app.Greet becomes com_app_Greet, or
      // srv_com_app_Greet with prefix srv and separator _.
      if (vectorName.startsWith("//"))
        vectorName = vectorName.substring(2);
      
      vectorName = vectorName.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");
      // An empty prefix, or the value NOPREFIX in any letter case, leaves the name without a
      // prefix.
      if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
        vectorName = vecPrefix + strVectorSeparator + vectorName;
      
      if (cmonLog.debugLevel > cmonLog.TRACE)
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector Name" + vectorName);

      servletModel = new WebsphereLibertyServletModel();
      
      MBeanInfo mbInfo = mbServerConnection.getMBeanInfo(objectName);
      MBeanAttributeInfo[] itemsAttributes = mbInfo.getAttributes();
      
      // Only RequestCount and ResponseTime are read. Other attributes are logged and skipped, and
      // an attribute the MBean lacks is never set on the model.
      for (int i = 0; i < itemsAttributes.length; i++)
      {
        String attributeName = itemsAttributes[i].getName();
        
        if (cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);
        if ("RequestCount".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "RequestCount");
          servletModel.setRequestCount(Utils.getIntValueFromObject(attribute));
        }
        else if ("ResponseTime".equals(attributeName))
        {
          Object attribute = mbServerConnection.getAttribute(objectName, "ResponseTime");
          // The value is divided by 1000.0 before it is stored, so 2500 becomes 2.5.
          servletModel.setResponseTime(Utils.getDoubleValueFromObject(attribute)/1000.0);
        }
        else
        {
          if (cmonLog.debugLevel > cmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attributeName);
        }
      } // end of for
      
      // Names that normalise alike, such as a.b and a b, share one key, and the last one read
      // wins.
      resultMap.put(vectorName, servletModel);
    }
  }
}
