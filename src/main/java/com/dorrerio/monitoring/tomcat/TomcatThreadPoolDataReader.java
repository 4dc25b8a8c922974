/*
 * Finds every Tomcat ThreadPool MBean on the connected MBean server and stores one
 * TomcatThreadPoolModel per pool in the result map the caller supplies, keyed by a sanitized pool
 * name. For each pool, only the current and busy thread counts that the MBean lists among its
 * attributes are fetched; unlisted ones stay zero. JMX errors propagate to the caller, and entries
 * added before the error stay in the map.
 */
package com.dorrerio.monitoring.tomcat;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class TomcatThreadPoolDataReader implements MBeanDataReader {

	private final static String className = "TomcatThreadPoolDataReader";
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;
	private String vecPrefix; 
    private String strVectorSeparator;
    private CmonLog cmonLog = null;
	
	public TomcatThreadPoolDataReader( CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
		
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
		this.cmonLog = cmonLog;
	}
	
	public void getAndSetModelData() throws Exception {

		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");
		try {
			ObjectName poolName = new ObjectName("Catalina:type=ThreadPool,name=*");
			for (ObjectName objectName : mbServerConnection.queryNames(poolName, null)) {
				String name = objectName.getKeyProperty("name");
				String vectorName = name.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_").replaceAll("\"", "");
				 // Unlike the session reader, this adds the prefix after sanitizing, so the prefix
				 // keeps its own characters unchanged.
				 if( vecPrefix != null && !vecPrefix.equals("")  && !vecPrefix.equalsIgnoreCase("NOPREFIX")) 
    		 	  {
                 	  vectorName = vecPrefix + strVectorSeparator + vectorName;
    		 	  }
				TomcatThreadPoolModel threadPoolModel = new TomcatThreadPoolModel();
				MBeanInfo mIDefault = mbServerConnection.getMBeanInfo(objectName);
				MBeanAttributeInfo mAIDefault[] = mIDefault.getAttributes();
				for (int i = 0; i < mAIDefault.length; i++) {
					String attribute = mAIDefault[i].getName();
					if ("currentThreadCount".equals(attribute)) {
						// The int from Utils is widened to long to fit the model's field.
						long threadCount = Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName,"currentThreadCount"));
						threadPoolModel.setThreadCount(threadCount);
					}
					else if ("currentThreadsBusy".equals(attribute)) {
						long busyThreadCount = Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName,"currentThreadsBusy"));
						threadPoolModel.setBusyThreadCount(busyThreadCount);
					}
				}
				cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name = " + vectorName + " Corresponding stats is = " + threadPoolModel.toString());
				// A later pool producing the same key replaces the earlier entry.
				resultMap.put(vectorName, threadPoolModel);
			}
		}
		catch( Exception e ) {
			throw e;
		}
	}
}
