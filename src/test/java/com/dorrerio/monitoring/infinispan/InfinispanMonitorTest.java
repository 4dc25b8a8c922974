package com.dorrerio.monitoring.infinispan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_infinispan_monitor through the agent, reading a cache's statistics MBean from a JVM's JMX. */
class InfinispanMonitorTest
{
  @Test
  void readsCacheStatisticsMBean() throws Exception
  {
    Map<String, Object> stats = new HashMap<String, Object>();
    for (String name : new String[] { "averageReadTime", "averageRemoveTime", "averageWriteTime", "elapsedTime", "evictions", "hits", "misses",
        "offHeapMemoryUsed", "removeHits", "removeMisses", "stores", "timeSinceReset", "timeSinceStart" })
      stats.put(name, 1L);
    stats.put("hits", 30L);
    stats.put("misses", 10L);
    stats.put("offHeapMemoryUsed", 2048L);
    stats.put("hitRatio", 0.75);
    stats.put("readWriteRatio", 2.0);
    stats.put("numberOfEntries", 12);
    stats.put("numberOfEntriesInMemory", 12);
    stats.put("requiredMinimumNumberOfNodes", 1);
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("jboss.datagrid-infinispan:type=Cache,name=\"orders(dist_sync)\",manager=\"clustered\",component=Statistics", stats);
      List<String> samples = agent.runMonitor("cm_infinispan_monitor -h 127.0.0.1 -p " + jmx.port + " -S cache", 2);
      assertEquals(2, samples.size(), samples.toString());
      // the cache and its manager, quotes dropped, are the vector; 18 values in a fixed order, off-heap memory in KB
      assertEquals("0:orders(dist_sync)>clustered|1 1 1 1 1 0.75 30 10 1 1 12 12 2 2.0 1 1 1 1", samples.get(0).trim());
    }
  }
}
