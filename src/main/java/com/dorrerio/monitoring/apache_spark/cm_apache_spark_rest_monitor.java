/*
 * Polls a Spark monitoring REST API at a fixed interval and writes one metric line per vector to
 * an output stream. parseOption fills a GenericRestConfiguration and several fields from
 * getopt-style arguments, and it must run before runOnce, because getRequestURL reads the base URL
 * from that configuration and the endpoint from statsType. In each pass runOnce lists the running
 * applications and, when a history URL is given, the applications completed within a time window.
 * It then takes a reader from ApacheSparkFactory by statsType, makes follow-up requests for each
 * application ID, and sends lines of the form "id:name|values". vecSeqIdMap and delVectorMap
 * outlive each sample, so vector ids stay stable and a vector is retired with a DELETE_VECTOR line
 * after it has been absent from enough samples in a row.
 */
package com.dorrerio.monitoring.apache_spark;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class cm_apache_spark_rest_monitor extends cm_http_monitor_ex implements Monitor
{
  /**
   * Tag passed to every log call and used as the program name given to Getopt.
   */
  private String className = "cm_apache_spark_rest_monitor";
  
  protected String monitorRequest;
  
  /**
   * Set by -s. It is compared case-insensitively with the four stats constants below. It picks the
   * reader returned by ApacheSparkFactory.getDataReader and, in getRequestURL, the per-application
   * endpoint that is requested.
   */
  protected String statsType;
  /**
   * Set by -v. This is the base URL of the server asked for completed applications. When it is
   * null, runOnce makes no history request and historyResultMap stays empty, so only running
   * applications are reported.
   */
  protected String historyURL;
  protected String URLTimeUnit = "ms";
  /**
   * Holds the -y value after URL-decoding it as UTF-8.
   */
  protected String monitorConfigRequest;
  
  /**
   * Stays null until parseOption assigns it from getGenericRestConfiguration(). getRequestURL
   * reads the base URL from it, so parseOption has to run before any request is built.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Maps each reported vector name to its id. A name stays here until it has been missing from
   * maxVecPersistCount samples in a row.
   */
  protected HashMap<String, Long> vecSeqIdMap = new HashMap<String, Long>();
  /**
   * Counts, for each name in vecSeqIdMap, how many samples in a row it has been missing. Its entry
   * is removed when the name shows up again or when the vector is deleted.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  /**
   * Next id to hand out, starting at 0. It is post-incremented whenever a new name enters
   * vecSeqIdMap, so ids are never reused: if names got 0 and 1 and then 1 was deleted, the next
   * new name gets 2.
   */
  protected long vecSeqID;
  
  /**
   * Set by -X. Once all options are read, each '>'-separated part that starts with '$' is replaced
   * by its otherParamMap value, when that value exists and is not empty.
   */
  protected String customTierServer;
  
  /**
   * Turned on by -O, which takes no argument.
   */
  protected boolean isOverallEnable = false;
  
  /**
   * Recognised statsType values. runOnce and getRequestURL compare them with equalsIgnoreCase, so
   * "Jobs" and "jobs" are handled alike.
   */
  protected String JOBS_STATS = "jobs";
  protected String STAGES_STATS = "stages";
  protected String STAGES_SUMMARY_STATS = "stagesSummary";
  protected String EXECUTOR_STATS = "executor";
  
  /**
   * Bounds, in epoch milliseconds, of the window used to ask for completed applications. Both are
   * -1 until runOnce sets minTime. Each history list request uses [minTime, now] and then moves
   * minTime to that end, so one window begins where the previous one ended.
   */
  long maxTime = -1;
  long minTime = -1;
  
  /**
   * Applied to destFormat at the start of runOnce, so the window bounds are formatted in GMT to
   * match the literal 'GMT' suffix in the pattern.
   */
  private TimeZone destTz = TimeZone.getTimeZone("GMT");
  /**
   * Static, so all instances share it. SimpleDateFormat keeps mutable state, which is why every
   * use in this class is wrapped in synchronized (destFormat).
   */
  public static SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'");
  
  /**
   * Stays null when the no-argument constructor is used. In that case runOnce keeps looping only
   * because isFromMain is true.
   */
  private MonParameters monParam = null;
  
  /**
   * Holds the name:value pairs from -S, plus "${Host}", "${Port}" and "${Protocol}" added by -l,
   * -m and -n. It supplies the values substituted into customTierServer.
   */
  protected HashMap<String, String> otherParamMap = new HashMap<String, String>();
  
  /**
   * Used by main. It passes null parameters to configureLogsAndParam and leaves monParam null, so
   * SAMPLE_BEGIN/SAMPLE_END are never written and the loop depends on isFromMain.
   */
  public cm_apache_spark_rest_monitor()
  {
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * Used when a Server hosts the monitor. startMonitor then takes both the argument string and the
   * output stream from that server.
   */
  public cm_apache_spark_rest_monitor(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }
  
 
  /**
   * Used when a MonitorExecutor runs the monitor. startMonitor reads the argument string from the
   * executor, and this path does not assign outToClient.
   */
  public cm_apache_spark_rest_monitor(MonitorExecutor executor)
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Entry point when the monitor is hosted rather than run from main. It clears isFromMain so the
   * loop is governed by monParam's interrupt flag, and it takes cmdArgs from the server when one
   * exists, otherwise from the executor. It splits them into an array and parses them. On success
   * it calls runOnce, which blocks for the life of the monitor. On failure it logs, prints usage
   * and closes the monitor. Exceptions are only logged.
   */
  @Override
  public void startMonitor()
  {
    try
    {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      String args = null;
      isFromMain = false;

      // The server takes priority: it supplies the output stream as well as the arguments, so data
      // goes to the server's client connection.
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = "+server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      // runOnce does not return until the loop ends through an interrupt, an exception or
      // closeMonitor.
      if (this.parseOption(cmonUtils.convertStringTOStringArray(args)) == true)
        runOnce();
      else
      {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - "+ args);
        closeMonitor();
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  /**
   * Logs the given reason and then the option summary, both as Critical events, and closes the
   * monitor. Every validation failure in parseOption reaches this method.
   */
  @Override
  public void usage(String string)
  {
    logEvent("Critical", string);

    logEvent("Critical"
              , "Usage - java " + className + " "
              + "-r/--<url>, "
              + "-U/--<user>, "
              + "-P/--<pwd> "
              + "-H/--<urlHeader>, "
              + "-B/--<reqBody>, "
              + "-W/--<proxyUrl>, "
              + "-u/--<proxyUser>, "
              + "-p/--<proxyPwd>, "
              + "-o/--<readTimeout>, "
              + "-K/--<tokenMode>, "
              + "-I/--<tokenType>, "
              + "-A/--<tokenSource>, "
              + "-h/--<tokenUrlHeader>, "
              + "-b/--<tokenReqBody>, "
              + "-q/--<tokenUser>, "
              + "-Q/--<tokenPwd>, "
              + "-J/--<tokenReqType>, "
              + "-g/--<tokenBufferTime>, "
              + "-G/--<isTokenBuffer>, "
              + "-t/--<tokenJsonTag>, "
              + "-E/--<tokenExpJsonTag>, "
              + "-M/--<tokenTimeFormat>, "
              + "-d/--<delayTime>, "
              + "-N/--<urlTimeFormat>, "
              + "-C/--<vecPersistCount>, "
              + "-y/--<monConfig>, "
              + "-i/--<interval>, "  
              + "-O/--<isVecOverall>, "  
              + "-X/--<vecPrefix>, "
              + "-R/--<maxRetryCount>, "
              + "-e/--<isEncryptPwd>, "
              + "-D/--<isDebug>, "
              + "-S/--<apiFilter>, "
              + "-c/--<cmd>, "
              + "-a/--<cmdArg>, "
              + "-l/--<host>, "
              + "-m/--<port>, "
              + "-n/--<protocol>, "
              + "-v/--<historyURL>"
              );
    closeMonitor();
  }

  /**
   * Main sampling loop. Each pass lists running applications, optionally lists applications
   * completed in the current window, and branches on the reader type to make per-application
   * requests. It writes one line per vector, ages the vectors that did not appear, and sleeps for
   * whatever remains of the interval. Any exception ends the loop and closes the monitor.
   */
  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce","","","method called.");

    String response = null;
    try
    {
      // Sets the time zone under the same lock that getRequestURL uses, because destFormat is a
      // static object shared by all instances.
      synchronized (destFormat) {
        destFormat.setTimeZone(destTz);
      }
      // The first completed-application window reaches one interval back from start-up. Example:
      // with interval 60000, the first history request covers the last minute before the loop
      // started, up to the time of that request.
      minTime = System.currentTimeMillis() - interval;
      // Keeps running while the host has not interrupted monParam. When started from main,
      // monParam is null and isFromMain alone keeps the loop going.
      while((monParam != null && !monParam.isInterrupted()) || isFromMain )
      {
        // Checked before any request, so when the test is over the monitor closes with status 0
        // instead of sampling again.
        if(isTestOver())
        {
          cmonLog.debugLogAlways(className, "runOnce","","","Test is over = "+strTestRun+", Partiton Id = "+partitionID);
          closeMonitor((byte)0);
        }
        
        // Marks the start of the sample so the time spent can be subtracted from the sleep at the
        // end.
        long startTime = System.currentTimeMillis(); //for tracking sample time
        
        // Builds base URL + "/api/v1/applications?status=running".
        String requestURL = getRequestURL(true, null, null, null, false);
        
        response = sendRequestToServer(requestURL, null);
        if(response == null)
        {
          cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+requestURL);
          closeMonitor();
        }
        
        // The factory picks the concrete reader from statsType. It is cast to AbstarctDataReader
        // to call parseAppData, and the instanceof chain below then decides how the sample is
        // processed.
        AbstarctDataReader appReader = (AbstarctDataReader) ApacheSparkFactory.getDataReader(statsType, cmonLog);
        HashMap<String, SparkApplicationModel> resultMap = new HashMap<String, SparkApplicationModel>();
        // Fills resultMap with application models under keys the reader chooses. The process
        // branch matches running and completed entries by these same keys.
        appReader.parseAppData(response, resultMap);
        
        // With no running applications the pass sleeps for a full interval and starts over. No
        // history request is made, and no vector aging or sample markers happen. Because minTime
        // only moves when a history request is built, the next history window grows to cover the
        // skipped time.
        if(resultMap.isEmpty())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Currently no apps available(for URL = "+requestURL+"), monitor wil againg check in next interval =  "+interval+" ms.");
          Thread.sleep(interval);
          continue;
        }
        
        // Created on every pass, so it is empty whenever no history URL is configured.
        HashMap<String, SparkApplicationModel> historyResultMap = new HashMap<String, SparkApplicationModel>();
        
        if(historyURL != null)
        {
          // This local variable hides the field. It holds the full completed-applications URL for
          // the current window, and building it moves minTime forward.
          String historyURL = getRequestURL(false, null, null, null, false);
          
          String historyResponse = sendRequestToServer(historyURL, null);
          if(historyResponse == null)
          {
            cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+historyURL);
            closeMonitor();
          }
          
          // The same reader parses both lists, so running and completed applications go into
          // models of the same kind.
          appReader.parseAppData(historyResponse, historyResultMap);
          // An empty history list is only logged; the running applications are still reported.
          if(historyResultMap.isEmpty())
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Currently no apps available(for URL = "+historyURL+"), monitor wil againg check in next interval =  "+interval+" ms.");
          }
        }
        
        // Names reported in this sample. The aging step compares vecSeqIdMap against it.
        HashSet<String> vectorSet = new HashSet<String>();

        // The begin/end markers are written only when the host asks for more than one sample. They
        // are never written when monParam is null.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");
        
        // Writes one line per application: running values followed by completed values, with
        // printNaN filling whichever half is missing. Example: an application in both maps gives
        // "id:name|<running> <completed>", and one that is only running gives "id:name|<running>
        // <NaN>".
        if(appReader instanceof SparkApplicationProcessDataReader)
        {
          for(Map.Entry<String, SparkApplicationModel> entry : resultMap.entrySet())
          {
            String appID = entry.getKey();
            SparkApplicationModel  applicationObj = entry.getValue();
            
            // An id is assigned the first time a name is seen and is kept in later samples until
            // the vector is deleted.
            if(vecSeqIdMap.get(applicationObj.getApplicationName()) == null)
              vecSeqIdMap.put(applicationObj.getApplicationName(), vecSeqID++);
            
            if(historyResultMap.get(appID) != null)
            {
              sendData(vecSeqIdMap.get(applicationObj.getApplicationName())+":"+applicationObj.getApplicationName()+"|"+applicationObj.printResult()+" "+historyResultMap.get(appID).printResult()+"\n");
              // Removing the matched entry means the next loop writes only the applications that
              // are completed and not running, so no application gets two lines.
              historyResultMap.remove(appID);
            }
            else
            {
              sendData(vecSeqIdMap.get(applicationObj.getApplicationName())+":"+applicationObj.getApplicationName()+"|"+applicationObj.printResult()+" "+applicationObj.printNaN()+"\n");
            }
            vectorSet.add(applicationObj.getApplicationName());
          }
          
          // Completed-only applications put printNaN first, which keeps the running half in the
          // first position of the line just as in the loop above.
          for(Map.Entry<String, SparkApplicationModel> entry : historyResultMap.entrySet())
          {
            SparkApplicationModel  applicationObj = entry.getValue();
            
            if(vecSeqIdMap.get(applicationObj.getApplicationName()) == null)
              vecSeqIdMap.put(applicationObj.getApplicationName(), vecSeqID++);
            
            sendData(vecSeqIdMap.get(applicationObj.getApplicationName())+":"+applicationObj.getApplicationName()+"|"+applicationObj.printNaN()+" "+applicationObj.printResult()+"\n");
            vectorSet.add(applicationObj.getApplicationName());
          }
        }
        
        else if(appReader instanceof SparkAppJobsProcessDataReader)
        {
          //Collect jobs stats based on application
          HashMap<String, SparkApplicationJobModel> jobsMap = new HashMap<String, SparkApplicationJobModel>();
          // Jobs branch. For every application ID of every model, it requests the ID's jobs list,
          // from the running base for resultMap and from the history base for historyResultMap.
          // parseJobJson merges each response into jobsMap. A request that returns null is logged
          // and skipped, so one failing application does not stop the others.
          SparkAppJobsProcessDataReader jobReader = (SparkAppJobsProcessDataReader) appReader;
          
          for(String appName : resultMap.keySet())
          {
            SparkApplicationModel applicationObj = resultMap.get(appName);
            
            // A model can carry several application IDs in getAppIdList, and each one is fetched
            // with its own request.
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              String appRequestURL = getRequestURL(true, applicationObj.getAppIdList().get(appId), null, null, false);
              String response1 = sendRequestToServer(appRequestURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+appRequestURL);
              else
                jobReader.parseJobJson(response1, appName, applicationObj.getAppIdList().get(appId), jobsMap);
            }
          }
          
          // Completed applications use getRequestURL(false, ...), which begins with historyURL
          // instead of the configured base URL.
          for(String appName : historyResultMap.keySet())
          {
            SparkApplicationModel applicationObj = historyResultMap.get(appName);
            
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              String appRequestURL = getRequestURL(false, applicationObj.getAppIdList().get(appId), null, null, false);
              String response1 = sendRequestToServer(appRequestURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+appRequestURL);
              else
                jobReader.parseJobJson(response1, appName, applicationObj.getAppIdList().get(appId), jobsMap);
            }
          }
          
          // One line per job vector, where the vector name comes from the job model and not from
          // the map key.
          for (Map.Entry<String, SparkApplicationJobModel> entry : jobsMap.entrySet())
          {
            SparkApplicationJobModel jobObj = entry.getValue();
            
            if(vecSeqIdMap.get(jobObj.getVector()) == null)
              vecSeqIdMap.put(jobObj.getVector(), vecSeqID++);
            
            sendData(vecSeqIdMap.get(jobObj.getVector())+":"+jobObj.getVector()+"|"+jobObj.printResult()+"\n");
            vectorSet.add(jobObj.getVector());
          }
        }
        
        else if(appReader instanceof SparkAppExecutorProcessDataReader)
        {
          //Collect executor stats based on application
          HashMap<String, SparkApplicationExecutorModel> executorMap = new HashMap<String, SparkApplicationExecutorModel>();
          // Executor branch. It fetches "/executors" for each application ID on both servers,
          // collects the results in executorMap keyed by vector name, and writes one line per
          // entry.
          SparkAppExecutorProcessDataReader executorReader = (SparkAppExecutorProcessDataReader) appReader;
          
          for(String appName : resultMap.keySet())
          {
            SparkApplicationModel applicationObj = resultMap.get(appName);
            
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              String appRequestURL = getRequestURL(true, applicationObj.getAppIdList().get(appId), null, null, false);
              String response1 = sendRequestToServer(appRequestURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+appRequestURL);
              else
                executorReader.parseExecutorJson(response1, appName, applicationObj.getAppIdList().get(appId), executorMap);
            }
          }
          
          // Completed applications again use the history base URL, and a null response is only
          // logged.
          for(String appName : historyResultMap.keySet())
          {
            SparkApplicationModel applicationObj = historyResultMap.get(appName);
            
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              String appRequestURL = getRequestURL(false, applicationObj.getAppIdList().get(appId), null, null, false);
              String response1 = sendRequestToServer(appRequestURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+appRequestURL);
              else
                executorReader.parseExecutorJson(response1, appName, applicationObj.getAppIdList().get(appId), executorMap);
            }
          }
          
          // Here the map key is the vector name, so it is used both for the id lookup and as the
          // reported name.
          for (Map.Entry<String, SparkApplicationExecutorModel> entry : executorMap.entrySet())
          {
            String vector = entry.getKey();
            SparkApplicationExecutorModel execuObj = entry.getValue();
            
            if(vecSeqIdMap.get(vector) == null)
              vecSeqIdMap.put(vector, vecSeqID++);
            
            sendData(vecSeqIdMap.get(vector)+":"+vector+"|"+execuObj.printResult()+"\n");
            vectorSet.add(vector);
          }
        }
        
        else if(appReader instanceof SparkAppStagesProcessDataReader)
        {
          //for stagesSummary stats
          boolean stageSummaryFlag = false;
          // For stagesSummary the first step still needs the stage list, and passing this flag
          // makes getRequestURL return "/stages" instead of the taskSummary URL.
          if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS))
            stageSummaryFlag = true;
          
          //Collect stages stats based on application
          HashMap<String, SparkApplicationStageModel> stagesMap = new HashMap<String, SparkApplicationStageModel>();
          SparkAppStagesProcessDataReader stageReader = (SparkAppStagesProcessDataReader) appReader;
          
          for(String appName : resultMap.keySet())
          {
            SparkApplicationModel applicationObj = resultMap.get(appName);
            
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              // Both stage types first fetch each running application's stages. The true argument
              // to parseStagesJson marks these as coming from the running server.
              String appRequestURL = getRequestURL(true, applicationObj.getAppIdList().get(appId), null, null, stageSummaryFlag);
              String response1 = sendRequestToServer(appRequestURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+appRequestURL);
              else
                stageReader.parseStagesJson(response1, appName, applicationObj.getAppIdList().get(appId), true, stagesMap);
            }
          }
          
          for(String appName : historyResultMap.keySet())
          {
            SparkApplicationModel applicationObj = historyResultMap.get(appName);
            
            for(int appId=0; appId < applicationObj.getAppIdList().size(); appId++)
            {
              // Hides the field as well. For completed applications false is passed to
              // parseStagesJson, and the summary step later reads getAppIDIsRunning per
              // application ID to choose its base URL.
              String historyURL = getRequestURL(false, applicationObj.getAppIdList().get(appId), null, null, stageSummaryFlag);
              String response1 = sendRequestToServer(historyURL, null);
              
              if(response1 == null)
                cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+historyURL);
              else
                stageReader.parseStagesJson(response1, appName, applicationObj.getAppIdList().get(appId), false, stagesMap);
            }
          }
          
          //for stages stats
          if(statsType.equalsIgnoreCase(STAGES_STATS))
          {
            // Plain stages: one line per stage vector, taken directly from the list responses.
            for (Map.Entry<String, SparkApplicationStageModel> entry : stagesMap.entrySet())
            {
              String vector = entry.getKey();
              SparkApplicationStageModel stageObj = entry.getValue();
              
              if(vecSeqIdMap.get(vector) == null)
                vecSeqIdMap.put(vector, vecSeqID++);
              
              sendData(vecSeqIdMap.get(vector)+":"+vector+"|"+stageObj.printResult()+"\n");
              vectorSet.add(vector);
            }
          }
          //for stagesSummary stats
          else if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS))
          {
            // Summary pass: for each stage vector, each application ID and each entry of the inner
            // attempt map, it requests taskSummary and merges the result into stageSummaryMap by
            // vector.
            HashMap<String, SparkApplicationStageSummaryModel> stageSummaryMap = new HashMap<String, SparkApplicationStageSummaryModel>();
            
            for(String vectorName : stagesMap.keySet())
            {
              SparkApplicationStageModel stageObj = stagesMap.get(vectorName);
              
              for(String appId : stageObj.getAppIDstageAttemptId().keySet())
              {
                for(String attemptId : stageObj.getAppIDstageAttemptId().get(appId).keySet())
                {
                  // The inner map's key goes into the stageID parameter and its value, converted
                  // to text, into attemptId. The URL is therefore
                  // ".../stages/<key>/<value>/taskSummary". The flag is false here so that
                  // getRequestURL reaches the taskSummary branch.
                  String summaryRequestURL = getRequestURL(stageObj.getAppIDIsRunning().get(appId), appId, attemptId, stageObj.getAppIDstageAttemptId().get(appId).get(attemptId)+"", false);
                  String response1 = sendRequestToServer(summaryRequestURL, null);
                  
                  if(response1 == null)
                  {
                    cmonLog.errorLog(className, "runOnce","","","No response found from App URL = "+summaryRequestURL);
                  }
                  else
                  {
                    // The application and stage names come from the stage model, so summaries from
                    // several IDs of the same stage can combine under one vector.
                    stageReader.parseStagesSummaryJson(response1, stageObj.getAppName(), stageObj.getStageName(), appId, stageSummaryMap);
                  }
                }
              }
            }
            
            // Writes one line per summary vector. Stage vectors that have no successful summary
            // response get no line in this sample and start aging.
            for (Map.Entry<String, SparkApplicationStageSummaryModel> entry : stageSummaryMap.entrySet())
            {
              String vector = entry.getKey();
              SparkApplicationStageSummaryModel stageSumObj = entry.getValue();
              
              if(vecSeqIdMap.get(vector) == null)
                vecSeqIdMap.put(vector, vecSeqID++);
              
              sendData(vecSeqIdMap.get(vector)+":"+vector+"|"+stageSumObj.printResult()+"\n");
              vectorSet.add(vector);
            }
          }
        }
        
        // Vectors missing from this sample are aged. Each miss adds 1 to the vector's count, and
        // at maxVecPersistCount misses the vector is dropped from vecSeqIdMap and listed in one
        // DELETE_VECTOR line. A sample in which the vector reappears clears its count.
        StringBuilder deleteVector = new StringBuilder();
        // A raw iterator is used so that it.remove() can drop entries while vecSeqIdMap is being
        // walked. Calling remove on the map itself inside this loop would throw
        // ConcurrentModificationException.
        Iterator it = vecSeqIdMap.entrySet().iterator();

        while (it.hasNext())
        {
          Map.Entry pair = (Map.Entry) it.next();
          String vectorName = (String) pair.getKey();

          // Example with maxVecPersistCount 3: a vector missing from three samples in a row has
          // counts 1, 2, 3 and is deleted on the third. If it comes back on the second sample, its
          // count is cleared and a later absence starts again from 1.
          if (!vectorSet.contains(vectorName))
          {
            if (delVectorMap.get(vectorName) == null)
            {
              delVectorMap.put(vectorName, 1);  //occurens count
            }
            else
            {
              delVectorMap.put(vectorName, delVectorMap.get(vectorName) + 1);
            }
            
            // With maxVecPersistCount 1 or less, a vector is deleted on its first absent sample.
            if (delVectorMap.get(vectorName) >= maxVecPersistCount)
            {
              // Each deleted vector adds "id:name " with a trailing space, so two deletions give
              // "DELETE_VECTOR|4:a 7:b ".
              deleteVector.append(vecSeqIdMap.get(vectorName)).append(":").append(vectorName).append(" ");
              // The name leaves both maps, so if it reappears later it gets a fresh id from
              // vecSeqID.
              it.remove();
              delVectorMap.remove(vectorName);
            }
          }
          else
          {
            delVectorMap.remove(vectorName);
          }
        }
        
        // A DELETE_VECTOR line is sent only in samples where at least one vector reached the
        // limit.
        if (deleteVector.length() > 0)
        {
          String deleteMsg = "DELETE_VECTOR|"+deleteVector.toString();
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message to NS/NDE = "+deleteMsg);
          sendData(deleteMsg+"\n");
        }
        
        // Closes the SAMPLE_BEGIN block opened above, under the same condition.
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
        
        long endTime = System.currentTimeMillis(); //for tracking sample time
        long timeConsumed = endTime - startTime;
        
        // Example: interval 60000 and a sample taking 2500 ms give a sleep of 57500. A sample
        // taking 61000 ms gives -1000, so there is no sleep and the next sample starts at once.
        long sleepInterval = interval;

        if (timeConsumed > 0)
          sleepInterval = interval - timeConsumed;
        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeConsumed + ", sleep interval = " + sleepInterval);

        if (sleepInterval > 0) //if time spend is more than interval, then no need to sleep
        {
          Thread.sleep(sleepInterval);
        }
      }
    }
    catch(Exception e)
    {
      // Any exception, including an interrupt during sleep or a parsing failure, ends the loop and
      // closes the monitor. There is no retry at this level.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    }
  }
  
  /**
   * Builds a request URL. The base is genericRestConfig's base URL for the running server and
   * historyURL otherwise. With no application ID it returns the running list, or the completed
   * list for the window [minTime, now], and then moves minTime forward. With an ID it appends the
   * endpoint chosen by statsType: "/jobs", "/stages" (also whenever stageSummaryFlag is set),
   * ".../stages/<stageID>/<attemptId>/taskSummary" or "/executors". If statsType matches none of
   * these, the bare base URL is returned.
   */
  private String getRequestURL(boolean isCurrentURL, String applicationID, String stageID, String attemptId, boolean stageSummaryFlag)
  {
    String requestURL = genericRestConfig.getBaseURL();
    if(!isCurrentURL)
    {
      requestURL = historyURL;
    }
    
    if(applicationID == null)
    {
      if(isCurrentURL)
      {
        requestURL += "/api/v1/applications?status=running";
      }
      else
      {
        // Building a completed-list URL has a side effect, so runOnce must call it once per
        // sample. A second call would create a new, nearly empty window.
        maxTime = System.currentTimeMillis();
        Date date = new Date(minTime);
        Date mDate = new Date(maxTime);
        String min, max;
        // Formatting happens under the shared lock because destFormat is static and shared between
        // instances.
        synchronized (destFormat) {
          min = "minEndDate="+destFormat.format(date);
          max = "maxEndDate="+destFormat.format(mDate);
        }
        requestURL += "/api/v1/applications?status=completed&"+min+"&"+max;
        // The next window starts exactly where this one ended, so with steady sampling no end time
        // is missed.
        minTime = maxTime;
      }
    }
    else
    {
      // The order of checks matters: "/stages" is checked before taskSummary, so stageSummaryFlag
      // yields the stage list even when statsType is stagesSummary.
      if(statsType.equalsIgnoreCase(JOBS_STATS))
      {
        requestURL += "/api/v1/applications/"+applicationID+"/jobs";
      }
      else if(statsType.equalsIgnoreCase(STAGES_STATS) || stageSummaryFlag)
      {
        requestURL += "/api/v1/applications/"+applicationID+"/stages";
      }
      else if(statsType.equalsIgnoreCase(STAGES_SUMMARY_STATS))
      {
        requestURL += "/api/v1/applications/"+applicationID+"/stages/"+stageID+"/"+attemptId+"/taskSummary";
      }
      else if(statsType.equalsIgnoreCase(EXECUTOR_STATS))
      {
        requestURL += "/api/v1/applications/"+applicationID+"/executors";
      }
    }
    cmonLog.debugLog(className, "getRequestURL","","","URL = "+requestURL+" for state type ="+statsType);
    return requestURL;
    
  }

  /**
   * Reads the arguments with Getopt. Each option sets a configuration field and a local flag that
   * records it was seen, and that flag is passed to getAndCheckOptArg. After the loop it resolves
   * -X placeholders, checks option combinations (each failure is reported through
   * Utils.logErrorMsg and usage), and decrypts the proxy and token passwords when -e is given. It
   * returns false when an exception escapes the loop or the -d value is invalid.
   */
  @Override
  public boolean parseOption(String[] args)
  {
   // Fetched before the loop so that every option case can write into the same configuration
   // object.
   genericRestConfig = getGenericRestConfiguration();
    
   try
   {
     boolean urlSet = false;
     
     boolean userSet = false;
     boolean pwdSet = false;
     boolean urlHeaderSet = false;
     boolean pageBodySet = false;
     
     boolean proxyUrlSet = false;
     boolean proxyUserSet = false;
     boolean proxyPwdSet = false;
     boolean timeoutSet = false;
     
     boolean tokenModeSet = false;
     boolean tokenArgSet = false;
     boolean tokenApiSet = false;
     boolean tokenUrlHeaderSet = false;
     boolean tokenBodySet = false;
     boolean tokenUserSet = false;
     boolean tokenPwdSet = false;
     boolean tokenReqTypeSet = false;
     boolean tokenBufferSet = false;
     // Options that take no argument use int flags, where 0 means not given and 1 means given.
     int tokenBufferFlag = 0;    //0 default , 1 for true
     boolean tokenJsonTagSet = false;
     boolean tokenExpJsonTagSet = false;
     boolean tokenTimeFormatSet = false;
     
     boolean delayTimeSet = false;
     boolean urlTimeSet = false;
     boolean vecPersistCountSet = false;
     boolean standAloneApisSet = false;
     boolean intervalSet = false;
     int debugSet = 0;
     boolean customTierSet = false;
     boolean maxRetryCountSet = false;
     int encryptPwdSet = 0;
     int isVecOverallSet = 0;
     boolean apiFilterSet = false;
     boolean commandSet = false;
     boolean commandArgSet = false;
     boolean hostSet = false;
     boolean portSet = false;
     boolean protocolSet = false;
     boolean clientIdSet = false;
     boolean clientSecretSet = false;
     boolean tierSet = false;
     boolean serverSet = false;
     boolean isStats = false;
     boolean historyURLSet = false;
     
     // Each long name maps to the same short letter, so "--url x" and "-r x" reach the same case.
     LongOpt[] longOpts =
     {
       
       new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r'),
       new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U'),
       new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
       new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H'),
       new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'B'),
       new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W'),
       new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u'),
       new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
       new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o'),
       new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K'),
       new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A'),
       new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I'),
       new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h'),
       new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'b'),
       new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'q'),
       new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'Q'),
       new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'J'),
       new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'g'),
       new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'G'),
       new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 't'),
       new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'E'),
       new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M'),
       new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd'),
       new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N'),
       new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C'),
       new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y'),
       new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
       new LongOpt("isVecOverall", LongOpt.NO_ARGUMENT, null, 'O'),
       new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X'),
       new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R'),
       new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e'),
       new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'),
       new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S'),
       new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c'),
       new LongOpt("cmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'a'),
       new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'l'),
       new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'm'),
       new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'n'),
       new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'k'),
       new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'z'),
       new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
       new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'w'),
       new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's'),
       new LongOpt("historyURL", LongOpt.REQUIRED_ARGUMENT, null, 'v')
     };

     // In this option string, letters followed by ':' take an argument. G, O, e and D at the end
     // take none, matching their NO_ARGUMENT long options.
     Getopt g = new Getopt(className, args, "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:s:v:GOeD", longOpts);
     // With error printing off, Getopt reports an unknown option or a missing argument as '?',
     // which the switch logs and ignores.
     g.setOpterr(false); // We'll do our own error handling
     int c;
     while ((c = g.getopt()) != -1)
     {
       switch (c)
       {
         case 'r':
           genericRestConfig.setBaseURL(getAndCheckOptArg(urlSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting base URL = "+genericRestConfig.getBaseURL());
           urlSet = true;
           break;
           
         case 'U':
           genericRestConfig.setUserName(getAndCheckOptArg(userSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL user name = "+genericRestConfig.getUserName());
           userSet = true;
           break;
           
         case 'P':
           genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Request URL password set successfully.");
           pwdSet = true;
           break;
           
         case 'H':
           // The header list is split on every comma, so one header value that contains a comma
           // becomes two entries.
           genericRestConfig.setURLHeadersList(Arrays.asList(getAndCheckOptArg(urlHeaderSet, c, g).split(",")));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL headers. Request URL headers = "+genericRestConfig.getURLHeadersList());
           urlHeaderSet = true;
           break;
           
         case 'B':
           genericRestConfig.setURLRequestBody(getAndCheckOptArg(pageBodySet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL body. Request URL body = "+genericRestConfig.getURLRequestBody());
           pageBodySet = true;
           break;
           
         case 'W':
           // The value is split on ':', with parts[0] used as the proxy host and parts[1] parsed
           // as the port. Any further parts are ignored.
           String proxyUrl = getAndCheckOptArg(proxyUrlSet, c, g);     //the format is = <ip>:<port>
           String[] parts = proxyUrl.split(":");
           if(parts.length < 2)
           {
             usage("Invalid Proxy URL: "+proxyUrl +".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
           }
           genericRestConfig.setProxyHost(parts[0]);
           try
           {
             genericRestConfig.setProxyPort(Integer.parseInt(parts[1]));
           }
           catch(NumberFormatException e)
           {
             usage("Invalid Poxy Port: "+ parts[1] +"\r\nPort should be numeric and value should be less then 65535.");
           }
           proxyUrlSet = true;
           break;
           
         case 'u':
           genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Username = "+genericRestConfig.getProxyUser());
           proxyUserSet = true;
           break;
           
         case 'p':
           genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
           proxyPwdSet = true;
           break;
           
         case 'o':
           try
           {
             // A timeout that is not a number is logged and the earlier urlTimeout is kept, and
             // timeoutSet stays false. Parsing continues.
             urlTimeout = Integer.parseInt(getAndCheckOptArg(timeoutSet, c, g));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL response Timeout = "+urlTimeout);
             timeoutSet = true;
           }
           catch(Exception e)
           {
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = "+urlTimeout);
           }
           break;
           
         case 'K':
           // The token mode is parsed as a short with no local catch, so a value that is not a
           // number reaches the outer catch and the method returns false.
           genericRestConfig.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet, c, g)));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Token Mode is set to "+genericRestConfig.getTokenMode());
           tokenModeSet = true;
           break;
           
         case 'A':
           genericRestConfig.setTokenArgument(getAndCheckOptArg(tokenArgSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Token argument passed = "+genericRestConfig.getTokenArgument());
           tokenArgSet = true;
           break;
           
         case 'I':
           genericRestConfig.setTokenAPI(getAndCheckOptArg(tokenApiSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Token API is set to "+genericRestConfig.getTokenAPI());
           tokenApiSet = true;
           break;
           
         case 'h':
           genericRestConfig.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(tokenUrlHeaderSet, c, g).split(",")));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url headers = "+genericRestConfig.getTokenRequestHeaders());
           tokenUrlHeaderSet = true;
           break;
           
         case 'b':
           genericRestConfig.setTokenRequestBody(getAndCheckOptArg(tokenBodySet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request body = "+genericRestConfig.getTokenRequestBody());
           tokenBodySet = true;
           break;
           
         case 'q':
           genericRestConfig.setTokenUserName(getAndCheckOptArg(tokenUserSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token URL user name = "+genericRestConfig.getTokenUserName());
           tokenUserSet = true;
           break;
           
         case 'Q':
           genericRestConfig.setTokenPassword(getAndCheckOptArg(tokenPwdSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Token URL password set successfully.");
           tokenPwdSet = true;
           break;
           
         case 'J':
           genericRestConfig.setTokenRequestType(getAndCheckOptArg(tokenReqTypeSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request type = "+genericRestConfig.getTokenRequestType());
           tokenReqTypeSet = true;
           break;
           
         case 'g':
           genericRestConfig.setTokenBufferPeriod(getAndCheckOptArg(tokenBufferSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expired period = "+genericRestConfig.getTokenBufferPeriod());
           tokenBufferSet = true;
           break;
           
         case 'G':
           genericRestConfig.setEnableBufferPeriod(true);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Is buffer Period enable = "+genericRestConfig.isEnableBufferPeriod());
           tokenBufferFlag = 1;
           break;
           
         case 't':
           genericRestConfig.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonTagSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url json path = "+genericRestConfig.getTokenURLJsonPath());
           tokenJsonTagSet = true;
           break;
           
         case 'E':
           genericRestConfig.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonTagSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tokenExpireJsonPath = "+genericRestConfig.getTokenExpireJsonPath());
           tokenExpJsonTagSet = true;
           break;
           
         case 'M':
           genericRestConfig.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expire time format = "+genericRestConfig.getTokenTimeFormat());
           tokenTimeFormatSet = true;
           break;
           
         case 'd':
           try
           {
             // Unlike the timeout and interval options, a bad delay value makes parseOption return
             // false straight away.
             genericRestConfig.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimeSet, c, g)));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = "+genericRestConfig.getDelayInterval());
             delayTimeSet = true;
           }
           catch(Exception e)
           {
             cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = "+e);
             return false;
           }
           break;
           
         case 'N':
           URLTimeUnit = getAndCheckOptArg(urlTimeSet, c, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = "+URLTimeUnit);
           urlTimeSet = true;
           break;
           
         case 'C':
           // Sets the number of absent samples after which runOnce deletes a vector. A value that
           // is not a number goes to the outer catch.
           maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Delete vector occurence count = "+maxVecPersistCount);
           vecPersistCountSet = true;
           break;
           
         case 'y':
           // The -y value arrives URL-encoded and is decoded as UTF-8 before it is stored.
           monitorConfigRequest =  URLDecoder.decode(getAndCheckOptArg(standAloneApisSet, c, g), "UTF-8");
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
           standAloneApisSet = true;
           break;
           
         case 'i':
           try
           {
             // When ValidateInterval throws, the default interval is kept and only logged, so the
             // monitor still runs.
             interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, c, g));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = "+interval);
             intervalSet = true;
           }
           catch(Exception e)
           {
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = "+interval);
           }
           break;
           
         case 'O':
           isOverallEnable = true;
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting overall data enabled.");
           isVecOverallSet = 1;
           break;
         case 'X':
           customTierServer = getAndCheckOptArg(customTierSet, c, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server = "+customTierServer);
           customTierSet = true;
           break;
           
         case 'S':
           String otherParam = getAndCheckOptArg(apiFilterSet, c, g);
           // The expected format is "key:value,key:value". Pairs that do not split into exactly
           // two parts are ignored, so "a:1,b,c:2:3" keeps only a→1.
           String[] mapParts = otherParam.split(",");
           for(String str : mapParts)
           {
             String[] mapSubParts = str.split(":");
             if(mapSubParts.length == 2)
               otherParamMap.put(mapSubParts[0], mapSubParts[1]);
           }
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Other Parameter map = "+otherParamMap);
           apiFilterSet = true;
           break;
           
        
         case 'R':
           try
           {
             // A count that is not a number leaves the default maxRetryConnection in place and is
             // only logged.
             maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, c, g));
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = "+maxRetryConnection);
             maxRetryCountSet = true;
           }
           catch(Exception e)
           {
             cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = "+maxRetryConnection);
           }
           break;
           
         case 'e':
           // This only marks the main password as encrypted in the configuration. The decryption
           // after the loop covers only the proxy and token passwords.
           genericRestConfig.setEncryptedPassword(true);
           encryptPwdSet = 1;
           break;
           
         case 'c':
           genericRestConfig.setCommand(getAndCheckOptArg(commandSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Command = "+genericRestConfig.getCommand());
           commandSet = true;
           break;
           
         case 'a':
           // Decoded with the one-argument URLDecoder.decode, which uses the platform default
           // charset. The first and last characters are then removed, so "'a b'" becomes "a b". A
           // decoded value shorter than two characters throws, and the outer catch returns false.
           String commandArg = URLDecoder.decode(getAndCheckOptArg(commandArgSet, c, g));
           commandArg =  commandArg.substring(1, commandArg.length() - 1);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command arguments = "+commandArg);
           genericRestConfig.setCommandArgument(commandArg);
           commandArgSet = true;
           break;
           
         case 'l':
           genericRestConfig.setHost(getAndCheckOptArg(hostSet, c, g));
           // Host, port and protocol are also stored as "${Host}", "${Port}" and "${Protocol}" in
           // otherParamMap so that -X can refer to them.
           otherParamMap.put("${Host}", genericRestConfig.getHost());
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Host = "+genericRestConfig.getHost());
           hostSet = true;
           break;
           
         case 'm':
           String port = getAndCheckOptArg(portSet, c, g);
           otherParamMap.put("${Port}", port);
           // The port text is stored as a placeholder value before it is parsed. A port that is
           // not a number then reaches the outer catch.
           genericRestConfig.setPort(Integer.parseInt(port));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Port = "+genericRestConfig.getPort());
           portSet = true;
           break;
           
         case 'n':
           genericRestConfig.setProtocol(getAndCheckOptArg(protocolSet, c, g));
           otherParamMap.put("${Protocol}", genericRestConfig.getProtocol());
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Protocol = "+genericRestConfig.getProtocol());
           protocolSet = true;
           break;
           
         case 'k':
            genericRestConfig.setClientId(getAndCheckOptArg(clientIdSet, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientId = "+genericRestConfig.getClientId());
            clientIdSet = true;
           break;
           
         case 'z':
           genericRestConfig.setClientSecret(getAndCheckOptArg(clientSecretSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "ClientSecret set successfully.");
           clientSecretSet = true;
           break;
          
         case 'T':
           genericRestConfig.setTier(getAndCheckOptArg(tierSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tier = "+genericRestConfig.getTier());
           tierSet = true;
           break;
           
         case 'w':
           genericRestConfig.setServer(getAndCheckOptArg(serverSet, c, g));
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting server = "+genericRestConfig.getServer());
           serverSet = true;
           break;
          
         case 's':
           statsType = getAndCheckOptArg(isStats, c, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "statType = "+statsType);
           isStats = true;
           break;
           
         case 'v':
           historyURL = getAndCheckOptArg(historyURLSet, c, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "History URL = "+historyURL);
           historyURLSet = true;
           break;
         case 'D':
           // Turns debug logging on in the shared configuration, so later debugLog calls are
           // written too.
           cmonConfig.addConfigParam("debugFlag", "on");
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
           break;
           
         case '?':
           // Unknown options are logged and skipped without failing the parse.
           cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+(char)g.getOptopt());
           break;
           
        default:
           break;
       }
     }
     
     // Every data request made by this monitor is a GET.
     genericRestConfig.setUrlRequestType("GET");
     // Runs after the loop, so -X and -l can be given in any order. Example: "-X ${Host}>svc -l
     // node1" gives "node1>svc". Parts that do not start with '$', or that have no value, are left
     // as they are.
     if(customTierServer != null && !customTierServer.equals(""))
     {
       String[] parts = customTierServer.split(">");
       if(parts.length > 0)
       {
         for(String part : parts)
         {
           if(!part.equals("") && part.startsWith("$"))
           {
             String value = otherParamMap.get(part);
             if(value == null || value.equals(""))
               continue;
             
             customTierServer = customTierServer.replace(part, value);
           }
         }
         cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server after update = "+customTierServer);
       }
     }

     // At least one data source is required: a URL, a command, or a host together with a port.
     if( !(urlSet || commandSet || (hostSet && portSet)) )
     {
       Utils.logErrorMsg(className, outToClient, "ERR_E127", "Mandatory option -r/--<url> or -C/--<cmd> is missing.", executor, cmonLog);
       usage("Either -r/--<url> or -c/--<cmd> or -l/--<host>, --m/--<port> is missing.");
     }
     // A command argument is only accepted together with a command.
     if(commandArgSet && !commandSet)
     {
       Utils.logErrorMsg(className, outToClient, "ERR_E168", "Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.", executor, cmonLog);
       usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
     }
     // User and password must be given together or not at all. Each half of the condition catches
     // one of them given without the other.
     if( (userSet && !pwdSet) || (!userSet && pwdSet) )
     {
       Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
       usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
     }
     
     // Proxy credentials require a proxy URL. With a proxy URL, the user and password still have
     // to come as a pair.
     if(!proxyUrlSet)
     {
       if(proxyUserSet || proxyPwdSet)
       {
         Utils.logErrorMsg(className, outToClient, "ERR_E190", "-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.", executor, cmonLog);
         usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
       }
     }
     else
     {
       if( (proxyUserSet && !proxyPwdSet ) || (!proxyUserSet && proxyPwdSet) )
       {
         Utils.logErrorMsg(className, outToClient, "ERR_E123", "Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.", executor, cmonLog);
         usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
       }
     }
    
     // Token options other than -K are rejected when no token mode is set.
     if(!tokenModeSet)
     {
       if( tokenArgSet || tokenApiSet || tokenUrlHeaderSet || tokenBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferSet || tokenBufferFlag != 0 || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet)
       {  
        Utils.logErrorMsg(className, outToClient, "ERR_E197", "Mandatory option -K/--<tokenMode> is required when token related fields are passed.", executor, cmonLog);
         usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
       }
     }
     else
     {
       // Only token modes 1 to 4 are accepted.
       if(genericRestConfig.getTokenMode() <= 0 || genericRestConfig.getTokenMode() > 4)
       {
         Utils.logErrorMsg(className, outToClient, "ERR_E197", "Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.", executor, cmonLog);
         usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
       }

       // Mode 4 requires -A unless the token API is "azure".
       if(!tokenArgSet && genericRestConfig.getTokenMode() == 4 && !genericRestConfig.getTokenAPI().equalsIgnoreCase("azure")) 
       {
         Utils.logErrorMsg(className, outToClient, "ERR_E196", "-A/--<tokenSource> is mandatory option for token mode = ", executor, cmonLog);
         usage("-A/--<tokenSource> is mandatory option for token mode = "+genericRestConfig.getTokenMode());
       }
       
       // In modes 1 and 2 no token option other than -A may be given.
       if(genericRestConfig.getTokenMode() == 1 || genericRestConfig.getTokenMode() == 2)
       {
         if(tokenApiSet || tokenUrlHeaderSet || tokenBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferSet || tokenBufferFlag != 0 || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet)
         {
           Utils.logErrorMsg(className, outToClient, "ERR_E196", "No url related settings are required for -K/--<tokenMode> = 1 and 2.", executor, cmonLog);
           usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
         }
       } 
       else
       {
         // A buffer period needs -G as well. When both are present, it is converted to
         // milliseconds using the -M time format and stored on the token object.
         if(tokenBufferSet)
         { 
           if(tokenBufferFlag == 0)
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "-G/--<isTokenBuffer> is required in case of buffer period is configured.", executor, cmonLog);
             usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
           }
           else
             getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(genericRestConfig.getTokenBufferPeriod(), genericRestConfig.getTokenTimeFormat()));
         }
         
         // Mode 3 rules: -I is not allowed, -t is required, -q and -Q come as a pair, and exactly
         // one of -E or -g is given.
         if(genericRestConfig.getTokenMode() == 3)
         {
           if(tokenApiSet)
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> not required in case of token mode", executor, cmonLog);
             usage("-I/--<tokenType> not required in case of token mode = "+3);
           }
           
           if(!tokenJsonTagSet)
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "-t/--<tokenJsonTag> is mandatory option for token mode", executor, cmonLog);
             usage("-t/--<tokenJsonTag> is mandatory option for token mode = "+genericRestConfig.getTokenMode());
           }

           if(tokenUserSet && !tokenPwdSet || (!tokenUserSet && tokenPwdSet))
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured", executor, cmonLog);
             usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
           }

           // Fails when both are given or when neither is, so exactly one expiry source remains.
           if(tokenExpJsonTagSet && tokenBufferSet || (!tokenExpJsonTagSet && !tokenBufferSet))
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode", executor, cmonLog);
             usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = "+genericRestConfig.getTokenMode());
           }

           // In mode 3 the token argument becomes the request URL in the configuration.
           genericRestConfig.setRequestUrl(genericRestConfig.getTokenArgument());
         }
         else if(genericRestConfig.getTokenMode() == 4)
         { 
           // Mode 4 requires -I. It rejects a buffer period for the "gcp" API and accepts only
           // "gcp" or "cf".
           if(!tokenApiSet)
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> is missing.", executor, cmonLog);
             usage("-I/--<tokenType> is missing.");
           }
           
           if(genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") && tokenBufferSet)
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "Token buffer period is not required when getting token from GCP api", executor, cmonLog);
             usage("Token buffer period is not required when getting token from GCP api.");
           }
     
           if(!(genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") || genericRestConfig.getTokenAPI().equalsIgnoreCase("cf")))
           {
             Utils.logErrorMsg(className, outToClient, "ERR_E197", "Configured api is not implemented yet. Currently only GCP & CF api is implemented", executor, cmonLog);
             usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
           } 
         }
         else
         {
           Utils.logErrorMsg(className, outToClient, "ERR_E197", "-K/--<tokenMode> is wrong. Provide correct tokenMode.", executor, cmonLog);
           usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
         }
       }
     }
     
     // Decryption runs after every option has been read, so -e works in any position. Only
     // passwords that were actually given are decrypted.
     if(encryptPwdSet != 0)
     {
       if (proxyPwdSet)
         genericRestConfig.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));

       if (tokenPwdSet)
         genericRestConfig.setTokenPassword(cmonUtils.decryptText(genericRestConfig.getTokenPassword()));
     }

     return true;
   } 
   catch(Exception e)
   {
     // Any exception during parsing is reported with ERR_E270 and makes the method return false,
     // so neither startMonitor nor main goes on to runOnce.
     Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
     cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = "+e);
     cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
     return false;
   }
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
    // Standalone entry point. With isFromMain set, runOnce loops without a monParam and writes
    // metric lines to standard output through a DataOutputStream.
    cm_apache_spark_rest_monitor appProcessObj = new cm_apache_spark_rest_monitor();
    appProcessObj.isFromMain = true;
    appProcessObj.outToClient = new DataOutputStream(System.out);
    
    // Sampling starts only when the arguments parse without an exception.
    if(appProcessObj.parseOption(args))
      appProcessObj.runOnce();
  }
  
}
