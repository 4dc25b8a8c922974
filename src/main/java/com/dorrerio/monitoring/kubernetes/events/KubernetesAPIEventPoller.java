/*
 * Runs as a background thread that polls, on each cycle, every endpoint listed in the master alert
 * properties. For each endpoint it fetches the response with the bearer token, turns it into JSON
 * and dispatches on the entry's kind to the helper's parse and message-list methods. It then
 * forwards the resulting alerts through the same helper. One alert is sent per batch for node,
 * namespace, pod and service kinds, and one alert per message for deployment config errors. The
 * loop sleeps the master's progress interval between cycles. It ends when the stop flag is seen,
 * when the property map is null, or on any exception, and it sets the stop flag itself in each of
 * those cases.
 */
package com.dorrerio.monitoring.kubernetes.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class KubernetesAPIEventPoller extends Thread
{
  /**
   * Volatile so that a setThreadToStop call from another thread is seen by the run loop. The loop
   * also sets it to true on every exit, so callers can tell that polling has ended.
   */
  private volatile boolean isThreadToStop = false;
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  private byte debugLevel = 0;

  private KubernetesMasterAPIAlertProp apiMasterAlertProp = null;
  private String alertRestURL = null;
  private String policy = null;
  private String trNumber = null;
  private String ruleName = null; 
  private String strToken = null;

  private String className = "KubernetesAPIEventPoller";

  private KubernetesAlertHelper alertHelper = null;
 
  /**
   * Maps a severity name to a policy that replaces the default policy field for alerts of that
   * severity. The caller's map is held by reference.
   */
  HashMap<String, String> globalPolicyMap = null;

  /**
   * Only stores its arguments and builds the helper; no network work happens until the thread is
   * started. cmonLog must be non-null because its debug level is read at the end of this
   * constructor.
   */
  public KubernetesAPIEventPoller(CmonLog cmonLog, 
                                  CmonUtils cmonUtils, 
                                  CmonTraceLog cmonTraceLog, 
                                  byte debugLevel,
                                  KubernetesMasterAPIAlertProp apiMasterAlertProp,
                                  String alertRestURL,
                                  String policy,
                                  String trNumber,
                                  String ruleName,
                                  ArrayList<KubernetesMasterProp> defaultMasterList ,
                                  HashMap<String, String> globalPolicyMap,
                                  String strToken)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.apiMasterAlertProp = apiMasterAlertProp; 
    this.alertRestURL = alertRestURL;
    this.policy = policy;
    this.trNumber = trNumber;
    this.cmonTraceLog = cmonTraceLog;
    this.debugLevel = debugLevel;
    this.ruleName = ruleName;
    this.strToken = strToken;
    this.globalPolicyMap = globalPolicyMap;

    alertHelper = new KubernetesAlertHelper(cmonLog, cmonUtils, cmonTraceLog, debugLevel);
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "Object", "", "", "API Master Prop = " + apiMasterAlertProp + ", Alert Rest End URL = " + alertRestURL + ", Policy = " + policy + ", TR = " + trNumber + ", DebugLevel = " + debugLevel + ", RuleName = "  + ruleName);
  }

  public boolean isThreadToStop()
  {
    return isThreadToStop;
  }
  
  /**
   * Setting true does not interrupt a fetch or a sleep in progress. run only checks the flag at
   * the top of each cycle, so it stops after the current cycle and its sleep.
   */
  public void setThreadToStop(boolean isThreadToStop)
  {
    this.isThreadToStop = isThreadToStop;
  }

  /**
   * To stop the thread if no alert is configured for this monitor.
   * To check the condition stop thread every prgs interval.
   * To fetch the response and send the alerts.
   */
  public void run()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "run", "", "", "method called. Node URL Prop = " + apiMasterAlertProp);

    try
    {
      while(true)
      {
        // The flag is checked once per cycle, before any endpoint is fetched.
        if(isThreadToStop)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "Catched event to stop thread, so stopping thread for = " + apiMasterAlertProp); 
          isThreadToStop = true;
          return;
        }

        // The map is re-read on every cycle, so a map replaced in apiMasterAlertProp between
        // cycles is used on the next pass. A null map ends the thread, while an empty map only
        // leads to the sleep.
        HashMap<String, ArrayList<KubernetesAPIAlertProps>> alertPropMap = apiMasterAlertProp.getAlertPropMap();
        if(alertPropMap == null)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "No Kubernetes Master URLs are found for alert processing, so stopping thread for = " + apiMasterAlertProp); 
          isThreadToStop = true;
          return;
        }

        Set<String> alertPropKeySet = alertPropMap.keySet();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "run", "", "", "Following are properties to fetch for alert management = " + alertPropKeySet);

        Iterator<String> iterator = alertPropKeySet.iterator();
        while(iterator.hasNext())
        {
          String keyStr = iterator.next();
          // A null list under a key throws here, which ends the whole thread through the catch at
          // the bottom.
          ArrayList<KubernetesAPIAlertProps> propList = alertPropMap.get(keyStr);  

          for(KubernetesAPIAlertProps apiAlertProps: propList)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "run", "", "", "URL = " + apiAlertProps.getUrl() + ", Kind = " + apiAlertProps.getKind() + ", Reason = " + apiAlertProps.getReason());
            String url = apiAlertProps.getUrl();
            // An empty response skips only this endpoint, and the others in the cycle are still
            // polled. A null response would throw on equals and stop the thread.
            String strResponse = alertHelper.sendRequestToServer(url, strToken);
            if(strResponse.equals(""))
            {
              cmonLog.errorLog(className, "run", "", "", "Response not found from URL = " + apiAlertProps.getUrl());
              continue;
            }

            // A parse or send failure is only logged, so one bad endpoint never stops the polling
            // loop.
            boolean status = parseResponse(strResponse, apiAlertProps);
            if(!status)
              cmonLog.errorLog(className, "run", "", "", "Error in parsing from URL =  " + apiAlertProps.getUrl());
          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for = " + apiMasterAlertProp.getPrgsInterval());

        // The interval goes to Thread.sleep, which takes milliseconds. An interrupt during the
        // sleep raises InterruptedException, which the catch below turns into a thread stop.
        sleep(apiMasterAlertProp.getPrgsInterval());
      }
    }
    catch(Exception e)
    {
      // Any exception anywhere in the cycle ends the thread rather than retrying, and marks the
      // stop flag so the owner can see it.
      cmonLog.stackTraceLog(className, "run", "", "", "Caught Exception in capturing event from = " + apiMasterAlertProp, e);
      isThreadToStop = true;
      return;
    }
  }

  /**
   * This function is used to send message 
   * @param list : messages in the form message|severity|eventCount
   * @param apiAlertProps
   * @param region 
   * @param kind : entity for which message is sending 
   * @return false if an exception occurred, else true
   */
  public boolean sendMessage(ArrayList<String> list, KubernetesAPIAlertProps apiAlertProps, String region , String kind)
  { 
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendMessage", "", "", "method called. Messages = " + list);

    try
    {
      // An empty list sends nothing and still returns true.
      if(list.size() > 0)
      {
        StringBuffer allMessage = new StringBuffer();
        String severity = null;
        String finalPolicy = null;
        int sumOfEvents = 0 ;
        for(int i=0 ; i < list.size(); i++)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendMessage", "", "", "Sending alert message = " + list.get(i));
           
          
          // Each entry is message|severity|count; the pipe is escaped because split takes a regex.
          // For "p1 down|Critical|3" the message is "p1 down", the severity is Critical and 3 is
          // added to the sum. An entry with fewer than three fields or a non-numeric count throws,
          // which makes the method return false.
          String arr[] = list.get(i).split("\\|");
          String message = arr[0] ;
          // Severity and finalPolicy are overwritten on each iteration, so the last entry's
          // severity decides both the severity and the policy of the single alert sent for the
          // batch.
          severity = arr[1];
          sumOfEvents = sumOfEvents + Integer.parseInt(arr[2]);
          // An empty or "undefined" severity becomes Normal before the policy lookup, so the
          // global map is consulted with Normal in that case.
          if(severity == null || severity.equals("") || severity.equals("undefined"))
             severity = "Normal";
       		
       	  //check global policy to override the default policy
          finalPolicy = policy;
          if(globalPolicyMap.get(severity) != null)
            finalPolicy = globalPolicyMap.get(severity);

          // Messages are joined with commas and no trailing comma: entries a and b give "a,b".
          if(i != list.size() - 1)
            allMessage.append(message).append(",");
          else
            allMessage.append(message);  
        }

        //Get the parent and the child of the component which gives this alert
        String parentName = ""; //This variable is store the parent of the cmponent
        String childName = "";   //this variable is used to store the child name of about the componenet which gives this alert. 

        // When the counts sum to more than one, the alert carries entity type labels instead of
        // names. For example, counts 2 and 1 for kind Pod give parent "Node" and child "Pod".
        // NameSpace gets only a parent. A sum of zero or less leaves both names empty.
        if(sumOfEvents > 1) 
        {
          // taking child : parent as [ Node : Zone ] , [ Pod : Node ] , [Service : NameSpace] and [ NameSpace ]
			    if(kind.equals("Node"))
			    {
					  parentName = "Zone" ;  //this defines the entity of parent
					  childName =  "Node" ;   // this defines the entity of child
				  }

				  if(kind.equals("NameSpace"))
        	{
			      parentName = "NameSpace" ;
        	}

				  if(kind.equals("Pod"))
        	{
	 				  parentName = "Node" ;
					  childName =  "Pod" ;
        	}

				  if(kind.equals("Service"))
			   	{
					  parentName = "NameSpace" ;
					  childName =  "Service" ;
				  }
        }
		    else if( sumOfEvents == 1 )
        {
          // single event: take the names out of the message text
          if(kind.equals("Node"))
			    {
            String tempMsg = list.get(0);
            childName = tempMsg.substring(tempMsg.indexOf(":")+2,tempMsg.indexOf("(")-1).trim();
            parentName = tempMsg.substring(tempMsg.indexOf("Zone") + 6,tempMsg.indexOf(",")).trim(); 
				  }
				  if(kind.equals("NameSpace"))
          {
            String tempMsg = list.get(0);
            parentName = tempMsg.substring(tempMsg.indexOf(":")+2,tempMsg.indexOf("(")-1).trim();
          }
				  if(kind.equals("Pod"))
          {
            String tempMsg = list.get(0);
            childName = tempMsg.substring(tempMsg.indexOf(":")+2,tempMsg.indexOf("(")-1).trim() ;
            parentName = tempMsg.substring(tempMsg.indexOf("Node") + 6,tempMsg.indexOf(",")).trim();
          }
				  if(kind.equals("Service"))
          {
           	String tempMsg = list.get(0);
            childName = tempMsg.substring(tempMsg.indexOf(":")+2,tempMsg.indexOf("(")-1).trim() ;
            // "Namespace" is nine letters; adding 11 also skips the two characters that follow it
            // before the name starts.
            parentName = tempMsg.substring(tempMsg.indexOf("Namespace") + 11,tempMsg.indexOf(",")).trim();   
          }
        }

        // The region is passed as the tier. The severity text is converted by the helper's
        // getSeverity before sending.
        boolean status = alertHelper.sendAlertMessage(allMessage.toString(), alertRestURL, KubernetesAlertHelper.getSeverity(severity), ruleName, finalPolicy, trNumber, region, parentName, childName);  
        if(!status)
        {
          // A failed send is only logged. The method still returns true, because its result
          // reflects only whether an exception occurred.
          cmonLog.errorLog(className, "sendMessage", "", "", "From API(" + apiAlertProps.getUrl() + "), Alert(" + allMessage.toString() + ") is not successfully send to " + alertRestURL);
        }
        else if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "sendMessage", "", "", "From API(" + apiAlertProps.getUrl() + "), Alert(" + allMessage.toString() + ") is successfully send to " + alertRestURL);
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
   * This function is used to parse the response and separate each messages.
   * @param strResponse
   * @param apiAlertProps
   * @return true : if parsing is successfull or if no alert are found, else false.
   */
  public boolean parseResponse(String strResponse, KubernetesAPIAlertProps apiAlertProps)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseResponse", "", "", "method called, KubernetesAPIAlertProps = " + apiAlertProps + ", Response = " + strResponse);

    try
    {
      // A null result means the response was blank or could not be parsed as a JSON object, and
      // this counts as failure.
      JSONObject data = getJSONObject(strResponse);
      if(data == null)
      {
        cmonLog.errorLog(className, "getInternalIpFromNodeUrl", "", "", "Response is not in JSON format.");
        return false;
      }

      //If the kind is nodes , parse the node response and then check the node alerts, and send them
      if (apiAlertProps.getKind().equalsIgnoreCase("Node"))
      {
        // The data must parse successfully before the region's message list is requested. A null
        // list counts as failure, while an empty list means no events and counts as success.
        boolean nodeParseStatus = alertHelper.parseNodeData(data, apiAlertProps, apiMasterAlertProp.getRegion());
        if(!nodeParseStatus)
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "Nodes Response parsing status = " + nodeParseStatus);
          return false;
        }
        else
        {
          //fetching node message list for the region
          ArrayList<String> messageList = alertHelper.getComponentNodeMessageList(apiAlertProps, apiMasterAlertProp.getRegion()); 
          if(messageList == null)
          {
            return false;
          }
          else if(messageList.size() < 1)  
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "For nodes, no event is occurred, apiAlertProps = " + apiAlertProps.getUrl());
            return true;
          }
          
          boolean sentMessageStatus = sendMessage(messageList, apiAlertProps, apiMasterAlertProp.getRegion(), "Node");
          return sentMessageStatus;
        }
      }
      else if (apiAlertProps.getKind().equalsIgnoreCase("Namespace"))
      {
        boolean nameSpaceStatus = alertHelper.parseNameSpaceData(data, apiAlertProps, apiMasterAlertProp.getRegion());
        if(nameSpaceStatus)
        {
          ArrayList<String> messageList = alertHelper.getComponentNameSpaceMessageList(apiAlertProps, apiMasterAlertProp.getRegion()); 
          if(messageList == null)
          {
            return false;
          }
          if(messageList.size() < 1)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "For namespace, no event is occurred, apiAlertProps = " + apiAlertProps.getUrl());
            return true;
          }
          
          // The configured kind is "Namespace", but sendMessage is given "NameSpace" because that
          // is the spelling its name-extraction checks use.
          boolean sentMessageStatus = sendMessage(messageList, apiAlertProps, apiMasterAlertProp.getRegion(), "NameSpace");
          return sentMessageStatus;
        }
        else
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "namespace data parsing status = " + nameSpaceStatus);
          return false;
        }
      }
      else if (apiAlertProps.getKind().equalsIgnoreCase("Pod"))
      {
        boolean parseStatus = alertHelper.parsePodData(data, apiAlertProps, apiMasterAlertProp.getRegion());
        if(parseStatus)
        {
          ArrayList<String> messageList = alertHelper.getComponentPodMessageList(apiAlertProps, apiMasterAlertProp.getRegion()); 
          if(messageList == null)
          {
            return false;
          }
          if(messageList.size() < 1)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "For pod, no event is occurred, apiAlertProps = " + apiAlertProps.getUrl());
            return true;
          }
          boolean sentMessageStatus = sendMessage(messageList, apiAlertProps, apiMasterAlertProp.getRegion(), "Pod");
          return sentMessageStatus;
        }
        else
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "pod data parsing status = " + parseStatus);
          return false;
        }
      }
      else if (apiAlertProps.getKind().equalsIgnoreCase("Services"))
      { 
        boolean parseStatus = alertHelper.parseServiceData(data, apiAlertProps, apiMasterAlertProp.getRegion());
        if(parseStatus)
        {
          ArrayList<String> messageList = alertHelper.getComponentServiceMessageList(apiAlertProps, apiMasterAlertProp.getRegion()); 
          if(messageList == null)
          {
            return false;
          }
          if(messageList.size() < 1)
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "For service, no event is occurred, apiAlertProps = " + apiAlertProps.getUrl());
            return true;
          }
          
          boolean sentMessageStatus = sendMessage(messageList, apiAlertProps, apiMasterAlertProp.getRegion(), "Service");
          return sentMessageStatus;
        }
        else
        {
          cmonLog.errorLog(className, "parseResponse", "", "", "services data parsing status = " + parseStatus);
          return false;
        }
      }
      else if (apiAlertProps.getKind().equalsIgnoreCase("deployment") && apiAlertProps.getReason().equalsIgnoreCase("Error-Config"))
      { 
        ArrayList<String> messageList = alertHelper.parseKubernetesDeploymentData(data, apiAlertProps, apiMasterAlertProp.getRegion());
        if(messageList == null)
        {
          return false;
        }
  
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseResponse", "", "", "Depoyement Message List :" + messageList);
           
        if(messageList.size() > 0)
        {
          for(int i=0 ; i < messageList.size(); i++)
          {
            String message = messageList.get(i);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "Sending alert message = " + message);

       		  //check global policy to override the default policy
        		String finalPolicy = policy;
            if(globalPolicyMap.get(apiAlertProps.getSeverity()) != null)
            {
              finalPolicy = globalPolicyMap.get(apiAlertProps.getSeverity());
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseResponse", "", "", "Custom policy for severity("+apiAlertProps.getSeverity()+") is ="+finalPolicy);
            }
            else
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseResponse", "", "", "Global policy for severity("+apiAlertProps.getSeverity()+") is ="+finalPolicy);
            }
            String tierName = apiMasterAlertProp.getRegion();

            // The server is taken from 11 characters past the first "NameSpace" up to the last
            // comma, and the instance from 6 characters past the first "Name" up to the first
            // comma. For "Name: d1, NameSpace: ns1, x" this gives instance d1 and server ns1.
            // Missing markers make substring throw and the method return false.
            String serverName = message.substring(message.indexOf("NameSpace")+11,message.lastIndexOf(","));
            String instanceName = message.substring(message.indexOf("Name") + 6,message.indexOf(","));

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseResponse", "", "", "Tier Name ="+tierName+", Server Name ="+serverName+", Instance Name ="+ instanceName+" Where Deployment Message is = ["+message+"]");

            boolean isSendStatus = alertHelper.sendAlertMessage(message, alertRestURL, KubernetesAlertHelper.getSeverity(apiAlertProps.getSeverity()), ruleName, finalPolicy, trNumber, tierName, serverName, instanceName);
            if(!isSendStatus)
            {
              // A failed send is logged and the loop moves on to the next message. The method
              // still returns true afterwards.
              cmonLog.errorLog(className, "parseResponse", "", "", "From API(" + apiAlertProps + "), Alert(" + message + ") is not successfully send to " + alertRestURL);
              continue;
            }
            if(cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "parseResponse", "", "", "From API(" + apiAlertProps + "), Alert(" + message + ") is successfully send to " + alertRestURL);
            }
          }
          return true;
        }
        else if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseResponse", "", "", "No alert are found for = " + apiAlertProps);
      }
      // Also reached when the deployment list is empty and for kinds that match no branch.
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseResponse", "", "", "Caught exception in parsing, KubernetesAPIAlertProps = " + apiAlertProps + ", Response = " + strResponse, e);
      return false;
    }
  }

  private JSONObject getJSONObject(String strResponse) 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + strResponse );

    try
    {
      // Null or whitespace-only input yields null instead of an exception.
      if (strResponse == null || strResponse.trim().equals(""))
      {
        cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
        return null;
      }

      // Once the newline is added, the text always ends with "\n", so the closing-brace test below
      // always fails and trimming always runs.
      if(!strResponse.endsWith("\n")) // Adding newline(\n) at the end if not present
        strResponse = strResponse + "\n";

      String openbrace = "{";
      String closebrace = "}";

      // Trimming keeps the text from the first '{' to the last '}'. For example, "x {"a":1} y"
      // becomes {"a":1}. Text with no braces makes substring throw, which the catch turns into
      // null.
      if (!strResponse.startsWith(openbrace) || !strResponse.endsWith(closebrace))
        strResponse = strResponse.substring(strResponse.indexOf(openbrace), strResponse.lastIndexOf(closebrace) + 1); //removing other things

      // A result that is not a JSON object fails the cast; that exception, like a parse error, is
      // caught and returns null.
      JSONObject json_obj = (JSONObject) new JSONParser().parse(strResponse);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + json_obj);

      return json_obj;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
      return null;
    }
  }
}
