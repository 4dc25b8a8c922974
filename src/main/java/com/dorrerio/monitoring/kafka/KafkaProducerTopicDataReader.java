package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Builds one KafkaProducerTopicModel per producer client id and topic pair from the per-topic
 * producer MBeans.
 */
public class KafkaProducerTopicDataReader implements MBeanDataReader
{
	private static final String className = "KafkaProducerTopicDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private String vecPrefix, strVectorSeparator = "_";
	private HashMap<String, Model> resultMap = null;

	public KafkaProducerTopicDataReader(CmonLog cmonLog, String vecPrefix, MBeanServerConnection mbServerConnection, String strVectorSeparator, HashMap<String, Model> resultMap)
	{
		this.cmonLog = cmonLog;
		this.vecPrefix = vecPrefix;
		this.mbServerConnection = mbServerConnection;
		this.strVectorSeparator = strVectorSeparator;
		this.resultMap = resultMap;
	}

	@Override
	public void getAndSetModelData() throws Exception
	{
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");

		Set<ObjectName> objectNamesSet = mbServerConnection.queryNames(new ObjectName("kafka.producer:type=producer-topic-metrics,client-id=*,topic=*"), null);
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "objectNamesSet = " + objectNamesSet);

		for (ObjectName n : objectNamesSet)
		{
			String clientId = n.getKeyProperty("client-id");
			String topic = n.getKeyProperty("topic");
			if (clientId.startsWith("//"))
				clientId = clientId.substring(2);
			if (topic.startsWith("//"))
				topic = topic.substring(2);

			// The vector is client id and topic joined by the separator, as for the topic fetch
			// metrics of consumers.
			String vectorName = clientId + strVectorSeparator + topic;
			if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
				vectorName = vecPrefix + strVectorSeparator + vectorName;

			KafkaProducerTopicModel modelData = new KafkaProducerTopicModel();

			MBeanAttributeInfo[] attributesName = mbServerConnection.getMBeanInfo(n).getAttributes();
			for (int i = 0; i < attributesName.length; i++)
			{
				String attributeName = attributesName[i].getName();
				if ("record-send-rate".equals(attributeName))
					modelData.setRecordSendRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("byte-rate".equals(attributeName))
					modelData.setByteRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("record-error-rate".equals(attributeName))
					modelData.setRecordErrorRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("record-retry-rate".equals(attributeName))
					modelData.setRecordRetryRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
			}

			cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector name = " + vectorName + " stats = " + modelData.toString());
			resultMap.put(vectorName, modelData);
		}
	}
}
