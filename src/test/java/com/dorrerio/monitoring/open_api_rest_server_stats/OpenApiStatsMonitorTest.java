package com.dorrerio.monitoring.open_api_rest_server_stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_open_api_stats_monitor through the agent against a metrics API stand-in with two response meters. */
class OpenApiStatsMonitorTest
{
  private static Agent agent;
  private static HttpStandIn api;

  @BeforeAll
  static void start() throws Exception
  {
    api = new HttpStandIn().on("/metrics", "{\"com.x.web\":{"
        + "\"/api/users\":{\"event_type\":\"responses\",\"type\":\"meter\",\"count\":5,\"mean\":1.5,\"m1\":0.1,\"m5\":0.2,\"m15\":0.3},"
        + "\"/api/other\":{\"event_type\":\"requests\",\"type\":\"meter\",\"count\":9},"
        + "\"/api/items\":{\"event_type\":\"responses\",\"type\":\"meter\",\"count\":7,\"mean\":2.5,\"m1\":1.1,\"m5\":1.2,\"m15\":1.3}}}");
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    api.close();
  }

  @Test
  void eachResponseMeterIsSentOncePerSample() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_open_api_stats_monitor -U " + api.url() + "/metrics -M response -i 1000", 4);
    List<String> first = samples.subList(0, 2);
    assertEquals(first, samples.subList(2, 4));
    assertEquals(List.of("Vector>web>items|7 2.5 1.1 1.2 1.3", "Vector>web>users|5 1.5 0.1 0.2 0.3"), first.stream().sorted().toList());
    assertEquals("GET /metrics?pretty=true", api.requests.get(0));
  }

  @Test
  void headerLevelSendsTheVectorNamesOnOneLine() throws Exception
  {
    List<String> header = agent.runMonitor("cm_open_api_stats_monitor -U " + api.url() + "/metrics -M response -L header", 2);
    assertEquals(1, header.size(), header.toString());
    assertEquals(List.of("Vector>web>items", "Vector>web>users"), List.of(header.get(0).split(" ")).stream().sorted().toList());
  }
}
