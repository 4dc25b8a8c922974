/*
 * Picks a statistics reader by the configured MBean type, runs it into a result map, and formats
 * that map as indexed vector and data lines. getMBeanData must run first; before that resultMap is
 * null and both print methods return null. Each vector name gets a number from vecSeqIDs the first
 * time it is seen, and that number is stored in the caller-supplied indexResultMap. An index
 * therefore stays stable across samples for as long as that map lives.
 */
package com.dorrerio.monitoring.ehcache;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class EhCacheDataReader{
	private CmonLog cmonLog = null;
	private String vecPreFix = "";
	private String mbeanType = "";
	private String separator = "_";
	private MBeanServerConnection mbServerConnection = null;
	/**
	 * Maps vector name to index, is owned by the caller and is kept across samples; printResult
	 * also uses it to work out which vectors vanished.
	 */
	private HashMap<String, Integer> indexResultMap;
	private static final String className = "EhCacheDataReader";
	private HashMap<String, Model> resultMap = null;
	/**
	 * Next index to hand out; it starts at 0 and only grows.
	 */
	private int vecSeqIDs ;
	private CmonUtils cmonUtils = null;
	
	public EhCacheDataReader(String vecPreFix, String separator, String mbeanType, 
								CmonLog cmonLog, MBeanServerConnection mbServerConnection,HashMap<String  , Integer> indexResultMap, CmonUtils cmonUtils){
		this.cmonLog = cmonLog;
		this.mbServerConnection = mbServerConnection;
		this.mbeanType = mbeanType;
		this.vecPreFix = vecPreFix;
		this.separator = separator;
		this.indexResultMap = indexResultMap;
		this.cmonUtils = cmonUtils;
	}
	
	/**
	 * Clears rather than replaces the map, so each sample starts empty. An mbeanType other than
	 * CacheStats or JCacheStats (ignoring case) creates no reader and still returns true with an
	 * empty map. Exceptions are logged with their stack trace and rethrown.
	 */
	public boolean getMBeanData() throws Exception {
		cmonLog.debugLog(className, "getMBeanData","", "", "method called.");
		MBeanDataReader mbeanDataReader = null;
		try{
			cmonLog.debugLog(className, "getMBeanData","", "", "Mbean Type is: "+mbeanType);
			if(resultMap == null)
				resultMap = new HashMap<String, Model>();
			else
				resultMap.clear();
			
			if (mbeanType.equalsIgnoreCase("CacheStats")){
				mbeanDataReader = new CacheStatisticsDataReader(cmonLog, vecPreFix, separator, mbServerConnection, resultMap);
			}
			else if (mbeanType.equalsIgnoreCase("JCacheStats")) {
				mbeanDataReader = new JCacheStatisticsDataReader( cmonLog, vecPreFix, separator, mbServerConnection, resultMap);
			}
			
			if(mbeanDataReader != null)
				mbeanDataReader.getAndSetModelData();
			
			return true;
		}
		catch(Exception exception){
			cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception in generating stats for mbean type = "+mbeanType, exception);
			throw exception;
		}
	}

	/**
	 * @return the vector list as "index:name " entries, or null if no data was read.
	 */
	public String printVector() {
		cmonLog.debugLog(className, "printVector", "", "", "Method called Result map is." +resultMap);
		StringBuffer result = new StringBuffer();
		if (resultMap !=null){
			for (Map.Entry entry : resultMap.entrySet()) {
				// New names get the next index here too, so numbering advances even when only
				// printVector runs. Example: an empty index map and keys a, b give "0:a 1:b " plus
				// a newline, in HashMap order, which is not fixed.
				if (!indexResultMap.containsKey(entry.getKey())) {
					indexResultMap.put((String) entry.getKey(), vecSeqIDs++);
				}
				result.append(indexResultMap.get(entry.getKey()) + ":" + (String) entry.getKey()).append(" ");
			}
			result.append('\n');
			cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" +resultMap.keySet());
			return result.toString();
		}
		else return null;
	}
	
	/**
	 * @return one data line per vector, plus a delete vector message if needed, or null if no data was read.
	 */
	public ArrayList  <String>printResult() {
		cmonLog.debugLog(className, "printResult", "", "", "Method Started");
		ArrayList<String> resultData = new ArrayList<String>();
		StringBuffer data = new StringBuffer();
		//Vectors which are coming in this sample.
		HashMap<String, String> uniqVectors = new HashMap<String, String>();
		
		if (resultMap != null) {
			for (Map.Entry entry : resultMap.entrySet()) {
				
				// For the key Custom_Monitor, only its model line, without an index, is added, and
				// the loop then ends. Entries already added stay in the list, and entries later in
				// iteration order are not added.
				if ("Custom_Monitor".equals(entry.getKey())){
					data.append(((Model) entry.getValue()).printResult()).append("\n");
					resultData.add(data.toString());
					break;
				}
				
				// Records each vector present in this sample for the delete check after the loop.
				if (uniqVectors.get(entry.getKey()) == null)
					uniqVectors.put((String) entry.getKey(), "");
				
				// On first sighting the line carries "index:name|values", for example
				// "0:App_users|..."; later samples send only "0|...".
				if (indexResultMap.get(entry.getKey()) == null) {
					indexResultMap.put((String) entry.getKey(), vecSeqIDs++);
					
					data.append(indexResultMap.get(entry.getKey())).append(":")
					.append((String) entry.getKey()).append("|")
					.append(((Model) entry.getValue()).printResult()).append("\n");
					
					cmonLog.debugLog(className, "printResult", "", "", "Sending data to Netstorm: " +data.toString());
					
					resultData.add(data.toString());
				}else {
					data.append(indexResultMap.get(entry.getKey())).append("|")
					.append(((Model) entry.getValue()).printResult()).append("\n");
					
					cmonLog.debugLog(className, "printResult", "", "", "Sending data to Netstorm: " +data.toString());
					resultData.add(data.toString());
				}
			
				// Resets the buffer so each list element holds exactly one vector.
				data.delete(0, data.length());
			}
			
			// delete vectors that were indexed earlier but are missing in this sample
			String delVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, uniqVectors);
			
			// An empty string from getDeleteVectorsFromSample means no indexed vector is missing;
			// otherwise its message is appended as the last element.
			if (!delVector.equals("")) {
				cmonLog.debugLogAlways(className, "printResult", "","", "Sending delete vector messsage for " + delVector);
				resultData.add(delVector);
			}

			return resultData;
		}
		else return null;
	}
	
}
