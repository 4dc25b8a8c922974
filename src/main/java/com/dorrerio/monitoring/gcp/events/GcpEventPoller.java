/*
 * Runs a polling thread that, on each cycle, reads a token from a file, requests zone data for
 * each configured project, parses the JSON reply, and forwards any resulting events as one
 * combined alert to a REST endpoint. Control goes from run to parseResponse, through
 * GCPAlertHelper parsing and message building, to sendMessage and GCPAlertHelper.sendAlertMessage,
 * then the thread sleeps for the master property's interval. The loop ends when the stop flag is
 * set, no token can be read, no alert properties exist, or any exception escapes, and nothing
 * restarts it here.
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

public class GcpEventPoller extends Thread
{
  /**
   * Volatile so a stop request from another thread is seen by run; it is checked only at the start
   * of a cycle, so a sleeping thread stops after its sleep ends.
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
   * Maps a severity name to the policy used for alerts of that severity; when it has no entry, the
   * constructor's policy is used.
   */
  HashMap<String, String> globalPolicyMap = null;

  private String gcpTokenPath = null;
  /**
   * Replaced at the start of every cycle and used for all requests in that cycle.
   */
  private String GCPTOKEN = null; 
  public GCPTokenGenerator tknGenObj = null;
  /**
   * The same DTO is passed to every getToken call made by this thread.
   */
  TokenDto GCPTokenDTOj = null;

  public GcpEventPoller(CmonLog pCmonLog, CmonUtils pCmonUtils, CmonTraceLog pCmonTraceLog, byte pDebugLevel,
      GCPMasterAPIAlertProp pApiMasterAlertProp, String pAlertRestURL, String pPolicy, String pTrNumber, String pRuleName,
      HashMap<String, String> globalPolicyMap, String pGCPTokenPath)
  {
    cmonLog = pCmonLog;
    cmonTraceLog = pCmonTraceLog;
    cmonUtils = pCmonUtils;
    debugLevel = pDebugLevel;
    apiMasterAlertProp = pApiMasterAlertProp;
    alertRestURL = pAlertRestURL;
    policy = pPolicy;
    trNumber = pTrNumber;
    ruleName = pRuleName;

    this.globalPolicyMap = globalPolicyMap;
    gcpTokenPath = pGCPTokenPath;

    // One helper per poller, used for requests, zone parsing, message building and alert sending.
    gcpAlertHelper = new GCPAlertHelper(pCmonLog, pCmonUtils, pCmonTraceLog, pDebugLevel);
    GCPTokenDTOj = new TokenDto();
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "Object", "", "", "API Master Prop = " + apiMasterAlertProp + ", Alert Rest End URL = " + alertRestURL +
          ", Policy = " + policy + ", TR = " + trNumber + ", DebugLevel = " + debugLevel + ", RuleName = " + ruleName);
  }

  // Set stop thread value.
  public void setThreadToStop(boolean pStopThread)
  {
    // Does not interrupt the thread; the flag takes effect at the next check in run.
    isThreadToStop = pStopThread;
  }

  // Get stop thread value.
  public boolean isThreadToStop()
  {
    return isThreadToStop;
  }

  @Override
  public void run()
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "run", "", "", "method called. GCP Master Prop = " + apiMasterAlertProp);

    try
    {
      while (true)
      {
        if (isThreadToStop)
        {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "Catched event to stop thread, so stopping thread for = " + apiMasterAlertProp);

          isThreadToStop = true;
          break;
        }

        // A missing token stops the thread for good rather than waiting for the next cycle.
        GCPTOKEN = GCPTokenGenerator.getToken(gcpTokenPath, false, GCPTokenDTOj);
        if(GCPTOKEN == null) 
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + gcpTokenPath);
          isThreadToStop = true;
          break;
        }

        // Keys name alert properties and each value is a list of GCPSpecifiedAlertProp; the map is
        // fetched anew each cycle, so the properties used are those current at the start of the
        // cycle.
        HashMap alertPropMap = apiMasterAlertProp.getAlertPropMap();
        if (alertPropMap == null)
        {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "No Specified gcp alert property are found for alert processing, so stopping thread for = " + apiMasterAlertProp);

          isThreadToStop = true;
          break;
        }

        Set set = alertPropMap.keySet();
        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "run", "", "", "Following are properties to fetch for alert management = " + set);

        Iterator itr = set.iterator(); 
        while (itr.hasNext())
        {
          String propKeyName = (String) itr.next(); 

          // The raw value is cast to a list; a value of another type throws, which the outer catch
          // turns into a stopped thread.
          ArrayList<GCPSpecifiedAlertProp> apiSpecifiedPropList = (ArrayList) alertPropMap.get(propKeyName); 
          for (GCPSpecifiedAlertProp gcpSpecifiedAlertPropObj : apiSpecifiedPropList)
          {
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "run", "", "", "Project Name = "+ gcpSpecifiedAlertPropObj.getProjectName() +
                  ", Kind = " + gcpSpecifiedAlertPropObj.getKind() + ", Reason = " + gcpSpecifiedAlertPropObj.getReason());

            String requestURL = getGCPRequestURL(gcpSpecifiedAlertPropObj.getKind(), gcpSpecifiedAlertPropObj.getProjectName());

            String response = gcpAlertHelper.sendRequestToServer(requestURL , GCPTOKEN);
            // An empty reply is logged and the loop moves on to the next property within the same
            // cycle.
            if (response.equals(""))
            {
              cmonLog.errorLog(className, "run", "", "", "Response not found from URL = " + requestURL);
            }
            else
            {
              // A parse or send failure is only logged; polling continues.
              boolean parsingStatus = parseResponse(response, gcpSpecifiedAlertPropObj);
              if (!parsingStatus)
              {
                cmonLog.errorLog(className, "run", "", "", "Error in parsing from URL =  " + requestURL);
              }
            }
          }
        }


        if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for = " + apiMasterAlertProp.getPrgsInterval());

        // The interval is in milliseconds as Thread.sleep takes it; an interrupt during the sleep
        // reaches the catch below and ends the thread.
        Thread.sleep(apiMasterAlertProp.getPrgsInterval());
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught Exception in capturing event for master property = " + apiMasterAlertProp, ex);
      isThreadToStop = true; 
    }
  }


  // Convert into json object.
  private JSONObject getJSONObject(String pResponse)
  {

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + pResponse);

    try
    {
      if (pResponse == null || pResponse.trim().equals(""))
      {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      // After this append the text never ends with "}", so the trim below always runs, cutting
      // from the first "{" to the last "}": "x{\"a\":1}y" becomes "{\"a\":1}". A reply with no "{"
      // makes substring throw and the method returns null.
      if (!pResponse.endsWith("\n"))
        pResponse  = pResponse + "\n";

      String startStr = "{";
      String endStr = "}";
      if (!pResponse.startsWith(startStr) || !pResponse.endsWith(endStr))
        pResponse = pResponse.substring(pResponse.indexOf(startStr) , pResponse.lastIndexOf(endStr)+1);

      JSONParser jp = new JSONParser();
      JSONObject json = (JSONObject)jp.parse(pResponse);

      if (cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + json);

      return json;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
      return null;
    }
  }


  private boolean parseResponse(String pResponse, GCPSpecifiedAlertProp gcpSpecifiedAlertPropObj)
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "parseResponse", "", "", "parseResponse method called. for project Name ="+ gcpSpecifiedAlertPropObj.getProjectName() +
          " where kind = " + gcpSpecifiedAlertPropObj.getKind() + " and response =[" + pResponse + "]");

    try
    {
      JSONObject jsonobj = getJSONObject(pResponse);
      if (jsonobj == null)
      {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return false;
      }

      // Only kind "Zone", compared ignoring case, is handled; any other kind falls through and
      // counts as success without sending anything.
      if (gcpSpecifiedAlertPropObj.getKind().equalsIgnoreCase("Zone"))
      {
        // parseZoneData must succeed before getComponentZoneMessageList is asked for this
        // property's messages in the master region.
        boolean parsingStatus = gcpAlertHelper.parseZoneData(jsonobj, gcpSpecifiedAlertPropObj, apiMasterAlertProp.getRegion());
        if (!parsingStatus)
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "Zone Response parsing status = " + parsingStatus + " for Specific Propery " + gcpSpecifiedAlertPropObj);
          return false;
        }
        else 
        {
          ArrayList<String> messageList = gcpAlertHelper.getComponentZoneMessageList(gcpSpecifiedAlertPropObj, apiMasterAlertProp.getRegion());
          // A null list counts as failure, while an empty list means no event occurred and counts
          // as success.
          if(messageList == null)
            return false;

          if (messageList.size() < 1)
          {
            if (cmonLog.debugLevel >= cmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "For zone, no event is occurred, under project = " + gcpSpecifiedAlertPropObj.getProjectName());
            return true;
          }
          else
            return sendMessage(messageList, gcpSpecifiedAlertPropObj, "Zone");
        }
      }

      return true;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseResponse", "", "", "", ex);
      return false;
    }
  }


  private boolean sendMessage(ArrayList<String> messages, GCPSpecifiedAlertProp gcpSpecifiedAlertPropObj, String componentType)
  {
    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "sendMessage", "", "", "method called. Messages = " + messages);

    try
    {
      if (messages.size() > 0)
      {
        StringBuffer message = new StringBuffer();
        String severity = null;
        String policyForAlert = null;
        int totalCount = 0;

        for (int i=0; i<messages.size() ; i++)
        {
          if (cmonLog.debugLevel >= cmonLog.INFO)
            cmonLog.debugLog(className, "sendMessage", "", "", "Sending alert message = " + messages.get(i));

          // Each message is "text|severity|count"; split takes a regex, hence the escaped bar. A
          // message with fewer than three parts or a non-numeric count throws and the method
          // returns false.
          String[] msgArr = messages.get(i).split("\\|");
          String msgString = msgArr[0];
          // Severity and policy are overwritten on every pass, so the combined alert carries the
          // last message's values while counts add up; "A|Major|1" and "B|Minor|2" give text
          // "A,B", severity Minor and totalCount 3.
          severity = msgArr[1];
          totalCount = totalCount + Integer.parseInt(msgArr[2]);

          if (severity == null || severity.equals("") || severity.equals("undefined"))
            severity = "Normal";

          policyForAlert = policy;
          String policyFromMap = globalPolicyMap.get(severity);
          if (policyFromMap != null)
            policyForAlert = policyFromMap;

          if (i != messages.size()-1)
            message.append(msgString).append(",");
          else 
            message.append(msgString);
        }

        String region = "", zone = "", subZone = "";
        // With more than one event the region and zone fields get generic labels; with exactly one
        // they are read from the first message; with zero they stay empty, and subZone is always
        // empty.
        if (totalCount > 1)
        {
          if (componentType.equals("Zone"))
          {
            region = "Region";
            zone = "Zone";
          }
        }
        else if (totalCount == 1)
        {
          if (componentType.equals("Zone"))
          {
            String msg = messages.get(0);
            // For a message "Zone: z1 (Region r1)", zone runs from two past ":" to one before "(",
            // giving "z1", and region starts seven past "Region" and ends at ")", giving "r1".
            zone = msg.substring(msg.indexOf(":")+2, msg.indexOf("(")-1).trim();
            region = msg.substring(msg.indexOf("Region")+7,msg.indexOf(")")).trim();
          }
        }

        // A failed send is only logged; the method still returns true.
        boolean successStatus = gcpAlertHelper.sendAlertMessage(message.toString(), alertRestURL, GCPAlertHelper.getSeverity(severity), ruleName, policyForAlert, trNumber, region, zone, subZone);
        if (!successStatus)
          cmonLog.errorLog(className, "sendMessage", "", "", "From API("+gcpSpecifiedAlertPropObj.getProjectName()+"), Alert("+message.toString()+") is not successfully send to " + alertRestURL);
        else if (cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "sendMessage", "", "","From API("+gcpSpecifiedAlertPropObj.getProjectName()+"), Alert("+message.toString()+") is successfully send to " + alertRestURL);
      }

      return true;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "sendMessage", "", "", "Exception in sending message", ex);
      return false;
    }
  }



  private String getGCPRequestURL(String pKind, String pProjectName)
  {
    String url = null;

    // Only kind "zone", in any case, maps to a URL, the project's zones list; any other kind
    // returns null.
    if (pKind.equalsIgnoreCase("zone"))
      url = "https://www.googleapis.com/compute/v1/projects/" + pProjectName + "/zones";

    if (cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "getGCPRequestURL", "", "", "Gcp Request URL = " + url);

    return url;
  }
}
