package com.dorrerio.monitoring.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.KafkaHost;

/**
 * cm_kafka_replication through the agent in its ZooKeeper mode: an old consumer group's offset
 * in ZooKeeper against the log end that the partition's leader gives.
 */
class KafkaReplicationMonitorTest
{
  @Test
  void reportsOldConsumerGroupLag() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("ledgered", 5);
    kafka.oldConsumer("ledger", "ledgered", 2);
    try (Agent agent = new Agent())
    {
      // each vector line is followed by an empty line
      List<String> samples = agent.runMonitor("cm_kafka_replication -z " + kafka.zooKeeper + " -g ledger -i 1000", 4);
      // current offset, log end, lag
      assertEquals(List.of("0:ledger_ledgered_0|2.0 5.0 3.0", "", "0|2.0 5.0 3.0", ""), samples);
    }
  }
}
