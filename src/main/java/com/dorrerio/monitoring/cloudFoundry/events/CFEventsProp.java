package com.dorrerio.monitoring.cloudFoundry.events;

import org.json.simple.JSONObject;

/**
 * One event of the Cloud Foundry events API: the fields of its entity, its guid from the metadata
 * and the whole event JSON, which dotted attribute names walk.
 */
public class CFEventsProp
{
  private String type;
  private String actor;
  private String actorType;
  private String actorName;
  private String userName;
  private String actee;
  private String acteeType;
  private String acteeName;
  private String timeStamp;
  private String orgUID;
  private String spaceUID;
  private String gUID;
  private String orgName;
  private JSONObject events;

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getActor()
  {
    return actor;
  }

  public void setActor(String actor)
  {
    this.actor = actor;
  }

  public String getActorType()
  {
    return actorType;
  }

  public void setActorType(String actorType)
  {
    this.actorType = actorType;
  }

  public String getActorName()
  {
    return actorName;
  }

  public void setActorName(String actorName)
  {
    this.actorName = actorName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public void setActee(String actee)
  {
    this.actee = actee;
  }

  public String getActeeType()
  {
    return acteeType;
  }

  public void setActeeType(String acteeType)
  {
    this.acteeType = acteeType;
  }

  public String getActeeName()
  {
    return acteeName;
  }

  public void setActeeName(String acteeName)
  {
    this.acteeName = acteeName;
  }

  public String getTimeStamp()
  {
    return timeStamp;
  }

  public void setTimeStamp(String timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  public String getOrgUID()
  {
    return orgUID;
  }

  public void setOrgUID(String orgUID)
  {
    this.orgUID = orgUID;
  }

  public String getSpaceUID()
  {
    return spaceUID;
  }

  public void setSpaceUID(String spaceUID)
  {
    this.spaceUID = spaceUID;
  }

  public String getgUID()
  {
    return gUID;
  }

  public void setgUID(String gUID)
  {
    this.gUID = gUID;
  }

  public String getOrgName()
  {
    return orgName;
  }

  public JSONObject getEvents()
  {
    return events;
  }

  public void setEvents(JSONObject events)
  {
    this.events = events;
  }

  @Override
  public String toString()
  {
    return "CFEventsProp [type=" + type + ", actor=" + actor + ", actorType=" + actorType + ", actorName=" + actorName + ", userName=" + userName + ", actee=" + actee + ", acteeType=" + acteeType + ", acteeName=" + acteeName + ", timeStamp=" + timeStamp + ", orgUID=" + orgUID + ", spaceUID=" + spaceUID + ", gUID=" + gUID + "]";
  }
}
