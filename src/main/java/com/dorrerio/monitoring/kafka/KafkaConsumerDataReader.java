/*
 * Reads Kafka consumer metrics over a JMX connection and stores one KafkaConsumerModel per
 * consumer client in the caller's resultMap, keyed by a vector name built from the client id.
 * VFlag is fixed at construction and picks the MBean layout. When it is false, one
 * consumer-fetch-manager-metrics MBean per client-id supplies all four values. When it is true,
 * three separate MBean groups are queried in turn and their values are merged into the same model
 * for each vector name. The caller reads resultMap after getAndSetModelData returns, and any JMX
 * failure propagates out.
 */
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

public class KafkaConsumerDataReader implements MBeanDataReader 
{
	private static final String className = "KafkaConsumerDataReader";
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	/**
	 * Both are replaced by constructor arguments; vecPrefix goes at the front of each vector name,
	 * with strVectorSeparator between the prefix and the client part.
	 */
	private String vecPrefix, strVectorSeparator = "_";
	/**
	 * Map owned by the caller; this reader only adds entries to it or replaces them.
	 */
	private HashMap<String,Model> resultMap = null;  
	/**
	 * False selects the client-id fetch-manager MBeans and true selects the three clientId-keyed
	 * MBean groups; the same value is passed into each model to set its column count.
	 */
	private boolean VFlag;

	public KafkaConsumerDataReader(CmonLog cmonLog , String vecPrefix, MBeanServerConnection mbServerConnection, String strVectorSeparator, HashMap<String, Model> resultMap,boolean VFlag)
	{
		this.cmonLog = cmonLog;
		this.vecPrefix = vecPrefix;
		this.mbServerConnection = mbServerConnection;
		this.strVectorSeparator = strVectorSeparator;
		this.resultMap = resultMap;
		this.VFlag=VFlag;
	}

