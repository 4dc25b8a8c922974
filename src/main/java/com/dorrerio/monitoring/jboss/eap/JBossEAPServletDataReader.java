/*
 * Reads servlet statistics over JMX for every pairing of the comma-separated deployment names with
 * the comma-separated servlet names. For each pair it builds a jboss.as ObjectName and reads the
 * MBean's timing and request-count attributes into a new JBossEAPServletModel. Each model goes
 * into the caller's resultMap under a vector name built from the deployment, the servlet and an
 * optional prefix. The map is filled in place, so entries added before a failing query stay in it.
 */
package com.dorrerio.monitoring.jboss.eap;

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

public class JBossEAPServletDataReader implements MBeanDataReader {

  private static final String className = "JBossEAPServletDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Supplied by the caller and filled in place; it is not cleared here.
   */
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private String strVectorSeparator;
  private String appName;
  private String servletName;
  private String subsystem;
  
  public JBossEAPServletDataReader(CmonLog cmonLog,MBeanServerConnection mbServerConnection, String appName, String servletName , HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator , String subsystem) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    this.appName = appName;
    this.servletName = servletName;
    this.subsystem = subsystem;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    // Logs only when debugLevel is strictly above TRACE.
    if(cmonLog.debugLevel > cmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    
    // Names are split on commas without trimming, so "a, b" yields " b", with its leading space
    // carried into the query.
    String[] appNameArray = appName.split(",");
    String[] servletNameArray = servletName.split(",");

    
    for(int i=0; i< appNameArray.length; i++) {
      for(int j=0; j<servletNameArray.length; j++) {
      // With app "shop.war", subsystem "web" and servlet "Main", the query is
      // jboss.as:deployment=shop.war,subsystem=web,servlet=Main; without a wildcard it matches at
      // most that one name.
      String strQuery = "jboss.as:deployment=" + appNameArray[i] + ",subsystem=" + subsystem + ",servlet=" + servletNameArray[j];
      ObjectName query = new ObjectName(strQuery);
      
      Set set = null;
      set =  mbServerConnection.queryNames(query, null);

      // The first pair with no match aborts the whole read.
      if(set.size() == 0) {
        throw new Exception("No ObjectName found for query: " + strQuery);
      }
      for (Iterator objectNamesIt = set.iterator(); objectNamesIt.hasNext();) {
        ObjectName next = (ObjectName) objectNamesIt.next();

        String refName="";
        String refDeployment = next.getKeyProperty("deployment");
        String refServlet = next.getKeyProperty("servlet");

        // Example: deployment "shop.war", separator ">" and servlet "My Servlet" give
        // "shop.war>My_Servlet" after the replacements below, and prefix "jb" turns that into
        // "jb>shop.war>My_Servlet".
        refName = refDeployment + strVectorSeparator + refServlet;

        if(cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + next + " Property: " + refName);
        JBossEAPServletModel model = null;
        String vecname = refName.replaceAll("/", "_");
        vecname = vecname.replaceAll(" ", "_");

        if (vecPrefix != null && !vecPrefix.equals(""))
          vecname = vecPrefix + strVectorSeparator + vecname;

        // A fresh model is made for each ObjectName, so values never carry over between servlets.
        model = new JBossEAPServletModel();

        //get all the attribute we want to monitor
        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(next);
        MBeanAttributeInfo[] attrInfo = mbeanInfo.getAttributes();
        
        // Only attributes the MBean exposes are read, each fetched again by name; any other
        // attribute is logged and skipped.
        for(int k=0; k<attrInfo.length; k++) {
          String attributeName = attrInfo[k].getName();
          if(cmonLog.debugLevel > cmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);

          if("minTime".equals(attributeName)) {
            long minTime = Utils.getLongValueFromObject(mbServerConnection.getAttribute(next, "minTime"));
            // A minTime of Long.MAX_VALUE (no request served yet) is stored as 0.
            if(minTime == Long.MAX_VALUE)
          	  minTime = 0;
            model.setMinTime(minTime);
          } else if("loadTime".equals(attributeName))
            model.setLoadTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(next, "loadTime")));
          else if("processingTime".equals(attributeName))
            model.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(next, "processingTime")));
          else if("maxTime".equals(attributeName))
            model.setMaxTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(next, "maxTime")));
          else if("requestCount".equals(attributeName))
            model.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "requestCount")));
           else {
            if(cmonLog.debugLevel > cmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attributeName);
          }
        }

        // Pairs that map to the same vector name overwrite one another, and the last one read
        // wins.
        resultMap.put(vecname, model);
      }
      }
    }
  }
}
