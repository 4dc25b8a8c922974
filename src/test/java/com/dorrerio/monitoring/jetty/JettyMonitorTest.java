package com.dorrerio.monitoring.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_jetty_server_stats through the agent, reading Jetty's queued thread pool MBean from a JVM's JMX. */
class JettyMonitorTest
{
  @Test
  void readsQueuedThreadPoolMBean() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("org.eclipse.jetty.util.thread:type=queuedthreadpool,id=0", Map.<String, Object>of("busyThreads", 4, "idleThreads", 6, "maxThreads", 200,
          "minThreads", 8, "queueSize", 2, "threads", 10));
      List<String> samples = agent.runMonitor("cm_jetty_server_stats -h 127.0.0.1 -p " + jmx.port + " -s threadpool", 2);
      // busy idle threads queue max min
      assertEquals(List.of("4 6 10 2 200 8 ", "4 6 10 2 200 8 "), samples);
    }
  }
}
