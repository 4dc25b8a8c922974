/*
 * Keeps a store of monitoring subjects in line with what the Kubernetes API currently lists for
 * one cluster. Each refresh draws a new version number, registers the cluster root, then lists
 * every resource kind that the enabled monitor types need and puts or updates one subject per item
 * under that version. Finally it asks the store for subjects it reports as stale at that version,
 * and drops their metrics and store entries. A failed cluster registration is only logged. Every
 * other discovery step wraps its failure in a RuntimeException, which ends refresh before the
 * later steps and before cleanup.
 */
package com.dorrerio.monitoring.k8sagent.discovery;

import com.dorrerio.monitoring.k8sagent.client.KubernetesClient;
import com.dorrerio.monitoring.k8sagent.metrics.MetricsRegistry;
import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;
import com.dorrerio.monitoring.k8sagent.subject.ClusterSubject;
import com.dorrerio.monitoring.k8sagent.subject.ContainerSubject;
import com.dorrerio.monitoring.k8sagent.subject.DaemonSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.DeploymentSubject;
import com.dorrerio.monitoring.k8sagent.subject.HorizontalAutoscaleSubject;
import com.dorrerio.monitoring.k8sagent.subject.NamespaceSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeSubject;
import com.dorrerio.monitoring.k8sagent.subject.NodeUsageSubject;
import com.dorrerio.monitoring.k8sagent.subject.PodSubject;
import com.dorrerio.monitoring.k8sagent.subject.ReplicaSetSubject;
import com.dorrerio.monitoring.k8sagent.subject.ReplicationControllerSubject;
import com.dorrerio.monitoring.k8sagent.subject.ResourceQuotaSubject;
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
import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscaler;
import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscalerList;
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
import io.kubernetes.client.openapi.models.V1ResourceQuota;
import io.kubernetes.client.openapi.models.V1ResourceQuotaList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceList;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * DISCOVERY SERVICE
 */
public class DiscoveryService
{
    private static final Logger logger = LoggerFactory.getLogger(DiscoveryService.class);

    private final KubernetesClient k8sClient;
    private final SubjectStore store;
    private final String cluster;
    private final MetricsRegistry metricsRegistry;
    /**
     * Shared counter for refresh cycles, starting at 0, so the first refresh uses version 1.
     * incrementAndGet is atomic, so two refresh calls running at once still get different
     * versions.
     */
    private final AtomicLong discoveryVersion = new AtomicLong(0);

    /**
     * The cluster name given here goes into every subject and every store and metrics call, so
     * this instance only reads and removes entries for that cluster.
     */
    public DiscoveryService(String cluster, KubernetesClient k8sClient, SubjectStore store, MetricsRegistry metricsRegistry)
    {
        this.cluster = cluster;
        this.k8sClient = k8sClient;
        this.store = store;
        this.metricsRegistry = metricsRegistry;
    }

