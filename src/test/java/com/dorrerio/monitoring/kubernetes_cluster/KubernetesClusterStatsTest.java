package com.dorrerio.monitoring.kubernetes_cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * agent, against a Kubernetes API stand-in over HTTPS: the account file points the cluster at it.
 */
class KubernetesClusterStatsTest
{
  private static Agent agent;
  private static HttpStandIn api;
  private static Path accounts;

  @BeforeAll
  static void start() throws Exception
  {
    api = HttpStandIn.https()
        .on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":["
            + "{\"name\":\"app\",\"resources\":{\"limits\":{\"cpu\":\"500m\",\"memory\":\"256Mi\"},\"requests\":{\"cpu\":\"250m\",\"memory\":\"128Mi\"}}},"
            + "{\"name\":\"side\",\"resources\":{\"limits\":{\"cpu\":\"1\",\"memory\":\"64Mi\"}}}]}}]}")
        .on("/apis/metrics.k8s.io/v1beta1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\",\"namespace\":\"shop\"},\"containers\":["
            + "{\"name\":\"app\",\"usage\":{\"cpu\":\"100m\",\"memory\":\"64Mi\"}}]}]}");
    accounts = Files.createTempFile("kube_cluster_config", ".json");
    Files.writeString(accounts, "[{\"clusterName\":\"c1\",\"tokenType\":3,\"tokenVal\":\"tok123\",\"nodeIP\":\"127.0.0.1\",\"port\":" + api.port() + ",\"isActive\":true}]");
    agent = new Agent();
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
  void cpuStatsGiveContainerUsageAsPercentOfItsLimit() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_cluster -s cpuStats -C -c " + accounts, 3);
    // 100m used of a 500m limit; the side container has no usage (and the node no capacity to fall back on)
    assertEquals(List.of("0:c1>shop>web-1>app|20", "0|20", "0|20"), samples);
  }
}
