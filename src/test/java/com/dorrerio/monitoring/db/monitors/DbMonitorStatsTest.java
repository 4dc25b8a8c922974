package com.dorrerio.monitoring.db.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_db_monitor_stats through the agent, sampling a query's rows from MariaDB started on a free loopback port in a temporary folder. */
class DbMonitorStatsTest
{
  private static MariaDbHost mariadb;
  private static Agent agent;

  @BeforeAll
  static void startHosts() throws Exception
  {
    mariadb = new MariaDbHost();
    mariadb.execute("create database mon", "create table mon.hosts (name varchar(20), a int, b int)",
        "insert into mon.hosts values ('web1', 12, 42), ('web2', 7, 9)");
    agent = new Agent();
  }

  @AfterAll
  static void stopHosts()
  {
    agent.close();
    mariadb.close();
  }

  /** The configuration a controller hands in (-Y): the connection, and a query whose first column names the vector. */
  static String config(String query)
  {
    return "{\"CMON_CONNECTION_URL\":[{\"0\":\"jdbc:mariadb://$(Server):$(Port)/\",\"Driver\":\"org.mariadb.jdbc.Driver\"}],\"DataSeperator\":\" \",\"VectorColumnID\":[0],"
        + "\"Queries\":[{\"Query\":{\"Version\":[{\"Min\":\"0\",\"Max\":\"0\",\"ExecuteEveryTime\":true,\"Query\":\"" + Agent.encode(query) + "\"}]},"
        + "\"Metrics\":[{\"ColumnID\":1,\"DestinationID\":0,\"Description\":\"name\",\"PublishMetric\":false},"
        + "{\"ColumnID\":2,\"DestinationID\":1,\"Description\":\"a\",\"PublishMetric\":true},{\"ColumnID\":3,\"DestinationID\":2,\"Description\":\"b\",\"PublishMetric\":true}]}]}";
  }

  @Test
  void sendsTheMetricsOfEachRowUnderItsVector() throws Exception
  {
    List<String> lines = agent.runMonitor("cm_db_monitor_stats -h 127.0.0.1 -p " + mariadb.port + " -U root -P any -A 0 -m MYSQL -s Tables -i 1000 -Y "
        + Agent.encode(config("select 'web1' as name, 12 as a, 42 as b union all select 'web2', 7, 9")), 4);
    // each row under its vector (the first column), ids in the order the rows first came
    assertEquals(List.of("0:web1|12 42 ", "1:web2|7 9 "), lines.subList(0, 2).stream().sorted().toList());
    assertEquals(List.of("0:web1|12 42 ", "1:web2|7 9 "), lines.subList(2, 4).stream().sorted().toList());
  }

  @Test
  void keepsTheOtherMetricsWhenAScaledValueIsNull() throws Exception
  {
    String config = config("select 'web1' as name, 12 as a, null as b").replace("\"Description\":\"b\",", "\"Description\":\"b\",\"DivideBy\":2,");
    List<String> line = agent.runMonitor("cm_db_monitor_stats -h 127.0.0.1 -p " + mariadb.port + " -U root -P any -A 0 -m MYSQL -s Scaled -i 1000 -Y " + Agent.encode(config), 1);
    // the null value has nothing to scale; the line still carries the other metric
    assertTrue(line.get(0).startsWith("0:web1|12 "), line.toString());
  }

  @Test
  void picksTheQueryOfTheServersVersionPartByPart() throws Exception
  {
    // the server's version (10.x) is read once, then the first entry whose range holds it runs: 10.x is below 99, not below 10.6
    String config = config("select 'web1', 10, 6").replace("\"Min\":\"0\"", "\"Min\":\"10.6\"").replace("\"Version\":[", "\"Version\":[{\"ExecuteOnce\":true,\"Query\":\""
        + Agent.encode("select version(), null, null") + "\"},{\"Min\":\"99\",\"ExecuteEveryTime\":true,\"Query\":\"" + Agent.encode("select 'web1', 99, 99") + "\"},");
    List<String> line = agent.runMonitor("cm_db_monitor_stats -h 127.0.0.1 -p " + mariadb.port + " -U root -P any -A 0 -m MYSQL -s Versions -i 1000 -Y " + Agent.encode(config), 1);
    assertEquals(List.of("0:web1|10 6 "), line);
  }

  @Test
  void sendsNaNForAMissingRowThenDeletesItsVector() throws Exception
  {
    try (Agent.Connection controller = agent.connect(); Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + mariadb.port + "/mon", "root", "");
        Statement sql = db.createStatement())
    {
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_db_monitor_stats -h 127.0.0.1 -p " + mariadb.port
          + " -U root -P any -A 0 -m MYSQL -s Hosts -i 1000 -C 2 -Y " + Agent.encode(config("select name, a, b from mon.hosts order by name"))
          + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=hosts");
      assertEquals(List.of("0:web1|12 42 ", "1:web2|7 9 "), java.util.stream.Stream.of(controller.readLine(), controller.readLine()).sorted().toList());
      sql.execute("delete from mon.hosts where name = 'web2'");
      List<String> read = new ArrayList<String>();
      String line = null;
      while (read.size() < 10 && (line = controller.readLine()) != null && !line.startsWith("DELETE_VECTOR"))
        read.add(line);
      // the row is missing for one sample (NaN), at the second it is deleted, its id freed
      assertEquals(List.of("1|NaN NaN "), read.stream().filter(l -> !l.startsWith("0:web1|")).toList());
      assertEquals("DELETE_VECTOR|1:web2 ", line);
    }
  }
}
