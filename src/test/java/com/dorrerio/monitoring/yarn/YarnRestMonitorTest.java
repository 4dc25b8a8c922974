package com.dorrerio.monitoring.yarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_yarn_rest_monitor through the agent, reading the leaf queues of the capacity scheduler's REST API (a stand-in answers it). */
class YarnRestMonitorTest
{
  @Test
  void readsLeafQueuesOfCapacityScheduler() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn().on("/ws/v1/cluster/scheduler", "{\"scheduler\":{\"schedulerInfo\":{\"type\":\"capacityScheduler\",\"capacity\":100.0,"
        + "\"queueName\":\"root\",\"queues\":{\"queue\":[{\"absoluteCapacity\":40.0,\"absoluteMaxCapacity\":100.0,\"absoluteUsedCapacity\":10.0,\"capacity\":40.0,"
        + "\"maxCapacity\":100.0,\"queueName\":\"a\",\"numApplications\":3,\"numContainers\":7,\"resourcesUsed\":{\"memory\":2048,\"vCores\":2}}]}}}}");
        Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_yarn_rest_monitor -r " + api.url() + " -s capacity -X yarn1", 2);
      // the cluster (prefix) and the queue's path from the root are the vector
      assertEquals("0:yarn1>root_a|40.0 100.0 10.0 40.0 100.0 0 0 0 0 0 0 0 3 7 2048 2 0 0 0 0 0", samples.get(0).trim(), samples.toString());
      assertTrue(api.requests.contains("GET /ws/v1/cluster/scheduler"), api.requests.toString());

      // fair scheduler: fair, max and min resources each in their own columns
      api.on("/ws/v1/cluster/scheduler", "{\"scheduler\":{\"schedulerInfo\":{\"rootQueue\":{\"queueName\":\"root\",\"childQueues\":{\"queue\":[{\"queueName\":\"root.q\","
          + "\"fairResources\":{\"memory\":8192,\"vCores\":8},\"maxResources\":{\"memory\":16384,\"vCores\":16},\"minResources\":{\"memory\":1024,\"vCores\":1}}]}}}}}");
      samples = agent.runMonitor("cm_yarn_rest_monitor -r " + api.url() + " -s fair -X yarn1", 1);
      assertTrue(samples.get(0).trim().endsWith("|0 0 0 0 0 8192 8 0 0 0 0 16384 16 1024 1 0 0 0 0 0 0"), samples.toString());
    }
  }

  @Test
  void deletesAQueueOnlyWhenItIsMissingTheGivenCyclesInARow() throws Exception
  {
    String a = leafQueue("a"), b = leafQueue("b");
    try (HttpStandIn api = new HttpStandIn().on("/ws/v1/cluster/scheduler", capacityScheduler(a + "," + b)); Agent agent = new Agent();
        Agent.Connection monitor = agent.startMonitor("cm_yarn_rest_monitor -r " + api.url() + " -s capacity -X yarn1 -C 2 -i 2000"))
    {
      // b is there, missing once, back, then missing again: each answer is set after the cycle before it is read
      monitor.readLines(2);
      api.on("/ws/v1/cluster/scheduler", capacityScheduler(a));
      monitor.readLines(1);
      api.on("/ws/v1/cluster/scheduler", capacityScheduler(a + "," + b));
      monitor.readLines(2);
      api.on("/ws/v1/cluster/scheduler", capacityScheduler(a));
      // with -C 2, b is deleted in the second cycle of its second absence, after a's line of that cycle
      List<String> lines = monitor.readLines(3);
      assertTrue(lines.get(0).contains(":yarn1>root_a|") && lines.get(1).contains(":yarn1>root_a|"), lines.toString());
      assertTrue(lines.get(2).startsWith("DELETE_VECTOR|") && lines.get(2).trim().endsWith(":yarn1>root_b"), lines.toString());
    }
  }

  private static String leafQueue(String name)
  {
    return "{\"absoluteCapacity\":40.0,\"capacity\":40.0,\"queueName\":\"" + name + "\",\"numApplications\":3,\"resourcesUsed\":{\"memory\":2048,\"vCores\":2}}";
  }

  private static String capacityScheduler(String queues)
  {
    return "{\"scheduler\":{\"schedulerInfo\":{\"type\":\"capacityScheduler\",\"capacity\":100.0,\"queueName\":\"root\",\"queues\":{\"queue\":[" + queues + "]}}}}";
  }
}
