/*
 * Keeps the SubjectStore in step with the cluster by marking and sweeping on a version number.
 * Each refresh takes a new version, lists only the resource kinds the requested monitor types
 * need, and puts or updates one subject per object tagged with that version. A final sweep treats
 * this cluster's subjects that the store reports as stale for the version as gone, drops their
 * metrics from MetricsRegistry and removes them from the store. The cluster subject is written on
 * every refresh, and its failure is only logged; a failure listing any other kind is thrown out of
 * refresh and stops the sweep.
 */
package com.dorrerio.monitoring.k8sagent.discovery;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;
import com.dorrerio.monitoring.k8sagent.subject.ClusterSubject;
import com.dorrerio.monitoring.k8sagent.subject.ContainerSubject;
import com.dorrerio.monitoring.k8sagent.subject.DaemonSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.DeploymentSubject;
import com.dorrerio.monitoring.k8sagent.subject.NamespaceSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeUsageSubject;
import com.dorrerio.monitoring.k8sagent.subject.PodSubject;
import com.dorrerio.monitoring.k8sagent.subject.ReplicaSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.ReplicationControllerSubject;
import com.dorrerio.monitoring.k8sagent.subject.ServiceStatsSubject;
import com.dorrerio.monitoring.k8sagent.subject.ServiceSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectStore;
import com.dorrerio.monitoring.k8sagent.subject.VolumeSubject;

import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1DaemonSet;
import io.kubernetes.client.openapi.models.V1DaemonSetList;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1Node;
import io.kubernetes.client.openapi.models.V1NodeList;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaim;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1ReplicaSet;
import io.kubernetes.client.openapi.models.V1ReplicaSetList;
import io.kubernetes.client.openapi.models.V1ReplicationController;
import io.kubernetes.client.openapi.models.V1ReplicationControllerList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one cluster; the cluster name scopes every subject it creates and every
 * stale lookup and removal it makes.
 */
public class DiscoveryService {
	// Logger.
	private static final Logger logger = LoggerFactory.getLogger(DiscoveryService.class);

	// Kubernetes client used for API access.
	private final KubernetesClient k8sClient;

	// Subject store to keep discovered subjects.
	private final SubjectStore store;

	// Cluster name this discovery service is responsible for.
	private final String cluster;

	// Metrics registry used to drop the metrics of removed subjects.
	private final MetricsRegistry metricsRegistry;

	// Global discovery version counter.
	private final AtomicLong discoveryVersion = new AtomicLong(0);

	// Constructs a DiscoveryService for the given cluster.
	public DiscoveryService(String cluster, 
			KubernetesClient kubernetesClient,
			SubjectStore store,
			MetricsRegistry metricsRegistry) {

		this.cluster = cluster;
		this.k8sClient = kubernetesClient;
		this.store = store;
		this.metricsRegistry = metricsRegistry;

	}

	/**
	 * Discovers the subjects needed by the given monitor types under a new
	 * discovery version, then removes subjects not seen in this run.
	 * @param discoveryMonitorTypes monitor types that require discovery
	 */
	public void refresh(Set<MonitorType> discoveryMonitorTypes) {

		// Example: on the third refresh every object seen is tagged 3, and a pod deleted since the
		// second still carries 2, so cleanupStale(3) can sweep it.
		long version = discoveryVersion.incrementAndGet();

		logger.debug("Subject Discovery for cluster: {} Version: {} for Resource Type: {} ",
				cluster, version , discoveryMonitorTypes);

		// Discover Cluster
		discoverCluster(version);

		// Discover Nodes if Node-level monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.NODE)
				|| discoveryMonitorTypes.contains(MonitorType.NODESTATS_SUMMARY)
				|| discoveryMonitorTypes.contains(MonitorType.NODE_USAGE)) {
			// Nodes are also listed for NODESTATS_SUMMARY, which needs the node subjects to exist.
			discoverNodes(version); // Node + NodeUsage
		}

		// Discover Pods & Containers if Pod or Container monitoring or Namespace is required
		if (discoveryMonitorTypes.contains(MonitorType.POD)
				|| discoveryMonitorTypes.contains(MonitorType.CONTAINER)
				|| discoveryMonitorTypes.contains(MonitorType.NODESTATS_SUMMARY)
				|| discoveryMonitorTypes.contains(MonitorType.NAMESPACE)) {
			// NODESTATS_SUMMARY also triggers pod discovery, and namespace subjects exist only as
			// a by-product of listing pods.
			discoverPodsAndContainers(version); // Pod + Container + Namespace
		}

