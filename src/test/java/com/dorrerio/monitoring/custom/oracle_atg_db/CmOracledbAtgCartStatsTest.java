package com.dorrerio.monitoring.custom.oracle_atg_db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_oracledb_atg_cart_stats through the agent: the average cart size of the last interval, its query from the ATG query configuration (type mysql, a real MariaDB). */
class CmOracledbAtgCartStatsTest
{
  @Test
  void samplesAverageCartSizeOfInterval() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.cart (items int, updated datetime(3))",
          "insert into atg.cart values (2, now()), (5, now()), (40, now() - interval 1 day)");
      try (Agent agent = new Agent(CmOracledbAtgBatchStatsTest.workFolder(db.port, "CURRENT_CARTSIZE",
          "select avg(items) from cart where updated between ? and ?"), List.of()))
      {
        List<String> lines = agent.runMonitor("cm_oracledb_atg_cart_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -n atg -t mysql -C 0 -i 600000", 1);
        // the day-old cart is outside the window
        assertEquals(List.of("3.5"), lines);
      }
    }
  }
}
