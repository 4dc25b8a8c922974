/*
 * Samples one group of DB2 statistics at a fixed interval and sends one line per sample to an
 * output stream, either as a thread under a server, under a monitor executor, or standalone from
 * main. startMonitor or main parses the options into fields, then runOnce connects over JDBC and
 * loops: populateData runs the SQL for the chosen stats type and stores each column as text in
 * statsMap, a getAndSet method turns those strings into a model with derived averages and ratios,
 * and printData sends that model. For four of the six stats types the previous sample's model is
 * kept in prevMap, so later samples can carry differences from the one before. A failed sample
 * drops the connection and is retried up to maxRetryConnection times. closeMonitor ends the run
 * through whichever host owns it, and exits the process only when neither a server nor an executor
 * is set.
 */
package com.dorrerio.monitoring.db.ibm;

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
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Fields that are assigned here but not declared, such as interval, currRetry, maxRetryConnection
 * and outToClient, are inherited through cm_generic_monitor, since interface fields cannot be
 * assigned.
 */
public class cm_ibm_db2_stats extends cm_generic_monitor implements IBMDB2QueryModel, Monitor
{
  /**
   * Holds the last model built for each stats type that reports differences, under the keys
   * "BufferPool", "IOActivity", "Transaction" and "LogActivity". Nothing in this class removes
   * entries, so they survive reconnects, and the first sample after a reconnect is compared with
   * the last one before it.
   */
  private HashMap<String, Model> prevMap = new HashMap<String, Model>(); 
  /**
   * Shared JDBC connection: connect assigns it, populateData reuses it while it is non-null, and
   * runOnce sets it to null after a failed sample so the next populateData reconnects.
   */
  Connection conn = null;
  String hostName;
  String port;
  /**
   * Starts empty; parseOption rejects a run without -n, so by the time connect builds the URL this
   * holds the given name.
   */
  String dbname = "";
  String userName;
  String password;
  /**
   * One of the six names accepted by parseOption, compared case-insensitively. populateData and
   * getAndSetData both branch on it, so a new type has to be added to both and to the check in
   * parseOption.
   */
  String statsType;
  /**
   * Maps column name to raw string value for the current sample. populateData replaces it with a
   * new map on each call, and getString reads it. A value can be null when the column was SQL
   * NULL.
   */
  HashMap<String, String> statsMap;
  /**
   * The model built by the latest successful getAndSet call; printData sends its printResult text,
   * so it has to be set before printData runs.
   */
  Model model = null;
  /**
   * Set by -e; connect then decrypts password with cmonUtils.decryptText before each use, so the
   * field itself keeps the encrypted form.
   */
  private boolean isPasswordEncrypted = false;
  /**
   * Left null by the no-argument constructor used from main. That sends connect down the
   * DriverManager path and keeps printData from writing SAMPLE_BEGIN and SAMPLE_END markers.
   */
  private MonParameters monParam = null;
  
  /**
   * Used when a Server runs the monitor as a thread. Storing server makes startMonitor take the
   * output stream and the arguments from it, and makes closeMonitor end the thread through it.
   */
  public cm_ibm_db2_stats(Server server) {
    // Set debug/error file name
    debugLogfileName = "cm_ibm_db2_stats_debug";
    errorLogfileName = "cm_ibm_db2_stats_error";
    className = "cm_ibm_db2_stats";    
    this.server = server;
    configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
  }
  
  /**
   * Used when a MonitorExecutor runs the monitor. With server left null, startMonitor reads the
   * arguments from the executor, runOnce polls executor.isMonitorOver, and closeMonitor calls
   * executor.endMonitorThread.
   */
  public cm_ibm_db2_stats(MonitorExecutor executor) {
    // Set debug/error file name
    debugLogfileName = "cm_ibm_db2_stats_debug";
    errorLogfileName = "cm_ibm_db2_stats_error";
    className = "cm_ibm_db2_stats";    
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
  }

  /**
   * Used by main. With neither server nor executor set, closeMonitor ends the process with
   * System.exit, and monParam stays null.
   */
  public cm_ibm_db2_stats() {
    // Set debug/error file name
    debugLogfileName = "cm_ibm_db2_stats_debug";
    errorLogfileName = "cm_ibm_db2_stats_error";
    className = "cm_ibm_db2_stats";    
    configureLogsAndParam(null); 
  }

  // Start the monitor
  @Override
  public void startMonitor() {
   
    // Entry point for both hosted modes, with server checked before executor. parseOption reads
    // the option string into fields, and runOnce then blocks in the sampling loop until the
    // monitor closes.
    try {
      // By default, assume method is called from Server (Monitor runs as thread with NS)
      isFromMain = false;
      String monStartArgs = null;

      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Only the server path supplies an output stream here; on the executor path outToClient
        // keeps whatever value it already had.
        outToClient = server.outTOClient;
        monStartArgs = server.monParameters.cmdArgs;
      }
      
      // Otherwise method is called from Monitor Executor
      else
      {  
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        monStartArgs = executor.getMonParameters().cmdArgs;
      }
      
      // A false result ends startMonitor before any connection is made. For missing or invalid
      // options, usage has already called closeMonitor.
      if (!parseOption(cmonUtils.convertStringTOStringArray(monStartArgs)))
        return;
      runOnce();
    } 
    
