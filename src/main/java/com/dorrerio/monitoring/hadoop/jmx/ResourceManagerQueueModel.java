/*
 * Holds one sample of a queue's ten integer metrics. ResourceManagerQueueDataReader fills it
 * through the setters. printResult reads it back as one space-separated line, and toString as
 * labelled text. Every field starts at zero, so attributes the bean did not expose print as zero.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class ResourceManagerQueueModel implements Model 
{
  
  private int ActiveApplications = 0;
  private int AppsCompleted = 0;
  private int AppsFailed = 0;
  private int AppsKilled = 0;
  private int AppsPending = 0;
  private int AppsRunning = 0;
  private int AllocatedMB = 0;
  private int AvailableMB = 0;
  private int PendingMB = 0;
  private int ReservedMB = 0;
  /**
   * Used only by printResult, between consecutive values.
   */
  private String separator = " ";

  public String printResult()
  {
    // The position of each value is fixed: ActiveApplications, AppsCompleted, AppsFailed,
    // AppsKilled, AppsPending, AppsRunning, AllocatedMB, AvailableMB, PendingMB, ReservedMB. This
    // is not the order in which the reader sets them, and anything that reads the line by position
    // depends on it. Each int is widened to double for Utils.fmtDouble.
    String result = Utils.fmtDouble(ActiveApplications) + separator + Utils.fmtDouble(AppsCompleted)  + separator +  Utils.fmtDouble(AppsFailed)  + separator +  Utils.fmtDouble(AppsKilled)  + separator +  Utils.fmtDouble(AppsPending)  + separator + Utils.fmtDouble(AppsRunning)   + separator +  Utils.fmtDouble(AllocatedMB)   + separator +  Utils.fmtDouble(AvailableMB)   + separator +  Utils.fmtDouble(PendingMB)   + separator +  Utils.fmtDouble(ReservedMB);
    return result;
  }

  public String toString()
  {
    // Labelled form for debugging, listing the fields in the same order as printResult but
    // unformatted.
    String result = " ActiveApplications = " + ActiveApplications + " ,AppsCompleted = " + AppsCompleted + " ,AppsFailed = " + AppsFailed + " ,AppsKilled = " + AppsKilled + " ,AppsPending = " + AppsPending + " ,AppsRunning = " + AppsRunning +
    " ,AllocatedMB = " + AllocatedMB + " ,AvailableMB = " + AvailableMB + " ,PendingMB = " + PendingMB + " ,ReservedMB = " + ReservedMB;
    return result;
  }

  public int getActiveApplications() {
    return ActiveApplications;
  }

  /**
   * The setters store values as given, with no range check, so a negative reading from the bean is
   * kept.
   */
  public void setActiveApplications(int activeApplications) {
    ActiveApplications = activeApplications;
  }

  public int getAppsCompleted() {
    return AppsCompleted;
  }

  public void setAppsCompleted(int appsCompleted) {
    AppsCompleted = appsCompleted;
  }

  public int getAppsFailed() {
    return AppsFailed;
  }

  public void setAppsFailed(int appsFailed) {
    AppsFailed = appsFailed;
  }

  public int getAppsKilled() {
    return AppsKilled;
  }

  public void setAppsKilled(int appsKilled) {
    AppsKilled = appsKilled;
  }

  public int getAppsPending() {
    return AppsPending;
  }

  public void setAppsPending(int appsPending) {
    AppsPending = appsPending;
  }

  public int getAppsRunning() {
    return AppsRunning;
  }

  public void setAppsRunning(int appsRunning) {
    AppsRunning = appsRunning;
  }

  public int getAllocatedMB() {
    return AllocatedMB;
  }

  public void setAllocatedMB(int allocatedMB) {
    AllocatedMB = allocatedMB;
  }

  public int getAvailableMB() {
    return AvailableMB;
  }

  public void setAvailableMB(int availableMB) {
    AvailableMB = availableMB;
  }

  public int getPendingMB() {
    return PendingMB;
  }

  public void setPendingMB(int pendingMB) {
    PendingMB = pendingMB;
  }

  public int getReservedMB() {
    return ReservedMB;
  }

  public void setReservedMB(int reservedMB) {
    ReservedMB = reservedMB;
  }

  
}
