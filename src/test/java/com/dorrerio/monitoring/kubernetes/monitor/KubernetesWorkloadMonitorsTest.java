package com.dorrerio.monitoring.kubernetes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * The workload monitors of the Kubernetes API through the agent by name: autoscalers, jobs, the
 * resources containers ask for and the CPU they use, against the API stand-in over plain http.
 */
class KubernetesWorkloadMonitorsTest
{
  private static Agent agent;
  private static HttpStandIn api;
  private static String host;

  @BeforeAll
  static void start() throws Exception
  {
    api = KubernetesApi.start();
    host = "127.0.0.1:" + api.port();
    agent = new Agent();
  }

  @AfterAll
  static void stop()
  {
    agent.close();
    api.close();
  }

  @Test
  void autoscalersGiveReplicasAndCpuPerNamespace() throws Exception
  {
    // min, max, target cpu %, seconds since the last scaling, current and desired replicas, current cpu %
    assertEquals(List.of("0:shop|1 5 80 0 2 3 90", "0|1 5 80 0 2 3 90"),
        agent.runMonitor("cm_horizontal_pod_autoscalers -I " + host + " -a http -t tok -i 1000", 2));
    assertEquals(List.of("0:K8s>c1>shop|1 5 80 0 2 3 90", "0|1 5 80 0 2 3 90", "0|1 5 80 0 2 3 90"),
        agent.runMonitor("cm_horizontal_pod_autoscalers_ex -I " + host + " -a http -t tok -w c1 -X K8s -i 1000", 3));
  }

  @Test
  void cronJobsGiveSucceededFailedAndStatus() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_cron_job_stats -h 127.0.0.1 -P " + api.port() + " -t http -U apis/batch/v1/jobs -T tok -X K8s -i 1000", 2);
    assertEquals(Set.of("0:K8s>ops>backup-1700|1.0 NaN 1.0", "1:K8s>ops>report-1800|NaN 2.0 0.0"), Set.copyOf(samples));
    // the _ex names a job by what precedes its last '-', under the cluster; the port comes by its long option
    samples = agent.runMonitor("cm_kubernetes_cron_job_stats_ex -h 127.0.0.1 --port " + api.port() + " -t http -U apis/batch/v1/jobs -T tok -w c1 -i 1000", 2);
    assertEquals(Set.of("0:c1>ops>backup|1.0 NaN 1.0", "1:c1>ops>report|NaN 2.0 0.0"), Set.copyOf(samples));
  }

  @Test
  void havocStatsGiveContainerLimitsAndRequestsInCoresAndMiB() throws Exception
  {
    // only containers with a container id (web-1's app) are sampled
    assertEquals(List.of("0:c1>default_region>default_zone>node1>web-1>app:abc123|0.5 0.25 256.0 128.0", "0|0.5 0.25 256.0 128.0"),
        agent.runMonitor("cm_kubernetes_container_havoc_stats -H " + host + " -a http -t tok -C c1 -S node -i 1000", 2));
  }

  @Test
  void overallStatsRollUpContainersAndKeepPrefixedIds() throws Exception
  {
    List<String> samples = new ArrayList<String>();
    try (Agent.Connection connection = agent.startMonitor("cm_kubernetes_overall_stats -H " + host + " -a http -t tok -C c1 -X K8s -i 1000"))
    {
      String line;
      while (samples.size() < 8 && (line = connection.readLine()) != null)
        samples.add(line);
    }
    String pod = "K8s_c1>default_region>default_zone>node1>shop>web-1>";
    assertEquals("0:" + pod + "app|0.5 0.25 256.0 128.0", samples.get(0), samples.toString());
    assertTrue(samples.contains("4:K8s_c1>Overall>Overall>Overall>Overall>Overall>Overall|0.5 0.25 256.0 128.0"), samples.toString());
    // the next sample gives ids alone
    assertEquals("0|0.5 0.25 256.0 128.0", samples.get(7), samples.toString());
  }

  @Test
  void cpuContainerStatsGiveUsageAsPercentOfLimit() throws Exception
  {
    // 100m used of a 500m limit
    assertEquals(List.of("0:web-1>app|20", "0|20"), agent.runMonitor("cm_cpu_container_stats -h " + host + " -a http -t tok -i 1000", 2));
    List<String> samples = agent.runMonitor("cm_cpu_container_stats_ex -h " + host + " -a http -t tok -w c1 -i 1000", 2);
    // job-2's container has neither usage nor limit
    assertEquals(Set.of("0:c1>shop>job-2>run|NaN", "1:c1>shop>web-1>app|20"), Set.copyOf(samples));
  }
}
