package com.dorrerio.monitoring.cassandra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_cassandra_stats through the agent against a Cassandra node's thread pool metric MBeans over JMX. */
class CmCassandraStatsTest
{
  @Test
  void samplesThreadPoolsByPathAndScope() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      String pool = "org.apache.cassandra.metrics:type=ThreadPools,path=request,scope=ReadStage,name=";
      jmx.add(pool + "ActiveTasks", Map.of("Value", 2));
      jmx.add(pool + "PendingTasks", Map.of("Value", 3L));
      jmx.add(pool + "CompletedTasks", Map.of("Value", 100L));
      jmx.add(pool + "CurrentlyBlockedTasks", Map.of("Count", 0L));
      jmx.add(pool + "TotalBlockedTasks", Map.of("Count", 1L));

      List<String> lines = agent.runMonitor("cm_cassandra_stats -t tpstats -h 127.0.0.1 -p " + jmx.port, 2);
      // one vector a pool and scope: active, pending, completed, currently blocked, total blocked
      assertEquals(List.of("0:request>ReadStage|2 3 100 0 1", "0|2 3 100 0 1"), lines);
    }
  }
}
