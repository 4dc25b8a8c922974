package com.dorrerio.monitoring.rabbit_mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_rabbit_mq_stats through the agent, reading the management API's queues (a stand-in answers it). */
class RabbitMqMonitorTest
{
  @Test
  void readsQueuesOfManagementApi() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn().on("/api/queues/", "[{\"name\":\"Orders\",\"vhost\":\"/\",\"consumers\":2,\"messages_ready\":5,"
        + "\"messages_unacknowledged\":1,\"message_stats\":{\"ack\":10,\"deliver_get\":12,\"deliver\":11,\"publish\":20,\"redeliver\":1}}]");
        Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_rabbit_mq_stats -h 127.0.0.1 -p " + api.port() + " -t queue -U guest -P guest", 2);
      // the root virtual host is "Default", the queue name is lower-cased
      assertEquals(List.of("0:Default>orders|2 5 1 0 0 20 10 11 0 12 1 ", "0|2 5 1 0 0 20 10 11 0 12 1 "), samples);
      assertTrue(api.requests.contains("GET /api/queues/"), api.requests.toString());
      assertEquals("Basic " + Base64.getEncoder().encodeToString("guest:guest".getBytes()), api.requestHeaders.get(0).get("Authorization").get(0));
    }
  }

  @Test
  void reportsRunningNodesBesideStoppedOne() throws Exception
  {
    // a stopped node of the cluster has no usage counters
    try (HttpStandIn api = new HttpStandIn().on("/api/nodes/", "[{\"name\":\"rabbit@a\",\"proc_used\":300,\"fd_used\":40,\"mem_used\":52428800,"
        + "\"sockets_used\":2},{\"name\":\"rabbit@b\",\"running\":false}]");
        Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_rabbit_mq_stats -h 127.0.0.1 -p " + api.port() + " -t node -U guest -P guest", 2);
      // both nodes in the first sample, in either order
      String sample = String.join("\n", samples) + "\n";
      assertTrue(sample.contains(":rabbit@a|300 40 50 2 0 0 0 0 0 0 0 0 0 0 0\n") && sample.contains(":rabbit@b|0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n"), sample);
    }
  }
}