    /**
     * enabledTypes must not be null, since contains is called on it directly. With an empty set
     * only the cluster subject gets the new version, and whatever the store then reports as stale
     * is removed. Discovery steps run in a fixed order, so a failing step, for example services,
     * leaves the steps after it undone for this cycle.
     */
    public void refresh(Set<MonitorType> enabledTypes)
    {
        // The version is drawn once, before any step, and the same value goes to every putOrUpdate
        // and to cleanupStale. That is how the store can tell which subjects were seen in this
        // cycle.
        long version = discoveryVersion.incrementAndGet();
        logger.debug("Subject Discovery for cluster: {} Version: {} for Resource Type: {} ", cluster, version, enabledTypes);

        // Cluster subject is always registered as the root subject.
        discoverCluster(version);

        // Nodes are discovered when any type that depends on them is enabled.
        if (enabledTypes.contains(MonitorType.NODE) || enabledTypes.contains(MonitorType.NODESTATS_SUMMARY) || enabledTypes.contains(MonitorType.NODE_USAGE))
        {
            // Any one of the three node-related types causes both a NodeSubject and a
            // NodeUsageSubject to be registered for every node.
            discoverNodes(version);
        }

        // Pod discovery also registers the namespaces of the discovered pods.
        if (enabledTypes.contains(MonitorType.POD) || enabledTypes.contains(MonitorType.CONTAINER)
                || enabledTypes.contains(MonitorType.NODESTATS_SUMMARY) || enabledTypes.contains(MonitorType.NAMESPACE))
        {
            // NODESTATS_SUMMARY triggers this step as well as node discovery, so with that type
            // alone both nodes and pods are refreshed. NamespaceSubjects come only from this step,
            // so enabling NAMESPACE still lists every pod.
            discoverPodsAndContainers(version);
        }

        if (enabledTypes.contains(MonitorType.VOLUME))
        {
            // Volumes are the persistent volume claims in all namespaces, one subject per claim.
            discoverVolumes(version);
        }

        if (enabledTypes.contains(MonitorType.SERVICE))
        {
            // Besides one subject per service, this step also adds one ServiceStatsSubject per
            // namespace that has services.
            discoverServices(version);
        }

        if (enabledTypes.contains(MonitorType.DAEMONSET))
        {
            discoverDaemonSets(version);
        }

        if (enabledTypes.contains(MonitorType.REPLICASET))
        {
            discoverReplicaSets(version);
        }

        if (enabledTypes.contains(MonitorType.DEPLOYMENT))
        {
            discoverDeployments(version);
        }

        if (enabledTypes.contains(MonitorType.REPLICATION_CONTROLLER))
        {
            discoverReplicationControllers(version);
        }

        if (enabledTypes.contains(MonitorType.HORIZONTAL_AUTOSCALE))
        {
            discoverHorizontalPodAutoscalers(version);
        }

        if (enabledTypes.contains(MonitorType.RESOURCE_QUOTA))
        {
            discoverResourceQuotas(version);
        }

        // Always runs: subjects not refreshed in this cycle are removed, including those of types no longer enabled.
        cleanupStale(version);
    }

    // Cluster >> Global Root Subject
    private void discoverCluster(long version)
    {
        try
        {
            // The cluster subject is built from the cluster name alone, with no API call. A
            // failure here is logged and swallowed, so the other steps still run.
            store.putOrUpdate(new ClusterSubject(cluster), version);
        }
        catch (Exception e)
        {
            logger.error("Cluster discovery failed for cluster: {}", cluster, e);
        }
    }

