/*
 * Describes one Kafka consumer group through the Kafka admin ConsumerGroupCommand and turns each
 * partition's current offset, log end offset and lag into a ReplicationModel stored in dataMap.
 * call() builds command-line style options from the settings read off cm_kafka_replication_v2_ref
 * and picks a ZooKeeper-based or broker-based group service. It reads that service's partition
 * assignment states, closes the service, and then fills the map partition by partition. When the
 * overall flag is on, it also keeps per-topic totals through createAndSetOverallDataForTopic and
 * adds one group-wide total entry. call() returns null when the group yields no rows or a step
 * throws, so callers must treat null as "no data".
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

/**
 * Runs as a Callable so one group can be described per task; dataMap is created in the constructor
 * and never cleared, so a second call() on the same instance adds to the first call's entries and
 * topic totals.
 */
public class KafkaService implements Callable<java.util.Map<String, ReplicationModel>> {

  String consumerGroup;
  /**
   * Keys take three forms: group + separator + topic + "_" + partition for one partition, group +
   * separator + "overAll_" + topic for a topic total, and group + separator + "overAll" for the
   * group total.
   */
  HashMap<String, ReplicationModel> dataMap;
  cm_kafka_replication_v2 cm_kafka_replication_v2_ref;
  CmonLog cmonLog;
  /**
   * Rebuilt on every call() from the current settings, so changes to those settings take effect on
   * the next call.
   */
  ConsumerGroupCommand.ConsumerGroupCommandOptions consumerGroupCommandOptions = null;
  String className = KafkaService.class.getSimpleName();

  public KafkaService(String consumerGroup, cm_kafka_replication_v2 cm_kafka_replication_v2_ref, CmonLog cmonLog) {
    this.consumerGroup = consumerGroup;
    dataMap = new HashMap<>();
    this.cm_kafka_replication_v2_ref = cm_kafka_replication_v2_ref;
    this.cmonLog = cmonLog;
  }

