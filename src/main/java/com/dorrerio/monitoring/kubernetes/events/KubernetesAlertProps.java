package com.dorrerio.monitoring.kubernetes.events;

/**
 * One alert rule of the alert configuration file for events read from the master's event stream:
 * the kind and reason it matches, the event type ("undefined" matches any type), optional message
 * filters (regular expressions), a prefix for the message and the severity to send.
 */
public class KubernetesAlertProps
{
  String kind;

  String reason;

  /**
   * "undefined" when the rule names no type, so that it matches events of every type.
   */
  String type = "undefined";

  String positive_Filter = null;

  String negative_Filter = null;

  String prefix = null;

  String severity = "undefined"; //default value, if it is not given

  /**
   * Builds the key as kind_reason. It must stay identical to the static createKey so that rules
   * are found by the kind and reason of an event.
   */
  public String createKey()
  {
    return createKey(kind, reason);
  }

  public static String createKey(String kind, String reason)
  {
    return kind + "_" + reason;
  }

  public void setKind(String kind)
  {
    this.kind = kind;
  }

  public void setReason(String reason)
  {
    this.reason = reason;
  }

  public void setType(String type)
  {
    this.type = (type == null) ? "undefined" : type;
  }

  public String getPositive_Filter()
  {
    return positive_Filter;
  }

  public void setPositive_Filter(String positive_Filter)
  {
    this.positive_Filter = positive_Filter;
  }

  public String getNegative_Filter()
  {
    return negative_Filter;
  }

  public void setNegative_Filter(String negative_Filter)
  {
    this.negative_Filter = negative_Filter;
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
    return "KubernetesAlertProps [kind=" + kind + ", reason=" + reason + ", type=" + type + ", positive_Filter=" + positive_Filter
           + ", negative_Filter=" + negative_Filter + ", prefix=" + prefix + ", severity=" + severity + "]";
  }
}
