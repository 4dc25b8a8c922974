/*
 * String constants shared by the DB monitor code: a configuration file name, key names that mirror
 * DBConfiguration's fields, option words for separators and comparisons, placeholder tokens, and
 * status codes and messages. DBExecutionStats compares a chosen query against SUCCESS to detect
 * that nothing needs to run. Every value is compared as an exact string, so changing a value
 * changes which text matches.
 */
package com.dorrerio.monitoring.db.monitors;

public class DBConstants {

  /**
   * Holds only a file name with no directory, so the caller decides where it is resolved.
   */
  public static final String DB_CONFIGURATION_FILE          = "DBConfiguration.json";
  
  /**
   * Ends with a newline so it can be written as a complete output line.
   */
  public static final String CMD_EXECUTION_ERROR            = "Error: Command execution error\n";

  public static final String POSTGRESQL                     = "POSTGRESQL";
  public static final String SERVERNAME_LIST                = "SERVERNAME_LIST";
  public static final String SERVERNAME                     = "servername";
  public static final String EXECUTION_STATS                = "execution_stats";

  /**
   * Key names for connection settings. The key text itself, not the constant's name, is what has
   * to match.
   */
  public static final String CONNECTION_URL                 = "CONNECTION_URL";
  public static final String CMON_CONNECTION_URL            = "CMON_CONNECTION_URL";
  public static final String DRIVER                         = "Driver";
  public static final String QUERYTIMEOUTINTERVALDIFF       = "QueryTimeOutIntervalDiff";
  public static final String LOCKTIMEOUTINTERVALDIFF        = "LockTimeOutIntervalDiff";
  public static final String LOCKTIMEOUTKEY                 = "LockTimeOutKey";
  public static final String STATSTYPE                      = "statsType";
  public static final String DATASEPERATOR                  = "DataSeperator";
  /**
   * The constant is named PERVMAP but holds "PrevMap", and only the value matters when keys are
   * matched.
   */
  public static final String PERVMAP                        = "PrevMap";
  public static final String FIRST_TIME_QUERY               = "FirstTimeQuery";
  public static final String VECTORCOLUMNID                 = "VectorColumnID";
  public static final String QUERIES                        = "Queries";
  public static final String QUERY                          = "Query";
  public static final String VERSION                        = "Version";
  public static final String QUERYEXECINDEX                 = "QueryExecIndex";
  public static final String CUMULATIVE                     = "Cumulative";
  public static final String KEYCOLUMN                      = "KeyColumn";
  public static final String VALIDATE_COLUMN                = "ValidateColumn";
  public static final String FETCH_ROW_WISW_DATA            = "FetchRowWiseData";
  public static final String CONVERT_DIGEST                 = "ConvertDigest";
  public static final String DIGEST_LIST                    = "DigestList";
  public static final String DIGEST_REPLACE_PATTERN         = "ReplacePattern";
  public static final String DECODE_VAL                     = "Decode";
  public static final String HTML_DECODE                    = "HtmlDecode";
  /**
   * These option values name whitespace kinds in words ("space", "newline") instead of holding the
   * characters.
   */
  public static final String SPACE                          = "space";
  public static final String MULTISPACE                     = "multispace";
  public static final String NOSPACE                        = "nospace";
  public static final String NEWLINE                        = "newline";
  public static final String CARRAIGE_RETURN                = "carriagereturn";
  public static final String NEWLINE_CARRAIGE_RETURN        = "newlinecarriagereturn";
  public static final String COMPARE                        = "Compare";
  /**
   * Comparison operator names. DBConfiguration.compare defaults to "", which equals none of these.
   */
  public static final String NOT_EQUAL_TO                   = "not_equal_to";
  public static final String EQUAL                          = "equal";
  public static final String LESS_THAN                      = "less_than";
  public static final String LESS_THAN_EQUAL_TO             = "less_than_equal_to";
  public static final String GREATER_THAN                   = "greater_than";
  public static final String GREATER_THAN_EQUAL_TO          = "greater_than_equal_to";
  public static final String IS_FIRST_TIME                  = "IsFirstTime";
  public static final String EXECUTE_MULTIPLE_QUERY         = "ExecuteMultipleQuery";
  public static final String MULTIPLE_QUERIES               = "MultipleQueries";
  /**
   * The value is "MapplingList", so any key built by hand as "MappingList" would not match this
   * constant.
   */
  public static final String MAPPING_LIST                   = "MapplingList";
  public static final String SUM                            = "sum";
  public static final String SUB                            = "sub";
  public static final String MULTIPLY                       = "multiply";
  public static final String MIN                            = "Min";
  public static final String MAX                            = "Max";
  /**
   * Placeholder tokens. Note that "$CURR_TIME" is a prefix of "$CURR_TIMESTAMP" and "$PREV_TIME"
   * is a prefix of "$PREV_TIMESTAMP". A plain text replacement of the shorter token done first
   * would also rewrite part of the longer one, so the longer tokens must be replaced first.
   */
  public static final String TIER                           = "${TIER}";
  public static final String SERVER                         = "${SERVER}";
  public static final String MONITOR_INTERVAL               = "MonitorInterval";
  public static final String TS_SINCE_EPOCH_TIME_DIFF       = "TSEpochTimeDiff";
  public static final String CURR_TIMESTAMP_PARAMETER       = "$CURR_TIMESTAMP";
  public static final String PREV_TIMESTAMP_PARAMETER       = "$PREV_TIMESTAMP";
  public static final String CURR_TIME_PARAMETER            = "$CURR_TIME";
  public static final String PREV_TIME_PARAMETER            = "$PREV_TIME";
  public static final String TEST_RUN                       = "$TEST_RUN";
  public static final String ROWS_LIMIT                     = "@LIMIT";

  /**
   * Status codes are strings, and their values do not follow declaration order: SUCCESS is "0",
   * CONN_ERROR "1", FAIL "2", NO_DATA "3", QUERY_FAIL "4".
   */
  public static final String FAIL                           = "2";
  public static final String SUCCESS                        = "0";
  public static final String CONN_ERROR                     = "1";
  public static final String NO_DATA                        = "3";
  public static final String QUERY_FAIL                     = "4";
  
  public static final String NO_DATA_FOUND                  = "Data not found in this time...";
  public static final String NONE_DATA                      = "No Data";
  public static final String TIMEOUT_EXCEPTION              = "TimeoutException";
  
  /**
   * Short words for argument problems, kept apart from the numeric status codes above.
   */
  public static final String  DUPLICATE_ARGS                ="Duplicate";
  public static final String INVALID_ARGS                   ="Invalid";

  public static final String sampleDB                       = "dummy";

}
