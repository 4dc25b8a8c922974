package com.dorrerio.monitoring.k8sagent.client;

import io.kubernetes.client.custom.NodeMetricsList;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.AutoscalingV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.CustomObjectsApi;
import io.kubernetes.client.openapi.models.V1DaemonSetList;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1HorizontalPodAutoscalerList;
import io.kubernetes.client.openapi.models.V1Node;
import io.kubernetes.client.openapi.models.V1NodeList;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1ReplicaSetList;
import io.kubernetes.client.openapi.models.V1ReplicationControllerList;
import io.kubernetes.client.openapi.models.V1ResourceQuotaList;
import io.kubernetes.client.openapi.models.V1ServiceList;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/*
 * KubernetesClient.java
 *
 * Purpose:
 * This class acts as a wrapper around the Kubernetes Java client.
 *
 */
public class KubernetesClient
{

    private final ApiClient apiClient;
    private final CoreV1Api coreApi;
    private final AppsV1Api appsApi;
    private final AutoscalingV1Api autoscalingApi;
    private final CustomObjectsApi metricsApi;

    /**
     * All five API objects wrap the same ApiClient, so its base path, credentials and timeouts
     * apply to every call here, including the raw request in getNodeStatsSummary.
     */
    public KubernetesClient(ApiClient apiClient)
    {
        this.apiClient = apiClient;
        this.coreApi = new CoreV1Api(apiClient);
        this.appsApi = new AppsV1Api(apiClient);
        this.autoscalingApi = new AutoscalingV1Api(apiClient);
        this.metricsApi = new CustomObjectsApi(apiClient);
    }

    // List All Nodes
    public V1NodeList listNodes() throws Exception
    {
        // The nulls leave out selectors, limit and continue token, so the whole list comes back in
        // one response with no paging. The trailing false keeps watch mode off. The other list
        // methods below follow the same pattern.
        return coreApi.listNode(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Pods
    public V1PodList listPods() throws Exception
    {
        return coreApi.listPodForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Services
    public V1ServiceList listServices() throws Exception
    {
        return coreApi.listServiceForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All DaemonSets
    public V1DaemonSetList listDaemonSets() throws Exception
    {
        return appsApi.listDaemonSetForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All ReplicaSets
    public V1ReplicaSetList listReplicaSets() throws Exception
    {
        return appsApi.listReplicaSetForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Deployments
    public V1DeploymentList listDeployments() throws Exception
    {
        return appsApi.listDeploymentForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Persistent Volume Claims
    public V1PersistentVolumeClaimList listPersistentVolumeClaims() throws Exception
    {
        return coreApi.listPersistentVolumeClaimForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Replication Controllers
    public V1ReplicationControllerList listReplicationControllers() throws Exception
    {
        return coreApi.listReplicationControllerForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List Node Metrics from metrics.k8s.io/v1beta1.
    public NodeMetricsList listNodeMetrics() throws Exception
    {
        // Group, version and plural name the metrics resource. The call throws when the cluster
        // does not serve metrics.k8s.io, so callers must expect this method to fail on such
        // clusters.
        Object response = metricsApi.listClusterCustomObject(
                "metrics.k8s.io",
                "v1beta1",
                "nodes",
                null, null, null, null, null, null, null, null, null,
                false
        );

        // The generated response object is Object, so convert it to JSON first.
        // Then deserialize it into the SDK NodeMetricsList class.
        return apiClient.getJSON()
                .getGson()
                .fromJson(apiClient.getJSON().getGson().toJson(response), NodeMetricsList.class);
    }

    // List All Horizontal Pod Autoscalers
    public V1HorizontalPodAutoscalerList listHorizontalPodAutoscalers() throws Exception
    {
        return autoscalingApi.listHorizontalPodAutoscalerForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // List All Resource Quotas
    public V1ResourceQuotaList listResourceQuotas() throws Exception
    {
        return coreApi.listResourceQuotaForAllNamespaces(
                null, null, null, null,
                null, null, null, null, null, false
        );
    }

    // Read a single node by name.
    public V1Node getNode(String nodeName) throws Exception
    {
        // Throws ApiException when no node has this name.
        return coreApi.readNode(nodeName, null);
    }

    // Read a single pod by namespace and name.
    public V1Pod getPod(String namespace, String name) throws Exception
    {
        // The library takes the name before the namespace, which is the reverse of this method's
        // parameter order.
        return coreApi.readNamespacedPod(name, namespace, null);
    }

    // Fetch node stats summary from the kubelet Summary API via the API server proxy. GET /api/v1/nodes/{nodeName}/proxy/stats/summary.
    public String getNodeStatsSummary(String nodeName) throws Exception {
        // Kubernetes REST path: /api/v1/nodes/<node-name>/proxy/stats/summary
        String path = "/api/v1/nodes/" + nodeName + "/proxy/stats/summary";
        // HTTP headers for the request
        Map<String, String> headerParams = new HashMap<String, String>();
        // Tell Kubernetes API server that response should be in JSON format
        headerParams.put("Accept", "application/json");
        // Cookies (not used)
        Map<String, String> cookies = new HashMap<String, String>();
        // Form data (not used for GET)
        Map<String, Object> formParams = new HashMap<String, Object>();
        // Build an HTTP call using Kubernetes client # method = GET, auth = BearerToken
        Call call = apiClient.buildCall(path,
                "GET",
                null,
                null,
                null,  // body (None for GET)
                headerParams,
                cookies,
                formParams,
                new String[]{"BearerToken"},
                null);
        // Execute API call
        try (Response response = call.execute())
        {
            // If the Kubernetes API call fails
            if (!response.isSuccessful())
            {
                // A non-2xx status becomes an unchecked exception carrying the node name and
                // status code, and the body is not read. On success the whole body is read into
                // one string. Try-with-resources closes the response on both paths, so the
                // connection is released. The request authenticates with the BearerToken scheme
                // configured on the shared ApiClient.
                throw new RuntimeException(
                        "Failed to get stats summary for node " + nodeName +
                                " (HTTP " + response.code() + ")");
            }
            // Return JSON response as string
            return response.body().string();
        }
    }

    /**
     * Exposes the same CoreV1Api the list methods use, so calls made through it share this
     * client's ApiClient.
     */
    public CoreV1Api getCoreApi()
    {
        return coreApi;
    }

    /**
     * The same CustomObjectsApi instance that listNodeMetrics uses.
     */
    public CustomObjectsApi getMetricsApi()
    {
        return metricsApi;
    }

}
