/*
 * Runs a configured SQL query against a database over JDBC at a fixed interval and streams the
 * results as metric lines to the client output stream. parseOption builds the configuration from
 * the arguments and an optional config file. runOnce then connects with retries and rewrites time
 * placeholders into JDBC parameters once. It then loops: populateData executes the query into
 * statsMap, printData turns statsMap into id-tagged vector lines plus NaN and delete-vector
 * messages, and the loop sleeps for the rest of the interval. vecSeqIDMap, occuranceCountVecMap,
 * printNaN and isFirstTime carry vector identity and shape across samples, while currTime and
 * prevTime bound the time window bound into the query. closeMonitor ends either the hosting thread
 * or the whole process.
 */
package com.dorrerio.monitoring.db.generic;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import monitor.common.CmonLog;

/**
 * Fields such as cmonLog, interval, currRetry, outToClient, strVectorSeparator, executor and
 * server are not declared here, so they come from cm_generic_monitor. The Monitor entry points are
 * startMonitor for threaded use and main for standalone use; both run parseOption and then
 * runOnce.
 */
public class cm_generic_db_monitor extends cm_generic_monitor implements Monitor {

  // Variable declaration with default value
  public static byte EXIT = -1;
  /**
   * EXIT, FALSE and TRUE form the three-way result of connect, populateData and printData. TRUE
   * means success, FALSE is a recoverable failure that runOnce retries, and EXIT ends the monitor.
   * Callers compare with ==, so the three values must stay distinct.
   */
  public static byte FALSE = 0;
  public static byte TRUE = 1;

  // Variable declaration without default value
  GenricDBConfiguration configuration;

  /**
   * Shared by connect, which replaces it on each successful call, and by populateData and
   * closeMonitor. populateData reconnects when it is null or closed.
   */
  private Connection conn = null; //used for Connection object
  /**
   * Next vector id to hand out. It only grows, even when printNanData clears vecSeqIDMap, so a
   * vector that is deleted and later reappears gets a new id.
   */
  private int vecSeqIdCount = 0; // used for keeping vecor unique id
  /**
   * Measured around executeQuery and used only in debug logging.
   */
  private long queryExecutionTimeMillis = 0;
  /**
   * The query window: prevTime is the start of the previous cycle and currTime the start of the
   * current one. prevTime stays 0 until the first sleep, and runOnce uses that 0 to skip the first
   * cycle.
   */
  private long currTime = 0, prevTime = 0;
  /**
   * Maps vector name to data line. populateData replaces it wholesale each sample. The key
   * CUSTOM_MONITOR marks single-line custom output instead of per-vector rows.
   */
  HashMap<String, String> statsMap = new HashMap<>();
  /**
   * Sanitised vector name mapped to its numeric id. A vector is sent as "id:name|data" on first
   * sight and as "id|data" afterwards, so an entry must live exactly as long as the client knows
   * the vector.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();
  /**
   * Reused by generateToken; the token is read back from this object after each
   * GCPTokenGenerator.getToken call.
   */
  private TokenDto TokenDTOObj = new TokenDto();
  /**
   * Counts consecutive samples in which a known vector was absent. getDeleteVectorsFromSample
   * compares it with the persist count to choose between NaN and deletion.
   */
  private HashMap<String, Long> occuranceCountVecMap = new HashMap<String, Long>();
  /**
   * Stays true until the first data entry has been processed. While it is true, the
   * custom-with-prefix line carries the prefix, and printNaN is widened once to the sample's field
   * count.
   */
  private boolean isFirstTime = true;
  /**
   * Line sent in place of real data. It starts as one NaN and gets one more " NaN" per extra
   * space-separated field of the first sample.
   */
  private String printNaN = "NaN";
  /**
   * Placeholder values that setCmonTierServer compares case-insensitively against the configured
   * tier and server.
   */
  private String TIER_VAR = "${TIER}";
  private String SERVER_VAR = "${SERVER}";
  private MonParameters monParameters = null;
  /**
   * Created lazily on the first connect that has driver jar URLs, then reused, so the driver class
   * is loaded through the same loader on every reconnect.
   */
  private URLClassLoader driverClassLoader = null;

  /**
   * Constructor for a monitor hosted by a Server. Parameters and, later in startMonitor, the
   * output stream come from that server.
   */
  public cm_generic_db_monitor(Server server) {
    this.debugLogfileName = "cm_generic_db_monitor_stats_debug";
    this.errorLogfileName = "cm_generic_db_monitor_stats_error";
    this.className = "cm_generic_db_monitor_stats";
    this.server = server; //Provided by the Java Server for server related information
    printLevel = "data";
    configureLogsAndParam(server.monParameters);
    this.monParameters = server.monParameters;
  }

  /**
   * Constructor for standalone use. There is no host, so MonParameters is built from this
   * instance's own utils, log and config objects.
   */
  public cm_generic_db_monitor() { //Called when running monitor through main method
    this.debugLogfileName = "cm_generic_db_monitor_stats_debug";
    this.errorLogfileName = "cm_generic_db_monitor_stats_error";
    this.className = "cm_generic_db_monitor_stats";
    printLevel = "data";
    configureLogsAndParam(null);
    this.monParameters = new MonParameters(0, cmonUtils, cmonLog, cmonConfig);
  }

  /**
   * Constructor for a monitor run by a MonitorExecutor. server stays null, so closeMonitor and
   * startMonitor take the executor branches.
   */
  public cm_generic_db_monitor(MonitorExecutor executor) {
    this.debugLogfileName = "cm_generic_db_monitor_stats_debug";
    this.errorLogfileName = "cm_generic_db_monitor_stats_error";
    this.className = "cm_generic_db_monitor_stats";
    this.executor = executor;
    printLevel = "data";
    configureLogsAndParam(executor.getMonParameters());
    this.monParameters = executor.getMonParameters();
  }

  /**
   * Standalone entry that writes metric lines to stdout. Because isFromMain is true, closeMonitor
   * ends the JVM with System.exit instead of ending a thread.
   */
  public static void main(String args[]) {
    cm_generic_db_monitor mon = new cm_generic_db_monitor();
    mon.isFromMain = true;
    mon.outToClient = new DataOutputStream(System.out);
    mon.parseOption(args);
    mon.runOnce();
  }

