/*
 * Base of each subject: a cluster name, an id built by the subclass and a fixed type, all checked
 * non-null. It also carries a volatile discovery version that SubjectStore restamps each time the
 * subject is seen.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public abstract class Subject {

    /*
        Cluster / Kubernetes Cluster Name
    */
    private final String cluster;        // cluster name
    private final String id;             // stable unique id
    private final SubjectType type;

    /*
        Discovery tracking
    */
    private volatile long discoveryVersion;

    public Subject(String cluster,
                   String id,
                   SubjectType type) {

        // Subclass ids are concatenations, so a null name part arrives here as the text "null" and
        // passes.
        if (cluster == null || id == null || type == null) {
            throw new IllegalArgumentException(
                    "Subject fields cannot be null");
        }

        this.cluster = cluster;
        this.id = id;
        this.type = type;
    }

    /* ===== Accessors ===== */

    public String getCluster() {
        return cluster;
    }

    public String getId() {
        return id;
    }

    public SubjectType getType() {
        return type;
    }

    /* ===== Discovery helpers ===== */

    public long getDiscoveryVersion() {
        return discoveryVersion;
    }

    /**
     * A plain overwrite: a later call with an older version moves the value back.
     */
    public void markDiscovered(long discoveryVersion) {
        this.discoveryVersion = discoveryVersion;
    }

    @Override
    public String toString() {
        return cluster + "::" + id;
    }
}
