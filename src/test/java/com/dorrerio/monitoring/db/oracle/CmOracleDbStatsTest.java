package com.dorrerio.monitoring.db.oracle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_oracle_db_stats from its main; no Oracle server runs here, so only its connection error is tested. */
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
}
