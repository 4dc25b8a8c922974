package com.dorrerio.monitoring.jboss.ga;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_jboss_stats through the agent, reading the jboss.web thread pool MBean of a JVM's JMX. */
class CmJbossStatsTest
{
  @Test
  void readsWebThreadPools() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("jboss.web:type=ThreadPool,name=/http-8080", Map.<String, Object>of("maxThreads", 200, "acceptorThreadCount", 1,
          "currentThreadCount", 10, "currentThreadsBusy", 3, "backlog", 100, "threadPriority", 5));
      List<String> samples = agent.runMonitor("cm_jboss_stats -Q -h 127.0.0.1 -p " + jmx.port + " -q jboss.web -S ThreadPool -i 1000", 2);
      // the pool's name without its leading "/"; max, acceptor, current and busy threads, backlog, priority
      assertEquals(List.of("0:http-8080|200 1 10 3 100 5", "0|200 1 10 3 100 5"), samples);
    }
  }
}
