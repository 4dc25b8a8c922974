/*
 * Polls an HTTP endpoint, or runs a configured command, once per interval, and turns each response
 * into per-vector metric lines written to the monitoring client. parseOption builds a
 * GenericRestConfiguration from getopt-style arguments. The arguments come from startMonitor
 * (agent or executor) or from main (standalone). runOnce then loops through these steps in order:
 * fetchToken refreshes any token, sendRequestToServer or the command produces the response,
 * GenericRestParser's executor fills vectorMap, and createAndSendData writes the lines. Each
 * vector gets a sequence id in vecSeqIdMap the first time it is seen. A vector missing from a
 * sample gets NaN rows through delVectorFromSample and, after enough misses, a DELETE_VECTOR line.
 * configuration stays null until parseOption runs, so parseOption must be called before runOnce or
 * any request method.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import dorrerio.utils.gcp.TokenDto;
import com.jayway.jsonpath.JsonPath;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import monitor.common.CmonLog;

import net.iharder.Base64;

/**
 *This monitor extends cm_http_monitor_ex and overrides startMonitor and runOnce.
 */

public class cm_generic_rest_monitor extends cm_http_monitor_ex implements Monitor {
  private String className = "cm_generic_rest_monitor";
  /**
   * Holds every parsed option. It is created in parseOption, and the token, request and
   * delete-vector logic all read it, so none of them can run before parsing.
   */
  private GenericRestConfiguration configuration;
  /**
   * Maps each vector name to its space-separated values for the current sample only. getAndSetData
   * fills it, and runOnce clears it before every sleep or skipped sleep. A key missing here is how
   * delVectorFromSample detects that a known vector is absent.
   */
  private HashMap<String, String> vectorMap = new HashMap<String, String>(); //map for data from json response
  /**
   * Maps a vector name to the numeric id sent on the wire. An entry is added the first time a
   * vector appears and is removed only after its name has gone out in a DELETE_VECTOR line, so a
   * vector that comes back later gets a fresh id.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>(); //maintain sequence id of the vector
  /**
   * Counts the samples in a row in which an id-holding vector was absent, including failed samples
   * that reach delVectorFromSample through getAndCheckRetry. The entry is removed when the vector
   * shows up again and set to 0 when a delete is emitted.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>(); //will handle deleted vector
  /**
   * Rebuilt on each GCP token refresh in fetchToken; it writes the new token and expiry into
   * TokenDTOj.
   */
  private GenericTokenGenerator genericRestGcpTokenGenerator = null;
  /**
   * Request text handed to GenericRestParser at the start of runOnce. It comes from MonParameters
   * in the agent constructors, or from the -y option when run standalone.
   */
  private String monitorRequest = "";
  /**
   * Next id to hand out. It only ever increments, so ids are not reused within one run, even after
   * a vector has been deleted.
   */
  private int vecSeqID = 0; //Maintain sequence id of vector
  /**
   * Re-evaluated for each vector inside createAndSendData. It ends up true only in the iteration
   * where that vector has just received its id, which selects the long "id:name|values" line form.
   */
  boolean isFirstSample = true; //first sample or later samples
  /**
   * Number of values in one vector's data. It is counted once, from the first vector of the first
   * sample that createAndSendData sends, and is used to size the NaN row.
   */
  int graphCount = 0;
  /**
   * Guards the one-time graph count, so fixedDelVecStr is built only once per run.
   */
  boolean checkGraphCount = true;
  /**
   * graphCount copies of NaN separated by spaces. For example, with 3 values per vector it holds
   * "NaN NaN NaN ", and delVectorFromSample trims it before use.
   */
  StringBuffer fixedDelVecStr = new StringBuffer(); //store fixed data format for deleted vector string
  /**
   * Current token plus its expiration time and buffer period in milliseconds. fetchToken writes
   * it, parseOption may preset the buffer period, and sendRequestToServer reads the token through
   * getTokenFromDTO.
   */
  private TokenDto TokenDTOj = new TokenDto();
  /**
   * Stays null in standalone runs. In agent runs its interrupted flag is what ends the runOnce
   * loop.
   */
  private MonParameters monParam = null;
  
  /**
   * Standalone constructor used by main. With no MonParameters, the polling loop keeps running
   * only because main sets isFromMain.
   */
  public cm_generic_rest_monitor() {
    
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    
    configureLogsAndParam(null); 
    setLogger(cmonLog);
      
  }
  
  /**
   * Agent constructor. It takes the request text and the stop flag from the server's
   * MonParameters; the server's output stream is attached later, in startMonitor.
   */
  public cm_generic_rest_monitor(Server server) {
    
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    
    this.server = server;
    this.monParam = server.monParameters;
    
    configureLogsAndParam(this.server.monParameters); 
    monitorRequest = this.server.monParameters.getMonParameters();
    setLogger(cmonLog);
  }
  
