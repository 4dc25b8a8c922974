/*
 * Collects session-manager statistics from the jboss.web domain. Every MBean there whose type key
 * is Manager becomes one JbossManagerModel, stored in the caller's result map under a key built
 * from the MBean's path key. getAndSetModelData runs the query and builds the key. It then reads
 * each advertised attribute it recognises with its own getAttribute call and finally puts the
 * filled model. The logger, connection and map are supplied at construction and shared with the
 * caller.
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

public class JbossManagerDataReader implements MBeanDataReader
{

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private String vecPrefix;
  private static final String className = "JbossManagerDataReader";
  /**
   * Owned by the caller and filled in place; entries are added or replaced but never removed.
   */
  private HashMap<String, Model> resultMap = null;
  private String strVectorSeparator = "_";

  public JbossManagerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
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

    // Wildcard pattern for every MBean in the jboss.web domain; the Manager type is picked out per
    // name below because the query passes no QueryExp.
    ObjectName objName = new ObjectName("jboss.web:*");

    Set names = null;

    names = mbServerConnection.queryNames(objName, null);
    // Only a completely empty domain is an error; names that are all of other types return
    // normally with nothing added.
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

      // With the literal first, a name without a type key (null) simply fails the test.
      if ("Manager".equals(strPropertyNameForType))
      {
        // The key starts from the path key with "_Manager" appended, so path "/shop" gives
        // "/shop_Manager".
        String strName = objName.getKeyProperty("path");
        strName += "_" + objName.getKeyProperty("type");
        // Strips "//" or one "/"; inner slashes and spaces then become underscores, so path "/a/b
        // c" ends as "a_b_c_Manager".
        if (strName.startsWith("//"))
        {
          strName = strName.substring(2);
        } else if (strName.startsWith("/"))
        {
          strName = strName.substring(1);
        }

        strName = strName.replaceAll("/", "_");
        strkey = strName.replaceAll(" ", "_");

        // A non-empty prefix is joined with strVectorSeparator, e.g. "P" and "_" give
        // "P_a_b_c_Manager"; otherwise the key stays as built.
        if (vecPrefix != null && !vecPrefix.equals(""))
        {
          strkey = vecPrefix + strVectorSeparator + strkey;
        }

        // New model for each MBean, put in the map only after every attribute is read; an existing
        // entry under the same key is replaced.
        JbossManagerModel model = new JbossManagerModel();

        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objName);
        MBeanAttributeInfo attrInfo[] = mbeanInfo.getAttributes();

        // Only attributes the MBean advertises are requested, so model fields with no matching
        // attribute keep 0. Any getAttribute failure throws out of the method, and models already
        // put stay in the map.
        for (int i = 0; i < attrInfo.length; i++)
        {
          String attrName = attrInfo[i].getName();
          // Attribute names are logged at INFO and above here, while the other messages in this
          // method need a level above TRACE.
          if (cmonLog.debugLevel >= cmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          }

          if ("sessionMaxAliveTime".equals(attrName))
          {

            model.setSessionMaxAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "sessionMaxAliveTime")));
          } else if ("duplicates".equals(attrName))
          {

            model.setDuplicates(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "duplicates")));
          } else if ("maxInactiveInterval".equals(attrName))
          {

            // The MBean attribute maxInactiveInterval feeds setMaxInActiveInterval, whose name
            // differs only in letter case.
            model.setMaxInActiveInterval(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "maxInactiveInterval")));
          } else if ("activeSessions".equals(attrName))
          {

            model.setActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "activeSessions")));
          } else if ("sessionCounter".equals(attrName))
          {

            model.setSessionCounter(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "sessionCounter")));
          } else if ("sessionAverageAliveTime".equals(attrName))
          {
            model.setSessionAverageAliveTime(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "sessionAverageAliveTime")));
          } else if ("processingTime".equals(attrName))
          {

            // processingTime is the only value read as long; every other recognised attribute goes
            // through getIntValueFromObject.
            model.setProcessingTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "processingTime")));
          } else if ("sessionIdLength".equals(attrName))
          {
            model.setSessionIdLength(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "sessionIdLength")));
          } else if ("processExpiresFrequency".equals(attrName))
          {
            model.setProcessExpiresFrequency(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "processExpiresFrequency")));
          } else if ("maxActive".equals(attrName))
          {
            model.setMaxActive(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "maxActive")));
          } else if ("maxActiveSessions".equals(attrName))
          {
            model.setMaxActiveSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "maxActiveSessions")));
          } else if ("expiredSessions".equals(attrName))
          {
            model.setExpiredSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "expiredSessions")));
          } else if ("rejectedSessions".equals(attrName))
          {
            model.setRejectedSessions(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "rejectedSessions")));
          } else
          {
            // Unrecognised attributes are only logged and leave the model unchanged.
            if (cmonLog.debugLevel > cmonLog.TRACE)
            {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attrName);
            }
          }
        }
        /*adding into model to result hashmap*/
        this.resultMap.put(strkey, model);
      }
    }
  }
}
