package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** The agent as the README starts it: its pid file, its session commands and a test run of a monitor. */
class CavMonAgentTest
{
  private static Path home;
  private static Process agent;
  private static int port;

  @BeforeAll
  static void startAgent() throws Exception
  {
    home = JavaMain.workFolder();
    port = JavaMain.freePort();
    agent = JavaMain.start(home, CavMonAgent.class, "-p", String.valueOf(port));
    BufferedReader out = new BufferedReader(new InputStreamReader(agent.getInputStream()));
    assertEquals("CavMonAgent started", out.readLine());
    for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      try (Socket probe = new Socket("127.0.0.1", port))
      {
        return;
      }
      catch (Exception notYet)
      {
        // not listening yet
      }
    }
  }

  @AfterAll
  static void stopAgent()
  {
    agent.destroyForcibly();
  }

  @Test
  void startsAndAnswersSessionCommands() throws Exception
  {
    assertEquals(String.valueOf(agent.pid()), Files.readString(home.resolve("sys/cmon.pid")).trim());
    assertTrue(Files.exists(home.resolve("logs/CavMonAgentDebug.log")));

    try (Socket socket = new Socket("127.0.0.1", port))
    {
      socket.setSoTimeout(20000);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      OutputStream out = socket.getOutputStream();
      send(out, "START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", in.readLine());
      send(out, "GET_CMON_INFO");
      assertEquals("CMON_HOME=" + home, in.readLine());
      assertTrue(in.readLine().startsWith("JAVA_HOME="));
      assertTrue(in.readLine().startsWith("OS_TYPE="));
      assertEquals("Command executed successfully", in.readLine());
      send(out, "RUN_CMD:echo:hello");
      assertEquals("hello", in.readLine());
      assertEquals("Command executed successfully", in.readLine());
      send(out, "CLOSE_SESSION");
      assertEquals(null, in.readLine());
    }
  }

  @Test
  void runsMonitorOfTestRunByName() throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", port))
    {
      socket.setSoTimeout(30000);
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      send(socket.getOutputStream(), "init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_tcp_states_count;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=TcpStates");
      List<String> samples = new ArrayList<String>();
      while (samples.size() < 2)
        samples.add(in.readLine());
      for (String sample : samples)
        assertTrue(sample.matches("\\d+:Overall\\|\\d+( \\d+){12}"), sample);
    }
  }

  private static void send(OutputStream out, String line) throws Exception
  {
    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
    out.flush();
  }
}
