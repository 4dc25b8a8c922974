/*
 * Polls an Akamai reporting URL for metrics and writes each metric group as a numbered vector line
 * to the monitor's output stream. Either startMonitor (agent side) or main (standalone) first
 * calls parseOption, which builds the configuration, JSON parser and REST settings from
 * command-line options. Only if that succeeds does runOnce loop: each cycle getAndSetData fills
 * dataModel from the HTTP response, then printData writes it out. Consecutive failures are counted
 * against maxRetryConnection. seqnVectorMap and vecSeqID outlive cycles, so each vector name keeps
 * the same numeric id from sample to sample.
 */
package com.dorrerio.monitoring.akamai;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class cm_akamai_tx_stats extends cm_http_monitor_ex {

  /**
   * Metrics for one cycle, keyed by the raw name before any prefix is added; getAndSetData clears
   * it, the JSON parser fills it, and printData reads it.
   */
  private HashMap<String,AkamaiDataModel> dataModel = new HashMap<String,AkamaiDataModel>();
  /**
   * Maps each prefixed vector name to its numeric id; it is never cleared here, so ids stay stable
   * across samples, and it is also handed to getDeleteVectorsFromSample.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<String, Long>();
  private AkamaiConfiguration configuration = null;
  /**
   * Next id to hand out; it is post-incremented, so the first vector seen gets 0, the second 1,
   * and so on.
   */
  private long vecSeqID = 0;
  /**
   * Set only by the -d/--isVecDelete flag; printData checks it before sending delete-vector
   * messages.
   */
  private boolean enableDeleteVector = false;
  /**
   * Remains null with the no-argument constructor, so runOnce then loops only because isFromMain
   * is true.
   */
  private MonParameters monParam = null;
  
  /**
   * Created in parseOption and used by getAndSetData, so parseOption must run before runOnce.
   */
  AkamaiResponseJsonParser JsonParser = null;
  /**
   * Receives the proxy and credential options during parsing; each value is then copied into
   * configuration.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Used by main for a standalone run, so no agent parameters are passed to the log setup.
   */
  public cm_akamai_tx_stats() {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    configureLogsAndParam(null);
  }

  /**
   * Agent-side (inbound) constructor; startMonitor later takes the argument string and output
   * stream from this server.
   */
  public cm_akamai_tx_stats(Server s) {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    server = s;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-side (outbound) constructor; startMonitor later reads the argument string from this
   * executor's parameters.
   */
  public cm_akamai_tx_stats(MonitorExecutor et) {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    executor = et;
    monParam = et.getMonParameters();
    configureLogsAndParam(et.getMonParameters());
  }

  public void startMonitor() {
     try {
       cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      // Makes the runOnce loop depend on the agent's interruption flag rather than running
      // unconditionally.
      isFromMain = false;
      String args = null;

      // A non-null server marks the inbound case, the only one that replaces outToClient here; the
      // executor path keeps whatever output stream is already set.
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // The polling loop starts only when option parsing returns true; otherwise the monitor is
      // closed with code 0.
      if(parseOption(cmonUtils.convertStringTOStringArray(args)))
        runOnce();
      else
        closeMonitor((byte) 0);
     
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
   
  }

  /**
   * Reports a bad option as a Critical event and then calls closeMonitor with code 0.
   */
  public void usage(String strLine) {
    logEvent("Critical", "Error Usage : " + strLine);
    closeMonitor((byte) 0);
  }

  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    long currentTime;
    boolean isTokenStatus = true;
    
    try{
      // The token is fetched once before the loop; if it comes back null, the failure branch below
      // asks for it again on each later cycle.
      String authToken = configuration.getAkamaiAuthToken();
      if(authToken == null){
        isTokenStatus = false;
        cmonLog.debugLog(className, "runOnce", "", "", "Token is not generated, so monitor is waiting  for = "+interval+" ms. again retry for access token");
      }
      
      // Repeats until the agent parameters report an interruption; a run started from main has
      // isFromMain set and keeps looping.
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)
      {
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = "+strTestRun +", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
        }
        currentTime = System.currentTimeMillis();
        
        //get the metrics data from url
        if (isTokenStatus && getAndSetData(authToken) && printData()) {
          // Resetting the counter on success means maxRetryConnection limits consecutive failures,
          // not the total number of failures.
          currRetry = 0;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Resetting  Retry count = " + currRetry);
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);

          
         currRetry++;
          // On a missing token the failure is blamed on the token URL and the token is requested
          // again; otherwise the data URL is blamed.
          if(!isTokenStatus){
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting token from URL = "+ configuration.getAkamaiTokenURL() + ", so monitor will retry, currRetry = " + currRetry);
            logEvent("Critical", "Error in getting token from URL = "+ configuration.getAkamaiTokenURL() + ", so monitor will retry, currRetry = " + currRetry);
            authToken = configuration.getAkamaiAuthToken();
            if(authToken == null){
              isTokenStatus = false;
              cmonLog.debugLog(className, "runOnce", "", "", "Token is not generated, so monitor is waiting  for = "+interval+" ms. again retry for access token");
            }else {
              isTokenStatus = true;
              cmonLog.debugLog(className, "runOnce", "", "", "Token generated, successfully");
            }

          }else{
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting data from url = "+ configuration.getAkamaiURL() + ", so monitor will retry, currRetry = " + currRetry);
          logEvent("Critical", "Error in getting data from url = "+ configuration.getAkamaiURL() + ", so monitor will retry, currRetry = " + currRetry);
          }
          
          // With the default of 60, the 60th failure in a row triggers the close; a retry limit of
          // 0 triggers it on the first failure.
          if(currRetry >= maxRetryConnection)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "max retry count is exceed the limit of maxRetryConnection = "+ maxRetryConnection);
            logEvent("Critical", "max retry count is exceed the limit of maxRetryConnection = "+ maxRetryConnection);
            closeMonitor((byte) 0);
          }
        }

        // Turns the start timestamp into the time spent on this cycle, so the sleep can cover only
        // the rest of the interval.
        currentTime = System.currentTimeMillis() - currentTime;
        long sleepTime = interval;

        // Example: interval 60000 ms and 1500 ms of work gives a 58500 ms sleep; work of 60000 ms
        // or more makes sleepTime below 1, so the next cycle starts at once; 0 ms of work sleeps
        // the full interval.
        if (currentTime > 0) {
          sleepTime = interval - currentTime;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + currentTime + ", sleep interval = " + sleepTime);
          if(sleepTime < 1){
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + currentTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        Thread.sleep(sleepTime);
      }
    }catch(Exception ex){
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ", ex);
      closeMonitor();
    }
  }

  /**
   * Reads the options with GNU Getopt into configuration, genericRestConfig and inherited fields,
   * then checks the required and paired options; false comes only from the exception path.
   */
  public boolean parseOption(String[] args) {
    Getopt parseArgs;
    int c;
    String arg;
    // Each of these flags is passed to getAndCheckOptArg with its option and set true once that
    // option has been read.
    boolean urlTokenSet = false;
    boolean proxyUrlSet = false;
    boolean proxyUsernameSet = false;
    boolean proxyPasswordSet = false;
    boolean urlSet = false;

    boolean retrySet = false;
    boolean intervalSet = false;
    boolean vectoPrefixSet = false;
    boolean timeZoneset = false;
    boolean connTimeout = false;
    boolean readTimeout = false;
    boolean apiToken = false;
    boolean trailingSeconds = false;
    boolean UserName = false;
    boolean Password = false;
    int isEncryptPassword = 0;
    // The array size must match the number of long options registered below, 18.
    final LongOpt[] longOpts = new LongOpt[18];
    longOpts[0] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longOpts[1] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'a');
    longOpts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
    longOpts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
    longOpts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longOpts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longOpts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
    longOpts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longOpts[8] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    longOpts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longOpts[10] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'z');
    longOpts[11] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'C');
    longOpts[12] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
    longOpts[13] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longOpts[14] = new LongOpt("trailingSec", LongOpt.REQUIRED_ARGUMENT, null, 'q');
    longOpts[15] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longOpts[16] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longOpts[17] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');

    try {

      // Configuration, parser and REST settings are rebuilt on every call, so values from an
      // earlier parse are dropped.
      configuration = new AkamaiConfiguration(cmonUtils, className, cmonLog, this);
      
      JsonParser = new AkamaiResponseJsonParser(cmonLog);
      
      this.genericRestConfig = new GenericRestConfiguration();
      // In the short-option string, a letter followed by ':' takes an argument; D, e and d are
      // bare flags.
      parseArgs = new Getopt(className, args, "t:a:N:T:r:i:Y:X:z:R:C:s:q:U:P:Ded", longOpts);
      // Stops Getopt from printing its own errors; an unknown option comes back as '?' and is
      // handled in the switch.
      parseArgs.setOpterr(false);
      while ((c = parseArgs.getopt()) != -1) {
        switch (c) {
          
          case 't':    //Url for access token
            arg = getAndCheckOptArg(urlTokenSet, c, parseArgs);
            configuration.setAkamaiTokenURL(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Akamai Token URL = " + configuration.getAkamaiTokenURL());
            urlTokenSet = true;
            break;
            
          case 'a':    //Url
            arg = getAndCheckOptArg(urlSet, c, parseArgs);
            configuration.setAkamaiURL(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Akamai URL = " + configuration.getAkamaiURL());
            urlSet = true;
            break;
            
          case 'r':    //Maximum Retry to create connection with server
            arg = getAndCheckOptArg(retrySet, c, parseArgs);
            // A non-numeric value such as "abc" or a negative one such as "-5" both fall back to
            // 60; 0 is accepted as given.
            try {
              maxRetryConnection = Integer.parseInt(arg);
            } catch (Exception ex) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Exception in parsing retry count. so setting default retry count to 60.");
              maxRetryConnection = 60;
            }
            if (maxRetryConnection < 0) {
              maxRetryConnection = 60;
            }
            retrySet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the retry count = " + maxRetryConnection);
            break;

          case 'D'://Debug Flag
            cmonConfig.addConfigParam("debugFlag", "on");
            break;

          case 'i'://Interval
            arg = getAndCheckOptArg(intervalSet, c, parseArgs);
            intervalSet = true;
            interval = cmonUtils.ValidateInterval(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            break;

          case 'e':
            configuration.setPasswordEncrypted(true);
            isEncryptPassword = 1;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption is enabled");
            break;

          case 'X'://Vector Prefix
            vectorPrefix = getAndCheckOptArg(vectoPrefixSet, c, parseArgs);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            // The sentinel NOPREFIX becomes an empty prefix, which printData treats as no prefix,
            // so vector names go out bare.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            vectoPrefixSet = true;
            break;

          case 'z':
            arg = getAndCheckOptArg(timeZoneset, c, parseArgs);
            configuration.setTimeZone(arg); 
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the time zone = " + configuration.getTimeZone());
            timeZoneset = true;
            break;
          
          case 'N':  //Proxy username
            this.genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUsernameSet, c, parseArgs));
            configuration.setProxyUser(this.genericRestConfig.getProxyUser());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + this.genericRestConfig.getProxyUser());
            proxyUsernameSet = true;
            break;
            
          case 'T':  //Proxy password
            this.genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordSet, c, parseArgs));
            configuration.setProxyPassword(this.genericRestConfig.getProxyPassword());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Password.");
            proxyPasswordSet = true;
            break;
            
          case 'Y'://Proxy Url
            String arg1 = getAndCheckOptArg(proxyUrlSet, c, parseArgs);
            String[] portStr = arg1.split(":");
            if (portStr.length < 2) {
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
            }
            this.genericRestConfig.setProxyHost(portStr[0]);
            try {
              this.genericRestConfig.setProxyPort(Integer.parseInt(portStr[1]));
            } catch (NumberFormatException ex) {
            usage("Port should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + arg1);
            configuration.setProxyHost(this.genericRestConfig.getProxyHost());
            configuration.setProxyPort(this.genericRestConfig.getProxyPort());
            proxyUrlSet = true;
            break;    

          case 'C': //connection Timeout
            // A non-numeric timeout throws NumberFormatException, which reaches the outer catch:
            // ERR_E270 is logged, the monitor is closed, and the method returns false. The same
            // holds for -R and -q.
            urlTimeout = Integer.parseInt(getAndCheckOptArg(connTimeout, c, parseArgs));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Connection Timeout = " + urlTimeout);
            connTimeout = true;
            break;
          case 's':  //apiToken
            configuration.setApiToken(getAndCheckOptArg(apiToken, c, parseArgs));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Akamai api token is set.");
            apiToken = true;
            break;    
          case 'R': //Read Timeout
            urlReadTimeout = Integer.parseInt(getAndCheckOptArg(readTimeout, c, parseArgs));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Read Timeout = " + urlReadTimeout);
            readTimeout = true;
            break;
          case 'q': //Trailing seconds
            configuration.setTrailingSeconds(Integer.parseInt(getAndCheckOptArg(trailingSeconds, c, parseArgs)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Trailing Seconds = " + configuration.getTrailingSeconds());
            trailingSeconds = true;
            break;
          case 'U':  //username
            this.genericRestConfig.setUserName(getAndCheckOptArg(UserName, c, parseArgs));
            configuration.setUsername(this.genericRestConfig.getUserName());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "username = " + this.genericRestConfig.getUserName());
            UserName = true;
            break;
          case 'P':  //Password
            this.genericRestConfig.setPassword(getAndCheckOptArg(Password, c, parseArgs));
            configuration.setPassword(this.genericRestConfig.getPassword());
            cmonLog.debugLog(className, "parseOption", "", "", "Password is set.");
            Password = true;
            break;
          case 'd':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting enable delete vector.");
            enableDeleteVector = true;
            break;
          // Unknown options are logged and skipped, so parsing carries on.
          case '?'://Unknown Options
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) parseArgs.getOptopt()));
            break;
        }

      }

      // The API token (-s/--token) is the only option that is always required.
      if (!apiToken) {
        usage("Mandatory option [-s/--token <Api Token>] is missing");
      }

      //If username is set then pwd will also require and vice versa
      if (UserName && !Password || !UserName && Password) {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For authentication Username and Password is required.", executor, cmonLog);
        usage("For authentication Username and Password is required.");
      }

      //If proxy credential is set then both password and username will require
      if ((proxyUsernameSet && !proxyPasswordSet) || (!proxyUsernameSet && proxyPasswordSet)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E123", "[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.", executor, cmonLog);
          usage("[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.");
      }

      return true;
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
      closeMonitor();
    }

    return false;
  }
  
  
  /**
   * Standalone entry point that writes to standard output; isFromMain keeps runOnce looping
   * without agent parameters.
   */
  public static void main(String[] args) {
    cm_akamai_tx_stats demo = new cm_akamai_tx_stats();
    demo.isFromMain = true;
    demo.outToClient = new DataOutputStream(System.out);
    if(demo.parseOption(args))
      demo.runOnce();
  }
  
  
  /* Description: Requests the metrics from the Akamai URL and parses the
   * response into the model called dataModel
   * @param: token generated from authentication url
   */
  
  private boolean getAndSetData(String authToken)
  {
    String urlMetrics = null;   
    try {
    
      // Clearing first keeps vectors from the previous sample out of this one's output if the
      // parse fails or returns fewer names.
      dataModel.clear();
      
      // Example: with time zone UTC and 300 trailing seconds, the request becomes base URL +
      // "?timezone=UTC&format=json&date-comparator=Last&trailing-seconds=300"; values are appended
      // as they are.
      urlMetrics = configuration.getAkamaiURL()
                            +"?timezone="+configuration.getTimeZone()
                            +"&format=json"
                            +"&date-comparator=Last"
                            +"&trailing-seconds="+configuration.getTrailingSeconds();
      
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called, Request URL = " + urlMetrics);
      
      String response = sendRequestToServer(urlMetrics, authToken);
      
      // A null or empty body returns false, which runOnce counts as one retry.
      if(response == null || "".equals(response)) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = "+urlMetrics+" hence closing monitor");
        return false;
      }
       
       // The parser writes directly into dataModel and gets the polling interval; a false result
       // or any exception counts as a failed cycle.
       if(!JsonParser.parse(getJSONObject(response), dataModel, interval )) {
         return false;
       }
        return true;
    } catch (Exception ex) {
       cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + urlMetrics, ex);        
    }
    return false;
  }

  


