/*
 * Factory that picks an MBeanDataReader for a service type name.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public class KafkaDataReader{
	
	public static MBeanDataReader getDataReader(String serviceType, CmonLog cmonLog, Map<String, Model> resultMap, MBeanServerConnection mbServerConnection, String vecPrefix, String strVectorSeparator){
		// Matches brokerService in any letter case. Any other type gets null, so the result must
		// be checked before use.
		if(serviceType.equalsIgnoreCase("brokerService"))
			return new KafkaBrokerServiceDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
		else
			return null;
	}
}
