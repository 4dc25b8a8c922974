/*
 * Collects Solr query handler statistics over a JMX connection into the result map it shares with
 * ApacheSolrDatReader. getAndSetModelData first builds a lookup from core hash code to core name
 * out of the core MBeans. It then visits every MBean whose category is QUERYHANDLER and fills an
 * ApacheSolrQueryHandlerModel from the counters that MBean exposes. Each model is filed under a
 * vector name built from the optional prefix, the core name and the handler path, and handlers
 * whose core cannot be resolved get no entry. Any exception is logged and rethrown, which ends the
 * whole pass.
 */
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

public class ApacheSolrQueryHandlerDataReader implements ApacheSolrMbeanDataReader {
  
  private CmonLog cmonLog = null; 
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "ApacheSolrQueryHandlerDataReader";
  /**
   * The caller's map, written into directly; ApacheSolrDatReader clears this same map before each
   * pass.
   */
  private HashMap<String,Model> resultMap = null;
  /**
   * The constructor argument always overwrites this default, even when it is null; slashes and
   * spaces inside the handler path become "_" regardless of this value.
   */
  private String strVectorSeparator = "_";
  private String vecPrefix;
  private HashMap<String,Model> previousResultMap;

  
  public ApacheSolrQueryHandlerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection
                                                  , HashMap<String,Model> resultMap, HashMap<String,Model> previousResultMap
                                                  , String strVectorSeparator, String vecPrefix){
      
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;
    
  }
  
  /**
   * Returns core hash code mapped to core name for each core MBean under any solr/ domain that
   * exposes both attributes with non-empty values; a core missing either is left out, and a later
   * core with the same hash code replaces an earlier one.
   */
  private HashMap<String, String> getCoreInfoForQueryHandlers() throws Exception {
    cmonLog.debugLog(className, "getCoreInfoForQueryHandlers", "", "", "method called to capture core Info Solaris");
    try {
      Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName("solr/*:type=core,id=*"), null);
      HashMap<String, String> coreIds = new HashMap<String, String>();
      for (ObjectName name1 : mbeans) {
        String coreHashcode = "";
        String coreName = "";
        String property = name1.getKeyProperty("id");
        cmonLog.debugLog(className, "getCoreInfoForQueryHandlers", "", "", "Object Name:" + name1 + "property = " + property); 
        if (property != null) {
          MBeanInfo search = mbServerConnection.getMBeanInfo(name1);
          MBeanAttributeInfo attrInfo[] = search.getAttributes();
          String attrName = "";
          // Attributes are read only when MBeanInfo lists them, so a core lacking one is skipped
          // rather than raising an error; both values are cast to String.
          for (int i = 0; i < attrInfo.length; i++) {
            attrName = attrInfo[i].getName();
            if ("coreHashCode".equalsIgnoreCase(attrName)) {
              coreHashcode = (String)mbServerConnection.getAttribute(name1, "coreHashCode");
              cmonLog.debugLog(className, "getCoreInfoForQueryHandlers", "", "", "coreHashCode = " + coreHashcode);
            } else if ("name".equalsIgnoreCase(attrName)) {
              coreName = (String)mbServerConnection.getAttribute(name1, "name");
              cmonLog.debugLog(className, "getCoreInfoForQueryHandlers", "", "", "name = " + coreName);
            }
          }
          if (!coreHashcode.equals("") && !coreName.equals("")) {
            cmonLog.debugLog(className, "getCoreInfoForQueryHandlers", "", "", "setting value into map as key = " + coreHashcode + " And Value as = " + coreName);
            coreIds.put(coreHashcode, coreName);
          }
        }
      }
      return coreIds;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getCoreInfoForQueryHandlers", "", "", "Exception in getting core Info ", e);
      // Rethrown so that getAndSetModelData stops instead of naming vectors without a core map.
      throw e;
    }
  }
    
  /*
   * Reads the query handler MBeans and stores one ApacheSolrQueryHandlerModel per vector name in the result map.
   */
  @Override
  public void getAndSetModelData() throws Exception{
    try{
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
      // getting core info for query handlers
      HashMap<String, String> coreIds = getCoreInfoForQueryHandlers();
      //Get the Object names according to ObjectName format 
      Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName("solr/*:type=*,id=*"), null);
      for (ObjectName name : mbeans) {
        // Every matched MBean must expose a String category attribute; otherwise the resulting
        // exception ends the pass.
        String category = (String) mbServerConnection.getAttribute(name, "category");

        if (!category.equalsIgnoreCase("QUERYHANDLER")) {
          continue;
        }
        String property = name.getKeyProperty("type");
        
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "property = " + property); 
        if(property != null){
          // E.g. type "/admin/ping" becomes the suffix "admin_ping", and "/select" becomes
          // "select".
          if (property.startsWith("/"))
            property = property.substring(1);  //to discard the first _ in the vector name. For naming we are not considering "/" at first postion.
          String vectorNameSuffix = property.replaceAll("/", "_").replaceAll(" ", "_");
          String vecName = "";
          String coreHashCode = "";
          ApacheSolrQueryHandlerModel model  = new ApacheSolrQueryHandlerModel();
          MBeanInfo search = mbServerConnection.getMBeanInfo(name);
          MBeanAttributeInfo attrInfo[] = search.getAttributes();

          String attrName = "";
          // Counters are set in whatever order MBeanInfo lists their attributes; the vector name
          // is known only after the loop, because coreHashCode may come after them.
          for (int i = 0; i < attrInfo.length; i++) {
            attrName = attrInfo[i].getName();
            
            if("coreHashCode".equalsIgnoreCase(attrName)) {
              coreHashCode = (String)mbServerConnection.getAttribute(name, "coreHashCode");
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "core Hash code = " + coreHashCode);
              // With prefix "P", separator "_", core "collection1" and type "/select", the name is
              // "P_collection1_select"; with no prefix or an empty one it is "collection1_select";
              // an unknown hash code leaves the name empty.
              if(coreIds != null && coreIds.containsKey(coreHashCode.trim())) {
                if(vecPrefix != null && !vecPrefix.equals("")) {
                  vecName = vecPrefix + strVectorSeparator + coreIds.get(coreHashCode) + strVectorSeparator + vectorNameSuffix; 
                } else {
                  vecName = coreIds.get(coreHashCode) + strVectorSeparator + vectorNameSuffix;
                }
              }
            } else if("requests".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of requests = " + mbServerConnection.getAttribute(name, "requests"));
              // requests, errors and timeouts are stored as long values and the three timing
              // figures below as double, each converted through Utils.
              model.setNumberOfRequest(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "requests")));
            } else if("errors".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of errors = " + mbServerConnection.getAttribute(name, "errors"));
              model.setNumberOfError(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "errors")));
            } else if("timeouts".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of timeouts = " + mbServerConnection.getAttribute(name, "timeouts"));
              model.setTimeOut(Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, "timeouts")));
            } else if("totalTime".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of totalTime = " + mbServerConnection.getAttribute(name, "totalTime"));
              model.setTotalTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "totalTime")));
            } else if("avgTimePerRequest".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of avgTimePerRequest = " + mbServerConnection.getAttribute(name, "avgTimePerRequest"));
              model.setAvgTimePerRequest(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "avgTimePerRequest")));
            } else if("avgRequestsPerSecond".equalsIgnoreCase(attrName)) {
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "setting value of avgRequestsPerSecond = " + mbServerConnection.getAttribute(name, "avgRequestsPerSecond"));
              model.setAvgRequestsPerSecond(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "avgRequestsPerSecond")));
            } 
            
          }
          
          // A handler with no resolved core is dropped; if two handlers yield the same name, only
          // the last one visited is kept, because put replaces the entry.
          if (!vecName.equals("")) {
            resultMap.put(vecName, model);
          }
            
        }
      }
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setting data into model = ", ex);
      throw ex;
    }
    return;    
  }

  /*
   * input<HashMap<String, Model>> : previous result map (previous sample data)
   * Set previous result map as member variable
   */
  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap) {
     this.previousResultMap = previousResultMap;
  }
}
