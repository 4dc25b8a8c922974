package com.dorrerio.monitoring.apache_solr.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_apache_solr_stats through the agent against Solr's admin mbeans API (a stand-in serving its JSON). */
class CmApacheSolrStatsTest
{
  @Test
  void samplesUpdateHandlersOfCore() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn(); Agent agent = new Agent())
    {
      solr.on("/solr/core1/admin/mbeans", "{\"solr-mbeans\":[\"UPDATEHANDLER\",{\"updateHandler\":{\"class\":\"org.apache.solr.update.DirectUpdateHandler2\","
          + "\"stats\":{\"commits\":4,\"autocommits\":1,\"optimizes\":0,\"rollbacks\":0,\"expungeDeletes\":0,\"docsPending\":7,\"adds\":9,"
          + "\"deletesById\":2,\"deletesByQuery\":1,\"errors\":0,\"cumulative_adds\":90,\"cumulative_deletesById\":20,\"cumulative_deletesByQuery\":10,\"cumulative_errors\":3}}}]}");
      List<String> lines = agent.runMonitor("cm_apache_solr_stats -U " + solr.url() + "/solr/core1/admin/mbeans?stats=true -M UPDATEHANDLER", 3);
      // the metric category is asked for as JSON; each handler a vector with its update counters (a blank line ends a sample)
      assertEquals(List.of("0:updateHandler|4 1 0 0 0 7 9 2 1 0 90 20 10 3", "", "0|4 1 0 0 0 7 9 2 1 0 90 20 10 3"), lines);
      assertEquals("GET /solr/core1/admin/mbeans?stats=true&cat=UPDATEHANDLER&wt=json&indent=true", solr.requests.get(0));
    }
  }

  @Test
  void samplesEachCacheWithItsOwnSizeLimits() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn(); Agent agent = new Agent())
    {
      String stats = "\"stats\":{\"lookups\":1,\"hits\":2,\"hitratio\":0.5,\"inserts\":3,\"evictions\":4,\"size\":5,\"warmupTime\":6,"
          + "\"cumulative_lookups\":7,\"cumulative_hits\":8,\"cumulative_hitratio\":0.9,\"cumulative_inserts\":9,\"cumulative_evictions\":10}";
      solr.on("/solr/core1/admin/mbeans", "{\"solr-mbeans\":[\"CACHE\",{"
          + "\"documentCache\":{\"description\":\"Concurrent LRU Cache(maxSize=10000, initialSize=10000, minSize=9000, acceptableSize=9500, cleanupThread=false)\"," + stats + "},"
          + "\"queryResultCache\":{\"description\":\"LRU Cache(maxSize=512, initialSize=256)\"," + stats + "}}]}");
      List<String> lines = agent.runMonitor("cm_apache_solr_stats -U " + solr.url() + "/solr/core1/admin/mbeans?stats=true -M CACHE -V 2", 2);
      // version 2: the LRU sizes, then the concurrent LRU sizes, each cache with those of its own description
      assertEquals(List.of("2:DocumentCache|1 2 0.5 3 4 5 6 7 8 0.9 9 10 0 0 10000 10000 9000 9500", "3:QueryResultCache|1 2 0.5 3 4 5 6 7 8 0.9 9 10 512 256 0 0 0 0"), lines);
    }
  }
}
