/*
 * Holds string keys naming monitored statistic groups and a shared map from each key to a count of
 * 2 or 4; COMPUTE_ENGINE_OVERALL maps to 4, the same number of graphs GCPComputeEngineOverall
 * builds.
 */
package com.dorrerio.monitoring.gcp_extended;

import java.util.HashMap;

public class GCPConstant 
{
  public static String STORAGE_BUCKET_PERMISSION = "bucket_permission";
  public static String PUBSUB_OVERALL = "pubsub_overall";
  public static String COMPUTE_ENGINE_OVERALL = "compute_engine_overall";
  public static String CONTAINER_ENGINE_OVERALL = "container_engine_overall";
  public static String STORAGE_OVERALL = "storage_overall";
  public static String INSTANCE_GROUP = "instance_group";

  public static String MYSQLOBJECTSTATUS = "mysql_object_status";

  public static HashMap<String, Integer> statVsCountMap = new HashMap<String, Integer>();

  /**
   * Runs once when the class is initialized, so all seven entries are present before any access
   * through this class reads the map.
   */
  static
  {
    statVsCountMap.put(STORAGE_BUCKET_PERMISSION, 2);
    statVsCountMap.put(PUBSUB_OVERALL, 4);
    statVsCountMap.put(COMPUTE_ENGINE_OVERALL, 4);
    statVsCountMap.put(CONTAINER_ENGINE_OVERALL, 4);
    statVsCountMap.put(STORAGE_OVERALL, 4);
    statVsCountMap.put(INSTANCE_GROUP, 2);
    statVsCountMap.put(MYSQLOBJECTSTATUS, 4);
  }

}
