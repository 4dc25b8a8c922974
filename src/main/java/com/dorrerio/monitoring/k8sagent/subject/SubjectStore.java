/*
 * Holds discovered subjects in a two-level concurrent map, cluster name to subject id to Subject.
 * Stale detection works when a discovery pass stamps each subject it sees with one version through
 * putOrUpdate, then calls getStaleSubjects with that version. The subjects it returns can then be
 * dropped with remove. Typed and stale queries return new lists.
 */
package com.dorrerio.monitoring.k8sagent.subject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/*
    Runtime registry mapping:
    cluster → subjectId → Subject
*/
public class SubjectStore {

    private final Map<String, Map<String, Subject>> subjectsByCluster =
            new ConcurrentHashMap<>();

    /*
        Insert or update subject and mark discovery
    */
    public void putOrUpdate(Subject subject, long discoveryVersion) {

        String cluster = subject.getCluster();
        String id = subject.getId();

        subjectsByCluster
                .computeIfAbsent(cluster, c -> new ConcurrentHashMap<>())
                .compute(id, (k, existing) -> {
                    // When the id is already stored, the existing instance is kept and only its
                    // version changes; the passed subject, with any differing fields such as a new
                    // node name, is dropped.
                    if (existing != null) {
                        existing.markDiscovered(discoveryVersion);
                        return existing;
                    }
                    // A new subject is stamped inside compute, before it enters the map, so
                    // readers never see it with the default version 0.
                    subject.markDiscovered(discoveryVersion);
                    return subject;
                });
    }

    /*
        Lookup by cluster + id
    */
    public Subject get(String cluster, String id) {

        Map<String, Subject> map = subjectsByCluster.get(cluster);
        if (map == null)
            return null;

        return map.get(id);
    }

    /*
        Get all subjects of a given type for a cluster
    */
    public <T extends Subject> List<T> getByType(
            String cluster,
            SubjectType type,
            Class<T> clazz) {

        Map<String, Subject> map = subjectsByCluster.get(cluster);
        if (map == null)
            return Collections.emptyList();

        // Class.cast throws ClassCastException when clazz does not match the subclass behind type,
        // e.g. PodSubject requested with SubjectType.NODE.
        return map.values().stream()
                .filter(s -> s.getType() == type)
                .map(clazz::cast)
                .collect(Collectors.toList());
    }

    /*
        Find subjects not refreshed in latest discovery
    */
    public List<Subject> getStaleSubjects(
            String cluster,
            long discoveryVersion) {

        Map<String, Subject> map = subjectsByCluster.get(cluster);
        if (map == null)
            return Collections.emptyList();

        // Strict less-than: with current version 8, subjects at 8 count as fresh and those at 7 or
        // lower are returned.
        return map.values().stream()
                .filter(s -> s.getDiscoveryVersion() < discoveryVersion)
                .collect(Collectors.toList());
    }

    /*
        Remove subject from store
    */
    public void remove(String cluster, String id) {

        Map<String, Subject> map = subjectsByCluster.get(cluster);
        if (map != null) {
            map.remove(id);
        }
    }

    /*
        Get all subjects for a cluster
    */
    public Collection<Subject> getAll(String cluster) {

        Map<String, Subject> map = subjectsByCluster.get(cluster);
        if (map == null)
            return Collections.emptyList();

        // This is the live values view, so later puts and removes show through it.
        return map.values();
    }

    /*
        Remove cluster completely
    */
    public void removeCluster(String cluster) {

        // Detaching first makes later puts for this cluster start a fresh inner map, and clearing
        // empties any getAll view a caller still holds.
        Map<String, Subject> map = subjectsByCluster.remove(cluster);
        if (map != null)
            map.clear();
    }

    /*
        Clear all
    */
    public void clear() {
        subjectsByCluster.clear();
    }
}
