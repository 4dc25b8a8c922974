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
 * Reads update handler MBeans into one ApacheSolrUpdateHandlerModel per vector. Each vector is
 * named after its core (the MBean domain "solr/<core>") and the handler type.
 */
public class ApacheSolrUpdateHandlerDataReader implements ApacheSolrMbeanDataReader {

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "ApacheSolrUpdateHandlerDataReader";
  private HashMap<String,Model> resultMap = null;
  private String strVectorSeparator = "_";
  private String vecPrefix;
  private HashMap<String,Model> previousResultMap;

  public ApacheSolrUpdateHandlerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection
                                                  , HashMap<String,Model> resultMap, HashMap<String,Model> previousResultMap
                                                  , String strVectorSeparator, String vecPrefix){
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;
  }

  /*
   * Reads the update handler MBeans and stores one ApacheSolrUpdateHandlerModel per vector name in the result map.
   */
  @Override
  public void getAndSetModelData() throws Exception{
    try{
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
      Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName("solr/*:type=*,id=*"), null);
      for (ObjectName name : mbeans) {
        String category = (String) mbServerConnection.getAttribute(name, "category");
        if (!category.equalsIgnoreCase("UPDATEHANDLER")) {
          continue;
        }
        String core = name.getDomain().substring(name.getDomain().indexOf("/") + 1);
        String vecName = core + strVectorSeparator + name.getKeyProperty("type").replaceAll("/", "_").replaceAll(" ", "_");
        if(vecPrefix != null && !vecPrefix.equals(""))
          vecName = vecPrefix + strVectorSeparator + vecName;
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + ", vector = " + vecName);

        ApacheSolrUpdateHandlerModel model = new ApacheSolrUpdateHandlerModel();
        MBeanInfo search = mbServerConnection.getMBeanInfo(name);
        for (MBeanAttributeInfo attrInfo : search.getAttributes()) {
          for (String attribute : ApacheSolrUpdateHandlerModel.ATTRIBUTES) {
            if (attribute.equalsIgnoreCase(attrInfo.getName())) {
              model.setValue(attribute, Utils.getLongValueFromObject(mbServerConnection.getAttribute(name, attrInfo.getName())));
            }
          }
        }
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Update handler data = " + model);
        resultMap.put(vecName, model);
      }
    } catch(Exception ex){
      cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Exception in setting data into model = ", ex);
      throw ex;
    }
  }

  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap) {
     this.previousResultMap = previousResultMap;
  }
}
