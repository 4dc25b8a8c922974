package com.dorrerio.monitoring.db.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_mysql_stats through the agent against a real MySQL-compatible server (MariaDB) through the MySQL driver. */
class CmMysqlStatsTest
{
  @Test
  void samplesResourceUtilizationOfServer() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost(); Agent agent = new Agent())
    {
      // one sample only: the monitor waits 10 s before it closes each sample's connection
      List<String> lines = agent.runMonitor("cm_mysql_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -t resourceUtilization", 1);
      String pages;
      try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + db.port + "/", "root", "");
          ResultSet rs = c.createStatement().executeQuery("show global status like 'Innodb_buffer_pool_pages_total'"))
      {
        rs.next();
        pages = rs.getString(2);
      }
      // global status and variables of the server: 13 values, the pool's pages twelfth
      for (String line : lines)
      {
        String[] v = line.split(" ");
        assertEquals(13, v.length, line);
        assertEquals(pages, v[11], line);
      }
    }
  }
}
