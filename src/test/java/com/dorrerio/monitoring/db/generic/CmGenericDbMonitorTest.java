package com.dorrerio.monitoring.db.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_generic_db_monitor through the agent, sampling a query's rows from a real MariaDB through its JDBC driver. */
class CmGenericDbMonitorTest
{
  private static MariaDbHost db;
  private static Agent agent;

  @BeforeAll
  static void startHosts() throws Exception
  {
    db = new MariaDbHost();
    db.execute("create database shop", "create table shop.pools (name varchar(20), active int, bytes int)",
        "insert into shop.pools values ('web1', 12, 2048), ('web2', 7, 512)", "create table shop.queues (depth int, name varchar(20))",
        "insert into shop.queues values (null, 'mail')");
    agent = new Agent();
  }

  @AfterAll
  static void stopHosts()
  {
    agent.close();
    db.close();
  }

  @Test
  void samplesRowsOfQueryAsVectors() throws Exception
  {
    List<String> lines = agent.runMonitor("cm_generic_db_monitor -c org.mariadb.jdbc.Driver -u jdbc:mariadb://127.0.0.1:" + db.port + "/shop -U root -P x"
        + " -q \"select name, active, bytes from pools order by name\" -I 1 -m c:2,i:1|c:3,i:2,d:1024", 4);
    // the first column names the vector; column 3 is divided by 1024
    List<String> first = lines.subList(0, 2);
    assertEquals(2, first.stream().filter(l -> l.matches("[01]:web1\\|12 2") || l.matches("[01]:web2\\|7 0.5")).count(), first.toString());
    assertEquals(first.get(0).split(":")[0] + "|" + first.get(0).split("\\|")[1], lines.get(2));
  }

  @Test
  void sendsColumnsInOrderWithoutMappingAndNullAsNaN() throws Exception
  {
    // no -m: every column but the vector column, here the last one, is a value; SQL NULL is no value
    List<String> lines = agent.runMonitor("cm_generic_db_monitor -c org.mariadb.jdbc.Driver -u jdbc:mariadb://127.0.0.1:" + db.port + "/shop -U root -P x"
        + " -q \"select 1, depth, name from queues\" -I 3", 1);
    assertEquals(List.of("0:mail|1 NaN"), lines);
  }
}
