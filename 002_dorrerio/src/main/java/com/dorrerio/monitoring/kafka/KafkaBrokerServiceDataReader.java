/*
 * Reads request timing metrics for a Kafka broker over a JMX connection and stores one model per
 * request type in a map the caller supplies. The constructor only keeps the logger, connection,
 * map and naming settings. All the work happens in getAndSetModelData, which empties the map and
 * then handles Produce, FetchConsumer and FetchFollower in that order. For each request type it
 * queries the matching RequestMetrics MBeans, fills one fresh KafkaBrokerServiceModel from their
 * Max, Min, Mean and 95thPercentile attributes, and stores it under a key built from the request
 * name. Any failure is logged and rethrown, so the map may hold only the types read before it.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * KafkaDataReader.getDataReader returns an instance of this class when asked for the broker
 * service type, and callers can drive it through the MBeanDataReader interface.
 */
public class KafkaBrokerServiceDataReader implements MBeanDataReader {
	
	private CmonLog cmonLog = null;
	/**
	 * Optional text put in front of each map key. When it is null, empty or NOPREFIX in any letter
	 * case, the keys are the bare request names.
	 */
	private String vecPrefix;
	/**
	 * The underscore default is always replaced by the constructor's argument, so the value in
	 * effect is the one passed in.
	 */
	private String strVectorSeparator = "_";
	private MBeanServerConnection mbServerConnection = null;
	private String className="KafkaBrokerServiceDataReader";
	/**
	 * Map owned by the caller. This reader clears it and writes into it in place, so the caller
	 * sees the results through its own reference rather than a return value.
	 */
	private Map<String, Model> resultMap = null;
	
	/**
	 * Model currently being filled. It is replaced at the start of each request type, so after a
	 * full run it refers to the FetchFollower model.
	 */
	KafkaBrokerServiceModel kafkaBrokerServiceModel = null;

	/**
	 * Only stores its arguments; no JMX call is made until getAndSetModelData runs.
	 */
	public KafkaBrokerServiceDataReader(CmonLog cmonLog,MBeanServerConnection mbServerConnection, Map<String, Model> resultMap,
			String vecPrefix, String strVectorSeparator) {
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
		this.vecPrefix = vecPrefix;
		this.strVectorSeparator = strVectorSeparator;
	}

