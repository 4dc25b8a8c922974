package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Reads the broker wide metrics into one KafkaBrokerModel, stored under "Custom_Monitor" so that
 * it is sent without a vector. A metric whose MBean the broker does not register stays 0.
 */
public class KafkaBrokerDataReader implements MBeanDataReader
{
	private static final String className = "KafkaBrokerDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;

	public KafkaBrokerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap)
	{
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
	}

	@Override
	public void getAndSetModelData() throws Exception
	{
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");

		KafkaBrokerModel modelData = new KafkaBrokerModel();
		modelData.setMessagesInPerSec(getValue("kafka.server:type=BrokerTopicMetrics,name=MessagesInPerSec", "MeanRate"));
		modelData.setBytesInPerSec(getValue("kafka.server:type=BrokerTopicMetrics,name=BytesInPerSec", "MeanRate"));
		modelData.setBytesOutPerSec(getValue("kafka.server:type=BrokerTopicMetrics,name=BytesOutPerSec", "MeanRate"));
		modelData.setUnderReplicatedPartitions(getValue("kafka.server:type=ReplicaManager,name=UnderReplicatedPartitions", "Value"));
		modelData.setPartitionCount(getValue("kafka.server:type=ReplicaManager,name=PartitionCount", "Value"));
		modelData.setLeaderCount(getValue("kafka.server:type=ReplicaManager,name=LeaderCount", "Value"));
		modelData.setIsrShrinksPerSec(getValue("kafka.server:type=ReplicaManager,name=IsrShrinksPerSec", "MeanRate"));
		modelData.setIsrExpandsPerSec(getValue("kafka.server:type=ReplicaManager,name=IsrExpandsPerSec", "MeanRate"));
		modelData.setActiveControllerCount(getValue("kafka.controller:type=KafkaController,name=ActiveControllerCount", "Value"));
		modelData.setOfflinePartitionsCount(getValue("kafka.controller:type=KafkaController,name=OfflinePartitionsCount", "Value"));

		cmonLog.debugLog(className, "getAndSetModelData", "", "", "broker stats = " + modelData.toString());
		resultMap.put("Custom_Monitor", modelData);
	}

	private double getValue(String mbeanName, String attribute) throws Exception
	{
		ObjectName objectName = new ObjectName(mbeanName);
		if (!mbServerConnection.isRegistered(objectName))
			return 0;
		return Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attribute));
	}
}
