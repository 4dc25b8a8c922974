/*
 * Holds the stats-type keys that the factory and parser compare case-insensitively, enums of
 * metric and alignment names, and the methods a data model stored in the parser's map exposes.
 */
package com.dorrerio.monitoring.gcp.monitor;

/**
 * Fields declared in an interface are implicitly public, static and final, so these keys are
 * shared constants. The parser stores DataModel objects in a map typed by this interface.
 */
public interface GCPModel
{
  public String separator = " ";
  public String BIGTABLE_SERVER_STATS = "bigtable_table";
  public String BIGTABLE_CLUSTER_STATS = "bigtable_cluster";
  public String BIGQUERY_GLOBAL_STATS = "bigquery_global";
  public String BIGQUERY_DATASET_STATS = "bigquery_dataset";
  public String STORAGE_STATS = "storage_stats";
  public String PUBSUB_SUBSCRIPTION_STATS = "pubsub_subscription";
  public String PUBSUB_TOPIC_STATS = "pubsub_topic";
  /**
   * This is the one type the parser reads from projectId and clusterName instead of from a time
   * series.
   */
  public String DATAPROC_HDFS_YARN_STATS = "dataproc_hdfs_yarn";
  /**
   * The parser names vectors of this type from the project_id, zone, cluster_id and instance_name
   * labels.
   */
  public String DATAPROC_HDFS_YARN_CUSTOM_STATS = "dataproc_custom_hdfs_yarn";
  public String DATAPROC_JOBS_STATS = "dataproc_jobs";
  public String COMPUTE_ENGINE = "compute_engine";
  public String CLOUD_SQL_STATS = "cloud_sql";
  public String DATAFLOW_STATS = "dataflow";
  public String DATASTORE_STATS = "datastore";
  public String AGENT_CPU_LOAD_STATS = "agent_cpu_load";
  public String AGENT_CPU_USAGE_STATS = "agent_cpu_usage";
  public String AGENT_DISK_STATS = "agent_disk";
  public String SPANNER_METHOD = "spanner_method";
  public String SPANNER_SYSTEM = "spanner_system";
  public String SPANNER_NODE = "spanner_node";
  public String BIGQUERY_GLOBAL_STATS_EXTENDED = "bigquery_global_ex";
  public String BIGQUERY_DATASET_STATS_EXTENDED = "bigquery_dataset_ex";
  public String BIGQUERY_RESERVATION_SLOT = "bq_reservation_slots";
  public String BIGQUERY_PROJECT_SLOT = "bq_project_slot";
  public String BIGQUERY_JOBTYPE_SLOT = "bq_jobType_slot";
  public String BIGQUERY_SCANNED_STMT = "bq_scanned_stmt";
  public String BIGQUERY_PRIORITY_STATS = "bq_priority_stats";
  
  /**
   * Constant names keep their exact lowercase spelling, so name() returns that text, for example
   * scanned_bytes.
   */
  enum GlobalMetricEnum
  {
    count
    ,execution_times
    ,scanned_bytes
    ,scanned_bytes_billed
    ,allocated_for_project
    ,total_available;
  }
  
  enum DatasetMetricEnum
  {
    stored_bytes
    ,table_count
    ,uploaded_bytes
    ,uploaded_row_count;
  }
  
  /**
   * name() returns the exact constant text, for example ALIGN_PERCENTILE_95.
   */
  enum AggregationEnum
  {
    ALIGN_SUM
    ,ALIGN_PERCENTILE_05
    ,ALIGN_PERCENTILE_50
    ,ALIGN_PERCENTILE_95
    ,ALIGN_PERCENTILE_99;
  }
  public String getMetricsName();

  /**
   * On every time-series call the parser passes in the last slash-separated segment of the metric
   * type.
   */
  public void setMetricsName(String metricsName);

  public String printResult();
  
  public void setMetricValue(String strValue, double dblValue, String vectorName);
}
