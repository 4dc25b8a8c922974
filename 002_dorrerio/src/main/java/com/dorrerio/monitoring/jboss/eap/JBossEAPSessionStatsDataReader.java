/*
 * Collects HTTP session statistics for one or more deployments over a JMX connection and stores
 * one JBossEAPSessionStatsModel per matched MBean in a map the caller supplies. getAndSetModelData
 * splits the configured deployment list and queries the web subsystem MBean for each deployment.
 * It copies the recognised attributes into a fresh model and files it under a key built from the
 * deployment name and an optional prefix. The map is the only output, so the caller reads it after
 * the call returns.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JBossEAPSessionStatsDataReader implements MBeanDataReader 
{
	
	private static final String className = "JBossEAPSessionStatsDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	/**
	 * Owned by the caller and filled in place; a later put with the same key replaces the earlier
	 * model.
	 */
	private HashMap<String, Model> resultMap = null;
	private String vecPrefix;
	private String strVectorSeparator;
	/**
	 * Comma-separated deployment names; pieces are not trimmed, so "a.war, b.war" queries a
	 * deployment named " b.war".
	 */
	private String appName;
	
	public JBossEAPSessionStatsDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String appName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
	{
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator =strVectorSeparator;
		this.appName = appName;
	}

	@Override
	public void getAndSetModelData() throws Exception 
	{
		if (cmonLog.debugLevel > CmonLog.TRACE) 
		{
		  cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		}
		
		Set<ObjectName> mbeans = null;
		// Each piece becomes its own query, so map entries are written in the order the names are
		// listed.
		String appNames[] = appName.split(",");
		
		for (int i = 0; i < appNames.length; i++) 
		{
			String contextQueryString = "jboss.as:deployment=" + appNames[i] + ",subsystem=web";
			mbeans = mbServerConnection.queryNames(new ObjectName(contextQueryString), null);

			// A deployment with no MBean stops the whole read: names after it are never queried,
			// while models already stored for earlier names stay in the map.
			if (mbeans.size() == 0) 
				throw new Exception("No ObjectName found for query: " + contextQueryString);
			
			for (ObjectName name : mbeans) 
			{
				String property = name.getKeyProperty("deployment");
				
				if (cmonLog.debugLevel > CmonLog.TRACE) 
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + " Property: " + property);
				
				// Underscores replace slashes and spaces, so "my app/v1" becomes "my_app_v1"; with
				// vecPrefix "srv" and separator ">" the key becomes "srv>my_app_v1".
				property = property.replaceAll("/", "_").replaceAll(" ", "_");
				
				if (vecPrefix != null && !vecPrefix.equals(""))
					property = vecPrefix + strVectorSeparator + property;
				
				JBossEAPSessionStatsModel model = new JBossEAPSessionStatsModel();
				// Only attributes the MBean actually advertises are read, so any attribute it
				// lacks keeps its default of 0 in the model.
				MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(name).getAttributes();
				
				for (int j = 0; j < attrInfo.length; j++) 
				{
					String attr = attrInfo[j].getName();
					
					if (cmonLog.debugLevel > CmonLog.TRACE) 
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attr);

					// Each match costs one more getAttribute call on the connection; note that the
					// attribute "sessionsCreated" feeds setSessionCreated.
					if ("expiredSessions".equals(attr)) 
						model.setExpiredSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "expiredSessions")));
					else if ("rejectedSessions".equals(attr)) 
						model.setRejectedSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "rejectedSessions")));
					else if ("maxActiveSessions".equals(attr))
						model.setMaxActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "maxActiveSessions")));
					else if ("sessionMaxAliveTime".equals(attr))
						model.setSessionMaxAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "sessionMaxAliveTime")));
					else if ("sessionsCreated".equals(attr)) 
						model.setSessionCreated(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "sessionsCreated")));
					else if ("sessionAvgAliveTime".equals(attr)) 
						model.setSessionAvgAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "sessionAvgAliveTime")));
					else if ("activeSessions".equals(attr)) 
						model.setActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "activeSessions")));
					else if ("duplicatedSessionIds".equals(attr))
						model.setDuplicateSessionIds(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name,"duplicatedSessionIds")));
					else 
					{
						if (cmonLog.debugLevel > CmonLog.TRACE) 
							cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attr);	
					}
				}
				
				// Stored once per MBean, only after all its attributes have been copied.
				resultMap.put(property, model);
			}
		}
	}
}
