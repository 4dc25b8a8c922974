/*
 * Collects MySQL server statistics at a fixed interval and sends them as formatted samples. The -t
 * option picks one of five stat families: activity, efficiency, resourceUtilization, replication
 * or groupReplication. parseOption fills the connection and sampling fields. runOnce then loops:
 * it reuses or opens the shared JDBC connection, getAndSetData runs the family's queries and turns
 * the rows into a model, and printData sends that model. Non-group families gather rows through
 * populateData into one map with upper-cased keys, and getAndSetData keeps that map as
 * prevStatsMap for the next sample. Group replication instead joins two performance_schema tables
 * on member id into modelDataMap, which holds one model per vector name.
 */
package com.dorrerio.monitoring.db.mysql;

import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Inherits logging, the interval, retry counting, the vector prefix and the send helpers from
 * cm_generic_monitor. The connection, the previous sample and the built models are instance
 * fields, so all samples taken by one instance share one connection and one baseline.
 */
public class cm_mysql_stats extends cm_generic_monitor implements Monitor {

  /**
   * These are the family names accepted by -t. Every comparison against statsType uses
   * equalsIgnoreCase, so "Activity" and "activity" take the same path.
   */
  static final String MYSQL_ACTIVITY = "activity";
  static final String MYSQL_EFFICIENCY = "efficiency";
  static final String MYSQL_RESOURCE_USAGE = "resourceUtilization";
  static final String MYSQL_REPLICATION = "replication";
  static final String MYSQL_GROUP_REPLICATION = "groupReplication";
  /**
   * The connection is shared across samples. createAndGetConnection reuses it while it is open.
   * closeConnection closes it but leaves the field pointing at the closed object, so the next
   * createAndGetConnection sees isClosed() and reconnects.
   */
  Connection conn = null;
  private String errMsg = "";
  /**
   * Set by -V. Only the value 2 changes behaviour: it sends resourceUtilization to the V2 model,
   * which also reports idle connections. Every other family ignores this field.
   */
  byte version = 1;

  /**
   * Maps "show slave status" column labels, matched case-sensitively, to the metrics reported for
   * replication. Any other label, including null, resolves to IGNORE. IGNORE has no case in the
   * switch of getReplicationMetricsMap, so that column is simply skipped.
   */
  enum COLUMNNAME {
    Slave_IO_State("Slave_IO_State"), Slave_IO_Running("Slave_IO_Running"), Slave_SQL_Running(
    "Slave_SQL_Running"), Seconds_Behind_Master("Seconds_Behind_Master"), SQL_Delay(
    "SQL_Delay"), SQL_Remaining_Delay("SQL_Remaining_Delay"), Relay_Log_Space(
    "Relay_Log_Space"), Slave_SQL_Running_State("Slave_SQL_Running_State"), Master_Retry_Count(
    "Master_Retry_Count"), IGNORE("");

    String columnName;

    private COLUMNNAME(String columnName) {
      this.columnName = columnName;
    }

    /**
     * A linear scan over values(). Because IGNORE carries an empty label, an empty column name
     * also resolves to IGNORE, which gives the same result as the fallback.
     */
    public static COLUMNNAME getColumnName(String columnName) {
      for (COLUMNNAME colName : COLUMNNAME.values()) {
        if (colName.columnName.equals(columnName)) {
          return colName;
        }
      }

      return IGNORE;
    }
  }

  /**
   * These are the values of the Slave_IO_Running and Slave_SQL_Running columns.
   * getReplicationMetricsMap turns NO, YES and CONNECTING into 0, 1 and 2.
   */
  enum SLAVEIORUNNINGSTATE {
    NO("No"), YES("Yes"), CONNECTING("Connecting");

    String state;

    private SLAVEIORUNNINGSTATE(String state) {
      this.state = state;
    }

    /**
     * Unlike the other lookups in this class, this one has no fallback entry. Any value other than
     * exactly "No", "Yes" or "Connecting", null included, throws IllegalArgumentException. That
     * exception leaves getReplicationMetricsMap and fails the whole sample.
     */
    public static SLAVEIORUNNINGSTATE getStateType(String state) {
      for (SLAVEIORUNNINGSTATE stateType : SLAVEIORUNNINGSTATE.values()) {
        if (stateType.state.equals(state)) {
          return stateType;
        }
      }
      throw new IllegalArgumentException("No Enum With Value Of for value: " + state);
    }

  }

  /**
   * Known Slave_IO_State texts. getReplicationMetricsMap gives each a numeric code from 1 to 14 in
   * declaration order, skipping BLANK. BLANK is declared before RECONNECTMASTER and yields "NaN"
   * rather than a number.
   */
  enum SLAVEIOSTATE {
    CHEKCINGMASTERVERSION("Checking master version"), CONNECTINGMASTER(
    "Connecting to master"), QUEUINGMASTEREVENT("Queueing master event to the relay log"), RECONNECTBINLOGFAILED(
    "Reconnecting after a failed binlog dump request"), RECONNECTMASTEREVENTFALIED(
    "Reconnecting after a failed master event read"), REGISTRATION(
    "Registering slave on master"), REQUESTBINLOG("Requesting binlog dump"), COMMITWAIT(
    "Waiting for its turn to commit"), SENDWAIT("Waiting for master to send event"), UPDTAEWAIT(
    "Waiting for master update"), MUTEXWAIT("Waiting for slave mutex on exit"), FREESPACE(
    "Waiting for the slave SQL thread to free enough relay log space"), RECONNECTBINLOG(
    "Waiting to reconnect after a failed binlog dump request"), BLANK(
    ""), RECONNECTMASTER("Waiting to reconnect after a failed master event read");

    String value;

    private SLAVEIOSTATE(String value) {
      this.value = value;
    }

    /**
     * An exact, case-sensitive match. Unknown text and null both fall back to BLANK, because
     * equals(null) is false for every entry. So this lookup never throws, unlike the running-state
     * lookup.
     */
    public static SLAVEIOSTATE getState(String state) {
      for (SLAVEIOSTATE iostate : SLAVEIOSTATE.values()) {
        if (iostate.value.equals(state)) {
          return iostate;
        }
      }
      return BLANK;
    }

  }

  /**
   * Slave_SQL_Running_State texts. The two "has read all relay log" variants are separate entries
   * but are reported with the same code, 5.
   */
  enum SLAVESQLRUNNINGSTATE {
    KILLINGSLAVE("Killing slave"), MAKETMPFILEAPPEND(
    "Making temporary file (append) before replaying LOAD DATA INFILE"), MAKETMPFILECREATE(
    "Making temporary file (create) before replaying LOAD DATA INFILE"), READINGEVENT(
    "Reading event from the relay log"), READALLRELAYLOG(
    "Slave has read all relay log; waiting for more updates"), READALLRELAYLOG1(
    "Slave has read all relay log; waiting for the slave I/O thread to update it"), WAITFOREVENT(
    "Waiting for an event from Coordinator"), WAITINGFORSLAVEMUTEX(
    "Waiting for slave mutex on exit"), WAITINGFORSLAVEWORKERS(
    "Waiting for Slave Workers to free pending events"), WAITINGFORNEXTEVENT(
    "Waiting for the next event in relay log"), WAITINGUNTILMASTERDELAY(
    "Waiting until MASTER_DELAY seconds after master executed event"), BLANK("");

    String sqlSate;

    private SLAVESQLRUNNINGSTATE(String sqlSate) {
      this.sqlSate = sqlSate;
    }

    /**
     * Same exact-match rule as SLAVEIOSTATE: an unknown state text, or null, falls back to BLANK
     * and is reported as "NaN".
     */
    public static SLAVESQLRUNNINGSTATE getSqlState(String sqlSate) {
      for (SLAVESQLRUNNINGSTATE state : SLAVESQLRUNNINGSTATE.values()) {
        if (state.sqlSate.equals(sqlSate)) {
          return state;
        }
      }
      return BLANK;
    }
  }
  
  
  /**
   * Column labels of the two group replication tables. One enum serves both queries. Columns a
   * query does not use have no case in that query's switch and are ignored.
   */
  enum GRPREPLCOLUMNNAME {
    CHANNEL_NAME("CHANNEL_NAME"), MEMBER_ID("MEMBER_ID"), MEMBER_HOST("MEMBER_HOST"),
    MEMBER_PORT("MEMBER_PORT"), MEMBER_STATE("MEMBER_STATE"), COUNT_TRANSACTIONS_IN_QUEUE("COUNT_TRANSACTIONS_IN_QUEUE"),
    COUNT_TRANSACTIONS_CHECKED("COUNT_TRANSACTIONS_CHECKED"), COUNT_CONFLICTS_DETECTED("COUNT_CONFLICTS_DETECTED"),
    COUNT_TRANSACTIONS_ROWS_VALIDATING("COUNT_TRANSACTIONS_ROWS_VALIDATING"), IGNORE("");
      
