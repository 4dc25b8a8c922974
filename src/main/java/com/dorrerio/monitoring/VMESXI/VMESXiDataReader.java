/*
 * Turns one collection cycle of ESXi performance data into sample lines for a single cluster and
 * host. getVMESXiData clears a shared result map. On its first successful call it picks a reader
 * by whether the target is a host or a VM and by stats type, and later calls reuse that reader
 * with fresh data. printVector and printResult then walk the result map, giving each key a fixed
 * number from a caller-supplied index map and formatting one header line or one line per key. The
 * expected order per cycle is updatePerfDataMap, then getVMESXiData, then the print methods, with
 * setVectorIndexHashMap called before any printing.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class VMESXiDataReader {

  private final static String className = "VMESXiDataReader";

  private CmonLog cmonLog = null;
  /**
   * Keys mapped to Model objects filled by the chosen reader; the same map object is kept across
   * cycles.
   */
  private HashMap<String, Model> resultMap = null;
  private String vecPrefix;
  private boolean vmType;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;
  /**
   * Collects the output lines of printResult; it is not cleared in this class, so each call
   * appends after the lines of earlier calls.
   */
  ArrayList<String> sampleVectorList = new ArrayList<String>();
  private String statsType;
  private int debugLevel = 0;
  private String strVectorSeparator = "_";
  /**
   * Chosen on the first call with a supported type and reused afterwards; stays null while the
   * stats type is unsupported.
   */
  private VMEsxiModel statsReader = null;
  private String clusterName;
  private String host;
  /**
   * Key-to-index map supplied by the caller; both print methods throw NullPointerException if it
   * has not been set.
   */
  private HashMap<String, Integer> indexResultMap;

  public VMESXiDataReader(CmonLog cmonLog, String vecPrefix, boolean vmType, String statsType, String clusterName, String host, int debugLevel, String strVectorSeparator) {
    

    this.cmonLog = cmonLog;
    this.vecPrefix = vecPrefix;
    this.vmType = vmType;
    this.statsType = statsType;
    this.debugLevel = debugLevel;
    this.strVectorSeparator = strVectorSeparator;
    this.clusterName = clusterName;
    this.host = host;
    cmonLog.debugLog(className, "VMESXiDataReader", "", "", "Constructor Called with Parameters, vecPrefix :" + vecPrefix + ", statsType :" + statsType + ", vmType :" + vmType
            + ", debugLevel :" + debugLevel + ", strVectorSeparator :" + strVectorSeparator);
  }
  
   /**
    * Replaces the data for the next getVMESXiData call; only the reference is stored.
    */
   public void updatePerfDataMap(HashMap<String, HashMap<String, Double>> perfDataMap) {
    this.perfDataMap = perfDataMap;
  }
  
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
    this.indexResultMap = indexResultMap;
  }

  public boolean getVMESXiData() throws Exception {

    if (debugLevel > 1) {
      cmonLog.debugLog(className, "getVMESXiData", "", "", "Method Started");
    }

    try {
      // Cleared in place rather than replaced, so this field keeps referring to the same object
      // that was passed to the reader's constructor.
      if (resultMap != null) {
        resultMap.clear();
      } else {
        resultMap = new HashMap<String, Model>();
      }

      // After the first success the reader is fixed; vmType and statsType are not looked at again.
      if (statsReader != null) {

        statsReader.updatePerfDataMap(perfDataMap);
        statsReader.getAndSetModelData();
        return true;
      }

      // Stats types match case-insensitively, so "CPU" and "cpu" pick the same reader; host
      // readers get only the logger, result map and debug level.
      if (!vmType) { // For Host
        if ("cpu".equalsIgnoreCase(statsType)) {
          if (debugLevel > 1) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is Host");
          }

          statsReader = new VMESXiHostCPUDataReader(cmonLog, resultMap, debugLevel);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } else if ("memory".equalsIgnoreCase(statsType)) {
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is Host");
          }

          statsReader = new VMESXiHostMemoryDataReader(cmonLog, resultMap, debugLevel);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();

          return true;
        } else if ("network".equalsIgnoreCase(statsType)) {

          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is Host");
          }

          statsReader = new VMESXiHostNetworkDataReader(cmonLog, resultMap, debugLevel);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } else if ("disk".equalsIgnoreCase(statsType)) {

          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is Host");
          }

          statsReader = new VMESXiHostDiskDataReader(cmonLog, resultMap, debugLevel);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        }

        // An unsupported type returns false and leaves statsReader null, so every later call
        // repeats the selection.
        cmonLog.errorLog(className, "getVMESXiData", "", "", "Stats : " + statsType + "is not supported for Host");
        return false;
      } else if (vmType) { // for VM

        if ("cpu".equalsIgnoreCase(statsType)) {
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is VM Machine perf data map: " + perfDataMap);
          }

          // VM readers also receive vecPrefix and the vector separator.
          statsReader = new VMESXiVMCPUDataReader(cmonLog, resultMap, debugLevel, vecPrefix, strVectorSeparator);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } else if ("memory".equalsIgnoreCase(statsType)) {
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is VM Machine");
          }

          statsReader = new VMESXiVMMemoryDataReader(cmonLog, resultMap, debugLevel, vecPrefix, strVectorSeparator);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } else if ("disk".equalsIgnoreCase(statsType)) {
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is VM Machine");
          }

          statsReader = new VMESXiVMDiskDataReader(cmonLog, resultMap, debugLevel, vecPrefix, strVectorSeparator);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } else if ("network".equalsIgnoreCase(statsType)) {
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is VM Machine");
          }

          statsReader = new VMESXiVMNetworkDataReader(cmonLog, resultMap, debugLevel, vecPrefix, strVectorSeparator);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        } 
        else if ("datastore".equalsIgnoreCase(statsType)) {

          if (debugLevel > 0) {
            cmonLog.debugLog(className, "getVMESXiData", "", "", "Stats Type is: " + statsType + " and vmType is Host");
          }

          statsReader = new VMESXiVMDataStoreDataReader(cmonLog, resultMap, debugLevel, vecPrefix, strVectorSeparator);
          statsReader.updatePerfDataMap(perfDataMap);
          statsReader.getAndSetModelData();
          return true;
        }

        cmonLog.errorLog(className, "getVMESXiData", "", "", "Stats : " + statsType + "is not supported for VM");
        return false;
      }

      cmonLog.errorLog(className, "getVMESXiData", "", "", "Stats : " + statsType + "is not supported");

      return false;
    } catch (Exception e) {
      // Logs the stack trace and rethrows, so the caller still sees the failure.
      cmonLog.stackTraceLog(className, "getVMESXiData", "", "", "Exception found ", e);
      throw e;
    }
  }

  /**
   * Returns null if getVMESXiData has never run, since resultMap is still null then.
   */
  public ArrayList<String> printResult() {
    if (debugLevel > 0) {
      cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    }

    if (resultMap != null) {
      for (Map.Entry<String, Model> me : resultMap.entrySet()) {
        String key = me.getKey();
        if (!"Custom_Monitor".equals(key)) {
          // A new key gets the current map size as its index, so indices run 0, 1, 2 in first-seen
          // order and stay fixed across cycles.
          if (!indexResultMap.containsKey(key))
            indexResultMap.put(key, indexResultMap.size());
          if (debugLevel > 0) {
            cmonLog.debugLog(className, "printResult", "", "", "result,index = " + indexResultMap.get(key) + " vector Name = " + key + " ,data = " + me.getValue().printResult());
          }
          
          // For example index 3, cluster "c1", host "h1" and key "vm1" give "3:c1>h1>vm1|"
          // followed by the model's output and a newline.
          sampleVectorList.add(indexResultMap.get(key) + ":" + clusterName + ">" + host + ">" + key + "|" + me.getValue().printResult() + "\n");
        } else {
          // The "Custom_Monitor" entry always gets index 0 and shows vecPrefix in place of its
          // key, or no name part when vecPrefix is null.
          if(vecPrefix != null)
              sampleVectorList.add("0" + ":" + clusterName + ">" + host + ">" + vecPrefix + "|" + me.getValue().printResult() + "\n");
          else
              sampleVectorList.add("0" + ":" + clusterName + ">" + host + "|" + me.getValue().printResult() + "\n");

          // Ends the loop, so entries that HashMap iteration would visit after "Custom_Monitor"
          // produce no line; which entries those are depends on HashMap order.
          break;
        }
      }
      return sampleVectorList;
    }
    return null;
  }

  /**
   * Builds a single header line of "index:key" pairs, each followed by a space, e.g. "0:vm1 1:vm2
   * " and a newline; returns null before the first getVMESXiData.
   */
  public String printVector() {
    if (debugLevel > 0) {

      cmonLog.debugLog(className, "printVector", "", "", "Method Started" + resultMap);
    }

    StringBuffer buf = new StringBuffer();
    if (resultMap != null) {
      for (Map.Entry<String, Model> me : resultMap.entrySet()) {
        // Unlike printResult, this loop gives "Custom_Monitor" an index like any other key.
        if (!indexResultMap.containsKey(me.getKey()))
          indexResultMap.put(me.getKey(), indexResultMap.size());

        buf.append(indexResultMap.get(me.getKey()) + ":" + me.getKey()).append(" ");
      }

      buf.append('\n');

      if (debugLevel > 0) {
        cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + resultMap.keySet());
      }

      return buf.toString();
    }
    return null;
  }
}
