/*
 * Provides one shared factory that maps a stats-type name, compared without regard to case, to a
 * new data generator, and separately reports whether a name is accepted. The two methods test
 * different name lists. checkValidStatsType also accepts names such as horizontalAutoscale,
 * overAllCluster and DEPLOYMENT_REPLICAS, for which getDataGenerator returns null. So a name that
 * passes validation may still yield no generator.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

public class KubernetesFactory
{
    /**
     * Marked volatile so the double-checked locking below publishes a fully built instance;
     * without it another thread could see a non-null but unfinished object.
     */
    private static volatile KubernetesFactory kubeFactory = null;

    /**
     * Private, so getGenericFactory is the only way to obtain an instance.
     */
    private KubernetesFactory()
    {

    }

    public static KubernetesFactory getGenericFactory()
    {
        // Double check locking pattern
        if (kubeFactory == null)
        {
            synchronized (KubernetesFactory.class)
            {
                // Checked again under the class lock because two threads can both pass the first
                // null test; only the thread that enters first creates the instance.
                if (kubeFactory == null)
                {
                    kubeFactory = new KubernetesFactory();
                }
            }
        }
        return kubeFactory;
    }

    /**
	 * This method will return the data generator for process.
	 *
	 * @param statsType stats type name
	 * @return matching data generator, or null if the type is not handled
	 */
	public KubernetesDataGenerator getDataGenerator(String statsType)
	{
		// Every call returns a new generator, so callers never share state through it. A null
		// statsType throws NullPointerException here. The nine constants all map to
		// cm_kubernetes_cluster_stats, the two service names to cm_kubernetes_cluster_node_stats,
		// and each of the last three names to its own class.
		if (statsType.equalsIgnoreCase(KubernetesConstant.IP))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.CLUSTER))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.MEMORY))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.NETWORKS))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.NODE_STATS))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NAME_SPACE))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NODE))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.VOLUME))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.FILE_SYSTEM))
			return new cm_kubernetes_cluster_stats();
		else if (statsType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS))
			return new cm_kubernetes_cluster_node_stats();
		else if (statsType.equalsIgnoreCase("servicestatus"))
			return new cm_kubernetes_cluster_node_stats();
		else if (statsType.equalsIgnoreCase("cpuStats"))
			return new cm_kubernetes_cluster_container_cpu_stats();
		else if (statsType.equalsIgnoreCase("cronJobs"))
			return new cm_kubernetes_cluster_cron_job_stats();
		else if (statsType.equalsIgnoreCase("havocCpuMem"))
			return new cm_kubernetes_cluster_container_havoc_stats();		
		// Reached for any name not listed above, so callers must handle null.
		return null;
	}

	public boolean checkValidStatsType(String statsType)
	{
		// Returns true only for the names listed here; like getDataGenerator, it throws
		// NullPointerException on null input.
		if (statsType.equalsIgnoreCase(KubernetesConstant.IP) || statsType.equalsIgnoreCase(KubernetesConstant.CLUSTER) || statsType.equalsIgnoreCase(KubernetesConstant.DEPLOYMENT_REPLICAS) || statsType.equalsIgnoreCase(KubernetesConstant.MEMORY)
		        || statsType.equalsIgnoreCase(KubernetesConstant.NETWORKS) || statsType.equalsIgnoreCase(KubernetesConstant.NODE_STATS) || statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NAME_SPACE) || statsType.equalsIgnoreCase(KubernetesConstant.PODS_PER_NODE)
		        || statsType.equalsIgnoreCase(KubernetesConstant.POD_STATE) || statsType.equalsIgnoreCase(KubernetesConstant.VOLUME) || statsType.equalsIgnoreCase(KubernetesConstant.FILE_SYSTEM) || statsType.equalsIgnoreCase("servicestatus")
		        || statsType.equalsIgnoreCase(KubernetesConstant.SERVICE_STATS) || statsType.equalsIgnoreCase(KubernetesConstant.NODE_RESOURCE_STATS) || statsType.equalsIgnoreCase("cpuStats") || statsType.equalsIgnoreCase("cronJobs") || statsType.equalsIgnoreCase("horizontalAutoscale")
		         || statsType.equalsIgnoreCase("overAllCluster") || statsType.equalsIgnoreCase("havocCpuMem"))
			return true;
		else
			return false;
	}

}
