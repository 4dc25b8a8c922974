/*
 * Enumerates the kinds of monitor that MonitorRegistry records per cluster and counts across all
 * clusters.
 */
package com.dorrerio.monitoring.k8sagent.monitor;

public enum MonitorType {

    CLUSTER,
    NAMESPACE,
    NODE,
    POD,
    CONTAINER,

    VOLUME,

    NODESTATS_SUMMARY,

    SERVICE,

    DAEMONSET,
    REPLICASET,
    DEPLOYMENT,
    REPLICATION_CONTROLLER,
    NODE_USAGE

}
