package com.dorrerio.monitoring.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_prometheus_monitor through the agent: one range query for the exporter's configured metrics
 * to a Prometheus query API (a stand-in answering its JSON), one vector per instance, the latest
 * value of each metric.
 */
class PrometheusMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void queriesConfiguredMetricsPerInstance() throws Exception
  {
    Files.writeString(dir.resolve("metrics.json"), "{\"node_exporter\":{\"url\":{\"middle_url\":\"/api/v1/query?query=\"},\"vector_name\":[{\"key\":\"instance\"}],"
        + "\"metrics\":[{\"metric_url\":\"node_load1\",\"id\":1,\"graph_name\":\"load\"},{\"metric_url\":\"node_procs_running\",\"id\":2,\"graph_name\":\"procs\"}]}}");
    try (HttpStandIn prometheus = new HttpStandIn(); Agent agent = new Agent())
    {
      prometheus.on("/api/v1/query", "{\"status\":\"success\",\"data\":{\"resultType\":\"matrix\",\"result\":["
          + "{\"metric\":{\"__name__\":\"node_load1\",\"instance\":\"web1\"},\"values\":[[1,\"0.5\"],[2,\"1.5\"]]},"
          + "{\"metric\":{\"__name__\":\"node_procs_running\",\"instance\":\"web1\"},\"values\":[[2,\"7\"]]}]}}");
      List<String> samples = agent.runMonitor("cm_prometheus_monitor -U " + prometheus.url() + " -s node_exporter -f " + dir.resolve("metrics.json") + " -i 1000", 2);
      // load (its latest value) and procs, in the order of their ids
      assertEquals(List.of("0:web1|1.5 7", "0|1.5 7"), samples.stream().map(String::strip).toList());
      // the metrics selected by name over the last interval
      assertEquals("GET /api/v1/query?query=%7B__name__=~%22node_load1%7Cnode_procs_running%22%7D[1s]", prometheus.requests.get(0));
    }
  }

  @Test
  void scalesEachGraphOfAMultiMetricByItsOwnFactor() throws Exception
  {
    Files.writeString(dir.resolve("metrics.json"), "{\"node_exporter\":{\"url\":{\"middle_url\":\"/api/v1/query?query=\"},\"vector_name\":[{\"key\":\"instance\"}],"
        + "\"metrics\":[{\"metric_url\":\"units\",\"isMultiMetrics\":true,\"graph_names\":[{\"id\":1,\"graph_name\":\"active\",\"metric_key\":\"active\",\"multiply_by\":10},"
        + "{\"id\":2,\"graph_name\":\"failed\",\"metric_key\":\"failed\",\"multiply_by\":10}]}]}}");
    try (HttpStandIn prometheus = new HttpStandIn(); Agent agent = new Agent())
    {
      prometheus.on("/api/v1/query", "{\"status\":\"success\",\"data\":{\"resultType\":\"vector\",\"result\":["
          + "{\"metric\":{\"__name__\":\"units\",\"instance\":\"web1\",\"state\":\"active\"},\"value\":[2,\"1\"]},"
          + "{\"metric\":{\"__name__\":\"units\",\"instance\":\"web1\",\"state\":\"failed\"},\"value\":[2,\"2\"]}]}}");
      List<String> samples = agent.runMonitor("cm_prometheus_monitor -U " + prometheus.url() + " -s node_exporter -f " + dir.resolve("metrics.json") + " -i 1000", 1);
      assertEquals(List.of("0:web1|10 20"), samples.stream().map(String::strip).toList());
    }
  }

  @Test
  void sumGraphKeepsItsColumn() throws Exception
  {
    Files.writeString(dir.resolve("metrics.json"), "{\"node_exporter\":{\"url\":{\"middle_url\":\"/api/v1/query?query=\"},\"vector_name\":[{\"key\":\"instance\"}],"
        + "\"metrics\":[{\"metric_url\":\"node_load1\",\"id\":1,\"graph_name\":\"load\",\"graph_type\":\"Sum\"},{\"metric_url\":\"node_procs_running\",\"id\":2,\"graph_name\":\"procs\"}]}}");
    try (HttpStandIn prometheus = new HttpStandIn(); Agent agent = new Agent())
    {
      prometheus.on("/api/v1/query", "{\"status\":\"success\",\"data\":{\"resultType\":\"vector\",\"result\":["
          + "{\"metric\":{\"__name__\":\"node_load1\",\"instance\":\"web1\"},\"value\":[2,\"1.5\"]},"
          + "{\"metric\":{\"__name__\":\"node_procs_running\",\"instance\":\"web1\"},\"value\":[2,\"7\"]}]}}");
      List<String> samples = agent.runMonitor("cm_prometheus_monitor -U " + prometheus.url() + " -s node_exporter -f " + dir.resolve("metrics.json") + " -i 1000", 2);
      // a graph type needs the previous sample: NaN first
      assertEquals(List.of("0:web1|NaN 7", "0|1.5 7"), samples.stream().map(String::strip).toList());
    }
  }
}
