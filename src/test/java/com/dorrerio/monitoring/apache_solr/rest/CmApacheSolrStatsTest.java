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
}