  /*
   * Creates overall Data for a topic and stores it in the dataMap.
   * Overall data consists of current_offset, log_end_offset, lag for the group specified for that topic
   */
  private boolean createAndSetOverallDataForTopic(String groupName, Double current_offset, Double log_end_offset, Double lag, String topic) {
    try {
      StringBuilder strBuilder = new StringBuilder();
      // With group "g1", a separator of ":" and topic "orders", the key is "g1:overAll_orders",
      // which is the same for every partition of that topic, so all of them fold into one entry.
      strBuilder.append(groupName).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append("overAll").append("_").append(topic);
      ReplicationModel mdl = dataMap.get(strBuilder.toString());
      if (mdl != null) {
        Double crrnt_offset = mdl.getCurrent_offset();
        Double lgendoffset = mdl.getLog_end_offset();
        Double ag = mdl.getLag();

        // A NaN incoming value is skipped, so the total holds the sum of parsed values only: a
        // stored 10.0 plus 5.0 gives 15.0, while a NaN leaves 10.0.
        if (!current_offset.isNaN() && !crrnt_offset.isNaN())
          crrnt_offset += current_offset;
        if (!log_end_offset.isNaN() && !lgendoffset.isNaN())
          lgendoffset += log_end_offset;
        if (!lag.isNaN() && !ag.isNaN())
          ag += lag;

        mdl.setCurrent_offset(crrnt_offset);
        mdl.setLog_end_offset(lgendoffset);
        mdl.setLag(ag);
        // mdl is the object already held under this key and was changed in place above, so this
        // put only stores it again.
        dataMap.put(strBuilder.toString(), mdl);
      } else { // creating overall data for topic
        cmonLog.debugLog(className, "createAndSetOverallDataForTopic", "", "", "Going to create overAll data for topic = " + topic);
        // NaN is turned into 0.0 on the first partition of a topic, so a stored total is never NaN
        // and the checks above keep adding later partitions.
        if (current_offset.isNaN())
          current_offset = 0.0;
        if (log_end_offset.isNaN())
          log_end_offset = 0.0;
        if (lag.isNaN())
          lag = 0.0;
        ReplicationModel model = new ReplicationModel(current_offset, log_end_offset, lag);
        dataMap.put(strBuilder.toString(), model);
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createAndSetOverallData", "", "", "Exception = ", e);
      // A false result makes call() stop and return null for the whole group.
      return false;
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  public HashMap<String, ReplicationModel> call() {
    try {
      long startTimeOfCall = System.currentTimeMillis();
      // Both option sets pass getKafka_type() and getRequestURL() first, then ask to describe the
      // one group; SSL adds --command-config with the absolute path of the SSL config file.
      if (cm_kafka_replication_v2_ref.getKafka_properties().isSslEnabled()) { // SSL Enabled
        consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(
            new String[] { cm_kafka_replication_v2_ref.getKafka_type(), cm_kafka_replication_v2_ref.getRequestURL(), "--describe", "--group", consumerGroup, "--command-config", cm_kafka_replication_v2_ref.getSslConfigFile().getAbsolutePath() });
      } else {
        consumerGroupCommandOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(
            new String[] { cm_kafka_replication_v2_ref.getKafka_type(), cm_kafka_replication_v2_ref.getRequestURL(), "--describe", "--group", consumerGroup });
      }

      Object cgService;
      // The broker-disabled setting selects the ZooKeeper-based service; otherwise the
      // broker-based one is used.
      if (!cm_kafka_replication_v2_ref.getKafka_properties().isBrokerenabled()) {
        cgService = new ConsumerGroupCommand.ZkConsumerGroupService(consumerGroupCommandOptions);
      } else {
        cgService = new ConsumerGroupCommand.KafkaConsumerGroupService(consumerGroupCommandOptions);
      }
      List<ConsumerGroupCommand.PartitionAssignmentState> topicListData = null;
      try {
        if (cgService instanceof ConsumerGroupCommand.KafkaConsumerGroupService) {
          // describeGroup() returns a pair whose second element is an Option holding a Seq of
          // assignment states; get() throws when it is empty, which the catch below reports as a
          // group with no topic. The raw casts here are why call() suppresses rawtypes and
          // unchecked warnings.
          topicListData = ((Seq) ((Option) ((ConsumerGroupCommand.KafkaConsumerGroupService) cgService).describeGroup()._2).get()).toList();
        } else {
          topicListData = ((Seq) ((Option) ((ConsumerGroupCommand.ZkConsumerGroupService) cgService).describeGroup()._2).get()).toList();
        }

      } catch (Exception ex) {
        cmonLog.debugLog(className, "call", "", "", "Group = " + consumerGroup + ", does not contain any topic so continuing to next group.");
        // Any failure while describing ends the call with null; the finally block still closes the
        // service first.
        return null;
      } finally {
        // Runs on both the normal and the null-returning path, so the group service is closed on
        // every path that created one.
        if (cgService instanceof ConsumerGroupCommand.KafkaConsumerGroupService) {
          cmonLog.debugLog(className, "call", "", "", "Going to close KafkaConsumerGroupService.");
          ((ConsumerGroupCommand.KafkaConsumerGroupService) cgService).close();
        } else {
          cmonLog.debugLog(className, "call", "", "", "Going to close ZkConsumerGroupService.");
          ((ConsumerGroupCommand.ZkConsumerGroupService) cgService).close();
        }
      }

      // A described group with no assignment rows also yields null rather than an empty map.
      if (topicListData.size() == 0) {
        cmonLog.debugLog(className, "call", "", "", "Group Does not exist. Group = " + consumerGroup);
        return null;
      }

      // Group-wide sums, filled only while the overall flag is on and written as one entry after
      // the loop.
      Double overallCurrentOffset = 0.0;
      Double overallLogEndOffset = 0.0;
      Double overallLag = 0.0;
      String topic = null;
      String partition = null;

      Iterator<ConsumerGroupCommand.PartitionAssignmentState> _it = topicListData.iterator();

      while (_it.hasNext()) {
        Double currentOffsetVal = 0.0;
        Double logEndOffsetVal = 0.0;
        Double lagVal = 0.0;
        ConsumerGroupCommand.PartitionAssignmentState __it = _it.next();
        // Rows whose topic or partition Option is empty add no entry and nothing to any total.
        if (__it.topic().isEmpty() || __it.partition().isEmpty())
          continue;
        topic = __it.topic().get();
        partition = __it.partition().get().toString();

        try {
          // An empty offset makes get() throw, so the value becomes NaN instead of failing the
          // row; the same holds for log end offset and lag below.
          currentOffsetVal = Double.parseDouble(__it.offset().get().toString());
        } catch (Exception currentOffsetParseExcp) {
          currentOffsetVal = Double.NaN;
        }

        try {
          logEndOffsetVal = Double.parseDouble(__it.logEndOffset().get().toString());
        } catch (Exception logEndOffsetParseExcp) {
          logEndOffsetVal = Double.NaN;
        }
        try {
          lagVal = Double.parseDouble(__it.lag().get().toString());
        } catch (Exception lagParseExcp) {
          lagVal = Double.NaN;
        }

        //// replicationModel is the model of data being pulled
        ReplicationModel replicationModel = new ReplicationModel(currentOffsetVal, logEndOffsetVal, lagVal);

        //// creating appropriate vector name
        StringBuilder strBuilder = new StringBuilder();
        // For group "g1", separator ":", topic "orders" and partition 3 the key is "g1:orders_3".
        strBuilder.append(consumerGroup).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append(topic).append("_").append(partition);

        dataMap.put(strBuilder.toString(), replicationModel);

        if (cm_kafka_replication_v2_ref.getKafka_properties().getOverAllFlag()) {

          // NaN values are left out of the group sums, so the group total counts parsed values
          // only.
          if (!currentOffsetVal.isNaN())
            overallCurrentOffset += currentOffsetVal;
          if (!logEndOffsetVal.isNaN())
            overallLogEndOffset += logEndOffsetVal;
          if (!lagVal.isNaN())
            overallLag += lagVal;

          // Passes the raw per-partition values, NaN included; the helper applies its own NaN
          // rules to the topic total.
          if (!(createAndSetOverallDataForTopic(consumerGroup, currentOffsetVal, logEndOffsetVal, lagVal, topic))) {
            cmonLog.debugLog(className, "call", "", "", "Not able to fetch overAll data for topic = " + topic);
            return null;
          }
        }
      }

      if (cm_kafka_replication_v2_ref.getKafka_properties().getOverAllFlag()) { // if overall flag is on
        // creating overall data for group
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(consumerGroup).append(cm_kafka_replication_v2_ref.getVectorSeparator()).append("overAll");
        cmonLog.debugLog(className, "call", "", "", "Setting Overall Data for group = " + consumerGroup);
        // Written after the loop so it holds the sums of every counted partition, e.g. lags 4.0,
        // NaN and 6.0 give an overall lag of 10.0.
        dataMap.put(strBuilder.toString(), new ReplicationModel(overallCurrentOffset, overallLogEndOffset, overallLag));
      }

      if ((dataMap == null) || (dataMap.size() == 0)) {
        // Reached with an empty map when every row was skipped and the overall flag is off.
        cmonLog.debugLogAlways(className, "call", "", "", "No topic found for group = " + consumerGroup);
      }

      cmonLog.debugLog(className, "call", "", "", "Time taken in processing consumer group = " + consumerGroup + " is " + (System.currentTimeMillis() - startTimeOfCall) + " ms.");
      return dataMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception occur in creating data. Exception = ", e);
      return null;

    }
  }
}
