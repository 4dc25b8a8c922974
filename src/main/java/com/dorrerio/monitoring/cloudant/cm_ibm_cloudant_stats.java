/*
 * Polls a cluster's monitoring REST API for eight statistics and reports the parsed values once
 * per interval, running under a Server thread, a MonitorExecutor or main. startMonitor or main
 * parses the options into genericRestConfig and fields, then runOnce loops: getMetricRequestURL
 * rebuilds the URL array, and printData calls getAllUrlData. getAllUrlData runs one
 * CloudantDataReader per URL on a fixed thread pool, waits for all of them, and parses each JSON
 * reply on the calling thread through parseJsonData into a fresh CloudantDataModel. Non-disk
 * series pass through the shared responseTimesData accumulator, which is filled, read and reset
 * per target, so parsing must stay sequential. When the loop ends, closeMonitor shuts the pool and
 * ends the owning thread or the JVM.
 */
package com.dorrerio.monitoring.cloudant;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonGraphData;
import monitor.common.CmonLog;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Most state lives in fields inherited from cm_http_monitor_ex (cmonLog, cmonUtils, interval,
 * outToClient, server, executor, strTestRun, isFromMain). The constructor used decides whether
 * server, executor or neither is set, and closeMonitor branches on that.
 */
public class cm_ibm_cloudant_stats extends cm_http_monitor_ex implements Monitor {
  /**
   * Account name placed before the fixed domain suffix in every URL; set from -h.
   */
  private String hostIp = "";
  /**
   * Zero, the default, leaves the port out of the URL; any other value is appended after a colon.
   */
  private int port;
  private String urlPrefix = "http://";
  private String clusterName = "";
  private String vecPrefix = "";
  /**
   * Monitoring endpoint names. Each becomes one path segment and one parallel request, so the
   * array's length also sizes the thread pool.
   */
  private String statsArr[] = {"disk_use", "kv_emits", "map_doc", "rate/status_code", "rate/verb", "response_time", "rps", "wps"};
  /**
   * Index-aligned with statsArr and refilled by getMetricRequestURL before every fetch.
   */
  private String baseURLPath[] = new String[statsArr.length];

  private boolean bolRunningAsThread = true;
  private OutputStream os = null;
  /**
   * Created on the first fetch and reused across cycles until closeMonitor shuts it down.
   */
  private ExecutorService executerService;
  /**
   * Scratch accumulator for the non-disk series: values for one target are pushed in, then read
   * and reset, so it holds one target's data at a time.
   */
  private CmonGraphData responseTimesData = new CmonGraphData();
  /**
   * Replaced with a new instance at the start of each fetch, so values from a previous interval
   * never carry over.
   */
  private CloudantDataModel dataModel = null;
  /**
   * Stays null when started from main, which is why the runOnce loop condition also checks
   * isFromMain.
   */
  private MonParameters monParam = null;
  