		// Discover Volumes if Volume monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.VOLUME)) {
			discoverVolumes(version); 
		}

		// Discover Services if Service monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.SERVICE)) {
			discoverServices(version); // Service Stats + Service
		}

		// Discover DaemonSets if DaemonSet monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.DAEMONSET)) {
			discoverDaemonSets(version); 
		}

		// Discover ReplicaSets if ReplicaSet monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.REPLICASET)) {
			discoverReplicaSets(version); 
		}

		// Discover Deployments if Deployment monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.DEPLOYMENT)) {
			discoverDeployments(version); 
		}

		// Discover ReplicationControllers if ReplicationController monitoring is required
		if (discoveryMonitorTypes.contains(MonitorType.REPLICATION_CONTROLLER)) {
			discoverReplicationControllers(version); 
		}

		// Cleanup stale subjects
		cleanupStale(version);
	}

	private void discoverCluster(long version) {
		try {
			ClusterSubject cs = new ClusterSubject(cluster);
			// The cluster subject is re-put each refresh with the current version; an error is
			// logged rather than thrown, so refresh continues.
			store.putOrUpdate(cs, version);

		} catch (Exception e) {

			logger.error(
					"Cluster discovery failed for cluster: {}",
					cluster,
					e);

		}
	}

	private void discoverNodes(long version) {
		try {
			V1NodeList nodeList = k8sClient.listNodes();

			for (V1Node node : nodeList.getItems()) {

				if(node.getMetadata() == null) {
					continue;
				}

				String nodeName = node.getMetadata().getName();

				// Each node yields two subjects, one NodeSubject and one NodeUsageSubject, both
				// tagged with the same version.
				store.putOrUpdate(new NodeSubject(cluster, nodeName), version);

				store.putOrUpdate(new NodeUsageSubject(cluster, nodeName),version);

			}

		} catch (Exception e) {
			// Wrapping the listing failure aborts the rest of refresh, including the stale sweep.
			throw new RuntimeException("Node discovery failed", e);
		}
	}

	private void discoverPodsAndContainers(long version) {
		try {
			V1PodList podList = k8sClient.listPods();

			// To avoid duplicate Namespace Subjects
			Set<String> seenNamespaces = new HashSet<>();

			for (V1Pod pod : podList.getItems()) {
				if(pod.getMetadata() == null) {
					continue;
				}

				String namespace = pod.getMetadata().getNamespace();
				String podName = pod.getMetadata().getName();
				// The node name is null when the pod has no spec or its spec has no node assigned,
				// and it is passed to the pod and container subjects as null.
				String nodeName = (pod.getSpec() != null) ? pod.getSpec().getNodeName() : null;

				if (namespace == null || podName == null)
					continue;

				// Register Namespace Subject only once
				if (seenNamespaces.add(namespace))
					store.putOrUpdate(new NamespaceSubject(cluster, namespace), version);

				// Register Pod Subject
				store.putOrUpdate(new PodSubject(cluster, namespace, podName, nodeName), version);

				// Register Container Subjects
				if (pod.getSpec() == null || pod.getSpec().getContainers() == null)
					continue;

				// Only the spec's main container list is walked; containers held in other spec
				// lists get no subject.
				for (V1Container container : pod.getSpec().getContainers()) {
					store.putOrUpdate(
							new ContainerSubject(cluster, namespace,
									nodeName, podName, container.getName()),
							version);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Pod & Container discovery failed", e);
		}
	}

	private void discoverVolumes(long version) {
		try {
			// Calls the core API directly with the same arguments that listPersistentVolumeClaims
			// uses.
			V1PersistentVolumeClaimList v1PersistentVolumeClaimList = k8sClient.getCoreApi()
					.listPersistentVolumeClaimForAllNamespaces(null, null, null, null, null, null, null, null, null,
							false);

			for (V1PersistentVolumeClaim pvc : v1PersistentVolumeClaimList.getItems()) {

				if(pvc.getMetadata() == null) {
					continue;
				}

				// Unlike the other kinds, namespace and name are not null-checked here and are
				// passed to the subject as they come.
				store.putOrUpdate(new VolumeSubject(cluster,
						pvc.getMetadata().getNamespace(),
						pvc.getMetadata().getName()),
						version);
			}

		} catch (Exception e) {
			throw new RuntimeException("Volume discovery failed", e);
		}
	}

	private void discoverServices(long version) {
		try {
			V1ServiceList v1ServiceList = k8sClient.listServices();
			// A separate set from the pod pass, so a ServiceStatsSubject exists only for
			// namespaces that contain at least one service.
			Set<String> seenNamespaces = new HashSet<>();

			for (V1Service svc : v1ServiceList.getItems()) {

				if(svc.getMetadata() == null) {
					continue;
				}

				String namespace = svc.getMetadata().getNamespace();
				String serviceName = svc.getMetadata().getName();

				if (namespace == null || serviceName == null)
					continue;

				// Dummy Subject for ServiceStats
				if (seenNamespaces.add(namespace))
					store.putOrUpdate(new ServiceStatsSubject(cluster, namespace), version);

				// Register Service Subject
				store.putOrUpdate(new ServiceSubject(cluster, namespace, serviceName), version);
			}
		} catch (Exception e) {
			throw new RuntimeException("Service discovery failed", e);
		}
	}

	private void discoverDaemonSets(long version) {
		try {
			V1DaemonSetList v1DaemonSetList = k8sClient.listDaemonSets();

			for (V1DaemonSet ds : v1DaemonSetList.getItems()) {

				if(ds.getMetadata() == null) {
					continue;
				}

				String namespace = ds.getMetadata().getNamespace();
				String dsName = ds.getMetadata().getName();
				// Objects missing a namespace or a name are skipped; the same rule holds for
				// replica sets, deployments and replication controllers below.
				if (namespace == null || dsName == null)
					continue;

				// Register DaemonSet Subject
				store.putOrUpdate(new DaemonSetSubject(cluster, namespace, dsName), version);
			}
		} catch (Exception e) {
			throw new RuntimeException("DaemonSet discovery failed", e);
		}
	}

	private void discoverReplicaSets(long version) {
		try {
			V1ReplicaSetList v1ReplicaSetList = k8sClient.listReplicaSets();

			for (V1ReplicaSet rs : v1ReplicaSetList.getItems()) {

				if(rs.getMetadata() == null) {
					continue;
				}

				String namespace = rs.getMetadata().getNamespace();
				String rsName = rs.getMetadata().getName();
				if (namespace == null || rsName == null)
					continue;

				// Register ReplicaSet Subject
				store.putOrUpdate(new ReplicaSetSubject(cluster, namespace, rsName), version);
			}
		} catch (Exception e) {
			throw new RuntimeException("ReplicaSet discovery failed", e);
		}
	}

	private void discoverDeployments(long version) {
		try {
			V1DeploymentList v1DeploymentList = k8sClient.listDeployments();

			for (V1Deployment dep : v1DeploymentList.getItems()) {

				if(dep.getMetadata() == null) {
					continue;
				}

				String namespace = dep.getMetadata().getNamespace();
				String depName = dep.getMetadata().getName();
				if (namespace == null || depName == null)
					continue;

				// Register Deployment Subject
				store.putOrUpdate(new DeploymentSubject(cluster, namespace, depName), version);
			}
		} catch (Exception e) {
			throw new RuntimeException("Deployment discovery failed", e);
		}
	}

	private void discoverReplicationControllers(long version) {
		try {
			V1ReplicationControllerList v1ReplicationControllerList = k8sClient.listReplicationControllers();

			for (V1ReplicationController rc : v1ReplicationControllerList.getItems()) {

				if(rc.getMetadata() == null) {
					continue;
				}

				String namespace = rc.getMetadata().getNamespace();
				String rcName = rc.getMetadata().getName();
				if (namespace == null || rcName == null)
					continue;

				// Register ReplicationController Subject
				store.putOrUpdate(new ReplicationControllerSubject(cluster, namespace, rcName), version);
			}
		} catch (Exception e) {
			throw new RuntimeException("ReplicationController discovery failed", e);
		}
	}

	private void cleanupStale(long currentVersion) {
		// The store decides staleness against the current version for this cluster only, so
		// subjects of other clusters are left alone.
		for (Subject stale : store.getStaleSubjects(cluster, currentVersion)) {
			// Metrics are dropped before the subject leaves the store, using the id of the subject
			// being removed.
			onSubjectRemoved(stale);
			store.remove(cluster, stale.getId());
		}
	}

	// Removes all metrics associated with the removed subject.
	private void onSubjectRemoved(Subject subject) {
		logger.debug("Subject removed: {}", subject.getId());
		// Removal goes through the registry by cluster and subject-id prefix rather than by
		// looking up individual metrics here.
		metricsRegistry.removeBySubjectPrefix(cluster, subject.getId());
	}

}
