/*
 * Polls the Kubernetes API server for the pod list and runs a configured container command every
 * interval, turning each container's stats into vector lines written to an output stream.
 * parseOption fills the configuration, connection and vector settings from getopt-style arguments,
 * and runOnce must come after it because it reads that configuration. Each sample fetches a token,
 * requests /api/v1/pods, maps container ids to pod hierarchy names, parses the container output
 * into vectorMap, and then calls createAndSendData. createAndSendData numbers each vector and
 * sends its name only the first time it appears, and delVectorFromSample sends NaN rows and
 * DELETE_VECTOR lines for vectors that have gone missing. One currRetry counter spans all failure
 * paths and is reset only when a sample is sent successfully.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.aws_ecs.AWSECSConfiguration;
import com.dorrerio.monitoring.aws_ecs.GenericContainerParser;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_kubernetes_docker_stats extends cm_http_monitor implements Monitor {

  /**
   * Used as the class tag in every log call. Each constructor assigns it again with the same
   * value.
   */
  private String className = "cm_kubernetes_docker_stats";
  /**
   * Destination for monitor output. startMonitor sets it to the client socket stream when a Server
   * is present, and main sets it to System.out.
   */
  private OutputStream os = null;
  /**
   * Request text handed to the container parser at the start of runOnce. It comes from the Server
   * or executor parameters, or from the -y option, which replaces it.
   */
  private String monitorRequest = "";
  /**
   * A new instance is created on every parseOption call. runOnce and delVectorFromSample read it
   * without a null check, so parseOption must run before them.
   */
  private AWSECSConfiguration configuration = null;

  /**
   * Maps each vector name to its space-separated values for the current sample. parseAndSetData
   * fills it, and runOnce clears it before every sleep or early continue, so each sample starts
   * empty.
   */
  private HashMap<String, String> vectorMap = new HashMap<>();
  /**
   * Stays true until the first vector is sent, so the NaN row for missing vectors is built only
   * once, from the width of that first vector.
   */
  private boolean checkGraphCount = true;
  /**
   * Number of values per vector, taken from the first data string seen. For example, "12 0.5 300"
   * gives 3.
   */
  int graphCount = 0;
  /**
   * NaN row sent in place of data for missing vectors. With graphCount 3 it holds "NaN NaN NaN "
   * and is trimmed before sending.
   */
  StringBuffer fixedDelVecStr = new StringBuffer();
  /**
   * Vector name to the sequence id used on the wire. An entry is added the first time a name is
   * seen and removed once a DELETE_VECTOR line for that name has been sent.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<>();
  /**
   * Vector name to the number of consecutive samples in which it was missing. A value of 0 marks a
   * vector chosen for deletion in the current pass.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<>();
  /**
   * Next sequence id to hand out. It only ever increases, so a vector that is deleted and later
   * reappears gets a fresh id.
   */
  private int vecSeqID = 0;
  /**
   * Recomputed for each vector in createAndSendData. It is true only when the vector has just been
   * given an id, which selects the long "id:name|data" line format.
   */
  private boolean isFirstSample = true;

  private String protocol = "https://";
  /**
   * Passed to the pod parser each sample along with region and zone. The executor constructor may
   * preset it, and -C overrides it because parseOption runs later.
   */
  protected String cluster;
  protected String region = "default_region";
  protected String zone = "default_zone";
  /**
   * Container id to pod hierarchy name, filled by parseAndFillMap and read by updateVectorMap. The
   * map outlives the per-sample parser objects, so entries carry over between samples.
   */
  private HashMap<String, String> containerIdPodHiearachyMap = new HashMap<>();
  /**
   * When getNumSamples() is greater than 1, createAndSendData wraps each sample in SAMPLE_BEGIN
   * and SAMPLE_END lines.
   */
  private MonParameters monParam = null;
  /**
   * Set by -G. It skips the host and token checks and sets a fixed in-cluster host and service
   * account token path.
   */
  boolean isCustomCode =  false;

  /**
   * Used by main. monitorRequest stays empty unless -y supplies it, and monParam is built locally
   * with 1 as its first argument.
   */
  public cm_kubernetes_docker_stats() {
    super();
    this.className = "cm_kubernetes_docker_stats";
    this.debugLogfileName = "cm_kubernetes_docker_stats_debug";
    this.errorLogfileName = "cm_kubernetes_docker_stats_error";
    configureLogsAndParam(null);
    monParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  /**
   * Takes its parameters and request text from the server. The output stream is not opened here;
   * startMonitor opens it from the server's client socket.
   */
  public cm_kubernetes_docker_stats(Server server) {
    super();
    this.className = "cm_kubernetes_docker_stats";
    this.debugLogfileName = "cm_kubernetes_docker_stats_debug";
    this.errorLogfileName = "cm_kubernetes_docker_stats_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    monitorRequest = server.monParameters.getMonParameters();
  }

  /**
   * Takes its parameters and request text from the executor. outToClient is not set here, and
   * output and errors go through the executor-aware helpers.
   */
  public cm_kubernetes_docker_stats(MonitorExecutor executor) {
    super();
    this.className = "cm_kubernetes_docker_stats";
    this.debugLogfileName = "cm_kubernetes_docker_stats_debug";
    this.errorLogfileName = "cm_kubernetes_docker_stats_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monitorRequest = executor.getMonParameters().getMonParameters();
    // Only a non-null cluster name replaces the field, so a null leaves cluster unset until a -C
    // option is given.
    if (executor.getServerAgentHelper().getClusterName() != null)
      cluster = executor.getServerAgentHelper().getClusterName();
  }

  /**
   * Chooses the argument string from the server or the executor, parses it, then enters runOnce's
   * loop on the calling thread. If parsing fails it logs and returns without closing the monitor.
   */
  @Override
  public void startMonitor() {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try {
      String cmd;
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");
        // With a Server, all sendData output goes over this socket stream through outToClient.
        os = server.clientSocket.getOutputStream();
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        outToClient = new DataOutputStream(os);

        cmd = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmd = executor.getMonParameters().cmdArgs;
      }

      if (!parseOption(cmonUtils.convertStringTOStringArray(cmd))) {
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
        return;
      }
      runOnce();
    } catch (Exception ex) {
      // Any exception while starting is logged with its stack trace, reported as a Critical event,
      // and followed by closing the monitor.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", ex);
      logEvent("Critical", "Exception to start the monitor: " + ex.getMessage());
      closeMonitor();
    }
  }

  /**
   * Reports the given message and then the option summary as Critical events, and closes the
   * monitor. parseOption calls it when the host option is missing or when more than one token
   * source is given.
   */
  @Override
  public void usage(String msg) 
  {
    logEvent("Critical", msg);
    logEvent("Critical", "Usage - java " + className + " -c/--cmd <containerCmd>, "
            + "-s/--containerCmd <containerStatsCmd>, "
            + "-X/--vecPrefix <vectorHierarchyPrefix> "
            + "-y/--monConfig <standalone>, "
            + "-T/--respType <responseType>, "
            + "-d/--vecPersistCount <deleteVectorcount>, "
            + "-l/--debugLevel <debugLevel>, "
            + "-z/--logsFileSize <logFileSize>, "
            + "-g/--logsErrDumpTime <errorTime>, "
            + "-i/--interval <interval>, "
            + "-r/--maxRetryCount <retryCount>, "
            + "-f/--tokenFile <tokenFilePath> "
            + "-t/--token <token>, "
            + "-A/--serviceAccFile <serviceAccFilePath>, "
            + "-a/--protocol <protocol> "
            + "-h/--host <host/ip>, "
            + "-C/--cluster <cluster>, "
            + "-R/--region <region>, "
            + "-Z/--zone <zone>");
    closeMonitor();
  }

  /**
   * The sampling loop. It sets up token handling and request parsing once, then repeats fetch,
   * parse, send and sleep. Any exception that escapes the loop ends it and closes the monitor.
   */
  @Override
  public void runOnce() 
  {
    try
    {
      long sampleStartTime;
      TokenGenerator tokenObj;
      long startTime;
      String baseUrl = protocol + host + "/api/v1/pods", response;
      String data = null;
      HashMap vecMap;
      GenericContainerParser contObj;
      String containerResponse = null;
      boolean isValid = true;
      KubernetesPodResponseParser podObj;
      JSONObject obj = null;

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

      startTime = System.currentTimeMillis();
      cmonLog.debugLog(className, "runOnce", "", "", "baseURLPath = " + baseUrl);

      // The token generator receives this monitor instance. Each sample calls fetchToken, and
      // getTokenFromDTO then supplies the token for the pod request.
      tokenObj = new TokenGenerator(this, cmonLog);
      //parse start monitor request message
      contObj = new GenericContainerParser(monitorRequest, cmonLog, cmonUtils, configuration, interval);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Going to parse Monitor Request.");

      // Returns null or the text "Incomplete configuration found" when the monitor request cannot
      // be used. Both cases are treated as invalid below.
      data = contObj.parseStartMonitorMsg();

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in parsing  monitor request message = " + (System.currentTimeMillis() - startTime) + " millisecond");

      //check if monitor request message is null OR out configuration is not sufficient then close the monitor
      if (data == null || data.equalsIgnoreCase("Incomplete configuration found")) 
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Get Invalid request from NS/NDE. ParseMonitorReqMsg = " + data);
        cmonLog.debugLog(className, "runOnce", "", "", "Getting invalid XML configuration. So please provide correct xml. Going to close monitor.");
        closeMonitor();
      }
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully.");

      //sending data continuously 
      while (true) 
      {
        //get the current sample start time. We will use this for calculate sleep time
        sampleStartTime = System.currentTimeMillis();

        // Checked at the start of every sample, before any network call is made.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          //close the monitor
          closeMonitor();
        }

        // A token failure shares currRetry with the pod and container failure paths. Failures of
        // different kinds therefore add up toward maxRetryConnection until a sample is sent
        // successfully.
        if (!tokenObj.fetchToken()) 
        //token could not be fetched
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Error occur in fetching token.");

          //check whether current retry < max retry. If yes retry in next sample
          //otherwise close the monitor
          if (currRetry < maxRetryConnection) 
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for fetching token", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            currRetry++;
            // This retry sleeps the full interval, because the processing-time adjustment at the
            // end of the loop is skipped by the continue.
            Thread.sleep(interval);
            continue;
          }
          else
          {
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
            closeMonitor();
          }
        }

        // Sends the GET to the pods endpoint with the token fetched above.
        response = sendRequestToServer(baseUrl, getTokenFromDTO());

        //parse pod response
        podObj = new KubernetesPodResponseParser(cmonLog, containerIdPodHiearachyMap, cluster, region, zone);

        // A null JSON object and a failed map fill take the same retry path.
        obj = getJSONObject(response);
        if (obj == null || !podObj.parseAndFillMap(obj)) 
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Either response is null/blank or pod vector map not fill successfully.");

          // Mirrors the token path: it closes once currRetry reaches the limit, and otherwise
          // counts one more retry and waits a full interval.
          if (currRetry >= maxRetryConnection) 
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is greater than max retry. So going to close monitor.");
            closeMonitor();
          } 
          else 
          {
            cmonLog.debugLog(className, "runOnce", "", "", "current retry is less than max retry. So checking for next sample.");
            currRetry++;
            Thread.sleep(interval);
            continue;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = " + configuration.getContainerCmd());

        // The container command is mandatory. Without it the monitor closes instead of retrying.
        if (configuration.getContainerCmd() != null && !configuration.getContainerCmd().equals("")) 
        {
          containerResponse = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);

          // An output that is empty or begins with the literal page-not-found message text counts
          // as no data and goes to the retry branch below.
          if (containerResponse != null && !containerResponse.equals("") && !containerResponse.startsWith("\"message\":\"page not found\"")) 
          {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = " + configuration.getContainerCmd());

            //parse response of container command
            vecMap = contObj.parseContainerResponse(containerResponse);

            //parsing and filling the vector map with valid data
            if (vecMap != null && !vecMap.isEmpty()) 
            {
              // Moves valid entries from the parsed map into vectorMap. A false result counts as a
              // failed sample.
              if (contObj.parseAndSetData(vecMap, vectorMap)) 
              {
                //map vectors to pod hierarchy, then make up data & send it
                isValid = podObj.updateVectorMap(vectorMap, containerIdPodHiearachyMap) && createAndSendData();

                // updateVectorMap runs first, and createAndSendData runs only if it succeeds,
                // because && short-circuits. A failure in either step closes the monitor instead
                // of retrying.
                if (isValid) 
                {
                  if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");

                  // A fully sent sample clears the retry count, so later failures start counting
                  // from zero again.
                  currRetry = 0;
                }
                else
                {
                  cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                  closeMonitor();
                }
              }

              else 
              {
                // getAndCheckRetry may close the monitor or send NaN and delete lines for missing
                // vectors, and it returns the count unchanged. The increment here records the
                // current failure.
                currRetry = getAndCheckRetry();
                currRetry++;
              }
            }
            else
            {
              // An empty map means the command ran but reported no containers. A null map means
              // its output could not be parsed.
              if(vecMap != null && vecMap.isEmpty())
                cmonLog.errorLog(className, "runOnce", "", "", "No container is running.");
              else
                cmonLog.errorLog(className, "runOnce", "", "", "Error is parsing container response.");
              
              currRetry = getAndCheckRetry();
              currRetry++;
            }
          } 
          else
          {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
           
            // Reached when the command output is empty or is the page-not-found text. It is
            // counted like any other failed sample.
            currRetry = getAndCheckRetry();
            currRetry++;
          }
        } 
        else 
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");
          closeMonitor();
        }

        //calculate the time taken to process the sample
        long processingTime = System.currentTimeMillis() - sampleStartTime;

        //calculate time for sleep 
        long sleepTime = interval;
        // The sleep is shortened by the time spent on this sample. For example, an interval of
        // 10000 ms and 2500 ms of processing leaves 7500 ms of sleep.
        if (processingTime > 0) 
        {
          sleepTime = interval - processingTime;
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + ", sleep interval = " + sleepTime);

          //check if time taken to process the sample is more than configured interval
          if (sleepTime < 1) 
          {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + " is more then or equal inteval, so monitor continue to next sample.");
            // When processing takes at least the interval, such as 10000 ms against a 10000 ms
            // interval, the next sample starts at once. vectorMap is still cleared so the new
            // sample starts empty.
            vectorMap.clear();
            continue;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");

        // Clearing before the sleep means any vector not filled again next sample is seen as
        // missing by delVectorFromSample.
        vectorMap.clear();
        //sleep for rest of sample
        Thread.sleep(sleepTime);
      }
    } 
    catch(Exception ex) 
    {
      // Any exception that escapes the loop reports error ERR_E277, logs a Critical event and
      // closes the monitor, which ends sampling.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to get data, please check the given command.");
      closeMonitor();
    }
  }

  /**
   * Writes one line per vector in vectorMap, then runs the delete pass. It returns false if either
   * step throws or deletion reports an error, and runOnce then closes the monitor.
   */
  private boolean createAndSendData() 
  {
    StringBuffer strBuff;

    try
    {
      // The SAMPLE_BEGIN and SAMPLE_END markers are written only when more than one sample is
      // configured.
      if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");

      for (String strKey : vectorMap.keySet()) 
      {
        // Reset for each vector, so the long format is used only for a vector that receives its id
        // in this iteration.
        isFirstSample = false;
        strBuff = new StringBuffer();

        //build once the NaN data string sent for deleted vectors
        if (checkGraphCount) 
        {
          // Width is taken from whichever key the HashMap yields first, by splitting on single
          // spaces. All vectors are assumed to have this many values when NaN rows are sent.
          graphCount = vectorMap.get(strKey).toString().split(" ").length;

          for (int i = 0; i < graphCount; i++)
            fixedDelVecStr.append(Double.NaN).append(" ");

          checkGraphCount = false;
        }

        // A name seen for the first time gets the next id. For example, with vecSeqID at 4, "podA"
        // gets 4 and the counter moves to 5.
        if (vecSeqIdMap.get(strKey) == null) 
        {
          vecSeqIdMap.put(strKey, vecSeqID++);
          isFirstSample = true;
        }

        // A vector present in this sample drops its missing count, so only consecutive misses lead
        // to deletion.
        if (delVectorMap.get(strKey) != null)
          delVectorMap.remove(strKey);

        // The "fixed" key gets an id but no data line, and its empty buffer is skipped below.
        if (!strKey.equals("fixed"))
        {
          if (isFirstSample) 
          {
            // A first appearance sends "id:prefix<separator>name|data", or "id:name|data" when
            // there is no prefix. Later samples send only "id|data", such as "4|1 2".
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + vectorPrefix + strVectorSeparator + strKey + "|" + vectorMap.get(strKey) + "\n");
            else
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + strKey + "|" + vectorMap.get(strKey) + "\n");
          } 
          else
            strBuff.append(vecSeqIdMap.get(strKey) + "|" + vectorMap.get(strKey) + "\n");
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " + strBuff.toString());

        if (strBuff == null || strBuff.toString().equals(""))
          continue;
        
        sendData(strBuff.toString());
      }

      // Runs after every present vector is written, so vectorMap is complete when missing vectors
      // are decided.
      if (!delVectorFromSample()) {
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        return false;
      }
      if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      return true;
    }
    catch(Exception ex)
    {
      // The error is reported as ERR_E302 through the shared helper and logged with its stack
      // trace before returning false.
      Utils.logErrorMsg(className, outToClient, "ERR_E302", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", ex);
      cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = " + ex);
     return false;
    }
  }

  //sends NaN data for vectors missing in this sample and deletes them
  public boolean delVectorFromSample() 
  {
    // Walks every known id in vecSeqIdMap and compares it with vectorMap. A missing vector gets a
    // NaN row every sample it is absent, and the delete list is sent as a single DELETE_VECTOR
    // line at the end.
    try
    {
      StringBuffer strBuff;
      String delVector;

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");

      strBuff = new StringBuffer();
      for (String strKey : vecSeqIdMap.keySet()) 
      {
        //this set is for nan
        StringBuffer nanBuffStr = new StringBuffer();

        // Meeting the "fixed" key returns at once, so any keys after it in iteration order are not
        // checked and no DELETE_VECTOR line is sent.
        if (strKey.equalsIgnoreCase("fixed")) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }

        // The NaN row keeps the vector's id but uses fixedDelVecStr. For example, id 7 with width
        // 3 becomes "7|NaN NaN NaN".
        if (vectorMap.get(strKey) == null)
          nanBuffStr.append(vecSeqIdMap.get(strKey) + "|" + fixedDelVecStr.toString().trim() + "\n");

        if (nanBuffStr.toString() != null && !nanBuffStr.toString().equals("")) 
        {
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + nanBuffStr.toString());

          sendData(nanBuffStr.toString());
        }

        //delete vector only after it is missing for the configured number of samples
        if (configuration.getDelVectorOccurenceCount() > 0) 
        {
          // With a positive occurrence count, such as 3, misses are counted 1, 2, 3. On the third
          // consecutive miss the vector joins the delete list and its counter is set to 0.
          if (vectorMap.get(strKey) == null) 
          {
            if (delVectorMap.get(strKey) == null)
              delVectorMap.put(strKey, 1);
            else
              delVectorMap.put(strKey, delVectorMap.get(strKey) + 1);
          }

          if (delVectorMap.get(strKey) != null && delVectorMap.get(strKey).intValue() == configuration.getDelVectorOccurenceCount()) 
          {
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + vectorPrefix + strVectorSeparator + strKey + " ");
            else
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + strKey + " ");
            
            // A counter of 0 marks the entry so the loop after the send removes its id from
            // vecSeqIdMap.
            delVectorMap.put(strKey, 0);
          }
        } 
        else 
        {
          // With a zero or negative occurrence count, a vector is deleted on its first missing
          // sample.
          if (vectorMap.get(strKey) == null) 
          {
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + vectorPrefix + strVectorSeparator + strKey + " ");
            else
              strBuff.append(vecSeqIdMap.get(strKey) + ":" + strKey + " ");
            
            delVectorMap.put(strKey, 0);
          }
        }
      }

      // Entries are joined with spaces and trimmed. For example, "5:podA 7:podB " becomes
      // "DELETE_VECTOR|5:podA 7:podB".
      delVector = strBuff.toString().trim();
      if (!delVector.equals("")) 
      {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + delVector);

        sendData("DELETE_VECTOR|" + delVector + "\n");

        // Ids are removed only after the DELETE_VECTOR line is sent. Their delVectorMap entries
        // stay at 0 until the name shows up again in createAndSendData.
        for (String strKey : delVectorMap.keySet()) 
        {
          if (vecSeqIdMap.get(strKey) != null && delVectorMap.get(strKey).intValue() == 0)
            vecSeqIdMap.remove(strKey);
        }
      }
      return true;
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E297", ex.getMessage(), executor, cmonLog);

      // The level returned decides how much is logged. A full stack trace, only the message, or,
      // for other levels, nothing at all is written.
      int errorLevel = cmonLog.addUpdateErrorTime(ex.getMessage());

      if (errorLevel == CmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception.", ex);
      } 
      else if (errorLevel == CmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "delVectorFromSample", "", "Exception occur.", ex.getMessage());
      }

      return false;      
    }
  }

  /**
   * Returns currRetry unchanged, and callers add one afterward. At or above the limit, the monitor
   * closes only when there is no executor and the count equals the limit exactly.
   */
  private int getAndCheckRetry() 
  {
    //check whether current retry < max retry. If yes monitor retries,
    //otherwise close the monitor when not run from executor
    if (currRetry >= maxRetryConnection) 
    {
      // With maxRetryConnection 3, a standalone or Server monitor closes when currRetry is 3.
      // Under an executor it keeps retrying and only logs at trace level.
      if (currRetry == maxRetryConnection && executor == null) 
      {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        closeMonitor();
      } 
      else 
      {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
      }
    } 
    else 
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry);
    
      // After at least one failure, vectorMap holds only what this sample managed to fill, which
      // is often nothing. Known vectors absent from it get NaN rows and move toward deletion.
      if(currRetry > 0 && !delVectorFromSample()) {
        cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
      }
    }
    return currRetry;
  }

  @Override
  public boolean parseOption(String[] args) 
  {
    // A fresh configuration on each call, so options from an earlier parse do not carry over.
    configuration = new AWSECSConfiguration();
    Getopt g;
    int option;
    // Each flag is passed to getAndCheckOptArg for its option and set once that option has been
    // read. The host and token flags drive the checks after the loop.
    boolean cmdSet = false, statsContCmdSet = false, vecPerfixSet = false, monConfigSet = false, intervalSet = false, maxRetrySet = false, responseTypeSet = false, vecPersistCountSet = false,
            debugLevelSet = false, logsFileSizeSet = false, logsErrDumpTimeSet = false, tokenFilePathSet = false, tokenSet = false, serviceAccFilePathSet = false, 
            protocolSet = false, hostSet = false, clusterSet = false, regionSet = false, zoneSet = false;
    
    try 
    {
      // The 21 long names map to the same characters as the short option string below. "D" and "G"
      // take no argument, and every other option requires one.
      LongOpt[] longopts = new LongOpt[21];
      longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[6] = new LongOpt("respType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[9] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[10] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[11] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[12] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[13] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[14] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[15] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[16] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[17] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[18] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[19] = new LongOpt("zone", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
      longopts[20] = new LongOpt("isCustomCode", LongOpt.NO_ARGUMENT, null, 'G');
      
      //Options defined and which takes argument followed by ':' and if not take argument then not followed by ':'
      g = new Getopt(className, args, "c:s:X:y:i:r:T:d:l:z:g:f:t:A:a:H:C:R:Z:GD", longopts);
      // Turning off getopt's own error output means unknown options only reach the '?' case and
      // are logged.
      g.setOpterr(false); //We'll do our own error handling

      // getopt returns -1 when the arguments are used up. Each case stores one value and records
      // that it was seen.
      while ((option = g.getopt()) != -1) 
      {
        //Valid option or missing argument on option
        switch (option) 
        {
          case 'c':
            configuration.setContainerCmd(getAndCheckOptArg(cmdSet, option, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container command = " + configuration.getContainerCmd());
            cmdSet = true;
            break;

         case 's':
            configuration.setContainersStatsCmd(getAndCheckOptArg(statsContCmdSet, option, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container stats command = " + configuration.getContainersStatsCmd());
            statsContCmdSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPerfixSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            
            // "NOPREFIX" clears the prefix, so first-time and delete lines use bare vector names.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
               vectorPrefix = "";
            break;

          case 'y':
            monitorRequest = getAndCheckOptArg(monConfigSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            monConfigSet = true;
            break;

          case 'i':
            try 
            {
              // If validation throws, interval keeps its previous value and intervalSet stays
              // false.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, option, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
              intervalSet = true;
            } 
            catch (Exception numFormatExpObj) 
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 'r':
            try 
            {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, option, g));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
            } 
            catch (Exception numFormatExpObj) 
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            break;

          case 'T':
            // A non-numeric response type throws out to the outer catch, which makes the whole
            // parse return false.
            int respType = Integer.parseInt(getAndCheckOptArg(responseTypeSet, option, g));
            configuration.setResponseType(respType);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting response Type = " + configuration.getResponseType());
            responseTypeSet = true;
            break;

          case 'd':
            // Sets how many consecutive missing samples come before a DELETE_VECTOR. A value of 0
            // or less deletes on the first miss, and a non-numeric value fails the whole parse.
            int vecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, option, g));
            configuration.setDelVectorOccurenceCount(vecPersistCount);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting delete vector count = " + configuration.getDelVectorOccurenceCount());
            vecPersistCountSet = true;
            break;

          case 'D': 
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'l':
            try 
            {
              // Values outside the byte range, -128 to 127, or non-numeric text throw
              // NumberFormatException, which is logged while the previous level is kept.
              byte debugLvl = Byte.parseByte(getAndCheckOptArg(debugLevelSet, option, g));
              cmonLog.setDebugLevel(debugLvl);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
            } 
            catch (NumberFormatException exp) 
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", exp);
            }
            debugLevelSet = true;
            break;

          case 'z':
            String logFileSize = getAndCheckOptArg(logsFileSizeSet, option, g);
            cmonConfig.setLogFileSize(logFileSize);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "log file size is  = " + cmonConfig.getLogFileSize());

            logsFileSizeSet = true;
            break;

          case 'g':
            try 
            {
              // A bad value is logged and the previous error dump time remains in effect.
              long errorTime = Long.parseLong(getAndCheckOptArg(logsErrDumpTimeSet, option, g));
              cmonLog.setErrorDumpTime(errorTime);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
            } 
            catch (Exception ex) 
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid error time passed.", ex);
            }
            logsErrDumpTimeSet = true;
            break;

          case 'f':
            tokenFilePath = getAndCheckOptArg(tokenFilePathSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path="+tokenFilePath);
            tokenFilePathSet = true;
            break;
            
          case 't':
            token  = getAndCheckOptArg(tokenSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
            tokenSet = true;
            break;

          case 'A':
            serviceAccPath  = getAndCheckOptArg(serviceAccFilePathSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting service account file path  = "+serviceAccPath);
            serviceAccFilePathSet = true;
            break;
            
          case 'a':
            // The scheme separator is added here, so the option takes a bare scheme such as
            // "http".
            protocol = getAndCheckOptArg(protocolSet, option, g);
            protocol = protocol + "://";
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL prefix/protocol = " + protocol);
            protocolSet = true;
            break;
            
          case 'H':
            host = getAndCheckOptArg(hostSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the hostName/IP  = " + host);
            hostSet = true;
            break;
            
          case 'C':
            cluster = getAndCheckOptArg(clusterSet, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting cluster = " + cluster);
            clusterSet = true;
            break;
            
          case 'R':
            String regionTmp = getAndCheckOptArg(regionSet, option, g);

            // The literal node placeholder leaves the default region, "default_region", unchanged.
            if(!regionTmp.equalsIgnoreCase("%node_region%"))
              region = regionTmp;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting region = " + region);
            regionSet = true;
            break;
            
          case 'Z':
            String zoneTmp = getAndCheckOptArg(zoneSet, option, g);

            // The literal node placeholder leaves the default zone, "default_zone", unchanged.
            if(!zoneTmp.equalsIgnoreCase("%node_zone%"))
              zone = zoneTmp;

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Zone = " + zone);
            zoneSet = true;
            break;
            
          case 'G':
            isCustomCode = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting its custom code or not.");
            break;
            
          // Falls through to default, so an unknown option is logged and then ignored.
          case '?': //If on command line is unknown option
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
         
          default:
            break;
        }
      }

      // The host and single-token checks apply only when -G is absent.
      if (!isCustomCode)
      {
        if (!hostSet) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option -h <hostIP> is missing", executor, cmonLog);
          usage("Mandatory option -h/--host <hostIP> is missing.");
        }

        // True when any two of the three token sources (token, token file, service account file)
        // are given together.
        if ((tokenFilePathSet && tokenSet) || (tokenFilePathSet && serviceAccFilePathSet) || (tokenSet && serviceAccFilePathSet)) 
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E104", "Applicable only for one kubetoken", executor, cmonLog);
          usage("Applicable only for one kubetoken");
        }
      }
      else
      {
        // In custom-code mode, host and token file path are fixed here, replacing any values given
        // with -H or -f.
        host = "kubernetes:443";
        tokenFilePath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
      }

      return true;
    } 
    catch (Exception ex) 
    {
      // Any exception raised during parsing reports ERR_E270 and returns false, which makes
      // startMonitor stop before the sampling loop.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + ex);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", ex);
      return false;
    }
  }
  
  /**
   * Standalone entry point. Output goes to System.out, and runOnce's loop runs on the main thread
   * after the arguments are parsed.
   */
  public static void main(String[] args) 
  {
    cm_kubernetes_docker_stats obj = new cm_kubernetes_docker_stats();

    // Marks the monitor as started from main before parsing and sampling begin.
    obj.isFromMain = true;
    obj.os = System.out;
    obj.outToClient = new DataOutputStream(obj.os);

    if (!obj.parseOption(args))
      return;
    
    obj.runOnce();
  }
}
