package com.dorrerio.monitoring.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_jmx_monitor's local connection (a JMX monitor given a JVM's process id, or a file holding it, instead of a
 * host and port): the agent attaches to the test's own JVM and cm_java_jmx samples its threads.
 */
class JmxMonitorLocalAttachTest
{
  @TempDir
  Path dir;

  private static void assertThreads(List<String> samples)
  {
    assertEquals(1, samples.size(), samples.toString());
    String[] v = samples.get(0).split(" ");
    assertEquals(4, v.length, samples.toString());
    // total started >= peak >= live >= daemon, and this JVM runs threads
    assertTrue(Long.parseLong(v[0]) >= Long.parseLong(v[1]) && Long.parseLong(v[1]) >= Long.parseLong(v[2])
        && Long.parseLong(v[2]) >= Long.parseLong(v[3]) && Long.parseLong(v[2]) > 0, samples.toString());
  }

  @Test
  void attachesToJvmByPidAndByPidFile() throws Exception
  {
    long pid = ProcessHandle.current().pid();
    Path pidFile = Files.writeString(dir.resolve("app.pid"), pid + "\n");
    try (Agent agent = new Agent())
    {
      assertThreads(agent.runMonitor("cm_java_jmx -Q -S Threading -n " + pid, 1));
      assertThreads(agent.runMonitor("cm_java_jmx -Q -S Threading -f " + pidFile, 1));
    }
  }
}
