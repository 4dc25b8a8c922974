/*
 * Reads session statistics over JMX for each comma-separated deployment name and stores one
 * JBossEAPSessionStatsModel per match in the caller's resultMap. Each name becomes a jboss.as
 * ObjectName with the given subsystem. The MBean's session counters and alive times are read as
 * ints, and the model is keyed by the deployment name with an optional prefix. Entries are added
 * in place, so a failing name leaves the earlier ones in the map.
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

public class JBossEAPSessionStatsDataReader implements MBeanDataReader {

  private static final String className = "JBossEAPSessionStatsDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Caller-supplied map, filled in place and never cleared here.
   */
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private String strVectorSeparator;
  private String appName;
  private String subsystem;

  public JBossEAPSessionStatsDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String appName, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator , String subsystem) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    this.appName = appName;
    this.subsystem = subsystem;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    // Debug output appears only above TRACE level.
    if(cmonLog.debugLevel > cmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    
    // Split on commas without trimming, so spaces after commas stay in the queried names.
    String[] appNameArray = appName.split(",");


    for(int i=0; i< appNameArray.length; i++) {
      // Deployment "shop.war" and subsystem "web" give jboss.as:deployment=shop.war,subsystem=web,
      // an exact name that matches at most one MBean unless it holds a wildcard.
      String strQuery = "jboss.as:deployment=" + appNameArray[i] + ",subsystem=" + subsystem;
      ObjectName query = new ObjectName(strQuery);

      Set set = null;
      set =  mbServerConnection.queryNames(query, null);

      // A deployment with no matching MBean stops the loop with an exception.
      if(set.size() == 0) {
        throw new Exception("No ObjectName found for query: " + strQuery);
      }
      for (Iterator objectNamesIt = set.iterator(); objectNamesIt.hasNext();) {
        ObjectName next = (ObjectName) objectNamesIt.next();

        String refDeployment = next.getKeyProperty("deployment");

        if(cmonLog.debugLevel > cmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + next + " Property: " + refDeployment);
        JBossEAPSessionStatsModel model = null;
        // Only the deployment names the key: "my app.war" becomes "my_app.war", or "jb>my_app.war"
        // with prefix "jb" and separator ">".
        String vecname = refDeployment.replaceAll("/", "_");
        vecname = vecname.replaceAll(" ", "_");

        if (vecPrefix != null && !vecPrefix.equals(""))
          vecname = vecPrefix + strVectorSeparator + vecname;

        // A new model is made for each MBean, so counters never carry across deployments.
        model = new JBossEAPSessionStatsModel();

        //get all the attribute we want to monitor
        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(next);
        MBeanAttributeInfo[] attrInfo = mbeanInfo.getAttributes();

        // Only attributes present on the MBean are read, each fetched again by name; unknown ones
        // are logged at debug level and skipped.
        for(int k=0; k<attrInfo.length; k++) {
          String attributeName = attrInfo[k].getName();
          if(cmonLog.debugLevel > cmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);

          // Every attribute here, the alive times included, is converted through
          // getIntValueFromObject.
          if("expiredSessions".equals(attributeName))
            model.setExpiredSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "expiredSessions"))); 
          else if("rejectedSessions".equals(attributeName)) 
            model.setRejectedSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "rejectedSessions")));
          else if("maxActiveSessions".equals(attributeName))
            model.setMaxActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "maxActiveSessions")));
          else if("sessionMaxAliveTime".equals(attributeName))
            model.setSessionMaxAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "sessionMaxAliveTime")));
          else if("sessionsCreated".equals(attributeName))
            model.setSessionCreated(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "sessionsCreated")));
          else if("sessionAvgAliveTime".equals(attributeName))
            model.setSessionAvgAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "sessionAvgAliveTime")));
          else if("activeSessions".equals(attributeName))
            model.setActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "activeSessions")));
          else if("duplicatedSessionIds".equals(attributeName))
            model.setDuplicateSessionIds(Utils.getIntValueFromObject(mbServerConnection.getAttribute(next, "duplicatedSessionIds")));
          else {
            if(cmonLog.debugLevel > cmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attributeName);
          }
        }

        // Deployments that yield the same key overwrite earlier entries.
        resultMap.put(vecname, model);
      }
    }
  }
}
