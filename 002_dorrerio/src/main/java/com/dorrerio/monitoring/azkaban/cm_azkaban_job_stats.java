/*
 * Polls an Azkaban server over its HTTP ajax endpoints for the recent executions of one project
 * flow and reports each execution, or each node of each execution, as a numbered vector line on
 * the client output stream. parseOption fills the shared GenericRestConfiguration and the option
 * fields. runOnce logs in for a session id and then, each interval, calls printData. printData
 * fetches executions into jobMap, and in subFlowStats mode fetches nodes into jobSubFlowMap and
 * reads map output records from job logs, then filters names and sends lines. Without -W, only
 * running entries and ones already tracked are kept, and finished ones are queued in removedJobArr
 * and pruned after they are reported. vecSeqIdMap gives each vector name a sequence number the
 * first time it is sent.
 */
package com.dorrerio.monitoring.azkaban;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.commons.http.HttpConstants;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This class is used to monitor the flow executions (job ids) of an Azkaban project flow and the sub flow jobs of those
 * executions.
 */
public class cm_azkaban_job_stats extends cm_http_monitor_ex implements Monitor {
  /**
   * Scheme placed before the host in every request URL. The -a option replaces it whole, so its
   * value must include the "://" part.
   */
  private String urlPrefix = "http://";
  /**
   * After parseOption this must equal, ignoring case, "jobIdStats" or "subFlowStats", otherwise
   * usage is called and parsing fails.
   */
  private String statsType = ""; /* for stats type jobIdStats or subFlowStats */
  /**
   * Joined with strVectorSeparator in front of each vector name. parseOption turns "NOPREFIX" into
   * an empty string, and an empty prefix is skipped.
   */
  private String vecPrefix = "";
  /**
   * Both lists stay null until -S or -F is given a non-empty value. When both are set, only the
   * negative list is consulted.
   */
  private ArrayList<String> positiveFiltersList = null;  /* list for positive filters */
  private ArrayList<String> negativeFiltersList = null;   /* list for negative filters */
  /**
   * Project and flow names are required options and are inserted into the executions query as
   * given, without URL encoding.
   */
  private String projectName = null; 
  private String flowName = null;
  /**
   * Sent as the length parameter of fetchFlowExecutions, with start fixed at 0. A non-numeric -n
   * falls back to 16.
   */
  private int noOfJobId = 16; /* default number of flow executions to fetch */
  /**
   * Keys are the execId strings from the executions response. Each put replaces the stats from the
   * previous sample.
   */
  private HashMap<String, AzkabanJobStats> jobMap = new HashMap<>(); /* contains job Id and job Stats */
  private HashMap<String, AzkabanJobStats> jobSubFlowMap = new HashMap<>();  /* contains execution id + separator + sub flow job id and job info */
  /**
   * Only entries whose status matches one of these, ignoring case, are reported. Any other status
   * string is skipped by isStatusFound.
   */
  private String[] statusArr = {"KILLED", "FAILED", "RUNNING", "SUCCEEDED"}; /* for flow status defined by azkaban */
  /**
   * Ids of reported entries whose status is in statusArr but is not RUNNING. Filled during
   * printData and emptied by removeJobFromMap or by the -W clear.
   */
  private ArrayList<String> removedJobArr = new ArrayList<>();

  /**
   * Token from the login response, appended to every ajax URL. It is null until the first
   * successful login.
   */
  private String sessionId = null;
  /**
   * Set by -W. When true, every entry with a status is kept, and the maps are cleared after each
   * sample instead of being pruned.
   */
  private boolean wFlag = false;
  /**
   * Maps each vector name to its sequence id. Entries are only added in this class, so an id stays
   * fixed for a name across samples.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<>();
  /**
   * Next sequence id to hand out. It starts at 0 and increases each time an unseen vector name is
   * reported.
   */
  private int vecSeqIDs;
  /**
   * Milliseconds: 60 * 60 * 1000 = 3,600,000. The -d value is parsed as-is, so it is also in
   * milliseconds, e.g. -d 1800000 means 30 minutes.
   */
  private long sessionIDExpirationTime = 60 * 60 * 1000;   /* after 3600 second, session id will expire */
  /**
   * Obtained in parseOption. It holds host, port, credentials and proxy, plus the request type,
   * body and headers that login switches to POST and back to GET.
   */
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Content type for the form-encoded login body sent by sendRequestForSessionId.
   */
  private static final List<String> HEADER_LIST = new ArrayList<>(Arrays.asList("Content-Type:application/x-www-form-urlencoded"));
  /**
   * Time of the last successful login in runOnce. The value -1 forces a login on the next loop
   * pass and is restored after any failed login.
   */
  private long lastSessionIDGenTime = -1;



  /**
   * Standalone constructor used by main. Logging is configured with no monitor parameters, and
   * main sets outToClient afterwards.
   */
  public cm_azkaban_job_stats() {
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    className = "cm_azkaban_job_stats";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Takes monitor parameters and the client output stream from the given server, so output goes
   * back over that server's connection.
   */
  public cm_azkaban_job_stats(Server server) {
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    className = "cm_azkaban_job_stats";

    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);

    outToClient = server.outTOClient; //for Send data to client
  }

