package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** The db session command: a query of cm_db_monitor_stats run once against MariaDB, started on a free loopback port in a temporary folder. */
class ServerSessionDbTest
{
  private static MariaDbHost mariadb;
  private static Agent agent;

  @BeforeAll
  static void startHosts() throws Exception
  {
    mariadb = new MariaDbHost();
    agent = new Agent();
  }

  @AfterAll
  static void stopHosts()
  {
    agent.close();
    mariadb.close();
  }

  @Test
  void dbRunsTheQueryOnceAndSendsItsRows() throws Exception
  {
    // the connection as the controller hands it in with the request (-Y), the query URL-encoded (-q)
    String connection = "{\"CMON_CONNECTION_URL\":[{\"0\":\"jdbc:mariadb://$(Server):$(Port)/\",\"Driver\":\"org.mariadb.jdbc.Driver\"}],\"DataSeperator\":\" \"}";
    try (Agent.Connection session = agent.connect())
    {
      session.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", session.readLine());
      session.send("db:-h 127.0.0.1 -p " + mariadb.port + " -U root -P any -A 0 -m MYSQL -s Query -q " + Agent.encode("select 6*7 as answer") + " -Y " + Agent.encode(connection));
      assertEquals("answer, ", session.readLine());
      assertEquals("42, ", session.readLine());
      assertEquals("Command executed successfully", session.readLine());
    }
  }
}
