/*
 * Polls an Oracle ATG database for per-client batch order counts over each interval and streams
 * them as numbered vectors. parseOption fills the shared DBConfiguration from command-line style
 * options, then runOnce loads the queries for the configured DB type, connects, and loops until
 * the test ends or retries run out. Each cycle runs four count queries over the window [now −
 * interval, now], merges their rows into one model per client ID, adds an "OverAll" aggregate,
 * sends one line per vector, then sleeps for what is left of the interval. Exceptions in the loop
 * go through restartMonitor, which waits one interval and calls runOnce again.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.DBConfiguration;
import com.dorrerio.monitoring.common.DBConnectionFactory;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as interval, currRetry, maxRetryConnection, vectorPrefix, cmonLog, server, executor
 * and outToClient are not declared here, so they come from cm_generic_monitor or Monitor and are
 * shared with that base code.
 */
public class cm_oracledb_atg_batch_stats extends cm_generic_monitor implements Monitor {

  /**
   * The single JDBC connection used by every query. connect replaces it and
   * execteQueryAndCalcValues closes it on an unexpected exception.
   */
  Connection conn = null;
  /**
   * Holds host, port, user, password, DB name and DB type from parseOption. runOnce later adds the
   * driver and URL, and connectionFactory reads the same instance.
   */
  DBConfiguration configuration = new DBConfiguration();
  DBConnectionFactory connectionFactory = null;
  /**
   * Rebuilt on every runOnce call, including calls from restartMonitor, so query configuration is
   * reloaded before each reconnect.
   */
  private ATGDBQuery atgdbQuery = null;
  /**
   * Used to format and then re-parse the query window bounds. The milliseconds field (SSS) keeps
   * the round trip exact to the millisecond.
   */
  SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");
  /**
   * One model per client ID from the result sets, plus the "OverAll" entry from
   * calculateOverAllStats. Entries are never removed, so a client seen once is printed in every
   * later sample.
   */
  private HashMap<String, OracleATGDBBatchOrderModel> oracleDBClientOrederMap = new HashMap<>();
  /**
   * Maps a full vector name, including any prefix, to the numeric index it was first sent with.
   * The index is reused so the receiver can match later lines to the vector.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<>();
  /**
   * Set by restartMonitor. Once true, connect logs connection failures instead of closing the
   * monitor.
   */
  private boolean retryFlag;
  /**
   * Duration in ms of the last set of four queries. runOnce subtracts it from the interval to
   * decide how long to sleep.
   */
  long lastQueryTime = 0;
  /**
   * Query type codes passed to executeOrdersQuery. They select both the SQL (via getQuery) and
   * which model field a row's count is written to.
   */
  private static byte ESK_260_JOB_PROCESSED_ORDER = 1;
  private static byte ESK_260_JOB_SCHEDULED_ORDER = 2;
  private static byte ESK_260_JOB_SUBMITTED_ORDER = 3;
  private static byte ESK_260_JOB_CREATED_ORDER = 4;
  /**
   * Key 1 holds the window start and key 2 the window end. They are bound to the first and second
   * statement parameters of every query.
   */
  private HashMap<Integer, Timestamp> timeRangeMap = new HashMap<>();
  /**
   * Next unused vector index. It starts at 0 and is incremented only when printData meets a new
   * vector name.
   */
  private int vecSeqIDs;
  /**
   * Null when built with the no-argument constructor, which turns off the SAMPLE_BEGIN/SAMPLE_END
   * framing in printData.
   */
  private MonParameters monParam = null;

