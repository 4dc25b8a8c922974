/*
 * Drives sampling for one MBean kind and turns each sample into output lines. getMBeanData copies
 * the current map aside as the previous sample and builds the reader that matches mbeanType on
 * first use. It recognises UpdateHandler, Cache and QueryHandler, ignoring case, and the reader
 * then fills the current map. printResult walks that map, gives each vector name a sequence id the
 * first time it appears, and appends whatever lines the monitor object returns for vectors missing
 * from the sample.
 */
package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public class ApacheSolrDatReader {

  private static final String className = "ApacheSolrDatReader";//for loggers
  private CmonLog cmonLog = null; //Object of logger
  private MBeanServerConnection mbServerConnection = null;//object of the connection establish to solr 
  /**
   * Created on the first getMBeanData call and afterwards only cleared, never replaced, because
   * the reader built around it holds this same reference.
   */
  private HashMap<String,Model> currentResultMap = null;
  /**
   * Null until the second getMBeanData call; printResult returns null while it is null.
   */
  private HashMap<String,Model> previousResultMap = null;
  private String mbeanType;
  private ApacheSolrMbeanDataReader mbeanDataReader = null;
  private String strVectorSeparator;
  private String vecPrefix;
  /**
   * Maps each vector name to the id taken from vecSeqIDs, a counter that starts at zero and is
   * bumped once per new name.
   */
  private HashMap<String,Long> vecSeqIDMap = new HashMap<String,Long>();
  private long vecSeqIDs;
  private cm_apache_solr_mbean_stats monObj = null;
  /**
   * Set false after the first printed entry, so printNan keeps the field split of that one result
   * for the life of this object.
   */
  private boolean isFirstTime = true;
  private String[] printNan;
 
  
  public ApacheSolrDatReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String mbeanType
                           , String strVectorSeparator, String vecPrefix, cm_apache_solr_mbean_stats monObj){
    
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.mbeanType = mbeanType;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;
    this.monObj = monObj;
    
  }
  
  /**
   * Returns true once the reader has filled the map; returns false for an unsupported type or for
   * any exception, which is logged.
   */
  public boolean getMBeanData(String statsName){
    cmonLog.debugLog(className, "getMBeanData", "", "", "Method Started");
    try{
      if(currentResultMap != null){
        // The copy keeps the last sample intact while the shared map is emptied for the new one.
        previousResultMap = new HashMap<String,Model>(currentResultMap);
        currentResultMap.clear();
      }
      else{
        currentResultMap =  new HashMap<String,Model>();
      }
       
      if(mbeanDataReader != null){
           mbeanDataReader.setPreviousResultMap(previousResultMap);
           mbeanDataReader.getAndSetModelData();
      } else {
        cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: " + mbeanType);
        // statsName is passed only to the Cache reader.
        if("UpdateHandler".equalsIgnoreCase(mbeanType)) {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: " + mbeanType);
          mbeanDataReader = new ApacheSolrUpdateHandlerDataReader(cmonLog, mbServerConnection, currentResultMap, previousResultMap
                                                                              ,strVectorSeparator, vecPrefix);
        } else if("Cache".equalsIgnoreCase(mbeanType)) {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: " + mbeanType);
          mbeanDataReader = new ApacheSolrCacheDataReader(cmonLog, mbServerConnection, currentResultMap, previousResultMap
              ,strVectorSeparator, vecPrefix, statsName);
        } else if("QueryHandler".equalsIgnoreCase(mbeanType)) {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: " + mbeanType);
          mbeanDataReader = new ApacheSolrQueryHandlerDataReader(cmonLog, mbServerConnection, currentResultMap, previousResultMap
              ,strVectorSeparator, vecPrefix);
        } else {
          // The map rotation above has already happened, and no reader is stored, so the next call
          // tries construction again.
          cmonLog.errorLog(className, "getMBeanData", "", "","Stats : " + mbeanType + "is not supported");
          return false;
        }
      }
      
      if(mbeanDataReader != null) {
        mbeanDataReader.getAndSetModelData();
      } else {
        cmonLog.errorLog(className, "getMBeanData", "", "","Stats : " + mbeanType + "is not supported");
        return false;
      }
      
      return true;
    } catch(Exception e){
      cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception found ", e);
    }
    return false;
  }
  
  public ArrayList<String> printResult(){
    cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    try{
      String result;
      ArrayList<String> printBuffer = new ArrayList<String>();
      Set<String> vecId = new HashSet<String>();
      if((currentResultMap != null) && (previousResultMap != null)  ){
        String str = "";
        String vecName ="";
        for(Map.Entry<String, Model> solrModel: currentResultMap.entrySet()){
          // A Custom_Monitor entry is output as its bare printResult line and ends the loop, so
          // entries not yet visited in the HashMap's order are not printed this cycle.
          if("Custom_Monitor".equals(solrModel.getKey())) {
            printBuffer.add(solrModel.getValue().printResult() + "\n");
            break;
          }
          str = "";
          vecName = solrModel.getKey();
          result = solrModel.getValue().printResult();
          if (isFirstTime) {
            printNan = result.split(" ");
            isFirstTime = false;
          }
          if(!vecId.contains(vecName))
            vecId.add(vecName);
          // A name seen for the first time is printed as "id:name|result" and afterwards as
          // "id|result"; e.g. a first vector core_x goes out as 0:core_x|... and later as 0|... .
          if(vecSeqIDMap.get(vecName) == null) {
            vecSeqIDMap.put(vecName, vecSeqIDs++);
            str = vecSeqIDMap.get(vecName) + ":"+vecName+"|"+result+"\n";
            cmonLog.debugLog(className, "printResult", "", "", str);
            printBuffer.add(str);
          }
          else {
            str = vecSeqIDMap.get(vecName) + "|"+result+"\n";
            cmonLog.debugLog(className, "printResult", "", "", str);
            printBuffer.add(str);
          }
        }
        // The field count of the first result, e.g. 3 for "a b c", lets the monitor object build
        // lines for vectors absent from vecId; this step is skipped while printNan is still null.
        ArrayList<String> deleteVectors = (printNan == null) ? null : monObj.getDeleteVectorsFromSample(vecSeqIDMap, vecId, printNan.length);
        if (deleteVectors != null)
          printBuffer.addAll(deleteVectors);
        return printBuffer;
      }
    } catch(Exception e){
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception in print result", e);
    }
    return null;
  }
    
}