/* Description: Sends the collected metrics of each vector as one sample
 * and, if enabled, the delete vector message for vectors not seen in this sample
 */  
private boolean printData() {
  try {
    // Holds the names seen in this sample (only the keys matter); they are compared with
    // seqnVectorMap to find vectors that have disappeared.
    HashMap<String, String> currSampleSeenVectors = new HashMap<String, String>();
    // Sample markers are sent only when more than one sample is configured; the closing marker is
    // in the finally block so it goes out even after an exception.
    if(monParam != null && monParam.getNumSamples() > 1){ 
      sendData("SAMPLE_BEGIN\n");
    }
    if(this.dataModel.size() > 0){
      for (String name : dataModel.keySet()) {
        String vectorName = name;
        // Example: prefix "Edge" and raw name "hits" give "Edge" + strVectorSeparator + "hits"; an
        // empty or NOPREFIX prefix leaves "hits".
        if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")){
            vectorName = vectorPrefix + strVectorSeparator + name;
        }      
        // A name gets an id only the first time it appears; later samples reuse that id.
        if(seqnVectorMap.get(vectorName) == null)
          seqnVectorMap.put(vectorName, vecSeqID++);
        if(currSampleSeenVectors.get(vectorName) == null)
          currSampleSeenVectors.put(vectorName, "");
        // Each line has the form id:vectorName|result, for example "0:hits|" followed by that
        // model's printResult text.
        sendData(seqnVectorMap.get(vectorName) + ":" + vectorName + "|" + this.dataModel.get(name).printResult() + "\n");        
      }
    }else{
      // An empty model is reported as a Critical event but still returns true, so runOnce resets
      // its retry counter.
      logEvent("Critical", "Metrics are not found for nodes" +configuration.getAkamaiURL());
    }
      if (enableDeleteVector) {
          // Passes every id ever assigned plus this sample's names; a non-null result is sent as
          // the delete-vector message.
          ArrayList<String> deleteVectorNo = getDeleteVectorsFromSample(seqnVectorMap, currSampleSeenVectors.keySet(), 0);
          if (deleteVectorNo != null) {
            cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deleteVectorNo);
            sendData(deleteVectorNo);
          }
      }     
  }catch(Exception ex){
        // Returning false makes runOnce count a failure; the finally block below still runs first.
        cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", ex);  
        return false;
  }
  finally{
    // Sending the end marker has its own try, so a failure there is logged and does not change the
    // result.
    try {
      if(monParam != null && monParam.getNumSamples() > 1){
        sendData("SAMPLE_END\n");
        }   
    } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in Sample end ", ex);  
    }
}
  return true;
}

  
}
