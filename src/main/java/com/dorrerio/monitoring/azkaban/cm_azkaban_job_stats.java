/*
 * Polls a workflow scheduler's web API on a fixed interval and writes metrics for each flow
 * execution, or for each sub flow node of an execution, as indexed vector lines to the agent's
 * output stream. parseOption must run first because it builds genericRestConfig, which every
 * request uses, and it sets the stats mode. runOnce then loops: it logs in again whenever the
 * session id is older than sessionIDExpirationTime, and calls printData once per sample. printData
 * fills jobMap through setJobIdStats and, in sub flow mode, fills jobSubFlowMap through
 * setJobSubFlowStats and getMapOutRecords, then sends one line per reported vector. sessionId,
 * both job maps, removedJobArr and indexResultMap persist across samples and tie the steps
 * together.
 */
package com.dorrerio.monitoring.azkaban;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.commons.http.HttpConstants;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * cm_azkaban_job_stats is used to fetch metrics of Job id or of the sub flows of a Job id.
 * The stats type is selected with -s/--statsName as JobIdStats or subFlowStats.
 * By default only running job ids are tracked, and metrics of such a Job Id are sent every sample
 * until its status changes; with -W/--isAllMetric all type of job id like failed, succeeded, killed are reported.
 * For Job Id, Vector name is Job Id.
 * For Job Sub Flow, Vector name is Job Id,Sub Flow Name and from log file of every sub flow it fetches map output records.
 */
public class cm_azkaban_job_stats extends cm_http_monitor_ex implements Monitor
{
  private  String urlPrefix = "http://";
  /**
   * statsType selects the mode and is matched ignoring case against jobIdStats or subFlowStats.
   * vecPrefix is joined before each vector name with strVectorSeparator unless it is empty or
   * NOPREFIX.
   */
  private String statsType = "", vecPrefix = "";
  /**
   * Set only on the socket-server path in startMonitor or in main; it is the stream that
   * outToClient wraps.
   */
  private OutputStream os = null;
  /**
   * Built from the comma-split -S and -F values; each stays null when its option is absent or
   * given an empty string, which turns that filter off.
   */
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;
  /**
   * Sent as the project and flow of the executions query. -j and -f are mandatory, so these
   * defaults are replaced in a valid run.
   */
  private String projectName = "selfservice-stress-of-kpi-calc", flowName = "of-kpi-calc";
  /**
   * Sent as the length of the executions query, which starts at offset 0. Set by -n, and falls
   * back to 16 when the value is not numeric.
   */
  private int noOfJobId = 16;
  /**
   * Maps execId to the latest fetched stats. Without -W it holds running executions plus those
   * already tracked. With -W it is cleared after every sample.
   */
  private HashMap<String, AzkabanJobStats> jobMap = new HashMap<String, AzkabanJobStats>();
  /**
   * Keyed by execution id, separator and sub flow node id.
   */
  private HashMap<String, AzkabanJobStats> jobSubFlowMap = new HashMap<String, AzkabanJobStats>();
  /**
   * Only entries whose status equals one of these four, ignoring case, are reported; isStatusFound
   * skips any other status.
   */
  private String[] statusArr = {"KILLED", "FAILED", "RUNNING", "SUCCEEDED"};
  /**
   * Ids queued during a sample for removal at its end: every reported entry whose status is not
   * running.
   */
  private ArrayList<String> removedJobArr = new ArrayList<String>();
  /**
   * Session id added to every data query. It stays null until the first successful login.
   */
  private String sessionId = null;
  /**
   * Set by -W. When true, every status is reported and the maps are rebuilt from scratch each
   * sample.
   */
  private boolean wFlag = false;
  /**
   * Maps each vector name to its index. It is never cleared, so a name that comes back reuses its
   * old index, and only the first line sent for a name carries ":name".
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Next free vector index; an int field, so it starts at zero.
   */
  private int vecSeqIDs ;
  private Server server = null;
  /**
   * In milliseconds. runOnce logs in again once this much time has passed since the last login
   * (3600000 ms is one hour). Set by -d.
   */
  private long sessionIDExpirationTime = 3600000;
  /**
   * Return code from printData that tells runOnce to stop and close the monitor.
   */
  private final byte EXIT = -1;
  private MonParameters monParam = null;
  /**
   * Built in parseOption. It holds host, port, credentials, proxy settings, body, headers and the
   * current request method for every request this class sends.
   */
  private GenericRestConfiguration genericRestConfig = null;



