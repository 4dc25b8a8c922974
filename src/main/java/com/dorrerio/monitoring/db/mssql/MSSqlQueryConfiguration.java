/*
 * Groups the settings for one query: an execution index, a list of version-wise query info and a
 * list of metric metadata. The two Add methods append, the getters return the live lists, and
 * toString reports only list sizes.
 */
package com.dorrerio.monitoring.db.mssql;

import java.util.ArrayList;

public class MSSqlQueryConfiguration {
  private String className = "MSSqlQueryConfiguration";
  /**
   * Keeps this initializer value until setQueryExecIndex is called.
   */
  private int queryExecIndex = -123456789;
  /**
   * Both lists are package-visible and start empty.
   */
  ArrayList<MSSQLVersionInfo> verionWiseQueryInfo = new ArrayList<MSSQLVersionInfo>();
  ArrayList<MSSQLMetricMetaData> metricMetaDataList = new ArrayList<MSSQLMetricMetaData>();

  public MSSqlQueryConfiguration() {}

  public void setQueryExecIndex( int executionIndex ) {
    this.queryExecIndex = executionIndex;
  }

  public int getQueryExecIndex() {
    return queryExecIndex;
  }

  public ArrayList<MSSQLMetricMetaData> getMetricMetaDataList() {
    return metricMetaDataList;
  }

  public void AddMetricMetaData( MSSQLMetricMetaData metricMetaData ) {
    this.metricMetaDataList.add( metricMetaData );
  }

  public ArrayList<MSSQLVersionInfo> getVerionWiseQueryInfo() {
    return verionWiseQueryInfo;
  }

  public void AddVerionWiseQueryInfo( MSSQLVersionInfo queryInfo ) {
    this.verionWiseQueryInfo.add( queryInfo );
  }

  @Override
  public String toString() {
    return className+" : [queryExecIndex = " + queryExecIndex + ", verionWiseQueryInfo Count = "
      + verionWiseQueryInfo.size() + ", metricMetaDataList Count = "
      + metricMetaDataList.size() + "]";
  }
}
