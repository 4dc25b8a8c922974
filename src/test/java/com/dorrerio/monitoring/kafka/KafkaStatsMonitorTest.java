package com.dorrerio.monitoring.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_kafka_stats through the agent, reading a broker's MBeans from a JVM's JMX; an MBean the broker lacks counts 0. */
class KafkaStatsMonitorTest
{
  @Test
  void readsBrokerMBeans() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("kafka.server:type=BrokerTopicMetrics,name=MessagesInPerSec", Map.<String, Object>of("MeanRate", 12.5));
      jmx.add("kafka.server:type=ReplicaManager,name=PartitionCount", Map.<String, Object>of("Value", 6));
      jmx.add("kafka.controller:type=KafkaController,name=ActiveControllerCount", Map.<String, Object>of("Value", 1));
      List<String> samples = agent.runMonitor("cm_kafka_stats -h 127.0.0.1 -p " + jmx.port + " -S broker", 2);
      assertEquals(2, samples.size(), samples.toString());
      String[] values = samples.get(1).substring(samples.get(1).indexOf('|') + 1).trim().split(" ");
      // messages in, bytes in, bytes out, under-replicated, partitions, leaders, ISR shrinks, ISR expands, active controllers, offline
      assertEquals(10, values.length, samples.toString());
      assertEquals(12.5, Double.parseDouble(values[0]), samples.toString());
      assertEquals(0, Double.parseDouble(values[1]), samples.toString());
      assertEquals(6, Double.parseDouble(values[4]), samples.toString());
      assertEquals(1, Double.parseDouble(values[8]), samples.toString());
    }
  }
}
