package com.dorrerio.monitoring.db.nosql;

import org.json.simple.JSONObject;

/**
 * One entry of "metric-mapping" in the NoSQL monitor's configuration file: the native query and
 * its operation (find by default), the index of the result that holds the value, the hierarchy
 * path of the vector, and a mapping that turns a returned text into a number.
 */
public class QueryModel
{
  private String operation = "find";
  private int dataIndex = 0;
  private String path = "";
  private String query;
  private JSONObject mapping;

  public String getOperation()
  {
    return operation;
  }

  public void setOperation(String operation)
  {
    this.operation = operation;
  }

  public int getDataIndex()
  {
    return dataIndex;
  }

  public void setDataIndex(int dataIndex)
  {
    this.dataIndex = dataIndex;
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  public JSONObject getMapping()
  {
    return mapping;
  }

  public void setMapping(JSONObject mapping)
  {
    this.mapping = mapping;
  }

  @Override
  public String toString()
  {
    return "QueryModel [operation=" + operation + ", dataIndex=" + dataIndex + ", path=" + path + ", query="
        + query + ", mapping=" + mapping + "]";
  }
}
