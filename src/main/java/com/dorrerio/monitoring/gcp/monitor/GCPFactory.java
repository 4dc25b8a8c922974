/*
 * Picks the reader implementation for a stats type. The two BigQuery global types, the two
 * BigQuery dataset types and the two Pub/Sub types each get a dedicated reader, and every other
 * type gets the component reader.
 */
package com.dorrerio.monitoring.gcp.monitor;

public class GCPFactory
{
  /*
   * Returns respective data readers on the basis of google stats type
   */
  public static GCPAbstarctDataReader getDataReader(String stateType)
  {
    // Matching is case-insensitive, and a null stateType throws a NullPointerException.
    if(stateType.equalsIgnoreCase(GCPModel.BIGQUERY_GLOBAL_STATS_EXTENDED) || stateType.equalsIgnoreCase(GCPModel.BIGQUERY_GLOBAL_STATS))
    {
      return new GCPBigQueryGlobalDataReader();
    }
    else if(stateType.equalsIgnoreCase(GCPModel.BIGQUERY_DATASET_STATS_EXTENDED) || stateType.equalsIgnoreCase(GCPModel.BIGQUERY_DATASET_STATS))
    {
      return new GCPBigQueryDatasetDataReader();
    }
    else if(stateType.equalsIgnoreCase(GCPModel.PUBSUB_SUBSCRIPTION_STATS) || stateType.equalsIgnoreCase(GCPModel.PUBSUB_TOPIC_STATS) )
    {
      return new GCPPubSubDataReader();
    }
    else if(stateType.equalsIgnoreCase(GCPModel.BIGQUERY_GLOBAL_STATS) || stateType.equalsIgnoreCase(GCPModel.BIGQUERY_DATASET_STATS) || stateType.equalsIgnoreCase(GCPModel.BIGQUERY_GLOBAL_STATS_EXTENDED) || stateType.equalsIgnoreCase(GCPModel.BIGQUERY_DATASET_STATS_EXTENDED) || stateType.equalsIgnoreCase(GCPModel.PUBSUB_SUBSCRIPTION_STATS) || stateType.equalsIgnoreCase(GCPModel.PUBSUB_TOPIC_STATS))
    {
      return null;
    }
    else
    {
      // This branch covers the dataproc, compute engine, Cloud SQL and dataflow types that the
      // parser handles, as well as any unrecognised string.
      return new GCPComponentDataReader();
    }
  }
}
