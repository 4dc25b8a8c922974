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
 * Fills the shared result map with one KafkaProducerModel per producer client, keyed by a vector
 * name built from the client id.
 */
public class KafkaProducerMbeanDataReader implements MBeanDataReader
{
	private static final String className = "KafkaProducerMbeanDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private String vecPrefix, strVectorSeparator = "_";
	private HashMap<String, Model> resultMap = null;

	public KafkaProducerMbeanDataReader(CmonLog cmonLog, String vecPrefix, MBeanServerConnection mbServerConnection, String strVectorSeparator, HashMap<String, Model> resultMap)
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

		Set<ObjectName> objectNamesSet = mbServerConnection.queryNames(new ObjectName("kafka.producer:type=producer-metrics,client-id=*"), null);
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "objectNamesSet = " + objectNamesSet);

		for (ObjectName n : objectNamesSet)
		{
			String clientId = n.getKeyProperty("client-id");
			if (clientId.startsWith("//"))
				clientId = clientId.substring(2);
			// Slashes, spaces and dots become underscores, as for consumer clients.
			String vectorName = clientId.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");

			if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
				vectorName = vecPrefix + strVectorSeparator + vectorName;

			KafkaProducerModel modelData = new KafkaProducerModel();

			// Only the listed attributes are copied; a field whose attribute is absent stays 0.0.
			MBeanAttributeInfo[] attributesName = mbServerConnection.getMBeanInfo(n).getAttributes();
			for (int i = 0; i < attributesName.length; i++)
			{
				String attributeName = attributesName[i].getName();
				if ("record-send-rate".equals(attributeName))
					modelData.setRecordSendRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("request-rate".equals(attributeName))
					modelData.setRequestRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("request-latency-avg".equals(attributeName))
					modelData.setRequestLatencyAvg(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
				else if ("outgoing-byte-rate".equals(attributeName))
					modelData.setOutgoingByteRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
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
