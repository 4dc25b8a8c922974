package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

// This class is used for reading and calculating spectator data
public class SpringBootSpectatorDataReader extends SpringDataReader {
  private String className = "SpringBootSpectatorDataReader";
  /**
   * Next id to hand out. It starts at 0 and only grows, so an id is never given to a second
   * vector.
   */
  private int vecSeqId;
  private SpringBootMonConfig configuration = null;
  private SpringBootSpectatorModel modelOBJ = null;

  /**
   * Kept between parses, so a vector keeps the id it got the first time it was printed.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();

  //Instance of CmonUtils class
  private CmonUtils cmonUtils = null;

  public SpringBootSpectatorDataReader(SpringBootMonConfig configuration, CmonUtils cmonUtils) {
    this.configuration = configuration;
    this.cmonUtils = cmonUtils;
  }

  /**
   * Returns 2 when no response time gauge was found, with msg naming the missing part. Returns 0
   * on any exception, possibly with the map partly filled, and 1 otherwise.
   */
  @Override
  public byte parseResponseStrAndSetData(JSONObject response, StringBuilder msg) {
    String methodName = "parseResponseStrAndSetData";

    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "method called response = " + response);

    try {
      //Getting keys from response for initially putting vector name to map
      Set<String> keys = response.keySet();

      //Create Map for storing model object according to vector name
      // If Model data map is not created then creating the model data map
      if (currentModelDataMap == null) {
        currentModelDataMap = new HashMap<String, SpringBootModel> ();
      }
      // Clearing map for storing latest entries
      currentModelDataMap.clear();

      // Iterating on keys
      for (String key : keys) {
        String vectorName = "";

        //Only response time gauges are taken as vectors
        if(key.startsWith("gauge.servo.response")) {

          // this will give the vector name after the "gauge.servo.response." part
          String value = key.substring(21, key.length());

          //Checking if config contains vector prefix or not
          if (configuration.getVecPrefix() != null && !configuration.getVecPrefix().equals("") &&
              !configuration.getVecPrefix().equalsIgnoreCase("NOPREFIX")) {
            //Append vector prefix before vector name
            value = configuration.getVecPrefix() + configuration.getStrVectorSeparator() + value;
          }

          // Replacing '.' dot with '_' underscore in vector name
          value = value.replace(".", "_");

          //Checking map which contains vecotr as key and SpringBootModel as its value
          if (currentModelDataMap.containsKey(value)) {
            modelOBJ = (SpringBootSpectatorModel)currentModelDataMap.get(value);

          } else {
            modelOBJ = new SpringBootSpectatorModel();
          }

          String responseTimeValue = response.get(key).toString();

          // Converts milliseconds to seconds. An unparsable value is stored as 0.
          modelOBJ.setResponseTime(getSecondsFromMiliSec(responseTimeValue));

          currentModelDataMap.put(value, modelOBJ);
        }

      }

      //May be we will get null response for some application in this case
      if (currentModelDataMap.size() == 0) {

        msg.append("Response Time ");

        return 2;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing data =", e);
      return 0;
    }

    return 1;
  }

  // this method will print the result
  @Override
  public ArrayList<String> printResult(String req) {
    String methodName = "printResult";

    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "Method Started data map size =" + currentModelDataMap.size());

    ArrayList<String> result = new ArrayList<String>();

    // If called before any parse, the map is still null and size() throws. An empty map returns
    // null, which callers must handle.
    if (currentModelDataMap.size() > 0) {
      //It is the map which is used for deleting the vector.
      //Here newly created  vector's are come map.put(vecName, instanceName)
      HashMap<String, String> map = new HashMap<String, String>();

      for (String vectorName : currentModelDataMap.keySet()) {
        SpringBootSpectatorModel model = (SpringBootSpectatorModel)currentModelDataMap.get(vectorName);

        // A vector's first output is "id:name|fields", which registers it. Later rounds send only
        // "id|fields".
        if (!vecSeqIDMap.containsKey(vectorName)) {
          // Post-increment, so the first vector ever seen gets id 0.
          vecSeqIDMap.put(vectorName, vecSeqId++);

          //Here check if req is NaN then we print Nan in response time in place of value
          //other wayes we print value 
          if(req != null && req.equalsIgnoreCase("NaN")) {
            result.add(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + model.printResult(req));
          } else {
            result.add(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + model.printResult());
          }
        } else {

          //Here check if req is NaN then we print Nan in response time in place of value 
          //other wayes we print value 
          if(req != null && req.equalsIgnoreCase("NaN")) {
            result.add(vecSeqIDMap.get(vectorName) + "|" + model.printResult(req));
          } else {
            result.add(vecSeqIDMap.get(vectorName) + "|" + model.printResult());
          }
        }

        // Collects every vector present this round, to be passed with vecSeqIDMap to
        // getDeleteVectorsFromSample. Only the keys carry meaning; the values are empty.
        if ( map.get(vectorName) == null) 
          map.put(vectorName, "");  
      }

      String deletedVector = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, map);

      //result string contains deletion response
      if (!deletedVector.equals(""))
        result.add(deletedVector);

      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Returing result = " + result.toString());

    } else {
      cmonLog.errorLog(className, methodName, "", "", "model data map does not conatins any entry parsed from json response");
      return null;
    }

    return result;
  }
}
