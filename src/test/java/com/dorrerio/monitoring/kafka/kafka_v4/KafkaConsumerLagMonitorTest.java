package com.dorrerio.monitoring.kafka.kafka_v4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_kafka_consumer_lag_monitor through its main against a ZooKeeper and Kafka broker of the
 * test's own on loopback: a topic of 5 messages whose group committed offset 2.
 */
class KafkaConsumerLagMonitorTest
{
  private static ServerCnxnFactory zooKeeper;
  private static KafkaServerStartable kafka;
  private static String broker;

  @BeforeAll
  static void startBroker() throws Exception
  {
    File dir = Files.createTempDirectory("kafka").toFile();
    zooKeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
    zooKeeper.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500));
    broker = "127.0.0.1:" + JavaMain.freePort();
    Properties config = new Properties();
    config.put("zookeeper.connect", "127.0.0.1:" + zooKeeper.getLocalPort());
    config.put("broker.id", "0");
    config.put("listeners", "PLAINTEXT://" + broker);
    config.put("log.dirs", new File(dir, "logs").getPath());
    config.put("offsets.topic.replication.factor", "1");
    config.put("offsets.topic.num.partitions", "1");
    kafka = new KafkaServerStartable(new KafkaConfig(config));
    kafka.startup();

    Properties producerConfig = new Properties();
    producerConfig.put("bootstrap.servers", broker);
    producerConfig.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    producerConfig.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    try (KafkaProducer<String, String> producer = new KafkaProducer<String, String>(producerConfig))
    {
      for (int i = 0; i < 5; i++)
        producer.send(new ProducerRecord<String, String>("orders", "k" + i, "v" + i)).get();
    }

    Properties consumerConfig = new Properties();
    consumerConfig.put("bootstrap.servers", broker);
    consumerConfig.put("group.id", "billing");
    consumerConfig.put("enable.auto.commit", "false");
    consumerConfig.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
    consumerConfig.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
    try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(consumerConfig))
    {
      TopicPartition partition = new TopicPartition("orders", 0);
      consumer.assign(Arrays.asList(partition));
      consumer.commitSync(Collections.singletonMap(partition, new OffsetAndMetadata(2)));
    }
  }

  @AfterAll
  static void stopBroker()
  {
    kafka.shutdown();
    kafka.awaitShutdown();
    zooKeeper.shutdown();
  }

  @Test
  void reportsTheGroupsLagBehindTheLogEnd() throws Exception
  {
    String out = JavaMain.run(JavaMain.workFolder(), 8000, cm_kafka_consumer_lag_monitor.class, "-b", broker, "-g", "billing", "-i", "1000");
    List<String> samples = Arrays.stream(out.split("\n")).filter(l -> l.matches("\\d+(:\\S+)?\\|.*")).toList();
    assertTrue(samples.size() >= 2, out);
    // the group's committed offset 2, the log end 5 and the lag 3, in every sample; the topic list
    // from the broker leaves out __consumer_offsets
    assertEquals("0:orders|2 5 3", samples.get(0), out);
    for (String sample : samples.subList(1, samples.size()))
      assertEquals("0|2 5 3", sample, out);
  }
}
