/*
 * Samples garbage-collection and memory-pool statistics from a JRockit JVM over a JMX connection
 * and stores them in the current model, together with deltas and running totals against the
 * previous sample. getAndSetModelData drives one sample in three steps: Nursery and Old Space pool
 * usage, then the counts and times of the young and old collectors, then heap data through the
 * inherited reader. The previous model is only read, and every value is written to the current
 * one. Without a previous model, the collector step stores only the raw MBean readings and a zero
 * cumulative interval.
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
 * MBeans are matched by their Name attribute against the fixed name lists below, so a collector or
 * pool with any other name is only logged and never counted.
 */
public class JRockitGcDataReader  extends GenericGcDataReader {

  /**
   * Model filled by this sample; every setter call in this class targets it.
   */
  private JRockitGcModel currJRockitGcModel = null;
  /**
   * Model of the preceding sample, read for deltas and running totals; null marks the first sample
   * and skips all derived values.
   */
  private JRockitGcModel prevJRockitGcModel = null;
  /**
   * Added to the cumulative interval and used as the denominator of the per-sample GC time
   * percentage, where it is set against GC time expressed in milliseconds.
   */
  private long interval = 10000;
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private final static String className = "JRockitGcDataReader";

  /**
   * Names counted as young collectors; List.contains matches by exact String equality, so any
   * difference in case or spacing falls to the unknown branch.
   */
  private String youngGcCollectors[] = { "Garbage collection optimized for throughput Young Collector",
                                         "Garbage collection optimized for short pausetimes Young Collector",
                                         "Garbage collection optimized for deterministic pausetimes Young Collector" };

  /**
   * Names counted as old collectors, matched the same exact way as the young list.
   */
  private String oldGcCollectors[] = { "Garbage collection optimized for throughput Old Collector",
                                       "Garbage collection optimized for short pausetimes Old Collector",
                                       "Garbage collection optimized for deterministic pausetimes Old Collector" };

  /**
   * Pool name whose usage fills the young generation fields.
   */
  private String nurserySpaceMemories[] = { "Nursery" };
  /**
   * Pool name whose usage fills the tenured generation fields.
   */
  private String oldSpaceemories[] = { "Old Space" };

  /**
   * Latest converted collection times in seconds, written only when a previous model exists; the
   * model takes its times from other paths.
   */
  private double currentYoungGCTIme = 0;
  private double currentOldGCTime = 0;

  /**
   * Both models are cast to JRockitGcModel, so any other GenericGcModel subtype fails here with
   * ClassCastException; prevModel may be null for a first sample.
   */
  public JRockitGcDataReader(GenericGcModel currModel, GenericGcModel prevModel, CmonLog cmonLog, long interval, MBeanServerConnection mbServerConnection) {

    this.currJRockitGcModel = (JRockitGcModel) currModel;
    this.prevJRockitGcModel = (JRockitGcModel) prevModel;
    this.interval = interval;
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
  }

  @Override
  public void getAndSetModelData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetGCModelData", "", "", "Method Started. ");

