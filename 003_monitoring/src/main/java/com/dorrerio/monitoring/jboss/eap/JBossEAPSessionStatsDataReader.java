/*
 * Reads web session statistics for each listed deployment over a JMX connection and stores one
 * session model per matched MBean in the caller's result map. Each comma-separated deployment is
 * looked up as the web subsystem MBean of that deployment. The key is the deployment name,
 * normalised and optionally prefixed, and eight named attributes are copied into the model as
 * ints. The constructor only keeps references, and getAndSetModelData adds to or overwrites
 * entries in the shared map without clearing it.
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

public class JBossEAPSessionStatsDataReader implements MBeanDataReader{
	
	private final static String className = "JBossEAPSessionStatsDataReader";

	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;	
	private HashMap<String, Model> resultMap = null;
	
	private String vecPrefix; //Prefix of the vector
	private String strVectorSeparator; //Vector spearator string
	private String appName; //Comma separated names of the applications whose session stats are read
	
	/**
	 * appName must be non-null before getAndSetModelData runs, since it is split without a check.
	 */
	public JBossEAPSessionStatsDataReader(CmonLog cmonLog, MBeanServerConnection server, String appName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
	  this.cmonLog = cmonLog;
	  mbServerConnection = server;
	  this.resultMap = resultMap;
	  
	  this.vecPrefix = vecPrefix;
	  this.strVectorSeparator = strVectorSeparator;
	  this.appName = appName;
	}	

  @Override
  public void getAndSetModelData() throws Exception
  {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    String key;
    // No trimming is done, so spaces around commas stay in the deployment name used in the query.
    String [] apps = appName.split(",");
    String attrName, objectName;
 
    for(int i=0; i< apps.length; i++)
    {              
      // No servlet key is added, so the name addresses the deployment's web subsystem MBean
      // itself. A wildcard in the deployment can match several MBeans.
      objectName = "jboss.as:deployment="+ apps[i] +",subsystem=web";

		 // An unmatched deployment yields an empty set and adds no entry. A malformed name throws
		 // and leaves the entries from earlier deployments in the map.
		 Set<ObjectName> names = mbServerConnection.queryNames(new ObjectName(objectName), null); 
      for (ObjectName name : names)
      {
        attrName = name.getKeyProperty("deployment");
        // The key is only the deployment, so two matches for the same deployment share one key and
        // the later model wins.
        key = attrName;
      
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+name+" Property: "+key);
        
        // Example: deployment "my app/v1.war" with prefix "P" and separator ">" becomes
        // "P>my_app_v1.war".
        key = key.replaceAll("/", "_").replaceAll(" ", "_");
        if(vecPrefix != null && !vecPrefix.equals(""))
          key = vecPrefix + strVectorSeparator + key;

        JBossEAPSessionStatsModel jbossEAPSessionModel = new JBossEAPSessionStatsModel();
        MBeanInfo infoServer = mbServerConnection.getMBeanInfo(name);
        MBeanAttributeInfo[] attrInfoArray = infoServer.getAttributes();
        // Only attributes the MBean lists are fetched, with one getAttribute call each. A listed
        // name the MBean lacks leaves that model field unset, and any other name is only logged at
        // debug level.
        for (int j = 0; j < attrInfoArray.length; j++) 
        {
          MBeanAttributeInfo ainfo = attrInfoArray[j];
          attrName = ainfo.getName();
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+attrName);
          if("expiredSessions".equals(attrName)){
            jbossEAPSessionModel.setExpiredSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"expiredSessions")));
          }
          else if("rejectedSessions".equals(attrName)){
            jbossEAPSessionModel.setRejectedSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"rejectedSessions")));
          }
          else if("maxActiveSessions".equals(attrName)){
            jbossEAPSessionModel.setMaxActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"maxActiveSessions")));
          }
		  else if("sessionMaxAliveTime".equals(attrName)){
			  jbossEAPSessionModel.setSessionMaxAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"sessionMaxAliveTime")));
          }
		  else if("sessionsCreated".equals(attrName)){
			  // The attribute "sessionsCreated" is stored through setSessionCreated, and
			  // "duplicatedSessionIds" further down goes through setDuplicateSessionIds.
			  jbossEAPSessionModel.setSessionCreated(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"sessionsCreated")));
          }
		  else if("sessionAvgAliveTime".equals(attrName)){
			  jbossEAPSessionModel.setSessionAvgAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"sessionAvgAliveTime")));
          }
		  else if("activeSessions".equals(attrName)){
			  jbossEAPSessionModel.setActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"activeSessions")));
          }
		  else if("duplicatedSessionIds".equals(attrName)){
			  jbossEAPSessionModel.setDuplicateSessionIds(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"duplicatedSessionIds")));
          }
				  
          else
          {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:"+attrName);
          }
        }
        // The model is stored even when no attribute matched, so every matched MBean gets an
        // entry.
        resultMap.put(key, jbossEAPSessionModel);
      }
    }             
}
}
