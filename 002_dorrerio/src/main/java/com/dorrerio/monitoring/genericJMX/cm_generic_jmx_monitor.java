/*
 * Runs a JMX monitor that parses its command-line options, connects to an MBean server with
 * retries, and turns a monitor request string into a CMBeanMonitor through CMbeanMonitorManager.
 * It then loops once per interval until the test is over, sending one line of values for each
 * vector to the client. runOnce creates the manager and the monitor object, and each cycle goes
 * through executeMBeanMonitors, sendMonitor and printData, which share them. parseOption must run
 * before runOnce so the request and connection settings are in place. setTotalGraphCount must
 * succeed before the loop, because printData pads every line to graphCount columns, and
 * vectorSeqIDMap keeps vector IDs from one cycle to the next.
 */
package com.dorrerio.monitoring.genericJMX;

import com.dorrerio.commons.monitors.jmxmon.model.DataVO;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Attribute;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Vectors;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Vector;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMBeanMonitor;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMBeanMonitor.MonitorExecutionException;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMbeanMonitorManager;
import com.dorrerio.commons.monitors.jmxmon.monitors.CMbeanMonitorManager.MonitorParseException;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.ConnectException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Can be driven by an agent through startMonitor, or run on its own through main, which writes to
 * standard output.
 */
public class cm_generic_jmx_monitor extends cm_jmx_monitor implements Monitor {
  /**
   * Used as the tag in every log call and as the program name given to Getopt.
   */
  protected String className = "cm_generic_jmx_monitor";
  CMbeanMonitorManager cMbeanMonitorManagerObj = null;

  /**
   * Stays null until runOnce has parsed the request; initiateConnection sets its server only when
   * it is non-null.
   */
  CMBeanMonitor cMbeanMonitorObj = null;
  /**
   * Filled from the monitor parameters in the agent constructors, or by -s/--monConfig in
   * parseOption; set to null once parsing has been tried, so it is used only once.
   */
  private String monitorRequest = null;

  // Map<vector,ID>
  public HashMap<String, Integer> vectorSeqIDMap = new HashMap<String, Integer>();

  /**
   * Next ID given to a dynamic vector seen for the first time; it starts at 0 and only grows, so
   * IDs are not reused within one run.
   */
  private int vecSeqCount;

  /**
   * Highest attribute index over all beans, which is the number of value columns in each line
   * printData sends.
   */
  private int graphCount = 0;

  private MonParameters monParam = null;
  /**
   * Reused every cycle: cleared at the start of executeMBeanMonitors and filled by processMonitor
   * with the names of failed fetches.
   */
  private StringBuilder errBuilder = new StringBuilder();

  /**
   * Takes the parameters and the client output stream from the server object.
   */
  public cm_generic_jmx_monitor(Server svr) {
    className = "cm_generic_jmx_monitor";
    debugLogfileName = "cm_generic_jmx_monitor_debug";
    errorLogfileName = "cm_generic_jmx_monitor_error";

    server = svr;
    monParam = svr.monParameters;
    configureLogsAndParam(svr.monParameters);
    monitorRequest = svr.monParameters.getMonParameters();
    outToClient = svr.outTOClient;
    // Runs only after the request string has been copied into monitorRequest.
    monParam.clearMonConfig();
  }

  /**
   * Unlike the server constructor, this one does not assign outToClient; errors also go to the
   * executor passed to Utils.logErrorMsg.
   */
  public cm_generic_jmx_monitor(MonitorExecutor executor) {
    className = "cm_generic_jmx_monitor";
    debugLogfileName = "cm_generic_jmx_monitor_debug";
    errorLogfileName = "cm_generic_jmx_monitor_error";

    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    monitorRequest = executor.getMonParameters().getMonParameters();
    monParam.clearMonConfig();
  }

