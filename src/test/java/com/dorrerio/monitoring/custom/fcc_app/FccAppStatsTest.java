package com.dorrerio.monitoring.custom.fcc_app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_fcc_app_stats through the agent, against an application's JSON metrics (counters, timers, histograms) on loopback. */
class FccAppStatsTest
{
  @Test
  void sendsTimerCounterAndSizeValuesOfEachOperation() throws Exception
  {
    try (HttpStandIn app = new HttpStandIn(); Agent agent = new Agent())
    {
      app.on("/metrics", "{\"counters\":{\"com.fcc.orders.create.ActiveCount\":{\"count\":3},\"com.fcc.orders.create.ExceptionCount\":{\"count\":1}},"
          + "\"timers\":{\"com.fcc.orders.create.requests\":{\"count\":40,\"max\":9.5,\"mean\":2.5,\"min\":0.5,\"p50\":2,\"p75\":3,\"p95\":6,\"p98\":7,\"p99\":8,\"p999\":9}},"
          + "\"histograms\":{\"com.fcc.orders.create.RequestSize\":{\"mean\":512},\"com.fcc.orders.create.ResponseSize\":{\"mean\":2048}}}");
      List<String> lines = agent.runMonitor("cm_fcc_app_stats -U " + app.url() + "/metrics -i 1 -X fcc", 2);

      assertEquals(List.of("0:fcc>orders_create|9.5 2.5 0.5 2 3 6 7 8 9 40 3 1 512 2048", "0:fcc>orders_create|9.5 2.5 0.5 2 3 6 7 8 9 40 3 1 512 2048"), lines);
      assertTrue(app.requests.get(0).equals("GET /metrics?format=json"), app.requests.toString());
    }
  }

  @Test
  void keepsOnlyFilteredOperationsAndSendsTheirHeaderAlone() throws Exception
  {
    try (HttpStandIn app = new HttpStandIn(); Agent agent = new Agent())
    {
      app.on("/metrics", "{\"counters\":{\"com.fcc.orders.create.ActiveCount\":{\"count\":3},\"com.fcc.users.login.ActiveCount\":{\"count\":5},\"com.fcc.orders.cancel.ActiveCount\":{\"count\":2}},"
          + "\"timers\":{},\"histograms\":{}}");
      // a filter entry keeps the operations whose name starts with it
      List<String> lines = agent.runMonitor("cm_fcc_app_stats -U " + app.url() + "/metrics -i 1 -f orders.c", 2);
      assertEquals(List.of("orders_cancel|0 0 0 0 0 0 0 0 0 0 2 0 0 0", "orders_create|0 0 0 0 0 0 0 0 0 0 3 0 0 0"), lines.stream().map(line -> line.substring(line.indexOf(':') + 1)).toList());
      // the header level sends the vectors once and ends the run
      List<String> header = agent.runMonitor("cm_fcc_app_stats -U " + app.url() + "/metrics -P header -X fcc", 5);
      assertEquals(1, header.size(), header.toString());
      assertEquals(List.of("fcc>orders_cancel", "fcc>orders_create", "fcc>users_login"),
          java.util.Arrays.stream(header.get(0).split(" ")).map(vector -> vector.substring(vector.indexOf(':') + 1)).sorted().toList());
    }
  }
}
