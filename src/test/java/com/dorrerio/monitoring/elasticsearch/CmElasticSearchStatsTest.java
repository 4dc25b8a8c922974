package com.dorrerio.monitoring.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_elastic_search_stats through the agent against Elasticsearch's REST API (a stand-in serving its JSON). */
class CmElasticSearchStatsTest
{
  @Test
  void samplesClusterHealth() throws Exception
  {
    try (HttpStandIn es = new HttpStandIn(); Agent agent = new Agent())
    {
      es.on("/_cluster/health", "{\"cluster_name\":\"logs\",\"status\":\"yellow\",\"number_of_nodes\":3,\"number_of_data_nodes\":2,"
          + "\"active_primary_shards\":10,\"active_shards\":18,\"relocating_shards\":1,\"initializing_shards\":0,\"unassigned_shards\":2}");
      List<String> lines = agent.runMonitor("cm_elastic_search_stats -h 127.0.0.1 -p " + es.port() + " -t cluster", 2);
      // status as a number (yellow 2), then nodes, data nodes and the shard counts
      assertEquals(List.of("2 3 2 10 18 1 0 2", "2 3 2 10 18 1 0 2"), lines);
      assertEquals("GET /_cluster/health?pretty", es.requests.get(0));
    }
  }

  @Test
  void samplesIndexStats() throws Exception
  {
    try (HttpStandIn es = new HttpStandIn(); Agent agent = new Agent())
    {
      es.on("/_all/_stats", "{\"indices\":{\"logs\":{\"total\":{\"docs\":{\"count\":7,\"deleted\":1},"
          + "\"indexing\":{\"index_total\":10,\"index_time_in_millis\":50,\"delete_total\":0,\"delete_time_in_millis\":0}}}}}");
      String sample = agent.runMonitor("cm_elastic_search_stats -h 127.0.0.1 -p " + es.port() + " -t index -X es1", 1).get(0);
      // documents, deleted ones, store size, throttle time, then the indexing operations and their average time
      assertTrue(sample.startsWith("0:es1>logs|7 1 0 0.0 10 0.0 "), sample);
      assertEquals("GET /_all/_stats?pretty", es.requests.get(0));
    }
  }
}
