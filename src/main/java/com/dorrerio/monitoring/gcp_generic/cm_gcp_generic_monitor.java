/*
 * Runs a Google Cloud metrics monitor. It turns command-line options into a GCPConfiguration, then
 * keeps fetching an access token, has a data generator chosen by stats name collect and parse
 * metrics, and writes the resulting records to outToClient. It can be started from main as a
 * standalone process, through a Server that supplies the output stream and arguments, or through a
 * MonitorExecutor that supplies only the arguments. Both startMonitor and main call parseOption
 * before runOnce, because runOnce reads the monitor name, token file, interval and retry limit
 * from config. The config object and a single TokenDto are shared with the data generator for the
 * whole run, and failures past the retry limit shut the generator's executor down and call
 * closeMonitor.
 */
package com.dorrerio.monitoring.gcp_generic;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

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
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields such as cmonLog, cmonUtils, interval, maxRetryConnection, outToClient, isFromMain, server
 * and executor are not declared here and come from the inherited type.
 */
public class cm_gcp_generic_monitor extends cm_http_monitor_ex implements Monitor
 {
   /**
    * Options parsed by parseOption land here, and runOnce hands this same object to the data
    * generator, so whatever is set before runOnce is what the generator sees.
    */
   GCPConfiguration config = new GCPConfiguration();
   /**
    * Stays null with the no-argument constructor used by main; every use checks for null, so
    * standalone runs skip the interrupt test and the SAMPLE_BEGIN/SAMPLE_END framing.
    */
   private MonParameters monParam = null;
    /**
     * Assigned in parseOption from the inherited getGenericRestConfiguration().
     */
    private GenericRestConfiguration genericRestConfig=null; 

    /**
     * Standalone constructor used by main: there is no Server or executor, so
     * configureLogsAndParam receives null and monParam stays null.
     */
    public cm_gcp_generic_monitor() {
    className = "cm_gcp_generic_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    // className and both log file names are assigned first so they are already in place when
    // configureLogsAndParam runs.
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  // Overriding the logger
  public cm_gcp_generic_monitor(Server server) {
    className = "cm_gcp_generic_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Used when a MonitorExecutor runs the monitor; startMonitor takes only the arguments from the
   * executor, and the executor is also passed to every Utils.logErrorMsg call.
   */
  public cm_gcp_generic_monitor(MonitorExecutor executor) {
    className = "cm_gcp_generic_monitor";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * isFromMain is cleared so the runOnce loop depends only on monParam's interrupt flag. The
   * server is used when present; otherwise the executor must be non-null. If parseOption returns
   * false because an exception escaped parsing, the monitor is closed without collecting anything.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
      isFromMain = false;
      String cmdArgs = null;

      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        cmdArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      boolean rc = parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));
      if (rc) {
        runOnce();
      } else {
        closeMonitor();
      }
    } catch (Exception e) {
      // Any exception reaching here, including one escaping runOnce, is reported with ERR_E309 and
      // logged with its stack trace; it is not rethrown.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Main collection loop. Each pass gets a token, checks whether the test is over, asks the
   * generator to parse data, then either sends the records or counts a failure, and finally sleeps
   * for what remains of the interval. Token failures and data failures use separate counters, and
   * config.getMaxRetryConn() limits both.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    GenericGCPDataGenerator gcpDataGenerator = null;

    try {
      // The generator is looked up by the -s stats name, so parseOption must have run first.
      // initialize gives it the logger, config, this monitor and the TokenDto that getToken
      // refills on each pass.
      gcpDataGenerator = GCPMonitorFactory.getGenericFactory().getDataGenerator(config.getMonitorName());
      TokenDto tokenDto = new TokenDto();
      gcpDataGenerator.initialize(cmonLog, config, this, tokenDto);
      int retryCount = 0;
      int retryTokenConn = 0;
      // Keeps running while parameters exist and are not interrupted, or without that check when
      // started from main.
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        long startTime = System.currentTimeMillis();

        try {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Generating Access Token for " + config.getTokenFile() + ", Test Run = " + strTestRun + ", Partition Id = " + partitionID);
          // A failure here is turned into a null token so the retry loop below handles it the same
          // way as an empty one.
          GCPTokenGenerator.getToken(config.getTokenFile(), false, tokenDto);
        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Access Token for " + config.getTokenFile(), ex);
          tokenDto.setGcpToken(null);
        }

        // A null or empty token is retried once a second. Example with maxRetryConn 3: retries
        // fail, retryTokenConn goes 1, 2, 3, and at 3 the executor is shut down and closeMonitor
        // is called.
        while (tokenDto.getGcpToken() == null || tokenDto.getGcpToken().equalsIgnoreCase("")) {
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + config.getTokenFile() + ", so going again to generate token");
          logEvent("Critical", "Error in getting Token from file = " + config.getTokenFile() + ", so going again to generate token");
          try {
            GCPTokenGenerator.getToken(config.getTokenFile(), false, tokenDto);
          } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Access Token for " + config.getTokenFile(), ex);
            tokenDto.setGcpToken(null);
          }
          retryTokenConn++;
          if (retryTokenConn >= config.getMaxRetryConn()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to generate token and retry count (" + retryTokenConn + ") has been exhausted So going to close monitor.");
            logEvent("Critical", "Unable to generate token and retry count (" + retryTokenConn + ") has been exhausted So going to close monitor.");
            gcpDataGenerator.shutDownExecuter();
            closeMonitor();
          }
          Thread.sleep(1000);
        }

        // Reset only after a token is obtained, so the limit counts failures within a single pass.
        retryTokenConn = 0;

        // Checked on every pass after the token is obtained and before any data is collected;
        // isTestOver comes from the inherited type.
        if (isTestOver()) { //If test stop then stop monitor also
          String errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          gcpDataGenerator.shutDownExecuter();
          closeMonitor();
        }
        //starts data collection and parsing
        if (!gcpDataGenerator.parseAndSetData()) {
          // retryCount counts failed parses across passes and is reset only when parseAndSetData
          // succeeds.
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for generaing data", executor, cmonLog);
          retryCount++;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);
          cmonLog.errorLog(className, "runOnce", "", "", "Error in getting response, Hence monitor is retrying to capture data with Retry count- " + retryCount);

          //delete vectors which are absent
          String delReq = gcpDataGenerator.getDeleteVectorsFromSample(new HashMap<>());
          // An empty request means there is nothing to delete. Otherwise it is wrapped in
          // SAMPLE_BEGIN/SAMPLE_END only when more than one sample is configured, the same framing
          // printData uses.
          if (!delReq.equals("")) {
            if (monParam != null && monParam.getNumSamples() > 1) {
              sendData("SAMPLE_BEGIN\n");
            }

            cmonLog.debugLogAlways(className, "runOnce", "", "", "Sending Delete Vector Message = " + delReq);
            sendData(delReq);
            if (monParam != null && monParam.getNumSamples() > 1) {
              sendData("SAMPLE_END\n");
            }
          }
          // Example with maxRetryConn 3: three failed parses in a row reach the limit on the third
          // pass, and ERR_E308 is reported before shutdown.
          if (retryCount >= config.getMaxRetryConn()) {
            String errMsg = "Metric is not captured in maximum retry(" + retryCount + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count (" + retryCount + ") has been exhausted So going to close monitor.");
            logEvent("Critical", "No data found and retry count (" + retryCount + ") has been exhausted So going to close monitor.");
            gcpDataGenerator.shutDownExecuter();
            closeMonitor();
          }
        } else {
          // A successful parse clears the failure count, so only an unbroken run of failures
          // reaches the limit.
          retryCount = 0;
          ArrayList<String> statsRecordSet = gcpDataGenerator.generateMetricData();
          // A null record list is not retried: it is reported as ERR_E318, and the generator is
          // shut down before closeMonitor.
          if (statsRecordSet == null) {
            Utils.logErrorMsg(className, outToClient, "ERR_E318", "Unable to generate data.", executor, cmonLog);
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to generate data. So closing monitor...");
            logEvent("Critical", "Unable to generate data. So closing monitor...");
            gcpDataGenerator.shutDownExecuter();
            closeMonitor();
          }
          cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data is = " + statsRecordSet);

          //Send data to NS
          if (!printData(statsRecordSet)) {
            // printData returns false only when sending throws.
            cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor...");
            logEvent("Critical", "Unable to send data to NS/NDE. So closing monitor...");
            gcpDataGenerator.shutDownExecuter();
            closeMonitor();
          }
        }
        long timeTaken = System.currentTimeMillis() - startTime;
        // The interval is read again from config on every pass and copied into the inherited
        // field.
        interval = config.getInterval();
        long tempInterval = interval;
        // The sleep is the interval minus the work time. Example: interval 60000 and timeTaken
        // 2500 give a 57500 ms sleep; timeTaken 61000 gives -1000, which is below 1, so the next
        // pass starts at once. When timeTaken is 0 the short-circuit leaves tempInterval equal to
        // interval, and the full interval is slept.
        if (timeTaken > 0 && (tempInterval = (interval - timeTaken)) < 1) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more then or equal inteval, so monitor continue to next sample.");
        } else {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + tempInterval + "ms");
          Thread.sleep(tempInterval);
        }
      }
    } catch (Exception ex) {
      // Any exception the inner steps do not catch ends the loop, including InterruptedException
      // from either sleep. It is reported as ERR_E277, the generator is shut down if it was
      // created, and closeMonitor is called.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception occured", ex);
      if (gcpDataGenerator != null) {
        gcpDataGenerator.shutDownExecuter();
      }
      closeMonitor();
    }
  }

  //Method to Print/Send data to NS
  private boolean printData(ArrayList<String> statsRecordSet) {
    // Writes one sample's records with sendData. The finally block sends SAMPLE_END even when a
    // record fails, so an opened sample is closed whenever more than one sample is configured. An
    // exception in that closing send is only logged and does not change the result.
    try {
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      
      for (String statsRecord: statsRecordSet) {
        sendData(statsRecord);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", ex);
      return false;
    } finally {
      try {
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", e);
      }
    }
    return true;
  }

  // method to handle cmdArgs
  @Override
  public boolean parseOption(String[] optionsArray) {
    // Fills config from the argument array and returns true, or false when an exception escapes.
    // Each is*Set flag is passed to getAndCheckOptArg along with the option and then set to true,
    // so that helper can see whether the same option came before.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    genericRestConfig = new GenericRestConfiguration(); 
    //parse options and validate them
    try {
      genericRestConfig = getGenericRestConfiguration(); 
      // The inherited retry and interval defaults are copied first, so config has values even when
      // -r or -i is absent, and later options override them.
      config.setMaxRetryConn(maxRetryConnection);
      config.setInterval(interval);

      // Variable to check only unique argument
      boolean isProjectSet = false;
      boolean isIntervalSet = false;
      boolean isTokenFileSet = false;
      boolean isMaxRetryCountSet = false;
      boolean isProxyHostSet = false;
      boolean isProxyPortSet = false;
      boolean isStatsNameSet = false;
      boolean isVecReplSet = false;
      boolean isVecDeleteCountSet = false;
      boolean isThreadCountSet = false;
      boolean isThreadTimeoutSet = false;
      boolean isDelayTimeSet = false;
      Getopt GetOpt = null;

      // Each long name maps to the same character as its short form, so --projectId and -p reach
      // the same case.
      LongOpt[] longOpts =
              {
                      new LongOpt("projectId", LongOpt.REQUIRED_ARGUMENT, null, 'p'),
                      new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 't'),
                      new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r'),
                      new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D'),
                      new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
                      new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'H'),
                      new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
                      new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's'),
                      new LongOpt("vecRepl", LongOpt.REQUIRED_ARGUMENT, null, 'R'),
                      new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c'),
                      new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
                      new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'S'),
                      new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'q')
              };

      // A colon after a letter means the option takes a value, and D is the only flag without one.
      // setOpterr(false) stops Getopt printing its own errors, so unknown options arrive as '?'
      // and are only logged.
      GetOpt = new Getopt(className, optionsArray, "p:t:r:i:H:P:s:R:c:T:S:q:D", longOpts);
      GetOpt.setOpterr(false);
      
      int opt;
      while ((opt = GetOpt.getopt()) != -1) {
        switch (opt) {
          case 'p':
            config.setProjectID(getAndCheckOptArg(isProjectSet, opt, GetOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting GCP ProjectID = " + config.getProjectID());
            isProjectSet = true;
            break;

          case 't':
            config.setTokenFile(getAndCheckOptArg(isTokenFileSet, opt, GetOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the GCP token Properties file = " + config.getTokenFile());
            isTokenFileSet = true;
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug on");
            break;

          case 'r':
            try {
              // On a non-numeric value maxRetryConnection keeps its earlier value, which is then
              // copied into config, so the default stays in force.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetryCountSet, opt, GetOpt));
            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count, so setting default = " + maxRetryConnection);
            }
            config.setMaxRetryConn(maxRetryConnection);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection Count = " + config.getMaxRetryConn());
            isMaxRetryCountSet = true;
            break;

          case 'i':
            String tempInterval = getAndCheckOptArg(isIntervalSet, opt, GetOpt);
            // The validated value also goes into the inherited interval field, though runOnce
            // overwrites that field from config on every pass.
            interval = cmonUtils.ValidateInterval(tempInterval);
            config.setInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + config.getInterval());
            isIntervalSet = true;
            break;

          case 'H':
            config.setProxyHost(getAndCheckOptArg(isProxyHostSet, opt, GetOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Host = " + config.getProxyHost());
            isProxyHostSet = true;
            break;

          case 'P':
            try {
              // Unlike the other numeric options, any exception is caught here. The flag is still
              // set, so a bad port still counts as given for the proxy check below.
              int tempProxyPort = Integer.parseInt(getAndCheckOptArg(isProxyPortSet, opt, GetOpt));
              config.setProxyPort(tempProxyPort);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Port = " + config.getProxyPort());               
            } catch (Exception ne) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing proxy port", ne);
            }
            isProxyPortSet = true;
            break;

          case 's':
            config.setMonitorName(getAndCheckOptArg(isStatsNameSet, opt, GetOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting stats type = " + config.getMonitorName());
            isStatsNameSet = true;
            break;

          case 'R':
            config.setVecReplace(getAndCheckOptArg(isVecReplSet, opt, GetOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vec Replace char(s) = " + config.getVecReplace());
            isVecReplSet = true;
            break;

          // The -c, -T, -S and -q cases follow one pattern: a non-numeric value is logged, config
          // keeps its current value, and the flag is still set to true.
          case 'c':
            try {
              int tempVecCount = Integer.parseInt(getAndCheckOptArg(isVecDeleteCountSet, opt, GetOpt));
              config.setVecDelCount(tempVecCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Vec delete Count = " + config.getVecDelCount());
            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing vector delete count, so setting default = " + config.getVecDelCount());
            }
            isVecDeleteCountSet = true;
            break;

          case 'T':
            try {
              int tempThreadCount = Integer.parseInt(getAndCheckOptArg(isThreadCountSet, opt, GetOpt));
              config.setThreadCount(tempThreadCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Thread Count = " + config.getThreadCount());

            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing thread count, so setting default = " + config.getThreadCount());
            }
            isThreadCountSet = true;
            break;

          case 'S':
            try {
              int readTimeout = Integer.parseInt(getAndCheckOptArg(isThreadTimeoutSet, opt, GetOpt));
              config.setThreadTimeout(readTimeout);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Thread timeout = " + config.getThreadTimeout());
            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing thread timeout, so setting default = " + config.getThreadTimeout());
            }
            isThreadTimeoutSet = true;
            break;

          case 'q':
            try {
              int readDelay = Integer.parseInt(getAndCheckOptArg(isDelayTimeSet, opt, GetOpt));
              config.setTimeDelay(readDelay);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Time Delay = " + config.getTimeDelay());
            } catch (NumberFormatException ne) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing time delay, so setting default = " + config.getTimeDelay());
            }
            isDelayTimeSet = true;
            break;

          // Getopt returns this for unknown options, and also for a missing required value when no
          // leading colon is in the option string. The option is skipped and parsing continues.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) GetOpt.getOptopt());
            break;
        } 

      } //end of while of parseOptions    

      // As in the other GCP monitors, the proxy is set for the JVM's HTTPS connections when both host and port are given
      if (isProxyHostSet && isProxyPortSet) {
        // These are process-wide system properties, so any other code in the same JVM that reads
        // them sees the same proxy.
        System.setProperty("https.proxyHost", config.getProxyHost());
        System.setProperty("https.proxyPort", String.valueOf(config.getProxyPort()));
      }

      // Project id and token file are the only required options; a missing one is reported and
      // passed to usage, which closes the monitor.
      if (!isProjectSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E188", "ProjectId <-P/--projectId> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Mandatory option -p/--<projectId> is missing.");
      }

      if (!isTokenFileSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E196", "Token File path <-T/--tokenFile> is missing. It is mandatory monitor parameter.", executor, cmonLog);
        usage("Mandatory option -t/--<serviceAccFile> is missing.");
      }
       cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor configuration = " + config.toString());

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception occured.", e);
      return false;
    }
  }

  /**
   * Logs the given message and the full option list as Critical events, then closes the monitor;
   * parseOption calls it when a mandatory option is missing.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);
    logEvent("Critical", "Usage - java " + className + " -p/--<projectId>, -t/--<serviceAccFile>, -r/--<maxRetryCount>, -D/--<isDebug>, -i/--<interval>, -H/--<proxyHost>, -P/--<proxyPort>, "
            + "-s/--<statsName>, -R/--<vecRepl>, -c/--<vecPersistCount>, -T/--<nThreads>, -S/--<readTimeout>, -q/--<delayTime>");
    closeMonitor();
  }

  /**
   * Standalone start: output goes to standard output, and isFromMain keeps the runOnce loop going
   * without MonParameters. runOnce is skipped when parsing returns false.
   */
  public static void main(String[] args) {
    cm_gcp_generic_monitor monitor = new cm_gcp_generic_monitor();
    monitor.outToClient = new DataOutputStream(System.out);
    monitor.isFromMain = true;
    boolean rc = monitor.parseOption(args);
    if (rc) {
      monitor.runOnce();
    }
  }
}
