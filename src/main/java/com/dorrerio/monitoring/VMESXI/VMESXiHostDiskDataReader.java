/*
 * Turns per-entity performance counters into VMESXiHostDiskModel objects held in a result map that
 * the caller passes in and therefore shares. The caller first hands over the counters with
 * updatePerfDataMap and then calls getAndSetModelData. That method walks every entity's map of
 * counter name to value, copies the four recognised disk counters into a fresh model and stores it
 * under the fixed key "Custom_Monitor".
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

public class VMESXiHostDiskDataReader implements VMEsxiModel
{
  private static final String className = "VMESXiHostDiskDataReader";
  private CmonLog cmonLog = null;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;
  
  private int debugLevel = 0;
  private HashMap <String , Model> resultMap  = null;
  
  public VMESXiHostDiskDataReader(CmonLog cmonLog,  HashMap <String , Model>resultMap,int debugLevel)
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
      // NullPointerException, which the catch below logs and rethrows.
      Iterator itrNew = perfDataMap.entrySet().iterator();
      while(itrNew.hasNext()) 
      {
        Map.Entry pairsNew = (Map.Entry)itrNew.next();
        HashMap<String, Double> perfDataMap2 = (HashMap<String, Double>)pairsNew.getValue();
        VMESXiHostDiskModel vmesxiHostDiskModel = new VMESXiHostDiskModel();
        Iterator itr2 = perfDataMap2.entrySet().iterator();
        while(itr2.hasNext()) 
        {
          Map.Entry pairs3 = (Map.Entry)itr2.next();
          keyName = (String)pairs3.getKey();
          // A null value fails on unboxing here and aborts the whole pass.
          dtVal = (Double)pairs3.getValue();

          if ("disk.usage.average".equals(keyName)) 
          {
            vmesxiHostDiskModel.setDiskUsage(dtVal);
          } else if ("disk.write.average".equals(keyName)) 
          {
            vmesxiHostDiskModel.setDiskWriteRate(dtVal);
          } else if ("disk.read.average".equals(keyName)) 
          {
            vmesxiHostDiskModel.setDiskReadRate(dtVal);
          } else if ("disk.maxTotalLatency.latest".equals(keyName)) 
          {
            vmesxiHostDiskModel.setHighestDiskLatency(dtVal);
          } else
          {
            // Unknown counters are ignored and leave the model field at 0.00; they are logged only
            // above debug level 3.
            if (debugLevel > 3)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + keyName);
          }
        }//while
        // Every entity uses the same key, so with several entities each put replaces the previous
        // model.
        resultMap.put("Custom_Monitor", vmesxiHostDiskModel);
      }//end of while
    } catch (Exception e) 
    {
      cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of Host Disk in its Model.");
      throw e;
    }   
  }
}
