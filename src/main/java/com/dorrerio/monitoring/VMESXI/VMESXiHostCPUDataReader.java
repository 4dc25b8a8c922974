package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * Same flow as the host memory and disk readers, mapping the host CPU counters onto
 * VMESXiHostCPUModel.
 */
public class VMESXiHostCPUDataReader implements VMEsxiModel
{
  private static final String className = "VMESXiHostCPUDataReader";
  private CmonLog cmonLog = null;
  private HashMap<String, HashMap<String, Double>> perfDataMap = null;

  private int debugLevel = 0;
  private HashMap <String , Model> resultMap  = null;

  public VMESXiHostCPUDataReader(CmonLog cmonLog,  HashMap <String , Model>resultMap,int debugLevel)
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

      Iterator itrNew = perfDataMap.entrySet().iterator();
      while(itrNew.hasNext())
      {
        Map.Entry pairsNew = (Map.Entry)itrNew.next();
        HashMap<String, Double> perfDataMap2 = (HashMap<String, Double>)pairsNew.getValue();
        VMESXiHostCPUModel vmesxiHostCPUModel = new VMESXiHostCPUModel();
        Iterator itr2 = perfDataMap2.entrySet().iterator();
        while(itr2.hasNext())
        {
          Map.Entry pairs3 = (Map.Entry)itr2.next();
          keyName = (String)pairs3.getKey();
          dtVal = (Double)pairs3.getValue();

          if ("cpu.usage.average".equals(keyName))
          {
            vmesxiHostCPUModel.setCpuUsage(dtVal);
          } else if ("cpu.usagemhz.average".equals(keyName))
          {
            vmesxiHostCPUModel.setCpuUsageMHz(dtVal);
          } else if ("cpu.utilization.average".equals(keyName))
          {
            vmesxiHostCPUModel.setCpuUtilization(dtVal);
          } else if ("cpu.coreUtilization.average".equals(keyName))
          {
            vmesxiHostCPUModel.setCpuCoreUtilization(dtVal);
          } else if ("cpu.totalCapacity.average".equals(keyName))
          {
            vmesxiHostCPUModel.setTotalCpuCapacityMHz(dtVal);
          } else if ("cpu.readiness.average".equals(keyName))
          {
            vmesxiHostCPUModel.setCpureadiness(dtVal);
          } else if ("cpu.wait.summation".equals(keyName))
          {
            vmesxiHostCPUModel.setCpuwaitsummative(dtVal);
          } else
          {
            if (debugLevel > 3)
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid Attribute Found:" + keyName);
          }
        }//while
        resultMap.put("Custom_Monitor", vmesxiHostCPUModel);
      }//end of while
    } catch (Exception e)
    {
      cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of Host CPU in its Model.");
      throw e;
    }
  }
}
