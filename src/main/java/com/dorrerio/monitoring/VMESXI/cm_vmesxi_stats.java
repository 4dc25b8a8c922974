/*
 * Polls VMware ESXi performance statistics for a virtual machine (or all of them) or for the host,
 * and streams the formatted records to a client output stream. startMonitor or main passes the
 * argument list to parseOption, which fills in the credentials, service URL, stats type and mode.
 * initiateConnection then builds a VMWareESXiPerformanceProvider and connects it. runOnce loops on
 * getPerfMapData, hands perfDataMap to a VMESXiDataReader and sends its records through printData.
 * The calls must run in that order because each step reads fields set by the one before, and most
 * failures close the provider and then call closeMonitor.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses inherited state such as interval, vectorPrefix, outToClient, cmonLog and isFromMain, which
 * parseOption and the entry points set before runOnce reads them.
 */
public class cm_vmesxi_stats extends cm_generic_monitor {

  /**
   * The normalized service URL built by mapURLStrToServiceURL from -u; host holds the text between
   * "//" and "/sdk" of that URL.
   */
  private String url;
  private String userName = "";
  private String password = "";
  /**
   * Only used in VM mode, where it is passed to isVMAvailable and getVMMetrics; it stays "all"
   * unless -v is given.
   */
  public String vmName = "all";
  public String clusterName = "VMWare";
  public String host;
  /**
   * Set by -e; initiateConnection then passes the password through cmonUtils.decryptText before
   * connecting.
   */
  private boolean isPasswordEncrypted = false;

  /**
   * If -h and -v are both given, the later one wins, because -v sets this true and -h sets it
   * false. With no -h, parseOption forces it true.
   */
  private boolean vmMode = false;
  private boolean retryFlag = false;
  private VMESXiDataReader vmDataReader = null;
  /**
   * Replaced on every sample by getPerfMapData and handed to vmDataReader; it is never merged with
   * the previous sample.
   */
  HashMap<String, HashMap<String, Double>> perfDataMap = null;
  private String statsType = null;
  /**
   * Null when built by the no-arg constructor, so main depends on isFromMain to keep looping and
   * never sends SAMPLE markers.
   */
  private MonParameters monParam = null;
  private VMWareESXiPerformanceProvider vmPerfProvider = null;

  //Map this with index found in report file
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  /**
   * Used by main; there are no monitor parameters, so configureLogsAndParam receives null.
   */
  public cm_vmesxi_stats() {
    className = "cm_vmesxi_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);
  }

