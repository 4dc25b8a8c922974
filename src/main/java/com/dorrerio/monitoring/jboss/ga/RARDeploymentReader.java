package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * MBeanDataReader implementation to fetch resource adapter deployment related data
 *
 */
public class RARDeploymentReader implements MBeanDataReader{
	/** CmonLog class object used for logging the messages */
	private CmonLog cmonLog = null;
	
	/** MBeanServerConnection class, exposes the remote view of an MBeanServer */
	private MBeanServerConnection mbServerConnection = null;
	/**
	 * Prefix put in front of each vector name; null or empty means no prefix.
	 */
	private String vecPrefix;
	
	/**
	 * Name of the class
	 */
	private static final String className = "RARDeploymentReader";

	/** Collection of complete server indexations. */
	private HashMap<String, Model> resultMap = null;
	
	/**
	 * string by which the vector prefix and the vector name are separated,
	 * by default it's taken as '_'
	 */
	private String strVectorSeparator = "_";
	
	/**
	 *  Parametrized Constructor, used for objects creation 
	 * @param cmonLog	Type of CmonLog, used for logging the messages
	 * @param mbServerConnection	Type of MBeanServerConnection, used for creating connections
	 * @param resultMap	Type of HashMap, have all the Models value
	 * @param vecPrefix	Type of String, which contain string prefix of the vector
	 * @param strVectorSeparator	Type of String, which contain that String using which separate multiple vector
	 */
	public RARDeploymentReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator){
		// Results are written into the caller's resultMap rather than returned.
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
   	}

	/**
	 * This method query to the jboss resource adapter deployment and fetch all required attributes
	 */
	public void getAndSetModelData() throws Exception {
		if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

		RARDeploymentModel model = null;
		ObjectName objRARDeployment = null;
		String service_String;
		String service = "service";
		MBeanAttributeInfo[] attrInfo;
		
		// The trailing ",*" lets names with further key properties match, as long as service is
		// RARDeployment.
		Set objectNames = mbServerConnection.queryNames(new ObjectName("jboss.jca:service=RARDeployment,*"), null);
		
		// Found no object of resource adapter deployment, abort from here
		if (objectNames.size() == 0) {
			// An empty match set is reported to the caller as an error, not as an empty result.
			throw new Exception("No Object Name found for query: jboss.jca:service=RARDeployment,*");
		}
		Iterator iterator = objectNames.iterator();
		while (iterator.hasNext()) {
			objRARDeployment = (ObjectName) iterator.next();
			service_String = (String) objRARDeployment.getKeyProperty(service);
			if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + objRARDeployment+"Property :"+service_String);
			if ("RARDeployment".equals(service_String)) {
				  // Example: name "my ra/x.rar" with prefix "srv1" and separator "-" gives
				  // "srv1-my_ra_x.rar". Unlike ServletDataReader, "NOPREFIX" gets no special
				  // handling here.
				  String vectorName = objRARDeployment.getKeyProperty("name");
				  vectorName = vectorName.replaceAll("/","_");
				  vectorName = vectorName.replaceAll(" ", "_");
				  
				  //add the vector prefix, if any
				  vectorName = this.vecPrefix == null || this.vecPrefix.equals("") ? vectorName : this.vecPrefix + this.strVectorSeparator +vectorName;
				model = new RARDeploymentModel();
				MBeanInfo mBeanInfo = this.mbServerConnection.getMBeanInfo(objRARDeployment);
				attrInfo = mBeanInfo.getAttributes();
				// Only attributes the MBean advertises are read. Any of State, RAVersion or
				// Version it lacks stays at the model's default.
				for (int i = 0; i < attrInfo.length; i++) {
					String attributeName = attrInfo[i].getName();
					if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);
					
					if ("State".equals(attributeName)) {
						model.setState(Utils.getIntValueFromObject(this.mbServerConnection.getAttribute(objRARDeployment, "State")));
					} else if ("RAVersion".equals(attributeName)) {
						model.setRARVersion(Utils.getDoubleValueFromObject(this.mbServerConnection.getAttribute(objRARDeployment, "RAVersion")));
					} else if ("Version".equals(attributeName)) {
						model.setVersion(Utils.getDoubleValueFromObject(this.mbServerConnection.getAttribute(objRARDeployment, "Version")));
					} else {
						if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attributeName);
					}
				}
				// One model per adapter. Two adapters whose names map to the same vector name
				// overwrite each other.
				this.resultMap.put(vectorName, model);			
			}
		}			
	}
}
