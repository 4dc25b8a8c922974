package com.dorrerio.monitoring.prometheus;

/**
 * Implemented for each exporter type, which builds its own request URL.
 */
public interface PrometheusURLGenerator {

  /**
   * Method to Generate and set URL for requesting data according to individual exporter.
   * @return true if the URL was generated and set, false otherwise.
   */
  public boolean loadMetricURL();

}
