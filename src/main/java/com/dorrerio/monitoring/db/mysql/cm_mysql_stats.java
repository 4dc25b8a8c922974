/*
 * Polls a MySQL server over JDBC on a fixed interval and writes one category of metrics per sample
 * to the client stream. The category is chosen with -t. parseOption fills the connection settings,
 * then runOnce opens a connection and loops. Each pass calls getAndSetData, which gathers raw
 * values through populateData or the two group replication queries. It turns them into a model
 * held in `model` or `modelDataMap`, and printData writes them. prevStatsMap carries the previous
 * sample's raw values into the next pass. The loop stops when the test is over, retries run out,
 * the heartbeat check fails, or an exception escapes.
 */
package com.dorrerio.monitoring.db.mysql;

import com.dorrerio.monitoring.agent.MonParameters;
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Connection settings and sample state are instance fields, so one instance serves one server and
 * one stats type for the life of its runOnce loop.
 */
public class cm_mysql_stats extends cm_generic_monitor implements Monitor
{
  /**
   * These names are compared case-insensitively with the -t value in parseOption, getAndSetData,
   * populateData and printData; "groupReplication" takes a separate query path from the other
   * four.
   */
  static final String MYSQL_ACTIVITY = "activity";
  static final String MYSQL_EFFICIENCY = "efficiency";
  static final String MYSQL_RESOURCE_USAGE = "resourceUtilization";
  static final String MYSQL_REPLICATION = "replication";
  static final String MYSQL_GROUP_REPLICATION = "groupReplication";

  /**
   * Shared connection: createAndGetConnection assigns it, and populateData and
   * getAndSetDataForGrpReplication reuse it while it is open. Both close whichever connection they
   * used in their finally blocks, so only the first sample reuses the one runOnce opened and each
   * later sample opens a fresh one.
   */
  Connection conn = null;

  private String errMsg = "";

  /**
   * Set only by the executor and server constructors; printData reads its sample count to decide
   * whether to frame output, so with the no-argument constructor no SAMPLE_BEGIN/SAMPLE_END lines
   * are written.
   */
  private MonParameters monParam = null;

  /**
   * Selects the resource utilization model: 2 picks getAndSetMySQLResourceUsageV2 and every other
   * value, including the default 1, picks the first model; -V sets it through Byte.parseByte.
   */
  byte version = 1;

  /**
   * Maps 'show slave status' column names to the cases handled in getReplicationMetricsMap; every
   * other column maps to IGNORE, which no switch case handles, so it is skipped.
   */
  enum COLUMNNAME
  {
    Slave_IO_State("Slave_IO_State"), Slave_IO_Running("Slave_IO_Running"), Slave_SQL_Running("Slave_SQL_Running"),
    Seconds_Behind_Master("Seconds_Behind_Master"), SQL_Delay("SQL_Delay"), SQL_Remaining_Delay("SQL_Remaining_Delay"), 
    Relay_Log_Space("Relay_Log_Space"), Slave_SQL_Running_State("Slave_SQL_Running_State"),Master_Retry_Count("Master_Retry_Count"),
    IGNORE("");
    String columnName;

    COLUMNNAME(String col)
    {
      columnName = col;
    }

    /**
     * Linear, case-sensitive scan of all constants; an unknown name returns IGNORE rather than
     * throwing, so new server columns never break the read.
     */
    public static COLUMNNAME getColumnName(String column)
    {
      for (COLUMNNAME cnm : values())
      {
        if (cnm.columnName.equals(column))
        {
          return cnm;
        }
      }
      return IGNORE;
    }
  }
  
  /**
   * Texts of the running-flag columns; unlike the other lookups here, getStateType throws instead
   * of returning a default.
   */
  enum SLAVEIORUNNINGSTATE
  {
    NO("No"), YES("Yes"), CONNECTING("Connecting");
    String state;

    SLAVEIORUNNINGSTATE(String nm)
    {
      state = nm;
    }

    public static SLAVEIORUNNINGSTATE getStateType(String stateRunningType)
    {
      for (SLAVEIORUNNINGSTATE sst : values())
      {
        if (sst.state.equals(stateRunningType))
        {
          return sst;
        }
      }
      // A null or unlisted value ends up here; the exception propagates to
      // getReplicationMetricsMap's catch, which returns false, so the whole replication sample
      // counts as a failed retry.
      throw new IllegalArgumentException("No Enum With Value Of for value: " + stateRunningType);
    }
  }
  
  /**
   * Known IO thread state texts, each turned into a numeric code by getReplicationMetricsMap; the
   * empty text and any unknown or null value resolve to BLANK, which is reported as "NaN".
   */
  enum SLAVEIOSTATE
  {
    CHEKCINGMASTERVERSION("Checking master version"), CONNECTINGMASTER("Connecting to master"),
    QUEUINGMASTEREVENT("Queueing master event to the relay log"), RECONNECTBINLOGFAILED("Reconnecting after a failed binlog dump request"),
    RECONNECTMASTEREVENTFALIED("Reconnecting after a failed master event read"), REGISTRATION("Registering slave on master"),
    REQUESTBINLOG("Requesting binlog dump"), COMMITWAIT("Waiting for its turn to commit"), SENDWAIT("Waiting for master to send event"),
    UPDTAEWAIT("Waiting for master update"), MUTEXWAIT("Waiting for slave mutex on exit"),
    FREESPACE("Waiting for the slave SQL thread to free enough relay log space"), RECONNECTBINLOG("Waiting to reconnect after a failed binlog dump request"),
    BLANK(""), RECONNECTMASTER("Waiting to reconnect after a failed master event read");
    String value;

    SLAVEIOSTATE(String nm)
    {
      value = nm;
    }

    /**
     * Exact, case-sensitive match; sst.value.equals(null) is false for every constant, so a null
     * state also falls through to BLANK.
     */
    public static SLAVEIOSTATE getState(String stateRunningType)
    {
      for (SLAVEIOSTATE sst : values())
      {
        if (sst.value.equals(stateRunningType))
        {
          return sst;
        }
      }
      return BLANK;
    }
  }
  
  /**
   * Known SQL thread state texts; both "read all relay log" variants exist so either server
   * wording maps to the same code 5, and any unlisted text falls back to BLANK.
   */
  enum SLAVESQLRUNNINGSTATE
  {
    KILLINGSLAVE("Killing slave"), MAKETMPFILEAPPEND("Making temporary file (append) before replaying LOAD DATA INFILE"),
    MAKETMPFILECREATE("Making temporary file (create) before replaying LOAD DATA INFILE"), READINGEVENT("Reading event from the relay log"),
    READALLRELAYLOG("Slave has read all relay log; waiting for more updates"), READALLRELAYLOG1("Slave has read all relay log; waiting for the slave I/O thread to update it"),
    WAITFOREVENT("Waiting for an event from Coordinator"), WAITINGFORSLAVEMUTEX("Waiting for slave mutex on exit"),
    WAITINGFORSLAVEWORKERS("Waiting for Slave Workers to free pending events"), WAITINGFORNEXTEVENT("Waiting for the next event in relay log"),
    WAITINGUNTILMASTERDELAY("Waiting until MASTER_DELAY seconds after master executed event"),
    BLANK("");
    String sqlSate;

    SLAVESQLRUNNINGSTATE(String nm)
    {
      sqlSate = nm;
    }

    public static SLAVESQLRUNNINGSTATE getSqlState(String stateSqlRunning)
    {
      for (SLAVESQLRUNNINGSTATE sst : values())
      {
        if (sst.sqlSate.equals(stateSqlRunning))
        {
          return sst;
        }
      }
      return BLANK;
    }
  }
  
  /**
   * Columns used from both group replication tables: MEMBER_HOST, MEMBER_PORT and MEMBER_STATE
   * come from the members table, the COUNT_ columns from the member stats table, and MEMBER_ID
   * joins the two.
   */
  enum GRPREPLCOLUMNNAME
  {
    CHANNEL_NAME("CHANNEL_NAME"), MEMBER_ID("MEMBER_ID"), MEMBER_HOST("MEMBER_HOST"), MEMBER_PORT("MEMBER_PORT"),
    MEMBER_STATE("MEMBER_STATE"), COUNT_TRANSACTIONS_IN_QUEUE("COUNT_TRANSACTIONS_IN_QUEUE"), COUNT_TRANSACTIONS_CHECKED("COUNT_TRANSACTIONS_CHECKED"), COUNT_CONFLICTS_DETECTED("COUNT_CONFLICTS_DETECTED"),
    COUNT_TRANSACTIONS_ROWS_VALIDATING("COUNT_TRANSACTIONS_ROWS_VALIDATING"),
    IGNORE("");
    String columnName;

