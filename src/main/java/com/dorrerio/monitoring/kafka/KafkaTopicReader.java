package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Reads the broker's per-topic BrokerTopicMetrics MBeans and stores one KafkaTopicModel per topic,
 * keyed by the topic name with the optional prefix. Each meter gives its MeanRate.
 */
public class KafkaTopicReader implements MBeanDataReader
{
	private static final String className = "KafkaTopicReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;
	private String vecPrefix, strVectorSeparator = "_";

	public KafkaTopicReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator)
	{
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
	}

	@Override
	public void getAndSetModelData() throws Exception
	{
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");

		Set<ObjectName> topicMetrics = mbServerConnection.queryNames(new ObjectName("kafka.server:type=BrokerTopicMetrics,name=*,topic=*"), null);
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "topic metrics = " + topicMetrics);

		for (ObjectName n : topicMetrics)
		{
			String name = n.getKeyProperty("name");
			String vectorName = n.getKeyProperty("topic");
			if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
				vectorName = vecPrefix + strVectorSeparator + vectorName;

			// Each metric of a topic is a separate MBean, so they all add to the one model of the
			// topic.
			KafkaTopicModel modelData = (KafkaTopicModel) resultMap.get(vectorName);
			if (modelData == null)
				modelData = new KafkaTopicModel();

			if ("MessagesInPerSec".equals(name))
				modelData.setMessagesInPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
			else if ("BytesInPerSec".equals(name))
				modelData.setBytesInPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
			else if ("BytesOutPerSec".equals(name))
				modelData.setBytesOutPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
			else if ("BytesRejectedPerSec".equals(name))
				modelData.setBytesRejectedPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
			else if ("FailedProduceRequestsPerSec".equals(name))
				modelData.setFailedProduceRequestsPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
			else if ("FailedFetchRequestsPerSec".equals(name))
				modelData.setFailedFetchRequestsPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));

			resultMap.put(vectorName, modelData);
		}
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "model map = " + resultMap);
	}
}
