/*
 * Reads servlet statistics over a JMX connection for every pair of configured deployment and
 * servlet names, storing one JBossEAPServletModel per matched MBean in the caller's resultMap.
 * Both names come from comma-separated strings, and each pair becomes a jboss.as web-subsystem
 * ObjectName query. The attributes each matching MBean advertises decide which fields are fetched.
 * The map key joins deployment and servlet with the vector separator and replaces slashes and
 * spaces with underscores; the optional prefix is added after that.
 */
package com.dorrerio.monitoring.jboss.eap;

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

public class JBossEAPServletDataReader implements MBeanDataReader
{
  private static final String className = "JBossEAPServletDataReader";

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Owned by the caller and filled in place. Entries are added or overwritten here, never removed.
   */
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private String strVectorSeparator;
  private String appName;
  private String servletName;

  public JBossEAPServletDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String appName, String servletName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    this.appName = appName;
    this.servletName = servletName;
  }

  @Override
  public void getAndSetModelData() throws Exception
  {
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

    // Splitting on commas gives every combination: "a.war,b.war" with "S1,S2" issues four queries.
    // Nothing is trimmed, so a space after a comma stays part of the name.
    String myAppName[] = appName.split(",");
    String myServletName[] = servletName.split(",");
     
   //for multiple application and servlet 
   for(int a=0; a<myAppName.length; a++)
   {
     for(int s=0; s<myServletName.length; s++)
     {
     
      String objName = "jboss.as:deployment="+myAppName[a]+",subsystem=web,servlet="+myServletName[s];
      ObjectName beanQuery = new ObjectName(objName);
      Set<ObjectName> set = mbServerConnection.queryNames(beanQuery, null);
      // A pair with no match aborts the whole call with an exception. Models already put into
      // resultMap for earlier pairs stay there.
      if(set.size()==0)
        throw new Exception("No ObjectName found for query: "+objName);

      // queryNames can return several names when the built name is a pattern, so each match is
      // handled.
      for(ObjectName name : set)
      {
        String objInstanceName = "";
        String appname =  name.getKeyProperty("deployment");
        objInstanceName = appname + strVectorSeparator + name.getKeyProperty("servlet");

        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+name+" Property: "+objInstanceName);

        // Replacement runs after the separator is joined, so a slash or space inside
        // strVectorSeparator is replaced too, while the prefix added afterwards is not. Example:
        // deployment "my app.war", separator ">", servlet "a/b" and prefix "P" give
        // "P>my_app.war>a_b".
        objInstanceName = objInstanceName.replaceAll("/", "_");
        objInstanceName = objInstanceName.replaceAll(" ", "_");

        // Update resultant objInstanceName with vector prefix
        if(vecPrefix != null && !vecPrefix.equals(""))
          objInstanceName = vecPrefix + strVectorSeparator + objInstanceName;

        JBossEAPServletModel jbossEAPServletModel = new JBossEAPServletModel();
        MBeanInfo beanInfo = mbServerConnection.getMBeanInfo(name);
        MBeanAttributeInfo[] attributesinfo = beanInfo.getAttributes();
        // Only attributes the MBean advertises are read. Any of the five that is absent keeps the
        // model default of 0.
        for(int i =0; i<attributesinfo.length;i++)
        {
          String attribute = attributesinfo[i].getName();
          if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+attribute);

          if("minTime".equals(attribute))
          {
            long minTime = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "minTime"));
            // Long.MAX_VALUE means no value recorded yet
            if(minTime == Long.MAX_VALUE)
              minTime = 0;
            jbossEAPServletModel.setMinTime(minTime);
          }
          else if("loadTime".equals(attribute))
            jbossEAPServletModel.setLoadTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "loadTime")));
          else if("processingTime".equals(attribute))
            jbossEAPServletModel.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "processingTime")));
          else if("maxTime".equals(attribute))
            jbossEAPServletModel.setMaxTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "maxTime")));
          else if("requestCount".equals(attribute))
            jbossEAPServletModel.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "requestCount")));
          else
          { 
            if(cmonLog.debugLevel > CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:"+attribute);
          }
        }

        // Two matches that yield the same key after replacement overwrite each other, and the
        // later one wins.
        resultMap.put(objInstanceName, jbossEAPServletModel);
     
      }
    }
  }

  }
}