  /**
   * Inbound mode: the server's parameters supply monParam and, later in startMonitor, the command
   * arguments.
   */
  public cm_vmesxi_stats(Server server) {
    className = "cm_vmesxi_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Outbound mode: the executor's parameters supply monParam and the command arguments.
   */
  public cm_vmesxi_stats(MonitorExecutor executor) {
    className = "cm_vmesxi_stats";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * URL can be http://203.0.113.1:80/sdk, "http://203.0.113.1:80/sdk", https:203.0.113.2
   *
   * @return the service URL, or an empty string on error
   */
  private String mapURLStrToServiceURL(String urlStr) {
    cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Method called. url = " + urlStr);
    try {
      // Quotes are stripped first so a quoted argument can be normalized. A null argument throws
      // here and the method returns "".
      String serviceUrl = urlStr.replace("\"", "").trim();
      //if url string does not have protocol put the default one; "https:host" gets its missing slashes.
      if (serviceUrl.matches("https?:[^/].*")) {
        serviceUrl = serviceUrl.replaceFirst(":", "://");
      } else if (!serviceUrl.startsWith("http://") && !serviceUrl.startsWith("https://")) {
        serviceUrl = "https://" + serviceUrl;
      }
      //if url does not end with /sdk add that in URL
      if (!serviceUrl.endsWith("sdk")) {
        serviceUrl = serviceUrl + "/sdk";
      }
      cmonLog.debugLog(className, "mapURLStrToServiceURL", "", "", "Method returning with serviceURL = " + serviceUrl);

      return serviceUrl;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "mapURLStrToServiceURL", "", "", "Exception in mapping service URL", e);
      return "";
    }
  }

  @Override
  public void usage(String mesg) {
    // Called from parseOption when a required option is missing. The provider is usually still
    // null at that point, but it is closed if it exists.
    Utils.logErrorMsg(className, outToClient, "ERR_E202", "Provide the mandatory required argument. " + mesg, executor, cmonLog);
    if (vmPerfProvider != null) {
      vmPerfProvider.closeConnection();
    }
    closeMonitor();
  }

  /**
   * Reads options with GNU getopt. Flags that take no value set fields directly, and the others
   * read their value through getAndCheckOptArg. Returns true only when -U, -P, -u and -t were all
   * seen; otherwise usage logs ERR_E202 and closes the monitor.
   */
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method Called." + args.length);

    try {
      int c = -1;
      boolean isHost = false;
      boolean isUsername = false;
      boolean isPassword = false;
      boolean isVm = false;
      boolean isStatsType = false;
      boolean isInterval = false;
      boolean isUrl = false;
      boolean isRetry = false;
      boolean isDebugLevel = false;
      boolean isVectPrefix = false;
      int flag = 0;
      boolean isClusterName = false;

      // -r has a short form in the option string but no long option.
      LongOpt[] longopts = new LongOpt[12];

      longopts[0] = new LongOpt("isHost", LongOpt.NO_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("vm", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[8] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[10] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[11] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'C');

      Getopt g = new Getopt(className, args, "U:P:v:t:l:i:u:r:C:X:Dhe", longopts);
      // Turning getopt's own error output off sends unknown options to the '?' case, where they
      // are logged and ignored.
      g.setOpterr(false);

      while ((c = g.getopt()) != -1) {
        switch (c) {

          case 'U':
            userName = getAndCheckOptArg(isUsername, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting userName = " + userName);
            isUsername = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPassword, c, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting password = ******");
            isPassword = true;
            break;
          case 'e': //password is encrypted
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting password encrypted to true");
            flag = 1;
            break;
          case 'v':
            vmName = getAndCheckOptArg(isVm, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting VM name = " + vmName);
            vmMode = true;
            isVm = true;
            break;
          case 'C':
            clusterName = getAndCheckOptArg(isClusterName, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting VM Cluster name = " + clusterName);
            isClusterName = true;
            break;
          case 'h':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host Mode enabled");
            isHost = true;
            vmMode = false;
            break;
          case 'r':
            String retryCount = getAndCheckOptArg(isRetry, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting retryCount = " + retryCount);
            // A non-numeric count (e.g. "abc") or a negative one (e.g. "-5") falls back to 60;
            // zero is kept as given.
            try {
              maxRetryConnection = Integer.parseInt(retryCount);
            } catch (NumberFormatException e) {
              cmonLog.debugLog(className, "parseOption", "", "", "Wrong Format given for MaxRetryCount" + retryCount + "MaxRetryCount should be numeric, so setting MaxRetryCount to 60");
              maxRetryConnection = 60;
            }
            if(maxRetryConnection < 0)
              maxRetryConnection = 60;
            isRetry = true;
            break;
          case 't':
            statsType = getAndCheckOptArg(isStatsType, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting statstype = " + statsType);
            isStatsType = true;
            break;
          case 'i':
            String intInterval = getAndCheckOptArg(isInterval, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
            isInterval = true;
            // The validated interval is in milliseconds: runOnce sleeps on it directly and
            // getPerfMapData divides it by 1000.
            interval = cmonUtils.ValidateInterval(intInterval);
            break;
          case 'l':
            String debugLevel = getAndCheckOptArg(isDebugLevel, c, g);
            // Byte.parseByte also rejects values outside -128..127, so "300" falls back to level
            // 0.
            try {
              cmonLog.debugLevel = Byte.parseByte(debugLevel);
            } catch (NumberFormatException e) {
              cmonLog.debugLog(className, "parseOption", "", "", "Wrong Format given for debug level " + debugLevel + "Debug level should be numeric, so setting cmonLog.debugLevel to 0");
              cmonLog.debugLevel = 0;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug level = " + cmonLog.debugLevel);
            isDebugLevel = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'u':
            host = getAndCheckOptArg(isUrl, c, g);
            url = mapURLStrToServiceURL(host);
            host = url.substring(url.indexOf("//") + "//".length(), url.indexOf("/sdk"));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the serviceUrl = " + url);
            isUrl = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectPrefix, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting vector prefix = " + vectorPrefix);
            isVectPrefix = true;
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }
      if (!isHost)
        vmMode = true;
      // -h and -v are not needed to succeed; without -h the monitor runs in VM mode for vmName.
      if(isUsername && isPassword && isUrl && isStatsType) return true;
      else{
         usage("Mandatory option -U/--username <User Name>, -P/--password <Password>, -u/--url <connector URL>, -t/--type <stats Type>, -h/--host or -v/--vmname <VM name> ");
         return false;
      }
    } catch (Exception e) {
      // Any exception while parsing, including one from the URL substring, is reported as ERR_E301
      // and parsing fails.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E301", " Error in Parsing arguments" + e, executor, cmonLog);
      return false;
    }
  }

  /**
   * Builds the provider with the plain or decrypted password and connects it. On failure it logs
   * ERR_E301, closes whatever provider was created, calls closeMonitor and returns false, so the
   * caller skips runOnce.
   */
  public boolean initiateConnection() {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    try {
      if (isPasswordEncrypted) {
        vmPerfProvider = new VMWareESXiPerformanceProvider(userName, cmonUtils.decryptText(password), url, cmonLog, cmonLog.debugLevel, statsType, outToClient, executor);
      } else {
        vmPerfProvider = new VMWareESXiPerformanceProvider(userName, password, url, cmonLog, cmonLog.debugLevel, statsType, outToClient, executor);
      }
      vmPerfProvider.connectToEsx();
      cmonLog.debugLog(className, "initiateConnection", "", "", "connection has been established Successfully.");
      return true;
    } catch (Exception e) {
      logEvent("Critical", "Exception in establishing connection with server.");
      Utils.logErrorMsg(className, outToClient, "ERR_E301", "Session Timeout in establishing connection with server due to : " + (e.getMessage() == null ? "" : e.getMessage()), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Exception = ", e);
      if(vmPerfProvider != null){
        vmPerfProvider.closeConnection();
      }
      closeMonitor();
      return false;
    }
  }

  /**
   * Sends the records of the current sample. When monParam is present and more than one sample is
   * configured, they are wrapped in SAMPLE_BEGIN/SAMPLE_END lines. A null record list sends
   * nothing, not even the markers.
   */
  private void printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method started");
    ArrayList<String> records = vmDataReader.printResult();
    try {
      if (records != null) {
        if (monParam != null) {
          if (monParam.getNumSamples() > 1)
            sendData("SAMPLE_BEGIN" + "\n");
        }
        for (String rec : records) {
          cmonLog.debugLog(className, "printData", "", "", "Result = " + records);
          sendData(rec);
        }
        if (monParam != null) {
          if (monParam.getNumSamples() > 1)
            sendData("SAMPLE_END" + "\n");
        }
      }
    } catch (Exception e) {
      // A send failure is treated as the client having closed the connection, so the provider and
      // the monitor are shut down.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm -" + e, executor, cmonLog);
      if(vmPerfProvider != null){
        vmPerfProvider.closeConnection();
      }
      closeMonitor();
    }
  }

  /**
   * The reader is created once, with the shared indexResultMap, so its vector index state carries
   * over between samples. The loop runs until the monitor is interrupted (or forever when started
   * from main), the test is over, or a step fails.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try {
      vmDataReader = new VMESXiDataReader(cmonLog, vectorPrefix, vmMode, statsType, clusterName, host, cmonLog.debugLevel, strVectorSeparator);
      vmDataReader.setVectorIndexHashMap(indexResultMap);
      long sleepInterval;
      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
        long startTime = System.currentTimeMillis();
        // Checked before each sample so a finished test closes the provider and the monitor
        // without another query.
        if(isTestOver()){
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun +", Partiton Id = " + partitionID );
          if(vmPerfProvider!= null) vmPerfProvider.closeConnection();
          closeMonitor();
          return;
        }
        
        // A false result means getPerfMapData has already closed the provider and the monitor.
        if (!getPerfMapData())
          return;
        vmDataReader.updatePerfDataMap(perfDataMap);
        // A false result from the reader is reported as an unsupported stats type, ERR_E219.
        if(!vmDataReader.getVMESXiData()){
          Utils.logErrorMsg(className, outToClient, "ERR_E219", "Provided Statstype is not supported ", executor, cmonLog);
          if(vmPerfProvider != null) vmPerfProvider.closeConnection();
          closeMonitor();
          return;
        }
        printData();
        long endTime = System.currentTimeMillis();
        // Sleeps only for the rest of the interval. Example: interval 10000 ms and 2500 ms of work
        // gives a 7500 ms sleep; 10000 ms or more of work starts the next sample at once.
        sleepInterval = interval;
        long timeTaken = (endTime) - startTime;
        if (timeTaken > 0) {
          sleepInterval = interval - timeTaken;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+ timeTaken+", sleep interval = "+sleepInterval);
          if (sleepInterval < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken +" is more then or equal inteval, so monitor continue to next sample." );
            continue;
          }

        }
        if (cmonLog.debugLevel > 0)
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        Thread.sleep(sleepInterval);
      }
      // Reached when monParam reports an interruption; only the provider is closed here.
      if(vmPerfProvider != null) vmPerfProvider.closeConnection();
    } catch (Exception e) {
      // InterruptedException from the sleep also lands here and is reported as a disconnection.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E301", "Connection with java process is disconnected.", executor, cmonLog);
      if(vmPerfProvider != null){
        vmPerfProvider.closeConnection();
      }
      closeMonitor();
    }
  }

  /**
   * Fetches one sample into perfDataMap and returns false only when VM mode cannot find the VM. A
   * null provider leaves perfDataMap unchanged and still returns true.
   */
  private boolean getPerfMapData() throws Exception {
    cmonLog.debugLog(className, "getPerfMapData", "", "", "Method Started");
    if (vmPerfProvider != null) {
      // Integer division truncates, e.g. an interval of 15500 ms asks the provider for 15 seconds.
      int intervalInSec = (int) (interval / 1000);
      if (vmMode) {

        // Checked on every sample, so a VM that disappears ends the monitor with ERR_E300.
        boolean vmPresent = vmPerfProvider.isVMAvailable(vmName);
        if (!vmPresent) {
          Utils.logErrorMsg(className, outToClient, "ERR_E300", "Unable to get VMWare Machine." , executor, cmonLog);
          if(vmPerfProvider != null){
            vmPerfProvider.closeConnection();
          }
          closeMonitor();
          return false;
        }
        cmonLog.debugLog(className, "getPerfMapData", "", "", "Method started for getting VM data");
        perfDataMap = vmPerfProvider.getVMMetrics(vmName, intervalInSec);
      } else {
        cmonLog.debugLog(className, "getPerfMapData", "", "", "Method started for getting Host data");
        perfDataMap = vmPerfProvider.getHostMetrics(intervalInSec);
      }
    }
    return true;
  }

  /**
   * Runs the monitor as a thread. Setting isFromMain to false makes runOnce stop on monParam
   * interruption instead of looping forever. Arguments come from the server in inbound mode and
   * from the executor otherwise; only inbound mode replaces outToClient here.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      isFromMain = false;
      String args = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
        if(initiateConnection()){
          runOnce();}
        else{
          return;}
      } else {
        // Also reached after usage has already called closeMonitor for missing options.
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Standalone run: records go to standard output through a DataOutputStream, monParam stays null,
   * and isFromMain keeps runOnce looping until the test is over or a step fails.
   */
  public static void main(String args[]) {
    cm_vmesxi_stats cmVMESXiMonitor = new cm_vmesxi_stats();
    cmVMESXiMonitor.isFromMain = true;
    cmVMESXiMonitor.outToClient = new DataOutputStream(System.out);
    if (cmVMESXiMonitor.parseOption(args)) {
      if(cmVMESXiMonitor.initiateConnection())
        cmVMESXiMonitor.runOnce();
      else
        return;
    } 
  }
}
