package com.dorrerio.monitoring.db.oracle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_oracle_pos_trx_stats from its main; no Oracle server runs here, so a stand-in driver takes Oracle's URLs: it
 * answers every query with one row of 1s and, as Oracle's to_date does, refuses a date that is not MM/dd/yyyy.
 */
class CmOraclePosTrxStatsTest
{
  @Test
  void samplesWithoutTheDateOption() throws Exception
  {
    String out = JavaMain.run(JavaMain.workFolder(), 8000, StandInDriver.class, "-h", "127.0.0.1", "-p", String.valueOf(JavaMain.freePort()),
        "-U", "u", "-P", "x", "-r", "0");
    // without -T the purge counts filter on today's date, as the other counts do
    assertTrue(out.contains("1 0 0 0 1 1 1 1 1 1 1"), out);
  }

  /** Registers itself with DriverManager and runs the monitor's main. */
  public static class StandInDriver implements Driver
  {
    public static void main(String[] args) throws Exception
    {
      DriverManager.registerDriver(new StandInDriver());
      cm_oracle_pos_trx_stats.main(args);
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler)
    {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    public Connection connect(String url, Properties info)
    {
      return !acceptsURL(url) ? null : proxy(Connection.class, (c, m, a) -> {
        if (!m.getName().equals("prepareStatement"))
          return null;
        Matcher date = Pattern.compile("to_date\\('([^']*)'").matcher((String) a[0]);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        format.setLenient(false);
        if (date.find() && format.parse(date.group(1), new ParsePosition(0)) == null)
          throw new SQLException("ORA-01858: a non-numeric character was found where a numeric was expected");
        int[] rows = { 1 };
        ResultSet rs = proxy(ResultSet.class, (r, rm, ra) -> switch (rm.getName()) {
          case "next" -> rows[0]-- > 0;
          case "getInt" -> 1;
          case "getLong" -> 1L;
          default -> null;
        });
        return proxy(PreparedStatement.class, (s, sm, sa) -> sm.getName().equals("executeQuery") ? rs : null);
      });
    }

    public boolean acceptsURL(String url)
    {
      return url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
      return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
      return 1;
    }

    public int getMinorVersion()
    {
      return 0;
    }

    public boolean jdbcCompliant()
    {
      return false;
    }

    public Logger getParentLogger()
    {
      return null;
    }
  }
}