	@Override
	public void getAndSetModelData() throws Exception
	{
		cmonLog.debugLog(className, "getAndSetModelData" , "", "", "Method called.");
		
		try
		{
			if(!VFlag){
				// The wildcard query returns one ObjectName per consumer client; an empty set
				// leaves resultMap untouched.
				Set<ObjectName> objectNamesSet = (Set<ObjectName>) this.mbServerConnection.queryNames(new ObjectName("kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*"), null);
	
				cmonLog.debugLog(className, "getAndSetModelData" , "", "", "objectNamesSet = " + objectNamesSet);
	
				for(ObjectName n : objectNamesSet)
				{
					String clientId = n.getKeyProperty("client-id");
					// A leading double slash is dropped, then slashes, spaces and dots become
					// underscores, so client-id "//my.app/c 1" becomes "my_app_c_1".
					if(clientId.startsWith("//"))
						clientId = clientId.substring(2);
					String vectorName = clientId.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");
	
					// The prefix is applied unless it is null, empty or NOPREFIX in any letter
					// case; with prefix "kf" and separator "_" the example above becomes
					// "kf_my_app_c_1".
					if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName =  vecPrefix + strVectorSeparator + vectorName; 
	
					// A fresh model replaces any entry already stored under this vector name, and
					// attributes the MBean does not list stay at 0.0.
					KafkaConsumerModel modelData = new KafkaConsumerModel(VFlag);
	
					// Get attributes name
					MBeanAttributeInfo[] attributesName = mbServerConnection.getMBeanInfo(n).getAttributes();
					// Only the four named attributes are read; any other attribute on the MBean is
					// ignored.
					for (int i = 0; i < attributesName.length; i++)
					{
						String attributeName = attributesName[i].getName();
						if ("records-lag-max".equals(attributeName))
							modelData.setConsumerLagCount(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
						else if ("fetch-rate".equals(attributeName))
							modelData.setFetchReqPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
						else if ("bytes-consumed-rate".equals(attributeName))
							modelData.setBytesConsumedRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
						else if ("records-consumed-rate".equals(attributeName))
							modelData.setRecordsConsumedRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
					}
	
					cmonLog.debugLog(className, "getAndSetModelData", "", "", "vector name = " + vectorName + " stats = " + modelData.toString());
	
					resultMap.put(vectorName, modelData);
				}
			}
			else{
				// Each query matches MBeans with any name and clientId. The three loops below
				// share the vectorName and modelData variables but set both again for every
				// ObjectName.
				Set<ObjectName> fetchManagerMetrics = mbServerConnection.queryNames(new ObjectName("kafka.consumer:type=ConsumerFetcherManager,name=*,clientId=*"), null);
				Set<ObjectName> consumerTopicMetrics = mbServerConnection.queryNames(new ObjectName("kafka.consumer:type=ConsumerTopicMetrics,name=*,clientId=*"), null);
				Set<ObjectName> zookeeperConnector = mbServerConnection.queryNames(new ObjectName("kafka.consumer:type=ZookeeperConsumerConnector,name=*,clientId=*"), null);
				String vectorName = null;
				KafkaConsumerModel modelData=null;
				for(ObjectName n : fetchManagerMetrics)
				{
					String name = n.getKeyProperty("name");
					String clientIdVector = n.getKeyProperty("clientId");
					if(clientIdVector.startsWith("//"))
						clientIdVector = clientIdVector.substring(2);
					vectorName = clientIdVector.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");

					if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName =  vecPrefix + strVectorSeparator + vectorName; 

					// Reusing the stored model lets the three loops merge values from different
					// MBean groups into one entry per client. The cast relies on resultMap holding
					// only KafkaConsumerModel values under these keys.
					if(resultMap.containsKey(vectorName)){
						modelData=(KafkaConsumerModel)resultMap.get(vectorName);
					}
					else{
						modelData = new KafkaConsumerModel(VFlag);
					}

					// Get attributes name
					MBeanAttributeInfo[] attributesName = mbServerConnection.getMBeanInfo(n).getAttributes();
					for (int i = 0; i < attributesName.length; i++)
					{
						String attributeName = attributesName[i].getName();
						// Here the MBean's name key property, not the attribute name, decides
						// which field the attribute values are written to.
						if ("MaxLag".equals(name))
							modelData.setConsumerLagCount(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
						else if ("MinFetchRate".equals(name))
							modelData.setFetchReqPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, attributeName)));
					}
					resultMap.put(vectorName, modelData);
				}
				for(ObjectName n : consumerTopicMetrics)
				{
					String name = n.getKeyProperty("name");
					String clientIdVector = n.getKeyProperty("clientId");
					if(clientIdVector.startsWith("//"))
						clientIdVector = clientIdVector.substring(2);
					vectorName = clientIdVector.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");

					if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName =  vecPrefix + strVectorSeparator + vectorName; 

					if(resultMap.containsKey(vectorName)){
						modelData=(KafkaConsumerModel)resultMap.get(vectorName);
					}
					else{
						modelData = new KafkaConsumerModel(VFlag);
					}
					// Both rates come from the MeanRate attribute; an MBean with any other name
					// still gets an entry, left with zeros if it is new.
					if ("BytesPerSec".equals(name))
						modelData.setBytesConsumedRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
					else if ("MessagesPerSec".equals(name))
						modelData.setRecordsConsumedRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
					resultMap.put(vectorName, modelData);
				}
				for(ObjectName n : zookeeperConnector)
				{
					String name = n.getKeyProperty("name");
					String clientIdVector = n.getKeyProperty("clientId");
					if(clientIdVector.startsWith("//"))
						clientIdVector = clientIdVector.substring(2);
					vectorName = clientIdVector.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");

					if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorName =  vecPrefix + strVectorSeparator + vectorName; 

					if(resultMap.containsKey(vectorName)){
						modelData=(KafkaConsumerModel)resultMap.get(vectorName);
					}
					else{
						modelData = new KafkaConsumerModel(VFlag);
					}
					// The commit rates are filled only in this branch, and the model prints them
					// only when VFlag is true.
					if ("ZooKeeperCommitsPerSec".equals(name))
						modelData.setZooKeeperCommitsPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
					else if ("KafkaCommitsPerSec".equals(name))
						modelData.setKafkaComitesPerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "MeanRate")));
					resultMap.put(vectorName, modelData);
				}
			}
		}
		catch(Exception ex)
		{	
			throw ex;
		}
	}


}
