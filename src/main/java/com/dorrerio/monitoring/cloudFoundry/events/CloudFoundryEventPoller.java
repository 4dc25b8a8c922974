/*
 * Polls a Cloud Foundry controller for audit events on a fixed interval and turns each selected
 * event into an alert sent to a dashboard alert service over HTTP. Each pass of the run loop gets
 * a fresh token, requests /v2/events for the window since the previous successful request, follows
 * next_url pages, and maps each resource into a CFEventsProp. filterEvents keeps events that match
 * the configured org, space and guid lists. For each kept event, generateAlert builds the message,
 * looks up org and space names with further controller calls, picks policy, severity and placement
 * from the type severity map, and hands everything to sendAlertMessgae. The window bounds
 * (timeDateFilter, lastTimeDateFilter, date) and accessToken are instance fields shared by these
 * methods, so the request and rollback steps depend on the order in which they run. The thread
 * runs until run sees setThreadToStop(true) at the top of a pass or an exception escapes a pass.
 */
package com.dorrerio.monitoring.cloudFoundry.events;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CFTokenGenerator;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Runs on its own thread once started. A caller stops it with setThreadToStop(true), which takes
 * effect at the top of the next pass, after any running sleep ends. An interrupt during the sleep
 * in run raises InterruptedException, which the outer catch treats like any other failure and ends
 * the thread.
 */
public class CloudFoundryEventPoller extends Thread 
{
  private String className = "CloudFoundryEventPoller";
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  private CmonTraceLog cmonTraceLog = null;
  private CFAlertConfigProp alertConfigProp = null;
  /**
   * Volatile so that a value written by another thread through setThreadToStop is seen by the
   * polling loop; run also sets it to true when it exits after an exception.
   */
  private volatile boolean isThreadToStop = false;
  private long currTokenCmdTime = 0;
  private long tokenExpiryTime = 0;
  /**
   * Refreshed at the start of each pass in run and on each name lookup in getName, and reused by
   * parseAndSendAlert for page requests. When getToken throws, the field keeps the token from the
   * previous successful call.
   */
  String accessToken = null;
  /**
   * End of the current events window, taken when the events URL is built; parseAndSendAlert uses
   * it only in log messages.
   */
  Date date = new Date();
  /**
   * Timestamps are written in UTC with a literal Z suffix; the instance initializer that follows
   * sets the zone.
   */
  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
  { formatter.setTimeZone(TimeZone.getTimeZone("UTC")); }
  /**
   * Field initializers and instance initializer blocks run in source order, so the UTC zone is
   * already set when this first window start is formatted. Because the window starts at
   * construction time, the first poll asks only for events newer than the moment the poller was
   * created.
   */
  String timeDateFilter = formatter.format(date);
  /**
   * Start of the window most recently requested; sendRequestToServer and parseAndSendAlert copy it
   * back into timeDateFilter to undo a window move that did not complete.
   */
  String lastTimeDateFilter = null;
  
