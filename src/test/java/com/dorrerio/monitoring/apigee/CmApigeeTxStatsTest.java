package com.dorrerio.monitoring.apigee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Authenticator;
import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/** cm_apigee_tx_stats through the agent against Apigee's token and metrics APIs (a stand-in; the token URL is the -t option). */
class CmApigeeTxStatsTest
{
  @Test
  void getsTokenThenSamplesTransactionsPerEnvironment() throws Exception
  {
    try (HttpStandIn apigee = new HttpStandIn(); Agent agent = new Agent())
    {
      apigee.on("/oauth/token", "{\"access_token\":\"tok-1\",\"expires_in\":3600}");
      apigee.on("/v1/stats", "{\"results\":[{\"series\":[{\"tags\":{\"env\":\"prod\",\"org\":\"shop\",\"region\":\"us\"},"
          + "\"values\":[[1000,\"1.5\"],[2000,\"2.25\"]]}]}]}");
      List<String> lines = agent.runMonitor("cm_apigee_tx_stats -t " + apigee.url() + "/oauth/token -U client -P secret -u ops -p pwd -a "
          + apigee.url() + "/v1/stats -o shop -E prod", 2);
      // the token of a password grant (basic authentication of the client) is used for the metrics; each vector
      // is env>org>region with the last value of its series, named in every sample
      assertEquals("POST /oauth/token", apigee.requests.get(0));
      assertEquals("grant_type=password&username=ops&password=pwd", apigee.requestBodies.get(0));
      assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("client:secret".getBytes()),
          apigee.requestHeaders.get(0).get("Authorization").get(0));
      assertEquals("GET /v1/stats?from=-1s&to=now&select=tps&interval=1s&groupBy=env&org=shop", apigee.requests.get(1));
      assertTrue(apigee.requestHeaders.get(1).get("Authorization").get(0).endsWith("tok-1"), apigee.requestHeaders.get(1).toString());
      assertEquals(List.of("0:prod>shop>us|2.25", "0:prod>shop>us|2.25"), lines);
    }
  }

  @Test
  void sendsEncryptedPasswordsDecodedAndFormEncodedInTheTokenRequest() throws Exception
  {
    try (HttpStandIn apigee = new HttpStandIn(); Agent agent = new Agent())
    {
      apigee.on("/oauth/token", "{\"access_token\":\"tok-1\",\"expires_in\":3600}");
      apigee.on("/v1/stats", "{\"results\":[]}");
      // -e: the passwords are given Base64-encoded ("secret" and "p&ss+w%rd")
      agent.runMonitor("cm_apigee_tx_stats -t " + apigee.url() + "/oauth/token -U client -P c2VjcmV0 -u ops -p cCZzcyt3JXJk -a "
          + apigee.url() + "/v1/stats -o shop -E prod -e", 1);
      assertEquals("grant_type=password&username=ops&password=p%26ss%2Bw%25rd", apigee.requestBodies.get(0));
      assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("client:secret".getBytes()),
          apigee.requestHeaders.get(0).get("Authorization").get(0));
    }
  }

  @Test
  void givesTheProxyCredentialsToTheProxyOnly() throws Exception
  {
    // the token asked through a proxy (a closed port here) with its user and password, as -Y, -N and -T set them
    CmonConfig config = new CmonConfig();
    CmonLog log = new CmonLog("CmApigeeTxStatsTest_debug.log", "CmApigeeTxStatsTest_error.log", config);
    ApigeeTxConfiguration configuration = new ApigeeTxConfiguration(new CmonUtils(config, log, "cm_apigee_tx_stats"), "cm_apigee_tx_stats", log);
    int port = JavaMain.freePort();
    configuration.setApigeeTokenURL("http://127.0.0.1:" + port + "/oauth/token");
    configuration.setProxyHost("127.0.0.1");
    configuration.setProxyPort(port);
    configuration.setProxyUser("puser");
    configuration.setProxyPassword("ppwd");
    try
    {
      assertNull(configuration.getApigeeAuthToken());
      InetAddress host = InetAddress.getLoopbackAddress();
      assertEquals("puser", Authenticator.requestPasswordAuthentication("127.0.0.1", host, 80, "http", "", "basic", null, Authenticator.RequestorType.PROXY).getUserName());
      assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", host, 80, "http", "", "basic", null, Authenticator.RequestorType.SERVER));
    }
    finally
    {
      Authenticator.setDefault(null);
    }
  }
}
