package com.dorrerio.monitoring.logs.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** ReadAndSendLogData through its main (and through the agent for a V2 request): it tails a log the test writes and sends what is appended. */
class ReadAndSendLogDataTest
{
  @TempDir
  Path dir;

  @Test
  void sendsTheFileNameThenTheLinesAppendedAfterItStarted() throws Exception
  {
    Path log = dir.resolve("app.log");
    Files.writeString(log, "old line\n");
    Process reader = JavaMain.start(JavaMain.workFolder(), ReadAndSendLogData.class, "-f", dir.resolve("app.*").toString(), "-i");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(reader.getInputStream())))
    {
      assertEquals("cm_get_file_rep:app.log", out.readLine());
      Files.writeString(log, "new line 1\nnew line 2\n", StandardOpenOption.APPEND);
      // the first data read from the file comes after an event that tells where it starts
      String event = out.readLine();
      assertTrue(event.startsWith("Event:") && event.endsWith("Going to read new file " + log + ", Offset = 9"), event);
      assertEquals("new line 1", out.readLine());
      assertEquals("new line 2", out.readLine());
    }
    finally
    {
      reader.destroyForcibly();
    }
  }

  @Test
  void aTruncatedFileIsReadAgainFromItsStart() throws Exception
  {
    Path log = Files.writeString(dir.resolve("app.log"), "old line\n");
    Process reader = JavaMain.start(JavaMain.workFolder(), ReadAndSendLogData.class, "-f", log.toString(), "-i");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(reader.getInputStream())))
    {
      assertEquals("cm_get_file_rep:app.log", out.readLine());
      Files.writeString(log, "new line\n", StandardOpenOption.APPEND);
      out.readLine();
      assertEquals("new line", out.readLine());
      // rolled over in place: shorter than what was read, so it is read from offset 0
      Files.writeString(log, "x\n");
      String event = out.readLine();
      assertTrue(event.startsWith("Event:") && event.endsWith("Going to read new file " + log + ", Offset = 0"), event);
      assertEquals("x", out.readLine());
    }
    finally
    {
      reader.destroyForcibly();
    }
  }

  @Test
  void readFromTheStartItSkipsTheHeaderLines() throws Exception
  {
    Path log = Files.writeString(dir.resolve("app.log"), "header\nline 1\n");
    Process reader = JavaMain.start(JavaMain.workFolder(), ReadAndSendLogData.class, "-f", log.toString(), "-B", "0", "-h", "1", "-i");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(reader.getInputStream())))
    {
      assertEquals("cm_get_file_rep:app.log", out.readLine());
      String event = out.readLine();
      assertTrue(event.startsWith("Event:") && event.endsWith("Going to read new file " + log + ", Offset = 7"), event);
      assertEquals("line 1", out.readLine());
    }
    finally
    {
      reader.destroyForcibly();
    }
  }

  @Test
  void aRequestTakesTheFileFromItsCommand() throws Exception
  {
    Path log = Files.writeString(dir.resolve("app.log"), "old line\n");
    try (Agent agent = new Agent(); Agent.Connection requester = agent.connect())
    {
      // -y V2: the agent's Server hands the request to ReadAndSendLogData; -c: the file is what the command prints
      requester.send("cm_get_file_req:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=-c " + Agent.encode("echo " + log) + " -y V2;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=app");
      assertEquals("cm_get_file_rep:app.log", requester.readLine());
    }
  }
}
