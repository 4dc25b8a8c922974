package com.dorrerio.monitoring.db.generic.mongodb;

import org.json.simple.JSONArray;

public class MongoDBQueryInfo
{
  /**
   * Both version bounds default to 0. This class never checks that minVer does not exceed maxVer.
   */
  private long minVer; // Min Version in which query can be executed
  private long maxVer; // Max Version in which query can be executed
  /**
   * Nothing here stops executeEveryTime and executeOnce from both being true.
   */
  private boolean executeEveryTime = false; // Execute query everytime per sample if this field is enabled
  private boolean executeOnce = false; // Execute query only once if this field is enabled
  private String predefinedQuery = ""; // Name of the predefined query 
  private String query = ""; // Query to execute to read a value from MongoDB
  private String execAt = ""; // Indicates whether query run on specific server
  /**
   * Null until setFilter is called, so readers must handle that case.
   */
  private JSONArray filter = null; // To Save filter part
  
  public long getMinVer()
  {
    return minVer;
  }
  public void setMinVer(long minVer)
  {
    this.minVer = minVer;
  }
  public long getMaxVer()
  {
    return maxVer;
  }
  public void setMaxVer(long maxVer)
  {
    this.maxVer = maxVer;
  }
  public boolean isExecuteEveryTime()
  {
    return executeEveryTime;
  }
  public void setExecuteEveryTime(boolean executeEveryTime)
  {
    this.executeEveryTime = executeEveryTime;
  }
  public boolean isExecuteOnce()
  {
    return executeOnce;
  }
  public void setExecuteOnce(boolean executeOnce)
  {
    this.executeOnce = executeOnce;
  }
  public String getPredefinedQuery()
  {
    return predefinedQuery;
  }
  public void setPredefinedQuery(String predefinedQuery)
  {
    this.predefinedQuery = predefinedQuery;
  }
  public String getQuery()
  {
    return query;
  }
  public void setQuery(String query)
  {
    this.query = query;
  }
  public String getExecAt()
  {
    return execAt;
  }
  public void setExecAt(String execAt)
  {
    this.execAt = execAt;
  }
  public JSONArray getFilter()
  {
    return filter;
  }
  /**
   * Keeps the given array itself, so later changes to it are visible through getFilter.
   */
  public void setFilter(JSONArray filter)
  {
    this.filter = filter;
  }
  @Override
  public String toString()
  {
    // filter is printed through JSONArray's own toString, or as "null" if unset.
    return "MongoDBQueryInfo [minVer=" + minVer + ", maxVer=" + maxVer + ", executeEveryTime=" + executeEveryTime + ", executeOnce=" + executeOnce
        + ", predefinedQuery=" + predefinedQuery + ", query=" + query + ", execAt=" + execAt + ", filter=" + filter + "]";
  }
  
}
