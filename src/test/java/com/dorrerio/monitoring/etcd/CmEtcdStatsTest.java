package com.dorrerio.monitoring.etcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_etcd_stats through the agent against an etcd member's v2 stats API (a stand-in serving its JSON). */
class CmEtcdStatsTest
{
  @Test
  void samplesSelfStatsOfMember() throws Exception
  {
    try (HttpStandIn etcd = new HttpStandIn(); Agent agent = new Agent())
    {
      etcd.on("/v2/stats/self", "{\"name\":\"infra1\",\"id\":\"8e9e05c52164694d\",\"state\":\"StateLeader\",\"recvAppendRequestCnt\":5,"
          + "\"sendAppendRequestCnt\":7,\"sendPkgRate\":2.5,\"sendBandwidthRate\":256}");
      etcd.on("/v2/machines", "http://127.0.0.1:" + etcd.port());
      List<String> lines = agent.runMonitor("cm_etcd_stats -U 127.0.0.1:" + etcd.port() + " -s self", 2);
      // members from /v2/machines, each named by its self stats; a leader sends (no receive rates), bandwidth in kbps
      assertEquals(List.of("0:infra1|5 7 0 2.5 0 2", "0|5 7 0 2.5 0 2"), lines);
    }
  }

  @Test
  void samplesTheMembersAfterOneThatDoesNotAnswer() throws Exception
  {
    try (HttpStandIn etcd = new HttpStandIn(); Agent agent = new Agent())
    {
      etcd.on("/v2/stats/self", "{\"name\":\"infra1\",\"id\":\"8e9e05c52164694d\",\"state\":\"StateLeader\",\"recvAppendRequestCnt\":5,"
          + "\"sendAppendRequestCnt\":7,\"sendPkgRate\":2.5,\"sendBandwidthRate\":256}");
      etcd.on("/v2/machines", "http://127.0.0.1:" + JavaMain.freePort() + ", http://127.0.0.1:" + etcd.port());
      List<String> lines = agent.runMonitor("cm_etcd_stats -U 127.0.0.1:" + etcd.port() + " -s self", 4).stream().filter(line -> !line.startsWith("Event:")).toList();
      // the first member is down (an event each sample); the second is still sampled
      assertEquals(List.of("0:infra1|5 7 0 2.5 0 2", "0|5 7 0 2.5 0 2"), lines);
    }
  }
}
