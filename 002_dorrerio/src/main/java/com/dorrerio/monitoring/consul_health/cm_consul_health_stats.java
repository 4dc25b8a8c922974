/*
 * Runs a monitor that polls a Consul health endpoint over HTTP and streams the resulting metric
 * data to a client until the test is over. One of three constructors sets up logging and
 * parameters for standalone use, for an inbound Server thread or for an outbound MonitorExecutor.
 * startMonitor or main then calls parseOption, which fills a shared ConsulHealthConfiguration and
 * a GenericRestConfiguration from getopt-style arguments, and calls runOnce only when parsing
 * succeeds. runOnce builds the health URL and fetches it each interval with sendRequestToServer.
 * It hands each response body to ConsulHealthDataCollector and sends the generated metrics,
 * wrapped in SAMPLE_BEGIN/SAMPLE_END when more than one sample is configured.
 */
package com.dorrerio.monitoring.consul_health;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import monitor.common.CmonLog;

public class cm_consul_health_stats extends cm_http_monitor_ex {

  /**
   * Created in each constructor before parseOption writes to it; runOnce later replaces its health
   * URL with the fully built URL.
   */
  private ConsulHealthConfiguration config = null;
  /**
   * The only stats type parseOption accepts, compared case-insensitively.
   */
  private final String CONSUL_HEALTH_CHECK = "healthCheck";

  /**
   * Taken from getGenericRestConfiguration() in parseOption and then carries the host, port, proxy
   * settings and request headers.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Standalone constructor used by main: it passes null parameters to configureLogsAndParam and
   * does not assign newMonParam, server or executor, which is why runOnce null-checks newMonParam.
   */
  public cm_consul_health_stats() {

    className = "cm_consul_health_stats";
    debugLogfileName = "cm_consul_health_stats_debug";
    errorLogfileName = "cm_consul_health_stats_error";

    // Create Configuration object
    config = new ConsulHealthConfiguration();

    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Inbound constructor: command arguments and the output stream both come from the given Server.
   */
  public cm_consul_health_stats(Server server) {

    className = "cm_consul_health_stats";
    debugLogfileName = "cm_consul_health_stats_debug";
    errorLogfileName = "cm_consul_health_stats_error";

    // Create Configuration object
    config = new ConsulHealthConfiguration();

    this.server = server;
    configureLogsAndParam(server.monParameters);
    newMonParam = server.monParameters;
    outToClient = server.outTOClient;
    setLogger(cmonLog);
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
  }

  /**
   * Outbound constructor: parameters come from the executor, but unlike the Server constructor it
   * does not set outToClient.
   */
  public cm_consul_health_stats(MonitorExecutor executor) {

    className = "cm_consul_health_stats";
    debugLogfileName = "cm_consul_health_stats_debug";
    errorLogfileName = "cm_consul_health_stats_error";

    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    // Create Configuration object
    config = new ConsulHealthConfiguration();
    newMonParam = executor.getMonParameters();
    setLogger(cmonLog);
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);

  }

