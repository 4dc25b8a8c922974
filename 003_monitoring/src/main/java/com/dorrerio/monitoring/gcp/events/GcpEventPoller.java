/*
 * Runs as a background thread that, on each pass, loads a GCP access token, asks the Compute
 * Engine API for each configured project's zone list, and forwards any zone events it finds as one
 * alert to a REST endpoint. run drives each pass. getGCPRequestURL builds the URL and
 * gcpAlertHelper fetches it. parseResponse turns the text into JSON through getJSONObject and, for
 * kind Zone, has the helper build message segments that sendMessage joins and posts. The loop ends
 * on a stop request, a missing token, a null property map or an exception reaching run; otherwise
 * it sleeps getPrgsInterval between passes.
 */
package com.dorrerio.monitoring.gcp.events;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GcpEventPoller  extends Thread {

  /**
   * Volatile so that a stop request from another thread is seen by run. It is checked only at the
   * top of each pass, so the current pass and its sleep finish before the thread exits.
   */
  private volatile boolean isThreadToStop = false;

  private CmonLog  cmonLog = null;
  private CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  
  private byte debugLevel = 0;
  private GCPMasterAPIAlertProp apiMasterAlertProp = null;
  private String alertRestURL = null;

  private String policy = null;
  private String trNumber = null;
  private String ruleName = null;

  private String className = "GcpEventPoller";
  private GCPAlertHelper gcpAlertHelper = null;

  /**
   * Maps a severity name to a policy; sendMessage uses it to override the default policy for that
   * severity.
   */
  HashMap<String, String> globalPolicyMap = null;
  
  private String gcpTokenPath = null;
  /**
   * Token fetched at the start of the latest pass and sent with every request in that pass.
   */
  private String GCPTOKEN = null;
  public GCPTokenGenerator tknGenObj = null; 
  /**
   * Created once and passed to every getToken call, so the same object is reused across passes.
   */
  TokenDto GCPTokenDTOj = null;

  /**
   * Parametrize constructor for GcpEventPoller
   */
  public GcpEventPoller(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, 
      byte debugLevel, GCPMasterAPIAlertProp apiMasterAlertProp, String restURL, 
      String policy, String trNumber, String ruleName, HashMap<String, String> globalPolicyMap, String gcpTokenPath) {
    this.cmonLog = cmonLog;
    this.cmonTraceLog = cmonTraceLog;
    this.cmonUtils = cmonUtils;
    this.debugLevel = debugLevel;
    this.apiMasterAlertProp = apiMasterAlertProp;
    this.alertRestURL = restURL;
    this.policy = policy;
    this.trNumber = trNumber;
    this.ruleName = ruleName; 
    this.globalPolicyMap = globalPolicyMap;
    this.gcpTokenPath = gcpTokenPath;
    // The helper does the HTTP request, the zone parsing and the alert posting, using the same
    // loggers and debug level.
    this.gcpAlertHelper = new GCPAlertHelper(cmonLog, cmonUtils, cmonTraceLog, debugLevel);
    this.GCPTokenDTOj = new TokenDto();
    
    cmonLog.debugLogAlways(className, "Object", "", "", "API Master Prop = " + apiMasterAlertProp + ", Alert Rest End URL = " + restURL + 
    		", Policy = " + policy + ", TR = " + trNumber + ", DebugLevel = " + debugLevel + ", RuleName = " + ruleName);
    
  }

  public void setThreadToStop(boolean isThreadToStop) {
    this.isThreadToStop = isThreadToStop;
  }

  public boolean isThreadToStop() {
    return isThreadToStop;
  }

  @Override
  public void run() {
    cmonLog.debugLogAlways(className, "run", "", "", "method called. GCP Master Prop = " + apiMasterAlertProp);
    String url = null, response = null;
    
    try {
      boolean parsedStatus = false;
      
      // Each iteration is one full pass over all alert properties, followed by a sleep.
      while(true) {
        if(isThreadToStop()) {
          cmonLog.debugLogAlways(className, "run", "", "", "Catched event to stop thread, so stopping thread for = " + apiMasterAlertProp);
          isThreadToStop = true;
          break;
        }
        
        // The token is fetched again on every pass, before any request is made.
        GCPTOKEN = GCPTokenGenerator.getToken(gcpTokenPath, false, GCPTokenDTOj);
        // A null token ends the thread at once; there is no retry.
        if(GCPTOKEN == null){
      	  cmonLog.errorLog(className, "runOnce", "", "",  "Error in getting Token from file = " + gcpTokenPath);
      	  isThreadToStop = true;
      	  break;
        }
        
        HashMap<String,ArrayList<GCPSpecifiedAlertProp>> alertPropMap = apiMasterAlertProp.getAlertPropMap();
        ArrayList<GCPSpecifiedAlertProp> specifiedAlertPropList = null;
        
        // A null map stops the thread. An empty map only makes the pass do nothing before it
        // sleeps.
        if(alertPropMap == null) {
          cmonLog.debugLogAlways(className, "run", "", "", "No Specified gcp alert property are found for alert processing, so stopping thread for = " + apiMasterAlertProp);
          isThreadToStop = true;
          break;
        } else {
          /*Iterate alertPropMap and send alert messages
          *for each GCPSpecifiedAlertProp(project id, kind, reason)
          **/
          Set<String> keySet = alertPropMap.keySet();
          cmonLog.debugLog(className, "run", "", "", "Following are properties to fetch for alert management = " + keySet);
          
          Iterator<String> iterateSet = keySet.iterator();
          while(iterateSet.hasNext()) {
            
            String key = iterateSet.next();
            specifiedAlertPropList = alertPropMap.get(key);
            
            // traversing each specifiedAlertPropList  
            for (GCPSpecifiedAlertProp gcpSpecifiedAlertProp : specifiedAlertPropList) { 
              
              cmonLog.debugLog(className, "run", "", "", "Project Name = " + gcpSpecifiedAlertProp.getProjectName() + ", Kind = " + gcpSpecifiedAlertProp.getKind() +
            		  ", Reason = " + gcpSpecifiedAlertProp.getReason());
              
              url = getGCPRequestURL(gcpSpecifiedAlertProp.getKind(),  gcpSpecifiedAlertProp.getProjectName());
              response = gcpAlertHelper.sendRequestToServer(url,GCPTOKEN);
              
              // An empty response skips only this property; the loop goes on to the next one.
              if(response.equals("")) {
                cmonLog.errorLog(className, "run", "", "", "Response not found from URL = " + url);
                continue;
              } 
              
              // A parse or send failure is only logged and the pass continues, so one bad project
              // does not stop the thread.
              parsedStatus = parseResponse(response, gcpSpecifiedAlertProp);
              if(!parsedStatus) {
                cmonLog.errorLog(className, "run", "", "", "Error in parsing from URL =  " + url);
                continue;
              } 
            
            }
            
          }  
        }        
        
        cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for = " + apiMasterAlertProp.getPrgsInterval());
        // Thread.sleep takes milliseconds, so getPrgsInterval is read as a millisecond count.
        Thread.sleep(apiMasterAlertProp.getPrgsInterval());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught Exception in capturing event for master property = " + apiMasterAlertProp, e);
      isThreadToStop = true;
      return;
    }
  }
  
  /**
   * Returns null for null or blank input, or when parsing fails. Because a newline is appended
   * whenever one is missing, the text never ends with "}", so the substring from the first "{" to
   * the last "}" is always taken. For example, "xx{\"a\":1}yy" becomes "{\"a\":1}". With no "{"
   * the substring throws, the exception is caught, and the result is null.
   */
  private JSONObject getJSONObject(String response) {
    cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + response);
    try {

      JSONParser parser = null;
      JSONObject jsonObj = null;
      String startTag = "{";
      String endTag = "}";
      
      if(response == null || response.trim().equals("")) {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      //formatting response string
      if (!response.endsWith("\n")) {
        response += "\n";
      }
      if (!response.startsWith(startTag) || !response.endsWith(endTag)) {
        response = response.substring(response.indexOf(startTag), response.lastIndexOf(endTag) + 1);
      }
      parser = new JSONParser();
      jsonObj = (JSONObject) parser.parse(response);
      cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + jsonObj);
      return jsonObj;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
      return null;
    }
  }
  
  /**
   * Parse response for kind Zone; other kinds are not parsed.
   * @return boolean
   */
  private boolean parseResponse(String response, GCPSpecifiedAlertProp gcpSpecifiedAlertProp) {

    cmonLog.debugLog(className, "parseResponse", "", "", "parseResponse method called. for project Name =" + gcpSpecifiedAlertProp.getProjectName() + " where kind = " 
          + gcpSpecifiedAlertProp.getKind() + " and response =[" + response + "]");

    try{

      boolean parsingStatus;
      ArrayList<String> componentMessageList = null; //message segment for zone kind

      // A null object means the text was not JSON; returning false makes run log a parse error for
      // this URL.
      JSONObject jsonObj = getJSONObject(response);
      if(jsonObj == null) {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return false;
      }

      // Only kind "Zone", in any letter case, is parsed; every other kind returns true and sends
      // nothing.
      if(gcpSpecifiedAlertProp.getKind().equalsIgnoreCase("Zone")) {
        parsingStatus = gcpAlertHelper.parseZoneData(jsonObj, gcpSpecifiedAlertProp, apiMasterAlertProp.getRegion());

        if(!parsingStatus) {
          cmonLog.errorLog(className, "parseResponse", "", "", "Zone Response parsing status = " + parsingStatus + " for Specific Propery " + gcpSpecifiedAlertProp);
          return false;
        }

        //After successfully parsing zone kind, message segment is return for zone
        componentMessageList = gcpAlertHelper.getComponentZoneMessageList(gcpSpecifiedAlertProp, apiMasterAlertProp.getRegion());


      } else {
        return true;
      }

      // A null segment list is treated as a failure.
      if(componentMessageList == null) {
        return false;
      }

      //componentMessageList size less than one, it does not find any event
      if (componentMessageList.size() < 1) {
        // An empty list means no zone event; that counts as success and no alert is sent.
        cmonLog.debugLog(className, "parseResponse", "", "", "For zone, no event is occurred, under project = " + gcpSpecifiedAlertProp.getProjectName());
        return true;
      } else {
        // sendMessage returns true even when the endpoint rejects the alert, so only an exception
        // during sending makes this false.
        return sendMessage(componentMessageList, gcpSpecifiedAlertProp, "Zone");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseResponse", "", "", "", e);
      return false;
    }
  }

  /**
   * Sending alert message to the alert REST endpoint
   * @return false if an exception occurred while sending, true otherwise
   */
  private boolean sendMessage(ArrayList<String> messages, GCPSpecifiedAlertProp gcpSpecifiedAlertProp, String componentType) {

    // Each message has the form text|severity|count. All texts are joined with commas into one
    // alert, and the counts are summed. Severity and policy end up taken from the last message.
    // For example, ["A|Critical|2","B|Minor|1"] gives "A,B", a total of 3, severity Minor, and the
    // "Minor" policy if the map has one.
    cmonLog.debugLog(className, "sendMessage", "", "", "method called. Messages = " + messages);
    try {
      if (messages.size() > 0) {
        StringBuffer buffer = new StringBuffer();
        String severity = null, parsedMessage = null, policy1 = null;
        String[] segArr = null;
        int totalMsg = 0;
        for (int i = 0; i < messages.size(); i++) {
          cmonLog.debugLog(className, "sendMessage", "", "", "Sending alert message = " + messages.get(i));
          segArr = messages.get(i).split("\\|");
          parsedMessage = segArr[0]; 
          severity = segArr[1]; 
          // A non-numeric count or fewer than three segments throws; the exception is caught
          // below, and false is returned.
          totalMsg += Integer.parseInt(segArr[2]); 
          
          // A blank or "undefined" severity falls back to "Normal" before the policy lookup.
          if (severity == null || severity.equals("") || severity.equals("undefined")) severity = "Normal";

          policy1 = policy;
          if(globalPolicyMap.get(severity) != null) policy1 = globalPolicyMap.get(severity);
          
          if(i != messages.size()-1) parsedMessage += ",";
          buffer.append(parsedMessage);
        }
        //ipAddress is always empty here
        String resource="", resourcePath="",ipAddress="";
        
        // With more than one event, resource and path are the fixed labels Region and Zone. With
        // exactly one event they are cut from the first message. For "x: z1 (Region r1)|Major|1",
        // the path runs from two characters after ":" to one before "(", giving "z1". The resource
        // starts seven characters after "Region" and runs to ")", giving "r1". With a total of 0,
        // both stay empty.
        if(totalMsg > 1) {
          if(componentType.equals("Zone")) {resource = "Region"; resourcePath = "Zone";}
        } else if(totalMsg == 1) {
          if(componentType.equals("Zone")) {
            String msgTxt = messages.get(0);
            resourcePath = msgTxt.substring(msgTxt.indexOf(":") + 2, msgTxt.indexOf("(") - 1).trim();
            resource = msgTxt.substring(msgTxt.indexOf("Region") + 7, msgTxt.indexOf(")")).trim();
          }
        }

        boolean ret = gcpAlertHelper.sendAlertMessage(buffer.toString(), alertRestURL, GCPAlertHelper.getSeverity(severity), ruleName, policy1,trNumber,resource, resourcePath, ipAddress);

        if (!ret) {
          cmonLog.errorLog(className, "sendMessage", "", "", "From API(" + gcpSpecifiedAlertProp.getProjectName() + "), Alert(" + buffer.toString() + ") is not successfully send to " + alertRestURL);
        } else {
          cmonLog.debugLog(className, "sendMessage", "", "", "From API(" + gcpSpecifiedAlertProp.getProjectName() + "), Alert(" + buffer.toString() + ") is successfully send to " + alertRestURL);
        }
      }
      // Returns true whether or not the alert was accepted, and also when the list is empty.
      return true;
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "sendMessage", "", "", "Exception in sending message", e);
      return false;
    }
  }
  
  /**
   * Genarate GCP request url based one kind
   * @param kind
   * @param projectName
   * @return returns url String
   */
  private String getGCPRequestURL(String kind, String projectName) {
    String gcpURL = null;
    if(kind.equalsIgnoreCase("zone")) {
      gcpURL =  "https://www.googleapis.com/compute/v1/projects/"+ projectName +"/zones";
    }
    cmonLog.debugLog(className, "getGCPRequestURL", "", "", "Gcp Request URL = " + gcpURL);
    return gcpURL;
  }

}
