package com.dorrerio.monitoring.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.KafkaHost;

/** cm_kafka_topic_msg_count_monitor through the agent: a topic's messages on a real broker; a topic the broker lacks is left out. */
class KafkaTopicMsgCountMonitorTest
{
  @Test
  void countsMessagesOfTheGivenTopics() throws Exception
  {
    KafkaHost kafka = KafkaHost.get();
    kafka.produce("counted", 3);
    try (Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_kafka_topic_msg_count_monitor -b " + kafka.broker + " -t counted,nosuch -i 1000", 2);
      assertEquals(List.of("0:counted|3.0", "0|3.0"), samples);
    }
  }
}