    GRPREPLCOLUMNNAME(String col)
    {
      columnName = col;
    }

    /**
     * Unlike COLUMNNAME, matching here ignores case, so "member_id" and "MEMBER_ID" both resolve;
     * a null name matches nothing and gives IGNORE.
     */
    public static GRPREPLCOLUMNNAME getGRPReplColumnName(String column)
    {
      for (GRPREPLCOLUMNNAME cnm : values())
      {
        if (cnm.columnName.equalsIgnoreCase(column))
        {
          return cnm;
        }
      }
      return IGNORE;
    }
  }
  
  /**
   * Its rows are client host values, usually "host:port"; populateData recognizes this query by
   * comparing the query string, so it must remain the same String that sits in queries.
   */
  String uniqueConnectionQuery = "select host from INFORMATION_SCHEMA.PROCESSLIST";
  /**
   * The first two queries return name/value rows that all land in one map; because status runs
   * after variables, a status name equal to a variable name overwrites the variable's value.
   */
  String[] queries =
  {
    "show global variables", "show global status", uniqueConnectionQuery
  };
  /**
   * Run only for the activity type and named by position: index 0 becomes QUERY_RUNTIME and index
   * 1 ERR_COUNT. The first averages a per-schema mean of sum_timer_wait over count_star, scaled
   * down by 1000000 and aliased avg_microsec.
   */
  String[] etcQuery = 
  { "SELECT AVG(avg_microsec) AS query_runtime from ( SELECT ROUND((SUM(sum_timer_wait) / SUM(count_star))/ 1000000) AS avg_microsec FROM performance_schema.events_statements_summary_by_digest WHERE schema_name IS NOT NULL group by SCHEMA_NAME) AS temp_detail", "SELECT SUM(sum_errors) err_count FROM performance_schema.events_statements_summary_by_digest WHERE schema_name IS NOT NULL"};
  /**
   * Read column by column in getReplicationMetricsMap instead of through the name/value loop in
   * populateData.
   */
  String replicationStatsQuery = "show slave status";
  /**
   * Index 0 gives member id to host, port and state; index 1 gives per-member counters keyed by
   * member id. The first must be read before the second so rows can be joined.
   */
  String grpReplQueries[] = {"select * from performance_schema.replication_group_members", "select * from performance_schema.replication_group_member_stats"};

  /**
   * Filled by parseOption; hostName and port are mandatory, and userName and password are sent
   * only when both are non-empty.
   */
  String hostName;
  String port;
  String userName;
  String password;
  /**
   * Drives nearly every branch in this class; parseOption reports an unknown value through usage.
   */
  String statsType;

  /**
   * Raw map of the previous successful populateData call, replaced in getAndSetData after each
   * model is built; it stays null before the first sample, and the getAndSet methods substitute an
   * empty map then.
   */
  HashMap<String, String> prevStatsMap = null;

  /**
   * Vector name to group replication model for the latest sample;
   * getAndSetGroupReplicationStatsMap replaces it at the start of every call, so after a failure
   * it holds only the rows read before the error.
   */
  HashMap<String, MySQLModel> modelDataMap = null;

  /**
   * Latest model for the non-group types, overwritten by each getAndSet method and printed as a
   * single line by printData.
   */
  MySQLModel model = null;
  
  /**
   * Set by -e; connect then passes the password through cmonUtils.decryptText before sending it.
   */
  private boolean isPasswordEncrypted = false;
  /**
   * Set by -s; connect then appends SSL parameters to the JDBC URL.
   */
  private boolean isSsl = false;

  /**
   * Vector name to numeric id, kept across samples so a vector's name is sent only the first time;
   * printData also compares it with the current sample's names to build delete messages.
   */
  private HashMap<String,Integer> indexResultMap = new HashMap<String,Integer>();
 /**
  * Next id to hand out; it only grows, so ids of vanished vectors are not reused.
  */
 private int vecSeqIDs = 0;


  /**
   * Standalone use from main: no server, executor or monParam, so configuration comes from
   * configureLogsAndParam(null).
   */
  public cm_mysql_stats()
  {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    this.configureLogsAndParam(null);
  }

  /**
   * Executor-driven use: runOnce ends when executor.isMonitorOver() reports true, and arguments
   * come from the executor's parameters.
   */
  public cm_mysql_stats(MonitorExecutor executor)
  {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    this.executor = executor;
    this.configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
  }

  /**
   * Socket-driven use: startMonitor takes the output stream and arguments from the server, and
   * runOnce checks its heartbeat each pass.
   */
  public cm_mysql_stats(Server server)
  {
    debugLogfileName = "cm_mysql_stats_debug";
    errorLogfileName = "cm_mysql_stats_error";
    className = "cm_mysql_stats";
    this.server = server;
    this.configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
  }

