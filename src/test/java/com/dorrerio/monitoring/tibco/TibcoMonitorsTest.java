package com.dorrerio.monitoring.tibco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * The TIBCO EMS monitors against the admin API stand-in, whose server at tcp://127.0.0.1:7222
 * holds one queue and one topic (its state file named by tibjms.admin.servers).
 */
class TibcoMonitorsTest
{
  private static final String SERVERS = """
      {"tcp://127.0.0.1:7222": {"userName": "admin", "password": "secret",
        "queues": [{"name": "orders", "consumerCount": 2, "receiverCount": 2, "pendingMessageCount": 7, "pendingMessageSize": 4096,
          "maxBytes": 1048576, "maxMsgs": 1000, "inTransitMessageCount": 1, "deliveredMessageCount": 93,
          "inboundStatistics": {"messageRate": 3, "byteRate": 1536, "totalMessages": 100, "totalBytes": 51200},
          "outboundStatistics": {"messageRate": 2, "byteRate": 1024, "totalMessages": 93, "totalBytes": 47616}}],
        "topics": [{"name": "news", "subscriberCount": 4, "durableCount": 3, "activeDurableCount": 1, "consumerCount": 4,
          "exportTransports": ["rv"], "pendingMessageCount": 5, "pendingMessageSize": 2048, "prefetch": 64, "redeliveryDelay": 15,
          "inboundStatistics": {"messageRate": 6, "byteRate": 1024, "totalMessages": 60, "totalBytes": 30720},
          "outboundStatistics": {"messageRate": 24, "byteRate": 4096, "totalMessages": 240, "totalBytes": 122880}}]}}
      """;

  private static Path servers;
  private static Agent agent;

  @BeforeAll
  static void start() throws Exception
  {
    servers = Files.writeString(Files.createTempFile("ems", ".json"), SERVERS);
    // as Agent() starts it (cloud metadata lookups go to a closed loopback port), with the state file
    agent = new Agent(JavaMain.workFolder(), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort(), "-Dtibjms.admin.servers=" + servers));
  }

  @AfterAll
  static void stop()
  {
    agent.close();
  }

  @Test
  void queueStatsSampleTheQueue() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_tibco_queue_stats -h 127.0.0.1 -o 7222 -u admin -p secret -q orders -i 1000", 2);
    // consumers, pending size and its change, pending count and its change, message rates and totals
    // in and out, byte totals in and out, max bytes and messages: the queue is unchanged, so no change
    String line = "2.0 4096.0 0.0 7.0 0.0 3.0 2.0 100.0 93.0 51200.0 47616.0 1048576.0 1000.0";
    assertEquals(List.of(line, line), samples);
  }

  @Test
  void queueStatsVerifyTheServerCertificateUnlessToldNotTo() throws Exception
  {
    // an SSL identity without -V: the SSL settings (in the debug log) keep the server's certificate and name checked
    List<String> samples = agent.runMonitor("cm_tibco_queue_stats -h 127.0.0.1 -o 7222 -u admin -p secret -q orders -i 1000 -D -I id.p12 -P pw -T ca.pem", 1);
    assertEquals(1, samples.size());
    String debug;
    try (Stream<Path> logs = Files.list(agent.home.resolve("logs")))
    {
      debug = logs.filter(log -> log.getFileName().toString().contains("debug")).map(Agent::read).collect(Collectors.joining());
    }
    assertTrue(debug.contains("com.tibco.tibjms.ssl.enable_verify_host=true, com.tibco.tibjms.ssl.enable_verify_hostname=true"), debug);
  }

  @Test
  void topicStatsSampleTheTopic() throws Exception
  {
    List<String> samples = agent.runMonitor("cm_tibco_topic_stats -h 127.0.0.1 -o 7222 -u admin -p secret -t news -i 1000", 1);
    // active durables, durables, export and import transports, subscribers, consumers, flow control,
    // inbound KB rate, message rate and totals, outbound the same, pending count and size, prefetch,
    // redelivery delay
    assertEquals(List.of("1.0 3.0 1.0 0.0 4.0 4.0 0.0 8.0 6.0 30720.0 60.0 32.0 24.0 122880.0 240.0 5.0 2048.0 64.0 15.0"), samples);
  }

  @Test
  void extendedStatsRunFromMainSampleEachQueue() throws Exception
  {
    Process monitor = JavaMain.start(JavaMain.workFolder(), List.of("-Dtibjms.admin.servers=" + servers), cm_tibco_monitor_extended_stats.class,
        "-H", "127.0.0.1", "-p", "7222", "-U", "admin", "-P", "secret", "-X", "ems", "-C", "Queue", "-i", "1000");
    try (BufferedReader out = new BufferedReader(new InputStreamReader(monitor.getInputStream())))
    {
      // consumers, inbound byte and message rates and totals, outbound the same, pending size and
      // count, their limits, persistent pending, in transit, receivers, max redelivery, delivered,
      // flow control, prefetch
      String values = "2.0 1536.0 3.0 51200.0 100.0 1024.0 2.0 47616.0 93.0 4096.0 7.0 1048576.0 1000.0 0.0 0.0 1.0 2.0 0.0 93.0 0.0 0.0";
      assertEquals("0:ems_orders|" + values, out.readLine());
      assertEquals("0|" + values, out.readLine());
    }
    finally
    {
      monitor.destroyForcibly();
    }
  }
}
