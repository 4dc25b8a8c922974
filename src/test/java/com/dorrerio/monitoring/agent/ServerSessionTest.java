package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.JmxHost;

/** The session commands of ServerSession, each sent as a controller sends it on the agent's port after START_SESSION. */
class ServerSessionTest
{
  private static final String DONE = "Command executed successfully";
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

  private static Agent.Connection session() throws Exception
  {
    Agent.Connection connection = agent.connect();
    connection.send("START_SESSION:MON_TEST_RUN=1");
    assertEquals("SESSION_STARTED", connection.readLine());
    return connection;
  }

  private static void assertSessionGoesOn(Agent.Connection connection) throws Exception
  {
    connection.send("GET_CMON_INFO");
    assertEquals("CMON_HOME=" + agent.home, connection.readLine());
  }

  @Test
  void runCmdExRunsTheCommandItsRepeatCountThenEnds() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_CMD_EX:0:2:100:NA:0:x:x:x:echo:tick");
      assertEquals("tick", connection.readLine());
      assertEquals("tick", connection.readLine());
      assertNull(connection.readLine());
    }
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_CMD_EX:0:0:100:NA:0:x:x:x:echo:once"); // a count of 0 runs it once, not forever
      assertEquals("once", connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void runCmdGivesACommandOnlyItsOwnEnvironmentVariables() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      assertTrue(environment(connection, "FIRST=1").contains("FIRST=1"));
      List<String> second = environment(connection, "SECOND=2");
      assertTrue(second.contains("SECOND=2"));
      assertFalse(second.contains("FIRST=1"));
    }
  }

  private static List<String> environment(Agent.Connection connection, String variable) throws Exception
  {
    connection.send("RUN_CMD:env:env_var%3A" + variable);
    List<String> lines = new ArrayList<String>();
    for (String line; !DONE.equals(line = connection.readLine()); lines.add(line))
      assertNotNull(line);
    return lines;
  }

  @Test
  void runCmdBgStartsAProgramOfThePathAndAnswersAtOnce() throws Exception
  {
    Path made = agent.home.resolve("bg-made");
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_CMD_BG:touch:" + made);
      assertEquals(DONE, connection.readLine());
      Agent.waitFor(() -> Files.exists(made), 60000);
      assertSessionGoesOn(connection);
    }
  }

  @Test
  void showMonitorsAndRuntimeDebugLevelReachTheRunningMonitors() throws Exception
  {
    try (Agent.Connection monitor = agent.startMonitor("cm_tcp_states_count"); Agent.Connection connection = session())
    {
      assertTrue(monitor.readLine().startsWith("0:Overall|"));
      connection.send("RUN_CMD:show_monitors");
      assertTrue(connection.readLine().startsWith("ThreadID | MonitorProgram |"));
      assertTrue(connection.readLine().matches("\\d+\\|cm_tcp_states_count\\|.*\\|1234\\|0\\|.*"));
      assertEquals(DONE, connection.readLine());
      connection.send("RUNTIME_DEBUGLEVEL:cm_tcp_states_count|2");
      assertEquals("Debug level has been updated for cm_tcp_states_count monitor", connection.readLine());
      connection.send("RUNTIME_DEBUGLEVEL:cm_not_running|2");
      assertEquals("ERROR: Debug level has not been updated for cm_not_running monitor", connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void checkPortTellsAReachablePortFromAClosedOne() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("CHECK_PORT:127.0.0.1:" + agent.port);
      assertEquals("Host is reachable", connection.readLine());
      assertEquals(DONE, connection.readLine());
      connection.send("CHECK_PORT:127.0.0.1:" + JavaMain.freePort() + ":2");
      assertEquals("Host is not reachable ", connection.readLine());
      assertEquals(DONE, connection.readLine());
    }
  }

  @Test
  void getFileSizeOfAFileAFolderAndAMissingFile() throws Exception
  {
    Path pid = agent.home.resolve("sys/cmon.pid");
    try (Agent.Connection connection = session())
    {
      connection.send("GetFileSize:sys/cmon.pid");
      assertEquals("GetFileSizeResp:" + pid + ";0;" + Files.size(pid), connection.readLine());
      connection.send("GetFileSize:" + agent.home.resolve("logs"));
      assertEquals("GetFileSizeResp:" + agent.home.resolve("logs") + ";-1;File is Directory", connection.readLine());
      connection.send("GetFileSize:sys/none");
      assertEquals("GetFileSizeResp:" + agent.home.resolve("sys/none") + ";-2;File does not exist.", connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void downloadFileSendsTheFileAfterItsSize() throws Exception
  {
    Files.writeString(agent.home.resolve("sys/download.txt"), "first\nsecond\n");
    try (Agent.Connection connection = session())
    {
      connection.send("DownloadFile:sys/download.txt");
      assertEquals("File_Found:13", connection.readLine());
      assertEquals("first", connection.readLine());
      assertEquals("second", connection.readLine());
      assertEquals("", connection.readLine());
      assertEquals(DONE, connection.readLine());
    }
  }

  @Test
  void uploadFileWritesTheBytesSentAndUnpacksAnArchive() throws Exception
  {
    Path target = agent.home.resolve("upload/new/plain.txt");
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(zipped))
    {
      zip.putNextEntry(new ZipEntry("conf/packed.txt"));
      zip.write("packed".getBytes(StandardCharsets.UTF_8));
    }
    Path archive = agent.home.resolve("upload/bundle.zip");
    try (Agent.Connection connection = session())
    {
      connection.send("UploadFile:" + target + ":8");
      assertEquals("FTP_FILE_CREATED", connection.readLine());
      connection.write("uploaded".getBytes(StandardCharsets.UTF_8));
      assertEquals(DONE, connection.readLine());
      assertEquals("uploaded", Files.readString(target));

      connection.send("FTPFile:" + archive + ":" + zipped.size() + ":TAR");
      assertEquals("FTP_FILE_CREATED", connection.readLine());
      connection.write(zipped.toByteArray());
      assertEquals(DONE, connection.readLine());
      Agent.waitFor(() -> !Files.exists(archive), 60000); // unpacked after the answer
      assertEquals("packed", Files.readString(agent.home.resolve("upload/conf/packed.txt")));
    }
  }

  @Test
  void downloadNtFilesSendsEachFileAskedForUntilNull() throws Exception
  {
    Path file = Files.writeString(agent.home.resolve("sys/nt.txt"), "nt data\n");
    try (Agent.Connection connection = session())
    {
      connection.send("DownloadNTFiles");
      assertEquals("null", connection.readLine());
      connection.send(file.toString());
      assertEquals("File_Found:8", connection.readLine());
      assertEquals("nt data", connection.readLine());
      assertEquals("", connection.readLine());
      connection.send(agent.home.resolve("sys/none").toString());
      assertEquals("null", connection.readLine());
      connection.send("null");
      assertEquals(DONE, connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void loadMBeanDumpsTheMBeansOfAJmxServer() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi").add("test:type=Answer", Map.of("Value", 42)); Agent.Connection connection = session())
    {
      connection.send("LoadMBean:--host 127.0.0.1 --port " + jmx.port);
      Path dump = Path.of(connection.readLine());
      assertTrue(dump.startsWith(agent.home.resolve("logs")), dump.toString());
      assertTrue(Files.readAllLines(dump).contains("test:type=Answer\tValue\tjava.lang.Integer\t42"));
      connection.send("LoadMBean:--host 127.0.0.1 --port " + JavaMain.freePort());
      assertTrue(connection.readLine().startsWith("ERROR: "));
    }
  }

  @Test
  void netForestCmdRunsTheAgentScriptsAndSwitchesMode() throws Exception
  {
    Files.createDirectories(agent.home.resolve("nf"));
    Files.writeString(agent.home.resolve("sys/nf.properties"), "nfEnv=nf/env.rb\nnfRunner=nf/runner.rb\n");
    Files.writeString(agent.home.resolve("nf/env.rb"), "$started = ENV['LS_HOME']\n");
    Files.writeString(agent.home.resolve("nf/runner.rb"), "File.write(ENV['CAV_MON_HOME'] + '/nf/ran.txt', $started)\n");
    try (Agent.Connection connection = session())
    {
      connection.send("NetForestCMD:START");
      assertEquals("Set Netforest Mode to: START", connection.readLine());
      connection.send("NetForestCMD:RELOAD");
      assertEquals("Set Netforest Mode to: RELOAD", connection.readLine());
      connection.send("NetForestCMD:STOP");
      assertEquals("Set Netforest Mode to: STOP", connection.readLine());
      connection.send("NetForestCMD:PAUSE");
      assertEquals("Invalid operation for NetForest : PAUSE", connection.readLine());
      assertEquals("Error: Command execution error", connection.readLine());
      assertSessionGoesOn(connection);
    }
    Path ran = agent.home.resolve("nf/ran.txt");
    String expected = agent.home.resolve("nf/nfagent").toString();
    Agent.waitFor(() -> expected.equals(Agent.read(ran)), 60000); // Ruby creates the file before it writes into it
  }

  @Test
  void runBatchJobRunsTheJobAndTellsItsCriterion() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("RUN_BATCH_JOB:MON_TEST_RUN=1;MON_NAME=nightly;MON_PGM_NAME=echo;MON_PGM_ARGS=rows=12;MON_OPTION=2;BJ_SUCCESS_CRITERIA=2;BJ_SEARCH_PATTERN=rows=%5Cd%2B"); // the pattern URL-encoded, as the controller sends it
      assertEquals("rows=12", connection.readLine());
      assertEquals("Batch job (nightly) completed successfully", connection.readLine());
      assertNull(connection.readLine());
    }
  }

  @Test
  void aLongCommandKeepsTheSessionThroughKeepAlivesAndStopsWhenTheControllerLeaves() throws Exception
  {
    try (Agent.Connection connection = session())
    {
      connection.send("KEEP_ALIVE");
      connection.send("RUN_CMD:sleep:2");
      Thread.sleep(300);
      connection.send("KEEP_ALIVE");
      assertEquals(DONE, connection.readLine());
      assertSessionGoesOn(connection);
    }
    Agent.Connection connection = session();
    connection.send("RUN_CMD:sleep:47.25");
    Agent.waitFor(() -> sleeping().isPresent(), 60000);
    connection.close();
    Agent.waitFor(() -> !sleeping().isPresent(), 60000);
  }

  private static java.util.Optional<ProcessHandle> sleeping()
  {
    return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").endsWith("sleep 47.25")).findAny();
  }

  @Test
  void aCommandLineTheSessionCanNotUseEndsTheSession() throws Exception
  {
    String[][] cases = { { "HELLO" }, { "RUN_CMD_EX:0:1:0:NA:0", "Missing arguments in extended run command" }, { "CHECK_PORT:127.0.0.1:70000" },
        { "db:-s Query", "Error: Command execution error" }, { "mongodb:-s Collection", "Error: Command execution error" } };
    for (String[] sent : cases)
    {
      try (Agent.Connection connection = session())
      {
        connection.send(sent[0]);
        if (sent.length > 1)
          assertEquals(sent[1], connection.readLine(), sent[0]);
        assertNull(connection.readLine(), sent[0]);
      }
    }
  }
}
