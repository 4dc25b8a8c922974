/*
 * Builds one output record in three parts: a joined path string, an optional tag string and
 * space-separated metrics. printResult joins the parts with "|".
 */
package com.dorrerio.monitoring.snmp;

import java.util.HashMap;
import java.util.Map;

public class SnmpDataModel {
  private StringBuilder vecDataBuild = new StringBuilder();
  private String tagsBuild = null;
  private StringBuilder metricBuild = new StringBuilder();
  private Map<String, String> tagsMap = new HashMap<String, String>();

  public Map<String, String> getTagsMap() {
    return tagsMap;
  }

  public void addTagsInMap(String key, String value) {
    this.tagsMap.put(key, value);
  }

  public String getVecDataBuild() {
    return vecDataBuild.toString();
  }

  public void setVecDataBuild(StringBuilder vecDataBuild) {
    this.vecDataBuild = vecDataBuild;
  }

  /**
   * Separators go only between parts: adding "a", then "b" with isInstance false, then "c" with
   * true gives "a>b_c".
   */
  public void addVecDataBuild(String data, boolean isInstance) {
    if (vecDataBuild.length() > 0) {
      if (isInstance == false)
        vecDataBuild.append(">");
      else
        vecDataBuild.append("_");
    }
    vecDataBuild.append(data);
  }

  public String getTagsBuild() {
    return tagsBuild;
  }

  public void setTagsBuild(String tagsBuild) {
    this.tagsBuild = tagsBuild;
  }

  public String getMetricBuild() {
    return metricBuild.toString();
  }

  public void setMetricBuild(StringBuilder metricBuild) {
    this.metricBuild = metricBuild;
  }

  /**
   * Adding "x" and then "y" gives "x y".
   */
  public void addMetricBuild(String data) {
    if (metricBuild.length() > 0) {
      metricBuild.append(" ");
    }
    metricBuild.append(data);
  }

  /**
   * The second "|" is always written. Path "a>b" with no tags and metrics "x y" gives "a>b|x y";
   * with tags "t" it gives "a>b|t|x y"; with all parts empty the result is "|".
   */
  public String printResult() {
    StringBuilder printBuild = new StringBuilder();
    if (vecDataBuild.length() > 0) {
      printBuild.append(vecDataBuild.toString());
    }
    if (tagsBuild != null) {
      printBuild.append("|" + tagsBuild);
    }
    printBuild.append("|");
    if (metricBuild.length() > 0) {
      printBuild.append(metricBuild.toString());
    }
    return printBuild.toString();
  }

  @Override
  public String toString() {
    return "SNMPDataModel [vecDataBuild=" + vecDataBuild + ", tagsBuild=" + tagsBuild + ", metricBuild=" + metricBuild + "]";
  }
}