  /**
   * Socket-server path. monParam comes from the server, and startMonitor later wraps the server's
   * client socket stream as outToClient.
   */
  public cm_azkaban_job_stats(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_azkaban_job_stats";
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Used by main. monParam stays null, so runOnce keeps looping only because main sets isFromMain.
   */
  public cm_azkaban_job_stats()
  {
    className = "cm_azkaban_job_stats";
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  } 
  
  /**
   * Executor path. startMonitor reads the command arguments from the executor's parameters, and
   * outToClient is not assigned in this class on this path.
   */
  public cm_azkaban_job_stats(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_azkaban_job_stats";
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    configureLogsAndParam(executor.getMonParameters());    
    setLogger(cmonLog);
  }
  
  
  /**
   * Merges the flow's execution list into jobMap. Returns true when a non-empty list was parsed,
   * even if no entry was kept. Returns false on an unparsable response, an empty list or an
   * exception, and fills strError for every case except an empty list that has no session error.
   */
  private boolean setJobIdStats(StringBuffer strError)
  {
    cmonLog.debugLog(className, "setJobIdStats", "", "", "method called.");
    String url, res ;
    res = null;    
    JSONObject basicJson = null;
    try
    {
      // Asks for noOfJobId executions from offset 0. With the default 16, for example, at most 16
      // executions are examined per sample.
      url =  urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/manager?session.id=" + sessionId + "&project=" + projectName + "&flow=" + flowName+"&ajax=fetchFlowExecutions&start=0&length=" + noOfJobId;
      res = sendRequestToServer(url);
      
      basicJson = getJSONObject(res);
      if(basicJson == null)
      {
        strError.append("Unable to get JSON object from response - "+res + ", from URL :-" + url );
        cmonLog.errorLog(className, "setJobIdStats", "", "", strError.toString());
        return false;
      }
      
      JSONArray execArr = (JSONArray)basicJson.get("executions");
      // An empty or missing list is either a normal failure or an expired session; the "error"
      // field tells the two apart.
      if(execArr == null || execArr.size() == 0)
      {
        // A new login is tried only when "error" is exactly "session". Any other empty response
        // fails this sample with no message in strError.
        if(basicJson.get("error") == null || !"session".equals(basicJson.get("error")))
        {
          return false ;
        }
        strError.append("Error Response from server for URL :-" + url + ", It seems that session id Expire, need to generate new session id,  Response = " + basicJson);
        cmonLog.errorLog(className, "setJobIdStats", "", "", "Error Response from server for URL :-" + url + ", It seems that session id Expire, need to generate new session id,  Response = " + basicJson);
        cmonLog.debugLogAlways(className, "setJobIdStats", "", "", "Error Response from server for URL :-" + url + ", It seems that session id Expire, need to generate new session id,  Response = " + basicJson);
        // Replaces sessionId in place, so the next sample's queries use the new id. This sample
        // still returns false, so runOnce counts it as a retry.
        sendRequestForSessionId();
        
        return false ;
      }
      
      for(int i = 0; i < execArr.size(); i++)
      {
        JSONObject jsonObj = (JSONObject)execArr.get(i);
        // Entries without a status are skipped and never tracked.
        if(jsonObj.get("status") == null)
        {
          continue;
        }
        boolean flag = true;
        // Without -W, only running executions or ones already in jobMap are kept. The second case
        // lets a job that just finished be reported once more with its final status before
        // isStatusFound queues it. For example, execution 7 is tracked while RUNNING; the next
        // sample shows SUCCEEDED, it is kept because 7 is in jobMap, reported, then removed.
        if(!wFlag)
        {
          if(!(jsonObj.get("status").toString().equalsIgnoreCase("RUNNING") || jobMap.containsKey(jsonObj.get("execId").toString())))
          flag = false ;
        }
        if(flag)
        {
          // A fresh object replaces any earlier one for the same execId, so no values carry over
          // between samples. A missing startTime or endTime throws at toString, and the catch
          // returns false.
          AzkabanJobStats  azkabanStatsObj = new AzkabanJobStats();
          azkabanStatsObj.setStatus(jsonObj.get("status").toString());
          azkabanStatsObj.setJobId(jsonObj.get("execId").toString());
          azkabanStatsObj.setStartTime(jsonObj.get("startTime").toString());
          azkabanStatsObj.setEndTime(jsonObj.get("endTime").toString());
          jobMap.put(azkabanStatsObj.getJobId(), azkabanStatsObj);
          cmonLog.debugLog(className, "setJobIdStats", "", "", "Job going to put in map- " + azkabanStatsObj);         
        }
      }
      return true;
    }
    catch (Exception e)
    {
      // Uses the cause's message when there is one, otherwise the exception's own.
      strError.append("Exception in generation JOb ID Stats. Excpetion Message:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()) );
      cmonLog.stackTraceLog(className, "setJobIdStats", "", "", "Caught Exception in getting job stats, Response = " + res  , e);
      return false;
    }    
  }
  
  /**
   * Refreshes jobSubFlowMap from the nodes of one execution, keyed by execution id, separator and
   * node id. Uses the same session expiry handling as setJobIdStats.
   */
  private boolean setJobSubFlowStats(String jobId)
  {
    // jobId is a jobMap key, the bare execId without vecPrefix, because printData passes the map
    // key before any prefix is added.
    String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/executor?session.id=" + sessionId + "&execid=" + jobId + "&ajax=fetchexecflow";
    cmonLog.debugLog(className, "setJobSubFlowStats", "", "", "method called. URL Request = " + url);
    String res = null;    
    JSONObject basicJson = null;
    try
    {
      res = sendRequestToServer(url);    
      basicJson = getJSONObject(res);
      if(basicJson == null)
      {
        cmonLog.errorLog(className, "setJobSubFlowStats", "", "","Unable to get JSON object from response - " + res + ", for Sub Flow URL Request = " + url);
        return false;
      }
      JSONArray nodeArr = (JSONArray)basicJson.get("nodes");
      if(nodeArr == null || nodeArr.size() == 0)
      {
        // Same rule as for executions: only an "error" of exactly "session" triggers a new login,
        // and the sample still fails.
        if(basicJson.get("error") == null || !"session".equals(basicJson.get("error")))
        {
          return false ;
        }
        cmonLog.errorLog(className, "setJobIdStats", "", "", "Error Response from server for URL :-" + url + ", It seems that session id Expire, need to generate new session id,  Response = " + basicJson);
        cmonLog.debugLogAlways(className, "setJobIdStats", "", "", "Error Response from server for URL :-" + url + ", It seems that session id Expire, need to generate new session id,  Response = " + basicJson);
        sendRequestForSessionId();
        return false ;
      }
           
      for(int i = 0; i < nodeArr.size(); i++)
      {
        // Created for every node, including nodes skipped below; only kept nodes reach the map.
        AzkabanJobStats  subJobObj = new  AzkabanJobStats();
        JSONObject subNodeJson = (JSONObject)nodeArr.get(i);
        if(subNodeJson.get("status") == null)
        {
          continue;
        }
        boolean flag = true;
        if(!wFlag)
        {
          // Tracking uses the composite key execId + separator + node id, with the same
          // running-or-already-tracked rule as executions.
          if(!(subNodeJson.get("status").toString().equalsIgnoreCase("RUNNING") || jobSubFlowMap.containsKey(jobId + strVectorSeparator + subNodeJson.get("id"))))
          flag = false ;
        }
        if(flag)
        {
          subJobObj.setStatus(subNodeJson.get("status").toString());
          // The stored id is the composite key, which printData later cuts back to the node id for
          // the log request.
          subJobObj.setJobId(jobId + strVectorSeparator + subNodeJson.get("id"));
          subJobObj.setStartTime(subNodeJson.get("startTime").toString());
          subJobObj.setEndTime(subNodeJson.get("endTime").toString());
          jobSubFlowMap.put(subJobObj.getJobId(), subJobObj);
          cmonLog.debugLog(className, "setJobSubFlowStats", "", "", "Sub flow going to put in map- " + subJobObj.toString());
        }
      }
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "setJobSubFlowStats", "", "", "Caught Exception in getting job stats, URL Request = " + url  + ", Response = " + res, e);
      return false;
    }
  }
  
  /**
   * Logs in by POSTing a form to the server root and stores the returned session.id. It switches
   * the shared config to POST with a form header for this call, then back to GET.
   */
  private boolean sendRequestForSessionId()
  {
    String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort();
    cmonLog.debugLogAlways(className, "sendRequestForSessionId", "", "", "method called to generate sessiod id. URL Request = " + url);
    try
    {
      cmonLog.debugLogAlways(className, "sendRequestForSessionId", "", "", "sessionUrl = " +  url);
      genericRestConfig.setUrlRequestType(HttpConstants.POST_REQUEST);
      // Form-encoded, and encoded once more because sendRequestToServer URL-decodes the body.
      String user = URLEncoder.encode(URLEncoder.encode(genericRestConfig.getUserName(), "UTF-8"), "UTF-8");
      String pwd = URLEncoder.encode(URLEncoder.encode(genericRestConfig.getPassword(), "UTF-8"), "UTF-8");
      String urlRequestBody = "action=login"+ "&username=" + user + "&password=" + pwd;
      genericRestConfig.setURLRequestBody(urlRequestBody);
      ArrayList<String> urlHeadersList = new ArrayList<String>();
      urlHeadersList.add("Content-Type:application/x-www-form-urlencoded");
      genericRestConfig.setURLHeadersList(urlHeadersList);
      String response = sendRequestToServer(url);
      // Switched back so the data fetches that follow are sent as GET requests.
      genericRestConfig.setUrlRequestType(HttpConstants.GET_REQUEST);
      
      cmonLog.debugLogAlways(className, "sendRequestForSessionId", "", "", "response = " + response);
      JSONObject resJson = getJSONObject(response);
      if(resJson == null)
      {
        cmonLog.errorLog(className, "sendRequestForSessionId", "", "","Unable to get JSON object from response - " + response + ", Request URL = " + url);
        return false;
      }
      // A login counts as successful only when the parsed JSON holds a session.id key; sessionId
      // is left unchanged otherwise.
      if(!resJson.containsKey("session.id"))
      {
        cmonLog.errorLog(className, "sendRequestForSessionId", "", "","Unable to get session id from response - " + response + " for request URL" + url);
        return false;
      }
      sessionId = resJson.get("session.id").toString();
      cmonLog.debugLogAlways(className, "sendRequestForSessionId", "", "", "Session ID = " + sessionId);
      return true;    
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sendRequestForSessionId", "", "", "Got exception in getting sessionId", e);
      return false ;
    }
  }

  /**
   * Fetches one sub flow node's log for attempt 0 and returns the raw text after the first "Map
   * output records=" up to the next escaped line break. Returns null when the log is empty, lacks
   * the marker or lacks the line end. For example, "...Map output records=1520\n..." yields
   * "1520".
   */
  private String getMapOutRecords(String flowId, String subFlowId)
  {
    cmonLog.debugLog(className, "getMapOutRecords", "", "", "method called.");
    String res = null;    
    try
    {
      String url =  urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/executor?session.id=" + sessionId + "&execid=" + flowId + "&jobId=" + subFlowId + "&ajax=fetchExecJobLogs&offset=0&length=50000&attempt=0";   
      res = sendRequestToServer(url);
      if(res == null || res.trim().equals(""))
      {
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "response is null or empty.");
        return null;
      }
      String strToFind = "Map output records=";
      int index1 = res.indexOf(strToFind);
      if(index1 == -1)
      {
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "Not able to get Map output records in logs for sub flow- " + subFlowId);
        return null;
      }
      int startIndex = index1 + strToFind.length();
      // the log text arrives JSON-escaped, so the line end is the literal "\n"
      int endIndex = res.indexOf("\\n" , startIndex);
      if(endIndex == -1)
      {
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "Not able to get Map output records in logs for sub flow- " + subFlowId);
        return null;
      }
      // Returned as a string without numeric parsing, so any spaces inside the span are kept.
      String mapOutRecord = res.substring(startIndex, endIndex);
      cmonLog.debugLog(className, "getMapOutRecords", "", "", "Map output records found in logs - " + mapOutRecord  + " for sub flow- " + subFlowId);
      return mapOutRecord;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getMapOutRecords", "", "", "Caught Exception in getting job stats" , e);       
      return null  ;
    }
  }
  
  /**
   * Returns true when the status matches one of statusArr, ignoring case. Any match other than
   * running also queues the id in removedJobArr, so that sample is its last report. For example,
   * FAILED returns true and queues the id; RUNNING returns true and queues nothing; an unknown
   * status returns false.
   */
  private boolean isStatusFound(AzkabanJobStats amfJobObj)
  {
    cmonLog.debugLog(className, "isStatusFound", "", "", "method called.");
    try
    {
      for(String status : statusArr)
      {
        if(amfJobObj.getStatus().equalsIgnoreCase(status))
        {
          if(!amfJobObj.getStatus().equalsIgnoreCase("Running"))
          {
            removedJobArr.add(amfJobObj.getJobId());
          }
          return true ;
        }
      }
      return false ;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "isStatusFound", "", "", "Caught Exception in getting job status" , e);
      return false ;
    }
  }
  
  /**
   * Returns true when the vector should be reported, which is the reverse of
   * isPostiveAndNegativeFilter. Also returns false if that check throws.
   */
  private boolean setIndexAndFilter(String key)
  {
    cmonLog.debugLog(className, "setIndexAndFilter", "", "", "method called with key - "+ key);
    try
    {
      if(!isPostiveAndNegativeFilter(key))
      {
        return true ;
      }
      return false ;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "isStatusFound", "", "", "Caught Exception insetting index and filter", e);
      return false ;
    }
  }
  
  /**
   * Drops the ids queued by isStatusFound from the map of the current stats type (sub flow stats
   * also from jobMap), and clears each id from the queue once handled.
   */
  private void removeJobFromMap()
  {
    cmonLog.debugLog(className, "removeJobFromMap", "", "", "method called.");
    try
    {
      Iterator<String> itr = removedJobArr.iterator();
      
      while(itr.hasNext())
      {
        String key = itr.next();
        // In job id mode the queue holds only execIds, so only jobMap is touched.
        if(statsType.equalsIgnoreCase("jobIdStats"))
        {
          AzkabanJobStats azkabanStatsObj = jobMap.remove(key);
          if(azkabanStatsObj == null)
          {
            cmonLog.debugLog(className, "removeJobFromMap", "", "", "Unable to find key in job map- " +  key);
          }
          else
          {
            cmonLog.debugLog(className, "removeJobFromMap", "", "", "key removed from job map- " +  key);
          }
          itr.remove();
        }
        else if(statsType.equalsIgnoreCase("subFlowStats"))
        {
          // In sub flow mode the queue mixes execIds, queued from jobMap, with composite keys,
          // queued from jobSubFlowMap. Both maps are tried, and only the map holding the key
          // changes. For example, "12" leaves jobMap and the removal from jobSubFlowMap finds
          // nothing.
          jobMap.remove(key);
          AzkabanJobStats AzkabanJobStatObj =  jobSubFlowMap.remove(key);
          if(AzkabanJobStatObj == null)
          {
            cmonLog.debugLog(className, "removeJobFromMap", "", "", "Unable to find key in sub flow map- " +  key);
          }
          else
          {
            cmonLog.debugLog(className, "removeJobFromMap", "", "", "key removed from job flow map- " +  key);
          }
          itr.remove();
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "removeJobFromMap", "", "", "Caught Exception in removing job", e);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.dorrerio.monitoring.common.cm_http_monitor_ex#usage(java.lang.String)
   */
  @Override
  public void usage(String errStr)
  {
    // Reports the error as a critical event, then closes the monitor.
    logEvent("Critical", "Error:" + errStr);
    closeMonitor();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dorrerio.monitoring.agent.Monitor#runOnce()
   */
  
  @Override
  public void runOnce()
  {
    // Runs the sampling loop on the calling thread until a break, an interrupt or an exception.
    // One counter, numOfRetry, is shared by failed logins and failed samples.
    cmonLog.debugLog(className, "runOnce", "", "", "Method called." );
    long testRunTime = -1; // Time of the last successful session id generation
    int numOfRetry = 0; // Number of consecutive failed attempts
    byte ret = EXIT ;
    
    try
    {
      // && binds tighter than ||, so when started from main the loop runs until a break even
      // though monParam is null. Otherwise it runs until monParam is interrupted.
      while(monParam != null && !monParam.isInterrupted() || isFromMain)
      {
        long tstart = System.currentTimeMillis();
        // When isTestOver reports true, the monitor closes and the method returns without another
        // sample.
        if ((isTestOver() == true))
        {
          String logmsg = "Test is over hence closing the monitor";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", logmsg, executor, cmonLog);          
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();  
          return ;
        }
        
        // Session id is mandatory to get metrics from url, so generate a new one
        // at start and whenever the session id expiration time has passed.
        if(testRunTime == -1 || ((System.currentTimeMillis() - testRunTime) >= sessionIDExpirationTime))
        {
          if(!sendRequestForSessionId())
          {
            // In case in last collection, i did not got valid session id, then
            // let's try again new sessiod in next interval
            // But we need to define maximum limit , to control it
            if(numOfRetry == maxRetryConnection)
            {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Session ID generation attempt reaches to it's threshold :-" + numOfRetry  + ", hence going to close the monitor.");
              ret = EXIT;
              break;
            }
            // Retyrt after interval
            String logmsg = "Session ID could not generated for azkaban server, hence retrying";
            Utils.logErrorMsg(className, outToClient, "ERR_E293", logmsg , executor, cmonLog);
            numOfRetry++;
            cmonLog.debugLogAlways(className, "printVector", "", "", "Session ID could not generated for azkaban server, hence retrying to generate the  session id with retry attempt =" + numOfRetry);
            // Waits a full interval and skips printData, because no data can be fetched without a
            // session id.
            Thread.sleep(interval);
            continue;          
          }
          
          // Variable should be reset in case of weher we got successful session id generation
          numOfRetry = 0 ;
          // Starts the expiry clock from this login.
          testRunTime = System.currentTimeMillis();
        }
        
        // A fresh buffer per sample keeps one sample's messages out of the next.
        StringBuffer strError = new StringBuffer();
        
        ret = printData(strError);
        
        // On EXIT stop the monitor, on failure retry in following samples
        // until retry count reach it's threshold
        if(ret == EXIT)
        {
          break;
        }
        
        // Here the increment comes before the check. With maxRetryConnection 3, the third failing
        // sample in a row closes the monitor.
        if(ret == 0)
        {
          numOfRetry++;
          cmonLog.errorLog(className, "runOnce", "", "", "Going to Retry Attempt: " + numOfRetry + ", Error in generating and printting data : " + strError.toString());
          if (numOfRetry == maxRetryConnection)
          {
            String logmsg = "Current retry exceed maximum retry limit";
            Utils.logErrorMsg(className, outToClient, "ERR_E293", logmsg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry reaches :-" + maxRetryConnection + ", Error Persisit :" + strError.toString() + ", hence closing monitor");
            ret = EXIT;
            break;
          }
        }
        else
        {
          // Since we send data to main process, so reset numOfRetry
          numOfRetry = 0;
        }
        
        
        /*
       * calculate seep duration
       */
       long tend = System.currentTimeMillis();
       long timeDuration = tend - tstart;
       // For example, interval 10000 ms and a 2500 ms sample give a 7500 ms sleep. A 12000 ms
       // sample gives -2000, and the next sample starts at once.
       long sleepDur = interval - timeDuration;
       cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeDuration + ", sleep interval = " + sleepDur);
       if(sleepDur <= 0)// then sleep then next input immediately
       {
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeDuration + " is more then or equal inteval, so monitor continue to next sample.");
         continue;
       }
       cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + sleepDur);
       Thread.sleep(sleepDur);
      }
      // Only a break with EXIT closes the monitor here. If the loop ends on an interrupt, ret
      // holds the last sample's 1 or 0 and this method does not close it.
      if(ret == EXIT)
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "CLosing the monutor = " + interval);
        closeMonitor(); 
      }
    }
    catch (Exception e)
    {
      // Any exception, including an interrupt during a sleep, ends the monitor after logging.
      String logmsg = e.getMessage();
      Utils.logErrorMsg(className, outToClient, "ERR_E277", logmsg, executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
 
  /**
   * Agent entry point: takes the command arguments from the server or the executor, parses them,
   * then runs runOnce on this thread. It returns when runOnce returns.
   */
  @Override
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called." );
    try
    {      
      String arg = null;
      // With a server, output goes to the client socket wrapped as outToClient. Otherwise only the
      // executor's arguments are read here.
      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream" );
        os = server.clientSocket.getOutputStream();

        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);
        arg = server.monParameters.cmdArgs;   
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;  
      }
      
      // The argument string is split into an array and parsed before runOnce, because the request
      // config and stats mode come from it.
      parseOption(cmonUtils.convertStringTOStringArray(arg));
      runOnce();
    }
    catch (Exception e)
    {
      String logmsg = e.getMessage();
      Utils.logErrorMsg(className, outToClient, "ERR_E274", logmsg, executor, cmonLog);      
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }
  
  /*
   * 
   * method name :- isPostiveAndNegativeFilter this method is used for checking of vector is filtered or not
   */

  private boolean isPostiveAndNegativeFilter(String vectorValue)
  { 
    // Returns true when the vector must be dropped, and false when it should be reported.
    cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + vectorValue  );

    // The negative list wins: when it has entries, the positive list is never consulted. For
    // example, with negative "tmp" and positive "7", a name containing "tmp" is dropped, and any
    // other name is kept even if it lacks "7".
    if((negativeFiltersList != null) && (negativeFiltersList.size() != 0))
    {
      boolean isChecked = false;

      for(int i=0;i<negativeFiltersList.size();i++)
      {
        // A plain substring match without trimming, so a leading space in a list item must also
        // appear in the name.
        if(vectorValue.contains(negativeFiltersList.get(i))) 
        {
          cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + vectorValue  );
          isChecked = true;
          break;
        }
      }
      if(isChecked) // found negative vector
        return true;
      else
        return false;
    }
    else if((positiveFiltersList != null) && (positiveFiltersList.size() != 0)) // if positive filter is applied
    {
      boolean isFound = false;

      for(int i=0; i<positiveFiltersList.size() ;i++)
      {
        // Both sides are trimmed, and a match is any substring. For example, filter "12" keeps
        // execution 312 as well as 12.
        if(vectorValue.trim().contains(positiveFiltersList.get(i).toString().trim()))
        {
          cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectorValue  );

          isFound = true;
          break;
        }        
      }

      if(isFound) // Found positive vector
        return false;
      else
        return true; // we didnot found positive vector in the list than  vector should be consider.
    }
    else
      return false; // no filters
     
  }
  
  
  /**
   * Produces one sample: refreshes executions, sends a line per reported vector, sends deletions,
   * then prunes the maps. Returns 1 when done, 0 when a fetch failed so runOnce retries, and EXIT
   * on an exception. SAMPLE_BEGIN and SAMPLE_END are sent only when more than one sample is
   * configured, and the finally block sends END on every return path.
   */
  private byte printData(StringBuffer strError)
  {
    cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try
    {
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN" + "\n");
      }
      
      // Holds success despite its name: true means the execution list was read.
      boolean isErr = setJobIdStats(strError);
      if(!isErr)
      {
        cmonLog.errorLog(className, "printData", "", "",  strError.toString()); 
        logEvent("Critical", strError.toString());
        return 0 ;
      }
      
      // Names sent in this sample. Only the keys are used, to tell the deletion helper which
      // vectors are still present.
      HashMap<String, String> sampleKeyForDeletion = new HashMap<String, String>();
      Iterator<Map.Entry<String, AzkabanJobStats>> itrt = jobMap.entrySet().iterator();
      
      while(itrt.hasNext())
      {
        Map.Entry<String, AzkabanJobStats> entry = itrt.next();
        AzkabanJobStats azkabanStats = entry.getValue();
        
        // Entries with a status outside statusArr are not reported and not queued, so they stay in
        // jobMap.
        if(!isStatusFound(azkabanStats))
        {
          continue;
        };
        
        String key = (String)entry.getKey();
        if(statsType.equalsIgnoreCase("jobIdStats"))
        {
          // For example, vecPrefix "grid" and key "42" give "grid" + separator + "42".
          if(vecPrefix != null && !vecPrefix.equals("") && !(vecPrefix.equalsIgnoreCase("NOPREFIX")))
               key = vecPrefix + strVectorSeparator + key;
         
          if(!setIndexAndFilter(key))
          {
            continue;
          }
          
          // Records the name once; the empty value is never read.
          if(sampleKeyForDeletion.get(key) == null)
          {
            sampleKeyForDeletion.put(key, ""); 
          }
          
          // A new name takes the next index and sends "index:name|result"; later samples send
          // "index|result". For example, with vecSeqIDs at 3 a new name sends "3:name|...",
          // vecSeqIDs becomes 4, and the next sample sends "3|...".
          if(indexResultMap.get(key) == null)
          {
            indexResultMap.put(key, vecSeqIDs++);
            sendData(indexResultMap.get(key) + ":" + key + "|" + azkabanStats.printResult() + "\n");
          }
          else
          {
            sendData(indexResultMap.get(key) + "|" + azkabanStats.printResult() + "\n");
          }
        }
        else if(statsType.equalsIgnoreCase("subFlowStats"))
        {
          // One node request per reported execution each sample. A failure for any execution ends
          // the sample with 0, and lines already sent for earlier executions stay sent.
          isErr = setJobSubFlowStats(key);
          if(!isErr)
          {
            cmonLog.errorLog(className, "printData", "", "","Expected Response not found from url.");
            logEvent("Critical", "Expected data not found that starts with given URL."); 
            return 0;
          }
          
          // Walks all of jobSubFlowMap but keeps only keys starting with this execId plus the
          // separator. The separator stops execution 12 from picking up nodes of 123.
          Iterator<Map.Entry<String, AzkabanJobStats>> itrtr = jobSubFlowMap.entrySet().iterator();          
          while(itrtr.hasNext())
          {
            Map.Entry<String, AzkabanJobStats> entr = itrtr.next();
            azkabanStats = entr.getValue();
            if(!entr.getKey().startsWith(key + strVectorSeparator) || !isStatusFound(azkabanStats))
            {
              continue;
            };
            
            // Cuts "execId + separator" off the composite id to get the node id. For example, key
            // "12", a one-character separator and id "12" + separator + "load" give substring(3),
            // which is "load".
            String mapOutRecords = getMapOutRecords(key, azkabanStats.getJobId().substring(key.length() + strVectorSeparator.length()));
            // When no count is found, the field keeps whatever this object already held.
            if(mapOutRecords != null)
            {
              azkabanStats.setMapOutRecords(mapOutRecords);
            }
            String subJobId = (String)entr.getKey();
            // Vector name is the map's key (job id, separator, sub flow id), with the prefix
            // prepended when one is set.
            String vecName = subJobId;
            if(vecPrefix != null && !vecPrefix.equals("") && !(vecPrefix.equalsIgnoreCase("NOPREFIX")))
              vecName = vecPrefix + strVectorSeparator + vecName;
            
            if(!setIndexAndFilter(vecName))
            {
              continue;
            }
            
            if(sampleKeyForDeletion.get(vecName) == null)
            {
              sampleKeyForDeletion.put(vecName, "");
            }
            
            if(indexResultMap.get(vecName) == null)
            {
              indexResultMap.put(vecName, vecSeqIDs++);
              sendData(indexResultMap.get(vecName) + ":" + vecName + "|" + azkabanStats.printResult(true) + "\n");
            }
            else
            {
              sendData(indexResultMap.get(vecName) + "|" + azkabanStats.printResult(true) + "\n");
            }
          }
        }     
      }
     
      // Passes every index ever assigned and this sample's names; any non-empty message it returns
      // is sent.
      String msg = cmonUtils.getDeleteVectorsFromSample(indexResultMap, sampleKeyForDeletion);
      if(!msg.equals(""))
      {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + msg);
        sendData(msg);
      }
      
      // Without -W, only the finished entries queued by isStatusFound are dropped, and running
      // ones stay to be fetched again. With -W everything is dropped, because the next fetch
      // returns every status anyway.
      if(!wFlag)
      {
        removeJobFromMap() ;
      }
      else
      {
        jobMap.clear();
        jobSubFlowMap.clear();
        removedJobArr.clear();
      }
      return 1;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught Exception in print metrics ", e);   
      // An exception ends the monitor rather than counting as a retry.
      return EXIT;
    }
    finally
    {
      try
      {
        if (monParam != null && monParam.getNumSamples() > 1)
        {
          sendData("SAMPLE_END" + "\n");
        }
      }
      catch (Exception ex)
      {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", ex);
      }      
    }
  }
  
  
  /**
   * This method is used for parsing command line option and intialize the variable.
   * 
   * parse the command line arguments.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    // The config is fetched before parsing so each option can write into it.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try
    {
      boolean isProtocolOptionSet = false;
      boolean isHostOptionSet = false;
      boolean isPortOptionSet = false;
      boolean isUsernameOptionSet = false;
      boolean isPasswordOptionSet = false;
      boolean isProxyUrlOptionSet = false;
      boolean isVecPrefixOptionSet = false;
      boolean isTimerangeOptionSet = false;
      boolean isIntervalOptionSet = false;
      boolean isProxyUserOptionSet = false;
      boolean isProxyPasswordOptionSet = false;
      boolean isStatsNameOption = false;
      boolean isPositiveFilter = false;
      boolean isNegativeFilter = false;
      boolean isProjectNameOptionSet = false;
      boolean isFlowNameOptionSet = false;
      boolean isJobIdLengthOptionSet = false;
      boolean isRetryOptionSet = false;
      boolean isSessionIdExpOptionSet = false;

      LongOpt[] longopts = new LongOpt[21];
      longopts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[1] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("sessionExpTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[5] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[6] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[8] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[9] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[10] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[11] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[12] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[13] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[14] = new LongOpt("isAllMetric", LongOpt.NO_ARGUMENT, null, 'W');
      longopts[15] = new LongOpt("projectName", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[16] = new LongOpt("flowName", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[17] = new LongOpt("jobCount", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[18] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[19] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[20] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      // Letters followed by ':' take an argument; e, D and W are bare flags.
      Getopt g = new Getopt(className, args, "a:h:P:U:N:T:u:p:X:i:r:s:S:F:j:f:n:r:d:eDW", longopts);
      // getopt's own error output is turned off; unknown options come back as '?' and are only
      // logged.
      g.setOpterr(false);

      int argument;
      while ((argument = g.getopt()) != -1)
      {
        switch (argument)
        {
          case 'a':
            urlPrefix = getAndCheckOptArg(isProtocolOptionSet, argument, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the urlPrefix  = " + urlPrefix);
            isProtocolOptionSet = true;
            break;

          case 's':
            statsType = getAndCheckOptArg(isStatsNameOption, argument, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type- " + statsType);
            isStatsNameOption = true;            
            break;

          case 'N': //Proxy Server user name
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserOptionSet, argument, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            isProxyUserOptionSet = true;
            break;

          case 'T': //Proxy Server password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPasswordOptionSet, argument, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Password = ******");
            isProxyPasswordOptionSet = true;
            break;

          case 'i':
            String interval = getAndCheckOptArg(isIntervalOptionSet, argument, g);
            isIntervalOptionSet = true;
            super.interval = cmonUtils.ValidateInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + super.interval);
            break;
          
          case 'r':
            try
            {
              String strMaxRetryCount = getAndCheckOptArg(isRetryOptionSet, argument, g);
              // A non-numeric value leaves maxRetryConnection unchanged.
              maxRetryConnection = Integer.parseInt(strMaxRetryCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Retry count it's value :-" + maxRetryConnection);
              isRetryOptionSet = true;
            }
            catch (Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception occured in parsing retry count , hence setting it's default value :-" + maxRetryConnection);
            }
            break;
          
          case 'd':
            try
            {
              String strSessionIdExpirationTime = getAndCheckOptArg(isSessionIdExpOptionSet, argument, g);
              // An unparsable value keeps the 3600000 ms default.
              sessionIDExpirationTime = Long.parseLong(strSessionIdExpirationTime);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "sessionIDExpirationTime :-" + sessionIDExpirationTime);
              isSessionIdExpOptionSet = true;
            }
            catch (Exception e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception :-", e);          
            }
            
            break;


          case 'h': // Host Name
            genericRestConfig.setHost(getAndCheckOptArg(isHostOptionSet, argument, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + genericRestConfig.getHost());
            isHostOptionSet = true;
            break;

          case 'p': // port
            String port = getAndCheckOptArg(isPortOptionSet, argument, g);
            try {
              // A non-numeric port calls usage and leaves the configured port unchanged.
              genericRestConfig.setPort(Integer.parseInt(port));
            }catch (NumberFormatException e){
              usage("Port should be numeric and value should be less then 65535.");
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + genericRestConfig.getPort());
            isPortOptionSet = true;
            break;

          case 'U': //Username for basic authentication
            genericRestConfig.setUserName(getAndCheckOptArg(isUsernameOptionSet, argument, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
            isUsernameOptionSet = true;
            break;

          case 'P': // password for basic authentication
            genericRestConfig.setPassword(getAndCheckOptArg(isPasswordOptionSet, argument, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
            isPasswordOptionSet = true;
            break;

          case 'e': // Encrypted password
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
            break;

          case 'X':
            vecPrefix = getAndCheckOptArg(isVecPrefixOptionSet, argument, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
            
            // NOPREFIX is stored as empty, so vector names carry no prefix.
            if(vecPrefix.equalsIgnoreCase("NOPREFIX"))
            { 
              vecPrefix = ""; 
            }
            isVecPrefixOptionSet = true;
            break;

          case 'u': // Proxy Server URL and port
            String proxyUrl = getAndCheckOptArg(isProxyUrlOptionSet, argument, g);
            
            String[] proxyUrlArray = proxyUrl.split(":");
            if(proxyUrlArray.length < 2)
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
            
            genericRestConfig.setProxyHost(proxyUrlArray[0]);            
            try
            {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyUrlArray[1]));
            }
            catch (NumberFormatException e)
            {
              usage("Port should be numerica and value should be less then 65535.");
            }                         
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
            isProxyUrlOptionSet = true;            
            break;
            
          case 'S':
            String posFilterStr = getAndCheckOptArg(isPositiveFilter, argument, g);
            if((posFilterStr != null) && (!"".equalsIgnoreCase(posFilterStr)))  // positive filter set       
            {
              // For example, "a,b" gives the list [a, b].
              String[] posArray = posFilterStr.split(",");
              positiveFiltersList = new ArrayList<String>();
              for(int i=0; i < posArray.length; i++)
                positiveFiltersList.add(posArray[i]);            
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + posFilterStr);
            isPositiveFilter = true;
            break;
            
          case 'F':
            String negFilterStr = getAndCheckOptArg(isNegativeFilter, argument, g);
            if((negFilterStr != null) && (!"".equalsIgnoreCase(negFilterStr)))  // negative filter set       
            {
              String[] posArray = negFilterStr.split(",");
              negativeFiltersList = new ArrayList<String>();
              for(int i=0; i < posArray.length; i++)
                negativeFiltersList.add(posArray[i]);            
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + negFilterStr);
            isNegativeFilter = true;
            break;
            
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
            
          case 'W':
            wFlag = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the flag to get all type of job metrics details.");
            break;
            
          case 'j':
            projectName = getAndCheckOptArg(isProjectNameOptionSet, argument, g);
            cmonLog.debugLogAlways(className, "pajseOption", "", "", "Setting the project Name- " + projectName);
            isProjectNameOptionSet = true;
            break;
            
          case 'f':
            flowName = getAndCheckOptArg(isFlowNameOptionSet, argument, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the flow Name- " + flowName);
            isFlowNameOptionSet = true;
            break;
            
          case 'n':
            String jobIdLength = getAndCheckOptArg(isJobIdLengthOptionSet, argument, g);
            try
            {
              // A non-numeric value falls back to 16 so the executions query always gets a number.
              noOfJobId = Integer.parseInt(jobIdLength);
            }
            catch (NumberFormatException e)
            {
              cmonLog.errorLog(className, "parseOption", "", "", "Job id length should be numeric.so taking default length 16.");
              noOfJobId = 16;
            }
            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the job id length- " + noOfJobId);
            isJobIdLengthOptionSet = true;
            break;
                    
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // check for mandatory parameters host name or server name or port must be
      // provided.
      if ((!isHostOptionSet) || (!isPortOptionSet) || (!isProjectNameOptionSet) || (!isFlowNameOptionSet) || (!isStatsNameOption))
      {
        String logmsg = "Mandatory option [-h/--host <hostName>, -p/--port <Port>, -j/--projectName <project Name>, -f/--flowName <flow Name> or -s/-statsName <stats Type>] is missing.";
        Utils.logErrorMsg(className, outToClient, "ERR_E306", logmsg, executor, cmonLog);
        usage("Mandatory option [-h/--host <hostName>, -p/--port <Port>, -j/--projectName <project Name>, -f/--flowName <flow Name> or -s/-statsName <stats Type>] is missing.");
      }
      
      // Matched ignoring case, which is why printData's check for "jobIdStats" also accepts
      // "JobIdStats".
      if ((!statsType.equalsIgnoreCase("JobIdStats")) && (!statsType.equalsIgnoreCase("subFlowStats")))
      {       
        usage("-s <stats Type> should be JobIdStats/subFlowStats");      
      }

      // Credentials must come as a pair: a user without a password, or a password without a user,
      // is rejected.
      if ((isUsernameOptionSet && !isPasswordOptionSet) || (!isUsernameOptionSet && isPasswordOptionSet))
      {
        String logmsg = "For basic authentication Username or Password is required.";
        Utils.logErrorMsg(className, outToClient, "ERR_E148", logmsg, executor, cmonLog);
        usage(logmsg);
      }
      
      if(isProxyUrlOptionSet)
      {
        // A proxy URL also needs both -N and -T.
        if((genericRestConfig.getProxyUser() == null) || (genericRestConfig.getProxyPassword()) == null)
        {
          String logmsg = "";
          Utils.logErrorMsg(className, outToClient, "ERR_E123", logmsg, executor, cmonLog);
          usage("proxy user name <-N> and proxy password <-T> can not be null.");       
        }        
      }     
    }
    catch (Exception e)
    {
      String logmsg = e.getMessage();
      Utils.logErrorMsg(className, outToClient, "ERR_E270", logmsg, executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      // Returns false only on an exception; checks that fail go through usage and still reach the
      // true return.
      return false;
    }
    return true;
  }
  
  

  /**
   * Runs the monitor standalone, writing vector lines to standard output. isFromMain keeps the
   * loop going without monParam.
   */
  public static void main(String[] args)
  {
    cm_azkaban_job_stats amza = new cm_azkaban_job_stats();
    amza.isFromMain = true;
    amza.os = System.out;
    amza.outToClient = new DataOutputStream(amza.os);
    amza.parseOption(args);
    amza.runOnce();
  }
}
