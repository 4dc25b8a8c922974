/*
 * Collects offset figures for one Kafka consumer group and returns them as a map of
 * ReplicationModel entries, run through the Callable interface. call() builds ConsumerGroupCommand
 * options from the settings on cm_kafka_replication_ref and then takes one of two paths. For the
 * broker type, an AdminClient lists the group's members and a KafkaConsumer reads the committed
 * and log-end offsets of each assigned partition. For "--zookeeper", partitions and committed
 * offsets come from ZooKeeper and log-end offsets come from ZkConsumerGroupService. Each partition
 * yields one map entry; when the overall flag is set, createAndSetOverallDataForTopic keeps
 * per-topic sums and call() keeps group-wide sums. Unreadable single values become NaN, but any
 * other exception makes call() return null instead of a partial map.
 */
package com.dorrerio.monitoring.kafka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kafka.admin.AdminClient;
import kafka.admin.ConsumerGroupCommand;
import kafka.api.OffsetFetchRequest;
import kafka.client.ClientUtils;
import kafka.common.OffsetMetadataAndError;
import kafka.common.TopicAndPartition;
import kafka.javaapi.OffsetFetchResponse;
import kafka.network.BlockingChannel;
import kafka.utils.ZKGroupTopicDirs;
import kafka.utils.ZKStringSerializer$;
import kafka.utils.ZkUtils;

import monitor.common.CmonLog;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.utils.Utils;

