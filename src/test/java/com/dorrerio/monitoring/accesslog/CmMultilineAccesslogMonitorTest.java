package com.dorrerio.monitoring.accesslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** cm_multiline_accesslog_monitor through the agent, pairing request and response lines that an application appends to its log. */
class CmMultilineAccesslogMonitorTest
{
  @Test
  void pairsRequestAndResponseLinesByIdOverall() throws Exception
  {
    Path log = Files.createTempDirectory("access").resolve("app.log");
    Files.writeString(log, "2024-01-01 09:59:59,000 START id=1 /old\n");
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_multiline_accesslog_monitor -f " + log + " -s REQ -e RESP -t 1 -A All -O 3"))
    {
      List<String> lines = new ArrayList<String>(List.of(monitor.readLine())); // the monitor has read the log to its end
      Files.writeString(log, "2024-01-01 10:00:00,000 REQ id=42 /cart\n2024-01-01 10:00:00,100 REQ id=43 /home\n"
          + "2024-01-01 10:00:01,500 RESP id=42 /cart\n2024-01-01 10:00:00,600 RESP id=43 /home\n", StandardOpenOption.APPEND);
      while (lines.size() < 6 && (lines.isEmpty() || lines.get(lines.size() - 1).endsWith(" 0")))
        lines.add(monitor.readLine());
      // the lines before the start are skipped; then each response is paired with the request of its id (-O 3):
      // response times 1.5 s and 0.5 s (milliseconds of the default time format), so mean 1, min 0.5, max 1.5, count 2;
      // the rate: 2 requests in the interval of 1 s (the test run's frequency)
      assertTrue(lines.get(0).startsWith("0:All|0.0 0.0 0.0 0.0 0.0 0"), lines.toString());
      String[] v = lines.get(lines.size() - 1).substring("0:All|".length()).split(" ");
      assertEquals(List.of("2.0", "1.0", "0.5", "1.5", "2.0", "2"), List.of(v[0], v[1], v[2], v[3], v[4], v[5]), lines.toString());
    }
  }

  /**
   * Without -t the time is in the first two fields; a log truncated while the monitor runs at an
   * interval under the rollover check's ten seconds is read again from its start; the rate is per
   * second of an interval of 1.5 s.
   */
  @Test
  void readsTruncatedLogAgainWithDefaultTimeIndex() throws Exception
  {
    Path log = Files.createTempDirectory("access").resolve("app.log");
    Files.writeString(log, "2024-01-01 09:59:59,000 START id=1 /old\n".repeat(20));
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_multiline_accesslog_monitor -f " + log + " -s REQ -e RESP -A All -O 3 -i 1500"))
    {
      List<String> lines = new ArrayList<String>(List.of(monitor.readLine()));
      Files.writeString(log, "2024-01-01 10:00:00,000 REQ id=42 /cart\n2024-01-01 10:00:00,100 REQ id=43 /home\n"
          + "2024-01-01 10:00:01,500 RESP id=42 /cart\n2024-01-01 10:00:00,600 RESP id=43 /home\n");
      while (lines.size() < 30 && lines.get(lines.size() - 1).endsWith(" 0"))
        lines.add(monitor.readLine());
      String[] v = lines.get(lines.size() - 1).substring("0:All|".length()).split(" ");
      assertEquals(List.of("1.3333333333333333", "1.0", "0.5", "1.5", "2.0", "2"), List.of(v[0], v[1], v[2], v[3], v[4], v[5]), lines.toString());
    }
  }

  /** A monitor started beside one with -S tab in the same agent keeps its own separator, the space. */
  @Test
  void keepsItsSeparatorBesideAnotherMonitor() throws Exception
  {
    Path log = Files.createTempDirectory("access").resolve("app.log");
    Files.writeString(log, "2024-01-01 09:59:59,000 START id=1 /old\n");
    try (Agent agent = new Agent(); Agent.Connection tabs = agent.startMonitor("cm_multiline_accesslog_monitor -f " + log + " -s REQ -e RESP -t 1 -A All -O 3 -S tab"))
    {
      tabs.readLine(); // its options are parsed
      try (Agent.Connection monitor = agent.startMonitor("cm_multiline_accesslog_monitor -f " + log + " -s REQ -e RESP -t 1 -A All -O 3"))
      {
        List<String> lines = new ArrayList<String>(List.of(monitor.readLine()));
        Files.writeString(log, "2024-01-01 10:00:00,000 REQ id=42 /cart\n2024-01-01 10:00:00,500 RESP id=42 /cart\n", StandardOpenOption.APPEND);
        while (lines.size() < 6 && lines.get(lines.size() - 1).endsWith(" 0"))
          lines.add(monitor.readLine());
        assertTrue(lines.get(lines.size() - 1).endsWith(" 0.5 0.5 0.5 1.0 1"), lines.toString());
      }
    }
  }
}
