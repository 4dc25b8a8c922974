package com.dorrerio.monitoring.cloudFoundry.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_cloud_foundary_monitor through the agent against a Cloud Foundry API and its UAA (one stand-in: /v2/info names
 * the loopback authorization endpoint, so the token comes from there).
 */
class CmCloudFoundaryMonitorTest
{
  @Test
  void getsTokenThenSamplesApps() throws Exception
  {
    try (HttpStandIn cf = new HttpStandIn(); Agent agent = new Agent())
    {
      cf.on("/v2/info", "{\"authorization_endpoint\":\"" + cf.url() + "/uaa\"}");
      cf.on("/uaa/oauth/token", "{\"access_token\":\"cf-tok\",\"token_type\":\"bearer\"}");
      cf.on("/v2/apps", "{\"resources\":[{\"metadata\":{\"guid\":\"g-1\"},\"entity\":{\"name\":\"shop\",\"state\":\"STARTED\",\"space_guid\":\"s-1\","
          + "\"memory\":512,\"disk_quota\":1024}}]}");
      cf.on("/v2/spaces/s-1", "{\"metadata\":{\"guid\":\"s-1\"},\"entity\":{\"name\":\"dev\",\"organization_guid\":\"o-1\"}}");
      cf.on("/v2/organizations/o-1", "{\"metadata\":{\"guid\":\"o-1\"},\"entity\":{\"name\":\"acme\"}}");
      List<String> lines = agent.runMonitor("cm_cloud_foundary_monitor -u " + cf.url() + " -U ops -P pwd -s apps", 2);
      // a password grant at the API's own authorization endpoint, then each app with the tags of its space and organization
      assertEquals(List.of("GET /v2/info", "POST /uaa/oauth/token", "GET /v2/apps"), cf.requests.subList(0, 3));
      assertEquals("grant_type=password&username=ops&password=pwd", cf.requestBodies.get(1));
      assertEquals("Bearer cf-tok", cf.requestHeaders.get(2).get("Authorization").get(0));
      assertEquals(List.of("0:shop|{\"organization\":\"acme\",\"space\":\"dev\"}|1 512 1024", "0|1 512 1024"), lines);
    }
  }
}
