/*
 * Carries the settings for one polled endpoint: its URL, kind and reason, plus prefix, severity, a
 * severity bound, a pre-scaled count and a liveness flag. All of these are set through plain
 * setters with no validation. The instance createKey and the static createKey build the same
 * kind_reason_url string, so a key made from an object matches one made from its three parts.
 */
package com.dorrerio.monitoring.kubernetes.events;

public class KubernetesAPIAlertProps 
{
  String url;

  String kind;

  String reason;
 
  String prefix = null;

  /**
   * The poller looks this value up in its severity-to-policy map for deployment alerts. This
   * default therefore picks a custom policy only if that map has an "undefined" entry.
   */
  String severity = "undefined"; //default value, if it is not given

  String serverityLessthan = null;

  int preScaledCount = -1;

  boolean isAlive = false;

  /**
   * Parts are joined with underscores. For kind Pod, reason Failed and url u1 the key is
   * Pod_Failed_u1. An unset part appears as the text null.
   */
  public String createKey()
  {
    return kind + "_" + reason +"_"+url ;
  }

  //check to make sure API is supported or not
  public boolean isAlive() 
  {
     return isAlive;
  }
  
  public void setAlive(boolean isAlive) 
  {
     this.isAlive = isAlive;
  }

  public static String createKey(String kind, String reason, String url)   //This function is used to create key according to the kind, reason and url
  {
      return kind + "_" + reason + "_" + url; 
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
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

  public String getServerityLessthan()
  {
    return serverityLessthan;
  }

  public void setServerityLessthan(String serverityLessthan)
  {
    this.serverityLessthan = serverityLessthan;
  }

  public int getPreScaledCount()
  {
    return preScaledCount;
  }

  public void setPreScaledCount(int preScaledCount)
  {
    this.preScaledCount = preScaledCount;
  }

  @Override
  public String toString()
  {
    return "KubernetesAPIAlertProps [url=" + url + ", kind=" + kind + ", reason=" + reason + ", prefix=" + prefix
           + ", severity=" + severity + ", serverityLessthan=" + serverityLessthan + ", preScaledCount=" + preScaledCount
           + ", isAlive=" + isAlive + "]";
  }
}
