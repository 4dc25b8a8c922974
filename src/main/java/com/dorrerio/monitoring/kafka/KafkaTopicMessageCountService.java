/*
 * Counts a Kafka topic's messages by adding up, over all of its partitions, the offset that each
 * partition's leader reports for time -1. call() first fetches the topic's metadata through the
 * broker list given to the constructor. It then opens one short-lived SimpleConsumer per partition
 * leader, asks for one offset, and adds it to a running total. That total becomes the message
 * count of the returned KafkaTopicMessageModel. Because the class is a Callable, it can be
 * submitted to an executor.
 */
package com.dorrerio.monitoring.kafka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import joptsimple.ArgumentAcceptingOptionSpec;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import kafka.api.PartitionMetadata;
import kafka.api.PartitionOffsetRequestInfo;
import kafka.api.TopicMetadata;
import kafka.api.TopicMetadataResponse;
import kafka.client.ClientUtils;
import kafka.cluster.BrokerEndPoint;
import kafka.common.TopicAndPartition;
import kafka.javaapi.OffsetRequest;
import kafka.javaapi.OffsetResponse;
import kafka.javaapi.consumer.SimpleConsumer;
import kafka.producer.ProducerConfig;
import kafka.utils.ToolsUtils;

import scala.Option;
import scala.collection.Iterator;
import scala.collection.JavaConverters;
import scala.collection.Seq;
import scala.collection.immutable.Set;

public class KafkaTopicMessageCountService implements Callable<KafkaTopicMessageModel>{
	
	/**
	 * Both fields are set by the constructor and read by call(). brokerURL is a comma-separated
	 * host:port list, in the form the broker-list option describes.
	 */
	String topic;
	String brokerURL;
	
	public KafkaTopicMessageCountService(String topic, String brokerURL) {
		this.topic = topic;
		this.brokerURL = brokerURL;
	}

