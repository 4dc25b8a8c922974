package com.dorrerio.monitoring.gcp_extended;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_gcp_extended_monitor through the agent: for each service account file of a folder, a token from the account's
 * token_uri (a loopback stand-in), then the configured REST vectors under the base URL of the account's project.
 */
class CmGcpExtendedMonitorTest
{
  @Test
  void samplesProjectOfEachServiceAccountWithItsToken() throws Exception
  {
    try (HttpStandIn gcp = new HttpStandIn(); Agent agent = new Agent())
    {
      KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
      keys.initialize(2048);
      String pem = "-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()) + "\\n-----END PRIVATE KEY-----\\n";
      Path accounts = Files.createTempDirectory("gcp");
      Files.writeString(accounts.resolve("sa.json"), "{\"type\":\"service_account\",\"project_id\":\"proj-1\",\"client_email\":\"mon@proj-1.iam.gserviceaccount.com\","
          + "\"private_key\":\"" + pem + "\",\"token_uri\":\"" + gcp.url() + "/token\"}");
      gcp.on("/token", "{\"access_token\":\"g-tok\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
      gcp.on("/v1/projects/proj-1/stats", "{\"pools\":[{\"name\":\"web\",\"active\":3}]}");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"$BaseURL/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1}]}]}]}";
      List<String> lines = agent.runMonitor("cm_gcp_extended_monitor -s Pools -A " + accounts + " -b " + gcp.url() + "/v1/projects/{project_id} -y "
          + URLEncoder.encode(config, StandardCharsets.UTF_8), 2);
      // a JWT bearer grant at the account's token_uri, its token on the project's requests, vectors as configured
      assertEquals("POST /token", gcp.requests.get(0));
      assertTrue(gcp.requestBodies.get(0).startsWith("grant_type=urn%3Aietf%3Aparams%3Aoauth%3Agrant-type%3Ajwt-bearer&assertion=ey"), gcp.requestBodies.get(0));
      assertEquals("GET /v1/projects/proj-1/stats", gcp.requests.get(1));
      assertEquals("Bearer g-tok", gcp.requestHeaders.get(1).get("Authorization").get(0));
      assertEquals(List.of("0:web|3.0 ", "0|3.0 "), lines);
    }
  }
}
