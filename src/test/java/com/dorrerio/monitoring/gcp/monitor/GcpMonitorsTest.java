package com.dorrerio.monitoring.gcp.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * The GCP monitors of this package through their main (the agent's MonitorFactory does not name them): the token
 * comes from the service account's token_uri (a loopback stand-in), and the fixed googleapis hosts are reached
 * through the monitors' proxy options, a loopback proxy that tunnels to an HTTPS stand-in with a certificate for
 * that host, which the monitor's JVM trusts.
 */
public class GcpMonitorsTest
{
  /** A service account file whose token_uri is the stand-in's /token. */
  public static String serviceAccount(Path home, HttpStandIn tokens) throws Exception
  {
    KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
    keys.initialize(2048);
    String pem = "-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()) + "\\n-----END PRIVATE KEY-----\\n";
    Path file = home.resolve("sys/sa.json");
    Files.writeString(file, "{\"type\":\"service_account\",\"project_id\":\"proj-1\",\"client_email\":\"mon@proj-1.iam.gserviceaccount.com\","
        + "\"private_key\":\"" + pem + "\",\"token_uri\":\"" + tokens.url() + "/token\"}");
    tokens.on("/token", "{\"access_token\":\"g-tok\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
    return file.toString();
  }

  @Test
  void mysqlBackupStatsReportsBackupsOfEachInstanceInTheBucket() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn gcs = HttpStandIn.https("www.googleapis.com"))
    {
      Path home = JavaMain.workFolder();
      String account = serviceAccount(home, tokens);
      SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      String now = utc.format(new Date());
      // a full backup folder of db1 (10 minutes old) and its two parts (5 MiB), an incremental one with one part (1 MiB)
      gcs.on("/storage/v1/b/bkt/o", "{\"items\":[{\"name\":\"db1/full/2026-12-17_04-00-00/\",\"updated\":\"" + utc.format(new Date(System.currentTimeMillis() - 600000)) + "\"},"
          + "{\"name\":\"db1/full/2026-12-17_04-00-00/part-0001.xbstream\",\"size\":\"4194304\",\"updated\":\"" + now + "\"},"
          + "{\"name\":\"db1/full/2026-12-17_04-00-00/part-0002.xbstream\",\"size\":\"1048576\",\"updated\":\"" + now + "\"},"
          + "{\"name\":\"db1/incremental/2026-12-17_04-30-00/\",\"updated\":\"" + now + "\"},"
          + "{\"name\":\"db1/incremental/2026-12-17_04-30-00/part-0001.xbstream\",\"size\":\"1048576\",\"updated\":\"" + now + "\"}]}");
      String out = JavaMain.run(home, gcs.trustOptions(), 6000, cm_gcp_mysql_backup_stats.class, "-T", account, "-B", "bkt", "-i", "1000", "-H", "127.0.0.1", "-p",
          String.valueOf(gcs.proxy()));
      assertEquals("www.googleapis.com:443", gcs.tunnels.get(0));
      assertEquals("GET /storage/v1/b/bkt/o", gcs.requests.get(0));
      assertEquals("Bearer g-tok", gcs.requestHeaders.get(0).get("Authorization").get(0));
      assertTrue(out.startsWith("0:bkt_db1|1 1 5 1\n0|1 1 5 1\n"), out);
    }
  }
  @Test
  void instanceGroupStatsCountsRunningInstancesOfEachGroup() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn compute = HttpStandIn.https("content.googleapis.com"))
    {
      Path home = JavaMain.workFolder();
      String account = serviceAccount(home, tokens);
      String createdBy = "\"metadata\":{\"items\":[{\"key\":\"created-by\",\"value\":\"projects/1/zones/us-east1-b/instanceGroupManagers/web-group\"}]}";
      compute.on("/compute/v1/projects/proj-1/aggregated/instances", "{\"items\":{\"zones/us-east1-b\":{\"instances\":["
          + "{\"name\":\"web-1\",\"status\":\"RUNNING\"," + createdBy + "},{\"name\":\"web-2\",\"status\":\"RUNNING\"," + createdBy + "},"
          + "{\"name\":\"web-3\",\"status\":\"TERMINATED\"," + createdBy + "}]},\"zones/us-east1-c\":{\"warning\":{}}}}");
      String out = JavaMain.run(home, compute.trustOptions(), 6000, cm_gcp_instance_group_stats.class, "-T", account, "-P", "proj-1", "-i", "1000", "-H", "127.0.0.1", "-p",
          String.valueOf(compute.proxy()));
      assertEquals("content.googleapis.com:443", compute.tunnels.get(0));
      assertEquals("GET /compute/v1/projects/proj-1/aggregated/instances", compute.requests.get(0));
      assertEquals("Bearer g-tok", compute.requestHeaders.get(0).get("Authorization").get(0));
      assertTrue(out.startsWith("0:web-group|2 1\n0|2 1\n"), out);
    }
  }

  @Test
  void storageBucketPermissionStatsWritesReadsAndDeletesAProbeObject() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn gcs = HttpStandIn.https("www.googleapis.com"))
    {
      Path home = JavaMain.workFolder();
      String account = serviceAccount(home, tokens);
      gcs.on("/upload/storage/v1/b/bkt/o", "{\"name\":\"example.dat\"}").on("/storage/v1/b/bkt/o/example.dat", "Example Systems Inc.");
      String out = JavaMain.run(home, gcs.trustOptions(), 5000, cm_gcp_storage_bucket_permission_stats.class, "-T", account, "-B", "bkt", "-i", "1000", "-H", "127.0.0.1", "-p",
          String.valueOf(gcs.proxy()));
      // the probe object is written, read back and deleted each sample: read and write permission
      assertEquals("POST /upload/storage/v1/b/bkt/o?uploadType=media&name=example.dat", gcs.requests.get(0));
      assertEquals("Example Systems Inc.", gcs.requestBodies.get(0));
      assertEquals("GET /storage/v1/b/bkt/o/example.dat?alt=media", gcs.requests.get(1));
      assertEquals("DELETE /storage/v1/b/bkt/o/example.dat", gcs.requests.get(2));
      assertEquals("Bearer g-tok", gcs.requestHeaders.get(2).get("Authorization").get(0));
      assertTrue(out.startsWith("1 1\n1 1\n"), out);
    }
  }

  @Test
  void hpaAutoscalersReportsPolicyOfEachAutoscaler() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn compute = HttpStandIn.https("www.googleapis.com"))
    {
      Path home = JavaMain.workFolder();
      String account = serviceAccount(home, tokens);
      compute.on("/compute/v1/projects/proj-1/aggregated/autoscalers", "{\"items\":{\"zones/us-east1-b\":{\"autoscalers\":[{\"name\":\"web-as\","
          + "\"autoscalingPolicy\":{\"minNumReplicas\":2,\"maxNumReplicas\":10,\"cpuUtilization\":{\"utilizationTarget\":0.6}}}]},\"zones/us-east1-c\":{}}}");
      String out = JavaMain.run(home, compute.trustOptions(), 5000, cm_hpa_gcp_autoscalers.class, "-f", account, "-J", "proj-1", "-i", "1000", "-P", "127.0.0.1:" + compute.proxy());
      assertEquals("www.googleapis.com:443", compute.tunnels.get(0));
      assertEquals("GET /compute/v1/projects/proj-1/aggregated/autoscalers?key", compute.requests.get(0));
      assertEquals("Bearer g-tok", compute.requestHeaders.get(0).get("Authorization").get(0));
      assertTrue(out.startsWith("0:web-as|2 10 0.6\n0|2 10 0.6\n"), out);
    }
  }

  @Test
  void hpaAutoscalersPrefixesEachVectorGivenWithTheVecPrefixOption() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn compute = HttpStandIn.https("www.googleapis.com"))
    {
      compute.on("/compute/v1/projects/proj-1/aggregated/autoscalers", "{\"items\":{\"zones/us-east1-b\":{\"autoscalers\":[{\"name\":\"web-as\","
          + "\"autoscalingPolicy\":{\"minNumReplicas\":2,\"maxNumReplicas\":10,\"cpuUtilization\":{\"utilizationTarget\":0.6}}}]}}}");
      Path home = JavaMain.workFolder();
      String out = JavaMain.run(home, compute.trustOptions(), 5000, cm_hpa_gcp_autoscalers.class, "-X", "gke", "-f", serviceAccount(home, tokens), "-J", "proj-1", "-i", "1000",
          "-P", "127.0.0.1:" + compute.proxy());
      // the vector keeps its prefixed name and id: not deleted and declared again each sample
      assertTrue(out.startsWith("0:gke_web-as|2 10 0.6\n0|2 10 0.6\n"), out);
    }
  }

  /** One sample of cm_gcp_bigdata_stats -s dataproc_hdfs_yarn with these graphs, the clusters the stand-in lists. */
  static String bigdataStats(HttpStandIn dataproc, String graphs, String clusters) throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn())
    {
      Path home = JavaMain.workFolder();
      String account = serviceAccount(home, tokens);
      Path config = home.resolve("sys/gcp_component_metrics.json");
      Files.writeString(config, "{\"dataproc_hdfs_yarn\":[{\"isComponentURL\":\"true\",\"url\":\"/regions/us-central1/clusters\",\"Component_metrics\":["
          + graphs + "]}]}");
      dataproc.on("/v1/projects/proj-1/regions/us-central1/clusters", "{\"clusters\":[" + clusters + "]}");
      // the interval is at least 60 s: one sample
      return JavaMain.run(home, dataproc.trustOptions(), 8000, cm_gcp_bigdata_stats.class, "-T", account, "-P", "proj-1", "-s", "dataproc_hdfs_yarn",
          "-F", config.toString(), "-H", "127.0.0.1", "-p", String.valueOf(dataproc.proxy()));
    }
  }

  @Test
  void bigdataStatsReportsHdfsAndYarnMetricsOfEachDataprocCluster() throws Exception
  {
    try (HttpStandIn dataproc = HttpStandIn.https("content-dataproc.googleapis.com"))
    {
      String out = bigdataStats(dataproc, "{\"GRAPH_NAME\":\"dfs-nodes-running\",\"id\":\"1\"},{\"GRAPH_NAME\":\"yarn-nodes-active\",\"id\":\"2\"},"
          + "{\"GRAPH_NAME\":\"yarn-apps-running\",\"id\":\"3\"}", "{\"projectId\":\"proj-1\",\"clusterName\":\"c1\",\"metrics\":"
          + "{\"hdfsMetrics\":{\"dfs-nodes-running\":\"3\"},\"yarnMetrics\":{\"yarn-nodes-active\":\"2\"}}}");
      assertEquals("content-dataproc.googleapis.com:443", dataproc.tunnels.get(0));
      assertEquals("GET /v1/projects/proj-1/regions/us-central1/clusters", dataproc.requests.get(0));
      assertEquals("Bearer g-tok", dataproc.requestHeaders.get(0).get("Authorization").get(0));
      // a graph in neither metrics map gets -1, printed as 0
      assertEquals("0:proj-1_c1|3 2 0\n", out);
    }
  }

  @Test
  void bigdataStatsTakesYarnMetricsOfAClusterWithoutHdfsMetrics() throws Exception
  {
    try (HttpStandIn dataproc = HttpStandIn.https("content-dataproc.googleapis.com"))
    {
      String out = bigdataStats(dataproc, "{\"GRAPH_NAME\":\"dfs-nodes-running\",\"id\":\"1\"},{\"GRAPH_NAME\":\"yarn-nodes-active\",\"id\":\"2\"}",
          "{\"projectId\":\"proj-1\",\"clusterName\":\"c2\",\"metrics\":{\"yarnMetrics\":{\"yarn-nodes-active\":\"2\"}}}");
      assertEquals("0:proj-1_c2|0 2\n", out);
    }
  }

  @Test
  void pubSubSubscriptionReaderAsksForEachConfiguredMetricAndKeepsItsSeries() throws Exception
  {
    Path config = JavaMain.workFolder().resolve("sys/gcp_component_metrics.json");
    Files.writeString(config, "{\"pubsub_subscription\":[{\"GRAPH_NAME\":\"Unacked\",\"id\":\"1\",\"url\":\"pubsub.googleapis.com/subscription/num_undelivered_messages\",\"align\":\"ALIGN_MEAN\"}]}");
    CmonLog log = new CmonLog("GcpMonitorsTest_debug.log", "GcpMonitorsTest_error.log", new CmonConfig());
    GCPPubSubSubscriptionDataReader reader = new GCPPubSubSubscriptionDataReader();
    assertTrue(reader.initialize(log, new CmonUtils(new CmonConfig(), log, "test"), 0, "pubsub_subscription", 60000, "proj-1", "_", new CmonConfig(), config.toString(), (byte) 1, null));
    // no monitor's main runs this reader, and its URLs have raw quotes that the stand-in refuses: its pool answers each request it is handed
    String series = "{\"timeSeries\":[{\"metric\":{\"type\":\"pubsub.googleapis.com/subscription/num_undelivered_messages\"},"
        + "\"resource\":{\"labels\":{\"project_id\":\"proj-1\",\"subscription_id\":\"orders\"}},\"points\":[{\"value\":{\"int64Value\":\"7\"}}]}]}";
    List<String> urls = new ArrayList<String>();
    reader.threadExecuter = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())
    {
      @Override
      @SuppressWarnings("unchecked")
      public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
      {
        List<Future<T>> answers = new ArrayList<Future<T>>();
        for (Callable<T> task : tasks)
        {
          urls.add(((GCPDataReaderService) task).url);
          answers.add(CompletableFuture.completedFuture((T) series));
        }
        return answers;
      }
    };
    assertTrue(reader.parseAndSetData("g-tok"));
    assertEquals(1, urls.size(), urls.toString());
    assertTrue(urls.get(0).startsWith("https://content-monitoring.googleapis.com/v3/projects/proj-1/timeSeries?"), urls.get(0));
    assertTrue(urls.get(0).contains("filter=metric.type=\"pubsub.googleapis.com/subscription/num_undelivered_messages\"&aggregation.perSeriesAligner=ALIGN_MEAN&"), urls.get(0));
    assertEquals(7.0, ((GCPPubSubSubscriptionModel) reader.vectorDataMap.get("proj-1_orders")).getNum_undelivered_messages());
    reader.threadExecuter.shutdown();
  }

  @Test
  void componentMetricLeavingOutItsScalingOrDisableTakesTheDefaults() throws Exception
  {
    Path config = JavaMain.workFolder().resolve("sys/gcp_component_metrics.json");
    Files.writeString(config, "{\"dataproc_hdfs_yarn\":[{\"isComponentURL\":\"true\",\"url\":\"/regions/us-central1/clusters\",\"Component_metrics\":["
        + "{\"GRAPH_NAME\":\"dfs-capacity-used\",\"id\":\"1\",\"multiplyBY\":\"8\",\"divideBy\":\"1024\",\"disable\":\"true\",\"pickLastSample\":\"true\"},"
        + "{\"GRAPH_NAME\":\"yarn-nodes-active\",\"id\":\"2\"}]}]}");
    CmonLog log = new CmonLog("GcpMonitorsTest_debug.log", "GcpMonitorsTest_error.log", new CmonConfig());
    GCPComponentDataReader reader = new GCPComponentDataReader();
    assertTrue(reader.initialize(log, new CmonUtils(new CmonConfig(), log, "test"), 0, "dataproc_hdfs_yarn", 60000, "proj-1", "_", new CmonConfig(), config.toString(), (byte) 1, null));
    ComponentGraph second = reader.metricDetailList.get(0).getAllGraphMetaDataList().get(1);
    assertEquals(List.of(1, 1, false, false), List.of(second.getmultiply(), second.getDivideBy(), second.getDisableGraph(), second.isPickLastSample()));
  }
  @Test
  void componentParserScalesEachMetricByItsOwnConfigOnly() throws Exception
  {
    CmonLog log = new CmonLog("GcpMonitorsTest_debug.log", "GcpMonitorsTest_error.log", new CmonConfig());
    GCPComponentDataParser parser = new GCPComponentDataParser(log, null, "_");
    java.util.HashMap<String, GCPModel> vectors = new java.util.HashMap<String, GCPModel>();
    org.json.simple.parser.JSONParser json = new org.json.simple.parser.JSONParser();
    String series = "{\"resource\":{\"labels\":{\"project_id\":\"p\",\"zone\":\"z\"}},\"metric\":{\"type\":\"compute.googleapis.com/instance/%s\",\"labels\":{\"instance_name\":\"vm1\"}},\"points\":[{\"value\":{\"int64Value\":\"5\"}}]}";
    assertTrue(parser.parseAndSetMetricsStats((org.json.simple.JSONObject) json.parse(String.format(series, "bytes")), vectors, "compute_engine", new ArrayList<MetricsConfigProp>(),
        (org.json.simple.JSONObject) json.parse("{\"id\":\"1\",\"multiplyBY\":\"8\",\"pickLastSample\":\"false\"}"), "tok", "p", null));
    assertTrue(parser.parseAndSetMetricsStats((org.json.simple.JSONObject) json.parse(String.format(series, "count")), vectors, "compute_engine", new ArrayList<MetricsConfigProp>(),
        (org.json.simple.JSONObject) json.parse("{\"id\":\"2\",\"pickLastSample\":\"false\"}"), "tok", "p", null));
    assertEquals(java.util.Map.of(1, 40.0, 2, 5.0), ((DataModel) vectors.get("p_z_vm1")).getGraphDataMap());
  }
}
