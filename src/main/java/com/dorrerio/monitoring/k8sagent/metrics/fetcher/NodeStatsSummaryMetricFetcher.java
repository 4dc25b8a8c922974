package com.dorrerio.monitoring.k8sagent.metrics.fetcher;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricKey;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.subject.ContainerFSSubject;
import com.dorrerio.monitoring.k8sagent.subject.PodMemorySubject;
import com.dorrerio.monitoring.k8sagent.subject.PodNetworkSubject;
import com.dorrerio.monitoring.k8sagent.subject.PodVolumeSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the kubelet stats summary for every node in the cluster and pushes
 * results into the shared MetricsRegistry.
 *
 * One instance per cluster.
 *
 * Node-level metrics:
 *   node.cpu.usage.nanocores
 *   node.memory.working.set.bytes
 *   node.fs.used.bytes
 *   node.fs.capacity.bytes
 *
 * Pod-level metrics (parsed from the same payload — no extra API call):
 *   pod.network.rx.kb
 *   pod.network.rx.errors
 *   pod.network.tx.kb
 *   pod.network.tx.errors
 *   pod.uptime.hours
 *   pod.memory.usage.kb
 *   pod.memory.working.set.kb
 *   pod.memory.rss.kb
 *   pod.memory.page.faults
 *   pod.memory.major.page.faults
 *   pod.memory.available.kb
 *   pod.volume.available.kb
 *   pod.volume.capacity.kb
 *   pod.volume.used.kb
 *   pod.volume.inodes / inodes.free / inodes.used
 *
 * Container-level metrics (parsed from rootfs field — no extra API call):
 *   container.fs.capacity.mb / used.mb / available.mb / available.pct / used.pct
 *   container.fs.inodes / inodes.used / inodes.free / inodes.free.pct
 */
public class NodeStatsSummaryMetricFetcher extends AbstractMetricFetcher {

    private final String cluster;
    private final KubernetesClient client;
    private final SubjectStore subjectStore;
    private final MetricsRegistry registry;
    private final ObjectMapper mapper = new ObjectMapper();

    private static final Logger logger =
            LoggerFactory.getLogger(NodeStatsSummaryMetricFetcher.class);

