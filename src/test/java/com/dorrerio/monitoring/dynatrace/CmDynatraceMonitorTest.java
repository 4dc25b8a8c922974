package com.dorrerio.monitoring.dynatrace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_dynatrace_monitor through the agent: the configured REST vectors asked of each account of the account file (a stand-in Dynatrace API). */
class CmDynatraceMonitorTest
{
  @Test
  void samplesEachAccountWithItsApiToken() throws Exception
  {
    try (HttpStandIn dynatrace = new HttpStandIn(); Agent agent = new Agent())
    {
      Path accounts = Files.createTempDirectory("dt").resolve("dynatrace_account_config.json");
      Files.writeString(accounts, "[{\"account_name\":\"prod\",\"token\":\"dt-tok\",\"dynaTraceURL\":\"" + dynatrace.url() + "/api/v1\"}]");
      dynatrace.on("/api/v1/entity/hosts", "[{\"displayName\":\"host1\",\"cpu\":12.5}]");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"$BaseURL/entity/hosts\",\"path\":[{\"query\":\"$[*].displayName\"}],"
          + "\"metrics\":[{\"mPath\":\"$[*].\",\"attribute\":[{\"name\":\"cpu\",\"index\":1}]}]}]}";
      List<String> lines = agent.runMonitor("cm_dynatrace_monitor -s Hosts -A " + accounts + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 2);
      // the account's API token on its own base URL; vectors carry the account name
      assertEquals("GET /api/v1/entity/hosts", dynatrace.requests.get(0));
      assertEquals("Api-Token dt-tok", dynatrace.requestHeaders.get(0).get("Authorization").get(0));
      assertEquals(List.of("0:prod>host1|12.5 ", "0|12.5 "), lines);
    }
  }

  /** An account file left empty: the host's NaN samples still come once an interval, not all at once. */
  @Test
  void emptiedAccountFileWaitsItsInterval() throws Exception
  {
    try (HttpStandIn dynatrace = new HttpStandIn(); Agent agent = new Agent())
    {
      Path accounts = Files.createTempDirectory("dt").resolve("dynatrace_account_config.json");
      Files.writeString(accounts, "[{\"account_name\":\"prod\",\"token\":\"dt-tok\",\"dynaTraceURL\":\"" + dynatrace.url() + "/api/v1\"}]");
      dynatrace.on("/api/v1/entity/hosts", "[{\"displayName\":\"host1\",\"cpu\":12.5}]");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"$BaseURL/entity/hosts\",\"path\":[{\"query\":\"$[*].displayName\"}],"
          + "\"metrics\":[{\"mPath\":\"$[*].\",\"attribute\":[{\"name\":\"cpu\",\"index\":1}]}]}]}";
      try (Agent.Connection samples = agent.startMonitor("cm_dynatrace_monitor -s Hosts -A " + accounts + " -i 2000 -y " + URLEncoder.encode(config, StandardCharsets.UTF_8)))
      {
        assertEquals("0:prod>host1|12.5 ", samples.readLine());
        Files.writeString(accounts, "[]");
        assertEquals("0|NaN ", samples.readLine());
        long start = System.currentTimeMillis();
        assertEquals("0|NaN ", samples.readLine());
        assertTrue(System.currentTimeMillis() - start >= 1500, "the next sample came without waiting the interval");
      }
    }
  }
}
