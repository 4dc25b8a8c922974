/*
 * Lists all nodes once per run and first writes cluster-wide counts of Ready and not-Ready nodes
 * to the cluster subject. It then writes capacity, allocatable and condition series for each node
 * that has a stored subject. Capacity and allocatable values are the raw quantity numbers: cores
 * for CPU, bytes for memory and a plain count for pods. Every exception is wrapped here and then
 * wrapped again by AbstractMetricFetcher.fetch.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ClusterSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.models.V1Node;
import io.kubernetes.client.openapi.models.V1NodeCondition;
import io.kubernetes.client.openapi.models.V1NodeList;
import io.kubernetes.client.openapi.models.V1NodeStatus;

/**
 * Fetches node-level metrics and generates all CAPACITY, ALLOCATABLE and
 * CONDITION metric series.
 */
public class NodeMetricFetcher extends AbstractMetricFetcher {

	private final String cluster;
	private final KubernetesClient k8sClient;
	private final SubjectStore subjectStore;
	private final MetricsRegistry registry;

	public NodeMetricFetcher(String cluster, KubernetesClient k8sClient, SubjectStore subjectStore,
			MetricsRegistry registry) {
		this.cluster = cluster;
		this.k8sClient = k8sClient;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	@Override
	public void doFetch() {
		try {
			V1NodeList nodeList = k8sClient.listNodes();

			// cluster-level nodes running / not running metrics
			registerClusterNodeMetrics(nodeList);

			for (V1Node k8sNode : nodeList.getItems()) {

				String nodeName = k8sNode.getMetadata().getName();
				String subjectId = "node::" + nodeName;

				NodeSubject subj = (NodeSubject) subjectStore.get(cluster, subjectId);

				if (subj == null)
					continue;

				V1NodeStatus status = k8sNode.getStatus();
				// Nodes without a status are skipped here, but the cluster counts above have
				// already counted them as not running.
				if (status == null)
					continue;

				// ----- CAPACITY / ALLOCATABLE -----
				publishQuantity("node.cpu.capacity.cores", subj, status.getCapacity().get("cpu"));
				publishQuantity("node.cpu.allocatable.cores", subj, status.getAllocatable().get("cpu"));

				// Memory is published in bytes, for example "16Gi" gives 17179869184, unlike the
				// MiB used for containers.
				publishQuantity("node.memory.capacity.bytes", subj, status.getCapacity().get("memory"));
				publishQuantity("node.memory.allocatable.bytes", subj, status.getAllocatable().get("memory"));
				publishQuantity("node.pods.capacity", subj, status.getCapacity().get("pods"));

				// ----- CONDITIONS -----
				if (status.getConditions() != null) {
					for (V1NodeCondition cond : status.getConditions()) {
						// Each condition becomes a 0/1 series named after its lower-cased type,
						// for example MemoryPressure with status "True" →
						// node.condition.memorypressure = 1.0.
						double val = "True".equalsIgnoreCase(cond.getStatus()) ? 1.0 : 0.0;

						registry.update(
								MetricKey.of("node.condition." + cond.getType().toLowerCase(), subj), val
						);
					}
				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Failed to fetch node metrics", e);
		}
	}

	private void registerClusterNodeMetrics(V1NodeList nodeList) {
		
		//subject common id
		String subjectId = "cluster::" + cluster;
		// The cluster subject id is "cluster::" plus the cluster name, and without that subject no
		// cluster counts are written.
		ClusterSubject clusterSubject = (ClusterSubject) subjectStore.get(cluster, subjectId);
		
		if (clusterSubject == null)
			return;

		int total = nodeList.getItems().size();
		int running = 0;

		for (V1Node node : nodeList.getItems()) {
			// A node with no status or conditions is left out of running but stays in total, so it
			// counts as not running.
			if (node.getStatus() == null || node.getStatus().getConditions() == null)
				continue;

			// Rule: Ready == True → running
			boolean isRunning = node.getStatus().getConditions().stream()
					.anyMatch(c -> "Ready".equalsIgnoreCase(c.getType()) && "True".equalsIgnoreCase(c.getStatus()));

			if (isRunning) {
				running++;
			}
		}

		// For example, 5 listed nodes with 3 of them at Ready=True give running 3 and not_running
		// 2.
		int notRunning = total - running;

		// Register cluster metrics
		registry.update(MetricKey.of("cluster.nodes.running", clusterSubject), running);
		registry.update(MetricKey.of("cluster.nodes.not_running", clusterSubject), notRunning);
	}

	private void publishQuantity(String metric, NodeSubject subj, Quantity quantity) {
		// An absent capacity or allocatable entry writes nothing, which leaves any earlier value
		// in the registry.
		if (quantity == null)
			return;

		// The quantity's number is already in base units, so CPU "500m" becomes 0.5 cores.
		double value = quantity.getNumber().doubleValue();
		registry.update(MetricKey.of(metric, subj), value);
	}

	@Override
	protected String getFetcherName() {
		return "NodeMetricFetcher[" + cluster + "]";
	}

}
