package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Reads cache MBeans into one ApacheSolrCacheModel per vector. Each vector is named after its core
 * (the MBean domain "solr/<core>") and the cache type. With version "2" the size limits are also
 * read from the cache description, such as "LRU Cache(maxSize=512, initialSize=512)" or
 * "Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, ...)".
 */
public class ApacheSolrCacheDataReader implements ApacheSolrMbeanDataReader {

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "ApacheSolrCacheDataReader";
  private HashMap<String,Model> resultMap = null;
  private String strVectorSeparator = "_";
  private String vecPrefix;
  private HashMap<String,Model> previousResultMap;
  private String version;

  public ApacheSolrCacheDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection
                                                  , HashMap<String,Model> resultMap, HashMap<String,Model> previousResultMap
                                                  , String strVectorSeparator, String vecPrefix, String version){
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;
    this.version = version;
  }

  /*
   * Reads the cache MBeans and stores one ApacheSolrCacheModel per vector name in the result map.
   */
  @Override
  public void getAndSetModelData() throws Exception{
    try{
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
      Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName("solr/*:type=*,id=*"), null);
      for (ObjectName name : mbeans) {
        String category = (String) mbServerConnection.getAttribute(name, "category");
        if (!category.equalsIgnoreCase("CACHE")) {
          continue;
        }
        String core = name.getDomain().substring(name.getDomain().indexOf("/") + 1);
        String vecName = core + strVectorSeparator + name.getKeyProperty("type").replaceAll("/", "_").replaceAll(" ", "_");
        if(vecPrefix != null && !vecPrefix.equals(""))
          vecName = vecPrefix + strVectorSeparator + vecName;
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + ", vector = " + vecName);

        ApacheSolrCacheModel model = new ApacheSolrCacheModel(version);
        MBeanInfo search = mbServerConnection.getMBeanInfo(name);
        for (MBeanAttributeInfo attrInfo : search.getAttributes()) {
          String attrName = attrInfo.getName();
          if ("lookups".equalsIgnoreCase(attrName))
            model.setLookups(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("hits".equalsIgnoreCase(attrName))
            model.setCacheHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("hitratio".equalsIgnoreCase(attrName))
            model.setCacheHitRatio(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("inserts".equalsIgnoreCase(attrName))
            model.setCacheInsert(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("evictions".equalsIgnoreCase(attrName))
            model.setCacheEvictionRate(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("size".equalsIgnoreCase(attrName))
            model.setCacheSize(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("warmupTime".equalsIgnoreCase(attrName))
            model.setWarmUpTime(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("cumulative_lookups".equalsIgnoreCase(attrName))
            model.setCumulativeLookUps(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("cumulative_hits".equalsIgnoreCase(attrName))
            model.setCumulativeCacheHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("cumulative_hitratio".equalsIgnoreCase(attrName))
            model.setCumulativeCacheHitsRatio(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("cumulative_inserts".equalsIgnoreCase(attrName))
            model.setCumulativeInsert(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("cumulative_evictions".equalsIgnoreCase(attrName))
            model.setCumulativeCacheEvictionRate(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrName)));
          else if ("description".equalsIgnoreCase(attrName) && "2".equals(version))
            setSizeLimits(model, String.valueOf(mbServerConnection.getAttribute(name, attrName)));
        }
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Cache data = " + model);
        resultMap.put(vecName, model);
      }
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Exception in setting data into model = ", ex);
      throw ex;
    }
  }

  /*
   * "Concurrent LRU Cache" is checked first, as such a description also contains "LRU Cache".
   */
  private void setSizeLimits(ApacheSolrCacheModel model, String description) {
    if (description.indexOf("(") < 0 || description.indexOf(")") < 0)
      return;
    boolean concurrent = description.contains("Concurrent LRU Cache");
    if (!concurrent && !description.contains("LRU Cache"))
      return;
    String[] args = description.substring(description.indexOf("(") + 1, description.indexOf(")")).split(",");
    for (String arg : args) {
      String[] keyAndValue = arg.split("=");
      if (keyAndValue.length < 2)
        continue;
      String key = keyAndValue[0].trim();
      long value = Utils.getLongValueFromObject(keyAndValue[1].trim());
      if (concurrent) {
        if (key.equals("maxSize")) model.setConcurrentCacheLruMaxSize(value);
        else if (key.equals("initialSize")) model.setConcurrentCacheLruinitialSize(value);
        else if (key.equals("minSize")) model.setConcurrentCacheLruMinSize(value);
        else if (key.equals("acceptableSize")) model.setConcurrentCacheLruAcceptableSize(value);
      } else {
        if (key.equals("maxSize")) model.setLruCaheMaxSize(value);
        else if (key.equals("initialSize")) model.setLruCacheInitSize(value);
      }
    }
  }

  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap) {
     this.previousResultMap = previousResultMap;
  }
}