    String columnName;
    
    private GRPREPLCOLUMNNAME(String columnName) {
      this.columnName = columnName;
    }
    
    /**
     * Matching is case-insensitive, so "member_id" and "MEMBER_ID" resolve alike. An unknown or
     * null label returns IGNORE.
     */
    public static GRPREPLCOLUMNNAME getGRPReplColumnName(String columnName) {
      for(GRPREPLCOLUMNNAME grprpel: GRPREPLCOLUMNNAME.values()) {
        if(grprpel.columnName.equalsIgnoreCase(columnName))
          return grprpel;
      }
      return IGNORE;
    }
  }
  

  //Query to get the hosts of the current connections
  String uniqueConnectionQuery = "select host from INFORMATION_SCHEMA.PROCESSLIST";
  /**
   * populateData runs these in this order for every family except replication. Rows from the first
   * two are name/value pairs merged into one map. A status name equal to a variable name
   * overwrites it, because status runs second. The third query is recognised by string equality
   * with uniqueConnectionQuery, and its rows are only counted.
   */
  String[] queries = {"show global variables", "show global status", uniqueConnectionQuery};
  
  //performance_schema queries for average query runtime and error count
  String[] etcQuery = {"SELECT AVG(avg_microsec) AS query_runtime from ( SELECT ROUND((SUM(sum_timer_wait) / SUM(count_star))/ 1000000) AS avg_microsec FROM performance_schema.events_statements_summary_by_digest WHERE schema_name IS NOT NULL group by SCHEMA_NAME) AS temp_detail", 
    "SELECT SUM(sum_errors) err_count FROM performance_schema.events_statements_summary_by_digest WHERE schema_name IS NOT NULL"};
  /**
   * Returns at most one row on a replica. getReplicationMetricsMap reads that row's values by
   * fixed column positions of this statement, so its indices are tied to the column order this
   * statement produces.
   */
  String replicationStatsQuery = "show slave status";
  /**
   * Index 0 lists group members with id, host, port and state. Index 1 holds per-member counters.
   * getAndSetDataForGrpReplication runs them in that order and joins the results on MEMBER_ID.
   */
  String grpReplQueries [] = {"select * from performance_schema.replication_group_members", "select * from performance_schema.replication_group_member_stats"};
  String hostName;
  String port;
  String userName;
  String password;
  String statsType;
  // Optional field
  long connectTimeout = 60;
  /**
   * Both timeouts default to 60, and -w sets both to the same value. They reach the driver through
   * CmonUtils.dbTimeoutProperties when a connection is opened.
   */
  long readTimeout = 60;
  //Stats of the previous sample, used for diff values
  HashMap<String, String> prevStatsMap = null;
  /**
   * Rebuilt from scratch on every group replication sample, keyed by vector name. printData
   * iterates it to send one line per vector.
   */
  HashMap<String, MySQLModel> modelDataMap = null;
  /**
   * The single model for the non-group families. Each successful builder replaces it, and
   * printData reads it.
   */
  MySQLModel model = null;
  /**
   * Set by -e. The stored -P value is then passed through cmonUtils.decryptText before it is
   * handed to the driver.
   */
  private boolean isPasswordEncrypted = false;
  /**
   * Set by -s. Adds SSL and certificate verification parameters to the JDBC URL.
   */
  private boolean isSsl = false;

  /**
   * Used by main. Passes null parameters to configureLogsAndParam and leaves newMonParam unset
   * here.
   */
  public cm_mysql_stats() {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    configureLogsAndParam(null);
  }

  /**
   * Takes the monitor parameters from the executor. startMonitor later reads the command-line
   * arguments from newMonParam.
   */
  public cm_mysql_stats(MonitorExecutor executor) {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    newMonParam = executor.getMonParameters();
  }

  /**
   * Like the executor form, but takes the parameters from the server. It also uses the server's
   * output stream as the target for sendData.
   */
  public cm_mysql_stats(Server server) {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    this.server = server;
    configureLogsAndParam(server.monParameters);
    newMonParam = server.monParameters;
    this.outToClient = server.outTOClient;
  }

