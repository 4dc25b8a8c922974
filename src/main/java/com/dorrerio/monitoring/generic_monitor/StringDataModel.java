package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import monitor.common.CmonLog;

/**
 * Collects one value per metric for a single vector and prints them as one space-separated line.
 */
public class StringDataModel implements Model , GenericMonitorConstants
{
  private String className = "StringDataModel";
  private CmonLog cmonLog;

  //LinkedHashMap to keep sequence of adding keys is maintain and to know that what are the keys which are applicable
  private LinkedHashMap<String, Double> dataMap = new LinkedHashMap<String, Double>();

  public StringDataModel(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  /**
   * add key in dataMap along with value
   * The value is parsed as a double and the metric formula is applied. If it cannot be parsed,
   * the value mapped in the pattern map of the metric config is used, else the metric default value.
   * 
   * @param metricConfig
   * @param value
   * @param vector
   */
  public void addGraphValue(MetricConfiguration metricConfig, String value, String vector)
  {
    //debugging
    if (cmonLog.debugLevel > CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "addGraphValue", "", "", "Metric = " + metricConfig.getMetricName() + ", Value = " + value + ", Vector = " + vector);

    try
    {
      //Get default if any
      double retValue = metricConfig.getDefaultValue();

      //Apply pattern map, check if value is key in it
      if (metricConfig.getPatternMap() != null)
      {
        // The pattern value only survives when the value below fails to parse. A numeric value
        // always replaces it.
        if (metricConfig.getPatternMap().get(value) != null)
          retValue = (Double)metricConfig.getPatternMap().get(value);
      }

      try
      {
        // A null or non-numeric value throws here, leaving the default or pattern value in
        // retValue.
        retValue = Double.parseDouble(value);

        //Apply formula if any, operand is first and formula is second
        if (metricConfig.getFormulaOpt() != null)
        {
          // The formula is value op constant. For example, "512" with "/" and 1024 gives 0.5.
          // Unknown operators leave the parsed value unchanged, and dividing by zero yields
          // Infinity or NaN instead of an exception.
          if(metricConfig.getFormulaOpt().equals("+"))
            retValue += metricConfig.getFormulaValue();
          else if(metricConfig.getFormulaOpt().equals("-"))
            retValue -= metricConfig.getFormulaValue();
          else if(metricConfig.getFormulaOpt().equals("*"))
            retValue *= metricConfig.getFormulaValue();
          else if(metricConfig.getFormulaOpt().equals("/"))
            retValue /= metricConfig.getFormulaValue();
        }
      }
      catch(Exception ex)
      {
        cmonLog.errorLog(className, "addGraphValue", "", "", "Unable to convert metric value = " + value + ", So setting default value = " + retValue + " for Metric = " + metricConfig.getMetricName() + ", Vector ["+vector+"]");
      }
      if (cmonLog.debugLevel > CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "addGraphValue", "", "", "Metric = " + metricConfig.getMetricName() + ", Final Value = " + retValue + ", Vector = " + vector);
      // Adding the same metric again replaces its value but keeps its original column position.
      dataMap.put(metricConfig.getMetricName(), retValue);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "addGraphValue", "", "", "Unable to add key-value (" + metricConfig.getMetricName() + "-" + value + ") in dataMap for Vector = " + vector, ex);
    }
  }

  /*
   * Prepare a space separated string to write it on file 
   * 
   * (non-Javadoc)
   * @see com.dorrerio.monitoring.common.Model#printResult()
   */
  @Override
  public String printResult() 
  {
    StringBuilder builder = new StringBuilder();
    Iterator<Entry<String, Double>> iterator = dataMap.entrySet().iterator();
    while(iterator.hasNext())
    {
      Map.Entry pairs = (Map.Entry)iterator.next();
      double value = (Double)pairs.getValue();
      // NaN skips fmtDouble and is written as "NaN".
      if(!Double.isNaN(value))
      {
        builder.append(Utils.fmtDouble(value)).append(" "); 
      }
      else
        builder.append(value).append(" ");
    }
    
    builder.append("\n");
    return builder.toString();
  }

  @Override
  public String toString()
  {
    return "GenericCmdDataModel [dataMap=" + dataMap + "]";
  }
}
