package com.dorrerio.monitoring.snmp;

/**
 * One interface address of a discovered device: its IP, interface index (did), mask, the device's
 * name, serial number, subnet and type, and the interface's description and name. The list of these
 * is sent as JSON (field names as written here) to update the SNMP topology.
 */
public class SnmpDiscoveryInfo
{
  private String ip;
  private String did;
  private String serialnum;
  private String mask;
  private String dname;
  private String subnet;
  private String ifDescr;
  private String type;
  private String ifname;

  public void setIp(String ip)
  {
    this.ip = ip;
  }

  public void setDid(String did)
  {
    this.did = did;
  }

  public void setSerialnum(String serialnum)
  {
    this.serialnum = serialnum;
  }

  public void setMask(String mask)
  {
    this.mask = mask;
  }

  public void setDname(String dname)
  {
    this.dname = dname;
  }

  public void setSubnet(String subnet)
  {
    this.subnet = subnet;
  }

  public void setIfDescr(String ifDescr)
  {
    this.ifDescr = ifDescr;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setIfname(String ifname)
  {
    this.ifname = ifname;
  }
}
