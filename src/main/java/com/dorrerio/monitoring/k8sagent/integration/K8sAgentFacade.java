/*
 * Runs the agent's per-cluster work. The constructor builds one client and discovery service per
 * configured cluster, registerMonitor records a monitor type and caches the metric fetchers it
 * needs, and the first registration starts two fixed-rate loops on a shared pool. The discovery
 * loop refreshes subjects every 120 seconds and the metrics loop runs cached fetchers every 60
 * seconds, each guarded by a per-cluster in-flight flag so one cluster's cycles never overlap.
 * Fetchers write into a shared MetricsRegistry that the query methods read, and failures pass
 * through reportError, which debounces repeats and queues them per monitor type until drainErrors
 * takes them.
 */
package com.dorrerio.monitoring.k8sagent.integration;

import com.dorrerio.monitoring.k8sagent.client.KubernetesApiClientFactory;
import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.config.KubernetesClusterConfig;
import com.dorrerio.monitoring.k8sagent.discovery.DiscoveryService;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricValue;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.ContainerStatusMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.DaemonSetMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.DeploymentMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.MetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.NodeMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.NodeStatsSummaryMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.NodeUsageMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.PodsAggregatorMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.ReplicaSetMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.ReplicationControllerMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.ServiceMetricFetcher;
import com.dorrerio.monitoring.k8sagent.metrics.fetcher.VolumeMetricFetcher;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorRegistry;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.ApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8sAgentFacade
{


  private static final Logger logger = LoggerFactory.getLogger(K8sAgentFacade.class);

  /**
   * Pending errors per monitor type, filled by reportError and emptied by drainErrors; each queue
   * grows until the next drain.
   */
  private final ConcurrentHashMap<MonitorType, ConcurrentLinkedQueue<AgentError>> errorMap = new ConcurrentHashMap<>();
  /**
   * Per monitor type, maps an AgentError hash to the time that error was last queued, so
   * reportError can drop repeats within ERROR_TTL.
   */
  private final ConcurrentHashMap<MonitorType, ConcurrentHashMap<Integer, Long>> dedupMap = new ConcurrentHashMap<>();

  /**
   * Debounce window in milliseconds: an identical error reported within 60 000 ms of the last
   * queued copy is dropped.
   */
  private static final long ERROR_TTL = 60_000;

  /**
   * Flipped once by the first registerMonitor, so startGlobalLoops runs at most once per facade.
   */
  private final AtomicBoolean schedulerStarted = new AtomicBoolean(false);

  /**
   * Per-cluster guard: discovery
   */
  private final ConcurrentHashMap<String, AtomicBoolean> discoveryInFlight = new ConcurrentHashMap<>();

  /**
   * Per-cluster guard: metrics fetch cycle
   */
  private final ConcurrentHashMap<String, AtomicBoolean> metricsInFlight = new ConcurrentHashMap<>();

  /**
   * These three stores are shared by every DiscoveryService and fetcher this facade creates, so
   * results for all clusters land in the same place.
   */
  private final SubjectStore subjectStore = new SubjectStore();
  private final MetricsRegistry metricsRegistry = new MetricsRegistry();
  private final MonitorRegistry monitorRegistry = new MonitorRegistry();

  /**
   * Four threads run both periodic loops and the per-cluster tasks they submit; a slow cycle holds
   * one thread until it ends.
   */
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);

  private final Map<String, KubernetesClient> clients =
          new ConcurrentHashMap<>();

  private final Map<String, DiscoveryService> discoveryServices =
          new ConcurrentHashMap<>();

  /**
   * Cluster name to monitor type to the fetchers that type runs. A fetcher class needed by several
   * types, such as PodsAggregatorMetricFetcher, is kept only under the type that built it first,
   * so each cycle runs it once.
   */
  private final ConcurrentHashMap<String, ConcurrentHashMap<MonitorType, List<MetricFetcher>>> fetcherCache
          = new ConcurrentHashMap<>();

  public K8sAgentFacade(Map<String, KubernetesClusterConfig> clusterConfigs)
  {
    for (Map.Entry<String, KubernetesClusterConfig> entry : clusterConfigs.entrySet())
    {
      String clusterName = entry.getKey();
      // If the factory throws, the exception leaves the constructor and no facade is built.
      ApiClient apiClient = KubernetesApiClientFactory.create(entry.getValue());

      KubernetesClient client = new KubernetesClient(apiClient);
      clients.put(clusterName, client);

      discoveryServices.put(clusterName,
              new DiscoveryService(clusterName, client, subjectStore, metricsRegistry));
    }
  }

  public void registerMonitor(String cluster, MonitorType type)
  {
    monitorRegistry.register(cluster, type);

    KubernetesClient client = clients.get(cluster);
    if (client != null)
    {
      // Fetchers are built only on the first registration of a type for a cluster; later
      // registrations keep the cached list. A cluster with no configured client gets no fetchers.
      fetcherCache
              .computeIfAbsent(cluster, c -> new ConcurrentHashMap<>())
              .computeIfAbsent(type, t -> buildFetchers(cluster, client, type));
    }

    // compareAndSet lets exactly one caller start the loops, even when registrations race.
    if (schedulerStarted.compareAndSet(false, true))
    {
      startGlobalLoops();
    }
  }

  /**
   * Scans the whole registry snapshot and keeps keys whose string form starts with the cluster
   * name plus "::" and ends with "::" plus the metric name; for cluster "prod" and metric "cpu", a
   * key printing as "prod::node1::cpu" matches.
   */
  public Map<MetricKey, MetricValue> queryMetrics(String clusterName, String metricName)
  {
    Map<MetricKey, MetricValue> result = new ConcurrentHashMap<>();

    String clusterPrefix = clusterName + "::";
    String metricSuffix  = "::" + metricName;

    metricsRegistry.snapshot().forEach((key, value) -> 
    {
      String keyStr = key.toString();

      if (keyStr.startsWith(clusterPrefix) && keyStr.endsWith(metricSuffix))
      {
        result.put(key, value);
      }
    });

    return result;
  }

  public Map<MetricKey, MetricValue> queryClusterMetrics(String cluster, MonitorType type)
  {
    return metricsRegistry.getByClusterAndType(cluster, type);
  }

  private void startGlobalLoops()
  {

    // Discovery loop, first run after 10 seconds and then every 120. It only checks and submits;
    // each refresh runs as its own pool task, so one slow cluster does not delay the others.
    scheduler.scheduleAtFixedRate(() ->
    {

      for (String cluster : monitorRegistry.getClusters())
      {

        Set<MonitorType> monitors = monitorRegistry.getMonitors(cluster);

        if (monitors.isEmpty())
        {
          continue;
        }

        DiscoveryService service = discoveryServices.get(cluster);
        if (service == null)
        {
          continue;
        }

        AtomicBoolean ab
                = discoveryInFlight.computeIfAbsent(cluster, c -> new AtomicBoolean(false));

        // Claims the cluster's discovery slot. If the previous refresh still holds it, this tick
        // is skipped and one error per monitor type is reported, which reportError then debounces.
        if (!ab.compareAndSet(false, true))
        {
          logger.warn("Discovery still in-flight for cluster [{}], skipping cycle", cluster);

          for (MonitorType type : monitors)
          {
            reportError(cluster, "IN-FLIGHT SKIP", type,
                    new RuntimeException("Discovery cycle skipped — previous cycle still running"));
          }
          continue;
        }

        scheduler.submit(() ->
        {

          try
          {

            service.refresh(monitors);

          }
          catch (Exception e)
          {

            logger.error("Discovery failed for cluster [{}]", cluster, e);


			// One error per type is needed because errors are queued and drained per monitor type.
			for (MonitorType type : monitors)
			{
				reportError(cluster, "DISCOVERY", type, e);
			}

          }
          finally
          {

            // Released in finally so a failed refresh does not lock the cluster out of later
            // cycles.
            ab.set(false);

          }

        });
      }

    }, 10, 120, TimeUnit.SECONDS);

	
    // Metrics loop, first run after 30 seconds and then every 60. It uses the same skip rule as
    // discovery but a separate flag, so discovery and fetching for one cluster may run at the same
    // time.
    scheduler.scheduleAtFixedRate(() ->
    {

      for (String cluster : monitorRegistry.getClusters())
      {

        Set<MonitorType> monitors = monitorRegistry.getMonitors(cluster);

        if (monitors.isEmpty())
        {
          continue;
        }

        KubernetesClient client = clients.get(cluster);

        if (client == null)
        {
          continue;
        }

       
        AtomicBoolean ab
                = metricsInFlight.computeIfAbsent(cluster,
                        c -> new AtomicBoolean(false));

        if (!ab.compareAndSet(false, true))
        {

          logger.warn("Metrics still in-flight for cluster [{}], skipping cycle", cluster);

          for (MonitorType type : monitors)
          {
            reportError(cluster, "IN-FLIGHT SKIP", type,
                    new RuntimeException("Metrics cycle skipped — previous cycle still running"));
          }

          continue;

        }

        final String clusterFinal = cluster;
        final Set<MonitorType> monitorsFinal = monitors;

        scheduler.submit(() ->
        {

          try
          {

            for (MonitorType type : monitorsFinal)
            {

              // The cache is read when the task runs, so fetchers added or moved after submission
              // are seen; a missing cluster or type yields an empty list.
              List<MetricFetcher> fetchers = fetcherCache
                      .getOrDefault(clusterFinal, new ConcurrentHashMap<>())
                      .getOrDefault(type, Collections.emptyList());

              for (MetricFetcher fetcher : fetchers)
              {

                // Each fetcher is isolated: a failure is reported under the current type and the
                // remaining fetchers still run.
                try
                {

                  fetcher.fetch();

                }
                catch (Exception e)
                {

                  reportError(clusterFinal, "FETCH METRICS", type, e);

                }
              }
            }

          }
          finally
          {

            ab.set(false);

          }
        });
      }

    }, 30, 60, TimeUnit.SECONDS);
  }

  /**
   * Creates the fetchers one monitor type needs for a cluster. CLUSTER, NAMESPACE and NODE skip
   * any fetcher class already cached under another type of the cluster; for example, registering
   * NODE after CLUSTER adds nothing because PodsAggregatorMetricFetcher exists. The other listed
   * types always get a new instance, and a type with no case gets an empty list.
   */
  private List<MetricFetcher> buildFetchers(String cluster,
          KubernetesClient client,
          MonitorType type)
  {

    List<MetricFetcher> fetchers = new ArrayList<>();

    // May be null when no cache exists for the cluster, which isFetcherAlreadyRegistered treats as
    // nothing registered.
    ConcurrentHashMap<MonitorType, List<MetricFetcher>> clusterFetchers
            = fetcherCache.get(cluster);

    switch (type)
    {

      case CLUSTER:
        if (!isFetcherAlreadyRegistered(clusterFetchers, NodeMetricFetcher.class))
        {
          fetchers.add(new NodeMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        }
        if (!isFetcherAlreadyRegistered(clusterFetchers, PodsAggregatorMetricFetcher.class))
        {
          fetchers.add(new PodsAggregatorMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        }
        break;

      case CONTAINER:
        fetchers.add(new ContainerStatusMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;

      case VOLUME:
        fetchers.add(new VolumeMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;

      case NODESTATS_SUMMARY:
        fetchers.add(new NodeStatsSummaryMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;
      case NAMESPACE:
      // NAMESPACE falls through and shares NODE's rule.
      case NODE:
        if (!isFetcherAlreadyRegistered(clusterFetchers, PodsAggregatorMetricFetcher.class))
        {
          fetchers.add(new PodsAggregatorMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        }
        break;

      case SERVICE:
        fetchers.add(new ServiceMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;
      
      case DAEMONSET:
    	fetchers.add(new DaemonSetMetricFetcher(cluster, client, subjectStore, metricsRegistry));
    	break;
    
    case REPLICASET:
        fetchers.add(new ReplicaSetMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;
        
    case DEPLOYMENT:
        fetchers.add(new DeploymentMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;
    
    case REPLICATION_CONTROLLER:
        fetchers.add(new ReplicationControllerMetricFetcher(cluster, client, subjectStore, metricsRegistry));
        break;
        
    case NODE_USAGE:
    fetchers.add(new NodeUsageMetricFetcher(cluster, client, subjectStore, metricsRegistry));
    break;
        
    }

    return fetchers;
  }
  
  /**
   * Compares exact runtime classes, so a subclass of fetcherClass is not a match.
   */
  private boolean isFetcherAlreadyRegistered(
            Map<MonitorType, List<MetricFetcher>> clusterFetchers,
            Class<?> fetcherClass)
    {
        if (clusterFetchers == null)
        {
            return false;
        }

        return clusterFetchers.values().stream()
                .flatMap(Collection::stream)
                .anyMatch(f -> f.getClass().equals(fetcherClass));
    }

  /**
   * Removes a monitor type and its fetchers and hands any shared fetcher class to a type still
   * registered. Once the cluster has no monitors left, all of its per-cluster state is dropped.
   * Metrics already in the registry are not cleared here.
   */
  public void unregisterMonitor(String cluster, MonitorType type)
  {
	  monitorRegistry.unregister(cluster, type);

	  // Fetchers are dropped only when the type is actually gone from the registry after
	  // unregister.
	  if (!monitorRegistry.getMonitors(cluster).contains(type))
	  {
	      ConcurrentHashMap<MonitorType, List<MetricFetcher>> clusterFetchers
	              = fetcherCache.getOrDefault(cluster, new ConcurrentHashMap<>());
	      List<MetricFetcher> removed = clusterFetchers.remove(type);
	      KubernetesClient client = clients.get(cluster);
	      if (removed != null && client != null)
	      {
	          // Shared fetchers owned by the removed type are handed to a remaining type that uses them.
	          for (MonitorType remaining : monitorRegistry.getMonitors(cluster))
	          {
	              List<MetricFetcher> current = clusterFetchers.get(remaining);
	              if (current == null)
	              {
	                  continue;
	              }
	              List<MetricFetcher> updated = new ArrayList<>(current);
	              // Rebuilds candidates for the remaining type now that the removed type is out of
	              // the cache, keeping only classes the removed type owned. Example: with CLUSTER
	              // and NODE registered, CLUSTER owns PodsAggregatorMetricFetcher; unregistering
	              // CLUSTER lets NODE rebuild it and take it over. Each update is stored before
	              // the next type is checked, so only the first remaining type that needs a shared
	              // class receives it.
	              for (MetricFetcher f : buildFetchers(cluster, client, remaining))
	              {
	                  if (removed.stream().anyMatch(r -> r.getClass().equals(f.getClass())))
	                  {
	                      updated.add(f);
	                  }
	              }
	              // Stores a new list only when something was added, leaving unaffected types
	              // untouched.
	              if (updated.size() > current.size())
	              {
	                  clusterFetchers.put(remaining, updated);
	              }
	          }
	      }
	  }
	  
	  // With no monitors left for the cluster, its client, discovery service, fetchers and
	  // subjects are released. A later registerMonitor for that cluster finds no client, so it
	  // gets no fetchers and the discovery loop skips it.
	  if (!monitorRegistry.hasCluster(cluster))
	  {
		  clients.remove(cluster);
		  discoveryServices.remove(cluster);
		  fetcherCache.remove(cluster);
		  subjectStore.removeCluster(cluster);
	  }
	}
  
  public boolean isEmpty()
  {
    return monitorRegistry.isEmpty();
  }
  
  /**
   * Stops the pool, waiting up to 10 seconds for running tasks before forcing interruption, then
   * clears every store. The pool cannot be restarted, and schedulerStarted stays true, so this
   * facade is finished.
   */
  public void shutdown()
  {
      try
      {
          scheduler.shutdown();
          if (!scheduler.awaitTermination(10, TimeUnit.SECONDS))
          {
              scheduler.shutdownNow();
          }
      }
      catch (InterruptedException e)
      {
          scheduler.shutdownNow();
          // Restores the interrupt flag that awaitTermination cleared when it threw.
          Thread.currentThread().interrupt();
      }
      clients.clear();
      discoveryServices.clear();
      fetcherCache.clear();
      monitorRegistry.clear();
      subjectStore.clear();
      metricsRegistry.clear();
      logger.info("K8sAgentFacade shutdown completed.");
  }
  
  
  /**
   * Queues an AgentError unless one with the same hash and monitor type was queued less than
   * ERROR_TTL ago, and logs only what it queues. Example: a fetch failure at t=0 is queued, the
   * same failure at t=30 s is dropped, and at t=61 s it is queued again. Any exception inside is
   * swallowed so reporting cannot break a loop.
   */
  private void reportError(String cluster, String component,
	        MonitorType type, Exception e)
	{
	    try
	    {
	        long currentTime = System.currentTimeMillis();

	        AgentError error = new AgentError(cluster, component, type, e);
	        int hash = error.getHash();

	        ConcurrentHashMap<Integer, Long> perMonitorDedup =
	                dedupMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>());

	        Long lastTime = perMonitorDedup.get(hash);

	        if (lastTime != null &&
	            (currentTime - lastTime) < ERROR_TTL)
	        {
	            return; //  duplicate within debounce window
	        }

	        // The window runs from the last queued copy, because dropped repeats never update the
	        // stored time.
	        perMonitorDedup.put(hash, currentTime);

	        errorMap.computeIfAbsent(type, k -> new ConcurrentLinkedQueue<>())
	                .add(error);

	        logger.error("Agent Error [{}][{}][{}]: {}",
	                cluster, type, component, e.getMessage(), e);
	    }
	    catch (Exception ignore) {}
	}
  
  /**
   * Removes and returns every error queued for the type so far. A type with no queue yields an
   * empty list, and errors added during the drain may be included.
   */
  public List<AgentError> drainErrors(MonitorType type)
  {
      List<AgentError> result = new ArrayList<>();

      ConcurrentLinkedQueue<AgentError> queue = errorMap.get(type);
      if (queue == null)
      {
          return result;
      }

      AgentError error;
      while ((error = queue.poll()) != null)
      {
          result.add(error);
      }

      return result;
  }
}
