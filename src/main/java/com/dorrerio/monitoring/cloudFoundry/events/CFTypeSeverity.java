package com.dorrerio.monitoring.cloudFoundry.events;

/**
 * One Mapping_Global_Severity entry of the Cloud Foundry alert file: the policy and severity of
 * the event types matching its type pattern, and the tier, server and instance to raise them on.
 */
public class CFTypeSeverity 
{
  private String policyName;
  private String severity;
  private String tierName;
  private String serverName;
  private String instanceName;

  public String getPolicyName()
  {
    return policyName;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity(String severity)
  {
    this.severity = severity;
  }

  public String getTierName()
  {
    return tierName;
  }

  public void setTierName(String tierName)
  {
    this.tierName = tierName;
  }

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  public String getInstanceName()
  {
    return instanceName;
  }

  public void setInstanceName(String instanceName)
  {
    this.instanceName = instanceName;
  }

  @Override
  public String toString()
  {
    return "CFTypeSeverity [policyName=" + policyName + ", severity=" + severity + ", tierName=" + tierName + ", serverName=" + serverName + ", instanceName=" + instanceName + "]";
  }
}
