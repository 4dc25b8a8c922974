package com.dorrerio.monitoring.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_apache_tomcat_stats through the agent, reading Tomcat's thread pool MBeans from a JVM's JMX. */
class TomcatMonitorTest
{
  @Test
  void readsThreadPoolMBeans() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("Catalina:type=ThreadPool,name=\"http-nio-8080\"", Map.<String, Object>of("currentThreadCount", 10, "currentThreadsBusy", 3));
      List<String> samples = agent.runMonitor("cm_apache_tomcat_stats -h 127.0.0.1 -p " + jmx.port + " -S threadpool", 2);
      // the pool's name with its quotes dropped and "-" kept is the vector; busy then total threads
      assertEquals(2, samples.size(), samples.toString());
      assertEquals("0:http-nio-8080|3 10", samples.get(0).trim());
      assertEquals("0|3 10", samples.get(1).trim());
    }
  }
}
