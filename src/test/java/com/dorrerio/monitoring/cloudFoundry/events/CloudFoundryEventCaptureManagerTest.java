package com.dorrerio.monitoring.cloudFoundry.events;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** The agent starts the Cloud Foundry event capture when sys/cf_alert_config.json exists: events of the API become alerts. */
class CloudFoundryEventCaptureManagerTest
{
  /**
   * Passes each request to the host with its target percent-encoded: the API's event filter
   * (q=timestamp>...) is a target that real HTTP servers take but the JDK's HttpServer refuses.
   */
  static final class LenientFront implements AutoCloseable
  {
    final ServerSocket server;

    LenientFront(int hostPort) throws Exception
    {
      server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
      Thread acceptor = new Thread(() -> {
        try
        {
          while (true)
          {
            Socket client = server.accept();
            new Thread(() -> relay(client, hostPort)).start();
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

    private static void relay(Socket client, int hostPort)
    {
      try (Socket c = client)
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        for (String line; (line = in.readLine()) != null && !line.isEmpty();)
        {
          String[] request = line.split(" ");
          StringBuilder head = new StringBuilder(request[0] + " " + request[1].replace(">", "%3E") + " " + request[2] + "\r\n");
          for (String header; !(header = in.readLine()).isEmpty();)
            if (!header.toLowerCase().startsWith("connection:"))
              head.append(header).append("\r\n");
          try (Socket host = new Socket(InetAddress.getLoopbackAddress(), hostPort))
          {
            host.getOutputStream().write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            host.getInputStream().transferTo(c.getOutputStream());
          }
        }
      }
      catch (Exception closed)
      {
        // the agent closed the connection
      }
    }

    String url()
    {
      return "http://127.0.0.1:" + server.getLocalPort();
    }

    @Override
    public void close() throws Exception
    {
      server.close();
    }
  }

  private static HttpStandIn cf;
  private static LenientFront api;
  private static Agent agent;
  private static long started;

  /** The agent runs in a time zone east of UTC, where the API's UTC event times differ from local time. */
  @BeforeAll
  static void startAgent() throws Exception
  {
    cf = new HttpStandIn();
    api = new LenientFront(cf.port());
    cf.on("/v2/info", "{\"authorization_endpoint\":\"" + cf.url() + "\"}")
      .on("/oauth/token", "{\"access_token\":\"tok1\"}")
      .on("/v2/events", "{\"resources\":[{\"entity\":{\"type\":\"audit.app.update\",\"actor\":\"u1\",\"actor_name\":\"alice\",\"actor_type\":\"user\","
          + "\"actee\":\"a1\",\"actee_name\":\"shop\",\"actee_type\":\"app\",\"timestamp\":\"2024-01-01T10:00:00Z\",\"organization_guid\":\"org1\",\"space_guid\":\"sp1\"},"
          + "\"metadata\":{\"guid\":\"g1\"}}],\"next_url\":\"/v2/events_page2?page=2\"}")
      .on("/v2/events_page2", "{\"resources\":[{\"entity\":{\"type\":\"audit.app.update\",\"actor\":\"u2\",\"actor_name\":\"bob\",\"actor_type\":\"user\","
          + "\"actee\":\"a1\",\"actee_name\":\"shop\",\"actee_type\":\"app\",\"timestamp\":\"2024-01-01T10:00:01Z\",\"organization_guid\":\"org1\",\"space_guid\":\"sp1\"},"
          + "\"metadata\":{\"guid\":\"g2\"}}],\"next_url\":null}")
      .on("/v2/organizations/org1", "{\"entity\":{\"name\":\"acme\"}}")
      .on("/v2/spaces/sp1", "{\"entity\":{\"name\":\"prod\"}}")
      .on("/DashboardServer", "");
    Path home = JavaMain.workFolder();
    Files.writeString(home.resolve("sys/cf_alert_config.json"), "{\"Global_Params\":{\"Alert_rest_endpoint\":\"" + cf.url() + "\",\"TestRun_Number\":\"1234\",\"Interval\":\"1\","
        + "\"ClientId\":\"cf\",\"authorization_endpoint\":\"" + cf.url() + "\",\"CFUrl\":\"" + api.url() + "\",\"UserName\":\"u\",\"UserPassword\":\"p\",\"Severity\":\"minor\","
        + "\"Policy_Name\":\"pol\",\"Rule_Name\":\"r1\",\"Default_Tier_Server_Instance\":{\"Tier\":\"actee_name\",\"Server\":\"actor_name\",\"Instance\":\"guid\"},"
        + "\"Mapping_Global_Severity\":[{\"type\":\"audit.app.*\",\"severity\":\"critical\",\"Policy_Name\":\"appPolicy\"}],\"filter\":{}}}");
    started = System.currentTimeMillis();
    agent = new Agent(home, List.of("-Duser.timezone=GMT+05:30"));
  }

  @AfterAll
  static void stopAgent() throws Exception
  {
    agent.close();
    api.close();
    cf.close();
  }

  static String waitForRequest(String prefix) throws Exception
  {
    return cf.requests.get(cf.awaitRequest(prefix, request -> request.startsWith(prefix)));
  }

  @Test
  void sendsAlertForEventOfCloudFoundryApi() throws Exception
  {
    String alert = waitForRequest("GET /DashboardServer/web/AlertDataService/generateCustomAlert");
    assertTrue(alert.contains("testRun=1234&message=audit.app.update+cloud+foudry+event+received+for+actor+%27alice%27"), alert);
    assertTrue(alert.contains("under+organization+%27acme%27+and+space+%27prod%27") && alert.endsWith("&severity=3&ruleName=r1&policyName=appPolicy&tier=shop&server=alice&instance=g1"), alert);
  }

  /** The events of the API's later result pages become alerts too. */
  @Test
  void sendsAlertForEventOfALaterResultPage() throws Exception
  {
    String alert = cf.requests.get(cf.awaitRequest("of the second page's event", request -> request.contains("+for+actor+%27bob%27")));
    assertTrue(alert.endsWith("&tier=shop&server=bob&instance=g2"), alert);
  }

  /** The first events request asks for the events since the poller started, in UTC as its Z says. */
  @Test
  void asksForEventsSinceItStartedInUtc() throws Exception
  {
    String request = waitForRequest("GET /v2/events?q=timestamp%3E");
    Instant since = LocalDateTime.parse(request.substring(request.indexOf("%3E") + 3, request.length() - 1)).toInstant(ZoneOffset.UTC);
    assertTrue(Math.abs(since.toEpochMilli() - started) < 120000, request + " started at " + Instant.ofEpochMilli(started));
  }
}