  /**
   * Converts the single cmdArgs string into an argument array, parses it, and polls only if
   * parsing returned true; any exception goes to usage, which logs a Critical event and closes the
   * monitor.
   */
  @Override
  public void startMonitor() {

    try {
      String args[] = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);

      if (parseOption(args))
        runOnce();

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      usage("Error in start Monitor and parsing arguments  " + ex.toString());
    }
  }

  /**
   * This method updates concrete class parameters variable for all classes common parameter
   * 
   */
  @Override
  public boolean parseOption(String[] args) {

    // Defaults of localhost and 8500 are copied into config up front, so they remain in effect
    // when -H or -P is never given.
    genericRestConfig = getGenericRestConfiguration();

    genericRestConfig.setHost("localhost");
    genericRestConfig.setPort(8500);
    config.setConsulHost(genericRestConfig.getHost());
    config.setConsulPort(genericRestConfig.getPort());

    try {

      // Each flag is handed to getAndCheckOptArg with its option and set once that option is
      // handled; the stats, service, URL and proxy flags also drive the mandatory-parameter checks
      // after the loop.
      boolean isProtocolSet = false, isConsulHostSet = false, isConsulPortRangeSet = false, isIntervalSet = false,
              isVectorPrefixSet = false, isProxyUrlSet = false, isProxyUserNameSet = false, isProxyPwdSet = false,
              isVecPersistInPreTestRunningSet = false, isMRCSet = false, isStatsNameSet = false, isServiceSet = false,
              isTokenSet = false, isURLSet = false, isVrtReplaceSymbolSet = false,isDebugSet = false;
      final int HOST_OPT = 'H';
      final int PORT_OPT = 'P';
      final int DEBUG_OPT = 'D';
      // Every long option returns the same character as its short form, so one switch case serves
      // both spellings.
      LongOpt[] longopts = new LongOpt[17];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, HOST_OPT);
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, PORT_OPT);
      longopts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("isDebug", LongOpt.REQUIRED_ARGUMENT, null, DEBUG_OPT);
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("service", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[11] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[12] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[13] = new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[14] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[15] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[16] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // In the short option string a trailing colon marks an option that needs an argument; only e
      // takes none, matching its NO_ARGUMENT long form.
      Getopt g = new Getopt(className, args, "H:P:U:u:p:i:D:X:r:s:S:T:R:v:a:V:e", longopts);
      // Turns off Getopt's own error printing; unknown options reach the default case and are only
      // logged.
      g.setOpterr(false);

      int option;

      while ((option = g.getopt()) != -1) {
        switch (option) {

          case 'U':
            String proxyUrl = getAndCheckOptArg(isProxyUrlSet, option, g);
            String[] proxyArray = proxyUrl.split(":");
            if (proxyArray.length < 2) {
              usage("Invalid Proxy URL: " + getAndCheckOptArg(isProxyUrlSet, option, g) +
                      ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
              return false;
            }
            genericRestConfig.setProxyHost(proxyArray[0]);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyArray[1]));;
            } catch (NumberFormatException ne) {
              usage("Invalid Poxy Port: " + proxyArray[1] + "\r\nPort should be numeric and value should be less then 65535.");
              return false;
            }

            isProxyUrlSet = true;
            break;

          case 'u':
            genericRestConfig.setProxyUser(getAndCheckOptArg(isProxyUserNameSet, option, g));
            isProxyUserNameSet = true;
            break;

          case 'p':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isProxyPwdSet, option, g));
            isProxyPwdSet = true;
            break;

          case HOST_OPT:
            genericRestConfig.setHost(getAndCheckOptArg(isConsulHostSet, option, g));
            config.setConsulHost(genericRestConfig.getHost());
            isConsulHostSet = true;
            break;

          // A non-numeric port is logged and config keeps its earlier value, 8500 unless set
          // before; genericRestConfig's port is not touched by this option.
          case PORT_OPT:
            try {
              config.setConsulPort(Integer.parseInt(getAndCheckOptArg(isConsulPortRangeSet, option, g)));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid port. So setting default port = "
                      + config.getConsulPort(), ne);
            }
            isConsulPortRangeSet = true;
            break;

          case 'i':
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalSet, option, g));
            isIntervalSet = true;
            break;

          case DEBUG_OPT:
            // The text is parsed as an int and then as a byte, so a value such as 5 works but 300
            // throws NumberFormatException, which the outer catch turns into usage and false.
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(isDebugSet, option, g)))));
            isDebugSet = true;
            break;

          case 'X':
            config.setVectorPrefix(getAndCheckOptArg(isVectorPrefixSet, option, g));
            // The word NOPREFIX in any letter case turns into an empty vector prefix.
            config.setVectorPrefix(config.getVectorPrefix().equalsIgnoreCase("NOPREFIX") ? "" : config.getVectorPrefix());
            isVectorPrefixSet = true;
            break;

          case 'r':
            try {
              // On a bad number the error is logged and maxRetryConnection keeps whatever value it
              // already had.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMRCSet, option, g));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", ne);
            }
            isMRCSet = true;
            break;

          case 's':
            config.setStatsType(getAndCheckOptArg(isStatsNameSet, option, g));
            isStatsNameSet = true;
            break;

          case 'S':

            config.setConsulServiceName(getAndCheckOptArg(isServiceSet, option, g));
            isServiceSet = true;
            break;

          case 'T':
            config.setConsulToken(getAndCheckOptArg(isTokenSet, option, g));
            // The header text is split on commas, so token "abc" gives one header
            // "X-Consul-Token:abc", while "a,b" gives two entries, "X-Consul-Token:a" and "b".
            String tokenHeader = "X-Consul-Token:" + config.getConsulToken();
            genericRestConfig.setURLHeadersList(Arrays.asList(tokenHeader.split(",")));
            isTokenSet = true;
            break;

          case 'R':

            config.setConsulHealthURL(getAndCheckOptArg(isURLSet, option, g));
            isURLSet = true;
            break;

          case 'V':
            try {
              maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isVecPersistInPreTestRunningSet, option, g));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting " +
                      "default Max Vector Persist Count = " + maxVecPersistCount, ne);
            }
            isVecPersistInPreTestRunningSet = true;
            break;

          case 'v':
            try {
              config.setVectorReplaceSymbols(getAndCheckOptArg(isVrtReplaceSymbolSet, option, g));
            } catch (NumberFormatException ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid vetcor replacement symbols configured.", ne);
            }
            isVrtReplaceSymbolSet = true;
            break;

          case 'a':
            config.setUrlPrefix(getAndCheckOptArg(isProtocolSet, option, g) + "://");
            isProtocolSet = true;
            break;

          case 'e':
            // Only records that the proxy password is encrypted; the password itself is set by -p.
            genericRestConfig.setEncryptedPassword(true);
            break;

          // In case of invalid option
          default:
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      // Token and proxy password are masked so they never reach the log file
      if (cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "parseOption", "", "", "Given monitor parameters are as =  Consul Health "
                + " DebugLevel = " + cmonLog.isDebugEnable() + " URL prefix = " + config.getUrlPrefix() + " Consul Host = " +
                config.getConsulHost() + " Consul Port = " + config.getConsulPort() + " Max Vector Persist Count = " + maxVecPersistCount +
                " Consul Service Name = " + config.getConsulServiceName() + " Consul Health Token = " +
                (config.getConsulToken() == null ? null : "******") +
                " Consul Health REST = " + config.getConsulHealthURL() + " Interval = " + interval +
                " Stats Type = " + config.getStatsType() + " vector prefix = " + config.getVectorPrefix() +
                " proxyUrl = " + genericRestConfig.getProxyPort() + " Proxy Username = " + genericRestConfig.getProxyUser() +
                " Proxy Password = " + (genericRestConfig.getProxyPassword() == null ? null : "******") +
                " Max retry count  = " + maxRetryConnection +
                " Vector replacement symbols  = " + config.getVectorReplaceSymbols() + " isEncryptedPassword = " +
                genericRestConfig.isEncryptedPassword());


      // Parsing succeeds only for stats type healthCheck with either a service name or a REST
      // path, and a proxy URL must come with both proxy user and password; a missing or other
      // stats type falls through to the statsName usage message.
      if (isStatsNameSet && config.getStatsType().equalsIgnoreCase(CONSUL_HEALTH_CHECK)) {
        if (!isServiceSet && !isURLSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E194", "Monitor parameter -S/--service <ServiceName> is mandatory.", executor, cmonLog);
          usage("Monitor parameter -S/--service <ServiceName> is mandatory.");
          return false;
        }
        if (isProxyUrlSet && (!isProxyUserNameSet || !isProxyPwdSet)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Monitor parameter proxy url -U <proxyUrl> should required -N <proxyUser>" +
                  " and -T <proxyPwd>.", executor, cmonLog);
          usage("Monitor parameter proxy url -U <proxyUrl> should required -N <proxyUser> and -T <proxyPwd>.");
          return false;
        }
        return true;
      }

      usage("Monitor parameter -s/--statsName should be [healthCheck].");

      return false;

    } catch (Exception ex) {
      // Any exception during parsing, such as an out-of-range debug level, is logged and reported
      // through usage, and parsing fails.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption", ex);
      usage(ex.toString());

      return false;
    }
  }

  /**
   * this method display the error usage of monitor
   */
  @Override
  public void usage(String msg) {

    // Logs the message as a Critical event and closes the monitor with code 0, so callers only
    // need to return after calling it.
    logEvent("Critical", "Error Usage : " + msg);
    closeMonitor((byte) 0);
  }

  /**
   * Polls the Consul health URL every interval and sends the metric data until the test is over.
   */
  @Override
  public void runOnce() {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try {
      // The collector gets the same config object, and its vecSeqMap is read below to build
      // delete-vector messages when a cycle fails.
      ConsulHealthDataCollector cpd = new ConsulHealthDataCollector(cmonLog, config, this, cmonUtils);

      String data = null;
      int retryConnectionCount = 0;

      long timeStamp = 0;

      String url = null;

      // Build the health URL from the configured REST path or the service name
      if (config.getConsulHealthURL() != null)
        url = config.getUrlPrefix() + config.getConsulHost() + ":" + config.getConsulPort() + config.getConsulHealthURL();
      else
        url = config.getUrlPrefix() + config.getConsulHost() + ":" + config.getConsulPort() + "/v1/health/service/" +
                config.getConsulServiceName();

      config.setConsulHealthURL(url);
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Consul health URL = " + url);
      // Ends only when isTestOver reports true or checkAndUpdateRetryCount returns false.
      while (true) {
        if (isTestOver())
          break;

        // Taken at the start of each cycle so that sleepForInterval and the retry check both
        // measure from the moment the request began.
        timeStamp = System.currentTimeMillis();

        // A response is used only if it is non-null, non-empty and isEventPresent is false;
        // anything else logs a Critical event and waits for the next interval.
        if ((data = sendRequestToServer(url)) != null && !data.isEmpty() && !isEventPresent()) {

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Response found from this  URL" + url + " is " + data);

          try {
             // A usable response resets the retry count before parsing, so only consecutive
             // failures add up.
             retryConnectionCount = 0;
            cpd.parseAndSetData(data);
            if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
              sendData("SAMPLE_BEGIN\n");

            // When sendData reports failure the monitor is closed with code 1.
            if (!sendData(cpd.generateMetricData())) {
              cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
              logEvent("Critical", "Unable to send data to NS/NDE. So closing monitor...");
              closeMonitor((byte) 1);
            }

          } catch(Exception e) {
             // Reached when parsing or sending throws after a usable response was received.
             retryConnectionCount++;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with "
                      + "Retry count- " + retryConnectionCount);
            cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data "
                    + "with Retry count- " + retryConnectionCount);

            // If the collector holds vectors, getDeleteVectorsFromSample is called with an empty
            // set of current vectors, and any list it returns is sent so those vectors can be
            // removed.
            if (cpd.vecSeqMap.size() > 0) {
              ArrayList list = getDeleteVectorsFromSample(cpd.vecSeqMap, new HashSet(), (byte) 1);
              if (list != null) {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "runOnce", "", "", "Sending Delete Vector Message = " + list);
                sendData(list);
              }
            }
            // A false result stops polling; otherwise continue skips SAMPLE_END and the sleep
            // below, and the next attempt's timing depends on checkAndUpdateRetryCount, which
            // receives timeStamp and interval.
            if (!checkAndUpdateRetryCount(e.toString(), (byte) 1, timeStamp, interval))
              break;

            continue;
          }

          // Reached only after a successful parse and send, pairing with the SAMPLE_BEGIN sent
          // above when more than one sample is configured.
          if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
            sendData("SAMPLE_END\n");

          // Waits out the rest of the interval measured from timeStamp before the next request.
          sleepForInterval(timeStamp, interval);
        } else {
          logEvent("Critical", getEventRespMsg("Response found from URL " + url + " is either empty or null."));
          cmonLog.errorLog(className, "runOnce", "", "", "Response found from URL" + url + " is either empty or null. ");
               sleepForInterval(timeStamp, interval);
        }
      }
    } catch (Exception e) {

      // Any exception outside the per-response handling is logged, sent as a Critical event and as
      // error ERR_E277, then the monitor is closed.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce = ", e);
      logEvent("Critical", e.toString());
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      closeMonitor((byte) 0);
    } finally {
      // Runs on every exit, including the break on test end or exhausted retries, so the monitor
      // is closed with code 0 either way.
      closeMonitor((byte) 0);
    }

  }

  /**
   * Command-line entry point: writes output to standard output, marks the run as coming from main,
   * and calls parseOption directly with args instead of going through startMonitor.
   */
  public static void main(String[] args) {

    cm_consul_health_stats monitor = new cm_consul_health_stats();
    monitor.outToClient = new DataOutputStream(System.out);
    monitor.isFromMain = true;

    if (monitor.parseOption(args)) {
      monitor.runOnce();
    }
  }
}
