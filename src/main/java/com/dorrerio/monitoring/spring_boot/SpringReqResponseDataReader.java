/*
 * Turns a Spring Boot metrics JSON object into per-endpoint request and response statistics, then
 * prints them as numbered vector lines. parseResponseStrAndSetData groups the "counter.status."
 * and "gauge.response." keys by endpoint name into SpringBootResponseModel objects in
 * currentModelDataMap. setCalculatedReqRespData then replaces the cumulative values with their
 * change since the matching model in prevModelDataMap. printResult must follow each parse: it
 * copies the current models into prevModelDataMap for the next cycle, emits one line per endpoint
 * and starts an empty current map. The first printResult call only seeds the previous map and
 * returns null, so differences appear from the second cycle on.
 */
package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.monitoring.java.gc_jmx.GcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class SpringReqResponseDataReader extends SpringDataReader {

  private SpringBootMonConfig configuration;
  private final String className = "SpringReqResponseDataReader";
  private SpringBootResponseModel bootReqRespModelOBJ = null;
  private String strVectorSeparator = "_";
  private final String STATUS_1XX = "counter.status.1";
  private final String STATUS_2XX = "counter.status.2";
  private final String STATUS_3XX = "counter.status.3";
  private final String STATUS_4XX = "counter.status.4";
  private final String STATUS_5XX = "counter.status.5";
  /**
   * Maps each vector name to the sequence id it was first printed with; entries are kept across
   * cycles, so a returning endpoint keeps its id.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  private CmonUtils cmonutils = null;
  /**
   * Next sequence id to hand out, starting at 0 and incremented once per new vector name.
   */
  private int vecSeqId;
  
  public SpringReqResponseDataReader(SpringBootMonConfig configuration, CmonUtils cmonutils) {
    this.configuration = configuration;
    this.cmonutils = cmonutils;
  }
  
  /**
   * Parses the value's string form, so both numbers and numeric strings work; a missing key or a
   * non-numeric value throws, and the calling method catches and logs it.
   */
  public double convertJsonToDouble(JSONObject response, String key)
  {
    double valDouble = Double.parseDouble(response.get(key).toString());
    return valDouble;
  }
  
 /**
  * Returns 1 after filling and differencing the models, 2 when the response has neither
  * status-counter nor response-time keys, and 0 when parsing throws. When only one of the two key
  * families is present, the name of the absent one is appended to uri.
  */
 @Override
  protected byte parseResponseStrAndSetData(JSONObject response, StringBuilder uri) { 
    String methodName = "parseResponseStrAndSetData";
    
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "method called response = " + response);
    
    try {
      Set keysSet = response.keySet();
      String vecName = "";
      
      if (currentModelDataMap == null) 
        currentModelDataMap = new HashMap<String, SpringBootModel>();
      
      // Cleared on every call so that endpoints missing from this response are not carried into
      // this cycle.
      currentModelDataMap.clear();
      int respCount = 0, respTimeCount = 0;
      
      for (Object key : keysSet){
        vecName ="";
        if (((String)key).startsWith("counter.status.")) {
          respCount++;
          // skips "counter.status.NNN." to keep only the endpoint name
          String statuscode = ((String) key).substring(19,((String) key).length());
          
          vecName = statuscode;
          // The vector name is the endpoint part, prefixed with the configured prefix and
          // separator unless the prefix is null, empty or NOPREFIX; e.g. prefix app with separator
          // _ and endpoint x gives app_x.
          if(configuration.getVecPrefix() != null && !configuration.getVecPrefix().equals("") && !configuration.getVecPrefix().equalsIgnoreCase("NOPREFIX"))
            vecName = configuration.getVecPrefix() + configuration.getStrVectorSeparator() + statuscode;
          
          // Several status codes and the gauge for one endpoint share a model, so an existing
          // entry is reused rather than replaced.
          if (currentModelDataMap.containsKey(vecName))
            bootReqRespModelOBJ = (SpringBootResponseModel) currentModelDataMap.get(vecName);
          else {
            
            bootReqRespModelOBJ = new SpringBootResponseModel(configuration.getInterval(),configuration.isExtendedStatsReq());
          }
          
          parseAndSetResponseCount(response, (String) key, bootReqRespModelOBJ);
          currentModelDataMap.put(vecName, bootReqRespModelOBJ);
        }
        else if (((String)key).startsWith("gauge.response.")) {
          respTimeCount++;
          
          // 15 is the length of "gauge.response.", so the key gauge.response.x yields the endpoint
          // x.
          String statuscode = ((String) key).substring(15,((String) key).length());
          
          vecName = statuscode;
          if(configuration.getVecPrefix() != null && !configuration.getVecPrefix().equals("") && !configuration.getVecPrefix().equalsIgnoreCase("NOPREFIX"))
            vecName = configuration.getVecPrefix() + configuration.getStrVectorSeparator() + statuscode;
          
          if (currentModelDataMap.containsKey(vecName))
            bootReqRespModelOBJ = (SpringBootResponseModel) currentModelDataMap.get(vecName);
          else {
            bootReqRespModelOBJ = new SpringBootResponseModel(configuration.getInterval(),configuration.isExtendedStatsReq());
          }
          
          parseAndSetRespTime(response, (String)key, bootReqRespModelOBJ);
          currentModelDataMap.put(vecName, bootReqRespModelOBJ);
          
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Method called to set model data for vectorName = "+ (String)key + " data = " + bootReqRespModelOBJ.toString());
        }
      }
      
      if(respTimeCount == 0){
        // When both counts are zero the cleared map stays empty, so nothing usable was found.
        if(respCount == 0 && currentModelDataMap.size() == 0){
          return 2;
        }
        else{
          // Only status counters were found, so the missing response-time family is reported
          // through uri.
          uri.append("Response Time");
        }
      }
      else if(respCount == 0){
        uri.append("Status Counter");
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing response json = ", e);
      return 0;
    }        
    // Differences are computed only after every key has been read, because one endpoint's counters
    // and gauge may arrive in any order.
    setCalculatedReqRespData();
    return 1;
  }
  
  private void setCalculatedReqRespData()
  {
    String methodName = "setCalculatedReqRespData";
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "method called");
    
    SpringBootResponseModel currentDataModel = null;
    SpringBootResponseModel prevDataModel = null;
    
    try {
      // Null until the first printResult, so the first cycle keeps its raw cumulative values.
      if (prevModelDataMap != null) {
        Set keysSet = currentModelDataMap.keySet();
        
        for (Object key : keysSet) {
          currentDataModel = (SpringBootResponseModel) currentModelDataMap.get((String) key);
          
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "Key Name = " + (String) key, " Current Model Data = " + currentDataModel.toString());
          
          prevDataModel = (SpringBootResponseModel) prevModelDataMap.get((String) key);
          
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "Key Name = " + (String) key, " Previous Model Data = " + prevDataModel);
          
          // An endpoint that is new this cycle has no previous model and keeps its raw sample
          // values.
          if (currentDataModel != null && prevDataModel != null) {
            
            // Each status class becomes the change since the last cycle; e.g. 2xx samples of 100
            // and then 130 give 30.
            currentDataModel.setResponses1xx(GcUtils.getPositiveDifferenceValue(currentDataModel.get1XXResponsesFromSample(),  prevDataModel.get1XXResponsesFromSample()));
            currentDataModel.setResponses2xx(GcUtils.getPositiveDifferenceValue(currentDataModel.get2XXResponsesFromSample(), prevDataModel.get2XXResponsesFromSample()));
            currentDataModel.setResponses3xx(GcUtils.getPositiveDifferenceValue(currentDataModel.get3XXResponsesFromSample(), prevDataModel.get3XXResponsesFromSample()));
            currentDataModel.setResponses4xx(GcUtils.getPositiveDifferenceValue(currentDataModel.get4XXResponsesFromSample(), prevDataModel.get4XXResponsesFromSample()));
            currentDataModel.setResponses5xx(GcUtils.getPositiveDifferenceValue(currentDataModel.get5XXResponsesFromSample(), prevDataModel.get5XXResponsesFromSample()));
            double totalMinorGCCount = currentDataModel.getTotalNumberOfResponses();
            
            // The response-time sample is differenced the same way before the average is taken.
            currentDataModel.setResponseTime(GcUtils.getPositiveDifferenceValue(currentDataModel.getResponseTimeFromSample(), prevDataModel.getResponseTimeFromSample()));
            double respsTimeDelta = currentDataModel.getResponseTime();
            
            // The average is the response-time change divided by the response total; e.g. a change
            // from 500 to 650 over 30 responses gives 5. With zero responses the average is left
            // unset.
            if(totalMinorGCCount > 0.00){
              double respsTimePerRespTime = (respsTimeDelta / totalMinorGCCount);
              currentDataModel.setAvgRespTime(respsTimePerRespTime);
            }
          }
          
          currentModelDataMap.put((String) key, currentDataModel);
        }
      }
      return;
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in data calculation = ", e);
    }
  }
  
  /**
   * Overwrites rather than adds, so each endpoint keeps a single gauge value; a parse failure is
   * logged and leaves the model's value unchanged.
   */
  private void parseAndSetRespTime(JSONObject response, String vName, SpringBootResponseModel springBootResponseModel) {
    String methodName = "parseAndSetRespTime";
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "method called for key = " + vName);
    try {
      springBootResponseModel.setResponseTimeFromSample(Double.parseDouble(response.get(vName).toString()));
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing response time = ", e);
    }
  }
  
  /**
   * Buckets the count by the status digit after "counter.status." and adds it, so
   * counter.status.200.x = 5 and counter.status.201.x = 3 put 8 into the 2xx total for x. Keys
   * whose digit is not 1 to 5 are ignored, and a failure is logged without stopping the caller's
   * loop.
   */
  public void parseAndSetResponseCount(JSONObject response, String key, SpringBootResponseModel springBootResponseModel) {
    String methodName = "parseAndSetResponseCount";
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "method called for key = " + key);
    
    try {
      if(key.startsWith(STATUS_1XX))
        springBootResponseModel.set1XXResponsesFromSample(springBootResponseModel.get1XXResponsesFromSample() + convertJsonToDouble(response,key));
      else if(key.startsWith(STATUS_2XX))
        springBootResponseModel.set2XXResponsesFromSample(springBootResponseModel.get2XXResponsesFromSample() + convertJsonToDouble(response,key));
      else if(key.startsWith(STATUS_3XX))
        springBootResponseModel.set3XXResponsesFromSample(springBootResponseModel.get3XXResponsesFromSample() + convertJsonToDouble(response,key));
      else if(key.startsWith(STATUS_4XX))
        springBootResponseModel.set4XXResponsesFromSample(springBootResponseModel.get4XXResponsesFromSample() + convertJsonToDouble(response,key));
      else if(key.startsWith(STATUS_5XX))
        springBootResponseModel.set5XXResponsesFromSample(springBootResponseModel.get5XXResponsesFromSample() + convertJsonToDouble(response,key));
    } 
    catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing data = ", e);
    }
  }
  
  /**
   * Returns one line per vector, "id:name|data" the first time a name is seen and "id|data"
   * afterwards; a flag equal to NaN in any case is passed on to the model's printResult.
   */
  @Override
  public ArrayList<String> printResult(String nanFlag) {
    String methodName = "printResult";
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, methodName, "", "", "Method Started data map size =" + currentModelDataMap.size());
    
    ArrayList<String> result = new ArrayList<String>();
    String val = null;
    
    if (currentModelDataMap != null && prevModelDataMap != null) {
        // copy current map to previous map, as we are getting new set of data
        String sKey;
        prevModelDataMap.clear();
        // The copied models still hold this cycle's raw sample values, which the next
        // setCalculatedReqRespData subtracts from.
        prevModelDataMap.putAll(currentModelDataMap);
       
        Set keysSet = currentModelDataMap.keySet();
        SpringBootResponseModel springBootResponseModel = null;
        
        HashMap<String, String> currVsmap = new HashMap<String, String>();
        for (Object key : keysSet) {
          sKey = (String) key;
          springBootResponseModel = (SpringBootResponseModel) currentModelDataMap.get(sKey);
          
          // assign a sequence id to vectors seen for the first time
          if (!vecSeqIDMap.containsKey(sKey)) {
            vecSeqIDMap.put(sKey, vecSeqId++);
            if(nanFlag != null && nanFlag.equalsIgnoreCase("NaN"))
              result.add(vecSeqIDMap.get(sKey) + ":" + sKey + "|" + springBootResponseModel.printResult(nanFlag));
            else
              result.add(vecSeqIDMap.get(sKey) + ":" + sKey + "|" + springBootResponseModel.printResult());
          } else {
            if(nanFlag != null && nanFlag.equalsIgnoreCase("NaN"))
              result.add(vecSeqIDMap.get(sKey) + "|" + springBootResponseModel.printResult(nanFlag));
            else
              result.add(vecSeqIDMap.get(sKey) + "|" + springBootResponseModel.printResult());
          }
          
          // Records every vector present this cycle for the deletion check below.
          if(currVsmap.get(sKey) == null)
            currVsmap.put(sKey, "");
        }
        
        // cmonutils compares all known vectors with this cycle's vectors, and a non-empty result
        // string is added as an extra line.
        val = cmonutils.getDeleteVectorsFromSample(vecSeqIDMap, currVsmap);
        
        if(!val.equals(""))
          result.add(val);

        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, methodName, "", "", "Returing result = " + result.toString());
        currentModelDataMap = new HashMap<String, SpringBootModel>();        
      } else {
        // prevModelDataMap now refers to this same map object, so current must become a new map,
        // or the next parse's clear() would also empty the previous data.
        prevModelDataMap = currentModelDataMap;
        currentModelDataMap = new HashMap<String, SpringBootModel>();
        // Null marks the first cycle, which has no differences to print.
        result = null;
      }
        return result;
  }
}