  /**
   * Runs the whole monitor on the calling thread: argument parsing and then the blocking runOnce
   * loop, which returns only when monitoring ends.
   */
  public void startMonitor()
  {
    try
    {
      String args = null;
      // Marks the run as embedded so base class behaviour can tell it apart from the main entry
      // point, which sets this to true.
      isFromMain = false;
      if (server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Only the server path replaces outToClient here; on the executor path the stream already
        // held by the base class is used.
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }
      // cmdArgs arrives as one string and is split into an argv-style array for Getopt.
      String arArgs[] = cmonUtils.convertStringTOStringArray(args);
      if (!parseOption(arArgs))
      {
        // parseOption returns false when host or port is missing, -V is not a byte, or an
        // exception occurs; runOnce is then never started.
        return;
      }
      runOnce();
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Builds the JDBC URL and opens a connection, returning null instead of throwing on any failure
   * so callers only test the result.
   */
  private Connection connect()
  {
    cmonLog.debugLog(className, "connect", "", "", "method called");

    String dbURL = "jdbc:mysql://" + hostName + ":" + port;
    String connectionString = dbURL + "/information_schema?serverTimezone=UTC";
    if(isSsl)
    {
    	// Starts with '&' because the URL already carries '?serverTimezone=UTC'.
    	connectionString += "&verifyServerCertificate=true&useSSL=true&requireSSL=true&";
    	cmonLog.debugLogAlways(className, "connect", "", "", "SSL is enabled. Connection URL = " +connectionString);
    }
    cmonLog.debugLog(className, "connect", "", "", "JDBC URL = " + connectionString);
    
    Properties props = new Properties();
    String newPassword = password;

    // Decryption happens before the emptiness test below, and that test looks at the stored
    // password string, not the decrypted one.
    if (isPasswordEncrypted)
      newPassword = cmonUtils.decryptText(password);

    // When either user or password is empty, neither is set and props stays empty, so the driver
    // connects with no credentials at all.
    if (userName != null && !userName.equals("") && password != null && !password.equals(""))
    {
      props.setProperty("user", userName);
      props.setProperty("password", newPassword);
    }

    Connection con = null;

    try
    {
      // Loads the MySQL Connector/J driver class before DriverManager is asked for a connection.
      Utils.loadDriver("com.mysql.cj.jdbc.Driver");
      if (props.isEmpty())
      {
        con = DriverManager.getConnection(connectionString);
      }
      else
      {
        con = DriverManager.getConnection(connectionString, props);
      }
      cmonLog.debugLog(className, "connect", "", "", "Successfully connected to Mysql DB");
    }
    catch (SQLException e)
    {
      cmonLog.stackTraceLog(className, "connect", "", "", "Unable to create connection", e);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "connect", "", "", "Caught Exception in making connection", e);
    }
    return con;
  }


  /**
   * Reads the members table into member id -> MemberStatemodel with host, port and state. A row
   * lacking id, host or port is logged and skipped; state may stay empty. A repeated id keeps the
   * last row. On an exception the rows gathered so far are returned rather than an empty map.
   */
  private HashMap<String, MemberStatemodel> getChannelGroupMemberMap(Statement st)
  {
    cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Method called.");
    ResultSet rs = null;
    HashMap<String, MemberStatemodel> channelMap = new HashMap<String, MemberStatemodel>();
    try
    {
      if (st != null)
      {
        rs = st.executeQuery(grpReplQueries[0]);
      }
      while (rs.next())
      {
        String mysqlUUID = "";
        String memberHost = "";
        String memberPort = "";
        String memberState = "";
        ResultSetMetaData metadata = rs.getMetaData();
        int columnCount = metadata.getColumnCount();

        cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Total columns = " + columnCount);

        String colName;
        //not taking the count of column as metaData.getColumnCount() value start from 1
        for (int i = 1; i <= columnCount; i++)
        {
          colName = metadata.getColumnName(i);

          // Columns are matched by name, not position, so the table's column order does not matter
          // here.
          switch (GRPREPLCOLUMNNAME.getGRPReplColumnName(colName))
          {
            case MEMBER_ID:
              mysqlUUID = rs.getString(i);
              cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member ID =" + mysqlUUID);
              break;
            case MEMBER_HOST:
              memberHost = rs.getString(i);
              cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member Host =" + memberHost);
              break;
            case MEMBER_PORT:
              memberPort = rs.getString(i);
              cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member Port =" + memberPort);
              break;
            case MEMBER_STATE:
              memberState = rs.getString(i);
              cmonLog.debugLog(className, "getChannelGroupMemberMap", "", "", "Member State =" + memberState);
              break;
          }
        }
        // Host, port and id are all needed because getAndSetGroupReplicationStatsMap builds vector
        // names from host and port and joins on id; an empty state alone is accepted.
        if (mysqlUUID == null || memberHost == null || memberPort == null || mysqlUUID.equals("") || (memberHost.equals("")) || (memberPort.equals("")))
        {
          cmonLog.errorLog(className, "", "", "", "Could not generate proper member mapping for " + "member id = " + mysqlUUID + ", memberHost =" + memberHost + ", memberPort =" + memberPort);
        }
        else
        {
          MemberStatemodel grpReplModel = new MemberStatemodel();
          grpReplModel.setMemeberHost(memberHost);
          grpReplModel.setMemberPort(memberPort);
          grpReplModel.setMemberState(memberState);
          channelMap.put(mysqlUUID, grpReplModel);
        }
      }
      return channelMap;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in Executing Query =" + grpReplQueries[0] + "=", e);
      return channelMap;
    }
    finally
    {
      closeResultSet(rs);
    }
  }

  //replication stats come as one row of columns from 'show slave status', so they are read separately
  public boolean getReplicationMetricsMap(HashMap<String, String> metricMap, Statement st, String connectionLabel)
  {
    // Switches on each column name but reads values from fixed positions (1, 11, 12, 23, 33, 43 to
    // 46) rather than from i, so each case depends on the result layout placing that column there.
    // Keys are upper-cased names such as "SLAVE_IO_STATE". With several rows, later rows overwrite
    // earlier keys.
    cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "method called");
    ResultSet rs = null;
    try
    {
      cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Executing query [" + replicationStatsQuery + "]");
      long execTime = System.currentTimeMillis();
      rs = st.executeQuery(replicationStatsQuery);
      long exitTime = System.currentTimeMillis() - execTime;
      cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Query execution time  [" + replicationStatsQuery + "] = " + exitTime + "ms");
      while (rs.next())
      {
        ResultSetMetaData metadata = rs.getMetaData();
        int columnCount = metadata.getColumnCount();

        cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "Total columns = " + columnCount);

        String columnName;
        String value;
        //not taking the count of column as metaData.getColumnCount() value start from 1
        for (int i = 1; i < columnCount; i++)
        {
          columnName = metadata.getColumnName(i);
          switch (COLUMNNAME.getColumnName(columnName))
          {
            // Text states become codes 1 to 14; example: "Waiting for master to send event"
            // resolves to SENDWAIT and stores "9"; empty, null or unknown text stores "NaN".
            case Slave_IO_State:
              value = rs.getString(1);
              switch (SLAVEIOSTATE.getState(value))
              {
                case CHEKCINGMASTERVERSION:
                  metricMap.put(columnName.toUpperCase(), "1");
                  break;
                case CONNECTINGMASTER:
                  metricMap.put(columnName.toUpperCase(), "2");
                  break;
                case QUEUINGMASTEREVENT:
                  metricMap.put(columnName.toUpperCase(), "3");
                  break;
                case RECONNECTBINLOGFAILED:
                  metricMap.put(columnName.toUpperCase(), "4");
                  break;
                case RECONNECTMASTEREVENTFALIED:
                  metricMap.put(columnName.toUpperCase(), "5");
                  break;
                case REGISTRATION:
                  metricMap.put(columnName.toUpperCase(), "6");
                  break;
                case REQUESTBINLOG:
                  metricMap.put(columnName.toUpperCase(), "7");
                  break;
                case COMMITWAIT:
                  metricMap.put(columnName.toUpperCase(), "8");
                  break;
                case SENDWAIT:
                  metricMap.put(columnName.toUpperCase(), "9");
                  break;
                case UPDTAEWAIT:
                  metricMap.put(columnName.toUpperCase(), "10");
                  break;
                case MUTEXWAIT:
                  metricMap.put(columnName.toUpperCase(), "11");
                  break;
                case FREESPACE:
                  metricMap.put(columnName.toUpperCase(), "12");
                  break;
                case RECONNECTBINLOG:
                  metricMap.put(columnName.toUpperCase(), "13");
                  break;
                case RECONNECTMASTER:
                  metricMap.put(columnName.toUpperCase(), "14");
                  break;
                case BLANK:
                  metricMap.put(columnName.toUpperCase(), "NaN");
                  break;
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            // "No", "Yes" and "Connecting" become 0, 1 and 2; a null or other value throws from
            // getStateType and the method returns false.
            case Slave_IO_Running:
              value = rs.getString(11);
              switch (SLAVEIORUNNINGSTATE.getStateType(value))
              {
                case NO:
                  metricMap.put(columnName.toUpperCase(), "0");
                  break;
                case YES:
                  metricMap.put(columnName.toUpperCase(), "1");
                  break;
                case CONNECTING:
                  metricMap.put(columnName.toUpperCase(), "2");
                  break;
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            // A null lag is stored as "NaN" so the key is always present.
            case Seconds_Behind_Master:
              value = rs.getString(33);
              if (value != null)
              {
                metricMap.put(columnName.toUpperCase(), value);
              }
              else
              {
                metricMap.put(columnName.toUpperCase(), "NaN");
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            // Only No and Yes are mapped; a "Connecting" value matches CONNECTING, which has no
            // case here, so no key is written for this column.
            case Slave_SQL_Running:
              value = rs.getString(12);
              switch (SLAVEIORUNNINGSTATE.getStateType(value))
              {
                case NO:
                  metricMap.put(columnName.toUpperCase(), "0");
                  break;
                case YES:
                  metricMap.put(columnName.toUpperCase(), "1");
                  break;
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            // Stored as returned, so a null value puts a null entry in the map.
            case Relay_Log_Space:
              value = rs.getString(23);
              metricMap.put(columnName.toUpperCase(), value);
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            case SQL_Delay:
              value = rs.getString(43);
              metricMap.put(columnName.toUpperCase(), value);
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            case SQL_Remaining_Delay:
              value = rs.getString(44);
              if (value != null)
              {
                metricMap.put(columnName.toUpperCase(), value);
              }
              else
              {
                metricMap.put(columnName.toUpperCase(), "NaN");
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            // Both READALLRELAYLOG texts give 5; unknown states give "NaN".
            case Slave_SQL_Running_State:
              value = rs.getString(45);
              switch (SLAVESQLRUNNINGSTATE.getSqlState(value))
              {
                case KILLINGSLAVE:
                  metricMap.put(columnName.toUpperCase(), "1");
                  break;
                case MAKETMPFILEAPPEND:
                  metricMap.put(columnName.toUpperCase(), "2");
                  break;
                case MAKETMPFILECREATE:
                  metricMap.put(columnName.toUpperCase(), "3");
                  break;
                case READINGEVENT:
                  metricMap.put(columnName.toUpperCase(), "4");
                  break;
                case READALLRELAYLOG:
                  metricMap.put(columnName.toUpperCase(), "5");
                  break;
                case READALLRELAYLOG1:
                  metricMap.put(columnName.toUpperCase(), "5");
                  break;
                case WAITFOREVENT:
                  metricMap.put(columnName.toUpperCase(), "6");
                  break;
                case WAITINGFORSLAVEMUTEX:
                  metricMap.put(columnName.toUpperCase(), "7");
                  break;
                case WAITINGFORSLAVEWORKERS:
                  metricMap.put(columnName.toUpperCase(), "8");
                  break;
                case WAITINGFORNEXTEVENT:
                  metricMap.put(columnName.toUpperCase(), "9");
                  break;
                case WAITINGUNTILMASTERDELAY:
                  metricMap.put(columnName.toUpperCase(), "10");
                  break;
                case BLANK:
                  metricMap.put(columnName.toUpperCase(), "NaN");
                  break;
              }
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
            case Master_Retry_Count:
              value = rs.getString(46);
              metricMap.put(columnName.toUpperCase(), value);
              cmonLog.debugLog(className, "getReplicationMetricsMap", "", "", "[key,value] = [" + columnName + "," + value + "]");
              break;
          }
        }
      }
      // Also reached when the query returns no rows, for instance on a server with no replication
      // configured; the map then stays empty and the call still counts as a success.
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getReplicationMetricsMap", "", "", "Error while executing query [" + replicationStatsQuery + "] on [ " + connectionLabel + "]", e);
      return false;
    }
    finally
    {
      closeResultSet(rs);
    }
  }
  
  /**
   * Overwrites the shared conn field with the new connection or with null, so the next
   * populateData or getAndSetDataForGrpReplication sees whatever this call produced.
   */
  private Connection createAndGetConnection()
  {
    conn = connect();
    if (conn == null)
    {
      cmonLog.errorLog(className, "createAndGetConnection", "", "", "Connection is not created");
      return null;
    }
    return conn;
  }

  /**
   * Returns upper-cased metric name -> string value, or null when no connection or statement can
   * be had. For replication only the replication map is returned. Otherwise each of the three
   * queries runs in its own try, so one failing query drops only its keys. UNIQUE_CONNECTIONS is
   * then added, and for activity QUERY_RUNTIME and ERR_COUNT. The statement and connection are
   * closed in finally, also on the early returns.
   */
  public HashMap<String, String> populateData()
  {
    ResultSet rs = null;
    ResultSet rs2 = null;
    String connectionLabel = "MySql Server";
    Statement st = null;
    Connection mysqlConnection = null;
    //map of metric name to value
    HashMap<String, String> metricsMap = new HashMap<String, String>();

    try
    {
      cmonLog.debugLog(className, "populateData", "", "", "method called. State Type = "+statsType);

      // Reuses the connection runOnce opened for the first sample; once it has been closed in a
      // finally block, every later call opens a new one.
      if (conn.isClosed())
      {
        mysqlConnection = createAndGetConnection();
      }
      else 
        mysqlConnection = conn;

      if (mysqlConnection == null)
      {
        cmonLog.errorLog(className, "populateData", "", "", "Connection is not created");
        return null;
      }
      st = mysqlConnection.createStatement();
      
      // Replication takes its own reader and skips the three generic queries; the finally block
      // below still closes the statement and connection.
      if (statsType.equalsIgnoreCase(MYSQL_REPLICATION))
      {
        if (!getReplicationMetricsMap(metricsMap, st, connectionLabel))
        {
          cmonLog.errorLog(className, "populateData", "", "", "error while getting data for MySQL replication stats");
          return null;
        }
        else
        {
          return metricsMap;
        }
      }

      // Counts distinct client hosts, not connections: three sessions from the same host add one
      // entry.
      HashSet<String> uniqueConnectionsSet = new HashSet<String>();
      for (String query : queries)
      {
        rs = null;
        try
        {
          long execTime = System.currentTimeMillis();
          cmonLog.debugLog(className, "populateData", "", "", "Executing query [" + query + "]");
          rs = st.executeQuery(query);

          long exitTime = System.currentTimeMillis() - execTime;
          cmonLog.debugLog(className, "populateData", "", "", "Query Execution time for MYSQL " + statsType + " stats [" + query + "] = " + exitTime + "ms");

          while (rs.next())
          {
            String key = null, value = null;
            if (query.equals(uniqueConnectionQuery))
            {
              value = rs.getString(1);
              if (value == null || value.equals(""))
              {
                continue;
              }
              // Strips the client port; example: "h1:53412" becomes "h1", and a host value with no
              // colon is kept whole.
              String hostIP = value.split(":")[0];
              uniqueConnectionsSet.add(hostIP);
            }
            else
            {
              key = rs.getString(1);
              value = rs.getString(2);
              metricsMap.put(key.toUpperCase(), value);
            }
            cmonLog.debugLog(className, "populateData", "", "", "[key,value] = [" + key + "," + value + "]");
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + query + "] on [ " + connectionLabel + "]", e);
        }
        finally
        {
          closeResultSet(rs);
        }
      }
      // Added even if the processlist query failed, in which case the set is empty and the value
      // is "0".
      metricsMap.put("Unique_Connections".toUpperCase(), String.valueOf(uniqueConnectionsSet.size()));
      
      if(statsType.equalsIgnoreCase(MYSQL_ACTIVITY))
      {
	      rs2 = null;
	      for(int i=0; i< etcQuery.length; i++){
      	String query = etcQuery[i];
	        try
	        {
	          long execTime = System.currentTimeMillis();
	          cmonLog.debugLog(className, "populateData", "", "", "Executing query [" + query + "]");
	          rs2 = st.executeQuery(query);
	
	          long exitTime = System.currentTimeMillis() - execTime;
	          cmonLog.debugLog(className, "populateData", "", "", "Query execution time for MYSQL activity stats [" + query + "] = " + exitTime + "ms");
	          
	          String vectorName = null;
	          // The vector name is chosen by array position, so reordering etcQuery swaps the two
	          // metric names.
	          if(i == 0)
	        	  vectorName = "QUERY_RUNTIME";
	          else
	        	  vectorName = "ERR_COUNT"; 
	          
	          // Each query is an aggregate that yields one row; its value can be null, for example
	          // when no statements have a schema, and is stored as null.
	          while (rs2.next())
	          {
	      	  		String value = rs2.getString(1);
	      	  		cmonLog.debugLog(className, "populateData", "", "", "[key,value] = [" + vectorName + "," + value + "]");
	      	  		metricsMap.put(vectorName, value);
	          }
	        }
	        catch (Exception e)
	        {
	          cmonLog.stackTraceLog(className, "populateData", "", "", "Error while executing query [" + query + "] on [ " + connectionLabel + "]", e);
	
	        }
	        finally
	        {
	        	closeResultSet(rs2);
	        }
	      }
      }
    }
    catch (SQLException e)
    {
      cmonLog.stackTraceLog(className, "populateData", "", "", "Error while creating connection to [" + connectionLabel + "]", e);
      return null;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "populateData", "", "", "caught exception in getting stats from MySql Server", e);
      return null;
    }
    finally
    {
      closeStatement(st);
      // closeConnection waits 10 seconds before closing, and runOnce counts that wait in the
      // processing time it subtracts from the interval.
      closeConnection(mysqlConnection);
    }

    return metricsMap;
  }


  /**
   * Reads the member stats table into modelDataMap, one model per row keyed by vector name. Host,
   * port and state come from memberMap via MEMBER_ID. A stats row whose id is missing from
   * memberMap gives a null lookup, and the exception path returns false.
   */
  private boolean getAndSetGroupReplicationStatsMap(Statement stmt, HashMap<String, MemberStatemodel> memberMap)
  {
    cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Method called.");
    // Reset before querying so vectors from the previous sample never survive into this one.
    modelDataMap = new HashMap<String, MySQLModel>();
    
    try
    {
      cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Method called.");

      ResultSet rs = null;
      try
      {
        if (stmt != null)
        {
          rs = stmt.executeQuery(grpReplQueries[1]);
        }
        //now getting data from query-2
        while (rs.next())
        {
          //intializing groupReplModel class object for storing data corrosponding to a channel+memberhost+portcombination
          MySQLGroupReplicationModel grpReplModel = new MySQLGroupReplicationModel();
          String colName;

          ResultSetMetaData metadata = rs.getMetaData();
          int columnCount = metadata.getColumnCount();
          cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Total columns = " + columnCount);
          //not taking the count of column as metaData.getColumnCount() value start from 1
          for (int i = 1; i <= columnCount; i++)
          {
            colName = metadata.getColumnName(i);
            switch (GRPREPLCOLUMNNAME.getGRPReplColumnName(colName))
            {
              case MEMBER_ID:
                grpReplModel.setMEMBER_ID(rs.getString(i));
                break;
              case CHANNEL_NAME:
                grpReplModel.setChannelName(rs.getString(i));
                break;
              case COUNT_TRANSACTIONS_IN_QUEUE:
                String count_transactions_in_queue = rs.getString(i);
                // A null counter leaves the model's own default in place rather than storing null.
                if (count_transactions_in_queue != null)
                {
                  grpReplModel.setCOUNT_TRANSACTIONS_IN_QUEUE(count_transactions_in_queue);
                }
                break;
              case COUNT_TRANSACTIONS_CHECKED:
                String count_transactions_checked = rs.getString(i);
                if (count_transactions_checked != null)
                {
                  grpReplModel.setCOUNT_TRANSACTIONS_CHECKED(count_transactions_checked);
                }
                break;
              case COUNT_CONFLICTS_DETECTED:
                String count_conflicts_detected = rs.getString(i);
                if (count_conflicts_detected != null)
                {
                  grpReplModel.setCOUNT_CONFLICTS_DETECTED(count_conflicts_detected);
                }
                break;
              case COUNT_TRANSACTIONS_ROWS_VALIDATING:
                String count_transactions_rows_validating = rs.getString(i);
                if (count_transactions_rows_validating != null)
                {
                  grpReplModel.setCOUNT_TRANSACTIONS_ROWS_VALIDATING(count_transactions_rows_validating);
                }
                break;
            }
          }

          String mysql_Uuid = grpReplModel.getMEMBER_ID();
          // Underscores become hyphens in both parts, example: channel "group_replication_applier"
          // becomes "group-replication-applier", joined to host:port by strVectorSeparator.
          String vectorName = grpReplModel.getChannelName().replace("_", "-") + strVectorSeparator + memberMap.get(mysql_Uuid).getMemberHostPort().replace("_", "-");
          // parseOption already turns "NOPREFIX" into an empty prefix; checking it here as well
          // covers a prefix set any other way.
          if ((vectorPrefix != null) && (!vectorPrefix.equals("")) && (!vectorPrefix.equalsIgnoreCase("NOPREFIX")))
          {
            vectorName = vectorPrefix + strVectorSeparator + grpReplModel.getChannelName().replace("_", "-") + strVectorSeparator + memberMap.get(mysql_Uuid).getMemberHostPort().replace("_", "-");
          }

          cmonLog.debugLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Vector Name = " + vectorName);
          //setting member state, the value for which is obtained from the replication_group_members query
          grpReplModel.setMemberState(memberMap.get(mysql_Uuid).getMemberState());
          // Two rows that give the same channel and host:port keep only the later model.
          modelDataMap.put(vectorName, grpReplModel);
        }
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Exception in Executing Query =" + grpReplQueries[1] + "=", e);
        return false;
      }
      finally
      {
        closeResultSet(rs);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetGroupReplicationStatsMap", "", "", "Exception in setting data into model data map =", e);
      return false;
    }

    return true;  
  }

  /**
   * Null-tolerant and never throws, so it is safe in finally blocks even after a failed
   * executeQuery left rs null.
   */
  private void closeResultSet(ResultSet rs)
  {
    cmonLog.debugLog(className, "closeResultSet", "", "", "method called");
    if (rs == null)
    {
      return;
    }
    try
    {
      rs.close();
    }
    catch (SQLException ex)
    {
      cmonLog.stackTraceLog(className, "closeResultSet", "", "", "", ex);
    }
  }

  /**
   * Like closeResultSet, it logs close errors instead of throwing, so an earlier exception in a
   * finally caller is not masked.
   */
  private void closeStatement(Statement st)
  {
    cmonLog.debugLog(className, "closeStatement", "", "", "method called");
    if (st == null)
    {
      return;
    }
    try
    {
      st.close();
    }
    catch (SQLException ex)
    {
      cmonLog.stackTraceLog(className, "closeStatement", "", "", "Unable to close the Statement", ex);
    }
  }

  /**
   * Waits 10000 ms before closing the connection; the restored interrupt flag makes the next
   * Thread.sleep in runOnce throw at once, which ends the loop through runOnce's catch.
   */
  private void closeConnection(Connection conn)
  {
    cmonLog.debugLog(className, "closeConnection", "", "", "method called");
    if (conn == null)
    {
      return;
    }
    try
    {
      Thread.sleep(10000);
    }
    catch (InterruptedException ex)
    {
      // Interrupted, e.g. at shutdown: the connection is closed at once and the interrupt kept.
      Thread.currentThread().interrupt();
    }
    try
    {
      conn.close();
    }
    catch (SQLException ex)
    {
      cmonLog.stackTraceLog(className, "closeConnection", "", "", "Unable to close the Connection", ex);
    }
  }

  /**
   * Blocking sampling loop: each pass gathers and prints a sample, checks for shutdown, then
   * sleeps for what remains of the interval; it returns only when monitoring ends.
   */
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called");
    try
    {
      // This connection becomes the shared conn and serves only the first sample; failure here
      // ends the monitor before any retry logic applies.
      Connection connection = createAndGetConnection();
      if (connection == null)
      {
        errMsg = "Connection is not establised for MySQL Server (" + hostName + ":" + port + ")";
        Utils.logErrorMsg(className, outToClient, "ERR_E246", errMsg, executor, cmonLog);
        this.usage(errMsg);
        return;
      }

      while (true)
      {
        long startTime = System.currentTimeMillis();

        // A return of 1 means the test run is over, and the monitor closes before taking another
        // sample.
        int testRunStats = cmonUtils.isTestOver(strTestRun, partitionID);
        if (testRunStats == 1)
        {
          errMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", errMsg);
          closeMonitor();
          return;
        }
        else if (getAndSetData())
        {
          // currRetry counts consecutive failures only, so any good sample resets it.
          currRetry = 0;
          printData();
        }
        else
        {
          // Closes only on the failure after the limit is reached; example: with
          // maxRetryConnection 3, failures one to three raise currRetry to 3 and the fourth
          // consecutive failure closes the monitor.
          if (currRetry == maxRetryConnection)
          {
            errMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errMsg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
            return;
          }
          else
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for making connection", executor, cmonLog);
            currRetry++;
            logEvent("Critical", "MySql Server (" + hostName + ":" + port + ") Stats are not able to captured. Current Retry Count = " + currRetry);
          }
        }

        // Socket mode checks the heartbeat after every sample; executor mode instead asks the
        // executor whether monitoring is over.
        if(server != null){
         int ret =  server.readHearBeatMessageFromNS();

          if (ret == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            closeMonitor();
            return;
          }
        }
        else if (executor != null && executor.isMonitorOver())
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from NS.", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
          closeMonitor();
          return;
        }

        long processCompTime = System.currentTimeMillis();
        cmonLog.debugLogAlways(className, "runOnce", "", "", " Start time of processing sample = " + startTime + " End time of processing sample = " + processCompTime);

        long processingTime = processCompTime - startTime;
        // interval is used as milliseconds here; example: interval 60000 and 10350 ms of
        // processing, including closeConnection's 10 s wait, give a sleep of 49650 ms.
        long sleepInterval = (long)interval - processingTime;

        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + processingTime + " ms, sleep interval = " + sleepInterval + " ms");
        // An overrun starts the next sample at once instead of sleeping a negative time.
        if (sleepInterval <= 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + processingTime + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepInterval);
        Thread.sleep(sleepInterval);
      }
    }
    catch (Exception e)
    {
      // Any escaping exception, including an interrupted sleep, ends the loop here after logging.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "caught exception in run once", e);
      return;
    }
  }

