/*
 * Holds the settings for one metric URL together with its list of graph definitions, and turns
 * them into the JSON meta-data object. In multi-metric mode every graph is written out as it
 * stands. In single mode only the first graph is written, with this object's scaling and merge
 * settings added to it.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusMetricConfiguration {

  private String metricURL;
  private int multiplyBy = 1;
  private int divideBy = 1;
  private String mergeType;
  private String graphType;
  /**
   * -1 is the value used when no metric id is set; this class only stores and returns it.
   */
  private int countByMetricId = -1;
  private boolean isMultipleMetricsFromURL = false;
  /**
   * Defaults to "Enable"; this class only stores the mode and never checks it.
   */
  private String metricMode ="Enable";
  private boolean isCachedMetricJson = false ;  // indicate that is it going to cache metric json.
  private String urlType = "standard";
  /**
   * Graphs keep the order in which they were added, and in single-metric mode only the first one
   * is used.
   */
  ArrayList<PrometheusMetricGraph> metricMetaDataList = new ArrayList<PrometheusMetricGraph>(1);
  
  /**
   * Adds a graph addressed by numeric metric id; its metric key stays at the graph's default.
   */
  public void addMetricGraph(int id, String graphName, String description, int metricId) {
    PrometheusMetricGraph prometheusMetric = new PrometheusMetricGraph(id, graphName, description, metricId);
    metricMetaDataList.add(prometheusMetric);
  }
  
  /**
   * Adds a graph addressed by metric key; the metric id is set to -1 so that the key is the only
   * reference.
   */
  public void addMetricGraph(int id, String graphName, String description, String metricKey) {
    PrometheusMetricGraph prometheusMetric = new PrometheusMetricGraph(id, graphName, description, -1);
    prometheusMetric.setMetricKey(metricKey);
    metricMetaDataList.add(prometheusMetric);
  }
  
  public JSONObject getMetricConfigJSON() {

    JSONArray metricConfigJson = new JSONArray();

    if (isMultipleMetricsFromURL) {
      for (PrometheusMetricGraph prometheusMetric : metricMetaDataList) {
        metricConfigJson.add(prometheusMetric.getJSON());
      }
    } else {
      // In single mode an empty graph list makes this get throw IndexOutOfBoundsException.
      PrometheusMetricGraph prometheusMetric = metricMetaDataList.get(0);
      JSONObject json = prometheusMetric.getJSON();

      // The scaling values are copied as set, for example multiply_by 1000 and divide_by 1 when
      // the setters were given those numbers; the defaults write 1 and 1, and merge_type is null
      // until it is set.
      json.put("multiply_by", multiplyBy);
      json.put("divide_by", divideBy);
      json.put("merge_type", mergeType);

      metricConfigJson.add(json);
    }

    // Result shape: {cached_metric_json, isMultiMetrics, meta-data:[graph JSON...]}, where
    // meta-data holds one entry in single mode and one per graph in multi mode.
    JSONObject metricConfigMetaData = new JSONObject();
    metricConfigMetaData.put("cached_metric_json", isCachedMetricJson);
    metricConfigMetaData.put("isMultiMetrics", isMultipleMetricsFromURL);
    metricConfigMetaData.put("meta-data", metricConfigJson);
    return metricConfigMetaData;
  }

  public boolean isMultipleMetricsFromURL() {
    return isMultipleMetricsFromURL;
  }

  public void setMultipleMetricsFromURL(boolean isMultipleMetricsFromURL) {
    this.isMultipleMetricsFromURL = isMultipleMetricsFromURL;
  }

  public ArrayList<PrometheusMetricGraph> getMetricGraphConfigList() {
    return metricMetaDataList;
  }

  public int getMultiplyBy() {
    return multiplyBy;
  }

  public void setMultiplyBy(int multiplyBy) {
    this.multiplyBy = multiplyBy;
  }

  public int getDivideBy() {
    return divideBy;
  }

  public void setDivideBy(int divideBy) {
    this.divideBy = divideBy;
  }

  public String getMergeType() {
    return mergeType;
  }

  public void setMergeType(String mergeType) {
    this.mergeType = mergeType;
  }

  public String getGraphType() {
    return graphType;
  }

  public void setGraphType(String graphType) {
    this.graphType = graphType;
  }

  public int getCountByMetricId() {
    return countByMetricId;
  }

  public void setCountByMetricId(int countByMetricId) {
    this.countByMetricId = countByMetricId;
  }

  public String getMetricURL() {
    return metricURL;
  }

  public void setMetricURL(String metricURL) {
    this.metricURL = metricURL;
  }

	public String getMetricMode() {
		return metricMode;
	}
	
	public void setMetricMode(String metricMode) {
		this.metricMode = metricMode;
	}

  public boolean isCachedMetricJson() {
    return isCachedMetricJson;
  }

  public void setCachedMetricJson(boolean isCachedMetricJson) {
    this.isCachedMetricJson = isCachedMetricJson;
  }
  
  public String getUrlType() {
    return urlType;
  }

  public void setUrlType(String urlType) {
    this.urlType = urlType;
  }

  @Override
  public String toString() {
    return "PrometheusMetricConfiguration [metricURL=" + metricURL
            + ", multiplyBy=" + multiplyBy + ", divideBy=" + divideBy
            + ", mergeType=" + mergeType + ", graphType=" + graphType
            + ", countByMetricId=" + countByMetricId
            + ", isMultipleMetricsFromURL=" + isMultipleMetricsFromURL
            + ", metricMode=" + metricMode + ", isCachedMetricJson="
            + isCachedMetricJson + ", urlType=" + urlType + "]";
  } 
}
