package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * One part of the vector names of a URL: a JSON path query whose answers are the names, or a
 * default name; split char and pick indexes ("0,2") to cut the names, prefix, suffix, the
 * character allowed in names, a filter, and the replace key the answers are kept under.
 */
public class Path
{
  private String query;
  private String defName;
  private boolean isPartOfHierarchy;
  private String splitChar;
  private String pickIndex;
  private String prefix;
  private String suffix;
  private String allowChar;
  private Filter filter;
  private String replaceVectorKey;

  public String getQuery()
  {
    return query;
  }

  public String getDefName()
  {
    return defName;
  }

  public void setDefName(String defName)
  {
    this.defName = defName;
  }

  public String getSplitChar()
  {
    return splitChar;
  }

  public String getPickIndex()
  {
    return pickIndex;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getSuffix()
  {
    return suffix;
  }

  public String getAllowChar()
  {
    return allowChar;
  }

  public Filter getFilter()
  {
    return filter;
  }

  public String getReplaceVectorKey()
  {
    return replaceVectorKey;
  }

  public boolean getIsPartOfHierarchy()
  {
    return isPartOfHierarchy;
  }

  /** Names to keep (negativeFilter false) or to drop (negativeFilter true). */
  public static class Filter
  {
    private boolean negativeFilter;
    private List<String> value;

    public boolean getNegativeFilter()
    {
      return negativeFilter;
    }

    public List<String> getValue()
    {
      return value;
    }

    @Override
    public String toString()
    {
      return "Filter [negativeFilter=" + negativeFilter + ", value=" + value + "]";
    }
  }

  @Override
  public String toString()
  {
    return "Path [query=" + query + ", defName=" + defName + ", isPartOfHierarchy=" + isPartOfHierarchy
        + ", splitChar=" + splitChar + ", pickIndex=" + pickIndex + ", prefix=" + prefix + ", suffix="
        + suffix + ", allowChar=" + allowChar + ", filter=" + filter + ", replaceVectorKey="
        + replaceVectorKey + "]";
  }
}
