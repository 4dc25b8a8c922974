/*
 * Reads per-worker RequestProcessor statistics from the jboss.web domain. Each MBean whose type
 * key is RequestProcessor becomes one JbossRequestProcessorModel, stored in the caller's result
 * map. The map key combines the name and worker keys, is normalised, and can be prefixed.
 * getAndSetModelData does the query, filtering, key building and attribute reads in one pass,
 * issuing one getAttribute call per recognised attribute the MBean advertises. The logger,
 * connection and map are supplied at construction and shared with the caller.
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

public class JbossRequestProcessor implements MBeanDataReader
{

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private String vecPrefix;
  private static final String className = "JbossRequestProcessor";
  /**
   * Owned by the caller and filled in place; entries are added or replaced, never removed.
   */
  private HashMap<String, Model> resultMap = null;
  private String strVectorSeparator = "_";

  public JbossRequestProcessor(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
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

    // Matches every MBean in jboss.web; because the query passes no QueryExp, RequestProcessor
    // names are picked out in the loop.
    ObjectName objName = new ObjectName("jboss.web:*");

    Set names = null;
    names = mbServerConnection.queryNames(objName, null);
    // Only a completely empty domain raises the exception; when no name has type RequestProcessor,
    // the method returns with the map unchanged.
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
      // A name with no type key gives null and is skipped.
      if (strPropertyNameForType != null && strPropertyNameForType.equals("RequestProcessor"))
      {
        // The name and worker keys are joined with "_", so name "/rp" and worker "w 1" give "/rp_w
        // 1". The steps below strip the slash and replace the space, ending with "rp_w_1".
        String strName = objName.getKeyProperty("name");
        strName += "_" + objName.getKeyProperty("worker");
        // Only one leading "//" or "/" is removed; slashes inside the key are turned into
        // underscores next.
        if (strName.startsWith("//"))
        {
          strName = strName.substring(2);
        } else if (strName.startsWith("/"))
        {
          strName = strName.substring(1);
        }

        strName = strName.replaceAll("/", "_");
        strkey = strName.replaceAll(" ", "_");

        // A non-empty prefix such as "P" with separator "_" makes "P_rp_w_1"; a null or empty
        // prefix leaves the key as built.
        if (vecPrefix != null && !vecPrefix.equals(""))
        {
          strkey = vecPrefix + strVectorSeparator + strkey;
        }

        // One fresh model per MBean, put in the map only after the attribute loop; a key already
        // present is overwritten.
        JbossRequestProcessorModel model = new JbossRequestProcessorModel();

        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objName);
        MBeanAttributeInfo attrInfo[] = mbeanInfo.getAttributes();

        // Only attributes listed in the MBean's info are requested, so fields without a matching
        // attribute keep their model defaults. A failing getAttribute throws out of the method,
        // leaving models from earlier MBeans in the map.
        for (int i = 0; i < attrInfo.length; i++)
        {

          String attrName = attrInfo[i].getName();
          if (cmonLog.debugLevel > cmonLog.TRACE)
          {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          }
          // Of the thirteen recognised attributes, errorCount, stage, serverPort, requestCount and
          // contentLength are read as int, and the other eight as long.
          if ("requestProcessingTime".equals(attrName))
          {

            model.setRequestProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "requestProcessingTime")));
          } else if ("bytesSent".equals(attrName))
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
          } else if ("requestBytesReceived".equals(attrName))
          {

            model.setRequestBytesReceived(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "requestBytesReceived")));
          } else if ("stage".equals(attrName))
          {

            model.setStage(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "stage")));
          } else if ("lastRequestProcessingTime".equals(attrName))
          {

            model.setLastRequestProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "lastRequestProcessingTime")));
          } else if ("serverPort".equals(attrName))
          {
            model.setServerPort(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "serverPort")));
          } else if ("bytesReceived".equals(attrName))
          {
            model.setBytesReceived(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "bytesReceived")));
          } else if ("requestCount".equals(attrName))
          {
            model.setRequestCount(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "requestCount")));
          } else if ("requestBytesSent".equals(attrName))
          {
            model.setRequestBytesSent(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "requestBytesSent")));
          } else if ("contentLength".equals(attrName))
          {
            model.setContentLength(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "contentLength")));
          } else
          {
            // Unrecognised attributes are only logged and do not touch the model.
            if (cmonLog.debugLevel > cmonLog.TRACE)
            {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + attrName);
            }
          }
        }
        /*adding into model to result hashmap*/
        this.resultMap.put(strkey, model);
      }
    }
  }
}
