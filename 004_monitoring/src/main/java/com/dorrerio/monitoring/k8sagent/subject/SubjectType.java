/*
 * Tags each Subject subclass with one fixed kind, which SubjectStore.getByType compares by
 * identity to pick out subjects.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public enum SubjectType {

    CLUSTER,

    NAMESPACE,

    NODE,

    POD,

    CONTAINER,

    VOLUME,

    POD_VOLUME,

    POD_NETWORK,

    POD_MEMORY,

    CONTAINER_FS,

    SERVICE,

    SERVICE_STATS,

    DAEMONSET,

    REPLICASET,

    DEPLOYMENT,
    REPLICATION_CONTROLLER,
    NODE_USAGE
}
