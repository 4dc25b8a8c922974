package com.dorrerio.monitoring.hadoop.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

  static Map<String, Object> zookeeper(long connections, long latency)
  {
    return new LinkedHashMap<String, Object>(Map.of("MaxClientCnxnsPerHost", 60, "NumAliveConnections", connections, "AvgRequestLatency", latency, "PacketsSent", 1000L, "PacketsReceived", 500L, "OutstandingRequests", 0L));
  }

  @Test
  void samplesEachZookeeperServerWithItsOwnValues() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("org.apache.ZooKeeperService:name0=ReplicatedServer_id1,name1=replica.1,name2=Leader,name3=Connections", zookeeper(4, 2));
      jmx.add("org.apache.ZooKeeperService:name0=ReplicatedServer_id1,name1=replica.2,name2=Follower,name3=Connections", zookeeper(3, 1));
      jmx.add("org.apache.ZooKeeperService:name0=ReplicatedServer_id1,name1=replica.3,name2=Observer,name3=Connections", zookeeper(9, 9));
      List<String> lines = agent.runMonitor("cm_hadoop_stats -T zookeeper -i 1000 -h 127.0.0.1 -p " + jmx.port, 3);
      Set<String> vectors = Set.of(lines.get(0).substring(2), lines.get(1).substring(2), lines.get(2).substring(2));
      // packet rates, then MaxClientCnxnsPerHost, NumAliveConnections, AvgRequestLatency; an observer's values are not read
      assertEquals(Set.of("ReplicatedServer_id1>replica.1>Leader|0 0 0 60 4 2", "ReplicatedServer_id1>replica.2>Follower|0 0 0 60 3 1",
          "ReplicatedServer_id1>replica.3>Observer|0 0 0 0 0 0"), vectors, lines.toString());
    }
  }

  @Test
  void ratesEachZookeeperServerFromItsOwnPreviousSample() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      Map<String, Object> leader = zookeeper(4, 2), follower = zookeeper(3, 1);
      jmx.add("org.apache.ZooKeeperService:name0=ReplicatedServer_id1,name1=replica.1,name2=Leader,name3=Connections", leader);
      jmx.add("org.apache.ZooKeeperService:name0=ReplicatedServer_id1,name1=replica.2,name2=Follower,name3=Connections", follower);
      try (Agent.Connection zk = agent.startMonitor("cm_hadoop_stats -T zookeeper -i 2000 -h 127.0.0.1 -p " + jmx.port))
      {
        zk.readLines(2);
        // over the 2 s interval the leader sends 2000 and receives 1000 packets more, the follower 1 and 3 more
        leader.putAll(Map.of("PacketsSent", 3000L, "PacketsReceived", 1500L));
        follower.putAll(Map.of("PacketsSent", 1001L, "PacketsReceived", 503L));
        List<String> lines = zk.readLines(2);
        // the change may come after the second sample was taken
        if (lines.get(0).contains("|0 0 0 "))
          lines = zk.readLines(2);
        // later samples give the vector's index only; the leader is the one with 4 connections
        assertEquals(Set.of("1000 500 0 60 4 2", "0.5 1.5 0 60 3 1"), Set.of(lines.get(0).substring(2), lines.get(1).substring(2)), lines.toString());
      }
    }
  }
}
