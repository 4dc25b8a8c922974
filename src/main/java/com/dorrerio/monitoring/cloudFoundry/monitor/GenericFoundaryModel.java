/*
 * Base for the app, process and task models: carries the identifying guids, name, organization id
 * and a tag map, and leaves the per-type metric line to getData. getTags serializes the tag map to
 * a JSON object with Gson.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.google.gson.Gson;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;
import java.util.TreeMap;

public abstract class GenericFoundaryModel 
{
  private String appGUID;

  private String appName;

  private String space_guid;

  private String OrganizationID;

  /**
   * A TreeMap keeps tags sorted by key, so getTags emits them in key order.
   */
  private Map<String, String> tagMap = new TreeMap<String, String>();

  public abstract String getData();

  public String getSpace_guid() 
  {
    return space_guid;
  }

  public void setSpace_guid(String space_guid) 
  {
    this.space_guid = space_guid;
  }

  public String getAppGUID() 
  {
    return appGUID;
  }

  public void setAppGUID(String appGUID) 
  {
    this.appGUID = appGUID;
  }

  public String getAppName() 
  {
    return appName;
  }

  public void setAppName(String appName) 
  {
    this.appName = appName;
  }

  public String getOrganizationID() 
  {
    return OrganizationID;
  }

  public void setOrganizationID(String organizationID) 
  {
    OrganizationID = organizationID;
  }

  public Map<String, String> getTagMap() 
  {
    return tagMap;
  }

  public void setTagMap(Map<String, String> tagMap) 
  {
    // Stores the given map itself, so models handed the same map share every later tag change.
    this.tagMap = tagMap;
  }

  public void addTagMap(String key, String value) 
  {
    // Both key and value pass through Utils.encode before storing; a repeated key replaces its
    // value.
    this.tagMap.put(Utils.encode(key), Utils.encode(value));
  }

  public String getTags() 
  {
    Gson gson = new Gson();
    return gson.toJson(tagMap);
  }

  @Override
  public String toString() 
  {
    return "GenericFoundaryModel [appGUID=" + appGUID + ", appName=" + appName + ", space_guid=" + space_guid + ", OrganizationID=" + OrganizationID + ", tagMap=" + tagMap + "]";
  }
}
