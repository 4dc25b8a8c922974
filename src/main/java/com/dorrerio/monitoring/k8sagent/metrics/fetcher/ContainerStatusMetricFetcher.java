/*
 * Reads all pods from the Kubernetes client and, for each container status whose subject already
 * exists in the subject store, writes readiness and restart count into the registry. It then
 * matches the status to the pod spec's container of the same name. If that container declares
 * resources, it writes CPU limit and request in cores and memory limit and request in MiB.
 * Containers without a stored subject are skipped, so the subject store decides which series
 * exist.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1ContainerStatus;
import io.kubernetes.client.openapi.models.V1Pod;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches pod & container status. Emits:
 * 
 * Status metrics container.ready container.restart.count
 * 
 * Resource metrics (declared only) container.cpu.limit
 * container.cpu.request container.memory.limit container.memory.request
 */
public class ContainerStatusMetricFetcher extends AbstractMetricFetcher {

	private final KubernetesClient k8sClient;
	private final SubjectStore subjectStore;
	private final MetricsRegistry registry;
	private final String cluster;

	public ContainerStatusMetricFetcher(String cluster, KubernetesClient k8sClient, SubjectStore subjectStore,
			MetricsRegistry registry) {
		this.cluster = cluster;
		this.k8sClient = k8sClient;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	@Override
	protected String getFetcherName() {
		return "ContainerStatusMetricFetcher[" + cluster + "]";
	}

	@Override
	protected void doFetch() throws Exception {

		for (V1Pod pod : k8sClient.listPods().getItems()) {

			if (pod.getMetadata() == null || pod.getSpec() == null || pod.getStatus() == null
					|| pod.getStatus().getContainerStatuses() == null) {
				// Pods lacking any of these parts are skipped entirely, because the subject id and
				// both metric groups depend on them.
				continue;
			}

			String namespace = pod.getMetadata().getNamespace();
			String podName = pod.getMetadata().getName();

			// Build map: containerName → V1Container (spec-level)
			Map<String, V1Container> specContainers = buildSpecContainerMap(pod);

			for (V1ContainerStatus cs : pod.getStatus().getContainerStatuses()) {
				String containerName = cs.getName();
				// This id uses the "container::" prefix that the registry maps to
				// MonitorType.CONTAINER, for example "container::default::web-0::app".
				String subjectId = "container::" + namespace + "::" + podName + "::" + containerName;

				Subject subject = subjectStore.get(cluster, subjectId);
				if (subject == null)
					continue;

				// Status metrics
				publishStatusMetrics(subject, cs);

				// Resource metrics (declared only)
				V1Container c = specContainers.get(containerName);
				// A status with no matching spec container, or a spec container without resources,
				// gets status metrics only.
				if (c != null && c.getResources() != null) {
					publishResourceMetrics(subject, c);
				}
			}
		}
	}

	// ---------------------------------------------------------------
	private Map<String, V1Container> buildSpecContainerMap(V1Pod pod) {
		// Statuses and spec entries are joined by container name, and if two spec entries share a
		// name the later one wins.
		Map<String, V1Container> map = new HashMap<>();
		if (pod.getSpec().getContainers() != null) {
			for (V1Container c : pod.getSpec().getContainers()) {
				map.put(c.getName(), c);
			}
		}
		return map;
	}

	// ---------------------------------------------------------------
	private void publishStatusMetrics(Subject subject, V1ContainerStatus cs) {
		// Readiness is encoded as 1 for ready and 0 otherwise.
		registry.update(MetricKey.of("container.ready", subject), cs.getReady() ? 1 : 0);

		registry.update(MetricKey.of("container.restart.count", subject), cs.getRestartCount());
	}

	// ---------------------------------------------------------------
	private void publishResourceMetrics(Subject subject, V1Container c) {

		Map<String, Quantity> limits = c.getResources().getLimits();
		Map<String, Quantity> requests = c.getResources().getRequests();

		// A missing limit or request map, or a missing cpu or memory entry, is written as 0.0, so
		// an undeclared value reads the same as zero.
		registry.update(MetricKey.of("container.cpu.limit", subject),
				convertCpu(limits != null ? limits.get("cpu") : null));

		registry.update(MetricKey.of("container.cpu.request", subject),
				convertCpu(requests != null ? requests.get("cpu") : null));

		registry.update(MetricKey.of("container.memory.limit", subject),
				convertMemoryToMiB(limits != null ? limits.get("memory") : null));

		registry.update(MetricKey.of("container.memory.request", subject),
				convertMemoryToMiB(requests != null ? requests.get("memory") : null));
	}

	// ---------------------------------------------------------------
	private double convertCpu(Quantity q) {
		if (q == null)
			return 0.0;
		String s = q.toSuffixedString();
		// Millicore strings are scaled to cores, for example "500m" → 500 / 1000 = 0.5; any other
		// string is parsed as cores, for example "2" → 2.0.
		return s.endsWith("m") ? Double.parseDouble(s.replace("m", "")) / 1000.0 : Double.parseDouble(s);
	}

	private double convertMemoryToMiB(Quantity q) {
		if (q == null)
			return 0.0;
		// The quantity's number is in bytes, so "256Mi" gives 268435456 / 1048576 = 256.0 MiB.
		return q.getNumber().doubleValue() / (1024.0 * 1024.0);
	}
}
