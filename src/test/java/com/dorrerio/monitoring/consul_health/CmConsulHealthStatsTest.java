package com.dorrerio.monitoring.consul_health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_consul_health_stats through the agent against Consul's health API (a stand-in serving its JSON). */
class CmConsulHealthStatsTest
{
  @Test
  void samplesEachCheckOfEachNodeAndNodeOverall() throws Exception
  {
    try (HttpStandIn consul = new HttpStandIn(); Agent agent = new Agent())
    {
      consul.on("/v1/health/service/web", "[{\"Node\":{\"Node\":\"n1\"},\"Checks\":[{\"Name\":\"serf\",\"Status\":\"passing\"},"
          + "{\"Name\":\"http\",\"Status\":\"critical\"}]},{\"Node\":{\"Node\":\"n2\"},\"Checks\":[{\"Name\":\"serf\",\"Status\":\"passing\"}]}]");
      List<String> lines = agent.runMonitor("cm_consul_health_stats -H 127.0.0.1 -P " + consul.port() + " -S web -s healthCheck", 5);
      // 1 for passing, 0 otherwise; a node's Overall is 0 when any of its checks fails
      for (String expected : new String[] { "web>n1>serf|1", "web>n1>http|0", "web>n1>Overall|0", "web>n2>serf|1", "web>n2>Overall|1" })
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\d:" + java.util.regex.Pattern.quote(expected))), expected + " in " + lines);
      assertEquals("GET /v1/health/service/web", consul.requests.get(0));
    }
  }
}
