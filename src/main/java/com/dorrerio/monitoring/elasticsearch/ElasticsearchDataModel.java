/*
 * Turns one sample of raw Elasticsearch string values into numbers keyed by metric id and prints
 * them as a single space-separated line. addGraphValue must run first: it converts each enabled
 * metric's raw string, optionally through keyword replacement and unit conversion, then scales it
 * and stores the result in dataMap. printResult then uses the previous sample's model to compute
 * each rate graph as change in time over change in a count, and prints. The previous model is
 * dropped after printing, so a second printResult prints rate graphs raw.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class ElasticsearchDataModel implements Model{

  String className = "ElasticsearchDataModel";
  /**
   * Insertion-ordered, so the printed columns follow the order in which each id was first put,
   * which is the metric list order. Metrics that share an id share one column, and the last value
   * wins.
   */
  private Map<Integer, Double> dataMap;
  private ElasticsearchConfiguration configuration = null;
  /**
   * The earlier sample, used only for rate graphs, whose dataMap is read directly. It is null on
   * the first sample, and then rate graphs print their raw value.
   */
  private ElasticsearchDataModel prevDataModel = null;
  CmonLog cmonLog = null;
  
  public ElasticsearchDataModel(ElasticsearchConfiguration configuration, CmonLog cmonLog, ElasticsearchDataModel oldDataModel)
  {
    dataMap = new LinkedHashMap<Integer, Double>();
    this.configuration = configuration;
    this.cmonLog = cmonLog;
    this.prevDataModel = oldDataModel;
  }
  
  /**
   * Returns false as soon as an enabled metric has no entry in graphValuesMap or any conversion
   * throws; values already stored stay, and the remaining metrics are left unset. Disabled metrics
   * are skipped, never reach dataMap and so get no output column.
   */
  public boolean addGraphValue(Map<String, String> graphValuesMap, String vectorKey)
  {
    /* Iterate through each monitor names */
    try {
      Double value;
      for (ElasticsearchMetricConfiguration metricConfig : this.configuration.getMetricConfigList()) {
        if(!metricConfig.isMetricMode()){
          cmonLog.errorLog(className, "addGraphValue", "", "", "Graph [" + metricConfig.getGraphName() + "] is in disable mode, So ignoring it.)");
          continue;
        }

        if (graphValuesMap.get(metricConfig.getMetric()) != null) { // Yes, this value is available Vector
          value = Double.NaN; // Set default value

          if (metricConfig.getReplaceKeywordsMap() != null) { // Need to search and replace keywords
            value = getReplacedValue(metricConfig, graphValuesMap);

            if (cmonLog.debugLevel > 0) {
              cmonLog.debugLog(className, "addGraphValue", "", "", "After Replace, Graph = " + metricConfig.getGraphName() + ", Value = " + value + ", Vector [" + vectorKey + "]");
            }
          } else {  // Don't need to replace keywords
            // parse it to double and set it in map.
            value = Double.valueOf(graphValuesMap.get(metricConfig.getMetric()));
          }

          // Multiply and divide never both apply, and multiply wins: with multiply_by 1000 and
          // divide_by 8, 2.5 becomes 2500 and the divide is skipped. A factor of 0 or 1 leaves the
          // value as it is.
          if (metricConfig.getMultiplyBy() > 1) { 
            value = (value * metricConfig.getMultiplyBy());
          }
          else if (metricConfig.getDivideBy() > 1){
            value = (value / metricConfig.getDivideBy());
          }


          dataMap.put(metricConfig.getId(), value);
          if (cmonLog.debugLevel > 0) {
            cmonLog.debugLog(className, "addGraphValue", "", "", "Graph = " + metricConfig.getGraphName() + ", Value = " + value + ", Vector [" + vectorKey + "]");
          }
        }
        else {
          cmonLog.errorLog(className, "addGraphValue", "", "", "Graph = '"+metricConfig.getGraphName()+"' have not value for vector = " + vectorKey);
          return false;
        }
      }
    }
    catch (Exception e) {
      cmonLog.stackTraceLog(className, "addGraphValue", "", "", "Exception: ", e);
      return false;
    }
    return true;
  }
  
  /**
   * Uses the first replace keyword, in map order, that occurs anywhere in the raw string; with no
   * match the result stays NaN. A blank new value strips the keyword and parses what remains; any
   * other new value is parsed itself and the raw number is dropped. A parse failure is logged and
   * the value held at that point, usually NaN, is returned.
   */
  private Double getReplacedValue(ElasticsearchMetricConfiguration metricConfig, Map<String, String> graphValuesMap){
    
    Double value = Double.NaN;
    try{
      
      Iterator<Map.Entry<String, String>> entries = metricConfig.getReplaceKeywordsMap().entrySet().iterator();
      String actualValue = graphValuesMap.get(metricConfig.getMetric());
      
      while (entries.hasNext()) {
        
        Map.Entry<String, String> entry = entries.next();
        String key = entry.getKey();
        String newValue = entry.getValue();
        
        // A substring match, so a short keyword such as b also matches 512kb: stripping b leaves
        // 512k, which fails to parse and gives NaN. Longer keywords must therefore come earlier in
        // the replace list.
        if(actualValue.contains(key))
        {
          // if new value is blank, strip the keyword from the actual value and parse the rest
          if(newValue.equalsIgnoreCase("") || newValue.equalsIgnoreCase(" ")){
            // Example: raw 512kb with old kb and an empty new value gives 512. A single space as
            // the new value leaves "512 ", which Double.valueOf trims.
            newValue = actualValue.replace(key, newValue);
            value = Double.valueOf(newValue);

            if(metricConfig.getUnitTo() != null)
            {
              // Conversion happens only when the matched keyword is one of the from units: 512
              // with from kb and to mb becomes 512*1024/1048576 = 0.5. If no from unit matches,
              // the stripped number is returned unconverted below.
              String unitFrom[] = metricConfig.getUnitFrom();
              // Generic Conversion based to Bytes -> KB -> MB -> GB
              for(String from : unitFrom)
                if(from.equalsIgnoreCase(key))
                {
                  Double previousValue = value;
                  value = getUnitConvertedValue(value, from, metricConfig.getUnitTo());
                  if (cmonLog.debugLevel > 0){
                    cmonLog.debugLog(className, "getReplacedValue", "", "", "Graph = " + metricConfig.getGraphName() + ", Value (Before Conversion = "+previousValue+", After Conversion = "+value+"), From(unit) = "+from+", To(unit) = "+metricConfig.getUnitTo());
                  }
                  return value;
                }
            }
          } else {
              // Maps a status word to a number: old green with new 1 gives 1.0, whatever else the
              // raw string holds.
              value = Double.valueOf(entry.getValue());
              
              if (cmonLog.debugLevel > 0){
                cmonLog.debugLog(className, "getReplacedValue", "", "", "Actual value (" + actualValue + ") replaced with (" + newValue + ") so current Value = " + value);
              }

              if (cmonLog.debugLevel > 0) {
                cmonLog.debugLog(className, "getReplacedValue", "", "", "After Replace, Final Value = " + value + ", Of actual value = " + actualValue);
              }
          }
          
          return value;
        }
      }
      
      if (cmonLog.debugLevel > 0){
        cmonLog.debugLog(className, "getReplacedValue", "", "", "Without Replace, Final Value = " + value + ", Of actual value = " + actualValue);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getReplacedValue", "", "", "Exception for Graph (" + metricConfig.getGraphName() + ") : ", e);
    }
    
    return value;
  }
  
  /**
   * Converts through a base unit, bytes for kb, mb and gb and milliseconds for s, m and h; an
   * unknown unit name passes the value through unchanged in either step. Example: 2 h is 7200000
   * ms, which as m gives 120.
   */
  private Double getUnitConvertedValue(Double currentValue, String from, String to){
    
    return convertFromByte(to, convertToByte(from, currentValue));
  }
  
  private Double convertToByte(String unit, Double value){
    // Generic Conversion based to Bytes -> KB -> MB -> GB
    if(unit.equalsIgnoreCase("kb"))
      value = value * 1024;
    else if(unit.equalsIgnoreCase("mb"))
      value = value * 1024 * 1024;
    else if(unit.equalsIgnoreCase("gb"))
      value = value * 1024 * 1024 * 1024;
    else if(unit.equalsIgnoreCase("s")) // Seconds to milliseconds
      value = value * 1000;
    else if(unit.equalsIgnoreCase("m")) // Minute to milliseconds
      value = value * 60000;
    else if(unit.equalsIgnoreCase("h")) // hours to milliseconds
      value = value * 3600000;
    
    return value;
  }
  
  private Double convertFromByte(String unit, Double value){
    // Generic Conversion based to Bytes -> KB -> MB -> GB
    if(unit.equalsIgnoreCase("kb"))
      value = value / 1024;
    else if(unit.equalsIgnoreCase("mb"))
      value = value / 1024 / 1024;
    else if(unit.equalsIgnoreCase("gb"))
      value = value / 1024 / 1024 / 1024;
    else if(unit.equalsIgnoreCase("s")) // milliseconds to seconds
      value = value / 1000;
    else if(unit.equalsIgnoreCase("m")) // milliseconds to minute
      value = value / 60000;
    else if(unit.equalsIgnoreCase("h")) // milliseconds to hours
      value = value / 3600000;
    
    return value;
  }
  
  
  /**
   * Time per event between two samples: the change in the time metric divided by the change in the
   * count metric. A count going from 100 to 110 while time goes from 5000 to 5600 gives 600/10 =
   * 60. A count that did not rise returns 0, avoiding a division by zero or by a negative number.
   */
  private Double getAvgTime(double curr_value, double prev_value, double curr_time, double prev_time, String graphName)
  {
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLog(className, "getAvgTime", "", "", "Graph = " + graphName + ", curr value = " + curr_value + ", prev value = " + prev_value + ", curr time = " + curr_time + ", prev time = " + prev_time);
    }
    
    double valueDiff = curr_value - prev_value;
    double timeDiff = curr_time - prev_time;
    
    Double value = 0.0d;
    
    if(valueDiff > 0){
      value = timeDiff / valueDiff;
    }
    if (cmonLog.debugLevel > 0) {
      cmonLog.debugLog(className, "getAvgTime", "", "", "Graph = " + graphName + ", After calculation Value = " + value);
    }
    
    return value;
  }

  @Override
  public String printResult() {
    
    double value;
    // The printed values: rate graphs' averages go here, dataMap keeps the raw times for the next sample's delta.
    Map<Integer, Double> printMap = new LinkedHashMap<Integer, Double>(dataMap);
    
    /* Iterate through each monitor names and calculate rate type monitors*/
    for (ElasticsearchMetricConfiguration metricConfig : this.configuration.getMetricConfigList()) {
      if(!metricConfig.isMetricMode()){
        cmonLog.errorLog(className, "printResult", "", "", "Graph [" + metricConfig.getGraphName() + "] is in disable mode, So ignoring it.)");
        continue;
      }
      
      // If prevDataModel is null then it is invalid for 1st request
      if(metricConfig.getGraphType() != null && metricConfig.getGraphType().equalsIgnoreCase("rate") && prevDataModel != null)
      {
        // The count comes from the metric named by calculate_with_metric_id and the time from this
        // rate metric's own id, each read from both the current and the previous model.
        Double curr_value = dataMap.get(metricConfig.getCountWithMetricId());
        Double prev_value = prevDataModel.dataMap.get(metricConfig.getCountWithMetricId());
        
        Double curr_time = dataMap.get(metricConfig.getId());
        Double prev_time = prevDataModel.dataMap.get(metricConfig.getId());
        // Without both values in both models (e.g. the count graph disabled) the rate is not
        // computed, and the raw value is printed as it is.
        if (curr_value == null || prev_value == null || curr_time == null || prev_time == null)
          continue;
        
        Double caluclatedValue = getAvgTime(curr_value, prev_value, curr_time, prev_time, metricConfig.getGraphName());
        
        if (cmonLog.debugLevel > 0) {
          cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Rate) for Graph = " + metricConfig.getGraphName() + ", Final value = " + caluclatedValue );
        }
        
        printMap.put(metricConfig.getId(), caluclatedValue);
      }
    } 
    
   StringBuilder strBuilder = new StringBuilder();    // string builder for efficiency
   
   // Prints in dataMap insertion order. NaN, from a missing replace match or a failed parse, is
   // written as the text NaN instead of going through the formatter.
   Iterator<Map.Entry<Integer, Double>> entries = printMap.entrySet().iterator();
   while (entries.hasNext()) {
     Map.Entry<Integer, Double> entry = entries.next();

     value = entry.getValue();
     
     if(!Double.isNaN(value)){
       strBuilder.append(Utils.fmtDouble(value)).append(" ");
     }
     else{
       strBuilder.append(value).append(" ");
     }
   }
   
   strBuilder.append("\n");

   // Making prevDataModel as null for next processings
   prevDataModel = null;
   
   return strBuilder.toString();
  }
}
