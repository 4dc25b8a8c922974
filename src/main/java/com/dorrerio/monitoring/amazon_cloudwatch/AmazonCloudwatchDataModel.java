/*
 * Holds the latest value of each metric for one vector and renders them as one space-separated
 * line ordered by graph ID. Metric tasks write into it through addGraphValue. printResult reads
 * every enabled configured metric and scales it, writes NaN where no value arrived, and then
 * clears the stored values so the next cycle starts empty.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class AmazonCloudwatchDataModel implements Model{
  
  private String className = "AmazonCloudwatchDataModel";
  private CmonLog cmonLog;
  // Concurrent: the tasks of a vector's metrics add their values at once.
  private Map<String, Double> metricDataMap = new ConcurrentHashMap<String, Double> ();
  private AmazonCloudwatchConfigFileParser configFileParser;
    
  public AmazonCloudwatchDataModel(CmonLog cmonLog, AmazonCloudwatchConfigFileParser configFileParser) {
    
    this.cmonLog = cmonLog;  
    this.configFileParser = configFileParser;
  }
  
  public void addGraphValue(String metricName, double value, String vector){
    
    if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "addGraphValue", "", "", "Metric = " + metricName + ", Value = " + value + " for Vector [" + vector + "]");
    // A later value for the same metric name replaces the earlier one.
    metricDataMap.put(metricName, value);
  }
  
  @Override
  public String printResult(){  
    
    try{

      // Keyed by graph ID, so output columns come out in ascending ID order. If two enabled
      // metrics share an ID, the one iterated last wins.
      TreeMap<Integer, Double> tmap = new TreeMap <Integer, Double>();

      AmazonCloudwatchMetricsDTO dto;

      {
        for (Object obj : configFileParser.getMetricConfigMap().values()) {

          dto = (AmazonCloudwatchMetricsDTO) obj;

          if(!dto.isMetricMode()) continue;

          double value = Double.NaN;
          // The stored value is divided before it is multiplied. For example, 2048 with divideBy
          // 1024 and multiplyBy 1 gives 2.0.
          if (metricDataMap.get(dto.getMetricName()) != null)
            value = metricDataMap.get(dto.getMetricName()) / dto.getDivideBy() * dto.getMultiplyBy();
          else {
            if(cmonLog.debugLevel > 0) cmonLog.errorLog(className, "printResult", "", "", "Unable to get data for Metric = " + dto.getMetricName() + ", So setting NaN.");
          }

          tmap.put(dto.getGraphID(), value);
        } //for

        // Clearing after the read means a metric that gets no value next cycle prints NaN, not a
        // stale value.
        metricDataMap.clear();

        StringBuilder strb = new StringBuilder();
        double value;

        for (Map.Entry<Integer, Double> entry : tmap.entrySet()) {

          value = entry.getValue();

          if (Double.isNaN(value) == false) {
            strb.append(Utils.fmtDouble(value));
            strb.append(" ");
          }
          else {
            // NaN goes through Double's string form and prints as NaN, not through fmtDouble.
            strb.append(value);
            strb.append(" ");
          }
        }
        strb.append("\n");

        return strb.toString();
     }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "printResult", "", "", "Exception occured to print data for Namespace = " + configFileParser.getAmazonCloudwatchConfiguration().getAwsNamespace(), e);
    }
    
    // Null is returned only when an exception was logged above.
    return null;
  }
}
