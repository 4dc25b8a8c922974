/*
 * Holds the string identifiers of the cluster stat types, such as CPU, memory, pods per node and
 * resource quotas, as public static final fields; the private constructor keeps the class from
 * being instantiated.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

//- constants for stat types eg cpu, disk etc
final public class KubernetesConstant {
  private KubernetesConstant() {
  }
  
  public static final String IP = "ip";  
  public static final String PODS_PER_NAME_SPACE = "podsPerNamespace";
  public static final String PODS_PER_NODE = "podsPerNode";
  
  public static final String NETWORKS = "network";
  
  public static final String CLUSTER = "cluster";
  public static final String FILE_SYSTEM = "fileSystem"; 
  public static final String NODE_STATS = "nodeStats";  
  
  public static final String NODE_NETWORK = "nodeNetwork";
  
  public static final String DEPLOYMENT_REPLICAS = "deploymentReplicas";
  public static final String ROLLING_DEPLOYMENT = "rollingDeployment";
  
  public static final String VOLUME = "volume";
  public static final String POD_STATE = "podState";
     
  /**
   * The value "nodeResources" does not match the constant name, so comparisons must use the value.
   */
  public static final String NODE_RESOURCE_STATS = "nodeResources";  
  public static final String SERVICE_STATS = "services";
  /**
   * Unlike most values here this one is all lower case, so any code that matches stat type names
   * must use the literal exactly.
   */
  public static final String SERVICE_STATUS_STATS = "servicestatus";  
  public static final String CPU_STATS = "cpuStats";  
  public static final String CRON_JOBS = "cronJobs";
  public static final String HORIZONTAL_AUTOSCALE = "horizontalAutoscale";
  public static final String OVERALL_CLUSTER = "overAllCluster";
  public static final String CPU_MEM = "cpuMem";
  
  public static final String CONTAINER_STATE = "containerState";
  public static final String DAEMON_SET = "daemonSet";
  /**
   * The value is "replica", not the constant name.
   */
  public static final String REPLICA_SET = "replica";  
  public static final String VOLUME_CLAIM = "volumeClaim";
  
  public static final String REPLICATION_CONTROLLER = "replicationController";
  public static final String MEMORY = "memory";
  public static final String NODE_USAGE = "nodeUsage";
  public static final String RESOURCE_QUOTA = "resourceQuota";
}
