package com.dorrerio.monitoring.k8sagent.subject;

/**
 * Enum representing different types of Kubernetes subjects in the monitoring system.
 * Defines various resources and components that can be monitored, including all main
 * Kubernetes entities and their relevant metrics categories.
 */
public enum SubjectType {
	CLUSTER,
	NAMESPACE,
	NODE,
	POD,
	CONTAINER,
	VOLUME,
	/**
	 * POD_VOLUME through CONTAINER_FS, and SERVICE_STATS, have no counterpart in MonitorType.
	 */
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
	NODE_USAGE,
	HORIZONTAL_AUTOSCALE,
	RESOURCE_QUOTA
}
