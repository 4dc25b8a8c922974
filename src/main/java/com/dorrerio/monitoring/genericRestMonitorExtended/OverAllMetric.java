package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * The metrics of an overall vector: the JSON path they are read under and their attributes.
 */
public class OverAllMetric
{
  private String overallMetricPath;
  private List<OverallMetricAttribute> overallMetricAttribute;

  public String getOverallMetricPath()
  {
    return overallMetricPath;
  }

  public List<OverallMetricAttribute> getOverallMetricAttribute()
  {
    return overallMetricAttribute;
  }

  @Override
  public String toString()
  {
    return "OverAllMetric [overallMetricPath=" + overallMetricPath + ", overallMetricAttribute="
        + overallMetricAttribute + "]";
  }
}
