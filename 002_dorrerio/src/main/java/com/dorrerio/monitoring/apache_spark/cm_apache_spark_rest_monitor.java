/*
 * Polls a Spark REST API on a fixed interval and writes one metric line per monitored vector to
 * the monitor's output stream. parseOption must run first, because it fills the shared
 * GenericRestConfiguration plus statsType, historyURL and the interval from the command line.
 * runOnce then loops until isTestOver, fetching running apps from the base URL and, when
 * historyURL is set, completed apps from it, and parses both lists into the two application maps
 * with a reader that ApacheSparkFactory picks from statsType. For job, executor, stage,
 * stage-summary and stream readers it then requests one endpoint per app id through getRequestURL,
 * parses the replies into a per-pass model map and emits lines whose numeric ids are kept in
 * vecSeqIdMap across passes.
 */
package com.dorrerio.monitoring.apache_spark;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestTimeConversion;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import monitor.common.CmonLog;

/**
 * Besides the HTTP plumbing inherited from cm_http_monitor_ex, this class keeps state that lives
 * across passes: the vector id map and its counter, the completed-app time window, and the
 * application maps that the reader refills each pass.
 */
public class cm_apache_spark_rest_monitor extends cm_http_monitor_ex implements Monitor {


  /**
   * Passed as the source name to every log call and as the program name to Getopt.
   */
  private String className = "cm_apache_spark_rest_monitor";
  
  /**
   * Set by -s. It is compared case-insensitively against the *_STATS constants, both to choose the
   * reader and to choose the URL suffix in getRequestURL. A value that matches none of them leaves
   * a per-app URL as the bare base.
   */
  protected String statsType;
  /**
   * Set by -v and used as the base for the completed-application list and for per-app requests of
   * completed apps. When it is null, runOnce never requests completed apps, so
   * completedApplicationMap stays empty and only running apps are reported.
   */
  protected String historyURL;
  
  /**
   * Set by -N, with "ms" as the default.
   */
  protected String URLTimeUnit = "ms";

  /**
   * Assigned from getGenericRestConfiguration at the start of parseOption and read by
   * getRequestURL for the base URL. getRequestURL therefore depends on parseOption having run
   * first.
   */
  private GenericRestConfiguration genericRestConfig = null;  

  /**
   * Maps a vector name to the numeric id written in output lines, and vecSeqID is the next id to
   * hand out. This class only ever increments vecSeqID; for example, first-seen apps "A" then "B"
   * get 0 and 1, and a later new "C" gets 2. Keys are application names for process stats, job
   * vectors for jobs, and the model map keys for the other types.
   */
  protected HashMap<String, Long> vecSeqIdMap = new HashMap<>();// used for VN with all Spark Applicaiton , 
                                                                          //not for specific Application info
  protected long vecSeqID;
  
  /**
   * Set by -X. After all options are read, each ">"-separated part that starts with "$" is
   * replaced with its value from otherParamMap.
   */
  protected String customTierServer;
  
  /**
   * Values accepted for -s; every comparison with statsType ignores case.
   */
  protected String JOBS_STATS = "jobs"; // type of data
  protected String STAGES_STATS = "stages";
  protected String STAGES_SUMMARY_STATS = "stagesSummary";
  protected String EXECUTOR_STATS = "executor";
  protected String STREAM_STATS = "stream";
     
 
  /**
   * Bounds of the completed-app query window, in epoch milliseconds. runOnce seeds minTime, and
   * each history app-list URL built by getRequestURL sets maxTime to now and then moves minTime up
   * to it.
   */
  long maxTime = -1;
  long minTime = -1;
  /**
   * Applied to destFormat at the start of runOnce, so the window bounds are written in GMT to
   * match the literal GMT suffix in the pattern.
   */
  private TimeZone destTz = TimeZone.getTimeZone("GMT");
  /**
   * Static, so it is shared by every instance. SimpleDateFormat keeps mutable state while
   * formatting, which is why getRequestURL formats inside a block synchronized on it.
   */
  public static SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'") ;
  /**
   * Holds the -S key:value filters plus the host, port and protocol under "${Host}", "${Port}" and
   * "${Protocol}". It is used to expand the "$" parts of the -X prefix.
   */
  protected HashMap<String, String> otherParamMap = new HashMap<>();
  /**
   * Filled each pass by the reader's parseAppData from the base URL's running-app list. Its keys
   * are matched against completedApplicationMap keys in the process branch, and each value
   * supplies the app id list used for per-app requests.
   */
  protected Map<String, SparkApplicationModel> runningApplicationMap = new HashMap<>();
  /**
   * Filled from the history URL's completed-app list. In the process branch, entries matched with
   * a running app are removed, so those left are sent on their own with NaN running columns.
   */
  protected Map<String, SparkApplicationModel> completedApplicationMap = new HashMap<>();
  /**
   * Holds the names or keys sent in the current pass. It is cleared before each pass and handed,
   * together with vecSeqIdMap, to the delete-vector builder.
   */
  protected Set<String> currMap = new HashSet<>();
  /**
   * Per-type result maps, created on first use and cleared at the start of each pass so that only
   * the current pass's parse results are emitted.
   */
  private Map<String, SparkApplicationJobModel> jobModelMap = null;
  private Map<String, SparkApplicationExecutorModel> executorModelMap = null;
  private Map<String, SparkApplicationStageModel> stageModelMap = null;
  private Map<String, SparkApplicationStageSummaryModel> stageSummaryModelMap = null;
  private Map<String, SparkApplicationStreamModel> streamModelMap = null;
  
  /**
   * Standalone constructor used by main. No Server or MonitorExecutor is attached, and
   * configureLogsAndParam receives null parameters.
   */
  public cm_apache_spark_rest_monitor() {
    debugLogfileName = "cm_apache_spark_rest_monitor_debug";
    errorLogfileName = "cm_apache_spark_rest_monitor_error";
    configureLogsAndParam(null);
    setLogger(this.cmonLog); // set logger so that all module can use logger in mediation from one place.So same level and
                             // files will be used
  }

