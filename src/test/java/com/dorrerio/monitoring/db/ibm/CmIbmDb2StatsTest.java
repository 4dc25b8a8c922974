package com.dorrerio.monitoring.db.ibm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** cm_ibm_db2_stats from its main; no DB2 server runs here, so only its connection error is tested. */
class CmIbmDb2StatsTest
{
  @Test
  void runWithoutServerEndsInConnectionError() throws Exception
  {
    Path home = JavaMain.workFolder();
    String out = JavaMain.run(home, 60000, cm_ibm_db2_stats.class, "-h", "127.0.0.1", "-p", String.valueOf(JavaMain.freePort()), "-n", "sample",
        "-U", "db2inst1", "-P", "x", "-t", "connection");
    assertTrue(out.contains("status=ERROR;Code=ERR_E246"), out);
    // the driver's own error on the closed port, not DriverManager's "No suitable driver found"
    String errors = Files.readString(home.resolve("logs").resolve("cm_ibm_db2_stats_error.log"));
    assertTrue(errors.contains("Unable to create connection com.ibm.db2.jcc") && errors.contains("Error opening socket to server /127.0.0.1"), errors);
  }
}
