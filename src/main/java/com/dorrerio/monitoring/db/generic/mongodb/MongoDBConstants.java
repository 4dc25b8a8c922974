/*
 * Shared constant values: configuration keys, command types, metric keys with special handling,
 * placeholder tokens, error texts and return codes.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

/*This class is used to keep all the constants used*/
public class MongoDBConstants {

  public static final String CMD_EXECUTION_ERROR = "Error: Command execution error\n";
  public static final String SERVERNAME = "ServerName";
  public static final String VERSION = "Version";
  public static final String DATASEPERATOR = "DataSep";
  public static final String TYPE = "Type";
  public static final String VECTORCOLUMNID = "VecIdx";
  public static final String QUERIES = "Queries";
  public static final String QUERY = "Query";
  public static final String METRICS = "Metrics";
  public static final String METRIC_SOURCE = "MetrcSrc";
  public static final String QUERYEXECINDEX = "QueryExecIndex";
  public static final String KEY = "Key";
  
  public static final String RUN_COMMAND = "run_command";
  /**
   * Chooses the collection executor in the factory and, as an execAt value, the run over every
   * collection.
   */
  public static final String COLLECTION = "collection";
  public static final String INTERVAL = "$Interval";
  
  //Functioning of run command
  public static final String FIND = "find";
  public static final String GET_STATS = "getStats";
  
  //Metric Info constants
  public static final String MAIN_RESULT = "MainResult";
  public static final String COMMAND = "command";
  public static final String PLAN =  "execStats";
  
  public static final String UTF_8 = "utf-8";
  public static final String BASE64 = "base64";
  
  public static final String DATABASE = "database";
  
  /**
   * Placeholder tokens written in ${NAME} form.
   */
  public static final String TIER = "${TIER}";
  public static final String SERVER = "${SERVER}";
  public static final String PORT = "${PORT}";
  public static final String $COLLECTION = "${COLLECTION}";
  public static final String $DATABASE = "${DATABASE}";
  
  public static final int KB_TO_BYTES = 1024;
  
  //Error Constants
  public static final String NO_DATA_FOUND = "Data not found in this time...";
  public static final String NO_DATA = "No Data";
  /**
   * Matched as a substring of the exception text to tell timeouts from other failures.
   */
  public static final String TIMEOUT_EXCEPTION = "TimeoutException";
  
  //Arguments Constants
  public static final String DUPLICATE_ARGS = "Duplicate";
  public static final String INVALID_ARGS = "Invalid";
  
  //return constants
  public static final int FAIL = 2;
  public static final int SUCCESS = 0;
  public static final int CONN_ERROR = 1;
  
  /**
   * A keyless metric with this description takes configProp.getTsSinceEpochTime() as its value.
   */
  public static final String TS_SINCE_EPOCH_TIME_DIFF = "TSEpochTimeDiff";
}
