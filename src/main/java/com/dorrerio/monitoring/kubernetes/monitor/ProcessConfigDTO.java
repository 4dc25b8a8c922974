/*
 * Holds one process-matching rule: a name, a search mode, a search attribute, an occurrence
 * setting and a flag for monitoring child processes. setSearchAttribute splits the attribute on
 * "&" and compiles one pattern per segment according to the current search mode, so setSearchMode
 * must be called first.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ProcessConfigDTO
{
  /**
   * Stays null until setSearchAttribute runs; each call appends to the existing list.
   */
  private ArrayList<Pattern> patternList = null;
  private String processName;
  private int searchMode;
  private String searchAttribute;
  private String occurrence = "All";
  private boolean monitorChild = false;

  public  ArrayList<Pattern> getPattern() {
    return patternList;
  }

  public String getProcessName() {
    return processName;
  }

  public void setProcessName(String processName) {
    this.processName = processName;
  }

  public int getSearchMode() {
    return searchMode;
  }

  public void setSearchMode(int searchMode) {
    this.searchMode = searchMode;
  }

  public String getSearchAttribute() {
    return searchAttribute;
  }

  public void setSearchAttribute(String searchAttribute) {
    // Mode 2 treats "*" as a wildcard, e.g. "java*&*tomcat" gives "java.*" and ".*tomcat"; mode 3
    // compiles each segment as a regex. For other modes the list is created but stays empty.
    String[] splitSegment = searchAttribute.split("\\&");
    for (String seg: splitSegment){
      if (patternList == null) {
        patternList = new ArrayList<Pattern>();
      }
      if (getSearchMode() == 2) {
        patternList.add(Pattern.compile(seg.replace("*", ".*")));
      } else if (getSearchMode() == 3) {
        patternList.add(Pattern.compile(seg));
      }
    }
    this.searchAttribute = searchAttribute;
  }

  public String getOccurrence() {
    return occurrence;
  }

  public void setOccurrence(String occurrence) {
    this.occurrence = occurrence;
  }

  public boolean getMonitorChild() {
    return monitorChild;
  }

  public void setMonitorChild(String monitorChildStr) {
    // Only "YES", ignoring case, sets true; a null argument throws NullPointerException.
    if(monitorChildStr.equalsIgnoreCase("YES")) {
      this.monitorChild = true;
    }
    else{
      this.monitorChild = false;
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("processDataConfigDTO [");
    builder.append("processName=");
    builder.append(processName);
    builder.append(", searchCriteria=");
    builder.append(searchMode);
    builder.append(", searchAttribute=");
    builder.append(searchAttribute);
    builder.append(", occurrence=");
    builder.append(occurrence);
    builder.append(", monitorChild=");
    builder.append(monitorChild);
    builder.append(", searchEveryNSeconds=");
    builder.append("]");
    return builder.toString();
  }
}
