package com.dorrerio.monitoring.k8sagent.metrics;

import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe metric store with hierarchical partitioning.
 *
 * Supports two access patterns:
 * 1. snapshot() - returns full metric map
 * 2. getByClusterAndType(clusterId, monitorType) - returns only metrics for a specific type
 *
 * The type partition avoids String.startsWith() scans by indexing metrics
 * by the MonitorType resolved from the subject ID prefix at update time.
 */
public class MetricsRegistry {

    /**
     * Every metric lands here, including subjects whose prefix resolveTypeFromSubjectId does not
     * recognise, so this map is the superset of the partitioned index.
     */
    private final ConcurrentHashMap<MetricKey, MetricValue> store = new ConcurrentHashMap<>();

    /**
     * Type-partitioned index: cluster -> MonitorType -> (MetricKey -> MetricValue).
     * Avoids iterating all metrics when a specific module needs only its type.
     */
    private final ConcurrentHashMap<String,
            ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>>> partitioned
            = new ConcurrentHashMap<>();

    /**
     * Updates a metric value, storing both in the flat store and the type-partitioned index.
     *
     * @param key   the (cluster, subjectId, metricName) triple
     * @param value the numeric metric value
     */
    public void update(MetricKey key, double value) {

        // The same MetricValue instance goes into both maps, so the flat and typed views of one
        // key always agree after this call returns.
        MetricValue metricValue = MetricValue.of(value);
        // Each update replaces the previous value for the key; a key that is never updated again
        // keeps its last value.
        store.put(key, metricValue);

        // Also index by type for O(1) retrieval per type
        MonitorType type = resolveTypeFromSubjectId(key.getSubjectId());
        // Metrics with an unrecognised prefix stay only in the flat store, so getByClusterAndType
        // never returns them, though snapshot() and size() do.
        if (type != null) {
            partitioned
                    .computeIfAbsent(key.getCluster(), k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(type, k -> new ConcurrentHashMap<>())
                    .put(key, metricValue);
        }
    }

    /**
     * Returns metrics for a specific cluster and type — avoids scanning the full store.
     *
     * @param cluster the cluster identifier
     * @param type    the monitor type
     * @return unmodifiable view of metrics for this cluster+type
     */
    public Map<MetricKey, MetricValue> getByClusterAndType(String cluster, MonitorType type) {
        ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>> clusterMap
                = partitioned.get(cluster);
        // Returns an empty map, never null, when nothing has been recorded for this cluster yet.
        if (clusterMap == null) return Collections.emptyMap();

        ConcurrentHashMap<MetricKey, MetricValue> typeMap = clusterMap.get(type);
        if (typeMap == null) return Collections.emptyMap();

        // This is a live read-only view over the type bucket, not a copy, so later updates and
        // removals show through while the caller holds it.
        return Collections.unmodifiableMap(typeMap);
    }

    /**
     * Returns an unmodifiable snapshot of all metrics.
     * Use getByClusterAndType() when only one type is needed.
     *
     * @return unmodifiable view of the metric store
     */
    public Map<MetricKey, MetricValue> snapshot() {
        // Live view of the concurrent store; iterating it while fetchers write sees a weakly
        // consistent mix of old and new values.
        return Collections.unmodifiableMap(store);
    }

    /**
     * Removes all metrics whose subject ID equals the given subject ID.
     *
     * @param cluster   the cluster identifier
     * @param subjectId the subject ID whose metrics are removed
     */
    public void removeBySubjectPrefix(String cluster, String subjectId) {

        // Matches the subject ID exactly, not as a prefix, and scans the whole flat store.
        store.keySet().removeIf(key ->
                key.getCluster().equals(cluster)
                        && key.getSubjectId().equals(subjectId));

        // Also clean from type partition
        MonitorType type = resolveTypeFromSubjectId(subjectId);
        // A subject with an unrecognised prefix was never indexed, so the flat-store removal above
        // is all that is needed.
        if (type == null) return;

        ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>> clusterMap
                = partitioned.get(cluster);
        if (clusterMap == null) return;

        ConcurrentHashMap<MetricKey, MetricValue> typeMap = clusterMap.get(type);
        if (typeMap == null) return;

        // Only the one type bucket is scanned; emptied bucket and cluster maps are left in place.
        typeMap.keySet().removeIf(key -> key.getSubjectId().equals(subjectId));
    }

    /**
     * Returns the total number of metrics currently in the registry.
     *
     * @return metric count
     */
    public int size() {

        // Counts the flat store, so metrics with unrecognised prefixes are included.
        return store.size();
    }

    /**
     * Clears all metrics from the registry.
     */
    public void clear() {

        // Both maps must be cleared. Clearing only the flat store would leave getByClusterAndType
        // returning old values.
        store.clear();
        partitioned.clear();
    }

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Resolves the MonitorType from a subject ID prefix.
     * Subject IDs follow the pattern "type::..." (e.g. "node::nodeName").
     *
     * @param subjectId the subject ID
     * @return the corresponding MonitorType, or null if unrecognized
     */
    private static MonitorType resolveTypeFromSubjectId(String subjectId) {

        // subjectId must be non-null. Each prefix ends in "::", so "node::" cannot match
        // "nodeusage::x" and "pod::" cannot match "podvolume::x". That makes the order of these
        // checks irrelevant.
        if (subjectId.startsWith("node::")) return MonitorType.NODE;
        if (subjectId.startsWith("pod::")) return MonitorType.POD;
        if (subjectId.startsWith("container::")) return MonitorType.CONTAINER;
        if (subjectId.startsWith("volume::")) return MonitorType.VOLUME;
        if (subjectId.startsWith("namespace::")) return MonitorType.NAMESPACE;
        // Per-pod node-stats subjects all map to NODESTATS_SUMMARY
        if (subjectId.startsWith("podvolume::")) return MonitorType.NODESTATS_SUMMARY;
        // Several per-pod prefixes share one bucket, so a NODESTATS_SUMMARY lookup returns all
        // four kinds mixed together.
        if (subjectId.startsWith("podnetwork::")) return MonitorType.NODESTATS_SUMMARY;
        if (subjectId.startsWith("podmemory::")) return MonitorType.NODESTATS_SUMMARY;
        if (subjectId.startsWith("containerfs::")) return MonitorType.NODESTATS_SUMMARY;

        // Service subjects: "service::" and "servicestat::" (per-port)
        if (subjectId.startsWith("service::")) return MonitorType.SERVICE;
        // Per-port servicestat subjects share the SERVICE bucket with plain service subjects.
        if (subjectId.startsWith("servicestat::")) return MonitorType.SERVICE;

        if (subjectId.startsWith("daemonset::")) return MonitorType.DAEMONSET;
        if (subjectId.startsWith("replicaset::")) return MonitorType.REPLICASET;
        if (subjectId.startsWith("deployment::")) return MonitorType.DEPLOYMENT;
        if (subjectId.startsWith("cluster::")) return MonitorType.CLUSTER;

        if (subjectId.startsWith("replicationcontroller::")) return MonitorType.REPLICATION_CONTROLLER;
        if (subjectId.startsWith("nodeusage::")) return MonitorType.NODE_USAGE;

        // Autoscale types
        if (subjectId.startsWith("hpa::")) return MonitorType.HORIZONTAL_AUTOSCALE;
        if (subjectId.startsWith("quota::")) return MonitorType.RESOURCE_QUOTA;

        // Unknown prefix — not indexed in typed partition
        return null;
    }
}
