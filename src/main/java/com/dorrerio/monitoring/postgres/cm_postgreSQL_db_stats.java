/*
 * Polls one PostgreSQL server at a fixed interval for one of three statistics families, chosen by
 * -s: per-database activity from pg_stat_database and pg_stat_activity, per-schema block I/O from
 * pg_statio_all_tables, or background-writer counters from pg_stat_bgwriter. startMonitor or main
 * first parses the options with parseOption, then runOnce opens a JDBC connection and loops:
 * populateData rebuilds statsMap from query rows through setDataIntoModel and the set* row
 * mappers, printData sends each unfiltered model to the client, and the thread sleeps. The
 * connection, statsMap and the vector index map are instance state shared by these calls, so one
 * instance serves one monitor run. The loop ends through closeMonitor, which stops the owning
 * server or executor thread, or exits the process when started from main.
 */
package com.dorrerio.monitoring.postgres;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * PostgreSQL Monitor for collecting, database stats, Activity stats, IO Activity stats
 * and BackGround writer stats.
 * It use the Query on stat tables --
 * pg_stat_database, pg_stat_activity, pg_statio_all_tables, pg_stat_bgwriter
 */
public class cm_postgreSQL_db_stats extends cm_generic_monitor implements Monitor {

  /**
   * Shared JDBC connection; connect sets it, runOnce nulls it after a failed sample so that
   * populateData reconnects on the next pass.
   */
  Connection conn = null;
  /**
   * dbName defaults to "postgres" when -n is absent; it is used both in the JDBC URL and as the
   * first part of every I/O activity vector name.
   */
  String hostName, port, dbName = "postgres", userName, password, statsType;
  /**
   * Set by the -e option; when true, connect decrypts the password before passing it to the
   * driver.
   */
  private boolean isPasswordEncrypted = false;
  /**
   * Stays null for the no-argument constructor, so the polling loop in runOnce then runs only
   * because isFromMain is true.
   */
  private MonParameters monParam = null;
  /**
   * Rebuilt from scratch by populateData on every sample and cleared at the end of each loop pass;
   * keys are vector names, except the fixed key "BGWriter".
   */
  HashMap<String, Model> statsMap;
  
  //Filter List - Positive and Negative
  private ArrayList<String> positiveFiltersList = null;
  /**
   * When this list is non-empty it takes precedence and the positive list is not consulted at all.
   */
  private ArrayList<String> negativeFiltersList = null;

  /**
   * Optional -X value; when set, it and strVectorSeparator are put in front of every database and
   * I/O activity vector name.
   */
  private String vecPrefix;
  /**
   * Unlike statsMap this map lives for the whole run, so a vector keeps the index it was first
   * given across samples.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>(); //this map will hold the the vectors going to server and its index
  /**
   * Next index to hand out; starts at 0 as an int field and only ever increases, so indexes of
   * deleted vectors are not reused.
   */
  private int vecSeqId;

  /*
   * Queries to get stats from PostgreSQL Server
   * on the stat tables...
  */
  private static final String DBQUERY = "SELECT datname, numbackends, xact_commit, xact_rollback, blks_read, blks_hit, tup_returned, tup_fetched, tup_inserted, tup_updated, tup_deleted from pg_stat_database";
  /**
   * Counts sessions per database; its rows are merged into the models that DBQUERY already placed
   * in statsMap, which is why populateData runs DBQUERY first.
   */
  private static final String CONNQUERY = "SELECT datname, count(*) from pg_stat_activity group by datname";
  /**
   * pg_stat_bgwriter returns a single row, so this stats type yields one model per sample.
   */
  private static final String BGWRITERQUERY = "SELECT checkpoints_timed, checkpoints_req, buffers_checkpoint, buffers_clean, maxwritten_clean, buffers_backend, buffers_alloc from pg_stat_bgwriter";
  /**
   * Each sum is aliased to the same name as in IOMETRICES, because setPostgresIOActivity reads the
   * columns by those names; pg_statio_all_tables covers only the connected database.
   */
  private static final String IOACIVITYQUERY = "select schemaname, sum(heap_blks_read) AS heap_blks_read, sum(heap_blks_hit) AS heap_blks_hit, sum(idx_blks_read) AS idx_blks_read, sum(idx_blks_hit) AS idx_blks_hit, sum(toast_blks_read) AS toast_blks_read, sum(toast_blks_hit) AS toast_blks_hit, sum(tidx_blks_read) AS tidx_blks_read, sum(tidx_blks_hit) AS tidx_blks_hit from pg_statio_all_tables group by schemaname;";

