/*
 * Reads servlet statistics over a JMX connection for every pairing of a listed deployment and a
 * listed servlet, builds one servlet model per matched MBean and stores it in the shared result
 * map under a vector key. The constructor only stores its arguments, and getAndSetModelData does
 * all the querying. Each call adds or overwrites entries in the caller's map and never clears it.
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

public class JBossEAPServletDataReader implements MBeanDataReader {
	private final static String className = "JBossEAPServletDataReader";

	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	/**
	 * Owned by the caller and filled in place; a key already present is replaced, not merged.
	 */
	private HashMap<String, Model> resultMap = null;
	
	private String vecPrefix; //Prefix of the vector
	private String strVectorSeparator; //Vector spearator string
	private String appName; //Comma separated names of the applications whose servlet stats are read
	private String servletName; //Comma separated names of the servlets whose stats are read

	
	public JBossEAPServletDataReader(CmonLog cmonLog, MBeanServerConnection server, String appName, String servletName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
	  this.cmonLog = cmonLog;
	  mbServerConnection = server;
	  this.resultMap = resultMap;
	  
	  this.vecPrefix = vecPrefix;
	  this.strVectorSeparator = strVectorSeparator;
	  this.appName = appName;
	  this.servletName = servletName;
	}
	
  @Override
  public void getAndSetModelData() throws Exception
  {    
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    String key;
    // Both lists are split on bare commas with no trimming, so "a.war, b.war" queries a deployment
    // named " b.war" with the leading space.
    String [] apps = appName.split(",");
    String [] servletArr = servletName.split(",");
    String attrName, objectName;

    for(int i=0; i< apps.length; i++)
    {
      for(int j=0; j<servletArr.length; j++)
      {                  
        // A wildcard in either list makes this a pattern, so one pair can match several MBeans. A
        // malformed name throws out of the method after entries from earlier pairs are already
        // stored.
        objectName = "jboss.as:deployment="+ apps[i] +",subsystem=web,servlet="+servletArr[j];
        // An unmatched pair yields an empty set and adds nothing to the map.
        Set<ObjectName> names = mbServerConnection.queryNames(new ObjectName(objectName), null); 
        for (ObjectName name : names)
        {
          key = "";
          String deploymentKey = name.getKeyProperty("deployment");
          attrName = name.getKeyProperty("servlet");
          // The key is built from the matched name, not the configured text, so pairs that use
          // wildcards still get a distinct key per MBean.
          key = deploymentKey + strVectorSeparator + attrName;
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+name+" Property: "+key);
          
          // Example: deployment "shop.war", servlet "Faces Servlet", separator ">" and prefix "P"
          // give "P>shop.war>Faces_Servlet". The prefix is joined after the replacement, so any
          // slashes or spaces in it are kept.
          key = key.replaceAll("/", "_").replaceAll(" ", "_");
          if(vecPrefix != null && !vecPrefix.equals(""))
            key = vecPrefix + strVectorSeparator + key;

          JBossEAPServletModel jbossEAPServletModel = new JBossEAPServletModel();
          MBeanInfo infoServer = mbServerConnection.getMBeanInfo(name);
          MBeanAttributeInfo[] attrInfoArray = infoServer.getAttributes();
          // Only attributes the MBean reports are read, each with its own getAttribute call. A
          // listed attribute that the MBean lacks leaves that model field unset.
          for (int k = 0; k < attrInfoArray.length; k++) 
          {
            MBeanAttributeInfo ainfo = attrInfoArray[k];
            attrName = ainfo.getName();
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+attrName);
            if("minTime".equals(attrName)){
              jbossEAPServletModel.setMinTime((Utils.getLongValueFromObject(mbServerConnection.getAttribute(name,"minTime"))));
            }
            else if("loadTime".equals(attrName)){
              jbossEAPServletModel.setLoadTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name,"loadTime")));
            }
            else if("processingTime".equals(attrName)){
              jbossEAPServletModel.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name,"processingTime")));
            }
            else if("maxTime".equals(attrName)){
              long maxTime = Utils.getLongValueFromObject(mbServerConnection.getAttribute(name,"maxTime"));
              // A maximum of Long.MAX_VALUE is stored as 0.
              if(maxTime == Long.MAX_VALUE)
                  maxTime =0;
              jbossEAPServletModel.setMaxTime(maxTime);
            }
            else if("requestCount".equals(attrName)){
              jbossEAPServletModel.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"requestCount")));
            }
            else 
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:"+attrName);
          }
          // If the same pair is matched twice, for example through duplicate list entries, the
          // later model replaces the earlier one.
          resultMap.put(key, jbossEAPServletModel);
        }
      }
    }
  }
}
