/*
 * Computes consumer lag for one Kafka topic and stores it in a map shared with the caller, keyed
 * by topic name. call() lists the topic's partitions, assigns them to the given consumer, reads
 * each partition's end offset and the consumer group's committed offset, sums them, and puts a
 * ConsumerLagModel into the shared map. A failure is logged and its exception text is returned; an
 * empty string means success.
 */
package com.dorrerio.monitoring.kafka.kafka_v4;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;

public class KafkaConsumerService implements Callable<String>{
  
  private final String topic;
  /**
   * Passed in and reused across runs; each call() assigns this topic's partitions to it again.
   */
  private KafkaConsumer<String, String> kafkaConsumer;
  CmonLog cmonLog;
  String className = "KafkaConsumerService";
  /**
   * The caller's map; each call writes only the entry for its own topic, and a ConcurrentHashMap
   * allows several services to write from pool threads at once.
   */
  private ConcurrentHashMap<String, ConsumerLagModel> dataMap;
  
  public KafkaConsumerService(String topic, KafkaConsumer<String, String> kafkaConsumer, CmonLog cmonLog, ConcurrentHashMap<String, ConsumerLagModel> dataMap)
  {
    this.topic = topic;
    this.kafkaConsumer = kafkaConsumer;
    this.cmonLog = cmonLog;
    this.dataMap = dataMap;
  }
  
  @Override
  public String call()
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "call", "", "", "Method called");
    
    try
    {
      ConsumerLagModel consumerLagModel = new ConsumerLagModel();
      
      // Each PartitionInfo becomes a TopicPartition, so the set covers every partition the broker
      // reports for the topic.
      List<PartitionInfo> partitionInfoList = kafkaConsumer.partitionsFor(topic);
      Set<TopicPartition> topicPartitions = new HashSet<>();

      for (PartitionInfo partitionInfo : partitionInfoList) 
      {
        topicPartitions.add(new TopicPartition(topic, partitionInfo.partition()));
      }
      // Partitions are assigned directly rather than subscribed, because seekToEnd() accepts only
      // partitions assigned to this consumer.
      kafkaConsumer.assign(topicPartitions);

      kafkaConsumer.seekToEnd(topicPartitions);
      Map<TopicPartition, Long> endOffsetMap = kafkaConsumer.endOffsets(topicPartitions);
      
      // committed() is asked per partition, and it gives null for a partition where the group has
      // no committed offset.
      Map<TopicPartition, OffsetAndMetadata> commitedMap = new HashMap<TopicPartition, OffsetAndMetadata>();
      for (TopicPartition topicPartition : topicPartitions)
        commitedMap.put(topicPartition, kafkaConsumer.committed(topicPartition));
      
      long totalOffset = 0;
      long consumerLag = 0;
      // The consumer offset sums the group's committed offsets across partitions; for example, 10
      // and 25 give 35.
      long consumerOffset = 0;
      // Lag per partition is end offset minus committed offset; for example, end offsets 100 and
      // 40 with commits 90 and 40 give a broker offset of 140, a consumer offset of 130 and a lag
      // of 10. A partition with no commit adds only to the broker total.
      for(Map.Entry<TopicPartition, Long> topicPartition : endOffsetMap.entrySet())
      {
        Long currentOffset = topicPartition.getValue();
        totalOffset += currentOffset;

        OffsetAndMetadata offsetAndMetadata = commitedMap.get(topicPartition.getKey());
        if (offsetAndMetadata != null) {
          long commitedOffset = offsetAndMetadata.offset();
          consumerLag += currentOffset - commitedOffset;
          consumerOffset += commitedOffset;
        }
      }
      
      consumerLagModel.setConsumerOffset(consumerOffset);
      consumerLagModel.setBrokerOffset(totalOffset);
      consumerLagModel.setConsumerLag(consumerLag);
      
      // Replaces any earlier entry for this topic.
      dataMap.put(topic, consumerLagModel);
    }
    catch(Exception ex)
    {
      // Nothing is put into the map on failure, so this topic has no entry for the cycle and the
      // caller sees only the returned text.
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occur for Topic = " + topic +"Exception = ", ex);
      return ex.toString();
    }
    return "";
  }
}