  /**
   * Server-hosted mode: the server's parameters configure logging, and startMonitor later takes
   * the output stream and arguments from the server.
   */
  public cm_oracledb_atg_batch_stats(Server server) {
    this.server = server;
    debugLogfileName = "cm_oracledb_atg_batch_stats_debug";
    errorLogfileName = "cm_oracledb_atg_batch_stats_error";
    className = "cm_oracledb_atg_batch_stats";
    configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /**
   * Executor-hosted mode: server stays unset, so startMonitor reads arguments from the executor
   * and runOnce skips the heartbeat check.
   */
  public cm_oracledb_atg_batch_stats(MonitorExecutor executor) {
    this.executor = executor;
    debugLogfileName = "cm_oracledb_atg_batch_stats_debug";
    errorLogfileName = "cm_oracledb_atg_batch_stats_error";
    className = "cm_oracledb_atg_batch_stats";
    configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /**
   * Stand-alone mode used by main. No parameters are passed to logging setup and monParam stays
   * null.
   */
  public cm_oracledb_atg_batch_stats() {
    debugLogfileName = "cm_oracledb_atg_batch_stats_debug";
    errorLogfileName = "cm_oracledb_atg_batch_stats_error";
    className = "cm_oracledb_atg_batch_stats";
    configureLogsAndParam(null);
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  // Override Usage
  public void usage(String err) {
    logEvent("Critical", err);
    logEvent("Critical", "Usage - java " + className + " -h/--host <Host>, -p/--port <port number>, -U/--user <User Name>, -P/--pwd <Password>, -n/--dbName <DB Name>, "
            + "-i/--interval <Interval in milli-seconds>, -r/--isEncryptPwd <Retry flag>, -D/--isDebug <To enable debug log>, -X/--vecPrefix <vector prefix>, -t/--dbType <Database type>");
    // usage always closes the monitor after logging, so callers return straight after calling it.
    closeMonitor();
  }

  // OverRide ParseOption
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    try {
      boolean hostParam = false;
      boolean portParam = false;
      boolean userParam = false;
      boolean pwdParam = false;
      boolean DBNAME = false;
      boolean intParam = false;
      boolean retryParam = false;
      boolean vectorPrefixParam = false;
      boolean dbType = false;
      String optArgVal;
      int c;
      LongOpt[] longopts = new LongOpt[11];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[10] = new LongOpt("dbType", LongOpt.REQUIRED_ARGUMENT, null, 't');

      // A colon after a letter means the option takes a value. Only D and e take none: D turns on
      // debug logging and e marks the password as encrypted.
      Getopt g = new Getopt(className, args, "h:p:U:P:n:i:r:X:t:De", longopts);
      g.setOpterr(false); // We'll do our own error handling

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            // The flag passed in records whether this option was already seen, so
            // getAndCheckOptArg can react to a repeated option.
            configuration.setHost(getAndCheckOptArg(hostParam, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Oracle ATG DB Server = " + configuration.getHost());
            hostParam = true;
            break;

          case 'p':
            // A non-numeric port makes parseInt throw. The outer catch then logs it and
            // parseOption returns false.
            configuration.setPort(Integer.parseInt(getAndCheckOptArg(portParam, c, g)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Oracle ATG DB Server = " + configuration.getPort());
            portParam = true;
            break;

          case 'U':
            configuration.setUser(getAndCheckOptArg(userParam, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Oracle ATG DB Server = " + configuration.getUser());
            userParam = true;
            break;

          case 'P':
            configuration.setPassword(getAndCheckOptArg(pwdParam, c, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Password for Oracle ATG DB Server = ******");
            pwdParam = true;
            break;

          case 'n':
            configuration.setDbName(getAndCheckOptArg(DBNAME, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Databse Name as = " + configuration.getDbName());
            DBNAME = true;
            break;

          case 'i':
            optArgVal = getAndCheckOptArg(intParam, c, g);
            intParam = true;
            // ValidateInterval may change the given value; the log line below shows both the given
            // and the validated interval.
            interval = cmonUtils.ValidateInterval(optArgVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + optArgVal + ", After validation Interval = " + interval);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vectorPrefixParam, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // The NOPREFIX value, in any letter case, means no vector prefix, so the prefix is
            // stored as an empty string.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            vectorPrefixParam = true;
            break;

          case 'r':
            optArgVal = getAndCheckOptArg(retryParam, c, g);
            retryParam = true;
            try {
              // If the value is not a number, the exception is caught here and maxRetryConnection
              // keeps its previous value.
              maxRetryConnection = Integer.parseInt(optArgVal);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + optArgVal);
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + optArgVal + ", Setting default value 60");
            }
            break;

          case 'e':
            // With -e, the encrypted flag is stored in the configuration for whatever later reads
            // it.
            configuration.setPasswordEncrypted(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password is encrypted.");
            int encryptPwd = 1;
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 't':
            // The DB type chooses which query set ATGDBQuery loads in runOnce.
            configuration.setDbType(getAndCheckOptArg(dbType, c, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of DBType is = " + configuration.getDbType());
            break;

          // Because automatic error printing is off, unknown options arrive as '?' and are only
          // logged, so parsing continues.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) g.getOptopt()));
            break;
        }
      }

      // Host, port, user, password and DB name are required. Interval, prefix, retry count, debug,
      // encryption flag and DB type are optional.
      if (!hostParam || !portParam || !userParam || !pwdParam || !DBNAME) {
        usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -U/--user <User Name> -P/--pwd <Password> -n/--dbName <DB Name>");
        return false;
      }

      return true;

    } catch (Exception ex) {
      // Any exception while parsing, such as a bad port number, makes parseOption return false, so
      // runOnce is not started.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing arguments = ", ex);
      return false;
    }
  }

  // Connect with DB
  private Connection connect() {
    cmonLog.debugLogAlways(className, "connect", "", "", "method called with configuration: " + configuration);

    try {
      // Closes any earlier connection first, so a reconnect from restartMonitor does not leave the
      // old one open.
      closeConnection();
      conn = connectionFactory.getConnection();
    } catch (SQLException ex) {
      // During a retry the failure is only logged and conn is returned as it stands. On the first
      // attempt a failure is critical and closes the monitor.
      if (retryFlag) {
        cmonLog.debugLogAlways(className, "connect", "", "", "Error is coming to make connection Error Code is: " + ex.getErrorCode() + " and SQL state is :" + ex.getSQLState());
        cmonLog.errorLog(className, "connect", "", "", "Error is coming to make connection Error Code is: " + ex.getErrorCode() + " and SQL state is :" + ex.getSQLState());
      } else {
        logEvent("Critical", "Exception in establishing connection with server.");
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server = ", ex);
        closeMonitor();
      }
    } catch (Exception ex1) {
      if (retryFlag) {
        cmonLog.errorLog(className, "connect", "", "", "unable to create connection, trying from restartMonitor.");
      } else {
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server ", ex1);
        closeMonitor();
      }
    }
    // Returns the field rather than a local, so the caller gets whatever conn holds after the
    // attempt.
    return conn;
  }

  // Close the connection
  private void closeConnection() {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called.");
    // Nothing to close before the first connect.
    if (conn == null) {
      return;
    }
    try {
      conn.close();
    } catch (SQLException ex) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ex);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ex);
    }
  }
  
  /**
   * Reset Model Object
   */
  private void initModel(){
    // Calls clear on each model but keeps the map entries, so known clients stay listed between
    // samples.
    for (Map.Entry<String, OracleATGDBBatchOrderModel> entry : oracleDBClientOrederMap.entrySet()) {
      entry.getValue().clear();
    }
  }

  // runOnce
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try {
      // Built before connecting because the driver class and URL come from the loaded query
      // configuration.
      atgdbQuery = new ATGDBQuery(configuration.getDbType(), cmonLog,cmonConfig);
      if (!atgdbQuery.loadbQueryFromConfig()) {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
        cmonLog.debugLog(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
        logEvent("Critical", "Unable to read query configuration file successfully. so closing monitor.");
        closeMonitor();
        return;
      }

      // The driver and URL must be in the configuration before connect, since connectionFactory
      // builds the connection from it.
      configuration.setDriver(atgdbQuery.getDriver());
      configuration.setUrl(atgdbQuery.getURL());

      // A null connection after connect is reported through usage, which closes the monitor.
      if (connect() == null) {
        usage("Connection is not establised for Oracle Server (" + configuration + ")");
        return;
      }

      while (true) {
        // Checked at the top of each cycle, so the monitor stops before querying once the test run
        // is over.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          return;
        }

        // On success the retry counter is reset, so maxRetryConnection limits consecutive failed
        // samples, not their total.
        if (execteQueryAndCalcValues()) {
          currRetry = 0;
          printData();
        } else {
          // With maxRetryConnection 3, failures raise currRetry to 1, 2 and 3, and the fourth
          // straight failure finds it equal to 3 and stops the loop.
          if (currRetry == maxRetryConnection) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            break;
          }
          currRetry++;
          logEvent("Critical", "Oracle Server (" + configuration + ") Stats are not able to captured. Current Retry Count = " + currRetry);
        }

        // Check heartbeat from server if server object exists
        if (!isFromMain && server != null && server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor = " + className);
          closeMonitor();
          break;
        }
        
        // reset model object
        initModel();

        // If last query time is more than 0 then it means we collect sample
        if (lastQueryTime > 0) {
          // Sleeps only for the rest of the interval. With interval 60000 and lastQueryTime 4500,
          // it sleeps 55500 ms. If the queries took the whole interval or more, the next sample
          // starts at once.
          if (lastQueryTime < interval) {
            long sleepTime = interval - lastQueryTime;
            cmonLog.debugLog(className, "runOnce", "", "", "Last Query taken time(" + lastQueryTime + " ms). so monitor will sleep for = " + sleepTime + " ms.");
            Thread.sleep(sleepTime);
          } else {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Last query taken time(" + lastQueryTime + " ms) is more than interval(" + interval + "). So monitor won't sleep, monitor is going to captured another sample");
          }

        } else {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
          // lastQueryTime is still 0 only when no query round has been timed yet, so the full
          // interval is used.
          Thread.sleep(interval);
        }
      }

    } catch (Exception ex) {
      // Any exception in the loop, including an interrupted sleep, ends this runOnce call and
      // hands over to restartMonitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      restartMonitor();
    }

  }

  // Retry when runOnce fails
  public void restartMonitor() {
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));
    try {
      // Waits one interval before retrying, so a failing database is not polled without a pause.
      Thread.sleep(interval); // wait one interval before retrying
    } catch (InterruptedException ex) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }
    if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
      closeMonitor();
      return;
    }

    // From here on, connect treats failures as recoverable and logs them instead of closing the
    // monitor.
    retryFlag = true;
    // The limit is checked before incrementing. With maxRetryConnection 2, retries run at
    // currRetry 0 and 1 and the monitor closes once it reaches 2.
    if (currRetry >= maxRetryConnection) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
      closeMonitor();
      return;
    }
    currRetry++;
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Calling RunOnce method again.");
    // runOnce is called from inside this method, so each retry nests another
    // runOnce/restartMonitor pair on the call stack.
    runOnce();

  }

  /**
   * Print data to return to java
   */
  private void printData(){
    cmonLog.debugLog(className, "printData", "", "", "Method Started");
    final ArrayList<String> result = new ArrayList<>();
    try {
      
      // loop to prepare result
      if (oracleDBClientOrederMap != null) {
        // Each model gives one output line, including the "OverAll" entry and clients whose counts
        // were cleared this cycle.
        for (Map.Entry<String, OracleATGDBBatchOrderModel> entry : oracleDBClientOrederMap.entrySet()) {
          OracleATGDBBatchOrderModel order = entry.getValue();
          String vectorName = order.getVectorName();

          // append vector name and then store it in hashmap
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
            // The prefix is applied only when it is set, non-empty and not NOPREFIX. The result is
            // prefix, separator, then name.
            vectorName = vectorPrefix + strVectorSeparator + vectorName;
          }
          
          // Assign new index to vector and update to map
          if (!vecSeqIDMap.containsKey(vectorName)) {
            // The first time a name is seen it gets the next index and its line carries the name,
            // for example "2:Others|…". Later lines for it are sent as "2|…".
            vecSeqIDMap.put(vectorName, vecSeqIDs++);
            cmonLog.debugLog(className, "printData", "", "", "result, Index = " + vecSeqIDMap.get(vectorName) + ", vector Name = " + vectorName + ", data = " + order.printResult());
            result.add(vecSeqIDMap.get(vectorName) + ":" + vectorName + "|" + order.printResult());
          } else {
            // vector already initiated
            cmonLog.debugLog(className, "printData", "", "", "result, Index = " + vecSeqIDMap.get(vectorName) + ", data = " + order.printResult());
            result.add(vecSeqIDMap.get(vectorName) + "|" + order.printResult());
          }
        }
      }
      
      // Print sample begin when numSamples > 1
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }
      
      // send data to java
      if (result.size() > 0) {
        // Lines are sent in the map's iteration order. Each line is self-identifying through its
        // index, so the order does not matter.
        for (String results : result) {
          cmonLog.debugLog(className, "printData", "", "", "Result = " + results);
          sendData(results);
        }
      } else {
        cmonLog.debugLog(className, "printData", "", "", "Sample is not captured");
      }

      // Print SAMPLE_END when numSamples > 1
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception ex) {
      // A failure while sending is treated as the receiver closing the connection, so the monitor
      // shuts down instead of retrying.
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  private boolean generateQueryParameter() {
    cmonLog.debugLog(className, "generateQueryParameter", "", "", "method called.");
    try {
      long currentTime = System.currentTimeMillis();
      String esk_260_queryFrom = "";
      String esk_260_queryTo = "";
      // The window covers the last interval up to now. With interval 60000, the start is the
      // current time minus one minute.
      String beginTimeStr = dateFormatter.format(new Date(currentTime - interval));
      String endTimeStr = dateFormatter.format(new Date(currentTime));
      cmonLog.debugLog(className, "generateQueryParameter", "", "", "Query start date time: - " + beginTimeStr + " ,Query end Date time: - " + endTimeStr);

      // Converting the formatted strings back to Timestamps makes the bound values match what is
      // logged above.
      Timestamp beginTime = new Timestamp(dateFormatter.parse(beginTimeStr).getTime());
      Timestamp endTime = new Timestamp(dateFormatter.parse(endTimeStr).getTime());

      // HashMap to prepare time range
      timeRangeMap.put(1, beginTime);
      timeRangeMap.put(2, endTime);

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "generateQueryParameter", "", "", "Exception is parsing the date time", ex);
      return false;
    }
    return true;
  }
  
