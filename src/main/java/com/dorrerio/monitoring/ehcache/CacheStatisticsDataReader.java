/*
 * Reads Ehcache cache statistics over a JMX connection and turns each statistics MBean into one
 * EhCacheStatiticsModel keyed by a vector name. getAndSetModelData queries every MBean matching
 * net.sf.ehcache:type=CacheStatistics,* and builds the key from the MBean's name property plus an
 * optional prefix. For each MBean it fetches only the attributes it recognises and puts the filled
 * model into the result map passed to the constructor. Results land in that shared map rather than
 * being returned, and EhCacheDataReader clears the map before each run.
 */
package com.dorrerio.monitoring.ehcache;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class CacheStatisticsDataReader implements MBeanDataReader {

	private CmonLog cmonLog = null;
	/**
	 * Prefix put in front of every vector name; null, empty or NOPREFIX (any case) means no
	 * prefix.
	 */
	private String vecPrefix;
	/**
	 * Joins the prefix and the cache name; the constructor always replaces this default with its
	 * argument.
	 */
	private String strVectorSeparator = "_";
	private MBeanServerConnection mbServerConnection = null;
	private String className = "CacheStatisticsDataReader";
	/**
	 * Map owned by the caller; this reader only adds entries to it and never clears it.
	 */
	private HashMap<String,Model> resultMap = null;
	
	/**
	 * Stores references only; nothing is queried until getAndSetModelData runs.
	 */
	public CacheStatisticsDataReader(CmonLog cmonLog,String vectorPrefix,String vectorSeparator,MBeanServerConnection mbServerConnection,HashMap<String, Model> resultMap){
		this.cmonLog = cmonLog;
		this.vecPrefix = vectorPrefix;
		this.strVectorSeparator = vectorSeparator;
		this.mbServerConnection = mbServerConnection;
		this.resultMap = resultMap;
	}
	
	/**
	 * Fills resultMap with one model per statistics MBean. Any JMX failure ends the loop and
	 * propagates, which leaves in the map the models already put for earlier MBeans.
	 */
	@Override
	public void getAndSetModelData()  throws Exception{
		cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called");
		cmonLog.debugLogAlways(className, "getAndSetModelData", "", "","Mbean Query is : net.sf.ehcache:type=CacheStatistics,*");
		ObjectName objectName = null;
		
		try{
			 objectName = new ObjectName("net.sf.ehcache:type=CacheStatistics,*");
			 // A null query expression keeps every name matching the pattern; an empty set leaves
			 // the map untouched.
			 Set<ObjectName> objectNameSet = mbServerConnection.queryNames(objectName, null);
			 ObjectName objectNames;
			 String strVector;
			 EhCacheStatiticsModel model;
			 MBeanAttributeInfo attrsInfo[];
			 String strAttrName;
			 
			 for(Iterator<ObjectName>  itr = objectNameSet.iterator() ; itr.hasNext();){
				 objectNames = itr.next();
				 // getKeyProperty returns null when the name has no name key. After a prefix that
				 // becomes the text null; without a prefix it becomes a null map key.
				 strVector = objectNames.getKeyProperty("name");
				 // Example: prefix "App", separator "_" and cache "users" give "App_users"; with
				 // "NOPREFIX" the key stays "users".
				 if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX")) 
					 strVector = vecPrefix + strVectorSeparator + strVector;
				 
				 // A fresh model per MBean, so any attribute the MBean does not expose stays 0.
				 model = new EhCacheStatiticsModel();
				 // The attribute list comes from MBeanInfo so only attributes the MBean declares
				 // are requested; each matching name then costs one more getAttribute round trip.
				 attrsInfo = mbServerConnection.getMBeanInfo(objectNames).getAttributes();
				 for(int i = 0; i<attrsInfo.length  ; i++){
					 strAttrName = attrsInfo[i].getName();
					 cmonLog.debugLog(className, "getAndSetModelData", "", "", "attribute Name: "+strAttrName);
					 
					 // Names are matched case-sensitively; unmatched attributes are only logged
					 // and skipped.
					 if(strAttrName.equals("InMemoryHits")){
						 model.setInMemoryHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OffHeapHits")){
						 model.setOffHeapHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OnDiskHits")){
						 model.setOnDiskHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("WriterQueueLength")){
						 model.setWriterQueueLength(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("CacheMisses")){
						 model.setCacheMisses(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("InMemoryMisses")){
						 model.setInMemoryMisses(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OffHeapMisses")){
						 model.setOffHeapMisses(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OnDiskMisses")){
						 model.setOnDiskMisses(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("ObjectCount")){
						 model.setObjectCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("WriterMaxQueueSize")){
						 // The only int field, converted with getIntValueFromObject. The
						 // percentages below use the double converter, and all other counters use
						 // the long one.
						 model.setWriterMaxQueueSize(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("MemoryStoreObjectCount")){
						 model.setMemoryStoreObjectCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OffHeapStoreObjectCount")){
						 model.setOffHeapStoreObjectCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("DiskStoreObjectCount")){
						 model.setDiskStoreObjectCount(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("CacheHitPercentage")){
						 model.setCacheHitPercentage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("CacheMissPercentage")){
						 model.setCacheMissPercentage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("InMemoryHitPercentage")){
						 model.setInMemoryHitPercentage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OffHeapHitPercentage")){
						 model.setOffHeapHitPercentage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("OnDiskHitPercentage")){
						 model.setOnDiskHitPercentage(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
					 else if(strAttrName.equals("CacheHits")){
						 model.setCacheHits(Utils.getLongValueFromObject(mbServerConnection.getAttribute(objectNames, attrsInfo[i].getName())));
					 }
				}
				 cmonLog.debugLog(className, "getAndSetModelData", "", "", "Cache Statitics data found for object = "+model.toString());
				 // Two MBeans with the same vector name overwrite each other, and the later one in
				 // set iteration order wins.
				 resultMap.put(strVector, model);
			 }
		}
		catch(Exception e){
			throw e;
		}
	}

}
