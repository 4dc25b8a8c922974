package com.dorrerio.commons.monitors.jmxmon.model;

/**
 * One value read for a vector: the graph index (1-based column) of its attribute and the value.
 * Values sort by index.
 */
public class DataVO implements Comparable<DataVO>
{
  private int index;
  private Object value;

  public DataVO(int index, Object value)
  {
    this.index = index;
    this.value = value;
  }

  public int getIndex()
  {
    return index;
  }

  public Object getValue()
  {
    return value;
  }

  @Override
  public int compareTo(DataVO other)
  {
    return Integer.compare(index, other.index);
  }

  @Override
  public String toString()
  {
    return index + "=" + value;
  }
}
