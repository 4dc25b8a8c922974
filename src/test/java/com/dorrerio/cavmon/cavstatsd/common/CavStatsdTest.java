package com.dorrerio.cavmon.cavstatsd.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdDataModel;
import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdGaugeDataModel;
import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdTimingDataModel;
import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** The agent's statsd listener, bound by CAVSTATSD_BIND in cmon.properties, feeds the cm_statsd_monitor of a test run. */
class CavStatsdTest
{
  private static HttpStandIn metadata;
  private static Agent agent;
  private static int statsdPort;
  private static int externalPort;

  @BeforeAll
  static void startAgent() throws Exception
  {
    metadata = new HttpStandIn();
    statsdPort = JavaMain.freePort();
    externalPort = JavaMain.freePort();
    Path home = JavaMain.workFolder();
    Files.writeString(home.resolve("sys/cmon.properties"), "CAVSTATSD_BIND=UDP:127.0.0.1:" + statsdPort + "\nEXT_CAVSTATSD_BIND=UDP:127.0.0.1:" + externalPort + "\n");
    agent = new Agent(home, List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + metadata.port()));
  }

  @AfterAll
  static void stopAgent()
  {
    agent.close();
    metadata.close();
  }

  /** Starts cm_statsd_monitor with the JSON config in a test run and returns its connection. */
  static Agent.Connection startMonitor(String config) throws Exception
  {
    Agent.Connection connection = agent.connect();
    connection.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_statsd_monitor -i 1000;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=Statsd;CONFIG="
        + URLEncoder.encode(config, StandardCharsets.UTF_8));
    return connection;
  }

  static void send(String lines) throws Exception
  {
    send(lines, statsdPort);
  }

  static void send(String lines, int port) throws Exception
  {
    byte[] data = lines.getBytes(StandardCharsets.UTF_8);
    try (DatagramSocket socket = new DatagramSocket())
    {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
  }

  /** Each statsd type (count c, gauge g, timing ms, timer h) on the inbuilt listener, and the external listener's records (type.name|value|epoch). */
  @Test
  void aggregatesStatsdLinesIntoSamples() throws Exception
  {
    String config = "{\"pattern\":\"shop.%host%\",\"vecConf\":{\"vectors\":[{\"key\":\"%host%\",\"pattern\":\"*\"}]},\"metricConf\":["
        + "{\"name\":\"Hits\",\"key\":\"hits\",\"dataType\":\"count\"},{\"name\":\"Load\",\"key\":\"load\",\"dataType\":\"gauge\"},"
        + "{\"name\":\"Rt\",\"key\":\"rt\",\"dataType\":\"timing\"},{\"name\":\"Lat\",\"key\":\"lat\",\"dataType\":\"timers\"}]}";
    try (Agent.Connection monitor = startMonitor(config))
    {
      waitForEmptySample(monitor, "shop.web1.hits:1|c\n", "0:shop>web1|", "0|NaN  NaN  NaN  NaN NaN NaN NaN ");
      send("shop.web1.hits:2|c\nshop.web1.hits:3|c\nshop.web1.load:7|g\nshop.web1.rt:40|ms\nshop.web1.lat:10|h\nshop.web1.lat:30|h\n");
      send("count.shop.web1.hits|4|1700000000\n", externalPort);
      assertEquals("0|9.0  7.0  40.0  30.0 10.0 20.0 2.0 ", monitor.readLine());
    }
  }

  /** External records with a short tail after their second pipe each count once, one after the other in a packet. */
  @Test
  void countsShortExternalRecordsOfOnePacket() throws Exception
  {
    String config = "{\"pattern\":\"ext.%host%\",\"vecConf\":{\"vectors\":[{\"key\":\"%host%\",\"pattern\":\"*\"}]},\"metricConf\":[{\"name\":\"Hits\",\"key\":\"hits\",\"dataType\":\"count\"}]}";
    try (Agent.Connection monitor = startMonitor(config))
    {
      waitForEmptySample(monitor, "ext.web1.hits:1|c\n", "0:ext>web1|", "0|NaN  ");
      send("count.ext.web1.hits|2|1\ncount.ext.web1.hits|3|1\n", externalPort);
      assertEquals("0|5.0  ", monitor.readLine());
    }
  }

  /** Metrics whose keys have different numbers of parts all feed the vector. */
  @Test
  void takesMetricsOfDifferentLengths() throws Exception
  {
    String config = "{\"pattern\":\"ml.%host%\",\"vecConf\":{\"vectors\":[{\"key\":\"%host%\",\"pattern\":\"*\"}]},\"metricConf\":["
        + "{\"name\":\"Hits\",\"key\":\"hits\",\"dataType\":\"count\"},{\"name\":\"DbHits\",\"key\":\"db.hits\",\"dataType\":\"count\"}]}";
    try (Agent.Connection monitor = startMonitor(config))
    {
      waitForEmptySample(monitor, "ml.web1.db.hits:1|c\n", "0:ml>web1|", "0|NaN  NaN  ");
      send("ml.web1.hits:2|c\nml.web1.db.hits:3|c\n");
      assertEquals("0|2.0  3.0  ", monitor.readLine());
    }
  }

  /** A pattern element with a prefix before the vector key: the incoming element names the vector, one vector a host. */
  @Test
  void namesVectorByPatternElementWithPrefix() throws Exception
  {
    String config = "{\"pattern\":\"px.srv-%host%\",\"vecConf\":{\"vectors\":[{\"key\":\"%host%\",\"pattern\":\"*\"}]},\"metricConf\":[{\"name\":\"Hits\",\"key\":\"hits\",\"dataType\":\"count\"}]}";
    try (Agent.Connection monitor = startMonitor(config))
    {
      String vector = ping(monitor, "px.srv-web1.hits:1|c\n", "0:", 0);
      assertEquals("0:px>srv-web1", vector.substring(0, vector.indexOf('|')));
    }
  }

  /**
   * A vector is deleted after two samples in a row without data, not after two gaps in all: the
   * gauge and timing models count only the empty samples in a row. (Through the agent the samples'
   * timing is not the test's: a sample that overruns its interval is followed at once by the next.)
   */
  @Test
  void keepsVectorWhoseDataHasSingleGaps()
  {
    for (StatsdDataModel model : new StatsdDataModel[] { new StatsdGaugeDataModel(), new StatsdTimingDataModel() })
    {
      for (int gap = 0; gap < 3; gap++)
      {
        model.updateData(7);
        model.resetData();
        model.resetData();
        assertEquals(1, model.isValueNan());
      }
      model.resetData();
      assertEquals(2, model.isValueNan());
    }
  }

  /** Two monitors with a pattern each: when one stops, the other still takes metrics it has not seen before. */
  @Test
  void keepsPatternsOfMonitorWhenAnotherStops() throws Exception
  {
    String config = "{\"pattern\":\"%s.%%host%%\",\"vecConf\":{\"vectors\":[{\"key\":\"%%host%%\",\"pattern\":\"*\"}]},\"metricConf\":[{\"name\":\"Hits\",\"key\":\"hits\",\"dataType\":\"count\"}]}";
    try (Agent.Connection other = startMonitor(String.format(config, "ma")); Agent.Connection monitor = startMonitor(String.format(config, "mb")))
    {
      ping(other, "ma.web1.hits:1|c\n", "0:ma>web1|", 0);
      ping(monitor, "mb.web1.hits:1|c\n", "0:mb>web1|", 0);
      other.close();
      // the stopped monitor notices its closed connection when it next writes a sample
      send("ma.web1.hits:1|c\n");
      Thread.sleep(1500);
      send("ma.web1.hits:1|c\n");
      ping(monitor, "mb.web2.hits:1|c\n", "1:mb>web2|", 2500);
    }
  }

  /**
   * Sends the lines every 300 ms (the listener and the monitor start on their own, and a new
   * metric is matched when it comes), from a delay on, until the monitor reports a sample starting
   * with prefix, and returns that sample's line.
   */
  static String ping(Agent.Connection monitor, String lines, String prefix, long delay) throws Exception
  {
    Thread pinger = new Thread(() -> {
      try
      {
        Thread.sleep(delay);
        for (int i = 0; i < 100; i++, Thread.sleep(300))
          send(lines);
      }
      catch (Exception stopped)
      {
        // the sample is there
      }
    });
    pinger.start();
    try
    {
      String line;
      while (!(line = monitor.readLine()).startsWith(prefix))
        ;
      return line;
    }
    finally
    {
      pinger.interrupt();
      pinger.join();
    }
  }

  /** As ping, then waits for the vector's first sample without data. */
  static void waitForEmptySample(Agent.Connection monitor, String lines, String vector, String empty) throws Exception
  {
    ping(monitor, lines, vector, 0);
    while (!monitor.readLine().equals(empty))
      ;
  }
}
