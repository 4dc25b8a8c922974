/*
 * Builds one VMESXiVMCPUModel per entity from performance counters and stores each under a vector
 * name derived from the entity name. After updatePerfDataMap supplies the counters,
 * getAndSetModelData walks every entity and converts its name into a vector name with an optional
 * prefix. It then copies four CPU counters into a fresh model and puts it into the caller's result
 * map. Unlike the host readers here, each entity gets its own key.
 */
package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

public class VMESXiVMCPUDataReader implements VMEsxiModel {

  private static final String className = "VMESXiVMCPUDataReader";
  private CmonLog cmonLog = null;
  /**
   * Prepended to each vector name, joined by strVectorSeparator, when it is neither null nor
   * empty.
   */
  private String vecPrefix;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;
  private String strVectorSeparator ;
  private int debugLevel = 0;
  private HashMap <String , Model> resultMap  = null;
  public VMESXiVMCPUDataReader(CmonLog cmonLog,  HashMap <String , Model>resultMap,int debugLevel, String vecPrefix, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.debugLevel = debugLevel;
    this.strVectorSeparator = strVectorSeparator;
  }
  @Override
  public void updatePerfDataMap(HashMap<String, HashMap<String, Double>> perfDataMap) {
    this.perfDataMap = perfDataMap;
  }
  @Override
  public void getAndSetModelData() throws Exception
  {
    String entityName = null;
    String temp1 = null;
    String keyName = null;
    double dtVal = 0.00;
    try 
    {
      if (debugLevel > 1)
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
      Iterator itrNew = perfDataMap.entrySet().iterator();
      while(itrNew.hasNext()) 
      {
        Map.Entry pairsNew = (Map.Entry)itrNew.next();
        entityName = (String)pairsNew.getKey();
        // Gated by the logger's own debugLevel against CmonLog.INFO, not by this reader's
        // debugLevel field.
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name: "+ entityName);
        // vector name: '/' and spaces replaced by '_', optionally prefixed
        temp1 = entityName.replaceAll("/", "_").replaceAll(" ", "_"); 
        // Example: entity "Web VM/01" becomes "Web_VM_01", and with vecPrefix "esx" and separator
        // ":" the key is "esx:Web_VM_01"; a null separator would insert the text "null".
        if (vecPrefix != null && !vecPrefix.equals(""))
           temp1 = vecPrefix + strVectorSeparator + temp1;
        HashMap<String, Double> perfDataMap2 = (HashMap<String, Double>)pairsNew.getValue();
        VMESXiVMCPUModel vmesxiVMCPUModel = new VMESXiVMCPUModel();
        Iterator itr2 = perfDataMap2.entrySet().iterator();
        while(itr2.hasNext()) 
        {
          Map.Entry pairs3 = (Map.Entry)itr2.next();
          keyName = (String)pairs3.getKey();
          dtVal = (Double)pairs3.getValue();

          if ("cpu.usage.average".equals(keyName)) 
          {
            vmesxiVMCPUModel.setCpuUsage(dtVal);
          } else if ("cpu.usagemhz.average".equals(keyName)) 
          {
            vmesxiVMCPUModel.setCpuUsageMHz(dtVal);
          }else if ("cpu.wait.summation".equals(keyName)) 
          {
            vmesxiVMCPUModel.setCpuwaitsummative(dtVal);
          }else if ("cpu.readiness.average".equals(keyName)) 
          {
            vmesxiVMCPUModel.setCpureadiness(dtVal);
          }else
          {
            // Unknown counters are dropped and are logged only above debug level 3.
            if (debugLevel > 3)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + keyName);
          }
        }//while
        // Names that differ only by '/' versus space, like "a/b" and "a b", yield the same key, so
        // the later model replaces the earlier.
        resultMap.put(temp1, vmesxiVMCPUModel);
      }//end of while
    } catch (Exception e) 
    {
      cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of VM CPU in its Model.");
      throw e;
    }   
  }
}
