/*
 * Holds the parsed user configuration: the command type, the separator for output rows, the vector
 * column ids and the list of query configurations.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.ArrayList;

/*This class is used to save the user provided configuration*/
public class MongoDBConfiguration {

  private int nanValueCount;
  /**
   * Defaults are the run-command type and a single-space separator, which the executor reads as
   * the case without an index suffix.
   */
  private String type = MongoDBConstants.RUN_COMMAND;
  private String dataSeperator = " ";
  ArrayList<Object> vecColID = new ArrayList<Object>();
  ArrayList<MongoDBQueryConfiguration> queryConfig = new ArrayList<MongoDBQueryConfiguration>();

  public int getNanValueCount() {
    return nanValueCount;
  }

  public void setNanValueCount(int nanValueCount) {
    this.nanValueCount = nanValueCount;
  }

  public String getDataSeperator() {
    return dataSeperator;
  }

  public void setDataSeperator(String dataSeperator) {
    this.dataSeperator = dataSeperator;
  }

  public ArrayList<Object> getVecColID() {
    return vecColID;
  }

  /**
   * Adds one entry on each call instead of replacing the list, so n calls give n ids in call
   * order.
   */
  public void setVecColID(Object object) {
    this.vecColID.add(object);
  }

  public ArrayList<MongoDBQueryConfiguration> getQueryConfig() {
    return queryConfig;
  }

  /**
   * Adds one query configuration per call; the executor runs them in this order.
   */
  public void setQueryConfig(MongoDBQueryConfiguration queryInfoObj) {
    this.queryConfig.add(queryInfoObj);
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "MongoDBConfiguration [nanValueCount=" + nanValueCount + ", type=" + type + ", dataSeperator=" + dataSeperator + ", vecColID=" + vecColID
        + ", queryConfig=" + queryConfig + "]";
  }
}
