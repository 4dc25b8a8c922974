/*
 * Runs one collection cycle per call: it builds the stats URL, posts the configured body through
 * the monitor, lets the shared parser fill its vector map from the response, and turns that map
 * into metric lines. Each vector gets a sequence id when first seen. Its first line carries the
 * full name and later lines only the id. Misses are counted across calls, and a DELETE_VECTOR line
 * is sent once a vector stays away long enough. vecSeq, vecSeqIdMap and occuranceCountVecMap live
 * for the life of the reader. configXmlParser must have stored a request body first, or
 * getAndSetData returns null.
 */
package com.dorrerio.monitoring.ibm.datapower;

import com.dorrerio.commons.http.GenericRestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class DatapowerReader {
  private String className = "DatapowerReader";

  private CmonLog cmonLog;
  private CmonUtils cmonUtils;

  private DatapowerConfigProperty dataPowerConfigProperty;
  private cm_ibm_datapower_monitor cm_ibm_datapower_monitor;
  private DataPowerXmlParser XmlParser;

  // added for vector tracking
  private int vecSeq;
  /**
   * Vector name to sequence id; vecSeq only grows, so a deleted vector that returns gets a new id,
   * never its old one.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  
  //keep track of vector miss occurrence 
  protected HashMap<String, Long> occuranceCountVecMap = new HashMap<String, Long>();

  // configuration object for sending request to server
  private GenericRestConfiguration configuration = null;

  /**
   * The parser and config property are the same instances the parser was built with, so values set
   * while parsing are visible here.
   */
  public DatapowerReader(CmonLog cmonLog,
      DatapowerConfigProperty dataPowerConfigProperty,
      cm_ibm_datapower_monitor cm_ibm_datapower_monitor,
      DataPowerXmlParser xmlParser, CmonUtils cmonUtils,
      GenericRestConfiguration config) {
    this.cmonLog = cmonLog;
    this.dataPowerConfigProperty = dataPowerConfigProperty;
    this.cm_ibm_datapower_monitor = cm_ibm_datapower_monitor;
    this.XmlParser = xmlParser;
    this.cmonUtils = cmonUtils;
    this.configuration = config;
  }
  
  /** Handling Logic for received response */
  public ArrayList<String> getAndSetData() {
    cmonLog.debugLogAlways(className, "getAndSetData", "", "",
        "Method called for stats type = " + dataPowerConfigProperty.getStatsType());
    
    try {
      String response = null;
      String resource = null;

      // Here we are attaching the URL path to make the request
      if (dataPowerConfigProperty.getUrlPath() != null) {
        // urlPath takes precedence; with neither it nor host and port set, resource stays null and
        // is still passed to sendRequestToServer.
        resource = dataPowerConfigProperty.getUrlPath();
      } else if (dataPowerConfigProperty.getHost() != null
          && dataPowerConfigProperty.getPort() != null) {
        resource = "https://" + dataPowerConfigProperty.getHost() + ":"
            + dataPowerConfigProperty.getPort() + "/service/mgmt/current";
      }

      // Request body comes from the body file read at configuration time
      String PATH_FOR_REQUEST_BODY_XML = dataPowerConfigProperty.getRequestBody();
      // The body text was read from the body file by configXmlParser; if it is missing or empty,
      // no request is sent.
      if (PATH_FOR_REQUEST_BODY_XML != null
          && !PATH_FOR_REQUEST_BODY_XML.equals("")) {
        cmonLog.debugLog(className, "getAndSetData", "", "",
            "read request body from configuration property = "
                + PATH_FOR_REQUEST_BODY_XML);
      } else {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Request Body File is empty");
        return null;
      }
      // The body is set on the shared configuration again on each call.
      configuration.setURLRequestBody(dataPowerConfigProperty.getRequestBody());
      response = cm_ibm_datapower_monitor.sendRequestToServer(configuration, resource, null);  
      if (response != null) {
        cmonLog.debugLog(className, "getAndSetData", "", "",
            "Going to parse received response = " + response);

        // Parse the response and build metrics from it, dropping the vectors of the last one
        XmlParser.getVectorDataMap().clear();
        // On false, null is returned before generateMetrics runs, so miss counts are left
        // unchanged for that cycle.
        boolean isDataSet = XmlParser.parseRespXmlAndSetData(response);

        if (isDataSet == false)
          return null;
        else
          return generateMetrics();

      } else {
        cmonLog.errorLog(className, "getAndSetData", "", "",
            "Received empty or null response from server." + response);
        // A null response is also reported as a critical event, besides the error log.
        cmonUtils.ns_log_event("CRITICAL:",
            "Received empty or null response from server." + response);
        return null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception occured = ", e);
      return null;
    }
  } // End getAndSetData()

  /** Here we are sending subvector and values to metric queue */
  public ArrayList<String> generateMetrics() {
    cmonLog.debugLogAlways(className, "generateMetrics", "", "", "Method called. ");

    try {

      // Vectors present in the current sample
      HashMap<String, String> currentVectorMap = new HashMap<String, String>();
      ArrayList<String> dataList = new ArrayList<String>();

      Iterator<String> vectorItr = XmlParser.getVectorDataMap().keySet().iterator();
      String vector = "";
      String vectorMsg = "";
      while (vectorItr.hasNext()) {
        vector = vectorItr.next();
        // Only the keys matter here; they mark which vectors the current sample holds, for the
        // delete check.
        if (currentVectorMap.get(vector) == null)
          currentVectorMap.put(vector, "");

        // New vectors get a sequence id and are sent with their full name
        if (vecSeqIdMap.get(vector) == null) {
          // Post-increment, so the first vector gets id 0.
          vecSeqIdMap.put(vector, vecSeq++);
          String temp = "";
          // With id 0, domain "default", vector "eth0" and values "12.0 3.5 ", a "custom" monitor
          // gets "0:default|12.0 3.5 \n" and any other type gets "0:default>eth0|12.0 3.5 \n".
          if (dataPowerConfigProperty.getMonType().equalsIgnoreCase("custom"))
            temp = vecSeqIdMap.get(vector) + ":"
                + dataPowerConfigProperty.getDomainName() + "|"
                + (String) XmlParser.getVectorDataMap().get(vector) + "\n";
          else
            temp = vecSeqIdMap.get(vector) + ":"
                + dataPowerConfigProperty.getDomainName() + ">" + vector + "|"
                + (String) XmlParser.getVectorDataMap().get(vector) + "\n";
          dataList.add(temp);
        } else {
          // Known vectors send only the id, as in "0|12.0 3.5 \n".
          String temp = vecSeqIdMap.get(vector) + "|"
              + (String) XmlParser.getVectorDataMap().get(vector) + "\n";
          dataList.add(temp);
        }
      }

      // Now lets send delete vector messages here
      vectorMsg = getDeleteVectorsFromSample(currentVectorMap);
      // The delete line, if any, always comes after every data line of this sample.
      if (vectorMsg != null && !vectorMsg.equals("")) {
        cmonLog.debugLogAlways(className, "generateMetrics", "", "",
            "Sending delete vector messsage for " + vectorMsg);
        dataList.add(vectorMsg);
      }

      return dataList;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateMetrics", "", "", "Exception occured = ", e);
      return null;
    }
  }// End generateMetrics()

  /**
   * This method is used to find the vector that are deleted from sample and send their
   * delete vector messages to NS/NDE
   */
  private String getDeleteVectorsFromSample(HashMap<String, String> currentVectorMap) {
    cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "",
        "Method called . vecSeqIDMap = " + vecSeqIdMap + " , currentVectorMap = "
            + currentVectorMap);

    try {
      StringBuffer message = new StringBuffer();
   
      String key = "";
      // Deletion goes through itr.remove, which avoids a ConcurrentModificationException while
      // walking the map.
      Iterator itr = vecSeqIdMap.keySet().iterator();
      while (itr.hasNext()) {
        key = (String) itr.next();
        
        // vector miss occurred .. so increase miss count value
        if(currentVectorMap.get(key) == null)
        {
          // The null branch starts a count at 0; a vector that was present before already has 0
          // stored, so its first miss makes 1.
          if(occuranceCountVecMap.get(key) == null)
            occuranceCountVecMap.put(key, 0L);
          else
            occuranceCountVecMap.put(key, occuranceCountVecMap.get(key)+1);
        }
        else
          occuranceCountVecMap.put(key, 0L);
      
        // A vector present in this sample never matches, because its count was just reset to 0.
        if (currentVectorMap.get(key) == null && occuranceCountVecMap.get(key) >= dataPowerConfigProperty.getMaxVectorPersistCount()) {
          cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "",
              "key = " + key + ", Not found in current vector max occurance count="+occuranceCountVecMap.get(key)+", So sending delete vector.");
          // Entries are "id:name " joined, as in "0:eth0 3:eth1 ", and the line becomes
          // "DELETE_VECTOR|0:eth0 3:eth1 \n".
          message.append(vecSeqIdMap.get(key)).append(":").append(key).append(" ");
          // reset value 
          occuranceCountVecMap.put(key, 0L);
          // remove from vector if not found
          itr.remove();
        }
      }

      // For no deletion, return empty string
      String temp = "";
      // An empty string means nothing was deleted, and generateMetrics then adds no line.
      if (message.toString().equals(""))
        return temp;
      else
        temp = "DELETE_VECTOR|" + message.toString() + "\n";

      cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "",
          "Sending Delete Vector Message to NS/NDE = " + temp);
      return temp;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "",
          "Exception occured.", e);
      // On failure an empty string is returned, so generateMetrics still returns the data lines.
      return "";
    }

  }
}
