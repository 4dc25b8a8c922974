package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.NodeUsageSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.custom.NodeMetrics;
import io.kubernetes.client.custom.NodeMetricsList;
import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.ApiException;

import java.util.List;
import java.util.Map;

/**
 * Collects node-level CPU and memory usage metrics by reading kubernetes metrics
 *
 * using the kubernetes clients "metrics-server"
 * 
 * 
 * Metrics exported:
 * 
 * node.cpu.usage → CPU usage in cores
 * 
 * node.memory.usage → memory usage in MB
 * 
 */

public class NodeUsageMetricFetcher extends AbstractMetricFetcher {

	/**
	 * Kubernetes cluster identifier
	 */
	private final String cluster;

	/**
	 * Kubernetes API client used to query metrics-server
	 */
	private final KubernetesClient client;

	/**
	 * Store containing discovered node metric subjects
	 */
	private final SubjectStore subjectStore;

	/**
	 * Registry used to store collected node metric values
	 */
	private final MetricsRegistry registry;

	/**
	 * Initializes the NodeUsageMetricFetcher for a specific cluster
	 */
	public NodeUsageMetricFetcher(String cluster, KubernetesClient client, SubjectStore subjectStore,
			MetricsRegistry registry) {

		this.cluster = cluster;
		this.client = client;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	// ─────────────────────────────────────────────────────────────────────────
	// ACTUAL DATA FETCH
	// ─────────────────────────────────────────────────────────────────────────
	/**
	 * Fetch node-level CPU and memory usage metrics
	 * 
	 * 1. Fetch node usages from metrics-server 2. Match nodes with discovered
	 * subjects 3. Extract CPU and memory usage 4. Store values in the metrics
	 * registry
	 */
	@Override
	protected void doFetch() throws Exception {

		NodeMetricsList metricsList;

		// Only ApiException is wrapped here. Any other exception propagates unchanged, since
		// doFetch declares throws Exception.
		try {
			// Query Kubernetes metrics API for all node metrics
			metricsList = client.listNodeMetrics();
		} catch (ApiException e) {

			// Throw runtime exception if metrics-server is unavailable
			throw new RuntimeException("Failed to fetch node metrics. Is metrics-server installed?", e);
		}

		// Node metrics returned from metrics-server
		List<NodeMetrics> items = metricsList.getItems();

		// Iterate through node metrics returned from metrics-server
		for (NodeMetrics metrics : items) {

			// Node name from Kubernetes metadata
			String name = metrics.getMetadata().getName();

			// Construct subject key in "nodeusage::" format
			String subjectKey = "nodeusage::" + name;

			// Retrieve corresponding node metric subject from store
			NodeUsageSubject subject = (NodeUsageSubject) subjectStore.get(cluster, subjectKey);

			// Ignore node if no subject was discovered earlier
			if (subject == null)
				continue;

			// Extract usage map containing CPU and memory values
			Map<String, Quantity> usage = metrics.getUsage();

			// Skip node if usage metrics are unavailable
			if (usage == null)
				continue;

			// ───────────── CPU USAGE ─────────────
			/*
			 * Extract CPU usage metric as a number of cores (e.g. 100m = 0.1 core)
			 * and register it unchanged
			 */
			Quantity cpuQty = usage.get("cpu");

			// A missing "cpu" entry skips only the CPU metric, and memory is still written.
			if (cpuQty != null) {

				double cpuCores = cpuQty.getNumber().doubleValue(); // CPU cores (e.g., 0.25, 1.5, 2.0)

				// CPU cores (e.g. 1.25 = 125% of 1 core)
				registry.update(MetricKey.of("node.cpu.usage", subject), cpuCores);
			}

			// ───────────── MEMORY USAGE ─────────────
			/*
			 * Extract memory usage metric Kubernetes memory usage in bytes Convert
			 * bytes → MB for readability Register memory usage metric
			 */
			Quantity memQty = usage.get("memory");

			if (memQty != null) {

				// 1024 * 1024 is the int 1,048,576, and dividing a double keeps the fraction.
				// Example: 536,870,912 bytes gives 512.0 MB.
				double memoryMB = memQty.getNumber().doubleValue() / (1024 * 1024);

				registry.update(MetricKey.of("node.memory.usage", subject), memoryMB);
			}
		}
	}

}
