package com.dorrerio.monitoring.server_health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_server_health_stats_v2 through the agent: an HTTP check, a socket check that answers and one that doesn't. */
class ServerHealthMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void countsServersUpAndDownOfTier() throws Exception
  {
    try (HttpStandIn http = new HttpStandIn().on("/health", "ok"); ServerSocket socket = new ServerSocket(0); Agent agent = new Agent())
    {
      Path config = dir.resolve("health.json");
      Files.writeString(config, "{\"cfg\":[{\"tier\":\"web\",\"active\":\"true\",\"servers\":["
          + "{\"dn\":\"app\",\"t\":\"http\",\"in\":\"health\",\"url\":\"" + http.url() + "/health\",\"method\":\"GET\",\"prop\":{\"sc\":\"2xx\"}},"
          + "{\"dn\":\"sock\",\"t\":\"socket\",\"in\":\"i1\",\"host\":\"127.0.0.1\",\"port\":\"" + socket.getLocalPort() + "\"},"
          + "{\"dn\":\"dead\",\"t\":\"socket\",\"in\":\"i2\",\"host\":\"127.0.0.1\",\"port\":\"" + JavaMain.freePort() + "\"}]}]}");
      List<String> samples = agent.runMonitor("cm_server_health_stats_v2 -f " + config + " -s tier", 3);
      assertEquals(3, samples.size(), samples.toString());
      // total up down %up
      assertEquals("0:overall|3.0 2.0 1.0 66.667", samples.get(0));
      assertEquals("0|3.0 2.0 1.0 66.667", samples.get(2));
      assertTrue(http.requests.contains("GET /health"), http.requests.toString());
    }
  }

  @Test
  void postsItsBodyWithTheConfiguredHeaders() throws Exception
  {
    try (HttpStandIn http = new HttpStandIn().on("/order", "ok"); Agent agent = new Agent())
    {
      Path config = dir.resolve("health.json");
      // the body is URL-encoded in the file
      Files.writeString(config, "{\"cfg\":[{\"tier\":\"web\",\"active\":\"true\",\"servers\":["
          + "{\"dn\":\"app\",\"t\":\"http\",\"in\":\"order\",\"url\":\"" + http.url() + "/order\",\"method\":\"POST\",\"postBody\":\"Pr%C3%BCfung\","
          + "\"urlHeader\":\"X-Tenant:t1\",\"prop\":{\"sc\":\"2xx\"}}]}]}");
      List<String> samples = agent.runMonitor("cm_server_health_stats_v2 -f " + config + " -s tier", 1);
      assertEquals("0:overall|1.0 1.0 0.0 100", samples.get(0));
      int r = http.awaitRequest("POST /order", "POST /order"::equals);
      assertEquals(List.of("t1"), http.requestHeaders.get(r).get("X-tenant"));
      assertEquals("Pr\u00fcfung", http.requestBodies.get(r));
    }
  }

  @Test
  void negativeSearchCountsAServerUpWhoseAnswerLacksTheText() throws Exception
  {
    try (HttpStandIn http = new HttpStandIn().on("/health", "ok"); Agent agent = new Agent())
    {
      Path config = dir.resolve("health.json");
      Files.writeString(config, "{\"cfg\":[{\"tier\":\"web\",\"active\":\"true\",\"servers\":["
          + "{\"dn\":\"app\",\"t\":\"http\",\"in\":\"health\",\"url\":\"" + http.url() + "/health\",\"method\":\"GET\","
          + "\"searchType\":\"1\",\"searchString\":\"error\",\"isNegativeSearchString\":\"true\",\"prop\":{\"sc\":\"2xx\"}}]}]}");
      List<String> samples = agent.runMonitor("cm_server_health_stats_v2 -f " + config + " -s tier", 1);
      assertEquals("0:overall|1.0 1.0 0.0 100", samples.get(0));
    }
  }

  @Test
  void aSocketServerWithoutPropIsCheckedAtTheMonitorInterval() throws Exception
  {
    Path config = dir.resolve("health.json");
    Files.writeString(config, "{\"cfg\":[{\"tier\":\"web\",\"active\":\"true\",\"servers\":["
        + "{\"dn\":\"sock\",\"t\":\"socket\",\"in\":\"i1\",\"host\":\"127.0.0.1\",\"port\":\"7000\"}]}]}");
    ServerHealthCHKConfigParser parser = new ServerHealthCHKConfigParser(
        new CmonLog("ServerHealthMonitorTest_debug.log", "ServerHealthMonitorTest_error.log", new CmonConfig()), config.toString(), null, 60000);
    assertEquals(1, parser.parseMonitorConfigJson());
    assertEquals(60000, parser.getTierConfigPropMap().get("web").getServerlist().get(0).getSocketInterval());
  }
}
