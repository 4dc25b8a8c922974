package com.dorrerio.monitoring.kubernetes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * The node and pod monitors of the Kubernetes API through the agent by name: cm_kubernetes_stats(_ex)
 * and cm_kubernetes_node_stats(_ex), against the API stand-in over plain http (-a http) with a token.
 */
class CmKubernetesStatsTest
{
  private static Agent agent;
  private static HttpStandIn api;
  private static String host;

  @BeforeAll
  static void start() throws Exception
  {
    api = KubernetesApi.start();
    host = "127.0.0.1:" + api.port();
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    api.close();
  }

  @Test
  void statsGiveNodeAllocatableAndCapacity() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_stats -h " + host + " -a http -t tok -s nodeStats -i 1000", 2);
    // cpu in millicores, memory in MiB (a capacity of 1Pi included), pods, then the schedulable flag
    assertEquals(List.of("0:r1>z1>node1|3500 7168.0 100.0 4000 1.073741824E9 110.0 0", "0|3500 7168.0 100.0 4000 1.073741824E9 110.0 0"), samples);
    assertEquals(List.of("Bearer tok"), api.requestHeaders.get(api.requests.indexOf("GET /api/v1/nodes")).get("Authorization"));
  }

  @Test
  void statsExGiveEachPodStateOnALineOfItsOwn() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_stats_ex -h " + host + " -a http -t tok -s podState -w c1 -i 1000", 4);
    // phase (Running 1, Pending 2), then Initialized, Ready, ContainersReady, PodScheduled
    assertEquals(Set.of("0:c1>shop>web-1|1.0 0.0 1.0 0.0 1.0", "1:c1>shop>job-2|2.0 0.0 0.0 0.0 0.0"), Set.copyOf(samples.subList(0, 2)));
    assertEquals(Set.of("0|1.0 0.0 1.0 0.0 1.0", "1|2.0 0.0 0.0 0.0 0.0"), Set.copyOf(samples.subList(2, 4)));
  }

  @Test
  void nodeStatsCountLiveServicesPerNamespace() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_node_stats -I " + host + " -a http -t tok -s services -i 1000", 2);
    // services without an IsLive selector are left out; active, then inactive
    assertEquals(Set.of("0:OverAll|1 1", "1:shop|1 1"), Set.copyOf(samples));
  }

  @Test
  void nodeStatsExKeepPrefixedVectorsFromSampleToSample() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_node_stats_ex -I " + host + " -a http -t tok -s servicestatus -w c1 -X K8s -i 1000", 4);
    assertEquals(Set.of("0:K8s>c1>shop>cart|1", "1:K8s>c1>shop>old|0"), Set.copyOf(samples.subList(0, 2)));
    assertEquals(Set.of("0|1", "1|0"), Set.copyOf(samples.subList(2, 4)));
  }
}
