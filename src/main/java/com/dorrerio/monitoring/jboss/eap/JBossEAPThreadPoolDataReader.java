/*
 * Reads EJB3 thread-pool statistics from a JBoss server over a JMX connection and stores one model
 * per pool in a map shared with the caller. The configured pool names are comma-separated. Each
 * becomes an ObjectName query, and each MBean it matches is examined through its MBeanInfo. Only
 * attributes the MBean advertises and that are in a fixed list are fetched. The map key is the
 * pool name with "/" and spaces made into "_", with the vector prefix and separator in front when
 * a prefix is set.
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

public class JBossEAPThreadPoolDataReader implements MBeanDataReader {

  private final static String className = "JBossEAPThreadPoolDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Map owned by the caller: entries are added or overwritten by key, never removed here.
   */
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private String strVectorSeparator;
  private String threadPoolName;

  public JBossEAPThreadPoolDataReader(CmonLog cmonLogFile, MBeanServerConnection mbsc, String thrdPoolName, HashMap<String, Model> result, String vecPrefix1, String str) {
    cmonLog = cmonLogFile;
    mbServerConnection = mbsc;
    resultMap = result;
    vecPrefix = vecPrefix1;
    strVectorSeparator = str;
    threadPoolName = thrdPoolName;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    // Split on commas with no trimming, so a space after a comma stays part of the next pool name.
    String thrPoolNames[] = threadPoolName.split(",");

    for (int i = 0; i < thrPoolNames.length; i++) {

      // A pool name that is a JMX pattern such as "*" matches every pool, and a malformed name
      // makes the ObjectName constructor throw, which ends the whole method.
      String objNamePattern = "jboss.as:subsystem=ejb3,thread-pool=" + thrPoolNames[i];
      ObjectName name = null;
      Set queryMBeans = null;

      name = new ObjectName(objNamePattern);
      // With a null query expression, every MBean matching the name is returned; no match adds
      // nothing for that pool.
      queryMBeans = mbServerConnection.queryNames(name, null);
      Iterator it = queryMBeans.iterator();

      while (it != null && it.hasNext()) {
        // Read the instanceName from ObjectName, which is used in vector name
        name = (ObjectName) it.next();
        String instanceName = name.getKeyProperty("thread-pool");

        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property :" + instanceName);
        // Makes the name usable as a vector name, e.g. "my pool/a" becomes "my_pool_a".
        String instanceNameHierarchy = instanceName.replaceAll("/", "_").replaceAll(" ", "_");
        // With prefix "srv1" and separator ">", pool "default" is keyed "srv1>default"; an empty
        // or null prefix leaves the bare name.
        if (vecPrefix != null && !vecPrefix.equals("")) {
          instanceNameHierarchy = vecPrefix + strVectorSeparator + instanceNameHierarchy;
        }
        JBossEAPThreadPoolDataModel modelObject = new JBossEAPThreadPoolDataModel();
        // Retrieve the attributeValues by making query-call on ObjectName
        MBeanInfo mbInfo = mbServerConnection.getMBeanInfo(name);
        MBeanAttributeInfo[] mBeanAttrInfo = mbInfo.getAttributes();
        // Each known attribute costs its own getAttribute round trip. Attributes the MBean does
        // not advertise leave the model's default value, and unknown ones are only logged.
        for (int attrCount = 0; attrCount < mBeanAttrInfo.length; attrCount++) {
          String attrName = mBeanAttrInfo[attrCount].getName();
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          if ("activeCount".equals(attrName)) {
            modelObject.setActiveCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "activeCount")));
          } else if ("currentThreadCount".equals(attrName)) {
            modelObject.setCurrentThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "currentThreadCount")));
          } else if ("taskCount".equals(attrName)) {
            modelObject.setTaskCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "taskCount")));
          } else if ("largestThreadCount".equals(attrName)) {
            modelObject.setLargestThreadCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "largestThreadCount")));
          } else if ("completedTaskCount".equals(attrName)) {
            modelObject.setComlpletedTaskCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "completedTaskCount")));
          } else if ("maxThreads".equals(attrName)) {
            modelObject.setMaxThreads(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "maxThreads")));
          } else if ("rejectedCount".equals(attrName)) {
            modelObject.setRejectedCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "rejectedCount")));
          } else if ("queueSize".equals(attrName)) {
            modelObject.setQueueSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(name, "queueSize")));
          } else {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attrName);
          }
        }
        // Stored only after every attribute is read; an exception from any JMX call propagates,
        // skipping the remaining pools while keeping entries already put.
        resultMap.put(instanceNameHierarchy, modelObject);
      }
    }
  }
}
