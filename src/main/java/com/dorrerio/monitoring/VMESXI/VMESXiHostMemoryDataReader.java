/*
 * Turns per-entity performance counters into VMESXiHostMemoryModel objects held in a result map
 * that the caller passes in and shares. After updatePerfDataMap supplies the counters,
 * getAndSetModelData walks every entity's map of counter name to value. It routes each of fifteen
 * recognised memory counters to its setter in a fresh model and stores that model under the fixed
 * key "Custom_Monitor". Failures are logged and rethrown rather than swallowed.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

public class VMESXiHostMemoryDataReader implements VMEsxiModel
{
  private static final String className = "VMESXiHostMemoryDataReader";
  private CmonLog cmonLog = null;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;
  
  private int debugLevel = 0;
  private HashMap <String , Model> resultMap  = null;
  
  public VMESXiHostMemoryDataReader(CmonLog cmonLog,  HashMap <String , Model>resultMap,int debugLevel)
  {
    this.cmonLog = cmonLog;
    this.resultMap = resultMap;
    this.debugLevel = debugLevel;
  }
  
  @Override
  public void updatePerfDataMap(HashMap<String, HashMap<String, Double>> perfDataMap)
  {
    this.perfDataMap = perfDataMap;
  }
  
  @Override
  public void getAndSetModelData() throws Exception
  {
    String keyName = null;
    double dtVal = 0.00;
    try 
    {
      if (debugLevel > 1)
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

      // perfDataMap is null until updatePerfDataMap runs, so calling this first throws
      // NullPointerException into the catch below.
      Iterator itrNew = perfDataMap.entrySet().iterator();
      while(itrNew.hasNext()) 
      {
        Map.Entry pairsNew = (Map.Entry)itrNew.next();
        HashMap<String, Double> perfDataMap2 = (HashMap<String, Double>)pairsNew.getValue();
        VMESXiHostMemoryModel vmesxiHostMemoryModel = new VMESXiHostMemoryModel();
        Iterator itr2 = perfDataMap2.entrySet().iterator();
        while(itr2.hasNext()) 
        {
          Map.Entry pairs3 = (Map.Entry)itr2.next();
          keyName = (String)pairs3.getKey();
          // The cast and unboxing throw on a null or non-Double value, which ends the pass for all
          // remaining entities.
          dtVal = (Double)pairs3.getValue();

          // Names must match these literals exactly, case included; a counter spelt differently
          // falls through to the final else and its field stays 0.00.
          if ("mem.consumed.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryConsumed(dtVal);
          } else if ("mem.activewrite.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setActiveWriteMemory(dtVal);
          } else if ("mem.granted.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryGranted(dtVal);
          } else if ("mem.unreserved.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryUnreserved(dtVal);
          } else if ("mem.heap.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryHeap(dtVal);
          } else if ("mem.lowfreethreshold.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setLowFreeThreshold(dtVal);
          } else if ("mem.usage.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryUsage(dtVal);
          } else if ("mem.active.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryActive(dtVal);
          } else if ("mem.heapfree.average".equals(keyName)) 
          {
            vmesxiHostMemoryModel.setMemoryHeapFree(dtVal);
          } else if ("mem.sysUsage.average".equals(keyName)) {
            vmesxiHostMemoryModel.setMemoryUsedByVmKernel(dtVal);
          } else if ("mem.sharedcommon.average".equals(keyName)) {
            vmesxiHostMemoryModel.setMemorySharedCommon(dtVal);
          }  
          else if ("mem.vmmemctl.average".equals(keyName)) {
            vmesxiHostMemoryModel.setMemoryvmctl(dtVal);
          }else if ("mem.swapin.average".equals(keyName)) { 
            vmesxiHostMemoryModel.setMemoryswapin(dtVal);
          }else if ("mem.swapout.average".equals(keyName)) { 
            vmesxiHostMemoryModel.setMemoryswapout(dtVal);
          }else if ("mem.totalCapacity.average".equals(keyName)) {  
            vmesxiHostMemoryModel.setMemoryTotalCapacity(dtVal);
          }else
          {
            if (debugLevel > 3)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + keyName);
          }
        }//while
        // All entities share this key, so with more than one entity each put overwrites the model
        // stored before it.
        resultMap.put("Custom_Monitor", vmesxiHostMemoryModel);
      }//end of while
    } catch (Exception e) 
    {
      cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of Host Memory in its Model.");
      // Models stored for entities handled before the failure remain in resultMap.
      throw e;
    }   
  }
}
