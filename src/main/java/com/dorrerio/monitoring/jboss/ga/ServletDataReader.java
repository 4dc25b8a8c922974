package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * MBeanDataReader implementation to fetch Servlet related data
 *
 */
public class ServletDataReader implements MBeanDataReader {
	/** CmonLog class object used for logging the messages */
	private CmonLog cmonLog = null;
	
	/** MBeanServerConnection class, exposes the remote view of an MBeanServer */
	private MBeanServerConnection mbServerConnection = null;
	
	/**
	 * Prefix for vector names. Null, empty or "NOPREFIX" in any case means no prefix.
	 */
	private String vecPrefix;
	/**
	 * Name of the class
	 */
	private static final String className = "ServletDataReader";

	/** Collection of complete server indexations. */
	private HashMap<String, Model> resultMap = null;

	/**
	 * string by which the vector prefix and the vector name are separated,
	 * by default it's taken as '_'
	 */
	private String strVectorSeparator = "_";
	
	/**
	 * Parametrized Constructor, used for objects creation 
	 * @param cmonLog	Type of CmonLog, used for logging the messages
	 * @param mbServerConnection	Type of MBeanServerConnection, used for creating connections
	 * @param resultMap	Type of HashMap, have all the Models value
	 */
	public ServletDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection,	HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;

    	if(this.cmonLog.debugLevel >= CmonLog.INFO) this.cmonLog.debugLog(className, "ServletDataReader", "", "", "str vector separator " + this.strVectorSeparator);
	}
	
	/**
	 * This method queries to the servlet and fetch all required attributes
	 */
	public void getAndSetModelData() throws Exception {
    	if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

		ServletModel servletModel = null;
		ObjectName objServlet = null;
		String key_String = "j2eeType";
		String j2eeType = null;
		MBeanAttributeInfo[] attributeInfo;

		// This queries the whole jboss.web domain. Only names with j2eeType=Servlet are read and
		// the rest are skipped.
		Set objectNames = mbServerConnection.queryNames(new ObjectName("jboss.web:*"), null);

		//Found no Object that matches for the queried Object Name for Servlet Data, abort from here
		if (objectNames.size() == 0) {
			// An empty domain is reported to the caller as an error, not as an empty result.
			throw new Exception("No ObjectName found for query: jboss.web:*");
		}

		Iterator iterator = objectNames.iterator();
		while (iterator.hasNext()) {
			objServlet = (ObjectName) iterator.next();
			j2eeType = objServlet.getKeyProperty(key_String);
			if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+ objServlet + "property = " + j2eeType);

			// Many jboss.web names carry no j2eeType key, and getKeyProperty then returns null,
			// hence the null check.
			if ((j2eeType != null) && j2eeType.equals("Servlet")) {
			      // Example: WebModule "//localhost/app" and name "Faces Servlet" give
			      // "localhost_app_Faces_Servlet" after the steps below. With prefix "srv1" and
			      // separator "_" the key becomes "srv1_localhost_app_Faces_Servlet". This join
			      // always uses '_', whatever strVectorSeparator is.
			      String vectorName = objServlet.getKeyProperty("WebModule")+"_"+objServlet.getKeyProperty("name");
			      
			    //it will remove '//'
			      if(vectorName.startsWith("//"))
			        vectorName = vectorName.substring(2);

			      // replaceAll takes a regex, but '/' and ' ' have no special meaning in one.
			      vectorName = vectorName.replaceAll("/","_");
			      vectorName = vectorName.replaceAll(" ", "_");
			      
			      //add the vector prefix, unless it is empty or NOPREFIX
			      vectorName = this.vecPrefix == null || this.vecPrefix.equals("") || vecPrefix.equalsIgnoreCase("NOPREFIX") ? vectorName : this.vecPrefix + this.strVectorSeparator +vectorName;

			      if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector Name" + vectorName);
			      servletModel = new ServletModel();
			      attributeInfo  = this.mbServerConnection.getMBeanInfo(objServlet).getAttributes();										

			      // Attributes the MBean does not advertise keep the model's defaults.
			      for (int i = 0; i < attributeInfo.length; i++) {
			        String attrName = attributeInfo[i].getName();
			        if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
			        if ("classLoadTime".equals(attrName)) {
			          servletModel.setClassLoadTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objServlet,"classLoadTime")));
			        } else if ("errorCount".equals(attrName)) {
			          servletModel.setErrorCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objServlet,"errorCount")));
			        } else if ("loadTime".equals(attrName)) {
			          servletModel.setLoadTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objServlet,"loadTime")));
			        } else if ("minTime".equals(attrName)) {
                      // Long.MAX_VALUE is taken as "no minimum recorded yet" and reported as 0
                      // instead of a huge number.
                      long minTime = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objServlet,"minTime"));
                      if(minTime == Long.MAX_VALUE)
                        minTime = 0;
			          servletModel.setMinTime(minTime);
			        } else if ("maxTime".equals(attrName)) {
                      servletModel.setMaxTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objServlet,"maxTime")));
			        } else if ("processingTime".equals(attrName)) {
			          servletModel.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objServlet,"processingTime")));
			        } else if ("requestCount".equals(attrName)) {
			          servletModel.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objServlet,"requestCount")));
			        } else {
				        if(this.cmonLog.debugLevel > CmonLog.TRACE) this.cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attrName);
			        }
			       }
			      // Distinct servlets whose names map to the same key overwrite each other.
			      resultMap.put(vectorName, servletModel); // adding this model with 'WebModule_Name' of object
			     }
			  }
	    }
}
