package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/** The agent's session rules from its options: at most one session (-m 1), closed after two idle timeouts of one second (-r 1 -q 2). */
class SessionLimitTest
{
  private static final String REFUSED = "Session is not started due to maximum session limit of 1 exceeded. Active sessions count is 1";
  private static Agent agent;

  @BeforeAll
  static void startAgent() throws Exception
  {
    agent = new Agent("-m", "1", "-r", "1", "-q", "2");
  }

  @AfterAll
  static void stopAgent()
  {
    agent.close();
  }

  private static String start(String type) throws Exception
  {
    try (Agent.Connection connection = agent.connect())
    {
      connection.send(type + ":MON_TEST_RUN=1");
      return connection.readLine();
    }
  }

  /** Starts a session once the one before it has been let go; a refused attempt takes no slot. */
  private static Agent.Connection nextSession() throws Exception
  {
    for (int attempt = 0; attempt < 50; attempt++, Thread.sleep(100))
    {
      Agent.Connection connection = agent.connect();
      connection.send("START_SESSION:MON_TEST_RUN=1");
      if ("SESSION_STARTED".equals(connection.readLine()))
        return connection;
      connection.close();
    }
    throw new AssertionError("no session slot came free");
  }

  @Test
  void aSecondSessionIsRefusedUntilTheFirstEndsUnlessForced() throws Exception
  {
    try (Agent.Connection first = nextSession())
    {
      assertEquals(REFUSED, start("START_SESSION"));
      Thread.sleep(500); // the refused connection has been let go
      assertEquals(REFUSED, start("START_SESSION"));
      assertEquals("SESSION_STARTED", start("START_SESSION_FORCED"));
      first.send("CLOSE_SESSION");
      assertNull(first.readLine());
    }
    nextSession().close();
  }

  @Test
  void anIdleSessionEndsAfterItsTimeoutsButNotBefore() throws Exception
  {
    try (Agent.Connection session = nextSession())
    {
      Thread.sleep(1500);
      session.send("GET_CMON_INFO");
      assertTrue(session.readLine().startsWith("CMON_HOME="));
      for (int line = 0; line < 3; line++)
        session.readLine();
      long idleFrom = System.currentTimeMillis();
      assertNull(session.readLine());
      long idle = System.currentTimeMillis() - idleFrom;
      assertTrue(idle >= 1500 && idle < 10000, "closed after " + idle + " ms");
    }
    nextSession().close();
  }
}