	/**
	 * Each call rebuilds the map from scratch. On success the map holds three entries, one per
	 * request type, because every MBean of a type writes to the same key.
	 */
	@Override
	public void getAndSetModelData() throws Exception {
		String methodName = "getAndSetMbeanData";
		if(cmonLog.debugLevel >= CmonLog.ERROR) cmonLog.debugLog(className, methodName, "", "", "Method Started");
		// Clearing first means entries from an earlier call never survive, even when this call
		// fails part way through.
		resultMap.clear();
		
		try
			{
				//Get produce data
				Set<ObjectName> produceSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=Produce"), null);				
				// An empty query result is treated as an error and goes to the catch block below,
				// so no model is stored for this or any later request type.
				if (produceSet.size() == 0) {
					throw new Exception("No object name found for query - kafka.network:type=RequestMetrics,name=*,request=Produce");
				}
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "produce Service Set = " + produceSet);
				}
				// One model is shared by all MBeans of this request type. Each MBean fills only
				// the four fields that match its name property; for example, TotalTimeMs sets the
				// service time fields and RequestQueueTimeMs sets the request queue fields.
				kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
				for (ObjectName name : produceSet) {
					String propertyName = name.getKeyProperty("name");
					String vectorName = name.getKeyProperty("request");
					// Example: with vecPrefix broker1 and separator _, the key becomes
					// broker1_Produce; with NOPREFIX it stays Produce.
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
						vectorName = vecPrefix + strVectorSeparator + vectorName;
					}
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property Name = " + propertyName + "Vector Name = " + vectorName);
					}					
					// A name other than the four below leaves the model untouched but still
					// reaches the put. Fields for a name that never appears keep their default of
					// zero.
					if (propertyName.equals("TotalTimeMs")) {
						// Each attribute is a separate remote getAttribute call, and
						// Utils.getDoubleValueFromObject turns the result into a double. An
						// exception from either step aborts the whole read.
						kafkaBrokerServiceModel.setMaxServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setServiceTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));						
					} else if (propertyName.equals("RequestQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));					
					}	else if (propertyName.equals("ResponseQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					}	else if (propertyName.equals("ResponseSendTimeMs")) {
						kafkaBrokerServiceModel.setMaxTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanTimeSentResponseTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setSentResponseTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					}
					// Putting inside the loop repeats the same key and the same model object for
					// every MBean of this type, so the entry ends up holding all fields gathered
					// in the loop.
					resultMap.put(vectorName, kafkaBrokerServiceModel);
				}
				
				//Get fetch consumer data
				Set<ObjectName> consumerSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=FetchConsumer"), null);				
				// Same empty check for FetchConsumer. When it fails, the Produce entry already put
				// stays in the map.
				if (consumerSet.size() == 0) {
					throw new Exception("No object name found for query - kafka.network:type=RequestMetrics,name=*,request=FetchConsumer");
				}
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetch consumer service set = " + consumerSet);
				}
				// A new model here stops the FetchConsumer values from overwriting the Produce
				// model already stored in the map.
				kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
				for (ObjectName name : consumerSet) {
					String propertyName = name.getKeyProperty("name");
					String vectorName = name.getKeyProperty("request");
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
						vectorName = vecPrefix + strVectorSeparator + vectorName;
					}
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property Name = " + propertyName + "Vector Name = " + vectorName);
					}					
					if (propertyName.equals("TotalTimeMs")) {
						kafkaBrokerServiceModel.setMaxServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setServiceTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("RequestQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("ResponseQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("ResponseSendTimeMs")) {
						kafkaBrokerServiceModel.setMaxTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanTimeSentResponseTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setSentResponseTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					}
					resultMap.put(vectorName, kafkaBrokerServiceModel);
				}
				
				//Get fetch follower data
				Set<ObjectName> followerSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=FetchFollower"), null);				
				// When FetchFollower metrics are missing, the map is left with only the Produce
				// and FetchConsumer entries.
				if (followerSet.size() == 0) {
					throw new Exception("No object name found for query - kafka.network:type=RequestMetrics,name=*,request=FetchFollower");
				}
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetch follower service set = " + followerSet);
				}
				// Fresh model again, so the FetchConsumer entry keeps its own values.
				kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
				for (ObjectName name : followerSet) {
					String propertyName = name.getKeyProperty("name");
					String vectorName = name.getKeyProperty("request");
					if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) {
						vectorName = vecPrefix + strVectorSeparator + vectorName;
					}
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:" + name + "Property Name = " + propertyName + "Vector Name = " + vectorName);
					}					
					if (propertyName.equals("TotalTimeMs")) {
						kafkaBrokerServiceModel.setMaxServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanServiceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setServiceTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("RequestQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanRequestQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("ResponseQueueTimeMs")) {
						kafkaBrokerServiceModel.setMaxResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanResponseQueueTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					} else if (propertyName.equals("ResponseSendTimeMs")) {
						kafkaBrokerServiceModel.setMaxTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Max")));
						kafkaBrokerServiceModel.setMinTimeSentResponse(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Min")));
						kafkaBrokerServiceModel.setMeanTimeSentResponseTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "Mean")));
						kafkaBrokerServiceModel.setSentResponseTime95thpercentile(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(name, "95thPercentile")));
					}
					resultMap.put(vectorName, kafkaBrokerServiceModel);
				}
			} 
		catch(Exception e) 
			{ 
				// The full stack trace is logged here because the rethrown exception carries only
				// the original's text appended to its message, not the original as its cause.
				cmonLog.stackTraceLog(className, "getAndSetModelData", "", "", "Got exception while fetching data from mbean", e);
				throw new Exception("Got exception while fetching data from mbean" + e);
			}
	}
}
