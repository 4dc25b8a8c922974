/*
 * Runs a JMX-based monitor for Hikari connection pools. It parses command-line style options,
 * connects to an MBean server, then loops, taking one sample per interval through HikariDataReader
 * and writing it as numbered vector lines to the output stream. It starts either from main or from
 * startMonitor, when built with a Server or MonitorExecutor that supplies the argument string.
 * parseOption must succeed before runOnce, because it fills the host, port, credentials, interval
 * and retry limit that initiateConnection and the loop read. The vector-to-index map is kept
 * across samples and fixes each vector's numeric id.
 */
package com.dorrerio.monitoring.hikariCP;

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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class cm_hikari_cp_monitor extends cm_jmx_monitor implements Monitor {


  /**
   * Delay between failed connection attempts in initiateConnection; the retry log and event
   * messages quote the same figure.
   */
  private long monitorRetryInterval = 60000; // In ms

  /**
   * Maps each vector name seen in any sample to the id it got the first time it appeared, so later
   * samples can send just the id; it is private and printData only ever adds to it.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();

  /**
   * Next id to hand out; it starts at 0 and grows by one per new vector name, so the first vector
   * gets 0 and the second gets 1.
   */
  private int vecSeqIDs;

  /**
   * Created in runOnce only after the first successful connection; printData reads the map it
   * filled in the latest getAndSetData call.
   */
  private HikariDataReader dataReader = null;

  /**
   * Long-option tables shared by all instances and filled once in the static block; parseOption
   * uses newArgumentsList or OldArgumentsList depending on which argument style it detects.
   */
  private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();
  private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();
  /**
   * Short-option spec used with newArgumentsList: a letter followed by a colon takes a value, and
   * the trailing letters Q, R, e and D are flags. It has Z for the key store file, matching the
   * new table, while the old spec uses k.
   */
  private String options = "X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:f:QReD";
  /**
   * Set by the Server and MonitorExecutor constructors and left null by the no-argument one, so
   * printData writes no SAMPLE_BEGIN or SAMPLE_END markers when run from main.
   */
  private MonParameters monParam;

  static {
    // Each entry pairs a long name with 1 for a required value or 0 for none, plus the short
    // letter Getopt returns, so --interval and -i reach the same switch case.
    newArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    newArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    newArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    newArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));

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
    newArgumentsList.add(new ParseLongArgument("isNewArgUse", 0, 'Q'));
    newArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));

    // The old table has the same long names but registers keystoreFile under k instead of Z and
    // has no isNewArgUse entry, matching the option string built in parseAllOptions.
    OldArgumentsList.add(new ParseLongArgument("host", 1, 'h'));
    OldArgumentsList.add(new ParseLongArgument("port", 1, 'p'));
    OldArgumentsList.add(new ParseLongArgument("user", 1, 'U'));
    OldArgumentsList.add(new ParseLongArgument("pwd", 1, 'P'));
    OldArgumentsList.add(new ParseLongArgument("interval", 1, 'i'));
    OldArgumentsList.add(new ParseLongArgument("isDebug", 0, 'D'));
    OldArgumentsList.add(new ParseLongArgument("url", 1, 'u'));
    OldArgumentsList.add(new ParseLongArgument("maxRetryCount", 1, 'r'));
    OldArgumentsList.add(new ParseLongArgument("vecPrefix", 1, 'X'));
    OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", 0, 'e'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFile", 1, 't'));
    OldArgumentsList.add(new ParseLongArgument("truststorePwd", 1, 'T'));
    OldArgumentsList.add(new ParseLongArgument("truststoreFileType", 1, 'y'));
    OldArgumentsList.add(new ParseLongArgument("keystoreFile", 1, 'k'));
    OldArgumentsList.add(new ParseLongArgument("keystorePwd", 1, 'K'));
    OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", 0, 'R'));
    OldArgumentsList.add(new ParseLongArgument("searchPattern", 1, 'm'));
    OldArgumentsList.add(new ParseLongArgument("index", 1, 'o'));
    OldArgumentsList.add(new ParseLongArgument("pid", 1, 'n'));
    OldArgumentsList.add(new ParseLongArgument("pidFile", 1, 'f'));
  }

  
  /**
   * Used by main, which sets outToClient itself; configureLogsAndParam receives null because there
   * is no server or executor.
   */
  public cm_hikari_cp_monitor() {
    className = "cm_hikari_cp_monitor";
    debugLogfileName = "cm_hikari_cp_monitor_debug";
    errorLogfileName = "cm_hikari_cp_monitor_error";
    configureLogsAndParam(null);
  }

  /**
   * startMonitor later reads cmdArgs and the client socket from server, and the socket's output
   * becomes the data stream.
   */
  public cm_hikari_cp_monitor(Server server) {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_hikari_cp_monitor";
    debugLogfileName = "cm_hikari_cp_monitor_debug";
    errorLogfileName = "cm_hikari_cp_monitor_error";
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-driven variant; startMonitor takes cmdArgs from the executor but does not assign
   * outToClient on this path.
   */
  public cm_hikari_cp_monitor(MonitorExecutor executor) {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_hikari_cp_monitor";
    debugLogfileName = "cm_hikari_cp_monitor_debug";
    errorLogfileName = "cm_hikari_cp_monitor_error";
    configureLogsAndParam(executor.getMonParameters());

  }

  /**
   * Entry point for server and executor use. It picks the argument string, with server taking
   * precedence when both are set, turns it into an array, parses it and on success enters runOnce,
   * which blocks until the monitor stops. A failed parse just returns, since parseOption has
   * already logged. Any exception is reported with ERR_E274 and closes both the connection and the
   * monitor.
   */
  @Override
  public void startMonitor() {

  
    try {
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "method called");
      String cmdArgs = null;
      if (server != null) { // from monitor server
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Server, Args = " + server.monParameters.cmdArgs);
        // Only the server path gets a data stream here; printData and the error helpers write to
        // outToClient.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmdArgs = server.monParameters.cmdArgs;
      } else if (executor != null) { // from monitor executor
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from Monitor Executor, Args = " + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
      // cmdArgs is turned into an argument array so the same parseOption path serves both main and
      // the agent.
      boolean isParseOptionSuccessful = parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));
      if (!isParseOptionSuccessful) {
        return;
      }
      runOnce();

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "Monitor is closed due to exception:" + e.getMessage());
      closeConnection();
      closeMonitor();
    }
  }

  /**
   * Reports an argument problem as a Critical event, then shuts the monitor down.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", "Error:" + msg);

    closeConnection();
    closeMonitor();
  }

  /**
   * Tries createMBeanServerConnection until it succeeds, the retry budget runs out or the test
   * ends. On success it returns true and resets currRetry, so a later reconnect from runOnce gets
   * the full budget again. Example with maxRetryConnection 3: failures move currRetry from 0 to 1,
   * 2 and 3, with a 60000 ms sleep after each; the fourth failure finds 3 < 3 false, so four
   * attempts are made before false is returned.
   */
  public boolean initiateConnection() {
    cmonLog.debugLog(className, "initiateConnection", "", "", "Method Started");
    do {
      try {
        createMBeanServerConnection();
        currRetry = 0;
        cmonLog.debugLog(className, "initiateConnection", "", "", "Connection made with server[" + hostName + ":" + port + "]");
        return true;
      } catch (Exception e) {
        Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "initiateConnection", "", "", "Caught exception in creating connection with Hikari Connection Pool - ", e);
        // A maxRetryConnection of 0 makes the first failure return false with no sleep.
        if (currRetry < maxRetryConnection) {
          currRetry++;
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + monitorRetryInterval + " ms). Retry Count = " + currRetry);
          logEvent("Critical", "Connection is not made with server[" + hostName + ":" + port + "], It will retry on next inteval(" + monitorRetryInterval + " ms). Retry Count = " + currRetry);
          try {
            // An interrupted sleep is only logged; the loop still checks isTestOver and tries
            // again.
            Thread.sleep(monitorRetryInterval);
          } catch (Exception e1) {
            cmonLog.debugLogStackTrace(className, "initiateConnection", "", "", "Exception in thread sleep = ", e1);
          }
          // Checked after each sleep, so a test that ends during the wait stops the retries
          // instead of using up the remaining attempts.
          if (isTestOver()) {
            Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
            cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with server[" + hostName + ":" + port + "], Because testrun is over");
            return false;
          } else {
            continue;
          }

        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
          cmonLog.debugLog(className, "initiateConnection", "", "", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          logEvent("Critical", "Connection is not made with the server, Current retry count " + currRetry + " is excceded max retry count " + maxRetryConnection);
          return false;
        }
      }
    } while (true);
  }

  /**
   * Main sampling loop. It returns only when connecting fails, sending fails, the test ends or an
   * exception is caught. Each pass reads one sample, acts on its status, checks isTestOver, then
   * sleeps for whatever is left of interval.
   */
  @Override
  public void runOnce() {

    cmonLog.debugLog(className, "runOnce", "", "", "Method called");

    long sleepTime = 0;
    byte collect_status;
    long startTime;
    long timeSpent;
    try {

      // Without a first connection nothing can be read, so the monitor is closed at once.
      if (!initiateConnection()) {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Hikari Connection Pool with host = " + hostName + " port = " + port);
        closeConnection();
        closeMonitor();
        return;
      }
      
      // initialize Data Reader
      dataReader = new HikariDataReader(cmonLog);      

      // Inside Loop
      while (true) {

        startTime = System.currentTimeMillis();
        // Status 1 means data was collected and 0 means no Hikari MBean matched; any other value
        // is treated as a lost connection or missing metrics.
        collect_status = dataReader.getAndSetData(mbServerConnection);   

        if (collect_status == 1) {
          // A false result means printData has already closed the connection and the monitor, so
          // the loop just stops.
          if (!printData()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Caught error in sending metrics to NS/NDC, closing monitor...");
            return;
          }
        } else if (collect_status == 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Hikari Mbean Object does not found for connection Pool, Host = " + hostName + ", Port = " + port + "connector URL = " + connectorURL);
          logEvent("Critical", "Error:Hikari Mbean Object does not found for connection Pool, Host = " + hostName + ", Port = " + port + "connector URL = " + connectorURL);
        } else {
          cmonLog.errorLog(className, "runOnce", "", "", "Connection is not available with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor");
          logEvent("Critical", "Connection is not available with server[" + hostName + ":" + port + "] or Metrics are not found related to monitor.");
          // The old connection is dropped before reconnecting. initiateConnection can sleep
          // between tries, so this pass may take far longer than interval, and the sleep computed
          // below then comes out at zero or less.
          closeConnection();

          if (!initiateConnection()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Error in connecting Hikari Connection pool with host = " + hostName + " port = " + port);
            closeConnection();
            closeMonitor();
            return;
          }
        }

        // Checked on every pass after sending, so the last sample taken before the test ends is
        // still delivered.
        if (isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          return;
        }

        timeSpent = System.currentTimeMillis() - startTime;
        // Subtracts the time spent working so that samples start about interval apart. With
        // interval 10000 and 2500 ms spent, the thread sleeps 7500 ms; with 12000 ms spent the
        // result is -2000 and the next sample starts at once.
        sleepTime = interval - (timeSpent);
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeSpent + ", sleep interval = " + sleepTime);
        // An overrun skips the sleep rather than catching up, so slow passes simply run back to
        // back.
        if (sleepTime <= 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeSpent + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        Thread.sleep(sleepTime);
      }
    } catch (Exception e) {
      // An InterruptedException from the sleep also lands here and shuts the monitor down.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeConnection();
      closeMonitor();
    }

  }

  /**
   * Writes the latest sample to the output, one line per vector, wrapped in SAMPLE_BEGIN and
   * SAMPLE_END when more than one sample is configured. If sending throws, it closes the
   * connection and the monitor and returns false, which runOnce takes as a reason to stop.
   */
  private boolean printData() {
    cmonLog.debugLog(className, "printData", "", "", "Method called.");
    try {
      HashMap metricSampleMap = dataReader.getDataMap();


      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      // An empty map is reported as missing metrics, but the method still returns true, so runOnce
      // keeps sampling.
      if (metricSampleMap.size() > 0) {
        // Collects the names present in this sample so they can be compared with every name ever
        // indexed, to find vectors that have gone away.
        HashMap<String, String> activeVectors = new HashMap<String, String>();
        String dataSample;
        boolean isNewVector;
        Set set = metricSampleMap.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
          isNewVector = false;
          Map.Entry me = (Map.Entry) i.next();
          // The first time a name is seen, it gets the next id and its line carries the name as
          // well; later samples send only the id.
          if (indexResultMap.get(me.getKey()) == null) {
            isNewVector = true;
            indexResultMap.put((String) me.getKey(), vecSeqIDs++);
          }
          if (activeVectors.get(me.getKey()) == null) {
            activeVectors.put((String) me.getKey(), "");
          }
          // Null, empty and NoPrefix in any case all mean no prefix. Example: a new name poolA
          // with id 0 and prefix App gives 0:App, then strVectorSeparator, then poolA|, then the
          // Model's printResult text; the next sample sends 0| followed by that Model's
          // printResult text.
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("") && !vectorPrefix.equalsIgnoreCase("NoPrefix")) {
            if (isNewVector) {
              dataSample = indexResultMap.get(me.getKey()) + ":" + vectorPrefix + strVectorSeparator + (String) me.getKey() + "|" + ((Model) me.getValue()).printResult();
            } else {
              dataSample = indexResultMap.get(me.getKey()) + "|" + ((Model) me.getValue()).printResult();
            }
          } else {
            if (isNewVector) {
              dataSample = indexResultMap.get(me.getKey()) + ":" + (String) me.getKey() + "|" + ((Model) me.getValue()).printResult();
            } else {
              dataSample = indexResultMap.get(me.getKey()) + "|" + ((Model) me.getValue()).printResult();
            }
          }
          cmonLog.debugLog(className, "printData", "", "", "dataSample = " + dataSample);
          sendData(dataSample);
        }
        // getDeleteVectorsFromSample receives the full index map and this sample's names; a
        // non-empty result is sent after the data lines so the receiver can drop vectors missing
        // from this sample.
        String vectToBeDeleted = cmonUtils.getDeleteVectorsFromSample(indexResultMap, activeVectors);
        if (!vectToBeDeleted.equals("")) {
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector message for " + vectToBeDeleted);
          sendData(vectToBeDeleted);
        }
      } else {
        // Missing metrics alone do not trigger a reconnect here; that happens only on the
        // non-zero, non-one status in runOnce.
        cmonLog.errorLog(className, "printData", "", "", "Metrics are not found related to monitor with server [" + hostName + ":" + port + "]");
        logEvent("Critical", "Metrics are not found related to monitor  with server [" + hostName + ":" + port + "]");
      }

      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      // Any send failure is taken to mean the receiving side closed the stream, hence the full
      // shutdown.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeConnection();
      closeMonitor();
      return false;
    }
    return true;
  }

  //to parse options received from netstorm
  @Override
  public boolean parseOption(String[] arg) {
    // An empty array returns false without parsing. In the new style, the option spec and long
    // options are set from newArgumentsList, then generic and JMX settings are parsed in two
    // separate passes, and both must succeed. Otherwise parseAllOptions handles everything with
    // the old table.
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called. Arguments = " + Arrays.asList(arg));
    if (arg.length == 0) {
      cmonLog.errorLog(className, "parseOption", "", "", "command Options As String (Argument Mapping) can not be blank.");
      return false;
    }

    try {
      //Check if new argument is to be used
      if (isSpecificParsingEnable(arg)) {
        boolean ret = false;

        // Each LongOpt reuses its table's short letter, so a long name and its letter are handled
        // alike by the parsers that follow.
        commandOptionsAsString = options;

        longopts = new LongOpt[newArgumentsList.size()];
        for (int i = 0; i < newArgumentsList.size(); i++) {
          ParseLongArgument longArg = newArgumentsList.get(i);
          longopts[i] = new LongOpt(longArg.getArgument(), longArg.getIsArgRequired(), null, longArg.getShortArgument());
        }

        // The JMX pass runs only if the generic pass returned true; the first false ends parsing.
        ret = parseMonitorGenericParam(arg);
        if (!ret) {
          return false;
        }

        ret = parseJMXOption(arg);
        if (!ret) {
          return false;
        }
        return true;

      } else {
        boolean ret = false;
        ret = parseAllOptions(arg);
        if (ret) {
          return true;
        } else {
          return false;
        }
      }
    } catch (Exception e) {
      // Parse errors here also close the monitor, so a false return from this path leaves nothing
      // running.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments");
      logEvent("Critical", "Error in parsing Arguments.");
      closeMonitor();
      return false;
    }
  }

  /**
   * Parses the old-style argument set with Getopt, storing each value in the inherited fields,
   * then passes the record of which options were seen to validateJMXArguments. It returns false if
   * validation fails or anything throws, and the exception path also closes the monitor.
   */
  public boolean parseAllOptions(String[] arg) {

    cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");
    try {
      boolean processIdSet = false;
      boolean hostNameSet = false;
      boolean portSet = false;
      boolean userNameSet = false;
      boolean passwordSet = false;
      boolean intervalSet = false;
      boolean connectorUrlSet = false;
      boolean retrySet = false;
      boolean trustStoreSet = false;
      boolean trustStorePasswordSet = false;
      boolean trustStoreTypeSet = false;
      boolean keyStoreSet = false;
      boolean keyStorePasswordSet = false;
      boolean searchPatternSet = false;


      boolean occurenceIdSet = false;
      boolean vectorPrefixSet = false;
      boolean processIdFileSet = false;

      String tempStr;

      // The option string must list the same letters as OldArgumentsList, or a long name would map
      // to a letter Getopt does not accept in short form.
      longopts = new LongOpt[OldArgumentsList.size()];
      commandOptionsAsString = "h:p:U:P:i:u:r:X:t:T:y:k:K:m:o:n:f:DRe";
      for (int i = 0; i < OldArgumentsList.size(); i++) {
        ParseLongArgument longArg = OldArgumentsList.get(i);
        longopts[i] = new LongOpt(longArg.getArgument(), longArg.getIsArgRequired(), null, longArg.getShortArgument());
      }
      int ch;

      Getopt g = new Getopt(className, arg, commandOptionsAsString, longopts);
      // Getopt prints no errors; unknown options come back as '?' and are logged and skipped
      // below.
      g.setOpterr(false);

      // The loop ends when getopt returns -1, after the last option; plain non-option words are
      // not used here.
      while ((ch = g.getopt()) != -1) {
        switch (ch) {

          case 'h':
            // Each *Set flag is passed to getAndCheckOptArg when the same option appears again,
            // then set; later all the flags go to validateJMXArguments.
            hostName = getAndCheckOptArg(hostNameSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hikari server host = " + hostName);
            hostNameSet = true;
            break;

          case 'p':
            port = getAndCheckOptArg(portSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hikari server JMX port = " + port);
            portSet = true;
            break;

          case 'U':
            userName = getAndCheckOptArg(userNameSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "hikari server user name = " + userName);
            userNameSet = true;
            break;

          case 'P':
            password = getAndCheckOptArg(passwordSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "hikari server password = ******");
            passwordSet = true;
            break;
          case 'u':
            tempStr = getAndCheckOptArg(connectorUrlSet, ch, g);

            // The raw value is converted by mapURLStrToServiceURL before it is stored as
            // connectorURL.
            connectorURL = mapURLStrToServiceURL(tempStr);

            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument serviceUrl = " + connectorURL);
            connectorUrlSet = true;
            break;
          case 'i':
            tempStr = getAndCheckOptArg(intervalSet, ch, g);
            intervalSet = true;
            // interval is stored as ValidateInterval returns it, and it is the period runOnce aims
            // for between samples.
            interval = cmonUtils.ValidateInterval(tempStr);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + tempStr);
            break;
          case 'D':
            // D, e and R take no value and have no Set flag, so repeating them changes nothing.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level = on");
            break;
          case 'e':
            isPasswordEncrypted = true;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
            break;
          case 'r':
            tempStr = getAndCheckOptArg(retrySet, ch, g);
            retrySet = true;
            try {
              // Invalid or negative text falls back to 60, so "abc" and "-5" both give 60. "0" is
              // kept and makes initiateConnection give up after the first failure.
              maxRetryConnection = Integer.parseInt(tempStr);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + tempStr);
            } catch (Exception e) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Incorrect Argument Retry = " + tempStr + ", Setting default value 60");
            }
            if (maxRetryConnection < 0) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry is less than zero = " + tempStr + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;
          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX in any case is stored as empty, which printData treats as no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            vectorPrefixSet = true;
            break;
          case 't':
            trustStore = getAndCheckOptArg(trustStoreSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
            trustStoreSet = true;
            break;
          case 'T':
            trustStorePassword = getAndCheckOptArg(trustStorePasswordSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
            trustStorePasswordSet = true;
            break;
          case 'y':
            trustStoreType = getAndCheckOptArg(trustStoreTypeSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
            trustStoreTypeSet = true;
            break;
          case 'k':
            keyStore = getAndCheckOptArg(keyStoreSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
            keyStoreSet = true;
            break;
          case 'K':
            keyStorePassword = getAndCheckOptArg(keyStorePasswordSet, ch, g);
            cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
            keyStorePasswordSet = true;
            break;
          case 'R':
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
            isTwoWaySSLEnabled = true;
            break;
          case 'n':
            processID = getAndCheckOptArg(processIdSet, ch, g);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting JVM Process Id = " + processID);
            processIdSet = true;
            break;
          case 'f':
            tempStr = getAndCheckOptArg(processIdFileSet, ch, g);
            processIdFilePath = tempStr;
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "process Id file path = " + processIdFilePath);
            processIdFileSet = true;

            break;
          case 'o':
            tempStr = getAndCheckOptArg(occurenceIdSet, ch, g);
            try {
              // Non-numeric text sets occurenceID to 1 instead of failing the parse.
              occurenceID = Integer.parseInt(tempStr);
              cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting Occurence Id = " + occurenceID);
            } catch (Exception e) {
              occurenceID = 1;
              cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Caught exception in parsing Occurence ID (" + tempStr + "), Setting Default value as 1.", e);
            }
            occurenceIdSet = true;
            break;
          case 'm':
            // Passing false lets m repeat; each value is decoded and appended, so several search
            // patterns can be collected.
            tempStr = getAndCheckOptArg(false, ch, g);
            tempStr = cmonUtils.decode(tempStr);
            searchPatternList.add(tempStr);
            cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Setting search pattern = " + searchPatternList);
            searchPatternSet = true;
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      // The collected flags, together with the stored values, decide whether enough was given to
      // connect; a false result stops parsing without an exception.
      if (!validateJMXArguments(hostNameSet, portSet, userNameSet, passwordSet,
              trustStoreSet, trustStorePasswordSet,
              keyStoreSet, keyStorePasswordSet,
              searchPatternSet, processIdSet, processIdFileSet)) {
        return false;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAllOptions", "", "", "Exception in parse Option = ", e);
      logEvent("Critical", "Error in Parsing arguments");
      closeMonitor();
      return false;
    }
    return true;
  }

  /**
   * Standalone run that writes samples to standard output and enters the loop only if parsing
   * succeeds; since monParam stays null, no sample markers are written.
   */
  public static void main(String[] args) throws SQLException {
    cm_hikari_cp_monitor obj = new cm_hikari_cp_monitor();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    boolean success = obj.parseOption(args);
    if (success) {
      obj.runOnce();
    }
  }
}
