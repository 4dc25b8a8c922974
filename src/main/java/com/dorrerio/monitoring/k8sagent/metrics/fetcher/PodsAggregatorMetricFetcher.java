/*
 * Lists every pod in the cluster once per fetch and turns that one list into pod-phase gauges at
 * three levels: per namespace, per node, and for the cluster as a whole. The namespace and node
 * passes each tally pods into a map of PodCounts through updateCounts, look up the matching
 * subject in the SubjectStore, and hand the counts to publishMetrics; groups with no stored
 * subject are dropped. The cluster pass counts phases into local variables and also sums the
 * declared containers of running pods. All three passes read the same V1PodList, so one fetch
 * reports one snapshot of the pods.
 */
package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.NamespaceSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;

import java.util.HashMap;
import java.util.Map;

public class PodsAggregatorMetricFetcher extends AbstractMetricFetcher {

    /**
     * Scopes every SubjectStore lookup, forms the cluster subject key and appears in the fetcher
     * name.
     */
    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public PodsAggregatorMetricFetcher(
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
    protected String getFetcherName() {
        // The cluster is part of the name, so fetchers for different clusters can be told apart:
        // cluster a gives PodsAggregatorMetricFetcher[a].
        return "PodsAggregatorMetricFetcher[" + cluster + "]";
    }


    // ===============================
    // INTERNAL COUNT HOLDER
    // ===============================

    private static class PodCounts {
        /**
         * Tally for one namespace or node. Total always equals the sum of the five phase fields,
         * because updateCounts increments total and exactly one phase field for each pod.
         */
        int total = 0;
        int running = 0;
        int pending = 0;
        int failed = 0;
        int succeeded = 0;
        int unknown = 0;
    }

    // ===============================
    // MAIN FETCH
    // ===============================

    @Override
    public void doFetch() {

        // The passes run in order, so a failure in a later step comes after the earlier steps have
        // already written their gauges. Any exception is rethrown unchecked with the fetch
        // message.
        try {

            /* ===========================
             * Step 1: Fetch all pods once
             * =========================== */
            V1PodList podList = client.listPods();

            /* ===========================
             * Step 2: Aggregate per namespace
             * =========================== */
            processNamespaceMetrics(podList);

            /* ===========================
             * Step 3: Aggregate per node
             * =========================== */
            processNodeMetrics(podList);

            /* ===========================
             * Step 4: Update cluster-level pod metrics (NO aggregation)
             * =========================== */
            registerClusterPodMetrics(podList);

        } catch (Exception e) {
            throw new RuntimeException("Failed to fetch pod metrics", e);
        }
    }



    // ===============================
    // NAMESPACE-LEVEL
    // ===============================

    private void processNamespaceMetrics(V1PodList podList) {

        // The map is rebuilt on each fetch, so a namespace whose pods are all gone gets no entry
        // and no update in this pass.
        Map<String, PodCounts> namespaceMap = new HashMap<>();

        for (V1Pod pod : podList.getItems()) {

            String ns = pod.getMetadata().getNamespace();
            // A pod without a namespace is left out of the namespace totals but can still count in
            // the node and cluster passes.
            if (ns == null) continue;

            // The first pod seen in a namespace creates a zeroed PodCounts, and later pods in that
            // namespace add to the same instance.
            PodCounts counts =
                    namespaceMap.computeIfAbsent(ns, k -> new PodCounts());

            updateCounts(counts, pod);
        }

        for (Map.Entry<String, PodCounts> entry : namespaceMap.entrySet()) {

            String namespace = entry.getKey();
            PodCounts counts = entry.getValue();

            // The key format must match how the SubjectStore was filled. Namespace shop gives
            // "namespace::shop".
            String subjectKey = "namespace::" + namespace;

            NamespaceSubject subject = (NamespaceSubject) subjectStore.get(cluster, subjectKey);
            // A namespace that has pods but is not registered as a subject is skipped without
            // notice.
            if (subject == null) continue;

            publishMetrics(subject, counts);
        }
    }

    // ===============================
    // NODE-LEVEL
    // ===============================

    private void processNodeMetrics(V1PodList podList) {

        Map<String, PodCounts> nodeMap = new HashMap<>();

        for (V1Pod pod : podList.getItems()) {

            // A pod with no spec or no assigned node name, such as one not yet scheduled, is left
            // out of the node totals.
            String node =
                    pod.getSpec() != null
                            ? pod.getSpec().getNodeName()
                            : null;

            if (node == null) continue;

            PodCounts counts =
                    nodeMap.computeIfAbsent(node, k -> new PodCounts());

            updateCounts(counts, pod);
        }

        for (Map.Entry<String, PodCounts> entry : nodeMap.entrySet()) {

            String nodeName = entry.getKey();
            PodCounts counts = entry.getValue();

            // The node name is used as it stands. Node worker-1 gives "node::worker-1".
            String subjectKey = "node::" + nodeName;

            NodeSubject subject = (NodeSubject) subjectStore.get(cluster, subjectKey);

            if (subject == null) {
                continue;
            }

            publishMetrics(subject, counts);
        }

    }


    // ===============================
    // HELPERS
    // ===============================

    // =======================================================
    // CLUSTER POD METRICS (NO AGGREGATION)
    // =======================================================
    private void registerClusterPodMetrics(V1PodList pods) {

        // Cluster subject key
        String subjectKey = "cluster::" + cluster;

        // The key is "cluster::" followed by the cluster name. If no such subject is stored, none
        // of the six cluster gauges are written in this fetch.
        Subject subject = subjectStore.get(cluster, subjectKey);

        if (subject == null) {
            return;
        }

        // These are tallied separately from PodCounts. There is no total or percentage here, and a
        // running-container count is added.
        int runningPods = 0;
        int succeededPods = 0;
        int pendingPods = 0;
        int failedPods = 0;
        int unknownPods = 0;
        int runningContainers = 0;

        for (V1Pod pod : pods.getItems()) {

            String phase = pod.getStatus() != null
                    ? pod.getStatus().getPhase()
                    : null;

            // A pod with no status or no phase counts as unknown, the same rule that updateCounts
            // applies.
            if (phase == null) {
                unknownPods++;
            } else {
                // Lower-casing makes the match case-insensitive, and any other phase string falls
                // into unknown.
                switch (phase.toLowerCase()) {
                    case "running" ->   runningPods++;
                    case "succeeded" -> succeededPods++;
                    case "pending" ->   pendingPods++;
                    case "failed" ->    failedPods++;
                    default ->          unknownPods++;
                }
            }

            // Adds every container declared in the pod spec, for pods in the running phase only.
            if ("running".equalsIgnoreCase(phase)
                    && pod.getSpec() != null && pod.getSpec().getContainers() != null) {
                // Two running pods that declare 3 and 1 containers give 4. Only the main
                // containers list is read, so init containers are not added.
                runningContainers += pod.getSpec().getContainers().size();
            }
        }

        // Update cluster-level gauges directly
        registry.update(MetricKey.of("cluster.pods.running", subject), runningPods);
        // These gauges carry a cluster. prefix, unlike the pods.* names that publishMetrics writes
        // for namespace and node subjects.
        registry.update(MetricKey.of("cluster.pods.succeeded", subject), succeededPods);
        registry.update(MetricKey.of("cluster.pods.pending", subject), pendingPods);
        registry.update(MetricKey.of("cluster.pods.failed", subject), failedPods);
        registry.update(MetricKey.of("cluster.pods.unknown", subject), unknownPods);
        registry.update(MetricKey.of("cluster.containers.running", subject), runningContainers);
    }


    /**
     * Adds one pod to a tally. Total always goes up by one, and exactly one phase field goes up
     * with it, chosen by the pod's status phase.
     */
    private void updateCounts(PodCounts counts, V1Pod pod) {

        counts.total++;

        String phase =
                pod.getStatus() != null
                        ? pod.getStatus().getPhase()
                        : null;

        if (phase == null) {
            counts.unknown++;
            return;
        }

        // Matching is case-insensitive, so "Running" and "RUNNING" both count as running.
        switch (phase.toLowerCase()) {

            case "running":
                counts.running++;
                break;

            case "pending":
                counts.pending++;
                break;

            case "failed":
                counts.failed++;
                break;

            case "succeeded":
                counts.succeeded++;
                break;

            // A null phase returns early above, so only a non-null phase string outside the four
            // known ones reaches this case.
            default:
                counts.unknown++;
                break;
        }
    }

    /**
     * Writes the six count gauges and then two percentages under the same names for namespace and
     * node subjects. The subject inside each MetricKey is what tells them apart.
     */
    private void publishMetrics(Subject subject, PodCounts counts) {

        registry.update(
                MetricKey.of("pods.total", subject),
                counts.total);

        registry.update(
                MetricKey.of("pods.running", subject),
                counts.running);

        registry.update(
                MetricKey.of("pods.pending", subject),
                counts.pending);

        registry.update(
                MetricKey.of("pods.failed", subject),
                counts.failed);

        registry.update(
                MetricKey.of("pods.succeeded", subject),
                counts.succeeded);

        registry.update(
                MetricKey.of("pods.unknown", subject),
                counts.unknown);

        // With 8 pods of which 2 are pending, this gives 25.0. Multiplying by 100.0 first keeps
        // the division in double, so 1 of 3 gives 33.33 rather than 0.
        double pendingPct =
                counts.total == 0
                        ? 0
                        : (counts.pending * 100.0) / counts.total;

        double failedPct =
                counts.total == 0
                        ? 0
                        : (counts.failed * 100.0) / counts.total;

        registry.update(
                MetricKey.of("pods.pending.pct", subject),
                pendingPct);

        registry.update(
                MetricKey.of("pods.failed.pct", subject),
                failedPct);
    }
}
