package com.dorrerio.monitoring.kubernetes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_kubernetes_docker_stats through the agent: the pods of the Kubernetes API (a stand-in, reached
 * with the given token) name each container by cluster, zone, node and pod; its stats come from
 * the Docker Engine API (the same stand-in) through the -c / -s curl commands.
 */
class CmKubernetesDockerStatsTest
{
  static final String CONFIG = "<Monitor><vectors>"
      + "<path vectorRelation=\"2\">$..id</path>"
      + "<type>dynamic</type><separator>_</separator>"
      + "<metrics><metricPath mPath=\"$..\">"
      + "<attribute><name>cpu</name><type>1</type><index>1</index><defValue>0</defValue></attribute>"
      + "</metricPath></metrics></vectors></Monitor>";

  @Test
  void samplesEachContainerUnderItsPod() throws Exception
  {
    try (HttpStandIn host = new HttpStandIn(); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      host.on("/api/v1/pods", "{\"items\":[{\"metadata\":{\"name\":\"web-1\"},\"spec\":{\"nodeName\":\"node1\",\"containers\":[{\"name\":\"web\"}]},"
          + "\"status\":{\"containerStatuses\":[{\"name\":\"web\",\"containerID\":\"docker://c1\"}]}}]}");
      host.on("/containers/json", "[{\"Id\":\"c1\",\"Names\":[\"/k8s_web\"]}]");
      host.on("/containers/c1/stats", "{\"id\":\"c1\",\"cpu\":12.5}");
      String args = "cm_kubernetes_docker_stats -a http -H 127.0.0.1:" + host.port() + " -t tok -C c1 -R east -Z z1 -c \"curl -s " + host.url()
          + "/containers/json\" -s \"curl -s " + host.url() + "/containers/$container/stats\" -i 1000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=T1>S1;MON_NAME=DockerStats;CONFIG="
          + URLEncoder.encode(CONFIG, StandardCharsets.UTF_8));
      // (the first sample may be lost to a token fetch reported as failed)
      List<String> lines = new ArrayList<String>();
      String line = "";
      while (lines.size() < 3 && !line.startsWith("0:"))
        lines.add(line = controller.readLine());
      // the container named cluster>zone>node>pod>container as the Kubernetes API places it
      assertEquals("0:c1>east>z1>node1>web-1>web|12.5", line, lines.toString());
      assertEquals(List.of("Bearer tok"), host.requestHeaders.get(host.requests.indexOf("GET /api/v1/pods")).get("Authorization"));
    }
  }
}
