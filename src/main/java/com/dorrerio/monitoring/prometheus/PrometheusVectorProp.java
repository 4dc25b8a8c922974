package com.dorrerio.monitoring.prometheus;

/**
 * One part of the vector name from the "vector_name" list of the configuration: the label key
 * whose value makes that part, and the value used when a metric lacks the label.
 */
public class PrometheusVectorProp {

  private String key;
  private String defaultValue;

  public PrometheusVectorProp(String key, String defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public String getKey() {
    return key;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public String toString() {
    return "PrometheusVectorProp [key=" + key + ", defaultValue=" + defaultValue + "]";
  }
}
