/*
 * Records which monitor types each cluster has requested and counts, per type, how many clusters
 * hold it. register raises that count only when the type is new for the cluster, and unregister
 * lowers it and drops a cluster whose set has emptied. isMonitorGloballyEnabled reads only the
 * counts.
 */
package com.dorrerio.monitoring.k8sagent.monitor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorRegistry {

    /*
        cluster → set of requested monitor types
     */
    private final Map<String, Set<MonitorType>> registry = new ConcurrentHashMap<>();

    /*
        global reference counter
     */
    private final Map<MonitorType, Integer> refCount = new ConcurrentHashMap<>();

    public void register(String cluster, MonitorType type) {

        // The lambda cannot assign a local variable, so this one-slot array carries out whether
        // the add was new.
        boolean[] added = new boolean[1];
        registry.compute(cluster, (c, set) -> {
            Set<MonitorType> types = set != null ? set : ConcurrentHashMap.newKeySet();
            added[0] = types.add(type);
            return types;
        });

        // Counting only first additions keeps the count equal to the number of clusters holding
        // the type, so registering POD twice for one cluster leaves it at 1.
        if (added[0]) {
            refCount.merge(type, 1, Integer::sum);
        }
    }

    public void unregister(String cluster, MonitorType type) {

        Set<MonitorType> set = registry.get(cluster);
        if (set == null)
            return;

        if (!set.remove(type))
            return;

        /*
            decrement global ref count
         */
        refCount.compute(type, (t, count) -> {
            if (count == null)
                return null;
            // At 1 the entry is removed rather than set to 0, because isMonitorGloballyEnabled
            // treats any present key as enabled.
            return count == 1 ? null : count - 1;
        });

        if (set.isEmpty()) {
            // The cluster is dropped only while it still maps to this same set and that set is still empty.
            registry.computeIfPresent(cluster, (c, s) -> s == set && s.isEmpty() ? null : s);
        }
    }

    public Set<MonitorType> getMonitors(String cluster) {

        Set<MonitorType> set = registry.get(cluster);

        return set != null
                ? Collections.unmodifiableSet(set)
                : Collections.emptySet();
    }

    public boolean isMonitorGloballyEnabled(MonitorType type) {
        return refCount.containsKey(type);
    }

    public Set<String> getClusters() {
        return Collections.unmodifiableSet(registry.keySet());
    }

    public boolean hasCluster(String cluster) {
        return registry.containsKey(cluster);
    }


    /*
        Diagnostics
     */
    public int getTotalMonitorCount() {
        // Counts cluster-type pairs: two clusters each holding POD and NODE give 2 + 2 = 4.
        int total = 0;
        for (Integer count : refCount.values()) {
            total += count;
        }
        return total;
    }

    public boolean isEmpty() {
        return registry.isEmpty();
    }

    public void clear() {
        registry.clear();
        refCount.clear();
    }
}
