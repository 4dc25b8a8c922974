package com.dorrerio.monitoring.gigaspace_db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_gigaspace_db_stats through the agent against an application's metrics servlet (a stand-in serving its JSON). */
class CmGigaspaceDbStatsTest
{
  @Test
  void samplesHistogramsNamedByLastThreeParts() throws Exception
  {
    try (HttpStandIn app = new HttpStandIn(); Agent agent = new Agent())
    {
      app.on("/metrics", "{\"histograms\":{\"com.shop.db.orders.read.size\":{\"count\":10,\"max\":9,\"mean\":4.5,\"min\":1,\"p50\":4,"
          + "\"p75\":6,\"p95\":8,\"p98\":9,\"p99\":9,\"p999\":9,\"stddev\":2.5}}}");
      List<String> lines = agent.runMonitor("cm_gigaspace_db_stats -U " + app.url() + "/metrics -S histogram", 2);
      // the last three parts of the metric name name the vector, announced once with its id
      assertEquals(List.of("0:orders_read_size|10 9 4.5 1 4 6 8 9 9 9 2.5", "0|10 9 4.5 1 4 6 8 9 9 9 2.5"), lines);
      assertEquals("GET /metrics?pretty=true", app.requests.get(0));
    }
  }
}
