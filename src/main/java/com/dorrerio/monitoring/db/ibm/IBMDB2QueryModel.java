/*
 * Holds, as interface constants, the SQL that reads DB2 monitoring counters and the column names
 * each query selects. Six short keys name the metric categories. Each SQL string reads counters
 * from SYSIBMADM.SNAPDB or SYSIBMADM.MON_DB_SUMMARY. Each String array lists its query's columns
 * in the same order as that query's select list, so the two can be matched position by position,
 * and adding or reordering a column means editing both together. All fields are implicitly public,
 * static and final.
 */
package com.dorrerio.monitoring.db.ibm;

/**
 * This will provide all queries related details
 */
public interface IBMDB2QueryModel {

	  /**
	   * Category keys for the six groups below; three of the values (bufferPool, ioActivity,
	   * logActivity) spell the same text as query constant names in this interface, while the
	   * other three do not.
	   */
	  public final static String   BUFFER_STATISTICS          ="bufferPool";
	  public final static String   TRANSACTION_STATISTICS      = "transaction";
	  public final static String   IO_ACTIVITY                 = "ioActivity";
	  public final static String   CACHE                       = "cache";
	  public final static String   DBLOG_ACTIVITY              = "logActivity";
	  public final static String   CONNECTION                 = "connection";
	  /**
	   * Selects seventeen buffer pool read, write and timing columns, listed in the same order as
	   * bufferPoolMetrics.
	   */
	  public final static String   bufferPool ="SELECT POOL_DATA_WRITES, POOL_INDEX_WRITES, POOL_XDA_WRITES, POOL_DATA_L_READS, POOL_TEMP_DATA_L_READS,"
	  		+ "POOL_XDA_L_READS, POOL_TEMP_XDA_L_READS, POOL_INDEX_L_READS, POOL_TEMP_INDEX_L_READS, POOL_DATA_P_READS, POOL_TEMP_DATA_P_READS, "
	  		+ "POOL_INDEX_P_READS, POOL_TEMP_INDEX_P_READS, POOL_XDA_P_READS, POOL_TEMP_XDA_P_READS, POOL_WRITE_TIME, POOL_READ_TIME FROM SYSIBMADM.SNAPDB";
     /**
      * Reads only the commit total, which is also the first column transactionAppStats selects; no
      * column array is paired with this query.
      */
     public final static String appCommits = "SELECT TOTAL_APP_COMMITS from SYSIBMADM.MON_DB_SUMMARY";
	 /**
	  * Unlike the other statistics queries, this one reads SYSIBMADM.MON_DB_SUMMARY; its three
	  * columns match transAppStats in order.
	  */
	 public final static String  transactionAppStats = "SELECT TOTAL_APP_COMMITS, TOTAL_APP_ROLLBACKS, LOCK_WAIT_TIME_PERCENT from SYSIBMADM.MON_DB_SUMMARY";
	  /**
	   * The remaining transaction figures come from SYSIBMADM.SNAPDB; its six columns match
	   * transStats in order.
	   */
	  public final static String  transactionStats = "SELECT DEADLOCKS, TOTAL_SORT_TIME,LOCKS_HELD, LOCKS_WAITING, LOCK_TIMEOUTS, TOTAL_SORTS FROM SYSIBMADM.SNAPDB";
	  /**
	   * Selects fifteen columns in the order of ioActivityMetrics; the commas between the joined
	   * pieces keep column names apart even where no space follows them.
	   */
	  public final static String  ioActivity = "SELECT DIRECT_READS, DIRECT_WRITES,"
	  		+ "DIRECT_READ_REQS, DIRECT_WRITE_REQS, DIRECT_READ_TIME, DIRECT_WRITE_TIME, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, FAILED_SQL_STMTS, SELECT_SQL_STMTS, "
	  		+ "UID_SQL_STMTS, ROWS_DELETED, ROWS_INSERTED, ROWS_UPDATED, ROWS_SELECTED FROM SYSIBMADM.SNAPDB";
	  /**
	   * Selects eight package, section and catalog cache columns, in the order of cacheMetrics.
	   */
	  public final static String cacheStatistics = "SELECT PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, PKG_CACHE_NUM_OVERFLOWS, APPL_SECTION_LOOKUPS, "
	  		+ "APPL_SECTION_INSERTS, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, CAT_CACHE_OVERFLOWS FROM SYSIBMADM.SNAPDB";
	  /**
	   * Selects eight log space and log I/O columns, in the order of logActivityMetrics.
	   */
	  public final static String logActivity = "SELECT TOTAL_LOG_AVAILABLE, TOTAL_LOG_USED, LOG_READS, LOG_READ_TIME_S, LOG_WRITES, LOG_WRITE_TIME_S,"
	  		+ " NUM_LOG_WRITE_IO, NUM_LOG_READ_IO FROM SYSIBMADM.SNAPDB";
	  /**
	   * Selects five connection columns in the order of connectionMetrics; the leading spaces in
	   * the second piece keep APPLS_IN_DB2 apart from FROM.
	   */
	  public final static String  connectionStats = "SELECT CONNECTIONS_TOP, TOTAL_CONS, TOTAL_SEC_CONS, APPLS_CUR_CONS,APPLS_IN_DB2"
	  		+ "  FROM SYSIBMADM.SNAPDB";

	   
	   // metrics for bufferPool start here
	   String bufferPoolMetrics[] = {"POOL_DATA_WRITES", "POOL_INDEX_WRITES", "POOL_XDA_WRITES", "POOL_DATA_L_READS",
						  "POOL_TEMP_DATA_L_READS","POOL_XDA_L_READS", "POOL_TEMP_XDA_L_READS", "POOL_INDEX_L_READS", 
						  "POOL_TEMP_INDEX_L_READS", "POOL_DATA_P_READS", "POOL_TEMP_DATA_P_READS", "POOL_INDEX_P_READS", 
						  "POOL_TEMP_INDEX_P_READS", "POOL_XDA_P_READS", "POOL_TEMP_XDA_P_READS", "POOL_WRITE_TIME",
						  "POOL_READ_TIME"};
	//metrics for bufferPool end here
	   
