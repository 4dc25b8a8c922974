/*
 * Reads Liberty thread pool statistics over a JMX connection and stores one model per pool in a
 * map supplied by the caller. getAndSetModelData queries every MBean matching
 * WebSphere:type=ThreadPoolStats and turns each pool's name key into a vector name. It reads only
 * the ActiveThreads and PoolSize attributes into a WebsphereLibertyThreadPoolModel and puts that
 * model into the map under the vector name. The connection, map, prefix and separator are fixed at
 * construction, and the shared map is added to on each call, never cleared.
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

public class WebsphereLibertyThreadPoolDataReader implements MBeanDataReader 
{
  private static final String className = "WebsphereLibertyThreadPoolDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private String strVectorSeparator = "_";

public WebsphereLibertyThreadPoolDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
 {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
 
  }
  @Override
  public void getAndSetModelData() throws Exception 
  {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

   // Pool name is used as vector name with "/" and " " replaced by "_"
    Set<ObjectName> objectNames = mbServerConnection.queryNames(new ObjectName("WebSphere:type=ThreadPoolStats,name=*"), null);
    for(ObjectName mbeanName : objectNames)
    {
      String strProperty = mbeanName.getKeyProperty("ThreadPoolStats");
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+mbeanName+"Property :"+ strProperty);
      
      String strPoolname = mbeanName.getKeyProperty("name");
      // Example: the name "/default Executor" becomes "default Executor" here and
      // "default_Executor" below; with vecPrefix "Srv1" and separator "_" the key is
      // "Srv1_default_Executor". The double slash is tested first, so "//x" loses both characters.
      if(strPoolname.startsWith("//"))
        strPoolname = strPoolname.substring(2);

      else if(strPoolname.startsWith("/"))
        strPoolname = strPoolname.substring(1);  //Remove leading "/"
        	
      // replaceAll takes a regex, but "/" and " " have no special meaning in one, so each is
      // replaced literally.
      strPoolname = strPoolname.replaceAll("/", "_");
      strPoolname = strPoolname.replaceAll(" ", "_"); // replacing " " with "_"
      
      // A null or empty prefix leaves the normalised pool name as the whole key.
      if((vecPrefix != null) && (!vecPrefix.equals("")))
        strPoolname = vecPrefix + strVectorSeparator + strPoolname;

      WebsphereLibertyThreadPoolModel websphereThreadPoolModelobj = new WebsphereLibertyThreadPoolModel();
      MBeanInfo Info = mbServerConnection.getMBeanInfo(mbeanName);
      MBeanAttributeInfo[] attributes = Info.getAttributes();
    
      // Only attributes that the MBean advertises are fetched, each with its own getAttribute
      // call, so a pool that lacks one leaves that value as the model's default.
      for(int i=0; i < attributes.length; i++)
      {
        String strAttribute = attributes[i].getName();
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+ strAttribute);
     
        if("ActiveThreads".equals(strAttribute))
        {
          websphereThreadPoolModelobj.setActiveThreads(Utils.getIntValueFromObject(mbServerConnection.getAttribute(mbeanName, "ActiveThreads")));
        }
        else if("PoolSize".equals(strAttribute))
        {
          websphereThreadPoolModelobj.setPoolSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(mbeanName, "PoolSize")));
        }
        else
        {
           cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :"+strAttribute);
        }
      }
      // HashMap.put replaces any earlier entry, so two pools that normalise to the same name keep
      // only the one read last.
      resultMap.put(strPoolname, websphereThreadPoolModelobj);
    }

  }

}
