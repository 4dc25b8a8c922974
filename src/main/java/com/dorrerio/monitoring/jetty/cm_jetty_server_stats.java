/*
 * Runs a polling monitor that connects to a server over JMX, reads thread-pool or session
 * statistics through JettyServerDataReader and writes them with sendData as indexed vector lines.
 * Both entry points, main and startMonitor, first call parseOption, which picks a newer or an
 * older option layout and requires a stats type of threadpool or session. Only after parsing
 * succeeds does runOnce connect, retrying a bounded number of times in initiateConnection, and
 * then loop taking one sample per interval. printData keeps indexResultMap across samples, so each
 * vector name gets a stable index that is spelled out in full only when it first appears.
 * Connection, parsing and output failures log an error and close the monitor.
 */
package com.dorrerio.monitoring.jetty;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses connection and option state inherited from the cm_jmx_monitor hierarchy (hostName, port,
 * interval, currRetry, maxRetryConnection, vectorPrefix, mbServerConnection and others) and
 * supplies the Monitor lifecycle of startMonitor, runOnce, parseOption and usage.
 */
public class cm_jetty_server_stats extends cm_jmx_monitor implements Monitor {

  /**
   * Accepted stats type, compared case-insensitively at the end of parseOption and passed on to
   * JettyServerDataReader.
   */
  public static final String THREAD_POOL = "threadpool";
  /**
   * The only other accepted stats type; any other value for the stats-name option makes
   * parseOption fail through usage.
   */
  public static final String SESSION = "session";

  /**
   * Milliseconds slept between connection attempts in initiateConnection, 60 seconds by default;
   * the new-style -I option and the old-style -R option both overwrite it through
   * cmonUtils.ValidateMonitorRetryInterval.
   */
  private long monitorRetryInterval = 60000;
  /**
   * Starts empty, so the final threadpool/session check in parseOption rejects a run in which no
   * stats name was parsed.
   */
  private String statsType = "";
  /**
   * Passed to JettyServerDataReader; the -V option replaces it through Byte.parseByte, so only
   * values from -128 to 127 are accepted and anything else ends parsing through usage.
   */
  byte version = 1;
  
  /**
   * Created once per runOnce call after the first successful connection, then reused for every
   * sample; printData reads its data map, so printData must only run after runOnce has set this
   * field.
   */
  private JettyServerDataReader dataReader = null;
  /**
   * Maps each vector name to the index it was given on first appearance; it lives for the whole
   * monitor and is never cleared here, so indexes stay stable across samples and grow 0, 1, 2 in
   * order of first appearance.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<>();

  // <argument-name, argument-has-value: 0 (no value)/1 (value required), short-name>
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<>();
  /**
   * Older layout differs from the newer one in three letters: statsName is lowercase 's',
   * connInterval is 'R' and two-way SSL is the flag 'I', while the newer list uses 'S', 'I' and
   * 'R'.
   */
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<>();

  /**
   * Short-option string for the newer layout in getopt syntax: a letter followed by ':' takes a
   * value, so here 'I' takes the connection retry interval and Q, R, e and D are plain flags.
   */
  private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:V:I:QReD";
  /**
   * Stays null when built by the no-argument constructor used by main, which turns off the
   * SAMPLE_BEGIN/SAMPLE_END framing in printData.
   */
  private MonParameters monParam = null;

