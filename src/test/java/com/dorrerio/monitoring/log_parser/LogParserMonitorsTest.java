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

  /** Appends the lines to the log once the monitor has taken its first sample. */
  private static void appendLater(Path log, String lines)
  {
    new Thread(() -> {
      try
      {
        Thread.sleep(1500);
        Files.writeString(log, lines, StandardOpenOption.APPEND);
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }).start();
  }

  /** The sample (avg min max count rate total) that counted the pair, and the last total. */
  private static void assertOneRequest(List<String> samples, String avg)
  {
    assertTrue(samples.stream().anyMatch(s -> s.startsWith(avg + " " + avg + " " + avg + " 1.0 ")), samples.toString());
    String last = samples.get(samples.size() - 1);
    assertEquals("1", last.substring(last.lastIndexOf(' ') + 1), samples.toString());
  }

  @Test
  void nettyLogPairsReceivedAndWriteById() throws Exception
  {
    Path log = Files.createFile(dir.resolve("netty.log"));
    appendLater(log, "2024-01-01 10:00:00.100 INFO io 11 RECEIVED /a\n2024-01-01 10:00:00.350 INFO io 11 WRITE /a\n"
        + "2024-01-01 10:00:00.400 INFO io 12 WRITE /b\n");
    List<String> samples = agent.runMonitor("cm_netty_access_log_stats -f " + log, 4);
    assertEquals(4, samples.size(), samples.toString());
    assertOneRequest(samples, "250.0");
  }

  @Test
  void bloomReachLogPairsStartAndEndByUrl() throws Exception
  {
    Path log = Files.createFile(dir.resolve("br.log"));
    appendLater(log, "t\tINFO\t1500\tBR call start\turl=http://h/p\nt\tINFO\t1720\tBR call end\turl=http://h/p\nt\tINFO\t1800\tBR call end\turl=http://h/q\n");
    List<String> samples = agent.runMonitor("cm_bloom_reach_stats -f " + log, 4);
    assertEquals(4, samples.size(), samples.toString());
    assertOneRequest(samples, "220.0");
  }
}
