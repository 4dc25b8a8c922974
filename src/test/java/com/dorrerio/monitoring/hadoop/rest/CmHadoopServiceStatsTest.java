package com.dorrerio.monitoring.hadoop.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_hadoop_service_stats through the agent against Ambari's REST API (a stand-in serving its JSON). */
class CmHadoopServiceStatsTest
{
  @Test
  void samplesHdfsOfEachAmbariCluster() throws Exception
  {
    try (HttpStandIn ambari = new HttpStandIn(); Agent agent = new Agent())
    {
      String cluster = ambari.url() + "/api/v1/clusters/prod";
      ambari.on("/api/v1/clusters", "{\"items\":[{\"href\":\"" + cluster + "\",\"Clusters\":{\"cluster_name\":\"prod\"}}]}");
      ambari.on("/api/v1/clusters/prod/services/HDFS/components/NAMENODE", "{\"ServiceComponentInfo\":{\"HeapMemoryUsed\":" + 2L * 1024 * 1024 * 1024 + "},"
          + "\"metrics\":{\"dfs\":{\"namenode\":{\"DeadNodes\":\"{}\",\"LiveNodes\":\"{\\\"dn1:50010\\\":{\\\"a\\\":1},\\\"dn2:50010\\\":{\\\"a\\\":1}}\","
          + "\"FilesAppended\":3,\"FilesDeleted\":4,\"FilesRenamed\":5,\"NonDfsUsedSpace\":0},"
          + "\"FSNamesystem\":{\"CapacityUsedGB\":256,\"CapacityRemainingGB\":768,\"CapacityTotalGB\":1024,\"TotalLoad\":6,\"BlocksTotal\":70,"
          + "\"CorruptBlocks\":1,\"UnderReplicatedBlocks\":2,\"PendingReplicationBlocks\":0}}}}");
      List<String> lines = agent.runMonitor("cm_hadoop_service_stats -U 127.0.0.1:" + ambari.port() + " -u admin -p secret -s HDFSClusterStats", 2);
      // clusters from the cluster list, then each cluster's NameNode: live and dead data nodes, capacities in TB, heap in GB
      assertEquals(List.of("0:prod|2 0 0.25 0.75 1 25 0 2.0 6 3 5 4 70 1 2 0", "0|2 0 0.25 0.75 1 25 0 2.0 6 3 5 4 70 1 2 0"), lines);
      assertEquals("GET /api/v1/clusters", ambari.requests.get(0));
    }
  }

  @Test
  void samplesDataNodesOfEveryCluster() throws Exception
  {
    try (HttpStandIn ambari = new HttpStandIn(); Agent agent = new Agent())
    {
      String clusters = "";
      for (String c : List.of("c1", "c2"))
      {
        String cluster = ambari.url() + "/api/v1/clusters/" + c;
        clusters += (clusters.isEmpty() ? "" : ",") + "{\"href\":\"" + cluster + "\",\"Clusters\":{\"cluster_name\":\"" + c + "\"}}";
        ambari.on("/api/v1/clusters/" + c + "/services/HDFS/components/DATANODE", "{\"host_components\":[{\"href\":\"" + ambari.url() + "/dn/" + c
            + "\",\"HostRoles\":{\"host_name\":\"dn-" + c + "\"}}]}");
        ambari.on("/dn/" + c, "{\"metrics\":{\"dfs\":{\"datanode\":{\"blocks_written\":1,\"blocks_removed\":2,\"blocks_replicated\":3,"
            + "\"blocks_verified\":4,\"bytes_read\":5,\"bytes_written\":6}}}}");
      }
      ambari.on("/api/v1/clusters", "{\"items\":[" + clusters + "]}");
      List<String> lines = agent.runMonitor("cm_hadoop_service_stats -U 127.0.0.1:" + ambari.port() + " -u admin -p secret -s HDFSDataNodeStats", 2);
      // the data node of each cluster, not only of the first
      assertEquals(Set.of("c1>dn-c1", "c2>dn-c2"), new HashSet<>(lines.stream().map(l -> l.replaceAll("^\\d+:|\\|.*", "")).toList()));
    }
  }
}
