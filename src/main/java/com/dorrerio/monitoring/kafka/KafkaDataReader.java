/*
 * Picks one MBeanDataReader according to the configured mbeanType, lets it fill a map from vector
 * name to Model, then turns that map into output lines. Callers must run getMBeanData before
 * printVector or printResult, because both return null until resultMap exists. Each vector name
 * gets a numeric id the first time either print method sees it. Ids come from a per-instance
 * counter and are stored in the indexResultMap handed in by the caller, so a name keeps its id
 * across samples.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class KafkaDataReader 
{
	private CmonLog cmonLog = null;
	private String vecPrefix, mbeanType, strVectorSeparator = "_";
	
	private MBeanServerConnection mbServerConnection = null;
	private HashMap<String,Integer> indexResultMap = null;
	private String className = "KafkaDataReader"; 
	private HashMap<String, Model> resultMap = null;
	/**
	 * Next id to hand out; it starts at 0 and only grows.
	 */
	private int vecSeqIDs;
    private boolean VFlag;
    private CmonUtils cmonUtils = null;
	
	public KafkaDataReader(CmonLog cmonLog , String vecPrefix, String mbeanType, String strVectorSeparator, MBeanServerConnection mbServerConnection, HashMap<String,Integer> indexResultMap, boolean VFlag, CmonUtils cmonUtils)
	{
		this.cmonLog = cmonLog;
		this.vecPrefix = vecPrefix;
		this.mbeanType = mbeanType;
		this.strVectorSeparator = strVectorSeparator;
		this.mbServerConnection = mbServerConnection;
		this.indexResultMap = indexResultMap;
		this.VFlag=VFlag;
		this.cmonUtils=cmonUtils;
	}
	
	public boolean getMBeanData() throws Exception
	{
		cmonLog.debugLog(className, "getMBeanData" , "", "", "method called.");
		MBeanDataReader mbeanDataReader = null;
		
		try
		{
			cmonLog.debugLog(className, "getMBeanData" , "", "", "Mbean Type is: " + mbeanType);

            // The same map object is reused across calls and emptied first, so each sample holds
            // only the vectors read this time.
            if ( resultMap == null) 
                resultMap = new HashMap<String, Model>() ;
            else
                resultMap.clear();

			// mbeanType is compared ignoring case. An unmatched type leaves mbeanDataReader null,
			// so nothing is read, the map stays empty and the method still returns true.
			if(mbeanType.equalsIgnoreCase("producer"))
            {
				mbeanDataReader = new KafkaProducerMbeanDataReader(cmonLog, vecPrefix, mbServerConnection, strVectorSeparator, resultMap);
            }
            else if(mbeanType.equalsIgnoreCase("consumer"))
            {
				// Only the consumer reader receives VFlag.
				mbeanDataReader = new KafkaConsumerDataReader(cmonLog, vecPrefix, mbServerConnection, strVectorSeparator, resultMap,VFlag);
            }
            else if(mbeanType.equalsIgnoreCase("broker"))
			{
				mbeanDataReader = new KafkaBrokerDataReader(cmonLog,mbServerConnection,resultMap);
			}
			else if(mbeanType.equalsIgnoreCase("topic"))
			{
				mbeanDataReader=new KafkaProducerTopicDataReader(cmonLog,vecPrefix, mbServerConnection, strVectorSeparator, resultMap);
			}
		    else  if(mbeanType.equalsIgnoreCase("brokertopic"))
			{
				mbeanDataReader=new KafkaTopicReader(cmonLog,mbServerConnection,resultMap, vecPrefix, strVectorSeparator);
			}
		    else if(mbeanType.equalsIgnoreCase("topicfetchMetric"))
			{
				mbeanDataReader=new KafkaMiroorTopicReader(cmonLog,mbServerConnection,resultMap ,vecPrefix, strVectorSeparator);
        	}
			else if(mbeanType.equalsIgnoreCase("brokerService"))
			{
				mbeanDataReader=new KafkaBrokerServiceDataReader(cmonLog,mbServerConnection,resultMap, vecPrefix, strVectorSeparator);
			}
			else if(mbeanType.equalsIgnoreCase("logFlush"))
			{
				mbeanDataReader=new KafkaBrokerLogFlushDataReader(cmonLog,mbServerConnection,resultMap);
			}
				
			// The reader writes directly into resultMap, the same map the print methods read
			// afterwards.
			if(mbeanDataReader != null)
				mbeanDataReader.getAndSetModelData();
			
			return true;
			
		}
		catch(Exception ex)
		{
			// The exception is logged with its stack trace and rethrown, so the caller sees the
			// failure while resultMap may hold a partial sample.
			cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception in generating stats for mbean type = " + mbeanType, ex);
			throw ex;
		}
	}
	
	public String printVector()
	{
		cmonLog.debugLog(className, "printVector", "", "", "Method called Result map is." + resultMap);
		StringBuffer vectorList = new StringBuffer();
		if(resultMap != null)
		{
			for(Map.Entry<String, Model> m : resultMap.entrySet()) 
			{
				// A vector not yet indexed gets the next id, so a first call on keys A and B could
				// yield "0:A 1:B " and a newline; the order follows HashMap iteration.
				if(!indexResultMap.containsKey(m.getKey()))
				{
					indexResultMap.put((String)m.getKey(), vecSeqIDs++);
				}
				vectorList.append(indexResultMap.get(m.getKey()) + ":" + (String)m.getKey()).append(" ");
			}
			vectorList.append('\n');
			cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + resultMap.keySet());
			return vectorList.toString();
		}		
		
		return null;
	}
	public ArrayList<String> printResult()
	{
		cmonLog.debugLog(className, "printResult", "", "", "Method Started");
		boolean newKey = false;
		ArrayList<String> resultList = new ArrayList<String>();
		HashMap<String, String> activeVectorTemp = new HashMap<String, String>();
		if(resultMap != null)
		{
			for(Map.Entry<String, Model> m : resultMap.entrySet()) 
			{
				// A Custom_Monitor entry is emitted as its bare printResult row and ends the loop,
				// so no id is assigned to it.
				if("Custom_Monitor".equals(m.getKey()))
				{
					resultList.add(m.getValue().printResult() + '\n');
					break;
				} 
				
                newKey = false;
                // newKey marks a first sighting, whose row carries the name as "id:name|values";
                // vectors already known emit "id|values" only.
                if( indexResultMap.get(m.getKey()) == null) 
                {
                    newKey = true;
                    indexResultMap.put((String)m.getKey(), vecSeqIDs++);
                }
                  
				// activeVectorTemp records every vector present in this sample, for the delete
				// check below.
				if(activeVectorTemp.get(m.getKey())==null){
					activeVectorTemp.put(m.getKey(), "");
				}
                if (newKey)
                {   
                    resultList.add(indexResultMap.get(m.getKey()) + ":" + (String)m.getKey() + "|" + m.getValue().printResult() + '\n');
                }
                else    
                    resultList.add(indexResultMap.get(m.getKey()) + "|" + m.getValue().printResult() + '\n');
			}	
			// cmonUtils compares the indexed vectors with the ones active now; a non-empty answer
			// is appended as one extra entry after the data rows.
			String deleteVecList = cmonUtils.getDeleteVectorsFromSample(indexResultMap,activeVectorTemp);
			if(!deleteVecList.equals("")){
				cmonLog.debugLogAlways(className, "printCFStatsData","","","Sending delete vector messsage for "+deleteVecList);
				resultList.add(deleteVecList);
			}
			return resultList;
		}		
		
		return null;
	}
}
