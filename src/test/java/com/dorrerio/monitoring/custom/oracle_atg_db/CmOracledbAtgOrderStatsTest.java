package com.dorrerio.monitoring.custom.oracle_atg_db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.common.DBConfiguration;
import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/**
 * cm_oracledb_atg_order_stats through the agent: the day's orders and revenue by channel, from the
 * queries of the ATG query configuration (type mysql, a real MariaDB holding the orders).
 */
class CmOracledbAtgOrderStatsTest
{
  @Test
  void samplesOrdersAndRevenueOfTheDay() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.orders (origin int, state varchar(30), amount double, submitted datetime(3))",
          "insert into atg.orders values (0, 'NO_PENDING_ACTION', 30, now()), (0, 'SUBMITTED', 20, now()), (4, 'NO_PENDING_ACTION', 5, now()),"
              + " (4, 'CANCELLED', 100, now()), (0, 'NO_PENDING_ACTION', 70, now() - interval 2 day)");
      // the configuration's queries are URL-encoded
      String window = "submitted between str_to_date(?, '%25d/%25m/%25Y %25H:%25i:%25s') and str_to_date(?, '%25d/%25m/%25Y %25H:%25i:%25s')";
      try (Agent agent = new Agent(CmOracledbAtgBatchStatsTest.workFolder(db.port, "PROCESS_REVENUE",
          "select origin, sum(amount) from orders where " + window + " and state not in (?, ?, ?) group by origin", "ORDERS_BASED_ON_CHANNEL_AND_STATE",
          "select state, count(*), origin from orders where " + window + " group by state, origin"), List.of()))
      {
        String[] first = agent.runMonitor("cm_oracledb_atg_order_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -n atg -t mysql -i 1", 1).get(0).split(" ");
        // since midnight (the order of two days ago left out), each with its change of the last interval (none in a first sample):
        // submitted orders, completed (no pending action), revenue of orders not cancelled, target and last year's revenue
        assertEquals(List.of("0.0", "3.0", "0.0", "2.0", "0.0", "55.0", "0.0", "0.0"), List.of(first).subList(0, 8));
        // orders of the webstore (origin 0) and of mobile (4), their revenue
        assertEquals(List.of("2.0", "2.0", "50.0", "5.0"), List.of(first[9], first[15], first[23], first[29]));
      }
    }
  }

  @Test
  void reportsOrdersAndRevenueOfAGivenDay() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.orders (origin int, state varchar(30), amount double, submitted datetime)",
          "insert into atg.orders values (0, 'SUBMITTED', 30, '2015-10-05 09:00:00'), (0, 'SUBMITTED', 20, '2015-10-05 18:00:00'),"
              + " (4, 'SUBMITTED', 5, '2015-10-05 10:00:00'), (4, 'REJECTED', 100, '2015-10-05 11:00:00'), (0, 'SUBMITTED', 70, '2015-10-06 09:00:00')");
      // the report binds its bounds as "05-Oct-2015 12:00:00 AM:000000"; the revenue query takes the three states to leave out (cancelled, failed, rejected)
      String window = "submitted between str_to_date(?, '%25d-%25b-%25Y %25r:000000') and str_to_date(?, '%25d-%25b-%25Y %25r:000000')";
      try (Agent agent = new Agent(CmOracledbAtgBatchStatsTest.workFolder(db.port, "PROCESS_REVENUE",
          "select origin, sum(amount) from orders where " + window + " and state not in (?, ?, ?) group by origin", "ORDERS_BASED_ON_CHANNEL_AND_STATE",
          "select state, count(*), origin from orders where " + window + " group by state, origin"), List.of()))
      {
        List<String> report = agent.runMonitor("cm_oracledb_atg_order_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -n atg -t mysql -R -d 05-Oct-2015", 2);
        // submitted orders of the eight channels, then the revenue of seven (webstore first, mobile fourth)
        assertEquals("05-Oct-2015, 12:00:00 AM, 11:59:59 PM, 2, 0, 0, 1, 0, 0, 0, 0, 50, 0, 0, 5, 0, 0, 0", report.get(1), report.toString());
        // a heading for each column
        assertEquals(report.get(1).split(", ").length, report.get(0).split(", ").length);
      }
    }
  }

  @Test
  void clearCountersStartsEachWindowFromZero() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost(); Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + db.port + "/", "root", ""))
    {
      CmonLog cmonLog = new CmonLog("CmOracledbAtgOrderStatsTest_debug.log", "CmOracledbAtgOrderStatsTest_error.log", new CmonConfig());
      // each window: one tablet order in error and one processed end-less aisle order
      ATGDBQuery queries = new ATGDBQuery("mysql", cmonLog, null)
      {
        @Override
        public String getQuery(byte queryId)
        {
          return "select * from (select 'ERROR' s, 1 n, 5 o union all select 'PROCESSED', 1, 9) w where ? <> ?";
        }
      };
      DBDataReader reader = new DBDataReader(cmonLog, 0, queries, new DBConfiguration(), 60000);
      HashMap<Integer, String> window = new HashMap<Integer, String>(Map.of(1, "start", 2, "end"));
      for (int i = 0; i < 2; i++)
      {
        reader.clearCounters();
        reader.channelAndStateOrder(con, window);
        reader.cartDbChannelAndTotalOrder(con, window);
        reader.cartDbStatusOrder(con, window);
      }
      // tablet and end-less aisle orders, orders of other states, errors and processed orders: the last window's alone
      assertEquals(List.of(1.0, 1.0, 2.0, 1.0, 1.0),
          List.of(reader.getTabletAmount(), reader.getEndLessAisle(), reader.getOtherOrder(), reader.getError(), reader.getProcessedOrder()));
    }
  }
}
