/*
 * Finds every Tomcat session Manager MBean on the connected MBean server and records one
 * TomcatSessionManagerModel per web application context in the result map the caller supplies. For
 * each manager, the context key is trimmed and optionally prefixed to form the map key. The
 * MBean's attribute list is then scanned, and only the session create and expire rates it actually
 * lists are fetched. The caller owns the map; this reader only adds or replaces entries, and a JMX
 * failure propagates after the entries already stored.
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

public class TomcatSessionManagerDataReader implements MBeanDataReader{

	private final static String className = "TomcatSessionManagerDataReader";
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;
	private String vecPrefix; 
    private String strVectorSeparator;
    private CmonLog cmonLog = null;
	
	public TomcatSessionManagerDataReader( CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
		
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
	}
	
	public void getAndSetModelData() throws Exception {

		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");
		try {
			ObjectName managerName = new ObjectName("Catalina:type=Manager,context=*,host=*");
			for (ObjectName manager : mbServerConnection.queryNames(managerName, null)) {
				String context = manager.getKeyProperty("context");
				// Strips one leading slash, then one leading dot, but only when the name is longer
				// than one character, so the root context "/" stays "/" while "/examples" becomes
				// "examples".
				if (context.length() > 1) {
					if (context.startsWith("/"))
						context = context.substring(1);
					if (context.startsWith("."))
						context = context.substring(1);
				}
				
					// An empty prefix or NOPREFIX in any case leaves the name as it is; otherwise
					// prefix "app" with separator ">" turns "examples" into "app>examples".
					if( vecPrefix != null && !vecPrefix.equals("")  && !vecPrefix.equalsIgnoreCase("NOPREFIX")) 
					{
						context = vecPrefix + strVectorSeparator + context;
					}
				// Spaces are replaced after prefixing, so spaces inside the prefix also become
				// underscores.
				String vectorName = context.replaceAll(" ", "_");
				TomcatSessionManagerModel sessionManagerModel = new TomcatSessionManagerModel();
				MBeanInfo mIDefault = mbServerConnection.getMBeanInfo(manager);
				MBeanAttributeInfo mAIDefault[] = mIDefault.getAttributes();
				// An attribute the MBean does not list is never queried, and its rate stays at the
				// int default of zero.
				for (int a = 0; a < mAIDefault.length; a++) {
					String attribute = mAIDefault[a].getName();
					if ("sessionCreateRate".equals(attribute)) {
						int createRate = Utils.getIntValueFromObject(mbServerConnection.getAttribute(manager,
								 "sessionCreateRate"));
						 sessionManagerModel.setSessionCreationRate(createRate);
					}
					else if ("sessionExpireRate".equals(attribute)) {
						int expiryRate = Utils.getIntValueFromObject(mbServerConnection.getAttribute(manager,
								 "sessionExpireRate"));
						sessionManagerModel.setExpiredSessionRate(expiryRate);
					}
				}
				cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name = " + vectorName + " Corresponding stats is = " + sessionManagerModel.toString());
				// A later manager yielding the same key, such as the same context on another host,
				// replaces the earlier entry.
				resultMap.put(vectorName, sessionManagerModel);
			}
		}
		catch( Exception e ) {
			throw e;
		}
	}
}
