/*
 * Publishes replica counts and rolling-update limits for each Deployment returned by the
 * Kubernetes client, writing them under the deployment's stored subject. Deployments without a
 * namespace, a name or a stored subject are skipped. Replica counts are written only when a status
 * is present, while the rolling-update limits depend only on the spec's strategy, so either group
 * can be published without the other.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.DeploymentSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.custom.IntOrString;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentSpec;
import io.kubernetes.client.openapi.models.V1DeploymentStatus;
import io.kubernetes.client.openapi.models.V1DeploymentStrategy;
import io.kubernetes.client.openapi.models.V1RollingUpdateDeployment;

public class DeploymentMetricFetcher extends AbstractMetricFetcher {

	private final String cluster;
	private final KubernetesClient client;
	private final SubjectStore subjectStore;
	private final MetricsRegistry registry;

	public DeploymentMetricFetcher(String cluster,
	                               KubernetesClient client,
	                               SubjectStore subjectStore,
	                               MetricsRegistry registry) {
		this.cluster = cluster;
		this.client = client;
		this.subjectStore = subjectStore;
		this.registry = registry;
	}

	@Override
	public void doFetch() throws Exception {

		for (V1Deployment dep : client.listDeployments().getItems()) {

			if (dep.getMetadata() == null)
				continue;

			String ns = dep.getMetadata().getNamespace();
			String name = dep.getMetadata().getName();
			if (ns == null || name == null)
				continue;

			String subjectId = "deployment::" + ns + "::" + name;
			DeploymentSubject subject =
					(DeploymentSubject) subjectStore.get(cluster, subjectId);

			if (subject == null)
				continue;

			V1DeploymentStatus status = dep.getStatus();
			if (status != null) {
	            // Desired replicas come from the spec rather than the status, yet they are written
	            // only inside this status check; a null count becomes 0.0.
	            registry.update(MetricKey.of("deployment.desired.replicas",subject),nullToZero(dep.getSpec().getReplicas()));
	            registry.update(MetricKey.of("deployment.available.replicas",subject),nullToZero(status.getAvailableReplicas()));
	            registry.update(MetricKey.of("deployment.unavailable.replicas",subject),nullToZero(status.getUnavailableReplicas()));
	            registry.update(MetricKey.of("deployment.updated.replicas",subject),nullToZero(status.getUpdatedReplicas()));
	        }
			
			V1DeploymentSpec spec = dep.getSpec();
	        V1DeploymentStrategy strategy = spec.getStrategy();
	        V1RollingUpdateDeployment rolling = strategy.getRollingUpdate();
	        // maxUnavailable and maxSurge may be absolute numbers or percentages, and the
	        // IntOrString overload below reduces both forms to a plain double.
	        if (rolling != null) {
	            registry.update(MetricKey.of("deployment.max.unavailable.replicas",subject),nullToZero(rolling.getMaxUnavailable()));
	            registry.update(MetricKey.of("deployment.max.surge.replicas",subject),nullToZero(rolling.getMaxSurge()));
	        }

		}
	}
	
	private double nullToZero(Number n) {
		return n == null ? 0.0 : n.doubleValue();
	}
	
	private double nullToZero(IntOrString v) {
		if (v == null) return 0.0;

		// If IntOrString contains an integer
		if (v.isInteger()) {
			return Double.valueOf(v.getIntValue());
		}

		// If IntOrString contains a string (like "25%")
		String str = v.getStrValue();
		// An empty or blank string counts as 0.0.
		if (str == null || str.trim().isEmpty()) return 0.0;

		str = str.trim();
		// A trailing percent sign is dropped, so "25%" yields 25.0, the same as the integer 25,
		// and the published value does not show which form was used.
		if (str.endsWith("%")) {
			str = str.substring(0, str.length() - 1);
		}
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			// Any other non-numeric string is reported as 0.0 instead of failing the fetch.
			return 0.0;
		}
	}

	@Override
	protected String getFetcherName() {
		return "DeploymentMetricFetcher[" + cluster + "]";
	}
}