    try {
      // Pool usage must be read before collector data, because setGarbageCollectorMemoryData at
      // the end of the collector step compares these used-memory values with the previous model's.
      getAndSetMemoryPoolData();
      getAndSetGarbageCollectorData();
      // Heap figures come from the inherited GenericGcDataReader method, using the same connection
      // and model.
      getAndSetHeapMemoryData(cmonLog, mbServerConnection, currJRockitGcModel);

    } catch (Exception e) {
      // Rethrown unchanged and nothing is rolled back, so a failure in a later step leaves the
      // values from earlier steps in the current model.
      throw e;
    }
  }

  private void getAndSetMemoryPoolData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetMemoryPoolData", "", "", "Method Started");

    ObjectName o_name = null;
    String objectName="";
    boolean found = false;

    try {
      // The wildcard matches every memory pool MBean; each pool is classified by its Name
      // attribute, not by its object name.
      o_name = new ObjectName("java.lang:type=MemoryPool,*");

      for (ObjectName mbeanName : mbServerConnection.queryNames(o_name, null)) {
        MBeanAttributeInfo[] attributes = mbServerConnection.getMBeanInfo(mbeanName).getAttributes();
        objectName =  mbServerConnection.getAttribute(mbeanName, "Name").toString();
        // Reset for each MBean so that every pool is classified on its own.
        found = false;
        if (Arrays.asList(nurserySpaceMemories).contains(objectName)) {
          getAndSetNurserySpaceStatistics(attributes, mbeanName);
          found = true;
        }
        else if (Arrays.asList(oldSpaceemories).contains(objectName)) {
          getAndSetTenuredGenStatistics(attributes, mbeanName);
          found = true;
        }
        else if (objectName.equals("Code Cache")){
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetMemoryPoolData", "", "", "Code Cache details found, At present this is not handled.");
          found = true;
        }

        if (!found) {
          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetMemoryPoolData", "", "", "Unknown Memory pool mbean found." + objectName);
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  private void getAndSetTenuredGenStatistics(MBeanAttributeInfo[] attributes, ObjectName mbeanName) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetTenuredGenStatistics", "", "", "Method Started for object =" + mbeanName);

    try {
      // Usage is a CompositeData with used and committed keys; committed becomes the allocated
      // figure.
      CompositeData data = (CompositeData) (mbServerConnection.getAttribute(mbeanName, "Usage"));
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getAndSetTenuredGenStatistics", "", "", "Tenured data found for object = " + data + " with values : " + data.get("used") + " ," + data.get("committed"));

      currJRockitGcModel.setTenuredGenAllocatedMemory(GcUtils.getValueInKB(data.get("committed")));
      currJRockitGcModel.setTenuredGenUsedMemory(GcUtils.getValueInKB(data.get("used")));
    } catch (AttributeNotFoundException ex) {
      cmonLog.stackTraceLog(className, "getAndSetTenuredGenStatistics", "", "", "Attribute Not Found Exception found ", ex);
    } catch (Exception e) {
      throw e;
    }
  }

  private void getAndSetNurserySpaceStatistics(MBeanAttributeInfo[] attributes, ObjectName mbeanName) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetNurserySpaceStatistics", "", "", "Method Started, for object = " + mbeanName);

    try {
      // Same Usage handling as for the tenured pool, but written to the young generation fields.
      CompositeData data = (CompositeData)(mbServerConnection.getAttribute(mbeanName, "Usage"));

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getAndSetNurserySpaceStatistics", "", "", "Nursery data found for object = " + data + " with values : " + data.get("used") + " ," + data.get("committed"));

      currJRockitGcModel.setYoungGenAllocatedMemory(GcUtils.getValueInKB(data.get("committed")));
      currJRockitGcModel.setYoungGenUsedMemory(GcUtils.getValueInKB(data.get("used")));

    } catch (AttributeNotFoundException ex) {
      cmonLog.stackTraceLog(className, "getAndSetNurserySpaceStatistics", "", "", "Attribute Not Found Exception found ", ex);
    } catch (Exception e) {
      throw e;
    }
  }
  public void getAndSetGarbageCollectorData() throws Exception {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Method Started");

    try {
      // Every GarbageCollector MBean is visited, and its Name decides whether it counts as young,
      // old or unknown.
      ObjectName gc_name = new ObjectName ("java.lang:type=GarbageCollector,*");

      long time = 0;

      for (ObjectName mbeanName : mbServerConnection.queryNames(gc_name, null)) {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Object name : " + mbeanName);
        if (Arrays.asList(youngGcCollectors).contains(mbServerConnection.getAttribute(mbeanName, "Name"))) {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young Gc found ,and collector is : " + mbServerConnection.getAttribute(mbeanName, "Name"));
          try {
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young gc collection count " + mbServerConnection.getAttribute(mbeanName, "CollectionCount"));
            // CollectionCount is the total number of collections the MBean reports so far;
            // per-sample deltas are taken later against the previous model.
            currJRockitGcModel.setYoungCollectionCountFromMBean(GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(mbeanName, "CollectionCount")));

            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young gc collection time " + mbServerConnection.getAttribute(mbeanName, "CollectionTime"));
            double youngCollectionTImeToSet;
            // CollectionTime is in milliseconds and is converted to seconds, so 2500 ms becomes
            // 2.5.
            time = GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(mbeanName, "CollectionTime"));
            youngCollectionTImeToSet = convertTimeInMillisToSec(time);
            //if the collection count has not increased, keep the previous collection time
            currJRockitGcModel.setYoungCollectionTimeFromMBean(youngCollectionTImeToSet);

            // If the count has not grown, the previous model's stored time replaces the new
            // reading, so this sample's time delta is zero; for example, counts of 40 and 40 with
            // a stored 2.4 s keep 2.4 s even if 2.5 s was read.
            if (prevJRockitGcModel != null) {
               if(currJRockitGcModel.getYoungCollectionCountFromMBean() > prevJRockitGcModel.getYoungCollectionCountFromMBean() ) 
                {
                 currentYoungGCTIme = youngCollectionTImeToSet;  
                 currJRockitGcModel.setYoungCollectionTimeFromMBean(currentYoungGCTIme);
                }
               else 
                {
                 currentYoungGCTIme = youngCollectionTImeToSet;
                 currJRockitGcModel.setYoungCollectionTimeFromMBean(prevJRockitGcModel.getYoungCollectionTimeFromMBean());
                }
            }
              else
               currJRockitGcModel.setYoungCollectionTimeFromMBean(youngCollectionTImeToSet);

          } catch (AttributeNotFoundException ex) {
            cmonLog.stackTraceLog(className, "getAndSetGarbageCollectorData", "", "","Attribute not found ",ex);
          }
        } else if (Arrays.asList(oldGcCollectors).contains(mbServerConnection.getAttribute(mbeanName, "Name"))) {

          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Old Gc found ,and collector is : " + mbServerConnection.getAttribute(mbeanName, "Name"));
          try {
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "old gc collection count " + mbServerConnection.getAttribute(mbeanName, "CollectionCount"));
            // Old collectors follow the same count, conversion and hold-previous-time rules as
            // young ones.
            currJRockitGcModel.setOldCollectionCountFromMBean(GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(mbeanName, "CollectionCount")));

            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "old gc collection time " + mbServerConnection.getAttribute(mbeanName, "CollectionTime"));
            double oldCollectionTImeToSet;

            time = GcUtils.getLongValueFromObject(mbServerConnection.getAttribute(mbeanName, "CollectionTime"));
            oldCollectionTImeToSet = convertTimeInMillisToSec(time);
                
             currJRockitGcModel.setOldCollectionTimeFromMBean(oldCollectionTImeToSet);
             if (prevJRockitGcModel != null) {
               if(currJRockitGcModel.getOldCollectionCountFromMBean () > prevJRockitGcModel.getOldCollectionCountFromMBean () ) 
                { 
                 currentOldGCTime = oldCollectionTImeToSet;   
                 currJRockitGcModel.setOldCollectionTimeFromMBean(currentOldGCTime); 
                }
               else
                { 
                 currentOldGCTime = oldCollectionTImeToSet;        
                 currJRockitGcModel.setOldCollectionTimeFromMBean(prevJRockitGcModel.getOldCollectionTimeFromMBean());
                }
              }
            else     
                currJRockitGcModel.setOldCollectionTimeFromMBean(oldCollectionTImeToSet);    
          } catch (AttributeNotFoundException ex) {
            cmonLog.stackTraceLog(className, "getAndSetGarbageCollectorData", "", "","Attribute not found ",ex);
          }
        } else {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Unknown GC found ,and collector is : " + mbServerConnection.getAttribute(mbeanName, "Name"));
        }
      }

      // Runs after the loop, once each matched collector has stored its raw count and time; it
      // must come before the memory step, whose cumulative average divides by the cumulative GC
      // count set here.
      setCalculatedGarbageCollectorDetails();
      setGarbageCollectorMemoryData();

    } catch (Exception e) {
      throw e;
    }
  }

  private void setGarbageCollectorMemoryData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setGarbageCollectorMemoryData", "", "", "Method Started");
    try {
      if (prevJRockitGcModel != null) {
        if (cmonLog.debugLevel >= CmonLog.TRACE) 
           cmonLog.debugLog(className, "setCalculatedGarbageCollectorDetails", "", "",  "previous Model details : "+prevJRockitGcModel.toString() + "current Model details : " + currJRockitGcModel.toString());
        // Freed memory passes the previous used value first, the reverse of the count and time
        // deltas, so a drop in used memory is measured; for example, nursery use falling from
        // 80000 to 30000 is a 50000 drop.
        currJRockitGcModel.setFreedMemoryByYoungGc(GcUtils.getPositiveDifferenceValue(prevJRockitGcModel.getYoungGenUsedMemory(), currJRockitGcModel.getYoungGenUsedMemory()));
        currJRockitGcModel.setFreedMemoryByOldGc(GcUtils.getPositiveDifferenceValue(prevJRockitGcModel.getTenuredGenUsedMemory(), currJRockitGcModel.getTenuredGenUsedMemory()));

        currJRockitGcModel.setTotalFreedMemory(currJRockitGcModel.getFreedMemoryByOldGc() + currJRockitGcModel.getFreedMemoryByYoungGc());


        // Running totals add this sample's freed amounts to the previous model's totals, so they
        // build up sample by sample.
        currJRockitGcModel.setCumulativeFreedMemoryByOldGc(prevJRockitGcModel.getCumulativeFreedMemoryByOldGc() + currJRockitGcModel.getFreedMemoryByOldGc());
        currJRockitGcModel.setCumulativeFreedMemoryByYoungGc(prevJRockitGcModel.getCumulativeFreedMemoryByYoungGc() + currJRockitGcModel.getFreedMemoryByYoungGc());
        currJRockitGcModel.setCumulativeTotalFreedMemory(prevJRockitGcModel.getCumulativeTotalFreedMemory() + currJRockitGcModel.getTotalFreedMemory());

        // Average freed memory per collection over the whole run, using the cumulative GC count
        // set by setCalculatedGarbageCollectorDetails.
        currJRockitGcModel.setCumulativeAverageFreedMemory(GcUtils.calculateAvgValue(currJRockitGcModel.getCumulativeTotalFreedMemory(),currJRockitGcModel.getCumulativeNumberOfGc()));
      }
    } catch (Exception e) {
      // Logged here and then rethrown, so the caller also sees the failure.
      cmonLog.stackTraceLog(className, "setGarbageCollectorMemoryData", "", "","Exception found ",e);
      throw e;
    }
  }
  /**
   * Dividing by 1000.0 keeps the fraction: 1234 ms gives 1.234 s rather than 1.
   */
  private double convertTimeInMillisToSec(long value){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "", "Method Started for value:"+value);
     double dd=0;
    try{
       dd=value/1000.0;
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "",   "returning value:"+dd);

      return  dd;
    }catch(Exception e){
         if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "",   "Exceptiong occured, so returning value zero :"+dd);
      return dd;
    }
  }
  /**
   * Derives per-sample and cumulative GC counts, times, averages and time percentages from the raw
   * MBean values in the current and previous models; with no previous model, only the cumulative
   * interval is touched.
   */
  private void setCalculatedGarbageCollectorDetails() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "", "Method Started");



    // On the first sample, with no previous model, the cumulative interval is zero, since that
    // sample adds no GC delta. Otherwise it is overwritten below with the running sum.
    currJRockitGcModel.setCumulativeInterval(0);

    if (prevJRockitGcModel != null) {

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setCalculatedGarbageCollectorDetails", "", "", "previous Model details : " + prevJRockitGcModel.toString() + "current Model details : " + currJRockitGcModel.toString());


      // Count deltas pass the current value first; for example, old counts of 12 then 15 give 3
      // old collections in this sample.
      currJRockitGcModel.setNumberOfOldGc(GcUtils.getPositiveDifferenceValue(currJRockitGcModel.getOldCollectionCountFromMBean(), prevJRockitGcModel.getOldCollectionCountFromMBean()));
      currJRockitGcModel.setNumberOfYoungGc(GcUtils.getPositiveDifferenceValue(currJRockitGcModel.getYoungCollectionCountFromMBean(), prevJRockitGcModel.getYoungCollectionCountFromMBean()));
      currJRockitGcModel.setTotalNumberOfGc(currJRockitGcModel.getNumberOfOldGc() + currJRockitGcModel.getNumberOfYoungGc());

      // Each cumulative count is this sample's delta plus the previous model's running total.
      currJRockitGcModel.setCumulativeNumberOfOldGc(currJRockitGcModel.getNumberOfOldGc() + prevJRockitGcModel.getCumulativeNumberOfOldGc());
      currJRockitGcModel.setCumulativeNumberOfYoungGc(currJRockitGcModel.getNumberOfYoungGc() + prevJRockitGcModel.getCumulativeNumberOfYoungGc());
      currJRockitGcModel.setCumulativeNumberOfGc(currJRockitGcModel.getTotalNumberOfGc() + prevJRockitGcModel.getCumulativeNumberOfGc());

      // Time deltas use the held times set in the collector loop, so a sample with no new
      // collections adds no time.
      currJRockitGcModel.setTimeTakenByOldGc(GcUtils.getPositiveDifferenceValue(currJRockitGcModel.getOldCollectionTimeFromMBean(), prevJRockitGcModel.getOldCollectionTimeFromMBean()));
      currJRockitGcModel.setTimeTakenByYoungGc(GcUtils.getPositiveDifferenceValue(currJRockitGcModel.getYoungCollectionTimeFromMBean(), prevJRockitGcModel.getYoungCollectionTimeFromMBean()));
      currJRockitGcModel.setTimeTakenByGc(currJRockitGcModel.getTimeTakenByYoungGc() + currJRockitGcModel.getTimeTakenByOldGc());
 

      currJRockitGcModel.setCumulativeTimeTakenByOldGc(currJRockitGcModel.getTimeTakenByOldGc() + prevJRockitGcModel.getCumulativeTimeTakenByOldGc());
      currJRockitGcModel.setCumulativeTimeTakenByYoungGc(currJRockitGcModel.getTimeTakenByYoungGc() + prevJRockitGcModel.getCumulativeTimeTakenByYoungGc());
      currJRockitGcModel.setCumulativeTimeTakenByGc(currJRockitGcModel.getTimeTakenByGc() + prevJRockitGcModel.getCumulativeTimeTakenByGc());

      // Each sample adds this reader's interval; with a constant interval of 10000, three samples
      // after the first give 30000.
      currJRockitGcModel.setCumulativeInterval(interval + prevJRockitGcModel.getCumulativeInterval());

      // Averages divide this sample's time by its count, for example 0.3 s over 3 old collections;
      // a zero count is left to GcUtils.calculateAvgValue.
      currJRockitGcModel.setAverageTimePerOldGc(GcUtils.calculateAvgValue(currJRockitGcModel.getTimeTakenByOldGc(), currJRockitGcModel.getNumberOfOldGc()));
      currJRockitGcModel.setAverageTimePerYoungGc(GcUtils.calculateAvgValue(currJRockitGcModel.getTimeTakenByYoungGc(), currJRockitGcModel.getNumberOfYoungGc()));
      currJRockitGcModel.setAverageTimePerGc(GcUtils.calculateAvgValue(currJRockitGcModel.getTimeTakenByGc(), currJRockitGcModel.getTotalNumberOfGc()));

      /*because in object time in sec so we need to convert it in millisec and then calculate the percent value*/
      double timeTakenByGc = ((currJRockitGcModel.getTimeTakenByGc()) * 1000);
      // Cumulative GC time gets the same seconds-to-milliseconds scaling, to match the cumulative
      // interval.
      double timeCumulativeTakenByGc = (currJRockitGcModel.getCumulativeTimeTakenByGc()) * 1000;

      // Both operands are now in milliseconds: for example, 0.25 s of GC time becomes 250 against
      // an interval of 10000, and the cumulative percentage uses the cumulative interval instead.
      currJRockitGcModel.setAverageUsedTimeInPct(GcUtils.calculatePctValue(timeTakenByGc, interval));
      currJRockitGcModel.setCumulativeUsedTimeInPct(GcUtils.calculatePctValue(timeCumulativeTakenByGc, currJRockitGcModel.getCumulativeInterval()));

    }
  }

}