  /**
   * Inbound constructor. It takes the monitor parameters and the client output stream from the
   * Server, so startMonitor later parses server.monParameters.cmdArgs.
   */
  public cm_apache_spark_rest_monitor(Server server) {
    debugLogfileName = "cm_apache_spark_rest_monitor_debug";
    errorLogfileName = "cm_apache_spark_rest_monitor_error";
    this.server = server;
    newMonParam = server.monParameters;
    outToClient = server.outTOClient;
    configureLogsAndParam(server.monParameters);
    setLogger(this.cmonLog); // set logger so that all module can use logger in mediation from one place.So same level and
    // files will be used
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  /**
   * Outbound constructor. Parameters come from the MonitorExecutor, which is also passed to
   * Utils.logErrorMsg when usage reports an error.
   */
  public cm_apache_spark_rest_monitor(MonitorExecutor executor) {
    
    debugLogfileName = "cm_apache_spark_rest_monitor_debug";
    errorLogfileName = "cm_apache_spark_rest_monitor_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(this.cmonLog); // set logger so that all module can use logger in mediation from one place.So same level and
                             // files will be used
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }

  /**
   * Entry point for agent-run monitors. The command-line string is split into an array, and the
   * sampling loop starts only if parsing returns true. Any exception from either step is logged
   * here and not rethrown.
   */
  @Override
  public void startMonitor() {
    try {
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))// if option parsed successfully then run
                                                                                 // monitor.
        runOnce();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }

  /**
   * Reports a parse error to the client under ERR_PARSE and then calls closeMonitor with 0.
   */
  @Override
  public void usage(String errorMsg)
  {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", errorMsg, executor, cmonLog);
    closeMonitor((byte)0);

  }
  
