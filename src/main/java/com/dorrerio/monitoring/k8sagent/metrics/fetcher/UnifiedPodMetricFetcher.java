package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.NamespaceSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeSubject;
import com.dorrerio.monitoring.k8sagent.subject.PodSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;

import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodCondition;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1PodStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unified Pod metrics collector.
 *
 * Collects metrics from all pods in a single list call
 * and aggregates them across different scopes.
 *
 * Emits pod-centric, namespace-centric, node-centric and cluster-centric metrics.
 *
 * <p><b>Namespace scope ({@code namespace::<n>})</b></p>
 * <ul>
 *   <li>pods.total / pods.running / pods.pending / pods.failed / pods.succeeded / pods.unknown</li>
 *   <li>pods.pending.pct / pods.failed.pct</li>
 * </ul>
 *
 * <p><b>Node scope ({@code node::<n>})</b></p>
 * <ul>
 *   <li>pods.total / pods.running / pods.pending / pods.failed / pods.succeeded / pods.unknown</li>
 *   <li>pods.pending.pct / pods.failed.pct</li>
 * </ul>
 *
 * <p><b>Cluster scope ({@code cluster::<c>})</b></p>
 * <ul>
 *   <li>cluster.pods.running / cluster.pods.succeeded / cluster.pods.pending /
 *       cluster.pods.failed / cluster.pods.unknown — split from V1Pod phase</li>
 *   <li>cluster.containers.running — sum of containers across all pods</li>
 * </ul>
 *
 * <p><b>Phase-based gauges ({@code pod::<ns>::<name>})</b></p>
 * <ul>
 *   <li>pod.phase — numeric encoding of V1Pod status.phase
 *       (see {@link #encodePhase(String)})</li>
 * </ul>
 *
 * <p><b>Condition-based gauges ({@code pod::<ns>::<name>})</b></p>
 * <ul>
 *   <li>pod.initialized        — {@code Initialized} condition</li>
 *   <li>pod.ready              — {@code Ready} condition</li>
 *   <li>pod.containers.ready   — {@code ContainersReady} condition</li>
 *   <li>pod.scheduled          — {@code PodScheduled} condition</li>
 * </ul>
 *
 * <p>Each condition gauge encodes the K8s tri-state into a single number:
 * {@code 1.0}=True, {@code 0.0}=False, {@code 2.0}=Unknown,
 * {@code NaN}=condition absent.</p>
 *
 * <h3>Snapshot semantics</h3>
 * The condition gauges are populated on every fetch from the current Pod list,
 * not from a transition queue. If a condition flips from True to False and back
 * within a single fetch interval it will not be visible on the next emit.
 */
public class UnifiedPodMetricFetcher
        extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;

    public UnifiedPodMetricFetcher(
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
     * Single pass for ALL pod-derived metrics:
     *   - namespace aggregates (pods.*)
     *   - node aggregates      (pods.*)
     *   - cluster aggregates   (cluster.pods.*, cluster.containers.running)
     *   - per-pod phase + condition gauges (pod.*)
     *
     * Metrics for a scope are skipped when its subject is absent; the other
     * scopes are still published.
     */
    @Override
    protected void doFetch() throws Exception {

        // One list call feeds all four passes, so every scope is computed from the same snapshot
        // of pods.
        V1PodList pods = client.listPods();

        // The passes do not depend on each other, but an exception in one skips the passes after
        // it in this fetch.
        processNamespaceMetrics(pods);
        processNodeMetrics(pods);
        registerClusterPodMetrics(pods);
        processPodStateMetrics(pods);
    }

    @Override
    protected String getFetcherName() {
        return "UnifiedPodMetricFetcher[" + cluster + "]";
    }

    // ─────────────────────────────────────────────────────────────
    // NAMESPACE METRICS
    // ─────────────────────────────────────────────────────────────

    private void processNamespaceMetrics(V1PodList pods) {

        // Counts are rebuilt from zero each fetch. A namespace with no pods in this list gets no
        // entry, so its pods.* gauges are not written this fetch.
        Map<String, PodCounts> namespaceCounts = new HashMap<>();

        for (V1Pod pod : pods.getItems()) {

            String ns = pod.getMetadata() != null ?
                    pod.getMetadata().getNamespace() : null;

            // Pods without a namespace are still counted in the node and cluster scopes.
            if (ns == null) continue;

            PodCounts counts =
                    namespaceCounts.computeIfAbsent(ns, k -> new PodCounts());

            updateCounts(counts, pod);
        }

        // Publish metrics
        for (Map.Entry<String, PodCounts> entry : namespaceCounts.entrySet()) {

            String subjectId = "namespace::" + entry.getKey();

            NamespaceSubject subject =
                    (NamespaceSubject) subjectStore.get(cluster, subjectId);

            // Namespaces without a registered subject are skipped; other namespaces are still
            // published.
            if (subject == null) continue;

            publishAggregatedMetrics(subject, entry.getValue());
        }
    }

    // ─────────────────────────────────────────────────────────────
    // NODE METRICS
    // ─────────────────────────────────────────────────────────────

    private void processNodeMetrics(V1PodList pods) {

        Map<String, PodCounts> nodeCounts = new HashMap<>();

        for (V1Pod pod : pods.getItems()) {

            String node = pod.getSpec() != null ?
                    pod.getSpec().getNodeName() : null;

            // Pods with no spec.nodeName are left out of node counts but stay in the namespace and
            // cluster counts.
            if (node == null) continue;

            PodCounts counts =
                    nodeCounts.computeIfAbsent(node, k -> new PodCounts());

            updateCounts(counts, pod);
        }

        for (Map.Entry<String, PodCounts> entry : nodeCounts.entrySet()) {

            String subjectId = "node::" + entry.getKey();

            NodeSubject subject =
                    (NodeSubject) subjectStore.get(cluster, subjectId);

            if (subject == null) continue;

            publishAggregatedMetrics(subject, entry.getValue());
        }
    }

    // ─────────────────────────────────────────────────────────────
    // CLUSTER-WIDE POD + CONTAINER METRICS
    // ─────────────────────────────────────────────────────────────

    /**
     * Cluster-scope aggregates derived from the full V1PodList:
     *   - cluster.pods.{running,succeeded,pending,failed,unknown}
     *   - cluster.containers.running (sum of container specs across pods)
     */
    private void registerClusterPodMetrics(V1PodList podList) {

        String clusterSubjectId = "cluster::" + cluster;
        Subject clusterSubject = subjectStore.get(cluster, clusterSubjectId);

        // Without the cluster subject the whole cluster-scope pass is skipped, including the
        // container sum.
        if (clusterSubject == null) {
            return;
        }

        PodCounts pc = new PodCounts();
        int containersRunning = 0;

        // Every pod is counted here, including ones skipped by the namespace and node passes.
        for (V1Pod pod : podList.getItems()) {
            updateCounts(pc, pod);
            // This sums containers declared in the spec, whatever their phase or state. Init
            // containers are not counted. Example: pods with 2, 1 and 1 containers give 4, even if
            // one pod is Pending.
            if (pod.getSpec() != null && pod.getSpec().getContainers() != null) {
                containersRunning += pod.getSpec().getContainers().size();
            }
        }

        registry.update(MetricKey.of("cluster.pods.running",        clusterSubject), pc.running);
        registry.update(MetricKey.of("cluster.pods.succeeded",      clusterSubject), pc.succeeded);
        registry.update(MetricKey.of("cluster.pods.pending",        clusterSubject), pc.pending);
        registry.update(MetricKey.of("cluster.pods.failed",         clusterSubject), pc.failed);
        registry.update(MetricKey.of("cluster.pods.unknown",        clusterSubject), pc.unknown);
        registry.update(MetricKey.of("cluster.containers.running",  clusterSubject), containersRunning);
    }

    // ─────────────────────────────────────────────────────────────
    // PER-POD PHASE + CONDITION GAUGES
    // ─────────────────────────────────────────────────────────────

    /**
     * Emits a fixed set of gauge metrics per pod, keyed on PodSubject:
     *
     *   phase-based:      pod.phase                (numeric phase encoding)
     *   condition-based:  pod.initialized / pod.ready / pod.containers.ready / pod.scheduled
     *
     * Conditions are encoded to a number on the {@code 1.0/0.0/2.0/NaN} scale —
     * see {@link #encodeCondition(List, String)}.
     *
     * Pods with no metadata namespace/name are skipped — they cannot resolve to a PodSubject.
     */
    private void processPodStateMetrics(V1PodList podList) {

        for (V1Pod pod : podList.getItems()) {
            // These pods are skipped here but were already counted in the aggregate passes above.
            if (pod.getMetadata() == null) continue;
            String ns = pod.getMetadata().getNamespace();
            String name = pod.getMetadata().getName();
            if (ns == null || name == null) continue;

            PodSubject subject = (PodSubject) subjectStore.get(
                    cluster, "pod::" + ns + "::" + name);
            if (subject == null) continue;

            V1PodStatus status = pod.getStatus();
            String phase = status != null ? status.getPhase() : null;
            // encodePhase matches phase names case-sensitively, unlike updateCounts. A lowercase
            // "running" counts as running but gives a pod.phase of NaN.
            registry.update(MetricKey.of("pod.phase", subject), encodePhase(phase));

            // A null conditions list makes all four condition gauges NaN; they are still written.
            List<V1PodCondition> conditions = status != null ? status.getConditions() : null;
            registry.update(MetricKey.of("pod.initialized",      subject),
                    encodeCondition(conditions, "Initialized"));
            registry.update(MetricKey.of("pod.ready",            subject),
                    encodeCondition(conditions, "Ready"));
            registry.update(MetricKey.of("pod.containers.ready", subject),
                    encodeCondition(conditions, "ContainersReady"));
            registry.update(MetricKey.of("pod.scheduled",        subject),
                    encodeCondition(conditions, "PodScheduled"));
        }
    }

    // ─────────────────────────────────────────────────────────────
    // INTERNAL LOGIC
    // ─────────────────────────────────────────────────────────────

    private static class PodCounts {
        /**
         * Every counted pod raises total and exactly one phase bucket, so total always equals the
         * sum of the other five.
         */
        int total;
        int running;
        int pending;
        int failed;
        int succeeded;
        int unknown;
    }

    private void updateCounts(PodCounts counts, V1Pod pod) {

        // Total is raised before the phase check, so pods with no status or phase still count
        // toward it.
        counts.total++;

        V1PodStatus status = pod.getStatus();
        String phase = status != null ? status.getPhase() : null;

        if (phase == null) {
            counts.unknown++;
            return;
        }

        // Matching here ignores case. Any phase outside these four, including "Unknown", falls
        // into unknown.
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
            default:
                counts.unknown++;
        }
    }

    private void publishAggregatedMetrics(Subject subject, PodCounts counts) {

        registry.update(MetricKey.of("pods.total", subject),
                counts.total);
        registry.update(MetricKey.of("pods.running", subject),
                counts.running);
        registry.update(MetricKey.of("pods.pending", subject),
                counts.pending);
        registry.update(MetricKey.of("pods.failed", subject),
                counts.failed);
        registry.update(MetricKey.of("pods.succeeded", subject),
                counts.succeeded);
        registry.update(MetricKey.of("pods.unknown", subject),
                counts.unknown);

        // The zero guard gives 0 instead of NaN. Example: 3 pending out of 8 gives 37.5.
        double pendingPct = counts.total == 0 ? 0 :
                (counts.pending * 100.0 / counts.total);

        double failedPct = counts.total == 0 ? 0 :
                (counts.failed * 100.0 / counts.total);

        registry.update(MetricKey.of("pods.pending.pct", subject), pendingPct);
        registry.update(MetricKey.of("pods.failed.pct", subject), failedPct);
    }

    // ─────────────────────────────────────────────────────────────
    // ENCODING HELPERS
    // ─────────────────────────────────────────────────────────────

    /**
     * Maps a K8s pod phase string to a stable numeric encoding for the {@code pod.phase}
     * gauge.
     *
     * <pre>
     *  1 = Running
     *  2 = Pending
     *  3 = Failed
     *  4 = Unknown
     *  5 = Succeeded
     * NaN = unrecognized / missing
     * </pre>
     */
    private double encodePhase(String phase) {
        if (phase == null) return Double.NaN;
        // Matches the exact capitalised phase names; any other spelling gives NaN.
        switch (phase) {
            case "Running":   return 1.0;
            case "Pending":   return 2.0;
            case "Failed":    return 3.0;
            case "Unknown":   return 4.0;
            case "Succeeded": return 5.0;
            default:          return Double.NaN;
        }
    }

    /**
     * Looks up the named pod condition and returns its tri-state status encoded as
     * {@code 1.0}=True, {@code 0.0}=False, {@code 2.0}=Unknown.
     *
     * Returns {@code NaN} when the pod has no conditions list, no condition of that
     * type, or the status string is not one of the three documented values.
     */
    private double encodeCondition(List<V1PodCondition> conditions, String type) {
        if (conditions == null) return Double.NaN;
        // The first condition of the requested type wins; later duplicates of that type are
        // ignored.
        for (V1PodCondition c : conditions) {
            // Calling equals on the requested type tolerates a condition whose type is null.
            if (type.equals(c.getType())) {
                return encodeConditionStatus(c.getStatus());
            }
        }
        return Double.NaN;
    }

    private double encodeConditionStatus(String status) {
        // A null or unrecognised status gives NaN, the same as an absent condition.
        if (status == null) return Double.NaN;
        switch (status) {
            case "True":    return 1.0;
            case "False":   return 0.0;
            case "Unknown": return 2.0;
            default:        return Double.NaN;
        }
    }
}
