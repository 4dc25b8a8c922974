package com.dorrerio.monitoring.kubernetes.events;

/**
 * One event read from the master's event stream, with the rule name, severity and policy of the
 * alert made from it. The severity is kept by name (Critical, Major, Minor, Normal) and given as
 * the number the alert carries.
 */
public class KubernetesAlertMessage
{
  private String ruleName;
  private String kind;
  private String namespace;
  private String name;
  private String uid;
  private String reason;
  private String message;
  private String apiVersion;
  private String fieldPath;
  private String resourceVersion;
  private String component;
  private String host;
  private String firsttimestamp;
  private String lasttimestamp;
  private String type;
  private String count;
  private String region;
  private String policy;
  private String severity = "Normal";

  public String getRuleName() { return ruleName; }
  public void setRuleName(String ruleName) { this.ruleName = ruleName; }

  public String getKind() { return kind; }
  public void setKind(String kind) { this.kind = kind; }

  public void setNamespace(String namespace) { this.namespace = namespace; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public void setUid(String uid) { this.uid = uid; }

  public String getReason() { return reason; }
  public void setReason(String reason) { this.reason = reason; }

  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }

  public void setApiVersion(String apiVersion) { this.apiVersion = apiVersion; }

  public void setFieldPath(String fieldPath) { this.fieldPath = fieldPath; }

  public void setResourceVersion(String resourceVersion) { this.resourceVersion = resourceVersion; }

  public void setComponent(String component) { this.component = component; }

  public String getHost() { return host; }
  public void setHost(String host) { this.host = host; }

  public void setFirsttimestamp(String firsttimestamp) { this.firsttimestamp = firsttimestamp; }

  public void setLasttimestamp(String lasttimestamp) { this.lasttimestamp = lasttimestamp; }

  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  public void setCount(String count) { this.count = count; }

  public String getRegion() { return region; }
  public void setRegion(String region) { this.region = region; }

  public String getPolicy() { return policy; }
  public void setPolicy(String policy) { this.policy = policy; }

  public void setSeverity(String severity) { this.severity = severity; }

  /**
   * The severity as the alert carries it: Critical 3, Major 2, Minor 1, any other 0.
   */
  public int getSeverity()
  {
    return KubernetesAlertHelper.getSeverity(severity);
  }

  /**
   * The alert text in one line: the object the event is about, its reason and its message.
   */
  public String gerAlertMessage()
  {
    return kind + " " + namespace + "/" + name + " " + reason + ": " + message;
  }

  /**
   * The event's fields for the events log, in the order the event stream gives them.
   */
  public String[] getAlertMessageArray()
  {
    return new String[] {kind, namespace, name, uid, reason, message, apiVersion, fieldPath, resourceVersion,
                         component, host, firsttimestamp, lasttimestamp, type, count, region};
  }

  @Override
  public String toString()
  {
    return "KubernetesAlertMessage [ruleName=" + ruleName + ", kind=" + kind + ", namespace=" + namespace + ", name=" + name + ", uid=" + uid
           + ", reason=" + reason + ", message=" + message + ", apiVersion=" + apiVersion + ", fieldPath=" + fieldPath
           + ", resourceVersion=" + resourceVersion + ", component=" + component + ", host=" + host + ", firsttimestamp=" + firsttimestamp
           + ", lasttimestamp=" + lasttimestamp + ", type=" + type + ", count=" + count + ", region=" + region + ", policy=" + policy
           + ", severity=" + severity + "]";
  }
}