  /**
   * Executor constructor, mirroring the server one but reading MonParameters from the executor.
   * startMonitor does not assign outToClient on this path, and getAndCheckRetry never closes the
   * monitor at the retry limit when an executor is set.
   */
  public cm_generic_rest_monitor(MonitorExecutor executor) {
    
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    
    configureLogsAndParam(this.executor.getMonParameters()); 
    monitorRequest = this.executor.getMonParameters().getMonParameters();
    setLogger(cmonLog);
  }
  
  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);

    logEvent("Critical", "Usage - java " + className + " -r/--<url>, -f/--<reqType>, -g/--<reqBody>, -h/--<urlHeader>, " +
            "-U/--<user>, -S/--<pwd>, -W/--<proxyUrl>,  -u/--<configuration.getProxyUser()>, -s/--<proxyPwd>, " +
            "-o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, " +
            "-t/--<tokenUrlHeader>, -T/--<tokenJsonTag>, -p/--<tokenExpJsonTag>, -b/--<isTokenBuffer>, " +
            "-B/--<tokenBufferTime>, -M/--<tokenTimeFormat>, -d/--<delayTime>, -c/--<vecPersistCount>, " +
            "-X/--<vecPrefix>, -y/--<monConfig>, -i/--<interval>, -R/--<maxRetryCount>, " +
            "-e/--<isEncryptPwd>, -D/--<isDebug>, -C/--<cmd>, -a/--<tokenReqBody>, -q/--<tokenReqType>");
    closeMonitor();
  }

  @Override
  public void runOnce() {
    // Parses the monitor request once, then loops once per interval. Each pass gets a token,
    // fetches or runs the command, converts XML if needed, hands the response to the parser's
    // executor to fill vectorMap, and sends the lines. A failed sample raises currRetry through
    // getAndCheckRetry; a successful send resets it to 0. Any exception, including an interrupted
    // sleep, logs a Critical event and closes the monitor.
    String monReqParserMsg;
    String vectorName = null;

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "","","method called.");

    boolean isFirstResp = true;//used for checking if it is first responses

    try {
      long st = System.currentTimeMillis();
      // The parser is built once per runOnce call with the current interval, and its executor is
      // reused for every sample's XML conversion and data extraction.
      GenericRestParser genericRestParser = new GenericRestParser(monitorRequest, cmonLog, this.interval);
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "","","Going to parse Monitor Request.");
        monReqParserMsg = genericRestParser.parseStartMonitorMsg();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "","","Time taken in parsing  monitor request message = "+(System.currentTimeMillis() -st) + " millisecond");
      // A null result or the exact text "Incomplete configuration found" (compared ignoring case)
      // is treated as a bad request and leads to closeMonitor.
      if (monReqParserMsg == null || monReqParserMsg.equalsIgnoreCase("Incomplete configuration found")) {
        cmonLog.errorLog(className, "runOnce", "","","Get Invalid request from NS/NDE. ParseMonitorReqMsg = " + monReqParserMsg);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "","","Getting invalid XML configuration. So please provide correct xml. " +
              "Going to close monitor.");
        closeMonitor();
      }
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "","","Monitor Request parsed successfully. Going to set Data.");

      // checking tier and server name if configured in vectorPrefix
      if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {

        String serverName = null;

        // %tier% is replaced with the text before '>' in the agent's vector name. For example,
        // "web>host1" gives tier "web". When no vector name is available, DefaultTier is used. The
        // name is expected in tier>server form.
        if (vectorPrefix.contains("%tier%")) {

          String tierName = null;

          if (server != null) {
            vectorName = server.monParameters.getVectorName();  // getting name in case of agent running
          } else if (executor != null){
            vectorName = executor.getMonParameters().getVectorName();  // getting name in case of agent running
          }

          if (vectorName == null || vectorName.equalsIgnoreCase("")) {
            cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
            tierName = "DefaultTier";
          } else {
            String [] nameSplit = vectorName.split(">");
            tierName = nameSplit[0];
            serverName = nameSplit[1];

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Setting tier name = " + tierName);
          }

          vectorPrefix = vectorPrefix.replace("%tier%", tierName);
        }

        // %server% is resolved in this order: the CAV_HOST_NAME environment variable; then the
        // text after '>' in the vector name, which is only read when %tier% was also present; then
        // the local host name from cmonUtils. For example, prefix "%tier%_%server%" with vector
        // name "web>host1" and no environment value becomes "web_host1".
        if (vectorPrefix.contains("%server%")) {

          String serverHostName = System.getenv("CAV_HOST_NAME");

          if ((serverHostName == null || serverHostName.equalsIgnoreCase("")) && vectorName != null) {

            serverHostName = vectorName.split(">")[1];

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Setting server name = " + serverHostName);
          }

          if (serverHostName == null || serverHostName.equalsIgnoreCase("")) {

            serverHostName = cmonUtils.getHostName("HOST");
            cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name (" + serverHostName + ") as server name.");
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Server name = " + serverHostName);

          vectorPrefix = vectorPrefix.replace("%server%", serverHostName);
        }
      }

      // Agent runs stop when MonParameters reports an interruption. Standalone runs rely on
      // isFromMain, which main sets to true and startMonitor sets to false.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        long sampleStartTime = System.currentTimeMillis();
        String currTimeInZuluForm;

        // Checked at the top of every sample, so the monitor stops as soon as the test is reported
        // over.
        if (isTestOver()) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "","","Test is over. Going to close monitor.");
          closeMonitor();
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "","", "Going to get token if configured.");
        // If no usable token can be obtained, this sample skips the request entirely and goes to
        // the token-failure branch below.
        if (fetchToken()) {

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "","", "Going to send request to server and get response.");
          String response = null;

          if (configuration.getTokenMode() > 0) {
            if (configuration.getTokenMode() == 4)
            {
              // For GCP token mode, the request URL placeholders ($currTimeZuluFmt) and
              // ($intervalInSec) are replaced and written back into the configuration. For
              // example, interval 60000 ms gives 60 for ($intervalInSec). Because the stored URL
              // is overwritten, later samples find the placeholders already replaced.
              if (configuration.getTokenAPI().equalsIgnoreCase("gcp")) {
                currTimeInZuluForm = GenericRestTimeConversion.getCurrTimeInZuluForm(configuration.getDelayInterval(), cmonLog);
                if (currTimeInZuluForm == null || currTimeInZuluForm.equals("")) {
                  cmonLog.errorLog(className, "runOnce", "","", "Error while getting zullu time.");
                  closeMonitor();
                }
                configuration.setRequestUrl(configuration.getRequestUrl().replace("($currTimeZuluFmt)", currTimeInZuluForm).replace("($intervalInSec)", String.valueOf(interval/1000)));
              }
            }
          }

          // A configured -C command takes the place of the HTTP request, and its output is parsed
          // as if it were the response body.
          if(configuration.getCommand() != null){
            response = cmonUtils.getRunCommandOutput(configuration.getCommand(), null);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response received after running cmd = " + configuration
                .getCommand() + ", Response = " + response);
          } else {
            // send request to server and get response
            response = sendRequestToServer(configuration.getRequestUrl(), sampleStartTime);
          }

          // If response is null or starting with Error or server is not responding due to some reason then we will retry
          if (response == null || response.equals("") || response.startsWith("ERROR:") || response.startsWith("message\":\"page not found")) {
            // A null or empty response, an "ERROR:" prefix, or a body starting with the
            // page-not-found text all count as a failed sample. getAndCheckRetry acts on the
            // current count before it is incremented here.
            cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
            currRetry = getAndCheckRetry();
            currRetry += 1;
          } else {

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the requestURL = "
                  + configuration.getRequestUrl());

            // Only the first successful response is inspected. If its first character matches
            // GenericRESTConstant.Xml, the response type is set to 1 for the rest of the run, and
            // every later response is converted from XML to JSON.
            if (isFirstResp) {
              if (response.charAt(0) == GenericRESTConstant.Xml) // Added for handling xml format
              {
                configuration.setResponseType(1);
              }

              isFirstResp = false;
              
            }

            if (configuration.getResponseType() == 1) // Added for handling xml format
            {
              response = genericRestParser.getGenericRestMonitorExecutor().parseXmlToJson(response);
            }

            // getAndSetData fills vectorMap from the JSON. A false result counts as a failed
            // sample with the same retry handling as an empty response.
            if (!genericRestParser.getGenericRestMonitorExecutor().getAndSetData(response, vectorMap)) {
              cmonLog.errorLog(className, "runOnce", "","","Monitor Data not set successfully.");
              currRetry = getAndCheckRetry();
              currRetry += 1;
            } else {
              // send data to server. If this fails we will close monitor and give error.
              if (!createAndSendData()) {
                // Unlike fetch or parse failures, a failure to send data is not retried; it closes
                // the monitor directly.
                cmonLog.errorLog(className, "runOnce", "","", "Error in sending data. so closing monitor.");
                closeMonitor();
              } else {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                }
                // A complete successful sample resets the retry counter, so only consecutive
                // failures count toward maxRetryConnection.
                currRetry = 0;
              }
            }
          }

        } else {

          cmonLog.errorLog(className, "runOnce", "","", "Error in getting token.");
          // Token failures close the monitor once currRetry has reached maxRetryConnection. This
          // path does not call getAndCheckRetry, so it sends no NaN rows and no deletes.
          if (currRetry >= maxRetryConnection) {
            closeMonitor();
          }
          currRetry += 1;
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Current Retry Count = " + currRetry
              + ", Thread sleeping for = " + interval);

        // The sleep is shortened by the time the sample took. For example, interval 60000 ms with
        // 2500 ms of processing sleeps 57500 ms. If processing took the whole interval or longer,
        // the next sample starts at once without sleeping.
        long sampleProcessTime = System.currentTimeMillis() - sampleStartTime;
        long sleepTime = interval;
        if(sampleProcessTime > 0) {
          sleepTime  = interval - sampleProcessTime;
          cmonLog.debugLog(className, "runOnce","","","Time Taken in processing sample = " + sampleProcessTime + ", sleep interval = " + sleepTime);
          if(sleepTime < 1){
            cmonLog.debugLog(className, "runOnce","","","Time Taken in processing sample = " + sampleProcessTime + " is more then or equal inteval, so monitor continue to next sample.");
            // Cleared here as well because continue skips the clear further down. Without it,
            // values from this sample would still be in vectorMap when the next response is
            // merged.
            vectorMap.clear();  // clearing map for next instance.
            continue;
          }
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        vectorMap.clear();  // clearing map for next instance.
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "","", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Handles one failed sample, based on currRetry before runOnce increments it. Below the limit,
   * the first failure (0) only logs. Later failures also run delVectorFromSample, which pushes
   * every id-holding vector missing from vectorMap toward deletion, usually all of them since
   * vectorMap is normally empty. At exactly the limit, with no executor, the monitor closes. Above
   * the limit, or under an executor, it keeps logging and retrying. Example with limit 3: failures
   * see 0, 1, 2, 3, and the fourth closes a server or standalone monitor.
   */
  private int getAndCheckRetry() {
    if (currRetry >= maxRetryConnection)  {
      if(currRetry == maxRetryConnection && executor == null)  {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        closeMonitor();
      } else {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
      }
    } else {
      logEvent("Critical", "Either Response is Null/Partial or Server is down. URL = " + this.configuration.getRequestUrl() + ". so monitor will retry.");
      // check for deleted vector
      if (currRetry > 0) {
        if(!delVectorFromSample()) {
          cmonLog.errorLog(className, "createAndSendData", "","","Error occur in delete vector.");
        }
      }
    }
    return currRetry;
  }

  /**
   * Writes one line per entry in vectorMap, then lets delVectorFromSample handle vectors that are
   * absent. When MonParameters asks for more than one sample, the output is wrapped in
   * SAMPLE_BEGIN and SAMPLE_END. It returns false on a delete failure or any exception, and
   * runOnce then closes the monitor.
   */
  private boolean createAndSendData() {
    StringBuffer sb;

    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createAndSendData", "","","Method called.");

      // Send sample begin
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      Iterator keysetiterator = vectorMap.keySet().iterator();

      while(keysetiterator.hasNext())
      {
        // Reset for every vector and set back to true only when the vector below has no id yet. It
        // therefore describes this vector, not the sample as a whole.
        isFirstSample = false; //Consider only first sample
        String key = (String)keysetiterator.next(); // this is the name of the vector

        sb = new StringBuffer();

        // Get total graph count to form fixed NaN data. Done only once.
        if(checkGraphCount){
          // The values are split on single spaces, so "1.5 2 7" gives a graph count of 3. Only the
          // first vector seen is measured, so all vectors are expected to carry the same number of
          // values.
          graphCount = vectorMap.get(key).toString().split(" ").length;
          for(int i = 0; i < graphCount; i++){
            fixedDelVecStr.append(Double.NaN).append(" ");
          }
          checkGraphCount = false;
        }

        // Trick to assign sequence id to vectors
        if(vecSeqIdMap.get(key) == null) {
          // A vector seen for the first time takes the next id. For example, A then B in the first
          // sample get 0 and 1; if B is later deleted and then returns, it gets 2.
          vecSeqIdMap.put(key, vecSeqID++);
          isFirstSample = true;
        }

        // remove vector from delete list. if available
        if(delVectorMap.get(key) != null) {
          // The vector is present again, so its absence count starts over.
          delVectorMap.remove(key);
        }

        // create data according to sample/num sample
        if(!key.equals("fixed")){ // check for fixed vector name
          // A new vector's line is "id:prefix<separator>name|values", or "id:name|values" without
          // a prefix. Known vectors send only "id|values". For example, id 4 with values "1 2"
          // sends "4|1 2".
          if(isFirstSample){
            // check for configured prefix in vector name and create vector data
            if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
              sb.append(vecSeqIdMap.get(key) + ":" + vectorPrefix + strVectorSeparator + key + "|" + vectorMap.get(key) + "\n"); // Create sample vector data
            } else {
              sb.append(vecSeqIdMap.get(key) + ":" + key + "|" + vectorMap.get(key) + "\n"); // Create sample vector data
            }
          } else {
            sb.append(vecSeqIdMap.get(key) + "|" + vectorMap.get(key) + "\n"); // Create sample vector data
          }
        } else {

          // check for configured prefix in vector name and create fixed vector data
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
            // The key "fixed" marks a non-dynamic monitor. With a prefix, the prefix itself serves
            // as its name ("id:prefix|values" first, then "id|values"). Without a prefix, only the
            // raw values are sent.
            if(isFirstSample)
              sb.append(vecSeqIdMap.get(key) + ":" + vectorPrefix + "|" + vectorMap.get(key) + "\n");
            else
              sb.append(vecSeqIdMap.get(key) + "|" + vectorMap.get(key) + "\n");
          } else
              sb.append(vectorMap.get(key) + "\n"); // Create sample Fixed data
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "createAndSendData", "","","Sending Data = " + sb.toString());
        if (sb != null || sb.toString() != "")
          sendData(sb.toString());
      }

      // call delete vector method
      if(!delVectorFromSample()) {
        cmonLog.errorLog(className, "createAndSendData", "","","Error occur in delete vector.");
        return false;
      }

      // Send sample end
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createAndSendData", "","", "Exception = ", e);
      cmonLog.errorLog(className, "createAndSendData", "","","Exception occur = " + e);
      return false;
    }

    return true;
  }

  //for sending delete vector data only if current vector data not coming
  public boolean delVectorFromSample() {
    // Walks every vector that holds an id. Each one missing from vectorMap gets a NaN row. Absent
    // vectors are then collected into one DELETE_VECTOR line, either after -c consecutive misses
    // or at the first miss when -c is 0 or less. The method returns true as soon as the iteration
    // reaches the key "fixed", since a non-dynamic monitor never deletes. Any exception returns
    // false.
    StringBuffer sb, fixedBuff;

    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "delVectorFromSample", "","","Method called.");

      sb = new StringBuffer();

      Iterator keysetiterator = vecSeqIdMap.keySet().iterator();

      while(keysetiterator.hasNext())
      {
        fixedBuff = new StringBuffer();
        String key = (String)keysetiterator.next(); // this is the name of the vector

        if(key.equalsIgnoreCase("fixed")) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "delVectorFromSample", "","","Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }

        // check if delete vector is not in current sample then append sample data with NaN values
        if(vectorMap.get(key) == null) {
          // An absent vector still sends one row per sample until it is deleted. For example, id 4
          // with graph count 3 sends "4|NaN NaN NaN".
          fixedBuff.append(vecSeqIdMap.get(key) +"|"+fixedDelVecStr.toString().trim()+"\n" );
        }

        if (fixedBuff != null && fixedBuff.toString() != null && !fixedBuff.toString().equals("")) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "createAndSendData", "", "", "Sending NaN data for deleted vector = " + fixedBuff.toString());
          sendData(fixedBuff.toString());
        }

        // Put vectors in HashMap for DELETE_VECTOR. Also check delete vector occurence
        if(configuration.getDelVectorOccurenceCount() > 0){
          // Each absence adds one to the vector's count; a missing count entry starts at 1.
          if(vectorMap.get(key) == null) {
            if(delVectorMap.get(key) == null) {
              delVectorMap.put(key, 1);
            } else {
              int v = delVectorMap.get(key);
              delVectorMap.put(key, ++v);
            }
          }
          // When the count reaches -c, for example the third missed sample with -c 3, the vector
          // is added to the delete list as "id:name ". Its count is reset to 0, which marks it for
          // id removal below.
          if(delVectorMap.get(key) != null && delVectorMap.get(key) == configuration.getDelVectorOccurenceCount()) {
            // create string for delete vector
            sb.append(vecSeqIdMap.get(key) + ":" + key + " ");
            delVectorMap.put(key, 0);
          }
        } else {
          // With no occurrence count configured, a vector is deleted on its first missed sample.
          if(vectorMap.get(key) == null) {
            sb.append(vecSeqIdMap.get(key) + ":" + key + " ");
            delVectorMap.put(key, 0);
          }
        }
      }

      // Entries are joined with spaces, for example "4:B 7:D". The prefix and separator are placed
      // only once, at the front of the whole list.
      String delStr = sb.toString().trim();
      if(!delStr.equals("")) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "delVectorFromSample", "", "","sending delete vector data. delete vector = " + delStr);
        if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) {
          sendData("DELETE_VECTOR|" + vectorPrefix + strVectorSeparator + delStr + "\n");
        } else {
          sendData("DELETE_VECTOR|" + delStr + "\n");
        }
        // delete vector name from vecSeqIdMap after delete vector
        for(String hashKey : delVectorMap.keySet())
        {
          // Every vector whose count is 0 loses its id here, so if it reappears it is treated as
          // new, with a new id and the long line form. Its 0 entry stays in delVectorMap until the
          // vector is seen again.
          if(vecSeqIdMap.get(hashKey) != null && delVectorMap.get(hashKey) == 0)
            vecSeqIdMap.remove(hashKey);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "delVectorFromSample", "","", "Exception = ", e);
      cmonLog.errorLog(className, "delVectorFromSampl", "","","Exception occur = " + e);
      return false;
    }
    return true;
  }

  // this is public function. This returns Authorization token corresponding to a specific tokenMode and tokenSource
  public boolean fetchToken() {

    // Makes sure TokenDTOj holds a token for the configured mode. Mode 1 uses the -A text as the
    // token. Mode 2 reads it from the file named by -A. Mode 3 calls the -A URL and extracts it
    // with a JSON path. Mode 4 asks the GCP generator. Mode 0, or a mode without -A, does nothing
    // and returns true. Every failure returns false, which runOnce counts as a retry.
    String response = null;
    long startTimeToGetTokenUrlJson, endTimeToGetTokenUrlJson = 0;
    
    try {

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "fetchToken", "","","Method Called.");

      // 0 = Not required, 1-4 = authorization token required. All authorization gererated according to options configured by user
      if (configuration.getTokenMode() > 0){
        // TokenMode = 1 -> direct static token set
        if(configuration.getTokenMode() == 1 && configuration.getTokenArgument() != null){
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "","","Going to set token.");
          if(!setTokenToDTO(configuration.getTokenArgument()))
            return false;
        }

        // TokenMode = 2 -> set static Token from the kube token file
        else if(configuration.getTokenMode() == 2 && configuration.getTokenArgument() != null){

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "","","Going to get token from file.");
          if(!setTokenUsingFilePath()) {
            cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
            return false;
          }
        }

        // TokenMode = 3 -> generate token from tokenURL
        else if(configuration.getTokenMode() == 3 && configuration.getTokenArgument() != null){

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "","","Going to get token from TokenURL.");

          // get response from TokenURL
          response = sendRequestToServer(configuration.getTokenArgument(), configuration.getTokenAPI());
          // The token URL is called on every sample, before the expiry check below, using the
          // overload that writes the tokenAPI value as the body of a PUT. The timing measured here
          // covers only parsing, not the request.
          startTimeToGetTokenUrlJson = System.currentTimeMillis();

          // Get Access Token only if not generated till now or it has expired.
          if(getToken() == null || (System.currentTimeMillis() >= (TokenDTOj.getBufferPeriod() + TokenDTOj.getExpiration_Time()))) {

            // Reached when no token exists yet or when now has passed expiration time plus buffer
            // period. For example, in buffer mode with expiration set to the fetch time T and a
            // buffer of 3600000 ms, a new token is taken from T + 3600000 onward.
            if (getToken() == null && cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "","","Going to generate token for the first time.");
            if (getToken() != null && getToken() != "") {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Going to generate token again.");
            }

            try {
              // set jsonTag from tokenURL if token is provided in form of json otherwise set received string as a Token
              if (configuration.getTokenURLJsonPath() != null && !configuration.getTokenURLJsonPath().equalsIgnoreCase("")) {

                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "", "", "Getting token using token path. Token path = " + configuration.getTokenURLJsonPath());

                // Expiration starts as the fetch time. The expiry-path handling below overwrites
                // it; in buffer mode it is simply set to the current time again.
                TokenDTOj.setExpiration_Time(System.currentTimeMillis());

                // The first element of the list that the JSON path yields becomes the token. A
                // missing or empty first element fails the fetch.
                ArrayList token = JsonPath.read(response, configuration.getTokenURLJsonPath());

                if(token == null || token.get(0) ==  null || token.get(0).toString().equalsIgnoreCase("")){
                  cmonLog.errorLog(className,"fetchToken", "","","Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                  return false;
                }

                if (!setTokenToDTO(token.get(0).toString())) {
                  return false;
                }

                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "", "", "Token set successfully. Updated token expiration time = " + TokenDTOj.getExpiration_Time() + ", Buffer Period time = " + TokenDTOj.getBufferPeriod() + "ms.");
              }

              // handling for tokenExpireTime
              if (configuration.getTokenExpireJsonPath() != null && !configuration.getTokenExpireJsonPath().equalsIgnoreCase("")) {

                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "","","Going to get token expiration time from path = " + configuration.getTokenExpireJsonPath());

                ArrayList expTime = JsonPath.read(response, configuration.getTokenExpireJsonPath());

                if(expTime == null || expTime.get(0) ==  null || expTime.get(0).toString().equalsIgnoreCase("")){
                  cmonLog.errorLog(className,"fetchToken", "","","Error in getting Token Expire Time = " + configuration.getTokenExpireJsonPath());
                  return false;
                }

                // With -b, the value at the expiry path is taken as a lifetime: it becomes the
                // buffer period (converted to milliseconds using -M), and expiration is set to
                // now. Without -b, the value is an absolute expiry time and the buffer is 0.
                if(configuration.isEnableBufferPeriod()){
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is buffer time.");
                  TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(expTime.get(0).toString(), configuration.getTokenTimeFormat()));

                  TokenDTOj.setExpiration_Time(System.currentTimeMillis());
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = " + TokenDTOj.getBufferPeriod() + "ms.  Expiration time = " + TokenDTOj.getExpiration_Time());

                }
                else{
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is expire time.");
                  TokenDTOj.setBufferPeriod((long)0);
                  TokenDTOj.setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(expTime.get(0).toString(), configuration.getTokenTimeFormat()));
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = " + TokenDTOj.getBufferPeriod() + "ms. Expiration time = " + TokenDTOj.getExpiration_Time());
                }

                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "","","Expiration time set successfully.");
              }

              endTimeToGetTokenUrlJson = System.currentTimeMillis();
              cmonLog.debug(className, "fetchToken", "Time taken in getting response from token url = " + (endTimeToGetTokenUrlJson - startTimeToGetTokenUrlJson) + " millisecond");
            }catch (Exception e){
              cmonLog.errorLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL using jsonPath");
              cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL. Exception = ", e);
              return false;
            }
          } else {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "fetchToken", "","","Token not expired yet, so continuing with the same token.");
          }
        }

        // TokenMode = 4 -> generate Token for API
        else if (configuration.getTokenMode() == 4 && configuration.getTokenArgument() != null) {

          // For GCP, a token is renewed once now reaches expiration minus buffer, so a buffer
          // renews it early. For example, expiration E with a buffer of 300000 ms refreshes from E
          // - 300000 onward.
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for api = " + configuration.getTokenMode());

          // TokenAPI = gcp
          if (configuration.getTokenAPI().equalsIgnoreCase("gcp")) {

            // Get Access Token only if not generated till now or it has expired.
            if (getToken() == null || (System.currentTimeMillis() >= (TokenDTOj.getExpiration_Time() - TokenDTOj.getBufferPeriod()))) {
              if (getToken() == null) {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
              } else if (getToken() != null && getToken() != "") {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
              }
              // A new generator is created for each refresh. It writes both the access token and
              // its expiry into TokenDTOj, and false means no token was produced.
              genericRestGcpTokenGenerator = new GenericRestGCPTokenGenerator();

              if (!genericRestGcpTokenGenerator.setAccessToken(configuration, TokenDTOj, cmonLog)) {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
                return false;
              }
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully.");

              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "fetchToken", "", "", "Expire time = " + TokenDTOj.getExpiration_Time());
            } else {
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
            }
          } else {
            // Token mode 4 supports only the gcp API; any other -I value fails every fetch.
            cmonLog.errorLog(className, "", "", "", "Provided api type = " + configuration.getTokenMode() + " is not implemented yet.");
            return false;
          }
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "fetchToken", "","","Update request URL = " + this.configuration.getRequestUrl());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "fetchToken", "","", "Exception = ", e);
      return false;
    }
    return true;
  }

  // Reads the token from the configured file, skipping newline characters.
  private boolean setTokenUsingFilePath(){

    // Reads the file named by -A byte by byte and drops every '\n', so a trailing newline does not
    // end up in the Authorization header; '\r' and all other bytes are kept. A missing file
    // returns false, and the stream is closed in finally even when reading fails.
    try {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setTokenUsingFilePath","","","Method called.");
      File f = new File(configuration.getTokenArgument()); 
      if (!f.exists()) {
        return false;
      }
      StringBuffer fileContent = new StringBuffer();
      InputStream in = new FileInputStream (f);
      try { 
        while (in.available() > 0) {
           char ch = (char) in.read();
           if (ch == '\n') {
             if (cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "setTokenUsingFilePath","","","New line found in token, hence skipping this line.");
             continue; //if newline found then skip this line.
           }
           fileContent.append(ch);
        }        
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath","","","Caught exception in read file ", e);
        return false;
      } finally {
        in.close(); 
      }
      
      if(!setTokenToDTO(fileContent.toString()))
      return false;
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setTokenUsingFilePath","","","Caught exception in getting kube token ", e);
      return false;
    } 
    return true;
    
  }

  /**
   * Builds a fresh configuration from the arguments, then checks option combinations. Invalid
   * combinations go through usage. A parse exception, such as a non-numeric -K or -c, returns
   * false, which startMonitor reports and main treats as a reason to stop. The -R, -o and -i
   * options are exceptions: bad values there keep their previous setting.
   */
  @Override
  public boolean parseOption(String args[]){

    int ch;
    configuration = getGenericRestConfiguration(); // Initialize Configuration
    
    try{
      boolean requestUrlSet = false,
          requestUrlHeaderSet = false,
          userNameSet = false,
          passwordSet = false,
          proxyUrlSet = false,
          proxyUserSet = false,
          proxyPwdSet = false,
          urlReadTimeoutSet = false,
          tokenModeSet = false,
          tokenAPISet = false,
          tokenArgumentSet = false,
          tokenUrlHeaderSet = false,
          tokenJsonPathSet = false,
          tokenExpireJsonPathSet = false,
          isEnabledBufferPeriod = false,
          tokenBufferPeriodSet = false,
          tokenTimeFormatSet = false,
          delayIntervalSet = false,
          delVectorOccurenceCountSet = false,
          vectorPrefixSet = false,
          monParamSet = false,
          setIntervalSet = false,
          maxRetryConnectionSet = false,
          urlRequestTypeSet = false,
          urlReqBodySet = false,
          cmdSet = false,
          tokenRequestBodySet = false,
          tokenRequestTypeSet = false;
      // Maps each long option name to the same character as its short form, so both spellings
      // reach the same switch case.
      LongOpt[] longopts = new LongOpt[30];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[1] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[4] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longopts[5] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[8] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[9] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[11] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[13] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[14] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'b');
      longopts[15] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[16] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[17] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[18] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[19] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[20] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[21] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[22] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[23] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[24] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[25] = new LongOpt("reqType",LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[26] = new LongOpt("reqBody",LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[27] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[28] = new LongOpt("tokenReqBody",LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[29] = new LongOpt("tokenReqType",LongOpt.REQUIRED_ARGUMENT, null, 'q');

      // Letters followed by ':' take an argument; e, D and b are plain flags.
      Getopt g = new Getopt(className, args, "r:h:U:S:W:u:s:o:K:I:A:t:T:p:B:M:d:c:X:y:i:R:f:g:C:a:q:eDb", longopts);
      // set opterr to false so that it will not print error about unknown option.
      g.setOpterr(false);

      while((ch = g.getopt()) != -1)
      {
        switch(ch)
        {
          case 'D':/* Debug */
            cmonConfig.addConfigParam("debugFlag", "on");
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting the debug on");
            break;

          // The delay is in milliseconds, because sendRequestToServer subtracts it from
          // millisecond timestamps. Unlike -R, -o and -i, a bad value here fails the whole parse.
          case 'd':/* Delay Interval*/
            try {
              configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayIntervalSet, ch, g)));
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "","Delay Interval set successfully. Delay interval = " + configuration.getDelayInterval());
            }catch(Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }
            break;

          case 'C':/* Command to execute */
            // The command is URL-decoded, so "ls%20-l" or "ls+-l" both become "ls -l".
            configuration.setCommand(URLDecoder.decode(getAndCheckOptArg(cmdSet, ch, g),"UTF-8"));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting command = " + configuration.getCommand());
            cmdSet = true;
            break;

          case 'R':/* Maximum Retry count */
            try {
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnectionSet, ch, g));
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "","Setting Maximum Retry Count = " + maxRetryConnection);
            }  catch (Exception e) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "","","Invalid maxRetryConnection passed " +
                    "so setting default maxRetryConnection = " + maxRetryConnection);
            }
            break;

          case 'r':/* request URL */
            configuration.setRequestUrl(getAndCheckOptArg(requestUrlSet, ch, g));
            requestUrlSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","request URL = " + configuration.getRequestUrl());
            break;

          case 'h':/*request URL headers*/
            // Headers are given as one comma-separated list, and each entry is later split at its
            // first ':'. For example, "Accept:application/json,X-A:b:c" yields Accept and X-A with
            // value "b:c". A header value cannot contain a comma.
            String strRequestHeaders = getAndCheckOptArg(requestUrlHeaderSet, ch, g);
            configuration.setURLHeadersList(Arrays.asList(strRequestHeaders.split(",")));
            requestUrlHeaderSet = true;
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting request URL Headers = " + configuration.getURLHeadersList());
            break;

          case 'f':/* request URL Type */
            configuration.setUrlRequestType(getAndCheckOptArg(urlRequestTypeSet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","request Type = " + configuration.getUrlRequestType());
            urlRequestTypeSet = true;
            break;

          case 'g':/* request URL Body*/
            configuration.setURLRequestBody(getAndCheckOptArg(urlReqBodySet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","request Body = " + configuration.getURLRequestBody());
            urlReqBodySet = true;
            break;

          case 'U':/* User name */
            configuration.setUserName(getAndCheckOptArg(userNameSet, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting configuration.getUserName() = " + configuration.getUserName());
            userNameSet = true;
            break;

          case 'S':/* Password */
            configuration.setPassword(getAndCheckOptArg(passwordSet, ch, g));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Password.");
            passwordSet = true;
            break;

          case 'W': // Proxy Server Name
            // Expected as host:port. A value without ':' goes to usage, and anything after a
            // second ':' is ignored.
            String strProxy = getAndCheckOptArg(proxyUrlSet, ch, g);
            String [] arrProxy = strProxy.split(":");

            if(arrProxy.length < 2)
              usage("Invalid Proxy URL: " + strProxy + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");

            configuration.setProxyHost(arrProxy[0]);

            try {
              configuration.setProxyPort(Integer.parseInt(arrProxy[1]));
            } catch (NumberFormatException e) {
              usage("Invalid Poxy Port: " + arrProxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
            }
            proxyUrlSet = true;
            break;

          case 'u': //Proxy UserName
            configuration.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, g));

            proxyUserSet = true;
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting Proxy configuration.getUserName() = " + configuration.getProxyUser());
            break;

          case 's': //Proxy Password
            configuration.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting Proxy Password.");
            proxyPwdSet = true;
            break;

          case 'o': /* URL timeout*/
            try {
              // One value sets both the connect timeout used by the token request and the read
              // timeout used by both request methods.
              urlTimeout = urlReadTimeout = Integer.parseInt(getAndCheckOptArg(urlReadTimeoutSet, ch, g));
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Setting URL response Timeout = " + urlTimeout);
              }
              urlReadTimeoutSet = true;
            }catch(Exception e) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "","","Invalid urlTimeout passed " +
                    "so setting default urlTimeout = " + urlTimeout);
            }
            break;

          case 'K': /* TokenMode */
            configuration.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet, ch, g)));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Token Mode is set to " + configuration.getTokenMode());
            tokenModeSet = true;
            break;
            
          case 'I': /* TokenType */
            configuration.setTokenAPI(getAndCheckOptArg(tokenAPISet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Token API is set to " + configuration.getTokenAPI());
            tokenAPISet = true;
            break;

          case 'a': /* Token request Body*/
            // The -a value is URL-decoded and stored as the tokenAPI value, which is what the
            // token request's PUT body is taken from.
            configuration.setTokenAPI(URLDecoder.decode(getAndCheckOptArg(tokenRequestBodySet, ch, g),"UTF-8"));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting API token = " + configuration.getTokenAPI());
            tokenRequestBodySet = true;
            break;

          case 'q':/* request Token Type */
            configuration.setTokenRequestType(getAndCheckOptArg(tokenRequestTypeSet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting token type = " + configuration.getTokenRequestType());
            tokenRequestTypeSet = true;
            break;

          case 'A': /* TokenSource*/
            configuration.setTokenArgument(getAndCheckOptArg(tokenArgumentSet, ch, g));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Token argument passed = " + configuration.getTokenArgument());
            tokenArgumentSet = true;
            break;

          case 't': /*Token URL headers*/
            configuration.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(tokenUrlHeaderSet, ch, g).split(",")));
            tokenUrlHeaderSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting token url headers = " + configuration.getTokenRequestHeaders());
            break;

          case 'T': /* Token Json Path*/
            configuration.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonPathSet, ch, g));
            tokenJsonPathSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting token url json path = " + configuration.getTokenURLJsonPath());
            break;

          case 'p':/* Token Expire Json Path */
            configuration.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpireJsonPathSet, ch, g));
            tokenExpireJsonPathSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting tokenExpireJsonPath = " + configuration.getTokenExpireJsonPath());
            break;

          case 'M': /* Token time format */
            configuration.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatSet, ch, g));
            tokenTimeFormatSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting token expire time format = " + configuration.getTokenTimeFormat());
            break;

          case 'b':/* Enabling Token Buffer Period */
            configuration.setEnableBufferPeriod(true);
            isEnabledBufferPeriod = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Is buffer Period enable = " + configuration.isEnableBufferPeriod());
            break;

          case 'B':/* Token Expired time */
            configuration.setTokenBufferPeriod(getAndCheckOptArg(tokenBufferPeriodSet, ch, g));
            tokenBufferPeriodSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","","","Setting token expired period = "+ configuration.getTokenBufferPeriod());
            break;

          case 'c':/* Delete vector occurrence count */
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(delVectorOccurenceCountSet, ch, g)));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption","", "","Delete vector occurence count = "+ configuration.getDelVectorOccurenceCount());
            delVectorOccurenceCountSet = true;
            break;

          case 'X': /*Vector Prefix*/
            // The literal NOPREFIX (any case) clears the prefix, so lines are sent without one.
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, ch, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Argument Vector Prefix = " + vectorPrefix);
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix="";
            break;

          case 'y':/* Get Monitor Parameters */
            monitorRequest = getAndCheckOptArg(monParamSet, ch, g);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Setting standalone monitor request.");
            monParamSet = true;
            break;

          case 'i':/* Get Monitor Interval */
            try {
              // An interval rejected by ValidateInterval keeps the previous interval instead of
              // failing the parse.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(setIntervalSet, ch, g));
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              setIntervalSet = true;
            }catch(Exception e){
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;

          case 'e':/* Enable Encrypt Password */
            configuration.setEncryptedPassword(true);
            break;

          // Unknown options are logged and skipped, because getopt's own error printing is turned
          // off.
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "","","Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // At least one data source is required: a URL (-r) or a command (-C).
      if((!requestUrlSet) && (!cmdSet))
        usage("Mandatory option -r/--<url> or -C/--<cmd> is missing.");

      // User and password must be given together; either one alone is rejected.
      if(userNameSet){
        if(!passwordSet)
          usage("Either -U/--<user> or -S/--<pwd> is missing.");
      } else if(passwordSet){
        usage("Either -U/--<user> or -S/--<pwd> is missing.");
      }

      // Proxy credentials are checked only when -W is given, and they also must come as a pair.
      if(proxyUrlSet){
        if(proxyUserSet) {
          if(!proxyPwdSet)
          usage("Either -u/--<configuration.getProxyUser()> or -s/--<proxyPwd> is missing.");
        } else if(proxyPwdSet) {
          usage("Either -u/--<configuration.getProxyUser()> or -s/--<proxyPwd> is missing.");
        }
      }

      // Token rules by mode: modes 1 and 2 reject every expiry-related option. Mode 3 needs -T and
      // exactly one of -p or -B, and -B also requires -b. Mode 4 needs -I. Any other mode number
      // is rejected. Using -A or -I without -K is also rejected.
      if(tokenModeSet){
        if(!tokenArgumentSet)
          usage("-A/--<tokenSource> is mandatory option for token mode = " + configuration.getTokenMode());

        if(configuration.getTokenMode() == 1 || configuration.getTokenMode() == 2){
          if(tokenBufferPeriodSet || isEnabledBufferPeriod || tokenTimeFormatSet || tokenUrlHeaderSet
            || tokenJsonPathSet || tokenExpireJsonPathSet ) {
            usage("-B/--<tokenBufferTime> or -b/--<isTokenBuffer> or -t/--<tokenUrlHeader> or" +
                " -M/--<tokenTimeFormat> or -T/--<tokenJsonTag> or -p/--<tokenExpJsonTag> is not required for token" +
                " mode = " +configuration.getTokenMode());
          }
        }else if(configuration.getTokenMode() == 3) {
          if(!tokenJsonPathSet)
            usage("-T/--<tokenJsonTag> is mandatory option for token mode = " + configuration.getTokenMode());

          if((tokenExpireJsonPathSet && tokenBufferPeriodSet) || (!tokenExpireJsonPathSet && !tokenBufferPeriodSet))
            usage("Either use -p<tokenExpirationJsonPath> or -B/--<tokenBufferTime> for token mode = " +
                configuration.getTokenMode());
          if(tokenBufferPeriodSet){
            if(!isEnabledBufferPeriod){
              usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
            }
          }
        }else if(configuration.getTokenMode() == 4) {
          if(!tokenAPISet)
            usage("-I/--<tokenType> is missing.");
        }
        else {
          usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
        }
      }else if(tokenArgumentSet || tokenAPISet){
        usage("-K/--<tokenMode> is mandatory if -A/--<tokenSource> or -I/--<tokenType> is used.");
      }

      // Token URL headers only make sense for mode 3, the only mode that calls a token URL.
      if(tokenUrlHeaderSet) {
        if(!tokenModeSet) {
          usage("-K/--<tokenMode> is mandatory option if token headers are passed.");
        } else if(configuration.getTokenMode() != 3) {
          usage("If -t/--<tokenUrlHeader> is passed then -K/--<tokenMode> can only be 3.");
        }
      }

      // Instantiate the token object and set buffer period configured by user
      if(tokenBufferPeriodSet) {
        if(!isEnabledBufferPeriod){
          usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
        }else{
          // A fixed -B buffer is converted to milliseconds using the -M format and stored before
          // the first fetch. Mode 3 then adds it to expiration when deciding whether to refresh.
          TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(configuration.getTokenBufferPeriod(), configuration.getTokenTimeFormat()));
        }
      }

    }catch(Exception e){
      cmonLog.errorLog(className, "parseOption", "","","Exception while parsing arguments. Exception = " + e);
      cmonLog.stackTraceLog(className, "parseOption", "","", "Exception = ", e);
      return false;
    }
    return true;
  }

  /**
   * Agent entry point. It takes the argument string from the server's or executor's MonParameters,
   * and for a server also its output stream. It then parses the arguments and runs the polling
   * loop in this same thread, so it returns only when runOnce does.
   */
  @Override
  public void startMonitor() {

    String argument = null;
    try {

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor","","","Method called");

      // Cleared so that the loop in runOnce is ended only through MonParameters interruption.
      isFromMain = false;
      
      if (server != null) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);

        outToClient = server.outTOClient;
        argument = server.monParameters.cmdArgs;
        
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "","Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);

        argument = executor.getMonParameters().cmdArgs;
      }
      
        // The argument string is split into an array so it can go through the same getopt parsing
        // as a command line.
        if (parseOption(cmonUtils.convertStringTOStringArray(argument)))
          runOnce();
        else {
          cmonLog.errorLog(className, "startMonitor", "", "","Error in parsing monitor arguments");
          usage("Error in parsing arguments. Argument - " + argument);
          closeMonitor();
        }

    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "","Caught exception in start monitor", e );
    }
  }

  /**
   * Fetches the monitored URL for one sample and returns the body. It returns "" for a non-200
   * status, a non-HTTP connection or any exception; runOnce treats an empty result as a failed
   * sample.
   */
  public String sendRequestToServer(String requestUrl, long startTime) {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "sendRequestToServer", "","","Method called for request = " + requestUrl);

    int statusCode = 0; 
    URL url = null;
    URLConnection connection = null;
    String returnData = "";
    String configuredUrl = requestUrl;
    DataOutputStream output = null;
    InputStream httpResponse = null;
    HttpURLConnection httpurlconnection = null;

    try{

      // Update startTime, endTime and timeZone
      if (configuration.getUrlRequestType().equalsIgnoreCase("GET")) {
        // GET URLs get a time window one interval long that ends one delay before the sample
        // start. For example, start 1000000, delay 5000 and interval 60000 give $start_time
        // 935000, $end_time 995000 and $interval 60000.
        if (requestUrl.indexOf("$start_time") != -1) {
          requestUrl = requestUrl.replaceAll("\\$start_time", Long.toString(startTime - configuration.getDelayInterval() - interval));
        }
        if (requestUrl.indexOf("$end_time") != -1) {
          requestUrl = requestUrl.replaceAll("\\$end_time", Long.toString(startTime - configuration.getDelayInterval()));
        }
        if (requestUrl.indexOf("$interval") != -1) {
          requestUrl = requestUrl.replaceAll("\\$interval", Long.toString(interval));
        }

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updated URL = " + requestUrl);
      }

      url = new URL(requestUrl);
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "","Making connection using URL = " +url.toString());

      // Use the proxy if one is configured
      doSslHandshake();
      // The Authenticator is installed JVM-wide and only answers proxy challenges, returning null
      // for server challenges.
      if (configuration.getProxyHost() != null && !configuration.getProxyHost().equals("")) {
        cmonLog.debugLog(className, "sendRequestToServer", "","","ProxyIP is = " + configuration.getProxyHost() + ", Proxy Port is = " + configuration.getProxyPort() + ", Proxy configuration.getUserName() = " + configuration.getProxyUser() +", Proxy Password is = ******");
        
        Authenticator.setDefault(new Authenticator() {
          @Override
          public PasswordAuthentication getPasswordAuthentication() {
           if (getRequestorType() != RequestorType.PROXY) return null;
           return new PasswordAuthentication(configuration.getProxyUser(), configuration.getProxyPassword().toCharArray());
          }
        });


        connection = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(configuration.getProxyHost(), configuration.getProxyPort())));
      } else {
        connection = url.openConnection();
      }

      // The connect timeout is fixed at 60000 ms; only the read timeout comes from -o.
      connection.setConnectTimeout(60000);
      connection.setReadTimeout(urlReadTimeout);

      if (configuration.getUserName() != null && !configuration.getUserName().equals("")) {

        // Basic auth sends base64 of "user:password".
        byte[] strEncrypt = Base64.encodeBytesToBytes((configuration.getUserName() + ":" + configuration.getPassword()).getBytes());
        String strAuthorization = new String(strEncrypt);

        connection.setRequestProperty("Authorization", "Basic " + strAuthorization);
      }

      // A held token is sent as "Bearer <token>" in Authorization, replacing any Basic value set
      // above, and also raw in an Authentication header.
      if(getTokenFromDTO() != null) {
        connection.setRequestProperty("Authorization","Bearer "+getTokenFromDTO());
        connection.setRequestProperty("Authentication",getTokenFromDTO());
      }
      // Adding URL headers if configured
      // if request url before time substitution is same as configured url then it can be a main
      // request otherwise it is token url.
      if(configuredUrl.equalsIgnoreCase(configuration.getRequestUrl())){
        // The URL is compared before placeholder substitution, so a templated request URL still
        // matches and gets the -h headers. A call for the token URL gets the -t headers instead.
        if(configuration.getURLHeadersList() != null){
        for (String requestHeaders : (List<String>) (List) configuration.getURLHeadersList()) {
          String[] urlHeader =  requestHeaders.split(":",2);
          connection.setRequestProperty(urlHeader[0], urlHeader[1]);
        }
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer", "", "","Adding response url headers in base url successfully.");
        }
      } else if(requestUrl.equalsIgnoreCase(configuration.getTokenArgument()) && configuration.getTokenRequestHeaders() != null){

        for (String tokenHeaders : (List<String>) (List) configuration.getTokenRequestHeaders()) {
          String[] urlHeader =  tokenHeaders.split(":",2);
          connection.setRequestProperty(urlHeader[0], urlHeader[1]);
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "","Adding token url headers in token url successfully.");
      }
      connection.setUseCaches(false);
      // If request body is available then will send POST otherwise GET.
      if(configuration.getUrlRequestType().equalsIgnoreCase("POST") && configuration.getURLRequestBody() != null){

        // A POST with a -g body is URL-decoded and sent as JSON. It gets the same $start_time,
        // $end_time and $interval replacement as GET URLs, and $tzone becomes the JVM default
        // time-zone id.
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer","","","request type = " + configuration.getUrlRequestType() + ", Request Body = " + configuration.getURLRequestBody() + " After decoding request body = "+ URLDecoder.decode(configuration.getURLRequestBody(), "UTF-8"));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // In case encoded value has come then decoding it. New value are updated.
        String requestBody = URLDecoder.decode(configuration.getURLRequestBody(), "UTF-8");

        // Update startTime, endTime and timeZone in the request body.
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer","","","currentTime = "+startTime+", Delay Interval = "+ configuration.getDelayInterval() +", interval = "+interval);
        if(requestBody.indexOf("$start_time") != -1){
          requestBody = requestBody.replaceAll("\\$start_time", Long.toString(startTime - configuration.getDelayInterval() -interval));
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer","","","Updating request body, startTime = "+(startTime - configuration.getDelayInterval() - interval));
        }
        if(requestBody.indexOf("$end_time") != -1){
          requestBody = requestBody.replaceAll("\\$end_time", Long.toString(startTime - configuration.getDelayInterval()));
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer","","","Updating request body, endTime = " + (startTime - configuration.getDelayInterval()));
        }
        if(requestBody.indexOf("$interval") != -1){
          requestBody = requestBody.replaceAll("\\$interval", Long.toString(interval));
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer","","","Updating request body, interval = "+interval);
        }
        if(requestBody.indexOf("$tzone") != -1){
          requestBody = requestBody.replaceAll("\\$tzone", Calendar.getInstance().getTimeZone().getID());
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer","","","Updating request body, timeZone = "+Calendar.getInstance().getTimeZone().getID());
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer","","","Updated request Body = "+requestBody);
        connection.setRequestProperty("Content-length", String.valueOf(requestBody.getBytes().length));
        output = new DataOutputStream(connection.getOutputStream());
        output.writeBytes(requestBody);
        output.flush();
      } else {
        connection.setDoInput(true);
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestUrl);

      if(connection instanceof HttpURLConnection){
        httpurlconnection = (HttpURLConnection) connection;
        // Redirects are not followed, so a 3xx reply fails the non-200 check below and returns "".
        httpurlconnection.setInstanceFollowRedirects(false);
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "","","Follow redirection = "+ HttpURLConnection.getFollowRedirects());
        // Reading a header field sends the request and reads the response headers, so the request
        // actually goes out here.
        String cookieValue = httpurlconnection.getHeaderField("Set-Cookie");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "","Cookie value in the response is (Set-Cookie header) = " + cookieValue);
        String backendLocation = httpurlconnection.getHeaderField("Backend-Location");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "","Backend-Location value in the response (Backend-Location header) = " + backendLocation);

        statusCode = httpurlconnection.getResponseCode();

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "","","Response status code is = " + statusCode);
        if (statusCode != HttpURLConnection.HTTP_OK)
        {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode);
          logEvent("Critical", "bad Response code :" + statusCode + " from URL = " + requestUrl);
          return "";
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "","","Response status code is = " + statusCode);
      }else{
        return "";
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "","Successfully connected using URL = " + url.toString());

      httpResponse = connection.getInputStream();

      // The body is read in 1024-byte chunks, each turned into a String with the platform default
      // charset.
      byte buf[] = new byte[1024];
      StringBuffer respBuff = new StringBuffer("");
      int a = 0;
      while ((a = httpResponse.read(buf)) != -1) {
        respBuff.append(new String(buf, 0, a));
      }
      String s = respBuff.toString();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "","Response content is = " + s);
      returnData = s;
    } catch (MalformedURLException me) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "","MalformedURLException is = " + me);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
      logEvent("Critical", "MalformedURLException :" + requestUrl);
      return "";
    } catch (IOException ioe) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ioe);
      return "";
    } catch (Exception e) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" +statusCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" +requestUrl);
      return "";
    } finally {
      try {
        if (output != null) {
          output.close();
        }
      } catch(IOException e) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - "+ e);
      }
      try {
        if (httpResponse != null) {
          httpResponse.close();
        }
      } catch(IOException e) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - "+ e);
      }
      if (connection instanceof HttpURLConnection) {
        ((HttpURLConnection) connection).disconnect();
      }
    }
    return returnData;
  }

  // Sends a request to the token URL; for PUT requests the second argument is written as the body.
  @Override
  public String sendRequestToServer(String requestUrl, String requestType) {
    // Used by fetchToken in mode 3. The HTTP method comes from -q: POST writes the -g body as
    // text/xml, PUT writes the second argument as JSON, and anything else is a plain GET. It
    // returns the body, or "" on non-200 or any exception, and it also updates the inherited min,
    // average and max response-time counters.
    int statusCode = 0;
    URL url = null;
    DataOutputStream out = null;
    String returnData = "";
    HttpURLConnection httpurlconnection = null;
    HttpURLConnection conn;
    try{
      //set all the parameters of the jssecacerts
      System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
      // The restricted-headers system property above is set JVM-wide, which is what lets a Host
      // header from -h be set on this request.
      long URLResFGStartTime = System.currentTimeMillis();
      url = new URL(requestUrl);

      // If keystore file name is provided, we will use the cacerts file via java VM parameters
       // setting available keys
      if (configuration.getKeystoreFile() != null)
      {
        // The keystore and truststore properties are JVM-wide and are set only when a keystore
        // file is configured; otherwise doSslHandshake prepares the connection.
        System.setProperty("javax.net.ssl.keyStore", configuration.getKeystoreFile());
        // Set password of keystore if exists
        if(configuration.getKeystoreFile() != null)
          System.setProperty("javax.net.ssl.keyStorePassword", getDecryptedPassword(configuration.getKeystorePassword()));

        // setting trusted key
        if (configuration.getTruststoreFile() != null )
          System.setProperty("javax.net.ssl.trustStore", configuration.getTruststoreFile());
        if (configuration.getTruststorePassword() != null)
           System.setProperty("javax.net.ssl.trustStorePassword", getDecryptedPassword(configuration.getTruststorePassword()));
      } else {  // no keyToolFile
          doSslHandshake();
      }

      // Use the proxy if one is configured
      if (configuration.getProxyHost() != null && !configuration.getProxyHost().equals("")) {
        // Here the proxy Authenticator is installed only when a proxy user is set.
        if (configuration.getProxyUser() != null && !configuration.getProxyUser().equals("")) {
          Authenticator.setDefault(new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
              if (getRequestorType() != RequestorType.PROXY) return null;
              return new PasswordAuthentication(configuration.getProxyUser(), configuration.getProxyPassword().toCharArray());
            }
          });
        }

        conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(configuration.getProxyHost(), configuration.getProxyPort())));
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }

      if (configuration.getUserName() != null && !configuration.getUserName().equals("")) {

        byte[] strEncrypt = Base64.encodeBytesToBytes((configuration.getUserName() + ":" + configuration.getPassword()).getBytes());
        String strAuthorization = new String(strEncrypt);

        conn.setRequestProperty("Authorization", "Basic " + strAuthorization);
      }

      conn.setUseCaches(false);
      // If request body is available then will send POST otherwise GET.
      if(configuration.getTokenRequestType().equalsIgnoreCase("POST") && configuration.getURLRequestBody() != null){
        // POST is used only when a -g body exists; a POST without a body falls through to a plain
        // request.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml");
        conn.setRequestProperty("Content-length", String.valueOf(configuration.getURLRequestBody().getBytes().length));
        out = new DataOutputStream(conn.getOutputStream());
        out.writeBytes(configuration.getURLRequestBody());
        out.flush();
      } else if(configuration.getTokenRequestType().equalsIgnoreCase("PUT")) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestMethod("PUT");

        out = new DataOutputStream(conn.getOutputStream());
        if(requestType != null && !requestType.equals("")) {
          out.write(requestType.getBytes());
        }
        out.flush();
      }else{
        conn.setDoInput(true);
      }

      if(conn instanceof HttpURLConnection){
        httpurlconnection = (HttpURLConnection) conn;
        // Adding URL headers if configured
        if (configuration.getURLHeadersList() != null && !configuration.getURLHeadersList().equals("")) {
          // From the -h headers, only a Host header is copied to the token request; all other
          // headers are ignored here.
          for (String requestHeaders : (List<String>) (List) configuration.getURLHeadersList()) {
            String[] urlHeader =  requestHeaders.split(":",2);
            if (urlHeader[0].trim().equalsIgnoreCase("Host"))
              httpurlconnection.setRequestProperty("Host", urlHeader[1]);
          }
        }
        httpurlconnection.setInstanceFollowRedirects(false);
        // The connect timeout here comes from -o, unlike the fixed 60000 ms in the other request
        // method.
        httpurlconnection.setConnectTimeout(urlTimeout);
        httpurlconnection.setReadTimeout(urlReadTimeout);

        statusCode = httpurlconnection.getResponseCode();
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code (" + statusCode + ") for URL = "+requestUrl);

        long URLResFGEndTime = System.currentTimeMillis();

        //Min, Avg and max-- till now---time taken by monitor url to get the response through monitor
        minUrlRespVal = Math.min(minUrlRespVal, URLResFGEndTime - URLResFGStartTime);
        // Timing covers connecting up to the response code, not reading the body. For example,
        // three calls taking 100, 300 and 200 ms give a min of 100, a max of 300 and an average of
        // 600/3 = 200 (integer division).
        urlRespcount++;
        urlRespSumTime += (URLResFGEndTime - URLResFGStartTime);

        if((URLResFGEndTime - URLResFGStartTime) > maxUrlRespVal) {
          cmonLog.debugLog(className, "sendRequestToServer","", "", "Max time of getting response increased from "+ maxUrlRespVal +", " +
              "to "+(URLResFGEndTime - URLResFGStartTime)+", average time ="+(urlRespSumTime/urlRespcount) +
              ", min time ="+ minUrlRespVal);
        }
        maxUrlRespVal = Math.max(maxUrlRespVal, URLResFGEndTime - URLResFGStartTime);
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response ="+ maxUrlRespVal +
            ", average time ="+ (urlRespSumTime/urlRespcount)+", min time ="+ minUrlRespVal);

        if (statusCode != HttpURLConnection.HTTP_OK) {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "Bad response status code (" + statusCode + ") for URL = "+requestUrl);
          logEvent("Critical", "Bad Response status code ("+statusCode+") for URL ="+requestUrl);
          return "";
        }
      }else{
        return "";
      }

      InputStream httpResponse = conn.getInputStream();

      // The body is read in 10240-byte chunks using the platform default charset.
      byte buf[] = new byte[10240];
      StringBuilder respBuff = new StringBuilder("");
      int a = 0;
      while ((a = httpResponse.read(buf)) != -1) {
        respBuff.append(new String(buf, 0, a));
      }
      httpResponse.close();
      String s = respBuff.toString();
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content length ("+s.length()+") for URL = "+requestUrl);

      returnData = s;

    } catch (MalformedURLException me) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + me);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", me);
      logEvent("Critical", "MalformedURLException :" + requestUrl);
      return "";
    } catch (IOException ioe) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", ioe);
      return "";
    } catch (Exception e) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" +statusCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :" +requestUrl);
      return "";
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch(IOException e) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - "+ e);
      }

      if (httpurlconnection != null) {
        httpurlconnection.disconnect();
      }
    }
    return returnData;
  }

  //For standalone testing
  public static void main(String args[]) {
    // Standalone run: data goes to stdout, isFromMain keeps the loop running without
    // MonParameters, and the monitor request text has to come from -y because no MonParameters
    // exists.
    cm_generic_rest_monitor mongen = new cm_generic_rest_monitor();
    mongen.isFromMain = true;
    mongen.outToClient = new DataOutputStream(System.out);
    if(!mongen.parseOption(args))
      return;
    mongen.runOnce();
  }
}
