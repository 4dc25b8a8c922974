package com.dorrerio.monitoring.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_alert_rest_stats through the agent, against an alert REST host on loopback. */
class AlertRestStatsTest
{
  @Test
  void sendsAlertCountsOfEachVectorPerSeverity() throws Exception
  {
    try (HttpStandIn host = new HttpStandIn(); Agent agent = new Agent())
    {
      host.on("/alerts", "{\"message\":\"OK\",\"monData\":[{\"name\":\"Tier1\",\"child\":[{\"name\":\"Server1\",\"data\":{\"critical\":2,\"major\":3,\"minor\":5}}]}]}");
      List<String> lines = agent.runMonitor("cm_alert_rest_stats -U " + host.url() + "/alerts -i 1000", 8);
      // a vector per severity, named once, with its count and count per minute (1 s interval)
      assertEquals(List.of("Tier1>Server1>Critical|2 120", "Tier1>Server1>Major|3 180", "Tier1>Server1>Minor|5 300", "Tier1>Server1>Overall|10 600"),
          lines.subList(0, 4).stream().map(line -> line.substring(line.indexOf(':') + 1)).sorted().toList());
      for (String line : lines.subList(4, 8))
        assertTrue(line.matches("[0-3]\\|\\d+ \\d+"), line);
      String request = host.requests.get(0);
      assertTrue(request.startsWith("GET /alerts?trNumber=1234&startTimeLong="), request);
      long start = Long.parseLong(request.replaceAll(".*startTimeLong=(\\d+).*", "$1"));
      long end = Long.parseLong(request.replaceAll(".*endTimeLong=(\\d+).*", "$1"));
      assertEquals(1000, end - start);
      assertTrue(request.matches(".*&level=1&source=_\\d+"), request);
    }
  }

  @Test
  void keepsTheCountsOfATierWithChildren() throws Exception
  {
    try (HttpStandIn host = new HttpStandIn(); Agent agent = new Agent())
    {
      host.on("/alerts", "{\"message\":\"OK\",\"monData\":[{\"name\":\"AppTier\",\"data\":{\"critical\":3,\"major\":5,\"minor\":8},\"child\":["
          + "{\"name\":\"srv1\",\"data\":{\"critical\":1,\"major\":2,\"minor\":3}},{\"name\":\"srv2\",\"data\":{\"critical\":2,\"major\":3,\"minor\":5}}]}]}");
      List<String> lines = agent.runMonitor("cm_alert_rest_stats -U " + host.url() + "/alerts -i 1000", 12);
      List<String> counts = lines.stream().map(line -> line.substring(line.indexOf(':') + 1, line.indexOf(' '))).sorted().toList();
      assertEquals(List.of("AppTier>Critical|3", "AppTier>Major|5", "AppTier>Minor|8", "AppTier>Overall|16",
          "AppTier>srv1>Critical|1", "AppTier>srv1>Major|2", "AppTier>srv1>Minor|3", "AppTier>srv1>Overall|6",
          "AppTier>srv2>Critical|2", "AppTier>srv2>Major|3", "AppTier>srv2>Minor|5", "AppTier>srv2>Overall|10"), counts);
    }
  }

  @Test
  void sendsZeroForVectorsGoneFromTheResponse() throws Exception
  {
    try (HttpStandIn host = new HttpStandIn(); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      host.on("/alerts", "{\"message\":\"OK\",\"monData\":[{\"name\":\"S1\",\"data\":{\"critical\":1,\"major\":0,\"minor\":0}},{\"name\":\"S2\",\"data\":{\"critical\":0,\"major\":4,\"minor\":0}}]}");
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_alert_rest_stats -U " + host.url() + "/alerts -i 1000 -c 7;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=alerts");
      Map<String, String> ids = new HashMap<String, String>();
      for (int i = 0; i < 8; i++)
      {
        String line = controller.readLine();
        ids.put(line.substring(line.indexOf(':') + 1, line.indexOf('|')), line.substring(0, line.indexOf(':')));
      }
      // S2 is gone from the response and S1 has a new count
      host.on("/alerts", "{\"message\":\"OK\",\"monData\":[{\"name\":\"S1\",\"data\":{\"critical\":3,\"major\":0,\"minor\":0}}]}");
      List<String> expected = List.of(ids.get("S1>Critical") + "|3 180", ids.get("S2>Major") + "|0 0", ids.get("S2>Overall") + "|0 0");
      List<String> read = new ArrayList<String>();
      for (String line; !read.containsAll(expected) && read.size() < 40 && (line = controller.readLine()) != null;)
        read.add(line);
      assertTrue(read.containsAll(expected), read.toString());
      // the category option reaches the request
      assertTrue(host.requests.get(0).contains("&category=7&"), host.requests.get(0));
    }
  }

  @Test
  void sendsZeroForAllVectorsWhenTheResponseEmpties() throws Exception
  {
    try (HttpStandIn host = new HttpStandIn(); Agent agent = new Agent())
    {
      host.on("/alerts", "{\"message\":\"OK\",\"monData\":[{\"name\":\"S1\",\"data\":{\"critical\":2,\"major\":0,\"minor\":0}}]}");
      try (Agent.Connection controller = agent.startMonitor("cm_alert_rest_stats -U " + host.url() + "/alerts -i 1000"))
      {
        Map<String, String> ids = new HashMap<String, String>();
        for (int i = 0; i < 4; i++)
        {
          String line = controller.readLine();
          ids.put(line.substring(line.indexOf(':') + 1, line.indexOf('|')), line.substring(0, line.indexOf(':')));
        }
        // no alert is open any more: the known vectors go on, at zero
        host.on("/alerts", "{\"message\":\"OK\",\"monData\":[]}");
        String zero = ids.get("S1>Critical") + "|0 0";
        List<String> read = new ArrayList<String>();
        for (String line; !read.contains(zero) && read.size() < 40 && (line = controller.readLine()) != null;)
          read.add(line);
        assertTrue(read.contains(zero), read.toString());
      }
    }
  }
}
