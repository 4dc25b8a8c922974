package com.dorrerio.monitoring.custom.oracle_atg_db;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.MariaDbHost;

/**
 * cm_oracledb_atg_batch_stats through the agent. Its connection and queries come from bin/generic_atg_query_config.json
 * by database type; here type mysql, against a real MariaDB holding the batch orders.
 */
class CmOracledbAtgBatchStatsTest
{
  static final String[] QUERY_KEYS = { "PROCESS_REVENUE", "ORDERS_BASED_ON_CHANNEL_AND_STATE", "CART_DB_CHANNEL_AND_TOTAL_ORDER", "CART_DB_STATUS_ORDER",
      "CURRENT_CARTSIZE", "AVG_PER_CHANNEL_CART_SIZE_CUSTOMIZE", "AVG_PER_CHANNEL_CART_SIZE", "AVG_PER_CHANNEL_COMPLETE_ORDER_CART_SIZE",
      "AVG_PER_CHANNEL_PENDING_ORDER_CART_SIZE", "ESK_260_JOB_PROCESSED_ORDER", "ESK_260_JOB_SCHEDULED_ORDER", "ESK_260_JOB_SUBMITTED_ORDER",
      "ESK_260_JOB_CREATED_ORDER", "QUERY_CASHBACK_ORDER", "QUERY_ORDER_SHIPPING", "QUERY_AVERAGE_ITEM_PER_ORDER", "QUERY_CASH_REDEEM",
      "QUERY_CANCIL_ORDER", "MOSAIC_CART_ORDER" };

  /** A work folder whose bin/generic_atg_query_config.json points type mysql at the database, with the given queries (others "select 1"). */
  static Path workFolder(int dbPort, String... keysAndQueries) throws Exception
  {
    StringBuilder queries = new StringBuilder();
    for (String key : QUERY_KEYS)
    {
      String query = "select 1";
      for (int i = 0; i < keysAndQueries.length; i += 2)
        if (keysAndQueries[i].equals(key))
          query = keysAndQueries[i + 1];
      queries.append(queries.length() == 0 ? "" : ",").append("\"").append(key).append("\":\"").append(query).append("\"");
    }
    Path home = JavaMain.workFolder();
    Files.writeString(home.resolve("bin/generic_atg_query_config.json"), "{\"config\":{\"mysql\":{\"url\":\"jdbc:mariadb://127.0.0.1:" + dbPort
        + "/atg\",\"driver\":\"org.mariadb.jdbc.Driver\"}},\"query\":{\"mysql\":{" + queries + "}}}");
    return home;
  }

  @Test
  void samplesBatchOrdersOfEachClientAndOverall() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.batch (client_id varchar(60), state varchar(20), updated datetime(3))",
          "insert into atg.batch values ('vapsshop.host:7', 'CREATED', now()), ('vapsshop.host:7', 'PROCESSED', now()),"
              + " ('vapsshop.host:7', 'SCHEDULED', now()), ('vapsshop.host:7', 'SCHEDULED', now()), ('vapsshop.host:7', 'SCHEDULED', now()),"
              + " (null, 'SUBMITTED', now()), ('vapsshop.host:7', 'CREATED', now() - interval 1 day)");
      String byState = "select client_id, count(*) from batch where state = '%s' and updated between ? and ? group by client_id";
      Path home = workFolder(db.port, "ESK_260_JOB_CREATED_ORDER", String.format(byState, "CREATED"), "ESK_260_JOB_PROCESSED_ORDER",
          String.format(byState, "PROCESSED"), "ESK_260_JOB_SCHEDULED_ORDER", String.format(byState, "SCHEDULED"), "ESK_260_JOB_SUBMITTED_ORDER",
          String.format(byState, "SUBMITTED"));
      try (Agent agent = new Agent(home, List.of()))
      {
        List<String> lines = agent.runMonitor("cm_oracledb_atg_batch_stats -h 127.0.0.1 -p " + db.port + " -U root -P x -n atg -t mysql -i 600000", 3);
        // per client of the last interval (the day-old order left out): created, processed, scheduled, submitted,
        // backlog (scheduled less processed); a client id names its vector "V" + part after "vaps" + "_" + part after ":";
        // rows with no client are Others, and OverAll sums them
        List<String> named = lines.stream().map(l -> l.substring(l.indexOf(':') + 1)).toList();
        assertTrue(named.containsAll(List.of("Vshop_7|1 1 3 0 2", "Others|0 0 0 1 0", "OverAll|1 1 3 1 2")), lines.toString());
      }
    }
  }
}
