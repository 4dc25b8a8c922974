/*
 * Holds one vector's metric values, keyed by metric name in insertion order, and prints them as
 * one space-separated line. Each raw text value becomes a number by falling back from the metric's
 * default to a pattern-map match and finally to numeric parsing plus an optional formula.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class StringDataModel implements Model, GenericMonitorConstants
{
  private String className = "StringDataModel";
  private CmonLog cmonLog;
  
  /**
   * Insertion order fixes the column order in printResult; adding the same metric name again
   * overwrites its value but keeps its original position.
   */
  private LinkedHashMap<String, Double> dataMap = new LinkedHashMap<String, Double>();
  
  public StringDataModel(CmonLog cmonLog) 
  {
    this.cmonLog = cmonLog;
  }
  
  public void addGraphValue(MetricConfiguration metricConf, String data, String vecUUID) 
  {
    if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "addGraphValue", "", "", "Metric = " + metricConf.getMetricName() + ", Value = " + data + ", Vector = " + vecUUID);
    
    try
    {
      // Resolution order: default (NaN unless set), then an exact pattern-map match, then a parsed
      // number, which wins over both.
      double parsedValue = metricConf.getDefaultValue();
      
      if(metricConf.getPatternMap() != null && metricConf.getPatternMap().get(data) != null) parsedValue = metricConf.getPatternMap().get(data);

      try
      {
        // If the text isn't numeric, parsing throws, the formula is skipped and the default or
        // pattern value is kept; e.g. "UP" mapped to 1.0 stores 1.0.
        parsedValue = Double.parseDouble(data);
        
        if(metricConf.getFormulaOpt() != null) 
        {
          // The formula applies only to numeric text: with "/" and 1024, input "2048" stores 2.0.
          if(metricConf.getFormulaOpt().equals(ADD)) 
            parsedValue += metricConf.getFormulaValue();
          else if(metricConf.getFormulaOpt().equals(SUB))
            parsedValue -= metricConf.getFormulaValue();
          else if(metricConf.getFormulaOpt().equals(MUL))
            parsedValue *= metricConf.getFormulaValue();
          else if(metricConf.getFormulaOpt().equals(DIV))
            parsedValue /= metricConf.getFormulaValue();
        }
      }catch(Exception e)
      {
        cmonLog.errorLog(className, "addGraphValue", "", "", "Unable to convert metric value = " + data + ", So setting default value = " + parsedValue + 
            " for Metric = " + metricConf.getMetricName() + ", Vector [" + vecUUID + "]");
      }

      if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "addGraphValue", "", "", "Metric = " + metricConf.getMetricName() + ", Final Value = " + parsedValue + ", Vector = " + vecUUID);
      
      dataMap.put(metricConf.getMetricName(), parsedValue);
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "addGraphValue", "", "", "Unable to add key-value (" + metricConf.getMetricName() + "-" + data + ") in dataMap for Vector = " + vecUUID, e);
    }
  }
  
  @Override
  public String printResult() 
  {
    Iterator<Map.Entry<String, Double>> iterator = dataMap.entrySet().iterator();
    
    StringBuilder builder = new StringBuilder();

    while(iterator.hasNext())
    {
      Map.Entry<String, Double> entry = iterator.next();
      
      double val = entry.getValue();
      
      // NaN values skip fmtDouble and are written as Java's plain "NaN" text, so missing metrics
      // still fill their column.
      if(!Double.isNaN(val)) builder.append(Utils.fmtDouble(val)).append(" ");
      else builder.append(val).append(" ");
    }
    
    // Each model yields exactly one line, ending in a newline after a trailing space.
    builder.append("\n");
     
    return builder.toString();
  }
  
  @Override
  public String toString() 
  {
    return "GenericCmdDataModel [dataMap=" + dataMap + "]";
  }
}