  //To hold metrics of PostgreSQL Database stats
  public static final String DBMETRICES[] = {"datname", "numbackends", "xact_commit", "xact_rollback", "blks_read", "blks_hit", "tup_returned", "tup_fetched", "tup_inserted", "tup_updated", "tup_deleted"};
  //To hold metrics of PostgreSQL IO Activity Stats
  public static final String IOMETRICES[] = {"schemaname", "heap_blks_read", "heap_blks_hit", "idx_blks_read", "idx_blks_hit", "toast_blks_read", "toast_blks_hit", "tidx_blks_read", "tidx_blks_hit"};
  //To hold metrics of PostgreSQL BackGround Writer stats                                                                                                                                                 
  public static final String BGWRITERMETRICS[] = {"checkpoints_timed", "checkpoints_req", "buffers_checkpoint", "buffers_clean", "maxwritten_clean", "buffers_backend", "buffers_alloc"};

  /**
   * Server mode: arguments and the client output stream come from the Server object, and
   * closeMonitor asks that server to end the thread.
   */
  public cm_postgreSQL_db_stats(Server server) {
    // Save server data within object
    this.server = server;
    // These three names must be set before configureLogsAndParam, which receives the parameters
    // and sets up logging for this class.
    debugLogfileName = "cm_postgreSQL_db_stats_debug";
    errorLogfileName = "cm_postgreSQL_db_stats_error";
    className = "cm_postgreSQL_db_stats";
    configureLogsAndParam(server.monParameters);
    this.monParam = server.monParameters;
  }

  /**
   * Used by main; no server or executor is set, so closeMonitor falls through to System.exit.
   */
  public cm_postgreSQL_db_stats() {
    debugLogfileName = "cm_postgreSQL_db_stats_debug";
    errorLogfileName = "cm_postgreSQL_db_stats_error";
    className = "cm_postgreSQL_db_stats";
    configureLogsAndParam(null);
  }

  /**
   * Executor mode: arguments come from the executor's parameters, and runOnce polls isMonitorOver
   * instead of reading server heartbeats.
   */
  public cm_postgreSQL_db_stats(MonitorExecutor executor) {
    // Save executor data within object
    this.executor = executor;
    debugLogfileName = "cm_postgreSQL_db_stats_debug";
    errorLogfileName = "cm_postgreSQL_db_stats_error";
    className = "cm_postgreSQL_db_stats";
    configureLogsAndParam(executor.getMonParameters());
    this.monParam = executor.getMonParameters();
  }

