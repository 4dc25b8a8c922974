/*
 * Polls a database once per interval for cart-size figures in the window that just ended. It folds
 * the rows into per-channel totals or one overall average and sends one formatted line per sample
 * to the client stream. startMonitor or main passes the command line to parseOption, which fills
 * configuration and the query mode. runOnce then loads the query set, connects and loops until the
 * test ends, the heartbeat or executor says stop, or the retry limit is reached. Each cycle runs
 * generateQueryParameter and executeCartSizeQuery and, on success, printData; they share the
 * window in timeRangeMap, the totals in the two maps and avgCartSize, and the connection in conn.
 * An exception escaping the loop goes to restartMonitor, which calls runOnce again.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.DBConfiguration;
import com.dorrerio.monitoring.common.DBConnectionFactory;
import com.dorrerio.monitoring.common.Utils;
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
import java.util.Date;
import java.util.HashMap;

public class cm_oracledb_atg_cart_stats extends cm_generic_monitor implements Monitor {

  /**
   * The one connection used by the loop in runOnce and by the query. connect replaces it and
   * closeConnection closes it but keeps the reference, which is why runOnce tests isClosed rather
   * than null before reusing it.
   */
  Connection conn = null;

  /**
   * The query modes selected with -C and kept in QueryType; parseOption rejects any other byte
   * value. Mode 0 produces one overall average, while the other four fill the per-channel maps and
   * differ in which columns and statuses their rows carry.
   */
  public static final byte AVG_OVER_ALL_CART_SIZE = 0;
  public static final byte AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE = 1;
  public static final byte AVG_PER_CHANNEL_CART_SIZE = 2;
  public static final byte AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE = 3;
  public static final byte AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE = 4;

  /**
   * Pattern with a 12-hour clock, an AM/PM marker and milliseconds; generateQueryParameter uses it
   * both to format the window bounds and to parse them back.
   */
  SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS aaa");
  /**
   * False until restartMonitor sets it. While false, a failed connect closes the monitor. Once
   * true, connect only logs the failure and returns whatever conn already held.
   */
  private boolean retryFlag;
  /**
   * Milliseconds spent in the last query step, recorded on success and on failure. runOnce
   * subtracts it from interval so the next sample starts about one interval after the previous
   * one; while it is 0 the loop sleeps the full interval.
   */
  long lastQueryTime = 0;
  /**
   * Key 1 holds the window start and key 2 the window end; the keys are the same numbers as the
   * JDBC parameter positions they are bound to in executeCartSizeQuery.
   */
  private HashMap<Integer, Timestamp> timeRangeMap = new HashMap<Integer, Timestamp>();

  /**
   * Filled in two stages: parseOption sets host, port, user, password, database name and type, and
   * runOnce adds driver and URL. Each constructor hands this same object to connectionFactory.
   */
  DBConfiguration configuration = new DBConfiguration();

  DBConnectionFactory connectionFactory = null;
  /**
   * Rebuilt on every entry to runOnce from the configured database type; it supplies the driver,
   * the URL and the SQL text for each mode.
   */
  private ATGDBQuery atgdbQuery = null;
  /**
   * Summed cart sizes keyed as CHANNEL_COMPLETE and CHANNEL_PENDING. Every key must already exist
   * before a row adds to it, because get on a missing key returns null and unboxing that null
   * throws NullPointerException.
   */
  private HashMap<String, Double> channelDataMap = new HashMap<>();
  /**
   * Used only in mode 0; reset to 0 at the start of each cycle, so a query that returns no rows
   * reports 0.
   */
  private double avgCartSize = 0;
  /**
   * Order counts per channel keyed as CHANNEL_ORDER. Each count is the denominator for both the
   * complete and the pending average of that channel.
   */
  private HashMap<String, Double> ordersDataMap = new HashMap<>();
  /**
   * Stays 0, the overall-average mode, when -C is not given.
   */
  private byte QueryType = 0; //DEFAULT
  /**
   * Null when the no-argument constructor is used, as from main; printData then sends no sample
   * markers.
   */
  private MonParameters monParam = null;

  /**
   * Resets both maps and seeds every key with 0, so totals never carry over between cycles and
   * every channel appears in the output even when the query returns no rows for it. runOnce calls
   * this for every mode except 0.
   */
  public void initChannelDataMap()
  {
    cmonLog.debugLog(className, "initChannelDataMap", "", "", "Method called to reinitiate the maps." );

    channelDataMap.clear();

    ordersDataMap.clear();

    // Nine channels with two statuses each. The key spellings must match those used in
    // executeCartSizeQuery and in the three formatting methods, or a lookup returns null.
    channelDataMap.put("WEBSTORE_COMPLETE", 0d);
    channelDataMap.put("WEBSTORE_PENDING", 0d);
    channelDataMap.put("CSC_COMPLETE", 0d);
    channelDataMap.put("CSC_PENDING", 0d);
    channelDataMap.put("KIOSK_COMPLETE", 0d);
    channelDataMap.put("KIOSK_PENDING", 0d);
    channelDataMap.put("MOBILE_COMPLETE", 0d);
    channelDataMap.put("MOBILE_PENDING", 0d);
    channelDataMap.put("TABLET_COMPLETE", 0d);
    channelDataMap.put("TABLET_PENDING", 0d);
    channelDataMap.put("IPHONE_COMPLETE", 0d);
    channelDataMap.put("IPHONE_PENDING", 0d);
    channelDataMap.put("IPAD_COMPLETE", 0d);
    channelDataMap.put("IPAD_PENDING", 0d);
    channelDataMap.put("ANDROID_COMPLETE", 0d);
    channelDataMap.put("ANDROID_PENDING", 0d);
    channelDataMap.put("OTHERS_COMPLETE", 0d);
    channelDataMap.put("OTHERS_PENDING", 0d);
    // One counter per channel, shared by both statuses. Example: one COMPLETE row of size 4 and
    // one INCOMPLETE row of size 2 on CSC give an order count of 2 and averages of 2.0 and 1.0.
    ordersDataMap.put("WEBSTORE_ORDER", 0d);
    ordersDataMap.put("CSC_ORDER", 0d);
    ordersDataMap.put("KIOSK_ORDER", 0d);
    ordersDataMap.put("MOBILE_ORDER", 0d);
    ordersDataMap.put("TABLET_ORDER", 0d);
    ordersDataMap.put("IPHONE_ORDER", 0d);
    ordersDataMap.put("IPAD_ORDER", 0d);
    ordersDataMap.put("ANDROID_ORDER", 0d);
    ordersDataMap.put("OTHERS_ORDER", 0d);
  }

  /**
   * Constructor for a run hosted by a Server. The log names and className are assigned before
   * configureLogsAndParam is called with the server's parameters. startMonitor later takes the
   * output stream and the argument string from the same server.
   */
  public cm_oracledb_atg_cart_stats(Server s) {

    server = s;
    debugLogfileName = "cm_oracledb_atg_cart_stats_debug";
    errorLogfileName = "cm_oracledb_atg_cart_stats_error";
    className = "cm_oracledb_atg_cart_stats";
    configureLogsAndParam(s.monParameters);
    monParam = s.monParameters;
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /**
   * Constructor used by main, with neither server nor executor. monParam stays null, and both stop
   * checks in runOnce are skipped, so only the test-over check, the retry limit or an exception
   * path ends the loop.
   */
  public cm_oracledb_atg_cart_stats() {
    super();
    debugLogfileName = "cm_oracledb_atg_cart_stats_debug";
    errorLogfileName = "cm_oracledb_atg_cart_stats_error";
    className = "cm_oracledb_atg_cart_stats";
    configureLogsAndParam(null);
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  /**
   * Constructor for a run driven by a MonitorExecutor. startMonitor reads the argument string from
   * the executor, and runOnce stops once executor.isMonitorOver() returns true.
   */
  public cm_oracledb_atg_cart_stats(MonitorExecutor me) {

    executor = me;

    debugLogfileName = "cm_oracledb_atg_cart_stats_debug";
    errorLogfileName = "cm_oracledb_atg_cart_stats_error";
    className = "cm_oracledb_atg_cart_stats";
    configureLogsAndParam(me.getMonParameters());
    monParam = me.getMonParameters();
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }

  @Override
  public void usage(String message) {
    // Logs the caller's reason first, then the option summary, both as Critical events, and ends
    // by closing the monitor; every caller returns right after calling this.
    logEvent("Critical", message );

    String usage = "Usage - java " + className +
      " -h/--host <Host>, -p/--port <port number>, -U/--user <User Name>, -P/--pwd <Password>, -n/--dbName <DB Name>, " +
      "-i/--interval <Interval in milli-seconds>, -r/--isEncryptPwd <Retry flag>, -D/--isDebug <To enable debug log>, -X/--vecPrefix <vector prefix>, " +
      "-t/--dbType <Database type>, -C/--queryMode <Query type>";

    logEvent("Critical", usage );

    closeMonitor();
  }

  /**
   * Returns conn after trying to replace it. The new connection is obtained before the old one is
   * closed, so a failed attempt leaves the previous value in place: null on a first run, or the
   * earlier connection during a retry.
   */
  private Connection connect()
  {
    cmonLog.debugLogAlways(className, "connect", "", "", "method called with configuration: " + configuration);
    try {

      Connection newConn = connectionFactory.getConnection();
      closeConnection();
      conn = newConn;
    }
    catch (SQLException fe)
    {
      // Under a retry the failure is only logged, leaving restartMonitor's count to decide when to
      // stop; on the first run it ends the monitor at once.
      if(retryFlag)
      {
        cmonLog.debugLogAlways(className, "connect", "", "", "Error is coming to make connection  Error Code is: " + fe.getErrorCode() + " and SQL state is :" + fe.getSQLState());
        cmonLog.errorLog(className, "connect", "", "", "Error is coming to make connection  Error Code is: " + fe.getErrorCode() + " and SQL state is :" + fe.getSQLState());
      }
      else
      {
        logEvent("Critical", "Exception in establishing connection with server.");
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server = ", fe);
        closeMonitor();
      }
    }
    catch (Exception e)
    {
      if(retryFlag)
      {
        cmonLog.errorLog(className, "connect", "", "", "unable to create connection , trying from restartMonitor.");
      }
      else
      {
        cmonLog.stackTraceLog(className, "connect", "", "", "Exception is coming in making connection to database server " , e);
        closeMonitor();
      }
    }

    return conn;
  }

  /**
   * Builds the query window from one reading of the clock: it starts interval milliseconds before
   * that instant and ends at it. With an interval of 60000, the window is the 60 seconds up to the
   * moment of the call. It returns false on a formatting or parse error, and the caller then
   * treats the cycle as failed.
   */
  private boolean generateQueryParameter()
  {
    cmonLog.debugLog(className, "generateQueryParameter", "", "", "method called.");
    try
    {
      long currTime = System.currentTimeMillis();

      String strFromTime = "";
      String strToTime = "";

      // The bounds are turned into text and parsed back, so the debug log shows the same values
      // that are bound as Timestamps.
      strFromTime = dateFormatter.format(new Date(currTime - interval));
      strToTime = dateFormatter.format(new Date(currTime));

      cmonLog.debugLog(className, "generateQueryParameter", "", "", "Query start date time: - " + strFromTime +" ,Query end Date time: - " + strToTime );

      Timestamp startDateTime = new Timestamp(dateFormatter.parse(strFromTime).getTime());
      Timestamp endDateTime = new Timestamp(dateFormatter.parse(strToTime).getTime());

      // Both keys are overwritten each cycle, so the map never holds more than two entries.
      timeRangeMap.put(1, startDateTime);
      timeRangeMap.put(2, endDateTime);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "generateQueryParameter", "", "", "Exception is parsing the date time", e);
      return false;
    }

    return true;
  }

  /**
   * Returns true only when generateQueryParameter and executeCartSizeQuery both succeed. Elapsed
   * time is recorded in lastQueryTime whether or not the query succeeds. Any exception is logged
   * and the connection closed, and false is returned.
   */
  private boolean execteQueryAndCalcValues()
  {
    cmonLog.debugLog(className, "execteQueryAndCalcValues", "", "", "method called." );

    try
    {
      if(!generateQueryParameter())
      {
        return false;
      }

      // The timing spans query lookup, preparation, execution and row processing, since all of
      // them run inside executeCartSizeQuery.
      long startTime = System.currentTimeMillis();

      int i = 0;

      if(executeCartSizeQuery())
      {
        lastQueryTime = System.currentTimeMillis() - startTime;
        return true;
      }
      else
      {
        lastQueryTime = System.currentTimeMillis() - startTime;
        i = 1;
      }

      if(i == 0)
      {
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "execteQueryAndCalcValues", "", "", "Exception is coming in execute query as follows: - ", e);

      // Closing here makes conn.isClosed() true, so the next pass of the runOnce loop reconnects
      // before querying.
      closeConnection();
    }

    return false;
  }

  /**
   * Does nothing when no connection was ever obtained. The reference is kept after closing, and a
   * failure to close is only logged.
   */
  private void closeConnection()
  {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called" );

    if(conn == null)
      return ;

    try
    {
      conn.close();
    }
    catch (SQLException fe)
    {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", fe);
    }
  }

  /**
   * Maps the current mode to the fixed query ID that atgdbQuery loaded from its configuration:
   * mode 0 to 5, 1 to 7, 2 to 8, 3 to 9 and 4 to 10. Any other mode yields an empty string, which
   * parseOption keeps from arising by rejecting those modes.
   */
  private String getQuery()
  {

    if(QueryType == AVG_OVER_ALL_CART_SIZE)
    {
      return atgdbQuery.getQuery((byte) 5);
    }
    else
    if(QueryType == AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE)
    {
      return atgdbQuery.getQuery((byte) 7);
    }
    else
    if(QueryType == AVG_PER_CHANNEL_CART_SIZE)
    {
      return atgdbQuery.getQuery((byte) 8);
    }
    else
    if(QueryType == AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE)
    {
      return atgdbQuery.getQuery((byte) 10);
    }
    else
    if(QueryType == AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE)
    {
      return atgdbQuery.getQuery((byte) 9);
    }

    return "";
  }

  /**
   * Runs the mode's query over the current window and adds each row to the totals. The configured
   * SQL is expected to take the start and end Timestamps as its first and second parameters. It
   * returns false on an SQLException or when closing the statement or result set fails.
   */
  private boolean executeCartSizeQuery()
  {
    cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "method called. Time Range = " + timeRangeMap);

    PreparedStatement dbStatement = null;

    ResultSet rs = null;
    try
    {
      long startTime = System.currentTimeMillis();

      String queryToBeExecuted = getQuery();
      cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "Query to be execute : " + queryToBeExecuted);

      dbStatement = conn.prepareStatement( getQuery() );
      dbStatement.setTimestamp(1,timeRangeMap.get(1));
      dbStatement.setTimestamp(2,timeRangeMap.get(2));

      cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "Query to be execute with time Range : " + timeRangeMap.get(1) + " : " + timeRangeMap.get(2));

      rs = dbStatement.executeQuery();
      double dTimeTakenByQuery = (System.currentTimeMillis() - startTime) / 1000.0;

      cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "Time taken by Query Processed Order Query is: " + dTimeTakenByQuery + " secs., Result Set Size = " + rs.getFetchSize());

      // In mode 0 each row overwrites avgCartSize, so the first column of the last row is what
      // gets reported. In other modes every row adds to the totals.
      while (rs.next())
      {
        if(QueryType == AVG_OVER_ALL_CART_SIZE)
        {
          avgCartSize = rs.getDouble(1);
          cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "Average Cart Size = " + avgCartSize);
        }
        else
        {
          // Cart size is always column 1. Modes 3 and 4 read the channel from column 3 and take
          // the status from the mode. Mode 2 reads status from column 4 and channel from column 6.
          // Mode 1 reads status from column 3, channel from column 5 and an order count from
          // column 2.
          String status = null;
          String channel = null;
          double cartSize = 0;
          double ordersCount = 0;

          cartSize = rs.getDouble(1);

          if(QueryType == AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE)
          {
            status = "INCOMPLETE";
            channel = rs.getString(3);
            ordersCount = 1;
          }
          else
          if(QueryType == AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE)
          {
            status = "COMPLETE";
            channel = rs.getString(3);
            ordersCount = 1;
          }
          else
          if(QueryType == AVG_PER_CHANNEL_CART_SIZE)
          {
            channel = rs.getString(6);
            status = rs.getString(4);
            ordersCount = 1;
          }
          else
          {
            // Mode 1 rows are already grouped, so column 2 gives how many orders the row stands
            // for. In the other modes each row counts as one order.
            channel = rs.getString(5);
            status = rs.getString(3);
            ordersCount = rs.getDouble(2);
          }

          cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "Result Set => Sales Channel =" + channel + ", STATUS = " + status + " , Cart Size =" + cartSize);


          // Channel names match case-insensitively, WEB and WEBSTORE share one bucket, and any
          // name not listed falls into OTHERS. A null channel or status throws
          // NullPointerException, which is not an SQLException and so is caught in
          // execteQueryAndCalcValues after the finally block runs.
          if(channel.equalsIgnoreCase("WEBSTORE") || channel.equalsIgnoreCase("WEB"))
          {
            // Only COMPLETE or INCOMPLETE add to a cart-size sum. The order counter below is
            // increased for every row on this channel whatever its status.
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("WEBSTORE_COMPLETE", channelDataMap.get("WEBSTORE_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("WEBSTORE_PENDING", channelDataMap.get("WEBSTORE_PENDING") + cartSize);

            ordersDataMap.put("WEBSTORE_ORDER", ordersDataMap.get("WEBSTORE_ORDER") + ordersCount);
          }
          else
          if(channel.equalsIgnoreCase("CSC"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("CSC_COMPLETE", channelDataMap.get("CSC_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("CSC_PENDING", channelDataMap.get("CSC_PENDING") + cartSize);

            ordersDataMap.put("CSC_ORDER", ordersDataMap.get("CSC_ORDER") + ordersCount);
          }

          else
          if(channel.equalsIgnoreCase("KIOSK"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("KIOSK_COMPLETE", channelDataMap.get("KIOSK_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("KIOSK_PENDING", channelDataMap.get("KIOSK_PENDING") + cartSize);

            ordersDataMap.put("KIOSK_ORDER", ordersDataMap.get("KIOSK_ORDER") + ordersCount);
          }

          else
          if(channel.equalsIgnoreCase("MOBILE"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("MOBILE_COMPLETE", channelDataMap.get("MOBILE_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("MOBILE_PENDING", channelDataMap.get("MOBILE_PENDING") + cartSize);

            ordersDataMap.put("MOBILE_ORDER", ordersDataMap.get("MOBILE_ORDER") + ordersCount);
          }
          else
          if(channel.equalsIgnoreCase("TABLET"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("TABLET_COMPLETE", channelDataMap.get("TABLET_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("TABLET_PENDING", channelDataMap.get("TABLET_PENDING") + cartSize);

            ordersDataMap.put("TABLET_ORDER", ordersDataMap.get("TABLET_ORDER") + ordersCount);
          }
          else
          if(channel.equalsIgnoreCase("IPHONE"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("IPHONE_COMPLETE", channelDataMap.get("IPHONE_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("IPHONE_PENDING", channelDataMap.get("IPHONE_PENDING") + cartSize);

            ordersDataMap.put("IPHONE_ORDER", ordersDataMap.get("IPHONE_ORDER") + ordersCount);
          }
          else
          if(channel.equalsIgnoreCase("IPAD"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("IPAD_COMPLETE", channelDataMap.get("IPAD_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("IPAD_PENDING", channelDataMap.get("IPAD_PENDING") + cartSize);

            ordersDataMap.put("IPAD_ORDER", ordersDataMap.get("IPAD_ORDER") + ordersCount);
          }
          else
          if(channel.equalsIgnoreCase("ANDROID"))
          {
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("ANDROID_COMPLETE", channelDataMap.get("ANDROID_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("ANDROID_PENDING", channelDataMap.get("ANDROID_PENDING") + cartSize);

            ordersDataMap.put("ANDROID_ORDER", ordersDataMap.get("ANDROID_ORDER") + ordersCount);
          }
          else
          {
            // Catch-all bucket for channels not matched above, with the same status handling as
            // the named channels.
            if(status.equalsIgnoreCase("COMPLETE"))
              channelDataMap.put("OTHERS_COMPLETE", channelDataMap.get("OTHERS_COMPLETE") + cartSize);
            else
            if(status.equalsIgnoreCase("INCOMPLETE"))
              channelDataMap.put("OTHERS_PENDING", channelDataMap.get("OTHERS_PENDING") + cartSize);
            ordersDataMap.put("OTHERS_ORDER", ordersDataMap.get("OTHERS_ORDER") + ordersCount);
          }
        }

        // Logged after every row, so the debug log shows the running totals as they grow.
        cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "collected channel data map=" + channelDataMap);
        cmonLog.debugLog(className, "executeCartSizeQuery", "", "", "collected orders data map=" + ordersDataMap);
      }
    }
    catch (SQLException ex){
      cmonLog.errorLog(className, "executeCartSizeQuery", "", "", "Caught Exception for query: -- Error code is : " + ex.getErrorCode());
      cmonLog.stackTraceLog(className, "executeCartSizeQuery", "", "",  "Caught Exception : " , ex);
      return false;
    } finally {
      // A return inside finally replaces the normal result, so a failure to close either object
      // makes the cycle count as failed even if every row was read.
      try {
        dbStatement.close();
        rs.close();
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "executeCartSizeQuery", "", "", "Caught Exception in closing Prepared stmt or ResultSet. ", e);
        return false;
      }
    }

    return true;
  }

  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try
    {
      // The query set, driver and URL are reloaded on every entry, including each re-entry from
      // restartMonitor.
      atgdbQuery = new ATGDBQuery(configuration.getDbType(), cmonLog, cmonConfig);
      if(!atgdbQuery.loadbQueryFromConfig())
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
        cmonLog.debugLog(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");

        logEvent("Critical", "Unable to read query configuration file successfully. so closing monitor.");

        closeMonitor();
        return;
      }

      // Driver and URL are set on configuration before connect() asks connectionFactory for a
      // connection.
      configuration.setDriver(atgdbQuery.getDriver());
      configuration.setUrl(atgdbQuery.getURL());
      conn = connect();
      // Null only when no connection was ever obtained. usage then logs the target and closes the
      // monitor.
      if(conn == null)
      {
        usage("Connection is not establised for Oracle Server (" + configuration + ")");
        return;
      }
      do
      {

        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " +  strTestRun);
          closeConnection();
          closeMonitor();
          return;
        }

        // Without this reset the totals of earlier cycles would be added into the current sample.
        if(QueryType == AVG_OVER_ALL_CART_SIZE)
        {
          avgCartSize = 0;
        }
        else
        {
          initChannelDataMap();
        }

        // Reconnects after a previous cycle closed the connection on an exception.
        if(conn.isClosed())
          conn = connect();

        // Success resets currRetry, so the limit counts consecutive failed cycles. A failed cycle
        // sends nothing. If currRetry is 0 and maxRetryConnection is 3, three failures raise it to
        // 3 and the fourth closes the monitor.
        if(execteQueryAndCalcValues())
        {
          currRetry = 0;
          printData();
        }
        else
        {
          if (currRetry == maxRetryConnection)
          {

            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeConnection();
            closeMonitor();
            return;
          }

          currRetry++;

          logEvent("Critical", "Oracle Server (" + configuration + ") Stats are not able to captured. Current Retry Count = " + currRetry);
        }

        // A hosted run stops when the heartbeat read reports the connection closed. An executor
        // run stops when the executor reports the monitor is over.
        if(server != null) {
          if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor = " +  className);
            closeConnection();
            closeMonitor();
            return;
          }
        }
        else if ((executor != null) && executor.isMonitorOver()) {
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeConnection();
          closeMonitor();
          return;
        }

        // Keeps a steady sampling rate. With an interval of 60000 and a query taking 2500 ms, the
        // loop sleeps 57500 ms. A query that takes the whole interval or longer starts the next
        // sample at once.
        if(lastQueryTime > 0)
        {
          if (lastQueryTime < interval)
          {
           long sleepTime = interval - lastQueryTime;
           cmonLog.debugLog(className, "runOnce", "", "", "Last Query taken time = " + lastQueryTime + " ms. so monitor will sleep for = " + sleepTime + " ms.");
           Thread.sleep(sleepTime);
          }
           else
           {
             cmonLog.debugLogAlways(className, "runOnce", "", "", "Last query taken time(" + lastQueryTime + " ms) is more than interval("+interval+"). So monitor won't sleep, monitor is going to captured another sample");
          }
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval );
          Thread.sleep(interval);
        }

      }while(true);

    }
    catch (Exception e)
    {
      // Reached by any exception from the loop, including an interrupted sleep or a failing
      // isClosed check; control passes to restartMonitor.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce" , e);
      logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
      restartMonitor();
    }
  }

  private void printData()
  {
    cmonLog.debugLog(className, "printData", "", "","Method Started");
    try {
      String result = "";

      result = getData();

      if((monParam != null ) && (monParam.getNumSamples() > 1)){
        sendData("SAMPLE_BEGIN" + "\n");
      }

      if (!result.equals(""))
      {
        cmonLog.debugLog(className, "printData", "", "", "Result = " + result);
        sendData(result + "\n");
      }
      else
        cmonLog.debugLog(className, "printData", "", "", "Sample is not captured");

      if((monParam != null ) && (monParam.getNumSamples() > 1)){
       sendData("SAMPLE_END" + "\n");
      }
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      logEvent("Critical", "Connection closed by netstorm");
      closeMonitor();
    }
  }

  /**
   * Divides the summed cart size by the order count and formats the ratio with
   * cmonUtils.fmtDouble; a sum of 12 over 4 orders gives 3. A zero or negative count returns "0.0"
   * instead of dividing.
   */
  private String getAverageValue(double numerator, double denominator)
  {
    cmonLog.debugLog(className, "getAverageValue", "", "", "Method called. Where cart size=" + numerator + ", and orders count=" + denominator);
    if(denominator > 0)
      return cmonUtils.fmtDouble(numerator / denominator);

    return "0.0";
  }

  /**
   * Nine complete-order averages in fixed channel order: WEBSTORE, CSC, KIOSK, MOBILE, TABLET,
   * IPHONE, IPAD, ANDROID, OTHERS. Readers of the output rely on this order.
   */
  private String getCompleteAverageCartSize()
  {
    return getAverageValue(channelDataMap.get("WEBSTORE_COMPLETE"), ordersDataMap.get("WEBSTORE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("CSC_COMPLETE"), ordersDataMap.get("CSC_ORDER"))
      + separator + getAverageValue(channelDataMap.get("KIOSK_COMPLETE"), ordersDataMap.get("KIOSK_ORDER"))
      + separator + getAverageValue(channelDataMap.get("MOBILE_COMPLETE"), ordersDataMap.get("MOBILE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("TABLET_COMPLETE"), ordersDataMap.get("TABLET_ORDER"))
      + separator + getAverageValue(channelDataMap.get("IPHONE_COMPLETE"), ordersDataMap.get("IPHONE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("IPAD_COMPLETE"), ordersDataMap.get("IPAD_ORDER"))
      + separator + getAverageValue(channelDataMap.get("ANDROID_COMPLETE"), ordersDataMap.get("ANDROID_ORDER"))
      + separator + getAverageValue(channelDataMap.get("OTHERS_COMPLETE"), ordersDataMap.get("OTHERS_ORDER"))
      + separator;

  }

  /**
   * Nine pending-order averages in the same channel order as the complete-order line.
   */
  private String getPendingAverageCartSize()
  {
    return getAverageValue(channelDataMap.get("WEBSTORE_PENDING"), ordersDataMap.get("WEBSTORE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("CSC_PENDING"), ordersDataMap.get("CSC_ORDER"))
      + separator + getAverageValue(channelDataMap.get("KIOSK_PENDING"), ordersDataMap.get("KIOSK_ORDER"))
      + separator + getAverageValue(channelDataMap.get("MOBILE_PENDING"), ordersDataMap.get("MOBILE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("TABLET_PENDING"), ordersDataMap.get("TABLET_ORDER"))
      + separator + getAverageValue(channelDataMap.get("IPHONE_PENDING"), ordersDataMap.get("IPHONE_ORDER"))
      + separator + getAverageValue(channelDataMap.get("IPAD_PENDING"), ordersDataMap.get("IPAD_ORDER"))
      + separator + getAverageValue(channelDataMap.get("ANDROID_PENDING"), ordersDataMap.get("ANDROID_ORDER"))
      + separator + getAverageValue(channelDataMap.get("OTHERS_PENDING"), ordersDataMap.get("OTHERS_ORDER"));

  }

  /**
   * Eighteen values, the complete then the pending average for each channel in the usual channel
   * order. Both values of a channel share the same order-count denominator.
   */
  private String getAverageInCompAndCompleteCartSize()
  {

    return getAverageValue(channelDataMap.get("WEBSTORE_COMPLETE"), ordersDataMap.get("WEBSTORE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("WEBSTORE_PENDING"), ordersDataMap.get("WEBSTORE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("CSC_COMPLETE"), ordersDataMap.get("CSC_ORDER"))
            + separator + getAverageValue(channelDataMap.get("CSC_PENDING"), ordersDataMap.get("CSC_ORDER"))
            + separator + getAverageValue(channelDataMap.get("KIOSK_COMPLETE"), ordersDataMap.get("KIOSK_ORDER"))
            + separator + getAverageValue(channelDataMap.get("KIOSK_PENDING"), ordersDataMap.get("KIOSK_ORDER"))
            + separator + getAverageValue(channelDataMap.get("MOBILE_COMPLETE"), ordersDataMap.get("MOBILE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("MOBILE_PENDING"), ordersDataMap.get("MOBILE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("TABLET_COMPLETE"), ordersDataMap.get("TABLET_ORDER"))
            + separator + getAverageValue(channelDataMap.get("TABLET_PENDING"), ordersDataMap.get("TABLET_ORDER"))
            + separator + getAverageValue(channelDataMap.get("IPHONE_COMPLETE"), ordersDataMap.get("IPHONE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("IPHONE_PENDING"), ordersDataMap.get("IPHONE_ORDER"))
            + separator + getAverageValue(channelDataMap.get("IPAD_COMPLETE"), ordersDataMap.get("IPAD_ORDER"))
            + separator + getAverageValue(channelDataMap.get("IPAD_PENDING"), ordersDataMap.get("IPAD_ORDER"))
            + separator + getAverageValue(channelDataMap.get("ANDROID_COMPLETE"), ordersDataMap.get("ANDROID_ORDER"))
            + separator + getAverageValue(channelDataMap.get("ANDROID_PENDING"), ordersDataMap.get("ANDROID_ORDER"))
            + separator + getAverageValue(channelDataMap.get("OTHERS_COMPLETE"), ordersDataMap.get("OTHERS_ORDER"))
            + separator + getAverageValue(channelDataMap.get("OTHERS_PENDING"), ordersDataMap.get("OTHERS_ORDER"));

  }

  private String getData()
  {
    cmonLog.debugLog(className, "getData", "", "", "Method called. For DB Type = " + configuration.getDbType());
    String result = "";
    try {
      if((QueryType == AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE) || (QueryType == AVG_PER_CHANNEL_CART_SIZE))
      {
        return getAverageInCompAndCompleteCartSize();
      }
      else
      if(QueryType == AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE)
      {
        return getCompleteAverageCartSize();
      }
      else
      if(QueryType == AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE)
      {
        return getPendingAverageCartSize();
      }
      else
      {
        return Utils.fmtDouble(avgCartSize);
      }
    }
    catch (Exception e) {
       cmonLog.stackTraceLog(className, "getData", "", "" ,"Exception in getting data =", e);
    }
    return result;
  }

  /**
   * Waits one interval, sets retryFlag so that later connection failures are logged instead of
   * closing the monitor, counts the attempt, and re-enters runOnce. closeMonitor is called when
   * the test is over, but execution still continues to runOnce afterwards. Reaching the retry
   * limit closes the connection and the monitor and returns.
   */
  public void restartMonitor()
  {
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));
    try {
      // The wait comes first, so the next connection attempt is at least one interval after the
      // failure.
      Thread.sleep(interval);
    } catch (InterruptedException e1) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
    }

    if(cmonUtils.isTestOver(strTestRun, partitionID) == 1){
      cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " +  strTestRun);
      closeMonitor();
    }

    // From here on, connection failures inside runOnce are logged rather than closing the monitor.
    retryFlag = true;

    // Uses >= rather than the equality test in runOnce, so a count already past the limit also
    // stops here.
    if(currRetry >=maxRetryConnection) {
      cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. " + "Maximum limit '"+ maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
      closeConnection();
      closeMonitor();
      return;
    }

    currRetry = currRetry + 1;
    cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Calling RunOnce method again.");
    // Each retry nests another runOnce call on the stack, so nesting grows by one for every
    // restart until the limit is reached.
    runOnce();
  }


  /**
   * Fills configuration and the mode from the command line, then checks the mandatory options and
   * the mode against the database type. Mode 2 is rejected for MySQL, and modes 3 and 4 are
   * rejected for Oracle. A missing mandatory option is reported through usage(), which closes
   * the monitor, and parsing then returns false.
   */
  @Override
  public boolean parseOption(String[] argv)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called");

    try {
      boolean hostSet = false;
      boolean portSet = false;
      boolean userSet = false;
      boolean pwdSet = false;
      boolean dbNameSet = false;
      boolean intervalSet = false;
      boolean retrySet = false;
      int encryptFlag = 0;
      boolean dbTypeSet = false;
      boolean queryModeSet = false;

      // Eleven options. The retry count is long option maxRetryCount, and isDebug and isEncryptPwd
      // take no argument.
      LongOpt[] longopts = new LongOpt[11];

      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[8] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[9] = new LongOpt("queryMode", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[10] = new LongOpt("dbType", LongOpt.REQUIRED_ARGUMENT, null, 't');

      // In the short-option string a colon after a letter means the option requires an argument; D
      // and e are plain flags.
      Getopt g = new Getopt(className, argv, "h:p:U:P:n:i:r:C:t:De", longopts);

      // With error printing off, an unknown option comes back as '?' and is only logged below.
      g.setOpterr(false); // We'll do our own error handling

      int c;

      while ((c = g.getopt()) != -1) {

        switch (c) {

          case 'h':
            configuration.setHost(getAndCheckOptArg(hostSet, c, g));
            hostSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for Oracle ATG DB Server = " + configuration.getHost());
            break;
          case 'p':
            // A non-numeric port throws NumberFormatException, which reaches the outer catch and
            // returns false without calling usage.
            configuration.setPort(Integer.parseInt(getAndCheckOptArg(portSet, c, g)));
            portSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for Oracle ATG DB Server = " + configuration.getPort());
            break;
          case 'U':
            configuration.setUser(getAndCheckOptArg(userSet, c, g));
            userSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for Oracle ATG DB Server = " + configuration.getUser());
            break;
          case 'P':
            configuration.setPassword(getAndCheckOptArg(pwdSet, c, g));
            pwdSet = true;
            cmonLog.debugLog(className, "parseOption", "", "", "Password for Oracle ATG DB Server = ******");
            break;
          case 'n':
            configuration.setDbName(getAndCheckOptArg(dbNameSet, c, g));
            dbNameSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Databse Name as = " + configuration.getDbName());
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;
          case 'i':
            String validateInt = getAndCheckOptArg(intervalSet, c, g);
            intervalSet = true;
            // interval is in milliseconds. It sets both the sleep between samples and the length
            // of the query window.
            interval = cmonUtils.ValidateInterval(validateInt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + validateInt + ", After validation Interval = " + interval);
            break;
          case 'r':
            String strRetryCount = getAndCheckOptArg(retrySet, c, g);
            retrySet = true;
            try{
              // A non-numeric value is logged and maxRetryConnection keeps its previous value.
              maxRetryConnection = Integer.parseInt(strRetryCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + strRetryCount);
            }
            catch (Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + strRetryCount + ", Setting default value 60");
            }
            break;
          case 'e':
            encryptFlag = 1;
            // Tells configuration that the password option holds an encrypted value.
            configuration.setPasswordEncrypted(true);
            break;

          case 'C':
            String strQueryMode = null;
            try
            {
              strQueryMode = getAndCheckOptArg(queryModeSet, c, g);
              // A value that is not a number or lies outside the byte range goes to usage, which
              // closes the monitor. Parsing still continues, and QueryType keeps its previous
              // value.
              QueryType = Byte.parseByte(strQueryMode);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Query Type = " + QueryType);
            }
            catch (Exception e)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invaid Query Type " + strQueryMode, e);
              usage("Invalid option " +  c +" option.");
            }
            queryModeSet = true;
            break;

          case 't':
            String val = getAndCheckOptArg(dbTypeSet, c, g);
            // The database type selects the query set loaded in runOnce and drives the mode checks
            // below.
            configuration.setDbType(val);
            cmonLog.debugLogAlways(className, "parseOption", "", "Given value of DBType is = ", configuration.getDbType());
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
          default:
            break;
        }
      }

      // Host, port, user, password and database name are required. Interval, retry count, mode,
      // database type and the two flags are optional.
      if(!(hostSet && portSet && userSet  && pwdSet && dbNameSet))
      {
        usage("Mandatory option -h/--host <Host>, -p/--port <port number>, -U/--user <User Name> -P/--pwd <Password> -n/--dbName <DB Name>");
        return false;
      }

      // Rejects any mode outside the five constants before the database-type checks run.
      if((QueryType != AVG_OVER_ALL_CART_SIZE) && (QueryType != AVG_PER_CHANNEL_CART_SIZE) && (QueryType != AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE)
      && (QueryType != AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE) && (QueryType != AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE))
      {
        usage("Invalid Query Type(" + QueryType + ") is given");
        return false;
      }
      else if((QueryType == AVG_PER_CHANNEL_CART_SIZE) && (configuration.getDbType().equalsIgnoreCase(DBConfiguration.MYSQL)))
      {
        usage("Query Type(" + QueryType + ") is not be applicable for MySQL.");
        return false;
      }
      else if((QueryType == AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE || QueryType == AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE) &&
              (configuration.getDbType().equalsIgnoreCase(DBConfiguration.ORACLE)))
      {
        usage("Invalid Query Type(" + QueryType + ") is not be applicable for Oracle.");
        return false;
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing a", e);
      return false;
    }

    return true;
  }

  /**
   * Standalone entry: sample lines go to standard output, and runOnce runs on the calling thread
   * until the loop ends.
   */
  public static void main(String argv[]) {

    cm_oracledb_atg_cart_stats obj = new cm_oracledb_atg_cart_stats();
    obj.isFromMain = true;
    obj.outToClient = new DataOutputStream(System.out);
    obj.parseOption(argv);
    obj.runOnce();
  }

  @Override
  public void startMonitor() {
    try
    {
      String strArg = null;

      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);

        outToClient = server.outTOClient;
        strArg = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        strArg = executor.getMonParameters().cmdArgs;
      }

      String argsArray[] = cmonUtils.convertStringTOStringArray(strArg);

      if(!parseOption(argsArray))
        return;

      runOnce();
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
}
