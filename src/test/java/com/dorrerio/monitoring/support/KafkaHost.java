package com.dorrerio.monitoring.support;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * A ZooKeeper and a Kafka broker (Maven's server classes) on loopback in the test's JVM, one for
 * the whole test run (started on first use, stopped when the JVM ends): tests keep to topics and
 * groups of their own.
 */
public final class KafkaHost
{
  private static KafkaHost shared;

  /** host:port of the broker and of ZooKeeper */
  public final String broker;
  public final String zooKeeper;

  public static synchronized KafkaHost get() throws Exception
  {
    if (shared == null)
      shared = new KafkaHost();
    return shared;
  }

  private KafkaHost() throws Exception
  {
    File dir = Files.createTempDirectory("kafka").toFile();
    ServerCnxnFactory zk = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 20);
    zk.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500));
    zooKeeper = "127.0.0.1:" + zk.getLocalPort();
    broker = "127.0.0.1:" + JavaMain.freePort();
    Properties config = new Properties();
    config.put("zookeeper.connect", zooKeeper);
    config.put("broker.id", "0");
    config.put("listeners", "PLAINTEXT://" + broker);
    config.put("log.dirs", new File(dir, "logs").getPath());
    config.put("offsets.topic.replication.factor", "1");
    config.put("offsets.topic.num.partitions", "1");
    KafkaServerStartable kafka = new KafkaServerStartable(new KafkaConfig(config));
    kafka.startup();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      kafka.shutdown();
      kafka.awaitShutdown();
      zk.shutdown();
    }));
  }

  /** Sends count messages to the topic (made on first use, with one partition). */
  public void produce(String topic, int count) throws Exception
  {
    Properties config = new Properties();
    config.put("bootstrap.servers", broker);
    config.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    config.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
    try (KafkaProducer<String, String> producer = new KafkaProducer<String, String>(config))
    {
      for (int i = 0; i < count; i++)
        producer.send(new ProducerRecord<String, String>(topic, "k" + i, "v" + i)).get();
    }
  }

  /**
   * A consumer of the group joins it on the topic, commits the offset of partition 0 and leaves:
   * the group stays at the broker with that offset and no members.
   */
  public void commit(String group, String topic, long offset) throws Exception
  {
    Properties config = new Properties();
    config.put("bootstrap.servers", broker);
    config.put("group.id", group);
    config.put("enable.auto.commit", "false");
    config.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
    config.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
    try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(config))
    {
      consumer.subscribe(Collections.singletonList(topic));
      while (consumer.assignment().isEmpty())
        consumer.poll(100);
      consumer.commitSync(Collections.singletonMap(new TopicPartition(topic, 0), new OffsetAndMetadata(offset)));
    }
  }

  /**
   * Writes what an old (ZooKeeper based) consumer of the group keeps while it reads the topic's
   * partition 0: its registration, its ownership of the partition and its offset.
   */
  public void oldConsumer(String group, String topic, long offset) throws Exception
  {
    writeZnode("/consumers/" + group + "/ids/" + group + "_c1", "{\"version\":1,\"subscription\":{\"" + topic + "\":1},\"pattern\":\"static\",\"timestamp\":\"1\"}");
    writeZnode("/consumers/" + group + "/owners/" + topic + "/0", group + "_c1-0");
    writeZnode("/consumers/" + group + "/offsets/" + topic + "/0", String.valueOf(offset));
  }

  /** Writes a znode with its parents, as an old (ZooKeeper based) consumer keeps its offsets. */
  public void writeZnode(String path, String data) throws Exception
  {
    ZooKeeper client = new ZooKeeper(zooKeeper, 10000, event -> { });
    try
    {
      String parent = "";
      for (String part : path.substring(1).split("/"))
      {
        parent += "/" + part;
        if (client.exists(parent, false) == null)
          client.create(parent, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
      }
      client.setData(path, data.getBytes(), -1);
    }
    finally
    {
      client.close();
    }
  }
}
