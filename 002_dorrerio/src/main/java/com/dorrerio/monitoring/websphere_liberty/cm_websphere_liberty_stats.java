/*
 * Runs a JMX monitor that reports WebSphere Liberty statistics for one MBean type. parseOption
 * reads the generic, JMX, stats-type (-S) and filter (-M / -N) options; startMonitor and main call
 * it before runOnce, which needs mbeanType and the filter lists when it builds the data reader.
 * runOnce connects to the MBean server with retries and hands the connection, filters, prefix and
 * separator to a WebsphereLibertyDataReader. It then loops until isTestOver returns true: fetch
 * the MBean data, send the formatted lines to the client through printData, and sleep for what is
 * left of the interval. Any failure logs an error and closes both the connection and the monitor.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import monitor.common.CmonLog;

public class cm_websphere_liberty_stats extends cm_jmx_monitor {

  /**
   * Stats type taken from the mandatory -S option and passed to the data reader; parseOption fails
   * when it is absent.
   */
  private String mbeanType;
  private WebsphereLibertyDataReader websphereLibertyDataReader = null;
  /**
   * Filled from a comma-separated -M value; stays null when -M is absent or empty. After a
   * successful parse, -M and -N are never both given.
   */
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;
  // vector index map handed to the data reader
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  /**
   * Used by main for a standalone run; with no Server or executor it builds its own MonParameters
   * after configureLogsAndParam(null).
   */
  public cm_websphere_liberty_stats() {
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    configureLogsAndParam(null);
    newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
  }

  /**
   * Shares the server's MonParameters and output stream, then clears the monitor config held in
   * those shared parameters.
   */
  public cm_websphere_liberty_stats(Server s) {
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    this.server = s;
    newMonParam = s.monParameters;

    configureLogsAndParam(s.monParameters);
    outToClient = s.outTOClient;
    newMonParam.clearMonConfig();
  }

  /**
   * Takes its parameters from the executor; unlike the Server constructor it does not set
   * outToClient here.
   */
  public cm_websphere_liberty_stats(MonitorExecutor executor) {
    className = "cm_websphere_liberty_stats";
    debugLogfileName = "cm_websphere_liberty_stats_debug";
    errorLogfileName = "cm_websphere_liberty_stats_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
    newMonParam.clearMonConfig();
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {

      // With no connection there is nothing to read, so the method returns before the data reader
      // is built.
      if (!initiateConnection()) {
        closeConnection();
        closeMonitor();
        return;
      }

      // Built only after the connection exists, because the reader queries MBeans through
      // mbServerConnection.
      websphereLibertyDataReader = new WebsphereLibertyDataReader(cmonLog, mbServerConnection, positiveFiltersList, negativeFiltersList, vectorPrefix, mbeanType, strVectorSeparator, cmonUtils);
      websphereLibertyDataReader.setVecIndexMap(indexResultMap);

      while (isTestOver() == false) {
        // Taken at the start of each cycle so sleepForInterval can subtract the time spent
        // fetching and sending from the interval.
        long currTime = System.currentTimeMillis();
        // False from the reader means the requested stats type could not be read, so the monitor
        // stops instead of retrying.
        if (!websphereLibertyDataReader.getMBeanData()) {
          Utils.logErrorMsg(className, outToClient, "", "Stats :" + mbeanType + "is not supported", executor, cmonLog);
          closeConnection();
          closeMonitor();
          return;
        } else {
          //send the data 
          if (!printData())
            return;

          // calculate the sleep time and sleep for that much time
          sleepForInterval(currTime, interval);
        }
      }

    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
    } finally {
      // Close connection, if not closed
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Gets one string per line from the reader and sends them in order. When more than one sample is
   * configured, the lines are framed: numSamples 3 sends SAMPLE_BEGIN, then each line, then
   * SAMPLE_END; numSamples 1 sends the bare lines. A null or empty result sends nothing and still
   * returns true, so the loop keeps running. A send failure closes everything and returns false,
   * which tells runOnce to stop.
   */
  private boolean printData() {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "printData", "", "", "Method started");

    //Get the data in one string
    ArrayList<String> strResult;
    strResult = websphereLibertyDataReader.printResult();

    // send data to server
    try {
      // this condition is added to avoid sending when strResult is blank; may be filters not match server data
      if (strResult != null && strResult.size() > 0) {
        if ((newMonParam != null) && (newMonParam.getNumSamples() > 1)) {
          sendData("SAMPLE_BEGIN" + "\n");
        }
        for (String data : strResult) {
          sendData(data);
        }
        if ((newMonParam != null) && (newMonParam.getNumSamples() > 1)) {
          sendData("SAMPLE_END" + "\n");
        }
      }
    } catch (Exception ex) { // catching exception when server connection is broken
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
      closeConnection();
      closeMonitor();
      return false;
    }
    return true;
  }

  @Override
  public void usage(String arg) {
    logEvent("Critical", "Error:" + arg);
    closeConnection();
    closeMonitor();
  }

  @Override
  public boolean parseOption(String[] args) {
    if (cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseOption", "", "", "Method called. Arguments = " + Arrays.asList(args));
    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }
    try {
      // Letters followed by ':' take an argument; R, Q and e are flags.
      commandOptionsAsString = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:f:D:m:n:M:N:z:RQe";

      // The generic and JMX options come from the same args; Getopt below scans them again and
      // picks out only S, M and N.
      if (!parseMonitorGenericParam(args)) {
        return false;
      }

      if (!parseJMXOption(args)) {
        return false;
      }

      int getoptRetValue;
      boolean isPositiveSet = false;
      boolean isNegativeSet = false;
      boolean metricsSet = false;

      String[] filterArr = null;
      Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
      getopt.setOpterr(false); // We'll do our own error handling

      while ((getoptRetValue = getopt.getopt()) != -1) {
        switch (getoptRetValue) {
          case 'S':
            // The flag passed in tells getAndCheckOptArg whether this option was already seen.
            mbeanType = getAndCheckOptArg(metricsSet, getoptRetValue, getopt);
            metricsSet = true;
            break;
          case 'M':
            String tempMFiltAvl = getAndCheckOptArg(isPositiveSet, getoptRetValue, getopt);
            if (tempMFiltAvl != null && !"".equalsIgnoreCase(tempMFiltAvl)) {
              // Splits on commas, so "a,,b" gives "a", "" and "b"; each piece, including an empty
              // one, becomes a filter.
              filterArr = tempMFiltAvl.split(",");
              positiveFiltersList = new ArrayList<String>();
              for (int i = 0; i < filterArr.length; i++) {
                positiveFiltersList.add(filterArr[i]);
              }
            }
            // Marked as set even when the value is empty, so an empty -M together with -N still
            // fails the check below.
            isPositiveSet = true;
            break;
          case 'N':
            String tempNFiltAvl = getAndCheckOptArg(isNegativeSet, getoptRetValue, getopt);
            if (tempNFiltAvl != null && !"".equalsIgnoreCase(tempNFiltAvl)) {
              filterArr = tempNFiltAvl.split(",");
              negativeFiltersList = new ArrayList<String>();
              for (int i = 0; i < filterArr.length; i++) {
                negativeFiltersList.add(filterArr[i]);
              }
            }
            isNegativeSet = true;
            break;
          // A missing argument (':') and -h are skipped silently.
          case ':':
          case 'h':
            break;
          case '?':
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
            break;
          default:
            break;
        }
      }
      if (!metricsSet) {
        usage("Mandatory option [-S/--statsName <mbeanType>] is required and mbean type should be one of them <Servlet, JVM, ThreadPool, Session, JDBC>.");
        return false;
      }
      // Positive and negative filters are mutually exclusive.
      if (isPositiveSet && isNegativeSet) {
        usage("Both positive filter [ -M/--posFilter] and negative filter [ -N/--negFilter] cannot be used together.");
        return false;
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      usage("Error in Parsing arguments");
      return false;
    }
    return true;
  }

  /**
   * Tries to create the MBean server connection until it succeeds or checkAndUpdateRetryCount
   * returns false. On success it resets currRetry so later failures start a fresh retry count.
   * Each attempt records its own start time, which goes to the retry check together with the
   * interval.
   */
  public boolean initiateConnection() {
    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    long currTime;
    do {
      currTime = System.currentTimeMillis();
      try {
        // creating connection
        createMBeanServerConnection();
        currRetry = 0;
        return true;
      } catch (Exception ex) {
        if (!checkAndUpdateRetryCount(ex.getMessage(), (byte) 1, currTime, interval))
          return false;
      }
    } while (true);
  }

  @Override
  public void startMonitor() {
    // parse parameters.
    try {
      if (cmonLog.debugLevel > CmonLog.TRACE)
        cmonLog.debugLog(className, "startMonitor", "", "", "method called");

      // The command arguments are stored as one string and are split into an array before parsing;
      // a failed parse ends startMonitor without collecting data.
      if (!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
        return;

      //Calling Run once method to get the data 
      runOnce();

    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", ex);
      closeConnection();
      closeMonitor();
    }

  }

  /**
   * Standalone entry point: output goes to standard out, and isFromMain is set before parsing.
   */
  public static void main(String[] args) {
    cm_websphere_liberty_stats cm = new cm_websphere_liberty_stats();

    cm.isFromMain = true; // for creating objs in case of main method
    cm.outToClient = new DataOutputStream(System.out);
    if (!cm.parseOption(args)) {
      return;
    }
    cm.initiateConnection();
    //Calling Run once method to get the data 
    cm.runOnce();
  }
}
