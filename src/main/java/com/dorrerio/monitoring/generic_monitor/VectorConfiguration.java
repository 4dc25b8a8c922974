package com.dorrerio.monitoring.generic_monitor;

/**
 * One level of the vector names of a string output: the column it is read from (key, a header name
 * until it is turned into a 1-based index), its metadata, the value used when the column is empty,
 * a filter (type and comma-separated values) that drops a line, and the separator written before
 * it, given as a character code.
 */
public class VectorConfiguration
{
  private String key;
  private String metadata;
  private String defaultValue;
  private String filterType;
  private String[] filterValue;
  private byte separator = '_';

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public String getMetadata()
  {
    return metadata;
  }

  public void setMetadata(String metadata)
  {
    this.metadata = metadata;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public String getFilterType()
  {
    return filterType;
  }

  public void setFilterType(String filterType)
  {
    this.filterType = filterType;
  }

  public String[] getFilterValue()
  {
    return filterValue;
  }

  /* The filter values are given as one comma-separated text. */
  public void setFilterValue(String filterValue)
  {
    this.filterValue = filterValue.split(",");
  }

  public void setSeparator(byte separator)
  {
    this.separator = separator;
  }

  public char getSeparator()
  {
    return (char) separator;
  }

  @Override
  public String toString()
  {
    return "VectorConfiguration [key=" + key + ", metadata=" + metadata + ", defaultValue=" + defaultValue
        + ", filterType=" + filterType + ", filterValue=" + java.util.Arrays.toString(filterValue) + "]";
  }
}
