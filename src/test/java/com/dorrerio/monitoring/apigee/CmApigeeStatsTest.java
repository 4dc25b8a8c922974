package com.dorrerio.monitoring.apigee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_apigee_stats through the agent. Apigee's management host is fixed and verified, so its proxy option (-U) points
 * at a loopback proxy that tunnels to an HTTPS stand-in holding a certificate for that host, which the agent's JVM
 * trusts (javax.net.ssl.trustStore); the token URL (-t) is the same stand-in.
 */
class CmApigeeStatsTest
{
  @Test
  void samplesStatusCodeStatsWithTheTokenOfItsTokenUrl() throws Exception
  {
    try (HttpStandIn apigee = HttpStandIn.https("api.enterprise.apigee.com"))
    {
      apigee.on("/oauth/token", "{\"access_token\":\"tok-1\",\"expires_in\":3600}");
      apigee.on("/v1/organizations/shop/environments/prod/stats/response_status_code", "{\"Response\":{\"stats\":{\"data\":[{\"identifier\":{\"values\":[\"200\"]},"
          + "\"metric\":[{\"name\":\"sum(message_count)\",\"env\":\"prod\",\"values\":[12.0]},{\"name\":\"avg(total_response_time)\",\"env\":\"prod\",\"values\":[35.5]}]}]}}}");
      List<String> jvm = new ArrayList<String>(List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort()));
      jvm.addAll(apigee.trustOptions());
      try (Agent agent = new Agent(JavaMain.workFolder(), jvm))
      {
        List<String> lines = agent.runMonitor("cm_apigee_stats -t " + apigee.url() + "/oauth/token -b client -P secret -u ops -p pwd -o shop -e prod"
            + " -s serviceByStatusCode -a T1 -S S1 -U 127.0.0.1:" + apigee.proxy() + " -N puser -T ppwd -i 1000", 2);
        // the token comes first, then the stats of the window, with the token as bearer
        assertEquals("POST /oauth/token", apigee.requests.get(0));
        assertTrue(apigee.requests.get(1).startsWith("GET /v1/organizations/shop/environments/prod/stats/response_status_code?_optimized=js&"), apigee.requests.get(1));
        assertEquals("api.enterprise.apigee.com:443", apigee.tunnels.get(1));
        assertEquals("Bearer tok-1", apigee.requestHeaders.get(1).get("Authorization").get(0));
        assertTrue(lines.get(0).startsWith("0:T1>S1>shop-prod>200|12 35.5 "), lines.toString());
        assertTrue(lines.get(1).startsWith("0|12 35.5 "), lines.toString());
      }
    }
  }
}
