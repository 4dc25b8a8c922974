package com.dorrerio.monitoring.postgres.logs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_postgres_accesslog through the agent, with the configuration the build ships
 * (bin/PostgreSQLAccessLogConfiguration.json): the plans that a real PostgreSQL's auto_explain
 * writes to its CSV log, one line a statement.
 */
class PostgresAccessLogTest
{
  private static void run(String... cmd) throws Exception
  {
    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), out);
  }

  @Test
  void reportsStatementsThatAutoExplainLogs() throws Exception
  {
    // the server refuses to run as root: its folder belongs to the postgres user
    Path dir = Files.createTempDirectory("pg");
    run("chown", "postgres", dir.toString());
    Path data = dir.resolve("data");
    int port = JavaMain.freePort();
    run("runuser", "-u", "postgres", "--", "/usr/local/bin/initdb", "-D", data.toString(), "-A", "trust", "-U", "postgres");
    run("runuser", "-u", "postgres", "--", "/usr/local/bin/pg_ctl", "-D", data.toString(), "-w", "-l", dir.resolve("log").toString(), "-o",
        "-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1 -c shared_preload_libraries=auto_explain -c auto_explain.log_min_duration=0"
            + " -c auto_explain.log_format=xml -c logging_collector=on -c log_destination=csvlog -c log_directory=" + dir.resolve("csv"), "start");
    try (Agent agent = new Agent(); Agent.Connection samples = agent.startMonitor("cm_postgres_accesslog -F " + dir.resolve("csv") + "/*.csv -I 1"))
    {
      Thread.sleep(3000);
      try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/postgres?preferQueryMode=simple", "postgres", ""))
      {
        db.createStatement().executeQuery("select 1+1 as two, 'x' as y").close();
      }
      String line = samples.readLine();
      // time, user, database, duration in ms, the statement URL-encoded
      assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ \\w+,postgres,postgres,\\d+\\.\\d+,select\\+1%2B1\\+as\\+two%2C\\+%27x%27\\+as\\+y"), line);
    }
    finally
    {
      run("runuser", "-u", "postgres", "--", "/usr/local/bin/pg_ctl", "-D", data.toString(), "-m", "immediate", "stop");
    }
  }
}
