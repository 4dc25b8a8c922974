/*
 * Reads JCache cache statistics over a JMX connection and stores one populated model per cache in
 * a map the caller owns. The constructor takes the logger, naming prefix, separator, connection
 * and result map. getAndSetModelData then queries every matching statistics MBean, reads the
 * attributes it recognises into a JCacheStatisticsModel, and puts that model into the map. The map
 * is changed in place, so the caller sees the results through its own reference once the method
 * returns.
 */
package com.dorrerio.monitoring.ehcache;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JCacheStatisticsDataReader implements MBeanDataReader {

  private CmonLog cmonLog = null;
  private String vecPrefix;
  /**
   * This default is always replaced by the value passed to the constructor.
   */
  private String strVectorSeparator = "_";
  private MBeanServerConnection mbServerConnection = null;
  private String className = "JCacheStatisticsDataReader";

  /**
   * Shared with the caller and keyed by the cache name, with the prefix added when one applies; a
   * later put with the same key replaces the earlier entry.
   */
  private HashMap<String, Model> resultMap = null;

  public JCacheStatisticsDataReader(CmonLog logger, String prefix, String vecSeparator,
      MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap) {
    this.cmonLog = logger;
    this.vecPrefix = prefix;
    this.strVectorSeparator = vecSeparator;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
  }

  @Override
  public void getAndSetModelData() throws Exception {

    final String METHOD_NAME = "getAndSetModelData";
    
    cmonLog.debugLog(className, METHOD_NAME, "", "", "Method called");
    cmonLog.debugLogAlways(className, METHOD_NAME, "", "", "Mbean Query is : javax.cache:type=CacheStatistics,CacheManager=*,Cache=*");     

    try{
      
      // The wildcards on CacheManager and Cache match every cache in every cache manager
      // registered on the server.
      ObjectName onj = new ObjectName("javax.cache:type=CacheStatistics,CacheManager=*,Cache=*");

      // With a null query filter, every MBean matching the pattern is returned; an empty set skips
      // the loop and leaves the map untouched.
      Set<ObjectName> oset = mbServerConnection.queryNames(onj, null);
      
      for(ObjectName objName : oset){

        // For example, prefix "app", separator "_" and cache "users" give the key "app_users". A
        // null prefix, an empty one or "NOPREFIX" in any letter case leaves the key as "users".
        String name = objName.getKeyProperty("Cache");
        if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
          name = vecPrefix + strVectorSeparator + name;
        }

        JCacheStatisticsModel result = new JCacheStatisticsModel();
        // Attribute names come from the MBean's own metadata, so only attributes the MBean exposes
        // are requested; any statistic it does not expose keeps the model's default value.
        MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objName);
        MBeanAttributeInfo[] attrInfoList = mbeanInfo.getAttributes();

        // Each recognised attribute costs a separate remote getAttribute call, and names not
        // matched below are skipped.
        for (int j = 0; j < attrInfoList.length; j++) {
          String attrName = attrInfoList[j].getName();
          
          cmonLog.debugLog(className, METHOD_NAME, "", "", "attribute Name: " + attrName);

          if(attrName.equals("AveragePutTime")) {
            // Averages are converted with Utils.getDoubleValueFromObject, while the counters
            // further down use getLongValueFromObject.
            double AveragePutTime = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "AveragePutTime"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Average put time = " + AveragePutTime);
            result.setAveragePutTime(AveragePutTime);
          }
          else if(attrName.equals("AverageGetTime")) {
            double AverageGetTime = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "AverageGetTime"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Average get time = " + AverageGetTime);
            result.setAverageGetTime(AverageGetTime);
          }
          else if(attrName.equals("AverageRemoveTime")) {
            double AverageRemoveTime = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "AverageRemoveTime"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Average remove time = " + AverageRemoveTime);
            result.setAverageRemoveTime(AverageRemoveTime);
          }
          else if(attrName.equals("CachePuts")) {
            long CachePuts = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CachePuts"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache puts = " + CachePuts);
            result.setCachePuts(CachePuts);
          }
          else if(attrName.equals("CacheGets")) {
           long CacheGets = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CacheGets"));
           cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache gets = " + CacheGets);
           result.setCacheGets(CacheGets);
          }
          else if(attrName.equals("CacheHits")) {
            long CacheHits = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CacheHits"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache hits = " + CacheHits);
            result.setCacheHits(CacheHits);
          }
          else if(attrName.equals("CacheMisses")) {
            long CacheMisses = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CacheMisses"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache Misses = " + CacheMisses);
            result.setCacheMisses(CacheMisses);
          }
          else if(attrName.equals("CacheHitPercentage")) {
            double CacheHitPercentage = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "CacheHitPercentage"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache hit percentage = " + CacheHitPercentage);
            result.setCacheHitPercentage(CacheHitPercentage);
          }          
          else if(attrName.equals("CacheMissPercentage")) {
            double CacheMissPercentage = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "CacheMissPercentage"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache miss percentage = " + CacheMissPercentage);
            result.setCacheMissPercentage(CacheMissPercentage);
          }
          else if(attrName.equals("CacheRemovals")) {
            long CacheRemovals = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CacheRemovals"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache removals = " + CacheRemovals);
            result.setCacheRemovals(CacheRemovals);
          }
          else if(attrName.equals("CacheEvictions")) {
            long CacheEvictions = Utils.getLongValueFromObject(mbServerConnection.getAttribute(objName, "CacheEvictions"));
            cmonLog.debugLog(className, METHOD_NAME, "", "", "Cache evictions = " + CacheEvictions);
            result.setCacheEvictions(CacheEvictions);
          }
        }   

        cmonLog.debugLog(className, "getAndSetOSModelData", "", "", "JCache Statitics data found for object = "
                                     + result.toString());
        // Caches with the same name under two cache managers produce the same key, so only one of
        // their models remains. Which one remains depends on the set's iteration order.
        resultMap.put(name, result);
      }
    }catch(Exception e){
      // The exception is rethrown unchanged. Any models already put into the map stay there, so a
      // failure partway through the loop leaves partial results for the caller.
      throw e;
    }
  }
}
