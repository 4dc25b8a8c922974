package com.dorrerio.monitoring.hazelcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_hazelcast_stats through the agent against a Hazelcast member's topic MBeans over JMX. */
class CmHazelcastStatsTest
{
  @Test
  void samplesTopicsLeavingOutNegativeFilter() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("com.hazelcast:type=ITopic,instance=hz1,name=orders", Map.of("localPublishOperationCount", 5L, "localReceiveOperationCount", 7L));
      jmx.add("com.hazelcast:type=ITopic,instance=hz1,name=audit", Map.of("localPublishOperationCount", 1L, "localReceiveOperationCount", 2L));

      List<String> lines = agent.runMonitor("cm_hazelcast_stats -Q -S topic -N audit -h 127.0.0.1 -p " + jmx.port, 2);
      assertEquals(List.of("0:hz1>orders|5 7", "0|5 7"), lines);
    }
  }
}
