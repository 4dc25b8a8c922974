/*
 * Polls an HTTP endpoint that returns Redis statistics as JSON and writes one formatted sample per
 * interval to the client stream. parseOption turns command-line style parameters into a fresh
 * Redis_configurtion and loop settings, so it must succeed before runOnce, which reads that
 * configuration. runOnce picks a data reader for the stats name, then repeats until the test is
 * over: getAndSetData fetches and parses into jsonObject, the reader fills ModelMap from it, and
 * printData sends the "custom" model. A failed fetch goes through the inherited retry counting; a
 * parse or print failure only skips that cycle.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class cm_redis_rest_monitor extends cm_http_monitor_ex {
  /**
   * Null until parseOption runs; replaced on every parseOption call and holds URL, credentials,
   * proxy and stats name.
   */
  private Redis_configurtion configuration = null;
  /**
   * Filled by the data reader each cycle; printData sends only the entry stored under "custom".
   */
  private HashMap<String, Model> ModelMap = new HashMap<String, Model>();

  /**
   * Chosen once per runOnce call from the stats name given with -T.
   */
  private RedisRestAbstractDataReader dataReader = null;
  /**
   * Latest parsed response, replaced by each getAndSetData call and consumed by runOnce right
   * after it.
   */
  private JSONObject jsonObject = null;

  /**
   * Used by main: there is no server or executor, so the caller must set outToClient.
   */
  public cm_redis_rest_monitor() {
    className = "cm_redis_rest_monitor"; //Name of monitor
    debugLogfileName = "cm_redis_rest_monitor_debug";
    errorLogfileName = "cm_redis_rest_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Takes the monitor parameters and the output stream from the server.
   */
  public cm_redis_rest_monitor(Server server) {
    className = "cm_redis_rest_monitor"; //Name of monitor
    debugLogfileName = "cm_redis_rest_monitor_debug";
    errorLogfileName = "cm_redis_rest_monitor_error";
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
    outToClient = server.outTOClient;
  }

  /**
   * Takes the monitor parameters from the executor; outToClient is not set here.
   */
  public cm_redis_rest_monitor(MonitorExecutor executor) {
    className = "cm_redis_rest_monitor"; //Name of monitor
    debugLogfileName = "cm_redis_rest_monitor_debug";
    errorLogfileName = "cm_redis_rest_monitor_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
    String cmdArgs[];
    try {
      // The single cmdArgs string is split into an argv-style array for Getopt; the loop starts
      // only if parsing succeeded.
      cmdArgs = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
      boolean status = parseOption(cmdArgs);
      if (status) { // If able to parse options
        runOnce();
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      closeMonitor();
    }
  }

  @Override
  public void usage(String reason) {
    // parseOption returns false right after calling this, so callers never enter the polling loop
    // after a usage error.
    Utils.logErrorMsg(className, outToClient, "ERR_E203", reason, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  @Override
  public void runOnce() {
    long start;
    boolean status;

    if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try {
      // Needs configuration from a successful parseOption call.
      dataReader = RedisGenericFactory.getDataReader(configuration.getDataBaseType(), cmonLog);
      while (!isTestOver()) {
        start = System.currentTimeMillis();
        if (!getAndSetData()) {
          String eventMsg = getEventRespMsg("No response found from App URL = " + configuration.getUrl());
          // The retry count is not reset, and continue skips parsing, printing and
          // sleepForInterval, so any wait on this path is left to checkAndUpdateRetryCount.
          checkAndUpdateRetryCount(eventMsg, (byte) 1, start, interval);
          continue;
        } else {
          // A successful fetch sets the retry count back to zero.
          currRetry = 0; // resetting retry count
        }
        try{
          // A parse failure is logged as a Critical event; the cycle waits out its interval and
          // the loop keeps running.
          dataReader.parseAndSetData(jsonObject, ModelMap);
        }catch(Exception e){
    	  logEvent("Critical", e.getMessage());
    	  sleepForInterval(start, interval);
    	  continue;
        }

        //Print data to client
        status = printData();
        // A failed print only skips to the next cycle; the loop does not stop here.
        if (!status) {
          if (cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
          sleepForInterval(start, interval);
          continue;
        }
        // Every path that ends a cycle normally passes the cycle start time and interval to
        // sleepForInterval.
        sleepForInterval(start, interval);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Exception in runOnce", executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
    }
  }

  /*
   * This method is used to print metrics.
   * 
   * Return : boolean status
   */

  private boolean printData() {
    if (cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    try {
      // Sample markers wrap the data only when more than one sample is configured; with no
      // parameters they are left out.
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      // An empty map raises a Critical event, but a non-empty map without "custom" sends nothing
      // and logs nothing.
      if (ModelMap.size() > 0) {
        if(ModelMap.containsKey("custom")){
          if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printData", "", "", "Data sample = " + ModelMap.get("custom").printResult());
          sendData(ModelMap.get("custom").printResult() + "\n");
        }
      }else{
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found for url " + configuration.getUrl());
        logEvent("Critical", "Metrics are not found for url " + configuration.getUrl()); 
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }

      // True even when no metrics were sent; false only when an exception is thrown, such as a
      // failed write.
      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      return false;
    }
  }

  @Override
  public boolean parseOption(String args[]) {
    String optArg;
    Getopt g = null;
    boolean statsTypeSet = false;
    boolean urlSet = false;
    boolean userSet = false;
    boolean pwdSet = false;
    boolean maxRetryCountSet = false;
    boolean proxyHostSet = false;
    boolean proxyPortSet = false;
    boolean vectPrefixSet = false;
    boolean debugLevelSet = false;
    boolean intervalSet = false;
    int opt;

    try {
      // A new object per call, so values from an earlier parse never carry over.
      configuration = new Redis_configurtion();
      LongOpt[] longopts = new LongOpt[10];

      longopts[0] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[2] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[3] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[7] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[8] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');

      // Every short option letter takes an argument, matching the long options above.
      g = new Getopt(className, args, "r:i:U:P:H:p:T:u:X:D:", longopts);
      g.setOpterr(false); // We'll do our own error handling
      while ((opt = g.getopt()) != -1) {
        switch (opt) { // The option character
          case 'r': // maxRetryCount
            try {
              // Each option passes its own Set flag to getAndCheckOptArg.
              optArg = getAndCheckOptArg(maxRetryCountSet, opt, g);
              maxRetryConnection = Integer.parseInt(optArg);
              // Negative or non-numeric counts both fall back to 60, e.g. -r -5 gives 60, and -r
              // abc gives 60 plus an error log.
              if (maxRetryConnection < 0) {
                maxRetryConnection = 60;
              }
            } catch (NumberFormatException nfe) {
              maxRetryConnection = 60;
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }
            maxRetryCountSet = true;
            break;

          case 'i': // interval
            optArg = getAndCheckOptArg(intervalSet, opt, g);
            interval = cmonUtils.ValidateInterval(optArg);
            intervalSet = true;
            break;

          case 'U': // username
            configuration.setUser(getAndCheckOptArg(userSet, opt, g));
            userSet = true;
            break;

          case 'P': // password
            configuration.setPassword(getAndCheckOptArg(pwdSet, opt, g));
            pwdSet = true;
            break;

          case 'H':
            configuration.setProxyHost(getAndCheckOptArg(proxyHostSet, opt, g));
            proxyHostSet = true;
            break;

          case 'p':
            configuration.setStrProxyPort(getAndCheckOptArg(proxyPortSet, opt, g));
            proxyPortSet = true;
            break;

          case 'u':
            configuration.setUrl(getAndCheckOptArg(urlSet, opt, g));
            urlSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vectPrefixSet, opt, g);
            // "NOPREFIX" in any letter case means an empty prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            vectPrefixSet = true;
            break;

          case 'D': // debug level
            // Byte.parseByte throws on non-numeric text or values above 127; the outer catch turns
            // that into a usage error and false.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet, opt, g)));
            debugLevelSet = true;
            break;

          case 'T':
            configuration.setDataBaseType(getAndCheckOptArg(statsTypeSet, opt, g));
            statsTypeSet = true;
            break;

          default:
            // With opterr off, Getopt reports an unknown option quietly and getOptopt returns its
            // character; the option is logged and skipped.
            if (cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
        }
      }

      // Stats name is checked before URL, so when both are missing only the stats name message is
      // reported.
      if (!statsTypeSet) {
        usage("Database type is mandatory monitor parameter.. <-T/--statsName>");
        return false;
      }
      if (!urlSet) {
        usage("URL is mandatory monitor parameter.. <-u/--url>");
        return false;
      }

      // True when exactly one of the two is set: with -U alone, (true || false) && (true || false)
      // is true, so it is rejected; with both or neither it passes.
      if ((userSet || pwdSet) && (!pwdSet || (!userSet))) {
        usage("Either Username or password is missing.. ");
        return false;
      }

      // Proxy host and port follow the same both-or-neither rule as user and password.
      if ((proxyHostSet || proxyPortSet) && (!proxyHostSet || (!proxyPortSet))) {
        usage("Either Proxy host or Proxy port is missing.. ");
        return false;
      }
      if (cmonLog.debugLevel >= CmonLog.ERROR) {
        // Password is masked so it never reaches the debug log
        cmonLog.debugLog(className, "parseOption", "", "", "Setting stats type  = " + configuration.getDataBaseType() + " Argument url = " + configuration.getUrl()
        + "Setting the user name = " + configuration.getUser() + "Setting the Password = " + (configuration.getPassword() == null ? null : "****") + "Setting Proxy Host = " + configuration.getProxyHost()
        + "Setting Proxy Port = " + configuration.getStrProxyPort() + "Vector Prefix = " + vectorPrefix + "Setting the interval = " + interval + "Debug Level = " + cmonLog.debugLevel
        + "Max RetryConnection = " + maxRetryConnection);
      }
    } catch (Exception e) {
      // Any exception here, including a bad -D value, ends in a usage error and false.
      usage("Exception in parsing monitor paramters = " + e.getMessage());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      return false;
    }

    return true;
  }

  public boolean getAndSetData() {
    if (cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, "getAndSetData", "", "", "Method called. Request URL = " + configuration.getUrl());

    String finalURL = configuration.getUrl();

    try {

      // create Final request
      if (!finalURL.contains("interval=1sec")) {
        finalURL = configuration.getUrl() + (finalURL.contains("?") ? "&" : "?") + "interval=1sec";
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAndSetData", "", "", "Final URL = " + finalURL);
      
      String strResp = sendRequestToServer(finalURL);

      jsonObject = getJSONObject(strResp);

      // A null or empty object, or an event flagged by isEventPresent, rejects the response, and
      // runOnce then counts it as a retry.
      if (jsonObject == null || jsonObject.isEmpty() || isEventPresent()) {
        this.cmonLog.errorLog(className, "parseAndSetData", "", "",
        "Error in converting response in json " + jsonObject + " hence excluding this response");
        logEvent("Critical", getEventRespMsg("Error in converting response in json. Either response is null or invalid url =" + finalURL)); 
        return false;
      }
      return true;
    } catch (Exception e) {
      // Request or JSON errors also return false, so runOnce treats them like an empty response.
      cmonLog.stackTraceLog(className, "getData", "", "", "Exception in getting data : ", e);
      logEvent("Critical", getEventRespMsg("Exception in getting data from url" + finalURL));
      return false;
    }
  }

  /**
   * Standalone entry: output goes to standard output and the polling loop runs only after a
   * successful parse.
   */
  public static void main(String[] args) {
    cm_redis_rest_monitor redis = new cm_redis_rest_monitor();
    redis.isFromMain = true;
    boolean status;
    redis.outToClient = new DataOutputStream(System.out);
    status = redis.parseOption(args);
    if (!status) {
      return;
    }
    redis.runOnce();
  }
}
