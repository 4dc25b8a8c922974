package com.dorrerio.monitoring.apache_nifi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_apache_nifi_stats through the agent against NiFi's REST API (a stand-in serving its JSON). */
class CmApacheNifiStatsTest
{
  private static String group(String id, String name, int running, String children)
  {
    return "{\"processGroup\":{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"activeRemotePortCount\":0,\"runningCount\":" + running
        + ",\"invalidCount\":1,\"disabledCount\":0,\"stoppedCount\":2,\"inactiveRemotePortCount\":0,\"inputPortCount\":1,\"outputPortCount\":1,"
        + "\"contents\":{\"processGroups\":[" + children + "]}}}";
  }

  @Test
  void samplesControllerOfEveryProcessGroupWithCredentials() throws Exception
  {
    try (HttpStandIn nifi = new HttpStandIn(); Agent agent = new Agent())
    {
      nifi.on("/nifi-api/controller/process-groups/root", group("root-1", "NiFi Flow", 3, "{\"id\":\"child-2\"}"));
      nifi.on("/nifi-api/controller/process-groups/child-2", group("child-2", "ingest", 5, ""));
      List<String> lines = agent.runMonitor("cm_apache_nifi_stats -h 127.0.0.1 -P " + nifi.port() + " -u admin -p secret -s controller", 2);
      // the root group and the groups it holds, each a vector (spaces made "_"); user and password given together
      assertEquals(List.of("0:NiFi_Flow|0 3 1 0 2 0 1 1", "1:ingest|0 5 1 0 2 0 1 1"), lines);
      assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("admin:secret".getBytes()),
          nifi.requestHeaders.get(0).get("Authorization").get(0));
    }
  }
}
