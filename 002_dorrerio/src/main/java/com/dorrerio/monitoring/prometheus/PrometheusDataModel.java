/*
 * Collects one interval's Prometheus metric values for a single vector and turns them into one
 * line of space-separated numbers. Callers first feed values through addGraphValue, which stores
 * them by graph key and can sum or average repeated values for the same key. They then call
 * printResult, which walks the metric configurations and derives each graph's output from this
 * model and the previous interval's model: raw value, rate, percentage, average per count, or sum.
 * Values are written in ascending graph id order. The previous model is read only during
 * printResult and then dropped, so a second call treats every graph type as having no history.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class PrometheusDataModel implements Model, PrometheusConstants {

  /**
   * Tag passed as the class name to every log call.
   */
  private static String className = "PrometheusDataModel";
  /**
   * Model from the preceding interval, read by the Rate and Avg graph types; printResult clears it
   * at the end of its pass.
   */
  private PrometheusDataModel prevDataModel = null;
  private CmonLog cmonLog = null;
  private PrometheusConfiguration proConfiguration = null;
  /**
   * Current values keyed by the graph group given to addGraphValue; printResult also adds entries
   * under graph ids when a graph points at another metric id.
   */
  private TreeMap<Integer, PrometheusMetricModel> dataMap = new TreeMap<>();
  ArrayList<PrometheusMetricConfiguration> metricConfigurations = null;
  /**
   * Count of values merged per graph group under "Avg" merging; printResult divides the output
   * value for that key by this count.
   */
  private HashMap<Integer, Integer> mergeMap = null;
  
  private String vectorName = null;
  
  public PrometheusDataModel(String vectorName, PrometheusDataModel prevDataModel, PrometheusConfiguration proConfiguration, CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigurations)
  {
    // The field has no initializer, so this check always passes and each instance gets its own
    // empty map.
    if(mergeMap ==null)
      mergeMap = new HashMap<>();
        
    this.vectorName = vectorName;
    this.prevDataModel = prevDataModel;
    this.proConfiguration = proConfiguration;
    this.cmonLog = cmonLog;
    this.metricConfigurations = metricConfigurations;
  }
  
  /**
   * Stores one value under graphGroup. With mergeType "Sum" or "Avg" (any case), the value is
   * added to what is already stored; otherwise the new value replaces the old one. For "Avg", only
   * the running total and count are kept here, and the division happens in printResult. Example:
   * Avg values 10 then 20 store 30 with count 2, and the line later shows 15.
   */
  public void addGraphValue(JSONObject jsonObject, int graphGroup, String graphName, double graphDoubleValue, String mergeType, boolean enableRawDataJSON)
  {
    // Do merging here
    if(mergeType != null && (mergeType.equalsIgnoreCase("Sum") || mergeType.equalsIgnoreCase("Avg")) )
    {
      if(dataMap.get(graphGroup) != null)
      {
        // The running total is built in the local variable and written back below as a brand-new
        // model, not by changing the stored one.
        graphDoubleValue += dataMap.get(graphGroup).getGraphValue();
       
        if(cmonLog.debugLevel >= CmonLog.DEBUG) 
          cmonLog.debugLog(className, "addGraphValue", "", "", "Merging (Sum) value for graph = "+graphName+", Value = "+graphDoubleValue+ " [Vector = "+vectorName+"]");
      }
          
      // Only "Avg" needs a count; "Sum" output is never divided.
      if(mergeType.equalsIgnoreCase("Avg"))
      {
        //Average of at least one value
        if(mergeMap.get(graphGroup) != null)
        {
          int mergeIndex = mergeMap.get(graphGroup);
          mergeIndex++;
          mergeMap.put(graphGroup, mergeIndex);
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG) 
            cmonLog.debugLog(className, "addGraphValue", "", "", "Merging (Avg) value for Graph = "+graphName+", mergeIndex= "+mergeIndex+"] [Vector = "+vectorName+"]");
        }
        else
        {
          mergeMap.put(graphGroup, 1);  // 1 means one element so far 
        }
      }
    }

    // A fresh model is built on every call, so JSON cached by earlier merged values is replaced by
    // this call's JSON or left null.
    PrometheusMetricModel prometheusMetricModel = new PrometheusMetricModel();
    prometheusMetricModel.setGraphValue(graphDoubleValue);

    // jsonObject is read only when raw JSON is enabled, so in that case it must not be null.
    if (enableRawDataJSON)
      prometheusMetricModel.setMetricJson(jsonObject.toString());
    
    if(cmonLog.debugLevel >= CmonLog.DEBUG) 
      cmonLog.debugLog(className, "addGraphValue", "", "", "[Vector = "+vectorName+"] Graph = "+graphName+", PrometheusMetricModel = "+prometheusMetricModel);

    dataMap.put(graphGroup, prometheusMetricModel);
  }
  
  @Override
  public String printResult() {
    StringBuilder stringBuilder = new StringBuilder();

    if(cmonLog.debugLevel >= CmonLog.DEBUG) 
      cmonLog.debugLog(className, "printResult", "", "", "Size of configuration list = "+metricConfigurations.size());

    // Using a TreeMap orders the columns by graph id, whatever order the configurations list them
    // in. Two graphs with the same id share one column, and the later one wins.
    TreeMap<Integer, Double> tempDataMap = new TreeMap<Integer, Double>();

    for(PrometheusMetricConfiguration metricConfiguration: metricConfigurations)
    {
      // Disabled metrics are dropped only when showing disabled graphs is off; otherwise they are
      // computed like any other metric.
      if (!proConfiguration.getShowDisabledGraph() && metricConfiguration.getMetricMode().equalsIgnoreCase("disable"))
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG) 
          cmonLog.debugLog(className, "printResult", "", "", "Metric is disabled = "+metricConfiguration.getMetricConfigJSON());
        
        continue;
      } 

      for(PrometheusMetricGraph prometheusGraph: metricConfiguration.getMetricGraphConfigList())
      {
        try
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG) 
            cmonLog.debugLog(className, "printResult", "", "", "Calculating metric value for Graph ID = "+prometheusGraph.getId()+", Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

          if(prometheusGraph.getMetric_id() != -1)
          {
            // Copies the model reference stored under the metric id onto the graph id, overwriting
            // whatever was added under the graph id. If the metric id has no entry, null is stored
            // and the check below yields NaN. The alias stays in dataMap, so later lookups by this
            // id, including as a denominator, see it.
            dataMap.put(prometheusGraph.getId(), dataMap.get(prometheusGraph.getMetric_id()));
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG) 
              cmonLog.debugLog(className, "printResult", "", "", "Metric Id is defined for Graph ID = "+prometheusGraph.getId()+", Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
          }
          
          // No data for the graph this interval, so its column shows NaN rather than being left
          // out.
          if(dataMap.get(prometheusGraph.getId()) == null)
          {
            tempDataMap.put(prometheusGraph.getId(), Double.NaN);
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG) 
              cmonLog.debugLog(className, "printResult", "", "", "Setting NaN for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

            continue;
          }
          
          Double currentValue = dataMap.get(prometheusGraph.getId()).getGraphValue();
          
          // The extra check against level 3 sits on top of the DEBUG check inside, so the JSON is
          // logged only when both levels are reached.
          if(dataMap.get(prometheusGraph.getId()).getMetricJson() != null && cmonLog.debugLevel >= 3)
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG) 
              cmonLog.debugLog(className, "printResult", "", "", "Graph = "+prometheusGraph.getGraphName()+", Metric JSON = "+dataMap.get(prometheusGraph.getId()).getMetricJson()+" for vector = "+ vectorName);
          }
          
          // The stored value is a boxed Double and may be null even when a model exists.
          if(currentValue == null)
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG) 
              cmonLog.debugLog(className, "printResult", "", "", "Metric Value is null in current model for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

            tempDataMap.put(prometheusGraph.getId(), Double.NaN);
            continue;
          }
          
          // Every derived graph type compares against the previous interval or another metric.
          // Without a previous model, all of them yield NaN, including Pct and Sum, which do not
          // read it.
          if(metricConfiguration.getGraphType() != null) 
          {
            if(prevDataModel == null)
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "printResult", "", "", "Previous Data Model is null. So setting NaN value for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
              
              tempDataMap.put(prometheusGraph.getId(), Double.NaN);
              continue;
            }

            // Rate uses the same graph id in the previous model; if that graph was absent last
            // interval, the column is NaN.
            if(metricConfiguration.getGraphType().equalsIgnoreCase("Rate")) 
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Rate) is defined for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

              Double previousValue = null;
              if(prevDataModel.dataMap.get(prometheusGraph.getId()) != null)
                previousValue = prevDataModel.dataMap.get(prometheusGraph.getId()).getGraphValue();
              
              if(previousValue != null)
              {
                // getRateValue returns "NaN" when no rate can be computed, and parsing that text
                // gives Double.NaN.
                String formattedValue = getRateValue(currentValue, previousValue, prometheusGraph.getGraphName());
                double finalValue = Double.parseDouble(formattedValue);
                
                tempDataMap.put(prometheusGraph.getId(), finalValue);
                continue;
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "previous value is null for graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

                tempDataMap.put(prometheusGraph.getId(), Double.NaN);
                continue;
              }
            }
            else if(metricConfiguration.getGraphType().equalsIgnoreCase("Pct")) 
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

              Double divideByValue = null;
              
              // The denominator is the metric named by countByMetricId in the current model, not
              // in the previous one.
              if(dataMap.get(metricConfiguration.getCountByMetricId()) != null)
              {
                divideByValue = dataMap.get(metricConfiguration.getCountByMetricId()).getGraphValue();
              }
              
              if(divideByValue == null)
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "divideByValue ("+metricConfiguration.getCountByMetricId()+") is null for graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
                
                tempDataMap.put(prometheusGraph.getId(), Double.NaN);
                continue;
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = "+prometheusGraph.getGraphName()+", Current Value = "+currentValue+", divide by Value = "+divideByValue+", for [Vector = "+vectorName+"]");
                
                // At last calculate the value
                double finalValue = 0.0;
                
                // A zero or negative denominator leaves 0.0 instead of dividing. Example: 25 / 200
                // * 100 = 12.5.
                if (divideByValue > 0)
                  finalValue = (currentValue/divideByValue)*100;
                
                // A percentage above the configured threshold is logged, along with both JSONs
                // when dumping and caching are enabled. It is replaced by NaN only if discarding
                // garbage values is on; otherwise it is kept as computed.
                if(finalValue > proConfiguration.getDiscardGraphThresholdValue())
                {
                  if(cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "printResult", "", "", "For Graph ("+prometheusGraph.getGraphName() +"), Metric max threshold value ("+ proConfiguration.getDiscardGraphThresholdValue() + ") has exceeded metric percentage value (" + finalValue + "), which has been calculated by numerator value ("+ currentValue +") with respect to denominator value(" + divideByValue + ") multiply with 100. [Vector = "+vectorName+"]");
                  
                  if (proConfiguration.isEnableLogDumpJSON() && metricConfiguration.isCachedMetricJson())
                  {
                    if(cmonLog.debugLevel >= CmonLog.DEBUG)
                      cmonLog.debugLog(className, "printResult", "", "", "numerator metric JSON = " + dataMap.get(prometheusGraph.getId()).getMetricJson() + ", denominator metric JSON = " + dataMap.get(metricConfiguration.getCountByMetricId()).getMetricJson());
                  }
                  else
                  {
                    if(cmonLog.debugLevel >= CmonLog.DEBUG)
                      cmonLog.debugLog(className, "printResult", "", "", "Unable to dump JSON for graph ("+prometheusGraph.getGraphName() +"). Either 'isEnableLogDumpJSON' is false or 'isCachedMetricJson' is false. [Vector = "+vectorName+"]");
                  }
                  
                  if (proConfiguration.isDiscardGarbageValue())
                  {
                    finalValue = Double.NaN;
                    
                    if(cmonLog.debugLevel >= CmonLog.DEBUG)
                      cmonLog.debugLog(className, "printResult", "", "", "Setting value NaN for Graph = " + prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
                  }
                }
                
                tempDataMap.put(prometheusGraph.getId(), finalValue);
                
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = " + prometheusGraph.getGraphName() + ", Graph ID = " + prometheusGraph.getId() + ", Value = " + finalValue+" [Vector = "+vectorName+"]");
                
                continue;
              }
            }
            else if(metricConfiguration.getGraphType().equalsIgnoreCase("Avg") && metricConfiguration.getCountByMetricId() > 0) 
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Average) is defined for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");

              Double previousValue = null;
              Double currentCount = null;
              Double previousCount = null;

              // prevDataModel is non-null here, because the null case already continued above.
              if(prevDataModel.dataMap.get(prometheusGraph.getId()) != null)
                previousValue = prevDataModel.dataMap.get(prometheusGraph.getId()).getGraphValue();
                
              // current count
              if(dataMap.get(metricConfiguration.getCountByMetricId()) != null)
                currentCount = dataMap.get(metricConfiguration.getCountByMetricId()).getGraphValue();

              // previous count
              if(prevDataModel.dataMap.get(metricConfiguration.getCountByMetricId()) != null)
                previousCount = prevDataModel.dataMap.get(metricConfiguration.getCountByMetricId()).getGraphValue();

              // All four inputs must exist, or the column is NaN. getAvgTime can still return NaN
              // on its own.
              if(previousValue != null && currentCount != null && previousCount != null)
              {
                String formattedValue = getAvgTime(currentValue, previousValue, currentCount, previousCount, prometheusGraph.getGraphName());
                double finalValue = Double.parseDouble(formattedValue);

                tempDataMap.put(prometheusGraph.getId(), finalValue);
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "Graph = "+prometheusGraph.getGraphName()+" has one (previousValue="+previousValue+", currentTime = " + currentCount + ", previousTime = "+ previousCount + ") of null value, So continue... [Vector = "+vectorName+"]");

                tempDataMap.put(prometheusGraph.getId(), Double.NaN);
              }
              
              continue;
            }
            else if(metricConfiguration.getGraphType().equalsIgnoreCase("Sum") && metricConfiguration.getCountByMetricId() > 0) 
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Sum) is defined for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
              
              Double valueOfGraph = null;
              Double valueOfMetricId = null;

              if(dataMap.get(prometheusGraph.getId()) != null)
                valueOfGraph = dataMap.get(prometheusGraph.getId()).getGraphValue();
                
              // current count
              if(dataMap.get(metricConfiguration.getCountByMetricId()) != null)
                valueOfMetricId = dataMap.get(metricConfiguration.getCountByMetricId()).getGraphValue();

              if(valueOfGraph != null && valueOfMetricId != null)
              {
                double sumValue = valueOfGraph + valueOfMetricId;
                
                tempDataMap.put(prometheusGraph.getId(), sumValue);
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG) 
                  cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Sum), Graph = "+prometheusGraph.getGraphName()+" has one of the null value. [Vector = "+vectorName+"]");

                tempDataMap.put(prometheusGraph.getId(), Double.NaN);
              }
              
              continue;
            }

            // Graph type not handled above: no value is set for this graph
            continue;
          }
          else if(prometheusGraph.getGraphName().contains("(Pct)"))
          {
            if(currentValue > proConfiguration.getDiscardGraphThresholdValue())
            {
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "printResult", "", "", "For Graph ("+prometheusGraph.getGraphName() +"), Metric max threshold value ("+ proConfiguration.getDiscardGraphThresholdValue() + ") has exceeded metric percentage value (" + currentValue + "). [Vector = "+vectorName+"]");
              
              if (proConfiguration.isEnableLogDumpJSON() && metricConfiguration.isCachedMetricJson())
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "printResult", "", "", prometheusGraph.getGraphName()+" metric JSON = "+ dataMap.get(prometheusGraph.getId()).getMetricJson());
              }
              else
              {
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "printResult", "", "", "Unable to dump JSON for graph ("+prometheusGraph.getGraphName() +"). Either 'isEnableLogDumpJSON' is false or 'isCachedMetricJson' is false. [Vector = "+vectorName+"]");
              }
              
              if (proConfiguration.isDiscardGarbageValue())
              {
                currentValue = Double.NaN;
                
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "printResult", "", "", "Setting value NaN for Graph = " + prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
              }
            }//if

            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "printResult", "", "", "Setting value = ("+currentValue+") for graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
          }//else if
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG) 
            cmonLog.debugLog(className, "printResult", "", "", "Setting current Value = "+currentValue+" for Graph = "+prometheusGraph.getGraphName()+" [Vector = "+vectorName+"]");
           
          // Reached by graphs with no graph type, both plain ones and "(Pct)" ones, and stores the
          // value as read or NaN if it was discarded.
          tempDataMap.put(prometheusGraph.getId(), currentValue);

        } catch(Exception ex) {
              // The error is only logged, and the loop moves on to the next graph. A graph whose
              // failure came before its value was stored gets no column.
              cmonLog.stackTraceLog(className, "printResult", "", "", "[Vector = " + vectorName + "], Exception: ",ex);
        }
      }
    }
    
    // Dropping the reference keeps only one previous interval linked at a time. A later call on
    // this model will give NaN for every graph type.
    prevDataModel = null;
    
    for (Map.Entry<Integer, Double> entry : tempDataMap.entrySet())
    {
      int graphGroup = entry.getKey();
      double graphDoubleValue = entry.getValue();

      // Division applies to whatever ended up under this key, derived values included, and NaN
      // stays NaN. Example: a merged total of 30 with count 2 prints 15.
      if(mergeMap.get(graphGroup) != null)
      {
        graphDoubleValue = graphDoubleValue/mergeMap.get(graphGroup);
      }      
      
      // NaN goes through Double's own text form, "NaN", instead of Utils.fmtDouble.
      if(!Double.isNaN(graphDoubleValue)) 
      {
        String graphValue = Utils.fmtDouble(graphDoubleValue);
        stringBuilder.append(graphValue).append(" ");
      } 
      else 
      {
        stringBuilder.append(graphDoubleValue).append(" ");
      }
    }
    
    // Each value is followed by a space, so the line ends with a space before the newline; with no
    // columns it is just the newline.
    stringBuilder.append("\n"); 
    
    return stringBuilder.toString();
  }
  
  /**
   * Gives the change in time divided by the change in count between the two intervals, formatted
   * by Utils.fmtDouble. Example: times 900 and 300 with counts 30 and 10 give 600 / 20 = 30. Any
   * NaN input, or a count that did not rise, returns "NaN".
   */
  private String getAvgTime(double currTimeValue, double prevTimeValue, double currCountValue, double prevCountValue, String metricName)
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG) 
      cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = "+metricName+", current time = " + currTimeValue + ", prev time = "+ prevTimeValue + ", current count = " + currCountValue + ", prev count = "+ prevCountValue);

    String avgValue = "NaN";
  
    if(!Double.isNaN(currCountValue) && !Double.isNaN(prevCountValue) && !Double.isNaN(currTimeValue) && !Double.isNaN(prevTimeValue))
    {
      double diffCountValue = currCountValue - prevCountValue;
      double diffTimeValue = currTimeValue - prevTimeValue;

      if(diffCountValue > 0)
        avgValue = Utils.fmtDouble(diffTimeValue/diffCountValue);

      if(cmonLog.debugLevel >= CmonLog.DEBUG) 
        cmonLog.debugLog(className, "getAvgTime", "", "", "Metric Name = "+metricName+", diffTime = " + diffTimeValue + ", diffCount = "+ diffCountValue + ", Calculated Avg Value = " + avgValue);
    }
    
    return avgValue;
  }
  
  /**
   * Gives the rise since the previous interval, multiplied by 1000 and divided by the configured
   * interval. Example: 500 now and 200 before, with an interval of 10000, give 300 * 1000 / 10000
   * = 30. A change of zero or less returns "NaN", not zero.
   */
  private String getRateValue(double currValue, double prevValue, String metricName)
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG) 
      cmonLog.debugLog(className, "getRateValue", "", "", "Metric Name = "+metricName+", curr value = " + currValue + ", prev value = "+ prevValue);

    String rateValue = "NaN";
    if(!Double.isNaN(currValue) && !Double.isNaN(prevValue))
    {
      double diffValue = currValue - prevValue;

      if(diffValue > 0)
      {
        rateValue = Utils.fmtDouble((diffValue*1000)/proConfiguration.getInterval());
      }
      if(cmonLog.debugLevel >= CmonLog.DEBUG) 
        cmonLog.debugLog(className, "getRateValue", "", "", "Metric Name = "+metricName+", diffValue = " + diffValue + ", Calculated Rate Value = " + rateValue);
    }
    
    return rateValue;
  }

  @Override
  public String toString() {
    // Includes the previous model's own toString, so a chain of linked models prints recursively
    // until a model whose previous model is null.
    return "PrometheusDataModel [prevDataModel=" + prevDataModel + ", dataMap=" + dataMap
        + ", metricConfigurations=" + metricConfigurations + ", mergeMap=" + mergeMap
        + ", vectorName=" + vectorName + "]";
  }
  
  
}
