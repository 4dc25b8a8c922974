package com.dorrerio.monitoring.akamai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_akamai_tx_stats through the agent against Akamai's token and page group report APIs (a stand-in; both URLs are options). */
class CmAkamaiTxStatsTest
{
  @Test
  void samplesPageGroupsAndOverallWithToken() throws Exception
  {
    try (HttpStandIn akamai = new HttpStandIn(); Agent agent = new Agent())
    {
      akamai.on("/token", "{\"token\":\"tk-9\"}");
      akamai.on("/report", "{\"columnNames\":[\"Page Group\",\"MoE (ms)\",\"Measurements\"],\"data\":[[\"Home Page\",\"12.5\",\"30\"],[\"Cart\",\"7.5\",\"90\"]]}");
      List<String> lines = agent.runMonitor("cm_akamai_tx_stats -t " + akamai.url() + "/token -a " + akamai.url() + "/report -s apitok -q 60", 3);
      // MoE, measurements and their rate over the interval for each page group (spaces made "_"), and their sums as Overall
      assertTrue(lines.containsAll(List.of("0:Overall|20 120 120", "1:Home_Page|12.5 30 30", "2:Cart|7.5 90 90"))
          || lines.stream().map(l -> l.substring(l.indexOf(':'))).toList().containsAll(List.of(":Overall|20 120 120", ":Home_Page|12.5 30 30", ":Cart|7.5 90 90")), lines.toString());
      assertEquals("GET /token", akamai.requests.get(0));
      assertEquals("GET /report?timezone=US/Central&format=json&date-comparator=Last&trailing-seconds=60", akamai.requests.get(1));
      assertEquals("Bearer tk-9", akamai.requestHeaders.get(1).get("Authorization").get(0));
    }
  }
}
