package com.dorrerio.monitoring.couchbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_couch_base_monitor through the agent against Couchbase's REST API (a stand-in serving its JSON), with the shipped bin/couchbase_monitor.config. */
class CmCouchBaseMonitorTest
{
  @Test
  void samplesClusterStorageInGigabytes() throws Exception
  {
    try (HttpStandIn couchbase = new HttpStandIn(); Agent agent = new Agent())
    {
      long gb = 1024L * 1024 * 1024;
      couchbase.on("/pools/default", "{\"storageTotals\":{\"ram\":{\"total\":" + 8 * gb + ",\"used\":" + 2 * gb + ",\"usedByData\":" + gb
          + ",\"quotaTotal\":" + 4 * gb + ",\"quotaUsed\":" + gb + ",\"quotaUsedPerNode\":" + gb + ",\"quotaTotalPerNode\":" + 4 * gb + "},"
          + "\"hdd\":{\"total\":" + 100 * gb + ",\"used\":" + 25 * gb + ",\"usedByData\":" + 5 * gb + ",\"quotaTotal\":" + 100 * gb + ",\"free\":" + 75 * gb + "}},"
          + "\"nodes\":[{\"hostname\":\"n1\",\"systemStats\":{\"cpu_utilization_rate\":12.5},\"interestingStats\":{\"curr_items\":7}}]}");
      List<String> lines = agent.runMonitor("cm_couch_base_monitor -H 127.0.0.1 -P " + couchbase.port() + " -u admin -p secret -S Cluster", 2);
      // the configured RAM then HDD metrics, bytes in GB, percentages worked out from used and total
      assertEquals(List.of("8 2 1 4 1 1 4 25 25 100 25 5 100 75 25", "8 2 1 4 1 1 4 25 25 100 25 5 100 75 25"), lines);
      // basic authentication with the given user
      assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("admin:secret".getBytes()),
          couchbase.requestHeaders.get(0).get("Authorization").get(0));
      // node stats: one line each sample, with no empty line after it (metrics the node lacks are NaN)
      lines = agent.runMonitor("cm_couch_base_monitor -H 127.0.0.1 -P " + couchbase.port() + " -u admin -p secret -S Node", 2);
      String node = "12.5" + " NaN".repeat(9) + " 7" + " NaN".repeat(9) + " 0 0";
      assertEquals(List.of("0:n1|" + node, "0|" + node), lines);
    }
  }

  @Test
  void keepsEachClusterValueInItsPlaceWhenTheResponseLacksOne() throws Exception
  {
    try (HttpStandIn couchbase = new HttpStandIn(); Agent agent = new Agent())
    {
      long gb = 1024L * 1024 * 1024;
      // no quotaUsedPerNode in ram
      couchbase.on("/pools/default", "{\"storageTotals\":{\"ram\":{\"total\":" + 8 * gb + ",\"used\":" + 2 * gb + ",\"usedByData\":" + gb
          + ",\"quotaTotal\":" + 4 * gb + ",\"quotaUsed\":" + gb + ",\"quotaTotalPerNode\":" + 4 * gb + "},"
          + "\"hdd\":{\"total\":" + 100 * gb + ",\"used\":" + 25 * gb + ",\"usedByData\":" + 5 * gb + ",\"quotaTotal\":" + 100 * gb + ",\"free\":" + 75 * gb + "}}}");
      List<String> lines = agent.runMonitor("cm_couch_base_monitor -H 127.0.0.1 -P " + couchbase.port() + " -u admin -p secret -S Cluster", 1);
      assertEquals(List.of("8 2 1 4 1 NaN 4 25 25 100 25 5 100 75 25"), lines);
    }
  }
}
