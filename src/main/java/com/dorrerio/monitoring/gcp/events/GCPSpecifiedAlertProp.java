package com.dorrerio.monitoring.gcp.events;

/**
 * One Source entry of a Specified_Alert in the GCP alert config file: the project to poll, the
 * kind and reason to match, an optional message prefix and the severity of the alert.
 */
public class GCPSpecifiedAlertProp
{
  private String projectName;
  private String kind;
  private String reason;
  private String prefix = null;
  private String severity = "undefined";

  public String getProjectName()
  {
    return projectName;
  }

  public void setProjectName(String projectName)
  {
    this.projectName = projectName;
  }

  public String getKind()
  {
    return kind;
  }

  public void setKind(String kind)
  {
    this.kind = kind;
  }

  public String getReason()
  {
    return reason;
  }

  public void setReason(String reason)
  {
    this.reason = reason;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity(String severity)
  {
    this.severity = severity;
  }

  @Override
  public String toString()
  {
    return "GCPSpecifiedAlertProp [projectName=" + projectName + ", kind=" + kind + ", reason=" + reason + ", prefix=" + prefix + ", severity=" + severity + "]";
  }
}
