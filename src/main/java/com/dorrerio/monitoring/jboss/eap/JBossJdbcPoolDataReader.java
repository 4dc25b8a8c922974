/*
 * Collects connection-pool statistics for every JBoss datasource over a JMX connection and stores
 * one model per datasource in a map shared with the caller. A single wildcard ObjectName query
 * finds each datasource's pool-statistics MBean. For each match, the attributes it advertises are
 * checked against a fixed list and fetched one by one into a fresh JBossJdbcPoolModel. Time-like
 * attributes are read as long and counts as int. Each model is keyed by the datasource name, made
 * vector-safe and optionally prefixed.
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

public class JBossJdbcPoolDataReader implements MBeanDataReader {

  private final static String className = "JBossJdbcPoolDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private String vecPrefix;
  private String strVectorSeparator;
  /**
   * Map owned by the caller: entries are added or replaced by key, never cleared here.
   */
  private HashMap<String, Model> resultMap = null;

  public JBossJdbcPoolDataReader(CmonLog cmonLogFile, MBeanServerConnection mbsc, HashMap<String, Model> result, String vecPrefix1, String str) {
    cmonLog = cmonLogFile;
    mbServerConnection = mbsc;
    resultMap = result;
    vecPrefix = vecPrefix1;
    strVectorSeparator = str;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    // The value wildcard matches every datasource, and statistics=pool restricts the match to its
    // pool-statistics MBean.
    String objNamePattern = "jboss.as:subsystem=datasources,data-source=*,statistics=pool";
    ObjectName name = null;
    Set queryMBeans = null;

    name = new ObjectName(objNamePattern);
    // No datasources means an empty set and leaves the map unchanged.
    queryMBeans = mbServerConnection.queryNames(name, null);
    Iterator it = queryMBeans.iterator();

    while (it != null && it.hasNext()) {
      // Read the instanceName from ObjectName, which is used in vector name
      name = (ObjectName) it.next();
      // Present on every match, because the query pattern requires the data-source key.
      String instanceName = name.getKeyProperty("data-source");
      
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property: " + instanceName);
      // Replaces "/" and spaces with "_", e.g. "Pool A/x" becomes "Pool_A_x". Two datasources
      // whose names differ only in those characters get the same key, and the later one overwrites
      // the earlier.
      String instanceNameHierarchy = instanceName.replaceAll("/", "_").replaceAll(" ", "_");
      // With a non-empty prefix the key becomes prefix + separator + name, so several servers can
      // share one result map without clashing.
      if (vecPrefix != null && !vecPrefix.equals("")) {
        instanceNameHierarchy = vecPrefix + strVectorSeparator + instanceNameHierarchy;
      }
      JBossJdbcPoolModel modelObject = new JBossJdbcPoolModel();
      // Retrieve the attributeValues by making query-call on ObjectName
      MBeanInfo mbInfo = mbServerConnection.getMBeanInfo(name);
      MBeanAttributeInfo[] mBeanAttrInfo = mbInfo.getAttributes();
      // Iterating the advertised attributes avoids getAttribute failures for statistics this
      // server does not expose. Those missing ones keep the model's default value.
      for (int attrCount = 0; attrCount < mBeanAttrInfo.length; attrCount++) {
        String attrName = mBeanAttrInfo[attrCount].getName();
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
        // Blocking, wait and creation times are converted with getLongValueFromObject, while
        // counts below use getIntValueFromObject.
        if ("AverageBlockingTime".equals(attrName)) {
          modelObject.setAverageBlockingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "AverageBlockingTime")));
        } else if ("MaxWaitTime".equals(attrName)) {
          modelObject.setMaxWaitTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "MaxWaitTime")));
        } else if ("ActiveCount".equals(attrName)) {
          modelObject.setActiveCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "ActiveCount")));
        } else if ("CreatedCount".equals(attrName)) {
          modelObject.setCreatedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "CreatedCount")));
        } else if ("MaxCreationTime".equals(attrName)) {
          modelObject.setMaxCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "MaxCreationTime")));
        } else if ("MaxWaitCount".equals(attrName)) {
          modelObject.setMaxWaitCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MaxWaitCount")));
        } else if ("TotalCreationTime".equals(attrName)) {
          modelObject.setTotalCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "TotalCreationTime")));
        } else if ("AvailableCount".equals(attrName)) {
          modelObject.setAvailableCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "AvailableCount")));
        } else if ("MaxUsedCount".equals(attrName)) {
          modelObject.setMaxUsedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "MaxUsedCount")));
        } else if ("TimedOut".equals(attrName)) {
          modelObject.setTimedOut(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "TimedOut")));
        } else if ("TotalBlockingTime".equals(attrName)) {
          modelObject.setTotalBlockingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "TotalBlockingTime")));
        } else if ("AverageCreationTime".equals(attrName)) {
          modelObject.setAverageCreationTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "AverageCreationTime")));
        } else if ("InUseCount".equals(attrName)) {
          modelObject.setInUseCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "InUseCount")));
        } else if ("DestroyedCount".equals(attrName)) {
          modelObject.setDestroyedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "DestroyedCount")));
        } else {
          // Attributes outside the list are logged and skipped, not treated as errors.
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attrName);
        }
      }
      // Reached only if every getAttribute call for this datasource succeeded; an exception stops
      // the loop, and entries already put stay in the map.
      resultMap.put(instanceNameHierarchy, modelObject);
    }
  }
}
