package com.dorrerio.monitoring.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_elastic_search_generic_monitor through the agent: the metric configuration (-y) builds the
 * _cat request, and the table the cluster answers becomes one line per node, a size in gb turned
 * into mb.
 */
class CmElasticSearchGenericMonitorTest
{
  @Test
  void samplesTheCatTableOfTheNodes() throws Exception
  {
    String config = "{\"url_section\":\"/_cat/nodes?v&h=\",\"vector_name\":{\"key\":\"name\"},\"metrics\":["
        + "{\"id\":1,\"graph_name\":\"Heap\",\"metric\":\"heap.percent\"},"
        + "{\"id\":2,\"graph_name\":\"Disk\",\"metric\":\"disk.used\",\"replace\":[{\"old\":\"gb\",\"new\":\"\"}],\"convert_to\":{\"from\":\"gb\",\"to\":\"mb\"}}]}";
    try (HttpStandIn cluster = new HttpStandIn().on("/_cat/nodes", "name heap.percent disk.used\nnode-1   45   2gb\nbroken 1\n"); Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_elastic_search_generic_monitor -r " + cluster.url() + " -s Node -y "
          + URLEncoder.encode(config, StandardCharsets.UTF_8) + " -i 1000", 2);
      assertEquals(List.of("0:node-1|45 2048 ", "0|45 2048 "), samples);
      assertEquals("GET /_cat/nodes?v&h=heap.percent,disk.used,name", cluster.requests.get(0));
    }
  }

  /** A right-aligned first column wider than its name pads the header on the left, as it pads the rows. */
  @Test
  void readsATableWhoseHeaderStartsWithSpaces() throws Exception
  {
    String config = "{\"url_section\":\"/_cat/nodes?v&h=\",\"vector_name\":{\"key\":\"name\"},\"metrics\":[{\"id\":1,\"graph_name\":\"Pid\",\"metric\":\"pid\"}]}";
    try (HttpStandIn cluster = new HttpStandIn().on("/_cat/nodes", "   pid name\n123456 node-1\n"); Agent agent = new Agent())
    {
      assertEquals(List.of("0:node-1|123456 "), agent.runMonitor("cm_elastic_search_generic_monitor -r " + cluster.url() + " -s Node -y "
          + URLEncoder.encode(config, StandardCharsets.UTF_8) + " -i 1000", 1));
    }
  }

  /** A rate graph: the time counter's delta per query of the count counter, from the raw counters of each previous sample. */
  @Test
  void averagesTheTimePerQueryOfEachInterval() throws Exception
  {
    String config = "{\"url_section\":\"/_cat/nodes?v&h=\",\"vector_name\":{\"key\":\"name\"},\"metrics\":["
        + "{\"id\":1,\"graph_name\":\"Queries\",\"metric\":\"search.query_total\"},"
        + "{\"id\":2,\"graph_name\":\"Query time\",\"metric\":\"search.query_time\",\"graph_type\":\"rate\",\"calculate_with_metric_id\":1}]}";
    try (HttpStandIn cluster = new HttpStandIn(); Agent agent = new Agent())
    {
      cluster.on("/_cat/nodes", "name search.query_total search.query_time\nnode-1 12 60\n");
      try (Agent.Connection samples = agent.startMonitor("cm_elastic_search_generic_monitor -r " + cluster.url() + " -s Node -y "
          + URLEncoder.encode(config, StandardCharsets.UTF_8) + " -i 2000"))
      {
        List<String> lines = new ArrayList<String>();
        // each sample's counters grow by 12 queries and 60 ms: the next body is set while the monitor waits its interval
        for (int sample = 1; sample <= 4; sample++)
        {
          lines.add(samples.readLine());
          cluster.on("/_cat/nodes", "name search.query_total search.query_time\nnode-1 " + 12 * (sample + 1) + " " + 60 * (sample + 1) + "\n");
          assertEquals(sample, cluster.requests.size(), "the next sample was asked for before its counters were set");
        }
        assertEquals(List.of("0:node-1|12 60 ", "0|24 5 ", "0|36 5 ", "0|48 5 "), lines);
      }
    }
  }
}
