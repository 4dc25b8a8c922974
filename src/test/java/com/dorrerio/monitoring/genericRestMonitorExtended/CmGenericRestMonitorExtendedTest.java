package com.dorrerio.monitoring.genericRestMonitorExtended;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_generic_rest_monitor_extended through the agent: a JSON configuration (-y) naming a REST API's URL, its vectors and metrics. */
class CmGenericRestMonitorExtendedTest
{
  @Test
  void samplesVectorsAndMetricsByJsonPath() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"pools\":[{\"name\":\"web\",\"active\":3,\"idle\":5},{\"name\":\"batch\",\"active\":7,\"idle\":1}]}");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1},{\"name\":\"idle\",\"index\":2}]}]}]}";
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 4);
      // vector names from the path query, each metric the attribute under the metric path, at its graph index
      assertEquals(List.of("0:web|3.0 5.0 ", "1:batch|7.0 1.0 ", "0|3.0 5.0 ", "1|7.0 1.0 "), lines);
      assertEquals("GET /stats", api.requests.get(0));
    }
  }

  @Test
  void namesVectorsUnderTheTierGiven() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -T Shop -y " + onePool(api), 1);
      assertEquals(List.of("0:Shop>web|3.0 "), lines);
    }
  }

  @Test
  void retriesWhenTheTokenRequestFails() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      // the token URL (-K 3) answers 404, so no token is fetched and no sample is taken
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -K 3 -A " + api.url() + "/token -t $.access_token -E $.expires_in -y "
          + onePool(api), 1);
      assertEquals(List.of("status=ERROR;Code=ERR_E293;msg=Monitor is retrying for fetching token"), lines);
    }
  }

  @Test
  void readsNegativeValuesAndValuesEndingInADot() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"pools\":[{\"name\":\"web\",\"delta\":-3,\"drift\":\"-2 s\",\"lag\":\"about 1.5.\"}]}");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"delta\",\"index\":1},{\"name\":\"drift\",\"index\":2,\"convertFrom\":\"s\",\"convertTo\":\"ms\"},{\"name\":\"lag\",\"index\":3}]}]}]}";
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 1);
      // plain values and one converted from seconds to milliseconds
      assertEquals(List.of("0:web|-3.0 -2000.0 1.5 "), lines);
    }
  }

  @Test
  void countsASingleSampleAsOne() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"pools\":[{\"name\":\"web\",\"active\":3}]}");
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1,\"operation\":\"count\"}]}]}]}";
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 1);
      // web's query returns one value: its count is 1, not the value 3
      assertEquals(List.of("0:web|1.0 "), lines);
    }
  }

  /** Serves one pool with one metric and returns the encoded configuration that samples it. */
  private static String onePool(HttpStandIn api)
  {
    api.on("/stats", "{\"pools\":[{\"name\":\"web\",\"active\":3}]}");
    return URLEncoder.encode("{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
        + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1}]}]}]}", StandardCharsets.UTF_8);
  }

  @Test
  void refusesAConfigurationWithoutGlobalSettings() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"pools\":[{\"name\":\"web\",\"active\":3}]}");
      String config = "{\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1}]}]}]}";
      List<String> lines = agent.runMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 1);
      assertEquals(List.of("status=ERROR;Code=ERR_E320;msg=Not a valid Configuration."), lines);
      assertEquals(List.of(), api.requests);
    }
  }

  @Test
  void waitsTheIntervalAfterAFailedSample() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      String config = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"" + api.url() + "/stats\",\"path\":[{\"query\":\"$.pools[*].name\"}],"
          + "\"metrics\":[{\"mPath\":\"$.pools[*].\",\"attribute\":[{\"name\":\"active\",\"index\":1}]}]}]}";
      // the token comes from a file (-K 2) that is not there: every sample fails and is retried
      try (Agent.Connection monitor = agent.startMonitor("cm_generic_rest_monitor_extended -r " + api.url() + " -K 2 -A " + agent.home.resolve("no_token")
          + " -i 2000 -y " + URLEncoder.encode(config, StandardCharsets.UTF_8)))
      {
        String retry = "status=ERROR;Code=ERR_E293;msg=Monitor is retrying for fetching token";
        assertEquals(retry, monitor.readLine());
        long first = System.currentTimeMillis();
        assertEquals(retry, monitor.readLine());
        long waited = System.currentTimeMillis() - first;
        assertTrue(waited >= 1500, "the retry came after " + waited + " ms");
      }
    }
  }
}
