/*
 * Reads connection-manager statistics from the first MBean that matches the jboss.jca
 * CachedConnectionManager pattern and stores them as one CachedConnectonManagerModel in the
 * caller's map. Only InUseConnections and State are read, and only when the MBean lists them among
 * its attributes.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class CachedConnectonManagerDataReader implements MBeanDataReader{

	private CmonLog cmonLog= null;
	private MBeanServerConnection mbServerConnection = null;
	private static final String className = "CachedConnectonManagerDataReader";
	private HashMap<String, Model> resultMap = null;
	
  
	public CachedConnectonManagerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> hm) {
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = hm;
	}
	
	@Override
	public void getAndSetModelData() throws Exception {
		
		if (cmonLog.debugLevel > cmonLog.TRACE) {
		      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		}
		
		// The pattern is queried first, and the first matching name is passed to getMBeanInfo and
		// getAttribute.
		ObjectName objName = new ObjectName("jboss.jca:service=CachedConnectionManager,*");
		// An empty query result makes next() throw NoSuchElementException, which propagates out of
		// this method; when several MBeans match, only the first one the set yields is used.
		objName = mbServerConnection.queryNames(objName, null).iterator().next();
		if (cmonLog.debugLevel > cmonLog.TRACE){
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object name :"+ objName);
		}
        
                CachedConnectonManagerModel cachedConnectonManagerModel = new CachedConnectonManagerModel();
		// Attributes the MBean does not list leave the matching model fields at zero.
		MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(objName).getAttributes();		
		 
		 for (int i = 0; i < attrInfo.length; i++) {		
		  String attrName = attrInfo[i].getName();
		  if (cmonLog.debugLevel > cmonLog.TRACE){
			  cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+ attrName);
		  }
		  
			if ("InUseConnections".equals(attrName)) {
				  cachedConnectonManagerModel.setInUseConnections(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "InUseConnections")));
			  }   
			  else if ("State".equals(attrName)) {
				cachedConnectonManagerModel.setState(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "State")));
			  }
			  else {
				  if (cmonLog.debugLevel > cmonLog.TRACE){
					  cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :"+ attrName );
				  }
			  }
		  
		 }
		 // Always stored under the fixed key Custom_Monitor, so each call replaces the previous
		 // entry instead of adding a new one.
		 resultMap.put("Custom_Monitor", cachedConnectonManagerModel);
	}
}
