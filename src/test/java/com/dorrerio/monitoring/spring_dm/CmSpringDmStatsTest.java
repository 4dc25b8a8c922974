package com.dorrerio.monitoring.spring_dm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/**
 * cm_spring_dm_stats through the agent against a JMX RMI host that holds the server's catalina
 * ThreadPool MBeans of two connectors.
 */
class CmSpringDmStatsTest
{
  @Test
  void printsTheThreadPoolOfTheConnector() throws Exception
  {
    try (JmxHost host = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      host.add("springsource.server.catalina:type=ThreadPool,name=http-8081", Map.of("maxThreads", 200, "backlog", 100, "currentThreadsBusy", 3,
          "acceptorThreadCount", 1, "threadPriority", 5, "soLinger", -1, "currentThreadCount", 10));
      host.add("springsource.server.catalina:type=ThreadPool,name=http-9090", Map.of("maxThreads", 50));
      List<String> samples = agent.runMonitor("cm_spring_dm_stats -h 127.0.0.1 -p " + host.port + " -s ThreadPool -a http-8081 -l DATA -i 1000", 2);
      // negative values are shown as 0, a missing attribute (soTimeout) as 0
      assertEquals(List.of("200 100 3 1 5 0 0 10 ", "200 100 3 1 5 0 0 10 "), samples);
    }
  }
}