  // metric for transaction start here
  String[] transAppStats = {"TOTAL_APP_COMMITS", "TOTAL_APP_ROLLBACKS", "LOCK_WAIT_TIME_PERCENT"};
  /**
   * With transAppStats this covers the transaction category across two views: transAppStats names
   * the MON_DB_SUMMARY columns, and this array names the SNAPDB columns of transactionStats.
   */
  String[] transStats = {"DEADLOCKS", "TOTAL_SORT_TIME", "LOCKS_HELD", "LOCKS_WAITING", "LOCK_TIMEOUTS", "TOTAL_SORTS"};
  //transaction metrics end here
  
  //ioActivity metrics starts here
  String[] ioActivityMetrics = {"DIRECT_READS", "DIRECT_WRITES","DIRECT_READ_REQS", "DIRECT_WRITE_REQS", 
		  					   "DIRECT_READ_TIME", "DIRECT_WRITE_TIME", "COMMIT_SQL_STMTS", "ROLLBACK_SQL_STMTS", 
		  					   "FAILED_SQL_STMTS", "SELECT_SQL_STMTS", "UID_SQL_STMTS", "ROWS_DELETED", "ROWS_INSERTED", 
		  					   "ROWS_UPDATED", "ROWS_SELECTED"};
  // ioActivity metrics end here
  
  //cache metrics 
  String[] cacheMetrics = {"PKG_CACHE_LOOKUPS", "PKG_CACHE_INSERTS", "PKG_CACHE_NUM_OVERFLOWS", "APPL_SECTION_LOOKUPS", 
								"APPL_SECTION_INSERTS", "CAT_CACHE_LOOKUPS", "CAT_CACHE_INSERTS", "CAT_CACHE_OVERFLOWS"};
  //cache metrics end
  
  //logActivity 
  String[] logActivityMetrics = {"TOTAL_LOG_AVAILABLE", "TOTAL_LOG_USED", "LOG_READS", "LOG_READ_TIME_S", "LOG_WRITES", 
		  								"LOG_WRITE_TIME_S", "NUM_LOG_WRITE_IO", "NUM_LOG_READ_IO"};
  //logActivity end
  
  //connection
  String[] connectionMetrics = {"CONNECTIONS_TOP", "TOTAL_CONS", "TOTAL_SEC_CONS", "APPLS_CUR_CONS", "APPLS_IN_DB2"};
  //connection end
}
