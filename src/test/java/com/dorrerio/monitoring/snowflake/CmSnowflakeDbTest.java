package com.dorrerio.monitoring.snowflake;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_snowflake_db through the agent: the account file (-A) names the account by its URL (an HTTPS
 * stand-in of the account's REST API on loopback, whose certificate the agent's JVM trusts) and its token; the configuration (-y) names the
 * vectors and metrics read from the API's answer.
 */
class CmSnowflakeDbTest
{
  @TempDir
  Path dir;

  @Test
  void samplesTheConfiguredMetricsOfTheAccount() throws Exception
  {
    String config = "{\"globalSettings\":{\"type\":\"dynamic\",\"separator\":\">\"},\"vectors\":[{\"URL\":\"$BaseURL/api/warehouses\","
        + "\"path\":[{\"query\":\"$.data[*].name\"}],\"metrics\":[{\"index\":1,\"mPath\":\"$.data[*].\",\"attribute\":[{\"name\":\"credits\",\"index\":1}]}]}]}";
    try (HttpStandIn account = HttpStandIn.https(); Agent agent = Agent.trusting(account))
    {
      account.on("/api/warehouses", "{\"data\":[{\"name\":\"WH1\",\"credits\":2.5},{\"name\":\"WH2\",\"credits\":4}]}");
      Path accounts = dir.resolve("snowflake_account_config.json");
      Files.writeString(accounts, "[{\"clusterName\":\"acct1\",\"accountURL\":\"https://127.0.0.1:" + account.port() + "/\",\"tokenType\":3,\"tokenVal\":\"tok\",\"privateFileKey\":\"a2V5\"}]");
      try (Agent.Connection samples = agent.startMonitor("cm_snowflake_db -A " + accounts + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8) + " -i 1000"))
      {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < 4; i++)
          lines.add(samples.readLine());
        // each warehouse named once with its id, then by its id alone
        assertEquals(List.of("0:WH1|2.5 ", "1:WH2|4.0 ", "0|2.5 ", "1|4.0 "), lines);
        assertEquals("GET /api/warehouses", account.requests.get(0));
        assertEquals(List.of("Bearer tok"), account.requestHeaders.get(0).get("Authorization"));
      }
    }
  }
}
