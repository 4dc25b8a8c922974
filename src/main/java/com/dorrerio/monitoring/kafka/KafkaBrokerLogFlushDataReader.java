package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Reads the broker's log flush timer (LogFlushStats) into one KafkaBrokerLogFlushModel, stored
 * under "Custom_Monitor" so that it is sent without a vector.
 */
public class KafkaBrokerLogFlushDataReader implements MBeanDataReader
{
	private static final String className = "KafkaBrokerLogFlushDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String, Model> resultMap = null;

	public KafkaBrokerLogFlushDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap)
	{
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
	}

	@Override
	public void getAndSetModelData() throws Exception
	{
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");

		// A missing attribute throws, and KafkaDataReader logs and rethrows it.
		ObjectName n = new ObjectName("kafka.log:type=LogFlushStats,name=LogFlushRateAndTimeMs");
		KafkaBrokerLogFlushModel modelData = new KafkaBrokerLogFlushModel();
		modelData.setFlushRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
		modelData.setMeanFlushTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "Mean")));
		modelData.setMaxFlushTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "Max")));
		modelData.setFlushTime95thPercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "95thPercentile")));
		modelData.setFlushCount(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "Count")));

		cmonLog.debugLog(className, "getAndSetModelData", "", "", "log flush stats = " + modelData.toString());
		resultMap.put("Custom_Monitor", modelData);
	}
}
