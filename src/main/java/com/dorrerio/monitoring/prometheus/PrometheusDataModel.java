/*
 * Holds one vector's graph values for a single sample, keyed by graph id, and turns them into one
 * line of space-separated numbers. Callers feed raw values through addGraphValue, which can add
 * repeated values for the same id together and count them for averaging. printResult then walks
 * the metric configurations in order and derives each graph's output from this model, the previous
 * sample's model and the shared configuration. The output is a rate, a percentage, an average over
 * a count, a sum, or the raw value, written in ascending graph id order. printResult drops its
 * link to the previous model, so only its first call can produce typed (Rate, Pct, Avg, Sum)
 * values.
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

  private static String className = "PrometheusDataModel";
  /**
   * Model built for the same vector in the previous sample. The Rate and Avg-with-count paths read
   * its dataMap directly, and printResult clears this reference when it finishes.
   */
  private PrometheusDataModel prevDataModel = null;
  private CmonLog cmonLog = null;
  private PrometheusConfiguration proConfiguration = null;
  /**
   * Maps graph id to the stored value and the optional cached JSON. printResult may add alias
   * entries here for graphs that reuse another metric's data.
   */
  private TreeMap<Integer, PrometheusMetricModel> dataMap = new TreeMap<Integer, PrometheusMetricModel>();
  ArrayList<PrometheusMetricConfiguration> metricConfigurations = null;
  /**
   * Maps graph id to the number of values merged under the Avg graph type. printResult divides
   * that id's output by this count.
   */
  private HashMap<Integer, Integer> mergeMap = null;
  private String vectorName = null;

  public PrometheusDataModel(String vector, PrometheusDataModel prevDataModel, PrometheusConfiguration proConfiguration, CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfiguration) {
    // mergeMap is always null at this point because the field starts as null, so each instance
    // gets its own map.
    if (mergeMap == null)
      mergeMap = new HashMap<Integer, Integer>();
    this.vectorName = vector;
    this.prevDataModel = prevDataModel;
    this.proConfiguration = proConfiguration;
    this.cmonLog = cmonLog;
    metricConfigurations = metricConfiguration;
  }

  /**
   * Stores value under graph id and replaces any earlier entry. For Sum or Avg the new value is
   * first added to what is already stored, so three calls with 2, 3 and 4 leave 9. For Avg,
   * mergeMap counts the calls (1, 2, then 3), and printResult later divides 9 by 3 to give 3. A
   * null or any other graphType simply overwrites. The JSON is kept as a string only when
   * isCachedMetricJson is set, and metricJson must then be non-null.
   */
  public void addGraphValue(JSONObject metricJson, int id, String graphName, double value, String graphType, boolean isCachedMetricJson) {
    

    if (graphType != null && (graphType.equalsIgnoreCase("Sum") || graphType.equalsIgnoreCase("Avg"))) {

      if (dataMap.get(id) != null) {
        value += dataMap.get(id).getGraphValue();
        if (cmonLog.debugLevel >= 2)
          cmonLog.debugLogAlways(className, "addGraphValue", "", "", "Merging (Sum) value for graph = " + graphName + ", Value = " + value + " [Vector = " + vectorName + "]");
      }

      if (graphType.equalsIgnoreCase("Avg")) {
        // The first Avg value for an id records a count of 1, and each later value increments it.
        if (mergeMap.get(id) != null) {
          int index = mergeMap.get(id);
          mergeMap.put(id, ++index);
          if (cmonLog.debugLevel >= 2)
            cmonLog.debugLog(className, "addGraphValue", "", "", "Merging (Avg) value for Graph = " + graphName + ", mergeIndex= " + index + "] [Vector = " + vectorName + "]");
        } else
          mergeMap.put(id, 1);
      }
    }
    
    // A fresh entry replaces the old one, so JSON cached by an earlier merge is lost unless this
    // call caches it again.
    PrometheusMetricModel pModel = new PrometheusMetricModel();
    pModel.setGraphValue(value);
    if(isCachedMetricJson)
      pModel.setMetricJson(metricJson.toString());
    if (cmonLog.debugLevel >= 2)
      cmonLog.debugLog(className, "addGraphValue", "", "", "[Vector = " + vectorName + "] Graph = " + graphName + ", PrometheusMetricModel = " + pModel);
    dataMap.put(id, pModel);
  }

  @Override
  public String printResult() {
    StringBuilder data = new StringBuilder();
    if (cmonLog.debugLevel >= 3)
      cmonLog.debugLogAlways(className, "printResult", "", "", "Size of configuration list = " + metricConfigurations.size());

    TreeMap<Integer, Double> dataResultMap = new TreeMap<Integer, Double>();
    
    for (PrometheusMetricConfiguration metricConfig : metricConfigurations) {
      // Disabled metrics are skipped only when the configuration hides disabled graphs; otherwise
      // they are computed like enabled ones.
      if (!proConfiguration.getShowDisabledGraph() && metricConfig.getMetricMode().equalsIgnoreCase("disable")) {
        if (cmonLog.debugLevel >= 3)
          cmonLog.debugLogAlways(className, "printResult", "", "", "Metric is disabled = " + metricConfig.getMetricConfigJSON());
        continue;
      }

      for (PrometheusMetricGraph graphConfig : metricConfig.getMetricGraphConfigList()) {

        try {
          if (cmonLog.debugLevel >= 3)
            cmonLog.debugLogAlways(className, "printResult", "", "", "Calculating metric value for Graph ID = " + graphConfig.getId() + ", Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");

          // A graph whose metric id is not -1 reuses another graph's entry: that same entry object
          // is placed under this graph's id. If that metric has no data the entry is null, which
          // gives NaN just below. The alias stays in dataMap, so the next sample's Rate lookup by
          // this graph id finds it.
          if (graphConfig.getMetric_id() != -1) {
            dataMap.put(graphConfig.getId(), dataMap.get(graphConfig.getMetric_id()));
            if (cmonLog.debugLevel >= 2)
              cmonLog.debugLogAlways(className, "printResult", "", "", "Metric Id is defined for Graph ID = " + graphConfig.getId() + ", Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
          }

          if (dataMap.get(graphConfig.getId()) == null) {
            dataResultMap.put(graphConfig.getId(), Double.NaN);
            cmonLog.debugLogAlways(className, "printResult", "", "", "Setting NaN for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
            continue;
          }

          Double currentValue = dataMap.get(graphConfig.getId()).getGraphValue();
          if(dataMap.get(graphConfig.getId()).getMetricJson() != null && cmonLog.debugLevel >= 3)
            cmonLog.debugLogAlways(className, "printResult", "", "", "Graph = " + graphConfig.getGraphName() + ", Metric JSON = " + dataMap.get(graphConfig.getId()).getMetricJson() + " for vector = " + vectorName);
          
          if (currentValue == null) {
            cmonLog.debugLog(className, "printResult", "", "", "Metric Value is null in current model for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
            dataResultMap.put(graphConfig.getId(), Double.NaN);
            continue;
          }

          if (metricConfig.getGraphType() != null) {

            // Any non-null graph type needs a previous model, even Pct and Sum, which only read
            // the current one. With no previous sample, every typed graph is NaN.
            if (prevDataModel == null) {
              cmonLog.debugLog(className, "printResult", "", "", "Previous Data Model is null. So setting NaN value for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
              dataResultMap.put(graphConfig.getId(), Double.NaN);
              continue;

            } else if (metricConfig.getGraphType().equalsIgnoreCase("Rate")) {
              if (cmonLog.debugLevel >= 1)
                cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (Rate) is defined for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");

              Double previousValue = null;
              if (prevDataModel.dataMap.get(graphConfig.getId()) != null)
                previousValue = prevDataModel.dataMap.get(graphConfig.getId()).getGraphValue();

              if (previousValue != null) {
                // getRateValue returns a string, which is "NaN" when the value did not rise;
                // parseDouble turns that back into Double.NaN.
                double value = Double.parseDouble(getRateValue(currentValue, previousValue, graphConfig.getGraphName()));
                dataResultMap.put(graphConfig.getId(), value);
                continue;
              } else {
                if (cmonLog.debugLevel >= 1)
                  cmonLog.debugLogAlways(className, "printResult", "", "", "previous value is null for graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
                dataResultMap.put(graphConfig.getId(), Double.NaN);
                continue;
              }
            } else if (metricConfig.getGraphType().equalsIgnoreCase("Pct")) {
              if (cmonLog.debugLevel >= 1)
                cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");

              Double divideByValue = null;
              // Pct divides this graph's value by the current value of the metric given by
              // countByMetricId and scales it by 100, so 25 over 200 gives 12.5.
              if (dataMap.get(metricConfig.getCountByMetricId()) != null) {
                divideByValue = dataMap.get(metricConfig.getCountByMetricId()).getGraphValue();
              }
              if (divideByValue == null) {
                if (cmonLog.debugLevel >= 1)
                  cmonLog.debugLogAlways(className, "printResult", "", "", "divideByValue (" + metricConfig.getCountByMetricId() + ") is null for graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
                dataResultMap.put(graphConfig.getId(), Double.NaN);
                continue;
              }
              if (cmonLog.debugLevel >= 1)
                cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = " + graphConfig.getGraphName() + ", Current Value = " + currentValue + ", divide by Value = " + divideByValue + ", for [Vector = " + vectorName + "]");

              double value = 0;
              // A zero or negative divisor leaves value at 0 instead of dividing.
              if (divideByValue > 0) {
                value = (currentValue / divideByValue) * 100;
              }
              
              // Values above the configured threshold may be discarded
              if (value > proConfiguration.getDiscardGraphThresholdValue()) {
                // Going over the threshold is always logged. The value becomes NaN only when
                // discarding garbage values is enabled; otherwise the high value is still output.
                cmonLog.debugLogAlways(className, "printResult", "", "", "For Graph (" + graphConfig.getGraphName() + "), Metric max threshold value (" + proConfiguration.getDiscardGraphThresholdValue() + ") has exceeded metric percentage value (" + value + "), which has been calculated by numerator value (" + currentValue + ") with respect to denominator value(" + divideByValue + ") multiply with 100. [Vector = " + vectorName + "]");
                // Both JSON strings exist only if the metric caches its JSON. The denominator
                // entry is non-null here because divideByValue was read from it.
                if(proConfiguration.isEnableLogDumpJSON() && metricConfig.isCachedMetricJson())
                  cmonLog.debugLogAlways(className, "printResult", "", "", "numerator metric JSON = " + dataMap.get(graphConfig.getId()).getMetricJson() + ", denominator metric JSON = " +  dataMap.get(metricConfig.getCountByMetricId()).getMetricJson());
                else
                  cmonLog.debugLogAlways(className, "printResult", "", "", "Unable to dump JSON for graph (" + graphConfig.getGraphName() + "). Either 'isEnableLogDumpJSON' is false or 'isCachedMetricJson' is false. [Vector = " + vectorName + "]");
                if (proConfiguration.isDiscardGarbageValue()) {
                  value = Double.NaN;
                  cmonLog.debugLogAlways(className, "printResult", "", "", "Setting value NaN for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
                }
              }
              
              dataResultMap.put(graphConfig.getId(), value);
              cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (PCT) is defined for Graph = "
                      + graphConfig.getGraphName() + ", Graph ID = " + graphConfig.getId() + ", Value = " + value + " [Vector = " + vectorName + "]");
              continue;
            } else if (metricConfig.getGraphType().equalsIgnoreCase("Avg") && metricConfig.getCountByMetricId() > 0) {
              if (cmonLog.debugLevel >= 1)
                cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (Average) is defined for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");

              // Avg with a count metric gives the change in this graph's value divided by the
              // change in the count metric between samples. getAvgTime receives the value pair as
              // its time arguments and the count pair as its count arguments: value 1200 to 1500
              // and count 10 to 16 give 300 / 6 = 50.
              Double previousValue = null;
              if (prevDataModel.dataMap.get(graphConfig.getId()) != null)
                previousValue = prevDataModel.dataMap.get(graphConfig.getId()).getGraphValue();

              Double currentTime = null;
              if (dataMap.get(metricConfig.getCountByMetricId()) != null) {
                currentTime = dataMap.get(metricConfig.getCountByMetricId()).getGraphValue();
              }

              Double previousTime = null;
              if (prevDataModel.dataMap.get(metricConfig.getCountByMetricId()) != null) {
                previousTime = prevDataModel.dataMap.get(metricConfig.getCountByMetricId()).getGraphValue();
              }

              // All three other readings must exist; if any one is missing the result is NaN, not
              // a partial value.
              if (previousValue != null && currentTime != null && previousTime != null) {
                double value = Double.parseDouble(getAvgTime(currentValue, previousValue, currentTime, previousTime, graphConfig.getGraphName()));
                dataResultMap.put(graphConfig.getId(), value);
                continue;
              } else {
                if (cmonLog.debugLevel >= 1)
                  cmonLog.debugLogAlways(className, "printResult", "", "", "Graph = " + graphConfig.getGraphName() + " has one (previousValue=" + previousValue + ", currentTime = " + currentTime + ", previousTime = " + previousTime + ") of null value, So continue... [Vector = " + vectorName + "]");
                dataResultMap.put(graphConfig.getId(), Double.NaN);
                continue;
              }

            } else if (metricConfig.getGraphType().equalsIgnoreCase("Sum") && metricConfig.getCountByMetricId() > 0) {
              if (cmonLog.debugLevel >= 1)
                cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (Sum) is defined for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
              // Sum with a count metric adds the current count-metric value to this graph's
              // current value, with no previous sample involved, so 40 and 2 give 42. valueTime
              // comes from the same entry already read as currentValue.
              Double valueTime = null;
              if (dataMap.get(graphConfig.getId()) != null) {
                valueTime = dataMap.get(graphConfig.getId()).getGraphValue();
              }
              Double countTime = null;
              if (dataMap.get(metricConfig.getCountByMetricId()) != null) {
                countTime = dataMap.get(metricConfig.getCountByMetricId()).getGraphValue();
              }

              if (valueTime == null || countTime == null) {
                if (cmonLog.debugLevel >= 1)
                  cmonLog.debugLogAlways(className, "printResult", "", "", "Graph Type (Sum), Graph = " + graphConfig.getGraphName() + " has one of the null value. [Vector = " + vectorName + "]");
                dataResultMap.put(graphConfig.getId(), Double.NaN);
                continue;
              } else {
                double value = valueTime + countTime;
                dataResultMap.put(graphConfig.getId(), value);
                continue;
              }
            }
            // Graphs with an unhandled graph type keep their current (merged) value: they go on
            // to the put below
          }else if(graphConfig.getGraphName().contains("(Pct)")){
            // Untyped graphs whose name contains (Pct) already hold a percentage, so only the
            // threshold check applies to the raw value. Other untyped graphs pass straight
            // through.
            if(currentValue > proConfiguration.getDiscardGraphThresholdValue()){
              cmonLog.debugLogAlways(className, "printResult", "", "", "For Graph (" + graphConfig.getGraphName() + "), Metric max threshold value (" + proConfiguration.getDiscardGraphThresholdValue() + ") has exceeded metric percentage value (" + currentValue + "). [Vector = " + vectorName + "]");
              if(proConfiguration.isEnableLogDumpJSON() && metricConfig.isCachedMetricJson())
                cmonLog.debugLogAlways(className, "printResult", "", "", graphConfig.getGraphName() + " metric JSON = " + dataMap.get(graphConfig.getId()).getMetricJson());
              else
                cmonLog.debugLogAlways(className, "printResult", "", "", "Unable to dump JSON for graph (" + graphConfig.getGraphName() + "). Either 'isEnableLogDumpJSON' is false or 'isCachedMetricJson' is false. [Vector = " + vectorName + "]");
              if (proConfiguration.isDiscardGarbageValue()) {
                currentValue = Double.NaN;
                cmonLog.debugLogAlways(className, "printResult", "", "", "Setting value NaN for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
              }
            }
            cmonLog.debugLog(className, "printResult", "", "", "Setting value = (" + currentValue + ") for graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
          }

          if (cmonLog.debugLevel >= 2)
            cmonLog.debugLogAlways(className, "printResult", "", "", "Setting current Value = " + currentValue + " for Graph = " + graphConfig.getGraphName() + " [Vector = " + vectorName + "]");
          dataResultMap.put(graphConfig.getId(), currentValue);

        } catch (Exception ex) {
          cmonLog.stackTraceLog(className, "printResult", "", "", "[Vector = " + vectorName + "], Exception: ", ex);
        }
      }
    }

    // Dropping the reference stops models from forming a chain back through every earlier sample.
    // A second call of printResult on this model then sees no previous model.
    prevDataModel = null;

    for (Map.Entry<Integer, Double> entry : dataResultMap.entrySet()) {
      int id = entry.getKey();
      double value = entry.getValue();

      // The merge count divides whatever was derived for that id, including Rate or Pct results,
      // and NaN stays NaN.
      if (mergeMap.get(id) != null) {
        int mergeIndex = mergeMap.get(id);
        value = value / mergeIndex;
      }
      // Utils.fmtDouble() is not applied to NaN values
      if (!Double.isNaN(value))
        data.append(Utils.fmtDouble(value)).append(" ");
      else
        data.append(value).append(" ");
    }
    // Every value, including the last, is followed by a space before the closing newline.
    data.append("\n");

    return data.toString();
  }

  /**
   * Divides the change in the first pair by the change in the second pair and formats the result
   * with Utils.fmtDouble. It returns the string "NaN" when any input is NaN or the second pair did
   * not increase (diffCount of 0 or less), which also avoids dividing by zero.
   */
  private String getAvgTime(double currentTime, double prevTime, double currentCount, double prevCount, String metricName) {

    if (cmonLog.debugLevel >= 3)
      cmonLog.debugLogAlways(className, "getAvgTime", "", "", "Metric Name = " + metricName + ", current time = " + currentTime + ", prev time = " + prevTime + ", current count = " + currentCount + ", prev count = " + prevCount);

    String value = "NaN";
    if (!Double.isNaN(currentCount) && !Double.isNaN(prevCount) && !Double.isNaN(currentTime) && !Double.isNaN(prevTime)) {
      double diffCount = currentCount - prevCount;
      double diffTime = currentTime - prevTime;
      if (diffCount > 0) {
        value = Utils.fmtDouble(diffTime / diffCount);
      }

      if (cmonLog.debugLevel >= 3)
        cmonLog.debugLogAlways(className, "getAvgTime", "", "", "Metric Name = " + metricName + ", diffTime = " + diffTime + ", diffCount = " + diffCount + ", Calculated Avg Value = " + value);
    }
    return value;
  }

  /**
   * Multiplies the increase from previousValue to currentValue by 1000 and divides by the
   * configured interval. For example, 200 to 500 with an interval of 10000 gives 300 * 1000 /
   * 10000 = 30. A drop, no change, or any NaN input yields the string "NaN".
   */
  private String getRateValue(double currentValue, double previousValue, String metricName) {

    if (cmonLog.debugLevel >= 3)
      cmonLog.debugLogAlways(className, "getRateValue", "", "", "Metric Name = " + metricName + ", curr value = " + currentValue + ", prev value = " + previousValue);

    String value = "NaN";
    if (!Double.isNaN(currentValue) && !Double.isNaN(previousValue)) {
      double diffValue = currentValue - previousValue;
      if (diffValue > 0) {
        value = Utils.fmtDouble((diffValue * 1000) / (proConfiguration.getInterval()));
      }

      if (cmonLog.debugLevel >= 3)
        cmonLog.debugLogAlways(className, "getRateValue", "", "", "Metric Name = " + metricName + ", diffValue = " + diffValue + ", Calculated Rate Value = " + value);
    }

    return value;
  }

  
  @Override
  public String toString() {
    // prevDataModel's own toString includes its previous model, so this text covers every model
    // still linked in the chain.
    return "PrometheusDataModel [prevDataModel=" + prevDataModel + ", dataMap=" + dataMap + ", metricConfigurations=" + metricConfigurations + ", mergeMap=" + mergeMap + ", vectorName=" + vectorName + "]";
  }
  
}
