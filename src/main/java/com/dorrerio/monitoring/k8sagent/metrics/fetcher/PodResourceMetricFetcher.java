/*
 * Publishes per-pod CPU and memory usage for one cluster by querying metrics.k8s.io v1beta1 pod
 * metrics once for each namespace that holds known pod subjects. Only pods already in the subject
 * store are reported, and each pod's container usages are summed into pod.cpu.usage.cores and
 * pod.memory.usage.bytes. A failure in one namespace is printed, and the next namespace still
 * runs.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.PodSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.ApiException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PodResourceMetricFetcher extends AbstractMetricFetcher {

	private final String cluster;

	private final KubernetesClient client;

	private final SubjectStore subjectStore;
	
	private final MetricsRegistry registry;

	public PodResourceMetricFetcher(String cluster, KubernetesClient client,SubjectStore subjectStore,MetricsRegistry registry) {

		this.cluster = cluster;
		this.client = client;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	@Override
	public void doFetch() {

		List<PodSubject> pods = subjectStore.getByType(cluster, SubjectType.POD, PodSubject.class);
		
		// Grouping by namespace makes one API call per namespace that has known pods, not one call
		// for the whole cluster.
		Map<String, List<PodSubject>> podsByNamespace = pods.stream().collect(Collectors.groupingBy(p -> p.namespace));

		for (Map.Entry<String, List<PodSubject>> entry : podsByNamespace.entrySet()) {

			String namespace = entry.getKey();

			// Keyed by pod name, so two subjects with the same name in one namespace make toMap
			// throw IllegalStateException; this is outside the try and ends the whole fetch.
			Map<String, PodSubject> podLookup = entry.getValue().stream()
					.collect(Collectors.toMap(p -> p.podName, p -> p));

			try {
				Object response = client.getMetricsApi().listNamespacedCustomObject(
						"metrics.k8s.io", "v1beta1", namespace, "pods", 
						null, null, null, null, null, null, null, null, null, false);

				if (response == null)
					continue;

				// The response is untyped maps and lists, so an unexpected shape throws
				// ClassCastException, which is caught below for the whole namespace.
				Map<String, Object> podMetricsMap = (Map<String, Object>) response;
				List<Map<String, Object>> items = (List<Map<String, Object>>) podMetricsMap.get("items");

				if (items == null)
					continue;

				for (Map<String, Object> item : items) {

					Map<String, Object> metadata = (Map<String, Object>) item.get("metadata");

					if (metadata == null)
						continue;

					String podName = (String) metadata.get("name");

					PodSubject subject = podLookup.get(podName);

					if (subject == null)
						continue;

					List<Map<String, Object>> containers = (List<Map<String, Object>>) item.get("containers");

					if (containers == null)
						continue;
					
					// Totals start at zero, so a pod whose containers report no usage is still
					// recorded as 0.
					double cpuCores = 0;
					double memoryBytes = 0;
					
					for (Map<String, Object> container : containers) {

						Map<String, Object> usage = (Map<String, Object>) container.get("usage");

						if (usage == null)
							continue;

						if (usage.get("cpu") != null) {

							// Quantity parses Kubernetes suffixes: "250m" gives 0.25 cores and
							// "1Ki" gives 1024 bytes, so containers at 250m and 500m sum to 0.75.
							Quantity cpuQty = new Quantity((String) usage.get("cpu"));
							cpuCores += cpuQty.getNumber().doubleValue();
						}

						if (usage.get("memory") != null) {

							Quantity memQty = new Quantity((String) usage.get("memory"));
							memoryBytes += memQty.getNumber().doubleValue();
						}
					}					
					
					registry.update(MetricKey.of("pod.cpu.usage.cores", subject), cpuCores);

					registry.update(MetricKey.of("pod.memory.usage.bytes", subject), memoryBytes);
					
				}

			} catch (ApiException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getFetcherName() {
		return "PodResourceMetricFetcher[" + cluster + "]";
	}
}
