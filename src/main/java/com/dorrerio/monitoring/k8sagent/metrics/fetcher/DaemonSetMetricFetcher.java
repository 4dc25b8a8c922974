/*
 * Publishes seven status counters for each DaemonSet listed by the Kubernetes client, covering
 * ready, desired, scheduled, misscheduled, updated and available node counts plus the observed
 * generation. A DaemonSet is reported only when it has a namespace and name, a matching subject in
 * the subject store and a status. Absent counters are written as 0.0.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.DaemonSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1DaemonSet;
import io.kubernetes.client.openapi.models.V1DaemonSetStatus;

public class DaemonSetMetricFetcher extends AbstractMetricFetcher {

	private final String cluster;
	private final KubernetesClient client;
	private final SubjectStore subjectStore;
	private final MetricsRegistry registry;

	public DaemonSetMetricFetcher(String cluster, KubernetesClient client, SubjectStore subjectStore,
			MetricsRegistry registry) {
		this.cluster = cluster;
		this.client = client;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	@Override
	public void doFetch() throws Exception {
		for (V1DaemonSet ds : client.listDaemonSets().getItems()) {

			if (ds.getMetadata() == null)
				continue;

			String ns = ds.getMetadata().getNamespace();
			String name = ds.getMetadata().getName();

			if (ns == null || name == null)
				continue;

			// subject id
			String subjectId = "daemonset::" + ns + "::" + name;

			// The subject stored under a "daemonset::" id must be a DaemonSetSubject, otherwise
			// this cast throws and the whole fetch fails through AbstractMetricFetcher.
			DaemonSetSubject dsSubject = (DaemonSetSubject) subjectStore.get(cluster, subjectId);
			if (dsSubject == null)
				continue;

			V1DaemonSetStatus status = ds.getStatus();
			// Without a status no counters are written, so earlier values for this subject stay in
			// the registry unchanged.
			if (status == null)
				continue;

			registry.update(MetricKey.of("daemonset.ready.nodes", dsSubject), nullToZero(status.getNumberReady()));

			registry.update(MetricKey.of("daemonset.desired.nodes", dsSubject),
					nullToZero(status.getDesiredNumberScheduled()));

			registry.update(MetricKey.of("daemonset.scheduled.nodes", dsSubject),
					nullToZero(status.getCurrentNumberScheduled()));

			registry.update(MetricKey.of("daemonset.misscheduled.nodes", dsSubject),
					nullToZero(status.getNumberMisscheduled()));

			registry.update(MetricKey.of("daemonset.updated.scheduled.nodes", dsSubject),
					nullToZero(status.getUpdatedNumberScheduled()));

			registry.update(MetricKey.of("daemonset.available.nodes", dsSubject),
					nullToZero(status.getNumberAvailable()));

			registry.update(MetricKey.of("daemonset.observed.generation", dsSubject),
					nullToZero(status.getObservedGeneration()));

		}
	}

	private double nullToZero(Number n) {
		// Turns the status's Integer or Long fields into doubles and maps null to 0.0, so a null
		// numberMisscheduled becomes 0.0.
		return n == null ? 0.0 : n.doubleValue();
	}

	@Override
	protected String getFetcherName() {
		return "DaemonSetMetricFetcher[" + cluster + "]";
	}
}