  /**
   * Entry point for both server and executor mode; parsing must succeed before runOnce opens the
   * connection and starts polling.
   */
  public void startMonitor() {

    try {
      // Clearing isFromMain makes the runOnce loop depend on monParam's interrupted flag instead
      // of running unconditionally.
      isFromMain = false;
      String prgArgs = null;
      //If monitors is started by server (NS) then it will send args and output stream
      if (server != null) {
        // The password in the argument string is masked before logging, since cmdArgs may carry -P
        // in plain text.
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called args = prgArgs (sent from Server.java)  =" + maskPwdInArgs(server.monParameters.cmdArgs));
        outToClient = server.outTOClient;
        prgArgs = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + maskPwdInArgs(executor.getMonParameters().cmdArgs));
        prgArgs = executor.getMonParameters().cmdArgs;
      }

      // The argument string is split into an array so that Getopt in parseOption can read it like
      // a command line.
      if (parseOption(cmonUtils.convertStringTOStringArray(prgArgs)))
        runOnce();
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
    }
  }


  // Replaces the value given to -P/--pwd with asterisks for logging.
  private static String maskPwdInArgs(String args) {
    // A null argument string is passed through unchanged, so callers may log it without a check.
    if (args == null)
      return null;
    // The lookbehind matches the flag only at the start or after whitespace; the value follows an
    // '=', spaces or nothing. For example "-h db1 -P secret" becomes "-h db1 -P ******",
    // "--pwd=abc" becomes "--pwd=******", and "-Pabc" becomes "-P******".
    return args.replaceAll("(?<!\\S)(-P|--pwd)(=|\\s+)?\\S+", "$1$2******");
  }

  /**
   * Opens a connection from the parsed host, port and database name, stores it in conn and returns
   * it; on any failure it logs and returns whatever conn already held, which is null when called
   * after runOnce or populateData cleared it.
   */
  private Connection connect() {
    cmonLog.debugLogAlways(className, "connect", "", "", "method called with hostname = " + hostName + " Port = " + port + " Database name = " + dbName);
    String url = "jdbc:postgresql://" + hostName + ":" + port + "/" + dbName;
    cmonLog.debugLogAlways(className, "connect", "", "", "Connection url is : " + url + ", username : " + userName + " ,password : ******");

    try {
      String dbClassName = "org.postgresql.Driver";
      cmonLog.debugLogAlways(className, "connect", "", "", "Database Class : " + dbClassName);
      // The PostgreSQL driver class must be loadable; if it is not, the monitor is closed at once
      // instead of retried.
      Utils.loadDriver(dbClassName);
      // parseOption requires user and password together, so this check separates credential logins
      // from URL-only logins.
      if (userName != null && password != null) {
        if(isPasswordEncrypted)//if password is encrypted then decrypt the password and then establishing the connection
          conn = DriverManager.getConnection(url, userName, cmonUtils.decryptText(password));
        else
          conn = DriverManager.getConnection(url, userName, password);
      } else
        conn = DriverManager.getConnection(url);

      cmonLog.debugLogAlways(className, "connect", "", "", "connection to postgres database established succesfully.");
    } catch (ClassNotFoundException ee) {
      // A missing driver class cannot be cured by retrying, so this is the only failure here that
      // calls closeMonitor.
      cmonLog.stackTraceLog(className, "connect", "", "", "Unable to load the driver clas", ee);
      closeMonitor();
    } catch (SQLException se) {
      cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection", se);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection", ex);
    }
    // Returns the field and not a local, so runOnce and populateData can test the result against
    // null to detect failure.
    return conn;
  }

  /**
   * Logs the message and the option summary as critical events, then closes the monitor, which in
   * main mode exits the process.
   */
  public void usage(String msgToPrint) {
    logEvent("Critical", msgToPrint);
    logEvent("Critical", "Usage - java " + className + " -h/--host <host>, -p/--port <Port>, -s/--statsName <statsType : database, ioActivity, bgwriter>, -U/--user <User Name> -P/--pwd <Password> -i/--interval <Interval in seconds> -r/--maxRetryCount <retry count>, -D/--isDebug <to enable debug log>, -n/--dbName <Database name>, -X/--vecPrefix <Vector prefix>, -S/--posFilter <Positive filter>, -N/--negFilter <Negative filter>");
    closeMonitor();
  }

  /**
   * Connects once, then repeats collect, send, heartbeat check and sleep until the test ends, the
   * retry limit is passed, the heartbeat is lost, or the monitor is interrupted.
   */
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {
      // A failed first connection is treated as a configuration error and ends the monitor through
      // usage, with no retries.
      if (connect() == null) {
        usage("Connection is not establised for PostgreSQL Server (" + hostName + ":" + port + ")");
        return;
      }

      // Server and executor runs poll until their parameters are marked interrupted; a run from
      // main loops until closeMonitor exits the process.
      while ((monParam != null && monParam.isInterrupted() == false) || (isFromMain == true)) {
        // A result of 1 means the test run this monitor belongs to has finished, so collection
        // stops before another query is sent.
        int isTestOver = cmonUtils.isTestOver(strTestRun, partitionID);
        if (isTestOver == 1) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          break;
        }

        // A sample is sent only when every query for the stats type succeeded, so a partly filled
        // statsMap is never printed.
        if (getAndSetData() == true) {

          // Any successful sample resets the count, so only consecutive failures count toward the
          // limit.
          currRetry = 0;
          printData();
        } else {
          // Closing and nulling the connection after a failure forces populateData to open a new
          // one on the next pass.
          if (conn != null) {
            cmonLog.debugLog(className, "runOnce", "", "", "Connection is not null, hence going to close connection.");
            try {
              conn.close();
              // conn is nulled on both the normal and the exception path, so a broken connection
              // is never reused.
              conn = null;
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "", "", "", "Exception occured while closing connection", e);
              conn = null;
            }
          }

          // The check runs before the increment, so with maxRetryConnection 3 the counter goes 1,
          // 2 and 3 on the first three failures, and the fourth consecutive failure closes the
          // monitor.
          if (currRetry == maxRetryConnection) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            break;
          }
          ++currRetry;
          logEvent("Critical", "Oracle Server (" + hostName + ":" + port + ") Stats are not able to captured. Current Retry Count = " + currRetry);
        }
        //check for heart beat from NS. If no heart beat then exit.
        if (server != null) {
          // In server mode, a closed connection to the server ends the monitor; this check runs
          // after every sample, successful or not.
          if (server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }
        } else if (executor != null) {
          // In executor mode the executor decides when the run is over.
          if (executor.isMonitorOver()) {  
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            break;
          }  
        }         

        // statsMap is also replaced in populateData; clearing it here releases the sample before
        // the sleep.
        if (statsMap != null) {
          statsMap.clear();
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // Thread.sleep takes milliseconds, so interval is expected to hold the value in
        // milliseconds after ValidateInterval.
        Thread.sleep(interval);
      }
    }

    catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", e);
    }

  }

  // closes ResultSet object after fetching records
  private void closeResultSet(ResultSet results) {
    // Null results are skipped because setDataIntoModel calls this from finally even when the
    // query never ran.
    cmonLog.debugLog(className, "closeResultSet", "", "", "method called");
    if (results == null)
      return;

    try {
      results.close();
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", e);
    }
  }

  // closes Statement object after fetching records
  private void closeStatement(PreparedStatement statement) {
    // Null statements are skipped for the same reason; close failures are only logged so that
    // cleanup never throws.
    cmonLog.debugLog(className, "closeStatement", "", "", "method called");
    if (statement == null)
      return;

    try {
      statement.close();
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the Statement", e);
    }
  }

  // closes Connection object
  private void closeConnection() {
    // The field is closed but not nulled here; closeMonitor is the only caller.
    cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    if (conn == null)
      return;

    try {
      conn.close();
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", e);
    }
  }

  /**
   * Closes the connection, then ends the monitor in the way that matches how it was started:
   * server thread, executor thread, or process exit when neither is set.
   */
  public void closeMonitor() {
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
    closeConnection();

    if (server != null) {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      server.endMonitorThread(strTestRun);
    } else if (executor != null) {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    } else {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      // Only reached when started from main, because neither a server nor an executor was given.
      System.exit(0);
    }
  }

  /**
   * Builds a fresh statsMap for one sample by running the queries for statsType, reconnecting
   * first if a previous failure dropped the connection; returns false if a connection or any query
   * fails.
   */
  public boolean populateData() {
    cmonLog.debugLog(className, "populateData", "", "", "method called.");
    statsMap = new HashMap<String, Model>();
    try {

      // conn is null after runOnce closed it following a failed sample, so reconnection is
      // attempted here once per pass.
      if (conn == null) { //if connection is null then go to create the connection.
        cmonLog.errorLog(className, "populateData", "", "", "Connection is not exist. so creating the connection..");
        if (connect() == null)
          return false;
      }

      // Comparisons ignore case, so "database", "Database" and "DATABASE" all select the same
      // queries; a null statsType throws and ends in the catch block with false.
      if (statsType.equalsIgnoreCase("database")) {
        if (!setDataIntoModel(DBQUERY, statsType, "db")) {
          cmonLog.errorLog(className, "populateData", "", "", "Unable to Set Into Model.");
          return false;
        }

        // The connection-count query must run after DBQUERY, because its rows attach their counts
        // to the models DBQUERY stored under the same keys.
        return setDataIntoModel(CONNQUERY, statsType, "connection");
      } else if (statsType.equalsIgnoreCase("ioActivity")) {
        return setDataIntoModel(IOACIVITYQUERY, statsType, null);
      } else if (statsType.equalsIgnoreCase("bgWriter")) {
        // A stats type matching none of these branches falls through and returns true with an
        // empty statsMap.
        return setDataIntoModel(BGWRITERQUERY, statsType, null);
      }
    }

    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from PostgreSQL Server", ex);
      return false;
    }

    return true;
  }

  /**
   * Runs one query, times it, and passes each row to the mapper for statsType; type is only used
   * by the database mapper to tell DBQUERY rows from CONNQUERY rows.
   */
  private boolean setDataIntoModel(String query, String statsType, String type) {
    //code for calculat execution time
    long queryExecutionTime = 0;
    long startTime = 0;

    PreparedStatement statement = null;
    ResultSet results = null;
    String serverLabel = "PostgreSQL Server";

    try {
      cmonLog.debugLog(className, "setDataIntoModel", "", "", "Executing query [" + query + "]");
      // The queries take no parameters, so the statement runs as prepared without any binding.
      statement = conn.prepareStatement(query);
      // The timer starts after preparing, so the logged time covers only executeQuery.
      startTime = System.currentTimeMillis();
      results = statement.executeQuery();

      queryExecutionTime = System.currentTimeMillis() - startTime;
      cmonLog.debugLogAlways(className, "setDataIntoModel", "", "", "Time taken in executing query =[" + query + "], time is- [" + queryExecutionTime + "} ms");
      // Each row is dispatched on its own; for example two databases give two calls to
      // setPostgresActivity, each adding one model.
      while (results.next()) {

        if (statsType.equalsIgnoreCase("database")) {
          setPostgresActivity(results, type);
        } else if (statsType.equalsIgnoreCase("ioActivity")) {
          setPostgresIOActivity(results);
        } else if (statsType.equalsIgnoreCase("bgWriter")) {
          setPostgresBGWriterStats(results);
        }
      }
      // Returns true once all rows are read, including when the query returned no rows.
      return true;
    } catch (SQLException sqlE) {
      cmonLog.stackTraceLog(className, "setDataIntoModel", "", "", "Error while executing query [" + query + "] on [ " + serverLabel + "] Error Code --- " + sqlE.getErrorCode(), sqlE);
      return false;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setDataIntoModel", "", "", "Error while executing query [" + query + "] on [ " + serverLabel + "]", e);
      return false;
    } finally {
      // The result set is closed before its statement, and both are closed on success and on
      // failure.
      closeResultSet(results);
      closeStatement(statement);
    }
  }

  //Sends the metrics of each vector; a new vector is sent with its index and name, a known one with its index only
  private boolean printData() {
    cmonLog.debugLog(className, "printData", "", "", "method called");
    StringBuilder strResult = new StringBuilder();
    try {
      String vectName;
      // Collects the names sent in this sample, so they can be compared with every name ever
      // indexed in indexResultMap.
      HashMap vectorCheckMap = new HashMap();
      for (Map.Entry<String, Model> entry : statsMap.entrySet()) {
        
        vectName = entry.getKey();
        // The background-writer model is sent without an index or vector name, and the loop stops,
        // since that stats type has only this one entry.
        if (vectName.equalsIgnoreCase("BGWriter")) {
          strResult.append(entry.getValue().printResult()).append('\n');
          sendData(strResult.toString());
          break;
        }

        //check the negative and positive filter list.
        boolean isFound = isPostiveAndNegativeFilter(vectName);
        // Only vectors the filter does not reject are indexed and sent.
        if (isFound != true) {

          if (vectorCheckMap.get(vectName) == null) { //for removing duplicate key from map
            vectorCheckMap.put(vectName, "");
          }

          if (indexResultMap.get(vectName) == null) {
            // With vecSeqId starting at 0, the first sample with databases db1 and db2 sends
            // "0:db1|..." and "1:db2|..."; the next samples send "0|..." and "1|...".
            indexResultMap.put(vectName, vecSeqId++);
            cmonLog.debugLog(className, "printResult", "", "", "result, Index = " + indexResultMap.get(vectName) + " ,vector Name = " + vectName + " ,data = " + entry.getValue().printResult());
            // A first-time vector carries its index and name, so the receiver can link later
            // index-only lines to that name.
            strResult.append(indexResultMap.get(vectName)).append(":").append(vectName).append("|");
            strResult.append(entry.getValue().printResult()).append('\n');
            sendData(strResult.toString());
          } else {
            cmonLog.debugLog(className, "printResult", "", "", "result, Index = " + indexResultMap.get(vectName) + " ,vector Name = " + vectName + " ,data = " + entry.getValue().printResult());
            // Known vectors send only the index already given to them.
            strResult.append(indexResultMap.get(vectName)).append("|");
            strResult.append(entry.getValue().printResult()).append('\n');
            sendData(strResult.toString());
          }
          // Each vector is sent as its own message, so the builder is emptied before the next
          // entry.
          strResult.setLength(0); //clear stringbuilder
        }

      }

      //check for delete vector and send to AV, Inform the AV to remove vector with following index from the report
      String deleteVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, vectorCheckMap);
      // An empty result means no vector has gone away, so no extra message is sent.
      if (!deleteVector.equals("")) {
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deleteVector);
        sendData(deleteVector);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats on socket ", e);
      closeMonitor();
      return false;
    }

    return true;
  }

  //returns true if the vector is to be skipped
  private boolean isPostiveAndNegativeFilter(String vectName) {
    // A non-empty negative list rejects only names it contains; otherwise a non-empty positive
    // list rejects every name it lacks; with neither list, nothing is rejected. For example, with
    // negative "db1" the name "db2" passes, while with positive "db1" the name "db2" is skipped.
    boolean isFound = false;
    cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + vectName);

    if ((negativeFiltersList != null) && (negativeFiltersList.size() != 0)) {
      for (int i = 0; i < negativeFiltersList.size(); i++) {
        // Both sides are trimmed, so "-N db1, db2" also matches "db2" despite the space after the
        // comma; the match is case-sensitive.
        if (vectName.trim().equals(negativeFiltersList.get(i).toString().trim())) {
          cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + vectName);
          isFound = true;
          break;
        }
      }
      // Once a negative list exists, the result is final here and the positive list is not
      // checked.
      if (isFound == true) {
        return isFound;
      } else {
        return false;
      }
    } else if ((positiveFiltersList != null) && (positiveFiltersList.size() != 0)) {
      for (int i = 0; i < positiveFiltersList.size(); i++) {
        if (vectName.trim().equals(positiveFiltersList.get(i).toString().trim())) {
          cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectName);
          isFound = true;
          break;
        }
      }
      // Result is inverted: a name on the positive list is kept, so false is returned.
      if (isFound == true) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps one database or connection-count row into statsMap; type "db" creates a model from all
   * DBMETRICES columns, any other type sets the session count on the model stored for the same
   * database.
   */
  private boolean setPostgresActivity(ResultSet rs, String type) {
    cmonLog.debugLog(className, "setPostgresActivity", "", "", "method called");
    try {
      // Rows of no database (pg_stat_database's shared objects, background processes in
      // pg_stat_activity: PostgreSQL 12 on) have no datname and are left out.
      if (rs.getString("datname") == null)
        return true;
      // Each metric is read as a string and converted with Utils.getDoubleValueFromObject, so one
      // code path covers integer and bigint columns.
      PostgresDBStatsModel postgresStatModel = null;
      if (type.equals("db")) {
        postgresStatModel = new PostgresDBStatsModel();
        for (String metrics : DBMETRICES) {
          String value = rs.getString(metrics);

          // Dispatch is by column name, so the order of DBMETRICES does not matter as long as each
          // name is a column of DBQUERY.
          if (metrics.equals("datname"))
            postgresStatModel.setDatname(value);
          else if (metrics.equals("numbackends"))
            postgresStatModel.setNumbackends(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("xact_commit"))
            postgresStatModel.setXact_commit(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("xact_rollback"))
            postgresStatModel.setXact_rollback(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("blks_read"))
            postgresStatModel.setBlks_read(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("blks_hit"))
            postgresStatModel.setBlks_hit(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("tup_returned"))
            postgresStatModel.setTup_returned(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("tup_fetched"))
            postgresStatModel.setTup_fetched(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("tup_inserted"))
            postgresStatModel.setTup_inserted(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("tup_updated"))
            postgresStatModel.setTup_updated(Utils.getDoubleValueFromObject(value));
          else if (metrics.equals("tup_deleted"))
            postgresStatModel.setTup_deleted(Utils.getDoubleValueFromObject(value));
        }
        // For example with -X site1 and database "sales" the key is "site1", strVectorSeparator
        // and "sales" joined.
        String key = postgresStatModel.getDatname();
        if (vecPrefix != null)
          key = vecPrefix + strVectorSeparator + key;

        // The first model stored for a key is kept; a later row with the same key in this sample
        // is dropped.
        if (!statsMap.containsKey(key)) {
          statsMap.put(key, postgresStatModel);
        }

      } else {

        // The key is built the same way as in the "db" branch, so the count lands on the model
        // DBQUERY created for that database.
        String value = rs.getString("datname");
        String key = value;
        if (vecPrefix != null)
          key = vecPrefix + strVectorSeparator + key;

        if (statsMap.containsKey(key))
          postgresStatModel = (PostgresDBStatsModel) statsMap.get(key);
        else {
          postgresStatModel = new PostgresDBStatsModel();
          postgresStatModel.setDatname(value);
        }

        // The count column has no alias in CONNQUERY, so it is read under the name PostgreSQL
        // gives count(*), "count".
        postgresStatModel.setCount(Utils.getDoubleValueFromObject(rs.getString("count")));
      }

      cmonLog.debugLog(className, "setPostgresActivity", "", "", "Postgres DBStats Model :- " + postgresStatModel);

    }

    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setPostgresActivity", "", "", "Caught exception in populating activity stats", ex);
      return false;
    }
    return true;
  }

  /**
   * Maps one schema row of the I/O query into a model keyed by configured database name and schema
   * name, with the optional prefix in front.
   */
  private boolean setPostgresIOActivity(ResultSet rs) {
    cmonLog.debugLog(className, "setPostgresIOActivity", "", "", "method called");
    try {
      PostgresIOActivityStatsModel ioActivityModel = new PostgresIOActivityStatsModel();

      // Summed columns come back as numeric values; reading them as strings and converting keeps
      // them in the same double form as the other stats.
      for (String metrics : IOMETRICES) {
        String value = rs.getString(metrics);
        if (metrics.equals("schemaname"))
          ioActivityModel.setSchemaName(value);
        else if (metrics.equals("heap_blks_read"))
          ioActivityModel.setHeap_blks_read(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("heap_blks_hit"))
          ioActivityModel.setHeap_blks_hit(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("idx_blks_read"))
          ioActivityModel.setIdx_blks_read(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("idx_blks_hit"))
          ioActivityModel.setIdx_blks_hit(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("toast_blks_read"))
          ioActivityModel.setToast_blks_read(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("toast_blks_hit"))
          ioActivityModel.setToast_blks_hit(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("tidx_blks_read"))
          ioActivityModel.setTidx_blks_read(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("tidx_blks_hit"))
          ioActivityModel.setTidx_blks_hit(Utils.getDoubleValueFromObject(value));

      }
      // pg_statio_all_tables has no database column, so the name from -n, or the default
      // "postgres", is used to tell databases apart.
      ioActivityModel.setDbName(dbName);
      // For example database "postgres" and schema "public" give "postgres", strVectorSeparator
      // and "public" joined into one key.
      String key = ioActivityModel.getDbName() + strVectorSeparator + ioActivityModel.getSchemaName();
      if (vecPrefix != null)
        key = vecPrefix + strVectorSeparator + key;
      // Schema names are unique within one grouped result, so this check only guards against
      // repeated rows.
      if (!statsMap.containsKey(key)) {
        statsMap.put(key, ioActivityModel);
      }
      cmonLog.debugLog(className, "setPostgresIOActivity", "", "", "Postgres IO Activity Stats Model :- " + ioActivityModel);
    }

    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setPostgresIOActivity", "", "", "Caught exception in populating activity stats", ex);
      return false;
    }
    return true;
  }


  /**
   * Maps the single pg_stat_bgwriter row into one model stored under the fixed key "BGWriter",
   * which printData recognises and sends without an index.
   */
  private boolean setPostgresBGWriterStats(ResultSet rs) {
    cmonLog.debugLog(className, "setPostgresBGWriterStats", "", "", "method called");
    try {
      PostgresBGWriterStatsModel bgWriterModel = new PostgresBGWriterStatsModel();

      // Each listed name must match a column of BGWRITERQUERY; any unmatched name throws and makes
      // this method return false.
      for (String metrics : BGWRITERMETRICS) {
        String value = rs.getString(metrics);
        if (metrics.equals("checkpoints_timed"))
          bgWriterModel.setCheckpoints_timed(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("checkpoints_req"))
          bgWriterModel.setCheckpoints_req(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("buffers_checkpoint"))
          bgWriterModel.setBuffers_checkpoint(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("buffers_clean"))
          bgWriterModel.setBuffers_clean(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("maxwritten_clean"))
          bgWriterModel.setMaxwritten_clean(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("buffers_backend"))
          bgWriterModel.setBuffers_backend(Utils.getDoubleValueFromObject(value));
        else if (metrics.equals("buffers_alloc"))
          bgWriterModel.setBuffers_alloc(Utils.getDoubleValueFromObject(value));

      }
      // put is used without a containment check, so a second row would replace the first.
      statsMap.put("BGWriter", bgWriterModel);
      cmonLog.debugLog(className, "setPostgresBGWriterStats", "", "", "Postgres BG Writer Stats Model :- " + bgWriterModel);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "setPostgresBGWriterStats", "", "", "Caught exception in populating activity stats", ex);
      return false;
    }

    return true;
  }

  //Collects one sample of stats from the server
  private boolean getAndSetData() {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    try {

      if (populateData() == false)
        return false;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting  sample stats", e);
      return false;
    }
    return true;
  }

  /*
  * Used for Filling all the  monitor parameters from the arguments .
  * @ return - true or false
  */
  public boolean parseOption(String[] prgArgs) {

    // Reads the options with GNU Getopt into the connection, filter, interval and retry fields,
    // then checks the required combinations; returns false only if an exception escapes, since
    // failed checks go through usage.
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      // Each flag is passed to getAndCheckOptArg, which gets the option's value and is told
      // whether the option has already been seen.
      boolean hostSet = false, portSet = false, dbNameSet = false, posFilterSet = false, intervalSet = false, retrySet = false, userSet = false, pwdSet = false, negFilterSet = false, vecPrefixSet = false;
      int encryptFlag = 0;
      boolean statsSet = false;
      int optId = 0;
      // Array size must equal the number of long options added below, 13; adding an option without
      // growing it throws ArrayIndexOutOfBoundsException.
      LongOpt[] longopts = new LongOpt[13];
      longopts[optId++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[optId++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[optId++] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[optId++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[optId++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[optId++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[optId++] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[optId++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[optId++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[optId++] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[optId++] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[optId++] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[optId++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      
      // A colon after a letter means the option needs a value; D and e are flags without one,
      // matching their NO_ARGUMENT long forms.
      String optString = "h:p:n:i:S:N:X:r:U:P:s:De";

      Getopt g = new Getopt(className, prgArgs, optString, longopts);
      // With Getopt's own messages off, unknown options come back as '?' and are logged and
      // ignored below.
      g.setOpterr(false); // We'll do our own error handling
      int c;
      String arg;
      // getopt returns -1 once all options are read.
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            arg = getAndCheckOptArg(hostSet, c, g);
            hostName = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Postgres Server = " + hostName);
            hostSet = true;
            break;

          case 'p':
            arg = getAndCheckOptArg(portSet, c, g);
            port = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Postgres Server = " + port);
            portSet = true;
            break;

          case 'n':
            arg = getAndCheckOptArg(dbNameSet, c, g);
            dbName = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "DB Name for Postgres Server = " + dbName);
            dbNameSet = true;
            break;

          case 's':
            arg = getAndCheckOptArg(statsSet, c, g);
            statsType = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type for Postgres Server = " + statsType);
            statsSet = true;
            break;

          case 'U':
            arg = getAndCheckOptArg(userSet, c, g);
            userName = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Postgres Server = " + userName);
            userSet = true;
            break;

          case 'P':
            arg = getAndCheckOptArg(pwdSet, c, g);
            password = arg;
            cmonLog.debugLog(className, "parseOption", "", "", "Password for Postgres Server = ******");
            pwdSet = true;
            break;
            
          case 'e':
             // Only sets the flag; the decryption itself happens in connect.
             isPasswordEncrypted = true;
             encryptFlag = 1;
             break;          

          case 'X':
            arg = getAndCheckOptArg(vecPrefixSet, c, g);
            vecPrefix = arg;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting vector prefix = " + vecPrefix);
            vecPrefixSet = true;
            break;

          case 'S':
            arg = getAndCheckOptArg(posFilterSet, c, g);
            if ((arg != null) && (!"".equalsIgnoreCase(arg))) {
              // Values are split on commas only; for example "-S db1,db2" gives the list [db1,
              // db2], and a later -S replaces the whole list.
              String[] filterValue = arg.split(",");
              positiveFiltersList = new ArrayList<String>();
              for (int i = 0; i < filterValue.length; i++) {
                positiveFiltersList.add(filterValue[i]);
              }
            }

            cmonLog.debugLog(className, "parseOption", "", "", "Setting positive filter list = " + arg);
            posFilterSet = true;
            break;

          case 'N':
            arg = getAndCheckOptArg(negFilterSet, c, g);
            // Same parsing as the positive filter; an empty value leaves the list as it was.
            if ((arg != null) && (!"".equalsIgnoreCase(arg))) {
              String[] filterValue = arg.split(",");
              negativeFiltersList = new ArrayList<String>();
              for (int i = 0; i < filterValue.length; i++) {
                negativeFiltersList.add(filterValue[i]);
              }
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + arg);
            negFilterSet = true;
            break;

          case 'i':
            arg = getAndCheckOptArg(intervalSet, c, g);
            intervalSet = true;
            // The raw value is passed to ValidateInterval, and its result is what runOnce sleeps
            // for.
            interval = cmonUtils.ValidateInterval(arg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + arg + ", After validation Interval = " + interval);
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case '?':
            // getOptopt gives the option character that Getopt could not match.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          case 'r':
            arg = getAndCheckOptArg(retrySet, c, g);
            retrySet = true;

            try {
              // A value that is not an integer is only logged, and maxRetryConnection keeps the
              // value it already had.
              maxRetryConnection = Integer.parseInt(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + arg);
            } catch (Exception ex) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + arg + ", Setting default value 60");
            }
            break;

          default:
            break;
        }
      }

      //Host, port and stats type are mandatory
      if ((!hostSet) || (!portSet) || (!statsSet)) {
        // usage closes the monitor; in main mode the process exits here, otherwise parsing
        // continues to the next checks.
        usage("Mandatory option [-h/--host] , [-p/--port] or [-s/--statsName]is required.");
      }

      // If -s was never given and execution reaches this line, statsType is null and the exception
      // makes parseOption return false.
      if (!statsType.equalsIgnoreCase("bgwriter") && !statsType.equalsIgnoreCase("ioActivity") && !statsType.equalsIgnoreCase("database"))
        usage("Stats Type :- " + statsType + " is not applicable for this monitor.");

      //Apply restriction on user and pwd that either both should be used 0r both should not be used
      if ((userSet && !pwdSet) || (!userSet && pwdSet))
        usage("If username used [-U/--user] then [-P/--pwd] is required.");

    } catch (Exception ex) {
      // Any exception during parsing or checking makes startMonitor and main skip runOnce.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
      return false;
    }
    return true;
  }


  /**
   * Standalone mode: metrics go to standard output, and the process ends when closeMonitor calls
   * System.exit.
   */
  public static void main(String[] args) {

    cm_postgreSQL_db_stats obj = new cm_postgreSQL_db_stats();
    // Set before runOnce so that the polling loop runs without monitor parameters.
    obj.isFromMain = true;
    // Wraps standard output so that the output calls write to the console as they would to the
    // client socket.
    obj.outToClient = new DataOutputStream(System.out);
    // runOnce is only called when option parsing returned true.
    if (obj.parseOption(args))
      obj.runOnce();
  }
}
