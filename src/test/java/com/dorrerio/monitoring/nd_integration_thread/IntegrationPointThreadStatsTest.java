package com.dorrerio.monitoring.nd_integration_thread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_integration_point_thread_stats through the agent: the live services of an application's
 * integration-point JSON (a stand-in), those the -P list names, with their thread status (-s).
 */
class IntegrationPointThreadStatsTest
{
  @Test
  void reportsThreadsOfTheNamedLiveServices() throws Exception
  {
    try (HttpStandIn app = new HttpStandIn(); Agent agent = new Agent())
    {
      app.on("/threads", "{\"LiveServicesDetails\":{\"LiveServices\":{\"payment\":{\"ActiveThreadsStatus\":\"true\",\"threadCountLimit\":20,\"ActiveThreads\":3},"
          + "\"stock\":{\"ActiveThreadsStatus\":\"false\",\"threadCountLimit\":5,\"ActiveThreads\":0}}}}");
      List<String> samples = agent.runMonitor("cm_integration_point_thread_stats -U " + app.url() + "/threads -P payment -s -i 1000", 2);
      // thread limit, active threads, status (1 = active)
      assertEquals(List.of("0:payment|20 3 1", "0|20 3 1"), samples);
    }
  }
}
