package com.dorrerio.monitoring.netforest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_netforest_search_stats through the agent against a search API stand-in. */
class NetforestSearchStatsTest
{
  private static final String TIME_RANGE = "\"query\":{\"bool\":{\"must\":[{\"range\":{\"@timestamp\":{\"gt\":\"$interval\"}}}]}}";

  private static Agent agent;
  private static HttpStandIn search;

  @BeforeAll
  static void start() throws Exception
  {
    search = new HttpStandIn().on("/logs/_search", "{\"hits\":{\"total\":3},\"aggregations\":{\"by_host\":{\"buckets\":["
        + "{\"key\":\"h1\",\"doc_count\":2,\"avg_rt\":{\"value\":3.5},\"avg_size\":{\"value\":700}},{\"key\":\"h2\",\"doc_count\":1,\"avg_rt\":{\"value\":1.0},\"avg_size\":{\"value\":20}}]}}}");
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    search.close();
  }

  private static List<String> run(String query, int lines, String... options) throws Exception
  {
    return agent.runMonitor("cm_netforest_search_stats -U 127.0.0.1:" + search.port() + " -r logs/_search -B "
        + URLEncoder.encode(query, StandardCharsets.UTF_8) + " -i 1000" + String.join("", options), lines);
  }

  @Test
  void termsBucketsGiveOneVectorEachWithTheirAverage() throws Exception
  {
    List<String> samples = run("{" + TIME_RANGE + ",\"aggs\":{\"by_host\":{\"terms\":{\"field\":\"host\"},\"aggs\":{\"avg_rt\":{\"avg\":{\"field\":\"rt\"}}}}}}", 4);
    assertTrue(samples.subList(0, 2).stream().anyMatch(s -> s.matches("[01]:h1\\|3.5")), samples.toString());
    assertTrue(samples.subList(0, 2).stream().anyMatch(s -> s.matches("[01]:h2\\|1")), samples.toString());
    assertEquals(samples.subList(0, 2), samples.subList(2, 4));
    assertTrue(search.requests.contains("POST /logs/_search"), search.requests.toString());
    // the time range placeholder becomes the sample interval
    assertTrue(search.requestBodies.stream().anyMatch(b -> b.contains("{\"@timestamp\":{\"gt\":\"now-1s\"}}")), search.requestBodies.toString());
  }

  @Test
  void queryWithoutAggregationsGivesTheHitCountAfterOneWithThem() throws Exception
  {
    // a monitor with aggregations runs first in the same agent; the next one's query has none
    run("{" + TIME_RANGE + ",\"aggs\":{\"by_host\":{\"terms\":{\"field\":\"host\"}}}}", 2);
    assertEquals(List.of("3", "3"), run("{" + TIME_RANGE + "}", 2));
  }

  @Test
  void siblingAveragesOnTwoFieldsKeepBothValues() throws Exception
  {
    List<String> samples = run("{" + TIME_RANGE + ",\"aggs\":{\"by_host\":{\"terms\":{\"field\":\"host\"},\"aggs\":{"
        + "\"avg_rt\":{\"avg\":{\"field\":\"rt\"}},\"avg_size\":{\"avg\":{\"field\":\"size\"}}}}}}", 2, " -o avg_rt,avg_size");
    assertTrue(samples.stream().anyMatch(s -> s.matches("[01]:h1\\|3.5 700")), samples.toString());
    assertTrue(samples.stream().anyMatch(s -> s.matches("[01]:h2\\|1 20")), samples.toString());
  }
}
