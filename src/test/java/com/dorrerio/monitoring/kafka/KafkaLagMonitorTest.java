package com.dorrerio.monitoring.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.KafkaHost;

/**
 * cm_kafka_lag_monitor through the agent: the log end of a topic on a real broker against the
 * offsets an application keeps in a ZooKeeper node ("partition:offset,...", the topic being the
 * node's name).
 */
class KafkaLagMonitorTest
{
  @Test
  void reportsLogEndAgainstZookeeperOffsets() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("lagged", 5);
    kafka.writeZnode("/stream/offsets/lagged", "0:2");
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_kafka_lag_monitor -b " + kafka.broker + " -z " + kafka.zooKeeper + " -p /stream/offsets/lagged -i 1000", 2);
      // kafka total, zookeeper total, lag
      assertEquals(List.of("5 2 3", "5 2 3"), samples);
    }
  }
}
