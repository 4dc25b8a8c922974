package com.dorrerio.monitoring.kafka.kafka_v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.KafkaHost;

/**
 * cm_kafka_replication_v3 through the agent with no group named: it lists the broker's consumer
 * groups and describes each, with the group's overall figures (-O).
 */
class KafkaReplicationV3MonitorTest
{
  @Test
  void listsBrokerGroupsAndReportsTheirLag() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("stocked", 6);
    kafka.commit("stock", "stocked", 2);
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_kafka_replication_v3 -b " + kafka.broker + " -O -i 1000", 12);
      // current offset, log end, lag of the partition and of the whole group
      assertTrue(samples.stream().anyMatch(l -> l.matches("\\d+:stock>stocked_0\\|2.0 6.0 4.0")), samples.toString());
      assertTrue(samples.stream().anyMatch(l -> l.matches("\\d+:stock>overAll\\|2.0 6.0 4.0")), samples.toString());
    }
  }

  /** SSL (-l) without the truststore file and password is refused at the start. */
  @Test
  void refusesSslWithoutItsTruststore() throws Exception
  {
    try (Agent agent = new Agent())
    {
      assertEquals("status=ERROR;Code=ERR_E314;msg=Either trust store file or truststore password is missing. Both are required.",
          agent.runMonitor("cm_kafka_replication_v3 -b " + KafkaHost.get().broker + " -l -i 1000", 1).get(0));
    }
  }

  /** Samples that overrun their interval (-i 1) each report the topic's overall figures of their own sample. */
  @Test
  void reportsTopicTotalsOfOverrunningSamplesOnce() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("overrun", 6);
    kafka.commit("overruns", "overrun", 2);
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_kafka_replication_v3 -b " + kafka.broker + " -g overruns -O -i 1", 9);
      String first = samples.stream().filter(l -> l.contains(":overruns>overAll_overrun|")).findFirst().orElseThrow();
      String index = first.substring(0, first.indexOf(':'));
      List<String> totals = samples.stream().filter(l -> l.startsWith(index + ":") || l.startsWith(index + "|")).map(l -> l.substring(l.indexOf('|') + 1)).toList();
      assertTrue(totals.size() > 1 && totals.stream().allMatch("2.0 6.0 4.0"::equals), samples.toString());
    }
  }

  /** With no retries (-r 0) the first failed fetch closes the monitor: no broker listens at the port. */
  @Test
  void closesAtFirstFailureWithNoRetries() throws Exception
  {
    try (Agent agent = new Agent())
    {
      assertEquals("status=ERROR;Code=ERR_E308;msg=Metric is not captured in maximum retry(1) count. Hence monitor is gettig closed",
          agent.runMonitor("cm_kafka_replication_v3 -b 127.0.0.1:" + JavaMain.freePort() + " -r 0 -i 1000", 1).get(0));
    }
  }
}
