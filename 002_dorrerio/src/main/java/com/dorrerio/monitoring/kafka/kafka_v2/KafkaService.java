/*
 * Reads the committed offset, log end offset and lag of every partition of one consumer group,
 * using Kafka's ConsumerGroupCommand, and returns them keyed by vector name. Connection details
 * come from a cm_kafka_replication_v2 instance: type, request URL, SSL config and broker flag.
 * call builds the command options, picks a Kafka or ZooKeeper group service, collects the group's
 * partition states and always closes the service. When the overAll flag is on, it also keeps
 * running sums per topic through createAndSetOverallDataForTopic, and one sum per group.
 */
package com.dorrerio.monitoring.kafka.kafka_v2;

import com.dorrerio.monitoring.kafka.ReplicationModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import kafka.admin.ConsumerGroupCommand;

import monitor.common.CmonLog;

import scala.Option;
import scala.collection.Iterator;
import scala.collection.Seq;
import scala.collection.immutable.List;

// Collects offset, log end offset and lag per partition of a consumer group (NaN when not available),
// plus overall sums per topic and per group when the overAll flag is on
public class KafkaService implements Callable<HashMap<String, ReplicationModel>> {
	String consumerGroup; // Consumer Group provided for service
	/**
	 * Created once in the constructor and filled in place; call returns this same map object.
	 */
	HashMap<String, ReplicationModel> dataMap; // Data to be returned
	cm_kafka_replication_v2 cm_kafka_replication_v2_ref; // Maintained for using elements of cm_kafka_replication_v2 object
	CmonLog cmonLog;
	/**
	 * Rebuilt on every call from the parent's current settings.
	 */
	ConsumerGroupCommand.ConsumerGroupCommandOptions consumerGroupCommandOptions = null;

	String className = "KafkaService";

	public KafkaService(String groups, cm_kafka_replication_v2 cm_kafka_replication_v2_ref, CmonLog cmonLog) {
		super();
		this.consumerGroup = groups;
		this.dataMap = new HashMap<String, ReplicationModel>();
		this.cm_kafka_replication_v2_ref = cm_kafka_replication_v2_ref;
		this.cmonLog = cmonLog;
	}