    public NodeStatsSummaryMetricFetcher(String cluster,
                                          KubernetesClient client,
                                          SubjectStore subjectStore,
                                          MetricsRegistry registry) {
        this.cluster = cluster;
        this.client = client;
        this.subjectStore = subjectStore;
        this.registry = registry;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Core fetch
    // ──────────────────────────────────────────────────────────────────────────
    @Override
    public void doFetch() {
        // fetchNodeStats catches its own errors, so this catch only sees failures from getByType
        // or the stream itself. Those are rethrown wrapped, which ends the whole cycle for this
        // cluster.
        try {
            subjectStore.getByType(cluster, SubjectType.NODE, Subject.class)
                    .forEach(subject -> fetchNodeStats(subject));
        } catch (Exception e) {
            throw new RuntimeException("Failed to fetch node stats summary", e);
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Per-node fetch — Pods and Volumes are extracted from the same payload
    // ──────────────────────────────────────────────────────────────────────────
    private void fetchNodeStats(Subject subject) {
        try {
            // The node name is the last "::" segment of the subject id, e.g. "node::worker-1"
            // gives "worker-1".
            String nodeName = extractNodeName(subject.getId());

            // There is one summary call per node. The network, memory, container fs and volume
            // helpers below all parse this same tree.
            String json = client.getNodeStatsSummary(nodeName);
            JsonNode root = mapper.readTree(json);

            // ---- Node-level metrics ----------------------------------------
            JsonNode node = root.path("node");

            // path() never returns null. A missing "node" only skips these four metrics, and pod
            // parsing still runs. asLong(0) reports an absent field as 0 rather than skipping it.
            if (!node.isMissingNode()) {

                registry.update(
                        MetricKey.of("node.cpu.usage.nanocores", subject),
                        node.path("cpu").path("usageNanoCores").asLong(0)
                );

                registry.update(
                        MetricKey.of("node.memory.working.set.bytes", subject),
                        node.path("memory").path("workingSetBytes").asLong(0)
                );

                registry.update(
                        MetricKey.of("node.fs.used.bytes", subject),
                        node.path("fs").path("usedBytes").asLong(0)
                );

                registry.update(
                        MetricKey.of("node.fs.capacity.bytes", subject),
                        node.path("fs").path("capacityBytes").asLong(0)
                );
            }

            // ---- Pod-level metrics (same payload, no extra API call) -------
            fetchPodNetworkStats(nodeName, root);
            // Each helper walks the "pods" array on its own and catches per-pod errors, so a bad
            // pod in one helper does not stop the others.
            fetchPodMemoryStats(nodeName, root);
            fetchContainerFsStats(nodeName, root);   // inside the "containers" array under each pod
            fetchPodVolumeStats(nodeName, root);

        } catch (Exception e) {
            // Non-fatal — log and continue so one bad node doesn't stop the rest
            logger.error("Failed node stats fetch for node: {} with error: {}", subject.getId(), e.getMessage());
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Pod network stats  (rx/tx)
    // ──────────────────────────────────────────────────────────────────────────
    private void fetchPodNetworkStats(String nodeName, JsonNode root) {
        // An absent or non-array "pods" field means no pod metrics for this node.
        JsonNode pods = root.path("pods");
        if (pods.isMissingNode() || !pods.isArray()) return;

        for (JsonNode pod : pods) {
            try {
                // asText(null) yields null for an absent field, so pods without both podRef parts
                // are skipped.
                String namespace = pod.path("podRef").path("namespace").asText(null);
                String podName   = pod.path("podRef").path("name").asText(null);
                if (namespace == null || podName == null) continue;

                // Only emit metrics for pods already registered as subjects
                if (subjectStore.get(cluster, "pod::" + namespace + "::" + podName) == null) continue;

                JsonNode net = pod.path("network");
                if (net.isMissingNode()) continue;

                // The subject is built fresh from cluster, namespace and pod name. The
                // "pod::ns::name" lookup above only gates whether to emit.
                PodNetworkSubject subject = new PodNetworkSubject(cluster, namespace, podName);

                registry.update(MetricKey.of("pod.network.rx.kb",     subject), net.path("rxBytes").asLong(0) / 128.0);
                registry.update(MetricKey.of("pod.network.rx.errors", subject), net.path("rxErrors").asLong(0));
                registry.update(MetricKey.of("pod.network.tx.kb",     subject),net.path("txBytes").asLong(0) / 128.0);
                registry.update(MetricKey.of("pod.network.tx.errors", subject), net.path("txErrors").asLong(0));
                // This is NaN when startTime is absent or unparseable, and it is stored as is.
                registry.update(MetricKey.of("pod.uptime.hours",     subject), parseUptimeHours(pod, namespace, podName));

            } catch (Exception e) {
                // A failure here drops only the rest of this pod's metrics. Values already written
                // for it stay in the registry.
                logger.error("Failed pod network stats in cluster {}: {}", cluster, e.getMessage());
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Pod memory stats (usage, working set, rss, page faults)
    // ──────────────────────────────────────────────────────────────────────────
    private void fetchPodMemoryStats(String nodeName, JsonNode root) {
        JsonNode pods = root.path("pods");
        if (pods.isMissingNode() || !pods.isArray()) return;

        for (JsonNode pod : pods) {

            try {

                String namespace = pod.path("podRef").path("namespace").asText(null);
                String podName = pod.path("podRef").path("name").asText(null);
                if (namespace == null || podName == null) continue;

                if (subjectStore.get(cluster, "pod::" + namespace + "::" + podName) == null) continue;

                JsonNode mem = pod.path("memory");
                if (mem.isMissingNode()) continue;

                // Unlike the network subject, the memory subject also carries nodeName.
                PodMemorySubject subject = new PodMemorySubject(cluster, nodeName, namespace, podName);

                // Convert bytes to KB for the byte-valued memory metrics
                registry.update(MetricKey.of("pod.memory.usage.kb", subject), mem.path("usageBytes").asLong(0)/1024.0);
                // Example: workingSetBytes 2,097,152 gives 2048.0 kb.
                registry.update(MetricKey.of("pod.memory.working.set.kb", subject), mem.path("workingSetBytes").asLong(0)/1024.0);
                registry.update(MetricKey.of("pod.memory.rss.kb", subject), mem.path("rssBytes").asLong(0)/1024.0);
                // Page fault counts are passed through raw, not scaled.
                registry.update(MetricKey.of("pod.memory.page.faults", subject), mem.path("pageFaults").asLong(0));
                registry.update(MetricKey.of("pod.memory.major.page.faults", subject), mem.path("majorPageFaults").asLong(0));
                registry.update(MetricKey.of("pod.memory.available.kb", subject), mem.path("availableBytes").asLong(0)/1024.0);

            } catch (Exception e) {
                logger.error("Failed pod memory stats in cluster {}: {}", cluster, e.getMessage());
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Container filesystem stats (rootfs per container)
    //
    // These do NOT use CustomObjectsApi — rootfs is part of the response that
    // KubernetesClient.getNodeStatsSummary() already fetches.
    //
    // rootfs fields read:
    //   capacityBytes   — total filesystem capacity
    //   availableBytes  — free space available to container
    //   inodes          — total inodes on the filesystem
    //   inodesFree      — free inodes (inodesUsed = inodes - inodesFree)
    //
    // Subject registered: ContainerFSSubject (cluster, namespace, podName, containerName)
    // ──────────────────────────────────────────────────────────────────────────
    /**
     * Publishes container filesystem metrics from the node stats summary.
     *
     * Each pod contains a "containers" array with filesystem statistics.
     *
     * Filesystem fields read:
     *   capacityBytes
     *   availableBytes
     *   inodes
     *   inodesFree
     *
     * This method computes and publishes the following metrics:
    *
    * container.fs.capacity.mb        → total filesystem capacity
    * container.fs.available.mb       → available filesystem space
    * container.fs.used.mb            → used filesystem space
    * container.fs.available.pct     → percentage of filesystem available
    * container.fs.used.pct          → percentage of filesystem used
    * container.fs.inodes            → total filesystem inodes
    * container.fs.inodes.used       → number of inodes currently used
    * container.fs.inodes.free       → number of inodes available
    * container.fs.inodes.free.pct   → percentage of inodes free
    *
     * These metrics are sourced from kubelet "rootfs" statistics and
     * help monitor container-level filesystem utilization.
     *
    * @param nodeName  node the stats summary was read from
    * @param root      root JSON node containing pod filesystem statistics
     *
     */

    private void fetchContainerFsStats(String nodeName, JsonNode root) {
        // Two nested catches keep one bad container from dropping its siblings, and one bad pod
        // from dropping other pods.
        JsonNode pods = root.path("pods");
        if (pods.isMissingNode() || !pods.isArray()) return;

        for (JsonNode pod : pods) {
            try {
                String namespace = pod.path("podRef").path("namespace").asText(null);
                String podName   = pod.path("podRef").path("name").asText(null);
                // There is no pod-level gate here. Emission is gated per container on the
                // "container::ns::pod::container" key.
                if (namespace == null || podName == null) continue;

                JsonNode containers = pod.path("containers");
                if (containers.isMissingNode() || !containers.isArray()) continue;

                for (JsonNode container : containers) {
                    try {
                        String containerName = container.path("name").asText(null);
                        if (containerName == null) continue;

                        // Only emit metrics for containers already registered as subjects
                        boolean registered = subjectStore.get(
                                cluster, "container::" + namespace + "::" + podName + "::" + containerName
                        ) != null;
                        if (!registered) continue;

                        // ── rootfs stats block ────────────────────────────────
                        JsonNode rootfs = container.path("rootfs");
                        // A container without rootfs stats is skipped, not reported as zeros.
                        if (rootfs.isMissingNode()) {
                            logger.debug("No rootfs stats for container {}/{}/{} — skipping",
                                    namespace, podName, containerName);
                            continue;
                        }

                        long totalBytes    = rootfs.path("capacityBytes").asLong(0);
                        long availBytes    = rootfs.path("availableBytes").asLong(0);
                        // Used space is clamped at 0 when available is at least capacity,
                        // including when both are missing. Example: capacity 10,737,418,240 and
                        // available 4,294,967,296 give used 6,442,450,944, which is 6144.0 MB and
                        // used.pct 60.0.
                        long usedBytes     = totalBytes > availBytes ? totalBytes - availBytes : 0;
                        long inodesTotal   = rootfs.path("inodes").asLong(0);
                        long inodesFree    = rootfs.path("inodesFree").asLong(0);     // note: inodesFree not inodesfree

                        ContainerFSSubject subject = new ContainerFSSubject(cluster, namespace, podName, containerName);

                        // Filesystem size metrics (convert bytes → MB)
                        registry.update(MetricKey.of("container.fs.capacity.mb", subject), totalBytes / 1_048_576.0);

                        registry.update(MetricKey.of("container.fs.used.mb", subject), usedBytes / 1_048_576.0);

                        // The percentage metrics guard a zero total, so missing capacity reports 0
                        // rather than NaN or infinity.
                        registry.update(MetricKey.of("container.fs.available.mb", subject), availBytes / 1_048_576.0);

                        // Filesystem percentages
                        registry.update(MetricKey.of("container.fs.available.pct", subject),
                                totalBytes > 0 ? (availBytes * 100.0 / totalBytes) : 0);

                        // Inode metrics
                        registry.update(
                                MetricKey.of("container.fs.inodes", subject),
                                inodesTotal
                        );

                        // Example: 1,000,000 inodes with 250,000 free gives 750,000 used.
                        registry.update(
                                MetricKey.of("container.fs.inodes.used", subject),
                                inodesTotal - inodesFree
                        );

                        registry.update(
                                MetricKey.of("container.fs.inodes.free", subject),
                                inodesFree
                        );

                        // Example: 250,000 free of 1,000,000 gives 25.0.
                        registry.update(
                                MetricKey.of("container.fs.inodes.free.pct", subject),
                                inodesTotal > 0 ? (inodesFree * 100.0 / inodesTotal) : 0
                        );

                        // This uses the clamped usedBytes, so it is 0 whenever available is at
                        // least capacity.
                        registry.update(MetricKey.of("container.fs.used.pct", subject),
                                totalBytes > 0 ? (usedBytes * 100.0 / totalBytes) : 0);

                    } catch (Exception e) {
                        logger.error("Failed container fs stats in cluster {}: {}", cluster, e.getMessage());
                    }
                }
            } catch (Exception e) {
                logger.error("Failed container fs pod loop in cluster {}: {}", cluster, e.getMessage());
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Pod volume stats
    // ──────────────────────────────────────────────────────────────────────────
    private void fetchPodVolumeStats(String nodeName, JsonNode root) {

        JsonNode pods = root.path("pods");

        if (pods.isMissingNode() || !pods.isArray()) return;

        for (JsonNode pod : pods) {

            try {

                String namespace = pod.path("podRef").path("namespace").asText(null);
                String podName = pod.path("podRef").path("name").asText(null);
                if (namespace == null || podName == null) continue;

                if (subjectStore.get(cluster, "pod::" + namespace + "::" + podName) == null) continue;

                // Volumes are read from the "volume" array under each pod. Pods where it is absent
                // or not an array emit no volume metrics.
                JsonNode volumes = pod.path("volume");
                if (volumes.isMissingNode() || !volumes.isArray()) continue;

                for (JsonNode volume : volumes) {

                    try {

                        String volumeName = volume.path("name").asText(null);
                        // The volume name is part of the subject identity, so unnamed volumes are
                        // skipped.
                        if (volumeName == null) continue;

                        long capacity = volume.path("capacityBytes").asLong(0);
                        long available = volume.path("availableBytes").asLong(0);
                        long inodes = volume.path("inodes").asLong(0);
                        long inodesFree = volume.path("inodesFree").asLong(0);

                        PodVolumeSubject subject = new PodVolumeSubject(cluster, nodeName, namespace, podName, volumeName);

                        registry.update(MetricKey.of("pod.volume.available.kb", subject), available/1024.0);
                        registry.update(MetricKey.of("pod.volume.capacity.kb", subject), capacity/1024.0);
                        // Example: capacity 1,048,576 and available 262,144 give 786,432 bytes
                        // used, which is 768.0 kb.
                        registry.update(MetricKey.of("pod.volume.used.kb", subject), (capacity - available)/1024.0);
                        registry.update(MetricKey.of("pod.volume.inodes", subject), inodes);
                        registry.update(MetricKey.of("pod.volume.inodes.free", subject), inodesFree);
                        registry.update(MetricKey.of("pod.volume.inodes.used", subject), inodes - inodesFree);

                    } catch (Exception e) {
                        // One bad volume does not stop the pod's other volumes.
                        logger.error("Failed pod volume stats in cluster {}: {}", cluster, e.getMessage());
                    }

                }

            } catch (Exception e) {
                logger.error("Failed pod volume pod loop in cluster {}: {}", cluster, e.getMessage());
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Computes pod uptime in hours from the startTime field in a pod JSON node.
     * Returns Double.NaN if startTime is absent or unparseable.
     */
    private double parseUptimeHours(JsonNode pod, String namespace, String podName) {
        String startTime = pod.path("startTime").asText(null);
        if (startTime == null) return Double.NaN;

        // Instant.parse accepts only UTC instants in ISO-8601 form ending in 'Z'. Anything else
        // lands in the catch and yields NaN.
        try {
            Instant startedAt = Instant.parse(startTime);
            // A startTime ahead of the local clock gives a negative value. Example: 5,400,000 ms
            // gives 1.5 hours.
            long uptimeMs = System.currentTimeMillis() - startedAt.toEpochMilli();
            return uptimeMs / 3_600_000.0;
        } catch (Exception e) {
            logger.warn("Bad startTime '{}' for pod {}/{}", startTime, namespace, podName);
            return Double.NaN;
        }
    }

    /**
     * Extract nodeName from subject id: the part after the last "::",
     * or the whole id if it contains no "::".
     *
     * We only want nodeName for the Kubernetes API call.
     */
    private String extractNodeName(String id) {
        // A null id yields null.
        if (id == null) return null;

        int idx = id.lastIndexOf("::");
        // Adding 2 skips the two-character separator. "a::b::c" gives "c", and an id ending in
        // "::" gives an empty string.
        return idx >= 0 ? id.substring(idx + 2) : id;
    }

    @Override
    protected String getFetcherName() {
        // The name includes the cluster so per-cluster instances can be told apart.
        return "NodeStatsSummaryMetricFetcher[" + cluster + "]";
    }
}
