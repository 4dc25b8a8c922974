package com.dorrerio.monitoring.azkaban;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_azkaban_job_stats through the agent against Azkaban's web API (a stand-in serving its JSON): login, then a flow's executions. */
class CmAzkabanJobStatsTest
{
  @Test
  void logsInAndSamplesRunningExecutionsOfFlow() throws Exception
  {
    try (HttpStandIn azkaban = new HttpStandIn(); Agent agent = new Agent())
    {
      azkaban.on("/", "{\"status\":\"success\",\"session.id\":\"s-42\"}");
      azkaban.on("/manager", "{\"executions\":[{\"execId\":101,\"status\":\"RUNNING\",\"startTime\":1000,\"endTime\":-1},"
          + "{\"execId\":100,\"status\":\"SUCCEEDED\",\"startTime\":500,\"endTime\":900}]}");
      List<String> lines = agent.runMonitor("cm_azkaban_job_stats -h 127.0.0.1 -p " + azkaban.port() + " -U admin -P secret -j etl -f daily -s jobIdStats", 2);
      // the running execution only, by its id; the session id of the login is used for the executions
      assertEquals(List.of("0:101|0.0 3", "0|0.0 3"), lines);
      assertEquals("action=login&username=admin&password=secret", azkaban.requestBodies.get(0));
      assertEquals("/manager?session.id=s-42&project=etl&flow=daily&ajax=fetchFlowExecutions&start=0&length=16", azkaban.requests.get(1).split(" ")[1]);
    }
  }

  @Test
  void logsInWithAPasswordHoldingFormCharacters() throws Exception
  {
    try (HttpStandIn azkaban = new HttpStandIn(); Agent agent = new Agent())
    {
      azkaban.on("/", "{\"status\":\"success\",\"session.id\":\"s-42\"}");
      azkaban.on("/manager", "{\"executions\":[{\"execId\":101,\"status\":\"RUNNING\",\"startTime\":1000,\"endTime\":-1}]}");
      List<String> lines = agent.runMonitor("cm_azkaban_job_stats -h 127.0.0.1 -p " + azkaban.port() + " -U admin -P a&b=c -j etl -f daily -s jobIdStats", 1);
      // the login form is URL-encoded, so the password reaches the server whole
      assertEquals("action=login&username=admin&password=a%26b%3Dc", azkaban.requestBodies.get(0));
      assertEquals(List.of("0:101|0.0 3"), lines);
    }
  }

  @Test
  void samplesSubFlowsOfEachExecutionUnderItsOwnId() throws Exception
  {
    try (HttpStandIn azkaban = new HttpStandIn(); Agent agent = new Agent())
    {
      azkaban.on("/", "{\"status\":\"success\",\"session.id\":\"s-42\"}");
      azkaban.on("/manager", "{\"executions\":[{\"execId\":101,\"status\":\"RUNNING\",\"startTime\":1000,\"endTime\":-1}]}");
      azkaban.on("/executor", "{\"nodes\":[{\"id\":\"extract\",\"status\":\"RUNNING\",\"startTime\":1000,\"endTime\":-1}]}");
      try (Agent.Connection samples = agent.startMonitor("cm_azkaban_job_stats -h 127.0.0.1 -p " + azkaban.port() + " -U admin -P secret -j etl -f daily -s subFlowStats"))
      {
        assertEquals("0:101>extract|0.0 3 0", samples.readLine());
        // extract has finished and load runs; execution 102 starts (the stand-in answers it with the same nodes)
        azkaban.on("/manager", "{\"executions\":[{\"execId\":101,\"status\":\"RUNNING\",\"startTime\":1000,\"endTime\":-1},"
            + "{\"execId\":102,\"status\":\"RUNNING\",\"startTime\":3000,\"endTime\":-1}]}");
        azkaban.on("/executor", "{\"nodes\":[{\"id\":\"extract\",\"status\":\"SUCCEEDED\",\"startTime\":1000,\"endTime\":3000},"
            + "{\"id\":\"load\",\"status\":\"RUNNING\",\"startTime\":3000,\"endTime\":-1}]}");
        // 101's extract once with its final status; 102's extract was never seen running, so only its load
        assertEquals(List.of("0|2.0 4 0", "1:101>load|0.0 3 0", "2:102>load|0.0 3 0"), samples.readLines(3));
      }
    }
  }
}
