package com.dorrerio.monitoring.hadoop.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_hadoop_stats through the agent against a YARN NodeManager's and an HBase master's metrics MBeans over JMX. */
class CmHadoopStatsTest
{
  @Test
  void samplesNodeManagerFromSecondSampleOn() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> metrics = new LinkedHashMap<String, Object>();
      String[] names = { "ContainersCompleted", "ContainersFailed", "ContainersIniting", "ContainersRunning", "AllocatedContainers",
          "ContainersKilled", "ContainersLaunched", "AllocatedGB", "AvailableGB" };
      for (int i = 0; i < names.length; i++)
        metrics.put(names[i], i + 1);
      jmx.add("Hadoop:service=NodeManager,name=NodeManagerMetrics", metrics);

      List<String> lines = agent.runMonitor("cm_hadoop_stats -T NodeManager -h 127.0.0.1 -p " + jmx.port, 2);
      // the first sample only sets the baseline; the node's counters come as one line with no vector
      assertEquals(List.of("1 2 3 4 5 6 7 8 9", "1 2 3 4 5 6 7 8 9"), lines);

      // HBase master: clusterRequests up by 10000 over a 2 s interval is 5000 requests a second
      Map<String, Object> server = new LinkedHashMap<String, Object>(Map.of("numRegionServers", 3, "clusterRequests", 1000L));
      jmx.add("Hadoop:service=HBase,name=Master,sub=Server", server);
      try (Agent.Connection master = agent.startMonitor("cm_hadoop_stats -T Master -i 2000 -h 127.0.0.1 -p " + jmx.port))
      {
        assertEquals("3 0 0 0 0 0", master.readLine());
        server.put("clusterRequests", 11000L);
        String line = master.readLine();
        // the change may come after the second sample was taken
        assertEquals("3 0 0 5000 0 0", line.equals("3 0 0 0 0 0") ? master.readLine() : line);
      }
    }
  }
}
