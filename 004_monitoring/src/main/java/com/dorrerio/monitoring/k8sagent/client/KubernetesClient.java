/*
 * Wraps one ApiClient and three generated API objects built from it, so every call here shares the
 * same base URL, TLS settings and credentials. The list methods each fetch one resource kind
 * across the whole cluster with every optional query parameter left unset. The read methods fetch
 * a single node or pod. listNodeMetrics reads the metrics.k8s.io node list as an untyped object
 * and converts it to a typed list. getNodeStatsSummary sends a raw GET through the API server's
 * node proxy and returns the body text, and the getters expose the underlying API objects for
 * calls not wrapped here.
 */
package com.dorrerio.monitoring.k8sagent.client;

import io.kubernetes.client.custom.NodeMetricsList;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.apis.CustomObjectsApi;
import io.kubernetes.client.openapi.models.V1DaemonSetList;
import io.kubernetes.client.openapi.models.V1DeploymentList;
import io.kubernetes.client.openapi.models.V1Node;
import io.kubernetes.client.openapi.models.V1NodeList;
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1ReplicaSetList;
import io.kubernetes.client.openapi.models.V1ReplicationControllerList;
import io.kubernetes.client.openapi.models.V1ServiceList;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class KubernetesClient {

    private final ApiClient apiClient;
    private final CoreV1Api coreApi;
    private final AppsV1Api appsApi;
    /**
     * A CustomObjectsApi; it is named for its use in listNodeMetrics, where it addresses the
     * metrics.k8s.io group.
     */
    private final CustomObjectsApi metricsApi;

    public KubernetesClient(ApiClient apiClient) {
        this.apiClient = apiClient;
        this.coreApi = new CoreV1Api(apiClient);
        this.appsApi = new AppsV1Api(apiClient);
        this.metricsApi = new CustomObjectsApi(apiClient);
    }

    public V1NodeList listNodes() throws Exception {
        // The ten positional arguments are the generated client's optional list parameters; nulls
        // leave selectors, limit and continue token unset, and the final false keeps this a plain
        // list rather than a watch.
        return coreApi.listNode(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1PodList listPods() throws Exception {
        // Same argument layout as listNodes, but the all-namespaces variant, so pods from every
        // namespace come back in one list.
        return coreApi.listPodForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1ServiceList listServices() throws Exception {
        return coreApi.listServiceForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1DaemonSetList listDaemonSets() throws Exception {
        return appsApi.listDaemonSetForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1ReplicaSetList listReplicaSets() throws Exception {
        return appsApi.listReplicaSetForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1DeploymentList listDeployments() throws Exception {
        return appsApi.listDeploymentForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1PersistentVolumeClaimList listPersistentVolumeClaims() throws Exception {
        return coreApi.listPersistentVolumeClaimForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    public V1ReplicationControllerList listReplicationControllers() throws Exception {
        return coreApi.listReplicationControllerForAllNamespaces(
                null, null, null, null,
                null, null, null,
                null, null, false
        );
    }

    /**
     * Node-level metrics (CPU & memory usage) from metrics.k8s.io
     */
    public NodeMetricsList listNodeMetrics() throws Exception {

        // Group, version and plural select the v1beta1 nodes resource of metrics.k8s.io; the
        // generic call returns the decoded JSON as an untyped Object of maps and lists.
        Object response = metricsApi.listClusterCustomObject(
            "metrics.k8s.io",
            "v1beta1",
            "nodes",
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false
        );

        // Round-trips the untyped result through the client's own Gson, serialising it back to
        // JSON and parsing that into NodeMetricsList, so the typed fields are filled by the same
        // adapters the client uses elsewhere.
        return apiClient.getJSON().getGson()
            .fromJson(
                apiClient.getJSON().getGson().toJson(response),
                NodeMetricsList.class
            );
    }
    
    public V1Node getNode(String nodeName) throws Exception {
        return coreApi.readNode(
                nodeName,
                null,   // pretty
                true,   // exact
                false   // export
        );
    }
    
    public V1Pod getPod(String namespace, String podName) throws Exception {
        // The generated method takes the pod name before the namespace, the reverse of this
        // method's own parameter order.
        return coreApi.readNamespacedPod(
                podName,
                namespace,
                null,   // pretty
                true,   // exact
                false   // export
        );
    }
    
    public String getNodeStatsSummary(String nodeName) throws Exception {

        // Targets the kubelet stats summary endpoint through the API server's node proxy, so no
        // direct network route to the node is needed.
        String path = "/api/v1/nodes/" + nodeName + "/proxy/stats/summary";

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        // No query, body or form parameters are sent; the call requests the auth setting named
        // BearerToken, and execute() runs synchronously, returning the raw response whatever its
        // status.
        Response response = apiClient.buildCall(
                path,
                "GET",
                null,
                null,
                null,
                headers,
                new HashMap<>(),
                new HashMap<>(),
                new String[]{"BearerToken"},
                null
        ).execute();

        // Try-with-resources on the existing variable closes the response and releases its
        // connection on both the error path and the success path.
        try (response) {
            // A non-2xx status becomes an unchecked exception carrying the node name and code, for
            // example a 403 reads "(HTTP 403)".
            if (!response.isSuccessful()) {
                throw new RuntimeException(
                        "Failed to get stats summary for node "
                        + nodeName + " (HTTP " + response.code() + ")"
                );
            }
            // The body is read fully into a string before the response is closed at the end of the
            // block.
            return response.body().string();
        }
    }

    /* ===================== RAW ACCESS ===================== */

    public CoreV1Api getCoreApi() {
        // Lets callers make core calls not wrapped here; DiscoveryService uses it to list
        // persistent volume claims.
        return coreApi;
    }

    public CustomObjectsApi getMetricsApi() {
        return metricsApi;
    }
}
