package com.dorrerio.monitoring.gcp.monitor;

/**
 * One instance of an instance group: its name and status (1 when running, else 0).
 */
public class InstanceMetaData
{
  private String name;
  private byte status = 0;

  public void setName(String name)
  {
    this.name = name;
  }

  public byte getStatus()
  {
    return status;
  }

  public void setStatus(byte status)
  {
    this.status = status;
  }

  @Override
  public String toString()
  {
    return "InstanceMetaData [name=" + name + ", status=" + status + "]";
  }
}