	/**
	 * This function will process the input and set the final one
	 * 
	 * @param consumerGroupName
	 * @param currentOffsetDelta
	 * @param logEndOffsetDelta
	 * @param lagDelta
	 * @param topic
	 * @return false if an exception occurred, true otherwise
	 */
	private boolean createAndSetOverallDataForTopic(String consumerGroupName, Double currentOffsetDelta,
			Double logEndOffsetDelta, Double lagDelta, String topic) {
		// Adds one partition's values to the "group<sep>overAll_topic" entry. The first partition
		// seen for a topic creates the entry, with NaN replaced by 0.0, so stored sums never start
		// as NaN.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(consumerGroupName).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append("overAll")
					.append("_").append(topic);
			ReplicationModel replicationModel = dataMap.get(sb.toString());

			if (replicationModel != null) {

				// replicationModel is not null means overAll data for this consumerGroup is present in dataHashMap so
				// add Delta value in overAllData
				Double offsetOfDataMap = replicationModel.getCurrent_offset();
				Double logEndOffsetOfDataMap = replicationModel.getLog_end_offset();
				Double lagOfDataMap = replicationModel.getLag();

				// NaN values are skipped. Example: topic partitions with lag 5, NaN and 3 give a
				// topic lag of 8.
				if ((!Double.isNaN(currentOffsetDelta)) && (!Double.isNaN(offsetOfDataMap)))
					offsetOfDataMap = (currentOffsetDelta + offsetOfDataMap);
				if ((!Double.isNaN(logEndOffsetDelta)) && (!Double.isNaN(logEndOffsetOfDataMap)))
					logEndOffsetOfDataMap = (logEndOffsetDelta + logEndOffsetOfDataMap);
				if ((!Double.isNaN(lagDelta)) && (!Double.isNaN(lagOfDataMap)))
					lagOfDataMap = (lagDelta + lagOfDataMap);

				replicationModel.setCurrent_offset(offsetOfDataMap);
				replicationModel.setLog_end_offset(logEndOffsetOfDataMap);
				replicationModel.setLag(lagOfDataMap);

				dataMap.put(sb.toString(), replicationModel);
			} else {// on contrary replicationModel is null make a new object with passed value and put into dataMap
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createAndSetOverallDataForTopic", "", "", "Going to create overAll data for topic = "+topic);
				
				if (Double.isNaN(currentOffsetDelta))
					currentOffsetDelta = 0.0;
				if (Double.isNaN(logEndOffsetDelta))
					logEndOffsetDelta = 0.0;
				if (Double.isNaN(lagDelta))
					lagDelta = 0.0;
				dataMap.put(sb.toString(),
						new ReplicationModel(currentOffsetDelta, logEndOffsetDelta, lagDelta));
			}
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "createAndSetOverallData", "", "", "Exception = ", e);
			return false;
		}
	}
	
	@Override
	public HashMap<String, ReplicationModel> call() {
		try {

			// Only used for the timing log at the end.
			long serviceStartTime = System.currentTimeMillis();
			Double overAllCurrentOffset = 0.0;
			Double overAllLogEndOffset = 0.0;
			Double overAllLag = 0.0;

			// constructing and calling the ConsumerGroupCommand methods
			if (cm_kafka_replication_v2_ref.getKafka_properties().isSslEnabled())// if ssl enabled
				consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[] {
						cm_kafka_replication_v2_ref.getKafka_type(), cm_kafka_replication_v2_ref.getRequestURL(),
						"--describe", "--group", consumerGroup, "--command-config",
						cm_kafka_replication_v2_ref.getSslConfigFile().getAbsolutePath() });
			else
				consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(
						new String[] { cm_kafka_replication_v2_ref.getKafka_type(),
								cm_kafka_replication_v2_ref.getRequestURL(), "--describe", "--group", consumerGroup


				});

			Object consumerGroupService = null; 
			// The broker flag picks the Kafka-based group service; otherwise the ZooKeeper-based
			// one is used.
			if (cm_kafka_replication_v2_ref.getKafka_properties()
					.isBrokerenabled()) // if broker is enabled use "KafkaConsumerGroupService"
				consumerGroupService = new ConsumerGroupCommand.KafkaConsumerGroupService(consumerGroupCommandOptions);
			else
				consumerGroupService = new ConsumerGroupCommand.ZkConsumerGroupService(consumerGroupCommandOptions);
			
			List assignmentStates;
			Iterator iterator;
			// The second element of collectGroupOffsets is a Scala Option. get throws when it is
			// empty, and that is treated as a group with no topics, returning null. The finally
			// below closes the service on every path.
			try {
				if (consumerGroupService instanceof ConsumerGroupCommand.KafkaConsumerGroupService)
					assignmentStates = ((Seq) ((Option) ((ConsumerGroupCommand.KafkaConsumerGroupService) consumerGroupService)
							.collectGroupOffsets()._2).get()).toList();
				else
					assignmentStates = ((Seq) ((Option) ((ConsumerGroupCommand.ZkConsumerGroupService) consumerGroupService)
							.collectGroupOffsets()._2).get()).toList();
			} catch (Exception e) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Group = " + consumerGroup + ", does not contain any topic so continuing to next group.");
				return null;
			} finally {
				// closing the opened resources
				
				if (consumerGroupService instanceof ConsumerGroupCommand.KafkaConsumerGroupService) {
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "call", "", "", "Going to close KafkaConsumerGroupService.");
					((ConsumerGroupCommand.KafkaConsumerGroupService) consumerGroupService).close();
				}
	
				else{
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "call", "", "", "Going to close ZkConsumerGroupService.");
					((ConsumerGroupCommand.ZkConsumerGroupService) consumerGroupService).close();
				}
			
			}
			

			// A present but empty list also returns null, so callers get null, not an empty map,
			// for groups with nothing to report.
			if (assignmentStates.size() == 0) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Group Does not exist. Group = " + consumerGroup);
				return null;
			}

			String topic = null, partition = null;
			Double currentOffset = 0.0, logEndOffset = 0.0, lag = 0.0;

			for (iterator = assignmentStates.iterator(); iterator.hasNext();) {
				ConsumerGroupCommand.PartitionAssignmentState assignmentState = (ConsumerGroupCommand.PartitionAssignmentState) iterator.next();
				// Topic and partition are read outside the per-value try blocks, so if either is
				// missing the outer catch makes the whole call return null.
				topic = (String) assignmentState.topic().get();
				partition = assignmentState.partition().get().toString();
				currentOffset = 0.0;
				logEndOffset = 0.0;
				lag = 0.0;

				// A missing or unparsable value becomes NaN instead of failing the partition.
				try {
					currentOffset = Double.parseDouble(assignmentState.offset().get().toString());
				} catch (Exception e) {
					currentOffset = Double.NaN;
				}

				try {
					logEndOffset = Double.parseDouble(assignmentState.logEndOffset().get().toString());
				} catch (Exception e) {
					logEndOffset = Double.NaN;
				}

				try {
					lag = Double.parseDouble(assignmentState.lag().get().toString());
				} catch (Exception e) {
					lag = Double.NaN;
				}

				ReplicationModel replicationModel = new ReplicationModel(currentOffset, logEndOffset, lag);
				StringBuilder vector = new StringBuilder();
				// Per-partition key: group, separator, then topic_partition, for example
				// "g1<sep>orders_0".
				vector.append(consumerGroup).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append(topic)
						.append("_").append(partition);
				dataMap.put(vector.toString(), replicationModel);
				
					// Only non-NaN values go into the group sums, so those sums start at 0.0 and
					// stay numeric.
					if (cm_kafka_replication_v2_ref.getKafka_properties().getOverAllFlag()) {
						
						if (!(Double.isNaN(currentOffset)))
							overAllCurrentOffset += currentOffset;
						
						if (!(Double.isNaN(logEndOffset))) 
							overAllLogEndOffset += logEndOffset;
						
						if (!(Double.isNaN(lag)))
							overAllLag += lag;
						
						// If a topic's sums cannot be updated, the whole group's result is dropped
						// and null is returned.
						if (!createAndSetOverallDataForTopic(consumerGroup, currentOffset, logEndOffset, lag, topic)) { //calculating and saving overAllData For Topic
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "call", "", "", "Not able to fetch overAll data for topic = "+topic);
							return null;
						}
					} // flag is on
				

			}
			if (cm_kafka_replication_v2_ref.getKafka_properties().getOverAllFlag()) {
				
				// if flag is on then push all SUM data in the hashmap
				StringBuilder vector = new StringBuilder();
				// Group-wide key is group, separator, then "overAll", next to the per-topic
				// "overAll_topic" keys.
				vector.append(consumerGroup).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append("overAll");
				
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "Setting Overall Data for group = "+consumerGroup);
				
				dataMap.put(vector.toString(), new ReplicationModel(overAllCurrentOffset, overAllLogEndOffset,overAllLag)); // put over all
			}

			if (dataMap == null || dataMap.size() == 0) {
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "call", "", "", "No topic found for group = "+consumerGroup);
			}
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "call", "", "", 
						"Time taken in processing consumer group = " + consumerGroup + " is " + (System.currentTimeMillis()-serviceStartTime) + " ms.");
			
			return dataMap;
		}catch (Exception e) {

			// Any other failure is logged with its stack trace, and the group yields null.
			cmonLog.stackTraceLog(className, "call", "", "", "Exception occur in creating data. Exception = ", e);
			return null;
		}

	}

}
