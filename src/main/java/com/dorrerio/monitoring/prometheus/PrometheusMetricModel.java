/*
 * Holds one metric reading as a Double graph value and its metric JSON as a String, both null
 * until they are set.
 */
package com.dorrerio.monitoring.prometheus;

public class PrometheusMetricModel 
{
  private Double graphValue;
  private String metricJson;
  
  public Double getGraphValue() {
    return graphValue;
  }
  public void setGraphValue(Double graphValue) {
    this.graphValue = graphValue;
  }
  public String getMetricJson() {
    return metricJson;
  }
  public void setMetricJson(String metricJson) {
    this.metricJson = metricJson;
  }
  @Override
  public String toString() {
    return "PrometheusMetricModel [graphValue=" + graphValue + ", metricJson="
            + metricJson + "]";
  }
  
 
}
