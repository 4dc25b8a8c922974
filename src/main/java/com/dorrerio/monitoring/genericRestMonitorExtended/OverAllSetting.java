package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * An overall vector of a URL: the paths that name it and the metrics read for it.
 */
public class OverAllSetting
{
  private OverAllVector overAllVector;

  public OverAllVector getOverAllVector()
  {
    return overAllVector;
  }

  public static class OverAllVector
  {
    private List<OverallVectorPath> overallVectorPath;
    private List<OverAllMetric> overAllMetric;

    public List<OverallVectorPath> getOverallVectorPath()
    {
      return overallVectorPath;
    }

    public List<OverAllMetric> getOverAllMetric()
    {
      return overAllMetric;
    }

    @Override
    public String toString()
    {
      return "OverAllVector [overallVectorPath=" + overallVectorPath + ", overAllMetric=" + overAllMetric + "]";
    }
  }

  @Override
  public String toString()
  {
    return "OverAllSetting [overAllVector=" + overAllVector + "]";
  }
}
