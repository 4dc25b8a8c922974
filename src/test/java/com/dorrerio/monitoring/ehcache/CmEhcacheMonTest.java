package com.dorrerio.monitoring.ehcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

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

  @Test
  void reconnectsAfterEachLossOfTheConnectionFromItsOwnLoop() throws Exception
  {
    try (JmxHost jmx = new JmxHost(); Agent agent = new Agent())
    {
      jmx.add("javax.cache:type=CacheStatistics,CacheManager=urn.X-ehcache.jsr107-default-config,Cache=users", Map.of("CachePuts", 4L));
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmx.port + "/jmxrmi");
      JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(url, null, jmx.mbeans);
      server.start();
      try (Agent.Connection samples = agent.startMonitor("cm_ehcache_mon -Q -S JCacheStats -h 127.0.0.1 -p " + jmx.port + " -i 300 -r 30"))
      {
        assertNotNull(next(samples, "|4 0 0 0 0 0 0 0 0 0 0"));
        // the server drops its connections twice and comes back: sampling goes on after each loss
        for (int loss = 0; loss < 2; loss++)
        {
          server.stop();
          assertNotNull(next(samples, "Connection with java process is disconnected"));
          server = JMXConnectorServerFactory.newJMXConnectorServer(url, null, jmx.mbeans);
          server.start();
          assertNotNull(next(samples, "|4 0 0 0 0 0 0 0 0 0 0"), "monitor closed after a lost connection");
        }
        // each loss is caught by the runOnce the monitor started, not one nested under restartMonitor
        String[] failures = Agent.read(agent.home.resolve("logs/cm_ehcache_mon_error_1234_cm_ehcache_mon.log")).split("\\|Exception in runOnce ");
        assertEquals(3, failures.length);
        for (int i = 1; i < failures.length; i++)
          assertFalse(failures[i].split("\\n\\d\\d/")[0].contains("restartMonitor"), "loss " + i + " nested under restartMonitor");
      }
      finally
      {
        server.stop();
      }
    }
  }

  /** The monitor's next line that holds text; null when the monitor closed first. */
  private static String next(Agent.Connection samples, String text) throws Exception
  {
    String line;
    while ((line = samples.readLine()) != null && !line.contains(text))
      ;
    return line;
  }
}