	@Override
	public KafkaTopicMessageModel call() throws Exception {
		try{
			// The arguments are built as if from a command line, so that the option parser can
			// supply typed values. A time of -1 asks each leader for its latest offset, and one
			// offset is requested per partition.
			String[] args = new String[] {"--broker-list",brokerURL,"--topic",topic,"--time","-1","--offsets","1"};
			OptionParser parser = new OptionParser(false);
			ArgumentAcceptingOptionSpec<String> broker_list = parser.accepts("broker-list", "REQUIRED: The list of hostname and port of the server to connect to.").withRequiredArg().describedAs("hostname:port,...,hostname:port").ofType(String.class);
			ArgumentAcceptingOptionSpec<String> topicOpt = parser.accepts("topic", "REQUIRED: The topic to get offset from.").withRequiredArg().describedAs("topic").ofType(String.class);
			ArgumentAcceptingOptionSpec<Long> time = parser.accepts("time", "unix time(ms) of the offsets.-1: lastest; -2: earliest; unix million seconds: offset before this time").withRequiredArg().describedAs("unix_time").ofType(Long.class).defaultsTo(-1L);
			ArgumentAcceptingOptionSpec<Integer> num_offsets = parser.accepts("offsets", "number of offsets returned").withRequiredArg().describedAs("count").ofType(Integer.class).defaultsTo(1);
			ArgumentAcceptingOptionSpec<Integer> maxWaitMsOpt = parser.accepts("max-wait-ms", "The max amount of time each fetch request waits.").withRequiredArg().describedAs("ms").ofType(Integer.class).defaultsTo(1000);
			// max-wait-ms is not in args, so its default of 1000 ms is used both as the metadata
			// timeout and as request.timeout.ms.
			OptionSet options = parser.parse(args);			
			
			List<OptionSpec<String>> mandatoryOpts = new ArrayList<OptionSpec<String>>();
			mandatoryOpts.add(broker_list);
			mandatoryOpts.add(topicOpt);
			String clientId = "GetOffsetShell";
			
			// args[1] is brokerURL, and it is checked for ports before it is parsed into broker
			// endpoints.
			ToolsUtils.validatePortOrDie(parser, args[1]);
			Seq<BrokerEndPoint> brokerList = ClientUtils.parseBrokerList(args[1]);
			long partitionOffsetRequestTime = (long) options.valueOf(time);
			int nOffsets = (int) options.valueOf(num_offsets);
			int maxWaitMs = options.valueOf(maxWaitMsOpt);
			List<String> topicOrEmpty = new ArrayList<String>();
			topicOrEmpty.add(topic);
			
			// fetchTopicMetadata takes a Scala Set, so the one-topic Java list is converted
			// through a Scala iterator.
			scala.collection.Iterator<String> itr = JavaConverters.asScalaIteratorConverter(topicOrEmpty.iterator()).asScala();
			scala.collection.immutable.Set<String> topicsMetaData = itr.toSet();
			
			Properties props = new Properties();
			props.put("metadata.broker.list", brokerURL);
			props.put("client.id", clientId);
			props.put("request.timeout.ms", Long.toString(maxWaitMs));
			// The metadata call needs a ProducerConfig, and only the broker list, the client id
			// and the timeout are set in it.
			ProducerConfig producerConfig = new ProducerConfig(props);
			TopicMetadataResponse topicsMetadataResponse = ClientUtils.fetchTopicMetadata(topicsMetaData, brokerList, producerConfig, maxWaitMs);
			scala.collection.mutable.Buffer<TopicMetadata> metaDataBuffer = topicsMetadataResponse.topicsMetadata().toBuffer();
			// Only one topic is requested, so head() is that topic's metadata. An empty response
			// makes head() throw, and the outer catch wraps that exception.
			scala.collection.mutable.Buffer<PartitionMetadata> partitionMetaData = metaDataBuffer.head().partitionsMetadata().toBuffer();
			scala.collection.Iterator<PartitionMetadata> metaDataIterator = partitionMetaData.iterator();
			// Sum the latest offset of every partition, asked from each partition's leader
			long totalOffset = 0;
			while(metaDataIterator.hasNext()){
			SimpleConsumer consumer = null; 
				try{
					PartitionMetadata tempPartitionMetaData = metaDataIterator.next();
					int partitionId = tempPartitionMetaData.partitionId();
					Option<BrokerEndPoint> leader = tempPartitionMetaData.leader();
					// leader.get() throws when a partition has no leader, which aborts the whole
					// count. The values 10000 and 100000 are the socket timeout in ms and the
					// buffer size.
					consumer = new SimpleConsumer(leader.get().host(), leader.get().port(), 10000, 100000, clientId);
					TopicAndPartition topicAndPartition = new TopicAndPartition(this.topic, partitionId);
					PartitionOffsetRequestInfo requestInfo = new PartitionOffsetRequestInfo(partitionOffsetRequestTime, nOffsets);
					final Map<TopicAndPartition, PartitionOffsetRequestInfo> requestMap = new HashMap<TopicAndPartition, PartitionOffsetRequestInfo>();
					requestMap.put(topicAndPartition, requestInfo);
					kafka.javaapi.OffsetRequest offsetRequest = new kafka.javaapi.OffsetRequest(requestMap, (short) 0, clientId);
					OffsetResponse offsetResponse = consumer.getOffsetsBefore(offsetRequest);
					// Only the first returned offset is used. For example, partitions at latest
					// offsets 120 and 80 give a total of 200.
					totalOffset = totalOffset + offsetResponse.offsets(topic, partitionId)[0];
				}catch(Exception e){
					throw new Exception("Exception occured while iterating partition data for topic = " + topic);
				}finally{
					// Each consumer is closed before the next partition is read, even when its
					// request failed, so at most one connection is open at a time.
					if(consumer != null){
						consumer.close();
					}
				}
			}
			
			// The long total is widened to a double, so 200 becomes 200.0.
			KafkaTopicMessageModel messageModel = new KafkaTopicMessageModel(this.topic, (double) totalOffset);
			return messageModel;
			
		}catch(Exception e){
			throw new Exception("Exception occured for topic = " + topic);
		}
	}

}
