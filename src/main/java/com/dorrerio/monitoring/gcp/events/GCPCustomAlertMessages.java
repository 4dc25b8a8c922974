package com.dorrerio.monitoring.gcp.events;

import java.util.ArrayList;

/**
 * Builds the text of the GCP zone alerts.
 */
public class GCPCustomAlertMessages
{
  /**
   * Lists the added or deleted zones, e.g. "Zone Added : z1 (Region r1) of project p1, z2 (...)"; the
   * poller reads zone and region of a single zone back from this form.
   * Any type other than "ADD" gives the deleted prefix.
   */
  public static String getZoneMessageList(ArrayList<GCPComponent> compList, String type)
  {
    StringBuffer message = new StringBuffer();

    if (type.equalsIgnoreCase("ADD"))
      message.append("Zone Added : ");
    else
      message.append("Zone Deleted : ");

    for (int i = 0; i < compList.size(); i++)
    {
      GCPComponent compObj = compList.get(i);
      String zoneParameters = compObj.getCompName() + " (Region " + compObj.getRegionName() + ") of project " + compObj.getProjectName();

      if (i == 0)
        message.append(zoneParameters);
      else
        message.append(", " + zoneParameters);
    }

    return message.toString();
  }
}
