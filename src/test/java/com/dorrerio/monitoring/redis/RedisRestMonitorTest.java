package com.dorrerio.monitoring.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_redis_rest_monitor through the agent, reading a database's stats from the cluster's REST API (a stand-in answers it). */
class RedisRestMonitorTest
{
  @Test
  void readsNewestIntervalOfDatabaseStats() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn().on("/v1/bdbs/stats/1",
        "{\"intervals\":[{\"avg_latency\":1.0,\"used_memory\":100},{\"avg_latency\":2.5,\"used_memory\":2097152,\"total_req\":40,\"write_req\":10}]}");
        Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_redis_rest_monitor -u " + api.url() + "/v1/bdbs/stats/1 -T bdbs -U admin -P secret", 2);
      assertEquals(2, samples.size(), samples.toString());
      // the last interval only: latency, requests, writes, and used memory in MB last
      assertEquals("2.5 0 0 0 0 0 0 0 0 0 0 0 0 0 40 0 0 0 10 0 0 0 0 0 0 0 0 0 0 0 0 2", samples.get(1).trim());
      assertTrue(api.requests.contains("GET /v1/bdbs/stats/1?interval=1sec"), api.requests.toString());
    }
  }

  @Test
  void readsEveryMetricOfNodeStats() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn().on("/v1/nodes/stats/1",
        "{\"intervals\":[{\"avg_latency\":2.5,\"used_memory\":2097152,\"total_req\":40,\"write_req\":10}]}");
        Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_redis_rest_monitor -u " + api.url() + "/v1/nodes/stats/1 -T nods -U admin -P secret", 2);
      assertEquals("2.5 0 0 0 0 0 0 0 0 0 0 0 0 0 40 0 0 0 10 0 0 0 0 0 0 0 0 0 0 0 0 2", samples.get(1).trim(), samples.toString());
    }
  }

  @Test
  void countsSampleWithoutIntervalsAsFailed() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn().on("/v1/shards/stats/1", "{\"intervals\":[]}"); Agent agent = new Agent())
    {
      List<String> lines = agent.runMonitor("cm_redis_rest_monitor -u " + api.url() + "/v1/shards/stats/1 -T shards -U admin -P secret -r 1", 1);
      assertEquals(List.of("status=ERROR;Code=ERR_E293;msg=Monitor is retrying for setting data"), lines);
    }
  }
}
