package com.dorrerio.monitoring.kubernetes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.dorrerio.monitoring.gcp.monitor.GcpMonitorsTest;
import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * The monitors of the Kubernetes API through the agent by name: node and pod stats, then the workload
 * monitors (autoscalers, jobs, container limits and CPU), against the API stand-in over plain http
 * (-a http) with a token; the node monitors that read a node's cgroup files and event log from
 * folders the tests fill, and the one that reaches the API through kubectl.
 */
class KubernetesMonitorsTest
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
  void statsGiveNodeAllocatableAndCapacity() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_stats -h " + host + " -a http -t tok -s nodeStats -i 1000", 2);
    // cpu in millicores, memory in MiB (a capacity of 1Pi included), pods, then the schedulable flag
    assertEquals(List.of("0:r1>z1>node1|3500 7168.0 100.0 4000 1.073741824E9 110.0 0", "0|3500 7168.0 100.0 4000 1.073741824E9 110.0 0"), samples);
    assertEquals(List.of("Bearer tok"), api.requestHeaders.get(api.requests.indexOf("GET /api/v1/nodes")).get("Authorization"));
  }

  @Test
  void statsTakeANodeMemoryWithADecimalSuffixOrNone() throws Exception
  {
    try (HttpStandIn decimal = new HttpStandIn().on("/api/v1/nodes", KubernetesApi.NODES.replace("\"1Pi\"", "\"8G\"").replace("\"7Gi\"", "\"7516192768\"")))
    {
      // 7516192768 bytes are 7 GiB, 8G 8000000000 bytes
      assertEquals("0:r1>z1>node1|3500 7168.0 100.0 4000 7629.39453125 110.0 0",
          agent.runMonitor("cm_kubernetes_stats -h 127.0.0.1:" + decimal.port() + " -a http -t tok -s nodeStats -i 1000", 1).get(0));
    }
  }

  /** Over https the API's self-signed certificate is accepted on the monitor's own connection, not for the whole JVM. */
  @Test
  void statsTrustTheApiCertificateOnTheirOwnConnectionOnly() throws Exception
  {
    try (HttpStandIn https = HttpStandIn.https().on("/api/v1/nodes", KubernetesApi.NODES))
    {
      SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
      assertEquals(KubernetesApi.NODES, new cm_kubernetes_stats().sendRequestToServer(https.url() + "/api/v1/nodes"));
      assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
  }

  @Test
  void statsExGiveEachPodStateOnALineOfItsOwn() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_stats_ex -h " + host + " -a http -t tok -s podState -w c1 -i 1000", 4);
    // phase (Running 1, Pending 2), then Initialized, Ready, ContainersReady, PodScheduled
    assertEquals(Set.of("0:c1>shop>web-1|1.0 0.0 1.0 0.0 1.0", "1:c1>shop>job-2|2.0 0.0 0.0 0.0 0.0"), Set.copyOf(samples.subList(0, 2)));
    assertEquals(Set.of("0|1.0 0.0 1.0 0.0 1.0", "1|2.0 0.0 0.0 0.0 0.0"), Set.copyOf(samples.subList(2, 4)));
  }

  @Test
  void statsExGiveDeploymentReplicas() throws Exception
  {
    api.on("/apis/apps/v1/deployments", "{\"items\":[{\"metadata\":{\"name\":\"web\",\"namespace\":\"shop\"},"
        + "\"status\":{\"replicas\":4,\"availableReplicas\":3,\"updatedReplicas\":4}}]}");
    List<String> samples = agent.runMonitor("cm_kubernetes_stats_ex -h " + host + " -a http -t tok -s deploymentReplicas -w c1 -i 1000", 2);
    // desired, available, unavailable, updated
    assertEquals(List.of("0:c1>shop>web|4 3 1 4", "0|4 3 1 4"), samples);
  }

  @Test
  void nodeStatsCountLiveServicesPerNamespace() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_node_stats -I " + host + " -a http -t tok -s services -i 1000", 2);
    // services without an IsLive selector are left out; active, then inactive
    assertEquals(Set.of("0:OverAll|1 1", "1:shop|1 1"), Set.copyOf(samples));
  }

  @Test
  void nodeStatsExKeepPrefixedVectorsFromSampleToSample() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_kubernetes_node_stats_ex -I " + host + " -a http -t tok -s servicestatus -w c1 -X K8s -i 1000", 4);
    assertEquals(Set.of("0:K8s>c1>shop>cart|1", "1:K8s>c1>shop>old|0"), Set.copyOf(samples.subList(0, 2)));
    assertEquals(Set.of("0|1", "1|0"), Set.copyOf(samples.subList(2, 4)));
  }

  @Test
  void nodeStatsExGiveNodeResourcesFromHeapster() throws Exception
  {
    String heapster = "/api/v1/proxy/namespaces/kube-system/services/heapster/api/v1/model/nodes";
    api.on(heapster, "[\"node1\"]")
        .on(heapster + "/node1/metrics/cpu/node_allocatable", "{\"metrics\":[{\"value\":2000}]}")
        .on(heapster + "/node1/metrics/memory/limit", "{\"metrics\":[{\"value\":4294967296}]}")
        .on(heapster + "/node1/metrics/memory/node_capacity", "{\"metrics\":[{\"value\":8589934592}]}")
        .on(heapster + "/node1/metrics/cpu/usage_rate", "{\"metrics\":[{\"value\":500}]}")
        .on(heapster + "/node1/metrics/memory/working_set", "{\"metrics\":[{\"value\":1073741824}]}");
    List<String> samples = agent.runMonitor("cm_kubernetes_node_stats_ex -I " + host + " -a http -t tok -s nodeResources -w c1 -i 1000", 2);
    // cpu usage and its % of the allocatable, memory working set (MiB) and its % of the capacity, allocatable cpu, capacity (MiB)
    assertEquals(List.of("0:c1>node1|500 25 1024 12.5 2000.0 8192", "0|500 25 1024 12.5 2000.0 8192"), samples);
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

  /** The header run names each autoscaler as the data run does, under the cluster (-w) and after the prefix. */
  @Test
  void autoscalersExHeaderNamesVectorsAsTheDataDoes() throws Exception
  {
    cm_horizontal_pod_autoscalers_ex monitor = new cm_horizontal_pod_autoscalers_ex();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    monitor.setOutToClient(new DataOutputStream(out));
    monitor.parseOption(new String[] { "-I", host, "-a", "http", "-t", "tok", "-w", "c1", "-X", "K8s" });
    Method header = cm_horizontal_pod_autoscalers_ex.class.getDeclaredMethod("printVector");
    header.setAccessible(true);
    header.invoke(monitor);
    // without the agent's settings the separator is the default '_'
    assertEquals("0:K8s_c1_shop \n", out.toString());
  }

  /** The header runs of the autoscaler monitors and of cm_kubernetes_stats_ex with a service account file (-A) send the token that the account's token_uri gives, as their data runs do. */
  @Test
  void headerRunsTakeTheTokenFromTheServiceAccountFile() throws Exception
  {
    try (HttpStandIn cluster = KubernetesApi.start())
    {
      String account = GcpMonitorsTest.serviceAccount(JavaMain.workFolder(), cluster);
      // run in the test's JVM, the stats monitor would end it when it closes
      cm_kubernetes_stats_ex stats = new cm_kubernetes_stats_ex()
      {
        @Override
        public void closeMonitor()
        {
        }
      };
      for (cm_generic_monitor monitor : List.of(new cm_horizontal_pod_autoscalers(), new cm_horizontal_pod_autoscalers_ex(), stats))
      {
        monitor.setOutToClient(new DataOutputStream(new ByteArrayOutputStream()));
        monitor.parseOption(monitor == stats ? new String[] { "-h", "127.0.0.1:" + cluster.port(), "-a", "http", "-A", account, "-s", "podState" }
            : new String[] { "-I", "127.0.0.1:" + cluster.port(), "-a", "http", "-A", account });
        Method header = (monitor == stats ? cm_kubernetes_stats_ex.class : monitor.getClass()).getDeclaredMethod("printVector");
        header.setAccessible(true);
        header.invoke(monitor);
      }
      List<List<String>> sent = new ArrayList<List<String>>();
      for (int r = 0; r < cluster.requests.size(); r++)
        if (!cluster.requests.get(r).startsWith("POST /token"))
          sent.add(cluster.requestHeaders.get(r).get("Authorization"));
      assertEquals(List.of(List.of("Bearer g-tok"), List.of("Bearer g-tok"), List.of("Bearer g-tok")), sent);
    }
  }

  /** An API that takes the request and never answers ends it at the read timeout (-R, in seconds), with no data. */
  @Test
  void autoscalersGiveUpOnAStalledApiAtTheReadTimeout() throws Exception
  {
    try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      String api = "127.0.0.1:" + stalled.getLocalPort();
      cm_horizontal_pod_autoscalers monitor = new cm_horizontal_pod_autoscalers();
      monitor.parseOption(new String[] { "-I", api, "-a", "http", "-t", "tok", "-R", "1" });
      assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> monitor.sendRequestToServer("http://" + api + "/apis/autoscaling/v1/horizontalpodautoscalers")));
    }
  }

  /** A token given with -t stays in use when the service account's token file is there too, as in a pod. */
  @Test
  void autoscalersAndStatsExKeepTheTokenGivenWithTBesideTheTokenFile() throws Exception
  {
    assertEquals(List.of("Bearer tok"), tokenSentBy(new cm_horizontal_pod_autoscalers_ex(), cm_horizontal_pod_autoscalers_ex.class, "-I"));
    // run in the test's JVM, the stats monitor would end it when it closes
    cm_kubernetes_stats_ex stats = new cm_kubernetes_stats_ex()
    {
      @Override
      public void closeMonitor()
      {
      }
    };
    assertEquals(List.of("Bearer tok"), tokenSentBy(stats, cm_kubernetes_stats_ex.class, "-h", "-s", "podState"));
  }

  /**
   * The Authorization header of the monitor's first request when it is run in the test's JVM with -t
   * tok and a token file (at a path of the test's own in place of the pod's) that holds another one.
   */
  private static List<String> tokenSentBy(cm_generic_monitor monitor, Class<?> type, String... hostOption) throws Exception
  {
    Field path = type.getDeclaredField("kubeTokenPath");
    path.setAccessible(true);
    path.set(monitor, Files.writeString(Files.createTempFile("token", ""), "filetok").toString());
    try (HttpStandIn cluster = KubernetesApi.start())
    {
      List<String> args = new ArrayList<String>(List.of(hostOption));
      args.add(1, "127.0.0.1:" + cluster.port());
      args.addAll(List.of("-a", "http", "-t", "tok", "-w", "c1", "-i", "1000"));
      monitor.parseOption(args.toArray(new String[0]));
      Thread run = new Thread(monitor::runOnce);
      run.start();
      Agent.waitFor(() -> !cluster.requests.isEmpty(), 10000);
      run.interrupt();
      run.join(10000);
      return cluster.requestHeaders.get(0).get("Authorization");
    }
  }

  @Test
  void autoscalersGiveTheProxyCredentialsToTheProxyOnly() throws Exception
  {
    // the API asked through a proxy (-P, a closed port here) with its user and password (-N, -T)
    cm_horizontal_pod_autoscalers monitor = new cm_horizontal_pod_autoscalers();
    monitor.parseOption(new String[] { "-I", host, "-a", "http", "-t", "tok", "-P", "127.0.0.1:" + JavaMain.freePort(), "-N", "puser", "-T", "ppwd" });
    try
    {
      monitor.sendRequestToServer("http://" + host + "/apis/autoscaling/v1/horizontalpodautoscalers");
      InetAddress loopback = InetAddress.getLoopbackAddress();
      assertEquals("puser", Authenticator.requestPasswordAuthentication("127.0.0.1", loopback, 80, "http", "", "basic", null, Authenticator.RequestorType.PROXY).getUserName());
      assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", loopback, 80, "http", "", "basic", null, Authenticator.RequestorType.SERVER));
    }
    finally
    {
      Authenticator.setDefault(null);
    }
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
  void cronJobsDeleteTheirVectorsWhenNoJobIsLeft() throws Exception
  {
    String line;
    try (HttpStandIn jobs = KubernetesApi.start();
        Agent.Connection connection = agent.startMonitor("cm_kubernetes_cron_job_stats -h 127.0.0.1 -P " + jobs.port() + " -t http -U apis/batch/v1/jobs -T tok -X K8s -i 1000"))
    {
      // both jobs are announced, then every job is gone
      assertEquals(2, Stream.of(connection.readLine(), connection.readLine()).filter(announced -> announced.contains(":K8s>ops>")).count());
      jobs.on("/apis/batch/v1/jobs", "{\"items\":[]}");
      do
        line = connection.readLine();
      while (!line.startsWith("DELETE_VECTOR"));
    }
    assertTrue(line.contains(":K8s>ops>backup-1700 ") && line.contains(":K8s>ops>report-1800 "), line);
  }

  @Test
  void havocStatsGiveContainerLimitsAndRequestsInCoresAndMiB() throws Exception
  {
    // only containers with a container id (web-1's app) are sampled
    assertEquals(List.of("0:c1>default_region>default_zone>node1>web-1>app:abc123|0.5 0.25 256.0 128.0", "0|0.5 0.25 256.0 128.0"),
        agent.runMonitor("cm_kubernetes_container_havoc_stats -H " + host + " -a http -t tok -C c1 -S node -i 1000", 2));
  }

  @Test
  void havocStatsTakeAMemoryQuantityWithoutASuffixAsBytes() throws Exception
  {
    try (HttpStandIn plain = new HttpStandIn().on("/api/v1/nodes", KubernetesApi.NODES)
        .on("/api/v1/pods", KubernetesApi.PODS.replace("\"256Mi\"", "\"268435456\"")))
    {
      // the limit of 268435456 bytes is 256 MiB
      assertEquals("0:c1>default_region>default_zone>node1>web-1>app:abc123|0.5 0.25 256.0 128.0",
          agent.runMonitor("cm_kubernetes_container_havoc_stats -H 127.0.0.1:" + plain.port() + " -a http -t tok -C c1 -S node -i 1000", 1).get(0));
    }
  }

  @Test
  void havocStatsDeleteAVanishedContainerUnderItsPrefixedName() throws Exception
  {
    List<String> samples = new ArrayList<String>();
    try (HttpStandIn cluster = KubernetesApi.start();
        Agent.Connection connection = agent.startMonitor("cm_kubernetes_container_havoc_stats -H 127.0.0.1:" + cluster.port() + " -a http -t tok -C c1 -S node -X K8s -O 1 -i 1000"))
    {
      samples.add(connection.readLine());
      // web-1's app restarts as a new container
      cluster.on("/api/v1/pods", KubernetesApi.PODS.replace("abc123", "def456"));
      while (!samples.get(samples.size() - 1).startsWith("DELETE_VECTOR"))
        samples.add(connection.readLine());
    }
    assertEquals("DELETE_VECTOR|0:K8s_c1>default_region>default_zone>node1>web-1>app:abc123", samples.get(samples.size() - 1), samples.toString());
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

  @Test
  void imageProcessorGivesFailedAndPulledImagesOfTheEventLog() throws Exception
  {
    Path log = Files.createFile(Files.createTempDirectory("events").resolve("GKE_event_log"));
    // event lines: reason in field 3, message in 4, namespace and pod in 5 and 6, count in 16
    String lines = "t,Warning,Pod,Failed,Failed to pull image shop/web,shop,web-1,,,,,,,,,,2\n"
        + "t,Normal,Pod,Pulled,Successfully pulled image shop/web,shop,web-1,,,,,,,,,,1\n";
    // the monitor skips what the log holds when it opens it, so the lines are written until a sample comes
    ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor();
    try (Agent.Connection connection = agent.startMonitor("cm_kubernetes_image_processor_mon -f " + log + " -i 1 -X K8s"))
    {
      writer.scheduleAtFixedRate(() -> {
        try
        {
          Files.writeString(log, lines, StandardOpenOption.APPEND);
        }
        catch (Exception e)
        {
          throw new IllegalStateException(e);
        }
      }, 500, 500, TimeUnit.MILLISECONDS);
      assertEquals("0:K8s>shop>web-1|2 1", connection.readLine());
      assertEquals("0|2 1", connection.readLine());
    }
    finally
    {
      writer.shutdownNow();
    }
  }

  @Test
  void containersStatsReadEachContainersCgroupFiles() throws Exception
  {
    // the cgroup folders of web-1's container abc123 (pod uid u1) as a node mounts them
    Path cgroup = Files.createTempDirectory("cgroup");
    Path memory = Files.createDirectories(cgroup.resolve("memory/kubepods/podu1/abc123"));
    Files.writeString(memory.resolve("memory.stat"), "cache 1048576\nrss 2097152\nhierarchical_memory_limit 8388608\n");
    Files.writeString(memory.resolve("memory.usage_in_bytes"), "4194304\n");
    Path cpu = Files.createDirectories(cgroup.resolve("cpu/kubepods/podu1/abc123"));
    Files.writeString(cpu.resolve("cpuacct.stat"), "user 150\nsystem 50\n");
    Files.writeString(cpu.resolve("cpuacct.usage"), "2000000000\n");
    Path blkio = Files.createDirectories(cgroup.resolve("blkio/kubepods/burstable/podu1/abc123"));
    Files.writeString(blkio.resolve("blkio.throttle.io_service_bytes"), "8:0 Read 3145728\n8:0 Write 1048576\n8:0 Total 4194304\n");
    Files.writeString(blkio.resolve("blkio.throttle.io_serviced"), "8:0 Read 4\n8:0 Write 2\n");
    // the container list comes from the runtime's socket through curl, the cpu limit from the pods API
    String options = " -S container -P " + cgroup + " -I " + host + " -a http -t tok -C \"" + api.unixSocket() + " http://docker/containers/json\" -i 1000";
    // user and system cpu, cpu time, throttling, cache, rss, memory used, mapped, paging, disk MiB read
    // and written, reads and writes, MiB read and written, cpu % of the limit (none before a second
    // sample: no time used since), memory % of the limit
    String values = "1.5 0.5 2 0 0 1 2 3 0 0 0 0 3.0 1.0 4.0 2.0 3.0 1.0 ";
    assertEquals(List.of("0:web-1>app|" + values + "NaN 50", "0|" + values + "0 50"),
        agent.runMonitor("cm_kubernetes_containers_stats" + options, 2));
    assertEquals(List.of("0:c1>default_region>default_zone>default_node>web-1>app|" + values + "NaN 50", "0|" + values + "0 50"),
        agent.runMonitor("cm_kubernetes_containers_stats_ex -w c1" + options, 2));
    // a vector prefix leaves the cpu limit found, as the pods API names it by pod and container alone
    assertEquals(List.of("0:c1>default_region>default_zone>default_node>pre>web-1>app|" + values + "NaN 50", "0|" + values + "0 50"),
        agent.runMonitor("cm_kubernetes_containers_stats_ex -w c1 -X pre" + options, 2));
    assertEquals(List.of("0:pre>web-1>app|" + values + "NaN 50", "0|" + values + "0 50"),
        agent.runMonitor("cm_kubernetes_containers_stats -X pre" + options, 2));
  }

  @Test
  void containersStatsGiveTheNodesCpuFromItsCgroupAndProcFiles() throws Exception
  {
    Path cgroup = Files.createTempDirectory("cgroup");
    Files.writeString(cgroup.resolve("cpuacct.stat"), "user 250\nsystem 50\n");
    Path proc = Files.createTempDirectory("proc");
    Files.writeString(proc.resolve("loadavg"), "0.5 0.25 0.1 1/100 42\n");
    Files.writeString(proc.resolve("stat"), "cpu  100 0 50 3146 499 0 2 7 0 0\ncpu0  100 0 50 3146 499 0 2 7 0 0\n");
    Files.writeString(proc.resolve("uptime"), "7200.5 100.0\n");
    // user, system, throttling, idle, stolen, cpu time, load averages, uptime in hours, iowait: on no vector
    assertEquals(List.of("2.5 0.5 0 0 31.46 0.07 0 0.5 0.25 0.1 2 4.99", "2.5 0.5 0 0 31.46 0.07 0 0.5 0.25 0.1 2 4.99"),
        agent.runMonitor("cm_kubernetes_containers_stats -S hostcpu -P " + cgroup + " -W " + proc + " -C none -i 1000", 2));
  }

  @Test
  void remoteCpuContainerStatsGiveUsageAsPercentOfContainerOrNodeLimits() throws Exception
  {
    Assumptions.assumeTrue(Stream.of(System.getenv("PATH").split(":")).anyMatch(dir -> Files.isExecutable(Path.of(dir, "kubectl"))), "no kubectl");
    // the usage of both of shop's pods, at the API path that -B names
    String usage = "/apis/metrics.k8s.io/v1beta1/namespaces/shop/pods";
    String job2 = ",{\"metadata\":{\"name\":\"job-2\"";
    List<String> samples = new ArrayList<String>();
    try (HttpStandIn cluster = KubernetesApi.start(); Agent.Connection connection = agent.connect())
    {
      cluster.on(usage, KubernetesApi.METRICS.replace("]}]}", "]}" + job2 + ",\"namespace\":\"shop\"},"
          + "\"containers\":[{\"name\":\"run\",\"usage\":{\"cpu\":\"350m\",\"memory\":\"1792Mi\"}}]}]}"));
      // kubectl reaches the cluster by the kubeconfig that the controller keeps for it in its work folder
      Path work = Files.createTempDirectory("controller");
      Path conf = Files.createDirectories(work.resolve("netHavoc/kubernetes/conf"));
      Files.writeString(conf.resolve("c1_config"), "apiVersion: v1\nkind: Config\nclusters:\n- name: c1\n  cluster:\n    server: " + cluster.url()
          + "\ncontexts:\n- name: c1\n  context:\n    cluster: c1\ncurrent-context: c1\n");
      String args = "cm_kubernetes_remote_cpu_container_stats -w c1 -B " + usage + " -O 2 -i 1000";
      connection.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;MON_NS_WDIR=" + work
          + ";VECTOR_NAME=host1;MON_NAME=cm_kubernetes_remote_cpu_container_stats");
      while (samples.size() < 4)
        samples.add(connection.readLine());
      // web-1's app: 100m of its 500m limit, 64Mi of 256Mi; job-2's run has no limit: 350m of node1's 3500m, 1792Mi of 7Gi
      assertEquals(Set.of("0:c1>shop>job-2>run|10 25", "1:c1>shop>web-1>app|20 25"), Set.copyOf(samples.subList(0, 2)));
      assertEquals(Set.of("0|10 25", "1|20 25"), Set.copyOf(samples.subList(2, 4)));
      // job-2 ends: NaN for both values at the first sample without it, deleted at the second (-O 2)
      cluster.on("/api/v1/pods", KubernetesApi.PODS.substring(0, KubernetesApi.PODS.indexOf(job2)) + "]}").on(usage, KubernetesApi.METRICS);
      while (!samples.get(samples.size() - 1).startsWith("DELETE_VECTOR"))
        samples.add(connection.readLine());
    }
    assertEquals("DELETE_VECTOR|0:c1>shop>job-2>run ", samples.get(samples.size() - 1));
    assertTrue(samples.contains("0|NaN NaN "), samples.toString());
  }
}
