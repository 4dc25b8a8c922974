package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * A small cluster as the Kubernetes API (a loopback stand-in) shows it: node1 in region r1, zone z1;
 * in namespace shop the running pod web-1 (container app with limits and requests) and the pending
 * pod job-2. The node's container runtime lists web-1's container abc123 (pod uid u1).
 */
final class KubernetesApi
{
  static final String NODES = "{\"items\":[{\"metadata\":{\"name\":\"node1\",\"creationTimestamp\":\"2024-01-01T00:00:00Z\",\"labels\":{"
      + "\"failure-domain.beta.kubernetes.io/region\":\"r1\",\"failure-domain.beta.kubernetes.io/zone\":\"z1\"}},\"spec\":{},"
      + "\"status\":{\"conditions\":[{\"type\":\"Ready\",\"status\":\"True\"}],\"capacity\":{\"cpu\":\"4\",\"memory\":\"1Pi\",\"pods\":\"110\"},"
      + "\"allocatable\":{\"cpu\":\"3500m\",\"memory\":\"7Gi\",\"pods\":\"100\"}}}]}";
  static final String PODS = "{\"items\":["
      + "{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":[{\"name\":\"app\",\"resources\":{"
      + "\"limits\":{\"cpu\":\"500m\",\"memory\":\"256Mi\"},\"requests\":{\"cpu\":\"250m\",\"memory\":\"128Mi\"}}}]},"
      + "\"status\":{\"phase\":\"Running\",\"startTime\":\"2024-01-02T00:00:00Z\",\"hostIP\":\"10.0.0.1\",\"podIP\":\"10.1.0.5\",\"conditions\":["
      + "{\"type\":\"Ready\",\"status\":\"True\"},{\"type\":\"PodScheduled\",\"status\":\"True\"}],\"containerStatuses\":[{\"name\":\"app\",\"containerID\":\"docker://abc123\"}]}},"
      + "{\"metadata\":{\"name\":\"job-2\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":[{\"name\":\"run\",\"resources\":{}}]},"
      + "\"status\":{\"phase\":\"Pending\",\"conditions\":[{\"type\":\"PodScheduled\",\"status\":\"False\"}]}}]}";
  static final String METRICS = "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"containers\":[{\"name\":\"app\",\"usage\":{\"cpu\":\"100m\",\"memory\":\"64Mi\"}}]}]}";

  static final String CONTAINERS = "[{\"Id\":\"abc123\",\"Labels\":{\"io.kubernetes.pod.namespace\":\"shop\",\"io.kubernetes.pod.name\":\"web-1\","
      + "\"io.kubernetes.pod.uid\":\"u1\",\"io.kubernetes.container.name\":\"app\"}}]";

  private KubernetesApi()
  {
  }

  static HttpStandIn start() throws Exception
  {
    return new HttpStandIn().on("/api/v1/nodes", NODES).on("/api/v1/pods", PODS).on("/apis/metrics.k8s.io/v1beta1/pods", METRICS).on("/containers/json", CONTAINERS)
        .on("/api/v1/services", "{\"items\":[{\"metadata\":{\"name\":\"cart\",\"namespace\":\"shop\"},\"spec\":{\"selector\":{\"IsLive\":\"true\"}}},"
            + "{\"metadata\":{\"name\":\"old\",\"namespace\":\"shop\"},\"spec\":{\"selector\":{\"isLive\":\"false\"}}},"
            + "{\"metadata\":{\"name\":\"dns\",\"namespace\":\"kube\"},\"spec\":{\"selector\":{\"app\":\"dns\"}}}]}")
        .on("/apis/autoscaling/v1/horizontalpodautoscalers", "{\"items\":[{\"metadata\":{\"namespace\":\"shop\",\"name\":\"web\"},"
            + "\"spec\":{\"minReplicas\":1,\"maxReplicas\":5,\"targetCPUUtilizationPercentage\":80},\"status\":{\"currentReplicas\":2,\"desiredReplicas\":3,\"currentCPUUtilizationPercentage\":90}}]}")
        .on("/apis/batch/v1/jobs", "{\"items\":[{\"metadata\":{\"name\":\"backup-1700\",\"namespace\":\"ops\"},\"status\":{\"succeeded\":1,\"conditions\":[{\"type\":\"Complete\"}]}},"
            + "{\"metadata\":{\"name\":\"report-1800\",\"namespace\":\"ops\"},\"status\":{\"failed\":2,\"conditions\":[{\"type\":\"Failed\"}]}}]}");
  }
}
