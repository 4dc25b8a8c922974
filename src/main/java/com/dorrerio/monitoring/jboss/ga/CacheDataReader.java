/*
 * Collects cache statistics from every jboss.web MBean whose type key is Cache and stores one
 * CacheModel per MBean in the map the caller supplies. Each entry's key is derived from the
 * MBean's path property. Only attributes that the MBean actually advertises are fetched, so any
 * missing ones keep the model's zero defaults.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class CacheDataReader implements MBeanDataReader {

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Optional prefix; when it is null or empty, keys are left without a prefix.
   */
  private String vecPrefix;
  private static final String className = "CacheDataReader";
  /**
   * Owned by the caller and filled in place; entries are added or replaced here but never removed.
   */
  private HashMap<String, Model> resultMap = null;
  private String strVectorSeparator = "_";

  public CacheDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> hm, String vecPrefix, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = hm;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
  }

  @Override
  public void getAndSetModelData() throws Exception {

    if (cmonLog.debugLevel > cmonLog.TRACE) {
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    }

    Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName("jboss.web:*"), null);

    // An empty query result is an error rather than an empty map, so the caller sees a failed
    // read.
    if (mbeans.size() == 0) 
      throw new Exception("No ObjectName found for query: " + "jboss.web:*");

    for (ObjectName objName : mbeans) {

      String property = objName.getKeyProperty("type");
      if (cmonLog.debugLevel > cmonLog.TRACE) {
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + objName + "Property :" + property);
      }

      if ((property != null) && property.equals("Cache")) {
        // Key example: path /shop and type Cache give /shop_Cache, the leading slash is stripped
        // to leave shop_Cache, and with prefix Node1 and separator "_" the final key is
        // Node1_shop_Cache.
        String path = objName.getKeyProperty("path") + "_" + objName.getKeyProperty("type");

        // Only one or two leading slashes are removed; any later slashes, and any spaces, become
        // underscores in the next step.
        if (path.startsWith("//")) {
          path = path.substring(2);
        } else if (path.startsWith("/")) {
          path = path.substring(1);
        }

        String key = path.replaceAll("/", "_").replaceAll(" ", "_");

        if (vecPrefix != null && !vecPrefix.equals("")) {
          key = vecPrefix + strVectorSeparator + key;
        }

        // Attribute names come from the MBean info, so getAttribute is only called for attributes
        // that exist on this MBean.
        MBeanAttributeInfo[] attrInfo = mbServerConnection.getMBeanInfo(objName).getAttributes();
        CacheModel cacheModel = new CacheModel();

        for (int i = 0; i < attrInfo.length; i++) {
          String attrName = attrInfo[i].getName();
          if (cmonLog.debugLevel > cmonLog.TRACE) {
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: " + attrName);
          }

          if ("accessCount".equals(attrName)) {

            cacheModel.setAccessCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "accessCount")));

          } else if ("desiredEntryAccessRatio".equals(attrName)) {

            cacheModel.setDesiredEntryAccessRatio(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "desiredEntryAccessRatio")));

          } else if ("cacheMaxSize".equals(attrName)) {

            // Both size attributes pass through getValueInKB and are kept as doubles; the counters
            // are kept as long or int.
            cacheModel.setCacheMaxSize(Utils.getValueInKB(mbServerConnection.getAttribute(objName, "cacheMaxSize")));

          } else if ("cacheSize".equals(attrName)) {

            cacheModel.setCacheSize(Utils.getValueInKB(mbServerConnection.getAttribute(objName, "cacheSize")));

          } else if ("hitsCount".equals(attrName)) {

            cacheModel.setHitsCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "hitsCount")));

          } else if ("maxAllocateIterations".equals(attrName)) {

            cacheModel.setMaxAllocationIterations(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "maxAllocateIterations")));

          } else if ("spareNotFoundEntries".equals(attrName)) {

            cacheModel.setSpareNotFoundEntries(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objName, "spareNotFoundEntries")));

          } else {
            if (cmonLog.debugLevel > cmonLog.TRACE) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attrName);
            }
          }
        }
        // Two MBeans that yield the same key overwrite each other, and the last one iterated wins.
        resultMap.put(key, cacheModel);
      }
    }
  }
}
