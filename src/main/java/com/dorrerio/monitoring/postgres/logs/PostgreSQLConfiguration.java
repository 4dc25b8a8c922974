/*
 * Holds the output separator, a comma unless set, and the list of metric definitions, built up one
 * entry at a time.
 */
package com.dorrerio.monitoring.postgres.logs;

import java.util.ArrayList;

public class PostgreSQLConfiguration 
{
  private String dataSepeartor = ",";
  private ArrayList<PostgreSQLMetricInfo> metricMetaDataList = new ArrayList<PostgreSQLMetricInfo>();

  public ArrayList<PostgreSQLMetricInfo> getMetricMetaDataList()
  {
    return metricMetaDataList;
  }
  
  /**
   * Adds to the list instead of replacing it: each call appends one entry, and duplicates are
   * kept.
   */
  public void setMetricMetaDataList(PostgreSQLMetricInfo metricInfo)
  {
    metricMetaDataList.add(metricInfo);
  }

  public String getDataSepeartor()
  {
    return dataSepeartor;
  }

  public void setDataSepeartor(String dataSepeartor)
  {
    this.dataSepeartor = dataSepeartor;
  }

  @Override
  public String toString()
  {
    return "PostgreSQLConfiguration [dataSepeartor=" + dataSepeartor + ", metricMetaDataList=" + metricMetaDataList + "]";
  }
 
}
