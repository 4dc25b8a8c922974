/*
 * Publishes per-ReplicaSet gauges from one cluster-wide listing: replica counts and observed
 * generation from each ReplicaSet's status, plus desired and max replica counts parsed from two
 * deployment annotations. Each ReplicaSet is matched to a stored subject by namespace and name,
 * and one that lacks metadata, namespace, name or a stored subject is skipped. Missing or
 * unparseable values are written as 0 through nullToZero and parseAnnotation, so every gauge that
 * is written gets a number.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ReplicaSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1ReplicaSet;
import io.kubernetes.client.openapi.models.V1ReplicaSetList;
import io.kubernetes.client.openapi.models.V1ReplicaSetStatus;

import java.util.Map;

public class ReplicaSetMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public ReplicaSetMetricFetcher(
            String cluster,
            KubernetesClient client,
            SubjectStore subjectStore,
            MetricsRegistry registry) {

        this.cluster = cluster;
        this.client = client;
        this.subjectStore = subjectStore;
        this.registry = registry;
    }

    /**
     * Exceptions from listing or from the registry propagate unchanged. One failure stops updates
     * for every ReplicaSet after it in the list.
     */
    @Override
    public void doFetch() throws Exception {

        // ===============================
        // Step 1: Get ReplicaSets
        // ===============================
        V1ReplicaSetList replicaSets = client.listReplicaSets();

        // ===============================
        // Step 2: Process each ReplicaSet
        // ===============================
        for (V1ReplicaSet rs : replicaSets.getItems()) {

            if (rs.getMetadata() == null) continue;

            String namespace = rs.getMetadata().getNamespace();
            String name = rs.getMetadata().getName();

            if (namespace == null || name == null) continue;

            // ===============================
            // Step 3: Lookup Subject
            // ===============================
            String subjectKey =
                    "replicaset::" + namespace + "::" + name;

            // The key joins namespace and name. ReplicaSet web-5d8f in namespace shop gives
            // "replicaset::shop::web-5d8f".
            ReplicaSetSubject subject =
                    (ReplicaSetSubject) subjectStore.get(cluster, subjectKey);

            if (subject == null) {
                continue;
            }

            V1ReplicaSetStatus status = rs.getStatus();

            // A ReplicaSet without a status skips these five gauges but still gets the two
            // annotation gauges below.
            if (status != null) {

                // ===============================
                // Step 4: Publish Metrics
                // ===============================

                registry.update(
                        MetricKey.of("replicaset.replicas", subject),
                        nullToZero(status.getReplicas()));

                registry.update(
                        MetricKey.of("replicaset.fully.labeled.replicas", subject),
                        nullToZero(status.getFullyLabeledReplicas()));

                registry.update(
                        MetricKey.of("replicaset.ready.replicas", subject),
                        nullToZero(status.getReadyReplicas()));

                registry.update(
                        MetricKey.of("replicaset.available.replicas", subject),
                        nullToZero(status.getAvailableReplicas()));

                // The observed generation is a long while the replica counts are integers.
                // nullToZero accepts any Number, so all of them become doubles.
                registry.update(
                        MetricKey.of("replicaset.observed.generation", subject),
                        nullToZero(status.getObservedGeneration()));
            }

            // The annotation map may be null, and parseAnnotation turns that into 0.
            Map<String, String> annotations = rs.getMetadata().getAnnotations();

            // A missing annotation writes 0, which cannot be told apart from a real desired count
            // of 0.
            registry.update(
                    MetricKey.of("replicaset.desired.replicas", subject),
                    parseAnnotation(annotations, "deployment.kubernetes.io/desired-replicas"));

            registry.update(
                    MetricKey.of("replicaset.max.replicas", subject),
                    parseAnnotation(annotations, "deployment.kubernetes.io/max-replicas"));
        }
    }

    // ===============================
    // Safe Conversion
    // ===============================
    private double nullToZero(Number value) {
        // Turns a null status field into 0 and widens any numeric type to double.
        return value == null ? 0 : value.doubleValue();
    }

    /**
     * Returns 0 for a null map, a missing key or text that is not numeric. For example, "3" gives
     * 3.0 and "three" gives 0.
     */
    private double parseAnnotation(Map<String, String> annotations, String key) {

        if (annotations == null) return 0;

        String value = annotations.get(key);

        if (value == null) return 0;

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected String getFetcherName() {
        return "ReplicaSetMetricFetcher[" + cluster + "]";
    }
}
