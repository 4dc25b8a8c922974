package com.dorrerio.monitoring.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;
import com.dorrerio.monitoring.support.MongoHost;

/**
 * The db session command: a query of cm_db_monitor_stats run once against MariaDB, started on a free loopback port in a temporary folder;
 * the mongodb session command: a configuration of cm_generic_mongodb_monitor run once against an in-process MongoDB-protocol server.
 */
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

  @Test
  void mongodbRunsTheConfigurationOnceAndSendsItsVectors() throws Exception
  {
    try (MongoHost mongo = new MongoHost(); Agent.Connection session = agent.connect())
    {
      session.send("START_SESSION:MON_TEST_RUN=1");
      assertEquals("SESSION_STARTED", session.readLine());
      session.send("mongodb:-h 127.0.0.1 -p " + mongo.port + " -d shop,inv -Y " + Agent.encode(MongoHost.DB_STATS));
      assertEquals(List.of("inv|1 1 ", "shop|6 2 "), Stream.of(session.readLine(), session.readLine()).sorted().toList());
      assertEquals("Command executed successfully", session.readLine());
    }
  }
}
