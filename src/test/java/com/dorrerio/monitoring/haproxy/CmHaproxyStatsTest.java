package com.dorrerio.monitoring.haproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_haproxy_stats through the agent against a real HAProxy's stats page (CSV), started on loopback ports of its own. */
class CmHaproxyStatsTest
{
  private static Process haproxy;
  private static int statsPort;
  private static int webPort;
  private static Agent agent;

  @BeforeAll
  static void startHaproxyAndAgent() throws Exception
  {
    Path dir = Files.createTempDirectory("haproxy");
    statsPort = JavaMain.freePort();
    Files.writeString(dir.resolve("haproxy.cfg"), String.join("\n", "defaults", "  mode http", "  timeout connect 1s", "  timeout client 5s",
        "  timeout server 5s", "frontend web", "  bind 127.0.0.1:" + (webPort = JavaMain.freePort()), "  default_backend app", "backend app",
        "  server s1 127.0.0.1:" + JavaMain.freePort(), "  server s2 127.0.0.1:" + JavaMain.freePort(), "listen stats",
        "  bind 127.0.0.1:" + statsPort, "  stats enable", "  stats uri /stats", ""));
    haproxy = new ProcessBuilder("haproxy", "-db", "-f", dir.resolve("haproxy.cfg").toString()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("haproxy.log").toFile()).start();
    for (int i = 0; i < 50 && !listening(statsPort); i++)
      Thread.sleep(100);
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    haproxy.destroy();
  }

  private static boolean listening(int port)
  {
    try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port))
    {
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  @Test
  void samplesBackendsAndTheirServers() throws Exception
  {
    List<String> lines = agent.runMonitor("cm_haproxy_stats -U http://127.0.0.1:" + statsPort + "/stats -s Backend", 8);
    // backend mode: a vector for each backend's BACKEND row and for each of its servers, 20 values, named once
    List<String> first = lines.subList(0, 4);
    for (String vector : new String[] { "app>s1", "app>s2", "app>BACKEND", "stats>BACKEND" })
      assertTrue(first.stream().anyMatch(l -> l.matches("\\d:" + vector + "\\|[-.0-9]+( [-.0-9]+){19}")), vector + " in " + first);
    for (String line : lines.subList(4, 8))
      assertTrue(line.matches("\\d\\|.*"), line);
  }

  @Test
  void samplesFrontendsThatPassFilter() throws Exception
  {
    for (int i = 0; i < 2; i++)
      try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + webPort + "/").openConnection().getInputStream())
      {
        in.readAllBytes();
      }
      catch (java.io.IOException noServerBehind)
      {
        // 503: the backend's servers don't listen
      }
    // frontend mode: FRONTEND rows only, named by proxy; the exact-name filter keeps "web" and drops "stats"
    String line = agent.runMonitor("cm_haproxy_stats -U http://127.0.0.1:" + statsPort + "/stats -s frontend -p M:2|V:web", 1).get(0);
    String[] v = line.substring("0:web|".length()).split(" ");
    assertTrue(line.startsWith("0:web|") && v.length == 15, line);
    assertEquals("2", v[0], "requests: " + line);
    assertEquals("2", v[10], "5xx answers: " + line);
  }
}
