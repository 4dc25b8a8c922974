package com.dorrerio.monitoring.custom.oracle_atg_db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_oracledb_atg_channel_stats through the agent: the five channel queries of the ATG query configuration (type mysql, a real MariaDB). */
class CmOracledbAtgChannelStatsTest
{
  @Test
  void samplesCashBackOrdersPerChannelName() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.cashback (amount int, channel varchar(4), updated datetime(3))",
          "insert into atg.cashback values (10, '0', now()), (15, '0', now()), (7, '4', now()), (99, '4', now() - interval 1 day)");
      String none = "select 1 from dual where ? < ? and 1 = 0";
      try (Agent agent = new Agent(CmOracledbAtgBatchStatsTest.workFolder(db.port,
          "QUERY_CASHBACK_ORDER", "select 'x', count(*), sum(amount), channel from cashback where updated between ? and ? group by channel",
          "QUERY_ORDER_SHIPPING", none, "QUERY_AVERAGE_ITEM_PER_ORDER", none, "QUERY_CASH_REDEEM", none,
          "QUERY_CANCIL_ORDER", "select 1 from dual where ? < ? and ? < ? and 1 = 0"), List.of()))
      {
        List<String> lines = agent.runMonitor("cm_oracledb_atg_channel_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -n atg -t mysql -i 600000", 2);
        // channel codes named (0 WebStore, 4 Mobile); cash back amount and order count in the fourth and fifth fields
        List<String> named = lines.stream().map(l -> l.substring(l.indexOf(':') + 1)).sorted().toList();
        assertEquals(List.of("Mobile|0 0 0 7 1 0 0 0 0 0 0 0 0", "WebStore|0 0 0 25 2 0 0 0 0 0 0 0 0"), named);
      }
    }
  }
}