  @Override
  public void startMonitor() {
    // Runs the whole monitor lifetime: parseOption, then runOnce, which blocks until its loop
    // ends. Any exception that escapes is reported as ERR_E309 and logged with its stack trace.
    try {
      isFromMain = false;
      MonitorExecutor lVectorData = null;
      // The raw argument string is split into an array by cmonUtils and then parsed with Getopt in
      // parseOption.
      String arg = newMonParam.cmdArgs;
      if (parseOption(cmonUtils.convertStringTOStringArray(arg)) == false) {
        // Parsing failures have already been reported through usage or ERR_E270, so the method
        // just returns without sampling.
        return;
      }
      runOnce();

    } catch (Exception e) {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E309", e.getMessage(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Method to create and set connection for MySQL
   *
   * @return status
   * @throws Exception
   */
  private boolean createAndGetConnection() throws Exception {
    // Returns true at once when the shared connection is open. Otherwise it builds the URL,
    // credentials and timeouts and opens a new connection. A failure is logged and rethrown, so
    // runOnce's retry handling sees it. The method never returns false.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "createAndGetConnection", "", "", "method called");
    }
    
    if (conn == null || conn.isClosed() == true) {
      // A closed connection is dropped here so that the connect path below runs instead of reusing
      // it.
      conn = null;
    } else { 
      if(cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "createAndGetConnection", "", "", "Connection already established!!!");
      }      
      return true;
    }
    String connectionURL = "jdbc:mysql://" + hostName + ":" + port + "/information_schema?" + "serverTimezone=UTC";
    if (isSsl) {
      // The parameters are appended with '&' after the existing query string. They require SSL and
      // also verification of the server certificate.
      connectionURL += "&verifyServerCertificate=true&useSSL=true&requireSSL=true&";
    }
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "connect", "", "", "JDBC URL = " + connectionURL);
    }

    String s_pwd = password;
    Properties prop = new Properties();

    if (isPasswordEncrypted) {
      // Decryption happens before the credential check below, and that check looks at the stored
      // password, not at the decrypted text.
      s_pwd = cmonUtils.decryptText(password);
    }

    //set user name and password to connection
    if (userName != null && userName.equals("") == false && password != null && password.equals("") == false) {
      // Credentials are set only when both the user name and the password are non-empty. Otherwise
      // the driver receives no user or password property.
      prop.setProperty("user", userName);
      prop.setProperty("password", s_pwd);
    }


    // The returned Properties object replaces prop, so only its contents are passed to the driver.
    prop = CmonUtils.dbTimeoutProperties(prop, "mysql", connectTimeout, readTimeout);
    try {
      //load the jdbc type 4 driver
     Utils.loadDriver("com.mysql.cj.jdbc.Driver");
      // The driver class is loaded just above, and DriverManager selects it from the jdbc:mysql
      // prefix of the URL.
      conn = DriverManager.getConnection(connectionURL, prop);
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "createAndGetConnection", "", "", "Successfully connected to Mysql DB");
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createAndGetConnection", "", "", "Caught Exception in making connection", e);
      throw e;
    }
  }

  /**
   * Builds a map from member id to host, port and state out of replication_group_members, so that
   * per-member counters can later be named by host and port. Rows lacking an id, host or port are
   * logged, raised as a Critical event and skipped. A repeated member id keeps its last row. The
   * map is empty when no row is usable, and any query error is logged and rethrown.
   */
  private HashMap<String, MemberStatemodel> getChannelGroupMemberMap(Statement statement) throws Exception {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Method called.");
    HashMap<String, MemberStatemodel> channelGroupMemberMap = new HashMap<String, MemberStatemodel>();
    ResultSet rs = null;
    try {
      if(statement != null) {
        rs = statement.executeQuery(grpReplQueries[0]);
      }
      
      while(rs.next()) {
        // Metadata is read for each row. Columns are matched by label rather than by position, so
        // the table's column order does not matter here.
        int totalColumns = rs.getMetaData().getColumnCount();
        String memId = "";
        String memHost = "";
        String memPort = "";
        String memState = "";
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Total columns = " + totalColumns);
        for (int i = 1; i <= totalColumns; i++) {
          String columnName = rs.getMetaData().getColumnName(i);
          GRPREPLCOLUMNNAME column = GRPREPLCOLUMNNAME.getGRPReplColumnName(columnName);
          // Columns with no case here, including CHANNEL_NAME and the counter columns, leave the
          // row's values untouched.
          switch(column) {
            case MEMBER_ID:
              memId = rs.getString(i);
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member ID =" + memId);
              break;
            case MEMBER_HOST:
              memHost = rs.getString(i);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member Host =" + memHost);
              break;
            case MEMBER_PORT:
              memPort = rs.getString(i);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member Port =" + memPort);
              break;
            case MEMBER_STATE:
              memState = rs.getString(i);
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member State =" + memState);
              break;
          }
        }
        
        // The state is not part of this check, so a member with an empty state is still mapped,
        // carrying an empty state.
        if(memId != null && memHost != null && memPort != null && !memId.equals("") && !memHost.equals("") && !memPort.equals("")) {  
          MemberStatemodel memberStatemodel = new MemberStatemodel();
          memberStatemodel.setMemeberHost(memHost);
          memberStatemodel.setMemberPort(memPort);
          memberStatemodel.setMemberState(memState);
          channelGroupMemberMap.put(memId, memberStatemodel);
        }
        else {
          cmonLog.errorLog(className, "", "", "", "Could not generate proper member mapping for member id = "+ memId + 
            ", memberHost =" + memHost + ", memberPort =" + memPort);
          logEvent("Critical", "Could not generate proper member mapping for member id = "+ memId + 
            ", memberHost =" + memHost + ", memberPort =" + memPort);
        }
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in Executing Query =" + grpReplQueries[0] + "=", e);
      throw e;
    } finally {
      // The finally block closes the result set even when the query throws. The rethrown exception
      // is what getAndSetDataForGrpReplication receives.
      closeResultSet(rs);
    } 
    
    return channelGroupMemberMap;
  }

  /**
   * Method to extract data from MySQL
   *
   * @param metrics
   * @param statement
   * @throws Exception
   */
  public boolean getReplicationMetricsMap(HashMap<String, String> metrics, Statement statement, String dbServer) throws Exception {

    // Runs "show slave status" and fills metrics with keys equal to the upper-cased column label,
    // for example SLAVE_IO_STATE. On a server that returns no row, metrics stays empty and the
    // method still returns true. populateData then returns the empty map, and getAndSetData logs
    // "Data not found" and skips sending.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "method called");
    }

    ResultSet rs = null;
    try {
      try {
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Executing query [" + replicationStatsQuery + "]");
        }
        //measure query execution time
        long beforeQueryExec = System.currentTimeMillis();
        // The measured time is used only in the debug log below.
        rs = statement.executeQuery(replicationStatsQuery);
        long afterQueryExec = System.currentTimeMillis();
        long queryExecTime = afterQueryExec - beforeQueryExec;

        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Query execution time  [" + replicationStatsQuery + "] = " + queryExecTime + "ms");
        }
        
        while (rs.next()) {
          int totalColumns = rs.getMetaData().getColumnCount();
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Total columns = " + totalColumns);
          }
          // For each column, the label decides which metric applies. The value itself is taken
          // from a fixed column position of the row, not from index i.
          for (int i = 1; i < totalColumns; i++) {
            String columnName = rs.getMetaData().getColumnName(i);
            COLUMNNAME column = COLUMNNAME.getColumnName(columnName);
            switch (column) {
              case Slave_IO_State:
                String key = rs.getString(1);
                SLAVEIOSTATE state = SLAVEIOSTATE.getState(key);
                // For example, "Connecting to master" resolves to CONNECTINGMASTER and stores
                // SLAVE_IO_STATE = "2". Text that matches no entry, or null, stores "NaN".
                switch (state) {
                  case CHEKCINGMASTERVERSION:
                    metrics.put(columnName.toUpperCase(), "1");
                    break;
                  case CONNECTINGMASTER:
                    metrics.put(columnName.toUpperCase(), "2");
                    break;
                  case QUEUINGMASTEREVENT:
                    metrics.put(columnName.toUpperCase(), "3");
                    break;
                  case RECONNECTBINLOGFAILED:
                    metrics.put(columnName.toUpperCase(), "4");
                    break;
                  case RECONNECTMASTEREVENTFALIED:
                    metrics.put(columnName.toUpperCase(), "5");
                    break;
                  case REGISTRATION:
                    metrics.put(columnName.toUpperCase(), "6");
                    break;
                  case REQUESTBINLOG:
                    metrics.put(columnName.toUpperCase(), "7");
                    break;
                  case COMMITWAIT:
                    metrics.put(columnName.toUpperCase(), "8");
                    break;
                  case SENDWAIT:
                    metrics.put(columnName.toUpperCase(), "9");
                    break;
                  case UPDTAEWAIT:
                    metrics.put(columnName.toUpperCase(), "10");
                    break;
                  case MUTEXWAIT:
                    metrics.put(columnName.toUpperCase(), "11");
                    break;
                  case FREESPACE:
                    metrics.put(columnName.toUpperCase(), "12");
                    break;
                  case RECONNECTBINLOG:
                    metrics.put(columnName.toUpperCase(), "13");
                    break;
                  case RECONNECTMASTER:
                    metrics.put(columnName.toUpperCase(), "14");
                    break;
                  case BLANK:
                    metrics.put(columnName.toUpperCase(), "NaN");
                    break;
                }
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Slave_IO_Running:
                key = rs.getString(11);

                // For example, "Connecting" stores 2. A value outside the three known ones throws
                // from getStateType and aborts the sample.
                switch (SLAVEIORUNNINGSTATE.getStateType(key)) {
                  case NO:
                    metrics.put(columnName.toUpperCase(), "0");
                    break;
                  case YES:
                    metrics.put(columnName.toUpperCase(), "1");
                    break;
                  case CONNECTING:
                    metrics.put(columnName.toUpperCase(), "2");
                    break;
                }
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Seconds_Behind_Master:
                key = rs.getString(33);

                // A null column value is stored as "NaN", so the key is present in every sample
                // that has a row.
                if (key != null) {
                  metrics.put(columnName.toUpperCase(), key);
                } else {
                  metrics.put(columnName.toUpperCase(), "NaN");
                }
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Slave_SQL_Running:
                key = rs.getString(12);

                // Only No and Yes have cases here. "Connecting" therefore leaves SLAVE_SQL_RUNNING
                // out of metrics, and any other value throws from getStateType.
                switch (SLAVEIORUNNINGSTATE.getStateType(key)) {
                  case NO:
                    metrics.put(columnName.toUpperCase(), "0");
                    break;
                  case YES:
                    metrics.put(columnName.toUpperCase(), "1");
                }

                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Relay_Log_Space:
                key = rs.getString(23);
                // Stored exactly as returned, with no null substitution, unlike the two delay
                // columns that map null to "NaN".
                metrics.put(columnName.toUpperCase(), key);
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case SQL_Delay:
                key = rs.getString(43);
                metrics.put(columnName.toUpperCase(), key);
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case SQL_Remaining_Delay:
                key = rs.getString(44);
                // As with the lag column, null becomes "NaN" so the key is always written when a
                // row exists.
                if (key != null) {
                  metrics.put(columnName.toUpperCase(), key);
                } else {
                  metrics.put(columnName.toUpperCase(), "NaN");
                }
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Slave_SQL_Running_State:
                key = rs.getString(45);
                // Both read-all variants map to 5. Codes after them are therefore one lower than
                // their position in the enum: WAITFOREVENT, the seventh entry, reports 6.
                switch (SLAVESQLRUNNINGSTATE.getSqlState(key)) {
                  case KILLINGSLAVE:
                    metrics.put(columnName.toUpperCase(), "1");
                    break;
                  case MAKETMPFILEAPPEND:
                    metrics.put(columnName.toUpperCase(), "2");
                    break;
                  case MAKETMPFILECREATE:
                    metrics.put(columnName.toUpperCase(), "3");
                    break;
                  case READINGEVENT:
                    metrics.put(columnName.toUpperCase(), "4");
                    break;
                  case READALLRELAYLOG:
                    metrics.put(columnName.toUpperCase(), "5");
                    break;
                  case READALLRELAYLOG1:
                    metrics.put(columnName.toUpperCase(), "5");
                    break;
                  case WAITFOREVENT:
                    metrics.put(columnName.toUpperCase(), "6");
                    break;
                  case WAITINGFORSLAVEMUTEX:
                    metrics.put(columnName.toUpperCase(), "7");
                    break;
                  case WAITINGFORSLAVEWORKERS:
                    metrics.put(columnName.toUpperCase(), "8");
                    break;
                  case WAITINGFORNEXTEVENT:
                    metrics.put(columnName.toUpperCase(), "9");
                    break;
                  case WAITINGUNTILMASTERDELAY:
                    metrics.put(columnName.toUpperCase(), "10");
                    break;
                  case BLANK:
                    metrics.put(columnName.toUpperCase(), "NaN");
                    break;
                }
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
              case Master_Retry_Count:
                key = rs.getString(46);
                metrics.put(columnName.toUpperCase(), key);
                if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                  cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + key + "]");
                }
                break;
            }
          }
        }
        return true;
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getReplicationMetricsMap", "", "", "Error while executing query [" + replicationStatsQuery + "] on [ " + dbServer + "]", e);
        throw e;
      }
    } finally {
      closeResultSet(rs);
    }
  }

  /**
   * Method to fetch Mysql Stats
   *
   * @return HashMap<String, String>
   * @throws Exception
   */
  public HashMap<String, String> populateData() throws Exception {
    // Opens or reuses the connection and creates one statement for all queries. The statement is
    // closed in finally, while the connection stays open for the next sample. Replication collects
    // only slave status metrics and returns early. The other families run the three queries in
    // queries and count distinct client hosts; activity also adds QUERY_RUNTIME and ERR_COUNT. Any
    // failing query aborts the whole sample by rethrowing.
    String dbServer = "MySql Server";
    String methodName = "populateData";
    Statement statement = null;
    HashMap<String, String> metrics = new HashMap<String, String>();
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, methodName, "", "", "method called. State Type = " + this.statsType);
      }
      createAndGetConnection();
      statement = conn.createStatement();

      // statsType must already be set: parseOption rejects any run without a valid -t before
      // runOnce is reached.
      if (statsType.equalsIgnoreCase(MYSQL_REPLICATION)) {
        getReplicationMetricsMap(metrics, statement, dbServer);
        return metrics;
      }

      // Holds host parts only, so several connections from the same host count once.
      HashSet<String> uniqueConns = new HashSet<String>();
      for (String query : queries) {
        ResultSet rs = null;
        try {
          long beforeQueryExec = System.currentTimeMillis();
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, methodName, "", "", "Executing query [" + query + "]");
          }
          rs = statement.executeQuery(query);
          long afterQueryExec = System.currentTimeMillis();
          long queryExecTime = afterQueryExec - beforeQueryExec;
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, methodName, "", "", "Query Execution time for MYSQL " + statsType + " stats [" + query + "] = " + queryExecTime + "ms");
          }

          while (rs.next()) {
            String key = null, value = null, unique = null;
            if (query.equals(uniqueConnectionQuery)) {
              value = rs.getString(1);
              if (value == null || value.equals("")) {
                continue;
              } else {
                unique = value.split(":")[0];
                uniqueConns.add(unique);
              }
            } else {
              key = rs.getString(1);
              value = rs.getString(2);
              // Keys are upper-cased, so Threads_running is stored as THREADS_RUNNING, whatever
              // case the server uses.
              metrics.put(key.toUpperCase(), value);
            }
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, methodName, "", "", "[key,value] = [" + key + "," + value + "]");
            }
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + query + "] on [ " + dbServer + "]", e);
          throw e;
        } finally {
          closeResultSet(rs);
        }
      }

      //put unique connections count to the map for processing
      metrics.put("Unique_Connections".toUpperCase(), String.valueOf(uniqueConns.size()));

      // UNIQUE_CONNECTIONS is stored even when the count is 0. Only the activity family runs the
      // performance_schema queries. Each query's key is chosen by its position in etcQuery: 0
      // gives QUERY_RUNTIME and 1 gives ERR_COUNT. Reordering that array would swap the keys.
      if (statsType.equalsIgnoreCase(MYSQL_ACTIVITY)) {
        ResultSet etcRs = null;
        for (int count = 0; count < etcQuery.length; count++) {
          String query = etcQuery[count];
          try {
            long beforeQueryExec = System.currentTimeMillis();
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, methodName, "", "", "Executing query [" + query + "]");
            }
            etcRs = statement.executeQuery(query);
            long afterQueryExec = System.currentTimeMillis();
            long queryExecTime = afterQueryExec - beforeQueryExec;
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, methodName, "", "", "Query execution time for MYSQL activity stats [" + query + "] = " + queryExecTime + "ms");
            }
            String value = null;
            String key;
            if (count == 0) {
              key = "QUERY_RUNTIME";
            } else {
              key = "ERR_COUNT";
            }

            // Each aggregate query returns one row. When no digest rows match, SQL AVG and SUM
            // return NULL, which is stored here as a null value.
            while (etcRs.next()) {
              value = etcRs.getString(1);
              if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                cmonLog.debugLog(className, methodName, "", "", "[key,value] = [" + key + "," + value + "]");
              }
              metrics.put(key, value);
            }
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, methodName, "", "", "Error while executing query [" + query + "] on [ " + dbServer + "]", e);
            throw e;
          } finally {
            closeResultSet(etcRs);
          }
        }

      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from MySql Server", e);
      throw e;
    } finally {
      // This also runs on the early replication return, because a return inside try still executes
      // finally.
      closeStatement(statement);
    }
    return metrics;
  }
  
  
  /**
   * Replaces modelDataMap, then builds one MySQLGroupReplicationModel per row of
   * replication_group_member_stats. Each model is named after its channel and the host:port of the
   * member found by MEMBER_ID in channelGroupMemberMap. It takes that member's state and is stored
   * under the name. Rows that produce the same vector name overwrite earlier ones. The method
   * returns true or throws after logging.
   */
  private boolean getAndSetGroupReplicationStatsMap(Statement statement, HashMap<String, MemberStatemodel> channelGroupMemberMap) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Method called.");
    }
    // Because the map is rebuilt on each call, only members present in this sample's stats rows
    // reach printData.
    modelDataMap = new HashMap<String, MySQLModel>();
    ResultSet rs = null;
    try {
      if(statement != null) {
        rs = statement.executeQuery(grpReplQueries[1]);
      }
      
      while(rs.next()) { 
        MySQLGroupReplicationModel grpModel = new MySQLGroupReplicationModel();        
        int totalColumns = rs.getMetaData().getColumnCount();
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Total columns = " + totalColumns);
        for (int i = 1; i <= totalColumns; i++) {
          String columnName = rs.getMetaData().getColumnName(i);
          GRPREPLCOLUMNNAME column = GRPREPLCOLUMNNAME.getGRPReplColumnName(columnName);
          switch(column) {
            case MEMBER_ID :
              grpModel.setMEMBER_ID(rs.getString(i));
              break;
            case CHANNEL_NAME :
              grpModel.setChannelName(rs.getString(i));
              break;
            case COUNT_TRANSACTIONS_IN_QUEUE:
              String str0 = rs.getString(i);
              // A null counter leaves the model's own default in place. The same applies to the
              // three counter cases below.
              if (str0 != null) 
                grpModel.setCOUNT_TRANSACTIONS_IN_QUEUE(str0);
              break;
            case COUNT_TRANSACTIONS_CHECKED :
              String str1 = rs.getString(i);
              if(str1 != null)
                grpModel.setCOUNT_TRANSACTIONS_CHECKED(str1);
              break;
            case COUNT_CONFLICTS_DETECTED :
              String str2 = rs.getString(i);
              if(str2 != null)
                grpModel.setCOUNT_CONFLICTS_DETECTED(str2);
              break;
            case COUNT_TRANSACTIONS_ROWS_VALIDATING:
              String str3 = rs.getString(i);
              if(str3 != null)
                grpModel.setCOUNT_TRANSACTIONS_ROWS_VALIDATING(str3);
              break;
            
          }
        }
        
        MemberStatemodel memberModel = channelGroupMemberMap.get(grpModel.getMEMBER_ID());
        // Underscores become dashes in both parts. For example, channel group_replication_applier
        // becomes group-replication-applier in the vector name.
        String vectorName = grpModel.getChannelName().replace("_","-") + strVectorSeparator + memberModel.getMemberHostPort().replace("_", "-");
        // The prefix and a separator are put in front only when the prefix is set. parseOption
        // already stores NOPREFIX as empty, and this test also skips the literal NOPREFIX value.
        if ((vectorPrefix != null) && (!vectorPrefix.equals("")) && (!vectorPrefix.equalsIgnoreCase("NOPREFIX"))) {
          vectorName = vectorPrefix  + strVectorSeparator + grpModel.getChannelName().replace("_","-") + strVectorSeparator + memberModel.getMemberHostPort().replace("_", "-");
        }
       
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Vector Name = " + vectorName);
        }

        grpModel.setMemberState(memberModel.getMemberState());
        modelDataMap.put(vectorName, grpModel);
      }
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Exception in Executing Query =" + grpReplQueries[1] + "=", e);
      throw e;
    } finally {
      closeResultSet(rs);
    } 
    
    return true;
  }

  /**
   * Method to close the ResultSet
   *
   * @param rs
   */
  private void closeResultSet(ResultSet rs) {
    // Accepts null, and logs a close failure instead of rethrowing it. So a call from a finally
    // block never replaces the exception that is already propagating.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "closeResultSet", "", "", "method called");
    }
    if (rs == null) {
      return;
    }
    try {
      rs.close();
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", e);
    }
  }

  /**
   * Method to close the Statement
   *
   * @param stmt
   */
  private void closeStatement(Statement stmt) {
    // Same rule as closeResultSet: null is ignored and an SQLException is logged, never rethrown,
    // so cleanup cannot mask the original error.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "closeStatement", "", "", "method called");
    }
    if (stmt == null) {
      return;
    }
    try {
      stmt.close();
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the Statement", e);
    }
  }

  /**
   * Method to close DB Connection
   *
   * @param conn
   */
  private void closeConnection(Connection conn) {
    // Waits ten seconds before closing, so each failed pass in runOnce and the final shutdown both
    // add that delay. An interrupt during the wait is logged and skips the close. The caller's
    // conn field is not cleared.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    }
    if (conn == null) {
      return;
    }
    
    try {
      Thread.sleep(10000L);
      conn.close();
      Connection con = null;
    } catch (SQLException e) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", e);
    } catch (InterruptedException ie) {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ie);
    }
  }

  /**
   * Method to intiate the stats collection process
   */
  @Override
  public void runOnce() {
    // Loops until isTestOver reports true. Each pass records its start time so sleepForInterval
    // can measure the interval from the start of the pass. A pass with no data sleeps and retries
    // without sending. An exception closes the connection and lets checkAndUpdateRetryCount decide
    // whether to retry or leave the loop. A successful pass resets currRetry, sends the sample and
    // sleeps. The connection is closed however the loop ends.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "runOnce", "", "", "method called");
    }

    try {
      while (isTestOver() == false) {
        long beginInter = System.currentTimeMillis();

        try {
          /** EstablishConnectionWithDB() **/
          createAndGetConnection();
          
          /** RetrieveQueryData() && ProcessData() **/
          if (getAndSetData() == false) {
            sleepForInterval(beginInter, interval);
            continue;
          }
        } catch (Exception e) {
          closeConnection(conn);
          // continue skips sleepForInterval. Any pause before the next attempt therefore comes
          // from closeConnection and from whatever checkAndUpdateRetryCount does with beginInter
          // and interval.
          if (checkAndUpdateRetryCount(e.toString(), (byte) 1, beginInter, interval) == false) {
            break;
          }
          continue;
        }
        // The count is cleared only after a full collection, so failures separated by a successful
        // sample do not accumulate here.
        currRetry = 0;
        printData();
        sleepForInterval(beginInter, interval);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E277", e.toString(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", e);

      // An unexpected error outside the per-pass handling ends the monitor. The finally block
      // still closes the connection.
      closeMonitor();
    } finally {
      closeConnection(conn);
    }
    return;
  }

  /**
   * Method to send the collected data
   *
   * @return
   */
  private boolean printData() {
    // Wraps the sample in SAMPLE_BEGIN and SAMPLE_END lines only when more than one sample is
    // configured. Non-group families send model.printResult() unchanged. Group replication sends
    // one line per vector, then passes the names sent in this pass to getDeleteVectorsFromSample
    // and sends any messages it returns. Any exception is reported as ERR_E278, closes the monitor
    // and returns false.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "printData", "", "", "method called");
    }

    try {
      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_BEGIN\n");
      }

      if (!statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION)) {
        // model is set by a successful getAndSetData, and runOnce calls printData only after one.
        sendData(model.printResult());
      } else {
        // Collects the vector names sent in this pass. Its key set is handed to
        // getDeleteVectorsFromSample together with the sequence id map and the group replication
        // NaN count.
        HashMap<String, String> grpreplNaNCheckMap = new HashMap<String, String>();
        if(modelDataMap != null && modelDataMap.size() > 0) {
          Iterator itr = modelDataMap.entrySet().iterator();
          while(itr.hasNext()) {
            boolean firstTimeFlag = false;
            Map.Entry pair = (Map.Entry)itr.next();
            String vectorName = (String) pair.getKey();
            MySQLModel model = (MySQLModel) pair.getValue();
            if(grpreplNaNCheckMap.get(vectorName) == null) {
              grpreplNaNCheckMap.put(vectorName, "");
              firstTimeFlag = true;
            }
            // Called before getSeqIDMap().get(vectorName) reads the id used as the line prefix.
            updateSeqIDMap(vectorName);
            if(firstTimeFlag) {
              // For example, id 3 and vector G1 produce "3:G1|" followed by the model's printed
              // result. The other branch omits the ":name" part.
              sendData(getSeqIDMap().get(vectorName) + ":" + vectorName + "|" + model.printResult());
            } else {
              sendData(getSeqIDMap().get(vectorName) + "|" + model.printResult());
            }
          }
        }
        ArrayList<String> messageArr = getDeleteVectorsFromSample(getSeqIDMap(), grpreplNaNCheckMap.keySet(), MySQLGroupReplicationModel.grpReplNaNCount);
        if(messageArr != null) {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "deleteVectorSample", "", "", "Sending Delete Vector Message or nan message = "+ messageArr);
          // A failed send of these messages is reported as ERR_E278 and closes the monitor.
          if(sendData(messageArr) == false) {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE", this.executor, this.cmonLog);
            closeMonitor();
          }
        }
      }

      if (newMonParam != null && newMonParam.getNumSamples() > 1) {
        sendData("SAMPLE_END\n");
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E278", e.toString(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats on socket ", e);
      closeMonitor();
      return false;
    }
    
    return true;
  }

  /**
   * Method to set Mysql collected Stats
   *
   * @return
   * @throws Exception
   */
  private boolean getAndSetData() throws Exception {
    // Returns false when no data came back, which makes runOnce skip sending. Non-group families
    // build their model from the populateData map and then keep that map as prevStatsMap. An
    // exception skips that assignment, so the difference baseline is always the last sample that
    // was built successfully. Group replication takes its own path and never touches prevStatsMap.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    }

    try {
      HashMap<String, String> stats = null;
      boolean status = false;
      if (!statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION)) {
        stats = populateData();
        // An empty map raises an Info event and returns false before prevStatsMap is replaced, so
        // the next sample still compares against the last non-empty one.
        if (stats.size() < 1) {
          logEvent("Info", "Data not found in this time...");
          return status;
        }

        if (statsType.equalsIgnoreCase(MYSQL_ACTIVITY)) {
          status = getAndSetMySQLActivity(stats);
        } else if (statsType.equalsIgnoreCase(MYSQL_EFFICIENCY)) {
          status = getAndSetMySQLEfficiency(stats);
        } else if (statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE)&& version==2) {
          status = getAndSetMySQLResourceUsageV2(stats);
        } else if (statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE)) {
          status = getAndSetMySQLResourceUsage(stats);
        } else if (statsType.equalsIgnoreCase(MYSQL_REPLICATION)) {
          status = getAndSetMySQLReplication(stats);
        }

        // The map is kept for replication as well, although that builder uses the single-map
        // MySqlUtils and ignores it.
        prevStatsMap = stats;
      } else {
        status = getAndSetDataForGrpReplication();   
      }
      return status;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting  sample stats", e);
      throw e;
    }
  }
  
  
  /**
   * Opens or reuses the connection. It builds the member map first, because stats rows are named
   * from it, and returns false when that map is empty so no vectors are built. Both queries share
   * one statement, which is closed in finally. Errors are logged and rethrown.
   */
  private boolean getAndSetDataForGrpReplication() throws Exception {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndSetDataForGrpReplication", "", "", "Method called.");
    
    Statement statement = null;
    HashMap<String, MemberStatemodel> channelGroupMemberMap = null;
    try {
      createAndGetConnection();
      statement = conn.createStatement();      
      channelGroupMemberMap = getChannelGroupMemberMap(statement);
      if(channelGroupMemberMap.size() == 0) {
        cmonLog.errorLog(className, "getAndSetDataForGrpReplication", "", "", "Query ="+ grpReplQueries[0] + ", could not generate member id VS host:port map, hence aborting further query processing.");
        logEvent("Info", "Data not found in this time...");
        return false;
      }
      getAndSetGroupReplicationStatsMap(statement, channelGroupMemberMap);
      
      
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetDataForGrpReplication", "", "", "Exception  Occured = ", e);
      throw e;
    } finally {
      closeStatement(statement);
    } 
    
    
    return true;
    
  }

  /**
   * Method to set MySQL Resource Usage Stats
   *
   * @param metrics
   * @return
   * @throws Exception
   */
  private boolean getAndSetMySQLResourceUsage(HashMap<String, String> metrics) throws Exception {
    // Builds a MySQLResourceUsageModel from the current map. prevStatsMap starts as an empty map
    // on the first sample, so MySqlUtils always receives a non-null previous map. Percentages pass
    // a used amount and a total to getPercent. The model replaces the model field only when every
    // step succeeds.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetMySQLResourceUsage", "", "", "method called");
    }
    try {

      if (prevStatsMap == null) {
        prevStatsMap = new HashMap<String, String>();
      }

      MySQLResourceUsageModel resourceModel = new MySQLResourceUsageModel();

      MySqlUtils mySqlUtils = new MySqlUtils(prevStatsMap, metrics);

      // This overload takes two key names, while the lines below pass already computed numbers.
      resourceModel.setPctConnectionUsed(mySqlUtils.getPercent("max_used_connections", "max_connections"));
      resourceModel.setActiveThreads(mySqlUtils.getString("Threads_running"));
      resourceModel.setCachedThreads(mySqlUtils.getString("Threads_cached"));
      resourceModel.setConnectedThreads(mySqlUtils.getString("Threads_connected"));
      resourceModel.setOpenTables(mySqlUtils.getString("Open_tables"));
      // For example, key_buffer_size 8388608, key_blocks_unused 4096 and key_cache_block_size 1024
      // pass 8388608 − 4194304 = 4194304 as used, with 8388608 as total.
      resourceModel.setPctKeyCacheUsed(mySqlUtils.getPercent((mySqlUtils.getValue("key_buffer_size") - (mySqlUtils.getValue("key_blocks_unused") * mySqlUtils.getValue("key_cache_block_size"))), mySqlUtils.getValue("key_buffer_size")));
      resourceModel.setPctQueryCahceUsed(mySqlUtils.getPercent(mySqlUtils.getValue("query_cache_size") - mySqlUtils.getValue("Qcache_free_memory"), mySqlUtils.getValue("query_cache_size")));
      // Used pages are total minus free. For example, 8192 total and 2048 free pass 6144 and 8192.
      resourceModel.setPctInnoDBBufferPoolUsed(mySqlUtils.getPercent((mySqlUtils.getValue("innodb_buffer_pool_pages_total") - mySqlUtils.getValue("innodb_buffer_pool_pages_free")), mySqlUtils.getValue("innodb_buffer_pool_pages_total")));
      resourceModel.setOpenedFiles(mySqlUtils.getString("Opened_files"));
      resourceModel.setSlowQueries(mySqlUtils.getString("Slow_queries"));
      resourceModel.setMaxUsedConnections(mySqlUtils.getString("Max_used_connections"));
      resourceModel.setInnoDBBufferPoolPages(mySqlUtils.getString("Innodb_buffer_pool_pages_total"));
      resourceModel.setUniqueConnections(mySqlUtils.getString("Unique_connections"));

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAndSetMySQLResourceUsage", "", "", "MySQL Resource Usage Model = " + resourceModel.toString());
      }

      model = resourceModel;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetMySQLResourceUsage", "", "", "Caught exception in getting MySQL Resource Usage Stats", e);
      throw e;
    }
    return true;
  }
  
  /**
   * Method to set MySQL Resource Usage Stats
   *
   * @param metrics
   * @return
   * @throws Exception
   */
  private boolean getAndSetMySQLResourceUsageV2(HashMap<String, String> metrics) throws Exception {
    // Same inputs and formulas as getAndSetMySQLResourceUsage, written into
    // MySQLResourceUsageModelV2, with one extra field for idle connections. It is chosen only when
    // -V is 2.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetMySQLResourceUsageV2", "", "", "method called");
    }
    try {

      if (prevStatsMap == null) {
        prevStatsMap = new HashMap<String, String>();
      }

      MySQLResourceUsageModelV2 resourceModel = new MySQLResourceUsageModelV2();

      MySqlUtils mySqlUtils = new MySqlUtils(prevStatsMap, metrics);

      resourceModel.setPctConnectionUsed(mySqlUtils.getPercent("max_used_connections", "max_connections"));
      resourceModel.setActiveThreads(mySqlUtils.getString("Threads_running"));
      resourceModel.setCachedThreads(mySqlUtils.getString("Threads_cached"));
      resourceModel.setConnectedThreads(mySqlUtils.getString("Threads_connected"));
      resourceModel.setOpenTables(mySqlUtils.getString("Open_tables"));
      resourceModel.setPctKeyCacheUsed(mySqlUtils.getPercent((mySqlUtils.getValue("key_buffer_size") - (mySqlUtils.getValue("key_blocks_unused") * mySqlUtils.getValue("key_cache_block_size"))), mySqlUtils.getValue("key_buffer_size")));
      resourceModel.setPctQueryCahceUsed(mySqlUtils.getPercent(mySqlUtils.getValue("query_cache_size") - mySqlUtils.getValue("Qcache_free_memory"), mySqlUtils.getValue("query_cache_size")));
      resourceModel.setPctInnoDBBufferPoolUsed(mySqlUtils.getPercent((mySqlUtils.getValue("innodb_buffer_pool_pages_total") - mySqlUtils.getValue("innodb_buffer_pool_pages_free")), mySqlUtils.getValue("innodb_buffer_pool_pages_total")));
      resourceModel.setOpenedFiles(mySqlUtils.getString("Opened_files"));
      resourceModel.setSlowQueries(mySqlUtils.getString("Slow_queries"));
      resourceModel.setMaxUsedConnections(mySqlUtils.getString("Max_used_connections"));
      resourceModel.setInnoDBBufferPoolPages(mySqlUtils.getString("Innodb_buffer_pool_pages_total"));
      // For example, Threads_connected 12 and Threads_running 3 are the two values given to
      // getDifferValue, in that order.
      resourceModel.setIdleConnection(mySqlUtils.getDifferValue("Threads_connected","Threads_running"));
      resourceModel.setUniqueConnections(mySqlUtils.getString("Unique_connections"));

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAndSetMySQLResourceUsageV2", "", "", "MySQL Resource Usage Model = " + resourceModel.toString());
      }

      model = resourceModel;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetMySQLResourceUsageV2", "", "", "Caught exception in getting MySQL Resource Usage Stats", e);
      throw e;
    }
    return true;
  }

  /**
   * Method to set MySQL Efficiency Stats
   *
   * @param metrics
   * @return
   * @throws Exception
   */
  private boolean getAndSetMySQLEfficiency(HashMap<String, String> metrics) throws Exception {
    // Builds a MySQLEfficiencyModel. Most fields are read through getDiffValue on a MySqlUtils
    // that holds both prevStatsMap and the current map. Rates pass interval as the third argument
    // to getRateValue. On the first sample prevStatsMap is an empty map.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetMySQLEfficiency", "", "", "method called");
    }
    try {
      MySQLEfficiencyModel efficiencyModel = new MySQLEfficiencyModel();
      if (prevStatsMap == null) {
        prevStatsMap = new HashMap<String, String>();
      }

      MySqlUtils mySqlUtils = new MySqlUtils(prevStatsMap, metrics);

      // Slow queries are passed against the Com_select difference for the same pair of samples.
      efficiencyModel.setPctSlowQueries(mySqlUtils.getPercent(mySqlUtils.getDiffValue("Slow_queries"), mySqlUtils.getDiffValue("Com_select")));
      efficiencyModel.setKeyCacheReadHitsPerSec(mySqlUtils.getRateValue(mySqlUtils.getDiffValue("key_read_requests"), mySqlUtils.getDiffValue("key_reads"), interval));
      efficiencyModel.setKeyCacheWriteHitsPerSec(mySqlUtils.getRateValue(mySqlUtils.getDiffValue("key_write_requests"), mySqlUtils.getDiffValue("key_writes"), interval));
      efficiencyModel.setPctQueryCacheHits(mySqlUtils.getPercent(mySqlUtils.getDiffValue("Qcache_hits"), mySqlUtils.getDiffValue("Com_select")));
      efficiencyModel.setInnoDBCacheBufferPoolHitsPerSec(mySqlUtils.getRateValue(mySqlUtils.getDiffValue("Innodb_buffer_pool_read_requests"), mySqlUtils.getDiffValue("Innodb_buffer_pool_reads"), interval));
      efficiencyModel.setInnodbCacheBuffPoolWriteWaited(mySqlUtils.getPercent(mySqlUtils.getDiffValue("Innodb_buffer_pool_wait_free"), mySqlUtils.getDiffValue("innodb_buffer_pool_write_requests")));
      efficiencyModel.setInnodbRowLocksWaiting(mySqlUtils.getString(mySqlUtils.getValue("Innodb_row_lock_current_waits")));
      // Dividing by 1000f yields a float, so 250 becomes 0.25.
      efficiencyModel.setInndoDBRowLocksAvgTime(mySqlUtils.getString(mySqlUtils.getValue("Innodb_row_lock_time_avg") / 1000f));
      // The denominator is waited plus immediate. For example, differences of 5 and 95 pass 5 and
      // 100.
      efficiencyModel.setPctTableLockWaited(mySqlUtils.getPercent(mySqlUtils.getDiffValue("table_locks_waited"), (mySqlUtils.getDiffValue("table_locks_waited") + mySqlUtils.getDiffValue("table_locks_immediate"))));

      model = efficiencyModel;
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "MySQL Efficiency Model = " + model.toString());
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetMySQLEfficiency", "", "", "Caught exception in getting MySql Efficiency Sample Stats", e);
      throw e;
    }
    return true;
  }

  /**
   * Method to set MySQL Activity Stats
   *
   * @param metrics
   * @return
   */
  private boolean getAndSetMySQLActivity(HashMap<String, String> metrics) throws Exception {
    // Builds a MySQLActivityModel with getValue for each counter. Pairs are summed for combined
    // totals: aborted_clients 3 and aborted_connects 2 give 5. QUERY_RUNTIME and ERR_COUNT come
    // from the extra performance_schema queries that populateData runs only for this family.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "method called");
    }
    try {
      MySQLActivityModel activityModel = new MySQLActivityModel();
      if (prevStatsMap == null) {
        prevStatsMap = new HashMap<String, String>();
      }

      MySqlUtils mySqlUtils = new MySqlUtils(prevStatsMap, metrics);

      activityModel.setTotalAttempts(mySqlUtils.getString(mySqlUtils.getValue("Connections")));
      activityModel.setTotalFailesAborted(mySqlUtils.getString(mySqlUtils.getValue("aborted_clients") + mySqlUtils.getValue("aborted_connects")));
      activityModel.setTotalTransaction(mySqlUtils.getString(mySqlUtils.getValue("Com_rollback") + mySqlUtils.getValue("Com_commit")));
      activityModel.setSentBytes(mySqlUtils.getString(mySqlUtils.getValue("bytes_sent")));
      activityModel.setReceivedBytes(mySqlUtils.getString(mySqlUtils.getValue("Bytes_received")));
      activityModel.setInnodbDataRead(mySqlUtils.getString(mySqlUtils.getValue("Innodb_data_read")));
      activityModel.setInnodbDataWrite(mySqlUtils.getString(mySqlUtils.getValue("Innodb_data_written")));
      activityModel.setInnodbDataFsyncs(mySqlUtils.getString(mySqlUtils.getValue("Innodb_data_fsyncs")));
      activityModel.setOpenedTables(mySqlUtils.getString(mySqlUtils.getValue("Opened_tables")));
      activityModel.setTempCreated(mySqlUtils.getString(mySqlUtils.getValue("Created_tmp_disk_tables") + mySqlUtils.getValue("Created_tmp_tables")));
      activityModel.setRollbackTransactions(mySqlUtils.getString(mySqlUtils.getValue("Com_rollback")));
      activityModel.setCommitedTransactions(mySqlUtils.getString(mySqlUtils.getValue("Com_commit")));
      activityModel.setTotalRequests(mySqlUtils.getString(mySqlUtils.getValue("Questions")));
      activityModel.setTotalInserts(mySqlUtils.getString(mySqlUtils.getValue("Com_insert") + mySqlUtils.getValue("Com_replace")));
      activityModel.setTotalQueries(mySqlUtils.getString(mySqlUtils.getValue("Com_select") + mySqlUtils.getValue("Qcache_hits")));
      activityModel.setTotalDeletes(mySqlUtils.getString(mySqlUtils.getValue("Com_delete")));
      activityModel.setTotalUpdates(mySqlUtils.getString(mySqlUtils.getValue("Com_update")));
      activityModel.setInnodbRowsRead(mySqlUtils.getString(mySqlUtils.getValue("innodb_rows_read")));
      activityModel.setInnodbRowsDeleted(mySqlUtils.getString(mySqlUtils.getValue("innodb_rows_deleted")));
      activityModel.setInnodbRowsUpdated(mySqlUtils.getString(mySqlUtils.getValue("innodb_rows_updated")));
      activityModel.setInnodbRowsInserted(mySqlUtils.getString(mySqlUtils.getValue("innodb_rows_inserted")));
      activityModel.setTotalSort(mySqlUtils.getString(mySqlUtils.getValue("sort_scan") + mySqlUtils.getValue("sort_range")));
      activityModel.setInnoDBBufferPoolReads(mySqlUtils.getString(mySqlUtils.getValue("Innodb_buffer_pool_reads")));
      activityModel.setInnoDBBufferPoolReadRequests(mySqlUtils.getString(mySqlUtils.getValue("Innodb_buffer_pool_read_requests")));
      activityModel.setConnectionErrors(mySqlUtils.getString(mySqlUtils.getValue("Connection_errors_max_connections")));
      activityModel.setConnectionErrorsInternal(mySqlUtils.getString(mySqlUtils.getValue("Connection_errors_internal")));
      activityModel.setTotalSelect(mySqlUtils.getString(mySqlUtils.getValue("Com_select")));
      // For example, a QUERY_RUNTIME of 1500 becomes 1.5.
      activityModel.setQueryRunTime(mySqlUtils.getString(mySqlUtils.getValue("QUERY_RUNTIME") / 1000f));
      activityModel.setQueryErrors(mySqlUtils.getString(mySqlUtils.getValue("ERR_COUNT")));
      model = activityModel;
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "MySQL Activity Model = " + activityModel.toString());
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetMySQLActivity", "", "", "Caught exception in populating activity stats", e);
      throw e;
    }
    return true;
  }

  /**
   * Method to set MySQL Replication Stats
   *
   * @param metrics
   * @return
   * @throws Exception
   */
  private boolean getAndSetMySQLReplication(HashMap<String, String> metrics) throws Exception {
    // Uses the single-map MySqlUtils, so no previous sample is involved. The inputs are the codes
    // and raw numbers stored by getReplicationMetricsMap.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "getAndSetMySQLReplication", "", "", "method called");
    }
    try {
      MySQLReplicationModel replicationModel = new MySQLReplicationModel();

      MySqlUtils mySqlUtils = new MySqlUtils(metrics);

      replicationModel.setSlaveIoState(mySqlUtils.getString(mySqlUtils.getValue("Slave_IO_State")));
      replicationModel.setSlaveIoRunning(mySqlUtils.getString(mySqlUtils.getValue("Slave_IO_Running")));
      replicationModel.setSlaveSqlRunning(mySqlUtils.getString(mySqlUtils.getValue("Slave_SQL_Running")));
      replicationModel.setSecondBehindMaster(mySqlUtils.getString(mySqlUtils.getValue("Seconds_Behind_Master")));
      // Divided by 1024 × 1024, so 2097152 becomes 2.0.
      replicationModel.setRelayLogSpace(mySqlUtils.getString(mySqlUtils.getValue("Relay_Log_Space") / (1024f * 1024f)));
      replicationModel.setSqlDaley(mySqlUtils.getString(mySqlUtils.getValue("SQL_Delay")));
      replicationModel.setSqlRemainingDelay(mySqlUtils.getString(mySqlUtils.getValue("SQL_Remaining_Delay")));
      replicationModel.setSlaveSqlRunningState(mySqlUtils.getString(mySqlUtils.getValue("Slave_SQL_Running_State")));
      replicationModel.setMasterRetryCount(mySqlUtils.getString(mySqlUtils.getValue("Master_Retry_Count")));

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getAndSetMySQLReplication", "", "", "MySQL Replication Model = " + replicationModel.toString());
      }

      model = replicationModel;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetMySQLReplication", "", "", "Caught exception in getting MySQL Replication Stats", e);
      throw e;
    }
    return true;
  }

  /**
   * Method to parse command line startMonitor arguments
   *
   * @param args
   * @return boolean
   **/
  @Override
  public boolean parseOption(String[] args) {
    // Reads options with GNU Getopt, accepting short letters or long names. It sets the
    // connection, sampling and logging fields, then checks that host, port and a known stats
    // family were given. Problems go through usage, which closes the monitor, and the method
    // returns false. An exception during parsing, such as a non-numeric -D or -w, is reported as
    // ERR_E270 and also returns false.
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    }

    final int DEBUG_LEVEL_OPT = 'D';
    // Each flag records that an option has been seen. It is passed to getAndCheckOptArg on the
    // next occurrence of the same option.
    boolean debugLeveOptSet = false;
    boolean interval_flag = false;
    boolean domainNameFlag = false;
    boolean hostFlag = false;
    boolean portFlag = false;
    boolean userNameFlag = false;
    boolean pwdFlag = false;
    boolean encryptPwdFlag = false;
    boolean sslFlag = false;
    boolean connectTimeoutFlag = false;
    boolean versionFlag = false;
    boolean maxretryConnect = false;
    boolean stats = false;

    try {

      //create option for getopts
      LongOpt[] longopts = new LongOpt[13];
      // The long options map to the same letters as the short option string, so --host db1 and -h
      // db1 reach the same case.
      longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[10] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 's');
      longopts[11] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      longopts[12] = new LongOpt("connectTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      

      //parse the input argument
      Getopt g = new Getopt(className, args, "h:p:i:t:i:X:r:U:V:P:w:D:se", longopts);
      // With Getopt's own error printing turned off, an unknown option comes back as '?' and is
      // only logged at debug level.
      g.setOpterr(false);
      int c;

      while ((c = g.getopt()) != -1) {
        switch (c) {
          case 'h':
            hostName = getAndCheckOptArg(hostFlag, c, g);
            hostFlag = true;
            break;

          case 'p':
            port = getAndCheckOptArg(portFlag, c, g);
            portFlag = true;
            break;

          case 'i':
            String arg = getAndCheckOptArg(interval_flag, c, g);
            interval_flag = true;
            interval = cmonUtils.ValidateInterval(arg);
            break;

          case 't':
            statsType = getAndCheckOptArg(stats, c, g);
            stats = true;
            break;

          case DEBUG_LEVEL_OPT:
            int dbg = Integer.parseInt(getAndCheckOptArg(debugLeveOptSet, c, g));
            // The parsed int is turned back into text and parsed as a byte. A value outside -128
            // to 127 throws and ends parsing through the outer catch.
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(dbg)));
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Debug Level - " + cmonLog.debugLevel);
            }
            debugLeveOptSet = true;
            break;

          case 'U':
            userName = getAndCheckOptArg(userNameFlag, c, g);
            userNameFlag = true;
            break;
          case 'P':
            password = getAndCheckOptArg(pwdFlag, c, g);
            pwdFlag = true;
            break;
          case 'e':
            isPasswordEncrypted = true;
            encryptPwdFlag = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(domainNameFlag, c, g);
            // NOPREFIX is stored as an empty string, which means vector names get no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            domainNameFlag = true;
            break;
          case 'r':
            String retryCount = getAndCheckOptArg(maxretryConnect, c, g);
            maxretryConnect = true;
            try {
              // A non-numeric value leaves maxRetryConnection unchanged, and parsing continues.
              maxRetryConnection = Integer.parseInt(retryCount);
            } catch (Exception n) {
              if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Argument Retry = " + retryCount + ", Setting default value 60");
              }
            }
            break;
          case 's':
            isSsl = true;
            sslFlag = true;
            break;

          case 'V':
            String versionType = getAndCheckOptArg(versionFlag, c, g);
            try {
              // Unlike -r, an unparsable version stops parsing at once through usage and returns
              // false.
              version = Byte.parseByte(versionType);
              versionFlag = true;
            } catch (Exception n) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + versionType, n);
              usage("Invalid version type = " + versionType);
              return false;
            }
            break;
          case 'w':
            // Non-numeric input throws here and ends parsing through the outer catch. A valid
            // value sets both timeouts.
            connectTimeout = Long.valueOf(getAndCheckOptArg(connectTimeoutFlag, c, g));
            readTimeout = connectTimeout;
            connectTimeoutFlag = true;
            break;

          case '?':
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
        }
      }//end of while

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseOption", "", "", "Parse arguments - [hostName=" + hostName + ", port=" + port + ", userName=" + userName + ", password=" + (password != null ? "****" : null)
                + ", statsType=" + statsType + ", interval=" + interval
                + ", vectorPrefix=" + vectorPrefix
                + ", isPasswordEncrypted=" + isPasswordEncrypted
                + ", isSsl=" + isSsl + ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout
                + ", version=" + version + ", maxRetryConnection=" + maxRetryConnection + "]");
      }
    
      //check mandatory arguments
      if (!hostFlag || !portFlag) {
        // The mandatory checks run only after all options are read, so the order of options on the
        // command line does not matter.
        usage("Mandatory option [-h/--host] or [-p/--port] is required.");
        return false;
      }
      if(!stats) {
        usage("Mandatory option [-t/--statsName] is required");
        return false;
      } else {
        // The family name is matched case-insensitively against the five names. Anything else is
        // rejected before runOnce starts.
        if(!(this.statsType.equalsIgnoreCase(MYSQL_ACTIVITY) || this.statsType.equalsIgnoreCase(MYSQL_EFFICIENCY) || 
            this.statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE) || this.statsType.equalsIgnoreCase(MYSQL_REPLICATION) || 
            this.statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION))) {
          usage("Mandatory option [-t/--statsName] should be given anyone of the " +MYSQL_ACTIVITY+", "+MYSQL_EFFICIENCY+", "+
              MYSQL_RESOURCE_USAGE+" ,"+MYSQL_GROUP_REPLICATION +" or "+MYSQL_REPLICATION);
          return false;
        }
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, this.outToClient, "ERR_E270", e.toString(), this.executor, this.cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor user arguments - ", e);
      closeMonitor((byte) 0);
      return false;
    }
    return true;
  }

  /**
   * Method to call when running mysql stats without NS call
   *
   * @param args
   */
  public static void main(String[] args) {
    // Runs the monitor standalone and writes samples to standard output. isFromMain is set true
    // here, while startMonitor sets it false.
    cm_mysql_stats m = new cm_mysql_stats();
    m.isFromMain = true;
    m.outToClient = new DataOutputStream(System.out);
    m.parseOption(args);
    m.runOnce();
  }

  /**
   * Method to display usage
   *
   * @param errMsg
   */
  @Override
  public void usage(String errMsg) {
    // Reports the message as ERR_E270 and closes the monitor with code 0. Each caller in this
    // class returns false right after.
    Utils.logErrorMsg(className, this.outToClient, "ERR_E270", errMsg, this.executor, this.cmonLog);
    closeMonitor((byte) 0);
  }
}
