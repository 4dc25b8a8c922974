package com.dorrerio.monitoring.coherence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_coherence_ex through the agent, reading Coherence's cluster and node MBeans of a JMX host on loopback. */
class CoherenceExTest
{
  private static Agent agent;

  @BeforeAll
  static void startAgent() throws Exception
  {
    agent = new Agent();
  }

  @AfterAll
  static void stopAgent()
  {
    agent.close();
  }

  @Test
  void sendsClusterSizeAndDeparturesOfTheCluster() throws Exception
  {
    try (JmxHost coherence = new JmxHost("jmxrmi"))
    {
      coherence.add("Coherence:type=Cluster", Map.of("ClusterName", "orders", "ClusterSize", 3, "MembersDepartureCount", -1L));
      List<String> lines = agent.runMonitor("cm_coherence_ex -h 127.0.0.1 -p " + coherence.port + " -S cluster -X Coh -i 1000", 2);
      // a negative departure count is sent as 0
      assertEquals(List.of("0:Coh>orders|3 0", "0|3 0"), lines);
    }
  }

  @Test
  void sendsEachClusterOfTheConnectionWithItsOwnValues() throws Exception
  {
    try (JmxHost coherence = new JmxHost("jmxrmi"))
    {
      coherence.add("Coherence:type=Cluster,cluster=orders", Map.of("ClusterName", "orders", "ClusterSize", 3, "MembersDepartureCount", 2L));
      coherence.add("Coherence:type=Cluster,cluster=billing", Map.of("ClusterName", "billing", "ClusterSize", 5));
      List<String> lines = agent.runMonitor("cm_coherence_ex -h 127.0.0.1 -p " + coherence.port + " -S cluster -i 1000", 2);
      // a cluster without a departure count sends 0 for it
      assertEquals(Set.of("orders|3 2", "billing|5 0"), Set.of(lines.get(0).substring(2), lines.get(1).substring(2)), lines.toString());
    }
  }

  static Map<String, Object> node(int id, String role, String machine)
  {
    Map<String, Object> node = new HashMap<String, Object>(Map.of("Id", id, "RoleName", role, "MachineName", machine, "MemberName", "N/A", "ProcessName", "Server"));
    node.putAll(Map.of("PacketsSent", 100L * id, "PacketsReceived", 50L * id, "SendQueueSize", id, "CpuCount", 4, "MemoryMaxMB", 512));
    return node;
  }

  /** A node's success rates and packet utilizations are fractions of 1, sent as they are. */
  @Test
  void sendsTheFractionalRatesOfANode() throws Exception
  {
    try (JmxHost coherence = new JmxHost("jmxrmi"))
    {
      Map<String, Object> node = node(1, "N/A", "host1");
      node.putAll(Map.of("PublisherSuccessRate", 0.97f, "ReceiverPacketUtilization", 0.5f));
      coherence.add("Coherence:type=Node,nodeId=1", node);
      List<String> lines = agent.runMonitor("cm_coherence_ex -h 127.0.0.1 -p " + coherence.port + " -S clusterNode -i 1000", 1);
      assertEquals(List.of("0:1_host1_Server|0.97 0 100 0 50 0 0 0 0.5 1 0 0 0 0 0 4 0 512"), lines);
    }
  }

  @Test
  void namesNodesByTheirIdentityWithoutNAPartsAndDeletesALeftNode() throws Exception
  {
    try (JmxHost coherence = new JmxHost("jmxrmi"))
    {
      coherence.add("Coherence:type=Node,nodeId=1", node(1, "CacheServer", "host1")).add("Coherence:type=Node,nodeId=2", node(2, "N/A", "host2"));
      try (Agent.Connection controller = agent.startMonitor("cm_coherence_ex -h 127.0.0.1 -p " + coherence.port + " -S clusterNode -i 1000"))
      {
        Map<String, String> named = new HashMap<String, String>();
        for (int i = 0; i < 2; i++)
        {
          String line = controller.readLine();
          named.put(line.substring(line.indexOf(':') + 1, line.indexOf('|')), line);
        }
        // id, role, machine, member and process name, the N/A parts left out
        assertEquals(Set.of("1_CacheServer_host1_Server", "2_host2_Server"), named.keySet());
        assertTrue(named.get("2_host2_Server").matches("\\d:2_host2_Server\\|0 0 200 0 100 0 0 0 0 2 0 0 0 0 0 4 0 512"), named.toString());
        coherence.mbeans.unregisterMBean(new ObjectName("Coherence:type=Node,nodeId=2"));
        String id = named.get("2_host2_Server").substring(0, 1);
        String line;
        while ((line = controller.readLine()) != null && !line.startsWith("DELETE_VECTOR"))
          assertTrue(line.matches("\\d\\|.*") || line.isEmpty(), line);
        assertEquals("DELETE_VECTOR|" + id + ":2_host2_Server ", line);
      }
    }
  }
}
