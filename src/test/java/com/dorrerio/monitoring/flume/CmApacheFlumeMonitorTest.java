package com.dorrerio.monitoring.flume;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_apache_flume_monitor through the agent against a Flume agent's channel MBean over JMX. */
class CmApacheFlumeMonitorTest
{
  @Test
  void samplesChannelsWithNamesMadePlain() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("org.apache.flume.channel:type=/c1.main", Map.of("ChannelCapacity", 100L, "ChannelFillPercentage", 12.5, "ChannelSize", 12L,
          "EventPutAttemptCount", 40L, "EventPutSuccessCount", 38L, "EventTakeAttemptCount", 30L, "EventTakeSuccessCount", 26L));

      List<String> lines = agent.runMonitor("cm_apache_flume_monitor -S channel -h 127.0.0.1 -p " + jmx.port, 2);
      assertEquals(List.of("0:c1_main|100 12.5 12 40 38 30 26", "0|100 12.5 12 40 38 30 26"), lines);
    }
  }
}
