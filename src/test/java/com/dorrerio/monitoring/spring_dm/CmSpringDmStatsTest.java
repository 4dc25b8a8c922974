package com.dorrerio.monitoring.spring_dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.SocketException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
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

  @Test
  void endsOnlyItselfWhenTheTestRunIsOver() throws Exception
  {
    // the agent's JVM names test run 55, whose marker is not there, so the first run finds it over
    try (JmxHost host = new JmxHost("jmxrmi");
        Agent agent = new Agent(JavaMain.workFolder(), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort(), "-DMON_TEST_RUN=55")))
    {
      host.add("springsource.server.catalina:type=ThreadPool,name=http-8081", Map.of("maxThreads", 200));
      try (Agent.Connection monitor = agent.startMonitor("cm_spring_dm_stats -h 127.0.0.1 -p " + host.port + " -s ThreadPool -a http-8081 -l DATA -i 1000"))
      {
        assertNull(monitor.readLine());
      }
      catch (SocketException reset)
      {
        // the agent closed the monitor's connection before reading all of it
      }
      // the agent goes on serving
      try (Agent.Connection session = agent.connect())
      {
        session.send("START_SESSION:MON_TEST_RUN=1");
        assertEquals("SESSION_STARTED", session.readLine());
      }
    }
  }
}
