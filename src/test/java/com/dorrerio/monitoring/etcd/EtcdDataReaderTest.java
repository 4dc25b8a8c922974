package com.dorrerio.monitoring.etcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

/**
 * EtcdDataReader as cm_etcd_stats drives it each sample (its maps reset by initializemap, then one
 * member's stats at a time): a leader's self stats carry its send rates, a follower's its receive
 * rates, members are named through the self map by id, and a member gone from a later sample is
 * deleted.
 */
class EtcdDataReaderTest
{
  private static JSONObject json(String text) throws Exception
  {
    return (JSONObject) new JSONParser().parse(text);
  }

  @Test
  void selfStatsOfLeaderAndFollowersAcrossSamples() throws Exception
  {
    CmonLog log = new CmonLog("EtcdDataReaderTest_debug.log", "EtcdDataReaderTest_error.log", new CmonConfig());
    LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
    members.put("node1", "id1");
    members.put("node2", "id2");
    HashMap<String, Integer> seqIds = new HashMap<String, Integer>();
    EtcdDataReader reader = new EtcdDataReader(log, "self", members, "etcd", ">", seqIds, "", new CmonUtils(new CmonConfig(), log, "test"));
    String leader = "{\"name\":\"node1\",\"id\":\"id1\",\"state\":\"StateLeader\",\"recvAppendRequestCnt\":0,\"sendAppendRequestCnt\":5,\"sendPkgRate\":2.5,\"sendBandwidthRate\":1024}";

    reader.initializemap("self");
    reader.setEachNodeInternalStats(json(leader));
    reader.setEachNodeInternalStats(json("{\"name\":\"node2\",\"id\":\"id2\",\"state\":\"StateFollower\",\"recvAppendRequestCnt\":7,\"sendAppendRequestCnt\":0,"
        + "\"recvPkgRate\":1.25,\"recvBandwidthRate\":12800}"));
    List<String> first = reader.printResult();
    // append requests received and sent, packets received and sent a second, kbit/s received and sent
    assertEquals(2, first.size(), first.toString());
    assertEquals(List.of("etcd>node1|0 5 0 2.5 0 8\n", "etcd>node2|7 0 1.25 0 100 0\n"),
        List.of(first.get(0).substring(2), first.get(1).substring(2)).stream().sorted().toList());

    members.remove("node2");
    reader.initializemap("self");
    reader.setEachNodeInternalStats(json(leader));
    List<String> second = reader.printResult();
    int gone = seqIds.get("etcd>node1") == 0 ? 1 : 0;
    assertEquals(List.of(seqIds.get("etcd>node1") + "|0 5 0 2.5 0 8\n", "DELETE_VECTOR|" + gone + ":etcd>node2 \n"), second);
  }
}
