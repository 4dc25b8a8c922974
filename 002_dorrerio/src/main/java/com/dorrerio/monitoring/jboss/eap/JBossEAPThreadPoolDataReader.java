/*
 * Reads EJB3 thread pool statistics over JMX for each configured pool name and stores one
 * JBossEAPThreadPoolDataModel per matched MBean in a map the caller supplies. getAndSetModelData
 * follows the same steps as the session reader. It splits the names and queries
 * jboss.as:subsystem=ejb3,thread-pool=<name> for each. It then copies the recognised attributes
 * into a new model and puts it under a key built from the pool name. If no MBean is found for a
 * name, the call ends with an exception.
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

public class JBossEAPThreadPoolDataReader implements MBeanDataReader 
{
	private static final String className = "JBossEAPThreadPoolDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;
	private String vecPrefix;
	private String strVectorSeparator;
	/**
	 * Comma-separated pool names, used as given without trimming.
	 */
	private String threadPoolName;
	
	public JBossEAPThreadPoolDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String threadPoolName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
	{
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator =strVectorSeparator;
		this.threadPoolName = threadPoolName;
	}
	
	@Override
	public void getAndSetModelData() throws Exception
	{
		// The start message is logged only when debugLevel is above TRACE.
		if (cmonLog.debugLevel > CmonLog.TRACE)
		{
			if (cmonLog.debugLevel > CmonLog.TRACE)
				cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		}
		
		Set<ObjectName> mbeans = null;
		String threadPoolNames[] = threadPoolName.split(",");
		
		for ( int i = 0; i < threadPoolNames.length; i++) 
		{
			String contextQueryString = "jboss.as:subsystem=ejb3,thread-pool=" + threadPoolNames[i];
			mbeans = mbServerConnection.queryNames(new ObjectName(contextQueryString), null);
			
			// Throwing here skips the remaining names and leaves models already stored for earlier
			// pool names in resultMap.
			if (mbeans.size() == 0) 
				throw new Exception("No Mbean found for query: " + contextQueryString);
			
			for (ObjectName name : mbeans) 
			{
				// The thread-pool key from the ObjectName becomes the map key, not the configured
				// text; pool "default" with vecPrefix "host1" and separator "_" gives
				// "host1_default".
				String property = name.getKeyProperty("thread-pool");
				if (cmonLog.debugLevel > CmonLog.TRACE) 
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property :" +property);
				
				property = property.replaceAll("/", "_").replaceAll(" ", "_");
				if (vecPrefix != null && (!vecPrefix.equals("")))
					property = vecPrefix + strVectorSeparator + property;
				
				JBossEAPThreadPoolDataModel model = new JBossEAPThreadPoolDataModel();
				MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(name).getAttributes();

				for (int j = 0; j < attrInfo.length; j++) 
				{
					String attr = attrInfo[j].getName();
					// This check uses a different threshold from the other log calls: attribute
					// names are logged at INFO level or above, not only above TRACE.
					if (cmonLog.debugLevel >= CmonLog.INFO) 
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attr);

					// Attributes that match no branch are only logged; "completedTaskCount" is
					// passed to setComlpletedTaskCount.
					if ("activeCount".equals(attr)) 
						model.setActiveCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "activeCount")));
					else if ("currentThreadCount".equals(attr)) 
						model.setCurrentThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "currentThreadCount")));
					else if ("taskCount".equals(attr)) 
						model.setTaskCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "taskCount")));
					else if ("largestThreadCount".equals(attr)) 
						model.setLargestThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "largestThreadCount")));
					else if ("completedTaskCount".equals(attr)) 
						model.setComlpletedTaskCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "completedTaskCount")));
					else if ("maxThreads".equals(attr)) 
						model.setMaxThreads(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "maxThreads")));
					else if ("rejectedCount".equals(attr)) 
						model.setRejectedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "rejectedCount")));
					else if ("queueSize".equals(attr)) 
						model.setQueueSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "queueSize")));
					else 
					{
						if (cmonLog.debugLevel > CmonLog.TRACE) 
							cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attr);
					}
				}				

				// A second MBean that yields the same key would replace the earlier model.
				resultMap.put(property, model);
			}
	  }
  }
}
