package com.dorrerio.monitoring.gcp.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * The agent starts the GCP event capture when sys/gcp_alert_config.json exists: a zone that comes
 * up in a watched region becomes an alert. The service account's token address is a setting; the
 * compute API's fixed address is reached through an HTTPS proxy (the https.proxyHost setting) that
 * tunnels to a loopback host, whose certificate the agent's JVM trusts.
 */
class GCPEventCaptureManagerTest
{
  private static final String ALERT = "POST /DashboardServer/v2/web/alert/event/generate";

  /** An HTTPS proxy on loopback: every CONNECT is tunnelled to the given port; the targets asked for are kept. */
  static final class Tunnel implements AutoCloseable
  {
    final ServerSocket server;
    final List<String> targets = new CopyOnWriteArrayList<String>();

    Tunnel(int port) throws Exception
    {
      server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
      Thread acceptor = new Thread(() -> {
        try
        {
          while (true)
          {
            Socket client = server.accept();
            new Thread(() -> tunnel(client, port)).start();
          }
        }
        catch (Exception closed)
        {
          // the test is over
        }
      });
      acceptor.setDaemon(true);
      acceptor.start();
    }

    private void tunnel(Socket client, int port)
    {
      try (Socket c = client; Socket host = new Socket(InetAddress.getLoopbackAddress(), port))
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        targets.add(in.readLine().split(" ")[1]);
        while (!in.readLine().isEmpty())
          ;
        OutputStream out = c.getOutputStream();
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        Thread up = new Thread(() -> {
          try
          {
            c.getInputStream().transferTo(host.getOutputStream());
          }
          catch (Exception closed)
          {
            // one side closed
          }
        });
        up.start();
        host.getInputStream().transferTo(out);
      }
      catch (Exception closed)
      {
        // one side closed
      }
    }

    @Override
    public void close() throws Exception
    {
      server.close();
    }
  }

  static String zones(String... names)
  {
    StringBuilder items = new StringBuilder();
    for (String name : names)
      items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"" + name + "\",\"id\":\"" + name + "\",\"status\":\"UP\",\"region\":\"https://www.googleapis.com/compute/v1/projects/proj1/regions/us-east1\"}");
    return "{\"items\":[" + items + "]}";
  }

  /** Starts the agent with the event capture configured for zones of the given reason in region us-east1. */
  static Agent start(HttpStandIn alerts, HttpStandIn api, Tunnel proxy, String reason) throws Exception
  {
    Path home = JavaMain.workFolder();
    KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
    keys.initialize(2048);
    String key = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded());
    Files.writeString(home.resolve("sys/sa.json"), "{\"client_email\":\"sa@proj1\",\"private_key\":\"-----BEGIN PRIVATE KEY-----\\n" + key
        + "\\n-----END PRIVATE KEY-----\\n\",\"token_uri\":\"" + alerts.url() + "/token\"}");
    Files.writeString(home.resolve("sys/gcp_alert_config.json"), "{\"Global_Params\":{\"Alert_rest_endpoint\":\"" + alerts.url() + "\",\"Gcp_Token_Path\":\""
        + home.resolve("sys/sa.json") + "\",\"TestRun_Number\":\"1234\",\"Policy_Name\":\"pol\",\"Rule_Name\":\"r1\"},"
        + "\"Specified_Alert\":[{\"ProgressInterval\":\"1\",\"Regions\":[\"us-east1\"],\"Source\":[{\"ProjectName\":\"proj1\",\"Kind\":\"Zone\",\"Reason\":\"" + reason + "\",\"Severity\":\"Critical\"}]}]}");
    List<String> jvm = new ArrayList<String>(api.trustOptions());
    jvm.addAll(List.of("-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + proxy.server.getLocalPort()));
    return new Agent(home, jvm);
  }

  @Test
  void sendsAlertForZoneThatComesUp() throws Exception
  {
    String zonesPath = "/compute/v1/projects/proj1/zones";
    try (HttpStandIn alerts = new HttpStandIn(); HttpStandIn api = HttpStandIn.https("www.googleapis.com"); Tunnel proxy = new Tunnel(api.port()))
    {
      alerts.on("/token", "{\"access_token\":\"gtok\",\"expires_in\":3600}").on("/DashboardServer", "");
      api.on(zonesPath, zones("us-east1-b"));
      try (Agent agent = start(alerts, api, proxy, "add"))
      {
        api.awaitRequest("GET " + zonesPath, ("GET " + zonesPath)::equals);
        api.on(zonesPath, zones("us-east1-b", "us-east1-c"));
        String alert = alerts.requestBodies.get(alerts.awaitRequest(ALERT, ALERT::equals));
        assertTrue(alert.contains("\"tr\":1234,") && alert.contains("\"ruleName\":\"r1\",") && alert.contains("\"msg\":\"Zone Added : us-east1-c (Region us-east1) of project proj1\",\"severity\":3,"), alert);
        assertTrue(alert.contains("{\"key\":\"Tier\",\"value\":\"us-east1\"},{\"key\":\"Server\",\"value\":\"us-east1-c\"}"), alert);
        assertEquals(1, alert.split("\"msg\":").length - 1, alert);
        assertEquals("www.googleapis.com:443", proxy.targets.get(0));
        assertEquals("Bearer gtok", api.requestHeaders.get(0).get("Authorization").get(0));
      }
    }
  }

  @Test
  void sendsAlertWhenTheLastZoneOfARegionGoes() throws Exception
  {
    String zonesPath = "/compute/v1/projects/proj1/zones";
    try (HttpStandIn alerts = new HttpStandIn(); HttpStandIn api = HttpStandIn.https("www.googleapis.com"); Tunnel proxy = new Tunnel(api.port()))
    {
      alerts.on("/token", "{\"access_token\":\"gtok\",\"expires_in\":3600}").on("/DashboardServer", "");
      api.on(zonesPath, zones("us-east1-b"));
      try (Agent agent = start(alerts, api, proxy, "delete"))
      {
        api.awaitRequest("GET " + zonesPath, ("GET " + zonesPath)::equals);
        api.on(zonesPath, zones());
        String alert = alerts.requestBodies.get(alerts.awaitRequest(ALERT, ALERT::equals));
        assertTrue(alert.contains("\"msg\":\"Zone Deleted : us-east1-b (Region us-east1) of project proj1\""), alert);
      }
    }
  }
}
