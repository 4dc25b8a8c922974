/*
 * Polls Google Compute Engine for zone data on a background thread and turns what it finds into
 * alerts sent to a REST endpoint. Each cycle of run fetches an access token from the token file
 * and reads the current map of per-project alert properties from the master property. For each
 * property it builds a request URL and passes the response through getJSONObject and
 * parseResponse. Zone responses go to the helper for parsing and message building, and sendMessage
 * joins the resulting messages into one alert whose policy depends on severity. The loop ends on a
 * stop request, a missing token or property map, or any exception; otherwise it sleeps for the
 * master property's interval between cycles.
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

public class GcpEventPoller extends Thread {

  /**
   * Volatile so that a stop request made through setThreadToStop from another thread is seen by
   * the loop. The flag is checked only at the start of a cycle, so a cycle already under way, or
   * its sleep, runs to its end first.
   */
  private volatile boolean isThreadToStop = false;

  private CmonLog cmonLog = null;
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
   * Maps a severity name to the alert policy that replaces the default policy for alerts of that
   * severity.
   */
  HashMap<String, String> globalPolicyMap = null;

  private String gcpTokenPath = null;
  private String GCPTOKEN = null;
  public GCPTokenGenerator tknGenObj = null;
  /**
   * Created once and passed to GCPTokenGenerator on every cycle, so the same holder instance is
   * reused across cycles.
   */
  TokenDto GCPTokenDTOj = null;

  /**
   * Stores the configuration and creates the one helper used by every cycle; nothing is fetched
   * until the thread is started.
   */
  public GcpEventPoller(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, byte debugLevel, 
		  GCPMasterAPIAlertProp apiMasterAlertProp, String alertRestURL, String policy
                   , String trNumber, String ruleName, HashMap<String, String> globalPolicyMap,String gcpTokenPath) {
      
    this.cmonLog = cmonLog;
    this.cmonTraceLog = cmonTraceLog;
    this.cmonUtils = cmonUtils;
    this.debugLevel = debugLevel;
    this.apiMasterAlertProp = apiMasterAlertProp;
    this.alertRestURL = alertRestURL;
    this.policy = policy;
    this.trNumber = trNumber;
    this.ruleName = ruleName;
    this.globalPolicyMap = globalPolicyMap;
    this.gcpTokenPath = gcpTokenPath;
    gcpAlertHelper = new GCPAlertHelper(cmonLog, cmonUtils, cmonTraceLog, debugLevel);
    
    GCPTokenDTOj = new  TokenDto();
    

    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "Object", "", "", "API Master Prop = "+apiMasterAlertProp+", Alert Rest End URL = "+alertRestURL+", Policy = "+policy+", TR = "+trNumber+", DebugLevel = "+debugLevel+", RuleName = "+ruleName);
  }

  public void setThreadToStop(boolean isThreadToStop)
  {
    this.isThreadToStop = isThreadToStop;
  }

  public boolean isThreadToStop()
  {
    return isThreadToStop;
  }

  /**
   * Each pass of the loop is one polling cycle. A per-property problem (empty response or failed
   * parsing) skips only that property. A missing token, an absent property map or any thrown
   * exception, including an interrupt during the sleep, ends the thread with the stop flag set.
   */
  public void run()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "run", "", "", "method called. GCP Master Prop = "+apiMasterAlertProp);

    HashMap<String, ArrayList<GCPSpecifiedAlertProp>> alertPropMap = null;

    try
    {
      while(true)
      {
        if(isThreadToStop)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "run", "", "", "Catched event to stop thread, so stopping thread for = "+apiMasterAlertProp);
          isThreadToStop = true;
          break;
        }
        
        // getting update token for gcp
        GCPTOKEN = GCPTokenGenerator.getToken(gcpTokenPath, false, GCPTokenDTOj);
        // A null token ends the thread rather than polling without credentials.
        if(GCPTOKEN == null)
        {
          cmonLog.errorLog(className, "runOnce", "", "",  "Error in getting Token from file = " + gcpTokenPath);
          isThreadToStop = true;
          break;
        }

        // The map is read again every cycle rather than kept from the previous one, and a null map
        // ends the thread.
        alertPropMap = apiMasterAlertProp.getAlertPropMap();
        if(alertPropMap == null)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "run", "", "", "No Specified gcp alert property are found for alert processing, so stopping thread for = "+apiMasterAlertProp);
          isThreadToStop = true;
          break;
        }

        Set mapKeyList = alertPropMap.keySet();
        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "run", "", "", "Following are properties to fetch for alert management = "+mapKeyList);

        // Keys are kinds, and each kind maps to a list of properties; one request is sent per
        // property.
        for(Iterator it = mapKeyList.iterator(); it.hasNext();)
        {
          String kind = (String)it.next();
          ArrayList<GCPSpecifiedAlertProp> alertList = alertPropMap.get(kind);

          for(GCPSpecifiedAlertProp gcpAlertProp : alertList)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
            	cmonLog.debugLog(className, "run", "", "", "Project Name = "+gcpAlertProp.getProjectName()+", Kind = "+gcpAlertProp.getKind()+", Reason = "+gcpAlertProp.getReason());

            String requestURL = getGCPRequestURL(gcpAlertProp.getKind(), gcpAlertProp.getProjectName());
            String response = gcpAlertHelper.sendRequestToServer(requestURL, GCPTOKEN);

            // An empty response skips only this property, and the remaining properties of the
            // cycle are still polled.
            if(response.equals(""))
            {
              cmonLog.errorLog(className, "run", "", "", "Response not found from URL = " + requestURL);
              continue;
            }

            //Parsing detail of each API call on the basis of kind
            if(!parseResponse(response, gcpAlertProp))
            {
              cmonLog.errorLog(className, "run", "", "", "Error in parsing from URL =  " + requestURL);
              continue;
            }
          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for = "+apiMasterAlertProp.getPrgsInterval());
        // The interval goes straight to Thread.sleep, so it is in milliseconds; an interrupt here
        // throws, and the catch below turns that into a thread stop.
        Thread.sleep(apiMasterAlertProp.getPrgsInterval());
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught Exception in capturing event for master property = "+apiMasterAlertProp, e);
      isThreadToStop = true;
    }
  }

  /**
   * Cuts a raw response down to the text between its first '{' and last '}' and parses that as a
   * JSON object. Null, blank or unparsable input, or a top-level JSON array (which fails the
   * cast), yields null.
   */
  private JSONObject getJSONObject(String line)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = "+line);

    JSONObject jsonObject = null;
    String startKey = "{";
    String endKey = "}";

    try
    {
      if((line == null) || line.trim().equals(""))
      {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      // Once a newline is appended the line can no longer end with '}', so the check below always
      // cuts to the span from the first '{' to the last '}'. With no '{' in the text, substring
      // gets -1 and throws, and the catch returns null.
      if(!line.endsWith("\n"))
        line = line + "\n";

      if(!(line.startsWith(startKey) && line.endsWith(endKey)))
        line = line.substring(line.indexOf(startKey), line.lastIndexOf(endKey) + 1);

      JSONParser parser = new JSONParser();
      jsonObject = (JSONObject)parser.parse(line);
      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = "+jsonObject);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
      jsonObject = null;
    }

    return jsonObject;
  }

  /**
   * Returns false only on a failure: the response is not JSON, zone parsing fails, no message list
   * is built, or something throws. A zone response with no events counts as success, and so does
   * any kind other than zone, which is not examined.
   */
  private boolean parseResponse(String responseText, GCPSpecifiedAlertProp gcpAlertProp)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "parseResponse", "", "", "parseResponse method called. for project Name =" + gcpAlertProp.getProjectName()+" where kind = "+gcpAlertProp.getKind()+" and response =["+responseText+"]");

    try
    {
      JSONObject jsonObject = getJSONObject(responseText);
      if(jsonObject == null)
      {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return false;
      }

      if(gcpAlertProp.getKind().equalsIgnoreCase("Zone"))
      {
        boolean status = gcpAlertHelper.parseZoneData(jsonObject, gcpAlertProp, apiMasterAlertProp.getRegion());

        if(!status)
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "Zone Response parsing status = "+status+" for Specific Propery "+gcpAlertProp);
          return false;
        }

        ArrayList<String> messageList = gcpAlertHelper.getComponentZoneMessageList(gcpAlertProp, apiMasterAlertProp.getRegion());
        if(messageList == null)
          return false;
        if(messageList.size() < 1)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "parseResponse", "", "", "For zone, no event is occurred, under project = "+gcpAlertProp.getProjectName());
          return true;
        }

        return sendMessage(messageList, gcpAlertProp, "Zone");
      }
      else
        return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseResponse", "", "", "", e);
      return false;
    }
  }

  /**
   * Combines all messages into one alert: their texts are joined with commas and their counts are
   * summed, while severity and policy come from the last message processed. Returns false only
   * when an exception is thrown; a failed delivery is logged but still returns true, and an empty
   * list sends nothing.
   */
  private boolean sendMessage(ArrayList<String> messageList, GCPSpecifiedAlertProp gcpAlertProp, String kind)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "sendMessage", "", "", "method called. Messages = "+messageList);

    try
    {
      if(messageList.size() > 0)
      {
        StringBuffer messageSB = new StringBuffer();
        String severity = null;
        String alertPolicy = null;
        int total = 0;

        for(int i = 0; i < messageList.size(); i++)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "sendMessage", "", "", "Sending alert message = "+messageList.get(i));
          String msgStr = messageList.get(i);

          // Each message is split as text|severity|count. For example, "a|Major|2" gives text "a"
          // and severity "Major" and adds 2 to the total. Fewer than three parts or a non-numeric
          // count throws, and the whole alert is dropped.
          String strAr[] = msgStr.split("\\|");
          String mText = strAr[0];
          severity = strAr[1];
          total = total + Integer.parseInt(strAr[2]);

          // A blank or "undefined" severity falls back to Normal; a severity-specific policy in
          // globalPolicyMap, when present, replaces the default policy.
          if((severity == null) || severity.equals("") || severity.equals("undefined"))
            severity = "Normal";

          alertPolicy = policy;
          if((globalPolicyMap.get(severity) != null))
            alertPolicy = globalPolicyMap.get(severity);

          if(i != (messageList.size() - 1))
            messageSB.append(mText).append(",");
          else
            messageSB.append(mText);
        }

        String region = "";
        String zone = "";
        String count = "";

        // With a total above one, the alert carries the generic labels "Region" and "Zone". With
        // exactly one, the actual zone and region are cut from the first message. With zero or
        // less both stay empty, as count does in every case.
        if(total > 1)
        {
          if(kind.equals("Zone"))
          {
            region = "Region";
            zone = "Zone";
          }
        }
        else if(total == 1)
        {
          if(kind.equals("Zone"))
          {
            String msg = messageList.get(0);
            // For "Zone: us-east1-b (Region us-east1)|Major|1", the zone runs from two characters
            // after ':' to just before the space ahead of '(', giving "us-east1-b". The region
            // starts seven characters after "Region" (past the word and its space) and ends at the
            // first ')', giving "us-east1".
            zone = msg.substring(msg.indexOf(":") + 2, msg.indexOf("(") - 1).trim();
            region = msg.substring(msg.indexOf("Region") + 7, msg.indexOf(")")).trim();
          }
        }

        if(!gcpAlertHelper.sendAlertMessage(messageSB.toString(), alertRestURL, GCPAlertHelper.getSeverity(severity), ruleName, alertPolicy, trNumber, region, zone, count))
          cmonLog.errorLog(className, "sendMessage", "", "", "From API(" + gcpAlertProp.getProjectName() + "), Alert(" + messageSB.toString() + ") is not successfully send to " + alertRestURL);
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "sendMessage", "", "", "From API(" + gcpAlertProp.getProjectName() + "), Alert(" + messageSB.toString() + ") is successfully send to " + alertRestURL);
        }
      }
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "sendMessage", "", "", "Exception in sending message", e);
      return false;
    }
  }

  /**
   * Builds the Compute Engine zones-list URL for the project when the kind is zone, in any letter
   * case; any other kind yields null.
   */
  private String getGCPRequestURL(String kind, String projectName)
  {
    String requestURL = null;

    if(kind.equalsIgnoreCase("zone"))
      requestURL = "https://www.googleapis.com/compute/v1/projects/" + projectName + "/zones";

    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "getGCPRequestURL", "", "", "Gcp Request URL = "+requestURL);

    return requestURL;
  }
}
