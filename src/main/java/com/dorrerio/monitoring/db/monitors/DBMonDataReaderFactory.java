package com.dorrerio.monitoring.db.monitors;

/**
 * This is producer class to provide the instance of DBQueryExecutor based on 
 * databaseMonitor type & statsType of DB Monitor
 */

public class DBMonDataReaderFactory
{
	/**
   * Produces DB Query Executor instance based on mon type/stats type of DB Monitor
   * @param type mon type
   * @param isStats stats type
   * @return DB Query Executor
   */
  public DBQueryExecutor getDataReader(String type, boolean isStats)
  {
    // "Query" is matched case-insensitively and wins over isStats. A null type falls through to
    // the isStats choice.
    if (type != null && type.equalsIgnoreCase("Query"))  //Query based monitor
      return new DBRuntimeQuery();

    if (isStats) 
      return new DBExecutionStats();
    else
     return new DBMonGenericExecutor();
  }
}
