package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/**
 * A session's GetNewFilesStart / GetNewFiles (ServerSendNewFile): the files of the folder that match
 * the pattern at the start are left out, each one matching that appears later is sent once with
 * its content, a file outside the pattern never.
 */
class ServerSendNewFileTest
{
  @TempDir
  Path dir;

  @Test
  void sendsOnlyTheMatchingFilesThatAppearAfterTheStart() throws Exception
  {
    Files.writeString(dir.resolve("old.csv"), "old");
    try (Agent agent = new Agent(); Agent.Connection session = agent.connect())
    {
      session.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", session.readLine());
      session.send("GetNewFiles");
      assertEquals("GetNewFileResp:-1;Start Message did not come.", session.readLine());
      session.send("GetNewFilesStart:" + dir + ":*.csv:0");
      assertEquals("GetNewFilesStartRep:0;1", session.readLine());
      session.send("GetNewFiles");
      assertEquals("GetNewFileResp:0;0", session.readLine());

      Files.writeString(dir.resolve("new.csv"), "a,b\n1,2");
      Files.writeString(dir.resolve("new.txt"), "x");
      session.send("GetNewFiles");
      assertEquals("GetNewFileResp:0;1;new.csv", session.readLine());
      assertEquals("NewFile:7;new.csv", session.readLine());
      assertEquals("a,b", session.readLine());
      assertEquals("1,2", session.readLine());
      session.send("GetNewFiles");
      assertEquals("GetNewFileResp:0;0", session.readLine());
    }
  }
}
