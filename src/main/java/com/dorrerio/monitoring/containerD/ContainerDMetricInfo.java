package com.dorrerio.monitoring.containerD;

import java.util.Map;

/**
 * One series of a containerd metric: its labels, its last data point and whether it was missing
 * from the last scrape. Two series are equal when their labels are equal, so a new scrape finds
 * and updates the series it already holds.
 */
public class ContainerDMetricInfo
{
  private Map<String, String> vecMap;
  private String dataPoint;
  private boolean deleted;

  public Map<String, String> getVecMap()
  {
    return vecMap;
  }

  public void setVecMap(Map<String, String> vecMap)
  {
    this.vecMap = vecMap;
  }

  public String getDataPoint()
  {
    return dataPoint;
  }

  public void setDataPoint(String dataPoint)
  {
    this.dataPoint = dataPoint;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public void setDeleted(boolean deleted)
  {
    this.deleted = deleted;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof ContainerDMetricInfo))
      return false;
    Map<String, String> other = ((ContainerDMetricInfo) obj).vecMap;
    return vecMap == null ? other == null : vecMap.equals(other);
  }

  @Override
  public int hashCode()
  {
    return vecMap == null ? 0 : vecMap.hashCode();
  }

  @Override
  public String toString()
  {
    return "ContainerDMetricInfo [vecMap=" + vecMap + ", dataPoint=" + dataPoint + ", deleted=" + deleted
        + "]";
  }
}
