/*
 * Holds the parameter names used in requests exchanged with the NDC. Several values are short or
 * differ from their constant names, for example TR, StartPartition and Mon_idx, so these strings
 * must match the peer's names exactly.
 */
package com.dorrerio.monitoring.agent.registration.constants;

public interface NDCRequestParameters 
{
  /**
   * The parameter sent on the wire is TR, not the constant's name.
   */
  public static final String TERT_RUN_PARAMETER = "TR";
  public static final String PARTITION_PARAMETER = "StartPartition";
  public static final String RESULT_PARAMETER = "result";
  public static final String NEW_PARTITION_PARAMETER = "Partition";
    
  public static final String BODY_PARAMETER = "msg";
  public static final String PROGRESS_INTERVAL_PARAMETER = "interval";
  public static final String RUN_COMMAND_REQUEST_ID_PARAMETER = "req_id";
  public static final String END_MONITOR_ID = "Mon_idx";
  public static final String VERSION = "cmon_version";
  public static final String NF_CMON_VERSION = "cmon_nf_version";
  public static final String FORCE_UPDATE = "force_update";

  //Alternative NDC Keywords  
  public static final String NDC_HOST = "ndcHost"; 
  public static final String NDC_PORT = "ndcPort"; 
  public static final String NDC_PROTOCOL = "protocolType";
  
  public static final String CLUSTER_MODE = "clusterMode";
  public static final String RETRY_POLICY = "retryPolicy";
  
   /**
    * This constant's name is lower case, but it is still a static final String like the others.
    */
   public static final String limit = "limit";
}
