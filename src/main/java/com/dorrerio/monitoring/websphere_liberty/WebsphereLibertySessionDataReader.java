/*
 * Reads the session statistics of every WebSphere SessionStats MBean into a result map supplied by
 * the caller. For each MBean it derives a vector key from the name and type properties, adds the
 * optional prefix, and fills a WebsphereLibertySessionModel with the five counters the MBean
 * advertises. The caller's map receives one model per MBean, and an existing key is replaced on
 * every call to getAndSetModelData.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class WebsphereLibertySessionDataReader implements MBeanDataReader {

  private static final String className = "WebsphereLibertySessionDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  //this map contains result for each vector
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  /**
   * Default only; the constructor always overwrites it with the caller's separator.
   */
  private String strVectorSeparator = "_";

  /**
   * Keeps a reference to the caller's resultMap instead of creating one, so the caller reads the
   * filled map directly after getAndSetModelData.
   */
  public WebsphereLibertySessionDataReader(CmonLog cmonLog, MBeanServerConnection conn,
          HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = conn;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "ServletDataReader", "", "", "vector separator " + strVectorSeparator + ", Mbean server connection :" + mbServerConnection + ", vector prefix :" + vecPrefix);
  }

  @Override
  public void getAndSetModelData() throws Exception {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

    String resultKey = null;
    String attributeName = null;
    String type = null;

    // The wildcard matches every SessionStats MBean in the WebSphere domain; with none registered,
    // the map is left unchanged.
    for (ObjectName objName : mbServerConnection.queryNames(new ObjectName("WebSphere:type=SessionStats,name=*"), null)) {
      // For example, name "default_host/myapp" gives type "default_host/myapp_SessionStats".
      type = objName.getKeyProperty("name") + "_" + objName.getKeyProperty("type");
      // Removes one or two leading slashes so the key does not start with "_".
      if (type.startsWith("//")) {
        type = type.substring(2);
      } else if (type.startsWith("/")) {
        type = type.substring(1);
      }

      // Continuing the example, the key becomes "default_host_myapp_SessionStats", or
      // "P_default_host_myapp_SessionStats" with prefix "P" and separator "_".
      resultKey = type.replaceAll("/", "_").replaceAll(" ", "_");
      if ((vecPrefix != null) && !vecPrefix.equals("")) {
        resultKey = vecPrefix + strVectorSeparator + resultKey;
      }

      //get model object for this vector which later get add to result map for all vectors
      WebsphereLibertySessionModel modelObject = new WebsphereLibertySessionModel();
      //get attributes info for this type
      MBeanAttributeInfo[] attrList = mbServerConnection.getMBeanInfo(objName).getAttributes();
      // Only attributes the MBean lists are fetched, so a counter it does not expose stays 0 in
      // the model.
      for (int i = 0; i < attrList.length; i++) {
        attributeName = attrList[i].getName();
        if (cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attributeName);

        if ("ActiveCount".equals(attributeName)) {
          modelObject.setActiveSessionCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "ActiveCount")));
        } else if ("CreateCount".equals(attributeName)) {
          modelObject.setCreatedSessionCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CreateCount")));
        } else if ("LiveCount".equals(attributeName)) {
          modelObject.setLiveSessionCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "LiveCount")));
        } else if ("InvalidatedCountbyTimeout".equals(attributeName)) {
          modelObject.setTimeOutSessions(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "InvalidatedCountbyTimeout")));
        } else if ("InvalidatedCount".equals(attributeName)) {
          modelObject.setInvalidateSessions(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "InvalidatedCount")));
        } else {
          // Other attributes are logged only at debug level and otherwise ignored.
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attributeName);
        }
      }
      //adding model object of this vector in a result map
      resultMap.put(resultKey, modelObject);
    }

  }

}
