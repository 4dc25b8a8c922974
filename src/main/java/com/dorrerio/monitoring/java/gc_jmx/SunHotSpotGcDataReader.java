/*
 * Samples garbage-collection and memory-pool figures from a JVM over a JMX MBeanServerConnection
 * and stores them in a SunGcModel, along with values derived against the previous sample.
 * getAndSetModelData drives one sample: memory pools are read first, then collector counts and
 * times, and then heap data. The collector pass ends by computing per-interval deltas, cumulative
 * totals, averages and percentages. Pool and collector MBeans are sorted by their Name attribute
 * against fixed lists of known names, and unmatched names are only logged. A null previous model
 * marks the first sample, for which the delta, cumulative and average figures are not computed.
 */
package com.dorrerio.monitoring.java.gc_jmx;

import java.util.Arrays;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import monitor.common.CmonLog;

/**
 * Each instance is bound to one current model, one previous model and one connection, and each
 * call fills the current model using the previous one.
 */
public class SunHotSpotGcDataReader extends GenericGcDataReader{
	private SunGcModel currSunGcModel = null;
	/**
	 * Null on the first sample; every delta and cumulative value is computed only when this is
	 * set.
	 */
	private SunGcModel prevSunGcModel = null;
	/**
	 * Sample interval in milliseconds: GC time converted to milliseconds is compared against it,
	 * and it is added to the cumulative interval. The constructor always replaces this default.
	 */
	private long interval = 10000;
	private CmonLog cmonLog = null;
	private MBeanServerConnection mbServerConnection = null;
	
	/**
	 * Tag passed as the first argument of every log call.
	 */
	private static final String className = "SunHotSpotGcDataReader";
	
	// names of the young GC collectors
	private String youngGcCollectors[] = new String[] {
			"Copy",
			"ParNew",
			"PS Scavenge",
			"G1 Young Generation"
	};
	
	// names of the old GC collectors
	private String oldGcCollectors[] = new String[] {
			"MarkSweepCompact",
			"ConcurrentMarkSweep",
			"PS MarkSweep",
			"G1 Mixed",
			"G1 Old Generation"

	};
	/**
	 * Pool names below are matched exactly against each MemoryPool MBean's Name attribute; a pool
	 * is recorded only if its name appears in one of the lists.
	 */
	private String  edenSpaceMemories[]= new String[] {
			"PS Eden Space",
			"Eden Space",
			"Par Eden Space",
			"G1 Eden Space",
			"G1 Eden"
	};
	private String survivorSpaceMemories[] = new String[] {
			"PS Survivor Space",
			"Survivor Space",
			"Par Survivor Space",
			"G1 Survivor Space",
			"G1 Survivor"
	};
	/**
	 * Metaspace is listed here and in metaspaceMemories. Because this check comes first, a
	 * SunHotSpot JVM records Metaspace as perm gen, while any other jvmType falls through to the
	 * metaspace branch.
	 */
	private String permGenMemories[] = new String[] {
			"PS Perm Gen",
			"Perm Gen",
			"CMS Perm Gen",
			"Metaspace",
			"G1 Perm Gen"
	};
	private String tenuredGenMemories[] = new String[] {
			"PS Old Gen",
			"Tenured Gen",
			"CMS Old Gen",
			"G1 Old Gen"
	};
	/**
	 * Code Cache pools are recognised but only logged.
	 */
	private String otherMemories[] = new String[] {
		"Code Cache"
	};
	private String metaspaceMemories[] = new String[] {
			"Metaspace"
	};
	/**
	 * Last collector time in seconds read for the old or young collector; written on every GC pass
	 * whether or not the count grew.
	 */
	private double currentOldGCTime = 0.0;
	private double currentYoungGCTIme = 0.0;
	// declare jvm Type : JRockit or Sun
	private String jvmType;
	
	// Constructor
	public SunHotSpotGcDataReader(GenericGcModel currModel,String jvmType, GenericGcModel prevModel,CmonLog cmonLog, 
			long interval, MBeanServerConnection mbServerConnection){
		// Casting null yields null, so a null previous model passes through as the first-sample
		// marker; a non-null model of another type throws ClassCastException.
		this.currSunGcModel = (SunGcModel) currModel;
		this.prevSunGcModel = (SunGcModel) prevModel;
		this.interval = interval;
		this.cmonLog = cmonLog;
		this.mbServerConnection= mbServerConnection;
		this.jvmType = jvmType;
	}

