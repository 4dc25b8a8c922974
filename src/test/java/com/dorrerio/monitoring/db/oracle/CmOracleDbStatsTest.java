package com.dorrerio.monitoring.db.oracle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.db.oracle_rac.cm_oracle_awr_mon_ex;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_oracle_db_stats from its main; no Oracle server runs here, so only its connection error is tested.
 * cm_oracle_awr_mon_ex from its main, reading an AWR report saved in a folder.
 */
class CmOracleDbStatsTest
{
  @Test
  void runWithoutServerEndsInConnectionError() throws Exception
  {
    String out = JavaMain.run(JavaMain.workFolder(), 60000, cm_oracle_db_stats.class, "-h", "127.0.0.1", "-p", String.valueOf(JavaMain.freePort()),
        "-s", "XE", "-U", "system", "-P", "x", "-t", "Activity", "-r", "0");
    // the driver's own error on the closed port, not DriverManager's "No suitable driver found"
    assertTrue(out.contains("status=ERROR;Code=ERR_E275;msg=ORA-12541: Cannot connect. No listener at host 127.0.0.1"), out);
  }

  @Test
  void awrSystemStatisticsKeepCountsAboveTheIntRange() throws Exception
  {
    Path reports = Files.createTempDirectory("awr");
    Files.writeString(reports.resolve("awr_1.html"), "<html><body><h3>Database Instances Included In Report</h3><table><tr><th>I#</th></tr>"
        + "<tr><td>1</td><td>orcl1</td>" + "<td>0</td>".repeat(9) + "</tr></table><h3>System Statistics</h3><table><tr><th>I#</th></tr>"
        + "<tr><td>1</td><td>3,000,000,000</td>" + "<td>7</td>".repeat(9) + "</tr></table></body></html>");
    String out = JavaMain.run(JavaMain.workFolder(), 10000, cm_oracle_awr_mon_ex.class, "-f", reports + "/awr_*.html", "-T", "SystemStats", "-i", "1000");
    // the ten counts end the line, logical reads first
    assertTrue(out.startsWith("0:orcl1|") && out.split("\n")[0].endsWith(" 3000000000 7 7 7 7 7 7 7 7 7"), out);
  }
}
