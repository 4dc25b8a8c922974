/*
 * Package-private settings for one metric: which output key it reads, its name in the model, a
 * fallback value, a text-to-number pattern map and an optional arithmetic formula applied by
 * StringDataModel.
 */
package com.dorrerio.monitoring.generic_monitor;

import java.util.HashMap;

class MetricConfiguration implements GenericMonitorConstants
{
  private String metricName;
  private String key;
  /**
   * NaN by default, so an unparsable value with no pattern match prints as "NaN".
   */
  private double defaultValue = Double.NaN;
  /**
   * Null means no formula; otherwise compared against the ADD, SUB, MUL and DIV strings, and any
   * other string is ignored.
   */
  private String formulaOpt;
  private double formulaValue;
  /**
   * Exact-match lookup from raw text to a number, consulted only when the text is not numeric.
   */
  private HashMap<String, Double> patternMap;
  
  public String getMetricName() {
    return metricName;
  }
  public void setMetricName(String metricName) {
    this.metricName = metricName;
  }
  public String getKey() {
    return key;
  }
  public void setKey(String key) {
    this.key = key;
  }
  public double getDefaultValue() {
    return defaultValue;
  }
  public void setDefaultValue(double defaultValue) {
    this.defaultValue = defaultValue;
  }
  public String getFormulaOpt() {
    return formulaOpt;
  }
  public void setFormulaOpt(String formulaOpt) {
    this.formulaOpt = formulaOpt;
  }
  public double getFormulaValue() {
    return formulaValue;
  }
  public void setFormulaValue(double formulaValue) {
    this.formulaValue = formulaValue;
  }
  public HashMap<String, Double> getPatternMap() {
    return patternMap;
  }
  public void setPatternMap(HashMap<String, Double> patternMap) {
    this.patternMap = patternMap;
  }
  
  @Override
  public String toString() {
    return "MetricConfiguration [metricName=" + metricName + ", key=" + key + ", defaultValue=" + defaultValue
        + ", formulaOpt=" + formulaOpt + ", formulaValue=" + formulaValue + ", patternMap=" + patternMap + "]";
  }
}
