/*
 * Samples garbage-collection and memory figures over a JMX connection and writes them into a
 * current model. It derives per-sample and running figures by comparing the new readings with the
 * previous sample's model. getAndSetModelData first walks every GarbageCollector MBean, sorts each
 * one by its Name attribute into a young or an old bucket, and stores its raw cumulative count and
 * time. It then computes deltas, running sums, averages and time shares, and after that reads heap
 * and non-heap usage from the Memory MBean. The previous model is null on the first sample, so
 * only raw readings are stored and the cumulative interval is set to zero; only the current model
 * is ever written.
 */
package com.dorrerio.monitoring.java.gc_jmx;

import java.util.Arrays;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import monitor.common.CmonLog;

public class IBMGCDataReader extends GenericGcDataReader {
  private IBMGCModel currIBMModel = null;
  /**
   * Read-only source of the last sample's raw readings and running totals; when it is null, every
   * delta, running-total and share calculation is skipped.
   */
  private IBMGCModel prevIBMModel = null;
  private CmonLog cmonLog = null;
  /**
   * Length of one sample, replaced by the constructor. It is added to the running interval each
   * sample and is the denominator of the per-sample GC time share.
   */
  private long interval = 10000L;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "IBMGCDataReader";
  /**
   * Matched with List.contains, so a collector's Name attribute must equal one of these strings
   * exactly. Collectors named in neither list are only logged at DEBUG level and add nothing to
   * any figure.
   */
  private String[] youngGcCollectors =
      new String[] { "Copy", "ParNew", "PS Scavenge", "G1 Young Generation" };
  private String[] oldGcCollectors =
      new String[] { "MarkSweepCompact", "ConcurrentMarkSweep", "PS MarkSweep", "G1 Mixed", "G1 Old Generation" };
  /**
   * Hold the latest raw collection time in seconds for each bucket; later calculations read the
   * model's stored times, not these fields.
   */
  private double currentOldGCTime = 0;
  private double currentYoungGCTIme = 0;

  public IBMGCDataReader(GenericGcModel currModel, GenericGcModel prevModel, CmonLog cmonLog, long interval,
      MBeanServerConnection mbServerConnection) {
    // Casts rather than checks, so a model of another GenericGcModel subtype throws
    // ClassCastException here.
    this.currIBMModel = (IBMGCModel) currModel;
    this.prevIBMModel = (IBMGCModel) prevModel;
    this.cmonLog = cmonLog;
    this.interval = interval;
    this.mbServerConnection = mbServerConnection;
  }

