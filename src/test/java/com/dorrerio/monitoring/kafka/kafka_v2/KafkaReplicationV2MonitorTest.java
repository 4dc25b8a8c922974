package com.dorrerio.monitoring.kafka.kafka_v2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.KafkaHost;

/**
 * cm_kafka_replication_v2 through the agent in its broker mode, with no group named: it lists the
 * broker's consumer groups and describes each (a group whose consumer committed and left).
 */
class KafkaReplicationV2MonitorTest
{
  @Test
  void listsBrokerGroupsAndReportsTheirLag() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("shelved", 4);
    kafka.commit("shelf", "shelved", 1);
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_kafka_replication_v2 -B -b " + kafka.broker + " -i 1000", 12);
      // current offset, log end, lag of the group's partition; later samples name the vector by its index
      assertTrue(samples.stream().anyMatch(l -> l.matches("\\d+:shelf_shelved_0\\|1.0 4.0 3.0")), samples.toString());
      assertTrue(samples.stream().filter(l -> l.matches("\\d+\\|1.0 4.0 3.0")).count() >= 1, samples.toString());
    }
  }
}
