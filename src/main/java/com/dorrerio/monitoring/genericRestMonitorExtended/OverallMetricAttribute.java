package com.dorrerio.monitoring.genericRestMonitorExtended;

/**
 * One graph of an overall vector: its name under the metric path, graph id (index) and type (2
 * is derived, sent as NaN), a unit conversion or a pattern to read the value, and the default
 * value of the pattern.
 */
public class OverallMetricAttribute
{
  private String name;
  private Integer type;
  private int index;
  private String convertFrom;
  private String convertTo;
  private DataFromPattern dataFromPattern;
  private Double defValue = 0.0;

  public String getName()
  {
    return name;
  }

  public Integer getType()
  {
    return type;
  }

  public int getIndex()
  {
    return index;
  }

  public String getConvertFrom()
  {
    return convertFrom;
  }

  public String getConvertTo()
  {
    return convertTo;
  }

  public DataFromPattern getDataFromPattern()
  {
    return dataFromPattern;
  }

  public Double getDefValue()
  {
    return defValue;
  }

  @Override
  public String toString()
  {
    return "OverallMetricAttribute [name=" + name + ", type=" + type + ", index=" + index + ", convertFrom="
        + convertFrom + ", convertTo=" + convertTo + ", dataFromPattern=" + dataFromPattern + ", defValue="
        + defValue + "]";
  }
}
