package com.dorrerio.monitoring.hikariCP;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_hikari_cp_monitor through the agent against HikariCP's Pool and PoolConfig MBeans over JMX. */
class CmHikariCpMonitorTest
{
  @Test
  void joinsPoolAndItsConfigByPoolName() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("com.zaxxer.hikari:type=Pool (orders)", Map.of("ThreadsAwaitingConnection", 1, "ActiveConnections", 3, "TotalConnections", 8,
          "IdleConnections", 5));
      Map<String, Object> config = new LinkedHashMap<String, Object>();
      config.put("PoolName", "orders");
      config.put("ConnectionTimeout", 30000L);
      config.put("IdleTimeout", 600000L);
      config.put("ValidationTimeout", 5000L);
      config.put("MaximumPoolSize", 10);
      config.put("LeakDetectionThreshold", 2500L);
      config.put("MaxLifetime", 1800000L);
      config.put("MinimumIdle", 2);
      jmx.add("com.zaxxer.hikari:type=PoolConfig (orders)", config);

      List<String> lines = agent.runMonitor("cm_hikari_cp_monitor -h 127.0.0.1 -p " + jmx.port, 2);
      // times in seconds
      assertEquals(List.of("0:orders|3 5 8 30 600 5 10 2.5 1800 2 1 ", "0|3 5 8 30 600 5 10 2.5 1800 2 1 "), lines);
    }
  }
}
