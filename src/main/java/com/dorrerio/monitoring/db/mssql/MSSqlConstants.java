/*
 * Holds the string keys that name each kind of SQL Server statistic, along with script names, a
 * configuration file name, integer status codes and error message text for the mssql package.
 * MSSqlDataModel compares its stats type against several of these keys, ignoring case, to choose
 * whether a row is joined with spaces or commas, so changing a key's text changes that choice for
 * the matching type.
 */
package com.dorrerio.monitoring.db.mssql;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below add nothing, and any class can read the values by name or by implementing this
 * interface.
 */
public interface MSSqlConstants {

  public static final String MSSQL = "mssql";
  
  /**
   * A key with a _v2 suffix is a separate string from its base key, so a comparison against the
   * base key never matches the _v2 variant and each one must be listed on its own.
   */
  public static final String MSSQL_SERVER_STATS = "server_stats";
  public static final String MSSQL_IO_STATS = "io_stats";
  public static final String MSSQL_PERF_STATS = "perf_stats";
  public static final String MSSQL_REPORT = "report";
  public static final String MSSQL_REPORT_V2 = "report_v2";
  public static final String MSSQL_WAIT_STATS = "wait_stats";
  public static final String MSSQL_WAIT_STATS_V2 = "wait_stats_v2";
  public static final String MSSQL_LOG_SPACE_STATS = "log_space_stats";
  public static final String MSSQL_BLOCKING_STATS = "blocking_stats";
  public static final String MSSQL_BLOCKING_STATS_V2 = "blocking_stats_v2";  
  public static final String MSSQL_SERVICE_STATS = "service_stats";
  public static final String MSSQL_SERVICE_STATS_V2 = "service_stats_v2";
  public static final String MSSQL_AGENT_JOB_STATS = "agent_job_stats";
  public static final String MSSQL_AGENT_JOB_STATS_V2 = "agent_job_stats_v2";
  public static final String MSSQL_SERVICE_UPTIME_STATS = "service_uptime_stats";
  /**
   * Of the three tempdb keys, only the _mon one is in MSSqlDataModel's space-separated list; the
   * plain and _v2 keys keep the comma separator.
   */
  public static final String MSSQL_TEMB_DB_STATS = "tempdb_stats";
  public static final String MSSQL_TEMB_DB_STATS_V2 = "tempdb_stats_v2";
  public static final String MSSQL_TEMB_DB_STATS_MON = "tempdb_stats_mon";
  public static final String MSSQL_LOCKS_STATS = "locks_stats";
  public static final String MSSQL_LOCKS_STATS_V2 = "locks_stats_v2";
  public static final String MSSQL_SESSION_STATS = "session_stats";
  public static final String MSSQL_SESSION_STATS_V2 = "session_stats_v2";
  
  public static final String MSSQL_SERVER_NAME = "servername";
  
  public static final String MSSQL_IO_BY_FILE = "io_by_file";
  public static final String MSSQL_IO_BY_FILE_V2 = "io_by_file_v2";
  
  /**
   * Unlike the other stat keys this one is camel case; since MSSqlDataModel matches it with
   * equalsIgnoreCase, an input of "serverstats" selects it too, while "server_stats" is the
   * separate key above.
   */
  public static final String MSSQL_SERVER_STATS_REAL_TIME = "serverStats";
  
  public static final String MSSQL_AGENT_JOB_HISTORY_STATS = "agent_job_history_stats";
  public static final String MSSQL_AGENT_JOB_HISTORY_STATS_V2 = "agent_job_history_stats_v2";
  
  public static final String MSSQL_MIRRORING_STATS = "mirroring_stats";
  public static final String MSSQL_DEADLOCK = "deadlock_stats";
  public static final String MSSQL_DEADLOCK_V2 = "deadlock_stats_v2";
  
  public static final String MSSQL_QUERY = "query";  
  public static final String MSSQL_SESSION_WAIT_STATS = "session_wait_stats";
  public static final String MSSQL_SESSION_WAIT_STATS_V2 = "session_wait_stats_v2";
  
  public static final String MSSQL_DB_CONNECTION_STATS = "db_connection_stats";
  public static final String MSSQL_DB_CONNECTION_STATS_V2 = "db_connection_stats_v2";
  
  public static final String MSSQL_SERVER_CONFIGURATION_STATS = "server_configuration_stats";
  /**
   * Distinct from db_connection_stats above: only this sql_ prefixed key is space separated in
   * MSSqlDataModel.
   */
  public static final String MSSQL_SQL_DB_CONNECTION_STATS = "sql_db_connection_stats";
  
  public static final String MSSQL_SQL_CONFIGURATION_STATS = "sql_configuration_stats";
  
  public static final String MSSQL_ACTUAL_EXECUTION_PLAN = "actual_plan";
  public static final String MSSQL_ACTUAL_EXECUTION_PLAN_V2 = "actual_plan_v2";
  
  public static final String MSSQL_RING_BUFFER_SCRIPT = "RingBuffer";
  public static final String MSSQL_QUERY_SCRIPT = "Default";
  
  public static final String MSSQL_CONFIGURATION_FILE = "MSSqlConfiguration.json";
  
  /**
   * Status codes: SUCCESS is 0, CONN_ERROR is 1 and FAIL is 2; the three values differ, so each
   * outcome can be told apart by equality.
   */
  public static final int FAIL = 2;
  public static final int SUCCESS = 0;
  public static final int CONN_ERROR = 1;

  /**
   * Ends with a newline character, so any text appended after it starts on a new line.
   */
  public static final String CMD_EXECUTION_ERROR = "Error: Command execution error\n";
  
  //Constant for error handle..
  public static final String DB_ERR_OFFLINE_MSG = "cannot be opened because it is offline";
}
