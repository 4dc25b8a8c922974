package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.cavmon.dto.DirectoryListingDTO;
import com.dorrerio.monitoring.support.Agent;

/** The messages other than a session that a controller sends on a connection to the agent's port. */
class ControllerMessagesTest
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
  void aTestRunLastsFromItsStartToItsEndAndEndsTheCommandsRunForIt() throws Exception
  {
    Path marker = agent.home.resolve("logs/running_tests/77_3");
    try (Agent.Connection control = agent.connect(); Agent.Connection session = agent.connect())
    {
      control.send("test_run_starts:MON_TEST_RUN=77;MON_PARTITION_IDX=3;ProgressMsec=10000");
      Agent.waitFor(() -> Files.exists(marker), 30000);
      session.send("START_SESSION:MON_TEST_RUN=77");
      assertEquals("SESSION_STARTED", session.readLine());
      session.send("RUN_CMD_EX:0:-1:200:77:3:x:x:x:echo:tick");
      assertEquals("tick", session.readLine());
      assertEquals("tick", session.readLine());
      control.send("test_run_running:MON_TEST_RUN=77;MON_PARTITION_IDX=3;ProgressMsec=10000;SeqNum=1");
      assertTrue(Files.exists(marker));
      control.send("end_test_run:MON_TEST_RUN=77;MON_PARTITION_IDX=3");
      assertNull(control.readLine());
      assertFalse(Files.exists(marker));
      String line;
      while ((line = session.readLine()) != null)
        assertEquals("tick", line);
    }
  }

  @Test
  void cavmonStatsSendsTheAgentsFiguresEachPeriod() throws Exception
  {
    try (Agent.Connection session = agent.connect(); Agent.Connection stats = agent.connect())
    {
      session.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", session.readLine());
      stats.send("cavmon_stats:MON_TEST_RUN=1;MON_FREQUENCY=300");
      // connections, active sessions, running monitors, threads, heap used and max (MB), up time (s)
      boolean oneSession = false;
      for (int i = 0; i < 20 && !oneSession; i++)
      {
        String[] figures = stats.readLine().split(" ");
        assertEquals(7, figures.length);
        for (String figure : figures)
          assertTrue(figure.matches("\\d+"), figure);
        oneSession = figures[1].equals("1");
      }
      assertTrue(oneSession);
    }
  }

  @Test
  void initCheckMonitorRunsABatchJobAndTellsWhetherItMetItsCriterion() throws Exception
  {
    try (Agent.Connection connection = agent.connect())
    {
      connection.send("init_check_monitor:MON_TEST_RUN=1;MON_NAME=load;MON_PGM_NAME=echo;MON_PGM_ARGS=loaded;MON_OPTION=2;MON_FREQUENCY=1000;BJ_SUCCESS_CRITERIA=1");
      assertEquals("loaded", connection.readLine());
      assertEquals("Batch job (load) completed successfully", connection.readLine());
      assertNull(connection.readLine());
    }
    Path log = Files.writeString(agent.home.resolve("logs/job.log"), "job started\n");
    try (Agent.Connection connection = agent.connect())
    {
      connection.send("init_check_monitor:MON_TEST_RUN=1;MON_NAME=load;MON_PGM_NAME=echo;MON_PGM_ARGS=working;MON_OPTION=2;MON_FREQUENCY=1000;BJ_SUCCESS_CRITERIA=3;BJ_LOG_FILE=" + log + ";BJ_SEARCH_PATTERN=finished");
      assertEquals("working", connection.readLine());
      assertEquals("Error: Batch job (load) failed. Log file " + log + " does not match 'finished'", connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void aFileRequestSendsTheFileAndThenWhatIsAddedToIt() throws Exception
  {
    Path file = Files.writeString(agent.home.resolve("logs/app.log"), "line1\nline2\n");
    try (Agent.Connection connection = agent.connect())
    {
      connection.send("cm_get_file_req:MON_TEST_RUN=1234;MON_FREQUENCY=300;MON_PGM_NAME=cm_get_file;MON_PGM_ARGS=-f " + file + " -i");
      assertEquals("cm_get_file_rep:app.log", connection.readLine());
      assertEquals("line1", connection.readLine());
      assertEquals("line2", connection.readLine());
      Files.writeString(file, "line3\n", java.nio.file.StandardOpenOption.APPEND);
      assertEquals("line3", connection.readLine());
    }
  }

  @Test
  void aJavaObjectRequestListsAFolderOrTellsItIsMissing() throws Exception
  {
    Files.writeString(agent.home.resolve("sys/listed.txt"), "12345");
    DirectoryListingDTO listing = (DirectoryListingDTO) askObject(agent.home.resolve("sys").toString());
    assertTrue(listing.getStatus());
    boolean found = false;
    for (Object[] row : listing.getDirListing())
      found |= row[0].equals("F") && row[1].equals("listed.txt") && row[3].equals("5");
    assertTrue(found);
    DirectoryListingDTO missing = (DirectoryListingDTO) askObject(agent.home.resolve("none").toString());
    assertFalse(missing.getStatus());
    assertEquals("File/Directory not exist at path: " + agent.home.resolve("none"), missing.getErrorMsg());
  }

  private static Object askObject(String path) throws Exception
  {
    try (Socket socket = new Socket("127.0.0.1", agent.port))
    {
      socket.setSoTimeout(30000);
      socket.getOutputStream().write("java_object_req:MON_TEST_RUN=1;MON_FREQUENCY=1000\n".getBytes(StandardCharsets.UTF_8));
      ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
      ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
      DirectoryListingDTO request = new DirectoryListingDTO();
      request.setFilePath(path);
      out.writeObject(request);
      out.flush();
      return in.readObject();
    }
  }
}
