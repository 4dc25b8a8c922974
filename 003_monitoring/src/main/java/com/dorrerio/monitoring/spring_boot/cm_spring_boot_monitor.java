/*
 * Runs a monitor that parses its start options into a SpringBootMonConfig and registers that
 * config with the ProducerConsumer singleton. It then loops: it pulls the latest response for its
 * URL, parses it as JSON through a reader built by SpringBootDataReaderFactory, and writes the
 * reader's result lines to outToClient. It can be started three ways: with a Server (output goes
 * to the client socket), with a MonitorExecutor, or from main (output goes to standard output, and
 * closing exits the process). parseOption must return true before runOnce is called. closeMonitor
 * unregisters the config and then either ends the monitor thread or exits, depending on
 * isFromMain.
 */
package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.commons.http.GenericRestConfiguration;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONObject;

public class cm_spring_boot_monitor extends cm_http_monitor_ex implements Monitor {

  /**
   * Holds every parsed option and serves as the handle passed to ProducerConsumer for register,
   * consume and unregister, so the same instance must be used for the whole life of the monitor.
   */
  private  SpringBootMonConfig monitorConfig = null;
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Created only when the stats type is ExtendedActuator, as a pool of 8 threads, and shut down in
   * closeMonitor.
   */
  ExecutorService exes =  null;
  /**
   * Counts consecutive null, empty or NaN responses from the producer and is compared against
   * maxRetry in runOnce.
   */
  private int retryCounter = 0;
  private int maxRetry = 3;
  /**
   * Taken from the Server or MonitorExecutor and stays null in main mode, so the runOnce loop then
   * relies on isFromMain alone.
   */
  private MonParameters monParam = null;
  /**
   * Filled in parseOption from the superclass getter; the user, password, proxy and encryption
   * options write into it.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Server mode: the Server's parameters feed configureLogsAndParam, and startMonitor later opens
   * the output stream on the server's client socket.
   */
  public cm_spring_boot_monitor(Server server) {

    className = "cm_spring_boot_monitor";
    debugLogfileName = "cm_spring_boot_monitor_debug";
    errorLogfileName = "cm_spring_boot_monitor_error";
    monitorConfig = new SpringBootMonConfig(); 

    this.server = server;
    monParam = server.monParameters;

    configureLogsAndParam(server.monParameters);

    // Copied only after configureLogsAndParam has run, so the config gets whatever separator that
    // call leaves in strVectorSeparator.
    monitorConfig.setStrVectorSeparator(strVectorSeparator);
    cmonLog.debugLogAlways(className, "constructor", "", "", "vector separator = " + strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Used by main: configureLogsAndParam gets null, and neither server nor executor is set, so
   * closeMonitor takes the isFromMain branch once main marks it.
   */
  public cm_spring_boot_monitor() {

    className = "cm_spring_boot_monitor";
    debugLogfileName = "cm_spring_boot_monitor_debug";
    errorLogfileName = "cm_spring_boot_monitor_error";
    monitorConfig = new SpringBootMonConfig();

    configureLogsAndParam(null);
    monitorConfig.setStrVectorSeparator(strVectorSeparator);
    cmonLog.debugLogAlways(className, "constructor", "", "", "vector separator = " + strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Executor mode: parameters and the end-of-thread signal come from the MonitorExecutor instead
   * of a Server.
   */
  public cm_spring_boot_monitor(MonitorExecutor executor) {

    className = "cm_spring_boot_monitor";
    debugLogfileName = "cm_spring_boot_monitor_debug";
    errorLogfileName = "cm_spring_boot_monitor_error";
    monitorConfig = new SpringBootMonConfig();

    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());

    monitorConfig.setStrVectorSeparator(strVectorSeparator);
    cmonLog.debugLogAlways(className, "constructor", "", "", "vector separator = " + strVectorSeparator);
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
    String args[] = null;
    try {
      Object obj = null; 
 
     // With a Server, output goes to the client socket through a new DataOutputStream and the
     // arguments come from its cmdArgs; otherwise the executor's cmdArgs are used and outToClient
     // is left as set elsewhere.
     if(server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called args = prgArgs (sent from Server.java)  =" + server.monParameters.cmdArgs);
        //create the output stream object to send the response
        cmonLog.debugLog(className, "startMonitor", "", "", "inside try block. create the output stream object to send the response");
        OutputStream os = server.clientSocket.getOutputStream();
        cmonLog.debugLog(className, "startMonitor", "", "", "inside try block. DataOutputStream object is created and os is having result of server.clientSocket.getOutputStream() " + os);
        outToClient = new DataOutputStream(os);
        args = cmonUtils.convertStringTOStringArray(server.monParameters.cmdArgs);
     } else {
       cmonLog.debugLog(className, "startMonitor", "", "", "Method called args = prgArgs (sent from MonitorExecutor.java)  =" + executor.getMonParameters().cmdArgs);
       args = cmonUtils.convertStringTOStringArray(executor.getMonParameters().cmdArgs);
     }
     
     cmonLog.debugLog(className, "startMonitor", "", "", "Method called args = prgArgs (sent from Server.java)  =" + args);
     // False makes closeMonitor end the monitor thread instead of calling System.exit, and makes
     // the runOnce loop depend on monParam not being interrupted.
     isFromMain = false;
    
     // runOnce blocks until the monitor closes, so this call occupies the calling thread for the
     // monitor's whole life.
     if (parseOption(args))
       runOnce();
     else {
       cmonLog.errorLog(className, "main", "", "", "Error in parsing option, hence closing the monitor.");
       closeMonitor();
     }
   } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Each parse failure is reported twice as a Critical event, once as the usage line and once as
   * the error itself, and then the monitor is closed. In main mode that close exits the process,
   * so the caller's return false is never reached.
   */
  @Override
  public void usage(String errorStr) {
    cmonLog.errorLog(className, "usage", "", "", errorStr);

    logEvent("Critical", "Error: Usage - " + className + " -U/--url <url>, -N/--user <username>, -T/--pwd <password>, -u/--proxyUser <proxyUserName>, " +
       "-p/--proxyPwd <proxyPassword>, -P/--proxyUrl <ProxyUrl>, -i/--interval <Interval in milli-seconds>, -S/--statsName <statsType>, -D/--isDebug <To enable debug log>, " +
       "-X/--vecPrefix <vector prefix>, -V/--version <versionType>, -e/--isEncryptPwd <isEncyptedPassword>, " +
       "-t/--connTimeout <urlTimeOut>, -R/--readTimeout <urlReadTimeOut>");

    logEvent("Critical", "Error : " + errorStr);
    closeMonitor();
  }

  @Override
  protected void closeMonitor() {
    try {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
      // Unregistering comes first so the producer drops this config no matter which branch below
      // runs.
      ProducerConsumer.getInstance().unRegisterMonitor(monitorConfig);
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Monitor with URL = [" + monitorConfig.getBaseURL() + "] has been removed from urlMap.");

      if(!isFromMain) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");

          if (server != null) {
            cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
            server.endMonitorThread(strTestRun);
            cmonLog.debugLog(className, "closeMonitor", "", "", "Monitor has been closed for url = " + monitorConfig.getBaseURL());
          }else  if (executor != null) {
            cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
            executor.endMonitorThread();
        }
     } else {
        // In main mode the pool is shut down and nulled before System.exit, because the exit stops
        // the thread before the finally block can run.
        if (exes != null) {
          exes.shutdown();
          exes = null;
        }
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
        System.exit(0);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeMonitor", "", "", "Exception in closing monitor :-", e);
    } finally {
      // In thread mode exes is still set here, so any ExtendedActuator pool is stopped even when
      // ending the thread throws.
      if (exes != null)
        exes.shutdownNow();
    }
  }

  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called. from URL = " + monitorConfig.getBaseURL());

    // Creates the shared ProducerConsumer the first time any monitor runs; later monitors reuse it
    // and only register their own config.
    if (ProducerConsumer.getInstance() == null)
      ProducerConsumer.createProducerInstance(cmonLog);
    ProducerConsumer.getInstance().registerMonitor(monitorConfig);

    try {
      // The reader is chosen once from the parsed config and reused every cycle, so values parsed
      // in one cycle stay in it for the next printResult call.
      SpringDataReader metricManagerFactory = new SpringBootDataReaderFactory(cmonLog, cmonUtils).getMetricManagerFactory(monitorConfig);
      // Runs until the parameters report an interruption; in main mode monParam is null and
      // isFromMain keeps the loop going until a close path returns.
      while ((monParam != null && !monParam.isInterrupted())|| isFromMain) {
        // A result of 1 means the test run named by strTestRun and partitionID is finished; any
        // other value keeps the monitor running.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);

          closeMonitor();
          return;
        }
        // Taken once per cycle and used both for the consume call and for working out the
        // shortened retry wait.
        long timestamp = System.currentTimeMillis();
        String responseStr = ProducerConsumer.getInstance().consumeData(monitorConfig, timestamp);
        if (responseStr == null || responseStr.equals("") || responseStr.equalsIgnoreCase("NaN")) {
          cmonLog.debugLog(className, "runOnce", "", "", "response string is null, empty or NaN");

          // retryCounter is post-incremented, so with maxRetry 3 the first three empty responses
          // (counter 0, 1, 2) retry and the fourth falls through to closing. The counter is reset
          // once the limit is reached or once data is received.
          if (retryCounter++ < maxRetry) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
            // The producer keys its timestamps by interval, then an underscore, then the base URL;
            // with interval 10000 the key is "10000_" followed by the URL. It must match the
            // config's interval and URL as registered.
            long previousTimeStamp = ProducerConsumer.getInstance().getTimestamp(monitorConfig.getInterval() + "_" + monitorConfig.getBaseURL());
            // wait a shorter time when the producer's last timestamp is less than one interval old
            long waitTime = interval;
            // With interval 10000 ms and a producer timestamp 4000 ms old, the wait is 6000 ms. A
            // timestamp of 0, or one at least an interval old, keeps the full 10000 ms.
            if (previousTimeStamp > 0) {
              long timeDiff = timestamp - previousTimeStamp;
              if (timeDiff < interval) {
                waitTime = interval - timeDiff;
              }
            }
            // A literal NaN response still sends a result through printData with "NaN" as the
            // blank status, so a sample is written for that cycle; null or empty responses write
            // nothing while retrying.
            if (responseStr != null && responseStr.equals("NaN")) {
              printData(metricManagerFactory, "NaN");
            }
            cmonLog.debugLog(className, "runOnce", "", "", "Producer data has not recieved. monitor is going to sleep to " + waitTime + " ms." + "retryCounter=" + retryCounter);
            Thread.sleep(waitTime);
            continue;
          }
          // Resetting here only matters if the same instance is run again, because the monitor
          // closes just below.
          retryCounter = 0;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "monitor has retried to get the data from producer for url = [" + monitorConfig.getBaseURL() + "]. till " + maxRetry
              + " times. null or empty data is received hence going to close");

          cmonLog.errorLog(className, "runOnce", "", "", "Response not found from url = " + monitorConfig.getBaseURL() + " hence going to close monitor.");
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);

          closeMonitor();
          return;
        }
        // getJSONObject yields null for text that does not parse as a JSON object, and that closes
        // the monitor straight away without the retries used for empty data.
        JSONObject obj = getJSONObject(responseStr);
        if(obj == null ) {
          Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response is not in JSON format, found from url", executor, cmonLog);

          cmonLog.errorLog(className, "runOnce", "", "", "Response is not in JSON format, found from url = " + monitorConfig.getBaseURL() + " closing monitor.");
          closeMonitor();
          return;
        }
        // A false result from the reader is also treated as fatal and closes the monitor.
        if(!metricManagerFactory.parseResponseStrAndSetData(obj)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E303", "Response is not in JSON format, found from url", executor, cmonLog);

          cmonLog.errorLog(className, "runOnce", "", "", "error in parsing response = " + responseStr);
          closeMonitor();
          return;
        } 
        // Resetting after a good response means only consecutive empty responses count toward
        // maxRetry; for example, two empty, one good and two empty never close the monitor.
        retryCounter = 0;
        printData(metricManagerFactory, null);

        // In server mode a closed heartbeat connection ends the monitor. In executor mode the
        // executor's own isMonitorOver flag does the same, and both use the same error code.
        if (this.server != null) {
          if (this.server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {

            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }else if (executor != null && executor.isMonitorOver()) {

          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
          
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // A successful cycle always sleeps the full interval; only the retry path shortens the
        // wait.
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      // Any exception, including an interrupt during either sleep, logs its message and closes the
      // monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    } 
  }

  /**
   * blankStatus is passed through to the reader unchanged; runOnce passes null after a parsed
   * response and "NaN" when the producer returned NaN.
   */
  private void printData(SpringDataReader metricManagerFactory, String blankStatus) {
    cmonLog.debugLog(className, "printData", "", "", "method called.");
    try {
      ArrayList<String> resultData = metricManagerFactory.printResult(blankStatus);
      // When more than one sample is requested, the lines are wrapped in SAMPLE_BEGIN and
      // SAMPLE_END markers, so the reader of the output can group them as one sample.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      cmonLog.debugLog(className, "printData", "", "", "printing result = " + resultData);

      if (resultData != null && resultData.size() > 0) {
        for (String data : resultData) {
          sendData(data);
        }
      }

      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }

    } catch (Exception e) {

      // A failure while sending is reported as the connection being closed: it logs a Critical
      // event and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  /**
   * Returns false when an option is missing or invalid, after usage has closed the monitor, or
   * when an exception escapes.
   */
  @Override
  public boolean parseOption(String[] args) {
    // Fetched before parsing because the N, T, u, p and e options write straight into this object.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLog(className, "parseOption", "", "", "monitor start with given argument = " + args.toString());
    int c = 0;
    try {
      // Each flag records whether its option has been seen and is passed to getAndCheckOptArg
      // together with the option letter.
      boolean url = false, vecPrefix = false;
      int debug = 0;
      boolean proxyUrl = false, proxyUserName =false, proxyPasswd = false, statsName = false, Interval = false;
      boolean userName = false, passWord = false;
      boolean urlTimeout = false, urlReadTimeout = false;
      // Each long name maps to the same letter as its short form, so both spellings reach the same
      // case below.
      LongOpt[] longopts = new LongOpt[14];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[1] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null,  'u');
      longopts[2] = new LongOpt("proxyPwd",  LongOpt.REQUIRED_ARGUMENT, null,  'p');
      longopts[3] = new LongOpt("proxyUrl",  LongOpt.REQUIRED_ARGUMENT, null,  'P');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[5] = new LongOpt("interval",  LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("isDebug",  LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'V');
      longopts[9] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[10] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[11] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[12] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[13] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');

      // Letters in the short-option string that have no case below fall to the default branch and
      // are ignored.
      Getopt g = new Getopt(className, args, "U:i:X:T:u:p:P:K:N:T:S:t:R:eVD", longopts);
      // With error printing off, Getopt reports an unknown option as '?', which is logged and
      // skipped instead of failing the parse.
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'U':
            String urlValue = getAndCheckOptArg(url, c, g);

            monitorConfig.setBaseURL(urlValue);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting url = " + monitorConfig.getBaseURL());
            url = true;
            break;

          case 'i':
            String intervalValue = getAndCheckOptArg(Interval, c, g);
            // The validated value is stored both in the inherited interval field, which drives the
            // sleeps, and in the config, which the producer key uses.
            interval = cmonUtils.ValidateInterval(intervalValue);
            monitorConfig.setInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + monitorConfig.getInterval());
            Interval = true;
            break;

          case 'X':
            String vecPrefixValue = getAndCheckOptArg(vecPrefix, c, g);

            // NOPREFIX, matched in any case, is the way to ask for an empty vector prefix on the
            // command line.
            if(vecPrefixValue.equalsIgnoreCase("NOPREFIX"))
              vecPrefixValue = "";

            monitorConfig.setVecPrefix(vecPrefixValue);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vector prefix = " + monitorConfig.getVecPrefix());
            vecPrefix = true;
            break;

          case 'T':
            genericRestConfig.setPassword(getAndCheckOptArg(passWord, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting password = ******");
            passWord = true;
            break;

          case 'N':
            genericRestConfig.setUserName(getAndCheckOptArg(userName, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting username = " + genericRestConfig.getUserName());
            userName = true;
            break;

          case 'u':
            genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserName, c, g));
            monitorConfig.setProxyUserName(genericRestConfig.getProxyUser());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy user = " + monitorConfig.getProxyUserName());
            proxyUserName = true;
            break;

          case 'p':
            genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswd, c, g));
            monitorConfig.setProxyPassword(genericRestConfig.getProxyPassword());
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the proxy password = ******");
            proxyPasswd = true;
            break;

          case 'P':
            String operateProxyURL = getAndCheckOptArg(proxyUrl, c, g);
            monitorConfig.setProxyURL(operateProxyURL);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy URL = " + monitorConfig.getProxyURL());
            proxyUrl = true;
            break;

          case 'S':
            String operateStatsName = getAndCheckOptArg(statsName, c, g);
            monitorConfig.setStatsType(operateStatsName);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + monitorConfig.getStatsType());
            statsName = true;
            break;

          case 't':
            String operateConnTimeout = getAndCheckOptArg(urlTimeout, c, g);
            urlTimeout = true;
            // A non-numeric value makes Integer.parseInt throw; the outer catch then logs ERR_E270
            // and parsing returns false.
            this.urlTimeout = Integer.parseInt(operateConnTimeout);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the connection timeout = " + this.urlTimeout);
            break;

          case 'R':
            String operateConnReadTimeout = getAndCheckOptArg(urlReadTimeout, c, g);
            urlReadTimeout = true;
            this.urlReadTimeout = Integer.parseInt(operateConnReadTimeout);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the connection read timeout = " + this.urlReadTimeout);
            break;

          case 'D':
            // Goes into the shared monitor configuration, not into monitorConfig.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'e':
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Enabled password encryption");
            break;

          case 'V':
            monitorConfig.setExtendedStatsReq(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the version  = " + monitorConfig.isExtendedStatsReq());
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
        }
      }
      // Without -i the config takes the inherited interval field's current value, so the producer
      // key and the sleep time still agree.
      if (monitorConfig.getInterval() == 0)
        monitorConfig.setInterval(interval);

      // usage logs a critical event and closes the monitor. In main mode that exits the process;
      // in thread mode parsing stops with false.
      if (!url) {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "Mandatory monitor start parameter [-U/--url <url>] is missing.", executor, cmonLog);
        usage("Mandatory monitor start parameter [-U/--url <url>] is missing.");
        return false;
      }
      if(!statsName) {
        usage("Stats type <-s/--statsName> is mandatory parameter.");
        return false;
      }

      // Matching is case-insensitive, so "Server" or "REQUEST" pass; any other value is rejected
      // through usage.
      if (!monitorConfig.getStatsType().equalsIgnoreCase("server") && !monitorConfig.getStatsType().equalsIgnoreCase("request") 
                && !monitorConfig.getStatsType().equalsIgnoreCase("spectator")  && !monitorConfig.getStatsType().equalsIgnoreCase("ExtendedActuator")) {
          usage("stats type should be either server or request or spectator");
          return false;
      }
      // A proxy URL requires both proxy user and proxy password; proxy user or password given
      // alone is accepted without a proxy URL.
      if (proxyUrl) {
        if (proxyUserName == false || proxyPasswd == false) {
         Utils.logErrorMsg(className, outToClient, "ERR_E123", "Option -u/--proxyUser <proxyUserName> and -p/--proxyPwd <proxyPasssword> is required for proxy connection.", executor, cmonLog);
          usage("Option -u/--proxyUser <proxyUserName> and -p/--proxyPwd <proxyPasssword> is required for proxy connection.");
          return false;
        }
        // The proxy URL is split on colons: "host:3128" gives host "host" and port 3128, a value
        // with no colon is rejected, and parts after the second are ignored.
        String[] urlIpPort = monitorConfig.getProxyURL().split(":");
        if (urlIpPort.length < 2)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Proxy Url should contain Proxy IP and Port as = IP:Port", executor, cmonLog);
          usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          return false;
        }
        genericRestConfig.setProxyHost(urlIpPort[0]);
        monitorConfig.setProxyHost(genericRestConfig.getProxyHost());
        // The port is parsed into the REST configuration first and then copied into the monitor
        // config, so a non-numeric port leaves neither set and goes to usage.
        try {
        genericRestConfig.setProxyPort(Integer.parseInt(urlIpPort[1]));
        monitorConfig.setProxyPort(genericRestConfig.getProxyPort());
        }catch(NumberFormatException e){
           Utils.logErrorMsg(className, outToClient, "ERR_E292", e.getMessage(), executor, cmonLog);
           usage("proxy Port " + urlIpPort[1] + " should be numeric and value should be less then 65535.");
           return false;
        }
      }
      // The thread pool exists only for the ExtendedActuator stats type; the other three types
      // leave exes null.
      if (monitorConfig.getStatsType().equalsIgnoreCase("ExtendedActuator"))
        exes = Executors.newFixedThreadPool(8);

      // Links the config back to this monitor; it is set only once all checks have passed.
      monitorConfig.setRefrenceType(this);
      cmonLog.debugLogAlways(className, "parseOption", "", "", "monitors starts arguments given as = " + monitorConfig.toString());
      return true;
    } catch (Exception e) {

      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in setting monitor start parameter, hence going to close monitor Execption is = ", e);
      return false;
    }
                
  }

  /**
   * Command-line mode: results go to standard output, and isFromMain makes the loop run until a
   * close path calls System.exit.
   */
  public static void main(String... args) {
    cm_spring_boot_monitor monitor = new cm_spring_boot_monitor();
    monitor.isFromMain = true;
    // Set before parseOption so that usage and error messages written during parsing already have
    // an output stream.
    monitor.outToClient = new DataOutputStream(System.out);

    if (monitor.parseOption(args))
      monitor.runOnce();
    else {
      monitor.cmonLog.errorLog(monitor.className, "main", "", "", "Error in parsing option, hence closing the monitor.");
      monitor.closeMonitor();
    }
  }
}