    // Nodes
    private void discoverNodes(long version)
    {
        try
        {
            // Lists every node in one call. Any exception from the client or the loop becomes a
            // RuntimeException below, which ends refresh for this cycle.
            V1NodeList nodes = k8sClient.listNodes();
            for (V1Node node : nodes.getItems())
            {
                // A node without metadata has no name to key a subject on, so it is skipped and
                // registers nothing.
                if (node.getMetadata() == null)
                {
                    continue;
                }
                String nodeName = node.getMetadata().getName();
                store.putOrUpdate(new NodeSubject(cluster, nodeName), version);
                // Registered for every node, next to the NodeSubject, whichever node type caused
                // this step to run.
                store.putOrUpdate(new NodeUsageSubject(cluster, nodeName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Node discovery failed", e);
        }
    }

    // Pods & Containers
    private void discoverPodsAndContainers(long version)
    {
        try
        {
            // One call lists pods across all namespaces, so this step needs cluster-wide list
            // permission on pods.
            V1PodList podList = k8sClient.listPods();
            // Track namespaces already registered to avoid duplicate NamespaceSubjects.
            Set<String> seenNamespaces = new HashSet<String>();

            for (V1Pod pod : podList.getItems())
            {
                if (pod.getMetadata() == null)
                {
                    continue;
                }
                String namespace = pod.getMetadata().getNamespace();
                String podName = pod.getMetadata().getName();
                // Node the pod is scheduled on, if any.
                String nodeName = (pod.getSpec() != null) ? pod.getSpec().getNodeName() : null;

                // A pod missing its namespace or name is skipped completely: no namespace, pod or
                // container subjects come from it. A missing node name is allowed, for example a
                // pod not yet scheduled, and is passed on as null.
                if (namespace == null || podName == null)
                {
                    continue;
                }

                // Register namespace once for all pods in the same namespace.
                if (seenNamespaces.add(namespace))
                {
                    // seenNamespaces.add returns true only the first time a namespace appears in
                    // this pass. For example, three pods in one namespace and one pod in another
                    // give two NamespaceSubject puts. A namespace with no pods that pass the
                    // checks above gets no subject in this cycle.
                    store.putOrUpdate(
                            new NamespaceSubject(cluster, namespace),
                            version
                    );
                }

                // Pod
                store.putOrUpdate(new PodSubject(cluster, namespace, podName, nodeName), version);

                // A pod with no spec or no container list still gets its PodSubject above but no
                // ContainerSubjects. Only the entries of getContainers are registered here.
                if (pod.getSpec() != null && pod.getSpec().getContainers() != null)
                {
                    for (V1Container container : pod.getSpec().getContainers())
                    {
                        // ContainerSubject also carries the pod's nodeName
                        store.putOrUpdate(new ContainerSubject(cluster, namespace, nodeName, podName, container.getName()), version);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Pod & Container discovery failed", e);
        }
    }

    // PVC Volumes
    private void discoverVolumes(long version)
    {
        try
        {
            // Calls CoreV1Api directly with all filters null and watch false, listing claims in
            // every namespace.
            V1PersistentVolumeClaimList pvcList = k8sClient.getCoreApi().listPersistentVolumeClaimForAllNamespaces(null, null, null, null, null, null, null, null, null, false);
            for (V1PersistentVolumeClaim pvc : pvcList.getItems())
            {
                // Only the presence of metadata is checked here. The namespace and name are passed
                // to VolumeSubject as returned, without the null check the other kinds use.
                if (pvc.getMetadata() == null)
                {
                    continue;
                }
                store.putOrUpdate(new VolumeSubject(cluster, pvc.getMetadata().getNamespace(), pvc.getMetadata().getName()), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Volume discovery failed", e);
        }
    }

    // Services
    private void discoverServices(long version)
    {
        try
        {
            // Lists services in every namespace in one call.
            V1ServiceList serviceList = k8sClient.listServices();
            // One ServiceStatsSubject is registered per namespace.
            Set<String> seenNamespaces = new HashSet<String>();
            for (V1Service svc : serviceList.getItems())
            {
                if (svc.getMetadata() == null)
                {
                    continue;
                }
                String namespace = svc.getMetadata().getNamespace();
                String serviceName = svc.getMetadata().getName();
                if (namespace == null || serviceName == null)
                {
                    continue;
                }
                // Example: five services spread over two namespaces give two ServiceStatsSubject
                // puts and five ServiceSubject puts. The set lives only for this call, so each
                // refresh registers them again under the new version.
                if (seenNamespaces.add(namespace))
                {
                    store.putOrUpdate(new ServiceStatsSubject(cluster, namespace), version);
                }
                store.putOrUpdate(new ServiceSubject(cluster, namespace, serviceName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Service discovery failed", e);
        }
    }

    // DaemonSets
    private void discoverDaemonSets(long version)
    {
        try
        {
            // DaemonSets from all namespaces. Items without metadata, namespace or name are
            // skipped, as for the other namespaced kinds below.
            V1DaemonSetList dsList = k8sClient.listDaemonSets();
            for (V1DaemonSet ds : dsList.getItems())
            {
                if (ds.getMetadata() == null)
                {
                    continue;
                }
                String namespace = ds.getMetadata().getNamespace();
                String daemonSetName = ds.getMetadata().getName();
                if (namespace == null || daemonSetName == null)
                {
                    continue;
                }
                store.putOrUpdate(new DaemonSetSubject(cluster, namespace, daemonSetName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("DaemonSet discovery failed", e);
        }
    }

    // ReplicaSets
    private void discoverReplicaSets(long version)
    {
        try
        {
            // ReplicaSets from all namespaces, one subject per namespace and name pair.
            V1ReplicaSetList rsList = k8sClient.listReplicaSets();
            for (V1ReplicaSet rs : rsList.getItems())
            {
                if (rs.getMetadata() == null)
                {
                    continue;
                }
                String namespace = rs.getMetadata().getNamespace();
                String replicaSetName = rs.getMetadata().getName();
                if (namespace == null || replicaSetName == null)
                {
                    continue;
                }
                store.putOrUpdate(new ReplicaSetSubject(cluster, namespace, replicaSetName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("ReplicaSet discovery failed", e);
        }
    }

    // Deployments
    private void discoverDeployments(long version)
    {
        try
        {
            // Deployments from all namespaces, one subject per namespace and name pair.
            V1DeploymentList deploymentList = k8sClient.listDeployments();
            for (V1Deployment deployment : deploymentList.getItems())
            {
                if (deployment.getMetadata() == null)
                {
                    continue;
                }
                String namespace = deployment.getMetadata().getNamespace();
                String deploymentName = deployment.getMetadata().getName();
                if (namespace == null || deploymentName == null)
                {
                    continue;
                }
                store.putOrUpdate(new DeploymentSubject(cluster, namespace, deploymentName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Deployment discovery failed", e);
        }
    }

    // Replication Controllers
    private void discoverReplicationControllers(long version)
    {
        try
        {
            // ReplicationControllers from all namespaces, one subject per namespace and name pair.
            V1ReplicationControllerList rcList = k8sClient.listReplicationControllers();
            for (V1ReplicationController rc : rcList.getItems())
            {
                if (rc.getMetadata() == null)
                {
                    continue;
                }
                String namespace = rc.getMetadata().getNamespace();
                String replicationControllerName = rc.getMetadata().getName();
                if (namespace == null || replicationControllerName == null)
                {
                    continue;
                }
                store.putOrUpdate(new ReplicationControllerSubject(cluster, namespace, replicationControllerName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("ReplicationController discovery failed", e);
        }
    }

    // Horizontal Pod Autoscalers
    private void discoverHorizontalPodAutoscalers(long version)
    {
        try
        {
            // HorizontalPodAutoscalers through the autoscaling v1 API, across all namespaces.
            V1HorizontalPodAutoscalerList hpaList = k8sClient.listHorizontalPodAutoscalers();
            for (V1HorizontalPodAutoscaler hpa : hpaList.getItems())
            {
                if (hpa.getMetadata() == null)
                {
                    continue;
                }
                String namespace = hpa.getMetadata().getNamespace();
                String hpaName = hpa.getMetadata().getName();
                if (namespace == null || hpaName == null)
                {
                    continue;
                }
                store.putOrUpdate(new HorizontalAutoscaleSubject(cluster, namespace, hpaName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("HorizontalPodAutoscaler discovery failed", e);
        }
    }

    // Resource Quotas
    private void discoverResourceQuotas(long version)
    {
        try
        {
            // ResourceQuotas from all namespaces, one subject per namespace and name pair.
            V1ResourceQuotaList quotaList = k8sClient.listResourceQuotas();
            for (V1ResourceQuota quota : quotaList.getItems())
            {
                if (quota.getMetadata() == null)
                {
                    continue;
                }
                String namespace = quota.getMetadata().getNamespace();
                String quotaName = quota.getMetadata().getName();
                if (namespace == null || quotaName == null)
                {
                    continue;
                }
                store.putOrUpdate(new ResourceQuotaSubject(cluster, namespace, quotaName), version);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("ResourceQuota discovery failed", e);
        }
    }

    /**
     * Runs only when every step before it returned normally, since the discovery methods other
     * than the cluster step throw on failure. Subjects from an aborted cycle therefore stay in
     * place until a later full pass.
     */
    private void cleanupStale(long version)
    {
        // Which subjects count as stale is decided by the store from the cluster and the version
        // of this cycle.
        Set<Subject> stale = store.getStaleSubjects(cluster, version);

        for (Subject subject : stale)
        {
            // The subject's metrics are cleared first, then its store entry. Both use the same
            // cluster and subject id.
            onSubjectRemoved(subject);
            store.remove(cluster, subject.getId());
        }
    }

    /**
     * Called immediately before a subject is removed from the store; drops the metrics registered under the subject's id.
     */
    private void onSubjectRemoved(Subject subject)
    {
        logger.debug("Subject removed: {}", subject.getId());
        // Metrics are removed by the subject's id as a prefix, scoped to this cluster.
        metricsRegistry.removeBySubjectPrefix(cluster, subject.getId());
    }
}