  /**
   * Executor-based constructor. Parameters come from the executor, and error messages are routed
   * through it by Utils.logErrorMsg.
   */
  public cm_azkaban_job_stats(MonitorExecutor executor) {
    debugLogfileName = "cm_azkaban_job_stats_debug";
    errorLogfileName = "cm_azkaban_job_stats_error";
    className = "cm_azkaban_job_stats";

    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Filled with every vector name sent in the sample, then cleared in printData's finally block.
   * Comparing it with vecSeqIdMap gives the delete message.
   */
  protected HashMap<String, String> currentVectorMap = new HashMap<String, String>(); // This will hold the vectors reported in the current sample

  /**
   * This method is used to fetch the flow executions and put job id, status and respective stats in jobMap
   *
   * @return true if the executions were fetched, false otherwise
   */
  private boolean setJobIdStats() {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "setJobIdStats", "", "", "method called.");
    }
    String response = null;
    try {
      String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/manager?session.id=" + sessionId + "&project=" + projectName + "&flow=" + flowName + "&ajax=fetchFlowExecutions&start=0&length=" + noOfJobId;

      response = sendRequestToServer(url);
      // A true isEventPresent() also fails the fetch, with the same event and log as a null body.
      if (response == null || isEventPresent()) {
        logEvent("Minor", "Response is null. URL = " + url + "Response = " + response);
        cmonLog.errorLog(className, "setJobIdStats", "", "", "URL = " + url + "Response = " + response);
        return false;
      }

      JSONObject jsonObject = getJSONObject(response);
      if (jsonObject == null) {
        logEvent("Minor", "Unable to get JSON object from response - " + response +  ", from URL :-" +  url);
        cmonLog.errorLog(className, "setJobIdStats", "", "", "Unable to get JSON object from response - " + response + ", from URL :-" + url);
        return false;
      }

      // A missing or empty "executions" array means either an expired session, reported as error
      // "session", or no data at all.
      JSONArray jsonArr = (JSONArray) jsonObject.get("executions");
      if (jsonArr == null || jsonArr.size() == 0) {
        // On a session error, log in again right away so the next sample has a fresh id. The
        // method still returns false, so runOnce counts this sample as failed and applies its
        // retry rule.
        if(jsonObject.get("error") != null && "session".equals( jsonObject.get("error"))){
          cmonLog.errorLog(className, "setJobIdStats", "", "", "Error Response from server for URL :-" +  url+ ", It seems that session id Expire, need to generate new session id,  Response = " +  jsonObject);
          logEvent("Minor", "Session id Expired. Unable to get metrics from response");
          try {
            sendRequestForSessionId();
          } catch (Exception e) {
            // The failed login resets the timestamp, which makes runOnce try the login again on
            // its next pass.
            lastSessionIDGenTime = -1;
            logEvent("Critical", "Exception in generating session ID");
            cmonLog.errorLog(className, "setJobIdStats", "", "", "Exception in generating session ID = " + e);
          }
          return false;
        }
        logEvent("Minor", "Unable to get data from response");
        return false;
      }

      for (int i = 0; i < jsonArr.size(); i++) {
        JSONObject jsonObj = (JSONObject) jsonArr.get(i);
        // Execution objects without "status" are skipped entirely.
        if (jsonObj.get("status") != null) {
          boolean isStatus = true;

          // Keep rule without -W: a new execution is added only while RUNNING, but one already in
          // jobMap is refreshed with any status, so its final state is reported once. Example:
          // exec 101 is RUNNING in sample 1 and enters the map. In sample 2 it is SUCCEEDED, so it
          // is updated, reported, then queued for removal.
          if (wFlag == false) {
            isStatus = jsonObj.get("status").toString().equalsIgnoreCase("RUNNING") || jobMap.containsKey(jsonObj.get("execId").toString());
          }
          if (isStatus) {
            AzkabanJobStats azkabanJobStats = new AzkabanJobStats();
            azkabanJobStats.setStatus(jsonObj.get("status").toString());
            azkabanJobStats.setJobId(jsonObj.get("execId").toString());
            // A missing startTime or endTime makes toString throw, and the catch below fails the
            // whole fetch.
            azkabanJobStats.setStartTime(jsonObj.get("startTime").toString());
            azkabanJobStats.setEndTime(jsonObj.get("endTime").toString());

            jobMap.put(azkabanJobStats.getJobId(), azkabanJobStats);
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "setJobIdStats", "", "", "Job going to put in map- " + azkabanJobStats);
            }
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setJobIdStats", "", "", "Caught Exception in getting job stats, Response = " + response , ex);
      return false;
    }

    return true;
  }

