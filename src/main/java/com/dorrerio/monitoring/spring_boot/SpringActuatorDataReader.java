/*
 * Turns one JSON sample of JVM metrics into a SpringBootMetricModel, then works out per-interval
 * and running garbage-collection figures by comparing it with the sample before it.
 * parseResponseStrAndSetData builds a fresh current model on each call. It copies the memory,
 * thread, class, uptime and session values, sends the four GC keys through
 * getAndSetGarbageCollectorData, computes memory percentages, and then calls
 * setCalculatedGarbageCollectorDetails. printResult promotes the current model to the previous
 * one, so the two model fields carry state between samples and each cycle is expected to run
 * parse, then print. The first cycle produces no output, and GC deltas appear from the second
 * parse onward.
 */
package com.dorrerio.monitoring.spring_boot;

import com.dorrerio.monitoring.java.gc_jmx.GcUtils;

import java.util.ArrayList;
import java.util.Set;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class SpringActuatorDataReader extends SpringDataReader
{
  /**
   * Supplies the sampling interval, which sizes each new model and is the denominator of the
   * per-interval GC time percentage.
   */
  private SpringBootMonConfig configuration;
  /**
   * Used as the class label in every log call made here.
   */
  private final String className = "SpringActuatorDataReader";

  /**
   * Replaced on every parse call; it holds the sample being filled in and is the one printResult
   * emits.
   */
  private SpringBootMetricModel currentSpringBootModel = null;
  /**
   * Assigned only in printResult and read by setCalculatedGarbageCollectorDetails as the baseline
   * for deltas and running totals. It stays null until printResult has run once, so the first
   * parse computes no GC deltas.
   */
  private SpringBootMetricModel prevSpringBootModel = null;
  

  public SpringActuatorDataReader(SpringBootMonConfig monConfig)
  {
    this.configuration = monConfig;
  }

  /**
   * Reads a young (parnew) or old (concurrentmarksweep) GC count or time entry into the current model.
   */
  public void getAndSetGarbageCollectorData(String key, JSONObject childObj)
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "getAndSetGarbageCollectorData","", "", "method called.");

    try
    {
      double value = 0;
      double time = 0;
      // The outer test separates the two parnew keys from everything else. The else branch acts
      // only on the two concurrentmarksweep keys, so any other key passes through without changing
      // the model.
      if(key.equalsIgnoreCase("gc.parnew.count") || key.equalsIgnoreCase("gc.parnew.time"))
      {
      if (key.equalsIgnoreCase("gc.parnew.count"))
      {
        // The count is parsed as a double, so both "12" and "12.0" are accepted. A non-numeric
        // value throws, and the catch below logs it.
        value = Double.parseDouble(childObj.get("gc.parnew.count").toString());
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young gc collection count " + value);
        
        currentSpringBootModel.setYoungCollectionCountFromSample(value);
      }

      
      if (key.equalsIgnoreCase("gc.parnew.time"))
      {
        // The time is parsed as a long, so a fractional value such as "12.5" throws
        // NumberFormatException. The catch logs it and the young time stays unset in the model.
        long timeInMillis = Long.parseLong(childObj.get("gc.parnew.time").toString());
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young gc collection time " + timeInMillis);

        // Stored in seconds via the inherited helper. setCalculatedGarbageCollectorDetails later
        // multiplies GC time by 1000 before taking a percentage of the interval.
        time = convertTimeInMillisToSec(timeInMillis);
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "young gc collection time in sec = " + time);

        
        currentSpringBootModel.setYoungCollectionTimeFromSample(time);
      }
    }
      
    else {
      // Reached for any key that is not a parnew key. Only the exact concurrentmarksweep names
      // (ignoring case) set old-generation values.
      if (key.equalsIgnoreCase("gc.concurrentmarksweep.count"))
      {
        value = Double.parseDouble(childObj.get("gc.concurrentmarksweep.count").toString());
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "old gc collection count " + value);
        
        currentSpringBootModel.setOldCollectionCountFromSample(value);
      }
      
      if (key.equalsIgnoreCase("gc.concurrentmarksweep.time"))
      {
        long timeInMillis = Long.parseLong(childObj.get("gc.concurrentmarksweep.time").toString());
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "old gc collection time " + timeInMillis);

        time = convertTimeInMillisToSec(timeInMillis);
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, "getAndSetGarbageCollectorData", "", "", "old gc collection time in sec = " + time);
       
        currentSpringBootModel.setOldCollectionTimeFromSample(time);
      }
    }
    }  
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetGarbageCollectorData","", "","Exception in calculating data = ", e);
    }
  }

  /**
   * Returns 0 if an exception escapes, 2 if all 22 expected keys are missing, and 1 otherwise,
   * even when some keys are missing. Each missing key appends a label to errStr and adds one to
   * count. The 18 plain metrics contribute 18 and the four GC keys contribute 4, which is where
   * the total of 22 comes from.
   */
  @Override
  public byte parseResponseStrAndSetData(JSONObject jsonResponse, StringBuilder errStr)
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "method called to parse response = " + jsonResponse);
    
    try
    {
      int count = 0;
      // A new model on each call means a key absent from this response leaves that field at the
      // model's default rather than carrying over the previous sample's value.
      currentSpringBootModel = new SpringBootMetricModel(configuration.getInterval());

      Set<String> keys = jsonResponse.keySet();
          if(keys.contains("mem"))
          {
          // Memory values arrive in KB and are stored in MB by the inherited helper. The same
          // conversion applies to the heap and non-heap figures below.
          currentSpringBootModel.setTotalAlloctedMemory(getMBValueFromKB(jsonResponse.get("mem").toString()));
          }
          else {
            errStr.append("Total Allocated Memory, ");
            count++;
          }
          
          if(keys.contains("mem.free"))
          {
          currentSpringBootModel.setTotalFreeMemory(getMBValueFromKB(jsonResponse.get("mem.free").toString()));
          }
          else {
            errStr.append("Total Free Memory, ");
            count++;
          }
          
          if(keys.contains("processors"))
          {
          currentSpringBootModel.setProcessorsCount(Double.parseDouble(jsonResponse.get("processors").toString()));
          }
          else {
            errStr.append("Total processors, ");
            count++;
          }
          
          if(keys.contains("instance.uptime"))
          {
          // Uptime values arrive in milliseconds and are stored in seconds by the inherited
          // helper.
          currentSpringBootModel.setInstanceUptime(getSecondsFromMiliSec(jsonResponse.get("instance.uptime").toString()));
          }
          else {
            errStr.append("Total Instance Uptime, ");
            count++;
          }
          
          if(keys.contains("uptime"))
          {
          currentSpringBootModel.setUptime(getSecondsFromMiliSec(jsonResponse.get("uptime").toString()));
          }
          else {
            errStr.append("Total uptime, ");
            count++;
          }
          
          if(keys.contains("systemload.average"))
          {
          currentSpringBootModel.setSystemloadAverage(Double.parseDouble(jsonResponse.get("systemload.average").toString()));
          }
          else {
            errStr.append("Total System Load Average, ");
            count++;
          }
          
          if(keys.contains("heap.committed"))
          {
          currentSpringBootModel.setHeapAlloctedMemory(getMBValueFromKB(jsonResponse.get("heap.committed").toString()));
          }
          else {
            errStr.append("Total Heap Committed, ");
            count++;
          }
          
          if(keys.contains("heap.used"))
          {
          currentSpringBootModel.setHeapUsedMemory(getMBValueFromKB(jsonResponse.get("heap.used").toString()));
          }
          else {
            errStr.append("Total Heap Used, ");
            count++;
          }
          
          if(keys.contains("nonheap.committed"))
          {
          currentSpringBootModel.setNonHeapAlloctedMemory(getMBValueFromKB(jsonResponse.get("nonheap.committed").toString()));
          }
          else {
            errStr.append("Total Non Heap Committed, ");
            count++;
          }
          
          if(keys.contains("nonheap.used"))
          {
          currentSpringBootModel.setNonHeapUsedMemory(getMBValueFromKB(jsonResponse.get("nonheap.used").toString()));
          }
          else {
            errStr.append("Total Non Heap Used, ");
            count++;
          }
          
          if(keys.contains("threads.peak"))
          {
          currentSpringBootModel.setThreadsPeak(Double.parseDouble(jsonResponse.get("threads.peak").toString()));
          }
          else {
            errStr.append("Total Threads Peak, ");
            count++;
          }
          
          if(keys.contains("threads.daemon"))
          {
          currentSpringBootModel.setThreadsDaemon(Double.parseDouble(jsonResponse.get("threads.daemon").toString()));
          }
          else {
            errStr.append("Total Threads Daemon, ");
            count++;
          }
          
          if(keys.contains("threads.totalStarted"))
          {
          currentSpringBootModel.setThreadsTotalStarted(Double.parseDouble(jsonResponse.get("threads.totalStarted").toString()));
          }
          else {
            errStr.append("Total threads Started, ");
            count++;
          }
          
          if(keys.contains("threads"))
          {
          currentSpringBootModel.setThreads(Double.parseDouble(jsonResponse.get("threads").toString()));
          }
          else {
            errStr.append("Total threads, ");
            count++;
          }
          
          if(keys.contains("classes"))
          {
          currentSpringBootModel.setClasses(Double.parseDouble(jsonResponse.get("classes").toString()));
          }
          else {
            errStr.append("Total classes, ");
            count++;
          }
          
          if(keys.contains("classes.loaded"))
          {
          currentSpringBootModel.setClassesLoaded(Double.parseDouble(jsonResponse.get("classes.loaded").toString()));
          }
          else {
            errStr.append("Total Classes Loaded, ");
            count++;
          }
          
          if(keys.contains("classes.unloaded"))
          {
          currentSpringBootModel.setClassesUnloaded(Double.parseDouble(jsonResponse.get("classes.unloaded").toString()));
          }
          else {
            errStr.append("Total Classes Unloaded, ");
            count++;
          }
          
          if(keys.contains("httpsessions.active"))
          {
          currentSpringBootModel.setHttpsessionsActive(Double.parseDouble(jsonResponse.get("httpsessions.active").toString()));
          }
          else {
            errStr.append("Total Http Sessions, ");
            count++;
          }
          
          
          // The four GC keys are only checked for presence here; their values are read later, in
          // the loop over keys. Unlike the labels above, these labels are appended without a ", "
          // separator.
          if(!keys.contains("gc.parnew.count"))
          {
            errStr.append("Young Collection Count");
            count++;
          }
          
          
          if(!keys.contains("gc.parnew.time"))
          {
            errStr.append("Young Collection Time");
            count++;
          }
          
          if(!keys.contains("gc.concurrentmarksweep.count"))
          {
            errStr.append("Concurrent Marksweep Count");
            count++;
          }
          
          if(!keys.contains("gc.concurrentmarksweep.time"))
          {
            errStr.append("Concurrent Marksweep Time");
            count++;
          }
          
          // none of the expected metrics were present
          if(count==22)
            return 2;
          
          // Matching here ignores case. getAndSetGarbageCollectorData then fetches the value using
          // its own lowercase key spelling.
          for (String key : keys)
          {
            if(key.equalsIgnoreCase("gc.parnew.count") || key.equalsIgnoreCase("gc.parnew.time") || 
                key.equalsIgnoreCase("gc.concurrentmarksweep.count") || key.equalsIgnoreCase("gc.concurrentmarksweep.time"))
            {
            getAndSetGarbageCollectorData(key, jsonResponse);
            }
          }
         
      // Total used memory is derived from allocated and free memory. It must be set before the
      // total used percentage at the last of these four lines, which reads it back.
      currentSpringBootModel.setTotalUsedMemory(GcUtils.getPositiveDifferenceValue(currentSpringBootModel.getTotalAlloctedMemory(), currentSpringBootModel.getTotalFreeMemory()));
      // Each percentage divides a used value by its allocated counterpart, for example 256 MB used
      // of 512 MB committed heap.
      currentSpringBootModel.setHeapUsedMemoryPct(GcUtils.calculatePctValue(currentSpringBootModel.getHeapUsedMemory(), currentSpringBootModel.getHeapAlloctedMemory()));
      currentSpringBootModel.setNonHeapUsedMemoryPct(GcUtils.calculatePctValue(currentSpringBootModel.getNonHeapUsedMemory(), currentSpringBootModel.getNonHeapAlloctedMemory()));
      currentSpringBootModel.setTotalUsedMemoryPct(GcUtils.calculatePctValue(currentSpringBootModel.getTotalUsedMemory(), currentSpringBootModel.getTotalAlloctedMemory()));
      
      // Must run after the GC loop above, because it reads the sample counts and times that loop
      // stored on the current model.
      setCalculatedGarbageCollectorDetails();

      // The log label here and in the catch below differs from the method's name.
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "parseResponseJsonAndSetData", "", "", "Data set into the model = " + this.currentSpringBootModel.toString());
        
      // Returned even when some metrics were missing; errStr tells the caller which ones.
      return 1;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseResponseJsonAndSetData", "", "", "Exception in parsing response = ", e);
      // Parse errors, for example a non-numeric value, end here and leave currentSpringBootModel
      // partly filled.
      return 0;
    }
  }

  /**
   * Fills the interval and cumulative GC fields of the current model from the difference between
   * its raw sample values and those of prevSpringBootModel. Without a previous model only the
   * cumulative interval is set, to zero.
   */
  private void setCalculatedGarbageCollectorDetails()
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "", "Method Started");

    // Starts the running interval at zero, since the first sample adds no GC delta. It is
    // overwritten below once a previous sample exists.
    currentSpringBootModel.setCumulativeInterval(0);
    
    if (this.prevSpringBootModel != null)
    {
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setCalculatedGarbageCollectorDetails", "", "", "previous model data = " +this. prevSpringBootModel.toString() + ", current model data = " + 
        this.currentSpringBootModel.toString());
      
      // Sample counts are cumulative since the JVM started, so the count for this interval is the
      // difference between samples. For example, old counts of 46 now and 40 before give 6 old
      // collections.
      currentSpringBootModel.setNumberOfOldGc(GcUtils.getPositiveDifferenceValue(currentSpringBootModel.getOldCollectionCountFromSample(), this.prevSpringBootModel.getOldCollectionCountFromSample()));
      currentSpringBootModel.setNumberOfYoungGc(GcUtils.getPositiveDifferenceValue(currentSpringBootModel.getYoungCollectionCountFromSample(), this.prevSpringBootModel.getYoungCollectionCountFromSample()));
      // The combined count is the sum of the two generations, for example 6 old plus 20 young
      // gives 26.
      currentSpringBootModel.setTotalNumberOfGc(currentSpringBootModel.getNumberOfOldGc() + currentSpringBootModel.getNumberOfYoungGc());
      
      //set cumulative values
      currentSpringBootModel.setCumulativeNumberOfOldGc(currentSpringBootModel.getNumberOfOldGc() + this.prevSpringBootModel.getCumulativeNumberOfOldGc());
      // Each running total adds this interval's delta to the previous model's running total.
      // Because the previous model was itself the current model one cycle earlier, the totals
      // build up across samples.
      currentSpringBootModel.setCumulativeNumberOfYoungGc(currentSpringBootModel.getNumberOfYoungGc() + this.prevSpringBootModel.getCumulativeNumberOfYoungGc());
      currentSpringBootModel.setCumulativeNumberOfGc(currentSpringBootModel.getTotalNumberOfGc() + this.prevSpringBootModel.getCumulativeNumberOfGc());
      
      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "", "Previous sample old collection time = " + 
      currentSpringBootModel.getTimeTakenByOldGc() + ", Current sample old collection time = " + currentSpringBootModel.getTimeTakenByOldGc()
                  + ", difference old collection time = " + GcUtils.getPositiveDifferenceValue
                  (currentSpringBootModel.getTimeTakenByOldGc(), this.prevSpringBootModel.getTimeTakenByOldGc()));
      
      // Times follow the same delta rule as the counts and are in seconds. For example, 3.5 s now
      // and 3.2 s before give 0.3 s spent in old GC during the interval.
      currentSpringBootModel.setTimeTakenByOldGc(GcUtils.getPositiveDifferenceValue(currentSpringBootModel.getOldCollectionTimeFromSample(), this.prevSpringBootModel.getOldCollectionTimeFromSample()));
      currentSpringBootModel.setTimeTakenByYoungGc(GcUtils.getPositiveDifferenceValue(currentSpringBootModel.getYoungCollectionTimeFromSample(), this.prevSpringBootModel.getYoungCollectionTimeFromSample()));
      currentSpringBootModel.setTimeTakenByGc(currentSpringBootModel.getTimeTakenByYoungGc() + currentSpringBootModel.getTimeTakenByOldGc());
      
      //set cumulative times
      currentSpringBootModel.setCumulativeTimeTakenByOldGc(currentSpringBootModel.getTimeTakenByOldGc() + this.prevSpringBootModel.getCumulativeTimeTakenByOldGc());
      currentSpringBootModel.setCumulativeTimeTakenByYoungGc(currentSpringBootModel.getTimeTakenByYoungGc() + this.prevSpringBootModel.getCumulativeTimeTakenByYoungGc());
      currentSpringBootModel.setCumulativeTimeTakenByGc(currentSpringBootModel.getTimeTakenByGc() + this.prevSpringBootModel.getCumulativeTimeTakenByGc());
      
      // The cumulative interval grows by one configured interval per sample. For example, an
      // interval of 60 and a previous cumulative value of 120 give 180. It serves as the
      // denominator for the cumulative time percentage below.
      currentSpringBootModel.setCumulativeInterval(configuration.getInterval() + this.prevSpringBootModel.getCumulativeInterval());

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "setOtherGarbageCollectorDetails", "", "", "Time taken by old GC = " + currentSpringBootModel.getTimeTakenByOldGc()
                  + ", Number of old GC = " + currentSpringBootModel.getNumberOfOldGc()+ ", Average Time per Old GC = " + 
          GcUtils.calculateAvgValue(currentSpringBootModel.getTimeTakenByOldGc(), currentSpringBootModel.getNumberOfOldGc()));
      
      // The average time per collection divides each interval time by its interval count;
      // GcUtils.calculateAvgValue decides what happens when the count is zero.
      currentSpringBootModel.setAverageTimePerOldGc(GcUtils.calculateAvgValue(currentSpringBootModel.getTimeTakenByOldGc(), currentSpringBootModel.getNumberOfOldGc()));
      currentSpringBootModel.setAverageTimePerYoungGc(GcUtils.calculateAvgValue(currentSpringBootModel.getTimeTakenByYoungGc(), currentSpringBootModel.getNumberOfYoungGc()));
      currentSpringBootModel.setAverageTimePerGc(GcUtils.calculateAvgValue(currentSpringBootModel.getTimeTakenByGc(),currentSpringBootModel.getTotalNumberOfGc()));
      
      // GC time is held in seconds, so it is scaled by 1000 before being compared with the
      // interval. For example, 0.3 s becomes 300.
      double usedTimeInMs = (currentSpringBootModel.getTimeTakenByGc() * 1000);
      double cumulativeTimeInMs = currentSpringBootModel.getCumulativeTimeTakenByGc() * 1000;
      
      // This percentage uses only the latest interval. The cumulative percentage on the next line
      // uses the running time total against the running interval.
      currentSpringBootModel.setAverageUsedTimeInPct(GcUtils.calculatePctValue(usedTimeInMs, configuration.getInterval()));
      currentSpringBootModel.setCumulativeUsedTimeInPct(GcUtils.calculatePctValue(cumulativeTimeInMs, currentSpringBootModel.getCumulativeInterval()));
    }
  }

  /**
   * Called after each parse. It promotes the current model to the previous slot and returns the
   * current model's text, but only once a previous model existed before this call.
   */
  @Override
  public ArrayList<String> printResult(String version)
  {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "printResult", "", "", "Method Started");

    // This list is returned only on the output path; the first call returns null, so callers must
    // handle null rather than an empty list.
    ArrayList<String> outputLst = new ArrayList<String>();

    // output is produced only once both a previous and a current sample exist
    if (prevSpringBootModel == null || currentSpringBootModel == null)
    {
      // The first call, or any call before a successful parse, only records the baseline for the
      // next round of deltas.
      prevSpringBootModel = currentSpringBootModel;
      return null;  
    }
    else
    {
      // The promotion happens before printing, so the next parse computes its deltas against the
      // model being printed now.
      prevSpringBootModel = currentSpringBootModel;
      // The literal "NaN" selects the model's printResult overload that takes the version string.
      // Any other value, including null, uses the no-argument form.
      if(version != null && version.equalsIgnoreCase("NaN"))
        outputLst.add(currentSpringBootModel.printResult(version));
      else 
        outputLst.add(currentSpringBootModel.printResult());
    }

    return outputLst;
  }
}
