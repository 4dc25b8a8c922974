/*
 * Holds the settings that parseMetricMetaData fills in and ElasticsearchDataModel reads: the URL
 * section, the vector keys and URL, and the ordered list of per-metric configs. Apart from
 * setMetricConfigList, which appends one entry, the members are plain getters and setters.
 */
package com.dorrerio.monitoring.elasticsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElasticsearchConfiguration {

  private String urlSection;
  /**
   * Starts empty and only grows. getMetricConfigList returns this list itself, and its order
   * decides the order in which metrics are processed and printed.
   */
  private List<ElasticsearchMetricConfiguration> metricConfigList = new ArrayList<ElasticsearchMetricConfiguration>();
  /**
   * Stored as given, without copying; the parser fills it from a comma split of vector_name.key.
   */
  private String[] vectorKeys;
  private String vectorURL;
  private String vecReplace = "_";
  private String statsType;
  
  public String getStatsType() {
    return statsType;
  }

  public void setStatsType(String statsType) {
    this.statsType = statsType;
  }

  
  
  public String getVecReplace() {
    return vecReplace;
  }
  public void setVecReplace(String vecReplace) {
    this.vecReplace = vecReplace;
  }
  public String[] getVectorKeys() {
    return vectorKeys;
  }
  public void setVectorKeys(String[] vectorKeys) {
    this.vectorKeys = vectorKeys;
  }
  public String getVectorURL() {
    return vectorURL;
  }
  public void setVectorURL(String vectorURL) {
    this.vectorURL = vectorURL;
  }
  public List<ElasticsearchMetricConfiguration> getMetricConfigList() {
    return metricConfigList;
  }
  public void setMetricConfigList(ElasticsearchMetricConfiguration metricConfig) {
    metricConfigList.add(metricConfig);
  }
  public String getUrlSection() {
    return urlSection;
  }
  public void setUrlSection(String urlSection) {
    this.urlSection = urlSection;
  }
  
  @Override
  public String toString() {
    return "ElasticsearchConfiguration [urlSection=" + urlSection + ", metricConfigList=" + metricConfigList
        + ", vectorKeys=" + Arrays.toString(vectorKeys) + ", vectorURL=" + vectorURL + ", vecReplace=" + vecReplace + "]";
  }
  
}