  /**
   * Runs the sampling loop until isTestOver returns true. Each pass fetches the app lists, emits
   * one line per vector, sends delete-vector lines and then sleeps relative to the pass's start
   * time. A failure of an app-list request or parse skips to the next pass, while a failed per-app
   * request only skips that app id. An exception escaping the loop closes the monitor.
   */
  @Override
  public void runOnce() {
    
    if (cmonLog.debugLevel >= 1) 
      cmonLog.debugLog(className, "runOnce", "", "", "method called.");
    
    try {
      // Must run before any getRequestURL call for completed apps, because those calls format the
      // window bounds with destFormat.
      destFormat.setTimeZone(destTz);
      // The first completed-app window starts one interval before the loop. For example, with
      // interval 60000 and a start at time T, the first history query covers T-60000 up to the
      // moment of that call.
      minTime = System.currentTimeMillis() - interval; // System.currentTimeMillis() -

      // The reader's type decides which branch below runs. The cast assumes the factory returns an
      // AbstarctDataReader for the configured statsType.
      AbstarctDataReader objDataReader = (AbstarctDataReader) ApacheSparkFactory.getDataReader(statsType, cmonLog);
      
      String url = null;
      String sparkAppResponse = null; // request getting from https
      
      // With isRunning true and no app id, this call only builds and logs the running-apps URL;
      // the window fields are not touched.
      getRequestURL(true, null, null, null,false);
      while(!isTestOver())
      {
        // Start time of this pass; every sleepForInterval call in the pass is given this value.
        long currentTime = System.currentTimeMillis();
       
         url = getRequestURL(true, null, null, null,false);
         
        sparkAppResponse = sendRequestToServer(url, null);
  
        // A missing running-app list aborts the pass. The event is logged only when isEventPresent
        // is true, but the error log line is always written.
        if(sparkAppResponse == null || sparkAppResponse.isEmpty()) 
        {
          if(isEventPresent())
            logEvent("Critical", getEventRespMsg("URL = " + url));
          cmonLog.errorLog(className, "runOnce", "", "", "No response found from App URL = " + url);
          
          sleepForInterval(currentTime, interval);
          continue;
        }
        
        try
        {
          // parseAppData fills runningApplicationMap in place. If it throws, the exception message
          // is logged as a Critical event and the pass is skipped.
          objDataReader.parseAppData(sparkAppResponse, runningApplicationMap);
        }
        catch(Exception e)
        {
          logEvent("Critical", e.getMessage());
          sleepForInterval(currentTime, interval);
          continue;
        }
        
        // When nothing is running, the whole pass is skipped, including the history request. The
        // completed-app window therefore does not advance until a later pass finds running apps.
        if(runningApplicationMap.isEmpty())
        {
          logEvent("Major", "Currently no apps available for URL = " + url);
          if (cmonLog.debugLevel >= 2)
            cmonLog.debugLog(className, "runOnce", "", "", "Currently no apps available for URL = " + url); 
          sleepForInterval(currentTime, interval);
          continue;
        }
        
        if(historyURL != null)
        {
          // Building this URL moves minTime to now, so the next pass queries from this moment on
          // whether or not the request below succeeds.
          url = getRequestURL(false, null, null, null,false);
          sparkAppResponse = sendRequestToServer(url, null);
          if(sparkAppResponse == null || sparkAppResponse.isEmpty())
          {
            if(isEventPresent())
              logEvent("Critical", getEventRespMsg("URL = " + url));
            cmonLog.errorLog(className, "runOnce", "", "", "No response found from App URL = " + url);
            
            sleepForInterval(currentTime, interval);
            continue;
          }
          try
          {
            objDataReader.parseAppData(sparkAppResponse, completedApplicationMap);
          }
          catch(Exception e)
          {
            logEvent("Critical", e.getMessage());
            sleepForInterval(currentTime, interval);
            continue;
          }
          
          // An empty completed list is only reported; unlike an empty running list, processing
          // continues.
          if(completedApplicationMap.isEmpty())
          {
            logEvent("Major", "Currently no apps available for History URL = " + url);
            if (cmonLog.debugLevel >= 2)
              cmonLog.debugLog(className, "runOnce", "", "", "Currently no apps available(for URL = " + url);
          }
        }
       
        // Cleared before anything is emitted, so delete detection below sees only the names sent
        // in this pass.
        currMap.clear(); // will be clearing the currentmap
        // Sample markers frame the lines only when more than one sample is configured. The
        // matching end marker is sent after the delete lines.
        if(newMonParam != null && newMonParam.getNumSamples() > 1){
          sendData("SAMPLE_BEGIN\n");
        }
        // Process stats produce one line per application name, with the running columns followed
        // by the completed columns. printNaN fills whichever half has no data.
        if(objDataReader instanceof SparkApplicationProcessDataReader)
        {
          SparkApplicationModel objrunning = null, objcompleted;
          for (Map.Entry<String, SparkApplicationModel> entry : runningApplicationMap.entrySet()) {
            String key = entry.getKey();
            objrunning = entry.getValue();

            // A name seen for the first time takes the next id; for example, with vecSeqID at 3, a
            // new app "X" is stored as 3 and the counter becomes 4.
            if (vecSeqIdMap.get(objrunning.getApplicationName()) == null) {
              vecSeqIdMap.put(objrunning.getApplicationName(), vecSeqID++);
            }

            // Running and completed entries that share a key produce "id:name|running completed",
            // for example "0:A|<running values> <completed values>".
            if (completedApplicationMap.get(key) != null) {
              sendData(vecSeqIdMap.get(objrunning.getApplicationName()) + ":" + objrunning.getApplicationName() + "|" + objrunning.printResult() + " "
                  + completedApplicationMap.get(key).printResult() + "\n");
              //remove it from map so that it can not be processed again
              completedApplicationMap.remove(key);
            } else {
              // With no completed counterpart, the completed half of the line is filled with NaN
              // values.
              sendData(vecSeqIdMap.get(objrunning.getApplicationName()) + ":" + objrunning.getApplicationName() + "|" + objrunning.printResult() + " "
                  + objrunning.printNaN() + "\n");
            }
            currMap.add(objrunning.getApplicationName());
          }

          //Still some application complete before previous schedule , so need to send it in next schedule
          for (Map.Entry<String, SparkApplicationModel> entry : completedApplicationMap.entrySet()) {
            // Leftover completed entries are written with NaN running columns first, keeping the
            // same column order as the running loop.
            objcompleted = entry.getValue();
            if (vecSeqIdMap.get(objcompleted.getApplicationName()) == null) {
              vecSeqIdMap.put(objcompleted.getApplicationName(), vecSeqID++);
            }
            sendData(vecSeqIdMap.get(objcompleted.getApplicationName()) + ":" + objcompleted.getApplicationName() + "|" + objcompleted.printNaN() + " "
                + objcompleted.printResult() + "\n");
            currMap.add(objcompleted.getApplicationName());
          }
        }//end of stats type process
        else if(objDataReader instanceof SparkAppJobsProcessDataReader)//request jobs api
        {
          // Created on the first jobs pass and cleared on later ones, so jobs from earlier passes
          // are not sent again.
          if(jobModelMap == null)
            jobModelMap = new HashMap<>();
          else
            jobModelMap.clear();
          SparkAppJobsProcessDataReader jobDataReader = (SparkAppJobsProcessDataReader)objDataReader;
          
          // Every app id of every running app is queried against the base URL. parseJobJson adds
          // the results to jobModelMap under the running app's key.
          for(String key : runningApplicationMap.keySet()) //go to runnning app map and get crrs appid list
          {
            SparkApplicationModel objModel = runningApplicationMap.get(key);
            
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               url = getRequestURL(true, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url, null); // get response using URL
               // A failed or empty job response logs a Major event and sleeps using the same pass
               // start time, and then the loop moves on to the next app id.
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from JOB URL = " + url);
                if (cmonLog.debugLevel >= 1)
                    cmonLog.errorLog(className, "runOnce", "", "", "No response found from JOB URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                  // parse json from response in completed and running map
                  jobDataReader.parseJobJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), jobModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          
          // Completed apps are queried the same way but against historyURL. This map is empty when
          // no history URL is configured.
          for(String key : completedApplicationMap.keySet()) //go to completed app map and get crrs appid list
          {
            SparkApplicationModel objModel = completedApplicationMap.get(key);
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               url = getRequestURL(false, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url, null); // get response using URL
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from JOB URL = " + url);
                if (cmonLog.debugLevel >= 1)
                    cmonLog.errorLog(className, "runOnce", "", "", "No response found from JOB URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                  jobDataReader.parseJobJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), jobModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          //parsed the response
          SparkApplicationJobModel objJob = null;
          // Jobs are keyed by their vector string. A first-seen vector is sent as
          // "id:vector|values", and a known one as "id|values" without the name.
          for (Map.Entry<String, SparkApplicationJobModel> entry : jobModelMap.entrySet()) 
          {
            objJob = entry.getValue();

            if (vecSeqIdMap.get(objJob.getVector()) == null) {
              vecSeqIdMap.put(objJob.getVector(), vecSeqID++);
              sendData(vecSeqIdMap.get(objJob.getVector()) + ":" + objJob.getVector() + "|" + objJob.printResult() + "\n");
              currMap.add(objJob.getVector());
            }
            else
            sendData(vecSeqIdMap.get(objJob.getVector()) + "|" + objJob.printResult() + "\n");
            // Runs for both new and known vectors, so every job sent in this pass is recorded as
            // present.
            currMap.add(objJob.getVector());
          }
        }//end of processing job data type
        else if(objDataReader instanceof SparkAppExecutorProcessDataReader)//executor api
        {
          // Same lifecycle as jobModelMap: created once and cleared on each later pass.
          if(executorModelMap == null)
            executorModelMap = new HashMap<>();
          else
            executorModelMap.clear();
          SparkAppExecutorProcessDataReader executorDataReader = (SparkAppExecutorProcessDataReader)objDataReader;
          
          // Executor data for each app id of the running apps comes from the base URL and is
          // merged into executorModelMap by parseExecutorJson.
          for(String key : runningApplicationMap.keySet()) 
          {
            SparkApplicationModel objModel = runningApplicationMap.get(key);
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               url = getRequestURL(true, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url, null); // get response using URL
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from Executor URL = " + url);
                if (cmonLog.debugLevel >= 1)
                  cmonLog.errorLog(className, "runOnce", "", "", "No response found from Executor URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                  // parse json from response in completed and running map
                 executorDataReader.parseExecutorJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), executorModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          
          for(String key : completedApplicationMap.keySet()) //go to completed app map and get crrs appid list
          {
            SparkApplicationModel objModel = completedApplicationMap.get(key);
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               url = getRequestURL(false, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url, null); // get response using URL
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from Executor URL = " + url);
                if (cmonLog.debugLevel >= 1)
                    cmonLog.errorLog(className, "runOnce", "", "", "No response found from Executor URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                 executorDataReader.parseExecutorJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), executorModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          SparkApplicationExecutorModel objExecutor = null;
          // Executor vectors use the model map key as both the name in the line and the key in
          // vecSeqIdMap. New keys carry the name in the line; known keys do not.
          for (Map.Entry<String, SparkApplicationExecutorModel> entry : executorModelMap.entrySet()) 
          {
            String key = entry.getKey();
            objExecutor = entry.getValue();

            if (vecSeqIdMap.get(key) == null) {
              vecSeqIdMap.put(key, vecSeqID++);
              sendData(vecSeqIdMap.get(key) + ":" + key + "|" + objExecutor.printResult() + "\n");
              currMap.add(key);
            }
            else
            sendData(vecSeqIdMap.get(key) + "|" + objExecutor.printResult() + "\n");
            currMap.add(key);
          }
        } // end of executor
        else if(objDataReader instanceof SparkAppStagesProcessDataReader)
        {
          // summary is true only for stagesSummary. It makes getRequestURL return the stages list
          // URL, because the task-summary URL needs stage ids and attempts taken from that list
          // first.
          boolean summary = false;
          if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS))
            summary = true;
          if(stageModelMap == null)
            stageModelMap = new HashMap<>();
          else
            stageModelMap.clear();
            
           SparkAppStagesProcessDataReader stageDataReader = (SparkAppStagesProcessDataReader)objDataReader;
          
           for(String key : runningApplicationMap.keySet()) 
           {
             SparkApplicationModel objModel = runningApplicationMap.get(key);
             for(int i = 0; i < objModel.getAppIdList().size(); i++)
             {
                url = getRequestURL(true, (String) objModel.getAppIdList().get(i), null, null,summary); //get URL
                sparkAppResponse = sendRequestToServer(url, null); // get response using URL
                if(sparkAppResponse == null || sparkAppResponse.isEmpty())
               {
                 logEvent("Major", "No response found from Executor URL = " + url);
                 if (cmonLog.debugLevel >= 1)
                   cmonLog.errorLog(className, "runOnce", "", "", "No response found from Executor URL = " + url);
                 sleepForInterval(currentTime, interval);
               }
               else
               {
                 // The running loop passes true as parseStagesJson's fourth argument, and the
                 // completed loop passes false.
                 try
                 {
                   // parse json from response in completed and running map
                  stageDataReader.parseStagesJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), true, stageModelMap);
                 }
                 catch(Exception e)
                 {
                   logEvent("Critical", e.getMessage());
                   sleepForInterval(currentTime, interval);
                 }
               }
             }
           }
           
           for(String key : completedApplicationMap.keySet()) //go to completed app map and get crrs appid list
           {
             SparkApplicationModel objModel = completedApplicationMap.get(key);
             for(int i = 0; i < objModel.getAppIdList().size(); i++)
             {
                // Completed apps use the history URL. With summary true, this is again the stages
                // list and not the task summary.
                url = getRequestURL(false, (String) objModel.getAppIdList().get(i), null, null, summary); //get URL
                sparkAppResponse = sendRequestToServer(url, null); // get response using URL
                if(sparkAppResponse == null || sparkAppResponse.isEmpty())
               {
                 logEvent("Major", "No response found from Executor URL = " + url);
                 if (cmonLog.debugLevel >= 1)
                     cmonLog.errorLog(className, "runOnce", "", "", "No response found from Executor URL = " + url);
                 sleepForInterval(currentTime, interval);
               }
               else
               {
                 try
                 {
                  stageDataReader.parseStagesJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), false, stageModelMap);
                 }
                 catch(Exception e)
                 {
                   logEvent("Critical", e.getMessage());
                   sleepForInterval(currentTime, interval);
                 }
               }
             }
           }
           // For stages, the parsed stage models are emitted directly; for stagesSummary they only
           // drive the second round of requests below.
           if(statsType.equalsIgnoreCase(STAGES_STATS))
           {
             SparkApplicationStageModel objStage;
             for (Map.Entry<String, SparkApplicationStageModel> entry : stageModelMap.entrySet()) 
             {
               String key = entry.getKey();
               objStage = entry.getValue();

               if (vecSeqIdMap.get(key) == null) {
                 vecSeqIdMap.put(key, vecSeqID++);
                 sendData(vecSeqIdMap.get(key) + ":" + key + "|" + objStage.printResult() + "\n");
                 currMap.add(key);
               }
               else
               sendData(vecSeqIdMap.get(key) + "|" + objStage.printResult() + "\n");
               currMap.add(key);
             }
           }
           else if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS))
           {
             // request the task summary of every stage attempt and store it into stageSummaryModelMap
             if(stageSummaryModelMap == null)
               stageSummaryModelMap = new HashMap<>();
             else
               stageSummaryModelMap.clear();
             
             // For each app id, a stage model holds a map whose keys become the stage path segment
             // and whose values become the attempt segment of the taskSummary URL. The raw casts
             // assume that inner map has String keys.
             for(String stageId : stageModelMap.keySet())
             {
               SparkApplicationStageModel stageModel = stageModelMap.get(stageId);
               for(String key : stageModel.getAppIDstageAttemptId().keySet()) //key is for appid
               {
                 for(String attemptKey : (Set<String>) ((HashMap) stageModel.getAppIDstageAttemptId().get(key)).keySet()) //attempt
                 {
                   // getAppIDIsRunning chooses the base URL or the history URL for this app id.
                   // For example, app id "a1", key "5" and value 0 give
                   // ".../applications/a1/stages/5/0/taskSummary". isSummary must be false here so
                   // that the stagesSummary branch of getRequestURL is reached.
                   url = getRequestURL((Boolean) stageModel.getAppIDIsRunning().get(key), key, attemptKey,
                           ((HashMap) stageModel.getAppIDstageAttemptId().get(key)).get(attemptKey) + "",false); //get URL
                  sparkAppResponse = sendRequestToServer(url, null); // get response using URL
                  if(sparkAppResponse == null || sparkAppResponse.isEmpty())
                 {
                   logEvent("Major", "No response found from Executor URL = " + url);
                   if (cmonLog.debugLevel >= 1)
                       cmonLog.errorLog(className, "runOnce", "", "", "No response found from Executor URL = " + url);
                   sleepForInterval(currentTime, interval);
                 }
                 else
                 {
                   try
                   {
                    // parseStagesSummaryJson receives the app name, stage name and app id, and
                    // fills stageSummaryModelMap with the parsed summary.
                    stageDataReader.parseStagesSummaryJson(sparkAppResponse, stageModel.getAppName(),
                            stageModel.getStageName(), key, stageSummaryModelMap);
                   }
                   catch(Exception e)
                   {
                     logEvent("Critical", e.getMessage());
                     sleepForInterval(currentTime, interval);
                   }
                 }
                   
                 }
               }
               
             }
             SparkApplicationStageSummaryModel stageSummaryModel = null;
             // Emission follows the same new-versus-known line format as the other types, keyed by
             // the summary map key.
             for (Map.Entry<String, SparkApplicationStageSummaryModel> entry : stageSummaryModelMap.entrySet()) 
             {
               String key = entry.getKey();
               stageSummaryModel = entry.getValue();

               if (vecSeqIdMap.get(key) == null) {
                 vecSeqIdMap.put(key, vecSeqID++);
                 sendData(vecSeqIdMap.get(key) + ":" + key + "|" + stageSummaryModel.printResult() + "\n");
                 currMap.add(key);
               }
               else
               sendData(vecSeqIdMap.get(key) + "|" + stageSummaryModel.printResult() + "\n");
               currMap.add(key);
             }
           }
        }// end of stages, stagesSummary
        else if(objDataReader instanceof SparkAppStreamDataReader)
        {
          // Stream statistics follow the executor pattern, but with their own map and the
          // streaming/statistics endpoint.
          if(streamModelMap == null)
            streamModelMap = new HashMap<>();
          else
            streamModelMap.clear();
          
          SparkAppStreamDataReader streamDataReader = (SparkAppStreamDataReader)objDataReader;
          
          for(String key : runningApplicationMap.keySet()) 
          {
            SparkApplicationModel objModel = runningApplicationMap.get(key);
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               // For each app id of the running apps, the base URL's streaming/statistics endpoint
               // is requested, and the stream reader merges the reply into streamModelMap.
               url = getRequestURL(true, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url); // get response using URL
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from Stream URL = " + url);
                if (cmonLog.debugLevel >= 1)
                  cmonLog.errorLog(className, "runOnce", "", "", "No response found from Stream URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                  // parse json from response in completed and running map
                 streamDataReader.parseExecutorJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), streamModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          
          for(String key : completedApplicationMap.keySet()) //go to completed app map and get crrs appid list
          {
            SparkApplicationModel objModel = completedApplicationMap.get(key);
            for(int i = 0; i < objModel.getAppIdList().size(); i++)
            {
               url = getRequestURL(false, (String) objModel.getAppIdList().get(i), null, null,false); //get URL
               sparkAppResponse = sendRequestToServer(url, null); // get response using URL
               if(sparkAppResponse == null || sparkAppResponse.isEmpty())
              {
                logEvent("Major", "No response found from Stream URL = " + url);
                if (cmonLog.debugLevel >= 1)
                 cmonLog.errorLog(className, "runOnce", "", "", "No response found from Stream URL = " + url);
                sleepForInterval(currentTime, interval);
              }
              else
              {
                try
                {
                  streamDataReader.parseExecutorJson(sparkAppResponse, key, (String) objModel.getAppIdList().get(i), streamModelMap);
                }
                catch(Exception e)
                {
                  logEvent("Critical", e.getMessage());
                  sleepForInterval(currentTime, interval);
                }
              }
            }
          }
          SparkApplicationStreamModel streamModel = null;
          // Stream vectors are keyed like executors, using the model map key as both name and id
          // key.
          for (Map.Entry<String, SparkApplicationStreamModel> entry : streamModelMap.entrySet()) 
          {
            String key = entry.getKey();
            streamModel = entry.getValue();

            if (vecSeqIdMap.get(key) == null) {
              vecSeqIdMap.put(key, vecSeqID++);
              sendData(vecSeqIdMap.get(key) + ":" + key + "|" + streamModel.printResult() + "\n");
              currMap.add(key);
            }
            else
            sendData(vecSeqIdMap.get(key) + "|" + streamModel.printResult() + "\n");
            currMap.add(key);
          }
        } // end of stream
       
        ArrayList<String> vectorsToDelete = null;
        // getDeleteVectorsFromSample receives every id assigned so far and this pass's currMap. A
        // non-null result is sent to the client as is.
        vectorsToDelete = getDeleteVectorsFromSample(vecSeqIdMap, currMap, 0);
        if (vectorsToDelete != null) {
          if (cmonLog.debugLevel >= 3)
            cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage = " + vectorsToDelete);

          sendData(vectorsToDelete);
        }
        
        // Closes the sample opened by SAMPLE_BEGIN. Both markers use the same numSamples test, so
        // they always come in pairs.
        if(newMonParam != null && newMonParam.getNumSamples() > 1){
          sendData("SAMPLE_END\n");
        }
        
         // Receives this pass's start time, so the wait is computed from when the pass began
         // rather than from now.
         sleepForInterval(currentTime, interval);
      }
    } catch (Exception ex) {
      // Any exception not handled inside the loop ends sampling and closes the monitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      closeMonitor();
    }
  }
  
  /*
   * Called with appId means need to make API url
   */
  private String getRequestURL(boolean isRunning, String appId, String stageId, String stageAttempt, boolean isSummary)
  {
    // Builds every request URL from either the base URL (when isRunning) or historyURL. With no
    // appId it returns an application list: the running status for the base URL, or the completed
    // status with a minEndDate/maxEndDate window for history. With an appId, the suffix depends on
    // statsType, except that isSummary forces the stages list. For example, base B and appId a1
    // with executor stats give B + "/api/v1/applications/a1/executors".
    String requestType = genericRestConfig.getBaseURL();
    if(!isRunning)
      requestType = historyURL;
    
    if(appId == null) //for applications URL
    {
      if(isRunning)
        requestType += "/api/v1/applications?status=running";
      else
      {
        // Each completed-list URL closes the current window at now and, further down, starts the
        // next window there, so consecutive history queries cover adjacent spans. For example, one
        // pass queries T-60000 to T and the next queries T to T+60000.
        maxTime = System.currentTimeMillis();
         
        Date startTimeDate = new Date(minTime);
        Date endTimeDate = new Date(maxTime);
        
        String curminTime;
        String curmaxTime;
        // Both bounds are formatted under one lock because destFormat is a static field shared
        // between instances.
        synchronized (destFormat) {
          curminTime = "minEndDate=" + destFormat.format(startTimeDate);
          curmaxTime = "maxEndDate=" + destFormat.format(endTimeDate);
        }
        
        requestType += "/api/v1/applications?status=completed&" + curminTime + "&" + curmaxTime; 
        
        minTime = maxTime;
      }
    }
    else
    {
      // get url for jobs of the application
      if(statsType.equalsIgnoreCase(JOBS_STATS))
        requestType += "/api/v1/"+ "applications/" + appId + "/jobs";
      // get stages data of running applications
      else if(statsType.equalsIgnoreCase(STAGES_STATS) || isSummary)
        requestType += "/api/v1/"+ "applications/" + appId + "/stages";
      else if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS)) 
      {
        // stageId and stageAttempt are non-null only when this is called from the stage-summary
        // loop in runOnce.
        requestType += "/api/v1/"+ "applications/" + appId + "/stages/" + stageId + "/" + stageAttempt + "/taskSummary";
      }
      else if(statsType.equalsIgnoreCase(EXECUTOR_STATS)) 
        requestType += "/api/v1/"+ "applications/" + appId + "/executors";
      else if(statsType.equalsIgnoreCase(STREAM_STATS)) 
        requestType += "/api/v1/"+ "applications/" + appId + "/streaming/statistics";
    }

    // Each built URL is logged at debug level 1 and above.
    if (cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "getRequestURL","","","URL = " + requestType + " for state type =" + statsType);
    
    return requestType;
  }
  
  /**
   * Reads the gnu getopt options into genericRestConfig and the monitor's fields, expands the -X
   * prefix, and then checks option combinations. It returns true when it reaches the end; failed
   * checks call usage, and any exception calls usage and returns false. Each option's *Set flag is
   * passed to getAndCheckOptArg before it is set, so the helper knows whether that option appeared
   * earlier.
   */
  @Override
  public boolean parseOption(String args[]) 
  {
    // Fetched before parsing so that each option case can write into it.
    genericRestConfig = getGenericRestConfiguration();
    try {
    int c;
    LongOpt[] longopts;

    boolean urlSet = false;
    boolean userSet = false;
    boolean pwdSet = false;
    boolean urlHeaderSet = false;
    boolean reqBodySet = false;
    boolean proxyUrlSet = false;
    boolean proxyUserSet = false;
    boolean proxyPwdSet = false;
    boolean readTimeoutSet = false;
    boolean tokenModeSet = false;
    boolean tokenSourceSet = false;
    boolean tokenTypeSet = false;
    boolean tokenUrlSet = false;
    boolean tokenReqBodySet = false;
    boolean tokenUserSet = false;
    boolean tokenPwdSet = false;
    boolean tokenReqTypeSet = false;
    boolean tokenBufferPeriodSet = false;
    boolean isTokenBufferEnabled = false;
    boolean tokenJsonSet = false;
    boolean tokenExpJsonSet = false;
    boolean tokenTimeFormatSet = false;
    boolean delayTimeSet = false;
    boolean urlTimeFormatSet = false;
    boolean vecPesistCountSet = false;
    boolean intervalTimeSet = false;
    boolean vecPrefixSet = false;
    boolean maxRetryCountSet = false;
    boolean isDebugSet = false;
    boolean userOptionsSet = false;
    boolean cmdSet = false;
    boolean cmdArgSet = false;
    boolean gpcHostSet = false;
    boolean gpcPortSet = false;
    boolean gpcProtocolSet = false;
    boolean clientIdSet = false;
    boolean clientSecretSet = false;
    boolean tierSet = false;
    boolean serverSet = false;
    boolean isStatsType = false;
    boolean isHistorySet = false;

    boolean isEncryptPwd = false;
    
    // The array length must equal the number of long options assigned below, which is 42.
    longopts = new LongOpt[42];

    longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longopts[3] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
    longopts[4] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'B');
    longopts[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
    longopts[6] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[7] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[8] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
    longopts[9] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
    longopts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
    longopts[11] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
    longopts[12] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longopts[13] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'b');
    longopts[14] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'q');
    longopts[15] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
    longopts[16] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'J');
    longopts[17] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
    longopts[18] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'G');
    longopts[19] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[20] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'E');
    longopts[21] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
    longopts[22] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
    longopts[23] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
    longopts[24] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
    longopts[25] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longopts[26] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longopts[27] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
    longopts[28] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    longopts[29] = new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, 'D');
    longopts[30] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[31] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longopts[32] = new LongOpt("cmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'a');
    longopts[33] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'l');
    longopts[34] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'm');
    longopts[35] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'n');
    longopts[36] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'k');
    longopts[37] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'z');
    longopts[38] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longopts[39] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'w');
    longopts[40] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[41] = new LongOpt("historyURL", LongOpt.REQUIRED_ARGUMENT, null, 'v');

    // In the short-option string, a letter followed by ":" takes an argument, while G, O and e
    // take none. O has no case below and falls into default.
    Getopt g = new Getopt(className, args, "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:i:X:R:S:c:a:l:m:n:k:z:T:w:s:v:D:GOe", longopts);
    // With error printing turned off, an unknown option is not printed by Getopt; the default case
    // logs it instead.
    g.setOpterr(false); // We'll do our own error handling

    String filterVal = null;
    String filters[] = null;
    String filterKeyVal[] = null;
    while ((c = g.getopt()) != -1) {
      switch (c) {
        case 'r':
          genericRestConfig.setBaseURL(getAndCheckOptArg(urlSet, c, g));
          urlSet = true;
          break;
        case 'U':
          genericRestConfig.setUserName(getAndCheckOptArg(userSet, c, g));
          userSet = true;
          break;
        case 'P':
          genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, c, g));
          pwdSet = true;
          break;
        case 'H':
          // Headers come as one comma-separated argument; for example, "A:1,B:2" becomes the list
          // ["A:1", "B:2"].
          String urlHeaderList[] = getAndCheckOptArg(urlHeaderSet, c, g).split(",");
          genericRestConfig.setURLHeadersList(Arrays.asList(urlHeaderList));
          urlHeaderSet = true;
          break;
        case 'B':
          genericRestConfig.setURLRequestBody(getAndCheckOptArg(reqBodySet, c, g));
          reqBodySet = true;
          break;
        case 'W':
          // Expects host:port; for example, "proxy1:3128" gives host "proxy1" and port 3128. Fewer
          // than two parts, or a non-numeric port, are reported through usage.
          String str[], proxyUrl = getAndCheckOptArg(proxyUrlSet, c, g);
          str = proxyUrl.split(":");
          if (str.length < 2)
            usage("Invalid Proxy URL: " + proxyUrl + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
          genericRestConfig.setProxyHost(str[0]);
          try {
            genericRestConfig.setProxyPort(Integer.parseInt(str[1]));
          } catch (NumberFormatException e) {
            usage("Invalid Poxy Port: " + str[1] + "\r\nPort should be numeric and value should be less then 65535.");
          }
          proxyUrlSet = true;
          break;
        case 'u':
          genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, c, g));
          proxyUserSet = true;
          break;
        case 'p':
          genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, c, g));
          proxyPwdSet = true;
          break;
        case 'o':
          try {
            // A non-numeric timeout is ignored: urlTimeout keeps its previous value and
            // readTimeoutSet stays false.
            urlTimeout = Integer.parseInt(getAndCheckOptArg(readTimeoutSet, c, g));
            readTimeoutSet = true;
          } catch (Exception e) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
          }
          break;
        case 'K':
          // Parsed as a short, and the 1 to 4 range is checked after the loop. A non-numeric value
          // throws to the outer catch.
          genericRestConfig.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet, c, g)));
          tokenModeSet = true;
          break;
        case 'A':
          genericRestConfig.setTokenArgument(getAndCheckOptArg(tokenSourceSet, c, g));
          tokenSourceSet = true;
          break;
        case 'I':
          genericRestConfig.setTokenAPI(getAndCheckOptArg(tokenTypeSet, c, g));
          tokenTypeSet = true;
          break;
        case 'h':
          String tokenUrlHeaderList[] = getAndCheckOptArg(tokenUrlSet, c, g).split(",");
          genericRestConfig.setTokenRequestHeaders(Arrays.asList(tokenUrlHeaderList));
          tokenUrlSet = true;
          break;
        case 'b':
          genericRestConfig.setTokenRequestBody(getAndCheckOptArg(tokenReqBodySet, c, g));
          tokenReqBodySet = true;
          break;
        case 'q':
          genericRestConfig.setTokenUserName(getAndCheckOptArg(tokenUserSet, c, g));
          tokenUserSet = true;
          break;
        case 'Q':
          genericRestConfig.setTokenPassword(getAndCheckOptArg(tokenPwdSet, c, g));
          tokenPwdSet = true;
          break;
        case 'J':
          genericRestConfig.setTokenRequestType(getAndCheckOptArg(tokenReqTypeSet, c, g));
          tokenReqTypeSet = true;
          break;
        case 'g':
          genericRestConfig.setTokenBufferPeriod(getAndCheckOptArg(tokenBufferPeriodSet, c, g));
          tokenBufferPeriodSet = true;
          break;
        case 'G':
          genericRestConfig.setEnableBufferPeriod(true);
          isTokenBufferEnabled = true;
          break;
        case 't':
          genericRestConfig.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonSet, c, g));
          tokenJsonSet = true;
          break;
        case 'E':
          genericRestConfig.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonSet, c, g));
          tokenExpJsonSet = true;
          break;
        case 'M':
          genericRestConfig.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatSet, c, g));
          tokenTimeFormatSet = true;
          break;
        // Unlike a bad timeout, interval or retry count, a bad delay aborts parsing by returning
        // false without calling usage.
        case 'd':
          try {
            genericRestConfig.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimeSet, c, g)));
            delayTimeSet = true;
          } catch (Exception e) {
            cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
            return false;
          }
          break;
        case 'N':
          URLTimeUnit = getAndCheckOptArg(urlTimeFormatSet, c, g);
          urlTimeFormatSet = true;
          break;
        case 'C':
          // Not wrapped in a try, so a non-numeric count falls through to the outer catch, which
          // calls usage and returns false.
          maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPesistCountSet, c, g));
          vecPesistCountSet = true;
          break;
        case 'i':
          try {
            // ValidateInterval converts the argument. If it throws, the previous interval is kept
            // and only a debug line is written.
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalTimeSet, c, g));
            intervalTimeSet = true;
          } catch (Exception e) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
          }
          break;
        case 'X':
          customTierServer = getAndCheckOptArg(vecPrefixSet, c, g);
          vecPrefixSet = true;
          break;
        case 'R':
          try {
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, c, g));
            maxRetryCountSet = true;
          } catch (Exception e) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
          }
          break;
        case 'e':
          genericRestConfig.setEncryptedPassword(true);
          isEncryptPwd = true;
          break;
        case 'D':
          // The value is parsed as an Integer and then as a Byte, so a number outside -128 to 127,
          // such as 300, throws and reaches the outer catch.
          cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(isDebugSet, c, g)))));
          isDebugSet = true;
          break;
        case 'S':
          // Filters are comma-separated key:value pairs stored in otherParamMap; for example,
          // "a:1,b:2" adds a=1 and b=2.
          filterVal = getAndCheckOptArg(userOptionsSet, c, g);
          filters = filterVal.split(",");
          for (String filterKeyVals : filters) {
            // Pairs that do not split into exactly two parts, such as "a" or "a:b:c", are dropped
            // without any message.
            filterKeyVal = filterKeyVals.split(":");
            if (filterKeyVal.length == 2)
              otherParamMap.put(filterKeyVal[0], filterKeyVal[1]);
          }
          userOptionsSet = true;
          break;
        case 'c':
          genericRestConfig.setCommand(getAndCheckOptArg(cmdSet, c, g));
          cmdSet = true;
          break;
        case 'a':
          // The argument is URL-decoded and its first and last characters are removed, so "{ls
          // -l}" becomes "ls -l". An argument shorter than two characters throws to the outer
          // catch.
          String command = URLDecoder.decode(getAndCheckOptArg(cmdArgSet, c, g));
          command = command.substring(1, (command.length() - 1)); // removing
                                                                  // first and
                                                                  // last
                                                                  // characters
                                                                  // {, }
          genericRestConfig.setCommandArgument(command);
          cmdArgSet = true;
          break;
        case 'l':
          genericRestConfig.setHost(getAndCheckOptArg(gpcHostSet, c, g));
          // Host, port and protocol are also stored under placeholder keys so they can be
          // substituted into the -X prefix below.
          otherParamMap.put("${Host}", genericRestConfig.getHost());
          gpcHostSet = true;
          break;
        case 'm':
          String port = getAndCheckOptArg(gpcPortSet, c, g);
          otherParamMap.put("${Port}", port);
          genericRestConfig.setPort(Integer.parseInt(port));
          gpcPortSet = true;
          break;
        case 'n':
          genericRestConfig.setProtocol(getAndCheckOptArg(gpcProtocolSet, c, g));
          otherParamMap.put("${Protocol}", genericRestConfig.getProtocol());
          gpcProtocolSet = true;
          break;
        case 'T':
          genericRestConfig.setTier(getAndCheckOptArg(tierSet, c, g));
          tierSet = true;
          break;
        case 'w':// -w/--server server that is added by user using gui
          genericRestConfig.setServer(getAndCheckOptArg(serverSet, c, g));
          serverSet = true;
          break;
        case 'k':
          genericRestConfig.setClientId(getAndCheckOptArg(clientIdSet, c, g));
          clientIdSet = true;
          break;
        case 'z':
          genericRestConfig.setClientSecret(getAndCheckOptArg(clientSecretSet, c, g));
          clientSecretSet = true;
          break;
        case 's':
          statsType = getAndCheckOptArg(isStatsType, c, g);
          isStatsType = true;
          break;
        case 'v':
          historyURL = getAndCheckOptArg(isHistorySet, c, g);
          isHistorySet = true;
          break;
        default:
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          }
          break;
      }
    }

    // The "$" placeholders in the -X prefix are expanded only after all options are read, so -l,
    // -m and -n may appear before or after -X. For example, "${Host}>spark" with -l node1 becomes
    // "node1>spark". A placeholder with no value in the map is left unchanged.
    if (customTierServer != null && !customTierServer.equals("")) {
      String arrcustTierServer[] = customTierServer.split(">");
      if (arrcustTierServer.length > 0) {
        for (String var : arrcustTierServer) {
          if (!var.equals("")) {
            if (var.startsWith("$")) {
              String value = otherParamMap.get(var);
              if (value != null && !value.equals("")) {
                // String.replace swaps every occurrence of the token in the whole prefix, not only
                // in the current part.
                customTierServer = customTierServer.replace(var, value);
              }
            }
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseOption", "", "", "Custom tier server after update = " + customTierServer);
        }
      }
    }
    
    // A request target is required: -r, or -c, or both -l and -m.
    if(!urlSet)
    {
      if(!cmdSet && (!gpcHostSet || !gpcPortSet))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E127", "Mandatory option -r/--<url> or -C/--<cmd> is missing.", executor, cmonLog);
        usage("Either -r/--<url> or -c/--<cmd> or -l/--<host>, --m/--<port> is missing.");
      }
    }

    if (cmdArgSet && !cmdSet) {
      usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
    }

    // User and password must be given together; the proxy credentials below follow the same
    // pairing rule.
    if (userSet && !pwdSet || !userSet && pwdSet) {
      usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
    }

    if (proxyUrlSet) {
      if (proxyUserSet && !proxyPwdSet || !proxyUserSet && proxyPwdSet) {
        usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
      }
    } else if (proxyUserSet || proxyPwdSet) {
      usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
    }

    // Without -K, every other token option is rejected.
    if (!tokenModeSet) {
      if (tokenSourceSet || tokenTypeSet || tokenUrlSet || tokenReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferPeriodSet || isTokenBufferEnabled || tokenJsonSet || tokenExpJsonSet || tokenTimeFormatSet) {
        usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
      }
    } else {
      // Only modes 1 to 4 are accepted. Mode 4 also needs -A unless the token API is "azure".
      if (genericRestConfig.getTokenMode() <= 0 || genericRestConfig.getTokenMode() > 4) {
        usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
      }
      if (!tokenSourceSet) {//token argument
        if (genericRestConfig.getTokenMode() == 4 && !genericRestConfig.getTokenAPI().equalsIgnoreCase("azure"))
          usage("-A/--<tokenSource> is mandatory option for token mode = " + genericRestConfig.getTokenMode());
      }
      
      // Only modes other than 1 and 2 take URL-based token settings. For these modes, a buffer
      // period given together with -G is converted to milliseconds using the token time format and
      // stored on the token DTO.
      if (genericRestConfig.getTokenMode() != 1 && genericRestConfig.getTokenMode() != 2) {
        if (tokenBufferPeriodSet) {
          if (isTokenBufferEnabled == false)
            usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
          else
            getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(genericRestConfig.getTokenBufferPeriod(), genericRestConfig.getTokenTimeFormat()));
        }

        // Mode 3 requires -t, forbids -I, pairs -q with -Q, and needs exactly one of -E or -g. The
        // token argument from -A is then used as the request URL.
        if (genericRestConfig.getTokenMode() == 3) {
          if (tokenTypeSet)
            usage("-I/--<tokenType> not required in case of token mode = 3");
          if (!tokenJsonSet)
            usage("-t/--<tokenJsonTag> is mandatory option for token mode = " + genericRestConfig.getTokenMode());
          if (tokenUserSet && !tokenPwdSet || !tokenUserSet && tokenPwdSet) {
            usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
          }
          if (tokenExpJsonSet && tokenBufferPeriodSet || (!tokenExpJsonSet && !tokenBufferPeriodSet)) {
            usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = " + genericRestConfig.getTokenMode());
          }
          genericRestConfig.setRequestUrl(genericRestConfig.getTokenArgument());

        } else if (genericRestConfig.getTokenMode() == 4) {
          if (!tokenTypeSet)
            usage("-I/--<tokenType> is missing.");
          // Mode 4 supports only the gcp and cf token APIs, and gcp must not be given a buffer
          // period.
          if (genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") && tokenBufferPeriodSet) {
            usage("Token buffer period is not required when getting token from GCP api.");
          }
          if(genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") || genericRestConfig.getTokenAPI().equalsIgnoreCase("cf")){//handled gcp & cf api
          } else {
            usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
          }
        } else usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
      } else if (tokenTypeSet || tokenUrlSet || tokenReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferPeriodSet || isTokenBufferEnabled || tokenJsonSet || tokenExpJsonSet || tokenTimeFormatSet) {
        // For modes 1 and 2, -A is the only token option besides -K that is accepted.
        usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
      }
    }

    // Decryption runs only after all options are known, so -e may come before or after the proxy
    // and token passwords.
    if (isEncryptPwd) {
      if (proxyPwdSet)
        genericRestConfig.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));
      if (tokenPwdSet)
        genericRestConfig.setTokenPassword(cmonUtils.decryptText(genericRestConfig.getTokenPassword()));
    }
    return true;
    } catch (Exception e) {
      // Any exception thrown while parsing or validating lands here. The trace is printed,
      // reported through usage and logged, and returning false keeps the caller from starting
      // runOnce.
      e.printStackTrace();
      usage("Exception in parsing monitor paramters = " + e.getMessage());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters = ", e);
      return false;
    }
  }

  // java -jar <> <params>
public static void main(String[] args) {
    // Standalone run: metric lines are written to standard output through a DataOutputStream.
    cm_apache_spark_rest_monitor mediation_monitor = new cm_apache_spark_rest_monitor();

    mediation_monitor.isFromMain = true;
    mediation_monitor.outToClient = new DataOutputStream(System.out);

	// Sampling starts only when option parsing returns true.
	if (mediation_monitor.parseOption(args))// if option parsed successfully then run monitor.
	  mediation_monitor.runOnce();

}
}
