package com.dorrerio.monitoring.apache_solr.mbean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_apache_solr_mbean_stats through the agent against a Solr core's cache MBean over JMX. */
class CmApacheSolrMbeanStatsTest
{
  @Test
  void samplesCachesOfCores() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> cache = new LinkedHashMap<String, Object>();
      cache.put("category", "CACHE");
      cache.put("lookups", 10L);
      cache.put("hits", 8L);
      cache.put("hitratio", 0.8);
      cache.put("inserts", 2L);
      cache.put("evictions", 1L);
      cache.put("size", 5L);
      cache.put("warmupTime", 3L);
      cache.put("cumulative_lookups", 100L);
      cache.put("cumulative_hits", 90L);
      cache.put("cumulative_hitratio", 0.9);
      cache.put("cumulative_inserts", 20L);
      cache.put("cumulative_evictions", 4L);
      cache.put("description", "LRU Cache(maxSize=512, initialSize=256)");
      jmx.add("solr/core1:type=queryResultCache,id=org.apache.solr.search.LRUCache", cache);
      jmx.add("solr/core1:type=/select,id=org.apache.solr.handler.component.SearchHandler", Map.of("category", "QUERYHANDLER"));

      List<String> lines = agent.runMonitor("cm_apache_solr_mbean_stats -Q -S Cache -V 2 -h 127.0.0.1 -p " + jmx.port, 2);
      // only CACHE beans; from version 2 on the size limits of the description follow the twelve counters
      assertEquals("0:core1>queryResultCache|10 8 0.8 2 1 5 3 100 90 0.9 20 4 512 256 0 0 0 0", lines.get(0));
      assertEquals("0|10 8 0.8 2 1 5 3 100 90 0.9 20 4 512 256 0 0 0 0", lines.get(1));
    }
  }
}
