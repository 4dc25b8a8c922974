package com.dorrerio.monitoring.server_health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_server_health_stats through the agent: the servers of its configuration file are two URLs of a
 * loopback host, one that answers 200 and one that answers 404, and a ping of 127.0.0.1.
 */
class ServerHealthStatsTest
{
  private static Agent agent;
  private static HttpStandIn host;
  private static Path config;

  @BeforeAll
  static void start() throws Exception
  {
    host = new HttpStandIn().on("/up", "ok").on("/down", 404, "gone");
    config = Files.createTempFile("server_health", ".json");
    Files.writeString(config, "{\"Servers\":[{\"type\":\"HTTP\",\"URL\":\"" + host.url() + "/up\",\"serverName\":\"web\"},"
        + "{\"type\":\"HTTP\",\"URL\":\"" + host.url() + "/down\",\"serverName\":\"api\"},"
        + "{\"type\":\"HTTP\",\"URL\":\"NA\",\"serverName\":\"skipped\"},{\"type\":\"PING\",\"host\":\"127.0.0.1\",\"serverName\":\"lo\"}]}");
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    host.close();
  }

  @Test
  void serverStatsGiveEachServerUpOrDown() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_server_health_stats -f " + config + " -s server -i 1000", 6);
    assertEquals(List.of("0:web|1", "1:api|0", "2:lo|1", "0:web|1", "1:api|0", "2:lo|1"), samples);
  }

  @Test
  void overallStatsCountServersUpAndDown() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_server_health_stats -f " + config + " -s overall -i 1000", 2);
    // servers, up, down, percent up
    assertEquals(List.of("3 2 1 66.667", "3 2 1 66.667"), samples);
  }

  @Test
  void aServerAddedAfterOneWasRemovedGetsAnIndexOfItsOwn() throws Exception
  {
    Path file = Files.createTempFile("server_health", ".json");
    String up = "{\"type\":\"HTTP\",\"URL\":\"" + host.url() + "/up\",\"serverName\":\"";
    Files.writeString(file, "{\"Servers\":[" + up + "a\"}," + up + "b\"}," + up + "c\"}]}");
    try (Agent.Connection monitor = agent.startMonitor("cm_server_health_stats -f " + file + " -s server -i 1000"))
    {
      assertEquals("2:c|1", readUntil(monitor, ":c|"));
      Files.writeString(file, "{\"Servers\":[" + up + "a\"}," + up + "c\"}]}");
      assertEquals("DELETE_VECTOR|1:b ", readUntil(monitor, "DELETE_VECTOR"));
      Files.writeString(file, "{\"Servers\":[" + up + "a\"}," + up + "c\"}," + up + "d\"}]}");
      assertEquals("3:d|1", readUntil(monitor, ":d|"));
    }
  }

  private static String readUntil(Agent.Connection monitor, String part) throws Exception
  {
    String line;
    while (!(line = monitor.readLine()).contains(part))
      ;
    return line;
  }
}