  /**
   * Writes the current sample to the client. Non-group types send model.printResult() as one line.
   * Group replication sends one line per vector, prefixed "id:name|" the first time the vector is
   * seen and "id|" afterwards. Example: vectors A and B first go out as "0:A|..." and "1:B|...",
   * and later as "0|..." and "1|...". Returns false and closes the monitor on any error.
   */
  private boolean printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "method called");
    try
    {
      // Framing markers are written only when more than one sample is configured, and the same
      // test opens and closes the block.
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_BEGIN\n");
      }

      //if stats type is not group replication
      if (statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION) == false)
      {
        // model is set here because runOnce calls printData only after getAndSetData returned
        // true, and every true path for these types assigns model.
        sendData(model.printResult());
      }
      else
      {
        // Used as a set of this sample's vector names; the values are placeholders.
        HashMap<String, String> currentVectorNames = new HashMap<String, String>();
        if (modelDataMap != null && modelDataMap.size() > 0)
        {
          Iterator it = modelDataMap.entrySet().iterator();
          while (it.hasNext())
          {
            Map.Entry pair = (Map.Entry)it.next();
            boolean newVec = false;
            String vectorName = (String)pair.getKey();
            MySQLModel groupRepModel = (MySQLModel)pair.getValue();
            if(currentVectorNames.get(vectorName) == null)
              currentVectorNames.put(vectorName,"");
            if(indexResultMap.get(vectorName) == null)
            {  
              newVec = true;
              indexResultMap.put(vectorName, vecSeqIDs++);
            }
            if(newVec)
              sendData(indexResultMap.get(vectorName) + ":" + vectorName + "|" + groupRepModel.printResult());
           else
              sendData(indexResultMap.get(vectorName) + "|" + groupRepModel.printResult());
          }
        }

        String vectorIndex = "";
        // Given every id handed out so far and this sample's names, it returns the text to send;
        // an empty string means nothing to send.
        vectorIndex  = cmonUtils.getDeleteVectorsFromSample(indexResultMap, currentVectorNames);
        if(!vectorIndex.equals("")){
        cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for "+ vectorIndex);
        sendData(vectorIndex);
        }
      }
      if (monParam != null && monParam.getNumSamples() > 1)
      {
        sendData("SAMPLE_END\n");
      }
      return true;
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "caught exception in printing stats on socket ", e);
      this.closeMonitor();
      return false;
    }
  }

  /**
   * Dispatches on statsType: the four non-group types share populateData and differ in the model
   * they build, while group replication has its own path. Returns whether a printable sample
   * exists; an unrecognized type leaves finished false, so it counts as a failed retry.
   */
  private boolean getAndSetData()
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    try
    {
      HashMap<String, String> dataMap = null;
      boolean finished = false;
      if (statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION) == false)
      {
        dataMap = populateData();

        if (dataMap == null)
        {
          finished = false;
        }
        else
        {
          if (statsType.equalsIgnoreCase(MYSQL_ACTIVITY))
            finished = getAndSetMySQLActivity(dataMap);
         
         else if (statsType.equalsIgnoreCase(MYSQL_EFFICIENCY))
            finished = getAndSetMySQLEfficiency(dataMap);
         
         else if (statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE) && version == 2)
            finished = getAndSetMySQLResourceUsageV2(dataMap);
         else if (statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE))
                finished = getAndSetMySQLResourceUsage(dataMap);

          else if(statsType.equalsIgnoreCase(MYSQL_REPLICATION))
          {
            finished = getAndSetMySQLReplication(dataMap);
          }
          // Saved after the model is built so that model compared the previous sample with this
          // one; it is saved even when building the model failed.
          prevStatsMap = dataMap;
        }
      }
      else
      {
          /*
            1.get member_id vs host:port mapping
            2.With the above info, get group replication stats and create model
        */
        finished = getAndSetDataForGrpReplication();
      }
      return finished;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting  sample stats", e);
      return false;
    }
  }

  /**
   * Uses the connection still open from runOnce if there is one, otherwise opens its own, and
   * closes it in finally. The member map must be built first because the stats rows carry only
   * member IDs.
   */
  private boolean getAndSetDataForGrpReplication()
  {
    cmonLog.debugLog(className, "getAndSetDataForGrpReplication", "", "", "Method called.");
    Connection mysqlConnection = null;
    Statement stmt = null;
    try
    {
      // A null or closed shared connection is replaced through createAndGetConnection, which also
      // updates conn.
      if (conn != null && !conn.isClosed())
        mysqlConnection = conn;
      else
        mysqlConnection = createAndGetConnection();

      if (mysqlConnection == null)
      {
        cmonLog.errorLog(className, "getAndSetDataForGrpReplication", "", "", "Connection is not created");
        return false;
      }
      else
      {
        cmonLog.debugLog(className, "getAndSetDataForGrpReplication", "", "", "Connection Created successfully = " + mysqlConnection.getClientInfo().stringPropertyNames());
      }
      // One statement serves both queries, run one after the other.
      stmt = mysqlConnection.createStatement();
      //  first getting memberId==> host:port map corr to channel
      HashMap<String, MemberStatemodel> memberMap = getChannelGroupMemberMap(stmt);
      //first creating required map
      if (memberMap.size() == 0)
      {
        cmonLog.errorLog(className, "getAndSetDataForGrpReplication", "", "", "Query =" + grpReplQueries[0] + ", could not generate member id VS host:port map, hence aborting further query processing.");
        return false;
      }
      else
      {
        if (getAndSetGroupReplicationStatsMap(stmt, memberMap) == false)
        {
          cmonLog.errorLog(className, "getAndSetDataForGrpReplication", "", "", "Could not generate mode data map for query =" + grpReplQueries[1]);
          return false;
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetDataForGrpReplication", "", "", "Exception  Occured = ", e);
      return false;
    }
    finally
    {
      closeStatement(stmt);
      // Closes even the shared connection taken from runOnce, so later samples connect again, each
      // with closeConnection's 10 second wait.
      closeConnection(mysqlConnection);
    }
    return true;
  }


  /**
   * Builds the resource utilization model from the current raw map; prevStatsMap goes to
   * MySqlUtils but the values set here are read through getString, getValue and getPercent.
   */
  private boolean getAndSetMySQLResourceUsage(HashMap<String, String> currentStatsMap)
  {
    cmonLog.debugLog(className, "getAndSetMySQLResourceUsage", "", "", "method called");
    try
    {
      if (prevStatsMap == null)
        prevStatsMap = new HashMap<String, String>();

      MySQLResourceUsageModel model = new MySQLResourceUsageModel();
      MySqlUtils utils = new MySqlUtils(prevStatsMap, currentStatsMap);

      model.setPctConnectionUsed(utils.getPercent("max_used_connections", "max_connections"));
      model.setActiveThreads(utils.getString("Threads_running"));
      model.setCachedThreads(utils.getString("Threads_cached"));
      model.setConnectedThreads(utils.getString("Threads_connected"));
      model.setOpenTables(utils.getString("Open_tables"));
      // Used key cache is the buffer size minus unused blocks times block size; example: a
      // 16777216 buffer with 8192 unused 1024-byte blocks gives 8388608 used, half of the buffer.
      model.setPctKeyCacheUsed(utils.getPercent(utils.getValue("key_buffer_size") - (utils.getValue("key_blocks_unused") * utils.getValue("key_cache_block_size")), utils.getValue("key_buffer_size")));
      model.setPctQueryCahceUsed(utils.getPercent(utils.getValue("query_cache_size") - utils.getValue("Qcache_free_memory"), utils.getValue("query_cache_size")));
      // Used pool pages are total minus free; example: 8192 total and 2048 free pass 6144 of 8192,
      // three quarters, to getPercent.
      model.setPctInnoDBBufferPoolUsed(utils.getPercent(utils.getValue("innodb_buffer_pool_pages_total") - utils.getValue("innodb_buffer_pool_pages_free"), utils.getValue("innodb_buffer_pool_pages_total")));
      model.setOpenedFiles(utils.getString("Opened_files"));
      model.setSlowQueries(utils.getString("Slow_queries"));
      model.setMaxUsedConnections(utils.getString("Max_used_connections"));
      model.setInnoDBBufferPoolPages(utils.getString("Innodb_buffer_pool_pages_total"));
      // Reads the count populateData stores under UNIQUE_CONNECTIONS from the processlist hosts.
      model.setUniqueConnections(utils.getString("Unique_connections"));

      cmonLog.debugLog(className, "getAndSetMySQLResourceUsage", "", "", "MySQL Resource Usage Model = " + model.toString());
      this.model = model;
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetMySQLResourceUsage", "", "", "Caught exception in getting MySQL Resource Usage Stats", e);
      return false;
    }
  }

  /**
   * Same fields as getAndSetMySQLResourceUsage plus an idle connection value from
   * Threads_connected and Threads_running; chosen only when version is 2.
   */
  private boolean getAndSetMySQLResourceUsageV2(HashMap<String, String> currentStatsMap)
  {
    cmonLog.debugLog(className, "getAndSetMySQLResourceUsageV2", "", "", "method called");
    try
    {
      if (prevStatsMap == null)
        prevStatsMap = new HashMap<String, String>();

      MySQLResourceUsageModelV2 model = new MySQLResourceUsageModelV2();
      MySqlUtils utils = new MySqlUtils(prevStatsMap, currentStatsMap);

      model.setPctConnectionUsed(utils.getPercent("max_used_connections", "max_connections"));
      model.setActiveThreads(utils.getString("Threads_running"));
      model.setCachedThreads(utils.getString("Threads_cached"));
      model.setConnectedThreads(utils.getString("Threads_connected"));
      model.setOpenTables(utils.getString("Open_tables"));
      model.setPctKeyCacheUsed(utils.getPercent(utils.getValue("key_buffer_size") - (utils.getValue("key_blocks_unused") * utils.getValue("key_cache_block_size")), utils.getValue("key_buffer_size")));
      model.setPctQueryCahceUsed(utils.getPercent(utils.getValue("query_cache_size") - utils.getValue("Qcache_free_memory"), utils.getValue("query_cache_size")));
      model.setPctInnoDBBufferPoolUsed(utils.getPercent(utils.getValue("innodb_buffer_pool_pages_total") - utils.getValue("innodb_buffer_pool_pages_free"), utils.getValue("innodb_buffer_pool_pages_total")));
      model.setOpenedFiles(utils.getString("Opened_files"));
      model.setSlowQueries(utils.getString("Slow_queries"));
      model.setMaxUsedConnections(utils.getString("Max_used_connections"));
      model.setInnoDBBufferPoolPages(utils.getString("Innodb_buffer_pool_pages_total"));
      // Passes the connected and running thread counts to getDifferValue for the idle connection
      // figure.
      model.setIdleConnection(utils.getDifferValue("Threads_connected", "Threads_running"));
      model.setUniqueConnections(utils.getString("Unique_connections"));
      cmonLog.debugLog(className, "getAndSetMySQLResourceUsageV2", "", "", "MySQL Resource Usage Model = " + model.toString());
      this.model = model;
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetMySQLResourceUsageV2", "", "", "Caught exception in getting MySQL Resource Usage Stats", e);
      return false;
    }
  }

  /**
   * Builds the efficiency model mostly from getDiffValue, which has both prevStatsMap and the
   * current map, so on the first sample the previous side is the empty map substituted above. Hit
   * rates also receive interval.
   */
  private boolean getAndSetMySQLEfficiency(HashMap<String, String> currentStatsMap)
  {
    cmonLog.debugLog(className, "getAndSetMySQLEfficiency", "", "", "method called");
    try
    {
      MySQLEfficiencyModel model = new MySQLEfficiencyModel();
      if (prevStatsMap == null)
        prevStatsMap = new HashMap<String, String>();

      MySqlUtils utils = new MySqlUtils(prevStatsMap, currentStatsMap);

      // Slow queries are taken relative to Com_select, both as diff values over the same span.
      model.setPctSlowQueries(utils.getPercent(utils.getDiffValue("Slow_queries"), utils.getDiffValue("Com_select")));
      model.setKeyCacheReadHitsPerSec(utils.getRateValue(utils.getDiffValue("key_read_requests"), utils.getDiffValue("key_reads"), interval));
      model.setKeyCacheWriteHitsPerSec(utils.getRateValue(utils.getDiffValue("key_write_requests"), utils.getDiffValue("key_writes"), interval));
      model.setPctQueryCacheHits(utils.getPercent(utils.getDiffValue("Qcache_hits"), utils.getDiffValue("Com_select")));
      model.setInnoDBCacheBufferPoolHitsPerSec(utils.getRateValue(utils.getDiffValue("Innodb_buffer_pool_read_requests"), utils.getDiffValue("Innodb_buffer_pool_reads"), interval));
      model.setInnodbCacheBuffPoolWriteWaited(utils.getPercent(utils.getDiffValue("Innodb_buffer_pool_wait_free"), utils.getDiffValue("innodb_buffer_pool_write_requests")));
      model.setInnodbRowLocksWaiting(utils.getString(utils.getValue("Innodb_row_lock_current_waits")));
      // The average row lock time is divided by 1000 before it is stored.
      model.setInndoDBRowLocksAvgTime(utils.getString(utils.getValue("Innodb_row_lock_time_avg") / 1000f));
      // Example: 5 waited and 95 immediate lock requests in the span pass 5 of 100 to getPercent.
      model.setPctTableLockWaited(utils.getPercent(utils.getDiffValue("table_locks_waited"), utils.getDiffValue("table_locks_waited") + utils.getDiffValue("table_locks_immediate")));

      this.model = model;
      cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "MySQL Efficiency Model = " + this.model.toString());

      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetMySQLEfficiency", "", "", "Caught exception in getting MySql Efficiency Sample Stats", e);
      return false;
    }
  }

  /**
   * Builds the activity model from raw counters read with getValue, several of them summed.
   * Example: Com_rollback 20 and Com_commit 980 give total transactions 1000. QUERY_RUNTIME and
   * ERR_COUNT come from the extra activity queries in populateData.
   */
  private boolean getAndSetMySQLActivity(HashMap<String, String> currentStatsMap)
  {
    cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "method called");
    try
    {
      MySQLActivityModel model = new MySQLActivityModel();
      if (prevStatsMap == null)
        prevStatsMap = new HashMap<String, String>();

      MySqlUtils utils = new MySqlUtils(prevStatsMap, currentStatsMap);

      model.setTotalAttempts(utils.getString(utils.getValue("Connections")));
      model.setTotalFailesAborted(utils.getString(utils.getValue("aborted_clients") + utils.getValue("aborted_connects")));
      model.setTotalTransaction(utils.getString((utils.getValue("Com_rollback") + utils.getValue("Com_commit"))));
      model.setSentBytes(utils.getString(utils.getValue("bytes_sent")));
      model.setReceivedBytes(utils.getString(utils.getValue("Bytes_received")));
      model.setInnodbDataRead(utils.getString(utils.getValue("Innodb_data_read")));
      model.setInnodbDataWrite(utils.getString(utils.getValue("Innodb_data_written")));
      model.setInnodbDataFsyncs(utils.getString(utils.getValue("Innodb_data_fsyncs")));
      model.setOpenedTables(utils.getString(utils.getValue("Opened_tables")));
      model.setTempCreated(utils.getString(utils.getValue("Created_tmp_disk_tables") + utils.getValue("Created_tmp_tables")));
      model.setRollbackTransactions(utils.getString(utils.getValue("Com_rollback")));
      model.setCommitedTransactions(utils.getString(utils.getValue("Com_commit")));
      model.setTotalRequests(utils.getString(utils.getValue("Questions")));
      model.setTotalInserts(utils.getString(utils.getValue("Com_insert") + utils.getValue("Com_replace")));
      model.setTotalQueries(utils.getString(utils.getValue("Com_select") + utils.getValue("Qcache_hits")));
      model.setTotalDeletes(utils.getString(utils.getValue("Com_delete")));
      model.setTotalUpdates(utils.getString(utils.getValue("Com_update")));
      model.setInnodbRowsRead(utils.getString(utils.getValue("innodb_rows_read")));
      model.setInnodbRowsDeleted(utils.getString(utils.getValue("innodb_rows_deleted")));
      model.setInnodbRowsUpdated(utils.getString(utils.getValue("innodb_rows_updated")));
      model.setInnodbRowsInserted(utils.getString(utils.getValue("innodb_rows_inserted")));
      model.setTotalSort(utils.getString(utils.getValue("sort_scan") + utils.getValue("sort_range")));
      model.setInnoDBBufferPoolReads(utils.getString(utils.getValue("Innodb_buffer_pool_reads")));
      model.setInnoDBBufferPoolReadRequests(utils.getString(utils.getValue("Innodb_buffer_pool_read_requests")));
      model.setConnectionErrors(utils.getString(utils.getValue("Connection_errors_max_connections")));
      model.setConnectionErrorsInternal(utils.getString(utils.getValue("Connection_errors_internal")));
      model.setTotalSelect(utils.getString(utils.getValue("Com_select")));
     
      // QUERY_RUNTIME holds the avg_microsec figure; dividing by 1000 gives example 2500 -> 2.5.
      model.setQueryRunTime(utils.getString(utils.getValue("QUERY_RUNTIME")/1000f));
      model.setQueryErrors(utils.getString(utils.getValue("ERR_COUNT")));
      
      this.model = model;
      cmonLog.debugLog(className, "getAndSetMySQLActivity", "", "", "MySQL Activity Model = " + model.toString());
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetMySQLActivity", "", "", "Caught exception in populating activity stats", e);
      return false;
    }
  }

  /**
   * Uses only the current map, filled by getReplicationMetricsMap with the numeric state codes,
   * since replication values are not compared across samples.
   */
  private boolean getAndSetMySQLReplication(HashMap<String, String> dataMap)
  {
    cmonLog.debugLog(className, "getAndSetMySQLReplication", "", "", "method called");
    try
    {
      MySQLReplicationModel model = new MySQLReplicationModel();
      MySqlUtils utils = new MySqlUtils(dataMap);

      model.setSlaveIoState(utils.getString(utils.getValue("Slave_IO_State")));
      model.setSlaveIoRunning(utils.getString(utils.getValue("Slave_IO_Running")));
      model.setSlaveSqlRunning(utils.getString(utils.getValue("Slave_SQL_Running")));
      model.setSecondBehindMaster(utils.getString(utils.getValue("Seconds_Behind_Master")));
      // Relay_Log_Space is a byte count; dividing by 1048576 (2^20) gives example 5242880 -> 5.0.
      model.setRelayLogSpace(utils.getString(utils.getValue("Relay_Log_Space") / 1048576f));
      model.setSqlDaley(utils.getString(utils.getValue("SQL_Delay")));
      model.setSqlRemainingDelay(utils.getString(utils.getValue("SQL_Remaining_Delay")));
      model.setSlaveSqlRunningState(utils.getString(utils.getValue("Slave_SQL_Running_State")));
      model.setMasterRetryCount(utils.getString(utils.getValue("Master_Retry_Count")));

      cmonLog.debugLog(className, "getAndSetMySQLReplication", "", "", "MySQL Replication Model = " + model.toString());
      this.model = model;
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetMySQLReplication", "", "", "Caught exception in getting MySQL Replication Stats", e);
      return false;
    }
  }

  /**
   * Reads short or long options into fields through Getopt. Each option's flag is passed to
   * getAndCheckOptArg, so that call sees whether the option was already given. Host and port are
   * mandatory. A missing or unknown -t is reported through usage, which closes the monitor.
   */
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try
    {
      boolean hostFlag = false, portFlag = false, intervalFlag = false, statsFlag = false, vecFlag = false, retryFlag = false, userFlag = false, passwordFlag = false, versionFlag = false;
      LongOpt[] longOption = new LongOpt[12];

      longOption[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longOption[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOption[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOption[3] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOption[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOption[5] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOption[6] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOption[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOption[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOption[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longOption[10] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 's');
      longOption[11] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
      
      // A letter followed by ':' takes an argument; 's', 'D' and 'e' are bare flags, matching
      // NO_ARGUMENT in the long option table.
      String optString = "h:p:i:t:i:X:r:U:V:P:sDe";
      Getopt g = new Getopt(className, args, optString, longOption);
      // With error printing off, unknown options come back as '?' and are only logged below.
      g.setOpterr(false); // We'll do our own error handling

      //
      // The value returned is stored into a local variable 'c'.
      // -1 is EOF and other integer code of parameter otherwise
      //

      int c;

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'h':
            hostName = getAndCheckOptArg(hostFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for MySQL Server = " + hostName);
            hostFlag = true;
            break;

          case 'p':
            port = getAndCheckOptArg(portFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for MySQL Server = " + port);
            portFlag = true;
            break;

          case 't':
            statsType = getAndCheckOptArg(statsFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
            statsFlag = true;
            break;
          case 'V':
            String versionType = getAndCheckOptArg(versionFlag, c, g);
            try
            {
              // Example: "2" parses to 2; a non-number or a value outside -128..127 throws, and
              // parsing stops with usage and false.
              version = Byte.parseByte(versionType);
            }
            catch (Exception ex)
            {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid version type = " + versionType, ex);
              this.usage("Invalid version type = " + versionType);
              return false;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Version = " + version);
            versionFlag = true;
            break;
          case 'U':
            userName = getAndCheckOptArg(userFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for MySQL Server = " + userName);
            userFlag = true;
            break;

          case 'P':
            password = getAndCheckOptArg(passwordFlag, c, g);
            cmonLog.debugLog(className, "parseOption", "", "", "Password for MySQL Server = ******");
            passwordFlag = true;
            break;
            
          case 's':
        	// No argument: its presence alone switches connect to the SSL URL.
        	isSsl = true;  
      	    cmonLog.debugLogAlways(className, "parseOption", "", "", "SSL is enabled");
        	break;
            
          case 'e':
            isPasswordEncrypted = true;
            break;
            
          case 'i':
            String intervalTime = getAndCheckOptArg(intervalFlag, c, g);
            intervalFlag = true;
            // The raw text goes through cmonUtils.ValidateInterval, and runOnce uses the result as
            // the sleep budget in milliseconds.
            interval = cmonUtils.ValidateInterval(intervalTime);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + intervalTime + ", After validation Interval = " + interval);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecFlag, c, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + vectorPrefix);
            // "NOPREFIX" in any case becomes the empty string, so group replication vector names
            // then start with the channel name.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            {
              vectorPrefix = "";
            }
            vecFlag = true;
            break;

          case 'r':
            String retry = getAndCheckOptArg(retryFlag, c, g);
            retryFlag = true;
            try
            {
              // A non-numeric value is logged and maxRetryConnection keeps its previous value.
              maxRetryConnection = Integer.parseInt(retry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + retry);
            }
            catch (Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + retry + ", Setting default value 60");
            }
            break;

          case 'D':
            // Switches debug logging on through the shared configuration rather than a local
            // field.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
            break;
        }
      }

      // Only a missing host or port makes parsing fail outright; usage also closes the monitor.
      if ((hostFlag == false) || (portFlag == false))
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [-h/--host] or [-p/--port] is required.", executor, cmonLog);
        this.usage("Mandatory option [-h/--host] or [-p/--port] is required.");
        return false;
      }
      if (statsFlag == false)
      {
        this.usage("Mandatory option [-t/--statsName] is required");
      }
      // A missing -t would leave statsType null at this point, and the resulting exception is
      // handled by the catch below, which returns false.
      if (!(statsType.equalsIgnoreCase(MYSQL_ACTIVITY) || statsType.equalsIgnoreCase(MYSQL_EFFICIENCY) || statsType.equalsIgnoreCase(MYSQL_RESOURCE_USAGE) || statsType.equalsIgnoreCase(MYSQL_REPLICATION) || statsType.equalsIgnoreCase(MYSQL_GROUP_REPLICATION)))
      {
        this.usage("Mandatory option [-t/--statsName] should be given anyone of the activity, efficiency, resourceUtilization ,groupReplication or replication");
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
      return false;
    }
    return true;
  }


  /**
   * Runs standalone on the main thread, writing samples to standard output; monParam stays null,
   * so no sample framing is written.
   */
  public static void main(String argv[])
  {
    cm_mysql_stats mon1 = new cm_mysql_stats();
    mon1.isFromMain = true;
    mon1.outToClient = new DataOutputStream(System.out);
    mon1.parseOption(argv);
    mon1.runOnce();
  }

  /**
   * Logs the message and the option summary as Critical events, then closes the monitor, so every
   * call to usage ends monitoring.
   */
  @Override
  public void usage(String msg)
  {
    logEvent("Critical", msg);
    logEvent("Critical", "Usage - java " + className + " -h/--host <host>, -p/--port <Port>, -U/--user <User Name>, -P/--pwd <Password>, -t/--statsName [Efficiency|Activity|ResourceUtilization|groupReplication|replication], -X/--vecPrefix <vector prefix> -V/version <1/2 for resource utilization>, -i/--interval <Interval in seconds>, -r/--maxRetryCount <retry count>, -D/--isDebug <To enable debug log>, -e/--isEncryptPwd <Enable password encryption>");
    this.closeMonitor();
  }
}
