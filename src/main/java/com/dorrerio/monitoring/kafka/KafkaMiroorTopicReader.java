/*
 * Reads per-topic fetch metrics of Kafka consumer clients over JMX and stores one
 * KafkaMirrorTopicModel per client and topic pair in the caller's resultMap. Each MBean matching
 * the client-id and topic wildcards supplies five attributes, read by exact name. If any attribute
 * is missing, the connection throws and the whole pass ends with that exception. An entry already
 * in the map under the same vector name is updated in place rather than replaced.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class KafkaMiroorTopicReader implements MBeanDataReader
{
    private static final String className = "KafkaMiroorTopicReader";
    private CmonLog cmonLog = null;
    private MBeanServerConnection mbServerConnection = null;
    private HashMap<String, Model> resultMap = null;
    /**
     * Both are replaced in the constructor; vecPrefix leads each vector name unless it is null,
     * empty or NOPREFIX.
     */
    private String vecPrefix, strVectorSeparator = "_";

    public KafkaMiroorTopicReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap ,String vecPrefix, String strVectorSeparator) 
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
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called");

        try 
		{
			KafkaMirrorTopicModel modelData=null;
			// Declared outside the loop but rebuilt for every ObjectName.
			String vectorName = "";
            // Fetch metrics per client id and topic
            Set<ObjectName> fetchMetric = mbServerConnection.queryNames(new ObjectName("kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*,topic=*"), null);
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "replica set ="+ fetchMetric.toString());
            for(ObjectName n : fetchMetric)
            {
                String clientId=n.getKeyProperty("client-id");
				 cmonLog.debugLog(className, "getAndSetModelData", "", "", "client id ="+ clientId);
          		String topic=n.getKeyProperty("topic");
				 cmonLog.debugLog(className, "getAndSetModelData", "", "", "Topic Name = "+ topic);			
				// Only a leading double slash is stripped; unlike the consumer reader, slashes,
				// spaces and dots inside the names are kept.
				if(clientId.startsWith("//"))
					clientId = clientId.substring(2);
				if(topic.startsWith("//"))
					topic = topic.substring(2);

				// With separator "_", client "c1" and topic "orders" give "c1_orders", or
				// "kf_c1_orders" under prefix "kf"; NOPREFIX is matched ignoring case.
				if(vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
					vectorName = vecPrefix + strVectorSeparator + clientId + strVectorSeparator + topic;
				else
					vectorName= clientId + strVectorSeparator + topic;


					cmonLog.debugLog(className, "getAndSetModelData", "", "", "vectorName =" + vectorName);
					// A stored entry is reused and its fields are overwritten; the cast expects
					// that key to hold a KafkaMirrorTopicModel.
					if(resultMap.containsKey(vectorName))
					{
					modelData = (KafkaMirrorTopicModel) resultMap.get(vectorName);
				}
				else
				{
					modelData=new KafkaMirrorTopicModel();
				}
            // Each raw attribute value goes through Utils.getDoubleValueFromObject before it is
            // set on the model.
            double bytesConsumedRate = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "bytes-consumed-rate"));
            cmonLog.debugLog(className, "getAndSetModelData", "", "", "bytesConsumedRate =" + bytesConsumedRate);
            modelData.setByteConsumedRate(bytesConsumedRate);
			double recordConsumedRate = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "records-consumed-rate"));
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "recordConsumedRate =" + recordConsumedRate);
			modelData.setRecordConsumeRate(recordConsumedRate);
			double fetchSizeMax = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "fetch-size-max"));
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetchSizeMax =" + fetchSizeMax);
			modelData.setFetchSizeMax(fetchSizeMax);
			double fetchSizeAvg = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "fetch-size-avg"));
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetchSizeAvg =" + fetchSizeAvg);
			modelData.setFetchSizeAvg(fetchSizeAvg);
			double recordPerReqAvg = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(n, "records-per-request-avg"));
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "recordPerReqAvg =" + recordPerReqAvg);
			modelData.setRecordPerreqAvg(recordPerReqAvg);
			// This put adds a new model to the map; for a reused model it stores the same object
			// again.
			resultMap.put(vectorName, modelData);
		} 
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "model map =" + resultMap.toString());
        } 
		catch (Exception e) 
		{
            throw e;
        }
}
}
