package com.dorrerio.monitoring.genericRestMonitorExtended;

import java.util.List;

/**
 * The monitor configuration, read from its JSON text: the global settings and the vectors, one
 * per URL.
 */
public class ConfigurationJson
{
  private GlobalSettings globalSettings;
  private List<Vector> vectors;

  public GlobalSettings getGlobalSettings()
  {
    return globalSettings;
  }

  public List<Vector> getVectors()
  {
    return vectors;
  }

  @Override
  public String toString()
  {
    return "ConfigurationJson [globalSettings=" + globalSettings + ", vectors=" + vectors + "]";
  }
}
