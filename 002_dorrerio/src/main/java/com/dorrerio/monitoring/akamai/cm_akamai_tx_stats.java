/*
 * Polls a stats URL every interval with a fetched auth token, parses the JSON reply into per-key
 * data models, and writes one line per vector to the client stream. An agent starts it through
 * startMonitor, or it runs standalone through main; either way parseOption must run first, because
 * it builds the configuration, the JSON parser and the REST settings that runOnce relies on. Each
 * pass of runOnce calls getAndSetData to refill dataModel, then printData to emit it.
 * seqnVectorMap lasts for the whole run and gives each vector a stable id, while dataModel and
 * currentVectorMap are rebuilt every pass.
 */
package com.dorrerio.monitoring.akamai;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class cm_akamai_tx_stats extends cm_http_monitor_ex {

  /**
   * Parsed metrics for the latest poll, keyed by the names the parser produces; cleared at the
   * start of every getAndSetData, so a failed poll leaves it empty.
   */
  private HashMap<String, AkamaiDataModel> dataModel = new HashMap<>();
  /**
   * Full vector name (with any prefix) mapped to its sequence id, kept across polls so a vector
   * keeps the same id for the whole run; also the known-vector set handed to
   * getDeleteVectorsFromSample.
   */
  private HashMap<String, Long> seqnVectorMap = new HashMap<>();
  private AkamaiConfiguration configuration = null;
  /**
   * Next sequence id to hand out; post-incremented, so the first vector seen gets 0 and the second
   * gets 1.
   */
  private long vecSeqID = 0;
  /**
   * Turned on only by -d/--isVecDelete; when set, printData also sends delete messages for vectors
   * missing from the current sample.
   */
  private boolean enableDeleteVector = false;
  private AkamaiResponseJsonParser JsonParser = null;
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * Only the keys matter (values are empty strings): the vector names emitted in the current
   * printData call, rebuilt each call.
   */
  private HashMap<String, String> currentVectorMap = new HashMap<>();
  
  /**
   * Used by main; no monitor parameters, so the numSamples checks in printData see null and send
   * no sample markers.
   */
  public cm_akamai_tx_stats() {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    configureLogsAndParam(null);
  }

  /**
   * Takes its parameters and output stream from the agent server.
   */
  public cm_akamai_tx_stats(Server server) {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(newMonParam);
    outToClient = server.outTOClient;
  }

  /**
   * Takes its parameters from the executor, which error reporting through Utils.logErrorMsg also
   * receives.
   */
  public cm_akamai_tx_stats(MonitorExecutor monitorExecutor) {
    className = "cm_akamai_tx_stats";
    debugLogfileName = "cm_akamai_tx_stats_debug";
    errorLogfileName = "cm_akamai_tx_stats_error";
    this.executor = monitorExecutor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(newMonParam);
  }
  
  @Override
  public void startMonitor() {

    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
      }

      // Marks an agent-started run; main sets this flag to true instead.
      isFromMain = false;

      // The agent supplies options as one command string; it is split into an array so getopt can
      // parse it like command-line arguments.
      String parseOption[] = cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs());

      // On failure parseOption has already called usage, which logs and closes the monitor, so
      // only a return is needed here.
      if (!parseOption(parseOption)) {
        return;
      }

      runOnce();

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }

  }

  @Override
  public void usage(String errMsg) {

    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", errMsg, executor, cmonLog);
    // Closes with status code 0 right after logging the ERR_PARSE message, so any option error
    // ends the monitor.
    closeMonitor((byte) 0);
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }
    // The token is kept outside the loop so it is fetched once and reused on every later poll.
    boolean isTokenFetched = false;
    long prevTimeStamp = -1;
    String token = null;
    try {

      while (!isTestOver()) {
        // Start time of this pass, handed to both the retry check and sleepForInterval.
        long timeStamp = System.currentTimeMillis();

        // Fetch the auth token once; retry on the next pass until it is available
        if (!isTokenFetched) {
          token = configuration.getAkamaiAuthToken();
          if (token == null || token.isEmpty()) {
            isTokenFetched = false;
            // A false result from checkAndUpdateRetryCount means retries are exhausted and the run
            // ends; the finally block still closes the monitor. The continue skips
            // sleepForInterval, so any pause between token attempts depends on
            // checkAndUpdateRetryCount.
            if (!checkAndUpdateRetryCount("Unable to fetch token", (byte) 0, timeStamp, interval))
              return;
            continue;
          } else
            isTokenFetched = true;
        }

        // Output is written only when the poll and parse succeeded; a failed poll still sleeps and
        // is tried again next pass.
        if (getAndSetData(token))
          printData();

        sleepForInterval(timeStamp, interval);
      }
    } catch (Exception e) {
      // Any exception ends the polling loop; it is reported as ERR_E277, and the finally block
      // closes the monitor on every exit path.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ", e);
    } finally {
      closeMonitor();
    }
  }

  @Override
  public boolean parseOption(String[] args) {
    try {
      // Collaborators are built fresh on each call, which is why parseOption must come before
      // runOnce.
      configuration = new AkamaiConfiguration(cmonUtils, className, cmonLog, this);
      JsonParser = new AkamaiResponseJsonParser(cmonLog, this);
      genericRestConfig = new GenericRestConfiguration();

      // One flag per option; each flag is passed to getAndCheckOptArg to say whether that option
      // was already seen, and some flags feed the checks after the loop.
      boolean isTokenUrlSet = false, isUrlSet = false, isUsernameSet = false, isPasswordSet = false;
      boolean isRetrySet = false, isproxyUrlSet = false, isproxyUserSet = false, isproxyPwdSet = false, isDebugLevelSet = false,
              isEncryptPwdSet = false, isIntervalSet = false, isUserVecPrefixSet = false, isVecPrefixSet = false;
      boolean isTimeZoneSet = false, isConnTimeoutSet = false, isReadTimeout = false, isApiToken = false, isTrailingSecSet = false;

      String arg;
      int retCode = 0;
      // Eighteen long options that map to the short letters in the getopt string below, where 'e'
      // and 'd' have no colon and therefore take no argument.
      LongOpt longOpts[] = new LongOpt[18];
      longOpts[0] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOpts[1] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOpts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
      longOpts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longOpts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOpts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOpts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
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
      
      Getopt g = new Getopt(className, args, "t:a:N:T:r:i:Y:X:z:R:C:s:q:U:P:D:ed", longOpts);
      // Turns off getopt's own error printing; unknown options come back as '?' and are only
      // logged.
      g.setOpterr(false);
      while ((retCode = g.getopt()) != -1) {

        switch (retCode) {

          case 't':
            arg = getAndCheckOptArg(isTokenUrlSet, retCode, g);
            configuration.setAkamaiTokenURL(arg);
           
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Akamai Token URL = " + configuration.getAkamaiTokenURL());
            }

            isTokenUrlSet = true;
            break;

          case 'a':
            arg = getAndCheckOptArg(isUrlSet, retCode, g);
            configuration.setAkamaiURL(arg);
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Akamai URL = " + configuration.getAkamaiURL());
            }

            isUrlSet = true;
            break;


          case 'N':
            String proxyUser = getAndCheckOptArg(isproxyUserSet, retCode, g);
            genericRestConfig.setProxyUser(proxyUser);
            // The value goes into genericRestConfig first and is then copied into configuration,
            // so both objects hold the same proxy user; the other credential cases follow the same
            // pattern.
            configuration.setProxyUser(genericRestConfig.getProxyUser());

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
            }

            isproxyUserSet = true;
            break;

          case 'T':
            String pwdProxy = getAndCheckOptArg(isproxyPwdSet, retCode, g);
            genericRestConfig.setProxyPassword(pwdProxy);
            configuration.setProxyPassword(genericRestConfig.getProxyPassword());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
            }
            isproxyPwdSet = true;
            break;

          case 'Y':
            arg = getAndCheckOptArg(isproxyUrlSet, retCode, g);
            String[] proxyUrl = arg.split(":");
            if (proxyUrl.length < 2) {
              usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            }
            genericRestConfig.setProxyHost(proxyUrl[0]);
            try {
              // A port that is not numeric throws NumberFormatException, which is caught here so
              // the usage message can name the port problem.
              genericRestConfig.setProxyPort(Integer.parseInt(proxyUrl[1]));
            } catch (NumberFormatException e) {
              usage("Port should be numeric and value should be less then 65535.");
              return false;
            }

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Url=" + arg);
            }

            configuration.setProxyHost(genericRestConfig.getProxyHost());
            configuration.setProxyPort(genericRestConfig.getProxyPort());

            isproxyUrlSet = true;
            break;

          case 'e':
            configuration.setPasswordEncrypted(true);

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Password encryption is enabled");
            }

            isEncryptPwdSet = true;
            break;
            
          case 'd':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting enable delete vector.");
            }
            enableDeleteVector = true;
            break;

          case 'i':
            arg = getAndCheckOptArg(isIntervalSet, retCode, g);
            isIntervalSet = true;
            // ValidateInterval turns the argument into the polling interval, which is logged in
            // milliseconds and used by sleepForInterval and the parser.
            interval = cmonUtils.ValidateInterval(arg);
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
            }
            
            break;

          case 'r':
            arg = getAndCheckOptArg(isRetrySet, retCode, g);

            try {
              // Input that is not numeric falls back to 60, and so does a negative count below;
              // zero is kept.
              maxRetryConnection = Integer.parseInt(arg);
            } catch (Exception e) {
              cmonLog.debugLog(className, "parseOption", "", "", "Exception in parsing retry count. so setting default retry count to 60.");
              maxRetryConnection = 60;
            }

            if (maxRetryConnection < 0)
              maxRetryConnection = 60;

            isRetrySet = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the retry count = " + maxRetryConnection);
            break;

          case 'D':
            // Byte.parseByte throws for text that is not numeric or falls outside -128..127; the
            // outer catch turns that into a usage error.
            byte debugLevel = Byte.parseByte(getAndCheckOptArg(isDebugLevelSet, retCode, g));
            cmonLog.setDebugLevel(debugLevel);
            isDebugLevelSet = true;
            break;

          case 'U':
            String username = getAndCheckOptArg(isUsernameSet, retCode, g);

            genericRestConfig.setUserName(username);
            configuration.setUsername(genericRestConfig.getUserName());
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "username = " + genericRestConfig.getUserName());
            }

            isUsernameSet = true;
            break;

          case 'P':
            String password = getAndCheckOptArg(isPasswordSet, retCode, g);
            genericRestConfig.setPassword(password);
            configuration.setPassword(genericRestConfig.getPassword());
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
            }

            isPasswordSet = true;
            break;

          case 'X':
            arg = getAndCheckOptArg(isVecPrefixSet, retCode, g);
            vectorPrefix = arg;
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
            }
            
            // The keyword NOPREFIX, in any case, becomes an empty prefix, so printData adds no
            // prefix to vector names.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }

            isVecPrefixSet = true;
            break;
            
          case 'z':
            arg = getAndCheckOptArg(isTimeZoneSet, retCode, g);
            configuration.setTimeZone(arg);
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the time zone = " + configuration.getTimeZone());
            }
           
            isTimeZoneSet = true;
            break;
            
          case 'C':
            arg = getAndCheckOptArg(isConnTimeoutSet, retCode, g);
            // A timeout that is not numeric throws here and is handled by the outer catch as a
            // usage error.
            urlTimeout = Integer.parseInt(arg);

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Connection Timeout = " + urlTimeout);
            }
           
            isConnTimeoutSet = true;
            break;
            
          case 'R':
            arg = getAndCheckOptArg(isReadTimeout, retCode, g);
            urlReadTimeout = Integer.parseInt(arg);
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Read Timeout = " + urlReadTimeout);
            }
           
            isReadTimeout = true;
            break;
            
           case 's':
            arg = getAndCheckOptArg(isApiToken, retCode, g);
            configuration.setApiToken(arg);
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the Akamai api token.");
            }
            
            isApiToken = true;
            break;
           
           case 'q':
            arg = getAndCheckOptArg(isTrailingSecSet, retCode, g);
            // Becomes the trailing-seconds query parameter of every poll URL.
            configuration.setTrailingSeconds(Integer.parseInt(arg));
            
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Trailing Seconds = " + configuration.getTrailingSeconds());
            }
           
            isTrailingSecSet = true;
            break;

          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
            
          default:
            break;

        }
      }

      // -s is the only option that must be given; everything else is optional.
      if (!isApiToken) {
        usage("Mandatory option [-s/--token <Api Token>] is missing");
        return false;
      }
      
      // Username and password must be given together or not at all.
      if ((isUsernameSet && !isPasswordSet) || (!isUsernameSet && isPasswordSet)) {
        usage("For authentication Username and Password is required.");
        return false;
      }

      // Proxy credentials must also come as a pair; a proxy URL alone, with no credentials, is
      // accepted.
      if ((isproxyUserSet && !isproxyPwdSet) || (!isproxyUserSet && isproxyPwdSet)) {
        usage("[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.");
        return false;
      }
      return true;

    } catch (Exception e) {
      // Any parse failure, such as a bad number, is logged with its stack trace and reported
      // through usage, which closes the monitor.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", e);
      usage("Exception in parsing monitor paramters =" + e.toString());
      return false;
    }
  }

  /**
   * Standalone entry point: writes output to standard out and calls runOnce directly, without
   * startMonitor.
   */
  public static void main(String[] args) {
    cm_akamai_tx_stats cm = new cm_akamai_tx_stats();
    cm.isFromMain = true;
    cm.outToClient = new DataOutputStream(System.out);

    if (!cm.parseOption(args))
      return;

    cm.runOnce();
  }
  
  private boolean getAndSetData(String key) {
    
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    }
    
    String urlString = null;
    String response = null;
    boolean status = false;
    
    try {

      dataModel.clear();
      // Builds the poll URL from the configured base URL. For example, base B, time zone GMT and
      // trailing seconds 300 give
      // B?timezone=GMT&format=json&date-comparator=Last&trailing-seconds=300.
      urlString = configuration.getAkamaiURL() + "?timezone=" + configuration.getTimeZone()
                  + "&format=json&date-comparator=Last&trailing-seconds=" + configuration.getTrailingSeconds();

      response = sendRequestToServer(urlString, key);
      
      // A null response, or an event that isEventPresent reports after the request, is logged as
      // Critical and skips parsing for this pass.
      if (response == null || isEventPresent()) {
        logEvent("Critical", getEventRespMsg("Unable to get response from URL "));
        return false;
      }

      // The parser fills dataModel directly from the response; a false result means nothing should
      // be printed.
      status = JsonParser.parse(getJSONObject(response), dataModel, interval);
      
      if (!status)
        return false;

    } catch (Exception e) {
      logEvent("Critical", "Caught exception in getting metrics from URL. Exception:" + e.toString());
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + urlString, e);
      return false;
    }

    return true;
  }

  private boolean printData() {
    try {
      currentVectorMap.clear();
      // SAMPLE_BEGIN and the matching SAMPLE_END in the finally block are sent only when more than
      // one sample is configured; with null parameters neither is sent.
      if ((newMonParam != null) && (newMonParam.getNumSamples() > 1)) {
        sendData("SAMPLE_BEGIN\n");
      }

      // Holds the raw dataModel key for the lookup below, then is reused for the output line.
      String strpdkey = "";
      if (dataModel.size() > 0) {
        for (String key : dataModel.keySet()) {
          strpdkey = key;
          if ((vectorPrefix != null) && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
            // For example, prefix "P", separator S and key "k" give the vector name "P" + S + "k".
            key = vectorPrefix + strVectorSeparator + key;
          }

          if (seqnVectorMap.get(key) == null) {
            // A name seen for the first time takes the next id; a name seen before keeps the id it
            // got then.
            seqnVectorMap.put(key, vecSeqID++);
          }

          if (currentVectorMap.get(key) == null) {
            currentVectorMap.put(key, "");
          }

          // Output format is id:vectorName|values, for example "0:PSk|" followed by printResult
          // for key "k"; the lookup uses the unprefixed key kept in strpdkey.
          strpdkey = seqnVectorMap.get(key) + ":" + key + "|" + dataModel.get(strpdkey).printResult();
          sendData(strpdkey + "\n");
        }
      } else {
        // With no metrics no lines are sent, but the delete-vector step below still runs, with an
        // empty current set.
        logEvent("Critical", "Metrics are not found for nodes.");
      }

      if (enableDeleteVector) {
        // Compares every vector ever assigned an id against those emitted in this sample; null
        // means there is nothing to delete.
        ArrayList deleteVector = getDeleteVectorsFromSample(seqnVectorMap, currentVectorMap.keySet(), 0);
        if (deleteVector != null) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deleteVector);
            // Only the debug log is governed by the if above, so sendData runs whether or not
            // debug logging is on.
            sendData(deleteVector);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in print metrics", e);
      // A failure while writing is reported as ERR_E278, and printData returns false.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm", executor, cmonLog);
      return false;
    } finally {
      try {
        if ((newMonParam != null) && (newMonParam.getNumSamples() > 1)) {
          // Runs after both success and failure, so a SAMPLE_BEGIN that was sent is always
          // followed by an attempt to send SAMPLE_END.
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in Sample end ", e);
        Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by netstorm", executor, cmonLog);
        return false;
      }
    }
    return true;
  }
}
