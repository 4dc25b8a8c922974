/*
 * One graph definition: an id, a name, a description and either a numeric metric id or a metric
 * key, written out as JSON for the metric configuration.
 */
package com.dorrerio.monitoring.prometheus;

import org.json.simple.JSONObject;

public class PrometheusMetricGraph {
  private int id;
  private int metric_id;
  private String graphName;
  private String description;
  /**
   * "NA" marks a graph that is addressed by its metric id and not by a key.
   */
  private String metricKey = "NA";
  
  public PrometheusMetricGraph(int id, String graphName, String description, int metric_id){
    this.id = id;
    this.graphName = graphName;
    this.description = description;
    this.metric_id = metric_id;
  }
  
  /**
   * The description is not written to the JSON; only id, graph_name, metric_id and metric_key are.
   * The caller may add more fields to the returned object.
   */
  public JSONObject getJSON() {

    JSONObject json = new JSONObject();
    json.put("id", id);
    json.put("graph_name", graphName);
    json.put("metric_id", metric_id);
    json.put("metric_key", metricKey);
    
    return json;
  }

  public int getMetric_id() {
    return metric_id;
  }

  public String getMetricKey() {
    return metricKey;
  }

  public void setMetricKey(String metricKey) {
    this.metricKey = metricKey;
  }

  public int getId() {
    return id;
  }

  public String getGraphName() {
    return graphName;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return "PrometheusMetricGraph [id=" + id + ", metric_id=" + metric_id
            + ", graphName=" + graphName + ", description=" + description
            + ", metricKey=" + metricKey + "]";
  } 
  
}
