package com.dorrerio.monitoring.custom.oracle_atg_db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.MariaDbHost;

/** cm_mosaic_cart_order_stats run through its main: the order total of query 20 (type mysql, a real MariaDB) and its rate per minute. */
class CmMosaicCartOrderStatsTest
{
  /** The next sample line, past the JDBC driver's log4j warnings that come on the same output. */
  private static String sample(BufferedReader out) throws Exception
  {
    String line;
    while ((line = out.readLine()) != null && line.startsWith("log4j:"))
      ;
    return line;
  }

  @Test
  void samplesOrderTotalAndRatePerMinuteBetweenSamples() throws Exception
  {
    try (MariaDbHost db = new MariaDbHost())
    {
      db.execute("create database atg", "create table atg.orders (id int)", "insert into atg.orders values (1), (2)");
      Path home = CmOracledbAtgBatchStatsTest.workFolder(db.port, "MOSAIC_CART_ORDER", "select count(*) from orders where ? < ?");
      Process monitor = JavaMain.start(home, cm_mosaic_cart_order_stats.class, "-h", "127.0.0.1", "-p", String.valueOf(db.port), "-U", "root", "-P", "x",
          "-n", "atg", "-i", "2000");
      try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
      {
        // the first sample has no earlier total to make a rate from
        assertEquals("2 NaN", sample(out));
        db.execute("insert into atg.orders values (3), (4), (5)");
        // three more orders within the 2 s interval: 90 a minute
        assertEquals("5 90.0", sample(out));
        assertEquals("5 0.0", sample(out));
      }
      finally
      {
        monitor.destroyForcibly();
      }
    }
  }
}
