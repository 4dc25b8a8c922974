package com.dorrerio.monitoring.jboss.eap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_jboss7_as_stats through the agent or a registration executor, against the HTTP management API of a JBoss server on loopback. */
class JBoss7AsStatsTest
{
  @Test
  void sendsPoolStatisticsOfEveryDataSource() throws Exception
  {
    try (HttpStandIn jboss = new HttpStandIn(); Agent agent = new Agent())
    {
      jboss.on("/management/subsystem/datasources/data-source/", "{\"data-source\":{\"ExampleDS\":{}},\"xa-data-source\":{\"OrdersXA\":{}}}");
      jboss.on("/management/subsystem/datasources/data-source/ExampleDS/statistics/pool",
          "{\"AverageBlockingTime\":2,\"MaxWaitTime\":9,\"ActiveCount\":4,\"CreatedCount\":6,\"MaxCreationTime\":30,\"TotalCreationTime\":120,"
          + "\"AvailableCount\":16,\"MaxUsedCount\":5,\"TimedOut\":1,\"TotalBlockingTime\":11,\"AverageCreationTime\":20,\"DestroyedCount\":2}");
      jboss.on("/management/subsystem/datasources/xa-data-source/OrdersXA/statistics/pool", "{\"ActiveCount\":7,\"AvailableCount\":13}");
      List<String> lines = agent.runMonitor("cm_jboss7_as_stats -h 127.0.0.1 -P " + jboss.port() + " -s jdbcpool -X JBoss -i 1000", 4);

      List<String> first = lines.subList(0, 2).stream().map(line -> line.substring(line.indexOf(':') + 1)).sorted().toList();
      assertEquals("JBoss>ExampleDS|2 9 4 6 30 120 16 5 1 11 20 2", first.get(0));
      assertTrue(first.get(1).startsWith("JBoss>OrdersXA|0 0 7 0 0 0 13 "), first.get(1));
      for (String line : lines.subList(2, 4))
        assertTrue(line.matches("[01]\\|.*"), line);
      assertTrue(jboss.requests.contains("GET /management/subsystem/datasources/xa-data-source/OrdersXA/statistics/pool?include-runtime=true"), jboss.requests.toString());

      // service: the first sample has no rates yet, but all nine columns
      jboss.on("/management/subsystem/web/connector/http", "{\"errorCount\":4,\"maxTime\":7,\"requestCount\":10}");
      assertEquals("0:custom_monitor|0.0 0.0 0.0 4 0 0 7 0.0 10", agent.runMonitor("cm_jboss7_as_stats -h 127.0.0.1 -P " + jboss.port() + " -s service -i 1000", 1).get(0));
    }
  }

  @Test
  void leavesOutFilteredDataSourcesAndDeletesOneThatStopsAnswering() throws Exception
  {
    try (HttpStandIn jboss = new HttpStandIn(); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      jboss.on("/management/subsystem/datasources/data-source/", "{\"data-source\":{\"A\":{},\"B\":{},\"Audit\":{}}}");
      for (String name : new String[] { "A", "B", "Audit" })
        jboss.on("/management/subsystem/datasources/data-source/" + name + "/statistics/jdbc", "{\"PreparedStatementCacheHitCount\":5,\"PreparedStatementCacheMissCount\":1}");
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_jboss7_as_stats -h 127.0.0.1 -P " + jboss.port()
          + " -s jdbcps -F Audit -i 1000;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=jboss");
      Map<String, String> ids = new HashMap<String, String>();
      for (int i = 0; i < 2; i++)
      {
        String line = controller.readLine();
        ids.put(line.substring(line.indexOf(':') + 1, line.indexOf('|')), line.substring(0, line.indexOf(':')));
      }
      // the negative filter leaves Audit out
      assertEquals(Set.of("A", "B"), ids.keySet());
      jboss.on("/management/subsystem/datasources/data-source/B/statistics/jdbc", 404, "");
      String line;
      while ((line = controller.readLine()) != null && !line.startsWith("DELETE_VECTOR"))
        assertTrue(line.startsWith(ids.get("A") + "|") || line.startsWith(ids.get("B") + "|") || line.startsWith("Event:Critical|bad Response code :404"), line);
      assertEquals("DELETE_VECTOR|" + ids.get("B") + ":B ", line);
      // B leaves the server's listing: it is no longer asked for, though its statistics answer again
      jboss.on("/management/subsystem/datasources/data-source/", "{\"data-source\":{\"A\":{},\"Audit\":{}}}");
      int listed = jboss.requests.size();
      Agent.waitFor(() -> jboss.requests.subList(listed, jboss.requests.size()).stream().anyMatch(r -> r.endsWith("/data-source/")), 30000);
      jboss.on("/management/subsystem/datasources/data-source/B/statistics/jdbc", "{\"PreparedStatementCacheHitCount\":5}");
      for (int i = 0; i < 3; i++)
      {
        while ((line = controller.readLine()).startsWith("Event:"))
          ;
        assertTrue(line.startsWith(ids.get("A") + "|"), line);
      }
    }
  }

  @Test
  void stopsPollingOnceTheRetryLimitClosesItUnderAnExecutor() throws Exception
  {
    try (HttpStandIn jboss = new HttpStandIn())
    {
      CmonConfig config = new CmonConfig();
      CmonLog log = new CmonLog("JBoss7AsStatsTest_debug.log", "JBoss7AsStatsTest_error.log", config);
      CmonUtils utils = new CmonUtils(config, log, "JBoss7AsStatsTest");
      MonParameters params = new MonParameters(1, utils, log, config);
      params.cmdArgs = "cm_jboss7_as_stats -h 127.0.0.1 -P " + jboss.port() + " -s jdbcpool -m 2 -i 1000";
      Thread run = new Thread(new cm_jboss7_as_stats(new MonitorExecutor(params, config, utils, log, null, null, null, null, null, null))::startMonitor);
      run.start();
      // the listing of data sources fails twice, then the monitor is closed and asks no more
      run.join(20000);
      boolean polling = run.isAlive();
      run.interrupt();
      assertEquals(2, jboss.requests.size(), jboss.requests.toString());
      assertFalse(polling);
    }
  }

  @Test
  void samplesAgainAfterOneSampleWithoutDataWhenRunFromMain() throws Exception
  {
    try (HttpStandIn jboss = new HttpStandIn())
    {
      jboss.on("/management/subsystem/web/connector/http", 500, "");
      Process monitor = JavaMain.start(JavaMain.workFolder(), cm_jboss7_as_stats.class, "-h", "127.0.0.1", "-P", String.valueOf(jboss.port()), "-s", "service", "-m", "5", "-i", "1000");
      try
      {
        jboss.awaitRequest("the first sample", r -> r.contains("/connector/http"));
        jboss.on("/management/subsystem/web/connector/http", "{\"errorCount\":4,\"maxTime\":7,\"requestCount\":10}");
        // the failed sample counts towards -m; the monitor goes on and the next sample has data
        BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && line.startsWith("Event:"))
          ;
        assertEquals("0:custom_monitor|0.0 0.0 0.0 4 0 0 7 0.0 10", line);
      }
      finally
      {
        monitor.destroyForcibly().waitFor();
      }
    }
  }
}
