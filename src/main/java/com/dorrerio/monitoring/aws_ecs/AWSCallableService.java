/*
 * Collects one container's stats by running a shell command and storing the parsed values in this
 * instance's own map. The output is normalized to JSON text and converted from XML when the
 * configuration's response type is 1. It is then passed to the GenericRestMonitorExecutor shared
 * with other callers, which fills the map. The first call with the flag set inspects the first
 * character of the response, and may switch the shared configuration to XML for all later parsing.
 * The same map instance is always returned: empty if the command printed nothing, partly filled if
 * a step failed.
 */
package com.dorrerio.monitoring.aws_ecs;

import com.dorrerio.monitoring.genericRestMonitor.GenericRESTConstant;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestMonitorExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AWSCallableService implements Callable<Map<String, String>>{
 private String className = "AWSCallableService";
 private String containerStatscmd;
 protected CmonLog cmonLog;
 protected CmonUtils cmonUtils;
 private GenericRestMonitorExecutor genericRestMonitorExecutor= null;
 private AWSECSConfiguration configuration;
 private boolean isfirsTimeFlag = true;
 Map<String, String> tempVectorMap = new HashMap<String, String>();
 String id ="";
 
 public AWSCallableService(String containerStatscmd, CmonLog cmonLog, CmonUtils cmonUtils,GenericRestMonitorExecutor genericRestMonitorExecutor,AWSECSConfiguration configuration, boolean isfirsTimeFlag, String id) {
     this.containerStatscmd = containerStatscmd;
     this.cmonLog = cmonLog;
     this.cmonUtils = cmonUtils;
     this.genericRestMonitorExecutor = genericRestMonitorExecutor;
     this.configuration = configuration;
     this.isfirsTimeFlag = isfirsTimeFlag;
     this.id = id;
   }
 
 /**
  * Returns null for null or blank input and for any parse failure, including top-level JSON that
  * is not an object, since the failed cast is caught below.
  */
 protected JSONObject getJSONObject(String data) {
   
   if(cmonLog.debugLevel >= CmonLog.INFO)
     cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + data);
   
   try {
     if(data == null || data.trim().equals("")) {
       cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
       return null;
     }
     JSONParser jsonParser = new JSONParser();
     JSONObject jsonObj = (JSONObject) jsonParser.parse(data);
     
     if(cmonLog.debugLevel >= CmonLog.DEBUG)
     cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + jsonObj);
     
     return jsonObj;
   } catch(Exception ex) {
     cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", ex);
   }
   return null; 
 }

  @Override
  public Map<String, String> call() throws Exception {
    try{
      String Response = null;
      JSONObject jsonObject = null;
      Response = cmonUtils.getRunCommandOutput(containerStatscmd, null);
      if(Response == null || Response.equals("")){
        return tempVectorMap;
      }else{
        // A successful parse is re-serialized to JSON text; if parsing failed the raw text is
        // kept, which is what lets XML output reach the first-character check.
        jsonObject = getJSONObject(Response);
        if(jsonObject != null)
          Response = jsonObject.toJSONString();
      }
      // The flag is cleared after one check, so a later call on this instance does not re-detect;
      // type 1 is never reset here.
      if(isfirsTimeFlag){
        if(Response.charAt(0) == GenericRESTConstant.Xml){
          configuration.setResponseType(1);
        }
        isfirsTimeFlag = false;
      }
      if(configuration.getResponseType() == 1){
       Response = genericRestMonitorExecutor.parseXmlToJson(Response);
      }
      
       // A false result is only logged; the map is still returned with whatever the executor
       // managed to put into it.
       if(!genericRestMonitorExecutor.getAndSetData(Response , tempVectorMap)) {
         cmonLog.errorLog(className, "parseAndSetData", "", "", "Monitor Data not set successfully for container = " +id);
       }
    }catch(Exception e){
      // Every exception is swallowed so that one failing container does not fail the whole batch.
      cmonLog.stackTraceLog(className, "call", "", "", "caught exception in fetching stats for container = " + id, e);
      return tempVectorMap;
    }
      return tempVectorMap;
  }

}
