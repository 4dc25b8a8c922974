/*
 * Reads GlobalRequestProcessor statistics over an MBean server connection and stores one
 * JbossGlobalRequestProcessorModel per matching MBean in a result map supplied by the caller.
 * getAndSetModelData queries every name in the jboss.web domain and keeps those whose type key is
 * GlobalRequestProcessor. It turns each kept name key into a map key, then fills the model from
 * the attributes that MBean advertises. The logger, connection and map come in through the
 * constructor and are shared with the caller; the reader only adds or replaces map entries.
 */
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

public class JbossGlobalRequestProcessor implements MBeanDataReader
{

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private String vecPrefix;
  private static final String className = "JbossGlobalRequestProcessor";
  /**
   * Owned by the caller and filled in place; entries are put here and never removed.
   */
  private HashMap<String, Model> resultMap = null;
  /**
   * Joins vecPrefix to the MBean-derived name; the constructor always replaces this default with
   * its argument.
   */
  private String strVectorSeparator = "_";

  public JbossGlobalRequestProcessor(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
  }

  @Override
  public void getAndSetModelData() throws Exception
  {
    String strkey = null;
    if (cmonLog.debugLevel > cmonLog.TRACE)
    {
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    }

    // Wildcard pattern for every MBean in the jboss.web domain; the query passes no QueryExp, so
    // filtering by type happens per name below.
    ObjectName objName = new ObjectName("jboss.web:*");

    Set names = null;
    names = mbServerConnection.queryNames(objName, null);
    // An empty domain is reported to the caller as an error, but a domain with names and none of
    // type GlobalRequestProcessor returns normally and adds nothing.
    if (names.size() == 0)
    {
      throw new Exception("No ObjectName found for query: " + objName);
    }
    Iterator it = names.iterator();
    while (it.hasNext())
    {
      objName = (ObjectName) it.next();
      String strPropertyNameForType = objName.getKeyProperty("type");
      if (cmonLog.debugLevel > cmonLog.TRACE)
      {
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + objName + "Property :" + strPropertyNameForType);
      }
      // A name without a type key yields null and is skipped.
      if (strPropertyNameForType != null && strPropertyNameForType.equals("GlobalRequestProcessor"))
      {
        String strName = objName.getKeyProperty("name");

        // Only one leading group is dropped, "//" or a single "/"; for example, name "//host/app
        // x" becomes "host/app x", and the two replacements below turn it into "host_app_x".
        if (strName.startsWith("//"))
        {
          strName = strName.substring(2);
        } else if (strName.startsWith("/"))
        {
          strName = strName.substring(1);
        }

        strName = strName.replaceAll("/", "_");
        strkey = strName.replaceAll(" ", "_");

        // With prefix "P" and separator "_" the key "host_app_x" becomes "P_host_app_x"; a null or
        // empty prefix leaves it unchanged.
        if (vecPrefix != null && !vecPrefix.equals(""))
        {
          strkey = vecPrefix + strVectorSeparator + strkey;
        }

        // A fresh model for each MBean; it goes into the map only after the attribute loop, and an
        // entry already under the same key is replaced.
        JbossGlobalRequestProcessorModel model = new JbossGlobalRequestProcessorModel();

        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objName);
        MBeanAttributeInfo attrInfo[] = mbeanInfo.getAttributes();

        // Only attributes listed in the MBean's info are fetched, each by its own getAttribute
        // call, so a field whose attribute is absent stays 0. A failing call throws out of the
        // method, and models put for earlier MBeans remain in the map.
        for (int i = 0; i < attrInfo.length; i++)
        {
          String attrName = attrInfo[i].getName();
          if (cmonLog.debugLevel > cmonLog.TRACE)
          {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          }

          if ("bytesSent".equals(attrName))
          {

            model.setBytesSent(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "bytesSent")));
          } else if ("processingTime".equals(attrName))
          {

            model.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "processingTime")));
          } else if ("errorCount".equals(attrName))
          {

            model.setErrorCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "errorCount")));
          } else if ("maxTime".equals(attrName))
          {

            model.setMaxTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "maxTime")));
          } else if ("bytesReceived".equals(attrName))
          {

            model.setBytesReceived(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "bytesReceived")));
          } else if ("requestCount".equals(attrName))
          {

            model.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "requestCount")));
          } else
          {
            if (cmonLog.debugLevel > cmonLog.TRACE)
            {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attrName);
            }
          }
        }
        /* adding into model to result hashmap*/
        this.resultMap.put(strkey, model);
      }
    }
  }
}
