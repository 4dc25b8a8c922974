package com.dorrerio.monitoring.log_parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/** cm_gke_cbp_accesslog and cm_gigaspaces_stats through the agent, on logs the test writes while they run. */
class GkeAndGigaspacesLogMonitorsTest
{
  private static Agent agent;

  @TempDir
  Path dir;

  @BeforeAll
  static void startAgent() throws Exception
  {
    agent = new Agent();
  }

  @AfterAll
  static void stopAgent()
  {
    agent.close();
  }

  @Test
  void gkeAccessLogPairsResponsesWithTheirRequest() throws Exception
  {
    Path log = dir.resolve("access.log");
    try (Agent.Connection controller = agent.startMonitor("cm_gke_cbp_accesslog -f " + log + " -X gke -i 1000"))
    {
      // a log that appears after the start is read from its beginning
      Thread.sleep(1500);
      Files.writeString(log, "INFO MessageReceivedFromClient {\"messageId\":\"m1\",\"timestamp\":1000,\"x\":\"y\"}\n"
          + "INFO MessageSentToClient {\"requestMessageId\":\"m1\",\"timestamp\":1300,\"responseIndex\":2}\n"
          + "INFO MessageSentToClient {\"requestMessageId\":\"m1\",\"timestamp\":1500,\"responseIndex\":2}\n"
          + "INFO MessageSentToClient {\"requestMessageId\":\"unknown\",\"timestamp\":1600,\"responseIndex\":2}\n");
      List<String> samples = controller.readLines(4);
      // responses/s, average response time, responses: two responses of m1, 300 and 500 after it
      assertTrue(samples.subList(0, 2).contains("0:gke>CBP_OverAll|2 400 2") || samples.subList(0, 2).contains("1:gke>CBP_OverAll|2 400 2"), samples.toString());
      assertTrue(samples.subList(0, 2).stream().anyMatch(s -> s.matches("\\d:gke>CBP_Response_2\\|2 400 2")), samples.toString());
      // each response counts in one sample only
      assertTrue(samples.get(2).matches("\\d\\|0 0 0") && samples.get(3).matches("\\d\\|0 0 0"), samples.toString());
    }
  }

  @Test
  void gkeChannelsGetAnOverallVectorEach() throws Exception
  {
    Path log = dir.resolve("channels.log");
    try (Agent.Connection controller = agent.startMonitor("cm_gke_cbp_accesslog -f " + log + " -X gke -v -V channel -i 1000"))
    {
      Thread.sleep(1500);
      // container log lines: the message JSON within a JSON string, its quotes escaped
      String request = "{\"log\":\"INFO MessageReceivedFromClient {\\\"messageId\\\":\\\"%s\\\",\\\"channel\\\":\\\"%s\\\",\\\"timestamp\\\":1000,\\\"x\\\":1}\"}\n";
      String response = "{\"log\":\"INFO MessageSentToClient {\\\"requestMessageId\\\":\\\"%s\\\",\\\"channel\\\":\\\"%s\\\",\\\"timestamp\\\":%d,\\\"responseIndex\\\":%d}\"}\n";
      Files.writeString(log, String.format(request, "m1", "web") + String.format(request, "m2", "app") + String.format(response, "m1", "web", 1300, 2)
          + String.format(response, "m2", "app", 1100, 2) + String.format(response, "m2", "app", 1500, 3));
      List<String> first = controller.readLines(5);
      for (String vector : new String[] { "web>CBP_Response_2|1 300 1", "web>CBP_OverAll|1 300 1", "app>CBP_Response_2|1 100 1",
          "app>CBP_Response_3|1 500 1", "app>CBP_OverAll|2 300 2" })
        assertTrue(first.stream().anyMatch(s -> s.matches("\\d:gke>" + vector.replace("|", "\\|"))), vector + " in " + first);
    }
  }

  @Test
  void gkeChannelAfterACommaAndASpaceKeepsItsName() throws Exception
  {
    Path log = dir.resolve("spaced.log");
    try (Agent.Connection controller = agent.startMonitor("cm_gke_cbp_accesslog -f " + log + " -X gke -v -V channel -i 1000"))
    {
      Thread.sleep(1500);
      Files.writeString(log, "{\"log\":\"INFO MessageReceivedFromClient {\\\"messageId\\\":\\\"m1\\\", \\\"channel\\\":\\\"web\\\", \\\"timestamp\\\":1000, \\\"x\\\":1}\"}\n"
          + "{\"log\":\"INFO MessageSentToClient {\\\"requestMessageId\\\":\\\"m1\\\", \\\"channel\\\":\\\"web\\\", \\\"timestamp\\\":1300, \\\"responseIndex\\\":2}\"}\n");
      List<String> first = controller.readLines(2);
      assertTrue(first.stream().anyMatch(s -> s.matches("\\d:gke>web>CBP_OverAll\\|1 300 1")), first.toString());
    }
  }

  @Test
  void gigaspacesLogPairsTwoLinesOfOneRequestId() throws Exception
  {
    Path log = Files.createFile(dir.resolve("gs.log"));
    try (Agent.Connection controller = agent.startMonitor("cm_gigaspaces_stats -f " + log + " -r 4 -d 1 -t 2 -i 2000"))
    {
      // what the log holds at the start is skipped: lines are appended after the first sample
      assertEquals("0.0 0.0 0.0 0.0", controller.readLine().substring(0, 15));
      Files.writeString(log, "2024-01-01 10:00:00,100 GET requestId=42 start\n2024-01-01 10:00:00,350 GET requestId=42 end\n"
          + "2024-01-01 10:00:00,400 GET requestId=43 start\n", StandardOpenOption.APPEND);
      String line;
      while ((line = controller.readLine()).startsWith("0.0 0.0 0.0 0.0"))
        assertTrue(line.endsWith(" 0"), line);
      // avg min max count of the response times, the rate (one request in the 2 s interval), the requests paired so far
      assertTrue(line.startsWith("250.0 250.0 250.0 1.0 0.5 "), line);
      assertTrue(line.endsWith(" 1"), line);
      assertTrue(controller.readLine().matches("0.0 0.0 0.0 0.0 \\S+ 1"));
    }
  }
}