import scala.Tuple2;
import scala.collection.Iterator;
import scala.collection.JavaConversions;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KafkaService implements Callable<HashMap<String, ReplicationModel>>{

	String consumerGroup;
	/**
	 * Filled by call() and returned as is. Keys are group + vector separator + one of
	 * topic_partition, overAll_topic or overAll. call() never clears the map, so a second call on
	 * the same instance would add new per-topic sums on top of the first call's.
	 */
	HashMap <String , ReplicationModel> dataMap;
    cm_kafka_replication cm_kafka_replication_ref; 
    CmonLog cmonLog;
    
	/**
	 * Set at the start of call(). Its parsed options later supply the bootstrap servers, the group
	 * id and the command config path.
	 */
	ConsumerGroupCommand.ConsumerGroupCommandOptions consumerGroupCommandOptions = null;
	String className = "KafkaService";
	
	public  KafkaService(String consumerGroup , cm_kafka_replication cm_kafka_replication_ref, CmonLog cmonLog) 
	{
		this.consumerGroup = consumerGroup;
		this.dataMap = new HashMap <String , ReplicationModel>();
		this.cm_kafka_replication_ref = cm_kafka_replication_ref;
		this.cmonLog = cmonLog;
	}
	
	//create overAll topic data here
      private boolean createAndSetOverallDataForTopic(String consumerGroup_ref, Double current_offset, Double log_end_offset, Double lag, String topic)
      {
        // Adds one partition's three figures into its topic's running sum, keyed as the comment
        // below shows. Returns false only when an exception is caught, and call() then returns
        // null for the whole group.
        try
        {
          //overAll key for a topic: group + vector separator + overAll_ + topic
          StringBuilder keyForOverAll = new StringBuilder();
          keyForOverAll.append(consumerGroup_ref).append(cm_kafka_replication_ref.getVectorSeparator()).append("overAll").append("_").append(topic);
          ReplicationModel fetchRepModelForOverAll = dataMap.get(keyForOverAll.toString());
          
          if(fetchRepModelForOverAll != null)
          {
            //means entry present in map
            Double currentOffsetForOverAll = fetchRepModelForOverAll.getCurrent_offset();
            Double logEndOffsetForOverAll = fetchRepModelForOverAll.getLog_end_offset();
            Double lagForOverAll = fetchRepModelForOverAll.getLag();
            
            // A NaN on either side leaves that one sum unchanged while the other two still add.
            // For example, an existing 30 plus a new 12 gives 42, and 30 plus NaN stays 30.
            if(current_offset.isNaN() == false && currentOffsetForOverAll.isNaN() == false)
              currentOffsetForOverAll = current_offset + currentOffsetForOverAll;
            if(log_end_offset.isNaN() == false && logEndOffsetForOverAll.isNaN() == false)
              logEndOffsetForOverAll = log_end_offset + logEndOffsetForOverAll;
            if(lag.isNaN() == false && lagForOverAll.isNaN() == false)
              lagForOverAll = lag + lagForOverAll;
            
            //now put updated entry into map
            fetchRepModelForOverAll.setCurrent_offset(currentOffsetForOverAll);
            fetchRepModelForOverAll.setLog_end_offset(logEndOffsetForOverAll);
            fetchRepModelForOverAll.setLag(lagForOverAll);
            
            // The model was changed in place, so this put stores the same object again.
            dataMap.put(keyForOverAll.toString(), fetchRepModelForOverAll);
          }
          else
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "createAndSetOverallDataForTopic", "", "", "Going to create overAll data for topic = "+ topic);
              
            //it means no entry in map
            //so put new entry into map
            if(current_offset.isNaN())
              current_offset = 0.0;
            if(log_end_offset.isNaN())
              log_end_offset = 0.0;
            if(lag.isNaN())
              lag = 0.0;  
            
            dataMap.put(keyForOverAll.toString(), new ReplicationModel(current_offset, log_end_offset, lag));
          }
          return true;
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "createAndSetOverallData", "", "", "Exception = ", e);
        }
        return false;
      }
	
	@SuppressWarnings("deprecation")
	@Override
	public HashMap<String, ReplicationModel> call() 
	{
		// Declared outside the try so the finally block can close whichever of these the chosen
		// path opened. Each stays null on the other path.
		ConsumerGroupCommand.ZkConsumerGroupService zk_kService = null;
		ZkConnection zkConnection = null ;
		ZkClient zkClient = null;
		BlockingChannel channel = null;
		AdminClient adminClient = null;
		KafkaConsumer <String, String> consumer = null;
		
		try
		{
		    long callMethodStartTime = System.currentTimeMillis();
			//for overAll
			Double overAll_current_offset = 0.0; //sum of current offset for all topic
			Double overAll_log_end_offset = 0.0; //sum of logEnd offset for all topic;
			Double overAll_lag = 0.0;
			
			// Builds the argument list the consumer-group command would take, with the type string
			// as the first flag and the request URL as its value. SSL adds --command-config with
			// the SSL config file's absolute path. Any type other than "--zookeeper" also adds
			// --new-consumer.
			if(cm_kafka_replication_ref.getKafka_properties().isSslEnabled())
			{
			    if(cm_kafka_replication_ref.getKafka_type().equals("--zookeeper"))
				  consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions( new String[] { cm_kafka_replication_ref.getKafka_type(), cm_kafka_replication_ref.getRequestURL() , "--describe", "--group",  consumerGroup  , "--command-config", cm_kafka_replication_ref.getSslConfigFile().getAbsolutePath()});
				else
				  consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions( new String[] { cm_kafka_replication_ref.getKafka_type(), cm_kafka_replication_ref.getRequestURL() , "--describe", "--group",  consumerGroup  ,"--new-consumer" , "--command-config", cm_kafka_replication_ref.getSslConfigFile().getAbsolutePath()});
			}
			else
			{
				if(cm_kafka_replication_ref.getKafka_type().equals("--zookeeper"))
				  consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions( new String[] { cm_kafka_replication_ref.getKafka_type(), cm_kafka_replication_ref.getRequestURL() , "--describe", "--group",  consumerGroup });
				else
				  consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions( new String[] { cm_kafka_replication_ref.getKafka_type(), cm_kafka_replication_ref.getRequestURL() , "--describe", "--group",  consumerGroup  , "--new-consumer"});
			}
		

			Properties props = new Properties();
			// The command config file is present only in the SSL case. Loading it gives the
			// AdminClient the same SSL settings; without SSL, props start empty.
			if (consumerGroupCommandOptions.options().has(consumerGroupCommandOptions.commandConfigOpt())) 
			{
				props = Utils.loadProps((String) consumerGroupCommandOptions.options().valueOf(
						consumerGroupCommandOptions.commandConfigOpt()));
			}
			if(cm_kafka_replication_ref.getKafka_type().equals("--zookeeper") == false)
			{
				props.put("bootstrap.servers",
						consumerGroupCommandOptions.options().valueOf(consumerGroupCommandOptions.bootstrapServerOpt()));

				// The AdminClient is used only to list the group's members and their partition
				// assignments.
				adminClient = AdminClient.create(props);

				// consumers() yields a Scala Option. get() throws on an empty one, which ends in
				// the outer catch with a null result.
				scala.collection.immutable.List<AdminClient.ConsumerSummary> scala_consumerSummaryList = adminClient
						.describeConsumerGroup(consumerGroup).consumers().get();
				Iterator<AdminClient.ConsumerSummary> consumerSummary_iterator = scala_consumerSummaryList.iterator();
				Properties consumerProperties = new Properties();
				String deserializer = (new StringDeserializer()).getClass().getName();

				consumerProperties.put("bootstrap.servers",
						(String) consumerGroupCommandOptions.options().valueOf(consumerGroupCommandOptions.bootstrapServerOpt()));
				// group.id is the monitored group, so committed() below reads that group's
				// offsets.
				consumerProperties.put("group.id", (String) consumerGroupCommandOptions.options().valueOf(consumerGroupCommandOptions.groupOpt()));
				// Auto-commit stays off, so closing the consumer never commits the position moved
				// by seekToEnd as the group's offset.
				consumerProperties.put("enable.auto.commit", "false");
				consumerProperties.put("session.timeout.ms", "30000");
				consumerProperties.put("key.deserializer", deserializer);
				consumerProperties.put("value.deserializer", deserializer);

				if (consumerGroupCommandOptions.options().has(consumerGroupCommandOptions.commandConfigOpt())) 
				{
					// File values are applied after the defaults above and override any key they
					// share.
					consumerProperties.putAll(Utils.loadProps((String) consumerGroupCommandOptions.options().valueOf(consumerGroupCommandOptions.commandConfigOpt())));
				}
				
				List<TopicPartition> topicPartitions = new ArrayList<TopicPartition>();
				TopicPartition tp;
				 // One pass per group member. Each member gets its own consumer, which the finally
				 // below closes before the next member starts.
				 while(consumerSummary_iterator.hasNext()) 
				 {
					 String topic = " ";
					 String partition = " ";
					
					try //may be some issue is there , so exception must be handled
					{
						Seq<TopicPartition> scalaTopicPartitions = consumerSummary_iterator.next().assignment().toSeq();
						
						consumer = new org.apache.kafka.clients.consumer.KafkaConsumer<>(consumerProperties);
	
						//seq to list
						java.util.List<TopicPartition> topic_partitionList = scala.collection.JavaConverters.seqAsJavaListConverter(scalaTopicPartitions).asJava();
						
						// assign rather than subscribe, so this consumer reads the member's
						// partitions without joining the group's rebalancing.
						consumer.assign(topic_partitionList);
						
						Iterator<TopicPartition> iterator = scalaTopicPartitions.iterator();
						
						while (iterator.hasNext()) 
						{
							 tp = iterator.next();
							 topic = tp.topic();
							 partition = String.valueOf(tp.partition());
							 
							 Double currentOffset = 0.00000;
							 Double logEndOffset = 0.00000;
							 Double lag = 0.00000 ;
						// seekToEnd is resolved lazily. The position() call below triggers it and
						// so returns the partition's log-end offset.
						consumer.seekToEnd(java.util.Collections.singletonList(tp));
						OffsetAndMetadata committed;
						try
						{
							// committed() gives null when the group has no offset for the
							// partition. Calling offset() on it then throws, and the value becomes
							// NaN.
							committed = consumer.committed(tp);
							currentOffset = Double.parseDouble(String.valueOf(committed.offset()));
						}
						catch(Exception e)
						{
						  currentOffset = Double.NaN;
						}
						try
						{
						  logEndOffset = Double.parseDouble(String.valueOf(consumer.position(tp)));  //provided by consumer
						}
						catch(Exception e)
						{
						  logEndOffset = Double.NaN;
						}
						try
						{
						  // Double subtraction does not throw; a NaN operand yields NaN. For
						  // example, 120 - 100 gives 20 and 120 - NaN gives NaN.
						  lag = logEndOffset - currentOffset;
						}
						catch(Exception e)
						{
						  lag = Double.NaN;
						}						
						
						ReplicationModel repModel = new ReplicationModel(currentOffset, logEndOffset, lag);
						StringBuilder key = new StringBuilder();
						// For group g, separator S, topic orders and partition 3, the key is
						// gSorders_3, so a later read of the same partition overwrites the earlier
						// entry.
						key.append(consumerGroup).append(cm_kafka_replication_ref.getVectorSeparator()).append(topic).append("_").append(partition);
						
						dataMap.put(key.toString(),repModel );
						
						//calculate overAll data here
				          if(cm_kafka_replication_ref.getKafka_properties().getOverAllFlag())
				          {
				            if(currentOffset.isNaN() == false)
				              overAll_current_offset = overAll_current_offset + currentOffset;//add to current offset
				            if(logEndOffset.isNaN() == false)
				              overAll_log_end_offset = overAll_log_end_offset + logEndOffset;//add to log end offset
				            if(lag.isNaN() == false)
				              overAll_lag = overAll_lag + lag;//add topic level lag into overAll Lag
				            
				            // A false return ends the whole call with null and discards the
				            // entries already collected.
				            boolean retValue = createAndSetOverallDataForTopic(consumerGroup, currentOffset, logEndOffset, lag, topic);
				            
				            if(retValue == false)
				            {
				              cmonLog.debugLog(className, "call", "", "", "Not able to fetch overAll data for topic = "+ topic);
				              return null;
				            }
				          }				            
				        }
						//for overall
				          if(cm_kafka_replication_ref.getKafka_properties().getOverAllFlag())
				          {
			                StringBuilder keyForOverAll = new StringBuilder();
			                keyForOverAll.append(consumerGroup).append(cm_kafka_replication_ref.getVectorSeparator()).append("overAll");
							
			                if(cmonLog.debugLevel >= CmonLog.INFO)
			                  cmonLog.debugLog(className, "call", "", "", "Setting Overall Data for group = "+ consumerGroup);
			                
			                dataMap.put(keyForOverAll.toString(), new ReplicationModel(overAll_current_offset, overAll_log_end_offset, overAll_lag));
				          }
				            
						  // Logs only when no entry at all has been stored yet.
						  if(dataMap == null || dataMap.size() == 0)
						    if(cmonLog.debugLevel >= CmonLog.INFO)
				              cmonLog.debugLog(className, "call", "", "", "No topic found for group = "+ consumerGroup);
						  
						  // Elapsed time is measured from the start of call(), so each member's
						  // log line reports the running total, not that member's own time.
						  cmonLog.debugLog(className, "call", "", "", "Time taken in processing consumer group = "+ consumerGroup +" is "+(System.currentTimeMillis() - callMethodStartTime)+" ms.");
					}
					catch(Exception e)
					{
					  // An exception for one member abandons the whole group and returns null. The
					  // finally below still closes that member's consumer.
					  cmonLog.stackTraceLog(className, "call", "", "", "Exception = ",e);
					  return null;
					}			
					finally
					{
						if(consumer != null)
						{
							consumer.close();
							// Reset to null so the outer finally does not close the same consumer
							// again.
							consumer = null;
						}
					}
				}	
			}// for new consumer

			else //for old consumer means for zookeeper
			{
				// This service is used here only for its log-end offset lookup below.
				zk_kService= new ConsumerGroupCommand.ZkConsumerGroupService(consumerGroupCommandOptions);	
				
		    	// 3000 ms is the ZooKeeper session timeout and 30000 ms the client's connection
		    	// timeout. The string serializer lets readData below return node data as text.
		    	zkConnection = new ZkConnection((String)consumerGroupCommandOptions.options().valueOf(consumerGroupCommandOptions.zkConnectOpt()), 3000);
				zkClient = new ZkClient(zkConnection, 30000, ZKStringSerializer$.MODULE$);
				ZkUtils zkUtils = new ZkUtils(zkClient, zkConnection, false);
				scala.collection.Iterator <String> zk_topic_iterator = zkUtils.getTopicsByConsumerGroup(consumerGroup).iterator();
				
				//use getTopicsByConsumerGroup and getPartitionsForTopics to get the topic_partition list from consumer group
				List<String> scala_topicList = new ArrayList<String>();
				 List<TopicAndPartition> topicAndPartition_list = new ArrayList<TopicAndPartition>();
				 
				// Each pass adds the next topic and queries partitions for every topic collected
				// so far, not only the new one. All of their partitions are appended to
				// topicAndPartition_list again.
				while(zk_topic_iterator.hasNext())
				{
					String tm = zk_topic_iterator.next();
					scala_topicList.add(tm);
					
					//now get the partitionList for the topics collected so far
					@SuppressWarnings("unchecked")
                    scala.collection.Map <String , scala.collection.Seq<Object>> scala_partitionList = (scala.collection.Map<String, Seq<Object>>) zkUtils.getPartitionsForTopics(JavaConversions.asScalaBuffer(scala_topicList).toSeq());
					
					Iterator<Tuple2<String,scala.collection.Seq<Object>>>  iterator = scala_partitionList.iterator();
					
					while(iterator.hasNext())
					{
                        Tuple2<String,scala.collection.Seq<Object>> tuple2 = iterator.next()	;
						Iterator<Object> partition = tuple2._2.iterator();						
						while(partition.hasNext())
						{
							// Partition ids arrive as untyped objects and are converted through
							// their text form.
							String partition_String = partition.next().toString();
							int partitionId = Integer.parseInt(partition_String);
							topicAndPartition_list.add(new TopicAndPartition(tuple2._1, partitionId));
						}
						
					}					
				}
				Properties props2 = new Properties();
				if (consumerGroupCommandOptions.options().has(consumerGroupCommandOptions.commandConfigOpt())) 
				{
					props2 = Utils.loadProps((String) consumerGroupCommandOptions.options().valueOf(
							consumerGroupCommandOptions.commandConfigOpt()));
				}
				
				// Channel timing comes from optional keys in the command config file, defaulting
				// to 600 ms socket timeout and 300 ms retry backoff. A non-numeric value throws
				// NumberFormatException into the outer catch.
				String channelSocketTimeoutMsStr = props2.getProperty("channelSocketTimeoutMs", "600");
				String channelRetryBackoffMsOptStr = props2.getProperty("channelRetryBackoffMsOpt", "300");
				int channelSocketTimeoutMs = Integer.parseInt(channelSocketTimeoutMsStr);
				int channelRetryBackoffMsOpt = Integer.parseInt(channelRetryBackoffMsOptStr);
				scala.collection.Iterator <String> tmpIt = zkUtils.getTopicsByConsumerGroup(consumerGroup).iterator();
				// Opens a channel to the broker that manages this group's offsets, located through
				// zkUtils.
				channel = ClientUtils.channelToOffsetManager(consumerGroup, zkUtils, channelSocketTimeoutMs, channelRetryBackoffMsOpt);
				
				// Sends one fetch request for every listed partition. The response map's keys
				// decide which partitions the loop below visits, while committed offsets are read
				// from ZooKeeper instead.
				channel.send(new OffsetFetchRequest(consumerGroup, ((Iterator<TopicAndPartition>)(JavaConverters.asScalaIteratorConverter((topicAndPartition_list.iterator())).asScala())).toSeq(), (short) 1, 0 ,""));
				OffsetFetchResponse fetchResponse = new OffsetFetchResponse(kafka.api.OffsetFetchResponse.readFrom(channel.receive().payload(), 1));
				java.util.Map <TopicAndPartition, OffsetMetadataAndError> map =  fetchResponse.offsets();
				
				TopicAndPartition tmAndPar;
				java.util.Iterator<TopicAndPartition>  iter = map.keySet().iterator();
				
				while(iter.hasNext())
				{
		           Double currentOffsetForZk = Double.NaN;
		           Double logEndOffsetForZk = Double.NaN;
		           Double lagForZk = Double.NaN;
					
					tmAndPar = iter.next();
					OffsetMetadataAndError part = map.get(tmAndPar);
					ZKGroupTopicDirs zkGroupTopicDirs = new ZKGroupTopicDirs(consumerGroup, tmAndPar.topic());
					try
					{
						// Reads this partition's node under the group's consumer offset directory.
						// A missing node or non-numeric data leaves NaN.
						currentOffsetForZk = Double.parseDouble(zkUtils.readData(zkGroupTopicDirs.consumerOffsetDir() + "/" + tmAndPar.partition())._1);
					}
					catch(Exception e)
					{
					  currentOffsetForZk = Double.NaN;
					}
					
					Object outPut =  zk_kService.getLogEndOffset(new TopicPartition(tmAndPar.topic(), tmAndPar.partition()));
					String outPutOfKafkaLib = outPut.toString();
					
					//regex to find only numeric data
					Pattern p2 = Pattern.compile("\\d+");
					Matcher m2 = p2.matcher(outPutOfKafkaLib);
					
					if(m2.find()) //if match is present then
					{
						try
						{
						  logEndOffsetForZk = Double.parseDouble(m2.group());
						}
						catch(Exception e)
						{
						  logEndOffsetForZk = Double.NaN;
						}
					}
					try
					{
					  // As on the other path, a NaN operand makes the lag NaN without throwing.
					  lagForZk = logEndOffsetForZk - currentOffsetForZk;
					}
					catch(Exception e)
					{
					  lagForZk = Double.NaN;
					}					
		
					//assign data to data container, which can be retrieved in main function
					ReplicationModel repModel = new ReplicationModel(currentOffsetForZk, logEndOffsetForZk, lagForZk);
					StringBuilder key = new StringBuilder();
					key.append(consumerGroup).append(cm_kafka_replication_ref.getVectorSeparator()).append(tmAndPar.topic()).append("_").append(tmAndPar.partition());
		
					dataMap.put(key.toString(),repModel );
					
		          //calculate overAll data here
		          if(cm_kafka_replication_ref.getKafka_properties().getOverAllFlag())
		          {
		            if(currentOffsetForZk.isNaN() == false)
                      overAll_current_offset = overAll_current_offset + currentOffsetForZk;//add to current offset
                    if(logEndOffsetForZk.isNaN() == false)
                      overAll_log_end_offset = overAll_log_end_offset + logEndOffsetForZk;//add to log end offset
                    if(lagForZk.isNaN() == false)
                      overAll_lag = overAll_lag + lagForZk;//add topic level lag into overAll Lag
            
                    // A false return ends the call with null, as on the new-consumer path.
                    boolean retValue = createAndSetOverallDataForTopic(consumerGroup, currentOffsetForZk, logEndOffsetForZk, lagForZk, tmAndPar.topic());
                     
                    if(retValue == false)
                    {
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "call", "", "", "Not able to fetch overAll data for topic = "+ tmAndPar.topic());
                      return null;
                    }
                    
		          }
		          
		          
		          //for overall
		          if(cm_kafka_replication_ref.getKafka_properties().getOverAllFlag())
		          {
                    StringBuilder keyForOverAll = new StringBuilder();
                    keyForOverAll.append(consumerGroup).append(cm_kafka_replication_ref.getVectorSeparator()).append("overAll");
                    
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "call", "", "", "Setting Overall Data for group = "+ consumerGroup);

                      dataMap.put(keyForOverAll.toString(), new ReplicationModel(overAll_current_offset, overAll_log_end_offset, overAll_lag));
		          }

		            
                  if(dataMap == null || dataMap.size() == 0)
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "call", "", "", "No topic found for group = "+ consumerGroup);
		            
				    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "call", "", "", "Time taken in processing consumer group = "+ consumerGroup +" is "+(System.currentTimeMillis() - callMethodStartTime)+" ms.");

				}//iter
			}
			
			// Reached once either path finishes. The map is empty if the group had no partitions
			// and the overall flag is off.
			return dataMap;
		}
		catch(Exception e)
		{
		      cmonLog.stackTraceLog(className, "call", "", "", "Exception occur in creating data. Exception = ", e);
		      return null;
		}
		finally
		{
			// Closes whatever the chosen path opened. This runs after any return in the try or
			// catch blocks.
			if(zk_kService != null)
				zk_kService.close();
			if(zkClient != null)
				zkClient.close();
			if(zkConnection != null)
			{
				try 
				{
					zkConnection.close();
				} 
				catch (InterruptedException e) 
				{
					cmonLog.errorLog(className, "call", "", "", "Exception in closing zkConnection.");
					// A return in finally replaces the value already being returned, so an
					// interrupted close yields null even after a successful read.
					return null;
				}
			}
			if(channel != null)
			{
				if(channel.isConnected())
					channel.disconnect();
			}	
			if(adminClient != null)
				adminClient.close();
			// Normally already closed and set to null by the per-member finally block.
			if(consumer != null)
			    consumer.close();
		}//finally
	}

}