  /**
   * Builds configuration from the arguments and returns false, after reporting and closing the
   * monitor, when parsing fails. The order matters: parse arguments, optionally load the config
   * file, resolve the tier and server placeholders, then compose the vector prefix from the
   * resolved values.
   */
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLog(className, "parseOption", "", "", "method called.");
    try {
      // The parser returns null for arguments it cannot accept, and the check below handles that
      // case.
      configuration = (new GenericDBMonitorArgumentParser(cmonLog, this, cmonUtils, cmonConfig, monParameters.getMonConfig())).parseArgument(args);
      if (configuration == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Unable to parse monitor argument.", executor, cmonLog);
        cmonLog.errorLog(className, "parseOption", "", "", "Error in parsing arguments, hence closing the monitor.");
        closeMonitor();
        return false;
      }
      cmonLog.debugLog(className, "parseOption", "", "", "Monitor confiuration object intialize with properties =" + configuration.toString());

      String configFilePath = configuration.getConfigFilePath();
      String monConfigReq = configuration.getMonConfigRequest();
      // Parse monitor config file when a file path or mon config request is given
      if ((configFilePath != null && !configFilePath.equals("") || monConfigReq != null && !monConfigReq.equals(""))) {
        StringBuffer errorMsg = new StringBuffer();
        if (!GenericDBFileParser.parseAndLoadMonitorConfigFile(cmonLog, configuration, errorMsg, this, configuration.getMonConfigRequest(), cmonUtils, executor, outToClient)) {
          // usage logs the message and calls closeMonitor itself, so this path only returns false.
          usage(errorMsg.toString());
          return false;
        }
      }
      
      // Must run before the prefix is composed below; otherwise a literal ${TIER} or ${SERVER}
      // would end up inside the vector prefix.
      setCmonTierServer();
      
      //setting vector prefix
      configuration.setVectorPrefix(getVectorPrefix(configuration.getTier(), configuration.getServer(), configuration.getVectorPrefix()));
      
      return true;
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in initializing configuration object =", e);
      logEvent("Critical", "Exception in initializing configuration object. Error: " + e.getMessage());
      closeMonitor();
      return false;
    }
  }

  //Joins the Tier, Server and vector prefix with the vector separator
  public String getVectorPrefix(String tier, String server, String vectorPrefix){
    cmonLog.debugLog(className, "getVectorPrefix", "", "", "Method called. Tier = " + tier +", Server = "+ server +",  prefix = " + vectorPrefix);
    String prefix = null;
    if(tier != null && server != null && vectorPrefix != null){
      prefix = tier + strVectorSeparator + server + strVectorSeparator + vectorPrefix;
    } else if (tier != null && server != null && vectorPrefix == null){
      prefix = tier + strVectorSeparator + server;
    } else if (tier != null && server == null && vectorPrefix == null){
      prefix = tier;
    } else if(tier != null && server == null && vectorPrefix != null){
      prefix = tier + strVectorSeparator + vectorPrefix;
    } else if(tier == null && server != null && vectorPrefix != null){
      prefix = server + strVectorSeparator + vectorPrefix;
    } else if(tier == null && server == null && vectorPrefix != null){
      prefix = vectorPrefix;
    } else if(tier == null && server != null && vectorPrefix == null){
      prefix = server;
    }
    return prefix;
  }

  /**
   * Returns a list whose element 0 is the query to prepare and whose elements 1..n are the
   * placeholder names in the order their "?" marks appear. populateData binds element i to JDBC
   * parameter index i. For example, "select v from t where ts > $PREV_TIMESTAMP and ts <=
   * $CURR_TIMESTAMP" becomes "select v from t where ts > ? and ts <= ?" plus [$PREV_TIMESTAMP,
   * $CURR_TIMESTAMP].
   */
  private ArrayList<String> checkAndReplacePSQuery() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "checkAndReplacePSQuery", "", "", "Method called");
    }

    String query = configuration.getQuery();
    if (cmonLog.debugLevel >= cmonLog.DEBUG) {
      cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "method called. Query = " + query);
    }
    ArrayList<String> queryParamList = new ArrayList<String>();
    // Only parameterized queries are rewritten. Tokens come from splitting on single spaces, so
    // each space-separated token yields at most one parameter, and two placeholders joined without
    // a space leave the second one unreplaced.
    if (configuration.getQueryStatementType() == configuration.PARAMETERIZED_QUERY) {
      StringBuilder str = new StringBuilder();
      String[] queryArray = query.split(" ");
      for (int i = 0; i < queryArray.length; i++) {
        // The longer names are tested before $CURR_TIME and $PREV_TIME because those are prefixes
        // of them. Testing $CURR_TIME first would turn "$CURR_TIMESTAMP" into "?STAMP".
        if (queryArray[i].contains("$CURR_TIMESTAMP")) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Found current timestamp parameter query parameter = " + queryArray[i]);
          }
          str.append(" ").append(queryArray[i].replace("$CURR_TIMESTAMP", "?"));
          queryParamList.add("$CURR_TIMESTAMP");
        } else if (queryArray[i].contains("$PREV_TIMESTAMP")) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Found prev timestamp parameter query parameter = " + queryArray[i]);
          }
          str.append(" ").append(queryArray[i].replace("$PREV_TIMESTAMP", "?"));
          queryParamList.add("$PREV_TIMESTAMP");
        } else if (queryArray[i].contains("$CURR_TIME")) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Found current time parameter query parameter = " + queryArray[i]);
          }
          str.append(" ").append(queryArray[i].replace("$CURR_TIME", "?"));
          queryParamList.add("$CURR_TIME");
        } else if (queryArray[i].contains("$PREV_TIME")) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Found prev time parameter query parameter = " + queryArray[i]);
          }
          str.append(" ").append(queryArray[i].replace("$PREV_TIME", "?"));
          queryParamList.add("$PREV_TIME");
        } else {
          // Plain tokens are rejoined with single spaces; only the very first plain token is added
          // without a leading space.
          if (str.length() == 0) {
            str.append(queryArray[i]);
          } else {
            str.append(" ").append(queryArray[i]);
          }
        }
      }
      query = str.toString();
    }

    // Textual substitution applied to every statement type, not bound as a parameter, so the test
    // run value becomes part of the SQL text.
    if (query.contains("$TEST_RUN")) {
      query = query.replace("$TEST_RUN", String.valueOf(configuration.getTestRunParamValue()));
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Replacing Test Run in Query = " + configuration.getTestRunParamValue());
      }
    }
    if (cmonLog.debugLevel >= cmonLog.DEBUG) {
      cmonLog.debugLogAlways(className, "checkAndReplacePSQuery", "", "", "Query = " + query);
    }
    // Inserted at index 0 after the loop so that parameter names keep indexes 1..n, matching
    // JDBC's 1-based setters.
    queryParamList.add(0, query);
    return queryParamList;
  }

  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {
      // The initial connection. FALSE enters the retry loop below, and EXIT ends the monitor at
      // once.
      byte status = connect();//making connection with database server to execute query on it
      if (status == FALSE) {
        while (true) {
          if (isTestOver()) { // checking if test is over or not
            String errorMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
            Utils.logErrorMsg(className, outToClient, "ERR_E296", errorMsg, executor, cmonLog);
            closeMonitor();
            return;
          }
          // Checking if for x time connection is not established then dont make any more attempts to retry the connection
          if (currRetry >= configuration.getMonitorRetryConnection()) {
            if (currRetry == configuration.getMonitorRetryConnection()) {
              String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
              logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + configuration.getMonitorRetryConnection() + ". So closing monitor.");
            }
            if (executor == null) {
              closeMonitor();
              return;
            }
          } else {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
            logEvent("Critical", "Connection is not establised for Server url (" + configuration.getDatabaseURL() + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + configuration.getMonitorRetryConnection());
            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not establised for Server url (" + configuration.getDatabaseURL() + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + configuration.getMonitorRetryConnection());
          }

          // A TRUE result here breaks out of the loop into normal sampling, and any other result
          // counts as one more retry.
          status = connect();
          if (status == TRUE) {
            break;
          }
          // Incrementing the current count
          currRetry++;
          Thread.sleep(interval);
        }
        // if monitor able to get connection then run the monitor from first
      } else if (status == EXIT) {
        Utils.logErrorMsg(className, outToClient, "ERR_E246", "Connection is not stablished successfully.", executor, cmonLog);
        closeMonitor();
        return;
      }
      //check and replace for parameterized query
      ArrayList<String> queryParamList = checkAndReplacePSQuery();
      currTime = System.currentTimeMillis();
      // Clears any count left by the connection retries so that failures during sampling start a
      // fresh budget.
      currRetry = 0;
      while (true) {
        if (isTestOver()) { // checking if test is over or not
          String errorMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errorMsg, executor, cmonLog);
          closeMonitor();
          return;
        }
        long monitorExitTime = 0;
        // With no previous sample time there is no window start for $PREV_* parameters, so the
        // first cycle only sleeps and records the time.
        if (prevTime == 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Skiping first sample due to previous sample time is not initialied");
        } else {
          long startTime = System.currentTimeMillis();
          status = populateData(queryParamList);
          // The time spent on the query and parsing; it is subtracted from the sleep further down
          // to keep samples about one interval apart.
          monitorExitTime = (System.currentTimeMillis() - startTime);
          //Connection is successful. Fetching data from database. 
          if (status == TRUE) {
            currRetry = 0;
            // A successful sample resets the retry budget before sending. EXIT from printData
            // means the output could not be written.
            status = printData();
            if (status == EXIT) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Metrics is not sent to NS/NDE, may be connection closed from other side, so monitor is closed");
              closeMonitor();
              return;
            }
          } else if (status == FALSE) {
            // At the limit, printNanData(false) sends delete-vector messages and clears the vector
            // maps. Past the limit, nothing more is sent, and only an executor-run monitor keeps
            // trying.
            if (currRetry >= configuration.getMonitorRetryConnection()) {
              if (currRetry == configuration.getMonitorRetryConnection()) {
                logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + configuration.getMonitorRetryConnection() + ". So closing monitor.");
                printNanData(false);
              }
              if (executor == null) {
                closeMonitor();
                return;
              }
            } else {
              Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
              logEvent("Critical", "Connection is not establised for Server url (" + configuration.getDatabaseURL() + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + configuration.getMonitorRetryConnection());
              cmonLog.debugLog(className, "runOnce", "", "", "Connection is not establised for Server url (" + configuration.getDatabaseURL() + ") so monitor going to retry. Current Retry Count = " + currRetry + ", Max retry = " + configuration.getMonitorRetryConnection());
              // The first failure sends nothing. Later failures below the limit call
              // printNanData(true), which sends NaN for each known vector and keeps the vectors.
              if (currRetry != 0) {
                printNanData(true); // dont delete vector only make the value as NaN
              }
            }
            // If this reconnect succeeds, control falls through to the sleep and window update.
            // The failed window is then not queried again.
            status = connect();
            // Connection is not successful and retry is still left so increment retry count. 
            if (status == FALSE) {
              // Incrementing the retry count
              currRetry++;
              Thread.sleep(interval);
              // continue skips the sleep and the window update, so the next attempt after this
              // wait queries the same currTime and prevTime.
              continue;
            }
          } else {
            //this case is connection is receive succesfully but exception in populate data
            Utils.logErrorMsg(className, outToClient, "ERR_E246", "Connection is not stablished successfully.", executor, cmonLog);
            closeMonitor();
            return;
          }
        }
        long sleepTime = this.interval;
        // if monitor exit time is greater than 0 then reduce that time from main sleep time
        if (monitorExitTime > 0) {
          //Reducing the Time taken by monitor execution and parsing data from sleep interval
          sleepTime = this.interval - monitorExitTime;
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + monitorExitTime + ", sleep interval = " + sleepTime);
          }
          // A sample that took the whole interval or longer skips the sleep and the window update,
          // so the next cycle starts at once with the same window.
          if (sleepTime < 1) {
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + monitorExitTime + " is more then or equal inteval, so monitor continue to next sample.");
            }
            continue;
          }
        }
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
        }
        // Sending thread to sleep
        Thread.sleep(sleepTime);
        // Slides the window: the next query covers from the start of this cycle to the moment
        // after the sleep.
        prevTime = currTime;
        currTime = System.currentTimeMillis();
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "runOnce", "", "", "For next sample Prev Time Stamp = " + prevTime + ", Current Time = " + currTime);
        }
      }//end while(true)
    } catch (Exception e) {
      // Any exception, including an interrupt during Thread.sleep, leaves runOnce here; this path
      // logs through the throttled error log and does not call closeMonitor.
      int decMonLog = cmonLog.addUpdateErrorTime(e.getMessage());
      if (decMonLog == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", e);
      } else if (decMonLog == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "runOnce", "", "Caught exception in runOnce.", e.getMessage());
      }
    }//end catch(Exception e)
    return;
  }

  @Override
  public void closeMonitor() {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

    closeConnection(conn);

    if (!isFromMain) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");

      if (server != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      } else if (executor != null) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }

    } else {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }

  /**
   * Returns true when the vector must be skipped. A non-empty negative list takes precedence and
   * the positive list is then ignored. Negative [a] skips "a" and keeps "b"; positive [x] alone
   * keeps "x" and skips "y"; with both lists empty, everything is kept. Matching compares the
   * trimmed name exactly and case-sensitively.
   */
  private boolean isPostiveAndNegativeFilter(String name) {

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + name);
    }

    //flag to know positive element is found in negative filter
    boolean isPositiveFoundInNegativeFilter = false;
    //flag to know negative element is found in positive filter
    boolean isNegativeFoundInPostiveFilter = false;

    if (configuration.getNegativeFilterList() != null && configuration.getNegativeFilterList().size() != 0) {
      //iterating over negative filter list
      for (int i = 0; i < configuration.getNegativeFilterList().size(); i++) {
        //checking name is in negative list or not, if its equal to negative filter element then we will return true
        if (name.trim().equals(configuration.getNegativeFilterList().get(i).toString())) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + name);
          }
          isPositiveFoundInNegativeFilter = true;
          break;
        }
      }
      if (isPositiveFoundInNegativeFilter) {
        return true;
      }
      return false;
    } else if (configuration.getPositiveFilterList() != null && configuration.getPositiveFilterList().size() != 0) {
      for (int i = 0; i < configuration.getPositiveFilterList().size(); i++) {
        //checking name is in positive list or not, if its not found in positive filter then we will return true
        if (name.trim().equals(configuration.getPositiveFilterList().get(i).toString())) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "check", "", "", "found positive vector - " + name);
          }
          isNegativeFoundInPostiveFilter = true;
          break;
        }
      }
      if (isNegativeFoundInPostiveFilter) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * The flag chooses between two outcomes. true keeps the vectors and sends NaN values; false
   * removes the vectors from the client and clears statsMap and vecSeqIDMap. Either output is
   * wrapped in SAMPLE_BEGIN and SAMPLE_END when more than one sample is configured. A send failure
   * closes the monitor.
   */
  private void printNanData(boolean isDeleteVector) {

    if (this.cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "printNanData", "", "", "method called.");
    }

    try {
      if (monParameters != null) {
        if (monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n"); //sending sample begin to NS
        }
      }
      if (isDeleteVector) {
        // Custom monitors have one unnamed line, sent with id 0 when a prefix is set, matching
        // printData's custom format.
        if ((configuration.getMonitorType()).equalsIgnoreCase(GenricDBConfiguration.CUSTOM_MONITOR)) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data = " + printNaN);
          }
          if (configuration.getVectorPrefix() != null) {
            sendData("0|" + printNaN + "\n");
          } else {
            sendData(printNaN + "\n");
          }
        } else {
          // One NaN line per known vector id, each as wide as the first sample via printNaN.
          Iterator<String> keyIt = vecSeqIDMap.keySet().iterator();
          while (keyIt.hasNext()) {
            String vectorName = keyIt.next();
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "printNanData", "", "", "Sending NaN data for vector = " + vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + printNaN);
            }
            sendData(vecSeqIDMap.get(vectorName) + "|" + printNaN + "\n"); //Sending Nan values to nsi
          }
        }
      } else {
        // When Monitor type configured is Dynamic then on NaN we will send delete vector message
        if ((configuration.getMonitorType()).equalsIgnoreCase(GenricDBConfiguration.DYNAMIC_MONITOR)) {
          // Dynamic monitors list every known vector as "id:name", separated by spaces, in one
          // DELETE_VECTOR message. Nothing is sent when no vector is known.
          StringBuffer str = new StringBuffer();
          for (String key : vecSeqIDMap.keySet()) {
            str.append(vecSeqIDMap.get(key)).append(":").append(key).append(" ");
          }
          if (!str.toString().equals("")) {
            String deleteVectorMsg = "DELETE_VECTOR|" + str.toString();
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "printNanData", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorMsg);
            }
            sendData(deleteVectorMsg + "\n"); // sending delete vector message to NS
          }
        } else {
          /*
            Sending delete vector message for the vector prefix when stats were captured
          and a vector prefix is configured.
           */
          if (statsMap.size() > 0 && configuration.getVectorPrefix() != null) {
            // Other monitor types delete only the prefix vector with id 0, and only if the last
            // sample produced data.
            String deleteVectorMsg = "DELETE_VECTOR|0:" + configuration.getVectorPrefix();
            sendData(deleteVectorMsg + "\n"); // sending delete vector message to NS
          }
        }

        // After clearing, the next data is sent in "id:name|data" form again, with ids that
        // continue from vecSeqIdCount. occuranceCountVecMap is not cleared.
        statsMap.clear();
        vecSeqIDMap.clear();
      }
      if (monParameters != null) {
        if (monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_END\n"); //sending sample end to NS
        }
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printNanData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  /**
   * Turns statsMap into output lines and returns TRUE, or EXIT when the map is null or sending
   * throws. Lines are gathered in a list first and sent in order after the delete-vector check.
   * When statsMap is empty, only the sample markers are sent and missing vectors are not counted.
   */
  private byte printData() {
    try {
      if (this.cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "printData", "", "", "captured stats map=" + statsMap);
      }

      if (statsMap == null) {
        cmonLog.debugLogAlways(className, "printData", "", "", "statsMap is null. Hence Closing the Monitor.");
        logEvent("Critical", "statsMap is null. Hence Closing the Monitor.");
        return EXIT;
      }

      if (monParameters != null) {
        if (monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n"); //sending sample begin to NS
        }
      }
      if (statsMap.size() > 0) {
        ArrayList<String> result = new ArrayList<>();
        //Used for delete vector 
        HashMap<String, String> currentSampleVecIds = new HashMap<>();
        for (HashMap.Entry<String, String> entry : statsMap.entrySet()) {
          String vectorName = entry.getKey();
          String data = entry.getValue();
          // The parser stores custom monitor output under the CUSTOM_MONITOR key instead of a
          // vector name.
          if (vectorName.equals(configuration.CUSTOM_MONITOR)) {
            if (configuration.getVectorPrefix() == null) { // without vector prefix the result is a single data line
              result.add(data + "\n");
              // break leaves the loop before the isFirstTime block below, so in this case printNaN
              // stays a single NaN and isFirstTime stays true.
              break;
            } else {
              // The first line names the prefix for id 0, and later lines carry only the id.
              // isFirstTime is cleared after this entry at the end of the loop body.
              if(isFirstTime){ // on first sample the vector prefix is sent along with id 0
                result.add("0:"+configuration.getVectorPrefix()+"|"+data+"\n");
              }else {
                result.add("0|" + data + "\n");
              }
            }
          } else {
            // Removes all whitespace and maps ',', '<' and ':' to '-' and '.' to '_', so that
            // names cannot clash with the "id:name|data" syntax. For example, "db 1,host.a<b:c"
            // becomes "db1-host_a-b-c". Raw names such as "a.b" and "a_b" collapse to the same
            // vector and id.
            vectorName = vectorName.trim().replaceAll("\\s+", "").replaceAll(",", "-").replace(".", "_").replaceAll("<", "-").replaceAll(":", "-");

            if (!isPostiveAndNegativeFilter(vectorName)) {
              // Records that the vector appeared in this sample; only the key matters, and
              // getDeleteVectorsFromSample uses it to find absent vectors.
              if (currentSampleVecIds.get(vectorName) == null) {
                currentSampleVecIds.put(vectorName, "");
              }

              if (vecSeqIDMap.get(vectorName) == null) {
                // Post-increment, so the first vector gets id 0 and each later new name gets the
                // next value.
                vecSeqIDMap.put(vectorName, vecSeqIdCount++);
                if (cmonLog.debugLevel >= cmonLog.DEBUG) {
                  cmonLog.debugLog(className, "printResult", "", "", "result, vector Name = " + vectorName + " ,data = " + data);
                }
                result.add(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + data + "\n");
              } else {
                if (cmonLog.debugLevel >= cmonLog.DEBUG) {
                  cmonLog.debugLog(className, "printResult", "", "", "result, vector id = " + vecSeqIDMap.get(vectorName) + " ,data = " + data);
                }
                result.add(vecSeqIDMap.get(vectorName) + "|" + data + "\n");
              }
            }
          }

          // Field count comes from the first entry of the first non-empty sample. Data "12 34 56"
          // splits into 3 fields, which turns printNaN into "NaN NaN NaN".
          if (isFirstTime) {
            String[] split = data.split(" ");
            for (int i = 1; i < split.length; i++) {
              printNaN = printNaN + " NaN";
            }
            isFirstTime = false;
          }
        }
        
        //If delete vector is not disabled
        if(!configuration.isDisableDeleteVector()){
          // Also prunes vecSeqIDMap of vectors missing for too long, so this must run after the
          // new ids for this sample have been assigned.
          String deleteVecMsg = getDeleteVectorsFromSample(vecSeqIDMap, currentSampleVecIds);
          if (!deleteVecMsg.equals("")) {
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "printResult", "", "", "Sending delete vector messsage for " + deleteVecMsg);
            }
            result.add(deleteVecMsg);
          }
        }
        if (result.size() > 0) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLog(className, "printData", "", "", "Result = " + result.toString());
          }
          for (String temp : result) {
            sendData(temp);
          }
        }
      }
      if (monParameters != null) {
        if (monParameters.getNumSamples() > 1) {
          sendData("SAMPLE_END\n"); //sending sample end to NS
        }
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing data -", e);
      logEvent("Critical", "Exception in printing data, mignt be connection error.");
      return EXIT;
    }
    return TRUE;
  }

  // method for get the delete vector message 
  private String getDeleteVectorsFromSample(HashMap<String, Integer> currentVectors, HashMap<String, String> currentSampleVectors) {
    if (this.cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method Called");
    }
    try {
      String deleteVectorMsg = "";
      String vectorDataMsg = "";
      Iterator<String> keys = currentVectors.keySet().iterator();
      StringBuilder deleteVector = new StringBuilder();
      StringBuilder deleteVectorNaN = new StringBuilder();
      while (keys.hasNext()) {
        String key = keys.next();
        if (currentSampleVectors.get(key) == null) {
          if (occuranceCountVecMap.get(key) == null) {
            occuranceCountVecMap.put(key, 0l);
          } else {
            occuranceCountVecMap.put(key, occuranceCountVecMap.get(key) + 1L);
          }

          // if Vector count is reached to max count then we will send Delete vector for it else we will send Vector with Nan Value.
          if ((occuranceCountVecMap.get(key)) > configuration.getVecPersistCount()) {
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "vector = " + key + " is deleted and vector persist count is reached to max limit = " + configuration.getVecPersistCount() + " , So sending the deleting vector");
            }
            deleteVector.append(currentVectors.get(key)).append(":").append(key).append(" ");
            //Removing vector which are not in current sample from prev data.
            keys.remove();
            occuranceCountVecMap.put(key, 0l);

          } else {
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "vector = " + key + " is deleted but vector count = " + occuranceCountVecMap.get(key) + " is less then vector persist count " + configuration.getVecPersistCount() + " , So sending Nan value for delete vector.");
            }
            deleteVectorNaN.append(currentVectors.get(key)).append(":").append(key).append("|").append(printNaN).append("\n");
          }
        } else {
          // A vector seen again resets its miss count, so only consecutive misses lead to
          // deletion.
          occuranceCountVecMap.put(key, 0l);
        }
      }

        // if vectors with NaN values then return them
        if (deleteVectorNaN.length() > 0) {
          vectorDataMsg = deleteVectorNaN.toString();
        }
         //If vector are marked as delete then we will send delete vectors 
        if (deleteVector.length() > 0) {
          deleteVectorMsg = "DELETE_VECTOR|" + deleteVector.toString() + "\n";
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteVectorMsg);
          }
        }
        return vectorDataMsg + deleteVectorMsg;
    } catch (Exception e) {
      int opt = cmonLog.addUpdateErrorTime(e.getMessage());
      if (opt == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception is sending delete vector message", e);
      } else if (opt == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "getDeleteVectorsFromSample", "", "Exception is sending delete vector message", e.getMessage());
      }
    }
    return "";
  }

  //Used to close the result set
  private void closeResultSet(ResultSet rs) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "closeResultSet", "", "", "method called");
    }
    if (rs == null) {
      return;
    }
    try {
      rs.close();//closing ResultSet
    } catch (SQLException e) {
      int opt = cmonLog.addUpdateErrorTime(e.getMessage());
      if (opt == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "closeResultSet", "", "", "Exception in closing result set.", e);
      } else if (opt == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "closeResultSet", "", "Exception in closing result set.", e.getMessage());
      }
    }
  }

  private void closeStatement(Statement statement) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "closeStatement", "", "", "method called");
    }
    if (statement == null) {
      return;
    }
    try {
      statement.close();//closing Statement
    } catch (SQLException e) {
      int opt = cmonLog.addUpdateErrorTime(e.getMessage());
      if (opt == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the Statement", e);
      } else if (opt == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "closeStatement", "", "Unable to close the Statement.", e.getMessage());
      }
    }
  }

  private void closeConnection(Connection conn) {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    }
    if (conn == null) {
      return;
    }
    try {
      conn.close();//closing connection
    } catch (SQLException e) {
      int opt = cmonLog.addUpdateErrorTime(e.getMessage());
      if (opt == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", e);
      } else if (opt == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "closeConnection", "", "Unable to close the Connection.", e.getMessage());
      }
    }
  }

  /**
   * Makes sure a connection exists, binds the placeholder parameters, runs the query and replaces
   * statsMap with the parsed rows. It returns TRUE on success, FALSE after closing the connection
   * for query or SQL failures so that runOnce retries, and EXIT for syntax errors, a null result
   * set or parser errors.
   */
  public byte populateData(ArrayList<String> queryParamList) {
    String query = queryParamList.get(0);
    PreparedStatement preStatement = null;
    try {
      //This method is called to populate the HashMap. If method is not called then data will be empty and nothing will be passed to NS.
      if (cmonLog.debugLevel >= cmonLog.INFO) {
        cmonLog.debugLog(className, "populateData", "", "", "method called.");
      }
      if (conn == null || conn.isClosed()) {
        byte status = connect();//making connection with database server to execute query on it
        if (status == EXIT) {
          return EXIT;
        } else if (status == FALSE) {
          return FALSE;
        }
      } else if (configuration.isDbConnEverySample()) {
        closeConnection(conn);
        byte status = connect();//making connection with database server to execute query on it
        if (status == EXIT) {
          return EXIT;
        } else if (status == FALSE) {
          return FALSE;
        }
      }

      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className, "populateData", "", "", "Executing Query = " + query);
      }
      preStatement = conn.prepareStatement(query);
      if (configuration.getQueryStatementType() == configuration.PARAMETERIZED_QUERY) {
        // Parameter names start at list index 1, which lines them up with JDBC's 1-based indexes;
        // element 0 is the query text.
        for (int i = 1; i < queryParamList.size(); i++) {
          String param = queryParamList.get(i);
          if (param.equals("$CURR_TIMESTAMP")) {
            // cavEpocDiff is in seconds and delayInterval in milliseconds. For example, currTime
            // 1000000, a diff of 100 and a delay of 5000 give 1000000 - 100000 - 5000 = 895000,
            // bound as a plain long.
            long startTimeParamValue = (currTime - (configuration.getCavEpocDiff() * 1000L)) - configuration.getDelayInterval();
            preStatement.setLong(i, startTimeParamValue);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "populateData", "", "", "Setting current timestamp parameter at index = " + i + ", Start TimeStamp for query = " + startTimeParamValue + ", Epoch time = " + (configuration.getCavEpocDiff() * 1000L) + ", Current Time = " + currTime + ", Delay interval = " + configuration.getDelayInterval());
            }

          } else if (param.equals("$PREV_TIMESTAMP")) {
            long endTimeParamValue = (prevTime - (configuration.getCavEpocDiff() * 1000L)) - configuration.getDelayInterval();
            preStatement.setLong(i, endTimeParamValue);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "populateData", "", "", "Setting prev timestamp parameter at index = " + i + ", End Timestamp = " + endTimeParamValue + ", Epoch time = " + (configuration.getCavEpocDiff() * 1000L) + ", Previous Time = " + prevTime + ", Delay interval = " + configuration.getDelayInterval());
            }
          } else if (param.equals("$CURR_TIME")) {
            long startTimeParamValue = (currTime - (configuration.getCavEpocDiff() * 1000L)) - configuration.getDelayInterval();
            // The same shifted millisecond value as above, bound as a JDBC Timestamp for date-time
            // columns instead of a number.
            Timestamp t = new Timestamp(startTimeParamValue);
            preStatement.setTimestamp(i, t);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "populateData", "", "", "Setting current time parameter at index = " + i + ", Start Time  for query = " + startTimeParamValue + ", Epoch time = " + (configuration.getCavEpocDiff() * 1000L) + ", Current Time = " + currTime + ", TimeStamp = " + t + ", Delay interval = " + configuration.getDelayInterval());
            }
          } else if (param.equals("$PREV_TIME")) {
            long prevTimeParamValue = (prevTime - (configuration.getCavEpocDiff() * 1000L)) - configuration.getDelayInterval();
            Timestamp t = new Timestamp(prevTimeParamValue);
            preStatement.setTimestamp(i, t);
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className, "populateData", "", "", "Setting prev time parameter at index = " + i + ", Prev Time  for query = " + prevTimeParamValue + ", Epoch time = " + (configuration.getCavEpocDiff() * 1000L) + ", Prev Time = " + prevTime + ", TimeStamp = " + t + ", Delay interval = " + configuration.getDelayInterval());
            }
          }
        }
      }
      ResultSet rs = null;
      try {
        long startTime = System.currentTimeMillis();
        rs = preStatement.executeQuery();//executing query
        queryExecutionTimeMillis = System.currentTimeMillis() - startTime;
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "populateData", "", "", "Query Time Taken in execution query = " + queryExecutionTimeMillis + " ms.");
        }
        if (rs == null) {
          cmonLog.errorLog(className, "populateData", "", "", "Result set is =" + rs + ", so exiting monitor");
          logEvent("Critical", "Query output is returned null, so exiting monitor");
          return EXIT;
        }
        StringBuffer errorMsg = new StringBuffer();
        GenericDBMonDataParser monDataParser = new GenericDBMonDataParser(cmonLog, configuration, strVectorSeparator);
        // The parser reports problems through errorMsg instead of exceptions, which is why a
        // non-empty buffer is checked below.
        statsMap = monDataParser.getMonitorDatabyType(rs, errorMsg);
        if (errorMsg.length() > 0) {
          logEvent("Critical", errorMsg.toString());
          return EXIT;
        }
      } catch (SQLSyntaxErrorException se) {
        cmonLog.stackTraceLog(className, "populateData", "", "", "Syntax error monitor query: " + query + ", and error in getting monitor data =", se);
        logEvent("Critical", "Syntax error monitor query: " + query);
        return EXIT;
      } catch (Exception e) {
        int opt = cmonLog.addUpdateErrorTime(e.getMessage());
        if (opt == cmonLog.PRINT_EXCEPTION) {
          cmonLog.stackTraceLog(className, "populateData", "", "", "Exception in executing query " + query + ", and error in getting monitor data =", e);
          logEvent("Critical", "Caught exception in executing query: " + query);
        } else if (opt == cmonLog.PRINT_ERROR_MESSAGE) {
          cmonLog.errorLog(className, "populateData", "", "Caught exception in executing query: ", e.getMessage());
        }
        // The connection is closed so that the next populateData, finding it closed, reconnects
        // from scratch.
        closeConnection(conn);
        return FALSE;
      } finally {
        closeResultSet(rs);
      }

    } catch (SQLException sq) {
      int decMonLog = cmonLog.addUpdateErrorTime(sq.getMessage());
      if (decMonLog == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "populateData", "", "", "Error while creating connection to [" + configuration.getDatabaseURL() + "]", sq);
      } else if (decMonLog == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "populateData", "", "Error while creating connection to [" + configuration.getDatabaseURL() + "]", sq.getMessage());
      }

      closeConnection(conn);
      return FALSE;
    } catch (Exception e) {
      int decMonLog = cmonLog.addUpdateErrorTime(e.getMessage());
      if (decMonLog == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from database", e);
      } else if (decMonLog == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "populateData", "", "caught exception in getting stats from database", e.getMessage());
      }

      closeConnection(conn);
      return FALSE;
    } finally {
      // Runs on every return path, including the early EXIT and FALSE returns, after the inner
      // finally has closed the result set.
      closeStatement(preStatement);
    }
    return TRUE;
  }

  /**
   * Refreshes any token, loads the JDBC driver, resolves the passwords and opens conn. A missing
   * driver class returns EXIT, SQL and other failures return FALSE, and success returns TRUE.
   * Under JDBC, Driver.connect returns null for a URL the driver does not accept; conn would then
   * be null and populateData would attempt to connect again.
   */
  private byte connect() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "connect", "", "", "method called.");
    }

    try {
      //Token is geenrated if either gcp service account or kube config file path is given
      if (configuration.getSAJsonFilePath() != null && !configuration.getSAJsonFilePath().equals("")) {
        // The URL is reset from getOldURL before every token generation, so each connect starts
        // from the same stored URL.
        configuration.setDatabaseURL(configuration.getOldURL());
        generateToken();
      } else if (configuration.getSATokenFilePAth() != null && !configuration.getSATokenFilePAth().equals("")) {
        readTokenFromFile();
      }
      Driver driver = null;
      // With driver jars supplied, the driver is loaded through the dedicated class loader and
      // used directly via driver.connect, bypassing DriverManager's registry. The same condition
      // is tested again below to choose how to connect.
      if (Utils.getJavaVersion() >= 8 && monParameters != null && monParameters.getJarUrlArr().length > 0) {
        if (driverClassLoader == null) {
          driverClassLoader = new URLClassLoader(monParameters.getJarUrlArr(), ClassLoader.getSystemClassLoader());
        }
        // Errors from newInstance or the Driver cast are not ClassNotFoundException, so they reach
        // the general handler and return FALSE instead of EXIT.
        driver = (Driver) driverClassLoader.loadClass(configuration.getDriverClassName()).newInstance();
      } else {
        Utils.loadDriver(configuration.getDriverClassName()); //load driver
      }

      String password;
      // One flag covers the database, truststore and keystore passwords; all three are either
      // encrypted or plain.
      if (configuration.isEncryptedPassWord()) {
        password = cmonUtils.decryptText(configuration.getPassword());
      } else {
        password = configuration.getPassword();
      }
      // SSL properties are added only when both a truststore and its password are non-empty. The
      // keystore pair below is optional on top of that, and the same sslType is used for both
      // stores.
      if (configuration.getTruststore() != null && !configuration.getTruststore().equals("") && configuration.getTruststorePassword() != null && !configuration.getTruststorePassword().equals("")) {
        //Adding the truststore and keystore properties
        Properties propt = new Properties();
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "connect", "", "", "Setting username = " + configuration.getUserName() + ", password = ****** and SSL type= " + configuration.getSslType());
        }
        //setting all properties
        propt.setProperty("user", configuration.getUserName());
        propt.setProperty("password", password);
        propt.setProperty("javax.net.ssl.trustStoreType", configuration.getSslType());
        propt.setProperty("javax.net.ssl.trustStore", configuration.getTruststore());

        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "connect", "", "", "Truststore and truststore password is not null so setting truststore = " + configuration.getTruststore() + " and truststore password = ******");
        }
        if (configuration.isEncryptedPassWord()) {
          propt.setProperty("javax.net.ssl.trustStorePassword", cmonUtils.decryptText(configuration.getTruststorePassword()));
        } else {
          propt.setProperty("javax.net.ssl.trustStorePassword", configuration.getTruststorePassword());
        }

        if (configuration.getKeystore() != null && !configuration.getKeystore().equals("") && configuration.getKeystorePassword() != null && !configuration.getKeystorePassword().equals("")) {
          if (cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLog(className, "connect", "", "", "keystore and keystore password is not null so setting keystore = " + configuration.getKeystore() + " and keystore password = ******");
          }
          propt.setProperty("javax.net.ssl.keyStoreType", configuration.getSslType());
          propt.setProperty("javax.net.ssl.keyStore", configuration.getKeystore());
          if (configuration.isEncryptedPassWord()) {
            propt.setProperty("javax.net.ssl.keyStorePassword", cmonUtils.decryptText(configuration.getKeystorePassword()));
          } else {
            propt.setProperty("javax.net.ssl.keyStorePassword", configuration.getKeystorePassword());
          }
        }
        //making connection using properties
        if (Utils.getJavaVersion() >= 8 && monParameters != null && monParameters.getJarUrlArr().length > 0) {
          conn = driver.connect(configuration.getDatabaseURL(), propt);
        } else {
          //making connection using properties
          conn = DriverManager.getConnection(configuration.getDatabaseURL(), propt);
        }
      } else {
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "connect", "", "", "database url  = " + configuration.getDatabaseURL() + " user name = " + configuration.getUserName() + " password = ******");
        }
        //Properties object 
        Properties propt = new Properties();
        //setting all properties
        propt.setProperty("user", configuration.getUserName());
        propt.setProperty("password", password);
        if (Utils.getJavaVersion() >= 8 && monParameters != null && monParameters.getJarUrlArr().length > 0) {
          conn = driver.connect(configuration.getDatabaseURL(), propt);
        } else {
          //making connection using properties
          conn = DriverManager.getConnection(configuration.getDatabaseURL(), propt); //making connection
        }

      }
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "connect", "", "", "connection to database established succesfully. Connection URL =" + configuration.getDatabaseURL());
      }
    } catch (ClassNotFoundException e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E251", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "connect", "", "", "Unable to load the driver class", e);
      return EXIT; //This is driver class exception so we will identify this and will exit the monitor
    } catch (SQLException e) {
      int decMonLog = cmonLog.addUpdateErrorTime(e.getMessage());
      if (decMonLog == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection.", e);
      } else if (decMonLog == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "connect", "", "Unable to create connection.", e.getMessage());
      }

      return FALSE;
    } catch (Exception e) {
      int decMonLog = cmonLog.addUpdateErrorTime(e.getMessage());
      if (decMonLog == cmonLog.PRINT_EXCEPTION) {
        cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection.", e);
      } else if (decMonLog == cmonLog.PRINT_ERROR_MESSAGE) {
        cmonLog.errorLog(className, "connect", "", "Caught Exception in making connection.", e.getMessage());
      }

      return FALSE;
    }

    return TRUE;
  }

  @Override
  public void usage(String error) {
    logEvent("Critical", error);
    logEvent("Critical", "Usage - java " + className + " -c [driver-classname] -u [databaseURL] -q [query] -i [interval] -r [monitor-retrycount] -T [monitor type] -I [vector-Index] -m [metric-mapping] -U [User Name] -P [Password] -f [configFilePath] [-X vector prefix] -V [DefaultValue] -C [DbConnectionEverySample] -s [vecPersistCount] -h [host] -p [port] -a [dbName] -S [positiveFilter] -N [negativeFilter] -z [timezone] -j [sslType] -t [truststore] -y [truststorePassword] -k [keystore] -K [keystorePassword] -d [disableDeleteVector] -L [printLevel] -e [isEncryptedPassword] -E [cavEpochDiff] -n [testRun] -o [delayInterval] -l [debugLevel] -Z [logFileSize] -g [ErrorTime]-D [to enable debug log] -Y [runStandalone] -R [tier] -H [server]");
    closeMonitor();
  }

  @Override
  public void startMonitor() {
    try {
      isFromMain = false;
      String arguments = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        arguments = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        arguments = executor.getMonParameters().cmdArgs;
      }
      parseOption(cmonUtils.convertStringTOStringArray(arguments));
      runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Tries to obtain an access token from the service-account JSON file, sleeping one interval
   * after each empty result. retryCount starts at 10 and the check happens before the decrement,
   * so at most 11 attempts run before closeMonitor. After the loop the token is stored in the
   * configuration whatever its value, and an exception resets the held token to null.
   */
  private void generateToken() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "generateToken", "", "", "method called");
    }
    try {

      int retryCount = 10;
      while (true) {
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className, "generateToken", "", "", "Generating Access Token For = " + configuration.getSAJsonFilePath());
        }
        GCPTokenGenerator.getToken(configuration.getSAJsonFilePath(), false, TokenDTOObj);
        if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {
          cmonLog.errorLog(className, "generateToken", "", "", "Error in getting Token from file = " + configuration.getSAJsonFilePath());
          logEvent("Critical", "Error in getting Token from file = " + configuration.getSAJsonFilePath() + ", again will retry to generate access token after " + this.interval + "ms...");
          Thread.sleep(this.interval);
          if (retryCount <= 0) {
            String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
            closeMonitor();
            break;
          }
          retryCount--;
        } else {
          break;
        }
      }
      configuration.setSAToken(TokenDTOObj.getGcpToken());
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className, "generateToken", "", "", "Generating Access Token For = " + configuration.getSAJsonFilePath() + ", Token generated from SA Json file.");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateToken", "", "", "Exception in generating Token ", e);
      TokenDTOObj.setGcpToken(null);
    }
  }

  // method to read the kubernetes token which is configured by user.
  private void readTokenFromFile() {
    if (cmonLog.debugLevel >= cmonLog.INFO) {
      cmonLog.debugLog(className, "readTokenFromFile", "", "", "method called");
    }
    try {
      File file = new File(configuration.getSATokenFilePAth());
      StringBuffer strBuffer = new StringBuffer();
      InputStream inputStream = new FileInputStream(file);
      try {
        while (inputStream.available() > 0) {
          char ch = (char) (inputStream.read());
          if (ch == '\n') {
            if (cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "readTokenFromFile", "", "", "New line found in token, hence skipping this line.");
            }
            continue;
          }
          strBuffer.append(ch);
        }

      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "readTokenFromFile", "", "", "Caught exception in read file ", e);
      } finally {
        inputStream.close();
      }
      configuration.setSAToken(strBuffer.toString());
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "readTokenFromFile", "", "", "Token readed, length = " + strBuffer.length());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readTokenFromFile", "", "", "Caught exception in getting kube token ", e);
    }
  }
  
  /**
   * Replaces a configured tier or server equal to ${TIER} or ${SERVER} with segments of the
   * monitor's vector name split on '>'. For example, "Tier1>ServerA>x" gives tier "Tier1" and
   * server "ServerA". A name with no second segment makes the server fall back to
   * getCavMonServerName. Values other than the placeholders are left unchanged.
   */
  private void setCmonTierServer(){
    cmonLog.debugLogAlways(className, "setCmonTierServer", "", "", "Method called");
    //setting tier name
    if(configuration.getTier() != null && !configuration.getTier().equals("") && configuration.getTier().equalsIgnoreCase(TIER_VAR)){
      if(monParameters.getVectorName() != null && !monParameters.getVectorName().equalsIgnoreCase("")){
        String[] cntrNameArr = monParameters.getVectorName().split(">");
        // The length check covers a name such as ">", which String.split turns into an empty
        // array; the tier then keeps its placeholder value.
        if(cntrNameArr.length > 0){
          configuration.setTier(cntrNameArr[0]);
        }
        cmonLog.debugLogAlways(className, "setCmonTierServer", "", "", "Tier name is $TIER so setting tier name = "+configuration.getTier());
      } else {
        cmonLog.debugLogAlways(className, "setCmonTierServer", "", "", "Monitor Vector Name is null or blank");
      }
    }
     //setting server name
    if(configuration.getServer() != null && !configuration.getServer().equals("") && configuration.getServer().equalsIgnoreCase(SERVER_VAR)){
      if(monParameters.getVectorName() != null && !monParameters.getVectorName().equalsIgnoreCase("")){
        String[] cntrNameArr = monParameters.getVectorName().split(">");
        if(cntrNameArr.length > 1){
          configuration.setServer(cntrNameArr[1]);
        } else {
          configuration.setServer(monParameters.getCavMonServerName());
        }
        cmonLog.debugLogAlways(className, "setCmonTierServer", "", "", "Server name is $SERVER so Setting server name = "+configuration.getServer());
      } else {
        cmonLog.debugLogAlways(className, "setCmonTierServer", "", "", "Monitor Vector Name is null or blank");
      }
    }
  }
}
