package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

/**
 * Reads the ResourceManager cluster metrics (active, decommissioned, lost, unhealthy and rebooted
 * node managers) and the root queue metrics (applications submitted, running, pending, completed,
 * killed and failed, allocated and available memory in MB and virtual cores).
 */
public class ResourceManagerDataReader extends HadoopAttributeDataReader
{
  private static final String CLUSTER = "Hadoop:service=ResourceManager,name=ClusterMetrics";
  private static final String ROOT_QUEUE = "Hadoop:service=ResourceManager,name=QueueMetrics,q0=root";

  public ResourceManagerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap,
                            HashMap<String, Model> previousResultMap)
  {
    super(cmonLog, mbServerConnection, resultMap, previousResultMap, 0);
    className = "ResourceManagerDataReader";
    setMetrics(new String[] {CLUSTER, CLUSTER, CLUSTER, CLUSTER, CLUSTER, ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE,
            ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE, ROOT_QUEUE},
        new String[] {"NumActiveNMs", "NumDecommissionedNMs", "NumLostNMs", "NumUnhealthyNMs",
            "NumRebootedNMs", "AppsSubmitted", "AppsRunning", "AppsPending", "AppsCompleted", "AppsKilled",
            "AppsFailed", "AllocatedMB", "AvailableMB", "AllocatedVCores", "AvailableVCores"},
        new boolean[] {false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false},
        new double[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
  }
}
