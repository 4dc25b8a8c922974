package com.dorrerio.monitoring.cloud_foundary_ex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_cloud_foundary_ex_stats through the agent: its container and disk commands (curl) read a
 * Garden API stand-in on loopback, and its token and app lookups a Cloud Foundry API stand-in.
 */
class CloudFoundaryExStatsTest
{
  @Test
  void readsTheContainersTheirDisksAndTheTokenEachInterval() throws Exception
  {
    try (HttpStandIn cf = standIn(); Agent agent = new Agent())
    {
      List<String> lines = new ArrayList<String>();
      try (Agent.Connection controller = agent.connect())
      {
        // the monitor's vector is tier>server, as the controller names it
        controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_cloud_foundary_ex_stats -k DISK -c \"curl -s " + cf.url() + "/containers\" -p \"curl -s "
            + cf.url() + "/containers/$handle/df\" -t " + cf.url() + " -C cf -S secret -U admin -P YWRtaW4 -i 1000;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=Tier1>Server1;MON_NAME=cf");
        for (String line; lines.size() < 2 && (line = controller.readLine()) != null;)
          lines.add(line);
      }
      // the app of a container is looked up through the Garden socket's network id, which this machine
      // has not: the monitor says so each interval, after reading containers, disks and the token
      assertEquals(2, lines.size(), lines.toString());
      for (String line : lines)
        assertEquals("Event:Info|Getting app-name null. Hence setting default app name as [default].", line);
      assertEquals(List.of("GET /containers", "GET /containers/h1/df", "GET /info", "POST /uaa/oauth/token", "GET /containers", "GET /containers/h1/df"), cf.requests.subList(0, 6));
    }
  }

  @Test
  void sendsATokenPasswordHoldingFormCharactersWhole() throws Exception
  {
    try (HttpStandIn cf = standIn(); Agent agent = new Agent())
    {
      // -P is the Base64 of the password a&b
      try (Agent.Connection controller = agent.startMonitor("cm_cloud_foundary_ex_stats -k DISK -c \"curl -s " + cf.url() + "/containers\" -p \"curl -s " + cf.url()
          + "/containers/$handle/df\" -t " + cf.url() + " -C cf -S secret -U admin -P YSZi -i 1000"))
      {
        int token = cf.awaitRequest("token", r -> r.equals("POST /uaa/oauth/token"));
        assertEquals("username=admin&password=a%26b&client_id=cf&grant_type=password&response_type=token", cf.requestBodies.get(token));
      }
    }
  }

  /** The Garden and Cloud Foundry APIs: one container with two disks, the token endpoint. */
  private static HttpStandIn standIn() throws Exception
  {
    HttpStandIn cf = new HttpStandIn();
    cf.on("/containers", "{\"Handles\":[\"h1\"]}");
    cf.on("/containers/h1/df", "Filesystem 1M-blocks Used Available Use Mounted on\noverlay 404 1 403 1 /\ntmpfs 8008 0 8008 0 /dev\n");
    cf.on("/info", "{\"authorization_endpoint\":\"" + cf.url() + "/uaa\"}");
    cf.on("/uaa/oauth/token", "{\"access_token\":\"t1\",\"expires_in\":3600}");
    return cf;
  }
}
