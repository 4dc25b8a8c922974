/*
 * Holds the five session counters of one vector, each starting at 0, and renders them in two ways:
 * a labelled string for logs and a data line joined by the separator. The data line always lists
 * its values in this order: created, invalidated, invalidated by timeout, active, live. Setters
 * whose names differ from the fields still fill them; for example, setTimeOutSessions stores
 * invalidateCountByTimeOut.
 */
package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class WebsphereLibertySessionModel implements Model {

  private long activeCount = 0;
  private long createCount = 0;
  private long liveCount = 0;
  private long invalidateCountByTimeOut = 0;
  private long invalidateCount = 0;
  /**
   * A single space unless setSeparator replaces it; it goes between the values of the data line,
   * never after the last one.
   */
  private String separator = " ";

  @Override
  public String toString() {

    // The labels match the field names, with the same order as printResult, so log output can be
    // compared with the data line.
    StringBuilder modelData = new StringBuilder("createCount = ");
    modelData.append(createCount);
    modelData.append(", invalidateCount = ").append(invalidateCount);
    modelData.append(", invalidateCountByTimeOut = ").append(invalidateCountByTimeOut);
    modelData.append(", activeCount = ").append(activeCount);
    modelData.append(", liveCount = ").append(liveCount);


    return modelData.toString();
  }

  @Override
  public String printResult() {

    // Each long is widened to double for Utils.fmtDouble, and five values produce four separators;
    // with defaults, the line is the five formatted zeros joined by single spaces.
    StringBuilder result = new StringBuilder(Utils.fmtDouble(createCount)).append(separator);
    result.append(Utils.fmtDouble(invalidateCount)).append(separator);
    result.append(Utils.fmtDouble(invalidateCountByTimeOut)).append(separator);
    result.append(Utils.fmtDouble(activeCount)).append(separator);
    result.append(Utils.fmtDouble(liveCount));
    return result.toString();
  }

  public long getActiveSessionCount() {
    return activeCount;
  }

  public void setActiveSessionCount(long activeSession) {
    this.activeCount = activeSession;
  }

  public long getCreatedSessionCount() {
    return createCount;
  }

  public void setCreatedSessionCount(long createdSession) {
    this.createCount = createdSession;
  }

  public long getLiveSessionCount() {
    return liveCount;
  }

  public void setLiveSessionCount(long liveSessionCount) {
    this.liveCount = liveSessionCount;
  }

  public long getTimeOutSessions() {
    return invalidateCountByTimeOut;
  }

  /**
   * Stores the count read from the InvalidatedCountbyTimeout attribute.
   */
  public void setTimeOutSessions(long timeOutSessions) {
    this.invalidateCountByTimeOut = timeOutSessions;
  }

  public long getInvalidateSessions() {
    return invalidateCount;
  }

  public void setInvalidateSessions(long invalidateSessions) {
    this.invalidateCount = invalidateSessions;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }
}