  /**
   * This method is used to set the map for sub flow job status and respective stats
   *
   * @return true if the sub flow jobs were fetched, false otherwise
   */
  private boolean setJobSubFlowStats(String execId) {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "setJobSubFlowStats", "", "", "Method called.");
    }
    // Example: execId 101 gives /executor?session.id=<id>&execid=101&ajax=fetchexecflow, which
    // returns the node list of that one execution.
    String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/executor?session.id=" + sessionId+ "&execid=" + execId + "&ajax=fetchexecflow" ;
    String response = null;
    try {
      response = sendRequestToServer(url);
      if (response == null || isEventPresent()) {
        logEvent("Minor", "Response is null. URL = " + url + "Response = " + response);
        cmonLog.errorLog(className, "setJobSubFlowStats", "", "", "URL = " + url + "Response = " + response);
        return false;
      }

      JSONObject jsonObject = getJSONObject(response);
      if (jsonObject == null) {
        logEvent("Minor", "Unable to get JSON object from response - " + response +  ", from URL :-" +  url);
        cmonLog.errorLog(className, "setJobSubFlowStats", "", "", "Unable to get JSON object from response - " +  response + ", from URL :-" +  url);
        return false;
      }

      // Each element of "nodes" describes one job of the execution flow, with its own id, status
      // and times.
      JSONArray jsonArray = (JSONArray) jsonObject.get("nodes");

      if (jsonArray == null || jsonArray.size() == 0) {
        if(jsonObject.get("error") != null && "session".equals( jsonObject.get("error"))){
          cmonLog.errorLog(className, "setJobIdStats", "", "", "Error Response from server for URL :-" +  url+ ", It seems that session id Expire, need to generate new session id,  Response = " +  jsonObject);
          // Errors here go to the client through Utils.logErrorMsg, while the other checks in this
          // method use logEvent.
          Utils.logErrorMsg(className, outToClient, "ERR_E203", "Session id Expired. Unable to get metrics from response", executor, cmonLog);
          try {
            sendRequestForSessionId();
          } catch (Exception e) {
            lastSessionIDGenTime = -1;
            logEvent("Minor", "Exception in generating session ID = " + e.getMessage());
            cmonLog.errorLog(className, "setJobIdStats", "", "", "Exception in generating session ID = " + e);
          }
          return false;
        }
        Utils.logErrorMsg(className, outToClient, "ERR_E203", "Unable to get data from response", executor, cmonLog);
        return false;
      }
      for (int i = 0; i < jsonArray.size(); i++) {
        // A stats object is created for every node, but it is stored only when the keep rule
        // passes.
        AzkabanJobStats azkabanJobStats = new AzkabanJobStats();
        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
        if (jsonObj.get("status") != null) {
          boolean isStatus = true;

          // Without -W, a node is kept only while RUNNING, or if its composite key is already
          // tracked from an earlier sample.
          if (wFlag == false) {
            // Sub-flow nodes follow the same keep rule as executions, keyed by execution id,
            // separator and node id.
            isStatus = jsonObj.get("status").toString().equalsIgnoreCase("RUNNING") || jobSubFlowMap.containsKey(execId + strVectorSeparator + jsonObj.get("id"));
          }
          if (isStatus) {
            azkabanJobStats.setStatus(jsonObj.get("status").toString());
            // The composite key is stored as the job id, so printData can cut the node id back out
            // for getMapOutRecords.
            azkabanJobStats.setJobId(execId + strVectorSeparator + jsonObj.get("id"));
            azkabanJobStats.setStartTime(jsonObj.get("startTime").toString());
            azkabanJobStats.setEndTime(jsonObj.get("endTime").toString());

            jobSubFlowMap.put(azkabanJobStats.getJobId(), azkabanJobStats);
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "setJobSubFlowStats", "", "", "Sub flow going to put in map- " + azkabanJobStats.toString());
            }
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setJobSubFlowStats", "", "", "Caught Exception in getting job stats, URL Request = " + url + ", Response = " + response , ex);
      return false;
    }
    return true;
  }

  /**
   * method for generating session id
   */
  private boolean sendRequestForSessionId() throws Exception{
    // Login posts to the server root with no path. The credentials travel in the body, not the
    // URL.
    String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort();
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "sendRequestForSessionId", "", "", "method called to generate sessiod id. URL Request = " + url);
    }
    try{
      // Switches the shared configuration to POST. It is set back to GET only after a non-null
      // response, before the data requests reuse the configuration.
      genericRestConfig.setUrlRequestType(HttpConstants.POST_REQUEST);
      // Form-encoded, and encoded once more because sendRequestToServer URL-decodes the body.
      genericRestConfig.setURLRequestBody("action=login&username=" + URLEncoder.encode(URLEncoder.encode(genericRestConfig.getUserName(), "UTF-8"), "UTF-8")
          + "&password=" + URLEncoder.encode(URLEncoder.encode(genericRestConfig.getPassword(), "UTF-8"), "UTF-8"));
      genericRestConfig.setURLHeadersList(HEADER_LIST);

      String response = sendRequestToServer(url);
      if (response == null || isEventPresent()) {
        // The thrown message is built by getEventRespMsg. Callers catch the exception and reset
        // lastSessionIDGenTime to -1.
        throw new Exception(getEventRespMsg("URL = " + url));
      }
      genericRestConfig.setUrlRequestType(HttpConstants.GET_REQUEST);
      if (cmonLog.debugLevel >= 3) {
        cmonLog.debugLog(className, "sendRequestForSessionId", "", "", "Response = " + response);
      }

      JSONObject jsonObject = getJSONObject(response);
      if (jsonObject == null) {
        cmonLog.errorLog(className, "sendRequestForSessionId", "", "", "Unable to get JSON object from response - " + response + ", Request URL = " + url);
        throw new Exception("URL = " + url + ", Unable to get JSON object from response");
      }

      // The response must carry a "session.id" key, otherwise the login counts as failed.
      if (!jsonObject.containsKey("session.id")) {
        cmonLog.errorLog(className, "sendRequestForSessionId", "", "", "Unable to get session id from response - " + response + " for request URL" + url);
        throw  new Exception("Unable to get session id from response - " + response + " for request URL" + url);
      }

      sessionId = jsonObject.get("session.id").toString();
      if (cmonLog.debugLevel >= 3) {
        cmonLog.debugLog(className, "sendRequestForSessionId", "", "", "Session ID = " + sessionId);
      }
      return true;
    }catch (Exception e){
      cmonLog.stackTraceLog(className, "sendRequestForSessionId", "", "", "Got exception in getting sessionId", e);
      // Logged and rethrown, so each caller decides: runOnce applies its retry count, and the data
      // methods just fail the sample.
      throw e;
    }
  }


  /**
   * This method is used to read the map output records from the job logs
   *
   * @param execId The input data is execId.
   * @param jobId  The input data is jobId.
   * @return map output records, or null if not found
   */
  private String getMapOutRecords(String execId, String jobId) {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "getMapOutRecords", "", "", "method called.");
    }
    try {
      /* Create URL for sending Request */
      String url = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/executor?session.id=" + sessionId+ "&execid=" + execId + "&jobId=" + jobId + "&ajax=fetchExecJobLogs&offset=0&length=50000&attempt=0";

      String response = sendRequestToServer(url);
      if (response == null || isEventPresent()) {
        logEvent("Minor", "Response is null. URL = " + url + "Response = " + response);
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "URL = " + url + "Response = " + response);
        return  null;
      }
      // Catches a blank body. A null body was already handled just above.
      if (response == null || response.trim().equals("")) {
        logEvent("Minor", "Response is null. URL = " + response +  ", from URL :-" +  url);
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "Response is null. URL" + response + ", from URL :-" +  url);
        return null;
      }

      // Example: log text "...Map output records=1234\n..." gives 1234. The index moves past the
      // 19-character marker, and the substring ends at the first literal backslash-n.
      int mapOutRecordsIdx = response.indexOf("Map output records=");
      if (mapOutRecordsIdx == -1) {
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "Not able to get Map output records in logs for sub flow- " + jobId);
        return null;
      }
      mapOutRecordsIdx = mapOutRecordsIdx + "Map output records=".length();
      // the log data contains escaped line breaks, so look for a literal backslash followed by n
      int newLineCharIdx = response.indexOf("\\n", mapOutRecordsIdx);
      if (newLineCharIdx == -1) {
        cmonLog.errorLog(className, "getMapOutRecords", "", "", "Not able to get Map output records in logs for sub flow- " + jobId);
        return null;
      }
      // Returned as raw text and not parsed, so any characters between the marker and the line
      // break are kept.
      String mapOutRecords = response.substring(mapOutRecordsIdx, newLineCharIdx);
      if (cmonLog.debugLevel >= 2) {
        cmonLog.debugLog(className, "getMapOutRecords", "", "", "Map output records found in logs - " + mapOutRecords + " for sub flow- " + jobId);
      }
      return mapOutRecords;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getMapOutRecords", "", "", "Caught Exception in getting job stats", ex);
      return null;
    }
  }

  /**
   * This method is used to check flow status should be of type mention in statusArr
   *
   * @param azkabanJobStats The input data is stats object.
   * @return true if the status is one of statusArr
   */
  private boolean isStatusFound(AzkabanJobStats azkabanJobStats) {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "isStatusFound", "", "", "method called.");
    }
    try {
      // Matching ignores case. Each matched status other than RUNNING also queues the entry's id
      // for removal as a side effect, even if the name is later filtered out.
      for (String str : statusArr) {
        if (azkabanJobStats.getStatus().equalsIgnoreCase(str)) {
          if (!azkabanJobStats.getStatus().equalsIgnoreCase("Running")) {
            removedJobArr.add(azkabanJobStats.getJobId());
          }
          return true;
        }
      }
    } catch (Exception ex) {
      // Any exception, such as a null status, is logged and treated as not found, so the entry is
      // skipped.
      cmonLog.stackTraceLog(className, "isStatusFound", "", "", "Caught Exception in getting job status", ex);
    }
    return false;
  }

  /**
   * This method is used to apply the filters for particular key
   *
   * @param key The input data is job Id info.
   * @return true if the key passes the filters
   */
  private boolean setIndexAndFilter(String key) {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "setIndexAndFilter", "", "", "method called with key - " + key);
    }
    try {
      // The filter check returns true for "skip", so the result is inverted here: true means the
      // name is reported.
      if (isPostiveAndNegativeFilter(key)) {
        return false;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "isStatusFound", "", "", "Caught Exception insetting index and filter", ex);
      // A failing filter check skips the vector instead of reporting it.
      return false;
    }
    return true;
  }

  /**
   * This method is used to remove job from and sub flow job from Map or buffer.
   */
  private void removeJobFromMap() {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "removeJobFromMap", "", "", "method called.");
    }
    try {
      // Removal goes through itr.remove(), so handled ids leave removedJobArr during the iteration
      // without a ConcurrentModificationException.
      Iterator itr = removedJobArr.iterator();
      String jobId;
      while (itr.hasNext()) {
        jobId = (String) itr.next();
        // In jobIdStats mode only jobMap is pruned, and in subFlowStats mode both jobSubFlowMap
        // and jobMap are. In both modes each id is dropped from removedJobArr once handled.
        if (statsType.equalsIgnoreCase("jobIdStats")) {
          if (jobMap.remove(jobId) == null) {
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "removeJobFromMap", "", "", "Unable to find key in job map- " + jobId);
            }
          } else {
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "removeJobFromMap", "", "", "key removed from job map- " + jobId);
            }
          }
          itr.remove();
          continue;
        }
        // In this mode an id may be an execId or a composite node key, and each lives in only one
        // map. Removing from both maps drops it wherever it sits.
        if (statsType.equalsIgnoreCase("subFlowStats")) {
          jobMap.remove(jobId);
          if (jobSubFlowMap.remove(jobId) == null) {
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "removeJobFromMap", "", "", "Unable to find key in sub flow map- " + jobId);
            }
          } else {
            if (cmonLog.debugLevel >= 3) {
              cmonLog.debugLog(className, "removeJobFromMap", "", "", "key removed from job flow map- " + jobId);
            }
          }
          itr.remove();
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "removeJobFromMap", "", "", "Caught Exception in removing job", ex);
    }
  }

  /**
   * This method is used to set the monitor usage  and close the monitor if any invalid command is passed.
   *
   * @param errorMessage The input data is error info.
   */
  @Override
  public void usage(String errorMessage) {
    // Reports the message to the client, then closes the monitor with code 0.
    Utils.logErrorMsg(className, outToClient, "ERR_E203", errorMessage, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * This method is Used to execute monitor only once. This called by start Monitor method. This is common irrespective of direct or
   * executor based calls
   */
  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }
    try {
      // Each pass is one sample. Every path through the loop ends in continue, return or
      // sleepForInterval.
      while (!isTestOver()) {
        long startTime = System.currentTimeMillis();

        // Logs in when never done, after a failed login, or once the expiry has passed. Example:
        // with the default 3,600,000 ms, a login at t=0 is repeated on the first pass at or after
        // t=3,600,000.
        if(lastSessionIDGenTime == -1 || System.currentTimeMillis() - lastSessionIDGenTime >= sessionIDExpirationTime){
          try {
            sendRequestForSessionId();
            lastSessionIDGenTime =  System.currentTimeMillis();
            // A successful login resets the retry counter, like a successful sample does.
            currRetry = 0;
          } catch (Exception e) {
            lastSessionIDGenTime = -1;
            // The result of checkAndUpdateRetryCount decides whether the loop tries again or the
            // method returns.
            boolean toConitnue = checkAndUpdateRetryCount(e.getMessage(), (byte) 1, startTime, interval);
            if (toConitnue == true) {
              continue; //continue from the same loop
            } else {
              return; //exit from this method
            }
          }
        }

        boolean success = printData();

        // A failed sample, including one that only renewed an expired session, goes through the
        // same retry check as a failed login.
        if (success == false) { //Monitor was not able to get sample, need to check for retry
          boolean toConitnue = checkAndUpdateRetryCount(getEventRespMsg("Unable to fetch data"), (byte) 1, startTime, interval);

          if (toConitnue == true) {
            continue; //continue from the same loop
          } else {
            return; //exit from this method
          }
        }
        currRetry = 0;//setting to zero as we have passed
        sleepForInterval(startTime, interval);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce", executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
    } finally {
      // Runs on every exit, including the early returns above, so the monitor is always closed
      // when the loop ends.
      closeMonitor();//closing monitor connection
    }
  }

  /**
   * This method parses the monitor arguments and runs the monitor.
   */
  @Override
  public void startMonitor() {
    try {
      // The command-line string from the monitor parameters is split into arguments. The monitor
      // runs only when parsing succeeds.
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)) == true) {
        runOnce();
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      closeMonitor();
    }
  }

  /**
   * This method is used to check the vector name against the filters. Returns true if the vector matches a negative
   * filter or, when only positive filters are given, matches none of them.
   * @param vectorName
   * @return true if the vector should be skipped
   */
  private boolean isPostiveAndNegativeFilter(String vectorName) {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + vectorName);
    }

    // The negative list takes precedence. When it is non-empty, the positive list is ignored, and
    // matching is a plain substring test. Example: negative ["tmp"] skips "tmp_101" and keeps
    // "P_101".
    if (negativeFiltersList != null && negativeFiltersList.size() != 0) {
      boolean found = false;
      for (int k = 0;  k < negativeFiltersList.size() ; k++) {
        if (vectorName.contains(negativeFiltersList.get(k))) {
          if (cmonLog.debugLevel >= 3) {
            cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + vectorName);
          }
          found = true;
          break;
        }
      }
      if (found == true) {
        return true;
      } else {
        return false;
      }
    } else if (positiveFiltersList != null && positiveFiltersList.size() != 0) {
      boolean found = false;
      for (int k = 0; k < positiveFiltersList.size(); k++) {
        if (vectorName.trim().contains(positiveFiltersList.get(k).toString().trim())) {
          if (cmonLog.debugLevel >= 3) {
            cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectorName);
          }
          found = true;
          break;
        }
      }
      if (found == true) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * This method is used to print job stats detail.
   *
   * @return true if the sample was sent, false otherwise
   */
  private boolean printData() {
    if (cmonLog.debugLevel >= 1) {
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    }
    boolean status;
    try {
      // The sample is wrapped in SAMPLE_BEGIN and SAMPLE_END only when more than one sample is
      // configured.
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      // Executions must be fetched first. A failure aborts the sample, but the finally block still
      // clears currentVectorMap and sends SAMPLE_END.
      if(!setJobIdStats()){
        return false;
      }

      for (Map.Entry<String, AzkabanJobStats> entry0 : jobMap.entrySet()) {
        AzkabanJobStats azkabanJobStats = entry0.getValue();
        if (isStatusFound(azkabanJobStats)) {
          String vectorName = entry0.getKey();
          if (statsType.equalsIgnoreCase("jobIdStats")) {
            // Example: prefix "P" and execId "101" give vector name P + separator + 101.
            if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorName = vecPrefix + strVectorSeparator + vectorName;
            }
            if (!setIndexAndFilter(vectorName)) {
              continue;
            }
            if (currentVectorMap.get(vectorName) == null) {
              currentVectorMap.put(vectorName, "");
            }
            // The first time a name is reported it is sent as "id:name|stats", and later as
            // "id|stats". Example: "0:P.101|..." in the first sample becomes "0|..." in the next,
            // shown here with "." as separator.
            if (vecSeqIdMap.get(vectorName) == null) {
              vecSeqIdMap.put(vectorName, vecSeqIDs++);
              sendData(vecSeqIdMap.get(vectorName) + ":" + vectorName + "|" + azkabanJobStats.printResult() + "\n");
            } else {
              sendData(vecSeqIdMap.get(vectorName) + "|" + azkabanJobStats.printResult() + "\n");
            }
          }else if (statsType.equalsIgnoreCase("subFlowStats")) {
            // Nodes are fetched once per reported execution. One failed fetch aborts the whole
            // sample.
            status = setJobSubFlowStats(entry0.getKey());
            if (!status) {
              cmonLog.errorLog(className, "printData", "", "", "Expected Response not found from url.");
              logEvent("Critical", "Expected data not found with given URL.");
              return false;
            }

            for (Map.Entry<String, AzkabanJobStats> entry1 : jobSubFlowMap.entrySet()) {
              AzkabanJobStats azkabanJobStatsSubFlow = entry1.getValue();
              // The prefix includes the separator, so execution "10" does not pick up the nodes of
              // execution "101".
              if (entry1.getKey().startsWith(entry0.getKey() + strVectorSeparator) && isStatusFound(azkabanJobStatsSubFlow)) {
                // The node id is the key with execId and separator cut off. Example: key "101" +
                // separator + "load" with a one-character separator gives substring(4) = "load".
                String records = getMapOutRecords(entry0.getKey(), (azkabanJobStatsSubFlow.getJobId().substring(entry0.getKey().length() + strVectorSeparator.length())));
                // When the log lookup fails, the node keeps whatever map output value it already
                // held.
                if (records != null) {
                  azkabanJobStatsSubFlow.setMapOutRecords(records);
                }

                // Sub-flow vector names are the key "execId" + separator + "node id", with the prefix
                // added in front when set.
                vectorName =  entry1.getKey();
                if ((vecPrefix != null) && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
                  vectorName = vecPrefix + strVectorSeparator + vectorName;
                }

                if (!setIndexAndFilter(vectorName)) {
                  continue;
                }

                if (currentVectorMap.get(vectorName) == null) {
                  currentVectorMap.put(vectorName, "");
                }
                if (vecSeqIdMap.get(vectorName) == null) {
                  vecSeqIdMap.put(vectorName, vecSeqIDs++);
                  sendData(vecSeqIdMap.get(vectorName) + ":" + vectorName + "|" + azkabanJobStatsSubFlow.printResult(true) + "\n");
                } else {
                  sendData(vecSeqIdMap.get(vectorName) + "|" + azkabanJobStatsSubFlow.printResult(true) + "\n");
                }
              }
            }
          }
        }
      }

      // The message built from both maps is sent only when it is non-empty. It must be built
      // before currentVectorMap is cleared in finally.
      String delStr = cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currentVectorMap);
      if (!delStr.equals("")) {
        if (cmonLog.debugLevel >= 3) {
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + delStr);
        }
        sendData(delStr);
      }

      // Without -W, finished entries are pruned after being reported. With -W, everything is
      // refetched from scratch in the next sample.
      if (wFlag == false) {
        removeJobFromMap();
      } else {
        jobMap.clear();
        jobSubFlowMap.clear();
        removedJobArr.clear();
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught Exception in print metrics ", ex);
      logEvent("Minor", "Exception in printing data = " + ex.toString());
      return false;
    }finally {
      try {
        // Cleared here so the next sample starts empty even after a failure or exception.
        currentVectorMap.clear();
        if (newMonParam != null && newMonParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", ex);
      }
    }
    return true;
  }

  /**
   * This method is used to parse and set the command line arguments
   *
   * @return true if the arguments are valid
   */
  @Override
  public boolean parseOption(String[] args) {

    // The configuration is obtained before parsing, so the option cases below can fill it
    // directly.
    genericRestConfig = getGenericRestConfiguration();

    boolean output = true;
    String optPosFilters = null;
    String optNegFilters = null;

    try {
      boolean urlPrefixSet = false;
      boolean hostSet = false;
      boolean portSet = false;
      boolean userSet = false;
      boolean pwdSet = false;
      boolean projectNameSet = false;
      boolean flowNameSet = false;

      boolean proxyUrlSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;
      boolean statsNameSet = false;
      boolean posFilterSet = false;
      boolean negFilterSet = false;
      boolean jobCountSet = false;
      boolean maxRetrySet = false;
      boolean sessionExpSet = false;
      boolean debugLevelSet = false;

      // One long option for each short letter in the Getopt string below. Letters followed by ":"
      // take an argument, and e and W are flags.
      LongOpt[] longopts = new LongOpt[21];
      // --protocol or -a <url prefix>
      longopts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      // --proxyUrl or -u proxy url
      longopts[1] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      // --user or -U <Username required to connect with Azkaban Server>
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      // --pwd or -P <Password required to connect with Azkaban Server>
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      // --sessionExpTime or -d <session id expiration time>
      longopts[4] = new LongOpt("sessionExpTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      // --host or -h <hostIp Name>
      longopts[5] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      // --port or -p <portNo>
      longopts[6] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      // --proxyUser or -N user name to access proxy server
      longopts[7] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      // --proxyPwd or -T password to access proxy server
      longopts[8] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      // --interval or -i <interval for monitoring>
      longopts[9] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      // --debugLevel or -D debug level
      longopts[10] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      // --posFilter or -S for positive Filters (optional)
      longopts[11] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      // --negFilter or -F for negative Filters (optional)
      longopts[12] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      // --statsName or -s <Stats Name>
      longopts[13] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null,'s');
      // -- isAllMetric or -W boolean variable . If this option is specified the monitor starts fetching metric of all types.
      longopts[14] = new LongOpt("isAllMetric", LongOpt.NO_ARGUMENT, null, 'W');
      // --Name of the project or -j
      longopts[15] = new LongOpt("projectName", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      // --Name of the current flow or -f
      longopts[16] = new LongOpt("flowName", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      // --number of flow executions to fetch or -n
      longopts[17] = new LongOpt("jobCount", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      // --max connection retry count (optional)
      longopts[18] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      // --vecPrefix or -X <Vector Prefix Name>
      longopts[19] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null,'X');
      //--isEncryptPwd or -e to enable password encryption
      longopts[20] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null,'e');


      // ":" means it requires argument
      // setOpterr(false) means its overriding the behaviour
      // do not want the getopt() method to print the error
      Getopt g = new Getopt(className, args,
          "a:h:P:U:N:T:u:p:X:i:r:s:S:F:j:f:n:d:D:eW", longopts);
      g.setOpterr(false);

      int opt;

      //run this loop until getopt returns -1 i.e input arguments are consumed.
      while ((opt = g.getopt()) != -1) {
        switch (opt) {

          case 'h':
            genericRestConfig.setHost(getAndCheckOptArg(hostSet, opt, g));
            hostSet = true;
            break;
          case 'D':
            // The debug level is parsed as a byte, and it applies at once to the debug logs
            // written later during parsing.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet, opt, g)));
            break;
          case 'p':
            try {
              genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, opt, g)));
            } catch (NumberFormatException ne) {
              usage("Port should be numeric and value should be less then 65535.");
            }

            portSet = true;
            break;

          case 'j':
            projectName = getAndCheckOptArg(projectNameSet, opt, g);
            projectNameSet = true;
            break;

          case 'f':
            flowName = getAndCheckOptArg(flowNameSet, opt, g);
            flowNameSet = true;
            break;

          case 'r':
            try {
              // A negative or non-numeric retry count falls back to 60.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, opt, g));
              if (maxRetryConnection < 0) {
                maxRetryConnection = 60;
              }
            } catch (NumberFormatException ne) {
              maxRetryConnection = 60;
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }
            maxRetrySet = true;
            break;
          case 's':
            statsType = getAndCheckOptArg(statsNameSet, opt, g);
            statsNameSet = true;
            break;

          case 'X':
            vecPrefix = getAndCheckOptArg(vecPrefixSet, opt, g); // Setting the vector
            // prefx
            if (vecPrefix.equalsIgnoreCase("NOPREFIX")) {
              vecPrefix = "";
            }
            vecPrefixSet = true;
            break;

          case 'a':
            urlPrefix = getAndCheckOptArg(urlPrefixSet, opt, g);
            urlPrefixSet = true;
            break;

          case 'W':
            wFlag = true;
            break;

          case 'u':
            // Expects host:port. Example: "proxyhost:3128" gives proxy host "proxyhost" and port
            // 3128.
            String[] tempStrArr = getAndCheckOptArg(proxyUrlSet, opt, g).split(":");

            if (tempStrArr.length < 2) {
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            genericRestConfig.setProxyHost( tempStrArr[0]);
            try {
              genericRestConfig.setProxyPort( Integer.parseInt(tempStrArr[1]));
            } catch (NumberFormatException ne) {
              usage("Port should be numerica and value should be less then 65535.");
            }
            proxyUrlSet = true;
            break;
          case 'i':
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, opt, g));
            intervalSet = true;
            break;

          case 'U':
            genericRestConfig.setUserName(getAndCheckOptArg(userSet, opt, g));
            userSet = true;
            break;

          case 'd':
            try{
              // Parsed as milliseconds. If parsing fails the exception is logged, and the default
              // of 3,600,000 stays.
              sessionIDExpirationTime = Long.parseLong(getAndCheckOptArg(sessionExpSet, opt, g));
              sessionExpSet = true;
              break;
            }catch(Exception ex){
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception :-" ,  ex);
            }
            break;

          case 'P':
            genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, opt, g));
            pwdSet = true;
            break;
          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            break;
          case 'S':
            optPosFilters = getAndCheckOptArg(posFilterSet, opt, g);

            // A comma-separated list, e.g. "a,b" gives ["a","b"]. An empty value leaves the list
            // null, so no positive filtering happens.
            if (optPosFilters != null && !"".equalsIgnoreCase(optPosFilters)) {
              String[] filterArray = optPosFilters.split(",");
              positiveFiltersList = new ArrayList<>();
              for (int j = 0; j < filterArray.length; j++) {
                positiveFiltersList.add(filterArray[j]);
              }
            }
            posFilterSet = true;
            break;

          case 'F':
            optNegFilters = getAndCheckOptArg(negFilterSet, opt, g);

            if (optNegFilters != null && !"".equalsIgnoreCase(optNegFilters)) {
              String[] filterArray = optNegFilters.split(",");
              negativeFiltersList = new ArrayList<>();
              for (int j = 0; j < filterArray.length; j++) {
                negativeFiltersList.add(filterArray[j]);
              }
            }
            negFilterSet = true;
            break;

          case 'N':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, opt, g));
            proxyUserSet = true;
            break;

          case 'T':
            genericRestConfig.setProxyPassword( getAndCheckOptArg(proxyPwdSet, opt, g));
            proxyPwdSet = true;
            break;

          case 'n':
            try {
              // A non-numeric count is logged and replaced by the default of 16.
              noOfJobId = Integer.parseInt(getAndCheckOptArg(jobCountSet, opt, g));
            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Job id length should be numeric.so taking default length 16.");
              noOfJobId = 16;
            }
            jobCountSet = true;
            break;

          default:
            if (cmonLog.debugLevel >= 1) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
        }

      }

      // Host, port, project, flow and stats type are mandatory. Missing any of them ends parsing
      // through usage.
      if (!hostSet || !portSet || !projectNameSet || !flowNameSet || !statsNameSet) {
        usage("Mandatory option [-h/--host <hostName>, -p/--port <Port>, -j/--projectName <project Name>, " +
                "-f/--flowName <flow Name> or -s/-statsName <stats Type>] is missing.");
        return false;
      }

      // The check ignores case, so "JobIdStats" passes here and also matches the "jobIdStats"
      // checks in printData.
      if (!statsType.equalsIgnoreCase("JobIdStats") && !statsType.equalsIgnoreCase("subFlowStats")) {
        usage("-s <stats Type> should be JobIdStats/subFlowStats");
        return false;
      }

      // User name and password must be given together or not at all.
      if(( userSet &&  ! pwdSet) || (! userSet &&  pwdSet)){
        usage("For basic authentication Username or Password is required.");
        return false;
      }

      if (proxyUrlSet == true) {
        // A proxy URL needs both a proxy user and a proxy password.
        if ( genericRestConfig.getProxyUser() == null ||  genericRestConfig.getProxyPassword() == null) {
          usage("proxy user name <-N> and proxy password <-T> can not be null.");
          return false;
        }
      }

      if (cmonLog.debugLevel >= 1) {
        cmonLog.debugLog(className, "parseOption", "", "",
            "Setting statsType  = " + statsType + "Setting urlPrefix = " + urlPrefix + "SessionID Expiration Time = " + sessionIDExpirationTime + "Argument url = " +  genericRestConfig.getBaseURL()
          + "Host = " +  genericRestConfig.getHost() + "Port = " +  genericRestConfig.getPort() + "Proxy Url = " +  genericRestConfig.getProxyHost() + ":" +  genericRestConfig.getProxyPort() + "Proxy Username = " +  genericRestConfig.getProxyUser() + "Proxy Password = ****"
          + "Username = " +  genericRestConfig.getUserName() + "Password = ****" + "Is Password Encrypted " +  genericRestConfig.isEncryptedPassword() + "Project Name = " + projectName + "Flow Name = " + flowName + "Positive filter list = " + optPosFilters + "Negative filter list = " + optNegFilters
          + "No.of Job id = " + noOfJobId
          + "Vector Prefix = " + vectorPrefix + "Setting the interval = " + interval + "Debug Level = " + cmonLog.debugLevel + "Max RetryConnection = " + maxRetryConnection + "Get all type of job metrics details = " + wFlag);

      }
    } catch (Exception ex) {
      // Any exception during parsing reports the message, closes the monitor and returns false.
      usage("Exception in parsing monitor paramters = " + ex.getMessage());
      output = false;
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
      closeMonitor();
    }
    return output;
  }

  /**
   * Standalone entry point. Output goes to standard output, and the same parse-then-run sequence
   * as startMonitor follows.
   */
  public static void main(String[] args) {
    cm_azkaban_job_stats cmAzkabanJobStats = new cm_azkaban_job_stats();
    cmAzkabanJobStats.isFromMain = true;
    cmAzkabanJobStats.outToClient = new DataOutputStream(System.out);
    cmAzkabanJobStats.parseOption(args);
    cmAzkabanJobStats.runOnce();

  }
}
