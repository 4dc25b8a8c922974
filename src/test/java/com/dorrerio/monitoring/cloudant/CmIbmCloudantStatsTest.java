package com.dorrerio.monitoring.cloudant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_ibm_cloudant_stats through the agent, its account's monitoring API reached through the
 * monitor's HTTP proxy setting (a stand-in on loopback that answers as the API).
 */
class CmIbmCloudantStatsTest
{
  @Test
  void readsTheNewestPointOfEachSeries() throws Exception
  {
    String body = "{\"start\":1000,\"end\":1600,\"target_responses\":["
        + "{\"target\":\"acct Used disk space\",\"datapoints\":[[1073741824.0,1000],[2147483648.0,1300]]},"
        + "{\"target\":\"acct Free disk space\",\"datapoints\":[[1073741824.0,1000],[null,1300]]},"
        + "{\"target\":\"acct GET\",\"datapoints\":[[5.0,1000],[7.0,1300]]},"
        + "{\"target\":\"acct 2xx\",\"datapoints\":[[3.0,1000],[null,1300]]}]}";
    try (HttpStandIn api = new HttpStandIn().on("/_api/v2/monitoring/", body); Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ibm_cloudant_stats -h acct -c c1 -U 127.0.0.1:" + api.port() + " -N pu -T pp -u u -p p -i 1000", 1);
      // used and free disk in GiB, then "avg min max count" of each rate series (key-value emits, map
      // docs, 2xx..5xx, GET ..., response time, reads, writes): the 2xx series has no point in the
      // interval, GET its newest
      assertEquals("2 0 " + "0 0 0 0 ".repeat(2) + "0.0 0.0 0.0 0.0 " + "0 0 0 0 ".repeat(3) + "7.0 7.0 7.0 1.0 " + "0 0 0 0 ".repeat(8).trim(), samples.get(0));
      assertTrue(api.requests.contains("GET /_api/v2/monitoring/rate/verb?cluster=c1&format=json"), api.requests.toString());
      assertEquals(List.of("Basic dTpw"), api.requestHeaders.get(0).get("Authorization"));
    }
  }

  @Test
  void readsWholeNumberPointsOfASeriesShorterThanTheInterval() throws Exception
  {
    // points one second apart as whole numbers (bytes, counts), fewer of them than the 5 s interval covers
    String body = "{\"start\":1000,\"end\":1002,\"target_responses\":["
        + "{\"target\":\"acct Used disk space\",\"datapoints\":[[1073741824,1000],[2147483648,1001]]},"
        + "{\"target\":\"acct GET\",\"datapoints\":[[5,1000],[7,1001]]}]}";
    try (HttpStandIn api = new HttpStandIn().on("/_api/v2/monitoring/", body); Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ibm_cloudant_stats -h acct -c c1 -U 127.0.0.1:" + api.port() + " -N pu -T pp -u u -p p -i 5000", 1);
      // used disk from its newest point, GET over both points; the series not reported stay four zeros
      assertEquals("2 " + "0 0 0 0 ".repeat(7) + "6.0 5.0 7.0 2.0 " + "0 0 0 0 ".repeat(8).trim(), samples.get(0));
    }
  }
}
