package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** The agent as the README starts it: its pid file, its session commands and a test run of a monitor. */
class CavMonAgentTest
{
  private static Agent agent;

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
  void startsAndAnswersSessionCommands() throws Exception
  {
    assertEquals(String.valueOf(agent.process.pid()), Files.readString(agent.home.resolve("sys/cmon.pid")).trim());
    assertTrue(Files.exists(agent.home.resolve("logs/CavMonAgentDebug.log")));

    try (Agent.Connection controller = agent.connect())
    {
      controller.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", controller.readLine());
      controller.send("GET_CMON_INFO");
      assertEquals("CMON_HOME=" + agent.home, controller.readLine());
      assertTrue(controller.readLine().startsWith("JAVA_HOME="));
      assertTrue(controller.readLine().startsWith("OS_TYPE="));
      assertEquals("Command executed successfully", controller.readLine());
      controller.send("RUN_CMD:echo:hello");
      assertEquals("hello", controller.readLine());
      assertEquals("Command executed successfully", controller.readLine());
      controller.send("CLOSE_SESSION");
      assertNull(controller.readLine());
    }
  }

  @Test
  void startsWithTheBufferOptionsItsUsageNames() throws Exception
  {
    try (Agent withBuffers = new Agent("-S", "10mb", "-N", "4"); Agent.Connection controller = withBuffers.connect())
    {
      controller.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", controller.readLine());
    }
  }

  @Test
  void sendsTheSamplesOfASampleCountAndThenTheVectorsDeletedInThem() throws Exception
  {
    StringBuilder first = new StringBuilder("echo SAMPLE_BEGIN\n"), second = new StringBuilder("echo SAMPLE_BEGIN\n"), deleted = new StringBuilder("DELETE_VECTOR|");
    for (int i = 0; i < 8; i++)
    {
      first.append("echo '" + i + ":node1>disk" + i + "|" + i + "'\n");
      second.append("echo '" + i + "|" + i + "'\n");
      deleted.append(i + ":node1>disk" + i + " ");
    }
    Path script = Files.writeString(agent.home.resolve("samples.sh"), first + "echo SAMPLE_END\n" + second + "echo '" + deleted + "'\necho SAMPLE_END\nsleep 30\n");
    try (Agent.Connection controller = agent.connect())
    {
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=sh;MON_PGM_ARGS=" + script + ";MON_OPTION=2;MON_FREQUENCY=1000;SAMPLE_COUNT=2;VECTOR_NAME=host1;MON_NAME=disks");
      for (int i = 0; i < 8; i++)
        assertEquals(i + ":node1>disk" + i + "|" + i + " " + i + " ", controller.readLine());
      assertEquals(deleted.toString(), controller.readLine());
    }
  }

  @Test
  void runsMonitorOfTestRunByName() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_tcp_states_count", 2);
    assertEquals(2, samples.size());
    for (String sample : samples)
      assertTrue(sample.matches("\\d+:Overall\\|\\d+( \\d+){12}"), sample);
  }

  @Test
  void countsTheConnectionsOfATableReadInSmallChunksWhole() throws Exception
  {
    // 36 connections of a fixed table; read 200 bytes at a time, most records are split across two reads
    String header = String.format("%-150s%n", "  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode");
    StringBuilder table = new StringBuilder(header);
    String[] states = { "01", "01", "06", "0A", "01", "08", "01", "0A", "02", "01", "06", "01" };
    for (int i = 0; i < 36; i++)
      table.append(String.format("%4d: 0100007F:%04X 0100007F:1F90 %s %08X:%08X 00:00000000 00000000     0        0 %d 1 0000000000000000 100 0 0 10 0%n",
          i, 1000 + i, states[i % 12], i % 3, i % 5, 5000 + i));
    Path tcp = Files.writeString(agent.home.resolve("tcp"), table), tcp6 = Files.writeString(agent.home.resolve("tcp6"), header);
    String sample = agent.runMonitor("cm_tcp_states_count -t " + tcp + " -T " + tcp6 + " -s 200", 1).get(0);
    // 18 established, 3 syn sent, 6 time wait, 3 close wait, 6 listening; the send and receive queues summed: 36 and 70
    assertTrue(sample.endsWith(":Overall|18 3 0 0 0 6 0 3 0 6 0 36 70"), sample);
  }
}
