package com.dorrerio.monitoring.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_log_monitor's tailing, through cm_netty_access_log_stats started by the agent: lines already in the log are
 * skipped, appended lines are read, and once the log is truncated (rotated in place) it is read again from its start.
 */
class LogMonitorRolloverTest
{
  @TempDir
  Path dir;

  @Test
  void readsAppendedLinesAndRereadsTruncatedLog() throws Exception
  {
    Path log = Files.writeString(dir.resolve("netty.log"), "2024-01-01 09:00:00.000 INFO io 10 RECEIVED /old " + "x".repeat(300) + "\n");
    Thread writer = new Thread(() -> {
      try
      {
        Thread.sleep(1500);
        Files.writeString(log, "2024-01-01 10:00:00.100 INFO io 11 RECEIVED /a\n2024-01-01 10:00:00.350 INFO io 11 WRITE /a\n",
            StandardOpenOption.APPEND);
        Thread.sleep(3000);
        Files.writeString(log, "2024-01-01 11:00:00.100 INFO io 21 RECEIVED /b\n2024-01-01 11:00:00.200 INFO io 21 WRITE /b\n");
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    writer.start();
    try (Agent agent = new Agent())
    {
      // samples: avg min max count rate total
      List<String> samples = agent.runMonitor("cm_netty_access_log_stats -f " + log, 8);
      assertEquals(8, samples.size(), samples.toString());
      assertTrue(samples.stream().anyMatch(s -> s.startsWith("250.0 250.0 250.0 1.0 ")), samples.toString());
      assertTrue(samples.stream().anyMatch(s -> s.startsWith("100.0 100.0 100.0 1.0 ")), samples.toString());
      String last = samples.get(samples.size() - 1);
      assertEquals("2", last.substring(last.lastIndexOf(' ') + 1), samples.toString());
    }
    writer.join();
  }
}
