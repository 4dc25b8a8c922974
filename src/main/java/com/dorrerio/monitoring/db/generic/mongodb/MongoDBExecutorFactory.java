package com.dorrerio.monitoring.db.generic.mongodb;

public class MongoDBExecutorFactory 
{
  /**
   * Return the Executor Object depending on the type of data store (Collection/run_cmd).
   * @param type
   * @return
   */
  public MongoDBExecutor getExecutor(String type)
  {
    // Any type other than collection, including unknown ones, gets the run-command executor. A
    // null type throws NullPointerException.
    if(type.equalsIgnoreCase(MongoDBConstants.COLLECTION))
      return new MongoDBCollectionExecutor();

    else if(type.equalsIgnoreCase(MongoDBConstants.RUN_COMMAND))
      return new MongoDBRunCmdExecutor();
    
    else
      return new MongoDBRunCmdExecutor();
  }
}
