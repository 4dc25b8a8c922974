package com.dorrerio.monitoring.newRelic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_new_relic_monitor through the agent: application stats of each account in the account file,
 * read with the account's API key from the applications API (a stand-in that the configuration's
 * URL points at), one vector per account and application.
 */
class NewRelicMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void readsApplicationStatsOfEachAccount() throws Exception
  {
    Files.writeString(dir.resolve("accounts.json"), "[{\"account_name\":\"prod\",\"apikey\":\"k1\"}]");
    try (HttpStandIn newRelic = new HttpStandIn(); Agent agent = new Agent())
    {
      newRelic.on("/v2/applications.json", "{\"applications\":[{\"id\":1,\"name\":\"shop\",\"application_summary\":{\"response_time\":120,\"throughput\":30}},"
          + "{\"id\":2,\"name\":\"cart\",\"application_summary\":{\"response_time\":80,\"throughput\":12}}]}");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + newRelic.url() + "/v2/applications.json\",\"path\":[{\"query\":\"$.applications[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.applications[*].application_summary.\",\"attribute\":[{\"name\":\"response_time\",\"index\":1},{\"name\":\"throughput\",\"index\":2}]}]}]}";
      List<String> lines = agent.runMonitor("cm_new_relic_monitor -S NewRelicApplicationStats -s NR -h api -A " + dir.resolve("accounts.json")
          + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 2);
      assertEquals(List.of("0:prod>shop|120.0 30.0 ", "1:prod>cart|80.0 12.0 "), lines);
      assertEquals(List.of("k1"), newRelic.requestHeaders.get(0).get("X-api-key"));
    }
  }
}
