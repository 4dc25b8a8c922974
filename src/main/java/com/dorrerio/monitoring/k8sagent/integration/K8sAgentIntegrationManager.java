/*
 * Holds one process-wide K8sAgentFacade behind static methods. initializeOnce creates it, and
 * registration calls serialize on LOCK. When the last monitor is unregistered, the facade is shut
 * down and discarded so a later initializeOnce builds a fresh one. Query and error calls throw
 * IllegalStateException while no facade exists.
 */
package com.dorrerio.monitoring.k8sagent.integration;

import com.dorrerio.monitoring.k8sagent.config.KubernetesClusterConfig;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricValue;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8sAgentIntegrationManager
{

  private static final Logger logger
          = LoggerFactory.getLogger(K8sAgentIntegrationManager.class);

  /**
   * volatile so the unlocked null checks in initializeOnce, the query methods and isInitialized
   * see a facade published under LOCK.
   */
  private static volatile K8sAgentFacade facade;

  private static final Object LOCK = new Object();

  private K8sAgentIntegrationManager()
  {
  }

  /**
   * Double-checked: while a facade exists, later calls are ignored, even ones with different
   * configs.
   */
  public static void initializeOnce(Map<String, KubernetesClusterConfig> clusterConfigs)
  {
    if (facade == null)
    {
      synchronized (LOCK)
      {
        if (facade == null)
        {
          facade = new K8sAgentFacade(clusterConfigs);
          logger.debug("K8sAgentFacade initialized with clusters: {} ",clusterConfigs.keySet());
        }
      }
    }
  }

  public static void registerMonitor(String clusterName, MonitorType type)
  {
    synchronized (LOCK)
    {
      ensureInitialized();
      facade.registerMonitor(clusterName, type);
    }
  }

  public static void unregisterMonitor(String clusterName, MonitorType type)
  {

    synchronized (LOCK)
    {

      if (facade == null)
      {
        return;
      }

      facade.unregisterMonitor(clusterName, type);

      if (facade.isEmpty())
      {

        // Shutting down under LOCK means no registerMonitor can reach the facade while it is being
        // torn down.
        facade.shutdown();
        facade = null;

        logger.info("K8sAgentFacade fully shut down. Ready for re-initialization.");

      }
    }

  }

  public static boolean isInitialized()
  {
    return facade != null;
  }

  public static Map<MetricKey, MetricValue> queryMetrics(String clusterName, String metricName)
  {
    ensureInitialized();
    return facade.queryMetrics(clusterName, metricName);
  }

  public static Map<MetricKey, MetricValue> queryMetrics(String clusterName, MonitorType type)
  {
    ensureInitialized();
    return facade.queryClusterMetrics(clusterName, type);
  }

  public static List<AgentError> getErrors(MonitorType type)
  {
    ensureInitialized();
    return facade.drainErrors(type);
  }

  private static void ensureInitialized()
  {
    if (facade == null)
    {
      throw new IllegalStateException("K8sAgentFacade not initialized");
    }
  }

}
