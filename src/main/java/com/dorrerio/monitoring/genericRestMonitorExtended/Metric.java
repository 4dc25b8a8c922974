package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * One metric group of a URL: the JSON path its attributes are read under (mPath), or a mapped
 * path query whose answer names the vectors (mMappedPath), the operation applied to the values,
 * the attributes, and a path whose JSON node is sent as the data of graph "index" (jOutputPath).
 */
public class Metric
{
  private int index;
  private String operation;
  private String mPath;
  private String mMappedPath;
  private String jOutputPath;
  private List<Attribute> attribute;

  public int getIndex()
  {
    return index;
  }

  public String getOperation()
  {
    return operation;
  }

  public List<Attribute> getAttribute()
  {
    return attribute;
  }

  public String getMPath()
  {
    return mPath;
  }

  public String getmMappedPath()
  {
    return mMappedPath;
  }

  public String getjOutputPath()
  {
    return jOutputPath;
  }

  @Override
  public String toString()
  {
    return "Metric [index=" + index + ", operation=" + operation + ", mPath=" + mPath + ", mMappedPath="
        + mMappedPath + ", jOutputPath=" + jOutputPath + ", attribute=" + attribute + "]";
  }
}
