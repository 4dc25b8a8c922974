package com.dorrerio.monitoring.couchbase;

/**
 * Creates the data reader of the configured stats type: cluster, node or bucket.
 */
public class CouchBaseDataReaderFactory
{
  public CouchBaseDataReader getDataReader(CouchBaseConfiguration configuration)
  {
    if (configuration.getStatsType().equalsIgnoreCase("cluster"))
      return new CouchBaseClusterDataReader();
    else if (configuration.getStatsType().equalsIgnoreCase("node"))
      return new CouchBaseNodeDataReader();
    else if (configuration.getStatsType().equalsIgnoreCase("bucket"))
      return new CouchBaseBucketDataReader();
    return null;
  }
}
