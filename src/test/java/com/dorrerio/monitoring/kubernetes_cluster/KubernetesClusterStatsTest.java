package com.dorrerio.monitoring.kubernetes_cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * The cluster data generators that cm_kubernetes_cluster starts by stats type (-C), through the
 * agent, against a Kubernetes API stand-in over HTTPS whose certificate the agent's JVM trusts: the
 * account file points the cluster at it.
 */
class KubernetesClusterStatsTest
{
  private static Agent agent;
  private static HttpStandIn api;
  private static Path accounts;
  private static final String HEAPSTER = "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes";

  @BeforeAll
  static void start() throws Exception
  {
    api = HttpStandIn.https()
        .on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":["
            + "{\"name\":\"app\",\"resources\":{\"limits\":{\"cpu\":\"500m\",\"memory\":\"256Mi\"},\"requests\":{\"cpu\":\"250m\",\"memory\":\"128Mi\"}}},"
            + "{\"name\":\"side\",\"resources\":{\"limits\":{\"cpu\":\"1\",\"memory\":\"64Mi\"}}}]},"
            + "\"status\":{\"phase\":\"Running\",\"containerStatuses\":[{\"name\":\"app\",\"containerID\":\"containerd://abc123\"}]}}]}")
        .on("/api/v1/nodes", "{\"items\":[{\"metadata\":{\"name\":\"node1\",\"labels\":{\"failure-domain.beta.kubernetes.io/region\":\"r1\","
            + "\"failure-domain.beta.kubernetes.io/zone\":\"z1\"}},\"spec\":{},\"status\":{\"conditions\":[{\"type\":\"Ready\",\"status\":\"True\"}],"
            + "\"capacity\":{\"cpu\":\"4\",\"memory\":\"8Gi\",\"pods\":\"110\"},\"allocatable\":{\"cpu\":\"3500m\",\"memory\":\"6Gi\",\"pods\":\"100\"}}}]}")
        .on("/api/v1/services", "{\"items\":[{\"metadata\":{\"name\":\"web\",\"namespace\":\"shop\"}},{\"metadata\":{\"name\":\"db\",\"namespace\":\"shop\"}}]}")
        .on(HEAPSTER, "[\"node1\"]")
        .on(HEAPSTER + "/node1/metrics/cpu/node_allocatable", "{\"metrics\":[{\"value\":1000},{\"value\":2000}]}")
        .on(HEAPSTER + "/node1/metrics/memory/limit", "{\"metrics\":[{\"value\":4294967296}]}")
        .on(HEAPSTER + "/node1/metrics/memory/node_capacity", "{\"metrics\":[{\"value\":8589934592}]}")
        .on(HEAPSTER + "/node1/metrics/cpu/usage_rate", "{\"metrics\":[{\"value\":500}]}")
        .on(HEAPSTER + "/node1/metrics/memory/working_set", "{\"metrics\":[{\"value\":1073741824}]}")
        .on("/apis/autoscaling/v1/horizontalpodautoscalers", "{\"items\":[{\"metadata\":{\"name\":\"web\",\"namespace\":\"shop\"},"
            + "\"spec\":{\"minReplicas\":1,\"maxReplicas\":5,\"targetCPUUtilizationPercentage\":80},"
            + "\"status\":{\"currentReplicas\":2,\"desiredReplicas\":3,\"currentCPUUtilizationPercentage\":45}},"
            + "{\"metadata\":{\"name\":\"idle\",\"namespace\":\"ops\"},\"spec\":{},\"status\":{\"desiredReplicas\":0}}]}")
        .on("/apis/batch/v1/jobs", "{\"items\":[{\"metadata\":{\"name\":\"backup-1553254020\",\"namespace\":\"ops\"},"
            + "\"status\":{\"succeeded\":1,\"conditions\":[{\"type\":\"Complete\"}]}},"
            + "{\"metadata\":{\"name\":\"report-1553254080\",\"namespace\":\"ops\"},\"status\":{\"failed\":2,\"conditions\":[{\"type\":\"Failed\"}]}}]}")
        .on("/apis/metrics.k8s.io/v1beta1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"containers\":["
            + "{\"name\":\"app\",\"usage\":{\"cpu\":\"100m\",\"memory\":\"64Mi\"}}]}]}");
    accounts = accountsFile(api);
    agent = Agent.trusting(api);
  }

  /** The account file of one cluster "c1" whose API the stand-in serves. */
  private static Path accountsFile(HttpStandIn cluster) throws IOException
  {
    Path file = Files.createTempFile("kube_cluster_config", ".json");
    Files.writeString(file, "[{\"clusterName\":\"c1\",\"tokenType\":3,\"tokenVal\":\"tok123\",\"nodeIP\":\"127.0.0.1\",\"port\":" + cluster.port() + ",\"isActive\":true}]");
    return file;
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    api.close();
  }

  @Test
  void overallStatsRollContainerLimitsUpToPodNodeAndCluster() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_cluster -s overAllCluster -C -c " + accounts, 6);
    // cpu limit, cpu request, memory limit, memory request (bytes) of each container; the rollups of
    // pod, namespace, node and cluster add both containers, leaving out what the side one leaves unset
    String pod = "c1>default_region>default_zone>node1>shop>web-1>";
    assertTrue(samples.stream().anyMatch(s -> s.endsWith(":" + pod + "app|0.5 0.25 2.68435456E8 1.34217728E8")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.endsWith(":" + pod + "side|1.0 NaN 6.7108864E7 NaN")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.endsWith(":" + pod + "Overall|1.5 0.25 3.3554432E8 1.34217728E8")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.endsWith(":c1>Overall>Overall>Overall>Overall>Overall>Overall|1.5 0.25 3.3554432E8 1.34217728E8")), samples.toString());
    assertEquals(List.of("Bearer tok123"), api.requestHeaders.get(0).get("Authorization"));
  }

  @Test
  void overallAndNodeStatsTakeAPlainFractionalCpuAndMemoryWithADecimalSuffixOrNone() throws Exception
  {
    try (HttpStandIn cluster = HttpStandIn.https()
        .on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":["
            + "{\"name\":\"app\",\"resources\":{\"limits\":{\"cpu\":\"0.5\",\"memory\":\"128M\"},\"requests\":{\"cpu\":\"0.25\",\"memory\":\"64000000\"}}}]}}]}")
        .on("/api/v1/nodes", "{\"items\":[{\"metadata\":{\"name\":\"node1\",\"labels\":{}},\"spec\":{},\"status\":{\"conditions\":[{\"type\":\"Ready\",\"status\":\"True\"}],"
            + "\"capacity\":{\"cpu\":\"4\",\"memory\":\"8388608k\",\"pods\":\"110\"},\"allocatable\":{\"cpu\":\"4\",\"memory\":\"6442450944\",\"pods\":\"100\"}}}]}");
        Agent own = Agent.trusting(cluster))
    {
      Path file = accountsFile(cluster);
      // cores and bytes: "0.5" is half a core, "128M" 128000000 bytes, "64000000" as many bytes
      List<String> samples = own.runMonitor("cm_kubernetes_cluster -s overAllCluster -C -c " + file, 5);
      assertTrue(samples.stream().anyMatch(s -> s.endsWith(">web-1>app|0.5 0.25 1.28E8 6.4E7")), samples.toString());
      assertTrue(samples.stream().anyMatch(s -> s.endsWith(":c1>Overall>Overall>Overall>Overall>Overall>Overall|0.5 0.25 1.28E8 6.4E7")), samples.toString());
      // the node's memory in MiB: 8388608k of capacity, 6442450944 bytes allocatable
      assertEquals("0:c1>default_region>default_zone>node1|4000 6144.0 100.0 4000 8000.0 110.0 0",
          own.runMonitor("cm_kubernetes_cluster -s nodeStats -C -c " + file, 1).get(0));
    }
  }

  @Test
  void cpuStatsGiveContainerUsageAsPercentOfItsLimit() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_cluster -s cpuStats -C -c " + accounts, 2);
    // 100m used of a 500m limit; the side container has no usage, which the node's allocatable cpu leaves NaN
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>shop>web-1>app\\|20")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>shop>web-1>side\\|NaN")), samples.toString());
  }

  @Test
  void nodeStatsGiveNodeAllocatableAndCapacityAndPodsCountPodPhasesPerNamespace() throws Exception
  {
    // cpu in millicores, memory in MiB, pods, for allocatable then capacity, then the unschedulable flag
    assertEquals("0:c1>r1>z1>node1|3500 6144.0 100.0 4000 8192.0 110.0 0",
        agent.runMonitor("cm_kubernetes_cluster -s nodeStats -C -c " + accounts, 1).get(0));
    // total, running, succeeded, pending, failed, pending %, failed %, unknown: one per namespace and one overall
    List<String> samples = agent.runMonitor("cm_kubernetes_cluster -s podsPerNamespace -C -c " + accounts, 4);
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>shop\\|1 1 0 0 0 0 0 0")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>Overall\\|1 1 0 0 0 0 0 0")), samples.toString());
    assertTrue(samples.stream().allMatch(s -> s.matches("\\d+[:|].+")), samples.toString());
  }

  @Test
  void serviceStatsCountServicesPerNamespaceAndNodeResourcesComeFromHeapster() throws Exception
  {
    // services seen now count as up, per namespace
    assertEquals(List.of("0:c1>shop|2 0", "0|2 0"), agent.runMonitor("cm_kubernetes_cluster -s services -C -c " + accounts, 2));
    // cpu usage, cpu % of allocatable, memory usage MiB, memory % of capacity, cpu allocatable, capacity MiB (last sample of each)
    assertEquals("0:c1>node1|500 25 1024 12.5 2000.0 8192",
        agent.runMonitor("cm_kubernetes_cluster -s nodeResources -C -c " + accounts, 1).get(0));
  }

  @Test
  void memoryAndVolumeStatsKeepTheNodesWhoseSummaryParsesAndLeaveOutAVolumeWithoutAName() throws Exception
  {
    String ready = "\"spec\":{},\"status\":{\"conditions\":[{\"type\":\"Ready\",\"status\":\"True\"}]}}";
    try (HttpStandIn cluster = HttpStandIn.https()
        .on("/api/v1/nodes", "{\"items\":[{\"metadata\":{\"name\":\"node1\",\"labels\":{}}," + ready + ",{\"metadata\":{\"name\":\"node2\",\"labels\":{}}," + ready + "]}")
        .on("/api/v1/nodes/node1/proxy/stats/summary", "{\"node\":{\"nodeName\":\"node1\"},\"pods\":[{\"podRef\":{\"name\":\"web-1\",\"namespace\":\"shop\"},"
            + "\"memory\":{\"usageBytes\":2000000,\"workingSetBytes\":1000000},\"volume\":[{\"name\":\"data\",\"usedBytes\":5000},{\"name\":\"\",\"usedBytes\":7000}]}]}")
        .on("/api/v1/nodes/node2/proxy/stats/summary", "node2 is not ready to serve");
        Agent own = Agent.trusting(cluster))
    {
      Path file = accountsFile(cluster);
      // node2's summary is not JSON: node1's pods are still reported
      assertTrue(own.runMonitor("cm_kubernetes_cluster -s memory -C -c " + file, 1).get(0).startsWith("0:c1>node1>shop>web-1|2000 1000 "));
      // the volume with an empty name is left out: one vector, sampled twice
      List<String> samples = own.runMonitor("cm_kubernetes_cluster -s volume -C -c " + file, 2);
      assertTrue(samples.get(0).startsWith("0:c1>node1>shop>web-1>data|") && samples.get(1).startsWith("0|"), samples.toString());
    }
  }

  @Test
  void horizontalAutoscalersGiveReplicasAndCpuPerNamespaceLeavingOutThoseWithNoDesiredReplicas() throws Exception
  {
    // min, max, target cpu %, seconds since last scale, current, desired, current cpu %
    assertEquals(List.of("0:c1>shop|1 5 80 0 2 3 45", "0|1 5 80 0 2 3 45"),
        agent.runMonitor("cm_kubernetes_cluster -s horizontalAutoscale -C -c " + accounts, 2));
  }

  @Test
  void cronJobsGiveSucceededFailedAndStatusPerJobWithoutItsRunSuffix() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_cluster -s cronJobs -C -c " + accounts, 2);
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>ops>backup\\|1.0 NaN 1.0")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.matches("\\d:c1>ops>report\\|NaN 2.0 0.0")), samples.toString());
  }

  @Test
  void cronJobsKeepAJobNameWithoutADashWhole() throws Exception
  {
    try (HttpStandIn jobs = HttpStandIn.https().on("/apis/batch/v1/jobs",
        "{\"items\":[{\"metadata\":{\"name\":\"pi\",\"namespace\":\"ops\"},\"status\":{\"succeeded\":1,\"conditions\":[{\"type\":\"Complete\"}]}}]}");
        Agent own = Agent.trusting(jobs))
    {
      Path file = accountsFile(jobs);
      // a job created by hand has no run suffix: it is reported under its whole name (an agent of
      // its own, as the accounts read are kept per controller)
      assertEquals(List.of("0:c1>ops>pi|1.0 NaN 1.0"), own.runMonitor("cm_kubernetes_cluster -s cronJobs -C -c " + file, 1));
    }
  }

  @Test
  void havocStatsGiveLimitsAndRequestsOfContainersWithAnIdUnderTheirNodesRegionAndZone() throws Exception
  {
    // cpu in cores, memory in MiB; the side container has no status, hence no id, and is left out
    assertEquals(List.of("0:c1>r1>z1>node1>web-1>app:abc123|0.5 0.25 256.0 128.0", "0|0.5 0.25 256.0 128.0"),
        agent.runMonitor("cm_kubernetes_cluster -s havocCpuMem -C -c " + accounts, 2));
  }

  @Test
  void havocStatsTakeAMemoryQuantityWithoutASuffixAsBytes() throws Exception
  {
    try (HttpStandIn pods = HttpStandIn.https().on("/api/v1/nodes", "{\"items\":[]}")
        .on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":["
            + "{\"name\":\"app\",\"resources\":{\"limits\":{\"cpu\":\"500m\",\"memory\":\"134217728\"},\"requests\":{\"cpu\":\"250m\",\"memory\":\"128Mi\"}}}]},"
            + "\"status\":{\"containerStatuses\":[{\"name\":\"app\",\"containerID\":\"containerd://abc123\"}]}}]}");
        Agent own = Agent.trusting(pods))
    {
      Path file = accountsFile(pods);
      // the limit of 134217728 bytes is the request's 128Mi
      assertEquals("0:c1>default_region>default_zone>node1>web-1>app:abc123|0.5 0.25 128.0 128.0",
          own.runMonitor("cm_kubernetes_cluster -s havocCpuMem -C -c " + file, 1).get(0));
    }
  }

  @Test
  void havocStatsAskForThePodsOfTheNamespaceGivenWithItsShortOption() throws Exception
  {
    try (Agent.Connection monitor = agent.startMonitor("cm_kubernetes_cluster -s havocCpuMem -C -n shop -c " + accounts))
    {
      api.awaitRequest("of the pods of namespace shop", r -> r.startsWith("GET /api/v1/namespaces/shop/pods"));
    }
  }

  @Test
  void ipStatsKeepARunningPodWithAContainerNotYetStarted() throws Exception
  {
    try (HttpStandIn cluster = HttpStandIn.https()
        .on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\"},"
            + "\"status\":{\"phase\":\"Running\",\"startTime\":\"t1\",\"hostIP\":\"host1\",\"podIP\":\"pod1\","
            + "\"containerStatuses\":[{\"name\":\"app\",\"containerID\":\"containerd://abc123\"},{\"name\":\"side\"}]}}]}")
        .on("/api/v1/nodes", "{\"items\":[{\"metadata\":{\"name\":\"node1\",\"creationTimestamp\":\"t0\"}}]}");
        Agent own = Agent.trusting(cluster))
    {
      Path file = accountsFile(cluster);
      // the side container has no id yet: the pod is reported with the id of the app container
      assertEquals(List.of("0:c1>t0>host1>node1>t1>pod1>web-1>abc123>shop>default_region>default_zone|1"),
          own.runMonitor("cm_kubernetes_cluster -s ip -C -c " + file, 1));
    }
  }

  @Test
  void hostNetworkStatsGiveEachInterfaceOfTheNetDevFile() throws Exception
  {
    Path dev = Files.createTempFile("net", "dev");
    Files.writeString(dev, "Inter-|   Receive                                                |  Transmit\n"
        + " face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed\n"
        + "  eth0: 2048 10 1 0 0 0 0 3 4096 20 0 2 0 0 0 0\n");
    // received KiB, packets, errs, drop, fifo, frame, compressed, multicast, then transmitted the same way
    assertEquals(List.of("0:c1>default_region>default_zone>default_node>eth0|2.0 10 1 0 0 0 0 3 4.0 20 0 2 0 0 0 0", "0|2.0 10 1 0 0 0 0 3 4.0 20 0 2 0 0 0 0"),
        agent.runMonitor("cm_kubernetes_host_network_stats -c c1 -f " + dev, 2));
  }
}
