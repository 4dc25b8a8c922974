package com.dorrerio.monitoring.db.generic.mongodb;

/**
 * Tag names of the MongoDB conf file and the special keys and values recognised in query and
 * metric settings.
 */
public class MongoDBConstants 
{
  public static final String CMD_EXECUTION_ERROR = "Error: Command execution error" + "\n";
  
  //Mongo DB conf file supported tags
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
  
  //To execution method
  public static final String RUN_COMMAND = "run_command";
  public static final String COLLECTION = "collection";
  public static final String INTERVAL = "$Interval";
  public static final String FIND = "find";
  
  public static final String GET_STATS = "getStats";
  /**
   * In parseAndSetData, command and execStats keys are fetched through fetchKeyData. MainResult
   * takes the whole document.
   */
  public static final String MAIN_RESULT = "MainResult";
  public static final String COMMAND = "command";
  public static final String PLAN = "execStats";
  
  public static final String UTF_8 = "utf-8";
  public static final String BASE64 = "base64";
  public static final String DATABASE = "database";
  
  public static final String TIER = "${TIER}";
  public static final String SERVER = "${SERVER}";
  public static final String PORT = "${PORT}";
  public static final String $COLLECTION = "${COLLECTION}";
  public static final String $DATABASE = "${DATABASE}";
  
  public static final int KB_TO_BYTES = 1024;
  
  /**
   * Status codes. CONN_ERROR means the connection failed but processing continues.
   */
  public static final int FAIL = 2; //failed to connect and get stats
  public static final int SUCCESS = 0; //successfully got stats.
  public static final int CONN_ERROR = 1; //Error connection but it still continues.
  
  /**
   * A metric with this desc takes the configured epoch time difference instead of document data.
   */
  public static final String TS_SINCE_EPOCH_TIME_DIFF = "TSEpochTimeDiff";
}