  static {
    // generic longer arguments
    newArgumentsList.add(new ParseLongArgument("statsName", 1, 'S'));
    // Each second field is passed straight to LongOpt as its has_arg value, and in gnu getopt 0 is
    // NO_ARGUMENT and 1 is REQUIRED_ARGUMENT.
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));

    // jmx argument
    newArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    newArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    newArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    newArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    newArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    newArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    newArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    newArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    newArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    newArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    newArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    newArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    newArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    newArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));//this is for checking new argument use or not
    newArgumentsList.add(new ParseLongArgument("connInterval", 1, 'I'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));

    // other
    newArgumentsList.add(new ParseLongArgument("version", 1, 'V'));

    // jmx opts for old arguments
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    OldArgumentsList.add(new ParseLongArgument("statsName", 1, 's'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("connInterval", 1, 'R'));

    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'Z'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'I'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));

    OldArgumentsList.add(new ParseLongArgument("version", 1, 'V'));
  }

  /**
   * Used by main; with no Server or MonitorExecutor, logging and parameters are configured from
   * null, and main sets outToClient to standard output afterwards.
   */
  public cm_jetty_server_stats() {
    className = "cm_jetty_server_stats";
    debugLogfileName = "cm_jetty_server_stats_debug";
    errorLogfileName = "cm_jetty_server_stats_error";

    configureLogsAndParam(null);
  }

  /**
   * Used when the monitor runs for a client connection; startMonitor later opens outToClient on
   * this server's client socket.
   */
  public cm_jetty_server_stats(Server server) {
    this.server = server;
    this.monParam = server.monParameters;
    className = "cm_jetty_server_stats";
    debugLogfileName = "cm_jetty_server_stats_debug";
    errorLogfileName = "cm_jetty_server_stats_error";

    configureLogsAndParam(server.monParameters);
  }

  /**
   * Used when a monitor executor runs this monitor; startMonitor does not open outToClient on this
   * path, and the executor is passed to every Utils.logErrorMsg call.
   */
  public cm_jetty_server_stats(MonitorExecutor executor) {
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    className = "cm_jetty_server_stats";
    debugLogfileName = "cm_jetty_server_stats_debug";
    errorLogfileName = "cm_jetty_server_stats_error";

    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Reads the raw command string from the Server or the executor, splits it into an array, parses
   * it and then blocks in runOnce until the test ends or a failure closes the monitor.
   */
  @Override
  public void startMonitor() {
    try {
      cmonLog.debugLog(className, "startMonitor", "", "", "method called");
      //starts from checking arguments
      String args = null;
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        // Opened before parsing so that errors reported while parsing options already reach the
        // client.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        args = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // When parseOption fails it has already closed the monitor through usage or its own catch
      // block, so returning here is enough.
      if (!parseOption(cmonUtils.convertStringTOStringArray(args))) {
        return;
      }

      // call runOnce
      runOnce();
    } catch (Exception e) {
      // Any exception here, including one thrown while opening the client socket stream, ends the
      // monitor after the error is reported.
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      closeConnection();
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeMonitor();
    }
  }

  /**
   * Standalone run: arguments come straight from the command line and samples are written to
   * standard output; parseOption must succeed before runOnce is reached.
   */
  public static void main(String args[]) {
    cm_jetty_server_stats objMonitor = new cm_jetty_server_stats();
    objMonitor.isFromMain = true;
    objMonitor.outToClient = new DataOutputStream(System.out);
    if (!objMonitor.parseOption(args))
      return;
    objMonitor.runOnce();
  }

  @Override
  public void usage(String str) {
    logEvent("Critical", "Error:" + str);
    closeConnection();
    closeMonitor();
  }

  /**
   * Returns true once createMBeanServerConnection succeeds. With checkIsTestOver false a single
   * failure returns false at once; with true it retries, sleeping monitorRetryInterval between
   * attempts. For example, with maxRetryConnection = 3 the counter goes to 1, 2 and 3 after three
   * failed attempts and their sleeps, and the fourth failure returns false, so there are at most
   * maxRetryConnection + 1 attempts.
   */
  public boolean initiateConnection(boolean checkIsTestOver) {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");

    while (true) {
      try {
        createMBeanServerConnection();

        // Resetting the counter on success means the retry allowance applies to each outage
        // separately, not to the whole run.
        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");
        return true;
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in creating connection to Jetty server - ", e);

        if (checkIsTestOver) {
          if (currRetry < maxRetryConnection) {
            currRetry++;
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + monitorRetryInterval + " ms). Retry Count = " + currRetry);
            logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + monitorRetryInterval + " ms). Retry Count = " + currRetry);

            // An interrupted sleep is only logged; the loop still checks whether the test is over
            // and then tries again.
            try {
              Thread.sleep(monitorRetryInterval);
            } catch (Exception e1) {
              cmonLog.debugLogStackTrace(className, "initiateConnection", "", "", "Exception in thread sleep = ", e1);
            }

            // Checked after every sleep, so a finished test stops the retries even while allowance
            // is left.
            if (isTestOver()) {
              Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
              cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], Beause testrun is over");
              return false;
            }
          }else {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
            return false;
          }
        }else {
          return false;
        }
      }
    }
  }

  /**
   * Connects, builds the data reader and then loops forever, taking one sample per interval, until
   * the test is over or a connection or output failure closes the monitor. A failed read triggers
   * a new round of connection retries instead of ending the loop.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");

    try {
      boolean isTimeExpired = true;

      // now make connection
      isTimeExpired = initiateConnection(true);
      // The value is true when the connection succeeded, so false here means the retries ran out
      // or the test ended.
      if (!isTimeExpired) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Jetty server with host = " + hostName + " port = " + port);
        closeConnection();
        closeMonitor();
        return;
      }

      // create data reader
      dataReader = new JettyServerDataReader(cmonLog, statsType, strVectorSeparator, version);
      long time1 = 0;
      long timetaken = 0;

      while (true) {
        time1 = System.currentTimeMillis();

        // get data and check server is alive or not
        if (dataReader.getAndSetData(mbServerConnection)) {
          // now print data
          if (!printData())
            return;
        } else {
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not made with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");

          isTimeExpired = initiateConnection(true);
          if (!isTimeExpired) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Jetty server with host = " + hostName + " port = " + port);
            closeConnection();
            closeMonitor();
            return;
          }
        }

        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }

        // The sleep is the interval minus the time this sample took. For example, with interval
        // 10000 ms and a sample taking 1200 ms it sleeps 8800 ms; a sample taking 10500 ms gives
        // -500, and the next sample starts at once.
        timetaken = System.currentTimeMillis() - time1;
        long sleepInterval = interval - timetaken;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timetaken + ", sleep interval = " + sleepInterval);

        if (sleepInterval <= 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        } else {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
          Thread.sleep(sleepInterval);
        }
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);

      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Writes one sample from the reader's data map. A "custom" entry is sent as its own printResult
   * alone; otherwise each vector gets a line of the form index|result, and on its first appearance
   * index:name|result, with the prefix and strVectorSeparator put before the name when a prefix is
   * set. For example, the first vector seen gets "0:name|..." and every later sample sends
   * "0|...". Returns false only when sending fails and the monitor has been closed.
   */
  private boolean printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method started");

    try {
      HashMap<String, Model> dataMap = dataReader.getDataMap();

      if (dataMap.size() > 0) {
        // Framing markers are sent only when running with parameters that ask for more than one
        // sample; the standalone run from main never sends them.
        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");

        // When the reader produces a "custom" entry, its printResult output is sent as the whole
        // sample, and the index and delete-vector steps below are skipped.
        if (dataMap.containsKey("custom")) {
          String dataSample = dataMap.get("custom").printResult();
          cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
          sendData(dataSample);
        } else {
          String dataSample = "";
          HashMap<String, String> resultMap = new HashMap<String, String>();

          // HashMap iteration order is not defined, so the order in which new vectors are met, and
          // so the index each one is given, follows the map's internal order rather than the order
          // in which the reader added them.
          Iterator it = dataMap.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry vector = (Map.Entry) it.next();
            dataSample = "";

            if (!indexResultMap.containsKey(vector.getKey())) {
              // The next index is the current size of the map, so indexes are handed out without
              // gaps: the third distinct name ever seen gets 2.
              indexResultMap.put((String) vector.getKey(), indexResultMap.size());

              // A prefix reset to an empty string by the old-style NOPREFIX value is treated here
              // the same as no prefix.
              if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
                dataSample = indexResultMap.get(vector.getKey()) + ":" + vectorPrefix + strVectorSeparator + (String) vector.getKey() + "|" + ((Model) vector.getValue()).printResult();
              else
                dataSample = indexResultMap.get(vector.getKey()) + ":" + (String) vector.getKey() + "|" + ((Model) vector.getValue()).printResult();

              cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
            } else 
              dataSample = indexResultMap.get(vector.getKey()) + "|" + ((Model) vector.getValue()).printResult();

            // Collects the names present in this sample so that getDeleteVectorsFromSample can
            // compare them with every name ever indexed; any non-empty string it returns is sent
            // right after the data lines.
            if (!resultMap.containsKey(vector.getKey()))
              resultMap.put((String) vector.getKey(), "");

            sendData(dataSample);
          }

          String deleteVecStr = cmonUtils.getDeleteVectorsFromSample(indexResultMap, resultMap);

          if (!deleteVecStr.equals("")) {
            cmonLog.debugLog(className, "printData", "", "", "Sending delete vector message for " + deleteVecStr);
            sendData(deleteVecStr);
          }
        }

        if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } else {
        // An empty data map is only logged; returning true keeps runOnce looping rather than
        // reconnecting.
        cmonLog.errorLog(className, "printVector", "", "", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
        logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }

      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E298", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
      return false;
    }
  }

  @Override
  public boolean parseOption(String[] args) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called. Number of arguments = " + args.length);

    if (args.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      usage("command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      if (isSpecificParsingEnable(args)) {
        commandOptionsAsString = options;
        // Every long option returns its short letter because the flag buffer is null, so the
        // switch below only has to handle short letters.
        longopts = new LongOpt[newArgumentsList.size()];

        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument param = newArgumentsList.get(i);
          longopts[i] = new LongOpt(param.getArgument(), param.getIsArgRequired(), null, param.getShortArgument());
        }

        // The same args array is parsed first by these two inherited helpers and then again by a
        // fresh Getopt below, which here only acts on 'S', 'I' and 'V'; every other letter passes
        // through the switch without effect.
        if (!parseMonitorGenericParam(args))
          return false;

        if (!parseJMXOption(args))
          return false;

        boolean isStatsNameSet = false;
        boolean isIsRetryIntervalSet = false;
        boolean isVersionSet = false;
        
        int c;
        String optString;
        Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);

        // Turns off getopt's own error printing; an unknown option still comes back as '?', and
        // getOptopt gives the letter that caused it.
        g.setOpterr(false);
        while ((c = g.getopt()) != -1) {
          switch (c) {
            case 'S':
              statsType = getAndCheckOptArg(isStatsNameSet, c, g);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument statsType = " + statsType);
              isStatsNameSet = true;
              break;

            case 'I':
              optString = getAndCheckOptArg(isIsRetryIntervalSet, c, g);

              monitorRetryInterval = cmonUtils.ValidateMonitorRetryInterval(optString);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "monitor retry interval = " + monitorRetryInterval + " ms.");
              isIsRetryIntervalSet = true;
              break;

            case 'V':
              optString = getAndCheckOptArg(isVersionSet, c, g);

              try {
                // Byte.parseByte rejects any value outside -128 to 127, so "200" ends parsing
                // through usage.
                version = Byte.parseByte(optString);
              } catch (Exception e) {
                cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + optString, e);
                usage("Invalid version type = " + optString);
                return false;
              }
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Version = " + version);
              isVersionSet = true;
              break;
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          }
        }

        if (!isStatsNameSet) {
          usage("Mandatory option [-S/--statsName <stats type>] is required.");
          return false;
        }
      } else {

        if (!parseAllOptions(args))
          return false;
      }

      // Reached by both layouts; the comparison ignores case, so "ThreadPool" and "SESSION" are
      // both accepted.
      if (statsType.equalsIgnoreCase(THREAD_POOL) || statsType.equalsIgnoreCase(SESSION))
        return true;
      else {
        usage("Mandatory option [-S/--statsName <stats Type>] should be one of them <" + THREAD_POOL + ", " + SESSION + ">.");
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
  }

  /**
   * Parses the older layout, where the stats name is lowercase -s, -R carries the connection retry
   * interval and -I is the two-way SSL flag. A value option seen before passes its seen flag to
   * getAndCheckOptArg. A stats name is required, and the JMX settings are checked as a group by
   * validateJMXArguments at the end.
   */
  public boolean parseAllOptions(String args[]) {
    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");

    try {
      // defined boolean variable for different option
      boolean isHostSet = false;
      boolean isPortSet = false;
      boolean isUserSet = false;
      boolean isPasswordSet = false;
      boolean isStatsNameSet = false;
      boolean isVectorPrefixSet = false;
      boolean isUrlSet = false;
      boolean isIntervalSet = false;
      boolean isRetrySet = false;
      boolean istrustStoreSet = false;
      boolean istrustStorePasswordSet = false;
      boolean istrustStoreTypeSet = false;
      boolean iskeyStoreSet = false;
      boolean iskeyStorePasswordSet = false;
      boolean isSearchPatternSet = false;
      boolean isIndexSet = false;
      boolean isPidSet = false;
      boolean isConnIntervalSet = false;
      boolean isPidFile = false;
      boolean isVersionSet = false;

      int c;
      String arg;
      String interval_arg;

      longopts = new LongOpt[OldArgumentsList.size()];
      // 'I', 'D' and 'e' have no trailing colon, so they are flags; 'R' takes a value here, the
      // reverse of the newer option string.
      commandOptionsAsString = "h:p:U:P:s:i:u:r:X:t:T:y:Z:K:m:f:o:n:R:V:IDe";

      for (int i = 0; i < OldArgumentsList.size(); i++) {
        ParseLongArgument param = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(param.getArgument(), param.getIsArgRequired(), null, param.getShortArgument());
      }

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);

      g.setOpterr(false);

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            hostName = getAndCheckOptArg(isHostSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka host = " + hostName);
            isHostSet = true;
            break;
          case 'p':
            port = getAndCheckOptArg(isPortSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka JMX port = " + port);
            isPortSet = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(isUserSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Kafka user name = " + userName);
            isUserSet = true;
            break;
          case 'P':
            password = getAndCheckOptArg(isPasswordSet, c, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Argument Kafka password = ****");

            isPasswordSet = true;
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVectorPrefixSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);

            // "NOPREFIX", in any case, clears the prefix, so printData writes vector names with no
            // prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";

            isVectorPrefixSet = true;
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;

          case 's':
            statsType = getAndCheckOptArg(isStatsNameSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument mbean type= " + statsType);
            isStatsNameSet = true;
            break;

          case 'u':
            arg = getAndCheckOptArg(isUrlSet, c, g);

            connectorURL = mapURLStrToServiceURL(arg);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL );

            isUrlSet = true;
            break;
          case 'i':
            interval_arg = getAndCheckOptArg(isIntervalSet, c, g);
            isIntervalSet = true;

            interval = cmonUtils.ValidateInterval(interval_arg);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + interval_arg);
            break;
          case 'r':
            String max_retry = getAndCheckOptArg(isRetrySet, c, g);

            isRetrySet = true;
            try {
              // A non-numeric value or a negative value falls back to 60; 0 is kept, which makes
              // initiateConnection give up after the first failed attempt.
              maxRetryConnection = Integer.parseInt(max_retry);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + max_retry);
            } catch (Exception e) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + max_retry + ", Setting default value 60");
            }

            if (maxRetryConnection < 0) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + max_retry + ", Setting default value 60");
            }

            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;

          case 'R':
            arg = getAndCheckOptArg(isConnIntervalSet, c, g);
            monitorRetryInterval = cmonUtils.ValidateMonitorRetryInterval(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "monitor retry interval = " + monitorRetryInterval + " ms.");
            isConnIntervalSet = true;
            break;
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
          case 't':
            trustStore = getAndCheckOptArg(istrustStoreSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            istrustStoreSet = true;
            break;
          case 'T':
            trustStorePassword = getAndCheckOptArg(istrustStorePasswordSet, c, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ****");
            istrustStorePasswordSet = true;
            break;
          case 'y':
            trustStoreType = getAndCheckOptArg(istrustStoreTypeSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            istrustStoreTypeSet = true;
            break;
          case 'Z':
            keyStore = getAndCheckOptArg(iskeyStoreSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);

            iskeyStoreSet = true;
            break;
          case 'K':
            keyStorePassword = getAndCheckOptArg(iskeyStorePasswordSet, c, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ****");

            iskeyStorePasswordSet = true;
            break;
          case 'I':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;
          case 'm':
            // Unlike the other value options, false is always passed as the seen flag, and each
            // occurrence is decoded and appended, so -m may be given several times to build
            // searchPatternList.
            String searchPattern = getAndCheckOptArg(false, c, g);
            searchPattern = cmonUtils.decode(searchPattern);
            
            searchPatternList.add(searchPattern);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            isSearchPatternSet = true;
            break;
          case 'o':
            arg = getAndCheckOptArg(isIndexSet, c, g);
            
            try {
              // A non-integer occurrence index falls back to 1 and parsing continues.
              occurenceID = Integer.parseInt(arg);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            } catch (Exception e) {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + arg + "), Setting Default value as 1.", e);
            }
            
            isIndexSet = true;
            break;

          case 'n':
            processID = getAndCheckOptArg(isPidSet, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            isPidSet = true;
            break;

          case 'f':
            processIdFilePath = getAndCheckOptArg(isPidFile, c, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
            isPidFile = true;
            break;

          case 'V':
            String optString = getAndCheckOptArg(isVersionSet, c, g);

            try {
              // Same byte-range rule as in parseOption: a value outside -128 to 127 ends parsing
              // through usage.
              version = Byte.parseByte(optString);
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + optString, e);
              usage("Invalid version type = " + optString);
              return false;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Version = " + version);
            isVersionSet = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
        }
      }
      
      if (!isStatsNameSet) {
        usage("Mandatory option [-s/--statsName <stats type>] is required.");
        return false;
      }
      
      // Gets the seen flags for host, port, credentials, trust store, key store, search pattern,
      // pid and pid file, so it can judge which combinations were given.
      if (!validateJMXArguments(isHostSet, isPortSet, isUserSet, isPasswordSet, istrustStoreSet, istrustStorePasswordSet, iskeyStoreSet, iskeyStorePasswordSet, isSearchPatternSet, isPidSet, isPidFile))
        return false;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }

    return true;
  }
}