    catch (Exception ex) {
      // Any exception from parsing or from the loop is logged and reported as ERR_E309;
      // closeMonitor is not called on this path.
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
      Utils.logErrorMsg(className, outToClient, "ERR_E309", ex.getMessage(), executor, cmonLog);
    }
  }

  private Connection connect() {
    cmonLog.debugLogAlways(className, "connect", "", "", "method called with hostname = " + hostName + " Port = " + port + " database name = " + dbname);
    String url = "jdbc:db2://" + hostName + ":" + port + "/" + dbname;
    cmonLog.debugLogAlways(className, "connect", "", "", "Connection url is : " + url + ", username : " + userName);
    try {
      Properties props = new Properties();
      String dbDriver = "com.ibm.db2.jcc.DB2Driver";
      cmonLog.debugLogAlways(className, "connect", "", "", "Database Class : " + dbDriver);
      Class<?> c = null;
      Driver driver = null;
      // When extra driver jars are configured and Java is 8 or later, the driver class is loaded
      // through a new class loader over those jars, with the system loader as parent, and an
      // instance is created directly. Otherwise Utils.loadDriver loads the class by name for
      // DriverManager to use.
      if(Utils.getJavaVersion() >= 8 && monParam != null && monParam.getJarUrlArr().length > 0)
      {
        URLClassLoader ucl = new URLClassLoader(monParam.getJarUrlArr(), ClassLoader.getSystemClassLoader());
        c = ucl.loadClass(dbDriver);
        driver = (Driver)c.newInstance();
      }else
      Utils.loadDriver(dbDriver);
      // The password is decrypted on every connect, so each reconnect after a failed sample
      // repeats the decryption.
      String decryptedPwd = isPasswordEncrypted ? cmonUtils.decryptText(password) : password;
      // Credentials are sent only when both the user name and the decrypted password are
      // non-empty; if either is missing, the driver gets empty properties.
      if (userName != null && !userName.equals("") && decryptedPwd != null && !decryptedPwd.equals("")) {
        props.setProperty("user", userName);
        props.setProperty("password", decryptedPwd);
      }

      // Same condition as above, so the driver instance created there is the one used here.
      // Connecting through it directly bypasses DriverManager, which only hands out drivers
      // visible to the caller's class loader.
      if(Utils.getJavaVersion() >= 8 && monParam != null && monParam.getJarUrlArr().length > 0)
        conn = driver.connect(url, props);
      else
        conn = DriverManager.getConnection(url, props);
      cmonLog.debugLogAlways(className, "connect", "", "", "connection to db2 database established succesfully.");

    } catch (ClassNotFoundException e) {
        // Unlike the other failures, a missing driver class closes the monitor at once instead of
        // leaving runOnce to retry; from main this exits the process.
        Utils.logErrorMsg(className, outToClient, "ERR_E251", e.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "connect", "", "", "Unable to load the driver clas", e);
        closeMonitor();
    }catch (SQLException e) {
        // SQL and other failures are only logged. The caller sees the null return: runOnce ends at
        // once on the first connect, and populateData fails that sample.
        cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection", e);
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection", e);
    }

    return conn;
  }

  /**
   * Logs the reason and the full option summary as Critical events, then closes the monitor.
   */
  @Override
  public void usage(String err) {
    logEvent("Critical", err);
    logEvent("Critical", "Usage - java " + className + " -h/--host <host>, -p/--port <Port>, -U/--user <User Name>, -P/--pwd <Password> -n/--dbName [database Name], -t/--statsName [bufferPool|transaction|ioActivity|cache|logActivity|connection] -i/--interval <Interval in seconds> -r/--maxRetryCount <retry count> -D/--isDebug <Enable debug log> -e/--isEncryptPwd [Enable password encryption]");
    // From main this exits the process. Under a server or executor it returns, and parseOption
    // then returns false.
    closeMonitor();
  }

  /**
   * Runs the sampling loop until a stop condition is met. The first connection has to succeed, or
   * the method returns after logging ERR_E246. After that, each pass checks for the end of the
   * test, takes one sample, checks the link to the host and sleeps.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try {

      // connect returns null for every failure it catches, so this check covers them all. A failed
      // first connection is not retried, while failures in the loop below are.
      if (connect() == null) {
        String errMsg = "Connection is not establised for DB2 Server (" + hostName + ":" + port + ")" ;
        Utils.logErrorMsg(className, outToClient, "ERR_E246", errMsg, executor, cmonLog);
        logEvent("critical", errMsg);
        return;
      }

      while (true) {
        // Either I have crossed endtime or there is some other issue
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          String errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor();
          return ;
        }

        // A good sample resets the retry count, so only consecutive failures count toward
        // maxRetryConnection.
        if (getAndSetData()) {
          currRetry = 0;
          if(!printData())
           { 
             //if there is some error while writting on socket.
             closeMonitor();
             return;
           }
        } 

        else {
          // Closing the connection and nulling the field makes the next populateData open a fresh
          // one, so a broken connection is replaced on the next pass.
          closeConnection();
          conn = null;

          // The check comes before the increment. With currRetry at 0 and maxRetryConnection 3,
          // three failures in a row raise it to 3, and the fourth closes the monitor.
          if(currRetry == maxRetryConnection)
          {
            String errMsg = "Metric is not captured in maximum retry(" + currRetry +") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            return;
          }
          // After a counted failure the loop still runs the host check and the sleep below, so
          // each retry waits one interval.
          Utils.logErrorMsg(className, outToClient, "ERR_E293","Monitor is retrying for making connection",  executor, cmonLog);
          currRetry++;
          logEvent("Critical", "IBM DB2 Server (" + hostName + ":" + port + ") Stats are not able to captured. Current Retry Count = " + currRetry);
        }
        
        // Check the connection with NS when running as a separate thread,
        // otherwise check with the executor whether monitor is over
        if(server != null)
        {
            // Sending this read just to ensure connection with NS is fine
          if( server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
              // CONNECTION_CLOSED from the heartbeat read stops the monitor; any other result lets
              // the loop go on to the sleep.
              Utils.logErrorMsg(className, outToClient, "ERR_E294","Unable to read heartbeat from NS.",  executor, cmonLog);
              cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
              closeMonitor();
              return;
          }
        }
        else if(executor != null)
        {
          // Under an executor, the end of the run comes from isMonitorOver. The same ERR_E294 code
          // and message are reported as for a lost NS heartbeat.
          if(executor.isMonitorOver()){
            Utils.logErrorMsg(className, outToClient, "ERR_E294","Unable to read heartbeat from NS.",  executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }

        // populateData builds a new map on each pass, so clearing this one only releases the
        // values of the sample just sent.
        if(statsMap != null)
          statsMap.clear(); //now memset the map, as data is already being printed.

        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is passed straight to Thread.sleep, so whatever cmonUtils.ValidateInterval
        // returned is used as milliseconds. Samples are spaced by this plus the time taken by the
        // queries, parsing and sending.
        Thread.sleep(interval); // Sleep for interval

      }

    } catch (Exception ex) {
        // Any exception, including an interrupt during the sleep, ends the loop after logging
        // ERR_E277; closeMonitor is not called on this path.
        Utils.logErrorMsg(className, outToClient, "ERR_E277", ex.getMessage(), executor, cmonLog);
        cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", ex);
    }
  }


  /**
   * Closes the JDBC connection, then ends the run through the owning host: server first, then
   * executor, and System.exit(0) when neither is set. From main, every call therefore ends the
   * process, and code after the call does not run.
   */
  @Override
  public void closeMonitor() {

    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

    closeConnection();

    if(server != null)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      // The server is told which run ends through strTestRun.
      server.endMonitorThread(strTestRun);
    }

    else if(executor != null)
    {
      cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      executor.endMonitorThread();
    }
    else
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }

  }


  /**
   * Closes without throwing and accepts null, so it can run in finally blocks without hiding an
   * exception already in flight.
   */
  private void closeResultSet(ResultSet rs) {
    cmonLog.debugLog(className, "closeResultSet", "", "", "method called");

    if (rs == null) return;

    try {
      rs.close();
    } catch (SQLException e) {
       cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", e);
    }

  }


  /**
   * Same pattern for statements. Both fillDataMap and the catch blocks in populateData call it, so
   * a statement can be closed twice, which JDBC treats as a no-op.
   */
  private void closeStatement(PreparedStatement pstmt) {
    cmonLog.debugLog(className, "closeStatement", "", "", "method called");

    if (pstmt == null) return;

    try {
      pstmt.close();
    } catch (SQLException e) {
       cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the  Prepared Statement", e);
    }

  }

  /**
   * Closes the connection but does not clear conn; runOnce sets the field to null itself after a
   * failed sample.
   */
  private void closeConnection() {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    
    if (conn == null) return;
    
    try {
      
      conn.close();
    } catch (SQLException e) {
      
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", e);
    }

  }

  
  /**
   * Copies each named column of every row into statsMap as a string, reading the columns by name.
   * Each entry of the array therefore has to match a column in the SELECT list, or the read throws
   * SQLException and the sample fails. With several rows, later rows overwrite earlier values;
   * with no rows nothing is added, and getString later reads those metrics as 0.
   */
  private void fillDataMap(PreparedStatement pstmt, ResultSet rs, String[] array) throws SQLException
  {
    cmonLog.debugLog(className, "fillDataMap", "", "", "method called.");
    
    String key, value = null;

    try
    {
      while(rs.next())
      {
        // Metric name is used as column name and as key in stats map
        for(String metric : array)
        {
          key = metric;
          // A SQL NULL comes back as null and is stored as null; getString later treats it as 0.
          value = rs.getString(key);
          
          statsMap.put(key, value);
          cmonLog.debugLog(className, "populateData", "", "", "[key,value] = [" + key + "," + value + "]");
        }
      }
    }
    
    catch (SQLException e)
    {
      cmonLog.stackTraceLog(className, "populateData", "", "", "Error while ierating result set Error Code --- " + e.getErrorCode(), e);
      // Rethrown so the caller's catch fails the whole sample; the finally block below still
      // closes the result set and statement.
      throw e;
    }
    
    finally 
    {
      closeResultSet(rs);
      closeStatement(pstmt);
    }
    
  }
  
  
  /**
   * Runs the query or queries for statsType on the shared connection and fills a new statsMap. It
   * returns false on any failure, so runOnce drops the connection and retries. bufferPool and
   * transaction each run two queries, against SYSIBMADM.SNAPDB and SYSIBMADM.MON_DB_SUMMARY; the
   * other four types read SNAPDB only.
   */
  public boolean populateData()
  {
    cmonLog.debugLog(className, "populateData", "", "", "method called.");

    String serverName = "IBM DB2 Server";
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    // A new map on each call means a failed sample never leaves values from an earlier sample
    // behind. It is created before the connection check, so statsMap is non-null after the first
    // call even if connecting fails.
    statsMap = new HashMap<String, String>();

    try
    {
      // The field is null before the first successful connect and after a failed sample. A broken
      // connection shows up as a query failure, and runOnce then clears the field.
      if(conn== null) 
      {  
        cmonLog.errorLog(className, "populateData", "", "", "Connection is not exist. so creating the connection..");
        if(connect() == null)
          return false;
      }

      try
      {
          // One start time serves every query in the branch, so the time logged for a second query
          // also includes the first.
          long beforeTime = System.currentTimeMillis();
         if(statsType.equalsIgnoreCase("bufferPool"))
         {

           try
           {
             pstmt = conn.prepareStatement("SELECT POOL_DATA_WRITES, POOL_INDEX_WRITES, POOL_XDA_WRITES, POOL_DATA_L_READS, POOL_TEMP_DATA_L_READS,POOL_XDA_L_READS, POOL_TEMP_XDA_L_READS, POOL_INDEX_L_READS, POOL_TEMP_INDEX_L_READS, POOL_DATA_P_READS, POOL_TEMP_DATA_P_READS, POOL_INDEX_P_READS, POOL_TEMP_INDEX_P_READS, POOL_XDA_P_READS, POOL_TEMP_XDA_P_READS, POOL_WRITE_TIME, POOL_READ_TIME FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT POOL_DATA_WRITES, POOL_INDEX_WRITES, POOL_XDA_WRITES, POOL_DATA_L_READS, POOL_TEMP_DATA_L_READS,POOL_XDA_L_READS, POOL_TEMP_XDA_L_READS, POOL_INDEX_L_READS, POOL_TEMP_INDEX_L_READS, POOL_DATA_P_READS, POOL_TEMP_DATA_P_READS, POOL_INDEX_P_READS, POOL_TEMP_INDEX_P_READS, POOL_XDA_P_READS, POOL_TEMP_XDA_P_READS, POOL_WRITE_TIME, POOL_READ_TIME FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             // bufferPoolMetrics decides which of these columns reach statsMap.
             // getAndSetBufferPoolStats reads all seventeen names, and any that are not copied
             // count as 0.
             fillDataMap(pstmt, rs, bufferPoolMetrics);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT POOL_DATA_WRITES, POOL_INDEX_WRITES, POOL_XDA_WRITES, POOL_DATA_L_READS, POOL_TEMP_DATA_L_READS,POOL_XDA_L_READS, POOL_TEMP_XDA_L_READS, POOL_INDEX_L_READS, POOL_TEMP_INDEX_L_READS, POOL_DATA_P_READS, POOL_TEMP_DATA_P_READS, POOL_INDEX_P_READS, POOL_TEMP_INDEX_P_READS, POOL_XDA_P_READS, POOL_TEMP_XDA_P_READS, POOL_WRITE_TIME, POOL_READ_TIME FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }

           // TOTAL_APP_COMMITS is read with its own loop rather than fillDataMap, and
           // getAndSetBufferPoolStats divides by it to get per-transaction figures. If the view
           // returns several rows, only the last row's value is kept.
           try
           {
             pstmt = conn.prepareStatement("SELECT TOTAL_APP_COMMITS from SYSIBMADM.MON_DB_SUMMARY");
             rs = pstmt.executeQuery();
             while(rs.next())
             {
               String key = "TOTAL_APP_COMMITS";
               String value = rs.getString(key);
               statsMap.put(key, value);
               cmonLog.debugLog(className, "populateData", "", "", "[key,value] = [" + key + "," + value + "]");
             }
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[TOTAL_APP_COMMITS] from IBM DB2 Server", e);
              return false;
           }
           finally
           {
             closeResultSet(rs);
             closeStatement(pstmt);
           }
        }
        else if(statsType.equalsIgnoreCase("transaction"))
        {
          
           try
           {
             // getAndSetTransaction reads columns from both transaction queries, so both have to
             // succeed for a sample to count.
             pstmt = conn.prepareStatement("SELECT TOTAL_APP_COMMITS, TOTAL_APP_ROLLBACKS, LOCK_WAIT_TIME_PERCENT from SYSIBMADM.MON_DB_SUMMARY");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT TOTAL_APP_COMMITS, TOTAL_APP_ROLLBACKS, LOCK_WAIT_TIME_PERCENT from SYSIBMADM.MON_DB_SUMMARY], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, transAppStats);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT TOTAL_APP_COMMITS, TOTAL_APP_ROLLBACKS, LOCK_WAIT_TIME_PERCENT from SYSIBMADM.MON_DB_SUMMARY] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
          
           try
           {
             // This reuses the pstmt variable; fillDataMap has already closed the first statement
             // and its result set.
             pstmt = conn.prepareStatement("SELECT DEADLOCKS, TOTAL_SORT_TIME,LOCKS_HELD, LOCKS_WAITING, LOCK_TIMEOUTS, TOTAL_SORTS FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT DEADLOCKS, TOTAL_SORT_TIME,LOCKS_HELD, LOCKS_WAITING, LOCK_TIMEOUTS, TOTAL_SORTS FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, transStats);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT DEADLOCKS, TOTAL_SORT_TIME,LOCKS_HELD, LOCKS_WAITING, LOCK_TIMEOUTS, TOTAL_SORTS FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
          
 
        }
        else if(statsType.equalsIgnoreCase("ioActivity"))
        {
          // The four single-query branches differ only in their SQL and in the column-name array
          // passed to fillDataMap, and each array has to list columns from its SELECT.
          try
           {
             pstmt = conn.prepareStatement("SELECT DIRECT_READS, DIRECT_WRITES,DIRECT_READ_REQS, DIRECT_WRITE_REQS, DIRECT_READ_TIME, DIRECT_WRITE_TIME, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS, ROWS_DELETED, ROWS_INSERTED, ROWS_UPDATED, ROWS_SELECTED FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT DIRECT_READS, DIRECT_WRITES,DIRECT_READ_REQS, DIRECT_WRITE_REQS, DIRECT_READ_TIME, DIRECT_WRITE_TIME, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS, ROWS_DELETED, ROWS_INSERTED, ROWS_UPDATED, ROWS_SELECTED FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, ioActivityMetrics);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT DIRECT_READS, DIRECT_WRITES,DIRECT_READ_REQS, DIRECT_WRITE_REQS, DIRECT_READ_TIME, DIRECT_WRITE_TIME, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, UID_SQL_STMTS, ROWS_DELETED, ROWS_INSERTED, ROWS_UPDATED, ROWS_SELECTED FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
        }
        else if(statsType.equalsIgnoreCase("cache"))
        {
           try
           {
             // The cache query feeds getAndSetCacheStats, which copies each of these columns to
             // the model without deriving anything.
             pstmt = conn.prepareStatement("SELECT PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, PKG_CACHE_NUM_OVERFLOWS, APPL_SECTION_LOOKUPS, APPL_SECTION_INSERTS, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, CAT_CACHE_OVERFLOWS FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, PKG_CACHE_NUM_OVERFLOWS, APPL_SECTION_LOOKUPS, APPL_SECTION_INSERTS, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, CAT_CACHE_OVERFLOWS FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, cacheMetrics);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, PKG_CACHE_NUM_OVERFLOWS, APPL_SECTION_LOOKUPS, APPL_SECTION_INSERTS, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, CAT_CACHE_OVERFLOWS FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
        }
        else if(statsType.equalsIgnoreCase("logActivity"))
        {
           try
           {
             // The read and write counts from this query later become the divisors of the two
             // *_TIME_S columns in getAndSetLogActivityStats.
             pstmt = conn.prepareStatement("SELECT TOTAL_LOG_AVAILABLE, TOTAL_LOG_USED, LOG_READS, LOG_READ_TIME_S, LOG_WRITES, LOG_WRITE_TIME_S, NUM_LOG_WRITE_IO, NUM_LOG_READ_IO FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT TOTAL_LOG_AVAILABLE, TOTAL_LOG_USED, LOG_READS, LOG_READ_TIME_S, LOG_WRITES, LOG_WRITE_TIME_S, NUM_LOG_WRITE_IO, NUM_LOG_READ_IO FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, logActivityMetrics);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT TOTAL_LOG_AVAILABLE, TOTAL_LOG_USED, LOG_READS, LOG_READ_TIME_S, LOG_WRITES, LOG_WRITE_TIME_S, NUM_LOG_WRITE_IO, NUM_LOG_READ_IO FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
        }
        else if(statsType.equalsIgnoreCase("connection"))
        {
           try
           {
             // The connection columns are copied as they are into IBMDB2ConnectionModel, which
             // keeps no previous sample.
             pstmt = conn.prepareStatement("SELECT CONNECTIONS_TOP, TOTAL_CONS, TOTAL_SEC_CONS, APPLS_CUR_CONS,APPLS_IN_DB2  FROM SYSIBMADM.SNAPDB");
             rs = pstmt.executeQuery();
             cmonLog.debugLogAlways(className, "populateData", "", "", "Time taken in executing query =[SELECT CONNECTIONS_TOP, TOTAL_CONS, TOTAL_SEC_CONS, APPLS_CUR_CONS,APPLS_IN_DB2  FROM SYSIBMADM.SNAPDB], time is- [" + (System.currentTimeMillis() - beforeTime) + "} ms"); //by default time will be in ms
             fillDataMap(pstmt, rs, connectionMetrics);
           }
           catch(Exception e)
           {
              cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats for query =[SELECT CONNECTIONS_TOP, TOTAL_CONS, TOTAL_SEC_CONS, APPLS_CUR_CONS,APPLS_IN_DB2  FROM SYSIBMADM.SNAPDB] from IBM DB2 Server", e);
              closeStatement(pstmt);
              return false;
           }
        }
      }
      
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query on [ " + serverName + "]", e);
        return false;
      }
    
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from IBM DB2 Server", e);
      return false;
    }

    // Also reached with an empty map when statsType matches no branch; parseOption prevents that
    // by accepting only the six names.
    return true;

  }
  
  /**
   * Sends the current model's printResult through sendData as one newline-terminated line. When
   * the host asks for more than one sample, the line is wrapped in SAMPLE_BEGIN and SAMPLE_END
   * lines. A send failure closes the monitor here and returns false, after which runOnce closes
   * and returns.
   */
  private boolean printData() {
    cmonLog.debugLog(className, "printData", "", "", "method called");
    try {

      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN" + "\n");
      }

      sendData(model.printResult() + "\n");
      if (monParam != null && monParam.getNumSamples() > 1) {
        sendData("SAMPLE_END" + "\n");
      }
      return true;
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats on socket ", ex);
      closeMonitor();   //No need to keep running monitor. connection is not established with NS, so return false from printData
      return false;
    }
  }
  
  /**
   * Copies the five connection counts into a new IBMDB2ConnectionModel as doubles, with any
   * missing or unparsable value as 0. No previous sample is kept for this type.
   */
  private boolean getAndSetConnectionStats()
  {
    try
    {
      IBMDB2ConnectionModel ibmDb2Constats = new IBMDB2ConnectionModel();
      ibmDb2Constats.setMaxConnection(getString("CONNECTIONS_TOP"));
      ibmDb2Constats.setTotalConnection(getString("TOTAL_CONS"));
      ibmDb2Constats.setSecondaryConnection(getString("TOTAL_SEC_CONS"));
      ibmDb2Constats.setConnectedApps(getString("APPLS_CUR_CONS"));
      ibmDb2Constats.setRunningApps(getString("APPLS_IN_DB2"));
      
      cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "IBM DB2 Connection Model = " + ibmDb2Constats.toString());
      model = ibmDb2Constats;
      return true;
      
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetLogActivityStats", "", "", "Caught exception in getting IBM DB2 Connection Stats", e);
      return false;
    }
  }
  
  /**
   * Builds IBMDB2LogActivityModel from statsMap. Both sizes are divided by the same constant,
   * counts are copied, and read and write times per operation are derived. Those two times are
   * then compared with the model stored in prevMap under "LogActivity".
   */
  private boolean getAndSetLogActivityStats()
  {
    cmonLog.debugLog(className, "getAndSetLogActivityStats", "", "", "method called");
    try
    {
      IBMDB2LogActivityModel ibmDb2Constats = new IBMDB2LogActivityModel();
      IBMDB2LogActivityModel prevStats = (IBMDB2LogActivityModel) prevMap.get("LogActivity");
      
      ibmDb2Constats.setAvailableLogSize(getString("TOTAL_LOG_AVAILABLE") / 1.048576E06);
      ibmDb2Constats.setUsedLogSize(getString("TOTAL_LOG_USED") / 1.048576E06);
      ibmDb2Constats.setReadPagesPerSec(getString("LOG_READS"));
      // The seconds value is scaled by 1000 to milliseconds before dividing. For example,
      // LOG_READ_TIME_S 4 and LOG_READS 2000 give 4000 / 2000 = 2.0.
      Double readTime = (getString("LOG_READ_TIME_S") * 1000) / getString("LOG_READS");
      cmonLog.debugLog(className, "getAndSetLogActivityStats", "", "", "Read Time = " + readTime);
      // When LOG_READS and LOG_READ_TIME_S are both 0, the division gives NaN, which is replaced
      // by 0.0 so the model and the next difference get a number.
      if(readTime.isNaN()) readTime = 0.0;
      ibmDb2Constats.setReadTime(readTime);
      Double writeTime = (getString("LOG_WRITE_TIME_S") * 1000) / getString("LOG_WRITES");
      cmonLog.debugLog(className, "getAndSetLogActivityStats", "", "", "Write Time = " + writeTime);
      if(writeTime.isNaN()) writeTime = 0.0;
      ibmDb2Constats.setWriteTime(writeTime);
      ibmDb2Constats.setWritePagesPerSec(getString("LOG_WRITES"));
      ibmDb2Constats.setWriteReqPerSec(getString("NUM_LOG_WRITE_IO"));
      ibmDb2Constats.setReadReqPerSec(getString("NUM_LOG_READ_IO"));
      
      if(prevStats != null)
      {
        // The previous sample's stored times were cleaned of NaN the same way, so both arguments
        // of each difference are numbers.
        ibmDb2Constats.setDiffReadTime(Utils.getPositiveDifferenceValue(readTime,prevStats.getReadTime()));
        cmonLog.debugLog(className, "getAndSetLogActivityStats", "", "", "Diff Read Time = " + ibmDb2Constats.getDiffReadTime());
        ibmDb2Constats.setDiffWriteTime(Utils.getPositiveDifferenceValue(writeTime, prevStats.getWriteTime()));
        cmonLog.debugLog(className, "getAndSetLogActivityStats", "", "", "Diff Write Time = " + ibmDb2Constats.getDiffWriteTime());
        
      }
      else
      {
        prevMap.put("LogActivity", ibmDb2Constats);
      }
      
      // Each sample replaces the stored one, so the next call compares against this sample.
      prevMap.put("LogActivity", ibmDb2Constats);
      cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "IBM DB2 Log Activity Model = " + ibmDb2Constats.toString());
      model = ibmDb2Constats;
      return true;
      
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetLogActivityStats", "", "", "Caught exception in getting Log Activity Stats", e);
      return false;
    }
  }

  /**
   * Copies the eight cache counters straight into the model, with no derived values and no
   * previous sample; missing columns read as 0.
   */
  private boolean getAndSetCacheStats()
  {
    cmonLog.debugLog(className, "getAndSetCacheStats", "", "", "method called");
    
    try
    {
      IBMDB2CacheModel ibmDb2Constats = new IBMDB2CacheModel();
      ibmDb2Constats.setLookupPerSec(getString("PKG_CACHE_LOOKUPS"));
      ibmDb2Constats.setInsertPerSec(getString("PKG_CACHE_INSERTS"));
      ibmDb2Constats.setOverflowPerSec(getString("PKG_CACHE_NUM_OVERFLOWS"));
      ibmDb2Constats.setSqlLookupPerSec(getString("APPL_SECTION_LOOKUPS"));
      ibmDb2Constats.setSqlInsertPerSec(getString("APPL_SECTION_INSERTS"));
      ibmDb2Constats.setCatalogLookuoPerSec(getString("CAT_CACHE_LOOKUPS"));
      ibmDb2Constats.setCatalogInsertPerSec(getString("CAT_CACHE_INSERTS"));
      ibmDb2Constats.setCatalogOverflowPerSec(getString("CAT_CACHE_OVERFLOWS"));
      
      cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "IBM DB2 Cache Model = " + ibmDb2Constats.toString());
      model = ibmDb2Constats;
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetOracleResourceUsage", "", "", "Caught exception in getting Oracle Resource Usage Stats", e);
      return false;
    }
  }
  
  /**
   * Builds IBMDB2BufferPoolModel from both bufferPool queries. Physical writes, logical reads and
   * physical reads are sums of pool columns, and times and hit ratios are derived from those sums.
   * TOTAL_APP_COMMITS from the second query turns reads and writes into per-transaction figures.
   */
  private boolean getAndSetBufferPoolStats()
  {
    cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "method called");
    try
    {
      IBMDB2BufferPoolModel ibm2bpModel = new IBMDB2BufferPoolModel();
      
      IBMDB2BufferPoolModel prevStats = (IBMDB2BufferPoolModel) prevMap.get("BufferPool");
      
      //Physical Writes/Sec
      
      ibm2bpModel.setPhysicalWrites(getString("POOL_DATA_WRITES") + getString("POOL_INDEX_WRITES") + getString("POOL_XDA_WRITES"));
      
      //Logical Reads/Sec
      ibm2bpModel.setLogicalReads(getString("POOL_DATA_L_READS") + getString("POOL_TEMP_DATA_L_READS") + getString("POOL_XDA_L_READS") +
                                    getString("POOL_TEMP_XDA_L_READS") +getString("POOL_INDEX_L_READS") + getString("POOL_TEMP_INDEX_L_READS"));
      
      //Physical Reads/Sec
      ibm2bpModel.setPhysicalReads(getString("POOL_DATA_P_READS") + getString("POOL_TEMP_DATA_P_READS") +getString("POOL_INDEX_P_READS") 
                                  + getString("POOL_TEMP_INDEX_P_READS") + getString("POOL_XDA_P_READS") + getString("POOL_TEMP_XDA_P_READS"));
      
      //Physical Write Time (ms)
      Double physicalWriteTime = getString("POOL_WRITE_TIME") / (getString("POOL_DATA_WRITES") + getString("POOL_INDEX_WRITES") + getString("POOL_XDA_WRITES") );
      // The write time above divides POOL_WRITE_TIME by the same three write columns summed for
      // physical writes: 300 over 100 + 40 + 10 writes gives 2.0.
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Physical Write Time = " + physicalWriteTime);
      if(physicalWriteTime.isNaN()) physicalWriteTime = 0.0;
      ibm2bpModel.setPhysicalWriteTime(physicalWriteTime);
      
      //Physical Read Time (ms)
      Double physicalReadTime =getString("POOL_READ_TIME") / (getString("POOL_DATA_P_READS") + getString("POOL_TEMP_DATA_P_READS") +getString("POOL_INDEX_P_READS") 
                                  + getString("POOL_TEMP_INDEX_P_READS") + getString("POOL_XDA_P_READS") + getString("POOL_TEMP_XDA_P_READS"));
      // The read time uses all six physical read columns, temporary and XDA ones included, as its
      // divisor.
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Physical Read Time = " + physicalReadTime);                   
      if(physicalReadTime.isNaN()) physicalReadTime = 0.0;
      ibm2bpModel.setPhysicalReadTime(physicalReadTime);
      
      //Data Logical Hit Ratio (%)
      Double dataHitRatio =  ((getString("POOL_DATA_L_READS") - getString("POOL_DATA_P_READS")) / getString("POOL_DATA_L_READS")) * 100;
      // The data hit ratio above is the share of logical reads that needed no physical read: 1000
      // logical and 50 physical reads give (1000 - 50) / 1000 * 100 = 95.0. With no reads at all,
      // 0/0 gives NaN, which is stored as 0.0.
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Data Hit Ratio = " + dataHitRatio);
      if(dataHitRatio.isNaN()) dataHitRatio = 0.0;
      ibm2bpModel.setDataHitRatio(dataHitRatio);
      
      //Index Logical Hit Ratio 
      Double indexHitRatio = ((getString("POOL_INDEX_L_READS") - getString("POOL_INDEX_P_READS")) / getString("POOL_INDEX_L_READS")) * 100;
      // The index, temp data and temp index ratios use the same formula, each over its own logical
      // and physical read columns.
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Index Hit Ratio = " + indexHitRatio);
      if(indexHitRatio.isNaN()) indexHitRatio = 0.0;
      ibm2bpModel.setIndexHitRatio(indexHitRatio);
      
      //Temp Data logical Hit Ratio
      Double tempDataHitRatio = ((getString("POOL_TEMP_DATA_L_READS") - getString("POOL_TEMP_DATA_P_READS")) / getString("POOL_TEMP_DATA_L_READS")) * 100;
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Temp Data Hit Ratio = " + tempDataHitRatio);
      if(tempDataHitRatio.isNaN()) tempDataHitRatio = 0.0;
      ibm2bpModel.setTempDataHitRatio(tempDataHitRatio);
      
      //Temp Index Logical Hit Ratio
      Double tempIndexHitRatio = ((getString("POOL_TEMP_INDEX_L_READS") - getString("POOL_TEMP_INDEX_P_READS")) / getString("POOL_TEMP_INDEX_L_READS")) * 100;
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Temp Index Hit Ratio = " + tempIndexHitRatio);
      if(tempIndexHitRatio.isNaN()) tempIndexHitRatio = 0.0;
      ibm2bpModel.setTempIndexHitRatio(tempIndexHitRatio);
      
      // Reads per transaction add the data, index, temp data and temp index physical reads but
      // leave out the XDA ones. For example, 200 + 100 + 50 + 50 = 400 reads over 80 commits gives
      // 5.0.
      Double physicalReadsPerTrans = (getString("POOL_DATA_P_READS")+ getString("POOL_INDEX_P_READS") 
                                     + getString("POOL_TEMP_DATA_P_READS")+ getString("POOL_TEMP_INDEX_P_READS"))/getString("TOTAL_APP_COMMITS");
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Physical Read Per Trans = " + physicalReadsPerTrans);
      if(physicalReadsPerTrans.isNaN()) physicalReadsPerTrans = 0.0;
      ibm2bpModel.setPhysicalReadsPerTransaction(physicalReadsPerTrans);
                         
      // Writes per transaction count data and index writes only, leaving out POOL_XDA_WRITES,
      // which the physical writes total includes.
      Double physicalWritesPerTrans =(getString("POOL_DATA_WRITES") + getString("POOL_INDEX_WRITES"))/getString("TOTAL_APP_COMMITS");
      cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Physical Writes Per Trans = " + physicalWritesPerTrans);
      if(physicalWritesPerTrans.isNaN()) physicalWritesPerTrans = 0.0;
      ibm2bpModel.setPhysicalWritesPerTransaction(physicalWritesPerTrans);
      
      // There is no entry on the first bufferPool sample, so the diff fields stay unset and this
      // sample is stored under "BufferPool". Every sample is then stored there, so each later
      // sample is compared against the one before it.
      if(prevStats != null)
      {
        ibm2bpModel.setDiffPhysicalWriteTime(Utils.getPositiveDifferenceValue(physicalWriteTime, prevStats.getPhysicalWriteTime()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Physical Write Time = " + ibm2bpModel.getPhysicalWriteTime());
        ibm2bpModel.setDiffPhysicalReadTime(Utils.getPositiveDifferenceValue(physicalReadTime, prevStats.getPhysicalReadTime()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Physical Read Time = " + ibm2bpModel.getDiffPhysicalReadTime());
        ibm2bpModel.setDiffDataHitRatio(Utils.getPositiveDifferenceValue(dataHitRatio, prevStats.getDataHitRatio()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Data Hit Ratio = " + ibm2bpModel.getDiffDataHitRatio());
        ibm2bpModel.setDiffIndexHitRatio(Utils.getPositiveDifferenceValue(indexHitRatio, prevStats.getIndexHitRatio()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Index Hit Ratio = " + ibm2bpModel.getIndexHitRatio());
        ibm2bpModel.setDiffTempDataHitRatio(Utils.getPositiveDifferenceValue(tempDataHitRatio, prevStats.getTempDataHitRatio()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Temp Data Hit Ratio = " + ibm2bpModel.getDiffTempDataHitRatio());
        ibm2bpModel.setDiffTempIndexHitRatio(Utils.getPositiveDifferenceValue(tempIndexHitRatio, prevStats.getTempIndexHitRatio()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Temp Index Hit Ratio = " + ibm2bpModel.getDiffTempIndexHitRatio());
        ibm2bpModel.setDiffPhysicalReadsPerTransaction(Utils.getPositiveDifferenceValue(physicalReadsPerTrans, prevStats.getPhysicalReadsPerTransaction()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Physical Reads Per Transaction = " + ibm2bpModel.getDiffPhysicalReadsPerTransaction());
        ibm2bpModel.setDiffPhysicalWritesPerTransaction(Utils.getPositiveDifferenceValue(physicalWritesPerTrans, prevStats.getPhysicalWritesPerTransaction()));
        cmonLog.debugLog(className, "getAndSetBufferPoolStats", "", "", "Diff Physical Writes Per Transaction = " + ibm2bpModel.getDiffPhysicalWritesPerTransaction());
      } 
      else
      {
        IBMDB2BufferPoolModel cloneIbm2bpModel = ibm2bpModel;
        prevMap.put("BufferPool", cloneIbm2bpModel);
      }
      
      prevMap.put("BufferPool", ibm2bpModel);
      model = ibm2bpModel;
      cmonLog.debugLog(className, "getAndSetOracleActivity", "", "", "IBM DB2 BufferPool Model = " + ibm2bpModel.toString());
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetOracleActivity", "", "", "Caught exception in populating activity stats", e);
      return false;
    }
  }
  
  /**
   * Builds IBMDB2IOActivityStats. Direct I/O and SQL statement counts are copied, and the average
   * direct read and write times are time over count. Only those two averages are compared with the
   * sample stored under "IOActivity".
   */
  private boolean getAndSetIOActivityStats()
  {
    cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "method called");
    
    try
    {
      IBMDB2IOActivityStats ibmDb2Constats =new IBMDB2IOActivityStats();
      IBMDB2IOActivityStats prevStats = (IBMDB2IOActivityStats) prevMap.get("IOActivity");
      
      ibmDb2Constats.setReadPerSec(getString("DIRECT_READS"));   
      ibmDb2Constats.setWritePerSec(getString("DIRECT_WRITES"));
      ibmDb2Constats.setReadRequestPerSec(getString("DIRECT_READ_REQS"));
      ibmDb2Constats.setWriteRequestPerSec(getString("DIRECT_WRITE_REQS"));
      
      // DIRECT_READ_TIME 500 over 250 DIRECT_READS gives 2.0. When both are 0 the result is NaN,
      // which is replaced by 0.0.
      Double avgDirectReadTime = getString("DIRECT_READ_TIME")/getString("DIRECT_READS");   
      cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Avg Direct Read Time = " + avgDirectReadTime);
      if(avgDirectReadTime.isNaN()) avgDirectReadTime = 0.0;
      ibmDb2Constats.setAvgDirectReadTime(avgDirectReadTime);
      Double avgDirectWriteTime = getString("DIRECT_WRITE_TIME")/getString("DIRECT_WRITES");
      cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Avg Direct Write Time = " + avgDirectWriteTime);
      if(avgDirectWriteTime.isNaN()) avgDirectWriteTime = 0.0;
      ibmDb2Constats.setAvgDirectWriteTime(avgDirectWriteTime);
      ibmDb2Constats.setSqlCommitsPerSec(getString("COMMIT_SQL_STMTS"));   
      ibmDb2Constats.setSqlRollbackPerSec(getString("ROLLBACK_SQL_STMTS"));      
      ibmDb2Constats.setFailedSqlStmtPerSec(getString("FAILED_SQL_STMTS"));
      ibmDb2Constats.setSelectPerSec(getString("SELECT_SQL_STMTS"));
      ibmDb2Constats.setSqlDmlQueryPerSec(getString("UID_SQL_STMTS"));
      ibmDb2Constats.setDeletedRowsPerSec(getString("ROWS_DELETED"));
      ibmDb2Constats.setInsertedRowsPerSec(getString("ROWS_INSERTED"));
      ibmDb2Constats.setUpdatedRowsPerSec(getString("ROWS_UPDATED"));
      ibmDb2Constats.setSelectedRowsPerSec(getString("ROWS_SELECTED"));
      
      if(prevStats != null)
      {
        ibmDb2Constats.setDiffAvgDirectReadTime(Utils.getPositiveDifferenceValue(avgDirectReadTime, prevStats.getAvgDirectReadTime()));
        cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Diff Avg Direct Read Time = " + ibmDb2Constats.getDiffAvgDirectReadTime());
        ibmDb2Constats.setDiffAvgDirectWriteTime(Utils.getPositiveDifferenceValue(avgDirectWriteTime, prevStats.getAvgDirectWriteTime()));
        cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Diff Avg Direct Write Time = " + ibmDb2Constats.getDiffAvgDirectWriteTime());
      }
      else
      {
        IBMDB2IOActivityStats cloneIbmDb2Constats = ibmDb2Constats;
        prevMap.put("IOActivity", cloneIbmDb2Constats);
      }
      
      model = ibmDb2Constats;
      
      // Stored only after the differences are computed, so the next call's prevStats is this
      // sample.
      prevMap.put("IOActivity", ibmDb2Constats);
      cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "IBM DB2 IO Activity Model = " + ibmDb2Constats.toString());
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetIOActivityStats", "", "", "Caught exception in getting IBM DB2 IO Activity Sample Stats", e);
      return false;
    }
  }

  /**
   * Builds IBMDB2TransactionModel from the columns of both transaction queries. It derives sort
   * time per committed transaction and that value's difference from the sample stored under
   * "Transaction".
   */
  private boolean getAndSetTransaction()
  {
    cmonLog.debugLog(className, "getAndSetTransaction", "", "", "method called");
    
    try
    {
      IBMDB2TransactionModel ibmDb2Constats = new IBMDB2TransactionModel();
      IBMDB2TransactionModel prevStats = (IBMDB2TransactionModel) prevMap.get("Transaction");
      ibmDb2Constats.setTransPerSec(getString("TOTAL_APP_COMMITS"));   
      ibmDb2Constats.setRollbackTransPerSec(getString("TOTAL_APP_ROLLBACKS"));      
      ibmDb2Constats.setDeadlockPerSec(getString("DEADLOCKS"));
      ibmDb2Constats.setLocksHeld(getString("LOCKS_HELD"));
      ibmDb2Constats.setLocksWaiting(getString("LOCKS_WAITING"));
      ibmDb2Constats.setLocksTimeoutPerSec(getString("LOCK_TIMEOUTS"));
      ibmDb2Constats.setTotalSortPerSec(getString("TOTAL_SORTS"));
      ibmDb2Constats.setLockWaitTime(getString("LOCK_WAIT_TIME_PERCENT"));
      // TOTAL_SORT_TIME 900 over TOTAL_APP_COMMITS 300 gives 3.0; with no commits and no sort time
      // the result is NaN, which is stored as 0.0.
      Double sortTimePerTrans = (getString("TOTAL_SORT_TIME")/getString("TOTAL_APP_COMMITS"));
      cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Diff Sort Time Per Trans = " + sortTimePerTrans);
      if(sortTimePerTrans.isNaN()) sortTimePerTrans = 0.0;
      ibmDb2Constats.setSortTimePerTrans(sortTimePerTrans);
      
      if(prevStats != null)
      {
        ibmDb2Constats.setDiffSortTimePerTrans(Utils.getPositiveDifferenceValue(sortTimePerTrans, prevStats.getSortTimePerTrans()));
        cmonLog.debugLog(className, "getAndSetIOActivityStats", "", "", "Diff Sort Time Per Trans = " + ibmDb2Constats.getDiffSortTimePerTrans());
        
      }
      else
      {
        IBMDB2TransactionModel cloneIbmDb2Constats = ibmDb2Constats;
        prevMap.put("Transaction", cloneIbmDb2Constats);
      }
      
      prevMap.put("Transaction", ibmDb2Constats);
      cmonLog.debugLog(className, "getAndSetTransaction", "", "", "IBM DB2 Transaction model= " + ibmDb2Constats.toString());
      model = ibmDb2Constats;
      return true;
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "getAndSetTransaction", "", "", "Caught exception in getting IBM DB2 Transaction Stats", e);
      return false;
    }
  }
  
  // Returns the numeric value of the given metric from stats map, 0 if missing or not a number
  public double getString(String name)
  {
    cmonLog.debugLog(className, "getString", "", "", "method called. with key : - " + name);
    
    // The name is upper-cased before lookup, so only keys stored in upper case in statsMap can
    // ever be found.
    String skey = name.toUpperCase();
    
    // statsMap has to exist already. That holds here because getAndSetData calls the model
    // builders only after populateData returns true.
    String value = statsMap.get(skey);  
    if(value == null)
    {
      cmonLog.debugLog(className, "getString", "", "","Value is getting null for key - " + skey + " ,so converting null to 0.");
      value = "0";
    }
    double result = 0.0; 
    try
    {
      result = Double.parseDouble(value);
    }
    catch(NumberFormatException e)
    {
       cmonLog.stackTraceLog(className, "getString", "", "", "Caught Exception :- ", e);
    }

    return result;

  }


  /* Function is used to get data from IBM DB2 and fill the model for the configured stats type.*/

  private boolean getAndSetData() {
    // populateData fills statsMap first. A false result skips the model builders, so model still
    // holds the previous sample, and runOnce does not call printData.
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    try {
      if (!populateData())
      {   
           return false;
      }
      // status stays false for a name that no branch matches, which runOnce treats as a failed
      // sample.
      boolean status = false;
      
      if(statsType.equalsIgnoreCase("bufferPool"))
      {
        status = getAndSetBufferPoolStats();
      }
      
      else if(statsType.equalsIgnoreCase("transaction"))
      {
        status = getAndSetTransaction();
      }
      
      else if(statsType.equalsIgnoreCase("ioActivity"))
      {
        status = getAndSetIOActivityStats();
      }
      
      else if(statsType.equalsIgnoreCase("cache"))
      {
        status = getAndSetCacheStats();
      }
      
      else if(statsType.equalsIgnoreCase("logActivity"))
      {
        status = getAndSetLogActivityStats();
      }
      
      else if(statsType.equalsIgnoreCase("connection"))
      {
        status = getAndSetConnectionStats();
      }
      return status;
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting  sample stats", ex);
      return false;
    }
  }

  /**
   * Reads short and long options into the connection and sampling fields. It then checks, in this
   * order, for host and port, a stats type, a database name and a valid stats type name, and calls
   * usage and returns false at the first gap. Unknown options are logged and skipped rather than
   * rejected.
   */
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try {
      boolean hostFlag = false;
      boolean portFlag = false;
      boolean intervalFlag = false;
      boolean dbNameFlag = false;
      boolean statsTypeFlag = false;
      boolean retryFlag = false;
      boolean userFlag = false;
      boolean pwdFlag = false;

      int c;
      LongOpt longopts[] = new LongOpt[10];
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');

      // In the option string, a colon after a letter marks an option that takes a value, while D
      // and e are plain switches. setOpterr(false) stops Getopt printing its own messages, so
      // unknown options reach the '?' case quietly.
      Getopt g = new Getopt(className, args, "h:p:n:i:t:r:U:P:De", longopts);
      g.setOpterr(false);
      String optarg = null;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            // Each flag records that its option was seen. The flags are checked after the loop and
            // are also passed to getAndCheckOptArg.
            hostName = getAndCheckOptArg(hostFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for DB2 Server = " + hostName);
            hostFlag = true;
            break;

          case 'p':
            port = getAndCheckOptArg(portFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for DB2 Server = " + port);
            portFlag = true;
            break;

          case 'n':
            dbname = getAndCheckOptArg(dbNameFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "database name for DB2 Server = " + dbname);
            dbNameFlag = true;
            break;

          case 'i':
            optarg =  getAndCheckOptArg(intervalFlag, c, g);
            intervalFlag = true;
            // ValidateInterval turns the text into the value that runOnce passes to Thread.sleep.
            interval = cmonUtils.ValidateInterval(optarg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + optarg + ", After validation Interval = " + interval);
            break;

          case 'r':
            optarg =  getAndCheckOptArg(retryFlag, c, g);
            retryFlag = true;
            try
            {
              maxRetryConnection = Integer.parseInt(optarg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + optarg);
            }catch(Exception e)
            {
              // On a value that is not a number, maxRetryConnection keeps whatever value it had
              // before parsing.
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + optarg + ", Setting default value 60");
            }  
            break; 

          case 't':
            statsType = getAndCheckOptArg(statsTypeFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
            statsTypeFlag = true;
            break;

          case 'D':
            // Set the runtime debug flag
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'U':
           userName = getAndCheckOptArg(userFlag, c, g);
           cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for DB2 Server = " + userName);
           userFlag = true;
           break;

          case 'P':
           // Only the fact that a password was given is logged here, not its value.
           password = getAndCheckOptArg(pwdFlag, c, g);
           cmonLog.debugLog(className, "parseOption", "", "","Password for DB2 Server is given.");
           pwdFlag = true;
           break;
          
          case 'e':
              // Option order does not matter, because -e only sets a flag that connect reads when
              // it uses password.
              isPasswordEncrypted = true;
              break;

        case '?':
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break; 
        }
      }

      // Host and port go into the JDBC URL, so both are required. Unlike the two stats type
      // checks, this one also reports an error code, ERR_E181, to the client.
      if (!hostFlag || !portFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] or [-p/--port] is required.", executor, cmonLog);
        usage("Mandatory option [-h/--host] or [-p/--port] is required.");
        return false;
      }

      if(!statsTypeFlag)
      {
        usage("Mandatory option [-t/--statsName] is required");
        return false;
      }

      if (!dbNameFlag) {
        Utils.logErrorMsg(className, outToClient, "ERR_E185", "Mandatory option [-n/--dbName] is required.", executor, cmonLog);
        usage("Mandatory option [-n/--dbName] is required");
        return false;
      }
      
      // This runs after the database name check, so an unknown stats name together with a missing
      // -n reports only the missing -n. Matching ignores case, so BUFFERPOOL is accepted.
      if(!statsType.equalsIgnoreCase("bufferPool") && !statsType.equalsIgnoreCase("transaction") && !statsType.equalsIgnoreCase("ioActivity") && !statsType.equalsIgnoreCase("cache")
              && !statsType.equalsIgnoreCase("logActivity") && !statsType.equalsIgnoreCase("connection"))
      {
        usage("Mandatory option [-t/--statsName] should be given anyone of the bufferPool, transaction, ioActivity, cache, logActivity or connection.");
        return false;
      }
      
      return true;

    }catch (Exception e) {
      // Any exception returns false after reporting ERR_E270, without calling usage.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
  }
  
  /**
   * Runs the monitor in the current process. A missing or invalid option exits the process through
   * usage and closeMonitor before runOnce is reached.
   */
  public static void main(String args[]) {
    cm_ibm_db2_stats obj = new cm_ibm_db2_stats();
    obj.isFromMain = true;   
    // Wrapping System.out sends each sample line that sendData writes to standard output.
    obj.outToClient = new DataOutputStream(System.out);
    obj.parseOption(args);
    obj.runOnce();
  }


}
