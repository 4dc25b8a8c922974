/*
 * Picks the collection executor for a "collection" type, in any case, and the run-command executor
 * otherwise.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

public class MongoDBExecutorFactory {

  public MongoDBExecutor getExecutor(String typeOfcommand) {

    if (typeOfcommand.equalsIgnoreCase(MongoDBConstants.COLLECTION)) {
      return new MongoDBCollectionExecutor();
    }
    else {
      return new MongoDBRunCmdExecutor();
    }
  }
}
