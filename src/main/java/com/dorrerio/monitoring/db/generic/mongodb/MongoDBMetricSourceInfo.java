/*
 * Holds a metric source's type, key and subtype, filled by Gson from the "MetrcSrc" object.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

public class MongoDBMetricSourceInfo 
{

  /**
   * Gson matches JSON keys to these field names, so the input uses Typ, Key and SubTyp; each
   * defaults to empty.
   */
  private String Typ = "";
  private String Key = "";
  private String SubTyp = "";
  
  public String getType() 
  {
    return Typ;
  }

  public void setType(String type) 
  {
    this.Typ = type;
  }

  public String getKey() 
  {
    return Key;
  }

  public void setKey(String key) 
  {
    this.Key = key;
  }

  public String getSubType() 
  {
    return SubTyp;
  }

  public void setSubType(String subType) 
  {
    this.SubTyp = subType;
  }

  @Override
  public String toString() 
  {
    return "MongoDBMetricSourceInfo [Typ=" + Typ + ", Key=" + Key + ", SubTyp=" + SubTyp + "]";
  }
}
