/*
 * Holds the thirteen session-manager values read by JbossManagerDataReader and renders them as
 * labelled text or as one line of formatted values. Each field starts at 0 and changes only
 * through its setter, so a value whose attribute the MBean did not expose stays 0. processingTime
 * is the only long field; the rest are int.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JbossManagerModel implements Model
{

  private int sessionMaxAliveTime = 0;
  private int duplicates = 0;
  /**
   * Filled from the MBean attribute maxInactiveInterval; the field spelling differs only in letter
   * case.
   */
  private int maxInActiveInterval = 0;
  private int activeSessions = 0;
  private int sessionCounter = 0;
  private int sessionAverageAliveTime = 0;
  /**
   * The only long field, matching the reader's use of getLongValueFromObject for processingTime.
   */
  private long processingTime = 0;
  private int sessionIdLength = 0;
  private int processExpiresFrequency = 0;
  private int maxActive = 0;
  private int maxActiveSessions = 0;
  private int expiredSessions = 0;
  private int rejectedSessions = 0;

  /**
   * Placed between values by printResult; a single space unless replaced through setSeparator.
   */
  private String separator = " ";

  @Override
  public String toString()
  {

    return "sessionMaxAliveTime = " + this.sessionMaxAliveTime + ", duplicates = " + this.duplicates + ", maxInActiveInterval = " + this.maxInActiveInterval + ", activeSessions = " + this.activeSessions + ", sessionCounter = " + this.sessionCounter + ", sessionAverageAliveTime = " + this.sessionAverageAliveTime + ", sessionIdLength = " + this.sessionIdLength + ", processExpiresFrequency = " + this.processExpiresFrequency + ", maxActive = " + this.maxActive + ", maxActiveSessions = " + this.maxActiveSessions + ", expiredSessions = " + this.expiredSessions + ", rejectedSessions = " + this.rejectedSessions;
  }

  @Override
  public String printResult()
  {

    // Emits all thirteen values, identified by position rather than label, in this order:
    // sessionMaxAliveTime, duplicates, maxInActiveInterval, activeSessions, sessionCounter,
    // sessionAverageAliveTime, processingTime, sessionIdLength, processExpiresFrequency,
    // maxActive, maxActiveSessions, expiredSessions, rejectedSessions. Each value is formatted by
    // Utils.fmtDouble, and consecutive values are joined by separator, so the line holds twelve
    // separators.
    return Utils.fmtDouble(sessionMaxAliveTime) + separator + Utils.fmtDouble(duplicates) + separator + Utils.fmtDouble(maxInActiveInterval) + separator + Utils.fmtDouble(activeSessions) + separator + Utils.fmtDouble(sessionCounter) + separator + Utils.fmtDouble(sessionAverageAliveTime) + separator + Utils.fmtDouble(processingTime) + separator + Utils.fmtDouble(sessionIdLength) + separator + Utils.fmtDouble(this.processExpiresFrequency) + separator + Utils.fmtDouble(this.maxActive) + separator + Utils.fmtDouble(this.maxActiveSessions) + separator + Utils.fmtDouble(this.expiredSessions) + separator + Utils.fmtDouble(this.rejectedSessions);
  }

  public int getSessionMaxAliveTime()
  {
    return sessionMaxAliveTime;
  }

  public void setSessionMaxAliveTime(int sessionMaxAliveTime)
  {
    this.sessionMaxAliveTime = sessionMaxAliveTime;
  }

  public int getDuplicates()
  {
    return duplicates;
  }

  public void setDuplicates(int duplicates)
  {
    this.duplicates = duplicates;
  }

  public int getMaxInActiveInterval()
  {
    return maxInActiveInterval;
  }

  public void setMaxInActiveInterval(int maxInActiveInterval)
  {
    this.maxInActiveInterval = maxInActiveInterval;
  }

  public int getActiveSessions()
  {
    return activeSessions;
  }

  public void setActiveSessions(int activeSessions)
  {
    this.activeSessions = activeSessions;
  }

  public int getSessionCounter()
  {
    return sessionCounter;
  }

  public void setSessionCounter(int sessionCounter)
  {
    this.sessionCounter = sessionCounter;
  }

  public int getSessionAverageAliveTime()
  {
    return sessionAverageAliveTime;
  }

  public void setSessionAverageAliveTime(int sessionAverageAliveTime)
  {
    this.sessionAverageAliveTime = sessionAverageAliveTime;
  }

  public long getProcessingTime()
  {
    return processingTime;
  }

  public void setProcessingTime(long processingTime)
  {
    this.processingTime = processingTime;
  }

  public int getSessionIdLength()
  {
    return sessionIdLength;
  }

  public void setSessionIdLength(int sessionIdLength)
  {
    this.sessionIdLength = sessionIdLength;
  }

  public int getProcessExpiresFrequency()
  {
    return processExpiresFrequency;
  }

  public void setProcessExpiresFrequency(int processExpiresFrequency)
  {
    this.processExpiresFrequency = processExpiresFrequency;
  }

  public int getMaxActive()
  {
    return maxActive;
  }

  public void setMaxActive(int maxActive)
  {
    this.maxActive = maxActive;
  }

  public int getMaxActiveSessions()
  {
    return maxActiveSessions;
  }

  public void setMaxActiveSessions(int maxActiveSessions)
  {
    this.maxActiveSessions = maxActiveSessions;
  }

  public int getExpiredSessions()
  {
    return expiredSessions;
  }

  public void setExpiredSessions(int expiredSessions)
  {
    this.expiredSessions = expiredSessions;
  }

  public int getRejectedSessions()
  {
    return rejectedSessions;
  }

  public void setRejectedSessions(int rejectedSessions)
  {
    this.rejectedSessions = rejectedSessions;
  }

  public String getSeparator()
  {
    return separator;
  }

  public void setSeparator(String separator)
  {
    this.separator = separator;
  }
}