	/**
	 * Fills the current model for one sample; the previous model must already hold its own derived
	 * values, since the cumulative figures build on them.
	 */
	@Override
	// Get and Set All Values for Sun Model
	public void getAndSetModelData()throws Exception {
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetSunGcModelData","","","Method Started. ");
		try {
			// Order matters: the pool pass fills eden, survivor and tenured usage, which the
			// collector pass later sums and diffs in setGarbageCollectorMemoryData.
			getAndSetMemoryPoolData();
			getAndSetGarbageCollectorData();
			getAndSetHeapMemoryData(cmonLog,  mbServerConnection, currSunGcModel);
		} catch (Exception e) {
			// Logs the trace and then rethrows, so a failure in any step stops the later steps and
			// leaves the current model partly filled.
			cmonLog.stackTraceLog(className,"getAndSetSunGcModelData","","","Exception found ",e);
			throw  e;
		}
		
	}

	private void getAndSetMemoryPoolData()throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetMemoryPoolData","","","Method Started");
		try {
			// Wildcard pattern matching every MemoryPool MBean in the java.lang domain.
			final ObjectName poolQuery = new ObjectName("java.lang:type=MemoryPool,*");
			// When several pools map to the same list, each overwrites the same model fields, so
			// the last one in query order wins.
			for(final ObjectName name :mbServerConnection.queryNames(poolQuery, null)){
				// get the all possible attributes for the object name : queried
				MBeanAttributeInfo[] attributes = mbServerConnection.getMBeanInfo(name).getAttributes();
				// get the memory pool name
				String poolName = mbServerConnection.getAttribute(name, "Name").toString();
				// check if the memory pool name is the edenSpace 
				if(Arrays.asList(edenSpaceMemories).contains(poolName)){
					getAndSetEdenSpaceStatistics(attributes, name);
				}else if(Arrays.asList(permGenMemories).contains(poolName) && jvmType.intern() == "SunHotSpot".intern() ){
					getAndSetPermGenStatistics(attributes, name);
				}else if(Arrays.asList(tenuredGenMemories).contains(poolName)){
					getAndSetTenuredGenStatistics(attributes, name);
				}else if(Arrays.asList(survivorSpaceMemories).contains(poolName)){
					getAndSetSurvivorSpaceStatistics(attributes, name);
				}else if(Arrays.asList(otherMemories).contains(poolName)){
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetMemoryPoolData","","","Other memory poolfound, At present this is not handled."+poolName);
				} else if(Arrays.asList(metaspaceMemories).contains(poolName)){
					getAndSetMetaSpaceMemoryStatistics(attributes, name);
				} else{
					// Unrecognised pools are logged at DEBUG level and otherwise skipped.
					if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className,"getAndSetMemoryPoolData","","","Unknown Memory pool mbean found."+poolName);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void getAndSetMetaSpaceMemoryStatistics(MBeanAttributeInfo[] attributes, ObjectName name) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetMetaSpaceMemoryStatistics","","","Method Started, for object = "+name);
		try {
			
			// Usage is a MemoryUsage exposed as CompositeData; its used and committed items are in
			// bytes and are converted to KB.
			CompositeData  compData = (CompositeData) mbServerConnection.getAttribute(name, "Usage");
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetMetaSpaceMemoryStatistics","","","Metaspace data found for object = "+compData + " with values : "+compData.get("used")+" ,"+compData.get("committed"));
			currSunGcModel.setMetaspaceUsedMemory(GcUtils.getValueInKB(compData.get("used")));
			currSunGcModel.setMetaspaceAllocatedMemory(GcUtils.getValueInKB(compData.get("committed")));
			// The percentage is computed from the KB values just stored, used against committed.
			currSunGcModel.setMetaspaceUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getMetaspaceUsedMemory(),currSunGcModel.getMetaspaceAllocatedMemory()));
		}catch (AttributeNotFoundException e) {
			// if found any attribute : then handle properly
			cmonLog.stackTraceLog(className,"getAndSetMetaSpaceMemoryStatistics","","","Attribute Not Found Exception found ",e);
		}catch (Exception e) {
			// Any other failure, including a Usage value that is not CompositeData, propagates; an
			// AttributeNotFoundException above is only logged, and the fields keep their earlier
			// values.
			throw  e;
		}
		
	}
	
	private void getAndSetSurvivorSpaceStatistics(MBeanAttributeInfo[] attributes, ObjectName name) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetSurvivorSpaceStatistics","","","Method Started, object name ="+name);
		try {
			// Same Usage read as the metaspace handler; the survivor fields later feed the
			// young-generation sum.
			CompositeData  compData = (CompositeData) mbServerConnection.getAttribute(name, "Usage");
			if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className,"getAndSetSurvivorSpaceStatistics","","","Survivor data found for object = "+compData + " with values : "+compData.get("used")+" ,"+compData.get("committed"));
			currSunGcModel.setSurvivorUsedMemory(GcUtils.getValueInKB(compData.get("used")));
			currSunGcModel.setSurvivorAllocatedMemory(GcUtils.getValueInKB(compData.get("committed")));
			currSunGcModel.setSurvivorUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getSurvivorUsedMemory(),currSunGcModel.getSurvivorAllocatedMemory()));
		}catch (AttributeNotFoundException e) {
			// if found any attribute : then handle properly
			cmonLog.stackTraceLog(className,"getAndSetSurvivorSpaceStatistics","","","Attribute Not Found Exception found ",e);
		}catch (Exception e) {
			throw  e;
		}
		
		
	}
	private void getAndSetTenuredGenStatistics(MBeanAttributeInfo[] attributes, ObjectName name) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetTenuredGenStatistics","","","Method Started for object ="+name);
		try {
			CompositeData  compData = (CompositeData) mbServerConnection.getAttribute(name, "Usage");
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetTenuredGenStatistics","","","Tenured data found for object = "+compData + " with values : "+compData.get("used")+" ,"+compData.get("committed"));
			// Tenured usage is also diffed against the previous sample in
			// setGarbageCollectorMemoryData to give memory freed by old GC.
			currSunGcModel.setTenuredGenUsedMemory(GcUtils.getValueInKB(compData.get("used")));
			currSunGcModel.setTenuredGenAllocatedMemory(GcUtils.getValueInKB(compData.get("committed")));
			currSunGcModel.setTenuredGenUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getTenuredGenUsedMemory(),currSunGcModel.getTenuredGenAllocatedMemory()));
			
		} catch (AttributeNotFoundException e) {
			// if found any attribute : then handle properly
			cmonLog.stackTraceLog(className,"getAndSetTenuredGenStatistics","","","Attribute Not Found Exception found ",e);
		}catch (Exception e) {
			throw  e;
		}
		
	}
	
	private void getAndSetPermGenStatistics(MBeanAttributeInfo[] attributes, ObjectName name) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetPermGenStatistics","","","Method Started for object name"+name);
		try {
			CompositeData  compData = (CompositeData) mbServerConnection.getAttribute(name, "Usage");
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetPermGenStatistics","","","Perm data found for object = "+compData + " with values : "+compData.get("used")+" ,"+compData.get("committed"));
			// Receives Metaspace as well when jvmType is SunHotSpot.
			currSunGcModel.setPermGenUsedMemory(GcUtils.getValueInKB(compData.get("used")));
			currSunGcModel.setPermGenAllocatedMemory(GcUtils.getValueInKB(compData.get("committed")));
			currSunGcModel.setPermGenUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getPermGenUsedMemory(),currSunGcModel.getPermGenAllocatedMemory()));
		}catch (AttributeNotFoundException e) {
			// if found any attribute : then handle properly
			cmonLog.stackTraceLog(className,"getAndSetPermGenStatistics","","","Attribute Not Found Exception found ",e);
		}catch (Exception e) {
			throw  e;
		}
	}
	
	private void getAndSetEdenSpaceStatistics(MBeanAttributeInfo[] attributes, ObjectName name) throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetEdenSpaceStatistics","","","Method Started, for object = "+name);
		try {
			CompositeData  compData = (CompositeData) mbServerConnection.getAttribute(name, "Usage");
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetEdenSpaceStatistics","","","Eden data found for object = "+compData + " with values : "+compData.get("used")+" ,"+compData.get("committed"));
			// Eden usage joins survivor usage to form young-generation usage.
			currSunGcModel.setEdenSpaceUsedMemory(GcUtils.getValueInKB(compData.get("used")));
			currSunGcModel.setEdenSpaceAllocatedMemory(GcUtils.getValueInKB(compData.get("committed")));
			currSunGcModel.setEdenSpaceUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getEdenSpaceUsedMemory(), currSunGcModel.getEdenSpaceAllocatedMemory()));
		} catch (AttributeNotFoundException e) {
			// if found any attribute : then handle properly
			cmonLog.stackTraceLog(className,"getAndSetEdenSpaceStatistics","","","Attribute Not Found Exception found ",e);
		} catch (Exception e) {
			throw e;
		}
		
		
	}
	/**
	 * Its memory step reads pool usage set by getAndSetMemoryPoolData; if called without that
	 * pass, young and tenured usage stay at whatever the model already held.
	 */
	public void getAndSetGarbageCollectorData() throws Exception{	
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","Method Started");
		try {
			// Matches every GarbageCollector MBean; each is classed as young or old by its Name.
			final ObjectName collectorQuery = new ObjectName("java.lang:type=GarbageCollector,*");
				// If more than one collector MBean lands in the same list, the last one read
				// overwrites the count and time.
				for(final ObjectName name :mbServerConnection.queryNames(collectorQuery, null)){
					if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","Object name: "+name);
					// check if the object name is the young GC Collector
					if(Arrays.asList(youngGcCollectors).contains(mbServerConnection.getAttribute(name, "Name"))){
						if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","young Gc found ,and collector is : "+mbServerConnection.getAttribute(name, "Name"));
						try{
							//1. CollectionCount : this is with respect to start time
							long gcCollectionCount = GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(name, "CollectionCount"));
							if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","young gc collection count "+gcCollectionCount);
							// CollectionCount is the total since JVM start; per-sample counts come
							// later as differences from the previous model.
							currSunGcModel.setYoungCollectionCountFromMBean(gcCollectionCount);
							// Collection Time is in millisecond
							//2. Collection time
							long collectionTime = GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(name, "CollectionTime"));
							if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","young gc collection time "+collectionTime);
							// CollectionTime is cumulative milliseconds and is converted to
							// seconds; for example, 1500 becomes 1.5.
							double gcCollectionTime = convertTimeInMillisToSec(GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(name, "CollectionTime")));
							if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","young gc collection time in sec = "+gcCollectionTime);
							if(prevSunGcModel != null){
								// The stored time advances only when the count grew. Example:
								// previous count 10 with 1.2 s, current count 10 reading 1.25 s;
								// 1.2 s is kept, so both samples hold the same time when the
								// per-sample difference is taken.
								if(gcCollectionCount > prevSunGcModel.getYoungCollectionCountFromMBean()){
									this.currentYoungGCTIme = gcCollectionTime;
									currSunGcModel.setYoungCollectionTimeFromMBean(currentYoungGCTIme);
								}else{
									currentYoungGCTIme = gcCollectionTime;
									currSunGcModel.setYoungCollectionTimeFromMBean(prevSunGcModel.getYoungCollectionTimeFromMBean());
								}
							}else{
									// First sample: the raw cumulative time is stored as is.
									currSunGcModel.setYoungCollectionTimeFromMBean(gcCollectionTime);
							}
						} catch (AttributeNotFoundException e) {
							// if found any attribute : then handle properly
							cmonLog.stackTraceLog(className,"getAndSetGarbageCollectorData","","","Attribute not found ",e);
						}
						// check if the object name is the Old GC Collector
					} else if(Arrays.asList(oldGcCollectors).contains(mbServerConnection.getAttribute(name, "Name"))){
							
							if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","Old Gc found ,and collector is : "+mbServerConnection.getAttribute(name, "Name"));
							try{
								//1. CollectionCount : this is with respect to start time
								long gcCollectionCount = GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(name, "CollectionCount"));
								if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","old gc collection count "+gcCollectionCount);
								currSunGcModel.setOldCollectionCountFromMBean(gcCollectionCount);
								//2. Collection time
								if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","old gc collection time "+mbServerConnection.getAttribute(name, "CollectionTime"));
								double gcCollectionTime = convertTimeInMillisToSec(GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(name, "CollectionTime")));
								if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","old gc collection time in sec = "+gcCollectionTime);
								if(prevSunGcModel != null){
									// Same rule as the young branch: the old time is carried
									// forward from the previous model unless the old count
									// increased.
									if(gcCollectionCount > prevSunGcModel.getOldCollectionCountFromMBean()){
										this.currentOldGCTime = gcCollectionTime;
										currSunGcModel.setOldCollectionTimeFromMBean(currentOldGCTime);
									}else{
										currentOldGCTime = gcCollectionTime;
										currSunGcModel.setOldCollectionTimeFromMBean(prevSunGcModel.getOldCollectionTimeFromMBean());
									}
								}else{
									currSunGcModel.setOldCollectionTimeFromMBean(gcCollectionTime);
						        }
							} catch (AttributeNotFoundException e) {
									// if found any attribute : then handle properly
									cmonLog.stackTraceLog(className,"getAndSetGarbageCollectorData","","","Attribute not found ",e);
							}
					}else {
						// Collectors outside both lists are logged at TRACE level and otherwise
						// ignored.
						if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"getAndSetGarbageCollectorData","","","Unknown GC found ,and collector is : "+mbServerConnection.getAttribute(name, "Name"));
					}
				}
				// Must run before setGarbageCollectorMemoryData, which divides the cumulative
				// freed memory by the cumulative GC count that this call sets.
				setCalculatedGarbageCollectorDetails();
				setGarbageCollectorMemoryData();
				
			} catch (Exception e) {
				throw e;
			}
	}
	
	/**
	 * Derives young-generation usage and, from the second sample on, memory freed per sample and
	 * the running totals.
	 */
	private void setGarbageCollectorMemoryData() throws Exception{
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"setGarbageCollectorMemoryData","","","Method Started");
		try {
			// set YoungGC Memory Details
			currSunGcModel.setYoungGenUsedMemory(currSunGcModel.getEdenSpaceUsedMemory() + currSunGcModel.getSurvivorUsedMemory());
			currSunGcModel.setYoungGenAllocatedMemory(currSunGcModel.getEdenSpaceAllocatedMemory()+currSunGcModel.getSurvivorAllocatedMemory());
			// set YoungGen Percentage
			currSunGcModel.setYoungGenUsedMemoryPct(GcUtils.calculatePctValue(currSunGcModel.getYoungGenUsedMemory(), currSunGcModel.getYoungGenAllocatedMemory()));
			
			// set value of the memory : 1. FreedMemoryByYoungGc, 2.FreedMemoryByOldGc 3.TotalFreedMemory 4.Cumulative values
			//Calculation with respect to the previous sample values when previous sample available i.e previous sample value is not null
			if(prevSunGcModel != null){
				if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setGarbageCollectorMemoryData","","","previous model data "+this.prevSunGcModel.toString()+", current model data = "+this.currSunGcModel.toString());
				// Arguments are previous then current usage, the reverse of the order used for
				// counts and times in setCalculatedGarbageCollectorDetails.
				currSunGcModel.setFreedMemoryByYoungGc(GcUtils.getPositiveDifferenceValue(prevSunGcModel.getYoungGenUsedMemory(), currSunGcModel.getYoungGenUsedMemory()));
				currSunGcModel.setFreedMemoryByOldGc(GcUtils.getPositiveDifferenceValue(prevSunGcModel.getTenuredGenUsedMemory(), currSunGcModel.getTenuredGenUsedMemory()));
				
				// Example: 2048 KB freed by young GC and 512 KB freed by old GC give 2560 KB for
				// this sample.
				currSunGcModel.setTotalFreedMemory(currSunGcModel.getFreedMemoryByOldGc()+currSunGcModel.getFreedMemoryByYoungGc());
				
				// Each running total is the previous model's total plus this sample's amount.
				currSunGcModel.setCumulativeFreedMemoryByOldGc(prevSunGcModel.getCumulativeFreedMemoryByOldGc() + currSunGcModel.getFreedMemoryByOldGc());
				currSunGcModel.setCumulativeFreedMemoryByYoungGc(prevSunGcModel.getCumulativeFreedMemoryByYoungGc()+currSunGcModel.getFreedMemoryByYoungGc());
				currSunGcModel.setCumulativeTotalFreedMemory(prevSunGcModel.getCumulativeTotalFreedMemory()+currSunGcModel.getTotalFreedMemory());
				// Uses the cumulative GC count that setCalculatedGarbageCollectorDetails has just
				// stored on the current model.
				currSunGcModel.setCumulativeAverageFreedMemory(GcUtils.calculateAvgValue(currSunGcModel.getCumulativeTotalFreedMemory(),currSunGcModel.getCumulativeNumberOfGc()));
			
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Computes per-sample counts, times, averages and time percentages from the differences
	 * between the current and previous cumulative MBean readings.
	 */
	private void setCalculatedGarbageCollectorDetails(){
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"setOtherGarbageCollectorDetails","","","Method Started");
		
		/* set OtherGarbageDetails for the model : setting all the remaining GC related parameters here
		  Following all getters need previous sample data, so with respect to previous sample data set 
		 following getters : 
		  1. NumberOfOldGc 2.NumberOfYoungGc 3.TotalNumberOfGc , 4.Cumulative values, 5.Time taken by Gc : like timeTakenByOldGc....
		 */
		// Starts at zero, since the first sample adds no GC delta.
		currSunGcModel.setCumulativeInterval(0);
		// Without a previous model nothing below runs, so the deltas, averages and percentages
		// stay at whatever the current model already holds.
		if(prevSunGcModel != null){ // non first sample
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setCalculatedGarbageCollectorDetails","","","previous model data = "+this.prevSunGcModel.toString()+", current model data = "+this.currSunGcModel.toString());
			
			// Count deltas are taken with current first. Example: old counts 5 then 7 and young
			// counts 100 then 130 give this sample's collections, 2 and 30, for 32 in total.
			currSunGcModel.setNumberOfOldGc(GcUtils.getPositiveDifferenceValue(currSunGcModel.getOldCollectionCountFromMBean(), prevSunGcModel.getOldCollectionCountFromMBean()));
			currSunGcModel.setNumberOfYoungGc(GcUtils.getPositiveDifferenceValue(currSunGcModel.getYoungCollectionCountFromMBean(), prevSunGcModel.getYoungCollectionCountFromMBean()));
			// total number of Gc
			currSunGcModel.setTotalNumberOfGc(currSunGcModel.getNumberOfOldGc() + currSunGcModel.getNumberOfYoungGc());
			// Cumulative Values 
			currSunGcModel.setCumulativeNumberOfOldGc(currSunGcModel.getNumberOfOldGc() + prevSunGcModel.getCumulativeNumberOfOldGc());
			currSunGcModel.setCumulativeNumberOfYoungGc(currSunGcModel.getNumberOfYoungGc() + prevSunGcModel.getCumulativeNumberOfYoungGc());
			currSunGcModel.setCumulativeNumberOfGc(currSunGcModel.getTotalNumberOfGc() + prevSunGcModel.getCumulativeNumberOfGc());
		
		//	Old Gc Time : Get in Sec, and Average , 
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setOtherGarbageCollectorDetails","","","Previous sample old collection time = "+prevSunGcModel.getOldCollectionTimeFromMBean()+", Current sample old collection time = "+currSunGcModel.getOldCollectionTimeFromMBean()+", difference old collection time = "+GcUtils.getPositiveDifferenceValue(currSunGcModel.getOldCollectionTimeFromMBean(), prevSunGcModel.getOldCollectionTimeFromMBean()));
			// Times are cumulative seconds from the MBeans, so their difference is the GC time
			// spent within this interval.
			currSunGcModel.setTimeTakenByOldGc(GcUtils.getPositiveDifferenceValue(currSunGcModel.getOldCollectionTimeFromMBean(), prevSunGcModel.getOldCollectionTimeFromMBean()));
			// Young Gc Time : Get in Sec, and Average 
			currSunGcModel.setTimeTakenByYoungGc(GcUtils.getPositiveDifferenceValue(currSunGcModel.getYoungCollectionTimeFromMBean(), prevSunGcModel.getYoungCollectionTimeFromMBean()));
			// Total Time Taken by OldGc and YoungGc
			currSunGcModel.setTimeTakenByGc(currSunGcModel.getTimeTakenByYoungGc() + currSunGcModel.getTimeTakenByOldGc());
			// Cumulative Times : current sample time added to previous cumulative time
			currSunGcModel.setCumulativeTimeTakenByOldGc(currSunGcModel.getTimeTakenByOldGc() + prevSunGcModel.getCumulativeTimeTakenByOldGc());
			currSunGcModel.setCumulativeTimeTakenByYoungGc(currSunGcModel.getTimeTakenByYoungGc()+prevSunGcModel.getCumulativeTimeTakenByYoungGc());
			currSunGcModel.setCumulativeTimeTakenByGc(currSunGcModel.getTimeTakenByGc() + prevSunGcModel.getCumulativeTimeTakenByGc());
			
			// The cumulative interval grows by one interval per non-first sample; the first sample
			// contributes zero.
			currSunGcModel.setCumulativeInterval(interval + prevSunGcModel.getCumulativeInterval());
			
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setOtherGarbageCollectorDetails","","","Time taken by old GC = "+currSunGcModel.getTimeTakenByOldGc() +
					", Number of old GC = "+currSunGcModel.getNumberOfOldGc() +", Average Time per Old GC = "+GcUtils.calculateAvgValue(currSunGcModel.getTimeTakenByOldGc(),currSunGcModel.getNumberOfOldGc()));
			
			// Each average divides time in seconds by the matching count, for example 0.6 s over 2
			// old GCs; calculateAvgValue receives a zero count when no GC of that kind ran.
			currSunGcModel.setAverageTimePerOldGc(GcUtils.calculateAvgValue(currSunGcModel.getTimeTakenByOldGc(),currSunGcModel.getNumberOfOldGc()));
			currSunGcModel.setAverageTimePerYoungGc(GcUtils.calculateAvgValue(currSunGcModel.getTimeTakenByYoungGc(),currSunGcModel.getNumberOfYoungGc()));
			currSunGcModel.setAverageTimePerGc(GcUtils.calculateAvgValue(currSunGcModel.getTimeTakenByGc(),currSunGcModel.getTotalNumberOfGc()));
			
			// Get Used Time In Percentage : Time taken by Gc in Milisecond/ Interval in millisecond
			double GcTimeTakenInMilisecond = currSunGcModel.getTimeTakenByGc()*1000.0;
			double cumulativeGcTimeTakenInMilisecond = currSunGcModel.getCumulativeTimeTakenByGc()*1000.0;
			currSunGcModel.setAverageUsedTimeInPct(GcUtils.calculatePctValue(GcTimeTakenInMilisecond, interval));
			// Same ratio over the whole run: cumulative GC time against the cumulative interval.
			currSunGcModel.setCumulativeUsedTimeInPct(GcUtils.calculatePctValue(cumulativeGcTimeTakenInMilisecond, currSunGcModel.getCumulativeInterval()));
			
			
			
			
		}
		
	}
	// Convert time in milliseconds into seconds
	private double convertTimeInMillisToSec(long time){
		if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className,"convertTimeInMillisToSec","","","Method Started for value:"+time);
		double returnValue = 0.0;
		try{
			// Floating-point division keeps the fraction, for example 250 ms gives 0.25 s; the
			// catch path returns 0.0.
			returnValue = time/1000.0;
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"convertTimeInMillisToSec","","","returning value:"+returnValue);
		} catch (Exception e) {
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.errorLog(className,"convertTimeInMillisToSec","","","Exceptiong occured, so returning value zero :"+returnValue);
		}
		return returnValue;
	}
}
