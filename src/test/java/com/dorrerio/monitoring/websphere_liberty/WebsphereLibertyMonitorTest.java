package com.dorrerio.monitoring.websphere_liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_websphere_liberty_stats through the agent, reading Liberty's session MBean from a JVM's JMX. */
class WebsphereLibertyMonitorTest
{
  @Test
  void readsSessionStatsMBean() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("WebSphere:type=SessionStats,name=default_host/shop", Map.<String, Object>of("CreateCount", 9L, "InvalidatedCount", 4L,
          "InvalidatedCountbyTimeout", 1L, "ActiveCount", 2L, "LiveCount", 5L));
      List<String> samples = agent.runMonitor("cm_websphere_liberty_stats -h 127.0.0.1 -p " + jmx.port + " -M Session", 2);
      assertEquals(2, samples.size(), samples.toString());
      // the application's path, "/" made "_", and the type are the vector; created invalidated timed-out active live
      assertEquals("0:default_host_shop_SessionStats|9 4 1 2 5", samples.get(0).trim());
    }
  }
}