  /**
   * Parse Vector name from ClientID which is recovered from Result Set.
   * 
   * The first character is upper-cased, followed by the text between "vaps" and the first ".",
   * then "_" and the part after the last ":". If either part is missing, the client ID is returned as is.
   * @param clientID
   * @return 
   */
  private String parseVectorName(String clientID){
    try{
    cmonLog.debugLog(className, "parseVectorName", "", "", "Method called, Client ID = "+ clientID);
    int vapsIndex;
    int dotPlacedAfterVaps;
    // 1st part of vector name i.e. first charactor in upper case
    String part1 = "";
    char part1ch = clientID.charAt(0);
    part1ch = Character.toUpperCase(part1ch);
    
    // assign part1 after upper charator
    part1 = part1ch+"";
    
    // 2nd part of vector
    String part2 = "";
    
    // 3rd part of vector
    String part3 = "";
    
    String vector = "";
    
    // For example "store1vaps07.host:9001" gives 'S', then "07" (after "vaps" up to the first
    // '.'), then "9001" (after the last ':'), producing "S07_9001".
    vapsIndex = clientID.indexOf("vaps");
    // This is the first '.' in the whole string, not the first one after "vaps". If it comes
    // before "vaps", substring throws and the catch returns the client ID unchanged.
    dotPlacedAfterVaps = clientID.indexOf(".");
    
    if(vapsIndex > -1 && dotPlacedAfterVaps > -1){
      part2 = clientID.substring(vapsIndex+4, dotPlacedAfterVaps);
    }
    
    // The variable is reused here to hold the position of the last ':'.
    vapsIndex = clientID.lastIndexOf(":");
    if(vapsIndex > -1){
      part3 = clientID.substring(vapsIndex+1);
    }
    
    // Both the middle and the last part must be non-empty; otherwise the raw client ID is used as
    // the vector name.
    if(!part2.equals("") && !part3.equals("")){
      vector = part1+ part2+"_"+part3;
    }else{
      cmonLog.debugLogAlways(className, "parseVectorName", "", "", "Client ID is not parsed :"+ clientID);
      vector = clientID;
    }
    
    return vector;
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "parseVectorName", "", "", "Caught exception in parsing vector name", ex);
      return clientID;
    }
  }

  /**
   * Method executes query and parsed each result   
   */
  public boolean executeOrdersQuery(byte queryType) {
    cmonLog.debugLog(className, "executeOrdersQuery", "", "", "method called. Query Type = " + queryType + ", Time Range = " + timeRangeMap);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    OracleATGDBBatchOrderModel model = null;
    try {
      long queryStartTime = System.currentTimeMillis();
      String query = getQuery(queryType);
      cmonLog.debugLog(className, "executeOrdersQuery", "", "", "Query to be execute : " + query);

      // Each query must have exactly two timestamp parameters and return the client ID in column 1
      // and the count in column 2.
      stmt = conn.prepareStatement(query);
      stmt.setTimestamp(1, timeRangeMap.get(1));
      stmt.setTimestamp(2, timeRangeMap.get(2));
      rs = stmt.executeQuery();
      // Covers only preparing and executing, not reading the rows, and is logged in seconds.
      double queryTime = ((System.currentTimeMillis() - queryStartTime) / 1000.0);
      cmonLog.debugLog(className, "executeOrdersQuery", "", "", "Time taken by Query Processed Order Query is: " + queryTime + " secs.");
      
      // loop on result set
      while (rs.next()) {
        String clientID = rs.getString(1); // 1st column will be client ID
        int count = rs.getInt(2); // 2nd column will count
        cmonLog.debugLog(className, "executeOrdersQuery", "", "", "Result Set, Client ID "+ clientID+", Orders = "+ count);
        
        // if client id is null then re-assign 
        if(clientID == null){
          // Rows with a null client ID are grouped under "Others", which also skips vector name
          // parsing below.
          clientID = "Others";
        }
        
        // get hold or initiate if not found
        model = null;
        
        // Models are created the first time a client appears in any of the four queries, then
        // reused by the later queries in the same cycle.
        if(!oracleDBClientOrederMap.containsKey(clientID)){
          // Get vector name for clientID, should be parsed respectivaile
          model = new OracleATGDBBatchOrderModel();
          model.setClientID(clientID);
          
          // parse and set vector name only when client id is other than others
          if(!clientID.equals("Others")) 
            model.setVectorName(parseVectorName(clientID));
          else
            model.setVectorName(clientID); // set name others in vector name
          
          oracleDBClientOrederMap.put(clientID, model);
        }else{
          // Get model
          model = oracleDBClientOrederMap.get(clientID);
        }
         
        if(queryType == ESK_260_JOB_PROCESSED_ORDER){
          model.setProcessedOrder(count);
        }else if(queryType == ESK_260_JOB_CREATED_ORDER){
          model.setCreatedOder(count);
        }else if(queryType == ESK_260_JOB_SUBMITTED_ORDER){
          model.setSubmittedOrder(count);
        }else if (queryType == ESK_260_JOB_SCHEDULED_ORDER){
          // execteQueryAndCalcValues runs the processed query before this one, so the processed
          // count is already on the model. Scheduled 12 and processed 9 give backlog 3; processed
          // 15 gives 0, never a negative value.
          model.setScheduledOrder(count);
          
          // Now we can calculate backlog order
          if(model.getScheduledOrder() > model.getProcessedOrder())
            model.setBackLogOrder(model.getScheduledOrder() - model.getProcessedOrder());
          else
            model.setBackLogOrder(0);
        }
      }
    } catch (SQLException ex) {
      // Only SQL errors are handled here. Other exceptions reach execteQueryAndCalcValues, which
      // closes the connection.
      cmonLog.errorLog(className, "executeOrdersQuery", "", "", "Caught Exception for query: -- Error code is : " + ex.getErrorCode());
      cmonLog.stackTraceLog(className, "executeOrdersQuery", "", "", "Caught Exception : ", ex);
      return false;
    } finally {
      try {
        // Cleanup failure also makes the method return false, which counts as a failed sample.
        stmt.close();
        rs.close();
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "executeOrdersQuery", "", "", "Caught Exception in closing Prepared stmt or ResultSet. ", ex);
        return false;
      }
    }
    return true;
  }

  private String getQuery(final byte queryType) {
    String query = "";
    // Maps each type code to a query ID in ATGDBQuery. An unknown type returns an empty query
    // string.
    if (queryType == ESK_260_JOB_PROCESSED_ORDER) {
      query = atgdbQuery.getQuery((byte) 11);
    } else if (queryType == ESK_260_JOB_SCHEDULED_ORDER) {
      query = atgdbQuery.getQuery((byte) 12);
    } else if (queryType == ESK_260_JOB_CREATED_ORDER) {
      query = atgdbQuery.getQuery((byte) 14);
    } else if (queryType == ESK_260_JOB_SUBMITTED_ORDER) {
      query = atgdbQuery.getQuery((byte) 13);
    }
    return query;
  }

  // Main : for stand alone mode
  public static void main(String[] args) {
    cm_oracledb_atg_batch_stats cm_ora_db = new cm_oracledb_atg_batch_stats();
    cm_ora_db.isFromMain = true; // running stand-alone, so no server heartbeat is read
    cm_ora_db.outToClient = new DataOutputStream(System.out); // output goes to stdout in stand-alone mode
    if (cm_ora_db.parseOption(args)) {
      cm_ora_db.runOnce(); // in case running on main mode called runOnce directly
    }
  }

  // startMonitor
  public void startMonitor() {
    try {
      String clientString = null;
      // With a server, output goes to the server's stream. Otherwise the arguments come from the
      // executor and outToClient is not set here.
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        clientString = server.monParameters.cmdArgs;
      }else{
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs); 
        clientString = executor.getMonParameters().cmdArgs;
      }
     
      // The single argument string is split into an array, so the same parseOption works for main
      // and hosted modes.
      String mArgs[] = cmonUtils.convertStringTOStringArray(clientString);
      if (parseOption(mArgs)) {
        runOnce();
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }
  
  /**
   * Here we are calculating over all stats
   */
  private void calculateOverAllStats(){
    cmonLog.debugLog(className, "calculateOverAllStats", "", "", "method called");
    try{
    int totalProcessed = 0;
    int totalCreated = 0;
    int totalScheduled = 0;
    int totalBackLog = 0;
    int totalSubmitted = 0;
    
    cmonLog.debugLog(className, "calculateOverAllStats", "", "", "Calculating over all stats from - "+ oracleDBClientOrederMap);
    for (Map.Entry<String, OracleATGDBBatchOrderModel> entry : oracleDBClientOrederMap.entrySet()) {
      
        // Skips the previous cycle's aggregate so it is not added into the new totals.
        if(entry.getKey().equals("OverAll"))
          continue;
        
        OracleATGDBBatchOrderModel model = entry.getValue();
        
        totalProcessed += model.getProcessedOrder();
        totalCreated += model.getCreatedOder();
        totalScheduled += model.getScheduledOrder();
        totalBackLog += model.getBackLogOrder();
        totalSubmitted += model.getSubmittedOrder();
    }
    
    // Here we are creating OverAll Stats
    OracleATGDBBatchOrderModel modelOverAll = new OracleATGDBBatchOrderModel();
    modelOverAll.setProcessedOrder(totalProcessed);
    modelOverAll.setCreatedOder(totalCreated);
    modelOverAll.setScheduledOrder(totalScheduled);
    
    // Backlog is recomputed from the totals, not summed per client. Client A (scheduled 10,
    // processed 4) and B (scheduled 2, processed 5) give 12 − 9 = 3, while their per-client
    // backlogs add up to 6.
    if(modelOverAll.getScheduledOrder() > modelOverAll.getProcessedOrder())
      modelOverAll.setBackLogOrder(modelOverAll.getScheduledOrder() - modelOverAll.getProcessedOrder());
    else
      modelOverAll.setBackLogOrder(0);
    
    modelOverAll.setSubmittedOrder(totalSubmitted);
    modelOverAll.setVectorName("OverAll");
    modelOverAll.setClientID("");
    cmonLog.debugLog(className, "calculateOverAllStats", "", "", "Over All model - "+ modelOverAll);
    // Replaces the previous "OverAll" entry, so its vector index in vecSeqIDMap stays the same
    // across samples.
    oracleDBClientOrederMap.put("OverAll", modelOverAll);
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "calculateOverAllStats", "", "", "Caught exception in calculating overall", ex);
    }
  }

  private boolean execteQueryAndCalcValues() {
    cmonLog.debugLog(className, "execteQueryAndCalcValues", "", "", "method called.");
    try {
      // If the window cannot be built, no queries run and the cycle counts as a failure.
      if (!generateQueryParameter()) {
        return false;
      }
      
      long queryStartTime = System.currentTimeMillis();
      int createdOrder = 0;
      // The order matters: processed runs before scheduled for the backlog calculation, and &&
      // skips the remaining queries after the first one fails.
      if (executeOrdersQuery(ESK_260_JOB_CREATED_ORDER)
              && executeOrdersQuery(ESK_260_JOB_PROCESSED_ORDER)
              && executeOrdersQuery(ESK_260_JOB_SCHEDULED_ORDER)
              && executeOrdersQuery(ESK_260_JOB_SUBMITTED_ORDER)) {
        // Calculate last query time
        lastQueryTime = System.currentTimeMillis() - queryStartTime;
        
        //calculate overall stats
        calculateOverAllStats();
        
        return true;
      } else {
        // Calculate last query time
        lastQueryTime = System.currentTimeMillis() - queryStartTime;
        
        //calculate overall stats
        calculateOverAllStats();
        return false;
      }

    } catch (Exception ex) {
      // Unexpected errors close the connection and return false, so runOnce counts a retry. Later
      // queries then fail until restartMonitor reconnects.
      cmonLog.stackTraceLog(className, "execteQueryAndCalcValues", "", "", "Exception is coming in execute query as follows: - ", ex);
      closeConnection();
      return false;
    }
  }
}
