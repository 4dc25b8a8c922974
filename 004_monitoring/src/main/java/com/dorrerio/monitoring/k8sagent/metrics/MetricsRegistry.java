/*
 * Holds the latest value of every metric series in memory, keyed by MetricKey, for concurrent
 * writers and readers. update writes each value into a flat map. When the subject id's prefix maps
 * to a MonitorType, it also writes it into a cluster → type → key partition, so both maps hold the
 * same MetricValue instance. getByClusterAndType and snapshot return read-only views over these
 * live maps. removeBySubjectPrefix and clear delete from both maps.
 */
package com.dorrerio.monitoring.k8sagent.metrics;

import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsRegistry {

	// Flat lookup
	private final ConcurrentHashMap<MetricKey, MetricValue> store = new ConcurrentHashMap<>();

	// Partitioned:
	// cluster → MonitorType → key → value
	private final ConcurrentHashMap<String, ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>>> partitioned = new ConcurrentHashMap<>();

	// -------------------------------------------------------------
	// UPDATE
	// -------------------------------------------------------------
	public void update(MetricKey key, double newValue) {
		// A new value replaces any earlier one for the same key, and its timestamp is taken at
		// this call rather than passed in.
		MetricValue mv = MetricValue.of(newValue);

		// store main
		store.put(key, mv);

		// detect type from subject id
		String subjId = key.getSubjectId();
		MonitorType type = resolveTypeFromSubjectId(subjId);
		// Keys whose subject id matches no prefix stay only in the flat map, so they appear in
		// snapshot() and size() but never in getByClusterAndType.
		if (type == null)
			return; // unknown subject types are not partitioned

		// store partitioned
		partitioned.computeIfAbsent(key.getCluster(), c -> new ConcurrentHashMap<>())
				.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, mv);
	}

	// -------------------------------------------------------------
	// Get metrics by cluster + type
	// -------------------------------------------------------------
	public Map<MetricKey, MetricValue> getByClusterAndType(String cluster, MonitorType type) {
		ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>> map = partitioned.get(cluster);

		if (map == null)
			return Collections.emptyMap();

		ConcurrentHashMap<MetricKey, MetricValue> typeMap = map.get(type);
		if (typeMap == null)
			return Collections.emptyMap();

		// The view is backed by the live partition, so later update calls show through it, but the
		// caller cannot write to it.
		return Collections.unmodifiableMap(typeMap);
	}

	// -------------------------------------------------------------
	// Snapshot of all metrics
	// -------------------------------------------------------------
	public Map<MetricKey, MetricValue> snapshot() {
		// This is a read-only view of the live flat map, not a copy, so its contents can change
		// while the caller iterates.
		return Collections.unmodifiableMap(store);
	}

	// -------------------------------------------------------------
	// Delete all metrics of a subject
	//
	public void removeBySubjectPrefix(String cluster, String subjectId) {

		// 1) Remove from TOP-LEVEL store
		store.keySet().removeIf(k -> k.getCluster().equals(cluster) && k.getSubjectId().equals(subjectId));

		// 2) Resolve monitor type
		MonitorType type = resolveTypeFromSubjectId(subjectId);
		// An id with no known prefix was never partitioned, so the flat-map removal above is the
		// whole job.
		if (type == null)
			return;

		// 3) Remove from correct partition
		ConcurrentHashMap<MonitorType, ConcurrentHashMap<MetricKey, MetricValue>> typeMap = partitioned.get(cluster);
		if (typeMap == null)
			return;

		ConcurrentHashMap<MetricKey, MetricValue> metrics = typeMap.get(type);
		if (metrics == null)
			return;

		// Only exact subject id matches are removed within the cluster's partition; for example
		// "pod::ns::web" leaves the keys of "pod::ns::web-2" in place.
		metrics.keySet().removeIf(k -> k.getSubjectId().equals(subjectId));
	}

	public int size() {
		return store.size();
	}

	public void clear() {
		store.clear();
		// Both maps are emptied so the flat and partitioned views stay in step.
		partitioned.clear();
	}

	// -------------------------------------------------------------
	// Helper
	// -------------------------------------------------------------
	private static MonitorType resolveTypeFromSubjectId(String id) {

		// Every prefix ends in "::" and none is the start of another, so at most one check matches
		// and their order does not change the result; for example "podvolume::a" fails the "pod::"
		// test and falls through to NODESTATS_SUMMARY.
		if (id.startsWith("node::"))
			return MonitorType.NODE;
		if (id.startsWith("pod::"))
			return MonitorType.POD;
		if (id.startsWith("container::"))
			return MonitorType.CONTAINER;
		if (id.startsWith("volume::"))
			return MonitorType.VOLUME;

		if (id.startsWith("namespace::"))
			return MonitorType.NAMESPACE;
		// Four different prefixes fold into NODESTATS_SUMMARY, and two fold into SERVICE below, so
		// each group shares one partition.
		if (id.startsWith("podvolume::"))
			return MonitorType.NODESTATS_SUMMARY;
		if (id.startsWith("podnetwork::"))
			return MonitorType.NODESTATS_SUMMARY;
		if (id.startsWith("podmemory::"))
			return MonitorType.NODESTATS_SUMMARY;
		if (id.startsWith("containerfs::"))
			return MonitorType.NODESTATS_SUMMARY;

		if (id.startsWith("service::"))
			return MonitorType.SERVICE;
		if (id.startsWith("servicestat::"))
			return MonitorType.SERVICE;

		if (id.startsWith("daemonset::"))
			return MonitorType.DAEMONSET;
		if (id.startsWith("replicaset::"))
			return MonitorType.REPLICASET;
		if (id.startsWith("deployment::"))
			return MonitorType.DEPLOYMENT;
		if (id.startsWith("cluster::"))
			return MonitorType.CLUSTER;
		if (id.startsWith("replicationcontroller::"))
			return MonitorType.REPLICATION_CONTROLLER;
		if (id.startsWith("nodeusage::"))
			return MonitorType.NODE_USAGE;

		// Returning null tells callers to skip partitioning or partition cleanup.
		return null; // ignore anything else
	}
}
