/*
 * Reads Hadoop ResourceManager queue metrics over a JMX connection into the caller's result map,
 * one ResourceManagerQueueModel per queue MBean. Each call to getAndSetModelData clears the map
 * and queries every MBean matching the QueueMetrics pattern. It derives a vector name from the
 * last key of each object name and copies ten known integer attributes into that queue's model.
 * The caller owns the map and reads it after the call. A failure is logged and rethrown, and the
 * map may be left partly filled.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class ResourceManagerQueueDataReader implements MBeanDataReader 
{
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private final String className = "ResourceManagerQueueDataReader";
  private Map<String, Model> resultMap = null;
  /**
   * The constructor always overwrites this default, even when it is passed null.
   */
  private String strVectorSeparator = "_";
  private String vecPrefix;
   
  public ResourceManagerQueueDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, Map<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
  {
      this.cmonLog = cmonLog;
      this.mbServerConnection = mbServerConnection;
      this.resultMap = resultMap;
      this.vecPrefix = vecPrefix;
      this.strVectorSeparator = strVectorSeparator;

  }

  public void getAndSetModelData() throws Exception 
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)  
      cmonLog.debugLog(className, "getAndSetMbeanData", "", "", "Method Started");
    
    
    // Clearing first means queues that have disappeared drop out of the map, and every model in it
    // is built during this call.
    resultMap.clear();
    try 
    {
      // The trailing "*" makes this a pattern, so it matches every bean with these two keys plus
      // any extra keys, such as per-queue levels.
      ObjectName objName = new ObjectName("Hadoop:service=ResourceManager,name=QueueMetrics,*");
      Set<ObjectName> list = mbServerConnection.queryNames(objName, null);

      // An empty match is an error. It is caught by the handler below and rethrown with the
      // generic message.
      if(list.size() == 0)
      {
        throw new Exception("No object name found for query - Hadoop:service=ResourceManager,name=QueueMetrics,*");
      }
      String propertyName;
      String propertyValue;

      
      
      
      String vectorName = null;
      for (ObjectName name : list) 
      {
        String property;
        
        property = name.getKeyProperty("name");
        if(cmonLog.debugLevel >= cmonLog.ERROR)  
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "property = " + property);


        if(property != null)
        {
          ResourceManagerQueueModel resManagerQMod = new ResourceManagerQueueModel();
          // The last key of the object name identifies the queue
          String ObjectName=name.toString();
          // Takes the key of the last key=value pair in the name string. For
          // "Hadoop:service=ResourceManager,name=QueueMetrics,q0=root,q1=default" the text after
          // the last comma is "q1=default", so propertyName is "q1".
          propertyName = ObjectName.substring(ObjectName.lastIndexOf(",")+1, ObjectName.lastIndexOf("="));
          // replaceAll takes regular expressions, and both patterns here are literal characters.
          // For example, "my queue/x" becomes "my_queue_x".
          propertyValue = name.getKeyProperty(propertyName).replaceAll("/", "_").replaceAll(" ", "_");
          // A null or empty prefix means no prefix. Unlike the ZooKeeper reader, "NOPREFIX" is not
          // special here. With prefix "rm", separator "_", key "q1" and value "default", the name
          // is "rm_q1_default".
          if((vecPrefix != null) && !vecPrefix.equals(""))
            vectorName = vecPrefix + strVectorSeparator + propertyName + "_" + propertyValue;
          else
           vectorName = propertyName + "_" + propertyValue;
          
          if(cmonLog.debugLevel >= cmonLog.WARN) 
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name " + vectorName);  
               

          // Each bean costs one metadata call plus one getAttribute call per matched attribute,
          // each a separate request on the connection.
          MBeanInfo info = mbServerConnection.getMBeanInfo(name);
          MBeanAttributeInfo[] attributes = info.getAttributes();

          for (int i=0;i< attributes.length; i++) 
          {
            String attrName = attributes[i].getName();
           

            if(cmonLog.debugLevel >= cmonLog.INFO)  
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute name = " + attrName);
            // Attributes not listed below are ignored. Listed ones that the bean lacks stay at the
            // model's default of zero.
            if (attrName.equals("AllocatedMB")) 
            {
              // Utils converts whatever object the attribute returns into an int.
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AllocatedMB"));
              resManagerQMod.setAllocatedMB(attrValue);
            }
            else if (attrName.equals("AvailableMB")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AvailableMB"));
              resManagerQMod.setAvailableMB(attrValue);
            }
            else if (attrName.equals("PendingMB")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "PendingMB"));
              resManagerQMod.setPendingMB(attrValue);
            }
            else if (attrName.equals("ReservedMB")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "ReservedMB"));
              resManagerQMod.setReservedMB(attrValue);
            }
            else if (attrName.equals("ActiveApplications")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "ActiveApplications"));
              resManagerQMod.setActiveApplications(attrValue);
            }
            else if (attrName.equals("AppsRunning")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AppsRunning"));
              resManagerQMod.setAppsRunning(attrValue);
            }
            else if (attrName.equals("AppsPending")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AppsPending"));
              resManagerQMod.setAppsPending(attrValue);
            }
            else if (attrName.equals("AppsCompleted")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AppsCompleted"));
              resManagerQMod.setAppsCompleted(attrValue);
            }
            else if (attrName.equals("AppsKilled")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AppsKilled"));
              resManagerQMod.setAppsKilled(attrValue);
            }
            else if (attrName.equals("AppsFailed")) 
            {
              int attrValue = Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AppsFailed"));
              resManagerQMod.setAppsFailed(attrValue);
            }
          }

          // Keyed by vector name, so two beans whose last key is the same pair, such as q2=default
          // under two parents, produce one entry and the later bean replaces the earlier.
          resultMap.put(vectorName, resManagerQMod);    
        }
      }

    } 
    catch (Exception e) 
    {
      // The original stack trace is written only to this log. The rethrown exception carries e's
      // text in its message but not e as its cause.
      cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Got exception while fetching data from mbean", e);
      throw new Exception("Got exception while fetching data from mbean" + e);
    }
  }
}
