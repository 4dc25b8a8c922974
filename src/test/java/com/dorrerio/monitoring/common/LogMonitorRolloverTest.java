package com.dorrerio.monitoring.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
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
    try (Agent agent = new Agent(); Agent.Connection monitor = agent.startMonitor("cm_netty_access_log_stats -f " + log))
    {
      // samples: avg min max count rate total; the first one once the monitor has read the log to its end
      List<String> samples = new ArrayList<String>(List.of(monitor.readLine()));
      Files.writeString(log, "2024-01-01 10:00:00.100 INFO io 11 RECEIVED /a\n2024-01-01 10:00:00.350 INFO io 11 WRITE /a\n",
          StandardOpenOption.APPEND);
      while (samples.size() < 8 && !samples.get(samples.size() - 1).startsWith("250.0 250.0 250.0 1.0 "))
        samples.add(monitor.readLine());
      Files.writeString(log, "2024-01-01 11:00:00.100 INFO io 21 RECEIVED /b\n2024-01-01 11:00:00.200 INFO io 21 WRITE /b\n");
      while (samples.size() < 16 && !samples.get(samples.size() - 1).startsWith("100.0 100.0 100.0 1.0 "))
        samples.add(monitor.readLine());
      assertTrue(samples.stream().anyMatch(s -> s.startsWith("250.0 250.0 250.0 1.0 ")), samples.toString());
      String last = samples.get(samples.size() - 1);
      assertTrue(last.startsWith("100.0 100.0 100.0 1.0 "), samples.toString());
      assertEquals("2", last.substring(last.lastIndexOf(' ') + 1), samples.toString());
    }
  }
}
