/*
 * Mutable data holder for one event: rule id and name, message, severity, current value, reason,
 * two long values, a Subject, an event type and an action name. Each field has a getter and
 * setter, and toString prints them all. Every field starts with a default, so an event built
 * without setters still carries usable values. EventRequest groups these objects in a list.
 */
package com.dorrerio.monitoring.common;

public class ActiveEvent 
{
  /**
   * Parsed as tr = -1; the spacing does not change the value.
   */
  private int tr =- 1;
  /**
   * Starts at -2, a different value from the -1 default of tr.
   */
  private int ruleId = -2;
  private byte type = 1;
  private String ruleName = "";
  private String msg = "";
  private byte severity = 0;
  /**
   * Holds NA until setCurrentValue is called, so toString shows NA rather than an empty string.
   */
  private String currentValue = "NA";
  private byte reason = 1;
  private long st;
  private long et;
  /**
   * Null by default, so toString then prints commonSubject=null.
   */
  private Subject commonSubject = null;
  /**
   * New events default to the Started type.
   */
  private String eventType = "Started";
  private String actionName = ""; 
  
  public int getTr() 
  {
    return tr;
  }
  public void setTr(int tr) 
  {
    this.tr = tr;
  }
  public int getRuleId() 
  {
    return ruleId;
  }
  public void setRuleId(int ruleId) 
  {
    this.ruleId = ruleId;
  }
  public byte getType() 
  {
    return type;
  }
  public void setType(byte type) 
  {
    this.type = type;
  }
  public String getRuleName() 
  {
    return ruleName;
  }
  public void setRuleName(String ruleName) 
  {
    this.ruleName = ruleName;
  }
  public String getMsg() 
  {
    return msg;
  }
  public void setMsg(String msg) 
  {
    this.msg = msg;
  }
  public byte getSeverity() 
  {
    return severity;
  }
  public void setSeverity(byte severity) 
  {
    this.severity = severity;
  }
  public String getCurrentValue() 
  {
    return currentValue;
  }
  public void setCurrentValue(String currentValue) 
  {
    this.currentValue = currentValue;
  }
  public byte getReason() 
  {
    return reason;
  }
  public void setReason(byte reason) 
  {
    this.reason = reason;
  }
  public long getSt() 
  {
    return st;
  }
  public void setSt(long st) 
  {
    this.st = st;
  }
  public long getEt() 
  {
    return et;
  }
  public void setEt(long et) 
  {
    this.et = et;
  }
  public Subject getCommonSubject() 
  {
    return commonSubject;
  }
  public void setCommonSubject(Subject commonSubject) 
  {
    this.commonSubject = commonSubject;
  }
  public String getEventType() 
  {
    return eventType;
  }
  public void setEventType(String eventType) 
  {
    this.eventType = eventType;
  }
  
  public String getActionName() 
  {
    return actionName;
  }
  public void setActionName(String actionName) 
  {
    this.actionName = actionName;
  }

  /**
   * Joins every field in declaration order; the Subject is rendered by its own toString.
   */
  @Override
  public String toString() 
  {
    return "ActiveEvent [tr=" + tr + ", ruleId=" + ruleId + ", type="
        + type + ", ruleName=" + ruleName + ", msg=" + msg + ", severity="
        + severity + ", currentValue=" + currentValue + ", reason=" + reason
        + ", st=" + st + ", et=" + et + ", commonSubject=" + commonSubject
        + ", eventType=" + eventType + ", actionName=" + actionName + "]";
  }
  
  
}
