/*
 * Groups the metric entries, query entries and one metric source for a MongoDB monitor. Both lists
 * start empty and grow through their set methods, which append rather than replace. The source
 * stays null until set.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.ArrayList;

public class MongoDBQueryConfiguration
{

  ArrayList<MongoDBMetricInfo> metricInfo = new ArrayList<MongoDBMetricInfo>();
  ArrayList<MongoDBQueryInfo> queryInfo = new ArrayList<MongoDBQueryInfo>();
  MongoDBMetricSourceInfo metricSrcInfo = null;

  public ArrayList<MongoDBMetricInfo> getMetricInfo() {
    return metricInfo;
  }
  /**
   * Appends; calling it twice with the same object stores it twice.
   */
  public void setMetricInfo(MongoDBMetricInfo metricInfo) {
    this.metricInfo.add(metricInfo);
  }
  public ArrayList<MongoDBQueryInfo> getQueryInfo() {
    return queryInfo;
  }

  public void setQueryInfo(MongoDBQueryInfo queryInfo) {
    this.queryInfo.add(queryInfo);
  }
  public MongoDBMetricSourceInfo getMetricSrcInfo() {
    return metricSrcInfo;
  }
  public void setMetricSrcInfo(MongoDBMetricSourceInfo metricSrcInfo) {
    this.metricSrcInfo = metricSrcInfo;
  }
  @Override
  public String toString() {
    return "MongoDBQueryConfiguration [metricInfo=" + metricInfo + ", queryInfo=" + queryInfo + ", metricSrcInfo=" + metricSrcInfo + "]";
  }
  
  
}
