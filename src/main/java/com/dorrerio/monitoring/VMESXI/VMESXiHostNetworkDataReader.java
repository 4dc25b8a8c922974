/*
 * Turns per-entity performance counters into VMESXiHostNetworkModel objects held in a result map
 * that the caller passes in and shares. After updatePerfDataMap supplies the counters,
 * getAndSetModelData walks each entity's map of counter name to value. It copies the
 * received-bytes, usage and transmitted-bytes counters into a fresh model and stores it under the
 * fixed key "Custom_Monitor".
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

public class VMESXiHostNetworkDataReader implements VMEsxiModel
{
  private static final String className = "VMESXiHostNetworkDataReader";
  private CmonLog cmonLog = null;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;
  
  private int debugLevel = 0;
  private HashMap <String , Model> resultMap  = null;
  
  public VMESXiHostNetworkDataReader(CmonLog cmonLog,  HashMap <String , Model>resultMap,int debugLevel)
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

      // Throws NullPointerException if updatePerfDataMap has not supplied a map yet; the catch
      // logs and rethrows it.
      Iterator itrNew = perfDataMap.entrySet().iterator();
      while(itrNew.hasNext()) 
      {
        Map.Entry pairsNew = (Map.Entry)itrNew.next();
        HashMap<String, Double> perfDataMap2 = (HashMap<String, Double>)pairsNew.getValue();
        VMESXiHostNetworkModel vmesxiHostNetworkModel = new VMESXiHostNetworkModel();
        Iterator itr2 = perfDataMap2.entrySet().iterator();
        while(itr2.hasNext()) 
        {
          Map.Entry pairs3 = (Map.Entry)itr2.next();
          keyName = (String)pairs3.getKey();
          // A null value fails on unboxing and aborts the remaining entities.
          dtVal = (Double)pairs3.getValue();
          
          
          if ("net.bytesRx.average".equals(keyName)) 
          {
            vmesxiHostNetworkModel.setDataReceiveRate(dtVal);
          } else if ("net.usage.average".equals(keyName)) 
          {
            vmesxiHostNetworkModel.setNetworkUsage(dtVal);
          } else if ("net.bytesTx.average".equals(keyName)) 
          {
            vmesxiHostNetworkModel.setDataTransmitRate(dtVal);
          } else
          {
            // Other counters are ignored and are logged only above debug level 3.
            if (debugLevel > 3)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + keyName);
          }
        }//while
        // With several entities each put replaces the model before it, since all share this key.
        resultMap.put("Custom_Monitor", vmesxiHostNetworkModel);
      }//end of while
    } catch (Exception e) 
    {
      cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of Host Network in its Model.");
      // Rethrown after logging, so models already put for earlier entities remain while the caller
      // still sees the failure.
      throw e;
    }   
  }
}
