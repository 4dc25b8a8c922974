package com.dorrerio.monitoring.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_redis_stats through the agent against a redis-server of its own on loopback. */
class RedisStatsTest
{
  private static Agent agent;
  private static Process redis;
  private static int port;

  @BeforeAll
  static void start() throws Exception
  {
    port = JavaMain.freePort();
    Path dir = Files.createTempDirectory("redis");
    redis = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1", "--dir", dir.toString(), "--save", "")
        .redirectErrorStream(true).redirectOutput(dir.resolve("redis.out").toFile()).start();
    cli("PING");
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    redis.destroy();
  }

  /** Runs a redis-cli command against the server, waiting until it answers. */
  private static String cli(String... command) throws Exception
  {
    for (int attempt = 0;; attempt++)
    {
      String[] cmd = new String[command.length + 3];
      cmd[0] = "redis-cli";
      cmd[1] = "-p";
      cmd[2] = String.valueOf(port);
      System.arraycopy(command, 0, cmd, 3, command.length);
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes()).trim();
      p.waitFor(10, TimeUnit.SECONDS);
      if (p.exitValue() == 0 && !out.contains("Connection refused"))
        return out;
      if (attempt > 50)
        throw new IllegalStateException(out);
      Thread.sleep(100);
    }
  }

  @Test
  void activityStatsOfTheServer() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_redis_stats -h 127.0.0.1 -p " + port + " -T activity", 2);
    assertEquals(2, samples.size(), samples.toString());
    for (String sample : samples)
    {
      // evicted/s clients expired/s slaves blocked out-list in-buf expired% evicted% role blocked-slaves%
      String[] values = sample.split(" ");
      assertEquals(11, values.length, sample);
      assertTrue(Double.parseDouble(values[1]) >= 1, sample);
      assertEquals("1", values[9], sample);
    }
  }

  @Test
  void performanceRateComesFromThePreviousSample() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_redis_stats -h 127.0.0.1 -p " + port + " -T performance", 2);
    assertEquals(2, samples.size(), samples.toString());
    // commands/s of the second sample: at least the monitor's own INFO since the first
    assertTrue(Double.parseDouble(samples.get(1).split(" ")[0]) > 0, samples.toString());
  }

  @Test
  void databaseVectorIsDeletedWhenItsKeysAreGone() throws Exception
  {
    cli("-n", "5", "SET", "k", "v");
    cli("-n", "6", "SET", "k1", "v");
    cli("-n", "6", "SET", "k2", "v");
    try (Agent.Connection controller = agent.startMonitor("cm_redis_stats -h 127.0.0.1 -p " + port + " -T database"))
    {
      String first = controller.readLine();
      String second = controller.readLine();
      assertTrue(first.matches("\\d:db[56]\\|.*") && second.matches("\\d:db[56]\\|.*"), first + " / " + second);
      String db5 = first.contains("db5") ? first : second;
      assertTrue(db5.matches("\\d:db5\\|1 0 0 .*"), db5);
      String id5 = db5.substring(0, 1);
      cli("-n", "5", "FLUSHDB");
      String line;
      while (!(line = controller.readLine()).startsWith("DELETE_VECTOR"))
        assertTrue(line.matches("\\d\\|.*"), line);
      assertEquals("DELETE_VECTOR|" + id5 + ":db5", line.trim());
    }
    cli("FLUSHALL");
  }

  @Test
  void closesAfterTheGivenRetryCount() throws Exception
  {
    // nothing listens on this port; -r 1 ends the monitor at the first failed connect
    try (Agent.Connection controller = agent.startMonitor("cm_redis_stats -h 127.0.0.1 -p " + JavaMain.freePort() + " -T activity -r 1"))
    {
      StringBuilder lines = new StringBuilder();
      for (String line; (line = controller.readLine()) != null;)
        lines.append(line).append('\n');
      assertTrue(lines.toString().contains("Maximum limit = 1 "), lines.toString());
    }
  }
}
