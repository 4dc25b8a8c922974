/*
 * Holds seven resource usage figures as strings, each "0" until its setter is called. printResult
 * joins them in declared order with single spaces. printResultNaN returns a placeholder row of the
 * same seven columns, and toString gives a labelled view.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.common.Model;

public class OracleResourceUsageModel implements Model
{
  /**
   * Stored verbatim, so null prints as "null" and a value with a space shifts the later columns.
   */
  private String openSessions = "0";
  private String maxOpenSessions = "0";
  private String maxOpenCursors = "0";
  private String sharedPoolFree = "0";
  private String tempSpaceUsed = "0";
  private String totalPGAAllocated = "0";
  private String networkTrafficVolumePerSec = "0";

  private String separator = " ";

  public String getOpenSessions() {
    return openSessions;
  }
  public void setOpenSessions(String openSessions) {
    this.openSessions = openSessions;
  }
  public String getMaxOpenSessions() {
    return maxOpenSessions;
  }
  public void setMaxOpenSessions(String maxOpenSessions) {
    this.maxOpenSessions = maxOpenSessions;
  }
  public String getMaxOpenCursors() {
    return maxOpenCursors;
  }
  public void setMaxOpenCursors(String maxOpenCursors) {
    this.maxOpenCursors = maxOpenCursors;
  }
  public String getSharedPoolFree() {
    return sharedPoolFree;
  }
  public void setSharedPoolFree(String sharedPoolFree) {
    this.sharedPoolFree = sharedPoolFree;
  }
  public String getTempSpaceUsed() {
    return tempSpaceUsed;
  }
  public void setTempSpaceUsed(String tempSpaceUsed) {
    this.tempSpaceUsed = tempSpaceUsed;
  }
  public String getTotalPGAAllocated() {
    return totalPGAAllocated;
  }
  public void setTotalPGAAllocated(String totalPGAAllocated) {
    this.totalPGAAllocated = totalPGAAllocated;
  }
  public String getNetworkTrafficVolumePerSec() {
    return networkTrafficVolumePerSec;
  }
  public void setNetworkTrafficVolumePerSec(String networkTrafficVolumePerSec) {
    this.networkTrafficVolumePerSec = networkTrafficVolumePerSec;
  }

  /**
   * Seven values, six gaps. For a new instance after setOpenSessions("42"), the row is "42 0 0 0 0
   * 0 0".
   */
  @Override
  public String printResult()
  {
    return openSessions + separator
           + maxOpenSessions + separator
           + maxOpenCursors + separator
           + sharedPoolFree + separator
           + tempSpaceUsed + separator
           + totalPGAAllocated + separator
           + networkTrafficVolumePerSec;
  }

  /**
   * Seven "NaN" tokens, matching the seven columns of printResult so rows stay aligned when no
   * data was read.
   */
  public static String printResultNaN()
  {
    return "NaN NaN NaN NaN NaN NaN NaN";
  }

  @Override
  public String toString()
  {
    return "OracleResourceUsageModel [openSessions=" + openSessions
           + ", maxOpenSessions=" + maxOpenSessions
           + ", maxOpenCursors=" + maxOpenCursors
           + ", sharedPoolFree=" + sharedPoolFree
           + ", tempSpaceUsed=" + tempSpaceUsed
           + ", totalPGAAllocated=" + totalPGAAllocated
           + ", networkTrafficVolumePerSec=" + networkTrafficVolumePerSec + "]";
  }
}