  /**
   * Holds host, proxy and credential settings; fetched from the base class at the start of
   * parseOption.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Server mode: keeps the server's parameters. In startMonitor it later writes through the
   * server's client socket.
   */
  public cm_ibm_cloudant_stats(Server server) {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_ibm_cloudant_stats";
    debugLogfileName = "cm_ibm_cloudant_stats_debug";
    errorLogfileName = "cm_ibm_cloudant_stats_error";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Standalone mode used by main: neither server nor executor is set, so closeMonitor exits the
   * JVM.
   */
  public cm_ibm_cloudant_stats() {
    className = "cm_ibm_cloudant_stats";
    debugLogfileName = "cm_ibm_cloudant_stats_debug";
    errorLogfileName = "cm_ibm_cloudant_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Executor mode: the executor's parameters supply the command arguments, and isMonitorOver
   * decides when the loop stops.
   */
  public cm_ibm_cloudant_stats(MonitorExecutor executor) {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_ibm_cloudant_stats";
    debugLogfileName = "cm_ibm_cloudant_stats_debug";
    errorLogfileName = "cm_ibm_cloudant_stats_error";
    configureLogsAndParam(executor.getMonParameters());
    // setting logger reference in the base class
    setLogger(cmonLog);
  }

  /**
   * method to create base url for sending request
   */
  private void getMetricRequestURL() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
    }
    try {
      for (int k = 0; k < statsArr.length; k++) {
        // A port of 0 means none was given, so the scheme's default port applies.
        if (port != 0) {
          baseURLPath[k] = urlPrefix + hostIp + ".cloudant.com:" + port + "/_api/v2/monitoring/" + statsArr[k] + "?cluster=" + clusterName + "&format=json";
        } else {
          baseURLPath[k] = urlPrefix + hostIp + ".cloudant.com/_api/v2/monitoring/" + statsArr[k] + "?cluster=" + clusterName + "&format=json";
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Url is - " + baseURLPath[k]);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", e);
    }
  }

  /**
   * logs the usage error and closes the monitor
   */
  @Override
  public void usage(String errMsg) {
    // Logs the message and raises two Critical events, the option summary and then the message
    // itself. It then closes the monitor, which in main mode exits the JVM.
    cmonLog.errorLog(className, "usage", "", "", errMsg);
    logEvent("Critical", "Error: Usage - " + className + " " + "-h/--host <hostname>, -p/--port <port>, -U/--proxyUrl <Proxy URL>, -N/--proxyUser <Proxy user>, -T/--proxyPwd <Proxy password> " + "-u/--user <username>, -p/--pwd <password> -S/--isSecure <Secure connection>, -c/--cluster <Cluster>, -D/--isDebug <Enable debug log>, -i/--interval <Interval in seconds>, -E/--isEncryptPwd <Enable password encryption>, -X/--vecPrefix <Vector prefix>");
    logEvent("Critical", "Error:" + errMsg);
    closeMonitor();
  }

  /**
   * method that executes every "interval" number millisecs to get data from "Cloudant" URL and send it to NS
   */
  @Override
  public void runOnce() {
    // Runs the whole polling loop, not a single pass. It returns only when the test is over or the
    // heartbeat or executor signals the end; an exception that reaches the catch closes the
    // monitor.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
    }
    try {
      // A fresh accumulator per run discards data left from any earlier run before the first cycle
      // starts.
      this.responseTimesData = new CmonGraphData();
      this.responseTimesData.initAndSetData("times", "NA", "1");
      this.responseTimesData.init();
      // Because && binds tighter than ||, the loop runs while parameters exist and are not
      // interrupted. In main mode it runs unconditionally until a return or an exception ends it.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {

        // A result of 1 from the test-over check closes the monitor and leaves the loop before any
        // fetch.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          }
          closeMonitor();
          return;
        }
        // if exception occurs then not going to close monitor.
        getMetricRequestURL();
        // printData catches its own exceptions, so a failed fetch does not by itself end the loop.
        printData();

        // In Server mode the heartbeat read decides whether to continue, and in executor mode
        // isMonitorOver does. In main mode neither check applies.
        if (server != null) {
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            }
            closeMonitor(); // if unable to read heartbeat from ns or ns is closed we should close monitor
            return;
          }
        } else if (executor != null) {
          if (executor.isMonitorOver()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            }
            closeMonitor(); // if unable to read heartbeat from ns or ns is closed we should close monitor
            return;
          }
        }

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        }
        // interval is in milliseconds, as logged when -i is parsed.
        Thread.sleep(interval);
      }
    } catch (Exception e) {
      // Any exception, including an InterruptedException from the sleep, logs ERR_E277 and a
      // Critical event, then closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      // closing all the resources
      closeMonitor();
    }
  }

  /**
   * Start the monitor: parse the arguments and start getting the data periodically
   */
  @Override
  public void startMonitor() {
    // Picks the argument source by mode. In Server mode it also wraps the client socket stream in
    // outToClient; in executor mode outToClient is left as it is. Options are parsed before
    // runOnce because the URLs and credentials depend on them.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    }
    try {
      String cmdArgs = null;

      // If monitor running in a thread from netstorm process
      if (this.server != null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        }
        os = this.server.clientSocket.getOutputStream(); // os : OutputStream
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        }
        outToClient = new DataOutputStream(os);
        cmdArgs = server.monParameters.cmdArgs;
      } else { // If monitor is running from the MonitorExecutor
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        }
        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // Parse the argument of the monitor
      String[] arguments = cmonUtils.convertStringTOStringArray(cmdArgs);
      parseOption(arguments);

      // Call runOnce() to get data first time
      runOnce();
    } catch (Exception e) {
      // A failure while preparing or running the loop logs ERR_E274 and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      // closing the monitor
      closeMonitor();
    }
  }

  /**
   * Method to stop the thread running
   */
  @Override
  public void closeMonitor() {
    // Shuts down the pool first: no new tasks are accepted, though running ones may finish. It
    // then ends whichever host owns the monitor, or exits the JVM with status 0 when neither
    // server nor executor is set.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "method called");
    }

    // The null check covers closing before the first fetch created the pool, and the isShutdown
    // check lets repeated calls skip the shutdown.
    if (executerService != null && !executerService.isShutdown()) {
      executerService.shutdown();
    }

    // this will tell monitor to stop
    if (server != null) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      }
      server.endMonitorThread(strTestRun);
    } else if (executor != null) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      }
      executor.endMonitorThread();
    } else {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      }
      // this will tell jvm to stop.
      System.exit(0);
    }
  }
  /*
   * This method will get the samples of all metrics and print them to NS
   */

  private void printData() {
    // Brackets one cycle's output with SAMPLE_BEGIN and SAMPLE_END when more than one sample is
    // configured. In between it fetches and parses all URLs, then sends the model's printed result
    // followed by a newline.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    }
    try {
      // In main mode monParam is null, so no markers are written.
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      // getting url response in JSON format
      // if all the urls fail then we will close the monitor
      if(!getAllUrlData()) {
        cmonLog.errorLog(className, "printData", "", "", "Response not found from url = " + baseURLPath);
        logEvent("Critical", "No data found that starts with given URL - " + baseURLPath);
        closeMonitor();
      }
  
      // dataModel was replaced by getAllUrlData at the start of this cycle, so only values parsed
      // now are printed.
      String result = dataModel.printResult();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", "Data as: " + result);
      }
      sendData(result + "\n");

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", "exception occured in printing attributes.");
      }
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to generate data, please check the given url.");
    } finally {
      // Sending the end marker from finally pairs it with the begin marker even when fetching or
      // printing throws.
      try {
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e2) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e2);
      }
    }
  }

  /*
   * parse the command line options, short or long form, and check the mandatory and dependent options
   */
  @Override
  public boolean parseOption(String[] args) {
    // Reads options with GNU getopt in short or long form and stores each in genericRestConfig or
    // a field, then checks required and paired options. Each usage call logs and closes the
    // monitor. The method returns false only when an exception escapes the parsing.
    genericRestConfig = getGenericRestConfiguration();
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }
    try {
      // Each flag records that its option was seen. It is passed to getAndCheckOptArg and used by
      // the checks after the loop.
      boolean hostSet = false;
      boolean portSet = false;
      boolean proxyUrlSet = false;
      boolean userSet = false;
      boolean pwdSet = false;
      boolean vecPrefixSet = false;
      int c, optionIndex = 0;
      boolean intervalSet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;
      boolean clusterSet = false;
      
      // Thirteen long options, each mapped to the short character its switch case handles.
      LongOpt[] longopts = new LongOpt[13];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[2] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[4] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[7] = new LongOpt("isSecure", LongOpt.NO_ARGUMENT, null, 'S');
      longopts[8] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[9] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[10] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[11] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[12] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');

      // In the short option string a colon marks an option that takes an argument; S, E and D are
      // plain switches. The r option takes an argument but has no case, so it falls to default and
      // is ignored.
      Getopt g = new Getopt(className, args, "h:P:U:N:T:u:p:X:i:r:c:SED", longopts);
      // With getopt's own error output off, unknown options come back as '?' and are only logged.
      g.setOpterr(false); // set to true to use getopt error
      String optarg;
      while ((c = g.getopt()) != -1) {
        switch (c) {
        case 'h':
          optarg = getAndCheckOptArg(hostSet, c, g);
          genericRestConfig.setHost(optarg);
          hostIp = optarg;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the host = " + genericRestConfig.getHost());
          }
          hostSet = true;
          break;
        case 'P':
          optarg = getAndCheckOptArg(portSet, c, g);
          try {
            // A non-numeric port calls usage.
            port = Integer.parseInt(optarg);
          } catch (NumberFormatException ne) {
            usage("Port should be numeric and value should be less then 65535.");
          }
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the port = " + port);
          }
          portSet = true;
          break;
        case 'U':
          optarg = getAndCheckOptArg(proxyUrlSet, c, g);
          // Splits the value on ':', so proxyhost:3128 gives host proxyhost and port 3128; any
          // part after a second colon is ignored.
          String proxyHostPort[] = optarg.split(":");
          if (proxyHostPort.length < 2) {
            usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
          }
          
          genericRestConfig.setProxyHost(proxyHostPort[0]);
          try {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyHostPort[1]));
          } catch (NumberFormatException ne) {
            usage("Port should be numerica and value should be less then 65535.");
          }
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Url = " + optarg);
          }
          proxyUrlSet = true;
          break;
        case 'N':
          optarg = getAndCheckOptArg(proxyUserSet, c, g);
          genericRestConfig.setProxyUser(optarg);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
          }
          proxyUserSet = true;
          break;
        case 'T':
          optarg = getAndCheckOptArg(proxyPwdSet, c, g);
          genericRestConfig.setProxyPassword(optarg);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
          }
          proxyPwdSet = true;
          break;
        case 'p':
          optarg = getAndCheckOptArg(pwdSet, c, g);
          genericRestConfig.setPassword(optarg);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
          }
          pwdSet = true;
          break;
        case 'u':
          optarg = getAndCheckOptArg(userSet, c, g);
          genericRestConfig.setUserName(optarg);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
          }
          userSet = true;
          break;
        case 'X':
          optarg = getAndCheckOptArg(vecPrefixSet, c, g);
          vecPrefix = optarg;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the vectorPrefix = " + vecPrefix);
          }
          // NOPREFIX, in any letter case, selects an empty prefix.
          if (vecPrefix.equalsIgnoreCase("NOPREFIX")) {
            vecPrefix = "";
          }
          vecPrefixSet = true;
          break;
        case 'i':
          optarg = getAndCheckOptArg(intervalSet, c, g);
          intervalSet = true;
          // ValidateInterval converts the argument, and the result is used as the sleep time in
          // milliseconds.
          interval = cmonUtils.ValidateInterval(optarg);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
          }
          break;
        case 'S': // if it need  argument use getAndCheckOptArg
          // Only the scheme changes; the port stays as -P set it, or is omitted when 0.
          urlPrefix = "https://";
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the https url");
          }
          break;
        case 'D':
          // Debug is switched on through the shared configuration rather than through a field of
          // this class.
          cmonConfig.addConfigParam("debugFlag", "on");
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
          }
          break;
        case 'c':
          optarg = getAndCheckOptArg(clusterSet, c, g);
          clusterName = optarg;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the cluster name = " + clusterName);
          }
          clusterSet = true;
          break;
        case 'E':
          // Marks the -p value as encrypted, so getPassword decrypts it each time credentials are
          // sent.
          genericRestConfig.setEncryptedPassword(true);
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
          }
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
      // The error is raised when either -h or -c was not given. Both are required.
      if ((!hostSet) || !clusterSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option [-h/--host <hostName> -c/--cluster <cluster Name>] is missing.", executor, cmonLog);
        usage("Mandatory option [-h/--host <hostName> -c/--cluster <cluster Name>] is missing.");
      }
      // A proxy needs both a proxy user and a proxy password, since the authenticator in
      // sendRequestToServer passes both.
      if (proxyUrlSet) {
        if ((!proxyUserSet) || (!proxyPwdSet)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Username and Password are required for proxy connection.", executor, cmonLog);
          usage("Username and Password are required for proxy connection.");
        }
      }
      // User and password must be given together or not at all. Either one alone fails; with
      // neither, no Authorization header is sent.
      if ((userSet && !pwdSet) || (!userSet && pwdSet)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required.", executor, cmonLog);
        usage("For basic authentication Username or Password is required.");
      }

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }

  /**
   * Returns the plain password for basic authentication, decrypting it through cmonUtils when -E
   * was given. It is synchronized, and every reader thread calls it in parallel.
   */
  @Override
  public synchronized String getPassword() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getPassword", "", "", "method called");
    }
    if (genericRestConfig.isEncryptedPassword()) {
      return cmonUtils.decryptText(genericRestConfig.getPassword());
    } else {
      return genericRestConfig.getPassword();
    }
  }

  /**
   * reads the content of one cloudant url, used to read all urls in parallel
   */
  class CloudantDataReader implements Callable<String> {
    /**
     * The full request URL, one entry of baseURLPath.
     */
    String url;

    CloudantDataReader(String url) {
      this.url = url;
    }

    /**
     * Runs on a pool thread. If the request throws, the exception is logged and the result stays
     * null; otherwise it is the response body or an empty string.
     */
    @Override
    public String call() throws Exception {
      String output = null;
      try {
        output = sendRequestToServer(url);
      } catch (Exception wme) {
        cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + url, wme);
      }
      return output;
    }
    
    // installs the default SSL socket factory using the platform trust store
    private void doSslHandshake() {
      // Runs before every request from every reader thread, so the JVM-wide default factory is
      // replaced again each time. Failures are only logged, and the request continues with
      // whatever default is in place.
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
      }
      try {
        try {
          SSLContext sc = SSLContext.getInstance("SSL");
          sc.init(null, null, new SecureRandom());
          HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
      }
    }
    
    /**
     * sendRequestToServer sends the request and returns the response body, or empty on failure
     * 
     * @param requestString
     * @return
     */
    private String sendRequestToServer(String requestString) {
      // Opens the connection, through a proxy when a proxy host is set, and adds a Basic
      // Authorization header when a user is set. It disables redirects and returns the body only
      // for status 200; any other status and every caught exception yield an empty string.
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + requestString);
      }
      int statusCode = 0;
      URLConnection urlConn = null;
      String response = "";
      InputStream is = null;
      try {
        URL url = new URL(requestString);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + url.toString());
        }
        // Make proxy connection and set authentication if running monitor in proxy connection
        Authenticator myAuth = null;
        
        // Runs before openConnection so that an https connection takes up the newly installed
        // default socket factory.
        doSslHandshake(); //ssl handshaking method
        
        if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals(""))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost()+ ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ******");
          }
          // Answers only proxy challenges, with the proxy user and password. Server challenges get
          // null, since server credentials travel in the explicit header set below.
          myAuth = new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
              if (getRequestorType() != RequestorType.PROXY) return null;
              return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
            }
          };
  
          // Install the Authenticator
          Authenticator.setDefault(myAuth);
          // The authenticator installed by setDefault is JVM-wide, so it also serves other
          // connections in the process. A non-HTTP URL fails the cast here, and the generic catch
          // turns that into an empty result.
          urlConn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(),genericRestConfig.getProxyPort())));
        } else {
          // connect without proxy
          urlConn = url.openConnection();
        }
  
        // Making basic auth connection as per user provided
        if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")) {
          // Encodes user:password using the decrypted password; for example, user u and password p
          // send the Base64 of u:p. getBytes uses the platform default charset.
          byte[] bytesEncoded = Base64.encodeBytesToBytes((genericRestConfig.getUserName() + ":" + getPassword()).getBytes());
          String encoded = new String(bytesEncoded);
          urlConn.setRequestProperty("Authorization", "Basic " + encoded);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + url.toString());
        }
        // Allow Input
        urlConn.setDoInput(true);
  
        // No Caching
        urlConn.setUseCaches(false);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestString);
        }
        // A connection that is not HTTP cannot report a status, so an empty body is returned.
        if (!(urlConn instanceof HttpURLConnection)) {
          return "";
        }
        HttpURLConnection httpRequest = (HttpURLConnection) urlConn;
        // setting instance follow direction false
        httpRequest.setInstanceFollowRedirects(false);
        // The logged value is the class-wide default, not the per-instance setting just made.
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
        }
        String cookieStr = null;
        // Reading a header makes the connection send the request, so the request happens here. The
        // cookie and Backend-Location values are only logged.
        cookieStr = httpRequest.getHeaderField("Set-Cookie");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieStr);
        }
        String backEndGeniePod = httpRequest.getHeaderField("Backend-Location");
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backEndGeniePod);
        }
        statusCode = httpRequest.getResponseCode();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);
        }
        // Only 200 counts as success. Any other code, including a 3xx reply that is not followed,
        // logs an error, raises a Critical event naming the URL and returns empty.
        if (statusCode != 200) {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode);
          logEvent("Critical", "bad Response code :" + statusCode + " from URL:" + requestString);
          return "";
        }
  
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);
        }
        is = urlConn.getInputStream();
  
        // read the response from the server
        // we will read on chunk basis of size 1024
        int readSize = 1024;
        // Each chunk is converted to a String with the platform default charset and appended to
        // the buffer.
        byte[] bytes = new byte[readSize];
        StringBuffer respStrBuf = new StringBuffer("");
        int len = 0;
        while ((len = is.read(bytes)) != -1) {
          respStrBuf.append(new String(bytes, 0, len)); // append byte array to string with no of bytes read
        }
        is.close();
        String responseContent = respStrBuf.toString();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + responseContent);
        }
        return responseContent;
      } catch (MalformedURLException e) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + e);
        }
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
        logEvent("Critical", "MalformedURLException :" + requestString);
        return "";
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
        return "";
      } catch (Exception e) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + statusCode);
        }
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
        logEvent("Critical", "Unable to establish connection to the url :" + requestString);
        return "";
      } finally {
        // The finally block closes the stream and disconnects even after an early return, so each
        // request releases its connection.
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing stream - ", e);
          }
        }
        if (urlConn instanceof HttpURLConnection) {
          ((HttpURLConnection) urlConn).disconnect();
        }
      }
    }
  }

  /**
   * method to get url data using threads
   * @return
   */
  private boolean getAllUrlData() {
    // Submits one reader per URL with invokeAll, which blocks until every task has finished, then
    // parses the replies in list order on the calling thread. It returns false when no URL gave
    // usable JSON or when the fetch throws, and true otherwise.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getAllUrlData", "", "", "method called.");
    }

    try {
      // A new model per cycle ensures nothing from the previous cycle remains.
      dataModel = new CloudantDataModel();

      // all URLs are requested in parallel in one call
      List<Callable<String>> lstCloudantThread = new ArrayList<Callable<String>>(); // using to make async call

      // adding all URLs data requester classes in list
      for (String url : baseURLPath) {
        lstCloudantThread.add((Callable<String>) new CloudantDataReader(url));
      }

      if (executerService == null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getAllUrlData", "", "", "Creating thread pool with " + baseURLPath.length + " threads.");
        }
        // One thread per URL, eight in all, so a cycle's requests run at once; the pool is kept
        // for later cycles.
        executerService = Executors.newFixedThreadPool(baseURLPath.length, new NamedThreadFactory(className));
      }

      String result = "";
      // invokeAll returns the futures in task-list order, each already complete.
      List<Future<String>> futureList = executerService.invokeAll(lstCloudantThread);

      //counter to check failure count
      int errorCount = 0;
      
      for (Future f : futureList) {
        // After invokeAll this check holds for every future.
        if (f.isDone()) {
          //this is in JSON format
          result = (String) f.get();
          // A null from getJSONObject counts as one failure and skips parsing for that URL.
          JSONObject jsonObj = getJSONObject(result);
          if (jsonObj == null) {
            cmonLog.errorLog(className, "getAllUrlData", "", "", "Response is not in JSON format, found from url = " + baseURLPath);
            errorCount++;
            continue;
          }
          // Parse JSON object and assign to dataModel
          if(!parseJsonData(jsonObj)) {
            errorCount++;
            cmonLog.errorLog(className, "getAllUrlData", "", "", "Monitor unable to parse json as :- " + jsonObj);
          }
        }
      }
      // if count matches the url array length then all the urls failed
      if(baseURLPath.length == errorCount) {
        cmonLog.errorLog(className, "getAllUrlData", "", "", "All url data parsing is failed so going to close monitor.");
        return false;
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAllUrlData", "", "", "Caught Exception: ", e);
      return false;
    }
    return true;
  }

  /**
   * Picks the newest non-null value among the last reqSample points and converts it from bytes to
   * GiB. For example, with end minus start of 3600 over 60 points, Granularity is 60. An interval
   * of 300000 then gives reqSample 300000 / 60000 = 5, so indices 59 down to 55 are scanned and
   * the first non-null value is used.
   */
  private double getDataPointResultForDisk(JSONArray datapoints, long timeDiffMilis) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "method called.");
    }
    try {
      double val = 0;
      int totalSample = datapoints.size();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "Total sample count getting is : - " + totalSample);
      }
      // The cast applies to timeDiffMilis before the integer division. With no points the division
      // throws ArithmeticException, and the method returns 0.
      int Granularity = (int) timeDiffMilis / totalSample;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "Granularity calculating is : - " + Granularity + " secs.");
      }
      // The cast binds to interval only. A Granularity of 0 throws, giving 0, and a quotient below
      // 1 is raised to 1 so the newest point is still read.
      int reqSample = (int) interval / (1000 * Granularity);
      if (reqSample <= 0)
        reqSample = 1;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "Required Sample Count is : - " + reqSample);
      }
      // Scans from the newest point backward. totalSample - 1 - i counts the points already
      // visited, so at most reqSample points are examined.
      for (int i = totalSample - 1; i >= 0 && reqSample > (totalSample - 1 - i); i--) {

        // Each point is a pair: index 1 is read as a long time and index 0 as a number that may be
        // null.
        long dataTime = (long) ((JSONArray) datapoints.get(i)).get(1);
        if (((JSONArray) datapoints.get(i)).get(0) != null) {
          val = ((Number) ((JSONArray) datapoints.get(i)).get(0)).doubleValue();
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "Data time Sample : - " + dataTime + " , Data value : - " + val + " bytes.");
          }
          break;
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getDataPointResultForDisk", "", "", "Data time Sample : - " + dataTime + " , Data value : - " + "null");
          }
        }
      }
      // Divides by 1024^3; for example, 2147483648 bytes gives 2.0. When every scanned value is
      // null the result is 0.
      double gb = (double) (val / (1024 * 1024 * 1024));
      return gb;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDataPointResultForDisk", "", "", "Caught Exception", e);
      return 0;
    }
  }

  /**
   * Collects the non-null values among the last reqSample points, newest first, formats each with
   * fmtDouble and feeds it to responseTimesData. It returns true on success and false if anything
   * throws, for example on an empty array.
   */
  private boolean getDataPointResult(JSONArray datapoints, long timeDiffMilis) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getDataPointResult", "", "", "method called.");
    }
    try {
      int totalSample = datapoints.size();
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResult", "", "", "Total sample count getting is : - " + totalSample);
      }
      int Granularity = (int) timeDiffMilis / totalSample;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResult", "", "", "Granularity calculating is : - " + Granularity + " secs.");
      }
      int reqSample = (int) interval / (1000 * Granularity);
      if (reqSample <= 0)
        reqSample = 1;
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataPointResult", "", "", "Required Sample Count is : - " + reqSample);
      }
      // Sized to reqSample because no more points than that are visited; sampleCount ends at the
      // number of non-null values.
      String [] sampleVal = new String[reqSample];
      int sampleCount = 0;
      for (int i = totalSample - 1; i >= 0 && reqSample > (totalSample - 1 - i); i--) {

        long dataTime = (long) ((JSONArray) datapoints.get(i)).get(1);
        if (((JSONArray) datapoints.get(i)).get(0) == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getDataPointResult", "", "", "Data time Sample : - " + dataTime + " , Data value is : - null");
          }
        } else {
          double val = ((Number) ((JSONArray) datapoints.get(i)).get(0)).doubleValue();
          sampleVal[sampleCount] = cmonUtils.fmtDouble(val)+"";
          sampleCount++;
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getDataPointResult", "", "", "Data time Sample : - " + dataTime + " , Data value : - " + val);
          }
        }
      }
      // Values are pushed newest first, and only the first sampleCount slots are filled.
      for(int i = 0; i<sampleCount;i++) {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getDataPointResult", "", "", "Data is setting is: - "+sampleVal[i]);
        responseTimesData.setCurrData(cmonLog, cmonUtils, sampleVal[i]+"");
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDataPointResult", "", "", "Caught Exception", e);
      return false;
    }
  }

  /**
   * Parse cloud monitor data into class
   * @param jsonObj
   */
  private boolean parseJsonData(JSONObject jsonObj) {
    // For each entry of target_responses, takes its label and datapoints, derives a value, and
    // stores it through the matching model setter.
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parseJsonData", "", "", "method called.");
    }
    try {
      // start and end must be JSON integers. A missing key or another number type throws, and the
      // whole object then counts as a parse failure.
      long startTime = (long) jsonObj.get("start");
      long endTime = (long) jsonObj.get("end");
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseJsonData", "", "", "Data Sample exist in url from start time - " + startTime + " , to end time - " + endTime);
      }
      // The span is passed on as timeDiffMilis and divided by the point count to get the spacing
      // between points.
      long timeDiffMilis = endTime - startTime;
      JSONArray targetResp = (JSONArray) jsonObj.get("target_responses");
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseJsonData", "", "", "Target response is getting as: - " + targetResp.toJSONString() + " Array size as: - " + targetResp.size());
      }

      for (int j = 0; j < targetResp.size(); j++) {
        String tar = (String) ((JSONObject) targetResp.get(j)).get("target");
        JSONArray ar = (JSONArray) ((JSONObject) targetResp.get(j)).get("datapoints");

        // Keeps everything after the first space; for example, target c1 2xx gives 2xx. Without a
        // space indexOf returns -1, so the whole label is kept.
        String searchSubString = tar.substring(tar.indexOf(' ') + 1);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "parseJsonData", "", "", "Stats Type is getting as: - " + searchSubString);
        }
        
        // Stays empty when the series could not be read, so the matching setter then receives an
        // empty string.
        String onSampleUsedValue = "";

        // Disk labels are matched by prefix and reduced to a single GiB value; every other label
        // goes through the shared accumulator.
        if (searchSubString.startsWith("Used disk space")) {
          dataModel.setUsedDiskSpace(cmonUtils.fmtDouble((getDataPointResultForDisk(ar, timeDiffMilis))) + "");
        } else if (searchSubString.startsWith("Free disk space")) {
          dataModel.setFreeDiskSpace(cmonUtils.fmtDouble((getDataPointResultForDisk(ar, timeDiffMilis))) + "");
        } else {
          boolean status = getDataPointResult(ar, timeDiffMilis);
          if(status) {
            // Reads what the accumulator built from this target's values, then resets it before
            // the next target. This relies on targets being parsed one at a time.
            onSampleUsedValue = responseTimesData.getCurrData();
            responseTimesData.init();
          }
          // Labels are compared exactly. A label that matches none of these is read but not
          // stored.
          if (searchSubString.equals("Key:value pairs emitted per second from map functions")) {
            dataModel.setKeyValueEmittedPerSec(onSampleUsedValue);
          } else if (searchSubString.equals("Documents per second through map functions")) {
            dataModel.setMapDocPerSec(onSampleUsedValue);
          } else if (searchSubString.equals("2xx")) {
            dataModel.setStatusCode2XX(onSampleUsedValue);
          } else if (searchSubString.equals("3xx")) {
            dataModel.setStatusCode3XX(onSampleUsedValue);
          } else if (searchSubString.equals("4xx")) {
            dataModel.setStatusCode4XX(onSampleUsedValue);
          } else if (searchSubString.equals("5xx")) {
            dataModel.setStatusCode5XX(onSampleUsedValue);
          } else if (searchSubString.equals("GET")) {
            dataModel.setRequestGet(onSampleUsedValue);
          } else if (searchSubString.equals("POST")) {
            dataModel.setRequestPost(onSampleUsedValue);
          } else if (searchSubString.equals("PUT")) {
            dataModel.setRequestPut(onSampleUsedValue);
          } else if (searchSubString.equals("DELETE")) {
            dataModel.setRequestDelete(onSampleUsedValue);
          } else if (searchSubString.equals("COPY")) {
            dataModel.setRequestCopy(onSampleUsedValue);
          } else if (searchSubString.equals("HEAD")) {
            dataModel.setRequestHead(onSampleUsedValue);
          } else if (searchSubString.equals("Response Time (ms)")) {
            dataModel.setResponseTime(onSampleUsedValue);
          } else if (searchSubString.equals("Document Reads Per Second")) {
            dataModel.setDocReadPerSec(onSampleUsedValue);
          } else if (searchSubString.equals("Document Writes Per Second")) {
            dataModel.setDocWritePerSec(onSampleUsedValue);
          }
        }

      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseJsonData", "", "", "Caught Exception", e);
      return false;
    }
  }

  /**
   * Runs standalone with output on System.out. isFromMain keeps runOnce looping without monitor
   * parameters, and in this mode closeMonitor ends the JVM.
   */
  public static void main(String[] args) {
    cm_ibm_cloudant_stats cloudant = new cm_ibm_cloudant_stats();
    cloudant.bolRunningAsThread = false;
    cloudant.os = System.out;
    cloudant.outToClient = new DataOutputStream(cloudant.os);
    cloudant.parseOption(args);
    cloudant.isFromMain = true;
    cloudant.runOnce();
  }
}
