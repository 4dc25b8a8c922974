/*
 * A whole-cluster subject whose id is the cluster name after a "cluster::" prefix.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ClusterSubject extends Subject {

    public ClusterSubject(String cluster) {
        super(cluster, "cluster::" + cluster, SubjectType.CLUSTER);
    }
}