  /**
   * GC figures are read and derived first, so if that step throws, heap and non-heap values for
   * this sample are never read. Exceptions from either step propagate unchanged to the caller.
   */
  @Override
  public void getAndSetModelData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called.");
    try {
      getAndSetGarbageCollectorData();
      getAndSetHeapMemoryData();
    } catch (Exception e) {
      throw e;
    }

  }

  /**
   * Reads committed and used amounts for heap and non-heap memory, stores them in KB through
   * GcUtils.getValueInKB, and derives the used share of committed. Heap values are stored before
   * NonHeapMemoryUsage is requested, so if that attribute is missing the heap fields are already
   * set and only the non-heap fields keep their earlier values. That case is logged with a stack
   * trace and not rethrown; any other exception propagates.
   */
  public void getAndSetHeapMemoryData() throws Exception {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetHeapMemoryData", "", "", "Method Started. ");

    try {
      ObjectName objectName = null;
      objectName = new ObjectName("java.lang:type=Memory");
      CompositeData compositeData = (CompositeData) mbServerConnection.getAttribute(objectName, "HeapMemoryUsage");

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "getAndSetHeapMemoryData", "", "", "Heap data found for object = " 
                                       + compositeData + " with values : " + compositeData.get("used") + " ,"  + compositeData.get("committed"));

      currIBMModel.setHeapAlloctedMemory(GcUtils.getValueInKB(compositeData.get("committed")));
      currIBMModel.setHeapUsedMemory(GcUtils.getValueInKB(compositeData.get("used")));
      currIBMModel.setHeapUsedMemoryPct(
          GcUtils.calculatePctValue(currIBMModel.getHeapUsedMemory(), currIBMModel.getHeapAlloctedMemory()));

      // Reuses the same Memory ObjectName; the non-heap totals go into the permGen fields, so
      // those fields cover all non-heap memory the MBean reports.
      compositeData = (CompositeData) mbServerConnection.getAttribute(objectName, "NonHeapMemoryUsage");

      currIBMModel.setPermGenAllocatedMemory(GcUtils.getValueInKB(compositeData.get("committed")));
      currIBMModel.setPermGenUsedMemory(GcUtils.getValueInKB(compositeData.get("used")));
      currIBMModel.setPermGenUsedMemoryPct(
          GcUtils.calculatePctValue(currIBMModel.getPermGenUsedMemory(), currIBMModel.getPermGenAllocatedMemory()));

    } catch (AttributeNotFoundException e) {
      cmonLog.stackTraceLog(className, "getAndSetSurvivorSpaceStatistics", "", "",
          "Attribute Not Found Exception found ", e);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Divides as a double so fractions survive: 2500 ms gives 2.5 s, where long division would give
   * 2.
   */
  private double convertTimeInMillisToSec(long collectionTime) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "", "Method Started for value:" + collectionTime);

    double collectionTimeInSeconds = 0;
    try {
      collectionTimeInSeconds = (double) collectionTime / 1000;
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "",
            "returning value:" + collectionTimeInSeconds);
      return collectionTimeInSeconds;
    } catch (Exception e) {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "convertTimeInMillisToSec", "", "",
            "Exceptiong occured, so returning value zero :" + collectionTimeInSeconds);
      return collectionTimeInSeconds;
    }
  }

  /**
   * Looks up every MBean matching the GarbageCollector pattern, reads each one's Name, and stores
   * count and time for collectors on the young or old list. If several collectors match the same
   * list, each overwrites the previous one's values, so the last one visited wins. A failure
   * reading count or time for one collector is logged and the loop moves on. Failures in the query
   * itself or in reading Name propagate. Derived figures are computed once, after the loop.
   */
  private void getAndSetGarbageCollectorData() throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Method Started");

    try {
      ObjectName objectName = null;
      objectName = new ObjectName("java.lang:type=GarbageCollector,*");
      for (ObjectName gcCollectors : mbServerConnection.queryNames(objectName, null)) {

        // Name is fetched from the server again for each check and each log line, so one collector
        // can cost up to three getAttribute calls.
        if (Arrays.asList(youngGcCollectors)
            .contains(
                    mbServerConnection.getAttribute(gcCollectors, "Name"))) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                "young Gc found ,and collector is : " 
          + mbServerConnection.getAttribute(gcCollectors, "Name"));

          try {
            long youngGCCount = GcUtils.getLongValueFromObject(
                mbServerConnection.getAttribute(gcCollectors, "CollectionCount"));
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                  "young gc collection count " + youngGCCount);
            // Stored before CollectionTime is read, so if that read fails, this sample's count is
            // still set while the time keeps its earlier value.
            currIBMModel.setYoungCollectionCountFromMBean(youngGCCount);

            double collectionTimeInSeconds = convertTimeInMillisToSec(GcUtils.getLongValueFromObject(
                mbServerConnection.getAttribute(gcCollectors, "CollectionTime")));
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                  "young gc collection time in second = " + collectionTimeInSeconds);
            currIBMModel.setYoungCollectionTimeFromMBean(collectionTimeInSeconds);
            // Time only advances when the collection count rose since the previous sample;
            // otherwise the previous stored time is carried over and the later time delta is zero.
            // Example: previous count 10 and time 1.2 s, now count 12 and time 1.5 s, stores 1.5
            // and gives a 0.3 s delta. If the count is still 10 and the time reads 1.25 s, 1.2 is
            // kept and the delta is 0.
            if(prevIBMModel!=null)
            {
              if(youngGCCount > prevIBMModel.getYoungCollectionCountFromMBean()){
                currentYoungGCTIme = collectionTimeInSeconds;
                currIBMModel.setYoungCollectionTimeFromMBean(currentYoungGCTIme);
              }else{
                currentYoungGCTIme = collectionTimeInSeconds;
                currIBMModel.setYoungCollectionTimeFromMBean(prevIBMModel.getYoungCollectionTimeFromMBean());
              }
            }else{
              currIBMModel.setYoungCollectionTimeFromMBean(collectionTimeInSeconds);
            }
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getAndSetGarbageCollectorData", "", "", "Attribute not found ", e);
          }
        } else if (Arrays.asList(oldGcCollectors)
            .contains(
                    mbServerConnection.getAttribute(gcCollectors, "Name"))) {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                "Old Gc found ,and collector is : " 
          + mbServerConnection.getAttribute(gcCollectors, "Name"));

          try {
            long oldGCCount = GcUtils.getLongValueFromObject(
                mbServerConnection.getAttribute(gcCollectors, "CollectionCount"));
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                  "old gc collection count = " + oldGCCount);
            currIBMModel.setOldCollectionCountFromMBean(oldGCCount);

            double collectionTimeInSeconds = convertTimeInMillisToSec(GcUtils.getLongValueFromObject(
                mbServerConnection.getAttribute(gcCollectors, "CollectionTime")));
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "",
                  "old gc collection time in sec = " + collectionTimeInSeconds);
            // Same rule as the young branch: the old collection time only moves forward when the
            // old count has grown since the previous sample, and with no previous sample the raw
            // time is stored.
            if(prevIBMModel!=null)
            {
              if(oldGCCount > prevIBMModel.getOldCollectionCountFromMBean()){
                currentOldGCTime = collectionTimeInSeconds;
                currIBMModel.setOldCollectionTimeFromMBean(currentOldGCTime);
              }else{
                currentOldGCTime = collectionTimeInSeconds;
                currIBMModel.setOldCollectionTimeFromMBean(prevIBMModel.getOldCollectionTimeFromMBean());
              }
            }else{
              currIBMModel.setOldCollectionTimeFromMBean(collectionTimeInSeconds);
            }

          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getAndSetGarbageCollectorData", "", "", "Attribute not found = ", e);
          }
        } else if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "Unknown GC found ,and collector is : "
              + mbServerConnection.getAttribute(gcCollectors, "Name"));
      }
      // Runs after the loop so both buckets' counts and times for this sample are in place before
      // deltas are taken.
      setCalculatedGarbageCollectorDetails();
    } catch (Exception e) {
      throw e;
    }

  }

  /**
   * Turns the raw cumulative MBean readings of the current and previous models into per-sample
   * deltas, running totals, per-collection averages and GC time shares. Each running total is this
   * sample's delta plus the previous model's running total. The totals therefore depend on the
   * caller passing, as prevModel, the model filled by the prior call.
   */
  private void setCalculatedGarbageCollectorDetails() {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "", "Method Started");
     // setting current cumulative interval: zero, since the first sample adds no GC delta
    currIBMModel.setCumulativeInterval(0);
    if (prevIBMModel != null)// Making this in a if condition so that from the 2nd iteration onwards it can be run.
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setCalculatedGarbageCollectorDetails", "", "",
        "previous model data = " + prevIBMModel.toString() + ", current model data = " + currIBMModel.toString());

      // Set number of garbage collections
      currIBMModel.setNumberOfOldGc(GcUtils.getPositiveDifferenceValue(currIBMModel.getOldCollectionCountFromMBean(),
              prevIBMModel.getOldCollectionCountFromMBean()));

      currIBMModel.setNumberOfYoungGc(GcUtils.getPositiveDifferenceValue(currIBMModel.getYoungCollectionCountFromMBean(),
                   prevIBMModel.getYoungCollectionCountFromMBean()));
      // Sums the two buckets only, so a collector matching neither list is not counted.
      currIBMModel.setTotalNumberOfGc(currIBMModel.getNumberOfOldGc() + currIBMModel.getNumberOfYoungGc());

      currIBMModel.setCumulativeNumberOfOldGc(currIBMModel.getNumberOfOldGc() + prevIBMModel.getCumulativeNumberOfOldGc());
      currIBMModel.setCumulativeNumberOfYoungGc(currIBMModel.getNumberOfYoungGc() + prevIBMModel.getCumulativeNumberOfYoungGc());
      currIBMModel.setCumulativeNumberOfGc(currIBMModel.getTotalNumberOfGc() + prevIBMModel.getCumulativeNumberOfGc());

      // set time taken by garbage collection
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "",
            "Previous sample old collection time = " + prevIBMModel.getOldCollectionTimeFromMBean()
                + ", Current sample old collection time = " + currIBMModel.getOldCollectionTimeFromMBean()
                + ", difference old collection time = "
                + GcUtils.getPositiveDifferenceValue(currIBMModel.getOldCollectionTimeFromMBean(),
                    prevIBMModel.getOldCollectionTimeFromMBean()));
      currIBMModel.setTimeTakenByOldGc(GcUtils.getPositiveDifferenceValue(currIBMModel.getOldCollectionTimeFromMBean(),
                   prevIBMModel.getOldCollectionTimeFromMBean()));
      currIBMModel.setTimeTakenByYoungGc(GcUtils.getPositiveDifferenceValue(currIBMModel.getYoungCollectionTimeFromMBean(),
                   prevIBMModel.getYoungCollectionTimeFromMBean()));
      currIBMModel.setTimeTakenByGc(currIBMModel.getTimeTakenByYoungGc() + currIBMModel.getTimeTakenByOldGc());

      currIBMModel.setCumulativeTimeTakenByOldGc(
          currIBMModel.getTimeTakenByOldGc() + prevIBMModel.getCumulativeTimeTakenByOldGc());
      currIBMModel.setCumulativeTimeTakenByYoungGc(
          currIBMModel.getTimeTakenByYoungGc() + prevIBMModel.getCumulativeTimeTakenByYoungGc());
      currIBMModel.setCumulativeTimeTakenByGc(currIBMModel.getTimeTakenByGc() + prevIBMModel.getCumulativeTimeTakenByGc());

      //calculate cumulative interval
      currIBMModel.setCumulativeInterval(interval + prevIBMModel.getCumulativeInterval());

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "",
          "Time taken by old GC = " + currIBMModel.getTimeTakenByOldGc() + ", Number of old GC = "
              + currIBMModel.getNumberOfOldGc() + ", Average Time per Old GC = "
              + GcUtils.calculateAvgValue(currIBMModel.getTimeTakenByOldGc(), currIBMModel.getNumberOfOldGc()));

      // setting the average time per old gc/young gc and per gc(complete calculation).
      currIBMModel.setAverageTimePerOldGc(
          GcUtils.calculateAvgValue(currIBMModel.getTimeTakenByOldGc(), currIBMModel.getNumberOfOldGc()));
      currIBMModel.setAverageTimePerYoungGc(
          GcUtils.calculateAvgValue(currIBMModel.getTimeTakenByYoungGc(), currIBMModel.getNumberOfYoungGc()));
      // Each average passes a bucket's time delta and its count delta to
      // GcUtils.calculateAvgValue, for example 0.3 s and 2 young collections.
      currIBMModel.setAverageTimePerGc(GcUtils.calculateAvgValue(currIBMModel.getTimeTakenByGc(), currIBMModel.getTotalNumberOfGc()));

      // convert time taken by gc from sec to millisec
      double timeTakeByGcInMillSec = currIBMModel.getTimeTakenByGc() * 1000;
      // Both GC times are scaled from seconds to milliseconds before being set against interval
      // values: a 0.3 s delta becomes 300 and is passed with an interval such as 10000.
      double cumulativeTimeTakeByGcInMillSec = currIBMModel.getCumulativeTimeTakenByGc() * 1000;
      currIBMModel.setAverageUsedTimeInPct(GcUtils.calculatePctValue(timeTakeByGcInMillSec, this.interval));
      // Uses the running GC time against the running interval, so this share covers every sample
      // since the first one rather than just the latest interval.
      currIBMModel.setCumulativeUsedTimeInPct(GcUtils.calculatePctValue(cumulativeTimeTakeByGcInMillSec, currIBMModel.getCumulativeInterval()));
    }
  }
}
