package com.dorrerio.monitoring.logs.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * ServerSendFile, as the agent's Server starts it for a cm_get_file request: of the files that
 * match the pattern it follows the latest, names it, and sends what is written to it from then on
 * while the requester's heartbeats come.
 */
class ServerSendFileTest
{
  @TempDir
  Path dir;

  @Test
  void followsTheLatestMatchingFile() throws Exception
  {
    Files.writeString(dir.resolve("access.1.log"), "old\n");
    Files.writeString(dir.resolve("access.2.log"), "GET /a 200\n");
    dir.resolve("access.1.log").toFile().setLastModified(System.currentTimeMillis() - 60000);
    try (Agent agent = new Agent(); Agent.Connection requester = agent.connect())
    {
      requester.send("cm_get_file_req:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=-f " + dir + "/access.*.log;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=access");
      assertEquals("cm_get_file_rep:access.2.log", requester.readLine());
      requester.send("HEART_BEAT");
      Thread.sleep(500); // the agent notes the file's size right after its reply: only what comes later is sent
      Files.writeString(dir.resolve("access.2.log"), "POST /c 201\n", StandardOpenOption.APPEND);
      assertEquals("POST /c 201", requester.readLine());
    }
  }
}
