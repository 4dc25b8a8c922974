package com.dorrerio.monitoring.azkaban_jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_azkaban_jmx_monitor through the agent against an Azkaban executor's job callback MBean over JMX. */
class CmAzkabanJmxMonitorTest
{
  @Test
  void samplesJobCallbacksOfExecutor() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("azkaban.execapp.jmx.JmxJobCallback:name=jobCallbackJMXMBean",
          Map.of("NumJobCallbacks", 9L, "NumSuccessfulJobCallbacks", 6L, "NumFailedJobCallbacks", 2L, "NumActiveJobCallbacks", 1L));

      List<String> lines = agent.runMonitor("cm_azkaban_jmx_monitor -S jobCallback -h 127.0.0.1 -p " + jmx.port, 2);
      // one line a sample, with no vector: calls, succeeded, failed, active
      assertEquals(List.of("9 6 2 1", "9 6 2 1"), lines);
    }
  }
}
