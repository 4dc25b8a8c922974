package com.dorrerio.monitoring.containerD;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_containerd_stats through the agent against containerd's Prometheus metrics endpoint (a stand-in serving the text format). */
class CmContainerdStatsTest
{
  @Test
  void samplesConfiguredMetricsOfEachContainer() throws Exception
  {
    try (HttpStandIn containerd = new HttpStandIn(); Agent agent = new Agent())
    {
      containerd.on("/metrics", "# TYPE container_memory_usage_usage_bytes gauge\n"
          + "container_memory_usage_usage_bytes{container_id=\"c1\",namespace=\"k8s.io\"} 2048\n"
          + "container_memory_usage_usage_bytes{container_id=\"c2\",namespace=\"k8s.io\"} 4096\n"
          + "container_cpu_total_nanoseconds{container_id=\"c1\",namespace=\"k8s.io\"} 77\n");
      String config = "{\"subjects\":[{\"key\":\"container_id\"}],\"tags\":[{\"key\":\"namespace\"}],"
          + "\"metrics\":[{\"key\":\"container_memory_usage_usage_bytes\",\"id\":1},{\"key\":\"container_cpu_total_nanoseconds\",\"id\":2}]}";
      List<String> lines = agent.runMonitor("cm_containerd_stats -p " + containerd.port() + " -u " + containerd.url() + "/metrics -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 4);
      // the metrics come from the given URL; each container a vector with its tags, a metric it lacks is nan
      assertEquals("GET /metrics", containerd.requests.get(0));
      List<String> first = new ArrayList<String>(lines.subList(0, 2));
      first.sort(null);
      assertEquals(List.of("0:c1|{\"namespace\":\"k8s.io\"}|2048 77 ", "1:c2|{\"namespace\":\"k8s.io\"}|4096 nan "), first);
    }
  }

  @Test
  void takesNoLinesOfAMetricWhoseNameOnlyBeginsWithTheConfiguredOne() throws Exception
  {
    try (HttpStandIn containerd = new HttpStandIn(); Agent agent = new Agent())
    {
      containerd.on("/metrics", "container_cpu_total{namespace=\"k8s.io\",container_id=\"c1\"} 5\n"
          + "container_cpu_total_nanoseconds{namespace=\"k8s.io\",container_id=\"c1\"} 77\n");
      String config = "{\"subjects\":[{\"key\":\"container_id\"}],\"tags\":[{\"key\":\"namespace\"}],\"metrics\":[{\"key\":\"container_cpu_total\",\"id\":1}]}";
      List<String> lines = agent.runMonitor("cm_containerd_stats -p " + containerd.port() + " -u " + containerd.url() + "/metrics -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 1);
      // the _nanoseconds metric's value is not taken for container_cpu_total
      assertEquals(List.of("0:c1|{\"namespace\":\"k8s.io\"}|5 "), lines);
    }
  }

  @Test
  void keepsTheMetricsProtocolWhenTheKubeProtocolIsGiven() throws Exception
  {
    try (HttpStandIn containerd = new HttpStandIn(); Agent agent = new Agent())
    {
      containerd.on("/v1/metrics", "container_cpu_total{namespace=\"k8s.io\",container_id=\"c1\"} 5\n");
      String config = "{\"subjects\":[{\"key\":\"container_id\"}],\"tags\":[{\"key\":\"namespace\"}],\"metrics\":[{\"key\":\"container_cpu_total\",\"id\":1}]}";
      // -a is the Kubernetes API's protocol (for the pods of -k); the metrics stay at http://host:port/v1/metrics
      List<String> lines = agent.runMonitor("cm_containerd_stats -h 127.0.0.1 -p " + containerd.port() + " -a https -y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 1);
      assertEquals(List.of("0:c1|{\"namespace\":\"k8s.io\"}|5 "), lines);
    }
  }
}
