package com.dorrerio.monitoring.gcp.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One Specified_Alert entry of the GCP alert config file: its regions, its poll interval, whether
 * it is disabled, and its sources grouped by kind, reason and project. One GcpEventPoller runs per
 * enabled entry.
 */
public class GCPMasterAPIAlertProp
{
  private ArrayList<String> region = new ArrayList<String>();
  /**
   * Milliseconds; stays 10000 until setPrgsInterval is called.
   */
  private long prgsInterval = 10000;
  private boolean isDisable = false;
  private HashMap<String, ArrayList<GCPSpecifiedAlertProp>> alertPropMap = new HashMap<String, ArrayList<GCPSpecifiedAlertProp>>();

  public ArrayList<String> getRegion()
  {
    return region;
  }

  public void setRegion(ArrayList<String> region)
  {
    this.region = region;
  }

  public long getPrgsInterval()
  {
    return prgsInterval;
  }

  public void setPrgsInterval(long prgsInterval)
  {
    this.prgsInterval = prgsInterval;
  }

  public boolean isDisable()
  {
    return isDisable;
  }

  public void setDisable(boolean isDisable)
  {
    this.isDisable = isDisable;
  }

  /**
   * Sources with the same kind, reason and project go into one list, in the order they are added.
   */
  public void addAlertAPIProp(GCPSpecifiedAlertProp gcpSpecifiedAlertProp)
  {
    String key = gcpSpecifiedAlertProp.getKind() + "_" + gcpSpecifiedAlertProp.getReason() + "_" + gcpSpecifiedAlertProp.getProjectName();
    if(alertPropMap.get(key) == null)
      alertPropMap.put(key, new ArrayList<GCPSpecifiedAlertProp>());

    alertPropMap.get(key).add(gcpSpecifiedAlertProp);
  }

  public HashMap<String, ArrayList<GCPSpecifiedAlertProp>> getAlertPropMap()
  {
    return alertPropMap;
  }

  @Override
  public String toString()
  {
    return "GCPMasterAPIAlertProp [region=" + region + ", prgsInterval=" + prgsInterval + ", isDisable=" + isDisable + ", alertPropMap=" + alertPropMap + "]";
  }
}
