package com.dorrerio.monitoring.k8sagent.monitor;

/**
 * Enum representing different types of Kubernetes monitoring targets and data sources.
 * These types categorize various Kubernetes resources and statistics that can be monitored.
 */
public enum MonitorType {
	/**
	 * Differs from SubjectType: NODESTATS_SUMMARY exists only here, and POD_VOLUME and similar
	 * entries exist only there.
	 */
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
	NODE_USAGE,
	HORIZONTAL_AUTOSCALE,
	RESOURCE_QUOTA
}
