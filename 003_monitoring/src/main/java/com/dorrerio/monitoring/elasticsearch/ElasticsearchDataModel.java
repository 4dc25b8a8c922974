/*
 * Holds one sample of Elasticsearch metric values keyed by metric id and renders it as a single
 * space-separated line. addGraphValue turns the raw string values for one vector into numbers
 * through each metric's replace rules, unit conversion and scaling factor, and stores them in
 * dataMap. printResult emits those values in dataMap order. For rate graphs it substitutes the
 * change in the metric's value divided by the change in a companion count metric, measured against
 * the previous model given to the constructor. printResult then clears that previous-model link.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class ElasticsearchDataModel implements Model {
    String className = "ElasticsearchDataModel";

    /**
     * Maps metric id to its converted value. Insertion order sets the column order of printResult,
     * so a disabled metric or one with no value leaves no column.
     */
    private LinkedHashMap<Integer, Double> dataMap = new LinkedHashMap<Integer, Double>();
    private ElasticsearchConfiguration configuration = null;
    /**
     * Earlier sample, read only by printResult for rate graphs.
     */
    private ElasticsearchDataModel prevDataModel = null;
    CmonLog cmonLog = null;

    public ElasticsearchDataModel(ElasticsearchConfiguration configuration, CmonLog cmonLog, ElasticsearchDataModel prevDataModel) {
        this.configuration = configuration;
        this.cmonLog = cmonLog;
        this.prevDataModel = prevDataModel;
    }

    /**
     * Returns false only when an exception escapes, e.g. a raw value that is not a number and has
     * no replace rule. Values stored before that point stay in dataMap and the later metrics are
     * skipped. A metric missing from metricValue is logged and skipped, and the method still
     * returns true.
     */
    public boolean addGraphValue(LinkedHashMap<String, String> metricValue, String compNamePre) {
        try {
            for (ElasticsearchMetricConfiguration metricConfiguration : configuration.getMetricConfigList()) {
                if (!metricConfiguration.isMetricMode()) {
                    cmonLog.errorLog(className, "addGraphValue", "", "", "Graph [" + metricConfiguration.getGraphName() + "] is in disable mode, So ignoring it.)");
                    continue;
                }
                if (metricValue.get(metricConfiguration.getMetric()) != null) {
                    Double currentValue = Double.NaN;
                    if (metricConfiguration.getReplaceKeywordsMap() != null) {
                        currentValue = getReplacedValue(metricConfiguration, metricValue);
                        cmonLog.debugLog(className, "addGraphValue", "", "", "After Replace, Graph = " + metricConfiguration.getGraphName() + ", Value = " + currentValue + ", Vector [" + compNamePre + "]");
                    } else {
                        currentValue = Double.valueOf(metricValue.get(metricConfiguration.getMetric()));
                    }
                    // Only one factor applies, and multiply wins: with multiply_by 8 and divide_by
                    // 1000, a value of 5 becomes 40. A factor of 0 or 1 leaves the value
                    // unchanged.
                    if (metricConfiguration.getMultiplyBy() > 1) {
                        currentValue = currentValue * metricConfiguration.getMultiplyBy();
                    } else if (metricConfiguration.getDivideBy() > 1) {
                        currentValue = currentValue / metricConfiguration.getDivideBy();
                    }
                    // A later metric with the same id overwrites the earlier value but keeps its
                    // column position.
                    dataMap.put(metricConfiguration.getId(), currentValue);
                    cmonLog.debugLog(className, "addGraphValue", "", "", "Graph = " + metricConfiguration.getGraphName() + ", Value = " + currentValue + ", Vector [" + compNamePre + "]");
                } else {
                    cmonLog.errorLog(className, "addGraphValue", "", "", "Graph = '" + metricConfiguration.getGraphName() + "' have not value for vector = " + compNamePre);
                }
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "addGraphValue", "", "", "Exception: ", e);
            return false;
        }
        return true;
    }

    // Input: Actual value of a metrics
    // OutPut: value of that mettric convert into another value, whose key define into metrics config file
    private Double getReplacedValue(ElasticsearchMetricConfiguration metricConfiguration, LinkedHashMap<String, String> metricValue) {
        Double currentValue = Double.NaN;
        try {
            // Rules are tried in map order, and the first whose old text appears anywhere in the
            // raw value decides the result. With rules for "b" and then "mb", the value "512mb"
            // matches "b".
            Iterator itr = metricConfiguration.getReplaceKeywordsMap().entrySet().iterator();
            String actualValue = metricValue.get(metricConfiguration.getMetric());
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) itr.next();
                String replaceKey = entry.getKey();
                String replaceWith = entry.getValue();
                if (actualValue.contains(replaceKey)) {
                    // A blank new value means strip the unit and parse the number: "512mb" with
                    // old "mb" gives 512.0. When new is a single space, Double.valueOf ignores the
                    // trailing space left behind.
                    if (replaceWith.equalsIgnoreCase("") || replaceWith.equalsIgnoreCase(" ")) {
                        currentValue = Double.valueOf(actualValue.replace(replaceKey, replaceWith));
                        // Conversion runs only when the matched old text is also listed in from,
                        // ignoring case. For example, 512 with from mb and to kb becomes 536870912
                        // bytes, then 524288.0.
                        if (metricConfiguration.getUnitTo() != null) {
                            for (String from : metricConfiguration.getUnitFrom()) {
                              if(from.equalsIgnoreCase(replaceKey)) {
                                Double value = currentValue;
                                currentValue = getUnitConvertedValue(currentValue, from, metricConfiguration.getUnitTo());
                                cmonLog.debugLog(className, "getReplacedValue", "", "", "Graph = " + metricConfiguration.getGraphName() + ", Value (Before Conversion = " + value + ", After Conversion = " + currentValue + "), From(unit) = " + from + ", To(unit) = " + metricConfiguration.getUnitTo());
                                break;
                              }
                            }
                        }
                    } else {
                        // Any other new value is itself the result, and the raw number is
                        // discarded. A rule mapping "green" to "1" gives 1.0 for any raw value
                        // containing green.
                        currentValue = Double.valueOf(entry.getValue());
                        cmonLog.debugLog(className, "getReplacedValue", "", "", "Actual value (" + actualValue + ") replaced with (" + replaceWith + ") so current Value = " + currentValue);
                        cmonLog.debugLogAlways(className, "getReplacedValue", "", "", "After Replace, Final Value = " + currentValue + ", Of actual value = " + actualValue);
                    }
                    return currentValue;
                }
            }
            // No rule matched, so NaN is returned. The catch below also returns NaN, or the value
            // parsed before the failure.
            cmonLog.debugLogAlways(className, "getReplacedValue", "", "", "Without Replace, Final Value = " + currentValue + ", Of actual value = " + actualValue);
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getReplacedValue", "", "", "Exception for Graph (" + metricConfiguration.getGraphName() + ") : ", e);
        }
        return currentValue;
    }
    //Input: Value,metric's unit
    //Output: Converted value
    private Double getUnitConvertedValue(Double value, String from, String to) {
        // Converts through a base unit: sizes go to bytes and times to milliseconds, then to the
        // target. For example, 90 from s to m becomes 90000 and then 1.5. A unit not listed in a
        // helper leaves the value unchanged at that step.
        Double newValue = value;
        newValue = convertToByte(from, newValue);
        newValue = convertFromByte(to, newValue);
        return newValue;
    }

    private Double convertToByte(String from, Double value) {
        // Comparison ignores case; "m" means minutes while "mb" means megabytes. The largest
        // factor, 1024*1024*1024 = 1073741824, still fits in an int, so the int products do not
        // overflow.
        if (from.equalsIgnoreCase("kb"))
          value = value * 1024;
        else if (from.equalsIgnoreCase("mb"))
          value = value * (1024 * 1024);
        else if (from.equalsIgnoreCase("gb"))
          value = value * (1024 * 1024 * 1024);
        else if (from.equalsIgnoreCase("s"))
          value = value * 1000;  // 1 Sec = 1000 MS
        else if (from.equalsIgnoreCase("m"))
          value = value * (1000 * 60);  // 1 Min = 60 Sec
        else if (from.equalsIgnoreCase("h"))
          value = value * (1000 * 60 * 60);  // 1 Hr = 60 Min
        return value;
    }

    private Double convertFromByte(String to, Double value) {
        if (to.equalsIgnoreCase("kb"))
          value = value / 1024;
        else if (to.equalsIgnoreCase("mb"))
          value = value / (1024 * 1024);
        else if (to.equalsIgnoreCase("gb"))
          value = value / (1024 * 1024 * 1024);
        else if (to.equalsIgnoreCase("s"))
          value = value / 1000; // 1 Sec = 1000 MS
        else if (to.equalsIgnoreCase("m"))
          value = value / (1000 * 60); // 1 Min = 60 Sec
        else if (to.equalsIgnoreCase("h"))
          value = value / (1000 * 60 * 60); // 1 Hr = 60 Min
        return value;
    }

    /**
     * The metric's own value changing from 1500 to 2100 while the count goes from 100 to 130 gives
     * 600/30 = 20.0. A count that did not rise, including a reset, gives 0.0.
     */
    private Double getAvgTime(double currCount, double prevCount, double currTime, double prevTime, String GraphName) {
        cmonLog.debugLog(className, "getAvgTime", "", "", "Graph = " + GraphName + ", curr value = " + currCount + ", prev value = " + prevCount + ", curr time = " + currTime + ", prev time = " + prevTime);
        double countDiff = currCount - prevCount;
        double timeDiff = currTime - prevTime;
        Double avgTime = 0.0;
        if (countDiff > 0) {
            avgTime = timeDiff / countDiff;
        }
        cmonLog.debugLog(className, "getAvgTime", "", "", "Graph = " + GraphName + ", After calculation Value = " + avgTime);
        return avgTime;
    }

    @Override
    public String printResult() {
        // Works on a copy, so rate results replace values only in the output and dataMap keeps the
        // raw values.
        LinkedHashMap<Integer, Double> printMap = new LinkedHashMap<Integer, Double>(dataMap);
        for (ElasticsearchMetricConfiguration metricConfiguration : configuration.getMetricConfigList()) {
            if (!metricConfiguration.isMetricMode()) {
                cmonLog.errorLog(className, "printResult", "", "", "Graph [" + metricConfiguration.getGraphName() + "] is in disable mode, So ignoring it.)");
                continue;
            }
            // For a rate graph, the metric's id supplies the time and calculate_with_metric_id
            // supplies the count, both read from this sample and the previous one. If the previous
            // model or any of the four values is missing, the raw value stays in the output.
            if (metricConfiguration.getGraphType() != null && metricConfiguration.getGraphType().equalsIgnoreCase("rate")) {
              if(prevDataModel == null) continue;
              if (dataMap.get(metricConfiguration.getCountWithMetricId()) == null || prevDataModel.dataMap.get(metricConfiguration.getCountWithMetricId()) == null || dataMap.get(metricConfiguration.getId()) == null || prevDataModel.dataMap.get(metricConfiguration.getId()) == null) continue;
                Double avoTime = getAvgTime(dataMap.get(metricConfiguration.getCountWithMetricId()), prevDataModel.dataMap.get(metricConfiguration.getCountWithMetricId()), dataMap.get(metricConfiguration.getId()), prevDataModel.dataMap.get(metricConfiguration.getId()), metricConfiguration.getGraphName());
                cmonLog.debugLog(className, "printResult", "", "", "Graph Type (Rate) for Graph = " + metricConfiguration.getGraphName() + ", Final value = " + avoTime);
                printMap.put(metricConfiguration.getId(), avoTime);
            }
        }
        StringBuffer resultStringBuffer = new StringBuffer();

        Iterator itr = printMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, Double> entry = (Map.Entry<Integer, Double>) itr.next();
            double value = entry.getValue();
            // NaN, e.g. from an unmatched replace rule, is printed as NaN so its column is kept.
            // Other values go through Utils.fmtDouble.
            if (!Double.isNaN(value)) {
                String str = Utils.fmtDouble(value);
                resultStringBuffer.append(str).append(" ");
            } else {
                resultStringBuffer.append(value).append(" ");
            }
        }
        resultStringBuffer.append("\n");
        // After this, a second printResult on this model prints raw values for rate graphs, and
        // the previous sample is no longer reachable from this one.
        prevDataModel = null;
        return resultStringBuffer.toString();
    }

}
