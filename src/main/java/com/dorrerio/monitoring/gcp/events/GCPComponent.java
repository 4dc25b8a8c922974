package com.dorrerio.monitoring.gcp.events;

/**
 * One zone of a GCP project as the zones API lists it: its name, id, status, region and the
 * project it was read for.
 */
public class GCPComponent
{
  private String compName;
  private String componentID;
  private String status;
  private String regionName;
  private String projectName;

  public String getCompName()
  {
    return compName;
  }

  public void setCompName(String compName)
  {
    this.compName = compName;
  }

  public String getComponentID()
  {
    return componentID;
  }

  public void setComponentID(String componentID)
  {
    this.componentID = componentID;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getRegionName()
  {
    return regionName;
  }

  public void setRegionName(String regionName)
  {
    this.regionName = regionName;
  }

  public String getProjectName()
  {
    return projectName;
  }

  public void setProjectName(String projectName)
  {
    this.projectName = projectName;
  }

  @Override
  public String toString()
  {
    return "GCPComponent [compName=" + compName + ", componentID=" + componentID + ", status=" + status + ", regionName=" + regionName + ", projectName=" + projectName + "]";
  }
}
