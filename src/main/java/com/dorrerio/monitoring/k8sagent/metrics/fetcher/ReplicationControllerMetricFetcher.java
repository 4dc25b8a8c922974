/*
 * Publishes replica-count gauges and the observed generation for each ReplicationController in one
 * cluster-wide listing, matching each controller to a stored subject by namespace and name. A
 * controller without a stored subject or without a status gets no update. Each null field in the
 * status is written as 0, converted inline at each call.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ReplicationControllerSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1ReplicationController;
import io.kubernetes.client.openapi.models.V1ReplicationControllerList;
import io.kubernetes.client.openapi.models.V1ReplicationControllerStatus;

public class ReplicationControllerMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public ReplicationControllerMetricFetcher(
            String cluster,
            KubernetesClient client,
            SubjectStore subjectStore,
            MetricsRegistry registry) {

        this.cluster = cluster;
        this.client = client;
        this.subjectStore = subjectStore;
        this.registry = registry;
    }

    @Override
    protected void doFetch() throws Exception {

        // Exceptions propagate unchanged, so a failure ends the pass for every controller after it
        // in the list.
        V1ReplicationControllerList list =
                client.listReplicationControllers();

        for (V1ReplicationController rc : list.getItems()) {

            String namespace = rc.getMetadata().getNamespace();
            String name = rc.getMetadata().getName();

            // Controller api in namespace shop gives "replicationcontroller::shop::api".
            String subjectKey =
                    "replicationcontroller::" + namespace + "::" + name;

            ReplicationControllerSubject subject =
                    (ReplicationControllerSubject) subjectStore.get(cluster, subjectKey);

            if (subject == null) {
                continue;
            }

            V1ReplicationControllerStatus status = rc.getStatus();

            if (status != null) {

                // Counts left out of the status are reported as zero
                registry.update(
                        MetricKey.of("replicationcontroller.replicas", subject),
                        status.getReplicas() == null ? 0 : status.getReplicas().intValue());

                // The metric name is spelled fullylabelled here, and anything that reads this
                // gauge must use that exact spelling.
                registry.update(
                        MetricKey.of("replicationcontroller.fullylabelled.replicas", subject),
                        status.getFullyLabeledReplicas() == null ? 0 : status.getFullyLabeledReplicas().intValue());


                registry.update(
                        MetricKey.of("replicationcontroller.ready.replicas", subject),
                        status.getReadyReplicas() == null ? 0 : status.getReadyReplicas().intValue());

                registry.update(
                        MetricKey.of("replicationcontroller.available.replicas", subject),
                        status.getAvailableReplicas() == null ? 0 : status.getAvailableReplicas().intValue());

                // The generation is a long, so its default is 0L and it reaches registry.update as
                // a long, while the replica counts go as int.
                registry.update(
                        MetricKey.of("replicationcontroller.observed.generation", subject),
                        status.getObservedGeneration() == null ? 0L : status.getObservedGeneration().longValue());
            }
        }
    }

    @Override
    protected String getFetcherName() {
        // The cluster in the name tells apart fetchers for different clusters.
        return "ReplicationControllerMetricFetcher[" + cluster + "]";
    }
}
