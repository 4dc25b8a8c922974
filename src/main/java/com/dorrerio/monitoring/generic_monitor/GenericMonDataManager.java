/*
 * Base for monitors that collect raw data into vectorDataMap and turn it into sample lines.
 * Subclasses fill the map in executeAndGetData; generateMetricData then formats it, assigns each
 * new vector a lasting numeric id, adds delete lines from the monitor object and clears the map.
 * init must run first, since every shared field starts null.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class GenericMonDataManager
{
  private String className = "GenericMonDataManager";
  
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  
  /**
   * Filled by subclasses each cycle and cleared in generateMetricData's finally block, so data
   * never carries into the next cycle.
   */
  protected LinkedHashMap<String, Model> vectorDataMap = new LinkedHashMap<String, Model>();
  
  private long vecSeqCount;
  /**
   * Maps each vector name to the id given on first sight; ids start at 0 and are never reused
   * while this object lives.
   */
  public HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
  
  /**
   * Shared buffer that collects error messages for the caller instead of throwing.
   */
  protected StringBuilder errMsg;
  protected GenericStandardConfiguration standConfig;
  protected GenericDataParser dataParser;
  
  protected cm_generic_monitor monObj;
  
  public void init(CmonLog cmonLog, CmonUtils cmonUtils, StringBuilder errMsg, GenericStandardConfiguration standConfig, GenericDataParser dataParser, cm_generic_monitor monObj)
  {
    this.cmonLog = cmonLog;
    this.errMsg = errMsg;
    this.standConfig = standConfig;
    this.cmonUtils = cmonUtils;
    this.dataParser = dataParser;
    this.monObj = monObj;
  }
  
  protected abstract boolean executeOnce(Object object);
  protected abstract boolean executeAndGetData();
  protected abstract void closeResources();
  
  public ArrayList<String> generateMetricData()
  {
    try
    {
      if(cmonLog.debugLevel > CmonLog.TRACE) cmonLog.debugLog(className, "generateMetricData", "", "", "Vector Data Map = " + vectorDataMap);

      Set<String> UUIDSet = new HashSet<String>();
      
      Iterator<Map.Entry<String, Model>> dataIterator = vectorDataMap.entrySet().iterator();
      ArrayList<String> samples = new ArrayList<String>();
      
      while(dataIterator.hasNext())
      {
        Map.Entry<String, Model> dataEntry = dataIterator.next();
        
        String vector = cmonUtils.getReplacedCharString(dataEntry.getKey(), dataParser.getVecReplaceChar());

        Model model = dataEntry.getValue();
        
        // The custom-monitor entry is emitted as its bare values, with no id or vector name.
        if(vector.equals(GenericMonitorConstants.CUSTOM_MONITOR))
        {
          samples.add(model.printResult());
          continue;
        }
        
        // Collects the vectors present in this cycle so vectors that have gone away can be
        // detected.
        if(!UUIDSet.contains(vector)) UUIDSet.add(vector);

        if(vecSeqMap.get(vector) == null)
        {
          // A new vector's first line carries its name: e.g. new "disk1" given id 0 emits
          // "0:disk1|" plus its values; later cycles emit only "0|" plus values.
          vecSeqMap.put(vector, vecSeqCount++);
          samples.add(vecSeqMap.get(vector) + ":" + vector + "|" + model.printResult());
          continue;
        }
        
        samples.add(vecSeqMap.get(vector) + "|" + model.printResult());
      }
      
      // The monitor object compares known ids against this cycle's vectors and may return extra
      // lines, which go after the data lines.
      ArrayList<String> tempDeleteVectors = monObj.getDeleteVectorsFromSample(vecSeqMap, UUIDSet, dataParser.getMetricCount());
     
      if(tempDeleteVectors != null) samples.addAll(tempDeleteVectors);

      // Null, not an empty list, signals that there is nothing to send; an exception also yields
      // null.
      if(samples.size() < 1) return null;

      return samples;
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception occured.", e);
      errMsg.append("generateMetricData : Exception occured. " + e);
      return null;
    } finally
    {
      if(vectorDataMap != null) vectorDataMap.clear();
    }
  }
}
