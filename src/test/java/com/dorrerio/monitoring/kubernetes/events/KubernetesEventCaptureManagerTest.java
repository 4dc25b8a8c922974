package com.dorrerio.monitoring.kubernetes.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * The agent starts the Kubernetes event capture when sys/kubernetes_alert_config.json exists: watched events, and what a
 * Specified_Alert source finds, become alerts, each posted once (one event in its body).
 */
class KubernetesEventCaptureManagerTest
{
  @Test
  void sendsAlertForWatchedEvent() throws Exception
  {
    try (HttpStandIn k8s = new HttpStandIn())
    {
      k8s.on("/api/v1/watch/events", "{\"type\":\"ADDED\",\"object\":{\"involvedObject\":{\"kind\":\"Pod\",\"namespace\":\"default\",\"name\":\"web-1\",\"uid\":\"u1\",\"apiVersion\":\"v1\"},"
          + "\"reason\":\"BackOff\",\"message\":\"Back-off restarting\",\"source\":{\"component\":\"kubelet\",\"host\":\"node1\"},\"type\":\"Warning\",\"count\":3}}\n")
        .on("/DashboardServer", "").on("/apis/apps/v1/deployments", "{\"items\":[{\"metadata\":{\"name\":\"web\",\"namespace\":\"default\"},"
          + "\"spec\":{\"replicas\":2,\"selector\":{\"matchLabels\":{\"isLive\":\"true\"}}}}]}");
      Path home = JavaMain.workFolder();
      Files.writeString(home.resolve("sys/kubernetes_alert_config.json"), "{\"Global_Params\":{\"Global\":[{\"Master_URL\":\"" + k8s.url() + "/api/v1/watch/events\","
          + "\"Region\":\"east\",\"Token\":\"t1\"}],\"Alert_rest_endpoint\":\"" + k8s.url() + "\",\"Policy_Name\":\"pol\",\"TestRun_Number\":\"1234\",\"Rule_Name\":\"r1\"},"
          + "\"Property\":[{\"kind\":\"Pod\",\"reason\":\"BackOff\",\"severity\":\"Major\",\"prefix\":\"K8s: \"}],"
          + "\"Specified_Alert\":[{\"ProgressInterval\":\"600\",\"Region\":\"east\",\"Token\":\"t1\",\"Source\":[{\"URL\":\"" + k8s.url() + "/apis/apps/v1/deployments\","
          + "\"Kind\":\"deployment\",\"Reason\":\"Error-Config\",\"isLive\":\"true\",\"Severity\":\"Critical\"}]}]}");
      try (Agent agent = new Agent(home, List.of()))
      {
        String alert = alertBody(k8s, "Back-off restarting"), deployment = alertBody(k8s, "Found deployment");
        assertTrue(alert.contains("\"tr\":1234,") && alert.contains("\"ruleName\":\"r1\",\"msg\":\"K8s: Back-off restarting\",\"severity\":2,"), alert);
        assertTrue(alert.contains("\"tags\":[{\"key\":\"Tier\",\"value\":\"east\"},{\"key\":\"Server\",\"value\":\"node1\"},{\"key\":\"Instance\",\"value\":\"web-1\"}]"), alert);
        assertEquals(1, alert.split("\"msg\":").length - 1, alert);
        assertTrue(deployment.contains("\"severity\":3,") && deployment.contains("\"tags\":[{\"key\":\"Tier\",\"value\":\"east\"},{\"key\":\"Server\""), deployment);
        assertEquals(1, deployment.split("\"msg\":").length - 1, deployment);
        assertEquals("Bearer t1", k8s.requestHeaders.get(k8s.requests.indexOf("GET /api/v1/watch/events")).get("Authorization").get(0));
      }
    }
  }

  /** A request to an https API accepts its self-signed certificate and host name on its own connection, not for the whole JVM. */
  @Test
  void requestTrustsTheServerOnItsOwnConnectionOnly() throws Exception
  {
    try (HttpStandIn k8s = HttpStandIn.https().on("/apis/apps/v1/deployments", "{\"items\":[]}"))
    {
      CmonConfig config = new CmonConfig();
      CmonLog log = new CmonLog("KubernetesAlertHelper_debug.log", "KubernetesAlertHelper_error.log", config);
      KubernetesAlertHelper helper = new KubernetesAlertHelper(log, new CmonUtils(config, log, "test"), new CmonTraceLog(config), (byte) 0);
      SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
      HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
      assertEquals("{\"items\":[]}", helper.sendRequestToServer(k8s.url() + "/apis/apps/v1/deployments", "t1"));
      assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
      assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }
  }

  /** The body of the first request that holds text, waiting for it. */
  static String alertBody(HttpStandIn k8s, String text) throws InterruptedException
  {
    Agent.waitFor(() -> k8s.requestBodies.stream().anyMatch(b -> b.contains(text)), 30000);
    return k8s.requestBodies.stream().filter(b -> b.contains(text)).findFirst().get();
  }

  static String event(String kind, String reason, String type, String message)
  {
    return "{\"type\":\"ADDED\",\"object\":{\"involvedObject\":{\"kind\":\"" + kind + "\",\"namespace\":\"default\",\"name\":\"web-1\",\"uid\":\"u1\",\"apiVersion\":\"v1\"},"
        + "\"reason\":\"" + reason + "\",\"message\":\"" + message + "\",\"source\":{\"component\":\"kubelet\",\"host\":\"node1\"},\"type\":\"" + type + "\",\"count\":1}}\n";
  }

  /**
   * The first rule of an event's kind and reason whose type and filters let it pass gives the
   * prefix and severity; an event that no rule takes is still sent, with Normal severity.
   */
  @Test
  void choosesRuleByTypeAndFilters() throws Exception
  {
    try (HttpStandIn k8s = new HttpStandIn())
    {
      k8s.on("/api/v1/watch/events", event("Pod", "BackOff", "Warning", "Back-off restarting") + event("Pod", "BackOff", "Warning", "Pulling image")
          + event("Node", "NodeReady", "Normal", "Node is ready")).on("/DashboardServer", "");
      Path home = JavaMain.workFolder();
      Files.writeString(home.resolve("sys/kubernetes_alert_config.json"), "{\"Global_Params\":{\"Global\":[{\"Master_URL\":\"" + k8s.url() + "/api/v1/watch/events\"}],"
          + "\"Alert_rest_endpoint\":\"" + k8s.url() + "\",\"TestRun_Number\":\"1234\"},\"Property\":["
          + "{\"kind\":\"Pod\",\"reason\":\"BackOff\",\"type\":\"Warning\",\"Negative_Filter\":\"Back-off*\",\"severity\":\"Critical\",\"prefix\":\"A: \"},"
          + "{\"kind\":\"Pod\",\"reason\":\"BackOff\",\"severity\":\"Minor\",\"prefix\":\"B: \"}]}");
      try (Agent agent = new Agent(home, List.of()))
      {
        String alerts = "";
        for (int i = 0; i < 300 && k8s.requests.stream().filter(r -> r.startsWith("POST /DashboardServer")).count() < 3; i++)
          Thread.sleep(100);
        for (int r = 0; r < k8s.requests.size(); r++)
          alerts += k8s.requestBodies.get(r);
        assertTrue(alerts.contains("\"msg\":\"B: Back-off restarting\",\"severity\":1,"), alerts);
        assertTrue(alerts.contains("\"msg\":\"A: Pulling image\",\"severity\":3,"), alerts);
        assertTrue(alerts.contains("\"msg\":\"Node is ready\",\"severity\":0,"), alerts);
      }
    }
  }
}
