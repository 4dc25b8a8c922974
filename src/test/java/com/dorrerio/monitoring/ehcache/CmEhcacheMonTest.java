package com.dorrerio.monitoring.ehcache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_ehcache_mon through the agent against a JCache statistics MBean over JMX. */
class CmEhcacheMonTest
{
  @Test
  void samplesJCacheStatisticsOfEachCache() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> stats = new LinkedHashMap<String, Object>();
      stats.put("CachePuts", 4L);
      stats.put("CacheGets", 10L);
      stats.put("CacheHits", 7L);
      stats.put("CacheMisses", 3L);
      stats.put("CacheRemovals", 1L);
      stats.put("CacheEvictions", 2L);
      stats.put("CacheHitPercentage", 70f);
      stats.put("CacheMissPercentage", 30f);
      stats.put("AveragePutTime", 0.5f);
      stats.put("AverageGetTime", 0.25f);
      jmx.add("javax.cache:type=CacheStatistics,CacheManager=urn.X-ehcache.jsr107-default-config,Cache=users", stats);

      List<String> lines = agent.runMonitor("cm_ehcache_mon -Q -S JCacheStats -h 127.0.0.1 -p " + jmx.port, 3);
      // statistics the bean does not list (AverageRemoveTime) stay 0; each vector line is followed by an empty one
      assertEquals(List.of("0:users|4 10 7 3 1 2 70 30 0.5 0.25 0", "", "0|4 10 7 3 1 2 70 30 0.5 0.25 0"), lines);
    }
  }
}
