package com.dorrerio.monitoring.consul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_consul_mon through the agent against Consul's HTTP API (a stand-in), with the API paths, vectors and metrics
 * of bin/ConsulConfig.json: the leader first, then the members asked of the leader.
 */
class CmConsulMonTest
{
  @Test
  void samplesMembersOfDatacenterFromLeader() throws Exception
  {
    try (HttpStandIn consul = new HttpStandIn())
    {
      Path home = workFolderWithConfig();
      consul.on("/v1/status/leader", "\"127.0.0.1:8300\"");
      consul.on("/v1/agent/members", "[{\"Name\":\"node1\",\"Addr\":\"10.0.0.1\",\"Port\":8301,\"Status\":1},{\"Name\":\"node2\",\"Addr\":\"10.0.0.2\",\"Port\":8302,\"Status\":3}]");
      try (Agent agent = new Agent(home, List.of()))
      {
        List<String> lines = agent.runMonitor("cm_consul_mon -h 127.0.0.1 -o " + consul.port() + " -S dataCenter", 4);
        // the leader's host is asked for the members: each member a vector, counting alive (status 1) and left (3)
        assertEquals(List.of("GET /v1/status/leader", "GET /v1/agent/members"), consul.requests.subList(0, 2));
        List<String> named = lines.subList(0, 2).stream().map(l -> l.substring(l.indexOf(':') + 1)).sorted().toList();
        assertEquals(List.of("node1|1 0", "node2|0 1"), named);
        // counts start again each poll: the next sample sends the same values under the ids given first
        List<String> again = lines.subList(0, 2).stream().map(l -> l.substring(0, l.indexOf(':')) + l.substring(l.indexOf('|'))).sorted().toList();
        assertEquals(again, lines.subList(2, 4).stream().sorted().toList());
      }
    }
  }

  @Test
  void asksTheGivenHostAgainWhenTheLeaderItFoundDoesNotAnswer() throws Exception
  {
    try (HttpStandIn consul = new HttpStandIn())
    {
      Path home = workFolderWithConfig();
      // the leader named is a loopback address where nothing listens
      consul.on("/v1/status/leader", "\"127.0.0.2:8300\"");
      consul.on("/v1/agent/members", "[{\"Name\":\"node1\",\"Addr\":\"10.0.0.1\",\"Port\":8301,\"Status\":1}]");
      try (Agent agent = new Agent(home, List.of()); Agent.Connection monitor = agent.startMonitor("cm_consul_mon -h 127.0.0.1 -o " + consul.port() + " -S dataCenter"))
      {
        // the poll after the failed one asks the -h host for the leader again, and samples once the leader is back there
        Agent.waitFor(() -> consul.requests.stream().filter(r -> r.equals("GET /v1/status/leader")).count() >= 2, 30000);
        consul.on("/v1/status/leader", "\"127.0.0.1:8300\"");
        String line;
        while ((line = monitor.readLine()) != null && !line.endsWith(":node1|1 0"))
          ;
        assertTrue(line != null, consul.requests.toString());
      }
    }
  }

  @Test
  void samplesAgentMetricsFromANestedSourceByNamePrefix() throws Exception
  {
    try (HttpStandIn consul = new HttpStandIn())
    {
      Path home = JavaMain.workFolder();
      // the gauges sit one level down; the metric takes every gauge whose name begins with consul.raft, the last one winning
      Files.writeString(home.resolve("bin/ConsulConfig.json"), "{\"Consul\":{\"Configuration\":{\"connectionAPI\":{\"leader\":\"/v1/status/leader\","
          + "\"metrics\":\"/v1/agent/metrics\"}},\"AGENT_STATS\":{\"Metrics\":[{\"Id\":[1],\"IdAttr\":[\"Value\"],\"MetricName\":\"consul.raft\","
          + "\"ChecksWith\":\"startsWith\",\"Source\":{\"Name\":\"Stats\",\"Source\":{\"Name\":\"Gauges\",\"Type\":\"Array\",\"Key\":[\"Name\"]}}}]}}}");
      consul.on("/v1/status/leader", "\"127.0.0.1:8300\"");
      consul.on("/v1/agent/metrics", "{\"Stats\":{\"Gauges\":[{\"Name\":\"consul.raft.apply\",\"Value\":3},{\"Name\":\"consul.raft.commitTime\",\"Value\":5}]}}");
      try (Agent agent = new Agent(home, List.of()))
      {
        assertEquals(List.of("0:127.0.0.1|5"), agent.runMonitor("cm_consul_mon -h 127.0.0.1 -o " + consul.port() + " -S agent", 1));
      }
    }
  }

  /** A work folder whose bin/ConsulConfig.json counts the members of a datacenter alive (status 1) and left (3). */
  private static Path workFolderWithConfig() throws Exception
  {
    Path home = JavaMain.workFolder();
    Files.writeString(home.resolve("bin/ConsulConfig.json"), "{\"Consul\":{\"Configuration\":{\"connectionAPI\":{\"leader\":\"/v1/status/leader\","
        + "\"member\":\"/v1/agent/members\"}},\"DATACENTER_STATS\":{\"Vector\":[{\"Source\":{\"Key\":[\"Name\"]}}],"
        + "\"Metrics\":[{\"Id\":[1],\"KeyVal\":\"1\",\"IncrementBy\":1,\"Source\":{\"Key\":[\"Status\"]}},"
        + "{\"Id\":[2],\"KeyVal\":\"3\",\"IncrementBy\":1,\"Source\":{\"Key\":[\"Status\"]}}]}}}");
    return home;
  }
}
