/*
 * Holds twelve per-wait-class average active session figures as strings, each starting at "0". The
 * setters fill them, and printResult writes them in declared order as one space-separated row.
 * printResultNaN keeps the same twelve-column shape when there is no sample. toString lists the
 * same values with their names, which helps when checking which column is which.
 */
package com.dorrerio.monitoring.db.oracle;

import com.dorrerio.monitoring.common.Model;

public class OracleWaitClassStats implements Model
{
  /**
   * Each value is kept as the exact string passed in, with no check that it is numeric. A null
   * value prints as "null", and one containing a space adds a column, so later columns would no
   * longer line up with printResultNaN.
   */
  private String avgAdminActiveSession = "0";
  private String avgAppActiveSession = "0";
  private String avgCommitActiveSession = "0";
  private String avgConcurrencyActiveSession = "0";
  private String avgConfigActiveSession = "0";
  private String avgCPUActiveSession = "0";
  private String avgNetworkActiveSession = "0";
  private String avgSchedulerActiveSession = "0";
  private String avgSystemIOActiveSession = "0";
  private String avgUserIOActiveSession = "0";
  private String avgCusterActiveSession = "0";
  private String avgOtherActiveSession = "0";
 

  /**
   * Has no setter, so the gap is always one space, which matches the spacing inside the
   * printResultNaN literal.
   */
  private String separator = " ";

  public String getAvgAdminActiveSession() {
    return avgAdminActiveSession;
  }
  public void setAvgAdminActiveSession(String avgAdminActiveSession) {
    this.avgAdminActiveSession = avgAdminActiveSession;
  }
  public String getAvgAppActiveSession() {
    return avgAppActiveSession;
  }
  public void setAvgAppActiveSession(String avgAppActiveSession) {
    this.avgAppActiveSession = avgAppActiveSession;
  }
  public String getAvgCommitActiveSession() {
    return avgCommitActiveSession;
  }
  public void setAvgCommitActiveSession(String avgCommitActiveSession) {
    this.avgCommitActiveSession = avgCommitActiveSession;
  }
  public String getAvgConcurrencyActiveSession() {
    return avgConcurrencyActiveSession;
  }
  public void setAvgConcurrencyActiveSession(String avgConcurrencyActiveSession) {
    this.avgConcurrencyActiveSession = avgConcurrencyActiveSession;
  }
  public String getAvgConfigActiveSession() {
    return avgConfigActiveSession;
  }
  public void setAvgConfigActiveSession(String avgConfigActiveSession) {
    this.avgConfigActiveSession = avgConfigActiveSession;
  }
  public String getAvgCPUActiveSession() {
    return avgCPUActiveSession;
  }
  public void setAvgCPUActiveSession(String avgCPUActiveSession) {
    this.avgCPUActiveSession = avgCPUActiveSession;
  }
  public String getAvgNetworkActiveSession() {
    return avgNetworkActiveSession;
  }
  public void setAvgNetworkActiveSession(String avgNetworkActiveSession) {
    this.avgNetworkActiveSession = avgNetworkActiveSession;
  }
  public String getAvgSchedulerActiveSession() {
    return avgSchedulerActiveSession;
  }
  public void setAvgSchedulerActiveSession(String avgSchedulerActiveSession) {
    this.avgSchedulerActiveSession = avgSchedulerActiveSession;
  }
  public String getAvgSystemIOActiveSession() {
    return avgSystemIOActiveSession;
  }
  public void setAvgSystemIOActiveSession(String avgSystemIOActiveSession) {
    this.avgSystemIOActiveSession = avgSystemIOActiveSession;
  }
  public String getAvgUserIOActiveSession() {
    return avgUserIOActiveSession;
  }
  public void setAvgUserIOActiveSession(String avgUserIOActiveSession) {
    this.avgUserIOActiveSession = avgUserIOActiveSession;
  }
  /**
   * The getter and setter use the field name as written. The value is the eleventh column of
   * printResult, just before avgOtherActiveSession.
   */
  public String getAvgCusterActiveSession() {
    return avgCusterActiveSession;
  }
  public void setAvgCusterActiveSession(String avgCusterActiveSession) {
    this.avgCusterActiveSession = avgCusterActiveSession;
  }
  public String getAvgOtherActiveSession() {
    return avgOtherActiveSession;
  }
  public void setAvgOtherActiveSession(String avgOtherActiveSession) {
    this.avgOtherActiveSession = avgOtherActiveSession;
  }


  /**
   * Concatenates the fields with a separator after each one except the last, so the row has twelve
   * values and eleven gaps. Example: a new instance after setAvgCPUActiveSession("2.5") and
   * setAvgUserIOActiveSession("0.7") gives "0 0 0 0 0 2.5 0 0 0 0.7 0 0".
   */
  @Override
  public String printResult()
  {
    return avgAdminActiveSession + separator
           + avgAppActiveSession + separator
           + avgCommitActiveSession + separator
           + avgConcurrencyActiveSession + separator
           + avgConfigActiveSession + separator
           + avgCPUActiveSession + separator
           + avgNetworkActiveSession + separator
           + avgSchedulerActiveSession + separator
           + avgSystemIOActiveSession + separator
           + avgUserIOActiveSession + separator
           + avgCusterActiveSession + separator
           + avgOtherActiveSession;
  }

  /**
   * Twelve "NaN" tokens, one per field, keeping the placeholder row the same width as printResult.
   * Adding or removing a wait class field needs a matching change here.
   */
  public static String printResultNaN()
  {
    return "NaN NaN NaN NaN NaN NaN NaN NaN NaN NaN NaN NaN";
  }

  @Override
  public String toString()
  {
    return "OracleWaitClassStats [avgAdminActiveSession=" + avgAdminActiveSession
           + ", avgAppActiveSession=" + avgAppActiveSession
           + ", avgCommitActiveSession=" + avgCommitActiveSession
           + ", avgConcurrencyActiveSession=" + avgConcurrencyActiveSession
           + ", avgConfigActiveSession=" + avgConfigActiveSession
           + ", avgCPUActiveSession=" + avgCPUActiveSession
           + ", avgNetworkActiveSession=" + avgNetworkActiveSession
           + ", avgSchedulerActiveSession=" + avgSchedulerActiveSession
           + ", avgSystemIOActiveSession=" + avgSystemIOActiveSession
           + ", avgUserIOActiveSession=" + avgUserIOActiveSession
           + ", avgCusterActiveSession=" + avgCusterActiveSession
           + ", avgOtherActiveSession=" + avgOtherActiveSession + "]";
  }
}
