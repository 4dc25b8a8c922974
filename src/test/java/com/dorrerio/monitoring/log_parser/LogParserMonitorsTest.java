package com.dorrerio.monitoring.log_parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/** The log parsing monitors through the agent: request start and end lines appended to a log while the monitor runs. */
class LogParserMonitorsTest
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

  /** Starts the monitor, appends the lines to its log once it has sent its first sample, and gives its first samples. */
  private static List<String> samplesAppending(String pgmArgs, Path log, String lines, int samples) throws Exception
  {
    try (Agent.Connection monitor = agent.startMonitor(pgmArgs))
    {
      List<String> read = new ArrayList<String>(List.of(monitor.readLine()));
      Files.writeString(log, lines, StandardOpenOption.APPEND);
      while (read.size() < samples)
        read.add(monitor.readLine());
      return read;
    }
  }

  /** The sample (avg min max count rate total) that counted the pair (one request in the interval of 1 s, the test run's frequency), and the last total. */
  private static void assertOneRequest(List<String> samples, String avg)
  {
    assertTrue(samples.stream().anyMatch(s -> s.startsWith(avg + " " + avg + " " + avg + " 1.0 1.0 ")), samples.toString());
    String last = samples.get(samples.size() - 1);
    assertEquals("1", last.substring(last.lastIndexOf(' ') + 1), samples.toString());
  }

  @Test
  void nettyLogPairsReceivedAndWriteById() throws Exception
  {
    // the monitor samples a log that has lines; those there at its start are skipped
    Path log = Files.writeString(dir.resolve("netty.log"), "2024-01-01 09:00:00.000 INFO io 10 RECEIVED /old\n");
    List<String> samples = samplesAppending("cm_netty_access_log_stats -f " + log, log, "2024-01-01 10:00:00.100 INFO io 11 RECEIVED /a\n"
        + "2024-01-01 10:00:00.350 INFO io 11 WRITE /a\n2024-01-01 10:00:00.400 INFO io 12 WRITE /b\n", 4);
    assertEquals(4, samples.size(), samples.toString());
    assertOneRequest(samples, "250.0");
  }

  @Test
  void bloomReachLogPairsStartAndEndByUrl() throws Exception
  {
    Path log = Files.createFile(dir.resolve("br.log"));
    List<String> samples = samplesAppending("cm_bloom_reach_stats -f " + log, log,
        "t\tINFO\t1500\tBR call start\turl=http://h/p\nt\tINFO\t1720\tBR call end\turl=http://h/p\nt\tINFO\t1800\tBR call end\turl=http://h/q\n", 4);
    assertEquals(4, samples.size(), samples.toString());
    assertOneRequest(samples, "220.0");
  }
}
