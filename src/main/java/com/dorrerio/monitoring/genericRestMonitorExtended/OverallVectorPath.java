package com.dorrerio.monitoring.genericRestMonitorExtended;

/**
 * One part of an overall vector name: a default name, or a JSON path query whose answers are
 * the names, with split char and pick indexes to cut them.
 */
public class OverallVectorPath
{
  private boolean isPartOfHierarchy;
  private String defName;
  private String overallQuery;
  private String splitChar;
  private String pickIndex;

  public String getDefName()
  {
    return defName;
  }

  public String getOverallQuery()
  {
    return overallQuery;
  }

  public String getSplitChar()
  {
    return splitChar;
  }

  public String getPickIndex()
  {
    return pickIndex;
  }

  public boolean getIsPartOfHierarchy()
  {
    return isPartOfHierarchy;
  }

  @Override
  public String toString()
  {
    return "OverallVectorPath [isPartOfHierarchy=" + isPartOfHierarchy + ", defName=" + defName
        + ", overallQuery=" + overallQuery + ", splitChar=" + splitChar + ", pickIndex=" + pickIndex + "]";
  }
}