  /**
   * Used by main; builds its own MonParameters from the inherited helpers, and monitorRequest
   * stays null unless -s is given.
   */
  public cm_generic_jmx_monitor() {
    className = "cm_generic_jmx_monitor";
    debugLogfileName = "cm_generic_jmx_monitor_debug";
    errorLogfileName = "cm_generic_jmx_monitor_error";
    configureLogsAndParam(null);
    monParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  @Override
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");

    try {
      commandOptionsAsString = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:z:d:I:D:s:QRe";
      if (!parseMonitorGenericParam(args))
        return (false);

      if (!parseJMXOption(args))
        return (false);

      // Those Option which are to be managed by subclass when not used for getopt in super class
      boolean monConfigSeen = false;
      boolean logsFileSizeSeen = false;
      boolean logsErrDumpSeen = false;
      boolean debugLevelSeen = false;

      // Each long option maps to the same character as its short form, so --monConfig and -s reach
      // the same case.
      LongOpt[] longopts = new LongOpt[4];
      longopts[0] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[1] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[2] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[3] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');

      // define command options
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false); // We'll do our own errors

      // parse command options
      int c;

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 's':
            monitorRequest = getAndCheckOptArg(monConfigSeen, c, g);
            monConfigSeen = true;
            break;
          case 'z':
            cmonConfig.setLogFileSize(getAndCheckOptArg(logsFileSizeSeen, c, g));
            logsFileSizeSeen = true;
            break;
          case 'I':
            // A value that is not a number throws NumberFormatException, which is caught below and
            // makes the method return false.
            cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(logsErrDumpSeen, c, g)));
            logsErrDumpSeen = true;
            break;
          case 'D': // Debug Level
            int debugLevel = Integer.parseInt(getAndCheckOptArg(debugLevelSeen, c, g));
            // The value goes through int and then byte, so anything outside -128..127 fails. For
            // example, 300 parses as an int, then Byte.parseByte throws and parseOption returns
            // false.
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel))); // Debug Level
            debugLevelSeen = true;
            break;
          // Unknown options are logged and skipped instead of failing the parse.
          case '?':
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }

      return (true);
    } catch (Exception e) {
      // Any failure, including the number parsing above, is reported to the client and the method
      // returns false.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing command line arguments :- ", e);
      return (false);
    }
  }

  @Override
  public void startMonitor() {
    try {
      if (cmonLog.debugLevel > CmonLog.TRACE) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      }
      if (!parseOption(cmonUtils.convertStringTOStringArray(monParam.cmdArgs))) {
        return;
      }
      // Blocks until the test is over or a setup step fails.
      runOnce();
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeResources();
    }
  }

  @Override
  public void usage(String msg) {
    logEvent("Critical", "Error:" + msg);
    closeResources();
  }

  /**
   * Retries until connected, until the test is over, or until checkAndUpdateRetryCount returns
   * false. Only success returns true and resets currRetry.
   */
  public boolean initiateConnection() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Called.");

    long startTime = -1;
    while (true) {
      startTime = System.currentTimeMillis();

      try {
        if(isTestOver())
        {
          return false;
        }

        // A connection is made only when the manager holds no server, so calling this every cycle
        // costs little while connected.
        if (cMbeanMonitorManagerObj.getServer() == null) {
          createMBeanServerConnection();
          cMbeanMonitorManagerObj.setServer(getMbServerConnection());
          if (cMbeanMonitorObj != null) {
            // Keeps the monitor object pointing at the same connection as the manager. It is null
            // on the first call from runOnce, so only the manager is set then.
            cMbeanMonitorObj.setServer(mbServerConnection);
          }
          if(cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server [" + hostName + ":" + port + "]");
        }

        currRetry = 0;
        break;
      } catch (Exception e) {
        // Clearing the server makes the next pass try to connect again.
        cMbeanMonitorManagerObj.setServer(null);
        // The returned code chooses between a full stack trace and a message only; for any other
        // code nothing is logged here.
        int prit = cmonLog.addUpdateErrorTime(e.getMessage());
        if (prit == CmonLog.PRINT_EXCEPTION) {
          cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = ", e);
        } else if (prit == CmonLog.PRINT_ERROR_MESSAGE) {
          cmonLog.errorLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count = " + currRetry + ", Max Retry Count = " + maxRetryConnection + ", Msg = " + e.getMessage());
        }

        // Given the cycle start time and interval, the helper decides whether to keep retrying;
        // false ends the loop with failure.
        if (!checkAndUpdateRetryCount(e.getMessage(), (byte) 1, startTime, interval)) {
          return false;
        }
      }// catch
    }// while(true)

    return true;
  }

  @Override
  public void runOnce() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "runOnce", "", "", "Method called.");

    // Creating new object of cMbeanMonitorManager
    cMbeanMonitorManagerObj = new CMbeanMonitorManager(cmonLog, cmonLog.debugLevel);

    // initiate the connection with the server
    if (!initiateConnection()) {
      // The request is dropped when the first connection fails, so a later call would have nothing
      // to parse.
      monitorRequest = null;
      closeResources();
      return;
    }

    if(cmonLog.debugLevel > CmonLog.DEBUG)
      cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request = " + monitorRequest);
    try {
      cMbeanMonitorManagerObj.parseStartMonitorMsg(monitorRequest);
    } catch (MonitorParseException e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E110", e.getMessage(), executor, cmonLog);
      closeResources();
      return;
    } finally {
      // Runs whether or not parsing threw.
      monitorRequest = null;
    }

    // Taken only after a successful parse, since the manager builds it from the request.
    cMbeanMonitorObj = cMbeanMonitorManagerObj.getCMBeanMonitorObj();

    // .... Parsing is done...

    // setting graph count
    if (!setTotalGraphCount()) {
      closeResources();
      return;
    }

    // .......infinite loop

    long startTime = -1;
    // Each cycle measures its start time so that sleepForInterval waits only what remains of the
    // interval.
    try {
      while (true) {
        // if test is over
        if (isTestOver()) {
          break;
        }

        // start time of this cycle, used for retry and for sleeping till the next interval
        startTime = System.currentTimeMillis();

        // Initiate connection with the monitor if not connected
        if (jmxc == null) {
          // Initiating connection with the server
          if (!initiateConnection()) {
            // When reconnecting fails, the cycle waits a full interval before trying again instead
            // of retrying at once.
            closeConnection();
            sleepForInterval(startTime, interval);
            continue;
          }
        }

        // code to execute the monitor
        if (!executeMBeanMonitors()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Exception in executeMBeanMonitors() method.");
          // Clearing the manager's server makes initiateConnection build a new connection in a
          // later cycle.
          cMbeanMonitorManagerObj.setServer(null);
          closeConnection();
        }

        // Sleep till Time out
        sleepForInterval(startTime, interval);
      }// while
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce", e);
    } finally {
      // Runs whether the loop ended because the test was over or because of an exception.
      closeResources();
    }
  }

  /**
   * This method is to calculate the total count of graphs
   */
  public boolean setTotalGraphCount() {
    // Takes the largest attribute index across all beans. For indices 1, 3 and 2, graphCount
    // becomes 3. It is not reset first, so a second call keeps the earlier maximum. If every index
    // is 0 or less, it stays 0 and the method fails.
    try {
      if(cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "setTotalGraphCount", "", "", "Method Called.");

      List<Beans> beanList = cMbeanMonitorObj.getMonitorObj().getMbeans().getBeans();
      for (Beans bean : beanList) {
        List<Attribute> al = bean.getAttribute();
        for (Attribute attribute : al) {
          if (graphCount < attribute.getIndex()) {
            graphCount = attribute.getIndex();
          }
        }
      }

      if (graphCount == 0) {
        Utils.logErrorMsg(className, outToClient, "ERR_E110", "configuration is not correct, Total graph count is 0. So please configure graph first.", executor, cmonLog);
        cmonLog.errorLog(className, "setTotalGraphCount", "", "", "Total graph count is 0. So please configure graph first.");
        return false;
      } else {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "setTotalGraphCount", "", "", "Total graph count = " + graphCount);
      }
    } catch (Exception e) {
      // An exception, such as a null bean list, is treated as a configuration error and returns
      // false.
      Utils.logErrorMsg(className, outToClient, "ERR_E110", "configuration is not correct, Exception occured while getting total graph count. " + e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setTotalGraphCount", "", "", "Exception occured while getting total graph count. Exception = ", e);
      return false;
    }
    return true;
  }

  /**
   * Standalone run: standard output is wrapped as the client stream, and runOnce runs only if
   * option parsing succeeds.
   */
  public static void main(String[] argv) {
    cm_generic_jmx_monitor gen_obj = new cm_generic_jmx_monitor();
    gen_obj.isFromMain = true;
    // Here adding outClient for gen_obj as it is required whenever we log error messages from any of the methods from Utils class
    gen_obj.outToClient = new DataOutputStream(System.out);
    boolean success = gen_obj.parseOption(argv);
    if (success) {
      gen_obj.runOnce();
    }
  }

  /**
   * Execute all the monitors for getting the data
   */
  public boolean executeMBeanMonitors() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "Method Called.");

    // Clearing the builder stops errors from the previous cycle from being reported again.
    errBuilder.setLength(0);
    // Returning false without a server makes runOnce close the connection and reconnect in a later
    // cycle.
    if (cMbeanMonitorManagerObj.getServer() == null) {
      Utils.logErrorMsg(className, outToClient, "ERR_JMX", "Maybe MBean not avialable or connection is not established", executor, cmonLog);
      cmonLog.errorLog(className, "executeMBeanMonitors", "", "", "Connection is not established.");
      return false;
    }

    try {
      // Check whether monitor is enabled or not
      com.dorrerio.commons.monitors.jmxmon.model.Monitor monitorObj = (com.dorrerio.commons.monitors.jmxmon.model.Monitor) (cMbeanMonitorObj).getMonitorObj();
      // A missing or disabled monitor counts as success: nothing is sent this cycle, but the
      // connection is kept.
      if (null == monitorObj || !monitorObj.getIsEnabled()) {
        return true;
      }

      // Processing Monitor....
      long st = System.currentTimeMillis();
      // false from processMonitor is fatal for this cycle. true with text in errBuilder means some
      // fetches failed; that is reported below, and the data is still sent.
      boolean procMon = cMbeanMonitorObj.processMonitor(errBuilder);
      if(cmonLog.debugLevel > CmonLog.DEBUG)
        cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "Process Monitor processing Time (ms)- " + (System.currentTimeMillis() - st));
      if (!procMon) {
        Utils.logErrorMsg(className, outToClient, "ERR_E141", "Error in getting mbeans " + errBuilder.toString(), executor, cmonLog);
        cmonLog.error(className,"executeMBeanMonitors","Error in fetching attributes.");
        return false;
      }
      if(errBuilder.toString().length() > 0)
      {
        Utils.logErrorMsg(className,outToClient,"ERR_E302","Error occurred while fetching mbean data of," + errBuilder.toString(), executor,cmonLog);
        logEvent("Critical", "Error occurred while fetching mbean data of ," + errBuilder.toString());  
      }
      
      boolean sendData = false;
      try {
        // sendMonitor then reads cMbeanMonitorObj.dataMap.
        sendData = sendMonitor();

        if (!sendData) {
          if(cmonLog.debugLevel > CmonLog.DEBUG)
            cmonLog.debugLog(className, "executeMBeanMonitors", "", "", "Error in sendMonitor() method.");
          cmonLog.errorLog(className, "executeMBeanMonitors", "", "", "Error in sendMonitor() method.");
          return false;
        }
      } catch (MonitorExecutionException e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E302", "Error occurred while sending data," + errBuilder.toString(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in send Monitor API for monitor " + cMbeanMonitorObj.getMonitorObj().getMonitorName(), e);
        return false; // return from here
      }

    } catch (ConnectException e1) {
      Utils.logErrorMsg(className, outToClient, "ERR_E357", e1.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in Connection executeMBeanMonitors for monitor ", e1);
      return false;
    } catch (IOException e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E357", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in Connecting executeMBeanMonitors for monitor ", e);
      return false;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E357", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "executeMBeanMonitors", "", "", "Exception in executeMBeanMonitors for monitor ", e);
      return false;
    }
    return true;
  }

  /**
   * Its is to send data for particular monitor to client
   */
  public boolean sendMonitor() throws MonitorExecutionException {
    // Any failure here returns false, which makes executeMBeanMonitors return false and runOnce
    // reconnect.
    try {
      if(cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLog(className, "sendMonitor", "", "", "Method Called.");

      Collection<List<DataVO>> collVal = cMbeanMonitorObj.dataMap.values();
      // An empty data map is treated as an error, so no line is sent for this cycle.
      if (collVal.size() <= 0) {
        Utils.logErrorMsg(className, outToClient, "ERR_E355", "Values in DataMap is not present", executor, cmonLog);
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLog(className, "sendMonitor", "", "", "Values in DataMap is not present, size : " + collVal.size() + " Hence Not sending vectors.");
        return false;
      }

      // Merging runs only when the first bean's Vectors type is "fixed", or is "dynamic" with a
      // non-empty definition string (&& binds tighter than ||). An empty bean list throws at
      // get(0) and is caught below.
      Vector vector = cMbeanMonitorObj.getMonitorObj().getVector();
      if (vector.getMerge()) {
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLog(className, "sendMonitor", "", "", "Merging two attributes = " + vector);
        /*
         * The whole VectorVO object can be without any values of vectorName, breakdownBy and combineBy So for that we are finding Vector object from monitor Object.
         */
        Vectors vac = cMbeanMonitorObj.getMonitorObj().getMbeans().getBeans().get(0).getVectors();
        if (vac != null && vac.getType() != null && (vac.getType().equalsIgnoreCase("dynamic") && vac.getDefString() != null && !vac.getDefString().isEmpty() || vac.getType().equalsIgnoreCase("fixed"))) {
          cMbeanMonitorObj.handleMergeVectors(vector);
        }
      }

      // Sending data to Netstorm
      if (!printData(cMbeanMonitorObj.monitorObj)) {
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLog(className, "sendMonitor", "", "", "Error in sending data to NetStorm. Hence, closing monitor.");
        cmonLog.errorLog(className, "sendMonitor", "", "", "Error in sending data to NetStorm. Hence, closing monitor.");
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E302", "Error occurred while sending data", executor, cmonLog);
      cmonLog.stackTraceLog(className, "sendMonitor", "", "", "Exception in sendMonitor", e);
      return false;
    }
    return true;
  }

  /**
   * This API for printing attribute value
   */
  private boolean printData(com.dorrerio.commons.monitors.jmxmon.model.Monitor monitor) {
    // With more than one sample, output is wrapped in SAMPLE_BEGIN and SAMPLE_END lines. The
    // finally block sends SAMPLE_END on every exit, including the returns inside the try.
    StringBuilder buffer;
    DataVO obj;
    List<DataVO> valueList;
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "printData", "", "", "Method Called");

    try {
      if (monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      if (cMbeanMonitorObj.dataMap.size() < 0) {
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
        Utils.logErrorMsg(className, outToClient, "ERR_E355", "Unable to find Mbeans for the monitor ", executor, cmonLog);
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLog(className, "printData", "", "", "dataMap is empty");
        return false;
      }

      Iterator<Map.Entry<String, List<DataVO>>> iter = cMbeanMonitorObj.dataMap.entrySet().iterator();

      if(cmonLog.debugLevel > CmonLog.INFO){
        cmonLog.debugLog(className, "printData", "", "", "DataMap contents :" + cMbeanMonitorObj.dataMap.toString());
        cmonLog.debugLog(className, "printData", "", "", "VectorIdMap contents :" + cMbeanMonitorObj.vectorToIDMap.toString());
      }

      // Holds only the vector names present in this sample. It is compared with the persistent
      // vectorSeqIDMap to find vectors that have disappeared.
      HashMap<String, String> vectorToIDMap = new HashMap<String, String>();

      while (iter.hasNext()) {
        // Resetting the StringBuilder object.
        buffer = new StringBuilder();

        Map.Entry<String, List<DataVO>> entry = iter.next();
        String vecName = entry.getKey();

        // Added vectorPrefix if given with vectorName
        if (vectorPrefix != null && !vectorPrefix.equals("")) {
          // For example, prefix "app" and key "heap" give "app", then strVectorSeparator, then
          // "heap"; an empty or null key gives just "app".
          if (vecName != null && !vecName.equals(""))
            vecName = vectorPrefix + strVectorSeparator + vecName; // vectorprefix;vardir|resources
          else
            vecName = vectorPrefix;
        }

        // putting vector name in vectorToIDMap for getting delete vector message
        vectorToIDMap.put(vecName, "");

        try {
          // If Instance Dynamic variable is not present in the resource file, then it is FIXED
          if (cMbeanMonitorObj.isDynamic) {
            // A dynamic vector seen for the first time gets the next ID, and its line starts
            // "ID:name|", for example "0:heap|". In later cycles it starts "0|". Fixed vectors
            // carry no prefix.
            if (vectorSeqIDMap.get(vecName) == null) {
              vectorSeqIDMap.put(vecName, vecSeqCount++);

              // sending Message to tell NetStorm what ID is associated with which vector name.
              buffer.append(vectorSeqIDMap.get(vecName) + ":" + vecName + "|");
            } else
              buffer.append(vectorSeqIDMap.get(vecName) + "|");
          }
        } catch (Exception ex) {
          if(monParam != null && monParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
          Utils.logErrorMsg(className, outToClient, "ERR_E356", "Error in getting Vector or its type i.e. dynamic or fixed", executor, cmonLog);
          cmonLog.errorLog(className, "printData", "", "", "Error in getting Vector or its type i.e. dynamic or fixed" + ex);
          return false;
        }

        // this list should be sorted on applied instance index
        valueList = entry.getValue();

        // The gap filling below needs the values in ascending index order.
        Collections.sort(valueList);
        // i is the next 1-based column. For indices 1 and 3 with graphCount 4, the loop writes v1,
        // NaN and v3, then the padding adds NaN, giving "v1 NaN v3 NaN".
        int i = 1;
        // For getting Data to be send to NetStorm
        for (Iterator<DataVO> iterator = valueList.iterator(); iterator.hasNext();) {
          obj = iterator.next();
          // An index not above the previous one adds no padding and still takes a column.
          if (obj.getIndex() != i) {
            while (i < obj.getIndex()) {
              buffer.append("NaN ");
              i++;
            }
          }

         // at this place it will send the data either as double or string
          if (obj.getValue() instanceof Number) {
            // Numbers are formatted as doubles by way of their string form; any non-numeric value
            // becomes NaN.
            buffer.append(Utils.fmtDouble(Double.parseDouble(obj.getValue().toString())));
            if(cmonLog.debugLevel > CmonLog.DEBUG)
              cmonLog.logMbeanDebug(className, "printData", " Checking for Instance of operator" + obj.getValue());
          } else {
            if(cmonLog.debugLevel > CmonLog.DEBUG)
              cmonLog.debugLog(className, "printData", "", "", "obj.getValue() is not an instance of Number so setting NaN as value.");
            buffer.append("NaN");
          }
          buffer.append(" ");
          i++;
        }

        // Pads missing trailing columns up to graphCount. A line with more values than graphCount
        // is not cut.
        if (i - 1 < graphCount) {
          for (; i <= graphCount; i++) {
            buffer.append("NaN ");
          }
        }
        buffer.append('\n');

        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.trace(className, "printData", "Generated Data = " + buffer.toString() + ", for Vector = " + vecName);

        // Sending data to NetStorm
        sendData(buffer.toString());
      }

      // Code to get delete vector message
      String delVeMsg = cmonUtils.getDeleteVectorsFromSample(vectorSeqIDMap, vectorToIDMap);

      // If delVeMsg length is 0 then there is no vector to be removed
      if (!delVeMsg.equals("")) {
        // The helper gets the persistent ID map and this sample's names; an empty result means no
        // vector needs deleting.
        if(cmonLog.debugLevel > CmonLog.DEBUG)
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + delVeMsg);
        sendData(delVeMsg);
      }

    } catch (Exception e) {
      // Returns false after reporting, and the finally block still closes the sample.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printData", e);
      return false;
    } finally {
      try {
        // Failures while sending SAMPLE_END are only logged, so they cannot change the method's
        // result.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }

    return true;
  }

  /**
   * Closes the inherited connection, then the manager's connection, then the monitor; exceptions
   * are logged, not thrown.
   */
  private void closeResources() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "closeResources", "", "", "Method Called.");
    try {
      closeConnection();
      if (cMbeanMonitorManagerObj != null)
        cMbeanMonitorManagerObj.closeConnection();

      closeMonitor();

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeResources", "", "", "Caught Excepton in closing monitor.", e);
    }
  }

}
