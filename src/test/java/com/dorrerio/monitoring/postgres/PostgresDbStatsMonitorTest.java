package com.dorrerio.monitoring.postgres;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_postgreSQL_db_stats through the agent, reading pg_stat_database of a real PostgreSQL started in a temp folder. */
class PostgresDbStatsMonitorTest
{
  private static void run(String... cmd) throws Exception
  {
    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), out);
  }

  private static Path data;
  private static int port;

  @BeforeAll
  static void startPostgres() throws Exception
  {
    // the server refuses to run as root: its folder belongs to the postgres user
    Path dir = Files.createTempDirectory("pg");
    run("chown", "postgres", dir.toString());
    data = dir.resolve("data");
    port = JavaMain.freePort();
    run("runuser", "-u", "postgres", "--", "/usr/local/bin/initdb", "-D", data.toString(), "-A", "trust", "-U", "postgres");
    run("runuser", "-u", "postgres", "--", "/usr/local/bin/pg_ctl", "-D", data.toString(), "-w", "-l", dir.resolve("log").toString(),
        "-o", "-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1", "start");
  }

  @AfterAll
  static void stopPostgres() throws Exception
  {
    run("runuser", "-u", "postgres", "--", "/usr/local/bin/pg_ctl", "-D", data.toString(), "-m", "immediate", "stop");
  }

  @Test
  void readsDatabaseStatsOfRealPostgres() throws Exception
  {
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_postgreSQL_db_stats -h 127.0.0.1 -p " + port + " -s database -U postgres -P postgres -X pg", 8);
      assertEquals(8, samples.size(), samples.toString());
      // one vector a database, the prefix before it; numbackends (first) and the connections of pg_stat_activity (last) count the monitor's own
      String postgres = samples.stream().filter(s -> s.contains(":pg>postgres|")).findFirst().orElse(null);
      assertTrue(postgres != null && samples.stream().anyMatch(s -> s.contains(":pg>template1|")), samples.toString());
      String[] values = postgres.substring(postgres.indexOf('|') + 1).split(" ");
      assertEquals(11, values.length, postgres);
      assertTrue(Double.parseDouble(values[0]) >= 1 && Double.parseDouble(values[10]) >= 1, postgres);
    }
  }

  @Test
  void leavesOutTheRowsOfNoDatabase() throws Exception
  {
    // since PostgreSQL 12 pg_stat_database has a row of shared objects, and pg_stat_activity rows of background processes, with no datname
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_postgreSQL_db_stats -h 127.0.0.1 -p " + port + " -s database -U postgres -P x -i 1000", 6);
      assertEquals(6, samples.size(), samples.toString());
      assertEquals(List.of("postgres", "template0", "template1"),
          samples.subList(0, 3).stream().map(s -> s.substring(s.indexOf(':') + 1, s.indexOf('|'))).sorted().toList(), samples.toString());
      assertTrue(samples.subList(3, 6).stream().allMatch(s -> s.matches("[0-2]\\|.*")), samples.toString());
    }
  }
}