  /**
   * Only stores the collaborators; no token or network work happens until the thread runs, and
   * later methods read alertConfigProp for URLs, credentials, interval and alert settings.
   */
  public CloudFoundryEventPoller(CmonLog cmonLog, CmonUtils cmonUtils, CmonTraceLog cmonTraceLog, CFAlertConfigProp alertConfigProp)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cmonTraceLog = cmonTraceLog;
    this.alertConfigProp = alertConfigProp;
  }
  
  /**
   * Setting true ends run at its next check; setting false after run has exited does not restart
   * anything, since a Thread can be started only once.
   */
  public void setThreadToStop(boolean isThreadToStop)
  {
    this.isThreadToStop = isThreadToStop;
  }
  
  public boolean isThreadToStop()
  {
    return isThreadToStop;
  }
  
  /**
   * Each pass checks the stop flag, gets a token, fetches and processes the events window, then
   * sleeps for the configured interval in milliseconds. The called methods log and swallow
   * processing problems inside a pass, so only an exception that reaches the outer catch, such as
   * an interrupted sleep, ends the loop.
   */
  @Override
  public void run() 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "run", "", "", "method called. CF Event Alert Properties : " +  alertConfigProp);
    
    while (true)
    {
      try
      {
        // The flag is read only here, so a stop request made during fetching or processing lets
        // the current pass finish, including its sleep.
        if (isThreadToStop)
        {
          cmonLog.debugLog(className, "run", "", "", "CF Event Poller Thread stopped for url " + alertConfigProp.getCFUrl());
          isThreadToStop = true;
          break;
        }
        
        String response = "";
        try
        {
          // A new token is requested on every pass rather than reused. If this throws, accessToken
          // is not assigned and the pass goes on with the value from the last successful call, if
          // there was one.
          accessToken = CFTokenGenerator.getToken(alertConfigProp.getUserName(), alertConfigProp.getPassword(), alertConfigProp.getClientId(), 
                                                  alertConfigProp.getClientSecret(), alertConfigProp.getCFUrl());  
        }
        catch (Exception ex) 
        {
          cmonLog.stackTraceLog(className, "run", "", "", "Exception in getting token ", ex);
        }
      
        String token = null;
     
        //Check if token is needed to be generated or not(needed in case token is not generated or token is expired)  
        if (accessToken != null &&  !accessToken.equalsIgnoreCase(""))
        {
          //Sending request to Cloud foundry server and get response
          response = sendRequestToServer(alertConfigProp.getCFUrl(), accessToken, "getEvents");
        
          //data on cloud foundry server found and parse it
          if (response != null && !response.equals(""))
          {
            //Parse and store data into local variables
            parseEventData(response);
          } 
          else 
            cmonLog.errorLog(className, "run", "", "", "Response not found from URL = " + alertConfigProp.getCFUrl());
          
          if (cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for = " + alertConfigProp.getInterval());
          // The interval is applied after processing, so the time between requests is the interval
          // plus the fetch and alert time. Events in that gap are still covered, because the next
          // window starts at the previous request time.
          Thread.sleep(alertConfigProp.getInterval());
        }
        else
        {
          cmonLog.debugLog(className, "run", "", "", "Token is not generated, hence thread "
              + " will request for token " + " after (" + alertConfigProp.getInterval() + ") msecs  interval");
          
          // Without a token no request is made, so the window does not move and the next
          // successful pass covers the time spent waiting.
          Thread.sleep(alertConfigProp.getInterval());
        }
      }
      catch (Exception ex)
      {
        cmonLog.stackTraceLog(className, "run", "", "", "Caught ExcRCeption in capturing event for URL = " +  alertConfigProp.getCFUrl(), ex);
        // Marks the thread as stopped so that isThreadToStop reports true after the loop has ended
        // on an exception.
        isThreadToStop = true;
        break;
      } 
    } // end of while
  }
  
  /**
   * Sends one authenticated GET and returns the body on HTTP 200, or an empty string on any other
   * status or exception; callers treat the empty string as no response. Only type getEvents builds
   * the URL from the base and moves the window; any other type uses cfUrl as the complete URL.
   */
  private String sendRequestToServer(String cfUrl, String token, String type){
    int responseStatus = 0; 
    InputStream is = null;
    String str = null;
    String requestUrl = cfUrl;

    try {
      // The comparison ignores case, so getEvents in any casing moves the window.
      if(type.equalsIgnoreCase("getEvents")){
        // The window start is the time taken on the previous successful events call, and the end is reset to
        // now only after the URL is built. For example, calls at 10:00 and 10:05 ask for
        // timestamp>09:55 and then timestamp>10:00. Only "getEvents" moves the window, so the name
        // lookups from getName leave it untouched.
        lastTimeDateFilter = timeDateFilter;
        requestUrl = requestUrl + "/v2/events?q=timestamp>" + lastTimeDateFilter;

        // The new end is taken after the URL string is built, so the request asks from the old
        // start and the next window begins at this moment.
        date = new Date();
        timeDateFilter = formatter.format(date);
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for  request URL = " + requestUrl);

      // A malformed base URL throws here and lands in the catch below, which for events requests
      // also leads to the window rollback.
      URL url = new URL(requestUrl);
     
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      //not needed for http though
      doSslHandshake();
      
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to the URL = " + requestUrl);
      
      // The token goes in the Authorization header with the bearer scheme; the request itself is
      // sent when getResponseCode is called next.
      connection.setRequestProperty("Authorization", "bearer " + token); 

      // getResponseCode connects and sends the request if that has not happened yet, so network
      // errors surface here as IOException and go to the catch.
      responseStatus = connection.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code for url " + requestUrl.toString() + "is " + responseStatus);
      
       // Only 200 counts as success; any other status, including other 2xx codes, falls through to
       // the empty return and the window rollback.
       if(responseStatus == HttpURLConnection.HTTP_OK){
          is = connection.getInputStream(); 
          // The body is decoded as UTF-8. A read failure comes back from readInput as a
          // RuntimeException, which the catch below handles like any other error.
          str = new String(readInput(is), "UTF-8");
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response for request send to the URL = " + requestUrl + "is  " + str );
           // Returning here skips the rollback below, so a successful events request keeps the
           // window it moved.
           return str;
       }
       else{
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "Not got response for request to the url  " + requestUrl + "and responseStatus code is  " + responseStatus);
       }
   
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in hitting the url" + requestUrl.toString(), ex);
    }
    // Every failed events request puts the start back. For example, if the call at 10:05 fails,
    // timeDateFilter returns to 10:00 and the 10:10 pass asks for timestamp>10:00, so no events
    // are skipped.
    if ("getEvents".equalsIgnoreCase(type))
      timeDateFilter = lastTimeDateFilter;
    // Callers test for an empty string, so an empty 200 body returned above looks the same to them
    // as a failure, even though in that case the window stays moved.
    return "";
  }
  
  /**
   * This reads in 1024-byte chunks until end of stream. On an IOException the stream is closed and
   * the exception is rethrown unchecked, so no partial body is returned.
   */
  private byte[] readInput(InputStream in) 
  {
    // Grows as needed, so the whole body is held in memory before it is decoded.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    byte[] b = new byte[1024];
    int read = -1;
    try 
    {
      while ((read = in.read(b)) != -1) 
      {
        buffer.write(b, 0, read);
      }
      // The stream is closed by this method on both the success and failure paths, so callers do
      // not close it.
      in.close();
    } 
    catch (IOException e) 
    {
      try { in.close(); } catch (IOException ce) { }
      throw new RuntimeException(e);
    }
    return buffer.toByteArray();
  }
  
  /**
   * Turns one events response into alerts. All failures are logged here and not rethrown, so run
   * carries on with its sleep and next pass.
   */
  private void parseEventData(String eventData)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "parseEventData", "", "", "Method called, Response = " + eventData);
    
    try
    {
      //Method called for sending alerts
      Object responseStr = strToJsonObj(eventData);
      // Null means the text is not valid JSON. Valid JSON that is not an object fails the cast in
      // parseAndSendAlert and is reported through its false result.
      if (responseStr == null)
      {
        cmonLog.errorLog(className, "parseEventData", "", "", "Error in converting response into Json Object."+ eventData);
        return;
      }

      if (!parseAndSendAlert(responseStr))
      {
        cmonLog.errorLog(className, "parseEventData", "", "", "Error in parsing the response " + responseStr.toString());
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "parseEventData", "", "", "Data Reading has completed from given url.");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseEventData", "", "", "Exception in set Cloud Foundry Data", ex);
    }
  }
  
  /**
   * This returns false when a later result page cannot be read, or when an exception is caught, for example from a response without
   * resources, or an event without entity or metadata. Events collected before the failure are
   * then not alerted.
   */
  private boolean parseAndSendAlert(Object responseStr)
  {
    // Starts true and is cleared only by the catch, so a response with an empty resources list
    // still counts as success.
    boolean isAlertSend = true;
    
    try
    {
      JSONObject events = (JSONObject) responseStr;
      
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "parseAndSendAlert", "", "", "method called. CF response = " + events);    

      // A response without resources gives null here, which then fails at addAll or in the loop
      // below and ends in the catch.
      JSONArray eventsArray = (JSONArray)  events.get("resources");
      
      // Later result pages are appended so that every event in the window is processed. If a page
      // cannot be read, the window is restored so the next pass asks for it again.
      String nextUrl = (String) events.get("next_url");
      // next_url is null on the last page; an empty string is also treated as the end.
      while (nextUrl != null && !nextUrl.equals(""))
      {
        // The page path is appended to the base URL, and the type getEventsPage keeps
        // sendRequestToServer from moving the window a second time.
        JSONObject nextPage = (JSONObject) strToJsonObj(sendRequestToServer(alertConfigProp.getCFUrl() + nextUrl, accessToken, "getEventsPage"));
        if (nextPage == null)
        {
          // Restores the start set by this pass's events request, so the next pass requests the
          // whole window again, including pages that were already read.
          timeDateFilter = lastTimeDateFilter;
          return false;
        }
        // Later pages are appended into the first page's array, so the loop below sees all events
        // in the order the pages were returned.
        eventsArray.addAll((JSONArray) nextPage.get("resources"));
        nextUrl = (String) nextPage.get("next_url");
      }
      
      ArrayList<CFEventsProp> allEvents = new ArrayList<CFEventsProp> ();
      
      JSONObject eventJson =  null;
      for(Object event : eventsArray){
        // A new holder is made for each event. Fields are copied from the entity, and a value that
        // is not a JSON string fails its cast, which ends parsing through the catch; a missing key
        // simply gives null.
        CFEventsProp eventProp = new CFEventsProp();
        eventJson = (JSONObject) event;
        
        //Fields of Json File
        JSONObject eventEntity = (JSONObject) eventJson.get("entity"); 
        
        String eventType = (String) eventEntity.get("type");
        
        eventProp.setType((String) eventEntity.get("type"));
        eventProp.setActor((String) eventEntity.get("actor"));
        eventProp.setActorType((String) eventEntity.get("actor_type"));
        eventProp.setActorName((String) eventEntity.get("actor_name"));
        eventProp.setUserName((String) eventEntity.get("actor_username"));
        eventProp.setActee((String) eventEntity.get("actee"));
        eventProp.setActeeType((String) eventEntity.get("actee_type"));
        eventProp.setActeeName((String) eventEntity.get("actee_name"));
        eventProp.setTimeStamp((String) eventEntity.get("timestamp"));
        eventProp.setOrgUID((String) eventEntity.get("organization_guid"));
        eventProp.setSpaceUID((String) eventEntity.get("space_guid"));
        // The raw event is kept so that getValueofAttr can follow dotted paths such as
        // entity.actee_name.
        eventProp.setEvents(eventJson);
        
        JSONObject eventMetaData = (JSONObject) eventEntity.get("metadata");
      
        // The guid comes from the event's own metadata block, not from the entity; filterEvents
        // compares this value with the configured getgUID list.
        JSONObject metaData = (JSONObject) eventJson.get("metadata"); 
        eventProp.setgUID((String) metaData.get("guid"));
        
        allEvents.add(eventProp);
      }
      
      // Filtering and alerting happen only when the window had events; otherwise only a log line
      // is written.
      if(allEvents.size() > 0){
        // The range in the log is the requested window, with lastTimeDateFilter as the start and
        // date, taken when the URL was built, as the end.
        cmonLog.debugLog(className, "parseAndSendAlert", "", "", "Number of events generated from  " + lastTimeDateFilter + "   to   " + formatter.format(date)
            + "  is  " + allEvents.size());
        filterEvents(allEvents);
      }
      else{
        cmonLog.debugLog(className, "parseAndSendAlert", "", "", "No event has occured from " + lastTimeDateFilter + " to   "  + formatter.format(date));
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAndSendAlert", "", "", "Exception in parsing and creating alert Message - ", ex);
      isAlertSend = false;
    }
    return isAlertSend;
  }
  
  
  /**
   * With no org, space or guid filters, every event is alerted. Otherwise the first non-empty list
   * in the order org, space, guid decides entry, and each later non-empty list must also match;
   * comparisons ignore case, and a null event value never matches. For example, with orgs [A], no
   * spaces and guids [G1], an event with org a and guid g1 gets one alert, and one with org A and
   * guid G2 gets none. A value listed twice in a filter list matches twice and produces two
   * alerts.
   */
  private void filterEvents(ArrayList<CFEventsProp> allEvents)
  {
    cmonLog.debugLog(className, "filterEvents", "", "", "Method called and Number of events = " + allEvents.size());
    //Filter on Org, Space and App GUID
    for(CFEventsProp event : allEvents){    
       if(alertConfigProp.getOrgGUID().size() == 0 &&  alertConfigProp.getSpaceGUID().size() == 0 && alertConfigProp.getgUID().size() == 0 )
       {
         if (cmonLog.debugLevel >= CmonLog.INFO) 
           cmonLog.debugLog(className, "filterEvents", "", "", "Generating alerts for all events " + allEvents.size());
         generateAlert(event);
       }
       else
       {
         // When an org list is set it is the outermost filter; an event whose org matches no entry
         // is dropped without any look at space or guid.
         if(alertConfigProp.getOrgGUID().size() > 0){
           //Checking whether Org GUID filter is matched or not
           for(String currOrgGUID : alertConfigProp.getOrgGUID()){
             if(currOrgGUID.equalsIgnoreCase(event.getOrgUID())){
                 // Within a matching org, a space list, if present, must also match before the
                 // guid list is checked.
                 if(alertConfigProp.getSpaceGUID().size() > 0){
                  //Checking whether Space GUID filter is matched or not
                  for(String currSpaceGUID : alertConfigProp.getSpaceGUID()){
                    if(currSpaceGUID.equalsIgnoreCase(event.getSpaceUID())){
                      if(alertConfigProp.getgUID().size() > 0){
                        //Checking whether App GUID filter is matched or not
                        for(String currGUID : alertConfigProp.getgUID()){
                          if(currGUID.equalsIgnoreCase(event.getgUID())){
                            generateAlert(event);
                          }
                        }
                      }
                      else
                        generateAlert(event);
                    }
                  }
                 }
                 else{ 
                   // With no space filter, a matching org goes straight to the guid check, or to
                   // an alert when no guid list is set.
                   if(alertConfigProp.getgUID().size() > 0){
                     //Checking whether App GUID filter is matched or not
                     for(String currGUID : alertConfigProp.getgUID()){
                       if(currGUID.equalsIgnoreCase(event.getgUID())){
                         generateAlert(event);
                       }
                     }
                   }
                   else
                     generateAlert(event);
                 }
             }
           }
         }
         else if(alertConfigProp.getSpaceGUID().size() > 0){
           //Checking whether Space GUID filter is matched or not
           for(String currSpaceGUID : alertConfigProp.getSpaceGUID()){
             // Reached only when no org list is set; the space must match first, then the guid
             // list, if one is present.
             if(currSpaceGUID.equalsIgnoreCase(event.getSpaceUID())){
               //Checking whether App GUID filter is matched or not
               if(alertConfigProp.getgUID().size() > 0){
                 for(String currGUID : alertConfigProp.getgUID()){
                   if(currGUID.equalsIgnoreCase(event.getgUID())){
                     generateAlert(event);
                   }
                 }
               }
               else
                 generateAlert(event);
             }
           }
         }
         else if(alertConfigProp.getgUID().size() > 0){
           //Checking whether App GUID filter is matched or not
           for(String currGUID : alertConfigProp.getgUID()){
             // Only a guid list is set, so the event's own guid decides on its own.
             if(currGUID.equalsIgnoreCase(event.getgUID())){
               generateAlert(event);
             }
           }
         }
       }
    }
  }
  
  /**
   * Builds one alert for an event and sends it. Placement values are configured as attribute names
   * and resolved against the event after the type map scan. Org and space names each need a token
   * request and a controller call, so one alert can make several network requests, and while no
   * token is available it blocks in getName.
   */
  private void generateAlert(CFEventsProp event){
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "generateAlert", "", "", "Method called for event = " + event);
    
    //Generate Common Alert Message
    String actorName = event.getActorName();
    // The defaults hold attribute names, not final text; for example, a default tier of space_name
    // becomes the space's name when it is resolved below.
    String tier = alertConfigProp.getDefaultTier();
    String server = alertConfigProp.getDefaultServer();
    String instance = alertConfigProp.getDefaultInstance();
    
    // Falls back to the actor guid when the event has no actor name or an empty one.
    if(actorName == null || actorName.equals(""))
      actorName = event.getActor();
    // The whole message is URL-encoded once when it is passed to sendAlertMessgae, so it can carry
    // spaces and quotes.
    String alertMessage = (event.getType()) + " cloud foudry event received for actor '" + actorName + "'(type: " 
                           + event.getActorType() + ")" 
                           + " and actee '" + event.getActeeName() + "' (type: " + event.getActeeType() + ")" 
                           + " with timestamp '" + event.getTimeStamp() + " and GUID '" + event.getgUID();
                           
    // Both names come from extra controller calls through getName; a lookup that fails yields NA.
    String orgName = getValueofAttr("organisation_name", event);
    String spaceName = getValueofAttr("space_name", event);
    
    // An empty or NA name, in any letter case, is left out of the message.
    if(!orgName.equalsIgnoreCase("") && !orgName.equalsIgnoreCase("NA"))
      alertMessage = alertMessage + "' under organization '" + orgName + "'";
    
    if(!spaceName.equalsIgnoreCase("") && !spaceName.equalsIgnoreCase("NA"))
      alertMessage = alertMessage + " and space '" + spaceName + "'"; 
    
    cmonLog.debugLog(className, "generateAlertForEvents", "", "", "ALert Message for type = " + event.getType() + " is " + alertMessage);
    HashMap typeSeverityMap = alertConfigProp.getTypeSeverityMap();
    Set typeMapKeySet = alertConfigProp.getTypeSeverityMap().keySet();
    // Policy, severity and rule start from the configuration defaults and keep them when no map
    // key matches the event type.
    String policyName = alertConfigProp.getPolicyName();
    String severity = alertConfigProp.getSeverity();
    String ruleName = alertConfigProp.getRuleName();
    String tierName = "";
    String serverName = "";
    String instanceName = "";

    // Every key is tried and the loop does not stop on a match, so when several keys match, the
    // values from the last key visited win; HashMap itself does not define that order.
    for(Object entry : typeMapKeySet)
    {
      //iterate on type 
      String mapkey = (String)entry;
      
      // A new matcher is built for each key and each event, and matchPattern compiles its regular
      // expression every time.
      CFPatternMatcher patternMatcher = new CFPatternMatcher(mapkey);
      
      //Type matched
      if(matchPattern(event.getType(), patternMatcher)){
        // Policy and severity come from any matching entry as given, while tier, server and
        // instance replace the defaults only when the entry's value is non-empty.
        policyName = ((CFTypeSeverity)typeSeverityMap.get(mapkey)).getPolicyName();
        severity = ((CFTypeSeverity)typeSeverityMap.get(mapkey)).getSeverity();
        
        //Check for tier if specified in Cloud Foundry Alert escalation File
        if(((CFTypeSeverity)typeSeverityMap.get(mapkey)).getTierName() != null && !((CFTypeSeverity)typeSeverityMap.get(mapkey)).getTierName().equalsIgnoreCase(""))
          tier = ((CFTypeSeverity)typeSeverityMap.get(mapkey)).getTierName();
        
        //Check for server if specified in Cloud Foundry Alert escalation File
        if(((CFTypeSeverity)typeSeverityMap.get(mapkey)).getServerName() != null && !((CFTypeSeverity)typeSeverityMap.get(mapkey)).getServerName().equalsIgnoreCase(""))
          server = ((CFTypeSeverity)typeSeverityMap.get(mapkey)).getServerName();
        
        //Check for instance if specified in Cloud Foundry Alert escalation File
        if(((CFTypeSeverity)typeSeverityMap.get(mapkey)).getInstanceName() != null && !((CFTypeSeverity)typeSeverityMap.get(mapkey)).getInstanceName().equalsIgnoreCase(""))
          instance = ((CFTypeSeverity)typeSeverityMap.get(mapkey)).getInstanceName();
      }

      // Logged once per key, whether it matched or not, showing the placement chosen so far.
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "generateAlertForEvents", "", "", "For event type = " + event.getType() + " ,Tier  = " + tier  + " and Server = " + server + " and instance = " + instance);

    }

    // Tier, server and instance are resolved once after the loop. With an empty severity map the
    // defaults are used. Each configured value is
    // looked up as an attribute name, and a name that is neither known nor dotted resolves to
    // NA.
    tierName = getValueofAttr(tier, event);
    serverName = getValueofAttr(server, event);
    instanceName = getValueofAttr(instance, event);
    
    //Sending Alert with new Tier/Server/Instance
    sendAlertMessgae(URLEncoder.encode(alertMessage), policyName, getSeverity(severity), ruleName, alertConfigProp, tierName, serverName, instanceName);
  }
  /**
   * Maps an attribute name, ignoring case, to a value from the event; an unknown name without a
   * dot gives NA. organisation_name and space_name trigger controller lookups, and any exception,
   * such as one from a null attr, yields NA.
   */
  private String getValueofAttr(String attr,  CFEventsProp event){
    try{
      String value = "NA";
      
      if(attr.equalsIgnoreCase("type"))
        value = event.getType();
      else if(attr.equalsIgnoreCase("actor"))
        value = event.getActor();
      else if(attr.equalsIgnoreCase("actor_type"))
        value = event.getActorType();
      else if(attr.equalsIgnoreCase("actor_name"))
        value = event.getActorName();
      else if(attr.equalsIgnoreCase("actee"))
        value = event.getActeeName();
      else if(attr.equalsIgnoreCase("actee_type"))
        value = event.getActeeType();
      else if(attr.equalsIgnoreCase("actee_name"))
        value = event.getActeeName();
      else if(attr.equalsIgnoreCase("timestamp"))
        value = event.getTimeStamp();
      else if(attr.equalsIgnoreCase("name"))
        value = event.getOrgName();
      else if(attr.equalsIgnoreCase("organization_guid"))
        value = event.getOrgUID();
      else if(attr.equalsIgnoreCase("space_guid"))
        value = event.getSpaceUID();
      else if(attr.equalsIgnoreCase("guid"))
        value = event.getgUID();
      else if(attr.equalsIgnoreCase("organisation_name")){
        // Spelled organisation here, so a configured organization_name matches no branch, has no
        // dot, and gives NA.
        value = getName(event.getOrgUID(), "organisation");
      }else if(attr.equalsIgnoreCase("space_name")){
        value = getName(event.getSpaceUID(), "space");
      }
      else if(attr.equalsIgnoreCase("app_name")){
        //App name is taken from the actee when the actee is an app
        if(event.getActeeType().equalsIgnoreCase("app"))
          value = event.getActeeName();
      }
      else if(attr.contains(".")){
        // A dotted name walks the raw event JSON from its top level, one segment per step.
        JSONObject eventObj = event.getEvents();
        String[] sInterface = attr.split("\\.");

        for(String key : sInterface){
          // A segment missing from the current object is skipped, and the walk carries on with the
          // same object. For example, entity.foo.type with no foo key reads entity.type.
          if(eventObj.containsKey(key)){
            // The first value that is not an object ends the walk even if segments remain, and a
            // JSON null becomes the text null; a path that ends on an object leaves NA.
            if(!(eventObj.get(key) instanceof JSONObject)){
              value = String.valueOf(eventObj.get(key));
              break;
            }
            else{
              eventObj = (JSONObject) eventObj.get(key);
            }
          } 
        } //end of for loop
      }
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "getValueofAttr", "", "", "Value for the attr  = " + attr + " is  " + value + "for the type = " + event.getType());
      return value;
    }
    catch(Exception ex){
      cmonLog.stackTraceLog(className, "getName", "", "", "Exception in getting value of  " + attr + "for the event " + event.getType(), ex);
      return "NA";
    }
  }
  
  /**
   * Looks up the name of an org or space by guid, using a token fetched for this call; any other
   * type leaves the base URL unchanged. It loops until a token is obtained, sleeping the
   * configured interval between tries, then returns after a single request: the name on success,
   * or NA on an empty response or any exception, including an interrupted sleep.
   */
  private String getName(String guid, String type){
    String name = "NA";
    
    try{
      String url = alertConfigProp.getCFUrl();
      
      if(type.equalsIgnoreCase("organisation")){
        url = url + "/v2/organizations/"+ guid;
      }else if(type.equalsIgnoreCase("space")){
        url = url + "/v2/spaces/"+ guid; 
      }
      
      //Running while loop until it get token
      while(true)
      {
        String token = null;
        try
        {
          // Updates the shared accessToken, which run and the page requests also use; if the call
          // throws, the previous value is kept.
          accessToken = CFTokenGenerator.getToken(alertConfigProp.getUserName(), alertConfigProp.getPassword(), alertConfigProp.getClientId(), 
                                                    alertConfigProp.getClientSecret(), alertConfigProp.getCFUrl());  
        }
        catch (Exception ex) 
        {
            cmonLog.stackTraceLog(className, "getName", "", "", "Exception in getting token ", ex);
        }
          
        //Check if token is needed to be generated or not(needed in case token is not generated or token is expired)  
        if (accessToken != null &&  !accessToken.equalsIgnoreCase(""))
        {
          //Sending request to Cloud foundry server and get response
          String response = sendRequestToServer(url, accessToken, "getOrgSpaceName");
          
          // The lookup uses a type other than getEvents, so it does not touch the events window.
          if (response != null && !response.equals(""))
          {
            //Parse and store data into local variables
            name = parseOrgSpaceData(response, type);
          } 
          else{
              if (cmonLog.debugLevel >= CmonLog.INFO) 
                cmonLog.debugLog(className, "getName", "", "", "Response not found from URL = " + url);
              }
           if (cmonLog.debugLevel >= CmonLog.INFO) 
             cmonLog.debugLog(className, "getName", "", "", "Name  for " + type + "is  "  + name);
         
         // Returns after the first attempt that had a token, whether or not the request succeeded;
         // only a missing token leads to a retry.
         return name; 
         } //end of token checking if
      
       else{
         cmonLog.debugLog(className, "run", "", "", "Token is not generated or used token is expired, hence thread "
                   + " will request for token " + " after (" + alertConfigProp.getInterval() + ") msecs  interval");

             // This sleep happens on the poller thread, so event processing and the next poll wait
             // until a token is available.
             Thread.sleep(alertConfigProp.getInterval());
         }
      }//end of while loop
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseEventData", "", "", "Exception in getting name of org/space  ", ex);
      return "NA";
    }
  }
  
  /**
   * Reads entity.name from a single org or space resource. A parse failure or a missing entity
   * gives NA, and a missing name yields null.
   */
  private String parseOrgSpaceData(String eventData, String type)
  {
    String orgSpaceName = "NA";
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "parseOrgSpaceData", "", "", "Method called, Response = " + eventData);
    
    try
    {
      Object responseStr = strToJsonObj(eventData);
      if (responseStr == null)
      {
        cmonLog.errorLog(className, "parseOrgSpaceData", "", "", "Error in converting response into Json Object."+ eventData);
        return "NA";
      }
      else{
        JSONObject events = (JSONObject) responseStr;
        
        //Fields of Json File
        JSONObject orgEntity = (JSONObject) events.get("entity"); 
        
        orgSpaceName = (String) orgEntity.get("name");
        
        if (cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "parseOrgSpaceData", "", "", "Org /Space name = " + orgSpaceName);
        
        return orgSpaceName;
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseEventData", "", "", "Exception in set Cloud Foundry Data", ex);
      return "NA";
    }
  }
 
  /**
   * The first argument receives the event type from generateAlert. matches() needs the whole input
   * to fit the pattern, so a pattern that matches only part of a type does not count.
   */
  private boolean matchPattern(String mapkey, CFPatternMatcher patternMatcher)
  { 
    String patternToMatch =  patternMatcher.getPatternToMatch();
    //Compiling the regular expression from which pattern need to be generated
    Pattern pattern = Pattern.compile(patternToMatch);  
    // Creates a matcher that will match the given input against this pattern
    Matcher matcher = pattern.matcher(mapkey);
    return (matcher.matches());
  }
  
  //Method to get severity into integer format
  public static int getSeverity(String severity)
  {
    if(severity.equalsIgnoreCase("critical"))
      return 3;
    else if(severity.equalsIgnoreCase("major"))
      return 2;
    else if(severity.equalsIgnoreCase("minor"))
      return 1;
    else //clear condition
      return 0;
  }

  //Sending alert to the dashboard alert service for CF
  private boolean sendAlertMessgae(String alertMessage, String policyName, int severity, String ruleName, CFAlertConfigProp cfAlertConfigProp, String tier, String server, String instance)
  {
    // Sends the alert as a GET query to the alert service and returns true only on status 200 with
    // a gzip response body. The message must arrive already URL-encoded; the other optional values
    // are encoded here and left out when null or empty, while testRun is added as given.
    cmonLog.debugLog(className, "sendAlertMessage", "", "", "Alert Message = " + alertMessage + "Policy Name = " + policyName + "severity = " +  severity + "ruleName = " + ruleName);
  
    int responseStatus = 0; 
    InputStream is = null;
  
      try 
      {
        //Creating URL for connection
        String urlStr =  cfAlertConfigProp.getAlertURL() + "/DashboardServer/web/AlertDataService/generateCustomAlert?";
        
        StringBuffer query = new StringBuffer();
        String testRunNum = cfAlertConfigProp.getTestRunNum();
        query.append("testRun=" + testRunNum + "&message=" + alertMessage + "&severity=" + severity);
        
        if(ruleName != null && !ruleName.equals(""))
            query.append("&ruleName=" + URLEncoder.encode(ruleName)); 
            
        if(policyName != null && !policyName.equals(""))
            query.append("&policyName=" + URLEncoder.encode(policyName));
        
        if(tier != null && !tier.equals(""))
          query.append("&tier=" + URLEncoder.encode(tier));
        
        if(server != null && !server.equals(""))
          query.append("&server=" +  URLEncoder.encode(server));
        
        if(instance != null && !instance.equals(""))
          query.append("&instance=" + URLEncoder.encode(instance));
        
        // Above 1, the request is also written to the trace log before it is sent; above 0, the
        // response is traced after a successful call.
        int debuglevel = cfAlertConfigProp.getDebugLevel();

        if(debuglevel > 1)
        {
          cmonTraceLog.monitorLog("NA", "Cloud Foundry", -1, "message=" + alertMessage + "&severity=" + severity + "&policy=" + policyName, "");
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Complite URL = " + urlStr + query);
  
        // An alert base URL that is not valid throws MalformedURLException here, which is logged
        // below, and the method returns false.
        URL url = new URL(urlStr + query.toString());
        
        if (cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Making connection using URL = " + url.toString());
  
        //not needed for http though
        doSslHandshake();
  
        URLConnection con = url.openConnection();
 
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Successfully connected using URL = " + url.toString());
  
        //Setting URL connection to take input
        con.setDoInput(true);
        // Caching is off so that each alert reaches the service.
        con.setUseCaches(false);
  
        cmonLog.debugLog(className, "sendAlertMessage", "", "", "Request send to following URL = " + urlStr + query);
        
        // Only HTTP and HTTPS connections are sent; any other scheme skips to the false return
        // without a request.
        if (con instanceof HttpURLConnection) 
        {
          HttpURLConnection conn = (HttpURLConnection) con;
          // Set before any header is read, since reading a header field connects; a redirect
          // status is then not 200 and the call returns false.
          conn.setInstanceFollowRedirects(false);

          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Follow redirection = "+ HttpURLConnection.getFollowRedirects());
  
          // Reading this header sends the request, so the response code below comes from the same
          // exchange.
          String cookieValue = conn.getHeaderField("Set-Cookie");
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Cookie value in the response is (Set-Cookie header) = "+ cookieValue);
  
          String backEndLocation = conn.getHeaderField("Backend-Location");
          cmonLog.debugLog(className, "sendAlertMessage", "", "","Backend-Location value in the response (Backend-Location header) = "+ backEndLocation);
  
          responseStatus = ((HttpURLConnection) conn).getResponseCode();
          
          if (cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = "+ responseStatus);
  
          if (responseStatus == HttpURLConnection.HTTP_OK)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO) 
              cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response status code is = "+ responseStatus);
            
            is = con.getInputStream();
            
            byte b[] = new byte[1024];
            StringBuffer responseBuffer = new StringBuffer("");
            int read = -1;
  
            //When data is compressed, need to decompressed while reading stream
            GZIPInputStream zipInputStream = new GZIPInputStream(is);
  
            // The body is read through gzip; a body that is not gzip throws while the stream is
            // set up or read, and the IOException path returns false.
            while ((read = zipInputStream.read(b)) != -1) 
            {
              // Each chunk is decoded with the platform default charset.
              responseBuffer.append(new String(b, 0, read));
            }
            is.close();
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "sendAlertMessage", "", "", "Response message = " + responseBuffer);
  
            if(debuglevel > 0)
              cmonTraceLog.monitorLog("NA", "Cloud Foundry", -1, "message=" + alertMessage + "&severity=" + severity + "&policy=" + policyName + ". Response message From NS/NDE = " + responseBuffer, "");
            // Only this path returns true. The stream is closed again in finally, which has no
            // effect on an already closed stream.
            return true;
          } 
          else
            cmonLog.errorLog(className, "sendAlertMessage", "", "", "bad response status code is = " + responseStatus);
        } 
      } 
      catch (MalformedURLException ex) 
      {
        if (cmonLog.debugLevel >= CmonLog.INFO) 
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "MalformedURLException is = "+ ex);
        cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "MalformedURLException - ", ex);
      } 
      catch (IOException exp)
      {
        cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", exp);
      } 
      catch (Exception e) 
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendAlertMessage", "", "", "Unable to establish connection= :" + responseStatus);
        cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception - ", e);
      }
      finally 
      {
        // Closes the stream on every path out of the try, including after an exception while
        // reading.
        try 
        {
          if (is != null)
          {
            is.close();
            is = null;
          }
        } 
        catch (Exception ex) 
        {
          cmonLog.stackTraceLog(className, "sendAlertMessage", "", "", "Exception in closing in inputstream", ex);
        }
      }
      return false;
  }
  
  /**
   * Builds an SSLContext with the default key and trust managers, since null arguments select
   * them, and installs its factory as the default for HttpsURLConnection across the whole JVM. The
   * change affects HTTPS connections created later by any code in the process, and failures are
   * only logged.
   */
  private void doSslHandshake() 
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
    try 
    {
      try 
      {
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    
      } 
      catch (Exception e) 
      {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
    }
  }

  /**
   * Parses the text with json-simple and returns the resulting object, which may be a JSONObject,
   * a JSONArray or a plain value, or null after a ParseException, once the full text has been
   * logged.
   */
  private Object strToJsonObj(String responseStr)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "strToJsonObj", "", "", "Method called.");

    Object javaObject = null;
    JSONParser parser = new JSONParser();
    
    try 
    {
      //parse the response string into a JSON object
      javaObject = parser.parse(responseStr);
    } 
    catch (ParseException ex)
    {
      cmonLog.errorLog(className, "strToJsonObj", "", "", "Exception in parsing Response. " + responseStr);
      cmonLog.stackTraceLog(className, "strToJsonObj", "", "", "Exception in parsing Response Str = " + responseStr, ex);
      return null;
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "strToJsonObj", "", "", "Returning javaObject.");
    
    return javaObject;
  }
}
