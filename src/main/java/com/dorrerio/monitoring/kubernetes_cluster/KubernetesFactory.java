/*
 * Holds one shared factory instance and turns a stats type name into a new data generator for that
 * kind of Kubernetes statistic. getGenericFactory creates the instance lazily with double-checked
 * locking. getDataGenerator matches the name, ignoring case, against twenty accepted names and
 * returns a fresh generator. checkValidStatsType accepts exactly the same twenty names, so a name
 * it approves never yields null from getDataGenerator.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

public class KubernetesFactory 
{
  /**
   * Declared volatile so that a thread passing the unlocked null check in getGenericFactory sees a
   * fully constructed object rather than a partly published one.
   */
  private static volatile KubernetesFactory kubeFactory = null;
  /**
   * Private so that the only instance is the one created in getGenericFactory.
   */
  private KubernetesFactory() 
  {
  }
  
  public static KubernetesFactory getGenericFactory() 
  {
    // The outer check skips the lock once the instance exists. The inner check, repeated inside
    // the lock, stops a thread that waited on the lock from creating a second instance.
    if (kubeFactory == null) 
    {
      synchronized (KubernetesFactory.class) 
      {
        if (kubeFactory == null) 
        {
          kubeFactory = new KubernetesFactory();
        }
      }
    }
    return kubeFactory;
  }

  /**
   * Returns a new object on every call; nothing is cached. The first twelve names, from IP through
   * FILE_SYSTEM, all give cm_kubernetes_cluster_stats. NODE_RESOURCE_STATS, SERVICE_STATS and
   * "servicestatus" give cm_kubernetes_cluster_node_stats, and each remaining literal maps to its
   * own class. A null stats_type throws NullPointerException at the first comparison.
   */
  public KubernetesDataGenerator getDataGenerator(String stats_type)
  {     
    if(stats_type.equalsIgnoreCase(KubernetesConstant.IP))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.CLUSTER))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.DEPLOYMENT_REPLICAS))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.MEMORY))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.NETWORKS))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.NODE_NETWORK))
    return new cm_kubernetes_cluster_stats();  
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.NODE_STATS))
    return new cm_kubernetes_cluster_stats();      
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.PODS_PER_NAME_SPACE))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.PODS_PER_NODE))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.POD_STATE))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.VOLUME))
    return new cm_kubernetes_cluster_stats();                  
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.FILE_SYSTEM))
    return new cm_kubernetes_cluster_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS))
    return new cm_kubernetes_cluster_node_stats();
    else if(stats_type.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS))
    return new cm_kubernetes_cluster_node_stats();
    else if(stats_type.equalsIgnoreCase("servicestatus"))
    return new cm_kubernetes_cluster_node_stats();            
    else if(stats_type.equalsIgnoreCase("cpuStats"))
    return new cm_kubernetes_cluster_container_cpu_stats(); 
    else if(stats_type.equalsIgnoreCase("cronJobs"))
    return new cm_kubernetes_cluster_cron_job_stats(); 
    else if(stats_type.equalsIgnoreCase("horizontalAutoscale"))
    return new cm_kubernetes_cluster_horizontal_pod_autoscalers();
    else if(stats_type.equalsIgnoreCase("overAllCluster"))
    return new cm_kubernetes_cluster_overall_stats();
    else if(stats_type.equalsIgnoreCase("havocCpuMem"))
    return new cm_kubernetes_cluster_container_havoc_stats();
    
    // Reached only for a name that matches none of the branches above. A new type has to be added
    // both here and in checkValidStatsType to stay accepted and served.
    return null;
  }
  
  /**
   * Returns false only when statsType equals none of the twenty names, ignoring case. Like
   * getDataGenerator, it throws NullPointerException on null input.
   */
  public boolean checkValidStatsType(String statsType)
  { 
    if(!statsType.equalsIgnoreCase(KubernetesConstant.IP)  && !statsType.equalsIgnoreCase(KubernetesConstant.CLUSTER) && 
        !statsType.equalsIgnoreCase(KubernetesConstant.DEPLOYMENT_REPLICAS)&& !statsType.equalsIgnoreCase(KubernetesConstant.MEMORY)
        && !statsType.equalsIgnoreCase(KubernetesConstant.NETWORKS)  && !statsType.equalsIgnoreCase(KubernetesConstant.NODE_STATS) && 
        !statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NAME_SPACE) &&!statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NODE) &&
        !statsType.equalsIgnoreCase(KubernetesConstant.POD_STATE)  && !statsType.equalsIgnoreCase(KubernetesConstant.VOLUME) && 
        !statsType.equalsIgnoreCase(KubernetesConstant.FILE_SYSTEM) && !statsType.equalsIgnoreCase("servicestatus")  
        && !statsType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS ) && !statsType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS)
        && !statsType.equalsIgnoreCase("cpuStats") && !statsType.equalsIgnoreCase("cronJobs") 
        && !statsType.equalsIgnoreCase("horizontalAutoscale") && !statsType.equalsIgnoreCase("overAllCluster")
        && !statsType.equalsIgnoreCase("havocCpuMem") && !statsType.equalsIgnoreCase(KubernetesConstant.NODE_NETWORK))
    {
      return false;
    }
    return true;
  }  
}
